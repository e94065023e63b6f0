// Stand-in for the WeChat SDK's API factory (billing stand-in: no WeChat client, every request is refused, so nothing is paid).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return false;
			}

			@Override
			public void unregisterApp() {
			}

			@Override
			public boolean sendReq(PayReq req) {
				return false;
			}
		};
	}
}
