/*
 * Renders species category rows and tracks one selected position. getView styles each row by
 * whether its position equals selectedItem. selectedItem(...) changes that position and restyles
 * only the rows currently on screen, without notifyDataSetChanged, by comparing each visible row
 * with the tapped one. data, inflater and mContext are inherited from SpeciesBaseAdapter.
 */
package com.cloud.specialse.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quatabex.expert.R;

/**
 * List adapter of species categories; one row, the first by default, is marked as selected and
 * its sub-species are what the grid shows.
 */
public class SpecialLvAdapter extends SpeciesBaseAdapter {
	/**
	 * Position of the marked row; it is kept when the data is replaced.
	 */
	private int selectedItem = 0;

	public SpecialLvAdapter(Context context) {
		super(context);
	}

	/**
	 * 选中项回到第一项
	 */
	public void clearSelectedItem() {
		// Unlike selectedItem(...), this rebuilds every row through notifyDataSetChanged.
		selectedItem = 0;
		notifyDataSetChanged();
	}

	public int getSelectedItem() {
		return selectedItem;
	}

	/**
	 * 标记选中项：当前显示的行中只有被点击的行被标记
	 * 
	 * @param position
	 * @param view
	 *            被点击的行
	 * @param lv
	 */
	public void selectedItem(int position, View view, ListView lv) {
		selectedItem = position;
		int count = lv.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = lv.getChildAt(i);
			// Children whose tag is not a ViewCache are skipped.
			if (child.getTag() instanceof ViewCache) {
				// Rows are compared by view identity, not position: the tapped row is marked and
				// every other visible row is cleared. Rows scrolled in later take their style from
				// getView, using the updated selectedItem.
				showSelected((ViewCache) child.getTag(), child == view);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache;
		if (convertView == null) {
			viewCache = new ViewCache();
			convertView = inflater.inflate(R.layout.item_confirm_special_lv, null);
			viewCache.row = convertView;
			viewCache.txt = (TextView) convertView.findViewById(R.id.tv_item_put_question);
			viewCache.mark = convertView.findViewById(R.id.v_item_put_question);
			viewCache.top = convertView.findViewById(R.id.v_item_put_top);
			viewCache.bottom = convertView.findViewById(R.id.v_item_put_bottom);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		viewCache.txt.setText(data.get(position).getName());
		// Re-applied on every bind, because a recycled row may still carry the selected style.
		showSelected(viewCache, position == selectedItem);
		return convertView;
	}

	private void showSelected(ViewCache viewCache, boolean isSelected) {
		if (isSelected) {
			// A selected row gets a white background, the accent text colour and visible marker
			// views. Unselected rows use INVISIBLE rather than GONE, which keeps the row's size
			// unchanged.
			viewCache.row.setBackgroundColor(Color.WHITE);
			viewCache.txt.setTextColor(mContext.getResources().getColor(R.color.spe_color_02));
			viewCache.mark.setVisibility(View.VISIBLE);
			viewCache.top.setVisibility(View.VISIBLE);
			viewCache.bottom.setVisibility(View.VISIBLE);
		} else {
			viewCache.row.setBackgroundColor(Color.TRANSPARENT);
			viewCache.txt.setTextColor(mContext.getResources().getColor(R.color.put_question_text_color));
			viewCache.mark.setVisibility(View.INVISIBLE);
			viewCache.top.setVisibility(View.INVISIBLE);
			viewCache.bottom.setVisibility(View.INVISIBLE);
		}
	}

	private class ViewCache {
		View row;
		TextView txt;
		View mark;
		View top;
		View bottom;
	}
}
