/*
 * Fetches paged lists of class fun posts, class albums, album photos, photo reviews and a user's
 * own albums from endpoints under DataConstant.HttpUrl, and maps each reply's Rows array to entity
 * objects. Every method writes the reply's Total into the shared static Constant.Num, so that
 * value reflects whichever call parsed its header last. Working objects and result lists are
 * instance fields replaced on each call. Only parseJSON and praseJOSN belong to the
 * ReceiveJsonData interface; the other three need this class type. JSON errors are logged and the
 * partly filled list is returned.
 */
package com.oblenix.eduapp.dao.Impl;

import android.util.Log;

import com.oblenix.eduapp.dao.ReceiveJsonData;
import com.oblenix.eduapp.entity.AlbumPhoto;
import com.oblenix.eduapp.entity.ChildrenFun;
import com.oblenix.eduapp.entity.ClassAlbum;
import com.oblenix.eduapp.entity.ClassImageInfo;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.DateFormatUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 到JSon取数据实现类
 */
public class ReceiveJsonDataImp implements ReceiveJsonData{
    /**
     * Scratch fields: each call assigns a new list and new entries to them, so a list returned
     * earlier is not changed by later calls.
     */
    ChildrenFun childrenFun;
    List<ChildrenFun> ChildrenFuns;
    List<ClassAlbum> classAlbums;
    List<ClassImageInfo> ClassImageInfs;
    ClassImageInfo classImageInfo;
    ClassAlbum album;
    AlbumPhoto albumPhoto;
    List<AlbumPhoto> albumPhotos;

    @Override
    public List<ChildrenFun> parseJSON(String pGuid, String ClassGuid, String UserGuid, int RoleType,int PageIndex, int PageSize) {
        // Path example: pGuid p1, class c1, user u1, role 2, page 1, size 10 gives HttpUrl +
        // SpaceSpeakInfo + "p1/c1/u1/2/1/10".
        String Url = DataConstant.HttpUrl + DataConstant.SpaceSpeakInfo + pGuid + "/" + ClassGuid + "/" + UserGuid + "/" + RoleType + "/" + PageIndex + "/" + PageSize;
        Log.i("童言趣事URL-----------------------", Url);
        String strResult = NetworkTool.getJsonData(Url);
        ChildrenFuns = new ArrayList<ChildrenFun>();
        try {
            // Rows is read before Total, so if Rows is absent the JSONException skips the
            // Constant.Num update; a non-integer Total throws NumberFormatException, which the
            // catch does not cover.
            JSONArray jsonObjs =new JSONObject(strResult).getJSONArray("Rows");
            int num = Integer.parseInt(new JSONObject(strResult).getString("Total"));
            Constant.Num =num;
            for(int i = 0; i<jsonObjs.length(); i++){
                childrenFun = new ChildrenFun();
                JSONObject  jsonObj = jsonObjs.getJSONObject(i);
                childrenFun.setName(jsonObj.getString("name"));
                childrenFun.setTime(DateFormatUtil.parseDate(jsonObj.getString("time")));
                childrenFun.setContent(jsonObj.getString("content"));
                childrenFun.setGuid(jsonObj.getString("guid"));
                // The server's prtGuid is stored as the post's user guid, and isvisible is kept as
                // a string here, unlike in the album methods.
                childrenFun.setUserGuid(jsonObj.getString("prtGuid"));
                childrenFun.setIsVisible(jsonObj.getString("isvisible"));
                childrenFun.setClassGuid(jsonObj.getString("classGuid"));
                ChildrenFuns.add(childrenFun);
            }
        } catch (JSONException e) {
            // The same log text is used in all five list parsers, so a logged parse error does not
            // identify which endpoint failed.
            Log.e("Exp","Children Jsons parse error !");
            e.printStackTrace();
        }
        return ChildrenFuns;
    }

    @Override
    public List<ClassAlbum> praseJOSN(String ClassGuid,String userGuid, int RoleType, int PageIndex, int PageSize) {
        // Unlike the fun list, this path has no pGuid segment: class, user, role, page, size.
        String Url = DataConstant.HttpUrl +DataConstant.GetAlbumList+ClassGuid+"/"+userGuid+"/"+RoleType+"/"+PageIndex+"/"+PageSize;
        System.out.println("班级相册Url------------"+Url);
        String strResult = NetworkTool.getJsonData(Url);

        classAlbums = new ArrayList<ClassAlbum>();
        try {
            JSONArray jsonObjs =new JSONObject(strResult).getJSONArray("Rows");
            int num = Integer.parseInt(new JSONObject(strResult).getString("Total"));
            Constant.Num =num;
            for(int i = 0; i<jsonObjs.length(); i++){
                album = new ClassAlbum();
                JSONObject  jsonObj = jsonObjs.getJSONObject(i);
                album.setBookFace(jsonObj.getString("bookface"));
                album.setContent(jsonObj.getString("content"));
                album.setAlbumGuid(jsonObj.getString("guid"));
                // isvisible must be numeric for getInt; a non-numeric value throws JSONException
                // and ends the loop at this row.
                album.setIsVisible(jsonObj.getInt("isvisible"));
                album.setName(jsonObj.getString("name"));
                album.setPrtGuid(jsonObj.getString("prtGuid"));
                album.setTitle(jsonObj.getString("title"));
                classAlbums.add(album);
            }
        } catch (JSONException e) {
            Log.e("Exp","Children Jsons parse error !");
            e.printStackTrace();
        }
        return classAlbums;
    }


