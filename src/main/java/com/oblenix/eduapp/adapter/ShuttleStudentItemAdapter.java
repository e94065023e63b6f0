/*
 * Binds per-student records into the same card-records row layout used for daily records, putting
 * different data into its slots. Each record is a map with "name", "guid", "first" and "last"
 * entries. The name goes into the week slot, and the guid goes into the title slot, which is then
 * hidden. "first" and "last" fill the start and end time slots directly, without splitting. The
 * type given to the constructor picks the caption pair, and setList swaps the data without
 * notifying the list.
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;

import java.util.HashMap;
import java.util.List;

public class ShuttleStudentItemAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * May be null, in which case getCount returns zero.
     */
    private List<HashMap<String,Object>> MyShuttleList;

    /**
     * 0 and 1 choose a caption set. Any other value leaves the caption views untouched.
     */
    private int type;
    public ShuttleStudentItemAdapter(Context con, List<HashMap<String,Object>> myShuttleList, int type) {
        context = con;
        inflater = LayoutInflater.from(context);
        MyShuttleList = myShuttleList;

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

    public class ViewHolder {
        private TextView name;
        private TextView guid;
        private TextView first;
        private TextView last;
        private TextView firstName;
        private TextView lastName;
        private TextView firstWords;
        private TextView lastWords;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and view lookup happen only for a new row. A recycled row brings its holder
        // back through the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_cardrecordsitem, null);
            // Holder fields follow the data, not the layout ids: the week slot shows the name and
            // the title slot keeps the guid.
            holder.name = (TextView) convertView.findViewById(R.id.ShutWeek);
            holder.guid = (TextView) convertView.findViewById(R.id.ShutTitle);
            holder.first = (TextView) convertView.findViewById(R.id.ShutStartTime);
            holder.last = (TextView) convertView.findViewById(R.id.ShutEndTime);
            holder.firstWords=(TextView) convertView.findViewById(R.id.firstWords);
            holder.lastWords=(TextView) convertView.findViewById(R.id.lastWords);
            holder.firstName=(TextView) convertView.findViewById(R.id.firstName);
            holder.lastName=(TextView) convertView.findViewById(R.id.lastName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(MyShuttleList.get(position).get("name").toString());
        holder.guid.setText(MyShuttleList.get(position).get("guid").toString());
        // GONE removes the guid slot from the row's layout, while the text set just above stays on
        // the view.
        holder.guid.setVisibility(View.GONE);
        // An empty "first" or "last" value shows as an empty slot.
        holder.first.setText(MyShuttleList.get(position).get("first").toString().equals("") ? "" : MyShuttleList.get(position).get("first").toString());
        holder.last.setText(MyShuttleList.get(position).get("last").toString().equals("") ? "" : MyShuttleList.get(position).get("last").toString());
        // Each caption depends only on its own slot. For example, an empty "first" with a
        // non-empty "last" shows no-record first and the leave caption last.
        if (type==0){
            if (MyShuttleList.get(position).get("first").toString() != null && MyShuttleList.get(position).get("first").toString().length() > 0 ) {
                holder.firstWords.setText("入校");
            }else{
                holder.firstWords.setText("暂无记录");
            }
            if (MyShuttleList.get(position).get("last").toString() != null && MyShuttleList.get(position).get("last").toString().length() > 0 ) {
                holder.lastWords.setText("离校");
            }else{
                holder.lastWords.setText("暂无记录");
            }
            // The layout's name slots are blanked for type 0 so a recycled row shows no names from
            // an earlier bind.
            holder.firstName.setText("");
            holder.lastName.setText("");
        }
        if (type==1){
            if (MyShuttleList.get(position).get("first").toString() != null && MyShuttleList.get(position).get("first").toString().length() > 0 ) {
                holder.firstWords.setText("送孩子上学");
            }else{
                holder.firstWords.setText("暂无记录");
            }
            if (MyShuttleList.get(position).get("last").toString() != null && MyShuttleList.get(position).get("last").toString().length() > 0 ) {
                holder.lastWords.setText("接孩子回家");
            }else{
                holder.lastWords.setText("暂无记录");
            }
        }
        return convertView;
    }
    /**
     * Replaces the reference without notifying. The caller triggers the redraw.
     */
    public void setList(List<HashMap<String,Object>> shuttleList) {
        this.MyShuttleList = shuttleList;
    }
}
