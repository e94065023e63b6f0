/*
 * Binds ReviseMeActivity's views. bind looks up each required view in source, casts it to the
 * field's type and stores it on target. Eight of the layouts also get a debouncing click listener
 * that forwards the clicked view to target.click, which dispatches on the view ID. unbind sets all
 * sixteen bound fields back to null.
 */
package com.oblenix.eduapp.activity.revise;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.view.CircularImage;

public class ReviseMeActivity$$ViewBinder<T extends ReviseMeActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws an exception naming the given description, such as "field 'left'",
   * when the ID is absent from source, so binding a layout that lacks any of these views stops at
   * that view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.left, "field 'left'");
    target.left = finder.castView(view, R.id.left, "field 'left'");
    view = finder.findRequiredView(source, R.id.right, "field 'right'");
    target.right = finder.castView(view, R.id.right, "field 'right'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.headpic, "field 'headpic'");
    target.headpic = finder.castView(view, R.id.headpic, "field 'headpic'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.schoolName, "field 'schoolName'");
    target.schoolName = finder.castView(view, R.id.schoolName, "field 'schoolName'");
    view = finder.findRequiredView(source, R.id.contacts, "field 'contacts'");
    target.contacts = finder.castView(view, R.id.contacts, "field 'contacts'");
    // A description that mentions method 'click' marks a view that both fills a field and gets a
    // listener; ButterKnife uses the text in its error message.
    view = finder.findRequiredView(source, R.id.personInfoLayout, "field 'personInfoLayout' and method 'click'");
    target.personInfoLayout = finder.castView(view, R.id.personInfoLayout, "field 'personInfoLayout'");
    // ButterKnife's DebouncingOnClickListener ignores clicks that arrive before the previous
    // click's posted reset runs, so a quick double tap on a row starts one screen rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cardLayout, "field 'cardLayout' and method 'click'");
    target.cardLayout = finder.castView(view, R.id.cardLayout, "field 'cardLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.contactLayout, "field 'contactLayout' and method 'click'");
    target.contactLayout = finder.castView(view, R.id.contactLayout, "field 'contactLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rechargeLayout, "field 'rechargeLayout' and method 'click'");
    target.rechargeLayout = finder.castView(view, R.id.rechargeLayout, "field 'rechargeLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.kefuLayout, "field 'kefuLayout' and method 'click'");
    target.kefuLayout = finder.castView(view, R.id.kefuLayout, "field 'kefuLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.helpLayout, "field 'helpLayout' and method 'click'");
    target.helpLayout = finder.castView(view, R.id.helpLayout, "field 'helpLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.settingLayout, "field 'settingLayout' and method 'click'");
    target.settingLayout = finder.castView(view, R.id.settingLayout, "field 'settingLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    // titleBar is bound between the listener rows; each lookup is independent, so its position in
    // the sequence does not affect the result.
    view = finder.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.titleBar = finder.castView(view, R.id.titleBar, "field 'titleBar'");
    // accountLayout is wired like the other rows and reaches the same click method, which tells
    // the rows apart by view ID.
    view = finder.findRequiredView(source, R.id.accountLayout, "field 'accountLayout' and method 'click'");
    target.accountLayout = finder.castView(view, R.id.accountLayout, "field 'accountLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  /**
   * Only field references are cleared here; the click listeners stay on the views and keep their
   * captured target for as long as the views exist.
   */
  @Override public void unbind(T target) {
    target.left = null;
    target.right = null;
    target.title = null;
    target.headpic = null;
    target.name = null;
    target.schoolName = null;
    target.contacts = null;
    target.personInfoLayout = null;
    target.cardLayout = null;
    target.contactLayout = null;
    target.rechargeLayout = null;
    target.kefuLayout = null;
    target.helpLayout = null;
    target.settingLayout = null;
    target.titleBar = null;
    target.accountLayout = null;
  }
}
