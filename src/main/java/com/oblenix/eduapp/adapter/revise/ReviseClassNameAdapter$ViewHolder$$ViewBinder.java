/*
 * Copies the class-name cell's title TextView and background LinearLayout into a
 * ReviseClassNameAdapter.ViewHolder by id, and nulls both fields on unbind.
 */
package com.oblenix.eduapp.adapter.revise;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.oblenix.eduapp.activity.R;

public class ReviseClassNameAdapter$ViewHolder$$ViewBinder<T extends ReviseClassNameAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an error naming the field if the layout lacks this id.
        view = (View) finder.findRequiredView(source, R.id.title, "field 'mTitle'");
        target.mTitle = (TextView) finder.castView(view, R.id.title, "field 'mTitle'");
        view = (View) finder.findRequiredView(source, R.id.bgLayout, "field 'mBgLayout'");
        target.mBgLayout = (LinearLayout) finder.castView(view, R.id.bgLayout, "field 'mBgLayout'");
    }

    @Override
    public void unbind(T target) {
        target.mTitle = null;
        target.mBgLayout = null;
    }
}
