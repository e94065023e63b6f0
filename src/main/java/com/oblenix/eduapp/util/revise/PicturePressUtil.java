/*
 * Shrinks an image file so its longer side is at most 980 pixels and writes it as JPEG under
 * DownloadFileUtil.ALBUM_PATH with the source's file name, returning the new path. It reads only
 * the bounds first, decodes with a subsample of the whole part of the scale factor, then scales to
 * the exact size. It writes at quality 100 and rewrites at 90 if the result exceeds 200 KB.
 */
package com.oblenix.eduapp.util.revise;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片压缩
 */
public class PicturePressUtil {

	/**
	 * 压缩图片，宽高最大不超过980，保存到DownloadFileUtil.ALBUM_PATH下
	 * @param srcPath 源图片路径
	 * @return 压缩后的图片路径，srcPath为空时返回null
	 */
	public static String compressPicture(String srcPath){
		//压缩后的图片存放路径
		String desPath;
		if(TextUtils.isEmpty(srcPath)){
			desPath = null;
		} else{
			//获取文件名
			String fileName = srcPath.substring(srcPath.lastIndexOf("/") + 1);
			if(!new File(DownloadFileUtil.ALBUM_PATH).exists()){
				new File(DownloadFileUtil.ALBUM_PATH).mkdirs();
			}
			desPath = DownloadFileUtil.ALBUM_PATH + fileName;
			//获取源文件图片的宽和高
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true;//只返回该图片的width,height到options中
			// With inJustDecodeBounds set, only outWidth and outHeight are filled in.
			Bitmap bmp = BitmapFactory.decodeFile(srcPath, op);
			op.inJustDecodeBounds = false;
			float width =  op.outWidth;//宽
			float height =  op.outHeight;//高
			float desMaxWidth = 980f;//目的图的最大宽度
			float desMaxHeight = 980f;//目的图的最大高度
			float be = 1;//缩放比例值，也是图片的原始宽/压缩后的宽=be
			// Example: a 3000 by 2000 image gives be about 3.06, inSampleSize 3, and a 980 by 653
			// result. A square image is scaled by its width.
			if (width >= height && width > desMaxWidth) {//宽比高大
				be = width/desMaxWidth;
			} else if (width < height && height > desMaxHeight) {//宽比高小
				be = height/desMaxHeight;
			}
			if(be <= 0){
				be = 1;
			}
			// The truncated factor gives a coarse decode. createScaledBitmap below then sets the
			// exact width/be by height/be.
			op.inSampleSize = (int) be;//缩放图片
			bmp = BitmapFactory.decodeFile(srcPath, op);
			//压缩后的宽和高
			int desWidth = (int) (width / be);
			int desHeight = (int) (height / be);
			//生成压缩图片
			try {
				bmp = Bitmap.createScaledBitmap(bmp, desWidth, desHeight, false);
				FileOutputStream fos = new FileOutputStream(desPath);
				if(bmp != null){
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);

					File file = new File(desPath);
					//大于200KB时以90的质量重新压缩
					if(file.length()/1024 > 200){
						// Opening a new stream on the same path truncates it, so the quality-90
						// JPEG replaces the first one.
						FileOutputStream out = new FileOutputStream(file);
						bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
						out.flush();
						out.close();
					}
				}
				fos.flush();
				fos.close();
				if(bmp != null && !bmp.isRecycled()){
					bmp.recycle();
					bmp = null;
				}
				//显示调用GC，提高内存回收效率
				System.gc();
				Log.i("PicturePress", "图片压缩后回收内存资源");
			} catch (Exception e) {
				e.printStackTrace();
				desPath = new File(desPath).getPath();
			} finally{
				// Recycles the bitmap if the try block failed before doing so.
				if(bmp != null && !bmp.isRecycled()){
					bmp.recycle();
				}
				System.gc();
			}
			return desPath;
		}
		return desPath;
	}
}
