/*
 * Carries a followed person's details, including an optional avatar Bitmap, between Android
 * components as a Parcelable. writeToParcel writes the fields in one fixed order, and the Parcel
 * constructor reads them back in that same order. CREATOR hands each parcel to that constructor.
 */
package com.torriza.mobile.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class PeopleList implements Parcelable {
    public String userAccount;
    public String followAccount;
    public String followTime;
    /**
     * Travels inside the parcel, so the parcel grows with the image size.
     */
    public Bitmap portrait;
    public String portraitUrl;
    public String nickName;
    public String followGroupName;
    public int playVideoCount;
    public int downloadVideoCount;
    public int favoriteVideoCount;
    public int uploadVideoCount;
    /**
     * Android looks up this static CREATOR to rebuild instances from a parcel; Parcelable requires
     * this name and type.
     */
    public static final Parcelable.Creator<PeopleList> CREATOR = new Parcelable.Creator<PeopleList>() {

        @Override
        public PeopleList createFromParcel(Parcel p) {
            return new PeopleList(p);
        }

        @Override
        public PeopleList[] newArray(int size) {
            return new PeopleList[size];
        }
    };

    public PeopleList(String userAccount, String followAccount,
            String followTime, Bitmap portrait, String portraitUrl,
            String nickName, String followGroupName, int playVideoCount,
            int downloadVideoCount, int favoriteVideoCount, int uploadVideoCount) {
        super();
        this.userAccount = userAccount;
        this.followAccount = followAccount;
        this.followTime = followTime;
        this.portrait = portrait;
        this.portraitUrl = portraitUrl;
        this.nickName = nickName;
        this.followGroupName = followGroupName;
        this.playVideoCount = playVideoCount;
        this.downloadVideoCount = downloadVideoCount;
        this.favoriteVideoCount = favoriteVideoCount;
        this.uploadVideoCount = uploadVideoCount;
    }

    /**
     * Reads must mirror writeToParcel exactly: adding, removing or reordering a field on one side
     * only shifts every later read.
     */
    public PeopleList(Parcel p) {
        userAccount = p.readString();
        followAccount = p.readString();
        followTime = p.readString();
        // Bitmap's own class loader is passed so the Bitmap parcelable can be found; a null
        // written by writeParcelable reads back as null.
        portrait = p.readParcelable(Bitmap.class.getClassLoader());
        portraitUrl = p.readString();
        nickName = p.readString();
        followGroupName = p.readString();
        playVideoCount = p.readInt();
        downloadVideoCount = p.readInt();
        favoriteVideoCount = p.readInt();
        uploadVideoCount = p.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeString(userAccount);
        p.writeString(followAccount);
        p.writeString(followTime);
        p.writeParcelable(portrait, flags);
        p.writeString(portraitUrl);
        p.writeString(nickName);
        p.writeString(followGroupName);
        p.writeInt(playVideoCount);
        p.writeInt(downloadVideoCount);
        p.writeInt(favoriteVideoCount);
        p.writeInt(uploadVideoCount);
    }

}
