/*
 * Shows a paged list of points records for the user's school or class, and keeps the first page
 * cached in a local table. initData chooses between showing the cached rows and fetching from the
 * server on a worker thread. The worker runnables pass the JSON reply to parseJsonData, which
 * replaces the shared scoreList field and posts message codes to myHandler, so that adapter and
 * list updates happen on the main thread. The flag field counts how many pages past
 * Constant.PAGEINDEX have been loaded. A pull-down refresh resets it, and each successful
 * load-more advances it, while Constant.Num holds the server's total for the load-more check.
 */
package com.oblenix.eduapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oblenix.eduapp.adapter.ScoreClassGardenAdapter;
import com.oblenix.eduapp.db.MyScoreClassGardenDB;
import com.oblenix.eduapp.entity.MyScoreClassGarden;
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

public class ScoreClassGardenActivity extends BaseActivity implements DynamicListView.DynamicListViewListener,View.OnClickListener{
	private Class ACTIVITY_TAG = getClass();
	private DynamicListView scoreListView;
	private MyScoreClassGardenDB scoreDB;
	private List<MyScoreClassGarden> scoreList;
	private ScoreClassGardenAdapter adapter;
	private static final int SCORE_OK = 1;
	private static final int SCORE_EMPTY = 2;
	private static final int SCORE_ERR = 3;
	private static final int SCORE_REFRESH = 4;
	private static final int SCORE_LOADING = 5;
	private static final int NETWORK_ERR = 6;
	private TextView title;
	private Button btn_back;
	private SharePreferenceUtil sp;
	/**
	 * Page offset for load-more, which requests page flag + PAGEINDEX. If PAGEINDEX were 1, the
	 * first load-more would ask for page 2.
	 */
	private int flag = 1;
	/**
	 * Written by parseJsonData and read right after it on the same worker in loadMoreRunnable, to
	 * decide whether the page counter may advance.
	 */
	private volatile boolean parseOk;
	/**
	 * Set in onDestroy so myHandler drops messages from workers that finish after the screen is
	 * gone.
	 */
	private boolean destroyed;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_classgarden);
		sp=getSharePreferenceUtil();
		initView();
		initData();
	}
	
	public void initView()
	{
		btn_back=(Button)findViewById(R.id.btn_back);
		title=(TextView)findViewById(R.id.title);
		// Role 3 and role 4 pick the title text; any other role keeps the layout's own title.
		if(sp.getRole()==3)
		{
			title.setText("园所积分");
		}
		else if(sp.getRole()==4)
		{
			title.setText("班级积分");
		}
		btn_back.setOnClickListener(this);
		
		scoreListView = (DynamicListView) findViewById(R.id.scoreList);
		scoreListView.setDoMoreWhenBottom(false);
		scoreListView.setOnRefreshListener(this);
		scoreListView.setOnMoreListener(this);
	}
	
	public void initData()
	{
		scoreDB = new MyScoreClassGardenDB(context);
		// On Wi-Fi, cached rows are shown at once and a fresh fetch always runs. On other
		// networks, a request is made only when the cache is empty.
		if (NetWorkUtil.isNetworkAvailable(context)) {	// 网路可用
			if (NetWorkUtil.isWifi(context)) {
				scoreList = scoreDB.getAll();
				adapter = new ScoreClassGardenAdapter(context, scoreList);
				scoreListView.setAdapter(adapter);
				scoreListView.doRefresh();
				new Thread(getScoreDetailRunnable).start();
			} else {	
					// The adapter stays null on this path, so the SCORE_OK handler creates it when
					// the first page arrives.
					if (scoreDB.getAll().size()==0) {
						scoreListView.doRefresh();
						new Thread(getScoreDetailRunnable).start();
					}
					else
					{
						scoreList = scoreDB.getAll();
						adapter = new ScoreClassGardenAdapter(context, scoreList);
						scoreListView.setAdapter(adapter);
					}
			}
		}
		else // 网路不可用
		{
			showToast("网络无连接");
			scoreList = scoreDB.getAll();
			adapter = new ScoreClassGardenAdapter(context,  scoreList);
			scoreListView.setAdapter(adapter);
		}
	}
	

	/**
	 * Expects an object with a "Rows" array and a "Total" count. h_flag 0 makes this method post
	 * SCORE_OK itself (initial load), while with 1 the caller posts its own message. i_flag 1
	 * replaces the cached table with this page; with 0 (load-more) the cache is left alone.
	 */
	public void parseJsonData(String jsonData, int h_flag, int i_flag) {

		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			JSONArray jsonArray = new JSONArray(jsonObject.get("Rows").toString());
			int num = Integer.parseInt(jsonObject.get("Total").toString());
			Constant.Num = num;
			// When Total is zero or less, the rows are ignored and SCORE_EMPTY is posted even for
			// h_flag 1, leaving scoreList as it was.
			if (num > 0) 
			{
				scoreList = new ArrayList<MyScoreClassGarden>();
				for (int i = 0; i < jsonArray.length(); i++) {				
					JSONObject jObject = new JSONObject(jsonArray.get(i).toString());
					String discription=jObject.getString("discription");
					String change=jObject.getString("change");
					String surplus=jObject.getString("surplus");
					String time=jObject.getString("time");
					String userName=jObject.getString("userName");
					// The server may send the literal text "null", which becomes an empty time.
					if (time != null && !time.equals("null") && time.length() > 0) {
						time = DateFormatUtil.parseDate(time);
					} else
						time = "";										
										
					MyScoreClassGarden score = new MyScoreClassGarden(discription, change, surplus, time, userName);
					scoreList.add(score);
				}
				if (i_flag == 1) 
				{
					scoreDB.delete();
					for (MyScoreClassGarden row : scoreList)
						scoreDB.insert(row);
				}
				if (h_flag == 0)
					myHandler.sendEmptyMessage(SCORE_OK);
			}
			else
			{
				if (i_flag == 1)
					scoreDB.delete();
				myHandler.sendEmptyMessage(SCORE_EMPTY);
			}
			// Also true when Total is zero, so a load-more that finds no rows still posts
			// SCORE_LOADING.
			parseOk = true;
		} catch (JSONException e) {
			parseOk = false;
			myHandler.sendEmptyMessage(SCORE_ERR);
			e.printStackTrace();
		} 
	}

	Runnable getScoreDetailRunnable = new Runnable() {

		@Override
		public void run() {
			// The path carries the user guid, role, page number and a page size of 10.
			String url = DataConstant.HttpUrl+"PersonInfo/GetSchClsPointsRecords/"
					+ sp.getGuid()+"/"+sp.getRole()+"/"+Constant.PAGEINDEX+"/10";
			String result = NetworkTool.getJsonData(url);// 接口访问出错，返回NetWorkErr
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
			String url = DataConstant.HttpUrl+"PersonInfo/GetSchClsPointsRecords/"
					+ sp.getGuid()+"/"+sp.getRole()+"/"+Constant.PAGEINDEX+"/10";
			String jsonData = NetworkTool.getJsonData(url);// 接口访问出错，返回NetWorkErr
			if (!jsonData.contains("NetWorkErr")) {
				parseJsonData(jsonData, 1, 1);
				// Resets paging so the next load-more asks for the page after the first.
				flag = 1;
				// Posted whatever the parse result was, so the refresh indicator is closed even
				// after SCORE_ERR.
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
			String url = DataConstant.HttpUrl+"PersonInfo/GetSchClsPointsRecords/"
					+ sp.getGuid()+"/"+sp.getRole()+"/"+(flag + Constant.PAGEINDEX)+"/10";
			String jsonData = NetworkTool.getJsonData(url);// 接口访问出错，返回NetWorkErr
			if (!jsonData.contains("NetWorkErr")) {
				parseJsonData(jsonData, 1, 0);
				// The counter advances only after a good parse, so a failed page is asked for
				// again. For example, flag 1 requests page 1 + PAGEINDEX and then becomes 2.
				if (parseOk) {
					flag++;
					myHandler.sendEmptyMessage(SCORE_LOADING);
				}
			} else {
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};

	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (destroyed)
				return;
			switch (msg.what) {
			case SCORE_OK:
				if (adapter == null) {
					adapter = new ScoreClassGardenAdapter(context, scoreList);
					scoreListView.setAdapter(adapter);
				} else {
					adapter.setScoreList(scoreList);
				}
				progressDismiss();
				break;
			case SCORE_REFRESH:
				if (adapter != null) {
					adapter.setScoreList(scoreList);
				} else {
					if (scoreList != null) {
						adapter = new ScoreClassGardenAdapter(context, scoreList);
						scoreListView.setAdapter(adapter);
					}
				}
				scoreListView.doneRefresh();
				break;
			case SCORE_EMPTY:
				if (adapter == null) {
					showToast("暂无数据");
				}
				progressDismiss();
				break;
			case SCORE_LOADING:
				if (adapter != null)
				{
					// Once the adapter holds as many rows as the server total, no page is
					// appended. For example, with Total 20 and two pages of 10 shown, a third
					// reply is not added.
					if (adapter.getCount() >= Constant.Num)
					{
						scoreListView.doneMore();
						showToast("已是最新数据");
					} else {
						// Appends whatever scoreList holds, which is the page most recently parsed
						// by the load-more worker.
						adapter.addScoreList(scoreList);
					}
				} else {
					if (scoreList != null) {
						adapter = new ScoreClassGardenAdapter(context, scoreList);
						scoreListView.setAdapter(adapter);
					}
				}
				scoreListView.doneMore();
				break;
			case SCORE_ERR:
				showToast("数据加载失败");
				scoreListView.doneMore();
				progressDismiss();
				break;
			case NETWORK_ERR:		
				// Connectivity is checked again here to choose between a retry hint and a
				// no-connection message.
				if(NetWorkUtil.isNetworkAvailable(context))
					showToast("数据请求失败，稍后重试");
				else
					showToast("网络无连接");
				scoreListView.doneRefresh();
				scoreListView.doneMore();
				progressDismiss();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public boolean onRefreshOrMore(DynamicListView listView, boolean isRerfresh) {
		if (isRerfresh)
			new Thread(downRefreshRunnable).start();
		else
			
			new Thread(loadMoreRunnable).start();
		return false;
	}
	
	@Override
	protected void onPause() {
		Constant.ACTIVITYNAME = ACTIVITY_TAG;
		super.onPause();
	}

	@Override
	protected void onDestroy() 
	{
		destroyed = true;
		myHandler.removeCallbacks(downRefreshRunnable);
		myHandler.removeCallbacks(getScoreDetailRunnable);
		myHandler.removeCallbacks(loadMoreRunnable);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}
}
