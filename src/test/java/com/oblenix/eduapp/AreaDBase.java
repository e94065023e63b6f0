package com.oblenix.eduapp;

import android.app.Activity;

import com.oblenix.eduapp.activity.MainActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.revise.ReviseClassAlbumDetailActivity;
import com.oblenix.eduapp.activity.revise.ReviseClassAlbumsActivity;

import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static com.oblenix.eduapp.AppDriver.*;

/** Helpers of the area D album tests: the album tab after a login. */
public abstract class AreaDBase extends AreaEBase {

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
		return ((android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogListView)).getAdapter().getCount();
	}

	static void closeMenu() {
		ShadowDialog.getLatestDialog().dismiss();
		settle(100);
	}

	/** From the album tab, opens the album whose row holds the title. */
	static ReviseClassAlbumDetailActivity openAlbum(String account, String album) {
		android.widget.ListView list = (android.widget.ListView) albumTab(account).findViewById(R.id.listView);
		waitRows(list, album);
		tapRow(list, album);
		return follow(ReviseClassAlbumDetailActivity.class);
	}

	/** The album screen's day groups as "day:photos", in order. */
	static String days(android.widget.ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			android.widget.TextView day = (android.widget.TextView) row.findViewById(R.id.time);
			android.widget.GridView grid = (android.widget.GridView) row.findViewById(R.id.imagesLayout);
			if (day != null && grid != null) {
				sb.append(sb.length() > 0 ? " " : "").append(day.getText()).append(':').append(grid.getAdapter().getCount());
			}
		}
		return sb.toString();
	}

	/** The grid of day group g (0-based) on the album screen. */
	static android.widget.GridView dayGrid(android.widget.ListView list, int g) {
		int pos = list.getHeaderViewsCount() + g;
		android.view.View row = list.getAdapter().getView(pos, null, list);
		return (android.widget.GridView) row.findViewById(R.id.imagesLayout);
	}

	/** Taps photo i of day group g. */
	static void tapPhoto(android.widget.ListView list, int g, int i) {
		android.widget.GridView grid = dayGrid(list, g);
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		settle(100);
	}

	static void longPressPhoto(android.widget.ListView list, int g, int i) {
		android.widget.GridView grid = dayGrid(list, g);
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(i, null, grid), i, i);
		settle(100);
	}

	/** Ticks the "all" box of day group g (manage mode). */
	static void checkAll(android.widget.ListView list, int g) {
		android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount() + g, null, list);
		click(row.findViewById(R.id.checkAll));
	}

	/** "管理" → "管理相册" on the album screen. */
	static void manage(Activity detail) {
		click(detail.findViewById(R.id.right));
		android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		android.widget.ListView items = (android.widget.ListView) popup.getContentView().findViewById(R.id.listView);
		items.performItemClick(null, 0, 0);
		settle(200);
	}

	/** Texts of the latest list dialog's rows. */
	static String menuItems() {
		android.widget.ListView lv = (android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogListView);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			sb.append(i > 0 ? " " : "").append(texts(lv.getAdapter().getView(i, null, lv)).trim());
		}
		return sb.toString();
	}

	static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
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
	static void runService(Class<? extends android.app.Service> c) {
		android.content.Intent i, found = null;
		while ((i = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (i.getComponent().getClassName().equals(c.getName())) {
				found = i;
			}
		}
		org.junit.Assert.assertNotNull("not started: " + c.getSimpleName(), found);
		org.robolectric.Robolectric.buildService(c, found).create().startCommand(0, 1);
	}

	/** The list row holding the text, measured and laid out so its nested lists show their rows. */
	static android.view.View laidOut(android.widget.ListView list, String text) {
		android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount() + rowWith(list, text), null, list);
		relayout(row);
		return row;
	}

	static void relayout(android.view.View row) {
		row.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, 1080, row.getMeasuredHeight());
	}

	/** Puts pictures into a folder of the phone's gallery (the system's media store), 5 KB of noise each. */
	static java.io.File[] gallery(String folder, String... names) {
		java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/" + folder);
		dir.mkdirs();
		java.util.Random rnd = new java.util.Random(7);
		java.io.File[] files = new java.io.File[names.length];
		for (int i = 0; i < names.length; i++) {
			byte[] b = new byte[5000];
			rnd.nextBytes(b);
			files[i] = new java.io.File(dir, names[i]);
			try {
				java.nio.file.Files.write(files[i].toPath(), b);
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		}
		org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", new android.content.ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public android.database.Cursor query(android.net.Uri uri, String[] cols, String sel, String[] args, String order) {
				android.database.MatrixCursor c = new android.database.MatrixCursor(cols);
				for (java.io.File f : files) {
					c.addRow(new Object[] { f.getPath() });
				}
				return c;
			}

			public String getType(android.net.Uri uri) {
				return null;
			}

			public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) {
				return null;
			}

			public int delete(android.net.Uri uri, String s, String[] a) {
				return 0;
			}

			public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
				return 0;
			}
		});
		return files;
	}

	/** A view of the list's header rows. */
	static android.view.View inHeader(android.widget.ListView list, int id) {
		for (int i = 0; i < list.getHeaderViewsCount(); i++) {
			android.view.View v = list.getAdapter().getView(i, null, list).findViewById(id);
			if (v != null) {
				return v;
			}
		}
		throw new AssertionError("not in the header");
	}
}
