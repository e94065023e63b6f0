package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.oblenix.eduapp.activity.BaseApplication;
import com.oblenix.eduapp.activity.R;

import java.util.List;

/**
 * 待上传图片网格：显示已选的本地图片，点击交给 OnItemClickClass（打开删除页面）。
 */
public class SelectedImgsAdapter extends BaseAdapter {

	private Context context;
	private List<String> imgs;
	private LayoutInflater inflater;
	private OnItemClickClass onItemClickClass;

	public SelectedImgsAdapter(Context context, List<String> imgs, OnItemClickClass onItemClickClass) {
		this.context = context;
		this.imgs = imgs;
		this.onItemClickClass = onItemClickClass;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 换成新的图片列表并刷新
	 */
	public void setImgs(List<String> imgs) {
		this.imgs = imgs;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The null check lets setImgs(null) empty the grid.
		return imgs != null ? imgs.size() : 0;
	}

	@Override
	public String getItem(int position) {
		return imgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView image;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_selected_imgs_item, parent, false);
		}
		image = (ImageView) convertView.findViewById(R.id.selectedImg);
		BaseApplication.displayPictureImage(image, "file://" + imgs.get(position));
		// These cells have no check box, so the callback gets null for it.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickClass != null) {
					// position is final and captured per bind, so a recycled cell gets a new
					// listener that carries its current position.
					onItemClickClass.OnItemClick(v, position, null);
				}
			}
		});
		return convertView;
	}

	/**
	 * 图片点击回调
	 */
	public interface OnItemClickClass {
		public void OnItemClick(View v, int Position, CheckBox checkBox);
	}
}
