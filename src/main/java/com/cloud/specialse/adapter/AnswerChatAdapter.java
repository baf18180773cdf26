/*
 * Backs a chat ListView that shows text, picture and voice messages, each drawn with its own row
 * layout depending on direction and on whether the message was withdrawn. The owning activity
 * feeds messages through the addData and update methods, and getView binds each row from the
 * shared data list. Pictures and voice clips load through loaders bound to per-kind cache
 * directories; when a download starts and a directory is over its size limit, the oldest files of
 * that chat are deleted first. Voice playback state lives in voiceItem and animation, which
 * restoreItemVoice resets. When withdrawal is on, newestID and newestIDList mark which sent
 * messages still show a delete button.
 */
package com.cloud.specialse.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.cloud.specialse.activity.AnswerChatActivity;
import com.quatabex.expert.R;

import java.io.File;
import java.util.ArrayList;

import leaf.mo.extend.view.Dialog.LeafDialog;
import leaf.mo.utils.ImageTool;
import leaf.mo.utils.LL;
import leaf.mo.utils.MediaPlayerTool;
import leaf.mo.utils.StringTool;
import leaf.mo.utils.ViewTool;

public class AnswerChatAdapter extends BaseAdapter {

    // 发送-文本消息
    private final int MSG_TYPE_TXT_SEND = 1;
    // 接收-文本消息
    private final int MSG_TYPE_TXT_RECEIVED = 2;
    // 发送-图片消息
    private final int MSG_TYPE_PICTURE_SEND = 3;
    // 接收-图片消息
    private final int MSG_TYPE_PICTURE_RECEIVED = 4;
    // 发送-语音消息
    private final int MSG_TYPE_VOICE_SEND = 5;
    // 接收-语音消息
    private final int MSG_TYPE_VOICE_RECEIVED = 6;
    // 聊天窗撤消
    private final int MSG_TYPE_CANCEL = -1;

    /**
     * Raw message types 1, 2 and 3 combine with direction in getItemViewType to give view types 1
     * to 6; withdrawn rows use -1.
     */
    private LayoutInflater inflater;// 布局填充器
    private ArrayList<CloudChatMessageVO> data;// 消息数据

    private AnimationDrawable animation;// 声音播放动画
    /**
     * Position of the row whose voice clip is playing, or -1 when nothing plays.
     */
    private int voiceItem = -1;
    private ListView mListView;
    /**
     * Static voice icons, shown when a voice row is not animating: voiceLeft for received rows,
     * voiceRight for sent ones.
     */
    private Bitmap voiceLeft;
    private Bitmap voiceRight;

    /**
     * Stays -1 until initialized copies the screen size from the application; it drives every
     * width computed in getView.
     */
    private int screenWidth = -1;
    private int screenHeight = -1;

    /**
     * Temp ID of the newest single sent message that may still be withdrawn, or -1 for none. A
     * batch add fills newestIDList instead.
     */
    private int newestID = -1;
    private ArrayList<Integer> newestIDList;

    private AnswerChatActivity atyContext;// 上下文

    private ChatMessageHelper chatMsgInstance;// 数据库管理
    private MediaPlayerTool playerTool;

    private boolean isCancelOn = false;// 是否撤消

    /**
     * Cache directories for downloaded pictures and voice clips. getDirSize measures them before
     * each download.
     */
    private File filePhoto, fileVoice;
    private CloudFileLoader fileLoader;
    private CloudImageLoader imageLoader;

    /**
     * Created lazily by initDialog and reused for every full-size photo.
     */
    LeafDialog dialog = null;

    /**
     * Messages start empty. The ListView is kept so rows can be found by position and updated
     * directly without a full rebind.
     */
    public AnswerChatAdapter(AnswerChatActivity context, ListView mListView) {
        newestIDList = new ArrayList<Integer>();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mListView = mListView;
        this.atyContext = context;
        data = new ArrayList<CloudChatMessageVO>();

        playerTool = new MediaPlayerTool(context);
        // Asks the player for the AudioManager.MODE_IN_CALL audio mode for all voice playback.
        playerTool.setOutMode(AudioManager.MODE_IN_CALL);
        initialized(context);
    }

    public void setCancelOn(boolean isCancelOn) {
        this.isCancelOn = isCancelOn;
    }

