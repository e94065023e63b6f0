/*
 * Logs a user in on a background thread and saves the returned profile. The UserInfoThread
 * constructor RSA-encrypts the password with a fixed public key and stores the context in a static
 * field that the static jsonData reads, so a thread must be constructed before jsonData is called.
 * run posts the account, encrypted password and device details to the login endpoint, turns error
 * responses into negative Handler message codes or a "LoginError" bundle, and on success writes
 * the profile into the "saveUser" preferences before sending message 100.
 */
package com.oblenix.eduapp.service;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.Md5Util;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.VersionConfig;
import com.oblenix.eduapp.util.revise.RSAUtils;
import com.igexin.sdk.PushManager;

public class HandlerThreads {
	
	/**
	 * 获取用户信息的线程
	 * 
	 */
	public static class UserInfoThread extends Thread {
		/**
		 * Base64 key text passed to RSAUtils.encryptByPublicKey in the constructor.
		 */
		private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQClU+0AWC8tR/0z1ZEFzZMWlvDW\r"+
				  											   "3eVO2Badc/T2VXzeKSeopGIAtfg/gNAHL2dDNcvw2PSN7NKkFGPLyeINT7x/tHxs\r"+
				  											   "qZa6o5wcOWNvsoBHieFDdxC651nnR84LAEC/kL6qZjxFuFbNGoo4oGzMiZX85y+1\r"
 +
															   "W2BwurG2GhfnrpAwIQIDAQAB/r";
		private Handler handler;
		private String accountStr;
		private String pwdStr,rsaPw;
		private SharePreferenceUtil sp;
		/**
		 * Static so the static jsonData can read it; each new thread overwrites the value.
		 */
		private static Context context;
		private static String TAG="UserInfoThread";

		public UserInfoThread(Context context, Handler handler, String accountStr, String pwdStr) {
			UserInfoThread.context = context;
			this.handler = handler;
			this.accountStr = accountStr;
			rsaPw = RSAUtils.encryptByPublicKey(pwdStr, PUBLIC_KEY);
			this.pwdStr = pwdStr;
			sp = new SharePreferenceUtil(context, "saveUser");
		}

