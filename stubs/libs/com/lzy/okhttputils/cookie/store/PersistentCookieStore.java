// Stand-in for the okhttputils library's cookie store kept in SharedPreferences across restarts.
package com.lzy.okhttputils.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class PersistentCookieStore implements CookieJar {
	private static final String PREFS = "okhttputils_cookie";
	private static final String KEY = "cookies";

	private final SharedPreferences prefs;
	private final List<Cookie> cookies = new ArrayList<Cookie>();

	public PersistentCookieStore() {
		prefs = OkHttpUtils.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// 每行：域名 + '\t' + Cookie 文本
		String saved = prefs.getString(KEY, "");
		for (String line : saved.split("\n")) {
			int i = line.indexOf('\t');
			if (i <= 0) {
				continue;
			}
			HttpUrl url = HttpUrl.parse("http://" + line.substring(0, i) + "/");
			Cookie cookie = url == null ? null : Cookie.parse(url, line.substring(i + 1));
			if (cookie != null && !isExpired(cookie)) {
				cookies.add(cookie);
			}
		}
	}

	@Override
	public synchronized void saveFromResponse(HttpUrl url, List<Cookie> newCookies) {
		for (Cookie cookie : newCookies) {
			// 同名、同域、同路径的旧 Cookie 被替换；已过期的新 Cookie 等于删除
			Iterator<Cookie> it = cookies.iterator();
			while (it.hasNext()) {
				Cookie old = it.next();
				if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
						&& old.path().equals(cookie.path()) && old.hostOnly() == cookie.hostOnly()) {
					it.remove();
				}
			}
			if (!isExpired(cookie)) {
				cookies.add(cookie);
			}
		}
		save();
	}

	@Override
	public synchronized List<Cookie> loadForRequest(HttpUrl url) {
		List<Cookie> result = new ArrayList<Cookie>();
		Iterator<Cookie> it = cookies.iterator();
		while (it.hasNext()) {
			Cookie cookie = it.next();
			if (isExpired(cookie)) {
				it.remove();
			} else if (cookie.matches(url)) {
				result.add(cookie);
			}
		}
		return result;
	}

	private void save() {
		StringBuilder sb = new StringBuilder();
		for (Cookie cookie : cookies) {
			sb.append(cookie.domain()).append('\t').append(cookie.toString()).append('\n');
		}
		prefs.edit().putString(KEY, sb.toString()).commit();
	}

	private static boolean isExpired(Cookie cookie) {
		return cookie.expiresAt() < System.currentTimeMillis();
	}
}
