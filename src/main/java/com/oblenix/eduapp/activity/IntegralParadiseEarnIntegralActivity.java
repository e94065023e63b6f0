/*
 * Shows the earn-points help page from DataConstant.EARNINTEGRAL in a WebView, with a back button
 * that simply finishes.
 */
package com.oblenix.eduapp.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.oblenix.eduapp.util.DataConstant;

/**
 * 积分乐园-如何赚积分
 */
public class IntegralParadiseEarnIntegralActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integralparadise_earnintegral);
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(DataConstant.EARNINTEGRAL);
	}

	@Override
	public void onClick(View v) {
		// Only the back button uses this listener, so any click finishes.
		finish();
	}
}
