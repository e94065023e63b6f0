/*
 * Shows one row per diet period with its date and menu text. Every call inflates a fresh row, so
 * no state carries over between rows. When a period has no menu, role 3 sees an orange "点击编辑食谱"
 * hint over empty text, and every other role sees the text "暂无食谱".
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.NutritionalDiet;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class NutritionalDietAdapter extends BaseAdapter {
	/**
	 * The empty initial list is replaced by the constructor argument.
	 */
	private List<NutritionalDiet> dietList = new ArrayList<NutritionalDiet>();
	private LayoutInflater inflater;
	private Context context;
	private SharePreferenceUtil sp;
	
	public NutritionalDietAdapter(Context context,List<NutritionalDiet> dietList,SharePreferenceUtil sp) {
		super();
		this.context = context;
		this.dietList = dietList;
		this.sp = sp;
		
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return dietList.size();
	}

	@Override
	public NutritionalDiet getItem(int position) {
		return dietList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so each call pays for a new inflation and lookups.
		convertView = inflater.inflate(R.layout.activity_nutritionaldiet_item, null);
		
		TextView week = (TextView) convertView.findViewById(R.id.week);
		TextView date = (TextView) convertView.findViewById(R.id.date);
		TextView content = (TextView) convertView.findViewById(R.id.content);
		
		NutritionalDiet diet = dietList.get(position);
		week.setText(diet.getPeriods());
		date.setText(diet.getTime());
		// Null and empty content are treated alike as having no menu.
		if ((diet.getContent()!=null) && diet.getContent().length() > 0){
			content.setText(diet.getContent());
		}else{
			if (sp.getRole() == 3){
				// Text is cleared so the hint can show.
				content.setText("");
				content.setHint("点击编辑食谱");
				content.setHintTextColor(context.getResources().getColor(R.color.font_color_Orange));
			}else{
				content.setText("暂无食谱");
			}
		}
		
		return convertView;
	}
	
	public void setDietList(List<NutritionalDiet> dietList){
		this.dietList = dietList;
		notifyDataSetChanged();
	}
}
