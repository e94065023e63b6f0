/*
 * Wires the attendance screen's views to its fields and routes its three clickable views to one
 * handler. bind looks up each view by id in the source, casts it to the field's type and stores it
 * on the target activity. For the two record entries and the back button it also installs a click
 * listener that forwards to the activity's onViewClicked. unbind sets every field that bind filled
 * back to null, so it should run once the views are no longer in use.
 */
package com.oblenix.eduapp.activity.revise;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.view.CircularImage;

public class AttendanceActivity$$ViewBinder<T extends com.oblenix.eduapp.activity.revise.AttendanceActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each required lookup fails when its id is missing from the inflated layout, so the layout must
   * hold all eight ids. The local view is reused for every id, so each listener is attached to the
   * view found just before it, before the next lookup replaces it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.myRecordLayout, "field 'myRecordLayout' and method 'onViewClicked'");
    target.myRecordLayout = finder.castView(view, R.id.myRecordLayout, "field 'myRecordLayout'");
    // The debouncing listener drops further clicks until the current one has been handled on the
    // main thread, so a fast double tap reaches onViewClicked once and starts at most one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.allRecordLayout, "field 'allRecordLayout' and method 'onViewClicked'");
    target.allRecordLayout = finder.castView(view, R.id.allRecordLayout, "field 'allRecordLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.allRecordIv, "field 'allRecordIv'");
    target.allRecordIv = finder.castView(view, R.id.allRecordIv, "field 'allRecordIv'");
    view = (View) finder.findRequiredView(source, R.id.allRecordTv, "field 'allRecordTv'");
    target.allRecordTv = finder.castView(view, R.id.allRecordTv, "field 'allRecordTv'");
    view = (View) finder.findRequiredView(source, R.id.left, "field 'left' and method 'onViewClicked'");
    target.left = finder.castView(view, R.id.left, "field 'left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = (View) finder.findRequiredView(source, R.id.right, "field 'right'");
    target.right = finder.castView(view, R.id.right, "field 'right'");
    view = (View) finder.findRequiredView(source, R.id.myRecordTv, "field 'myRecordTv'");
    target.myRecordTv = finder.castView(view, R.id.myRecordTv, "field 'myRecordTv'");
  }

  @Override public void unbind(T target) {
    target.myRecordLayout = null;
    target.allRecordLayout = null;
    target.allRecordIv = null;
    target.allRecordTv = null;
    target.left = null;
    target.title = null;
    target.right = null;
    target.myRecordTv = null;
  }
}
