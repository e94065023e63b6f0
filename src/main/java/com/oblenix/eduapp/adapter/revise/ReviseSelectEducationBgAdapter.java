/*
 * Shows education levels as rows and keeps one selected index. setChecked stores the index and
 * redraws, and getView ticks and colours the row whose position equals it. Only one position can
 * match, so choosing a new index unticks the old row on the next draw.
 */
package com.oblenix.eduapp.adapter.revise;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;

import java.util.ArrayList;

/**
 * 选择学历列表，单选：选中的一项打勾并高亮。
 */
public class ReviseSelectEducationBgAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> list;
    private LayoutInflater inflater;
    /** 选中项，-1 表示未选 */
    private int checkedIndex = -1;

    public ReviseSelectEducationBgAdapter(Context context, ArrayList<String> list) {
        this.mContext = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 选中第 index 项（数据下标，不含列表头）
     */
    public void setChecked(int index) {
        // Any index outside 0 to size-1, such as -1, leaves every row unticked. Example: with one
        // header row, a click at list position 3 means setChecked(2).
        this.checkedIndex = index;
        notifyDataSetChanged();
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
            convertView = inflater.inflate(R.layout.adapter_revise_select_education_bg_item, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.eduBgName);
            holder.check = (CheckBox) convertView.findViewById(R.id.eduBgCheck);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(list.get(position));
        boolean checked = position == checkedIndex;
        // Set on every bind, true or false, so recycled rows lose a tick from an item they showed
        // before. The adapter sets no listener on the box, so tapping it does not change
        // checkedIndex.
        holder.check.setChecked(checked);
        holder.name.setTextColor(mContext.getResources().getColor(
                checked ? R.color.title_bar : R.color.font_color_darkGrey));
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        CheckBox check;
    }
}
