package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.oblenix.eduapp.activity.BaseApplication;
import com.oblenix.eduapp.activity.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 选择图片网格：本地图片加勾选框。A tap on a cell goes to OnItemClickClass with that cell's
 * CheckBox; the activity checks or unchecks it. The checked state is remembered per path, so
 * recycled cells show the right state.
 */
public class SelectImgsAdapter extends BaseAdapter {

	private Context context;
	private List<String> data;
	private LayoutInflater inflater;
	private OnItemClickClass onItemClickClass;
	/** 已勾选的图片路径 */
	private Set<String> checkedPaths = new HashSet<String>();

	/**
	 * Set to 0 by the activity once the user changes the selection. The checked state itself is
	 * kept in checkedPaths, so binding does not depend on it.
	 */
	public int flag = 1;

	public SelectImgsAdapter(Context context, List<String> data, OnItemClickClass onItemClickClass) {
		this.context = context;
		this.data = data;
		this.onItemClickClass = onItemClickClass;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 之前已选的图片，显示为已勾选
	 */
	public void setSelectedFiles(List<String> files) {
		checkedPaths.addAll(files);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public String getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_select_imgs_item, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.selectImg);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.selectImgCheck);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String path = data.get(position);
		// 先去掉监听再设置状态，避免把上一张图片的状态记到这张上
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(checkedPaths.contains(path));
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checkedPaths.add(path);
				} else {
					checkedPaths.remove(path);
				}
			}
		});
		BaseApplication.displayPictureImage(holder.image, "file://" + path);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickClass != null) {
					onItemClickClass.OnItemClick(v, position, holder.checkBox);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		CheckBox checkBox;
	}

	/**
	 * 图片点击回调
	 */
	public interface OnItemClickClass {
		public void OnItemClick(View v, int Position, CheckBox checkBox);
	}
}
