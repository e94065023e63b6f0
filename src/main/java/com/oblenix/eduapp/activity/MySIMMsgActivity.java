/*
 * Shows SMS records fetched from the GetSmsPhone service in a pull-to-refresh list, and keeps the
 * latest first page in MySimMsgDB as an offline cache. Network work runs in runnables started on
 * new threads, and each one ends by sending a message code to myHandler, which replaces or extends
 * the adapter's list on the main thread. The shared fields connect these steps: guid and day fill
 * the request path, flag counts load-more pages, and simMsgList holds the rows parseSentMsg parsed
 * last. A "search_action" broadcast sets day and reloads the first page.
 */
package com.oblenix.eduapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.oblenix.eduapp.adapter.MySIMMsgListAdapter;
import com.oblenix.eduapp.db.MySimMsgDB;
import com.oblenix.eduapp.entity.MySIMMsg;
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
 * 类描述：手机短信
 */
public class MySIMMsgActivity extends BaseActivity implements DynamicListView.DynamicListViewListener, View.OnClickListener{

	/**
	 * Message codes sent to myHandler by the worker runnables and by parseSentMsg.
	 */
	private static final int SIMMSG_OK = 101;
	private static final int SIMMSG_ERR = 102;
	private static final int SIMMSG_EMPTY = 103;
	private static final int SIMMSG_REFRESH = 104;
	private static final int SIMMSG_LOADING = 105;	
	private static final int NETWORK_ERR = 108;
	private static final int SEARMSG_EMPTY = 109;
	private Class ACTIVITY_TAG = this.getClass();

