/*
 * Keeps the app's local SQLite file AKClient.db at schema version 3 and hands out one shared
 * helper for it. onCreate builds every table with CREATE IF NOT EXISTS. onUpgrade drops that same
 * set of tables and rebuilds them through onCreate, so any version change wipes all cached rows.
 * onOpen re-issues CREATE IF NOT EXISTS for the messaging, upload, draft and receiver tables, so
 * they appear in an existing file without a version bump. The DAO classes get the helper through
 * getInstance and work on its writable database.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据表
 * 
 */

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Lazily filled by getInstance and never reset, so the first Context passed in is the one the
	 * shared helper keeps for its lifetime.
	 */
	private static DBHelper mInstance;

	/**
	 * Passing null as the cursor factory gives the default cursors. The version 3 is compared with
	 * the version stored in the file: a missing file leads to onCreate, and a lower stored version
	 * leads to onUpgrade. The constructor is public, so calling it directly makes a separate
	 * helper that does not share mInstance.
	 */
	public DBHelper(Context ctx) {
		super(ctx, "AKClient.db", null, 3);
	}

	/**
	 * The method is synchronized so two threads asking at once cannot each build a helper. Later
	 * calls return the existing instance and ignore their own context argument.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		if (null == mInstance) {
			mInstance = new DBHelper(context);
		}
		return mInstance;
	}

	/**
	 * SQLiteOpenHelper runs this only when the database file has no stored version, inside its own
	 * transaction. Each statement uses IF NOT EXISTS, so running this method again over a file
	 * that already has the tables leaves them and their rows untouched.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// guid is the primary key here and in most content tables. That is what lets the DAOs'
		// "replace into" overwrite the row with the same guid instead of adding a second one.
		String inboxSql = "CREATE table IF NOT EXISTS inbox (guid TEXT PRIMARY KEY,backTime TEXT,sendTime TEXT,backContent TEXT,sendContent TEXT,sendName TEXT,comType INTEGER,isReciveRead TEXT)";
		String schoolCalendarSql = "CREATE table IF NOT EXISTS schoolCalendar (CldE TEXT,CldS TEXT,week TEXT)";
		String myDailySql = "CREATE table IF NOT EXISTS mydaily (guid TEXT PRIMARY KEY "
				+ ",title TEXT,type TEXT,time TEXT,fullTime TEXT,contentSub TEXT,typeGuid TEXT,prtGuid TEXT,reviewTimes INTEGER,isHtml INTEGER,mlimit INTEGER,firstImg TEXT)";
		String todayRecommendSql = "CREATE table IF NOT EXISTS todayRecommend (guid TEXT PRIMARY KEY,"
				+ "title TEXT,time TEXT,content TEXT,firstImg TEXT)";
		String noticePostSql = "CREATE table IF NOT EXISTS noticePost (guid TEXT PRIMARY KEY,"
				+ "title TEXT,time TEXT,content TEXT,isTable TEXT)";
		String photoAlbumSql = "CREATE table IF NOT EXISTS photoAlbum (albumGuid TEXT PRIMARY KEY,bookFace TEXT,content TEXT,isVisible TEXT,"
				+ "name TEXT,prtGuid TEXT,title TEXT,mlimit TEXT)";
		// SQLite accepts this REFERENCES clause even though nothing in this class turns
		// foreign-key enforcement on. It is also why photoAlbum is created on the line before.
		String photoSql = "CREATE table IF NOT EXISTS photo (guid TEXT PRIMARY KEY,albumGuid TEXT REFERENCES photoAlbum(albumGuid),content TEXT,"
				+ "ThumbImg TEXT,img TEXT,title TEXT)";

		String classAlbumSql = "CREATE table IF NOT EXISTS classAlbum (albumGuid TEXT PRIMARY KEY,classGuid TEXT,bookFace TEXT,"
				+ "content TEXT,isVisible TEXT,name TEXT,prtGuid TEXT,title TEXT,mlimit TEXT)";

		String nutritionalDietSql = "CREATE table IF NOT EXISTS nutritionalDiet ("
				+ "week TEXT,guid TEXT PRIMARY KEY,"
				+ "id INTEGER, content TEXT,periods TEXT,time TEXT)";
		// firstImg is declared without a type, so under SQLite's affinity rules it stores values
		// exactly as they are given rather than converting them to TEXT.
		String homeTotalSql = "CREATE table IF NOT EXISTS homeTotal (guid TEXT PRIMARY KEY,"
				+ "content TEXT,prtGuid TEXT,prtName TEXT,time TEXT,title TEXT,firstImg)";

		String classNoticeSql = "CREATE table IF NOT EXISTS classNotice (guid TEXT PRIMARY KEY,"
				+ "title TEXT,time TEXT,content TEXT,isTable TEXT,classGuid TEXT)";
		String childrenFunSql = "CREATE table IF NOT EXISTS childrenFun (guid TEXT PRIMARY KEY,"
				+ "name TEXT,time TEXT,content TEXT,userGuid TEXT,isVisible TEXT,classGuid TEXT)";
		String teachingPlanSql = "CREATE table IF NOT EXISTS teachingPlan (guid TEXT PRIMARY KEY,"
				+ "title TEXT,time TEXT,content TEXT,isTable TEXT,classGuid TEXT)";

		String outboxSql = "CREATE table IF NOT EXISTS outbox (guid TEXT PRIMARY KEY,"
				+ "backTime TEXT,sendTime TEXT,backContent TEXT,sendContent TEXT,isSendRead INTEGER,reciveName TEXT)";
		// This table, like several message and score tables below, has no primary or unique
		// column. A "replace into" on it therefore never hits a conflict and simply appends a row.
		String simMsgSql = "CREATE table IF NOT EXISTS simMsg (content TEXT,depClassName TEXT,"
				+ "reciveObj TEXT,sendUserName TEXT,replyTime TEXT,sendUserTel TEXT)";

		String sentMsgSql = "CREATE table IF NOT EXISTS sentMsg (guid TEXT PRIMARY KEY,"
				+ "content TEXT,isReserve TEXT,sendUserName TEXT,createTime TEXT,sendTime TEXT,unFormatSendTime TEXT,recTotal INTEGER,isAllowChange INTEGER,qianminglength INTEGER)";
		String receivedMsgSql = "CREATE table IF NOT EXISTS receivedMsg (guid TEXT PRIMARY KEY,"
				+ "content TEXT,sendUserName TEXT,sendUserGuid TEXT,replyGuid TEXT,sendTime TEXT,isRead INTEGER,sendRoleType INTEGER,sendSource INTEGER)";

		String articleSql = "CREATE table IF NOT EXISTS article (guid TEXT PRIMARY KEY,"
				+ "content TEXT)";

		String relateMeSql = "CREATE table IF NOT EXISTS relateMe (guid TEXT PRIMARY KEY,userGuid TEXT,optName TEXT,"
				+ "headUrl TEXT,optType TEXT,addTime TEXT,content TEXT,objUser TEXT,objName TEXT,objGuid TEXT,objContent TEXT,albumGuid TEXT,albumName TEXT)";
		String myAccountSql = "CREATE table IF NOT EXISTS myAccount (discription TEXT,change TEXT,surplus TEXT,time TEXT)";
		String myScoreSql = "CREATE table IF NOT EXISTS myScore (discription TEXT,change TEXT,surplus TEXT,time TEXT)";
		String myScoreClassGardenSql = "CREATE table IF NOT EXISTS myScoreClassGarden (discription TEXT,change TEXT,surplus TEXT,time TEXT,userName TEXT)";

		String productForumSql = "CREATE table IF NOT EXISTS productForum (guid TEXT PRIMARY KEY,productName TEXT,catagoryName TEXT,"
				+ "title TEXT,content TEXT,head TEXT,isAnonymous INTEGER,isFine INTEGER,isTop INTEGER,userName TEXT,time TEXT,replyTimes INTEGER,viewTimes INTEGER,state INTEGER,"
				+ "praiseTimes INTEGER,points INTEGER,reward TEXT,money TEXT,type INTEGER,firstImg TEXT)";

		// This is the table DynamicMainDB writes. Because it has no key, the same entry can be
		// stored many times.
		String dynamicMainSql = "CREATE table IF NOT EXISTS dynamicMain (type INTEGER,content TEXT,time TEXT,unread INTEGER)";

		String schoolNewsSql = "CREATE table IF NOT EXISTS schoolNews (guid TEXT PRIMARY KEY,title TEXT,time TEXT,content TEXT,isTable TEXT,firstImg TEXT)";

		String classSql = "CREATE table IF NOT EXISTS myClass (classGuid TEXT PRIMARY KEY,className TEXT)";

		String adSql = "CREATE table IF NOT EXISTS ad (guid TEXT PRIMARY KEY,materialGuid TEXT,url TEXT,linkUrl TEXT,endTime TEXT,type TEXT)";

		// The type name "long" contains no INT, so SQLite gives loginTime NUMERIC affinity, not
		// INTEGER. Whole-number values are still stored as integers.
		String accountSql = "CREATE table IF NOT EXISTS loginAccount (guid TEXT PRIMARY KEY,account TEXT "
				+ ",pwd TEXT,headUrl TEXT,loginTime long)";

		// AUTOINCREMENT means a taskId is never reused, even after the row with the highest id is
		// deleted. fileInfo below links back to this table through its taskId column.
		String fileUploadTaskSql = "CREATE table IF NOT EXISTS fileUploadTask (taskId INTEGER PRIMARY KEY AUTOINCREMENT,taskType INTEGER,taskState INTEGER "
				+ ",taskData TEXT,userGuid TEXT)";

		String fileInfoSql = "CREATE table IF NOT EXISTS fileInfo (fileId INTEGER PRIMARY KEY AUTOINCREMENT,taskId INTEGER "
			+ ",filePath TEXT ,fileUrl TEXT,fileState INTEGER,fileType INTEGER,uploadTimes INTEGER)";

		// The tables from here to recieverChild are also created again in onOpen. Any column
		// change must therefore be made in both places.
		String isReceiveMsg = "CREATE table IF NOT EXISTS isReceiveMsg(flagEndTime TEXT ,userGuid TEXT )";
		String ReceiveContent = "CREATE table IF NOT EXISTS ReceiveContent(activityGuid TEXT,content TEXT ,headurl TEXT,imgs TEXT,reciveUserGuid TEXT,rmk TEXT,roleType INTEGER,sendTimeStr TEXT,unReadTotal INTEGER,userGuid TEXT ,userName TEXT,videos TEXT,voices TEXT ,loginGuid TEXT)";
		String isSendMsgTimeSql = "CREATE table IF NOT EXISTS isSendMsgTimeSql(loginGuid TEXT,type TEXT,flagBeginTime TEXT,flagEndTime TEXT)" ;
		String sendMsgRow = "CREATE table IF NOT EXISTS sendMsgRow(loginGuid TEXT,type TEXT,content TEXT,voices TEXT,imgs TEXT,thumbImgs TEXT,videos TEXT,sendTimeStr TEXT,recTotal INTEGER,readTotal INTEGER,unReadTotal INTEGER,username TEXT,userGuid TEXT,headUrl TEXT,guid TEXT PRIMARY KEY)";
		String sessionDataSql = "CREATE table IF NOT EXISTS sessionData (bodyGuid TEXT PRIMARY KEY,userGuid TEXT,sendUserGuid TEXT ,receiveUserGuid TEXT,targetUserGuid TEXT ,content TEXT,sendTimeStr TEXT ,imgs TEXT,videos TEXT,voices TEXT,thumbImgs TEXT)";
		String sessionEndTimeSql = "CREATE table IF NOT EXISTS sessionEndTime (userGuid TEXT,sendUserGuid TEXT ,targetUserGuid TEXT ,flagBeginTime TEXT ,flagEndTime TEXT)";
		String reviseUnreadMsgSql = "CREATE table IF NOT EXISTS unReadMsg (bodyguid TEXT,content TEXT ,voices TEXT,imgs TEXT,videos TEXT,sendTimeStr TEXT ,headurl TEXT,type TEXT,userGuid TEXT,userName TEXT,roleType TEXT,sendSource TEXT,reciveUserGuid TEXT,reciveUserName TEXT,unreadNum INTEGER,myGuid TEXT)";
		// The id column hands out increasing keys. modelId and uid are plain columns, so several
		// saved entries can share them.
		String tempPublishSql = "CREATE table IF NOT EXISTS tempPublish (modelId INTEGER ,id INTEGER PRIMARY KEY AUTOINCREMENT,data TEXT ,remark TEXT,uid TEXT,time TEXT)" ;
		String recieverGroupSql = "CREATE table IF NOT EXISTS recieverGroup (guid TEXT,name TEXT ,type INTEGER,total INTEGER)";
		String recieverChildSql = "CREATE table IF NOT EXISTS recieverChild (guid TEXT,name TEXT ,headurl TEXT,groupGuid TEXT)";

		// Every statement runs on the same db inside the helper's create transaction, so an
		// exception in any of them rolls back the whole schema.
		db.execSQL(inboxSql);
		db.execSQL(schoolCalendarSql);
		db.execSQL(myDailySql);
		db.execSQL(todayRecommendSql);
		db.execSQL(noticePostSql);
		db.execSQL(photoAlbumSql);
		db.execSQL(photoSql);
		db.execSQL(classAlbumSql);
		db.execSQL(nutritionalDietSql);
		db.execSQL(homeTotalSql);
		db.execSQL(classNoticeSql);
		db.execSQL(childrenFunSql);
		db.execSQL(teachingPlanSql);
		db.execSQL(outboxSql);
		db.execSQL(simMsgSql);
		db.execSQL(sentMsgSql);
		db.execSQL(receivedMsgSql);
		db.execSQL(articleSql);
		db.execSQL(relateMeSql);
		db.execSQL(myAccountSql);
		db.execSQL(myScoreSql);
		db.execSQL(myScoreClassGardenSql);
		db.execSQL(productForumSql);
		db.execSQL(dynamicMainSql);
		db.execSQL(schoolNewsSql);
		db.execSQL(classSql);
		db.execSQL(adSql);
		db.execSQL(isReceiveMsg);
		db.execSQL(accountSql);
		db.execSQL(fileUploadTaskSql);
		db.execSQL(fileInfoSql);
		db.execSQL(ReceiveContent);
		db.execSQL(isSendMsgTimeSql);
		db.execSQL(sendMsgRow);
		db.execSQL(sessionDataSql);
		db.execSQL(sessionEndTimeSql);
		db.execSQL(reviseUnreadMsgSql);
		db.execSQL(tempPublishSql);
		db.execSQL(recieverGroupSql);
		db.execSQL(recieverChildSql);
	}

	/**
	 * The version numbers are ignored: every upgrade, from any older version, drops every table
	 * and rebuilds them, losing all cached rows including loginAccount.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists inbox");
		db.execSQL("drop table if exists schoolCalendar");
		db.execSQL("drop table if exists mydaily");
		db.execSQL("drop table if exists todayRecommend");
		db.execSQL("drop table if exists noticePost");
		db.execSQL("drop table if exists photoAlbum");
		db.execSQL("drop table if exists photo");
		db.execSQL("drop table if exists classAlbum");
		db.execSQL("drop table if exists nutritionalDiet");
		db.execSQL("drop table if exists homeTotal");
		db.execSQL("drop table if exists classNotice");
		db.execSQL("drop table if exists childrenFun");
		db.execSQL("drop table if exists teachingPlan");
		db.execSQL("drop table if exists fileUploadTask");
		db.execSQL("drop table if exists fileInfo");
		db.execSQL("drop table if exists isReceiveMsg");
		db.execSQL("drop table if exists ReceiveContent");
		db.execSQL("drop table if exists isSendMsgTimeSql");
		db.execSQL("drop table if exists sendMsgRow");
		db.execSQL("drop table if exists sessionData");
		db.execSQL("drop table if exists sessionEndTime");
		db.execSQL("drop table if exists unReadMsg");
		db.execSQL("drop table if exists tempPublish");
		db.execSQL("drop table if exists recieverGroup");
		db.execSQL("drop table if exists recieverChild");
		db.execSQL("drop table if exists outbox");
		db.execSQL("drop table if exists simMsg");
		db.execSQL("drop table if exists sentMsg");
		db.execSQL("drop table if exists receivedMsg");
		db.execSQL("drop table if exists article");
		db.execSQL("drop table if exists relateMe");
		db.execSQL("drop table if exists myAccount");
		db.execSQL("drop table if exists myScore");
		db.execSQL("drop table if exists myScoreClassGarden");
		db.execSQL("drop table if exists productForum");
		db.execSQL("drop table if exists dynamicMain");
		db.execSQL("drop table if exists schoolNews");
		db.execSQL("drop table if exists myClass");
		db.execSQL("drop table if exists ad");
		db.execSQL("drop table if exists loginAccount");
		// Rebuilding through onCreate keeps a single schema definition, so a new table must be
		// added both to the drop list above and to onCreate.
		onCreate(db);

	}

	/**
	 * SQLiteOpenHelper calls this on every open, after any onCreate or onUpgrade. Right after a
	 * fresh create these statements therefore find the tables already present and do nothing.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		String fileUploadTaskSql = "CREATE table IF NOT EXISTS fileUploadTask (taskId INTEGER PRIMARY KEY AUTOINCREMENT,taskType INTEGER,taskState INTEGER "
				+ ",taskData TEXT,userGuid TEXT)";

		// Here taskId is the autoincrement key and fileId is a plain column, the reverse of
		// onCreate. This layout is used only when fileInfo is missing at open time; a file built
		// by onCreate keeps onCreate's columns.
		String fileInfoSql = "CREATE table IF NOT EXISTS fileInfo (taskId INTEGER PRIMARY KEY AUTOINCREMENT,fileId INTEGER"
			+ ",filePath TEXT ,fileUrl TEXT,fileState INTEGER,fileType INTEGER,uploadTimes INTEGER)";

		String ReceiveContent = "CREATE table IF NOT EXISTS ReceiveContent(activityGuid TEXT,content TEXT ,headurl TEXT,imgs TEXT,reciveUserGuid TEXT,rmk TEXT,roleType INTEGER,sendTimeStr TEXT,unReadTotal INTEGER,userGuid TEXT ,userName TEXT,videos TEXT,voices TEXT ,loginGuid TEXT)";
		String isReceiveMsg = "CREATE table IF NOT EXISTS isReceiveMsg(flagEndTime TEXT ,userGuid TEXT )";
		String isSendMsgTimeSql = "CREATE table IF NOT EXISTS isSendMsgTimeSql(loginGuid TEXT,type TEXT,flagBeginTime TEXT,flagEndTime TEXT)" ;
		String sendMsgRow = "CREATE table IF NOT EXISTS sendMsgRow(loginGuid TEXT,type TEXT,content TEXT,voices TEXT,imgs TEXT,thumbImgs TEXT,videos TEXT,sendTimeStr TEXT,recTotal INTEGER,readTotal INTEGER,unReadTotal INTEGER,username TEXT,userGuid TEXT,headUrl TEXT,guid TEXT PRIMARY KEY)";
		// This definition has no userGuid or receiveUserGuid column, unlike the one in onCreate.
		// Because of IF NOT EXISTS it matters only when sessionData is absent when the database is
		// opened.
		String sessionDataSql = "CREATE table IF NOT EXISTS sessionData (bodyGuid TEXT PRIMARY KEY,sendUserGuid TEXT ,targetUserGuid TEXT ,content TEXT,sendTimeStr TEXT,imgs TEXT,videos TEXT,voices TEXT,thumbImgs TEXT)";
		String sessionEndTimeSql = "CREATE table IF NOT EXISTS sessionEndTime (userGuid TEXT,sendUserGuid TEXT ,targetUserGuid TEXT ,flagBeginTime TEXT ,flagEndTime TEXT)";
		String reviseUnreadMsgSql = "CREATE table IF NOT EXISTS unReadMsg (bodyguid TEXT,content TEXT ,voices TEXT,imgs TEXT,videos TEXT,sendTimeStr TEXT ,headurl TEXT,type TEXT,userGuid TEXT,userName TEXT,roleType TEXT,sendSource TEXT,reciveUserGuid TEXT,reciveUserName TEXT,unreadNum INTEGER,myGuid TEXT)";
		String tempPublishSql = "CREATE table IF NOT EXISTS tempPublish (modelId INTEGER ,id INTEGER PRIMARY KEY AUTOINCREMENT,data TEXT ,remark TEXT,uid TEXT,time TEXT)" ;
		String recieverGroupSql = "CREATE table IF NOT EXISTS recieverGroup (guid TEXT,name TEXT ,type INTEGER,total INTEGER)";
		String recieverChildSql = "CREATE table IF NOT EXISTS recieverChild (guid TEXT,name TEXT ,headurl TEXT,groupGuid TEXT)";

		db.execSQL(fileUploadTaskSql);
		db.execSQL(fileInfoSql);
		db.execSQL(ReceiveContent);
		db.execSQL(isReceiveMsg);
		db.execSQL(isSendMsgTimeSql);
		db.execSQL(sendMsgRow);
		db.execSQL(sessionDataSql);
		db.execSQL(sessionEndTimeSql);
		db.execSQL(reviseUnreadMsgSql);
		db.execSQL(tempPublishSql);
		db.execSQL(recieverGroupSql);
		db.execSQL(recieverChildSql);
		// The parent call comes after the table checks, so it sees the complete set of tables.
		super.onOpen(db);
	}
}
