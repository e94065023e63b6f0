/*
 * Shows a help page in a WebView and caches it in ArticleDB under defaultGuid. On create it
 * displays the cached copy if one exists; otherwise it fetches the page on a worker thread, and
 * the refresh button fetches again when a network is available. The worker stores the raw HTML in
 * Code and signals myHandler. On LOAD_OK the handler wraps the HTML in a page, makes images scale
 * to the screen width, displays it, and saves the wrapped page to the database.
 */
package com.oblenix.eduapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.oblenix.eduapp.dao.Impl.ArticlesDaoImpl;
import com.oblenix.eduapp.db.ArticleDB;
import com.oblenix.eduapp.entity.Article;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.NetWorkUtil;

public class HelpActivity extends BaseActivity implements View.OnClickListener{
	
	private static final int LOAD_OK = 101;
	private static final int LOAD_ERR = 102;
	
    private Button btn_back,btn_refresh;
    private WebView webView;
    /**
     * Raw HTML written by the worker thread and read by myHandler on LOAD_OK.
     */
    private String Code;
    
    //默认的帮助信息
 	private String defaultGuid = "00000000-0000-0000-0000-111111111111";
 	private ArticleDB articleDB;
 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingcenter_help);
		initView();
		initData();
	}
	
	public void initView(){
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		webView = (WebView) findViewById(R.id.webView);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.setBackgroundColor(getResources().getColor(R.color.gray));
		webView.setHorizontalScrollBarEnabled(false);
	    webView.setVerticalScrollBarEnabled(false);
		
		btn_back.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
	}
	public void initData(){
		//获取帮助文章, 如果没有就联网获取
		articleDB = new ArticleDB(context);
		
		// When cached entries exist, only the first one is shown, as already-wrapped HTML.
		if(articleDB.getArticleByGuid(defaultGuid).size() > 0){
			webView.loadDataWithBaseURL("file://", articleDB.getArticleByGuid(defaultGuid).get(0).getContent(), "text/html", "utf-8", "about:blank");
		}else{
			progressShow("加载中...");
	        new Thread(runnable).start();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_refresh:
			// Only refresh checks connectivity first. The initial fetch in initData runs without
			// this check, so a failure there reaches LOAD_ERR.
			if(NetWorkUtil.isNetworkAvailable(context)){
				progressShow("加载中...");
			    new Thread(runnable).start();
			}else{
				showToast("网络无连接");
			}
			break;

		}
	}
	
	/**
	 * 获取文章Runnable
	 */
	Runnable runnable = new Runnable(){
		@Override
		public void run(){
			String url = DataConstant.HttpUrl + "SystemInfo/GetAboutOrHelp/" +"7";  
			String result = ArticlesDaoImpl.getHtmlCode(url);
			
			// A null result or one containing "NetWorkErr" becomes LOAD_ERR, which dismisses the
			// progress dialog and shows a toast.
			if(result != null && !result.contains("NetWorkErr")){
				Code = result;
				myHandler.sendEmptyMessage(LOAD_OK);
			}else{
				myHandler.sendEmptyMessage(LOAD_ERR);
			}
		}
	};
    
	Handler myHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case LOAD_OK:
            	progressDismiss();
            	
            	// Wraps the fragment in a UTF-8 page inside a padded paragraph that breaks long
            	// words anywhere.
            	String head = "<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><body>";
        		StringBuffer str = new StringBuffer();
        		str.append(head).append("<p style=\"word-break:break-all; padding:12px;\">").append(Code);
        		str.append("</p></body></html>");
        		str.toString();
        		
        		//手机自适应 图片
        		String data = str.toString().replace("<img", "<img style=\"max-width:100%;height:auto;\"");
        		webView.loadDataWithBaseURL("file://",data, "text/html", "utf-8", "about:blank");
        		
        		//保存至数据库
        		Article article = new Article(defaultGuid,data);
        		
        		// The stored page is already wrapped, so initData can later load it directly
        		// without rebuilding it.
        		articleDB.insertArticle(article);
            	break;
            case LOAD_ERR:
            	progressDismiss();
            	showToast("网络异常，稍后重试");
            	break;
            }
        };
    };
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	myHandler.removeCallbacks(runnable);
    }
}
