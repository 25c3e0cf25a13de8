package com.torriza.mobile;

// Robolectric's own TabActivity/TabHost/TabSpec shadows only record tabs: the tab's Intent is
// never started and getTabHost() is a detached TabHost. These empty shadows let the real
// framework code (LocalActivityManager) run the tabs. Seen working under Robolectric 4.18.1, SDK 35.
// Use them in a @Config(shadows = {...}) of a class that starts a TabActivity.
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

public class RealTabs {
    /**
     * No methods are replaced, so the real TabActivity code runs.
     */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {}

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    /**
     * No superclass. An empty shadow leaves every TabSpec method real.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    /** SDK 35's ActivityThread asks this with a null system context under Robolectric; no intent here is a sandbox one. */
    @Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // With false, every intent takes the normal activity path and the check that needs the
            // system context is skipped.
            return false;
        }
    }
}
