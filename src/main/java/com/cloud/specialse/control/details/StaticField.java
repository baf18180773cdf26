/*
 * Adds a two-hour answer limit, 7,200,000 ms, to inherited constants.
 */
package com.cloud.specialse.control.details;

import com.cloud.app.assist.CloudStaticStr;

public class StaticField extends CloudStaticStr{

	/** 最大答案时间 两小时*/
	public static final long MAX_ANSWER_TIME = 1000 * 60 * 60 * 2;
}
