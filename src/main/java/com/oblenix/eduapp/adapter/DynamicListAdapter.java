/*
 * Feeds a list of Dynamic activity records into an Android list view, one row per record. getView
 * inflates activity_dynamic_item once per row view and caches its four child views in a ViewHolder
 * tag, so recycled rows skip the lookups. Each row shows the actor name, the time and a sentence
 * chosen by the record's operation type, plus a head image loaded by the image loader. Text that
 * carries user content is run through ExpressionUtil with an emoticon pattern. setDynamicList
 * swaps the backing list and addDynamicList appends to it, and both call notifyDataSetChanged so
 * the view redraws.
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.Dynamic;
import com.oblenix.eduapp.util.ExpressionUtil;
import com.oblenix.eduapp.view.CircularImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 动态列表
 */
public class DynamicListAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context context;
	private List<Dynamic> dynamicList;
	/**
	 * Replaced by the loader passed to the constructor, and getView uses that one.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	/**
	 * The list is kept by reference, not copied, so addDynamicList appends into the caller's own
	 * list.
	 */
	public DynamicListAdapter(Context context, List<Dynamic> dynamicList,
			ImageLoader imageLoader, DisplayImageOptions options) {
		this.context = context;
		this.dynamicList = dynamicList;
		this.imageLoader = imageLoader;
		this.options = options;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.dynamicList.size();
	}

	@Override
	public Dynamic getItem(int position) {
		return this.dynamicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay with a record when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle, so one is inflated and its holder
		// stored as the tag; otherwise the tag from an earlier call is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_dynamic_item, null);
			holder.head = (CircularImage) convertView
					.findViewById(R.id.dynamicHead);
			holder.optName = (TextView) convertView.findViewById(R.id.optName);
			holder.optContent = (TextView) convertView
					.findViewById(R.id.optContent);
			holder.optTime = (TextView) convertView.findViewById(R.id.optTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getOptType must not be null, since equals is called on it. Each branch below builds the
		// sentence for one type, and a type that matches none clears the text.
		Dynamic dynamic = getItem(position);
		// 姓名
		holder.optName.setText(dynamic.getOptName());
		// 时间
		holder.optTime.setText(dynamic.getAddTime());
		// 内容
		if (dynamic.getOptType().equals("blog_share")) {

			holder.optContent.setText("分享了我的日志" + "《" + dynamic.getObjContent()
					+ "》");
		} else if (dynamic.getOptType().equals("blog_reprint")) {
			holder.optContent.setText("转载了我的日志" + "《" + dynamic.getObjContent()
					+ "》");
		} else if (dynamic.getOptType().equals("blog_comment")) {
			String cont = "评论了我的日志" + "《" + dynamic.getObjContent() + "》"
					+ ":\"" + dynamic.getContent() + "\"";
			// Tokens written with .gif become .png so they fit the pattern given to
			// ExpressionUtil, which only accepts png; for example =i12.gif= becomes =i12.png=. The
			// same step repeats in each branch below that appends user content.
			cont = cont.replace(".gif", ".png");
			holder.optContent.setText(ExpressionUtil.getExpressionString(
					context, cont, "=i[0-9]{1,3}.png="));
		} else if (dynamic.getOptType().equals("image_comment")) {
			String cont = "评论了我的相册《" + dynamic.getAlbumName() + "》" + ":\""
					+ dynamic.getContent() + "\"";
			cont = cont.replace(".gif", ".png");
			holder.optContent.setText(ExpressionUtil.getExpressionString(
					context, cont, "=i[0-9]{1,3}.png="));
		} else if (dynamic.getOptType().equals("speak_comment")) {
			String cont = "评论了我的说说\"" + dynamic.getObjContent() + "\":"
					+ dynamic.getContent();
			cont = cont.replace(".gif", ".png");
			holder.optContent.setText(ExpressionUtil.getExpressionString(
					context, cont, "=i[0-9]{1,3}.png="));
		} else if (dynamic.getOptType().equals("funny_comment")) {
			String cont = "评论了我的童言趣事" + ":" + dynamic.getContent();
			cont = cont.replace(".gif", ".png");
			holder.optContent.setText(ExpressionUtil.getExpressionString(
					context, cont, "=i[0-9]{1,3}.png="));
		} else if (dynamic.getOptType().equals("access")) {
			holder.optContent.setText("访问了我的主页");
		} else if (dynamic.getOptType().equals("message")) {
			String cont = "给我留言:" + dynamic.getContent();
			cont = cont.replace(".gif", ".png");
			holder.optContent.setText(ExpressionUtil.getExpressionString(
					context, cont, "=i[0-9]{1,3}.png="));
		} else if (dynamic.getOptType().equals("topic_reply")) {
			String cont = "回复了我的帖子\"" + dynamic.getObjContent() + "\":"
					+ dynamic.getContent();
			cont = cont.replace(".gif", ".png");
			holder.optContent.setText(ExpressionUtil.getExpressionString(
					context, cont, "=i[0-9]{1,3}.png="));
		} else if (dynamic.getOptType().equals("reply_quote")) {
			String cont = "回复了我对\"" + dynamic.getObjContent() + "...\""
					+ "帖子的评论" + dynamic.getContent();
			cont = cont.replace(".gif", ".png");
			holder.optContent.setText(ExpressionUtil.getExpressionString(
					context, cont, "=i[0-9]{1,3}.png="));
		}else if(dynamic.getOptType().equals("topic_praise")){
			String cont = "赞了我的帖子\"" + dynamic.getObjContent() + "...\"";
			cont = cont.replace(".gif", ".png");
			holder.optContent.setText(ExpressionUtil.getExpressionString(
					context, cont, "=i[0-9]{1,3}.png="));
		} else {
			// Clearing is needed because a recycled row would otherwise keep the previous record's
			// text.
			holder.optContent.setText("");
		}

		// Called for every row, recycled or not, so the head image follows the current record; no
		// listeners are passed.
		imageLoader.displayImage(dynamic.getHeadUrl(), holder.head, options,
				null, null);
		return convertView;
	}

	/**
	 * Holds the row's child views so findViewById runs once per inflated row.
	 */
	public class ViewHolder {
		TextView optName;
		TextView optContent;
		TextView optTime;
		CircularImage head;
	}

	/**
	 * Swaps in a new list by reference, and later appends go into this list.
	 */
	public void setDynamicList(List<Dynamic> list) {
		this.dynamicList = list;
		this.notifyDataSetChanged();
	}

	public void addDynamicList(List<Dynamic> list) {
		this.dynamicList.addAll(list);
		this.notifyDataSetChanged();
	}

}
