// Stand-in for the okhttputils library's cache mode enum.
package com.lzy.okhttputils.cache;

public enum CacheMode {
	/** 有未过期的缓存就用缓存，否则请求网络并缓存结果 */
	IF_NONE_CACHE_REQUEST,
	/** 不用缓存，总是请求网络 */
	NO_CACHE
}
