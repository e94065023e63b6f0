/*
 * Binds class-garden score records to rows with a description, a reward or deduction, the total, a
 * time and the operator's name. It reuses rows through a ViewHolder and offers replace-or-append
 * methods that notify the view, using the activity_score_item layout plus an operaName view.
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.MyScoreClassGarden;

import java.util.List;

public class ScoreClassGardenAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<MyScoreClassGarden> scoreList;
	private Context context;

	public ScoreClassGardenAdapter(Context context,
			List<MyScoreClassGarden> scoreList) {
		this.context = context;
		this.scoreList = scoreList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return scoreList.size();
	}

	@Override
	public MyScoreClassGarden getItem(int position) {
		return scoreList.get(position);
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
			convertView = inflater.inflate(R.layout.activity_score_item, null);
			holder.discription = (TextView) convertView
					.findViewById(R.id.discription);
			holder.change = (TextView) convertView.findViewById(R.id.change);
			holder.surplus = (TextView) convertView.findViewById(R.id.surplus);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.operaName = (TextView) convertView
					.findViewById(R.id.operaName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.discription.setText(scoreList.get(position).getDiscription());
		// Only values above zero count as rewards, so "0" shows as "扣除：0分". The deduction text
		// removes every hyphen rather than the first character, so "-5" gives "扣除：5分". The change
		// string must parse as an int or NumberFormatException is thrown.
		if (Integer.parseInt(scoreList.get(position).getChange()) > 0)
			holder.change.setText("奖励：" + scoreList.get(position).getChange()
					+ "分");
		else
			holder.change.setText("扣除："
					+ scoreList.get(position).getChange().replace("-", "")
					+ "分");
		holder.surplus.setText("总分：" + scoreList.get(position).getSurplus());
		holder.time.setText(scoreList.get(position).getTime());
		// The operator name comes from getUserName and is prefixed with "操作人:".
		holder.operaName.setText("操作人:" + scoreList.get(position).getUserName());
		return convertView;
	}

	public void setScoreList(List<MyScoreClassGarden> scores) {
		scoreList = scores;
		this.notifyDataSetChanged();
	}

	/**
	 * Appends into the same list object the adapter holds, so the list given earlier also grows.
	 */
	public void addScoreList(List<MyScoreClassGarden> scores) {
		this.scoreList.addAll(scores);
		this.notifyDataSetChanged();
	}

	public class ViewHolder {
		TextView discription;
		TextView time;
		TextView change;
		TextView surplus;
		TextView operaName;
	}
}
