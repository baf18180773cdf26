/*
 * Shows a progress dialog whose layout holds a text label and an image with a frame animation as
 * its background. The constructor stores the text and animation resource, and onCreate applies
 * them after setting the layout. onStart and onStop then start and stop the animation, so it runs
 * only while the dialog is visible.
 */
package com.cloud.app.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrabex.app.R;

/**
 * Progress dialog with a text tip and a frame animation (animResId), started whenever the dialog
 * is shown.
 */
public class CustomProgressDialog extends ProgressDialog {
	private AnimationDrawable mAnimation;
	private ImageView mImageView;
	private TextView mLoadingTv;
	private String mLoadingTip;
	private int mResid;

	public CustomProgressDialog(Context context, String content, int animResId) {
		super(context);
		this.mLoadingTip = content;
		this.mResid = animResId;
		// Taps outside the dialog do not dismiss it.
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.progress_dialog);
		mLoadingTv = (TextView) findViewById(R.id.loadingTv);
		mImageView = (ImageView) findViewById(R.id.loadingIv);
	}

	private void initData() {
		mImageView.setBackgroundResource(mResid);
		// The cast requires animResId to be an animation-list drawable; any other drawable throws
		// here.
		mAnimation = (AnimationDrawable) mImageView.getBackground();
		mLoadingTv.setText(mLoadingTip);
	}

	@Override
	public void onStart() {
		super.onStart();
		// onCreate always runs before the first onStart, so mAnimation is already set.
		mAnimation.start();
	}

	@Override
	protected void onStop() {
		mAnimation.stop();
		super.onStop();
	}

}
