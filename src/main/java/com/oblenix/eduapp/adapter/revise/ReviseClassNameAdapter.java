/*
 * Grid adapter that shows class names and highlights the selected ones: one position in single
 * mode, several in multi mode. Each setter stores its value and calls notifyDataSetChanged.
 * getView then restyles every visible cell from the current mode, selectPosition and
 * selectPositionList.
 */
package com.oblenix.eduapp.adapter.revise;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.oblenix.eduapp.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级列表的gridVew布局
 */

public class ReviseClassNameAdapter extends BaseAdapter {
    private List<String> list;
    private Context mContext;
    private LayoutInflater layoutInflater;
    /**
     * Selected positions are stored as decimal strings, so position 2 matches an entry "2".
     */
    List<String> selectPositionList = new ArrayList<>();
    /**
     * Starts in single mode; setIsRadio(false) switches to the multi-select list.
     */
    private boolean isRadio = true;

    public ReviseClassNameAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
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

    /**
     * Defaults to 0, so in single mode the first cell is highlighted until another position is
     * set.
     */
    private int selectPosition;

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
    }

    private int size;

    public void setIsRadio(boolean isRadio) {
        this.isRadio = isRadio;
        notifyDataSetChanged();
    }

    /**
     * The list is kept by reference, so later changes made by the caller show only after another
     * refresh.
     */
    public void setSelectPositionList(List<String> selectPositionList) {
        this.selectPositionList = selectPositionList;
        notifyDataSetChanged();
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A new cell gets a ViewHolder bound through ButterKnife; a recycled cell takes its holder
        // from the tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout
                    .adapter_gridview_item_of_class_name, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.mTitle.setText(list.get(position));
        // Each branch sets both the background and the text color on every bind, so a recycled
        // cell never keeps another cell's highlight.
        if (isRadio) {
            //单选
            if (position == selectPosition) {
                // In single mode the selected cell gets the orange background and the title_bar
                // text color; every other cell gets the e8 background and dark grey text.
                viewHolder.mBgLayout.setBackgroundResource(R.drawable.corners_bg_orange);
                viewHolder.mTitle.setTextColor(mContext.getResources().getColor(R.color.title_bar));
            } else {
                viewHolder.mBgLayout.setBackgroundResource(R.drawable.corners_bg_e8);
                viewHolder.mTitle.setTextColor(mContext.getResources().getColor(R.color.font_color_darkGrey));
            }
        } else {
            // Multi mode highlights any position found in selectPositionList, with Orange text.
            // Unselected colors are set first, so an empty list shows every item unselected.
            viewHolder.mBgLayout.setBackgroundResource(R.drawable.corners_bg_e8);
            viewHolder.mTitle.setTextColor(mContext.getResources().getColor(R.color.font_color_darkGrey));
            // The contains test does not depend on i, so the outcome matches a single contains
            // check: a listed position is styled as selected and breaks out on the first pass.
            for (int i = 0; i < selectPositionList.size(); i++) {
                //多选
                if (selectPositionList.contains(position + "")) {
                    viewHolder.mBgLayout.setBackgroundResource(R.drawable.corners_bg_orange);
                    viewHolder.mTitle.setTextColor(mContext.getResources().getColor(R.color.Orange));
                    break;
                } else {
                    viewHolder.mBgLayout.setBackgroundResource(R.drawable.corners_bg_e8);
                    viewHolder.mTitle.setTextColor(mContext.getResources().getColor(R.color.font_color_darkGrey));
                }
            }
        }
        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.bgLayout)
        LinearLayout mBgLayout;
        @Bind(R.id.title)
        TextView mTitle;

        /**
         * ButterKnife fills mBgLayout and mTitle from the cell view through the matching
         * ViewBinder.
         */
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
