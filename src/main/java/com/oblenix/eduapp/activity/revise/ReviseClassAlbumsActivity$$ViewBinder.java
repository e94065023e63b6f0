/*
 * Connects the album-list screen's views to its activity fields and click handling. bind finds
 * each required view by its id, casts it to the field's type and stores it on the target. For six
 * of those views it also attaches a debouncing click listener that sends the clicked view to the
 * target's onViewClicked. unbind clears the same sixteen fields once the views are no longer
 * needed.
 */
package com.oblenix.eduapp.activity.revise;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblenix.eduapp.activity.R;

/**
 * Typed on the activity or a subclass, so the field assignments and the onViewClicked calls
 * resolve against that activity's members.
 */
public class ReviseClassAlbumsActivity$$ViewBinder<T extends ReviseClassAlbumsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Fields must be package-visible on the target, since they are written directly. The description
   * string names the field or method a view serves and is used in the error raised when the view
   * is missing from source.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.left, "field 'left'");
    target.left = finder.castView(view, R.id.left, "field 'left'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.waitUploadNum, "field 'waitUploadNum'");
    target.waitUploadNum = finder.castView(view, R.id.waitUploadNum, "field 'waitUploadNum'");
    // The description names both the field and onViewClicked because this view is bound and also
    // gets a click handler.
    view = finder.findRequiredView(source, R.id.waitUploadLayout, "field 'waitUploadLayout' and method 'onViewClicked'");
    target.waitUploadLayout = finder.castView(view, R.id.waitUploadLayout, "field 'waitUploadLayout'");
    // The debouncing listener ignores rapid repeat taps, so onViewClicked runs once per burst; p0
    // is the tapped view, which onViewClicked tells apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.right, "field 'right' and method 'onViewClicked'");
    target.right = finder.castView(view, R.id.right, "field 'right'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.noData, "field 'noData'");
    target.noData = finder.castView(view, R.id.noData, "field 'noData'");
    view = finder.findRequiredView(source, R.id.addAlbumText, "field 'addAlbumText'");
    target.addAlbumText = finder.castView(view, R.id.addAlbumText, "field 'addAlbumText'");
    view = finder.findRequiredView(source, R.id.addAlbum, "field 'addAlbum' and method 'onViewClicked'");
    target.addAlbum = finder.castView(view, R.id.addAlbum, "field 'addAlbum'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.addAlbumLayout, "field 'addAlbumLayout'");
    target.addAlbumLayout = finder.castView(view, R.id.addAlbumLayout, "field 'addAlbumLayout'");
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.createAlbum, "field 'createAlbum' and method 'onViewClicked'");
    target.createAlbum = finder.castView(view, R.id.createAlbum, "field 'createAlbum'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.titleBar = finder.castView(view, R.id.titleBar, "field 'titleBar'");
    view = finder.findRequiredView(source, R.id.titleImage, "field 'titleImage'");
    target.titleImage = finder.castView(view, R.id.titleImage, "field 'titleImage'");
    view = finder.findRequiredView(source, R.id.titleLayout, "field 'titleLayout' and method 'onViewClicked'");
    target.titleLayout = finder.castView(view, R.id.titleLayout, "field 'titleLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.gridView, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.gridView, "field 'gridView'");
    view = finder.findRequiredView(source, R.id.gridLayout, "field 'gridLayout' and method 'onViewClicked'");
    target.gridLayout = finder.castView(view, R.id.gridLayout, "field 'gridLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Nulls every view field bind set, so the activity no longer holds those views; the click
   * listeners attached in bind are left on the views.
   */
  @Override
  public void unbind(T target) {
    target.left = null;
    target.title = null;
    target.waitUploadNum = null;
    target.waitUploadLayout = null;
    target.right = null;
    target.noData = null;
    target.addAlbumText = null;
    target.addAlbum = null;
    target.addAlbumLayout = null;
    target.listView = null;
    target.createAlbum = null;
    target.titleBar = null;
    target.titleImage = null;
    target.titleLayout = null;
    target.gridView = null;
    target.gridLayout = null;
  }
}
