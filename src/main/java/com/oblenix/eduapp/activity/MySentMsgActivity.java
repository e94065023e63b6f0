/*
 * Shows the user's sent SMS list, first from rows cached in MySentMsgDB and then from the
 * GetSendSms endpoint, which is fetched on background threads. Each worker runnable builds the URL
 * from the stored guid and role plus the search text, day, isReserve and page number. parseSentMsg
 * turns the JSON Rows into MySentMsg objects, can rewrite the DB cache, and replaces sentMsgList;
 * results reach the UI through myHandler. A broadcast receiver delivers search criteria and
 * copy/delete choices, and those choices rely on onItemLongClick having already stored
 * clickPosition, guid and view. The server's Total is stored in Constant.Num and decides when
 * paging stops.
 */
package com.oblenix.eduapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.oblenix.eduapp.adapter.MySentMsgListAdapter;
import com.oblenix.eduapp.db.MySentMsgDB;
import com.oblenix.eduapp.entity.MySentMsg;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Calculation;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.DateFormatUtil;
import com.oblenix.eduapp.util.DynamicListView;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 我的短信已发的短信内容页
 * 
 */

public class MySentMsgActivity extends BaseActivity implements
		DynamicListView.DynamicListViewListener, View.OnClickListener,
		AdapterView.OnItemLongClickListener {
	/**
	 * Shared between worker threads and the UI thread; parseSentMsg swaps in a new list object
	 * only when a response has rows, and loadMoreRunnable relies on that reference change.
	 */
	private volatile List<MySentMsg> sentMsgList;
	/**
	 * Message codes for myHandler; workers send these instead of touching views off the UI thread.
	 */
	private final static int SENTMSG_OK = 101;
	private final static int SENTMSG_ERR = 102;
	private final static int SENTMSG_EMPTY = 103;
	private final static int SENTMSG_REFRESH = 104;
	private final static int SENTMSG_LOADING = 105;
	private final static int DEL_SENTMSG_OK = 106;
	private final static int DEL_SENTMSG_ERR = 107;
	private final static int NETWORK_ERR = 108;
	private final static int SEARMSG_EMPTY = 109;
	private MySentMsgListAdapter adapter;
	private String msgStr;
	private DynamicListView sentMsgListView;
	private Button btn_back, btn_search;
	private RelativeLayout titlebarLayout;
	private PopupWindow popupWindow;
	private String mFlag;
	private Class ACTIVITY_TAG = getClass();
	private String guid;
	/**
	 * clickPosition, guid and view are set by onItemLongClick and later read by the copy/delete
	 * broadcast, the delete request and the DEL_SENTMSG_* cases.
	 */
	private int clickPosition;
	private String sendTime;
	private MySentMsgDB sentMsgDB;
	private View view;
	private SharePreferenceUtil sp = null;
	volatile int flag = 1;// 上拉加载时相对于首页的页数偏移
	private int day = 0;
	/**
	 * Search filters sent in every GetSendSms URL; day 0 and isReserve -1 match the defaults read
	 * from the search broadcast.
	 */
	private int isReserve = -1;

	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Uses the list carried in msg.obj when there is one, else the current sentMsgList, so
			// empty messages still have data to show.
			List<MySentMsg> list = msg.obj instanceof List ? (List<MySentMsg>) msg.obj
					: sentMsgList;
			switch (msg.what) {
			case SENTMSG_OK:
				progressDismiss();
				if (adapter == null) {
					adapter = new MySentMsgListAdapter(context, list, sp,
							myHandler, handler);
					sentMsgListView.setAdapter(adapter);
				} else {
					adapter.setSentMsgList(list);
				}
				break;
			case SENTMSG_ERR:
				progressDismiss();
				showToast("数据加载失败");
				break;
			// Only reports "no data" if no adapter exists yet; otherwise the rows already shown
			// stay in place.
			case SENTMSG_EMPTY:
				if (adapter == null) {
					progressDismiss();
					showToast("暂无数据");
				}
				break;
			case SENTMSG_REFRESH:
				if (adapter != null) {
					adapter.setSentMsgList(list);
				} else {
					adapter = new MySentMsgListAdapter(context, list, sp,
							myHandler, handler);
					sentMsgListView.setAdapter(adapter);
				}
				sentMsgListView.doneRefresh();
				break;
			case SENTMSG_LOADING:

				// Constant.Num holds the server Total, so once the adapter already shows that many
				// rows the new page is not appended; for example, with Total 25 and 30 rows shown,
				// the page is dropped.
				if (adapter.getCount() >= Constant.Num) {
					showToast("没有更多数据");
				} else {
					adapter.addSentMsgList(list);
				}
				sentMsgListView.doneMore();
				break;
			case DEL_SENTMSG_OK:
				// Clears the highlight on the long-pressed row, then removes the message from the
				// cache and the adapter using the guid and position saved at long-press time.
				view.setBackgroundColor(Color.TRANSPARENT);
				sentMsgDB.deleteBy(guid);
				adapter.deleteItem(clickPosition);
				showToast("删除成功");
				break;
			case DEL_SENTMSG_ERR:
				view.setBackgroundColor(Color.TRANSPARENT);
				showToast("删除失败");
				break;
			case NETWORK_ERR:
				progressDismiss();
				if (NetWorkUtil.isNetworkAvailable(context)) {
					showToast("数据请求失败，稍后重试");
				} else {
					showToast("网络无连接");
				}
				sentMsgListView.doneRefresh();
				sentMsgListView.doneMore();
				break;
			case SEARMSG_EMPTY:
				progressDismiss();
				// Clears the shared list in place, so the adapter is left with an empty search
				// result.
				sentMsgList.clear();// 清空数据源
				adapter.setSentMsgList(sentMsgList);
				showToast("暂无数据");
				break;
			default:
				break;
			}
		};
	};

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Recipient rows sent by the adapter; they are shown in a dialog hosted by the parent
			// activity.
			List<Map<String, String>> listItems = (List<Map<String, String>>) msg.obj;
			dialogListUnClick(listItems, "接收人", getParent());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymessagecenter_sentmsg);
		// The receiver is registered before views exist, so a broadcast that arrives early would
		// reach fields that are still null.
		registerBroadcast();
		initView();
		initData();
	}

	public void initView() {
		mFlag = getIntent().getStringExtra("NO_TITLE");
		titlebarLayout = (RelativeLayout) findViewById(R.id.titlebarLayout);

		// A caller can pass NO_TITLE as the extra's value to hide the title bar when the page is
		// embedded.
		if (mFlag != null && mFlag.equals("NO_TITLE")) {
			titlebarLayout.setVisibility(View.GONE);
		}

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_search = (Button) findViewById(R.id.btn_search);
		sentMsgListView = (DynamicListView) findViewById(R.id.mySentMsgList);
		popupWindow = new PupWindowMenu(MySentMsgActivity.this, 0)
				.getPopupWindow();
		sentMsgListView.setDoMoreWhenBottom(false);
		sentMsgListView.setOnRefreshListener(this);
		sentMsgListView.setOnMoreListener(this);
		sentMsgListView.setOnItemLongClickListener(this);
		btn_back.setOnClickListener(this);
		btn_search.setOnClickListener(this);
	}

	public void initData() {
		sp = getSharePreferenceUtil();
		sentMsgDB = new MySentMsgDB(context);
		// With Wi-Fi, cached rows are shown and then refreshed from the server; on mobile data the
		// server is called only when the cache is empty; offline, only the cache is shown.
		if (NetWorkUtil.isNetworkAvailable(context)) {
			if (NetWorkUtil.isWifi(context)) {
				sentMsgList = sentMsgDB.getAll();
				adapter = new MySentMsgListAdapter(context, sentMsgList, sp,
						myHandler, handler);
				sentMsgListView.setAdapter(adapter);
				// doRefresh starts the list's refresh animation, and the worker thread below loads
				// the first page.
				sentMsgListView.doRefresh();
				new Thread(getSentMsgRunnable).start();
			} else {
				if (sentMsgDB.getAll().size() > 0) {
					sentMsgList = sentMsgDB.getAll();
					adapter = new MySentMsgListAdapter(context, sentMsgList, sp,
							myHandler, handler);
					sentMsgListView.setAdapter(adapter);
				} else {
					sentMsgList = sentMsgDB.getAll();
					adapter = new MySentMsgListAdapter(context, sentMsgList, sp,
							myHandler, handler);
					sentMsgListView.setAdapter(adapter);
					sentMsgListView.doRefresh();
					new Thread(getSentMsgRunnable).start();
				}
			}
		} else {
			showToast("网络无连接");
			sentMsgList = sentMsgDB.getAll();
			adapter = new MySentMsgListAdapter(context, sentMsgList, sp,
					myHandler, handler);
			sentMsgListView.setAdapter(adapter);
		}
	}

	Runnable getSentMsgRunnable = new Runnable() {

		@Override
		public void run() {
			String sentMsgDetailUrl = DataConstant.HttpUrl
					+ "EmailInfo/GetSendSms/" + sp.getGuid() + "/"
					+ sp.getRole() + "/" + encodeSegment(msgStr) + "/" + day + "/"
					+ isReserve + "/" + Constant.PAGEINDEX + "/10";
			String jsonData = NetworkTool.getContent(sentMsgDetailUrl);
			if (!jsonData.contains("NetWorkErr")) {
				// The cache is wiped before parsing, and parseSentMsg with saveFlag 1 refills it
				// with this page; notifyFlag 0 makes it post SENTMSG_OK itself.
				sentMsgDB.delete();
				parseSentMsg(jsonData, 0, 0, 1);
			} else {
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};

	/**
	 * mode 3 marks a search, which picks SEARMSG_EMPTY for an empty result; notifyFlag 0 posts
	 * SENTMSG_OK; saveFlag 1 writes each row to the DB. The method synchronizes on the activity,
	 * the same lock that the refresh and load-more blocks hold.
	 */
	public synchronized void parseSentMsg(String jsonData, int mode, int notifyFlag,
			int saveFlag) {
		try {
			JSONObject obj = new JSONObject(jsonData);
			JSONArray array = new JSONArray(obj.getString("Rows"));
			// Total is recorded even when Rows is empty, so paging limits follow the latest
			// response.
			Constant.Num = Integer.parseInt(obj.get("Total").toString());
			if (array.length() > 0) {
				List<MySentMsg> list = new ArrayList<MySentMsg>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject jObject = new JSONObject(array.get(i).toString());
					String guid = jObject.getString("guid");
					String content = jObject.getString("contentS");
					String isReserve = jObject.getString("isReserve");
					String sendUserName = jObject.getString("sendUserName");
					String createTime = DateFormatUtil.parseDate(jObject
							.getString("createTimeStr"));
					String sendTime = DateFormatUtil.parseDate(jObject
							.getString("sendTimeStr"));
					String unFormatSendTime = jObject.getString("sendTimeStr");
					int recTotal = jObject.getInt("recTotal");
					int isAllowChange = jObject.getInt("isAllowChange");
					int qianminglength = jObject.getInt("qianminglength");
					MySentMsg sentMsg = new MySentMsg(guid, content, isReserve,
							sendUserName, createTime, sendTime,
							unFormatSendTime, recTotal, isAllowChange,
							qianminglength);
					list.add(sentMsg);
					if (saveFlag == 1) {
						System.out.println("进来添加了吗");
						sentMsgDB.insertMySentMsg(sentMsg);
					}
				}
				System.out.println("添加数据:" + sentMsgDB.getAll().size());
				// sentMsgList is replaced only when rows arrived; an empty response leaves the
				// previous list object in place.
				sentMsgList = list;
				if (notifyFlag == 0) {
					myHandler.obtainMessage(SENTMSG_OK, list).sendToTarget();
				}
			} else {
				if (mode != 3) {
					myHandler.sendEmptyMessage(SENTMSG_EMPTY);
				} else {
					myHandler.sendEmptyMessage(SEARMSG_EMPTY);
				}
			}
		} catch (JSONException e) {
			// Malformed JSON or a missing field drops the whole page and reports a load failure.
			e.printStackTrace();
			myHandler.sendEmptyMessage(SENTMSG_ERR);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_search:
			if (!popupWindow.isShowing()) {
				popupWindow.showAsDropDown(findViewById(R.id.titlebarLayout));
			} else {
				popupWindow.dismiss();
			}
			break;
		case R.id.getPersonDetail:
			new Thread(getPersonDetailRunnable).start();
			break;
		default:
			break;
		}
	}

	/**
	 * URLEncoder encodes spaces as '+', which is changed to %20 because the value is a path
	 * segment; a literal '+' becomes %2B first and is unaffected, so "a b+c" gives "a%20b%2Bc". A
	 * null value is encoded as the text "null".
	 */
	static String encodeSegment(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8").replace(
					"+", "%20");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	// 单位人员数据解析
	public void parsePersonData(String jsonData) {
		try {
			JSONObject obj = new JSONObject(jsonData);
			JSONArray array = new JSONArray(obj.getString("Rows"));
			// Records the reply's Total into the shared Constant.Num, the same value that limits
			// message paging.
			Constant.Num = Integer.parseInt(obj.get("Total").toString());
			array.length();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 获取单位人员数据Runnable
	Runnable getPersonDetailRunnable = new Runnable() {

		@Override
		public void run() {
			String url = DataConstant.HttpUrl + "EmailInfo/GetReciveObj/"
					+ sp.getGuid() + "/" + Constant.PAGEINDEX + "/10";
			String result = NetworkTool.getContent(url);
			if (!result.contains("NetWorkErr")) {
				parsePersonData(result);
			} else {
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};

	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView,
			boolean isRefresh) {
		// 下拉刷新或上拉加载
		if (isRefresh) {
			// Each gesture starts its own thread; the lock inside the runnables keeps the DB, list
			// and page offset consistent.
			new Thread(downRefreshRunnable).start();
		} else {
			new Thread(loadMoreRunnable).start();
		}
		// Returning false leaves the list to finish through doneRefresh/doneMore, which the
		// handler calls later.
		return false;
	}

	// 下拉刷新执行的操作
	Runnable downRefreshRunnable = new Runnable() {

		@Override
		public void run() {
			// 下拉刷新已发短信内容
			Calculation.calculate(1);
			String sentMsgDetailUrl = DataConstant.HttpUrl
					+ "EmailInfo/GetSendSms/" + sp.getGuid() + "/"
					+ sp.getRole() + "/" + encodeSegment(msgStr) + "/" + day + "/"
					+ isReserve + "/" + Constant.PAGEINDEX + "/10";
			String jsonData = NetworkTool.getContent(sentMsgDetailUrl);
			if (!jsonData.contains("NetWorkErr")) {
				// The clear, parse and page-offset reset must happen together so that a concurrent
				// load-more cannot use a stale flag or a half-filled cache.
				synchronized (MySentMsgActivity.this) {
					sentMsgDB.delete();
					parseSentMsg(jsonData, 1, 1, 1);
					flag = 1;
					// If the response was empty, sentMsgList is still the previous list, so these
					// rows are shown again even though the DB cache was cleared.
					myHandler.obtainMessage(SENTMSG_REFRESH, sentMsgList)
							.sendToTarget();
				}
			} else {
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};

	// 上拉加载事件执行的代码
	Runnable loadMoreRunnable = new Runnable() {
		@Override
		public void run() {
			Calculation.calculate(1);
			String outboxLoadDataUrl = DataConstant.HttpUrl
					+ "EmailInfo/GetSendSms/" + sp.getGuid() + "/"
					+ sp.getRole() + "/" + encodeSegment(msgStr) + "/" + day + "/"
					+ isReserve + "/" + (Constant.PAGEINDEX + flag) + "/10";
			String jsonData = NetworkTool.getContent(outboxLoadDataUrl);
			if (!jsonData.contains("NetWorkErr")) {
				synchronized (MySentMsgActivity.this) {
					List<MySentMsg> before = sentMsgList;
					// saveFlag 0 keeps extra pages out of the DB cache, and notifyFlag 2
					// suppresses SENTMSG_OK so that only SENTMSG_LOADING appends.
					parseSentMsg(jsonData, 2, 2, 0);
					// A changed reference means the page had rows, so the offset advances;
					// otherwise the loading footer is closed on the UI thread.
					if (sentMsgList != before) {
						flag++;
						myHandler.obtainMessage(SENTMSG_LOADING, sentMsgList)
								.sendToTarget();
					} else {
						myHandler.post(new Runnable() {
							@Override
							public void run() {
								if (adapter != null && adapter.getCount() >= Constant.Num) {
									showToast("没有更多数据");
								}
								sentMsgListView.doneMore();
							}
						});
					}
				}
			} else {
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};

	// 注册查询广播
	public void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("search_action");
		filter.addAction(Constant.MYSENTMSG_ITEM_CLICK_ACTION);
		registerReceiver(receiver, filter);
	}

	// 广播接收处理
	public BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A search saves the new filters in fields, so later refreshes and load-mores reuse
			// them too.
			if (action.equals("search_action")) {

				msgStr = intent.getStringExtra("content");
				day = intent.getIntExtra("day", 0);
				isReserve = intent.getIntExtra("isReserve", -1);

				sentMsgListView.doRefresh();
				new Thread(searchMsgRunnable).start();
			}

			// 处理item的点击事件(复制,删除)
			if (action.equals(Constant.MYSENTMSG_ITEM_CLICK_ACTION)) {
				int itemPosition = intent.getIntExtra("itemPosition", -1);
				if (itemPosition > -1) {
					// Index 0 is copy and 1 is delete, matching the order of the items built in
					// onItemLongClick.
					switch (itemPosition) {
					case 0:
						// 复制
						System.out.println("复制==========="
								+ adapter.getItem(clickPosition).getContent());
						ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						clip.setText(adapter.getItem(clickPosition)
								.getContent());
						break;
					case 1:
						// 删除
						ToastUtil.showDialog(getParent(), "确定删除吗？",
								delMsgRunnable, view);
						break;
					default:
						break;
					}
				}
			}
		}
	};

	Runnable searchMsgRunnable = new Runnable() {

		@Override
		public void run() {
			// 按条件查询已发短信内容
			String sentMsgDetailUrl = DataConstant.HttpUrl
					+ "EmailInfo/GetSendSms/" + sp.getGuid() + "/"
					+ sp.getRole() + "/" + encodeSegment(msgStr) + "/" + day + "/"
					+ isReserve + "/" + Constant.PAGEINDEX + "/10";
			String jsonData = NetworkTool.getContent(sentMsgDetailUrl);
			if (!jsonData.contains("NetWorkErr")) {
				// Search results are not cached (saveFlag 0), and mode 3 turns an empty result
				// into SEARMSG_EMPTY, which clears the list.
				parseSentMsg(jsonData, 3, 0, 0);
			} else {
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int location, long id) {
		// Shifts the list position by one to index the adapter, so row position 1 is adapter item
		// 0.
		clickPosition = location - 1;
		guid = adapter.getItem(clickPosition).getGuid();
		String sendTime = adapter.getItem(clickPosition).getUnFormatSendTime();
		System.out.println("sendTime==============" + sendTime);
		int isAllowChange = adapter.getItem(clickPosition).getIsAllowChange();
		this.view = view;

		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date mSendTime;
		try {
			mSendTime = sdf.parse(sendTime);
			// bt is the send time minus now, in milliseconds; delete is offered only if the server
			// allows changes and the send time is more than 5 minutes (300000 ms) ahead. For
			// example, a send at 10:30 seen at 10:20 gives bt=600000, so both items appear.
			long bt = mSendTime.getTime() - new Date().getTime();
			System.out.println("bt==============" + bt);
			if (isAllowChange == 1) {
				if (bt > 1000 * 60 * 5) {
					Map<String, String> map1 = new HashMap<String, String>();
					map1.put("item", "复制内容");
					Map<String, String> map2 = new HashMap<String, String>();
					map2.put("item", "删除");
					items.add(map1);
					items.add(map2);
				} else {
					Map<String, String> map1 = new HashMap<String, String>();
					map1.put("item", "复制内容");
					items.add(map1);
				}
			} else {
				Map<String, String> map1 = new HashMap<String, String>();
				map1.put("item", "复制内容");
				items.add(map1);
			}
			dialogList(items, Constant.MySentMsg_Flag, view, getParent());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Returning false does not consume the long-press.
		return false;
	}

	// 删除
	Runnable delMsgRunnable = new Runnable() {

		@Override
		public void run() {
			String url = DataConstant.HttpUrl
					+ "EmailInfo/DeleteMyReserveSms//" + guid + "/"
					+ sp.getGuid();
			String result = NetworkTool.getContent(url);
			// Any response text containing "OK" counts as success.
			if (result.contains("OK")) {
				myHandler.sendEmptyMessage(DEL_SENTMSG_OK);
			} else {
				myHandler.sendEmptyMessage(DEL_SENTMSG_ERR);
			}
		}
	};

	@Override
	protected void onPause() {
		// Records this screen's class in shared state when it leaves the foreground.
		Constant.ACTIVITYNAME = ACTIVITY_TAG;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		popupWindow.dismiss();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);
	}

}
