package com.cloud.specialse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.quatabex.expert.R;

import java.util.ArrayList;

/**
 * Grid adapter of species names; a cell is shown checked while its name is in the colour list,
 * which is kept when the data is replaced.
 */
public class SpecialGvAdapter extends SpeciesBaseAdapter {
	/** 已选中的物种名称 */
	private ArrayList<String> colorList = new ArrayList<String>();

	public SpecialGvAdapter(Context context) {
		super(context);
	}

	/**
	 * 设置选中的物种名称并刷新
	 */
	public void setColorList(ArrayList<String> colorList) {
		// The list itself is stored, so later changes show on the next refresh. A null list leaves
		// every cell unchecked.
		this.colorList = colorList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache;
		if (convertView == null) {
			viewCache = new ViewCache();
			convertView = inflater.inflate(R.layout.item_confirm_species_gv, null);
			viewCache.txt = (RadioButton) convertView.findViewById(R.id.rb_species_type);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		String name = data.get(position).getName();
		viewCache.txt.setText(name);
		// Cells match by name, so species with equal names are checked together. The state is set
		// on every bind because cells are recycled.
		viewCache.txt.setChecked(colorList != null && colorList.contains(name));
		return convertView;
	}

	private class ViewCache {
		RadioButton txt;
	}
}
