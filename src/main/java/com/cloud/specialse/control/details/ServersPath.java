package com.cloud.specialse.control.details;

/*
 * 此数据从接口文档整理出来
 * */
public class ServersPath {

	/**
	 * 路径中的占位符 使用时替换为对应的参数
	 * */
	public static final String PLACEHOLDER = "PLACEHOLDER";

	/** 服务器地址前缀  */
	private static final String FIRST = "http://api.service.example/v1/";

	/** 登录路径*/
	public static final String TEST_LOGIN_PATH = FIRST + "expert/login";

	/** 第三方登录路径*/
	public static final String TPLOGIN_PATH = FIRST + "expert/tp_login";

	/** 第三方绑定路径*/
	public static final String BIND_PATH = FIRST + "expert/tp_bind";

	/** 提交注销路径*/
	public static final String SUBMIT_LOGINOUT_PATH =  FIRST+"expert/loginout";

	/** 提交修改答题时间*/
	public static final String SUBMIT_ANSWER_TIME_PATH = FIRST + "expert/onlineTime";

	/** 修改用户状态*/
	public static final String TEST_SUBMIT_ANSWER_STATE_PATH = FIRST + "expert/openOrClose";

	/** 修改用户头像是提交路径*/
	public static final String TEST_SEND_CONFIRMHEAD_PATH = FIRST + "expert/headImgUpload";

	/** 修改注册邀请码的方法*/
	public static final String CODEREGISTER_PATH = FIRST +"expert/codeRegister";

	/** 修改用户的个人资料接口方法*/
	public static final String UPDATEEXPERT_PATH = FIRST+"expert/update";

	/** 专家资质申请接口*/
	public static final String TEST_SEND_CONFIRMINFO_PATH = FIRST + "expert/certificate";

	/** 修改用户类型接口 */
	public static final String TEST_SEND_CONFIRMQUESTION_PATH = FIRST + "expert/updateQuestionType";

	/** 提交修改用户答题方向类型 */
	public static final String TEST_SEND_CONFIRSPECIAL_PATH = FIRST + "expert/updateExpertSpecie";

	/** 提交专家反馈 */
	public static final String TEST_SEND_FEEDBACK_PATH = FIRST + "expert/feedback";

	/** 提交身份证件图片*/
	public static final String TEST_SEND_IDENTITYCARDIMGUPLOAD_PATH = FIRST+"expert/identityCardImgUpload";

	/** 获取验证码 */
	public static final String TEST_SEND_REGISTER_CODE_PATH = FIRST + "expert/sendCode";

	/** 专家用户注册 */
	public static final String TEST_SEND_REGISTER_PATH = FIRST + "expert/register";

	/** 验证码找回密码*/
	public static final String TEST_SEND_FINDPASSWORD_PATH=FIRST+"expert/forgetPassword";

	/** 修改密码接口*/
	public static final String TEST_SEND_CHANGEPASSWORD_PATH=FIRST+"expert/changePassWord";

	/** 根据不同状态获取签到数据 */
	public static final String TEST_SIGN_IN_PATH = FIRST + "sign/expert";

	/** 专家问答列表接口 */
	public static final String MYQUESTION_PATH = FIRST + "expert/answerQuestion";

	/** 获取问题回复信息*/
	public static final String TEST_QUESTION_CHAT_PATH = FIRST + "question/";  // 入参：=延期问题UUID

	/** 获取问答流程*/
	public static final String TEST_QUESTION_STEP_PATH = FIRST + "question/PLACEHOLDER/step";

	/** 提交问答聊天消息接口*/
	public static final String TEST_CHAT_PATH = FIRST + "question/PLACEHOLDER/speak";

	/** 取消问答接口*/
	public static final String SUBMIT_CANCEL_CHAT = FIRST +"talk/PLACEHOLDER/cancel";

	/** 赏识问答接口*/
	public static final String TEST_AFFIRMATIVE_NEGATIVE = FIRST +"expert/comment/do";

	/** 选择赏识值列表*/
	public static final String TEST_REVIEW_LIST = FIRST +"expert/comment/chose";

	/** (抢问) 问题列表 */
	public static final String TEST_SUBMIT_GRAB_PATH = FIRST + "question/";

	/** 专家快速抢答 */
	public static final String TEST_SEND_EXPERTASSESS_PATH = FIRST + "expert/expertAssess";

	/** 获取问题的答案详情*/
	public static final String TEST_SEND_GETQUESTIONCOMMENT_PATH = FIRST + "question/getQuestionComment";

	/** 评价专家回答的问题*/
	public static final String TEST_SEND_ASSESSEXPERT_PATH = FIRST + "expert/assessExpert";

	/** 获取最新的软件版本号接口*/
	public static final String GETVERSION_PATH=FIRST+"update";

	/** 获取分享验证码接口 */
	public static final String SHARE_COED = FIRST+"share/code";

	/** 获取动态列表 */
	public static final String DYNAMIC_PATH = FIRST + "expert/dynamic";

	/** 专家个人支出/收益明细详情 */
	public static final String POINTDETAIL_PATH = FIRST + "expert/pointDetail";
}
