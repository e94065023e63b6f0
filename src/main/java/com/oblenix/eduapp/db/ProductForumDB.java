/*
 * Caches product forum posts in the productForum table, with twenty columns per post. The
 * constructor opens a writable database once for insert, clear-all and read-all. Counters and
 * flags (isAnonymous, isFine, isTop, replyTimes, viewTimes, state, praiseTimes, points, type) are
 * read back as integers. The other fields, including reward and money, are read back as strings,
 * and the ProductForum constructor must accept exactly that mix.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.ProductForum;

import java.util.ArrayList;
import java.util.List;

public class ProductForumDB {
	private DBHelper helper;
	private SQLiteDatabase db;
	
	public ProductForumDB(Context context) {
		helper = DBHelper.getInstance(context);
		db = helper.getWritableDatabase();
	}
	
	/**
	 * Twenty columns, twenty placeholders and twenty getter values must line up one to one,
	 * because parameters bind by position. Adding or removing a field means editing all three
	 * together, or values land in the wrong column or the statement fails. Any exception is
	 * printed and the call returns as if it succeeded.
	 */
	public void insert(ProductForum productForum) {
		try {
			db.execSQL("replace into productForum (guid,productName,catagoryName,title,content,head,isAnonymous,isFine,isTop,userName,time,replyTimes,viewTimes,state,praiseTimes,points,reward,money,type,firstImg) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", 
					new Object[]{productForum.getGuid(),productForum.getProductName(),productForum.getCatagoryName(),productForum.getTitle(),
					productForum.getContent(),productForum.getHead(),productForum.getIsAnonymous(),productForum.getIsFine(),
					productForum.getIsTop(),productForum.getUserName(),productForum.getTime(),productForum.getReplyTimes(),
					productForum.getViewTimes(),productForum.getState(),productForum.getPraiseTimes(),productForum.getPoints(),
					productForum.getReward(),productForum.getMoney(),productForum.getType(),productForum.getFirstImg()});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Empties the whole table; errors are printed and not thrown.
	 */
	public void delete() {
		try {
			db.execSQL("delete from productForum");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads every stored post with no filter or ordering, so the list follows SQLite's return
	 * order. An empty table yields an empty list.
	 */
	public List<ProductForum> getAll() {
		List<ProductForum> list = new ArrayList<ProductForum>();
		Cursor c = db.rawQuery("select * from productForum", null);
        while (c.moveToNext()) {  
        	String guid = c.getString(c.getColumnIndex("guid"));  
        	String productName = c.getString(c.getColumnIndex("productName"));
        	String catagoryName = c.getString(c.getColumnIndex("catagoryName")); 
        	String title = c.getString(c.getColumnIndex("title"));
        	String content = c.getString(c.getColumnIndex("content"));  
        	String head = c.getString(c.getColumnIndex("head"));
        	int isAnonymous = c.getInt(c.getColumnIndex("isAnonymous"));
        	int isFine = c.getInt(c.getColumnIndex("isFine"));
        	int isTop = c.getInt(c.getColumnIndex("isTop"));
        	String userName = c.getString(c.getColumnIndex("userName"));
        	String time = c.getString(c.getColumnIndex("time"));
        	int replyTimes = c.getInt(c.getColumnIndex("replyTimes"));  
        	int viewTimes = c.getInt(c.getColumnIndex("viewTimes"));
        	int state = c.getInt(c.getColumnIndex("state"));
        	int praiseTimes = c.getInt(c.getColumnIndex("praiseTimes"));
        	int points = c.getInt(c.getColumnIndex("points"));
        	// reward and money are read with getString even though they sound numeric, matching
        	// the String parameters the constructor expects.
        	String reward = c.getString(c.getColumnIndex("reward")); 
        	String money = c.getString(c.getColumnIndex("money")); 
        	int type = c.getInt(c.getColumnIndex("type")); 
        	String firstImg = c.getString(c.getColumnIndex("firstImg")); 
        	// The arguments follow the same order as the insert column list, from guid through
        	// firstImg, so the two statements can be checked against each other field by field.
        	ProductForum productForum = new ProductForum(guid,productName,catagoryName,title,content,head,isAnonymous,isFine,isTop,userName,time,replyTimes,viewTimes,state,praiseTimes,points,reward,money,type,firstImg);
        	list.add(productForum);
        }  
        c.close();  
		return list;
	}
}
