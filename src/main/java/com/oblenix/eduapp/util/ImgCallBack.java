/*
 * Callback interface that hands back a bitmap together with the ImageView it belongs to.
 */
package com.oblenix.eduapp.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {
	public void resultImgCall(ImageView img,Bitmap bitmap);
}
