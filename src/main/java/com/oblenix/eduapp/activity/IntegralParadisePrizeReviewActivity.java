/*
 * Shows a paged list of award-speech forum topics. initData fetches the first page on a worker
 * thread, and parseAllForumData turns the JSON Rows into ProductForum objects in the shared
 * forumList. The runnables then post message codes to myHandler, which builds or updates the
 * PrizeReviewListAdapter on the UI thread. Pull-down refresh fetches the first page again and
 * resets paging, while load-more fetches page PAGEINDEX+flag and appends it. The fields flag,
 * myFlag and forumList, and Constant.Num, are shared between the worker threads and the handler.
 * Tapping a row opens ProductForumDetailActivity for that topic's guid.
 */
package com.oblenix.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.adapter.PrizeReviewListAdapter;
import com.oblenix.eduapp.entity.ProductForum;
import com.oblenix.eduapp.network.NetworkTool;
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
 * 获奖感言
 */
public class IntegralParadisePrizeReviewActivity extends BaseActivity implements View.OnClickListener, DynamicListView.DynamicListViewListener, AdapterView.OnItemClickListener {

	/**
	 * Message codes the worker runnables send to myHandler; each one selects a branch of
	 * handleMessage.
	 */
	private static final int FORUM_OK = 103;
	private static final int FORUM_EMPTY = 104;
	private static final int FORUM_ERR = 105;
	private static final int FORUM_REFRESH = 106;
	private static final int FORUM_LOADING = 107;
	private static final int TOP_FORUM_ERR = 108;
	private static final int NETWORK_ERR = 109;
	
