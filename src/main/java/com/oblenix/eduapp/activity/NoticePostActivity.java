/*
 * Shows a paged list of notices from the server, keeps a local copy of the first page, and lets
 * role 3 users release, edit or delete notices. Background threads fetch JSON, parseJsonData fills
 * the shared noticePostList, and a message to handler updates the adapter on the UI thread. A long
 * press stores the chosen notice's fields and row in fields that the dialog broadcast receiver and
 * delItemRunnable read later, so it must come first. The editor screen returns result code 1 after
 * a successful save, which starts a pull-refresh here.
 */
package com.oblenix.eduapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.oblenix.eduapp.adapter.NoticePostAdapter;
import com.oblenix.eduapp.db.ArticleDB;
import com.oblenix.eduapp.db.NoticePostDB;
import com.oblenix.eduapp.entity.NoticePost;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Calculation;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.DateFormatUtil;
import com.oblenix.eduapp.util.DynamicListView;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticePostActivity extends BaseActivity implements
		DynamicListView.DynamicListViewListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, View.OnClickListener {

	/**
	 * Message codes sent by the worker runnables and parseJsonData and dispatched in
	 * handler.handleMessage; each must stay distinct.
	 */
	private static final int NOTICEPOST_OK = 1;
	private static final int NOTICEPOST_EMPTY = 2;
	private static final int NOTICEPOST_ERR = 3;
	private static final int NOTICEPOST_REFRESH = 4;
	private static final int NOTICEPOST_LOADING = 5;
	private static final int NETWORK_ERR = 6;
	private static final int DEL_OK = 7;
	private static final int DEL_ERR = 8;

	private ArticleDB articleDB;
	private NoticePostAdapter adapter;
	private List<NoticePost> noticePostList;
	private Button btn_back;
	private Button btn_release;
	/**
	 * Copied from the long-pressed notice; "1" limits the long-press menu to delete only.
	 */
	public String IsTable;

	private NoticePostDB noticePostDB;
	private SharePreferenceUtil sp;
	private DynamicListView noticePostListView;
	/**
	 * Time, Title, Link, itemGuid and Content hold the last tapped or long-pressed notice, read
	 * later by the dialog receiver and delItemRunnable.
	 */
	private String Time;
	private String Title;
	private String Link;
	private String itemGuid;
	private String Content;
	/**
	 * Adapter index (list position minus one) of the long-pressed row, used by DEL_OK to remove
	 * that row.
	 */
	private int clickPosition;
	/**
	 * Long-pressed row view, tinted gray until a delete result or a network error resets it to
	 * transparent.
	 */
	private View view;

	private Class ACTIVITY_TAG = getClass();
	private String TAG = NoticePostActivity.class.getSimpleName();

	/**
	 * Page offset added to Constant.PAGEINDEX for load-more: with offset 1 the first load-more
	 * asks for PAGEINDEX+1, then PAGEINDEX+2; refresh and onDestroy set it back to 1.
	 */
	int flag = 1;

	/**
	 * Set in onDestroy so that messages from threads still running are ignored.
	 */
	private boolean destroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitvity_noticepost);

		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerBroadcast();

		noticePostDB = new NoticePostDB(context);
		articleDB = new ArticleDB(context);

		initView();
		initData();
	}

	/*****************************************************
	 * 初始化组件
	 * 
	 */
	private void initView() {
		btn_back = (Button) findViewById(R.id.NoticePost_back);
		btn_release = (Button) findViewById(R.id.NoticePost_Release);
		btn_back.setOnClickListener(this);
		btn_release.setOnClickListener(this);

		noticePostListView = (DynamicListView) findViewById(R.id.noticePostList);
		noticePostListView.setDoMoreWhenBottom(false);
		// Pull-refresh and load-more listeners are attached only if a network is available when
		// the screen is created.
		if (NetWorkUtil.isNetworkAvailable(context)) {
			noticePostListView.setOnRefreshListener(this);
			noticePostListView.setOnMoreListener(this);
		}
		noticePostListView.setOnItemClickListener(this);
		sp = getSharePreferenceUtil();
		// Only role 3 gets the long-press menu and the release button.
		if (sp.getRole() == 3) {
			noticePostListView.setOnItemLongClickListener(this);
			btn_release.setVisibility(View.VISIBLE);
		}
	}

	/*****************************************************
	 * 添加发布公告和返回按钮的监听事件
	 * 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.NoticePost_back:
			finish();
			break;
		case R.id.NoticePost_Release:
			Intent intent = new Intent(this,
					NoticePostRealseModifyAcitivity.class);
			// Request code 0; onActivityResult looks only at the result code.
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	/*****************************************************
	 * 初始化数据 判断网络，如果是Wifi网络直接从网络中读取数据，如果是非Wifi网络先从本地读取数据，用户可以选择刷新数据
	 * 
	 */
	public void initData() {
		// Wi-Fi: show cached rows, then fetch page one; another network: fetch only when the cache
		// is empty; offline: cached rows only.
		if (NetWorkUtil.isNetworkAvailable(context)) {
			if (NetWorkUtil.isWifi(context)) {
				noticePostList = noticePostDB.getAll();
				adapter = new NoticePostAdapter(getApplicationContext(),
						noticePostList);
				// The adapter is set before the fetch, so NOTICEPOST_OK only swaps in the new
				// list.
				noticePostListView.setAdapter(adapter);
				noticePostListView.doRefresh();
				new Thread(getListViewContent).start();
			} else {
				if (noticePostDB.getAll().size() == 0) {
					noticePostListView.doRefresh();
					// No adapter exists on this path, so NOTICEPOST_OK creates one.
					new Thread(getListViewContent).start();
				} else {
					noticePostList = noticePostDB.getAll();
					adapter = new NoticePostAdapter(getApplicationContext(),
							noticePostList);
					noticePostListView.setAdapter(adapter);
				}
			}
		} else {
			showToast("网络无连接");
			noticePostList = noticePostDB.getAll();
			adapter = new NoticePostAdapter(getApplicationContext(),
					noticePostList);
			noticePostListView.setAdapter(adapter);
		}
	}

	/*****************************************************
	 * 读取数据
	 * 
	 */
	Runnable getListViewContent = new Runnable() {
		@Override
		public void run() {
			// First page, ten rows per page.
			String url = DataConstant.HttpUrl + "ArticleInfo/GetArticleInfoList"
					+ "/" + sp.getGuid() + "/" + Constant.PAGEINDEX + "/10";
			String result = NetworkTool.getJsonData(url);
			// A null result or one containing the "NetWorkErr" marker counts as a failed request.
			if (result != null && !result.contains("NetWorkErr")) {
				// h_flag 0 makes the parser send NOTICEPOST_OK itself; i_flag 1 stores each notice
				// in the local table.
				parseJsonData(result, 0, 1);
			} else {
				handler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};

	/*****************************************************
	 * 接受数据进行相应的处理
	 * 
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			case NOTICEPOST_OK:
				if (adapter == null) {
					adapter = new NoticePostAdapter(context, noticePostList);
					noticePostListView.setAdapter(adapter);
				} else {
					adapter.setNoticePostList(noticePostList);
				}
				progressDismiss();
				break;
			case NOTICEPOST_EMPTY:
				// The empty-data toast appears only when nothing is shown yet.
				if (adapter == null) {
					showToast("暂无数据");
				}
				progressDismiss();
				break;
			case NOTICEPOST_ERR:
				showToast("数据加载失败");
				progressDismiss();
				break;
			case NOTICEPOST_REFRESH:
				System.out.println("下拉刷新时调用");
				// The refresh runnable sets noticePostList to null before parsing, so an empty or
				// failed response leaves the rows already shown in place.
				if (adapter != null && noticePostList != null) {
					adapter.setNoticePostList(noticePostList);
				} else if (noticePostList != null) {
					adapter = new NoticePostAdapter(context, noticePostList);
					noticePostListView.setAdapter(adapter);
				}
				noticePostListView.doneRefresh();
				break;
			case NOTICEPOST_LOADING:
				System.out.println("下滑加载更多时调用");
				if (adapter != null) {
					// Constant.Num holds the server's Total. With a Total of 23, 20 rows shown is
					// fewer than 23, so the fetched page is appended; once 23 rows are shown, the
					// next fetched page is dropped and a toast is shown.
					if (adapter.getCount() >= Constant.Num) {
						showToast("没有更多数据");
					} else if (noticePostList != null) {
						adapter.addNoticePostList(noticePostList);
					}
				} else if (noticePostList != null) {
					adapter = new NoticePostAdapter(context, noticePostList);
					noticePostListView.setAdapter(adapter);
				}
				noticePostListView.doneMore();
				break;
			case NETWORK_ERR:
				// Separates an unreachable server from no connection at all.
				if (NetWorkUtil.isNetworkAvailable(context)) {
					showToast("数据请求失败，稍后重试");
				} else {
					showToast("网络无连接");
				}
				// This message can follow a refresh, a load-more or a delete, so it ends both list
				// animations and clears any row highlight.
				noticePostListView.doneRefresh();
				noticePostListView.doneMore();
				if (view != null) {
					view.setBackgroundColor(Color.TRANSPARENT);
				}
				progressDismiss();
				break;
			case DEL_OK:
				showToast("删除成功");
				// The notice is removed from the adapter, using the position saved at long-press;
				// the delete runnable has already removed it from both local tables.
				adapter.deleteItem(clickPosition);
				view.setBackgroundColor(Color.TRANSPARENT);
				break;
			case DEL_ERR:
				showToast("删除失败");
				view.setBackgroundColor(Color.TRANSPARENT);
				break;
			default:
				break;
			}
		}
	};

	/*****************************************************
	 * 解析数据
	 * 
	 * @param jsonData
	 * @param h_flag
	 *            (选择是否向handler发送消息)
	 * @param i_flag
	 *            (选择是否向数据库添加公告数据)
	 */
	public void parseJsonData(String jsonData, int h_flag, int i_flag) {
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			JSONArray jsonArray = new JSONArray(jsonObject.get("Rows")
					.toString());
			// The total is written to the static Constant.Num, read by the load-more check and
			// reset in onDestroy.
			int num = Integer.parseInt(jsonObject.get("Total").toString());
			Constant.Num = num;
			// A new list is built only when rows exist; otherwise noticePostList keeps its
			// previous value.
			if (jsonArray.length() > 0) {
				noticePostList = new ArrayList<NoticePost>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jObject = new JSONObject(jsonArray.getString(i));
					String title = jObject.getString("title");
					// The server time is reformatted by DateFormatUtil before it is stored.
					String time = DateFormatUtil.parseDate(jObject
							.getString("time"));
					String content = jObject.getString("content");
					String guid = jObject.getString("guid");
					String isTable = jObject.getString("isTable");
					NoticePost noticePost = new NoticePost(title, time, content,
							guid, isTable);
					noticePostList.add(noticePost);
					if (i_flag == 1) {
						noticePostDB.insert(noticePost);
					}
				}
				// Callers passing h_flag 1 send their own REFRESH or LOADING message after this
				// method returns.
				if (h_flag == 0) {
					handler.sendEmptyMessage(NOTICEPOST_OK);
				}
			} else {
				// Sent whatever h_flag is, so a refresh or load-more with no rows gets EMPTY
				// followed by its own message.
				handler.sendEmptyMessage(NOTICEPOST_EMPTY);
			}
		} catch (JSONException e) {
			handler.sendEmptyMessage(NOTICEPOST_ERR);
			e.printStackTrace();
		}
	}

	/******************************************************
	 * 短按进行ListView列表项的实现
	 * 
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// The list's position is treated as one ahead of the adapter index: a tap at position 1
		// reads adapter item 0.
		NoticePost noticePost = adapter.getItem(position - 1);
		Link = noticePost.getGuid();
		Title = noticePost.getTitle();
		Time = noticePost.getTime();
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("MainTitle", "公告详情");
		intent.putExtra("Title", Title);
		intent.putExtra("Time", Time);
		intent.putExtra("Link", Link);
		// WebActivity receives the notice guid as Link and this base URL for loading the content.
		intent.putExtra("ServiceURL", DataConstant.HttpUrl
				+ "ArticleInfo/GetArticleContent/");
		startActivity(intent);
	}

	/******************************************************
	 * 长按弹出操作列表，IsTable为"1"时只提供删除，否则提供删除和编辑
	 * 
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v,
			int position, long id) {
		clickPosition = position - 1;
		view = v;
		// The gray tint marks the row until the delete or network result arrives.
		v.setBackgroundColor(getResources().getColor(R.color.cgray));
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		NoticePost noticePost = adapter.getItem(clickPosition);
		Link = noticePost.getGuid();
		Title = noticePost.getTitle();
		Time = noticePost.getTime();
		IsTable = noticePost.getIsTable();
		itemGuid = noticePost.getGuid();
		Content = noticePost.getContent();
		// Menu index 0 is always delete and index 1 is edit, matching the cases in
		// dialogItemClickReceiver.
		if (IsTable.equals("1") || IsTable == "1") {
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("item", "删除");
			items.add(map1);
		} else {
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("item", "删除");
			Map<String, String> map2 = new HashMap<String, String>();
			map2.put("item", "编辑");
			items.add(map1);
			items.add(map2);
		}

		dialogList(items, Constant.NoticePost_Flag, v, context);
		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}

	/**********************************************************
	 * 通过广播接受吐司Dialog返回参数
	 * 
	 */
	public BroadcastReceiver dialogItemClickReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Constant.NOTICEPOST_ITEM_CLICK_ACTION)) {
				// A missing extra yields -1, which is ignored.
				int itemPosition = intent.getIntExtra("itemPosition", -1);
				if (itemPosition > -1) {
					switch (itemPosition) {
					case 0:
						// Deleting needs a second confirmation; delItemRunnable acts on itemGuid
						// from the last long press.
						ToastUtil.showDialog(context, "确定删除吗？",
								delItemRunnable, view);
						break;
					case 1:
						Intent mIntent = new Intent(NoticePostActivity.this,
								NoticePostRealseModifyAcitivity.class);
						mIntent.putExtra("Content", Content);
						mIntent.putExtra("ItemGuid", itemGuid);
						mIntent.putExtra("Title", Title);
						// Passing Content, ItemGuid and Title puts the editor into modify mode.
						startActivityForResult(mIntent, 1);
						break;
					default:
						break;
					}
				}
			}
		}
	};

	/**********************************************************
	 * 删除Item
	 * 
	 */
	Runnable delItemRunnable = new Runnable() {
		@Override
		public void run() {
			String url = DataConstant.HttpUrl + DataConstant.DeleteArticle
					+ itemGuid;
			String result = NetworkTool.getContent(url);
			if (result != null && result.length() > 0) {
				// Any response containing "true" counts as success; the notice is removed from
				// both local tables before the UI row is removed.
				if (result.contains("true")) {
					noticePostDB.deleteBy(itemGuid);
					articleDB.deleteBy(itemGuid);
					handler.sendEmptyMessage(DEL_OK);
				} else {
					handler.sendEmptyMessage(DEL_ERR);
				}
			} else {
				// Reported as NETWORK_ERR, which also clears the row highlight.
				handler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};

	/**********************************************************
	 * 注册广播事件
	 * 
	 */
	public void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.NOTICEPOST_ITEM_CLICK_ACTION);
		registerReceiver(dialogItemClickReceiver, filter);
	}

	/*****************************************************
	 * 上拉加载和下拉刷新数据的接口实现
	 * 
	 */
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

	/*****************************************************
	 * 下拉刷新数据
	 * 
	 */
	Runnable downRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			Calculation.calculate(2);
			String url = DataConstant.HttpUrl + "ArticleInfo/GetArticleInfoList"
					+ "/" + sp.getGuid() + "/" + Constant.PAGEINDEX + "/10";
			String jsonData = NetworkTool.getJsonData(url);
			if (jsonData != null && !jsonData.contains("NetWorkErr")) {
				// Cleared so that REFRESH does not show a stale list when the response has no
				// rows.
				noticePostList = null;
				// The refreshed first page is stored in the local table, and REFRESH is sent
				// instead of NOTICEPOST_OK.
				parseJsonData(jsonData, 1, 1);
				flag = 1;
				handler.sendEmptyMessage(NOTICEPOST_REFRESH);
			} else {
				handler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};

	/*****************************************************
	 * 上拉加载更多数据
	 * 
	 */
	Runnable loadMoreRunnable = new Runnable() {
		@Override
		public void run() {
			Calculation.calculate(2);
			String url = DataConstant.HttpUrl + "ArticleInfo/GetArticleInfoList"
					+ "/" + sp.getGuid() + "/" + (Constant.PAGEINDEX + flag)
					+ "/10";
			String jsonData = NetworkTool.getJsonData(url);
			if (jsonData != null && !jsonData.contains("NetWorkErr")) {
				noticePostList = null;
				// Later pages are not stored locally (i_flag 0).
				parseJsonData(jsonData, 1, 0);
				// The offset advances after every response that is not an error, even if it had no
				// rows.
				flag++;
				handler.sendEmptyMessage(NOTICEPOST_LOADING);
			} else {
				handler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 is set by the editor after a successful save and starts a background
		// refresh.
		switch (resultCode) {
		case 1:
			onRefreshOrMore(noticePostListView, true);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**********************************************************
	 * 记录当前Activity
	 * 
	 */
	@Override
	protected void onPause() {
		// Records this class in the static Constant.ACTIVITYNAME when the screen pauses.
		Constant.ACTIVITYNAME = ACTIVITY_TAG;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Resets the shared total and the page offset so the next visit starts at page one.
		Constant.Num = 0;
		flag = 1;
		handler.removeCallbacks(downRefreshRunnable);
		handler.removeCallbacks(loadMoreRunnable);
		handler.removeCallbacks(delItemRunnable);
		handler.removeCallbacks(getListViewContent);
		// Threads still running may post after this; the destroyed check in handleMessage drops
		// those messages.
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(dialogItemClickReceiver);
		super.onDestroy();
	}
}
