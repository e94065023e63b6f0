/*
 * Draws the stations of a school bus route and marks where the bus is, from inputs set separately:
 * the station list with its passed stations through setStationList or setData, and the latest bus
 * location through setLatestLocation. getView colors each station by its own passed flag. It then
 * compares the latest station id with the last passed station to choose which row shows a bus
 * icon. While rendering, it also sends local broadcasts BUS_REMIND, TIME_REMIND and ADVANCE_REMIND
 * about the rider's pickup station. These are sent from inside getView, so they go out on every
 * row drawn that reaches them, not once per data update.
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.SchoolBusStation;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DateFormatUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 站点 Adapter
 *
 */
public class SchoolBusRoadAdapter extends BaseAdapter {
	private Context context;
	private List<SchoolBusStation> data;
	private LayoutInflater layoutInflater;
	
	private int markcolorCount=0;
	/**
	 * Passed stations in route order, each a map with stationId and time keys. The last entry is
	 * the most recent station the bus reached, and its size is used as a row index below.
	 */
	private List<Map<String, String>> hasGoneStationList = new ArrayList<Map<String, String>>();
	/**
	 * 最新位置
	 */
	private List<Map<String, String>> latestLocationList = new ArrayList<Map<String, String>>();
	
	/**
	 * Station id of the rider's pickup point. A null or empty value turns off every remind
	 * broadcast.
	 */
	private String ShuttlePointGuid;
	/**
	 * Index of the pickup point in the station list, used to time the advance reminder.
	 */
	private int	ShuttlePointIndex;
	private SharePreferenceUtil sp;
	
	
	/**
	 * data stays null until setData or setStationList runs, and getCount reads it directly, so one
	 * of them must be called before the adapter is shown.
	 */
	public SchoolBusRoadAdapter(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}
	/**
	 * 设置data
	 * 
	 * @param data
	 */
	public void setData(List<SchoolBusStation> data,String ShuttlePointGuid,int ShuttlePointIndex,SharePreferenceUtil sp) {
		this.data = data;
		this.ShuttlePointGuid=ShuttlePointGuid;
		this.ShuttlePointIndex=ShuttlePointIndex;
		this.sp=sp;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MyView myView;
		if (convertView == null) {
			myView=new MyView() ;
			convertView = layoutInflater.inflate(
					R.layout.activity_schoolbus_roadstation_item, null);
			myView.tv=(TextView) convertView.findViewById(R.id.textview);
			myView.bus_point=(ImageView) convertView.findViewById(R.id.bus_point);
			myView.bus_point_1=(ImageView) convertView.findViewById(R.id.bus_point_1);
			myView.point_img=(ImageView) convertView.findViewById(R.id.point_img);
			convertView.setTag(myView);
		}else {
			myView = (MyView) convertView.getTag();
		}
		
		myView.tv.setText(data.get(position).getName());
		 // A passed station (hasGone 1) gets a grey dot and grey text. Any other value gets green
		 // and black, which also resets recycled rows.
		 if(data.get(position).getHasGone()==1){
			 myView.point_img.setBackgroundResource(R.drawable.greypoint_img);
			 myView.tv.setTextColor(Color.GRAY);
		 }else {
			 myView.point_img.setBackgroundResource(R.drawable.greenpoint_img);
			 myView.tv.setTextColor(Color.BLACK);
		}
		
		
		// With no latest location, both bus icons are hidden on every row.
		if (latestLocationList!=null&&latestLocationList.size()>0) {
				// If nothing has been passed yet, the bus icon shows on the first station only.
				if(hasGoneStationList.size()==0){
					
					if(position==0){
						myView.bus_point.setVisibility(View.VISIBLE);
		                myView.bus_point_1.setVisibility(View.GONE);
						}else {
							myView.bus_point.setVisibility(View.GONE);
							myView.bus_point_1.setVisibility(View.GONE);
						}
					
				}else {
					// 最新站点也是本站点时
					if(latestLocationList.get(0).get("stationId").equals(hasGoneStationList.get(hasGoneStationList.size()-1).get("stationId"))){
						// The latest location equals the last passed station, so the bus is at
						// that station. With 3 passed stations, row 2 shows bus_point_1.
						if(position==hasGoneStationList.size()-1){
							myView.bus_point.setVisibility(View.GONE);
							myView.bus_point_1.setVisibility(View.VISIBLE);
						}else {
							myView.bus_point.setVisibility(View.GONE);
							myView.bus_point_1.setVisibility(View.GONE);
						}
					}else {
						// The bus has left the last passed station, so the next row shows
						// bus_point. With 3 passed stations, that is row 3.
						if(position==hasGoneStationList.size()){
							myView.bus_point.setVisibility(View.VISIBLE);
							myView.bus_point_1.setVisibility(View.GONE);
						}else {
							myView.bus_point.setVisibility(View.GONE);
							myView.bus_point_1.setVisibility(View.GONE);
						}
					}
        	   
					// Reminders run only when a pickup station is set and at least one station has
					// been passed.
					if(ShuttlePointGuid!=null&&ShuttlePointGuid.length()>0){
						// When the bus is at the pickup station, BUS_REMIND is sent with busInfo
						// "on".
						if(latestLocationList.get(0).get("stationId").equals(ShuttlePointGuid)){
							Intent intent=new Intent("BUS_REMIND");
							intent.putExtra("busInfo", "on");
							LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
						}else {
							// Joins the passed station ids into one space-separated string and
							// checks whether the pickup id appears in it, meaning the bus has
							// already gone past the pickup point.
							String stationGuidStr = null;
							for (int i = 0; i < hasGoneStationList.size(); i++) {
								stationGuidStr += " " + hasGoneStationList.get(i).get("stationId");
							}
							System.out.println("stationGuidStr  "+stationGuidStr);
							System.out.println("ShuttlePointGuid  "+ShuttlePointGuid);
							if(stationGuidStr.contains(ShuttlePointGuid)){
								Intent intent=new Intent("BUS_REMIND");
								// "over" is sent when the passed count equals the station count
								// and the bus is no longer at the last passed station. Otherwise
								// "go" is sent.
								if ((hasGoneStationList.size()==data.size())
										&&!latestLocationList.get(0).get("stationId").equals(hasGoneStationList.get(hasGoneStationList.size()-1).get("stationId"))) {
									intent.putExtra("busInfo", "over");
								}else {
									intent.putExtra("busInfo", "go");
								}
								LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
							}else {
								// 时间提醒
								String time1=hasGoneStationList.get(hasGoneStationList.size()-1).get("time");
								// time1 is the recorded time at the last passed station and time2
								// the scheduled time of the station at the same index. With 4
								// passed stations, both refer to index 3. Their difference from
								// DateFormatUtil.timeDifference goes out as TIME_REMIND.
								String time2=data.get(hasGoneStationList.size()-1).getTime();
								System.out.println("time1"+time1);
								System.out.println("time2"+time2);
								Intent intent=new Intent("TIME_REMIND");
								intent.putExtra("timeDifference", DateFormatUtil.timeDifference(time1, time2));
								LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
								
								
								// The advance reminder fires only while Constant.hasRemind is 0
								// and the last passed index equals ShuttlePointIndex minus the
								// stored station-remind count minus one. For example, pickup index
								// 6 and a setting of 2 give a target index of 3, so it fires with
								// 4 stations passed.
								if(Constant.hasRemind==0&&hasGoneStationList.size()-1==ShuttlePointIndex-sp.getStationRemind()-1){
									Intent mIntent=new Intent("ADVANCE_REMIND");
									LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);
								}
								
							}
						} 
					}
					}
		     } else {
		    	 myView.bus_point.setVisibility(View.GONE);
		    	 myView.bus_point_1.setVisibility(View.GONE);
			}
		
