/*
 * Feeds a ListView with chat rows held in an in-memory list, choosing one of six row layouts from
 * each message's type and direction, and binds avatars, text, scaled pictures and voice bubbles.
 * Picture rows get their bitmaps from TempImageLoader and resize the ImageView to fit a box tied
 * to the screen width. Voice rows play through MediaPlayerTool, or through a separate MediaPlayer
 * for raw resources, and animate the tapped row's icon. voiceItem and animation are shared by
 * getView's click handlers and restoreItemVoice, so the reset knows which row and which animation
 * to put back. Tapping a picture whose file exists opens a full-screen dialog that is built on
 * first use and then reused.
 */
package com.cloud.specialse.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cloud.app.control.CloudApplication;
import com.cloud.app.view.TouchImageView;
import com.cloud.specialse.activity.FeedBackActivity;
import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.utils.TempImageLoader;
import com.cloud.specialse.vo.ChatMsg;
import com.quatabex.expert.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import leaf.mo.extend.view.Dialog.LeafDialog;
import leaf.mo.utils.ImageTool;
import leaf.mo.utils.MediaPlayerTool;
import leaf.mo.utils.ViewTool;

public class FeedBackChatAdapter extends BaseAdapter {
    /**
     * View-type codes 1 to 6, in the order getItemViewType produces them: odd codes are sent rows,
     * even codes received rows, and each odd/even pair shares one message kind.
     */
    private final int MSG_TYPE_TXT_SEND = 1;
    private final int MSG_TYPE_TXT_RECEIVED = MSG_TYPE_TXT_SEND + 1;
    private final int MSG_TYPE_PICTURE_SEND = MSG_TYPE_TXT_RECEIVED + 1;
    private final int MSG_TYPE_PICTURE_RECEIVED = MSG_TYPE_PICTURE_SEND + 1;
    private final int MSG_TYPE_VOICE_SEND = MSG_TYPE_PICTURE_RECEIVED + 1;
    private final int MSG_TYPE_VOICE_RECEIVED = MSG_TYPE_VOICE_SEND + 1;

    /**
     * Messages in display order; positions passed to getView and the value held in voiceItem index
     * into this list.
     */
    private ArrayList<ChatMsg> data;
    private LayoutInflater inflater;
    private AnimationDrawable animation;

    /**
     * Plays message audio by file path; the constructor sets its output mode to in-call.
     */
    private MediaPlayerTool playerTool;

    /**
     * True while the raw-resource player started by a tap is playing; the next tap reads it to
     * choose between stopping and starting.
     */
    private boolean playings = false;
    private MediaPlayer player = null;
    private AudioManager am = null;

    /**
     * Position of the row whose voice animation was started with a position, or -1 when none;
     * restoreItemVoice reads it to find that row and then resets it to -1.
     */
    private int voiceItem = -1;

    /**
     * Idle voice icons decoded once in the constructor and reused for every row: voiceRight for
     * sent messages, voiceLeft for received ones.
     */
    private Bitmap voiceLeft;
    private Bitmap voiceRight;

    TempImageLoader tempLoader;
    private FeedBackActivity atyContext;
    /**
     * Copied from the application in the constructor; -1 only before that.
     */
    private int screenWidth = -1;
    private int screenHeight = -1;

    /**
     * Photo dialog and its image view, created together by initDialog on the first picture tap and
     * reused afterwards.
     */
    LeafDialog dialog = null;
    TouchImageView ivDialog;

    private ListView mListView;

    public FeedBackChatAdapter(FeedBackActivity context, ListView mListView) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        playerTool = new MediaPlayerTool(context);
        playerTool.setOutMode(AudioManager.MODE_IN_CALL);
        data = new ArrayList<ChatMsg>();

        atyContext = context;
        CloudApplication appContext = (CloudApplication) context.getApplicationContext();
        screenWidth = appContext.screenWidth;
        screenHeight = appContext.screenHeight;

