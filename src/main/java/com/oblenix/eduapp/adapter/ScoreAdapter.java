/*
 * Binds score records to list rows showing a description, the signed change as a reward or
 * deduction, the running total and a time. getView reuses rows through a ViewHolder; setScoreList
 * replaces the list and addScoreList appends to it, and both notify the attached view.
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.MyScore;

import java.util.List;

public class ScoreAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<MyScore> scoreList;
	private Context context;

	public ScoreAdapter(Context context, List<MyScore> scoreList) {
		this.context = context;
		this.scoreList = scoreList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return scoreList.size();
	}

	@Override
	public MyScore getItem(int position) {
		return scoreList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up only for newly inflated rows; reused rows bring their holder back
		// through the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_score_item, null);
			holder.discription = (TextView) convertView
					.findViewById(R.id.discription);
			holder.change = (TextView) convertView.findViewById(R.id.change);
			holder.surplus = (TextView) convertView.findViewById(R.id.surplus);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.discription.setText(scoreList.get(position).getDiscription());
		// The change field must be an integer string; anything else throws NumberFormatException.
		// Zero or positive values show as a reward. Negative values show as a deduction with the
		// first character dropped, so "-5" gives "扣除：5分" and "0" gives "奖励：0分".
		if (Integer.parseInt(scoreList.get(position).getChange()) >= 0)
			holder.change.setText("奖励：" + scoreList.get(position).getChange()
					+ "分");
		else
			holder.change.setText("扣除："
					+ scoreList.get(position).getChange().substring(1) + "分");
		// The total is prefixed with "总分：" and shown as getSurplus returns it.
		holder.surplus.setText("总分：" + scoreList.get(position).getSurplus());
		holder.time.setText(scoreList.get(position).getTime());
		return convertView;
	}

	public void setScoreList(List<MyScore> scores) {
		scoreList = scores;
		this.notifyDataSetChanged();
	}

	/**
	 * addAll works on the current list object, which is the one passed to the constructor or
	 * setScoreList, so the caller's list grows as well; that list must not be null.
	 */
	public void addScoreList(List<MyScore> scores) {
		this.scoreList.addAll(scores);
		this.notifyDataSetChanged();
	}

	/**
	 * Holds the four TextViews of one row, created once per inflated row.
	 */
	public class ViewHolder {
		TextView discription;
		TextView time;
		TextView change;
		TextView surplus;

	}
}
