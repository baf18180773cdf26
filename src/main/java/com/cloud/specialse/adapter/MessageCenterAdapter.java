/*
 * Binds a list of system messages to rows showing title, time and content, and colors each row by
 * whether its message has been read. In multi-choice mode, which is set once in the constructor,
 * each row shows a check box. The box's state comes from the public questionId list, and checking
 * or unchecking it adds or removes that message's id there, so callers read questionId to get the
 * selection. setData swaps the list, and getView binds each row, reusing inflated rows through a
 * ViewCache kept in the view's tag.
 */
package com.cloud.specialse.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cloud.app.vo.SystemMsgVO;
import com.cloud.specialse.utils.PubUtils;
import com.quatabex.expert.R;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class MessageCenterAdapter extends BaseAdapter {
	/**
	 * Backing list of messages; when null, getCount reports zero rows and getView is never asked
	 * for one.
	 */
	private ArrayList<SystemMsgVO> data;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The three colors are resolved once in the constructor, so getView does not look up resources
	 * for every row.
	 */
	private int questionTextColor;
	private int questionTypeTextColor;
	private int readColor;
	/**
	 * Fixed at construction; no method changes it afterwards.
	 */
	private boolean isMulChoice =false;
	/**
	 * Ids of checked messages, read and written directly by callers; add does not check for an
	 * existing copy, so remove clears every copy of an id.
	 */
	public ArrayList<String> questionId = new ArrayList<String>();

	/**
	 * check is unboxed into isMulChoice, so it must not be null.
	 */
	public MessageCenterAdapter(Context context,
			ArrayList<SystemMsgVO> data,Boolean check) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
		this.context = context;
		this.isMulChoice=check;
		questionTextColor = context.getResources().getColor(
				R.color.put_question_text_color);
		questionTypeTextColor = context.getResources().getColor(
				R.color.put_question_type_text_color);
		readColor = context.getResources().getColor(R.color.message_read);
	}

	/**
	 * Replaces the list reference without copying it; questionId is left untouched, so ids checked
	 * earlier stay checked when they appear in the new list.
	 */
	public void setData(ArrayList<SystemMsgVO> data) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewCache cache;
		// A row's first use inflates the layout and caches its four child views; a recycled view
		// reads them back from its tag instead of searching again.
		if (convertView == null) {
			cache = new ViewCache();

			convertView = inflater.inflate(R.layout.item_messagecenter, null);

			cache.title = (TextView) convertView.findViewById(R.id.title);
			cache.time = (TextView) convertView.findViewById(R.id.time);
			cache.content = (TextView) convertView.findViewById(R.id.content);
			cache.cBox= (CheckBox) convertView.findViewById(R.id.item_cb);

			convertView.setTag(cache);
		} else {
			cache = (ViewCache) convertView.getTag();
		}

		// Recycled rows keep their old text, so a field with an empty value below is blanked
		// rather than left showing whatever the reused view last showed.
		final SystemMsgVO temp = data.get(position);

		// Read messages use one color for all three texts, while unread ones use the question
		// color for the title and the type color for time and content.
		if (temp.isRead()) {
			cache.title.setTextColor(readColor);
			cache.time.setTextColor(readColor);
			cache.content.setTextColor(readColor);
		} else {
			cache.title.setTextColor(questionTextColor);
			cache.time.setTextColor(questionTypeTextColor);
			cache.content.setTextColor(questionTypeTextColor);
		}

		if (PubUtils.isNotEmptyString(temp.getTitle())) {
			cache.title.setText(temp.getTitle());
		} else {
			cache.title.setText("");
		}

		if (PubUtils.isNotEmptyString(temp.getTime())) {
			cache.time.setText(temp.getTime());
		} else {
			cache.time.setText("");
		}

		if (PubUtils.isNotEmptyString(temp.getContent())) {
			cache.content.setText(temp.getContent());
		} else {
			cache.content.setText("");
		}
		if (isMulChoice) {
			cache.cBox.setVisibility(View.VISIBLE);
			// The old listener is dropped first, so showing this row's state reports nothing.
			cache.cBox.setOnCheckedChangeListener(null);
			// The checked state comes from questionId rather than from the view, so a recycled box
			// shows this row's own selection.
			cache.cBox.setChecked(questionId.contains(temp.getId()));
		}
		else
		{
			cache.cBox.setVisibility(View.GONE);			
		}
		// The listener captures this row's message, so a toggle edits the id of the message now
		// shown; for example, checking a row whose id is "a" adds "a", and unchecking it removes
		// every "a".
		cache.cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					add(temp.getId());
				}else{
					remove(temp.getId());
				}
			}
		});

		return convertView;
	}

	private void add(String id) {
		questionId.add(id);
	}

	/**
	 * Removes every copy of the id; the index steps back after a removal so the element that slides
	 * into slot i is checked too.
	 */
	private void remove(String id) {
		for (int i = 0; i < questionId.size(); i++) {
			if (TextUtils.equals(id, questionId.get(i))) {
				questionId.remove(i--);
			}
		}
	}

	private class ViewCache {
		TextView title;
		TextView time;
		TextView content;
		CheckBox cBox;
	}

}
