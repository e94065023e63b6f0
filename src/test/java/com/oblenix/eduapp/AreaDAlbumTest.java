/*
 * Drives the class album tab for the head, parent and teacher accounts through AreaDBase helpers.
 * albumTab logs in and returns the tab's activity, waitRows waits for the list to load, and rows
 * returns each row's texts joined by newlines for substring checks. The tests cover what each role
 * sees in the title bar, switching class through the title grid, creating and editing albums in
 * ReviseCreateAlbumActivity, and deleting the last album down to the empty-list layout and back.
 * What was saved is read back from the server store with record(). The ordering inside the
 * photo-deletion test matters: photos are deleted first, then the list is refreshed after the
 * cache window, and only then is the album deleted.
 */
package com.oblenix.eduapp;

import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblenix.eduapp.activity.MainActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.revise.ReviseClassAlbumDetailActivity;
import com.oblenix.eduapp.activity.revise.ReviseClassAlbumsActivity;
import com.oblenix.eduapp.activity.revise.ReviseCreateAlbumActivity;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.view.DynamicListViewNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import static com.oblenix.eduapp.AppDriver.*;
import static org.junit.Assert.*;

/** Class albums: the album tab's list, class switch, new, edit and delete (down to the empty list). */
@RunWith(AppTestRunner.class)
public class AreaDAlbumTest extends AreaDBase {

	/**
	 * Runs before each test, so every test starts from the same view-binding state.
	 */
	@Before
	public void setUp() {
		resetButterKnife();
	}

