/*
 * Opens the older album screens straight from their intents after a login and checks their effect
 * on the StubServer's albums, images and pointRecords tables. The screens covered are class
 * albums, one's own albums, album creation and editing, photo management, the old folder/photo
 * picker, and the old upload flow with its failure list. Static helpers find rows by text, drive
 * list dialogs, spinners and long-presses without real touch events, and read records back by guid
 * through their JSON text. Several tests depend on earlier steps on the same screen, such as the
 * manage mode being switched on before a photo is ticked, or the upload intent being taken from
 * the started services before the service is run.
 */
package com.oblenix.eduapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblenix.eduapp.activity.BottomDialogActivity;
import com.oblenix.eduapp.activity.ClassAlbumActivity;
import com.oblenix.eduapp.activity.ImageDetailActivity;
import com.oblenix.eduapp.activity.ImgFileListActivity;
import com.oblenix.eduapp.activity.MyImageEditorActivity;
import com.oblenix.eduapp.activity.MyPictureActivity;
import com.oblenix.eduapp.activity.MyPictureInfo;
import com.oblenix.eduapp.activity.MyPictureNewAlbum;
import com.oblenix.eduapp.activity.MyPictureOperaActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.SelectImgsActivity;
import com.oblenix.eduapp.activity.UpLoadImageActivity;
import com.oblenix.eduapp.activity.UploadImgDetailActivity;
import com.oblenix.eduapp.service.UploadImgServiceSecond;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;

import stubserver.StubServer;

import static com.oblenix.eduapp.AppDriver.*;
import static com.oblenix.eduapp.AreaBOldTest.pickSpinner;
import static org.junit.Assert.*;

/** Area D old album screens: nothing in the app starts them, so each opens from its intent after a login. */
@RunWith(AppTestRunner.class)
public class AreaDOldTest {
	/**
	 * Guids of a class and of its public album; the tests expect both to exist in the store after
	 * login.
	 */
	static final String CLASS1 = "7d2e4f60-1a3b-4c5d-8e9f-0a1b2c3d4e61";
	static final String ALBUM = "0c2e4a61-8d9f-4b1c-9e3a-5f7b9d1f3b91";

