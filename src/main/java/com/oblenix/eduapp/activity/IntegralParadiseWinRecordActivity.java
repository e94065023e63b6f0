/*
 * Shows a paged list of prize-win records fetched from the server, with the endpoint chosen by the
 * "flag" intent extra. The first load, pull-to-refresh and load-more each run on a new thread.
 * Each builds a URL from the base address, endpoint path, school guid, page number and a page size
 * of 10, and winRecordJsonData parses the reply into winRecordList. A message code is then posted
 * to the handler, which updates the adapter and the list's spinners on the UI thread. The field
 * winRecordList carries parsed rows from worker to handler, flag counts pages loaded after the
 * first, and Constant.Num keeps the server's Total for the load-more limit.
 */
package com.oblenix.eduapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.adapter.WinRecordAdapter;
import com.oblenix.eduapp.entity.WinRecord;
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

public class IntegralParadiseWinRecordActivity extends BaseActivity implements DynamicListView.DynamicListViewListener, View.OnClickListener {
	private final static int WINRECORD_OK = 1;
	private final static int WINRECORD_EMPTY = 2;
	private final static int WINRECORD_ERR = 3;
	private final static int WINRECORD_REFRESH = 4;
	private final static int WINRECORD_LOADING = 5;
	private final static int NETWORK_ERR = 6;
	private Button btn_back;
	private DynamicListView winRecordListView;
	private WinRecordAdapter adapter;
	private String mFlag;
	private SharePreferenceUtil sp;
	private String WINRECORDURL;
	int flag = 1;
	private List<WinRecord> winRecordList;

