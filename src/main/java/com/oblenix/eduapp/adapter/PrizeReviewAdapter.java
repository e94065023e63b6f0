/*
 * Draws prize review tiles from maps keyed "content", "prizeImg" and "userName". Two marker
 * contents, "许个愿望吧" and "更多获奖展示", get a local drawable and centred text. Every other entry loads
 * its image through BaseApplication.displayPictureImage and shows "userName:content", cut to fit.
 * Views are reused through a ViewHolder kept in the tag.
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblenix.eduapp.activity.BaseApplication;
import com.oblenix.eduapp.activity.R;

import java.util.List;
import java.util.Map;

public class PrizeReviewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<Map<String, String>> mList;

    public PrizeReviewAdapter(Context context, List<Map<String, String>> mList) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Map<String, String> getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Passing the parent with attach false lets the parent's layout params apply without
            // adding the row to it.
            convertView = inflater.inflate(R.layout.activity_integralparadise_prizereview_item, parent, false);
            viewHolder = new ViewHolder();
            assert convertView != null;
            viewHolder.prizeImg = (ImageView) convertView.findViewById(R.id.prizeImg);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.userName);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            // The layout's own gravity is saved once, so a recycled row that was centred for a
            // marker tile can be put back.
            viewHolder.contentGravity = viewHolder.content.getGravity();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Marker entries are matched by their exact content text.
        if (mList.get(position).get("content").toString().equals("许个愿望吧")) {
            viewHolder.prizeImg.setImageResource(R.drawable.jifen_wish);
            viewHolder.content.setText("许个愿望吧");
            viewHolder.content.setGravity(Gravity.CENTER);
        } else if (mList.get(position).get("content").toString().equals("更多获奖展示")) {
            viewHolder.prizeImg.setImageResource(R.drawable.jifen_more);
            viewHolder.content.setText("更多获奖展示");
            viewHolder.content.setGravity(Gravity.CENTER);
        } else {
            // Restores the saved gravity, since a recycled row may still be centred from a marker
            // tile.
            viewHolder.content.setGravity(viewHolder.contentGravity);
            BaseApplication.displayPictureImage(viewHolder.prizeImg, mList.get(position).get("prizeImg").toString());
            // "userName:" prefix, dropped when the user name is the string "null"
            int length = (mList.get(position).get("userName").toString() + ":").replace("null:", "").length();
            // For user "张三" the prefix "张三:" is 3 characters, so content up to 8 characters shows
            // whole. With 10 characters the total is 13, above 11, so the first 12 combined
            // characters plus "..." are shown.
            if ((mList.get(position).get("content").toString().length() + length) > 11) {
                viewHolder.content.setText(((mList.get(position).get("userName").toString() + ":").replace("null:", "")
                        + mList.get(position).get("content").toString()).substring(0, 12) + "...");
            } else {
                viewHolder.content.setText((mList.get(position).get("userName").toString() + ":").replace("null:", "")
                        + mList.get(position).get("content").toString());
            }
        }
        return convertView;
    }

    /**
     * Replaces the reference and redraws; a null list yields zero rows through getCount.
     */
    public void setMList(List<Map<String, String>> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView prizeImg;
        TextView userName, content;
        int contentGravity;
    }
}
