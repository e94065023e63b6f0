/*
 * Binds CardPhoto items to a grid of photo-and-time cells, reusing each cell's ViewHolder from its
 * tag. Images are loaded through BaseApplication.displayPictureImage with the item's URL.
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
import com.oblenix.eduapp.entity.CardPhoto;

import java.util.List;

/**
 * 通行卡照片网格：照片加刷卡时间。The caller's list is kept, so refilling it and calling
 * notifyDataSetChanged shows the new photos.
 */
public class CardPhotoAdapter extends BaseAdapter {

	private Context context;
	private List<CardPhoto> cardPhotoList;
	private LayoutInflater inflater;

	public CardPhotoAdapter(Context context, List<CardPhoto> cardPhotoList) {
		this.context = context;
		this.cardPhotoList = cardPhotoList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list must not be null, even when there are no photos.
		return cardPhotoList.size();
	}

	@Override
	public CardPhoto getItem(int position) {
		return cardPhotoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating against parent with attachToRoot false applies the cell's layout params
			// from XML while leaving attachment to the grid.
			convertView = inflater.inflate(R.layout.adapter_card_photo_item, parent, false);
			holder.photo = (ImageView) convertView.findViewById(R.id.cardPhoto);
			holder.time = (TextView) convertView.findViewById(R.id.cardPhotoTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CardPhoto cardPhoto = cardPhotoList.get(position);
		// Called on every bind, including for recycled cells, so each cell is pointed at the
		// current item's image.
		BaseApplication.displayPictureImage(holder.photo, cardPhoto.getImgUrl());
		holder.time.setText(cardPhoto.getTime());
		return convertView;
	}

	class ViewHolder {
		ImageView photo;
		TextView time;
	}
}
