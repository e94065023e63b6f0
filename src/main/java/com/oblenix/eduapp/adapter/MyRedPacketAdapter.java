/*
 * Feeds a list view with the user's red packets, keeping each row's looked-up views in a
 * ViewHolder stored as the row's tag so recycled rows skip the lookups. getView gives each packet
 * one of two looks based on its isOpen flag. Opened packets get the "over" background, white text
 * and their exchange time. All others get the default background, garden-coloured names and a red
 * action label. Each of the three list methods changes or replaces the backing list and then calls
 * notifyDataSetChanged so the list redraws.
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.MyRedPacket;

import java.util.List;

/**
 * 我的红包Adapter
 *
 */
public class MyRedPacketAdapter extends BaseAdapter {
    private Context context;
    private List<MyRedPacket> redPacketList;
    /**
     * Built once from the constructor's context and reused for every row inflation.
     */
    private LayoutInflater inflater;

    /**
     * The caller's list is stored as is, not copied, so deleteAll and addRedPacketList change that
     * same list object.
     */
    public MyRedPacketAdapter(Context context, List<MyRedPacket> redPacketList) {
        this.context = context;
        this.redPacketList = redPacketList;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return redPacketList.size();
    }

    @Override
    public MyRedPacket getItem(int position) {
        return redPacketList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means no recycled row is available, so one is inflated and its holder
        // is attached; otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.activity_integralparadise_myredpacket_item, null);
            holder.myPacketBg = (LinearLayout) convertView.findViewById(R.id.myPacketBg);
            holder.packetName = (TextView) convertView.findViewById(R.id.packetName);
            holder.activityName = (TextView) convertView.findViewById(R.id.activityName);
            holder.createTime = (TextView) convertView.findViewById(R.id.createTime);
            holder.envelopesPoints = (TextView) convertView.findViewById(R.id.envelopesPoints);
            holder.openTime = (TextView) convertView.findViewById(R.id.openTime);
            holder.open = (TextView) convertView.findViewById(R.id.open);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every occurrence of "红包" is removed from the name, so "新年红包" shows as "新年".
        holder.packetName.setText(getItem(position).getEnvelopesName().replace("红包", ""));
        holder.activityName.setText(getItem(position).getActivityName());

        // Only the value 1 counts as opened; 0 or any other value takes the unopened branch.
        if (getItem(position).getIsOpen() == 1) {
            holder.openTime.setText("兑换时间：" + getItem(position).getOpenTime());
            holder.open.setText("已兑换");
            holder.myPacketBg.setBackgroundResource(R.drawable.my_redpacket_over);
            holder.packetName.setTextColor(context.getResources().getColor(R.color.white));
            holder.activityName.setTextColor(context.getResources().getColor(R.color.white));
            holder.open.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            // Each property set in the opened branch is set again here, because a recycled row may
            // still carry the opened look; the exchange time is blanked so an old time does not
            // show.
            holder.openTime.setText("");
            holder.open.setText("立即兑换");
            holder.myPacketBg.setBackgroundResource(R.drawable.my_redpacket);
            holder.packetName.setTextColor(context.getResources().getColor(R.color.garden));
            holder.activityName.setTextColor(context.getResources().getColor(R.color.garden));
            holder.open.setTextColor(context.getResources().getColor(R.color.title_bar_red));
        }
        return convertView;
    }

    public class ViewHolder {
        LinearLayout myPacketBg;
        TextView packetName, activityName, createTime, envelopesPoints, openTime, open;
    }

    /**
     * Clears the list object currently held, which is the caller's own list until setRedPacketList
     * swaps it, so the caller sees it emptied too.
     */
    public void deleteAll() {
        this.redPacketList.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the reference, so later deleteAll and addRedPacketList calls act on this new list
     * rather than the one given to the constructor.
     */
    public void setRedPacketList(List<MyRedPacket> redPacketList) {
        this.redPacketList = redPacketList;
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows, for example page two's packets after page one's.
     */
    public void addRedPacketList(List<MyRedPacket> redPacketList) {
        this.redPacketList.addAll(redPacketList);
        notifyDataSetChanged();
    }
}