		return convertView;
	}
	
	/**
	 * 设置按钮高度(像素)
	 * @param btn
	 * @param heightvalues
	 */
	public void setHeight(Button btn,int heightvalues){
		// The button's layout params must be RelativeLayout.LayoutParams for this cast to succeed,
		// and the height is given in pixels.
		RelativeLayout.LayoutParams p=(RelativeLayout.LayoutParams) btn.getLayoutParams();
		p.height=heightvalues;
		btn.setLayoutParams(p);
	}
	/**
	 * Replaces both the station list and the passed-station list by reference and redraws. Row
	 * positions are matched against hasGoneStationList sizes, so both lists must follow the same
	 * route order.
	 */
	public void setStationList(List<SchoolBusStation> stationList,List<Map<String, String>> hasGoneStationList){
		
		data=stationList;
		this.hasGoneStationList = hasGoneStationList;
		notifyDataSetChanged();
	}
	
	/**
	 * A null or empty list hides the bus icons on every row, and a non-empty one makes the next
	 * redraw recheck the remind broadcasts.
	 */
	public void setLatestLocation(List<Map<String, String>> latestLocationList){
		this.latestLocationList = latestLocationList;
		notifyDataSetChanged();
	}

	public class MyView{
		TextView tv;
		ImageView bus_point;
		ImageView bus_point_1;
		ImageView point_img;
	}
}
