/*
 * Feeds a spinner with the group names taken from each map's "name" entry. The name equal to
 * Constant.selectItemContent is coloured with title_bar and all others dark grey.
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

import java.util.List;
import java.util.Map;

/**
 * 通讯录分组下拉框：每行显示 map 的 "name"，当前选中的一项（Constant.selectItemContent）高亮。
 */
public class MyContactSpinnerAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;

	public MyContactSpinnerAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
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
			convertView = inflater.inflate(R.layout.adapter_my_contact_spinner_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.spinnerItemText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each map needs a non-null "name"; its toString is both the label and the value compared
		// with the selection.
		String name = list.get(position).get("name").toString();
		holder.name.setText(name);
		// The colour is set in both branches because a recycled view keeps the previous row's
		// colour. Matching is by name, so two groups with the same name would both highlight.
		if (name.equals(Constant.selectItemContent)) {
			holder.name.setTextColor(context.getResources().getColor(R.color.title_bar));
		} else {
			holder.name.setTextColor(context.getResources().getColor(R.color.font_color_darkGrey));
		}
		return convertView;
	}

	class ViewHolder {
		TextView name;
	}
}
