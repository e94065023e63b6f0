/*
 * Keeps article content in the article table for lookup by guid. Every method works on the
 * writable database opened once in the constructor. Insert and delete calls print and swallow
 * exceptions, and the lookup does not.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.Article;

import java.util.ArrayList;
import java.util.List;

public class ArticleDB {
	
	private DBHelper helper;
	private SQLiteDatabase db;
	
	/**
	 * 传入上下文
	 * @param ctx
	 */
	public ArticleDB(Context ctx) {
		helper = DBHelper.getInstance(ctx);
		db = helper.getWritableDatabase();
	}
	
	/**
	 * 单条数据插入数据表
	 * @param article 文章
	 */
	public void insertArticle(Article article) {
		try {			
			// replace into overwrites a conflicting row instead of failing.
			db.execSQL("replace into article (guid,content) values (?,?)",
					new Object[] {article.getGuid(), article.getContent()});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除article中全部数据
	 */
	public void delete() {
		try {
			db.execSQL("delete from article");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 按guid删除数据
	 */
	public void deleteBy(String guid) {
		try {
			db.execSQL("delete from article where guid = ?", new Object[]{guid});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据guid, 获取数据
	 * @param mGuid
	 * @return
	 */
	public List<Article> getArticleByGuid(String mGuid) {
		List<Article> articleList = new ArrayList<Article>();
		// Returns a list rather than one article, and an unknown guid gives an empty list, not
		// null.
		Cursor c = db.rawQuery("select * from article where guid = ?", new String[]{mGuid});
		while (c.moveToNext()) {
			String guid = c.getString(c.getColumnIndex("guid"));
			String content = c.getString(c.getColumnIndex("content"));
			Article article = new Article(guid, content);
			articleList.add(article);
		}
		c.close();
		return articleList;
	}

}
