/*
 * Integer codes for starting screens for a result and reading their outcome, grouped per screen as
 * a REQUEST code with RESULT_WIN and RESULT_ERR codes, plus a few extras. Every value is distinct,
 * so one code identifies one screen and outcome.
 */
package com.cloud.specialse.control.assist;

public class ATYResultOrRequest {

	/**
	 * 256 and 257 equal 0x100 and 0x101, directly below the login codes at 0x102, so they do not
	 * collide.
	 */
	public static final int QUESTION_PHOTO_SELECTED_ATY_RESULT_WIN = 256;
	public static final int QUESTION_PHOTO_SELECTED_ATY_RESULT_ERR = 257;

	public static final int LOGIN_ATY_REQUEST = 0x102;
	public static final int LOGIN_ATY_RESULT_WIN = 0x103;
	public static final int LOGIN_ATY_RESULT_ERR = 0x104;

	public static final int REGISTER_ATY_REQUEST = 0x105;
	public static final int REGISTER_ATY_RESULT_WIN = 0x106;
	public static final int REGISTER_ATY_RESULT_ERR = 0x107;

	public static final int THIRDLOGIN_ATY_REQUEST = 0x108;

	public static final int THIRDLOGIN_ATY_RESULT_WIN = 0x109;

	/**
	 * The error code is 0x111 while the HOME success code takes 0x110, so this group is not in
	 * numeric order.
	 */
	public static final int THIRDLOGIN_ATY_RESULT_ERR = 0x111;
	public static final int THIRDLOGINHOME_ATY_RESULT_WIN = 0x110;
	
	/**
	 * Same pattern: 0X118 request, 0X119 success, 0X120 HOME success, 0X121 error.
	 */
	public static final int FASTREGESTER_ATY_REQUEST = 0X118; 
	public static final int FASTREGESTER_ATY_RESULT_WIN = 0X119;
	public static final int FASTREGESTER_ATY_RESULT_ERR = 0X121;
	public static final int FASTREGESTERHOME_ATY_RESULT_WIN = 0X120;
	
	public static final int CONFIRMONE_ATY_REQUEST = 0x112;

	public static final int CONFIRMONE_ATY_RESULT_WIN = 0x113;

	public static final int CONFIRMONE_ATY_RESULT_ERR = 0x114;

	public static final int CONFIRMTWO_ATY_REQUEST = 0x115;

	public static final int CONFIRMTWO_ATY_RESULT_WIN = 0x116;

	public static final int CONFIRMTWO_ATY_RESULT_ERR = 0x117;

	public static final int PERSON_ATY_REQUEST = 0x122;

	public static final int PERSON_ATY_RESULT_WIN = 0x123;

	public static final int PERSON_ATY_RESULT_ERR = 0x124;
	public static final int HELP_ATY_REQUEST = 0X125;
	public static final int HELP_ATY_RESULT_WIN = 0X126;
	public static final int HELP_ATY_RESULT_ERR = 0X127;
	public static final int HELPSHOW_ATY_REQUEST = 0X128;
	public static final int HELPSHOW_ATY_RESULT_WIN = 0X129;
	public static final int HELPSHOW_ATY_RESULT_ERR = 0X130;
	public static final int POINTDETAIL_ATY_RESULT_COLSE = 0X131;
	
	/** 场景：提问拍摄图片 */
	public static final int CHAT_PHOTO_REQUEST = 0X991;
}
