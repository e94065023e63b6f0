/*
 * Lists product forum posts, inflating a fresh row on every call. Each row shows an image, a title
 * cut to 12 characters, time, content, cash and points rewards, praise count and product name. The
 * reward fields are blanked when the reward is zero.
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
import com.oblenix.eduapp.entity.ProductForum;

import java.util.List;

public class PrizeReviewListAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private Context mcontext;
	private List<ProductForum> forumList;

	public PrizeReviewListAdapter(Context mcontext, List<ProductForum> forumList,int topForumNum) {
		this.mcontext = mcontext;
		this.mLayoutInflater = LayoutInflater.from(mcontext);
		this.forumList = forumList;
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
			// A new row is inflated every time and convertView is ignored, so no values linger
			// from a recycled row.
			convertView = mLayoutInflater.inflate(R.layout.activity_prizereview_item, null);
			ImageView img = (ImageView)convertView.findViewById(R.id.img);
			TextView title=(TextView)convertView.findViewById(R.id.title);
			TextView time=(TextView)convertView.findViewById(R.id.time);
			TextView content=(TextView)convertView.findViewById(R.id.content);
			TextView money=(TextView)convertView.findViewById(R.id.money);
			TextView score=(TextView)convertView.findViewById(R.id.score);
			TextView praise=(TextView)convertView.findViewById(R.id.praise);
			TextView product=(TextView)convertView.findViewById(R.id.product);
		ProductForum forum = forumList.get(position);
		// Same rule as notices: over 12 characters keeps the first 12 plus "...".
		if(forum.getTitle().length()>12)
			title.setText(forum.getTitle().substring(0, 12)+"...");
		else
			title.setText(forum.getTitle());
			BaseApplication.displayPictureImage(img,forum.getFirstImg());
			time.setText(forum.getTime());
			content.setText(forum.getContent());
		// Only the exact text "0.00" blanks the field. "10.00" shows as "奖现金10元", while "5.50" has
		// no ".00" and shows as "奖现金5.50元".
		if(forum.getMoney().equals("0.00"))
			money.setText("");
		else
			money.setText("奖现金"+forum.getMoney().replace(".00", "")+"元");
		// Zero points blank the field; 20 points shows "奖积分20分".
		if(forum.getPoints()==0)
			score.setText("");
		else
			score.setText("奖积分"+forum.getPoints()+"分");
		// A praise count of 3 shows as "赞[3]".
		praise.setText("赞["+forum.getPraiseTimes()+"]");
		product.setText("["+forum.getProductName()+"]");
		return convertView;
	}

	public void setForumList(List<ProductForum> forumList, int topForumNum) {
		// Swaps the list reference; a null list yields zero rows through getCount.
		this.forumList = forumList;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private TextView content;
		private ImageView img;
		private TextView money;
		private TextView praise;
		private TextView product;
		private TextView score;
		private TextView time;
		private TextView title;
	}
}
