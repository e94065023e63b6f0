/*
 * Activity shell that only runs the base onCreate and sets no layout.
 */
package com.oblenix.eduapp.activity;

import android.os.Bundle;

public class ContactStudentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
