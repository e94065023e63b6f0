/*
 * Shows the user's received-message conversations. A refresh sends the stored lastNoticeTime, with
 * the school and user ids, to Msg/GetAllReciveMsgV3. It then replaces each returned sender's row
 * in the local content table and saves the response's flagEndTime. Finally it reloads, sorts and
 * hands every stored row to the adapter. Tapping a row opens the chat screen for that sender, and
 * an EventBus MESSAGE_READ_FINISH string clears the unread count of the row tapped last.
 * onActivityCreated must create sp before initData reads it.
 */
package com.oblenix.eduapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.revise.ReviseSessionNewActivity;
import com.oblenix.eduapp.adapter.revise.ReviseReceiveMsgAdapter;
import com.oblenix.eduapp.db.ReceiveContentDBDAO;
import com.oblenix.eduapp.db.ReceiveMsgDBDAO;
import com.oblenix.eduapp.entity.revise.Msg;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.net.revise.DataCallBack;
import com.oblenix.eduapp.util.net.revise.NetAPIManager;
import com.oblenix.eduapp.util.revise.SortReceiveMsgUtil;
import com.oblenix.eduapp.view.DynamicListViewNew;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class MessageFragment extends BaseFragment implements DynamicListViewNew.DynamicListViewListener{

	@Bind(R.id.listView)
	DynamicListViewNew mListView;
	@Bind(R.id.noData)
	TextView noData;
	private ReviseReceiveMsgAdapter receiveMsgAdapter;
	private ArrayList<Msg.RowsBean> totalDataList;
	private Context mContext;
	/**
	 * Holds the lastNoticeTime for the next request; it is an empty string when none has been
	 * stored yet.
	 */
	private String time = null;
	private ReceiveMsgDBDAO ReceiveMsgdb;
	private ReceiveContentDBDAO ReceiveContentdb;
	private String schGuid,userGuid;
	private int total;
	/**
	 * Index into totalDataList of the row tapped last; the read-finish event handler reads it.
	 */
	private int selectPosition;
	/**
	 * Stays true while a request is in flight, so a second pull-to-refresh does not start another
	 * request.
	 */
	private boolean isRefreshing = false;
	/**
	 * This helper is separate from the private one in BaseFragment and is created in
	 * onActivityCreated.
	 */
	private SharePreferenceUtil sp;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message, container,false);
		ButterKnife.bind(this, view);
		// Registered here and unregistered in onDestroyView, which keeps one registration per view
		// lifecycle.
		EventBus.getDefault().register(this);
		initView();
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		if(mContext!=null){
			sp = new SharePreferenceUtil(mContext, "saveUser");
		}
		initData();
	}
	
	private void initView(){
		mListView.setOnRefreshListener(this);
		mListView.setOnMoreListener(this);
	}
	
	private void initData(){
		userGuid = sp.getGuid();
		schGuid = sp.getSchGuid();
		totalDataList = new ArrayList<Msg.RowsBean>();
		receiveMsgAdapter = new ReviseReceiveMsgAdapter(mContext, totalDataList,sp);
		ReceiveContentdb = new ReceiveContentDBDAO(mContext);
		ReceiveMsgdb = new ReceiveMsgDBDAO(mContext);
		mListView.setAdapter(receiveMsgAdapter);
		mListView.doRefresh();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// List positions run one ahead of the data index, so position 1 is
				// totalDataList[0]. Positions past the last item, such as 4 with three items, are
				// ignored.
				selectPosition=position-1;
				if(totalDataList==null||totalDataList.size()==0||position>totalDataList.size())
					return;
				Msg.RowsBean mRowsBean = totalDataList.get(position-1);
				Intent intent = new Intent(mContext,ReviseSessionNewActivity.class);
				intent.putExtra("reciveUserGuid", userGuid);
				intent.putExtra("targetUserGuid", mRowsBean.userGuid);
				intent.putExtra("targetUserHead", mRowsBean.headurl);
				intent.putExtra("targetUserName", mRowsBean.userName);
				mContext.startActivity(intent);
			}
			
		});
	}
	
	@Override
	public boolean onRefreshOrMore(DynamicListViewNew dynamicListView, boolean isRefresh) {
		// Load-more, and a refresh while one is still running, both fall to the else branch. That
		// branch only ends the more state and shows the bottom view, so this list has no paging.
		if(isRefresh && !isRefreshing){
			if(NetWorkUtil.isNetworkAvailable(mContext)){
				getAllReciveMsg();
			}else{
				mListView.doneRefresh();
				showToast("网络无连接");
			}
		}else{
			mListView.doneMore();
			mListView.showBottomView();
		}
		return false;
	}
	
	/*获取最新消息,联系人列表*/
	private void getAllReciveMsg(){
		// Must run first so that time holds the stored lastNoticeTime, or "" on first use.
		getLastEndTime();
		isRefreshing = true;
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("lastNoticeTime", time);
		hashMap.put("schGuid", sp.getSchGuid());
		hashMap.put("userGuid", sp.getGuid());
		NetAPIManager.requestReturnStrPostNoCache(mContext,"Msg/GetAllReciveMsgV3", hashMap,
				new DataCallBack() {

					@Override
					public void processData(int code, String msg, Object obj) {
						if (code == 1) {
							// A literal [] body means nothing new, so the list only stops
							// refreshing.
							if (obj != null && !"[]".equals(obj.toString())) {
								Log.i("ReviseReceiveMsg", "gyq=======已收消息===="+obj.toString());
								Msg messages = JSON.parseObject(obj.toString(), Msg.class);
								if(messages==null){
									isRefreshing = false;
									// mListView is null once the view has been unbound, and the
									// callback can arrive after that.
									if(mListView!=null) mListView.doneRefresh();
									return ;
								}	
								ArrayList<Msg.RowsBean> lists = messages.Rows;
								// Stores the response's flagEndTime in the DAO whose
								// querylastNoticeTime supplies the next request's lastNoticeTime.
								ReceiveMsgdb.update(userGuid, messages.flagEndTime);
								total = messages.Total;
								if(lists.size()>0){
									for(int i = 0;i<lists.size();i++){
										// Delete-then-insert replaces any stored row for this
										// sender, keyed by the current user and the sender's
										// userGuid.
										ReceiveContentdb.delete(userGuid, lists.get(i).userGuid);
										ReceiveContentdb.insert(lists.get(i), userGuid);
									}
								}
								// The display is rebuilt from the table rather than from the
								// response, so senders absent from this response stay listed.
								getContentFromDB();
								isRefreshing = false;
							}else{
								isRefreshing = false;
								if(mListView!=null) mListView.doneRefresh();
							}
						}else{
							isRefreshing = false;
							if(mListView!=null) mListView.doneRefresh();
							return;
						}
					}
				});

	}
	
	private void getContentFromDB(){
		// The list is cleared and refilled in place, so the adapter keeps working with the same
		// list object.
		totalDataList.clear();
		totalDataList.addAll(ReceiveContentdb.getAll(userGuid));
		SortReceiveMsgUtil sort = new SortReceiveMsgUtil();
		// The order comes from SortReceiveMsgUtil's comparator.
		Collections.sort(totalDataList, sort);
		receiveMsgAdapter.setList(totalDataList);
		if(mListView!=null){
			mListView.doneRefresh();
		}
	}
	
	private void getLastEndTime(){
		time = ReceiveMsgdb.querylastNoticeTime(userGuid);
		// On first use for this user, an empty lastNoticeTime is sent and an empty row is inserted
		// for the user in the notice-time table.
		if(time==null){
			time = "";
			ReceiveMsgdb.insert("", userGuid);
		}
	}
	
	/**
	 * EventBus calls methods with this name on the main thread for posted String events. Only the
	 * read-finish string acts: it zeroes the unread count of the row at selectPosition, refreshes
	 * the adapter and writes the change to the content table.
	 */
	public void onEventMainThread(String str) {
		if (Constant.MESSAGE_READ_FINISH.equals(str)) {
			Msg.RowsBean mRowsBean = totalDataList.get(selectPosition);
			mRowsBean.unReadTotal = 0;
			totalDataList.set(selectPosition, mRowsBean);
			receiveMsgAdapter.notifyDataSetChanged();
			ReceiveContentdb.update(mRowsBean.userGuid, userGuid);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregisters to match the register in onCreateView, so a recreated view can register
		// again.
		EventBus.getDefault().unregister(this);
		ButterKnife.unbind(this);
	}
}
