/*
 * Connects ReviseSelectClassActivity's four view fields to its layout and sends clicks on both
 * title-bar buttons to its OnClick method. bind finds each required id through the Finder, casts
 * the view to the field's type and stores it; the list is cast to DynamicListViewNew. unbind nulls
 * the same fields.
 */
package com.oblenix.eduapp.activity.revise;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.view.DynamicListViewNew;

public class ReviseSelectClassActivity$$ViewBinder<T extends com.oblenix.eduapp.activity.revise.ReviseSelectClassActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.left, "field 'mLeft' and method 'OnClick'");
    target.mLeft = finder.<Button>castView(view, R.id.left, "field 'mLeft'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.OnClick(p0);
      }
    });
    // Right also forwards to OnClick, but the activity only acts on it in education-background
    // mode.
    view = finder.findRequiredView(source, R.id.right, "field 'mRight' and method 'OnClick'");
    target.mRight = finder.<Button>castView(view, R.id.right, "field 'mRight'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.<TextView>castView(view, R.id.title, "field 'mTitle'");
    // Only the list field is bound here; its item click and refresh listeners are set by the
    // activity in initView.
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = finder.<DynamicListViewNew>castView(view, R.id.listView, "field 'mListView'");
  }

  @Override
  public void unbind(T target) {
    target.mLeft = null;
    target.mRight = null;
    target.mTitle = null;
    target.mListView = null;
  }
}
