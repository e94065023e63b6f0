// Stand-in for the WeChat SDK's API interface (billing stand-in: nothing is ever paid).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	void unregisterApp();

	/** 请求是否已发给微信 */
	boolean sendReq(PayReq req);
}
