/*
 * Snaps a ListView so that one row rests exactly in the vertical centre after the user stops
 * scrolling. WheelView fills topPosition and itemTop with the first visible position and its pixel
 * offset, then calls mStartScroll(int). That method works out which row will end up centred,
 * stores it in centerPosition and starts the Scroller for the remaining distance. computeScroll
 * then applies the Scroller offsets through setSelectionFromTop until the Scroller finishes, keeps
 * the list disabled meanwhile, and then fires the end listener. setHeight must run before any
 * snap, because the snap math divides by the item height.
 */
package leaf.mo.extend.view.WheelView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;
import android.widget.Scroller;

class WheelListView extends ListView {
	private Context mContext;
	private Scroller mScroller; // 操作滑动类
	private int mItemHeight;
	private int mItemHalfHeight = 0;
	private int itemSum;
	private boolean isEven;
	private int centerPosition = 1;// 视图中间的itemID

	/** 滑动监听的接口声明*/
	private onScrollListEndListener mOnScrollListEndListener;
	/** 滑动监听的接口声明*/
	public interface onScrollListEndListener{
		void onScrollEnd();
	}
	/** 设置滑动监听*/
	public void setOnScrollListEndListener(onScrollListEndListener onScrollEndListener){
		mOnScrollListEndListener = onScrollEndListener;
	}

	public WheelListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView(mContext);
	}

	public WheelListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView(mContext);
	}

	public WheelListView(Context context) {
		super(context);
		this.mContext = context;
		initView(mContext);
	}

	private void initView(Context context) {
		// 设置数据滑动的动画
		mScroller = new Scroller(context, new DecelerateInterpolator());
	}

	/** 设置组件的大小*/
	public void setHeight(int mHeight, int itemSum) {
		this.mItemHeight = mHeight;
		this.itemSum = itemSum;
		// With an even count the centre slot starts half a row off the row grid, so isEven
		// switches the snap to a half-row offset.
		isEven = itemSum % 2 == 0 ? true : false;
		mItemHalfHeight = mHeight / 2;
	}

	/**
	 *  获取中心位置的id
	 * @return
	 */
	public int getCenterItemId(){
		return centerPosition;
	}
	/**
	 *  设置中心位置的id
	 */
	public void setCenterItemId(int id){
		centerPosition = id;
	}


	@Override
	public void computeScroll() {
		// isScrolling starts true, so the first computeScroll pass runs the Scroller before any snap has
		// been requested.
		if (isScrolling) {
			if (mScroller.computeScrollOffset()) {
				// Each frame keeps topPosition at its recorded offset pushed further by the
				// Scroller's current Y, so over the full duration the list moves by exactly dy.
				setSelectionFromTop(topPosition, -(itemTop + mScroller.getCurrY()));

				postInvalidate();
			} else {
				// The snap is over; WheelView's callback uses this moment to mark centerPosition
				// as selected.
				isScrolling = false;
				if(mOnScrollListEndListener != null)
					mOnScrollListEndListener.onScrollEnd();
			}

		}
		// Disabling the list while the snap runs keeps user input from moving it until the
		// Scroller finishes.
		setEnabled(!isScrolling);
		super.computeScroll();
	}

	/**
	 * 可以使用Scroller类来实现动画效果是因为像startScroll()方法和setFinalX()方法有这种功能，它们都可以设定Scroller类的一些状态数据，但是唯一的问题就是它们都没有重绘View
	 * 的操作。这些值的变化当然是引起View重绘的起因，但是View必须自己去重绘。这里要做的就是去重写computeScroll()方法，
	 * 并调用Scroller类中的那些我们需要用的方法来使View实现重绘
	 */

	/**
	 * 内部变量
	 */
	int topPosition = 0;
	int itemTop = 0; // 偏移量
	boolean isScrolling = true; // 判断是否在滚动

	public void mStartScroll(int deltaY) {
		isScrolling = true;
		// At the top, the padding row lines up data row 1 with the centre slot, so whole rows of
		// offset count directly: with height 40 and offset 90, centerPosition becomes 3 and the
		// remaining 10 is scrolled back.
		if(topPosition == 0){  //  第一个可见项在顶部
			//	计算movetoid
			centerPosition = 1;
			centerPosition += deltaY / mItemHeight;
			deltaY = deltaY % mItemHeight;
		}
		else{   //	 上下排出1个Item
			// Past the top, the row itemSum/2 below the first visible one is the nearest to the
			// centre, e.g. itemSum 5 with topPosition 4 gives 6.
			centerPosition = topPosition + itemSum/2;
			if(isEven){
				mStartScroll(0, mItemHalfHeight - deltaY);
				return;
			}
		}
		// Under half a row off, the list scrolls back; otherwise it scrolls forward one row, e.g.
		// itemTop 25 with height 40 moves +15 and the centre becomes 7.
		if(deltaY < mItemHalfHeight ){
			mStartScroll(0, - deltaY );
		}
		else {
			mStartScroll(0,  mItemHeight - deltaY);
			centerPosition ++;
		}
	}

	private void mStartScroll(int startY, int dy) {
		// The duration is 10 ms per pixel, so a 15 px snap takes 150 ms; invalidate starts the
		// computeScroll loop.
		mScroller.startScroll(0, startY, 0, dy, Math.abs(dy) * 10);
		invalidate();
	}
}
