/*
 * Keeps system notices (SystemMsgVO) in a second SQLite database with one table, following the
 * same pattern as the chat store. The constructor opens the database, reads map each row into a
 * new VO, and writes go through ContentValues with flags stored as 1 or 0. Rows are matched by a
 * text id for single updates and deletes and grouped by chatId. Adding a chat-type notice first
 * removes every row with its chatId, so the new row replaces them. updateMsg4ChatId reads a chat's
 * rows and rewrites the first one of type 5 as type 2.
 */
package com.cloud.app.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cloud.app.vo.SystemMsgVO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SystemMsgHelper {
private static final String DB_NAME = "system_msg.db";
	
	private static final String TABLE_NAME = "system_msg";
	/**
	 * The open helper is kept as a field, and the database handle taken from it serves all
	 * methods.
	 */
	private DBOpenHelper dbOPenHelper;
	private SQLiteDatabase db;

	public SystemMsgHelper(Context context) {
		dbOPenHelper = new DBOpenHelper(context);
		db = dbOPenHelper.getReadableDatabase();

	}


	/**
	 * 查询数据
	 * @return
	 */
	@SuppressLint("UseValueOf")
	public ArrayList<SystemMsgVO> getList(){
		ArrayList<SystemMsgVO> msgList=new ArrayList<SystemMsgVO>();
		// No selection and no ORDER BY: returns every stored notice in SQLite's row order.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null,
                 null, null, null);
		while(cursor.moveToNext()){
			SystemMsgVO s=new SystemMsgVO();
			s.setId(cursor.getString(cursor.getColumnIndex("id")));
			s.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			s.setTarget(cursor.getString(cursor.getColumnIndex("target")));
			s.setContent(cursor.getString(cursor.getColumnIndex("content")));
			s.setTime(cursor.getString(cursor.getColumnIndex("time")));
			// Only a stored 1 gives true; 0, NULL or any other value gives false.
			s.setRead(cursor.getInt(cursor.getColumnIndex("isRead"))==1?true:false);
			s.setURL(cursor.getInt(cursor.getColumnIndex("isURL"))==1?true:false);
			s.setChat(cursor.getInt(cursor.getColumnIndex("isChat"))==1?true:false);
			s.setChatId(cursor.getString(cursor.getColumnIndex("chatId")));
			s.setAskerUid(cursor.getString(cursor.getColumnIndex("askerUid")));
			s.setMsgType(cursor.getInt(cursor.getColumnIndex("msgType")));
			msgList.add(s);
		}
		cursor.close();
		return msgList;
	}
	/**
	 * 查询数据
	 * @param chatId
	 * @return
	 */
	@SuppressLint("UseValueOf")
	public ArrayList<SystemMsgVO> getList4ChatID(String chatId){
		ArrayList<SystemMsgVO> msgList=new ArrayList<SystemMsgVO>();
		// Same mapping as getList but limited to one chatId bound as a parameter.
		Cursor cursor = db.query(TABLE_NAME, null, "chatId=?", new String[]{chatId}, null,
                 null, null, null);
		while(cursor.moveToNext()){
			SystemMsgVO s=new SystemMsgVO();
			s.setId(cursor.getString(cursor.getColumnIndex("id")));
			s.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			s.setTarget(cursor.getString(cursor.getColumnIndex("target")));
			s.setContent(cursor.getString(cursor.getColumnIndex("content")));
			s.setTime(cursor.getString(cursor.getColumnIndex("time")));
			s.setRead(cursor.getInt(cursor.getColumnIndex("isRead"))==1?true:false);
			s.setURL(cursor.getInt(cursor.getColumnIndex("isURL"))==1?true:false);
			s.setChat(cursor.getInt(cursor.getColumnIndex("isChat"))==1?true:false);
			s.setChatId(cursor.getString(cursor.getColumnIndex("chatId")));
			s.setAskerUid(cursor.getString(cursor.getColumnIndex("askerUid")));
			s.setMsgType(cursor.getInt(cursor.getColumnIndex("msgType")));
			msgList.add(s);
		}
		cursor.close();
		return msgList;
	}
	/**
	 * 增加信息
	 * 聊天信息会先删除同一chatId的旧信息
	 * @param msg
	 */
	public void addMsg(SystemMsgVO msg) {
		// The delete and the insert are two separate statements. For example, adding a chat notice
		// for chatId "c1" while two rows have "c1" leaves only the new row, whatever their types.
		if(msg.isChat()) deleteMsg2(msg.getChatId());
		
		ContentValues values = new ContentValues();
		values.put("id", msg.getId());
		values.put("title", msg.getTitle());
		values.put("content", msg.getContent());
		values.put("time", msg.getTime());
		values.put("isRead", msg.isRead() ? 1 : 0);
		values.put("isURL", msg.isURL() ? 1 : 0);
		values.put("isChat", msg.isChat() ? 1 : 0);
		values.put("chatId", msg.getChatId());
		values.put("askerUid", msg.getAskerUid());
		values.put("target", msg.getTarget());
		values.put("msgType", msg.getMsgType());

		db.insert(TABLE_NAME, null, values);
	}
	/**
	 * 删除指定数据 by chatID
	 * @param chatId
	 */
	private void deleteMsg2(String chatId) {
		try {
			// A null chatId makes toString throw NullPointerException, which the empty catch
			// swallows; nothing is deleted and addMsg goes on to insert.
			db.delete(TABLE_NAME, "chatId=?", new String[]{chatId.toString()});
		} catch (Exception e) {
		}
	}
	/**
	 * 删除指定数据
	 * @param idList
	 */
	public void deleteMsg(List<String> idList) {
		// Issues one delete per id; a null list throws before any delete, and ids with no row are
		// passed over without error.
		for (String id : idList) {
			deleteMsg(db, id);
		}
	}
	/**
	 * 删除指定数据
	 * @param id
	 */
	public void deleteMsg(String id) {
		deleteMsg(db, id);
	}
	/**
	 * 删除指定数据
	 * @param db
	 * @param id
	 */
	private void deleteMsg(SQLiteDatabase db, String id) {
			// id is a VARCHAR column, so the match is a text comparison; every row carrying that
			// id is removed.
			db.delete(TABLE_NAME, "id=?",
					new String[] { id.toString() });
	}
	/**
	 * 删除指定数据 by chatID
	 * @param chatId
	 */
	public void deleteMsg4ChatId(String chatId) {
		// Null or empty chatId returns without touching the table, so an empty value never matches
		// rows with a blank chatId.
		if (chatId == null || "".equals(chatId)) {
			return;
		}
		db.delete(TABLE_NAME, "chatId=?",
				new String[] { chatId.toString() });
	}
	/**
	 * 更新指定数据
	 * @param msgList
	 */
	public void updateMsg(List<SystemMsgVO> msgList) {
		for (SystemMsgVO msg : msgList) {
			updateMsg(db, msg);
		}
	}
	/**
	 * 更新指定数据
	 * @param msg
	 */
	public void updateMsg(SystemMsgVO msg) {
		updateMsg(db, msg);
	}
	/**
	 * 将该chatId下第一条类型为5的信息改为类型2
	 * @param chatId
	 */
	public void updateMsg4ChatId(String chatId) {
		// getList4ChatID always returns a new list, so the null check can only pass through and
		// the early return happens on an empty result.
		ArrayList<SystemMsgVO> data = getList4ChatID(chatId);
		if (data == null || data.size() <= 0) {
			return;
		}
		for (SystemMsgVO msg : data) {
			// Rows come back in no defined order, so "first" means first as SQLite returns them;
			// the loop stops after one change.
			if(msg.getMsgType() == 5) {
				msg.setMsgType(2);
				// Rewrites by id, so every row sharing that id gets msgType 2 as well.
				updateMsg(db, msg);
				break;
			}
		}
	}

	/**
	 * 更新指定数据
	 * @param db
	 * @param msg
	 */
	private void updateMsg(SQLiteDatabase db, SystemMsgVO msg) {
		ContentValues values = new ContentValues();
		values.put("id", msg.getId());
		values.put("title", msg.getTitle());
		values.put("content", msg.getContent());
		values.put("time", msg.getTime());
		values.put("isRead", msg.isRead() ? 1 : 0);
		values.put("isURL", msg.isURL() ? 1 : 0);
		values.put("isChat", msg.isChat() ? 1 : 0);
		values.put("chatId", msg.getChatId());
		values.put("askerUid", msg.getAskerUid());
		values.put("target", msg.getTarget());
		values.put("msgType", msg.getMsgType());

		// Overwrites all columns of the rows with this id; a null id throws NullPointerException
		// at toString.
		db.update(TABLE_NAME, values, "id=?",
				new String[] { msg.getId().toString() });
	}
	/**
	 * 查询数据
	 * @return
	 */
	public long getMsgDataLength(){
		// count(*) returns a single row even for an empty table, giving 0.
		Cursor cursor=db.query(TABLE_NAME, new String[]{"count(*)"}, null, null, null, null, null);
		cursor.moveToFirst();
		long result=cursor.getLong(0);
		cursor.close();
		return result;
	}
	/**
	 * 清空数据
	 */
	public void clearMsgData(){
		// Removes every notice but keeps the table and its schema.
		db.execSQL("DELETE FROM "+TABLE_NAME);
	}

	/**
	 * 内部数据实现类
	 */
	private class DBOpenHelper extends SQLiteOpenHelper {

		public DBOpenHelper(Context context) {
			// Version 2, as in the chat store; a lower stored version triggers onUpgrade, which
			// rebuilds the table.
			super(context, DB_NAME, null, 2);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// id is text (VARCHAR), so ids are stored and compared as strings; _id is SQLite's own
			// autoincrement key.
			db.execSQL("CREATE TABLE "+TABLE_NAME+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "id VARCHAR(24), " 
					+ "title VARCHAR(20), "
					+ "content TEXT, " 
					+ "time VARCHAR(20), "
					+ "isRead INTEGER, "
					+ "isURL INTEGER, "
					+ "isChat INTEGER, "
					+ "chatId VARCHAR(20), "
					+ "msgType INTEGER,"
					+ "askerUid VARCHAR(20), "
					+ "target VARCHAR(50))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops the table and its rows, then recreates the same columns as onCreate.
			db.execSQL("DROP TABLE "+TABLE_NAME);
			db.execSQL("CREATE TABLE "+TABLE_NAME+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "id VARCHAR(24), " 
					+ "title VARCHAR(20), "
					+ "content TEXT, " 
					+ "time VARCHAR(20), "
					+ "isRead INTEGER, "
					+ "isURL INTEGER, "
					+ "isChat INTEGER, "
					+ "chatId VARCHAR(20), "
					+ "msgType INTEGER, "
					+ "askerUid VARCHAR(20), "
					+ "target VARCHAR(50))");
		}
	}
}
