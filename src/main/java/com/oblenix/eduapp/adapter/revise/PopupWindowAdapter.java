/*
 * Lists a fixed array of strings and marks one row, chosen by index through either
 * setSelectedPosition. The marked row uses the title colour and can also show a ticked CheckBox.
 * Neither setter calls notifyDataSetChanged, so the caller must refresh the list or set the
 * selection before it is first shown.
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

/**
 * 下拉弹窗的文字列表。The selected row is shown in the title colour; with showCheck set it also
 * carries a tick.
 */
public class PopupWindowAdapter extends BaseAdapter {

    private Context mContext;
    private String[] list;
    private LayoutInflater inflater;
    /** 选中的位置，-1 表示无 */
    private int selectedPosition = -1;
    private boolean showCheck;

    public PopupWindowAdapter(Context context, String[] list) {
        this.mContext = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 设置选中项（文字高亮）
     */
    public void setSelectedPosition(int position) {
        // showCheck keeps whatever the two-argument setter last stored, so calling this after
        // setSelectedPosition(i, true) still ticks the new row.
        this.selectedPosition = position;
    }

    /**
     * 设置选中项，showCheck 为 true 时选中项同时打勾
     */
    public void setSelectedPosition(int position, boolean showCheck) {
        this.selectedPosition = position;
        this.showCheck = showCheck;
    }

    @Override
    public int getCount() {
        return list.length;
    }

    @Override
    public String getItem(int position) {
        return list[position];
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
            convertView = inflater.inflate(R.layout.adapter_popup_window_item, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.popupItemText);
            holder.check = (CheckBox) convertView.findViewById(R.id.popupItemCheck);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.text.setText(list[position]);
        // With selectedPosition at -1, or past the end of the array, no row matches and every row
        // is grey.
        boolean selected = position == selectedPosition;
        holder.text.setTextColor(mContext.getResources().getColor(
                selected ? R.color.title_bar : R.color.font_color_darkGrey));
        // The box shows only when both are true. Every other row hides its box with GONE, which
        // also clears a tick left on a recycled row.
        if (showCheck && selected) {
            holder.check.setVisibility(View.VISIBLE);
            // The check is only ever set to true here; hidden boxes keep whatever state they had.
            holder.check.setChecked(true);
        } else {
            holder.check.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView text;
        CheckBox check;
    }
}
