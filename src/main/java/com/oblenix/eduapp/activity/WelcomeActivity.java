/*
 * Runs the launch splash screen and decides where the user goes next: the login screen, the main
 * screen, or an ad's detail page. onCreate resets the app's background services and either
 * installs a launcher shortcut on first run or calls initView. initView schedules timed steps on
 * mHandler that may show a random locally stored ad for three seconds and then open MainActivity,
 * or log in again with the saved account through UserInfoThread. Login results and ad-record
 * results come back as messages to handler, which navigates on the main thread. The fields radom,
 * operaFlag and isClicked are shared by the ad display, the click handling and the record
 * callbacks.
 */
package com.oblenix.eduapp.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.oblenix.eduapp.db.AccountDB;
import com.oblenix.eduapp.db.AdDB;
import com.oblenix.eduapp.entity.AD;
import com.oblenix.eduapp.entity.LoginAccount;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.service.HandlerThreads;
import com.oblenix.eduapp.service.ReConnectService;
import com.oblenix.eduapp.service.UpdateService;
import com.oblenix.eduapp.service.UploadLogService;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.LogUtil;
import com.oblenix.eduapp.util.Md5Util;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.NumberUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.StatusBarTranslucentUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {
	private String TAG = WelcomeActivity.class.getSimpleName();
	private Handler mHandler = new Handler();
	private ImageView iView,goBtn;
	private AccountDB accountDB;
	/**
	 * Ads loaded from AdDB; the displayed ad is adList.get(radom), so radom is only meaningful
	 * after an ad has been shown.
	 */
	private List<AD> adList = new ArrayList<AD>();
	private AdDB adDB;
	private int radom;
	private SharePreferenceUtil spUtil;
	
	private String chainContent;
	
	/**
	 * Set to 1 when the ad image is tapped, so that only a tapped ad's record result opens the ad
	 * page; it goes back to 0 after that page is opened.
	 */
	private int isClicked = 0;
	private int operaFlag ;//1start,2click-here,3click-awal
	private static final int OPERA_AD_OK = 109;
	
	private static final int OPERA_AD_ERR = 110;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		// Services are stopped before anything else, so each splash launch starts them from a
		// known state; the log upload is started again just below when it is needed.
		stopService();
		stopService(new Intent(context, UpdateService.class));
		stopService(new Intent(context, UploadLogService.class));
		spUtil = getSharePreferenceUtil();
		accountDB = new AccountDB(context);
		if(LogUtil.isLogExits()&&spUtil.getIsLogExist()){
			Intent intent2 = new Intent(context,UploadLogService.class);
			context.startService(intent2);
		}
		// On first run the shortcut is installed and the user goes to login after 200 ms; initView
		// and its ad logic are skipped entirely.
		if(spUtil.getisFirst()){
			createShut();
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					goLoginActivity();
				}
			}, 200L);
		}else{
			initView();
		}
		StatusBarTranslucentUtil.hideTranslucentStatus(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@SuppressLint("NewApi")
	public void initView(){
		iView = (ImageView) findViewById(R.id.iv);
		goBtn = (ImageView) findViewById(R.id.goBtn);
		iView.setOnClickListener(this);
		goBtn.setOnClickListener(this);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.welcome);
		iView.setAnimation(animation);
		//本地存储的广告数据
		adDB = new AdDB(context);
		// Only locally stored ads with type "5" are used; a null or empty result means no ad is
		// shown and navigation happens straight away.
		adList = adDB.getADByType("5");
		if(spUtil.getIsStart()){
			// Constant.isExit == 1 selects the ad path, and it is reset to 0 on every exit from
			// that path. Otherwise MainActivity opens after 1 s with no ad.
			if(Constant.isExit == 1){
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(adList != null && adList.size()>0){
							goBtn.setVisibility(View.VISIBLE);
							// radomNum picks which ad to show from the list size; the same index
							// is later used to record views and clicks and to pass the ad to
							// AdWithinChainActivity.
							radom = NumberUtil.radomNum(adList.size());
							BaseApplication.displayADBackground(iView, adList.get(radom).getUrl());
							iView.invalidate();
							// Flag 1 records that the ad was displayed. The record runs on its own
							// thread, and its OPERA_AD_OK reply only navigates if the user has
							// tapped the ad by then.
							operaFlag = 1;
							startOperaRecord(operaFlag);
							mHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									startActivity(new Intent(context,MainActivity.class));
									Constant.isExit =0;
									finish();
								}
							}, 3000);
						}else{
							//直接登陆
							startActivity(new Intent(context,MainActivity.class));
							Constant.isExit =0;
							finish();
						}
						
					}
				}, 2000);
				
			}else{
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						startActivity(new Intent(context,MainActivity.class));
						finish();
					}
				},1000);
				
			}
			
			
		}else{
			// Without a saved guid, or when the hash of the saved password is empty, there is no
			// account to log in with automatically, so the user goes to the login screen after 2
			// s.
			if((spUtil.getGuid().length() == 0)||
					(Md5Util.md5(spUtil.getPassword())).length()==0){
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						goLoginActivity();
					}
				}, 2000);
			}else{
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(adList != null && adList.size()>0){
							goBtn.setVisibility(View.VISIBLE);
							radom = NumberUtil.radomNum(adList.size());
							BaseApplication.displayADBackground(iView, adList.get(radom).getUrl());
							operaFlag = 1;
							startOperaRecord(operaFlag);
							mHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									// Auto login runs on a background thread and reports to
									// handler. Offline, ReConnectService is started and the user
									// goes straight to MainActivity, skipping the login check.
									if(NetWorkUtil.isNetworkAvailable(context)){
										new HandlerThreads.UserInfoThread(context, handler,spUtil.getAccount(),spUtil.getInputPassword()).start();
									}else{
										startService(new Intent(context,ReConnectService.class));
										startActivity(new Intent(context,MainActivity.class));
										finish();
									}
								}
							}, 3000);
						}else{
							if(NetWorkUtil.isNetworkAvailable(context)){
								new HandlerThreads.UserInfoThread(context, handler,spUtil.getAccount(),spUtil.getInputPassword()).start();
							}else{
								startService(new Intent(context,ReConnectService.class));
								startActivity(new Intent(context,MainActivity.class));
								finish();
							}
						}
					}

				}, 2000);
			}
		}
						
	}
	/**
	 * Receives UserInfoThread results: 100 means success; every negative code, and 0 (the server's
	 * refusal, with its message as "LoginError"), returns to the login screen.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100://登录成功
				// The reward toast is shown once, because the point count is cleared right after.
				if(Constant.tempLoginPoint>0){
					showToastLong("登录成功，奖励"+Constant.tempLoginPoint+"积分");
					Constant.tempLoginPoint = 0;
				}
				//插入到数据库表账号中
				if(accountDB.getAllAccount().size()>2){//删除一个
					accountDB.deleteByLoginTime();
				}
				accountDB.insert(new LoginAccount(spUtil.getGuid(),spUtil.getAccount(),spUtil.getInputPassword(), spUtil.getImg(), new Date().getTime()));
				Intent loginIntent = new Intent(context,MainActivity.class);
				startActivity(loginIntent);
				finish();
				break;
			case -1://密码错误
				showToast("账号密码有误，请重新登录");
				goLoginActivity();
				break;
			case -2:
				showToast("网络异常，请检查网络");
				goLoginActivity();
				break;
			case -3:
				showToast("服务端异,请稍后重试");
				goLoginActivity();
				break;
			case -4:
				showToast("未授权");
				goLoginActivity();
				break;
			case -5:
				showToast("禁止访问");
				goLoginActivity();
				break;
			case -6:
				showToast("未知异常,请重试");
				goLoginActivity();
				break;
			case 0://服务器拒绝登录
				showToast(msg.getData().getString("LoginError"));
				goLoginActivity();
				break;
			case OPERA_AD_OK://记录广告操作成功
				// OPERA_AD_OK also arrives for the flag 1 display record; the isClicked check
				// keeps that reply from opening the ad page.
				if(isClicked == 1){
					Intent intent = new Intent(context, AdWithinChainActivity.class);
					// Flag 3, the internal-link case, passes the ad's materialGuid; flag 2 passes
					// its linkUrl. The extra chosen depends on operaFlag at the time the reply is
					// handled.
					if(operaFlag == 3){
						intent.putExtra("materialGuid", adList.get(radom).getMaterialGuid());
					}
					if(operaFlag == 2){
						intent.putExtra("linkUrl", adList.get(radom).getLinkUrl());
					}
					startActivity(intent);
					isClicked = 0;
				}
				
				break;
			case OPERA_AD_ERR:
				// A failed record shows an error only after an internal-link tap; failed display
				// records and linkUrl clicks are silent.
				if(operaFlag == 3){
					showToast("访问出错，请稍后重试");
				}
				
				break;
			default:
				break;
			}
			
		}
	};
	/**
	 * Unlike startOperaRecord, which captures the flag when called, this reads operaFlag at the
	 * moment it runs.
	 */
	Runnable operaRunnable = new Runnable() {
		
		@Override
		public void run() {
			recordOpera(operaFlag);
		}
	};

	/**
	 * Sends a blocking HTTP GET to HttpUrl + "AdInfo/InsertAdRecord/{user guid}/{ad guid}/{flag}",
	 * so it must run off the main thread. A response containing "OK" counts as success; a null or
	 * other response is an error. It needs a non-empty adList and a valid radom.
	 */
	private void recordOpera(int flag) {
		String url = DataConstant.HttpUrl + "AdInfo/InsertAdRecord/"
				+ spUtil.getGuid() + "/" + adList.get(radom).getGuid()
				+ "/" + flag;
		String result = NetworkTool.getContent(url);
		if (result != null && result.contains("OK")) {
			handler.sendEmptyMessage(OPERA_AD_OK);
		} else {
			handler.sendEmptyMessage(OPERA_AD_ERR);
		}
	}

	private void startOperaRecord(final int flag) {
		// Each call starts a new thread. The result reaches the UI through handler rather than
		// being applied directly on that thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				recordOpera(flag);
			}
		}).start();
	}
	
	public void goLoginActivity(){
		// finish() removes the splash screen from the back stack, so Back from login does not
		// return to it.
		startActivity(new Intent(this,LoginActivity.class));
		finish();
	}

	public void createShut(){
		Intent intent = new Intent();
		intent.setClass(this,WelcomeActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
	    // Asks the launcher to create a home-screen shortcut that opens this activity as a
	    // MAIN/LAUNCHER entry. "duplicate" false asks the launcher not to add a second copy.
	    Intent shortIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
	    shortIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,getString(R.string.app_name));
	    shortIntent.putExtra("duplicate", false);
	    shortIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
	    Intent.ShortcutIconResource iconRe = Intent.ShortcutIconResource.fromContext(this, R.drawable.anke_logo);
	    shortIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRe);
	    this.sendBroadcast(shortIntent);
	}
	private boolean isInstallShortcut(){
		boolean isInstallShortcut=false;       
		final ContentResolver cr = context.getContentResolver();  
		                                          
		final Uri CONTENT_URI = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");    
        
        
		// Looks for launcher favorites whose title equals the app name; a null cursor or no rows
		// means no shortcut was found. The cursor is closed either way.
		final Cursor c = cr.query(CONTENT_URI,                                              
                new String[] { "title","iconResource"},                                          
                "title=?",                                          
                new String[] {context.getResources().getString(R.string.app_name)},null);      
		if(c!=null && c.getCount()>0) isInstallShortcut=true;        
		if(c!=null) c.close();
                                           
        return isInstallShortcut;  
	}
	@Override
	protected void onDestroy() {
		// Drops the pending delayed navigation steps so they cannot start activities after this
		// one is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * 获取系统自动分配系统内存
	 */
	public void maxMemSize(){
		Context context = this.context;
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// The memory class is given in megabytes and converted to bytes, for example 64 becomes 64
		// * 1024 * 1024 = 67,108,864.
		long limitMemorySize= am.getMemoryClass()*1024*1024;
	}
	
	/**
	 * 创建应用快捷方式
	 */
	public void addShortCut(){
	       // 创建快捷键
	        Intent shortcutintent = new Intent(
	                "com.android.launcher.action.INSTALL_SHORTCUT");
	        // 快捷键名称
	        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
	        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.anke_logo);
	 
	        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconRes);
	        // 不允许重复创建
	        shortcutintent.putExtra("duplicate", false);
	        Intent mIntent = new Intent(Intent.ACTION_MAIN);
	        // The shortcut's launch intent carries reset-task and launched-from-history flags and
	        // targets WelcomeActivity, so tapping it enters through the splash flow.
	        mIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	 
	        mIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
	        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	        mIntent.setClass(this, WelcomeActivity.class);
	        System.out.println("createIcon");
	        // 设置关联
	        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mIntent);
	        sendBroadcast(shortcutintent);
	}
	
	
	/** 
     * 检测是否已经创建快捷方式 
     */  
    public boolean IfaddShortCut(){  
        boolean isInstallShortcut=false;       
        final ContentResolver cr = this.getContentResolver();  
        final Uri CONTENT_URI = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");        
        // Same launcher favorites lookup as isInstallShortcut, but using this activity's own
        // resolver and logging when a match is found.
        final Cursor c = cr.query(CONTENT_URI,                                              
                    new String[] { "title","iconResource"},                                          
                    "title=?",                                          
                    new String[] {getString(R.string.app_name)},null);         
                                                                                                                                                                    
        if(c!=null && c.getCount()>0) {            
           isInstallShortcut=true;  
           System.out.println("已创建");
        }
        if(c!=null) {
           c.close();
        }        
        return isInstallShortcut;  
}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv:
			// A tap on the image counts only while an ad is on screen, shown by goBtn being
			// visible. Navigation waits for the record reply in handler rather than happening
			// here.
			if(goBtn.getVisibility() == View.VISIBLE&&adList != null && adList.size()>0){
				isClicked = 1;
				// An ad with a non-empty linkUrl is recorded as flag 2; one without is recorded as
				// flag 3 and opened by its materialGuid.
				if(adList.get(radom).getLinkUrl().length()>0){//内置跳转
					operaFlag = 2;
				}else{//内链跳转
					operaFlag = 3;
				}
				startOperaRecord(operaFlag);
			}
			break;
		case R.id.goBtn:
			// Skipping cancels the timed ad and login steps first, so they cannot navigate a
			// second time. MainActivity then opens without the UserInfoThread login check, and
			// ReConnectService is started instead.
			mHandler.removeCallbacksAndMessages(null);
			startService(new Intent(context,ReConnectService.class));
			startActivity(new Intent(context,MainActivity.class));
			Constant.isExit =0;
			finish();
			break;
		default:
			break;
		}
		
	}
	
}
