/*
 * Generated ButterKnife binder for the new-session screen: bind finds the required titleBar view,
 * casts it and stores it on the target, and unbind sets that field back to null.
 */
package com.oblenix.eduapp.activity.revise;

import android.view.View;

import butterknife.ButterKnife;

import com.oblenix.eduapp.activity.R;

public class ReviseSessionNewActivity$$ViewBinder<T extends ReviseSessionNewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.titleBar = finder.castView(view, R.id.titleBar, "field 'titleBar'");
  }

  @Override public void unbind(T target) {
    target.titleBar = null;
  }
}
