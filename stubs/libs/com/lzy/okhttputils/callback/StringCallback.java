// Stand-in for the okhttputils library's string result callback (called on the main thread).
package com.lzy.okhttputils.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class StringCallback {

	/** 成功：s 为响应体文本；isFromCache 为 true 时来自缓存 */
	public abstract void onResponse(boolean isFromCache, String s, Request request, Response response);

	/** 失败：HTTP 错误时 response 非空（可读 code），无响应时 response 为 null */
	public void onError(boolean isFromCache, Call call, Response response, Exception e) {
	}
}
