/*
 * Binds per-student shuttle records, each a map with the keys "name", "guid", "first", "last",
 * "firstName" and "lastName", to list rows showing the earliest and latest card times of the day.
 * getView inflates a row once and keeps its TextViews in a ViewHolder stored as the view's tag, so
 * recycled rows skip the lookups. update only swaps the list reference; the list view redraws only
 * after notifyDataSetChanged is called on this adapter.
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
 * 今日接送记录Adapter
 */

public class TodayTransferRecordAdapter extends BaseAdapter {

	private Context context;// 运行上下文
	/**
	 * Holds the list reference handed in by the caller. It is not copied, so later changes the
	 * caller makes to that list show up here.
	 */
	private List<HashMap<String, Object>> MyShuttleList;
	private LayoutInflater inflater;

	public TodayTransferRecordAdapter(Context context,
			List<HashMap<String, Object>> shuttleList) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.MyShuttleList = shuttleList;
	}

	/**
	 * A null list counts as zero rows, so the list view can be attached before the data has
	 * arrived.
	 */
	public int getCount() {
		return (MyShuttleList != null) ? MyShuttleList.size() : 0;
	}

	public Object getItem(int position) {
		return MyShuttleList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every key read below must be present in the map, because toString is called on each value
	 * and a missing key gives a NullPointerException.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;

		if (convertView == null) {
			viewholder = new ViewHolder();

			convertView = inflater.inflate(
					R.layout.activity_cardrecordsitem_today, null);
			viewholder.name = (TextView) convertView.findViewById(R.id.name);
			viewholder.guid = (TextView) convertView.findViewById(R.id.guid);
			viewholder.earliest = (TextView) convertView
					.findViewById(R.id.earliest);
			viewholder.latest = (TextView) convertView.findViewById(R.id.latest);
			viewholder.firstName = (TextView) convertView
					.findViewById(R.id.firstName);
			viewholder.lastName = (TextView) convertView
					.findViewById(R.id.lastName);
			viewholder.firstWords = (TextView) convertView
					.findViewById(R.id.firstWords);
			viewholder.lastWords = (TextView) convertView
					.findViewById(R.id.lastWords);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		viewholder.name.setText(MyShuttleList.get(position).get("name")
				.toString());
		viewholder.guid.setText(MyShuttleList.get(position).get("guid")
				.toString());
		
		// The guid is written into the row but kept hidden, so it takes no space in the layout.
		viewholder.guid.setVisibility(View.GONE);
		
		// An empty "first" means no drop-off was recorded, so the placeholder 暂无记录 is shown
		// instead of a blank time.
		viewholder.earliest.setText(MyShuttleList.get(position).get("first")
				.toString().equals("") ? "暂无记录" : MyShuttleList.get(position)
				.get("first").toString());
		
		viewholder.latest.setText(MyShuttleList.get(position).get("last")
				.toString().equals("") ? "暂无记录" : MyShuttleList.get(position)
				.get("last").toString());
		
		// Both branches yield the same text, so the field shows exactly the stored value.
		viewholder.firstName.setText(MyShuttleList.get(position).get("firstName")
				.toString().equals("") ? "" : MyShuttleList.get(position)
				.get("firstName").toString());
		
		viewholder.lastName.setText(MyShuttleList.get(position).get("lastName")
				.toString().equals("") ? "" : MyShuttleList.get(position)
				.get("lastName").toString());
		
		// The caption follows the time field. For example, first="" leaves firstWords blank, while
		// first="08:05" shows 08:05 and the caption 送孩子上学.
		viewholder.firstWords.setText(MyShuttleList.get(position).get("first")
				.toString().equals("") ? "" : "送孩子上学");
		
		viewholder.lastWords.setText(MyShuttleList.get(position).get("last")
				.toString().equals("") ? "" : "接孩子回家");
		
		
		return convertView;
	}

	public class ViewHolder {
		private TextView name;
		private TextView guid;
		private TextView earliest;
		private TextView latest;
		private TextView firstName;
		private TextView lastName;
		private TextView firstWords;
		private TextView lastWords;
	}

	/**
	 * This does not call notifyDataSetChanged, so the caller must trigger the refresh.
	 */
	public void update(List<HashMap<String, Object>> shuttleList) {
		this.MyShuttleList = shuttleList;
	}

}
