/*
 * Extends the PhotoView zoom widget with setImage, which sets a bitmap and then has the backing
 * PhotoViewAttacher recompute its display state; the cast expects that implementation type.
 */
package com.oblenix.eduapp.view;

import android.content.Context;
import android.graphics.Bitmap;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class MyPhotoView extends PhotoView {
        public MyPhotoView(Context context) {
            super(context);
        }

        public void setImage(Bitmap bitmap) {
            super.setImageBitmap(bitmap);
            PhotoViewAttacher mAttacher = (PhotoViewAttacher) getIPhotoViewImplementation();
            //setImageBitmap 之后 调用 update ，viewer状态同步
            if (mAttacher != null) {
                mAttacher.update();
            }
        }
    }
