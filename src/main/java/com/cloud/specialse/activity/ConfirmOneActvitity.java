/*
 * Runs the first step of an expert certification form: an avatar picture plus name, company,
 * department, company phone, ID number, self description and achievements. Tapping the avatar
 * opens a bottom popup whose two choices start UpdateHeadImage with request 2449. On RESULT_OK the
 * returned picture is shown and uploaded at once on a worker thread, which sets localPath to null
 * if the upload fails. The next button copies the fields, requires a name and an uploaded avatar,
 * checks the ID format, then posts the form on a worker thread. Both workers report through
 * uIHandler to receptionMessage, which opens ConfirmTwoActivity when the server's step is "1".
 */
package com.cloud.specialse.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.utils.PubUtils;
import com.cloud.specialse.viewimg.MyNetWorkOmageView;
import com.quatabex.expert.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.AppTool;
import leaf.mo.utils.ERR;
import leaf.mo.utils.ImageTool;
import leaf.mo.utils.ViewTool;

/**
 * @ClassName: ConfirmOneActvitity
 * @Description: 专家认证第一步
 */
public class ConfirmOneActvitity extends BaseHandlerActivity {

    @ViewInject(click = "click", id = R.id.topLeaf)
    private TextView topLeaf;

    @ViewInject(click = "click", id = R.id.confirmone_main)
    private LinearLayout main;

    @ViewInject(id = R.id.topTitle)
    private TextView topTitle;

    @ViewInject(click = "click", id = R.id.topRight)
    private TextView topRight;

    @ViewInject(click = "click", id = R.id.expert_head)
    private MyNetWorkOmageView expert_head;

    @ViewInject(id = R.id.expert_name_edit)
    private EditText expert_name_edit;
    @ViewInject(id = R.id.expert_company_edit)
    private EditText expert_company_edit;
    @ViewInject(id = R.id.expert_department_edit)
    private EditText expert_department_edit;
    @ViewInject(id = R.id.expert_companyPhone_edit)
    private EditText expert_companyPhone_edit;
    @ViewInject(id = R.id.expert_idcard_edit)
    private EditText expert_idcard_edit;
    @ViewInject(id = R.id.expert_self_edit)
    private EditText expert_self_edit;
    @ViewInject(id = R.id.expert_achievement_edit)
    private EditText expert_achievement_edit;

    @ViewInject(click = "click", id = R.id.expert_confirm_next)
    private TextView expert_confirm_next;

    String idcard = "";

    String localPath = "";


    /**
     * Form values are copied here from the edit texts on each next click and read later by the
     * worker thread in sendMessage, so they must be filled before that thread starts.
     */
    String name = "";

    String company = "";
    String department = "";
    String companyPhone = "";
    String self = "";
    String achievement = "";

    String str = "";

    /**
     * Built once by initPPW and reused on every later avatar tap.
     */
    private PopupWindow pop;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_expert_confirm;
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected void initialized() {
        topTitle.setText("专家认证");
        topRight.setVisibility(View.GONE);
    }

    @Override
    protected void bindingData() {

    }

    /**
     * Single click target named in the ViewInject annotations; it dispatches on the view id, and
     * every branch hides the soft keyboard first.
     */
    public void click(View v) {
        switch (v.getId()) {
            case R.id.topLeaf:
                ViewTool.closeSoftInput(this);
                // The back button returns result code 276; FastRegesterActivity finishes itself
                // after any result from this screen, but does not map 276 to a result of its own.
                setResult(276);
                defaultFinish();
                break;
            case R.id.confirmone_main:
                ViewTool.closeSoftInput(this);
                break;
            case R.id.expert_head:
                ViewTool.closeSoftInput(this);
                showPhotoSwitchPPW();
                break;
            case R.id.expert_confirm_next:
                ViewTool.closeSoftInput(this);

                // Values are trimmed, so a name made only of spaces counts as empty in the check
                // below.
                name = expert_name_edit.getText().toString().trim();
                company = expert_company_edit.getText().toString().trim();
                department = expert_department_edit.getText().toString().trim();
                companyPhone = expert_companyPhone_edit.getText().toString().trim();
                idcard = expert_idcard_edit.getText().toString().trim();
                self = expert_self_edit.getText().toString().trim();
                achievement = expert_achievement_edit.getText().toString().trim();


                if (name == null || "".equals(name)) {
                    showShortToast("请您填写姓名");
                    break;
                }
                // localPath is set only after a picture comes back from UpdateHeadImage with
                // RESULT_OK and cleared when its upload fails, so this blocks submitting before an
                // avatar was picked and uploaded.
                if (localPath == null || "".equals(localPath)) {
                    showShortToast("请您选择头像");
                    break;
                }

                // The ID number is optional: an empty one passes, and a non-empty one must match
                // getIdCard. The form is sent only when this check passes.
                if (isInputIdCard()) {
                    sendMessage();
                }
                break;
        }
    }

    /**
     * 校验身份证号
     *
     * @return
     */
    private boolean isInputIdCard() {
        boolean valid = true;
        // The error toast is shown here, so callers only need the returned boolean.
        if (PubUtils.isNotEmptyString(idcard)) {
            if (!getIdCard(idcard)) {
                showShortToast("请您填写正确身份证号");
                valid = false;
            }
        }
        return valid;
    }

