/*
 * Looks up six required views of a ReviseMsgActivity by id and stores them in its fields. Clicks
 * on the back, receive and send buttons are routed to its onViewClicked, and unbind clears the
 * same six fields.
 */
package com.oblenix.eduapp.activity.revise;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblenix.eduapp.activity.R;

public class ReviseMsgActivity$$ViewBinder<T extends ReviseMsgActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this description when the layout lacks the id, so a renamed view
    // shows up at bind time.
    view = finder.findRequiredView(source, R.id.left, "field 'left' and method 'onViewClicked'");
    target.left = finder.castView(view, R.id.left, "field 'left'");
    // The debouncing listener drops rapid repeat clicks before calling onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.receiveMsgBtn, "field 'receiveMsgBtn' and method 'onViewClicked'");
    target.receiveMsgBtn = finder.castView(view, R.id.receiveMsgBtn, "field 'receiveMsgBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.sendMsgBtn, "field 'sendMsgBtn' and method 'onViewClicked'");
    target.sendMsgBtn = finder.castView(view, R.id.sendMsgBtn, "field 'sendMsgBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.titleBar = finder.castView(view, R.id.titleBar, "field 'titleBar'");
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = finder.castView(view, R.id.content, "field 'content'");
    view = finder.findRequiredView(source, R.id.titleLayout, "field 'titleLayout'");
    target.titleLayout = finder.castView(view, R.id.titleLayout, "field 'titleLayout'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields stops the target from holding views after unbind.
    target.left = null;
    target.receiveMsgBtn = null;
    target.sendMsgBtn = null;
    target.titleBar = null;
    target.content = null;
    target.titleLayout = null;
  }
}
