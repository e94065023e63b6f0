/*
 * Binds comment maps to rows with a round avatar and three texts. It also offers list edits, and
 * each one changes the held list and then calls notifyDataSetChanged. Because the list is held by
 * reference, addItem, delItem and delAllItem change the caller's list too, while setCommentList
 * points the adapter at a different list from then on.
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblenix.eduapp.activity.BaseApplication;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.view.CircularImage;

import java.util.HashMap;
import java.util.List;

/**
 * Weekly comments: avatar, name, time and content. Each map holds "content", "guid", "time",
 * "userGuid", "userHead" and "userName". The caller's list is kept and changed in place.
 */
public class WeekCommentAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, Object>> commentList;
	private LayoutInflater inflater;

	public WeekCommentAdapter(Context context, List<HashMap<String, Object>> commentList) {
		this.context = context;
		this.commentList = commentList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return commentList.get(position);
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
			convertView = inflater.inflate(R.layout.adapter_week_comment_item, null);
			holder.userHead = (CircularImage) convertView.findViewById(R.id.userHead);
			holder.userName = (TextView) convertView.findViewById(R.id.userName);
			holder.time = (TextView) convertView.findViewById(R.id.commentTime);
			holder.content = (TextView) convertView.findViewById(R.id.commentContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> map = commentList.get(position);
		// 刚提交的点评没有头像地址，显示默认头像
		Object head = map.get("userHead");
		// The default drawable is used for a null value, an empty string or the text "null"; any
		// other value goes to displayCircleImage as an address. Setting the drawable also replaces
		// an avatar left over in a recycled row.
		if (head == null || TextUtils.isEmpty(head.toString()) || "null".equals(head.toString())) {
			holder.userHead.setImageResource(R.drawable.avatar_default);
		} else {
			BaseApplication.displayCircleImage(holder.userHead, head.toString());
		}
		// String.valueOf shows a missing key as the text "null" rather than throwing.
		holder.userName.setText(String.valueOf(map.get("userName")));
		holder.time.setText(String.valueOf(map.get("time")));
		holder.content.setText(String.valueOf(map.get("content")));
		return convertView;
	}

	/**
	 * 换成新的列表并刷新
	 */
	public void setCommentList(List<HashMap<String, Object>> list) {
		// After this the adapter no longer sees the old list, and later addItem or delItem calls
		// change the new one.
		commentList = list;
		notifyDataSetChanged();
	}

	/**
	 * 添加单条点评到列表末尾
	 */
	public void addItem(HashMap<String, Object> map) {
		// The map should carry the same keys getView reads; any missing text key is shown as
		// "null".
		commentList.add(map);
		notifyDataSetChanged();
	}

	public void delItem(int position) {
		// remove(int) shifts later items down by one, and since ids are positions, every row after
		// it gets a new id. A position outside 0 to size-1 throws IndexOutOfBoundsException.
		commentList.remove(position);
		notifyDataSetChanged();
	}

	public void delAllItem() {
		// This empties the shared list itself, so the caller's reference is emptied too.
		commentList.clear();
		notifyDataSetChanged();
	}

	class ViewHolder {
		CircularImage userHead;
		TextView userName;
		TextView time;
		TextView content;
	}
}
