/*
 * Shows the chat history of one question and, on request, a bottom popup listing other experts'
 * opinions fetched page by page. initialized reads the question id and counts from the launching
 * intent's extras, and bindingData loads the first chat messages on a shared network thread.
 * getData and updateData each call sendNegative on a worker thread, parse the JSON reply into
 * NegativeBean items and post a code. receptionMessage then builds the popup (code 1), replaces
 * its list (REFRESH), appends to it (LOADMORE), or rolls back the page number on failure (code 3).
 * pageNo and totalPages are written by the workers and read on the UI thread.
 */
package com.cloud.specialse.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.app.vo.CloudChatMessageVO;
import com.cloud.specialse.adapter.NegativeAdapter;
import com.cloud.specialse.adapter.QuestionChatAdapter;
import com.cloud.specialse.bean.NegativeBean;
import com.cloud.specialse.control.assist.NetAccessThread;
import com.cloud.specialse.sever.ServersMessage;
import com.quatabex.expert.R;

import java.util.ArrayList;

import leaf.mo.extend.view.Dialog.LeafDialog;
import leaf.mo.extend.view.ListView.ExtendListView;
import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.LL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题详情
 */
public class QuestionActivity extends BaseHandlerActivity {

	@ViewInject(id = R.id.lv_question)
	private ListView lvChat;
	private QuestionChatAdapter adapter;
	private NegativeAdapter adapterNegative;
	@ViewInject(id = R.id.topTitle)
	private TextView topTitle;
	@ViewInject(click = "click", id = R.id.topLeaf)
	private TextView topLeaf;
	@ViewInject(click = "click", id = R.id.topRight)
	private TextView topRight;

	@ViewInject(click = "click", id = R.id.rl_question)
	private RelativeLayout rl_btnQuestion;
	@ViewInject(click = "click", id = R.id.rl_assist)
	private RelativeLayout rl_btnAssist;

	@ViewInject(id = R.id.question)
	private Button btnQuestion;
	@ViewInject(id = R.id.assist)
	private Button btnAssist;
	/**
	 * Message codes for the first chat load: messages found, a load error, and a null result.
	 */
	private static final int FIRST_NET_NULL = 2435;
	private static final int FIRST_NET_WIN = 2433;
	private static final int FIRST_NET_ERR = 2434;
	/**
	 * Message codes for an opinion page fetched by updateData: page 1 replaces the list, and any
	 * later page is appended.
	 */
	private static final short REFRESH = 19;
	private static final short LOADMORE = 20;
	private String questionUUID = "";
	private String affirmativeNum = "";
	/**
	 * Opinion count as a string from the intent extras; it is read with Integer.parseInt, so a
	 * non-numeric value throws.
	 */
	private String negativeNum = "";
	private String suggest = "";
	private int step;
	private ExtendListView negativeList;
	private PopupWindow pop;
	private ArrayList<NegativeBean> negArrayList = new ArrayList<NegativeBean>();
	/**
	 * List currently bound to adapterNegative. After code 1 or REFRESH it is the very list
	 * transJson returned, so LOADMORE appends into that same object.
	 */
	private ArrayList<NegativeBean> adapterDataNegative =new ArrayList<NegativeBean>();
	/**
	 * 1-based page of opinions. It is overwritten by the server's pageIndex when that is present,
	 * and rolled back by one after a failed later-page load.
	 */
	private int pageNo=1;
	private int totalPages=0;

	ArrayList<CloudChatMessageVO> firstChatMessge = null;
	private LeafDialog dialog;

	private ImageView img;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_question;
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.topLeaf:
			defaultFinish();
			break;

		case R.id.rl_question:// 专家意见
			// The popup opens only when the question has at least one opinion.
			if(Integer.parseInt(negativeNum)>0){
			showExtendListViewPPW();
			}else{
				showShortToast("没有其他专家意见");
			}
			break;

