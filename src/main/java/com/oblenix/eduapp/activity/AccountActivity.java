/*
 * Shows the account status and balance line together with a paged list of account records, and
 * recharges the account with a card password. Every network call runs on a new thread and ends by
 * sending a message code to myHandler, which updates the adapter, the list state and the toasts on
 * the main thread. The threads and the handler share accountList, accountDecMap, cardPwd, the page
 * offset flag and the static Constant.Num total. The first page of records is mirrored in
 * MyAccountDB, so offline or non-Wi-Fi launches can show the last fetched rows.
 */
package com.oblenix.eduapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.oblenix.eduapp.adapter.AccountAdapter;
import com.oblenix.eduapp.db.MyAccountDB;
import com.oblenix.eduapp.entity.MyAccount;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Calculation;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.DateFormatUtil;
import com.oblenix.eduapp.util.DialogEditUtil;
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

/**
 * 账号中心
 */

public class AccountActivity extends BaseActivity implements
		DynamicListView.DynamicListViewListener, AdapterView.OnItemClickListener, View.OnClickListener {
	
	/**
	 * Written to Constant.ACTIVITYNAME in onPause.
	 */
	private Class ACTIVITY_TAG = getClass();
	private String TAG = AccountActivity.class.getSimpleName();
	
	private TextView accountDecription;
	private Button btn_back,rechargeBtn;
	private DynamicListView accountListView;
	private AccountAdapter adapter;
	private SharePreferenceUtil sp;

	/**
	 * parseJsonData replaces this list with each parsed page; the handler then decides whether the
	 * adapter swaps in the new list or appends it.
	 */
	private List<MyAccount> accountList;
	
	/**
	 * Filled by parseAccountDecription on the worker thread and read by the ACCOUNT_DEC_OK branch.
	 */
	private Map<String, Object> accountDecMap;
	private MyAccountDB accountDB;
	
	/**
	 * Set by the dialog's confirm button before rechargeRunnable starts, then sent as the last URL
	 * segment.
	 */
	private String cardPwd;
	
	/**
	 * Offset added to Constant.PAGEINDEX for the next load-more. A pull-down refresh resets it to
	 * 1, and each non-error load-more increments it, so successive load-mores ask for pages
	 * PAGEINDEX+1, then PAGEINDEX+2.
	 */
	private int flag = 1;
	
	/**
	 * Message codes: 1 to 6 drive the record list, 7 and 8 the description line, and 9 to 11 the
	 * recharge result.
	 */
	private static final int ACCOUNT_OK = 1;//网络正常，有数据
	private static final int ACCOUNT_EMPTY = 2;//无数据
	private static final int ACCOUNT_ERR = 3;//数据解析异常
	private static final int ACCOUNT_REFRESH = 4;
	private static final int ACCOUNT_LOADING = 5;
	private static final int NETWORK_ERR = 6;//网络异常
	
	private static final int ACCOUNT_DEC_OK = 7;
	private static final int ACCOUNT_DEC_ERR = 8;
	
	private static final int RECHARGE_OK = 9;
	private static final int RECHARGE_ERR = 10;
	private static final int RECHARGE_NO = 11;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		initView();
		initData();
	}
	
	public void initView(){
		accountDecription = (TextView) findViewById(R.id.accountDecription);
		btn_back = (Button) findViewById(R.id.btn_back);
		rechargeBtn = (Button) findViewById(R.id.rechargeBtn);
		accountListView = (DynamicListView) findViewById(R.id.accountList);
		
		//listView相关
		accountListView.setDoMoreWhenBottom(false);// 是否下拉到最底部自动刷新
		accountListView.setOnRefreshListener(this);
		accountListView.setOnMoreListener(this);
		accountListView.setOnItemClickListener(this);
		
		//setClickListener
		btn_back.setOnClickListener(this);
		rechargeBtn.setOnClickListener(this);
	}
	
	public void initData(){
		sp = getSharePreferenceUtil();
		accountDB = new MyAccountDB(context);
		
		if (NetWorkUtil.isNetworkAvailable(context)) {
			//有网络无wifi,本地无数据，则联网请求数据，如有数据，则加载本地数据
			//有网络有wifi,优先加载服务器数据
			if (NetWorkUtil.isWifi(context)) {
				accountList = accountDB.getAll();
				adapter = new AccountAdapter(context, accountList);
				accountListView.setAdapter(adapter);
				
				accountListView.doRefresh();
				new Thread(getAccountDetailRunnable).start();
			}else{
				if (accountDB.getAll().size()==0) {
					accountListView.doRefresh();
					new Thread(getAccountDetailRunnable).start();
				}else{
					accountList = accountDB.getAll();
					adapter = new AccountAdapter(context, accountList);
					accountListView.setAdapter(adapter);
				}
			}
		}else{//无网络
			showToast("网络无连接");
			accountList = accountDB.getAll();
			adapter = new AccountAdapter(context, accountList);
			accountListView.setAdapter(adapter);
		}
		
		//账户描述
		new Thread(accountDecriptionRunnable).start();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.rechargeBtn://充值
				rechargeDialog();
				break;
			default:
				break;
		}
	}

	/**
	 * 获取账户描述
	 * */
	Runnable accountDecriptionRunnable = new Runnable() {
		@Override
		public void run() {
			String url = DataConstant.HttpUrl + "PersonInfo/GetMoneyOrPoints/" + sp.getGuid() + "/0/" + sp.getRole();
			String result = NetworkTool.getContent(url);
			System.out.println("账户描述：  " + result);
			if (result != null && !result.contains("NetWorkErr")) {
				// Parsing runs on this worker thread; only the resulting message reaches the main
				// thread.
				parseAccountDecription(result);
			}else{
				myHandler.sendEmptyMessage(ACCOUNT_DEC_ERR);
			}
		}
	};
	//解析账户描述
	public void parseAccountDecription(String json) {
		try {
			// All four keys are required; a missing one throws JSONException and the line falls
			// back to ACCOUNT_DEC_ERR.
			JSONObject job = new JSONObject(json);
			accountDecMap = new HashMap<String, Object>();
			accountDecMap.put("moneyOrPoints", job.getString("moneyOrPoints"));
			accountDecMap.put("totalPoints", job.getString("totalPoints"));
			accountDecMap.put("frozenPoints", job.getString("frozenPoints"));
			accountDecMap.put("akState", job.getInt("akState"));
			myHandler.sendEmptyMessage(ACCOUNT_DEC_OK);
		} catch (JSONException e) {
			e.printStackTrace();
			myHandler.sendEmptyMessage(ACCOUNT_DEC_ERR);
		}
	}
	
	
	/**
	 * 获取消费明细
	 * */
	Runnable getAccountDetailRunnable = new Runnable() {
		@Override
		public void run() {
			// Requests the first page (Constant.PAGEINDEX) with 10 records per page.
			String url = DataConstant.HttpUrl + "PersonInfo/GetAccountRecords/" + sp.getGuid() + "/" + Constant.PAGEINDEX + "/10";
			String result = NetworkTool.getJsonData(url);
			if (!result.contains("NetWorkErr")) {
				// The local table is cleared only after a reply without the error marker, so a
				// failed request keeps the cached rows. Flags 0 and 1 make the parse send
				// ACCOUNT_OK and write each row to the database.
				accountDB.delete();
				parseJsonData(result, 0, 1);
			}else{
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};

	/**
	 * 下拉刷新
	 */
	Runnable downRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			Calculation.calculate(2);
			String url = DataConstant.HttpUrl + "PersonInfo/GetAccountRecords/" + sp.getGuid() + "/" + Constant.PAGEINDEX + "/10";
			String jsonData = NetworkTool.getJsonData(url);
			if (!jsonData.contains("NetWorkErr")) {
				accountDB.delete();
				// h_flag 1 suppresses ACCOUNT_OK; ACCOUNT_REFRESH is sent next and is still sent
				// after the parse reports ACCOUNT_EMPTY or ACCOUNT_ERR.
				parseJsonData(jsonData, 1, 1);
				flag = 1;
				myHandler.sendEmptyMessage(ACCOUNT_REFRESH);
			}else{
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};
	
	/**
	 * 上拉刷新
	 */
	Runnable loadMoreRunnable = new Runnable() {
		@Override
		public void run() {
			Calculation.calculate(2);
			// Page number is PAGEINDEX plus flag, with 10 records per page.
			String url = DataConstant.HttpUrl + "PersonInfo/GetAccountRecords/" + sp.getGuid() + "/" + (Constant.PAGEINDEX + flag) + "/10";
			String jsonData = NetworkTool.getJsonData(url);
			if (!jsonData.contains("NetWorkErr")) {
				// i_flag 0 keeps later pages out of the database, so the cache holds only the
				// first page.
				parseJsonData(jsonData, 1, 0);
				// Incremented after any reply without the error marker, including an empty page.
				flag++;
				myHandler.sendEmptyMessage(ACCOUNT_LOADING);
			}else{
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};
	
	/**
	 * 充值
	 * */
	Runnable rechargeRunnable = new Runnable() {
		@Override
		public void run() {
			String url = DataConstant.HttpUrl + "PersonInfo/RechargeAccount/" + sp.getGuid() + "/" + sp.getName() + "/" + cardPwd;
			System.out.println("充值：" + DataConstant.HttpUrl + "PersonInfo/RechargeAccount/" + sp.getGuid() + "/" + sp.getName());
			String result = NetworkTool.getContent(url);
			System.out.println("result:" + result);
			if (result != null && !result.contains("NetWorkErr")) {
				// The three substring tests are independent: a reply matching several markers
				// sends several messages, and a reply matching none sends nothing.
				if (result.contains("OK")) {
					myHandler.sendEmptyMessage(RECHARGE_OK);
				}
				if (result.contains("ERR")) {
					myHandler.sendEmptyMessage(RECHARGE_ERR);
				}
				if (result.contains("NO")) {
					myHandler.sendEmptyMessage(RECHARGE_NO);
				}
			}
		}
	};
	
	Handler myHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case ACCOUNT_OK://有数据，且加载成功
					// The adapter is still null when the first fetch started with nothing cached,
					// for example on mobile data with an empty table.
					if (adapter == null) {
						adapter = new AccountAdapter(context, accountList);
						accountListView.setAdapter(adapter);
					} else {
						adapter.setAccountList(accountList);
					}
					progressDismiss();
					break;
				case ACCOUNT_EMPTY:// 无数据
					// The toast appears only when nothing is on screen yet; existing rows stay if
					// an adapter already exists.
					if (adapter == null) {
						showToast("暂无数据");
					}
					progressDismiss();
					break;
				case ACCOUNT_ERR:// 解析异常
					showToast("数据加载失败");
					progressDismiss();
					break;
				case ACCOUNT_REFRESH://下拉刷新
					if (adapter != null) {
						adapter.setAccountList(accountList);
					} else {
						if (accountList != null) {
							adapter = new AccountAdapter(context, accountList);
							accountListView.setAdapter(adapter);
						}
					}
					accountListView.doneRefresh();
					break;
				case ACCOUNT_LOADING://上拉刷新
					if (adapter != null) {
						// Constant.Num holds the Total from the latest parse. With Total 25, pages
						// add 10, then 10 (20 < 25), then 5, giving 25. The next load-more finds
						// 25 >= 25, drops the fetched page and shows the toast.
						if (adapter.getCount() >= Constant.Num) {
							accountListView.doneMore();
							showToast("没有更多数据");
						} else {
							adapter.addAccountList(accountList);
						}
					} else {
						if (accountList != null) {
							adapter = new AccountAdapter(context, accountList);
							accountListView.setAdapter(adapter);
						}
					}
					// Ends the loading footer on every path of this branch, including the one that
					// already called doneMore.
					accountListView.doneMore();
					break;
				case NETWORK_ERR://网络异常
					// Connectivity is checked again only to choose the message; both list states
					// are then reset and any progress dialog dismissed.
					if (NetWorkUtil.isNetworkAvailable(context)) {
						showToast("数据请求失败，稍后重试");
					} else {
						showToast("网络无连接");
					}
					accountListView.doneRefresh();
					accountListView.doneMore();
					progressDismiss();
					break;
				case ACCOUNT_DEC_OK:
					// Only moneyOrPoints and akState are shown. akState 1 reads as normal and any
					// other value as frozen.
					String currentMoney = accountDecMap.get("moneyOrPoints").toString();
					accountDecMap.get("totalPoints").toString();
					accountDecMap.get("frozenPoints").toString();
					String state = accountDecMap.get("akState").toString();
					if (state.equals("1")) {
						state = "正常";
					}else{
						state = "冻结";
					}
					accountDecription.setText("当前账户状态:" + state + ";  余额:" + currentMoney + "元" );
					break;
				case ACCOUNT_DEC_ERR:
					
					break;
					
				case RECHARGE_OK:
					showToast("充值成功");
					// After a recharge the description is fetched again and page one is reloaded
					// through the refresh path. A Constant.SCORE_REFRESH broadcast is then sent so
					// receivers registered for it can update.
					new Thread(accountDecriptionRunnable).start();
					onRefreshOrMore(accountListView, true);
					
					Intent intent = new Intent(Constant.SCORE_REFRESH);
					sendBroadcast(intent);
					break;
					
				case RECHARGE_ERR:
					showToast("充值失败，请稍后重试");
					break;
					
				case RECHARGE_NO:
					showToast("充值密码不存在");
					break;
					
				default:
					break;
			}
		};
	};

	/**
	 * 解析消费明细
	 * h_flag为0时通知列表加载完成，i_flag为1时同时写入本地数据库
	 * */
	public void parseJsonData(String jsonData, int h_flag, int i_flag) {
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			// The reply carries a Rows array and a Total count; Total goes into the static
			// Constant.Num that the load-more branch compares against.
			JSONArray jsonArray = new JSONArray(jsonObject.get("Rows").toString());
			int num = Integer.parseInt(jsonObject.get("Total").toString());
			Constant.Num = num;
			// When Total is 0, accountList keeps its previous value and only ACCOUNT_EMPTY is
			// sent.
			if (num > 0) {
				accountList = new ArrayList<MyAccount>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jObject = new JSONObject(jsonArray.get(i).toString());
					String discription = jObject.getString("discription");
					String change = jObject.getString("change");
					String surplus = jObject.getString("surplus");
					String time = jObject.getString("time");
					// A missing, empty or literal "null" time becomes an empty string instead of
					// being formatted.
					if (time != null && !time.equals("null") && time.length() > 0) {
						time = DateFormatUtil.parseDate(time);
					}else{
						time = "";
					}
					MyAccount account = new MyAccount(discription, change, surplus, time);
					accountList.add(account);
					if (i_flag == 1) {
						accountDB.insert(account);
					}
				}
				if (h_flag == 0) {
					myHandler.sendEmptyMessage(ACCOUNT_OK);
				}
			}else{
				myHandler.sendEmptyMessage(ACCOUNT_EMPTY);
			}
		} catch (JSONException e) {
			// One bad field aborts the whole parse. Rows already inserted stay in the database,
			// and accountList holds the partial page.
			myHandler.sendEmptyMessage(ACCOUNT_ERR);
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * 刷新和加载更多
	 * */
	@Override
	public boolean onRefreshOrMore(DynamicListView listView, boolean isRefresh) {
		// Every call starts a fresh thread, so quick repeated gestures can run requests at the
		// same time.
		if (isRefresh) {
			new Thread(downRefreshRunnable).start();
		} else {
			new Thread(loadMoreRunnable).start();
		}
		return false;
	}

	
	/**
	 * 充值对话框
	 * */
	public void rechargeDialog(){
		final DialogEditUtil.Builder builder = new DialogEditUtil.Builder(context, 2);
		builder.setTitle("充值");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The password is read before the thread starts, so the runnable sends the text
				// entered at confirmation, even when it is empty.
				cardPwd = builder.getMessage();
				new Thread(rechargeRunnable).start();
				dialog.cancel();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}



	@Override
	protected void onPause() {
		// Stores this activity's class in the shared Constant.ACTIVITYNAME each time it pauses,
		// before the base class handles the pause.
		Constant.ACTIVITYNAME = ACTIVITY_TAG;
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	
}
