/*
 * Hosts three child activities (week performance, week comment, term comment) as tabs, and lets
 * the user pick a student and a school week for them. Each pick is both broadcast and copied into
 * Constant statics. onCreate sets up the LocalActivityManager and tabs first, then initData loads
 * the role. For roles other than 6, a worker thread fetches the class's students and myHandler
 * applies the result on the UI thread. Role 6 uses the logged-in user's own name and guid. Week
 * labels come from SchoolCalendarDB, and the current week is found by date range. The fields
 * stuGuid, CldS and CldE hold the current selection; sendBroadcast publishes it.
 */
package com.oblenix.eduapp.activity;

import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.adapter.MyspinnerAdapter;
import com.oblenix.eduapp.db.SchoolCalendarDB;
import com.oblenix.eduapp.entity.SchoolCalendar;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.view.SpinnerPopupWindow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeManualActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener{
	/**
	 * Custom tab bar: its checked changes drive setCurrentTabByTag in onCheckedChanged.
	 */
	private RadioGroup mainTab;
	
	private TabHost mTabHost;
	private TabHost tabHost;
	//定义要加载的Activity的Intent
	private Intent wPerformanceIntent;
	private Intent wCommentIntent;
	private Intent fCommentIntent;
	
	// 选择学生
	private RelativeLayout stuNameSpinnerlayout;
	private RelativeLayout weekSpinnerlayout;
	private Button back_btn;
	private TextView stuName; //学生姓名
	private TextView stuNameTV;
	private TextView weekTV;
	private TabWidget tabWidget;
	private ListView listView;
	private SpinnerPopupWindow spinnerPopupWindow;
	private MyspinnerAdapter adapter;
	private RelativeLayout title_layout;
	private LinearLayout layout;
	
	private SharePreferenceUtil sp;
	private static final String TAB_TAG_HOME = "tab_tag_home";
	private static final String TAB_TAG_NEWS = "tab_tag_news";
	private static final String TAB_TAG_INFO = "tab_tag_info";
	private RadioButton wPerformanceRadioBtn ;
	private RadioButton wCommentRadioButton;
	private RadioButton fCommentRadioButton;
	private int roleType;//角色
	private String classGuid;//班级Guid
	/**
	 * Hosts the tab activities; this class forwards its own lifecycle events to it in onResume,
	 * onPause, onStop and onDestroy.
	 */
	private LocalActivityManager mlam;
	/**
	 * Each entry has keys "stuGuid" and "stuName"; stuNamelist holds the same names in the same
	 * order, so popup positions map onto it.
	 */
	private List<HashMap<String, Object>> stuList;
	private ArrayList<String> stuNamelist;
	private ArrayList<String> weekList;
	private String stuGuid;
	
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private SchoolCalendarDB schCalendarDB;
	private List<SchoolCalendar> schCalendars;
	/**
	 * 1-based week number of the calendar row containing today; stays 0 when no row matches.
	 */
	private int nowWeek;
	/**
	 * Start and end date strings of the selected week, read from the calendar row and sent in
	 * every broadcast.
	 */
	private String CldS;
	private String CldE;
	
	/**
	 * Message codes posted from the worker thread to myHandler.
	 */
	private static final int STU_OK = 1;
	private static final int STU_EMPTY = 2;
	private static final int STU_ERR = 3;
	private static final int NETWORK_ERR = 4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homemanual);
		// dispatchCreate must run before setupIntent, because tabHost.setup(mlam) needs a created
		// manager to start the tab activities.
		mlam = new LocalActivityManager(this,false);
		mlam.dispatchCreate(savedInstanceState);
		mainTab = (RadioGroup)findViewById(R.id.main_tab);
		mainTab.setOnCheckedChangeListener(this);
		// The intents must exist before setupIntent, which uses them as tab content.
		prepareIntent();
		setupIntent();
		
		schCalendarDB = new SchoolCalendarDB(HomeManualActivity.this);
		// initView must come first: initData writes into the views it looks up.
		initView();
		initData();
		wPerformanceRadioBtn = ((RadioButton)findViewById(R.id.radio_button0));
		wCommentRadioButton = ((RadioButton)findViewById(R.id.radio_button1));
		fCommentRadioButton = ((RadioButton)findViewById(R.id.radio_button2));
		// Checking the first button fires onCheckedChanged, which styles the buttons and selects
		// the first tab. The three radio fields are assigned just above because that listener uses
		// them.
		wPerformanceRadioBtn.setChecked(true);
	}
	
	public void initView(){
		back_btn = (Button) findViewById(R.id.homemanual_back);
		stuName = (TextView) findViewById(R.id.homemanual_stuName);
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		title_layout = (RelativeLayout) findViewById(R.id.title_layout);
		stuNameTV = (TextView) findViewById(R.id.stuName);
		stuNameSpinnerlayout = (RelativeLayout)findViewById(R.id.stuNameSpinnerLayout);
		weekTV = (TextView) findViewById(R.id.week);
		weekSpinnerlayout = (RelativeLayout)findViewById(R.id.weekSpinnerLayout);
		
		back_btn.setOnClickListener(this);
		stuNameSpinnerlayout.setOnClickListener(this);
		weekSpinnerlayout.setOnClickListener(this);
	}
	
	public void initData(){
		sp = new SharePreferenceUtil(getApplicationContext(), "saveUser");
		roleType = sp.getRole();
		// Any role other than 6 gets a student picker filled from the network; role 6 shows the
		// user's own name and guid with no picker.
		if (roleType != 6) {
			stuName.setVisibility(View.GONE);
			stuNameSpinnerlayout.setVisibility(View.VISIBLE);
			classGuid = getIntent().getStringExtra("ClassGuid");	
			
			//获取本班学生Map<name,guid>
			new Thread(StuListDate).start();		
		} else {
			stuNameSpinnerlayout.setVisibility(View.GONE);
			stuName.setVisibility(View.VISIBLE);
			stuName.setText(sp.getName());
			stuGuid = sp.getGuid();
			Constant.stuGuid = sp.getGuid();
		}
		//获取周数以及起始时间
		schCalendars = schCalendarDB.getSchCalendars();
		System.out.println("校历====周数："+schCalendars);
		thisWeek();
		weekList = new ArrayList<String>();
		for (int i = 0; i < schCalendars.size(); i++) {
			int week = schCalendars.get(i).getWeek();
			weekList.add("第"+week+"周");
		}
		// When today falls in no week, default to the last listed week, e.g. 18 rows and nowWeek 0
		// gives nowWeek 18.
		if (weekList.size()>0) {
			if (nowWeek==0) {
				nowWeek = weekList.size();
			}
		}
		// Indexing by nowWeek-1 treats week numbers as list positions, so rows must be weeks 1..n
		// in order.
		weekTV.setText(weekList.get(nowWeek-1));
		Constant.selectItemContent = weekList.get(nowWeek-1);

		SchoolCalendar schCalendar = schCalendarDB.getSchCalendar(nowWeek);
		CldS = schCalendar.getCldS();
		CldE = schCalendar.getCldE();
		// For roles other than 6 the student thread may not have finished, so stuGuid can still be
		// null here. STU_OK broadcasts again once a student is chosen.
		sendBroadcast();
	}

	/**
	 * Scans every row; if date ranges overlap, the last matching row wins. A row whose dates fail
	 * to parse is skipped.
	 */
	public void thisWeek(){
		String nowDate = sdf.format(new Date());
		for (SchoolCalendar schCalendar : schCalendars) {
			try {
				long start = sdf.parse(schCalendar.getCldS()).getTime();
				long end = sdf.parse(schCalendar.getCldE()).getTime();
				// Formatting now and parsing it back drops the time of day, so today equal to a
				// row's end date still counts as inside it.
				long now = sdf.parse(nowDate).getTime();
				if (now>=start && now<=end) {
					nowWeek = schCalendar.getWeek();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
	
	//解析班级学生guid和姓名数据
		public void parseStuData(String stuJsonData) {
			stuNamelist = new ArrayList<String>();
			stuList = new ArrayList<HashMap<String, Object>>();
			try {
				JSONArray stuArray = new JSONArray(stuJsonData);
				if (stuArray.length() > 0) {
					for (int i = 0; i < stuArray.length(); i++) {
						// Each element must be an object with "guid" and "name", or getString
						// throws and the whole parse reports STU_ERR.
						JSONObject stuJob = new JSONObject(stuArray.get(i).toString());
						HashMap<String,Object> stuMap = new HashMap<String, Object>();
						stuMap.put("stuGuid", stuJob.getString("guid"));		
						stuMap.put("stuName", stuJob.getString("name"));
						stuList.add(stuMap);
						stuNamelist.add(stuJob.getString("name"));
					}
					myHandler.sendEmptyMessage(STU_OK);
				} else {
					myHandler.sendEmptyMessage(STU_EMPTY);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(STU_ERR);
			}
		}
		
		//获取学生MapList线程
		Runnable StuListDate = new Runnable() {
			
			@Override
			public void run() {
				// URL shape is base + endpoint + "/" + id + "/" + role; role 4 sends the user's
				// own guid as id, other roles send the class guid from the intent.
				String url = DataConstant.HttpUrl + DataConstant.GetStudentList;
				if (roleType == 4) {
					url = url + "/" + sp.getGuid()
							+ "/" + roleType;
				} else {
					url = url + "/" + classGuid + "/" + roleType;
				}
				String stuJsonData = NetworkTool.getJsonData(url);
				// A response containing "NetWorkErr" is treated as a network failure; an empty
				// response is treated as no students.
				if (!stuJsonData.contains("NetWorkErr")) {
					if (stuJsonData.length() > 0) {
						parseStuData(stuJsonData);
					} else {
						myHandler.sendEmptyMessage(STU_EMPTY);
					}
				} else {
					myHandler.sendEmptyMessage(NETWORK_ERR);
				}
			}
		};
		
		/**
		 * Created during construction on the UI thread, so handleMessage runs there and may touch
		 * views.
		 */
		Handler myHandler = new Handler() {

			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case STU_OK:				
					// Selects the first student by default and finds their guid by name; with
					// duplicate names, the last matching guid is used.
					stuNameTV.setText(stuNamelist.get(0));
					Constant.selectItemContent = stuNamelist.get(0);
					for (int i = 0; i < stuList.size(); i++) {
						if (stuNamelist.get(0).equals(stuList.get(i).get("stuName"))) {
							stuGuid = stuList.get(i).get("stuGuid").toString();
						}
					}
					sendBroadcast();
					break;
				case STU_EMPTY:
					Toast.makeText(getApplicationContext(), "本班暂无学生", Toast.LENGTH_SHORT).show();					
					break;
				case STU_ERR:
					Toast.makeText(getApplicationContext(), "学生数据解析异常", 0).show();					
					break;
				case NETWORK_ERR:
					Toast.makeText(getApplicationContext(),"网络异常，幼儿数据加载失败" ,Toast.LENGTH_SHORT).show();			
					break;

				default:
					break;
				}
			};

		};

		/**
		 * For each known tag, pauses and resumes the child activities, then selects the tab at the
		 * same index the tag was added with.
		 */
		private TabHost.OnTabChangeListener TabChangeListener = new TabHost.OnTabChangeListener(){

		@Override
		public void onTabChanged(String tabId) {

			if (tabId.equals(TAB_TAG_HOME)) {
				mlam.dispatchPause(isFinishing());
				mlam.dispatchResume();
				tabHost.setCurrentTab(0);
			}
			if (tabId.equals(TAB_TAG_NEWS)) {
				mlam.dispatchPause(isFinishing());
				mlam.dispatchResume();
				tabHost.setCurrentTab(1);
			}
			if (tabId.equals(TAB_TAG_INFO)) {
				mlam.dispatchPause(isFinishing());
				mlam.dispatchResume();
				tabHost.setCurrentTab(2);
			}
		}	  
	};	


	private void prepareIntent() {
		wPerformanceIntent =  new Intent(this,WeekPerformanceActivity.class);  //周表现
		wCommentIntent = new Intent(this,WeekCommentActivity.class);  //周评价
		fCommentIntent = new Intent(this,FinalCommentActivity.class); //学期评价
	}


	private void setupIntent() {
		this.mTabHost = getTabHost();
		// mTabHost and tabHost refer to the same TabHost.
		this.tabHost = this.mTabHost;
		// setup with the manager is required before adding tabs whose content is an Intent. Add
		// order fixes indexes: home 0, news 1, info 2.
		this.tabHost.setup(this.mlam);

		tabHost.addTab(buildTabSpec(TAB_TAG_HOME,
				R.string.WeekPerformance, R.drawable.icon_weekperformance,
				this.wPerformanceIntent));
		tabHost.addTab(buildTabSpec(TAB_TAG_NEWS,
				R.string.WeekComment, R.drawable.icon_weekcomment,
				this.wCommentIntent));
		tabHost.addTab(buildTabSpec(TAB_TAG_INFO,
				R.string.FinalComment, R.drawable.icon_finalcomment,
				this.fCommentIntent));
	}


	/**
	 * Builds a tab with a text label and icon whose content is the given activity intent.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
		return this.mTabHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),getResources().getDrawable(resIcon))
				.setContent(content);
	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_button0:
			Drawable topDrawable1 = getResources().getDrawable(R.drawable.icon_weekperformance_press);
			topDrawable1.setBounds(0, 0, topDrawable1.getMinimumWidth(), topDrawable1.getMinimumHeight());
			wPerformanceRadioBtn.setCompoundDrawables(null, topDrawable1, null, null);
			Drawable topDrawable2 = getResources().getDrawable(R.drawable.icon_weekcomment);
			topDrawable2.setBounds(0, 0, topDrawable2.getMinimumWidth(), topDrawable2.getMinimumHeight());
			wCommentRadioButton.setCompoundDrawables(null, topDrawable2, null, null);
			Drawable topDrawable3 = getResources().getDrawable(R.drawable.icon_finalcomment);
			topDrawable3.setBounds(0, 0, topDrawable3.getMinimumWidth(), topDrawable3.getMinimumHeight());
			fCommentRadioButton.setCompoundDrawables(null, topDrawable3, null, null);
			wPerformanceRadioBtn.setTextColor(getResources().getColor(R.color.font_color_darkerblue));
			wCommentRadioButton.setTextColor(getResources().getColor(R.color.darkgray));
			fCommentRadioButton.setTextColor(getResources().getColor(R.color.darkgray));

			this.mTabHost.setCurrentTabByTag(TAB_TAG_HOME);
			weekSpinnerlayout.setVisibility(View.VISIBLE);
			break;
		case R.id.radio_button1:
			Drawable topDrawable4 = getResources().getDrawable(R.drawable.icon_weekperformance);
			topDrawable4.setBounds(0, 0, topDrawable4.getMinimumWidth(), topDrawable4.getMinimumHeight());
			wPerformanceRadioBtn.setCompoundDrawables(null, topDrawable4, null, null);
			Drawable topDrawable5 = getResources().getDrawable(R.drawable.icon_weekcomment_press);
			topDrawable5.setBounds(0, 0, topDrawable5.getMinimumWidth(), topDrawable5.getMinimumHeight());
			wCommentRadioButton.setCompoundDrawables(null, topDrawable5, null, null);
			Drawable topDrawable6 = getResources().getDrawable(R.drawable.icon_finalcomment);
			topDrawable6.setBounds(0, 0, topDrawable6.getMinimumWidth(), topDrawable6.getMinimumHeight());
			fCommentRadioButton.setCompoundDrawables(null, topDrawable6, null, null);
			wPerformanceRadioBtn.setTextColor(getResources().getColor(R.color.darkgray));
			wCommentRadioButton.setTextColor(getResources().getColor(R.color.font_color_darkerblue));
			fCommentRadioButton.setTextColor(getResources().getColor(R.color.darkgray));
			
			this.mTabHost.setCurrentTabByTag(TAB_TAG_NEWS);
			weekSpinnerlayout.setVisibility(View.VISIBLE);
			break;
		case R.id.radio_button2:
			Drawable topDrawable7 = getResources().getDrawable(R.drawable.icon_weekperformance);
			topDrawable7.setBounds(0, 0, topDrawable7.getMinimumWidth(), topDrawable7.getMinimumHeight());
			wPerformanceRadioBtn.setCompoundDrawables(null, topDrawable7, null, null);
			Drawable topDrawable8 = getResources().getDrawable(R.drawable.icon_weekcomment);
			topDrawable8.setBounds(0, 0, topDrawable8.getMinimumWidth(), topDrawable8.getMinimumHeight());
			wCommentRadioButton.setCompoundDrawables(null, topDrawable8, null, null);
			Drawable topDrawable9 = getResources().getDrawable(R.drawable.icon_finalcomment_press);
			topDrawable9.setBounds(0, 0, topDrawable9.getMinimumWidth(), topDrawable9.getMinimumHeight());
			fCommentRadioButton.setCompoundDrawables(null, topDrawable9, null, null);
			wPerformanceRadioBtn.setTextColor(getResources().getColor(R.color.darkgray));
			wCommentRadioButton.setTextColor(getResources().getColor(R.color.darkgray));
			fCommentRadioButton.setTextColor(getResources().getColor(R.color.font_color_darkerblue));
			
			this.mTabHost.setCurrentTabByTag(TAB_TAG_INFO);
			
			// The third tab hides the week picker; the first two show it again.
			weekSpinnerlayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
    
    //TabHost重写方法
	@Override
	protected void onResume() {
		// Forwards each lifecycle step to the tab activities so they pause, resume, stop and are
		// destroyed with this host.
		super.onResume();
		mlam.dispatchResume();
	}


	@Override
	protected void onPause() {
		super.onPause();
		mlam.dispatchPause(isFinishing());
	}

	@Override
	protected void onStop() {
		super.onStop();
		mlam.dispatchStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mlam.dispatchDestroy(isFinishing());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clears the shared statics so the next screen does not read this screen's student or
		// week.
		case R.id.homemanual_back:
			//销毁数据
			Constant.CldE = "";
			Constant.CldS = "";
			Constant.stuGuid = "";
			Constant.homeManualGuid = "";
			Constant.isWeekComment = false;
			finish();
			
			break;
		case R.id.stuNameSpinnerLayout:
			// Rebuilds the popup on each click from the current stuNamelist.
			layout = (LinearLayout) LayoutInflater.from(HomeManualActivity.this.getApplicationContext()).inflate(R.layout.mypinner_dropdown, null);
			listView = (ListView) layout.findViewById(R.id.spinnerListView);
			adapter = new MyspinnerAdapter(this,stuNamelist);
			listView.setAdapter(adapter);
			spinnerPopupWindow = new SpinnerPopupWindow(layout, HomeManualActivity.this);
			spinnerPopupWindow.showWindow(stuNameSpinnerlayout, tabWidget, title_layout);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						String stuName = stuNamelist.get(position);
						Constant.selectItemContent = stuName;
						stuNameTV.setText(stuName);
						// Maps the chosen name back to its guid by matching names, as in STU_OK.
						for (int i = 0; i < stuList.size(); i++) {
							if (stuName.equals(stuList.get(i).get("stuName"))) {
								stuGuid = stuList.get(i).get("stuGuid").toString();
							}
						}						
						sendBroadcast();
						spinnerPopupWindow.popupWindowDismiss();
				}
			});
			break;
		case R.id.weekSpinnerLayout:
			layout = (LinearLayout) LayoutInflater.from(HomeManualActivity.this.getApplicationContext()).inflate(R.layout.mypinner_dropdown, null);
			listView = (ListView) layout.findViewById(R.id.spinnerListView);
			adapter = new MyspinnerAdapter(this,weekList);
			listView.setAdapter(adapter);
			spinnerPopupWindow = new SpinnerPopupWindow(layout, HomeManualActivity.this);
			spinnerPopupWindow.showWindow(weekSpinnerlayout, tabWidget, title_layout);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					// Tints the touched row before the popup closes.
					v.setBackgroundColor(getResources().getColor(R.color.touming_1));
					String week = weekList.get(position);
					Constant.selectItemContent = week;
					weekTV.setText(week);
					// Strips the label's prefix and suffix to get the week number, e.g. "第3周"
					// becomes 3, then loads that week's dates.
					int w = Integer.parseInt(week.replace("第", "").replace("周", ""));
					SchoolCalendar schCalendar = schCalendarDB.getSchCalendar(w);
					CldS = schCalendar.getCldS();
					CldE = schCalendar.getCldE();
					sendBroadcast();
					spinnerPopupWindow.popupWindowDismiss();
				}
		});
			break;
		default:
			break;
		}
	} 
	
	//发送广播包括：选中的周数date（CldS，CldE），选中的学生（StuGuid）
	public void sendBroadcast(){
		Intent intent = new Intent("action_stu_week_ok");
		intent.putExtra("stuGuid", stuGuid);
		intent.putExtra("CldS", CldS);
		intent.putExtra("CldE", CldE);
		sendBroadcast(intent);
		Constant.stuGuid = stuGuid;
		Constant.CldS = CldS;
		Constant.CldE = CldE;
	}
	
}
