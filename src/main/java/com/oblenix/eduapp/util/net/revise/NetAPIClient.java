/*
 * Sends asynchronous GET and POST requests through the shared OkHttpUtils instance, which the
 * static initializer configures once with 15-second timeouts, a persistent cookie store and
 * cache-first behaviour. Each request carries a MyStringCallback that turns the library's outcome
 * into one NetCallBack.parseString call: status 1 with the body and Content-Type on success, or
 * the HTTP status (or 700 without a response) on failure. Cached variants key entries by URL, plus
 * the JSON body for POST; no-cache variants bypass the cache. Cached POSTs first store a
 * URL-encoded user identity header, read from the "saveUser" preferences, as a common header on
 * the shared instance.
 */
package com.oblenix.eduapp.util.net.revise;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.oblenix.eduapp.activity.BaseApplication;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.cookie.store.PersistentCookieStore;
import com.lzy.okhttputils.model.HttpHeaders;
import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class NetAPIClient {
    private static NetAPIClient instance;
    public static String TAG = "NetAPIClient";
    /**
     * Lock guarding lazy creation of instance in shareClient.
     */
    private static Object object = new Object();
    static {
        // Runs once when the class loads, so the OkHttpUtils settings are in place before any
        // execute method builds a request.
        initClient();
    }

    /**
     * Double-checked creation: the outer check skips locking once instance exists, the inner one
     * stops two threads that both saw null from creating two clients.
     */
    public static NetAPIClient shareClient() {
        if (instance == null) {
            synchronized (object) {
                if (instance == null) {
                    instance = new NetAPIClient();
                }
            }
        }
        return instance;
    }
    private static void initClient() {
        // Timeouts are in milliseconds, so 15000 is 15 seconds; a failure here is only printed and
        // class loading continues.
        try {
            OkHttpUtils
                    .getInstance()
                    .setConnectTimeout(15000)
                    .setReadTimeOut(15000)
                    .setWriteTimeOut(15000)
                    .setCacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                    .setCacheTime(3000)
                    .setCookieStore(new PersistentCookieStore());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The string is sent as the raw JSON body. Cache entries are keyed by URL and body, so POSTs to
     * one URL with different bodies use separate keys.
     */
    public static void executePost(Context appctx, String url, String jsonBody, int cacheTime, final NetCallBack cb) {
        // Every URL except those containing DataConstant.AddClassAlbumImgs or
        // "PersonInfo/LogInGtClient" refreshes the identity header first; for the excluded ones, a
        // header stored by an earlier call is not removed here.
        if (!url.contains(DataConstant.AddClassAlbumImgs) &&!url.contains("PersonInfo/LogInGtClient")){
            setHeader();
        }
        ((PostRequest) OkHttpUtils.post(url)
                .tag(appctx))
                .postJson(jsonBody)
                .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                .cacheKey(url + jsonBody)
                .cacheTime(cacheTime)
                .execute(new MyStringCallback(url,"POST", cb));
    }


    /**
     * The cache key is the URL alone, so query data must already be appended to url for different
     * requests to get separate entries.
     */
    public static void executeGet(Context appctx, String url, byte[] smsbyte, int cacheTime, final NetCallBack cb) {
            ((GetRequest) OkHttpUtils.get(url)
                    .tag(appctx)
                    .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                    .cacheKey(url)
                    .cacheTime(cacheTime))
                    .execute(new MyStringCallback(url,"GET",cb));
    }

    /**
     * No-cache POST: the identity header is not refreshed here, and the string is sent as the JSON
     * body.
     */
    public static void executePostNoCache(Context appContext, String url, String allData, final NetCallBack netCallBack) {
        OkHttpUtils.post(url)
                .tag(appContext)
                .cacheMode(CacheMode.NO_CACHE)
                .postJson(allData)
                .execute(new MyStringCallback(url,"POST", netCallBack));
    }

    public static void executeGetNoCache(Context appContext, String url, byte[] datas, final NetCallBack netCallBack) {
        ((GetRequest) OkHttpUtils.get(url)
                .tag(appContext)
                .cacheMode(CacheMode.NO_CACHE))
                .execute(new MyStringCallback(url,"GET",netCallBack));
    }

    /**
     * Adapts the library's StringCallback to NetCallBack, keeping url and type only for logging.
     */
    private static class MyStringCallback extends StringCallback {
        private NetCallBack callBack;
        private String type;
        private String url;

        MyStringCallback(String url, final String type, NetCallBack callBack) {
            this.url = url;
            this.callBack = callBack;
            this.type = type;
        }

        @Override
        public void onError(boolean isFromCache, Call call, Response response, Exception e) {
            super.onError(isFromCache, call, response, e);
            Log.i(TAG, "onError,url " + type + " " + url);
            if (e != null) {
                Log.i(TAG, "onError,e.getMessage()= " + e.getMessage());
            }
            // Errors on a cached read are logged but not reported, so the caller gets no callback
            // for them; network errors report the HTTP status, e.g. 404, or 700 when no response
            // arrived.
            if (!isFromCache){
                if (response != null) {
                    Log.i(TAG, "onError,response.code()= " + response.code());
                    callBack.parseString(response.code(), null, null);
                } else {
                    callBack.parseString(700, null, null);
                }
            }
        }

        @Override
        public void onResponse(boolean isFromCache, String s, Request request, Response response) {
            Log.i(TAG, "onResponse, url GET " + url);
            // Cached and network replies are both forwarded as status 1; the Content-Type lets
            // NetAPIManager tell HTML replies apart.
            String contentType = null;
            if (response != null) {
                contentType = response.header("Content-Type");
            }
            // contentType stays null when there is no response.
            callBack.parseString(HttpConstant.SUCCESS, s, contentType);
        }
    }

    /**
     * Builds the userInfoKey header from the stored login; when the stored guid is empty nothing
     * is added.
     */
    private static void setHeader() {
        SharePreferenceUtil sharePreferenceUtil = new SharePreferenceUtil(BaseApplication.getContext(),
                "saveUser");
        if (!TextUtils.isEmpty(sharePreferenceUtil.getGuid())) {
            HttpHeaders httpHeaders = new HttpHeaders();
            // Six fields joined by "#", e.g. guid "g1", school "s1", class "c1", role "2", name
            // "n" and school name "sn" give "g1#s1#c1#2#n#sn".
            String userInfoHead =  sharePreferenceUtil.getGuid()+"#" +
                    sharePreferenceUtil.getSchGuid()+"#" + sharePreferenceUtil.getClassGuid()+"#"+
                    sharePreferenceUtil.getRole()+"#"+sharePreferenceUtil.getName()+"#"+sharePreferenceUtil.getSchName();
            try {
                // UTF-8 URL-encoding keeps non-ASCII names valid in a header value; "#" is sent as
                // "%23".
                httpHeaders.put("userInfoKey",URLEncoder.encode(userInfoHead,"UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Log.i(TAG, "=====headers="+userInfoHead);
            // Added to the common headers of the shared instance rather than to this request
            // alone.
            OkHttpUtils.getInstance().addCommonHeaders(httpHeaders);
        }
    }
}
