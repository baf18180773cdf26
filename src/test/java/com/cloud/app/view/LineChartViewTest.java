/*
 * Renders LineChartView into a 400×300 bitmap on white and checks where the blue line lands. A
 * chart without data should draw nothing. Rising and falling prices should give a line that climbs
 * or falls from left to right. A price range reaching down to zero should still be drawn inside
 * the frame. The helpers find line pixels by colour and reduce each column to one average y.
 */
package com.cloud.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.cloud.app.vo.PriceData;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LineChartViewTest {

	private static final int W = 400;
	private static final int H = 300;

	private static Bitmap render(LineChartView view) {
		// Exact measure specs plus a layout at 0,0 give the view its final size before draw, as a
		// parent would.
		view.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, W, H);
		Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		view.draw(canvas);
		return bitmap;
	}

	private static boolean isLine(int pixel) {
		// Only strongly blue pixels count, so the white background and anything not drawn in the
		// colour set by setLineColor are ignored.
		return Color.blue(pixel) > 200 && Color.red(pixel) < 80 && Color.green(pixel) < 80;
	}

	/** Average y of the line's pixels in column x, or -1 if the line does not reach it. */
	private static int lineY(Bitmap bitmap, int x) {
		int sum = 0, n = 0;
		for (int y = 0; y < H; y++) {
			if (isLine(bitmap.getPixel(x, y))) {
				sum += y;
				n++;
			}
		}
		// The average is an integer: line pixels at y 100, 101 and 102 give 101.
		return n == 0 ? -1 : sum / n;
	}

	/** [first, last] columns that hold line pixels. */
	private static int[] lineColumns(Bitmap bitmap) {
		int first = -1, last = -1;
		for (int x = 0; x < W; x++) {
			if (lineY(bitmap, x) >= 0) {
				if (first < 0) {
					first = x;
				}
				last = x;
			}
		}
		return new int[] { first, last };
	}

	private static LineChartView chart(Double... prices) {
		LineChartView view = new LineChartView(RuntimeEnvironment.getApplication());
		view.setLineColor(Color.BLUE);
		PriceData data = new PriceData();
		data.setxStrData(new ArrayList<String>(Arrays.asList("1", "2", "3", "4")));
		data.setxNumberData(new ArrayList<Double>(Arrays.asList(prices)));
		data.judgeData();
		view.setData(data);
		view.startDraw();
		return view;
	}

	@Test
	public void drawsTheLineOfThePricesItIsGiven() {
		LineChartView empty = new LineChartView(RuntimeEnvironment.getApplication());
		empty.setLineColor(Color.BLUE);
		// A view that was given no data draws no blue pixel, so the first line column stays -1.
		assertEquals(-1, lineColumns(render(empty))[0]);

		// Rising prices: the line starts low (large y) on the left and ends high on the right.
		Bitmap rising = render(chart(10.0, 11.0, 12.0, 13.0));
		int[] cols = lineColumns(rising);
		// The line must span more than half the 400-pixel width.
		assertTrue("line drawn", cols[0] >= 0 && cols[1] - cols[0] > W / 2);
		// Y grows downward, so a rising line has the larger y on the left. Each end is sampled 5
		// columns in from the outermost line column.
		int left = lineY(rising, cols[0] + 5);
		int right = lineY(rising, cols[1] - 5);
		assertTrue("rising: left " + left + " below right " + right, left > right + 50);

		// Falling prices: the other way round.
		Bitmap falling = render(chart(13.0, 12.0, 11.0, 10.0));
		cols = lineColumns(falling);
		left = lineY(falling, cols[0] + 5);
		right = lineY(falling, cols[1] - 5);
		assertTrue("falling: left " + left + " above right " + right, right > left + 50);
	}

	@Test
	public void pricesNearZeroStayOnTheChart() {
		// 0.5 clamps the axis at zero; the highest price (the last) is still drawn inside the chart.
		Bitmap b = render(chart(0.5, 4.0, 8.0, 8.0));
		int[] cols = lineColumns(b);
		int last = lineY(b, cols[1]);
		// last > 10 keeps the highest point off the top edge. Being above the first point shows
		// the scale still orders the prices.
		assertTrue("last price at y " + last, last > 10 && last < lineY(b, cols[0]));
	}
}
