/*
 * Lists chat replies that have been composed but not yet submitted, one row per ChatMsg, with
 * text, picture and voice rows inflated from separate layouts and their subviews cached in a
 * ViewCache tag. Messages are appended with addData and removed with clearData or a row's delete
 * button, each followed by notifyDataSetInvalidated. Picture rows are sized from a bitmap that
 * TempImageLoader either returns at once or passes later to a callback, which finds the row's
 * ImageView by its path tag inside the ListView. Voice rows share one MediaPlayerTool and keep the
 * single playing row in voiceItem. startItemVoiceAnimation sets voiceItem, restoreItemVoice resets
 * it, and clearVoicePlay stops the player before resetting it.
 */
package com.cloud.specialse.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cloud.specialse.activity.AnswerChatActivity;
import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.utils.TempImageLoader;
import com.cloud.specialse.vo.ChatMsg;
import com.quatabex.expert.R;

import java.util.ArrayList;

import leaf.mo.utils.MediaPlayerTool;
import leaf.mo.utils.ViewTool;

public class AnswerChatUnsentAdapter extends BaseAdapter {
	Context context;
	private ArrayList<ChatMsg> data;
	private LayoutInflater inflater;

	/**
	 * Invalidating rather than just changing makes the ListView discard its row views and build
	 * them again.
	 */
	public void addData(ChatMsg msg) {
		data.add(msg);
		this.notifyDataSetInvalidated();
	}

	/**
	 * Returns the live list itself, so changes made through it appear only after the adapter is
	 * notified.
	 */
	public ArrayList<ChatMsg> getData() {
		return data;
	}

	/**
	 * voiceItem is left unchanged here; clearVoicePlay is the call that stops playback and resets
	 * it.
	 */
	public void clearData() {
		data.clear();
		this.notifyDataSetInvalidated();
	}

