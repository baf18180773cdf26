/*
 * ListView with a pull-to-refresh header built in code and a load-more footer, each run by a state
 * field: done, pull, release, refreshing or loading. onTouchEvent moves the header through its top
 * padding by half the finger's travel and stretches the footer through its bottom padding. Each
 * switches from pull to release once the travel passes the row's measured height. Lifting the
 * finger in release calls onRefresh or onLoadMore. While either runs, no new pull or scroll load
 * starts until the caller calls hideExtend.
 */
package leaf.mo.extend.view.ListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import leaf.mo.extend.R;

/**
 * 下拉刷新、上拉（或滚动到底部）加载更多的ListView。
 * Exactly one header row (the refresh header, built in code) comes before the data rows, so data
 * index = position - 1. Header and footer rows are not clickable.
 */
public class ExtendListView extends ListView implements AbsListView.OnScrollListener {

	/** 拉动距离与header位移之比 */
	private static final int RATIO = 2;

	/**
	 * The footer never takes STATE_REFRESHING and the header never takes STATE_LOADING; isBusy
	 * relies on each row using only its own busy state.
	 */
	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;
	private static final int STATE_LOADING = 4;

	private LinearLayout headerView;
	private ImageView headerArrow;
	private ProgressBar headerProgress;
	private TextView headerText;
	/**
	 * Measured once in init, with the 10dp padding included. The header is hidden with top padding
	 * of minus this value and reaches release once dy reaches it.
	 */
	private int headerHeight;

	private LinearLayout footerView;
	private ProgressBar footerProgress;
	private TextView footerText;
	private int footerHeight;

	private int headerState = STATE_DONE;
	private int footerState = STATE_DONE;

	/** 按下时的y坐标，-1表示不在拖动 */
	private float startY = -1;
	/**
	 * Set once a gesture starts stretching the footer, so the same gesture cannot then pull the
	 * header; cleared on ACTION_DOWN.
	 */
	private boolean pullUp = false;

	private OnRefreshListener onRefreshListener;

	/**
	 * Both callbacks run on the UI thread from touch or scroll handling. The receiver must call
	 * hideExtend once its data is in, or the list stays busy.
	 */
	public interface OnRefreshListener {
		/** 下拉刷新 */
		void onRefresh();

		/** 加载更多 */
		void onLoadMore();
	}

	public ExtendListView(Context context) {
		super(context);
		init(context);
	}

	public ExtendListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ExtendListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		int pad = dp(context, 10);

		headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.HORIZONTAL);
		headerView.setGravity(Gravity.CENTER);
		headerArrow = new ImageView(context);
		headerArrow.setImageResource(R.drawable.ic_arrow_down);
		headerView.addView(headerArrow, new LinearLayout.LayoutParams(dp(context, 24), dp(context, 24)));
		headerProgress = new ProgressBar(context);
		headerProgress.setVisibility(View.GONE);
		headerView.addView(headerProgress, new LinearLayout.LayoutParams(dp(context, 24), dp(context, 24)));
		headerText = new TextView(context);
		headerText.setPadding(pad, 0, 0, 0);
		headerText.setText(R.string.pull_to_refresh);
		headerView.addView(headerText);
		headerView.setPadding(0, pad, 0, pad);
		headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Measuring with 0, 0 (unspecified specs) gives the header's natural height before any
		// layout pass.
		headerView.measure(0, 0);
		headerHeight = headerView.getMeasuredHeight();
		// A negative top padding the size of the whole row hides the header above the first data
		// row; pulling shrinks it.
		headerView.setPadding(0, -headerHeight, 0, 0);
		// Not selectable, so the header at position 0 never fires item clicks.
		addHeaderView(headerView, null, false);

		footerView = new LinearLayout(context);
		footerView.setOrientation(LinearLayout.HORIZONTAL);
		footerView.setGravity(Gravity.CENTER);
		footerProgress = new ProgressBar(context);
		footerProgress.setVisibility(View.GONE);
		footerView.addView(footerProgress, new LinearLayout.LayoutParams(dp(context, 24), dp(context, 24)));
		footerText = new TextView(context);
		footerText.setPadding(pad, 0, 0, 0);
		footerText.setText(R.string.progressDescribe_footer_up);
		footerView.addView(footerText);
		footerView.setPadding(0, pad, 0, pad);
		footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		footerView.measure(0, 0);
		footerHeight = footerView.getMeasuredHeight();
		addFooterView(footerView, null, false);

		setOnScrollListener(this);
	}

	private static int dp(Context context, int dp) {
		// Rounds to the nearest pixel: 10dp at density 1.5 gives 15.5, truncated to 15.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/**
	 * 数据返回后调用：刷新头与加载更多恢复为初始状态
	 */
	public void hideExtend() {
		// Resets both rows even if only one was busy, restoring the hidden header padding and the
		// footer's 10dp padding.
		headerState = STATE_DONE;
		updateHeader();
		headerView.setPadding(0, -headerHeight, 0, 0);
		footerState = STATE_DONE;
		updateFooter();
		footerView.setPadding(0, dp(getContext(), 10), 0, dp(getContext(), 10));
	}

	private boolean isBusy() {
		// While busy, touches still scroll the list, but no pull or scroll-end load is started.
		return headerState == STATE_REFRESHING || footerState == STATE_LOADING;
	}

	/** 是否有数据行（头、尾之外） */
	private boolean hasData() {
		// getCount includes the header and footer rows, so a list with only those two has no data.
		return getCount() > getHeaderViewsCount() + getFooterViewsCount();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			pullUp = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// ACTION_DOWN can miss this handler. The first MOVE then takes its place, so dy starts
			// at zero.
			if (startY < 0) {
				startY = ev.getY();
			}
			if (!isBusy()) {
				// For example, a finger 300 px below startY gives dy 150. With headerHeight 100
				// the top padding becomes 50 and the state becomes release.
				float dy = (ev.getY() - startY) / RATIO;
				if (getFirstVisiblePosition() == 0 && dy > 0 && !pullUp) {
					headerView.setPadding(0, (int) dy - headerHeight, 0, 0);
					headerState = dy >= headerHeight ? STATE_RELEASE : STATE_PULL;
					updateHeader();
				} else if (hasData() && getLastVisiblePosition() == getCount() - 1 && dy < 0
						&& headerState == STATE_DONE) {
					pullUp = true;
					int pad = dp(getContext(), 10);
					footerView.setPadding(0, pad, 0, pad + (int) -dy);
					footerState = -dy >= footerHeight ? STATE_RELEASE : STATE_PULL;
					updateFooter();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			// In release, the header refreshes and stays open. A pull that falls short snaps the
			// header back to hidden and resets it.
			if (headerState == STATE_RELEASE) {
				refresh();
			} else if (headerState == STATE_PULL) {
				headerState = STATE_DONE;
				updateHeader();
				headerView.setPadding(0, -headerHeight, 0, 0);
			}
			if (footerState == STATE_RELEASE) {
				loadMore();
			} else if (footerState == STATE_PULL) {
				footerState = STATE_DONE;
				updateFooter();
			}
			// Any footer that is not loading snaps back to its normal padding; loadMore has
			// already set that padding for the loading case.
			if (footerState != STATE_LOADING) {
				int pad = dp(getContext(), 10);
				footerView.setPadding(0, pad, 0, pad);
			}
			break;
		default:
			break;
		}
		// Always handed on, so ordinary scrolling and clicks keep working alongside the pull
		// gestures.
		return super.onTouchEvent(ev);
	}

	private void refresh() {
		headerState = STATE_REFRESHING;
		// Zero padding shows the whole header while refreshing.
		headerView.setPadding(0, 0, 0, 0);
		updateHeader();
		if (onRefreshListener != null) {
			// With no listener the header stays refreshing, and pulls and scroll loads remain
			// blocked until hideExtend.
			onRefreshListener.onRefresh();
		}
	}

	private void loadMore() {
		footerState = STATE_LOADING;
		int pad = dp(getContext(), 10);
		footerView.setPadding(0, pad, 0, pad);
		updateFooter();
		if (onRefreshListener != null) {
			onRefreshListener.onLoadMore();
		}
	}

	private void updateHeader() {
		switch (headerState) {
		case STATE_PULL:
			headerArrow.setVisibility(View.VISIBLE);
			headerArrow.setImageResource(R.drawable.ic_arrow_down);
			headerProgress.setVisibility(View.GONE);
			headerText.setText(R.string.pull_to_refresh);
			break;
		case STATE_RELEASE:
			headerArrow.setVisibility(View.VISIBLE);
			headerArrow.setImageResource(R.drawable.ic_arrow_up);
			headerProgress.setVisibility(View.GONE);
			headerText.setText(R.string.release_to_refresh);
			break;
		case STATE_REFRESHING:
			headerArrow.setVisibility(View.GONE);
			headerProgress.setVisibility(View.VISIBLE);
			headerText.setText(R.string.refreshing);
			break;
		// Done uses the same look as pull, so a reset header is ready for the next gesture.
		default:
			headerArrow.setVisibility(View.VISIBLE);
			headerArrow.setImageResource(R.drawable.ic_arrow_down);
			headerProgress.setVisibility(View.GONE);
			headerText.setText(R.string.pull_to_refresh);
			break;
		}
	}

	private void updateFooter() {
		switch (footerState) {
		case STATE_RELEASE:
			footerProgress.setVisibility(View.GONE);
			footerText.setText(R.string.progressDescribe_footer_ready);
			break;
		case STATE_LOADING:
			footerProgress.setVisibility(View.VISIBLE);
			footerText.setText(R.string.progressDescribe_loading);
			break;
		default:
			footerProgress.setVisibility(View.GONE);
			footerText.setText(R.string.progressDescribe_footer_up);
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动到底部自动加载更多
		if (scrollState == SCROLL_STATE_IDLE && !isBusy() && hasData()
				&& getLastVisiblePosition() == getCount() - 1 && getFirstVisiblePosition() > 0) {
			loadMore();
		}
	}

	/**
	 * Required by OnScrollListener; nothing is done on each scroll frame.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

}
