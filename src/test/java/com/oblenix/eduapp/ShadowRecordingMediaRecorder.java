package com.oblenix.eduapp;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The camera's video recorder as a device: Robolectric's recorder, which also leaves a short clip (2 s, 64x48) at its output
 * file on stop, and the media decoder knows the clip's size, length and middle frame.
 */
@Implements(MediaRecorder.class)
public class ShadowRecordingMediaRecorder extends ShadowMediaRecorder {
	@Implementation
	@Override
	protected void stop() {
		super.stop();
		try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
			out.write(new byte[] { 0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm' });
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		String path = getOutputPath();
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.BLUE);
		ShadowMediaMetadataRetriever.addFrame(path, 1000000, frame);
	}
}
