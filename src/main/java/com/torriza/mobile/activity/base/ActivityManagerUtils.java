/*
 * Keeps a static registry of live activities, the one most recently registered, and one slot per
 * screen type, so that other code can reach a screen such as home or video play directly.
 * Activities register through add, and the remove methods take entries off the list and finish
 * them. Each slot is overwritten by every newer instance of its type. Apart from the MyInfo slot,
 * which removeMyInfoActivity clears, the slots are never reset, so one can still refer to a
 * finished activity.
 */
package com.torriza.mobile.activity.base;

import android.app.Activity;
import android.util.Log;

import com.torriza.mobile.activity.HomeActivity;
import com.torriza.mobile.activity.map.NearByActivity;
import com.torriza.mobile.activity.user.MyInfoActivity;
import com.torriza.mobile.activity.user.UserInfoActivity;
import com.torriza.mobile.activity.user.setting.SettingsActivity;
import com.torriza.mobile.activity.user.tab.TabMyVideo;
import com.torriza.mobile.activity.videoplay.VideoPlayActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityManagerUtils {
    /**
     * Holds the last activity passed to add. removeSelf finishes it but does not change this
     * reference.
     */
    private static Activity current;
    private static List<Activity> activities = new ArrayList<Activity>();
    private static HomeActivity homeActivity = null;
    private static NearByActivity nearByActivity = null;
    private static MyInfoActivity myInfoActivity = null;
    private static VideoPlayActivity videoPlayActivity = null;
    private static UserInfoActivity userInfoActivity = null;
    private static SettingsActivity settingsActivity = null;
    private static TabMyVideo tabMyVideo = null;

    /**
     * An instance that is already listed is not added twice, but it still becomes current and
     * refreshes its slot. Only the first instanceof branch that matches assigns, so a class that
     * passes two checks is stored only in the earlier slot.
     */
    public static void add(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
        current = activity;
        if (current instanceof HomeActivity) {
            homeActivity = (HomeActivity) current;
        } else if (current instanceof NearByActivity) {
            nearByActivity = (NearByActivity) current;
        } else if (current instanceof VideoPlayActivity) {
            videoPlayActivity = (VideoPlayActivity) current;
        } else if (current instanceof UserInfoActivity) {
            userInfoActivity = (UserInfoActivity) current;
        } else if (current instanceof MyInfoActivity) {
            myInfoActivity = (MyInfoActivity) current;
        } else if (current instanceof SettingsActivity) {
            settingsActivity = (SettingsActivity) current;
        } else if (current instanceof TabMyVideo) {
            tabMyVideo = (TabMyVideo) current;
        }
    }

    public static Activity getCurrent() {
        return current;
    }

    public static HomeActivity getHomeActivity() {
        return homeActivity;
    }
    
    public static NearByActivity getNearByActivity() {
        return nearByActivity;
    }
    
    public static VideoPlayActivity getVideoPlayActivity() {
        return videoPlayActivity;
    }

    public static UserInfoActivity getUserInfoActivity() {
        return userInfoActivity;
    }
    
    public static SettingsActivity getSettingsActivity() {
        return settingsActivity;
    }
    
    public static TabMyVideo getTabMyVideo() {
        return tabMyVideo;
    }

    /**
     * Acts only while current is still listed, so a second call does nothing until add sets a new
     * current.
     */
    public static void removeSelf() {
        if (activities.contains(current)) {
            activities.remove(current);
            current.finish();
        }
    }

    private static void remove(Activity activity) {
        if (activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    public static void removeAll() {
    	// Always takes index 0 and stops when one entry is left, so the last registered activity
    	// survives. With three entries, the first two are finished and the third stays. An empty
    	// list gives -1 > 0, so the loop is skipped.
    	while(activities.size()-1 > 0){
    		Activity thisActivity = activities.get(0);
    		// remove runs before finish, so if finish throws, the list has still shrunk and the
    		// loop still reaches its end.
    		try {
    			Log.d(" exit APK ", " removeActivity is >>> " + thisActivity.getClass().getSimpleName());
				remove(thisActivity);
		        thisActivity.finish();
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(" exit APK ", " exception this Activity is >>> " + thisActivity);
			}
    	}
    }

    public static MyInfoActivity getMyInfoActivity() {
        return myInfoActivity;
    }

    /**
     * Finishes the first listed MyInfoActivity, and clears the slot even when none was found in
     * the list.
     */
    public static void removeMyInfoActivity() {
        if(myInfoActivity!=null){
            for (Iterator iterator = activities.iterator(); iterator.hasNext();) {
                Activity tempActivity = (Activity) iterator.next();
                if(tempActivity instanceof MyInfoActivity){
                    activities.remove(tempActivity);
                    tempActivity.finish();
                    // The element was removed through the list and not through the iterator, so
                    // the break stops iteration before the iterator is advanced again over the
                    // changed list.
                    break;
                }
            }
        }
        myInfoActivity = null;
    }

    /**
     * Compares by reference, so the result tells whether the stored home instance is still listed.
     * With no home registered, the slot is null and the result is false unless a null entry was
     * added.
     */
    public static boolean isHomeAct() {
        boolean flag = false;
        for (int i = 0; i < activities.size(); i++) {
            if(activities.get(i)==homeActivity){
                flag = true;
            }
        }
        return flag;
    }
}
