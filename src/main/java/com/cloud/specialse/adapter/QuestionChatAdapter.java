/*
 * Renders a chat conversation in a ListView, with one row layout for each of text, picture and
 * voice messages, each in a sent and a received form. getItemViewType folds the message type and
 * the send flag into one number; getView inflates and caches a row for that number and then fills
 * it. Pictures and voice files are read from the local path if it exists, or else fetched from the
 * URL by the loaders. Each download writes the new local path back through ChatMessageHelper, and
 * the cache directory is pruned before a download. One MediaPlayerTool, the voiceItem index and
 * the animation field track the single voice row that is playing.
 */
package com.cloud.specialse.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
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
import com.cloud.app.assist.ChatPhiz;
import com.cloud.app.assist.CloudFilePath;
import com.cloud.app.control.CloudApplication;
import com.cloud.app.control.CloudManager;
import com.cloud.app.db.ChatMessageHelper;
import com.cloud.app.utils.CloudFileLoader;
import com.cloud.app.utils.CloudImageLoader;
import com.cloud.app.view.TouchImageView;
import com.cloud.app.vo.CloudChatMessageVO;
import com.quatabex.expert.R;

import java.io.File;
import java.util.ArrayList;

import leaf.mo.extend.view.Dialog.LeafDialog;
import leaf.mo.utils.LL;
import leaf.mo.utils.MediaPlayerTool;
import leaf.mo.utils.StringTool;
import leaf.mo.utils.ViewTool;

public class QuestionChatAdapter extends BaseAdapter {
	/**
	 * These values match what getItemViewType returns: msgType*2-1 for sent and msgType*2 for
	 * received, so text is msgType 1, picture is 2 and voice is 3.
	 */
	private final int MSG_TYPE_TXT_SEND = 1;
	private final int MSG_TYPE_TXT_RECEIVED = 2;

	private final int MSG_TYPE_PICTURE_SEND = 3;
	private final int MSG_TYPE_PICTURE_RECEIVED = 4;

	private final int MSG_TYPE_VOICE_SEND = 5;
	private final int MSG_TYPE_VOICE_RECEIVED = 6;

	private Activity atyContext;
	private CloudImageLoader imageLoader;
	private CloudFileLoader fileLoader;
	private LayoutInflater inflater;
	private ArrayList<CloudChatMessageVO> data;
	private ListView mListView;

	private MediaPlayerTool playerTool;
	/**
	 * Position of the voice row whose animation is running, or -1 when none is.
	 */
	private int voiceItem = -1;

	private ChatMessageHelper chatMsgInstance;

	private File filePhoto;
	private File fileVoice;
	private int screenWidth = -1;
	private int screenHeight = -1;

	public QuestionChatAdapter(Activity atyContext, ListView mListView) {
		inflater = (LayoutInflater) atyContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		playerTool = new MediaPlayerTool(atyContext);
		data = new ArrayList<CloudChatMessageVO>();
		this.mListView = mListView;
		this.atyContext = atyContext;
		initialized(atyContext);
	}

	/** Initialize the default configuration **/
	private void initialized(Activity context) {
		CloudApplication appContext = ((CloudApplication) context.getApplicationContext());
		chatMsgInstance = appContext.getChatMsgInstance();
		screenWidth = appContext.screenWidth;
		screenHeight = appContext.screenHeight;
		// Static voice icons that restoreItemVoice puts back once the playing animation is
		// stopped.
		voiceLeft = BitmapFactory.decodeResource(context.getResources(), R.drawable.voice_play_left_3);
		voiceRight = BitmapFactory.decodeResource(context.getResources(), R.drawable.voice_play_right_3);
		CloudFilePath cFilePath = appContext.cFilePath;
		// Cache directories for downloaded pictures and voice files; getDirSize measures them when
		// deciding whether to prune.
		filePhoto = new File(cFilePath.basePath + "/photo");
		fileVoice = new File(cFilePath.basePath + "/voice");
		imageLoader = new CloudImageLoader(filePhoto);
		fileLoader = new CloudFileLoader(fileVoice);
	}

	public void addData(CloudChatMessageVO msg) {
		data.add(msg);
		this.notifyDataSetInvalidated();
	}

	public void addData(ArrayList<CloudChatMessageVO> data) {
		if (data != null) {
			this.data.addAll(data);
			this.notifyDataSetInvalidated();
		}
	}

