/*
 * Lets the user page through a server-supplied list of review items, each shown as a chat
 * transcript, and mark the current item with a like or a challenge. Network calls run as
 * NetAccessThread tasks that set a message code and post it to uIHandler, and receptionMessage
 * then updates the views. bindingData fetches the list, receptionMessage loads it from the
 * application context, and updateUI shows one item and then advances listposition, so the submit
 * code reads the shown item at listposition - 1. The like and challenge buttons open confirmation
 * dialogs whose confirm buttons call getNegative with the shared flag field, and the reply code,
 * read together with flag, decides which dialog closes and which icon changes.
 */
package com.cloud.specialse.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.app.view.CloudEditText;
import com.cloud.app.vo.ChatMessageVO;
import com.cloud.app.vo.CloudChatMessageVO;
import com.cloud.specialse.adapter.QuestionChatAdapter;
import com.cloud.specialse.bean.StartReviewBean;
import com.cloud.specialse.control.assist.NetAccessThread;
import com.cloud.specialse.control.assist.TransferDescribe;
import com.cloud.specialse.sever.ServersMessage;
import com.quatabex.expert.R;

import java.util.ArrayList;

import leaf.mo.extend.view.Dialog.LeafDialog;
import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.LL;

public class StartedReviewActivity extends BaseHandlerActivity {

    /**
     * 开始点评
     */

