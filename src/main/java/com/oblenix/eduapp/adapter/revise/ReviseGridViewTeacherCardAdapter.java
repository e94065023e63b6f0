/*
 * Lays out one person's check records for a day as square picture cells with a time label. The
 * side length is worked out once in the constructor from the screen width and applied to every
 * image in getView. chkType chooses between fixed icons and the record's photo, which is loaded
 * through BaseApplication.
 */
package com.oblenix.eduapp.adapter.revise;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oblenix.eduapp.activity.BaseApplication;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.revise.Mjk;
import com.oblenix.eduapp.util.ScreenUtils;
import com.oblenix.eduapp.util.revise.DensityUtil;
import com.oblenix.eduapp.view.ShapedImageView;

import java.util.ArrayList;

/**
 * 某人当天的检卡记录格子：照片（请假、签到为固定图标）加检卡时间。Same cells as
 * ReviseCardRecordGridViewAdapter, with the cell size worked out here.
 */
public class ReviseGridViewTeacherCardAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Mjk> list;
    private LayoutInflater layoutInflater;
    /** 图片边长（像素） */
    private int size;

    public ReviseGridViewTeacherCardAdapter(Context mContext, ArrayList<Mjk> list) {
        this.mContext = mContext;
        this.list = list;
        layoutInflater = LayoutInflater.from(mContext);
        // Same cell width as the day rows: five sixths of the screen minus 32dp, over 3 columns.
        int screenWidth = ScreenUtils.getScreenWidth(mContext);
        // The cast truncates. Example: with a 1080 px screen and dip2px returning 96, 1080 / 6.2 *
        // 5 is 870.97, minus 96 is 774.97, and over 3 is 258.32, so each image is 258 px square.
        size = (int) ((screenWidth / 6.2 * 5 - DensityUtil.dip2px(mContext, 32)) / 3);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Mjk getItem(int position) {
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
            convertView = layoutInflater.inflate(R.layout.adapter_revise_grid_view_teacher_card_item, parent, false);
            holder.image = (ShapedImageView) convertView.findViewById(R.id.cardImage);
            holder.time = (TextView) convertView.findViewById(R.id.cardTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Mjk mjk = list.get(position);
        // chkTimeStr is shown exactly as given, with no formatting here.
        holder.time.setText(mjk.chkTimeStr);

        // New params on each bind fix the image at size by size and centre it horizontally,
        // whatever size the layout file gives it.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        holder.image.setLayoutParams(layoutParams);

        // chkType 3 请假, 2 签到, 其余为刷卡照片
        if (mjk.chkType == 3) {
            holder.image.setImageResource(R.drawable.card_qingjia);
        } else if (mjk.chkType == 2) {
            holder.image.setImageResource(R.drawable.card_qiandao);
        } else {
            // Every other chkType value loads mjk.imgs as the photo, which replaces an icon a
            // recycled cell may still show.
            BaseApplication.displayPictureImage(holder.image, mjk.imgs);
        }
        return convertView;
    }

    static class ViewHolder {
        ShapedImageView image;
        TextView time;
    }
}
