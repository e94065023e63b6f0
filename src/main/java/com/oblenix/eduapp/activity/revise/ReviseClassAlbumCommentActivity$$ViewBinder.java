/*
 * Attaches the views of ReviseClassAlbumCommentActivity to its fields by resource id and sends
 * clicks on left, backTop and btn_send to the activity's single onViewClicked method. bind fills
 * all ten fields and sets the three click listeners. unbind sets the same ten fields back to null,
 * so the activity stops holding those views.
 */
package com.oblenix.eduapp.activity.revise;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.view.DynamicListViewNew;

public class ReviseClassAlbumCommentActivity$$ViewBinder<T extends ReviseClassAlbumCommentActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing from the layout, and castView throws if the
    // view is not the declared type, so a layout change shows up as a failure inside bind. The
    // description string is only used in those error messages.
    view = finder.findRequiredView(source, R.id.left, "field 'left' and method 'onViewClicked'");
    target.left = (Button) finder.castView(view, R.id.left, "field 'left'");
    // DebouncingOnClickListener drops rapid repeated clicks. All three buttons forward to the same
    // onViewClicked method, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.right, "field 'right'");
    target.right = (Button) finder.castView(view, R.id.right, "field 'right'");
    view = finder.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.titleBar = (RelativeLayout) finder.castView(view, R.id.titleBar, "field 'titleBar'");
    view = finder.findRequiredView(source, R.id.backTop, "field 'backTop' and method 'onViewClicked'");
    target.backTop = (Button) finder.castView(view, R.id.backTop, "field 'backTop'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.gridView, "field 'gridView'");
    target.gridView = (GridView) finder.castView(view, R.id.gridView, "field 'gridView'");
    view = finder.findRequiredView(source, R.id.contentET, "field 'contentET'");
    target.contentET = (EditText) finder.castView(view, R.id.contentET, "field 'contentET'");
    view = finder.findRequiredView(source, R.id.contentNumTV, "field 'contentNumTV'");
    target.contentNumTV = (TextView) finder.castView(view, R.id.contentNumTV, "field 'contentNumTV'");
    view = finder.findRequiredView(source, R.id.btn_send, "field 'btnSend' and method 'onViewClicked'");
    target.btnSend = (Button) finder.castView(view, R.id.btn_send, "field 'btnSend'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (DynamicListViewNew) finder.castView(view, R.id.listView, "field 'listView'");
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared here. The click listeners set in bind stay on the
    // views.
    target.left = null;
    target.title = null;
    target.right = null;
    target.titleBar = null;
    target.backTop = null;
    target.gridView = null;
    target.contentET = null;
    target.contentNumTV = null;
    target.btnSend = null;
    target.listView = null;
  }
}
