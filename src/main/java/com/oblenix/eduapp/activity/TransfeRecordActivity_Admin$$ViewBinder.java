/*
 * Binds the eight view fields of TransfeRecordActivity_Admin from its layout and clears them
 * again. bind looks up each view by its id through the ButterKnife Finder and casts it to the
 * field's declared type. The quoted field description is passed along so that a failed lookup or
 * cast can name the field. unbind sets the same eight fields back to null.
 */
package com.oblenix.eduapp.activity;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class TransfeRecordActivity_Admin$$ViewBinder<T extends TransfeRecordActivity_Admin> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs when the activity calls ButterKnife.bind(this). Each required lookup and cast happens
   * before the field is assigned, so a layout without one of these ids fails here, not later when
   * the field is used.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ShuttleHeadAdmin_Back, "field 'ShuttleHeadAdminBack'");
    target.ShuttleHeadAdminBack = finder.castView(view, R.id.ShuttleHeadAdmin_Back, "field 'ShuttleHeadAdminBack'");
    view = finder.findRequiredView(source, R.id.depart, "field 'depart'");
    target.depart = finder.castView(view, R.id.depart, "field 'depart'");
    view = finder.findRequiredView(source, R.id.departSpinnerButton, "field 'departSpinnerButton'");
    target.departSpinnerButton = finder.castView(view, R.id.departSpinnerButton, "field 'departSpinnerButton'");
    view = finder.findRequiredView(source, R.id.departSpinnerLayout, "field 'departSpinnerLayout'");
    target.departSpinnerLayout = finder.castView(view, R.id.departSpinnerLayout, "field 'departSpinnerLayout'");
    view = finder.findRequiredView(source, R.id.title_layout, "field 'titleLayout'");
    target.titleLayout = finder.castView(view, R.id.title_layout, "field 'titleLayout'");
    view = finder.findRequiredView(source, R.id.ShuttleAdminList, "field 'ShuttleAdminList'");
    target.ShuttleAdminList = finder.castView(view, R.id.ShuttleAdminList, "field 'ShuttleAdminList'");
    view = finder.findRequiredView(source, R.id.departLv, "field 'departLv'");
    target.departLv = finder.castView(view, R.id.departLv, "field 'departLv'");
    view = finder.findRequiredView(source, R.id.departFl, "field 'departFl'");
    target.departFl = finder.castView(view, R.id.departFl, "field 'departFl'");
  }

  /**
   * Covers exactly the fields that bind assigns, so the target keeps no view references after this
   * call.
   */
  @Override public void unbind(T target) {
    target.ShuttleHeadAdminBack = null;
    target.depart = null;
    target.departSpinnerButton = null;
    target.departSpinnerLayout = null;
    target.titleLayout = null;
    target.ShuttleAdminList = null;
    target.departLv = null;
    target.departFl = null;
  }
}
