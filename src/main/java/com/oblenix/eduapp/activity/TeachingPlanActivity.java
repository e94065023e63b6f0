/*
 * Shows a paged list of teaching plans for one class or for the current user, fetched from a
 * server and cached in local tables keyed by classGuid. Loading, pull-to-refresh, load-more and
 * delete run on background threads that post message codes to the handler, which updates the
 * adapter and list view on the main thread. A long-press stores the chosen row; the option dialog
 * then broadcasts the picked option back, which either confirms a delete that runs delPlan or
 * opens the edit screen. parseJsonData, run from worker threads, writes teachingPlanList and
 * Constant.Num, and the handler reads them. The destroyed flag makes late handler work do nothing
 * once onDestroy has run.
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
import android.widget.AdapterView;
import android.widget.Button;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.adapter.TeachingPlanAdapter;
import com.oblenix.eduapp.db.ArticleDB;
import com.oblenix.eduapp.db.TeachingPlanDB;
import com.oblenix.eduapp.entity.TeachingPlan;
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

/*
 * 教案
 */
public class TeachingPlanActivity extends BaseActivity implements DynamicListView.DynamicListViewListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {
	/**
	 * Message codes sent from the worker threads; each one has a matching case in handleMessage.
	 */
	private static final int GET_DATA_OK = 1;
	private static final int GET_DATA_EMPTY = 2;
    private static final int GET_DATA_ERR = 3;
    private static final int DATA_REFRESH = 4;
    private static final int DATA_LOADING = 5;
	private static final int NETWORK_ERR = 6;
	private static final int DEL_OK = 7;
	private static final int DEL_ERR = 8;
    
