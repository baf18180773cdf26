/*
 * Shows one of three prebuilt help sections, chosen by the index passed under "potision": the
 * matching layout is made visible, the title is set from question and its footer gets an
 * HTML-styled feedback link. Tapping a link sets HELPSHOW_ATY_RESULT_WIN and closes.
 */
package com.cloud.specialse.activity;

import android.content.Intent;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.specialse.control.assist.ATYResultOrRequest;
import com.quatabex.expert.R;

import leaf.mo.extend.view.annotation.ViewInject;

public class HelpShowActivity extends BaseHandlerActivity {

	@ViewInject(click = "click", id = R.id.ib_helpshow_topBack)
	private TextView back;// 返回

	@ViewInject(click = "click", id = R.id.help0_feedback)
	private TextView feedback0;

	@ViewInject(click = "click", id = R.id.help1_feedback)
	private TextView feedback1;

	@ViewInject(click = "click", id = R.id.help2_feedback)
	private TextView feedback2;
	
	@ViewInject(id = R.id.help0)
	private LinearLayout help0;
	@ViewInject(id = R.id.help1)
	private LinearLayout help1;
	@ViewInject(id = R.id.help2)
	private LinearLayout help2;

	/**
	 * Taps on the title reach click but fall to the default case and do nothing.
	 */
	@ViewInject(click = "click", id = R.id.helpshow_txt)
	private TextView title;

	String[] question = { "开始解答的使用方法", "如何查看解答过的问题", "开始点评的正确用法"  };
	/**
	 * Stays -1 until initialized reads the extra; a missing extra yields 0, the first page.
	 */
	private int position = -1;

	@Override
	protected int getLayoutID() {
		
		return R.layout.activity_helpshow;
	}

	
	@Override
	protected void setupViews() {
		

	}

	@Override
	protected void initialized() {
		
		Intent intent = getIntent();
		position = intent.getIntExtra("potision", 0);
		// Values other than 0, 1 or 2 match no branch, so no section is shown and the title is not
		// set.
		if (position == 0) {
			// Html.fromHtml turns the font tag into colored text for the feedback word.
			feedback0.setText(Html
					.fromHtml("以上步骤您学会了吗？如果还有更多问题欢迎您通过【 <font color=\"#346EB4\">意见反馈</font>】告诉我们。"));
			title.setText(question[0]);
			help0.setVisibility(View.VISIBLE);
		}
		if (position == 1) {
			feedback1.setText(Html
					.fromHtml("以上步骤您学会了吗？如果还有更多问题欢迎您通过【 <font color=\"#346EB4\">意见反馈</font>】告诉我们。"));
			title.setText(question[1]);
			help1.setVisibility(View.VISIBLE);
		}
		if (position == 2) {
			feedback2.setText(Html
					.fromHtml("以上步骤您学会了吗？如果还有更多问题欢迎您通过【 <font color=\"#346EB4\">意见反馈</font>】告诉我们。"));
			title.setText(question[2]);
			help2.setVisibility(View.VISIBLE);
		}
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
		switch (v.getId()) {
		case R.id.ib_helpshow_topBack:
			defaultFinish();
			break;
		case R.id.help0_feedback:
		case R.id.help1_feedback:
		case R.id.help2_feedback:
			// Any of the three feedback links returns the same result, which HelpActivity passes on as its own.
			setResult(ATYResultOrRequest.HELPSHOW_ATY_RESULT_WIN);
			defaultFinish();
			break;

		default:
			break;
		}
	}

}
