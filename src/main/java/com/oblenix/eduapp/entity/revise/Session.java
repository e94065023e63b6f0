package com.oblenix.eduapp.entity.revise;

import java.io.Serializable;

/**
 * 会话中的一条消息 (fastjson, MsgInfo/GetSessionPageV2 的 Rows)。
 * 不重写 equals：删除时按对象再按位置从列表移除。
 */
public class Session implements Serializable {
    private static final long serialVersionUID = 1L;

    private String bodyGuid;
    private String sendUserGuid;
    private String content;
    private String sendTimeStr;// yyyy-MM-dd HH:mm:ss
    private String imgs;// 图片地址，","分隔
    public String thumbImgs;// 缩略图地址，","分隔
    private String videos;
    private String voices;
    private String uid;// 本地发送时的上传任务ID
    private boolean msgType;// true 对方发来的（左侧气泡）
    private String state;

    public Session() {
        super();
    }

    public Session(String sendUserGuid, String content, String sendTimeStr, String voices, String imgs,
            String videos, String bodyGuid, boolean msgType, String state) {
        super();
        this.sendUserGuid = sendUserGuid;
        this.content = content;
        this.sendTimeStr = sendTimeStr;
        this.voices = voices;
        this.imgs = imgs;
        this.videos = videos;
        this.bodyGuid = bodyGuid;
        this.msgType = msgType;
        this.state = state;
    }

    public String getBodyGuid() {
        return bodyGuid;
    }

    public void setBodyGuid(String bodyGuid) {
        this.bodyGuid = bodyGuid;
    }

    public String getSendUserGuid() {
        return sendUserGuid;
    }

    public void setSendUserGuid(String sendUserGuid) {
        this.sendUserGuid = sendUserGuid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSendTimeStr() {
        return sendTimeStr;
    }

    public void setSendTimeStr(String sendTimeStr) {
        this.sendTimeStr = sendTimeStr;
    }

    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public String getThumbImgs() {
        return thumbImgs;
    }

    public void setThumbImgs(String thumbImgs) {
        this.thumbImgs = thumbImgs;
    }

    public String getVideos() {
        return videos;
    }

    public void setVideos(String videos) {
        this.videos = videos;
    }

    public String getVoices() {
        return voices;
    }

    public void setVoices(String voices) {
        this.voices = voices;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public boolean isMsgType() {
        return msgType;
    }

    public void setMsgType(boolean msgType) {
        this.msgType = msgType;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
