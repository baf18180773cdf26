/*
 * Lets the user pick up to nine photos from device storage and hands the chosen paths back to the
 * calling screen. bindingData scans storage on a worker thread, tidyFile groups the paths by
 * parent folder, and a result code is posted that receptionMessage turns into the grid adapter or
 * a toast and finish. A popup list of folders swaps the grid's data set. selectedData keeps the
 * picks across folder switches until topRight stores them as transfer data and finishes with a
 * success result.
 */
package com.cloud.specialse.activity;

import android.content.Context;
import android.os.Environment;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.vo.PictureFile;
import com.cloud.specialse.adapter.PhotoSelectedAdapter;
import com.cloud.specialse.control.assist.ATYResultOrRequest;
import com.cloud.specialse.control.assist.TransferDescribe;
import com.quatabex.expert.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.ImageTool;

public class PhotoSelectedActivity extends BaseHandlerActivity {

	/**
	 * Every photo path found by the scan; shown when popup row 0 is chosen, and the source of that
	 * row's count and thumbnail.
	 */
	private ArrayList<String> data;
	/**
	 * Paths the user has ticked, kept across folder switches and handed back through the transfer
	 * store.
	 */
	private ArrayList<String> selectedData;
	/**
	 * Count of ticked photos mirrored from selectedData; drives the send label and the 1 to 9 rule
	 * for sending.
	 */
	private int photoLength = 0;
	private PhotoSelectedAdapter adapter;
	@ViewInject(id = R.id.topTitle)
	private TextView topTitle;
	@ViewInject(click = "click", id = R.id.topLeaf)
	private TextView topLeaf;
	@ViewInject(click = "click", id = R.id.topRight)
	private TextView topRight;
	@ViewInject(id = R.id.gv_photo_selected,itemClick="itemClick")
	private GridView gv;
	@ViewInject(id = R.id.btn_question_chat_photo, click = "click")
	private Button btn;

