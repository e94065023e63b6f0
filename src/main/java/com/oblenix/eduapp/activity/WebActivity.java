/*
 * Shows one article, with its title and time from intent extras and its body in a WebView. If
 * ArticleDB holds content under Link, that content is shown directly. Otherwise, when the network
 * is available, a worker thread fetches HTML from ServiceURL + Link into Code and posts message 0,
 * and the handler wraps, displays and caches that HTML. A REFRESH_ACTION broadcast repeats the
 * fetch.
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
import android.webkit.WebView;
import android.widget.TextView;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.dao.Impl.ArticlesDaoImpl;
import com.oblenix.eduapp.db.ArticleDB;
import com.oblenix.eduapp.entity.Article;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.CustomTitleBar;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;

public class WebActivity extends BaseActivity  {

	TextView Title;
	TextView Time;
	WebView Mywebview;
	String Link;
	String ServiceURL;
	/**
	 * Written by the worker thread and read by the handler after message 0 arrives.
	 */
	String Code;
	/**
	 * Stored in Constant.ACTIVITYNAME in onPause.
	 */
	private Class ACTIVITY_TAG = getClass();
	private SharePreferenceUtil sp;
	private ArticleDB articleDB;
	
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 Intent intent=getIntent();
		 CustomTitleBar.getTitleBar(this,intent.getStringExtra("MainTitle"));
		 setContentView(R.layout.item_webview);
		 registerBroadcast();
		 
		 sp = getSharePreferenceUtil();
		 articleDB = new ArticleDB(context);
		 
		 Mywebview = (WebView)findViewById(R.id.webView);
		 Title = (TextView) findViewById(R.id.WebViewTitle);
		 Time = (TextView) findViewById(R.id.WebViewTime);
		 Link = intent.getStringExtra("Link");
		 System.out.println("Link============="+Link);
		 ServiceURL = intent.getStringExtra("ServiceURL");
		 Title.setText(intent.getStringExtra("Title"));
		 Time.setText(intent.getStringExtra("Time"));
		 
		 // Images load automatically only when the saved preference equals 1.
		 if(sp.getIsShowPic() ==1){
			 Mywebview.getSettings().setLoadsImagesAutomatically(true);
		  }else
			  Mywebview.getSettings().setLoadsImagesAutomatically(false);
		 
		 Mywebview.getSettings().setJavaScriptEnabled(true);
		 Mywebview.getSettings().setBuiltInZoomControls(true);
		 Mywebview.getSettings().setLightTouchEnabled(false);
		 Mywebview.getSettings().setSupportZoom(true);
		 Mywebview.setHapticFeedbackEnabled(false);
		 Mywebview.requestFocus(View.FOCUS_DOWN);
		 Mywebview.setHorizontalScrollBarEnabled(false); 
		 Mywebview.setVerticalScrollBarEnabled(false);
		 
		 // Cached content is the already-wrapped page saved by the handler, so it is loaded
		 // unchanged.
		 if(articleDB.getArticleByGuid(Link).size() > 0){
			//本地有缓存
			 Mywebview.loadDataWithBaseURL(null, articleDB.getArticleByGuid(Link).get(0).getContent(), "text/html", "utf-8", "about:blank");  
		 }else if(NetWorkUtil.isNetworkAvailable(context)){
			 //网络连接
			 new Thread(loadHtmlRunnable).start();
		 }else{
			 //没有网络连接
			 showToast("网络无连接");
		 }
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread,
	 * where the WebView may be touched.
	 */
	Handler myHandler = new Handler() {//Handler 消息处理
		public void handleMessage(Message msg) {
		   switch (msg.what) {
		     case 0:
		    	 StringBuffer str = new StringBuffer();
                 str.append("<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />");
                 str.append("<body><div style=\"word-break:break-all; padding:12px;\">");
                 str.append(Code).append("</div></body></html>");
                 str.toString();
                 // Every "<img" gets an inline style so images fit the width. For example, "<img
                 // src=a>" becomes "<img style="max-width:100%;height:auto;" src=a>".
                 String data = str.toString().replace("<img", "<img style=\"max-width:100%;height:auto;\"");
				 Mywebview.loadDataWithBaseURL(null, data, "text/html", "utf-8", "about:blank");
				 //将获取的网页内容存入数据库
				 Article article = new Article(Link, data);
				 // Saves the wrapped page under Link, so the next visit skips the network.
				 articleDB.insertArticle(article);
		      break;
		     default:
		      super.handleMessage(msg);
			}
		}
	};
	
	Runnable loadHtmlRunnable = new Runnable() {// 这个是获取网页内容的方法
			@Override
			public void run() {
		       System.out.println("ServiceURL + Link==========="+(ServiceURL + Link));
		       // Runs off the main thread because it does network I/O; the result reaches the UI
		       // only through myHandler.
		       Code= ArticlesDaoImpl.getHtmlCode(ServiceURL + Link);
		       myHandler.sendEmptyMessage(0);
			}
		};
	
	public BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A refresh fetches even when a cached copy exists, and the handler then inserts the
			// article again.
			if(action.equals(Constant.REFRESH_ACTION)){
				if(NetWorkUtil.isNetworkAvailable(context)){
					 //网络连接
					 new Thread(loadHtmlRunnable).start();
				 }else{
					 //没有网络连接
					 showToast("网络无连接");
				 }
			}
		}
	}; 
	
	@Override
	protected void onPause() {
		Constant.ACTIVITYNAME = ACTIVITY_TAG;
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in registerBroadcast, called from onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	public void registerBroadcast(){
		IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.REFRESH_ACTION);
        registerReceiver(receiver, filter);
	}

}
