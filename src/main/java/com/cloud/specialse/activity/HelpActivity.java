/*
 * Lists three fixed help questions through HelpAdapter and opens HelpShowActivity for a chosen
 * row. When the detail page reports a feedback tap, this screen sets its own result and closes,
 * passing the request on to its caller.
 */
package com.cloud.specialse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.specialse.adapter.HelpAdapter;
import com.cloud.specialse.bean.HelpBean;
import com.cloud.specialse.control.assist.ATYResultOrRequest;
import com.quatabex.expert.R;

import java.util.ArrayList;

import leaf.mo.extend.view.annotation.ViewInject;

//帮助问题列表页面
public class HelpActivity extends BaseHandlerActivity {


	@ViewInject(id = R.id.list_help)
	private ListView listHelp;
	@ViewInject(id = R.id.ib_helpl_topBack ,  click = "click")
	private TextView back;//返回


	private ArrayList<HelpBean> arrayList = new ArrayList<HelpBean>();
	private HelpAdapter adapter;
	
	/**
	 * The order here must match the indexes HelpShowActivity uses, since it keeps its own copy of
	 * the same titles.
	 */
	String[] question = { "开始解答的使用方法", "如何查看解答过的问题",  "开始点评的正确用法" };
	
	@Override
	protected int getLayoutID() {
		return R.layout.activity_help;
	}

	@Override
	protected void setupViews() {
		
		
	}

	@Override
	protected void initialized() {
		
		
		// Each bean gets only a title, one per question, in array order.
		for(int i=0;i<question.length;i++)
		{
			HelpBean helpBean = new HelpBean();
			helpBean.setTitle(question[i]);
			
			arrayList.add(helpBean);
		}
		adapter = new HelpAdapter(HelpActivity.this, arrayList);
		listHelp.setAdapter(adapter);
	}

	@Override
	protected void bindingData() {
		
	}

	@Override
	protected void receptionMessage(Message msg) {
	}
	
	/**
	 * 点击事件
	 */
	public void click(View v) {
		switch(v.getId()){
		case R.id.ib_helpl_topBack:
			defaultFinish();
			break;
		default:
			break;
		}
	}

	//打开帮助详情页面

	public void startActy(int position) {
		
		// The key is spelled "potision" here and in HelpShowActivity, and both must change
		// together; position is the row index, 0 to 2.
		Bundle bun=new Bundle();
		bun.putInt("potision", position);
		startActivityForResult(HelpShowActivity.class, bun, 293);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail page reports a tap on feedback; this screen then closes with its own result so
		// its caller can react.
		if(resultCode==ATYResultOrRequest.HELPSHOW_ATY_RESULT_WIN){//详情页中点击了意见反馈
			setResult(ATYResultOrRequest.HELP_ATY_RESULT_WIN);
			defaultFinish();
		}
	}

}
