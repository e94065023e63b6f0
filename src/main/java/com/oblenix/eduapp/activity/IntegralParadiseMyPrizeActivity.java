/*
 * Lists the user's prize deliveries in a DynamicListView that supports pull-to-refresh and
 * load-more, and lets the user edit the delivery address and phone for an item. Worker threads
 * fetch pages from the server, myPrizeJsonData parses each response into myPrizeList, and a
 * message code is sent to the handler, which creates or updates MyPrizeAdapter on the UI thread.
 * The flag field tracks the next page offset for load-more, and Constant.Num receives the server's
 * total count. Tapping an item stores clickPosition and myPrize and opens the edit dialog. Saving
 * posts saveData's JSON on a thread, and on success the handler writes the edited values back into
 * that item.
 */
package com.oblenix.eduapp.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.adapter.MyPrizeAdapter;
import com.oblenix.eduapp.entity.MyPrize;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Calculation;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.DateFormatUtil;
import com.oblenix.eduapp.util.DialogTwoEditUtil;
import com.oblenix.eduapp.util.DynamicListView;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分乐园—我的奖品页面
 */
public class IntegralParadiseMyPrizeActivity extends BaseActivity implements DynamicListView.DynamicListViewListener, View.OnClickListener {

	private Button btn_back;
	private DynamicListView myPrizeListView;

	/**
	 * These are the message codes that worker threads send to the handler, which switches on them.
	 */
	private static final int MYPRIZE_OK = 0X1, MYPRIZE_EMPTY = 0X2, MYPRIZE_ERR = 0X3, MYPRIZE_REFRESH = 0x4,
			MYPRIZE_LOADING = 0x5, NETWORK_ERR = 0x6, SAVE_OK = 0x7, SAVE_ERR = 0x8;
	/**
	 * Offset added to Constant.PAGEINDEX for the next load-more request. It is reset to 1 by
	 * refresh and incremented after each load-more that returns rows.
	 */
	int flag = 1;
	
	private List<MyPrize> myPrizeList;
	private MyPrizeAdapter adapter;
	private View.OnClickListener myListener;

	/**
	 * These fields are written by the item listener and the dialog, read by saveRunnable and
	 * saveData on a worker thread, and then used by the SAVE_OK handler case.
	 */
	private String editAdress, editPhone; // 编辑的收货地址、电话号码
	private int clickPosition; // 点击的item位置
	private MyPrize myPrize; // 要更新的奖品
	private SharePreferenceUtil sp; // 用户信息