	private RelativeLayout titleBarLayout;
	private TextView title;
	private Button btn_back,btn_release;
	private SharePreferenceUtil sp;
	private DynamicListView forumListView;
	private List<ProductForum> forumList;
	private PrizeReviewListAdapter forumAdapter;
	/**
	 * Passed along with the list every time the adapter is built or updated.
	 */
	int topForumNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productforum);
		// initView runs first because the handler branches triggered by the fetch use
		// forumListView.
		initView();
		initData();
	}
	
	public void initView(){
		titleBarLayout = (RelativeLayout) findViewById(R.id.titleBarLayout);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_release = (Button) findViewById(R.id.btn_release);
		forumListView = (DynamicListView) findViewById(R.id.forumListView);
		
		title = (TextView) findViewById(R.id.title);
		title.setText("获奖感言");
		btn_release.setVisibility(View.GONE);
		
		titleBarLayout.setBackgroundColor(getResources().getColor(R.color.title_bar_red));
		btn_back.setOnClickListener(this);
		btn_release.setOnClickListener(this);
		forumListView.setDoMoreWhenBottom(false);
		forumListView.setOnRefreshListener(this);
		forumListView.setOnMoreListener(this);
		
		forumListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_release:
			Intent releaseIntent = new Intent(context, ProductForumReleaseActivity.class);
			startActivity(releaseIntent);
		}
	}
	
	public void initData(){
		// sp must be set before any runnable starts, since every request URL is built from
		// sp.getGuid().
		sp = getSharePreferenceUtil();
		
		if(NetWorkUtil.isNetworkAvailable(context)){
			progressShow("加载中...");
			// The first page is fetched off the UI thread, and the result comes back as FORUM_OK,
			// FORUM_EMPTY or FORUM_ERR.
			new Thread(allForumWithTopRunnable).start();
		}else{
			showToast("网络无连接");
		}
	}
	
	/**
	 * Page offset for load-more: the next request asks for page PAGEINDEX+flag. It starts at 1,
	 * grows by one after each load-more and is reset to 1 by a refresh, so two load-mores request
	 * PAGEINDEX+1 and then PAGEINDEX+2.
	 */
	int flag = 1;
	/**
	 * Set to 1 by the first pull-down refresh and never reset, so from then on first-page results
	 * post FORUM_REFRESH instead of FORUM_OK.
	 */
	int myFlag = 0;
	/**
	 * Created on the thread that constructs the activity, so handleMessage runs there and may
	 * touch views; the runnables only post codes to it.
	 */
	Handler myHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FORUM_OK:
				progressDismiss();
				// The adapter is created once and reused after that through setForumList.
				if(forumAdapter == null){
					forumAdapter = new PrizeReviewListAdapter(context,forumList, topForumNum);
					forumListView.setAdapter(forumAdapter);
				}else{
					forumAdapter.setForumList(forumList, topForumNum);
				}
				break;
			case FORUM_EMPTY:
				progressDismiss();
				showToast("暂无数据");
				// Only an existing adapter is cleared; on the very first load there is nothing
				// shown to empty.
				if(forumAdapter != null && forumList != null){
					forumList.clear();
					forumAdapter.setForumList(forumList, topForumNum);
				}
				break;
			case FORUM_ERR:
				progressDismiss();
				// Connectivity is checked again to decide which failure message to show.
				if(NetWorkUtil.isNetworkAvailable(context)){
            		showToast("数据请求失败，稍后重试");
            	}else{
            		showToast("网络无连接");
            	}
				break;
			case FORUM_REFRESH:
				if(forumAdapter != null){
					forumAdapter.setForumList(forumList, topForumNum);
				}else if(forumList != null){
					forumAdapter = new PrizeReviewListAdapter(context,forumList, topForumNum);
					forumListView.setAdapter(forumAdapter);
				}
				forumListView.doneRefresh();
				break;
			case FORUM_LOADING:
				if(forumAdapter != null){
					// Constant.Num holds the Total from the last parse, so once the adapter count
					// reaches it the list is not updated; with Total 23 and 23 rows counted, the
					// toast is shown.
					if(forumAdapter.getCount() >= Constant.Num){//已经加载全部数据
						showToast("已是最新数据");
					}else{
						forumAdapter.setForumList(forumList, topForumNum);
					}
				}else if(forumList != null){
					forumAdapter = new PrizeReviewListAdapter(context,forumList, topForumNum);
					forumListView.setAdapter(forumAdapter);
				}
				forumListView.doneMore();
				break;
			case NETWORK_ERR:
				if(NetWorkUtil.isNetworkAvailable(context)){
            		showToast("数据请求失败，稍后重试");
            	}else{
            		showToast("网络无连接");
            	}
				// NETWORK_ERR can come from either the refresh or the load-more runnable, so both
				// indicators are ended.
				forumListView.doneRefresh();
				forumListView.doneMore();
				break;
			default:
				break;
			}
		}
		
	};
	
	Runnable allForumWithTopRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Requests page Constant.PAGEINDEX for the user guid taken from sp.
			String url = DataConstant.HttpUrl + "SystemInfo/GetTopicListWithTop/"+sp.getGuid()+"/484cbb25-f077-49ca-847d-10ed5943c604/"+"null"+"/"+Constant.PAGEINDEX+"/10/82781bd9-e2b8-491e-9d9b-6d3230439f0b";
			String jsonData = NetworkTool.getContent(url);
			System.out.println("jsonData============="+jsonData);
			// A null response, or one that contains the NetWorkErr marker, counts as a failure.
			if(jsonData != null && !jsonData.contains("NetWorkErr")){
				parseAllForumData(jsonData,0,0);
			}else{
				myHandler.sendEmptyMessage(FORUM_ERR);
			}
		}
	};
	
	//解析论坛列表数据
	public void parseAllForumData(String json,int pFlag,int iFlag){
		// pFlag 0 means a first-page load that replaces forumList, and 1 means an appended page.
		// iFlag 1 marks the refresh path, so a JSON error is reported as NETWORK_ERR, which ends
		// the refresh animation.
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray array = new JSONArray(jsonObject.get("Rows").toString());
			// Total is stored before the rows are checked, so even an empty page updates it.
			Constant.Num = Integer.parseInt(jsonObject.get("Total").toString());
			
			if(array.length() > 0){//数据不为空
				if(pFlag == 0){//第一次加载
					forumList = new ArrayList<ProductForum>();
				}
				for (int i = 0; i < array.length(); i++) {
					JSONObject job = new JSONObject(array.getString(i));
					String productName = job.getString("productName");
					String catagoryName = job.getString("catagoryName");
					String guid = job.getString("guid");
					String title = job.getString("title");
					String content = job.getString("content");
					String head = job.getString("head");
					int isAnonymous = job.getInt("isAnonymous");
					int isFine = job.getInt("isFine");
					int isTop = job.getInt("isTop");
					String userName = job.getString("userName");
					String time = DateFormatUtil.parseDate(job.getString("time"));
					int replyTimes = job.getInt("replyTimes");
					int viewTimes = job.getInt("viewTimes");
					int state = job.getInt("state");
					int praiseTimes = job.getInt("praiseTimes");
					int points = job.getInt("points");
					String reward = job.getString("reward");
					String money = job.getString("money");
					String firstImg = job.getString("firstImg");
					
					// Every parsed row is given type 1 here, whatever its isTop value.
					int type = 1;//0.置顶数据;1.非置顶数据
					ProductForum product = new ProductForum(guid,productName,catagoryName,title, content, head, isAnonymous, isFine, isTop, userName, time, replyTimes, viewTimes, state, praiseTimes, points, reward, money, type, firstImg);
					forumList.add(product);
				}
				
				// myFlag is 0 until the first pull-down refresh. From then on, a first-page result
				// is posted as FORUM_REFRESH, which also ends the refresh animation. Appended
				// pages post nothing here because loadMoreRunnable sends FORUM_LOADING itself.
				if(myFlag == 0){//初次刷新
					if(pFlag == 0){//第一次加载
						myHandler.sendEmptyMessage(FORUM_OK);
					}
				}else{//重新刷新
					myHandler.sendEmptyMessage(FORUM_REFRESH);
				}
			}else if(pFlag == 0){//第一次加载且数据为空
				myHandler.sendEmptyMessage(FORUM_EMPTY);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if(pFlag == 0){
				myHandler.sendEmptyMessage(iFlag == 1 ? NETWORK_ERR : FORUM_ERR);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Intent intent = new Intent(context, ProductForumDetailActivity.class);
		intent.putExtra("flag", "prizeReview");
		// The position is reduced by one, so the list row at position 1 opens adapter item 0.
		intent.putExtra("forumGuid", forumAdapter.getItem(position-1).getGuid());
		startActivity(intent);
	}

	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh) {
		if(isRefresh){
			// Both paths do their network work on a new thread and report back through myHandler.
			new Thread(downRefreshRunnable).start();
		}else{
			new Thread(loadMoreRunnable).start();
		}
		return false;
	}
	
	Runnable downRefreshRunnable = new Runnable() {
		
		@Override
		public void run() {
			String url = DataConstant.HttpUrl + "SystemInfo/GetTopicListWithTop/"+sp.getGuid()+"/484cbb25-f077-49ca-847d-10ed5943c604/null"+"/"+Constant.PAGEINDEX+"/10/82781bd9-e2b8-491e-9d9b-6d3230439f0b";
			String result = NetworkTool.getContent(url);
			if(result != null && !result.contains("NetWorkErr")){
				// flag and myFlag are set before parsing, so the parse posts FORUM_REFRESH and the
				// next load-more asks for page PAGEINDEX+1 again.
				flag = 1;
				myFlag = 1;
				parseAllForumData(result,0,1);
			}else{
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};
	
	Runnable loadMoreRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Asks for the page after those already loaded, for example PAGEINDEX+1 on the first
			// load-more.
			String url = DataConstant.HttpUrl + "SystemInfo/GetTopicListWithTop/"+sp.getGuid()+"/484cbb25-f077-49ca-847d-10ed5943c604/"+"null"+"/"+(Constant.PAGEINDEX+flag)+"/10/82781bd9-e2b8-491e-9d9b-6d3230439f0b";
			String jsonData = NetworkTool.getContent(url);
			if(jsonData != null && !jsonData.contains("NetWorkErr")){
				parseAllForumData(jsonData,1,0);
				// flag advances and FORUM_LOADING is sent once the parse returns, even if the page
				// was empty or could not be parsed, so doneMore still gets called.
				flag++;
				myHandler.sendEmptyMessage(FORUM_LOADING);
			}else{
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};

	
}
