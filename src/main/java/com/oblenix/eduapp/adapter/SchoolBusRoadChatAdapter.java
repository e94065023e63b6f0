/*
 * Shows chat messages as list rows, putting each message on the left or right depending on whether
 * its sender matches the name stored in the SharePreferenceUtil. getView inflates or reuses a row,
 * and its ViewHolder re-applies alignment rules, bubble background and the three texts on every
 * bind. setChatList swaps in a new list and refreshes the attached view. Each message is a map
 * read through the keys "name", "content" and "addtime".
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import java.util.List;
import java.util.Map;

public class SchoolBusRoadChatAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<Map<String, String>> chatList;
    /**
     * Supplies the current user's name, which decides which side a message is drawn on.
     */
    private SharePreferenceUtil sp;

    public SchoolBusRoadChatAdapter(Context context, List<Map<String, String>> chatList, SharePreferenceUtil sp) {
        this.context = context;
        mInflater = LayoutInflater.from(this.context);
        this.chatList = chatList;
        this.sp = sp;
    }

    /**
     * Replaces the list reference rather than copying into it, then notifies so the list view asks
     * getCount and getView again.
     */
    public void setChatList(List<Map<String, String>> chatList) {
        this.chatList = chatList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return chatList.size();
    }

    @Override
    public Map<String, String> getItem(int position) {
        return chatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, String> chatInfo = getItem(position);
        ViewHolder holder;
        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // holder stored as the tag; reused rows bring back the holder from that first pass.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_schoolbuslive_roadchat_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setData(chatInfo);
        return convertView;
    }

    /**
     * Caches the row's four views once per inflated row, so rebinding avoids repeated findViewById
     * lookups.
     */
    private class ViewHolder {

        RelativeLayout chatLayout;
        TextView chatName;
        TextView chatContent;
        TextView chatDate;

        public ViewHolder(View convertView) {
            chatLayout = (RelativeLayout) convertView.findViewById(R.id.chatLayout);
            chatName = (TextView) convertView.findViewById(R.id.chatName);
            chatContent = (TextView) convertView.findViewById(R.id.chatContent);
            chatDate  = (TextView) convertView.findViewById(R.id.chatDate);
        }

        public void setData(Map<String, String> chat){
        	RelativeLayout.LayoutParams chatLayoutParams = (RelativeLayout.LayoutParams) chatLayout.getLayoutParams();
    		RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) chatContent
    				.getLayoutParams();
    		RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) chatName
    				.getLayoutParams();
    		RelativeLayout.LayoutParams dateParams = (RelativeLayout.LayoutParams) chatDate
    				.getLayoutParams();
    		// The "name" key must be present, since equals is called on its value. Each branch
    		// sets both sides of every paired rule, with -1 (RelativeLayout.TRUE) enabling one and
    		// 0 clearing the other, because a recycled row may still carry the opposite alignment
    		// from its last message.
    		if (!chat.get("name").equals(sp.getName())) {
    			// 对方发送过来的
    			chatLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
    			chatLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
    			nameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
    			nameParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

    			// Incoming rows place content and date to the right of the name; outgoing rows
    			// mirror this with LEFT_OF.
    			contentParams.addRule(RelativeLayout.RIGHT_OF, R.id.chatName);
    			contentParams.addRule(RelativeLayout.LEFT_OF, 0);
    			dateParams.addRule(RelativeLayout.RIGHT_OF, R.id.chatName);
    			dateParams.addRule(RelativeLayout.LEFT_OF, 0);
    			chatContent
    					.setBackgroundResource(R.drawable.msg_incoming);
    		} else {
    			// 自己发送出去的
    			chatLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
    			chatLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
    			nameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
    			nameParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);

				contentParams.addRule(RelativeLayout.RIGHT_OF, 0);
    			contentParams.addRule(RelativeLayout.LEFT_OF, R.id.chatName);
    			dateParams.addRule(RelativeLayout.RIGHT_OF, 0);
    			dateParams.addRule(RelativeLayout.LEFT_OF, R.id.chatName);
    			chatContent
    					.setBackgroundResource(R.drawable.outgoing);
    		}
            chatName.setText(chat.get("name"));
            chatContent.setText(chat.get("content"));
			chatDate.setText(chat.get("addtime"));
        }
    }
}
