/*
 * Keeps new fan account names in the new_fans table: save appends one row per call without
 * checking for duplicates, getCountByFansAccount reports how many rows hold one account, and
 * deleteAll empties the table. The handle and the helper live in static fields shared by all
 * instances. Most methods close the handle when they finish, so each call reopens it through
 * openDB.
 */
package com.torriza.mobile.dbmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 新粉丝的业务处理逻辑
 */
public class NewFansDBService {

    private static final String TABLENAME = "new_fans";
    private static SQLiteDatabase db;
    private static DBOpenHelper dbOpenHelper;

    public NewFansDBService(Context context) {
        try {
            this.dbOpenHelper = DBOpenHelper.getInstance(context);
        } catch (Exception e) {
        }
    }

    private void openDB() {
        if (db == null || !db.isOpen()) {
            try {
                db = dbOpenHelper.getWritableDatabase();
            } catch (Exception e) {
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
     * 保存新增数据
     */
    public void save(String fansAccountParam) {
        openDB();
        ContentValues values = new ContentValues();
        values.put("fansAccount", fansAccountParam);
        db.insert(TABLENAME, null, values);
    }

    //删除所有
    public void deleteAll(){
        openDB();
        db.delete(TABLENAME, null, null);
        // Also clears this table's entry in sqlite_sequence, which resets its AUTOINCREMENT
        // counter so new rows number again from 1.
        db.delete("sqlite_sequence", "name=?", new String[]{TABLENAME});
        closeDB();
    }
    /**
     * 删除指定数据
     */
    public void delete(String fansAccountParam) {
        openDB();
        db.delete(TABLENAME, "fansAccount=?", new String[]{fansAccountParam});
        closeDB();
    }
    /**
     * 根据粉丝账号统计
     */
    public long getCountByFansAccount(String fansAccountParam) {
        openDB();
        Cursor cursor = db.query(TABLENAME,
                new String[]{"count(*)"}, "fansAccount=?", new String[]{fansAccountParam}, null, null,
                null);
        // count(*) always returns exactly one row, so this read is valid with no matches and then
        // yields 0.
        cursor.moveToFirst();
        long result = cursor.getLong(0);
        cursor.close();
        closeDB();
        return result;
    }

    /**
     * 统计所有
     */
    public long getCount() {
        openDB();
        Cursor cursor = db
                .query(TABLENAME, new String[]{"count(*)"}, null, null,
                        null, null, null);
        cursor.moveToFirst();
        long result = cursor.getLong(0);
        cursor.close();
        closeDB();
        return result;
    }

}