    /**
     * <br>
     *
     * @param id
     * @return true, 格式正确 false 格式错误
     * @Description: 校验身份证号格式
     */
    private boolean getIdCard(String id) {
        // matches() requires the whole string to fit one alternative: 15 digits, 18 digits, or 17
        // digits followed by a digit or x/X. For example 12345678901234567X passes, while 16
        // digits or a letter in the middle fails.
        final Pattern IDNUM_PATTERN = Pattern
                .compile("(\\d{15})|(\\d{18})|(\\d{17}[0-9xX])");
        Matcher IdNumMatcher = IDNUM_PATTERN.matcher(id);
        return IdNumMatcher.matches();

    }

    /**
     * <br>
     * Description: 发送信息
     */
    protected void sendMessage() {

        // The progress dialog opened here is closed by receptionMessage, which calls
        // dismissLoadingProgress for every message it receives.
        showLoadingProgress("正在保存信息，请稍等", 1);

        startThread(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                // Runs on a worker thread; the result goes back to the UI thread through
                // uIHandler, and receptionMessage reads msg.what: 1 success with the response in
                // obj, 3 failure with text in strErr, NETWORK_NULL no server message instance.
                mMesg = appContext.getServersMsgInstance();
                if (mMesg != null) {
                    try {
                        // The raw response string travels in msg.obj and is parsed only on the UI
                        // thread in receptionMessage.
                        msg.obj = ((ServersMessage) mMesg).sendInfo(name, company, department, companyPhone, idcard, self, achievement);
                        msg.what = 1;
                    } catch (NetCodeCloudException e) {
                        // strErr is a shared field that receptionMessage shows on case 3; a
                        // server-side error keeps its own text, and any other exception gets a
                        // generic failure text.
                        strErr = e.strErr;
                        msg.what = 3;
                        ERR.printStackTrace(e);
                    } catch (Exception e) {
                        strErr = "认证失败！";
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

    /**
     * Uploads the avatar file at localPath without opening a progress dialog. On success msg.what
     * stays 0, so receptionMessage only dismisses progress and falls to default. Every failure
     * path sets localPath to null, so the next click asks for a new avatar.
     */
    protected void sendMessageHead() {
        startThread(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                mMesg = appContext.getServersMsgInstance();
                if (mMesg != null) {
                    try {

                        ((ServersMessage) mMesg).sendHead(localPath);
                    } catch (NetCodeCloudException e) {
                        strErr = e.strErr;
                        localPath = null;
                        msg.what = 3;
                        ERR.printStackTrace(e);
                    } catch (Exception e) {
                        strErr = "头像上传失败！";
                        localPath = null;
                        msg.what = 3;
                        ERR.printStackTrace(e);
                    }
                } else {
                    localPath = null;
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
            case 2:
                showShortToast("数据null");
                break;
            case NETWORK_NULL:

                showShortToast("网络连接异常");
                break;
            case 3:
                showShortToast(strErr);
                break;
            case 1:
                // PubUtils.JsonStep extracts the step from the submission response. Only "1" opens
                // ConfirmTwoActivity with isFromRegister false and request 274; any other value
                // leaves the user on this form with no message.
                String step = PubUtils.JsonStep((String) msg.obj);
                if ("1".equals(step)) {
                    Intent intent = new Intent(this, ConfirmTwoActivity.class);
                    intent.putExtra("isFromRegister", false);
                    startActivityForResult(intent, 274);
                }
                break;

            default:
                break;
        }
    }

    private void showPhotoSwitchPPW() {
        initPPW();
        pop.showAtLocation(topTitle, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Creates the popup lazily on first use. Being focusable and outside-touchable with a
     * background drawable lets a touch outside the popup close it.
     */
    private void initPPW() {
        if (pop == null) {
            pop = new PopupWindow(this);
            pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            pop.setBackgroundDrawable(new BitmapDrawable());
            pop.setFocusable(true);
            pop.setOutsideTouchable(true);
            pop.setAnimationStyle(R.style.ppw_bottom);

            View view = LayoutInflater.from(this).inflate(
                    R.layout.item_ppw_picture, null);
            pop.setContentView(view);
            // The ppw_camera button sends IS_PHOTO true and ppw_photo sends false. Both use
            // request 2449, which onActivityResult handles.
            view.findViewById(R.id.ppw_camera).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            pop.dismiss();
                            Intent intent = new Intent(
                                    ConfirmOneActvitity.this,
                                    UpdateHeadImage.class);
                            intent.putExtra("IS_PHOTO", true);
                            startActivityForResult(intent, 2449);
                        }
                    });
            view.findViewById(R.id.ppw_photo).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            pop.dismiss();
                            Intent intent = new Intent(
                                    ConfirmOneActvitity.this,
                                    UpdateHeadImage.class);
                            intent.putExtra("IS_PHOTO", false);
                            startActivityForResult(intent, 2449);
                        }
                    });
            view.findViewById(R.id.ppw_cancel).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            pop.dismiss();
                        }
                    });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picture is read from _temp.jpg in the disk cache directory, not from data. It is
        // decoded through ImageTool.suitBitmap with bounds 100 and 100, shown on the avatar view,
        // and then uploaded immediately.
        if (resultCode == Activity.RESULT_OK && requestCode == 2449) {
            localPath = AppTool.getDiskCacheDir(this.getApplicationContext())
                    + "/_temp.jpg";
            Bitmap bm = ImageTool.suitBitmap(localPath, 100, 100);
            expert_head.setImageBitmap(bm);
            sendMessageHead();
        }else if(resultCode==278){
            setResult(275);
            defaultFinish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