	/**
	 * The ListView is kept so the image callback and restoreItemVoice can find row views after
	 * getView has returned.
	 */
	public AnswerChatUnsentAdapter(AnswerChatActivity aty, ListView mListView) {
		this.aty = aty;
		context = aty;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		playerTool = new MediaPlayerTool(context);
		playerTool.setOutMode(AudioManager.MODE_IN_CALL);
		data = new ArrayList<ChatMsg>();
		this.mListView = mListView;
		// Decoded once and reused by restoreItemVoice as the still icon after playback: the right
		// one for sent messages, the left one for others.
		voiceLeft = BitmapFactory.decodeResource(context.getResources(), R.drawable.voice_play_left_3);
		voiceRight = BitmapFactory.decodeResource(context.getResources(), R.drawable.voice_play_right_3);
        tempLoader = new TempImageLoader();
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Always null, so messages must be read through getData.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * The view types are 1, 3 and 5, all below the count of 7 from getViewTypeCount, because
	 * ListView needs each view type to lie in 0 to count minus 1.
	 */
	private final int MSG_TYPE_TXT_SEND = 1;
	private final int MSG_TYPE_PICTURE_SEND = 3;
	private final int MSG_TYPE_VOICE_SEND = 5;
    TempImageLoader tempLoader;

	@Override
	public int getItemViewType(int position) {
		// Any other msgType gives -1, which ListView treats as IGNORE_ITEM_VIEW_TYPE and does not
		// recycle.
		int type = -1;
		// message types 1: text, 2: picture, 3: voice
		switch (data.get(position).getMsgType()) {
			case 1:
				type = MSG_TYPE_TXT_SEND;
			break;
			case 2:
				type = MSG_TYPE_PICTURE_SEND;
			break;
			case 3:
				type = MSG_TYPE_VOICE_SEND;
			break;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 7;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A non-null convertView always matches msgType, because ListView only reuses a view that
		// has the same view type.
		final ChatMsg chatMsg = data.get(position);
		final int msgType = getItemViewType(position);
        ViewCache viewCache;
		// Every layout fills ivPicture, ivDelete and tvTime; text and voice rows also fill tvChat,
		// picture rows fill ivChat, and voice rows add ivChatVoice and tvVoiceLength.
		if (convertView == null) {
			viewCache = new ViewCache();
			switch (msgType) {
				case MSG_TYPE_TXT_SEND:
					convertView = inflater.inflate(R.layout.row_answer_text_sent, null);
					viewCache.ivPicture = (ImageView) convertView.findViewById(R.id.iv_answer_picture);
					viewCache.tvChat = (TextView) convertView.findViewById(R.id.tv_answer);
					viewCache.ivDelete = (ImageView) convertView.findViewById(R.id.iv_answer_delete);
					viewCache.tvTime = (TextView) convertView.findViewById(R.id.tv_answer_time);
				 break;
				case MSG_TYPE_PICTURE_SEND:
					convertView = inflater.inflate(R.layout.row_answer_picture_sent, null);
					viewCache.ivPicture = (ImageView) convertView.findViewById(R.id.iv_answer_picture);
					viewCache.ivChat = (ImageView) convertView.findViewById(R.id.iv_answer);
					viewCache.ivDelete = (ImageView) convertView.findViewById(R.id.iv_answer_delete);
					viewCache.tvTime = (TextView) convertView.findViewById(R.id.tv_answer_time);
				 break;
				case MSG_TYPE_VOICE_SEND:
					convertView = inflater.inflate(R.layout.row_answer_voice_sent, null);
					viewCache.ivPicture = (ImageView) convertView.findViewById(R.id.iv_answer_picture);
					viewCache.tvChat = (TextView) convertView.findViewById(R.id.tv_answer);
					viewCache.ivChatVoice = (ImageView) convertView.findViewById(R.id.iv_answer_voice);
					viewCache.tvVoiceLength = (TextView) convertView.findViewById(R.id.tv_voice_length);
					viewCache.ivDelete = (ImageView) convertView.findViewById(R.id.iv_answer_delete);
					viewCache.tvTime = (TextView) convertView.findViewById(R.id.tv_answer_time);
				 break;
			}
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		// The click removes by the position captured when this row was bound; the index is not
		// looked up again at click time. Deleting the playing row stops its voice first, and
		// deleting a row above it moves the playing position up with the rows.
		viewCache.ivDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: with voiceItem 4, deleting row 2 makes voiceItem 3, so it still names
				// the same message once the list shifts up.
				if (position == voiceItem) clearVoicePlay();
				else if (position < voiceItem) voiceItem--;
				data.remove(position);
				notifyDataSetInvalidated();
			}
		});
        // Kept so the voice click handler can reach this row's ViewCache through its tag after
        // getView returns.
        final View tempConvertView = convertView;
		// Every row type shows the image at getPhotoPath, cropped to fill, with icon_expert shown
		// until it loads.
		Glide.with(context)
				.load(chatMsg.getPhotoPath())
				.centerCrop()
				.placeholder(R.drawable.icon_expert)
				.crossFade()
				.into(viewCache.ivPicture);
		viewCache.tvTime.setText("未提交回复, 按左侧按钮删除");
		switch (msgType) {
			case MSG_TYPE_TXT_SEND:
				viewCache.tvChat.setText(chatMsg.getMsgStr());
				break;
			case MSG_TYPE_PICTURE_SEND:
				final String path = chatMsg.getMsgPath();
                // The callback finds the view with findViewWithTag(path); if no visible view still
                // has that path, it gets null and ignores the late bitmap.
                viewCache.ivChat.setTag(path);
                // Sizes are fractions of screen width, e.g. at 1080 wide viewLimit is 432 and
                // otherLimit 648.
                final int viewLimit = ((GrowApplication) context.getApplicationContext()).screenWidth * 2 / 5;
                final int otherLimit = viewLimit * 3 / 2;
                // A non-null return is applied below at once; otherwise the placeholder stays
                // until the callback, if it runs, sizes and fills the view.
                Bitmap bitmap = tempLoader.loadNativeImage(path, viewLimit, new TempImageLoader.ImageCallBack() {
                    @Override
                    public void onImageLoader(Bitmap bitmap, String path) {
                        ImageView mImageView = (ImageView) mListView.findViewWithTag(path);
                        if (bitmap != null && mImageView != null) {
                            int w = bitmap.getWidth(), h = bitmap.getHeight();
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
                            // Wide bitmaps get the larger limit on width, and tall or square ones
                            // get it on height. Each side is clamped on its own, so the aspect
                            // ratio can change. Example at 1080 wide: 1000x500 becomes 648x432.
                            if (w > h) {
                                layoutParams.width = w > otherLimit ? otherLimit : w;
                                layoutParams.height = h > viewLimit ? viewLimit : h;
                            } else {
                                layoutParams.width = w > viewLimit ? viewLimit : w;
                                layoutParams.height = h > otherLimit ? otherLimit : h;
                            }
                            mImageView.setLayoutParams(layoutParams);
                            mImageView.setImageBitmap(bitmap);
                        }
                    }
                });
                if (bitmap != null) {
                    int w = bitmap.getWidth(), h = bitmap.getHeight();
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewCache.ivChat.getLayoutParams();
                    // Same clamping rule as the callback, applied to a bitmap that was returned at
                    // once.
                    if (w > h) {
                        layoutParams.width = w > otherLimit ? otherLimit : w;
                        layoutParams.height = h > viewLimit ? viewLimit : h;
                    } else {
                        layoutParams.width = w > viewLimit ? viewLimit : w;
                        layoutParams.height = h > otherLimit ? otherLimit : h;
                    }
                    viewCache.ivChat.setLayoutParams(layoutParams);
                    viewCache.ivChat.setImageBitmap(bitmap);
                } else {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewCache.ivChat.getLayoutParams();
                    // A fixed 90 by 90 pixel box for the "no picture" drawable.
                    layoutParams.width = 90;
                    layoutParams.height = 90;
                    viewCache.ivChat.setLayoutParams(layoutParams);
                    viewCache.ivChat.setImageResource(R.drawable.friends_sends_pictures_no);
                }
				break;
			case MSG_TYPE_VOICE_SEND:
				int length = chatMsg.getVoiceLength();
				int maxW = ((GrowApplication) context.getApplicationContext()).screenWidth / 2;
				int minW = ((GrowApplication) context.getApplicationContext()).screenWidth / 5;
				int inW = ((GrowApplication) context.getApplicationContext()).screenWidth / 100;
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewCache.tvChat.getLayoutParams();
                // Example at 1080 wide: minW 216, inW 10, maxW 540. Length 20 or 21 gives 216 +
                // 10*10 = 316, because length / 2 is integer division; length 60 or more gives
                // 540.
                layoutParams.width = length < 60 ? minW + ((length / 2) * inW) : maxW;
				viewCache.tvChat.setLayoutParams(layoutParams);
				viewCache.tvVoiceLength.setText(length + "''");
				viewCache.tvChat.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The end listener is set again on the shared player at each click, so the
						// end of playback restores whatever row voiceItem names then.
						playerTool.setOnPlayListener(new MediaPlayerTool.OnPlayListener() {
							@Override
							public void onPlayEnd() {
								restoreItemVoice();
							}
						});
						// A click on any row but the playing one starts that row's file and makes
						// it voiceItem; a click on the playing row stops playback and restores its
						// icon.
						if (voiceItem != position) {
							playerTool.playMedia(chatMsg.getMsgPath());
							startItemVoiceAnimation(tempConvertView, position);
						} else {
							playerTool.stop();
							restoreItemVoice();
						}
					}
				});
				break;
		}
		return convertView;
	}

	private AnswerChatActivity aty;
	private MediaPlayerTool playerTool;
	private ListView mListView;
	private AnimationDrawable animation;
	private int voiceItem = -1;
	private Bitmap voiceLeft, voiceRight;

	/**
	 * The animation is the AnimationDrawable set as ivChatVoice's background; clearing the
	 * foreground bitmap lets it show.
	 */
	private void startItemVoiceAnimation(View convertView, int position) {
		ViewCache viewCache = (ViewCache) convertView.getTag();
		animation = (AnimationDrawable) viewCache.ivChatVoice.getBackground();
		viewCache.ivChatVoice.setImageBitmap(null);
		animation.start();
		voiceItem = position;
	}

	private void restoreItemVoice() {
		if (animation != null) animation.stop();
		animation = null;
		if (voiceItem != -1) {
			// The view is looked up again by position because the row that started playing may
			// have been recycled or rebound since then.
			View view = ViewTool.listViewGetItemViewByPosition(voiceItem, mListView);
			ViewCache viewCache = (ViewCache) view.getTag();
            boolean isSend = data.get(voiceItem).isSend();
            viewCache.ivChatVoice.setImageBitmap(isSend ? voiceRight : voiceLeft);
		}
		// -1 means no row is playing; the delete and voice click handlers compare positions
		// against it.
		voiceItem = -1;
	}

	public void clearVoicePlay() {
		playerTool.stop();
		restoreItemVoice();
	}

    /**
     * Holds a row's subviews, found once at inflation; fields the row type does not use stay null.
     */
    private class ViewCache {
        ImageView ivPicture, ivChat, ivChatVoice, ivDelete;
        TextView tvTime, tvChat, tvVoiceLength;
    }
}
