/*
 * Lists card records one day per row, where each MjkDutySource gives a date, a weekday badge and a
 * grid of up to nine record thumbnails with their times. getView turns each record's check type
 * into an image string, stores the row's image and time lists as tags on the grid, and hands the
 * records to ReviseCardRecordGridViewAdapter. Tapping a cell opens ReviseViewPictureActivity with
 * the row's full image and time lists, its date and the tapped index.
 */
package com.oblenix.eduapp.adapter.revise;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.revise.ReviseViewPictureActivity;
import com.oblenix.eduapp.entity.revise.Mjk;
import com.oblenix.eduapp.entity.revise.MjkDutySource;
import com.oblenix.eduapp.util.ScreenUtils;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.revise.DensityUtil;
import com.oblenix.eduapp.view.BlankGridView;

import java.util.ArrayList;
import java.util.List;

public class ReviseCardRecordAdapter extends BaseAdapter {



	private List<MjkDutySource> list;
	private LayoutInflater inflater;
	private Context mContext;

	/**
	 * Reassigned on each getView call, so it only refers to the row being bound during that call.
	 */
	private ViewHolder viewHolder=null;

	SharePreferenceUtil sp=null;

	/**
	 * Also reassigned on every getView call; the click listener reads the lists from the grid's
	 * tags instead, because by then these fields belong to whichever row was bound last.
	 */
	ArrayList<String> photoList;


	ArrayList<String> timeList;

	public ReviseCardRecordAdapter(Context context,
								   List<MjkDutySource> list,SharePreferenceUtil sp) {
		this.list = list;
		this.mContext=context;

		this.sp=sp;

		inflater = LayoutInflater.from(context);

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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.revise_list_item_of_cad_record,parent,false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final MjkDutySource dutySource = list.get(position);
		viewHolder.mDate.setText(dutySource.dayStr);

		// Weekday text containing Saturday or Sunday (星期六, 星期日) gets the gray circle and all other
		// text the blue one; both branches set it because rows are recycled.
		if(dutySource.weekDayStr!=null&&(dutySource.weekDayStr.contains("星期六")||dutySource.weekDayStr.contains("星期日"))){
			viewHolder.mWeek.setBackgroundResource(R.drawable.circle_textview_gray_of_nutrition);
		}else{
			viewHolder.mWeek.setBackgroundResource(R.drawable.circle_textview_blue_of_nutrition);
		}

		viewHolder.mWeek.setText(dutySource.weekDayStr);

		if (dutySource.mjkList == null||dutySource.mjkList.size()==0) {

			viewHolder.mContent.setVisibility(View.GONE);
			viewHolder.mGridView.setVisibility(View.GONE);
		} else {
			// The content view is hidden in both branches, so only the grid shows records.
			viewHolder.mContent.setVisibility(View.GONE);
			viewHolder.mGridView.setVisibility(View.VISIBLE);

			timeList=new ArrayList<>();
			photoList=new ArrayList<String>();
			timeList=new ArrayList<>();
			List<Mjk>  mjkList=new ArrayList<>();
			for(int i=0;i<dutySource.mjkList.size();i++){
				Mjk mjk =dutySource.mjkList.get(i);
				// chkType 3 and 2 overwrite imgs on the source record with the markers "leave" and
				// "sign", which the grid adapter draws as fixed icons, while other types keep
				// their image address; a second bind of the changed record yields the same
				// markers.
				if(mjk.chkType==3){

					mjk.imgs= "leave";
					photoList.add("leave");
				}else if(mjk.chkType==2){
					mjk.imgs= "sign";
					photoList.add("sign");
				}else{
					photoList.add(mjk.imgs);
				}
				mjkList.add(mjk);

				timeList.add(mjk.chkTimeStr);
			}

			viewHolder.mGridView.setTag(R.id.id_photo_list, photoList);

			viewHolder.mGridView.setTag(R.id.id_time_list, timeList);

			// Cell side in pixels is (screenWidth/6.2*5 - 32dp)/3; for example, a 1080-pixel
			// screen with a 96-pixel inset gives (870.97 - 96)/3, which truncates to 258.
			int screenWidth=ScreenUtils.getScreenWidth(mContext);
			int width= (int) ((screenWidth/6.2*5-DensityUtil.dip2px(mContext, 32))/3);
			// At most nine records go to the grid: with 12 records the first 9 show and the ninth
			// cell carries the more label, while the photo and time lists keep all 12 for the
			// viewer.
			if (dutySource.mjkList.size()<9){

				viewHolder.mGridView.setAdapter(new ReviseCardRecordGridViewAdapter(mContext,mjkList,
						width));
			}else{

				viewHolder.mGridView.setAdapter(new ReviseCardRecordGridViewAdapter(mContext,mjkList.subList(0, 9),
						width));
			}

			viewHolder.mGridView.setOnTouchInvalidPositionListener(new BlankGridView.OnTouchInvalidPositionListener() {

				@Override
				public boolean onTouchInvalidPosition(int action) {
					return false;
				}
			});

			viewHolder.mGridView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
												int position, long id) {

							Intent intent = new Intent(mContext,
									ReviseViewPictureActivity.class);

							// position is the tapped cell index, and it also indexes the full
							// photo list because the grid shows that list's first records in the
							// same order.
							intent.putStringArrayListExtra(
									"Urls",
									(ArrayList<String>) parent.getTag(R.id.id_photo_list));

							intent.putExtra("type", "viewNet");

							intent.putExtra("timeList",(ArrayList<String>) parent.getTag(R.id.id_time_list));
							intent.putExtra("date",dutySource.dayStr);
							intent.putExtra("extra_image", position);
							mContext.startActivity(intent);

						}

					});
		}

		return convertView;

	}
	static class ViewHolder {


		@Bind(R.id.gridView)
		BlankGridView mGridView;
		@Bind(R.id.date)
		TextView mDate;
		@Bind(R.id.week)
		TextView mWeek;
		@Bind(R.id.content)
		TextView mContent;

		public ViewHolder(View view) {
			ButterKnife.bind(this,view);
		}
	}

}
