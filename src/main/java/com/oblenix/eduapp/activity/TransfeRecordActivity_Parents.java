/*
 * Shows a user's card-swipe attendance one school week at a time, fetching each week's records
 * over HTTP for a date range taken from the locally stored school calendar. onCreate binds the
 * views, takes the target user's guid and the header setup from the intent and the stored role,
 * then finds the calendar week that contains today and loads it. The week buttons move currentWeek
 * and call loadWeekRecords, which sets currentCldS/currentCldE before a background thread runs
 * getItemDate. That parses the JSON into recordList and posts a message code to myHandler, which
 * binds the list on the UI thread.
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

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.adapter.ShuttleItemAdapter;
import com.oblenix.eduapp.db.SchoolCalendarDB;
import com.oblenix.eduapp.entity.SchoolCalendar;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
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

public class TransfeRecordActivity_Parents extends BaseActivity {
	private Class ACTIVITY_TAG = getClass();
	
	private SchoolCalendarDB schCalendarDB;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * nowCldS/nowCldE span the week containing today, with the end cut at today;
	 * currentCldS/currentCldE span whichever week is on screen.
	 */
	private String nowCldS, nowCldE, currentCldS, currentCldE;
	/**
	 * nowWeek stays 0 when no calendar week contains today; type is passed unchanged to each
	 * ShuttleItemAdapter.
	 */
	private int nowWeek,currentWeek, type = 2;
	private boolean isPersonal = false;

	private List<SchoolCalendar> schCalList;

	/**
	 * Rebuilt on every parse and read both by the row click listener and by myHandler.
	 */
	private List<HashMap<String, Object>> recordList;
	HashMap<String, Object> map;
	ShuttleItemAdapter shuttleItemAdapter;
	SharePreferenceUtil sp;
	String UserGuid;
	
	Button back, Record, ThisWeek;
	TextView Title;
	ListView ShuttleParentsListview;
	private ImageButton LastWeek, NextWeek;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shuttleparents);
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
		ShuttleParentsListview = (ListView) findViewById(R.id.ShuttleParentsListview);
		ThisWeek.getPaint().setFakeBoldText(true);
	}

	private void initData() {

		type = getIntent().getIntExtra("type", 2);

		// 设置当前人的guid
		sp = getSharePreferenceUtil();
		if (!getIntent().equals(null)) {
			Intent intent = getIntent();
			// Without a guid extra the records shown are the logged-in user's own.
			if (intent.getStringExtra("guid") == null) {
				UserGuid = sp.getGuid();
			} else {
				UserGuid = intent.getStringExtra("guid");
			}

			if (intent.getStringExtra("title") != null) {
				Title.setText(intent.getStringExtra("title").toString() + "的考勤");
			}
		} else {
			UserGuid = sp.getGuid();
		}

		// 判断当前身份
		if (sp.getRole() == 5) {
			isPersonal = true;
			Title.setText("我的考勤");
		}
		if (sp.getRole() == 6) {
			Record.setVisibility(View.VISIBLE);
			Record.setText("请假");
			Title.setText("我的考勤");
		}
		if (sp.getRole() == 3 || sp.getRole() == 4) {
			back.setVisibility(View.VISIBLE);
		}

		// The Record button's label, set here or for role 6 above, is what the click handler later
		// uses to choose which screen to open.
		if (sp.getRole() == 4) {
			Record.setVisibility(View.VISIBLE);
			Record.setText("我的考勤");
		}

		schCalendarDB = new SchoolCalendarDB(this);
		// Loaded once; its size is treated as the number of weeks and bounds forward navigation.
		schCalList = schCalendarDB.getSchCalendars();

		// 添加点击事件
		back.setOnClickListener(MyOnClick);
		Record.setOnClickListener(MyOnClick);
		LastWeek.setOnClickListener(MyOnClick);
		ThisWeek.setOnClickListener(MyOnClick);
		NextWeek.setOnClickListener(MyOnClick);

		ShuttleParentsListview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// An empty "times" string means no swipes that day, so a dialog is shown
						// instead of opening the per-day photo screen.
						if (recordList.get(position).get("times").toString()
								.equals("")) {
							showDialog("暂无刷卡记录");
						} else {
							Intent intent = new Intent(context,
									TransfeRecordActivity_OneDayCardPhoto.class);
							intent.putExtra("guid", UserGuid);
							intent.putExtra("date", recordList.get(position)
									.get("datetime").toString());
							startActivity(intent);
						}
					}
				});
	}

	protected void showDialog(String times) {
		com.oblenix.eduapp.util.CustomDialog.Builder builder = new com.oblenix.eduapp.util.CustomDialog.Builder(
				this);
		// Commas become double spaces so a comma-separated message reads as spaced entries.
		builder.setMessage(times.replace(",", "  "));
		builder.setTitle("刷卡明细");
		builder.setPositiveButton("确定", null);
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();

	}

	public void loadWeekRecords(int currentWeek) {
		// Reached with week 0 only when today fell in no calendar week; the view then falls back
		// to the last entry, e.g. 18 entries gives week 18, and nowWeek becomes 18 too, with the
		// full week range.
		if (schCalList.size() > 0 && currentWeek == 0) {
			nowWeek = this.currentWeek = currentWeek = schCalList.size();
			SchoolCalendar schCalendar = schCalendarDB
					.getSchCalendar(currentWeek);
			currentCldE = schCalendar.getCldE();
			currentCldS = schCalendar.getCldS();
		} else {
			SchoolCalendar schCalendar = schCalendarDB
					.getSchCalendar(currentWeek);
			// When today lies in a school week (nowCldE is set), the current or a later week is
			// cut off at today. For example, with nowWeek 5,
			// showing week 5 ends the query at today's date.
			if (nowCldE != null && currentWeek >= nowWeek) {
				currentCldE = sdf.format(new Date());
			} else {
				// If the calendar has no such week, the previous range is kept and fetched again.
				if (schCalendar != null) {
					currentCldE = schCalendar.getCldE();
				}
			}
			if (schCalendar != null) {
				currentCldS = schCalendar.getCldS();
			}
		}
		// The progress indicator is dismissed by myHandler once the thread posts a result.
		progressShow("加载中...");
		new Thread(weekRecordsRunnable).start();
	}

	// 获取本周刷卡记录
	public void loadThisWeekRecords() {
		// Hidden because the first view is today's week and nothing later has records yet.
		NextWeek.setVisibility(View.GONE);
		String nowDate = sdf.format(new Date());
		// Dates parse to midnight, so the comparison is by day and inclusive at both ends; every
		// entry covering today starts its own fetch.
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
		// If nothing matched, pressing this button goes through the week-0 fallback in
		// loadWeekRecords.
		if (nowWeek == 0) {
			ThisWeek.setText("最近一周");
		}
	}

	/**
	 * Runs on a worker thread; the start and end dates are appended to the URL as path segments
	 * after the guid.
	 */
	private void getItemDate(String userGuid, String nowCldS, String nowCldE) {
		String url = DataConstant.HttpUrl
				+ DataConstant.GetMjkInfo + userGuid + "/" + nowCldS + "/" + nowCldE;
		System.out.println("thisWeekDieturl=======" + url);
		String recordJson = NetworkTool.getJsonData(url);
		System.out.println("dietJson===" + recordJson);
		parseRecordJson(recordJson);
		// Message 0 binds a filled list, 1 binds an empty list and shows the no-data toast.
		if (recordList.size() > 0) { // 数据不空
			myHandler.sendEmptyMessage(0);
		}
		if (recordList.size() == 0) { // 数据为空
			myHandler.sendEmptyMessage(1);
		}
	}

		public void parseRecordJson(String recordJson) {
			// A fresh list per call; on a JSON error the items parsed so far stay, message 2 is
			// posted, and getItemDate still posts 0 or 1 for that partial list.
			recordList = new ArrayList<HashMap<String, Object>>();
			try {
				JSONArray jsonArray = new JSONArray(recordJson);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject job = new JSONObject(jsonArray.get(i).toString());
					map = new HashMap<String, Object>();
					// getString throws on a missing key, which ends parsing at that item.
					map.put("datetime", job.getString("datetime"));
					map.put("times", job.getString("times"));
					map.put("names", job.getString("names"));
					map.put("week", job.getString("week"));
					recordList.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(2);
			}
	
		}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread and may touch views.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Cases 0 and 1 build a new adapter, so an empty week clears the previous rows.
			case 0:
				shuttleItemAdapter = new ShuttleItemAdapter(TransfeRecordActivity_Parents.this,
						recordList, isPersonal,type);
				ShuttleParentsListview.setAdapter(shuttleItemAdapter);
				progressDismiss();
				break;
			case 1:
				shuttleItemAdapter = new ShuttleItemAdapter(TransfeRecordActivity_Parents.this,
						recordList, isPersonal,type);
				ShuttleParentsListview.setAdapter(shuttleItemAdapter);
				showToast("暂无数据");
				progressDismiss();
				break;
			case 2:
				showToast("数据加载失败");
				progressDismiss();
				break;
			case 3:
				// Cases 3 and 4 reuse the existing adapter, so one of cases 0 or 1 must have run
				// first.
				shuttleItemAdapter.update(recordList);
				shuttleItemAdapter.notifyDataSetChanged();
				progressDismiss();
				break;

			case 4:
				System.out.println("DIET_EMPTY_REFRESH=====" + recordList.size());
				showToast("暂无数据");
				shuttleItemAdapter.update(recordList);
				shuttleItemAdapter.notifyDataSetChanged();
				progressDismiss();
				break;

			default:
				break;
			}
		};
	};

	View.OnClickListener MyOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.Nextweek:
				// Example: with nowWeek 5 and week 4 on screen, one press loads week 5 and hides
				// the button.
				if (currentWeek < schCalList.size()) {
					currentWeek++;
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
			case R.id.Thisweek:
				// Resets to today's week, or to 0 when today lies in no week, which triggers the
				// fallback.
				currentWeek = nowWeek;
				loadWeekRecords(currentWeek);
				LastWeek.setClickable(true);
				NextWeek.setClickable(true);
				NextWeek.setVisibility(View.GONE);
				break;
			case R.id.Lastweek:
				// Week 1 is the floor; the forward button reappears even when the press is
				// refused.
				if (currentWeek > 1) {
					currentWeek--;
					loadWeekRecords(currentWeek);
				} else {
					showToast("当前已是本学期的第一周");
					LastWeek.setClickable(false);
				}
				NextWeek.setVisibility(View.VISIBLE);
				break;
			case R.id.ShuttleHead_Back:
				finish();
				break;
			case R.id.ShuttleHead_CardRecord:
	
				// The label decides the destination: the leave request goes to a message screen,
				// the other label opens the personal attendance screen.
				if (Record.getText().toString().equals("请假")) {
				Intent intent = new Intent(context, ContactSendMsgActivity.class);
				intent.putExtra("flag", "leave");// 假条
				intent.putExtra("reciveObj", 6);
				intent.putExtra(Constant.CONTACT_SENDMSG, "班主任");
				intent.putExtra("personGuid","00000000-0000-0000-0000-000000000000");
				startActivity(intent);
			}
				if (Record.getText().toString().equals("我的考勤")) {
						Intent intent = new Intent(context,
								TransfeRecordActivity_Personal.class);
						startActivity(intent);
				}
				break;
			}
		}
	};

	/**
	 * Each runnable reads the range fields only when it runs, so they must be set before the
	 * thread starts.
	 */
	Runnable thisWeekRecordsRunnable = new Runnable() {

		@Override
		public void run() {
			getItemDate(UserGuid, nowCldS, nowCldE);
		}
	};

	Runnable weekRecordsRunnable = new Runnable() {

		@Override
		public void run() {
			getItemDate(UserGuid, currentCldS, currentCldE);
		}
	};
	
	@Override
	protected void onPause() {
		// Records this class in a shared static field each time the screen is paused.
		Constant.ACTIVITYNAME= ACTIVITY_TAG;
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
