/*
 * Shows the user's questions under one of three status tabs, loaded from the server one page at a
 * time. A radio-button click sets the step/reply query values and the tab flag, then calls
 * onResume, which resets paging, clears the list and starts bindingData. bindingData runs the
 * request on a worker thread and leaves the page in questionArrayList, totalPages and strErr, then
 * sends a result code to the UI handler. receptionMessage reads those fields to replace or append
 * rows, show the empty hint or a toast, and step pageNo back after a failed later page.
 * Pull-to-refresh reloads page one, load-more asks for the next page, and tapping a row opens the
 * chat screen.
 */
package com.cloud.specialse.activitys.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerFragment;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.specialse.activity.AnswerChatActivity;
import com.cloud.specialse.adapter.MyQuestionListAdapter;
import com.cloud.specialse.bean.CommonListBean;
import com.cloud.specialse.bean.MyQuestionBean;
import com.cloud.specialse.control.deploy.ChatAtyInState;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.utils.PubUtils;
import com.quatabex.expert.R;

import java.util.ArrayList;

import leaf.mo.extend.view.ListView.ExtendListView;
import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.LL;

/**
 * 提问
 */
public class MyQuestionFragment extends BaseHandlerFragment {
	@ViewInject(id = R.id.headText)
	private TextView title;// 标题
	@ViewInject(id = R.id.backImg)
	private TextView back;// 返回
	
	@ViewInject(click = "click", id = R.id.rdBtn_notreply)
	private RadioButton rbt_notreply;// 未回复问题
	@ViewInject(click = "click", id = R.id.rdBtn_hasreply)
	private RadioButton rbt_hasreply;// 回复问题
	@ViewInject(click = "click", id = R.id.rdBtn_close)
	private RadioButton rbt_close;// 关闭问题
	
	@ViewInject(id = R.id.list_question, itemClick = "item")
	private ExtendListView list;// 我的问题
	@ViewInject(id = R.id.rl_empety)
	private RelativeLayout rl_empty;
	@ViewInject(id = R.id.tv_fg_question)
	private TextView txt_question;
	@ViewInject(id = R.id.tv_content)
	private TextView txt_content;
	/**
	 * Holds only the latest page fetched by the worker thread; receptionMessage either adopts it
	 * as adapterData or appends it.
	 */
	private ArrayList<Object> questionArrayList = new ArrayList<Object>();
	private MyQuestionListAdapter adapter;// 我的问题列表适配器

	/**
	 * The accumulated rows for the current tab; null means nothing has loaded yet, which decides
	 * between the full-screen no-network hint and a toast.
	 */
	private ArrayList<Object> adapterData = null;

	// 当先选择问题类型,标记1->未回复,2->已回复,3->已关闭
	private String radbtnFlagString = "1";
	/**
	 * step and reply are passed unchanged to sendGetMyQuestion; per tab they are "2"/"0" for
	 * unanswered, "2"/"1" for answered and "3"/"" for closed.
	 */
	private String step = "2";
	private String reply = "0";
	// 提问---page页
	private int pageNo = 1;
	/**
	 * Page count from the last response; load-more stops once pageNo exceeds it, and failures on
	 * page one reset it to 0.
	 */
	private int totalPages = 0;

	public void click(View v) {
		switch (v.getId()) {
		case R.id.rdBtn_notreply:// 未回复
			// Clearing adapterData first makes a tab switch behave like a first load, so a network
			// failure shows the full-screen hint.
			adapterData = null;
			step = "2";
			reply = "0";
			radbtnFlagString = "1";
			// onResume is called directly to reuse its reset-and-load sequence.
			onResume();
			break;
		case R.id.rdBtn_hasreply:// 已回复
			adapterData = null;
			step = "2";
			reply = "1";
			radbtnFlagString = "2";
			onResume();
			break;
		case R.id.rdBtn_close:// 关闭
			adapterData = null;
			step = "3";
			reply = "";
			radbtnFlagString = "3";
			onResume();
			break;
		default:
			break;
		}
	}

