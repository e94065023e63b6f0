/*
 * Groups twenty-five database helper objects behind one object so callers can reach all of them
 * together. The constructor builds every helper from the same Context, and delTable then calls
 * delete on each helper in turn, in the order the fields are declared and filled. The helpers are
 * the only state, created once per DBUtil instance and held in its fields.
 */
package com.oblenix.eduapp.util;

import android.content.Context;

import com.oblenix.eduapp.db.ArticleDB;
import com.oblenix.eduapp.db.ChildrenFunDB;
import com.oblenix.eduapp.db.ClassAlbumDB;
import com.oblenix.eduapp.db.ClassDB;
import com.oblenix.eduapp.db.ClassNoticeDB;
import com.oblenix.eduapp.db.DynamicDB;
import com.oblenix.eduapp.db.DynamicMainDB;
import com.oblenix.eduapp.db.HomeTotalDB;
import com.oblenix.eduapp.db.MyAccountDB;
import com.oblenix.eduapp.db.MyDailyDB;
import com.oblenix.eduapp.db.MyInboxDB;
import com.oblenix.eduapp.db.MyOutboxDB;
import com.oblenix.eduapp.db.MyReceivedMsgDB;
import com.oblenix.eduapp.db.MyScoreClassGardenDB;
import com.oblenix.eduapp.db.MyScoreDB;
import com.oblenix.eduapp.db.MySentMsgDB;
import com.oblenix.eduapp.db.MySimMsgDB;
import com.oblenix.eduapp.db.NoticePostDB;
import com.oblenix.eduapp.db.NutritionalDietDB;
import com.oblenix.eduapp.db.PhotoAlbumDB;
import com.oblenix.eduapp.db.PhotoDB;
import com.oblenix.eduapp.db.ProductForumDB;
import com.oblenix.eduapp.db.SchoolCalendarDB;
import com.oblenix.eduapp.db.TeachingPlanDB;
import com.oblenix.eduapp.db.TodayRecommendDB;

/**
 * Each instance owns its own set of helpers, so two DBUtil objects built from the same Context
 * hold separate helper objects.
 */
public class DBUtil {
	/**
	 * There is one field per helper, each assigned once in the constructor, so every call made by
	 * delTable has a non-null target once construction finishes.
	 */
	private ChildrenFunDB childrenFunDB;
	private ClassAlbumDB classAlbumDB;
	private ClassNoticeDB classNoticeDB;
	private HomeTotalDB homeTotalDB;
	private MyDailyDB myDailyDB;
	private MyInboxDB myInboxDB;
	private MyOutboxDB myOutboxDB;
	private MyReceivedMsgDB myReceivedMsgDB;
	private MySentMsgDB mySentMsgDB;
	private MySimMsgDB mySimMsgDB;
	private NoticePostDB noticePostDB;
	private NutritionalDietDB nutritionalDietDB;
	private PhotoAlbumDB photoAlbumDB;
	private PhotoDB photoDB;
	private TeachingPlanDB teachingPlanDB;
	private TodayRecommendDB todayRecommendDB;
	private ArticleDB articleDB;
	private DynamicDB dynamicDB;
	private MyAccountDB myAccountDB;
	private MyScoreDB myScoreDB;
	private MyScoreClassGardenDB myScoreClassGardenDB;
	private ProductForumDB productForumDB;
	private SchoolCalendarDB schoolCalendarDB;
	private DynamicMainDB dynamicMainDB;
	private ClassDB classDB;
	
	/**
	 * All twenty-five helpers are created eagerly, even when a caller only wants delTable. The
	 * Context given here is handed unchanged to each helper constructor.
	 */
	public DBUtil(Context context) {
		this.childrenFunDB = new ChildrenFunDB(context);
		this.classAlbumDB = new ClassAlbumDB(context);
		this.classNoticeDB = new ClassNoticeDB(context);
		this.homeTotalDB = new HomeTotalDB(context);
		this.myDailyDB = new MyDailyDB(context);
		this.myInboxDB = new MyInboxDB(context);
		this.myOutboxDB = new MyOutboxDB(context);
		this.myReceivedMsgDB = new MyReceivedMsgDB(context);
		this.mySentMsgDB = new MySentMsgDB(context);
		this.mySimMsgDB = new MySimMsgDB(context);
		this.noticePostDB = new NoticePostDB(context);
		this.nutritionalDietDB = new NutritionalDietDB(context);
		this.photoAlbumDB = new PhotoAlbumDB(context);
		this.photoDB = new PhotoDB(context);
		this.teachingPlanDB = new TeachingPlanDB(context);
		this.todayRecommendDB = new TodayRecommendDB(context);
		this.articleDB = new ArticleDB(context);
		this.dynamicDB = new DynamicDB(context);
		this.myAccountDB = new MyAccountDB(context);
		this.myScoreDB = new MyScoreDB(context);
		this.myScoreClassGardenDB = new MyScoreClassGardenDB(context);
		this.productForumDB = new ProductForumDB(context);
		this.schoolCalendarDB = new SchoolCalendarDB(context);
		this.dynamicMainDB = new DynamicMainDB(context);
		this.classDB = new ClassDB(context);
	}

	/** Clears the locally cached data of every table. */
	public void delTable() {
		// The calls run one after another with no error handling. If a delete throws, the helpers
		// after it in this list are not cleared and the exception reaches the caller.
		childrenFunDB.delete();
		classAlbumDB.delete();
		classNoticeDB.delete();
		homeTotalDB.delete();
		myDailyDB.delete();
		myInboxDB.delete();
		myOutboxDB.delete();
		myReceivedMsgDB.delete();
		mySentMsgDB.delete();
		mySimMsgDB.delete();
		noticePostDB.delete();
		nutritionalDietDB.delete();
		photoAlbumDB.delete();
		photoDB.delete();
		teachingPlanDB.delete();
		todayRecommendDB.delete();
		articleDB.delete();
		dynamicDB.delete();
		myAccountDB.delete();
		myScoreDB.delete();
		myScoreClassGardenDB.delete();
		productForumDB.delete();
		schoolCalendarDB.delete();
		dynamicMainDB.delete();
		// classDB is cleared last, matching its place as the final field and the final constructor
		// step.
		classDB.delete();
	}

}
