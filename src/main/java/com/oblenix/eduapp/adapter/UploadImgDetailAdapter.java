/*
 * Shows one row per image queued for upload, with a thumbnail read from the local file, the target
 * album and either a percentage or a failure notice. Each entry map carries "url", "albumName" and
 * "count". The "count" value holds either a progress number or one exact failure sentence, and
 * that sentence turns the row red. setProgress, setListFile and delete each change the backing
 * list and then call notifyDataSetChanged, so the caller only has to supply the new data.
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblenix.eduapp.activity.BaseApplication;
import com.oblenix.eduapp.activity.R;

import java.util.List;
import java.util.Map;

/**
 * 上传照片进度适配器
 * 
 */
public class UploadImgDetailAdapter extends BaseAdapter {

	private List<Map<String, Object>> listfile;
	private int upFailureImgNum;
	private Context context;
	
	private LayoutInflater inflater = null;

	public UploadImgDetailAdapter(Context context, 
			List<Map<String, Object>> listfile, int upFailureImgNum) {
		this.context = context;
		this.listfile = listfile;
		this.upFailureImgNum = upFailureImgNum;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return listfile.size();
	}

	public long getItemId(int position) {
		return position;
	}

	public Map<String, Object> getItem(int position) {
		return listfile.get(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder();

			convertView = inflater.inflate(
					R.layout.activity_uploadimgdetail_item, null);
			viewholder.img = (ImageView) convertView
					.findViewById(R.id.img);
			viewholder.album = (TextView) convertView
					.findViewById(R.id.album);
			viewholder.progress = (TextView) convertView
					.findViewById(R.id.progress);
			
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		
		BaseApplication.displayPictureImage(viewholder.img, "file://" + listfile.get(position).get("url").toString());
		
		viewholder.album.setText("上传到相册《"
				+ listfile.get(position).get("albumName") + "》");
		
		// Any value other than the exact failure sentence is treated as a percentage. For example,
		// count "45" shows "上传进度  45/100" in DarkBlue.
		if (!listfile.get(position).get("count").toString().equals("上传失败 点击删除或重新上传")) {
			viewholder.progress.setText("上传进度  "
					+ listfile.get(position).get("count").toString() + "/100");
			viewholder.progress.setTextColor(context.getResources().getColor(R.color.DarkBlue));
		} else {
			viewholder.progress.setText("上传失败 点击删除或重新上传");
			viewholder.progress.setTextColor(Color.RED);
		}

		return convertView;
	}

	/**
	 * Replaces the map at an existing position, which must be in range or List.set throws, and
	 * then redraws the rows.
	 */
	public void setProgress(int position, Map<String, Object> map) {
		listfile.set(position, map);
		
		notifyDataSetChanged();
	}
	
	public void setListFile(List<Map<String, Object>> listfile) {
		this.listfile = listfile;
		
		notifyDataSetChanged();
	}
	
	/**
	 * Removing an entry shifts every later entry down by one. Any positions the caller kept for
	 * those later items must be adjusted.
	 */
	public void delete(int position) {
		listfile.remove(position);
		
		notifyDataSetChanged();
	}
	
	public class ViewHolder {
		ImageView img;
		TextView progress;
		TextView album;
	}

}
