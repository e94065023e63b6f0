package com.oblenix.eduapp.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.oblenix.eduapp.activity.revise.ReviseClassAlbumsActivity;
import com.oblenix.eduapp.activity.revise.ReviseMeActivity;
import com.oblenix.eduapp.application.ExitApplication;
import com.oblenix.eduapp.db.AccountDB;
import com.oblenix.eduapp.db.AdDB;
import com.oblenix.eduapp.db.SchoolCalendarDB;
import com.oblenix.eduapp.entity.AD;
import com.oblenix.eduapp.entity.LoginAccount;
import com.oblenix.eduapp.entity.SchoolCalendar;
import com.oblenix.eduapp.manager.UpdateManager;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.service.DemoIntentService;
import com.oblenix.eduapp.service.DemoPushService;
import com.oblenix.eduapp.service.FileUploadServiceNew;
import com.oblenix.eduapp.service.HandlerThreads;
import com.oblenix.eduapp.service.MessageService;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.DialogUtil;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.StatusBarTranslucentUtil;
import com.oblenix.eduapp.util.ToastUtil;
import com.igexin.sdk.PushManager;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener,View.OnClickListener{
	private Class ACTIVITY_TAG = getClass();
	private TabHost mTabHost;
	private Intent mAlbumIntent;
	private Intent mDynamicIntent;
	private Intent mContactIntent;
	private Intent mMoreIntent;

	private static final String TAB_TAG_DYNAMIC = "tab_tag_dynamic";
	private static final String TAB_TAG_MESSAGE = "tab_tag_message";
	private static final String TAB_TAG_CONTACT = "tab_tag_contact";
	private static final String TAB_TAG_MORE = "tab_tag_more";
	private static final int GET_UNREADMSG_OK = 101;



	private RadioGroup mainTab;
	private RadioButton dynamicRadioBtn , albumRadioBtn ,  contactRadioButton ,  moreRadioButton;


	private LinearLayout tabLayout;

	private Handler mHandler;

	private int isMsgPressed = 0;//判断是否点击信息，0为不点击   1为点击
	private SharePreferenceUtil sp;
	private AdDB adDB;

	private UpdateManager updateManager;

	private SchoolCalendarDB schCalendarDB;

	private String account;
	private String score;
	/**
	 * Created during construction on the main thread, so it is bound to the main looper. The
	 * worker threads below post to it so that views are touched only on the main thread.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			// Code 2 follows the business and calendar fetches, and GET_UNREADMSG_OK follows the
			// unread count parse.
			switch (msg.what) {
			case -1://成功
				Log.i("MainActivity","成功连接服务器");
				startService();		//连接成功后开启消息服务
				break;
			case -2://失败
				Toast.makeText(MainActivity.this, "连接服务器失败", Toast.LENGTH_LONG).show();
				break;
			case 2://云校通信息获取完成后发送广播
				if(sp.getYxt() == 1){//已开通云校通
					// The broadcast needs both an open service (yxt 1) and role 3, 4 or 5, so role
					// 6 never gets it.
					if(sp.getRole() == 4 || sp.getRole() == 5 || sp.getRole() == 3){
						sendBroadcast(new Intent(Constant.YXT_OK));
					}
				}
				break;
			case GET_UNREADMSG_OK:
				updateMsgIcon();
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PushManager.getInstance().initialize(this.getApplicationContext(), DemoPushService.class);

		// 注册 intentService 后, sdk 会使用 DemoIntentService 传递数据
		PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), DemoIntentService.class);
		ExitApplication.getInstance().addActivity(this);
		// Must come before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_new);

		sp = new SharePreferenceUtil(this ,"saveUser");
		// The count is fetched before the tabs exist. Its result reaches updateMsgIcon only
		// through handler, which runs on the main thread after onCreate returns, so albumRadioBtn
		// is already assigned by then.
		new Thread(getUnReadMsgNum).start();
		registbroadcast();

		initView();
		initData();
		StatusBarTranslucentUtil.hideTranslucentStatus(this);
	}

	
	public void initView(){
		if(sp.getisFirst()){			//首次启动
			sp.setIsFirst(false);
		}

		initBottomTab();
	}

	
	public void  initBottomTab(){
		mainTab = (RadioGroup)findViewById(R.id.main_tab);
		mainTab.setOnCheckedChangeListener(this);
		Constant.mainTabHeight = mainTab.getHeight();
		prepareIntent();
		// Must follow prepareIntent, which builds the intents each tab spec takes as content.
		setupIntent();
		dynamicRadioBtn = (RadioButton)findViewById(R.id.dynamicRadioBtn);
		albumRadioBtn = (RadioButton)findViewById(R.id.albumRadioBtn);
		contactRadioButton = (RadioButton)findViewById(R.id.contactRadioBtn);
		moreRadioButton = (RadioButton) findViewById(R.id.moreRadioBtn);
		// The listener is already attached, so this runs onCheckedChanged, which sets the icons,
		// colours and current tab. The four buttons must be looked up before this call.
		dynamicRadioBtn.setChecked(true);
		updateMsgIcon();
	}

	//初始化数据
	public void initData(){
		adDB = new AdDB(this);
		// All server calls are skipped when offline. Only the local account check below still
		// runs.
		if(NetWorkUtil.isNetworkAvailable(this)){
			checkVersion();
			getUserInfo();
			//调用获取校历
			getSchoolCalendar();
			new Thread(getMsgBusinessRunnable).start();		//获取云校通业务信息

			//从服务器获取广告并保存到数据库

			new Thread(getAdRunnable).start();
			startService();

		}
		AccountDB accountDB = new AccountDB(this);
		List<LoginAccount> accountList = accountDB.getAllAccount();
		// Seeds the saved account list with the current login only when the list is empty.
		// Existing rows are left untouched.
		if(accountList == null || accountList.size() == 0){
			accountDB.insert(new LoginAccount(sp.getGuid(),sp.getAccount(),sp.getInputPassword(),sp.getImg(),new Date().getTime()));
		}

	}


	private void prepareIntent() {
		mDynamicIntent = new Intent(this, DynamicMainActivity.class);
		mAlbumIntent = new Intent(this, ReviseClassAlbumsActivity.class);
		mContactIntent = new Intent(this, ReviseMeActivity.class);
		// Roles 5 and 6 get the parents' record screen and 3 and 4 the admin one. Any other role
		// leaves mMoreIntent null.
		if(sp.getRole() == 6){

			mMoreIntent = new Intent(this ,TransfeRecordActivity_Parents.class);
		}
		if(sp.getRole() == 4){
			mMoreIntent = new Intent(this ,TransfeRecordActivity_Admin.class);
		}
		if(sp.getRole() == 3){
			mMoreIntent = new Intent(this ,TransfeRecordActivity_Admin.class);
		}
		if(sp.getRole() == 5){
			mMoreIntent = new Intent(this ,TransfeRecordActivity_Parents.class);
		}


	}

	private void setupIntent() {
		mTabHost = getTabHost();
		final TabHost tabHost = this.mTabHost;
		tabHost.addTab(buildTabSpec(TAB_TAG_DYNAMIC,R.string.tab_dynamic,R.drawable.dynamic_icon,mDynamicIntent));
		tabHost.addTab(buildTabSpec(TAB_TAG_MESSAGE, R.string.tab_class_album,R.drawable.tab_album_no_press,mAlbumIntent));
		tabHost.addTab(buildTabSpec(TAB_TAG_CONTACT, R.string.tab_contact,R.drawable.contact_icon, mContactIntent));
		tabHost.addTab(buildTabSpec(TAB_TAG_MORE, R.string.tab_more, R.drawable.kaoqin_icon,mMoreIntent));
		tabLayout =(LinearLayout) findViewById(R.id.tabLayout);
		tabLayout.setOnClickListener(this);
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
		return this.mTabHost.newTabSpec(tag).setIndicator(getString(resLabel), getResources().getDrawable(resIcon)).setContent(content);
	}

	
	/**
	 * Each branch resets all four icons and text colours, so the result does not depend on which
	 * tab was shown before.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.dynamicRadioBtn:
			isMsgPressed = 0;
			Drawable topDrawable0= getResources().getDrawable(R.drawable.dynamic_icon_press);
			// setCompoundDrawables draws nothing for a drawable without bounds, so each icon is
			// first sized to its minimum width and height.
			topDrawable0.setBounds(0,0, topDrawable0.getMinimumWidth(), topDrawable0.getMinimumHeight());    
			dynamicRadioBtn.setCompoundDrawables(null,topDrawable0,null,null);
			
			Drawable topDrawable1= getResources().getDrawable(R.drawable.tab_album_no_press);
			topDrawable1.setBounds(0,0, topDrawable1.getMinimumWidth(), topDrawable1.getMinimumHeight());    
			albumRadioBtn.setCompoundDrawables(null,topDrawable1,null,null);

			Drawable topDrawable2= getResources().getDrawable(R.drawable.contact_icon);
			topDrawable2.setBounds(0,0, topDrawable2.getMinimumWidth(), topDrawable2.getMinimumHeight());    
			contactRadioButton.setCompoundDrawables(null,topDrawable2,null,null);

			Drawable topDrawable3= getResources().getDrawable(R.drawable.kaoqin_icon);
			topDrawable3.setBounds(0,0, topDrawable3.getMinimumWidth(), topDrawable3.getMinimumHeight());    
			moreRadioButton.setCompoundDrawables(null,topDrawable3,null,null);

			dynamicRadioBtn.setTextColor(getResources().getColor(R.color.font_color_darkerblue));
			albumRadioBtn.setTextColor(getResources().getColor(R.color.darkgray));
			contactRadioButton.setTextColor(getResources().getColor(R.color.darkgray));
			moreRadioButton.setTextColor(getResources().getColor(R.color.darkgray));
			mTabHost.setCurrentTabByTag(TAB_TAG_DYNAMIC);
			break;
		case R.id.contactRadioBtn:
			isMsgPressed = 0;
			Drawable topDrawable6= getResources().getDrawable(R.drawable.dynamic_icon);
			topDrawable6.setBounds(0,0, topDrawable6.getMinimumWidth(), topDrawable6.getMinimumHeight());    
			dynamicRadioBtn.setCompoundDrawables(null,topDrawable6,null,null);
			
			Drawable topDrawable4= getResources().getDrawable(R.drawable.tab_album_no_press);
			topDrawable4.setBounds(0,0, topDrawable4.getMinimumWidth(), topDrawable4.getMinimumHeight());    
			albumRadioBtn.setCompoundDrawables(null,topDrawable4,null,null);

			Drawable topDrawable5= getResources().getDrawable(R.drawable.contact_icon_press);
			topDrawable5.setBounds(0,0, topDrawable5.getMinimumWidth(), topDrawable5.getMinimumHeight());    
			contactRadioButton.setCompoundDrawables(null,topDrawable5,null,null);

			Drawable topDrawable7= getResources().getDrawable(R.drawable.kaoqin_icon);
			topDrawable7.setBounds(0,0, topDrawable7.getMinimumWidth(), topDrawable7.getMinimumHeight());    
			moreRadioButton.setCompoundDrawables(null,topDrawable7,null,null);

			dynamicRadioBtn.setTextColor(getResources().getColor(R.color.darkgray));
			albumRadioBtn.setTextColor(getResources().getColor(R.color.darkgray));
			contactRadioButton.setTextColor(getResources().getColor(R.color.font_color_darkerblue));
			moreRadioButton.setTextColor(getResources().getColor(R.color.darkgray));

			mTabHost.setCurrentTabByTag(TAB_TAG_CONTACT);
			break;
		case R.id.moreRadioBtn:
			isMsgPressed = 0;
			Drawable topDrawable8= getResources().getDrawable(R.drawable.dynamic_icon);
			topDrawable8.setBounds(0,0, topDrawable8.getMinimumWidth(), topDrawable8.getMinimumHeight());    
			dynamicRadioBtn.setCompoundDrawables(null,topDrawable8,null,null);
			
			Drawable topDrawable9= getResources().getDrawable(R.drawable.tab_album_no_press);
			topDrawable9.setBounds(0,0, topDrawable9.getMinimumWidth(), topDrawable9.getMinimumHeight());    
			albumRadioBtn.setCompoundDrawables(null,topDrawable9,null,null);

			Drawable topDrawable10= getResources().getDrawable(R.drawable.contact_icon);
			topDrawable10.setBounds(0,0, topDrawable10.getMinimumWidth(), topDrawable10.getMinimumHeight());    
			contactRadioButton.setCompoundDrawables(null,topDrawable10,null,null);

			Drawable topDrawable11= getResources().getDrawable(R.drawable.kaoqin_icon_press);
			topDrawable11.setBounds(0,0, topDrawable11.getMinimumWidth(), topDrawable11.getMinimumHeight());    
			moreRadioButton.setCompoundDrawables(null,topDrawable11,null,null);

			dynamicRadioBtn.setTextColor(getResources().getColor(R.color.darkgray));
			albumRadioBtn.setTextColor(getResources().getColor(R.color.darkgray));
			contactRadioButton.setTextColor(getResources().getColor(R.color.darkgray));
			moreRadioButton.setTextColor(getResources().getColor(R.color.font_color_darkerblue));

			mTabHost.setCurrentTabByTag(TAB_TAG_MORE);
			break;
		case R.id.albumRadioBtn:
			// Only the album tab sets 1. updateMsgIcon and the NEWSTIPS_ACTION branch read it to
			// keep the pressed album icon.
			isMsgPressed = 1;
			Drawable topDrawable12= getResources().getDrawable(R.drawable.dynamic_icon);
			topDrawable12.setBounds(0,0, topDrawable12.getMinimumWidth(), topDrawable12.getMinimumHeight());    
			dynamicRadioBtn.setCompoundDrawables(null,topDrawable12,null,null);
			
			Drawable topDrawable13= getResources().getDrawable(R.drawable.tab_album_press);
			topDrawable13.setBounds(0,0, topDrawable13.getMinimumWidth(), topDrawable13.getMinimumHeight());    
			albumRadioBtn.setCompoundDrawables(null,topDrawable13,null,null);

			Drawable topDrawable15= getResources().getDrawable(R.drawable.contact_icon);
			topDrawable15.setBounds(0,0, topDrawable15.getMinimumWidth(), topDrawable15.getMinimumHeight());    
			contactRadioButton.setCompoundDrawables(null,topDrawable15,null,null);

			Drawable topDrawable16= getResources().getDrawable(R.drawable.kaoqin_icon);
			topDrawable16.setBounds(0,0, topDrawable16.getMinimumWidth(), topDrawable16.getMinimumHeight());    
			moreRadioButton.setCompoundDrawables(null,topDrawable16,null,null);

			dynamicRadioBtn.setTextColor(getResources().getColor(R.color.darkgray));
			albumRadioBtn.setTextColor(getResources().getColor(R.color.font_color_darkerblue));
			moreRadioButton.setTextColor(getResources().getColor(R.color.darkgray));
			contactRadioButton.setTextColor(getResources().getColor(R.color.darkgray));

			mTabHost.setCurrentTabByTag(TAB_TAG_MESSAGE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {

	}

	
	// 更多 个人信息
	public void myInfo() {
		// 我的 个人信息		{学生跳转个人信息，非学生跳转老师个人信息}
		if (sp.getRole() == 6) {
			Intent stuIntent = new Intent(this, StudentPersonalInfoActivity.class);
			// Request code 1 is what onActivityResult checks before broadcasting
			// PERSONINFO_ACTION.
			startActivityForResult(stuIntent, 1);
		}
		if (sp.getRole() == 3 || sp.getRole() == 4 || sp.getRole() == 5) {
			Intent teaIntent = new Intent(this, TeacherPersonalInfoActivity.class);
			startActivityForResult(teaIntent, 1);
		}

	}




	public void registbroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constant.NEWSTIPS_ACTION);
		intentFilter.addAction(Constant.UPDATEPERSONINFO_ACTION);
		// CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current state at
		// once. When the device is connected, every creation of this activity also starts the
		// failed-upload resend.
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(Constant.OFFLINE_ACTION);
		intentFilter.addAction(Constant.ONLINE_ACTION);
		intentFilter.addAction(Constant.INBOX_ACTION);
		intentFilter.addAction(Constant.NOUNREADMSG_ACTION);
		intentFilter.addAction("action_uploadImgOk");						//相册照片上传完成
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);	//网络变化广播
		registerReceiver(broadcastReceiver, intentFilter);

	}

	public  BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if(action.equals(Constant.NEWSTIPS_ACTION)){
                      Drawable topDrawable1 = null;
					if (isMsgPressed != 0){
							topDrawable1 = getResources().getDrawable(R.drawable.tab_album_press);
					}
					else {
							topDrawable1 = getResources().getDrawable(R.drawable.tab_album_no_press);
					}
						topDrawable1.setBounds(0, 0, topDrawable1.getMinimumWidth(),
								topDrawable1.getMinimumHeight());
						albumRadioBtn.setCompoundDrawables(null, topDrawable1,
						null, null);
			}
			if(action.equals(Constant.UPDATEPERSONINFO_ACTION)){	// 个人信息更新后重新获取用户信息
				System.out.println("进来了吗？");
				getUserInfo();
			}
			if(action.equals(Constant.INBOX_ACTION)){
				// Checking the button runs onCheckedChanged, which switches to the album tab.
				albumRadioBtn.setChecked(true);
			}
			if(action.equals(Constant.NOUNREADMSG_ACTION)){
				updateMsgIcon();
			}
			if(action.equals("action_uploadImgOk")){
				if(Constant.tempUpImgPoint > 0){
					ToastUtil.showToast(context, "相册照片上传完毕  奖励" + Constant.tempUpImgPoint + "积分");
					// Reset so the reward is announced once. The next upload without points shows
					// the plain message.
					Constant.tempUpImgPoint = 0;
				} else{
					ToastUtil.showToast(context, "相册照片上传完毕");
				}
			}
			//监听网络是连接还是断开
			if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if ((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected())) {

					EventBus.getDefault().post("WaitUploadLayout_need_to_visible");  //网络可用时显示等待上传，并重传失败的照片
					Intent intent2 = new Intent(context, FileUploadServiceNew.class);

					intent2.putExtra("type", "failure");				// 失败重传
					BaseApplication.getContext().startService(intent2);

				}else{
					EventBus.getDefault().post("action_upload_finished");
				}
			}
		}
	};


	/*************************************************************************************************************************/
	/****************************************************网络访问***********************************************************/

	public void getUserInfo(){
		new HandlerThreads.UserInfoThread(this,handler,sp.getAccount(),sp.getInputPassword()).start();
	}

	public void checkVersion(){
		// 是否有新版本
		Constant.downloadVersionFlag = 1;
		updateManager = new UpdateManager(this,null,0);
		try {
			updateManager.getServerVerCode();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}


	// 云校通,登录无异常，异步取得云校通信息
	Runnable getMsgBusinessRunnable = new Runnable() {
		public void run() {
			String strUrl = DataConstant.HttpUrl + "EmailInfo/GetSchBusinessModel/"+sp.getGuid();
			String strResult = NetworkTool.getJsonData(strUrl);
			// Results containing "NetWorkErr" count as failures and are skipped, as are null
			// results.
			if (null != strResult && !strResult.contains("NetWorkErr")) {
				parseBusinessJsonData(strResult);

			}

		}
	};


	Runnable getUnReadMsgNum = new Runnable() {
		@Override
		public void run() {
			String strUrl = DataConstant.HttpUrl + "HomeInfo/GetRecivedMsgLatestInfo/"+sp.getGuid();			//收件箱最新数
			String strResult = NetworkTool.getContent(strUrl);
			// An empty body is skipped as well, so parseJsonData only sees non-empty text.
			if (strResult != null && !strResult.contains("NetWorkErr") && strResult.length() > 0) {
				parseJsonData(strResult);
			}

		}
	};


	public void parseBusinessJsonData(String jsonData) {
		// Message 2 is sent on success and in the catch below, so the YXT_OK check runs after
		// every parse attempt. A missing key stops at that setter, and the values written before
		// it stay saved.
		try {

			JSONObject job = new JSONObject(jsonData);
			sp.setYxt(job.getInt("yxt"));
			sp.setYxtType(job.getInt("yxt_type"));
			sp.setYxtMsgCount(job.getInt("yxt_smsCount"));
			sp.setYxtGxqm(job.getInt("yxt_gxqm"));
			sp.setYxtJinji(job.getInt("yxt_jingJi"));
			sp.setYxtJinjiCount(job.getInt("yxt_jingJi_smscount"));
			sp.setYxtMaxWordCount(job.getInt("yxt_smsMW"));
			sp.setYxtSign(job.getString("yxt_sign"));
			sp.setQingming(job.getString("qianming"));// 管理员签名
			sp.setYxtSmsT(job.getInt("yxt_sms_t"));
			sp.setYxtiSSmsT(job.getInt("yxt_issms_t"));
			sp.setYxtiSSmsS(job.getInt("yxt_issms_s"));
			sp.setYxtJinjiTea(job.getInt("yxt_jingJi_tea"));
			sp.setTeaSmsJinjiNumToday(job.getInt("teaSmsJinjiNumToday"));
			if (sp.getYxt() == 1 && sp.getRole() == 4 && sp.getYxtType() == 1) {
				//获取余额与积分
				new Thread(getAccountScoreRunnable).start();
			}


			//单独发送云校通广播
			handler.sendEmptyMessage(2);
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);	//防止异常导致不发送该广播
		}
	}


	// 获取账户余额与积分
	Runnable getAccountScoreRunnable = new Runnable() {
		public void run() {
			String strUrl = DataConstant.HttpUrl + "PersonInfo/GetMoneyAndPoints/" + sp.getGuid();
			String strResult = NetworkTool.getContent(strUrl);
			if (strResult != null && !strResult.contains("NetWorkErr")) {

				try {
					account = new JSONObject(strResult).getString("Money");
					score = new JSONObject(strResult).getString("Points");

					// && binds tighter than ||, so this reads (Money is neither "0" nor "0.00") or
					// Points is not "0". Money "0.00" with Points "5" sends 3; Money "1.50" with
					// Points "0" sends 3; Money "0" with Points "0" sends nothing.
					if(!account.equals("0") && !account.equals("0.00") || !score.equals("0")){
						handler.sendEmptyMessage(3);
					}



				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	Runnable schoolCalendar = new Runnable() {
		public void run() {
			String strUrl = DataConstant.HttpUrl + DataConstant.SchoolCalendar + sp.getGuid();
			String strResult = NetworkTool.getJsonData(strUrl);
			if (null != strResult && !strResult.contains("NetWorkErr")) {
				parseSchCalendarJson(strResult);
			}

		}
	};


	public void startService() {
		startService(new Intent(this,MessageService.class));
	}

	public void parseJsonData(String str){
		try {
			// A body without "unread" throws here, which leaves Constant.unReadMsgNum and the icon
			// unchanged.
			int unReadNumber = new JSONObject(str).getInt("unread");
			Constant.unReadMsgNum = unReadNumber;
			// This runs on the worker thread, so the icon refresh is posted to handler rather than
			// called directly.
			handler.sendEmptyMessage(GET_UNREADMSG_OK);
		} catch (JSONException e) {
			e.printStackTrace();
		}


	}


	  /***********************************************************/
	//更新相册标签图标
	public void updateMsgIcon() {
		Drawable topDrawable2 = null;
		if (isMsgPressed == 0){
			topDrawable2 = getResources().getDrawable(R.drawable.tab_album_no_press);
		}
		else {
			topDrawable2 = getResources().getDrawable(R.drawable.tab_album_press);
		}

		topDrawable2.setBounds(0, 0, topDrawable2.getMinimumWidth(),
				topDrawable2.getMinimumHeight());
		albumRadioBtn.setCompoundDrawables(null, topDrawable2,
				null, null);

	}


	public void getSchoolCalendar(){
		schCalendarDB = new SchoolCalendarDB(this);
		// The calendar is fetched again only when getIsSchGuid is false or the table is empty. The
		// old rows are deleted on this thread before the worker starts, so the new rows land in an
		// empty table.
		if(!sp.getIsSchGuid() || schCalendarDB.getSchCalendars().size() == 0){
			schCalendarDB.delete();
			new Thread(schoolCalendar).start();
		}
	}


	Runnable getAdRunnable = new Runnable() {
		public void run() {
			// The trailing 5 matches the type set on each AD in parseAdData.
			String strUrl = DataConstant.HttpUrl + "AdInfo/GetAdList/" + sp.getRole() + "/" + sp.getSchGuid() + "/" + 5;
			String strResult = NetworkTool.getContent(strUrl);
			System.out.println("url==========" + strUrl);
			System.out.println("result==========" + strResult);
			if(null != strResult && !strResult.contains("NetWorkErr")){
				parseAdData(strResult);
			}
		}
	};

	public void parseAdData(String str){
		try {
			JSONArray array = new JSONArray(str);
			if(array.length()>0){
				for(int i = 0;i < array.length();i++){
					JSONObject job = new JSONObject(array.getString(i));
					AD ad = new AD();
					ad.setGuid(job.getString("guid"));
					ad.setMaterialGuid(job.getString("materialGuid"));
					ad.setUrl(job.getString("url"));
					ad.setLinkUrl(job.getString("linkUrl"));
					ad.setEndTime(job.getString("endTime"));
					// Fixed to the 5 requested in the ad URL.
					ad.setType("5");
					adDB.insertAd(ad);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void parseSchCalendarJson(String json){
		try {
			JSONArray jsonArray = new JSONArray(json);
			for(int i= 0 ;i <jsonArray.length();i++){
				JSONObject job = new JSONObject(jsonArray.get(i).toString());
				String CldE = job.getString("CldE");
				String CldS = job.getString("CldS");
				// A non-numeric week throws NumberFormatException, which the catch below takes.
				// Rows inserted before it stay in the table.
				int week = Integer.parseInt(job.getString("week"));
				schCalendarDB.insertSchCalendar(new SchoolCalendar(CldE , CldS , week));
			}
			// Message 2 is also sent here, so the YXT_OK check can run twice per start. This line
			// is reached only if every row parsed.
			handler.sendEmptyMessage(2);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	//个人信息页返回后通知刷新个人信息
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				Intent intent = new Intent(Constant.PERSONINFO_ACTION);
				sendBroadcast(intent);
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	protected void onPause() {
		// Stores this class in a shared static each time the activity pauses.
		Constant.ACTIVITYNAME = ACTIVITY_TAG;
		super.onPause();
	}





	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in registbroadcast, which runs once per onCreate.
		// The two must stay one-to-one.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	public void toastScoreAccount(){
		DialogUtil.Builder builder = new DialogUtil.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("恭喜您，昨天发信息一共获得了" + account + "元现金，" + score + " 积分奖励！家长APP查看地越多，奖励越多哦!");
		builder.setPositiveButton("查看详情", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(MainActivity.this , AccountActivity.class));
				dialog.cancel();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

}
