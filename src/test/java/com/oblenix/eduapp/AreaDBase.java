package com.oblenix.eduapp;

import android.app.Activity;

import com.oblenix.eduapp.activity.MainActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.revise.ReviseClassAlbumsActivity;

import org.robolectric.shadows.ShadowDialog;

import static com.oblenix.eduapp.AppDriver.*;

/** Helpers of the area D album tests: the album tab after a login. */
public abstract class AreaDBase extends AreaEBase {

	static final String CLASS1 = "7d2e4f60-1a3b-4c5d-8e9f-0a1b2c3d4e61";
	static final String SPORTS = "d0a1b2c3-0000-4000-8000-000000000001", EMPTY = "d0a1b2c3-0000-4000-8000-000000000002";

	/** Logs in and opens the second main tab (the class albums). */
	static ReviseClassAlbumsActivity albumTab(String account) {
		MainActivity main = loginAs(account);
		click(main.findViewById(R.id.albumRadioBtn));
		Activity tab = main.getLocalActivityManager().getCurrentActivity();
		return (ReviseClassAlbumsActivity) tab;
	}

	/** Rows of the latest list dialog (the long-press menu). */
	static int menuSize() {
		return ((android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogListView)).getAdapter().getCount();
	}

	static void closeMenu() {
		ShadowDialog.getLatestDialog().dismiss();
		settle(100);
	}
}
