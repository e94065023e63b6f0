/*
 * Replaces Robolectric's shadows for the tab classes with empty ones, so the framework's own
 * ActivityGroup, TabActivity and TabHost code runs, and answers the SDK sandbox check with false.
 */
package com.oblenix.eduapp;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/** Empty shadows that let the real TabActivity / TabHost code run, so MainActivity's tabs start their activities. */
public class RealTabShadows {

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * The class is outside the public SDK, hence isInAndroidSdk = false; returning false means no
	 * intent is handled as a sandbox activity intent.
	 */
	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
