/*
 * Outgoing session message from one user to one or more recipients, with text, voice, image and
 * video addresses and a uid for each send.
 */
package com.oblenix.eduapp.entity.revise;

import java.io.Serializable;

public class SessionSend implements Cloneable,Serializable {
    /**
     * Leaves all seven fields null.
     */
    public SessionSend() {
        super();
    }
    /**
     * Every parameter is a String, so the compiler does not catch swapped arguments; keep the
     * order userGuid, targets, content, voices, imgs, videos, uid.
     */
    public SessionSend(String userGuid, String targetUserGuids, String content, String voices, String imgs, String videos, String uid) {
        this.userGuid = userGuid;
        this.targetUserGuids = targetUserGuids;
        this.content = content;
        this.voices = voices;
        this.imgs = imgs;
        this.videos = videos;
        this.uid = uid;
    }
    private String userGuid;//用户Guid
    /**
     * One String holds the whole list, e.g. "a,b" for two recipients; splitting is left to the
     * receiver.
     */
    private String targetUserGuids;//多个收件人之间使用逗号分隔,是家长userGuid
    private String content;
    private String voices;//音频地址1,2,3
    private String imgs;//图片地址1,2,3
    private String videos;//视频地址1,2,3
    private String uid;//发送次数唯一guid
    public String getUserGuid() {
        return userGuid;
    }
    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public String getTargetUserGuids() {
        return targetUserGuids;
    }
    public void setTargetUserGuids(String targetUserGuids) {
        this.targetUserGuids = targetUserGuids;
    }

    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }

    public String getVoices() {
        return voices;
    }
    public void setVoices(String voices) {
        this.voices = voices;
    }

    public String getImgs() {
        return imgs;
    }
    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public String getVideos() {
        return videos;
    }
    public void setVideos(String videos) {
        this.videos = videos;
    }

    public String getUid() {
        return uid;
    }
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Fixed at 1L, so serialized objects stay readable only while field changes keep the format
     * compatible.
     */
    private static final long serialVersionUID = 1L;
}
