/*
 * Connects ReviseCreateAlbumActivity to its layout. bind looks up the required title bar view,
 * casts it and stores it in titleBar, and unbind clears that reference again.
 */
package com.oblenix.eduapp.activity.revise;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.oblenix.eduapp.activity.R;

public class ReviseCreateAlbumActivity$$ViewBinder<T extends ReviseCreateAlbumActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.titleBar = finder.castView(view, R.id.titleBar, "field 'titleBar'");
  }

  @Override public void unbind(T target) {
    target.titleBar = null;
  }
}
