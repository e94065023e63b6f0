// Stand-in for the crash-report SDK's CrashReport (reports nothing).
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

	public static void initCrashReport(Context context, String appId, boolean isDebug) {
	}
}
