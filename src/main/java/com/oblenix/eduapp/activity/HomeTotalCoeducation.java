/*
 * Shows a paged list of home-school posts, filling it from a local HomeTotalDB cache, from the
 * network, or from both, depending on the connection type at start-up. Worker threads download
 * JSON pages and pass them to parseJsonData, which swaps in a new HomeTotalList, stores the server
 * total in Constant.Num and posts a message code to myHandler. myHandler then updates the adapter
 * and the list's refresh or load-more indicator on the UI thread. A pull-down refresh rewrites the
 * DB cache with the first page and resets flag; load-more asks for page PAGEINDEX + flag and
 * advances flag after a successful page.
 */
package com.oblenix.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.oblenix.eduapp.adapter.HomeTotalAdapter;
import com.oblenix.eduapp.db.HomeTotalDB;
import com.oblenix.eduapp.entity.HomeTotal;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Calculation;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.DateFormatUtil;
import com.oblenix.eduapp.util.DynamicListView;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  家园共育列表 - 切换显示页面
 *                      判断是否Wifi
 *                      Wifi  - 获取网络数据:Wifi网络加载家园共育列表数据
 *                      否  - 判断本地数据表是否存在  - 存在：读取本地数据表数据     - 不存在：获取网络数据  : 非Wifi网络加载家园共育列表数据
 */
