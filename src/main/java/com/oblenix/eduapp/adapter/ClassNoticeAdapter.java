/*
 * Lists class notices, one row per ClassNotice, with the usual holder pattern: a recycled row
 * keeps its text views in a ViewHolder tag, and each call fills them from the notice at that
 * position. Titles longer than 12 characters are cut to their first 12 and given an ellipsis.
 * deleteItem, setClassNoticeList and addClassNoticeList change the data and then call
 * notifyDataSetChanged so the list redraws.
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.ClassNotice;

import java.util.List;

public class ClassNoticeAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private List<ClassNotice> classNotices;
	private Context mcontext;

	public ClassNoticeAdapter(Context mcontext, List<ClassNotice> classNotices) {
		this.mcontext = mcontext;
		mLayoutInflater = LayoutInflater.from(mcontext);
		this.classNotices = classNotices;
	}

	@Override
	public int getCount() {
		return classNotices != null ? classNotices.size() : 0;
	}

	@Override
	public ClassNotice getItem(int position) {
		return classNotices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// With a null root, layout parameters declared on the row's root element are not kept.
			convertView = mLayoutInflater.inflate(R.layout.layout_list_item,
					null);
			holder.Title = (TextView) convertView.findViewById(R.id.Title);
			holder.Time = (TextView) convertView.findViewById(R.id.Time);
			holder.Content = (TextView) convertView.findViewById(R.id.Content);
			holder.Guid = (TextView) convertView.findViewById(R.id.Guid);
			holder.IsTable = (TextView) convertView.findViewById(R.id.IsTable);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ClassNotice classNotice = classNotices.get(position);
		// Example: a 15-character title shows its first 12 characters followed by three dots,
		// while a title of exactly 12 is shown whole. getTitle must not be null.
		if (classNotice.getTitle().length() > 12) {
			holder.Title.setText((classNotice.getTitle().substring(0, 12))
					+ "...");
		} else {
			holder.Title.setText(classNotice.getTitle());
		}
		holder.Time.setText(classNotice.getTime());
		holder.Content.setText(classNotice.getContent());
		holder.Guid.setText(classNotice.getGuid());
		holder.IsTable.setText(classNotice.getIsTable());
		return convertView;
	}

	public void deleteItem(int position) {
		// Removes by index from the backing list itself, so the list must be modifiable and
		// position in range, or remove throws.
		classNotices.remove(position);
		this.notifyDataSetChanged();
	}

	public void setClassNoticeList(List<ClassNotice> ClassNoticeList) {
		classNotices = ClassNoticeList;
		notifyDataSetChanged();
	}

	public void addClassNoticeList(List<ClassNotice> ClassNoticeList) {
		// Adds onto the current list in place, so it must be non-null, whereas setClassNoticeList
		// accepts any reference.
		classNotices.addAll(ClassNoticeList);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private TextView Title;
		private TextView Time;
		private TextView Content;
		private TextView Guid;
		private TextView IsTable;
	}
}
