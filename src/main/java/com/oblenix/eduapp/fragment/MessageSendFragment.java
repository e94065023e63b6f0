/*
 * Lists the bulk messages this user sent, stored locally under type 3. searchMsgNew takes a
 * flagBeginTime/flagEndTime window from stored SendMsgTime rows through getSendMsgEndTime and
 * posts it to Msg/PostSmsTeacherSmsSendV2. It writes the returned rows and the new window rows in
 * one transaction. getDataFromDB then shows the first PAGEINDEX*10 stored rows, grouped by date.
 * Refresh resets the page to 1 and load-more raises it. isFirst, list, time and total carry state
 * between the window lookup, the callback and the next load.
 */
package com.oblenix.eduapp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.adapter.revise.ReviseMessageSendAdapter;
import com.oblenix.eduapp.db.DBHelper;
import com.oblenix.eduapp.db.ReceiveSendMsgRowsDB;
import com.oblenix.eduapp.db.ReceiveSendMsgTimeDBDAO;
import com.oblenix.eduapp.entity.revise.BulkMessage;
import com.oblenix.eduapp.entity.revise.SendMsgTime;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DateFormatUtil;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.net.revise.DataCallBack;
import com.oblenix.eduapp.util.net.revise.NetAPIManager;
import com.oblenix.eduapp.util.revise.ToastUtil;
import com.oblenix.eduapp.view.DynamicListViewNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
* 发送的消息
*/
public class MessageSendFragment extends Fragment implements DynamicListViewNew.DynamicListViewListener{

