/*
 * Drives the group screens through the home screen's focus popup and checks the results against
 * the server's own group and follow calls. Each test logs in fresh accounts with TestAccounts and
 * seeds groups and follows directly through GroupService and FollowService. It then reaches
 * AddGroupActivity or GroupManagerActivity through open, which taps the focus button, picks a
 * popup entry and builds the activity from the intent the home screen started. Group names carry a
 * System.nanoTime suffix so that each run's names differ. Outcomes are read from the latest toast,
 * from ListView adapter items, or from groupsOf, which asks the server.
 */
package com.torriza.mobile.activity.video.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.torriza.mobile.HomeHost;
import com.torriza.mobile.R;
import com.torriza.mobile.RealTabs;
import com.torriza.mobile.TestAccounts;
import com.torriza.mobile.activity.HomeActivity;
import com.torriza.mobile.model.PeopleList;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.json.FollowService;
import com.torriza.mobile.utils.json.GroupService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Follow groups (J27, J28) from the home screen's focus popup, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-hdpi", shadows = {RealTabs.RealTabActivity.class, RealTabs.RealTabHost.class,
		RealTabs.RealTabSpec.class, RealTabs.NoSdkSandbox.class, HomeHost.RealActivityGroup.class})
public class GroupTest {
	// Robolectric's application, used here for resource strings, the stored login token and the
	// shadow that tracks popup windows.
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void addGroupFromFocusPopup() throws Exception {
		// The account returned is the one now logged in, and groupsOf reads its token from app
		// storage through BaseLoginUtil.
		String me = TestAccounts.login(app);
		AddGroupActivity add = open(AddGroupActivity.class, R.id.focus_add);
		String name = "g" + System.nanoTime();
		// addGroup returns the only toast shown after OK, and this literal is the text the success
		// case expects; groupsOf then confirms that the server really holds the name.
		assertEquals("添加分组成功", addGroup(add, name));
		assertTrue(groupsOf(me).contains(name));
	}

	@Test
	public void addGroupRefusesEmptyAndExistingNames() throws Exception {
		String me = TestAccounts.login(app);
		String name = "g" + System.nanoTime();
		// The name is created on the server first, so the screen's later attempt with the same
		// name is a duplicate.
		GroupService.addGroup(me, name, BaseLoginUtil.readToken(app));
		// Built directly instead of through open, since this test needs only the add form and not
		// the home popup.
		AddGroupActivity add = Robolectric.buildActivity(AddGroupActivity.class).setup().get();
		// A single space is treated like an empty name, and both refusals must show the same toast
		// text.
		assertEquals("添加分组失败", addGroup(add, " "));
		assertEquals("添加分组失败", addGroup(add, name));
		// Comparing against List.of proves that neither refused attempt added a group: the account
		// owns exactly the one seeded name.
		assertEquals(List.of(name), groupsOf(me));
	}

	@Test
	public void managerFiltersByGroupAndMovesAPerson() throws Exception {
		// Three logins in a row; me logs in last, so its token is the one read here and left
		// stored for the screens, while friend and mate exist only to be followed.
		String friend = TestAccounts.login(app), mate = TestAccounts.login(app);
		String me = TestAccounts.login(app), token = BaseLoginUtil.readToken(app);
		// g2 is g1 plus a suffix, so both names are unique and g1 was created first.
		String g1 = "g" + System.nanoTime(), g2 = g1 + "b";
		GroupService.addGroup(me, g1, token);
		GroupService.addGroup(me, g2, token);
		// friend goes into g1 and mate into g2, and mate is followed after friend.
		FollowService.addFollowPeople(app, me, friend, g1);
		FollowService.addFollowPeople(app, me, mate, g2);

		GroupManagerActivity gm = open(GroupManagerActivity.class, R.id.focus_group_manager);
		ListView people = (ListView) gm.findViewById(R.id.people_list);
		// Before any filter the list shows both followed people.
		assertTrue(HomeHost.waitFor(() -> people.getCount() == 2));
		gm.findViewById(R.id.group_manager).performClick();
		// Tapping group_manager opens a popup, and its group list is found through the latest
		// popup window the application shadow recorded.
		ListView groups = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.group_list);
		assertTrue(HomeHost.waitFor(() -> groups.getCount() == 3));
		// Three rows: a fixed first entry, then g1 and g2 in the order they were created.
		assertEquals(List.of("全部", g1, g2), items(groups));
		// Position 1 is g1, so the filtered list must then hold friend alone.
		groups.performItemClick(null, 1, 1);
		assertTrue(HomeHost.waitFor(() -> accounts(people).equals(List.of(friend))));