        this.mListView = mListView;
        voiceLeft = BitmapFactory.decodeResource(context.getResources(), R.drawable.voice_play_left_3);
        voiceRight = BitmapFactory.decodeResource(context.getResources(), R.drawable.voice_play_right_3);

        tempLoader = new TempImageLoader();
    }

    /**
     * Appends and invalidates, so the ListView rebuilds its rows from data.
     */
    public void addData(ChatMsg msg) {
        data.add(msg);
        this.notifyDataSetInvalidated();
    }

    public void addData(ArrayList<ChatMsg> data) {
        this.data.addAll(data);
        this.notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return null != data ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Maps message type and direction to a view type: msgType times two, minus one when sent. For
     * example msgType 2 sent gives 3 (MSG_TYPE_PICTURE_SEND) and received gives 4; msgType 3 sent
     * gives 5. The layouts in getView therefore cover msgType values 1 to 3 only.
     */
    @Override
    public int getItemViewType(int position) {
        int temp = data.get(position).getMsgType();
        temp *= 2;
        if (data.get(position).isSend()) {
            temp--;
        }
        return temp;
    }

    @Override
    public int getViewTypeCount() {
        // Codes reach 6 and ListView expects each view type to be below this count, so 7 covers 0
        // to 6 even though 0 is never returned.
        return 7; // the total type num
    }

    /**
     * Child views looked up once per inflated row and stored as the row's tag. Only the fields
     * present in that row's layout are set and the rest stay null, so binding code may touch only
     * the fields for the same view type.
     */
    private class ViewCache {
        ImageView ivPicture;
        ImageView ivDelete;
        /**
         * text chat content
         */
        TextView tvChat;
        /**
         * for receiver voice flag
         */
        ImageView ivFlag;
        /**
         * voice length
         */
        TextView tvVoiceLength;
        /**
         * for picture chat pic load
         */
        ImageView ivChat;
        /**
         * for voice center view
         */
        ImageView ivChatVoice;
        /**
         * chattime view
         */
        TextView tvTime;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChatMsg chatMsg = data.get(position);
        final int msgType = getItemViewType(position);
        ViewCache cache;
        // ListView hands back recycled rows of the same view type, so a reused row's cached fields
        // match the layout chosen here; only new rows are inflated and looked up.
        if (null == convertView) {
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
        } else {
            cache = (ViewCache) convertView.getTag();
        }
        // 头像
        if (msgType % 2 == 0) {
            // Even codes are received rows and odd codes sent rows; each side shows its own
            // placeholder while Glide loads the photo path.
            Glide.with(atyContext).load(chatMsg.getPhotoPath()).centerCrop().placeholder(R.drawable.ic_kefu).crossFade().into(cache.ivPicture);
        } else {
            Glide.with(atyContext).load(chatMsg.getPhotoPath()).centerCrop().placeholder(R.drawable.icon_expert).crossFade().into(cache.ivPicture);
        }


        // time udpate
        cache.tvTime.setVisibility(View.GONE);
        // The time view is hidden on every row; its text is still filled in for the current
        // message.
        cache.tvTime.setText(chatMsg.getMsgTime());

        // Final copy of this row for the voice click handler, which starts the animation on this
        // exact view.
        final View tempConvertView = convertView;

        switch (msgType) {
            case MSG_TYPE_TXT_SEND:
                // The delete icon is hidden on every sent row.
                cache.ivDelete.setVisibility(View.GONE);
                cache.tvChat.setText(chatMsg.getMsgStr());
                break;
            case MSG_TYPE_TXT_RECEIVED:
                // Received text goes through getStr, which may colour parts of it red.
                cache.tvChat.setText(getStr(chatMsg.getMsgStr()));
                break;
            // Falls through to MSG_TYPE_PICTURE_RECEIVED on purpose: sent pictures only hide the
            // delete icon and then share the picture binding.
            case MSG_TYPE_PICTURE_SEND:
                cache.ivDelete.setVisibility(View.GONE);
            case MSG_TYPE_PICTURE_RECEIVED:
                String path = chatMsg.getMsgPath();
                // Tagging the image with its path lets the loader callback find this view with
                // findViewWithTag; if the row has since been rebound to another picture, the tag
                // differs and that bitmap is not applied here.
                cache.ivChat.setTag(path);
                // Size limits: viewLength is two fifths of the screen width and otherViewLength
                // one and a half times that. With a 1080 px width these are 432 and 648, so an
                // 800x500 bitmap (landscape) gets width 648 and height 432, while a 300x200 one
                // keeps its own size.
                int viewLength = ((GrowApplication) (atyContext.getApplicationContext())).screenWidth * 2 / 5;
                int otherViewLength = viewLength * 3 / 2;
                // A bitmap returned here is sized and shown at once; when null a placeholder is
                // shown, and the callback below applies the same sizing to whichever view it finds
                // by tag.
                Bitmap bitmap = tempLoader.loadNativeImage(path, viewLength, new TempImageLoader.ImageCallBack() {
                    @Override
                    public void onImageLoader(Bitmap bitmap, String path) {
                        // Looks the view up through the ListView rather than using cache.ivChat,
                        // because by the time the callback runs that view may be showing another
                        // row.
                        ImageView mImageView = (ImageView) mListView
                                .findViewWithTag(path);
                        if (bitmap != null && mImageView != null) {
                            int w = bitmap.getWidth();
                            int h = bitmap.getHeight();
                            android.widget.LinearLayout.LayoutParams para = (android.widget.LinearLayout.LayoutParams) mImageView
                                    .getLayoutParams();
                            // Landscape images take the wider limit across and the shorter one
                            // down; portrait and square images the reverse. Each side is capped on
                            // its own, so the shown ratio changes when only one side hits its cap.
                            if (w > h) {
                                para.width = w <= otherViewLength ? w
                                        : otherViewLength;
                                para.height = h <= viewLength ? h : viewLength;
                            } else {
                                para.width = w <= viewLength ? w : viewLength;
                                para.height = h <= otherViewLength ? h
                                        : otherViewLength;
                            }
                            mImageView.setLayoutParams(para);
                            mImageView.setImageBitmap(bitmap);
                        }
                    }
                });
                if (null != bitmap) {
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();

                    android.widget.LinearLayout.LayoutParams para = (android.widget.LinearLayout.LayoutParams) cache.ivChat
                            .getLayoutParams();
                    if (w > h) {
                        para.width = w <= otherViewLength ? w : otherViewLength;
                        para.height = h <= viewLength ? h : viewLength;
                    } else {
                        para.width = w <= viewLength ? w : viewLength;
                        para.height = h <= otherViewLength ? h : otherViewLength;
                    }
                    cache.ivChat.setLayoutParams(para);
                    cache.ivChat.setImageBitmap(bitmap);
                } else
                    cache.ivChat.setImageResource(R.drawable.friends_sends_pictures_no);

                // Opens the dialog only for a non-empty path whose file exists on disk; any other
                // tap does nothing.
                cache.ivChat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String path = chatMsg.getMsgPath();
                        if (!"".equals(path)) {
                            File file = new File(path);
                            if (file.exists())
                                showPhotoDialog(path);
                        }
                    }
                });
                break;
            // Falls through to MSG_TYPE_VOICE_RECEIVED: sent voice rows only hide the delete icon.
            case MSG_TYPE_VOICE_SEND:
                cache.ivDelete.setVisibility(View.GONE);
            case MSG_TYPE_VOICE_RECEIVED:
                // Bubble width grows with the voice length: minW plus inW for every two units,
                // replaced by maxW from 60 on. With a 1080 px screen, minW is 216, inW 10 and maxW
                // 540, so length 20 gives 316, length 59 gives 506 and length 60 or more gives
                // 540.
                int length = chatMsg.getVoiceLength();
                int maxW = ((GrowApplication) (atyContext.getApplicationContext())).screenWidth / 2;
                int minW = ((GrowApplication) (atyContext.getApplicationContext())).screenWidth / 5;
                int inW = ((GrowApplication) (atyContext.getApplicationContext())).screenWidth / 100;
                int width = minW;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cache.tvChat.getLayoutParams();
                if (length < 60) {
                    width += (length / 2) * inW;
                } else {
                    width = maxW;
                }
                layoutParams.width = width;
                cache.tvChat.setLayoutParams(layoutParams);

                cache.tvChat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks the message as played, so the next bind of this row hides the
                        // unread flag.
                        chatMsg.setVoicePlay(true);
                        // Messages with a raw resource id are played through a separate
                        // MediaPlayer with the audio routed as in-call. A second tap while playing
                        // stops and releases it and drops the reference.
                        if (chatMsg.getRaw() > 0) {
                            try {
                                player = getPlayer(player, chatMsg.getRaw());
                                am = getAudioManager(am);
                                am.setMode(AudioManager.MODE_IN_CALL);

                                // When the raw clip finishes, the player is released and the field
                                // cleared, so the next tap makes a fresh one through getPlayer,
                                // and the animating row is reset.
                                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        playings = false;
                                        player.release();
                                        restoreItemVoice();
                                        player = null;
                                    }
                                });

                                player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                    @Override
                                    public boolean onError(MediaPlayer mp, int what, int extra) {
                                        playings = false;
                                        player.release();
                                        return false;
                                    }
                                });

                                // A tap while the raw clip plays stops and releases it and clears
                                // the field; otherwise the player starts and playings records
                                // that.
                                if (playings) {
                                    player.stop();
                                    player.prepare();
                                    playings = false;
                                    player.release();
                                    player = null;
                                } else {
                                    player.start();
                                    playings = true;
                                }

                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // ivFlag exists only in received voice layouts, so it is hidden only for
                        // that type.
                        if (msgType == MSG_TYPE_VOICE_RECEIVED)
                            cache.ivFlag.setVisibility(View.GONE);

                        // The listener is replaced on each tap; its end callback resets whichever
                        // row voiceItem holds when playback ends.
                        playerTool.setOnPlayListener(new MediaPlayerTool.OnPlayListener() {
                            @Override
                            public void onPlayEnd() {
                                restoreItemVoice();
                            }
                        });

                        // Tapping a row other than voiceItem plays its file and animates it;
                        // tapping the row that is animating stops playback and restores its idle
                        // icon.
                        if (voiceItem != position) {
                            playerTool.playMedia(chatMsg.getMsgPath());
                            startItemVoiceAnimation(tempConvertView, position);// set new voicePic


                        } else {
                            playerTool.stop();
                            restoreItemVoice(); // set old voicePic
                        }
                    }
                });
                // Received voice rows show the unread flag until the message has been played.
                if (!chatMsg.isSend())// receive voice : if not play, unread --> read
                    cache.ivFlag.setVisibility(chatMsg.isVoicePlay() ? View.GONE : View.VISIBLE);
                // Length label: the number followed by the quote marks.
                cache.tvVoiceLength.setText(length + "’’");

                break;
            default:
                break;
        }

        return convertView;
    }


    /**
     * Starts the row's animation without recording a position, so restoreItemVoice() stops the
     * animation but does not reset this row's icon.
     */
    private void startItemVoiceAnimation(View convertView) {
        ViewCache cache = (ViewCache) convertView.getTag();
        animation = (AnimationDrawable) cache.ivChatVoice.getBackground();
        cache.ivChatVoice.setImageBitmap(null);
        animation.start();
    }

    /**
     * Puts the idle icon back on a given row: voiceRight for sent, voiceLeft for received.
     */
    private void restoreItemVoice(View convertView, boolean isSend) {
        ViewCache cache = (ViewCache) convertView.getTag();
        cache.ivChatVoice.setImageBitmap(isSend ? voiceRight : voiceLeft);
    }

    /**
     * Stops the running animation, restores the idle icon on the voiceItem row and sets voiceItem
     * back to -1, so the next tap on any row counts as a new one. ViewTool maps the position to
     * its row view and the code expects that lookup to return a view.
     */
    private void restoreItemVoice() {
        if (null != animation) {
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
        return;
    }

    private void startItemVoiceAnimation(View convertView, int position) {
        ViewCache cache = (ViewCache) convertView.getTag();
        // The animation is the icon's background; clearing the foreground bitmap lets it show.
        animation = (AnimationDrawable) cache.ivChatVoice.getBackground();
        cache.ivChatVoice.setImageBitmap(null);
        animation.start();

        // Recording the position is what makes a second tap on this row stop playback instead of
        // restarting it.
        voiceItem = position;
    }

    /**
     * Returns the given player when there is one; only when null creates one from the raw
     * resource, which MediaPlayer.create returns already prepared.
     */
    public MediaPlayer getPlayer(MediaPlayer play, int resId) {
        if (null == play) {
            return MediaPlayer.create(atyContext, resId);
        } else
            return play;
    }

    /**
     * Fetches the system audio service only when none was passed in; otherwise the same manager is
     * returned.
     */
    public AudioManager getAudioManager(AudioManager am) {
        return null == am ? (AudioManager) atyContext.getSystemService(Context.AUDIO_SERVICE) : am;
    }

    /**
     * Stops file playback and resets the animating row; when the raw player is still flagged as
     * playing it is stopped as well and the reset runs again, finding voiceItem already -1.
     */
    public void clearVoicePlay() {
        playerTool.stop();
        restoreItemVoice();
        if (playings) {
            player.stop();
            restoreItemVoice();
        }
    }

    // show photo dialog
    int imageHeight = -1;

    private void showPhotoDialog(String path) {
        initDialog();
        // Decodes the file scaled to the screen width and the height left below the status bar,
        // then shows it centered.
        ivDialog.setImageBitmap(ImageTool.suitBitmap(path, screenWidth,
                imageHeight, true));
        ivDialog.setScaleType(ImageView.ScaleType.CENTER);
        dialog.show();
    }

    /**
     * Builds the dialog only once; a tap on the image dismisses it.
     */
    private void initDialog() {
        if (null == dialog) {
            dialog = new LeafDialog(atyContext);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
            View view = inflater.inflate(R.layout.dialog_photo,
                    null);
            ivDialog = (TouchImageView) view
                    .findViewById(R.id.iv_dialog_photo);
            ivDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setContentView(view);

            // The top of the visible display frame is taken as the status bar height and
            // subtracted from the screen height. With a 1920 px screen and a 72 px top,
            // imageHeight is 1848.
            Rect frame = new Rect();
            atyContext.getWindow().getDecorView()
                    .getWindowVisibleDisplayFrame(frame);
            int statusBarHeight = frame.top;
            imageHeight = screenHeight - statusBarHeight;

            dialog.setScreen(screenWidth, imageHeight);
        }
    }

    /**
     * Colours the first occurrence of each of three fixed substrings red, but only when all three
     * appear; otherwise the text comes back unstyled. SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour
     * from spreading onto text inserted at either edge.
     */
    private SpannableStringBuilder getStr(String str) {
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        if (str.contains("500M") && str.contains("2000M") && str.contains("10000元")) {
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
            ForegroundColorSpan redSpan2 = new ForegroundColorSpan(Color.RED);
            ForegroundColorSpan redSpan3 = new ForegroundColorSpan(Color.RED);
            int index = str.indexOf("500M");
            builder.setSpan(redSpan, index, index + "500M".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int index2 = str.indexOf("2000M");
            builder.setSpan(redSpan2, index2, index2 + "2000M".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int index3 = str.indexOf("10000元");
            builder.setSpan(redSpan3, index3, index3 + "10000元".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        return builder;
    }
}
