/*
 * Singleton SQLite helper for the local file list database. The schema comes from a raw resource
 * script. Each public operation first opens the shared static database handle, then inserts,
 * updates, queries or deletes. Queried rows become FileFolder objects with the column names from
 * FileField.
 */
package com.torriza.mobile.dbmanager;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torriza.mobile.R;
import com.torriza.mobile.config.FileField;
import com.torriza.mobile.model.FileFolder;
import com.torriza.mobile.utils.jkutils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

	public static final String TAG = Log.makeTag(DBHelper.class);
	public static final int DATABASE_VERSION = 1;
	/**
	 * A separate file from the wpk.db used by DBOpenHelper.
	 */
	private static final String DATABASE_NAME = "wpk.dat";
	private Context mContext;
	/**
	 * Static and shared by every caller; openSqliteDatabase reassigns it before each operation.
	 */
	private static SQLiteDatabase mSqliteDatabase = null;
	private static DBHelper mInstance;
	public final static String KEY_ID = "id";

	private DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.mContext = context;
	}

	/**
	 * Uses the singleton rather than this. If a writable database cannot be opened, it falls back
	 * to a read-only one, so later writes may then fail.
	 */
	public void openSqliteDatabase() {
		try {
			mSqliteDatabase = mInstance.getWritableDatabase();
		} catch (Exception e) {
			mSqliteDatabase = mInstance.getReadableDatabase();
		}
	}

	/**
	 * Only the first context is kept; later calls return the same instance until close clears it.
	 */
	public static DBHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DBHelper(context);
		}

		return mInstance;
	}

	/**
	 * Closes the helper and the shared handle, then drops the singleton so the next getInstance
	 * builds a fresh helper.
	 */
	@Override
	public synchronized void close() {
		super.close();
		if (mInstance != null && mSqliteDatabase != null) {
			mSqliteDatabase.close();
			mInstance = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG,
				"DBHelper onCreate-----------------------------------------------------------");

		// Executes the schema script line by line, one statement per line
		try {
			InputStream inputStream = mContext.getResources().openRawResource(
					R.raw.ddl);
			InputStreamReader inputStreamReader = new InputStreamReader(
					inputStream, "utf-8");
			BufferedReader bufferedReader = new BufferedReader(
					inputStreamReader);
			String sql = bufferedReader.readLine();
			while (sql != null) {
				Log.d(TAG, "onCreate  sql: " + sql);
				db.execSQL(sql);
				sql = bufferedReader.readLine();
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The database is still at version 1, so there is nothing to migrate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
	}

	/**
	 * Returns the new row id, or -1 when SQLite rejects the insert.
	 */
	public long insert(String table, ContentValues contentValues) {
		openSqliteDatabase();
		return mSqliteDatabase.insert(table, null, contentValues);
	}

	/**
	 * Sets the location code on every row whose remote path and name both match; for example, (1,
	 * "/v/", "a.mp4") changes rows with remotefullpath "/v/" and name "a.mp4".
	 */
	public void update(int location, String remotepath, String filename) {
		Log.d(TAG, "DBHelper update " + remotepath + filename
				+ " to location:" + location + " start ");
		String sql = "update " + FileField.FILE_TABLE + " set "
				+ FileField.LOCATION + "=? where "
				+ FileField.REMOTEFULLPATH + "=? and " + FileField.NAME + "=?";
		Object[] bindArgs = { location, remotepath, filename };
		openSqliteDatabase();
		mSqliteDatabase.beginTransaction();
		mSqliteDatabase.execSQL(sql, bindArgs);
		mSqliteDatabase.setTransactionSuccessful();
		mSqliteDatabase.endTransaction();
		Log.d(TAG, "DBHelper update " + filename + " success ");
	}
	
	/**
	 * The video id is matched against the md5 column, and the description is set on every matching
	 * row.
	 */
	public void update(String videoid, String videodesc) {
		openSqliteDatabase();
		String sql = "update " + FileField.FILE_TABLE + " set "
				+ FileField.DESCRIPTION + "=? where "
				+ FileField.MD5 + "=?";
		Object[] bindArgs = { videodesc, videoid};
		mSqliteDatabase.beginTransaction();
		mSqliteDatabase.execSQL(sql, bindArgs);
		mSqliteDatabase.setTransactionSuccessful();
		mSqliteDatabase.endTransaction();
	}

	/**
	 * A null condition selects every row; all columns are fetched so that traversalCursor can read
	 * each one.
	 */
	public ArrayList<FileFolder> query(String table, String condition,
			String[] selectionArgs) {
		openSqliteDatabase();
		Cursor cursor = mSqliteDatabase.query(table, null, condition,
				selectionArgs, null, null, null);
		ArrayList<FileFolder> fileList = new ArrayList<FileFolder>();
		traversalCursor(fileList, cursor);
		cursor.close();
		return fileList;
	}

	/**
	 * Returns null when no row matches. Otherwise it uses the first match: with remark "/sdcard/v"
	 * and name "a.mp4" it gives "/sdcard/v/a.mp4". A null remark becomes the text "null" in the
	 * path.
	 */
	public String queryLocalPath(String userkey, String videoid) {
		String path = null;
		openSqliteDatabase();
		Cursor cursor = mSqliteDatabase.query(
				FileField.FILE_TABLE,
				null,
				FileField.USERKEY + " = ? and "
						+ FileField.MD5 + " = ?", new String[] { userkey, videoid },
						null, null, null);
		if(cursor.moveToFirst()) {
			String filename = cursor.getString(cursor
					.getColumnIndex(FileField.NAME));
			String dirpath = cursor.getString(cursor
					.getColumnIndex(FileField.LOCALPATH));
			path = new StringBuilder(String.valueOf(dirpath)).append("/").append(filename).toString();
		}
		cursor.close();
		return path;
	}
	
	/**
	 * Starts from the cursor's current position, so a fresh cursor yields every row. The id column
	 * is read through KEY_ID rather than FileField.ID.
	 */
	private void traversalCursor(ArrayList<FileFolder> fileList, Cursor cursor) {
		while (cursor.moveToNext()) {
			FileFolder fileFolder = new FileFolder();
			fileFolder.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
			fileFolder.setName(cursor.getString(cursor
					.getColumnIndex(FileField.NAME)));
			int isdir = cursor.getInt(cursor.getColumnIndex(FileField.DIR));
			// Only the value 1 means directory; 0 or any other value means a file.
			fileFolder.setDir(isdir ==1?true:false);
			fileFolder.setLocation(cursor.getInt(cursor
					.getColumnIndex(FileField.LOCATION)));
			fileFolder.setTimeModified(cursor.getLong(cursor
					.getColumnIndex(FileField.TIME)));
			fileFolder.setSize(cursor.getLong(cursor
					.getColumnIndex(FileField.SIZE)));
			fileFolder.setShare(cursor.getInt(cursor
					.getColumnIndex(FileField.SHARE)));
			fileFolder.setVersion(cursor.getInt(cursor
					.getColumnIndex(FileField.VERSION)));
			fileFolder
					.setRemotefullpath(cursor.getString(cursor
							.getColumnIndex(FileField.REMOTEFULLPATH)));
			fileFolder.setMd5(cursor.getString(cursor
					.getColumnIndex(FileField.MD5)));
			fileFolder.setRemark(cursor
					.getString(cursor.getColumnIndex(FileField.LOCALPATH)));
			fileFolder
					.setVideotime(cursor.getLong(cursor
							.getColumnIndex(FileField.VIDEOTIME)));
			fileFolder
					.setOrientation(cursor.getInt(cursor
							.getColumnIndex(FileField.ORIENTATION)));
			fileFolder
					.setLatitude(cursor.getDouble(cursor
							.getColumnIndex(FileField.LATITUDE)));
			fileFolder.setLongitude(cursor.getDouble(cursor
					.getColumnIndex(FileField.LONGITUDE)));
			fileFolder.setAddr(cursor.getString(cursor
					.getColumnIndex(FileField.ADDRESS)));
			fileFolder.setDescr(cursor.getString(cursor
					.getColumnIndex(FileField.DESCRIPTION)));
			fileFolder
			.setResolution(cursor.getString(cursor
					.getColumnIndex(FileField.RESOLUTION)));
			fileList.add(fileFolder);
		}
	}

	/**
	 * The number of deleted rows is only logged and is not returned.
	 */
	public void delete(String table, String whereClause, String[] whereArgs) {
		openSqliteDatabase();
		int count = mSqliteDatabase.delete(table, whereClause, whereArgs);
		Log.d(TAG, " delete count ------------------: " + count);
	}
}
