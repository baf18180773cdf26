/*
 * Lists the stored system messages in reverse storage order and lets the user mark them read,
 * batch-delete them, and open their targets: a web page, an answer chat, or a dialog that claims a
 * new question. getMsgList reloads the list from the system-message store and runs again after
 * every change. It keeps messageArrayList and adapterData as the same list object the adapter
 * shows, so list positions match rows. Claiming runs submitGrab on a worker thread, which posts
 * what 1, 3 or NETWORK_NULL to receptionMessage on the UI handler. answerChat carries the question
 * between the dialog, the thread and that handler.
 */
package com.cloud.specialse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.app.vo.CloudChatMessageVO;
import com.cloud.app.vo.SystemMsgVO;
import com.cloud.specialse.adapter.MessageCenterAdapter;
import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.control.assist.SignInPreferences;
import com.cloud.specialse.control.deploy.ChatAtyInState;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.utils.PubUtils;
import com.quatabex.expert.R;

import java.util.ArrayList;
import java.util.Collections;

import leaf.mo.extend.view.Dialog.LeafDialog;
import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.LL;

public class MessageCenterActivity extends BaseHandlerActivity{

    @ViewInject(id=R.id.list_messagecenter,itemClick = "click")
    private ListView list_messagecenter; 
    @ViewInject(id = R.id.ll_messagecenter_bottom)
    private LinearLayout ll_bottom;
    @ViewInject(id=R.id.topLeaf,click = "click")
    private TextView back;
    
    
    /**
     * After getMsgList this is the same list object as adapterData, so item clicks index the rows
     * the adapter shows.
     */
    private ArrayList<SystemMsgVO> messageArrayList;
    @ViewInject(id=R.id.btn_Allread,click="click")
    private Button btn_Allread;
    @ViewInject(id=R.id.btn_select,click="click")
    private Button btn_select;
    @ViewInject(id=R.id.topRight,click="click")
    private TextView cancle;
    private MessageCenterAdapter adapter;
    private LeafDialog dialog;
    private TextView dialogText;
    private ArrayList<SystemMsgVO> adapterData;
    
    /**
     * Chat message for the question currently offered in the dialog; showNewAnswerDialog sets it,
     * and the dialog buttons, the grab thread and receptionMessage read it later.
     */
    private CloudChatMessageVO answerChat =null; 
    
	/**
	 * Batch-delete mode is kept only in btn_select's label: "批量删除" means normal mode and "删除"
	 * means select mode, so the strings compared below must match the ones set.
	 */
	public void click(View v) {
		switch (v.getId()) {
		case R.id.topLeaf:
			this.defaultFinish();
			break;
		// Cancel leaves select mode by rebuilding a non-selecting adapter over the same data and
		// dropping the selection in questionId, without deleting anything.
		case R.id.topRight:
			adapter = new MessageCenterAdapter(MessageCenterActivity.this,adapterData,false);
			list_messagecenter.setAdapter(adapter);
			adapter.questionId = null;
			cancle.setVisibility(View.GONE);
			btn_select.setText("批量删除");
			break;
		case R.id.btn_Allread:
			for (int i = 0; i < messageArrayList.size(); i++) {
				messageArrayList.get(i).setRead(true);
			}
			// Writes every read flag back to the store in one call, so the change survives a
			// reload.
			appContext.getSystemMsgInstance().updateMsg(messageArrayList);
			adapter.notifyDataSetChanged();
			break;
			
		case R.id.btn_select:
			LL.i(btn_select.getText().toString().trim());
			if ("批量删除".equals(btn_select.getText().toString())) {
				btn_select.setText("删除");
				cancle.setVisibility(View.VISIBLE);
				// A fresh adapter in selection mode starts with its own questionId, which collects
				// the rows to delete.
				adapter = new MessageCenterAdapter(MessageCenterActivity.this,adapterData,true);
				list_messagecenter.setAdapter(adapter);
			}else if("删除".equals(btn_select.getText().toString())){
				btn_select.setText("批量删除");
				cancle.setVisibility(View.GONE);
				// Deletes the selected ids, then reloads and reverses the list the same way
				// getMsgList does, so rows keep their displayed order.
				appContext.getSystemMsgInstance().deleteMsg(adapter.questionId);
				adapterData = messageArrayList = appContext.getSystemMsgInstance().getList();
				Collections.reverse(adapterData);
				adapter.notifyDataSetChanged();
				adapter = new MessageCenterAdapter(MessageCenterActivity.this,adapterData,false);
				list_messagecenter.setAdapter(adapter);
				adapter.questionId = null;
			}
		default:
			break;
		}
	}
    
