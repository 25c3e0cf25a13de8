/*
 * Drives the message feature end to end under Robolectric. One account comments on and follows
 * another's video while the second is offline. The second then logs in through the home screen,
 * and the test checks the banner, the unread count in OpenfireMessageDBService, the
 * MessageActivity list with its tap and clear actions, and a notification once the process looks
 * backgrounded. Each test starts from a fresh XMPP connection, a launched HomeActivity and a newly
 * logged-in account b. One test kills the XMPP server process found through /proc and restarts it
 * with stubs/start, so it needs a Linux host.
 */
package com.torriza.mobile.activity.user.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torriza.message.ConnectionUtils;
import com.torriza.mobile.HomeHost;
import com.torriza.mobile.R;
import com.torriza.mobile.RealTabs;
import com.torriza.mobile.TestAccounts;
import com.torriza.mobile.activity.HomeActivity;
import com.torriza.mobile.activity.LoginNewActivity;
import com.torriza.mobile.activity.videoplay.VideoPlayActivity;
import com.torriza.mobile.config.UserInfo;
import com.torriza.mobile.dbmanager.OpenfireMessageDBService;
import com.torriza.mobile.interfaces.api.NetServer;
import com.torriza.mobile.model.OpenfireMessage;
import com.torriza.mobile.model.VideoList;
import com.torriza.mobile.ui.PullToRefreshListView;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.json.CommentService;
import com.torriza.mobile.utils.json.FollowService;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * New comments and fans (J26): the server stand-in pushes them over XMPP (prosody, stubs/start); B gets them
 * by logging in through the home screen, sees the banner, the list, the notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.RealTabActivity.class, RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class,
		RealTabs.NoSdkSandbox.class, HomeHost.RealActivityGroup.class})
public class MessageTest {
	// The shared application context, also used to reach the system services whose shadows the
	// tests drive.
	private final Application app = RuntimeEnvironment.getApplication();
	private HomeActivity home;
	// Account of the receiving user, set in setUp and logged in again through the UI where a test
	// needs the XMPP push.
	private String b;

	@Before
	public void setUp() throws Exception {
		// as in a new app process: no XMPP connection yet (an earlier test's one keeps its chats and listeners)
		ConnectionUtils.getConnection().disconnect();
		// Clears the static field by reflection after the disconnect; setStaticField fails if
		// ConnectionUtils has no field named connection.
		ReflectionHelpers.setStaticField(ConnectionUtils.class, "connection", null);
		home = HomeHost.launch();
		// Later TestAccounts.login calls in a test overwrite the shared UserInfo fields, so b is
		// kept here as a plain string.
		b = TestAccounts.login(app);
	}

