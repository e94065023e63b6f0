/*
 * Logs a user into the XMPP server off the main thread and acts on the outcome on the UI thread.
 * doInBackground waits two seconds and calls login. login turns any exception into a Constant
 * result code, or into -1 when it has closed an already-logged-in connection. onPostExecute
 * switches on that code. Success stores the password, applies first-run defaults, starts the
 * service and opens MainActivity. Failures show a toast and, when flag is "welcome", reopen
 * LoginActivity; for some codes they also wipe saved user data through clearCache. A result of -1
 * starts a fresh task to log in again.
 */
package com.oblenix.eduapp.task;

import android.accounts.NetworkErrorException;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.oblenix.eduapp.activity.BaseActivity;
import com.oblenix.eduapp.activity.LoginActivity;
import com.oblenix.eduapp.activity.MainActivity;
import com.oblenix.eduapp.manager.XmppConnectionManager;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.LogUtil;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.VersionConfig;

import java.io.File;
import java.net.ConnectException;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;

public class LoginTask extends AsyncTask<String, Integer, Integer> {
	private BaseActivity baseActivity;	
	private Context context;
	private String accountValue;
	private String passwordValue;
	/**
	 * util is the activity's own preference helper; sp is a second helper on SAVE_USER that only
	 * clearCache uses.
	 */
	private SharePreferenceUtil util,sp;
	/**
	 * Compared with Constant.LOGIN and "welcome"; when a retry task is created, any value other
	 * than LOGIN becomes "welcome".
	 */
	private String flag;
	
