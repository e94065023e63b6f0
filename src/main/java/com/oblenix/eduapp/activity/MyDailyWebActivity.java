/*
 * Shows one daily item: its title and time, its HTML body in a WebView, and a paged comment list
 * below it. The body comes from the local ArticleDB cache, keyed by the item's guid, or else from
 * a background fetch whose result is wrapped, shown and cached on the main thread. Comments are
 * fetched on worker threads and parsed by commentJsonData into rows that are appended to
 * commentList on the main thread. Each fetch then sends myHandler a message that updates the list
 * or the empty/error label. The MyDaily extra must be in the intent, since every URL and the cache
 * key are built from its guid.
 */
package com.oblenix.eduapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.adapter.MyDailyCommentAdapter;
import com.oblenix.eduapp.dao.Impl.ArticlesDaoImpl;
import com.oblenix.eduapp.db.ArticleDB;
import com.oblenix.eduapp.entity.Article;
import com.oblenix.eduapp.entity.MyDaily;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.DateFormatUtil;
import com.oblenix.eduapp.util.DynamicListView;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDailyWebActivity extends BaseActivity implements DynamicListView.DynamicListViewListener,View.OnClickListener {
	/**
	 * Copied into the shared Constant.ACTIVITYNAME in onPause.
	 */
	private Class ACTIVITY_TAG = this.getClass();
	private Button btn_back,btn_refresh;
	private WebView Mywebview;
	private TextView Title,Time,noComment;
	private DynamicListView CommentLV;
	/**
	 * Backs the comment adapter; it is changed only on the main thread, by runnables posted from
	 * the fetch threads or by the clear on refresh.
	 */
	private List<HashMap<String, Object>> commentList = new ArrayList<HashMap<String, Object>>();
	private static final int WEBVIEW_OK = 1;
	private static final int COMMENT_OK = 2;
	private static final int COMMENT_EMPTY = 3;
	private static final int COMMENT_ERR = 4;
	private static final int COMMENT_REFRESH = 5;
	private static final int COMMENT_LOADING = 6;
	private static final int NETWORK_ERR = 7;
	/**
	 * Written by the loadHtmlRunnable thread before it sends WEBVIEW_OK, and read when that
	 * message is handled.
	 */
	private String articleHtml;
	private ArticleDB articleDB;
	private MyDaily myDaily; 
	private MyDailyCommentAdapter commentAdapter;
	private SharePreferenceUtil sp;
	/**
	 * Page offset added to Constant.PAGEINDEX for the next load-more; with PAGEINDEX 1 and flag 1
	 * the first load-more asks for page 2, and flag then becomes 2.
	 */
	int flag = 1;
	/**
	 * Set in onDestroy so messages from fetch threads that are still running after the screen
	 * closes are ignored.
	 */
	private boolean destroyed;
	/**
	 * Result of the latest commentJsonData call, read by the calling runnable right after it
	 * returns.
	 */
	private boolean commentParseErr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydaily_item_webview);
		// Must be set before initView, which reads the picture setting from it.
		sp=getSharePreferenceUtil();
		initView();
		initData();
	}
	public void initView(){
		btn_back=(Button)findViewById(R.id.btn_back);
		btn_refresh=(Button)findViewById(R.id.btn_refresh);
		Mywebview=(WebView)findViewById(R.id.dailyWebView);
		Title=(TextView)findViewById(R.id.dailyWebviewTitle);
		Time=(TextView)findViewById(R.id.dailyWebviewTime);
		noComment=(TextView)findViewById(R.id.dailyWebViewNoComment);	
		Mywebview.getSettings().setJavaScriptEnabled(true);
		Mywebview.getSettings().setBuiltInZoomControls(true);
		Mywebview.getSettings().setLightTouchEnabled(false);
		Mywebview.getSettings().setSupportZoom(true);
		Mywebview.setHapticFeedbackEnabled(false);
		Mywebview.requestFocus(View.FOCUS_DOWN);
		Mywebview.setHorizontalScrollBarEnabled(false);
		Mywebview.setVerticalScrollBarEnabled(false);
		// A picture setting of 0 stops the WebView from loading article images automatically.
		if (sp.getIsShowPic()==0) {
			Mywebview.getSettings().setLoadsImagesAutomatically(false);
		} else {
			Mywebview.getSettings().setLoadsImagesAutomatically(true);
		}
		CommentLV=(DynamicListView)findViewById(R.id.dailyWebViewCommentLV);
		CommentLV.setDoMoreWhenBottom(false);
		// Pull-to-refresh and load-more both arrive at onRefreshOrMore.
		CommentLV.setOnRefreshListener(this);
		CommentLV.setOnMoreListener(this);
		btn_back.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
	}
	public void initData(){
		articleDB = new ArticleDB(context);
		myDaily=(MyDaily)getIntent().getSerializableExtra("myDaily");
		Title.setText(myDaily.getTitle());
		Time.setText(myDaily.getTime());
		
		// A cached copy wins over the network; it is the already-wrapped page stored in
		// WEBVIEW_OK, so it is loaded unchanged.
		if (articleDB.getArticleByGuid(myDaily.getGuid()).size()>0) {
			Mywebview.loadDataWithBaseURL(null, articleDB.getArticleByGuid(myDaily.getGuid()).get(0).getContent(), "text/html", "utf-8", "about:blank");	
		}else {
			if (NetWorkUtil.isNetworkAvailable(context)) {
				new Thread(loadHtmlRunnable).start();
			}else {
				showToast("网络无连接");
			}
		}
		
		// Comments are requested even without a connection; a NetworkTool result containing
		// NetWorkErr then leads to NETWORK_ERR.
		new Thread(getCommentData).start();
	}
	/**
	 * Created with the activity on the main thread, so every UI change from the fetch threads is
	 * routed through here.
	 */
	Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			case WEBVIEW_OK:
				StringBuffer str=new StringBuffer();
				str.append("<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><body>")
				.append("<div style=\"word-break:break-all; padding:12px;\">")
				.append(articleHtml)
				.append("</div></body></html>");
				// Every img tag gets an inline max-width so pictures scale to the WebView width.
				// The wrapped page, not the raw articleHtml, is what gets cached below, so a cached load
				// at initData shows the same styling.
				String bodytext = str.toString().replace("<img", "<img style=\"max-width:100%;height:auto;\"");
				System.out.println("转好的html==========="+bodytext);
				Mywebview.loadDataWithBaseURL(null,bodytext,"text/html","utf-8", "about:blank");
				Article article = new Article(myDaily.getGuid(), bodytext);
				// Cached under the article guid, so the next open of the same article takes the
				// cached path in initData. The refresh button re-runs loadHtmlRunnable, so this insert
				// runs again for the same guid.
				articleDB.insertArticle(article);
				
				break;
			case COMMENT_OK:
				// The adapter wraps commentList itself, so rows appended later show up after
				// notifyDataSetChanged.
				commentAdapter = new MyDailyCommentAdapter(MyDailyWebActivity.this, commentList);
				CommentLV.setAdapter(commentAdapter);
				// Fixes the list height to its full content height; this happens only on the first
				// successful load.
				setListViewHeightBasedOnChildren(CommentLV); 
				break;
			case COMMENT_EMPTY:
				noComment.setText("暂无评论");
				CommentLV.setVisibility(View.GONE);
				noComment.setVisibility(View.VISIBLE);
				break;
			case COMMENT_ERR:
				noComment.setText("评论加载失败...");
				CommentLV.setVisibility(View.GONE);
				noComment.setVisibility(View.VISIBLE);
				break;
			case COMMENT_REFRESH:
				commentAdapter.notifyDataSetChanged();
				CommentLV.doneRefresh();
				showToast("刷新完毕!");
				break;
			case COMMENT_LOADING:
				commentAdapter.notifyDataSetChanged();// 通知刷新ui
				CommentLV.doneMore();
				// Constant.Num is the Total from the last parsed response; once the adapter holds
				// that many rows, the toast signals there is nothing more to load.
				if (commentAdapter.getCount() >= Constant.Num) {
					showToast("数据已加载完毕!");
				}
				break;
			case NETWORK_ERR:
				noComment.setText("网络异常，评论加载失败...");
				CommentLV.setVisibility(View.GONE);
				noComment.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	Runnable loadHtmlRunnable = new Runnable() {
		
		@Override
		public void run() {
			String url=DataConstant.HttpUrl+"SpaceArticleInfo/GetArticleContent/"+myDaily.getGuid();
			articleHtml = ArticlesDaoImpl.getHtmlCode(url);
			System.out.println(articleHtml);	
			myHandler.sendEmptyMessage(WEBVIEW_OK);
		}
	};
	Runnable getCommentData = new Runnable() {
		@Override
		public void run() {
			// Path ends with the guid, the page number and a page size of 10.
			String url = DataConstant.HttpUrl+DataConstant.MyDailyComment+myDaily.getGuid()+"/"+Constant.PAGEINDEX+"/10";
			String commentJsonData=NetworkTool.getJsonData(url);
			if (!commentJsonData.contains("NetWorkErr")) {
				commentJsonData(commentJsonData);
				// Posted rather than checked here, so it runs after the append that
				// commentJsonData posted; the handler runs posts in order, so commentList.size()
				// already counts this page.
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						if (commentList.size() > 0) {
							myHandler.sendEmptyMessage(COMMENT_OK);
						} else if (!commentParseErr) {
							myHandler.sendEmptyMessage(COMMENT_EMPTY);
						}
					}
				});
			}else {
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};
	/** 解析评论内容 */
	public void commentJsonData(String commentJsonData) {
		commentParseErr = false;
		try {
			// Expects an object with a Rows array and a Total count, where each row has content,
			// time and name; any missing key throws JSONException.
			JSONObject jsonObject = new JSONObject(commentJsonData);
			/** 获取到整个返回的JSONArray */
			JSONArray jsonArray = new JSONArray(jsonObject.get("Rows").toString());
			int num = Integer.parseInt(jsonObject.get("Total").toString());
			// Kept globally for the end-of-data check in COMMENT_LOADING.
			Constant.Num = num;
			if (jsonArray.length() > 0) {
				final List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jObject=new JSONObject(jsonArray.get(i).toString());
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("content", jObject.getString("content"));		
					map.put("time", DateFormatUtil.parseDate(jObject.getString("time")));		
					map.put("name", jObject.getString("name"));		
					rows.add(map);
				}
				// Rows are appended on the main thread, ahead of the caller's result message.
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						commentList.addAll(rows);
					}
				});
				
			}
		} catch (JSONException e) {
			// After this the caller still posts its own result message, except that the first
			// load posts no COMMENT_EMPTY, so the error text stays.
			commentParseErr = true;
			myHandler.sendEmptyMessage(COMMENT_ERR);
			e.printStackTrace();
		}
	}

	/** 刷新评论 */
	Runnable downRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			// Refresh asks for the first page again; the old rows were already cleared in
			// onRefreshOrMore.
			String url = DataConstant.HttpUrl+DataConstant.MyDailyComment+myDaily.getGuid()+"/"+Constant.PAGEINDEX+"/10";
			String commentJsonData=NetworkTool.getJsonData(url);
			if (!commentJsonData.contains("NetWorkErr")) {
				commentJsonData(commentJsonData);
				// Resets paging so the next load-more requests the page after the first.
				flag = 1;
				myHandler.sendEmptyMessage(COMMENT_REFRESH);
			}else {
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		}

	};

	/** 加载更多评论 */
	Runnable loadMoreRunnable = new Runnable() {
		@Override
		public void run() {
			// With PAGEINDEX 1 and flag 3, this requests page 4 of 10 comments.
			String url=DataConstant.HttpUrl+DataConstant.MyDailyComment+myDaily.getGuid()+"/"+(Constant.PAGEINDEX + flag)+"/10";
			String commentJsonData=NetworkTool.getJsonData(url);
			if (!commentJsonData.contains("NetWorkErr")) {
				commentJsonData(commentJsonData);
				// flag advances only after a clean parse, so a page that failed to parse is asked
				// for again on the next load-more.
				if (!commentParseErr) flag++;
				myHandler.sendEmptyMessage(COMMENT_LOADING);
			}else {
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};
	@Override
	protected void onDestroy() {
		// Set before the queue is emptied; messages removed here are discarded, and any sent later
		// are dropped by the check in handleMessage.
		destroyed = true;
		super.onDestroy();
		myHandler.removeCallbacksAndMessages(null);
	}
	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView,
			boolean isRefresh) {
		if (isRefresh) { 
			// The list is cleared and the adapter told at once, so old rows vanish while the
			// refresh fetch runs.
			commentList.clear();
			if (commentAdapter != null) {
				commentAdapter.notifyDataSetChanged();
			}
			new Thread(downRefreshRunnable).start();
		} else {// 加载更多活动
			new Thread(loadMoreRunnable).start();
		}
		return false;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_refresh:
			if (NetWorkUtil.isNetworkAvailable(context)) {
				// Fetches the body from the server again even when a cached copy exists.
				new Thread(loadHtmlRunnable).start();
			}else {
				showToast("网络无连接");
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onPause() {
		// Records this class as the last paused screen in shared state.
		Constant.ACTIVITYNAME=ACTIVITY_TAG;
		super.onPause();
	}
	public void setListViewHeightBasedOnChildren(DynamicListView listView) {   
        // 获取ListView对应的Adapter   
        ListAdapter listAdapter = listView.getAdapter();   
        if (listAdapter == null) {   
            return;   
        }   
        int totalHeight = 0;   
        System.out.println(listAdapter.getCount());
        // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目   
            View listItem = listAdapter.getView(i, null, listView);   
            listItem.measure(0, 0); // 计算子项View 的宽高   
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度   
        }   
  
        ViewGroup.LayoutParams params = listView.getLayoutParams();   
        // Adds one divider between each pair of rows; 3 rows of 100px with 2px dividers give 300 +
        // 2 × 2 = 304.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));   
        // listView.getDividerHeight()获取子项间分隔符占用的高度   
        // params.height最后得到整个ListView完整显示需要的高度   
        listView.setLayoutParams(params);   
    } 
}
