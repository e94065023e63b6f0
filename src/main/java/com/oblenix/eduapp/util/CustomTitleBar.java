/*
 * Gives an activity a custom title bar. It requests the custom-title feature, uses the
 * custom_title layout as both content and title, and shows the given text. The back button cancels
 * and finishes the activity, and the refresh button broadcasts REFRESH_ACTION. Call it from
 * onCreate before any other content is set, because requestWindowFeature must come before
 * setContentView.
 */
package com.oblenix.eduapp.util;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;

public class CustomTitleBar {
	
	private static Activity mActivity;
	 
	public static void getTitleBar(final Activity activity, String title)
	{
		
		//*** 加载窗口风格必须在setContentView()前面 
		activity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		//设置布局页面
		activity.setContentView(R.layout.custom_title);
		//*** 加载自定义窗口风格标题 ，放在setContentView()之后
		activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		//设置窗口标题显示	
		TextView textView = (TextView) activity.findViewById(R.id.customTitle);
		textView.setText(title);
		textView.setGravity(Gravity.CENTER_VERTICAL);
	
		Button btn = (Button) activity.findViewById(R.id.Custom_back);
		btn.setGravity(Gravity.CENTER_VERTICAL);
		btn.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// Back reports RESULT_CANCELED to the calling activity before closing.
				activity.setResult(Activity.RESULT_CANCELED);
				activity.finish();
			}
		});
		
		Button btnRef = (Button) activity.findViewById(R.id.btn_refresh);
		btnRef.setGravity(Gravity.CENTER_VERTICAL);
		btnRef.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				
				// Only receivers registered for REFRESH_ACTION react; the bar itself reloads
				// nothing.
				activity.sendBroadcast(new Intent(Constant.REFRESH_ACTION));
			}
		});
	}
}
