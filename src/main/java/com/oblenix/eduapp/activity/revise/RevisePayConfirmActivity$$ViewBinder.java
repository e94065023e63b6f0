/*
 * Connects the pay confirmation layout to its activity. bind looks up seventeen views by id and
 * stores each in the matching field. It also attaches debounced click listeners to the back
 * button, the head photo and the submit button, and all three call the activity's single click
 * method. unbind sets all seventeen fields back to null.
 */
package com.oblenix.eduapp.activity.revise;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblenix.eduapp.activity.R;

public class RevisePayConfirmActivity$$ViewBinder<T extends RevisePayConfirmActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup is required: if an id is missing from the layout, binding fails with an error
    // that quotes the description string.
    view = finder.findRequiredView(source, R.id.left, "field 'left' and method 'click'");
    target.left = finder.castView(view, R.id.left, "field 'left'");
    // DebouncingOnClickListener ignores rapid repeated clicks, so a fast double tap reaches click
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.click(p0);
      }
    });
    // The right button gets no click listener; the activity only hides it.
    view = finder.findRequiredView(source, R.id.right, "field 'right'");
    target.right = finder.castView(view, R.id.right, "field 'right'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.item, "field 'item'");
    target.item = finder.castView(view, R.id.item, "field 'item'");
    view = finder.findRequiredView(source, R.id.money, "field 'money'");
    target.money = finder.castView(view, R.id.money, "field 'money'");
    view = finder.findRequiredView(source, R.id.typeLayout, "field 'typeLayout'");
    target.typeLayout = finder.castView(view, R.id.typeLayout, "field 'typeLayout'");
    view = finder.findRequiredView(source, R.id.type, "field 'type'");
    target.type = finder.castView(view, R.id.type, "field 'type'");
    view = finder.findRequiredView(source, R.id.group, "field 'group'");
    target.group = finder.castView(view, R.id.group, "field 'group'");
    view = finder.findRequiredView(source, R.id.parentTransfer, "field 'parentTransfer'");
    target.parentTransfer = finder.castView(view, R.id.parentTransfer, "field 'parentTransfer'");
    // The five radio buttons are bound one by one so the activity can reveal each by its bit
    // weight and read which one is checked.
    view = finder.findRequiredView(source, R.id.move, "field 'move'");
    target.move = finder.castView(view, R.id.move, "field 'move'");
    view = finder.findRequiredView(source, R.id.lunch, "field 'lunch'");
    target.lunch = finder.castView(view, R.id.lunch, "field 'lunch'");
    view = finder.findRequiredView(source, R.id.sleepOnSchool, "field 'sleepOnSchool'");
    target.sleepOnSchool = finder.castView(view, R.id.sleepOnSchool, "field 'sleepOnSchool'");
    view = finder.findRequiredView(source, R.id.schoolBus, "field 'schoolBus'");
    target.schoolBus = finder.castView(view, R.id.schoolBus, "field 'schoolBus'");
    // Tapping the head photo goes to click, which opens the picture picker.
    view = finder.findRequiredView(source, R.id.headpic, "field 'headpic' and method 'click'");
    target.headpic = finder.castView(view, R.id.headpic, "field 'headpic'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.isNeedHead, "field 'isNeedHead'");
    target.isNeedHead = finder.castView(view, R.id.isNeedHead, "field 'isNeedHead'");
    view = finder.findRequiredView(source, R.id.note, "field 'note'");
    target.note = finder.castView(view, R.id.note, "field 'note'");
    // Submit goes through click, where the photo and network checks run before the order is
    // created.
    view = finder.findRequiredView(source, R.id.submit, "field 'submit' and method 'click'");
    target.submit = finder.castView(view, R.id.submit, "field 'submit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.click(p0);
      }
    });
  }

  /**
   * Nulling the fields releases the destroyed layout's views; code that runs after this must not
   * touch them.
   */
  @Override public void unbind(T target) {
    target.left = null;
    target.right = null;
    target.title = null;
    target.item = null;
    target.money = null;
    target.typeLayout = null;
    target.type = null;
    target.group = null;
    target.parentTransfer = null;
    target.move = null;
    target.lunch = null;
    target.sleepOnSchool = null;
    target.schoolBus = null;
    target.headpic = null;
    target.isNeedHead = null;
    target.note = null;
    target.submit = null;
  }
}
