package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblenix.eduapp.activity.NoticePostActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.TodayRecommendActivity;
import com.oblenix.eduapp.activity.revise.ReviseMsgActivity;
import com.oblenix.eduapp.entity.DynamicMain;
import com.oblenix.eduapp.util.DateFormatUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import java.util.List;

public class DynamicMainListAdapter extends BaseAdapter {

	private static final String TAG = "DynamicMainListAdapter";
	private LayoutInflater inflater = null;
	private Context context;
	private SharePreferenceUtil sp;
	private List<DynamicMain> dynamicList;
	/**
	 * getView indexes this array by row position, so the list may hold at most two items. A third
	 * row throws ArrayIndexOutOfBoundsException.
	 */
	private int[] imgs = { R.drawable.dynamic_receive_msg_icon,
			R.drawable.dynamic_garden_notice_icon };

	public DynamicMainListAdapter(Context context, SharePreferenceUtil sp,
			List<DynamicMain> dynamicList) {
		this.context = context;
		this.sp=sp;
		this.dynamicList = dynamicList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return dynamicList.size();
	}

	@Override
	public DynamicMain getItem(int position) {
		return dynamicList.get(position);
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
			convertView = inflater.inflate(R.layout.activity_dynamic_main_item,
					null);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.dateTime = (TextView) convertView
					.findViewById(R.id.dateTime);
			holder.num = (TextView) convertView.findViewById(R.id.num);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The icon comes from the position, not from the item.
		holder.img.setImageResource(imgs[position]);
		DynamicMain dynamicMain = dynamicList.get(position);
		// Row meaning is fixed by position: 0 is the inbox and 1 is the school notices. Titles are
		// set here, not taken from the item.
		switch (position) {
		case 0:
			holder.title.setText("收件箱");
			// The unread badge is drawn only when the inbox has content and unread is above zero.
			// Otherwise its background is made transparent.
			if (dynamicMain.getContent().length() > 0) {
				if (dynamicMain.getUnread() > 0) {
					holder.num.setText(dynamicMain.getUnread() + "");
					holder.num.setBackgroundResource(R.drawable.number_normal);
				} else {
					holder.num.setBackgroundColor(Color.TRANSPARENT);
				}

			} else {
				holder.num.setBackgroundColor(Color.TRANSPARENT);
			}
			break;
		case 1:
			holder.title.setText("学校公告");
			holder.num.setBackgroundColor(Color.TRANSPARENT);
			break;
		}
		// Empty content means nothing new. The date is blanked and a placeholder is shown.
		// getContent() must not be null.
		if (dynamicMain.getContent().length() > 0) {
			holder.dateTime.setText(DateFormatUtil
					.parseDate(dynamicMain.getTime()));
			holder.content.setText(dynamicMain.getContent());
		} else {
			holder.dateTime.setText("");
			holder.content.setText("暂无更新");
		}

		// The listener is set again on every bind. It captures the final position, so a recycled
		// row opens the screen for its current slot.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (position) {
				case 0:
					// 收件箱
					Intent msgIntent = new Intent(context,ReviseMsgActivity.class);
					context.startActivity(msgIntent);
					break;
				case 1:
					// 学校公告
					Intent noticePostIntent = new Intent();
					noticePostIntent.setClass(context, NoticePostActivity.class);
					context.startActivity(noticePostIntent);
					break;
				case 2:
					// 今日推荐
					Intent todayRecommendIntent = new Intent();
					todayRecommendIntent.setClass(context, TodayRecommendActivity.class);
					context.startActivity(todayRecommendIntent);
					break;
				}
			}
		});
		return convertView;
	}

	public void setDynamicMainList(List<DynamicMain> dynamicList) {
		this.dynamicList = dynamicList;
		notifyDataSetChanged();
	}

	/**
	 * Replaces one row in place. The index must already exist in the list.
	 */
	public void setDynamicMain(int index, DynamicMain dynamicMain) {
		this.dynamicList.set(index, dynamicMain);
		notifyDataSetChanged();
	}

	public class ViewHolder {
		ImageView img;
		TextView title;
		TextView content;
		TextView dateTime;
		TextView num;
		LinearLayout layout;
	}

}
