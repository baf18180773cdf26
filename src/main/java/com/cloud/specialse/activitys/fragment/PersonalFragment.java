/*
 * Shows the expert's personal-centre screen: counts, name and avatar, plus menu rows that open
 * other activities. setupViews takes the shared SignInPreferences from the application.
 * bindingData calls getPerson() on a worker thread and posts a code to uIHandler, and
 * receptionMessage handles it on the handler side. On code 1, getData fills the views from those
 * preferences, not from the message itself. Activity results act on the result code alone, so any
 * launched screen returning RESULT_OK logs the user out.
 */
package com.cloud.specialse.activitys.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cloud.app.activity.BaseHandlerFragment;
import com.cloud.app.control.CloudApplication;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.app.view.TouchImageView;
import com.cloud.specialse.activity.ChangePasswordAcitivity;
import com.cloud.specialse.activity.FeedBackActivity;
import com.cloud.specialse.activity.HelpActivity;
import com.cloud.specialse.activity.LoginActivity;
import com.cloud.specialse.activity.MyWealthActivity;
import com.cloud.specialse.activity.PersionDataActivity;
import com.cloud.specialse.activity.SettingActivity;
import com.cloud.specialse.activity.TextShareActivity;
import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.control.assist.ATYResultOrRequest;
import com.cloud.specialse.control.assist.SignInPreferences;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.utils.PubUtils;
import com.cloud.specialse.viewimg.MyNetWorkOmageView;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quatabex.expert.R;

import leaf.mo.extend.view.Dialog.LeafDialog;
import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.ImageTool;
import leaf.mo.utils.LL;

/***
 * 个人中心Fragment
 * 
 * 
 */
public class PersonalFragment extends BaseHandlerFragment {

	@ViewInject(id = R.id.menu_headText)
	private TextView expertName;

	@ViewInject(id = R.id.menu_headImg, click = "click")
	private MyNetWorkOmageView headImg;

	@ViewInject(click = "click", id = R.id.backImg)
	private TextView back;

	@ViewInject(click = "click", id = R.id.menu_changePassword)
	private RelativeLayout menu_changePassword;

	@ViewInject(click = "click", id = R.id.menu_changePassword2)
	private RelativeLayout menu_changePassword2;

	@ViewInject(click = "click", id = R.id.menu_feedBack)
	private RelativeLayout menu_feedBack;

	@ViewInject(click = "click", id = R.id.menu_setting)
	private RelativeLayout menu_setting;

	@ViewInject(click = "click", id = R.id.menu_help)
	private RelativeLayout menu_help;

	@ViewInject(click = "click", id = R.id.headText)
	private TextView title;

	@ViewInject(click = "click", id = R.id.menu_personalData)
	private RelativeLayout menu_personalData;

	@ViewInject(id= R.id.solveCount, click = "click")
    private TextView solveCountTextView;
	@ViewInject(id= R.id.funsCount, click = "click")
    private TextView funsCount;
	@ViewInject(id= R.id.wealthCount, click = "click")
    private TextView wealthCount;
	@ViewInject(id= R.id.wealthLayout , click = "click")
    private LinearLayout wealthLayout;
	
	@ViewInject(click = "click", id = R.id.menu_server)
	private RelativeLayout menu_server;
	
	/**
	 * Shared by the personal-data case and onActivityResult; some other branches declare a local
	 * of the same name that hides it.
	 */
	Intent intent;

	TouchImageView ivDialog;

	LeafDialog dialog = null;

