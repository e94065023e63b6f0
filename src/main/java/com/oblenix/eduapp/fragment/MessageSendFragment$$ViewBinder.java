/*
 * Wires MessageSendFragment's mListView to the view with id listView and nulls it on unbind.
 * findRequiredView fails with the field description if the layout lacks that id.
 */
package com.oblenix.eduapp.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.view.DynamicListViewNew;

public class MessageSendFragment$$ViewBinder<T extends com.oblenix.eduapp.fragment.MessageSendFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = (DynamicListViewNew) finder.castView(view, R.id.listView, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
  }
}
