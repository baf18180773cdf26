/*
 * Walks the app's launch chain as a launcher would and stops at the first screen that starts
 * nothing further. Each screen is built from the intent its predecessor started. The splash's
 * delay is idled through, and the guide is paged to its end and its start button is pressed. The
 * final screen's visible texts are printed, and a 480x800 rendering is saved to target/screen.png.
 */
package com.cloud.specialse;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloud.specialse.activity.AppStartActivity;
import com.cloud.specialse.activity.GuideActivity;
import com.quatabex.expert.R;

/**
 * The start command (README): launches the app as the launcher does, follows it to the screen it leads to,
 * prints that screen with its visible texts and draws it into target/screen.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Activity screen = null;
		// Ends when a screen starts no further activity; screen then holds the last one reached.
		while (intent != null) {
			screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			System.out.println("screen: " + screen.getClass().getSimpleName());
			if (screen instanceof AppStartActivity) {
				// Advances the main looper's clock by two seconds so the splash's delayed start of
				// the next screen fires.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the splash's 2 seconds
			}
			if (screen instanceof GuideActivity) {
				ViewPager pager = (ViewPager) screen.findViewById(R.id.view_pager);
				// Moves to the last guide page before pressing start, as a user would after paging
				// through.
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				screen.findViewById(com.cloud.specialse.R.id.btn_guide_start).performClick();
			}
			intent = shadowOf(screen).getNextStartedActivity();
		}
		View root = screen.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("showing " + screen.getClass().getSimpleName() + ":" + texts);

		// Measures and lays out at exactly 480x800, so the picture size does not depend on the
		// emulated display.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screen.png");
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + file.getAbsolutePath());
	}

	/**
	 * Skips any view that is not VISIBLE together with its whole subtree, and prints a TextView's
	 * hint only when its text is empty.
	 */
	private static void collectTexts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t.length() > 0) {
				out.append("\n  ").append(v.getClass().getSimpleName()).append(": ").append(t);
			}
			CharSequence hint = ((TextView) v).getHint();
			if (t.length() == 0 && hint != null) {
				out.append("\n  ").append(v.getClass().getSimpleName()).append(" hint: ").append(hint);
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectTexts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
