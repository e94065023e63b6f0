// Stand-in for the okhttputils library's request header holder.
package com.lzy.okhttputils.model;

import java.util.LinkedHashMap;

public class HttpHeaders {
	/** 头名 → 值，按加入顺序 */
	public final LinkedHashMap<String, String> headersMap = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		headersMap.put(key, value);
	}
}
