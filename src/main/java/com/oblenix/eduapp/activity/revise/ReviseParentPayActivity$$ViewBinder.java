/*
 * Connects the parent pay screen's layout to its activity: bind looks up the list, the two header
 * buttons, the title and the empty-state text by id and stores each in the activity's field, and
 * unbind sets those five fields back to null.
 */
package com.oblenix.eduapp.activity.revise;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblenix.eduapp.activity.R;

public class ReviseParentPayActivity$$ViewBinder<T extends ReviseParentPayActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    // The left and right buttons both get a debounced listener that forwards to the activity's
    // single click method, which tells them apart by view id.
    view = finder.findRequiredView(source, R.id.left, "field 'left' and method 'click'");
    target.left = finder.castView(view, R.id.left, "field 'left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.right, "field 'right' and method 'click'");
    target.right = finder.castView(view, R.id.right, "field 'right'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.noData, "field 'noData'");
    target.noData = finder.castView(view, R.id.noData, "field 'noData'");
  }

  /**
   * After this runs, any late callback in the activity sees null view fields, which is why the
   * activity's network callback checks each view before using it.
   */
  @Override public void unbind(T target) {
    target.listView = null;
    target.left = null;
    target.right = null;
    target.title = null;
    target.noData = null;
  }
}