	@Test
	public void albumTabListsTheClassAlbums() {
		ReviseClassAlbumsActivity albums = albumTab("head");
		ListView list = (ListView) albums.findViewById(R.id.listView);
		waitRows(list, "运动会");
		String rows = rows(list);
		// One row's texts in order: update month, title, photo count, then views.
		assertTrue(rows, rows.contains("更新于2024-10\n运动会\n共26张\n浏览量35"));
		assertTrue(rows.contains("开学第一天\n共1张"));
		assertTrue(rows.contains("六一儿童节\n共0张"));
		// 春游 belongs to the second class, which the teacher reaches in teacherSwitchesClass, so it
		// is not on the head's list.
		assertFalse(rows.contains("春游"));
		// The title bar shows the current class name.
		assertEquals("一年级(1)班", ((android.widget.TextView) albums.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, albums.findViewById(R.id.right).getVisibility());
		assertEquals(View.VISIBLE, albums.findViewById(R.id.createAlbum).getVisibility());

		albums.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back press only warns with a toast.
		assertEquals("再按一次退出程序", latestToast());
		albums.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The second back press sets Constant.isExit to 1 and finishes the tab.
		assertEquals(1, Constant.isExit);
		assertTrue(albums.isFinishing());
	}

	@Test
	public void parentSeesOwnClassWithoutUploadOrNew() {
		ReviseClassAlbumsActivity albums = albumTab("parent");
		ListView list = (ListView) albums.findViewById(R.id.listView);
		waitRows(list, "运动会");
		// A parent gets neither the upload nor the new-album button.
		assertEquals(View.GONE, albums.findViewById(R.id.right).getVisibility());
		assertEquals(View.GONE, albums.findViewById(R.id.createAlbum).getVisibility());
		click(albums.findViewById(R.id.titleLayout));
		// For a parent, tapping the title does not open the class grid.
		assertEquals(View.GONE, albums.findViewById(R.id.gridLayout).getVisibility());
	}

	@Test
	public void teacherSwitchesClass() {
		ReviseClassAlbumsActivity albums = albumTab("teacher");
		ListView list = (ListView) albums.findViewById(R.id.listView);
		waitRows(list, "运动会");
		click(albums.findViewById(R.id.titleLayout));
		assertEquals(View.VISIBLE, albums.findViewById(R.id.gridLayout).getVisibility());
		GridView grid = (GridView) albums.findViewById(R.id.gridView);
		// The teacher has two classes, and position 1 is the second one.
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		waitRows(list, "春游");
		assertFalse(rows(list).contains("运动会"));
		assertTrue(rows(list).contains("春游\n共2张"));
		// After the switch, the title and the list both show the second class, and the grid
		// closes.
		assertEquals("一年级(2)班", ((android.widget.TextView) albums.findViewById(R.id.title)).getText().toString());
		assertEquals(View.GONE, albums.findViewById(R.id.gridLayout).getVisibility());
	}

	@Test
	public void headCreatesAnAlbumAndOpensIt() {
		ReviseClassAlbumsActivity albums = albumTab("head");
		waitRows((ListView) albums.findViewById(R.id.listView), "运动会");
		click(albums.findViewById(R.id.createAlbum));
		ReviseCreateAlbumActivity create = follow(ReviseCreateAlbumActivity.class);
		assertEquals("新建相册", ((TextView) create.findViewById(R.id.title)).getText().toString());
		((EditText) create.findViewById(R.id.AlbumName_txt)).setText("  ");
		click(create.findViewById(R.id.right));
		assertEquals("相册名称不能空或空格", latestToast());
		((EditText) create.findViewById(R.id.AlbumName_txt)).setText("国庆联欢");
		((EditText) create.findViewById(R.id.AlbumDesc_txt)).setText("班级联欢会");
		settle(3000); // typing takes a while
		click(create.findViewById(R.id.right));
		// Saving a new album goes straight to that album's detail screen.
		ReviseClassAlbumDetailActivity detail = follow(ReviseClassAlbumDetailActivity.class);
		waitText(detail, "国庆联欢");
		assertTrue(screen(detail).contains("班级联欢会"));
		String rec = record("albums", "title", "国庆联欢");
		// The new album is tied to the head's class, CLASS1.
		assertTrue(rec, rec.contains("\"classGuid\":\"" + CLASS1 + "\""));
		assertTrue(create.isFinishing());
		detail.onBackPressed();
		waitRows((ListView) albums.findViewById(R.id.listView), "国庆联欢"); // the list reloads after the create
	}

	@Test
	public void headEditsAnAlbumFromTheList() {
		ReviseClassAlbumsActivity albums = albumTab("head");
		ListView list = (ListView) albums.findViewById(R.id.listView);
		waitRows(list, "运动会");
		longPressRow(list, "运动会");
		// Menu item 0 of the long-press menu opens the album for editing.
		pickMenu(0);
		ReviseCreateAlbumActivity edit = follow(ReviseCreateAlbumActivity.class);
		EditText name = (EditText) edit.findViewById(R.id.AlbumName_txt);
		// The edit screen comes prefilled with the album's current title and description.
		assertEquals("运动会", name.getText().toString());
		assertEquals("秋季运动会", ((EditText) edit.findViewById(R.id.AlbumDesc_txt)).getText().toString());
		name.setText("秋季运动会照片");
		((EditText) edit.findViewById(R.id.AlbumDesc_txt)).setText("十月九日至十日");
		settle(3000); // typing takes a while: the app answers a repeated GET from its 3 s cache
		click(edit.findViewById(R.id.right));
		waitToast("保存成功");
		// Back on the tab, the renamed row appears without a manual refresh.
		waitRows(list, "秋季运动会照片");
		// SPORTS is the guid of the edited album, so the new description is checked on that same
		// record.
		assertTrue(record("albums", "guid", SPORTS).contains("十月九日至十日"));
	}

	@Test
	public void teacherDeletesTheLastAlbumAndCreatesOneOnTheEmptyList() {
		ReviseClassAlbumsActivity albums = albumTab("teacher");
		ListView list = (ListView) albums.findViewById(R.id.listView);
		waitRows(list, "运动会");
		click(albums.findViewById(R.id.titleLayout));
		((GridView) albums.findViewById(R.id.gridView)).performItemClick(null, 1, 1);
		// In the second class, 春游 holds 2 photos.
		waitRows(list, "春游\n共2张");
		longPressRow(list, "春游");
		assertEquals(1, menuSize()); // an album with photos is not deleted
		closeMenu();
		// its photos go first, then the list is pulled down
		tapRow(list, "春游");
		ReviseClassAlbumDetailActivity detail = follow(ReviseClassAlbumDetailActivity.class);
		ListView photos = (ListView) detail.findViewById(R.id.listView);
		// days gives "day:photos": one day group holding 2 photos.
		waitUntil(() -> days(photos).equals("2024-04-12:2"));
		manage(detail);
		// Manage mode, then the tick box of day group 0 selects all of its photos.
		checkAll(photos, 0);
		click(detail.findViewById(R.id.delete));
		// The deletion goes through a confirm dialog.
		confirm();
		waitToast("删除成功");
		detail.onBackPressed();
		settle(3000); // the list's reload must not come from the app's 3 s cache
		((DynamicListViewNew) list).doRefresh();
		// The album is still there, but now with 0 photos.
		waitRows(list, "春游\n共0张");
		longPressRow(list, "春游");
		// With its photos gone, the menu gains a second item, delete, at index 1.
		pickMenu(1);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("删除最后一个相册后系统会自动创建"));
		confirm();
		// Once the only album is gone, the empty-list layout replaces the list.
		waitUntil(() -> albums.findViewById(R.id.addAlbumLayout).getVisibility() == View.VISIBLE);
		// The album's record has left the server store.
		assertNull(record("albums", "guid", SPRING));
		// While the list is empty the title-bar new button is hidden, and only the empty layout's
		// own button remains.
		assertEquals(View.GONE, albums.findViewById(R.id.createAlbum).getVisibility());
		// the empty list's own button starts a new album
		click(albums.findViewById(R.id.addAlbum));
		ReviseCreateAlbumActivity create = follow(ReviseCreateAlbumActivity.class);
		((EditText) create.findViewById(R.id.AlbumName_txt)).setText("班级合影");
		settle(3000); // typing takes a while
		click(create.findViewById(R.id.right));
		follow(ReviseClassAlbumDetailActivity.class).onBackPressed();
		// the new album reloads the class's albums: the list is back
		waitRows(list, "班级合影");
		// The reloaded list holds a 我的相册 row next to the new album.
		assertTrue(rows(list).contains("我的相册"));
		// The layout flips back: empty panel hidden, and the list, new and upload buttons visible
		// again.
		assertEquals(View.GONE, albums.findViewById(R.id.addAlbumLayout).getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.VISIBLE, albums.findViewById(R.id.createAlbum).getVisibility());
		assertEquals(View.VISIBLE, albums.findViewById(R.id.right).getVisibility());
	}
}
