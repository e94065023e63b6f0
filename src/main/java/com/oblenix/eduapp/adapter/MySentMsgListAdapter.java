/*
 * Lists sent messages and lets the user fetch the receivers of any one of them. Tapping a row's
 * getPersonDetail area starts a worker thread. Holding the adapter's lock, that thread sets the
 * shared guid field and runs getPersonDetailRunnable. The runnable builds the request URL from
 * DataConstant.HttpUrl and guid, then fetches the reply through NetworkTool.getJsonData. A reply
 * containing "NetWorkErr" sends 108 to myHandler. Any other reply goes to parsePersonData, which
 * posts the receiver list to handler. Both handlers come from the caller.
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.MySentMsg;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySentMsgListAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<MySentMsg> sentMsgs;
	private Context context;
	private SharePreferenceUtil sp = null;
	/**
	 * Rebuilt for each non-empty reply and handed to the receiving handler as the message object.
	 */
	private List<Map<String, String>> items;
	private Handler myHandler, handler;
	/**
	 * Written only inside the synchronized block, just before the request that reads it.
	 */
	private String guid;

	public MySentMsgListAdapter(Context context, List<MySentMsg> sentMsgs, SharePreferenceUtil sp,
								Handler myHandler, Handler handler) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.sentMsgs = sentMsgs;
		this.sp = sp;
		this.myHandler = myHandler;
		this.handler = handler;
	}

	public int getCount() {
		return sentMsgs.size();
	}

	public MySentMsg getItem(int position) {
		return sentMsgs.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.mymessagecenter_sentmsg_item, null);
			holder.sender = (TextView) convertView.findViewById(R.id.sender);
			holder.num = (TextView) convertView.findViewById(R.id.num);
			holder.postTime = (TextView) convertView.findViewById(R.id.postTime);
			holder.content = (TextView) convertView.findViewById(R.id.sentMsgContent);
			holder.isReserve = (TextView) convertView.findViewById(R.id.isReserve);
			holder.sendTime = (TextView) convertView.findViewById(R.id.sendTime);
			holder.getPersonDetail = (LinearLayout) convertView.findViewById(R.id.getPersonDetail);
			holder.isReserveLayout = (LinearLayout) convertView.findViewById(R.id.isReserveLayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listener below can capture this row's message.
		final MySentMsg sentMsg = sentMsgs.get(position);
		holder.sender.setText(sentMsg.getSendUserName());
		holder.num.setText(sentMsg.getRecTotal() + "");
		holder.postTime.setText(sentMsg.getCreateTime());
		holder.content.setText(sentMsg.getContent());
		holder.isReserve.setText(sentMsg.getIsReserve());
		holder.sendTime.setText(sentMsg.getSendTime());
		// An isReserve text containing "即时" marks an immediate send, so the scheduled-time layout
		// is hidden; any other text shows it.
		if(sentMsg.getIsReserve().contains("即时")){
			holder.isReserveLayout.setVisibility(View.GONE);
		}else{
			holder.isReserveLayout.setVisibility(View.VISIBLE);
		}
		// Set on every bind, replacing the previous listener, so a recycled row's tap uses the
		// message now shown in it.
		holder.getPersonDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap keeps its own guid and sets the shared field under the adapter's lock,
				// so a later tap cannot change it mid-request.
				final String rowGuid = sentMsg.getGuid();
				// The request runs off the main thread, since Android forbids network calls on the
				// UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Taps are serialised: a second thread waits here until the first request
						// has finished, including parsing and posting, so guid cannot change
						// mid-request.
						synchronized (MySentMsgListAdapter.this) {
							guid = rowGuid;
							getPersonDetailRunnable.run();
						}
					}
				}).start();
			}
		});
		
		return convertView;
	}

	/**
	 * Run only from the synchronized block above, which is what keeps its read of guid consistent.
	 */
	Runnable getPersonDetailRunnable = new Runnable() {
		@Override
		public void run() {
			// For a guid "abc" the URL ends with "EmailInfo/GetReciveObj/abc".
			String url= DataConstant.HttpUrl
					+ "EmailInfo/GetReciveObj/"+guid;
			System.out.println(url);
			String result = NetworkTool.getJsonData(url);
			System.out.println("接收人详情============"+result);
			// Any reply containing "NetWorkErr" counts as failure, and myHandler gets an empty
			// message with what set to 108.
			if (!result.contains("NetWorkErr")) {
				parsePersonData(result);
			} else {
				myHandler.sendEmptyMessage(108);
			}
		}
	};
	/**
	 * Does not notify the view; the row shows only on the next notifyDataSetChanged.
	 */
	public void addItem(MySentMsg sentMsg) {
		this.sentMsgs.add(sentMsg);
	}

	/**
	 * Removes by object, so List.remove(Object) drops the first element equal to the one at
	 * position.
	 */
	public void deleteItem(int position) {
		this.sentMsgs.remove(sentMsgs.get(position));
		notifyDataSetChanged();
	}

	public void setSentMsgList(List<MySentMsg> sentMsgList) {
		sentMsgs = sentMsgList;
		notifyDataSetChanged();
	}

	public void addSentMsgList(List<MySentMsg> sentMsgList) {
		sentMsgs.addAll(sentMsgList);
		notifyDataSetChanged();
	}

	/**
	 * Expects a JSON array of objects, each with depClassName and reciveUserName, kept under the same
	 * map keys, which the receivers dialog reads. A malformed reply is only printed and sends no message.
	 */
	public void parsePersonData(String jsonData) {
		try {
			JSONArray array = new JSONArray(jsonData);
			// An empty array sends no message, so the receiving handler cannot tell it apart from
			// a malformed reply.
			if (array.length() > 0) {
				items = new ArrayList<Map<String, String>>();
				for (int i = 0; i < array.length(); i++) {
					// Each element is read as a string and parsed again; a missing key makes
					// getString throw, which abandons the whole reply.
					JSONObject job = new JSONObject(array.getString(i));
					Map<String, String> map = new HashMap<String, String>();
					map.put("depClassName", job.getString("depClassName"));
					map.put("reciveUserName", job.getString("reciveUserName"));
					items.add(map);
				}
				// A message with what left at 0, so the receiving handler tells it apart from the
				// 108 failure message.
				Message msg = new Message();
				msg.obj = items;
				handler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public class ViewHolder {
		TextView sender, num, postTime, content, isReserve,sendTime;
		LinearLayout getPersonDetail,isReserveLayout;
	}
}
