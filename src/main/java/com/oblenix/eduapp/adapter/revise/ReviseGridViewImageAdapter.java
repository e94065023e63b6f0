/*
 * Binds AlbumModel thumbnails into grid cells, using two flags fixed at construction. scrollState
 * chooses between loading each thumbnail with a corner value of 4 and showing a placeholder.
 * isEdit shows or hides each cell's CheckBox. Since neither flag has a setter, a change of scroll
 * or edit state needs a new adapter. The box only mirrors model.isChecked; this code never writes
 * that field.
 */
package com.oblenix.eduapp.adapter.revise;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.revise.AlbumModel;
import com.oblenix.eduapp.util.revise.MyImageLoader;

import java.util.List;

/**
 * 相册详情中一天的缩略图网格。In edit mode each cell shows its isChecked state; the grid's item
 * click (in ReviseClassAlbumDetailAdapter) toggles it. While the list is scrolling no image is
 * requested, the cell shows the default picture until the next redraw.
 */
public class ReviseGridViewImageAdapter extends BaseAdapter {

    private Context mContext;
    private List<AlbumModel> list;
    private LayoutInflater inflater;
    /**
     * True while the list is scrolling; while it is set, getView requests no images.
     */
    private boolean scrollState;
    private boolean isEdit;

    public ReviseGridViewImageAdapter(Context context, List<AlbumModel> list, boolean scrollState, boolean isEdit) {
        this.mContext = context;
        this.list = list;
        this.scrollState = scrollState;
        this.isEdit = isEdit;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid.
        return list == null ? 0 : list.size();
    }

    @Override
    public AlbumModel getItem(int position) {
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
            convertView = inflater.inflate(R.layout.adapter_revise_grid_view_image_item, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.albumImage);
            holder.check = (CheckBox) convertView.findViewById(R.id.albumImageCheck);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AlbumModel model = list.get(position);
        if (scrollState) {
            // 滑动中不加载图片
            Glide.clear(holder.image);
            holder.image.setImageResource(R.drawable.img_default);
        } else {
            MyImageLoader.loadCornersImage(mContext, holder.image, model.getThumbImg(), 4);
        }
        if (isEdit) {
            holder.check.setVisibility(View.VISIBLE);
            // The model's flag is read on every bind, so a recycled cell shows its new item's
            // state rather than the previous one's.
            holder.check.setChecked(model.isChecked);
        } else {
            holder.check.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        CheckBox check;
    }
}
