/*
 * Lists the questions on which the user's answers were challenged, paging through
 * ServersMessage.sendReview with pull-to-refresh and load-more. bindingData fetches page pageNo on
 * a worker thread, stores that page and totalPages in fields, and posts a what code (1 data, 2
 * empty, 3 error, NETWORK_NULL) to uIHandler. receptionMessage then replaces or extends the
 * adapter's list. When a later page fails, receptionMessage steps pageNo back so the next
 * load-more asks for that page again. Tapping a row opens QuestionActivity with that question's id
 * and vote counts.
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
import com.cloud.specialse.adapter.ReviewAdapter;
import com.cloud.specialse.bean.AgreeOrQueryQuestionBean;
import com.cloud.specialse.bean.CommonListBean;
import com.cloud.specialse.sever.ServersMessage;
import com.quatabex.expert.R;

import java.util.ArrayList;

import leaf.mo.extend.view.ListView.ExtendListView;
import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;

/**
 * 类  名：ReviewActivity<br>
 */
public class ReviewActivity extends BaseHandlerActivity{

	@ViewInject(id = R.id.headText, click = "click")
	private TextView headTitle;
	@ViewInject(id = R.id.back, click = "click")
	private LinearLayout back;
	@ViewInject(id = R.id.tv_content)
	private TextView txt_content;
	@ViewInject(id = R.id.tv_fg_question)
	private TextView txt_question;
	@ViewInject(id = R.id.rl_empety)
	private RelativeLayout rl_empty;
	@ViewInject(id = R.id.list_review, itemClick="item")
	private ExtendListView list;
	private ReviewAdapter adapterReview;
	private ArrayList<Object> reviewArrayList = new ArrayList<Object>();
	
	private ArrayList<Object> adapterDataReview = new ArrayList<Object>();
	
	/**
	 * The 1-based page to request next. totalPages comes from the last response and is reset to 0
	 * whenever page 1 fails or comes back empty.
	 */
	private int pageNo = 1;
	private int totalPages = 0;

	protected int getLayoutID(){
		return R.layout.activity_review;
	}

	public void click(View v){
		switch (v.getId()) {
		case R.id.back:
			defaultFinish();
			break;
		default:
			break;
		}
	}
	protected void setupViews(){
		headTitle.setText("我被质疑的问题");
		showLoadingProgress("");
		// Refresh restarts at page 1. Load-more advances first and fetches only while pageNo stays
		// within totalPages; with totalPages 3, moving to page 4 just toasts and hides the footer.
		list.setOnRefreshListener(new ExtendListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pageNo = 1;
				bindingData();
			}

			@Override
			public void onLoadMore() {
				pageNo = pageNo +1;
				if(pageNo>totalPages){
					showShortToast("已经是最后一页");
					list.hideExtend();
				}else{
					 bindingData();
				}
			}
		});
	}
	
	@Override
	protected void initialized(){
		
		adapterReview=new ReviewAdapter(this);
		list.setAdapter(adapterReview);
	}
	
	protected void bindingData(){
		startThread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				mMesg = appContext.getServersMsgInstance();
				if(mMesg != null){
					try {
						// pageNo is read when the worker runs, so it must already hold the wanted
						// page.
						CommonListBean reviewBean = ((ServersMessage) mMesg).sendReview(String.valueOf(pageNo));
						totalPages = reviewBean.getTotalPageSize();
						reviewArrayList = reviewBean.getArrayList();
						if(reviewArrayList!=null&&reviewArrayList.size()>0){
							msg.what = 1;
						}else{
							if(pageNo == 1)//第一页以后的页由receptionMessage退回页码
								totalPages = 0;
							strErr = "暂时没有被质疑的问题";
							msg.what = 2;
						}
					} catch (NetCodeCloudException e) {
						if(pageNo == 1)
							totalPages = 0;
						strErr = e.strErr;
						msg.what = 3;
						ERR.printStackTrace(e);
					}catch (Exception e) {
						if(pageNo == 1)
							totalPages = 0;
						strErr = "暂时没有被质疑的问题";
						msg.what = 3;
						ERR.printStackTrace(e);
					}
				}else{
					if(pageNo == 1)
						totalPages = 0;
					msg.what = NETWORK_NULL;
				}
				if(uIHandler != null){
					uIHandler.sendMessage(msg);
				}
			}
		});
	}
	
	protected void receptionMessage(Message msg){
		dismissLoadingProgress();
		list.hideExtend();
		switch (msg.what) {
		case NETWORK_NULL:
			// An empty ArrayList prints as "[]", so this tests whether any rows are shown yet.
			if("[]".equals(adapterDataReview.toString())){
				showNullValueHint(false);//无数据显示提示信息--无网络
			}else {
				showShortToast("网络没有连接,请连接后重试");
				if(pageNo > 1)
					pageNo--;
			}
			break;
		case 1:
			rl_empty.setVisibility(View.GONE);
			if(pageNo<=1){//如果是第一页，直接替换列表数据
				// Page 1 adopts the fetched list object itself, so later pages append into that
				// same list.
				adapterDataReview = reviewArrayList;
				adapterReview.setData(adapterDataReview);
			}else{//如果是上拉加载页，将请求到的数据追加到列表中
				adapterDataReview.addAll(reviewArrayList);
				adapterReview.notifyDataSetChanged();
			}
			break;
		case 2:
			if(pageNo == 1){
				showNullValueHint(true);//第一页无数据时显示提示信息
				adapterReview.setData(null);
			}else{
				showShortToast(strErr);
				pageNo--;//已显示的列表保留，下次上拉重新请求该页
			}
			break;
		case 3:
			if(pageNo == 1){
				showNullValueHint(true);//第一页无数据时显示提示信息
			}else{
				showShortToast(strErr);
				pageNo--;
			}
			break;
			default:
				break;
		}
	}

	/**
	 * true shows the nothing-questioned text and false the no-network text; either way the empty
	 * panel appears and the question hint is hidden.
	 */
	private void showNullValueHint(boolean hasNetWork){
		rl_empty.setVisibility(View.VISIBLE);
		txt_question.setVisibility(View.GONE);
		if(hasNetWork){
			txt_content.setText("专业过硬回答准确，还没有人质疑您的回答");
		}else{
			txt_content.setText("网络没有连接,请连接后重试");
		}
	}
	
	public void item(AdapterView<?> parent, View view, int position, long id) {
		// Subtracts one from position, so row position 1 reads adapterDataReview index 0.
		AgreeOrQueryQuestionBean vo = (AgreeOrQueryQuestionBean)adapterDataReview.get(position-1);
		Bundle bundle = new Bundle();
		bundle.putString("id",vo.getQuestionUUID());
		bundle.putString("affirmativeNum",vo.getAffirmativeNum());
		bundle.putString("negativeNum",vo.getNegativeNum());
		startActivity(QuestionActivity.class, bundle);
	}
}
