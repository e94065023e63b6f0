/*
 * Tests of the splash ad and of the app update check. `settings` goes from the main screen's me
 * tab to the settings center. `startedService` drains Robolectric's queue of service-start intents
 * so the update service can be built by hand. The update test publishes a newer version by editing
 * the server's versions row and adding the apk bytes to the served files, then runs
 * `UpdateService` and checks the install intent and the saved file size.
 */
package com.oblenix.eduapp;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import com.oblenix.eduapp.activity.AdWithinChainActivity;
import com.oblenix.eduapp.activity.MainActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.SettingCenterActivity;
import com.oblenix.eduapp.activity.WelcomeActivity;
import com.oblenix.eduapp.db.AdDB;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.service.FileUtil;
import com.oblenix.eduapp.service.UpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Files;
import java.util.Map;

import stubserver.StubServer;

import static com.oblenix.eduapp.AppDriver.*;
import static com.oblenix.eduapp.AreaAHelp.*;
import static org.junit.Assert.*;

/** The splash ad; the app update check and download. */
@RunWith(AppTestRunner.class)
public class AreaAStartTest {

	static SettingCenterActivity settings(MainActivity main) {
		click(me(main).findViewById(R.id.settingLayout));
		return follow(SettingCenterActivity.class);
	}

	/** The latest intent that started the given service (Robolectric starts none by itself). */
	static Intent startedService(Class<?> c) {
		// Drains the whole queue, keeping the last intent aimed at the class; intents for other
		// services are dropped, and null comes back when none matched.
		Intent i, found = null;
		while ((i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (i.getComponent().getClassName().equals(c.getName())) {
				found = i;
			}
		}
		return found;
	}

	@Test
	public void splashShowsStoredAdAndOpensIt() {
		MainActivity main = loginAs("parent");
		// The splash shows an ad only once the app has stored one of type "5" after login.
		waitUntil(() -> new AdDB(main).getADByType("5").size() > 0);
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		View go = w.findViewById(R.id.goBtn);
		waitUntil(() -> go.getVisibility() == View.VISIBLE);
		Map<String, Object> ad = rows("ads").get(0);
		String guid = (String) row("users", "loginName", "parent").get("guid");
		// After the ad is shown, the server must hold a record for this user with flag 1; after
		// the click it must hold one with flag 3.
		waitUntil(() -> rows("adRecords").stream().anyMatch(r -> guid.equals(r.get("userGuid")) && r.get("flag").equals(1)));
		click(w.findViewById(R.id.iv));
		WebView web = (WebView) follow(AdWithinChainActivity.class).findViewById(R.id.webView);
		// The expected URL keeps the double slash and ends with the ad's material guid.
		assertEquals("http://www.portal.example//website/detail.html?g=" + ad.get("materialGuid"), Shadows.shadowOf(web).getLastLoadedUrl());
		assertTrue(NetworkTool.getContent(Shadows.shadowOf(web).getLastLoadedUrl()).contains("<img src=\"" + ad.get("url") + "\""));
		assertTrue(rows("adRecords").stream().anyMatch(r -> guid.equals(r.get("userGuid")) && r.get("flag").equals(3)));
		click(go);
		follow(MainActivity.class);
		// the ad's own 3 s timer opens no second MainActivity
		settle(1000);
		// No activity start may remain queued once `MainActivity` has been followed and the 1000
		// ms have passed.
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void checksForUpdateAndDownloadsIt() throws Exception {
		// The update flow runs with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SettingCenterActivity set = settings(loginAs("parent"));
		// The click is made only once the static download flag reads 0.
		waitUntil(() -> com.oblenix.eduapp.util.Constant.downloadVersionFlag == 0);
		click(set.findViewById(R.id.uploadVersion));
		waitUntil(() -> "目前是最新版本，感谢您的支持".equals(latestToast()));
		// a newer version is published
		Map<String, Object> v = rows("versions").get(0);
		// The apk is 30000 zero bytes; only its size is compared with the downloaded file.
		byte[] apk = new byte[30000];
		StubServer.store().files.put("/files/app/eduapp-3.2.0.apk", apk);
		v.put("version", "3.2.0");
		v.put("fileUrl", "http://phone.eduapp.example/files/app/eduapp-3.2.0.apk");
		click(set.findViewById(R.id.uploadVersion));
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(texts(d.getWindow().getDecorView()).contains("检测出最新版本 V 3.2.0"));
		click(d.findViewById(R.id.positiveButton));
		// Robolectric runs no service itself, so the intent started by the dialog is fed to a
		// built `UpdateService` with flags 0 and start id 1.
		Robolectric.buildService(UpdateService.class, startedService(UpdateService.class)).create().startCommand(0, 1);
		Intent[] install = new Intent[1];
		// Started activities are drained until an ACTION_VIEW one appears; the one-element array
		// lets the lambda hand that intent out.
		waitUntil(() -> (install[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& Intent.ACTION_VIEW.equals(install[0].getAction()));
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals(apk.length, Files.size(FileUtil.updateFile.toPath()));
	}
}
