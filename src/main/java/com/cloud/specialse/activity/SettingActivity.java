/*
 * Settings screen that opens the alert and about screens, clears cached data, checks for a newer
 * app version and signs the user out. The ViewInject fields route their clicks to click(), which
 * dispatches by view id. Slow work, the version fetch and the logout request, runs on worker
 * threads that post a Message code to uIHandler, and receptionMessage reacts on the UI thread. The
 * version fields filled by getVersion are read later by isNeedUpdate and initDialog, and the
 * dialog field is shared by the logout confirmation and the update dialog.
 */
package com.cloud.specialse.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.assist.CloudFilePath;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.control.assist.SignInPreferences;
import com.cloud.specialse.service.DownloadService;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.utils.PubUtils;
import com.cloud.specialse.utils.Update;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.quatabex.expert.R;

import java.io.File;

import leaf.mo.extend.view.Dialog.LeafDialog;
import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.AppTool;
import leaf.mo.utils.ERR;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseHandlerActivity{
	/**
	 * Message codes posted to uIHandler and matched in receptionMessage, kept apart from the small
	 * codes 1, 2 and 3 used there.
	 */
	private static final int LOGINOUT = 38737;
	private static final int NODATA = 38738;
	
	/**
	 * The click attribute names click(), whose switch handles each of these ids.
	 */
	@ViewInject(click="click", id=R.id.message)
	private RelativeLayout message;
	@ViewInject(click="click", id=R.id.clearM)
	private RelativeLayout clearM;
	@ViewInject(click="click", id=R.id.aboutUs)
	private RelativeLayout aboutUs;
	@ViewInject(click="click", id=R.id.update)
	private RelativeLayout rl_update;
	@ViewInject(click="click", id=R.id.btn_exitLogin)
	private TextView btn_exitLogin;
	
	/**
	 * Reused for each screen opened from here, and later handed to setResult on logout, so it
	 * holds whichever intent was built last, or null if none was.
	 */
	Intent intent;
	@ViewInject(id=R.id.headText)
	private TextView headText;
	@ViewInject(id=R.id.update_version)
	private TextView versionshow;
	SignInPreferences userPreferencesInstance;
	
	/**
	 * Holds either the logout confirmation or the update dialog, whichever was built last; case 3
	 * in receptionMessage dismisses whatever it holds.
	 */
	private Dialog dialog;
	private Dialog notUpdateDialog;
	
	/**
	 * Written by getVersion's worker thread and read on the UI thread after message 1; the empty
	 * start makes isNeedUpdate treat a missing version as 0.
	 */
	private String versionNum = "";
	private String versionOutside = "";
	private String versionContent = "";
	/**
	 * Any value other than exactly "false", the empty start included, makes initDialog show the
	 * forced-update layout.
	 */
	private String forceUpdate = "";
	private boolean forceUpdate1 = false;
	private String cache;//缓存
	private String photo;//头像的存取
	private String voice;//声音录制文件夹
	private String chat;//对话的缓存
	
	 
	/**
	 * Market app package names that checkMarket tries in turn.
	 */
	private String strYYH ="com.yingyonghui.market";  //应用汇包名
	private String str360 ="com.qihoo.appstore";//360应用市场的包名
	
    private String strWDJ ="com.wandoujia.phoenix2"; //豌豆荚的包名

    private String strYYB="com.tencent.android.qqdownloader";//应用宝
	@Override
	protected int getLayoutID() {
		return R.layout.activity_setting;
	}

	@Override
	protected void initialized() {
		userPreferencesInstance = ((GrowApplication) appContext).getUserPreferencesInstance();
		headText.setText("设置");
		PubUtils.getDataBaseHelper(SettingActivity.this);
		
		CloudFilePath cFilePath = appContext.cFilePath;
		// The four folders that clearMeseage empties, all under the app's base path.
		cache = cFilePath.basePath+"/cache";
		photo = cFilePath.basePath+"/photo";
		voice = cFilePath.basePath+"/voice";
		chat = cFilePath.basePath+"/chat";
	}

	@Override
	protected void bindingData() {
		
	}

	@Override
	protected void setupViews() {
		// Shows the installed version name with a "V" prefix, for example "V2.1" for versionName
		// "2.1".
		versionshow.setText("V"+ AppTool.getPackageInfo(appContext).versionName);
		
		
	}
	
	public void back(View v){
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// The update agent is static: it lets go of this screen's listener when the screen ends.
		UmengUpdateAgent.setUpdateListener(null);
		super.onDestroy();
	}


	public void click(View v) {
		switch (v.getId()) {
		case R.id.message:
			intent = new Intent(SettingActivity.this,AlertActivity.class);
			startActivity(intent);
			break;
		case R.id.clearM:
			clearMeseage(); //清除缓存
			break;
		case R.id.aboutUs:
			intent = new Intent(SettingActivity.this,AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.update://软件更新
			// The double-click guard stops a second check, and a second listener, from starting
			// while one is running.
			if (!PubUtils.isFastDoubleClick()) {
				showLoadingProgress("正在获取最新版本信息...", 1);
	            // Auto-popup is switched off so the result arrives at the listener below instead
	            // of as the agent's own dialog.
	            UmengUpdateAgent.setUpdateAutoPopup(false);
	    		UmengUpdateAgent.setUpdateOnlyWifi(false);
	    		UmengUpdateAgent.setDeltaUpdate(false);
	    		UmengUpdateAgent.forceUpdate(this);	    		    		
	    		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
	                @Override
	                public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
	                    switch (updateStatus) {
	                    // A newer version: defaults are restored, auto-popup included, and the
	                    // check runs again so the agent can show its own update prompt.
	                    case 0: // has update
	                    	UmengUpdateAgent.setDefault();
	                    	UmengUpdateAgent.forceUpdate(SettingActivity.this);
	                        break;
	                    case 1: // has no update
	                    	UmengUpdateAgent.setUpdateAutoPopup(false);	                    	
	                    	showDialogNotUpate();	                    
	                        break;
	                    case 3: // time out
	                    	UmengUpdateAgent.setUpdateAutoPopup(false);	                    	
	                    	Toast.makeText(SettingActivity.this, "超时", Toast.LENGTH_SHORT).show();
	                        break;
	                    }
	                    // Runs for every status, so statuses without a case above only close the
	                    // progress view.
	                    dismissLoadingProgress();
	                }
	            });
			}
			break;
		case R.id.btn_exitLogin:
			showDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Fetches version data from the server on a worker thread. Code "100" with a data object fills
	 * the version fields and Update.url and posts 1. Data "[]" or missing posts NODATA, another or
	 * missing code posts 3, and no server instance posts NETWORK_NULL.
	 */
	private void getVersion() {
		startThread(new Runnable() {
			@Override
			public void run() {
				try {
					// what starts at 0, so after a JSONException a message with 0 is still sent,
					// and receptionMessage's default ignores it.
					Message msg = new Message();
					mMesg = ((GrowApplication)appContext).getServersMsgInstance();
					if (null != mMesg) {
						String result = ((ServersMessage)mMesg).sendGetVersion();
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.has("code")) {
								if (jsonObject.getString("code").equals("100")) {
									if (jsonObject.has("data")) {
										String data = jsonObject.getString("data");
										if ("[]".equals(data)) {
											msg.what = NODATA;
										} else {
											JSONObject jsonpageData = new JSONObject(data);
											if (jsonpageData.has("currentVersionInside")) {
												versionNum = jsonpageData.getString("currentVersionInside");
											}
											
											if (jsonpageData.has("currentVersionOutside")) {
												versionOutside = jsonpageData.getString("currentVersionOutside");
											} 
											
											if (jsonpageData.has("updateDesc")) {
												versionContent = jsonpageData.getString("updateDesc");
											} 
											if (jsonpageData.has("forceUpdate")) {
												forceUpdate = jsonpageData.getString("forceUpdate");
											} 
											if (jsonpageData.has("downloadURL")) {
												Update.url = jsonpageData.getString("downloadURL");  //下载地址的赋值
												
											} 
											
											msg.what = 1;												
										}
									} else {
										msg.what = NODATA;
									}
								} else {
									msg.what = 3;
								}
							} else {
								msg.what = 3;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						msg.what = NETWORK_NULL;
					}
					if(null != uIHandler){
						uIHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		       
				
			}
		});
	}
	
	/**
	 * Sends the logout request on a worker thread. A success and each caught failure alike post
	 * LOGINOUT, so the local sign-out in receptionMessage goes ahead even when the server call
	 * fails.
	 */
	public void exitLogin() {
		showLoadingProgress("退出登录中", 1);
		startThread(new Runnable() {
			@Override
			public void run() {
				startThread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						mMesg = appContext.getServersMsgInstance();
						if (null != mMesg) {
							try {
								((ServersMessage)mMesg).submitLoginout();
								msg.what = LOGINOUT;
							} catch (NetCodeCloudException e) {
								// strErr keeps the server's error text, but the LOGINOUT case does
								// not display it.
								strErr = e.strErr;
								msg.what = LOGINOUT ; //这个地方特别要注意一定要记得加一个msg.what
								ERR.printStackTrace(e);
							} catch (Exception e) {
								msg.what = LOGINOUT;
								ERR.printStackTrace(e);
							}
						} else {
							// NETWORK_NULL means no server message instance, and receptionMessage shows
							// the "no network" toast for it.
							msg.what = NETWORK_NULL;
						}
						if(null != uIHandler){
							uIHandler.sendMessage(msg);
						}
					}
				});
			}
		});
	}

	
	/**
	 * Clears the SQLite data, then empties the four cache folders. The toast is shown whether or
	 * not anything was deleted.
	 */
	public void clearMeseage() {
		PubUtils.clearSQLiteData();
		deleteFile(new File(cache));
		deleteFile(new File(photo));
		deleteFile(new File(voice));
		deleteFile(new File(chat));
		PubUtils.toastShowShort(SettingActivity.this, "缓存已清空");
	
	}
	
	

	/**
	 * 删除文件夹下面的文件
	 * @param file
	 */
	public void deleteFile(File file){  
	        // A path that does not exist is skipped. A directory is walked recursively and only
	        // its files are deleted, so the folder tree itself stays in place.
	        if(file.exists()){  
	            if(file.isFile()){  
	                file.delete();  
	            }else if(file.isDirectory()){  
	                File files[] = file.listFiles();  
	                for(int i=0;i<files.length;i++){  
	                     deleteFile(files[i]);  
	                }  
	            }  
	        }  
	}

	/**
	 * Asks the user to confirm logout. The sure button calls exitLogin and then dismisses, and
	 * cancel only dismisses.
	 */
	private  void showDialog() {
		View viewDl = LayoutInflater.from(SettingActivity.this).inflate(
				R.layout.dialog_exit, null);
		 dialog = new AlertDialog.Builder(SettingActivity.this).create();
		dialog.show();

		// The layout is set on the window after show(), so it replaces the dialog's default
		// content.
		dialog.getWindow().setContentView(viewDl);

		Button btnSend = (Button) viewDl.findViewById(R.id.dialog_empty_sure);
		btnSend.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitLogin();
				dialog.dismiss();
			}
		});

		Button btncancle = (Button) viewDl
				.findViewById(R.id.dialog_empty_cancle);
		btncancle.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Builds the update dialog from the fetched fields, for example the title "检测到新版本 2.0" when
	 * versionOutside is "2.0". Either the forced layout or the optional layout is made visible.
	 */
	private void initDialog(){
		View layout = LayoutInflater.from(SettingActivity.this).inflate(R.layout.dialog_updatespecialseapp, null);
		dialog = new LeafDialog(SettingActivity.this);
		dialog.setContentView(layout);
		
		TextView title = (TextView) layout.findViewById(R.id.update_special_title);
		TextView updateContent = (TextView) layout.findViewById(R.id.update_special_content);
		updateContent.setText(versionContent);
		title.setText("检测到新版本 "+versionOutside);
		RelativeLayout rl_choose = (RelativeLayout) layout.findViewById(R.id.rl_special_chooseupdate);
		RelativeLayout rl_must = (RelativeLayout) layout.findViewById(R.id.rl_special_mustupdate);
		
		if ("false".equals(forceUpdate)) {
			forceUpdate1 = false;
		} else {
			forceUpdate1 = true;
		}
		
		if (forceUpdate1) {
			rl_must.setVisibility(View.VISIBLE);
		} else {
			rl_choose.setVisibility(View.VISIBLE);
		}
		
		layout.findViewById(R.id.update_special_cancle).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		layout.findViewById(R.id.btn_special_update).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkMarket();
				dialog.dismiss();
			}
		});
		
		layout.findViewById(R.id.btn_special_mustUpdat).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the optional button, this one does not dismiss the dialog, so it stays
				// open while the market or download starts.
				checkMarket();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Compares the installed code with the server's inside version. With versionNum "12" and
	 * versionCode 11 it returns true. An empty versionNum counts as 0, so any installed code of 0
	 * or more returns false. A non-numeric value makes parseInt throw NumberFormatException.
	 */
	private boolean isNeedUpdate(int versionCode) {
		int newVersionCode = 0;
		if (PubUtils.isNotEmptyString(versionNum.trim())) {
			newVersionCode = Integer.parseInt(versionNum.trim());
		}
		if (versionCode < newVersionCode) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void receptionMessage(Message msg) {
		switch (msg.what) {
			case NETWORK_NULL:
				showShortToast("网络没有连接,请连接后重试");
				break;
			
			case 1:
				// Message 1 means version data arrived; whether the update dialog or the "no
				// update" dialog opens depends on the installed version code.
				if (isNeedUpdate(Update.getVersionCode(getApplicationContext()))) {
					initDialog();
				} else {
					showDialogNotUpate();
				}
				break;
				
			case 2:
				showShortToast(strErr);
				break;
			// Besides showing strErr, dismisses whichever dialog the shared field holds.
			case 3:
				showShortToast(strErr);
				if (dialog != null){
					dialog.dismiss();
				}
				break;
				
			case LOGINOUT:
				// Local sign-out: clears the stored user info and the login and head-image flags,
				// returns RESULT_OK to the caller, clears SQLite data and closes the screen.
				dismissLoadingProgress();
				appContext.clearUserInfo();
				appContext.getUserPreferencesInstance().setLoginState(false);
				appContext.getUserPreferencesInstance().setUpdateHeadImg(false);
				setResult(RESULT_OK, intent);
				PubUtils.clearSQLiteData();
				defaultFinish();
				break;
			case NODATA:
				showDialogNotUpate();
				break;
			default:
			    break;	
		}
		
	}
	
	/**
	 * Shows the "no update" dialog. Each call builds a new instance into notUpdateDialog, and its
	 * sure button only dismisses it.
	 */
	private void showDialogNotUpate(){
		View viewDl = LayoutInflater.from(SettingActivity.this).inflate(
				R.layout.dialog_notupdate, null);
		 notUpdateDialog = new AlertDialog.Builder(SettingActivity.this).create();
		notUpdateDialog.show();

		notUpdateDialog.getWindow().setContentView(viewDl);

		Button btnSend = (Button) viewDl.findViewById(R.id.dialog_notupdate_sure);
		btnSend.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notUpdateDialog.dismiss();
			}
		});
	}
	
	/**
	 * Opens the first installed market from Yingyongbao, Yingyonghui, 360 and Wandoujia, in that
	 * order. When none is installed, it starts DownloadService instead.
	 */
	protected void checkMarket() {
		
		if(PubUtils.checkApkExist(getApplicationContext(), strYYB)){
            startAppMarket(strYYB);	
		}else if(PubUtils.checkApkExist(getApplicationContext(), strYYH)){
            startAppMarket(strYYH);	
		}else if(PubUtils.checkApkExist(getApplicationContext(), str360)){
            startAppMarket(str360);	
		}else if(PubUtils.checkApkExist(getApplicationContext(), strWDJ)){
            startAppMarket(strWDJ);	
		}else{
			appContext.startService(new Intent(getApplicationContext(),DownloadService.class));
		}
	}

	private void startAppMarket(String appmarket) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		intent.setData(uri);
		intent.setPackage(appmarket); 
		startActivity(intent);
	}
	
	
}
