/*
 * Declares five int constants with the consecutive values 1 to 5.
 */
package com.cloud.specialse.vo;

// 问题处理阶段
public class QuestionStep {
	public static final int A = 1;
	public static final int B1 = 2;
	public static final int B2 = 3;
	public static final int C1 = 4;
	public static final int C2 = 5;
}
