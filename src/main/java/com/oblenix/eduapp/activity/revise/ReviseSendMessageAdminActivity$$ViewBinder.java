/*
 * Binds ReviseSendMessageAdminActivity's titleBar field to the RelativeLayout with the titleBar id
 * in its layout, and unbind clears it again. No click listeners are attached.
 */
package com.oblenix.eduapp.activity.revise;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.oblenix.eduapp.activity.R;

public class ReviseSendMessageAdminActivity$$ViewBinder<T extends com.oblenix.eduapp.activity.revise.ReviseSendMessageAdminActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // If the layout has no titleBar id, bind fails with the quoted field description.
    view = finder.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.titleBar = finder.<RelativeLayout>castView(view, R.id.titleBar, "field 'titleBar'");
  }

  @Override
  public void unbind(T target) {
    target.titleBar = null;
  }
}
