/*
 * Lists the user's prize records, each with an image, a name, a status text chosen from the deal
 * state, and optional courier, contact and issue lines. A label built from the record type and
 * issue number is placed in the issue line. Rows in state 0 show an update button that carries the
 * row position as its tag and reports clicks to the listener given through setOnClickListener.
 * setMyPrize can then swap in a changed record at that position and redraw.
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
import com.oblenix.eduapp.entity.MyPrize;

import java.util.List;

public class MyPrizeAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<MyPrize> myPrizeList;
	/**
	 * getView attaches whatever value this holds at bind time, so rows bound before
	 * setOnClickListener runs keep a null listener until they are bound again.
	 */
	private View.OnClickListener mListener;

	public MyPrizeAdapter(Context context,
			List<MyPrize> myPrizeList) {
		this.context = context;
		this.myPrizeList = myPrizeList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return myPrizeList.size();
	}

	@Override
	public MyPrize getItem(int position) {
		return myPrizeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_integralparadise_myprize_item, null);
			holder.prizeImg = (ImageView) convertView.findViewById(R.id.prizeImg);
			holder.prizeName = (TextView) convertView.findViewById(R.id.prizeName);
			holder.dealState = (TextView) convertView.findViewById(R.id.dealState);
			holder.dealTime = (TextView) convertView.findViewById(R.id.dealTime);
			holder.No = (TextView) convertView.findViewById(R.id.No);
			holder.Courier = (TextView) convertView.findViewById(R.id.Courier);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.update = (TextView) convertView.findViewById(R.id.update);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The image is loaded on every bind, since a recycled row would otherwise show the
		// previous record's picture.
		BaseApplication.displayPictureImage(holder.prizeImg, getItem(position).getPrizeImg());
		holder.prizeName.setText(getItem(position).getPrizeName());

		// Starts empty. The type switch adds a label and a usable issue number adds the issue
		// text: type 1 with No "5" gives "【幸运转盘】第5期  ", and type 0 with no number gives "【礼品兑换】".
		String prizeInfo = ""; 
		switch (getItem(position).getType()) {
		case 0:
			prizeInfo = "【礼品兑换】";
			break;
		case 1:
			prizeInfo = "【幸运转盘】";
			break;
		case 2:
			prizeInfo = "【一起来玩】";
			break;
		case 3:
			prizeInfo = "【趣味竞猜】";
			break;
		default:
			break;
		}
		// The literal text "null" is treated like a missing value, just as null and the empty
		// string are.
		if(getItem(position).getNo() != null && !getItem(position).getNo().equals("null") && getItem(position).getNo().length()>0)
			prizeInfo += "第" + getItem(position).getNo() + "期  ";
		// The courier line needs a usable courier value and a deal state other than 10; every
		// other case hides it.
		if(getItem(position).getCourier() != null && !getItem(position).getCourier().equals("null") && getItem(position).getCourier().length()>0 && getItem(position).getDealState() != 10){
			holder.Courier.setVisibility(View.VISIBLE);
			holder.Courier.setText("快递信息: " + getItem(position).getCourier());
		}else holder.Courier.setVisibility(View.GONE);
		
		// Either phone or address being non-null is enough to show the contact line, unless the
		// deal state is 10.
		if((getItem(position).getPhone() != null || getItem(position).getAddress() != null) && getItem(position).getDealState() != 10){
			holder.address.setText("联系方式: " + getItem(position).getAddress() + " " + getItem(position).getPhone());
			holder.address.setVisibility(View.VISIBLE);
		}
		else holder.address.setVisibility(View.GONE);
		
		// State 0 puts the creation time after the label and leaves the deal time blank. States 1
		// to 9 show the label and the deal time, and state 10 hides the issue line but still shows
		// the deal time.
		switch (getItem(position).getDealState()) {
			case 0:
				holder.dealState.setText("未处理");
				holder.No.setVisibility(View.VISIBLE);
				holder.No.setText(prizeInfo + getItem(position).getCreateTime());
				holder.dealTime.setText("");
				break;
			case 1:
				holder.dealState.setText("物流快递中");
				holder.No.setVisibility(View.VISIBLE);
				holder.No.setText(prizeInfo);
				holder.dealTime.setText(getItem(position).getDealTime());
				break;
			case 2:
				holder.dealState.setText("物流快递成功");
				holder.No.setVisibility(View.VISIBLE);
				holder.No.setText(prizeInfo);
				holder.dealTime.setText(getItem(position).getDealTime());
				break;
			case 3:
				holder.dealState.setText("物流快递失败");
				holder.No.setVisibility(View.VISIBLE);
				holder.No.setText(prizeInfo);
				holder.dealTime.setText(getItem(position).getDealTime());
				break;
			case 4:
				holder.dealState.setText("用户自取中");
				holder.No.setVisibility(View.VISIBLE);
				holder.No.setText(prizeInfo);
				holder.dealTime.setText(getItem(position).getDealTime());
				break;
			case 5:
				holder.dealState.setText("用户自取成功");
				holder.No.setVisibility(View.VISIBLE);
				holder.No.setText(prizeInfo);
				holder.dealTime.setText(getItem(position).getDealTime());
				break;
			case 6:
				holder.dealState.setText("用户自取失败");
				holder.No.setVisibility(View.VISIBLE);
				holder.No.setText(prizeInfo);
				holder.dealTime.setText(getItem(position).getDealTime());
				break;
			case 7:
				holder.dealState.setText("人工派送中");
				holder.No.setVisibility(View.VISIBLE);
				holder.No.setText(prizeInfo);
				holder.dealTime.setText(getItem(position).getDealTime());
				break;
			case 8:
				holder.dealState.setText("人工派送失败");
				holder.No.setText(prizeInfo);
				holder.No.setVisibility(View.VISIBLE);
				holder.dealTime.setText(getItem(position).getDealTime());
				break;
			case 9:
				holder.dealState.setText("人工派送成功");
				holder.No.setVisibility(View.VISIBLE);
				holder.No.setText(prizeInfo);
				holder.dealTime.setText(getItem(position).getDealTime());
				break;
			case 10:
				holder.dealState.setText("已结束");
				holder.No.setVisibility(View.GONE);
				holder.dealTime.setText(getItem(position).getDealTime());
				break;
			default:
				break;
		}
		// The update button appears only in state 0; visibility is set either way because rows are
		// recycled.
		if(getItem(position).getDealState()==0) holder.update.setVisibility(View.VISIBLE);
		else holder.update.setVisibility(View.GONE);
		
		// The tag holds the row position so that one shared listener can tell which row was
		// clicked.
		holder.update.setTag(position);
		holder.update.setOnClickListener(mListener);
		return convertView;
	}

	/**
	 * 删除全部
	 */
	public void deleteAll() {
		// Clears the shared list in place, so the caller's list is emptied too.
		myPrizeList.clear();
		notifyDataSetChanged();
	}

	public void setMyPrizeList(List<MyPrize> prizes) {
		myPrizeList = prizes;
		notifyDataSetChanged();
	}
	
	public void addMyPrizeList(List<MyPrize> prizes) {
		myPrizeList.addAll(prizes);
		notifyDataSetChanged();
	}
	
	public void setOnClickListener(View.OnClickListener listener) {
		mListener = listener;
	}

	/**
	 * Replaces one record in place and redraws; position must lie between 0 and size minus 1, or
	 * List.set throws.
	 */
	public void setMyPrize(int position, MyPrize myPrize) {
		myPrizeList.set(position, myPrize);
		notifyDataSetChanged();
	}

	public class ViewHolder {
		ImageView prizeImg;
		TextView prizeName;
		TextView dealState;
		TextView dealTime;
		TextView No;
		TextView Courier;
		TextView address;
		TextView update;
	}

}
