/*
 * Stores and reads the people a logged-in user follows in the follow_person SQLite table, one row
 * per pair of userAccount and followAccount. Every method first calls openDB, which lazily opens a
 * handle kept in a static field. All instances therefore share one connection, and a closeDB from
 * any of them closes it for the rest until the next openDB. save looks for an existing row with
 * find, then either updates it or inserts a new one, and both paths fill a blank userAccount from
 * the user read at construction. Portraits are written as a byte blob and decoded back into a
 * Bitmap on every read.
 */
package com.torriza.mobile.dbmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torriza.mobile.model.PeopleList;
import com.torriza.mobile.model.User;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.DateFormatUtil;
import com.torriza.mobile.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注的人信息
 */
public class FollowPeopleDBService {

    /**
     * Shared by every instance and possibly closed by closeDB from another one, which is why each
     * method calls openDB before touching it.
     */
    private static SQLiteDatabase db;
    private DBOpenHelper dbOpenHelper;
    // 当前登录用户
    private User user;

    /**
     * Any exception while getting the helper or reading the logged-in user is printed and
     * swallowed, leaving dbOpenHelper or user null; a null user only turns off the userAccount
     * fallback in save and update.
     */
    public FollowPeopleDBService(Context context) {
        try {
            this.dbOpenHelper = DBOpenHelper.getInstance(context);
            this.user = BaseLoginUtil.readUser(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openDB() {
        if (db == null || !db.isOpen()) {
            try {
                db = dbOpenHelper.getWritableDatabase();
            } catch (Exception e) {
                // When a writable handle cannot be obtained, falls back to a readable one, so
                // later inserts and updates run against a handle opened that way.
                db = dbOpenHelper.getReadableDatabase();
            }
        }
    }

    public void closeDB() {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
    /**
     * 保存指定数据
     */
    public void save(PeopleList peopleList) {
        // Acts as an upsert keyed on userAccount and followAccount. An existing row is rewritten
        // through update; otherwise a new row is inserted.
        openDB();
        // Fills in the owner before the lookup so that find and the row written use the same
        // userAccount; this also changes the caller's object.
        if (isBlank(peopleList.userAccount) && user != null) peopleList.userAccount = user.userAccount;
        // find leaves the shared handle open, so the update or insert below runs on the same
        // connection without reopening.
        PeopleList findObj = find(peopleList.followAccount, peopleList.userAccount);
        if (findObj != null) {
            update(peopleList);
        } else {
            ContentValues values = new ContentValues();
            values.put("userAccount", peopleList.userAccount);
            values.put("followAccount", peopleList.followAccount);
            values.put("followTime", peopleList.followTime);
            values.put("portrait", ImageUtil.bitmap2Byte(peopleList.portrait));
            values.put("portraitUrl", peopleList.portraitUrl);
            values.put("nickName", peopleList.nickName);
            values.put("followGroupName", peopleList.followGroupName);
            values.put("playVideoCount", peopleList.playVideoCount);
            values.put("downloadVideoCount", peopleList.downloadVideoCount);
            values.put("favoriteVideoCount", peopleList.favoriteVideoCount);
            values.put("uploadVideoCount", peopleList.uploadVideoCount);
            // addTime records the moment of saving, not followTime; getScrollData and
            // findPeoplesByNickname sort on it.
            values.put("addTime", DateFormatUtil.format(System.currentTimeMillis()));
            db.insert("follow_person", null, values);
        }
    }
    /**
     * 更新指定数据
     */
    public void update(PeopleList peopleList) {
        openDB();
        ContentValues values = new ContentValues();
        if (isBlank(peopleList.userAccount) && user != null) peopleList.userAccount = user.userAccount;
        values.put("userAccount", peopleList.userAccount);
        values.put("followAccount", peopleList.followAccount);
        values.put("followTime", peopleList.followTime);
        values.put("portrait", ImageUtil.bitmap2Byte(peopleList.portrait));
        values.put("portraitUrl", peopleList.portraitUrl);
        values.put("nickName", peopleList.nickName);
        values.put("followGroupName", peopleList.followGroupName);
        values.put("playVideoCount", peopleList.playVideoCount);
        values.put("downloadVideoCount", peopleList.downloadVideoCount);
        values.put("favoriteVideoCount", peopleList.favoriteVideoCount);
        values.put("uploadVideoCount", peopleList.uploadVideoCount);
        // Rewriting addTime on every update moves the row to the top of the addTime-descending
        // listings, so re-saving a followed person brings them first.
        values.put("addTime", DateFormatUtil.format(System.currentTimeMillis()));
        // Matches only this user's row for this followAccount.
        db.update("follow_person", values, "followAccount=? and userAccount=?", new String[]{peopleList.followAccount.toString(), peopleList.userAccount});
    }

    /**
     * 删除指定数据
     */
    public void delete(String followAccount) {
        openDB();
        // Matches on followAccount alone, so rows with that followAccount are removed for every
        // userAccount, not just the logged-in one.
        db.delete("follow_person", "followAccount=?", new String[]{followAccount});
    }
    /**
     * 根据关注账号查询
     */
    public PeopleList find(String followAccountStr, String userAccountStr) {
        openDB();
        Cursor cursor = db.query("follow_person", new String[]{"_id", "userAccount", "followAccount", "followTime",
                        "portrait", "portraitUrl", "nickName", "followGroupName", "playVideoCount", "downloadVideoCount", "favoriteVideoCount", "uploadVideoCount"},
                "followAccount=? and userAccount=?", new String[]{followAccountStr, userAccountStr}, null, null, null);
        PeopleList peopleList = null;
        // Only the first matching row is read; when nothing matches the method returns null, which
        // save takes as the signal to insert.
        if (cursor.moveToFirst()) {
            String userAccount = cursor.getString(cursor.getColumnIndex("userAccount"));
            String followAccount = cursor.getString(cursor.getColumnIndex("followAccount"));
            String followTime = cursor.getString(cursor.getColumnIndex("followTime"));
            byte[] in = cursor.getBlob(cursor.getColumnIndex("portrait"));
            // decodeByteArray returns null when the bytes are not a decodable image, so the
            // resulting portrait can be null.
            Bitmap portrait = BitmapFactory.decodeByteArray(in, 0, in.length);
            String portraitUrl = cursor.getString(cursor.getColumnIndex("portraitUrl"));
            String nickName = cursor.getString(cursor.getColumnIndex("nickName"));
            String followGroupName = cursor.getString(cursor.getColumnIndex("followGroupName"));
            int playVideoCount = cursor.getInt(cursor.getColumnIndex("playVideoCount"));
            int downloadVideoCount = cursor.getInt(cursor.getColumnIndex("downloadVideoCount"));
            int favoriteVideoCount = cursor.getInt(cursor.getColumnIndex("favoriteVideoCount"));
            int uploadVideoCount = cursor.getInt(cursor.getColumnIndex("uploadVideoCount"));
            peopleList = new PeopleList(userAccount, followAccount, followTime, portrait, portraitUrl, nickName, followGroupName, playVideoCount, downloadVideoCount, favoriteVideoCount, uploadVideoCount);
        }
        // Closes the cursor but leaves the database open, unlike getScrollData, because save calls
        // this right before writing.
        cursor.close();
        return peopleList;
    }

    /**
     * 滚动查询
     */
    public List<PeopleList> getScrollData(String curAserAccount, Integer offset, Integer maxResult) {
        List<PeopleList> persons = new ArrayList<PeopleList>();
        openDB();
        // The limit string uses SQLite's offset,count form: offset 20 and maxResult 10 give
        // "20,10", which skips 20 rows and returns at most 10, newest addTime first.
        Cursor cursor = db.query("follow_person", null, "userAccount=?", new String[]{curAserAccount}, null, null, " addTime desc",
                offset + "," + maxResult);
        while (cursor.moveToNext()) {
            String userAccount = cursor.getString(cursor.getColumnIndex("userAccount"));
            String followAccount = cursor.getString(cursor.getColumnIndex("followAccount"));
            String followTime = cursor.getString(cursor.getColumnIndex("followTime"));
            byte[] in = cursor.getBlob(cursor.getColumnIndex("portrait"));
            Bitmap portrait = BitmapFactory.decodeByteArray(in, 0, in.length);
            String portraitUrl = cursor.getString(cursor.getColumnIndex("portraitUrl"));
            String nickName = cursor.getString(cursor.getColumnIndex("nickName"));
            String followGroupName = cursor.getString(cursor.getColumnIndex("followGroupName"));
            int playVideoCount = cursor.getInt(cursor.getColumnIndex("playVideoCount"));
            int downloadVideoCount = cursor.getInt(cursor.getColumnIndex("downloadVideoCount"));
            int favoriteVideoCount = cursor.getInt(cursor.getColumnIndex("favoriteVideoCount"));
            int uploadVideoCount = cursor.getInt(cursor.getColumnIndex("uploadVideoCount"));
            PeopleList peopleList = new PeopleList(userAccount, followAccount, followTime, portrait, portraitUrl, nickName, followGroupName, playVideoCount, downloadVideoCount, favoriteVideoCount, uploadVideoCount);
            persons.add(peopleList);
        }
        cursor.close();
        // Closes the shared handle for every instance; the next call to any method reopens it
        // through openDB.
        closeDB();
        return persons;
    }

    /**
     * 根据昵称模糊查询
     */
    public List<PeopleList> findPeoplesByNickname(String nickNameStr) {
        List<PeopleList> persons = new ArrayList<PeopleList>();
        openDB();
        // Wraps the text in % wildcards, so "an" becomes "%an%" and matches any nickname
        // containing it; results are not limited to the logged-in user's rows.
        Cursor cursor = db.query("follow_person", null, "nickName like ?", new String[]{new StringBuilder("%").append(nickNameStr).append("%").toString()}, null, null, " addTime desc", null);
        while (cursor.moveToNext()) {
            String userAccount = cursor.getString(cursor.getColumnIndex("userAccount"));
            String followAccount = cursor.getString(cursor.getColumnIndex("followAccount"));
            String followTime = cursor.getString(cursor.getColumnIndex("followTime"));
            byte[] in = cursor.getBlob(cursor.getColumnIndex("portrait"));
            Bitmap portrait = BitmapFactory.decodeByteArray(in, 0, in.length);
            String portraitUrl = cursor.getString(cursor.getColumnIndex("portraitUrl"));
            String nickName = cursor.getString(cursor.getColumnIndex("nickName"));
            String followGroupName = cursor.getString(cursor.getColumnIndex("followGroupName"));
            int playVideoCount = cursor.getInt(cursor.getColumnIndex("playVideoCount"));
            int downloadVideoCount = cursor.getInt(cursor.getColumnIndex("downloadVideoCount"));
            int favoriteVideoCount = cursor.getInt(cursor.getColumnIndex("favoriteVideoCount"));
            int uploadVideoCount = cursor.getInt(cursor.getColumnIndex("uploadVideoCount"));
            PeopleList peopleList = new PeopleList(userAccount, followAccount, followTime, portrait, portraitUrl, nickName, followGroupName, playVideoCount, downloadVideoCount, favoriteVideoCount, uploadVideoCount);
            persons.add(peopleList);
        }
        cursor.close();
        closeDB();
        return persons;
    }
    /**
     * Counts every row in follow_person regardless of userAccount; count(*) always yields one row,
     * so moveToFirst succeeds and an empty table gives 0. The handle is left open.
     */
    public long getCount() {
        openDB();
        Cursor cursor = db
                .query("follow_person", new String[]{"count(*)"}, null, null,
                        null, null, null);
        cursor.moveToFirst();
        long result = cursor.getLong(0);
        cursor.close();
        return result;
    }

    /**
     * Only null and the empty string count as blank; a string of spaces is treated as a real
     * account.
     */
    private boolean isBlank(String content) {
        return content == null || "".equals(content);
    }
}
