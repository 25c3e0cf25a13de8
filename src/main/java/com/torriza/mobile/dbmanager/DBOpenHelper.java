/*
 * Singleton SQLite helper for a second database, holding followed people, messages and new
 * followers. onCreate builds all three tables for a fresh install at version 2. onUpgrade runs
 * when an existing database is below version 2, and it only adds new_fans. It relies on the older
 * tables already being present from that earlier version. Callers get the database through the
 * inherited getWritableDatabase or getReadableDatabase, which create or upgrade the schema on
 * first access.
 */
package com.torriza.mobile.dbmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBOpenHelper extends SQLiteOpenHelper
{
	private static final String DATABASENAME = "wpk.db";

	private static final int DATABASEVERSION = 2;

	private static DBOpenHelper instance = null;

	private DBOpenHelper(Context context)
	{
		super(context, DATABASENAME, null, DATABASEVERSION);
	}

	/**
	 * Only the first context is kept; later calls return the same instance.
	 */
	public static DBOpenHelper getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new DBOpenHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE follow_person (_id integer primary key autoincrement, "
				+ "userAccount varchar(20), "
				+ "followAccount varchar(20), "
				+ "followTime varchar(20), "
				+ "portrait blob, "
				+ "portraitUrl varchar(200), "
				+ "nickName varchar(10), "
				+ "followGroupName varchar(10), "
				+ "playVideoCount integer(10), "
				+ "downloadVideoCount integer(10), "
				+ "favoriteVideoCount integer(10), "
				+ "uploadVideoCount integer(10), "
				+ "addTime varchar(20))");
		db.execSQL("CREATE TABLE wpk_message (_id integer primary key autoincrement, "
				+ "curUserAccount varchar(20), "
				+ "type varchar(10), "
				+ "videoId varchar(20), "
				+ "videoDesc varchar(100), "
				+ "userAccount varchar(20), "
				+ "nickName varchar(20), "
				+ "portraitUrl varchar(60), "
				+ "content varchar(200), "
				+ "time varchar(10), " + "state varchar(2))");
		db.execSQL("CREATE TABLE new_fans(_id integer primary key autoincrement, fansAccount varchar(20))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.e("version", "oldVersion=" + oldVersion + "   newVersion="
				+ newVersion);
		// This repeats the new_fans statement from onCreate, so upgraded and fresh databases end
		// up with the same three tables.
		db.execSQL("CREATE TABLE new_fans(_id integer primary key autoincrement, fansAccount varchar(20))");
	}
}
