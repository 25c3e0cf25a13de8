/*
 * Holds one incoming notification about a video: its type, the video, the sending user, the
 * message text, the time, a processing state and a message count. One constructor leaves msgCount
 * at 0 and the other sets it. All fields are public.
 */
package com.torriza.mobile.model;

public class OpenfireMessage {
    public String type; // 消息类型

    public String videoId;

    public String videoDesc; // 视频描述

    public String userAccount;

    public String nickName;

    public String portraitUrl;

    public String content; // 消息内容

    public String time; // 消息时间

    /**
     * Stays 0 unless the ten-argument constructor sets it or code assigns it directly.
     */
    public int msgCount; // 消息条数

    public String state; // 处理状态

    /**
     * msgCount keeps its default of 0 here.
     */
    public OpenfireMessage(String type, String videoId, String videoDesc,
            String userAccount, String nickName, String portraitUrl,
            String content, String time, String state) {
        super();
        this.type = type;
        this.videoId = videoId;
        this.videoDesc = videoDesc;
        this.userAccount = userAccount;
        this.nickName = nickName;
        this.portraitUrl = portraitUrl;
        this.content = content;
        this.time = time;
        this.state = state;
    }

    /**
     * Same as the nine-argument form, plus an explicit message count.
     */
    public OpenfireMessage(String type, String videoId, String videoDesc,
            String userAccount, String nickName, String portraitUrl,
            String content, String time, String state, int msgCount) {
        super();
        this.type = type;
        this.videoId = videoId;
        this.videoDesc = videoDesc;
        this.userAccount = userAccount;
        this.nickName = nickName;
        this.portraitUrl = portraitUrl;
        this.content = content;
        this.time = time;
        this.state = state;
        this.msgCount = msgCount;
    }

    @Override
    public String toString() {
        // Lists every field, msgCount included.
        return "OpenfireMessage [type=" + type + ", videoId=" + videoId
                + ", videoDesc=" + videoDesc + ", userAccount=" + userAccount
                + ", nickName=" + nickName + ", portraitUrl=" + portraitUrl
                + ", content=" + content + ", time=" + time + ", msgCount="
                + msgCount + ", state=" + state + "]";
    }

}
