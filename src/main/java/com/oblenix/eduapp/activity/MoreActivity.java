/*
 * Presents a grid of feature tiles that start other activities, with targets and extras chosen
 * from the user's role stored in SharePreferenceUtil. On creation it starts worker threads that
 * fetch a school-bus permission config into preferences and, for roles 3 and 5, a class list that
 * replaces the ClassDB rows. The workers report back only through myHandler messages, so every
 * view change happens on the main thread. The class spinner is filled first from ClassDB and
 * refilled on GETCLASS_OK, and its selection sets classGuid, which later tile clicks pass on as
 * the "ClassGuid" extra.
 */
package com.oblenix.eduapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.db.ClassDB;
import com.oblenix.eduapp.db.SchoolCalendarDB;
import com.oblenix.eduapp.entity.MyClass;
import com.oblenix.eduapp.entity.SchoolCalendar;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.DateFormatUtil;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Message codes that the worker Runnables and parseData post to myHandler; they only need to
	 * differ from one another.
	 */
	private static final int REGETBUSINESS_OK = 100;
	private static final int NETWORK_ERR = 101;
	private static final int STUBUSINESS_OK = 102;
	private static final int STUBUSINESS_ERR = 103;
	private static final int GETCLASS_OK = 104;
	private static final int GETCLASS_EMPTY = 105;
	
	private LinearLayout nutriDietLayout;
	private LinearLayout homeTotalLayout;
	private LinearLayout schoolNewsLayout;
	private LinearLayout CardNotesLayout;
	private LinearLayout SchBusLayout;
	private LinearLayout classCenterLayout;
	private LinearLayout classAlbumLayout;
	private LinearLayout childFunLayout;
	private LinearLayout teachPlanLayout;
	private LinearLayout homeManualLayout;
	
	private TextView leaveBtn;
	
	private Spinner classSP;
	private ClassDB classDB;
	private List<MyClass> classList;
	private String[] classArray;
	/**
	 * Set by the spinner selection listener and null until it fires; sent as the ClassGuid extra
	 * for roles 3 and 5 only.
	 */
	private String classGuid;
	
	private SharePreferenceUtil sp;
	/**
	 * Set to 1 only while checkBusiness has asked for a re-fetch; parseJsonData posts
	 * REGETBUSINESS_OK only then, so the plain fetch from initData updates preferences without
	 * opening any screen.
	 */
	private int reGetSchBusBusiness = 0;
	
	/**
	 * Set in onDestroy so that messages arriving after teardown are dropped before they touch
	 * views or start activities.
	 */
	private boolean destroyed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		sp = getSharePreferenceUtil();
		initView();
		initData();
	}
	
	public void initView(){
		nutriDietLayout = (LinearLayout) findViewById(R.id.nutriDietLayout);
		homeTotalLayout = (LinearLayout) findViewById(R.id.homeTotalLayout);
		schoolNewsLayout = (LinearLayout) findViewById(R.id.schoolNewsLayout);
		CardNotesLayout = (LinearLayout) findViewById(R.id.CardNotesLayout);
		SchBusLayout = (LinearLayout) findViewById(R.id.SchBusLayout);
		classCenterLayout = (LinearLayout) findViewById(R.id.classCenterLayout);
		classAlbumLayout = (LinearLayout) findViewById(R.id.classAlbumLayout);
		childFunLayout =(LinearLayout) findViewById(R.id.childFunLayout);
		teachPlanLayout = (LinearLayout) findViewById(R.id.teachPlanLayout);
		homeManualLayout = (LinearLayout) findViewById(R.id.homeManualLayout);
		leaveBtn = (TextView) findViewById(R.id.leaveBtn);
		classSP = (Spinner) findViewById(R.id.classSp);
		
		nutriDietLayout.setOnClickListener(this);
		homeTotalLayout.setOnClickListener(this);
		schoolNewsLayout.setOnClickListener(this);
		CardNotesLayout.setOnClickListener(this);
		SchBusLayout.setOnClickListener(this);
		classAlbumLayout.setOnClickListener(this);
		childFunLayout.setOnClickListener(this);
		teachPlanLayout.setOnClickListener(this);
		homeManualLayout.setOnClickListener(this);
		leaveBtn.setOnClickListener(this);
		
		// Roles 3 and 5 get the class spinner, and they are also the only roles that fetch the
		// class list and attach ClassGuid extras; only role 6 sees the leave button.
		if (sp.getRole() == 3||sp.getRole() == 5)
		{
			classSP.setVisibility(View.VISIBLE);
		}
		else
		{
			classSP.setVisibility(View.GONE);
		}
		if(sp.getRole()==6){
			leaveBtn.setVisibility(View.VISIBLE);
		}else{
			leaveBtn.setVisibility(View.GONE);
		}
	}
	
	public void initData(){
		classDB = new ClassDB(context);
		// Both fetches run off the main thread; without a network neither starts, and the spinner
		// depends only on the cached ClassDB rows below.
		if(NetWorkUtil.isNetworkAvailable(context)){
			//get parents school bus permission config
			new Thread(schBusBusinessRunnable).start();
			//get class list info
			if (sp.getRole() == 3||sp.getRole() == 5)
			{
				new Thread(GetClassList).start();
			}
		}
		// The cached classes are shown at once, before any server reply; with no cached rows the
		// spinner has no adapter until GETCLASS_OK arrives.
		if (classDB.getAll().size()>0)
		{
			classList = classDB.getAll();
			// classArray[i] and classList.get(i) share the index i, which lets the listener map a
			// spinner position back to a guid; for example, position 2 gives the guid of the third
			// stored class.
			classArray = new String[classList.size()];
			for (int i = 0;i<classList.size();i++)
			{
				classArray[i] = classList.get(i).getClassName();
			}
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.simple_spinner_item,android.R.id.text1, classArray);  		  	
			classSP.setAdapter(adapter);  
			
			classSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){  


	            public void onItemSelected(AdapterView<?> parent, View view,  
	                    int position, long id) {  

	            	// classList must be the same list the current adapter was built from, which is
	            	// why GETCLASS_OK replaces both of them together.
	            	classGuid = classList.get(position).getClassGuid();
	            }  
	  
	            public void onNothingSelected(AdapterView<?> parent) {  
	  
	            }
	        });
		}
	}

	@Override
	public void onClick(View v) {
		// Each case maps a tile id to its target screen; clicks on ids without a case do nothing.
		switch(v.getId()){
		case R.id.nutriDietLayout:
			//营养食谱
			startActivity(new Intent(this, NutritionalDietActivity.class));
			break;
		case R.id.homeTotalLayout:
			//园所总动员
			startActivity(new Intent(this, HomeTotalCoeducation.class));
			break;
		case R.id.schoolNewsLayout:
			//家园新闻
			startActivity(new Intent(this, SchoolNewsActivity.class));
			break;
		case R.id.leaveBtn:
			// Opens ContactSendMsgActivity in "leave" mode with fixed recipient extras, not a
			// contact the user picked.
			Intent intent = new Intent(context,ContactSendMsgActivity.class);
			intent.putExtra("flag", "leave");
			intent.putExtra("reciveObj", 6);// 职务角色其中的一种
			intent.putExtra("personGuid", "00000000-0000-0000-0000-000000000000");// 人的Guid
			intent.putExtra(Constant.CONTACT_SENDMSG, "班主任");// 增加一个传递人的名称的参数
			startActivity(intent);
			break;
		case R.id.CardNotesLayout:
			// The record screen depends on the role: 6 and 5 open the parent view, 4 the
			// head-teacher view and 3 the admin view. Any other role opens nothing, and since the
			// role has a single value at most one of these ifs matches.
			Intent ShuttleRecord = new Intent();
			if (sp.getRole() == 6)
			{
				ShuttleRecord.setClass(context, TransfeRecordActivity_Parents.class);
				context.startActivity(ShuttleRecord);
			}
			if (sp.getRole() == 4)
			{
				ShuttleRecord.setClass(context, TransfeRecordActivity_HeadTeacher.class);
				context.startActivity(ShuttleRecord);
			}
			if (sp.getRole() == 3)
			{
				ShuttleRecord.setClass(context, TransfeRecordActivity_Admin.class);
				context.startActivity(ShuttleRecord);
			}
			if (sp.getRole() == 5)
			{
				ShuttleRecord.setClass(context, TransfeRecordActivity_Parents.class);
				context.startActivity(ShuttleRecord);
			}
			break;
		case R.id.SchBusLayout:
			startActivity(new Intent(context, SchoolBusLiveActivity.class));
			break;
		case R.id.classAlbumLayout:
			System.out.println("classGuid============"+classGuid);
			//班级相册
			Intent ClassAblumIntent = new Intent(context, ClassAlbumActivity.class);  
			// The ClassGuid extra is attached only for roles 3 and 5, who pick a class in the
			// spinner; if no selection has fired yet, the extra is null.
			if (sp.getRole() == 3||sp.getRole() == 5)
			{
				ClassAblumIntent.putExtra("ClassGuid",classGuid);
			}
			ClassAblumIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			context.startActivity(ClassAblumIntent); 
			break;
		case R.id.childFunLayout:
			//童言趣事
			Intent childrenFunIntent = new Intent(context, ChildrenFunActivity.class);
			if (sp.getRole() == 3||sp.getRole() == 5)
			{
				childrenFunIntent.putExtra("ClassGuid", classGuid);
			}
			childrenFunIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			context.startActivity(childrenFunIntent);
			break;
		case R.id.teachPlanLayout:
			//教学计划
			Intent teachingPlanIntent = new Intent(context,TeachingPlanActivity.class);
			if (sp.getRole() == 3||sp.getRole() == 5)
			{
				teachingPlanIntent.putExtra("ClassGuid", classGuid);
			}
			teachingPlanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			context.startActivity(teachingPlanIntent); 
			break;
		case R.id.homeManualLayout:
			//家园手册
			if(NetWorkUtil.isNetworkAvailable(context)){
				SchoolCalendarDB schCalendarDB = new SchoolCalendarDB(context);
				List<SchoolCalendar> schCalendars = schCalendarDB.getSchCalendars();
				System.out.println("校历=============="+schCalendars.size());
				if(schCalendars!=null && schCalendars.size()>0){
					Intent HomeManualIntent = new Intent(context,HomeManualActivity.class);  
					if (sp.getRole() == 3||sp.getRole() == 5)
					{
						HomeManualIntent.putExtra("ClassGuid", classGuid);
					}
					HomeManualIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					context.startActivity(HomeManualIntent); 
				}else{
					ToastUtil.showToast(context, "本园尚未设置校历，该功能不能使用");
				}
			}else{
				ToastUtil.showToast(context, "网络无连接");
			}
			break;
		}
	}
	/**
	 * Created on the main thread, so it is bound to the main looper, and every case below runs on
	 * the UI thread even though the messages come from worker threads.
	 */
	Handler myHandler = new Handler() {
		// 重写消息处理函数  
        public void handleMessage(Message msg) {  
            if (destroyed) {
            	return;
            }
            switch (msg.what) {  
            case REGETBUSINESS_OK:  
            	// Reset before checkBusiness so that a later plain config fetch does not navigate;
            	// checkBusiness sets it back to 1 if the location is still -1.
            	reGetSchBusBusiness = 0;
            	checkBusiness();
                break;
            case NETWORK_ERR:
            	showToast("网络无连接");
            	break;
            case STUBUSINESS_OK://学生校车业务开通，且已经绑定路线可以查看
            	Intent intent=new Intent(context,SchoolBusLiveActivity.class);
            	startActivity(intent);
            	break;
            case STUBUSINESS_ERR://学生校车业务开通，但是未绑定路线
            	showToast("您尚未绑定校车路线");
            	break;
            case GETCLASS_OK:
            	// parseData built the new classArray and classList on the worker thread. They are
            	// stored here, and the adapter and listener are rebuilt so positions map to the new list.
            	Object[] classData = (Object[]) msg.obj;
            	classArray = (String[]) classData[0];
            	classList = (List<MyClass>) classData[1];
            	ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.simple_spinner_item,android.R.id.text1, classArray);  		  	
    			classSP.setAdapter(adapter);  
    			
    			classSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){  

    				
    		        public void onItemSelected(AdapterView<?> parent, View view,  
    		                int position, long id) {  
    		            classGuid = classList.get(position).getClassGuid();
    		        }  
    		  
    		        public void onNothingSelected(AdapterView<?> parent) {  
    		  
    		        }
    		    });
            	break;
            // An empty array from the server hides the class-center layout, and the cached spinner
            // contents stay as they were.
            case GETCLASS_EMPTY:
            	classCenterLayout.setVisibility(View.GONE);
            	break;
            default:  
                break;  
            }  
        }  
	};
	/**
	 * Fetches the bus config for the user's guid. A null reply or one containing "NetWorkErr" is
	 * dropped without a message, and NETWORK_ERR is posted only when no network is available.
	 */
	Runnable schBusBusinessRunnable = new Runnable(){

		@Override
		public void run() {
			String url = DataConstant.HttpUrl+DataConstant.GetSchBusBusiness+sp.getGuid();
			if(NetWorkUtil.isNetworkAvailable(context)){
				String result = NetworkTool.getJsonData(url);
				if(result!=null && !result.contains("NetWorkErr")){
					parseJsonData(result);
				}
			}else{
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		}
		
	};
	/**
	 * Runs on the worker thread and writes five fields to preferences in order. A missing key or
	 * bad JSON throws at that key, which leaves the earlier fields written and sends no message.
	 */
	public void parseJsonData(String jsonData){
		try {
			JSONObject job = new JSONObject(jsonData);
			sp.setLocation(job.getInt("location"));
			sp.setReminder(job.getInt("reminder"));
			sp.setUserLocation(job.getInt("userLocation"));
			sp.setUserReminder(job.getInt("userReminder"));
			sp.setEndTime(job.getString("endTime"));
			if(reGetSchBusBusiness==1){
				myHandler.sendEmptyMessage(REGETBUSINESS_OK);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Any reply containing the text "true" counts as a bound route and posts STUBUSINESS_OK, which
	 * opens the bus screen; any other valid reply posts STUBUSINESS_ERR. Null and "NetWorkErr"
	 * replies post nothing.
	 */
	Runnable isBindRouteRunnable = new Runnable(){

		@Override
		public void run() {
			String url = DataConstant.HttpUrl+DataConstant.IsBindRoute+sp.getGuid();
			String result = NetworkTool.getContent(url);
			if(result!=null&&!result.contains("NetWorkErr")){
				if(result.contains("true")){
					// 已绑定校车路线，跳转校车路线Activity
					myHandler.sendEmptyMessage(STUBUSINESS_OK);
				}else{
					//未绑定校车路线
					myHandler.sendEmptyMessage(STUBUSINESS_ERR);
				}
			}
		}
		
	};
	
	/**
	 * For roles other than 6, location 1 opens the bus screen, -1 triggers a re-fetch, and any
	 * other value shows a toast. For role 6, -1 on both location and userLocation triggers a
	 * re-fetch; otherwise location and userLocation must both be 1, and endTime must lie in the
	 * future, before the route binding is checked.
	 */
	public void checkBusiness(){
		if (sp.getRole() != 6) {// 如果是托管中心管理员或者教师
			if(sp.getLocation()!=-1){
				if (sp.getLocation() == 1) {//已经开通业务
					Intent intent=new Intent(context,SchoolBusLiveActivity.class);
		        	startActivity(intent);
				}else{
					showToast("本园尚未开通校车业务");
				}
			}else{
				reGetSchBusBusiness = 1;
				new Thread(schBusBusinessRunnable).start();
			}
		}else {//如果是家长
			if(sp.getLocation()==-1 && sp.getUserLocation()==-1){
				reGetSchBusBusiness = 1;
				new Thread(schBusBusinessRunnable).start();
			}else if(sp.getLocation() == 1){
				if (sp.getUserLocation() == 1) {// 已经开通校车业务
					// The business counts as active only when endTime minus now is positive; for
					// example, an endTime one minute ahead gives 60000 ms and continues, while an
					// equal or earlier time is reported as expired.
					Long endTime = DateFormatUtil.dateFormat(sp.getEndTime()).getTime();// 校车到期时间
					Long currentTime = new Date().getTime();// 当前时间
					if ((endTime - currentTime) > 0) {
						//判断是否已经绑定路线
						new Thread(isBindRouteRunnable).start();
					} else {
						showToast("您的校车业务已过期");// 已过期
					}
				} else {
					showToast("您尚未开通校车业务");
				}
			}else{
				showToast("本园尚未开通校车业务");
			}
		}
	}
	Runnable GetClassList = new Runnable()
    {
        @Override
        public void run()
        {
            // The URL appends the user guid and the role as path segments; a failed reply leaves
            // both the spinner and ClassDB untouched.
            String url = DataConstant.HttpUrl + DataConstant.ClassInfo + sp.getGuid()+"/"+sp.getRole();
            String result = NetworkTool.getContent(url);
            if(result!=null && !result.contains("NetWorkErr"))
            {
            	parseData(result);
            }
        }
    }; 
    /**
     * Builds a fresh array and list instead of editing classArray and classList, because the main
     * thread reads those for the spinner; the handler then swaps both in at once.
     */
    public void parseData(String result){
    	try {
    		JSONArray array = new JSONArray(result);
    		if(array.length() > 0)
    		{
    			
	    		// ClassDB is cleared only for a non-empty reply, so an empty reply keeps the
	    		// cached classes. If a later element fails to parse, the rows already inserted
	    		// remain and no GETCLASS_OK is sent.
	    		classDB.delete();
	    		String[] newClassArray = new String[array.length()];
	    		List<MyClass> newClassList = new ArrayList<MyClass>();
	    		for(int i = 0;i < array.length();i++)
	    		{
	    			JSONObject job = new JSONObject(array.getString(i));
					MyClass myClass = new MyClass(job.getString("guid"), job.getString("name"));
					newClassList.add(myClass);
					newClassArray[i] = job.getString("name");
					System.out.println(myClass.getClassName());
					classDB.insert(myClass);
	    		}
				myHandler.obtainMessage(GETCLASS_OK, new Object[]{newClassArray, newClassList}).sendToTarget();
    		}
    		else
    		{
    			myHandler.sendEmptyMessage(GETCLASS_EMPTY);
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Registers broadcastReceiver for five actions, but the receiver acts only on action_online,
     * where it re-fetches the class list for roles 3 and 5.
     */
    public void registbroadcast() 
    {
        IntentFilter intentFilter = new IntentFilter(); 
        intentFilter.addAction("action_newstips"); 
        intentFilter.addAction("action_updatePersonInfo");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("action_offline");
        intentFilter.addAction("action_online");
        registerReceiver(broadcastReceiver, intentFilter);
    }
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() 
    { 
        @Override 
        public void onReceive(Context context, Intent intent) 
        {
            String action = intent.getAction();
            if (action.equals("action_online"))
            {
            	if(sp.getRole() == 3||sp.getRole() == 5)
        		{
        			new Thread(GetClassList).start();
        		}
            } 
        } 
    }; 
    /**
     * destroyed is set and then the whole queue is cleared with a null token, so a message that a
     * still-running worker posts after this point is ignored by handleMessage.
     */
    @Override
	protected void onDestroy() {
    	myHandler.removeCallbacks(schBusBusinessRunnable);
    	myHandler.removeCallbacks(isBindRouteRunnable);
    	destroyed = true;
    	myHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
