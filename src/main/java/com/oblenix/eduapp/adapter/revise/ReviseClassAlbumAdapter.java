/*
 * Lists class albums, with each row showing the last update date, the title, the photo count, the
 * view count and a cover image. getView reuses rows through ViewHolder, and setList swaps the
 * whole list and redraws.
 */
package com.oblenix.eduapp.adapter.revise;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblenix.eduapp.activity.BaseApplication;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.revise.AlbumData;
import com.oblenix.eduapp.util.DateFormatUtil;
import com.oblenix.eduapp.view.ShapedImageView;

import java.util.List;

public class ReviseClassAlbumAdapter extends BaseAdapter {

	private List<AlbumData> list;

	private LayoutInflater inflater;
	Context context;

	public ReviseClassAlbumAdapter(Context context, List<AlbumData> list) {

		this.list = list;

		inflater = LayoutInflater.from(context);

		this.context = context;

	}

	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.revise_listview_item_of_class_albums, parent,
					false);

			viewHolder.mDate = (TextView) convertView.findViewById(R.id.data);
			viewHolder.mImageView = (ShapedImageView) convertView
					.findViewById(R.id.imageView);

			viewHolder.mAblumName = (TextView) convertView
					.findViewById(R.id.ablumName);
			viewHolder.mPhotoNum = (TextView) convertView
					.findViewById(R.id.photoNum);

			viewHolder.readNum = (TextView) convertView
					.findViewById(R.id.readNum);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}

		AlbumData item = list.get(position);
		// DateFormatUtil reformats the album's creation time string for display after the prefix
		// 更新于 (updated at).
		DateFormatUtil formatUtil = new DateFormatUtil();
		String strDate = formatUtil.parseDateForGrowRecord(item
				.getCreateTimeStr());
		// Set visible on every bind so that a reused row never keeps a hidden date.
		viewHolder.mDate.setVisibility(View.VISIBLE);
		viewHolder.mDate.setText("更新于" + strDate);
		viewHolder.mAblumName.setText(item.getTitle());
		// Counts are wrapped as 共N张 (N photos in all) and 浏览量N (N views); for example, 12 images
		// read 共12张.
		viewHolder.mPhotoNum
				.setText("共" + String.valueOf(item.getImgCount()) + "张");
		viewHolder.readNum.setText("浏览量" + String.valueOf(item.getReadtimes()));
		// The cover address goes to BaseApplication.displayPictureImage, which draws it into the
		// shaped image view.
		BaseApplication.displayPictureImage(viewHolder.mImageView,
				item.getBookface());

		return convertView;
	}

	static class ViewHolder {

		public TextView mDate;
		public ShapedImageView mImageView;
		public TextView mAblumName;
		public TextView mPhotoNum;
		public TextView readNum;
	}

	/**
	 * Replaces the held list with the given one and redraws; the old list is no longer read.
	 */
	public void setList(List<AlbumData> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

}
