package com.torriza.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torriza.mobile.config.UserInfo;
import com.torriza.mobile.interfaces.file.Uploader;
import com.torriza.mobile.model.FileFolder;
import com.torriza.mobile.model.User;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.MD5;
import com.torriza.mobile.utils.json.LoginService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Test helper: fresh accounts and videos made through the app's own calls against the stand-in server.
 * Call from the test (main) thread.
 */
public class TestAccounts {
	public static final String PASSWORD = "secret1";
	/**
	 * Keeps names unique within one millisecond. It is not synchronized, hence main thread only.
	 */
	private static int count;

	/** A new unique account name (an e-mail, as the register screen wants). */
	public static String newAccount() {
		return "t" + System.currentTimeMillis() + "_" + (++count) + "@test.example";
	}

	/**
	 * Registers a new account with {@link #PASSWORD} and logs it in as LoginNewActivity does after a register:
	 * user and token in the app's preferences, UserInfo.username/token/nickname set. Returns the account.
	 */
	public static String login(Context c) throws Exception {
		return login(c, newAccount());
	}

	/** The same for the given account name. */
	@SuppressWarnings("unchecked")
	public static String login(Context c, String account) throws Exception {
		String md5Password = MD5.getInstance().createMD5(PASSWORD);
		// The nickname uses the counter after newAccount raised it.
		Map<String, Object> reply = LoginService.register(account, md5Password, "", "Nick" + count, "0");
		// A failed register stops the test here and names the account and errno.
		if ((Integer) reply.get("errno") != 0) {
			throw new AssertionError("register " + account + ": errno " + reply.get("errno"));
		}
		User user = ((List<User>) reply.get("result")).get(0);
		String token = (String) reply.get("token");
		user.userAccount = account;
		user.userPassword = md5Password;
		user.authType = "0";
		BaseLoginUtil.saveUser(c, user);
		BaseLoginUtil.saveToken(c, token);
		UserInfo.username = account;
		UserInfo.token = token;
		UserInfo.nickname = user.nickName;
		return account;
	}

	/** Uploads a small generated "video" for the logged-in user at (0, 0); returns its video_id (the md5). */
	public static String upload(Context c, String desc) throws Exception {
		return upload(c, desc, 0, 0);
	}

	/**
	 * Uploads a small generated "video" (a bit over one 102400-byte piece, so the piece chain runs) for
	 * UserInfo.username through interfaces/file/Uploader, as MyService drives it. Waits up to 20 s for the
	 * done message; returns the video_id (the file's md5).
	 */
	public static String upload(Context c, String desc, double longitude, double latitude) throws Exception {
		File dir = new File(c.getCacheDir(), "testvideos");
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + "" + (++count) + ".mp4");
		// 110000 bytes is one 102400-byte piece plus 7600, so at least two pieces are sent. Random
		// bytes give every upload a new md5, hence a new video_id.
		byte[] data = new byte[110000];
		new Random().nextBytes(data);
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();

		FileFolder ff = new FileFolder(file, null);
		ff.setVideotime(3);
		ff.setDescr(desc);
		ff.setAddr("Test place");
		ff.setResolution("vga");
		ff.setLongitude(longitude);
		ff.setLatitude(latitude);
		final int[] result = {0};
		// A main-looper handler receives messages only when the loop below idles that looper.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Only 52 and 53 end the wait. Other message numbers are ignored.
				if (msg.what == 52 || msg.what == 53) {
					result[0] = msg.what;
				}
			}
		};
		new Uploader("/", file.getPath(), ff, c, handler, null).startUpload();
		// 400 rounds of 50 ms is the 20 s limit.
		for (int i = 0; i < 400 && result[0] == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// 0 here means the wait timed out. Anything other than 52 fails.
		if (result[0] != 52) {
			throw new AssertionError("upload of " + file + " ended with " + result[0]);
		}
		return ff.getFileMD5();
	}
}
