/*
 * Lists sent bulk messages with their send time, a content preview and the receiver count, and
 * lets the user open the receiver list of any message. A tap on a row's check icon shows a loading
 * dialog and fetches receivers from "EmailInfo/GetReciveObj/" by the message guid. It then fills a
 * list dialog with each receiver's department or class name and user name. The constructor builds
 * both dialogs once, so all rows share one loading dialog and one builder. setList swaps the whole
 * backing list and redraws.
 */
package com.oblenix.eduapp.adapter.revise;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.revise.BulkMessage;
import com.oblenix.eduapp.entity.revise.PersonReceiveDetail;
import com.oblenix.eduapp.util.DateFormatUtil;
import com.oblenix.eduapp.util.DialogListUtil_UnClick;
import com.oblenix.eduapp.util.net.revise.DataCallBack;
import com.oblenix.eduapp.util.net.revise.NetAPIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReviseMessageSendAdapter extends BaseAdapter {

	private static final String TAG = "ReviseMessageSendAdapte";
	private Context context;
	private List<BulkMessage> list;
	private List<PersonReceiveDetail> receiveList;
	private LayoutInflater inflater = null;
	private Dialog mDialog;
	private DialogListUtil_UnClick.Builder dialogShowBuilder;

	public ReviseMessageSendAdapter(Context context, List<BulkMessage> list) {
		super();
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);

		//创建对话框
		mDialog = new AlertDialog.Builder(context).create();
		mDialog.setCanceledOnTouchOutside(false);
		// The builder is kept; each result calls setMessage on it and creates a new dialog from
		// it.
		dialogShowBuilder = new DialogListUtil_UnClick.Builder(context)
				.setTitle("接收人")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public BulkMessage getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_message_send_item,
					parent, false);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.receivePerson = (TextView) convertView
					.findViewById(R.id.receivePerson);
			holder.check = (ImageView) convertView.findViewById(R.id.check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null) {
			final BulkMessage bulkMessage = list.get(position);
			holder.time.setText(DateFormatUtil.parseDate(bulkMessage.sendTimeStr));
			// The preview prefix is chosen by the first non-empty attachment field, checked in
			// order images, videos, voices; a message with both imgs and voices gets "[图片]" before
			// its content.
			if (bulkMessage.imgs != null && bulkMessage.imgs.length() > 0) {
				holder.content.setText("[图片]" + bulkMessage.content);
			} else if (bulkMessage.videos != null && bulkMessage.videos.length() > 0) {
				holder.content.setText("[视频]" + bulkMessage.content);
			} else if (bulkMessage.voices != null && bulkMessage.voices.length() > 0){
				holder.content.setText("[语音]" + bulkMessage.content);
			} else {
				holder.content.setText(bulkMessage.content);
			}
			// The count comes from the message itself, not from the receiver request.
			holder.receivePerson.setText("发送给" + bulkMessage.recTotal + "人");
			//查看所有接收人
			holder.check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					progressShow("加载中...");
					getPersonReceiveDetail(bulkMessage.guid);
				}
			});
		}

		return convertView;
	}
	public void setList(List<BulkMessage> list){
		this.list = list;
		notifyDataSetChanged();
	}

	public class ViewHolder {
		TextView time;
		TextView content;
		TextView receivePerson;
		public ImageView check;
	}

	/**
	 * 获取接收明细
	 * @param guid	实体id
	 */
	private void getPersonReceiveDetail(String guid) {
		NetAPIManager.requestReturnStrGet(context, "EmailInfo/GetReciveObj/",
				guid, new DataCallBack() {

					@Override
					public void processData(int retcode, String resultNote,
											Object resultData) {
						// The loading dialog closes first, whatever the result, including an empty
						// one.
						progressDismiss();
						// A reply of "[]" means no receivers, and then no dialog is shown.
						if (resultData != null && !"[]".equals(resultData.toString())) {
							receiveList = JSON.parseArray(resultData.toString(),  PersonReceiveDetail.class);
							if (receiveList != null && receiveList.size() > 0) {
								// Each map carries the keys depClassName and reciveUserName, one
								// map per receiver, in reply order.
								List<Map<String, String>> listMap = new ArrayList<>();
								for (int i = 0; i < receiveList.size(); i++) {
									Map<String, String> map = new HashMap<>();
									PersonReceiveDetail item = receiveList.get(i);
									map.put("depClassName", item.getDepClassName());
									map.put("reciveUserName", item.getReciveUserName());
									listMap.add(map);
								}
								dialogShowBuilder.setMessage(listMap).create().show();
							}
						}
					}
				});
	}

	/**
	 * The content is set after show because AlertDialog installs its own layout when first shown,
	 * which would replace an earlier setContentView.
	 */
	public void progressShow(String message) {
		mDialog.show();
		mDialog.setContentView(R.layout.loading_process_dialog_anim);
		TextView msg = (TextView) mDialog
				.findViewById(R.id.loading_process_dialog_text);
		// A null or empty message keeps the layout's default text.
		if (message != null && message.length() > 0) {
			msg.setText(message);
			msg.invalidate();
		}
	}

	public void progressDismiss() {
		mDialog.dismiss();
	}

}
