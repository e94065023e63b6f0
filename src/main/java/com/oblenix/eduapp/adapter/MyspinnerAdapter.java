/*
 * Shows a list of strings as dropdown rows. Each row is coloured by comparing its text with the
 * shared Constant.selectItemContent, so whatever code sets that value before the dropdown redraws
 * decides which row is highlighted.
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.util.Constant;

import java.util.ArrayList;

/**
 * 下拉框文字列表，当前选中的一项（Constant.selectItemContent）高亮。
 */
public class MyspinnerAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> list;
	private LayoutInflater inflater;

	public MyspinnerAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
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
			convertView = inflater.inflate(R.layout.adapter_my_spinner_item, null);
			holder.text = (TextView) convertView.findViewById(R.id.spinnerItemText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String text = list.get(position);
		holder.text.setText(text);
		// Matching is by text, not position, so duplicate strings are all highlighted. When
		// selectItemContent is null, no row matches, because equals(null) returns false.
		if (text.equals(Constant.selectItemContent)) {
			// Both branches set a colour, so a recycled row that was highlighted earlier is reset
			// when it shows another item.
			holder.text.setTextColor(context.getResources().getColor(R.color.title_bar));
		} else {
			holder.text.setTextColor(context.getResources().getColor(R.color.font_color_darkGrey));
		}
		return convertView;
	}

	class ViewHolder {
		TextView text;
	}
}
