/*
 * Shows today's date and weekday, then loads the day's records for the stored user and role on a
 * background thread and lists them. initData sets up the buttons and the list, then starts
 * MyRunnable. MyRunnable calls getListViewData, which fetches the JSON, fills recordList through
 * parseRecordJson and posts a message code to myHandler. myHandler runs on the main thread and
 * either sets the adapter or shows a toast, closing the progress dialog in both cases. recordList
 * is shared by the worker thread, the handler and the item click listener, and rows can only be
 * tapped once the adapter has been built from it.
 */
package com.oblenix.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.adapter.TodayTransferRecordAdapter;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班主任 接送记录界面
 */
public class TransfeRecordActivity_HeadTeacher extends BaseActivity {

	/**
	 * Stored into Constant.ACTIVITYNAME in onPause.
	 */
	private Class ACTIVITY_TAG = getClass();

	private ListView HeadTeacherList;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
	private String UserGuid;
	private List<HashMap<String, Object>> recordList;
	private SharePreferenceUtil sp;
	private TodayTransferRecordAdapter todayTransferRecordAdapter;

	/**
	 * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday, so slot 0
	 * is never read; a Monday gives 2 and picks the third entry.
	 */
	String[] weekNames = { "", "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	Calendar calendar; // 当前时间
	Button back, Record; // 返回按钮，我的考勤
	TextView Time, Week;
	int RoleType;
	Intent intent;
	HashMap<String, Object> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shuttleheadteacher);

		// initView must run first, because initData sets listeners and text on the views it looks
		// up.
		initView();
		initData();
	}

	private void initView() {
		back = (Button) findViewById(R.id.ShuttleHead_Back);
		Record = (Button) findViewById(R.id.ShuttleHead_CardRecord);
		Time = (TextView) findViewById(R.id.ShuttleHeadTeacher_Time);
		Week = (TextView) findViewById(R.id.ShuttleHeadTeacher_Week);
		HeadTeacherList = (ListView) findViewById(R.id.ShuttleHeadTeacher_DynamicListView);
	}

	private void initData() {
		sp = getSharePreferenceUtil();
		UserGuid = sp.getGuid();
		RoleType = sp.getRole();

		calendar = Calendar.getInstance();// 获取当前时间
		calendar.add(Calendar.DAY_OF_WEEK, 0); // 天数偏移为 0，即当天
		// number is today's weekday from 1 to 7, used below as the index into weekNames.
		int number = calendar.get(Calendar.DAY_OF_WEEK);

		back.setOnClickListener(MyOnClick);
		// The attendance button is made visible only when the stored role is 4; for other roles it
		// keeps the visibility the layout gives it.
		if (sp.getRole() == 4) {
			Record.setVisibility(View.VISIBLE);
		}
		Record.setText("我的考勤");
		Record.setOnClickListener(MyOnClick);

		HeadTeacherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				intent = new Intent(TransfeRecordActivity_HeadTeacher.this, TransfeRecordActivity_Parents.class);
				// position indexes recordList directly, because the adapter is built from that same
				// list in the same order.
				intent.putExtra("guid", recordList.get(position).get("guid").toString());
				intent.putExtra("title", recordList.get(position).get("name").toString());
				startActivity(intent);
			}
		});

		Time.setText(sdf.format(new Date()));
		Week.setText(weekNames[number]);

		// The dialog opened here is closed by myHandler for each of codes 0, 1 and 2, which are
		// the only codes the loading path sends.
		progressShow("加载中...");
		new Thread(MyRunnable).start();
	}

	View.OnClickListener MyOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ShuttleHead_Back:
				finish();
				break;
			case R.id.ShuttleHead_CardRecord:
				Intent intent = new Intent(TransfeRecordActivity_HeadTeacher.this, TransfeRecordActivity_Personal.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Runs off the main thread so that the blocking network call in getListViewData does not stall
	 * the UI.
	 */
	Runnable MyRunnable = new Runnable() {
		public void run() {
			getListViewData(UserGuid, RoleType, sdf.format(new Date()));
		}
	};

	public void getListViewData(String UserGuid, int RoleType, String DataNow) {
		// The URL is the base, then the endpoint, then UserGuid, RoleType and DataNow joined by
		// slashes, with DataNow formatted as yyyy-MM-dd.
		System.out.println("班主任=======" + DataConstant.HttpUrl + DataConstant.GetUsersMjkByDay + UserGuid + "/" + RoleType + "/" + DataNow);

		String recordJson = NetworkTool.getJsonData(DataConstant.HttpUrl + DataConstant.GetUsersMjkByDay + UserGuid + "/" + RoleType + "/" + DataNow);
		System.out.println("dietJson===" + recordJson);
		parseRecordJson(recordJson);
		// Exactly one of codes 0 and 1 is sent, based on how many items were parsed. If parsing
		// threw, code 2 was already sent, and any items parsed before the error still count here.
		if (recordList.size() > 0) {
			myHandler.sendEmptyMessage(0);
		}
		if (recordList.size() == 0) {
			myHandler.sendEmptyMessage(1);
		}

	}

	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs there
	 * and can touch views while the worker only sends codes.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Code 0 builds a new adapter around recordList as it stands when the message
				// arrives.
				todayTransferRecordAdapter = new TodayTransferRecordAdapter(TransfeRecordActivity_HeadTeacher.this, recordList);
				HeadTeacherList.setAdapter(todayTransferRecordAdapter);
				progressDismiss();
				break;
			case 1:

				showToast("暂无数据");
				progressDismiss();
				break;
			case 2:
				showToast("数据加载失败");
				progressDismiss();
				break;
			case 4:
				System.out.println("DIET_EMPTY_REFRESH=====" + recordList.size());
				showToast("暂无数据");
				todayTransferRecordAdapter.update(recordList);
				todayTransferRecordAdapter.notifyDataSetChanged();
				progressDismiss();
				break;
			case 3:
				todayTransferRecordAdapter.update(recordList);
				todayTransferRecordAdapter.notifyDataSetChanged();
				progressDismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each call replaces recordList. Every item needs all six keys as strings, or a JSONException
	 * stops parsing at that item and keeps the ones before it.
	 */
	public void parseRecordJson(String recordJson) {
		recordList = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray jsonArray = new JSONArray(recordJson);

			for (int i = 0; i < jsonArray.length(); i++) {
				// Each array element is turned back into a string and parsed again as a
				// JSONObject.
				JSONObject job = new JSONObject(jsonArray.get(i).toString());
				map = new HashMap<String, Object>();
				map.put("guid", job.getString("guid"));
				map.put("first", job.getString("first"));
				map.put("firstName", job.getString("firstName"));
				map.put("last", job.getString("last"));
				map.put("lastName", job.getString("lastName"));
				map.put("name", job.getString("name"));
				recordList.add(map);

			}
		} catch (JSONException e) {
			e.printStackTrace();
			myHandler.sendEmptyMessage(2);
		}
	}

	@Override
	protected void onPause() {
		// Records this class as the activity that was last paused before the base class handles
		// the pause.
		Constant.ACTIVITYNAME = ACTIVITY_TAG;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
