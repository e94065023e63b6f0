/*
 * Shows the two home-feed rows from a local DynamicMainDB cache and refreshes that cache from the
 * server each time the page resumes. The worker replaces the table contents with the response and
 * then signals handler. The handler rebuilds the rows from the database, not from the response, so
 * the screen shows what was cached.
 */
package com.oblenix.eduapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblenix.eduapp.adapter.DynamicMainListAdapter;
import com.oblenix.eduapp.db.DynamicMainDB;
import com.oblenix.eduapp.entity.DynamicMain;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.NetWorkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页动态：第0行收件箱，第1行学校公告
 */
public class DynamicMainActivity extends BaseActivity {

	private static final int GET_OK = 1;
	private ListView listView;
	private DynamicMainListAdapter adapter;
	private DynamicMainDB dynamicMainDB;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GET_OK) {
				adapter.setDynamicMainList(rows(dynamicMainDB.getAll()));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_main);
		listView = (ListView) findViewById(R.id.dynamicMainList);
		dynamicMainDB = new DynamicMainDB(context);
		// 先显示缓存
		adapter = new DynamicMainListAdapter(context, sp, rows(dynamicMainDB.getAll()));
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here means returning from another page also reloads the rows; offline, the
		// cached rows stay on screen.
		if (NetWorkUtil.isNetworkAvailable(context)) {
			new Thread(getDynamicMain).start();
		}
	}

	/** 按type放到固定的两行，缺的行显示“暂无更新” */
	private List<DynamicMain> rows(List<DynamicMain> list) {
		// Placeholders with types 0 and 1 and empty content fill both rows first. A record
		// replaces the placeholder matching its type, so a later duplicate type wins and types
		// other than 0 or 1 are ignored.
		List<DynamicMain> rows = new ArrayList<DynamicMain>();
		rows.add(new DynamicMain(0, "", "", 0));
		rows.add(new DynamicMain(1, "", "", 0));
		for (DynamicMain d : list) {
			if (d.getType() == 0 || d.getType() == 1)
				rows.set(d.getType(), d);
		}
		return rows;
	}

	Runnable getDynamicMain = new Runnable() {
		@Override
		public void run() {
			String url = DataConstant.HttpUrl + DataConstant.DYNAMIC_MAIN_LIST
					+ sp.getGuid() + "/" + sp.getRole();
			String result = NetworkTool.getJsonData(url);
			// 失败时保留缓存
			if (result == null || result.contains("NetWorkErr"))
				return;
			try {
				JSONArray array = JSON.parseArray(result);
				// The table is cleared only after the response has parsed as an array, so
				// malformed data leaves the cache untouched.
				dynamicMainDB.delete();
				for (int i = 0; i < array.size(); i++) {
					JSONObject job = array.getJSONObject(i);
					dynamicMainDB.insert(new DynamicMain(job.getIntValue("type"), job.getString("content"),
							job.getString("time"), job.getIntValue("unread")));
				}
				handler.sendEmptyMessage(GET_OK);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
