/*
 * Fetches WeChat payment parameters for OrderNo from the server's MallInfo/WeiXinPay/ endpoint
 * and, on success, sends a PayReq built from them through the given IWXAPI. The button is disabled
 * while the request runs and re-enabled as soon as the callback runs, whatever the outcome.
 */
package com.oblenix.eduapp.activity.wxapi;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import cn.trinea.android.common.util.ToastUtils;

import com.oblenix.eduapp.util.net.revise.DataCallBack;
import com.oblenix.eduapp.util.net.revise.NetAPIManager;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatPayUtil {
	public static void pay(final IWXAPI api, final Context context, final LinearLayout operaBtnOne ,String OrderNo) {
		operaBtnOne.setEnabled(false);
		ToastUtils.show(context, "获取订单中...");
		NetAPIManager.requestReturnStrGet(context, "MallInfo/WeiXinPay/", OrderNo, new DataCallBack() {
			@Override
			public void processData(int what, String msg, Object errorCode) {
				operaBtnOne.setEnabled(true);
				if (what == 1) {
					JSONObject json = null;
					try {
						// The response body arrives as a String in the third callback argument. A
						// JSONException is only printed, so the user then sees no message.
						json = new JSONObject((String)errorCode);
						if(null != json){
							// ReturnCode "0000" means the order was prepared; any other code shows
							// the server's ErrorMessage.
							if("0000".equals(json.getString("ReturnCode"))){
								PayReq req = new PayReq();
								req.appId			= "YOUR_WECHAT_APP_ID";
								req.partnerId		= "YOUR_WECHAT_PARTNER_ID";
								// prepayid, noncestr, timestamp and sign are all required keys; if
								// any is missing, getString throws and no request is sent.
								req.prepayId		= json.getString("prepayid");
								req.nonceStr		= json.getString("noncestr");
								req.timeStamp		= json.getString("timestamp");
								req.packageValue	= "Sign=WXPay" ;
								req.sign			= json.getString("sign");
								req.extData			= "app data"; // optional
								api.sendReq(req);
							}else{
								ToastUtils.show(context, json.getString("ErrorMessage"));
							}
						}else{
							ToastUtils.show(context, "请求失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					Log.d("PAY_GET", "服务器请求错误");
					ToastUtils.show(context, "服务器请求错误");
				}
			}
		});
	}

}
