/*
 * Shows the searched classes, one row per map, with the map's name and guid values as text in a
 * recycled activity_myclass_classlist_item row.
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

/** 我搜索的班级的适配器 */

public class MyClassListAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> classList;
	private Context context;
	private LayoutInflater inflater;

	public MyClassListAdapter(Context context,
			List<HashMap<String, Object>> classList) {
		this.context = context;
		this.classList = classList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the list view never asks getItem or getView for a
		// position.
		return classList != null ? classList.size() : 0;

	}

	@Override
	public Object getItem(int position) {

		return classList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.activity_myclass_classlist_item, null);
			holder.MyClassName = (TextView) convertView
					.findViewById(R.id.MyClassName);
			holder.MyClassGuid = (TextView) convertView.findViewById(R.id.MyClassGuid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each map needs non-null "name" and "guid" values, since toString is called on both, and
		// a missing key throws.
		holder.MyClassName.setText(classList.get(position).get("name").toString());
		holder.MyClassGuid.setText(classList.get(position).get("guid").toString());

		return convertView;
	}

	/**
	 * Caches the two text views so the lookups run once per inflated row.
	 */
	public class ViewHolder {
		private TextView MyClassName;
		private TextView MyClassGuid;
	}
}
