/*
 * Shows school bus contacts and settings. The three contact lists (bus, bus teacher, terminal) are
 * downloaded only when their section is expanded. Users with role 6 can also change their pickup
 * station and read or save a phone reminder setting on the server. Local arrival reminder and
 * alert tone choices go to SharePreferenceUtil. Every network call runs on a worker thread and
 * reports back as a message code to myHandler, which updates the views. A station pick arrives as
 * the "action_selectBusStation" broadcast, which is registered in onCreate and unregistered in
 * onDestroy; a successful change is announced with the local "UPDATE_ROUTE" broadcast.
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
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.entity.SchoolBusStation;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.view.CustomSpinner;
import com.oblenix.eduapp.view.SwitchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click and checked-change listener, so every clickable row goes through
 * onClick by view id and both tone checkboxes go through onCheckedChanged.
 */
public class SchoolBusMoreActivity extends BaseActivity implements
		View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	
	private SharePreferenceUtil sp;
	private Button btn_back;
	private RelativeLayout BusTelReLayout,BusTeacherTelReLayout,BusTerminalTelsReLayout,ShuttlePointSettingReLayout,
	            RemindSettingReLayout,SaveRemind,SaveTelRemind;
	private LinearLayout BusTelLayout,BusTeacherTelLayout,BusTerminalTelsLayout,SchoolBusSetLayout,ShuttlePointSettingLayout,
	             RemindSettingLayout,ArrivalRemindLayout,ArrivalTelRemindLayout ,RemindVoiceLayout ,voiceTypeLayout;
	private ImageView BusTelArrow,BusTeacherTelArrow,BusTerminalTelsArrow,ShuttlePointSettingArrow,
	             RemindSettingArrow,voiceImgArrow;
	private TextView BusTel ,BusTeacherTel,BusTerminalTel,routeName;
	private CheckBox vibrateCKbox, musicCKbox;
	private CustomSpinner routeStationSpinner;     //线路站点选择
	private SwitchView ArrivalRemindSwitch,ArrivalTelRemindSwitch; //到站提醒、到站电话提醒开关
	private EditText RemindNum,TelRemindNum,RemindTel;
	private List<SchoolBusStation> stationList;
	private String routeGuid;                          //路线guid
	private String defaultStationId;                   //默认接送点id;
	private String[] stationArray;                     //路线接送点站名数组
	private String defaultStationName;                  //默认接送点站名
	private String changeStationId;                     //更改接送点id
	/**
	 * Each list is replaced as a whole by handleMessage. onClick treats an empty list as not yet
	 * loaded, so every tap on the header while it is still empty starts another download.
	 */
	private List<Map<String, String>> busTelList = new ArrayList<Map<String, String>>() ;                 //校车电话数据
	private List<Map<String, String>> busTeacherTelList = new ArrayList<Map<String, String>>() ;                 //校车老师电话数据
	private List<Map<String, String>> busTerminalTelList = new ArrayList<Map<String, String>>() ;                 //终点站电话数据
	/**
	 * Written by parseTelRemindJsonData on a worker thread and read in handleMessage for
	 * GETRELREMINDSET_OK, under the keys "isRemind" (Integer), "num" (Integer) and "tel" (String).
	 */
	private Map<String,Object> telRemindSetData = new HashMap<String, Object>();         //电话提醒设置数据
	/**
	 * parseJsonData maps the contact list types 0, 1 and 2 to the codes 101, 102 and 103.
	 */
	private final static int BUSTEL_OK = 101;
	private final static int BUTEACHERSTEL_OK = 102;
	private final static int BUSTERMINALTEL_OK = 103;
	private static final int CHANGESTATION_OK = 104;
	private static final int CHANGESTATION_ERR = 105;
	private static final int GETRELREMINDSET_OK= 106;   //获取幼儿的电话提醒设置
	private static final int GETRELREMINDSET_ERR = 107;   //获取幼儿的电话提醒设置
	private static final int UPDATEREMINDSET_OK= 108;   //更新幼儿的电话提醒设置
	private static final int UPDATEREMINDSET_ERR = 109;   //更新幼儿的电话提醒设置
	private static final int NETWORK_ERR = 110;
	/**
	 * Created during activity construction, so it handles messages on the thread that built the
	 * activity; worker threads hand their results here before any view is touched.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case BUSTEL_OK:
				busTelList.clear();
				busTelList.addAll((List<Map<String, String>>) msg.obj);
				// Joins one line per entry as "routeName    name    tel", with newlines only
				// between entries. Two entries give "R1    A    111\nR1    B    222"; an empty
				// list clears the text.
				StringBuffer busTelSB = new StringBuffer();
				for (int i = 0; i < busTelList.size(); i++) {
					Map<String, String> busTel = busTelList.get(i);
					busTelSB.append(busTel.get("routeName")).append("    ").
						append(busTel.get("name")).append("    ").append(busTel.get("tel"));
					if (i !=busTelList.size()-1) {
						busTelSB.append("\n");
					}
				}
				BusTel.setText(busTelSB.toString());
			
				break;
				
			case BUTEACHERSTEL_OK:
				busTeacherTelList.clear();
				busTeacherTelList.addAll((List<Map<String, String>>) msg.obj);
				StringBuffer busTeacherTelSB = new StringBuffer();
				for (int i = 0; i < busTeacherTelList.size(); i++) {
					Map<String, String> busTeacherTel = busTeacherTelList.get(i);
					busTeacherTelSB.append(busTeacherTel.get("routeName")).append("    ").
						append(busTeacherTel.get("name")).append("    ").append(busTeacherTel.get("tel"));
					if (i !=busTeacherTelList.size()-1) {
						busTeacherTelSB.append("\n");
					}
				}
				BusTeacherTel.setText(busTeacherTelSB.toString());
				break;
				
			case BUSTERMINALTEL_OK:
				busTerminalTelList.clear();
				busTerminalTelList.addAll((List<Map<String, String>>) msg.obj);
				StringBuffer busTerminalTelSB = new StringBuffer();
				for (int i = 0; i < busTerminalTelList.size(); i++) {
					Map<String, String> busTerminalTel = busTerminalTelList.get(i);
					// Terminal lines leave out the route name even though parseJsonData still
					// requires that key.
					busTerminalTelSB.append(busTerminalTel.get("name")).append("    ").
					  append(busTerminalTel.get("tel"));
					if (i !=busTerminalTelList.size()-1) {
						busTerminalTelSB.append("\n");
					}
				}
				BusTerminalTel.setText(busTerminalTelSB.toString());
				break;
				
			case CHANGESTATION_OK:
				showToast("接送点更改成功");
				// Sent through LocalBroadcastManager, so only receivers registered with the local
				// manager in this process receive it.
				Intent intent1 = new Intent("UPDATE_ROUTE");
				LocalBroadcastManager.getInstance(SchoolBusMoreActivity.this).sendBroadcast(intent1);
				break;
				
			case CHANGESTATION_ERR:
				showToast("接送点更改失败，请稍后重试");
				break;
				
			case GETRELREMINDSET_OK:
				// "isRemind" was stored as an Integer, so it is turned to text and parsed back.
				// Only 1 turns the reminder on; any other value turns it off. Either way the
				// server value overwrites the local sp flag, so the server wins over what initView
				// showed.
				if (Integer.parseInt(telRemindSetData.get("isRemind").toString()) == 1) {
					sp.setArrivalTelRemind(1);
					ArrivalTelRemindLayout.setVisibility(LinearLayout.VISIBLE);
					ArrivalTelRemindSwitch.setSwitchStatus(true);
					TelRemindNum.setText(telRemindSetData.get("num").toString());
					RemindTel.setText(telRemindSetData.get("tel").toString());
				}else {
					sp.setArrivalTelRemind(0);
					ArrivalTelRemindSwitch.setSwitchStatus(false);
					ArrivalTelRemindLayout.setVisibility(LinearLayout.GONE);
				}
				break;
				
			case GETRELREMINDSET_ERR:
				break;
				
			case UPDATEREMINDSET_OK:
				showToast("电话提醒设置成功");
				break;
				
			case UPDATEREMINDSET_ERR:
				showToast("电话提醒设置失败，请稍后重试");
				break;
				
			default:
				break;
			}
		}
	};
	/**
	 * stationList is filled only for role 6 in initData, so for other roles, or when a route has
	 * no stations, the broadcast is ignored. The chosen index is read from Constant.albumPosition,
	 * not from the intent.
	 */
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("action_selectBusStation") && stationList != null && stationList.size()>0) {
				System.out.println(stationList.get(Constant.albumPosition).getName());
				// changeStationId is kept in a field because changeStationRunnable reads it later
				// on its own thread.
				changeStationId = stationList.get(Constant.albumPosition).getStationId();
				if (NetWorkUtil.isNetworkAvailable(context)) {
					new Thread(changeStationRunnable).start();
				}else {
					showToast("网络无连接");
				}
			}
		}
	};//广播接收者
	
	/**
	 * Builds the path as guid/routeGuid/stationId. Any response containing "true" counts as
	 * success; null or anything else reports failure.
	 */
	Runnable changeStationRunnable = new Runnable() {		
		@Override
		public void run() {
			String  url = DataConstant.HttpUrl+DataConstant.ChangeStation+ sp.getGuid()+"/"+ routeGuid+"/"+changeStationId;
			System.out.println("更改接送点url=="+url);
			String result = NetworkTool.getContent(url);									
			if (result != null && result.contains("true")) {
				myHandler.sendEmptyMessage(CHANGESTATION_OK);
			} else {
				myHandler.sendEmptyMessage(CHANGESTATION_ERR);
			}
		}
	};
	
	/**
	 * Only a non-null response without "NetWorkErr" is parsed. In any other case no message is
	 * sent, and the screen keeps the local state set in initView.
	 */
	Runnable getTelRemindSetRunnable = new Runnable() {
		@Override
		public void run() {
			String url =  DataConstant.HttpUrl+DataConstant.GetTelRemindSet+sp.getGuid();
			System.out.println("获取幼儿的电话提醒设置:"+url);
			String result = NetworkTool.getContent(url );									
			if (result != null ){
				if (!result.contains("NetWorkErr")) {											
					parseTelRemindJsonData(result);
				}									
			}
		}
	};	
	
	/**
	 * Reads both EditText values on the worker thread when it runs and puts them into the URL path
	 * as typed, after the current 0/1 switch flag. onClick only starts it when both fields are
	 * non-empty.
	 */
	Runnable updateTelRemindSetRunnable = new Runnable() {
		@Override
		public void run() {
			String url =  DataConstant.HttpUrl+DataConstant.updateTelRemindSet+sp.getGuid()+"/"+sp.getArrivalTelRemind()+"/"+TelRemindNum.getText().toString()+"/"+RemindTel.getText().toString();
			String result = NetworkTool.getContent(url );									
			if (result != null &&result.contains("true")){
					myHandler.sendEmptyMessage(UPDATEREMINDSET_OK);						
				} else {
					myHandler.sendEmptyMessage(UPDATEREMINDSET_ERR);
				}
			}		
	};

	
	/**
	 * initView must run before initData, because initData fills routeName and routeStationSpinner,
	 * which initView looks up. Both rely on sp, which is assigned first.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN   //初始隐藏软键盘，弹出时调整界面大小
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_schoolbusmore);
		sp = getSharePreferenceUtil();
		registbroadcast();
		initView();
		initData();
	}	
	
	/**
	 * Looks up every view and attaches the listeners. It hides the station setting block unless
	 * the role is 6, then shows each reminder detail area and the tone checkboxes from the stored
	 * preferences.
	 */
	public void initView() {
		
		btn_back = (Button) findViewById(R.id.btn_back);
		BusTelReLayout = (RelativeLayout) findViewById(R.id.BusTelReLayout);
		BusTeacherTelReLayout = (RelativeLayout) findViewById(R.id.BusTeacherTelReLayout);
		BusTerminalTelsReLayout = (RelativeLayout) findViewById(R.id.BusTerminalTelsReLayout);
		ShuttlePointSettingReLayout = (RelativeLayout) findViewById(R.id.ShuttlePointSettingReLayout);
		RemindSettingReLayout = (RelativeLayout) findViewById(R.id.RemindSettingReLayout);
		SaveRemind = (RelativeLayout) findViewById(R.id.SaveRemind);
		SaveTelRemind = (RelativeLayout) findViewById(R.id.SaveTelRemind);
		ArrivalRemindLayout = (LinearLayout) findViewById(R.id.ArrivalRemindLayout);
		BusTelLayout = (LinearLayout) findViewById(R.id.BusTelLayout);
		BusTeacherTelLayout = (LinearLayout) findViewById(R.id.BusTeacherTelLayout);
		BusTerminalTelsLayout = (LinearLayout) findViewById(R.id.BusTerminalTelsLayout);
		SchoolBusSetLayout = (LinearLayout) findViewById(R.id.SchoolBusSetLayout);
		ShuttlePointSettingLayout = (LinearLayout) findViewById(R.id.ShuttlePointSettingLayout);
		RemindSettingLayout = (LinearLayout) findViewById(R.id.RemindSettingLayout);
		ArrivalTelRemindLayout =  (LinearLayout) findViewById(R.id.ArrivalTelRemindLayout);
		RemindVoiceLayout =	(LinearLayout) findViewById(R.id.RemindVoiceLayout);
		voiceTypeLayout = (LinearLayout) findViewById(R.id.voiceTypeLayout);
		
		BusTelArrow = (ImageView) findViewById(R.id.BusTelArrow);
		BusTeacherTelArrow = (ImageView) findViewById(R.id.BusTeacherTelArrow);
		BusTerminalTelsArrow = (ImageView) findViewById(R.id.BusTerminalTelsArrow);
		ShuttlePointSettingArrow = (ImageView) findViewById(R.id.ShuttlePointSettingArrow);
		RemindSettingArrow = (ImageView) findViewById(R.id.RemindSettingArrow);
		voiceImgArrow = (ImageView) findViewById(R.id.voiceImgArrow);
		
		BusTel = (TextView) findViewById(R.id.BusTel);
		BusTeacherTel = (TextView) findViewById(R.id.BusTeacherTel) ;
		BusTerminalTel = (TextView) findViewById(R.id.BusTerminalTel);
		routeName = (TextView) findViewById(R.id.routeName);
		routeStationSpinner = (CustomSpinner) findViewById(R.id.routeStationSpinner);
		ArrivalRemindSwitch = (SwitchView) findViewById(R.id.ArrivalRemindSwitch);
		ArrivalTelRemindSwitch = (SwitchView) findViewById(R.id.ArrivalTelRemindSwitch);
		RemindNum = (EditText) findViewById(R.id.RemindNum);
		TelRemindNum = (EditText) findViewById(R.id.TelRemindNum);
		RemindTel = (EditText) findViewById(R.id.RemindTel);
		
		vibrateCKbox = (CheckBox) findViewById(R.id.vibrateCKbox);
		musicCKbox =  (CheckBox) findViewById(R.id.musicCKbox);
		BusTelReLayout.setOnClickListener(this); 
		btn_back.setOnClickListener(this);
		BusTeacherTelReLayout.setOnClickListener(this);
		BusTerminalTelsReLayout.setOnClickListener(this);
		ShuttlePointSettingReLayout.setOnClickListener(this);
		RemindVoiceLayout.setOnClickListener(this);
		RemindSettingReLayout.setOnClickListener(this);
		vibrateCKbox.setOnCheckedChangeListener(this);
		musicCKbox.setOnCheckedChangeListener(this);
		SaveRemind.setOnClickListener(this);
		SaveTelRemind.setOnClickListener(this);
		
		if (sp.getRole()!= 6) {
			
			SchoolBusSetLayout.setVisibility(LinearLayout.GONE);
		}
		if (sp.getArrivalRemind()==1) {
			ArrivalRemindLayout.setVisibility(LinearLayout.VISIBLE);
		}else {
			ArrivalRemindLayout.setVisibility(LinearLayout.GONE);
		}
		if (sp.getArrivalTelRemind()==1) {
			ArrivalTelRemindLayout.setVisibility(LinearLayout.VISIBLE);
		}else {
			ArrivalTelRemindLayout.setVisibility(LinearLayout.GONE);
		}		
		
		// Writes 1 or 0 to the stored arrival reminder flag and shows or hides its detail area;
		// nothing is sent to the server.
		ArrivalRemindSwitch.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
			
			@Override
			public void onSwitchChanged(boolean open) {
				if (open) {
					sp.setArrivalRemind(1);
					ArrivalRemindLayout.setVisibility(LinearLayout.VISIBLE);
				}else {
					sp.setArrivalRemind(0);
					ArrivalRemindLayout.setVisibility(LinearLayout.GONE);
				}					
			}
		});
		
		// Flipping this switch only changes the local flag. The server gets the new value when
		// SaveTelRemind is tapped, since updateTelRemindSetRunnable sends
		// sp.getArrivalTelRemind().
		ArrivalTelRemindSwitch.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(boolean open) {				
				if (open) {
					sp.setArrivalTelRemind(1);
					ArrivalTelRemindLayout.setVisibility(LinearLayout.VISIBLE);
				}else {
					sp.setArrivalTelRemind(0);
					ArrivalTelRemindLayout.setVisibility(LinearLayout.GONE);
				}		
			}
		});		
		
		// Any stored value other than 1 shows the switch as off.
		boolean arrivalRemindOn = sp.getArrivalRemind()==1? true:false;
		ArrivalRemindSwitch.setSwitchStatus(arrivalRemindOn);
		RemindNum.setText(""+sp.getStationRemind());
		// The tone code works as flags, with vibrate worth 1 and music worth 2. Code 3 checks both
		// boxes, and any value outside 0 to 3 leaves both boxes as they are. Because listeners
		// were attached above, each setChecked that changes a state calls onCheckedChanged, which
		// works out the same code again, so the stored value does not change.
		if (sp.getBusMsgTone() == 0) {
			vibrateCKbox.setChecked(false);
			musicCKbox.setChecked(false);
		}
		if (sp.getBusMsgTone() == 1) {
			vibrateCKbox.setChecked(true);
			musicCKbox.setChecked(false);
		}
		if (sp.getBusMsgTone() == 2) {
			vibrateCKbox.setChecked(false);
			musicCKbox.setChecked(true);
		}
		if (sp.getBusMsgTone() == 3) {
			vibrateCKbox.setChecked(true);
			musicCKbox.setChecked(true);
		}			
	}
	
	
	/**
	 * For role 6, reads the route, default station and station list from the launching intent and
	 * starts the phone reminder fetch. It then fills the station spinner. Any other role, or a
	 * missing or empty station list, gets a single placeholder entry.
	 */
	public void initData() {
		if (sp.getRole()== 6) {
			routeGuid = getIntent().getStringExtra("routeGuid");
			defaultStationId = getIntent().getStringExtra("ShuttlePointGuid");
			System.out.println("校车接送点：guid"+defaultStationId);
			routeName.setText(getIntent().getStringExtra("routeName"));
			stationList = (List<SchoolBusStation>) getIntent().getSerializableExtra("stationList");
			
			new Thread(getTelRemindSetRunnable).start();
		}		
		if (sp.getRole()== 6 && stationList != null && stationList.size()>0) {//无路线、站点尚未加载或线路无站点时显示-请设置-
			if (stationList.size()>0) {
				// Collects the station names in list order, and while doing so resolves the
				// default station id to its name.
				stationArray = new String[stationList.size()];
				for (int i = 0; i < stationList.size(); i++) {
					stationArray[i] = stationList.get(i).getName();
					if (defaultStationId.equals(stationList.get(i).getStationId())) {
						defaultStationName = stationList.get(i).getName();
					}
				}
				routeStationSpinner.setList(stationArray, "更改接送点", 2, this, 0);
				if (defaultStationName!=null && defaultStationName.length()>0) {
					// Selects by name rather than id and does not stop at the first match. For
					// names [A, B, A] with default A, the spinner ends on index 2.
					// Constant.SpinnerItemPosition is set to the same index.
					for (int i = 0; i < stationArray.length; i++) {
						if(defaultStationName.equals(stationArray[i]) ){
							routeStationSpinner.setDefault(i);
							Constant.SpinnerItemPosition = i;
						}
					}
				}else {
					// If the default id matched no station, the first station is selected.
					routeStationSpinner.setDefault(0);
					Constant.SpinnerItemPosition = 0;
				}
			}
		}else {
			stationArray = new String[1];
			stationArray[0] = "-请设置-";
			routeStationSpinner.setList(stationArray, "更改接送点", 2, this, 0);
		}	
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
			
		// The download starts before the section is toggled, and its text fills in later through
		// myHandler. The list type code sent is 0 here, 1 for teachers and 2 for terminals.
		case R.id.BusTelReLayout:
			if (busTelList.size() == 0) {
				new LoadTelListThread(0).start();				
			}
			if (BusTelLayout.getVisibility() == LinearLayout.GONE) {
				BusTelLayout.setVisibility(LinearLayout.VISIBLE);
				BusTelArrow.setImageResource(R.drawable.arrowdown);
			}else {
				BusTelLayout.setVisibility(LinearLayout.GONE);
				BusTelArrow.setImageResource(R.drawable.arrowright);
			}
			break;
			
		case R.id.BusTeacherTelReLayout:
			if (busTeacherTelList.size() == 0) {
				new LoadTelListThread(1).start();				
			}
			if (BusTeacherTelLayout.getVisibility() == LinearLayout.GONE) {
				BusTeacherTelLayout.setVisibility(LinearLayout.VISIBLE);
				BusTeacherTelArrow.setImageResource(R.drawable.arrowdown);
			}else {
				BusTeacherTelLayout.setVisibility(LinearLayout.GONE);
				BusTeacherTelArrow.setImageResource(R.drawable.arrowright);
			}
			break;
		case R.id.BusTerminalTelsReLayout:
			if (busTerminalTelList.size() == 0) {
				new LoadTelListThread(2).start();				
			}
			if (BusTerminalTelsLayout.getVisibility() == LinearLayout.GONE) {
				BusTerminalTelsLayout.setVisibility(LinearLayout.VISIBLE);
				BusTerminalTelsArrow.setImageResource(R.drawable.arrowdown);
			}else {
				BusTerminalTelsLayout.setVisibility(LinearLayout.GONE);
				BusTerminalTelsArrow.setImageResource(R.drawable.arrowright);
			}
			break;
		// Expands or collapses the station setting block; the arrow image shows the state.
		case R.id.ShuttlePointSettingReLayout:			
			if (ShuttlePointSettingLayout.getVisibility() == LinearLayout.GONE) {
				ShuttlePointSettingLayout.setVisibility(LinearLayout.VISIBLE);
				ShuttlePointSettingArrow.setImageResource(R.drawable.arrowdown);
			}else {
				ShuttlePointSettingLayout.setVisibility(LinearLayout.GONE);
				ShuttlePointSettingArrow.setImageResource(R.drawable.arrowright);
			}
			break;
			
		case R.id.RemindSettingReLayout:
			if (RemindSettingLayout.getVisibility() == LinearLayout.GONE) {
				RemindSettingLayout.setVisibility(LinearLayout.VISIBLE);
				RemindSettingArrow.setImageResource(R.drawable.arrowdown);
			}else {
				RemindSettingLayout.setVisibility(LinearLayout.GONE);
				RemindSettingArrow.setImageResource(R.drawable.arrowright);
			}
			break;
		
		// Saves the number of stations before arrival at which to remind. Empty or non-numeric
		// input throws NumberFormatException and only shows a hint, so nothing is saved. An input
		// of "3" stores 3.
		case R.id.SaveRemind:
			try {
				sp.setStationRemind(Integer.parseInt(RemindNum.getText().toString()));
				showToast("保存成功");
			} catch (NumberFormatException e) {
				showToast("请填写提前提醒的站数");
			}
			break;
		case R.id.RemindVoiceLayout:
			if (voiceTypeLayout.getVisibility() == LinearLayout.GONE) {
				voiceTypeLayout.setVisibility(LinearLayout.VISIBLE);
				voiceImgArrow.setImageResource(R.drawable.arrowdown);
			}else {
				voiceTypeLayout.setVisibility(LinearLayout.GONE);
				voiceImgArrow.setImageResource(R.drawable.arrowright);
			}
			break;
			
		// Needs a network connection and both the station count and the phone number. Otherwise it
		// shows a toast and sends no request. The result comes back as UPDATEREMINDSET_OK or
		// UPDATEREMINDSET_ERR.
		case R.id.SaveTelRemind:
			if(NetWorkUtil.isNetworkAvailable(context)){
				if (TelRemindNum.getText().toString().length() > 0 && RemindTel.getText().toString().length()>0) {
					new Thread(updateTelRemindSetRunnable).start();
				}else {
					showToast("请将提前提醒的站数和提醒号码填写完整");
				}					
			}else {
				showToast("网络无连接");
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Works the code out from both boxes, whichever one changed: 0 for none, 1 for vibrate, 2 for
	 * music, 3 for both. The four conditions cannot overlap, so each event stores exactly one
	 * value.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!vibrateCKbox.isChecked() && !musicCKbox.isChecked()) {
			sp.setBusMsgTone(0);
		}
		if (vibrateCKbox.isChecked() & !musicCKbox.isChecked()) {
			sp.setBusMsgTone(1);
		}
		if (!vibrateCKbox.isChecked() & musicCKbox.isChecked()) {
			sp.setBusMsgTone(2);
		}
		if (vibrateCKbox.isChecked() & musicCKbox.isChecked()) {
			sp.setBusMsgTone(3);
		}			
	}	

	/**
	 * Downloads one contact list. The type (0 bus, 1 teacher, 2 terminal) goes into the URL as
	 * guid/type/role and is passed on to parseJsonData.
	 */
	class LoadTelListThread extends Thread {	
		private int type = 0;
		public LoadTelListThread(int type) {
			this.type = type;
		}
		
		public void run() {
			String  url =  DataConstant.HttpUrl+DataConstant.AboutSchBus + sp.getGuid()+"/"+ type +"/"+ sp.getRole();
			Log.i("TAG", url);
			String result = NetworkTool.getJsonData(url);
			Log.i("TAG", String.valueOf(result));
			// A null response or one containing "NetWorkErr" sends no message, so the list stays
			// empty and the next tap on the header retries.
			if (result != null) {
				if (!result.contains("NetWorkErr")) {											
					parseJsonData(result, type);
				}
			}
			super.run();
		}
	}	

	/**
	 * Runs on the worker thread. Every element must have "name", "routeName" and "tel"; if any is
	 * missing, the JSONException drops the whole batch. An empty array sends no message. A fresh
	 * list is handed over in msg.obj, and handleMessage copies it into the field list.
	 */
	public void parseJsonData(String jsonData, int type){		
		try {
			JSONArray array = new JSONArray(jsonData);
			List<Map<String, String>> busTelParsed = new ArrayList<Map<String, String>>();
			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {			
					JSONObject job = new JSONObject(array.getString(i));
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", job.getString("name"));
					map.put("routeName", job.getString("routeName"));
					map.put("tel", job.getString("tel"));
					busTelParsed.add(map);					
				}
				
				if (type == 0) {
					myHandler.obtainMessage(BUSTEL_OK, busTelParsed).sendToTarget();
				}
				if (type == 1) {
					myHandler.obtainMessage(BUTEACHERSTEL_OK, busTelParsed).sendToTarget();
				}
				if (type == 2) {
					myHandler.obtainMessage(BUSTERMINALTEL_OK, busTelParsed).sendToTarget();
				}
			}
		} catch (JSONException e) {			
			e.printStackTrace();
		}
	}
	
	/**
	 * Registered through the activity context, not LocalBroadcastManager, and paired with
	 * unregisterReceiver in onDestroy.
	 */
	public void registbroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_selectBusStation");
		registerReceiver(broadcastReceiver, intentFilter);
	}
	
	
	/**
	 * Runs on the worker thread. The three values are stored before GETRELREMINDSET_OK is sent, so
	 * handleMessage finds all of them. Invalid JSON or a missing key sends GETRELREMINDSET_ERR
	 * instead, and that code changes nothing on screen.
	 */
	public void parseTelRemindJsonData(String jsonData){		
		try {
			JSONObject job = new JSONObject(jsonData);
			telRemindSetData.put("isRemind", job.getInt("isRemind"));
			telRemindSetData.put("num", job.getInt("num"));
			telRemindSetData.put("tel", job.getString("tel"));
			myHandler.sendEmptyMessage(GETRELREMINDSET_OK); 
					
		} catch (JSONException e) {			
			e.printStackTrace();
			myHandler.sendEmptyMessage(GETRELREMINDSET_ERR);
		}
	}
	
	
	
	/**
	 * Unregisters the receiver registered in onCreate, so that a station broadcast can no longer
	 * reach this activity after it is destroyed.
	 */
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	};
	
	
	
}
