/*
 * Shows a class's posts in a pull-to-refresh list and keeps a local database cache in step with a
 * paged JSON web service. initData picks the source by connectivity: on wifi it shows cached rows
 * and then fetches, on mobile data it fetches only when the cache for this class is empty, and
 * offline it shows only the cache. Worker threads build a request URL from the class, user and
 * role, parse the reply into childrenFunList and post a message code to the handler, which
 * creates, replaces or extends the adapter on the main thread. Refresh, load-more and delete
 * follow this path, with flag tracking the next page and Constant.Num holding the server's total.
 */
package com.oblenix.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.oblenix.eduapp.adapter.ChildrenFunAdapter;
import com.oblenix.eduapp.db.ChildrenFunDB;
import com.oblenix.eduapp.entity.ChildrenFun;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级空间聊天功能
 */
public class ChildrenFunActivity extends BaseActivity implements DynamicListView.DynamicListViewListener, View.OnClickListener {
    /**
     * Written to Constant.ACTIVITYNAME in onPause so other code can see which screen was last
     * paused.
     */
    private Class ACTIVITY_TAG=getClass();
	private Button Back, Release;
	private DynamicListView ChildrenFunListView;// 聊天列表
	private String pGuid, ClassGuid;
	private View.OnClickListener myListener;
	private ChildrenFunAdapter adapter;
	private List<ChildrenFun> childrenFunList;
	private ChildrenFunDB childrenFunDB;
	private SharePreferenceUtil sp;
	/**
	 * position and itemGuid are set by the row click listener before the delete dialog opens, then
	 * read by Del and by the DEL_OK branch; a later row click overwrites them.
	 */
	private int position;
	private String itemGuid;
	/**
	 * Offset added to Constant.PAGEINDEX by loadMoreRunnable: a refresh resets it to 1, so the
	 * first load-more requests PAGEINDEX+1, and each successful load-more then increments it.
	 */
	private int flag = 1;// 列表加载标识
	private int operaFlag = 0;// 删除操作标识
	/**
	 * Set in onDestroy so the handler ignores messages from worker threads that finish after the
	 * screen has closed.
	 */
	private boolean destroyed = false;
	/** 数据加载成功 */
	private static final int GET_DATA_OK = 1;
	/** 数据加载为空 */
	private static final int GET_DATA_EMPTY = 2;
	/** 数据加载失败 */
	private static final int GET_DATA_ERR = 3;
	/** 下拉刷新 */
	private static final int DATA_REFRESH = 4;
	/** 加载更多 */
	private static final int DATA_LOADING = 5;
	/** 网络请求失败 */
	private static final int NETWORK_ERR = 6;
	/**
	 * Posted by the Del runnable according to the server's reply.
	 */
	private static final int DEL_OK = 7;
	private static final int DEL_ERR = 8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_childfun);
		sp = getSharePreferenceUtil();
		initView();
		initData();
	}

	private void initView() {
		Back = (Button) findViewById(R.id.ChildFun_back);
		Release = (Button) findViewById(R.id.ChildFun_Release);
		Back.setOnClickListener(this);
		Release.setOnClickListener(this);
		ChildrenFunListView = (DynamicListView) findViewById(R.id.ChildFunList);
		ChildrenFunListView.setDoMoreWhenBottom(false);//手动加载更多
		ChildrenFunListView.setOnRefreshListener(this);
		ChildrenFunListView.setOnMoreListener(this);
		// 监听器
		myListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clicked view's tag must hold an Integer row index, otherwise this cast
				// throws.
				position = (Integer) v.getTag();//获取listview的position值
				ChildrenFun childrenFun=adapter.getItem(position);
				itemGuid=childrenFun.getGuid();
				switch (v.getId()) {
				case R.id.ChildFun_Delete:
					// Del is handed to the dialog as its confirm action; no action is given for
					// cancel.
					ToastUtil.showDialog(context, "确定删除吗？", Del,
							null);
					break;
				case R.id.ChildFun_Comment:
					Intent intent = new Intent(context,
							ChildrenFunCommentActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("childrenFun", childrenFun);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					break;

				}
			}
		};
		// Only a publication flag of 0 hides the publish button; any other value shows it.
		if (sp.getIsPublication() == 0) {
			Release.setVisibility(View.GONE);
		} else {
			Release.setVisibility(View.VISIBLE);
		}
	}

	private void initData() {
		childrenFunDB = new ChildrenFunDB(context);
		// A missing ClassGuid extra falls back to the same constant used for pGuid, so the URL and
		// cache query never receive null.
		ClassGuid = getIntent().getStringExtra("ClassGuid");
		if (ClassGuid == null)
			ClassGuid = "00000000-0000-0000-0000-000000000000";
		pGuid = "00000000-0000-0000-0000-000000000000";
		if (NetWorkUtil.isNetworkAvailable(context)) {// 联网情况
			/** 如果在wifi情况下，每次进入页面刷新最新数据 */
			if (NetWorkUtil.isWifi(context)) {
				// Cached rows appear at once while the fetch runs; GET_DATA_OK later replaces them
				// through setChildrenFunList.
				childrenFunList = childrenFunDB.getAllBy(ClassGuid);
				adapter = new ChildrenFunAdapter(context, childrenFunList, sp);
				ChildrenFunListView.setAdapter(adapter);
				adapter.setOnClickListener(myListener);
				ChildrenFunListView.doRefresh();
				new Thread(getListViewContent).start();
			} else {// 手机网络
				// On mobile data the network is used only when the cache is empty, so the adapter
				// stays null until the handler creates it on GET_DATA_OK.
				if (childrenFunDB.getAllBy(ClassGuid).size() == 0) {// 如果数据库里面没有该班级空间的数据，联网加载数据
					ChildrenFunListView.doRefresh();
					new Thread(getListViewContent).start();
				} else {// 如果数据库里面存在数据，从数据库中加载
					childrenFunList = childrenFunDB.getAllBy(ClassGuid);
					adapter = new ChildrenFunAdapter(context, childrenFunList, sp);
					ChildrenFunListView.setAdapter(adapter);
					adapter.setOnClickListener(myListener);
				}
			}
		} else {// 断网情况从数据库读取数据
			showToast("网络无连接");
			childrenFunList = childrenFunDB.getAllBy(ClassGuid);
			adapter = new ChildrenFunAdapter(context, childrenFunList, sp);
			ChildrenFunListView.setAdapter(adapter);
			adapter.setOnClickListener(myListener);
		}
	}

    /**
     * Created while the activity is constructed, so messages run on the main thread, where the
     * adapter and list view may be touched.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }
            switch (msg.what) {
                case GET_DATA_OK:
                    if (adapter == null) {
                        adapter = new ChildrenFunAdapter(context, childrenFunList,sp);
                        ChildrenFunListView.setAdapter(adapter);
                        adapter.setOnClickListener(myListener);
                    } else {
                        adapter.setChildrenFunList(childrenFunList);
                    }
                    progressDismiss();
                    break;
                case GET_DATA_EMPTY:
                    // The empty-data toast appears only when nothing is shown yet; when an adapter
                    // exists, its current rows stay.
                    if (adapter ==null) {
                        showToast("暂无数据");
                    }
                    progressDismiss();
                    break;
                case GET_DATA_ERR:
                    showToast("数据加载失败");
                    progressDismiss();
                    break;
                case NETWORK_ERR:
                    // Connectivity is checked again to choose the message, and both indicators are
                    // closed because either a refresh or a load-more may be pending.
                    if (NetWorkUtil.isNetworkAvailable(context)) {
                        showToast("数据请求失败，稍后重试");
                    } else {
                        showToast("网络无连接");
                    }
                    ChildrenFunListView.doneRefresh();
                    ChildrenFunListView.doneMore();
                    progressDismiss();
                    break;
                // 下拉刷新
                case DATA_REFRESH:
                    System.out.println("下拉刷新时调用");
                    // A refresh replaces the adapter's contents with the newly parsed first page.
                    if (adapter != null) {
                        adapter.setChildrenFunList(childrenFunList);
                    } else if (childrenFunList != null) {
                        adapter = new ChildrenFunAdapter(context, childrenFunList,sp);
                        ChildrenFunListView.setAdapter(adapter);
                        adapter.setOnClickListener(myListener);
                    }
                    ChildrenFunListView.doneRefresh();
                    break;
                // 加载更多
                case DATA_LOADING:
                    System.out.println("下滑加载更多时调用");
                    if (adapter != null) {
                        // The shown count is compared with the server total in Constant.Num: with
                        // a total of 25, 20 shown rows get the new page appended, while 25 shown
                        // rows only produce the toast and the fetched page is dropped.
                        if(adapter.getCount() >= Constant.Num){
                            showToast("没有更多数据");
                        }else {
                            adapter.addChildrenFunList(childrenFunList);
                        }
                    } else if (childrenFunList != null) {
                        adapter = new ChildrenFunAdapter(context, childrenFunList,sp);
                        ChildrenFunListView.setAdapter(adapter);
                        adapter.setOnClickListener(myListener);
                    }
                    ChildrenFunListView.doneMore();
                    break;
                case DEL_OK:
                    showToast("删除成功");
                    // Removes the row from the adapter only after the server confirms; the Del
                    // runnable has already removed it from the local cache.
                    adapter.deleteItem(position);
                    break;
                case DEL_ERR:
                    showToast("删除失败");
                    break;
            }
        };
    };
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ChildFun_back: // 返回
			finish();
			break;
		case R.id.ChildFun_Release:// 发布
			Intent intent = new Intent(context,
					ChildrenFunReleaseActivity.class);
			intent.putExtra("ClassGuid", ClassGuid);
			// Request code 0 is not checked; onActivityResult reacts only to result code 1.
			startActivityForResult(intent, 0);
			break;
		}
	}

	/** 获取页面list模块内容 */
	Runnable getListViewContent = new Runnable() {
		@Override
		public void run() {
			// URL segments are pGuid, class, user id, role, page index and a page size of 10.
			String url = DataConstant.HttpUrl
					+ DataConstant.SpaceSpeakInfo + pGuid
					+ "/" + ClassGuid + "/" + sp.getGuid()
					+ "/" + sp.getRole()
					+ "/" + Constant.PAGEINDEX + "/10";
			String result = NetworkTool.getJsonData(url);
			// A null reply or one containing "NetWorkErr" is treated as a network failure.
			if (result!=null && !result.contains("NetWorkErr")) {
				// h_flag 0 makes parseJsonData post GET_DATA_OK itself; i_flag 1 caches every row.
				parseJsonData(result, 0, 1);
			} else {
				handler.sendEmptyMessage(NETWORK_ERR);
			}

		}
	};

	/** 下拉刷新数据线程 */
	Runnable downRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			Calculation.calculate(2);
			String url = DataConstant.HttpUrl
					+ DataConstant.SpaceSpeakInfo + pGuid
					+ "/" + ClassGuid + "/" + sp.getGuid()
					+ "/" + sp.getRole()
					+ "/" + Constant.PAGEINDEX + "/10";
			String jsonData = NetworkTool.getJsonData(url);
			if (jsonData != null && !jsonData.contains("NetWorkErr")) {
				// h_flag 1 suppresses GET_DATA_OK because DATA_REFRESH is posted next; when Rows
				// is empty, GET_DATA_EMPTY arrives first and the refresh shows the previous list
				// again.
				parseJsonData(jsonData, 1, 1);
				flag=1;
				handler.sendEmptyMessage(DATA_REFRESH);
			} else {
				handler.sendEmptyMessage(NETWORK_ERR);
			}

		}
	};

	/** 加载更多数据线程 */
	Runnable loadMoreRunnable = new Runnable() {
		@Override
		public void run() {
			Calculation.calculate(2);
			String url = DataConstant.HttpUrl
					+ DataConstant.SpaceSpeakInfo + pGuid
					+ "/" + ClassGuid + "/" + sp.getGuid()
					+ "/" + sp.getRole()
					+ "/" + (Constant.PAGEINDEX+flag) + "/10";
			String jsonData = NetworkTool
					.getJsonData(url);
			if (jsonData != null && !jsonData.contains("NetWorkErr")) {
				// The list is reset before parsing so that an empty page makes DATA_LOADING append
				// nothing instead of re-adding the previous page; i_flag 0 keeps later pages out
				// of the cache.
				childrenFunList = new ArrayList<ChildrenFun>();
				parseJsonData(jsonData, 1, 0);
				flag++;
				handler.sendEmptyMessage(DATA_LOADING);
			} else {
				handler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};

	/**
	 * 解析数据
	 * 
	 * @param jsonData
	 * @param h_flag
	 *            标识 0 时发送数据加载成功消息
	 * @param i_flag
	 *            标识 1/0,数据是否插入数据库
	 */
	public void parseJsonData(String jsonData, int h_flag, int i_flag) {
		try {
			JSONArray array = new JSONObject(jsonData)
					.getJSONArray("Rows");
			// Total must be a numeric string, and every parse, load-more included, overwrites the
			// shared Constant.Num with it.
			int num = Integer.parseInt(new JSONObject(jsonData)
					.getString("Total"));
			Constant.Num = num;// 总数设为全局变量
			if (array.length() > 0) {
				// The list is replaced only when rows exist; on an empty page the previous list
				// stays.
				childrenFunList = new ArrayList<ChildrenFun>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject job = new JSONObject(array.getString(i));
					String guid = job.getString("guid");
					String name = job.getString("name");
					String time = DateFormatUtil.parseDate(job.getString("time"));
					String content = job.getString("content");
					String userGuid = job.getString("prtGuid");
					String isVisible = job.getString("isvisible");
					ChildrenFun childrenFun = new ChildrenFun(name, time,content, guid,userGuid, isVisible, ClassGuid);
					childrenFunList.add(childrenFun);
					if (i_flag == 1) {
                        childrenFunDB.insert(childrenFun);
					}
				}
				if(h_flag == 0)
                    handler.sendEmptyMessage(GET_DATA_OK);
			} else {
				handler.sendEmptyMessage(GET_DATA_EMPTY);
			}
		} catch (JSONException e) {
			// A missing key aborts the whole parse, but rows added before it stay in the list and,
			// when i_flag is 1, in the cache.
			handler.sendEmptyMessage(GET_DATA_ERR);
			e.printStackTrace();
		}
	}

	/** 下拉刷新或更多 */
	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh) {
		if (isRefresh) {
			// Each pull or load-more request starts a new thread, and both threads write the
			// shared childrenFunList.
			new Thread(downRefreshRunnable).start();
		} else {
			new Thread(loadMoreRunnable).start();
		}
		// Returns at once; the list is told the work is done later through doneRefresh or doneMore
		// in the handler.
		return false;

	}

	// 删除数据
	Runnable Del = new Runnable() {

		@Override
		public void run() {
			operaFlag = 1;
			String Url = DataConstant.HttpUrl + DataConstant.DeleteSpeak
					+ itemGuid;
			String strResult = NetworkTool.getContent(Url);
			// Success is any reply containing "true"; only then is the row removed from the local
			// cache before DEL_OK is posted.
			if (strResult != null && strResult.contains("true")) {
				childrenFunDB.deleteBy(itemGuid);
				handler.sendEmptyMessage(DEL_OK);
			} else {
				handler.sendEmptyMessage(DEL_ERR);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		// A result code of 1 from the release screen triggers the same path as a pull-to-refresh.
		case 1:
			onRefreshOrMore(ChildrenFunListView, true);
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
		// Resets the shared total so that the next list screen does not compare against this
		// class's count, and clears queued messages so that none reach the handler after
		// destruction.
		Constant.Num = 0;
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
		handler.removeCallbacks(getListViewContent);
		handler.removeCallbacks(downRefreshRunnable);
		handler.removeCallbacks(loadMoreRunnable);
		super.onDestroy();
	}
}
