/*
 * Lists TeachingPlan items as rows of title, time and content, shortening long titles for display.
 * The list can be replaced, appended to, or shortened by index. Each of these changes calls
 * notifyDataSetChanged so the view redraws at once.
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.TeachingPlan;

import java.util.List;

public class TeachingPlanAdapter extends BaseAdapter {
	private Context mcontext;
	/**
	 * May be null for getCount, but deleteItem and addTeachingPlanList need a non-null, modifiable
	 * list.
	 */
	private java.util.List<TeachingPlan> teachingPlans;
	private LayoutInflater mLayoutInflater;

	public TeachingPlanAdapter(Context context, List<TeachingPlan> teachingPlans) {
		this.mcontext = context;
		this.mLayoutInflater = LayoutInflater.from(context);
		this.teachingPlans = teachingPlans;
	}

	public int getCount() {
		if (teachingPlans != null) {
			return teachingPlans.size();
		} else {
			return 0;
		}
	}

	@Override
	public TeachingPlan getItem(int position) {
		return teachingPlans.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and lookups run only for a new row. A recycled row reuses its holder from the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.teachingplan_layout_list_item, null);
			holder.Title = (TextView) convertView.findViewById(R.id.Title);
			holder.Time = (TextView) convertView.findViewById(R.id.Time);
			holder.Content = (TextView) convertView.findViewById(R.id.Content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TeachingPlan teachingPlan = teachingPlans.get(position);

		// Titles longer than 12 chars are cut to the first 12 plus "...". A 15-char title shows 12
		// chars and the dots, while a title of exactly 12 is shown whole.
		if (teachingPlan.getTitle().length() > 12) {
			holder.Title.setText(teachingPlans.get(position).getTitle()
					.substring(0, 12) + "...");
		} else {
			holder.Title.setText(teachingPlans.get(position).getTitle());
		}

		holder.Time.setText(teachingPlans.get(position).getTime());
		holder.Content.setText(teachingPlans.get(position).getContent());

		return convertView;
	}

	/**
	 * Removes by index from the held list, so the index must be valid and later rows shift down by
	 * one.
	 */
	public void deleteItem(int i) {
		this.teachingPlans.remove(i);
		notifyDataSetChanged();
	}

	public void setTeachingPlanList(List<TeachingPlan> teachingPlanList) {
		this.teachingPlans = teachingPlanList;
		notifyDataSetChanged();
	}

	/**
	 * Appends to the current list object in place rather than replacing it.
	 */
	public void addTeachingPlanList(List<TeachingPlan> teachingPlanList) {
        this. teachingPlans.addAll(teachingPlanList);
		notifyDataSetChanged();
	}
	/**
	 * Holds the three looked-up TextViews so each bind skips findViewById.
	 */
	private class ViewHolder {
		private TextView Title;
		private TextView Time;
		private TextView Content;
	}
}
