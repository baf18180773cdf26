/*
 * Lists the questions the user agreed with or queried, picked by the "suggest" intent extra ("0"
 * or "1"), in pages fetched from the server. setupViews reads the mode, shows the loader and wires
 * pull-to-refresh and load-more, which set pageNo and call bindingData. bindingData fetches on a
 * worker thread, stores totalPages and the page rows in fields, and posts a result code to the UI
 * handler. receptionMessage then replaces or appends the adapter rows, or steps pageNo back on
 * failure. Tapping a row opens QuestionActivity with that question's id, counts and mode.
 */
package com.cloud.specialse.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.specialse.adapter.AgreeOrQueryAdapter;
import com.cloud.specialse.bean.AgreeOrQueryQuestionBean;
import com.cloud.specialse.bean.CommonListBean;
import com.cloud.specialse.sever.ServersMessage;
import com.quatabex.expert.R;

import java.util.ArrayList;

import leaf.mo.extend.view.ListView.ExtendListView;
import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;

public class AgreeQuestionActivity extends BaseHandlerActivity {
	@ViewInject(id = R.id.list_agree, itemClick = "item")
	private ExtendListView list;
	@ViewInject(id=R.id.rl_empety)
	private RelativeLayout rl_empty;
	@ViewInject(id = R.id.tv_fg_question)
	private TextView txt_question; 
	@ViewInject(id = R.id.tv_content)
	private TextView txt_content;
	@ViewInject(click = "click", id = R.id.headText)
	private TextView headTitle;
	@ViewInject(click = "click", id = R.id.back)
	private LinearLayout back;
	/**
	 * Holds only the rows of the latest fetched page; adapterDataMyQuestion is what the adapter
	 * shows across pages.
	 */
	private ArrayList<Object> myQuestionArrayList = new ArrayList<Object>();
	private ArrayList<Object> adapterDataMyQuestion = new ArrayList<Object>();
	private String suggest = "0";// 用来区分我赞同的问题还是我质疑的问题
	private AgreeOrQueryAdapter adapterAgreeOrQuery;
	/**
	 * pageNo counts from 1; totalPages stays 0 until a response sets it, so a load-more before any
	 * result goes to 2 and only shows the last-page toast.
	 */
	private int pageNo = 1;
	private int totalPages = 0;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_agreequestion;
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.back:
			defaultFinish();
			break;

