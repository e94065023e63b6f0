/*
 * Shows a school's menu one week at a time. Each week's dates come from the stored school
 * calendar, and its dishes come from a local table or, when fewer than five rows are stored, from
 * the server. Background threads fetch JSON, parse it into dietList, store each entry locally and
 * post a message code to myHandler. The handler then builds or refreshes the list adapter on the
 * main thread. currentWeek is the week on screen and nowWeek is the week containing today; the
 * week buttons move currentWeek between 1 and the number of calendar entries. Users whose role is
 * 3 can tap a row to edit its text, and saving sends it to the server and rewrites the local row
 * on success.
 */
package com.oblenix.eduapp.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.oblenix.eduapp.adapter.NutritionalDietAdapter;
import com.oblenix.eduapp.db.NutritionalDietDB;
import com.oblenix.eduapp.db.SchoolCalendarDB;
import com.oblenix.eduapp.entity.NutritionalDiet;
import com.oblenix.eduapp.entity.SchoolCalendar;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.DialogEditUtil;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NutritionalDietActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	
	/**
	 * Message codes posted by the worker threads and handled by myHandler.
	 */
	private static final int DIET_OK = 0;// 获取数据成功
	private static final int DIET_EMPTY = 1;
	private static final int DIET_ERR = 2;
	private static final int DIET_REFRESH = 3;
	private static final int DIET_EMPTY_REFRESH = 4;
	private static final int NETWORK_ERR = 5;
	private static final int SAVE_OK =6;
	private static final int SAVE_ERR = 7;
	
	private List<SchoolCalendar> schCalList;
	private List<NutritionalDiet> dietList;
	private Button diet_back,ThisWeek;
	private ListView dietListView;
	private ImageButton LastWeek, NextWeek;
	private SchoolCalendarDB schCalendarDB;
	private NutritionalDietDB nutritionalDietDB;
	private NutritionalDietAdapter dietAdapter;
	/**
	 * Written to Constant.ACTIVITYNAME in onPause.
	 */
	private Class ACTIVITY_TAG = this.getClass();
	private SharePreferenceUtil sp;
	/**
	 * Date-only pattern, so parsed values fall on midnight and week bounds compare by day.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * nowCldS/nowCldE bound the week containing today, currentCldS/currentCldE bound the week
	 * being viewed, and the edit fields are captured when a row is clicked.
	 */
	private String nowCldS, nowCldE, currentCldS, currentCldE, editDietContent, editDietGuid;
	private int nowWeek, currentWeek, editDietPosition;
	private NutritionalDiet editDiet;
	/**
	 * Set in onDestroy so that results arriving after destruction are ignored by myHandler.
	 */
	private boolean destroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nutritionaldiet);
		sp = getSharePreferenceUtil();
		schCalendarDB = new SchoolCalendarDB(this);
		nutritionalDietDB = new NutritionalDietDB(this);
		// Loaded before getThisWeekDiet, which searches it for today, and before Next Week, which
		// uses its size as the last week.
		schCalList = schCalendarDB.getSchCalendars();
		initView();
		// The limit is fetched in parallel; until it arrives, the edit dialog shows whatever
		// Constant.dietMaxWords already holds.
		new Thread(dietMaxWordsRunnable).start();
		getThisWeekDiet();
	}

	public void initView() {
		diet_back = (Button) findViewById(R.id.diet_back);
		LastWeek = (ImageButton) findViewById(R.id.Lastweek);
		ThisWeek = (Button) findViewById(R.id.Thisweek);
		NextWeek = (ImageButton) findViewById(R.id.Nextweek);
		dietListView = (ListView) findViewById(R.id.dietList);

		diet_back.setOnClickListener(new OnClick());
		LastWeek.setOnClickListener(new OnClick());
		ThisWeek.setOnClickListener(new OnClick());
		NextWeek.setOnClickListener(new OnClick());
		
		ThisWeek.getPaint().setFakeBoldText(true);
		
		// Only role 3 gets the item listener, so onItemClick and editing are reachable only for
		// that role.
		if (sp.getRole()==3){
			dietListView.setOnItemClickListener(this);
		}

	}

	public class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.diet_back:
				finish();
				break;
			case R.id.Lastweek:
				// Weeks are numbered from 1; at the first week the button is disabled until This
				// Week or Next Week re-enables it.
				if (currentWeek > 1) {
					currentWeek = currentWeek - 1;
					dietList = nutritionalDietDB.getDietsByWeek(currentWeek);
					// Five or more stored rows count as a complete week and are shown at once;
					// with, say, three rows the week is fetched from the server instead.
					if (dietList != null && dietList.size() >= 5) {
						myHandler.sendEmptyMessage(DIET_REFRESH);
					} else {
						currentWeekDiet(currentWeek);
					}
				} else {
					showToast("当前已是本学期的第一周食谱");
					LastWeek.setClickable(false);
				}
				break;
			case R.id.Thisweek:
				currentWeek = nowWeek;
				dietList = nutritionalDietDB.getDietsByWeek(currentWeek);
				if (dietList != null && dietList.size() >= 5) {
					myHandler.sendEmptyMessage(DIET_REFRESH);
				} else {
					currentWeekDiet(currentWeek);
				}
				// Returning to this week re-enables both arrows, undoing any disabling at either
				// end of the term.
				LastWeek.setClickable(true);
				NextWeek.setClickable(true);
				break;
			case R.id.Nextweek:
				// With 20 calendar entries, week 20 is the last one reachable; pressing again
				// there disables the button.
				if (currentWeek < schCalList.size()) {
					currentWeek = currentWeek + 1;
					LastWeek.setClickable(true);
					dietList = nutritionalDietDB.getDietsByWeek(currentWeek);
					if (dietList != null && dietList.size() >= 5) {
						myHandler.sendEmptyMessage(DIET_REFRESH);
					} else {
						currentWeekDiet(currentWeek);
					}
				} else {
					showToast("当前已是本学期最后一周");
					NextWeek.setClickable(false);
				}
				break;
			default:
				break;
			}

		}

	}

	/**
	 * 获取当前周的食谱
	 * */
	public void getThisWeekDiet() {
		// Today is formatted and parsed again so it also lands on midnight, letting a week whose
		// end date is today still match.
		String nowDate = sdf.format(new Date());
		// The loop does not stop at a match. If no entry contains today, nowWeek and currentWeek
		// stay 0 and nothing is loaded.
		for (SchoolCalendar schCalendar : schCalList) {
			try {
				long start = sdf.parse(schCalendar.getCldS()).getTime();
				long end = sdf.parse(schCalendar.getCldE()).getTime();
				long now = sdf.parse(nowDate).getTime();
				if (now >= start && now <= end) {
					nowCldE = schCalendar.getCldE();
					nowCldS = schCalendar.getCldS();
					nowWeek = schCalendar.getWeek();
					currentWeek = nowWeek;
					dietList = nutritionalDietDB.getDietsByWeek(nowWeek);
					if (dietList != null && dietList.size() >= 5) {
						myHandler.sendEmptyMessage(DIET_OK);
					} else {
						progressShow("加载中...");
						new Thread(thisWeekDiet).start();
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

	}

	Runnable thisWeekDiet = new Runnable() {
		@Override
		public void run() {
			// The request covers this user's guid and the week's start and end date strings.
			String url = DataConstant.HttpUrl + DataConstant.NutritionalDiet
					+ sp.getGuid() + "/" + nowCldS + "/" + nowCldE;
			System.out.println("thisWeekDieturl=======" + url);
			String dietJson = NetworkTool.getJsonData(url);
			System.out.println("dietJson===" + dietJson);
			// A response containing "NetWorkErr" is treated as a failed request.
			if (!dietJson.contains("NetWorkErr")) {
				parseDietJson(dietJson, nowWeek);
				// If parsing failed partway, DIET_ERR is already queued and one of these two
				// messages follows it.
				if (dietList.size() > 0) {
					myHandler.sendEmptyMessage(DIET_OK);
				}
				if (dietList.size() == 0) {
					myHandler.sendEmptyMessage(DIET_EMPTY);
				}
			} else {
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}

		}
	};

	/**
	 * 解析食谱json
	 * */
	public void parseDietJson(String dietJson, int week) {
		// A fresh list replaces the previous one, so the handler always reads the result of the
		// latest parse.
		dietList = new ArrayList<NutritionalDiet>();
		try {
			JSONArray jsonArray = new JSONArray(dietJson);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject job = new JSONObject(jsonArray.get(i).toString());
				String guid = job.getString("guid");
				String content = job.getString("content");
				String periods = job.getString("periods");
				// A midnight time suffix is dropped so only the date remains; any other time is
				// kept as it is.
				String time = job.getString("time").replace(" 00:00:00", "");
				// Weekday names map to 1 (Monday) through 7 (Sunday); an unrecognised name leaves
				// 0.
				int id = 0;
				if (periods.equals("星期一")) {
					id = 1;
				}
				if (periods.equals("星期二")) {
					id = 2;
				}
				if (periods.equals("星期三")) {
					id = 3;
				}
				if (periods.equals("星期四")) {
					id = 4;
				}
				if (periods.equals("星期五")) {
					id = 5;
				}
				if (periods.equals("星期六")) {
					id = 6;
				}
				if (periods.equals("星期日")) {
					id = 7;
				}
				NutritionalDiet diet = new NutritionalDiet(String.valueOf(week),
						guid, id, content, periods, time);
				// Each entry is stored locally, so a later visit to the same week can be served
				// from the table.
				nutritionalDietDB.insert(diet);
				dietList.add(diet);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			myHandler.sendEmptyMessage(DIET_ERR);
		}
	}

	/**
	 * 当前选择某一周的食谱
	 * */
	public void currentWeekDiet(int currentWeek) {
		// Looked up by week number in the database rather than in schCalList.
		SchoolCalendar schCalendar = schCalendarDB
				.getSchCalendar(currentWeek);
		if (schCalendar != null) {
			currentCldE = schCalendar.getCldE();
			currentCldS = schCalendar.getCldS();
			progressShow("加载中...");
			new Thread(currentDiet).start();
		} else {
			// Without a calendar entry no request is made, and the list keeps showing the previous
			// week's rows.
			showToast("暂无食谱");
		}

	}

	Runnable currentDiet = new Runnable() {
		@Override
		public void run() {
			String url = DataConstant.HttpUrl + DataConstant.NutritionalDiet
					+ sp.getGuid() + "/" + currentCldS + "/" + currentCldE;
			System.out.println("食谱url==" + url);
			String dietJson = NetworkTool.getJsonData(url);
			System.out.println("CurrentDietJson===" + dietJson);
			if (!dietJson.contains("NetWorkErr")) {
				parseDietJson(dietJson, currentWeek);
				// The refresh codes reuse the existing adapter rather than creating a new one as
				// DIET_OK does.
				if (dietList.size() > 0) {
					myHandler.sendEmptyMessage(DIET_REFRESH);
				}
				if (dietList.size() == 0) {
					myHandler.sendEmptyMessage(DIET_EMPTY_REFRESH);
				}
			} else {
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};

	/**
	 * 获取食谱最大字数
	 * */
	Runnable dietMaxWordsRunnable = new Runnable() {
		@Override
		public void run() {
			String url = DataConstant.HttpUrl + DataConstant.GetDietMaxWords
					+ sp.getGuid();
			String result = NetworkTool.getJsonData(url);
			// The reply is a quoted number; for example "\"200\"" becomes 200.
			if (result != null && result.length()>0 && !result.contains("NetWorkErr")) {
				Constant.dietMaxWords = Integer.parseInt(result.replace("\"", ""));
			}
		}
	};

	/**
	 * 修改食谱
	 * */
	public String jsonData() {
		JSONObject job = new JSONObject();
		try {
			if (editDietContent == null)
				editDietContent = "";
			job.put("content", editDietContent);
			job.put("guid", editDietGuid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return String.valueOf(job);
	}
	Runnable saveDietRunnable = new Runnable() {
		@Override
		public void run() {
			String url = DataConstant.HttpUrl + DataConstant.UpdateDiet;
			// A reply containing "true" counts as success.
			String result = NetworkTool.postDataClient(url, jsonData());
			if (result != null && result.contains("true")) {
				// editDiet is taken when the row is clicked, so the edited row is updated even if
				// another week has been loaded since.
				editDiet.setContent(editDietContent);
				// Writing the edited entry back makes the stored week show the new text on its
				// next load.
				nutritionalDietDB.insert(editDiet);
				myHandler.sendEmptyMessage(SAVE_OK);
			} else {
				myHandler.sendEmptyMessage(SAVE_ERR);
			}
			
		}
	};

	/**
	 * Created on the main thread, so all list and toast updates from the worker threads run there.
	 */
	Handler myHandler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")//运用此注释 会忽略类型转换的相关警告
		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			case DIET_OK:
				// DIET_OK always attaches a new adapter, replacing any earlier one.
				dietAdapter = new NutritionalDietAdapter(context, dietList, sp);
				dietListView.setAdapter(dietAdapter);
				progressDismiss();
				break;
			case DIET_EMPTY:
				showToast("暂无食谱");
				progressDismiss();
				break;
			case DIET_ERR:
				showToast("数据加载失败");
				progressDismiss();
				break;
			case DIET_REFRESH:
				if (dietAdapter != null) {
					dietAdapter.setDietList(dietList);
				} else {
					dietAdapter = new NutritionalDietAdapter(context, dietList,sp);
					dietListView.setAdapter(dietAdapter);
				}
				progressDismiss();
				break;
			case DIET_EMPTY_REFRESH:
				// The empty list is still handed to the adapter so the previous week's rows are
				// cleared.
				showToast("暂无食谱");
				if (dietAdapter != null) {
					dietAdapter.setDietList(dietList);
				} else {
					dietAdapter = new NutritionalDietAdapter(context, dietList,sp);
					dietListView.setAdapter(dietAdapter);
				}
				progressDismiss();
				break;
			case NETWORK_ERR:
				// Distinguishes having no connection at all from a request that failed while
				// online.
				if (NetWorkUtil.isNetworkAvailable(context)) {
					showToast("数据请求失败，稍后重试");
				} else {
					showToast("网络无连接");
				}
				progressDismiss();
				break;
			case SAVE_OK:
				showToast("保存成功");
				// Hands dietList to the adapter again so the list redraws; no progress dialog is
				// dismissed because saving shows none.
				dietAdapter.setDietList(dietList);
				break;
			case SAVE_ERR:
				showToast("保存失败,稍后重试");
				break;
			}
		};
	};

	@Override
	protected void onPause() {
		Constant.ACTIVITYNAME = ACTIVITY_TAG;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		// Together with destroyed, this drops results queued by threads that finish after the
		// activity is gone.
		myHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The clicked entry, its guid and its position are kept in fields for saveDietRunnable and
		// jsonData.
		NutritionalDiet diet = dietAdapter.getItem(position);
		editDietGuid = diet.getGuid();
		editDietPosition = position;
		editDiet = diet;
		System.out.println("食谱内容===============" + diet.getContent());
		editDietDialog(diet.getPeriods(), diet.getContent());

	}
	
	/**
	 * 编辑食谱
	 * */
	public void editDietDialog(String title, String msg) {
		DialogEditUtil.Builder builder = new DialogEditUtil.Builder(
				context,
				0);
		builder.setTitle("编辑 " + title + " 食谱");
		// With 12 characters and a limit of 100 this reads "字数限 12≤100字"; the count is the current
		// text's length.
		builder.setDirection("字数限 " + msg.length() + "≤" + Constant.dietMaxWords
				+ "字");
		builder.setMessage(msg);
		builder.setPositiveButton("保存",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog, int which) {
						// The edited text is captured when Save is pressed, and the upload then
						// runs off the main thread.
						editDietContent = builder.getMessage();
						new Thread(saveDietRunnable).start();
						dialog.cancel();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}
}