    /**
     * 根据班级相册GUID,分页获取班级相册中的照片
     */
    public List<AlbumPhoto> praseJSON(String guid,int PageIndex, int PageSize) {
        // The album guid alone selects the photos, e.g. guid a1, page 1, size 20 gives HttpUrl +
        // GetImages + "a1/1/20".
        String Url = DataConstant.HttpUrl +DataConstant.GetImages+guid+"/"+PageIndex+"/"+PageSize;
        System.out.println("获取相册照片============"+Url);
        String strResult = NetworkTool.getJsonData(Url);

        albumPhotos = new ArrayList<AlbumPhoto>();
        try {
            JSONArray jsonObjs =new JSONObject(strResult).getJSONArray("Rows");
            int num = Integer.parseInt(new JSONObject(strResult).getString("Total"));
            Constant.Num =num;
            for(int i = 0; i<jsonObjs.length(); i++){
                albumPhoto = new AlbumPhoto();
                JSONObject  jsonObj = jsonObjs.getJSONObject(i);
                albumPhoto.setGuid(jsonObj.getString("guid"));
                albumPhoto.setAlbumGuid(jsonObj.getString("albumGuid"));
                // ThumbImg is the only key read with a capitalised name; its case must match the
                // reply exactly.
                albumPhoto.setThumbImg(jsonObj.getString("ThumbImg"));
                albumPhoto.setTitle(jsonObj.getString("title"));
                albumPhoto.setImg(jsonObj.getString("img"));
                albumPhoto.setContent(jsonObj.getString("content"));
                albumPhotos.add(albumPhoto);
            }
        } catch (JSONException e) {
            Log.e("Exp","Children Jsons parse error !");
            e.printStackTrace();
        }
        return albumPhotos;
    }

    /**
     * 根据照片的GUID，获取照片的评论信息
     */
    public List<ClassImageInfo> praseClassImageInfoJSON(String Picguid, int PageIndex, int PageSize){
        // Picguid is the photo guid; reviews come back in pages and only name, time and content
        // are kept per review.
        String Url = DataConstant.HttpUrl +DataConstant.GetReviews+Picguid+"/"+PageIndex+"/"+PageSize;
        String strResult = NetworkTool.getJsonData(Url);
        ClassImageInfs = new ArrayList<ClassImageInfo>();
        try {
            JSONArray jsonObjs =new JSONObject(strResult).getJSONArray("Rows");
            int num = Integer.parseInt(new JSONObject(strResult).getString("Total"));
            Constant.Num =num;
            for(int i = 0; i<jsonObjs.length(); i++){
                classImageInfo = new ClassImageInfo();
                JSONObject  jsonObj = jsonObjs.getJSONObject(i);
                classImageInfo.setName(jsonObj.getString("name"));
                classImageInfo.setTime(DateFormatUtil.parseDate(jsonObj.getString("time")));
                classImageInfo.setContent(jsonObj.getString("content"));
                ClassImageInfs.add(classImageInfo);
            }
        } catch (JSONException e) {
            Log.e("Exp","Children Jsons parse error !");
            e.printStackTrace();
        }
        return ClassImageInfs;
    }





    /*****相册（用于图片加载）*****/
    public List<ClassAlbum> MyPicpraseJOSN(String userGuid, int PageIndex, int PageSize) {
        // Album list for userGuid alone, with no class or role. Rows must also carry limit.
        String Url = DataConstant.HttpUrl + DataConstant.GetMyAlbumList+userGuid+"/"+PageIndex+"/"+PageSize;
        // Reuses the classAlbums and album fields of praseJOSN, so calling either method replaces
        // the list field the other filled.
        System.out.println("相册（图片）加载Url---------------"+Url);
        String strResult = NetworkTool.getJsonData(Url);

        classAlbums = new ArrayList<ClassAlbum>();
        try {
            JSONArray jsonObjs =new JSONObject(strResult).getJSONArray("Rows");
            int num = Integer.parseInt(new JSONObject(strResult).getString("Total"));
            Constant.Num =num;
            // A row missing limit, or any other key read below, throws JSONException and stops the
            // loop, so the returned list may stop short of Rows while Constant.Num already holds
            // Total.
            for(int i = 0; i<jsonObjs.length(); i++){
                album = new ClassAlbum();
                JSONObject  jsonObj = jsonObjs.getJSONObject(i);
                album.setBookFace(jsonObj.getString("bookface"));
                album.setContent(jsonObj.getString("content"));
                album.setAlbumGuid(jsonObj.getString("guid"));
                album.setTitle(jsonObj.getString("title"));
                album.setLimit(jsonObj.getInt("limit"));
                album.setName(jsonObj.getString("name"));
                album.setIsVisible(jsonObj.getInt("isvisible"));
                album.setPrtGuid(jsonObj.getString("prtGuid"));
                classAlbums.add(album);
            }
        } catch (JSONException e) {
            Log.e("Exp","Children Jsons parse error !");
            e.printStackTrace();
        }
        return classAlbums;
    }


}
