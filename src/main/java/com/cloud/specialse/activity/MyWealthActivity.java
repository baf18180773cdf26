/*
 * Shows the user's point total with a tiered background, and a point history fetched from the
 * server on each onResume. getPointDetail runs on a worker thread, parses the response into
 * arrayList with transExpertJson, and posts what 1, 3 or NETWORK_NULL to receptionMessage.
 * receptionMessage hides the loading indicator shown in setupViews and, on what 1, hands arrayList
 * to the adapter. Adoption entries are merged into one "解答" row, and tapping it leads back to the
 * main screen.
 */
package com.cloud.specialse.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.specialse.activitys.MainActivity;
import com.cloud.specialse.adapter.PointDetailAdpater;
import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.bean.PointDetailBean;
import com.cloud.specialse.control.assist.ATYResultOrRequest;
import com.cloud.specialse.control.assist.SignInPreferences;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.utils.PubUtils;
import com.quatabex.expert.R;

import java.util.ArrayList;

import leaf.mo.extend.view.annotation.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWealthActivity extends BaseHandlerActivity {

	@ViewInject(id = R.id.sumCoin)
	private TextView sumCoin;
	@ViewInject(id = R.id.ib_wealth_topBack, click = "click")
	private TextView back;
	@ViewInject(id = R.id.ll_background)
	private LinearLayout ll_background;
	private SignInPreferences userPreferencesInstance;
	@ViewInject(id = R.id.list_pointdetail, itemClick = "item")
	private ListView pointList;
	private PointDetailAdpater adapter;
	private ArrayList<PointDetailBean> arrayList = new ArrayList<PointDetailBean>();

	public void click(View v) {
		switch (v.getId()) {
		case R.id.ib_wealth_topBack:
			this.defaultFinish();
			break;
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_mywealth;
	}

	@Override
	protected void setupViews() {
		showLoadingProgress("加载中",1);
		userPreferencesInstance = ((GrowApplication) appContext)
				.getUserPreferencesInstance();
		String eStr = userPreferencesInstance.getEarnPoint();
		// The stored earned points must be a decimal integer string, or parseInt throws. Tiers
		// break at 300, 800, 2000, 5000 and 10000: 850 picks wealth03 and shows "850", 12000 picks
		// wealth06 and shows "10000+", and a negative value sets no background.
		int sumPoint = Integer.parseInt(eStr);
		if (sumPoint >= 0 && sumPoint < 300) {
			ll_background.setBackgroundResource(R.drawable.wealth01);
		}
		if (sumPoint >= 300 && sumPoint < 800) {
			ll_background.setBackgroundResource(R.drawable.wealth02);
		}
		if (sumPoint >= 800 && sumPoint < 2000) {
			ll_background.setBackgroundResource(R.drawable.wealth03);
		}
		if (sumPoint >= 2000 && sumPoint < 5000) {
			ll_background.setBackgroundResource(R.drawable.wealth04);
		}
		if (sumPoint >= 5000 && sumPoint < 10000) {
			ll_background.setBackgroundResource(R.drawable.wealth05);
		}
		if (sumPoint >= 10000) {
			ll_background.setBackgroundResource(R.drawable.wealth06);
			sumCoin.setText("10000+");
		} else {
			sumCoin.setText("" + sumPoint);
		}
	}

	@Override
	protected void bindingData() {

	}

	@Override
	protected void initialized() {
		// Starts with the empty initial list; the real rows arrive through setData after the first
		// fetch.
		adapter = new PointDetailAdpater(MyWealthActivity.this, arrayList);
		pointList.setAdapter(adapter);
	}

	@Override
	protected void receptionMessage(Message msg) {
		// Any message hides the loading indicator, including one left at what 0 after a JSON parse
		// error.
		dismissLoadingProgress();

		switch (msg.what) {
		case NETWORK_NULL:
			this.showShortToast("网络没有连接,请连接后重试");
			break;
		case 1:
			adapter.setData(arrayList);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPointDetail();
	}

	private void getPointDetail() {
		startThread(new Runnable() {

			@Override
			public void run() {
				try {
					Message msg = new Message();
					mMesg = appContext
							.getServersMsgInstance();
					if (mMesg != null) {
						String result = ((ServersMessage) mMesg)
								.sendPointDetail();
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.has("code")) {
								// Only code "100" with a data field counts as success; any other
								// shape posts 3, which receptionMessage handles only by hiding
								// progress.
								if (jsonObject.getString("code").equals("100")) {
									if (jsonObject.has("data")) {
										String data = jsonObject
												.getString("data");
										// arrayList is replaced on the worker thread; an empty
										// history (null) becomes an empty list, so the list
										// shown is emptied too.
										arrayList = transExpertJson(data);
										if (arrayList == null) {
											arrayList = new ArrayList<PointDetailBean>();
										}
										msg.what = 1;
									} else {
										msg.what = 3;
									}
								} else {
									msg.what = 3;
								}
							} else {
								msg.what = 3;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						msg.what = NETWORK_NULL;
					}
					if (uIHandler != null) {
						uIHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Converts the history array into rows, renaming "审核" to "认证" and "邀请码注册" to "特邀用户" and
	 * skipping entries without an action. Every "采纳" and "首次采纳" entry is folded into one "解答" row
	 * appended last. Example: [采纳 5, 审核 20, 首次采纳 10] gives [认证 "20", 解答 "15"]. Returns null when
	 * the array is empty or yields no rows; a parse error partway returns the rows built so far.
	 */
	private ArrayList<PointDetailBean> transExpertJson(String datas) {
		ArrayList<PointDetailBean> list = new ArrayList<PointDetailBean>();
		try {
			JSONArray array = new JSONArray(datas);
			if (array == null || array.length() < 1) {
				return null;
			}
			String actionStr = "";
			int answerPoints = 0;
			for (int i = 0; i < array.length(); i++) {
				PointDetailBean pointDetailBean = new PointDetailBean();
				JSONObject object = array.getJSONObject(i);
				if (object.has("action")) {
					if ("采纳".equals(object.getString("action"))
							|| "首次采纳".equals(object.getString("action"))) {
						actionStr = "解答";
						if (object.has("point")) {
							// Merged points are summed as integers, while the other rows keep the
							// server's point as a string.
							answerPoints += object.getInt("point");
						}
					} else {
						if ("审核".equals(object.getString("action"))) {
							pointDetailBean.setAction("认证");
						} else if("邀请码注册".equals(object.getString("action"))){
							pointDetailBean.setAction("特邀用户");
						} else {
							pointDetailBean.setAction(object.getString("action"));
						}
						if (object.has("point")) {
							pointDetailBean.setPoint(object.getString("point"));
						}
						list.add(pointDetailBean);
					}
				}
			}
			if (PubUtils.isNotEmptyString(actionStr)) {
				PointDetailBean pointDetailBean = new PointDetailBean();
				pointDetailBean.setAction(actionStr);
				pointDetailBean.setPoint(String.valueOf(answerPoints));
				list.add(pointDetailBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (list == null || list.size() <= 0) {
			list = null;
		}
		return list;
	}

	/**
	 * Tapping the merged "解答" row opens the main screen and finishes with POINTDETAIL_ATY_RESULT_COLSE, which
	 * closes the old main screen; "分享" opens the share screen.
	 */
	public void item(AdapterView<?> parent, View view, int position, long id) {
		// position indexes arrayList, the same list last passed to adapter.setData, so it matches
		// the row tapped.
		PointDetailBean vo = arrayList.get(position);
		String action = vo.getAction();
		if ("解答".equals(action)) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			setResult(ATYResultOrRequest.POINTDETAIL_ATY_RESULT_COLSE);
			this.defaultFinish();
		}
		if ("分享".equals(action)) {
			this.startActivity(TextShareActivity.class);
		}
	}
}
