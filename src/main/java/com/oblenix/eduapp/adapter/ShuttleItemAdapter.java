/*
 * Turns a list of per-day records into rows of the card-records layout. Each record is a map
 * holding "datetime", "week", "times" and "names" entries. getView splits the comma-separated
 * "times" and "names" strings and shows only the first and last element of each, so a day with
 * many entries still fills exactly two slots. The type passed at construction, together with
 * isPersonal when type is 2, picks the pair of captions shown beside those slots. update swaps the
 * backing list without notifying, so the caller has to call notifyDataSetChanged itself.
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import java.util.HashMap;
import java.util.List;

public class ShuttleItemAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Backing rows. May be null, in which case getCount reports zero and no row is bound.
     */
    private List<HashMap<String,Object>> MyShuttleList;
    private SharePreferenceUtil sp;
    /**
     * Selects the caption set in getView. Only 0, 1 and 2 set captions; any other value leaves the
     * caption views as they were.
     */
    int type;
    /**
     * Read only when type is 2. True reuses the type 0 captions; false derives captions from
     * whether the start and end slots were filled earlier in the same bind.
     */
    boolean isPersonal=true;

    public ShuttleItemAdapter(Context con, List<HashMap<String,Object>> myshuttlelist, boolean isPersonal,int type) {
        context = con;
        inflater = LayoutInflater.from(context);
        MyShuttleList = myshuttlelist;
        this.isPersonal=isPersonal;
        this.type=type;
    }

    public int getCount() {
        if (MyShuttleList != null)
            return MyShuttleList.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        return MyShuttleList.get(position);
    }

    public long getItemId(int postion) {
        return postion;
    }

    /**
     * Caches the eight TextViews so findViewById runs once per inflated row rather than on every
     * bind.
     */
    public class ViewHolder {
        private TextView Title;
        private TextView Week;
        private TextView StartTime;
        private TextView EndTime;
        private TextView firstName;
        private TextView lastName;
        private TextView firstWords;
        private TextView lastWords;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A null convertView means there is no recycled row, so a new one is inflated and its
        // holder stored as the tag. Otherwise the holder from the earlier inflation is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_cardrecordsitem, null);
            holder.Title = (TextView) convertView.findViewById(R.id.ShutTitle);
            holder.Week = (TextView) convertView.findViewById(R.id.ShutWeek);
            holder.StartTime = (TextView) convertView.findViewById(R.id.ShutStartTime);
            holder.EndTime = (TextView) convertView.findViewById(R.id.ShutEndTime);
            holder.firstName=(TextView) convertView.findViewById(R.id.firstName);
            holder.lastName=(TextView) convertView.findViewById(R.id.lastName);
            holder.firstWords=(TextView) convertView.findViewById(R.id.firstWords);
            holder.lastWords=(TextView) convertView.findViewById(R.id.lastWords);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every slot is set on each bind, to an empty string where there is no data, because a
        // recycled row would otherwise keep the previous position's text.
        holder.Title.setText(MyShuttleList.get(position).get("datetime").toString());
        holder.Week.setText(MyShuttleList.get(position).get("week").toString());

        if (!MyShuttleList.get(position).get("times").toString().equals("")) {
            // Example: "08:01,12:30,17:45" gives start 08:01 and end 17:45. A single entry "08:01"
            // fills the start slot and leaves the end slot empty.
            times = MyShuttleList.get(position).get("times").toString().split(",");
            starttime = times[0];
            holder.StartTime.setText(starttime);
            if (times.length==1){
                holder.EndTime.setText("");
            } else {
                endtime = times[times.length - 1];
                holder.EndTime.setText(endtime);
            }
        } else {
            holder.StartTime.setText("");
            holder.EndTime.setText("");
        }
        // "names" is checked for null before toString, so a map without that key shows two empty
        // name slots. Example: "A,B,C" shows A and C.
        if (MyShuttleList.get(position).get("names")!=null && MyShuttleList.get(position).get("names").toString().length()>0){
            names = MyShuttleList.get(position).get("names").toString().split(",");
            firstName=names[0];
            holder.firstName.setText(firstName);
            if (names.length==1){
                holder.lastName.setText("");
            } else {
                lastName=names[names.length-1];
                holder.lastName.setText(lastName);
            }
        } else {
            holder.firstName.setText("");
            holder.lastName.setText("");
        }
        // The first caption needs only a non-empty "times". The last caption also needs more than
        // one comma-separated entry, matching when the end slot is filled.
        if (type==0){
            if (MyShuttleList.get(position).get("times").toString() != null && MyShuttleList.get(position).get("times").toString().length() > 0 ) {
                holder.firstWords.setText("入校");
            }else{
                holder.firstWords.setText("暂无记录");
            }
            if (MyShuttleList.get(position).get("times").toString() != null && MyShuttleList.get(position).get("times").toString().length() > 0 ) {
                times = MyShuttleList.get(position).get("times").toString().split(",");
                if (times.length>1){
                    holder.lastWords.setText("离校");
                }else{
                    holder.lastWords.setText("暂无记录");
                }
            }else{
                holder.lastWords.setText("暂无记录");
            }


        }
        if (type==1){
            if (MyShuttleList.get(position).get("times").toString() != null && MyShuttleList.get(position).get("times").toString().length() > 0 ) {
                holder.firstWords.setText("送孩子上学");
            }else{
                holder.firstWords.setText("暂无记录");
            }
            if (MyShuttleList.get(position).get("times").toString() != null && MyShuttleList.get(position).get("times").toString().length() > 0 ) {
                times = MyShuttleList.get(position).get("times").toString().split(",");
                if (times.length>1){
                    holder.lastWords.setText("接孩子回家");
                }else{
                    holder.lastWords.setText("暂无记录");
                }
            }else{
                holder.lastWords.setText("暂无记录");
            }
        }
        if (type==2){
            if (isPersonal){
                if (MyShuttleList.get(position).get("times").toString() != null && MyShuttleList.get(position).get("times").toString().length() > 0 ) {
                    holder.firstWords.setText("入校");
                }else{
                    holder.firstWords.setText("暂无记录");
                }
                // A one-character "times" fails this test and gets the no-record caption. A longer
                // string is split and labelled by its element count, as in type 0.
                if (MyShuttleList.get(position).get("times").toString() != null && MyShuttleList.get(position).get("times").toString().length() > 1 ) {
                    times = MyShuttleList.get(position).get("times").toString().split(",");
                    if (times.length>1){
                        holder.lastWords.setText("离校");
                    }else{
                        holder.lastWords.setText("暂无记录");
                    }
                }else{
                    holder.lastWords.setText("暂无记录");
                }
            }else{
                // Reads back the texts set above, so this branch depends on the start and end
                // slots having been filled earlier in this same call.
                if (holder.StartTime.getText().toString().length()>0){
                    holder.firstWords.setText("送孩子上学");
                }else {
                    holder.firstWords.setText("暂无记录");
                }
                if (holder.EndTime.getText().toString().length()>0){
                    holder.lastWords.setText("接孩子回家");
                }else {
                    holder.lastWords.setText("暂无记录");
                }
            }
        }
        return convertView;
    }
    /**
     * Scratch fields shared by all getView calls. Each bind assigns them before reading them, so
     * they carry nothing from one row to the next.
     */
    String [] times;
    String [] names;
    String firstName;
    String lastName;
    String starttime;
    String endtime;
    /**
     * Only replaces the reference and does not notify, so the list redraws only after a separate
     * notifyDataSetChanged.
     */
    public void update(List<HashMap<String,Object>> shuttleList) {
        this.MyShuttleList = shuttleList;
    }
}