    /**
     * Pulls shared objects from the application: the message database helper, the screen size and
     * the cache base path. Both loaders are bound to their own subdirectory under that path, so
     * download and trim code must use the same pair.
     */
    private void initialized(AnswerChatActivity context) {
        CloudApplication appContext = (CloudApplication) atyContext
                .getApplicationContext();
        chatMsgInstance = appContext.getChatMsgInstance();

        screenWidth = appContext.screenWidth;
        screenHeight = appContext.screenHeight;

        // Decodes the static frame for each direction once, so binding a voice row never decodes
        // again.
        voiceLeft = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.voice_play_left_3);
        voiceRight = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.voice_play_right_3);
        CloudFilePath cFilePath = appContext.cFilePath;
        filePhoto = new File(cFilePath.basePath + "/photo");
        fileVoice = new File(cFilePath.basePath + "/voice");
        imageLoader = new CloudImageLoader(filePhoto);
        fileLoader = new CloudFileLoader(fileVoice);
    }

    /** 新增消息 **/
    public void addData(CloudChatMessageVO msg) {
        // Only a message whose id is not already listed is added. A duplicate changes nothing and
        // does not refresh the list.
        if (addIfAbsent(msg)) {
            if (isCancelOn && msg.isSend()) {
                // A single new sent message replaces any earlier batch marking, so only that
                // message can be withdrawn.
                newestIDList.clear();
                newestID = msg.getTempID();
                // A temp ID of 0 marks a message loaded from history. Such a message never becomes
                // withdrawable, and newestID goes back to -1.
                if (newestID == 0) {
                    // 历史数据 不能取消
                    newestID = -1;
                }
            }
            this.notifyDataSetInvalidated();
        }
    }

    /** 新增消息 **/
    public void addData(ArrayList<CloudChatMessageVO> msg) {
        // A batch that starts with a sent message resets both markers. Each newly added sent item
        // with a non-zero temp ID then joins newestIDList, so every message of the batch stays
        // withdrawable.
        if (isCancelOn && !msg.isEmpty() && msg.get(0).isSend()) {
            newestID = -1;
            newestIDList.clear();
        }
        for (CloudChatMessageVO item : msg) {
            if (addIfAbsent(item)) {
                if (isCancelOn && item.isSend()) {
                    int id = item.getTempID();
                    if (id == 0) {
                        // 历史数据 不能取消
                    } else {
                        newestIDList.add(id);
                    }
                }
                // The list is refreshed once for each item actually added, not once per batch.
                this.notifyDataSetInvalidated();
            }
        }

    }

    /**
     * Linear scan on the server id, so each add costs O(n) over the current list. Returns true
     * only when the message was appended.
     */
    private boolean addIfAbsent(CloudChatMessageVO msg) {
        boolean isContain = false;
        int id = msg.getId();
        for (CloudChatMessageVO item : data) {
            if (id == item.getId()) {
                isContain = true;
                break;
            }
        }
        if (!isContain) {
            data.add(msg);
        }
        return !isContain;
    }

    /** 更新消息 **/
    public void updateItemData(CloudChatMessageVO msg, boolean isSendERR) {
        int positon = -1;
        Integer tempID = msg.getTempID();
        int length = data.size();
        for (int i = 0; i < length; i++) {
            CloudChatMessageVO item = data.get(i);
            // Requires a non-null temp ID. The first match wins, and nothing happens when no sent
            // item matches.
            if (item.isSend() && tempID != null && tempID.equals(item.getTempID())) {
                item.setId(msg.getId());
                positon = i;
                item.setSendWin(!isSendERR);
                item.setSending(false);
                break;
            }
        }
        if (positon != -1) {
            // The visible row is updated straight away, before the invalidation rebinds it through
            // getView.
            hideItemViewHit(positon, isSendERR);
            this.notifyDataSetInvalidated();
        }
    }

    /** 更新消息 **/
    public void updateItemDataSending(CloudChatMessageVO msg) {
        int positon = -1;
        Integer tempID = msg.getTempID();
        int length = data.size();
        for (int i = 0; i < length; i++) {
            CloudChatMessageVO item = data.get(i);
            if (item.isSend() && tempID != null && tempID.equals(item.getTempID())) {
                positon = i;
                item.setSending(true);
                break;
            }
        }
        if (positon != -1) {
            hideItemViewHit(positon, true);
            this.notifyDataSetInvalidated();
        }
    }

    /**
     * Looks up the row at this position in the ListView and sets its two status views through the
     * ViewCache tag. With true the error icon shows and the progress bar hides; with false both
     * hide.
     */
    private void hideItemViewHit(int positon, boolean isSendERR) {
        View view = ViewTool.listViewGetItemViewByPosition(positon, mListView);
        // The cast and the field access assume a sent-row layout, because only those layouts fill
        // ivSendErr and pbSending.
        ViewCache cache = (ViewCache) view.getTag();
        if (isSendERR) {
            cache.ivSendErr.setVisibility(View.VISIBLE);
            cache.pbSending.setVisibility(View.GONE);
        } else {
            cache.ivSendErr.setVisibility(View.GONE);
            cache.pbSending.setVisibility(View.GONE);
        }
    }

    /** 消息撤消 **/
    public void updateItemDataCancle(int id) {
        int length = data.size();
        for (int i = 0; i < length; i++) {
            CloudChatMessageVO item = data.get(i);
            if (item.isSend() && id == item.getId()) {
                item.setMsgType(MSG_TYPE_CANCEL);
                this.notifyDataSetInvalidated();
                break;
            }
        }
    }

    public CloudChatMessageVO getItemData(int position) {
        if (data != null) {
            return data.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        if (data != null) {
            return data.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 消息类型换算为视图类型：发送为奇数，接收为偶数，撤消为-1
    @Override
    public int getItemViewType(int position) {
        // Example: a received picture has raw type 2 and gives 2*2 = 4, the picture-received
        // layout; a sent one gives 4-1 = 3. A withdrawn message keeps -1.
        int temp = data.get(position).getMsgType();
        if (temp == MSG_TYPE_CANCEL) {
            temp = MSG_TYPE_CANCEL;
        } else {
            temp *= 2;
            if (data.get(position).isSend()) {
                temp -= 1;
            }
        }
        return temp;
    }

    @Override
    public int getViewTypeCount() {
        // Seven slots cover the types 0 to 6 even though 0 is never produced. -1 equals
        // AdapterView.ITEM_VIEW_TYPE_IGNORE, so the ListView does not recycle withdrawn rows.
        return 7;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CloudChatMessageVO chatMsg = data.get(position);
        final int msgType = getItemViewType(position);
        final View tempConvertView;
        final ViewCache cache;

        // 缓存
        if (convertView == null) {
            cache = new ViewCache();
            switch (msgType) {
                // Withdrawn rows cache only tvChat, so the common binding below is skipped for
                // them.
                case MSG_TYPE_CANCEL:
                    convertView = inflater.inflate(R.layout.row_answer_cancel,
                            null);
                    cache.tvChat = (TextView) convertView
                            .findViewById(R.id.tv_answer_cancel);
                    break;
                // Sent layouts also cache the delete button, the sending progress bar and the
                // error icon that other code toggles.
                case MSG_TYPE_TXT_SEND:
                    convertView = inflater.inflate(
                            R.layout.row_answer_text_sent, null);
                    cache.ivPicture = (ImageView) convertView
                            .findViewById(R.id.iv_answer_picture);
                    cache.tvChat = (TextView) convertView
                            .findViewById(R.id.tv_answer);
                    cache.ivDelete = (ImageView) convertView
                            .findViewById(R.id.iv_answer_delete);

                    cache.tvTime = (TextView) convertView
                            .findViewById(R.id.tv_answer_time);
                    cache.pbSending = (ProgressBar) convertView
                            .findViewById(R.id.pb_answer_sending);
                    cache.ivSendErr = (ImageView) convertView
                            .findViewById(R.id.iv_answer_send_err);

                    break;
                case MSG_TYPE_TXT_RECEIVED:
                    convertView = inflater.inflate(
                            R.layout.row_answer_text_received, null);
                    cache.ivPicture = (ImageView) convertView
                            .findViewById(R.id.iv_answer_picture);
                    cache.tvChat = (TextView) convertView
                            .findViewById(R.id.tv_answer);
                    cache.tvTime = (TextView) convertView
                            .findViewById(R.id.tv_answer_time);
                    break;
                case MSG_TYPE_PICTURE_SEND:
                    convertView = inflater.inflate(
                            R.layout.row_answer_picture_sent, null);
                    cache.ivPicture = (ImageView) convertView
                            .findViewById(R.id.iv_answer_picture);
                    cache.ivChat = (ImageView) convertView
                            .findViewById(R.id.iv_answer);

                    cache.ivDelete = (ImageView) convertView
                            .findViewById(R.id.iv_answer_delete);

                    cache.tvTime = (TextView) convertView
                            .findViewById(R.id.tv_answer_time);
                    cache.pbSending = (ProgressBar) convertView
                            .findViewById(R.id.pb_answer_sending);
                    cache.ivSendErr = (ImageView) convertView
                            .findViewById(R.id.iv_answer_send_err);
                    break;
                case MSG_TYPE_PICTURE_RECEIVED:
                    convertView = inflater.inflate(
                            R.layout.row_answer_picture_received, null);
                    cache.ivPicture = (ImageView) convertView
                            .findViewById(R.id.iv_answer_picture);
                    cache.ivChat = (ImageView) convertView
                            .findViewById(R.id.iv_answer);
                    cache.tvTime = (TextView) convertView
                            .findViewById(R.id.tv_answer_time);
                    break;
                case MSG_TYPE_VOICE_SEND:
                    convertView = inflater.inflate(
                            R.layout.row_answer_voice_sent, null);
                    cache.ivPicture = (ImageView) convertView
                            .findViewById(R.id.iv_answer_picture);
                    cache.tvChat = (TextView) convertView
                            .findViewById(R.id.tv_answer);
                    cache.ivChatVoice = (ImageView) convertView
                            .findViewById(R.id.iv_answer_voice);
                    cache.tvVoiceLength = (TextView) convertView
                            .findViewById(R.id.tv_voice_length);

                    cache.ivDelete = (ImageView) convertView
                            .findViewById(R.id.iv_answer_delete);

                    cache.tvTime = (TextView) convertView
                            .findViewById(R.id.tv_answer_time);
                    cache.pbSending = (ProgressBar) convertView
                            .findViewById(R.id.pb_answer_sending);
                    cache.ivSendErr = (ImageView) convertView
                            .findViewById(R.id.iv_answer_send_err);
                    break;
                case MSG_TYPE_VOICE_RECEIVED:
                    convertView = inflater.inflate(
                            R.layout.row_answer_voice_received, null);
                    cache.ivPicture = (ImageView) convertView
                            .findViewById(R.id.iv_answer_picture);
                    cache.tvChat = (TextView) convertView
                            .findViewById(R.id.tv_answer);
                    // Only received voice rows cache ivFlag, the unread marker cleared on first
                    // play.
                    cache.ivFlag = (ImageView) convertView
                            .findViewById(R.id.tv_voice_flag);
                    cache.ivChatVoice = (ImageView) convertView
                            .findViewById(R.id.iv_answer_voice);
                    cache.tvVoiceLength = (TextView) convertView
                            .findViewById(R.id.tv_voice_length);
                    cache.tvTime = (TextView) convertView
                            .findViewById(R.id.tv_answer_time);
                    break;
            }

            convertView.setTag(cache);
        } else {
            cache = (ViewCache) convertView.getTag();
        }

        // Even view types are received rows and odd ones are sent rows, which decides the avatar
        // placeholder and whether send status is shown.
        if (msgType != MSG_TYPE_CANCEL) {
            if (msgType % 2 == 0) {
                Glide.with(atyContext).load(chatMsg.getPhotoPath()).centerCrop()
                        .placeholder(R.drawable.icon_nongmin).crossFade()
                        .into(cache.ivPicture);
            } else {
                Glide.with(atyContext).load(chatMsg.getPhotoPath()).centerCrop()
                        .placeholder(R.drawable.icon_expert).crossFade()
                        .into(cache.ivPicture);
                // Tapping the error icon retries the send once. The sending check keeps repeated
                // taps from submitting again while a send is in progress.
                cache.ivSendErr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!chatMsg.isSending()) {
                            chatMsg.setSending(true);
                            updateItemDataSending(chatMsg);
                            atyContext.submitMsg(chatMsg);
                        }
                    }
                });
                // Status shows as a spinner while sending, the error icon after a failed send, and
                // nothing after success.
                if (chatMsg.isSending()) {
                    cache.ivSendErr.setVisibility(View.GONE);
                    cache.pbSending.setVisibility(View.VISIBLE);
                } else {
                    if (!chatMsg.isSendWin()) {
                        cache.ivSendErr.setVisibility(View.VISIBLE);
                        cache.pbSending.setVisibility(View.GONE);
                    } else {
                        cache.ivSendErr.setVisibility(View.GONE);
                        cache.pbSending.setVisibility(View.GONE);
                    }
                }
            }
            cache.tvTime.setVisibility(View.VISIBLE);
            // The raw message time is turned into a string before StringTool formats it for
            // display.
            cache.tvTime.setText(StringTool.convertTime(""
                    + chatMsg.getMsgTime()));
        }
        tempConvertView = convertView;
        switch (msgType) {
            // The missing break is intended: sent text hides the delete button, then shares the
            // received-text binding. The picture and voice cases do the same.
            case MSG_TYPE_TXT_SEND:
                cache.ivDelete.setVisibility(View.GONE);
            case MSG_TYPE_TXT_RECEIVED:
                // Text bubbles are capped at two thirds of the screen width; ChatPhiz turns the
                // message text into a styled span.
                cache.tvChat.setMaxWidth(screenWidth * 2 / 3);
                SpannableStringBuilder convertText = ChatPhiz.getInstance()
                        .convertText(atyContext, chatMsg.getMsgStr());
                cache.tvChat.setText(convertText);
                break;
            case MSG_TYPE_PICTURE_SEND:
                cache.ivDelete.setVisibility(View.GONE);
            case MSG_TYPE_PICTURE_RECEIVED:
                // Picture box limits: with a 1080 px screen the width is 432 and the height 648.
                // These locals hide the imageHeight field used by the photo dialog.
                final int imageWidth = screenWidth * 2 / 5;
                final int imageHeight = imageWidth * 3 / 2;

                String path = chatMsg.getMsgPath();
                // Uses the local file when its path is set and the file exists; otherwise falls
                // back to the remote URL.
                if ("".equals(path)) {
                    path = chatMsg.getMsgUrl();
                } else {
                    File file = new File(path);
                    if (!file.exists()) {
                        path = chatMsg.getMsgUrl();
                    }
                }
                // The tag on the image view is the loaded path, so the callback can find the right
                // view with findViewWithTag even after rows are recycled.
                cache.ivChat.setTag(path);
                Point mPoint = new Point(imageWidth, imageHeight);
                // A bitmap comes back at once when the loader already has it. Otherwise the result
                // is null and onImageLoader delivers the bitmap later.
                Bitmap bitmap = imageLoader.loadImage(path, mPoint,
                        new CloudImageLoader.ImageCallBack() {
                            @Override
                            public boolean onImageLoaderDownload() {
                                // 检测目录空间
                                long fileSize = getDirSize(filePhoto);
                                String chatId = chatMsg.getChatId();
                                long maxSize = CloudManager.getInstance()
                                        .getPhotoCacheDirMaxSize();
                                // Over the limit, old files of this chat are deleted in the order
                                // the database returns them. Each deleted file's record loses its
                                // path and file time, until the cleared total reaches one third of
                                // the directory size. Example: 9000 KB used means records stop
                                // being updated once 3000 KB have been cleared.
                                if (fileSize > maxSize) {
                                    ArrayList<CloudChatMessageVO> oldTimeList = chatMsgInstance
                                            .getOldTimeList(chatId);
                                    long clearSize = 0;
                                    for (CloudChatMessageVO item : oldTimeList) {
                                        File file = new File(item.getMsgPath());
                                        if (file.exists()) {
                                            long len = file.length() / 1024;
                                            if (file.delete()) {
                                                clearSize += len;
                                                if (clearSize < fileSize / 3) {
                                                    item.setMsgPath("");
                                                    item.setMsgFileTime(0L);
                                                    chatMsgInstance
                                                            .updateMsg(item);
                                                } else {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                // Always returns true once trimming is done.
                                return true;
                            }

                            @Override
                            public void onImageLoader(Bitmap bitmap,
                                                      String path,
                                                      String nativePath,
                                                      boolean isNative) {
                                // A freshly downloaded picture stores its absolute cache path and
                                // download time in the database, so the next bind loads it from
                                // disk.
                                if (!isNative) {
                                    chatMsg.setMsgPath(filePhoto
                                            .getAbsolutePath() + "/" + nativePath);
                                    chatMsg.setMsgFileTime(System
                                            .currentTimeMillis());
                                    chatMsgInstance.updateMsg(chatMsg);
                                }
                                ImageView mImageView = (ImageView) mListView
                                        .findViewWithTag(path);
                                if (bitmap != null && mImageView != null) {
                                    int w = bitmap.getWidth();
                                    int h = bitmap.getHeight();
                                    // 图片加载完后，调整view大小
                                    LL.d(("bitmap1: " + "w:" + w + " " + "h:" + h));
                                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mImageView
                                            .getLayoutParams();
                                    // Landscape bitmaps are clamped to the box turned sideways, so
                                    // the width may reach imageHeight. Each side is clamped on its
                                    // own. Example with the 432x648 box: a 1000x500 bitmap becomes
                                    // 648x432, and a 300x200 one stays 300x200.
                                    if (w > h) {
                                        w = w > imageHeight ? imageHeight : w;
                                        layoutParams.width = w;
                                        h = h > imageWidth ? imageWidth : h;
                                        layoutParams.height = h;
                                    } else {
                                        w = w > imageWidth ? imageWidth : w;
                                        layoutParams.width = w;
                                        h = h > imageHeight ? imageHeight : h;
                                        layoutParams.height = h;
                                    }
                                    mImageView.setLayoutParams(layoutParams);
                                    mImageView.setImageBitmap(bitmap);
                                }
                            }
                        });
                // Same sizing as the callback, used when the bitmap came back at once.
                if (bitmap != null) {
                    // 图片加载完后，调整view大小
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    LL.d(("bitmap2: " + "w:" + w + " " + "h:" + h));
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cache.ivChat
                            .getLayoutParams();
                    if (w > h) {
                        w = w > imageHeight ? imageHeight : w;
                        layoutParams.width = w;
                        h = h > imageWidth ? imageWidth : h;
                        layoutParams.height = h;
                    } else {
                        w = w > imageWidth ? imageWidth : w;
                        layoutParams.width = w;
                        h = h > imageHeight ? imageHeight : h;
                        layoutParams.height = h;
                    }
                    cache.ivChat.setLayoutParams(layoutParams);
                    cache.ivChat.setImageBitmap(bitmap);
                } else {
                    LL.d(("bitemap3:NULL"));
                    // 图片未加载，使用默认大小
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cache.ivChat
                            .getLayoutParams();
                    layoutParams.width = imageWidth;
                    layoutParams.height = imageHeight;
                    cache.ivChat.setLayoutParams(layoutParams);
                    cache.ivChat
                            .setImageResource(R.drawable.friends_sends_pictures_no);
                }

                // The full-size dialog opens only once the picture exists as a local file. A row
                // still showing only the URL does nothing on tap.
                cache.ivChat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
                // Bubble width grows with clip length in seconds. With a 1080 px screen, maxW is
                // 540, the base is 216 and the step is 10. A 20-second clip gets 216 + 10*10 =
                // 316; clips of 60 seconds or more get 540.
                int length = chatMsg.getVoiceLength();
                final int maxW = screenWidth / 2;
                int minW = screenWidth / 5;
                final int inW = (screenWidth / 100);
                if (length < 60) {
                    minW = minW + (length / 2) * inW;
                } else {
                    minW = maxW;
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cache.tvChat
                        .getLayoutParams();
                layoutParams.width = minW;
                cache.tvChat.setLayoutParams(layoutParams);

                // Shows the clip length followed by two single quotes.
                cache.tvVoiceLength.setText(length + "''");
                String voicePath = chatMsg.getMsgPath();
                // loadingWin is reset on every bind to whether the clip exists locally, and
                // playback needs it to be true.
                if ("".equals(voicePath)) {
                    voicePath = chatMsg.getMsgUrl();
                    chatMsg.setLoadingWin(false);
                } else {
                    File file = new File(voicePath);
                    if (file.exists()) {
                        chatMsg.setLoadingWin(true);
                    } else {
                        voicePath = chatMsg.getMsgUrl();
                        chatMsg.setLoadingWin(false);
                    }
                }

                if (!chatMsg.isLoadingWin()) {
                    // Only a clip not on disk is fetched, so rebinding a loaded row starts no new
                    // download.
                    fileLoader.loadFile(voicePath,
                            new CloudFileLoader.FileCallBack() {
                                @Override
                                public boolean onFileLoaderDownload() {
                                    // 检测目录空间
                                    long fileSize = getDirSize(fileVoice);
                                    String chatId = chatMsg.getChatId();
                                    long maxSize = CloudManager.getInstance()
                                            .getVoiceCacheDirMaxSize();
                                    if (fileSize > maxSize) {
                                        ArrayList<CloudChatMessageVO> oldTimeList = chatMsgInstance
                                                .getOldTimeList(chatId);
                                        long clearSize = 0;
                                        for (CloudChatMessageVO item : oldTimeList) {
                                            File file = new File(
                                                    item.getMsgPath());
                                            if (file.exists()) {
                                                long len = file.length() / 1024;
                                                if (file.delete()) {
                                                    clearSize += len;
                                                    if (clearSize < fileSize / 3) {
                                                        item.setMsgPath("");
                                                        item.setMsgFileTime(0L);
                                                        chatMsgInstance
                                                                .updateMsg(item);
                                                    } else {
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    return true;
                                }

                                @Override
                                public void onFileLoader(String nativePath,
                                                         boolean isNative) {
                                    if (!isNative) {
                                        // Unlike pictures, the loader's path is stored as given,
                                        // with no directory in front. The row becomes playable as
                                        // soon as it is saved.
                                        chatMsg.setMsgPath(nativePath);
                                        chatMsg.setMsgFileTime(System
                                                .currentTimeMillis());
                                        chatMsg.setLoadingWin(true);
                                        chatMsgInstance
                                                .updateMsg(chatMsg);
                                    }
                                }
                            });
                }

                cache.tvChat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a clip that is not yet downloaded does nothing.
                        if (chatMsg.isLoadingWin()) {
                            chatMsg.setVoicePlay(true);
                            // Playing a received clip for the first time hides its unread flag and
                            // saves the played state.
                            if (msgType == MSG_TYPE_VOICE_RECEIVED) {
                                cache.ivFlag.setVisibility(View.GONE);
                                chatMsgInstance.updateMsg(chatMsg);
                            }
                            playerTool
                                    .setOnPlayListener(new MediaPlayerTool.OnPlayListener() {
                                        @Override
                                        public void onPlayEnd() {
                                            restoreItemVoice();
                                        }
                                    });
                            // Toggles playback: tapping a row that isn't playing starts its clip
                            // and animation; tapping the playing row stops it and restores its
                            // icon.
                            if (voiceItem != position) {
                                playerTool.playMedia(chatMsg.getMsgPath());
                                startItemVoiceAnimation(tempConvertView,
                                        position);
                            } else {
                                playerTool.stop();
                                restoreItemVoice();
                            }
                        }
                    }
                });

                // Bound rows show the static icon unless they are the playing row; the playing row
                // runs its background animation. The animation field is replaced by this row's
                // drawable either way.
                if (voiceItem != position) {
                    animation = (AnimationDrawable) cache.ivChatVoice
                            .getBackground();
                    cache.ivChatVoice.setImageBitmap(null);
                    animation.stop();
                    cache.ivChatVoice.setImageBitmap(chatMsg.isSend() ? voiceRight
                            : voiceLeft);
                } else {
                    animation = (AnimationDrawable) cache.ivChatVoice
                            .getBackground();
                    cache.ivChatVoice.setImageBitmap(null);
                    animation.start();
                }
                // The unread flag exists only on received rows, so sent rows skip it.
                if (!chatMsg.isSend()) {
                    cache.ivFlag
                            .setVisibility(chatMsg.isVoicePlay() ? View.GONE
                                    : View.VISIBLE);
                }

                break;
        }

        // With withdrawal on, a sent row shows its delete button only after a successful send and
        // only while it is still marked newest. Tapping asks the activity to withdraw it by server
        // id.
        if (isCancelOn && chatMsg.isSend()) {
            if (msgType != MSG_TYPE_CANCEL) {
                if (chatMsg.isSendWin() && isNewest(chatMsg)) {
                    cache.ivDelete.setVisibility(View.VISIBLE);
                    cache.ivDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            atyContext.sendCancelChat(chatMsg.getId());
                        }
                    });
                } else {
                    cache.ivDelete.setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }

    /**
     * Messages of raw type 2 are checked against the batch list; all others against the single
     * newestID.
     */
    private boolean isNewest(CloudChatMessageVO chatMsg) {
        if (chatMsg.getMsgType() == 2) {
            return newestIDList.contains(chatMsg.getTempID());
        } else {
            return newestID == chatMsg.getTempID();
        }
    }

    /**
     * Stops any clip and puts the playing row back to its static icon.
     */
    public void clearVoicePlay() {
        playerTool.stop();
        restoreItemVoice();
    }

    /**
     * 开启声音按钮动画
     */
    private void startItemVoiceAnimation(View convertView, int position) {
        ViewCache cache = (ViewCache) convertView.getTag();
        animation = (AnimationDrawable) cache.ivChatVoice.getBackground();
        cache.ivChatVoice.setImageBitmap(null);
        animation.start();
        voiceItem = position;
    }

    /**
     * 还原声音按钮
     */
    private void restoreItemVoice() {
        if (animation != null) {
            animation.stop();
        }
        animation = null;

        if (voiceItem != -1) {
            View view = ViewTool.listViewGetItemViewByPosition(voiceItem,
                    mListView);
            ViewCache cache = (ViewCache) view.getTag();
            boolean isSend = data.get(voiceItem).isSend();
            cache.ivChatVoice.setImageBitmap(isSend ? voiceRight : voiceLeft);
        }
        voiceItem = -1;
    }

    /**
     * 条目视图缓存
     */
    private class ViewCache {
        ImageView ivFlag;
        TextView tvChat;
        ImageView ivChat;
        ImageView ivPicture;
        ImageView ivChatVoice;
        TextView tvVoiceLength;
        ImageView ivDelete;
        TextView tvTime;
        ProgressBar pbSending;
        ImageView ivSendErr;
    }

    /**
     * Only the image loader's thread pool is started and stopped here; the file loader is left
     * alone.
     */
    public void startTask() {
        imageLoader.startThreadpPool();
    }

    public void stopTask() {
        imageLoader.stopThreadpPool();
    }

    /**
     * Recursive size in kilobytes, counted per file with integer division. A 1500-byte file counts
     * as 1, a 900-byte one as 0, and a missing path as 0.
     */
    public long getDirSize(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                long size = 0;
                for (File f : children) {
                    size += getDirSize(f);
                }
                return size;
            } else {
                long size = file.length() / 1024; // 每个文件占用的空间
                return size;
            }
        } else {
            return 0;
        }
    }

    /**
     * initDialog must run first: it creates ivDialog and sets the imageHeight field used to fit
     * the bitmap to the visible screen.
     */
    private void showPhotoDialog(String path) {
        initDialog();
        ivDialog.setImageBitmap(ImageTool.suitBitmap(path, screenWidth, imageHeight, true));
        ivDialog.setScaleType(ImageView.ScaleType.CENTER);
        dialog.show();
    }

    /**
     * Field imageHeight holds the dialog's usable height and stays -1 until the first initDialog.
     */
    TouchImageView ivDialog;
    int imageHeight = -1;

    /**
     * Built once. The visible display frame's top gives the status bar height, so the dialog
     * height is the screen height minus that. Example: 1920 - 60 = 1860.
     */
    private void initDialog() {
        if (dialog == null) {
            dialog = new LeafDialog(atyContext);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                }
            });
            View view = inflater.inflate(R.layout.dialog_photo, null);

            ivDialog = (TouchImageView) view.findViewById(R.id.iv_dialog_photo);
            // Tapping the photo closes the dialog.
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
            imageHeight = screenHeight - statusBarHeight;
            dialog.setScreen(screenWidth, imageHeight);
        }
    }
}
