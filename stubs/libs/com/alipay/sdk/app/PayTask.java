// Stand-in for the Alipay SDK's PayTask (billing stand-in: every payment ends unpaid, as cancelled by the user).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/** 结果键 resultStatus / result / memo；6001 = 用户取消 */
	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", "6001");
		result.put("result", "");
		result.put("memo", "用户取消");
		return result;
	}
}
