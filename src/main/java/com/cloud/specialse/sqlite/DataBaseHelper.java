/*
 * Defines and creates the SQLite database that holds chat messages: a single table keyed by _id,
 * with columns for text, media paths, voice length, sender name, flags, and the question and user
 * identifiers. SQLiteOpenHelper calls onCreate once, when the database named NAME is first opened,
 * to run the create statement. At VERSION 1, onUpgrade only logs.
 */
package com.cloud.specialse.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/** 
* @ClassName: DataBaseHelper
*/
public class DataBaseHelper extends SQLiteOpenHelper{

	public static final String NAME = "CAHT";
	private static final int VERSION = 1;
	
	public static final String TABLE_NAME="expert_chart";
	
	private static final String TAG=DataBaseHelper.class.getName();
	
	public DataBaseHelper(Context context) {
		super(context, NAME, null, VERSION);
	}
	
	/**
	 * Column names here must match the keys that PubUtils.setSQLite writes and PubUtils.getSQLite
	 * reads.
	 */
	private static final String SQL = "create table "+TABLE_NAME+"(" +
	                "_id INTEGER primary key  , " +
	                "msgStr TEXT , " +
	                "msgTime varchar(100)," +
	                "msgPath TEXT , "+
	                "msgUrl TEXT , "+
	                "voiceLength varchar(100) ,"+
	                "name varchar(100), "+
	                "nameLevel varchar(100) , "+
	                "picturePath TEXT,"+
	                "msgType  INTEGER  , "+
	                "isVoicePlay  Booean  , "+
	                "isSend  Booean  ,"+
	                "questionUUID TEXT, "+
	                "uUUID TEXT)";
	

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.e(TAG, "创建数据库");
		db.execSQL(SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e(TAG, "更新数据库");

	}

}