	/**
	 * Built in a field initializer with no Looper argument, so it runs on the thread that creates
	 * the activity. All adapter and list-view changes happen here.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MYPRIZE_OK:// 初始化数据
				// The first successful load creates the adapter and attaches the item listener,
				// and later loads only replace its list.
				if (adapter == null) {
					adapter = new MyPrizeAdapter(context, myPrizeList);
					myPrizeListView.setAdapter(adapter);
					adapter.setOnClickListener(myListener);
				} else {
					adapter.setMyPrizeList(myPrizeList);
				}
				progressDismiss();
				break;
			case MYPRIZE_EMPTY:
				// The empty-data toast appears only when nothing has been shown yet.
				if (adapter == null)
					showToast("暂无数据");
				progressDismiss();
				break;
			case MYPRIZE_ERR:
				showToast("数据加载失败");
				progressDismiss();
				break;
			case MYPRIZE_REFRESH:
				if (adapter != null)
					adapter.setMyPrizeList(myPrizeList);
				else if (myPrizeList != null) {
					adapter = new MyPrizeAdapter(context, myPrizeList);
					myPrizeListView.setAdapter(adapter);
					adapter.setOnClickListener(myListener);
				}
				myPrizeListView.doneRefresh();
				break;
			case MYPRIZE_LOADING:
				if (adapter != null) {
					// If the adapter already holds at least the server total from the last parse,
					// the user is told there is nothing newer instead of rows being appended.
					if (adapter.getCount() >= Constant.Num) {
						showToast("已是最新数据");
					} else
						adapter.addMyPrizeList(myPrizeList);
				} else if (myPrizeList != null) {
					adapter = new MyPrizeAdapter(context, myPrizeList);
					myPrizeListView.setAdapter(adapter);
					adapter.setOnClickListener(myListener);
				}
				myPrizeListView.doneMore();
				break;
			case NETWORK_ERR:
				progressDismiss();
				if (NetWorkUtil.isNetworkAvailable(context)) {
					showToast("数据请求失败，稍后重试");
				} else {
					showToast("网络无连接");
				}
				myPrizeListView.doneRefresh();
				myPrizeListView.doneMore();
				break;
			// Applies the saved values to the local item, so the row updates without fetching
			// again.
			case SAVE_OK: {
				myPrize.setAddress(editAdress);
				myPrize.setPhone(editPhone);
				adapter.setMyPrize(clickPosition, myPrize);
				showToast("派送信息保存成功");
				break;
			}
			case SAVE_ERR: {
				showToast("派送信息保存失败");
				break;
			}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integralparadise_myprize);
		initView();
		initData();
	}

	public void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		myPrizeListView = (DynamicListView) findViewById(R.id.myPrizeListView);
		// 设置滑动到最底部不加载数据
		myPrizeListView.setDoMoreWhenBottom(false);
		// 设置监听器
		myPrizeListView.setOnRefreshListener(this);
		myPrizeListView.setOnMoreListener(this);
		btn_back.setOnClickListener(this);
		myListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag that the adapter sets on the clicked view holds the item's position in
				// the list.
				clickPosition = (Integer) v.getTag();
				myPrize = adapter.getItem(clickPosition);
				editDeliveryDialog("编辑派送地址和电话", myPrize.getAddress(), myPrize.getPhone());
			}
		};

	}

	public void initData() {
		sp = getSharePreferenceUtil();
		// The first page is fetched off the UI thread, and its result comes back through the
		// handler as MYPRIZE_OK, MYPRIZE_EMPTY, MYPRIZE_ERR or NETWORK_ERR.
		new Thread(myPrizeRunnable).start();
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

	public void myPrizeJsonData(String myPrizeJsonData, int h_flag, int i_flag) {

		try {
			JSONObject jsonObject = new JSONObject(myPrizeJsonData);
			// The response must have a "Rows" array and a "Total" count. Total is stored in
			// Constant.Num for the load-more check, and a missing key throws JSONException, which
			// sends MYPRIZE_ERR.
			JSONArray jsonArray = new JSONArray(jsonObject.get("Rows").toString());
			Constant.Num = Integer.parseInt(jsonObject.get("Total").toString());
			if (jsonArray.length() > 0) {
				List<MyPrize> rows = new ArrayList<MyPrize>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jObject = new JSONObject(jsonArray.get(i).toString());
					String Courier = jObject.getString("Courier");
					String address = jObject.getString("address");

					String createTime = "";
					if (jObject.getString("createTime") != null) {
						createTime = DateFormatUtil.parseDate(jObject.getString("createTime"));
					}

					String dealTime = "";
					// dealTime stays empty when the server sends JSON null, which getString
					// returns as the text "null".
					if (jObject.getString("dealTime") != null && !jObject.getString("dealTime").equals("null")) {
						dealTime = DateFormatUtil.parseDate(jObject.getString("dealTime"));
					}

					String guid = jObject.getString("guid");
					String no = jObject.getString("no");

					String phone = jObject.getString("phone");

					String prizeGuid = jObject.getString("prizeGuid");

					String prizeImg = jObject.getString("prizeImg");

					String prizeName = jObject.getString("prizeName");

					String rmk = jObject.getString("rmk");

					int dealState = jObject.getInt("dealState");
					int type = jObject.getInt("type");

					MyPrize myPrize = new MyPrize(guid, prizeName, no, type, createTime, dealState, dealTime, Courier,
							address, phone, prizeGuid, prizeImg, rmk);
					rows.add(myPrize);

				}
				// A new list object is assigned only when rows were parsed. loadMoreRunnable
				// relies on this change of reference to tell whether a page brought rows.
				myPrizeList = rows;

				// Only the initial load (h_flag 0) sends MYPRIZE_OK here. Refresh and load-more
				// send their own messages after this returns.
				if(h_flag==0){
					handler.sendEmptyMessage(MYPRIZE_OK);
				}


			} else {
				// When the array is empty, myPrizeList keeps its previous reference.
				handler.sendEmptyMessage(MYPRIZE_EMPTY);
			}

		} catch (JSONException e) {
			handler.sendEmptyMessage(MYPRIZE_ERR);
			e.printStackTrace();
		}

	}

	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh) {
		if (isRefresh) {
			new Thread(downRefreshRunnable).start();
		} else {
			new Thread(loadMoreRunnable).start();
		}
		// Returns at once, and the worker thread later ends the refresh or more indicator through
		// the handler.
		return false;
	}

	public void editDeliveryDialog(String title, String msg1, String msg2) {

		final DialogTwoEditUtil.Builder builder = new DialogTwoEditUtil.Builder(context,0);

		builder.setTitle(title);
		builder.setMessage1(msg1);
		builder.setMessage2(msg2);
		builder.setPositiveButton("保存", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				editAdress = builder.getMessage1();
				editPhone = builder.getMessage2();
				System.out.println("编辑后的地址：" + editAdress + "电话：" + editPhone);
				// A blank field keeps the item's current value, so only the fields the user
				// actually typed are changed.
				if (editAdress == null || editAdress.length() == 0)
					editAdress = myPrize.getAddress();
				if (editPhone == null || editPhone.length() == 0)
					editPhone = myPrize.getPhone();
				new Thread(saveRunnable).start();
				dialog.cancel();
			}
		});

		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.create().show();
	}


	// 提交的json数据包含guid、phone、address
	public String saveData(){
		// Reads myPrize, editPhone and editAdress, so these must be set before saveRunnable
		// starts, as the dialog's save button does.
		JSONObject job = new JSONObject();
		try {
			job.put("guid",myPrize.getGuid());
			job.put("phone",editPhone);
			job.put("address",editAdress);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return job.toString();
	}
	Runnable myPrizeRunnable = new Runnable() {

		@Override
		public void run() {
			// The URL is the base, the user guid, the page index and a page size of 10.
			String url = DataConstant.HttpUrl + "PersonInfo/GetMyPrizeDelivery/" + sp.getGuid() + "/"
					+ Constant.PAGEINDEX + "/10";

			String jsonData = NetworkTool.getContent(url);
			if (jsonData != null && !jsonData.contains("NetWorkErr")) {
				myPrizeJsonData(jsonData, 0, 1);
			} else {
				handler.sendEmptyMessage(NETWORK_ERR);
			}

		}
	};

	Runnable downRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			Calculation.calculate(2);
			String url = DataConstant.HttpUrl + "PersonInfo/GetMyPrizeDelivery/" + sp.getGuid() + "/"
					+ Constant.PAGEINDEX  + "/10";

			String jsonData = NetworkTool.getJsonData(url);// 获得数据
			if (!jsonData.contains("NetWorkErr")) {
				myPrizeJsonData(jsonData, 1, 1);
				// Resets the offset so the next load-more requests the page after PAGEINDEX. For
				// example, if PAGEINDEX is p, the next load-more asks for p+1, and after that
				// succeeds flag becomes 2, so the one after asks for p+2.
				flag = 1;
				handler.sendEmptyMessage(MYPRIZE_REFRESH);
			} else
				handler.sendEmptyMessage(NETWORK_ERR);
		}
	};

	Runnable loadMoreRunnable = new Runnable() {
		@Override
		public void run() {
			Calculation.calculate(2);
			String url = DataConstant.HttpUrl + "PersonInfo/GetMyPrizeDelivery/" + sp.getGuid()
			+ "/" + (Constant.PAGEINDEX + flag) +  "/10";
			String jsonData = NetworkTool.getJsonData(url);// 获得数据
			if (!jsonData.contains("NetWorkErr")) {
				// Keeps the current reference so that, after parsing, a changed reference shows
				// the page had rows. An empty page or a parse error leaves it unchanged, and flag
				// does not advance.
				final List<MyPrize> previous = myPrizeList;
				myPrizeJsonData(jsonData, 1, 0);
				if (myPrizeList != previous) {
					flag++;
					handler.sendEmptyMessage(MYPRIZE_LOADING);
				} else
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (adapter != null && adapter.getCount() >= Constant.Num)
								showToast("已是最新数据");
							myPrizeListView.doneMore();
						}
					});
			} else
				handler.sendEmptyMessage(NETWORK_ERR);
		}
	};

	Runnable saveRunnable = new Runnable() {
		@Override
		public void run() {
			String url = DataConstant.HttpUrl + "PersonInfo/UpdateDeliveryInfo";
			String result = NetworkTool.postDataClient(url,saveData());
			// The save counts as successful only when the response text contains "OK". A null
			// response or any other text sends SAVE_ERR.
			if(result!=null&&result.contains("OK")){
				handler.sendEmptyMessage(SAVE_OK);
			}else{
				handler.sendEmptyMessage(SAVE_ERR);
			}
		}
	};
}
