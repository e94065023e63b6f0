/*
 * Feeds a list view with MyDaily records, building each row once and reusing it through a
 * ViewHolder kept in the view's tag. Each row shows a shortened title, the type, the time, a
 * content excerpt and, when allowed, a first image. Whether the image appears depends on both the
 * record and the preference flag read through getIsShowPic. Every method that changes the backing
 * list calls notifyDataSetChanged so the list redraws.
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
import com.oblenix.eduapp.entity.MyDaily;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import java.util.List;

public class MyDailyAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<MyDaily> dailyList;
	private SharePreferenceUtil sp;

	public MyDailyAdapter(Context context, List<MyDaily> dailyList,
			SharePreferenceUtil sp) {
		this.context = context;
		this.dailyList = dailyList;
		this.inflater = LayoutInflater.from(context);
		this.sp = sp;
	}

	@Override
	public int getCount() {
		return dailyList.size();
	}

	@Override
	public MyDaily getItem(int position) {
		return dailyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no recycled row, so a new one is inflated and its
		// holder stored as the tag; otherwise the holder is read back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_mydaily_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.DailyTitle);
			holder.type = (TextView) convertView.findViewById(R.id.DailyType);
			holder.time = (TextView) convertView.findViewById(R.id.DailyTime);
			holder.content = (TextView) convertView.findViewById(R.id.DailyContent);
			holder.firstImg = (ImageView) convertView.findViewById(R.id.firstImg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Titles longer than 12 characters are cut: a 15-character title shows its first 12
		// characters plus "...", 15 characters in all, while a 12-character title is shown whole.
		if(dailyList.get(position).getTitle().length() > 12)
			holder.title.setText(dailyList.get(position).getTitle().substring(0, 12)+"...");
		else
			holder.title.setText(dailyList.get(position).getTitle());
		holder.type.setText(dailyList.get(position).getType());
		holder.time.setText(dailyList.get(position).getTime());
		holder.content.setText(dailyList.get(position).getContentSub());
		// The image needs a non-null, non-empty reference and getIsShowPic equal to 1. Visibility
		// is set in both branches because a recycled row keeps whatever visibility its previous
		// record left.
		if(dailyList.get(position).getFirstImg() != null && dailyList.get(position).getFirstImg().length() > 0 && sp.getIsShowPic() == 1){
			holder.firstImg.setVisibility(View.VISIBLE);
			BaseApplication.displayPictureImage(holder.firstImg, dailyList.get(position).getFirstImg());
		}else holder.firstImg.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * 删除Item
	 * @param position
	 */
	public void deleteItem(int position) {
		dailyList.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * 删除全部
	 */
	public void deleteAll() {
		dailyList.clear();
		notifyDataSetChanged();
	}

	/**
	 * Stores the given list reference itself, so later deleteItem and addDailyList calls change
	 * the caller's list.
	 */
	public void setDailyList(List<MyDaily> dailys) {
		dailyList = dailys;
		notifyDataSetChanged();
	}
	
	/**
	 * Appends to the current list in place and redraws.
	 */
	public void addDailyList(List<MyDaily> dailys) {
		dailyList.addAll(dailys);
		notifyDataSetChanged();
	}

	public class ViewHolder {
		TextView time;
		TextView title;
		TextView type;
		TextView content;
		ImageView firstImg;
	}

}