	@Bind(R.id.listView)
	DynamicListViewNew mListView;
	private Context context;
	/**
	 * Holds the Total from the last response; load-more skips the server when it is zero or less.
	 */
	private int total;
	/**
	 * True for a refresh and false for load-more; it chooses which stored window is sent and which
	 * window rows are written.
	 */
	private boolean isFirst = true;
	private String userGuid;
	private SharePreferenceUtil sp;
	/**
	 * Adapter data; it is replaced by the list that getDataFromDB loads, which is then handed to
	 * the adapter through setList.
	 */
	private List<BulkMessage> myBulkMessages;
	private ReceiveSendMsgRowsDB sendMsgRowsDB;
	private ReviseMessageSendAdapter myAdapter;
	private ReceiveSendMsgTimeDBDAO timeDB;
	/**
	 * Holds the window rows last read by getSendMsgEndTime; the callback checks it to decide how
	 * to record new windows.
	 */
	private List<SendMsgTime> list;
	/**
	 * The window sent with the current request; it is deleted from the table once the response is
	 * stored.
	 */
	private SendMsgTime time;
	
	
	/**
	 * Type tag written to and queried from both local tables for this screen.
	 */
	private int type = 3;
	private static final String TAG = "MessageSendFragment";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message_send, container,false);
		ButterKnife.bind(this, view);
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		sp = new SharePreferenceUtil(getActivity(), "saveUser");
		initView();
		// initData ends by calling searchMsgNew, so the first fetch starts when the activity is
		// created.
		initData();
	}
		
	private void initView(){
		mListView.setOnRefreshListener(this);
		mListView.setOnMoreListener(this);
	}
	
	private void initData(){
		myBulkMessages = new ArrayList<BulkMessage>();
		myAdapter = new ReviseMessageSendAdapter(context, myBulkMessages);
		mListView.setAdapter(myAdapter);
		userGuid = sp.getGuid();
		timeDB = new ReceiveSendMsgTimeDBDAO(context);//发送消息时间
		sendMsgRowsDB = new ReceiveSendMsgRowsDB(context);//发送内容
		searchMsgNew();
	}

	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.unbind(this);
	}
	
	/**
	 * 已发送的批量消息
	 */
	private void searchMsgNew(){
		time = getSendMsgEndTime();
		if(time!=null) {
			HashMap<String, String> hashMap = new HashMap<>();
			hashMap.put("flagBeginTime", time.flagBeginTime);
			hashMap.put("flagEndTime", time.flagEndTime);
			NetAPIManager.requestReturnStrPostNoCache(context,
					"Msg/PostSmsTeacherSmsSendV2", hashMap,
					new DataCallBack() {

						@Override
						public void processData(int code, String msg, Object obj) {
							// Each branch of this callback ends by showing the stored rows through
							// getDataFromDB.
							if (code == 1 && obj != null) {
								JSONObject jsonObject = JSON.parseObject((String)obj);
								if(jsonObject == null) {
									getDataFromDB("");
									return;
								}
								Log.i(TAG, "obj============gyq======================="+obj.toString());
								ArrayList<BulkMessage> bulkMessages = (ArrayList<BulkMessage>)JSON.parseArray(jsonObject.getString("Rows"), BulkMessage.class);
								if(bulkMessages != null){
									// Rows are appended for display straight away; getDataFromDB
									// below then replaces the list with the stored page.
									myBulkMessages.addAll(bulkMessages);
									myAdapter.notifyDataSetChanged();
								}
								if(mListView != null) {
									mListView.doneRefresh();
								}
								if(bulkMessages == null) {
									getDataFromDB("");
									return;
								}
								total = jsonObject.getIntValue("Total");
								String flagBeginTime = jsonObject.getString("flagBeginTime");
								String flagEndTime = jsonObject.getString("flagEndTime");
								// The inserts and window changes share one transaction on the
								// shared database. setTransactionSuccessful is reached only
								// without an exception; otherwise endTransaction rolls all of them
								// back and the exception is only printed.
								DBHelper.getInstance(context).getWritableDatabase().beginTransaction();
								try {
									for (BulkMessage bulkMessage : bulkMessages) {
										bulkMessage.type = ""+type;
										bulkMessage.loginGuid = sp.getGuid();
										sendMsgRowsDB.insert(bulkMessage);
									}

									// Windows are recorded only when rows arrived. With no stored
									// windows, two rows are built from the response's
									// flagBeginTime and flagEndTime. On a refresh with a positive
									// total, one row pairs the sent begin time with the new
									// flagBeginTime and another carries the sent end time. On
									// load-more, only the first of those is added.
									if(bulkMessages!=null&&bulkMessages.size()>0) {
										if(list == null || list.size() == 0) {
											//list为空
											SendMsgTime mSendMsgTime1 = new SendMsgTime(sp.getGuid(), "" + type, "", flagBeginTime);
											SendMsgTime mSendMsgTime2 = new SendMsgTime(sp.getGuid(), "" + type, flagEndTime, "");
											timeDB.insert(mSendMsgTime1);
											timeDB.insert(mSendMsgTime2);
										} else if(isFirst && total > 0) {
											SendMsgTime mSendMsgTime1 = new SendMsgTime(sp.getGuid(), "" + type, time.flagBeginTime, flagBeginTime);
											SendMsgTime mSendMsgTime2 = new SendMsgTime(sp.getGuid(), "" + type, time.flagEndTime, "");
											timeDB.insert(mSendMsgTime1);
											timeDB.insert(mSendMsgTime2);
										} else if(!isFirst && total > 0){
											SendMsgTime mSendMsgTime1 = new SendMsgTime(sp.getGuid(), "" + type, time.flagBeginTime, flagBeginTime);
											timeDB.insert(mSendMsgTime1);
										}
									}
									if(isFirst){
										// On a refresh whose sent begin time was non-empty, one
										// more window row is made from the new flagEndTime. On
										// first launch the sent begin time is "", so this step is
										// skipped.
										if(!"".equals(time.flagBeginTime)){
											SendMsgTime mSendMsgTime = new SendMsgTime(sp.getGuid(),""+type,flagEndTime,"");
											timeDB.insert(mSendMsgTime);
										}
									}
									// The window just used is removed, so the next lookup picks
									// from the rows that replaced it.
									if(time != null) {
										timeDB.delete(time);
									}
									DBHelper.getInstance(context).getWritableDatabase().setTransactionSuccessful();
								} catch (Exception e) {
									e.printStackTrace();
								}finally {
									DBHelper.getInstance(context).getWritableDatabase().endTransaction();
								}
								getDataFromDB("");
							} else {
								getDataFromDB("");
								return;
							}
						}
					});
		}
	}
	
	@Override
	public boolean onRefreshOrMore(DynamicListViewNew dynamicListView, boolean isRefresh) {
		if(isRefresh){
			// A refresh resets to page 1, hides the bottom view and re-enables load-more before
			// fetching.
			isFirst = true;
			// PAGEINDEX is a static field on Constant, so any other code using it sees this value.
			Constant.PAGEINDEX = 1;
			mListView.hideBottomView();
			mListView.setIsCanDoMore(true);
			if(NetWorkUtil.isNetworkAvailable(context)){
				searchMsgNew();
			}else{
				// When offline, the stored rows are loaded 100 ms later through the list's message
				// queue, and a toast is shown.
				mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						getDataFromDB("");
					}
				}, 100);
				ToastUtil.showToast("网络无连接");
			}
		}else{
			isFirst = false;
			Constant.PAGEINDEX++;
			if(NetWorkUtil.isNetworkAvailable(context)){
				// When total is zero or less, the server is not asked again and only the next
				// stored page is shown; for example, page 3 reads up to 30 rows.
				if(total<=0){
					mListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							getDataFromDB("");
						}
					}, 100);
				}else{
					searchMsgNew();
				}
			}else{
				mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						getDataFromDB("");
					}
				}, 100);
				ToastUtil.showToast("网络无连接");
			}
		}
		return false;
	}
	
	private void getDataFromDB(String receiverName){
		// The list is cleared and the adapter notified before the reload; the field is then
		// reassigned to the query result.
		myBulkMessages.clear();
		myAdapter.notifyDataSetChanged();
		// An empty receiverName lists all sent rows for the user and type; a non-empty one filters
		// by name through getLike.
		if("".equals(receiverName)){
			myBulkMessages = sendMsgRowsDB.getAll(sp.getGuid(),""+type,Constant.PAGEINDEX*10,0);
		}else{
			myBulkMessages = sendMsgRowsDB.getLike(sp.getGuid(),""+type,receiverName,Constant.PAGEINDEX*10,0);
		}
		/**
		 * 如果总获取的消息少于每次的获取值
		 */
		if(mListView != null && myBulkMessages.size() < (Constant.PAGEINDEX *10)){
			// Fewer rows than the page limit means the table is exhausted. On page 2, 15 rows
			// under a limit of 20 show the bottom view and disable load-more.
			mListView.showBottomView();
			mListView.setIsCanDoMore(false);
		}
		// Consecutive rows with the same formatted send date share a group number, and the first
		// row of each date gets isGroup true. Dates A, A, B give groups 0, 0, 1 and isGroup true,
		// false, true.
		for(int i=0;i<myBulkMessages.size();i++){
			BulkMessage bulkMessage = myBulkMessages.get(i);
			String dateStr = new DateFormatUtil().parseDateForGrowRecord(bulkMessage.sendTimeStr);
			if(i == 0 ){
				bulkMessage.group = 0;
				bulkMessage.isGroup = true;
			}else{
				String dateStrLeft = new DateFormatUtil().parseDateForGrowRecord(myBulkMessages.get(i-1).sendTimeStr);
				if(dateStr.equals(dateStrLeft)){
					bulkMessage.group = myBulkMessages.get(i-1).group;
					bulkMessage.isGroup = false;
				}else{
					bulkMessage.group = myBulkMessages.get(i-1).group + 1;
					bulkMessage.isGroup = true;
				}
			}
		}
		// Only page 1 scrolls back to the top, so load-more keeps the current position.
		if(mListView != null && Constant.PAGEINDEX == 1&&myBulkMessages.size()>0 ){ //下拉刷新
			mListView.setSelection(0);
		}
		myAdapter.setList(myBulkMessages);
		stopRefresh();
	}
	
	private SendMsgTime getSendMsgEndTime(){
		SendMsgTime timeNow = new SendMsgTime();
		// Also stores the rows in list for the callback in searchMsgNew to check.
		list = timeDB.getAll(sp.getGuid(), ""+type);
		// No stored windows yields an empty begin and end. A refresh or a single stored row takes
		// the first row, and load-more with two or more rows takes the second.
		if(list == null || list.size() == 0) {
			timeNow.flagBeginTime = "";
			timeNow.flagEndTime = "";
		}else if(isFirst == true || list.size() == 1) {
			timeNow = list.get(0);
		}else {
			if(list.size() >1) {
				timeNow = list.get(1);
			}
		}
		return timeNow;
	}
	
	private void stopRefresh(){
		// mListView is null after onDestroyView unbinds it, and the server callback can arrive
		// after that.
		if(mListView != null){
			mListView.doneMore();
			mListView.doneRefresh();
		}
	}
}
