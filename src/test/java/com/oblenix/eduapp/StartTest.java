package com.oblenix.eduapp;

import android.widget.TabHost;

import com.oblenix.eduapp.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import static com.oblenix.eduapp.AppDriver.*;
import static org.junit.Assert.*;

@RunWith(AppTestRunner.class)
public class StartTest {

	@Test
	public void parentLogsInToFourTabs() {
		MainActivity main = loginAs("parent");
		TabHost tabs = main.getTabHost();
		assertEquals(4, tabs.getTabWidget().getTabCount());
		System.out.println(tree(main.getWindow().getDecorView()));
	}
}