	@Override
	protected void setupViews() {
		back.setVisibility(View.GONE);
		title.setText("我的问题");
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 跳转到专家问答界面
				Intent i = new Intent(getActivity(), AnswerChatActivity.class);
				Bundle b = new Bundle();
				// 问题ID
				b.putString("id",
						((MyQuestionBean) adapterData.get(position - 1))
								.getQuestionUUID());
				// 状态 1->未回复 2->已回复 3->已关闭
				b.putInt("status", Integer.parseInt(radbtnFlagString));
				// Tells the chat screen it was opened from this question list.
				b.putInt("inFlag", ChatAtyInState.MYQUESTION_IN);
				i.putExtras(b);
				startActivity(i);
				LL.i("onItemClick=======questionUUID:"
						+ ((MyQuestionBean) adapterData.get(position - 1))
								.getQuestionUUID());
			}
		});
		list.setOnRefreshListener(new ExtendListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pageNo = 1;
				bindingData();
			}

			@Override
			public void onLoadMore() {
				// With totalPages 3, the fourth load-more makes pageNo 4, shows the last-page
				// notice and returns without a request.
				pageNo++;
				if (pageNo > totalPages) {
					PubUtils.showInfo(getActivity(), "已经是最后一页");
					list.hideExtend();
					return;
				}
				bindingData();
			}
		});
	}

	@Override
	protected void initialized() {
		adapter = new MyQuestionListAdapter(getActivity());
		list.setAdapter(adapter);
		isDefaultBindingData = false;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_myquestion;
	}

	@Override
	public void onResume() {
		super.onResume();
		pageNo = 1;
		totalPages = 0;
		showLoadingProgress("加载中...");
		// Old rows are cleared before the request so the previous tab's rows are not shown while
		// loading.
		adapter.setData(null);
		bindingData();
	}

	@Override
	protected void bindingData() {
		// Results travel back through shared fields plus the message code, so receptionMessage
		// must only read them after the message arrives.
		startThread(new Runnable() {
			public void run() {
				Message msg = new Message();
				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null) {
					try {
						CommonListBean commonListBean = ((ServersMessage) mMesg)
								.sendGetMyQuestion(step, reply, String.valueOf(pageNo));
						totalPages = commonListBean.getTotalPageSize();
						questionArrayList = commonListBean.getArrayList();
						if (questionArrayList != null
								&& questionArrayList.size() > 0) {
							msg.what = 1;
						} else {
							// An empty first page resets paging; for a later page receptionMessage
							// steps pageNo back, so the next load-more asks for it again.
							if (pageNo == 1) {
								totalPages = 0;
							}
							if (radbtnFlagString.equals("1")) {
								strErr = "暂时没有未回复的问题数据";
							} else if (radbtnFlagString.equals("2")) {
								strErr = "暂时没有已回复的问题数据";
							} else if (radbtnFlagString.equals("3")) {
								strErr = "暂时没有已关闭的问题数据";
							}
							msg.what = 2;
						}
					} catch (NetCodeCloudException e) {
						if (pageNo == 1) {
							totalPages = 0;
						}
						strErr = e.strErr;
						msg.what = 3;
					} catch (Exception e) {
						if (pageNo == 1) {
							totalPages = 0;
						}
						// A general failure picks the same per-tab text as an empty page but
						// reports code 3.
						if (radbtnFlagString.equals("1")) {
							strErr = "暂时没有未回复的问题数据";
						} else if (radbtnFlagString.equals("2")) {
							strErr = "暂时没有已回复的问题数据";
						} else if (radbtnFlagString.equals("3")) {
							strErr = "暂时没有已关闭的问题数据";
						}
						msg.what = 3;
						ERR.printStackTrace(e);
					}
				} else {
					if (pageNo == 1) {
						totalPages = 0;
					}
					// NETWORK_NULL is the code this class uses for "no server instance"; receptionMessage
					// reads it as having no network.
					msg.what = NETWORK_NULL;
				}
				// Without a handler the result is dropped and the loading state is never cleared.
				if (uIHandler != null) {
					uIHandler.sendMessage(msg);
				}
			}
		});
	}

	@Override
	protected void receptionMessage(Message msg) {
		dismissLoadingProgress();
		// Ends the refresh or load-more indicator for every result code.
		list.hideExtend();
		switch (msg.what) {
		case NETWORK_NULL:// 网络错误
			if (adapterData == null) {
				showNullValueHint(false);
			} else {
				showShortToast("网络没有连接,请连接后重试");
				if (pageNo > 1) {
					pageNo--;
				}
			}
			break;
		case 1:// 加载数据成功
			rl_empty.setVisibility(View.GONE);
			// Page one replaces the rows; a later page appends, so 10 rows plus a second page of
			// 10 show 20.
			if (pageNo <= 1) {
				adapterData = questionArrayList;
				adapter.setData(adapterData);
			} else {
				adapterData.addAll(questionArrayList);
				adapter.notifyDataSetChanged();
			}
			break;
		case 2:// 没有数据
			// An empty first page also clears the list; a later page keeps the rows shown.
			if (pageNo == 1) {
				showNullValueHint(true);
				adapter.setData(null);
			} else {
				showShortToast(strErr);
				// Steps back so the next load-more requests the same page again.
				pageNo--;
			}
			break;
		case 3:// 异常消息
			if (pageNo == 1) {
				showNullValueHint(true);
			} else {
				showShortToast(strErr);
				pageNo--;
			}
			break;
		}
	}

	/**
	 * 没有数据时显示提示
	 */
	private void showNullValueHint(boolean hasNetWork) {
		// The question text is always hidden; only the content line changes between the empty and
		// no-network cases.
		rl_empty.setVisibility(View.VISIBLE);
		txt_question.setVisibility(View.GONE);
		if (hasNetWork) {
			if ("1".equals(radbtnFlagString)) {
				txt_content.setText("空空的~");
			} else if ("2".equals(radbtnFlagString)) {
				txt_content.setText("空空的~");
			} else {
				txt_content.setText("空空的~");
			}
		} else {
			txt_content.setText("网络没有连接,请连接后重试");
		}
	}
}
