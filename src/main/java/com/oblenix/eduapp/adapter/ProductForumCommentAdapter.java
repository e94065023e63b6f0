/*
 * Shows forum comments, each held as a Map with content, time, userName and head keys, in rows
 * built from activity_productforum_comment_item. Rows are recycled through a ViewHolder stored as
 * the view tag. Comment text becomes a SpannableString through ExpressionUtil, and avatars are
 * loaded through BaseApplication unless the name is 匿名. Each reply button gets its row position as
 * a tag plus the listener given to setOnClickListener. deleteItem, setForumCommentList and
 * addForumCommentList edit or replace the shared list and then redraw.
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblenix.eduapp.activity.BaseApplication;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.util.ExpressionUtil;
import com.oblenix.eduapp.view.CircularImage;

import java.util.List;
import java.util.Map;

/**
 * 产品论坛评论adapter
 * 
 * 
 */
public class ProductForumCommentAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private Context mcontext;
	// 论坛评论列表
	private List<Map<String,Object>> forumCommentList;
	// 回复按钮单击监听
	private OnClickListener mListener;
	/**
	 * The list is kept by reference, and a null list counts as zero rows.
	 */
	public ProductForumCommentAdapter(Context context, List<Map<String,Object>> forumCommentList
		) {
		mcontext = context;
		mLayoutInflater = LayoutInflater.from(mcontext);
		this.forumCommentList = forumCommentList;

	}

	@Override
	public int getCount() {
		return forumCommentList != null ? forumCommentList.size() : 0;
	}

	@Override
	public Map<String,Object> getItem(int position) {
		return forumCommentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// Child views are looked up only on a fresh inflate. A recycled row reuses the holder from
		// its tag, so every field below is set on each call to overwrite the values of the
		// previous comment.
		if(convertView==null){
		holder = new ViewHolder();
		convertView = mLayoutInflater.inflate(
				R.layout.activity_productforum_comment_item, null);
		holder.content=(TextView)convertView.findViewById(R.id.content);
		holder.time = (TextView)convertView.findViewById(R.id.time);
		holder.head=(CircularImage)convertView.findViewById(R.id.headImg);
		holder.userName=(TextView)convertView.findViewById(R.id.name);
		holder.reply=(TextView)convertView.findViewById(R.id.reply);
		convertView.setTag(holder);
		}else {
			holder=(ViewHolder)convertView.getTag();
		}
		// Every ".gif" in the content is rewritten to ".png" before the text is passed with the
		// pattern =i, one to three digits, then .png=. A token like =i12.gif= therefore becomes
		// =i12.png= and fits that pattern.
		SpannableString sp= ExpressionUtil.getExpressionString(mcontext, 
				forumCommentList.get(position)
				.get("content").toString().replace(".gif", ".png"), "=i[0-9]{1,3}.png=");
		holder.content.setText(sp);
		holder.time.setText(forumCommentList.get(position)
				.get("time").toString());
		// Each key used here must map to a non-null value, since toString is called on it
		// directly. A poster named 匿名 gets the default avatar, which also replaces any image left
		// on a recycled row.
		if (!forumCommentList.get(position)
				.get("userName").toString().equals("匿名")) {
			BaseApplication.displayPictureImage(holder.head, forumCommentList.get(position)
					.get("head").toString());
		} else {
			holder.head
					.setImageResource(R.drawable.avatar_default);
		}
		 holder.userName.setText(forumCommentList.get(position)
					.get("userName").toString());
		 // The position tag lets the shared listener tell which comment's reply was tapped. A
		 // listener set later reaches only rows drawn after that.
		 holder.reply.setTag(position);
		 holder.reply.setOnClickListener(mListener);
		 return convertView;
	}

	private class ViewHolder {
		private TextView content;
		private TextView time;
		private TextView userName;
		private CircularImage head;
		private TextView reply;
	}

	/**
	 * 删除一项
	 * 
	 * @param pos
	 */
	public void deleteItem(int pos) {
		// pos must be a valid index. Removing shifts later comments up by one, and the redraw
		// refreshes their reply tags.
		forumCommentList.remove(pos);
		notifyDataSetChanged();
	}

	public void setForumCommentList(
			List<Map<String,Object>> forumCommentList2) {
		forumCommentList = forumCommentList2;
		notifyDataSetChanged();
	}

	public void addForumCommentList(
			List<Map<String,Object>> forumCommentList2) {
		// Appends to the current list when there is one, and otherwise adopts the given list as
		// is. When appending, the given list must not be null.
		if (forumCommentList != null) {
			forumCommentList.addAll(forumCommentList2);
		} else {
			forumCommentList = forumCommentList2;
		}
		notifyDataSetChanged();
	}
	public void setOnClickListener(OnClickListener listener) {
		mListener = listener;
	}
}