		default:
			break;
		}
	}
	@Override
	protected void setupViews() {
		// A missing extra leaves suggest null and sets no title; the constant-first equals calls
		// keep a null from throwing.
		suggest = getIntent().getStringExtra("suggest");
		if("0".equals(suggest)){
			headTitle.setText("我赞同的问题");
		}else if("1".equals(suggest)){
			headTitle.setText("我质疑的问题");
		}
		showLoadingProgress("加载中...");
		list.setOnRefreshListener(new ExtendListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				pageNo = 1;
				bindingData();
			}

			@Override
			public void onLoadMore() {
				// pageNo is raised before the check: on page 2 of 3 it becomes 3 and loads, on
				// page 3 of 3 it becomes 4 and only the toast is shown.
				pageNo++;
				if (pageNo > totalPages) {
					showShortToast("已经是最后一页");
					list.hideExtend();
				} else {
					bindingData();
				}
			}
		});
	}

	@Override
	protected void initialized() {
		adapterAgreeOrQuery = new AgreeOrQueryAdapter(this);
		list.setAdapter(adapterAgreeOrQuery);
	}

	/**
	 * 请求服务器获取数据,进行绑定
	 */
	@Override
	protected void bindingData() {
		// Runs off the UI thread and writes totalPages and the list fields that
		// receptionMessage later reads on the UI thread.
		startThread(new Runnable() {
			public void run() {
				Message msg = new Message();
				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null) {
					try {
						CommonListBean commonListBean = ((ServersMessage) mMesg)// 请求服务器
								.sendAgreeOrQuery(suggest,
										String.valueOf(pageNo));
						totalPages = commonListBean.getTotalPageSize();
						myQuestionArrayList = commonListBean.getArrayList();

						if (myQuestionArrayList != null
								&& myQuestionArrayList.size() > 0) {
							msg.what = 1;// 成功
						} else {
							// When the first page comes back empty or the request fails, paging
							// resets; for a later page receptionMessage steps pageNo back.
							if (pageNo == 1)
								totalPages = 0;
							if ("0".equals(suggest)) {
								strErr = "暂时没有赞同过问题";
							} else if ("1".equals(suggest)) {
								strErr = "暂时没有质疑过问题";
							}
							msg.what = 2;
						}
					} catch (NetCodeCloudException e) {
						if (pageNo == 1)
							totalPages = 0;
						strErr = e.strErr;
						msg.what = 3;// 返回错误
						ERR.printStackTrace(e);
					} catch (Exception e) {
						if (pageNo == 1)
							totalPages = 0;
						if ("0".equals(suggest)) {
							strErr = "暂时没有赞同过问题";
						} else if ("1".equals(suggest)) {
							strErr = "暂时没有质疑过问题";
						}
						msg.what = 3;
						ERR.printStackTrace(e);
					}
				} else {
					if (pageNo == 1)
						totalPages = 0;
					// NETWORK_NULL means no server message instance, which receptionMessage treats as no
					// network.
					msg.what = NETWORK_NULL;
				}
				// 发送消息
				if (uIHandler != null)
					uIHandler.sendMessage(msg);
			}
		});
	}

	@Override
	protected void receptionMessage(Message msg) {
		dismissLoadingProgress();
		list.hideExtend();
		switch (msg.what) {
		case 1:
			rl_empty.setVisibility(View.GONE);
			// Later pages are appended to the shown list, while page 1 replaces it, so a
			// pull-to-refresh drops the earlier pages.
			if (pageNo > 1) {
				adapterDataMyQuestion.addAll(myQuestionArrayList);
				adapterAgreeOrQuery.notifyDataSetChanged();
			} else {
				// From here the adapter list and myQuestionArrayList are the same object until the
				// next fetch assigns the field again.
				adapterDataMyQuestion = myQuestionArrayList;
				adapterAgreeOrQuery.setData(adapterDataMyQuestion);
			}

			break;
		case 2:
			// An empty first page shows the empty hint and clears the list. A later page keeps
			// the rows and steps pageNo back, so the next load more asks for it again.
			if (pageNo == 1) {
				showNullValueHint(true);
				adapterAgreeOrQuery.setData(null);
			} else {
				showShortToast(strErr);
				pageNo--;
			}
			break;
		case 3:
			// A failed first page shows the empty hint but, unlike case 2, leaves the adapter's
			// rows in place.
			if (pageNo == 1) {
				showNullValueHint(true);
			} else {
				showShortToast(strErr);
				pageNo--;
			}

			break;
		case NETWORK_NULL:
			// The shown list is empty when its toString is "[]"; then the no-network hint covers
			// the list, otherwise the rows stay and only a toast appears.
			if ("[]".equals(adapterDataMyQuestion.toString())) {
				showNullValueHint(false);
			} else {
				showShortToast("网络没有连接,请连接后重试");
				if (pageNo > 1)
					pageNo--;
			}

			break;
		}
	}

	/**
	 * true gives the mode's empty text, with any suggest other than "0" getting the query wording;
	 * false gives the no-connection text.
	 */
	private void showNullValueHint(boolean hasNetWork) {
		rl_empty.setVisibility(View.VISIBLE);
		txt_question.setVisibility(View.GONE);
		if (hasNetWork) {
			if("0".equals(suggest)){
				txt_content.setText("怎么都没有问题获得您的赞同呢?");
			}else{
				txt_content.setText("您尚未对其他问题提出质疑");
			}
			
		} else {
			txt_content.setText("网络没有连接,请连接后重试");
		}

	}

	public void item(AdapterView<?> parent, View view, int position, long id) {
		// position is one ahead of the data index, so row position 1 maps to index 0 of
		// adapterDataMyQuestion.
		AgreeOrQueryQuestionBean vo = (AgreeOrQueryQuestionBean) adapterDataMyQuestion
				.get(position - 1);
		Bundle bundle = new Bundle();
		bundle.putString("id", vo.getQuestionUUID());
		bundle.putString("affirmativeNum", vo.getAffirmativeNum());
		bundle.putString("negativeNum", vo.getNegativeNum());
		bundle.putString("suggest", suggest);
		startActivity(QuestionActivity.class, bundle);
	}
	
	

}
