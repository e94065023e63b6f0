/*
 * Backs a grid of picked pictures, where each entry is either a web URL or a local file path. Each
 * thumbnail is sized to a fifth of the screen width and carries a delete badge. Tapping a
 * thumbnail opens ReviseViewPictureActivity with every entry turned into a loadable URI and the
 * tapped index. Tapping the badge removes that entry from the shared list. When the last picture
 * goes, it broadcasts "action_imgdel" and hides the grid; with the six-argument constructor it
 * also shows the video button again and disables the send control if the text field is blank.
 */
package com.oblenix.eduapp.adapter.revise;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblenix.eduapp.activity.BaseApplication;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.revise.ReviseViewPictureActivity;
import com.oblenix.eduapp.util.ScreenUtils;
import com.oblenix.eduapp.util.revise.DensityUtil;
import com.oblenix.eduapp.view.ShapedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 适配器
 */
public class ReviseGridViewAddApeakAdapter extends BaseAdapter {
    private List<String> list;
    private LayoutInflater layoutInflater;
    private Context mContext;
    private GridView gridView;

    private TextView mContent;
    private ImageView mVideo;
    private TextView mRight;

    /**
     * mVideo, mRight and mContent are the views updated when the grid becomes empty.
     */
    public ReviseGridViewAddApeakAdapter(Context mContext, List<String> list,
                                         GridView gridView, ImageView mVideo, TextView mRight, TextView mContent) {
        super();
        this.mContext = mContext;
        this.list = list;
        this.gridView = gridView;
        this.mVideo = mVideo;
        this.mRight = mRight;
        this.mContent = mContent;
        layoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * mVideo, mRight and mContent stay null here, so emptying the grid only broadcasts and hides
     * the grid.
     */
    public ReviseGridViewAddApeakAdapter(Context mContext, List<String> list,
                                         GridView gridView) {
        super();
        this.mContext = mContext;
        this.list = list;
        this.gridView = gridView;
        layoutInflater = LayoutInflater.from(mContext);
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int item) {
        return list.get(item);
    }

    public long getItemId(int id) {
        return id;
    }

    static class ViewHolder {
        ShapedImageView mImageView;
        ImageView mDeleteImage;
    }

    /**
     * Shared field overwritten by every getView call; the click listeners use their captured
     * position and the list, not this field.
     */
    ViewHolder holder;

    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(
                    R.layout.revise_gridview_item_of_add_speak, parent, false);
            holder.mImageView = (ShapedImageView) convertView
                    .findViewById(R.id.imageView);
            holder.mDeleteImage = (ImageView) convertView
                    .findViewById(R.id.deleteImage);
            // The cross tags let the badge and the thumbnail reach each other from a clicked view;
            // nothing in this adapter reads them.
            holder.mDeleteImage.setTag(holder.mImageView);
            holder.mImageView.setTag(R.id.id_common, holder.mDeleteImage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (list.get(position).contains("http://") || list.get(position).contains("https://")) {
            BaseApplication.displayPictureImage(holder.mImageView, list.get(position));
        } else {
            BaseApplication.displayPictureImage(holder.mImageView, "file://"
                    + list.get(position));
        }
        // 格式化图片大小
        int width = ScreenUtils.getScreenWidth(mContext);
        // Example: on a 1080 pixel wide screen each thumbnail is 216 by 216 pixels, with a 4 dp
        // left margin.
        int newWidth = width / 5;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                newWidth, newWidth);
        layoutParams.setMargins(DensityUtil.dip2px(mContext, 4.0F), 0, 0, 0);
        holder.mImageView.setLayoutParams(layoutParams);

        // The listeners are replaced on every bind, so a recycled row acts on the position it was
        // last bound to.
        holder.mDeleteImage.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Removes by index from the caller's list, then redraws the grid.
                list.remove(position);
                notifyDataSetChanged();
                if (list.size() == 0) {
                    mContext.sendBroadcast(new Intent("action_imgdel"));
                    gridView.setVisibility(View.GONE);
                    if (mVideo != null) {
                        mVideo.setVisibility(View.VISIBLE);
                    }
                    // 如果内容为空，发送问题按钮颜色变灰
                    if (mContent != null) {
                        String content = mContent.getText().toString()
                                .trim();
                        // Checked after trimming, so a field holding only spaces counts as blank.
                        if (TextUtils.isEmpty(content)) {
                            mRight.setTextColor(Color.parseColor("#FFCCCCCC"));
                            mRight.setEnabled(false);
                        }
                    }
                }
            }
        });
        holder.mImageView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        ReviseViewPictureActivity.class);
                // Builds the same URI form the thumbnails load from, for every entry, so the
                // viewer can page through all pictures.
                ArrayList<String> Urls = new ArrayList<String>();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).contains("http://") || list.get(i).contains("https://")) {
                        Urls.add(list.get(i));
                    } else {
                        Urls.add("file://" + list.get(i));
                    }
                }
                intent.putStringArrayListExtra("Urls", Urls);
                intent.putExtra("type", "view");
                // Gives the viewer the index of the picture to open first.
                intent.putExtra("extra_image", position);
                // NEW_TASK lets startActivity work when mContext is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }

        });

        return convertView;
    }

}
