/*
 * Shows a student's weekly ratings on two swipeable pages, school and home, each a set of star
 * bars with a submit button. An action_stu_week_ok broadcast carrying the student guid and week
 * bounds starts two worker threads, one per page. Each thread parses its reply into a map and
 * messages the handler, which fills the bars on the main thread, locks them, or unlocks them by
 * role for an unrated week, and then rebroadcasts. Submitting requires every bar on the page to
 * hold at least one star, and a worker thread then posts the ratings as JSON.
 * Constant.homeManualGuid is written by all these threads and is sent with every submission.
 */
package com.oblenix.eduapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for both submit buttons and as the rating listener for all
 * seventeen bars, dispatching on the view id in each case.
 */
public class WeekPerformanceActivity extends BaseActivity implements
		View.OnClickListener, RatingBar.OnRatingBarChangeListener {
	/**
	 * School page bars. They stay null until schInitView runs when page 0 is instantiated, so the
	 * handler and onClick depend on that having happened first.
	 */
	private RatingBar PolitenessBar, Hygienebar, StudyBar, ExerciseBar, GameBar,
			SleepBar, EmotionBar, DietBar, FlowerBar;
	/**
	 * Home page bars, bound by homeInitView. The home page has no flower bar, so it has eight bars
	 * against the school page's nine.
	 */
	private RatingBar HomePolitenessBar, HomeHygienebar, HomeStudyBar,
			HomeExerciseBar, HomeGameBar, HomeSleepBar, HomeEmotionBar,
			HomeDietBar;
	private SharePreferenceUtil sp;
	/**
	 * Student guid and week bounds from the last action_stu_week_ok broadcast, used to build the
	 * fetch URLs. The submit JSON reads Constant.CldS and Constant.CldE instead.
	 */
	private String stuGuid, CldS, CldE;
	/**
	 * Filled on worker threads by the parse methods with Integer values under the server's field
	 * names. The handler reads them on the main thread only after the matching OK message.
	 */
	private HashMap<String, Object> schPerformanceMap, homePerformanceMap;
	private Button homeBtn, schBtn;
	/**
	 * Guid last seen for each page's record. Each page's EMPTY case copies the other page's guid
	 * into Constant.homeManualGuid, and a fetch that returns nothing sets it to the fixed all-zero
	 * string.
	 */
	private String schTempGuid, homeTempGuid;
	/**
	 * Set in onDestroy so that messages sent by worker threads after the activity is gone are
	 * dropped by the handler instead of touching released views.
	 */
	private boolean destroyed = false;

	/**
	 * Message codes sent from worker threads to the handler. Each one says which page's data
	 * arrived, or which post finished and how.
	 */
	private static final int SCH_PERFORMANCE_OK = 1;
	private static final int HOME_PERFORMANCE_OK = 3;
	private static final int PERFORMANCE_ERR = 2;
	private static final int SCH_PERFORMANCE_EMPTY = 4;
	private static final int HOME_PERFORMANCE_EMPTY = 5;
	private static final int POST_SCH_PERFORMANCE_OK = 6;
	private static final int POST_SCH_PERFORMANCE_ERR = 7;
	private static final int POST_HOME_PERFORMANCE_OK = 8;
	private static final int POST_HOME_PERFORMANCE_ERR = 9;

	private static final int NETWORK_ERR = 10;
    /*
     * ViewPager右上角文字
     */
	private TextView textHome,textSchool;
	
	 /*
     * ViewPager
     */
	private ViewPager mPager;
    /*
     * ViewPager中的ViewList集合
     */
    private List<View> listViews; 
    
    /*
     * ImageView用来显示红色游标图片
     */
    private ImageView cursor;//用来显示横线
    
    /*
     * ImageView的初始偏移横坐标
     */
    private int offset=0;
    /*
     * ImageView由一个图片加工的宽度
     */
    private int bmpW; //用来获取一个横线图片的宽度
    /*
     * ViewPager当前的Item页面
     */
    private int currIndex=0;

	/**
	 * Created on the main thread during construction, so handleMessage runs there and may touch
	 * views, even though every sender is a background thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}

			switch (msg.what) {
			// A rated record exists. Each Integer is turned into text and back into a float, e.g.
			// 3 becomes "3" and then 3.0f. The bars are then locked and the button hidden whatever
			// the role, so a rated week is shown read-only; only role 4 also sets
			// Constant.isWeekComment.
			case SCH_PERFORMANCE_OK:
				PolitenessBar.setRating(Float
						.parseFloat(schPerformanceMap.get("Courtesy")
								.toString()));
				Hygienebar.setRating(Float.parseFloat(schPerformanceMap
						.get("hygiene").toString()));
				StudyBar.setRating(Float.parseFloat(schPerformanceMap
						.get("learn").toString()));
				ExerciseBar.setRating(Float.parseFloat(schPerformanceMap
						.get("exercise").toString()));
				GameBar.setRating(Float.parseFloat(schPerformanceMap
						.get("game").toString()));
				SleepBar.setRating(Float.parseFloat(schPerformanceMap
						.get("sleep").toString()));
				EmotionBar.setRating(Float.parseFloat(schPerformanceMap
						.get("emotional").toString()));
				DietBar.setRating(Float.parseFloat(schPerformanceMap
						.get("eating").toString()));
				FlowerBar.setRating(Float.parseFloat(schPerformanceMap
						.get("flower").toString()));

				schNoOperate();
				if (sp.getRole() == 4) {
					Constant.isWeekComment = true;
				}
				// Tells other receivers that Constant.homeManualGuid now holds the guid for this
				// week.
				Intent sch = new Intent("action_homeManual_guid_ok");
				sendBroadcast(sch);
				break;
			// No school rating yet, so the guid seen on the home record, if any, becomes the
			// shared guid that a later school submission sends; otherwise it is emptied and
			// schJsonData falls back to the constant guid. The two fetches run on separate
			// threads, so homeTempGuid holds a value here only if the home fetch finished first.
			// Only role 4 gets editable bars.
			case SCH_PERFORMANCE_EMPTY:
				if (homeTempGuid != null && homeTempGuid.length()>0){
					Constant.homeManualGuid=homeTempGuid;
		        } else {
		        	Constant.homeManualGuid = "";
				}
				if (sp.getRole() == 4){
					schYesOperate();
					Constant.isWeekComment = false;
				}
				Intent schIntent = new Intent("action_homeManual_guid_ok");
				sendBroadcast(schIntent);
				// Resets bars that may still show values from an earlier broadcast's week.
				PolitenessBar.setRating(0);
				Hygienebar.setRating(0);
				StudyBar.setRating(0);
				ExerciseBar.setRating(0);
				GameBar.setRating(0);
				SleepBar.setRating(0);
				EmotionBar.setRating(0);
				DietBar.setRating(0);
				FlowerBar.setRating(0);
				break;

			// Same steps as the school case, but read through the home keys such as respect and
			// notpicky, and with role 6 in place of role 4.
			case HOME_PERFORMANCE_OK:
				HomePolitenessBar.setRating(Float
						.parseFloat(homePerformanceMap.get("respect")
								.toString()));
				HomeHygienebar.setRating(Float
						.parseFloat(homePerformanceMap.get("clean")
								.toString()));
				HomeStudyBar.setRating(Float
						.parseFloat(homePerformanceMap.get("learning")
								.toString()));
				HomeExerciseBar.setRating(Float
						.parseFloat(homePerformanceMap.get("sports")
								.toString()));
				HomeGameBar.setRating(Float
						.parseFloat(homePerformanceMap.get("pack")
								.toString()));
				HomeSleepBar.setRating(Float
						.parseFloat(homePerformanceMap.get("sleeping")
								.toString()));
				HomeEmotionBar.setRating(Float
						.parseFloat(homePerformanceMap.get("reason")
								.toString()));
				HomeDietBar.setRating(Float
						.parseFloat(homePerformanceMap.get("notpicky")
								.toString()));
				homeNoOperate();
				if (sp.getRole() == 6) {
					Constant.isWeekComment = true;
				}
				
				Intent home = new Intent("action_homeManual_guid_ok");
				sendBroadcast(home);
				break;

			// Mirror of the school EMPTY case: the school record's guid, if already fetched,
			// becomes the shared guid, and only role 6 may edit.
			case HOME_PERFORMANCE_EMPTY:
				if (schTempGuid != null && schTempGuid.length()>0){
					Constant.homeManualGuid = schTempGuid;
		        } else 
				{
					Constant.homeManualGuid = "";
				}
				
				if (sp.getRole() == 6){
					homeYesOperate();
					Constant.isWeekComment = false;
				}
				Intent homeIntent = new Intent("action_homeManual_guid_ok");
				sendBroadcast(homeIntent);
				HomePolitenessBar.setRating(0);
				HomeHygienebar.setRating(0);
				HomeStudyBar.setRating(0);
				HomeExerciseBar.setRating(0);
				HomeGameBar.setRating(0);
				HomeSleepBar.setRating(0);
				HomeEmotionBar.setRating(0);
				HomeDietBar.setRating(0);
				break;

			// Sent when a fetched reply cannot be parsed or lacks one of the expected integer or
			// guid fields.
			case PERFORMANCE_ERR:
				showToast("数据异常");
				break;
				
			// Locking the bars and hiding the button keeps the week from being submitted again
			// from this page unless a later EMPTY message unlocks it.
			case POST_SCH_PERFORMANCE_OK:
				showToast("提交成功");
				Constant.isWeekComment = true;
				schNoOperate();
				break;
				
			// An empty post reply; the bars are left as they were, so the user can retry.
			case POST_SCH_PERFORMANCE_ERR:
				showToast("提交失败");
				break;
				
			case POST_HOME_PERFORMANCE_OK:
				showToast("提交成功");
				Constant.isWeekComment = true;
				homeNoOperate();
				break;
				
			case POST_HOME_PERFORMANCE_ERR:
				showToast("提交失败");
				break;
				
			// Sent for a null post reply or for a fetch reply containing NetWorkErr.
			case NETWORK_ERR:
				showToast("网络异常");
				break;
				
			default:
				break;
			}
		}
	};

	/**
	 * Posts the body built by schJsonData. A null reply counts as a network failure and an empty
	 * reply as a failed post; any other reply becomes the shared guid.
	 */
	Runnable postSchPerformanceRunnable = new Runnable() {

		@Override
		public void run() {
			String url = DataConstant.HttpUrl + DataConstant.PostSchWeekPerformance;
			String result = NetworkTool.postDataClient(url, schJsonData());
			System.out.println("提交在园表现的结果result:" + result);

			if (result != null){
				if(result.length()>0){
					// Drops the first and last characters, e.g. the 6-character reply "abcd" with
					// its quotes becomes abcd.
					Constant.homeManualGuid = result.substring(1,result.length()-1);
					handler.sendEmptyMessage(POST_SCH_PERFORMANCE_OK);
				} else {
					handler.sendEmptyMessage(POST_SCH_PERFORMANCE_ERR);
				}
			}else{
				handler.sendEmptyMessage(NETWORK_ERR);
			}
		}
		
	};

	/**
	 * Home counterpart of postSchPerformanceRunnable, posting homeJsonData with the same reply
	 * handling. homeJsonData is built twice, once for the log and once for the body.
	 */
	Runnable postHomePerformanceRunnable = new Runnable() {

		@Override
		public void run() {
			String url = DataConstant.HttpUrl + DataConstant.PostHomeWeekPerformance;
			
			System.out.println("在家表现路径==============" + url);
			System.out.println("封装在家表现==============" + homeJsonData());
			
			String result = NetworkTool.postDataClient(url, homeJsonData());
			System.out.println("提交在家表现的结果result:" + result);

			if (result != null){
				if(result.length()>0){
					Constant.homeManualGuid = result.substring(1,result.length()-1);
					handler.sendEmptyMessage(POST_HOME_PERFORMANCE_OK);
				} else {
					handler.sendEmptyMessage(POST_HOME_PERFORMANCE_ERR);
				}
			}else{
				handler.sendEmptyMessage(NETWORK_ERR);
			}
		}
		
	};

	/**
	 * InitImageView must set offset and bmpW before InitViewPager builds the page-change listener,
	 * because that listener computes its one and two fields from them at construction. Nothing is
	 * fetched until an action_stu_week_ok broadcast reaches the receiver registered last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weekperformance);
		sp=getSharePreferenceUtil();
		
        InitTextView(); //初始化VIewPager右上角文字(在园      在家)
        InitImageView();     //初始化标志图片(红色长线）     
        InitViewPager();     //初始化ViewPager的第一个页面
        
        registerBroadcast();
	}
	
	/**
	 * Finds the school bars among the given view's descendants, then locks them unless the role is
	 * 4. Rating listeners are attached even to locked bars, so values set in code still pass
	 * through onRatingChanged.
	 */
	public void schInitView(View viewPager) {
		PolitenessBar = (RatingBar)viewPager.findViewById(R.id.PolitenessBar);
		Hygienebar = (RatingBar)viewPager.findViewById(R.id.Hygienebar);
		StudyBar = (RatingBar)viewPager.findViewById(R.id.StudyBar);
		ExerciseBar = (RatingBar)viewPager.findViewById(R.id.ExerciseBar);
		GameBar = (RatingBar)viewPager.findViewById(R.id.GameBar);
		SleepBar = (RatingBar)viewPager.findViewById(R.id.SleepBar);
		EmotionBar = (RatingBar)viewPager.findViewById(R.id.EmotionBar);
		DietBar = (RatingBar)viewPager.findViewById(R.id.DietBar);
		FlowerBar = (RatingBar)viewPager.findViewById(R.id.FlowerBar);
		
		schBtn = (Button)viewPager.findViewById(R.id.schBtn);
		schBtn.setOnClickListener(this);
		
		if (sp.getRole() != 4){
			schNoOperate();
		}
		PolitenessBar.setOnRatingBarChangeListener(this);
		Hygienebar.setOnRatingBarChangeListener(this);
		StudyBar.setOnRatingBarChangeListener(this);
		ExerciseBar.setOnRatingBarChangeListener(this);
		GameBar.setOnRatingBarChangeListener(this);
		SleepBar.setOnRatingBarChangeListener(this);
		EmotionBar.setOnRatingBarChangeListener(this);
		DietBar.setOnRatingBarChangeListener(this);
		FlowerBar.setOnRatingBarChangeListener(this);
	}
	
	/**
	 * Home counterpart of schInitView; here only role 6 keeps the bars editable.
	 */
	public  void homeInitView(View viewPager){
		HomePolitenessBar = (RatingBar)viewPager.findViewById(R.id.HomePolitenessBar);
		HomeHygienebar = (RatingBar)viewPager.findViewById(R.id.HomeHygienebar);
		HomeStudyBar = (RatingBar)viewPager.findViewById(R.id.HomeStudyBar);
		HomeExerciseBar = (RatingBar)viewPager.findViewById(R.id.HomeExerciseBar);
		HomeGameBar = (RatingBar)viewPager.findViewById(R.id.HomeGameBar);
		HomeSleepBar = (RatingBar)viewPager.findViewById(R.id.HomeSleepBar);
		HomeEmotionBar = (RatingBar)viewPager.findViewById(R.id.HomeEmotionBar);
		HomeDietBar = (RatingBar)viewPager.findViewById(R.id.HomeDietBar);
		homeBtn = (Button)viewPager.findViewById(R.id.homeBtn);
		homeBtn.setOnClickListener(this);
		
		if (sp.getRole() != 6){
			homeNoOperate();
		}
		HomePolitenessBar.setOnRatingBarChangeListener(this);
		HomeHygienebar.setOnRatingBarChangeListener(this);
		HomeStudyBar.setOnRatingBarChangeListener(this);
		HomeExerciseBar.setOnRatingBarChangeListener(this);
		HomeGameBar.setOnRatingBarChangeListener(this);
		HomeSleepBar.setOnRatingBarChangeListener(this);
		HomeEmotionBar.setOnRatingBarChangeListener(this);
		HomeDietBar.setOnRatingBarChangeListener(this);
	}
	
	/**
	 * Makes every school bar display-only and removes the submit button from the layout;
	 * schYesOperate reverses both.
	 */
	public void schNoOperate() {
		PolitenessBar.setIsIndicator(true);
		Hygienebar.setIsIndicator(true);
		StudyBar.setIsIndicator(true);
		ExerciseBar.setIsIndicator(true);
		GameBar.setIsIndicator(true);
		SleepBar.setIsIndicator(true);
		EmotionBar.setIsIndicator(true);
		DietBar.setIsIndicator(true);
		FlowerBar.setIsIndicator(true);
		
		schBtn.setVisibility(View.GONE);
	}
	
	public void homeNoOperate() {
		HomePolitenessBar.setIsIndicator(true);
		HomeHygienebar.setIsIndicator(true);
		HomeStudyBar.setIsIndicator(true);
		HomeExerciseBar.setIsIndicator(true);
		HomeGameBar.setIsIndicator(true);
		HomeSleepBar.setIsIndicator(true);
		HomeEmotionBar.setIsIndicator(true);
		HomeDietBar.setIsIndicator(true);
		
		homeBtn.setVisibility(View.GONE);
	}
	
	public void schYesOperate() {
		PolitenessBar.setIsIndicator(false);
		Hygienebar.setIsIndicator(false);
		StudyBar.setIsIndicator(false);
		ExerciseBar.setIsIndicator(false);
		GameBar.setIsIndicator(false);
		SleepBar.setIsIndicator(false);
		EmotionBar.setIsIndicator(false);
		DietBar.setIsIndicator(false);
		FlowerBar.setIsIndicator(false);
		
		schBtn.setVisibility(View.VISIBLE);
	}
	
	public void homeYesOperate() {
		HomePolitenessBar.setIsIndicator(false);
		HomeHygienebar.setIsIndicator(false);
		HomeStudyBar.setIsIndicator(false);
		HomeExerciseBar.setIsIndicator(false);
		HomeGameBar.setIsIndicator(false);
		HomeSleepBar.setIsIndicator(false);
		HomeEmotionBar.setIsIndicator(false);
		HomeDietBar.setIsIndicator(false);
		
		homeBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Each submit first requires every bar on its page to hold at least one star. Because
	 * onRatingChanged rounds halves up, a touch at 0.5 already becomes 1 and passes. The post then
	 * runs on a new thread and reports back through the handler.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homeBtn:
			if (HomePolitenessBar.getRating() < 1 ||
				HomeHygienebar.getRating() < 1 ||
				HomeStudyBar.getRating() < 1 ||
				HomeExerciseBar.getRating() < 1 ||
				HomeGameBar.getRating() < 1 ||
				HomeSleepBar.getRating() < 1 ||
				HomeEmotionBar.getRating() < 1 ||
				HomeDietBar.getRating() < 1){
				showToast("每一项的星星数量至少为1");
			} else {
				new Thread(postHomePerformanceRunnable).start();
			}
			break;

		case R.id.schBtn:
			if (PolitenessBar.getRating() < 1 ||
				Hygienebar.getRating() < 1 ||
				StudyBar.getRating() < 1 ||
				ExerciseBar.getRating() < 1 ||
				GameBar.getRating() < 1 ||
				SleepBar.getRating() < 1 ||
				EmotionBar.getRating() < 1 ||
				DietBar.getRating() < 1 ||
				FlowerBar.getRating() < 1){
				showToast("每一项的星星或小红花数量至少为1");
			} else{
				new Thread(postSchPerformanceRunnable).start();
			}
			
			break;

		default:
			break;
		}
	}
	
	//在园表现提交数据
	public String  schJsonData(){
		// Ratings go in as floats such as 3.0, next to the week bounds and student guid from
		// Constant. The guid is Constant.homeManualGuid when it is non-empty, else the fixed
		// all-zero string. A JSONException is only printed, and whatever was put so far is still
		// returned.
		JSONObject obj=new JSONObject();
		try {
			obj.put("beg", Constant.CldS);
			obj.put("end", Constant.CldE);
			obj.put("Courtesy", PolitenessBar.getRating());
			obj.put("eating", DietBar.getRating());
			obj.put("emotional", EmotionBar.getRating());
			obj.put("exercise", ExerciseBar.getRating());
			obj.put("flower", FlowerBar.getRating());
			obj.put("game", GameBar.getRating());
			if(Constant.homeManualGuid.length()>0){
				obj.put("guid", Constant.homeManualGuid);
			} else {
				obj.put("guid", "00000000-0000-0000-0000-000000000000");
			}
			obj.put("hygiene", Hygienebar.getRating());
			obj.put("learn", StudyBar.getRating());
			obj.put("sleep", SleepBar.getRating());
			obj.put("stuGuid", Constant.stuGuid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return String.valueOf(obj);
	}
	
	//在家表现提交数据
	public String  homeJsonData(){
		// Home counterpart of schJsonData, using the home keys and no flower value.
		JSONObject obj=new JSONObject();
		try {
			obj.put("beg", Constant.CldS);
			obj.put("end", Constant.CldE);
			obj.put("clean", HomeHygienebar.getRating());
			if(Constant.homeManualGuid.length()>0){
				obj.put("guid", Constant.homeManualGuid);
			} else {
				obj.put("guid", "00000000-0000-0000-0000-000000000000");
			}
			obj.put("learning", HomeStudyBar.getRating());
			obj.put("notpicky", HomeDietBar.getRating());
			obj.put("pack", HomeGameBar.getRating());
			obj.put("reason", HomeEmotionBar.getRating());
			obj.put("respect", HomePolitenessBar.getRating());
			obj.put("sports", HomeExerciseBar.getRating());
			obj.put("sleeping", HomeSleepBar.getRating());
			obj.put("stuGuid", Constant.stuGuid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return String.valueOf(obj);
	}

	/**
	 * Every rating is read with getInt, so a missing key or a non-numeric value throws and is
	 * reported as PERFORMANCE_ERR.
	 */
	public void parseSchJsonData(String jsonData) {
		try {
			JSONObject job = new JSONObject(jsonData);
			// A new map replaces the old one on each parse, and the message that tells the handler
			// to read it is queued only afterwards.
			schPerformanceMap = new HashMap<String, Object>();
			schPerformanceMap.put("Courtesy", job.getInt("Courtesy"));
			schPerformanceMap.put("hygiene", job.getInt("hygiene"));
			schPerformanceMap.put("learn", job.getInt("learn"));
			schPerformanceMap.put("exercise", job.getInt("exercise"));
			schPerformanceMap.put("game", job.getInt("game"));
			schPerformanceMap.put("sleep", job.getInt("sleep"));
			schPerformanceMap.put("emotional", job.getInt("emotional"));
			schPerformanceMap.put("eating", job.getInt("eating"));
			schPerformanceMap.put("flower", job.getInt("flower"));
			schPerformanceMap.put("guid", job.getString("guid"));
			// The shared guid and schTempGuid are set even when the record turns out unrated; the
			// EMPTY case then replaces the shared guid with the home page's guid.
			Constant.homeManualGuid = job.getString("guid");
			schTempGuid = job.getString("guid");
			System.out.println("家园手册Guid: "+ job.getString("guid"));

			// Only Courtesy decides the outcome: 0 means no rating has been made and sends EMPTY,
			// and any other value sends OK, whatever the other fields hold.
			if (job.getInt("Courtesy") != 0) {
				handler.sendEmptyMessage(SCH_PERFORMANCE_OK);
			} else {
				handler.sendEmptyMessage(SCH_PERFORMANCE_EMPTY);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(PERFORMANCE_ERR);
		}
	}

	/**
	 * Home counterpart of parseSchJsonData; the guid goes only to the shared field and
	 * homeTempGuid, not into the map, and respect alone decides between OK and EMPTY.
	 */
	public void parseHomeJsonData(String jsonData) {
		try {
			JSONObject job = new JSONObject(jsonData);
			homePerformanceMap = new HashMap<String, Object>();

			homePerformanceMap.put("respect", job.getInt("respect"));
			homePerformanceMap.put("clean", job.getInt("clean"));
			homePerformanceMap.put("learning", job.getInt("learning"));
			homePerformanceMap.put("sports", job.getInt("sports"));
			homePerformanceMap.put("pack", job.getInt("pack"));
			homePerformanceMap.put("sleeping", job.getInt("sleeping"));
			homePerformanceMap.put("reason", job.getInt("reason"));
			homePerformanceMap.put("notpicky", job.getInt("notpicky"));
			Constant.homeManualGuid = job.getString("guid");
			homeTempGuid = job.getString("guid");

			if (job.getInt("respect") != 0) {
				handler.sendEmptyMessage(HOME_PERFORMANCE_OK);
			} else {
				handler.sendEmptyMessage(HOME_PERFORMANCE_EMPTY);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(PERFORMANCE_ERR);
		}
	}

	/**
	 * Fetches the school record, with stuGuid, CldS and CldE joined by slashes after the endpoint
	 * path. A reply containing NetWorkErr is treated as a network failure, and an empty reply
	 * means no record, so parsing is skipped.
	 */
	public Runnable schWeekPerformance = new Runnable() {

		@Override
		public void run() {
			String url = DataConstant.HttpUrl
					+ DataConstant.SchWeekPerformance + stuGuid +  "/" + CldS + "/" + CldE;
			System.out.println("在园表现========" + url);
			String weekPerformanceData = NetworkTool.getJsonData(url);

			System.out.println("在园表现数据=======" + weekPerformanceData);
			if (!weekPerformanceData.contains("NetWorkErr")) {
				if(weekPerformanceData.length()>0){
					parseSchJsonData(weekPerformanceData);
				} else {
					// The all-zero string is non-empty, so the home EMPTY case will copy it as the
					// shared guid.
					schTempGuid = "00000000-0000-0000-0000-000000000000";
					handler.sendEmptyMessage(SCH_PERFORMANCE_EMPTY);
				}
			} else {
				handler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};

	/**
	 * Home counterpart of schWeekPerformance, started at the same moment on its own thread.
	 */
	public Runnable homeWeekPerformance = new Runnable() {

		@Override
		public void run() {
			String url = DataConstant.HttpUrl
					+ DataConstant.HomeWeekPerformance + stuGuid + "/" + CldS + "/" + CldE;
			System.out.println("在家表现========" + url);
			String weekPerformanceData = NetworkTool.getJsonData(url);

			System.out.println("在园表现数据=======" + weekPerformanceData);
			if (!weekPerformanceData.contains("NetWorkErr")) {
				if (weekPerformanceData != null && weekPerformanceData.length()>0) {
					parseHomeJsonData(weekPerformanceData);
				} else {
					homeTempGuid = "00000000-0000-0000-0000-000000000000";
					handler.sendEmptyMessage(HOME_PERFORMANCE_EMPTY);
				}
			} else {
				handler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};

	/**
	 * The three extras are stored before they are checked, so the fields keep the new values even
	 * when one is missing or empty and no fetch starts.
	 */
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action_stu_week_ok")) {
				stuGuid = intent.getStringExtra("stuGuid");
				CldS = intent.getStringExtra("CldS");
				CldE = intent.getStringExtra("CldE");

				if (stuGuid != null && CldS != null && CldE != null && stuGuid.length()>0 && CldS.length()>0 &&
						CldE.length()>0 ) {
		             
					new Thread(schWeekPerformance).start();
					new Thread(homeWeekPerformance).start();

				}
			}
		}
	};

	/**
	 * Registered in onCreate and removed in onDestroy through unRegBroadcast, so the two calls
	 * must stay paired.
	 */
	public void registerBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_stu_week_ok");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	public void unRegBroadcast() {
		unregisterReceiver(broadcastReceiver);
	}

	/*
	 * 初始化动画标志 标志为红色长线
	 */
	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.tab_bg);
		//获取屏幕分辨率
		bmpW = BitmapFactory.decodeResource(getResources(),R.drawable.cursor_line).getWidth(); //红色线图片的宽度
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        int screenW = dm.widthPixels;
        // Places the cursor's right edge at the screen's middle: with a 1080-pixel screen and a
        // 200-pixel image, offset is 540 - 200 = 340.
        offset = (screenW / 2 - bmpW);// 计算偏移量;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);//平移变换矩阵
        cursor.setImageMatrix(matrix); //设置动画的初始位置
	}

	/*
	 * 初始化ViewPager右上角的文字(在园  在家)
	 */
	private void InitTextView() {
		// Title 0 is school and title 1 is home, matching the order in which InitViewPager adds
		// the pages.
		textSchool = (TextView) findViewById(R.id.textSchool);
		textHome = (TextView) findViewById(R.id.textHome);
		textSchool.setOnClickListener(new PageTitleOnClickListener(0));
		textHome.setOnClickListener(new PageTitleOnClickListener(1));
	}

	/*
	 * 初始化ViewPager 添加页面 点击事件
	 */
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();
		LayoutInflater mInflater =getLayoutInflater();
		
		View lay_school = mInflater.inflate(R.layout.activity_weekperformance_school, null);
		View lay_home = mInflater.inflate(R.layout.activity_weekperformance_home, null);
		
		// The list order fixes the page positions: 0 is school, 1 is home.
		listViews.add(lay_school);
		listViews.add(lay_home);
		
		
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	/*
	 * ViewPager 点击事件  继承与OnClickListener
	 */
	public class PageTitleOnClickListener implements View.OnClickListener {
		/**
		 * The page shown when the title is tapped. onPageSelected also recolors the titles when
		 * the page actually changes.
		 */
		private int index = 0;
		public PageTitleOnClickListener(int i) {
			index = i;
		}
		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
			if(index==0){
				textSchool.setTextColor(getResources().getColor(R.color.font_color_blue));
				textHome.setTextColor(getResources().getColor(R.color.font_color_darkGrey));
			} else if(index==1){
				textSchool.setTextColor(getResources().getColor(R.color.font_color_darkGrey));
				textHome.setTextColor(getResources().getColor(R.color.font_color_blue));
			}
		}
	};

	/*
	 * ViewPager适配器
	 */
	public class MyPagerAdapter extends PagerAdapter{
		
		public List<View> mListViews;
		
		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
			
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		//左右滑动的时候，检测到需要加载的item，会调用这个方法来加载视图
		@Override
		public Object instantiateItem(View container, int position) {
			// Each page is added to the pager before binding, because schInitView and homeInitView
			// search the container's descendants and would not find the bars otherwise. position %
			// 2 maps positions 0 and 1 to themselves.
			if(position<2)
			   ((ViewPager)container).addView(mListViews.get(position%2),0);
			
			// Each position sets its own initial title colors, so whichever page is instantiated
			// last decides which colors show until a page is selected.
			if (position==0 ){
				schInitView(container);
				textSchool.setTextColor(getResources().getColor(R.color.font_color_darkGrey));
				textHome.setTextColor(getResources().getColor(R.color.font_color_darkerblue));
			} 
			
			if (position==1 ){
				homeInitView(container);
				textSchool.setTextColor(getResources().getColor(R.color.font_color_darkerblue));
				textHome.setTextColor(getResources().getColor(R.color.font_color_darkGrey));
			} 

			
			// Returns the same view that was added, so the identity check in isViewFromObject
			// matches it.
			return mListViews.get(position%2);
		}

		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
			
		}
		
	}

	/*
	 * 页卡切换监听
	 */
	  public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
		  /**
		   * Computed once when the listener is built: with offset 340 and bmpW 200, one is 340 * 2
		   * + 200 = 880 and two is 1760.
		   */
		  int one=offset*2+bmpW;    
		  int two=one*2;
		 
		@Override
		public void onPageScrollStateChanged(int state) {
		
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	
		}

		/**
		 * Slides the cursor from the old page's spot to the new one's, e.g. page 0 to page 1 runs
		 * from 340 to 880, then colors the selected title blue and the other one grey.
		 */
		@Override
		public void onPageSelected(int position) {
			Animation animation=null;
			switch (position) {
			case 0:
				if(currIndex==1){
					animation = new TranslateAnimation(one, 0, 0, 0);
				}else{
					if(currIndex==2){
						animation = new TranslateAnimation(two, 0, 0, 0);
					}
				}
				
				break;
			case 1:
				if(currIndex==0){
					animation = new TranslateAnimation(offset, one, 0, 0);
				}else{
					if(currIndex==2){
						animation = new TranslateAnimation(two, one, 0, 0);
					}
				}
				break;
			case 2:
				if(currIndex==0){
					animation = new TranslateAnimation(offset, two, 0, 0);
				}else{
					if(currIndex==1){
						animation = new TranslateAnimation(one, two, 0, 0);
					}
				}
				break;
			}
			// Updated before the title colors are chosen, so the colors follow the new page.
			currIndex=position;
			animation.setFillAfter(true);//true;设置图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
			if(currIndex==0){
				textSchool.setTextColor(getResources().getColor(R.color.font_color_blue));
				textHome.setTextColor(getResources().getColor(R.color.font_color_darkGrey));
			}else{
				if(currIndex==1){
					textSchool.setTextColor(getResources().getColor(R.color.font_color_darkGrey));
					textHome.setTextColor(getResources().getColor(R.color.font_color_blue));
				}
				 
			}
		}

	  };
	  
	/**
	 * Unregisters first so that no new fetch can start, sets destroyed so that messages from
	 * threads still running are ignored, and finally empties the handler's queue of anything
	 * already sent.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//清空所有的Callback
		unRegBroadcast();
		handler.removeCallbacks(schWeekPerformance);
		handler.removeCallbacks(homeWeekPerformance);
		handler.removeCallbacks(postSchPerformanceRunnable);
		handler.removeCallbacks(postHomePerformanceRunnable);
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Rounds a half-star value up by its text form: 2.5 prints as "2.5", contains ".5", and is set
	 * to 3.0. That setRating calls this listener again with "3.0", which does not match, so it
	 * stops after one step. Whole values set by the handler pass through unchanged.
	 */
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			//小数点X.5的处理
			boolean fromUser) {
		switch (ratingBar.getId()) {
		case R.id.HomePolitenessBar:
			if (("" + HomePolitenessBar.getRating()).contains(".5"))
			HomePolitenessBar.setRating((float) (HomePolitenessBar.getRating() + 0.5));
			break;

		case R.id.HomeHygienebar:
			if (("" + HomeHygienebar.getRating()).contains(".5"))	
			HomeHygienebar.setRating((float) (HomeHygienebar.getRating() + 0.5));
			break;

		case R.id.HomeStudyBar:
			if (("" + HomeStudyBar.getRating()).contains(".5"))
			HomeStudyBar.setRating((float) (HomeStudyBar.getRating() + 0.5));
			break;

		case R.id.HomeExerciseBar:
			if (("" + HomeExerciseBar.getRating()).contains(".5"))
				HomeExerciseBar.setRating((float) (HomeExerciseBar.getRating() + 0.5));
			break;

		case R.id.HomeGameBar:
			if (("" + HomeGameBar.getRating()).contains(".5"))
			HomeGameBar.setRating((float) (HomeGameBar.getRating() + 0.5));
			break;

		case R.id.HomeSleepBar:
			if (("" + HomeSleepBar.getRating()).contains(".5"))
			HomeSleepBar.setRating((float) (HomeSleepBar.getRating() + 0.5));
			break;

		case R.id.HomeEmotionBar:
			if (("" + HomeEmotionBar.getRating()).contains(".5"))
			HomeEmotionBar.setRating((float) (HomeEmotionBar.getRating() + 0.5));
			break;

		case R.id.HomeDietBar:
			if (("" + HomeDietBar.getRating()).contains(".5"))
			HomeDietBar.setRating((float) (HomeDietBar.getRating() + 0.5));
			break;
			
		case R.id.PolitenessBar:
			if (("" + PolitenessBar.getRating()).contains(".5"))
				PolitenessBar.setRating((float) (PolitenessBar.getRating() + 0.5));
			break;

		case R.id.Hygienebar:
			if (("" + Hygienebar.getRating()).contains(".5"))	
			Hygienebar.setRating((float) (Hygienebar.getRating() + 0.5));
			break;

		case R.id.StudyBar:
			if (("" + StudyBar.getRating()).contains(".5"))
			StudyBar.setRating((float) (StudyBar.getRating() + 0.5));
			break;

		case R.id.ExerciseBar:
			if (("" + ExerciseBar.getRating()).contains(".5"))
				ExerciseBar.setRating((float) (ExerciseBar.getRating() + 0.5));
			break;

		case R.id.GameBar:
			if (("" + GameBar.getRating()).contains(".5"))
				GameBar.setRating((float) (GameBar.getRating() + 0.5));
			break;

		case R.id.SleepBar:
			if (("" + SleepBar.getRating()).contains(".5"))
				SleepBar.setRating((float) (SleepBar.getRating() + 0.5));
			break;

		case R.id.EmotionBar:
			if (("" + EmotionBar.getRating()).contains(".5"))
				EmotionBar.setRating((float) (EmotionBar.getRating() + 0.5));
			break;

		case R.id.DietBar:
			if (("" + DietBar.getRating()).contains(".5"))
				DietBar.setRating((float) (DietBar.getRating() + 0.5));
			break;
			
		case R.id.FlowerBar:
			if (("" + FlowerBar.getRating()).contains(".5"))
				FlowerBar.setRating((float) (FlowerBar.getRating() + 0.5));
			break;
			
		default:
			break;
		}
	}
}