	public LoginTask(BaseActivity baseActivity,String accountValue,String passwordValue,String flag){
		this.baseActivity = baseActivity;
		this.context = baseActivity.getContext();
		this.util = baseActivity.getSharePreferenceUtil();
		this.accountValue = accountValue;
		this.passwordValue = passwordValue;
		this.flag = flag;
		this.sp =  new SharePreferenceUtil(context, Constant.SAVE_USER);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	
	@Override
	protected Integer doInBackground(String... params) {
		try {
			// Fixed 2000 ms pause before connecting; an interrupt is only printed, and login still
			// runs.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return login(accountValue,passwordValue);
	}

	
	@Override
	protected void onProgressUpdate(Integer... values) {
		
	}


	@SuppressLint("NewApi")
	@Override
	protected void onPostExecute(Integer result) {
		// On -1 the dialog stays up, because the retry task started below carries the login on.
		if(flag.equals(Constant.LOGIN) && result != -1){
			baseActivity.progressDismiss();
		}
		
		switch (result) {
			case Constant.LOGIN_SECCESS:
				if(LogUtil.isSDExits()){
					LogUtil.write2File(getHandSetInfo(),Constant.LOGIN_SECCESS);
				}
				// Display, tone and Wi-Fi defaults are written only on the first run, before the
				// password is saved.
				if (util.getisFirst() == true) 
				{
					util.setIsShowPic(1);
					util.setMsgTone(3);
					util.setIsWifiDownload(1);
					util.setIsWifiUpload(1);
				}
				util.setPassword(passwordValue);
				baseActivity.startService();
				baseActivity.finish();
				Intent intent = new Intent();
				intent.setClass(context, MainActivity.class);
				context.startActivity(intent);
				break;
				
			case Constant.LOGIN_ERROR_ACCOUNT_PASS:
				if(flag.equals("welcome")){
					context.startActivity(new Intent(context, LoginActivity.class));
				}			
				baseActivity.showToast("账号或密码有误");			
				break;
			case Constant.LOGIN_ERROR:
				if(flag.equals("welcome")){
					context.startActivity(new Intent(context, LoginActivity.class));					
				}
				baseActivity.showToast("未知异常,请重试");
				// Generic, server and timeout failures wipe the saved user, while wrong
				// credentials and network errors keep it.
				clearCache();
				break;
			case Constant.SERVER_UNAVAILABLE:
				if(flag.equals("welcome")){
					context.startActivity(new Intent(context, LoginActivity.class));					
				}
				baseActivity.showToast("连接服务器异常,请重试");
				clearCache();
				break;
			case Constant.LOGIN_OUTTIME:
				if(flag.equals("welcome")){
					context.startActivity(new Intent(context, LoginActivity.class));					
				}
				baseActivity.showToast("连接超时,请重试");
				clearCache();
				break;
			 
			case Constant.LOGIN_NETWORK_ERR:
				if(flag.equals("welcome")){
					context.startActivity(new Intent(context, LoginActivity.class));
				}
				baseActivity.showToast("请检查网络是否正常");
				break;
			default:
				if(result == -1){
					// The retry keeps LOGIN as is and maps any other flag, such as RELOGIN, to
					// "welcome", so a later failure reopens LoginActivity.
					LoginTask loginTask = new LoginTask(baseActivity, accountValue,passwordValue,flag.equals(Constant.LOGIN)? Constant.LOGIN:"welcome");
					loginTask.execute();
				}
				break;
		}
		super.onPostExecute(result);
	}

	@SuppressLint("NewApi")
	private Integer login(String accountValue, String passwordValue) {
		Log.i("LoginTask===", "accountValue:" + accountValue);
		try {
			//connection
			XMPPConnection connection = XmppConnectionManager.getInstance().getConnection(1);
			//login
			connection.login(accountValue, passwordValue);
			//presence
			Presence presence = new Presence(Presence.Type.available);
			presence.setStatus("在线");
			connection.sendPacket(presence);
			 
		} catch (Exception xee) {
			System.out.println("登录异常==========="+xee.getMessage());
			// A null message becomes "", so the contains checks below cannot throw.
			String excMsg = xee.getMessage() == null ? "" : xee.getMessage();		 
			if(xee instanceof XMPPException){
				XMPPException xe = (XMPPException) xee;
				// errorCode stays 0 when there is no XMPPError, which lands in SERVER_UNAVAILABLE;
				// 401 and 403 map to LOGIN_ERROR_ACCOUNT_PASS, and any other code such as 503 maps
				// to SERVER_UNAVAILABLE.
				int errorCode = 0;
				final XMPPError error = xe.getXMPPError();
				if(error != null){
					errorCode = error.getCode();
					Log.i("LoginTask","errorCode:"+errorCode);
				}
				if (errorCode == 401) {
					return Constant.LOGIN_ERROR_ACCOUNT_PASS;
				} else if (errorCode == 403) {
					return Constant.LOGIN_ERROR_ACCOUNT_PASS;
				} else {
					return Constant.SERVER_UNAVAILABLE;
				}
			}
			else if(xee instanceof ConnectException){
				// The message checks below are reached only by exceptions that are not
				// XMPPException, ConnectException or NetworkErrorException.
				return Constant.LOGIN_NETWORK_ERR;
			}
			else if(xee instanceof NetworkErrorException){
				return Constant.LOGIN_OUTTIME;
			}
			else if(excMsg.contains("Already logged in to server")){
				// 已登录时关闭连接后重新登录
				XmppConnectionManager.getInstance().closeConnection();
				// -1 is not a Constant code; the default branch of onPostExecute treats it as a
				// signal to retry.
				return -1;
			}
			else if(excMsg.contains("Not connected to server")){
				// With the connection lost, an available network points to the server, otherwise
				// to the device being offline.
				if(NetWorkUtil.isNetworkAvailable(context)){
					return Constant.SERVER_UNAVAILABLE;
				}else{
					return Constant.LOGIN_NETWORK_ERR;
				}
			}				
			else{
				return Constant.LOGIN_ERROR;
			}
			 
		}
 
		// Reached only when connecting, logging in and sending the presence packet raised nothing.
		return Constant.LOGIN_SECCESS;
	}
	 
	/**
	 * 获取手机信息和当前登录用户guid
	 */
	private String getHandSetInfo(){
		// One line per item, each preceded by a newline; role and guid come from the activity's
		// preferences.
		return 	"\nMOBILE_MODEL: " + android.os.Build.MODEL
						+"\nSDK_VERSON: " +  android.os.Build.VERSION.SDK
						+"\nSYSTEM_VERSON: " + android.os.Build.VERSION.RELEASE
						+"\nSOFTWARE_VERSON: "+VersionConfig.getVerName(context)
						+"\nUSER_ROLE: "+util.getRole()
						+"\nUSER_GUID: "+ util.getGuid();
	}
	
	/**
	 * 清除文件
	 */
	@SuppressLint("SdCardPath")
	public void clearCache(){
		// Clears the values through the helper, then also deletes the backing XML file under the
		// app's shared_prefs folder, whose path is built from the package name.
		sp.clear();
		File prefFile = new File("/data/data/"+baseActivity.getPackageName()+"/shared_prefs",Constant.SAVE_USER+".xml");
		if(prefFile.exists()){
			prefFile.delete();
		}
		// Also stops the service and closes the shared XMPP connection.
		baseActivity.stopService();
		XmppConnectionManager.getInstance().closeConnection();		
	}
   
}
