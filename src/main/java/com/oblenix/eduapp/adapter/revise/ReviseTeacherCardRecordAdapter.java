/*
 * Lists teacher card records, with one row per MjkDutySource. Each row shows the username and a
 * circular avatar. When the record's mjkList has entries, the row also shows a BlankGridView
 * filled by a new ReviseGridViewTeacherCardAdapter. Rows are inflated once, and their views are
 * bound into a ViewHolder through ButterKnife's @Bind fields.
 */
package com.oblenix.eduapp.adapter.revise;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.oblenix.eduapp.activity.BaseApplication;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.revise.MjkDutySource;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.view.BlankGridView;
import com.oblenix.eduapp.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

public class ReviseTeacherCardRecordAdapter extends BaseAdapter {

    ArrayList<String> photoList;
    /**
     * This holder is overwritten on each getView call, so it only refers to the row currently
     * being bound.
     */
    private ViewHolder viewHolder = null;
    private LayoutInflater inflater;
    private List<MjkDutySource> list;
    private Context mContext;
    SharePreferenceUtil sp = null;

    public ReviseTeacherCardRecordAdapter(Context context, List<MjkDutySource> list, SharePreferenceUtil sp) {
        this.list = list;
        this.mContext = context;
        this.sp = sp;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // list must not be null. There is no check here or in getItem.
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing the parent with false applies the parent's layout params to the row root
            // without attaching it. The list attaches the returned row itself.
            convertView = inflater.inflate(R.layout.revise_list_item_of_teacher_cad_record, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MjkDutySource mjkDutySource = list.get(position);

        viewHolder.mName.setText(mjkDutySource.username);
        BaseApplication.displayCircleImage(viewHolder.mHeadpic,mjkDutySource.headurl);

        // A null or empty mjkList hides the grid. mContent is hidden in both branches.
        if (mjkDutySource.mjkList == null || mjkDutySource.mjkList.size() == 0) {
            viewHolder.mContent.setVisibility(View.GONE);
            viewHolder.mGridView.setVisibility(View.GONE);
        } else {
            viewHolder.mContent.setVisibility(View.GONE);
            viewHolder.mGridView.setVisibility(View.VISIBLE);
            // Each bind gets a new grid adapter for this record's mjkList, so a recycled row never
            // shows the previous record's entries.
            viewHolder.mGridView.setAdapter(new ReviseGridViewTeacherCardAdapter(mContext, mjkDutySource.mjkList));
            viewHolder.mGridView.setClickable(false);
            viewHolder.mGridView.setPressed(false);
            // A grid that is not clickable, not pressed and disabled does not react to touches
            // itself.
            viewHolder.mGridView.setEnabled(false);
            // This listener returns false for every touch on an empty spot of the grid.
            viewHolder.mGridView.setOnTouchInvalidPositionListener(new BlankGridView.OnTouchInvalidPositionListener() {
                @Override
                public boolean onTouchInvalidPosition(int action) {
                    return false;
                }
            });
        }
        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.headpic)
        CircularImage mHeadpic;
        @Bind(R.id.name)
        TextView mName;
        @Bind(R.id.content)
        TextView mContent;
        @Bind(R.id.gridView)
        BlankGridView mGridView;

        public ViewHolder(View view) {
            // Fills the four @Bind fields from the row view through the matching ViewBinder.
            ButterKnife.bind(this, view);
        }
    }
}
