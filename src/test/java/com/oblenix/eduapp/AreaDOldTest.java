package com.oblenix.eduapp;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblenix.eduapp.activity.ClassAlbumActivity;
import com.oblenix.eduapp.activity.MyPictureInfo;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.util.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static com.oblenix.eduapp.AppDriver.*;
import static org.junit.Assert.*;

/** Area D old album screens (notes D, L1–L6): nothing in the app starts them, so each opens from its intent after a login. */
@RunWith(AppTestRunner.class)
public class AreaDOldTest {
	static final String CLASS1 = "7d2e4f60-1a3b-4c5d-8e9f-0a1b2c3d4e61";
	static final String ALBUM = "0c2e4a61-8d9f-4b1c-9e3a-5f7b9d1f3b91";

	static <T extends Activity> T open(Class<T> c, Intent extras) {
		return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtras(extras)).setup().get();
	}

	/** The stand-in's record with the guid, read through its JSON text. */
	static JSONObject record(String table, String guid) {
		for (Object o : (java.util.List<?>) StubServer.store().t(table)) {
			JSONObject r = JSON.parseObject(o.toString());
			if (guid.equals(r.getString("guid"))) {
				return r;
			}
		}
		return null;
	}

	static void confirm() {
		click(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
		settle(300);
	}

	static void tap(AdapterView<?> v, int pos) {
		v.performItemClick(v.getAdapter().getView(pos, null, v), pos, pos);
		settle(100);
	}

	static void longPress(AdapterView<?> v, int pos) {
		v.getOnItemLongClickListener().onItemLongClick(v, v.getAdapter().getView(pos, null, v), pos, pos);
		settle(100);
	}

	/** L1: a head teacher browses the class's albums, opens one, and hides it. */
	@Test
	public void l1ClassAlbums() {
		loginAs("head");
		ClassAlbumActivity a = open(ClassAlbumActivity.class, new Intent().putExtra("ClassGuid", CLASS1));
		final AbsListView grid = ((PullToRefreshGridView) a.findViewById(R.id.ClassAlbumGridview)).getRefreshableView();
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		assertTrue(texts(grid), texts(grid).contains("开学第一天"));
		tap(grid, 0);
		Intent next = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(MyPictureInfo.class.getName(), next.getComponent().getClassName());
		assertEquals(ALBUM, next.getStringExtra("ItemGuid"));
		longPress(grid, 0);
		confirm();
		waitUntil(() -> "隐藏成功".equals(latestToast()));
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(0, record("albums", ALBUM).getIntValue("isvisible"));
	}
}
