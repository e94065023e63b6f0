/*
 * Lists class features through MyClassCenterListAdapter, built from the parallel imgs and text
 * arrays, the "guid" intent extra and the preferences. The title is taken from
 * Constant.GlobalTitleName when it is non-empty, with a default otherwise, and the shared field is
 * then reset to an empty string.
 */
package com.oblenix.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.adapter.MyClassCenterListAdapter;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.SharePreferenceUtil;

public class MyClassCenterActivity extends BaseActivity implements View.OnClickListener{

	private TextView myClassTitle ;
	private ListView myClassListView;
	private Button btn_back;
	private SharePreferenceUtil sp = null;
	private MyClassCenterListAdapter adapter;
	/**
	 * imgs and text are read by position, so they must keep the same length and order; entry i
	 * pairs icon i with label i.
	 */
	int[] imgs = { R.drawable.number_bg,R.drawable.number_bg,R.drawable.number_bg, R.drawable.home_manual,R.drawable.number_bg};
	String[] text = { "童言趣事","教学计划","班级相册","家园手册","班级公告"};
	/**
	 * Written to Constant.ACTIVITYNAME in onPause, so that field holds this class after this
	 * screen pauses.
	 */
	private Class ACTIVITY_TAG = this.getClass();
	
	private String Classguid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myclass_center);
		myClassTitle = (TextView)findViewById(R.id.myClassTitle);
		Intent intent = this.getIntent();
		if(getIntent()!= null)
		{
			Classguid = intent.getStringExtra("guid");
			if(Constant.GlobalTitleName != null && Constant.GlobalTitleName.length() > 0)
			{
				myClassTitle.setText(Constant.GlobalTitleName);
			}
			else
			{
				myClassTitle.setText("班级主页");
			}
		}
		if(Constant.GlobalTitleName!= ""|| Constant.GlobalTitleName != null){
			Constant.GlobalTitleName = "";
		}
		init();
	}
	private void init(){
		sp = this.getSharePreferenceUtil();
		myClassListView = (ListView)findViewById(R.id.MyClassCenter);
		adapter = new MyClassCenterListAdapter(getApplicationContext(), imgs, text,Classguid,sp);
		myClassListView.setAdapter(adapter);
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Only btn_back registers this listener, so any click here finishes the screen.
		this.finish();
	}
	@Override
	protected void onPause() {
		Constant.ACTIVITYNAME = this.ACTIVITY_TAG;
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
