/*
 * Drives the expert home screen: it greets the user, loads a head picture, flags unread messages,
 * switches the answering state with a timed countdown, and offers newly pushed questions for
 * grabbing. Network work runs on threads from startThread, and each thread posts a Message to
 * uIHandler, whose receptionMessage then updates the screen according to HEAD_WIN, SUBMIT_WIN,
 * their negatives, 1 or 3. The answering state is kept both in isONAnswer and in the preferences;
 * onResume reads it back and onPause cancels the countdown. Pending questions come from the
 * application's new-answer key set, which inspectNewAnswerData reads and prunes.
 */
package com.cloud.specialse.activitys.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerFragment;
import com.cloud.app.assist.CloudFIleGetNET;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.app.vo.CloudChatMessageVO;
import com.cloud.specialse.activity.AnswerChatActivity;
import com.cloud.specialse.activity.MessageCenterActivity;
import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.control.assist.SignInPreferences;
import com.cloud.specialse.control.deploy.ChatAtyInState;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.view.HomeAnswerBtnView;
import com.quatabex.expert.R;

import java.io.File;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Set;

import leaf.mo.extend.view.Dialog.LeafDialog;
import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.ImageTool;
import leaf.mo.utils.LL;
import leaf.mo.utils.StringTool;

/**
 * 首页面 Fragment
 *
 */
public class HomeFragment extends BaseHandlerFragment {
	// 头像获取成功
	private static final int HEAD_WIN = 84;

	// 提交答题状态
    private static final int SUBMIT_WIN = 2321;
	/** 答题信息*/
	private LeafDialog answerDialog;
	/**
	 * Shown instead of answerDialog when answering is already on; both are built once on first use
	 * and reused.
	 */
	private LeafDialog answerOFFDialog;
	/**
	 * Reusable dialog offering a pushed question to grab; dialogText is its title view and exists
	 * only after initDialog has run.
	 */
	private LeafDialog dialog;
	private TextView dialogText;
    // 问候语
    @ViewInject(id = R.id.tv_home_question_hello)
    private TextView tvHello;
    //头像
    @ViewInject(id = R.id.iv_home_head_picture)
    private ImageView ivPicture;
    // 问候语
    @ViewInject(id = R.id.ryt_home_hello)
    private LinearLayout lytHello;
    // 消息
    @ViewInject(click = "click", id = R.id.tv_home_news)
    private TextView tvNews;
    // 答案按钮
    @ViewInject(click = "click", id = R.id.btn_home_answer_start)
    private HomeAnswerBtnView btnStart;
    // 标题栏
    @ViewInject(id = R.id.tv_home_title)
    private TextView tvTitle;

    // 是否处于答题状态
    private boolean isONAnswer = false;
    private SignInPreferences preferences;
    
    /**
     * Countdown for the current answering period; replaced by each startAnswerAlarm and cancelled
     * in onPause.
     */
    private AnswerCountDownTimer answerTimer = null;
    //头像地址
    private String photoPath = "";
    private String photoDir;
    
    /**
     * True while the grab dialog is visible, so that showNewAnswerDialog does not refill it; the
     * dismiss listener resets it.
     */
    private Boolean isDialogShow = false;
    /**
     * Question ID from the selected key, used for the grab request, the chat screen and message
     * cleanup.
     */
    private String questionUUID = "";
    /**
     * Selected key in the form start millis, question ID, lifetime seconds, separated by commas.
     */
    private String tempNewAnswerKey = "";
    /**
     * Messages of the selected question; the first one's text fills the dialog, and the whole list
     * goes to the chat screen after a won grab.
     */
    private ArrayList<CloudChatMessageVO> tempChatList = null;
    public boolean isTopside = false;
    
    @Override
	protected int getLayoutID() {
		return R.layout.activity_main_fragment_home;
	}

	@Override
	protected void setupViews() {
		tvTitle.setText("云种养");
		String tempName = appContext.getUserPreferencesInstance().getUserName();
		// An empty name and the literal text null both count as missing, which gives the plain
		// greeting.
		if(!TextUtils.isEmpty(tempName)&&!"null".equals(tempName)){
			tvHello.setText("尊敬的 "+tempName+" 您好");
		}else{
			tvHello.setText("您好");
		}
		// Off until onResume applies the stored state for a logged-in user.
		btnStart.setIsON(false,0l);
	}