	/**
	 * One entry per parent folder name, built by tidyFile; popup row i shows entry i - 1.
	 */
	private ArrayList<PictureFile> fileList = new ArrayList<PictureFile>();
	private int pictureSize = 0;
	private ListPopupWindow pop = null;
	private PopAdapter ppAdapter = null;
	/**
	 * Popup row currently chosen; 0 means all photos, any other value n means fileList.get(n - 1).
	 */
	private int selectedItem = 0;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_photo_selected;
	}

	@Override
	protected void setupViews() {
		topLeaf.setVisibility(View.VISIBLE);
		topTitle.setText("图片选择");
		topRight.setVisibility(View.VISIBLE);
		uSendText();
	}

	@Override
	protected void initialized() {
		isDefaultBindingData = true;
		selectedData = new ArrayList<String>();
	}

	@Override
	protected void bindingData() {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			showShortToast("未检测到sd卡设备");
			defaultFinish();
		} else {
			showLoadingProgress("扫描图片中", 1);
		}
		// Scan and grouping run on a worker thread, and the outcome reaches the UI only as a
		// message code: 1 photos found, 2 none, 3 an exception.
		startThread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				try {
					data = ImageTool.getNativePhotos(PhotoSelectedActivity.this);
					pictureSize = data.size();
					if (pictureSize > 0) {
						// Grouping finishes before the message is sent, so fileList is complete by
						// the time the popup is built from it.
						tidyFile();
						msg.what = 1;
					} else {
						msg.what = 2;
					}
				} catch (Exception e) {
					ERR.printStackTrace(e);
					msg.what = 3;
				}
				if (uIHandler != null)
					uIHandler.sendMessage(msg);
			}
		});
	}

	// 按所在目录归类图片
	private void tidyFile() throws IOException {
		// Groups by the parent folder's name only, so same-named folders in different locations
		// share one entry. A fresh PictureFile holding just dirName is the lookup key for contains
		// and indexOf, so matching depends on PictureFile's equals. On a match the existing entry
		// gains the path and its fileSize is incremented; otherwise the new entry is added with
		// its first path.
		File f;
		String name;
		PictureFile p;
		for (String path : data) {
			f = new File(path);
			name = f.getParentFile().getName();
			p = new PictureFile();
			p.dirName = name;
			if (fileList.contains(p)) {
				p = fileList.get(fileList.indexOf(p));
				p.fileSize++;
				p.addFile(path);
			} else {
				p.addFile(path);
				fileList.add(p);
			}
		}
	}

	@Override
	protected void receptionMessage(Message msg) {
		dismissLoadingProgress();
		switch (msg.what) {
		case 1:
			adapter = new PhotoSelectedAdapter(this, data, gv);
			gv.setAdapter(adapter);
			break;
		case 2:
			showShortToast("未检测到图片文件");
			defaultFinish();
			break;
		case 3:
			showShortToast("扫描文件出错");
			defaultFinish();
			break;
		}
	}
	
	public void click(View v){
		switch (v.getId()) {
		case R.id.topLeaf:
			// Leaving without sending reports the error result code, so the caller knows no photos
			// came back.
			setResult(ATYResultOrRequest.QUESTION_PHOTO_SELECTED_ATY_RESULT_ERR);
			defaultFinish();
			break;
		case R.id.topRight:
			// Sending is accepted only with 1 to 9 photos ticked; otherwise the tap does nothing.
			if(photoLength>0&&photoLength<=9){
				setResult(ATYResultOrRequest.QUESTION_PHOTO_SELECTED_ATY_RESULT_WIN);
				appContext.savaTransferData(TransferDescribe.PHOTO_SELECTED_LIST, selectedData);
				defaultFinish();
			}
			break;
		case R.id.btn_question_chat_photo:
			showListPPW();
			break;
		default:
			break;
		}
	}

	private void showListPPW() {
		initPPW();
		if (pop.isShowing()) {
			pop.dismiss();
		} else {
			pop.show();
			pop.getListView().setSelection(selectedItem);
		}
	}

	private void initPPW() {
		// Built only once, so the height reflects the folder count at the first opening.
		if (pop == null) {

			pop = new ListPopupWindow(this);
			pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
			int maxH = appContext.screenHeight * 3 / 7;
			// Height is 100 per row, counting the all-photos row, capped at three sevenths of the
			// screen height: with 5 folders and a screen height of 1920, h = 600 and maxH = 822,
			// so 600 is used; with 10 folders, h = 1100 is cut to 822.
			int h = (fileList.size() + 1) * 100;
			pop.setHeight((h > maxH) ? maxH : h);
			pop.setAnchorView(btn);
			pop.setModal(true);
			ppAdapter = new PopAdapter();
			pop.setAdapter(ppAdapter);
			pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Choosing the row already shown only closes the popup; a new row redraws the
					// popup's check marks and swaps the grid data.
					if (selectedItem != position) {
						selectedItem = position;
						ppAdapter.notifyDataSetInvalidated();
						updateAdapter();
					}
					pop.dismiss();
				}
			});
		}
	}
	private void updateAdapter(){
		if (selectedItem == 0)
			adapter.setData(data);
		else
			adapter.setData(fileList.get(selectedItem - 1).getFiles());
		
		// Re-applying selectedData after the swap lets the new data set show which paths are
		// already ticked.
		adapter.setSelectedList(selectedData);
		
	}

	private void uSendText() {
		// Counts above 9 leave the label unchanged; at 0 the label reads plain and is made
		// unclickable.
		if (photoLength <= 9) {
			if (photoLength > 0) {
				topRight.setText("发送 (" + photoLength + "/9)");
				topRight.setClickable(true);
			} else {
				topRight.setText("发送");
				topRight.setClickable(false);
			}
		}
	}

	private class PopAdapter extends BaseAdapter {
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		@Override
		public int getCount() {
			return fileList.size() + 1;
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
			// Row views are recycled: a new view caches its child views in its tag, and a recycled
			// one reuses them.
			if (convertView == null) {
				cache = new ViewCache();
				convertView = mInflater.inflate(R.layout.ppw_chat_picture_item,
						null);

				cache.ivPhoto = (ImageView) convertView.findViewById(
						R.id.ivPhoto);
				cache.tvName = (TextView) convertView.findViewById(R.id.tvName);
				cache.tvSize = (TextView) convertView.findViewById(R.id.tvSize);
				cache.ivChecked = (ImageView) convertView.findViewById(
						R.id.ivChecked);
				convertView.setTag(cache);

			} else {
				cache = (ViewCache) convertView.getTag();
			}
			if (position == 0) {
				cache.tvName.setText("所有图片");
				cache.tvSize.setText(pictureSize + " 张");
				cache.ivPhoto.setImageBitmap(ImageTool.suitBitmap(data.get(0),
						90, 90));
			} else {
				cache.tvName.setText(fileList.get(position - 1).dirName);
				cache.tvSize.setText(fileList.get(position - 1).fileSize
						+ " 张");
				cache.ivPhoto.setImageBitmap(ImageTool.suitBitmap(
						fileList.get(position - 1).getFiles().get(0), 90, 90));
			}
			if (selectedItem == position) {
				cache.ivChecked.setVisibility(View.VISIBLE);
			} else {
				cache.ivChecked.setVisibility(View.GONE);
			}
			return convertView;
		}
		class ViewCache {
			ImageView ivPhoto;
			TextView tvName;
			TextView tvSize;
			ImageView ivChecked;
		}
	}


	public void itemClick(AdapterView<?> parent, View view, int position, long id){
		// Re-synced from selectedData before each toggle, so the limit check uses the real count.
		photoLength = selectedData.size();
		String str = adapter.setSelectedItem(position,view);
		if(selectedData.contains(str)){
			photoLength--;
			uSendText();
			selectedData.remove(str);
		} else if(photoLength>8){
			showShortToast("最多选择9张图片");
		} else {
			photoLength++;
			selectedData.add(str);
			uSendText();
		}
	}
}
