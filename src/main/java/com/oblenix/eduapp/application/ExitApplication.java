/*
 * Keeps one shared list of open activities behind a lazily created singleton. Activities join with
 * addActivity and leave with removeActivity, and both exit and changeAccount call finishAll.
 */
package com.oblenix.eduapp.application;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的 Activity，退出或切换账号时全部关闭（不结束进程）
 */
public class ExitApplication {
	private static ExitApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	private ExitApplication() {
	}

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	public List<Activity> getActivityList() {
		return activityList;
	}

	/** 关闭所有 Activity */
	public void exit() {
		finishAll();
	}

	/** 切换账号：关闭所有 Activity，调用方随后打开新页面 */
	public void changeAccount() {
		finishAll();
	}

	private void finishAll() {
		// Copies and then clears the shared list before finishing, so removeActivity calls made
		// during the loop cannot change the list being iterated.
		List<Activity> list = new ArrayList<Activity>(activityList);
		activityList.clear();
		for (Activity activity : list) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
