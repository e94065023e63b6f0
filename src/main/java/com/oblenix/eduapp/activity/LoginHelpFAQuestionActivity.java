/*
 * Displays the FAQ page at DataConstant.FAQUESTION in a WebView that decodes text as UTF-8, and
 * closes on the back button.
 */
package com.oblenix.eduapp.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.oblenix.eduapp.util.DataConstant;

/**
 * 帮助中心-常见问题
 */
public class LoginHelpFAQuestionActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_help_faquestion);
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// 页面内的链接仍在本页打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(DataConstant.FAQUESTION);
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view registered with this listener, so no id check is
		// needed.
		finish();
	}
}
