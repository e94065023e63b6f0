/*
 * Lists album comments, each row showing the author's avatar, name, formatted time, text, a nested
 * list of replies and a reply button. expandedReviews remembers which reviews the user expanded,
 * so a recycled or rebound row keeps its expanded or collapsed replies. Clicks on the reply button
 * and on replies go to listeners supplied by the caller. Those listeners find the row from the
 * position stored in each view's tag. setState and the review guid decide whether the reply button
 * is shown.
 */
package com.oblenix.eduapp.adapter.revise;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblenix.eduapp.activity.BaseApplication;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.revise.AlbumReview;
import com.oblenix.eduapp.entity.revise.MySecondReview;
import com.oblenix.eduapp.util.DateFormatUtil;
import com.oblenix.eduapp.view.CircularImage;
import com.oblenix.eduapp.view.SecondListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 评论适配器
 */
public class ReviseCommentAdapter extends BaseAdapter {
    private String TAG = "ReviseCommentAdapter";

    private Context context;
    private LayoutInflater inflater;
    private List<AlbumReview> list;
    /**
     * Points to the reply adapter made most recently, either by a bind or by a toggle click.
     */
    ReviseCommentSpeechReplyAdapter commentReplyAdapter;

    /**
     * Leaves both listeners null until setOnClickReplyListener supplies the button one; replies
     * then get no item click handler.
     */
    public ReviseCommentAdapter(Context context, List<AlbumReview> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    private View.OnClickListener mListener;
    private AdapterView.OnItemClickListener mItemClickListener;

    public ReviseCommentAdapter(Context context, List<AlbumReview> list, View.OnClickListener listener, AdapterView
            .OnItemClickListener mItemClickListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.mListener = listener;
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * Stored and printed by the third constructor; getView does not read it.
     */
    private int flag = 0;

    public ReviseCommentAdapter(Context context, List<AlbumReview> list, View.OnClickListener listener, AdapterView
            .OnItemClickListener mItemClickListener, int flag) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.mListener = listener;
        this.mItemClickListener = mItemClickListener;
        this.flag = flag;
        System.out.println("flag============" + flag);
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
     * A single holder field shared across calls and overwritten on every getView.
     */
    ViewHolder holder = null;

    /**
     * Keyed by the review objects, so the expanded state follows a review rather than a row
     * position.
     */
    private Set<AlbumReview> expandedReviews = new HashSet<AlbumReview>();

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflated with no parent, so the layout root's own layout params are not applied.
            convertView = inflater.inflate(R.layout.item_comment, null);
            holder = new ViewHolder();

            holder.headImg = (CircularImage) convertView.findViewById(R.id.headImg);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.replyBtn = (TextView) convertView.findViewById(R.id.replyBtn);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.contentImgLayout = (LinearLayout) convertView.findViewById(R.id.contentImgLayout);
            holder.replyName = (TextView) convertView.findViewById(R.id.replyName);
            holder.commentName = (TextView) convertView.findViewById(R.id.commentName);
            holder.reply = (TextView) convertView.findViewById(R.id.reply);

            holder.replyLV = (SecondListView) convertView.findViewById(R.id.replyLV);
            holder.mShowMoreReview = (TextView) convertView.findViewById(R.id.showMoreReview);
            // The toggle carries its own reply list in its tag, so its click handler can swap that
            // list's adapter without the holder.
            holder.mShowMoreReview.setTag(holder.replyLV);
            holder.replyBtn.setTag(position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AlbumReview review = list.get(position);
        BaseApplication.displayCircleImage(holder.headImg, review.headurl);
        holder.name.setText(review.userName);
        // The raw update time string is reformatted by DateFormatUtil before display.
        holder.time.setText(DateFormatUtil.parseDate(review.updateTimeStr));
        if (!TextUtils.isEmpty(review.content)) {
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(review.content);
        } else {
            holder.content.setVisibility(View.GONE);
        }
        // Replies shown under this comment. More than three replies shows the first three plus the
        // toggle, unless this review was expanded with the toggle, in which case all are shown. For
        // example, 5 replies show 3; 3 or fewer show all and hide the toggle. A null SecondReview
        // shows no replies and hides the toggle.
        final ArrayList<MySecondReview> shownReplies = new ArrayList<MySecondReview>();
        if (review.SecondReview != null) {
            if (review.SecondReview.size() > 3) {
                shownReplies.clear();
                holder.mShowMoreReview.setVisibility(View.VISIBLE);
                if (expandedReviews.contains(review)) {
                    holder.mShowMoreReview.setText("收起评论");
                    shownReplies.addAll(review.SecondReview);
                } else {
                    holder.mShowMoreReview.setText("查看更多评论");
                    shownReplies.addAll(review.SecondReview.subList(0, 3));
                }
            } else {
                shownReplies.clear();
                shownReplies.addAll(review.SecondReview);
                holder.mShowMoreReview.setVisibility(View.GONE);
            }
            commentReplyAdapter = new ReviseCommentSpeechReplyAdapter(context, shownReplies);
            holder.replyLV.setAdapter(commentReplyAdapter);
        } else {
            holder.mShowMoreReview.setVisibility(View.GONE);
            holder.replyLV.setAdapter(new ReviseCommentSpeechReplyAdapter(context, shownReplies));
        }

        // The handler reads the toggle's current label to choose a direction, refills this bind's
        // shownReplies and sets a new adapter on the reply list taken from the tag. Collapsing
        // returns to the first three replies; this is reachable only while the toggle is visible,
        // which needs more than three.
        holder.mShowMoreReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("收起评论".equals(((TextView) view).getText().toString())) {
                    shownReplies.clear();
                    shownReplies.addAll(review.SecondReview.subList(0, 3));
                    ((TextView) view).setText("查看更多评论");
                    expandedReviews.remove(review);
                } else {
                    shownReplies.clear();
                    shownReplies.addAll(review.SecondReview);
                    ((TextView) view).setText("收起评论");
                    expandedReviews.add(review);
                }
                commentReplyAdapter = new ReviseCommentSpeechReplyAdapter(context, shownReplies);
                ((SecondListView) view.getTag()).setAdapter(commentReplyAdapter);
            }
        });

