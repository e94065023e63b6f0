/*
 * Backs a grid of album photos in which each position keeps its own cell instead of taking the
 * recycled one. getView looks in holderlist, a position-indexed list of cells built so far, with
 * index recording the highest position built, and inflates a new cell only for positions not yet
 * built. Either way it reloads the thumbnail and title and attaches click and long-click listeners
 * that pass the position and checkbox on to the callbacks. setAlbumList and addAlbumList replace
 * or extend the data, and setImgs supplies guids whose checkboxes are cleared on the next redraw.
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblenix.eduapp.activity.BaseApplication;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.AlbumPhoto;

import java.util.ArrayList;
import java.util.List;

public class ClassAlbumDetailsAdapter extends BaseAdapter
{
	private List<AlbumPhoto> mList;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Highest position whose cell has been built; -1 means none yet.
	 */
	private int index = -1;
	OnItemClickClass onItemClickClass;
	OnItemLongClickClass onItemLongClickClass;
	/**
	 * Cells indexed by grid position; slots for positions skipped over are null.
	 */
	List<View> holderlist;
	public int flag = 0;
	private String[] arr;

	public ClassAlbumDetailsAdapter(Context context, List<AlbumPhoto> mList, OnItemClickClass onItemClickClass)
	{
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.mList = mList;
		this.onItemClickClass = onItemClickClass;
		holderlist = new ArrayList<View>();
	}
	@Override
	public int getCount()
	{
		return mList != null ? mList.size() : 0;
	}

	@Override
	public AlbumPhoto getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	/**
	 * index must not exceed the last slot in holderlist, since getView calls holderlist.get for
	 * every position up to index.
	 */
	public void setIndex(int index){
		this.index=index;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		// Views already created are reused from holderlist; new positions inflate a fresh view
		if (position <= index && holderlist.get(position) != null)
		{
			// holderlist.get(position) matches position; skipped positions hold null until their
			// view is first created.
			holder = (ViewHolder) holderlist.get(position).getTag();
			convertView = holderlist.get(position);
		}
		else
		{
			// Math.max keeps index from shrinking when a lower position is rebuilt; otherwise
			// cells already stored above it would be inflated again.
			index = Math.max(index, position);
			convertView = inflater.inflate(R.layout.activity_classablumdetailitem, parent, false);
			holder = new ViewHolder();
			assert convertView != null;
			holder.ThumbImg = (ImageView) convertView.findViewById(R.id.ClassAblumDetaileItem_Thumbimage);
			holder.Title = (TextView) convertView.findViewById(R.id.ClassAblumDetaileItem_Title);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);

			convertView.setTag(holder);
			// Pads with nulls so the new cell lands at its own position. For example, first
			// drawing position 3 on an empty list adds nulls at 0, 1 and 2 and then appends the
			// cell at 3; an existing slot is overwritten instead.
			while (holderlist.size() < position)
				holderlist.add(null);
			if (holderlist.size() == position)
				holderlist.add(convertView);
			else
				holderlist.set(position, convertView);
		}

		BaseApplication.displayPictureImage(holder.ThumbImg, mList.get(position).getImg());
		// A title equal to the fixed placeholder string is shown blank; getTitle must not return
		// null here.
		if (mList.get(position).getTitle().equals("无标题"))
			holder.Title.setText("");
		else
		{
			holder.Title.setText(mList.get(position).getTitle());
		}
		// Listeners are set again on every call; they only forward to the callbacks and do nothing
		// while the matching callback is null.
		convertView.setOnClickListener(new OnPhotoClick(position, holder.checkBox));
		convertView.setOnLongClickListener(new onPhotoLongClick(position));
		// Each guid in arr that equals this photo's guid unchecks the box; this loop never sets a
		// box to checked.
		if (arr != null)
		{
			for (int i = 0 ;i< arr.length ; i++)
			{
				String s = arr[i];
				if (s.equals(mList.get(position).getGuid()))
				{
					holder.checkBox.setChecked(false);
				}
			}
		}
		return convertView;
	}

	class ViewHolder
	{
		ImageView ThumbImg;
		TextView Title;
		CheckBox checkBox;
	}

	public List<AlbumPhoto> getAllAlbum()
	{
		return mList;
	}
	/**
	 * 设置新的相册列表
	 */
	public void setAlbumList(List<AlbumPhoto> AlbumList)
	{
		// Replaces the list reference without clearing holderlist or index, so positions already
		// built keep their cells and only their contents are redrawn.
		mList = AlbumList;
		notifyDataSetChanged();
	}

	/**
	 * 添加新的相册
	 */
	public void addAlbumList(List<AlbumPhoto> AlbumList)
	{
		// Appends to the current list object in place, so mList must be non-null and modifiable.
		mList.addAll(AlbumList);
		notifyDataSetChanged();
	}

	class OnPhotoClick implements View.OnClickListener
	{
		int position;
		CheckBox checkBox;
		public OnPhotoClick(int position, CheckBox checkBox)
		{
			this.position = position;
			this.checkBox = checkBox;
		}

		@Override
		public void onClick(View v)
		{
			if (mList != null && onItemClickClass != null)
			{
				onItemClickClass.OnItemClick(v, position, checkBox);
			}
		}
	}

	public interface OnItemClickClass
	{
		public void OnItemClick(View v, int Position, CheckBox checkBox);
	}

	public interface OnItemLongClickClass
	{
		public void OnItemLongClick(View v, int Position);
	}

	class onPhotoLongClick implements View.OnLongClickListener
	{
		int position;

		public onPhotoLongClick(int position)
		{
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v)
		{
			if (mList != null && onItemLongClickClass != null)
			{
				onItemLongClickClass.OnItemLongClick(v, position);
			}
			// Returning false leaves the long press unconsumed, so the view may still go on to
			// treat the touch as a normal click.
			return false;
		}
	}

	/**
	 * 调用此方法修改数据并刷新
	 * @param arr
	 */
	public void setImgs(String[] arr)
	{
		this.arr = arr;
		notifyDataSetChanged();
	}
}
