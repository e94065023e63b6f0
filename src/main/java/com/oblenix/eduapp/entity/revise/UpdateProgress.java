/*
 * Progress snapshot of a media transfer, with the rate, current and total counts, a state code and
 * a type and media type. It carries either a url or a bitmap, depending on which constructor built
 * it. No constructor sets operate, guid or uid, so they keep their defaults.
 */
package com.oblenix.eduapp.entity.revise;

import android.graphics.Bitmap;

import java.util.UUID;

/**
 * 上传进度对象
 */
public class UpdateProgress {
    //下载进度
    public int rate;
    //rate/ curCount / totalCount

    //下载的总长度
    public int totalCount;

    //下次下载的位置
    public int curCount;
    //state - 1: 表示下载失败
    //state , 2: 下载成功
    //state - 3: 添加数据
    public int state;

    /**
     * Set only by the first constructor; the other two leave it null.
     */
    public String url;
    public int type;
    //1：图片，2:VR, 3: 拍照视频，4: 视频
    public int mediaType;
    //operate = 1 开始下载或者添加数据 , operate = 2 下载成功,operate = 3 下载失败的情况
    public int operate = 0;
    /**
     * Starts as "-1" rather than null.
     */
    public String guid = "-1";
    public UUID uid;
    public Bitmap bitmap;

    /**
     * Leaves bitmap null.
     */
    public UpdateProgress(int rate, int curCount, int totalCount, int state, String url, int type, int mediaType) {
        this.rate = rate;
        this.totalCount = totalCount;
        this.curCount = curCount;
        this.state = state;
        this.type = type;
        this.url = url;
        this.mediaType = mediaType;
    }

    /**
     * Leaves url null.
     */
    public UpdateProgress(int rate, int curCount, int totalCount, int state, Bitmap bitmap, int type, int mediaType) {
        this.rate = rate;
        this.totalCount = totalCount;
        this.curCount = curCount;
        this.state = state;
        this.type = type;
        this.bitmap = bitmap;
        this.mediaType = mediaType;
    }

    /**
     * Leaves both url and bitmap null.
     */
    public UpdateProgress(int rate, int curCount, int totalCount, int state, int type, int mediaType) {
        this.rate = rate;
        this.totalCount = totalCount;
        this.curCount = curCount;
        this.state = state;
        this.type = type;
        this.mediaType = mediaType;
    }
}
