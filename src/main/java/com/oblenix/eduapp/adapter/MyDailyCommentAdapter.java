/*
 * Binds each comment map to one row of a list. getView reuses a recycled row through the holder
 * stored in its tag, reads the three text values for that position from the map and writes them
 * into the row's TextViews.
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;

import java.util.HashMap;
import java.util.List;

/**
 * Comments on a daily entry: commenter, time and content. Each map holds "name", "time" and
 * "content". The caller's list is kept, so the activity refills it and calls notifyDataSetChanged.
 */
public class MyDailyCommentAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The list is read live by getCount and getView, so a change to the caller's list shows on
	 * screen only after notifyDataSetChanged.
	 */
	private List<HashMap<String, Object>> commentList;
	private LayoutInflater inflater;

	public MyDailyCommentAdapter(Context context, List<HashMap<String, Object>> commentList) {
		this.context = context;
		this.commentList = commentList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated once per new row; the holder tagged below lets later binds of this row skip
			// the findViewById lookups.
			convertView = inflater.inflate(R.layout.adapter_my_daily_comment_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.commentName);
			holder.time = (TextView) convertView.findViewById(R.id.commentTime);
			holder.content = (TextView) convertView.findViewById(R.id.commentContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> map = commentList.get(position);
		// String.valueOf shows a missing key as the text "null" instead of throwing, and shows a
		// non-String value in its toString form.
		holder.name.setText(String.valueOf(map.get("name")));
		holder.time.setText(String.valueOf(map.get("time")));
		holder.content.setText(String.valueOf(map.get("content")));
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView time;
		TextView content;
	}
}
