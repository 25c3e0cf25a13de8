/*
 * Persists pushed messages in the wpk_message table, tagging each saved row with curUserAccount,
 * which is read once when the service is built. save inserts a row, update rewrites the row
 * matched by six of its fields, and the query methods rebuild OpenfireMessage objects from rows.
 * Those reads cover one sender's rows, pages of all rows, or pages of one owner's rows ordered by
 * time. The handle and helper are static, so all instances share one connection. Most methods
 * close it on return, and the next call reopens it through openDB.
 */
package com.torriza.mobile.dbmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torriza.mobile.model.OpenfireMessage;
import com.torriza.mobile.utils.BaseLoginUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器端推送的消息数据库操作
 */
public class OpenfireMessageDBService {

    private static SQLiteDatabase db;
    private static DBOpenHelper dbOpenHelper;
    // 当前用户的账号
    private String curUserAccount;

    /**
     * If the helper lookup or user read throws, including when readUser returns null, the
     * exception is swallowed and curUserAccount stays null, so saved rows get a null owner.
     */
    public OpenfireMessageDBService(Context context) {
        try {
            this.dbOpenHelper = DBOpenHelper.getInstance(context);
            this.curUserAccount = BaseLoginUtil.readUser(context).userAccount;
        } catch (Exception e) {
        }
    }