	@Override
	protected void initialized() {
		// 初始化基本数据
		preferences = (SignInPreferences) appContext.getUserPreferencesInstance();
		//头像地址
		photoPath = preferences.getHeadImg();
		// Without a usable stored path a rounded bundled icon is shown straight away.
		if(TextUtils.isEmpty(photoPath)||"null".equals(photoPath)){
			isDefaultBindingData = false;
			//头像
			Bitmap bm = BitmapFactory.decodeResource(getResources(),R.drawable.icon_expert_big);
			bm = ImageTool.roundBitmap(bm);
			ivPicture.setImageBitmap(bm);
		}else{
			isDefaultBindingData = true;
			
		}
		photoDir = appContext.cFilePath.basePath+"/photo";
		File file = new File(photoDir);
		if(!file.exists()){
			// mkdir creates only the last path element, so basePath must already exist.
			file.mkdir();
		}
	}

	@Override
	protected void bindingData() {
		startThread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				// photoPath is replaced by what getFile2NET returns, and HEAD_WIN then decodes it
				// as a file; a failure posts -HEAD_WIN, which keeps the current image.
				try {
					//获取头像地址
					photoPath = CloudFIleGetNET.getFile2NET(photoPath,photoDir, true);
					msg.what = HEAD_WIN;
				} catch (Exception e) {
					msg.what = -HEAD_WIN;
					ERR.printStackTrace(e);
				}
				if (uIHandler != null)
					uIHandler.sendMessage(msg);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// 清除通知栏信息
		appContext.clearNotificationNew("", false);
        // The answering state is restored only for a logged-in user; the message icon refreshes in
        // either case.
        if(appContext.getUserPreferencesInstance().getLoginState()){
        	isONAnswer= preferences.getStartAnswer();
        	if(isONAnswer){
        		// startAnswerAlarm turns the state off by itself when the saved period has already
        		// run out.
        		startAnswerAlarm();
        	}else{
        		btnStart.setIsON(false,0l);
        	}
        	Long startTime = ((GrowApplication) appContext).getUserPreferencesInstance().getStartAnswerTime();
        	LL.d(">>>>>>startTime:"+StringTool.convertTime(startTime+""));
        	LL.i("isONAnswer:"+isONAnswer);
        }
		updateMessageShow();//刷新信息
	}
	/**
	 * Like showNewAnswerDialog, but it builds the dialog first and always clears the application's
	 * isNewAnswerMsg flag, even when no question is shown.
	 */
	public void judgeNewAnswer(){
		
		initDialog();
		if(!isDialogShow){
			tempChatList = inspectNewAnswerData();
			if(tempChatList!=null){
				dialogText.setText(tempChatList.get(0).getMsgStr());
				dialog.show();
				isDialogShow =true;
			}
		}  
		
		((GrowApplication)appContext).isNewAnswerMsg = false;
	}
	
	

	@Override
	public void onPause() {
		// With the timer cancelled, onFinish cannot fire while paused; onResume starts a new timer
		// from the saved start time.
		super.onPause();
		// 关闭倒计时的监听
		stoptAnswerAlarm();
		((GrowApplication) appContext).setHomeBroadcast(false);
	}

	/** 页面触发事件 */
	public void click(View v) {
		switch (v.getId()) {
		case R.id.tv_home_news:
			startActivity(MessageCenterActivity.class);
			break;
		case R.id.btn_home_answer_start:
			showAnswerStartDialog();
			break;

		default:
			break;
		}
	}
	