		public void run() {

			String getUserInfoUrl = DataConstant.HttpUrl + "PersonInfo/LogInGtClientV2";

			String userInfoJson = NetworkTool.postDataClient(getUserInfoUrl, jsonData(accountStr, rsaPw));

			// An empty response maps to -1.
			if (userInfoJson.length() == 0) {
				handler.sendEmptyMessage(-1);
			} else if (userInfoJson.contains("false")) {
					// Substring checks run in order, so a "false" body containing both "404" and
					// "500" yields -1, and one with none of the listed markers yields -6.
					if (userInfoJson.contains("404")) {
						handler.sendEmptyMessage(-1);
					} else if (userInfoJson.contains("400")) {
						handler.sendEmptyMessage(-2);
					} else if (userInfoJson.contains("500")) {// 服务器内部错误
						handler.sendEmptyMessage(-3);
					} else if (userInfoJson.contains("401")) {// 未经授权
						handler.sendEmptyMessage(-4);
					} else if (userInfoJson.contains("403")) {// 禁止
						handler.sendEmptyMessage(-5);
					} else if (userInfoJson.contains("java.net.UnknownHostException")) {
						handler.sendEmptyMessage(-2);
					} else {
						handler.sendEmptyMessage(-6);
					}
				} else {
					JSONObject userJsonObject = JSON.parseObject(userInfoJson);
					int code = userJsonObject.getIntValue("code");
					String msg = userJsonObject.getString("msg");
					// A non-zero server code sends a message whose bundle carries the server's msg
					// under "LoginError", with the default what of 0.
					if (code != 0) {
						Bundle b = new Bundle();
						b.putString("LoginError", msg);
						Message message = Message.obtain();
						message.setData(b);
						handler.sendMessage(message);
					} else {
						String userHeadImgUrl = userJsonObject.getString("userHeadImgUrl");
						String userName = userJsonObject.getString("userName");
						String userSignature = userJsonObject.getString("userSignature");
						String userGuid = userJsonObject.getString("userGuid");
						String loginName = userJsonObject.getString("LoginName");
						String schGuid = userJsonObject.getString("schGuid");
						String classGuid = userJsonObject.getString("classGuid");
						int roleType = userJsonObject.getIntValue("roleType");
						String schName = userJsonObject.getString("schName");
						int isPublication = userJsonObject.getIntValue("isPublication");
						int isReview = userJsonObject.getIntValue("isReview");
						int isUpload = userJsonObject.getIntValue("isUpload");
						int isSpace = userJsonObject.getIntValue("isSpace");
						Constant.tempLoginPoint = userJsonObject.getIntValue("point");

						// Null fields in the response leave the stored values unchanged.
						if (userName != null && userName != sp.getName()) {
							sp.setName(userName);
						}
						if (userSignature != null && userSignature != sp.getSignature()) {
							// The literal text "null" is stored as an empty signature.
							if (userSignature.equals("null") || userSignature == "null") {
								sp.setSignature("");
							} else {
								sp.setSignature(userSignature);
							}
						}

						if (classGuid != null && classGuid != sp.getClassGuid()) {
							sp.setClassGuid(classGuid);
						}
						if (userGuid != null && userGuid != sp.getGuid()) {
							sp.setGuid(userGuid);
						}

						if (loginName != null && loginName != sp.getLoginName()) {
							sp.setLoginName(loginName);
						}
						if (roleType != sp.getRole()) {
							sp.setRole(roleType);
						}
						// 判断账号所在的学校是不是同一所学校
						if (schGuid != null && !schGuid.equals(sp.getSchGuid())) {
							// A school id that differs from the stored one is saved and IsSchGuid
							// set false; a matching or null schGuid sets it true instead.
							sp.setSchGuid(schGuid);
							sp.setIsSchGuid(false);
						} else {
							sp.setIsSchGuid(true);
						}
						if (schName != null && schName != sp.getSchName()) {
							sp.setSchName(schName);
						}

						// Saves the account, the entered password and its MD5 digest on every
						// successful login.
						sp.setAccount(accountStr);
						sp.setInputPassword(pwdStr);
						sp.setPassword(Md5Util.md5(pwdStr));

						// A non-empty URL equal to the stored one clears Constant.loadHeadImg; an
						// empty or null URL is still written.
						if (userHeadImgUrl != null && userHeadImgUrl.length() > 0) {
							if (!userHeadImgUrl.equals(sp.getImg())) {
								sp.setImg(userHeadImgUrl);
							} else {
								Constant.loadHeadImg = false;
							}
						} else {
							sp.setImg(userHeadImgUrl);
						}
						sp.setIsExit(false);

						sp.setIsPublication(isPublication);
						sp.setIsReview(isReview);
						sp.setIsUpload(isUpload);
						sp.setIsSpace(isSpace);

						// These display defaults are written only while getisFirst reports true.
						if(sp.getisFirst()){
							sp.setIsShowPic(1);
							sp.setMsgTone(3);
						}

							// Sent only after every preference above has been written.
							handler.sendEmptyMessage(100);

					}

				}

		}

		/**
		 * Builds the login request body as JSON text holding the account, the already encrypted
		 * password, the app version name, "Android:" plus the OS release, "maker: model" and the
		 * push client id. Reads the static context, so it fails if no UserInfoThread has been
		 * constructed yet.
		 */
		public static String jsonData(String account, String pwd) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			JSONObject job = new JSONObject();
			job.put("userName", account);
			job.put("pwd", pwd);
			job.put("tokenId", "");
			job.put("version", VersionConfig.getVerName(context));
			String android_v = Build.VERSION.RELEASE;
			job.put("deviceversion", "Android:" + android_v);
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			job.put("device", manufacturer + ": " + model);
			Log.i(TAG, "====gtClientid=" + PushManager.getInstance().getClientid(context));
			job.put("gtClientid", PushManager.getInstance().getClientid(context));
			job.put("iskeeper",0);
			return String.valueOf(job);
		}

	}
}
