/*
 * Wires MessageFragment's list and empty-state text fields to the views with ids listView and
 * noData, and clears both fields on unbind. findRequiredView fails with the given field
 * description when a view is missing, so the layout must contain both ids.
 */
package com.oblenix.eduapp.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.view.DynamicListViewNew;

public class MessageFragment$$ViewBinder<T extends com.oblenix.eduapp.fragment.MessageFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = (DynamicListViewNew) finder.castView(view, R.id.listView, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.noData, "field 'noData'");
    target.noData = (TextView) finder.castView(view, R.id.noData, "field 'noData'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
    target.noData = null;
  }
}