	/**
	 * Turns each message code from the worker threads into adapter updates and toasts, reading the
	 * winRecordList those threads just assigned.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WINRECORD_OK:
				for (int i = 0; i < winRecordList.size(); i++) {
					System.out
							.println(winRecordList.get(i).getUserName());
				}
				// The first successful load creates and attaches the adapter; later loads swap in
				// the new list.
				if (adapter == null) {
					adapter = new WinRecordAdapter(context,
							winRecordList);
					winRecordListView.setAdapter(adapter);
				} else {
					adapter.setWinRecordList(winRecordList);
				}
				progressDismiss();
				break;
			case WINRECORD_EMPTY:
				// The "no data" toast appears only when nothing is shown yet, so an empty refresh
				// leaves existing rows and stays silent.
				if (adapter == null) {
					showToast("暂无数据");
				}
				progressDismiss();
				break;
			case WINRECORD_ERR:
				showToast("数据加载失败");
				progressDismiss();
				break;
			case WINRECORD_REFRESH:
				if (adapter != null) {
					adapter.setWinRecordList(winRecordList);
				} else if (winRecordList != null) {
					adapter = new WinRecordAdapter(context,
							winRecordList);
					winRecordListView.setAdapter(adapter);
				}
				winRecordListView.doneRefresh();
				break;
			case WINRECORD_LOADING:
				if (adapter != null) {
					// Constant.Num holds the server's Total, so once the adapter already shows
					// that many rows nothing is appended; for example, with Total 23 and 23 rows
					// shown the toast appears.
					if (adapter.getCount() >= Constant.Num) {
						showToast("已是最新数据");
					} else if (winRecordList != null) {
						adapter.addWinRecordList(winRecordList);
					}
				} else if (winRecordList != null) {
					adapter = new WinRecordAdapter(context,
							winRecordList);
					winRecordListView.setAdapter(adapter);
				}
				winRecordListView.doneMore();
				break;
			case NETWORK_ERR:
				progressDismiss();
				if (NetWorkUtil.isNetworkAvailable(context)) {
					showToast("数据请求失败，稍后重试");
				} else {
					showToast("网络无连接");
				}
				// All three runnables can send NETWORK_ERR, so both the refresh and the load-more
				// indicators are stopped.
				winRecordListView.doneRefresh();
				winRecordListView.doneMore();
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integralparadise_winrecord);
		initView();
		initData();
	}


	public void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);

		winRecordListView = (DynamicListView) findViewById(R.id.winRecordListView);
		winRecordListView.setDoMoreWhenBottom(false);
		// Refresh and load-more both arrive at onRefreshOrMore, which tells them apart by
		// isRefresh.
		winRecordListView.setOnRefreshListener(this);
		winRecordListView.setOnMoreListener(this);
		btn_back.setOnClickListener(this);
	}


	public void initData() {
		sp = getSharePreferenceUtil();
		mFlag = getIntent().getStringExtra("flag");
		// Any other flag value, or no extra, leaves WINRECORDURL unset.
		if (mFlag != null) {
			if (mFlag.equals("playTogether")) {
				WINRECORDURL = "PersonInfo/GetPlayWinRecord/";
			}
			if (mFlag.equals("luckDraw")) {
				WINRECORDURL = "PersonInfo/GetLotteryWinRecord/";
			}
		}
		new Thread(winRecordRunnable).start();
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


	Runnable winRecordRunnable = new Runnable() {
		public void run() {
			// Builds the first page's URL, e.g. base + "PersonInfo/GetPlayWinRecord/" + guid + "/"
			// + PAGEINDEX + "/10".
			String url = DataConstant.HttpUrl + WINRECORDURL
					+ sp.getSchGuid() + "/" + Constant.PAGEINDEX + "/10";
			String jsonData = NetworkTool.getContent(url);
			// A null reply or one containing "NetWorkErr" is treated as a network failure.
			if (jsonData != null && !jsonData.contains("NetWorkErr")) {
				// h_flag 0 makes the parser itself post WINRECORD_OK.
				winRecordJsonData(jsonData, 0, 1);
			} else {
				handler.sendEmptyMessage(NETWORK_ERR);
			}
		};
	};
	Runnable downRefreshRunnable = new Runnable() {
		public void run() {
			Calculation.calculate(2);
			String url = DataConstant.HttpUrl + WINRECORDURL
					+ sp.getSchGuid()
					+ "/" + Constant.PAGEINDEX + "/" + 10;
			String jsonData = NetworkTool.getJsonData(url);
			if (!jsonData.contains("NetWorkErr")) {
				// h_flag 1 stops the parser from posting WINRECORD_OK, so only WINRECORD_REFRESH
				// follows. flag goes back to 1, so the next load-more asks for the page after the
				// first again.
				winRecordJsonData(jsonData, 1, 1);
				flag = 1;
				handler.sendEmptyMessage(WINRECORD_REFRESH);
			} else {
				handler.sendEmptyMessage(NETWORK_ERR);
			}

		}
	};
	Runnable loadMoreRunnable = new Runnable() {
		public void run() {
			Calculation.calculate(2);

			String url = DataConstant.HttpUrl + WINRECORDURL
					+ sp.getSchGuid()
					+ "/" + (Constant.PAGEINDEX + flag) + "/" + 10;
			String jsonData = NetworkTool.getJsonData(url);
			if (!jsonData.contains("NetWorkErr")) {
				// The list is cleared first so that a page with no rows leaves it null. The null
				// check below then keeps flag from advancing, and the handler appends nothing.
				winRecordList = null;
				winRecordJsonData(jsonData, 1, 0);
				if (winRecordList != null)
					flag++;
				handler.sendEmptyMessage(WINRECORD_LOADING);
			} else {
				handler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};

	/**
	 * Parses "Rows" into a fresh winRecordList and stores "Total" in Constant.Num. It posts
	 * WINRECORD_OK only when rows exist and h_flag is 0, WINRECORD_EMPTY whenever Rows is empty
	 * (whatever h_flag is), and WINRECORD_ERR on a JSONException.
	 */
	public void winRecordJsonData(String myPrizeJsonData, int h_flag, int i_flag) {
		try {
			JSONObject jsonObject = new JSONObject(myPrizeJsonData);
			JSONArray jsonArray = new JSONArray(jsonObject.get("Rows")
					.toString());

			int num = Integer.parseInt(jsonObject.get("Total").toString());
			Constant.Num = num;
			if (jsonArray.length() > 0) {
				System.out.println("解析数据");
				// A new list per reply means the handler's set or add calls receive only this
				// page's rows.
				winRecordList = new ArrayList<WinRecord>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jObject = new JSONObject(jsonArray.get(i)
							.toString());
					String no = jObject.getString("no");
					// prizeTime is passed through DateFormatUtil.parseDate before it is stored.
					String prizeTime = DateFormatUtil.parseDate(jObject
							.getString("prizeTime"));
					String prizeImg = jObject.getString("prizeImg");
					String prizeName = jObject.getString("prizeName");
					String userName = jObject.getString("userName");
					WinRecord winRecord = new WinRecord(no, userName, prizeName,
							prizeTime, prizeImg);
					winRecordList.add(winRecord);
				}
				if (h_flag == 0) {
					handler.sendEmptyMessage(WINRECORD_OK);
				}
			} else {
				handler.sendEmptyMessage(WINRECORD_EMPTY);
			}
		} catch (JSONException e) {
			handler.sendEmptyMessage(WINRECORD_ERR);
			e.printStackTrace();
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
}
