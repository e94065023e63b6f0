/*
 * Lists prize-winning records, each row showing the prize name, its time, the issue number, the
 * winner and the prize image. The adapter works directly on the list object it is given.
 * setWinRecordList replaces that list, addWinRecordList appends to it for loading further pages,
 * and deleteAll empties it. Each of these calls notifyDataSetChanged afterwards.
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblenix.eduapp.activity.BaseApplication;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.WinRecord;

import java.util.List;

/**
 * 中奖记录适配器
 */
public class WinRecordAdapter extends BaseAdapter {
	private Context context;
	private List<WinRecord> winRecordList;
	private LayoutInflater inflater;

	public WinRecordAdapter(Context context, List<WinRecord> winRecordList) {

		this.context = context;
		this.winRecordList = winRecordList;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return winRecordList.size();
	}

	@Override
	public WinRecord getItem(int position) {
		return winRecordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.activity_integralparadise_winrecord_item, null);
			viewholder.prizeName = (TextView) convertView
					.findViewById(R.id.prizeName);
			viewholder.No = (TextView) convertView.findViewById(R.id.No);
			viewholder.prizeTime = (TextView) convertView
					.findViewById(R.id.prizeTime);
			viewholder.prizeImg = (ImageView) convertView
					.findViewById(R.id.prizeImg);
			viewholder.userName = (TextView) convertView
					.findViewById(R.id.userName);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		viewholder.prizeName.setText(getItem(position).getPrizeName());
		viewholder.prizeTime.setText(getItem(position).getPrizeTime());
		// The issue number is wrapped as 第N期, so 12 is shown as 第12期.
		viewholder.No.setText("第" + getItem(position).getNo() + "期");
		viewholder.userName.setText(getItem(position).getUserName());

		// The image value goes to the loader unchanged, so it must already be a full address the
		// loader can fetch.
		BaseApplication.displayPictureImage(viewholder.prizeImg,getItem(position).getPrizeImg());

		return convertView;
	}

	public class ViewHolder {
		TextView prizeName;
		TextView No;
		TextView prizeTime;
		TextView userName;
		ImageView prizeImg;
	}

	// 为ListView填充数据
	public void setWinRecordList(List<WinRecord> winRecordList) {
		this.winRecordList = winRecordList;
		notifyDataSetChanged();
	}

	// 为ListView添加更多数据
	public void addWinRecordList(List<WinRecord> winRecordList) {
		// The new records are appended to the list object held here, which is the caller's own
		// list. That list must allow additions.
		this.winRecordList.addAll(winRecordList);
		notifyDataSetChanged();
	}

	/**
	 * clear empties the same list object the caller passed in, so the caller sees it empty as
	 * well.
	 */
	public void deleteAll() {
		winRecordList.clear();
		notifyDataSetChanged();
	}

}
