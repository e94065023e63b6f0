/*
 * Drives the class album detail screen as the head teacher through the app's own screens, and
 * checks each result both on screen and in StubServer's store. Each test opens the sports album,
 * waits for its first page of photos grouped by day, and then acts on it: it pages, opens the
 * viewer and saves a photo, sets the cover, deletes photos, or moves them. After a change the
 * screen reloads page 1, so the tests check that the next page neither repeats photos nor brings
 * back changed ones. Photo counts come from photosIn and record, which read the server's store.
 */
package com.oblenix.eduapp;

import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.revise.ReviseClassAlbumDetailActivity;
import com.oblenix.eduapp.activity.revise.ReviseClassAlbumsActivity;
import com.oblenix.eduapp.activity.revise.ReviseViewPictureActivity;
import com.oblenix.eduapp.service.DownloadFileServiceRevise;
import com.oblenix.eduapp.util.revise.DownloadFileUtil;
import com.oblenix.eduapp.view.DynamicListViewNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static com.oblenix.eduapp.AppDriver.*;
import static org.junit.Assert.*;

/** An album's photos: browse by day, view, save, cover, delete, move. */
@RunWith(AppTestRunner.class)
public class AreaDPhotosTest extends AreaDBase {

	@Before
	public void setUp() {
		resetButterKnife();
	}

	@Test
	public void albumShowsPhotosByDayPageByPage() {
		ReviseClassAlbumDetailActivity detail = openAlbum("head", "运动会");
		waitText(detail, "秋季运动会");
		ListView list = (ListView) detail.findViewById(R.id.listView);
		// Page 1 holds 24 photos: 14 from the newest day and 10 from the day before. The wait ends
		// once the first day's group is drawn.
		waitUntil(() -> days(list).contains("2024-10-10:14"));
		assertEquals("2024-10-10:14 2024-10-09:10", days(list));
		assertTrue(screen(detail).contains("评论\n5"));
		((DynamicListViewNew) list).doMore();
		// The next page adds only the older day's last 2 photos, so its count goes from 10 to 12
		// and all 26 photos in the album are shown. No new day group appears.
		waitUntil(() -> days(list).contains("2024-10-09:12"));
		assertEquals("2024-10-10:14 2024-10-09:12", days(list));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the saved photo is decoded again for the phone's gallery
	public void photoOpensFullScreenAndIsSaved() throws Exception {
		ReviseClassAlbumDetailActivity detail = openAlbum("head", "运动会");
		ListView list = (ListView) detail.findViewById(R.id.listView);
		waitUntil(() -> days(list).contains("2024-10-10:14"));
		tapPhoto(list, 0, 1);
		// Tapping the second photo of the first day opens the viewer on page 2 of 24, one page for
		// each photo loaded so far.
		ReviseViewPictureActivity viewer = follow(ReviseViewPictureActivity.class);
		assertEquals("2/24", text(viewer, R.id.pagerNum));
		assertEquals(24, ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount());
		((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(2);
		settle(200);
		assertEquals("3/24", text(viewer, R.id.pagerNum));
		assertTrue(screen(viewer).contains("赞\n打赏\n保存\n评论"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's SD card
		click(viewer.findViewById(R.id.save));
		// Saving only queues the download. The file appears once the test runs the download
		// service.
		assertEquals("正在下载..", latestToast());
		runService(DownloadFileServiceRevise.class);
		waitToast("下载成功,图片保存在目录:");
		File saved = new File(DownloadFileUtil.ALBUM_PATH, "sports-24.png");
		assertTrue(saved.length() > 0);

		// A second save of the same photo runs the service again, and this time it reports that
		// the file is already in the folder.
		click(viewer.findViewById(R.id.save));
		runService(DownloadFileServiceRevise.class);
		waitToast("该文件已存在此目录");
	}

	@Test
	public void headSetsTheCoverAndDeletesOnePhoto() {
		ReviseClassAlbumDetailActivity detail = openAlbum("head", "运动会");
		ListView list = (ListView) detail.findViewById(R.id.listView);
		waitUntil(() -> days(list).contains("2024-10-10:14"));
		longPressPhoto(list, 0, 1);
		pickMenu(0);
		waitToast("设置封面成功");
		// The long-pressed photo's URL becomes the cover, stored as bookface on the album's
		// record.
		assertTrue(record("albums", "guid", SPORTS).contains("\"bookface\":\"http://phone.eduapp.example/files/album/sports-25.png\""));

		longPressPhoto(list, 0, 0);
		pickMenu(1);
		waitToast("删除成功");
		// page 1 again: the next page brings the one photo left there, not the deleted one
		waitUntil(() -> days(list).equals("2024-10-10:13 2024-10-09:11"));
		((DynamicListViewNew) list).doMore();
		waitUntil(() -> days(list).contains("2024-10-09:12"));
		// 26 photos minus the one deleted leaves 25: page 1 shows 13 + 11 = 24, and the next page
		// adds the older day's last photo.
		assertEquals("2024-10-10:13 2024-10-09:12", days(list));
		assertEquals(25, photosIn(SPORTS));
	}

	@Test
	public void headDeletesTickedPhotos() {
		ReviseClassAlbumDetailActivity detail = openAlbum("head", "运动会");
		ListView list = (ListView) detail.findViewById(R.id.listView);
		waitUntil(() -> days(list).contains("2024-10-10:14"));
		manage(detail);
		click(detail.findViewById(R.id.delete));
		// Delete with nothing ticked only shows a warning and sends nothing.
		assertEquals("请先选择照片..", latestToast());
		// Ticks all 14 photos of the first day plus one of the second, so 15 go and 26 − 15 = 11
		// stay, all of them on page 1.
		checkAll(list, 0);
		tapPhoto(list, 1, 0);
		click(detail.findViewById(R.id.delete));
		confirm();
		waitToast("删除成功");
		// page 1 again holds all 11 left; no further page brings the deleted ones back
		waitUntil(() -> days(list).equals("2024-10-09:11"));
		((DynamicListViewNew) list).doMore();
		settle(500);
		assertEquals("2024-10-09:11", days(list));
		assertEquals(11, photosIn(SPORTS));
	}

	@Test
	public void headMovesTickedPhotosToAnotherAlbum() {
		ReviseClassAlbumDetailActivity detail = openAlbum("head", "运动会");
		ListView list = (ListView) detail.findViewById(R.id.listView);
		waitUntil(() -> days(list).contains("2024-10-09:10"));
		manage(detail);
		tapPhoto(list, 0, 0);
		tapPhoto(list, 0, 1);
		click(detail.findViewById(R.id.move));
		// The move menu lists only the other albums, without the one being viewed. Item 1 is where
		// the two photos go.
		assertEquals("开学第一天 六一儿童节", menuItems());
		pickMenu(1);
		waitToast("移动成功");
		// page 1 again: the two photos of the next page move up, the moved ones stay away
		waitUntil(() -> days(list).equals("2024-10-10:12 2024-10-09:12"));
		// The sports album drops to 26 − 2 = 24, and the target album, empty before, now holds the
		// 2 moved photos.
		assertEquals(24, photosIn(SPORTS));
		assertEquals(2, photosIn(EMPTY));
	}
}
