/*
 * Sends the expert user's requests to a remote question-and-answer HTTP service and, for some of
 * them, turns the replies into app objects. Almost every method builds a form map from the
 * inherited getCommonParams, adds its own fields, and posts it through the inherited mSend sender.
 * Methods that return String usually hand back the raw response for the caller to parse. Boolean,
 * bean and list results come from the shared AnalysisSeversMessages parser. The exceptions are
 * sendSignIn, which fills every field itself, and getReviewList, which issues its own GET with
 * Apache HttpClient.
 */
package com.cloud.specialse.sever;

import android.util.Log;

import com.cloud.app.exception.LoginTimeOutException;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.app.servers.CloudServersMessage;
import com.cloud.app.vo.ChatMessageVO;
import com.cloud.app.vo.CloudChatMessageVO;
import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.bean.CommonListBean;
import com.cloud.specialse.severs.assist.AnalysisSeversMessages;
import com.cloud.specialse.utils.PubUtils;
import com.cloud.specialse.utils.Update;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import leaf.mo.utils.AppTool;
import leaf.mo.utils.LL;
import leaf.mo.utils.StringTool;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class ServersMessage extends CloudServersMessage{
    
    /**
     * Parser shared by the methods that interpret responses. It is built once in init and receives
     * the raw response text, and sometimes the original request data.
     */
    AnalysisSeversMessages aSM;
    /**
     * Kept as the concrete GrowApplication so the methods below can reach
     * getUserPreferencesInstance and pass it to the AppTool device and package lookups.
     */
    GrowApplication appContext;
    
    public ServersMessage(GrowApplication context) {
        super(context);
        // appContext must be set before init runs, because init passes it to the parser
        // constructor. Swapping these lines would build the parser with a null context.
        this.appContext = context;
        init();
    }
    
    @Override
    protected int setUserType() {
        // Reports user type 2. sendSignIn writes the same "2" by hand because it does not use
        // getCommonParams, so change the two together.
        return 2;
    }

    private void init() {
        aSM = new AnalysisSeversMessages(appContext);
    }
    
    //提交发送消息
    public CloudChatMessageVO submitSendMsg(CloudChatMessageVO mMsg) throws NetCodeCloudException, LoginTimeOutException, JSONException, IOException {
        // Dispatches on the message type: 1 posts text, 2 uploads an image file and 3 uploads a
        // voice file with its duration. Each branch passes the raw response and the original
        // message to the parser. Any other type returns null without a network call, so callers
        // must handle null.
        int msgType = mMsg.getMsgType();
        String path = "http://server.example/v1/question/PLACEHOLDER/speak";
        // The chat id fills the path template, so chat id "q42" gives .../question/q42/speak.
        path = path.replaceAll("PLACEHOLDER", mMsg.getChatId());
        String result = "";
        HashMap<String, String> params = getCommonParams();
        
        switch (msgType) {
        case 1:
            //文字消息
            params.put("content", mMsg.getMsgStr());
            result = mSend.sendPOSTRequest(path, params, "UTF-8");
            LL.i("文字聊天-->result:" + result);
            return aSM.submitSendMsg(result, mMsg);
        case 2:
            //图片消息
            HashMap<String, File> filesP = new HashMap<String, File>();
            File fileP = new File(mMsg.getMsgPath());
            // The image part is keyed by the file's own name, so "a.jpg" is sent as part "a.jpg".
            filesP.put(fileP.getName(), fileP);
            result = mSend.sendPOSTFileRequest(path, params, filesP, true);
            LL.i("图片聊天-->result:" + result);
            return aSM.submitSendMsg(result, mMsg);
        case 3:
            //语音消息
            HashMap<String, File> files = new HashMap<String, File>();
            File file = new File(mMsg.getMsgPath());
            // The voice part key gets ".aac" appended, and the duration field key is built from
            // that same name, which pairs the two. For a file named rec1 with voice length 8, the
            // request carries part "rec1.aac" and field "rec1.aac_duration" = "8".
            files.put(file.getName() + ".aac", file);
            params.put(file.getName() + ".aac" + "_duration", ""
                    + mMsg.getVoiceLength());
            // The final flag is false here and true in the image branch. The sender interprets it,
            // so keep each branch's value when editing.
            result = mSend.sendPOSTFileRequest(path, params, files, false);
            LL.i("语音聊天-->result:" + result);
            return aSM.submitSendMsg(result, mMsg);
        default:
            return null;
        }
    }
    
    //抢答
    public boolean submitGrab(String questionUUID) throws NetCodeCloudException, LoginTimeOutException, JSONException, IOException {
        // The question UUID is placed directly in the path. The parser decides from the reply
        // whether the grab succeeded.
        String path = "http://server.example/v1/question/" + questionUUID + "/seize";
        HashMap<String, String> params = getCommonParams();
        String result = mSend.sendPOSTRequest(path, params, "UTF-8");
        LL.i("sendPOSTRequest:" + result);
        return aSM.submitGrab(result);
    }

    //提交是否能解答问题
    public void submitAnswerState(boolean isON) throws NetCodeCloudException, JSONException, IOException {
        String path = "http://server.example/v1/expert/openOrClose";
        HashMap<String, String> params = getCommonParams();
        // The boolean becomes "1" for on and "0" for off.
        params.put("status", "" + (isON?1:0));
        LL.i("提交解答问题状态-->params:" + params.toString());
        String result = mSend.sendPOSTRequest(path, params, "UTF-8");
        LL.i("提交解答问题状态-->sendPOSTRequest:" + result);
        // Takes each character's ISO-8859-1 byte and reads the byte sequence as UTF-8. This
        // restores multibyte text only when the response was decoded as ISO-8859-1. Characters
        // outside Latin-1 turn into '?' at the getBytes step.
        result = new String(result.getBytes("ISO-8859-1"), "UTF-8");
        // Nothing is returned. The parser gets both the reply and the requested state, and any
        // effect happens inside it.
        aSM.submitAnswerState(result, isON);
    }
    
    //上传在线时长
    public void submitAnswerContinueTime(long time) {
        String path = "http://server.example/v1/expert/onlineTime";
        HashMap<String, String> params = getCommonParams();
        // The duration is sent as the decimal text of time, so 3600 becomes "3600".
        params.put("duration", time + "");
        LL.d("submitAnswerContinueTime----params:" + params.toString());
        // Fire-and-forget: the response is discarded and no checked exception is declared.
        mSend.sendPOSTRequest(path, params, "UTF-8");
    }
    
    //提交退出登录
    public void submitLoginout() {
        String path = "http://server.example/v1/expert/loginout";
        HashMap<String, String> params = getCommonParams();
        LL.d("submitLoginout----params:" + params.toString());
        // Same fire-and-forget pattern; the logout reply is ignored.
        mSend.sendPOSTRequest(path, params, "UTF-8");
    }
    
    // 签到
    public void sendSignIn() throws JSONException {
        String path = "http://server.example/v1/sign/expert";
        // Builds a fresh map instead of calling getCommonParams. Every field, including uuid,
        // token and userType, is filled here from preferences and device lookups, so fields later
        // added to the common set will not reach this request.
        HashMap<String, String> params = new HashMap<String, String>();
        
        params.put("uuid", appContext.getUserPreferencesInstance().getUserUuid());
        params.put("deviceNo", AppTool.getTelephonyManager(appContext).getDeviceId());
        // Sends the package versionName, whereas sendGetVersion sends the numeric version code
        // from Update.
        params.put("version", AppTool.getPackageInfo(appContext).versionName);
        params.put("deviceType", AppTool.getDeviceType());
        params.put("osName", "Android " + AppTool.getOS_RELEASE());
        params.put("networkType", AppTool.getNetworkType(appContext));
        params.put("latlng", appContext.getUserPreferencesInstance().getLatitudeLongitude());
        params.put("location", appContext.getUserPreferencesInstance().getBaiDuLocation());
        params.put("channel", "");
        params.put("userType", "2");
        params.put("token", appContext.getUserPreferencesInstance().getToken());
        
        LL.i("sendQuestionChat-签到");
        LL.i("params:" + params.toString());
        LL.i("path:" + path);
        
        String result = mSend.sendPOSTRequest(path, params, "UTF-8");
        LL.i("sendPOSTRequest:" + result);
        // The reply goes only to the parser; this method returns nothing.
        aSM.signIn(result);
    }

    // 发送获取验证码请求
    public boolean sendCode(String phoneNum) throws JSONException, IOException {
        HashMap<String, String> params = getCommonParams();
        params.put("phoneNo", phoneNum);
        // Posts the phone number; the parser turns the reply into the boolean result.
        String result = mSend.sendPOSTRequest("http://server.example/v1/expert/sendCode", params, "UTF-8");
        Log.i("Code",  result);
        return aSM.submitSendCode(result);
    }

    // 注册
    public String sendRegister(String phone, String pwd, String code,String userId,String type) {
        // The password is hashed with PubUtils.transformMD5 before sending. Login and password
        // change use the same helper, so a registered password and a later login produce the same
        // hash.
        String pwdMD5 = PubUtils.transformMD5(pwd);
        HashMap<String, String> params = getCommonParams();
        params.put("phoneNo", phone);
        params.put("password", pwdMD5);
        params.put("deviceNo", AppTool.getTelephonyManager(appContext).getDeviceId());
        params.put("location", "");
        params.put("code", code);
        params.put("userId", userId);
        params.put("account_type", type);
        String result = mSend.sendPOSTRequest("http://server.example/v1/expert/register", params, "UTF-8");
        LL.i("注册————————" + result);
        // Returns the raw reply; parsing is left to the caller.
        return result;
    }
    
    // 认证头像
    public String sendHead(String headName) throws JSONException, IOException {
        HashMap<String, File> files = new HashMap<String, File>();
        HashMap<String, String> params = getCommonParams();
        File file = new File(headName);
        files.put(file.getName(), file);
        // Uploads one file keyed by its name. Unlike sendHeadCard, the reply is parsed by
        // submitSendHead.
        String result = mSend.sendPOSTFileRequest("http://server.example/v1/expert/headImgUpload", params, files, true);
        LL.i("认证头像————————" + result);
        return aSM.submitSendHead(result);
    }

    // 身份证
    public String sendHeadCard(String headName) {
        HashMap<String, File> files = new HashMap<String, File>();
        HashMap<String, String> params = getCommonParams();
        File file = new File(headName);
        files.put(file.getName(), file);
        // Same upload shape as sendHead but to the ID-card endpoint, and it returns the raw reply.
        // Its log label is the same as the head upload's.
        String result = mSend.sendPOSTFileRequest("http://server.example/v1/expert/identityCardImgUpload", params, files, true);
        LL.i("认证头像————————" + result);
        return result;
    }

    // 信息1
    public String sendInfo(String name,String company,String department,String departmentTel,
            String identityCard,String description,String achievements) {
        HashMap<String, String> params = getCommonParams();
        params.put("identityCard", identityCard);
        params.put("name", name);
        params.put("company", company);
        params.put("department", department);
        params.put("departmentTel", departmentTel);
        // The description goes under "detailInfo", the same key updateExpert uses.
        params.put("detailInfo", description);
        // "step" is "1" here and "11" in sendInfo2. Both post to the same certificate URL, so this
        // field is what separates the two forms.
        params.put("step", "1");
        params.put("achievements", achievements);
        String result = mSend.sendPOSTRequest("http://server.example/v1/expert/certificate", params, "UTF-8");
        LL.i("认证信息1————————" + result);
        return result;
    }

    // 信息2
    public String sendInfo2(String professional, String diplomaNo) {
        HashMap<String, String> params = getCommonParams();
        params.put("professional", professional);
        params.put("diplomaNo", diplomaNo);
        // Second certification form: same endpoint as sendInfo, step "11", carrying only
        // professional and diploma number.
        params.put("step", "11");
        LL.i("认证信息2————————" + params.toString());
        String result = mSend.sendPOSTRequest("http://server.example/v1/expert/certificate", params, "UTF-8");
        LL.i("认证信息2————————" + result);
        return result;
    }
    
    // 专业领域
    public String sendSpecial(String speciePid) {
        HashMap<String, String> params = getCommonParams();
        // The value is passed through unchanged, so any joining of several ids happens in the
        // caller.
        params.put("specieIds", speciePid);
        LL.i("专业领域————————" + params.toString());
        String result = mSend.sendPOSTRequest("http://server.example/v1/expert/updateExpertSpecie", params, "UTF-8");
        LL.i("专业领域————————" + result);
        return result;
    }
    
    // 擅长问题
    public String sendQuestion(String typeId) {
        HashMap<String, String> params = getCommonParams();
        // Like sendSpecial, the type ids are forwarded as one string under "qtIds".
        params.put("qtIds", typeId);
        LL.i("擅长问题————————" +  params.toString());
        String result = mSend.sendPOSTRequest("http://server.example/v1/expert/updateQuestionType", params, "UTF-8");
        LL.i("擅长问题————————" + result);
        return result;
    }
    // 登录
    public String sendLogin(String phone, String pwd) throws NetCodeCloudException, JSONException, IOException {
        // Uses the same hash helper as sendRegister, so the submitted value matches what
        // registration stored.
        String pwdMD5 = PubUtils.transformMD5(pwd);
        HashMap<String, String> params = getCommonParams();
        params.put("phoneNo", phone);
        params.put("deviceNo",AppTool.getTelephonyManager(appContext).getDeviceId());;
        params.put("password", pwdMD5);
        // 日志中不输出密码
        HashMap<String, String> logParams = new HashMap<String, String>(params);
        logParams.remove("password");
        LL.i("登录————————params:" + logParams.toString());
        String result = mSend.sendPOSTRequest("http://server.example/v1/expert/login", params, "UTF-8");
        LL.i("登录————————" + result);
        return result;
    }
    
    // 忘记密码
    public boolean sendFindPwd(String phoneNum) throws NetCodeCloudException, JSONException, IOException {
        HashMap<String, String> params = getCommonParams();
        // Sends only the phone number; submitFindPwd turns the reply into success or failure.
        params.put("phoneNo", phoneNum);
        String result = mSend.sendPOSTRequest("http://server.example/v1/expert/forgetPassword", params, "UTF-8");
        LL.i("findPwd", result);
        return aSM.submitFindPwd(result);
    }
    
    // 修改密码
    public String sendChangePwd(String OldPwd, String NewPwd) {
        HashMap<String, String> params = getCommonParams();
        // Both old and new passwords are hashed with the same helper as login and registration.
        params.put("oldPassWord", PubUtils.transformMD5(OldPwd));
        params.put("passWord", PubUtils.transformMD5(NewPwd));
        String result = mSend.sendPOSTRequest("http://server.example/v1/expert/changePassWord", params, "UTF-8");
        LL.i("findPwd", result);
        return result;
    }
    
    //提交反馈消息
    public void submitSendMsg2(ChatMessageVO mMsg) {
        // Same type dispatch as submitSendMsg, but aimed at the feedback endpoint. Replies are
        // only logged, nothing is returned, and an unknown type sends nothing.
        int msgType = mMsg.getMsgType();
        String path = "http://server.example/v1/expert/feedback";
        String result = "";
        HashMap<String, String> params = getCommonParams();
        
        switch (msgType) {
        case 1:
            //文字消息
            params.put("content", mMsg.getMsgStr());
            result = mSend.sendPOSTRequest(path, params, "UTF-8");
            LL.i("文字聊天-->result:" + result);
            break;
            
        case 2:
            //图片消息
            HashMap<String, File> filesP = new HashMap<String, File>();
            File fileP = new File(mMsg.getMsgPath());
            filesP.put(fileP.getName(), fileP);
            result = mSend.sendPOSTFileRequest(path, params, filesP, true);
            LL.i("图片聊天-->result:" + result);
            break;
            
        case 3:
            //语音消息
            HashMap<String, File> files = new HashMap<String, File>();
            File file = new File(mMsg.getMsgPath());
            // Same pairing as the chat voice branch: part "<name>.aac" with field
            // "<name>.aac_duration".
            files.put(file.getName() + ".aac", file);
            params.put(file.getName() + ".aac" + "_duration", ""
                    + mMsg.getVoiceLength());
            result = mSend.sendPOSTFileRequest(path, params, files, false);
            LL.i("语音聊天-->result:" + result);
            break;
        }
    }
    
    //我赞同的/质疑的问题列表
    public CommonListBean sendAgreeOrQuery(String suggest, String pageNum) throws NetCodeCloudException, JSONException, IOException {
        String path = "http://server.example/v1/expert/expertAssess";
        HashMap<String, String> params = getCommonParams();
        // The caller chooses the list through suggest. The same value goes to the parser so it can
        // build the matching CommonListBean.
        params.put("suggest", suggest);
        params.put("pageNum", pageNum);
        String result = mSend.sendPOSTRequest(path, params, "UTF-8");
        LL.i("我赞同的/质疑的问题列表--------", result);
        return aSM.submitAgreeOrQuery(result, suggest);
    }
    
    //我被质疑的问题列表
    public CommonListBean sendReview( String pageNum) throws NetCodeCloudException, JSONException, IOException {
        String path = "http://server.example/v1/expert/assessExpert";
        HashMap<String, String> params = getCommonParams();
        // The page number is forwarded as text; submitReview builds the list bean.
        params.put("pageNum", pageNum);
        String result = mSend.sendPOSTRequest(path, params, "UTF-8");
        LL.i("我被质疑的问题列表--------", result);
        return aSM.submitReview(result);
    }
    
    // 获取聊天记录
    public ArrayList<CloudChatMessageVO> getFirstChatMessge(String QuestionID) throws JSONException, IOException {
        String path = "http://server.example/v1/question/";
        // The path is the question base plus the ID with no trailing segment, so "abc" becomes
        // .../question/abc.
        path += QuestionID;
        
        LL.i("sendQuestionChat-获取聊天记录:questionUUID" + QuestionID);
        
        HashMap<String, String> params = getCommonParams();
        String result = mSend.sendPOSTRequest(path, params, "UTF-8");
        
        LL.i("sendPOSTRequest:获取聊天记录" + result);
        // The parser turns the reply into the message list.
        return aSM.firstChatMessage(result);
    }
    
    // 获取聊天状态
    public String getQuestionStep(String QuestionID) throws NetCodeCloudException, JSONException, IOException {
        String path = "http://server.example/v1/question/PLACEHOLDER/step";
        // Same template substitution as the speak path, here with the /step suffix.
        path = path.replaceAll("PLACEHOLDER", QuestionID);
        HashMap<String, String> params = getCommonParams();
        String result = mSend.sendPOSTRequest(path, params, "UTF-8");
        LL.i("sendQuestionChat-获取聊天状态");
        LL.i("sendPOSTRequest:" + result);
        return aSM.getQuestionStep(result);
    }
    
    //查看质疑的问题列表
    public String sendNegative(String uuid,String pageNum) {
        String path = "http://server.example/v1/question/getQuestionComment";
        HashMap<String, String> params = getCommonParams();
        params.put("uuid", uuid); 
        // suggest is fixed at "1" here, while sendAgreeOrQuery lets the caller choose it.
        params.put("suggest", "1"); 
        params.put("pageNum", pageNum);
        String result = mSend.sendPOSTRequest(path, params, "UTF-8");
        // Parameters are logged after the request completes.
        LL.i("查看质疑的问题列表--------params--", params.toString());
        LL.i("查看质疑的问题列表--------", result);
        return result;
    }
    
    //获取点评列表
    public boolean getReviewList() throws JSONException, IOException {
        // The path ends in "?", so the string from getStrCommonParams becomes the query string
        // directly.
        String path = "http://server.example/v1/expert/comment/chose?";
        String params = getStrCommonParams();
        String url = path + params;
        // Bypasses mSend and issues a GET through a new DefaultHttpClient on every call. Network
        // failures surface as IOException.
        HttpGet httpRequest = new HttpGet(url);
        HttpResponse httpResponse = new DefaultHttpClient()
                .execute(httpRequest);
        // Only a 200 body is parsed. Any other status passes "" to reviewListMessage, so the
        // parser's handling of empty input decides the boolean returned.
        if (httpResponse.getStatusLine().getStatusCode() == 200) {
            String result = EntityUtils.toString(httpResponse.getEntity());
            LL.i("获取点评列表-url-------", url);
            LL.i("获取点评列表--------", result);
            return aSM.reviewListMessage(result);
        }
        return aSM.reviewListMessage("");
    }
    
    // 点赞或质疑
    public String getAffirmativeNegative(String question_uuid,String content ,String suggest)
            throws JSONException, IOException {
        LL.i("questionUUID_________"+question_uuid);
        String path = "http://server.example/v1/expert/comment/do";
        HashMap<String, String> params = getCommonParams();
        // The UUID, comment text and suggest flag are forwarded as given; AffirmativeNegative
        // returns the parsed String.
        params.put("questionUUID", question_uuid);
        params.put("content", content);
        params.put("suggest", suggest);
        String result = mSend.sendPOSTRequest(path, params, "UTF-8");
        LL.i("点赞或质疑——————" + result);
        return aSM.AffirmativeNegative(result);
    }
    
    //我的问答列表
    public CommonListBean sendGetMyQuestion(String stepstr,String replystr, String pageNum) throws NetCodeCloudException, LoginTimeOutException, JSONException, IOException {
        String path = "http://server.example/v1/expert/answerQuestion";
        HashMap<String, String> params = getCommonParams();
        // step, reply and pageNum are forwarded as text; submitMyQuestion builds the list bean.
        params.put("step", stepstr); 
        params.put("reply", replystr); 
        params.put("pageNum", pageNum); 
        String result = mSend.sendPOSTRequest(path, params, "UTF-8");
        LL.i("我的问答url-----" + params);
        LL.i("我的问答" + result);
        return aSM.submitMyQuestion(result);
    }
    
    //第三方登录
    public String sendThridLogin(String userId, String account_type,
            String nickname, String gender) {
        String path = "http://server.example/v1/expert/tp_login";
        HashMap<String, String> params = getCommonParams();
        params.put("userId", userId);
        params.put("account_type", account_type);
        params.put("nickname", nickname);
        params.put("gender", gender);
        // Third-party login returns the raw reply for the caller to parse.
        String result = mSend.sendPOSTRequest(path, params, "UTF-8");
        LL.i("第三方----" + result);
        return result;
    }
    
    // 获取分享码:
    public String getShardCode() {
        String path = "http://server.example/v1/share/code";
        HashMap<String, String> params = getCommonParams();
        // Builds a GET query from the common map's uuid, userType and token. If a key is absent,
        // the text "null" appears in the URL.
        path = path + "?uuid=" + params.get("uuid") + "&userType="
                + params.get("userType") + "&token=" + params.get("token");
        String result = mSend.sendGETRequest(path);
        LL.i("分享码-->result:" + result);
        return result;
    }
    
    public String sendGetVersion() {
        HashMap<String, String> params = getCommonParams();
        // Sends the numeric version code from Update plus the OS release, e.g. "Android " followed
        // by the release string.
        params.put("version", String.valueOf(Update.getVersionCode(appContext)));
        params.put("osName", "Android " + AppTool.getOS_RELEASE());
        String result = mSend.sendPOSTRequest("http://server.example/v1/update", params,
                "UTF-8");
        LL.i("获取版本信息--url--" + "http://server.example/v1/update" + params);
        LL.i("获取版本信息----" + result);
        return result;
    }
    
    //绑定账号登录
    public String sendBindLogin(String userId, String account_type,
            String phoneNo, String password) throws NetCodeCloudException, Exception {
        String path = "http://server.example/v1/expert/tp_bind";
        HashMap<String, String> params = getCommonParams();
        params.put("userId", userId);
        params.put("account_type", account_type);
        params.put("phoneNo", phoneNo);
        // Hashes with StringTool.getMD5 rather than the PubUtils.transformMD5 used by login and
        // registration.
        params.put("password", StringTool.getMD5(password));
        params.put("deviceNo", AppTool.getTelephonyManager(appContext).getDeviceId());
        // 日志中不输出密码
        HashMap<String, String> logParams = new HashMap<String, String>(params);
        logParams.remove("password");
        LL.i("立即关联————————params:" + logParams.toString());
        String result = mSend.sendPOSTRequest(path, params, "UTF-8");
        LL.i("立即关联————————" + result);
        return result;
    }
    
    // 修改个人信息
    public String updateExpert(String name, String professional,
            String company, String department, String departmentTel,
            String detailInfo, String achievements) {
        // Sends the same profile keys as the certification forms but without a step field, to the
        // update endpoint.
        HashMap<String, String> params = getCommonParams();
        params.put("name", name);
        params.put("professional", professional);
        params.put("company", company);
        params.put("department", department);
        params.put("departmentTel", departmentTel);
        params.put("detailInfo", detailInfo);
        params.put("achievements", achievements);
        LL.i("修改个人信息————————" + params.toString());
        String result = mSend.sendPOSTRequest("http://server.example/v1/expert/update",
                params, "UTF-8");
        LL.i("修改个人信息————————" + result);
        return result;
    }
    
    //积分明细
    public String sendPointDetail() {
        String path = "http://server.example/v1/expert/pointDetail";
        HashMap<String, String> params = getCommonParams();
        String result = mSend.sendPOSTRequest(path, params,
                "UTF-8");
        LL.i("积分明细——————" + result);
        return result;
    }
    
    //撤销消息
    public boolean submitCancelChat(Integer msgID, String questionID) throws NetCodeCloudException, LoginTimeOutException, JSONException, IOException {
        HashMap<String, String> params = getCommonParams();
        // The question id travels as a form field while the message id goes in the path.
        params.put("questionId", questionID);
        String path = "http://server.example/v1/talk/PLACEHOLDER/cancel";
        // Uses literal replace. A null msgID concatenates to "null", giving .../talk/null/cancel.
        path = path.replace("PLACEHOLDER", ""+msgID);
        LL.i("撤销消息————————params:" + params.toString());
        LL.i("撤销消息————————path:" + path);
        String result = mSend.sendPOSTRequest(path, params, "UTF-8");
        LL.i("撤销消息————————" + result);
        // submitCancelChat decides from the reply whether the cancel succeeded.
        return aSM.submitCancelChat(result);
    }
    
    // 注册时填写邀请码
    public String sendInviteCode(String inviteCode) {
        HashMap<String, String> params = getCommonParams();
        params.put("inviteCode", inviteCode);
        // Posts the invite code with the common fields and returns the raw reply.
        String result = mSend.sendPOSTRequest("http://server.example/v1/expert/codeRegister", params, "UTF-8");
        LL.i("注册时填写邀请码—————" + result);
        return result;
    }

    /**
     * Posts the common fields to the dynamic endpoint without logging. submitGetPerson turns the
     * reply into the boolean result.
     */
    public boolean getPerson() throws JSONException, IOException {
        String path = "http://server.example/v1/expert/dynamic";
        HashMap<String, String> params = getCommonParams();
        String result = mSend.sendPOSTRequest(path, params,
                "UTF-8");
        return aSM.submitGetPerson(result);

    }
}