	SignInPreferences userPreferencesInstance;

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_personalcenter;
	}

	
	
	
	
	
	
	/**
	 * Dispatches on the tapped view's id; ids with no case, such as the count text views, fall to
	 * default and do nothing.
	 */
	public void click(View v) {
		switch (v.getId()) {
		case R.id.menu_headImg:
			showPhotoDialog(userPreferencesInstance.getHeadImg());
			break;
		case R.id.wealthLayout:
			Intent  intentwealth = new Intent();
			intentwealth.setClass(getActivity(), MyWealthActivity.class);
			// The request code is not checked in onActivityResult; only the result code decides
			// what happens.
			startActivityForResult(intentwealth, ATYResultOrRequest.PERSON_ATY_REQUEST);
			break;
		case R.id.menu_personalData:
			intent = new Intent(getActivity(), PersionDataActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_changePassword:
			Intent intent =new Intent(getActivity(), ChangePasswordAcitivity.class);
			startActivity(intent);
			break;
		case R.id.menu_changePassword2:
			Intent intent2 =new Intent(getActivity(), TextShareActivity.class);
			startActivity(intent2);
			break;
		case R.id.menu_feedBack:
			Intent intent3 =new Intent(getActivity(), FeedBackActivity.class);
			startActivity(intent3);
			break;
		case R.id.menu_setting:
			Intent intent5 = new Intent();
			intent5.setClass(getActivity(), SettingActivity.class);
			// Request code 0 still reaches onActivityResult, and a RESULT_OK from settings goes
			// down the logout path there.
			startActivityForResult(intent5, 0);
			break;
		case R.id.menu_help:
			Intent intent4 = new Intent();
			intent4.setClass(getActivity(), HelpActivity.class);
			startActivityForResult(intent4, ATYResultOrRequest.PERSON_ATY_REQUEST);
			break;
		case R.id.menu_server:
			showSendPhoneDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void setupViews() {
		this.back.setVisibility(View.GONE);
		this.title.setText("个人中心");
		// Must run before getData or showPhotoDialog, which both read this instance without a null
		// check.
		userPreferencesInstance = ((GrowApplication) appContext)
				.getUserPreferencesInstance();
	}

	@Override
	protected void initialized() {
		// Clears the base-class flag so data is not bound by default; judgeData is the public way
		// to start bindingData.
		isDefaultBindingData = false;
	}

	public void judgeData() {
			bindingData();
	}

	@Override
	protected void bindingData() {
		startThread(new Runnable() {

			@Override
			public void run() {
				// what 1 means getPerson() returned true; what 3 covers a false return and every
				// caught exception, with strErr holding the text.
				Message msg = new Message();
				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null) {
					try {
						if (((ServersMessage) mMesg).getPerson()) {
							msg.what = 1;
						}else{
							msg.what =3;
						}
					} catch (NetCodeCloudException e) {
						strErr = e.strErr;
						msg.what = 3;
					} catch (Exception e) {
						strErr = "暂时没有获取到数据";
						msg.what = 3;
						ERR.printStackTrace(e);
					}
				} else {
					// A null server message instance is reported as what NETWORK_NULL, shown as a
					// no-network toast.
					msg.what = NETWORK_NULL;
				}
				// Only posts if the handler still exists; otherwise the result is dropped and
				// receptionMessage never runs.
				if (uIHandler != null) {
					uIHandler.sendMessage(msg);
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Tears down the tracked activities via clearAty, opens the login screen and finishes the
		// host activity, so the user has to sign in again.
		if (Activity.RESULT_OK == resultCode) {// 退出账号
			((CloudApplication) this.getActivity().getApplication())
					.clearAty();
			intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			getActivity().finish();
		}
		// Two custom result codes: help's opens feedback, the points screen's closes the host activity.
		if (resultCode == ATYResultOrRequest.HELP_ATY_RESULT_WIN) {// 直接进入意见反馈界面
			Intent intent =new Intent(getActivity(), FeedBackActivity.class);
			startActivity(intent);
		}
		if(resultCode==ATYResultOrRequest.POINTDETAIL_ATY_RESULT_COLSE){
			getActivity().finish();
		}
	}

	@Override
	protected void receptionMessage(Message msg) {
		// The progress indicator is dismissed for every code, including failure code 3, which is
		// otherwise ignored.
		dismissLoadingProgress();
		switch (msg.what) {
		case NETWORK_NULL:
			showShortToast("网络没有连接,请连接后重试");
			break;

		case 1:
			//获取数据
			getData();
			break;
		case 3:
			break;
		default:
			break;
		}
	}

	/**
	 * Each count falls back to "0" and the name to a default greeting when the stored string is
	 * empty. An empty avatar path leaves headImg unchanged.
	 */
	public void getData() {
		//设置 解决问题数、粉丝数、获得财富
		if(PubUtils.isNotEmptyString(userPreferencesInstance.getResloveNum())){
			this.solveCountTextView.setText(userPreferencesInstance.getResloveNum());
		}else{
			this.solveCountTextView.setText("0");
		}
		if(PubUtils.isNotEmptyString(userPreferencesInstance.getFansNum())){
			this.funsCount.setText(userPreferencesInstance.getFansNum());
		}else{
			this.funsCount.setText("0");
		}
		if(PubUtils.isNotEmptyString(userPreferencesInstance.getEarnPoint())){
			this.wealthCount.setText(userPreferencesInstance.getEarnPoint());
		}else{
			this.wealthCount.setText("0");
		}
		//设置 用户名
		if(PubUtils.isNotEmptyString(userPreferencesInstance.getUserName())){
			expertName.setText(userPreferencesInstance.getUserName());
		}else{
			this.expertName.setText("尊敬的专家");
		}
		//设置 用户头像
		if(PubUtils.isNotEmptyString(userPreferencesInstance.getHeadImg())){
			// A path starting with "/" is treated as a local file and decoded through
			// ImageTool.suitBitmap at 100 by 100; any other value goes to the shared image loader.
			if(userPreferencesInstance.getHeadImg().startsWith("/")){
				Bitmap bm = ImageTool.suitBitmap(
						userPreferencesInstance.getHeadImg(), 100, 100);
				this.headImg.setImageBitmap(bm);
			}else{
				// The loader is initialised with a default configuration on each call, just before
				// displayImage.
				PubUtils.imageLoader.init(ImageLoaderConfiguration
						.createDefault(getActivity()));
				PubUtils.imageLoader.displayImage(userPreferencesInstance.getHeadImg(),  this.headImg, PubUtils.options_h);	
			}
			
		}
	}
	/**
	 * Asks for confirmation before calling the service number; only the confirm button goes on to
	 * sendPhone.
	 */
	private void showSendPhoneDialog() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View contentView = inflater.inflate(R.layout.dialog_exit, null);
		// This local dialog hides the field of the same name, so the photo dialog is left alone.
		final Dialog dialog = new AlertDialog.Builder(getActivity()).create();
		// show() comes before replacing the window content: AlertDialog installs its own layout
		// while it is being shown, which would cover content set earlier.
		dialog.show();
		dialog.getWindow().setContentView(contentView);
		TextView titletext = (TextView) contentView
				.findViewById(R.id.dialog_emptytxt);
		titletext.setText("是否要拨打400-000-0000");
		// 确定的点击事件
		Button okbtn = (Button) contentView.findViewById(R.id.dialog_empty_sure);
		okbtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				sendPhone();
			}
		});
		// 取消的点击事件
		Button cancle = (Button) contentView
				.findViewById(R.id.dialog_empty_cancle);
		cancle.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	private void sendPhone(){
		Intent intentService = new Intent();
		// ACTION_CALL dials at once without an in-between dialer screen, which on Android needs
		// the CALL_PHONE permission.
		intentService.setAction(Intent.ACTION_CALL);
		intentService.setData(Uri.parse("tel:400-000-0000"));
		startActivity(intentService);
	}
	// 显示图片详情对话框
	private void showPhotoDialog(final String path) {
		initDialog();
		LL.d("path:" + path);
		// The empty string and the literal texts "null" and "NULL" count as having no photo and
		// show the bundled expert icon.
		if ("".equals(path) || "null".equals(path) || "NULL".equals(path)) {
			ivDialog.setImageResource(R.drawable.icon_expert);
		} else {
			Glide.with(this.getActivity()).load(path).centerCrop()
					.placeholder(null).crossFade().into(ivDialog);
		}
		// The scale type is set after the load request on every call, so the dialog shows the
		// image centred.
		ivDialog.setScaleType(ImageView.ScaleType.CENTER);
		dialog.show();
	}

	// 初始化图片详情对话框
	private void initDialog() {
		// Built once and reused; later calls only reload the image and show the dialog again.
		if (dialog == null) {
			dialog = new LeafDialog(getActivity());

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialogInterface) {
				}
			});

			LayoutInflater layoutInflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.dialog_photo, null);

			ivDialog = (TouchImageView) view.findViewById(R.id.iv_dialog_photo);
			// Tapping the image closes the dialog.
			ivDialog.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			CloudApplication appContext = (CloudApplication) getActivity()
					.getApplicationContext();
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivDialog
					.getLayoutParams();
			// Width and height both use the screen width, so the image area is a screen-wide
			// square centred vertically.
			layoutParams.width = appContext.screenWidth;
			layoutParams.height = appContext.screenWidth;
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			ivDialog.setLayoutParams(layoutParams);

			dialog.setContentView(view);
			dialog.setScreen(appContext.screenWidth, appContext.screenHeight);
		}
	}

}
