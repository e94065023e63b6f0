/*
 * Caches advertisements in the ad table and reads back those of one type that have not yet
 * expired. All methods share the writable database opened once in the constructor. Writes print
 * and swallow exceptions, while the query lets them propagate.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.AD;

import java.util.ArrayList;
import java.util.List;

public class AdDB {
	
	private DBHelper helper;
	private SQLiteDatabase db;
	
	/**
	 * 传入上下文
	 * @param ctx
	 */
	public AdDB(Context ctx) {
		helper = DBHelper.getInstance(ctx);
		db = helper.getWritableDatabase();
	}
	
	/**
	 * 单条数据插入数据表
	 * @param ad 广告
	 */
	public void insertAd(AD ad) {
		try {			
			// replace into overwrites a row that clashes with a unique constraint of the table
			// instead of failing.
			db.execSQL("replace into ad (guid,materialGuid,url,linkUrl,endTime,type) values (?,?,?,?,?,?)",
					new Object[] {ad.getGuid(),ad.getMaterialGuid(),ad.getUrl(),ad.getLinkUrl(),ad.getEndTime(),ad.getType()});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除ad中全部数据
	 */
	public void delete() {
		try {
			db.execSQL("delete from ad");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 按guid删除数据
	 */
	public void deleteBy(String guid) {
		try {
			db.execSQL("delete from ad where guid = ?", new Object[]{guid});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据类别, 获取未过期的数据
	 * @param mType
	 * @return
	 */
	public List<AD> getADByType(String mType) {
		System.out.println("广告类别==========" + mType);
		List<AD> adList = new ArrayList<AD>();
		// endTime is compared with today's local date from SQLite's Date function, in YYYY-MM-DD
		// form, and with >= an ad ending today is still returned. No order is given, so rows come
		// back in SQLite's own order.
		Cursor c = db.rawQuery("select * from ad where type = ? and endTime >= Date('now','localtime')", new String[]{mType});
		while (c.moveToNext()) {
			String guid = c.getString(c.getColumnIndex("guid"));
			String materialGuid = c.getString(c.getColumnIndex("materialGuid"));
			String url = c.getString(c.getColumnIndex("url"));
			String linkUrl = c.getString(c.getColumnIndex("linkUrl"));
			String endTime = c.getString(c.getColumnIndex("endTime"));
			String type = c.getString(c.getColumnIndex("type"));
			AD ad = new AD(guid, materialGuid, url, linkUrl, endTime, type);
			adList.add(ad);
		}
		c.close();
		return adList;
	}

}
