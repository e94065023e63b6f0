/*
 * Connects the album detail screen's layout to its fields. bind finds each required view by id in
 * the source and casts it into the matching field of the target. For the five views that the
 * activity's onViewClicked handles, it also attaches a debounced click listener that forwards to
 * that one method. unbind clears the same ten fields, so bind must run before the fields are read,
 * and unbind drops the view references afterwards.
 */
package com.oblenix.eduapp.activity.revise;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.view.DynamicListViewNew;

public class ReviseClassAlbumDetailActivity$$ViewBinder<T extends com.oblenix.eduapp.activity.revise.ReviseClassAlbumDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses findRequiredView, so a layout lacking any of these ids fails here with the
   * quoted description instead of leaving a null field; the local view variable is reused for
   * every id in turn.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.left, "field 'left' and method 'onViewClicked'");
    target.left = finder.castView(view, R.id.left, "field 'left'");
    // DebouncingOnClickListener collapses rapid repeated taps before they reach onViewClicked,
    // which then switches on the view id to tell left, waitUploadLayout, right, move and delete
    // apart.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    // title and waitUploadNum get no listener; only fields whose description mentions
    // onViewClicked are wired for clicks.
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.waitUploadNum, "field 'waitUploadNum'");
    target.waitUploadNum = finder.castView(view, R.id.waitUploadNum, "field 'waitUploadNum'");
    view = finder.findRequiredView(source, R.id.waitUploadLayout, "field 'waitUploadLayout' and method 'onViewClicked'");
    target.waitUploadLayout = finder.castView(view, R.id.waitUploadLayout, "field 'waitUploadLayout'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.right, "field 'right' and method 'onViewClicked'");
    target.right = finder.castView(view, R.id.right, "field 'right'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.titleBar = finder.castView(view, R.id.titleBar, "field 'titleBar'");
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.move, "field 'move' and method 'onViewClicked'");
    target.move = finder.castView(view, R.id.move, "field 'move'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.delete, "field 'delete' and method 'onViewClicked'");
    target.delete = finder.castView(view, R.id.delete, "field 'delete'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.operateLayout, "field 'operateLayout'");
    target.operateLayout = finder.castView(view, R.id.operateLayout, "field 'operateLayout'");
  }

  /**
   * Nulls exactly the ten fields set in bind; nothing here removes the click listeners from the
   * views.
   */
  @Override public void unbind(T target) {
    target.left = null;
    target.title = null;
    target.waitUploadNum = null;
    target.waitUploadLayout = null;
    target.right = null;
    target.titleBar = null;
    target.listView = null;
    target.move = null;
    target.delete = null;
    target.operateLayout = null;
  }
}