    private static final int FIRST_NET_WIN = 2433;
    /**
     * The message codes only need to be distinct from each other and from NETWORK_NULL, which means no
     * server instance was available.
     */
    private static final int FIRST_NET_ERR = 2434;
    /**
     * The AFFIRMATIVE codes are posted only by getAffirmative, and the NEGATIVE codes only by
     * getNegative, for both likes and challenges.
     */
    private static final int FIRST_NET_NULL = 2435, AFFIRMATIVE_WIN = 2436, AFFIRMATIVE_ERR = 2437, NEGATIVE_WIN = 2438, NEGATIVE_ERR = 2439;
    @ViewInject(click = "click", id = R.id.topLeaf)
    private TextView topLeaf;
    @ViewInject(click = "click", id = R.id.topRight)
    private TextView topRight;
    @ViewInject(id = R.id.topTitle)
    private TextView topTitle;
    @ViewInject(id = R.id.lv_question)
    private ListView lvChat;
    @ViewInject(click = "click", id = R.id.rl_sr_assist)
    private RelativeLayout rl_btnAssist;
    @ViewInject(click = "click", id = R.id.rl_sr_question)
    private RelativeLayout rl_btnQuestion;
    @ViewInject(id = R.id.rad_assist)
    private Button btnAssist;
    @ViewInject(id = R.id.rad_question)
    private Button btnQuestion;
    private QuestionChatAdapter adapter;
    /**
     * Replaced as a whole on each FIRST_NET_WIN and stays null until the first list has loaded,
     * which the next-item branch checks for.
     */
    private ArrayList<StartReviewBean> arrayList;
    private String questionUUID = "";
    private int step;
    private String suggest = "";
    private Dialog dialogNull;
    /**
     * Index of the next item to show, not the shown one: updateUI shows
     * arrayList.get(listposition) and then increments it.
     */
    private int listposition = 0;
    private LeafDialog dialog;
    private LeafDialog negativedialog;
    /**
     * Review state of the shown item: "" means not yet reviewed, "AFFIRMATIVE" after a like,
     * "NEGATIVE" after a challenge. updateUI resets it for each new item.
     */
    private String isReviewFlag = "";
    private CloudEditText edt;
    private String negativeStr;
    /**
     * Set to 1 by the like button and 2 by the challenge button before a dialog opens, then read
     * by getNegative and by the NEGATIVE_WIN and NEGATIVE_ERR branches.
     */
    private int flag = 0;
    /**
     * Written on a worker thread before the message is posted, and read on the UI thread when that
     * message arrives.
     */
    private String toastStr;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_startreview;
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.topLeaf:// 返回
                defaultFinish();
                break;
            // Once every item has been shown, or while no list has loaded, the list is fetched
            // again; FIRST_NET_WIN then resets listposition to 0.
            case R.id.topRight:// 下一条
                LL.i("listposition___" + listposition);
                if (arrayList != null && listposition < arrayList.size()) {
                    Resources res = getResources();
                    final Drawable zhiyiDrawable = res.getDrawable(R.drawable.icon_zhiyi1);
                    final Drawable zanDrawable = res.getDrawable(R.drawable.icon_zan1);
                    // Restores the unselected icons and makes both buttons clickable again, so the
                    // next item starts with no review shown; FIRST_NET_WIN does the same.
                    btnAssist.setCompoundDrawablesWithIntrinsicBounds(zanDrawable, null, null, null);
                    btnQuestion.setCompoundDrawablesWithIntrinsicBounds(zhiyiDrawable, null, null, null);
                    rl_btnAssist.setClickable(true);
                    rl_btnQuestion.setClickable(true);
                    updateUI();
                } else {
                    bindingData();
                    return;
                }
                break;
            case R.id.rl_sr_assist: {// 点赞
                // The button is disabled before the state check, so a second tap cannot open
                // another dialog. Cancelling the dialog, moving to the next item or reloading the
                // list enables it again.
                rl_btnAssist.setClickable(false);
                LL.i("listposition___" + listposition);
                // Value 1 makes getNegative send a like, type "0" with empty text.
                flag = 1;

                if ("".equals(isReviewFlag)) {
                    initDialog();
                    dialog.show();
                } else if ("AFFIRMATIVE".equals(isReviewFlag)) {
                    showToast("已经点赞，不能重复操作！");
                } else
                    showToast("已经质疑该问题，不能再进行其他操作！");
            }
            break;
            case R.id.rl_sr_question: {// 质疑

                rl_btnQuestion.setClickable(false);
                // Value 2 makes getNegative send a challenge, type "1" with the entered text.
                flag = 2;
                LL.i("listposition___" + listposition);
                if ("".equals(isReviewFlag)) {
                    initNegativeDialog();
                    negativedialog.show();
                } else if ("AFFIRMATIVE".equals(isReviewFlag)) {
                    showToast("已经点赞，不能重复操作！");
                } else
                    showToast("已经质疑该问题，不能再进行其他操作！");
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void setupViews() {
        topLeaf.setVisibility(View.VISIBLE);
        topRight.setVisibility(View.VISIBLE);
        topRight.setText("下一条");
        topTitle.setText("开始点评");

        initLytView();


    }

    @Override
    protected void initialized() {

    }

    private void initLytView() {
        // The adapter gets the list view as well as the context; updateUI later replaces its data
        // with one item's messages.
        adapter = new QuestionChatAdapter(this, lvChat);
        lvChat.setAdapter(adapter);
    }

    @Override
    protected void bindingData() {
        // Every message code handled by receptionMessage dismisses this progress view first,
        // success or not.
        showLoadingProgress("加载聊天记录中");
        NetAccessThread.getInstance().startThread(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                // If there is no server instance, code NETWORK_NULL is sent so the UI can report that the
                // network is not connected.
                mMesg = appContext.getServersMsgInstance();
                if (mMesg != null) {
                    try {
                        // Only the boolean comes back from the call; false is reported as
                        // FIRST_NET_NULL, which shows the empty-content dialog and not an error
                        // toast.
                        boolean isSuccess = ((ServersMessage) mMesg).getReviewList();
                        if (isSuccess) {
                            msg.what = FIRST_NET_WIN;
                        } else {
                            msg.what = FIRST_NET_NULL;
                        }
                    } catch (NetCodeCloudException e) {
                        // strErr is shown by the FIRST_NET_ERR branch. The generic catch below
                        // sets the same code without touching strErr, so the toast shows whatever
                        // strErr already holds.
                        strErr = e.strErr;
                        msg.what = FIRST_NET_ERR;
                    } catch (Exception e) {
                        ERR.printStackTrace(e);
                        LL.i("异常---" + e.toString());
                        msg.what = FIRST_NET_ERR;
                    }
                } else {
                    msg.what = NETWORK_NULL;
                }
                // The null check means a reply is dropped, not delivered, when no handler is set.
                if (uIHandler != null) {
                    uIHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Shows the item at listposition and then moves the index forward. An empty list, or an item
     * without a chat, returns early, leaving the index unchanged.
     */
    private void updateUI() {
        LL.i("listposition);-----" + listposition);

        // The index is not bounds-checked here; the next-item branch only calls this when
        // listposition < arrayList.size().
        if (arrayList.size() > 0 && arrayList.get(listposition).listArrayChat != null) {

            ArrayList<ChatMessageVO> list = arrayList.get(listposition).listArrayChat;
            // Each ChatMessageVO is copied field by field into a CloudChatMessageVO, the type the
            // adapter is given, with the message time passed through Long.valueOf.
            ArrayList<CloudChatMessageVO> list2 = new ArrayList<CloudChatMessageVO>();
            for (ChatMessageVO msgVO : list) {
                CloudChatMessageVO mMsg = new CloudChatMessageVO();
                mMsg.setChatId(msgVO.getChatId());
                mMsg.setId(msgVO.getId());
                mMsg.setMsgStr(msgVO.getMsgStr());
                mMsg.setMsgTime(Long.valueOf(msgVO.getMsgTime()));
                mMsg.setMsgPath(msgVO.getMsgPath());
                mMsg.setMsgUrl(msgVO.getMsgUrl());
                mMsg.setVoiceLength(msgVO.getVoiceLength());
                mMsg.setName(msgVO.getName());
                mMsg.setNameLevel(msgVO.getNameLevel());
                mMsg.setPhotoPath(msgVO.getPhotoPath());
                mMsg.setMsgType(msgVO.getMsgType());
                mMsg.setVoicePlay(msgVO.isVoicePlay());
                mMsg.setSend(msgVO.isSend());
                list2.add(mMsg);
            }

            adapter.setData(list2);
            // Scrolls to the last message, so the end of the transcript is visible.
            lvChat.setSelection(adapter.getCount() - 1);
            listposition++;
            // Clearing the flag lets the like and challenge checks in click accept a review of the
            // new item.
            isReviewFlag = "";
        } else {
            return;
        }


    }

    private void initDialog() {
        if (dialog == null) {
            View layout = LayoutInflater.from(this).inflate(R.layout.dialog_sure_cancle, null);
            dialog = new LeafDialog(this);
            dialog.setContentView(layout);
            dialog.setCancelable(false);

            layout.findViewById(R.id.dialog_cancle).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    rl_btnAssist.setClickable(true);
                    dialog.dismiss();
                }
            });

            layout.findViewById(R.id.dialog_sure).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getNegative(flag);
                }
            });
        }
    }

    /**
     * Sends a like, type "0" with empty text, for the shown item, like getNegative with flag 1 but
     * posting AFFIRMATIVE_WIN or AFFIRMATIVE_ERR and showing no progress view. The UUID is read on
     * the calling thread before the task starts.
     */
    private void getAffirmative() {
        final String questionUUID = arrayList.get(listposition - 1).questionAssitBean.getQuestionUUID();
        NetAccessThread.getInstance().startThread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                mMesg = appContext.getServersMsgInstance();
                if (mMesg != null) {
                    try {
                        String uuid = ((ServersMessage) mMesg).getAffirmativeNegative(questionUUID, "", "0");
                        // An empty UUID in the reply counts as a failure, like an exception or a
                        // missing server instance; each failure path sets the same toast text.
                        if ("".equals(uuid)) {
                            toastStr = "操作失败";
                            msg.what = AFFIRMATIVE_ERR;
                        } else {
                            msg.what = AFFIRMATIVE_WIN;
                        }
                    } catch (NetCodeCloudException ne) {
                        toastStr = "操作失败";
                        msg.what = AFFIRMATIVE_ERR;
                        ERR.printStackTrace(ne);
                    } catch (Exception e) {
                        toastStr = "操作失败";
                        msg.what = AFFIRMATIVE_ERR;
                        ERR.printStackTrace(e);
                    }
                } else {
                    toastStr = "操作失败";
                    msg.what = AFFIRMATIVE_ERR;
                }
                if (uIHandler != null) {
                    uIHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Submits the review for the current item. A flag of 1 sends type "0" with no text; any
     * other value sends type "1" with negativeStr.
     */
    private void getNegative(final int flag) {
        showLoadingProgress("提交数据中", 1);
        // updateUI has already moved the index past the shown item, so the current item is one
        // back: after the first item loads, listposition is 1 and this reads arrayList.get(0).
        final String questionUUID = arrayList.get(listposition - 1).questionAssitBean.getQuestionUUID();
        NetAccessThread.getInstance().startThread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                mMesg = appContext.getServersMsgInstance();
                if (mMesg != null) {
                    try {
                        String uuid;

                        // The flag parameter is captured when the task is created, so a later
                        // change to the field does not change what this task sends.
                        if (flag == 1)
                            uuid = ((ServersMessage) mMesg).getAffirmativeNegative(questionUUID, "", "0");
                        else
                            uuid = ((ServersMessage) mMesg).getAffirmativeNegative(questionUUID, negativeStr, "1");
                        // As in getAffirmative, an empty reply UUID is treated as a failure.
                        if ("".equals(uuid)) {
                            toastStr = "操作失败";
                            msg.what = NEGATIVE_ERR;
                        } else {
                            msg.what = NEGATIVE_WIN;
                        }
                    } catch (NetCodeCloudException ne) {
                        toastStr = "操作失败";
                        msg.what = NEGATIVE_ERR;
                        ERR.printStackTrace(ne);
                    } catch (Exception e) {
                        toastStr = "操作失败";
                        msg.what = NEGATIVE_ERR;
                        ERR.printStackTrace(e);
                    }
                } else {
                    toastStr = "操作失败";
                    msg.what = NEGATIVE_ERR;
                }
                if (uIHandler != null) {
                    uIHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Built once and reused; the text is cleared on cancel and after each submit, so a reopened
     * dialog starts empty.
     */
    private void initNegativeDialog() {
        if (negativedialog == null) {
            View layout = LayoutInflater.from(this).inflate(R.layout.dialog_negative, null);
            negativedialog = new LeafDialog(this);
            negativedialog.setContentView(layout);
            edt = (CloudEditText) layout.findViewById(R.id.dialog_edt_negative);
            edt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing FLAG_ALT_FOCUSABLE_IM on the dialog window lets the edit box use
                    // the soft keyboard once it is tapped.
                    negativedialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                }
            });
            layout.findViewById(R.id.dialog_negative_cancle).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    edt.setText("");
                    rl_btnQuestion.setClickable(true);
                    negativedialog.dismiss();
                }
            });
            layout.findViewById(R.id.dialog_negative_sure).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is trimmed first, so input of only spaces is refused with a toast
                    // and the dialog stays open.
                    negativeStr = edt.getText().toString().trim();
                    if (!"".equals(negativeStr)) {
                        // negativeStr is stored in the field before the call, and the worker
                        // thread reads it from there when it builds the request.
                        getNegative(flag);
                        edt.setText("");
                    } else {
                        showShortToast("质疑内容不能为空");
                    }

                }
            });
        }
    }

    /**
     * Runs on the UI thread for each code posted by bindingData, getAffirmative and getNegative.
     */
    @Override
    protected void receptionMessage(Message msg) {
        dismissLoadingProgress();
        switch (msg.what) {
            case FIRST_NET_ERR:
                showShortToast(strErr);
                break;
            case FIRST_NET_NULL:
                showDialog();
                break;
            case FIRST_NET_WIN:
                Resources res = getResources();
                final Drawable zhiyiDrawable = res.getDrawable(R.drawable.icon_zhiyi1);
                final Drawable zanDrawable = res.getDrawable(R.drawable.icon_zan1);
                btnAssist.setCompoundDrawablesWithIntrinsicBounds(zanDrawable, null, null, null);
                btnQuestion.setCompoundDrawablesWithIntrinsicBounds(zhiyiDrawable, null, null, null);
                rl_btnAssist.setClickable(true);
                rl_btnQuestion.setClickable(true);

                // The index is reset before the new list is read, so a reload always starts from
                // the first item.
                listposition = 0;

                // The worker thread only reports success. The list itself is read here from the
                // application under the START_REVIEW_LIST key.
                arrayList = (ArrayList<StartReviewBean>) appContext.loadTransferData(TransferDescribe.START_REVIEW_LIST);

                // The first item is read without a size check. If it has no chat, the
                // empty-content dialog is shown and listposition stays 0.
                if (arrayList.get(listposition).listArrayChat != null) {
                    updateUI();
                } else {
                    showDialog();
                }


                break;
            case NETWORK_NULL:
                showShortToast("网络没有连接,请连接后重试");
                break;
            case AFFIRMATIVE_WIN:
                // Swaps in the selected like icon; isReviewFlag then makes further taps on either
                // button show a toast and send nothing.
                dialog.dismiss();
                isReviewFlag = "AFFIRMATIVE";
                Resources res2 = getResources();
                final Drawable zanDrawable2 = res2.getDrawable(R.drawable.icon_zan);
                btnAssist.setCompoundDrawablesWithIntrinsicBounds(zanDrawable2, null, null, null);
                break;
            case AFFIRMATIVE_ERR:
                dialog.dismiss();
                showShortToast(toastStr);
                break;
            case NEGATIVE_WIN:
                // The flag field tells which dialog sent the request: 1 means the like dialog, any
                // other value the challenge dialog.
                if (flag == 1) {
                    dialog.dismiss();
                    isReviewFlag = "AFFIRMATIVE";
                    Resources res3 = getResources();
                    final Drawable zanDrawable3 = res3.getDrawable(R.drawable.icon_zan);
                    btnAssist.setCompoundDrawablesWithIntrinsicBounds(zanDrawable3, null, null, null);
                } else {
                    negativedialog.dismiss();
                    isReviewFlag = "NEGATIVE";
                    Drawable zhiyiDrawable2 = getResources().getDrawable(R.drawable.icon_zhiyi);
                    btnQuestion.setCompoundDrawablesWithIntrinsicBounds(zhiyiDrawable2, null, null, null);
                }
                break;
            case NEGATIVE_ERR:
                // On failure, only the open dialog is closed and isReviewFlag stays "". The tapped
                // button stays unclickable until the next item is shown or the list is reloaded.
                if (flag == 1) {
                    dialog.dismiss();
                    showShortToast(toastStr);
                } else {
                    negativedialog.dismiss();
                    showShortToast(toastStr);
                }
                break;

            default:
                break;
        }
    }

    /**
     * A new dialog is built on each call, and the custom layout is set on its window only after
     * show().
     */
    private void showDialog() {
        View viewDl = LayoutInflater.from(this).inflate(R.layout.dialog_contentempty, null);
        dialogNull = new AlertDialog.Builder(this).create();
        dialogNull.show();
        dialogNull.getWindow().setContentView(viewDl);
        Button btnSend = (Button) viewDl.findViewById(R.id.dialog_empty_sure);
        btnSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogNull.dismiss();
            }
        });
    }


}
