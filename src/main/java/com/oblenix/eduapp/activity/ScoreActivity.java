/*
 * Shows the user's points summary and a paged list of points records in a DynamicListView.
 * initData starts the summary fetch. It then either shows cached MyScoreDB rows, fetches page
 * Constant.PAGEINDEX from the server, or does both, depending on whether there is a network and
 * whether it is Wi-Fi. The initial, pull-to-refresh and load-more runnables all parse through
 * parseJsonData, which replaces scoreList and may rewrite the cache. Views change only inside
 * myHandler. Worker threads write scoreList, scoreDecMap, Constant.Num and flag, and the handler
 * reads them. A Constant.SCORE_REFRESH broadcast reloads everything. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.oblenix.eduapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.adapter.ScoreAdapter;
import com.oblenix.eduapp.db.MyScoreDB;
import com.oblenix.eduapp.entity.MyScore;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Calculation;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.DateFormatUtil;
import com.oblenix.eduapp.util.DynamicListView;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreActivity extends BaseActivity implements DynamicListView.DynamicListViewListener,
AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Message codes that worker threads post to myHandler.
	 */
	private static final int SCORE_OK = 1;
	private static final int SCORE_EMPTY = 2;
	private static final int SCORE_ERR = 3;
	private static final int SCORE_REFRESH = 4;
	private static final int SCORE_LOADING = 5;
	private static final int NETWORK_ERR = 6;
	private static final int SCORE_DEC_OK = 7;
	private static final int SCORE_DEC_ERR = 8;

	private Button btn_back;// 返回
	private Button btn_score;// TITLE
	private DynamicListView scoreListView;
	private ScoreAdapter adapter;
	private TextView scoreDecription;
	private TextView claGarScoreDecription;

	private SharePreferenceUtil sp;

	private MyScoreDB scoreDB;

	private List<MyScore> scoreList;
	/**
	 * Copied into Constant.ACTIVITYNAME in onPause.
	 */
	private Class ACTIVITY_TAG = getClass();
	private String TAG = ScoreActivity.class.getSimpleName();
	/**
	 * Page offset added to Constant.PAGEINDEX by loadMoreRunnable. Refresh resets it to 1, and
	 * each page that returns rows adds 1. For example, after a refresh it asks for PAGEINDEX+1,
	 * then PAGEINDEX+2.
	 */
	private int flag = 1;
	/**
	 * Filled by parseAccountDecription on the worker thread and read in the SCORE_DEC_OK case.
	 */
	private Map<String, Object> scoreDecMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score);
		registbroadcast();
		initView();
		initData();
	}

	public void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_score = (Button) findViewById(R.id.btn_score);
		scoreDecription = (TextView) findViewById(R.id.scoreDecription);
		claGarScoreDecription = (TextView) findViewById(R.id.claGarScoreDecription);
		scoreListView = (DynamicListView) findViewById(R.id.scoreList);
		scoreListView.setDoMoreWhenBottom(false);
		scoreListView.setOnRefreshListener(this);
		scoreListView.setOnMoreListener(this);
		scoreListView.setOnItemClickListener(this);
		btn_back.setOnClickListener(this);
		btn_score.setOnClickListener(this);
	}

	public void initData() {
		sp = getSharePreferenceUtil();
		// Roles 3 and 4 relabel the button; other roles keep the layout text.
		if(sp.getRole() == 3){
			btn_score.setText("园所积分");
		}else if(sp.getRole() == 4){
			btn_score.setText("班级积分");
		}
		scoreDB = new MyScoreDB(context);
		if (NetWorkUtil.isNetworkAvailable(context)) {
			new Thread(scoreDecriptionRunnable).start();// 获取账户描述
			// On Wi-Fi, cached rows are shown at once and then refreshed from the server. On other
			// networks the server is asked only when the cache is empty, and offline only the
			// cache is shown.
			if (NetWorkUtil.isWifi(context)) {
				scoreList = scoreDB.getAll();
				adapter = new ScoreAdapter(context, scoreList);
				scoreListView.setAdapter(adapter);
				scoreListView.doRefresh();
				new Thread(getScoreDetailRunnable).start();// 获取积分明细
			}else{
				if(scoreDB.getAll().size() == 0){
					scoreListView.doRefresh();
					new Thread(getScoreDetailRunnable).start();// 获取积分明细
				}else {
					scoreList = scoreDB.getAll();
					adapter = new ScoreAdapter(context, scoreList);
					scoreListView.setAdapter(adapter);
				}
			}

		}else {
			showToast("网络无连接");
			scoreList = scoreDB.getAll();
			adapter = new ScoreAdapter(context, scoreList);
			scoreListView.setAdapter(adapter);
		}
	}

	/**
	 * A missing key or malformed JSON posts SCORE_DEC_ERR, which falls to the handler's default
	 * branch and leaves the summary views as they were.
	 */
	public void parseAccountDecription(String jsonStr) {
		try {
			JSONObject job = new JSONObject(jsonStr);
			scoreDecMap = new HashMap<String, Object>();
			scoreDecMap.put("moneyOrPoints", job.getString("moneyOrPoints"));
			scoreDecMap.put("totalPoints", job.getString("totalPoints"));
			scoreDecMap.put("frozenPoints", job.getString("frozenPoints"));
			scoreDecMap.put("akState", job.getInt("akState"));
			myHandler.sendEmptyMessage(SCORE_DEC_OK);
		} catch (JSONException e) {
			e.printStackTrace();
			myHandler.sendEmptyMessage(SCORE_DEC_ERR);
		}
	}

	/**
	 * A showFlag of 0 makes this method post SCORE_OK itself, while 1 leaves the message to the
	 * caller. A storeFlag of 1 replaces the cache with the parsed rows.
	 */
	public void parseJsonData(String jsonData, int showFlag, int storeFlag) {
		String content = "";
		String change = "";
		String surplus = "";
		String time = "";
		String parseTime = "";
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			JSONArray jsonArray = new JSONArray(jsonObject.get("Rows")
					.toString());
			// The server's total is kept in Constant.Num so the SCORE_LOADING case can stop
			// paging.
			int num = Integer.parseInt(jsonObject.get("Total").toString());
			Constant.Num = num;
			// A total of 0 posts SCORE_EMPTY and leaves scoreList untouched; loadMoreRunnable
			// relies on that to see that nothing new came back.
			if (num > 0) {
				// A fresh list each time, so a caller can detect a successful parse by a change of
				// reference.
				scoreList = new ArrayList<MyScore>();
				if (storeFlag == 1) {
					scoreDB.delete();
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jObject = new JSONObject(jsonArray.get(i)
							.toString());
					content = jObject.getString("discription");
					change = jObject.getString("change");
					surplus = jObject.getString("surplus");
					time = jObject.getString("time");

					// An empty or "null" time is shown blank instead of being passed to
					// DateFormatUtil.parseDate.
					if (time != null && !time.equals("null")
							&& time.length() > 0) {
						parseTime = DateFormatUtil.parseDate(time);
					} else {
						parseTime = "";
					}

					MyScore score = new MyScore(content, change, surplus,
							parseTime);
					scoreList.add(score);
					if (storeFlag == 1) {
						scoreDB.insert(score);
					}
				}
				if (showFlag == 0) {
					myHandler.sendEmptyMessage(SCORE_OK);
				}
			} else {
				// Posted whatever showFlag is, so refresh and load-more callers also trigger this
				// case.
				myHandler.sendEmptyMessage(SCORE_EMPTY);// 数据集为空
			}
		} catch (JSONException e) {
			// Posted whatever showFlag is, so a refresh may also post SCORE_REFRESH afterwards.
			myHandler.sendEmptyMessage(SCORE_ERR);// 数据加载错误
			e.printStackTrace();
		}
	}

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SCORE_OK:// 网络请求成功
				// The adapter is still null when initData found no cache on a non-Wi-Fi network.
				if (adapter == null) {
					adapter = new ScoreAdapter(context, scoreList);
					scoreListView.setAdapter(adapter);
				} else {
					adapter.setScoreList(scoreList);
				}
				progressDismiss();
				break;
			case SCORE_EMPTY:// 数据集为空
				// The toast appears only when nothing is on screen yet.
				if (adapter == null) {
					showToast("暂无数据");
				}
				progressDismiss();
				break;
			case SCORE_ERR:// 数据加载失败
				showToast("数据加载失败");
				progressDismiss();
				break;
			case SCORE_REFRESH:
				if (adapter != null) {
					adapter.setScoreList(scoreList);
				} else {
					if (scoreList != null) {
						adapter = new ScoreAdapter(context, scoreList);
						scoreListView.setAdapter(adapter);
					}
				}
				scoreListView.doneRefresh();
				break;
			case SCORE_LOADING:
				if (adapter != null) {
					// With Total 25, an adapter already holding 25 rows shows the toast instead of
					// appending, while one holding 20 appends the new page.
					if (adapter.getCount() >= Constant.Num) {
						scoreListView.doneMore();
						showToast("已是最新数据");
					} else {
						adapter.addScoreList(scoreList);
					}
				} else {
					if (scoreList != null) {
						adapter = new ScoreAdapter(context, scoreList);
						scoreListView.setAdapter(adapter);
					}
				}
				// Runs in every branch, so the loading footer always closes.
				scoreListView.doneMore();
				break;
			case NETWORK_ERR:
				// Tells a missing connection apart from a failed request.
				if (NetWorkUtil.isNetworkAvailable(context)) {
					showToast("数据请求失败，稍后重试");
				} else {
					showToast("网络无连接");
				}
				scoreListView.doneRefresh();
				scoreListView.doneMore();
				progressDismiss();
				break;
			case SCORE_DEC_OK:
				String moneyOrPoints = scoreDecMap.get("moneyOrPoints")
						.toString();

				int totalPoints = 0;
				int frozenPoints = 0;
				// An empty or "null" totalPoints or frozenPoints string is shown as 0.
				if(scoreDecMap.get("totalPoints").toString().length()>0
						&& !"null".equals(scoreDecMap.get("totalPoints").toString())){
					totalPoints = Integer
							.parseInt(scoreDecMap.get("totalPoints")
									.toString());
				}
				if(scoreDecMap.get("frozenPoints").toString().length()>0
						&& !"null".equals(scoreDecMap.get("frozenPoints").toString())){
					frozenPoints = Integer
							.parseInt(scoreDecMap.get("frozenPoints")
									.toString());
				}
				
				// Roles 3 and 4 show group points on the second line, and roles 5 and 6 hide that
				// line; any other role leaves both texts unchanged.
				if(sp.getRole() == 3){
					scoreDecription.setText("个人可用积分:"+ moneyOrPoints);
					claGarScoreDecription.setText("园所赠送积分:"+frozenPoints+";  园所可用积分:" + totalPoints);
				}
				if(sp.getRole() == 4){
					scoreDecription.setText("个人可用积分:"+ moneyOrPoints);
					claGarScoreDecription.setText("班级赠送积分:"+frozenPoints+";  班级可用积分:" + totalPoints);
				}
				if(sp.getRole() == 5 || sp.getRole() == 6){
					scoreDecription.setText("个人可用积分:"+ moneyOrPoints);
					claGarScoreDecription.setVisibility(View.GONE);
				}


				break;

			default:
				break;
			}
		};
	};

	Runnable scoreDecriptionRunnable = new Runnable() {
		// 获取账户积分描述
		@Override
		public void run() {
			String result;
			String url = DataConstant.HttpUrl + "PersonInfo/GetMoneyOrPoints/" + sp.getGuid() + "/1"
					+ "/" + sp.getRole();

			result = NetworkTool.getContent(url);
			System.out.println("账户描述： " + result);

			// A reply containing NetWorkErr is treated as a failed request.
			if (result != null && !result.contains("NetWorkErr")) {
				parseAccountDecription(result);
			} else {
				myHandler.sendEmptyMessage(SCORE_DEC_ERR);
			}
		}
	};

	Runnable getScoreDetailRunnable = new Runnable() {
		// 获取积分明细
		@Override
		public void run() {
			String result;
			// Asks for 10 records per page.
			String url = DataConstant.HttpUrl + "PersonInfo/GetPointsRecords/"
					+ sp.getGuid() + "/" + Constant.PAGEINDEX + "/10";

			result = NetworkTool.getJsonData(url);
			Log.i("AccountActivity", "账户消费明细=result:" + result);
			// The cache is cleared only when the reply holds rows, then refilled from page
			// PAGEINDEX.
			if (!result.contains("NetWorkErr")) {
				parseJsonData(result, 0, 1);
			} else {
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};

	Runnable downRefreshRunnable = new Runnable() {

		@Override
		public void run() {
			Calculation.calculate(2);
			String url = DataConstant.HttpUrl + "PersonInfo/GetPointsRecords/"
					+ sp.getGuid() + "/" + Constant.PAGEINDEX + "/10";
			String result = NetworkTool.getJsonData(url);
			if (!result.contains("NetWorkErr")) {
				// Rewrites the cache but lets this runnable post SCORE_REFRESH, which is sent even
				// after SCORE_EMPTY, so the previous list is shown again.
				parseJsonData(result, 1, 1);
				// A refresh goes back to the first page, so the next load-more starts again at
				// offset 1.
				flag = 1;
				myHandler.sendEmptyMessage(SCORE_REFRESH);
			} else {
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}

		}
	};

	Runnable loadMoreRunnable = new Runnable() {

		@Override
		public void run() {
			Calculation.calculate(2);
			String url = DataConstant.HttpUrl + "PersonInfo/GetPointsRecords/"
					+ sp.getGuid() + "/" + (Constant.PAGEINDEX + flag) + "/10";
			String result = NetworkTool.getJsonData(url);
			if (!result.contains("NetWorkErr")) {
				// Keeps the old reference to detect whether parseJsonData produced new rows.
				List<MyScore> previous = scoreList;
				// A storeFlag of 0 keeps later pages out of the cache, so it holds only the first
				// page.
				parseJsonData(result, 1, 0);
				if (scoreList != previous) {
					flag++;
					myHandler.sendEmptyMessage(SCORE_LOADING);
				} else {
					// With no new rows, only the loading footer is closed, on the UI thread.
					myHandler.post(new Runnable() {
						@Override
						public void run() {
							scoreListView.doneMore();
						}
					});
				}
			} else {
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public boolean onRefreshOrMore(DynamicListView scoreListView,
			boolean isRefresh) {
		if (isRefresh) {
			// Each gesture starts its own thread; refresh and load-more can run at the same time.
			new Thread(downRefreshRunnable).start();
		} else {
			new Thread(loadMoreRunnable).start();
		}
		return false;
	}

	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The SCORE_REFRESH broadcast fetches the points summary again and reloads the first
			// page of records.
			if (action.equals(Constant.SCORE_REFRESH)) {
				new Thread(scoreDecriptionRunnable).start();// 获取账户描述
				// Reuses the pull-to-refresh path, which also resets flag to 1.
				onRefreshOrMore(scoreListView, true);
			}
		}
	};

	public void registbroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constant.SCORE_REFRESH);
		registerReceiver(broadcastReceiver, intentFilter);

	}

	@Override
	protected void onPause() {
		Constant.ACTIVITYNAME = ACTIVITY_TAG;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registbroadcast in onCreate.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_score:
			// The button opens the class or garden points screen.
			intent = new Intent(ScoreActivity.this, ScoreClassGardenActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
