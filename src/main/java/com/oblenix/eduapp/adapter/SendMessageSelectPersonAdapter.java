package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.SendMessageSelectPersonActivity;
import com.oblenix.eduapp.adapter.revise.ReviseSendMessageSelectPersonAdapter;
import com.oblenix.eduapp.entity.Group;

import java.util.List;

/**
 * Old receiver picker, as ReviseSendMessageSelectPersonAdapter; its groups carry no member count,
 * so the count shown is the group's people, and a group box recounts on the old selection screen.
 */
public class SendMessageSelectPersonAdapter extends ReviseSendMessageSelectPersonAdapter {

	public SendMessageSelectPersonAdapter(Context ctx, List<Group> groupList) {
		super(ctx, groupList);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View v = super.getGroupView(groupPosition, isExpanded, convertView, parent);
		((TextView) v.findViewById(R.id.groupNum)).setText(" (" + getGroup(groupPosition).getGroupChild().size() + ")");
		return v;
	}

	@Override
	protected void reFlashHost() {
		((SendMessageSelectPersonActivity) ctx).reFlashGridView();
	}
}
