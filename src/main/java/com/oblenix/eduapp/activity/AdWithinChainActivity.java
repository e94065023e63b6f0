/*
 * Opens a web page in a WebView from the launching intent's extras. A materialGuid extra becomes a
 * portal detail address, and a linkUrl extra is loaded as given. When both are present, both loads
 * are issued and linkUrl comes last. The refresh button repeats the same loads after a
 * connectivity check, while the back button closes the screen.
 */
package com.oblenix.eduapp.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.NetWorkUtil;

/**
 * 广告内链接
 * */
public class AdWithinChainActivity extends BaseActivity implements View.OnClickListener{
	
	private Button btn_back, btn_refresh;
	/**
	 * Read from the launching intent; either one or both may be null, and each non-null one
	 * triggers a load.
	 */
	private String materialGuid,linkUrl;
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withinchain);
		initView();
		initData();
	}
	
	public void initView(){
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		webView = (WebView) findViewById(R.id.webView);
		
		//设置属性
		WebSettings webSettings = webView.getSettings();
		// JavaScript is enabled, so scripts on the loaded pages run.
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
		
		materialGuid = getIntent().getStringExtra("materialGuid");
		linkUrl = getIntent().getStringExtra("linkUrl");
		// The guid is appended unencoded as the g query parameter of the fixed portal detail
		// address.
		if(materialGuid!=null){
			System.out.println("内链地址============http://www.portal.example//website/detail.html?g=" + materialGuid);
			webView.loadUrl("http://www.portal.example//website/detail.html?g=" + materialGuid);
		}
		// Issued after the guid load, so when both extras are set the last requested page is
		// linkUrl.
		if(linkUrl!=null){
			System.out.println("外链地址============" + linkUrl);
			webView.loadUrl(linkUrl);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back://返回键
				finish();
				break;
			case R.id.btn_refresh:
				// Only refresh checks connectivity; the first load in initData runs without the
				// check.
				if (NetWorkUtil.isNetworkAvailable(context)) {
					if(materialGuid!=null){
						System.out.println("内链地址============" + DataConstant.HttpUrl +"/" +"website/detail.html?g=" + materialGuid);
						webView.loadUrl("http://www.portal.example//website/detail.html?g=" + materialGuid);
					}
					// Same order as in initData, so the guid page loads first and linkUrl last.
					if(linkUrl!=null){
						System.out.println("外链地址============" + linkUrl);
						webView.loadUrl(linkUrl);
					}
				}else{
					showToast("网络无连接");
				}
				break;
			default:
				break;
		}
	}
	
}
