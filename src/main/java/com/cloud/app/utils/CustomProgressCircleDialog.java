/*
 * Shows an indeterminate progress dialog with the given message and a spinner drawable chosen by
 * the isFarmer flag. It uses a custom layout set when the dialog is created, and touches outside
 * it do not dismiss it.
 */
package com.cloud.app.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrabex.app.R;

public class CustomProgressCircleDialog extends ProgressDialog {
	private TextView mLoadingTv;
	private String mLoadingTip;
	private Context mContext;
	private ProgressBar progressBar;
	private boolean isFarmer;
	public CustomProgressCircleDialog(Context context, String content,boolean isFarmer) {
		super(context);
		mContext = context;
		mLoadingTip = content;
		this.isFarmer = isFarmer;
		this.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		mLoadingTv.setText(mLoadingTip);
	}

	/**
	 * Runs in onCreate, so the text view exists only after the dialog is first shown; the message
	 * is applied right after this returns.
	 */
	private void initView() {
		setContentView(R.layout.progress_circle_dialog);
		mLoadingTv = (TextView) findViewById(R.id.textView1);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		if(isFarmer){
			progressBar.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.progresscirclefarmer));
		}else{
			progressBar.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.progresscircleexpert));
		}
	}
	
	
}
