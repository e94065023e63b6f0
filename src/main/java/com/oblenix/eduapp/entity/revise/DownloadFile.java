package com.oblenix.eduapp.entity.revise;

/**
 * 图片下载结果事件 (EventBus)。state: 3 成功, 4 失败, 5 文件已存在
 */
public class DownloadFile {
    public String url;
    public int state;

    public DownloadFile(String url, int state) {
        this.url = url;
        this.state = state;
    }
}
