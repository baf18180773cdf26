/*
 * Shows the first-run guide. setupViews builds one full-screen page and one indicator dot for each
 * entry in guideImgs, and initialized attaches the pager adapter and listener and marks page 0.
 * Moving to a page recolours the dots and shows the start button only on the last page. Tapping
 * the last page or the button calls startNext, which chooses the main or login screen from the
 * login state and then calls defaultFinish.
 */
package com.cloud.specialse.activity;

import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.specialse.R;
import com.cloud.specialse.activitys.MainActivity;

import java.util.ArrayList;

import leaf.mo.extend.view.annotation.ViewInject;

/**
 * 首次启动的引导页：左右滑动浏览，最后一页点击或点按钮进入登录页，已登录则进入主页
 */
public class GuideActivity extends BaseHandlerActivity {
	@ViewInject(id = R.id.view_pager)
	private ViewPager viewPager;
	@ViewInject(id = R.id.ll_guide_points)
	private LinearLayout llPoints;
	/**
	 * click names the method run when the button is pressed; click(View) below is that method.
	 */
	@ViewInject(id = R.id.btn_guide_start, click = "click")
	private Button btnStart;

	/** 引导页图片 */
	private int[] guideImgs = { R.drawable.a01, R.drawable.a02, R.drawable.a03 };
	/**
	 * Built once in setupViews and reused by the adapter, which adds and removes these same view
	 * objects.
	 */
	private ArrayList<View> pageViews = new ArrayList<View>();
	/**
	 * One dot per page, in the same order as guideImgs.
	 */
	private ImageView[] points;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_guide;
	}

	@Override
	protected void setupViews() {
		int length = guideImgs.length;
		points = new ImageView[length];
		for (int i = 0; i < length; i++) {
			ImageView page = new ImageView(this);
			page.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// FIT_XY stretches each image to fill the page, ignoring its aspect ratio.
			page.setScaleType(ImageView.ScaleType.FIT_XY);
			page.setImageResource(guideImgs[i]);
			pageViews.add(page);

			ImageView point = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// These margins are raw pixels, not density-independent units.
			params.leftMargin = 8;
			params.rightMargin = 8;
			point.setLayoutParams(params);
			llPoints.addView(point);
			points[i] = point;
		}
		// 最后一页点击进入
		pageViews.get(length - 1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startNext();
			}
		});
	}

	@Override
	protected void initialized() {
		viewPager.setAdapter(new GuidePagerAdapter());
		// setOnPageChangeListener replaces any earlier listener rather than adding another one.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		// onPageSelected is not called for the starting page, so it is marked here.
		showPage(0);
	}

	@Override
	protected void bindingData() {

	}

	@Override
	protected void receptionMessage(Message msg) {

	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.btn_guide_start:
			startNext();
			break;
		default:
			break;
		}
	}

	/**
	 * 标记当前页，最后一页显示进入按钮
	 */
	private void showPage(int position) {
		for (int i = 0; i < points.length; i++) {
			points[i].setImageResource(i == position ? R.drawable.blue_point : R.drawable.light_blue_point);
		}
		// With three images, only position 2 shows the button.
		btnStart.setVisibility(position == points.length - 1 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 已登录进入主页，否则进入登录页
	 */
	private void startNext() {
		if (appContext.isLogin()) {
			startActivity(MainActivity.class);
		} else {
			startActivity(LoginActivity.class);
		}
		defaultFinish();
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returns the same view object it added, which isViewFromObject then matches by
			// identity.
			View view = pageViews.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view is required because the same instance is added again when the page
			// comes back, and a view cannot be added while it still has a parent.
			container.removeView((View) object);
		}
	}
}
