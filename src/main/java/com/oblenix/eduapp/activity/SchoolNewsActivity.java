/*
 * Shows the school news list and lets users with role 3 publish, edit and delete items. At start
 * the list comes from the SchoolNewsDB cache, the network, or both, depending on the connection
 * type. Pull-to-refresh, load-more, the first fetch and deletes run off the main thread and report
 * back to the single Handler by message codes. Views change only there. The long-pressed row's
 * fields are kept in shared fields, which the dialog broadcast receiver and the delete runnable
 * read later.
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

import com.oblenix.eduapp.adapter.SchoolNewsAdapter;
import com.oblenix.eduapp.db.ArticleDB;
import com.oblenix.eduapp.db.SchoolNewsDB;
import com.oblenix.eduapp.entity.SchoolNews;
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

/**
 * 园所新闻列表界面
 */
public class SchoolNewsActivity extends BaseActivity implements DynamicListView.DynamicListViewListener,AdapterView.OnItemClickListener,
	AdapterView.OnItemLongClickListener,View.OnClickListener{
	/** 获取数据成功 */
	private static final int SCHOOLNEWS_OK = 1;
	/** 返回数据为空 */
	private static final int SCHOOLNEWS_EMPTY = 2;
	/** 获取数据失败 */
	private static final int SCHOOLNEWS_ERR = 3;
	/** 下拉刷新时 */
	private static final int SCHOOLNEWS_REFRESH = 4;
	/** 上滑加载更多时 */
	private static final int SCHOOLNEWS_LOADING = 5;	
	/** 网络请求失败 */
	private static final int NETWORK_ERR = 6;	
	/** 删除新闻成功*/
	private static final int DEL_OK = 7;		
	/** 删除新闻失败 */
	private static final int DEL_ERR = 8;		
	private DynamicListView schoolNewsListView;
	/**
	 * Stored into Constant.ACTIVITYNAME in onPause.
	 */
	private Class  ACTIVITY_TAG =getClass();
	private Button btn_back,btn_release;
	private SharePreferenceUtil sp;
	private SchoolNewsDB schoolNewsDB ;
	private SchoolNewsAdapter adapter;
	private List<SchoolNews> schoolNewsList;
	/**
	 * Filled from the clicked or long-pressed item; itemGuid, Title and Content feed the later
	 * edit and delete steps, which run after the dialog broadcast arrives.
	 */
	private String Link,Title,Time,Content,itemGuid;
	private ArticleDB articleDB;
	/**
	 * The long-pressed row, shaded gray until a delete succeeds, fails or the network call errors,
	 * when the Handler clears its background.
	 */
	private View view;
	/** 长按列表项，要删除的新闻项的位置*/
	private int clickPosition;
	public String IsTable;
	private String TAG = SchoolNewsActivity.class.getSimpleName();
	/**加载更多时相对于首页的页码偏移*/
	int  flag =1 ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.acitvity_schoolnews);
		// Registered before any data loads, and unregistered in onDestroy.
		registerBroadcast();
		schoolNewsDB = new SchoolNewsDB(context);
		articleDB = new ArticleDB(context);
		initView();
		initData();
	}

	//初始化View
	private void initView() {
		btn_back = (Button) findViewById(R.id.SchoolNews_back);
		btn_release = (Button) findViewById(R.id.SchoolNews_Release);
		btn_back.setOnClickListener(this);
		btn_release.setOnClickListener(this);
		schoolNewsListView = (DynamicListView) findViewById(R.id.schoolNewsList);
		schoolNewsListView.setDoMoreWhenBottom(false);
		// Refresh and load-more listeners are attached only if a connection exists when the screen
		// is created; starting offline leaves the list without these gestures for this instance.
		if(NetWorkUtil.isNetworkAvailable(context)){
		    schoolNewsListView.setOnRefreshListener(this);
		    schoolNewsListView.setOnMoreListener(this);
		}
        schoolNewsListView.setOnItemClickListener(this);		
        sp = getSharePreferenceUtil() ;
		// 角色为3时可发布、编辑和删除新闻
		if (sp.getRole() == 3) {
			schoolNewsListView.setOnItemLongClickListener(this);
			btn_release.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.SchoolNews_back:
				finish();
				break;
			// Request code 0; onActivityResult acts on result code 1 whatever the request code.
			case R.id.SchoolNews_Release://园务新闻发布按钮
				Intent intent =new Intent(this,SchoolNewsRealseModifyAcitivity.class);
				startActivityForResult(intent, 0);
				break;
		}
	}

     /**初始化数据*/
	public void initData(){
		// On Wi-Fi, the cache shows at once and a network fetch still runs. On mobile data, the
		// network is used only when the cache is empty. Offline, only the cache is shown.
		if (NetWorkUtil.isNetworkAvailable(context)) {
			if (NetWorkUtil.isWifi(context)) {
				schoolNewsList = schoolNewsDB.getAll();
				adapter = new SchoolNewsAdapter(getApplicationContext(), schoolNewsList,sp);
				schoolNewsListView.setAdapter(adapter);
				schoolNewsListView.doRefresh();
				new Thread(getListViewContent).start();
			} else {
				// No adapter is set here; the SCHOOLNEWS_OK case in the Handler creates it once
				// the first fetch parses.
				if (schoolNewsDB.getAll().size() == 0) {
					schoolNewsListView.doRefresh();
					new Thread(getListViewContent).start();
				} else {
					schoolNewsList = schoolNewsDB.getAll();
					adapter = new SchoolNewsAdapter(getApplicationContext(), schoolNewsList,sp);
					schoolNewsListView.setAdapter(adapter);
				}
			}
		} else {
			showToast("网络无连接");
			schoolNewsList = schoolNewsDB.getAll();
			adapter = new SchoolNewsAdapter(getApplicationContext(), schoolNewsList,sp);
			schoolNewsListView.setAdapter(adapter);
		}
	}

	// 解析网络数据
	public void parseJsonData(String jsonData, int h_flag, int i_flag) {
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			JSONArray jsonArray = new JSONArray(jsonObject.get("Rows").toString());
			// Total becomes the server-wide count that load-more compares against the adapter
			// size.
			int num = Integer.parseInt(jsonObject.get("Total").toString());
			Constant.Num = num;
			if (jsonArray.length() > 0) {
				schoolNewsList = new ArrayList<SchoolNews>();
				for (int i = 0; i < jsonArray.length(); i++) {
  					JSONObject jObject = new JSONObject(jsonArray.getString(i));
					String title = jObject.getString("title");
					String time = DateFormatUtil.parseDate(jObject.getString("time"));
					String content = jObject.getString("content");
					String guid = jObject.getString("guid");
					String isTable = jObject.getString("isTable");
					String firstImg = jObject.getString("firstImg");
					SchoolNews schoolNews = new SchoolNews(title, time,content, guid, isTable,firstImg); 
					schoolNewsList.add(schoolNews);
					if (i_flag == 1) {
						schoolNewsDB.insert(schoolNews);
					}
				}
				if (h_flag == 0) {
					handler.sendEmptyMessage(SCHOOLNEWS_OK);
				}
			} else {
				handler.sendEmptyMessage(SCHOOLNEWS_EMPTY);
			}
		} catch (JSONException e) {
			handler.sendEmptyMessage(SCHOOLNEWS_ERR);// 返回异常状态
			e.printStackTrace();
		}
	}
	
   /**
	* 点击列表项转到新闻内容
	*/
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// List view positions run one ahead of adapter indexes, so position 3 reads adapter item
		// 2.
		SchoolNews schoolNews = adapter.getItem(position-1);
		Link = schoolNews.getGuid();
		Title = schoolNews.getTitle();
		Time = schoolNews.getTime();
		Intent intent = new Intent(context,WebActivity.class);
		intent.putExtra("MainTitle", "园所新闻");
		intent.putExtra("Title", Title);
		intent.putExtra("Time", Time);
	    intent.putExtra("Link", Link);
	    intent.putExtra("ServiceURL", DataConstant.HttpUrl + "ArticleInfo/GetArticleContent/");
	    startActivity(intent);
	}
	
    /**
     * 列表项长按时出现的对话框
     */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v,
			int position, long id) {
		// Kept for DEL_OK, which removes this adapter index after the server confirms.
		clickPosition = position - 1;
		this.view = v;
		view.setBackgroundColor(getResources().getColor(R.color.cgray));
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		SchoolNews schoolNews = adapter.getItem(clickPosition);
		Link = schoolNews.getGuid();
		Title = schoolNews.getTitle();
		Time = schoolNews.getTime();
		IsTable = schoolNews.getIsTable();
		itemGuid = schoolNews.getGuid();
	    Content =schoolNews.getContent();
		// Items whose isTable is "1" offer only delete; all others offer delete then edit. The
		// broadcast receiver relies on this order: index 0 deletes, index 1 edits.
		if(IsTable.equals("1") || IsTable =="1"){
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("item", "删除");
			items.add(map1);				
		}else{
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("item", "删除");
			Map<String, String> map2 = new HashMap<String, String>();
			map2.put("item", "编辑");
			items.add(map1);
			items.add(map2);
		}
		dialogList(items,Constant.SchoolNews_Flag,v,context);
	    // Returning true consumes the long press so no item click follows.
	    return true;
	}
	
	/**广播接收器*/
	public BroadcastReceiver dialogItemClickReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(Constant.SCHOOLNEWS_ITEM_CLICK_ACTION)){
				// A missing extra reads as -1 and is ignored.
				int itemPosition = intent.getIntExtra("itemPosition", -1);
				if(itemPosition>-1){
					   switch (itemPosition) {
						   case 0:
							   ToastUtil.showDialog(context, "确定删除吗？", delItemRunnable, view);
							   break;
							   	
						   case 1://编辑
							   // Request code 1 passes the stored Content, ItemGuid and Title so
							   // the editor updates the existing article.
							   Intent mIntent = new Intent(SchoolNewsActivity.this,SchoolNewsRealseModifyAcitivity.class);
							   mIntent.putExtra("Content", Content);//新闻内容
							   mIntent.putExtra("ItemGuid", itemGuid);//更新文章的Guid
							   mIntent.putExtra("Title", Title);//新闻标题
							   startActivityForResult(mIntent, 1);
							   break;
					   }
				   }
			   }
	      }
		};
    	/**删除列表项*/
		Runnable delItemRunnable = new Runnable() {
			@Override
			public void run() {
				String url = DataConstant.HttpUrl+DataConstant.DeleteArticle+itemGuid;
				String result = NetworkTool.getContent(url);
				if (result != null && result.length() > 0) {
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
		
     /**广播注册*/
    public void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.SCHOOLNEWS_ITEM_CLICK_ACTION);
		registerReceiver(dialogItemClickReceiver, filter);
	}
    
   /**
	* 当列表滑动时更新列表项
	*/
	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView,
			boolean isRefresh) {
		// Each gesture starts its own thread; the Handler later calls doneRefresh or doneMore to
		// end the indicator.
		if (isRefresh) {
			new Thread(downRefreshRunnable).start();// 下滑刷新
		} else {
			new Thread(loadMoreRunnable).start();// 上滑加载更多
		}
		return false;
	}

    /**
     * 下拉刷新时调用
     */
	Runnable downRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			// Page size is fixed at 10 and PAGEINDEX is always the first page, so a refresh
			// reloads only the top page and caches it.
			Calculation.calculate(2);
			String url = DataConstant.HttpUrl + "ArticleInfo/GetNewsInfoList/"
					+ sp.getGuid() + "/" + Constant.PAGEINDEX + "/10";
            String result = NetworkTool.getJsonData(url);
			if(result!=null && !result.contains("NetWorkErr")){
			   List<SchoolNews> previousList = schoolNewsList;
			   parseJsonData(result, 1, 1);	
			   // A new list means rows arrived. flag resets to 1 so the next load-more again asks
			   // for the page right after PAGEINDEX. If no rows came, only the spinner is stopped.
			   if (schoolNewsList != previousList) {
				   flag = 1 ;
				   handler.sendEmptyMessage(SCHOOLNEWS_REFRESH);
			   } else {
				   handler.post(new Runnable() {
					   @Override
					   public void run() {
						   schoolNewsListView.doneRefresh();
					   }
				   });
			   }
			}else{
				handler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};
	
	 /**
	  *  上滑加载更多时调用
	  */
	Runnable loadMoreRunnable = new Runnable() {
		@Override
		public void run() {
			Calculation.calculate(2);
			// The page number is PAGEINDEX plus flag. With flag 1 the first load-more asks for
			// PAGEINDEX+1, and after it succeeds flag becomes 2. These rows are not written to the
			// cache.
			String url = DataConstant.HttpUrl + "ArticleInfo/GetNewsInfoList/" + sp.getGuid() + "/"
					+ (Constant.PAGEINDEX + flag) + "/10";
            String result = NetworkTool.getJsonData(url);
			if(result!=null && !result.contains("NetWorkErr")){
			    List<SchoolNews> previousList = schoolNewsList;
			    parseJsonData(result, 1, 0);
				if (schoolNewsList != previousList) {
					flag++;
					handler.sendEmptyMessage(SCHOOLNEWS_LOADING);
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// With no new rows, "no more data" shows only if the adapter already
							// holds Total rows or more.
							if (adapter != null && adapter.getCount() >= Constant.Num) {
								showToast("没有更多数据");
							}
							schoolNewsListView.doneMore();
						}
					});
				}
			}else{
				handler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};

	/**初始化时获取列表数据*/
	Runnable getListViewContent = new Runnable() {
		@Override
		public void run() {
			String url = DataConstant.HttpUrl + "ArticleInfo/GetNewsInfoList/"
					+ sp.getGuid() + "/" + Constant.PAGEINDEX + "/10";
			String result = NetworkTool.getJsonData(url);
			// Passing h_flag 0 lets parseJsonData send SCHOOLNEWS_OK, which sets the adapter the
			// first time.
			if (!result.contains("NetWorkErr")) {
				parseJsonData(result, 0, 1);
			}else{
				handler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		switch (resultCode) {
		// Result code 1 from the release/edit screen triggers a pull-to-refresh run so the change
		// appears.
		case 1:
			onRefreshOrMore(schoolNewsListView, true);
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
		// Num and flag are reset so the next instance starts counting and paging afresh.
		Constant.Num =0;
		flag =1;
		handler.removeCallbacks(downRefreshRunnable);
		handler.removeCallbacks(loadMoreRunnable);
		handler.removeCallbacks(delItemRunnable);
		handler.removeCallbacks(getListViewContent);
		// Pairs with registerBroadcast in onCreate.
		unregisterReceiver(dialogItemClickReceiver);
		super.onDestroy();
	}
	
	Handler handler = new Handler(){
	   @Override
	   public void handleMessage(Message msg) {
		switch(msg.what){
		case 	SCHOOLNEWS_OK:
			// The first fetch on mobile data with an empty cache reaches here with no adapter yet.
			if(adapter ==null){
				adapter = new SchoolNewsAdapter(context, schoolNewsList,sp);
				schoolNewsListView.setAdapter(adapter);	
			}else{
				// setSchoolNewsList replaces the rows, while addSchoolNewsList at load-more
				// appends them.
				adapter.setSchoolNewsList(schoolNewsList);
			}
			progressDismiss();
			break;
		case SCHOOLNEWS_EMPTY:
			// The toast appears only when nothing is shown; an empty page with rows already listed
			// is silent.
			if(adapter ==null){
				showToast("暂无数据");
			}
			progressDismiss();
			break;
		case SCHOOLNEWS_ERR:
			showToast("数据加载失败");
			progressDismiss();
			break;
		case  SCHOOLNEWS_REFRESH://下拉刷新调用
			System.out.println("下拉刷新时调用");
			if(adapter!=null){
			  adapter.setSchoolNewsList(schoolNewsList);
			}else{
			  if(schoolNewsList!=null){
				adapter = new SchoolNewsAdapter(context, schoolNewsList,sp);
					schoolNewsListView.setAdapter(adapter);
				}
			}
			schoolNewsListView.doneRefresh();
			break;
			
			case SCHOOLNEWS_LOADING://上滑加载更多调用
				System.out.println("下滑加载更多时调用");
				if (adapter != null) {
					// Compares the rows shown with the server Total before appending. For example,
					// with Total 25 and 20 shown, the next 5 are appended; once 25 are shown,
					// further pages give a toast instead.
					if (adapter.getCount() >= Constant.Num) {
						 showToast("没有更多数据");
					} else {
						adapter.addSchoolNewsList(schoolNewsList);
					}
				} else {
					if (schoolNewsList != null) {
						adapter = new SchoolNewsAdapter(context,schoolNewsList, sp);
						schoolNewsListView.setAdapter(adapter);
					}
				}
				schoolNewsListView.doneMore();
				break;
				
			case  NETWORK_ERR://请求失败
				if(NetWorkUtil.isNetworkAvailable(context)){
					showToast("数据请求失败，稍后重试");
				}else{
					showToast("网络无连接");
				}
				// Both indicators are ended because this code serves the first fetch, refresh,
				// load-more and delete.
				schoolNewsListView.doneRefresh();
				schoolNewsListView.doneMore();
				if(view!=null)
				   view.setBackgroundColor(0);
				progressDismiss();
				break;
			case DEL_OK://删除新闻信息
				  showToast("删除成功");
				  // The item is removed from both local tables before the adapter, and by the guid
				  // and position saved at long press.
				  schoolNewsDB.deleteBy(itemGuid);
				  articleDB.deleteBy(itemGuid);
				  adapter.deleteItem(clickPosition);
	              view.setBackgroundColor(0);
				  break;
			case DEL_ERR:
				  showToast("删除失败");
				  view.setBackgroundColor(0);
				  break;
			
		}
	  }
    };
}
