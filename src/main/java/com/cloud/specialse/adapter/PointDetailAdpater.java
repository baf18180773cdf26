/*
 * Lists point entries, each row showing an action name and its points as "+ n". Four fixed action
 * names show the duihao image and hide the jumpTo text, while any other action shows jumpTo
 * instead. The data comes from the constructor or from setData, and rows are recycled through a
 * ViewCache stored in the view's tag.
 */
package com.cloud.specialse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.specialse.bean.PointDetailBean;
import com.cloud.specialse.utils.PubUtils;
import com.quatabex.expert.R;

import java.util.ArrayList;

public class PointDetailAdpater extends BaseAdapter {
	private ArrayList<PointDetailBean> data;
	private Context context;
	private LayoutInflater inflater;

	public PointDetailAdpater(Context context, ArrayList<PointDetailBean> data) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
		this.context = context;

	}

	public void setData(ArrayList<PointDetailBean> data) {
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
		// Rows are inflated only when no recycled view is supplied, and their four child views are
		// cached in the tag.
		if (convertView == null) {
			cache = new ViewCache();

			convertView = inflater.inflate(R.layout.item_pointdetail, null);

			cache.action = (TextView) convertView.findViewById(R.id.txt_action);
			cache.point = (TextView) convertView.findViewById(R.id.txt_point);
			cache.jumpTo = (TextView) convertView.findViewById(R.id.imgbtn_jumpto);
			cache.duihao = (ImageView) convertView.findViewById(R.id.imgvw_duihao);

			convertView.setTag(cache);
		} else {
			cache = (ViewCache) convertView.getTag();
		}

		temp = data.get(position);

		if (PubUtils.isNotEmptyString(temp.getAction())) {
			// Only exact string matches count, so an action that differs in any character takes
			// the else branch.
			if ("签到".equals(temp.getAction())||"注册".equals(temp.getAction())||"认证".equals(temp.getAction())||"特邀用户".equals(temp.getAction())) {
				// Both views are set in each branch, so a recycled row never keeps the previous
				// entry's visibility.
				cache.jumpTo.setVisibility(View.GONE);
				cache.duihao.setVisibility(View.VISIBLE);
			}else {
				cache.jumpTo.setVisibility(View.VISIBLE);
				cache.duihao.setVisibility(View.GONE);
			}
			cache.action.setText(temp.getAction());
		} else {
			// An entry with no action shows as a fresh row does: no text, the jump link, no mark.
			cache.action.setText("");
			cache.jumpTo.setVisibility(View.VISIBLE);
			cache.duihao.setVisibility(View.GONE);
		}

		if (PubUtils.isNotEmptyString(temp.getPoint())) {
			// The point string is shown as it is after a fixed prefix, so "5" displays as "+ 5";
			// no number is parsed.
			cache.point.setText("+ "+temp.getPoint());
		} else {
			cache.point.setText("");
		}

		return convertView;
	}
	/**
	 * Bean of the row being bound; each getView call sets it at the start and reads it only within
	 * that call.
	 */
	private PointDetailBean temp;
	private class ViewCache {
		TextView action;
		TextView point;
		TextView jumpTo;
		ImageView duihao;
	}

}
