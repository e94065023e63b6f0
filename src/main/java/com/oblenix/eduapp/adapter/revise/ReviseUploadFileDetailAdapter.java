/*
 * Shows the progress of file uploads, with one row per UpdateFileProgress. It reuses the same row
 * layout and ViewHolder pattern as the general upload list. Rows show a thumbnail picked by
 * mediaType and a title only for type 1. The counter shows a waiting text until the total size is
 * known, and kilobytes after that.
 */
package com.oblenix.eduapp.adapter.revise;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblenix.eduapp.activity.BaseApplication;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.revise.UpdateFileProgress;

import java.util.ArrayList;

public class ReviseUploadFileDetailAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<UpdateFileProgress> list;
	private UpdateFileProgress updateProgress;

	public ReviseUploadFileDetailAdapter(Context context, ArrayList<UpdateFileProgress> list) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
	}

	@Override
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.revise_listview_item_upload_detail, parent, false);
			viewHolder.mTitle = (TextView) convertView.findViewById(R.id.title);
			viewHolder.mCount = (TextView) convertView.findViewById(R.id.count);
			viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.imageView);
			viewHolder.mProgress = (ProgressBar) convertView.findViewById(R.id.progress);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A position beyond the list size leaves the row as inflated or as recycled, instead of
		// reading past the end of the list.
		if (list.size() > position) {
			UpdateFileProgress updateProgress = list.get(position);
			String str = null;
			if (updateProgress.mediaType == 0) {
				str = " :图片";
				BaseApplication.displayPictureImage(viewHolder.mImageView, "file://" + updateProgress.url);
			} else if (updateProgress.mediaType == 1) {
				str = " :视频";
				viewHolder.mImageView.setImageBitmap(updateProgress.bitmap);
			} else if (updateProgress.mediaType == 2) {
				str = " :语音";
				viewHolder.mImageView.setImageResource(R.drawable.yuyin_normal);
			}

			// Only type 1 writes a title, so for other types a recycled row keeps its earlier
			// title text.
			if (updateProgress.type == 1) {
				viewHolder.mTitle.setText("上传照片到相册" + str);
			}
			// A totalCount of zero means no size is known yet, so the waiting text shows instead
			// of a "0KB / 0KB" counter.
			if (updateProgress.totalCount == 0) {
				viewHolder.mCount.setText("等待上传..");
			} else {
				// Each byte count is divided by 1024. For whole-number counts the remainder is
				// dropped, so 3000 and 10240 read "2KB / 10KB".
				viewHolder.mCount.setText(updateProgress.curCount / 1024 + "KB / " + updateProgress.totalCount / 1024 + "KB");
			}
			viewHolder.mProgress.setProgress(updateProgress.rate);
		}

		return convertView;
	}

	static class ViewHolder {
		TextView mTitle;
		TextView mCount;
		ImageView mImageView;
		ProgressBar mProgress;
	}

}
