package com.torriza.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.torriza.mobile.activity.base.ActivityManagerUtils;
import com.torriza.mobile.dbmanager.DBHelper;
import com.torriza.mobile.model.FileFolder;
import com.torriza.mobile.model.VideoList;
import com.torriza.mobile.service.MyService;
import com.torriza.mobile.utils.Tools;
import com.torriza.mobile.utils.json.DataService;
import com.torriza.mobile.utils.json.PopularVideoArray;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The local videolist table as MyService uses it, and the browse lists' parsing against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
	private final Context c = RuntimeEnvironment.getApplication();

	/** A recorded file queued as the upload screen does: stored as a row, uploaded, then marked done (0). */
	@Test
	public void uploadQueueRowStoredAndMarkedDone() throws Exception {
		String account = TestAccounts.login(c);
		// The millisecond name and the account in the content give this file a name and md5 no
		// other test shares.
		File file = new File(c.getCacheDir(), System.currentTimeMillis() + ".mp4");
		FileOutputStream out = new FileOutputStream(file);
		out.write(("video of " + account).getBytes());
		out.close();
		FileFolder ff = new FileFolder(file, null);
		ff.setVideotime(5);
		ff.setDescr("queued");
		ff.setAddr("Somewhere");
		ff.setResolution("vga");
		ff.setOrientation(1);
		ArrayList<FileFolder> list = new ArrayList<FileFolder>();
		list.add(ff);
		// the upload screen is the current activity when it queues (MyService reads its settings through it)
		ActivityManagerUtils.add(Robolectric.buildActivity(Activity.class).create().get());
		MyService service = Robolectric.setupService(MyService.class);
		service.setUploadReadyList(list);
		service.insertUploadReadyList(account, "/");

		DBHelper db = DBHelper.getInstance(c);
		// location != 0 selects rows not yet marked done. A fresh account has only this one.
		List<FileFolder> rows = db.query("videolist", "userkey = ? and location != 0", new String[]{account});
		assertEquals(1, rows.size());
		FileFolder row = rows.get(0);
		assertEquals(file.getName(), row.getName());
		assertEquals(21, row.getLocation());
		assertEquals(Tools.getFileMD5(file.getPath()), row.getMd5());
		// The folder is stored in remark, apart from the name.
		assertEquals(file.getParent(), row.getRemark());
		assertEquals("queued", row.getDescr());
		assertEquals(5, row.getVideotime());
		assertEquals(1, row.getOrientation());
		assertEquals("vga", row.getResolution());

		// Up to 200 rounds of 50 ms, about 10 s. Work posted to the main looper runs only when it
		// is idled, and the sleep lets the upload's own threads move on.
		for (int i = 0; i < 200 && db.query("videolist", "userkey = ? and location != 0", new String[]{account}).size() > 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Looked up by md5 because the row no longer matches location != 0 once it is done. If the
		// loop timed out, the next assert fails.
		rows = db.query("videolist", "userkey = ? and md5 = ?", new String[]{account, row.getMd5()});
		assertEquals(0, rows.get(0).getLocation());
		assertEquals(file.getPath(), db.queryLocalPath(account, row.getMd5()));
	}

	/**
	 * The queue as the upload list drives it: the waiting file paused, the list cancelled and the same files added
	 * again, the list cancelled again and the running file paused after that.
	 */
	@Test
	public void uploadQueuePausedCancelledAndAddedAgain() throws Exception {
		String account = TestAccounts.login(c);
		// nanoTime names and different texts give the two files distinct names and md5s.
		File first = recorded("first of " + account), second = recorded("second of " + account);
		ActivityManagerUtils.add(Robolectric.buildActivity(Activity.class).create().get());
		MyService service = Robolectric.setupService(MyService.class);
		service.setUploadReadyList(ready(first, second));
		service.insertUploadReadyList(account, "/");
		assertEquals(2, service.mUploadTaskList.size());

		// Pausing the waiting file drops it from the task list but keeps its row.
		service.pauseUploadTask(row(account, second));
		assertEquals(1, service.mUploadTaskList.size());
		assertEquals(23, row(account, second).getLocation());

		// Cancelling and then adding the same files again must queue both again, although their
		// rows already exist.
		service.cancle_uploadlist(account);
		service.setUploadReadyList(ready(first, second));
		service.insertUploadReadyList(account, "/");
		assertEquals(2, service.mUploadTaskList.size());

		// Read before the second cancel, so the pause below gets the row as it was while queued.
		FileFolder running = row(account, first);
		service.cancle_uploadlist(account);
		// Pausing a file after its list was cancelled must not bring a task back.
		service.pauseUploadTask(running);
		assertTrue(service.mUploadTaskList.isEmpty());
	}

	/** Closing the local database before anything opened it, as a new app process may. */
	@Test
	public void databaseClosedBeforeUse() {
		// Clearing both statics makes getInstance build a helper that has opened nothing, so
		// close() runs on an unopened database. The query after it must still answer.
		ReflectionHelpers.setStaticField(DBHelper.class, "mSqliteDatabase", null);
		ReflectionHelpers.setStaticField(DBHelper.class, "mInstance", null);
		DBHelper.getInstance(c).close();
		assertEquals(0, DBHelper.getInstance(c).query("videolist", "userkey = ?", new String[]{"nobody"}).size());
	}

	/** Sizes read the same whatever the phone's language; a share state of 0 allows nothing. */
	@Test
	public void sizeTextAndShareDigits() {
		Locale locale = Locale.getDefault();
		// GERMANY writes decimals with a comma. The text must still be "1.50KB", from 1536 / 1024
		// = 1.5.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("1.50KB", Tools.getSizeAndUnitByLong(1536));
		} finally {
			// Restored so later tests in this JVM keep their default locale.
			Locale.setDefault(locale);
		}
		assertFalse(Tools.isDeletable(0));
		assertFalse(Tools.isUploadable(0));
	}

	private File recorded(String text) throws Exception {
		// nanoTime, because two calls in a row can fall in the same millisecond.
		File file = new File(c.getCacheDir(), System.nanoTime() + ".mp4");
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes());
		out.close();
		return file;
	}

	private static ArrayList<FileFolder> ready(File... files) {
		ArrayList<FileFolder> list = new ArrayList<FileFolder>();
		for (File file : files) {
			FileFolder ff = new FileFolder(file, null);
			ff.setVideotime(5);
			ff.setDescr("queued");
			ff.setAddr("Somewhere");
			ff.setResolution("vga");
			list.add(ff);
		}
		return list;
	}

	private FileFolder row(String account, File file) {
		return DBHelper.getInstance(c).query("videolist", "userkey = ? and name = ?",
				new String[]{account, file.getName()}).get(0);
	}

	/** An uploaded video shows in the latest and the popular list (DataService, JsonHelper, PopularVideoArray). */
	@Test
	public void listsCarryUploadedVideo() throws Exception {
		String account = TestAccounts.login(c);
		// The coordinates go into the upload. Longitude is read back below.
		String id = TestAccounts.upload(c, "listed video", 116.397128, 39.916527);

		VideoList v = find(id, false);
		assertNotNull("latest list lacks " + id, v);
		assertEquals(account, v.uploader);
		assertEquals("listed video", v.videoDesc);
		assertEquals("Test place", v.shotAddress);
		// 3 is the video time that TestAccounts.upload sets.
		assertEquals(3, v.durationTime);
		assertEquals(0, v.playCount);
		assertEquals(116.397128, Double.parseDouble(v.longitude), 1e-6);
		assertTrue(v.videoUrl, v.videoUrl.endsWith("/" + id + ".mp4"));
		assertTrue(v.shotTime, v.shotTime.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("vga", v.resolution);
		assertNotNull("popular list lacks " + id, find(id, true));
	}

	/** Pages a list as AutoLoadListener does (10 a page, next start = count so far) until the video shows. */
	private static VideoList find(String id, boolean popular) throws Exception {
		// The number of videos seen so far is the start of the next page.
		int count = 0;
		while (true) {
			PopularVideoArray page = popular ? DataService.getPopularVideoArray(10, count, true)
					: DataService.getLatestVideoArray(10, count);
			// Every page must come back without an error.
			assertEquals(0, page.getErrno());
			// An empty page means the list is exhausted. null lets the caller's message name the
			// missing id.
			if (page.getPopularVideoList().isEmpty()) {
				return null;
			}
			for (VideoList v : page.getPopularVideoList()) {
				if (id.equals(v.videoId)) {
					return v;
				}
			}
			count += page.getPopularVideoList().size();
		}
	}
}
