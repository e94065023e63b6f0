/*
 * Checks a teacher's class list and one class home: the list must show both classes, and tapping
 * the first opens its home with that class as title and five module rows. module() clicks a row
 * built straight from the adapter, and the notice and manual modules must receive the chosen
 * class's guid in their start intent, while the notice screen must also show a seeded notice.
 */
package com.oblenix.eduapp;

import android.widget.ListView;
import android.widget.TextView;

import com.oblenix.eduapp.activity.ClassNoticeActivity;
import com.oblenix.eduapp.activity.HomeManualActivity;
import com.oblenix.eduapp.activity.MyClassCenterActivity;
import com.oblenix.eduapp.activity.MyClassListActivity;
import com.oblenix.eduapp.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import static com.oblenix.eduapp.AppDriver.*;
import static com.oblenix.eduapp.AreaCAttHelp.*;
import static org.junit.Assert.*;

/** My classes and a class home with its five modules. */
@RunWith(AppTestRunner.class)
public class AreaCClassTest {

	/** Taps a module row of the class home (each row carries its own click listener). */
	static void module(ListView lv, int i) {
		// getView with no recycled view builds a fresh row carrying its listener, so performClick
		// works whether or not the row is drawn; the settle lets the next screen start.
		lv.getAdapter().getView(i, null, lv).performClick();
		settle(200);
	}

	@Test
	public void teacherOpensAClassHomeAndItsModules() {
		loginAs("teacher");
		MyClassListActivity list = start(MyClassListActivity.class).get();
		ListView classes = (ListView) list.findViewById(R.id.MyClassList);
		waitRows(classes, "一年级(2)班");
		assertTrue(rows(classes).contains("一年级(1)班"));
		tapRow(classes, "一年级(1)班");
		MyClassCenterActivity home = follow(MyClassCenterActivity.class);
		assertEquals("一年级(1)班", ((TextView) home.findViewById(R.id.myClassTitle)).getText().toString());
		ListView modules = (ListView) home.findViewById(R.id.MyClassCenter);
		String all = rows(modules);
		for (String m : new String[] { "童言趣事", "教学计划", "班级相册", "家园手册", "班级公告" }) {
			assertTrue(all, all.contains(m));
		}
		// Positions 4 and 3 are the notice and manual rows in the adapter's order, which the class
		// checks below rely on.
		module(modules, 4);
		ClassNoticeActivity notices = follow(ClassNoticeActivity.class);
		assertEquals("7d2e4f60-1a3b-4c5d-8e9f-0a1b2c3d4e61", notices.getIntent().getStringExtra("ClassGuid"));
		waitText(notices, "家长会通知");
		module(modules, 3);
		HomeManualActivity manual = follow(HomeManualActivity.class);
		assertEquals("7d2e4f60-1a3b-4c5d-8e9f-0a1b2c3d4e61", manual.getIntent().getStringExtra("ClassGuid"));
	}
}
