/*
 * Downscales a bitmap to fit within the given bounds, keeping its aspect ratio, and writes it as a
 * quality-100 JPEG.
 */
package com.oblenix.eduapp.util.revise;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缩放保存
 */
public class ImageFactory {

	/** 按比例缩放到不超过maxWidth*maxHeight，以JPEG写到outPath */
	public void ratioAndGenThumb(Bitmap image, String outPath, float maxWidth, float maxHeight) throws IOException {
		// The scale is capped at 1, so images are never enlarged; 4000x3000 within 1280x1280 gives
		// a scale of 0.32 and a 1280x960 result.
		float scale = Math.min(1f, Math.min(maxWidth / image.getWidth(), maxHeight / image.getHeight()));
		Bitmap bitmap = Bitmap.createScaledBitmap(image, Math.max(1, (int) (image.getWidth() * scale)),
				Math.max(1, (int) (image.getHeight() * scale)), true);
		FileOutputStream out = new FileOutputStream(outPath);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}
}
