/*
 * Binds prize entries, each a map of objects, to rows with an image, a name and a level label.
 * getView reuses rows through a ViewHolder and converts the map values with toString before use.
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblenix.eduapp.activity.BaseApplication;
import com.oblenix.eduapp.activity.R;

import java.util.List;
import java.util.Map;

public class ShowPrizeAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<Map<String, Object>> prizeList;
	private Context context;

	public ShowPrizeAdapter(Context context, List<Map<String, Object>> prizeList) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.prizeList = prizeList;
	}

	@Override
	public int getCount() {
		return prizeList.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return prizeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.activity_integralparadise_quiz_showprize_item,
					null);
			holder.prizeName = (TextView) convertView
					.findViewById(R.id.prizeName);
			holder.prizeImg = (ImageView) convertView
					.findViewById(R.id.prizeImg);
			holder.prizeLevel = (TextView) convertView
					.findViewById(R.id.prizeLevel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The "prizeImg", "prizeName" and "level" entries must all be present, since toString is
		// called on each value.
		BaseApplication.displayPictureImage(holder.prizeImg, prizeList.get(position).get("prizeImg").toString() );	
		holder.prizeName.setText(prizeList.get(position).get("prizeName")
				.toString());
		
		// The level is parsed as an int, so a non-numeric value throws NumberFormatException.
		// Levels 1 to 6 map to the labels for first through sixth prize, so for example "3" shows
		// "三等奖"; any other level sets no label text.
		switch (Integer.parseInt(prizeList.get(position).get("level").toString())) {
		case 1:
			holder.prizeLevel.setText("一等奖");
			break;
		case 2:
			holder.prizeLevel.setText("二等奖");
			break;
		case 3:
			holder.prizeLevel.setText("三等奖");
			break;
		case 4:
			holder.prizeLevel.setText("四等奖");
			break;
		case 5:
			holder.prizeLevel.setText("五等奖");
			break;
		case 6:
			holder.prizeLevel.setText("六等奖");
			break;

		default:
			break;
		}
		return convertView;
	}

	/**
	 * Holds the three views of one row, created once per inflated row and reused through the tag.
	 */
	public class ViewHolder {
		TextView prizeName;
		ImageView prizeImg;
		TextView prizeLevel;
	}
}
