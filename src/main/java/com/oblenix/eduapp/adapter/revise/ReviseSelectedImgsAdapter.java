/*
 * Draws a grid of local images from a list of paths, pairing each cell with the Boolean at the
 * same index in a second list. Both lists are held by reference, so the activity changes the
 * caller's lists and then redraws. getView only reads the flags and never writes them.
 */
package com.oblenix.eduapp.adapter.revise;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.oblenix.eduapp.activity.BaseApplication;
import com.oblenix.eduapp.activity.R;

import java.util.List;

/**
 * 选择本地图片网格。flags holds one entry per path, by index; the activity changes it on item
 * click and calls notifyDataSetChanged, and each cell's tick mirrors it.
 */
public class ReviseSelectedImgsAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> list;
    private List<Boolean> flags;
    private LayoutInflater inflater;

    public ReviseSelectedImgsAdapter(Context context, List<String> list, List<Boolean> flags) {
        this.mContext = context;
        this.list = list;
        this.flags = flags;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The count follows the path list alone; the flags list may be shorter.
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
            convertView = inflater.inflate(R.layout.adapter_revise_selected_imgs_item, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.localImg);
            holder.check = (CheckBox) convertView.findViewById(R.id.localImgCheck);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BaseApplication.displayPictureImage(holder.image, "file://" + list.get(position));
        // The size test runs first and short-circuits, so a position at or past the end of flags
        // shows unticked instead of throwing. For example, with 5 paths and 3 flags, cells 3 and 4
        // are unticked.
        holder.check.setChecked(position < flags.size() && flags.get(position));
        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        CheckBox check;
    }
}
