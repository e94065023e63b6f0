/*
 * Walks the head teacher's photo uploads from start to end. Photos are laid into the phone
 * gallery, picked in the image picker, queued into FileInfoDB by the upload screen, and sent only
 * when the test runs FileUploadServiceNew by hand. Each stage is checked: the queue's rows, the
 * toasts, the album's photo count in the server's store, the points record, and the counts shown
 * after the album screens reload. The tests cover a full upload, cancelling one queued photo from
 * the pending list, and an upload held back while the network is down. The network helper at the
 * end sets the connectivity state the app reads.
 */
package com.oblenix.eduapp;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.BottomDialogActivity;
import com.oblenix.eduapp.activity.revise.ReviseClassAlbumDetailActivity;
import com.oblenix.eduapp.activity.revise.ReviseClassAlbumsActivity;
import com.oblenix.eduapp.activity.revise.UploadFileDetailSecondActivity;
import com.oblenix.eduapp.activity.revise.SelectImgsActivityRevise;
import com.oblenix.eduapp.activity.revise.UpLoadImageActivityReviseNew;
import com.oblenix.eduapp.db.FileInfoDB;
import com.oblenix.eduapp.db.FileUploadTaskDB;
import com.oblenix.eduapp.service.FileUploadServiceNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import static com.oblenix.eduapp.AppDriver.*;
import static org.junit.Assert.*;

/** Photo uploads to a class album: pick, upload, watch and cancel, retry. */
@RunWith(AppTestRunner.class)
public class AreaDUploadTest extends AreaDBase {

	@Before
	public void setUp() {
		resetButterKnife();
	}

	@Test
	public void headUploadsPhonePhotosToAnAlbum() {
		// Three images go into the gallery's Camera folder, and the picker grid shows exactly
		// these three.
		File[] shots = gallery("Camera", "IMG_01.jpg", "IMG_02.jpg", "IMG_03.png");
		ReviseClassAlbumsActivity albums = albumTab("head");
		ListView list = (ListView) albums.findViewById(R.id.listView);
		waitRows(list, "运动会\n共26张");
		click(albums.findViewById(R.id.right));
		SelectImgsActivityRevise first = follow(SelectImgsActivityRevise.class);
		first.onBackPressed(); // back from the picker: the album list again, no upload screen
		assertTrue(first.isFinishing());
		// No activity is started after backing out, which shows the picker leaves nothing else
		// open.
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		click(albums.findViewById(R.id.right));
		SelectImgsActivityRevise pick = follow(SelectImgsActivityRevise.class);
		waitUntil(() -> pick.findViewById(R.id.gridView1) != null && ((GridView) pick.findViewById(R.id.gridView1)).getAdapter() != null);
		GridView grid = (GridView) pick.findViewById(R.id.gridView1);
		assertEquals(3, grid.getAdapter().getCount());
		// Ticks the first and third images, so the counter reads 2.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 2, 2);
		settle(3000); // picking takes a while: the album list's reload must not come from the app's 3 s cache
		assertEquals("2", text(pick, R.id.selectImgNum));
		click(pick.findViewById(R.id.confirm));
		UpLoadImageActivityReviseNew upload = follow(UpLoadImageActivityReviseNew.class);
		Spinner album = (Spinner) upload.findViewById(R.id.UploadAblum_spinner);
		// The album spinner loads asynchronously, so the test waits for all 3 albums before
		// reading the selection.
		waitUntil(() -> album.getAdapter() != null && album.getAdapter().getCount() == 3);
		assertEquals("运动会", album.getSelectedItem());
		click(upload.findViewById(R.id.UploadPic_UpLoad));
		// Upload closes the screen at once and only queues the two files. Nothing is sent until
		// the service runs.
		assertTrue(upload.isFinishing());
		assertEquals(2, new FileInfoDB(upload).selectFiles().size());

		runService(FileUploadServiceNew.class);
		waitToast("上传照片成功,奖励2积分");
		// After the service sends both photos the album holds 26 + 2 = 28.
		assertEquals(28, photosIn(SPORTS));
		assertNotNull(record("pointRecords", "discription", "上传班级相册照片")); // the points are booked
		// Once the uploads finish, the local queues hold neither file rows nor a task for the
		// user.
		assertEquals(0, new FileInfoDB(upload).selectFiles().size());
		assertEquals(0, new FileUploadTaskDB(upload).userTasks(HEAD).size());
		waitRows(list, "运动会\n共28张");
		// The album list reloads to the new count and hides its waiting-uploads bar once the queue
		// is empty.
		assertEquals(android.view.View.GONE, albums.findViewById(R.id.waitUploadLayout).getVisibility());
		// Uploading leaves the phone's own file in place.
		assertTrue(shots[0].exists());
	}