	/** 显示答题状态提示 */
	private void showAnswerStartDialog() {
		// Both dialogs' confirm buttons call submitAnswerStart, which requests the state opposite
		// to the current one.
		if(isONAnswer){
			initAnswerDialogOFF();
			answerOFFDialog.show();
		}else{
			initAnswerDialog();
			answerDialog.show();
		}
		
	}
	private void initAnswerDialog() {
		if (answerDialog == null) {
			answerDialog = new LeafDialog(getActivity());
			View answerView = LayoutInflater.from(getActivity()).inflate(
					R.layout.dialog_answer_question_hint, null);
			answerDialog.setContentView(answerView);
			// Measured with unspecified size so that content taller than the app's maximum dialog
			// height is capped, while shorter content wraps.
			answerView.measure(0,0);
			int contentHeight = answerView.getMeasuredHeight();
			answerDialog.setScreen(appContext.dialogWidth,contentHeight>appContext.dialogHeight?appContext.dialogHeight:LayoutParams.WRAP_CONTENT);
			// 抢答
			answerView.findViewById(R.id.dialog_answer_go).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					submitAnswerStart();
				}
			});
			// 关闭
			answerView.findViewById(R.id.dialog_answer_colse).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					answerDialog.dismiss();
				}
			});
		}
	}
	private void initAnswerDialogOFF() {
		if (answerOFFDialog == null) {
			answerOFFDialog = new LeafDialog(getActivity());
			View answerView = LayoutInflater.from(getActivity()).inflate(
					R.layout.dialog_answer_question_hint_off, null);
			answerOFFDialog.setContentView(answerView);
			answerView.measure(0,0);
			int contentHeight = answerView.getMeasuredHeight();
			answerOFFDialog.setScreen(appContext.dialogWidth,contentHeight>appContext.dialogHeight?appContext.dialogHeight:LayoutParams.WRAP_CONTENT);
			// off
			answerView.findViewById(R.id.dialog_answer_off).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					submitAnswerStart();
				}
			});
			// 关闭
			answerView.findViewById(R.id.dialog_answer_colse).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					answerOFFDialog.dismiss();
				}
			});
		}
	}
	
	/** 提交是否开始答题 */
	private void submitAnswerStart() {
		// The loading indicator is closed by receptionMessage whatever result arrives.
		showLoadingProgress("更新状态中",1);
		startThread(new Runnable() {
			@Override
			public void run() {
				// The outer thread only starts this second thread, which performs the request.
				startThread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						mMesg = appContext.getServersMsgInstance();
						if (mMesg != null) {
							// The requested state is the inverse of isONAnswer, and isONAnswer
							// flips only when SUBMIT_WIN is handled. When switching on with
							// isDayFirstAnswerOn true, the stored answer time is sent too, then
							// reset to zero and the current time recorded.
							try {
								((ServersMessage) mMesg).submitAnswerState(!isONAnswer);
								// 发送答题时长
								if (!isONAnswer && preferences.isDayFirstAnswerOn()) {
									((ServersMessage) mMesg).submitAnswerContinueTime(preferences.getAnswerContinueTime());
									preferences.setAnswerContinueTime(0L);
									preferences.setDayFirstAnswerOn(System.currentTimeMillis());
								}
								// Reached only when every request succeeded; after an exception
								// strErr holds the toast text.
								msg.what = SUBMIT_WIN;
							} catch (NetCodeCloudException e) {
								strErr = e.strErr;
								msg.what = -SUBMIT_WIN;
								ERR.printStackTrace(e);
							} catch (Exception e) {
								strErr = "更改状态失败";
								msg.what = -SUBMIT_WIN;
								ERR.printStackTrace(e);
							}
						} else {
							msg.what = NETWORK_NULL;
						}

						if (uIHandler != null)
							uIHandler.sendMessage(msg);
					}
				});
			}
        });
	}

	@Override
	protected void receptionMessage(Message msg) {
		// Every result, the head picture ones included, closes the switch dialogs and the loading
		// indicator and releases the isLodingData guard.
		if(answerDialog!=null){
			answerDialog.dismiss();
		}
		if(answerOFFDialog!=null){
			answerOFFDialog.dismiss();
		}
		dismissLoadingProgress();
		isLodingData = false;
		switch (msg.what) {
		case NETWORK_NULL:
			showShortToast("网络没有连接,请连接后重试");
			break;
		case -SUBMIT_WIN:
			showShortToast(strErr);
			break;
		case SUBMIT_WIN:
			// Switching on restarts the countdown from the saved start time; switching off clears
			// notifications, cancels the timer and stores the off state.
			isONAnswer = !isONAnswer;
			if(isONAnswer){
				startAnswerAlarm();
			}else{
				//清除通知栏信息
				((GrowApplication)appContext).removeNewAnswer();
				
				// 关闭倒计时的监听
				stoptAnswerAlarm();
				btnStart.setIsON(false,0l);
				((GrowApplication) appContext).getUserPreferencesInstance().setStartAnswer(false);
			}
			break;
		case -HEAD_WIN:
			//头像
			break;
		case HEAD_WIN:
			// Scales the saved file toward 90 by 90 before rounding it.
			Bitmap bm =ImageTool.suitBitmap(photoPath, 90, 90);
			bm = ImageTool.roundBitmap(bm);
			ivPicture.setImageBitmap(bm);
			break;
		// Result 1 is a successful grab: the start time is saved, the chat messages are handed
		// over under questionUUID, and the chat screen opens with HOME_PUSH_IN.
		case 1: //抢答成功
			dialog.dismiss();
			
			long startTime = System.currentTimeMillis();
            ((GrowApplication) appContext).getUserPreferencesInstance().setStartAnswerTime(startTime);
            LL.d(">>>>>>VALUE_WIN___startTime:"+StringTool.convertTime(startTime+""));
			appContext.savaTransferData(questionUUID,tempChatList);
			Bundle tB = new Bundle();
            tB.putString("id", questionUUID);
            tB.putInt("inFlag", ChatAtyInState.HOME_PUSH_IN);
            startActivity(AnswerChatActivity.class, tB);
            
            ((GrowApplication)appContext).removeNewAnswer(tempNewAnswerKey);
            // The chat's message is kept and updated here, while losing or skipping the question
            // deletes it.
            appContext.getSystemMsgInstance().updateMsg4ChatId(questionUUID);
			break;
		// A lost grab drops the question's notification and message, then offers the next valid
		// question, if any.
		case 3: //抢答失败
			if(dialog!=null){
				dialog.dismiss(); 
			}
			isDialogShow = false;
			if(tempNewAnswerKey!=null){
				((GrowApplication)appContext).removeNewAnswer(tempNewAnswerKey);//通知栏消失
				appContext.getSystemMsgInstance().deleteMsg4ChatId(questionUUID);
			}
			initDialog();
			showNewAnswerDialog();
			// strErr is set only by a NetCodeCloudException, so a false reply or another exception
			// shows whatever text strErr held before.
			showShortToast(strErr);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示新的聊天
	 */
	public void showNewAnswerDialog() {
		// Needs initDialog to have run, because dialog and dialogText are used without a null
		// check.
		LL.i("showNewAnswerDialog...IN:"+isDialogShow);
		if(!isDialogShow){
			tempChatList = inspectNewAnswerData();
			if(tempChatList!=null){
				dialogText.setText(tempChatList.get(0).getMsgStr());
				dialog.show();
				isDialogShow =true;
			}
		}
	}

	private void updateMessageShow() {
		// The top icon follows the stored new-message flag; the drawables are cleared before it is
		// set.
		if(preferences.getNewMessage()){
			tvNews.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			tvNews.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.top_news, 0, 0);
		}else{
			tvNews.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			tvNews.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.top_news_null, 0, 0);
		}
		
        
	}
	
	public void initDialog(){
		if (dialog == null) {
			dialog = new LeafDialog(getActivity());
			// Keeps isDialogShow in step however the dialog is closed.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					isDialogShow = false;
				}
			});
			View newView = LayoutInflater.from(getActivity()).inflate(
					R.layout.dialog_new_question, null);
			
			dialog.setContentView(newView);
			newView.measure(0, 0);
			// Unlike the switch dialogs, the measured height is used without a cap.
			dialog.setScreen(appContext.dialogWidth,newView.getMeasuredHeight());
			
			dialogText = (TextView)dialog.findViewById(R.id.dialog_title);
			// 抢答
			dialog.findViewById(R.id.dialog_go).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					submitGrab();
				}
			});
			// 关闭
			dialog.findViewById(R.id.dialog_colse).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					
					((GrowApplication)appContext).removeNewAnswer(tempNewAnswerKey);//通知栏消失
					appContext.getSystemMsgInstance().deleteMsg4ChatId(questionUUID);
					
					// Skipping moves to the next valid question within the same open dialog, and
					// closes it when none is left.
					tempChatList = inspectNewAnswerData();
					if(tempChatList!=null){
						String str = tempChatList.get(0).getMsgStr();
						LL.i("setOnClickListener:"+str);
						dialogText.setText(str);
						isDialogShow = true;
					}else{
						dialog.dismiss();
					}
				}
			});
			// 关闭
			dialog.findViewById(R.id.dialog_question_close).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
		}
	}
	/**
	 * Example: key 5000000,q7,60 starts at 5000 s; at 5030 s its age of 30 is under 60, so q7 is
	 * selected and the loop stops, while at 5090 s the key is removed. Expired keys met before the
	 * first valid one are removed from the app and from the system messages. An empty set returns
	 * null.
	 */
	public ArrayList<CloudChatMessageVO> inspectNewAnswerData() throws ConcurrentModificationException{
		ArrayList<CloudChatMessageVO> tempData = null;
		Set<String> newAnswerKey = ((GrowApplication)appContext).getNewAnswerKey();
		if(newAnswerKey.size()<1){
			return null;
		}
		for(String key:newAnswerKey){
			long startSeconds = Long.valueOf(key.split(",")[0])/1000;
			long nowSeconds = System.currentTimeMillis()/1000;
			long lifetimeSeconds = Long.valueOf(key.split(",")[2]);
			// A start time in the future also fails this test and is removed.
			if(nowSeconds>=startSeconds && nowSeconds - startSeconds < lifetimeSeconds){
				tempNewAnswerKey = key;
				//newAnswerKey 中存储了 开始时间 订单ID 经过的秒数
				questionUUID = key.split(",")[1];
				break;
			}else{
				((GrowApplication)appContext).removeNewAnswer(key);//通知栏消失
				appContext.getSystemMsgInstance().deleteMsg4ChatId(key.split(",")[1]);
			}
		}
		// tempNewAnswerKey is a field, so when no key matched in this call it still holds the key
		// chosen earlier.
		if(!("".equals(tempNewAnswerKey))){
			tempData = ((GrowApplication)appContext).getNewAnswer(tempNewAnswerKey);
		}
		return tempData;
	}
	
	
	
	
	/** 提交抢单 */
	private void submitGrab() {
		// Blocks a second grab while one is in flight; the worker clears the guard after posting,
		// and so does receptionMessage.
		if (!isLodingData) {
			isLodingData = true;
		
			startThread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					mMesg = appContext.getServersMsgInstance();
					if (mMesg != null) {
						try {
							// A true reply maps to 1, while false or any exception maps to 3;
							// receptionMessage acts on these codes for grab results.
							if (((ServersMessage) mMesg).submitGrab(questionUUID))
								msg.what = 1;
							else
								msg.what = 3;
						} catch (NetCodeCloudException e) {
							strErr = e.strErr;
							msg.what = 3;
							ERR.printStackTrace(e);
						} catch (Exception e) {
							ERR.printStackTrace(e);
							msg.what = 3;
						}
					} else {
						LL.i("INRUN__NULL");
						msg.what = NETWORK_NULL;
					}
					if (uIHandler != null)
						uIHandler.sendMessage(msg);
					isLodingData = false;
				}
			});
		}
	}
	
	
	
	/** 开启答题倒计时 */
	private void startAnswerAlarm(){
		Long startTime = preferences.getStartAnswerTime();
		Long intervalTime = preferences.getAnswerTime();
		Long nowTime = System.currentTimeMillis();
		// Example: an answer time of 3600000 ms and a start 1200000 ms ago give a 2400000 ms
		// countdown, and the button shows the stored continue time plus 1200 seconds. Math.abs
		// makes a start time in the future count as elapsed as well.
		Long time = Math.abs(nowTime-startTime);
		
		if(time<intervalTime){
			answerTimer = new AnswerCountDownTimer(intervalTime-time, 1000);
			answerTimer.start();
			isONAnswer = true;
			btnStart.setIsON(true,preferences.getAnswerContinueTime()+(time/1000));
		}else{
			// An expired period is also written back to the preferences as off.
			preferences.setStartAnswer(false);
			isONAnswer = false;
			btnStart.setIsON(false,0l);
		}
    }
    /** 停止答题倒计时 */
    private void stoptAnswerAlarm(){
    	if (answerTimer != null) {
			answerTimer.cancel();
		}
    }
	
	/**
	 * onTick does nothing; onFinish turns answering off in the field and the preferences and
	 * resets the button.
	 */
	private class AnswerCountDownTimer extends CountDownTimer {
		public AnswerCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
//			答题时间结束 状态变成未答题
			isONAnswer = false;
			preferences.setStartAnswer(false);
			btnStart.setIsON(false,0l);
		}
		@Override
		public void onTick(long millisUntilFinished) {
		}
    }
}
