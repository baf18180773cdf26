package leaf.mo.extend.view.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	/** Texts of the visible rows, top to bottom (blank padding rows included as ""). */
	private static ArrayList<String> visibleTexts(ListView list) {
		ArrayList<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			// Each row is a ViewGroup whose first child is the TextView. A row of any other shape
			// fails the cast.
			texts.add(((TextView) row.getChildAt(0)).getText().toString());
		}
		return texts;
	}

	/** Lets the snap animation run: computeScroll is what drawing calls each frame. */
	private static void settle(ListView list) {
		// 100 frames of 16 ms cover 1.6 s of the snap animation.
		for (int i = 0; i < 100; i++) {
			list.computeScroll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	@Test
	public void showsItemsAndReportsCentreItemAfterScroll() {
		// A finger scrolls the wheel, so the window is in touch mode as on a device.
		android.app.ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WheelView wheel = new WheelView(activity);
		ArrayList<String> data = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			data.add("item" + i);
		}
		wheel.setData(data);
		final int[] ends = { 0 };
		wheel.setOnScrollEndListener(new WheelView.onScrollEndListener() {
			@Override
			public void onScrollEnd() {
				ends[0]++;
			}
		});
		// 5 rows of 80 px: a 160 px blank row on top, then item0 in the centre band.
		activity.setContentView(wheel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) wheel.getChildAt(0);
		settle(list);

		assertEquals(80, wheel.getItemViewHeight());
		assertEquals(Arrays.asList("", "item0", "item1", "item2"), visibleTexts(list));
		assertEquals("item0", wheel.getPresentItem());

		// Scroll 180 px: item2 is nearest to the centre, so the wheel snaps back 20 px onto it.
		list.scrollListBy(180);
		int endsBefore = ends[0];
		wheel.onScrollStateChanged(list, ListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle(list);

		assertEquals(2, wheel.getPresentID());
		assertEquals("item2", wheel.getPresentItem());
		assertTrue(ends[0] > endsBefore);
		// After snapping back 20 px the list sits at 160 px. The blank row is gone, item0 starts
		// at 0, and item2 fills the 160-240 px centre band.
		assertEquals(Arrays.asList("item0", "item1", "item2", "item3", "item4"), visibleTexts(list));
		assertEquals(0, list.getChildAt(0).getTop());
	}
}
