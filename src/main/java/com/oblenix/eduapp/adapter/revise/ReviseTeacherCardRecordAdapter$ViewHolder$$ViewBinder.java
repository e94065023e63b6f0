/*
 * Binds a ReviseTeacherCardRecordAdapter.ViewHolder for ButterKnife. bind finds each of the four
 * views by id in the source view and casts it into the matching holder field. unbind sets those
 * fields back to null. The holder's constructor reaches this binder through ButterKnife.bind.
 */
package com.oblenix.eduapp.adapter.revise;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.view.BlankGridView;
import com.oblenix.eduapp.view.CircularImage;

public class ReviseTeacherCardRecordAdapter$ViewHolder$$ViewBinder<T extends com.oblenix.eduapp.adapter.revise.ReviseTeacherCardRecordAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the quoted field, if the layout has no view with this id.
    // castView converts the found view to the field's declared type.
    view = finder.findRequiredView(source, R.id.gridView, "field 'mGridView'");
    target.mGridView = finder.castView(view, R.id.gridView, "field 'mGridView'");
    view = finder.findRequiredView(source, R.id.headpic, "field 'mHeadpic'");
    target.mHeadpic = finder.castView(view, R.id.headpic, "field 'mHeadpic'");
    view = finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.mName = finder.castView(view, R.id.name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.content, "field 'mContent'");
    target.mContent = finder.castView(view, R.id.content, "field 'mContent'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields lets the holder stop referencing views from the row it was bound to.
    target.mGridView = null;
    target.mHeadpic = null;
    target.mName = null;
    target.mContent = null;
  }
}
