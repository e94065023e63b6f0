/*
 * Shows the progress of pending uploads, with one row per UpdateProgress. Each row gets a
 * thumbnail picked by mediaType, a title made of a label for the upload type plus a media suffix,
 * a "current/total" counter, and a progress bar set to rate. Row subviews are looked up once and
 * kept in a ViewHolder tag.
 */
package com.oblenix.eduapp.adapter.revise;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblenix.eduapp.activity.BaseApplication;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.revise.UpdateProgress;

import java.util.ArrayList;

public class ReviseUploadDetailAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<UpdateProgress> list;
	private UpdateProgress updateProgress;

	public ReviseUploadDetailAdapter(Context context, ArrayList<UpdateProgress> list) {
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
		UpdateProgress updateProgress = list.get(position);
		// Logs each row's rate at error level every time a row is bound, including during
		// scrolling.
		Log.e("gyq", "gyq======progress=" + updateProgress.rate);
		String str = null;
		if (updateProgress.mediaType == 0) {
			str = " :图片";
			BaseApplication.displayPictureImage(viewHolder.mImageView,"file://" + updateProgress.url);
		} else if (updateProgress.mediaType == 1) {
			str = " :视频";
			viewHolder.mImageView.setImageBitmap(updateProgress.bitmap);
		} else if (updateProgress.mediaType == 2) {
			str = " :语音";
			viewHolder.mImageView.setImageResource(R.drawable.yuyin_normal);
		}

		// Each type from 0 to 11 picks a fixed label, followed by the media suffix. For example,
		// type 2 with mediaType 0 gives "上传相册 :图片".
		if (updateProgress.type == 0) {
			viewHolder.mTitle.setText("上传说说" + str);
		} else if (updateProgress.type == 1) {
			viewHolder.mTitle.setText("上传日志" + str);
		} else if (updateProgress.type == 2) {
			viewHolder.mTitle.setText("上传相册" + str);
		} else if (updateProgress.type == 3) {
			viewHolder.mTitle.setText("相册评论" + str);
		} else if (updateProgress.type == 4) {
			viewHolder.mTitle.setText("日志评论" + str);
		} else if (updateProgress.type == 5) {
			viewHolder.mTitle.setText("专家问答" + str);
		} else if (updateProgress.type == 6) {
			viewHolder.mTitle.setText("反馈评论" + str);
		} else if (updateProgress.type == 7) {
			viewHolder.mTitle.setText("发表反馈" + str);
		}  else if (updateProgress.type == 8) {
			viewHolder.mTitle.setText("有奖活动" + str);
		} else if (updateProgress.type == 9) {
			viewHolder.mTitle.setText("育儿话题" + str);
		} else if (updateProgress.type == 10) {
			viewHolder.mTitle.setText("园所动态" + str);
		} else if (updateProgress.type == 11) {
			viewHolder.mTitle.setText("会话" + str);
		}

		// Shows the raw counts, so curCount 2 with totalCount 5 reads "2/5".
		viewHolder.mCount.setText(updateProgress.curCount + "/" + updateProgress.totalCount);
		// rate is passed straight to the bar, which keeps the value within its own range.
		viewHolder.mProgress.setProgress(updateProgress.rate);

		return convertView;
	}

	static class ViewHolder {
		TextView mTitle;
		TextView mCount;
		ImageView mImageView;
		ProgressBar mProgress;
	}

}
