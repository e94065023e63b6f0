/*
 * Shows a list of activity-log entries about the current user, seeded from a local DynamicDB cache
 * and refreshed from the server. Network calls run on short-lived worker threads (initial load,
 * pull-down refresh, load-more), and each passes its response to parseJsonData. parseJsonData
 * stores the parsed page in dynamicList, optionally rewrites the cache, and posts a status code to
 * myHandler. myHandler then updates the adapter and list view on the main thread. The fields
 * dynamicList, flag and adapter are shared between the workers and the handler, and Constant.Num
 * carries the server's Total count from the parser to the load-more check.
 */
package com.oblenix.eduapp.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.adapter.DynamicListAdapter;
import com.oblenix.eduapp.db.DynamicDB;
import com.oblenix.eduapp.entity.Dynamic;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Calculation;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.DateFormatUtil;
import com.oblenix.eduapp.util.DynamicListView;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicActivity extends BaseActivity implements
        DynamicListView.DynamicListViewListener, View.OnClickListener {
    /**
     * Stored into Constant.ACTIVITYNAME in onPause.
     */
    private Class ACTIVITY_TAG = this.getClass();
    /**
     * Message codes for myHandler; the workers and parseJsonData post these, and each value
     * selects one branch of handleMessage.
     */
    private static final int DYNAMIC_OK = 1;
    private static final int DYNAMIC_EMPTY = 2;
    private static final int DYNAMIC_ERR = 3;
    private static final int DYNAMIC_REFRESH = 4;
    private static final int DYNAMIC_LOADING = 5;
    private static final int NETWORK_ERR = 6;

    /**
     * Holds the offset added to Constant.PAGEINDEX for the next load-more request. A successful
     * refresh resets it to 1, and it goes up by one only when a load-more actually parsed new
     * rows.
     */
    private int flag = 1;// 作为加载更多标志，即pageIndex
    private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private List<Dynamic> dynamicList;
    private DynamicDB dynamicDB;
    private SharePreferenceUtil sp;

    /**
     * Created as a field initializer, so the no-argument Handler binds to the thread constructing
     * the activity (the main looper); all adapter and view changes happen here.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DYNAMIC_OK:
                    // The first successful load creates and attaches the adapter; later loads swap
                    // its list.
                    if (adapter == null) {
                        adapter = new DynamicListAdapter(context,
                                dynamicList, imageLoader, options);
                        dynamicListView.setAdapter(adapter);
                    } else {
                        adapter.setDynamicList(dynamicList);
                    }
                    progressDismiss();
                    break;
                case DYNAMIC_EMPTY:// 数据为空
                    // The toast appears only when nothing is on screen yet; an empty response
                    // after cached data leaves the old list visible.
                    if (adapter == null) {
                        showToast("暂无数据");
                    }
                    progressDismiss();
                    break;
                case DYNAMIC_ERR:
                    showToast("数据加载失败");
                    progressDismiss();
                    break;
                case DYNAMIC_REFRESH:// 下拉刷新
                    if (adapter != null) {
                        adapter.setDynamicList(dynamicList);
                    } else {
                        // dynamicList can still be null here if the refresh returned no rows and
                        // no cache was ever loaded, so no adapter is made.
                        if (dynamicList != null) {
                            adapter = new DynamicListAdapter(context,
                                    dynamicList, imageLoader, options);
                            dynamicListView.setAdapter(adapter);
                        }
                    }
                    dynamicListView.doneRefresh();
                    break;
                case DYNAMIC_LOADING:// 加载更多数据
                    if (adapter != null) {
                        // Constant.Num is the server Total set by the parse that just ran.
                        // Example: Total 20 with 20 rows shown gives the toast and skips the
                        // append; with 10 shown and arg1 1, the new page is appended.
                        if (adapter.getCount() >= Constant.Num) {
                            showToast("没有更多数据");
                        } else if (msg.arg1 == 1) {
                            adapter.addDynamicList(dynamicList);
                        }

                    } else {
                        if (dynamicList != null) {
                            adapter = new DynamicListAdapter(context,
                                    dynamicList, imageLoader, options);
                            dynamicListView.setAdapter(adapter);
                        }
                    }
                    dynamicListView.doneMore();
                    break;
                case NETWORK_ERR:
                    // The toast tells "server failed" apart from "no connection"; both list-view
                    // indicators are ended so neither spinner stays stuck.
                    if (NetWorkUtil.isNetworkAvailable(context)) {
                        showToast("数据请求失败，稍后重试");
                    } else {
                        showToast("网络无连接");
                    }
                    dynamicListView.doneRefresh();
                    dynamicListView.doneMore();
                    progressDismiss();
                    break;
            }
        }
    };
    Runnable getDynamics = new Runnable() {
        @Override
        public void run() {
            // The URL segments are the user guid, the page index and a page size of 10.
            String dynamicsUrl = DataConstant.HttpUrl + "HomeInfo/GetMyOptLog/"
                    + sp.getGuid() + "/"
                    + Constant.PAGEINDEX
                    + "/10";
            String result = NetworkTool.getJsonData(dynamicsUrl);
            Log.i("TodayRecommendActivity", "与我相关=result:" + result);
            // NetworkTool signals failure in-band with a "NetWorkErr" marker in the result string.
            if (!result.contains("NetWorkErr")) {
                // The DB cache is replaced after parsing so it holds only the newest first page.
                parseJsonData(result, 0, 1);
            } else {
                myHandler.sendEmptyMessage(NETWORK_ERR);
            }

        }
    };
    // 继续获取下拉刷新数据
    Runnable downRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Each refresh requests page Constant.PAGEINDEX, and type 1 stops parseJsonData from
            // posting DYNAMIC_OK, so DYNAMIC_REFRESH alone updates the view. If parsing failed or
            // found no rows, DYNAMIC_ERR or DYNAMIC_EMPTY is posted before this too.
            Calculation.calculate(1);
            String refreshUrl = DataConstant.HttpUrl + "HomeInfo/GetMyOptLog/"
                    + sp.getGuid() + "/"
                    + Constant.PAGEINDEX + "/10";
            String result = NetworkTool.getJsonData(refreshUrl);
            if (!result.contains("NetWorkErr")) {
                parseJsonData(result, 1, 1);
                flag = 1;
                myHandler.sendEmptyMessage(DYNAMIC_REFRESH);
            } else {
                myHandler.sendEmptyMessage(NETWORK_ERR);
            }
        }
    };
    // 继续获取上拉刷新数据
    Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            Calculation.calculate(1);
            // With flag at 1, the first load-more asks for page PAGEINDEX + 1, then PAGEINDEX + 2,
            // and so on.
            String url = DataConstant.HttpUrl
                    + "HomeInfo/GetMyOptLog/" + sp.getGuid() + "/" + (Constant.PAGEINDEX + flag)
                    + "/10";
            String result = NetworkTool.getJsonData(url);
            if (!result.contains("NetWorkErr")) {
                // Keeps the old reference. parseJsonData replaces dynamicList only when rows came
                // back, so an identity check shows whether a new page arrived. addedFlag 0 keeps
                // the cache holding only the first page.
                List<Dynamic> previous = dynamicList;
                parseJsonData(result, 1, 0);
                if (dynamicList != previous) {
                    flag += 1;// 每刷新一次page加1
                    myHandler.obtainMessage(DYNAMIC_LOADING, 1, 0).sendToTarget();
                } else {
                    myHandler.sendEmptyMessage(DYNAMIC_LOADING);
                }
            } else {
                myHandler.sendEmptyMessage(NETWORK_ERR);
            }
        }
    };

    private Button btn_back;
    private DynamicListView dynamicListView;
    private DynamicListAdapter adapter;

    /**
     * 解析新请求数据的方法
     */
    public void parseJsonData(String jsonData, int type, int addedFlag) {
        try {
            // Rows is read as a generic value and re-parsed from its string form; a missing Rows
            // or Total key, or any missing field below, throws JSONException and ends in
            // DYNAMIC_ERR.
            JSONObject fatherJson = new JSONObject(jsonData);
            JSONArray jsonArray = new JSONArray(fatherJson.get("Rows")
                    .toString());
            // Constant.Num is updated even when Rows is empty, so the load-more limit tracks the
            // latest Total.
            Constant.Num = Integer
                    .parseInt(fatherJson.get("Total").toString());
            if (jsonArray.length() > 0) {
                List<Dynamic> list = new ArrayList<Dynamic>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jObject = new JSONObject(jsonArray.get(i)
                            .toString());
                    String guid = jObject.getString("guid");
                    String userGuid = jObject.getString("userGuid");
                    String optName = jObject.getString("optName");
                    String headUrl = jObject.getString("headUrl");
                    String optType = jObject.getString("optType");
                    String addTime = "";
                    // A JSON null comes back from getString as the text "null", so only a real,
                    // non-empty date is passed to DateFormatUtil; otherwise addTime stays "".
                    if (jObject.getString("addTime") != null
                            && !jObject.getString("addTime").equals("null")
                            && jObject.getString("addTime").length() > 0) {
                        addTime = DateFormatUtil.parseDate(jObject
                                .getString("addTime"));
                    }
                    String content = jObject.getString("content");
                    String objUser = jObject.getString("objUser");
                    String objName = jObject.getString("objName");
                    String objGuid = jObject.getString("objGuid");
                    String objContent = jObject.getString("objContent");
                    String albumGuid = jObject.getString("albumGuid");
                    String albumName = jObject.getString("albumName");
                    Dynamic dynamic = new Dynamic(guid, userGuid, optName,
                            headUrl, optType, addTime, content, objUser,
                            objName, objGuid, objContent, albumGuid, albumName);
                    list.add(dynamic);
                }
                // Replaces, rather than appends to, the shared list; callers append through the
                // adapter and compare references to spot this assignment.
                dynamicList = list;
                // With addedFlag 1 the cache is cleared before inserting, so it holds exactly this
                // page and never duplicates earlier rows.
                if (addedFlag == 1) {// 把数据添加到数据库
                    dynamicDB.delete();
                    for (Dynamic d : list) {
                        dynamicDB.insert(d);
                    }
                }
                // type 0 is the initial load, which needs DYNAMIC_OK to build or refill the
                // adapter; the refresh and load-more callers post their own messages.
                if (type == 0) {
                    myHandler.sendEmptyMessage(DYNAMIC_OK);
                }
            } else {// 服务器未返回数据
                // An empty server page also empties the cache, so the next offline start shows
                // nothing stale.
                if (addedFlag == 1) {
                    dynamicDB.delete();
                }
                myHandler.sendEmptyMessage(DYNAMIC_EMPTY);
            }
        } catch (JSONException e) {
            myHandler.sendEmptyMessage(DYNAMIC_ERR);
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic);
        initView();
        initData();
    }

    public void initView() {
        btn_back = (Button) findViewById(R.id.btn_back);
        dynamicListView = (DynamicListView) findViewById(R.id.dynamicList);
        // Registers this activity for both pull-down refresh and load-more; both end up in
        // onRefreshOrMore.
        dynamicListView.setDoMoreWhenBottom(false);
        dynamicListView.setOnRefreshListener(this);
        dynamicListView.setOnMoreListener(this);
        btn_back.setOnClickListener(this);

        // The shared ImageLoader must be initialised before the adapter asks it to display
        // avatars. The options show the default avatar while loading, for an empty URI or on
        // failure, round corners with radius 8, and use RGB_565, which takes half the memory per
        // pixel of ARGB_8888.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.avatar_default)
                .showImageForEmptyUri(R.drawable.avatar_default)
                .showImageOnFail(R.drawable.avatar_default)
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(8))
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void initData() {
        // sp and dynamicDB are set before any worker thread starts, because the runnables read
        // sp.getGuid() and parseJsonData writes to dynamicDB.
        sp = getSharePreferenceUtil();
        dynamicDB = new DynamicDB(context);

        if (NetWorkUtil.isNetworkAvailable(context)) {
            // On Wi-Fi the cached list shows at once and a fresh load always follows. On other
            // networks the server is contacted only when the cache is empty; otherwise the cache
            // is shown with no request.
            if (NetWorkUtil.isWifi(context)) {
                dynamicList = dynamicDB.getAll();
                adapter = new DynamicListAdapter(context, dynamicList, imageLoader, options);
                dynamicListView.setAdapter(adapter);
                dynamicListView.doRefresh();
                new Thread(getDynamics).start();
            } else {
                if (dynamicDB.getAll().size() == 0) {
                    dynamicListView.doRefresh();
                    new Thread(getDynamics).start();
                } else {
                    dynamicList = dynamicDB.getAll();
                    adapter = new DynamicListAdapter(context, dynamicList, imageLoader, options);
                    dynamicListView.setAdapter(adapter);
                }
            }
        } else {
            showToast("网络无连接");
            dynamicList = dynamicDB.getAll();
            adapter = new DynamicListAdapter(context, dynamicList, imageLoader, options);
            dynamicListView.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onRefreshOrMore(DynamicListView view, boolean isRefresh) {
        if (isRefresh) {
            new Thread(downRefreshRunnable).start();
        } else {
            new Thread(loadMoreRunnable).start();
        }
        return false;
    }

    @Override
    protected void onPause() {
        // Records this activity's class in the shared Constant.ACTIVITYNAME before the activity
        // leaves the foreground.
        Constant.ACTIVITYNAME = ACTIVITY_TAG;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
