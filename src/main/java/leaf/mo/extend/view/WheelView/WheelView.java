/*
 * Builds a wheel picker by stacking a snapping WheelListView under a WheelViewCoverageView overlay
 * that marks the centre row. Nothing is sized until the first global layout. At that point the
 * list's measured height is split into itemSum rows, the overlay band and the row height are set,
 * and the adapter is created with whatever data setData stored. When a drag or fling ends, the
 * list's snap animation calls back here; this marks the centred row in the adapter and passes the
 * event on to the caller's listener. Adapter row 0 is padding, so centre positions are shifted by
 * one for callers.
 */
package leaf.mo.extend.view.WheelView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class WheelView extends RelativeLayout implements AbsListView.OnScrollListener {
    private Context mContext;
    private WheelViewCoverageView mV;
    private WheelListView mLV;
    private WheelViewAdapter mAdapter;

    private ArrayList<String> data;

    /**
     * Both heights are overwritten by initItemmHeight after the first layout.
     */
    private int mItemHeight = 10;
    private int mViewHeight = 10;
    private int itemSum = 5;

    /**   滑动监听的接口声明 */
    private onScrollEndListener mOnScrollEndListener;


    /** 滑动监听的接口声明*/
    public interface onScrollEndListener{
        void onScrollEnd();
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initView();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public WheelView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    /** 设置item数量 >= 3*/
    public void setItemSum(int num){
        // Values below 3 are raised to 3; the count only takes effect at first layout or on the
        // next notifyData.
        itemSum = (num> 3)?num:3;
    }

    /** 获取每个item的大小*/
    public int getItemViewHeight(){
        return mItemHeight;
    }

    /** 设置每个item的大小*/
    public void setItemViewHeight(int viewHeight){
        mItemHeight = viewHeight;
    }

    /**  刷新数据的显示*/
    public void notifyData(){
        // Reapplies the height and count, then reattaches the adapter so the list rebuilds from
        // the top with data row 1 centred; before the first layout mAdapter is null, and only the
        // list's sizes change.
        mLV.setHeight(mItemHeight, itemSum);
        if (mAdapter == null)
            return;
        else{
            mAdapter.notifyHeight(mItemHeight, itemSum);
            mAdapter.selectedId(1);
            if(mV.getCentreHeight() != this.mItemHeight){
                mV.setCentreHeight(this.mItemHeight);
            }
            mLV.setAdapter(mAdapter);
            mLV.setCenterItemId(1);
        }
    }

    /**  获得ID*/
    public int getPresentID(){
        // Subtracts the top padding row, so the first data item reports 0.
        return mLV.getCenterItemId() - 1;
    }
    /**   获得值*/
    public String getPresentItem(){
        // Passes the raw list position, because the adapter applies the padding shift itself.
        return mAdapter.getItem(mLV.getCenterItemId());
    }
    /**   设置滑动结束监听*/
    public void setOnScrollEndListener(onScrollEndListener onScrollEndListener){
        mOnScrollEndListener = onScrollEndListener;
    }
    // -----------------------------------------------------

    private void initView() {
        mLV = new WheelListView(mContext);
        mV = new WheelViewCoverageView(mContext);

        addView(mLV);

        addView(mV);
        mLV.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mV.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mLV.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                WheelView.this.getViewTreeObserver()
                        .removeGlobalOnLayoutListener(this);

                // Runs once, after the list has a measured height; the listener removes itself
                // first so that later layouts do not rebuild the adapter.
                mViewHeight = mLV.getMeasuredHeight();
                initItemmHeight();
            }
        });
    }

    /**   初始化 显示*/
    private void initItemmHeight(){
        // Integer division, e.g. 210 px over 5 rows gives rows of 42 px.
        mItemHeight = mViewHeight / itemSum;
        mLV.setHeight(mItemHeight, itemSum);
        mLV.setVerticalScrollBarEnabled(false);
        mLV.setDivider(null);
        //	设置中间选中区域的高度
        mV.setCentreHeight(mItemHeight);
        mLV.setOnScrollListener(this);
        mLV.setOnScrollListEndListener(new WheelListView.onScrollListEndListener() {
            @Override
            public void onScrollEnd() {
                mAdapter.selectedId(mLV.getCenterItemId());

                if(mOnScrollEndListener != null){
                    mOnScrollEndListener.onScrollEnd();
                }
            }
        });

        // Data passed to setData before layout is handed over here.
        mAdapter = new WheelViewAdapter(mContext, mItemHeight, itemSum);
        mAdapter.setData(data);
        mLV.setAdapter(mAdapter);
    }

    /**  把data倒进去*/
    public void setData(ArrayList<String> data){
        this.data = data;
        // Before the first layout there is no adapter yet, so the list is kept for
        // initItemmHeight.
        if(mAdapter != null)
            mAdapter.setData(data);
    }
    // -----------------------------------------------------
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

	/**
	 * 滑动停止时，将最近的item滚动到中间位置
	 * 	*/
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
			// 停止的滚动状态，自身的回弹滚动期间不再处理
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // The idle state also arrives after the list's own snap motion; skipping it while
                // isScrolling is true keeps a snap from starting inside another.
                if (!mLV.isScrolling) {
                    try {
                        // The first child's negated top is how far the first visible row is
                        // scrolled off the top; with no children getChildAt returns null, the
                        // exception is swallowed and no snap starts.
                        mLV.itemTop = -mLV.getChildAt(0).getTop();
                        mLV.topPosition = mLV.getFirstVisiblePosition();
                        int deltaY = mLV.itemTop;

                        mLV.mStartScroll(deltaY);
                    } catch (Exception e) {
                    }
                }
                break;
        }
    }
}
