/*
 * Shows one post passed in the intent under the key "homeTotal": the header fields come from that
 * object, and the HTML body appears in a WebView with JavaScript disabled. The body is read from
 * ArticleDB by the post's guid when cached. Otherwise a worker thread fetches it into Code and
 * posts WEBVIEW_OK, and myHandler wraps it in a page, loads it and saves it to ArticleDB. The
 * refresh button repeats the fetch, and the destroyed flag stops late messages from touching views
 * after teardown.
 */
package com.oblenix.eduapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.oblenix.eduapp.dao.Impl.ArticlesDaoImpl;
import com.oblenix.eduapp.db.ArticleDB;
import com.oblenix.eduapp.entity.Article;
import com.oblenix.eduapp.entity.HomeTotal;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;

public class HomeTotalEduDetailsActivity extends BaseActivity implements View.OnClickListener {

	private Class ACTIVITY_TAG = this.getClass();
	private Button back,btn_refresh;
	
	private TextView Title,Name,Time;
	private WebView ContentWebView;
	private HomeTotal homeTotal;
	/**
	 * Written by the worker thread and read by myHandler only after WEBVIEW_OK arrives.
	 */
	private String Code; //家园共育详情
	private SharePreferenceUtil sp;
	private ArticleDB articleDB;
	
	private final static int WEBVIEW_OK = 0x001;
	private boolean destroyed;
	
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// A fetch that finishes after onDestroy is ignored, because its message may be sent
			// after removeMessages has run.
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			case WEBVIEW_OK:
				StringBuffer str = new StringBuffer();
				str.append("<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />")
					.append("<body><div style=\"word-break:break-all; padding:12px;\">")
					.append(Code).append("</div></body></html>");
				str.toString();
				// The wrapper adds a UTF-8 meta tag and padding, and every img tag gets max-width
				// 100% so images shrink to the view width.
				String data = str.toString().replace("<img", "<img style=\"max-width:100%;height:auto;\"");
				ContentWebView.loadDataWithBaseURL("file://", data, "text/html", "utf-8", "about:blank");
				//插入数据库
				Article article = new Article(homeTotal.getGuid(), data);
				// The wrapped page is what gets cached, so a later cached load at start-up shows
				// the same markup.
				articleDB.insertArticle(article);
				break;
			}
		}
	};
	
	Runnable GetContentWebView = new Runnable() {

		@Override
		public void run() {
			Code = ArticlesDaoImpl.getHtmlCode(DataConstant.HttpUrl + DataConstant.GetJygyContent + homeTotal.getGuid());
			myHandler.sendEmptyMessage(WEBVIEW_OK);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hometotaledudetails);
		initView();
		initData();
	}

	private void initView() {
		back = (Button) findViewById(R.id.HomeTotalEduDetails_back);
		btn_refresh = (Button) findViewById(R.id.btn_refresh);

		Title = (TextView)findViewById(R.id.HomeTotalEduDetaile_Title);
		Name = (TextView)findViewById(R.id.HomeTotalEduDetaile_prtName);
		Time = (TextView)findViewById(R.id.HomeTotalEduDetaile_Time);
		ContentWebView = (WebView)findViewById(R.id.HomeTotalEduDetaile_Content);
		//加载webView
		ContentWebView.getSettings().setJavaScriptEnabled(false);// 禁用JS
		ContentWebView.getSettings().setBuiltInZoomControls(true); //设置WebView是否使用内置缩放机制，使用时，将会在页面上出现缩放比例调整控件
		ContentWebView.getSettings().setLightTouchEnabled(false);
		ContentWebView.getSettings().setSupportZoom(true);
		ContentWebView.setHapticFeedbackEnabled(false);
		ContentWebView.requestFocus(View.FOCUS_DOWN);
		ContentWebView.setHorizontalScrollBarEnabled(false);//水平不显示
		ContentWebView.setVerticalScrollBarEnabled(false); //垂直不显示
		back.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.HomeTotalEduDetails_back:
			finish();
			break;
		case R.id.btn_refresh:
			if(NetWorkUtil.isNetworkAvailable(context)){
				new Thread(GetContentWebView).start();
			}else{
				showToast("网络无连接");
			}
			break;
		}
	}

	private void initData() {
		articleDB = new ArticleDB(context);
		sp = getSharePreferenceUtil();
		homeTotal = (HomeTotal) getIntent().getSerializableExtra("homeTotal");
		Title.setText(homeTotal.getTitle());  //标题
		Name.setText(homeTotal.getPrtName());  //发表人
		Time.setText(homeTotal.getTime());  //发表日期
		
		// A setting value of 0 turns off automatic image loading; any other value turns it on.
		if(sp.getIsShowPic()==0){
			ContentWebView.getSettings().setLoadsImagesAutomatically(false);
		}else{
			ContentWebView.getSettings().setLoadsImagesAutomatically(true);
		}
		
		// A cached article wins over the network, so the refresh button is the only way to fetch a
		// newer body.
		if(articleDB.getArticleByGuid(homeTotal.getGuid()).size()>0){
			ContentWebView.loadDataWithBaseURL("file://", articleDB.getArticleByGuid(homeTotal.getGuid()).get(0).getContent(), "text/html", "utf-8", "about:blank");
		}else{
			if(NetWorkUtil.isNetworkAvailable(context)){
				new Thread(GetContentWebView).start();
			}else{
				showToast("网络无连接");
			}
		}
	}
	
	@Override
	protected void onPause() {
		Constant.ACTIVITYNAME = ACTIVITY_TAG;
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Set before the pending messages are removed so a message posted afterwards is still
		// dropped.
		destroyed = true;
		myHandler.removeMessages(WEBVIEW_OK);
		super.onDestroy();
	}
}
