/*
 * Shows the body of one recommended article in a WebView, taking the TodayRecommend passed under
 * "recommend" by the list screen. initData loads HTML saved in ArticleDB for the item's guid when
 * present. Otherwise, and whenever the refresh button is pressed, loadHtmlRunnable fetches the
 * HTML on a worker thread into Code and signals myHandler. The handler wraps Code in a page, shows
 * it and saves that page in ArticleDB so later visits need no network. The destroyed flag and the
 * message removal in onDestroy keep a late fetch from touching views of a finished activity.
 */
package com.oblenix.eduapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.dao.Impl.ArticlesDaoImpl;
import com.oblenix.eduapp.db.ArticleDB;
import com.oblenix.eduapp.entity.Article;
import com.oblenix.eduapp.entity.TodayRecommend;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;

/**
 * @ClassName: TodayRecommendWebActivity
 * @Description: 今日推荐详情
 */

public class TodayRecommendWebActivity extends BaseActivity implements
		View.OnClickListener {
	private Class ACTIVITY_TAG = getClass();
	private String TAG=TodayRecommendWebActivity.class.getSimpleName();
	private TodayRecommend recommend;
	private String ServiceURL;// 接口地址
	private String Link;
	private String Code;
	private Button btn_back, btn_refresh;
	private WebView Mywebview;
	private TextView titleText, Title, Time;// titleText:自定义ActionBar标题

	// 初始化全局静态变量
	private static final int WEBVIEW_OK = 1;
	private static final int NETWORK_ERR = 7;

	private SharePreferenceUtil sp;

	// 文章数据库
	private ArticleDB articleDB;

	private boolean destroyed;

	Handler myHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// A fetch thread can finish after onDestroy; this check drops a message that was
			// already being dispatched.
			if (destroyed) {
				return;
			}

			switch (msg.what) {
			case WEBVIEW_OK:
				StringBuffer html = new StringBuffer();
				// Wraps the fetched fragment in a UTF-8 page whose paragraph breaks long words and
				// pads the text by 12px.
				html.append(
						"<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><body><p style=\"word-break:break-all; padding:12px;\">")
						.append(Code).append("</p></body></html>");
				html.toString();
				// Caps every img at the view's width with proportional height, so pictures don't
				// force horizontal scrolling.
				String htmlData = html.toString().replace("<img",
						"<img style=\"max-width:100%;height:auto;\"");
				Mywebview.loadDataWithBaseURL(null,
						htmlData, "text/html", "utf-8",
						"about:blank");

				// The styled page, not the raw fragment, is stored, so cached loads in initData
				// render the same way.
				Article article = new Article(recommend.getGuid(), htmlData);
				articleDB.insertArticle(article);
				break;
			case NETWORK_ERR:
				showToast("加载失败，请稍后重试");
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_todayrecommend_item_webview);
		sp = getSharePreferenceUtil();
		// 初始化布局
		initView();

		// 初始化数据
		initData();
	}

	/**
	 * 初始化布局
	 */
	public void initView() {

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		// 给按钮添加监听事件
		btn_back.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.titleText);
		Mywebview = (WebView) this.findViewById(R.id.recommendWebView);
		Title = (TextView) findViewById(R.id.recommendTitle);
		Time = (TextView) findViewById(R.id.recommendTime);
		// 设置websettings的属性
		Mywebview.getSettings().setJavaScriptEnabled(true);
		Mywebview.getSettings().setAllowFileAccess(false);
		// 设置缩放
		Mywebview.getSettings().setBuiltInZoomControls(true);
		Mywebview.getSettings().setLightTouchEnabled(false);
		// 设置可以支持缩放
		Mywebview.getSettings().setSupportZoom(true);

		Mywebview.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		Mywebview.setHapticFeedbackEnabled(false);

		Mywebview.requestFocus(130);
		Mywebview.setHorizontalScrollBarEnabled(false);
		Mywebview.setVerticalScrollBarEnabled(false);

		// Images load automatically only when the user's show-pictures setting is 1.
		if (sp.getIsShowPic() == 1) {
			Mywebview.getSettings().setLoadsImagesAutomatically(true);
		} else {
			Mywebview.getSettings().setLoadsImagesAutomatically(false);
		}

		if (sp.getRole() != 6) {
			titleText.setText("教师学院");
		} else {
			titleText.setText("家长学堂");
		}
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// 初始化数据库
		articleDB = new ArticleDB(context);
		recommend= (TodayRecommend) getIntent().getSerializableExtra(
				"recommend");
		Title.setText(recommend.getTitle());
		Time.setText(recommend.getTime());
		Link = recommend.getGuid();
		ServiceURL = DataConstant.HttpUrl + "ArticleInfo/GetRecommendContent/";

		// A cached copy wins and no request is made; the refresh button is the way to fetch anew.
		if (articleDB.getArticleByGuid(recommend.getGuid()).size() > 0) {

			Mywebview.loadDataWithBaseURL(null,
							articleDB.getArticleByGuid(recommend.getGuid())
									.get(0).getContent(), "text/html",
							"utf-8", "about:blank");

		} else {
			if (NetWorkUtil.isNetworkAvailable(context)) {
				new Thread(loadHtmlRunnable).start();
			} else {
				showToast("网络无连接");
			}
		}
	}

	/**
	 * 今日推荐详情
	 */
	Runnable loadHtmlRunnable = new Runnable() {

		@Override
		public void run() {

			// Code is written here on the worker thread and read by the handler after the message
			// arrives.
			Code = ArticlesDaoImpl.getHtmlCode(ServiceURL + Link);

			myHandler.sendEmptyMessage(WEBVIEW_OK);

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// Refetches even when a cached copy exists; the result is shown and saved again.
		case R.id.btn_refresh:
			if (NetWorkUtil.isNetworkAvailable(context)) {
				new Thread(loadHtmlRunnable).start();
			} else {
				showToast("网络无连接");
			}
			break;
		}

	}

	@Override
	protected void onPause() {
		Constant.ACTIVITYNAME = ACTIVITY_TAG;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		// Drops pending messages, so a WEBVIEW_OK posted before destruction is never handled.
		myHandler.removeCallbacksAndMessages(null);
	}

}