	/**
	 * Copied into Constant.ACTIVITYNAME on every onPause.
	 */
	private Class ACTIVITY_TAG = getClass();
	private Button AddPlan, Back;
	/**
	 * Guid goes into the request urls and is either the class id from the intent or the user's own
	 * guid; classGuid is the key for cached rows and is stored in each parsed plan.
	 */
	private String Guid, classGuid;
	private DynamicListView TeachingPlanListView;
	private List<TeachingPlan> teachingPlanList;// 计划
	private TeachingPlanAdapter adapter;
	private View view;
	private SharePreferenceUtil sp;
	private TeachingPlanDB teachingPlanDB;
	private ArticleDB articleDB;
	/**
	 * teachingPlan, clickPosition and view are set by the long-press and read later by the
	 * receiver, delPlan and the DEL handler cases, so they always describe the last long-pressed
	 * row.
	 */
	private TeachingPlan teachingPlan; // 点击的
	int clickPosition;
	int flag = 1;
	/**
	 * Set in onDestroy and checked on the main thread, so messages that worker threads post
	 * afterwards touch no views.
	 */
	private boolean destroyed;
	/**
	 * Created with no Looper argument on the main thread, so every case below runs there and may
	 * touch the views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			case GET_DATA_OK:
				// The first successful load creates the adapter; later loads only swap its list,
				// so the list view is given an adapter once.
				if (adapter == null) {
					adapter = new TeachingPlanAdapter(context, teachingPlanList);
					TeachingPlanListView.setAdapter(adapter);
				} else {
					adapter.setTeachingPlanList(teachingPlanList);
				}
				progressDismiss();
				break;
			case GET_DATA_EMPTY:
				// The toast appears only when nothing is shown yet; if cached rows are on screen
				// they stay as they are.
				if (adapter == null) {
					showToast("暂无数据");
				}
				progressDismiss();
				break;
			case GET_DATA_ERR:
				showToast("数据加载失败");
				progressDismiss();
				break;
			case NETWORK_ERR:
				// Connectivity is checked again here to tell a missing connection apart from a
				// server failure.
				if (NetWorkUtil.isNetworkAvailable(context)) {
					showToast("数据请求失败，稍后重试");
				} else {
					showToast("网络无连接");
				}
				// Clears the highlight from a long-pressed row when its delete fails at the
				// network step; view is null until a row has been long-pressed.
				if (view != null) {
					view.setBackgroundColor(0);
				}
				// Both indicators are closed because this message does not say which request
				// failed.
				TeachingPlanListView.doneRefresh();
				TeachingPlanListView.doneMore();
				progressDismiss();
				break;
			case DEL_OK:
				showToast("删除成功");
				// The delete runnable has removed the plan from both local tables by guid. It is
				// then removed from the adapter at clickPosition, which must still point at the
				// same row.
				adapter.deleteItem(clickPosition);
				view.setBackgroundColor(0);
				break;
			case DEL_ERR:
				showToast("删除失败");
				view.setBackgroundColor(0);
				break;
			// Refresh calls parseJsonData with h_flag 1, which sends no GET_DATA_OK, so the
			// adapter is updated here. After an empty page teachingPlanList keeps its previous
			// rows.
			case DATA_REFRESH:
				System.out.println("下拉刷新时调用");
				if (adapter != null) {
					adapter.setTeachingPlanList(teachingPlanList);
				} else if (teachingPlanList != null) {
					adapter = new TeachingPlanAdapter(context, teachingPlanList);
					TeachingPlanListView.setAdapter(adapter);
				}
				TeachingPlanListView.doneRefresh();
				break;
			case DATA_LOADING:
				System.out.println("下滑加载更多时调用");
				if(adapter!=null){
					// Constant.Num holds the server Total. Example: Total 25 with 20 rows shown
					// appends the new 5 rows; at 25 rows any later page is not added and the toast
					// shows.
					if(adapter.getCount()>=Constant.Num){
						showToast("没有更多数据");
					}
					else {
						adapter.addTeachingPlanList(teachingPlanList);
					}
				}else if (teachingPlanList != null) {
					adapter = new TeachingPlanAdapter(context, teachingPlanList);
					TeachingPlanListView.setAdapter(adapter);
				}
				TeachingPlanListView.doneMore();
				break;
			}
		}

	};
	/**
	 * Loads the first page of 10 rows: h_flag 0 makes parseJsonData send GET_DATA_OK itself, and
	 * i_flag 1 caches every row.
	 */
	Runnable getListViewContent = new Runnable() {
		public void run() {
			String url = DataConstant.HttpUrl + DataConstant.GetTeachPlanListInfo + Guid + "/" + sp.getRole()
					+ "/" + Constant.PAGEINDEX + "/" + "10";
			String result = NetworkTool.getJsonData(url);
			// A null reply, or one containing the NetWorkErr marker, counts as a network failure.
			if (result != null && !result.contains("NetWorkErr")) {
				parseJsonData(result, 0, 1);
			} else {
				handler.sendEmptyMessage(NETWORK_ERR);
			}

		}
	};
	/**
	 * Receives the option picked in the dialog opened by onItemLongClick; the position follows the
	 * order the items were added there, 0 for delete and 1 for edit.
	 */
	public BroadcastReceiver dialogItemClickReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Constant.HEADTEACHER_TEACHINGPLAN_ITEM_CLICK_ACTION)) {
				int itemPosition = intent.getIntExtra("itemPosition", -1);
				if (itemPosition > -1) {
					switch (itemPosition) {
					case 0:
						// The delete request runs only through this confirm dialog, which is given
						// delPlan and the highlighted row.
						ToastUtil.showDialog(context, "确定删除吗？", delPlan, view);
						break;
					case 1:
						// 跳转到修改网页
						Intent ModifyIntent = new Intent(TeachingPlanActivity.this, TeachingPlanModifyActivity.class);
						ModifyIntent.putExtra("Title", teachingPlan.getTitle());
						ModifyIntent.putExtra("Time", teachingPlan.getTime());
						// The plan guid is passed as Link; a result code of 1 from the edit screen
						// triggers a refresh in onActivityResult.
						ModifyIntent.putExtra("Link", teachingPlan.getGuid());
						ModifyIntent.putExtra("ServiceURL", DataConstant.HttpUrl + "SpaceArticleInfo/GetArticleContent/");
						startActivityForResult(ModifyIntent, 0);
						break;
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teachingplan_headteacher);
		// Registered before the views exist and paired with unregisterReceiver in onDestroy.
		registerBroadcast();
		initView(); // 获取控件
		initData();
	}

	public void initView() {
		AddPlan = (Button) findViewById(R.id.HeadTeacher_Add);
		Back = (Button) findViewById(R.id.HeadTeacher_back);
		TeachingPlanListView = (DynamicListView) findViewById(R.id.HeadTeachingPlanList);
		TeachingPlanListView.setDoMoreWhenBottom(false);
		TeachingPlanListView.setOnRefreshListener(this);
		TeachingPlanListView.setOnMoreListener(this);
		
		AddPlan.setOnClickListener(this);
		Back.setOnClickListener(this);
		TeachingPlanListView.setOnItemClickListener(this);
		TeachingPlanListView.setOnItemLongClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.HeadTeacher_back:
			finish();
			break;

		case R.id.HeadTeacher_Add:
			Intent intent = new Intent(TeachingPlanActivity.this, TeachingPlanAddActivity.class);
			startActivityForResult(intent, 0);
			break;
		}
	}

	private void initData() {
		sp = getSharePreferenceUtil();
		teachingPlanDB = new TeachingPlanDB(context);
		articleDB = new ArticleDB(context);
		// Only roles 3 and 4 get long-press options, and only role 4 sees the add button.
		if (sp.getRole() == 4 || sp.getRole() == 3) {
			TeachingPlanListView.setOnItemLongClickListener(this);
		} else {
			TeachingPlanListView.setOnItemLongClickListener(null);
		}
		if (sp.getRole() == 4) {
			AddPlan.setVisibility(View.VISIBLE);
		} else {
			AddPlan.setVisibility(View.GONE);
		}
		// When there is no ClassGuid extra, requests use the user's guid and the cache uses a
		// fixed classGuid.
		Guid = getIntent().getStringExtra("ClassGuid");
		if (Guid == null) {
			Guid = sp.getGuid();
			classGuid = "00000000-0000-0000-0000-000000000000";
		} else {
			classGuid = Guid;
		}
		// On Wi-Fi the cache is shown and a fetch always follows; on other networks the fetch
		// happens only when the cache for this classGuid is empty; offline only the cache is
		// shown.
		if(NetWorkUtil.isNetworkAvailable(context)){
			if (NetWorkUtil.isWifi(context)) {
				teachingPlanList = teachingPlanDB.getAllBy(classGuid);// 查询数据库
				adapter = new TeachingPlanAdapter(context, teachingPlanList);
				TeachingPlanListView.setAdapter(adapter);
				TeachingPlanListView.doRefresh();
				new Thread(getListViewContent).start();
			} else {
				if (teachingPlanDB.getAllBy(classGuid).size() == 0) {// 查询数据库
					// 线程加载
					TeachingPlanListView.doRefresh();
					new Thread(getListViewContent).start();
				} else {
					// 数据库存在，显示本地数据库内容
					teachingPlanList = teachingPlanDB.getAllBy(classGuid);// 查询数据库
					adapter = new TeachingPlanAdapter(context, teachingPlanList);
					TeachingPlanListView.setAdapter(adapter);
				}
			}
		}else {
			showToast("网络无连接");
			teachingPlanList = teachingPlanDB.getAllBy(classGuid);// 查询数据库
			adapter = new TeachingPlanAdapter(context, teachingPlanList);
			TeachingPlanListView.setAdapter(adapter);
		}
	}

	/**
	 * h_flag 0 makes this method send GET_DATA_OK itself, while 1 leaves the follow-up message to
	 * the caller; i_flag 1 inserts every parsed row into the local table. A non-empty Rows array
	 * replaces teachingPlanList with a new list, an empty one leaves it untouched and sends
	 * GET_DATA_EMPTY, and a JSON error sends GET_DATA_ERR.
	 */
	public void parseJsonData(String josnData, int h_flag, int i_flag) {
		try {
			JSONObject job2 = new JSONObject(josnData);
			JSONArray array = job2.getJSONArray("Rows");
			int num = Integer.parseInt(new JSONObject(josnData).getString("Total"));
			// Total is stored before Rows is checked, so even an empty page updates the count the
			// load-more check uses.
			Constant.Num = num;
			if (array.length() > 0) {
				teachingPlanList = new ArrayList<TeachingPlan>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject job = array.getJSONObject(i);
					String guid = job.getString("guid");
					String title = job.getString("title");
					// The server time is reformatted by DateFormatUtil before it is stored in the
					// plan.
					String time = DateFormatUtil.parseDate(job.getString("time"));
					String content = job.getString("content");
					String isTable = job.getString("isTable");
					TeachingPlan plan = new TeachingPlan(title, time, guid, content, isTable, classGuid);
					teachingPlanList.add(plan);
					if (i_flag == 1) { // 首次加载和下拉刷新时存入数据库
						teachingPlanDB.insert(plan);
					}
				}
				if (h_flag == 0)
					handler.sendEmptyMessage(GET_DATA_OK);
			} else {
				handler.sendEmptyMessage(GET_DATA_EMPTY);
			}
		} catch (JSONException e) {
			handler.sendEmptyMessage(GET_DATA_ERR);
			e.printStackTrace();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
		// The adapter index is one less than the list position, the same offset onItemClick uses.
		clickPosition = position - 1;
		teachingPlan = adapter.getItem(clickPosition);
		view = v;
		v.setBackgroundColor(getResources().getColor(R.color.cgray));
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		// Role 3 gets delete only; role 4 gets delete, plus edit when isTable is not "1". Other
		// roles get no items, but initData removes their long-click listener.
		if (sp.getRole() == 3) { // 只能删除
			Map<String, String> item = new HashMap<String, String>();
			item.put("item", "删除");
			items.add(item);
		}
		if (sp.getRole() == 4) {
			if (teachingPlan.getIsTable().equals("1")||teachingPlan.getIsTable()=="1") {
				Map<String, String> item = new HashMap<String, String>();
				item.put("item", "删除");
				items.add(item);
			} else {
				Map<String, String> item = new HashMap<String, String>();
				item.put("item", "删除");
				items.add(item);
				Map<String, String> item2 = new HashMap<String, String>();
				item2.put("item", "编辑");
				items.add(item2);
			}
		}
		dialogList(items, Constant.HeadTeacher_TeachingPlan_Flag, v, context);
		return true;
	}
	public void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.HEADTEACHER_TEACHINGPLAN_ITEM_CLICK_ACTION);
		registerReceiver(dialogItemClickReceiver, filter);
	}

	/**
	 * Sends the delete request for the long-pressed plan. A reply containing "true" removes its
	 * rows from both local tables before DEL_OK; any other non-empty reply gives DEL_ERR; a null
	 * or empty reply gives NETWORK_ERR.
	 */
	Runnable delPlan = new Runnable() {

		@Override
		public void run() {
			String url = DataConstant.HttpUrl + DataConstant.MyDailyDelete + teachingPlan.getGuid();
			String result = NetworkTool.getContent(url);
			if (result != null && result.length() > 0) {
				if (result.contains("true")) {
					// 删除数据库数据
					teachingPlanDB.deleteBy(teachingPlan.getGuid());
					articleDB.deleteBy(teachingPlan.getGuid());
					handler.sendEmptyMessage(DEL_OK);
				} else {
					handler.sendEmptyMessage(DEL_ERR);
				}
			} else {
				handler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Opens the detail page for the tapped plan, passing its guid as the Link used to fetch
		// the content.
		teachingPlan = adapter.getItem(position - 1);
		Intent intent = new Intent(TeachingPlanActivity.this, WebActivity.class);
		intent.putExtra("MainTitle", "计划详情");
		intent.putExtra("Title", teachingPlan.getTitle());
		intent.putExtra("Time", teachingPlan.getTime());
		intent.putExtra("Link", teachingPlan.getGuid());
		intent.putExtra("ServiceURL", DataConstant.HttpUrl + "SpaceArticleInfo/GetArticleContent/");
		startActivity(intent);
	}


	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView,boolean isRefresh) {
		if (isRefresh) {
			new Thread(downRefreshRunnable).start();
		} else {
			new Thread(loadMoreRunnable).start();
		}
		return false;
	}
	Runnable downRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			Calculation.calculate(2);//延迟等待
			// Refresh always asks for the first page and caches its rows (i_flag 1).
			String url = DataConstant.HttpUrl +DataConstant.GetTeachPlanListInfo + Guid+"/"+sp.getRole()+"/"+Constant.PAGEINDEX+"/"+"10";
			String jsonData = NetworkTool.getJsonData(url);
			if (jsonData != null && !jsonData.contains("NetWorkErr")) {
				parseJsonData(jsonData, 1, 1);
				// Resets paging so the next load-more asks for the page after the first.
				flag = 1;
				handler.sendEmptyMessage(DATA_REFRESH);
			} else {
				handler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};
	Runnable loadMoreRunnable = new Runnable() {
		@Override
		public void run() {
			Calculation.calculate(2);//延迟等待
			// flag counts the pages loaded after the first. Refresh resets it to 1, so the first
			// load-more requests PAGEINDEX+1, the next PAGEINDEX+2, and so on. It only advances
			// when a page with rows arrives.
			String url = DataConstant.HttpUrl + DataConstant.GetTeachPlanListInfo + Guid+"/"+sp.getRole()+"/"+(Constant.PAGEINDEX+flag)+"/"+"10";
			String jsonData = NetworkTool.getJsonData(url);
			if (jsonData != null && !jsonData.contains("NetWorkErr")) {
				// A new list reference after parsing means rows arrived, since parseJsonData
				// replaces the list only for a non-empty page.
				List<TeachingPlan> previous = teachingPlanList;
				parseJsonData(jsonData, 1, 0);
				if (teachingPlanList != previous) {
					flag++;
					handler.sendEmptyMessage(DATA_LOADING);
				} else {
					// An empty page sends no DATA_LOADING, so the load-more indicator is closed
					// here on the main thread, with the same end-of-data toast check.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (!destroyed) {
								if (adapter != null && adapter.getCount() >= Constant.Num) {
									showToast("没有更多数据");
								}
								TeachingPlanListView.doneMore();
							}
						}
					});
				}
			} else {
				handler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 does anything here; other codes are ignored.
		switch (resultCode) {
		case 1:
			// 下拉刷新
			onRefreshOrMore(TeachingPlanListView, true);
			break;
		}
	}

	@Override
	protected void onPause() {
		Constant.ACTIVITYNAME=ACTIVITY_TAG;
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(dialogItemClickReceiver);
		// From here on, messages that running threads still post are dropped by the destroyed
		// check.
		destroyed = true;
		handler.removeCallbacks(getListViewContent);
		handler.removeCallbacks(delPlan);
		handler.removeCallbacks(downRefreshRunnable);
		handler.removeCallbacks(loadMoreRunnable);
		super.onDestroy();
	}

}
