/*
 * Public entry points that turn a request object or query string into a call on NetAPIClient,
 * prefixing DataConstant.HttpUrl to the sub-URL. POST variants serialize the object to JSON with
 * fastjson; GET variants append the given string directly to the URL. Every delegating method
 * wraps the caller's DataCallBack with netCallback, which classifies the raw reply, passes the
 * code and data on with a null note, and shows a toast through ShowNetErrMessage for failures.
 * Cached variants use CACHE_TIME unless a time is given.
 */
package com.oblenix.eduapp.util.net.revise;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.oblenix.eduapp.util.DataConstant;

public class NetAPIManager {
    private static NetAPIManager instance = null;
    private static Object object = new Object();
    static String TAG = "NetAPIManager";

    /**
     * Locks on every call, so only one instance is created even under concurrent first calls.
     */
    public static NetAPIManager shareClient() {
        synchronized (object) {
            if (instance == null) {
                instance = new NetAPIManager();
            }
        }
        return instance;
    }

    /**
     * Cache lifetime for the default cached requests, the same 3000 that NetAPIClient sets
     * globally.
     */
    public static final int CACHE_TIME = 3000;
    //=============================================请求分为有缓存与无缓存====
    /*****************************================有数据回传的请求===
     */
    public static void requestReturnStrPost(final Context ctx, final String subUrl, final Object obj, final DataCallBack cb) {
        Log.i("NetAPIManager", "====obj=" + JSON.toJSONString(obj));
        String jsonData = JSON.toJSONString(obj);//这个将返回所有属性，且有值的
        // Uses the default CACHE_TIME; the JSON string also becomes part of the cache key.
        NetAPIManager.requestStrMainPost(ctx, subUrl, jsonData, CACHE_TIME, netCallback(ctx,cb));
    }

    /**
     * obj is appended to the URL unchanged, so the caller supplies any "?" and encoding, e.g.
     * subUrl "a/b" with obj "?id=7" requests HttpUrl + "a/b?id=7".
     */
    public static void requestReturnStrGet(final Context ctx, final String subUrl, final String obj, final DataCallBack cb){
        Log.i("NetAPIManager", "====obj=" + JSON.toJSONString(obj));
        NetAPIManager.requestStrMainGet(ctx, subUrl, obj, CACHE_TIME, netCallback(ctx,cb));
    }

    public static void shareRequestReturnStrGet(final Context ctx, String subUrl, String obj, DataCallBack cb) {
        Log.i("NetAPIManager", "====obj=" + JSON.toJSONString(obj));
    }

    public static void requestReturnStrPostCacheTime(final Context ctx, final String subUrl, final Object obj,
                                                     int time, final DataCallBack cb) {
        String jsonData = JSON.toJSONString(obj);//这个将返回所有属性，且有值的
        // Same path as requestReturnStrPost but with the caller's cache time.
        NetAPIManager.requestStrMainPost(ctx, subUrl, jsonData, time, netCallback(ctx,cb));
    }

    public static void requestReturnStrGetCacheTime(final Context ctx, final String subUrl, final String obj, int time,
                                                    final DataCallBack cb){
        Log.i("NetAPIManager", "====obj=" + JSON.toJSONString(obj));
        NetAPIManager.requestStrMainGet(ctx, subUrl, obj, time, netCallback(ctx,cb));
    }

    /*****************************=========无缓存的请求==*/
    public static void requestReturnStrPostNoCache(final Context ctx, final String subUrl, final Object obj, final DataCallBack cb) {
        Log.i("NetAPIManager", "====obj=" + JSON.toJSONString(obj));
        String jsonData = JSON.toJSONString(obj);//这个将返回所有属性，且有值的
        // Bypasses the cache, and NetAPIClient.executePostNoCache does not refresh the identity
        // header.
        NetAPIManager.requestStrMainPostNoCache(ctx, subUrl, jsonData, netCallback(ctx,cb));
    }

    public static void requestReturnStrGetNoCache(final Context ctx, final String subUrl, final String obj, final DataCallBack cb){
        Log.i("NetAPIManager", "====obj=" + JSON.toJSONString(obj));
        NetAPIManager.requestStrMainGetNoCache(ctx, subUrl, obj, netCallback(ctx,cb));
    }

    public static void shareRequestReturnStrGetNoCache(final Context ctx, final String subUrl, final String obj, final DataCallBack cb){
        Log.i("NetAPIManager", "====obj=" + JSON.toJSONString(obj));
        NetAPIManager.shareRequestStrMainGetNoCache(ctx, subUrl, obj, netCallback(ctx,cb));
    }

    /*******************回调**/
    private static NetCallBack netCallback(final Context ctx, final DataCallBack cb){
        // Adapter from NetCallBack to DataCallBack; ctx is used only for showing toasts.
        return new NetCallBack() {
            @Override
            public void parseString(int code, String data, String contentType) {
                Log.i(TAG, "requestReturnStr = " + data);
                if (code == HttpConstant.SUCCESS) {
                    // A successful reply counts as data only when non-empty and not starting with
                    // "<", so an HTML page returned with success becomes NO_DATA.
                    if (!TextUtils.isEmpty(data) && !data.startsWith("<")) {
                        // A body not starting with "<" but labelled text/html is reported as
                        // success with null data, so callers must handle null on SUCCESS.
                        if (contentType != null && contentType.contains("text/html")) {
                            cb.processData(HttpConstant.SUCCESS, null, null);
                        } else {
                            cb.processData(HttpConstant.SUCCESS, null, data);
                        }

                    } else {
                        // NO_DATA still passes the raw body on; ShowNetErrMessage shows no toast
                        // for 100.
                        cb.processData(HttpConstant.NO_DATA, null, data);
                        ShowNetErrMessage.showMessage(ctx, HttpConstant.NO_DATA);
                    }
                } else {
                    Log.i(TAG, "requestReturnStr = " + data);
                    // Failure codes from NetAPIClient, e.g. 404 or 700, pass straight through;
                    // data is null for them since the client sends none.
                    cb.processData(code, null, data);
                    ShowNetErrMessage.showMessage(ctx, code);
                }
            }
        };
    }

    /**
     * GET或者POST都是异步的操作
     */
    private static void requestStrMainPost(Context appContext, String subUrl, String allData,int cacheTime, final NetCallBack netCallBack) {
       // HttpUrl and subUrl are concatenated without adding a separator.
       NetAPIClient.executePost(appContext, DataConstant.HttpUrl + subUrl,
               allData, cacheTime, netCallBack);
    }


    private static void requestStrMainGet(Context appContext, String subUrl, String allData,int cacheTime, final NetCallBack netCallBack) {
       // The full URL, including the appended query text, becomes the GET cache key in
       // NetAPIClient.
       NetAPIClient.executeGet(appContext, DataConstant.HttpUrl + subUrl + allData, null, cacheTime, netCallBack);
    }

    private static void requestStrMainPostNoCache(Context appContext, String subUrl, String allData, final NetCallBack netCallBack) {
        NetAPIClient.executePostNoCache(appContext, DataConstant.HttpUrl + subUrl,
                allData,  netCallBack);
    }


    private static void requestStrMainGetNoCache(Context appContext, String subUrl, String allData, final NetCallBack netCallBack) {
        // Same URL building as requestStrMainGet, but the request bypasses the cache.
        NetAPIClient.executeGetNoCache(appContext, DataConstant.HttpUrl + subUrl + allData, null,  netCallBack);
    }

    private static void shareRequestStrMainGetNoCache(Context appContext, String subUrl, String allData, final NetCallBack netCallBack) {
    }

}
