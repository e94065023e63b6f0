package com.oblenix.eduapp;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.revise.ReviseVideoPlayActivity;
import com.oblenix.eduapp.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import static com.oblenix.eduapp.AppDriver.*;
import static org.junit.Assert.*;

/** Area D media jobs (notes D17–D22): chat attachment uploads, upload list, video, voice download, photo pickers. */
@RunWith(AppTestRunner.class)
public class AreaDMediaTest {

	static File write(String path, int size) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		FileOutputStream o = new FileOutputStream(f);
		o.write(new byte[size]);
		o.close();
		return f;
	}

	/** D19: the recorded video plays from the composer's thumbnail; play/pause, the controls toggle, replay at the end. */
	@Test
	public void d19PlayVideo() throws Exception {
		loginAs("teacher");
		write(Constant.VIDEO_PATH_SMS, 4096);
		// the device's decoder: a 12 s clip
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constant.VIDEO_PATH_SMS), new ShadowMediaPlayer.MediaInfo(12000, 0));
		ReviseVideoPlayActivity a = Robolectric.buildActivity(ReviseVideoPlayActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ReviseVideoPlayActivity.class)
						.putExtra("videoURI", Constant.VIDEO_PATH_SMS)).setup().get();
		settle(300);
		TextView play = (TextView) a.findViewById(R.id.play);
		assertEquals("暂停", play.getText().toString());
		assertEquals("00:12", ((TextView) a.findViewById(R.id.totalTime)).getText().toString());
		click(play);
		assertEquals("播放", play.getText().toString());
		click(a.findViewById(R.id.surfaceView1));
		assertEquals(View.GONE, a.findViewById(R.id.operateLayout).getVisibility());
		click(a.findViewById(R.id.surfaceView1));
		assertEquals(View.VISIBLE, a.findViewById(R.id.operateLayout).getVisibility());
		click(play);
		settle(200);
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(13));
		assertEquals("重播", play.getText().toString());
	}
}
