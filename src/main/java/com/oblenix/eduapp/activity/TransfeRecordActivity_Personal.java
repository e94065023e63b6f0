/*
 * Shows the signed-in user's card-swipe attendance one school week at a time, with week bounds
 * taken from a locally stored school calendar. loadThisWeekRecords and loadWeekRecords set the
 * start and end date fields, then start a background thread that runs getItemDate. getItemDate
 * fetches JSON for that range, parses it into recordList and posts a status code to myHandler. On
 * the thread that built the activity, the handler points shownList at the new list and installs a
 * fresh adapter. The navigation buttons step currentWeek through the calendar, and the next-week
 * button is hidden once the shown week reaches the week that holds today.
 */
package com.oblenix.eduapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.oblenix.eduapp.adapter.ShuttleItemAdapter;
import com.oblenix.eduapp.db.SchoolCalendarDB;
import com.oblenix.eduapp.entity.SchoolCalendar;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.CustomDialog;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransfeRecordActivity_Personal extends BaseActivity {
	Button back, Record, ThisWeek;
	private ImageButton LastWeek, NextWeek;
	TextView Title;
	ListView ShuttlePersonListview;
	/**
	 * currentWeek is the week on screen; nowWeek is the week that contains today, and it stays 0
	 * when today falls in no calendar week.
	 */
	private int currentWeek, nowWeek;
	String UserGuid;
	/**
	 * weekRecordsRunnable reads currentCldS/currentCldE and thisWeekRecordsRunnable reads
	 * nowCldS/nowCldE, all as yyyy-MM-dd strings from sdf; nowCldE holds today's date rather than
	 * the week's end.
	 */
	private String currentCldS, currentCldE, nowCldS, nowCldE;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	private SchoolCalendarDB schCalendarDB;
	HashMap<String, Object> map;
	/**
	 * The background fetch replaces recordList; shownList is assigned only on the handler and is
	 * what item clicks read.
	 */
	private List<HashMap<String, Object>> recordList;
	private List<HashMap<String, Object>> shownList;
	private List<SchoolCalendar> schCalList;
	ShuttleItemAdapter shuttleItemAdapter;

	SharePreferenceUtil sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personcreditcardrecord);
		initView();
		initData();
		loadThisWeekRecords();

	}

	private void initView() {
		back = (Button) findViewById(R.id.ShuttleHead_Back);
		Record = (Button) findViewById(R.id.ShuttleHead_CardRecord);
		LastWeek = (ImageButton) findViewById(R.id.Lastweek);
		ThisWeek = (Button) findViewById(R.id.Thisweek);
		NextWeek = (ImageButton) findViewById(R.id.Nextweek);
		Title = (TextView) findViewById(R.id.ShuttleHead_Title);

		ShuttlePersonListview = (ListView) findViewById(R.id.PersonListview);

		
		ThisWeek.getPaint().setFakeBoldText(true);
		back.setVisibility(View.VISIBLE);

	}

	private void initData() {
		sp = getSharePreferenceUtil();
		UserGuid = sp.getGuid();
		Title.setText("我的考勤");
		schCalendarDB = new SchoolCalendarDB(TransfeRecordActivity_Personal.this);
		schCalList = schCalendarDB.getSchCalendars();

		back.setOnClickListener(MyOnClick);
		Record.setOnClickListener(MyOnClick);
		LastWeek.setOnClickListener(MyOnClick);
		ThisWeek.setOnClickListener(MyOnClick);
		NextWeek.setOnClickListener(MyOnClick);
		
		ShuttlePersonListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// An empty "times" value means no swipes that day, so only a dialog appears;
				// otherwise that day's "datetime" goes to the one-day photo screen.
				if(shownList.get(position).get("times").toString().equals("")){
					showDialog("暂无刷卡记录");
				}else {
					Intent intent = new Intent(context,TransfeRecordActivity_OneDayCardPhoto.class);
					intent.putExtra("guid", UserGuid);
					intent.putExtra("date", shownList.get(position).get("datetime").toString());
					startActivity(intent);
				}
			}
		});
	}
	protected void showDialog(String times) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		// Commas become two spaces, so a comma-joined list of times reads as spaced entries.
		builder.setMessage(times.replace(",", "  "));
		builder.setTitle("刷卡明细");
		builder.setPositiveButton("确定", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	View.OnClickListener MyOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ShuttleHead_Back:
				TransfeRecordActivity_Personal.this.finish();
				break;
			case R.id.ShuttleHead_CardRecord:{
				Intent intent = new Intent(TransfeRecordActivity_Personal.this,TransfeRecordActivity_CardPhoto.class);
				intent.putExtra("UserGuid", UserGuid);
				startActivity(intent);
			}
				break;
			case R.id.Lastweek:
				// Week 1 is the floor: from there a toast shows and the button stops taking clicks
				// until the this-week or next-week button makes it clickable again.
				if (currentWeek > 1) {
					currentWeek = currentWeek - 1;
					loadWeekRecords(currentWeek);
				} else {
					showToast("当前已是本学期的第一周");
					LastWeek.setClickable(false);
				}
				// After any back step a later week exists, so the next-week button is shown again.
				NextWeek.setVisibility(View.VISIBLE);
				break;
			case R.id.Thisweek:
				// When today is in no calendar week, nowWeek is 0 and this passes 0, which
				// loadWeekRecords treats as the latest calendar week.
				currentWeek = nowWeek;
				loadWeekRecords(currentWeek);
				LastWeek.setClickable(true);
				NextWeek.setClickable(true);
				NextWeek.setVisibility(View.GONE);
				break;
			case R.id.Nextweek:
				// The calendar's entry count is the upper bound. With nowWeek 5 and week 3 shown,
				// one press loads week 4 and the button stays; a second press loads week 5 and
				// hides it.
				if (currentWeek < schCalList.size()) {
					currentWeek = currentWeek + 1;
					LastWeek.setClickable(true);
					if (currentWeek >= nowWeek) {
						NextWeek.setVisibility(View.GONE);
					}
					loadWeekRecords(currentWeek);
				} else {
					showToast("当前已是本学期最后一周");
					NextWeek.setClickable(false);
				}
				break;
			default:
				break;
			}
		}
	};

	public void loadWeekRecords(int currentWeek) {
		SchoolCalendar schCalendar;
		// Week 0 means no calendar week holds today, so the last entry is used and nowWeek and
		// currentWeek both become the list size. For a 20-entry calendar, that is week 20 over its
		// full start-to-end range.
		if (schCalList.size() > 0 && currentWeek == 0) {
			nowWeek = schCalList.size();
			this.currentWeek = nowWeek;
			schCalendar = schCalendarDB.getSchCalendar(schCalList.size());
			currentCldE = schCalendar.getCldE();
			currentCldS = schCalendar.getCldS();
		} else {
			schCalendar = schCalendarDB.getSchCalendar(currentWeek);
			// When today lies in a school week (nowCldE is set), the range of the current week or
			// later ends today, so no request asks for days after today.
			if (nowCldE != null && currentWeek >= nowWeek) {
				currentCldE = sdf.format(new Date());
			} else {
				currentCldE = schCalendar.getCldE();
			}
			currentCldS = schCalendar.getCldS();
		}
		// myHandler dismisses this progress indicator for each status code it handles.
		progressShow("加载中...");
		new Thread(weekRecordsRunnable).start();
	}

	public void loadThisWeekRecords() {
		NextWeek.setVisibility(View.GONE);
		String nowDate = sdf.format(new Date());
		// 查询今日所在时间段的周数和开始结束时间
		for (SchoolCalendar schCalendar : schCalList) {
			try {
				long start = sdf.parse(schCalendar.getCldS()).getTime();
				long end = sdf.parse(schCalendar.getCldE()).getTime();
				long now = sdf.parse(nowDate).getTime();
				if (now >= start && now <= end) {
					nowCldE = nowDate;
					nowCldS = schCalendar.getCldS();
					nowWeek = schCalendar.getWeek();
					currentWeek = nowWeek;
					System.out.println("nowCldE--- " + nowCldE + " nowCldS--- "
							+ nowCldS + " nowWeek ---" + nowWeek);
					progressShow("加载中...");
					new Thread(thisWeekRecordsRunnable).start();
				}
			} catch (ParseException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(2);
			}
		}
		// If no week matched, nowWeek stays 0, nothing has been fetched, and the button is
		// relabelled; a tap on it then loads the latest week.
		if (nowWeek == 0) {
			ThisWeek.setText("最近一周");
		}
	}

	Runnable weekRecordsRunnable = new Runnable() {
		@Override
		public void run() {
			// The fields are read when the thread runs, so loadWeekRecords sets them before
			// starting the thread.
			getItemDate(UserGuid, currentCldS, currentCldE);
		}
	};
	Runnable thisWeekRecordsRunnable = new Runnable() {
		@Override
		public void run() {
			getItemDate(UserGuid, nowCldS, nowCldE);
		}
	};

	/**
	 * 读取刷卡信息
	 * 
	 * @param userGuid
	 *            String
	 * */
	private void getItemDate(String userGuid, String nowCldS, String nowCldE) {
		// The range travels as path segments: guid, then start date, then end date.
		String url = DataConstant.HttpUrl + DataConstant.GetMjkInfo + userGuid
				+ "/" +nowCldS + "/" + nowCldE;
		System.out.println("thisWeekDieturl=======" + url);
		String recordJson = NetworkTool.getJsonData(url);
		System.out.println("dietJson===" +recordJson);
		parseRecordJson(recordJson);
		// Runs on the worker thread, so it only posts a code; the handler touches the views.
		if (recordList.size() > 0) {
			myHandler.sendEmptyMessage(0);
		}
		if (recordList.size() == 0) {
			myHandler.sendEmptyMessage(1);
		}
	}

	// ---------------解析Json数据---------------
	public void parseRecordJson(String recordJson) {
		String datetime, times, week;
		// The list is created before parsing. On a JSON error this posts code 2, and getItemDate
		// then finds the list empty and also posts code 1.
		recordList = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray jsonArray = new JSONArray(recordJson);
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each element must carry "datetime", "times" and "week". A missing key throws,
				// which stops the loop but keeps the entries already added.
				JSONObject job = new JSONObject(jsonArray.get(i).toString());
				datetime = job.getString("datetime");
				times = job.getString("times");
				week = job.getString("week");
				map = new HashMap<String, Object>();
				map.put("datetime", datetime);
				map.put("times", times);
				map.put("week", week);
				recordList.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			myHandler.sendEmptyMessage(2);
		}
	}

	// 0:有数据 1:无数据 2:加载失败 3:刷新列表 4:刷新为空列表
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				shownList = recordList;
				shuttleItemAdapter = new ShuttleItemAdapter(
						TransfeRecordActivity_Personal.this, shownList, true, 2);
				ShuttlePersonListview.setAdapter(shuttleItemAdapter);
				progressDismiss();
				break;
			case 2:
				showToast("数据加载失败");
				progressDismiss();
				break;
			case 1:
				shownList = recordList;
				shuttleItemAdapter = new ShuttleItemAdapter(
						TransfeRecordActivity_Personal.this, shownList, true, 2);
				ShuttlePersonListview.setAdapter(shuttleItemAdapter);
				showToast("暂无数据");
				progressDismiss();
				break;
			case 3:
				shownList = recordList;
				shuttleItemAdapter.update(shownList);
				shuttleItemAdapter.notifyDataSetChanged();
				progressDismiss();
				break;
			case 4:
				System.out.println("DIET_EMPTY_REFRESH=====" + recordList.size());
				showToast("暂无数据");
				shownList = recordList;
				shuttleItemAdapter.update(shownList);
				shuttleItemAdapter.notifyDataSetChanged();
				progressDismiss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
