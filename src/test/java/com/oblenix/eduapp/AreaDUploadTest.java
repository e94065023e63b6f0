package com.oblenix.eduapp;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.revise.ReviseClassAlbumsActivity;
import com.oblenix.eduapp.activity.revise.SelectImgsActivityRevise;
import com.oblenix.eduapp.activity.revise.UpLoadImageActivityReviseNew;
import com.oblenix.eduapp.service.FileUploadServiceNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;

import static com.oblenix.eduapp.AppDriver.*;
import static org.junit.Assert.*;

/** Photo uploads to a class album (notes D14–D16): pick, upload, watch and cancel, retry. */
@RunWith(AppTestRunner.class)
public class AreaDUploadTest extends AreaDBase {

	@Before
	public void setUp() {
		resetButterKnife();
	}

	@Test
	public void headUploadsPhonePhotosToAnAlbum() {
		File[] shots = gallery("Camera", "IMG_01.jpg", "IMG_02.jpg", "IMG_03.png");
		ReviseClassAlbumsActivity albums = albumTab("head");
		ListView list = (ListView) albums.findViewById(R.id.listView);
		waitRows(list, "运动会\n共26张");
		click(albums.findViewById(R.id.right));
		SelectImgsActivityRevise pick = follow(SelectImgsActivityRevise.class);
		waitUntil(() -> pick.findViewById(R.id.gridView1) != null && ((GridView) pick.findViewById(R.id.gridView1)).getAdapter() != null);
		GridView grid = (GridView) pick.findViewById(R.id.gridView1);
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 2, 2);
		settle(3000); // picking takes a while: the album list's reload must not come from the app's 3 s cache
		assertEquals("2", text(pick, R.id.selectImgNum));
		click(pick.findViewById(R.id.confirm));
		UpLoadImageActivityReviseNew upload = follow(UpLoadImageActivityReviseNew.class);
		Spinner album = (Spinner) upload.findViewById(R.id.UploadAblum_spinner);
		waitUntil(() -> album.getAdapter() != null && album.getAdapter().getCount() == 3);
		assertEquals("运动会", album.getSelectedItem());
		click(upload.findViewById(R.id.UploadPic_UpLoad));
		assertTrue(upload.isFinishing());

		runService(FileUploadServiceNew.class);
		waitToast("照片全部上传完成");
		assertEquals(28, photosIn(SPORTS));
		waitRows(list, "运动会\n共28张");
		assertEquals(android.view.View.GONE, albums.findViewById(R.id.waitUploadLayout).getVisibility());
		assertTrue(shots[0].exists());
	}
}