	@Override
	protected void onResume() {
		super.onResume();
        // Each time the screen returns, the system notification and the stored new-message flag
        // are cleared.
        appContext.clearNotificationSystem();
        ((GrowApplication)appContext).getUserPreferencesInstance().setNewMessage(false);
	}
	@Override
	protected int getLayoutID(){
		return R.layout.activity_message_center;
	}

	@Override
	protected void setupViews() {
		cancle.setText("取消");
		cancle.setVisibility(View.GONE);
		Intent intent = getIntent();
		if(null != intent){
			Bundle b = intent.getExtras();
			if(null != b){
				// When opened with IS_NOWUUID true, the screen only marks the message with that id
				// read, sets isChatBottom and finishes before showing anything.
				boolean isUUID = b.getBoolean("IS_NOWUUID", false);
				if(isUUID){
					String uuid = b.getString("id", "");
					if(PubUtils.isNotEmptyString(uuid)){
						checkMessage(uuid);
					}
					appContext.isChatBottom = true;
					this.defaultFinish();
				}
			}
		}
	}
    
	@Override
	protected void initialized() {
		appContext.clearNewMessageNumber(2, null);
		
		list_messagecenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				SystemMsgVO systemMsgVO = messageArrayList.get(position);
				systemMsgVO.setRead(true);
				appContext.getSystemMsgInstance().updateMsg(systemMsgVO);
				adapter.notifyDataSetChanged();
				
			        // Both checks run, so a message that is both a URL and a chat opens the web
			        // page and then the chat handling below.
			        if (messageArrayList.get(position).isURL()) {
					Bundle bundle = new Bundle();
					bundle.putString("URL", messageArrayList.get(position).getTarget());
					startActivity(WebViewActivity.class, bundle);
				}
				if (systemMsgVO.isChat()) {
					// Type 5 messages go through the claim dialog; other chat messages open the
					// chat directly, and only when a chat id is present.
					if(systemMsgVO.getMsgType() == 5){
						showNewAnswerDialog(systemMsgVO.getChatId());
					}else{
						if (PubUtils.isNotEmptyString(messageArrayList.get(position).getChatId())) {
							Bundle bundle = new Bundle();
							bundle.putString("id", messageArrayList.get(position).getChatId());
							bundle.putString("askerUid", messageArrayList.get(position).getAskerUid());
							bundle.putInt("inFlag", ChatAtyInState.MESSAGECENTER_IN);
						     startActivity(AnswerChatActivity.class, bundle);
						}
					}
				}
			}
		});
		getMsgList();
	}

    /**
     * The bottom action bar is shown only when there is at least one message.
     */
    private void showBottom(ArrayList<SystemMsgVO> array){
        if(array.size()>0){
            ll_bottom.setVisibility(View.VISIBLE);
        }else{
            ll_bottom.setVisibility(View.GONE);
        }
    }
	
	private void getMsgList() {
		messageArrayList = appContext.getSystemMsgInstance().getList();
		// Reverses the stored list in place. The adapter is attached only when the list is
		// non-empty, so with no messages the list view has no adapter.
		Collections.reverse(messageArrayList);
		adapterData = messageArrayList;
		LL.d("messageArrayList.s:" + messageArrayList.size());
		list_messagecenter.setAdapter(null);
		if (messageArrayList.size() > 0) {
			adapter = new MessageCenterAdapter(MessageCenterActivity.this,adapterData,false);
			list_messagecenter.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		this.showBottom(messageArrayList);
	}

	@Override
	protected void bindingData() {

	}

	@Override
	protected void receptionMessage(Message msg) {
		switch (msg.what) {
		case NETWORK_NULL:
			this.showShortToast("网络没有连接,请连接后重试");
			break;
		// what 1 means the claim succeeded: the question's new-answer mark is removed, its
		// messages are updated, the start time is stored and the answer chat is opened.
		case 1:
			    dialog.dismiss();
			    if(answerChat != null){
			    	((GrowApplication)appContext).removeNewAnswer4UUID(answerChat.getChatId());
			    	appContext.getSystemMsgInstance().updateMsg4ChatId(answerChat.getChatId());
			    	getMsgList();
					long startTime = System.currentTimeMillis();
					((GrowApplication)appContext).getUserPreferencesInstance().setStartAnswerTime(startTime);
					Bundle tB = new Bundle();
	                tB.putString("id", answerChat.getChatId());
			 	    tB.putInt("inFlag", ChatAtyInState.MESSAGECENTER_IN);
	                startActivity(AnswerChatActivity.class, tB);
			    }
			break;
		// what 3 means the claim failed or threw: the question's messages are deleted and strErr
		// is shown, which the thread sets on NetCodeCloudException.
		case 3:
			if(dialog != null)dialog.dismiss();
			if(answerChat != null){
				((GrowApplication)appContext).removeNewAnswer4UUID(answerChat.getChatId());
				appContext.getSystemMsgInstance().deleteMsg4ChatId(answerChat.getChatId());
				getMsgList();
			}
			showShortToast(this.strErr);
			break;
		default:
			break;
		}
	}
    /**
     * Returns the first stored chat message of the question only when its type is 1; returns null
     * when there are no messages or the first has any other type.
     */
    private CloudChatMessageVO getAnswerChat(String questionUUID){
    	 ArrayList<CloudChatMessageVO> list = appContext.getChatMsgInstance().getList(questionUUID);
    	 if(list != null&&list.size()>0){
    		 CloudChatMessageVO vo = list.get(0);
    		 if(vo.getMsgType()==1){
    			 return vo;
    		 }
    	 }
    	 return null;
	}
    private void showNewAnswerDialog(final String questionUUID){
    	answerChat=null;
    	answerChat = getAnswerChat(questionUUID);
    	// Without such a message the question can't be offered, so its system messages are deleted
    	// and the list is reloaded.
    	if(answerChat == null){
    		appContext.getSystemMsgInstance().deleteMsg4ChatId(questionUUID);
    		getMsgList();
    	}else{
        	// The dialog is built once and reused; later calls only replace the text.
        	if(dialog != null){
        		 dialogText.setText(answerChat.getMsgStr());
       		     dialog.show();
        	}else {
     		     dialog = new LeafDialog(this);
				 View newView = LayoutInflater.from(this).inflate(R.layout.dialog_new_question, null);
			     dialog.setContentView(newView);
			     // Measuring with 0, 0 (unspecified) gives the content's natural height, which
			     // sizes the dialog together with appContext.dialogWidth.
			     newView.measure(0, 0);
			     dialog.setScreen(appContext.dialogWidth, newView.getMeasuredHeight());
			     dialogText = (TextView) dialog.findViewById(R.id.dialog_title);
			     dialogText.setText(answerChat.getMsgStr());
                 dialog.findViewById(R.id.dialog_go).setOnClickListener(new View.OnClickListener() {
    
					@Override
					public void onClick(View v) {
					    submitGrab();
					}
				});
                 // These listeners read answerChat when clicked, not when attached, so a reused
                 // dialog acts on the question shown last.
                 dialog.findViewById(R.id.dialog_colse).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((GrowApplication)appContext).removeNewAnswer4UUID(answerChat.getChatId());
					    appContext.getSystemMsgInstance().deleteMsg4ChatId(answerChat.getChatId());
						getMsgList();
						dialog.dismiss();
					}
				});
                 dialog.findViewById(R.id.dialog_question_close).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			     dialog.show();
        	}
    	}
    }
    /**
     * Set while a claim request runs, so repeated taps on the go button start only one thread; the
     * thread clears it after posting its result.
     */
    private boolean isGrabbing = false;
    private void submitGrab(){
    	if(!isGrabbing){
    		isGrabbing =true;
    		startThread(new Runnable() {
				
				@Override
				public void run() {
					Message msg = new Message();
					// A null server instance is reported as NETWORK_NULL; the message is dropped
					// when uIHandler is null.
					mMesg = appContext.getServersMsgInstance();
					if(mMesg != null){
						try {
							if(((ServersMessage)mMesg).submitGrab(answerChat.getChatId())){
								msg.what = 1;
							}else {
								msg.what = 3;
							}
						} catch (NetCodeCloudException e) {
							strErr = e.strErr;
							msg.what = 3;
							ERR.printStackTrace(e);
						}catch ( Exception e){
							ERR.printStackTrace(e);
							msg.what = 3;
						}
					}else {
						LL.i("INRUN__NULL");
						msg.what = NETWORK_NULL;
					}
					if(uIHandler != null){
						uIHandler.sendMessage(msg);
					}
					isGrabbing = false;
				}
			});
    	}
    }
    /**
     * Marks only the first message whose chat id equals questionId as read, then clears the
     * new-message flag through a new SignInPreferences.
     */
    private void checkMessage(String questionId) {
        messageArrayList = appContext.getSystemMsgInstance().getList();
        for(int i = 0;i< messageArrayList.size();i++){
            SystemMsgVO tempSVO = messageArrayList.get(i);
            if(questionId.equals(tempSVO.getChatId())){
                tempSVO.setRead(true);
                appContext.getSystemMsgInstance().updateMsg(tempSVO);
                break;
            }
        }
        
        SignInPreferences signInPreferences = new SignInPreferences(appContext);
        messageArrayList = appContext.getSystemMsgInstance().getList();
        for(int i=0;i<messageArrayList.size();i++){
        	messageArrayList.get(i).isRead();
        }
        signInPreferences.setNewMessage(false);
    }

}
