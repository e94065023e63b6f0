/*
 * Shows CardInfo items as rows with a card label based on position, the number and card number,
 * and two radio buttons mirroring akState. Unlike the student list, there is no image, name
 * editing or save area. Clicks on either radio button go to the one listener set through
 * setOnClickListener, and the row position is stored as the button's tag. No method replaces the
 * list, so the adapter always reads the list it was built with.
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.CardInfo;

import java.util.List;

public class TeacherCardInfoAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private Context context;
    /**
     * Must be non-null, since getCount calls size on it directly.
     */
    private List<CardInfo> cardInfos;
    /**
     * Null until setOnClickListener runs. Buttons bound earlier keep whatever value was held when
     * they were bound.
     */
    private View.OnClickListener mlistener;
    public TeacherCardInfoAdapter(Context context, List<CardInfo> cardInfos) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.cardInfos = cardInfos;
    }

    @Override
    public int getCount() {
        return cardInfos.size();
    }

    @Override
    public CardInfo getItem(int position) {
        return cardInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A null convertView means a new row is inflated. A recycled one returns its holder
        // through the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.settingcenter_personalinfo_teacher_cardinfo_item, null);

            holder.cardId = (TextView) convertView.findViewById(R.id.cardId);
            holder.number = (TextView) convertView.findViewById(R.id.No);
            holder.cardNo = (TextView) convertView.findViewById(R.id.CardNo);

            holder.akStateOn=(RadioButton)convertView.findViewById(R.id.akStateOn);
            holder.akStateOff=(RadioButton)convertView.findViewById(R.id.akStateOff);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Counts from one, so position 2 shows "卡 3".
        holder.cardId.setText("卡 "+(position+1));
        holder.number.setText(cardInfos.get(position).getNumber());
        holder.cardNo.setText(cardInfos.get(position).getCardNo());

        // akState 0 checks off, and any other value checks on. Both buttons are set so recycled
        // rows carry no stale state.
        if (cardInfos.get(position).getAkState()==0){
            holder.akStateOff.setChecked(true);
            holder.akStateOn.setChecked(false);
        } else {
            holder.akStateOff.setChecked(false);
            holder.akStateOn.setChecked(true);
        }
       // The shared listener reads these tags to find the row. They are reset on every bind
       // because rows are recycled.
       holder.akStateOff.setTag(position);
       holder.akStateOn.setTag(position);
       holder.akStateOff.setOnClickListener(mlistener);
       holder.akStateOn.setOnClickListener(mlistener);

        return convertView;
    }
    public void setOnClickListener(View.OnClickListener onClickListener){
        this.mlistener=onClickListener;
    }
    public class ViewHolder {
        TextView cardId;
        TextView number;
        TextView cardNo;
        RadioButton akStateOn;
        RadioButton akStateOff;

    }
}
