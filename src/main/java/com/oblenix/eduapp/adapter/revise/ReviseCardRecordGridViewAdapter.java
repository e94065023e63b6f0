/*
 * Draws one grid cell per card record, made of a square image whose side is given at construction,
 * the record time, and a more label on the ninth cell. Records whose imgs holds the marker "leave"
 * or "sign" show a fixed drawable, and any other value is loaded as a picture through
 * BaseApplication.
 */
package com.oblenix.eduapp.adapter.revise;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.oblenix.eduapp.activity.BaseApplication;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.revise.Mjk;
import com.oblenix.eduapp.view.ShapedImageView;

import java.util.List;

public class ReviseCardRecordGridViewAdapter extends BaseAdapter {

	private Context mContext;

	private List<Mjk> list;

	private LayoutInflater layoutInflater;
	/**
	 * Side length in pixels of each cell's image, used as both width and height.
	 */
	private int size;

	public ReviseCardRecordGridViewAdapter(Context mContext,
										   List<Mjk> list,int size) {

		this.mContext = mContext;
		this.list = list;
		this.size=size;
		layoutInflater = LayoutInflater.from(mContext);

	}

	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.revise_card_gridview_item_photo_show,parent,false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Mjk mjk = list.get(position);

		// Index 8 is the ninth and last cell the parent adapter allows, so only it shows the
		// more>> label; the others hide it because recycled cells may still show it.
		if (position != 8) {
			viewHolder.morePhotos.setVisibility(View.GONE);
		} else {
			viewHolder.morePhotos.setVisibility(View.VISIBLE);
			// 设置最大数显示
			viewHolder.morePhotos.setText("更多>>");
		}
		viewHolder.mTime.setText(mjk.chkTimeStr);

		// New layout parameters on each bind keep the image a size-by-size square centered
		// horizontally in its FrameLayout parent.
		FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(size, size);
		layoutParams.gravity=Gravity.CENTER_HORIZONTAL;
		viewHolder.mImageView.setLayoutParams(layoutParams);

		Log.i("TAG","=====mjk.imgs="+mjk.imgs);
		if("leave".equals(mjk.imgs)){
			viewHolder.mImageView.setImageResource(R.drawable.card_qingjia);
		}else if("sign".equals(mjk.imgs)){
			viewHolder.mImageView.setImageResource(R.drawable.card_qiandao);
		}else{

			BaseApplication.displayPictureImage(viewHolder.mImageView,mjk.imgs);

		}

		return convertView;
	}

	static class ViewHolder {

		@Bind(R.id.imageView)
		ShapedImageView mImageView;
		@Bind(R.id.time)
		TextView mTime;
		@Bind(R.id.morePhotos)
		TextView morePhotos;

		public ViewHolder(View view) {
			ButterKnife.bind(this,view);
		}
	}
}
