/*
 * Lists negative content entries, one text line per row, from a list of NegativeBean. The list is
 * given in the constructor or replaced by setData, which redraws through notifyDataSetInvalidated.
 * getView keeps each row's text view in a ViewCache stored as the view's tag, so the view is
 * looked up only when the row is first inflated.
 */
package com.cloud.specialse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cloud.specialse.bean.NegativeBean;
import com.cloud.specialse.utils.PubUtils;
import com.quatabex.expert.R;

import java.util.ArrayList;

public class NegativeAdapter extends BaseAdapter {
	/**
	 * May be null, in which case getCount reports no rows.
	 */
	private ArrayList<NegativeBean> data;
	private Context context;
	private LayoutInflater inflater;

	public NegativeAdapter(Context context, ArrayList<NegativeBean> data) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
		this.context = context;

	}

	public void setData(ArrayList<NegativeBean> data) {
		this.data = data;
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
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
		// Inflates a row only when no recycled view is offered.
		if (convertView == null) {
			cache = new ViewCache();

			convertView = inflater.inflate(R.layout.item_negative, null);

			cache.negativecontent = (TextView) convertView.findViewById(R.id.negative_content);

			convertView.setTag(cache);
		} else {
			cache = (ViewCache) convertView.getTag();
		}

		temp = data.get(position);

		// An empty content blanks the recycled row's earlier text.
		if (PubUtils.isNotEmptyString(temp.getNegContent())) {
			cache.negativecontent.setText(temp.getNegContent());
		} else {
			cache.negativecontent.setText("");
		}

		return convertView;
	}
	/**
	 * Holds the bean of the row being bound; getView sets it and then reads it straight away.
	 */
	private NegativeBean temp;
	private class ViewCache {
		TextView negativecontent;
	}

}