		default:
			break;
		}

	}

	
	private void showExtendListViewPPW() {
		// Each opening restarts from the first page.
		pageNo=1;
		getData();
	}

	private void initPPW() {
		WindowManager wm = this.getWindowManager();
		int height = wm.getDefaultDisplay().getHeight();
		// Built once; later openings reuse the same window, height and list.
		if (pop == null) {
			pop = new PopupWindow(this);
			pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);

			// More than 3 opinions get half the screen height; 3 or fewer wrap to their content.
			if (Integer.parseInt(negativeNum) > 3) {
				pop.setHeight(height / 2);
			} else {
				pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			}
			// A background drawable is set together with focusable and outside-touchable, so a tap
			// outside the window dismisses it.
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);
			pop.setAnimationStyle(R.style.ppw_bottom);
			View view = LayoutInflater.from(this).inflate(
					R.layout.pop_negative, null);
			// 显示的内容
			pop.setContentView(view);

			negativeList = (ExtendListView) view.findViewById(R.id.list_negative);
			img = (ImageView) view.findViewById(R.id.img_xiala);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pop != null) {
						pop.dismiss();
					}

				}
			});
			
		}
		
	}

	@Override
	protected void setupViews() {
		topLeaf.setVisibility(View.VISIBLE);
		topRight.setVisibility(View.GONE);
		topTitle.setText("问题详情");
		initLytView();
	}

	@Override
	protected void initialized() {
		// initView reads straight from the bundle, so the activity expects to be launched with
		// extras.
		initView(getIntent().getExtras());

		btnAssist.setText(affirmativeNum+"赞");
		btnQuestion.setText(negativeNum + "专家意见");
	}

	private void initView(Bundle extras) {
		questionUUID = extras.getString("id");
		affirmativeNum = extras.getString("affirmativeNum");
		negativeNum = extras.getString("negativeNum");
		suggest = extras.getString("suggest");
	}

	private void initLytView() {
		adapter = new QuestionChatAdapter(this, lvChat);
		lvChat.setAdapter(adapter);
	}

	@Override
	protected void bindingData() {
	
	 showLoadingProgress("加载聊天记录中...");
		// Runs on the shared NetAccessThread rather than startThread; the result reaches the UI
		// only through uIHandler.
		NetAccessThread.getInstance().startThread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null) {
					try {
						firstChatMessge = null;
						// A null reply is reported as FIRST_NET_NULL, which only closes the
						// loading dialog.
						firstChatMessge = ((ServersMessage) mMesg)
								.getFirstChatMessge(questionUUID);
						if (firstChatMessge != null) {
							msg.what = FIRST_NET_WIN;
						} else {
							msg.what = FIRST_NET_NULL;
						}
					} catch (NetCodeCloudException e) {
						// The server's error text is kept in strErr for receptionMessage to show
						// as a toast.
						strErr = e.strErr;
						msg.what = FIRST_NET_ERR;
					} catch (Exception e) {
						ERR.printStackTrace(e);

						LL.i("异常---" + e.toString());
						msg.what = FIRST_NET_ERR;
					}

				} else {
					msg.what = NETWORK_NULL;
				}

				if (uIHandler != null)
					uIHandler.sendMessage(msg);
		}
	
	});

	}

	//Get请求内容
	private void getData() {
		
		showLoadingProgress("加载聊天记录中...");
		startThread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null) {
					try {
						String result = ((ServersMessage) mMesg)
								.sendNegative(questionUUID,String.valueOf(pageNo));
						//result表示的是json串
					JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result);
							// Success needs code "100"; the data field holds a JSON object string
							// with pageIndex, totalPages and a pageDatas array string.
							if(jsonObject.has("code")){
								if(jsonObject.getString("code").equals("100")){
									String data=jsonObject.getString("data");
									JSONObject jsonpageData=new JSONObject(data);
									if(jsonpageData.has("pageIndex")){
										pageNo=Integer.parseInt(jsonpageData.getString("pageIndex"));
									}
									if(jsonpageData.has("totalPages")){
										totalPages=Integer.parseInt(jsonpageData.getString("totalPages"));
									}
									String pageDatas=jsonpageData.getString("pageDatas");
									negArrayList=transJson(pageDatas);
									// size() >= 0 holds for any list, so only a null from
									// transJson, meaning an empty or unreadable page, leads to
									// code 3.
									if(negArrayList!=null&&negArrayList.size()>=0){
										msg.what=1;
									}else{
										msg.what = 3;
									}
								}else{
									msg.what=3;
								}
							}else{
								msg.what=3;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							msg.what = 3;
						}
					} catch (Exception e) {
						ERR.printStackTrace(e);
						msg.what = 3;
						}
				} else {
					msg.what = NETWORK_NULL;
				}
				if (uIHandler != null)
					uIHandler.sendMessage(msg);
			}
		
		});
	}
	
	
	//listView下拉刷新、上拉加载更多的sendNegative请求内容的方法
	protected void updateData() {
		showLoadingProgress("加载聊天记录中...");
		startThread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null) {
					try {
						String result = ((ServersMessage) mMesg)
								.sendNegative(questionUUID,String.valueOf(pageNo));
						//result表示的是json串
					JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result);
							if(jsonObject.has("code")){
								if(jsonObject.getString("code").equals("100")){
									String data=jsonObject.getString("data");
									JSONObject jsonpageData=new JSONObject(data);
									if(jsonpageData.has("pageIndex")){
										pageNo=Integer.parseInt(jsonpageData.getString("pageIndex"));
									}
									if(jsonpageData.has("totalPages")){
										totalPages=Integer.parseInt(jsonpageData.getString("totalPages"));
									}
									String pageDatas=jsonpageData.getString("pageDatas");
									negArrayList=transJson(pageDatas);
									if(negArrayList!=null&&negArrayList.size()>=0){
										// The page number, after it takes the server's pageIndex,
										// chooses the code: 1 means REFRESH replaces the list, and
										// any other page means LOADMORE appends.
										if(pageNo==1){
											msg.what=REFRESH;
										}else{
											msg.what=LOADMORE;
										}
									}else{
										msg.what = 3;
									}
								}else{
									msg.what=3;
								}
							}else{
								msg.what=3;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							msg.what = 3;
						}
					} catch (Exception e) {
						ERR.printStackTrace(e);
						msg.what = 3;
						}
				} else {
					msg.what = NETWORK_NULL;
				}
				if (uIHandler != null)
					uIHandler.sendMessage(msg);
			}
		
		});
	}


	/**
	 * Maps each element's content and createTime into a NegativeBean and leaves a field unset when
	 * its key is missing. An empty array returns null. A parse error keeps the items read before
	 * it, or returns null if there were none.
	 */
	private ArrayList<NegativeBean> transJson(String datas) {
		ArrayList<NegativeBean> list = new ArrayList<NegativeBean>();
		try {
			JSONArray array = new JSONArray(datas);
			if (array == null || array.length() < 1) {
				return null;
			}

			for (int i = 0; i < array.length(); i++) {
				NegativeBean	negativeBean = new NegativeBean();
	            JSONObject object = array.getJSONObject(i);  
	            if (object.has("content")) {
	            	negativeBean.setNegContent(object.getString("content")); 
	        	} 
	            if (object.has("createTime")) {
	            	negativeBean.setTime(object.getString("createTime"));
	        	}   
	        	list.add(negativeBean);
	            }
			}
		catch (JSONException e) {
			e.printStackTrace();
		}
		if (list == null || list.size() <= 0) {
			list = null;
		}
		return list;
	}

	@Override
	protected void receptionMessage(Message msg) {
		dismissLoadingProgress();
		switch (msg.what) {
		case NETWORK_NULL:
			showShortToast("网络没有连接,请连接后重试");
			break;
		case 1:
			//显示pop panel
			initPPW();
			// Shown at the bottom of the window that holds topTitle.
			pop.showAtLocation(topTitle, Gravity.BOTTOM, 0, 0);
           
			// adapterDataNegative aliases the list just given to the adapter, so later appends go
			// into that same list.
			adapterDataNegative=negArrayList;
			adapterNegative=new NegativeAdapter(this,negArrayList);
			// A new refresh listener is set each time code 1 arrives; pulling to refresh restarts
			// from page 1.
			negativeList
			   .setOnRefreshListener(new ExtendListView.OnRefreshListener() {
				
				@Override
				public void onRefresh() {
					pageNo=1;
					updateData();
				}
				
				@Override
				public void onLoadMore() {
								// Load-more steps pageNo forward, and past totalPages it steps
								// back and closes the footer: with totalPages 3 and pageNo 3, the
								// step to 4 is refused and pageNo returns to 3.
								pageNo++;
							if (pageNo > totalPages) {
								pageNo--;
								showShortToast("已经是最后一页");
								negativeList.hideExtend();
							} else {
								updateData();
							}
				}
			});
			
			// 设置Adapter
			negativeList.setAdapter(adapterNegative);
			break;


		case REFRESH:
			adapterDataNegative=negArrayList;
			adapterNegative.setData(adapterDataNegative);
			negativeList.hideExtend();

			break;
		case LOADMORE:
			// Appends the new page to the list already shown, then rebinds it.
			adapterDataNegative.addAll(negArrayList);
			adapterNegative.setData(adapterDataNegative);
			negativeList.hideExtend();

			break;
		
		case FIRST_NET_WIN:// 第一次获取信息
			adapter.addData(firstChatMessge);
			// Scrolls to the newest message.
			lvChat.setSelection(adapter.getCount() - 1);
			dismissLoadingProgress();
			break;

		case FIRST_NET_ERR:// 第一次获取信息，网络截断
			showShortToast(strErr);
			dismissLoadingProgress();
			break;
		case FIRST_NET_NULL:// 关闭Loading
			dismissLoadingProgress();
			break;
		case 3:// 意见列表获取失败或为空
			if (negativeList != null) {
				negativeList.hideExtend();
			}
			if (pageNo > 1) {// 上拉加载失败，下次仍请求该页
				pageNo--;
			}
			// A failed request and an empty page both end here with the same toast.
			showShortToast("当前网络异常，请稍侯再试");
			break;
		default:
			break;
		}

	}

}