	@Test
	public void pendingUploadIsWatchedAndCancelled() {
		gallery("Camera", "IMG_01.jpg", "IMG_02.jpg");
		ReviseClassAlbumDetailActivity detail = openAlbum("head", "运动会");
		ListView photos = (ListView) detail.findViewById(R.id.listView);
		waitUntil(() -> days(photos).contains("2024-10-10:14"));
		// Here the picker is opened from the upload button in the detail list's header, not from
		// the albums list.
		click(inHeader(photos, R.id.upload));
		SelectImgsActivityRevise pick = follow(SelectImgsActivityRevise.class);
		waitUntil(() -> ((GridView) pick.findViewById(R.id.gridView1)).getAdapter() != null);
		GridView grid = (GridView) pick.findViewById(R.id.gridView1);
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		click(pick.findViewById(R.id.confirm));
		UpLoadImageActivityReviseNew upload = follow(UpLoadImageActivityReviseNew.class);
		Spinner album = (Spinner) upload.findViewById(R.id.UploadAblum_spinner);
		waitUntil(() -> album.getAdapter() != null && album.getAdapter().getCount() == 3);
		assertEquals("运动会", album.getSelectedItem());
		click(upload.findViewById(R.id.UploadPic_UpLoad));
		settle(200);
		// While files wait in the queue, the detail screen shows its pending-uploads bar, which
		// leads to the pending list.
		assertEquals(android.view.View.VISIBLE, detail.findViewById(R.id.waitUploadLayout).getVisibility());

		click(detail.findViewById(R.id.waitUploadLayout));
		UploadFileDetailSecondActivity pending = follow(UploadFileDetailSecondActivity.class);
		ListView rows = (ListView) pending.findViewById(R.id.listView);
		// Both queued photos are listed as waiting.
		assertEquals("上传照片到相册 :图片\n等待上传..\n上传照片到相册 :图片\n等待上传..\n", rows(rows));
		tapRow(rows, 1);
		BottomDialogActivity sheet = follow(BottomDialogActivity.class);
		click(sheet.findViewById(R.id.btn_delete));
		// The bottom sheet's delete choice reaches the pending list only as an activity result. It
		// is handed back here before the rows are checked.
		returnResult(pending, sheet);
		assertEquals("上传已取消..", latestToast());
		assertEquals(1, rows.getAdapter().getCount());
		// the service uploads only the photo left
		runService(FileUploadServiceNew.class);
		waitToast("上传照片成功");
		// The count becomes 26 + 1 = 27, because only the photo that was not cancelled arrives.
		assertEquals(27, photosIn(SPORTS));
	}

	@Test
	public void uploadThatFoundNoNetworkIsSentWhenItReturns() {
		gallery("Camera", "IMG_01.jpg", "IMG_02.jpg");
		ReviseClassAlbumsActivity albums = albumTab("head");
		ListView list = (ListView) albums.findViewById(R.id.listView);
		waitRows(list, "运动会\n共26张");
		click(albums.findViewById(R.id.right));
		SelectImgsActivityRevise pick = follow(SelectImgsActivityRevise.class);
		waitUntil(() -> ((GridView) pick.findViewById(R.id.gridView1)).getAdapter() != null);
		GridView grid = (GridView) pick.findViewById(R.id.gridView1);
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		settle(3000);
		click(pick.findViewById(R.id.confirm));
		UpLoadImageActivityReviseNew upload = follow(UpLoadImageActivityReviseNew.class);
		Spinner album = (Spinner) upload.findViewById(R.id.UploadAblum_spinner);
		waitUntil(() -> album.getAdapter() != null && album.getAdapter().getCount() == 3);
		click(upload.findViewById(R.id.UploadPic_UpLoad));

		network(false);
		runService(FileUploadServiceNew.class);
		// With the network down, the service reports no connection and sends nothing, so the count
		// stays at 26.
		waitToast("网络无连接");
		assertEquals(26, photosIn(SPORTS));

		network(true);
		// This connectivity broadcast tells the app the network is back. The service run after it
		// then sends both queued photos: 26 + 2 = 28.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle(200);
		runService(FileUploadServiceNew.class);
		waitToast("上传照片成功");
		assertEquals(28, photosIn(SPORTS));
		waitRows(list, "运动会\n共28张");
	}

	/** The phone's network goes down or comes back. */
	static void network(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The same NetworkInfo is set as both the active network and the Wi-Fi entry, so the app
		// sees one state whichever way it asks.
		NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		Shadows.shadowOf(cm).setActiveNetworkInfo(info);
		Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
		// Mobile data is always reported down, so only the up flag decides whether any network is
		// connected.
		Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
	}
}
