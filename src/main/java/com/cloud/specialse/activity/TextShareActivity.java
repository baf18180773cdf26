/*
 * Fetches invitation share info on a worker thread when data is bound, builds a QR code for the
 * target URL plus "?code=", and on the UI thread shows the bitmap and the invitation code. isWin
 * becomes true after a code-1 reply and gates the top-right button that opens the OnekeyShare
 * panel. When a share completes, the platform name is mapped to a number from 1 to 4, and
 * submitShareWin maps it back to a name for logging.
 */
package com.cloud.specialse.activity;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.utils.PubUtils;
import com.cloud.specialse.vo.SharedInfo;
import com.google.zxing.WriterException;
import com.quatabex.expert.R;
import com.zbar.lib.encode.EncodingHandler;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.LL;

public class TextShareActivity extends BaseHandlerActivity {
	@ViewInject(id = R.id.topTitle)
	private TextView topTitle;
	@ViewInject(click = "click", id = R.id.topRight)
	private TextView topRight;
	@ViewInject(click = "click", id = R.id.topLeaf)
	private TextView topLeaf;
	@ViewInject(id = R.id.ll_code)
	private LinearLayout ll_code;

	@ViewInject(id = R.id.image)
	private ImageView image;
	@ViewInject(id = R.id.code)
	private TextView code;

	private SharedInfo info;
	private static final int SHARE_WIN = 0x97;
	private Bitmap bp;
	@Override
	protected int getLayoutID() {
		return R.layout.ashared;
	}

	@Override
	protected void setupViews() {
		topLeaf.setVisibility(View.VISIBLE);
		topTitle.setText("邀请他人加入");
		topRight.setText("");
		topRight.setVisibility(View.VISIBLE);
		// Every reply dismisses this progress indicator in receptionMessage.
		showLoadingProgress("正在生成二维码", 1);
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.topLeaf:
			defaultFinish();
			break;
		case R.id.topRight:
			if(isWin){
				showShare();
			}
			break;
		}
	}
	
	private boolean	isWin = false;
	private void showShare(){
		
		// info stays null when the server code was not 100, even though isWin is already true, so
		// the button then does nothing.
		if(info !=null){
			// This is the same URL that getBitmap encodes, so the shared link matches the QR code.
			String url = info.getTarget()+"?code="+info.getCode();
			final OnekeyShare oks = new OnekeyShare();
			oks.setTitle(info.getTitle());
			oks.setTitleUrl(url); // 标题的超链接
			oks.setText(info.getContent()+"\n"+url);
			oks.setSite("");
			oks.setSiteUrl("");
			// info.pic was overwritten with EncodingHandler.path in bindingData after the bitmap
			// was built.
			oks.setImagePath(info.getPic());
			oks.show(this);
			oks.setOnCompleteCallBack(new OnekeyShare.OnCompleteCallBack(){
				
				@Override
				public void onComplete(String name) {
					LL.d("Share_onComplete_name:"+name);
					if("QZone".equals(name)){
						submitShareWin(1);
					}else if("QQ".equals(name)){
						submitShareWin(2);
					}else if("Wechat".equals(name)){
						submitShareWin(3);
					}else if("WechatMoments".equals(name)){
						submitShareWin(4);
					}
				}
			});
		}
	}
	
	/**
	 * Turns the number back into the platform name and only logs it; a number outside 1 to 4 logs
	 * an empty name.
	 */
	private void submitShareWin(int type){
		String name= "";
		if (type == 1) {
			name="QZone";
		}else if (type == 2) {
			name= "QQ";
		}else if (type == 3) {
			name= "Wechat";
		}else if (type == 4) {
			name= "WechatMoments";
		}
		LL.i(""+name);
	}

	@Override
	protected void bindingData() {
		startThread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null) {
					try {
						String json = ((ServersMessage) mMesg).getShardCode();
						// The reply is reported as code 1 whenever the request returns, even if
						// its code is not 100; info and bp then stay null and nothing is shown.
						if (PubUtils.getCode(json) == 100) {
							info = PubUtils.getShareInfo(json);
							// The bitmap is built here on the worker thread, not in
							// receptionMessage.
							bp = getBitmap();
							info.pic = EncodingHandler.path;	
						}
						msg.what = 1;
					} catch (Exception e) {
						msg.what = 3;
						ERR.printStackTrace(e);
					}
				} else {
					msg.what = NETWORK_NULL;
				}
				if (uIHandler != null) {
					uIHandler.sendMessage(msg);
				}
			}
		});
	}

	@Override
	protected void receptionMessage(Message msg) {
		dismissLoadingProgress();
		switch (msg.what) {
		case 1:
			isWin = true;
			if(bp !=null){
				image.setImageBitmap(bp);
			}
			if(info !=null){
				ll_code.setVisibility(View.VISIBLE);
				code.setText(info.getCode());
			}
			break;
		case NETWORK_NULL:
			showShortToast("网络没有连接,请连接后重试");
			break;
		}
	}

	private Bitmap getBitmap() throws WriterException {
		// Size is the display width divided by 7 with integer division, then times 6; a 1080-pixel
		// width gives 154 × 6 = 924.
		Bitmap qrCode = EncodingHandler.createQRCode(this,R.drawable.zx_logo, 
				getWindowManager().getDefaultDisplay().getWidth() / 7 * 6,
				info.getTarget() + "?code=" + info.getCode());
		return qrCode;
	}
}
