/*
 * Sets up a screen whose only step, after super.onCreate, is CustomTitleBar.getTitleBar with the
 * title "更换主题".
 */
package com.oblenix.eduapp.activity;

import android.os.Bundle;

import com.oblenix.eduapp.util.CustomTitleBar;

/**
 * 主题切换界面
 */
public class ChangeThemeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		
		CustomTitleBar.getTitleBar(this, "更换主题");
	}
}
