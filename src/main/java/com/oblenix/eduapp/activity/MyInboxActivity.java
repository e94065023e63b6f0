/*
 * Shows the user's received messages in a pull-to-refresh, load-more list, backed by a local
 * MyInboxDB cache. initData picks between showing the cache and fetching the first page, depending
 * on connectivity and the unread count. Each network call runs on a new Thread, stores its results
 * in the shared inboxList field, and signals myHandler with a message code so the adapter is
 * updated on the main thread. A long press opens a one-item delete list whose choice returns as a
 * broadcast; once confirmed, delInboxRunnable deletes the message on the server and then in the
 * cache. An "action_newEmail" broadcast refetches the first page.
 */
package com.oblenix.eduapp.activity;

import android.app.Activity;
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

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.adapter.MyInboxListAdapter;
import com.oblenix.eduapp.db.MyInboxDB;
import com.oblenix.eduapp.entity.MyInbox;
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

public class MyInboxActivity extends BaseActivity implements
		DynamicListView.DynamicListViewListener, View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Message codes that the worker runnables and parseJsonData send to myHandler.
	 */
	private static final int INBOX_OK = 101;
	private static final int INBOX_EMPTY = 103;
	private static final int INBOX_REFRESH = 104;
	private static final int INBOX_LOADING = 105;
	private static final int DEL_INBOX_OK = 106;
	private static final int DEL_INBOX_ERR = 107;
	private static final int NETWORK_ERR = 108;

	private View view;
	private DynamicListView inboxListView;
	private Button btn_back;
	private List<MyInbox> inboxList;
	private MyInboxListAdapter myInboxListAdapter;
	private MyInboxDB inboxDB;

	/**
	 * clickPosition, inboxGuid and view hold the last long-pressed row; the delete runnable and
	 * the DEL_INBOX_* handler cases read them later.
	 */
	private int clickPosition;
	private String inboxGuid;
	private SharePreferenceUtil sp = null;
	int inBoxUnReadNum;
	/**
	 * Page offset for load-more, which requests PAGEINDEX + flag and increments flag only after a
	 * clean parse. Refresh and new-email reset it to 1; for example, if PAGEINDEX is 1, the next
	 * load-more asks for page 2, then page 3.
	 */
	int flag = 1;
	/**
	 * Written by parseJsonData on whichever worker thread called it.
	 */
	private volatile boolean parseError;
	/**
	 * Makes handleMessage drop messages that arrive after onDestroy, when inboxList has been
	 * cleared and set to null.
	 */
	private boolean destroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymessagecenter_inbox);
		registerBroadcast();
		initView();
		initData();
	}

	public void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		inboxListView = (DynamicListView) findViewById(R.id.myInBoxList);
		inboxListView.setDoMoreWhenBottom(false);
		inboxListView.setOnRefreshListener(this);
		inboxListView.setOnMoreListener(this);
		btn_back.setOnClickListener(this);
		inboxListView.setOnItemClickListener(this);
		inboxListView.setOnItemLongClickListener(this);
	}

	public void initData() {
		sp = MyInboxActivity.this.getSharePreferenceUtil();
		inBoxUnReadNum = getIntent().getIntExtra("inBoxUnReadNum", 0);
		inboxDB = new MyInboxDB(context);
		// Offline shows only the cache. Wifi shows the cache and fetches. Mobile data fetches if
		// there are unread messages or the cache is empty; otherwise it shows only the cache.
		if (NetWorkUtil.isNetworkAvailable(context)) {
			if (NetWorkUtil.isWifi(context)) {
				inboxList = inboxDB.getAll();
				myInboxListAdapter = new MyInboxListAdapter(context, inboxList);
				inboxListView.setAdapter(myInboxListAdapter);
				inboxListView.doRefresh();
				new Thread(getInboxRunnable).start();
			} else {
				if (inBoxUnReadNum > 0) {
					inboxList = inboxDB.getAll();
					myInboxListAdapter = new MyInboxListAdapter(context,
							inboxList);
					inboxListView.setAdapter(myInboxListAdapter);
					inboxListView.doRefresh();
					new Thread(getInboxRunnable).start();
				} else {
					// No adapter is created on this path, so the INBOX_OK case creates it when the
					// first reply arrives.
					if (inboxDB.getAll().size() == 0) {
						inboxListView.doRefresh();
						new Thread(getInboxRunnable).start();
					} else {
						inboxList = inboxDB.getAll();
						myInboxListAdapter = new MyInboxListAdapter(context,
								inboxList);
						inboxListView.setAdapter(myInboxListAdapter);
					}
				}
			}

		} else {
			showToast("网络无连接");
			inboxList = inboxDB.getAll();
			myInboxListAdapter = new MyInboxListAdapter(context, inboxList);
			inboxListView.setAdapter(myInboxListAdapter);
		}
	}

	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			case INBOX_OK:
				if (myInboxListAdapter == null) {
					myInboxListAdapter = new MyInboxListAdapter(context,
							inboxList);
					inboxListView.setAdapter(myInboxListAdapter);
				} else {
					myInboxListAdapter.setInboxList(inboxList);
				}
				progressDismiss();
				break;
			case INBOX_EMPTY:
				if (myInboxListAdapter == null) {
					// The toast appears only when no list is on screen; with cached rows shown, an
					// empty reply is silent.
					showToast("暂无数据");
				}
				progressDismiss();
				break;
			// Refresh parses with h_flag 1, so no INBOX_OK arrives and this case updates the list
			// instead; an empty reply sends INBOX_EMPTY before this one.
			case INBOX_REFRESH:
				if (myInboxListAdapter != null) {
					myInboxListAdapter.setInboxList(inboxList);
				} else if (inboxList != null) {
					myInboxListAdapter = new MyInboxListAdapter(context,
							inboxList);
					inboxListView.setAdapter(myInboxListAdapter);
				}
				inboxListView.doneRefresh();
				break;
			case INBOX_LOADING:
				// Compares the rows already shown with Total from the latest reply (Constant.Num).
				// With Total 23, an adapter holding 20 appends the new page, while one holding 23
				// only shows the toast.
				if (myInboxListAdapter.getCount() >= Constant.Num) {
					showToast("已是最新数据");
				} else {
					myInboxListAdapter.addInboxList(inboxList);
				}
				inboxListView.doneMore();
				break;
			case DEL_INBOX_OK:
				showToast("删除成功");
				// clickPosition is already the adapter index, shifted by one in onItemLongClick.
				myInboxListAdapter.deleteItem(clickPosition);
				view.setBackgroundColor(Color.TRANSPARENT);
				break;
			case DEL_INBOX_ERR:
				showToast("删除失败");
				view.setBackgroundColor(Color.TRANSPARENT);
				break;
			// Connectivity is checked again here to tell offline from a failed request; both
			// refresh and load-more indicators are ended because either may have been running.
			case NETWORK_ERR:
				if (NetWorkUtil.isNetworkAvailable(context)) {
					showToast("数据请求失败，稍后重试");
				} else {
					showToast("网络无连接");
				}
				inboxListView.doneRefresh();
				inboxListView.doneMore();
				break;
			default:
				break;
			}
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			setResult(Activity.RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}

	Runnable getInboxRunnable = new Runnable() {

		@Override
		public void run() {
			// Path segments are school guid, user guid, role, page index and a page size of 10.
			String urlStr = DataConstant.HttpUrl + "EmailInfo/GetReciveEmail/"
					+ sp.getSchGuid() + "/" + sp.getGuid() + "/" + sp.getRole()
					+ "/" + Constant.PAGEINDEX + "/"
					+ "10";
			String resultStr = NetworkTool.getContent(urlStr);
			// A reply containing "NetWorkErr" is handled the same as no reply.
			if (resultStr != null && !resultStr.contains("NetWorkErr")) {
				// The cache is cleared once the reply parses, so it holds only the first page as
				// last fetched.
				parseJsonData(resultStr, 0, 1);
			} else {
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};
	Runnable delInboxRunnable = new Runnable() {
		@Override
		public void run() {
			String delUrlStr = DataConstant.HttpUrl
					+ "EmailInfo/DeleteMessage/" + inboxGuid + "/" + "2";
			String resultStr = NetworkTool.getContent(delUrlStr);
			// The cached row is removed only after the server reply contains "true".
			if (resultStr != null && resultStr.contains("true")) {
				inboxDB.deleteBy(inboxGuid);
				myHandler.sendEmptyMessage(DEL_INBOX_OK);
			} else {
				myHandler.sendEmptyMessage(DEL_INBOX_ERR);
			}
		}
	};

	Runnable downRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			Calculation.calculate(2);
			String url = DataConstant.HttpUrl + "EmailInfo/GetReciveEmail/"
					+ sp.getSchGuid() + "/" + sp.getGuid() + "/" + sp.getRole()
					+ "/" + Constant.PAGEINDEX + "/" + "10";
			String jsonData = NetworkTool.getContent(url);
			if (jsonData != null && !jsonData.contains("NetWorkErr")) {
				// i_flag 1 replaces the cache with the refreshed first page.
				parseJsonData(jsonData, 1, 1);
				flag = 1;
				myHandler.sendEmptyMessage(INBOX_REFRESH);
			} else {
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};
	Runnable loadMoreRunnable = new Runnable() {
		@Override
		public void run() {
			Calculation.calculate(2);
			String inboxLoadDataUrl = DataConstant.HttpUrl
					+ "EmailInfo/GetReciveEmail/" + sp.getSchGuid() + "/"
					+ sp.getGuid() + "/"+sp.getRole()+"/" + (Constant.PAGEINDEX + flag)
					+ "/" + "10";

			String jsonData = NetworkTool.getContent(inboxLoadDataUrl);
			if (jsonData != null && !jsonData.contains("NetWorkErr")) {
				// i_flag 0 keeps later pages out of the cache, so the cache only ever holds the
				// first page.
				parseJsonData(jsonData, 2, 0);
				// On a parse error, flag stays unchanged so the next load-more requests the same
				// page; parseJsonData has already sent NETWORK_ERR.
				if (!parseError) {
					flag++;
					myHandler.sendEmptyMessage(INBOX_LOADING);
				}
			} else {
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};

	/**
	 * h_flag 0 sends INBOX_OK after parsing; i_flag 1 clears MyInboxDB once Rows and Total are read
	 * and inserts each row into it. inboxList
	 * is replaced only when Rows is non-empty. An empty array sends INBOX_EMPTY, and a
	 * JSONException sends NETWORK_ERR.
	 */
	public void parseJsonData(String resultStr, int h_flag, int i_flag) {
		parseError = false;
		try {
			JSONObject job = new JSONObject(resultStr);
			JSONArray array = new JSONArray(job.getString("Rows"));
			// Total is kept in the static Constant.Num and read by the INBOX_LOADING case to
			// decide whether to append.
			int num = Integer.parseInt(job.get("Total").toString());
			Constant.Num = num;
			if (i_flag == 1) {
				// The cache is cleared before any row is parsed.
				inboxDB.delete();
			}
			MyInbox inbox;
			if (array.length() > 0) {
				inboxList = new ArrayList<MyInbox>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject jObject = new JSONObject(array.get(i).toString());
					String guid = jObject.getString("guid");
					String backTime = DateFormatUtil.parseDate(jObject
							.getString("BackTime"));
					String sendTime = DateFormatUtil.parseDate(jObject
							.getString("SendTime"));
					String backContent = jObject.getString("backContent");
					String sendContent = jObject.getString("sendContent");
					String sendName = jObject.getString("sendName");
					int comType = jObject.getInt("comType");
					int isReciveRead = jObject.getInt("isReciveRead");

					inbox = new MyInbox(guid, backTime, sendTime, backContent,
							sendContent, sendName, comType, isReciveRead);
					inboxList.add(inbox);
					if (i_flag == 1) {
						inboxDB.insertMyInbox(inbox);
					}
				}
				if (h_flag == 0) {
					myHandler.sendEmptyMessage(INBOX_OK);
				}
			} else {
				myHandler.sendEmptyMessage(INBOX_EMPTY);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			parseError = true;
			myHandler.sendEmptyMessage(NETWORK_ERR);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long id) {
		Intent inboxDetailIntent = new Intent(this, MyInboxDetailActivity.class);
		// List positions are one ahead of adapter indexes, so list row 1 maps to adapter item 0.
		MyInbox inbox = myInboxListAdapter.getItem(position - 1);
		Bundle bundle = new Bundle();

		bundle.putSerializable("inbox", inbox);
		inboxDetailIntent.putExtras(bundle);
		// Request code 1; a RESULT_OK from the detail screen makes onActivityResult reload the
		// first page.
		startActivityForResult(inboxDetailIntent, 1);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
			long id) {
		clickPosition = position - 1;
		inboxGuid = myInboxListAdapter.getItem(clickPosition).getGuid();
		view = v;
		// The row stays gray while the dialog is open; both DEL_INBOX_* cases reset it to
		// transparent.
		view.setBackgroundColor(this.getResources().getColor(R.color.cgray));

		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("item", "删除");

		items.add(map1);

		dialogList(items, Constant.Inbox_Flag, view, context);

		return true;
	}

	public BroadcastReceiver dialogItemClickReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();

			if (action.equals(Constant.INBOX_ITEM_CLICK_ACTION)) {
				// -1 means the extra was missing. Index 0 is the only item, "删除".
				int itemPosition = intent.getIntExtra("itemPosition", -1);
				if (itemPosition > -1) {
					switch (itemPosition) {
					case 0:
						ToastUtil
								.showDialog(context, "确定删除吗？",
										delInboxRunnable, view);
						break;
					default:
						break;
					}
				}
			}
			// Resetting flag means the next load-more starts again from the page after the first.
			if (action.equals("action_newEmail")) {
				new Thread(getInboxRunnable).start();
				flag = 1;
			}

		}
	};

	public void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.INBOX_ITEM_CLICK_ACTION);

		filter.addAction("action_newEmail");
		// Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(dialogItemClickReceiver, filter);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			onRefreshOrMore(inboxListView, true);
		}
	}

	@Override
	protected void onDestroy() {
		// Set first so that any message still queued for myHandler is ignored instead of reading
		// the cleared list.
		destroyed = true;
		if (inboxList != null) {
			inboxList.clear();
			inboxList = null;
		}
		myHandler.removeCallbacks(getInboxRunnable);
		myHandler.removeCallbacks(delInboxRunnable);
		myHandler.removeCallbacks(downRefreshRunnable);
		myHandler.removeCallbacks(loadMoreRunnable);
		unregisterReceiver(dialogItemClickReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_OK);
		finish();
		super.onBackPressed();
	}

}
