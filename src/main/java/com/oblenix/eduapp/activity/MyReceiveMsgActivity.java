/*
 * Shows the received messages of the user whose guid sp holds, using a local cache table and the
 * server's GetReciveSms endpoint, and lets the user reply, open a day's photo record, search, and
 * mark messages read one at a time, by a long-press selection, or all at once. Network work runs
 * on plain threads that call parseJsonData, which replaces receivedMsgList, rewrites the cache on
 * a full load or refresh, and posts codes to myHandler. The background threads never touch views;
 * their results reach the adapter through the handler on the main thread. Paging state lives in
 * flag, search state in msgStr and day, and selection state in isLongClick, longClickFlag,
 * guidList and positionMap, which are reset together. The global Constant.unReadMsgNum is
 * decremented as messages are marked read, and NOUNREADMSG_ACTION is broadcast after such changes.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.adapter.MyReceivedMsgListAdapter;
import com.oblenix.eduapp.db.MyReceivedMsgDB;
import com.oblenix.eduapp.entity.MyReceivedMsg;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Calculation;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.DynamicListView;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息模块—收件箱
 */
public class MyReceiveMsgActivity extends BaseActivity implements DynamicListView.DynamicListViewListener,
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/*** 列表获取完成 */
	private static final int RECEIVEDMSG_OK = 101;
	/*** 已读标识更新 */
	private static final int UPDATE_ISREAD = 108;
	/*** 列表获取失败 */
	private static final int RECEIVEDMSG_ERR = 102;
	/*** 没有数据 */
	private static final int RECEIVEDMSG_EMPTY = 103;
	/*** 刷新数据完成 */
	private static final int RECEIVEDMSG_REFRESH = 104;
	/*** 加载更多数据完成 */
	private static final int RECEIVEDMSG_LOADING = 105;
	/*** 搜索结果为空 */
	private static final int SEARMSG_EMPTY = 106;
	/*** 数据请求失败 */
	private static final int NETWORK_ERR = 107;
	/*** 更新已读标识失败 */
	private static final int UPDATE_ISREAD_ERR = 109;
	/*** 更新全部已读标识状态为已读 */
	private static final int ALL_MARK_ISREAD = 110;
	/*** 更新全部已读标识失败 */
	private static final int ALL_MARK_ISREAD_ERR = 111;
	/**
	 * Assigned in initData, which runs before any fetch thread is started; it supplies the user
	 * guid placed in every request URL.
	 */
	private SharePreferenceUtil sp = null;
	/**
	 * Stays null when the mobile-network path starts with an empty cache; RECEIVEDMSG_OK then
	 * creates it, which is why several handler branches test for null.
	 */
	private MyReceivedMsgListAdapter adapter = null;

	private DynamicListView receivedMsgListView;
	private MyReceivedMsgDB receivedMsgDB;
	/*** 搜索的短信内容 */
	private String msgStr;
	/*** 加载更多时的页码偏移 */
	int flag = 1;
	/**
	 * parseJsonData assigns a new list each time a reply has rows, so after a load-more this holds
	 * only the latest page; loadMoreRunnable detects new data by that change of reference.
	 */
	private List<MyReceivedMsg> receivedMsgList = null;
	private Button btn_back;
	private Button btn_search;
	/*** 搜索框 */
	private PopupWindow popupWindow;
	private TextView markRead;
	private LinearLayout myReceivedMsgBottom;
	/*** 标题栏 */
	private RelativeLayout titlebarLayout;
	/**
	 * When equal to "NO_TITLE" the title bar is hidden and MSGREBACK_ACTION broadcasts trigger a
	 * refresh.
	 */
	private String mFlag;
	/*** 几天前的 */
	private int day = 0;
	/*** 当前消息guid */
	public String guid = "";
	/*** 点击的item位置 */
	private int clickPosition;
	/*** 是否是长点击 */
	private boolean isLongClick = false;
	/*** 点击的guid集合 */
	private List<String> guidList = new ArrayList<String>();
	/*** 标记选中 */
	private Map<String, Integer> positionMap = new HashMap<String, Integer>();
	/*** 列表项中按钮的点击监听 */
	private View.OnClickListener myListener;

	/*** 确保长点击时bottom控件只改变一次状态 */
	private int longClickFlag = 0;

	/*** 界面已销毁 */
	private boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymessagecenter_receivedmsg);
		registerBroadcast();
		// initView must come first, since initData uses receivedMsgListView and hands myListener
		// to the adapter.
		initView();
		initData();
	}

	public void initView() {
		mFlag = this.getIntent().getStringExtra("NO_TITLE");
		titlebarLayout = (RelativeLayout) findViewById(R.id.titlebarLayout);
		if (mFlag != null && mFlag.equals("NO_TITLE")) {
			titlebarLayout.setVisibility(View.GONE);
		}
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_search = (Button) findViewById(R.id.btn_search);
		myReceivedMsgBottom = (LinearLayout) findViewById(R.id.myReceivedMsgBottom);
		// The bar holding the mark-read control is shown only while the global unread counter is
		// above zero.
		if(Constant.unReadMsgNum>0){
			myReceivedMsgBottom.setVisibility(View.VISIBLE);
		}else{
			myReceivedMsgBottom.setVisibility(View.GONE);
		}
		markRead = (TextView) findViewById(R.id.markRead);
		receivedMsgListView = (DynamicListView) findViewById(R.id.myReceivedMsgList);
		receivedMsgListView.setDoMoreWhenBottom(false);
		receivedMsgListView.setOnRefreshListener(this);
		receivedMsgListView.setOnMoreListener(this);
		popupWindow = new PupWindowMenu(this, 1).getPopupWindow();
		btn_back.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		markRead.setOnClickListener(this);
		receivedMsgListView.setOnItemClickListener(this);
		receivedMsgListView.setOnItemLongClickListener(this);
		myListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is used directly as an adapter index, without the one-row offset that
				// the list-view callbacks subtract.
				int position = (Integer) v.getTag();
				switch (v.getId()) {
				case R.id.receivedMsg_recordPhoto:
					Intent intent = new Intent(context, TransfeRecordActivity_OneDayCardPhoto.class);
					intent.putExtra("guid", sp.getGuid());
					// The date is the first ten characters of sendTime; a shorter sendTime throws
					// StringIndexOutOfBoundsException.
					intent.putExtra("date", adapter.getItem(position).getSendTime().substring(0, 10));
					startActivity(intent);
					break;
				case R.id.receivedMsg_reBack:
					clickPosition = position;
					guid = adapter.getItem(clickPosition).getGuid();
					// An unread message is marked read on the server, then locally.
					if (adapter.getItem(clickPosition).getIsRead() == 0) {
						markReadAsync(clickPosition, guid);
					}
					MyReceivedMsg receivedMsg = adapter.getItem(position);
					Intent rebackIntent = new Intent(context, ContactSendMsgActivity.class);
					rebackIntent.putExtra("flag", "backReceiveMsg");
					rebackIntent.putExtra(Constant.CONTACT_SENDMSG, receivedMsg.getSendUserName());
					rebackIntent.putExtra("personGuid", receivedMsg.getSendUserGuid());
					// Role type is tested before send source: roles 3 to 5 give 3, role 6 gives 4,
					// otherwise source 14 gives 1 and source 15 gives 0; e.g. role 6 with source
					// 14 gives 4, and any other combination adds no reciveObj extra.
					if (receivedMsg.getSendRoleType() == 3 || receivedMsg.getSendRoleType() == 4
							|| receivedMsg.getSendRoleType() == 5) {
						rebackIntent.putExtra("reciveObj", 3);
					} else if (receivedMsg.getSendRoleType() == 6) {
						rebackIntent.putExtra("reciveObj", 4);
					} else if (receivedMsg.getSendSource() == 14) {
						rebackIntent.putExtra("reciveObj", 1);
					} else if (receivedMsg.getSendSource() == 15) {
						rebackIntent.putExtra("reciveObj", 0);
					}
					// Request code 1 is the one onActivityResult checks to refresh after a reply.
					startActivityForResult(rebackIntent, 1);
					break;
				}
			}
		};
	}

	/**
	 * Offline, only the cache is shown with a toast; on Wi-Fi, or on mobile with unread messages,
	 * the cache is shown and a server fetch replaces it; on mobile with nothing unread the server
	 * is asked only when the cache is empty.
	 */
	public void initData() {
		sp = getSharePreferenceUtil();
		receivedMsgDB = new MyReceivedMsgDB(context);
		if (NetWorkUtil.isNetworkAvailable(context)) {
			if (NetWorkUtil.isWifi(context)) {
				receivedMsgList = receivedMsgDB.getAll();
				adapter = new MyReceivedMsgListAdapter(context, receivedMsgList, sp);
				receivedMsgListView.setAdapter(adapter);
				adapter.setOnClickListener(myListener);
				receivedMsgListView.doRefresh();
				new Thread(getReceivedMsgRunnable).start();
			} else {
				if (Constant.unReadMsgNum > 0) {
					receivedMsgList = receivedMsgDB.getAll();
					adapter = new MyReceivedMsgListAdapter(context, receivedMsgList, sp);
					receivedMsgListView.setAdapter(adapter);
					adapter.setOnClickListener(myListener);
					receivedMsgListView.doRefresh();
					new Thread(getReceivedMsgRunnable).start();
				} else {
					if (receivedMsgDB.getAll().size() == 0) {
						// No adapter is created here; RECEIVEDMSG_OK builds it once rows arrive.
						receivedMsgListView.doRefresh();
						new Thread(getReceivedMsgRunnable).start();
					} else {
						receivedMsgList = receivedMsgDB.getAll();
						adapter = new MyReceivedMsgListAdapter(context, receivedMsgList, sp);
						receivedMsgListView.setAdapter(adapter);
						adapter.setOnClickListener(myListener);
					}
				}
			}
		} else {
			showToast("网络无连接");
			receivedMsgList = receivedMsgDB.getAll();
			adapter = new MyReceivedMsgListAdapter(context, receivedMsgList, sp);
			receivedMsgListView.setAdapter(adapter);
			adapter.setOnClickListener(myListener);
		}
	}

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// After onDestroy only the two read-mark codes are handled, without touching views;
			// every other code is dropped.
			if (destroyed) {
				// A read mark that the server has already taken still reaches the cache, the
				// global unread counter and its listeners.
				if (msg.what == UPDATE_ISREAD) {
					// A non-null obj is the single guid posted by markReadAsync; otherwise the
					// whole long-press selection in guidList is applied.
					for (String g : msg.obj != null ? Collections.singletonList((String) msg.obj) : guidList) {
						receivedMsgDB.updateBy(g);
						Constant.unReadMsgNum--;
					}
					sendBroadcast(new Intent(Constant.NOUNREADMSG_ACTION));
				} else if (msg.what == ALL_MARK_ISREAD) {
					Constant.unReadMsgNum = 0;
					sendBroadcast(new Intent(Constant.NOUNREADMSG_ACTION));
				}
				return;
			}
			switch (msg.what) {

			case RECEIVEDMSG_OK:
				if (adapter == null) {
					adapter = new MyReceivedMsgListAdapter(context, receivedMsgList, sp);
					receivedMsgListView.setAdapter(adapter);
					adapter.setOnClickListener(myListener);
				} else {
					adapter.setReceivedMsgList(receivedMsgList);
				}
				progressDismiss();
				break;
			case RECEIVEDMSG_ERR:
				showToast("数据加载失败，请稍后重试");
				progressDismiss();
				break;
			case RECEIVEDMSG_EMPTY:
				// The toast appears only when nothing is shown at all, so an empty reply over
				// cached rows stays silent.
				if (adapter == null) {
					showToast("暂无数据");
				}
				progressDismiss();
				break;
			case UPDATE_ISREAD:
				// Posted by updateIsReadRunnable once the server has marked guidList read, or by
				// markReadAsync with the position and guid of one message; this branch updates the
				// local cache, the row and the global unread counter.
				if (msg.obj != null) {
					receivedMsgDB.updateBy((String) msg.obj);
					// arg1 is the adapter index that markReadAsync received.
					MyReceivedMsg clickMsg = adapter.getItem(msg.arg1);
					clickMsg.setIsRead(1);
					adapter.updateItem(msg.arg1, clickMsg);
					Constant.unReadMsgNum--;
					if (Constant.unReadMsgNum == 0) {
						myReceivedMsgBottom.setVisibility(View.GONE);
						sendBroadcast(new Intent(Constant.NOUNREADMSG_ACTION));
					}
				} else {
					Set<String> keySet = new HashSet<String>();
					keySet = positionMap.keySet();
					Iterator<String> iterator = keySet.iterator();
					while (iterator.hasNext()) {
						String key = iterator.next();
						System.out.println("标记的已读============="+positionMap.get(key));
						// positionMap values are list-view positions, one above the adapter index;
						// e.g. a selected row at list position 3 updates adapter item 2.
						MyReceivedMsg clickMsg = adapter.getItem((positionMap.get(key) - 1));
						clickMsg.setIsRead(1);
						adapter.updateItem((positionMap.get(key) - 1), clickMsg);
						receivedMsgDB.updateBy(clickMsg.getGuid());
						Constant.unReadMsgNum--;
					}
					// These resets leave selection mode, so the next long press can start a new
					// selection.
					positionMap.clear();
					adapter.setSelectedMap(positionMap);
					guidList.clear();
					guid = "";
					longClickFlag = 0;
					isLongClick = false;
					myReceivedMsgBottom.setVisibility(View.GONE);
				}
				sendBroadcast(new Intent(Constant.NOUNREADMSG_ACTION));
				break;
			case UPDATE_ISREAD_ERR:
				// Clears the selection and re-arms long press; read flags, the cache and the
				// counter stay as they were.
				positionMap.clear();
				adapter.setSelectedMap(positionMap);
				guidList.clear();
				guid = "";
				longClickFlag = 0;

				break;
			case RECEIVEDMSG_REFRESH:
				// If the refresh page was empty, receivedMsgList still holds the previous list,
				// which is shown again.
				if (receivedMsgList != null && adapter != null) {
					adapter.setReceivedMsgList(receivedMsgList);
					receivedMsgListView.doneRefresh();
				}
				break;
			case RECEIVEDMSG_LOADING:
				// Stops on no adapter, no new page, or when the rows shown reach the server Total
				// kept in Constant.Num; e.g. with Total 23 and 20 rows shown the page is appended,
				// with 23 shown the toast appears.
				if (adapter == null || msg.obj == null || adapter.getCount() >= Constant.Num) {
					showToast("没有更多数据");
				} else {
					adapter.addReceivedMsgList((List<MyReceivedMsg>) msg.obj);
				}
				// The load-more indicator is ended on every outcome.
				receivedMsgListView.doneMore();
				break;
			case SEARMSG_EMPTY:
				if (receivedMsgList != null && adapter != null) {
					// Clears the shared list and the adapter so an empty search shows no stale
					// rows.
					receivedMsgList.clear();
					adapter.setReceivedMsgList(receivedMsgList);
				}
				showToast("暂无数据");
				progressDismiss();
				break;
			case NETWORK_ERR:
				// The toast is chosen by connectivity at the time the message is handled.
				if (NetWorkUtil.isNetworkAvailable(context)) {
					showToast("数据请求失败，稍后重试");
				} else {
					showToast("网络无连接");
				}
				progressDismiss();
				receivedMsgListView.doneRefresh();
				receivedMsgListView.doneMore();
				break;
			case ALL_MARK_ISREAD:
				// Reloads the first page from the server so every row picks up its read flag; that
				// refresh also rewrites the cache.
				onRefreshOrMore(receivedMsgListView, true);
				myReceivedMsgBottom.setVisibility(View.GONE);
				Constant.unReadMsgNum=0;
				sendBroadcast(new Intent(Constant.NOUNREADMSG_ACTION));
				break;
			case ALL_MARK_ISREAD_ERR:
				myReceivedMsgBottom.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	Runnable getReceivedMsgRunnable = new Runnable() {
		@Override
		public void run() {
			String resultStr = null;
			// Segments are user guid, encoded search text, day filter, page index and 10; refresh,
			// load-more and search build the same pattern, so a search's msgStr and day carry into
			// later refreshes and pages.
			String urlStr = DataConstant.HttpUrl + "EmailInfo/GetReciveSms/" + sp.getGuid() + "/" + MySentMsgActivity.encodeSegment(msgStr) + "/" + day
					+ "/" + Constant.PAGEINDEX + "/10";
			System.out.println(urlStr);
			resultStr = NetworkTool.getContent(urlStr);
			System.out.println("resultStr=============" + resultStr);
			// A reply containing "NetWorkErr" is treated as a failure, as is null.
			if (resultStr == null || resultStr.contains("NetWorkErr")) {
				myHandler.sendEmptyMessage(NETWORK_ERR);
			} else {
				// Mode 0, notifyAdapter 0 and saveToDb 1: rows are shown through RECEIVEDMSG_OK
				// and the cache is replaced.
				parseJsonData(resultStr, 0, 0, 1);
			}
		};
	};

	Runnable updateIsReadRunnable = new Runnable() {
		@Override
		public void run() {
			String url = DataConstant.HttpUrl + "EmailInfo/MarkSmsAsRead";
			System.out.println("url===" + url);
			System.out.println("jsondata==" + jsonData());
			// The body is built from guidList; e.g. selected guids a and b give
			// [{"guid":"a"},{"guid":"b"}].
			String result = NetworkTool.postDataClient(url, jsonData());
			System.out.println("result==" + result);
			// Success means the reply contains "OK"; an empty UPDATE_ISREAD, with obj null, makes
			// the handler apply the selection branch.
			if (result != null && result.contains("OK")) {
				myHandler.sendEmptyMessage(UPDATE_ISREAD);
			} else {
				myHandler.sendEmptyMessage(UPDATE_ISREAD_ERR);
			}
		};
	};

	Runnable downRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			Calculation.calculate(1);
			String url = DataConstant.HttpUrl + "EmailInfo/GetReciveSms/" + sp.getGuid() + "/" + MySentMsgActivity.encodeSegment(msgStr) + "/" + day
					+ "/" + Constant.PAGEINDEX + "/10";
			String jsonData = NetworkTool.getContent(url);
			if (!jsonData.contains("NetWorkErr")) {
				// The cache is cleared inside parseJsonData, since saveToDb is 1.
				// notifyAdapter is 1, so RECEIVEDMSG_OK is not posted; RECEIVEDMSG_REFRESH below
				// updates the adapter and ends the pull-to-refresh.
				parseJsonData(jsonData, 1, 1, 1);
				// Resetting to 1 makes the next load-more ask for page PAGEINDEX + 1 again.
				flag = 1;
				myHandler.sendEmptyMessage(RECEIVEDMSG_REFRESH);
			} else {
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		};
	};

	Runnable loadMoreRunnable = new Runnable() {

		@Override
		public void run() {
			Calculation.calculate(1);
			String inboxLoadDataUrl = DataConstant.HttpUrl + "EmailInfo/GetReciveSms/" + sp.getGuid() + "/" + MySentMsgActivity.encodeSegment(msgStr)
					+ "/" + day + "/" + (Constant.PAGEINDEX + flag) + "/10";
			String jsonData = NetworkTool.getContent(inboxLoadDataUrl);
			if (!jsonData.contains("NetWorkErr")) {
				List<MyReceivedMsg> previous = receivedMsgList;
				// notifyAdapter 2 posts no RECEIVEDMSG_OK and saveToDb 0 keeps the cache at the
				// first page.
				parseJsonData(jsonData, 2, 2, 0);
				// A new reference means the page had rows; e.g. flag 1 requests PAGEINDEX + 1 and
				// becomes 2 for the next call, while an empty page leaves flag unchanged and sends
				// null, which the handler reports as no more data.
				if (receivedMsgList != previous) flag += 1;
				myHandler.obtainMessage(RECEIVEDMSG_LOADING, receivedMsgList != previous ? receivedMsgList : null)
						.sendToTarget();
			} else {
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};

	public BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The search text and day are kept in fields that every later request uses.
			if (action.equals("search_action")) {
				msgStr = intent.getStringExtra("content");
				day = intent.getIntExtra("day", 0);
				receivedMsgListView.doRefresh();
				new Thread(searchMsgRunnable).start();
			}
			if (action.equals("action_message")) {
				onRefreshOrMore(receivedMsgListView, true);
				myReceivedMsgBottom.setVisibility(View.VISIBLE);
			}
			if (action.equals(Constant.MSGREBACK_ACTION)) {
				// Only the title-less mode refreshes here; otherwise the list is refreshed by
				// onActivityResult on a RESULT_OK for request 1.
				if (mFlag != null && mFlag.equals("NO_TITLE")) {
					onRefreshOrMore(receivedMsgListView, true);
				}
			}
			if (action.equals(Constant.ONLINE_ACTION)) {

				onRefreshOrMore(receivedMsgListView, true);
			}

		}
	};

	Runnable searchMsgRunnable = new Runnable() {
		@Override
		public void run() {
			String resultStr = null;
			String url = DataConstant.HttpUrl + "EmailInfo/GetReciveSms/" + sp.getGuid() + "/" + MySentMsgActivity.encodeSegment(msgStr) + "/" + day
					+ "/" + Constant.PAGEINDEX + "/10";
			resultStr = NetworkTool.getContent(url);
			if (resultStr == null || resultStr.contains("NetWorkErr")) {
				myHandler.sendEmptyMessage(NETWORK_ERR);
			} else {
				// Mode 3 turns an empty result into SEARMSG_EMPTY; results are shown but not
				// written to the cache.
				parseJsonData(resultStr, 3, 0, 0);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// The caller receives RESULT_OK here, as it does from onBackPressed.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.btn_search:
			if (!popupWindow.isShowing()) {
				// The search popup drops down below the title bar.
				popupWindow.showAsDropDown(findViewById(R.id.titlebarLayout));
			} else {
				popupWindow.dismiss();
			}
			break;
		case R.id.markRead:
			// In selection mode (after a long press) only the selected messages are marked.
			new Thread(isLongClick ? updateIsReadRunnable : updateAllIsReadRunnable).start();
			break;
		default:
			break;
		}
	}

	/**
	 * 解析json数据，显示列表
	 * 
	 * @param mode
	 *            为3时表示搜索结果
	 * @param notifyAdapter
	 *            为0时解析完成后通知列表更新
	 * @param saveToDb
	 *            为1时清空数据库并保存解析结果
	 */
	public synchronized void parseJsonData(String resultStr, int mode, int notifyAdapter, int saveToDb) {
		// Synchronized because the fetch, refresh, load-more and search runnables call this from
		// their own threads and share receivedMsgList and the cache table. With saveToDb at 1 the
		// cache is cleared once Rows and Total are read, so a reply that isn't JSON keeps it.
		try {
			JSONObject job = new JSONObject(resultStr);
			// Rows is read as text and parsed again, which accepts either a nested array or a
			// string holding the array.
			JSONArray array = new JSONArray(job.getString("Rows"));
			// Total is kept in the global Constant.Num, the limit that load-more checks.
			Constant.Num = Integer.parseInt(job.get("Total").toString());
			if (saveToDb == 1) {
				receivedMsgDB.delete();
			}
			// An empty Rows leaves receivedMsgList unchanged; only mode 3 reports it as an empty
			// search.
			if (array.length() > 0) {
				receivedMsgList = new ArrayList<MyReceivedMsg>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject jObject = new JSONObject(array.get(i).toString());
					String guid = jObject.getString("guid");
					String content = jObject.getString("contentS");
					String sendUserName = jObject.getString("sendUserName");
					String sendUserGuid = jObject.getString("sendUserGuid");
					String replyGuid = jObject.getString("replyGuid");
					String sendTime = jObject.getString("sendTimeStr");
					int isRead = jObject.getInt("isRead");
					int sendRoleType = jObject.getInt("sendRoleType");
					int sendSource = jObject.getInt("sendSource");
					MyReceivedMsg receivedMsg = new MyReceivedMsg(guid, content, sendUserName, sendUserGuid, replyGuid,
							sendTime, isRead, sendRoleType, sendSource);
					receivedMsgList.add(receivedMsg);

					if (saveToDb == 1) {
						receivedMsgDB.insertMyReceivedMsg(receivedMsg);
					}
				}
				if (notifyAdapter == 0) {
					myHandler.sendEmptyMessage(RECEIVEDMSG_OK);
				}
			} else {
				if (mode != 3) {
					myHandler.sendEmptyMessage(RECEIVEDMSG_EMPTY);
				} else {
					myHandler.sendEmptyMessage(SEARMSG_EMPTY);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A missing field in any row abandons the whole reply; with saveToDb 1, rows inserted
			// before it remain in the cache.
			myHandler.sendEmptyMessage(RECEIVEDMSG_ERR);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List-view positions are one above adapter indexes, so position 1 is adapter item 0.
		clickPosition = position - 1;
		int isRead = adapter.getItem(clickPosition).getIsRead();
		// Outside selection mode a tap marks an unread message read; in selection mode a tap
		// toggles its selection. Read messages are ignored in both modes.
		if (!isLongClick) {
			if (isRead == 0) {
				guid = adapter.getItem(clickPosition).getGuid();
				markReadAsync(clickPosition, guid);
			}
		} else {
			if (isRead == 0) {
				guid = adapter.getItem(clickPosition).getGuid();
				System.out.println("guid1=========="+guid);
				// The key is "s_" plus the list position, mapped to that position; the handler
				// subtracts 1 when applying it.
				Object obj = positionMap.get("s_" + position);
				if (obj != null) {
					view.setBackgroundColor(Color.TRANSPARENT);
					guidList.remove(guid);
					positionMap.remove("s_" + position);
					adapter.setSelectedMap(positionMap);
				} else {
					System.out.println(position);
					view.setBackgroundColor(getResources().getColor(R.color.cgray));
					guidList.add(guid);
					positionMap.put("s_" + position, position);
					adapter.setSelectedMap(positionMap);
				}
			}
		}
	}

	/**
	 * Serializes guidList as an array of {"guid": ...} objects; an empty list gives "[]".
	 */
	public String jsonData() {
		JSONArray array = new JSONArray();
		try {
			Iterator<String> guids = guidList.iterator();
			while (guids.hasNext()) {
				String guid = guids.next();
				JSONObject job = new JSONObject();
				job.put("guid", guid);
				array.put(job);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return String.valueOf(array);
	}

	/**
	 * Marks one message read on the server with a one-element body in the jsonData format, then
	 * posts UPDATE_ISREAD with the position in arg1 and the guid in obj; a failure posts
	 * UPDATE_ISREAD_ERR, which also clears any long-press selection.
	 */
	private void markReadAsync(final int position, final String msgGuid) {
		final String body = new JSONArray().put(new JSONObject(Collections.singletonMap("guid", msgGuid))).toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = NetworkTool.postDataClient(DataConstant.HttpUrl + "EmailInfo/MarkSmsAsRead", body);
				if (result != null && result.contains("OK")) {
					myHandler.obtainMessage(UPDATE_ISREAD, position, 0, msgGuid).sendToTarget();
				} else {
					myHandler.sendEmptyMessage(UPDATE_ISREAD_ERR);
				}
			}
		}).start();
	}

	/**
	 * Only the first long press on an unread message enters selection mode, setting longClickFlag
	 * to 1; later long presses do nothing until the handler resets it. Returning true consumes the
	 * event, so no item click follows for the same touch.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		clickPosition = position;
		int isRead = adapter.getItem(position - 1).getIsRead();
		if (isRead == 0&&longClickFlag==0) {
			guid = adapter.getItem(position - 1).getGuid();
			System.out.println("guid=========="+guid);
			isLongClick = true;
			myReceivedMsgBottom.setVisibility(View.VISIBLE);
			view.setBackgroundColor(getResources().getColor(R.color.cgray));
			guidList.add(guid);
			// The list position is stored, not the adapter index, matching the keys used in
			// onItemClick.
			positionMap.put("s_" + clickPosition, clickPosition);
			adapter.setSelectedMap(positionMap);
			longClickFlag=1;
		}
		return true;
	}

	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh) {
		if (isRefresh) {
			new Thread(downRefreshRunnable).start();
		} else {
			new Thread(loadMoreRunnable).start();
		}
		return false;
	}

	public void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("search_action");
		filter.addAction("action_message");
		filter.addAction(Constant.MSGREBACK_ACTION);
		filter.addAction(Constant.ONLINE_ACTION);
		// Registered in onCreate and unregistered in onDestroy.
		registerReceiver(receiver, filter);
	}

	Runnable updateAllIsReadRunnable = new Runnable() {
		@Override
		public void run() {
			// Marks every message of this user read with one GET request.
			String url = DataConstant.HttpUrl + "EmailInfo/MarkAllSmsAsRead/" + sp.getGuid();
			String result = NetworkTool.getContent(url);
			System.out.println("全部标为已读" + result);
			if (result.contains("OK")) {
				myHandler.sendEmptyMessage(ALL_MARK_ISREAD);
			} else {
				myHandler.sendEmptyMessage(ALL_MARK_ISREAD_ERR);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Request 1 is the reply screen started from a row button.
			if (requestCode == 1) {
				onRefreshOrMore(receivedMsgListView, true);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Set first so handler messages that arrive afterwards take the view-free branch.
		destroyed = true;
		if (receivedMsgList != null) {
			receivedMsgList.clear();
			receivedMsgList = null;
		}
		myHandler.removeCallbacks(getReceivedMsgRunnable);
		myHandler.removeCallbacks(downRefreshRunnable);
		myHandler.removeCallbacks(loadMoreRunnable);
		// Pairs with the registration in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The result is set before finishing so the caller receives RESULT_OK.
		setResult(RESULT_OK);
		finish();
		super.onBackPressed();
	}

}
