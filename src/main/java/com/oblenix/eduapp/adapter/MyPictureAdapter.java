/*
 * Fills a grid of album cells from ClassAlbum objects. getView loads the cover through
 * BaseApplication.displayPictureImage and sets the three texts from the album. getCount treats a
 * null list as empty, so the grid can exist before any data arrives. setMList swaps the whole list
 * and asks the grid to redraw.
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
import com.oblenix.eduapp.entity.ClassAlbum;

import java.util.List;

/**
 * 我的相册网格：封面、标题、描述、上传人。The list is kept by reference; setMList replaces it.
 */
public class MyPictureAdapter extends BaseAdapter {

	private Context context;
	private List<ClassAlbum> mList;
	private LayoutInflater inflater;

	public MyPictureAdapter(Context context, List<ClassAlbum> mList) {
		this.context = context;
		this.mList = mList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list yields zero cells, so the grid never asks getView for a position in it.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public ClassAlbum getItem(int position) {
		return mList.get(position);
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
			// Passing parent with attachToRoot false applies the item root's layout params without
			// adding the view to the grid here.
			convertView = inflater.inflate(R.layout.adapter_my_picture_item, parent, false);
			holder.bookFace = (ImageView) convertView.findViewById(R.id.albumBookFace);
			holder.title = (TextView) convertView.findViewById(R.id.albumTitle);
			holder.content = (TextView) convertView.findViewById(R.id.albumContent);
			holder.name = (TextView) convertView.findViewById(R.id.albumName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ClassAlbum album = mList.get(position);
		BaseApplication.displayPictureImage(holder.bookFace, album.getBookFace());
		holder.title.setText(album.getTitle());
		// 服务器返回 "null" 时表示没有描述
		String content = album.getContent();
		// A real null and the literal text "null" both fall back to the placeholder prompt. Any
		// other value, including an empty string, is shown as is.
		holder.content.setText(content == null || "null".equals(content) ? "请添加描述" : content);
		String name = album.getName();
		// Uses the same test as the description, but a missing uploader name leaves the field
		// blank instead of showing a prompt.
		holder.name.setText(name == null || "null".equals(name) ? "" : name);
		return convertView;
	}

	public void setMList(List<ClassAlbum> mList) {
		this.mList = mList;
		// The redraw makes the grid read the new list's size and items; the adapter keeps no
		// reference to the old list.
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView bookFace;
		TextView title;
		TextView content;
		TextView name;
	}
}
