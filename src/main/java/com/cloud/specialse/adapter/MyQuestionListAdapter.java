/*
 * Shows one row per question with the farmer name, a formatted creation time and the trimmed
 * title. setData replaces the untyped list and calls notifyDataSetChanged. getView casts each
 * element to MyQuestionBean, so any other element type throws ClassCastException. Rows are
 * recycled through a ViewCache held in the view's tag.
 */
package com.cloud.specialse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cloud.specialse.bean.MyQuestionBean;
import com.cloud.specialse.utils.PubUtils;
import com.quatabex.expert.R;

import java.util.ArrayList;

import leaf.mo.utils.StringTool;

public class MyQuestionListAdapter extends BaseAdapter {
	/**
	 * Null until setData is first called; getCount returns 0 until then.
	 */
	private ArrayList<?> data;
	private Context context;
	private LayoutInflater inflater;

	public MyQuestionListAdapter(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	public void setData(ArrayList<?> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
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
		ViewCache cache;
		// New rows inflate the layout and look up their three text views once; recycled rows take
		// them from the tag.
		if (convertView == null) {
			cache = new ViewCache();

			convertView = inflater.inflate(R.layout.item_myquestion, null);

			cache.name = (TextView) convertView
					.findViewById(R.id.item_question_name);
			cache.time = (TextView) convertView
					.findViewById(R.id.item_question_time);
			cache.content = (TextView) convertView
					.findViewById(R.id.item_question_content);

			convertView.setTag(cache);
		} else {
			cache = (ViewCache) convertView.getTag();
		}

		MyQuestionBean temp = (MyQuestionBean) data.get(position);

		// Empty fields are blanked, so a recycled row does not keep the previous item's text.
		if (PubUtils.isNotEmptyString(temp.getFarmerName())) {
			cache.name.setText(temp.getFarmerName());
		} else {
			cache.name.setText("");
		}

		if (PubUtils.isNotEmptyString(temp.getCreateTime())) {
			// The raw creation time is formatted by StringTool.convertTimeFull, and an empty value
			// skips that call entirely.
			cache.time.setText(StringTool.convertTimeFull(temp.getCreateTime()));
		} else {
			cache.time.setText("");
		}

		if (PubUtils.isNotEmptyString(temp.getTitle())) {
			// Leading and trailing whitespace of the title is trimmed before display.
			cache.content.setText(temp.getTitle().trim());
		} else {
			cache.content.setText("");
		}

		return convertView;
	}

	private class ViewCache {
		TextView name;
		TextView time;
		TextView content;
	}

}
