/*
 * Shows live school-bus status for the logged-in user and lets the user post road-condition chat
 * messages for the selected route. Worker threads fetch JSON from the server, parse it into the
 * activity's fields, and post message codes to myHandler, which updates the views on the main
 * thread. The route list comes first, and ROAD_OK selects the first route. refreshRoadCondition
 * then loads that route's stations and starts the chat poller. STATION_OK starts the
 * passed-station poller, and the first HASGONESTATIONS_OK for a route starts the bus-location
 * poller. Each poller is created once, reads routeGuid on every loop, and is woken early by
 * interrupt() when the route changes; local broadcasts update the time-reminder text, reload
 * routes or beep.
 */
package com.oblenix.eduapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.adapter.MyspinnerAdapter;
import com.oblenix.eduapp.adapter.SchoolBusRoadAdapter;
import com.oblenix.eduapp.adapter.SchoolBusRoadChatAdapter;
import com.oblenix.eduapp.entity.SchoolBusStation;
import com.oblenix.eduapp.manager.BeepManager;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.DateFormatUtil;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.view.HorizontalListView;
import com.oblenix.eduapp.view.SpinnerPopupWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for the back, more, post and route-dropdown views, so all their
 * clicks go through onClick.
 */
public class SchoolBusLiveActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Values for Message.what that worker threads post to myHandler; handleMessage switches on
	 * them to update the UI on the main thread.
	 */
	private static final int ROAD_OK = 101 ;//校车路线加载成功
	private static final int ROAD_EMPTY = 102 ;//校车路线为空
	private static final int ROAD_ERR = 103 ;//校车路线加载失败
	private static final int STATION_OK = 104 ;//站点加载成功
	private static final int STATION_ERR = 105 ;//站点加载失败
	private static final int HASGONESTATIONS_OK = 106 ;//已走过的站点请求成功
	private static final int HASGONESTATIONS_ERR = 107 ;//已走过的站点请求失败
	private static final int LATESTLOCATION_OK = 108 ;//最新位置请求成功
	private static final int LATESTLOCATION_ERR = 109 ;//最新位置请求失败
	private static final int ROADCHAT_OK = 110 ;//路况请求成功
	private static final int ROADCHAT_ERR = 111 ;//路况请求失败
	private static final int ADD_ROATCHAT_OK = 112 ;//路况发表成功
	private static final int ADD_ROATCHAT_ERR = 113 ;//路况发表失败
	private static final int NETWORK_ERR = 114 ;//网络无连接

    private RelativeLayout routeSpinnerLayout;
	private Button btn_back ;
	private Button btn_more ;
	private Button roadChatRelease;//发布路况
	private TabWidget tabWidget;
	private RelativeLayout title_layout;
	private ListView listView ;
	private TextView routeNameTV;
	private SpinnerPopupWindow spinnerPopupWindow;
	private MyspinnerAdapter adapter ;
	private LinearLayout layout ;
	/**
	 * One map per route, built by parseRoadLineData with keys busId, gotime, guid, pickType,
	 * routeName and stationId; routeNamelist holds the same names in the same order, so a dropdown
	 * position maps to a name and the name is then looked up here.
	 */
	private List<HashMap<String, Object>> routeList;//校车路线返回信息
	private ArrayList<String> routeNamelist; //校车路线名称 列表
	private String routeName ;//当前路线名称
	private String routeGuid ;//当前路线id
	/**
	 * stationId of the selected route entry; STATION_OK matches it against stationList to find the
	 * pickup station's index and scheduled time.
	 */
	private String ShuttlePointGuid ;//当前接送点id

	/**ListView**/
	private ListView roadChatListView ;//路况信息列表
	private HorizontalListView roadStationlistview ;//站点信息列表

	/**站点列表**/
	private List<SchoolBusStation> stationList;
	/**
	 * These three lists are replaced wholesale by the parse methods on worker threads and read by
	 * myHandler once the matching message arrives.
	 */
	private List<Map<String, String>> hasGoneStationList;//已经走过的站点集合
	private List<Map<String, String>> latestLocationList;//最新位置集合
	private List<Map<String, String>> roadChatList;//当前路况集合

	private SchoolBusRoadAdapter roadAdapter;//站点列表适配器
	private SchoolBusRoadChatAdapter chatAdapter;

	/**路况编辑框**/
	private EditText roadChatContent;

	/**线程**/
	private HasGoneStationThread hasGoneStationThread;//已走过的站点线程
	private LatestLocationThread latestLocationThread;//最新位置线程
	private Thread roadChatThread;//路况刷新线程
	/**
	 * The run flags are volatile because onDestroy writes them on the main thread while the
	 * polling loops read them on their own threads.
	 */
	private volatile boolean latestStationRun = true;//最新位置线程开关
	private volatile boolean hasGoneStationRun = true;//走过的站点线程开关
	private volatile boolean getRoadChatRun = true;//路况刷新线程
	/**
	 * Makes the bus-location poller start or wake only on the first HASGONESTATIONS_OK after a
	 * route is chosen, not on every 30-second passed-station refresh; the dropdown handler sets it
	 * back to 0.
	 */
	private int latestStationFlag = 0 ;//最新位置请求标识  0:需要重新请求，1:不需要

    /**用户配置信息**/
    private SharePreferenceUtil sp;

    /**接送点**/
    private String ShuttlePointTime ;//接送点时间
    /**
     * Keeps its previous value (0 at first) if no station of the current route matches
     * ShuttlePointGuid.
     */
    private int ShuttlePointIndex ;//接送点序号

    private TextView busLineTimeRemind ;//时间信息
    private BeepManager beepManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // ADD_ROATCHAT_OK applies these same flags again after a post succeeds.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);//软键盘默认隐藏，弹出时调整布局
	    setContentView(R.layout.activity_schoolbuslive);

        // The receiver is registered before any data loads and unregistered in onDestroy.
        registbroadcast();

        // Used only by the ADVANCE_REMIND broadcast to beep and vibrate.
        beepManager = new BeepManager(context) ;
        beepManager.updatePrefs() ;

		initView();
	}

	public void initView() {
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_more = (Button) findViewById(R.id.btn_more);
		tabWidget = (TabWidget)findViewById(android.R.id.tabs);
		title_layout = (RelativeLayout)findViewById(R.id.title_layout);
		routeSpinnerLayout = (RelativeLayout)findViewById(R.id.routeSpinnerLayout);
		routeNameTV = (TextView)findViewById(R.id.routeName);
		roadChatListView = (ListView)findViewById(R.id.roadChatListView);
		roadStationlistview = (HorizontalListView)findViewById(R.id.roadStationListView);
		roadChatContent = (EditText)findViewById(R.id.roadChatContent);//路况内容
		roadChatRelease = (Button)findViewById(R.id.roadChatRelease);

		busLineTimeRemind = (TextView)findViewById(R.id.busLineTimeRemind);//时间信息

		btn_back.setOnClickListener(this);
		btn_more.setOnClickListener(this);
		roadChatRelease.setOnClickListener(this);
		routeSpinnerLayout.setOnClickListener(this);
        
        sp = getSharePreferenceUtil();

        if(NetWorkUtil.isNetworkAvailable(context))
        {//连接网络

			// The dropdown stays unclickable until ROAD_OK, because routeNamelist is null until
			// the route request succeeds; ROAD_EMPTY and ROAD_ERR keep it disabled.
			routeSpinnerLayout.setClickable(false);
            // Runs the route request off the main thread; parseRoadLineData reports back through
            // myHandler.
            new Thread(getRoadLineByUserRunnable).start();
        }
        else
        {//无连接
            showToast("网络无连接");
        }
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.routeSpinnerLayout: //校车所选路线按钮
			
			// A new dropdown layout, adapter and popup are built on every click from the current
			// routeNamelist.
			layout = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.mypinner_dropdown, null);
			
			listView = (ListView) layout.findViewById(R.id.spinnerListView);

			adapter = new MyspinnerAdapter(this,routeNamelist);
			
			listView.setAdapter(adapter);
			spinnerPopupWindow = new SpinnerPopupWindow(layout,this);
			spinnerPopupWindow.showWindow(routeSpinnerLayout,tabWidget,title_layout);
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
										int position, long id) {
					
					routeName = routeNamelist.get(position);
					Constant.selectItemContent = routeName ;
					routeNameTV.setText(routeName);

					/**根据选择路线读取路线guid**/
					for(int i = 0 ;i < routeList.size() ;i ++)
					{
						if(routeName.equals(routeList.get(i).get("routeName")))
						{//当前路线
							routeGuid = routeList.get(i).get("guid").toString() ;
							ShuttlePointGuid = routeList.get(i).get("stationId").toString() ;
						}
					}

					// With the flag at 0, the next HASGONESTATIONS_OK for the new route starts or
					// wakes the location poller.
					latestStationFlag = 0 ;//切换路线时，需要重新获取最新站点信息

					// An empty list clears the previous route's bus marker right away, instead of
					// showing it until the next location poll.
					latestLocationList = new ArrayList<Map<String,String>>() ;//首次位置返回前为null
					if(roadAdapter != null)
					{//首条路线无站点时尚无适配器
						roadAdapter.setLatestLocation(latestLocationList);//清除校车位置
					}

					/**清空时间信息**/
					busLineTimeRemind.setText("");

					System.out.println("当前线路：" + routeName +" 接送点："+ ShuttlePointGuid);

					// Reloads stations and wakes the chat poller for the new routeGuid; the
					// passed-station and location pollers are woken later from myHandler as the
					// chain proceeds.
					refreshRoadCondition() ;

					spinnerPopupWindow.popupWindowDismiss();
				}
			});

			break;
		case R.id.btn_more: //校车模式下   更多按钮
			Intent schoolBusMoreIntent = new Intent(context,SchoolBusMoreActivity.class);
            schoolBusMoreIntent.putExtra("routeGuid",routeGuid);
            schoolBusMoreIntent.putExtra("routeName",routeName);
            schoolBusMoreIntent.putExtra("ShuttlePointGuid",ShuttlePointGuid);
            // List is not Serializable as a type, hence the cast; stationList is null here if no
            // stations have loaded yet.
            schoolBusMoreIntent.putExtra("stationList",(Serializable)stationList);

			startActivity(schoolBusMoreIntent) ;
			
			break;
		case R.id.roadChatRelease: //校车聊天(路况)发布按钮
            if(NetWorkUtil.isNetworkAvailable(context))
            {//连接网络
				// routeGuid is set only once a route has been selected, either by ROAD_OK or from
				// the dropdown.
				if(routeGuid != null && routeGuid.length() > 0)
				{//有路线guid,才能发表路况
					if(roadChatContent.getText().toString().length() > 0)
					{
						// Disabled until ADD_ROATCHAT_OK or ADD_ROATCHAT_ERR turns it back on, so
						// one message is not posted twice by repeated taps.
						roadChatRelease.setClickable(false);
						new Thread(releaseRoadChatRunnable).start() ;
					}
					else
					{
						showToast("请输入内容");
					}
				}
				else
				{
					showToast("尚无接送路线，无法发表路况");
				}
			}
            else
            {//无网络
                showToast("网络无连接");
            }

			break;
		default:
			break;
		}
	}






    /**********************************************************界面数据更新 handler*******************************************************************************/
	Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case ROAD_OK:

					// ROAD_OK is posted only when the route array is non-empty, so index 0 exists;
					// the first route is always the one selected after a (re)load.
					routeSpinnerLayout.setClickable(true);

					routeName = routeNamelist.get(0);
					routeNameTV.setText(routeNamelist.get(0));
					Constant.selectItemContent = routeNamelist.get(0) ;

					/**根据选择路线读取路线guid**/
					for(int i = 0 ;i < routeList.size() ;i ++)
					{
						if(routeNamelist.get(0).equals(routeList.get(i).get("routeName")))
						{//当前路线
							routeGuid = routeList.get(i).get("guid").toString() ;
							ShuttlePointGuid = routeList.get(i).get("stationId").toString() ;
						}
					}
					System.out.println("当前线路：" + routeName +" 接送点："+ ShuttlePointGuid);

					refreshRoadCondition() ;

					break;
				case ROAD_EMPTY:
					showToast("本园暂未设置校车路线");
					routeNameTV.setText("暂无路线");
					routeSpinnerLayout.setClickable(false);
					break;
				case ROAD_ERR:
					showToast("校车路线加载出错");
					routeNameTV.setText("路线加载失败");
					routeSpinnerLayout.setClickable(false);
					break;
				case STATION_OK:
					if(stationList != null)
					{//站点列表加载完成

						/**获取接送点下标**/
						if(ShuttlePointGuid != null && ShuttlePointGuid.length() > 0)
						{//接送点不为空
							// Finds the pickup station in the new route's stations; if none
							// matches, the index and time from the previous route stay in place.
							for(int i = 0 ;i < stationList.size() ;i ++)
							{
								if(ShuttlePointGuid.equals(stationList.get(i).getStationId()))
								{//接送点对应站点
									ShuttlePointIndex = i ;
									ShuttlePointTime = stationList.get(i).getTime() ;
								}
							}
						}

						// The adapter is created on the first STATION_OK and reused afterwards,
						// with setData giving it the new route's stations.
						if(roadAdapter == null)
						{
							roadAdapter = new SchoolBusRoadAdapter(context) ;
							roadAdapter.setData(stationList, ShuttlePointGuid, ShuttlePointIndex , sp);
							roadStationlistview.setAdapter(roadAdapter);
						}
						else
						{
							roadAdapter.setData(stationList, ShuttlePointGuid, ShuttlePointIndex , sp);
						}

					} 
					// The first STATION_OK starts the passed-station poller; later ones interrupt
					// its 30-second sleep so it fetches at once with the new routeGuid.
					if(hasGoneStationThread == null)
					{//线程只启动一次，之后唤醒它按当前路线刷新
						hasGoneStationThread = new HasGoneStationThread() ;
						hasGoneStationThread.start();
					}
					else
					{
						hasGoneStationThread.interrupt();
					}
					break;
				case STATION_ERR:
					
					break;
				case HASGONESTATIONS_OK:
					// Marks each station whose stationId appears in the passed list. Flags are
					// only set here, never cleared; a route switch builds a fresh stationList with
					// every flag at 0. For example, stations A, B and C with a passed list of [B]
					// leave only B at hasGone 1.
					if(hasGoneStationList != null && hasGoneStationList.size() >0)
					{

						for(int i = 0 ;i < hasGoneStationList.size() ;i ++)
						{
							for(int j = 0 ;j < stationList.size() ;j ++)
							{
								if(stationList.get(j).getStationId().equals(hasGoneStationList.get(i).get("stationId")))
								{
									stationList.get(j).setHasGone(1);
									System.out.println(stationList.get(j).getName());
								}
							}
						}

						roadAdapter.setStationList(stationList,hasGoneStationList);

					} 
					//更新完已走过的站点后，开启线程更新校车位置
					if(latestStationFlag == 0)
					{//流程没有启动，需要重新请求
						latestStationFlag = 1 ;
						if(latestLocationThread == null)
						{//线程只启动一次，之后唤醒它按当前路线刷新
							latestLocationThread = new LatestLocationThread() ;
							latestLocationThread.start();
						}
						else
						{
							latestLocationThread.interrupt();
						}
					}

					break;
				case HASGONESTATIONS_ERR:
					
					break;
				case LATESTLOCATION_OK:
	
					// An empty list means the server reported no bus on the route; the adapter
					// still receives it so any old marker disappears.
					if(latestLocationList.size() == 0)
					{
						busLineTimeRemind.setText("当前无校车信息...");

					}

					roadAdapter.setLatestLocation(latestLocationList);
					break;
				case LATESTLOCATION_ERR:
					
					break;
				case ROADCHAT_OK:
					
					// The adapter is created on the first ROADCHAT_OK even when there are no
					// messages, so later polls update that same adapter through setChatList.
					if(roadChatList != null && roadChatList.size() >0)
					{//有路况消息
						if(chatAdapter == null)
						{
							chatAdapter = new SchoolBusRoadChatAdapter(context, roadChatList,sp);
							roadChatListView.setAdapter(chatAdapter);
						}
						else
						{

							chatAdapter.setChatList(roadChatList);
						}
					} 
					else
					{//无路况消息
						
						if(chatAdapter == null)
						{
							chatAdapter = new SchoolBusRoadChatAdapter(context, roadChatList,sp);
							roadChatListView.setAdapter(chatAdapter);
						}
						else
						{
		
							chatAdapter.setChatList(roadChatList);
						}
					}
					break;
				case ROADCHAT_ERR:
					
					break;
				// After a successful post, the input is cleared and the chat poller is interrupted
				// so the new message shows without waiting up to 15 seconds. roadChatThread exists
				// by then, because posting needs routeGuid, and routeGuid is only set just before
				// refreshRoadCondition starts the thread.
				case ADD_ROATCHAT_OK:
					//发布成功
					roadChatRelease.setClickable(true);
		            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
		                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		            roadChatContent.setText("");
					
					roadChatThread.interrupt();//唤醒路况线程，立即刷新
					
					break;
				case ADD_ROATCHAT_ERR:
					//发布失败
					roadChatRelease.setClickable(true);
					break;
				case NETWORK_ERR:
					
					break;
						
				default:
					break;
				}
		}
	};



	/**************************************************************************线程 runnable***************************************************************************************************/

	
	/**
	 * 获取用户的校车路线线程
	 */
	Runnable getRoadLineByUserRunnable = new Runnable() {
		
		@Override
		public void run() {
			// The user's guid and role from preferences select which routes the server returns.
			String url = DataConstant.HttpUrl + DataConstant.GetRouteInfoByUser + sp.getGuid()
                    +"/"+ sp.getRole();
			
			System.out.println("用户对应的线路 url:" + url);
			String result = NetworkTool.getContent(url) ;
			System.out.println("用户对应的线路 result:" + result);
			// A null result or one containing "NetWorkErr" posts no message, so the route label
			// and the disabled dropdown stay as they are.
			if(result != null && !result.contains("NetWorkErr"))
			{
				parseRoadLineData(result) ;
			}
		}
	};
	
	
	/**
	 * 获取路线对应的站点 接口
	 */
	Runnable getRouteStationRunnable = new Runnable() {

		
		@Override
		public void run() {
			
			// Reads routeGuid when the thread runs, so it fetches stations for whichever route was
			// selected just before refreshRoadCondition.
			String url = DataConstant.HttpUrl + DataConstant.getStationsByRoute + routeGuid ;
			String result = NetworkTool.getJsonData(url) ;
			System.out.println("获取路线对应的站点 url:" + url);
			System.out.println("获取路线对应的站点 result:" + result);

			if(result != null && !result.contains("NetWorkErr"))
			{
				parseStationJsonData(result) ;
			}
		}
		
	};
	
	/**
	 * 获取发表的路况内容  接口  间隔15秒刷新
	 */
	Runnable getRoadChatRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Fetch, parse, then sleep 15 seconds. An interrupt during the sleep is caught and the
			// loop fetches again at once; this is how a route change or a new post forces a
			// refresh. If the interrupt arrives during the network call, the pending interrupt
			// makes the next sleep throw immediately.
			while (getRoadChatRun) {
				
				String url = DataConstant.HttpUrl + DataConstant.GetRoadChat + routeGuid ;
				String result = NetworkTool.getContent(url) ;

				if(result != null && !result.contains("NetWorkErr"))
				{
					parseRoadChatData(result) ;
				}

				try {
					Thread.sleep(15*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * 发表路况信息
	 */
	Runnable releaseRoadChatRunnable = new Runnable() {
		
		@Override
		public void run() {
			String url = DataConstant.HttpUrl + DataConstant.AddRoadChat ;
			// The post counts as successful only if the response text contains "true"; a null
			// response or any other text re-enables the button through ADD_ROATCHAT_ERR.
			String result = NetworkTool.postDataClient(url, roadChatJsonData()) ;
	
			if(result != null && result.contains("true"))
			{
				myHandler.sendEmptyMessage(ADD_ROATCHAT_OK);
			}
			else
			{
				myHandler.sendEmptyMessage(ADD_ROATCHAT_ERR);
			}
			
		}
	};
	
	/********************************************************************线程 class**************************************************************************/

	
	/**
	 * 校车位置线程
	 */
	public class LatestLocationThread extends Thread{
		@Override
		public void run() {
			// Same pattern as the chat loop with a 30-second period; interrupt() from myHandler or
			// onDestroy cuts the sleep short, and the run flag decides whether the loop continues.
			while(latestStationRun )
			{
				
				String url = DataConstant.HttpUrl + DataConstant.GetLatestLocation + routeGuid ;
				String result = NetworkTool.getJsonData(url) ;
				System.out.println("校车最新位置url：" +url);

				if(result != null && !result.contains("NetWorkErr"))
				{
					parseLatestLocationData(result) ;
				}
				try {
					Thread.sleep(30*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * 已走过的站点的线程
	 */
	public class HasGoneStationThread extends Thread {
		
		@Override
		public void run() {
			while(hasGoneStationRun) {
				
				String url = DataConstant.HttpUrl + DataConstant.GetHasGoneStations + routeGuid ;
				String result = NetworkTool.getJsonData(url) ;
				System.out.println("获取已走过的站点url " + url);

				if(result != null && !result.contains("NetWorkErr"))
				{
					parseHasGoneStationsData( result) ;
				}
		
				try {
					Thread.sleep(30*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}
		}
		
	}
	
	/*************************************************************************逻辑 函数************************************************************************************/
	
	
	/**
	 * 解析用户路线线程  API
	 */
	public void parseRoadLineData(String jsonData) {

		// Both lists are replaced before parsing, so a JSON error leaves them empty; ROAD_ERR then
		// keeps the dropdown disabled, so they are not indexed.
		routeNamelist = new ArrayList<String>() ;
		routeList = new ArrayList<HashMap<String, Object>>() ;
		
		try {
			JSONArray array = new JSONArray(jsonData) ;
			if(array.length()>0)
			{
				for(int i = 0;i < array.length() ;i ++)
				{
					// Each element is read as a string and parsed again into a JSONObject; a
					// missing key throws JSONException and fails the whole list.
					JSONObject job  = new JSONObject(array.getString(i)) ;
					HashMap<String, Object> roadMap = new HashMap<String, Object>() ;
					roadMap.put("busId", job.getString("busId")) ;
					roadMap.put("gotime", job.getString("gotime")) ;
					roadMap.put("guid", job.getString("guid")) ;
					roadMap.put("pickType", job.getString("pickType")) ;
					roadMap.put("routeName", job.getString("routeName")) ;
					roadMap.put("stationId", job.getString("stationId")) ;//接送点guid
				
					routeList.add(roadMap) ;
					routeNamelist.add(job.getString("routeName")) ;
				}
				myHandler.sendEmptyMessage(ROAD_OK);
			}
			else
			{//路线为空
				myHandler.sendEmptyMessage(ROAD_EMPTY);
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
			myHandler.sendEmptyMessage(ROAD_ERR);
		}
		
	}
	
	/**
	 * 解析路线对应的站点信息   API
	 */
	public void parseStationJsonData(String jsonData) {
		
		try {
			JSONArray array = new JSONArray(jsonData) ;
			if(array.length()>0)
			{
				// Every station starts at hasGone 0; HASGONESTATIONS_OK sets the passed ones to 1.
				stationList = new ArrayList<SchoolBusStation>() ;
				for(int i = 0 ;i < array.length() ;i ++)
				{
					JSONObject job = new JSONObject(array.getString(i)) ;
					SchoolBusStation station = new SchoolBusStation() ;
					station.setName(job.getString("name"));
					station.setStationId(job.getString("stationId")) ;
					station.setTime(job.getString("time"));
					station.setLongitude(job.getString("longitude"));
					station.setLatitude(job.getString("latitude"));
					station.setHasGone(0);//默认没走过
				
					stationList.add(station) ;
					
				}
				
				myHandler.sendEmptyMessage(STATION_OK) ;
			}
			else
			{//路线无站点
				// An empty route still posts STATION_OK with empty lists, so the adapter is reset
				// and the passed-station poller is still started or woken.
				stationList = new ArrayList<SchoolBusStation>() ;
				hasGoneStationList = new ArrayList<Map<String,String>>() ;
				myHandler.sendEmptyMessage(STATION_OK) ;
			}
		} catch (JSONException e) {

			e.printStackTrace();
			myHandler.sendEmptyMessage(STATION_ERR) ;
		}
	}
	
	
	/**
	 * 解析已走过的站点信息   API
	 */
	public void parseHasGoneStationsData(String jsonData) {
		
		try {
			JSONArray array = new JSONArray(jsonData) ;
			// A fresh list is built on each poll, and an empty array still posts
			// HASGONESTATIONS_OK with an empty list.
			hasGoneStationList = new ArrayList<Map<String,String>>() ;
			if(array.length() > 0)
			{
				
				for(int i = 0 ;i < array.length() ; i++)
				{
					JSONObject job = new JSONObject(array.getString(i)) ;
					Map<String, String> map = new HashMap<String, String>() ;
					map.put("latitude", job.getString("latitude")) ;
					map.put("longitude", job.getString("longitude"));
					map.put("name", job.getString("name"));
					map.put("stationId", job.getString("stationId"));
					map.put("time", job.getString("time"));

					hasGoneStationList.add(map) ;

				}
				
			} 
			myHandler.sendEmptyMessage(HASGONESTATIONS_OK) ;
		} catch (JSONException e) {
		
			e.printStackTrace();
			myHandler.sendEmptyMessage(HASGONESTATIONS_ERR) ;
		}
		
	}

	
	/**
	 * 解析校车最新位置数据
	 */
	public void parseLatestLocationData(String jsonData) {
		
		
		try {
			JSONArray array = new JSONArray(jsonData) ;
			// Replaced on every poll; a JSON error posts nothing, so the UI keeps the last
			// positions shown.
			latestLocationList = new ArrayList<Map<String,String>>() ;

			if(array.length()>0)
			{//有数据
				for(int i = 0 ;i < array.length() ;i ++)
				{
					JSONObject job = new JSONObject(array.getString(i)) ;
					
					Map<String, String> map = new HashMap<String, String>() ;
					map.put("latitude", job.getString("latitude")) ;
					map.put("longitude", job.getString("longitude"));
					map.put("name", job.getString("name"));
					map.put("stationId", job.getString("stationId"));
					map.put("time", job.getString("time"));

					latestLocationList.add(map);
				}
			}
			myHandler.sendEmptyMessage(LATESTLOCATION_OK) ;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	
	/**
	 * 解析路况信息
	 */
	public void parseRoadChatData(String jsonData) {
		
		try {
			JSONArray array = new JSONArray(jsonData) ;
			// Same replace-then-post pattern as the location parse; a JSON error posts nothing and
			// the old chat list stays shown.
			roadChatList  = new ArrayList<Map<String,String>>() ;

			if(array.length() > 0)
			{
				for(int i = 0 ;i < array.length() ;i ++)
				{
					JSONObject job = new JSONObject(array.getString(i));
					Map<String, String> map = new HashMap<String, String>() ;
					map.put("addtime", job.getString("addtime")) ;
					map.put("content", job.getString("content"));
					map.put("name", job.getString("name"));

					roadChatList.add(map) ;

				}
			}
			
			myHandler.sendEmptyMessage(ROADCHAT_OK) ;
		} catch (JSONException e) {

			e.printStackTrace();
		}
		
	}
	
	/**
	 * 发表路况的json (接口)
	 */
	public String roadChatJsonData() {
		
		JSONObject job = new JSONObject() ;
		try {
			// Runs on the posting thread and reads the EditText there. Latitude and longitude are
			// sent as empty strings, and the route and user come from routeGuid and the
			// preferences guid.
			job.put("content", roadChatContent.getText().toString());
			job.put("latitude", "");
			job.put("longitude", "");
			job.put("routeId", routeGuid);
			job.put("userGuid", sp.getGuid());//当前登录用户的guid
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// String.valueOf calls the JSONObject's toString, giving the JSON text used as the POST
		// body.
		return String.valueOf(job) ;
	}
	/**
	 * 当切换路线时，刷新页面
	 */
	public void refreshRoadCondition() {

		// The station fetch begins the chain STATION_OK, then the passed-station poller, then
		// HASGONESTATIONS_OK, then the location poller; the chat poller runs separately.
		new Thread(getRouteStationRunnable).start();//重新加载路线和站点信息路线加载结束后加载已走过的站点以及校车最新位置
		if(roadChatThread == null)
		{//路况线程只启动一次，之后唤醒它按当前路线刷新
			roadChatThread = new Thread(getRoadChatRunnable);
			roadChatThread.start() ;//获取路况信息
		}
		else
		{
			roadChatThread.interrupt();
		}

        // Lets the next ADVANCE_REMIND for the new route beep again.
        Constant.hasRemind = 0 ;//复位提醒信息

	}



    /**
     * 时间提醒，校车信息提醒，路线更新，提前站点提醒 广播
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(action.equals("TIME_REMIND")){
                // Minutes of difference from the schedule, defaulting to 0 when the extra is
                // absent; nothing is shown until STATION_OK has found ShuttlePointTime.
                int timeDeference = intent.getIntExtra("timeDifference", 0);
                System.out.println("timeDeference:"+timeDeference);
                System.out.println("ShuttlePointTime"+ShuttlePointTime) ;
                if(ShuttlePointTime != null)
                {
                    /**时间提醒**/
                    Date arriveTime = DateFormatUtil.nextNMi(DateFormatUtil.dateFormat1(ShuttlePointTime), timeDeference) ;

                    if(timeDeference == 0)
                    {
                        busLineTimeRemind.setText("校车预计"+ShuttlePointTime+"到达您的接送点");
                    }
                    if (timeDeference>0) {
                        busLineTimeRemind.setText("校车晚点"+timeDeference+"分钟，预计"+ DateFormatUtil.utileDateFormat10(arriveTime) +"点到");
                    }
                    if (timeDeference<0) {
                        // Removes the sign for display, so a difference of -5 becomes "5" in the
                        // early-arrival text.
                        String str = (""+timeDeference).replace("-", "");
                        busLineTimeRemind.setText("校车将提前"+str+"分钟到站，预计"+ DateFormatUtil.utileDateFormat10(arriveTime) +"点到");
                    }
                }

            }
            if(action.equals("BUS_REMIND"))
            {
                /**校车信息提醒(离开，结束等)**/
                String busInfo = intent.getStringExtra("busInfo") ;
                // The three checks are independent; "go" needs an exact match, while "over" and
                // "on" are matched as suffixes of busInfo.
                if(busInfo.equals("go"))
                {//校车出发
                    busLineTimeRemind.setText("校车行驶中...");

                }
                if(busInfo.endsWith("over"))
                {//校车到达目的地(校车结束)
                    busLineTimeRemind.setText("校车任务已结束...");

                }
                if(busInfo.endsWith("on"))
                {//校车到达接送点
                    busLineTimeRemind.setText("校车到达接送点，请注意...");

                }
            }
            if(action.equals("UPDATE_ROUTE"))
            {//更新路线请求
                // Starts the same route request as initView, and its ROAD_OK selects the first
                // route again.
                System.out.println("进来更新路线了吗？");
                /**更新线路**/
                if(NetWorkUtil.isNetworkAvailable(context))
                {//连接网络

                    new Thread(getRoadLineByUserRunnable).start();

                }
                else
                {//无连接
                    showToast("网络无连接");
                }

            }
            if(action.equals("ADVANCE_REMIND"))
            {//提前站点提醒

                // Constant.hasRemind is shared state that refreshRoadCondition resets to 0, so the
                // beep plays once per route selection while the text updates on every broadcast.
                if(Constant.hasRemind == 0)
                {//每个站点行都会发来此广播，只响一次
                    beepManager.playBeepSoundAndVibrate(sp.getBusMsgTone()) ;
                }

                busLineTimeRemind.setText("校车距离您的接送点还有" + sp.getStationRemind() + "站，请注意...");

                Constant.hasRemind = 1 ;//已经提醒

            }
        }
    };

    /**
     * Local broadcasts come only from the same app process through LocalBroadcastManager.
     */
    public void registbroadcast()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("TIME_REMIND");
        intentFilter.addAction("BUS_REMIND");
        intentFilter.addAction("UPDATE_ROUTE");
        intentFilter.addAction("ADVANCE_REMIND");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }
	
	@Override
	protected void onDestroy() {
		
		// Clears the shared selection text held in Constant.
		Constant.selectItemContent = "" ;
		myHandler.removeCallbacks(hasGoneStationThread) ;
		myHandler.removeCallbacks(latestLocationThread) ;
		myHandler.removeCallbacks(getRoadChatRunnable) ;
		myHandler.removeCallbacks(releaseRoadChatRunnable) ;
		
		// Flags are cleared before the interrupts, so each woken loop sees false and exits instead
		// of fetching again.
		getRoadChatRun = false ;
		latestStationRun = false ;
		hasGoneStationRun = false ;
		if(hasGoneStationThread != null) hasGoneStationThread.interrupt();
		if(latestLocationThread != null) latestLocationThread.interrupt();
		if(roadChatThread != null) roadChatThread.interrupt();

        // Matches the registration made in onCreate by registbroadcast.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
		
		super.onDestroy();
	}
	
}