    private void openDB() {
        if (db == null || !db.isOpen()) {
            try {
                // A failure here is swallowed with no readable fallback, so db keeps its previous
                // value, which may be null or closed.
                db = dbOpenHelper.getWritableDatabase();
            } catch (Exception e) {
            }
        }
    }
    public void closeDB() {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /** 插入数据 **/
    public void save(OpenfireMessage openfireMessage) {
        openDB();
        ContentValues values = new ContentValues();
        // The owner comes from the constructor, not from the message, so each message is filed
        // under whoever was logged in when this service was created.
        values.put("curUserAccount", curUserAccount);
        values.put("type", openfireMessage.type);
        values.put("videoId", openfireMessage.videoId);
        values.put("videoDesc", openfireMessage.videoDesc);
        values.put("userAccount", openfireMessage.userAccount);
        values.put("nickName", openfireMessage.nickName);
        values.put("portraitUrl", openfireMessage.portraitUrl);
        values.put("content", openfireMessage.content);
        values.put("time", openfireMessage.time);
        values.put("state", openfireMessage.state);
        db.insert("wpk_message", null, values);
    }

    public void update(OpenfireMessage openfireMessage) {
        openDB();
        ContentValues values = new ContentValues();
        values.put("curUserAccount", curUserAccount);
        values.put("type", openfireMessage.type);
        values.put("videoId", openfireMessage.videoId);
        values.put("videoDesc", openfireMessage.videoDesc);
        values.put("userAccount", openfireMessage.userAccount);
        values.put("nickName", openfireMessage.nickName);
        values.put("portraitUrl", openfireMessage.portraitUrl);
        values.put("content", openfireMessage.content);
        values.put("time", openfireMessage.time);
        values.put("state", openfireMessage.state);
        // A row is identified by its owner, time, type, sender, video and content.
        String where = "curUserAccount = ? and time = ? and type = ? and userAccount = ? and videoId = ? and content = ?";
        // Values follow the placeholder order; because they come from the new message itself, the
        // six key fields cannot be changed by update, only columns such as videoDesc, nickName,
        // portraitUrl and state.
        String[] whereValue = { curUserAccount, openfireMessage.time, openfireMessage.type, openfireMessage.userAccount, openfireMessage.videoId, openfireMessage.content };
        db.update("wpk_message", values, where, whereValue);
    }

    /**  删除数据 **/
    public void delete(String curUserAccount) {
        openDB();
        // Uses the parameter, which shadows the field, so any account's messages can be removed,
        // not only the current owner's.
        db.delete("wpk_message", "curUserAccount=?", new String[] { curUserAccount });
        closeDB();
    }
    //删除所有
    public void deleteAll(){
        openDB();
        db.delete("wpk_message", null, null);
        // Also drops this table's sqlite_sequence entry, resetting its AUTOINCREMENT counter so
        // ids start over.
        db.delete("sqlite_sequence","name=?",new String[]{"wpk_message"});
        closeDB();
    }
    /**  查询数据 **/
    public List<OpenfireMessage> find(String userAccount) {
        openDB();
        List<OpenfireMessage> messages = new ArrayList<OpenfireMessage>();
        // Filters on the sender's userAccount, not on curUserAccount, so it returns that sender's
        // messages across every owner, with no ordering requested.
        Cursor cursor = db.query("wpk_message", null, "userAccount=?", new String[] { userAccount }, null, null,null);
        while (cursor.moveToNext()) {
            String type = cursor.getString(cursor.getColumnIndex("type"));
            String videoId = cursor.getString(cursor.getColumnIndex("videoId"));
            String videoDesc = cursor.getString(cursor.getColumnIndex("videoDesc"));
            String userAccountStr = cursor.getString(cursor.getColumnIndex("userAccount"));
            String nickName = cursor.getString(cursor.getColumnIndex("nickName"));
            String portraitUrl = cursor.getString(cursor.getColumnIndex("portraitUrl"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String time = cursor.getString(cursor.getColumnIndex("time"));
            String state = cursor.getString(cursor.getColumnIndex("state"));
            OpenfireMessage openfireMessage = new OpenfireMessage(type, videoId, videoDesc,
                    userAccountStr, nickName, portraitUrl, content, time, state);
            messages.add(openfireMessage);
        }
        cursor.close();
        closeDB();
        return messages;
    }
    public List<OpenfireMessage> getScrollData(Integer offset, Integer maxResult) {
        openDB();
        List<OpenfireMessage> messages = new ArrayList<OpenfireMessage>();
        // No owner filter, so pages run across every account's messages; offset 0 and maxResult 15
        // give the limit "0,15", the 15 rows with the latest time.
        Cursor cursor = db.query("wpk_message", null, null, null, null, null, "time desc",
                offset + "," + maxResult);
        while (cursor.moveToNext()) {
            String type = cursor.getString(cursor.getColumnIndex("type"));
            String videoId = cursor.getString(cursor.getColumnIndex("videoId"));
            String videoDesc = cursor.getString(cursor.getColumnIndex("videoDesc"));
            String userAccount = cursor.getString(cursor.getColumnIndex("userAccount"));
            String nickName = cursor.getString(cursor.getColumnIndex("nickName"));
            String portraitUrl = cursor.getString(cursor.getColumnIndex("portraitUrl"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String time = cursor.getString(cursor.getColumnIndex("time"));
            String state = cursor.getString(cursor.getColumnIndex("state"));
            OpenfireMessage openfireMessage = new OpenfireMessage(type, videoId, videoDesc,
                    userAccount, nickName, portraitUrl, content, time, state);
            messages.add(openfireMessage);
        }
        cursor.close();
        closeDB();
        return messages;
    }

    public List<OpenfireMessage> getScrollDataByCurUserAccount(String curUserAccountParam,Integer offset, Integer maxResult) {
        openDB();
        List<OpenfireMessage> messages = new ArrayList<OpenfireMessage>();
        // Same paging as getScrollData but limited to one owner: offset 30 and maxResult 15 return
        // rows 31 to 45 of that owner's newest-first list.
        Cursor cursor = db.query("wpk_message", null, "curUserAccount=?",new String[]{curUserAccountParam}, null, null, "time desc",
                offset + "," + maxResult);
        while (cursor.moveToNext()) {
            String type = cursor.getString(cursor.getColumnIndex("type"));
            String videoId = cursor.getString(cursor.getColumnIndex("videoId"));
            String videoDesc = cursor.getString(cursor.getColumnIndex("videoDesc"));
            String userAccount = cursor.getString(cursor.getColumnIndex("userAccount"));
            String nickName = cursor.getString(cursor.getColumnIndex("nickName"));
            String portraitUrl = cursor.getString(cursor.getColumnIndex("portraitUrl"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String time = cursor.getString(cursor.getColumnIndex("time"));
            String state = cursor.getString(cursor.getColumnIndex("state"));
            OpenfireMessage openfireMessage = new OpenfireMessage(type, videoId, videoDesc,
                    userAccount, nickName, portraitUrl, content, time, state);
            messages.add(openfireMessage);
        }
        cursor.close();
        closeDB();
        return messages;
    }
    /** 查询数据总数-所有**/
    public long getCount() {
        // Counts all rows of every owner and, unlike the other reads here, leaves the shared
        // handle open.
        openDB();
        Cursor cursor = db.query(
                "wpk_message", new String[] { "count(*)" }, null, null, null,
                null, null);
        cursor.moveToFirst();
        long result = cursor.getLong(0);
        cursor.close();
        return result;
    }
    /** 查询数据总数   **/
    public long getCountByCurUserAccount(String curUserAccountParam) {
        openDB();
        // Counts only this owner's rows whose state column equals the string "0"; rows with any
        // other state are left out.
        Cursor cursor = db.query("wpk_message",
                new String[] { "count(*)" }, "curUserAccount=? and state=?", new String[]{curUserAccountParam,"0"}, null, null,
                null);
        cursor.moveToFirst();
        long result = cursor.getLong(0);
        cursor.close();
        closeDB();
        return result;
    }

}
