/*
 * Shows the user's sent-mail list, backed by a local MyOutboxDB cache and the server's paged
 * GetSendEmail endpoint. Network work runs on plain threads through the Runnable fields, which
 * parse replies in parseJsonData and post message codes to myHandler. The handler then makes the
 * adapter and list-view changes on the main thread. outBoxList, flag, Constant.Num and the
 * long-click fields (clickPosition, outBoxGuid, view) are shared between those threads and the
 * handler. Deletion starts at a long click, which records the row and opens an item dialog; an
 * OUTBOX_ITEM_CLICK_ACTION broadcast with itemPosition 0 then opens a confirmation dialog handed
 * delOutBoxRunnable.
 */
package com.oblenix.eduapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.oblenix.eduapp.adapter.MyOutboxListAdapter;
import com.oblenix.eduapp.db.MyOutboxDB;
import com.oblenix.eduapp.entity.MyOutbox;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Calculation;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.DateFormatUtil;
import com.oblenix.eduapp.util.DynamicListView;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件名:MyOutBoxActivity
 * 功能：我的消息中心-已发邮件
 */
public class MyOutBoxActivity extends BaseActivity implements DynamicListView.DynamicListViewListener,
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	private Button btn_back;// 返回按钮
	private MyOutboxDB outboxDB;
	private List<MyOutbox> outBoxList;// 条目数据集合
	private DynamicListView outBoxListView;// 自定义的条目列表
	private MyOutboxListAdapter myOutBoxListAdapter;// 自定义适配器
	private SharePreferenceUtil sp = null;
	/**
	 * Offset added to Constant.PAGEINDEX for the next load-more page; it starts at 1, grows after
	 * each load-more reply that parses, and is reset to 1 by a refresh or an action_backEmail
	 * broadcast. With flag 1 the first load-more asks for page PAGEINDEX+1, then flag becomes 2.
	 */
	int flag=1;
	/**
	 * Read from the launching intent (default 0); on a non-Wi-Fi connection a positive count
	 * forces a network fetch instead of showing the cache alone.
	 */
	int outBoxUnReadNum = 0;
	/**
	 * Set by parseJsonData so loadMoreRunnable neither advances flag nor posts OUTBOX_LOADING when
	 * the reply was malformed.
	 */
	private boolean parseFailed;
	/**
	 * Set in onDestroy; the handler then ignores late messages from background threads, so it does
	 * not touch the views or the cleared list.
	 */
	private boolean destroyed;
	private static final int OUTBOX_OK = 101;
	private static final int OUTBOX_EMPTY=103;
	private static final int OUTBOX_REFRESH = 104;
	private static final int OUTBOX_LOADING = 105;
	private static final int DEL_OUTBOX_OK = 106;
    private static final int DEL_OUTBOX_ERR = 107;
	private static final int NETWORK_ERR = 108;
	/**
	 * These three are captured on long click and read later by delOutBoxRunnable and the delete
	 * messages, so a second long click before the first delete finishes overwrites them.
	 */
	private String outBoxGuid;
	private int clickPosition;
	private View view;
	/**
	 * Runs on the main thread; after initData, changes to the adapter and list view happen here.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			case OUTBOX_OK:
				// The adapter is still null when initData found an empty cache on a mobile
				// connection, so the first successful page creates it.
				if(myOutBoxListAdapter ==null){
					myOutBoxListAdapter = new MyOutboxListAdapter(context, outBoxList);
					outBoxListView.setAdapter(myOutBoxListAdapter);
				}else{
					myOutBoxListAdapter.setOutboxList(outBoxList);
				}
				progressDismiss();
				break;
			case OUTBOX_REFRESH:
				if (myOutBoxListAdapter != null) {
					myOutBoxListAdapter.setOutboxList(outBoxList);
				} else if (outBoxList != null) {
					myOutBoxListAdapter = new MyOutboxListAdapter(context, outBoxList);
					outBoxListView.setAdapter(myOutBoxListAdapter);
				}
				outBoxListView.doneRefresh();
				break;
			case OUTBOX_LOADING:
				// Constant.Num holds the server's Total from the last parse: with Total 25 and 20
				// rows shown the new page is appended, while with 30 shown only the toast appears.
				if(myOutBoxListAdapter.getCount()>=Constant.Num){
					showToast("已是最新数据");
				}
				else{
					myOutBoxListAdapter.addOutboxList(outBoxList);
				}
				outBoxListView.doneMore();
				break;
			case OUTBOX_EMPTY:
				// The "no data" toast appears only when nothing has been shown yet; otherwise the
				// existing rows stay.
				if(myOutBoxListAdapter ==null){
					showToast("暂无数据");
				}
				progressDismiss();
				break;
			case DEL_OUTBOX_OK:
				showToast("删除成功");
				// The cache row (in the delete runnable) and the adapter row are removed only after
				// the server confirms the delete.
				myOutBoxListAdapter.deleteItem(clickPosition);
				// Clears the gray highlight set on the long-pressed row.
				view.setBackgroundColor(Color.TRANSPARENT);
				break;
			case DEL_OUTBOX_ERR:
				showToast("删除失败");
				view.setBackgroundColor(Color.TRANSPARENT);
				break;
			case NETWORK_ERR:
				// Tells a lost connection apart from a failed or malformed reply when choosing the
				// message.
				if (NetWorkUtil.isNetworkAvailable(context)) {
					showToast("数据请求失败，稍后重试");
				} else {
					showToast("网络无连接");
				}
				// Both indicators are ended because this code serves refresh, load-more and the
				// initial fetch alike.
				outBoxListView.doneRefresh();
				outBoxListView.doneMore();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymessagecenter_outbox);
		registerBroadcast();
		initView();
		initData();
	}

	/**
	 * 控件初始化
	 */
	public void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		outBoxListView = (DynamicListView) findViewById(R.id.myOutBoxList);
		outBoxListView.setDoMoreWhenBottom(false);
		outBoxListView.setOnRefreshListener(this);
		outBoxListView.setOnMoreListener(this);
		outBoxListView.setOnItemClickListener(this);
		outBoxListView.setOnItemLongClickListener(this);
		btn_back.setOnClickListener(this);
	}
	/**
	 * 数据的初始化加载
	 */
	public void initData() {
		sp = getSharePreferenceUtil();
		outboxDB = new MyOutboxDB(context);
		outBoxUnReadNum = getIntent().getIntExtra("outBoxUnReadNum", 0);
		 // Offline shows the cache only; Wi-Fi shows the cache and fetches the first page. On
		 // mobile data the fetch happens only when unread mail exists or the cache is empty;
		 // otherwise the cache alone is shown.
		 if (NetWorkUtil.isNetworkAvailable(context)) {
			if(NetWorkUtil.isWifi(context)){
				outBoxList = outboxDB.getAll();
				myOutBoxListAdapter =  new MyOutboxListAdapter(context,outBoxList);
				outBoxListView.setAdapter(myOutBoxListAdapter);
				outBoxListView.doRefresh();
				new Thread(getOutBoxRunnable).start();
			}
			else{
		     	if(outBoxUnReadNum>0){
		     		outBoxList = outboxDB.getAll();
					myOutBoxListAdapter =  new MyOutboxListAdapter(context,outBoxList);
					outBoxListView.setAdapter(myOutBoxListAdapter);
					outBoxListView.doRefresh();
					new Thread(getOutBoxRunnable).start();
		       }else{
		    	    // No adapter is set in this branch; OUTBOX_OK or OUTBOX_EMPTY from the fetch
		    	    // decides what appears.
		    	    if(outboxDB.getAll().size()==0){
		    	    	outBoxListView.doRefresh();
		    	    	new Thread(getOutBoxRunnable).start();
		    	    }
		    	    else{
		    	    	outBoxList = outboxDB.getAll();
		    	    	myOutBoxListAdapter = new  MyOutboxListAdapter(context,outBoxList);
		    	    	outBoxListView.setAdapter(myOutBoxListAdapter);
		    	    }
		       }
			}
		} else {
			showToast("网络无连接");
			outBoxList = outboxDB.getAll();
	    	myOutBoxListAdapter = new  MyOutboxListAdapter(context,outBoxList);
	    	outBoxListView.setAdapter(myOutBoxListAdapter);
		}
	
	}

	/**
	 * 界面上各种控件的点击事件的处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// RESULT_OK tells the launching screen that the user left through this button.
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	 @Override
	    public boolean onItemLongClick(AdapterView<?> parent, View v,
	            int position, long id) {
		 	// List positions run one ahead of adapter indices, so position 3 selects adapter item
		 	// 2; DEL_OUTBOX_OK later removes the row at this index.
		 	clickPosition = position-1;
		 	outBoxGuid = myOutBoxListAdapter.getItem(clickPosition).getGuid();
	        view = v;
	        v.setBackgroundColor(getResources().getColor(R.color.cgray));
	        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	        Map<String, String> map1 = new HashMap<String, String>();
	        map1.put("item", "删除");
	        items.add(map1);
	        // Only one option (index 0, delete) is offered; the choice comes back through
	        // dialogItemClickReceiver.
	        dialogList(items, Constant.Outbox_Flag, view, context);
	        return true;
	    }

	@Override
	protected void onDestroy() {
		// Set before the list is cleared so queued handler messages do nothing afterwards.
		destroyed = true;
		if (outBoxList != null) {
			outBoxList.clear();
			outBoxList = null;
		}

		myHandler.removeCallbacks(getOutBoxRunnable);
	    myHandler.removeCallbacks(downRefreshRunnable);
	    myHandler.removeCallbacks(loadMoreRunnable);
	    // Pairs with registerBroadcast in onCreate.
	    unregisterReceiver(dialogItemClickReceiver);
		super.onDestroy();
	}
	
	
	public BroadcastReceiver dialogItemClickReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        // The -1 default means the extra was missing, and then nothing happens.
	        if (action.equals(Constant.OUTBOX_ITEM_CLICK_ACTION)) {
	            int itemPosition = intent.getIntExtra("itemPosition", -1);
	            if (itemPosition > -1) {
	                switch (itemPosition) {
	                case 0:
	                    ToastUtil.showDialog(context, "确定删除吗？", delOutBoxRunnable,view);
	                    break;
	                default:
	                    break;
	                }
	            }
	        }
	        // Reloads the first page and resets paging so the next load-more asks for PAGEINDEX+1
	        // again.
	        if (action.equals("action_backEmail")) {
				new Thread(getOutBoxRunnable).start();
				flag=1;
			}
	    }
	};
	public void registerBroadcast() {
	    IntentFilter filter = new IntentFilter();
	    filter.addAction(Constant.OUTBOX_ITEM_CLICK_ACTION);
		filter.addAction("action_backEmail");
	    registerReceiver(dialogItemClickReceiver, filter);
	}
	
	 public void onItemClick(AdapterView<?> parent, View view, int position,
             long id) {
    Intent outBoxDetailIntent = new Intent(this, MyOutBoxDetailActivity.class);
    // Uses the same one-position offset as onItemLongClick; request code 1 is matched in
    // onActivityResult.
    MyOutbox outbox = myOutBoxListAdapter.getItem(position-1);
    Bundle bundle = new Bundle();
    bundle.putSerializable("outBox", outbox);
    outBoxDetailIntent.putExtras(bundle);
    startActivityForResult(outBoxDetailIntent, 1);
   }
   
	/**
	 * h_flag 0 posts OUTBOX_OK here; other values leave the result message to the caller. i_flag 1
	 * replaces the cache with the parsed rows. An empty "Rows" posts OUTBOX_EMPTY; it empties
	 * outBoxList with the cache when i_flag is 1 and keeps the previous outBoxList otherwise. A malformed reply posts NETWORK_ERR.
	 */
	public void parseJsonData(String resultStr,int h_flag,int i_flag) {
		parseFailed = false;
		try {
			JSONObject job = new JSONObject(resultStr);
			JSONArray array =new JSONArray(job.getString("Rows"));
			// Total goes into the shared Constant.Num before the rows are checked, so even an
			// empty page updates the limit that OUTBOX_LOADING compares against.
			int num = Integer.parseInt(job.get("Total").toString());
			Constant.Num = num;
			if (array.length() > 0) {
				
				// A new list is built rather than added to, so the adapter receives only this
				// page's rows.
				outBoxList = new ArrayList<MyOutbox>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject jObject = new JSONObject(array.get(i).toString());
					String guid =jObject.getString("guid");
					String backTime = DateFormatUtil.parseDate(jObject.getString("BackTime"));
					String sendTime = DateFormatUtil.parseDate(jObject.getString("SendTime"));
					String backContent = jObject.getString("backContent");
					String sendContent = jObject.getString("sendContent");
					int isSendRead = jObject.getInt("isSendRead");
					String reciveName = jObject.getString("reciveName");
					MyOutbox outbox = new MyOutbox(guid,backTime,sendTime,backContent,sendContent,isSendRead,reciveName);
					outBoxList.add(outbox);
				}
				if(i_flag==1){
					// All cache rows are deleted before inserting, so the cache then mirrors
					// exactly the parsed page.
					outboxDB.delete();
					for (MyOutbox outbox : outBoxList) {
						outboxDB.insertMyOutbox(outbox);
					}
				}
				if(h_flag==0){
					myHandler.sendEmptyMessage(OUTBOX_OK);
				}
			}
			 else{
				 if(i_flag==1){
					 outboxDB.delete();
					 outBoxList = new ArrayList<MyOutbox>();
				 }
				 myHandler.sendEmptyMessage(OUTBOX_EMPTY);
			 }
	
		} catch (JSONException e) {
			e.printStackTrace();
			parseFailed = true;
			myHandler.sendEmptyMessage(NETWORK_ERR);
		}
		
	}
	
	 Runnable delOutBoxRunnable = new Runnable() {
	        @Override
	        public void run() {
	            // Uses the guid recorded by the last long click; any reply containing "true"
	            // counts as success.
	            String delUrlStr = DataConstant.HttpUrl + "EmailInfo/DeleteMessage/" + outBoxGuid + "/1";
	            String resultStr = NetworkTool.getContent(delUrlStr);
	            if (resultStr != null && resultStr.contains("true")) {
	                outboxDB.deleteBy(outBoxGuid);
	                myHandler.sendEmptyMessage(DEL_OUTBOX_OK);
	            } else {
	                myHandler.sendEmptyMessage(DEL_OUTBOX_ERR);
	            }
	        }
	    };
	Runnable getOutBoxRunnable = new Runnable() {
		@Override 
		public void run() {
			
			// Always requests page Constant.PAGEINDEX with a page size of 10.
			String urlStr = DataConstant.HttpUrl + "EmailInfo/GetSendEmail/"+sp.getGuid()+"/"+Constant.PAGEINDEX+"/10";
			String resultStr =  NetworkTool.getContent(urlStr);
			if (resultStr != null && !resultStr.contains("NetWorkErr")) {
				// The cache is replaced once the reply parses, so afterwards it holds only the first page.
				parseJsonData(resultStr,0,1);			
			} else{
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}

		}
	};
	
	Runnable downRefreshRunnable = new Runnable() {

		@Override
		public void run() {
			Calculation.calculate(2);
			String url = DataConstant.HttpUrl + "EmailInfo/GetSendEmail/"+sp.getGuid()+"/"+Constant.PAGEINDEX+"/10";
			String jsonData =  NetworkTool.getContent(url);
			if(jsonData!=null && !jsonData.contains("NetWorkErr")){
				// h_flag 1 keeps parseJsonData from posting OUTBOX_OK, so OUTBOX_REFRESH is sent
				// here; it is sent even after a failed parse, when NETWORK_ERR arrives first and
				// outBoxList is unchanged.
				parseJsonData(jsonData,1,1);
				flag=1;
				myHandler.sendEmptyMessage(OUTBOX_REFRESH);
			}
			else{
				 myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		
		}
	};
	 Runnable loadMoreRunnable = new Runnable() {

			@Override
			public void run() {
				Calculation.calculate(2);
				String outboxLoadDataUrl = DataConstant.HttpUrl +"EmailInfo/GetSendEmail/"+sp.getGuid()+"/"+(Constant.PAGEINDEX+flag)+"/10";
				String jsonData =  NetworkTool.getContent(outboxLoadDataUrl);
				if(jsonData!=null && !jsonData.contains("NetWorkErr")){
					// i_flag 0 leaves the cache alone, so pages fetched by load-more are not
					// stored locally.
					parseJsonData(jsonData,2,0);
					if(!parseFailed){
						flag++;
						myHandler.sendEmptyMessage(OUTBOX_LOADING);
					}
				}else{
					myHandler.sendEmptyMessage(NETWORK_ERR);
				}
	    }
	};

	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView,
			boolean isRefresh) {
		// Returns false once the thread starts; the handler later ends the indicator through
		// doneRefresh or doneMore.
		if (isRefresh) {//下拉刷新
			new Thread(downRefreshRunnable).start();
		} else {
			new Thread(loadMoreRunnable).start();
		}
		return false;
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The detail screen returns RESULT_OK only from its back button, so leaving it that way
		// reloads the first page.
		if(resultCode==RESULT_OK && requestCode==1){
			onRefreshOrMore(outBoxListView, true);
		}
	}


}
