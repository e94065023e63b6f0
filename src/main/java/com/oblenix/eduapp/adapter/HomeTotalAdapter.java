/*
 * Binds HomeTotal records to rows of activity_hometotalitem, showing title, parent name, time,
 * content and an optional first image. Row views are recycled through a ViewHolder tag. The image
 * is shown only when the record has one and the picture preference read from SharePreferenceUtil
 * allows it. setHomeTotalList and addHomeTotalList replace or extend the list, then refresh the
 * view.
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
import com.oblenix.eduapp.entity.HomeTotal;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 今日推荐适配器
 * 
 */
public class HomeTotalAdapter extends BaseAdapter {

	private Context context;
	/**
	 * This empty list is replaced by the constructor argument.
	 */
	private List<HomeTotal> HomeTotalList = new ArrayList<HomeTotal>();
	private SharePreferenceUtil sp;

	private LayoutInflater inflater;

	public HomeTotalAdapter(Context context, List<HomeTotal> HomeTotalList,
			SharePreferenceUtil sp) { 
		this.context = context; 
		this.HomeTotalList = HomeTotalList;
		inflater = LayoutInflater.from(context);
		this.sp = sp;
	} 

	@Override
	public int getCount() {
		return HomeTotalList.size();
	}

	@Override
	public HomeTotal getItem(int position) {
		return HomeTotalList.get(position);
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
			convertView = inflater.inflate(R.layout.activity_hometotalitem,
					null);
			holder.title = (TextView) convertView
					.findViewById(R.id.HomeTotalItemTitle);
			holder.prtName = (TextView) convertView
					.findViewById(R.id.HomeTotalprtName);
			holder.time = (TextView) convertView
					.findViewById(R.id.HomeTotalItemTime);
			holder.content = (TextView) convertView
					.findViewById(R.id.HomeTotalItemContent);
			holder.firstImg = (ImageView) convertView.findViewById(R.id.firstImg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Titles over 12 characters are cut to their first 12 plus "...", so a 15-character title
		// also shows as 15 characters; titles of 12 or fewer are shown whole. getTitle must not be
		// null.
		if (HomeTotalList.get(position).getTitle().length() > 12) {
			holder.title.setText(HomeTotalList.get(position).getTitle()
					.substring(0, 12)
					+ "...");
		} else {
			holder.title.setText(HomeTotalList.get(position).getTitle());
		}
		holder.time.setText(HomeTotalList.get(position).getTime());

		holder.prtName.setText(HomeTotalList.get(position).getPrtName());
		
		holder.content.setText(HomeTotalList.get(position).getContent());

		// The image shows only if the URL is non-null and non-empty and getIsShowPic returns 1.
		// Otherwise the view is hidden with GONE, which also stops a recycled row from showing the
		// previous record's image.
		if (HomeTotalList.get(position).getFirstImg() != null && HomeTotalList.get(position).getFirstImg().length() > 0 && sp.getIsShowPic() == 1) {
			holder.firstImg.setVisibility(View.VISIBLE);
			BaseApplication.displayPictureImage(holder.firstImg, HomeTotalList.get(position).getFirstImg());
		} else {
			holder.firstImg.setVisibility(View.GONE);
		}
		return convertView;
	}
    
	public class ViewHolder {
		TextView title;
		TextView time;
		TextView prtName;
		TextView content; 
		ImageView firstImg;
	}

	public void setHomeTotalList(List<HomeTotal> list) {
		this.HomeTotalList = list;
		this.notifyDataSetChanged();
	}

	/**
	 * Appends into the current list, which the constructor or setHomeTotalList supplied by
	 * reference.
	 */
	public void addHomeTotalList(List<HomeTotal> list) {
		this.HomeTotalList.addAll(list);
		this.notifyDataSetChanged();
	}
}
