/*
 * Shows the about page in a WebView, using a cached HTML copy from ArticleDB when one exists under
 * defaultGuid. With no cached copy, or when refresh is pressed with a connection, a worker thread
 * fetches an HTML fragment for the user's role. The worker leaves the text in the shared Code
 * field and sends LOAD_OK or LOAD_ERR to myHandler. On the main thread the handler wraps the
 * fragment in a full page, limits image width, displays it and saves the wrapped page back to
 * ArticleDB, so the next launch can load it directly.
 */
package com.oblenix.eduapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.oblenix.eduapp.dao.Impl.ArticlesDaoImpl;
import com.oblenix.eduapp.db.ArticleDB;
import com.oblenix.eduapp.entity.Article;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;

/**
 * 关于页面
 * */

public class AboutActivity extends BaseActivity implements View.OnClickListener{
	
	private Button btn_back, btn_refresh;
	private WebView webView;
	private SharePreferenceUtil sp;
	
	private ArticleDB articleDB;
	/**
	 * Cache key for the about page: the lookup in initData and the insert in the LOAD_OK branch
	 * both use it.
	 */
	private String defaultGuid = "00000000-0000-0000-0000-000000000000";//默认获取关于信息guid
	/**
	 * Written by the worker thread just before LOAD_OK is sent, then read by the handler when it
	 * builds the page.
	 */
	private String Code;
	
	/**
	 * what values myHandler receives from the worker thread.
	 */
	private static final int LOAD_OK = 101;//加载成功
	private static final int LOAD_ERR = 102;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingcenter_about);
		initView();
		initData();
	}
	
	public void initView(){
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		webView = (WebView) findViewById(R.id.webView);
		
		//设置属性
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webView.setBackgroundColor(getResources().getColor(R.color.gray));
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		
		//setOnClickListener
		btn_back.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
	}
	
	public void initData(){
		sp = getSharePreferenceUtil();
		articleDB = new ArticleDB(context);
		
		// Index 0 of the lookup is displayed as it is, because the handler already stored it as a
		// complete HTML page.
		if (articleDB.getArticleByGuid(defaultGuid).size() > 0) {
			webView.loadDataWithBaseURL("file://", articleDB.getArticleByGuid(defaultGuid).get(0).getContent(), "text/html", "utf-8", "about:blank");
		}else{
			//加载数据
			progressShow("加载中...");
			// On first launch the fetch runs without the connectivity check that the refresh
			// button makes; a failure ends in the LOAD_ERR toast.
			new Thread(runnable).start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back://返回键
				finish();
				break;
			case R.id.btn_refresh:
				if (NetWorkUtil.isNetworkAvailable(context)) {
					progressShow("加载中...");
					new Thread(runnable).start();
				}else{
					showToast("网络无连接");
				}
				break;
			default:
				break;
		}
	}
	
	Runnable runnable = new Runnable() {
		public void run() {
			// The last path segment is the role from preferences, so the text can differ for each
			// role.
			String url = DataConstant.HttpUrl + "SystemInfo/GetAboutOrHelp/" + sp.getRole();
			String result = ArticlesDaoImpl.getHtmlCode(url);
			
			// A null result and a reply containing "NetWorkErr" both count as failure.
			if (result != null && !result.contains("NetWorkErr")) {
				Code = result;
				myHandler.sendEmptyMessage(LOAD_OK);
			}else{
				myHandler.sendEmptyMessage(LOAD_ERR);
			}
		}
	};
	
	/**
	 * Created during activity construction on the main thread, so handleMessage runs where the
	 * WebView and dialogs may be touched.
	 */
	Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case LOAD_OK:
					progressDismiss();
					//拼接html
					StringBuffer html = new StringBuffer();
					html.append("<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><body><p style=\"word-break:break-all; padding:10px;\">")
					.append(Code)
					.append("</p></body></html>");
					String data = html.toString();
					// Puts an inline style on every img tag so pictures shrink to the WebView
					// width; "<img src=a>" becomes "<img style=\"max-width:100%;height:auto;\"
					// src=a>".
					data = data.replace("<img", "<img style=\"max-width:100%;height:auto;\"");
					webView.loadDataWithBaseURL("file://", data, "text/html", "utf-8", "about:blank");
					
					//保存到数据库
					Article article = new Article(defaultGuid, data);
					// Stores the wrapped page rather than the raw fragment, which lets initData
					// load the cached copy without rebuilding it.
					articleDB.insertArticle(article);
					
					break;
				case LOAD_ERR:
					progressDismiss();
					showToast("网络异常，稍后重试");
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myHandler.removeCallbacks(runnable);
	}
	
}
