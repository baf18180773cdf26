/*
 * Shows image file paths as a grid of square thumbnails and tracks which paths are selected, up to
 * nine. getView asks ImageLoaderV1 for a bitmap and shows it at once if one is returned. Otherwise
 * a placeholder shows until the loader's callback finds the image view by its path tag in the
 * grid. setSelectedItem takes a position and that row's view and toggles the selection and its
 * check mark. setSelectedList seeds the selection from another list.
 */
package com.cloud.specialse.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.quatabex.expert.R;

import java.util.ArrayList;

import leaf.mo.utils.AppTool;
import leaf.mo.utils.ImageLoaderV1;

/**
 * 照片选择列表
 *
 */
public class PhotoSelectedAdapter extends BaseAdapter {
	private ArrayList<String> data;
	/**
	 * Selected paths owned by the adapter; it is filled by copying, never by keeping a caller's
	 * list.
	 */
	private ArrayList<String> selectedList;
	private Point mPoint;
	private GridView mGridView;
	private LayoutInflater inflater;

	public PhotoSelectedAdapter(Context context, ArrayList<String> data, GridView mGridView) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
		int w =AppTool.getDisplayMetrics(context.getApplicationContext()).widthPixels;
		mPoint = new Point(0,0);
		// Decode size: x is a third of the screen width minus 10 and y a quarter of it, so a width
		// of 1080 gives 350 by 270; each cell is laid out square at x by x.
		mPoint.set(w/3-10, w/4);
		this.mGridView=mGridView;
		selectedList=new ArrayList<>();
	}

	public void setData(ArrayList<String> data) {
		this.data = data;
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelectedList(ArrayList<String> list){
		// The passed list must be non-null; its contents are copied, so later changes to it do not
		// reach the adapter.
		this.selectedList.clear();
		this.selectedList.addAll(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache cache;
		if (convertView == null) {
			cache = new ViewCache();

			convertView = inflater.inflate(R.layout.item_photo_selected, null);
			cache.iv = (ImageView) convertView.findViewById(R.id.iv_item_photo_selected);
			cache.iv.setScaleType(ImageView.ScaleType.CENTER);
			cache.ivChecked = (ImageView) convertView.findViewById(R.id.iv_item_photo_selected_cecked);
			convertView.setLayoutParams(new AbsListView.LayoutParams(mPoint.x, mPoint.x));
			convertView.setTag(cache);
		} else {
			cache = (ViewCache) convertView.getTag();
		}
		// Tagging the image with its path lets the callback find the view still showing that path;
		// a view recycled for another path no longer matches, so a late bitmap is not drawn into
		// it.
		cache.iv.setTag(data.get(position));

		String path = data.get(position);
		Bitmap bitmap = ImageLoaderV1.getInstance().loadNativeImage(  path, mPoint,
				new ImageLoaderV1.ImageCallBack() {

					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						ImageView mImageView = (ImageView) mGridView
								.findViewWithTag(path);
						if (bitmap != null && mImageView != null) {
							mImageView.setImageBitmap(bitmap);
						}
					}
				});
		if(bitmap!=null){
			cache.iv.setImageBitmap(bitmap);
		}
		else{
			cache.iv.setImageResource(R.drawable.friends_sends_pictures_no);
		}

		if(isContains(path)){
			cache.ivChecked.setBackgroundResource(R.drawable.pictures_select_selected);
		}
		else{
			cache.ivChecked.setBackgroundResource(R.drawable.pictures_select_unselected);
		}

		return convertView;
	}

	public String setSelectedItem(int position,View convertView){
		ViewCache cache=  (ViewCache) convertView.getTag();
		String path=data.get(position);
		if(isContains(path)){
			cache.ivChecked.setBackgroundResource(R.drawable.pictures_select_unselected);
			selectedList.remove(path);
		}
		else{
			// A size above 8 means nine paths are already chosen; nothing is added and the path is
			// replaced with an empty string.
			if(selectedList.size()>8){
				path="";
			}
			else{
				cache.ivChecked.setBackgroundResource(R.drawable.pictures_select_selected);
				selectedList.add(path);
			}


		}
		// Returns the path that was toggled, or an empty string when the limit blocked a new
		// selection.
		return path;
	}

	/**
	 * 判断当前列表是否包含选中图片
	 */
	private boolean isContains(String path){
		return selectedList.contains(path);
	}

	class ViewCache {
		public ImageView iv;
		public ImageView ivChecked;
	}

}
