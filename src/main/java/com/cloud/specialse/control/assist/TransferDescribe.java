/*
 * String keys shared by code that hands lists between components, so sender and receiver use
 * identical names.
 */
package com.cloud.specialse.control.assist;

public class TransferDescribe {

	public static final String PHOTO_SELECTED_LIST = "photo_selected_list";
	public static final String START_REVIEW_LIST   = "start_review_list";

	public static final String PUT_QUESTION_CHTA_LIST = "put_question_chta_list";
}
