/*
 * Shows the notices of one class, or of the signed-in user when no class is passed in, and lets
 * some roles publish, edit or delete them. Cached rows from ClassNoticeDB are shown at once, and
 * pages of 10 are fetched over the network on short-lived threads. Results reach the UI thread as
 * Handler messages, which create or update the adapter. Those threads and the handler share
 * classNoticeList, the page counter flag, and the server total kept in Constant.Num. Long-click
 * menu choices return as a broadcast, which starts either a delete request or the edit screen.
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

import com.oblenix.eduapp.adapter.ClassNoticeAdapter;
import com.oblenix.eduapp.db.ArticleDB;
import com.oblenix.eduapp.db.ClassNoticeDB;
import com.oblenix.eduapp.entity.ClassNotice;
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

public class ClassNoticeActivity extends BaseActivity implements DynamicListView.DynamicListViewListener, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private View view;
	/**
	 * Guid is the id sent in request URLs, and classGuid is the key for the local cache. ItemGuid,
	 * Title and Content hold the item picked by the last long click.
	 */
	private String Guid, classGuid, ItemGuid, Time, Link, Title, Content;
	private SharePreferenceUtil sp;
	private List<ClassNotice> classNoticeList;
	private ClassNoticeDB classNoticeDB;
	private ArticleDB articleDB;
	private Button Back, Release;
	private DynamicListView ClassNoticeListView;
	private ClassNoticeAdapter adapter;
	/**
	 * Stored into Constant.ACTIVITYNAME in onPause.
	 */
	private Class ACTIVITY_TAG = getClass();
	private final static int CLASSNOTICE_OK = 1;
	private final static int CLASSNOTICE_EMPTY = 2;
	private final static int CLASSNOTICE_ERR = 3;
	private final static int CLASSNOTICE_REFRESH = 4;
	private final static int CLASSNOTICE_LOADING = 5;
	private final static int NETWORK_ERR = 6;
	private final static int DEL_OK = 7;
	private final static int DEL_ERR = 8;
	/**
	 * Number of pages loaded after the first page. Load-more requests page Constant.PAGEINDEX +
	 * flag, so it is reset to 1 after each refresh.
	 */
	int flag = 1;
	/**
	 * Adapter index of the long-clicked row, already shifted by the header, so DEL_OK can remove
	 * that row.
	 */
	int clickPosition = 0;
	/**
	 * Runs on the main thread and is the only place the background runnables touch the views. Each
	 * message assumes classNoticeList was already replaced by the thread that sent it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLASSNOTICE_OK:
				if (adapter == null) {
					adapter = new ClassNoticeAdapter(context, classNoticeList);
					ClassNoticeListView.setAdapter(adapter);
				} else {
					adapter.setClassNoticeList(classNoticeList);
				}
				progressDismiss();
				break;
			case CLASSNOTICE_EMPTY:
				// "No data" is shown only on the first load. A later empty response keeps the rows
				// already shown quietly.
				if (adapter == null) {
					showToast("暂无数据");
				}
				progressDismiss();
				break;
			case CLASSNOTICE_ERR:
				showToast("数据加载失败");
				progressDismiss();
				break;
			case CLASSNOTICE_REFRESH:
				if (adapter != null) {
					adapter.setClassNoticeList(classNoticeList);
				} else if (classNoticeList != null) {
					adapter = new ClassNoticeAdapter(context, classNoticeList);
					ClassNoticeListView.setAdapter(adapter);
				}
				ClassNoticeListView.doneRefresh();
				break;
			case CLASSNOTICE_LOADING:
				if (adapter != null) {
					// Constant.Num is the server's "Total". For example, with Total 23 and 20 rows
					// shown, the next page is appended. Once all 23 are shown, the page is dropped
					// and a toast is shown instead.
					if(adapter.getCount() >= Constant.Num)
					{
						showToast("没有更多数据");
					}
					else
					{
					adapter.addClassNoticeList(classNoticeList);
					}
				} else if (classNoticeList != null) {
					adapter = new ClassNoticeAdapter(context, classNoticeList);
					ClassNoticeListView.setAdapter(adapter);
				}
				ClassNoticeListView.doneMore();
				break;
			// One failure message is shared by the initial load, refresh, load-more and delete, so
			// it ends both list indicators and clears any long-click highlight.
			case NETWORK_ERR:
				if (NetWorkUtil.isNetworkAvailable(context)) {
					showToast("数据请求失败，稍后重试");
				} else {
					showToast("网络无连接");
				}
				// view is only set after a long click
				if (view != null) {
					view.setBackgroundColor(Color.TRANSPARENT);
				}
				ClassNoticeListView.doneRefresh();
				ClassNoticeListView.doneMore();
				progressDismiss();
				break;
			case DEL_OK:
				showToast("删除成功");
				// The deleted notice is removed from both local tables and from the adapter, using
				// ItemGuid and clickPosition captured at the long click.
				classNoticeDB.deleteBy(ItemGuid);
				articleDB.deleteBy(ItemGuid);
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classnotice);
		// The dialog receiver is registered before the views exist and stays registered until
		// onDestroy.
		registerBroadcast();
		initView();
		initData();
	}

	public void initView() {
		Back = (Button) findViewById(R.id.ClassNotice_back);
		Release = (Button) findViewById(R.id.ClassNotice_Release);
		ClassNoticeListView = (DynamicListView) findViewById(R.id.ClassNoticeList);
		Back.setOnClickListener(this);
		Release.setOnClickListener(this);
		ClassNoticeListView.setDoMoreWhenBottom(false);
		ClassNoticeListView.setOnRefreshListener(this);
		ClassNoticeListView.setOnMoreListener(this);
		ClassNoticeListView.setOnItemClickListener(this);
	}

	public void initData() {
		sp = getSharePreferenceUtil();
		classNoticeDB = new ClassNoticeDB(context);
		articleDB = new ArticleDB(context);
		// Roles 3 and 4 may open the long-click menu, and only role 4 sees the publish button.
		if (sp.getRole() == 4 || sp.getRole() == 3) {
			ClassNoticeListView.setOnItemLongClickListener(this);
		}

		if (sp.getRole() == 4) {
			Release.setVisibility(View.VISIBLE);
		} else {
			Release.setVisibility(View.GONE);
		}
		// Without a "ClassGuid" extra, requests use the user's own Guid and the cache uses a fixed
		// constant class key.
		Guid = getIntent().getStringExtra("ClassGuid");

		if (Guid == null) {
			Guid = sp.getGuid();
			classGuid = "00000000-0000-0000-0000-000000000000";
		} else {
			classGuid = Guid;
		}
		// On Wi-Fi, the cache is shown and a refresh always runs. On other networks, the server is
		// asked only when this class has no cached rows. Offline, only the cache is shown.
		if (NetWorkUtil.isNetworkAvailable(context)) {
			if (NetWorkUtil.isWifi(context)) {
					classNoticeList = classNoticeDB.getAllBy(classGuid);
					adapter = new ClassNoticeAdapter(context, classNoticeList);
					ClassNoticeListView.setAdapter(adapter);
					ClassNoticeListView.doRefresh();
					new Thread(getListViewContent).start();
			}
			else
			{
				if (classNoticeDB.getAllBy(classGuid).size() == 0) {
					ClassNoticeListView.doRefresh();
					new Thread(getListViewContent).start();
				} else {
					classNoticeList = classNoticeDB.getAllBy(classGuid);
					adapter = new ClassNoticeAdapter(context, classNoticeList);
					ClassNoticeListView.setAdapter(adapter);
				}
			}
		} else {
			showToast("网络无连接");
			classNoticeList = classNoticeDB.getAllBy(classGuid);
			adapter = new ClassNoticeAdapter(context, classNoticeList);
			ClassNoticeListView.setAdapter(adapter);
		}
	}

	Runnable getListViewContent = new Runnable() {
		public void run() {
			// Path segments are id/role/page/size. The page size of 10 is fixed in all three list
			// requests.
			String url = DataConstant.HttpUrl
					+ DataConstant.GetClassArticleListInfo + Guid + "/"
					+ sp.getRole() + "/" + Constant.PAGEINDEX + "/10";
			String result = NetworkTool.getJsonData(url);
			if (result != null && !result.contains("NetWorkErr")) {
				// Posts CLASSNOTICE_OK (h_flag 0) and caches each parsed row (i_flag 1).
				parseJsonData(result, 0, 1);
			} else {
				handler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ClassNotice_back:
			ClassNoticeActivity.this.finish();
			break;
		case R.id.ClassNotice_Release:
			Intent intent = new Intent(ClassNoticeActivity.this,
					ClassNoticeRealseModifyAcitivity.class);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Reads "Rows" and "Total", storing the total in Constant.Num. When there are rows, it builds
	 * a new classNoticeList. A malformed body or a missing key posts CLASSNOTICE_ERR, and an empty
	 * "Rows" posts CLASSNOTICE_EMPTY whatever the flags. Otherwise, h_flag 0 makes this method
	 * post CLASSNOTICE_OK, while h_flag 1 leaves the message to the caller. i_flag 1 also inserts
	 * each row into ClassNoticeDB.
	 */
	public void parseJsonData(String jsonData, int h_flag, int i_flag) {
		try {
			JSONArray array = new JSONObject(jsonData).getJSONArray("Rows");
			int	num = Integer.parseInt(new JSONObject(jsonData)
					.getString("Total"));
			Constant.Num = num;
			if (array.length() > 0) {
				classNoticeList = new ArrayList<ClassNotice>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject job = new JSONObject(array.getString(i));
					String guid = job.getString("guid");
					String title = job.getString("title");
					String time = DateFormatUtil.parseDate(job
							.getString("time"));
					String content = job.getString("content");
					String isTable = job.getString("isTable");
					ClassNotice classNotice = new ClassNotice(title, time,
							content, guid, isTable, classGuid);
					classNoticeList.add(classNotice);
					if (i_flag == 1) {
						classNoticeDB.insert(classNotice);
					}
				}
				if (h_flag == 0) {
					handler.sendEmptyMessage(CLASSNOTICE_OK);
				}
			} else {
				handler.sendEmptyMessage(CLASSNOTICE_EMPTY);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(CLASSNOTICE_ERR);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
			long id) {
		view = v;
		v.setBackgroundColor(getResources().getColor(R.color.cgray));
		// The refresh header occupies list position 0, so list position 3 is adapter item 2.
		clickPosition = position - 1;
		ItemGuid = adapter.getItem(clickPosition).getGuid();
		Content = adapter.getItem(clickPosition).getContent();
		Title = adapter.getItem(clickPosition).getTitle();
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		// Role 4 gets delete at index 0 and edit at index 1. Role 3 gets only delete, so the
		// broadcast index always means the same action.
		if (sp.getRole() == 4) {
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("item", "删除");
			Map<String, String> map2 = new HashMap<String, String>();
			map2.put("item", "编辑");
			items.add(map1);
			items.add(map2);
		}
		if (sp.getRole() == 3) {
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("item", "删除");
			items.add(map1);
		}
		dialogList(items, Constant.CLASSNOTICE_Flag, v, context);
		// Returning true consumes the press, so onItemClick does not also open the notice.
		return true;
	}

	public void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.CLASSNOTICE_DIALOG_ITEM_CLICK_ACTION);
		registerReceiver(dialogItemClickReceiver, filter);
	}

	public BroadcastReceiver dialogItemClickReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equals(Constant.CLASSNOTICE_DIALOG_ITEM_CLICK_ACTION)) {
				// A missing extra gives -1, which is ignored.
				int itemPosition = intent.getIntExtra("itemPosition", -1);
				if (itemPosition > -1) {
					switch (itemPosition) {
					case 0:
						// The delete request is handed to a confirmation dialog rather than run
						// here.
						ToastUtil.showDialog(context, "确定删除吗？", Del, null);
						break;
					case 1:
						Intent mIntent = new Intent(context,
								ClassNoticeRealseModifyAcitivity.class);
						mIntent.putExtra("Content", Content);
						mIntent.putExtra("ItemGuid", ItemGuid);
						mIntent.putExtra("Title", Title);
						// Request code 2 marks an edit. onActivityResult looks only at the result
						// code.
						ClassNoticeActivity.this.startActivityForResult(
								mIntent, 2);
						break;
					default:
						break;
					}
				}
			}
		}
	};

	Runnable Del = new Runnable() {
		public void run() {
			String url = DataConstant.HttpUrl + DataConstant.DeleteArticle
					+ ItemGuid;
			String result = NetworkTool.getContent(url);
			if (result != null && result.length() > 0) {
				// Any reply containing "true" counts as success. A null or empty reply is treated
				// as a network failure rather than a refused delete.
				if (result.contains("true")) {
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// list positions are shifted by the refresh header
		int itemPosition = position - 1;
		// Taps on the header, or on the footer past the last item, fall outside 0..count-1 and are
		// ignored.
		if (itemPosition < 0 || itemPosition >= adapter.getCount()) {
			return;
		}
		// The notice guid is passed as "Link", and the web screen loads the body from the given
		// service URL.
		Link = adapter.getItem(itemPosition).getGuid();
		Time = adapter.getItem(itemPosition).getTime();
		Title = adapter.getItem(itemPosition).getTitle();
		Intent NewIntent = new Intent(ClassNoticeActivity.this,
				WebActivity.class);
		NewIntent.putExtra("MainTitle", "班级公告");
		NewIntent.putExtra("Title", Title);
		NewIntent.putExtra("Time", Time);
		NewIntent.putExtra("Link", Link);
		NewIntent.putExtra("ServiceURL", DataConstant.HttpUrl
				+ "ArticleInfo/GetArticleContent/");
		startActivity(NewIntent);
	}

	Runnable downRefreshRunnable = new Runnable() {

		@Override
		public void run() {
			Calculation.calculate(2);
			String url = DataConstant.HttpUrl
					+ DataConstant.GetClassArticleListInfo + Guid + "/"
					+ sp.getRole() + "/" + Constant.PAGEINDEX + "/10";
			String jsondata = NetworkTool.getJsonData(url);
			if (jsondata != null && !jsondata.contains("NetWorkErr")) {
				// This class's cache is cleared before the fresh first page is parsed and inserted.
				// If the request fails, the cache is kept.
				for (ClassNotice cached : classNoticeDB.getAllBy(classGuid)) {
					classNoticeDB.deleteBy(cached.getGuid());
				}
				// Parsing with h_flag 1 suppresses CLASSNOTICE_OK, so the screen gets a single
				// CLASSNOTICE_REFRESH, which replaces the whole list. With an empty first page,
				// CLASSNOTICE_EMPTY is also posted before it.
				parseJsonData(jsondata, 1, 1);
				// After a refresh, the next load-more asks for the page right after the first one
				// again.
				flag = 1;
				handler.sendEmptyMessage(CLASSNOTICE_REFRESH);
			} else {
				handler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};

	Runnable loadMoreRunnable = new Runnable() {
		@Override
		public void run() {
			Calculation.calculate(2);
			String url = DataConstant.HttpUrl
					+ DataConstant.GetClassArticleListInfo + Guid + "/"
					+ sp.getRole() + "/" + (Constant.PAGEINDEX + flag) + "/10";
			String jsonData = NetworkTool.getJsonData(url);
			if (jsonData != null && !jsonData.contains("NetWorkErr")) {
				// The list is emptied first, so an empty page leaves nothing to append when
				// CLASSNOTICE_LOADING arrives.
				classNoticeList = new ArrayList<ClassNotice>();
				// Later pages are not written to the cache (i_flag 0), so the cache holds only the
				// first page.
				parseJsonData(jsonData, 1, 0);
				// Incremented only after a reply arrives. A failed request leaves flag unchanged,
				// so the same page is asked for next time.
				flag++;
				handler.sendEmptyMessage(CLASSNOTICE_LOADING);
			} else {
				handler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};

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
		// A result code of 1 from the publish or edit screen triggers a full refresh, whichever
		// request started it.
		switch (resultCode) {
		case 1:
			onRefreshOrMore(ClassNoticeListView, true);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		Constant.ACTIVITYNAME = ACTIVITY_TAG;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Constant.Num is shared through Constant, so it is cleared here for the next screen that
		// reads it.
		Constant.Num = 0;
		flag = 1;
		unregisterReceiver(dialogItemClickReceiver);
		// This only drops pending posts of these runnables from the handler queue. Threads already
		// started keep running.
		handler.removeCallbacks(getListViewContent);
		handler.removeCallbacks(Del);
		super.onDestroy();
	}
}
