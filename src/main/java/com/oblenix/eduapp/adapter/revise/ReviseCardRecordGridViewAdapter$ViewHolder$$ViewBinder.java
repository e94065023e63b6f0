/*
 * Binds ReviseCardRecordGridViewAdapter.ViewHolder to a grid cell: bind looks up the image, time
 * and more-label views by id and casts them into the holder, throwing with the field name if the
 * layout lacks one, and unbind sets all three fields to null.
 */
package com.oblenix.eduapp.adapter.revise;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.view.ShapedImageView;

public class ReviseCardRecordGridViewAdapter$ViewHolder$$ViewBinder<T extends ReviseCardRecordGridViewAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageView, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.imageView, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.time, "field 'mTime'");
    target.mTime = finder.castView(view, R.id.time, "field 'mTime'");
    view = finder.findRequiredView(source, R.id.morePhotos, "field 'morePhotos'");
    target.morePhotos = finder.castView(view, R.id.morePhotos, "field 'morePhotos'");
  }

  @Override public void unbind(T target) {
    target.mImageView = null;
    target.mTime = null;
    target.morePhotos = null;
  }
}
