package com.oblenix.eduapp.entity.revise;

import android.graphics.Bitmap;

import java.util.UUID;

/**
 * 上传文件对象 上传进度
 */
public class UpdateFileProgress {
    public int mUid;

    //下载进度
    public int rate;
    //rate/ curCount / totalCount 上传添加数据 百分比 下载的进度
    //下载的总长度
    public Long totalCount;

    //下次下载的位置
    public Long curCount;
    //state - 1: 表示下载失败
    //state , 2: 下载成功
    //state - 4: 添加数据
    public int state;

    public String url;
    public int type;
    //1：图片，2:VR, 3: 拍照视频，4: 视频
    public int mediaType;
    //operate = 1 开始下载或者添加数据 , operate = 2 下载成功,operate = 3 下载失败的情况
    public int operate = 0;
    /**
     * guid starts as "-1", not null, until it is assigned.
     */
    public String guid = "-1";
    public UUID uid;
    public Bitmap bitmap;

    /**
     * curCount comes before totalCount in the argument list. Both are boxed Long, so a null value
     * throws NullPointerException when unboxed in arithmetic.
     */
    public UpdateFileProgress(int rate, Long curCount, Long totalCount, int state, String url, int type, int mediaType) {
        this.rate = rate;
        this.totalCount = totalCount;
        this.curCount = curCount;
        this.state = state;
        this.type = type;
        this.url = url;
        this.mediaType = mediaType;
    }
}
