package com.oblenix.eduapp;

import android.app.Activity;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblenix.eduapp.activity.MainActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.revise.ReviseClassAlbumDetailActivity;
import com.oblenix.eduapp.activity.revise.ReviseClassAlbumsActivity;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;

import stubserver.StubServer;

import static com.oblenix.eduapp.AppDriver.*;

/** Helpers of the area D album tests: the album tab after a login, album screens, the phone's gallery and services. */
public abstract class AreaDBase extends AreaEBase {

	static final String HEAD = "9a1f3c52-7b4e-4d21-8c3a-5e6f7a8b9c02";
	static final String CLASS1 = "7d2e4f60-1a3b-4c5d-8e9f-0a1b2c3d4e61";
	static final String SPORTS = "d0a1b2c3-0000-4000-8000-000000000001", EMPTY = "d0a1b2c3-0000-4000-8000-000000000002",
			SPRING = "d0a1b2c3-0000-4000-8000-000000000003";

	/** Logs in and opens the second main tab (the class albums). */
	static ReviseClassAlbumsActivity albumTab(String account) {
		MainActivity main = loginAs(account);
		click(main.findViewById(R.id.albumRadioBtn));
		Activity tab = main.getLocalActivityManager().getCurrentActivity();
		return (ReviseClassAlbumsActivity) tab;
	}

	/** Rows of the latest list dialog (the long-press menu). */
	static int menuSize() {
		return ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogListView)).getAdapter().getCount();
	}

	static void closeMenu() {
		ShadowDialog.getLatestDialog().dismiss();
		settle(100);
	}

	/** From the album tab, opens the album whose row holds the title. */
	static ReviseClassAlbumDetailActivity openAlbum(String account, String album) {
		ListView list = (ListView) albumTab(account).findViewById(R.id.listView);
		waitRows(list, album);
		tapRow(list, album);
		return follow(ReviseClassAlbumDetailActivity.class);
	}

	/** The album screen's day groups as "day:photos", in order. */
	static String days(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView day = (TextView) row.findViewById(R.id.time);
			GridView grid = (GridView) row.findViewById(R.id.imagesLayout);
			if (day != null && grid != null) {
				sb.append(sb.length() > 0 ? " " : "").append(day.getText()).append(':').append(grid.getAdapter().getCount());
			}
		}
		return sb.toString();
	}

	/** The grid of day group g (0-based) on the album screen. */
	static GridView dayGrid(ListView list, int g) {
		int pos = list.getHeaderViewsCount() + g;
		View row = list.getAdapter().getView(pos, null, list);
		return (GridView) row.findViewById(R.id.imagesLayout);
	}

	/** Taps photo i of day group g. */
	static void tapPhoto(ListView list, int g, int i) {
		GridView grid = dayGrid(list, g);
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		settle(100);
	}

	static void longPressPhoto(ListView list, int g, int i) {
		GridView grid = dayGrid(list, g);
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(i, null, grid), i, i);
		settle(100);
	}

	/** Ticks the "all" box of day group g (manage mode). */
	static void checkAll(ListView list, int g) {
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + g, null, list);
		click(row.findViewById(R.id.checkAll));
	}

	/** "管理" → "管理相册" on the album screen. */
	static void manage(Activity detail) {
		click(detail.findViewById(R.id.right));
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) popup.getContentView().findViewById(R.id.listView);
		items.performItemClick(null, 0, 0);
		settle(200);
	}

	/** Texts of the latest list dialog's rows. */
	static String menuItems() {
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogListView);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			sb.append(i > 0 ? " " : "").append(texts(lv.getAdapter().getView(i, null, lv)).trim());
		}
		return sb.toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Photos the stand-in holds in an album. */
	static int photosIn(String album) {
		int n = 0;
		for (String part : String.valueOf(StubServer.store().t("images")).split("\\{")) {
			if (part.contains("\"albumGuid\":\"" + album + "\"")) {
				n++;
			}
		}
		return n;
	}

	/** Acts as the system for the service the app just started: runs it with the app's intent. */
	static void runService(Class<? extends Service> c) {
		Intent i, found = null;
		while ((i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (i.getComponent().getClassName().equals(c.getName())) {
				found = i;
			}
		}
		Assert.assertNotNull("not started: " + c.getSimpleName(), found);
		Robolectric.buildService(c, found).create().startCommand(0, 1);
	}

	/** The list row holding the text, measured and laid out so its nested lists show their rows. */
	static View laidOut(ListView list, String text) {
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + rowWith(list, text), null, list);
		relayout(row);
		return row;
	}

	static void relayout(View row) {
		row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, 1080, row.getMeasuredHeight());
	}

	/** Puts pictures into a folder of the phone's gallery (the system's media store), 5 KB of noise each. */
	static File[] gallery(String folder, String... names) {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/" + folder);
		dir.mkdirs();
		Random rnd = new Random(7);
		File[] files = new File[names.length];
		for (int i = 0; i < names.length; i++) {
			byte[] b = new byte[5000];
			rnd.nextBytes(b);
			files[i] = new File(dir, names[i]);
			try {
				Files.write(files[i].toPath(), b);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(cols);
				for (File f : files) {
					c.addRow(new Object[] { f.getPath() });
				}
				return c;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues v) {
				return null;
			}

			public int delete(Uri uri, String s, String[] a) {
				return 0;
			}

			public int update(Uri uri, ContentValues v, String s, String[] a) {
				return 0;
			}
		});
		return files;
	}

	/** A view of the list's header rows. */
	static View inHeader(ListView list, int id) {
		for (int i = 0; i < list.getHeaderViewsCount(); i++) {
			View v = list.getAdapter().getView(i, null, list).findViewById(id);
			if (v != null) {
				return v;
			}
		}
		throw new AssertionError("not in the header");
	}
}
