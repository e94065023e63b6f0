/*
 * Shows the user's red-packet records in a paged pull-to-refresh grid, and exchanges an unopened
 * packet when the user taps it. Each server call runs on a new background thread: the first load,
 * pull-to-refresh, load-more and opening a packet. Each thread reports back by sending a message
 * code to the handler, which creates or updates the adapter and shows toasts. The threads and the
 * handler share myRedPacketList, flag and redPacket through fields. Opening a packet needs
 * onItemClick to set redPacket and recPacMsg before its thread starts.
 */
package com.oblenix.eduapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.adapter.MyRedPacketAdapter;
import com.oblenix.eduapp.entity.MyRedPacket;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Calculation;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.PullToRefreshBase;
import com.oblenix.eduapp.util.PullToRefreshGridView;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegralParadiseMyRedPacketActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener{
	private Button btn_back;
	private PullToRefreshGridView myRedPacketGridView;
	private AbsListView GirdView;
	private List<MyRedPacket> myRedPacketList;
	private MyRedPacket redPacket;
	private MyRedPacketAdapter adapter;
	private SharePreferenceUtil sp;
	private int clickPosition;
	private String recPacMsg;
	/**
	 * Set true when an open request starts and cleared by the handler on success or failure, so
	 * further taps are ignored meanwhile.
	 */
	private boolean isOpening = false;
	
	/**
	 * Page offset added to Constant.PAGEINDEX for the next load-more. It is reset to 1 after a
	 * refresh and advanced only when a page returned rows: with PAGEINDEX P, load-more asks for
	 * page P+1, then P+2.
	 */
	int  flag = 1;
	private String mFlag ;
	
	/**
	 * Message codes posted by the worker threads to the handler; they only need to be distinct.
	 */
	private static final int  MYREDPACKET_OK = 1;
	private static final int  MYREDPACKET_EMPTY = 2;
	private static final int  MYREDPACKET_ERR = 3;
	private static final int  MYREDPACKET_REFRESH = 4;//下拉处理完毕；
	private static final int  MYREDPACKET_LOADING = 5;
	private static final int  OPENPACKET_OK = 8;
	private static final int  OPENPACKET_ERR = 9;
	private static final int  NETWORK_ERR = 10;    // 网络异常数据请求失败
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_integralparadise_myredpacket);
		
		initView();
		initData();
	}
	
	public void initView(){
		btn_back = (Button) findViewById(R.id.btn_back);
		myRedPacketGridView = (PullToRefreshGridView) findViewById(R.id.myRedPacketGridView);
		GirdView = myRedPacketGridView.getRefreshableView();
		
		btn_back.setOnClickListener(this);
		myRedPacketGridView.setOnRefreshListener(this);
		GirdView.setOnItemClickListener(this);
		
	}
	
	public void initData(){
		sp = this.getSharePreferenceUtil();
		new Thread(myRedPacketRunnable).start();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Created as a field during construction, so it runs on the main looper and all adapter and
	 * view updates happen on the UI thread.
	 */
	Handler handler = new Handler(){

		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MYREDPACKET_OK:
				// The first successful load creates the adapter, and later loads swap in the new
				// list.
				if (adapter == null) {
					adapter = new MyRedPacketAdapter(context, myRedPacketList);
					GirdView.setAdapter(adapter);
				} else {
					adapter.setRedPacketList(myRedPacketList);
				}
				progressDismiss();
				break;
			case MYREDPACKET_EMPTY:
				// The empty notice is shown only when nothing is on screen yet.
				if (null == adapter)
					showToast("暂无数据");
				progressDismiss();
				break;
			case MYREDPACKET_ERR:
				showToast("数据加载失败");
				progressDismiss();
				break;
				
			case MYREDPACKET_REFRESH://下拉处理完毕；
				if(adapter != null){
					adapter.setRedPacketList(myRedPacketList);
				}else if(myRedPacketList != null){
					adapter = new MyRedPacketAdapter(context, myRedPacketList);
					GirdView.setAdapter(adapter);
				}                                		
				myRedPacketGridView.onRefreshComplete();
				break;
			case MYREDPACKET_LOADING:
			if(adapter != null){
				// Stops appending once the adapter holds at least the Total reported by the
				// server. With Total 23 and 20 items shown, the next page of 3 is appended, and
				// the load after that only shows the toast.
				if(adapter.getCount() >= Constant.Num){
					showToast("没有更多数据");
				}else if(myRedPacketList != null){
					adapter.addRedPacketList(myRedPacketList);
				}
			}else if(myRedPacketList != null){
				adapter = new MyRedPacketAdapter(context, myRedPacketList);
				GirdView.setAdapter(adapter);
			}                                		
			myRedPacketGridView.onRefreshComplete();
			break;
			case OPENPACKET_OK:
				isOpening = false;
				// redPacket is the tapped item, so marking it opened in place and notifying the
				// adapter redraws it without fetching again.
				redPacket.setIsOpen(1);
				adapter.notifyDataSetChanged();
				showToast("兑换成功");
				break; 
			case OPENPACKET_ERR:
				isOpening = false;
				showToast("兑换失败，稍后重试");
				break; 
			case NETWORK_ERR://网络无连接或数据请求失败
				// Tells a missing connection apart from a failed request.
				if (NetWorkUtil.isNetworkAvailable(context)) {
					showToast("数据请求失败，稍后重试");
				} else {
					showToast("网络无连接");
				}
				myRedPacketGridView.onRefreshComplete();
				break;
			
			default:
				break;
			}
		}
		
		
	};
	
	//获取红包记录数据
	Runnable myRedPacketRunnable = new Runnable(){

		@Override
		public void run() {
			String redPacketJsonUrl = DataConstant.HttpUrl + "PersonInfo/GetMyRedRecord/" + sp.getGuid() 
					+ "/" + Constant.PAGEINDEX + "/10";
			String redPacketJsonData = NetworkTool.getContent(redPacketJsonUrl);
			// A null result or a body containing NetWorkErr counts as a failed request.
			if(null != redPacketJsonData && !redPacketJsonData.contains("NetWorkErr")){
				redPacketJsonData(redPacketJsonData, 0, 1);
			}else{
				handler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};


	
	//红包记录数据解析
	public void redPacketJsonData(String redPacketJsonData, int h_flag, int i_flag) {
		try {
			JSONObject jsonObject = new JSONObject(redPacketJsonData);
			JSONArray jsonArray = new JSONArray(jsonObject.get("Rows").toString());
			// The total is kept in the shared Constant.Num, which the load-more branch of the
			// handler compares with the adapter count.
			Constant.Num = Integer.parseInt(jsonObject.get("Total").toString());
			if(jsonArray.length() > 0){
				// A new list is built on each call, so it holds only this page's records.
				myRedPacketList = new ArrayList<MyRedPacket>();
				for(int i=0; i<jsonArray.length(); i++){
					JSONObject jObject = new JSONObject(jsonArray.get(i).toString());
					
					String guid = jObject.getString("guid");
					String activityGuid = jObject.getString("activityGuid");
					String activityName = jObject.getString("activityName");
					String envelopesGuid = jObject.getString("envelopesGuid");
					String envelopesName = jObject.getString("envelopesName");
					String envelopesPoints = jObject.getString("envelopesPoints");
					String createTime = jObject.getString("createTime");
					String openTime = jObject.getString("openTime");
					int isOpen = jObject.getInt("isOpen");
				MyRedPacket redPacket = new MyRedPacket(guid, activityGuid, activityName, envelopesGuid, envelopesName, envelopesPoints, createTime, openTime, isOpen);
					myRedPacketList.add(redPacket);
				}
				if (h_flag == 0) {
					handler.sendEmptyMessage(MYREDPACKET_OK);
				}
			}else{
				handler.sendEmptyMessage(MYREDPACKET_EMPTY);
			}
		} catch (JSONException e) {
			handler.sendEmptyMessage(MYREDPACKET_ERR);
			e.printStackTrace();
		}
	}
			
	//下拉刷新
	Runnable pullToRefreshRunnable = new Runnable(){

		@Override
		public void run() {
			Calculation.calculate(2);
			String redPacketJsonUrl = DataConstant.HttpUrl + "PersonInfo/GetMyRedRecord/" + sp.getGuid() 
					+ "/" + Constant.PAGEINDEX + "/10";
			String redPacketJsonData = NetworkTool.getContent(redPacketJsonUrl);
			if(null != redPacketJsonData && !redPacketJsonData.contains("NetWorkErr")){
				// If the page is empty, both MYREDPACKET_EMPTY and MYREDPACKET_REFRESH get sent,
				// and the refresh keeps the previous list.
				redPacketJsonData(redPacketJsonData, 1, 1);
				// After a refresh the next load-more starts again from the page following the
				// first.
				flag = 1;
				handler.sendEmptyMessage(MYREDPACKET_REFRESH);
			}else{
				handler.sendEmptyMessage(NETWORK_ERR);
			}
		}
		
	};
	
	//上拉加载
	
	Runnable loadMoreRunnable = new Runnable(){

		@Override
		public void run() {
			Calculation.calculate(2);
			
			String redPacketJsonUrl = DataConstant.HttpUrl + "PersonInfo/GetMyRedRecord/" + sp.getGuid() 
					+ "/" + (Constant.PAGEINDEX+flag) + "/10";
			String redPacketJsonData = NetworkTool.getContent(redPacketJsonUrl);
			if(null != redPacketJsonData && !redPacketJsonData.contains("NetWorkErr")){
				// Cleared first so that an empty or failed page leaves it null. flag then stays
				// put and the handler appends nothing.
				myRedPacketList = null;
				redPacketJsonData(redPacketJsonData, 1, 0);
				if (myRedPacketList != null) {
					flag++;
				}
				handler.sendEmptyMessage(MYREDPACKET_LOADING);
			}else{
				handler.sendEmptyMessage(NETWORK_ERR);
			}
		}
		
	};

	

	@Override
	public void onRefresh(String Flag) {
		mFlag = Flag;
		// Any flag other than PULL_TO_REFRESH is treated as a load-more request.
		if (Flag.equals("PULL_TO_REFRESH")) {//下拉刷新数据
			new Thread(pullToRefreshRunnable).start();
		}else{
			new Thread(loadMoreRunnable).start();
		}
	}
	
	
	// 兑换
	Runnable openPacketRunnable = new Runnable() {

		@Override
		public void run() {
			String addUrl = DataConstant.HttpUrl + "PersonInfo/OpenRed";
			String result = NetworkTool.postDataClient(addUrl, openJsonData());
			System.out.println("兑换红包："+result);
			// Success is detected by the response containing the text OK.
			if (null != result && result.contains("OK")) {
				handler.sendEmptyMessage(OPENPACKET_OK);
			}else{
				handler.sendEmptyMessage(OPENPACKET_ERR);
			}
		}

	};
	/**
	 * Builds the request body from redPacket and recPacMsg, so onItemClick must have set both
	 * first.
	 */
	public String openJsonData() {
		JSONObject job = new JSONObject();
		try {
			job.put("userGuid", sp.getGuid()); // "userGuid": 用户的GUID
			job.put("aGuid", redPacket.getActivityGuid()); // "aGuid":
															// 活动的GUID
			job.put("msg", recPacMsg); // "msg": 红包积分,记录GUID,红包GUID
		} catch (Exception e) {
			e.printStackTrace();
		}
		return job.toString();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Drops taps while an open request is in flight, so one packet is not sent twice.
		if (isOpening) {
			return;
		}
		redPacket = adapter.getItem(position);
		// The message joins the packet's points, record guid and packet guid with commas.
		recPacMsg = redPacket.getEnvelopesPoints()+","+redPacket.getGuid()+","+redPacket.getEnvelopesGuid();
		// Only unopened packets (isOpen 0) trigger a request, and tapping an opened one does
		// nothing.
		if(redPacket.getIsOpen() == 0){
			isOpening = true;
			new Thread(openPacketRunnable).start();
		}
	}


	
	
	
	
}
