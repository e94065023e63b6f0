/*
 * Shows each string of the held list as one row of a plain text dropdown. getView inflates a row
 * only when none is recycled, then looks up and fills its single TextView.
 */
package com.oblenix.eduapp.adapter.revise;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;

import java.util.ArrayList;

/**
 * 考勤下拉列表：班级或岗位名称。The caller's list is kept and refilled in place.
 */
public class RecordDepartAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> list;
    private LayoutInflater inflater;

    public RecordDepartAdapter(Context context, ArrayList<String> list) {
        this.mContext = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The count is read live from the caller's list, so refilling that list and calling
        // notifyDataSetChanged updates the dropdown.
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
        TextView name;
        if (convertView == null) {
            // attachToRoot false keeps the row's own layout params without adding it to the
            // parent; the list adds it.
            convertView = inflater.inflate(R.layout.adapter_record_depart_item, parent, false);
        }
        // Looked up on every bind, since no holder is tagged on the row.
        name = (TextView) convertView.findViewById(R.id.departName);
        name.setText(list.get(position));
        return convertView;
    }
}
