/*
 * Signs a user in to the app with QQ through ShareSDK, on behalf of a LoginActivity.
 * loginPartyThree uses the cached QQ profile when authorization is still valid; otherwise showUser
 * starts authorization, and the result comes back in onComplete. Both paths set id and call
 * ThirdLogin. ThirdLogin posts the profile to the server on a worker thread with account type "1",
 * keeps the response in the shared field json, and sends its code to handler. handler runs on the
 * thread that built this object and branches on the code: 100 signs in and opens MainActivity, 300
 * continues certification, 102 asks for more details, and anything else shows a failure toast.
 */
package com.cloud.specialse.activity.third;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.cloud.specialse.activity.ConfirmOneActvitity;
import com.cloud.specialse.activity.ConfirmTwoActivity;
import com.cloud.specialse.activity.LoginActivity;
import com.cloud.specialse.activity.ThridLoginSucActivity;
import com.cloud.specialse.activitys.MainActivity;
import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.utils.PubUtils;
import com.cloud.specialse.vo.UserInfo;

import java.util.HashMap;

import leaf.mo.utils.LL;

public class QQs implements PlatformActionListener {

    LoginActivity mContext;
    ServersMessage mMesg;

    public QQs(LoginActivity context) {
        this.mContext = context;
        mMesg = ((GrowApplication) context.getApplicationContext())
                .getServersMsgInstance();
    }

    public void loginPartyThree() {
        Platform platform = ShareSDK.getPlatform(QQ.NAME);
        // The listener must be set before showUser, because authorization results are only
        // delivered through it.
        platform.setPlatformActionListener(this);
        if (platform.isValid()) {
            String userId = platform.getDb().getUserId(); // 获取用户账号
            String nickname = platform.getDb().getUserName(); // 获取用户昵称
            String gender = platform.getDb().getUserGender(); // 获取用户性别
            // Stored for the 102 branch, which forwards it to the registration-completion screen.
            id = userId;
            ThirdLogin(userId, nickname, gender);
        } else {
            platform.showUser(null);
        }
    }

    @Override
    public void onCancel(Platform platform, int action) {
    }

    public void onComplete(Platform platform, int action,
                           HashMap<String, Object> res) {
        String gender = platform.getDb().getUserGender();
        String nickname = platform.getDb().getUserName();
        String id = platform.getDb().getUserId();
        this.id = id;
        ThirdLogin(id, nickname, gender);
    }

    UserInfo info;
    String step;
    String id;
    String json;
    /**
     * Created on field initialization, so it binds to the looper of the thread that constructs
     * QQs. json is written before sendMessage, so the handler always reads the response that
     * belongs to its message.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Runs before the switch, so the progress indicator closes for every outcome,
            // including the code 0 sent after an exception.
            mContext.closeProgress();
            switch (msg.what) {
                case 100:
                    // 存用户信息
                    info = PubUtils.ResultJsonLoginInfo(json);
                    // Besides the parsed user info, the professions string from the same JSON is
                    // stored.
                    mContext.saveInfo(info);
                    String strPro = PubUtils.getProfessions(json);
                    mContext.saveProfession(strPro);
                    // 存登陆状态信息
                    ((GrowApplication) mContext.getApplicationContext())
                            .getUserPreferencesInstance().setLoginState(
                            true);
                    ((GrowApplication) mContext.getApplicationContext())
                            .loginOutHX(true);
                    mContext.startActivity(MainActivity.class);

                    mContext.defaultFinish();
                    break;
                case 300:
                    // 未认证

                    // 存用户信息
                    info = PubUtils.ResultJsonLoginInfo(json);
                    String professions = PubUtils.getProfessions(json);
                    mContext.saveInfo(info);
                    mContext.saveProfession(professions);
                    // JsonStepAndStatus gives comma-separated values, and the first one is the
                    // step. For "1,x" ConfirmTwoActivity opens, for "11,x" only a toast appears,
                    // and any other step just saves the data.
                    step = PubUtils.JsonStepAndStatus(json).split(",")[0];
                    if ("0".equals(step)) {
                        mContext.showToast("请您继续认证");
                        Intent intent = new Intent(mContext, ConfirmOneActvitity.class);
                        // All three launches use request code 258, so LoginActivity cannot tell
                        // them apart by code alone.
                        mContext.startActivityForResult(intent, 258);
                    } else if ("1".equals(step)) {
                        mContext.showToast("请您继续认证");
                        Intent intent = new Intent(mContext, ConfirmTwoActivity.class);
                        mContext.startActivityForResult(intent, 258);
                    } else if ("11".equals(step)) {
                        mContext.showToast("您已认证完成，请耐心等待结果");
                    }
                    break;
                case 102:
                    // 需要补全信息

                    Intent intent = new Intent(mContext, ThridLoginSucActivity.class);
                    intent.putExtra("third", 1);
                    intent.putExtra("userId", id);
                    intent.putExtra("account_type", "1");
                    mContext.startActivityForResult(intent, 258);
                    break;
                default:
                    Toast.makeText(mContext, "验证失败", Toast.LENGTH_LONG).show();
                    break;
            }

        }
    };
    Intent intent;

    public void onError(Platform platform, int action, Throwable t) {

    }

    private void ThirdLogin(final String userId, final String nickname,
                            final String gender) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                LL.i("昵称---" + nickname);
                try {
                    Message msg = new Message();
                    json = mMesg.sendThridLogin(userId, "1", nickname,
                            gender);
                    // The server's result code from the JSON becomes the message's what, and that
                    // value selects the handler branch.
                    msg.what = PubUtils.getCode(json);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // 如无网络时mMesg为null：按失败处理，关闭进度并提示
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

}
