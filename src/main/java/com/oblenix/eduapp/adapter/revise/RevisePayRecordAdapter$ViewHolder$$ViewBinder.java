/*
 * Fills and clears the seven view fields of RevisePayRecordAdapter.ViewHolder for ButterKnife.
 * bind looks up each id in the row source, casts it to the field's type and assigns it.
 * findRequiredView raises an error when an id is absent. unbind sets every field back to null so
 * the holder no longer references the row's views.
 */
package com.oblenix.eduapp.adapter.revise;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.oblenix.eduapp.activity.R;

public class RevisePayRecordAdapter$ViewHolder$$ViewBinder<T extends RevisePayRecordAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names the field in the error raised when the view is missing.
    view = finder.findRequiredView(source, R.id.orderid, "field 'orderid'");
    // castView converts to the declared type of the target field: TextView, Button or
    // LinearLayout.
    target.orderid = finder.castView(view, R.id.orderid, "field 'orderid'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = finder.castView(view, R.id.date, "field 'date'");
    view = finder.findRequiredView(source, R.id.isPay, "field 'isPay'");
    target.isPay = finder.castView(view, R.id.isPay, "field 'isPay'");
    view = finder.findRequiredView(source, R.id.continuePay, "field 'continuePay'");
    target.continuePay = finder.castView(view, R.id.continuePay, "field 'continuePay'");
    view = finder.findRequiredView(source, R.id.continuePayLayout, "field 'continuePayLayout'");
    target.continuePayLayout = finder.castView(view, R.id.continuePayLayout, "field 'continuePayLayout'");
    view = finder.findRequiredView(source, R.id.state, "field 'state'");
    target.state = finder.castView(view, R.id.state, "field 'state'");
  }

  @Override public void unbind(T target) {
    target.orderid = null;
    target.name = null;
    target.date = null;
    target.isPay = null;
    target.continuePay = null;
    target.continuePayLayout = null;
    target.state = null;
  }
}
