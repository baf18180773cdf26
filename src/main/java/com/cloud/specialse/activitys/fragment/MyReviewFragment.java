/*
 * Shows the review menu: two buttons open the same list screen with suggest "0" or "1", one opens
 * an info screen, and the start button fetches questions waiting for review on a worker thread.
 * The start button stays disabled while the request runs and is re-enabled in receptionMessage.
 * Success opens the review screen, any failure shows a dialog saying there is nothing to review,
 * and a missing server instance shows a no-network toast.
 */
package com.cloud.specialse.activitys.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerFragment;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.specialse.activity.AgreeQuestionActivity;
import com.cloud.specialse.activity.ReviewActivity;
import com.cloud.specialse.activity.StartedReviewActivity;
import com.cloud.specialse.sever.ServersMessage;
import com.quatabex.expert.R;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;

public class MyReviewFragment extends BaseHandlerFragment {
	// 标题,标题返回
	@ViewInject(id = R.id.headText)
	private TextView title;
	@ViewInject(id = R.id.backImg)
	private TextView back;
	// 了解点评
	@ViewInject(click = "click", id = R.id.btn_review)
	private Button btn_review;
	// 开始点评
	@ViewInject(click = "click", id = R.id.start_review)
	private Button btn_startreview;
	@ViewInject(click = "click", id = R.id.btn_agree)
	private Button btn_agree;
	@ViewInject(click = "click", id = R.id.btn_query)
	private Button btn_query;
	
	/**
	 * Kept in a field so the button listener created in showDialog can dismiss it.
	 */
	private Dialog dialog;

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_myreview;
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.btn_agree:// 我同意的点评
			Intent intentagree = new Intent(getActivity(),
					AgreeQuestionActivity.class);
			// The same activity is opened for both lists; suggest "0" selects agreed reviews and
			// "1" queried ones.
			intentagree.putExtra("suggest", "0");
			startActivity(intentagree);
			break;
		case R.id.btn_query:// 我质疑的点评
			Intent intentquery = new Intent(getActivity(),
					AgreeQuestionActivity.class);
			intentquery.putExtra("suggest", "1");
			startActivity(intentquery);
			break;
		case R.id.btn_review:// 了解点评
			startActivity(ReviewActivity.class);
			break;
		case R.id.start_review:// 开始点评
			// Disabling blocks a second request while one is running; every branch of
			// receptionMessage turns it back on.
			btn_startreview.setEnabled(false);
			getReviewData();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取待点评的问题
	 */
	private void getReviewData() {
		startThread(new Runnable() {
			public void run() {
				Message msg = new Message();
				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null) {
					try {
						// A true result gives code 1; false, a server error code or any other
						// exception all give code 3, so each of them leads to the dialog.
						if (((ServersMessage) mMesg).getReviewList()) {
							msg.what = 1;
						} else {
							msg.what = 3;
						}
					} catch (NetCodeCloudException e) {
						strErr = e.strErr;
						msg.what = 3;
					} catch (Exception e) {
						ERR.printStackTrace(e);
						msg.what = 3;
					}
				} else {
					// NETWORK_NULL marks a missing server instance and is shown as having no network.
					msg.what = NETWORK_NULL;
				}
				// Without a handler the result is dropped and the start button stays disabled.
				if (uIHandler != null) {
					uIHandler.sendMessage(msg);
				}
			}
		});
	}

	@Override
	protected void setupViews() {
		back.setVisibility(View.GONE);
		title.setText("我的点评");
	}

	@Override
	protected void initialized() {
	}

	@Override
	protected void bindingData() {
	}

	/**
	 * 显示没有可点评问题的提示框
	 */
	private void showDialog() {
		View viewDl = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_contentempty, null);
		dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.show();
		// The window content is replaced after show() so the inflated layout is displayed instead
		// of the dialog's default one.
		dialog.getWindow().setContentView(viewDl);

		Button btnSend = (Button) viewDl.findViewById(R.id.dialog_empty_sure);
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void receptionMessage(Message msg) {
		// Re-enabled before the switch so every result code, including network failure, frees the
		// button.
		btn_startreview.setEnabled(true);
		dismissLoadingProgress();
		switch (msg.what) {
		case NETWORK_NULL:// 网络错误
			showShortToast("网络没有连接,请连接后重试");
			break;
		case 1:// 跳转到专家点评
			startActivity(StartedReviewActivity.class);
			break;
		case 2:// 没有待点评的问题
			showDialog();
			break;
		case 3:// 获取失败
			showDialog();
			break;
		}
	}

}
