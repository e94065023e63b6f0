/*
 * Offers album actions as buttons and returns the choice as operaFlag with RESULT_OK. Cancel
 * finishes without setting a result, so callers must test the result code first.
 */
package com.oblenix.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 我的相册管理选项：operaFlag 0 上传照片，1 管理照片；返回键不带数据
 */
public class MyPictureOperaActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypicture_opera);
		findViewById(R.id.btn_upload).setOnClickListener(this);
		findViewById(R.id.btn_manage).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_upload:
			setResult(RESULT_OK, new Intent().putExtra("operaFlag", 0));
			break;
		case R.id.btn_manage:
			setResult(RESULT_OK, new Intent().putExtra("operaFlag", 1));
			break;
		}
		// Runs after every click, so each button closes the sheet.
		finish();
	}
}
