/*
 * Shows notices as rows of title, time and content, reusing views through a ViewHolder kept in the
 * tag. Titles longer than 12 characters are cut. The list may be null for getCount, but getView
 * and the mutators need a real list.
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.NoticePost;

import java.util.List;

public class NoticePostAdapter extends BaseAdapter{
	private LayoutInflater mLayoutInflater;
	private Context mcontext;
    private  List<NoticePost> noticePostList;

   public NoticePostAdapter(Context mcontext,List<NoticePost> noticePostList){
	   this.mcontext=mcontext;
	   this.mLayoutInflater = LayoutInflater.from(mcontext);
   	   this.noticePostList= noticePostList;

    }
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view asks for no views.
		return noticePostList!=null?noticePostList.size():0;
	}

	@Override
	public NoticePost getItem(int position) {
		return noticePostList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Removes by index, so later notices shift up one position.
	 */
	public void deleteItem(int position) {
		this.noticePostList.remove(position);
		notifyDataSetChanged();
	}

	public void setNoticePostList(List<NoticePost> noticePostList) {
		this.noticePostList = noticePostList;
		notifyDataSetChanged();
	}
	public void addNoticePostList(List<NoticePost> noticePostList) {
		// Appends to the list held now, which is the caller's own list unless setNoticePostList
		// replaced it.
		this.noticePostList.addAll(noticePostList);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.acitvity_noticepost_item, null);
			viewHolder.Title=(TextView)convertView.findViewById(R.id.nPostTitle);
			viewHolder.Time=(TextView)convertView.findViewById(R.id.nPostTime);
			viewHolder.Content=(TextView)convertView.findViewById(R.id.nPostContent);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
        NoticePost noticePost = noticePostList.get(position);
        // A 15-character title shows its first 12 characters plus "..."; a title of exactly 12
        // shows whole.
        if(noticePost.getTitle().length()>12)
			viewHolder.Title.setText(noticePost.getTitle().substring(0, 12)+"...");
        else
            viewHolder.Title.setText(noticePost.getTitle());
		viewHolder.Time.setText(noticePost.getTime());
		viewHolder.Content.setText(noticePost.getContent());
		return convertView;
	}

	private class ViewHolder {
		private TextView Title;
		private TextView Time;
		private TextView Content;
	}
	
}
