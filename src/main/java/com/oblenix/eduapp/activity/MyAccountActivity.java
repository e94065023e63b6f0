/*
 * Hosts an account tab and a score tab in a TabHost, with the visible tab driven by a RadioGroup
 * rather than the tab indicators. onCreate registers with ExitApplication, builds the two content
 * intents, adds the tabs, and styles the account button as selected. Checking a radio button
 * switches the tab, swaps the dark-blue and white text colors, and shows btn_score only on the
 * score tab, labelled according to the role.
 */
package com.oblenix.eduapp.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.application.ExitApplication;
import com.oblenix.eduapp.util.SharePreferenceUtil;

public class MyAccountActivity extends TabActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
	private Button btn_back;
	private Button btn_score;
	private TabHost mTabHost;
	private RadioGroup mainTab;
	private Intent mAccountIntent;
	private Intent mScoreIntent;
	private static final String TAB_TAG_ACCOUNT = "tab_tag_account";
	private static final String TAB_TAG_SCORE = "tab_tag_score";
	private RadioButton accountRadioBtn,scoreRadioBtn;
	private SharePreferenceUtil sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		this.setContentView(R.layout.activity_myaccount);
		sp = new SharePreferenceUtil(this, "saveUser");
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_score = (Button)findViewById(R.id.btn_score);
		
		btn_back.setOnClickListener(this);
		btn_score.setOnClickListener(this);
		
		//TabActivity中Tab切换
		 mainTab = (RadioGroup)findViewById(R.id.main_tab);
		 mainTab.setOnCheckedChangeListener(this);
		 // prepareIntent must run before setupIntent, because the tab specs take mAccountIntent
		 // and mScoreIntent as their content.
		 prepareIntent();
		 setupIntent();
		 //TabActivity中RadioButton Text Color 切换
		 accountRadioBtn= (RadioButton) findViewById(R.id.accountRadioBtn);
		 scoreRadioBtn= (RadioButton) findViewById(R.id.scoreRadioBtn);
		accountRadioBtn.setTextColor(getResources().getColor(R.color.DarkBlue));
		scoreRadioBtn.setTextColor(Color.WHITE);
	}
	
	private void prepareIntent() {
		mAccountIntent = new Intent(this, AccountActivity.class);
		mScoreIntent = new Intent(this, ScoreActivity.class);
	}
	private void setupIntent() {
		// mTabHost is assigned here and read by buildTabSpec, so this assignment must come before
		// any tab spec is built.
		mTabHost = this.getTabHost();
		TabHost tabHost = this.mTabHost;		
		tabHost.addTab(buildTabSpec(TAB_TAG_ACCOUNT, R.string.tab_contact, R.drawable.contact_icon, mAccountIntent));
		tabHost.addTab(buildTabSpec(TAB_TAG_SCORE, R.string.tab_dynamic, R.drawable.dynamic_icon, mScoreIntent));
	}
	
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
		return this.mTabHost.newTabSpec(tag).setIndicator(getString(resLabel),getResources().getDrawable(resIcon)).setContent(content);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		 switch (checkedId) {
	        case R.id.accountRadioBtn:
	        	mTabHost.setCurrentTabByTag(TAB_TAG_ACCOUNT);
	        	accountRadioBtn.setTextColor(getResources().getColor(R.color.DarkBlue));
	    		scoreRadioBtn.setTextColor(Color.WHITE);
	    		btn_score.setVisibility(View.GONE);
	            break;
	        case R.id.scoreRadioBtn:
	            mTabHost.setCurrentTabByTag(TAB_TAG_SCORE);
	            accountRadioBtn.setTextColor(Color.WHITE);
	    		scoreRadioBtn.setTextColor(getResources().getColor(R.color.DarkBlue));
	    		btn_score.setVisibility(View.VISIBLE);
	    		// Roles 3 and 4 get different labels; any other role keeps whatever text the
	    		// button already has.
	    		if(sp.getRole() == 3)
	    			btn_score.setText("园所积分");
	    		else if(sp.getRole() == 4)
	    			btn_score.setText("班级积分");
	            break;
		 }
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_score:
			// Opens the score screen whatever the role, though the button is visible only while
			// the score tab is selected.
			this.startActivity(new Intent(this, ScoreClassGardenActivity.class));
			break;
		}
	}

}
