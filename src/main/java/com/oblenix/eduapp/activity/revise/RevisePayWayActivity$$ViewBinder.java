/*
 * Connects RevisePayWayActivity's six view fields to its layout and sends clicks on the back
 * button and the two payment rows to its OnClick method. bind finds each required id through the
 * Finder, casts the view to the field's type and stores it. unbind nulls all six fields.
 */
package com.oblenix.eduapp.activity.revise;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblenix.eduapp.activity.R;

public class RevisePayWayActivity$$ViewBinder<T extends com.oblenix.eduapp.activity.revise.RevisePayWayActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.left, "field 'mLeft' and method 'OnClick'");
    target.mLeft = finder.<Button>castView(view, R.id.left, "field 'mLeft'");
    // Each clickable view gets its own DebouncingOnClickListener. It ignores a second click that
    // arrives before the main thread has run the re-enable it posts after the first click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.OnClick(p0);
      }
    });
    // The right button and the title and money text views are only bound, with no listener, so
    // clicks on them never reach OnClick.
    view = finder.findRequiredView(source, R.id.right, "field 'mRight'");
    target.mRight = finder.<Button>castView(view, R.id.right, "field 'mRight'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.<TextView>castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.money, "field 'money'");
    target.money = finder.<TextView>castView(view, R.id.money, "field 'money'");
    // The WeChat and Alipay rows are LinearLayouts, not buttons; the whole row takes the click and
    // passes it to OnClick.
    view = finder.findRequiredView(source, R.id.weChatPay, "field 'weChatPay' and method 'OnClick'");
    target.weChatPay = finder.<LinearLayout>castView(view, R.id.weChatPay, "field 'weChatPay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.aliPay, "field 'aliPay' and method 'OnClick'");
    target.aliPay = finder.<LinearLayout>castView(view, R.id.aliPay, "field 'aliPay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.OnClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // unbind only clears the fields; the listeners set in bind stay attached to the views.
    target.mLeft = null;
    target.mRight = null;
    target.mTitle = null;
    target.money = null;
    target.weChatPay = null;
    target.aliPay = null;
  }
}
