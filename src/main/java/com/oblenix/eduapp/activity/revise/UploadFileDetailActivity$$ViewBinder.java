/*
 * Sets the upload-detail screen's titleBar field from R.id.titleBar during ButterKnife binding and
 * clears it on unbind.
 */
package com.oblenix.eduapp.activity.revise;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.oblenix.eduapp.activity.R;

public class UploadFileDetailActivity$$ViewBinder<T extends UploadFileDetailActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // This is a required binding, so bind throws when the layout lacks this id.
        view = finder.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
        target.titleBar = (RelativeLayout) finder.castView(view, R.id.titleBar, "field 'titleBar'");
    }

    @Override
    public void unbind(T target) {
        target.titleBar = null;
    }
}
