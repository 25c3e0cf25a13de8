/*
 * Launches HomeActivity through HomeHost, waits until the first tab's grid stops refreshing and
 * then two more seconds, and dumps what is on screen. collect walks the decor view depth first and
 * gathers the text of each shown, on-screen TextView; the decor view is then drawn into an
 * ARGB_8888 bitmap of its own size and written as PNG. It makes no assertions, and the results of
 * both waits are ignored, so a load that never finishes still leads to a capture after 15 s.
 */
package com.torriza.mobile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torriza.mobile.activity.HomeActivity;
import com.torriza.mobile.ui.PullToRefreshGridView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: HomeActivity launched as the launcher does, with real tabs; after the first load it
 * prints the texts on screen and writes target/home.png. Not a test of the suite (run it with
 * mvn test -Dtest=StartHome -Dsurefire.failIfNoSpecifiedTests=false, stand-ins up).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-hdpi", shadows = {RealTabs.RealTabActivity.class, RealTabs.RealTabHost.class,
		RealTabs.RealTabSpec.class, RealTabs.NoSdkSandbox.class, HomeHost.RealActivityGroup.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHome {

	@Test
	public void start() throws Exception {
		HomeActivity home = HomeHost.launch();
		final PullToRefreshGridView grid = (PullToRefreshGridView) home.getCurrentActivity()
				.findViewById(R.id.list_video_favorites);
		// A null grid ends the wait at once, as when the tab shows its reload panel instead of the
		// grid.
		HomeHost.waitFor(() -> grid == null || !grid.isRefreshing());
		final long shown = System.currentTimeMillis();
		HomeHost.waitFor(() -> System.currentTimeMillis() - shown > 2000); // the thumbnails
		View root = home.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("Screen texts:" + texts);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/home.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: " + png.getAbsolutePath());
	}

	private static void collect(View v, StringBuilder texts) {
		// getGlobalVisibleRect returns false when no part of the view is on screen, so such a view
		// and its whole subtree are skipped, as is any view hidden itself or by an ancestor.
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
