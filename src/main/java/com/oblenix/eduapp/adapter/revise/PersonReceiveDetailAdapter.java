/*
 * Fills a non-clickable three-column list from maps holding "depClassName" and "reciveUserName",
 * where reciveUserName packs a name and a total separated by spaces. getView splits that string,
 * picks a smaller text size for long values, and writes class, name and total into a reused row.
 */
package com.oblenix.eduapp.adapter.revise;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.util.revise.DensityUtil;

import java.util.List;
import java.util.Map;

public class PersonReceiveDetailAdapter extends BaseAdapter {

	private List<Map<String, String>> list;
	private Context context;
	private LayoutInflater inflater;

	public PersonReceiveDetailAdapter(Context context,
			List<Map<String, String>> list) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
			convertView = inflater.inflate(R.layout.dialog_listitem_unclick,
					null);

			holder.depClassName = (TextView) convertView
					.findViewById(R.id.Text1);
			holder.reciveUserName = (TextView) convertView
					.findViewById(R.id.Text2);
			holder.total = (TextView) convertView.findViewById(R.id.Text3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, String> item = list.get(position);
		String depClassName = item.get("depClassName");
		String reciveUserName = item.get("reciveUserName");
		// The string is split on single spaces, with the last token as total and the first as
		// name, so "a b 12" gives name "a" and total "12"; a string with no space puts the same
		// text in both columns.
		String total = reciveUserName.split(" ")[reciveUserName.split(" ").length-1];
		String name=reciveUserName.split(" ")[0];
		
		// Strings over 8 characters get size 3 and the rest size 6, both passed through sp2px;
		// both branches set all three views because recycled rows keep the previous size.
		if(reciveUserName.length()>8){
			
			holder.depClassName.setTextSize(
					DensityUtil.sp2px(context, 3.0F));
			holder.reciveUserName.setTextSize(
					DensityUtil.sp2px(context, 3.0F));
			holder.total.setTextSize(
					DensityUtil.sp2px(context, 3.0F));
		}else{
			
			holder.depClassName.setTextSize(
					DensityUtil.sp2px(context, 6.0F));
			holder.reciveUserName.setTextSize(
					DensityUtil.sp2px(context, 6.0F));
			holder.total.setTextSize(
					DensityUtil.sp2px(context, 6.0F));
		}
		if (total != null) {
			holder.total.setText(total);
		}
		holder.depClassName.setText(depClassName);
		if (name!= null) {
			holder.reciveUserName.setText(name);
		}
		

		return convertView;
	}

	public class ViewHolder {
		private TextView depClassName;
		private TextView reciveUserName;
		private TextView total;

	}
}