	static <T extends Activity> T open(Class<T> c, Intent extras) {
		// Copies all extras of the given intent onto a fresh explicit intent for c, then runs the
		// activity through setup, so onCreate to onResume have run before it is returned.
		return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtras(extras)).setup().get();
	}

	/** The stand-in's record with the guid, read through its JSON text. */
	static JSONObject record(String table, String guid) {
		// Scans the table in order and returns the first record whose guid matches; null means no
		// such record, which the tests use to prove a deletion.
		for (Object o : (java.util.List<?>) StubServer.store().t(table)) {
			JSONObject r = JSON.parseObject(o.toString());
			if (guid.equals(r.getString("guid"))) {
				return r;
			}
		}
		return null;
	}

	/** Picks item i of the app's list dialog (the long-press menu). */
	static void pickMenu(int i) {
		// Uses the latest dialog shown, so it must be called right after the long-press or button
		// that opened the menu; the item id passed is 0.
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogListView);
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, 0);
		settle(200);
	}

	static AbsListView grid(Activity a, int id) {
		// The pull-to-refresh wrapper holds the real grid; the adapter and the listeners sit on
		// the inner view.
		return ((PullToRefreshGridView) a.findViewById(id)).getRefreshableView();
	}

	/** Position of the first row whose texts hold the text. */
	static int rowOf(AdapterView<?> v, String text) {
		// Builds each row's view fresh from the adapter, so rows scrolled out of sight are
		// searched as well.
		for (int i = 0; i < v.getAdapter().getCount(); i++) {
			if (texts(v.getAdapter().getView(i, null, (android.view.ViewGroup) v)).contains(text)) {
				return i;
			}
		}
		// Failing with the text missing makes a wrong seed or label show in the test report.
		throw new AssertionError("no row with " + text);
	}

	/** Chooses the spinner's album by title (the user's pick). */
	static void pickAlbum(android.widget.Spinner sp, String title) {
		for (int i = 0; i < sp.getAdapter().getCount(); i++) {
			// Items are compared as strings with equals, so the title must match exactly. The
			// listener is called directly with a null view, as a user selection would call it.
			if (title.equals(sp.getAdapter().getItem(i))) {
				sp.getOnItemSelectedListener().onItemSelected(sp, null, i, i);
				return;
			}
		}
		fail(title);
	}

	static void confirm() {
		// Presses the positive button of the latest dialog, then lets the resulting request and UI
		// updates run for 300 ms.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
		settle(300);
	}

	static void tap(AdapterView<?> v, int pos) {
		v.performItemClick(v.getAdapter().getView(pos, null, v), pos, pos);
		settle(100);
	}

	static void longPress(AdapterView<?> v, int pos) {
		// Calls the long-click listener directly with a freshly built row view; a touch sequence
		// is not simulated.
		v.getOnItemLongClickListener().onItemLongClick(v, v.getAdapter().getView(pos, null, v), pos, pos);
		settle(100);
	}

	/** A head teacher browses the class's albums, opens one, and hides it. */
	@Test
	public void classAlbums() {
		loginAs("head");
		ClassAlbumActivity a = open(ClassAlbumActivity.class, new Intent().putExtra("ClassGuid", CLASS1));
		final AbsListView grid = ((PullToRefreshGridView) a.findViewById(R.id.ClassAlbumGridview)).getRefreshableView();
		// The album list loads asynchronously; the wait covers both the adapter being attached and
		// the known album being loaded.
		waitUntil(() -> grid.getAdapter() != null && rows(grid).contains("开学第一天"));
		// a cell shows the album's title and text, not its ids or flags
		waitUntil(() -> texts(grid).contains("开学第一天"));
		assertFalse(texts(grid).contains(ALBUM));
		// Prefixing a newline lets a line that is exactly "1" be found even as the first line, so
		// a visibility flag printed in a cell is caught.
		assertFalse(("\n" + texts(grid)).contains("\n1\n"));
		// The count and position are taken before hiding, so the count after hiding can be checked
		// as n − 1.
		int n = grid.getAdapter().getCount(), at = rowOf(grid, "开学第一天");
		assertFalse(rows(grid).contains("我的作品")); // a private album stays out of the class's list
		tap(grid, at);
		Intent next = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(MyPictureInfo.class.getName(), next.getComponent().getClassName());
		// The album's detail screen must receive the album's guid, not its position or title.
		assertEquals(ALBUM, next.getStringExtra("ItemGuid"));
		longPress(grid, at);
		confirm();
		waitUntil(() -> "隐藏成功".equals(latestToast()));
		assertEquals(n - 1, grid.getAdapter().getCount());
		assertFalse(rows(grid).contains("开学第一天"));
		// Hiding sets isvisible to 0 in the store rather than deleting the record.
		assertEquals(0, record("albums", ALBUM).getIntValue("isvisible"));
	}

	/** A teacher's own albums; one is deleted with its photos, another opens for editing. */
	@Test
	public void myAlbums() {
		loginAs("head");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's card
		MyPictureActivity a = open(MyPictureActivity.class, new Intent());
		AbsListView grid = grid(a, R.id.MyPicView);
		waitUntil(() -> grid.getAdapter() != null && rows(grid).contains("开学第一天"));
		assertTrue(rows(grid).contains("我的作品"));
		int n = grid.getAdapter().getCount();
		assertEquals(View.VISIBLE, a.findViewById(R.id.MyPicBottom).getVisibility());
		longPress(grid, rowOf(grid, "开学第一天"));
		// Long-press menu row 1 opens the album editor in update mode, carrying the album's stored
		// limit of 2.
		pickMenu(1); // 编辑相册
		Intent edit = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(MyPictureNewAlbum.class.getName(), edit.getComponent().getClassName());
		assertEquals("UPDATEALBUM", edit.getStringExtra("FLAG"));
		assertEquals(2, edit.getIntExtra("Limit", 0));
		longPress(grid, rowOf(grid, "开学第一天"));
		// Row 0 deletes the album; the deletion runs only after the confirm dialog.
		pickMenu(0); // 删除相册
		confirm();
		waitUntil(() -> "删除成功".equals(latestToast()));
		assertEquals(n - 1, grid.getAdapter().getCount());
		assertFalse(rows(grid).contains("开学第一天"));
		assertNull(record("albums", ALBUM));
		// The album's photo with this guid is gone with it, so deleting an album also removes its
		// images.
		assertNull(record("images", "0c2e4a61-8d9f-4b1c-9e3a-5f7b9d1f3ba1"));
	}

	/** A new private album from "my albums", then an edit of the class album's name and audience. */
	@Test
	public void newAndEditAlbum() {
		loginAs("head");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MyPictureActivity my = open(MyPictureActivity.class, new Intent());
		click(my.findViewById(R.id.NewAlbum));
		MyPictureNewAlbum n = follow(MyPictureNewAlbum.class);
		assertEquals("新建相册", ((android.widget.TextView) n.findViewById(R.id.titleName)).getText().toString());
		click(n.findViewById(R.id.btnName));
		// An empty name is refused on the screen with a toast, before any request is made.
		assertEquals("相册名称不能空", latestToast());
		((EditText) n.findViewById(R.id.AlbumName_txt)).setText("春游");
		((EditText) n.findViewById(R.id.AlbumDesc_txt)).setText("四月的公园");
		pickSpinner(n.findViewById(R.id.NewAblum_spinner), "不公开");
		click(n.findViewById(R.id.btnName));
		waitUntil(() -> "创建成功".equals(latestToast()));
		assertEquals(ImgFileListActivity.class.getName(), Shadows.shadowOf(n).getNextStartedActivity().getComponent().getClassName());
		JSONObject made = null;
		// Takes the last album whose JSON text contains the new title; if none matched, made stays
		// null and the checks below throw.
		for (Object o : (java.util.List<?>) StubServer.store().t("albums")) {
			if (o.toString().contains("春游")) {
				made = JSON.parseObject(o.toString());
			}
		}
		assertEquals("四月的公园", made.getString("content"));
		// The private option stores limit 1 and isvisible 0, and the new album is tied to the
		// head's class, CLASS1.
		assertEquals(1, made.getIntValue("limit"));
		assertEquals(0, made.getIntValue("isvisible"));
		assertEquals(CLASS1, made.getString("classGuid"));

		// Update mode is driven entirely by extras: FLAG, the guid, the current title, content and
		// limit 2, which pre-fill the form.
		MyPictureNewAlbum e = open(MyPictureNewAlbum.class, new Intent().putExtra("FLAG", "UPDATEALBUM")
				.putExtra("ItemGuid", ALBUM).putExtra("Title", "开学第一天").putExtra("Content", "一年级(1)班开学留影").putExtra("Limit", 2));
		assertEquals("开学第一天", ((EditText) e.findViewById(R.id.AlbumName_txt)).getText().toString());
		((EditText) e.findViewById(R.id.AlbumName_txt)).setText("开学典礼");
		pickSpinner(e.findViewById(R.id.NewAblum_spinner), "完全公开");
		click(e.findViewById(R.id.btnName));
		waitUntil(() -> "保存成功".equals(latestToast()));
		assertEquals(1, Shadows.shadowOf(e).getResultCode());
		assertEquals("开学典礼", record("albums", ALBUM).getString("title"));
		// The fully public option is saved as limit 4 in place of the earlier 2, along with the
		// new title.
		assertEquals(4, record("albums", ALBUM).getIntValue("limit"));
	}

	/**
	 * Guids of the seeded images (the first three in MINE, DRAWING as the third) and of the head's
	 * private album MINE; albumPhotos moves RELAY into ALBUM, and PHOTO1 is the photo that must
	 * vanish with ALBUM.
	 */
	static final String PHOTO1 = "0c2e4a61-8d9f-4b1c-9e3a-5f7b9d1f3ba1", RELAY = "0c2e4a61-8d9f-4b1c-9e3a-5f7b9d1f3ba2",
			LUNCH = "0c2e4a61-8d9f-4b1c-9e3a-5f7b9d1f3ba3", DRAWING = "0c2e4a61-8d9f-4b1c-9e3a-5f7b9d1f3ba4",
			MINE = "0c2e4a61-8d9f-4b1c-9e3a-5f7b9d1f3b92";

	/**
	 * Opens the photo screen for MINE in "my picture" mode with uploads allowed, and waits until
	 * the grid shows count photos. The controller is returned so a caller can pause and destroy
	 * the activity.
	 */
	static org.robolectric.android.controller.ActivityController<MyPictureInfo> photos(int count) {
		org.robolectric.android.controller.ActivityController<MyPictureInfo> c = Robolectric.buildActivity(MyPictureInfo.class,
				new Intent(RuntimeEnvironment.getApplication(), MyPictureInfo.class).putExtra("ItemGuid", MINE)
						.putExtra("Title", "我的作品").putExtra("Flag", "MY_PICTURE_INFO").putExtra("isUploadImg", 1)).setup();
		// g and count are read inside the lambda, so they must stay effectively final.
		AbsListView g = grid(c.get(), R.id.MyPictureInfoView);
		waitUntil(() -> g.getAdapter() != null && g.getAdapter().getCount() == count);
		return c;
	}

	static View photo(AbsListView g, int pos) {
		for (int i = 0; i <= pos; i++) {
			g.getAdapter().getView(i, null, g); // the adapter makes its views in order
		}
		// Every position up to pos has been built once before this last call for pos; clicks the
		// tests make land on this returned view.
		return g.getAdapter().getView(pos, null, g);
	}

	/** The photos of one's album: view, set the cover, delete one, then move and delete ticked ones. */
	@Test
	public void albumPhotos() {
		loginAs("head");
		org.robolectric.android.controller.ActivityController<MyPictureInfo> c = photos(3);
		MyPictureInfo a = c.get();
		AbsListView g = grid(a, R.id.MyPictureInfoView);
		assertEquals("我的作品", ((android.widget.TextView) a.findViewById(R.id.myPictureTitle)).getText().toString());
		assertTrue(texts(g).contains("午餐"));
		// Opening a photo passes the URLs of all three photos so the viewer can page through them.
		click(photo(g, 0));
		Intent view = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(3, view.getStringArrayListExtra("Urls").size());
		longPress(g, 2); // 接力赛
		// Menu row 2 makes the long-pressed photo (row 2, the relay photo) the album cover; the
		// screen then finishes.
		pickMenu(2); // 设为封面
		waitUntil(() -> "设置成功".equals(latestToast()));
		assertTrue(a.isFinishing());
		// The finished activity is torn down without stop, keeping it clear of the second instance
		// opened next.
		c.pause().destroy(); // (onStop needs the system's task list)
		assertEquals("http://phone.eduapp.example/files/album/relay.png", record("albums", MINE).getString("bookface"));

		// A fresh screen on the same album shows 3 photos again; the cover change removed none.
		a = photos(3).get();
		AbsListView g2 = grid(a, R.id.MyPictureInfoView);
		longPress(g2, 1); // 午餐
		// Row 1 of this photo menu deletes the photo; the album is then left with 2.
		pickMenu(1); // 删除照片
		confirm();
		waitUntil(() -> "删除成功".equals(latestToast()));
		assertEquals(2, g2.getAdapter().getCount());
		assertNull(record("images", LUNCH));

		click(a.findViewById(R.id.operaPic)); // 管理 → 管理照片
		Intent opera = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(MyPictureOperaActivity.class.getName(), opera.getComponent().getClassName());
		// Result flag 1 from the manage screen switches the grid into tick mode and shows the
		// move/delete bar.
		Shadows.shadowOf(a).receiveResult(opera, Activity.RESULT_OK, new Intent().putExtra("operaFlag", 1));
		assertEquals(View.VISIBLE, a.findViewById(R.id.operaBottomLayout).getVisibility());
		click(a.findViewById(R.id.MovePic));
		// Moving with nothing ticked only shows a toast; no dialog opens.
		assertEquals("请先选择照片", latestToast());
		click(photo(g2, 1)); // tick 接力赛 (画画 comes first)
		click(a.findViewById(R.id.MovePic));
		// The move dialog fills its album list asynchronously, so the test waits for the target
		// album's row before picking it.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialogListView) != null
				&& rows((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.dialogListView)).contains("开学第一天"));
		pickMenu(rowOf((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.dialogListView), "开学第一天"));
		// The move changes only the image's albumGuid; the grid then drops it, leaving 1.
		waitUntil(() -> ALBUM.equals(record("images", RELAY).getString("albumGuid")));
		waitUntil(() -> g2.getAdapter().getCount() == 1);

		click(a.findViewById(R.id.operaPic));
		// Manage mode has to be entered again for the second operation; its flag is delivered the
		// same way.
		Shadows.shadowOf(a).receiveResult(Shadows.shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("operaFlag", 1));
		click(photo(g2, 0)); // tick 画画
		click(a.findViewById(R.id.DelPic));
		confirm();
		waitUntil(() -> record("images", DRAWING) == null);
		waitUntil(() -> g2.getAdapter().getCount() == 0);
		// Once the grid is empty the manage button shows its plain label again.
		assertEquals("管理", ((android.widget.TextView) a.findViewById(R.id.operaPic)).getText().toString());
	}

	/** A photo's name and description are edited from its long-press menu. */
	@Test
	public void editPhoto() {
		loginAs("head");
		MyPictureInfo a = photos(3).get();
		longPress(grid(a, R.id.MyPictureInfoView), 1); // 午餐
		pickMenu(0); // 编辑照片
		Intent edit = Shadows.shadowOf(a).getNextStartedActivity();
		// The editor is built from the intent the photo screen started, so its extras come from
		// the long-pressed photo.
		MyImageEditorActivity e = Robolectric.buildActivity(MyImageEditorActivity.class, edit).setup().get();
		EditText name = (EditText) e.findViewById(R.id.MyIamgeName_txt);
		assertEquals("午餐", name.getText().toString());
		name.setText("");
		click(e.findViewById(R.id.MyIamge_Save));
		assertEquals("相片名称不能空", latestToast());
		name.setText("开学午餐");
		((EditText) e.findViewById(R.id.MyIamgeDesc_txt)).setText("第一顿午饭");
		click(e.findViewById(R.id.MyIamge_Save));
		waitUntil(() -> "保存成功".equals(latestToast()));
		// Saving returns result code 1 to the photo screen after the request succeeds.
		assertEquals(1, Shadows.shadowOf(e).getResultCode());
		assertEquals("开学午餐", record("images", LUNCH).getString("title"));
		assertEquals("第一顿午饭", record("images", LUNCH).getString("content"));
	}

	/**
	 * Creates the file with size zero bytes and makes missing parent folders; unlike the media
	 * tests' version it returns nothing.
	 */
	static void write(String path, int size) throws Exception {
		java.io.File f = new java.io.File(path);
		f.getParentFile().mkdirs();
		java.io.FileOutputStream o = new java.io.FileOutputStream(f);
		o.write(new byte[size]);
		o.close();
	}

	static int photoCount(String album) {
		int n = 0;
		// A plain substring check on each image's JSON text: any image whose text contains the
		// guid anywhere is counted.
		for (Object o : (java.util.List<?>) StubServer.store().t("images")) {
			n += o.toString().contains(album) ? 1 : 0;
		}
		return n;
	}

	/** The latest upload the app started (other services started since the login are passed over). */
	static Intent uploadService() {
		Intent i, found = null;
		// Consumes the whole queue of started services and keeps the last upload intent found;
		// null if none, and a later call only sees services started after this one.
		while ((i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(UploadImgServiceSecond.class.getName())) {
				found = i;
			}
		}
		return found;
	}

	/** Photos are ticked in a phone folder for the old upload screen, which opens the folder again with them still ticked. */
	@Test
	public void pickPhotosThenChangeThePick() throws Exception {
		loginAs("head");
		String sd = Environment.getExternalStorageDirectory().getPath();
		// Rows come back in the given order, so grid children 0, 1 and 2 are IMG_1, IMG_2 and
		// IMG_3.
		AreaDMediaTest.phoneGallery(sd + "/DCIM/Camera/IMG_1.jpg", sd + "/DCIM/Camera/IMG_2.jpg", sd + "/DCIM/Camera/IMG_3.jpg");
		MyPictureActivity my = open(MyPictureActivity.class, new Intent());
		click(my.findViewById(R.id.UpLoadPic));
		// Folder row 0 is the Camera folder holding the three photos.
		tapRow((ListView) follow(ImgFileListActivity.class).findViewById(R.id.imgFileList), 0);
		SelectImgsActivity pick = follow(SelectImgsActivity.class);
		GridView grid = (GridView) pick.findViewById(R.id.gridView1);
		// Ticks IMG_3, then IMG_1; button3 confirms and opens the upload screen with both.
		click(grid.getChildAt(2));
		click(grid.getChildAt(0));
		click(pick.findViewById(R.id.button3));
		UpLoadImageActivity up = follow(UpLoadImageActivity.class);
		click(up.findViewById(R.id.UploadIamge_SelectPic));
		tapRow((ListView) follow(ImgFileListActivity.class).findViewById(R.id.imgFileList), 0);
		SelectImgsActivity again = follow(SelectImgsActivity.class);
		ViewGroup thumbs = (ViewGroup) again.findViewById(R.id.selected_image_layout);
		// The reopened picker starts from the earlier picks and shows one thumbnail for each.
		assertEquals(2, thumbs.getChildCount());
		assertTrue(thumbs.getChildAt(0).getLayoutParams().width > 0); // each earlier pick shows as a thumbnail
		GridView grid2 = (GridView) again.findViewById(R.id.gridView1);
		// Child 2 is IMG_3, the first picked; unticking it removes its thumbnail and leaves one
		// pick.
		click(grid2.getChildAt(2)); // untick the first pick
		assertEquals(1, thumbs.getChildCount());
		assertEquals("已选 1 张", ((Button) again.findViewById(R.id.button3)).getText().toString());
		click(again.findViewById(R.id.button3));
		// Only IMG_1 remains in the "files" result the upload screen receives.
		assertEquals(Arrays.asList(sd + "/DCIM/Camera/IMG_1.jpg"), Shadows.shadowOf(again).getResultIntent().getStringArrayListExtra("files"));
	}

	/** Two phone photos go to an album through the old upload screen; a failed one is dropped on the upload-detail screen. */
	@Test
	public void uploadPhotos() throws Exception {
		loginAs("head");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String sd = Environment.getExternalStorageDirectory().getPath();
		// Two card files of 3000 and 4000 bytes; the upload service reads them from these paths.
		write(sd + "/DCIM/Camera/IMG_1.jpg", 3000);
		write(sd + "/DCIM/Camera/IMG_2.jpg", 4000);
		// The album's image count before upload; the service must add exactly two.
		int photos = photoCount(ALBUM);
		UpLoadImageActivity up = open(UpLoadImageActivity.class, new Intent()
				.putExtra("files", new java.util.ArrayList<String>(java.util.Arrays.asList(sd + "/DCIM/Camera/IMG_1.jpg", sd + "/DCIM/Camera/IMG_2.jpg")))
				.putExtra("albumGuid", MINE).putExtra("albumName", "我的作品"));
		android.widget.Spinner albums = (android.widget.Spinner) up.findViewById(R.id.UploadAblum_spinner);
		waitUntil(() -> albums.getAdapter() != null && albums.getAdapter().getCount() > 1);
		// The album passed in the intent is put first in the spinner, before the list loaded from
		// the server.
		assertEquals("我的作品", albums.getAdapter().getItem(0)); // the album it was opened for comes first
		pickAlbum(albums, "开学第一天");
		click(up.findViewById(R.id.UploadPic_UpLoad));
		assertTrue(up.isFinishing());
		// The upload screen finishes at once and leaves the work to the service, whose intent
		// carries the chosen album, not the one it was opened for.
		Intent start = uploadService();
		assertEquals(ALBUM, start.getStringExtra("albumGuid"));
		// onCreate and onStartCommand(flags 0, startId 1) run here; the uploads themselves finish
		// later, so the count is polled.
		Robolectric.buildService(UploadImgServiceSecond.class, start).create().startCommand(0, 1);
		waitUntil(() -> photoCount(ALBUM) == photos + 2);
		// Each uploaded photo adds one pointRecords entry with this description, so two photos
		// give two.
		assertEquals(2, AreaDMediaTest.table("pointRecords").stream().filter(p -> "上传相册照片".equals(p.getString("discription"))).count());
		waitUntil(() -> Constant.imgList.isEmpty());
		// Gives the service's last message time to run before the failure list is checked.
		settle(300); // the service's last message: its temp files go
		assertTrue(Constant.upFailureImgList.isEmpty());

		// a second photo for an album that was deleted meanwhile (on another phone) fails and waits on the detail screen
		up = open(UpLoadImageActivity.class, new Intent()
				.putExtra("files", new java.util.ArrayList<String>(java.util.Arrays.asList(sd + "/DCIM/Camera/IMG_2.jpg"))));
		android.widget.Spinner albums2 = (android.widget.Spinner) up.findViewById(R.id.UploadAblum_spinner);
		waitUntil(() -> albums2.getAdapter() != null && albums2.getAdapter().getCount() > 1);
		pickAlbum(albums2, "我的作品");
		// Deletes MINE on the server directly, so the upload below targets an album that no longer
		// exists.
		new java.net.URL("http://phone.eduapp.example/SpaceAlbumInfo/DeleteAlbum/" + MINE).openStream().close();
		click(up.findViewById(R.id.UploadPic_UpLoad));
		start = uploadService();
		UploadImgServiceSecond svc = Robolectric.buildService(UploadImgServiceSecond.class, start).create().get();
		// onStartCommand is called on the built service with startId 2.
		svc.onStartCommand(start, 0, 2);
		// The failed photo moves to upFailureImgList and the pending list empties; both must hold
		// before the detail screen is opened.
		waitUntil(() -> Constant.upFailureImgList.size() == 1 && Constant.imgList.isEmpty());
		// This broadcast makes the app open the upload-detail screen, which follow picks up.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Constant.UPLOADIMGDETAIL)); // the wait bar
		settle(100);
		UploadImgDetailActivity detail = follow(UploadImgDetailActivity.class);
		ListView lv = (ListView) detail.findViewById(R.id.listView);
		assertEquals(1, lv.getAdapter().getCount());
		assertTrue(texts(lv.getAdapter().getView(0, null, lv)).contains("我的作品"));
		tap(lv, 0);
		BottomDialogActivity sheet = follow(BottomDialogActivity.class);
		// A failed item offers re-upload, unlike a queued one in the chat upload list.
		assertEquals(View.VISIBLE, sheet.findViewById(R.id.btn_reupload).getVisibility());
		click(sheet.findViewById(R.id.btn_delete));
		// Passes the sheet's result to the detail screen by hand; delete then removes the item
		// from both the list and upFailureImgList.
		Shadows.shadowOf(detail).receiveResult(sheet.getIntent(), Shadows.shadowOf(sheet).getResultCode(), Shadows.shadowOf(sheet).getResultIntent());
		assertEquals(0, lv.getAdapter().getCount());
		assertTrue(Constant.upFailureImgList.isEmpty());
	}
}
