/*
 * Hosts three buttons, and every click ends in finish(). Only delete and re-upload set RESULT_OK
 * with an operaFlag extra, so the caller must check the result code before reading the flag.
 */
package com.oblenix.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * 底部操作框：operaFlag 0 删除/取消上传，1 重新上传；返回键不带数据
 */
public class BottomDialogActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bottom_dialog);
		Button reUpload = (Button) findViewById(R.id.btn_reupload);
		// NOUPLOAD：不能重新上传
		if ("NOUPLOAD".equals(getIntent().getStringExtra("OPERAFLAG"))) {
			reUpload.setVisibility(View.GONE);
		}
		reUpload.setOnClickListener(this);
		findViewById(R.id.btn_delete).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_delete:
			setResult(RESULT_OK, new Intent().putExtra("operaFlag", 0));
			break;
		case R.id.btn_reupload:
			setResult(RESULT_OK, new Intent().putExtra("operaFlag", 1));
			break;
		}
		// Runs for every button, including cancel, which leaves the default result so the caller
		// receives no data.
		finish();
	}
}
