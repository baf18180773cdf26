/*
 * Stores chat messages in a local SQLite table, one row per CloudChatMessageVO. Rows are grouped
 * by chatId and picked out singly by the app's own id column. The constructor opens the database
 * through the inner SQLiteOpenHelper, which creates the table on first open and drops and rebuilds
 * it when the stored version differs from 2, discarding all rows. Query methods copy each cursor
 * row field by field into a new VO. Write methods do the reverse through ContentValues, storing
 * booleans as 1 or 0. One database handle, held from construction on, serves every method.
 */
package com.cloud.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cloud.app.vo.CloudChatMessageVO;

import java.util.ArrayList;

public class ChatMessageHelper {
	private static final String DB_NAME = "chat_msg.db";
	private static final String TABLE_NAME = "chat_msg";
	/**
	 * Shared by every method below; set once in the constructor and never replaced.
	 */
	private SQLiteDatabase db;
	
	public ChatMessageHelper(Context context) {
		DBOpenHelper dbOPenHelper = new DBOpenHelper(context);
		// On Android getReadableDatabase returns the same writable database as getWritableDatabase
		// unless it cannot be opened for writing, and the insert, update and delete methods here
		// use this one handle.
		db = dbOPenHelper.getReadableDatabase();

	}
	/**
	 * 查询数据
	 * @param chatId 
	 * @return
	 */
	public ArrayList<CloudChatMessageVO> getList(String chatId){
		ArrayList<CloudChatMessageVO> msgList=new ArrayList<CloudChatMessageVO>();
		// Selection is bound as a parameter; ordering by msgTime with no direction is ascending,
		// so the oldest message of the chat comes first.
		Cursor cursor = db.query(TABLE_NAME, null, "chatId=?", new String[]{chatId}, null,
                  null, "msgTime", null);
		while(cursor.moveToNext()){
			CloudChatMessageVO msg=new CloudChatMessageVO();
			msg.setChatId(cursor.getString(cursor.getColumnIndex("chatId")));
			msg.setId(cursor.getInt(cursor.getColumnIndex("id")));
			msg.setSpeakUUID(cursor.getString(cursor.getColumnIndex("speakUUID")));
			msg.setMsgStr(cursor.getString(cursor.getColumnIndex("msgStr")));
			// msgTime is read as text and parsed with Long.valueOf; a NULL column gives a null
			// string, and Long.valueOf then throws NumberFormatException.
			msg.setMsgTime(Long.valueOf(cursor.getString(cursor.getColumnIndex("msgTime"))));
			msg.setMsgPath(cursor.getString(cursor.getColumnIndex("msgPath")));
			msg.setMsgFileTime(Long.valueOf(cursor.getString(cursor.getColumnIndex("msgFileTime"))));
			msg.setMsgUrl(cursor.getString(cursor.getColumnIndex("msgUrl")));
			msg.setVoiceLength(cursor.getInt(cursor.getColumnIndex("voiceLength")));
			msg.setName(cursor.getString(cursor.getColumnIndex("name")));
			msg.setNameLevel(cursor.getString(cursor.getColumnIndex("nameLevel")));
			msg.setPhotoPath(cursor.getString(cursor.getColumnIndex("photoPath")));
			msg.setMsgType(cursor.getInt(cursor.getColumnIndex("msgType")));
			// Flags are stored as 1 or 0 by addMsg and updateMsg; any stored value other than 1
			// reads back as false.
			msg.setVoicePlay(cursor.getInt(cursor.getColumnIndex("isVoicePlay"))==1);
			msg.setSend(cursor.getInt(cursor.getColumnIndex("isSend"))==1);
			msg.setSendWin(cursor.getInt(cursor.getColumnIndex("isSendWin"))==1);
			msg.setLoadingWin(cursor.getInt(cursor.getColumnIndex("isLoadingWin"))==1);
			msgList.add(msg);
		}
		cursor.close();
		return msgList;
	}
	/**
	 * 查询数据
	 * @param chatId 
	 * @return
	 */
	public ArrayList<CloudChatMessageVO> getOldTimeList(String chatId){
		ArrayList<CloudChatMessageVO> msgList=new ArrayList<CloudChatMessageVO>();
		// Picks rows from every other chat (chatId <> ?) whose msgType is not 1 and whose
		// msgFileTime is not 0. They are sorted oldest msgFileTime first and capped at 30 (limit
		// 0,30 means offset 0, count 30). The quoted '1' and '0' compare as numbers because the
		// columns have INTEGER affinity.
		String sql_str="select * from "+TABLE_NAME+" where chatId <> ? and msgType <> '1' and msgFileTime <> '0' order by msgFileTime asc limit 0,30";
		// String.valueOf turns a null chatId into the text "null", so the query still runs instead
		// of failing on a null bind.
		Cursor cursor=db.rawQuery(sql_str, new String[]{String.valueOf(chatId)});
		while(cursor.moveToNext()){
			CloudChatMessageVO msg=new CloudChatMessageVO();
			msg.setChatId(cursor.getString(cursor.getColumnIndex("chatId")));
			msg.setId(cursor.getInt(cursor.getColumnIndex("id")));
			msg.setSpeakUUID(cursor.getString(cursor.getColumnIndex("speakUUID")));
			msg.setMsgStr(cursor.getString(cursor.getColumnIndex("msgStr")));
			msg.setMsgTime(Long.valueOf(cursor.getString(cursor.getColumnIndex("msgTime"))));
			msg.setMsgPath(cursor.getString(cursor.getColumnIndex("msgPath")));
			msg.setMsgFileTime(Long.valueOf(cursor.getString(cursor.getColumnIndex("msgFileTime"))));
			msg.setMsgUrl(cursor.getString(cursor.getColumnIndex("msgUrl")));
			msg.setVoiceLength(cursor.getInt(cursor.getColumnIndex("voiceLength")));
			msg.setName(cursor.getString(cursor.getColumnIndex("name")));
			msg.setNameLevel(cursor.getString(cursor.getColumnIndex("nameLevel")));
			msg.setPhotoPath(cursor.getString(cursor.getColumnIndex("photoPath")));
			msg.setMsgType(cursor.getInt(cursor.getColumnIndex("msgType")));
			msg.setVoicePlay(cursor.getInt(cursor.getColumnIndex("isVoicePlay"))==1);
			msg.setSend(cursor.getInt(cursor.getColumnIndex("isSend"))==1);
			msg.setSendWin(cursor.getInt(cursor.getColumnIndex("isSendWin"))==1);
			msg.setLoadingWin(cursor.getInt(cursor.getColumnIndex("isLoadingWin"))==1);
			msgList.add(msg);
		}
		cursor.close();
		return msgList;
	}
	/**
	 * 查询数据
	 * @param chatId 
	 * @return
	 */
	public ArrayList<CloudChatMessageVO> getNoLoadingList(String chatId){
		ArrayList<CloudChatMessageVO> msgList=new ArrayList<CloudChatMessageVO>();
		// Rows of this chat whose isLoadingWin was stored as 0; there is no ORDER BY, so the row
		// order is whatever SQLite returns.
		String sql_str="select * from "+TABLE_NAME+" where chatId = ? and isLoadingWin = '0'";
		Cursor cursor=db.rawQuery(sql_str, new String[]{String.valueOf(chatId)});
		while(cursor.moveToNext()){
			CloudChatMessageVO msg=new CloudChatMessageVO();
			msg.setChatId(cursor.getString(cursor.getColumnIndex("chatId")));
			msg.setId(cursor.getInt(cursor.getColumnIndex("id")));
			msg.setSpeakUUID(cursor.getString(cursor.getColumnIndex("speakUUID")));
			msg.setMsgStr(cursor.getString(cursor.getColumnIndex("msgStr")));
			msg.setMsgTime(Long.valueOf(cursor.getString(cursor.getColumnIndex("msgTime"))));
			msg.setMsgPath(cursor.getString(cursor.getColumnIndex("msgPath")));
			msg.setMsgFileTime(Long.valueOf(cursor.getString(cursor.getColumnIndex("msgFileTime"))));
			msg.setMsgUrl(cursor.getString(cursor.getColumnIndex("msgUrl")));
			msg.setVoiceLength(cursor.getInt(cursor.getColumnIndex("voiceLength")));
			msg.setName(cursor.getString(cursor.getColumnIndex("name")));
			msg.setNameLevel(cursor.getString(cursor.getColumnIndex("nameLevel")));
			msg.setPhotoPath(cursor.getString(cursor.getColumnIndex("photoPath")));
			msg.setMsgType(cursor.getInt(cursor.getColumnIndex("msgType")));
			msg.setVoicePlay(cursor.getInt(cursor.getColumnIndex("isVoicePlay"))==1);
			msg.setSend(cursor.getInt(cursor.getColumnIndex("isSend"))==1);
			msg.setSendWin(cursor.getInt(cursor.getColumnIndex("isSendWin"))==1);
			msg.setLoadingWin(cursor.getInt(cursor.getColumnIndex("isLoadingWin"))==1);
			msgList.add(msg);
		}
		cursor.close();
		return msgList;
	}
	/**
	 * 增加信息
	 * @param msg
	 */
	public void addMsg(CloudChatMessageVO msg) {
		// Fills every column except the autoincrement _id, which SQLite assigns.
		ContentValues values = new ContentValues();
		values.put("chatId", msg.getChatId());
		values.put("id", msg.getId());
		values.put("speakUUID", msg.getSpeakUUID());
		values.put("msgStr", msg.getMsgStr());
		values.put("msgTime", msg.getMsgTime());
		
		values.put("msgPath", msg.getMsgPath());
		values.put("msgFileTime", msg.getMsgFileTime());
		values.put("msgUrl", msg.getMsgUrl());
		values.put("voiceLength", msg.getVoiceLength());
		
		values.put("name", msg.getName());
		values.put("nameLevel", msg.getNameLevel());
		values.put("photoPath", msg.getPhotoPath());
		values.put("msgType", msg.getMsgType());
		values.put("isVoicePlay", msg.isVoicePlay() ? 1 : 0);
		values.put("isSend", msg.isSend() ? 1 : 0);
		values.put("isSendWin", msg.isSendWin()? 1 : 0);
		values.put("isLoadingWin", msg.isLoadingWin() ? 1:0);
		// Each call adds a new row; no column but _id is unique, so adding the same message twice
		// leaves two rows with the same id.
		db.insert(TABLE_NAME, null, values);
	}
	/**
	 * 删除指定数据
	 * @param id
	 */
	public void deleteMsg(Integer id) {
		// Despite the parameter name, the number is matched against chatId as text, e.g. 42
		// removes every row whose chatId is "42". Zero is skipped, and a null argument throws
		// NullPointerException when unboxed for the comparison.
		if(id!=0)
			db.delete(TABLE_NAME, "chatId=?", new String[]{id.toString()});
	}
	/**
	 * 删除指定数据
	 * @param id
	 */
	public void deleteMsg4ID(Integer id) {
		// Removes every row whose id column equals the value, possibly several if the id was
		// inserted more than once; zero is skipped, and null throws on unboxing.
		if(id!=0)
			db.delete(TABLE_NAME, "id=?", new String[]{id.toString()});
	}
	/**
	 * 更新信息
	 * @param msg
	 */
	public void updateMsg(CloudChatMessageVO msg) {
		ContentValues values = new ContentValues();
		values.put("chatId", msg.getChatId());
		values.put("id", msg.getId());
		values.put("speakUUID", msg.getSpeakUUID());
		values.put("msgStr", msg.getMsgStr());
		values.put("msgTime", msg.getMsgTime());
		
		values.put("msgPath", msg.getMsgPath());
		values.put("msgFileTime", msg.getMsgFileTime());
		values.put("msgUrl", msg.getMsgUrl());
		values.put("voiceLength", msg.getVoiceLength());
		
		values.put("name", msg.getName());
		values.put("nameLevel", msg.getNameLevel());
		values.put("photoPath", msg.getPhotoPath());
		values.put("msgType", msg.getMsgType());
		values.put("isVoicePlay", msg.isVoicePlay() ? 1 : 0);
		values.put("isSend", msg.isSend() ? 1 : 0);
		values.put("isSendWin", msg.isSendWin()? 1 : 0);
		values.put("isLoadingWin", msg.isLoadingWin() ? 1:0);
		// Matches on id and overwrites all columns, id included with the same value; a VO whose id
		// has no row changes nothing.
		db.update(TABLE_NAME, values, "id=?",
				new String[] { msg.getId().toString() });
	}
	/**
	 * 更新成功发送消息
	 * @param msg
	 */
	public void updateSendMsg(CloudChatMessageVO msg) {
		ContentValues values = new ContentValues();
		values.put("chatId", msg.getChatId());
		values.put("id", msg.getId());
		values.put("speakUUID", msg.getSpeakUUID());
		values.put("msgStr", msg.getMsgStr());
		values.put("msgTime", msg.getMsgTime());
		
		values.put("msgPath", msg.getMsgPath());
		values.put("msgFileTime", msg.getMsgFileTime());
		values.put("msgUrl", msg.getMsgUrl());
		values.put("voiceLength", msg.getVoiceLength());
		
		values.put("name", msg.getName());
		values.put("nameLevel", msg.getNameLevel());
		values.put("photoPath", msg.getPhotoPath());
		values.put("msgType", msg.getMsgType());
		values.put("isVoicePlay", msg.isVoicePlay() ? 1 : 0);
		values.put("isSend", msg.isSend() ? 1 : 0);
		values.put("isSendWin", msg.isSendWin()? 1 : 0);
		values.put("isLoadingWin", msg.isLoadingWin() ? 1:0);
		// Finds the row by getTempID but writes getId into the id column, so a row stored under a
		// temporary id takes the final one, e.g. tempID 7 and id 105 turn the row with id 7 into
		// id 105.
		db.update(TABLE_NAME, values, "id=?",
				new String[] { msg.getTempID().toString() });
	}
	/**
	 * 查询数据
	 * @return
	 */
	public long getMsgDataLength(){
		// count(*) always yields exactly one row, even on an empty table, so moveToFirst succeeds
		// and the result is 0 when nothing is stored.
		Cursor cursor=db.query(TABLE_NAME, new String[]{"count(*)"}, null, null, null, null, null);
		cursor.moveToFirst();
		long result=cursor.getLong(0);
		cursor.close();
		return result;
	}
	/**
	 * 查询数据
	 * @param chatId
	 * @return
	 */
	public long getMsgDataLength(String chatId){
		// Same single-row count, limited to one chat; an unknown chatId gives 0.
		Cursor cursor=db.query(TABLE_NAME, new String[]{"count(*)"}, "chatId=?", new String[]{chatId}, null, null, null);
		cursor.moveToFirst();
		long result=cursor.getLong(0);
		cursor.close();
		return result;
	}
	/**
	 * 清空数据
	 */
	public void clearMsgData(){
		// Deletes all rows but keeps the table; SQLite does not reset the AUTOINCREMENT counter,
		// so new _id values continue from the last one used.
		db.execSQL("DELETE FROM  "+TABLE_NAME);
	}
	/**
	 * 内部数据实现类
	 */
	private class DBOpenHelper extends SQLiteOpenHelper {

