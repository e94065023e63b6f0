/*
 * Shows ChildrenFun posts with name, time and content, where image codes in the content are turned
 * into inline pictures. Whole rows are disabled, so the only interaction is through the Delete and
 * Comment views. Both share the listener from setOnClickListener and carry their row position as a
 * tag. setChildrenFunList swaps in a new list, while addChildrenFunList appends to the current
 * one, as when more pages load.
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.ChildrenFun;
import com.oblenix.eduapp.util.ExpressionUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import java.util.List;

/**
 * ChildrenFun列表Adapter
 */
public class ChildrenFunAdapter extends BaseAdapter {
	private Context mcontext;
	private LayoutInflater mLayoutInflater;
	private List<ChildrenFun> childrenFuns;
	private SharePreferenceUtil sp;
	/** 删除和评论按钮的监听器 **/
	private View.OnClickListener mListener;

	public ChildrenFunAdapter(Context context,
			List<ChildrenFun> items,SharePreferenceUtil sp) {

		mcontext = context;
		mLayoutInflater = LayoutInflater.from(context);
		childrenFuns = items;
		this.sp = sp;
	}

	@Override
	public int getCount() {
		return childrenFuns != null ? childrenFuns.size() : 0;
	}

	@Override
	public ChildrenFun getItem(int position) {
		return childrenFuns.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Together with isEnabled returning false, every row is disabled, so item clicks on whole rows
	 * are not delivered.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.activity_childfun_item,
					null);

			holder.Name = (TextView) convertView.findViewById(R.id.ChildFun_Name);
			holder.Time = (TextView) convertView.findViewById(R.id.ChildFun_Time);
			holder.Content = (TextView) convertView.findViewById(R.id.ChildFun_Content);
			holder.Delete = (LinearLayout) convertView.findViewById(R.id.ChildFun_Delete);
			holder.Comment = (LinearLayout) convertView.findViewById(R.id.ChildFun_Comment);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ChildrenFun childrenFun = childrenFuns.get(position);
		holder.Name.setText(childrenFun.getName());
		holder.Time.setText(childrenFun.getTime());
		// Before matching, ".gif" is replaced with ".png", so "=i12.gif=" becomes "=i12.png=" and
		// matches the pattern of one to three digits.
		SpannableString spannableString = ExpressionUtil.getExpressionString(mcontext , childrenFun.getContent().replace(".gif", ".png") , "=i[0-9]{1,3}.png=");
		holder.Content.setText(spannableString);
		// Delete appears for the post's own author, or when the stored role is 4. Its tag and
		// listener are set only in that case.
		if(sp.getGuid().equals(childrenFun.getUserGuid()) || sp.getRole() == 4){
			holder.Delete.setVisibility(View.VISIBLE);
			holder.Delete.setTag(position);
			holder.Delete.setOnClickListener(mListener);
		}else{
			holder.Delete.setVisibility(View.GONE);
		}
		// When getIsReview is 0 the Comment view is hidden, but its tag and listener are still set
		// for the row.
		if(sp.getIsReview() == 0){
			holder.Comment.setVisibility(View.GONE);
		}else{
			holder.Comment.setVisibility(View.VISIBLE);
		}
		holder.Comment.setTag(position);
		holder.Comment.setOnClickListener(mListener);
		return convertView;
	}
	
	public class ViewHolder {
		public TextView Name;
		public TextView Time;
		public TextView Content;
		public LinearLayout Delete;
		public LinearLayout Comment;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mListener = listener;
	}
	
	public void deleteItem(int position){
		childrenFuns.remove(position);
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces the reference, so later deleteItem and addChildrenFunList calls act on this new
	 * list.
	 */
	public void setChildrenFunList(List<ChildrenFun> childrenFunList){
		childrenFuns = childrenFunList;
		notifyDataSetChanged();
	}
	
	/**
	 * Appends to the list currently held, which may be the caller's own list object, so the caller
	 * sees the added items too.
	 */
	public void addChildrenFunList(List<ChildrenFun> childrenFunList){
		childrenFuns.addAll(childrenFunList);
		notifyDataSetChanged();
	}
}
