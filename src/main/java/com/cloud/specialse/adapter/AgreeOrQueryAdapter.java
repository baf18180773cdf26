/*
 * Fills the list rows of agree-or-query questions: each row shows a question title, its creation
 * time and, optionally, an expert reply block.
 */
package com.cloud.specialse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.specialse.bean.AgreeOrQueryQuestionBean;
import com.cloud.specialse.utils.PubUtils;
import com.quatabex.expert.R;

import java.util.ArrayList;

public class AgreeOrQueryAdapter extends BaseAdapter {
	private  Context context;
	private LayoutInflater inflater;
	/**
	 * Any list type is accepted, but getView casts every element to AgreeOrQueryQuestionBean.
	 */
	private ArrayList<?> data;

	public AgreeOrQueryAdapter(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	/**
	 * Replaces the list reference and refreshes the view; passing null makes getCount return 0.
	 */
	public void setData(ArrayList<?> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.data != null ? this.data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache;
		// A new row is inflated and its child views cached in a ViewCache tag; a recycled row
		// reuses the cached views.
		if (convertView == null) {
			viewCache = new ViewCache();
			convertView = inflater.inflate(R.layout.item_agree_query_question, null);
			viewCache.framerContent = (TextView) convertView
					.findViewById(R.id.framer_content);
			viewCache.time = (TextView) convertView.findViewById(R.id.time);
			viewCache.expertContent = (TextView) convertView
					.findViewById(R.id.expert_content);
			viewCache.ll = (LinearLayout) convertView.findViewById(R.id.ll_zhujia);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		AgreeOrQueryQuestionBean temp = (AgreeOrQueryQuestionBean) this.data
				.get(position);
		// Each text field is set only when its value is non-empty; otherwise the view keeps its
		// current text.
		if (PubUtils.isNotEmptyString(temp.getCreateTime())) {
			viewCache.time.setText(temp.getCreateTime());
		}
		if (PubUtils.isNotEmptyString(temp.getFrameTitle())) {
			viewCache.framerContent.setText(temp.getFrameTitle());
		}
		// A Sugesst of "0" hides the reply block, and any other non-empty value shows it. An empty
		// value leaves its visibility unchanged.
		if (PubUtils.isNotEmptyString(temp.getSugesst())) {// 判断是否包含专家回复内容
			if ("0".equals(temp.getSugesst())) {// 不包含专家回复内容
				viewCache.ll.setVisibility(View.GONE);
			} else {// 包含专家回复内容
				viewCache.ll.setVisibility(View.VISIBLE);
				if (PubUtils.isNotEmptyString(temp.getExpertContent())) {
					viewCache.expertContent.setText(temp.getExpertContent());
				}
			}
		}
		return convertView;
	}

	private class ViewCache {
		TextView framerContent;
		TextView time;
		TextView expertContent;
		LinearLayout ll;
	}
}
