/*
 * Feeds a list of ProductForum posts into a list view, one row per post built from
 * activity_productforum_item. getView fills the title, a pinned or featured badge, time, content,
 * cash and points reward labels, praise count, product name and an optional first image, which is
 * loaded through BaseApplication.displayPictureImage. The list is held by reference from the
 * caller, and setForumList swaps it and asks the view to redraw.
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

/**
 * 产品论坛adapter
 *
 */
public class ProductForumAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private Context mcontext;
	// 产品论坛列表
	private List<ProductForum> forumList;

	/**
	 * The products list is kept by reference, and a null list shows as zero rows through getCount.
	 */
	public ProductForumAdapter(Context context, List<ProductForum> products,
			int topForumNum) {
		mcontext = context;
		mLayoutInflater = LayoutInflater.from(mcontext);
		forumList = products;
	}

	@Override
	public int getCount() {
		return forumList != null ? forumList.size() : 0;
	}

	@Override
	public ProductForum getItem(int position) {
		// Position must lie in 0..getCount()-1.
		return forumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Each call inflates a new row and looks up its views, so the ViewHolder here is local and
		// never stored as a tag.
		convertView = mLayoutInflater.inflate(
				R.layout.activity_productforum_item, null);
		holder = new ViewHolder();
		holder.img = (ImageView) convertView.findViewById(R.id.img);
		holder.title = (TextView) convertView.findViewById(R.id.title);
		holder.time = (TextView) convertView.findViewById(R.id.time);
		holder.content = (TextView) convertView.findViewById(R.id.content);
		holder.money = (TextView) convertView.findViewById(R.id.money);
		holder.score = (TextView) convertView.findViewById(R.id.score);
		holder.praise = (TextView) convertView.findViewById(R.id.praise);
		holder.product = (TextView) convertView.findViewById(R.id.product);
		holder.firstImg = (ImageView) convertView.findViewById(R.id.firstImg);

		ProductForum pf = forumList.get(position);
		// Titles longer than 12 characters are cut, so a 15-character title shows its first 12
		// characters plus "...". A title of exactly 12 characters shows unchanged.
		if (pf.getTitle().length() > 12) {
			holder.title.setText(pf.getTitle().substring(0, 12) + "...");
		} else {
			holder.title.setText(pf.getTitle());
		}
		// The pinned flag is checked before the featured flag, so a post with both set to 1 gets
		// the top icon.
		if (pf.getIsTop() == 1) {
			// 置顶
			holder.img.setImageResource(R.drawable.icon_top);
		} else if (pf.getIsFine() == 1) {
			// 加精
			holder.img.setImageResource(R.drawable.icon_best);
		} else {
			holder.img.setBackgroundDrawable(null);
		}
		holder.time.setText(pf.getTime());
		holder.content.setText(pf.getContent());
		// Money is compared as the exact string "0.00". Any other value has ".00" removed, so
		// "5.00" shows as 奖现金5元 while "5.50" stays 奖现金5.50元.
		if (pf.getMoney().equals("0.00")) {
			holder.money.setText("");
		} else {
			holder.money.setText("奖现金"
					+ pf.getMoney().replace(".00", "") + "元");
		}
		// Zero points leave the score label empty rather than showing 0.
		if (pf.getPoints() == 0) {
			holder.score.setText("");
		} else {
			holder.score.setText("奖积分" + pf.getPoints() + "分");
		}
		holder.praise.setText("赞[" + pf.getPraiseTimes() + "]");
		holder.product.setText("[" + pf.getProductName() + "]");

		// The first-image view is hidden when the URL is null or empty, and otherwise shown and
		// loaded.
		if (pf.getFirstImg() != null && pf.getFirstImg().length() > 0) {
			holder.firstImg.setVisibility(View.VISIBLE);
			BaseApplication.displayPictureImage(holder.firstImg,
					pf.getFirstImg());
		} else {
			holder.firstImg.setVisibility(View.GONE);
		}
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
		private ImageView firstImg;
	}

	/**
	 * Replaces the backing list and triggers a redraw. Passing null yields an empty list view.
	 */
	public void setForumList(List<ProductForum> products, int topForumNum) {
		forumList = products;
		notifyDataSetChanged();
	}

}
