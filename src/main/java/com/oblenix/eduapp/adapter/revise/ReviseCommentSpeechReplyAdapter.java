/*
 * Shows a list of MySecondReview replies as list rows. Each row shows the author, the reply text
 * and, when the reply is aimed at a different user, that target user's name. The adapter reads the
 * list it was given directly, so clearList and any outside change to that list change what
 * getCount and getView return. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.oblenix.eduapp.adapter.revise;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.revise.MySecondReview;

import java.util.List;

public class ReviseCommentSpeechReplyAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;

	private List<MySecondReview> list;

	public ReviseCommentSpeechReplyAdapter(Context context,
			List<MySecondReview> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Empties the shared backing list in place; it does not call notifyDataSetChanged, so the list
	 * view only changes when that is called afterwards.
	 */
	public void clearList() {
		list.clear();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_comment_speech_reply,
					null);
			holder = new ViewHolder();
			holder.replyName = (TextView) convertView
					.findViewById(R.id.replyName);
			holder.commentName = (TextView) convertView
					.findViewById(R.id.commentName);
			holder.replyText = (TextView) convertView
					.findViewById(R.id.replyText);
			holder.reply = (TextView) convertView.findViewById(R.id.reply);
			holder.replyDot = (TextView) convertView.findViewById(R.id.replyDot);

			// Keeping the holder in the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MySecondReview mySecondReview = list.get(position);
		// A null entry leaves a recycled row showing whatever it last held.
		if (mySecondReview != null) {
			// Example: a reply by "A" whose targetUserName is empty or also "A" shows only "A" and
			// the content, with the target name and its linking text hidden; a target of "B" shows
			// both names.
			if (TextUtils.isEmpty(mySecondReview.targetUserName) || mySecondReview.targetUserName.equals(mySecondReview.userName)) {
				holder.commentName.setVisibility(View.GONE);
				holder.replyText.setVisibility(View.GONE);
				holder.replyName.setText(mySecondReview.userName);
				holder.reply.setText(mySecondReview.content);
			}
			else {
				// Both visibilities are set in each branch because a recycled row may come from
				// the other branch.
				holder.commentName.setVisibility(View.VISIBLE);
				holder.replyText.setVisibility(View.VISIBLE);
				holder.commentName.setText(mySecondReview.targetUserName);
				holder.replyName.setText(mySecondReview.userName);
				holder.reply.setText(mySecondReview.content);
			}
		}
		return convertView;
	}

	/**
	 * Holds the row's text views; replyDot is looked up but this adapter never sets it.
	 */
	public class ViewHolder {
		private TextView reply;
		private TextView replyName;
		private TextView commentName;
		private TextView replyText;
		private TextView replyDot;
    }
}