        // The reply list's tag carries the row position for mItemClickListener, which receives the
        // reply index as its own position.
        holder.replyLV.setEnabled(true);
        holder.replyLV.setOnItemClickListener(mItemClickListener);
        holder.replyLV.setTag(position);
        // The reply button is hidden when state is 4 or the review guid is "-1". Otherwise it is
        // shown and tagged with the row position, so the shared mListener knows which comment to
        // answer.
        if (state == 4 || "-1".equals(review.guid)) {
            holder.replyBtn.setVisibility(View.GONE);
        } else { //否则显示
            holder.replyBtn.setVisibility(View.VISIBLE);
            holder.replyBtn.setTag(position);
            holder.replyBtn.setEnabled(true);
            holder.replyBtn.setOnClickListener(mListener);
        }

        return convertView;
    }

    /**
     * Replaces the button listener; rows bound earlier keep the old one until they are bound
     * again.
     */
    public void setOnClickReplyListener(View.OnClickListener listener) {
        this.mListener = listener;
    }

    public class ViewHolder {
        private CircularImage headImg;
        private TextView name;
        private TextView replyBtn, reply;
        private TextView content;
        private LinearLayout contentImgLayout;
        private TextView replyName;
        private TextView commentName;
        private TextView time;
        private SecondListView replyLV;
        private TextView mShowMoreReview;
    }


    /**
     * Replaces the review at that index in the backing list, which is shared with the caller, and
     * redraws all rows.
     */
    public void setCommentData(int pisition, AlbumReview review) {
        list.set(pisition, review);
        notifyDataSetChanged();
    }

    private int state = 0;

    /**
     * Does not refresh; the new state applies to rows as they are next bound.
     */
    public void setState(int state) {
        this.state = state;
    }
}