	/**
	 * Keeps the caller's list itself rather than a copy; a null argument is ignored and the old
	 * list stays.
	 */
	public void setData(ArrayList<CloudChatMessageVO> data) {
		if (data != null) {
			this.data = data;
			this.notifyDataSetInvalidated();
		}
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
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
	public int getItemViewType(int position) {
		// Example: a sent picture has msgType 2, giving 2*2-1 = 3 = MSG_TYPE_PICTURE_SEND.
		int temp = data.get(position).getMsgType();
		temp *= 2;
		if (data.get(position).isSend()) {
			temp -= 1;
		}
		return temp;
	}

	@Override
	public int getViewTypeCount() {
		// Type values run from 1 to 6 and must be below the count, so the count is 7 and 0 is
		// never used.
		return 7;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CloudChatMessageVO chatMsg = data.get(position);
		final int msgType = getItemViewType(position);

		final View tempConvertView;
		final ViewCache cache;
		// Only the views in the chosen layout are looked up, so the other ViewCache fields stay
		// null, e.g. ivDelete exists only for sent rows and ivFlag only for received voice.
		if (convertView == null) {
			cache = new ViewCache();
			switch (msgType) {
			case MSG_TYPE_TXT_SEND:
				convertView = inflater.inflate(R.layout.row_answer_text_sent, null);
				cache.ivPicture = (ImageView) convertView.findViewById(R.id.iv_answer_picture);
				cache.tvChat = (TextView) convertView.findViewById(R.id.tv_answer);
				cache.ivDelete = (ImageView) convertView.findViewById(R.id.iv_answer_delete);
				cache.tvTime = (TextView) convertView.findViewById(R.id.tv_answer_time);
				break;
			case MSG_TYPE_TXT_RECEIVED:
				convertView = inflater.inflate(R.layout.row_answer_text_received, null);
				cache.ivPicture = (ImageView) convertView.findViewById(R.id.iv_answer_picture);
				cache.tvChat = (TextView) convertView.findViewById(R.id.tv_answer);
				cache.tvTime = (TextView) convertView.findViewById(R.id.tv_answer_time);
				break;
			case MSG_TYPE_PICTURE_SEND:
				convertView = inflater.inflate(R.layout.row_answer_picture_sent, null);
				cache.ivPicture = (ImageView) convertView.findViewById(R.id.iv_answer_picture);
				cache.ivChat = (ImageView) convertView.findViewById(R.id.iv_answer);
				cache.ivDelete = (ImageView) convertView.findViewById(R.id.iv_answer_delete);
				cache.tvTime = (TextView) convertView.findViewById(R.id.tv_answer_time);
				break;
			case MSG_TYPE_PICTURE_RECEIVED:
				convertView = inflater.inflate(R.layout.row_answer_picture_received, null);
				cache.ivPicture = (ImageView) convertView.findViewById(R.id.iv_answer_picture);
				cache.ivChat = (ImageView) convertView.findViewById(R.id.iv_answer);
				cache.tvTime = (TextView) convertView.findViewById(R.id.tv_answer_time);
				break;
			case MSG_TYPE_VOICE_SEND:
				convertView = inflater.inflate(R.layout.row_answer_voice_sent, null);
				cache.ivPicture = (ImageView) convertView.findViewById(R.id.iv_answer_picture);
				cache.tvChat = (TextView) convertView.findViewById(R.id.tv_answer);
				cache.ivChatVoice = (ImageView) convertView.findViewById(R.id.iv_answer_voice);
				cache.tvVoiceLength = (TextView) convertView.findViewById(R.id.tv_voice_length);
				cache.ivDelete = (ImageView) convertView.findViewById(R.id.iv_answer_delete);
				cache.tvTime = (TextView) convertView.findViewById(R.id.tv_answer_time);
				break;
			case MSG_TYPE_VOICE_RECEIVED:
				convertView = inflater.inflate(R.layout.row_answer_voice_received, null);
				cache.ivPicture = (ImageView) convertView.findViewById(R.id.iv_answer_picture);
				cache.tvChat = (TextView) convertView.findViewById(R.id.tv_answer);
				cache.ivFlag = (ImageView) convertView.findViewById(R.id.tv_voice_flag);
				cache.ivChatVoice = (ImageView) convertView.findViewById(R.id.iv_answer_voice);
				cache.tvVoiceLength = (TextView) convertView.findViewById(R.id.tv_voice_length);
				cache.tvTime = (TextView) convertView.findViewById(R.id.tv_answer_time);
				break;
			}
			convertView.setTag(cache);
		}
		else {
			cache = (ViewCache) convertView.getTag();
		}
		// Even types are received rows and odd types are sent rows, which picks the avatar
		// placeholder.
		if (msgType % 2 == 0) {
			Glide.with(atyContext.getApplicationContext()).load("").centerCrop().placeholder(R.drawable.icon_nongmin)
					.crossFade().into(cache.ivPicture);
		} else {
			Glide.with(atyContext.getApplicationContext()).load("").centerCrop().placeholder(R.drawable.icon_expert)
					.crossFade().into(cache.ivPicture);
		}
		cache.tvTime.setVisibility(View.VISIBLE);
		cache.tvTime.setText(StringTool.convertTime(chatMsg.getMsgTime() + ""));

		tempConvertView = convertView;
		switch (msgType) {
		// Sent cases hide the delete icon and then fall through to share the received case's code.
		case MSG_TYPE_TXT_SEND:
			cache.ivDelete.setVisibility(View.GONE);
		case MSG_TYPE_TXT_RECEIVED:
			// Bubble text is capped at two thirds of the screen, e.g. 720 px on a 1080 px screen.
			cache.tvChat.setMaxWidth(screenWidth * 2 / 3);
			SpannableStringBuilder convertText = ChatPhiz.getInstance().convertText(atyContext, chatMsg.getMsgStr());
			cache.tvChat.setText(convertText);
			break;
		case MSG_TYPE_PICTURE_SEND:
			cache.ivDelete.setVisibility(View.GONE);
		case MSG_TYPE_PICTURE_RECEIVED:
			// On a 1080 px screen viewLength is 432 and otherViewLength 648: landscape images fit
			// a 648x432 box and portrait ones 432x648.
			int viewLength = screenWidth * 2 / 5;
			int otherViewLength = viewLength * 3 / 2;
			String path = chatMsg.getMsgPath();
			// Uses the stored local file when it still exists, otherwise the remote URL.
			if (!"".equals(path)) {
				File file = new File(path);
				if (!file.exists()) {
					path = chatMsg.getMsgUrl();
				}
			} else {
				path = chatMsg.getMsgUrl();
			}

			// The path is the view's tag so the async callback can find the row with
			// findViewWithTag; a recycled row gets a new tag, so a late callback for its old path
			// finds no view.
			cache.ivChat.setTag(path);
			Point mPoint = new Point(viewLength, otherViewLength);
			Bitmap bitmap = imageLoader.loadImage(path, mPoint, new CloudImageLoader.ImageCallBack() {
				@Override
				public void onImageLoader(Bitmap bitmap, String tag, String sdPath, boolean loadLocalImage) {
					// After a network load, the message is pointed at the saved file under the
					// photo directory, stamped with the current time and stored.
					if (!loadLocalImage) {
						chatMsg.setMsgPath(filePhoto.getAbsolutePath() + "/" + sdPath);
						chatMsg.setMsgFileTime(System.currentTimeMillis());
						chatMsgInstance.updateMsg(chatMsg);
					}
					ImageView mImageView = (ImageView) mListView.findViewWithTag(tag);
					if (bitmap != null && mImageView != null) {
						int w = bitmap.getWidth();
						int h = bitmap.getHeight();
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
						// Each side is clamped on its own, e.g. an 800x600 bitmap gets width 648
						// and height 432.
						if (w > h) {
							layoutParams.width = w > otherViewLength ? otherViewLength : w;
							layoutParams.height = h > viewLength ? viewLength : h;
						} else {
							layoutParams.width = w > viewLength ? viewLength : w;
							layoutParams.height = h > otherViewLength ? otherViewLength : h;
						}
						mImageView.setLayoutParams(layoutParams);
						mImageView.setImageBitmap(bitmap);
					}
				}

				@Override
				public boolean onImageLoaderDownload() {
					// Sizes here are in KB. When the photo directory is over its limit, files of
					// the messages from getOldTimeList are deleted in list order, and their
					// records cleared, until the freed total reaches a third of the directory
					// size. The download is always allowed.
					boolean flag = true;
					long fileSize = getDirSize(filePhoto);
					String chatId = chatMsg.getChatId();
					long imageCacheDirMaxSize = CloudManager.getInstance().getPhotoCacheDirMaxSize();
					if (fileSize > imageCacheDirMaxSize) {
						long clearSize = 0;
						ArrayList<CloudChatMessageVO> oldTimeList = chatMsgInstance.getOldTimeList(chatId);
						for (CloudChatMessageVO item : oldTimeList) {
							File f = new File(item.getMsgPath());
							if (f.exists()) {
								long len = f.length() / 1024;
								if (f.delete()) {
									clearSize += len;
									if (clearSize < fileSize / 3) {
										item.setMsgPath("");
										item.setMsgFileTime(0l);
										chatMsgInstance.updateMsg(item);
									} else {
										break;
									}
								}
							}
						}
					}
					return flag;
				}
			});
			// Sizes the bitmap the loader returned at once with the same box rules as the
			// callback.
			if (bitmap != null) {
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cache.ivChat.getLayoutParams();
				if (w > h) {
					layoutParams.width = w > otherViewLength ? otherViewLength : w;
					layoutParams.height = h > viewLength ? viewLength : h;
				} else {
					layoutParams.width = w > viewLength ? viewLength : w;
					layoutParams.height = h > otherViewLength ? otherViewLength : h;
				}
				cache.ivChat.setLayoutParams(layoutParams);
				cache.ivChat.setImageBitmap(bitmap);
			} else {
				LL.d("bitemap3:NULL");
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cache.ivChat.getLayoutParams();
				layoutParams.width = viewLength;
				layoutParams.height = otherViewLength;
				cache.ivChat.setLayoutParams(layoutParams);
				cache.ivChat.setImageResource(R.drawable.friends_sends_pictures_no);
			}
			cache.ivChat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the message's current path at tap time, so the dialog opens only once
					// the picture exists locally.
					String path = chatMsg.getMsgPath();
					if (!"".equals(path)) {
						File file = new File(path);
						if (file.exists()) {
							showPhotoDialog(path);
						}
					}
				}
			});
			break;
		case MSG_TYPE_VOICE_SEND:
			cache.ivDelete.setVisibility(View.GONE);
		case MSG_TYPE_VOICE_RECEIVED:
			// Width grows with the duration: on a 1080 px screen minW is 216 and inW 10, so 15
			// seconds gives 216+7*10 = 286; 60 seconds or more gives 540.
			int length = chatMsg.getVoiceLength();
			int maxW = screenWidth / 2;
			int minW = screenWidth / 5;
			int inW = screenWidth / 100;
			int width = minW;
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cache.tvChat.getLayoutParams();
			if (length < 60) {
				width += (length / 2) * inW;
			} else {
				width = maxW;
			}
			layoutParams.width = width;
			cache.tvChat.setLayoutParams(layoutParams);
			cache.tvVoiceLength.setText(length + "''");
			// loadingWin marks the voice file as present locally; it decides both whether to
			// download and whether a tap plays.
			String voicePath = chatMsg.getMsgPath();
			if (!"".equals(voicePath)) {
				File file = new File(voicePath);
				if (file.exists()) {
					chatMsg.setLoadingWin(true);
				} else {
					voicePath = chatMsg.getMsgUrl();
					chatMsg.setLoadingWin(false);
				}
			} else {
				voicePath = chatMsg.getMsgUrl();
				chatMsg.setLoadingWin(false);
			}
			if (!chatMsg.isLoadingWin()) {
				// The callback for a network load stores the saved path, sets loadingWin so taps
				// can play it, and persists the message.
				fileLoader.loadFile(voicePath, new CloudFileLoader.FileCallBack() {
					@Override
					public void onFileLoader(String loacalPath, boolean loadLocalFile) {
						if (!loadLocalFile) {
							chatMsg.setMsgPath(loacalPath);
							chatMsg.setMsgFileTime(System.currentTimeMillis());
							chatMsg.setLoadingWin(true);
							chatMsgInstance.updateMsg(chatMsg);
						}
					}

					@Override
					public boolean onFileLoaderDownload() {
						boolean flag = true;
						// Same pruning as for pictures, applied to the voice directory and its own
						// limit.
						long fileSize = getDirSize(fileVoice);
						String chatId = chatMsg.getChatId();
						long voiceCacheDirMaxSize = CloudManager.getInstance().getVoiceCacheDirMaxSize();
						if (fileSize > voiceCacheDirMaxSize) {
							long clearSize = 0;
							ArrayList<CloudChatMessageVO> oldTimeList = chatMsgInstance.getOldTimeList(chatId);
							for (CloudChatMessageVO item : oldTimeList) {
								File f = new File(item.getMsgPath());
								if (f.exists()) {
									long len = f.length() / 1024;
									if (f.delete()) {
										clearSize += len;
										if (clearSize < fileSize / 3) {
											item.setMsgPath("");
											item.setMsgFileTime(0l);
											chatMsgInstance.updateMsg(item);
										} else {
											break;
										}
									}
								}
							}
						}
						return flag;
					}
				});
			}
			cache.tvChat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps do nothing until the file is local; the first play marks the message as
					// heard and, for received rows, hides and persists the unread flag.
					if (chatMsg.isLoadingWin()) {
						chatMsg.setVoicePlay(true);
						if (msgType == MSG_TYPE_VOICE_RECEIVED) {
							cache.ivFlag.setVisibility(View.GONE);
							chatMsgInstance.updateMsg(chatMsg);
						}
						// The listener is replaced on every tap; when playback ends the playing
						// row's icon is restored.
						playerTool.setOnPlayListener(new MediaPlayerTool.OnPlayListener() {
							@Override
							public void onPlayEnd() {
								restoreItemVoice();
							}
						});
						// Tapping the row that is already playing stops it; tapping any other row
						// plays that file and moves the animation there.
						if (voiceItem != position) {
							playerTool.playMedia(chatMsg.getMsgPath());
							startItemVoiceAnimation(tempConvertView, position);
						} else {
							playerTool.stop();
							restoreItemVoice();
						}
					}
				}
			});
			// Received voice rows show the unread flag until the message has been played.
			if (!chatMsg.isSend()) {
				cache.ivFlag.setVisibility(chatMsg.isVoicePlay() ? View.GONE : View.VISIBLE);
			}
			break;
		}
		return convertView;
	}

	/**
	 * Sums file sizes recursively in KB, dividing each file by 1024 on its own, so files under 1
	 * KB add 0; a missing path gives 0.
	 */
	public long getDirSize(File file) {
		long size = 0;
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] children = file.listFiles();
				for (File f : children)
					size += getDirSize(f);
			} else {
				size = file.length() / 1024;
			}
		}
		return size;
	}

	private AnimationDrawable animation;

	/**
	 * The animation is the view's background, so the foreground bitmap is cleared to let it show;
	 * the position is kept for restoreItemVoice.
	 */
	private void startItemVoiceAnimation(View convertView, int position) {
		ViewCache cache = (ViewCache) convertView.getTag();
		animation = (AnimationDrawable) cache.ivChatVoice.getBackground();
		cache.ivChatVoice.setImageBitmap(null);
		animation.start();
		voiceItem = position;
	}

	/**
	 * Stops the running animation, finds the playing row through ViewTool by position, puts back
	 * the left or right static icon by the send flag, then clears voiceItem.
	 */
	private void restoreItemVoice() {
		if (animation != null) {
			animation.stop();
		}
		animation = null;
		if (voiceItem != -1) {
			View view = ViewTool.listViewGetItemViewByPosition(voiceItem, mListView);
			ViewCache cache = (ViewCache) view.getTag();
			boolean isSend = data.get(voiceItem).isSend();
			cache.ivChatVoice.setImageBitmap(isSend ? voiceRight : voiceLeft);
		}
		voiceItem = -1;
	}

	private Bitmap voiceLeft;
	private Bitmap voiceRight;

	/**
	 * Views looked up once per inflated row and kept in its tag for reuse.
	 */
	private class ViewCache {
		ImageView ivPicture;
		TextView tvChat;
		ImageView ivChat;
		ImageView ivDelete;
		TextView tvTime;
		ImageView ivChatVoice;
		TextView tvVoiceLength;
		ImageView ivFlag;
	}

	/** Picture */
	TouchImageView ivDialog;

	private void showPhotoDialog(String path) {
		initDialog();
		ivDialog.setImageURI(Uri.parse(path));
		dialog.show();
	}

	LeafDialog dialog = null;

	/**
	 * The dialog is built once and reused; a tap on the image closes it, and its size is the
	 * screen minus the status bar height, taken from the top of the visible display frame.
	 */
	private void initDialog() {
		if (dialog == null) {
			dialog = new LeafDialog(atyContext);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
			View view = inflater.inflate(R.layout.dialog_photo, null);
			ivDialog = (TouchImageView) view.findViewById(R.id.iv_dialog_photo);
			ivDialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setContentView(view);
			Rect frame = new Rect();
			atyContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			int statusBarHeight = frame.top;
			dialog.setScreen(screenWidth, screenHeight - statusBarHeight);
		}
	}
}
