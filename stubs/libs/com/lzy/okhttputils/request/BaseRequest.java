// Stand-in for the okhttputils library's common request builder (tag, cache options, async execute).
package com.lzy.okhttputils.request;

import android.os.SystemClock;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.model.HttpHeaders;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest<R extends BaseRequest<R>> {
	/** 内存缓存：缓存 key → 响应 */
	private static final Map<String, CacheEntry> CACHE = new HashMap<String, CacheEntry>();

	protected final String url;
	private Object tag;
	private CacheMode cacheMode;
	private String cacheKey;
	private long cacheTime = -1;

	protected BaseRequest(String url) {
		this.url = url;
	}

	@SuppressWarnings("unchecked")
	public R tag(Object tag) {
		this.tag = tag;
		return (R) this;
	}

	@SuppressWarnings("unchecked")
	public R cacheMode(CacheMode cacheMode) {
		this.cacheMode = cacheMode;
		return (R) this;
	}

	@SuppressWarnings("unchecked")
	public R cacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
		return (R) this;
	}

	/** 毫秒 */
	@SuppressWarnings("unchecked")
	public R cacheTime(long cacheTime) {
		this.cacheTime = cacheTime;
		return (R) this;
	}

	/** GET 或 POST */
	protected abstract Request.Builder method(Request.Builder builder);

	/** 异步执行，回调在主线程 */
	public void execute(final StringCallback callback) {
		OkHttpUtils utils = OkHttpUtils.getInstance();
		final CacheMode mode = cacheMode != null ? cacheMode : utils.getCacheMode();
		long time = cacheTime >= 0 ? cacheTime : utils.getCacheTime();
		final String key = cacheKey != null ? cacheKey : url;

		Request.Builder builder = new Request.Builder().url(url).tag(tag);
		HttpHeaders common = utils.getCommonHeaders();
		synchronized (common) {
			for (Map.Entry<String, String> header : common.headersMap.entrySet()) {
				builder.header(header.getKey(), header.getValue());
			}
		}
		final Request request = method(builder).build();

		// In this stub, cached responses are held only in the static in-memory map, so they are
		// gone when the process ends; the library keeps its response cache in a database.
		if (mode == CacheMode.IF_NONE_CACHE_REQUEST) {
			final CacheEntry entry;
			synchronized (CACHE) {
				entry = CACHE.get(key);
			}
			if (entry != null && System.currentTimeMillis() - entry.savedAt < time) {
				deliver(new Runnable() {
					@Override
					public void run() {
						callback.onResponse(true, entry.body, request, entry.response);
					}
				});
				return;
			}
		}

		utils.getOkHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(final Call call, final IOException e) {
				if (call.isCanceled()) {
					return;
				}
				deliver(new Runnable() {
					@Override
					public void run() {
						callback.onError(false, call, null, e);
					}
				});
			}

			@Override
			public void onResponse(final Call call, final Response response) {
				if (call.isCanceled()) {
					response.close();
					return;
				}
				if (!response.isSuccessful()) {
					// HTTP 错误：带上 response，调用方读取 code
					response.close();
					deliver(new Runnable() {
						@Override
						public void run() {
							callback.onError(false, call, response, null);
						}
					});
					return;
				}
				final String body;
				try {
					body = response.body().string();
				} catch (IOException e) {
					onFailure(call, e);
					return;
				}
				if (mode == CacheMode.IF_NONE_CACHE_REQUEST) {
					CacheEntry entry = new CacheEntry(body, response.newBuilder().body(null).build());
					synchronized (CACHE) {
						CACHE.put(key, entry);
					}
				}
				deliver(new Runnable() {
					@Override
					public void run() {
						callback.onResponse(false, body, call.request(), response);
					}
				});
			}
		});
	}

	/** 以 tag 为标记投递到主线程，cancelTag 可撤回 */
	private void deliver(Runnable r) {
		OkHttpUtils.getInstance().getDelivery().postAtTime(r, tag, SystemClock.uptimeMillis());
	}

	private static class CacheEntry {
		final String body;
		/** 只留响应头等信息，不含响应体 */
		final Response response;
		final long savedAt = System.currentTimeMillis();

		CacheEntry(String body, Response response) {
			this.body = body;
			this.response = response;
		}
	}
}
