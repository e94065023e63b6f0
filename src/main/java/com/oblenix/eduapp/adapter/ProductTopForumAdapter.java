/*
 * Shows pinned forum posts in the same row layout as the regular forum list, with rows recycled
 * through a ViewHolder tag. Every row gets the top icon whatever the post's flags are, and only
 * title, time, content, reward, praise and product fields are filled. The list is shared by
 * reference and changed through deleteItem, setForumList and addForumList, each followed by a
 * redraw.
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.ProductForum;

import java.util.List;

/**
 * 产品论坛adapter
 * 
 */
public class ProductTopForumAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private Context mcontext;
	// 产品论坛列表
	private List<ProductForum> forumList;

	/**
	 * The list is kept by reference, and null shows as zero rows.
	 */
	public ProductTopForumAdapter(Context context, List<ProductForum> forumLists) {
		mcontext = context;
		mLayoutInflater = LayoutInflater.from(mcontext);
		forumList = forumLists;

	}

	@Override
	public int getCount() {
		return forumList != null ? forumList.size() : 0;
	}

	@Override
	public ProductForum getItem(int position) {
		return forumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up only when inflating. Recycled rows reuse the tagged holder, so
		// each field below is rewritten on every call.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.activity_productforum_item, null);

			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.score = (TextView) convertView.findViewById(R.id.score);
			holder.praise = (TextView) convertView.findViewById(R.id.praise);
			holder.product = (TextView) convertView.findViewById(R.id.product);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProductForum pf = forumList.get(position);
		// Titles over 12 characters are cut to 12 plus "...", so a 20-character title shows as 15
		// characters.
		if (pf.getTitle().length() > 12) {
			holder.title.setText(pf.getTitle().substring(0, 12) + "...");
		} else {
			holder.title.setText(pf.getTitle());
		}
		// The top icon is set on every row, since each entry in this list is treated as pinned.
		holder.img.setImageResource(R.drawable.icon_top);
		holder.time.setText(pf.getTime());
		holder.content.setText(pf.getContent());
		// Any money value other than "0.00" is shown exactly as given, so "5.00" reads 奖现金5.00元
		// here.
		if (pf.getMoney().equals("0.00")) {
			holder.money.setText("");
		} else {
			holder.money.setText("奖现金" + pf.getMoney() + "元");
		}
		if (pf.getPoints() == 0) {
			holder.score.setText("");
		} else {
			holder.score.setText("奖积分" + pf.getPoints() + "分");
		}
		holder.praise.setText("赞[" + pf.getPraiseTimes() + "]");
		holder.product.setText("[" + pf.getProductName() + "]");

		return convertView;
	}

	private class ViewHolder {
		private ImageView img;
		private TextView title;
		private TextView time;
		private TextView content;
		private TextView money;
		private TextView score;
		private TextView praise;
		private TextView product;
	}

	/**
	 * 删除一项
	 * 
	 * @param pos
	 */
	public void deleteItem(int pos) {
		// pos must be within 0..getCount()-1, and later items move up one place.
		forumList.remove(pos);
		notifyDataSetChanged();
	}

	public void setForumList(List<ProductForum> ForumLists) {
		forumList = ForumLists;
		notifyDataSetChanged();
	}

	public void addForumList(List<ProductForum> ForumLists) {
		// Appends when a list exists and otherwise adopts the given list. Either way the view
		// redraws.
		if (forumList != null) {
			forumList.addAll(ForumLists);
		} else {
			forumList = ForumLists;
		}
		notifyDataSetChanged();
	}
}
