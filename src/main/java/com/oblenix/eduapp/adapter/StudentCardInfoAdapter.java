/*
 * Shows CardInfo items as editable rows. Each row has a head image, a card label based on
 * position, the number and card number, an editable name field, and two radio buttons mirroring
 * akState. Clicks on the image, the save area and both radio buttons go to the one listener given
 * to setOnClickListener. Each clicked view carries its row position as its tag, so that listener
 * can tell the rows apart. Name edits are written straight back into the matching CardInfo by a
 * TextWatcher created per bind. setCardImg and setCardInfoList change the data and then refresh
 * the list.
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.oblenix.eduapp.activity.BaseApplication;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.CardInfo;

import java.util.List;

public class StudentCardInfoAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private Context context;
    /**
     * Must be non-null: getCount calls size on it directly.
     */
    private List<CardInfo> cardInfos;
    /**
     * One handler shared by every row. It is null until setOnClickListener runs, and getView
     * attaches whatever value is held at bind time.
     */
    private View.OnClickListener mlistener;
    public StudentCardInfoAdapter(Context context, List<CardInfo> cardInfos) {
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

        // A new row is inflated and its views looked up once. A recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.settingcenter_personalinfo_student_cardinfo_item, null);

            holder.cardId = (TextView) convertView.findViewById(R.id.cardId);
            holder.number = (TextView) convertView.findViewById(R.id.No);
            holder.cardNo = (TextView) convertView.findViewById(R.id.CardNo);
            holder.fname=(TextView) convertView.findViewById(R.id.fname);

            holder.akStateOn=(RadioButton)convertView.findViewById(R.id.akStateOn);
            holder.akStateOff=(RadioButton)convertView.findViewById(R.id.akStateOff);

            holder.cardImg=(ImageView) convertView.findViewById(R.id.cardImg);
            holder.saveCardInfo=(LinearLayout)convertView.findViewById(R.id.saveCardInfo);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // a recycled row still carries the watcher of its previous position
        if (holder.fnameWatcher != null) {
            // This has to happen before the setText below. Otherwise loading the new position's
            // name would fire the old watcher and overwrite the previous position's CardInfo.
            holder.fname.removeTextChangedListener(holder.fnameWatcher);
        }
        BaseApplication.displayPictureImage(holder.cardImg, cardInfos.get(position).getHeadImgUrl());
        // The label counts from one: position 0 shows "卡 1".
        holder.cardId.setText("卡 "+(position+1));
        holder.number.setText(cardInfos.get(position).getNumber());
        holder.cardNo.setText(cardInfos.get(position).getCardNo());
        holder.fname.setText(cardInfos.get(position).getFname());
        // akState 0 checks the off button, and any other value checks the on button. Both buttons
        // are set each time so a recycled row never keeps the other state.
        if (cardInfos.get(position).getAkState()==0){
            holder.akStateOff.setChecked(true);
            holder.akStateOn.setChecked(false);
        } else {
            holder.akStateOff.setChecked(false);
            holder.akStateOn.setChecked(true);
        }
       // One listener serves every row, so it recovers the row from the clicked view's getTag.
       // Each tag is reset here because recycled views may carry an old position.
       holder.cardImg.setTag(position);
       holder.saveCardInfo.setTag(position);
       holder.akStateOff.setTag(position);
       holder.akStateOn.setTag(position);
       holder.cardImg.setOnClickListener(mlistener);
       holder.saveCardInfo.setOnClickListener(mlistener);
       holder.akStateOff.setOnClickListener(mlistener);
       holder.akStateOn.setOnClickListener(mlistener);
        // A new watcher is built on each bind so it captures this call's position. It is attached
        // only after setText, so loading the name does not write back into the data.
        holder.fnameWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change to the field updates the CardInfo at the captured position.
                cardInfos.get(position).setFname(s.toString());
            }
        };
        holder.fname.addTextChangedListener(holder.fnameWatcher);

        return convertView;
    }
    /**
     * Replaces the list reference and redraws. Later name edits write into the new list.
     */
    public void setCardInfoList(List<CardInfo> cardInfoList) {
        this.cardInfos = cardInfoList;
        notifyDataSetChanged();
    }
    public void setOnClickListener(View.OnClickListener onClickListener){
        this.mlistener=onClickListener;
    }
    /**
     * Stores a new image URL for one position and redraws, so displayPictureImage runs again with
     * that URL. The position must be within the list.
     */
    public void setCardImg(int position,String headimgUrl){
        cardInfos.get(position).setHeadImgUrl(headimgUrl);
        notifyDataSetChanged();
    }
    public class ViewHolder {
        TextView cardId;
        TextView number;
        TextView cardNo;
        TextView fname;
        RadioButton akStateOn;
        RadioButton akStateOff;
        ImageView cardImg;
        LinearLayout saveCardInfo;
        /**
         * Kept on the holder so the next bind of this recycled row can detach it before reusing
         * the field.
         */
        TextWatcher fnameWatcher;
    }
}