	@Test
	public void commentAndFanWhileAwayReachTheListAtLogin() throws Exception {
		// Uploaded while b is still the logged-in account, so the video belongs to b.
		String video = TestAccounts.upload(app, "B's video");
		// Logging in a overwrites the static UserInfo fields, so a's token is copied at once,
		// before b logs in again.
		String a = TestAccounts.login(app), aToken = UserInfo.token;
		FollowService.addFollowPeople(app, a, b, "");
		CommentService.commentVideo(a, UserInfo.nickname, video, "Nice one", "[]", aToken);
		// Read while a is still the current user, before logIn(b) replaces UserInfo.nickname.
		String aNick = UserInfo.nickname;
		// b only comes online now, so the comment and the follow reach it after login rather than
		// live.
		logIn(b);

		assertTrue(HomeHost.waitFor(() -> "Nice one".equals(text(home, R.id.info_commContent))));
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_commInfo).getVisibility());
		assertEquals(aNick, text(home, R.id.info_username));
		OpenfireMessageDBService db = new OpenfireMessageDBService(app);
		// One unread row for the comment and one for the follow.
		assertEquals(2, db.getCountByCurUserAccount(b)); // MyInfoActivity's unread count

		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) messages.findViewById(R.id.message_lv)).getRefreshableView();
		assertEquals(2, list.getAdapter().getCount());
		// The two rows may come in either order, so the comment's position is found by its type
		// "08", and the other row must then be type "07".
		int comment = "08".equals(((OpenfireMessage) list.getAdapter().getItem(0)).type) ? 0 : 1;
		assertEquals("07", ((OpenfireMessage) list.getAdapter().getItem(1 - comment)).type);
		// Without this, getNextStartedActivity below would return the queued login intent instead
		// of the player.
		shadowOf(messages).clearNextStartedActivities(); // the login screen's start is still queued
		// Position and id are both the comment's index.
		list.performItemClick(null, comment, comment);
		assertTrue(HomeHost.waitFor(() -> shadowOf(messages).peekNextStartedActivity() != null));
		Intent play = shadowOf(messages).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(video, ((VideoList) play.getSerializableExtra("video")).videoId);
		// Tapping the comment marks only that row read; the follow stays unread, so the count
		// drops from 2 to 1.
		assertEquals(1, db.getCountByCurUserAccount(b));

		messages.findViewById(R.id.btn_clear).performClick();
		assertEquals(0, list.getAdapter().getCount());
		// The clear button empties both the adapter and b's stored rows.
		assertEquals(0, db.getScrollDataByCurUserAccount(b, 0, 10).size());

		// With the app in the background, the next comment comes as a notification that opens the list.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), 1, null);
		// A single process entry at IMPORTANCE_CACHED makes the app's own process look
		// backgrounded to ActivityManager.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
		CommentService.commentVideo(a, aNick, video, "Once more", "[]", aToken);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1 is polled until the pushed comment has been handled.
		assertTrue(HomeHost.waitFor(() -> shadowOf(nm).getNotification(1) != null));
		Notification n = shadowOf(nm).getNotification(1);
		// The notification's PendingIntent must open MessageActivity.
		assertEquals(MessageActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** A comment and a new fan stored in the same second: opening one marks only that one read. */
	@Test
	public void sameSecondMessagesReadOneByOne() throws Exception {
		OpenfireMessageDBService db = new OpenfireMessageDBService(app);
		OpenfireMessage comment = new OpenfireMessage("08", "v1", "My clip", "a@test.example", "A", "", "Nice one",
				"2026-12-13 06:40:00", "0");
		db.save(comment);
		// Both rows share the same timestamp string and start with state "0".
		db.save(new OpenfireMessage("07", "", "", "c@test.example", "C", "", "C关注了你", "2026-12-13 06:40:00", "0"));
		comment.state = "1";
		// The update must pick out the comment alone, even though both rows carry the same time.
		db.update(comment); // as MessageActivity does when the comment is tapped

		assertEquals(1, db.getCountByCurUserAccount(b));
		List<OpenfireMessage> stored = db.getScrollDataByCurUserAccount(b, 0, 10);
		assertEquals(2, stored.size());
		// Row order is not asserted, so the follow row is picked by its type.
		OpenfireMessage fan = "07".equals(stored.get(0).type) ? stored.get(0) : stored.get(1);
		assertEquals("07", fan.type);
		assertEquals("C关注了你", fan.content);
		assertEquals("0", fan.state);
	}

	@Test
	public void xmppServerDownAtLoginThenBack() throws Exception {
		String a = TestAccounts.login(app), aToken = UserInfo.token;
		// Keeps the folder the server was started from, since the restart must run there.
		File root = stopXmppServer();
		try {
			// Logging in must still succeed while the XMPP server is down.
			logIn(b);
			assertEquals(b, BaseLoginUtil.readUser(app).userAccount);
		} finally {
			// The restart runs in finally so later tests find the server up; a nonzero exit status
			// fails the test.
			assertEquals(0, new ProcessBuilder("stubs/start").directory(root).inheritIO().start().waitFor());
		}
		new NetServer().addFollowPeople("0.7", a, b, "", aToken); // B gets a new fan
		OpenfireMessageDBService db = new OpenfireMessageDBService(app);
		// A fixed wait, then draining the main looper, so any delivery that did happen would
		// already show in the count.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, db.getCountByCurUserAccount(b)); // kept by the XMPP server while B is offline

		// The connectivity broadcast is what makes the app reconnect here; the banner then shows
		// and the held follow gets stored.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(HomeHost.waitFor(() -> home.findViewById(R.id.layout_commInfo).getVisibility() == View.VISIBLE));
		assertEquals(1, db.getCountByCurUserAccount(b));
	}

	/** Stops the XMPP server the app talks to (stubs/start's prosody); returns the folder it was started from. */
	private static File stopXmppServer() throws Exception {
		// The host's IPv4 address as four bytes in network order.
		byte[] ip = InetAddress.getByName("v.vidshare.example").getAddress();
		// /proc/net/tcp prints the local address as hex with the four bytes reversed on
		// little-endian hosts, followed by the port in hex; socket stays null if nothing matches.
		String local = String.format("%02X%02X%02X%02X:1466", ip[3], ip[2], ip[1], ip[0]), socket = null;
		// The header line never matches field 1, so it needs no skipping.
		for (String line : Files.readAllLines(Paths.get("/proc/net/tcp"))) {
			String[] f = line.trim().split("\\s+");
			// Field 3 is the TCP state and 0A means listening, which leaves out client connections
			// to the same address.
			if (f[1].equals(local) && f[3].equals("0A")) {
				// Field 9 is the socket inode; a process's fd link to that socket reads
				// socket:[inode].
				socket = "socket:[" + f[9] + "]";
			}
		}
		// Casting the method reference to Iterable lets the stream of all processes be walked with
		// a for-each loop.
		for (ProcessHandle p : (Iterable<ProcessHandle>) ProcessHandle.allProcesses()::iterator) {
			File[] fds = new File("/proc/" + p.pid() + "/fd").listFiles();
			// listFiles returns null when a process's fd folder can't be read or the process is
			// gone; only processes whose command line contains prosody are searched.
			if (fds == null || !p.info().commandLine().orElse("").contains("prosody")) {
				continue;
			}
			for (File fd : fds) {
				if (Files.isSymbolicLink(fd.toPath()) && Files.readSymbolicLink(fd.toPath()).toString().equals(socket)) {
					// The working directory is read before the process is destroyed, while its
					// /proc entry still exists.
					Path data = Files.readSymbolicLink(Paths.get("/proc/" + p.pid() + "/cwd")); // <root>/target/prosody
					p.destroy();
					// Waits for the process to exit so the restart doesn't meet a port that is
					// still held.
					p.onExit().get();
					// Two levels up from the target/prosody working directory is the root that
					// holds stubs/start.
					return data.getParent().getParent().toFile();
				}
			}
		}
		// Reached when no listening socket matched or no searched process owns it.
		throw new AssertionError("no XMPP server on " + local);
	}

	/** Logs in through the home screen's MENU login, as the user does. */
	private void logIn(String account) throws Exception {
		// MENU opens the home screen's popup menu, which holds the login row.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_login).performClick();
		// The login screen is started for a result; this takes its intent off the queue so the
		// built activity gets the same extras.
		Intent intent = shadowOf((Activity) home).getNextStartedActivityForResult().intent;
		LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.login_new_useAccount)).setText(account);
		((EditText) login.findViewById(R.id.login_new_password)).setText(TestAccounts.PASSWORD);
		login.findViewById(R.id.login_new_btn).performClick();
		// Fails if the login screen never finishes, which the button click triggers once the login
		// completes.
		assertTrue(HomeHost.waitFor(login::isFinishing));
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}
}
