/*
 * Binds the contact search screen's five views to fields of the search activity. Clicks on the
 * search button, the clear button and the cancel text are routed to its single onClick method.
 * findET and listView are only looked up, with no listener. unbind sets all five fields back to
 * null.
 */
package com.oblenix.eduapp.activity.revise;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblenix.eduapp.activity.R;

public class MessageTeacherContactSearchActivity$$ViewBinder<T extends com.oblenix.eduapp.activity.revise.MessageTeacherContactSearchActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * A missing id makes the required lookup fail. Each listener is set on the view found just
   * before it, since the local view is reused for every id.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.findBtn, "field 'findBtn' and method 'onClick'");
    target.findBtn = finder.castView(view, R.id.findBtn, "field 'findBtn'");
    // The listener is debounced, so repeated taps within one main-thread pass reach onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.clean, "field 'clean' and method 'onClick'");
    target.clean = finder.castView(view, R.id.clean, "field 'clean'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.findET, "field 'findET'");
    target.findET = finder.castView(view, R.id.findET, "field 'findET'");
    view = (View) finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = (View) finder.findRequiredView(source, R.id.cancle, "field 'cancle' and method 'onClick'");
    target.cancle = finder.castView(view, R.id.cancle, "field 'cancle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.findBtn = null;
    target.clean = null;
    target.findET = null;
    target.listView = null;
    target.cancle = null;
  }
}
