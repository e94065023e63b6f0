/*
 * Shows the class-center entries, each an icon from imgs and a label from text at the same index,
 * and opens a screen for the tapped entry. The row count comes from text, so imgs must be at least
 * as long. Clicks are routed by position to one of five activities, and each is given the class
 * GUID as the ClassGuid extra. Entry 3 first checks the network and the local school calendar
 * table.
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblenix.eduapp.activity.ChildrenFunActivity;
import com.oblenix.eduapp.activity.ClassAlbumActivity;
import com.oblenix.eduapp.activity.ClassNoticeActivity;
import com.oblenix.eduapp.activity.HomeManualActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.TeachingPlanActivity;
import com.oblenix.eduapp.db.SchoolCalendarDB;
import com.oblenix.eduapp.entity.SchoolCalendar;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.ToastUtil;

import java.util.List;

/**
 * 我的班级里的图标
 * 
 * 
 */
public class MyClassCenterListAdapter extends BaseAdapter {

	private Context context;
	private int[] imgs = null;
	private String[] text = null;
	private LayoutInflater inflater = null;
	private String ClassGuid;
	private SharePreferenceUtil sp;

	public MyClassCenterListAdapter(Context context, int[] imgs, String[] text,
			String Guid, SharePreferenceUtil sp) {
		this.context = context;
		this.imgs = imgs;
		this.text = text;
		this.ClassGuid = Guid;
		this.sp = sp;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Only the length of text counts, so imgs[position] in getView throws if imgs is shorter.
		return text.length;
	}

	@Override
	public Object getItem(int position) {
		return text[position];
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
			convertView = inflater.inflate(R.layout.myclasscenter_item, null);
			holder.classCenterImg = (ImageView) convertView
					.findViewById(R.id.classCenterImg);
			holder.classCenterText = (TextView) convertView
					.findViewById(R.id.classCenterText);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.classCenterImg.setImageResource(imgs[position]);
		holder.classCenterText.setText(text[position]);
		// A new listener is set on every bind and replaces the one a recycled view held, so the
		// captured final position always matches the current row.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Positions outside 0 to 4 fall through the switch and do nothing.
				switch (position) {
				case 0:
					Intent childrenFunIntent = new Intent(context,
							ChildrenFunActivity.class);
					childrenFunIntent.putExtra("ClassGuid", ClassGuid);
					// NEW_TASK is needed when context is not an Activity, since starting an
					// activity from another kind of context fails without it; every branch sets
					// it.
					childrenFunIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(childrenFunIntent);
					break;
				case 1:
					Intent teachingPlanIntent = new Intent(context,
							TeachingPlanActivity.class);
					teachingPlanIntent.putExtra("ClassGuid", ClassGuid);
					teachingPlanIntent
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(teachingPlanIntent);
					break;
				case 2:
					Intent ClassAblumIntent = new Intent(context,
							ClassAlbumActivity.class);
					ClassAblumIntent.putExtra("ClassGuid", ClassGuid);
					ClassAblumIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(ClassAblumIntent);
					break;
				case 3:
					// Without a network, a toast is shown and nothing opens.
					if (NetWorkUtil.isNetworkAvailable(context)) {
						SchoolCalendarDB schCalendarDB = new SchoolCalendarDB(
								context);
						// Reads the calendars stored locally through SchoolCalendarDB. An empty
						// result shows a toast saying the calendar is not set, and only a
						// non-empty one opens HomeManualActivity.
						List<SchoolCalendar> schCalendars = schCalendarDB
								.getSchCalendars();
						System.out.println("校历==============" + schCalendars.size());
						if (schCalendars == null || schCalendars.size() <= 0) {
							ToastUtil.showToast(context,
									"本园尚未设置校历，该功能不能使用");
						} else {
							Intent HomeManualIntent = new Intent(context,
									HomeManualActivity.class);
							HomeManualIntent.putExtra("ClassGuid", ClassGuid);
							HomeManualIntent
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(HomeManualIntent);

						}
					} else {
						ToastUtil.showToast(context, "网络无连接");

					}
					break;
				case 4:
					Intent intent = new Intent(context,
							ClassNoticeActivity.class);
					intent.putExtra("ClassGuid", ClassGuid);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					break;
				}
			}
		});

		return convertView;
	}

	public class ViewHolder {
		ImageView classCenterImg;
		TextView classCenterText;
	}
}
