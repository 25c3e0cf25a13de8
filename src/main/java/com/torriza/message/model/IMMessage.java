/*
 * Parcelable value object for one chat message, so it can travel as an Intent extra, as
 * IMChatService does under the "immessage.key" key. writeToParcel and CREATOR.createFromParcel
 * handle the four fields in the same order: msgType, fromSubJid, content, time.
 */
package com.torriza.message.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chat message. msgType 1 is a message sent by me, 0 one received; fromSubJid is the chat
 * partner's JID.
 */
public class IMMessage implements Parcelable {
    private int msgType;
    private String fromSubJid;
    private String content;
    private String time;

    public IMMessage() {
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getFromSubJid() {
        return fromSubJid;
    }

    public void setFromSubJid(String fromSubJid) {
        this.fromSubJid = fromSubJid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match createFromParcel; swapping two string writes would silently swap,
        // say, content and time on the reading side, since all three strings are read back the
        // same way.
        dest.writeInt(msgType);
        dest.writeString(fromSubJid);
        dest.writeString(content);
        dest.writeString(time);
    }

    public static final Parcelable.Creator<IMMessage> CREATOR = new Parcelable.Creator<IMMessage>() {
        @Override
        public IMMessage createFromParcel(Parcel source) {
            IMMessage message = new IMMessage();
            message.msgType = source.readInt();
            message.fromSubJid = source.readString();
            message.content = source.readString();
            message.time = source.readString();
            return message;
        }

        @Override
        public IMMessage[] newArray(int size) {
            return new IMMessage[size];
        }
    };
}
