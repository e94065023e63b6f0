/*
 * Binds ReviseCardRecordAdapter.ViewHolder to its row: bind finds the grid, date, weekday and
 * content views by id and casts each into the matching holder field, and unbind sets those fields
 * back to null. findRequiredView throws an exception naming the field when the layout lacks one of
 * these ids.
 */
package com.oblenix.eduapp.adapter.revise;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.view.BlankGridView;

public class ReviseCardRecordAdapter$ViewHolder$$ViewBinder<T extends ReviseCardRecordAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gridView, "field 'mGridView'");
    target.mGridView = finder.castView(view, R.id.gridView, "field 'mGridView'");
    view = finder.findRequiredView(source, R.id.date, "field 'mDate'");
    target.mDate = finder.castView(view, R.id.date, "field 'mDate'");
    view = finder.findRequiredView(source, R.id.week, "field 'mWeek'");
    target.mWeek = finder.castView(view, R.id.week, "field 'mWeek'");
    view = finder.findRequiredView(source, R.id.content, "field 'mContent'");
    target.mContent = finder.castView(view, R.id.content, "field 'mContent'");
  }

  @Override public void unbind(T target) {
    target.mGridView = null;
    target.mDate = null;
    target.mWeek = null;
    target.mContent = null;
  }
}
