// Stand-in for the okhttputils library's entry point: shared okhttp3 client, defaults and common headers.
package com.lzy.okhttputils;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.cookie.store.PersistentCookieStore;
import com.lzy.okhttputils.model.HttpHeaders;
import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkHttpUtils {
	private static Application context;
	private static OkHttpUtils instance;

	private OkHttpClient client = new OkHttpClient();
	/** 回调都投递到主线程 */
	private final Handler delivery = new Handler(Looper.getMainLooper());
	private final HttpHeaders commonHeaders = new HttpHeaders();
	private CacheMode cacheMode = CacheMode.NO_CACHE;
	private long cacheTime;

	public static void init(Application app) {
		context = app;
	}

	public static Context getContext() {
		return context;
	}

	public static synchronized OkHttpUtils getInstance() {
		if (instance == null) {
			instance = new OkHttpUtils();
		}
		return instance;
	}

	public static GetRequest get(String url) {
		return new GetRequest(url);
	}

	public static PostRequest post(String url) {
		return new PostRequest(url);
	}

	public OkHttpUtils setConnectTimeout(long millis) {
		client = client.newBuilder().connectTimeout(millis, TimeUnit.MILLISECONDS).build();
		return this;
	}

	public OkHttpUtils setReadTimeOut(long millis) {
		client = client.newBuilder().readTimeout(millis, TimeUnit.MILLISECONDS).build();
		return this;
	}

	public OkHttpUtils setWriteTimeOut(long millis) {
		client = client.newBuilder().writeTimeout(millis, TimeUnit.MILLISECONDS).build();
		return this;
	}

	/** 请求未指定缓存模式时使用 */
	public OkHttpUtils setCacheMode(CacheMode mode) {
		cacheMode = mode;
		return this;
	}

	/** 请求未指定缓存时间时使用，毫秒 */
	public OkHttpUtils setCacheTime(long millis) {
		cacheTime = millis;
		return this;
	}

	public OkHttpUtils setCookieStore(PersistentCookieStore store) {
		client = client.newBuilder().cookieJar(store).build();
		return this;
	}

	/** 之后的每个请求都带上这些头 */
	public OkHttpUtils addCommonHeaders(HttpHeaders headers) {
		synchronized (commonHeaders) {
			commonHeaders.headersMap.putAll(headers.headersMap);
		}
		return this;
	}

	/** 取消带该 tag 的请求，尚未投递的回调也不再投递 */
	public void cancelTag(Object tag) {
		if (tag == null) {
			return;
		}
		for (Call call : client.dispatcher().queuedCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
		for (Call call : client.dispatcher().runningCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
		delivery.removeCallbacksAndMessages(tag);
	}

	public OkHttpClient getOkHttpClient() {
		return client;
	}

	public Handler getDelivery() {
		return delivery;
	}

	public HttpHeaders getCommonHeaders() {
		return commonHeaders;
	}

	public CacheMode getCacheMode() {
		return cacheMode;
	}

	public long getCacheTime() {
		return cacheTime;
	}
}
