/*
 * Connects RevisePayRecordActivity's view fields to the views in its inflated layout and sends
 * clicks on both title-bar buttons to its click method. bind looks up each id through the Finder,
 * casts the view to the field's type and stores it on the target. unbind clears the same four
 * fields, so the activity stops holding the views.
 */
package com.oblenix.eduapp.activity.revise;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.util.DynamicListView;

public class RevisePayRecordActivity$$ViewBinder<T extends com.oblenix.eduapp.activity.revise.RevisePayRecordActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the layout has no view with this id,
    // so every id listed here must exist in the layout passed to setContentView.
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.<DynamicListView>castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.left, "field 'left' and method 'click'");
    target.left = finder.<Button>castView(view, R.id.left, "field 'left'");
    // Left and right each get their own debouncing listener, and both pass the clicked view to
    // target.click, which tells them apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.right, "field 'right' and method 'click'");
    target.right = finder.<Button>castView(view, R.id.right, "field 'right'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.<TextView>castView(view, R.id.title, "field 'title'");
  }

  @Override
  public void unbind(T target) {
    target.listView = null;
    target.left = null;
    target.right = null;
    target.title = null;
  }
}
