/*
 * Lets an ImageView be pinch-zoomed and dragged. Touches go to a scale detector and a gesture
 * detector. The first scale gesture copies the current image matrix and switches to MATRIX mode,
 * so later scaling and dragging edit that matrix. Every change passes through fixTranslation to
 * keep the picture in view. mOriginalScaleType also acts as the flag that matrix mode is active.
 */
package com.cloud.app.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动的ImageView（大图预览）。
 * The image starts in the caller's scale type; the first pinch switches to a matrix built from that
 * view, zoom stays between 1x and MAX_ZOOM of it. A single tap still performs the click. Setting a
 * new image restores the original scale type.
 */
public class TouchImageView extends ImageView {

	/**
	 * Upper zoom limit, relative to the displayed size when zooming began; 1x is the lower limit.
	 */
	private static final float MAX_ZOOM = 4f;

	private Matrix mMatrix = new Matrix();
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	/** 缩放前的ScaleType，未缩放时为null */
	private ScaleType mOriginalScaleType;
	/** 相对初始显示的缩放倍数 */
	private float mZoom = 1f;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setClickable(true);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				if (mOriginalScaleType == null) {
					mOriginalScaleType = getScaleType();
					// Starting from the view's own matrix means the first zoom continues from what
					// is on screen rather than jumping.
					mMatrix.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
					setImageMatrix(mMatrix);
					mZoom = 1f;
				}
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// The product is clamped. At mZoom 3.5 with a factor of 1.5, the target 5.25
				// becomes 4, so the applied factor is 4/3.5 ≈ 1.14 and the image stops exactly at
				// the limit.
				float zoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * factor));
				factor = zoom / mZoom;
				mZoom = zoom;
				// Scaling around the gesture focus keeps the point between the fingers fixed.
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				fixTranslation();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				performClick();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Dragging moves the image only when zoomed in; at 1x the scroll is consumed with
				// no effect.
				if (mOriginalScaleType != null && mZoom > 1f) {
					mMatrix.postTranslate(-distanceX, -distanceY);
					fixTranslation();
				}
				return true;
			}
		});
	}

	/**
	 * 图片大于控件时不露出边缘，小于控件时居中
	 */
	private void fixTranslation() {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			// Maps the drawable's bounds through the matrix to find where the image lies in view
			// coordinates.
			RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			mMatrix.mapRect(rect);
			mMatrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
		}
		setImageMatrix(mMatrix);
	}

	private static float offset(float start, float end, int size) {
		if (end - start <= size) {
			// When the image is no larger than the view, it is centred. Example: an image 200 wide
			// at left 30 in a 300-wide view gives (300-200)/2 - 30 = 20, moving its left edge to
			// 50.
			return (size - (end - start)) / 2 - start;
		}
		// When the image is larger than the view, a gap at the start is closed first, otherwise a
		// gap at the end; the offset is 0 when both edges lie outside the view.
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Always returns true so the view receives the whole gesture; clicks come from
		// onSingleTapUp calling performClick.
		return true;
	}

	private void resetZoom() {
		// Leaving matrix mode lets the restored scale type lay out the new image, and the next
		// pinch starts again from 1x.
		if (mOriginalScaleType != null) {
			setScaleType(mOriginalScaleType);
			mOriginalScaleType = null;
			mZoom = 1f;
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		resetZoom();
		super.setImageDrawable(drawable);
	}

	@Override
	public void setImageResource(int resId) {
		resetZoom();
		super.setImageResource(resId);
	}

	@Override
	public void setImageURI(Uri uri) {
		resetZoom();
		super.setImageURI(uri);
	}

}
