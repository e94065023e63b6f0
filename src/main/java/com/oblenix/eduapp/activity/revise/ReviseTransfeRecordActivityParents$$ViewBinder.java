/*
 * Binds the seven view fields of ReviseTransfeRecordActivityParents to views looked up by resource
 * id, and clears them again. bind finds each required view through the ButterKnife Finder and
 * casts it to the type of the field it fills. unbind sets the same seven fields to null, so both
 * methods must list the same fields as the @Bind annotations in the activity.
 */
package com.oblenix.eduapp.activity.revise;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.oblenix.eduapp.activity.R;

public class ReviseTransfeRecordActivityParents$$ViewBinder<T extends ReviseTransfeRecordActivityParents> extends Object implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One scratch reference is reused for every lookup, and each lookup is followed by a cast into
    // the matching field.
    View view;
    // findRequiredView fails with an error when the id is missing from the layout; the quoted text
    // names the field in that error.
    view = finder.findRequiredView(source, R.id.ShuttleHead_Back, "field 'ShuttleHeadBack'");
    target.ShuttleHeadBack = finder.castView(view, R.id.ShuttleHead_Back, "field 'ShuttleHeadBack'");
    view = finder.findRequiredView(source, R.id.ShuttleHead_Title, "field 'ShuttleHeadTitle'");
    target.ShuttleHeadTitle = finder.castView(view, R.id.ShuttleHead_Title, "field 'ShuttleHeadTitle'");
    view = finder.findRequiredView(source, R.id.ShuttleHead_CardRecord, "field 'ShuttleHeadCardRecord'");
    target.ShuttleHeadCardRecord = finder.castView(view, R.id.ShuttleHead_CardRecord, "field 'ShuttleHeadCardRecord'");
    view = finder.findRequiredView(source, R.id.ShuttleParentsListview, "field 'ShuttleParentsListview'");
    target.ShuttleParentsListview = finder.castView(view, R.id.ShuttleParentsListview, "field 'ShuttleParentsListview'");
    view = finder.findRequiredView(source, R.id.Lastweek, "field 'Lastweek'");
    target.Lastweek = finder.castView(view, R.id.Lastweek, "field 'Lastweek'");
    view = finder.findRequiredView(source, R.id.Thisweek, "field 'Thisweek'");
    target.Thisweek = finder.castView(view, R.id.Thisweek, "field 'Thisweek'");
    view = finder.findRequiredView(source, R.id.Nextweek, "field 'Nextweek'");
    target.Nextweek = finder.castView(view, R.id.Nextweek, "field 'Nextweek'");
  }

  @Override
  public void unbind(T target) {
    // Clearing every bound field stops the activity from keeping references to its views after
    // unbinding.
    target.ShuttleHeadBack = null;
    target.ShuttleHeadTitle = null;
    target.ShuttleHeadCardRecord = null;
    target.ShuttleParentsListview = null;
    target.Lastweek = null;
    target.Thisweek = null;
    target.Nextweek = null;
  }
}
