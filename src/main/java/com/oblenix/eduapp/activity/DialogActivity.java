/*
 * Shows a three-button prompt whose text comes from the dialogContent extra and whose labels and
 * actions depend on the flag extra. For flags ending in conflict or connReset, the positive button
 * asks XmppConnectionManager to reconnect with the saved guid and password, passing the handler
 * that receives -1 or -2. For a flag containing updateVersion, it starts UpdateService with the
 * newVersionUrl extra. Closing the activity resets Constant.isOfflineDialogClosed to 0.
 */
package com.oblenix.eduapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.manager.XmppConnectionManager;
import com.oblenix.eduapp.service.ConnListenerService;
import com.oblenix.eduapp.service.MessageService;
import com.oblenix.eduapp.service.PingService;
import com.oblenix.eduapp.service.ReConnectService;
import com.oblenix.eduapp.service.UpdateService;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.ToastUtil;

/**
 * 登录冲突或者网络异常弹出框
 */
public class DialogActivity extends Activity implements View.OnClickListener{

	private String TAG = DialogActivity.class.getSimpleName();
	
	private TextView dialogTitle;
	private TextView dialogContent;
	private Button positiveBtn;
	private Button negativeBtn;
	private Button otherButton;
	
	private String flag;
	
	private SharePreferenceUtil sp;
	
	/**
	 * -1 means the reconnect succeeded: it restarts the four background services and broadcasts
	 * ONLINE_ACTION. -2 only shows a failure toast.
	 */
	Handler handler = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			case -1:
				ToastUtil.showToast(DialogActivity.this, "连接服务器成功");
				startService();
				Intent onlineIntent = new Intent(Constant.ONLINE_ACTION);
				sendBroadcast(onlineIntent);
				
				break;
			case -2:
				ToastUtil.showToast(DialogActivity.this, "连接服务器失败");
				
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Opens the system wireless settings screen.
	 */
	Runnable setNetWorkRunnable = new Runnable() {
		
		@Override
		public void run() {
			
			startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_info_threebtn_layout);
		// Reads the saved login from the saveUser preference file; its guid and password feed the
		// reconnect.
		sp = new SharePreferenceUtil(DialogActivity.this, "saveUser");
		// flag is dereferenced in initView and onClick without a null check, so callers must send
		// it.
		flag = getIntent().getStringExtra("flag");
		
		initView();
	}

	public void initView(){
		
		dialogTitle = (TextView) findViewById(R.id.title);
		dialogContent = (TextView) findViewById(R.id.message);
		positiveBtn = (Button) findViewById(R.id.positiveButton);
		negativeBtn = (Button) findViewById(R.id.negativeButton);
		otherButton = (Button) findViewById(R.id.otherButton);
		
		dialogTitle.setText("提示");
		dialogContent.setText(getIntent().getStringExtra("dialogContent"));
		// The checks run in order, and a later match overwrites earlier labels; a flag matching
		// none keeps the layout's own labels.
		if(flag.endsWith("conflict")){
			positiveBtn.setText("重新登录");
			negativeBtn.setText("取消");
		}
		if(flag.endsWith("connReset")){
			positiveBtn.setText("确定");
			negativeBtn.setText("取消");
		}
		if(flag.contains("updateVersion")){
			positiveBtn.setText("立即升级");
			negativeBtn.setText("稍后升级");
		}
		positiveBtn.setOnClickListener(this);
		negativeBtn.setOnClickListener(this);
		otherButton.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		
		Constant.isOfflineDialogClosed = 0;
		
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.positiveButton :
			// finish() runs right after the reconnect or update is started, so its results surface
			// only through the handler toasts or the service.
			if(flag.endsWith("conflict") || flag.endsWith("connReset")){
				XmppConnectionManager.getInstance().reConnect(sp.getGuid(),sp.getPassword(),handler);
			}else if(flag.contains("updateVersion")){
				String newVersionUrl = getIntent().getStringExtra("newVersionUrl");
				Constant.downloadVersionFlag =2;
				Intent intent = new Intent(this, UpdateService.class);
				intent.putExtra("newVersionUrl", newVersionUrl);
				startService(intent);
			}
			finish();
			
			break;
		case R.id.negativeButton :
			finish();
			
			break;
		case R.id.otherButton :
			// Opens the password screen without finishing, so the dialog stays underneath.
			startActivity(new Intent(this, UpdatePwdActivity.class));
			
			break;
			
		default:
			break;
		}
	}
	
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// On NETWORK_OK only a timeOut dialog closes itself; other flags ignore the broadcast.
			if(intent.getAction().equals("NETWORK_OK")){
				if(flag.contains("timeOut")){
					finish();
				}	
			}
		}
	};
	
	public void startService(){
		
		startService(new Intent(this, MessageService.class));//来接受服务器发来的消息
		startService(new Intent(this, PingService.class));//心跳包服务
		startService(new Intent(this, ReConnectService.class));//监听网络变化,并重连服务器
		startService(new Intent(this, ConnListenerService.class));//监听服务器断开连接重连
	}
	
	public void registbroadcast(){
		
		// Registers broadcastReceiver for NETWORK_OK so that a timeOut dialog can close once the
		// network returns.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("NETWORK_OK");
		registerReceiver(broadcastReceiver, intentFilter);
	}
}