		public DBOpenHelper(Context context) {
			// Version 2: opening a database stored with a lower version runs onUpgrade; a new
			// install runs onCreate.
			super(context, DB_NAME, null, 2);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// _id is SQLite's own key; id holds the app's message id and has no uniqueness
			// constraint. msgTime and msgFileTime are INTEGER here but are read back as strings
			// and parsed.
			db.execSQL("CREATE TABLE "+TABLE_NAME+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "chatId VARCHAR(30), "
					+ "id INTEGER, "
					+ "msgStr TEXT, "
					+ "msgTime INTEGER, "
					+ "msgPath VARCHAR(50), "
					+ "msgFileTime INTEGER, "
					+ "msgUrl VARCHAR(50), "
					+ "voiceLength INTEGER, "
					+ "name VARCHAR(10), "
					+ "nameLevel VARCHAR(10), "
					+ "photoPath VARCHAR(50), "
					+ "msgType INTEGER, "
					
					+ "isVoicePlay INTEGER, "
					+ "isSend INTEGER, "
					+ "isSendWin INTEGER, "
					+ "isLoadingWin INTEGER, "
					+ "speakUUID VARCHAR(30))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrading keeps no data: the old table is dropped and rebuilt with the same columns
			// as onCreate.
			db.execSQL("DROP TABLE "+TABLE_NAME);
			db.execSQL("CREATE TABLE "+TABLE_NAME+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "chatId VARCHAR(30), "
					+ "id INTEGER, "
					+ "msgStr TEXT, "
					+ "msgTime INTEGER, "
					+ "msgPath VARCHAR(50), "
					+ "msgFileTime INTEGER, "
					+ "msgUrl VARCHAR(50), "
					+ "voiceLength INTEGER, "
					+ "name VARCHAR(10), "
					+ "nameLevel VARCHAR(10), "
					+ "photoPath VARCHAR(50), "
					+ "msgType INTEGER, "
					
					+ "isVoicePlay INTEGER, "
					+ "isSend INTEGER, "
					+ "isSendWin INTEGER, "
					+ "isLoadingWin INTEGER, "
					+ "speakUUID VARCHAR(30))");
		}
	}
}
