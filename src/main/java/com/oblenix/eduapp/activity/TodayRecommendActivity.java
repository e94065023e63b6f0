/*
 * Lists recommended articles in a pull-to-refresh DynamicListView, showing rows cached in
 * TodayRecommendDB and replacing them with the first page from the server. Worker threads started
 * from initData and onRefreshOrMore fetch JSON. parseJsonData turns it into a new recommendList
 * and can rewrite the cache. Each thread reports through myHandler, which builds or updates the
 * adapter on the main thread. recommendList, adapter, the flag page counter and Constant.Num (the
 * server's total count) are shared between those threads and the handler, and tapping a row opens
 * TodayRecommendWebActivity with that item.
 */
package com.oblenix.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.adapter.TodayRecommendAdapter;
import com.oblenix.eduapp.db.TodayRecommendDB;
import com.oblenix.eduapp.entity.TodayRecommend;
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
 * <p><strong>@Description:</strong></p>
 * <p>今日推荐页面</p>
 */
public class TodayRecommendActivity extends BaseActivity implements
		DynamicListView.DynamicListViewListener, AdapterView.OnItemClickListener, View.OnClickListener {
	private Class ACTIVITY_TAG = getClass();
	private String TAG=TodayRecommendActivity.class.getSimpleName();
	private List<TodayRecommend> recommendList;// 封装数据
	private DynamicListView recommendListView;
	private TodayRecommendAdapter adapter;
	private TodayRecommendDB recommendDB;
	private Button btn_back;

	private TextView title;
	private SharePreferenceUtil sp;

	// 消息类型
	private static final int RECOMMEND_OK = 1;
	private static final int RECOMMEND_EMPTY = 2;
	private static final int RECOMMEND_ERR = 3;
	private static final int RECOMMEND_REFRESH = 4;
	private static final int RECOMMEND_LOADING = 5;
	private static final int NETWORK_ERR = 6;

	/** 判断当前刷新及加载页数 */
	private int flag = 1;

	/**
	 * Created while the activity is constructed, so messages from the worker threads are handled
	 * on the main thread, where the adapter and list view may be touched. The adapter is created
	 * by the first message that brings data and updated in place afterwards.
	 */
	Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RECOMMEND_OK:
				if (adapter == null) {
					adapter = new TodayRecommendAdapter(context, recommendList,
							sp);
					recommendListView.setAdapter(adapter);
				} else {
					adapter.setRecommendList(recommendList);
				}
				progressDismiss();
				break;
			// An empty result only toasts when nothing is shown yet; with cached rows on screen
			// the list stays as it is.
			case RECOMMEND_EMPTY:
				if (adapter == null) {
					showToast("暂无数据");
				}
				progressDismiss();
				break;
			case RECOMMEND_ERR:
				showToast("数据加载失败");
				progressDismiss();
				break;
			case RECOMMEND_REFRESH:
				if (adapter != null) {

					adapter.setRecommendList(recommendList);
				} else if (recommendList != null) {
					adapter = new TodayRecommendAdapter(context, recommendList,
							sp);
					recommendListView.setAdapter(adapter);
				}

				// 数据刷新完成后需要调用该方法通知更新完成
				recommendListView.doneRefresh();
				break;
			case RECOMMEND_LOADING:
				if (adapter != null) {
					// Constant.Num is the Total from the last parsed response, so a list already
					// holding that many rows stops here; e.g. with Total 25 and 30 rows shown,
					// nothing is appended.
					if (adapter.getCount() >= Constant.Num) {
						recommendListView.doneMore();
						showToast("没有更多数据");
					} else {

						// recommendList holds only the page just parsed, so appending it extends
						// the rows already shown.
						adapter.addRecommendList(recommendList);
					}

				} else if (recommendList != null) {
					adapter = new TodayRecommendAdapter(context, recommendList,
							sp);
					recommendListView.setAdapter(adapter);
				}

				recommendListView.doneMore();
				break;
			case NETWORK_ERR:
				// Tells an unreachable server apart from no connection. Both the refresh and
				// load-more indicators are then ended, since either could have started the
				// request.
				if (NetWorkUtil.isNetworkAvailable(context)) {
					showToast("数据请求失败，稍后重试");
				} else {
					showToast("网络无连接");
				}
				recommendListView.doneRefresh();

				// 数据刷新完成后需要调用该方法通知更新完成
				recommendListView.doneMore();

				progressDismiss();
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_todayrecommend);

		// 初始化布局
		initView();

		// 初始化数据
		initData();
	}

	/**
	 * 初始化布局
	 */
	public void initView() {

		btn_back = (Button) findViewById(R.id.btn_back);
		title = (TextView) findViewById(R.id.title);
		recommendListView = (DynamicListView) findViewById(R.id.TodayRecommendList);
		recommendListView.setDoMoreWhenBottom(false);
		recommendListView.setOnRefreshListener(this);
		recommendListView.setOnMoreListener(this);
		recommendListView.setOnItemClickListener(this);
		btn_back.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// 用户SharePreference
		sp = getSharePreferenceUtil();

		// 初始化数据库
		recommendDB = new TodayRecommendDB(context);
		// On Wi-Fi the cached rows appear at once and a refresh runs. On other connections the
		// network is used only when the cache is empty. Offline, only the cache is shown.
		if (NetWorkUtil.isNetworkAvailable(context)) {
			if (NetWorkUtil.isWifi(context)) {

				recommendList = recommendDB.getAll();
				adapter = new TodayRecommendAdapter(context, recommendList, sp);

				recommendListView.setAdapter(adapter);
				recommendListView.doRefresh();
				new Thread(getTodayRecommends).start();
			} else {

				if (recommendDB.getAll().size() == 0) {
					recommendListView.doRefresh();
					new Thread(getTodayRecommends).start();
				} else {

					recommendList = recommendDB.getAll();
					adapter = new TodayRecommendAdapter(context,
							recommendList, sp);
					recommendListView.setAdapter(adapter);
				}

			}
		} else {
			showToast("网络无连接");
			recommendList = recommendDB.getAll();
			adapter = new TodayRecommendAdapter(context, recommendList, sp);
			recommendListView.setAdapter(adapter);
		}

		if (sp.getRole() != 6) {
			title.setText("教师学院");
		} else {
			title.setText("家长学堂");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 解析Json数据
	 * 
	 * @param jsonData
	 * @param Flag
	 *            为0时解析完成后发送RECOMMEND_OK消息
	 * @param dbFlag
	 *            为1时将数据存入数据库
	 */
	public void parseJsonData(String jsonData, int Flag, int dbFlag) {
		// Expects an object with a "Rows" array and a numeric "Total"; a JSON error sends
		// RECOMMEND_ERR and leaves recommendList unchanged.
		try {
			JSONObject jsonObject = new JSONObject(jsonData); // 解析Json数据
			JSONArray jsonArray = new JSONArray(jsonObject.get("Rows")
					.toString());
			int num = Integer.parseInt(jsonObject.get("Total").toString());
			// Stored globally so the handler and loadMoreRunnable can compare the shown row count
			// against the server total.
			Constant.Num = num;
			if (jsonArray.length() > 0) {
				// recommendList is replaced only when rows arrive; an empty page keeps the old
				// list object, and loadMoreRunnable relies on that to detect the end.
				recommendList = new ArrayList<TodayRecommend>();
				// 遍历返回数据对象封装到TodayRecommend实体对象中
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jObject = new JSONObject(jsonArray.get(i)
							.toString());

					String title = jObject.getString("title");
					String time = DateFormatUtil.parseDate(jObject
							.getString("time"));
					String content = jObject.getString("content");
					String guid = jObject.getString("guid");
					String firstImg = jObject.getString("firstImg");
					TodayRecommend recommend = new TodayRecommend(title, time,
							content, guid, firstImg);

					recommendList.add(recommend);
					if (dbFlag == 1) {
						recommendDB.insert(recommend);
					}

				}

				// Refresh and load-more pass 1 and send their own message afterwards. An empty
				// result still sends RECOMMEND_EMPTY whatever Flag is.
				if (Flag == 0) {
					myHandler.sendEmptyMessage(RECOMMEND_OK);
				}
			} else {
				myHandler.sendEmptyMessage(RECOMMEND_EMPTY);
			}

		} catch (JSONException e) {
			myHandler.sendEmptyMessage(RECOMMEND_ERR);
			e.printStackTrace();
		}
	}

	/**
	 * ListView点击事件
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		System.out.println("点击=============");
		Intent NewIntent = new Intent(context, TodayRecommendWebActivity.class);
		Bundle bundle = new Bundle();
		// The adapter index is the list position minus one, so the row at position 1 opens item 0.
		bundle.putSerializable("recommend", adapter.getItem(position - 1));
		NewIntent.putExtras(bundle);
		startActivityForResult(NewIntent, 0);

	}

	@Override
	public boolean onRefreshOrMore(DynamicListView refreshView,
			boolean isRefresh) {
		// Network work runs on a new thread; the result arrives later through myHandler, which
		// ends the refresh or load-more indicator.
		if (isRefresh) {

			new Thread(downRefreshRunnable).start();
		} else {

			new Thread(loadMoreRunnable).start();
		}
		return false;
	}

	/**
	 * 读取今日推荐接口数据
	 */
	Runnable getTodayRecommends = new Runnable() {
		@Override
		public void run() {

			String url = DataConstant.HttpUrl + "ArticleInfo/GetRecommendArticle/"
					+ Constant.PAGEINDEX + "/10";
			String result = NetworkTool.getJsonData(url);
			Log.i("TodayRecommendActivity", "今日推荐=" + "result:" + result);
			// NetworkTool signals failure with a result containing "NetWorkErr". The cache is
			// cleared before parsing, so it ends up holding only this page.
			if (!result.contains("NetWorkErr")) {
				recommendDB.delete();
				parseJsonData(result, 0, 1);
			} else {
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}

		}
	};

	/**
	 * 实现下拉刷新
	 */
	Runnable downRefreshRunnable = new Runnable() {

		@Override
		public void run() {
			Calculation.calculate(2);
			String url = DataConstant.HttpUrl + "ArticleInfo/GetRecommendArticle/"
					+ Constant.PAGEINDEX + "/10";
			String JSONString = NetworkTool.getJsonData(url);
			if (!JSONString.contains("NetWorkErr")) {
				recommendDB.delete();
				// Flag 1 suppresses RECOMMEND_OK because RECOMMEND_REFRESH below updates the list
				// and ends the pull indicator. flag goes back to 1 so the next load-more asks for
				// the page after this one.
				parseJsonData(JSONString,1,1);
				flag = 1;
				myHandler.sendEmptyMessage(RECOMMEND_REFRESH);
			} else {
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};

	/**
	 * 实现上拉加载更多
	 */
	Runnable loadMoreRunnable = new Runnable() {

		@Override
		public void run() {
			Calculation.calculate(2);
			// After a refresh flag is 1, so the first load-more asks for PAGEINDEX + 1. If that
			// page returns rows, the next asks for PAGEINDEX + 2.
			String url = DataConstant.HttpUrl + "ArticleInfo/GetRecommendArticle/"
					+ (Constant.PAGEINDEX + flag) + "/10";
			String moreJSONString = NetworkTool.getJsonData(url);
			if (!moreJSONString.contains("NetWorkErr")) {
				// The identity comparison works because parseJsonData assigns a new list only for
				// a non-empty page. dbFlag 0 keeps extra pages out of the cache.
				List<TodayRecommend> previous = recommendList;
				parseJsonData(moreJSONString, 1, 0);
				if (recommendList != previous) {
					flag++;
					myHandler.sendEmptyMessage(RECOMMEND_LOADING);
				} else {
					// With no new rows, this ends the load-more indicator on the main thread. It
					// toasts only when the adapter already holds the server total.
					myHandler.post(new Runnable() {
						@Override
						public void run() {
							if (adapter != null && adapter.getCount() >= Constant.Num) {
								showToast("没有更多数据");
							}
							recommendListView.doneMore();
						}
					});
				}
			} else {
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};

	@Override
	protected void onPause() {
		// Records this activity's class in a shared static each time it leaves the foreground.
		Constant.ACTIVITYNAME = ACTIVITY_TAG;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
