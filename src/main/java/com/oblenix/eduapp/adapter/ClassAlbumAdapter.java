/*
 * Feeds a grid of class albums from a list of string-keyed maps, one map per cell. getView
 * inflates the cell layout only when no recycled view is offered, keeps its widgets in a
 * ViewHolder stored as the view's tag, and on every call refills them from the map at that
 * position. The cover value goes to the image loader and the rest go to text views. Each map must
 * hold the keys bookface, title, content, name, guid, prtGuid and isvisible with non-null values,
 * since each is read with toString().
 */
package com.oblenix.eduapp.adapter;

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

import java.util.HashMap;
import java.util.List;

public class ClassAlbumAdapter extends BaseAdapter
{
	private List<HashMap<String,Object>> mList;
	private LayoutInflater inflater;
	private Context context;
	public ClassAlbumAdapter(Context context,List<HashMap<String,Object>> mList) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.mList = mList;
	}
	@Override
	public int getCount() {
		// A null list is shown as an empty grid; getItem and getView still read the list directly,
		// so they need it non-null.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so an item's id changes when items before it are inserted
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Without a recycled cell, a new one is inflated and its widgets are looked up once; with
		// one, the holder saved in its tag gives the widgets without further findViewById calls.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_grid_image, parent, false);
			holder = new ViewHolder();
			assert convertView != null;
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.ClassAblumItem_image);
			holder.Title = (TextView)convertView.findViewById(R.id.ClassAblumDetailesItem);
			holder.Content = (TextView)convertView.findViewById(R.id.ClassAblumItem_Content);
			holder.Name = (TextView)convertView.findViewById(R.id.ClassAblumItem_Name);
			holder.ItemGuid = (TextView)convertView.findViewById(R.id.ClassAblumItem_ItemGuid);
			holder.prtGuid = (TextView)convertView.findViewById(R.id.ClassAblumItem_prtGuid);
			holder.Isvisible = (TextView)convertView.findViewById(R.id.ClassAblumItem_Isvisible);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BaseApplication.displayPictureImage(holder.imageView, mList.get(position).get("bookface").toString());
		holder.Title.setText(mList.get(position).get("title").toString());
		// A content value whose text is the word null is replaced by a fixed placeholder prompt;
		// name gets an empty string in the same case, and every other value is shown as it is.
		holder.Content.setText(("null".equals(mList.get(position).get("content").toString())?"请添加描述":mList.get(position).get("content").toString()));
		holder.Name.setText("null".equals(mList.get(position).get("name").toString())?"":mList.get(position).get("name").toString());
		// Identifiers and the visibility flag are written into text views of the cell, where code
		// holding the cell view can read them back.
		holder.ItemGuid.setText(mList.get(position).get("guid").toString());
		holder.prtGuid.setText(mList.get(position).get("prtGuid").toString());
		holder.Isvisible.setText(mList.get(position).get("isvisible").toString());
		return convertView;
	}

	class ViewHolder
	{
		ImageView imageView;
		ProgressBar progressBar;
		TextView Title;
		TextView Content;
		TextView Name;
		TextView ItemGuid;
		TextView prtGuid;
		TextView Isvisible;
	}
}
