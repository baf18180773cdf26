/*
 * Fills a list with rows from the review layout. getView inflates a row once, caches its five
 * views in a ViewCache on the row's tag, and fills the cached views from the bean at that
 * position. setData swaps the list and refreshes it, and getCount reports zero until a list is
 * set. Rows are recycled, so every field is written on each call: missing text is set to "", and
 * the opinion block is hidden when there is no second opinion.
 */
package com.cloud.specialse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.specialse.R;
import com.cloud.specialse.bean.AgreeOrQueryQuestionBean;
import com.cloud.specialse.utils.PubUtils;

import java.util.ArrayList;

/**
 * List adapter for the questions whose answers other experts queried; each item must be an
 * AgreeOrQueryQuestionBean or getView throws a ClassCastException.
 */
public class ReviewAdapter extends BaseAdapter {
	private  Context context;
	private LayoutInflater inflater;
	private ArrayList<?> data;

	public ReviewAdapter(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	/**
	 * Keeps the list reference itself; null empties the list.
	 */
	public void setData(ArrayList<?> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Returns 0 while data is null, so getView is not asked for rows before setData supplies a
		// list.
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
		if (convertView == null) {
			viewCache = new ViewCache();
			// Inflated without a parent, so layout parameters from the item's root element are not
			// applied.
			convertView = inflater.inflate(R.layout.item_review, null);
			viewCache.framerContent = (TextView) convertView
					.findViewById(R.id.framer_content);
			viewCache.time = (TextView) convertView.findViewById(R.id.time);
			viewCache.expertContent = (TextView) convertView
					.findViewById(R.id.expert_content);
			viewCache.secondOpinion = (TextView) convertView
					.findViewById(R.id.secondOpinion);
			viewCache.ll = (LinearLayout) convertView.findViewById(R.id.ll_zhujia);
			// The tag lets a recycled row skip the findViewById lookups.
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		AgreeOrQueryQuestionBean temp = (AgreeOrQueryQuestionBean) this.data
				.get(position);
		// Writing "" on the empty branch clears text left over from the row's previous item.
		viewCache.time.setText(PubUtils.isNotEmptyString(temp.getCreateTime()) ? temp.getCreateTime() : "");
		viewCache.framerContent.setText(PubUtils.isNotEmptyString(temp.getFrameTitle()) ? temp.getFrameTitle() : "");
		// 质疑的专家数及第一位专家的质疑内容
		if (PubUtils.isNotEmptyString(temp.getSecondOpinion())) {
			// Visibility is set in both branches because a recycled row may arrive hidden or shown
			// from its last item.
			viewCache.ll.setVisibility(View.VISIBLE);
			viewCache.secondOpinion.setText(temp.getSecondOpinion());
			viewCache.expertContent.setText(PubUtils.isNotEmptyString(temp.getExpertContent()) ? temp.getExpertContent() : "");
		} else {
			viewCache.ll.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewCache {
		TextView framerContent;
		TextView time;
		TextView secondOpinion;
		TextView expertContent;
		LinearLayout ll;
	}
}
