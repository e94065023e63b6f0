/*
 * Lists TodayRecommend items as rows of title, time, content and an optional first image. Titles
 * over 12 characters are shortened. The image shows only when the item has a non-empty image URL
 * and sp reports the show-picture value as 1. Every method that changes the list also calls
 * notifyDataSetChanged.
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
import com.oblenix.eduapp.entity.TodayRecommend;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 今日推荐
 * @ClassName: TodayRecommendAdapter
 *
 */
public class TodayRecommendAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The constructor replaces this initial empty list with its argument, so a null argument
	 * leaves the field null.
	 */
	private List<TodayRecommend> recommendList =  new ArrayList<TodayRecommend>();
	private LayoutInflater inflater;
	/**
	 * Read on every bind, so a change to the show-picture value takes effect on the next redraw.
	 */
	private SharePreferenceUtil sp;
	public TodayRecommendAdapter(Context con, List<TodayRecommend> recommendList,SharePreferenceUtil sp) {
		context = con;
		this.recommendList=recommendList;
		inflater = LayoutInflater.from(context);
		this.sp=sp;
	}
	
	@Override
	public int getCount() {
		return recommendList.size();
	}

	@Override
	public TodayRecommend getItem(int position) {
		return recommendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A new row is inflated and its views cached in a holder. A recycled row returns that
		// holder through its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_todayrecommend_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.recommendTitle);
			holder.time = (TextView) convertView.findViewById(R.id.recommendTime);
			holder.content = (TextView) convertView.findViewById(R.id.recommendContent);
			holder.firstImg=(ImageView)convertView.findViewById(R.id.firstImg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Example: a 20-char title shows its first 12 chars followed by "...". A title of 12 or
		// fewer is shown as is.
		if(recommendList.get(position).getTitle().length()>12){
			holder.title.setText(recommendList.get(position).getTitle().substring(0,12)+"...");
		} else {
			holder.title.setText(recommendList.get(position).getTitle());
		}
		holder.time.setText(recommendList.get(position).getTime());
		holder.content.setText(recommendList.get(position).getContent());
		// Visibility is set in both branches because a recycled row may come from an item that
		// showed an image. GONE also collapses the space the image took.
		if (recommendList.get(position).getFirstImg()!=null && recommendList.get(position).getFirstImg().length()>0 && sp.getIsShowPic()==1){
			holder.firstImg.setVisibility(View.VISIBLE);
			BaseApplication.displayPictureImage(holder.firstImg, recommendList.get(position).getFirstImg());
		} else {
			holder.firstImg.setVisibility(View.GONE);
		}
		return convertView;
	}
	public class ViewHolder {
		TextView title;
		TextView time;
		TextView content;
		ImageView firstImg;
	}
	/**
	 * The index must be valid. Later rows shift down by one.
	 */
	public void deleteItem(int i) {
		this.recommendList.remove(i);
		notifyDataSetChanged();
	}
	/**
	 * Clears the held list object in place. Any caller still holding the same list object sees it
	 * emptied too.
	 */
	public void deleteAll() {
        this.recommendList.clear();
		notifyDataSetChanged();
	}

	/**
	 * Swaps in a new list reference. Later add and delete calls act on this list.
	 */
	public void setRecommendList(List<TodayRecommend> recommends) {
		this.recommendList = recommends;
		notifyDataSetChanged();
	}
	/**
	 * Appends to the current list object, which must be non-null and modifiable.
	 */
	public void addRecommendList(List<TodayRecommend> recommends) {
		this. recommendList.addAll(recommends);
		notifyDataSetChanged();
	}
}
