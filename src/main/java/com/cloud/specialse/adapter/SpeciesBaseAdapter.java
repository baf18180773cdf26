package com.cloud.specialse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.cloud.app.vo.SpeciesVO;

import java.util.ArrayList;

/**
 * Common part of the species list and grid adapters: the species data, one item per species, and
 * the inflater for the rows.
 */
public abstract class SpeciesBaseAdapter extends BaseAdapter {
	LayoutInflater inflater;
	Context mContext;
	ArrayList<SpeciesVO> data;

	public SpeciesBaseAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = context;
	}

	/**
	 * The list is kept as given, not copied, so later changes to it show only after another
	 * setData or notifyDataSetChanged.
	 */
	public void setData(ArrayList<SpeciesVO> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view can be bound before the first setData.
		return data != null ? data.size() : 0;
	}

	@Override
	public SpeciesVO getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when the list changes.
		return position;
	}
}
