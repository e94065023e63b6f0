/*
 * ButterKnife binder for UploadFileDetailSecondActivity: bind copies the required titleBar view
 * into the activity's field, and unbind sets it back to null.
 */
package com.oblenix.eduapp.activity.revise;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.oblenix.eduapp.activity.R;

public class UploadFileDetailSecondActivity$$ViewBinder<T extends UploadFileDetailSecondActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If the layout has no titleBar view, findRequiredView fails and names the field described in
    // its message.
    view = finder.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.titleBar = finder.castView(view, R.id.titleBar, "field 'titleBar'");
  }

  @Override
  public void unbind(T target) {
    target.titleBar = null;
  }
}