public class HomeTotalCoeducation extends BaseActivity implements
		DynamicListView.DynamicListViewListener, View.OnClickListener, AdapterView.OnItemClickListener {

	private SharePreferenceUtil sp;
	private Class ACTIVITY_TAG = this.getClass();
	private Button  Back,Release;  //Activity头部  返回按钮
	private DynamicListView HomeTotalEduListView;  //家园列表
	private TextView HomeTotalTitle;  //标题

	/**
	 * parseJsonData replaces this reference with a new list each time a non-empty page parses, so
	 * the runnables can tell whether new data arrived by comparing references.
	 */
	private List<HomeTotal> HomeTotalList;  //加载的家园共育数据
	private HomeTotalAdapter hometotaladapter;
	 private HomeTotalDB homeTotalDB;
	
	/**
	 * Message codes posted from the worker runnables and parseJsonData to myHandler.
	 */
	private static final int HOMETOTAL_OK = 101;
	private static final int HOMETOTAL_EMPTY = 102;
	private static final int HOMETOTAL_ERR = 103;
	private static final int HOMETOTAL_REFRESH = 104;
	private static final int HOMETOTAL_LOADING = 105;
	private static final int NETWORK_ERR = 106;  

	/**
	 * Handles results on the thread that built the activity, so all adapter and list-view changes
	 * happen here and not on the worker threads.
	 */
	Handler myHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case HOMETOTAL_OK:

				// The first successful load builds the adapter; later loads only replace its data.
				if (hometotaladapter == null) {
					hometotaladapter = new HomeTotalAdapter(context, HomeTotalList,sp);
					HomeTotalEduListView.setAdapter(hometotaladapter);
				} else
					hometotaladapter.setHomeTotalList(HomeTotalList);;
					progressDismiss();
				break;

			case HOMETOTAL_EMPTY:
				// The "no data" toast shows only when nothing is displayed yet, so an empty page
				// after cached or earlier data stays silent.
				if (hometotaladapter == null) {
					showToast("暂无数据");
				}
				progressDismiss();
				break;

			case HOMETOTAL_ERR:
				showToast("数据加载失败");
				progressDismiss();
				break;

			case HOMETOTAL_REFRESH:
				// A refresh replaces the whole adapter contents with page one; the adapter is
				// created here if none exists yet.
				if (hometotaladapter != null) {
					hometotaladapter.setHomeTotalList(HomeTotalList);
				}  else {
					if (HomeTotalList != null) {
						hometotaladapter = new HomeTotalAdapter(getApplicationContext(),
								HomeTotalList,sp);
						HomeTotalEduListView.setAdapter(hometotaladapter);
					}
				}
				HomeTotalEduListView.doneRefresh();
				break;

			case HOMETOTAL_LOADING:
				if (hometotaladapter != null) {
					// Constant.Num is the server total from the last parse, so a full list appends
					// nothing. For example, with Total 23 and 20 rows shown, the next page is
					// appended (giving 23), and any later page shows "no more data".
					if (hometotaladapter.getCount() >= Constant.Num) {
						showToast("没有更多数据");
					}
					else{
						hometotaladapter.addHomeTotalList(HomeTotalList);
					}
				}
				else{
					if(HomeTotalList != null){
						hometotaladapter = new HomeTotalAdapter(getApplicationContext(),
								HomeTotalList, sp);
						HomeTotalEduListView.setAdapter(hometotaladapter);
					}
				}
				HomeTotalEduListView.doneMore();
				break;
			case NETWORK_ERR:
				progressDismiss();
				// Connectivity is checked again so the toast can tell an offline device from a
				// failed request.
				if(NetWorkUtil.isNetworkAvailable(context)){
					showToast("数据请求失败，稍后重试");
				}else{
					showToast("网络无连接");
				}
				// Both indicators are closed because this code can come from either the refresh or
				// the load-more runnable.
				HomeTotalEduListView.doneRefresh();
				HomeTotalEduListView.doneMore();
				break;
			}
		}
	};

	/**
	 * Initial fetch of the first page. Only this path inserts parsed rows into the DB during
	 * parsing and gets HOMETOTAL_OK from parseJsonData.
	 */
	Runnable HomeTotalRunnable = new Runnable() {

		@Override
		public void run() {
			String Url = DataConstant.HttpUrl + DataConstant.GetJygyList + sp.getGuid() + "/" +Constant.PAGEINDEX + "/10";
			String result = NetworkTool.getJsonData(Url);
			if (result != null && !result.contains("NetWorkErr")) {
				// h_flag 0 makes parseJsonData post HOMETOTAL_OK itself; i_flag 1 inserts each
				// parsed row into the DB.
				parseJsonData(result, 0, 1);
			}else{
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};

	Runnable downRefreshRunnable = new Runnable() {

		@Override
		public void run() {
			Calculation.calculate(2);
			String url = DataConstant.HttpUrl + DataConstant.GetJygyList + sp.getGuid() + "/" +Constant.PAGEINDEX + "/10";
			String jsonData = NetworkTool.getJsonData(url);
			if(!jsonData.contains("NetWorkErr")){
				List<HomeTotal> oldList = HomeTotalList;
				// With h_flag 1 parseJsonData posts no success message, so this runnable decides
				// what to post from whether HomeTotalList changed.
				parseJsonData(jsonData, 1, 0);
				if (HomeTotalList != oldList) {
					// The cache is cleared and refilled with just the fresh first page, so it
					// mirrors the latest refresh.
					homeTotalDB.delete();
					for (HomeTotal homeTotal : HomeTotalList) {
						homeTotalDB.insert(homeTotal);
					}
					// The next load-more after a refresh starts again at the page after the first.
					flag = 1;
					myHandler.sendEmptyMessage(HOMETOTAL_REFRESH);
				} else {
					// An empty page or a parse error leaves the list unchanged; parseJsonData has
					// already posted EMPTY or ERR, so only the spinner needs closing.
					myHandler.post(new Runnable() {
						@Override
						public void run() {
							HomeTotalEduListView.doneRefresh();
						}
					});
				}
			}else{
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};

	Runnable loadMoreRunnable = new Runnable() {
		@Override
		public void run() {
			Calculation.calculate(2);
			// flag counts pages beyond the first: the first load-more asks for PAGEINDEX + 1 and,
			// if rows come back, flag becomes 2.
			String url = DataConstant.HttpUrl + DataConstant.GetJygyList+ sp.getGuid() + "/" +(Constant.PAGEINDEX + flag) + "/10";
			String jsonData = NetworkTool.getJsonData(url);
			if(!jsonData.contains("NetWorkErr")){
				List<HomeTotal> oldList = HomeTotalList;
				parseJsonData(jsonData, 1, 0);
				if (HomeTotalList != oldList) {
					flag = flag + 1;
					myHandler.sendEmptyMessage(HOMETOTAL_LOADING);
				} else {
					myHandler.post(new Runnable() {
						@Override
						public void run() {
							// Reached when the page was empty or failed to parse; "no more data"
							// shows only once the adapter already holds the server total.
							if (hometotaladapter != null && hometotaladapter.getCount() >= Constant.Num) {
								showToast("没有更多数据");
							}
							HomeTotalEduListView.doneMore();
						}
					});
				}
			}else{
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};

	/**
	 * Page offset shared by the refresh and load-more runnables.
	 */
	private int flag = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hometotaledu);

		sp = getSharePreferenceUtil();
		initView();
		initData();
	}

	private void initView() {
		Back = (Button)findViewById(R.id.HomeTotal_back);
		Release = (Button) findViewById(R.id.HomeTotal_Release);
		HomeTotalTitle = (TextView)findViewById(R.id.HomeTotalTitle);
		HomeTotalEduListView = (DynamicListView) findViewById(R.id.HomeTotalEduListView);
		
		Back.setOnClickListener(this);
		Release.setOnClickListener(this);
		
		HomeTotalEduListView.setDoMoreWhenBottom(false);
		HomeTotalEduListView.setOnRefreshListener(this);
		HomeTotalEduListView.setOnMoreListener(this);
		HomeTotalEduListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.HomeTotal_back:
			finish();
			break;
		case R.id.HomeTotal_Release:
			Intent intent = new Intent(context,HomeTotalReleaseActivity.class);
			startActivityForResult(intent, 0);
			break;
		}
	}

	private void initData() {
		homeTotalDB = new HomeTotalDB(context);
		// Offline shows only the cache. On Wi-Fi the cache shows at once and a network fetch
		// follows. On other networks the network is used only when the cache is empty.
		if (NetWorkUtil.isNetworkAvailable(context)) {
			if(NetWorkUtil.isWifi(context)){
				HomeTotalList = homeTotalDB.getAll();
				hometotaladapter = new HomeTotalAdapter(context, HomeTotalList,sp);
				HomeTotalEduListView.setAdapter(hometotaladapter);
				HomeTotalEduListView.doRefresh();
				new Thread(HomeTotalRunnable).start();
			}else{
				if (homeTotalDB.getAll().size() == 0) {
					HomeTotalEduListView.doRefresh();
					new Thread(HomeTotalRunnable).start();
				} else {
					HomeTotalList = homeTotalDB.getAll();
					hometotaladapter = new HomeTotalAdapter(context, HomeTotalList,sp);
					HomeTotalEduListView.setAdapter(hometotaladapter);
				}
			}
		}else{
			showToast("网络无连接");
			HomeTotalList = homeTotalDB.getAll();
			hometotaladapter = new HomeTotalAdapter(context, HomeTotalList,sp);
			HomeTotalEduListView.setAdapter(hometotaladapter);
		}
	}

	/**
	 * h_flag 0 asks for a HOMETOTAL_OK message after a non-empty parse. i_flag 1 inserts each
	 * parsed row into homeTotalDB. An empty Rows array posts HOMETOTAL_EMPTY and a JSON error
	 * posts HOMETOTAL_ERR, and neither changes HomeTotalList.
	 */
	public void parseJsonData(String jsonData, int h_flag, int i_flag) {
		JSONArray jsonArray;
		try {
			JSONObject job = new JSONObject(jsonData);
			jsonArray = new JSONArray(job.get("Rows").toString());
			int num = Integer.parseInt(job.get("Total").toString());
			// Stored before the rows are checked, so even an empty page updates the total used by
			// the "no more data" checks.
			Constant.Num = num;

			if (jsonArray.length() > 0) {
				List<HomeTotal> parsedList = new ArrayList<HomeTotal>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jObject = new JSONObject(jsonArray.get(i).toString());
					String guid = jObject.getString("guid");
					String content = jObject.getString("content");
					String prtGuid = jObject.getString("prtGuid");
					String prtName = jObject.getString("prtName");
					String time = DateFormatUtil.parseDate(jObject.getString("time"));
					String title = jObject.getString("title");
					String firstImg = jObject.getString("firstImg");
					HomeTotal homeTotal = new HomeTotal(content, guid, prtGuid, prtName, time, title,firstImg);
					parsedList.add(homeTotal);
					if (i_flag == 1) {
						homeTotalDB.insert(homeTotal);
					}
				}
				HomeTotalList = parsedList;
				if (h_flag == 0)
					myHandler.sendEmptyMessage(HOMETOTAL_OK);
			} else{
				myHandler.sendEmptyMessage(HOMETOTAL_EMPTY);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			myHandler.sendEmptyMessage(HOMETOTAL_ERR);
		}
	}

	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView,
			boolean isRefresh) {
		if (isRefresh) {
			new Thread(downRefreshRunnable).start();
			
		} else {
			new Thread(loadMoreRunnable).start();
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(context,HomeTotalEduDetailsActivity.class);
		Bundle bundle = new Bundle();
		// List position 1 maps to adapter item 0.
		bundle.putSerializable("homeTotal", hometotaladapter.getItem(position - 1));
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// Result code 1 is what HomeTotalReleaseActivity sets after a successful post, so a new
		// post triggers a refresh.
		case 1:
			onRefreshOrMore(HomeTotalEduListView, true);
			break;
		}
	}

	@Override
	protected void onPause() {
		// Records this class as the last paused activity in the shared Constant field.
		Constant.ACTIVITYNAME = ACTIVITY_TAG;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		flag = 1;
	}
}
