/*
 * Shows article rows built from maps keyed "Title", "Time", "Content", "Guid" and "IsTable", each
 * rendered as text in its own TextView. Rows are recycled through a ViewHolder, and deleteItem
 * removes an entry by position and redraws.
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
 * 文章信息Adapter
 */
public class ArticlesAdapter extends BaseAdapter {
	private Context mcontext;
	private LayoutInflater mLayoutInflater;
	private List<HashMap<String, Object>> mList;

	public ArticlesAdapter(Context context,
			List<HashMap<String, Object>> items) {

		mcontext = context;
		mLayoutInflater = LayoutInflater.from(context);
		mList = items;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the ListView shows no rows.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Removes from the caller's list itself, since the constructor keeps that reference.
	 */
	public void deleteItem(int position){
		mList.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.layout_list_item,
					null);

			holder.Title = (TextView) convertView.findViewById(R.id.Title);
			holder.Time = (TextView) convertView.findViewById(R.id.Time);
			holder.Message = (TextView) convertView.findViewById(R.id.Content);
			holder.Guid = (TextView) convertView.findViewById(R.id.Guid);
			holder.IsTable = (TextView) convertView.findViewById(R.id.IsTable);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Titles longer than 12 characters are cut to their first 12 with "..." added; a
		// 15-character title shows its first 12 characters plus "...".
		if (mList.get(position).get("Title").toString().length() > 12) {
			holder.Title.setText(mList.get(position).get("Title").toString()
					.substring(0, 12)
					+ "...");
		} else {
			holder.Title.setText(mList.get(position).get("Title").toString());
		}
		holder.Time.setText(mList.get(position).get("Time").toString());
		holder.Message.setText(mList.get(position).get("Content").toString());
		holder.Guid.setText(mList.get(position).get("Guid").toString());
		// Every map must hold non-null values for all five keys, because toString is called on
		// each one.
		holder.IsTable.setText(mList.get(position).get("IsTable").toString());

		return convertView;
	}

	private class ViewHolder {
		private TextView Title;
		private TextView Time;
		private TextView Message;
		private TextView Guid;
		private TextView IsTable;
	}
}