		people.getChildAt(0).findViewById(R.id.group_manager_layout_group).performClick(); // friend's group name
		// The group-name tap opens a second popup with target groups; picking its row 1 must move
		// friend to g2, as the followGroupName check below shows.
		ListView targets = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.gm_list_group);
		targets.performItemClick(null, 1, 1);
		// Success is matched against the app's own modify_success string, not a literal.
		assertTrue(HomeHost.waitFor(() -> app.getString(R.string.modify_success).equals(ShadowToast.getTextOfLatestToast())));
		// The row object shown in the list is changed in place, before any reload of the list.
		assertEquals(g2, ((PeopleList) people.getItemAtPosition(0)).followGroupName);

		gm.findViewById(R.id.group_manager_refresh_btn).performClick(); // g1 again: now empty
		View none = gm.findViewById(R.id.layout_no_peoples);
		// With g1 now empty, the screen shows the layout_no_peoples placeholder instead of rows.
		assertTrue(HomeHost.waitFor(() -> none.getVisibility() == View.VISIBLE));
		gm.findViewById(R.id.group_manager).performClick();
		// The list reference taken from the first popup is reused here; position 2 is g2, which
		// now holds both people.
		groups.performItemClick(null, 2, 2);
		assertTrue(HomeHost.waitFor(() -> people.getCount() == 2));
		assertEquals(List.of(mate, friend), accounts(people)); // newest follow first
	}

	/** Opens the focus popup on the home screen, taps the view id and starts the activity the tap asks for. */
	private <T extends Activity> T open(Class<T> type, int id) throws Exception {
		// The click on radio_focus comes first, then a down/up touch pair at (10,10) with one
		// timestamp; the popup looked up afterwards is the one these events leave showing.
		HomeActivity home = HomeHost.launch();
		RadioButton focus = (RadioButton) home.findViewById(R.id.radio_focus);
		focus.performClick();
		long t = SystemClock.uptimeMillis();
		focus.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		focus.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		// Under Robolectric the tap only queues the intent, so it is taken from the home shadow's
		// started-activity queue, checked for the expected class and used to build a new activity.
		Intent intent = shadowOf((Activity) home).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Types the name, taps OK and returns the toast the answer gives. */
	private static String addGroup(AddGroupActivity add, String name) throws Exception {
		((EditText) add.findViewById(R.id.group_name_edit)).setText(name);
		// Resetting first means the count below covers only toasts caused by this tap.
		ShadowToast.reset();
		add.findViewById(R.id.add_group_ok_btn).performClick();
		assertTrue(HomeHost.waitFor(() -> ShadowToast.shownToastCount() > 0));
		// The wait proves at least one toast; this line demands exactly one, so a second toast
		// from the same tap fails the test.
		assertEquals(1, ShadowToast.shownToastCount());
		return ShadowToast.getTextOfLatestToast();
	}

	@SuppressWarnings("unchecked")
	private List<String> groupsOf(String me) throws Exception {
		// Asks the server for up to 50 groups from offset 0; the "result" entry of the reply map
		// is the list of group names.
		return (List<String>) FollowService.getFollowGroupList(me, 50, 0, BaseLoginUtil.readToken(app)).get("result");
	}

	// Collects the raw adapter items, so the group list can be compared with a List.of strings
	// through equals.
	private static List<Object> items(ListView list) {
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			items.add(list.getItemAtPosition(i));
		}
		return items;
	}

	// Maps each row's PeopleList to its followAccount, in display order.
	private static List<String> accounts(ListView people) {
		List<String> accounts = new ArrayList<>();
		for (int i = 0; i < people.getCount(); i++) {
			accounts.add(((PeopleList) people.getItemAtPosition(i)).followAccount);
		}
		return accounts;
	}
}
