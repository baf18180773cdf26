/*
 * Lists question types with check marks for multiple choice. Row 0 is an overall entry whose mark
 * follows the public isALL flag; every other row is marked when its name is in checkList. setData
 * and setChecked replace the contents and refresh the list.
 */
package com.cloud.specialse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.app.vo.QuestionTypeVO;
import com.quatabex.expert.R;

import java.util.ArrayList;

public class QuestionExpertAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	ArrayList<QuestionTypeVO> data;
	public boolean isALL = false;
	private ArrayList<String> checkList;

	public QuestionExpertAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		data = new ArrayList<QuestionTypeVO>();
		checkList = new ArrayList<String>();
	}

	/**
	 * Copies the items into the adapter's own list; a null argument throws.
	 */
	public void setData(ArrayList<QuestionTypeVO> data) {
		this.data.clear();
		this.data.addAll(data);
		this.notifyDataSetInvalidated();
	}

	public void setChecked(ArrayList<String> checkList) {
		this.checkList = checkList;
		this.notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public QuestionTypeVO getItem(int position) {

		return data.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call and does not reuse convertView.
		ViewCache cache = new ViewCache();
		View view = inflater.inflate(R.layout.item_question, null);
		cache.txt = (TextView) view.findViewById(R.id.item_txt);
		cache.check = (ImageView) view.findViewById(R.id.check);
		QuestionTypeVO temp = data.get(position);
		String str = temp.getName();
		cache.txt.setText(str);
		if (position != 0) {
			int length = checkList.size();
			// A match sets the checked icon and returns at once; otherwise each pass sets the
			// unchecked icon, so an empty checkList leaves the layout's default image.
			for (int i = 0; i < length; i++) {
				if (checkList.get(i).equals(str)) {
					cache.check.setImageResource(R.drawable.ic_checked);
					return view;
				}
				cache.check.setImageResource(R.drawable.ic_check);
			}
			return view;
		} else {
			if (isALL) {
				cache.check.setImageResource(R.drawable.ic_checked);
			} else {
				cache.check.setImageResource(R.drawable.ic_check);
			}
		}
		return view;
	}

	private class ViewCache {
		TextView txt;
		ImageView check;
	}
}