	private Button btn_back,btn_search;
	private DynamicListView mySimMsgList;
	private MySIMMsgListAdapter adapter;
	private List<MySIMMsg> simMsgList;		//接收到数据集合
	private PopupWindow popupWindow;		//弹窗
	private String guid;
	private SharePreferenceUtil sp=null;
	private MySimMsgDB simMsgDB;
	/**
	 * Page offset for load-more, so the next page requested is Constant.PAGEINDEX + flag. Refresh
	 * and search reset it to 1, and each load-more that returns rows adds 1.
	 */
	int flag=1;
	/**
	 * Day filter sent as the fourth path segment; it stays 0 until a search broadcast supplies a
	 * value.
	 */
	private int day=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymessagecenter_simmsg);
		registerBroadcast();
		initView();
		initData();
	}

	public void initView() {

		btn_back = (Button) findViewById(R.id.btn_back); 	//返回
		btn_search = (Button) findViewById(R.id.btn_search); 	//弹窗
		mySimMsgList = (DynamicListView) findViewById(R.id.mySimMsgList);
		popupWindow = new PupWindowMenu(this, 2).getPopupWindow();
		mySimMsgList.setDoMoreWhenBottom(false);

		mySimMsgList.setOnRefreshListener(this);
		mySimMsgList.setOnMoreListener(this);
		btn_back.setOnClickListener(this);
		btn_search.setOnClickListener(this);
	
	}

	public void initData() {

		sp = getSharePreferenceUtil();
		simMsgDB = new MySimMsgDB(context); //数据库			
		// Chooses the account guid by role: role 3 uses the school guid, and roles 4 and 5 use the
		// user's own guid. Any other role leaves guid null.
		if(sp.getRole()==3){
			guid=sp.getSchGuid();
		}
		if(sp.getRole()==4||sp.getRole()==5){
			guid=sp.getGuid();
		}
		// On Wi-Fi the cache is shown and a new first page is fetched. On mobile data the cache
		// alone is shown if it has rows; otherwise the page is fetched. Offline, only the cache is
		// shown.
		if (NetWorkUtil.isNetworkAvailable(context)) { // 有网络时
			if (NetWorkUtil.isWifi(context)) { // 在wifi环境中,直接刷新数据
				simMsgList =simMsgDB.getAll();
				adapter = new MySIMMsgListAdapter(context, simMsgList,sp);
				mySimMsgList.setAdapter(adapter);
				mySimMsgList.doRefresh();
				new Thread(getSimMsgRunnable).start();
			} else { // 不在wifi环境中
				if (simMsgDB.getAll().size() > 0) { // 若本地存在缓存数据，直接读取，不刷新
					simMsgList =simMsgDB.getAll();
					adapter = new MySIMMsgListAdapter(context, simMsgList,sp);
					mySimMsgList.setAdapter(adapter);
				} else { // 有网络无wifi,本地无缓存数据时，更新数据
					simMsgList =simMsgDB.getAll();
					adapter = new MySIMMsgListAdapter(context, simMsgList,sp);
					mySimMsgList.setAdapter(adapter);
					mySimMsgList.doRefresh();
					new Thread(getSimMsgRunnable).start(); 
				}
			}
		} else { // 网络无连接
			showToast("网络无连接");
			simMsgList =simMsgDB.getAll();
			adapter = new MySIMMsgListAdapter(context, simMsgList,sp);
			mySimMsgList.setAdapter(adapter);
		}
	
	}
	
	/**
	 * Runs on the main thread, where the adapter and list view may be changed. The worker threads
	 * only set simMsgList and Constant.Num and then send a code here.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SIMMSG_OK: // 数据加载成功
				progressDismiss();
				if (adapter == null) {
					adapter = new MySIMMsgListAdapter(context, simMsgList,sp);
					mySimMsgList.setAdapter(adapter);
				} else {
					adapter.setSimMsgList(simMsgList);
				}
				break;
			case SIMMSG_ERR: // 数据加载失败
				progressDismiss();
				showToast("数据加载失败");
				break;
			case SIMMSG_EMPTY: // 暂无数据
				progressDismiss();
				if (adapter == null) {
					showToast("暂无数据");
				}
				break;
			// A search with no rows empties the shown list. SIMMSG_EMPTY instead keeps what is
			// displayed and only shows a toast when no adapter exists yet.
			case SEARMSG_EMPTY: // 暂无数据
				progressDismiss();
				simMsgList.clear();
				adapter.setSimMsgList(simMsgList);
				showToast("暂无数据");
				break;
			case SIMMSG_REFRESH: // 刷新成功
				if (adapter != null) {
					adapter.setSimMsgList(simMsgList);
				} else {
					adapter = new MySIMMsgListAdapter(context, simMsgList,sp);
					mySimMsgList.setAdapter(adapter);
				}
				mySimMsgList.doneRefresh();
				break;
			// addSimMsgList appends the page just parsed into simMsgList. Once the adapter holds
			// Constant.Num rows, which is the server's Total, nothing more is added.
			case SIMMSG_LOADING: // 加载更多
				if (adapter != null) {
					if (adapter.getCount() >= Constant.Num) {
						showToast("已是最新数据");
					} else {
						adapter.addSimMsgList(simMsgList);
					}
				} else if (simMsgList != null) {
					adapter = new MySIMMsgListAdapter(context, simMsgList,sp);
					mySimMsgList.setAdapter(adapter);
				}
				mySimMsgList.doneMore();
				break;
			
			// Connectivity is checked again so the toast can tell a failed request from a lost
			// connection. Both list indicators are closed because either a refresh or a load-more
			// may have failed.
			case NETWORK_ERR:
				progressDismiss();
				if (NetWorkUtil.isNetworkAvailable(context)) {
					showToast("数据请求失败，稍后重试");
				} else {
					showToast("网络无连接");
				}
				mySimMsgList.doneRefresh();
				mySimMsgList.doneMore();
				break;
			default:
				break;
			}
		}
	};
	
	/** 网络请求短信 */
	Runnable getSimMsgRunnable = new Runnable() {
		public void run() {
			// Path segments are guid, role, day, page index and a page size of 10.
			String url = DataConstant.HttpUrl
					+ "EmailInfo/GetSmsPhone" + "/" + guid + "/"+sp.getRole()+ "/"+day
					+ "/" + Constant.PAGEINDEX + "/" + "10";
			String resultStr=NetworkTool.getContent(url);
			// A null result, or one containing "NetWorkErr", is treated as a network failure.
			if (resultStr != null && !resultStr.contains("NetWorkErr")) {
				parseSentMsg(resultStr, 0, 0,1);//(flag:0はじめ,1刷新,2の下、3は捜す)
			} else {
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		}
		
	};

	/** 解析获取到的数据 */
	public void parseSentMsg(String jsonData, final int flag,final int h_flag,final int i_flag) {
		// flag matters only when no rows come back, where 3 (search) selects SEARMSG_EMPTY. With
		// h_flag 0 this method sends SIMMSG_OK itself; any other value leaves that message to the
		// caller.
		try {
			JSONObject obj = new JSONObject(jsonData);
			JSONArray array = new JSONArray(obj.getString("Rows"));
			// Total is the server's full row count. The handler and loadMoreRunnable compare the
			// adapter's count with it to stop at the last page.
			int num = Integer.parseInt(obj.get("Total").toString());
			Constant.Num = num;
			// i_flag 1 replaces the cache once Rows and Total are read.
			if (i_flag==1) {
				simMsgDB.delete();
			}
			// An empty Rows array leaves simMsgList unchanged, and loadMoreRunnable relies on this
			// to tell an empty page from a new one.
			if (array.length() > 0) {
				// A new list is made for each parse, so the reference changes only when rows
				// arrived.
				simMsgList  = new ArrayList<MySIMMsg>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject jObject = new JSONObject(array.get(i).toString());
					final String content = jObject.getString("content");
					final String depClassName = jObject.getString("depClassName");
					final String reciveObj = jObject.getString("reciveObj");
					final String sendUserName = jObject.getString("sendUserName");
					final String replyTime = DateFormatUtil.parseDate(jObject.getString("replyTime"));
					final String sendUserTel = jObject.getString("sendUserTel");
					MySIMMsg simMsg=new MySIMMsg(content, depClassName,
							reciveObj, sendUserName, replyTime,sendUserTel);
					simMsgList.add(simMsg);
					if (i_flag==1) {
						simMsgDB.insertMySIMMsg(simMsg);
					}
					
				}
				if(h_flag==0){
					myHandler.sendEmptyMessage(SIMMSG_OK);
				}				
			} else if(flag!=3){
				myHandler.sendEmptyMessage(SIMMSG_EMPTY);
			}else {
				myHandler.sendEmptyMessage(SEARMSG_EMPTY);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed JSON ends in SIMMSG_ERR. Rows already written to the cache before the
			// error stay there.
			myHandler.sendEmptyMessage(SIMMSG_ERR);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: // Return
			finish();
			break;
		case R.id.btn_search: // 弹窗
			if (!popupWindow.isShowing()) {
				popupWindow.showAsDropDown(findViewById(R.id.titlebarLayout));
			} else {
				popupWindow.dismiss();
			}
			break;

	
		default:
			break;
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

	/** 下拉刷新 */
	Runnable downRefreshRunnable = new Runnable() {
		public void run() {
			Calculation.calculate(2);
			String url = DataConstant.HttpUrl
					+ "EmailInfo/GetSmsPhone" + "/" + guid + "/"
					+ sp.getRole()+ "/"+day+"/"
					+ Constant.PAGEINDEX + "/" + "10";
			String jsonData = NetworkTool.getContent(url);
			if (jsonData != null && !jsonData.contains("NetWorkErr")) {
				// h_flag 1 stops SIMMSG_OK because SIMMSG_REFRESH below ends the refresh
				// indicator. That message is sent even when parsing found no rows or failed, so
				// the indicator closes in those cases too.
				parseSentMsg(jsonData, 1, 1,1); // 更新数据：	SIMMSG_REFRESH
				flag=1;
				myHandler.sendEmptyMessage(SIMMSG_REFRESH);
			} else {
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};
	
	/** 上拉加载数据 */
	Runnable loadMoreRunnable = new Runnable() {
		public void run() {
			Calculation.calculate(2);
			String outboxLoadDataUrl = DataConstant.HttpUrl
					+ "EmailInfo/GetSmsPhone" + "/" + guid + "/"
					+ sp.getRole()+ "/"+day+"/"
					+ (Constant.PAGEINDEX + flag) + "/" + "10";
			String jsonData = NetworkTool.getContent(outboxLoadDataUrl);
			if (jsonData != null && !jsonData.contains("NetWorkErr")) {
				List<MySIMMsg> previous = simMsgList;
				parseSentMsg(jsonData, 2, 2,0);
				// This is an identity check. parseSentMsg replaces simMsgList only when the page
				// had rows, so the same reference means an empty page, and flag does not advance.
				if (simMsgList != previous) {
					flag++;
					myHandler.sendEmptyMessage(SIMMSG_LOADING);
				} else {
					// Posted instead of SIMMSG_LOADING so the old list is not appended a second
					// time, while the load-more indicator still closes.
					myHandler.post(new Runnable() {
						public void run() {
							if (adapter != null && adapter.getCount() >= Constant.Num) {
								showToast("已是最新数据");
							}
							mySimMsgList.doneMore();
						}
					});
				}
			} else {
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};
	
	//广播，注册并接收查询天数更新界面
		public void registerBroadcast() {
			IntentFilter filter = new IntentFilter();
			filter.addAction("search_action");		
			registerReceiver(receiver, filter);
		}
	
	
		//查询某日期内短信	
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
		/**接收查询广播；
		 * action为"search_action"时取出天数参数day并重新查询
		 */
			 if (intent.getAction().equals("search_action")) {
		
			// A missing "day" extra falls back to 0. flag is reset so a load-more after the search
			// continues from the page after the first.
			day =intent.getIntExtra("day", 0);
			flag=1;
			mySimMsgList.doRefresh();//显示刷新
			new Thread(searchMsgRunnable).start();
			} 
		}};

		//调用天数解析
		Runnable searchMsgRunnable = new Runnable() {					
			public void run() {
				String url = DataConstant.HttpUrl
						+ "EmailInfo/GetSmsPhone" + "/" + guid + "/"+sp.getRole()+ "/"+day
						+ "/" + Constant.PAGEINDEX + "/" + "10";
				String jsonData = NetworkTool.getContent(url);
				if (jsonData != null && !jsonData.contains("NetWorkErr")) {
					
					// Search results are not written to the cache (i_flag 0). A search with no
					// rows clears the list through SEARMSG_EMPTY.
					parseSentMsg(jsonData, 3, 0,0);//(flag:0はじめ,1刷新,2の下、3は捜す)
				} else {
					myHandler.sendEmptyMessage(NETWORK_ERR);
				}
			}
			
		};


	/**
	 * 暂停事件的触发
	 */
	@Override
	protected void onPause() {
		// Stores this class in Constant.ACTIVITYNAME each time the screen is paused.
		Constant.ACTIVITYNAME = ACTIVITY_TAG;
		super.onPause();
	}

	/**
	 * Activity结束时执行
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		popupWindow.dismiss();
		myHandler.removeCallbacks(getSimMsgRunnable);
		// Pairs with registerBroadcast in onCreate, so the receiver stops getting broadcasts once
		// the activity is destroyed.
		unregisterReceiver(receiver);
	}
	

}
