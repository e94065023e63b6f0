/*
 * Shows the user's diary entries in a pull-to-refresh list, filled from a paged web endpoint and
 * cached in a local MyDailyDB table. Network work runs on plain threads through the Runnable
 * fields, and each one reports back by sending a message code to dailyHandler, which updates the
 * adapter and list indicators on the UI thread. Shared fields link the steps: dailyList is
 * replaced by the background parse and read by the handler, flag tracks the next page, and
 * clickPosition, guid and view are set on long-click for the delete and modify paths. A long-click
 * opens an item dialog whose choice comes back as a broadcast, and the diary type list fetched at
 * start decides whether writing or modifying can open.
 */
package com.oblenix.eduapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.adapter.MyDailyAdapter;
import com.oblenix.eduapp.db.ArticleDB;
import com.oblenix.eduapp.db.MyDailyDB;
import com.oblenix.eduapp.entity.MyDaily;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Calculation;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.DateFormatUtil;
import com.oblenix.eduapp.util.DynamicListView;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的日志列表
 */
public class MyDailyListActivity extends BaseActivity implements DynamicListView.DynamicListViewListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Stored into Constant.ACTIVITYNAME in onPause.
     */
    private Class ACTIVITY_TAG = this.getClass();
    private String TAG = MyDailyListActivity.class.getSimpleName();
    private Button back, writeDaily;
    private DynamicListView dailyListView;
    private SharePreferenceUtil sp;
    private MyDailyAdapter myDailyAdapter;
    private List<MyDaily> dailyList;
    /**
     * Message codes that the worker runnables send to dailyHandler, one switch case each.
     */
    private static final int DAILY_OK = 1;
    private static final int DAILY_EMPTY = 2;
    private static final int DAILY_ERR = 3;
    private static final int DAILY_REFRESH = 4;
    private static final int DAILY_LOADING = 5;
    private static final int NETWORK_ERR = 6;
    private static final int DEL_OK = 7;
    private static final int DEL_ERR = 8;
    private static final int REGETDAILYTYPE_OK = 9;
    private MyDailyDB myDailyDB;
    private ArticleDB articleDB;
    /**
     * Adapter index of the long-clicked row, which is the list position minus one; read by DEL_OK
     * and the modify branch.
     */
    private int clickPosition;
    /**
     * Guid of the long-clicked entry; delItemRunnable builds the delete URL from it and removes
     * the local rows with it.
     */
    private String guid;
    /**
     * Row highlighted at long-click, cleared again by DEL_OK or DEL_ERR.
     */
    private View view;
    /**
     * Page offset added to Constant.PAGEINDEX for the next load-more: the first load-more asks for
     * PAGEINDEX+1, then flag becomes 2; a pull-down refresh resets it to 1.
     */
    int flag = 1;
    /**
     * Set false on entry to dailyJsonData and true only when parsing ends without a JSONException,
     * including an empty Rows array; loadMoreRunnable checks it before advancing flag.
     */
    private volatile boolean dailyParseOk;
    /**
     * Set in onDestroy so dailyHandler drops messages from threads still running.
     */
    private boolean dailyDestroyed;

    /**
     * Type maps with keys typeGuid and typeName; a non-empty list is required before the write or
     * modify screens open.
     */
    private List<Map<String, Object>> dTypeList = new ArrayList<Map<String, Object>>();

    /**
     * When 1, parseDTypeJson sends REGETDAILYTYPE_OK, and the handler resets it to 0 and opens the
     * writer.
     */
    private int reGetDailyType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mydaily);

        // The receiver is registered before any dialog can be shown and is unregistered in
        // onDestroy.
        registerBroadcast();

        // sp must be set before initView, which reads the publication flag, and before any
        // runnable builds a URL from sp.getGuid().
        sp = getSharePreferenceUtil();
        myDailyDB = new MyDailyDB(context);
        articleDB = new ArticleDB(context);

        // initView must run before initData, which uses dailyListView.
        initView();

        initData();

    }


    private void initView() {
        back = (Button) findViewById(R.id.myDaily_back);
        writeDaily = (Button) findViewById(R.id.myDaily_Write);
        dailyListView = (DynamicListView) findViewById(R.id.MyDailyList);


        dailyListView.setDoMoreWhenBottom(false);
        // Both listeners go to this activity; onRefreshOrMore tells refresh from load-more by its
        // boolean.
        dailyListView.setOnRefreshListener(this);
        dailyListView.setOnMoreListener(this);
        dailyListView.setOnItemClickListener(this);
        dailyListView.setOnItemLongClickListener(this);
        back.setOnClickListener(new OnClick());
        writeDaily.setOnClickListener(new OnClick());

        // A publication value of 0 hides the write button; any other value shows it.
        if (sp.getIsPublication() == 0) {
            writeDaily.setVisibility(View.GONE);
        } else {
            writeDaily.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With no network only cached rows are shown; on wifi the cache is shown at once and the first
     * page is fetched too; on other networks the fetch runs only when the cache is empty. The type
     * fetch starts in every case.
     */
    private void initData() {
        if (NetWorkUtil.isNetworkAvailable(context)) {
            if (NetWorkUtil.isWifi(context)) {
                //在wifi 条件下，则去下拉刷新，取新的日志更新数据库
                dailyList = myDailyDB.getAll();
                myDailyAdapter = new MyDailyAdapter(this, dailyList, sp);
                dailyListView.setAdapter(myDailyAdapter);

                dailyListView.doRefresh();

                new Thread(dailyRunnable).start();

            } else {
                // With an empty cache no adapter is built here; the DAILY_OK case creates it when
                // myDailyAdapter is still null.
                if (myDailyDB.getAll().size() == 0) {
                    dailyListView.doRefresh();

                    new Thread(dailyRunnable).start();
                } else {
                    //在其他环境下，先取数据库中的数据，做显示处理
                    dailyList = myDailyDB.getAll();
                    myDailyAdapter = new MyDailyAdapter(this, dailyList, sp);
                    dailyListView.setAdapter(myDailyAdapter);
                }
            }
        } else {
            showToast("网络无连接");
            dailyList = myDailyDB.getAll();
            myDailyAdapter = new MyDailyAdapter(this, dailyList, sp);
            dailyListView.setAdapter(myDailyAdapter);
        }
        new Thread(dTypeRunnable).start();
    }


    /**
     * Built in a field initializer on the main thread, so handleMessage runs there and may touch
     * views that the worker threads must not.
     */
    Handler dailyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (dailyDestroyed) {
                return;
            }
            // Total from the most recent parse, compared against the adapter count to stop
            // load-more.
            int num = Constant.Num;
            switch (msg.what) {
                case DAILY_OK:
                    if (myDailyAdapter == null) {
                        myDailyAdapter = new MyDailyAdapter(context, dailyList, sp);
                        dailyListView.setAdapter(myDailyAdapter);
                    } else {
                        myDailyAdapter.setDailyList(dailyList);
                    }
                    progressDismiss();
                    break;
                case DAILY_EMPTY:
                    // The toast appears only when nothing is on screen yet; an existing adapter
                    // keeps its rows.
                    if (myDailyAdapter == null) {
                        showToast("暂无数据");
                    }
                    progressDismiss();
                    break;
                case DAILY_ERR:
                    showToast("数据加载失败");
                    progressDismiss();
                    // Ends the load-more state; a failed parse also reaches here from the refresh
                    // path.
                    dailyListView.doneMore();
                    break;
                case DAILY_REFRESH:
                    if (myDailyAdapter != null) {
                        // The refresh replaces the whole adapter list with the first page just
                        // parsed.
                        myDailyAdapter.setDailyList(dailyList);
                    } else if (dailyList != null) {
                        myDailyAdapter = new MyDailyAdapter(MyDailyListActivity.this, dailyList, sp);
                        dailyListView.setAdapter(myDailyAdapter);
                    }
                    dailyListView.doneRefresh();
                    break;
                case DAILY_LOADING:
                    if (myDailyAdapter != null) {
                        // The page is fetched before this check, so it is dropped once the adapter
                        // already holds Total rows; e.g. Total 25 and 20 shown appends the page,
                        // and when the adapter reaches 25 later pages only toast.
                        if (myDailyAdapter.getCount() >= num) {
                            showToast("没有更多数据");
                        } else {
                            myDailyAdapter.addDailyList(dailyList);
                        }
                    } else if (dailyList != null) {
                        myDailyAdapter = new MyDailyAdapter(MyDailyListActivity.this, dailyList, sp);
                        dailyListView.setAdapter(myDailyAdapter);
                    }
                    dailyListView.doneMore();
                    break;
                case NETWORK_ERR:
                    // Closes both the refresh and load-more indicators so neither spins after a
                    // failure.
                    progressDismiss();
                    if (NetWorkUtil.isNetworkAvailable(context)) {
                        showToast("数据请求失败，稍后重试");
                    } else {
                        showToast("网络无连接");
                    }
                    dailyListView.doneRefresh();
                    dailyListView.doneMore();
                    break;
                case DEL_OK:
                    showToast("删除成功");
                    // The delete runnable has removed the entry from both local tables by the guid
                    // captured at long-click; here it leaves the adapter. The grey highlight set at
                    // long-click is cleared here.
                    myDailyAdapter.deleteItem(clickPosition);
                    view.setBackgroundColor(Color.TRANSPARENT);
                    break;
                case DEL_ERR:
                    showToast("删除失败");
                    // The server refused the delete, so only the highlight is cleared and the row
                    // stays.
                    view.setBackgroundColor(Color.TRANSPARENT);
                    break;
                case REGETDAILYTYPE_OK:
                    // Reached only when a type fetch finishes while reGetDailyType is 1.
                    reGetDailyType = 0;
                    startActivityForResult(new Intent(getApplicationContext(), MyDailyWriteActivity.class), 0);
                    break;
                default:
                    break;
            }
        }
    };
    Runnable dailyRunnable = new Runnable() {


        @Override
        public void run() {
                    /*加载网络数据*/
            String url = DataConstant.HttpUrl + DataConstant.MyDailyListInfo + sp.getGuid() + "/" + Constant.PAGEINDEX + "/10";
            String jsonData = NetworkTool.getJsonData(url);

            //网络数据请求成功，则存数据库
            if (jsonData != null && !jsonData.contains("NetWorkErr")) {
                //清除数据库
                myDailyDB.delete();

                dailyJsonData(jsonData, 0, 1);
            } else {
                dailyHandler.sendEmptyMessage(NETWORK_ERR);
            }
        }
    };

    /**
     * h_flag 0 makes this method send DAILY_OK itself, while 1 leaves the success message to the
     * caller; i_flag 1 also inserts each entry into MyDailyDB. An empty Rows array sends
     * DAILY_EMPTY and leaves dailyList as it was.
     */
    public void dailyJsonData(String dailyJsonData, int h_flag, int i_flag) {
        dailyParseOk = false;
        try {
            JSONObject jsonObject = new JSONObject(dailyJsonData);
            JSONArray jsonArray = new JSONArray(jsonObject.get("Rows").toString());

            // Total is read before the rows and kept in Constant.Num for the DAILY_LOADING check.
            Constant.Num = Integer.parseInt(jsonObject.get("Total").toString());

            if (jsonArray.length() > 0) {
                dailyList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jObject = new JSONObject(jsonArray.get(i).toString());
                    String title = jObject.getString("title");
                    String type = jObject.getString("type");
                    // time holds the formatted value for display and fullTime the raw server
                    // string.
                    String time = DateFormatUtil.parseDate(jObject.getString("time"));
                    String fullTime = jObject.getString("time");
                    String content = jObject.getString("content");
                    String typeGuid = jObject.getString("typeGuid");
                    String guid = jObject.getString("guid");
                    String prtGuid = jObject.getString("prtGuid");
                    int reviewtimes = jObject.getInt("reviewtimes");
                    int isHTML = jObject.getInt("isHTML");
                    int limit = jObject.getInt("limit");
                    String firstImg = jObject.getString("firstImg");

                    MyDaily myDaily = new MyDaily(title, type, time, fullTime, content, typeGuid, guid, prtGuid, reviewtimes, isHTML, limit, firstImg);
                    dailyList.add(myDaily);

                    //添加到数据库
                    if (i_flag == 1) {
                        myDailyDB.insertMyDaily(myDaily);
                    }
                }

                if (h_flag == 0) {
                    dailyHandler.sendEmptyMessage(DAILY_OK);
                }
            } else {
                dailyHandler.sendEmptyMessage(DAILY_EMPTY);
            }
            dailyParseOk = true;

        } catch (JSONException e) {
            dailyHandler.sendEmptyMessage(DAILY_ERR);
            e.printStackTrace();
        }
    }

    Runnable downRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Fetches the same first page as dailyRunnable, rewrites the cache, and resets paging.
            Calculation.calculate(2);
            /*加载网络数据*/
            String url = DataConstant.HttpUrl + DataConstant.MyDailyListInfo + sp.getGuid() + "/" + Constant.PAGEINDEX + "/10";
            String jsonData = NetworkTool.getJsonData(url);
            if (jsonData != null && !jsonData.contains("NetWorkErr")) {
                //清除数据库
                myDailyDB.delete();

                // A fresh empty list means an empty response clears the display on DAILY_REFRESH
                // instead of showing old rows.
                dailyList = new ArrayList<>();
                dailyJsonData(jsonData, 1, 1);

                flag = 1;//初始化加载更多标识

                // Sent even after a JSONException, so DAILY_ERR is followed by DAILY_REFRESH,
                // which closes the refresh indicator.
                dailyHandler.sendEmptyMessage(DAILY_REFRESH);
            } else {
                dailyHandler.sendEmptyMessage(NETWORK_ERR);
            }
        }
    };

    Runnable dTypeRunnable = new Runnable() {
        @Override
        public void run() {
            // Types are fetched for the user's guid and role; a failed request does nothing, so
            // dTypeList stays empty.
            String dTypeUrl = DataConstant.HttpUrl + DataConstant.MyDailyTypes + sp.getGuid() + "/" + sp.getRole();
            String jsonData = NetworkTool.getJsonData(dTypeUrl);
            if (jsonData != null && !jsonData.contains("NetWorkErr")) {
                parseDTypeJson(jsonData);
            }
        }
    };

    /**
     * Types are appended to dTypeList, which is shared with the UI thread and published through
     * Constant.myList. Types are added only while dTypeList is still empty.
     */
    public void parseDTypeJson(String jsonData) {
        // Prints the raw response to standard output.
        System.out.println(jsonData);
        try {
            JSONArray dTypeJArray = new JSONArray(jsonData);
            if (dTypeJArray.length() > 0) {
                List<Map<String, Object>> parsed = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < dTypeJArray.length(); i++) {
                    JSONObject job = new JSONObject(dTypeJArray.get(i).toString());
                    Map<String, Object> typeMap = new HashMap<String, Object>();
                    typeMap.put("typeGuid", job.getString("guid"));
                    typeMap.put("typeName", job.getString("name"));
                    parsed.add(typeMap);
                }
                // The empty check under the lock keeps a second fetch, such as one started by the
                // write button, from adding duplicate types.
                synchronized (dTypeList) {
                    if (dTypeList.isEmpty()) {
                        dTypeList.addAll(parsed);
                    }
                }

                // Constant.myList gets the same list object, not a copy.
                Constant.myList = dTypeList;
                if (reGetDailyType == 1) {
                    dailyHandler.sendEmptyMessage(REGETDAILYTYPE_OK);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*加载更多*/
    Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            Calculation.calculate(2);

            // Page PAGEINDEX+flag with i_flag 0, so appended pages are shown but never cached.
            String url = DataConstant.HttpUrl + DataConstant.MyDailyListInfo + sp.getGuid() + "/" + (Constant.PAGEINDEX + flag) + "/10";
            String jsonData = NetworkTool.getJsonData(url);
            if (jsonData != null && !jsonData.contains("NetWorkErr")) {

                dailyJsonData(jsonData, 1, 0);

                // flag advances only after a clean parse, so a failed page is requested again on
                // the next load-more.
                if (dailyParseOk) {
                    flag = flag + 1;

                    dailyHandler.sendEmptyMessage(DAILY_LOADING);
                }
            } else {
                dailyHandler.sendEmptyMessage(NETWORK_ERR);
            }

        }
    };

    Runnable delItemRunnable = new Runnable() {
        @Override
        public void run() {
            // The reply is read as text; any reply containing true counts as success and removes
            // the entry from both local tables.
            String url = DataConstant.HttpUrl + DataConstant.MyDailyDelete + guid;
            String result = NetworkTool.getContent(url);
            if (result != null && result.length() > 0) {
                if (result.contains("true")) {
                    myDailyDB.deleteBy(guid);
                    articleDB.deleteBy(guid);
                    dailyHandler.sendEmptyMessage(DEL_OK);
                } else {
                    dailyHandler.sendEmptyMessage(DEL_ERR);
                }
            } else {
                // A null or empty reply is reported as a network error, not as a refused delete.
                dailyHandler.sendEmptyMessage(NETWORK_ERR);
            }
        }
    };

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View v, int position, long id) {
        // List positions are one ahead of adapter indices, so position 1 maps to entry 0.
        clickPosition = position - 1;
        guid = myDailyAdapter.getItem(clickPosition).getGuid();
        view = v;
        // The grey highlight marks the row until the delete result comes back.
        v.setBackgroundColor(getResources().getColor(R.color.cgray));
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        Map<String, String> map1 = new HashMap<String, String>();
        map1.put("item", "删除");
        items.add(map1);
        // The dialog is given one item, delete, at index 0; the chosen index returns through the
        // broadcast handled by dialogItemClickReceiver.
        dialogList(items, Constant.MYDAILY_Flag, v, context);

        // Returning true consumes the long press so onItemClick does not also fire.
        return true;
    }

    public void registerBroadcast() {
        //实例化IntentFilter对象
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.MYDAILY_DIALOG_ITEM_CLICK_ACTION);//接收dialog item点击
        //注册广播接收者
        registerReceiver(dialogItemClickReceiver, filter);
    }

    public BroadcastReceiver dialogItemClickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Constant.MYDAILY_DIALOG_ITEM_CLICK_ACTION)) {
                // A missing extra yields -1 and is ignored.
                int itemPosition = intent.getIntExtra("itemPosition", -1);
                if (itemPosition > -1) {
                    switch (itemPosition) {
                        case 0:
                            // Hands delItemRunnable to a confirmation dialog along with the
                            // highlighted row.
                            ToastUtil.showDialog(context, "确定删除吗？", delItemRunnable, view);
                            break;
                        case 1:
                            if (NetWorkUtil.isNetworkAvailable(context)) {

                                // Modify opens only when types have loaded; otherwise the choice
                                // does nothing.
                                if (dTypeList.size() > 0) {
                                    Intent i = new Intent(context, MyDailyModifyActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("myDaily", myDailyAdapter.getItem(clickPosition));
                                    i.putExtras(bundle);
                                    startActivityForResult(i, 0);
                                }

                            } else {
                                showToast("网络无连接");
                            }
                            break;
                    }

                }
            }
        }
    };

    public class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Back closes the screen; Write needs a network and a loaded type list.
            switch (v.getId()) {
                case R.id.myDaily_back:
                    finish();
                    break;
                case R.id.myDaily_Write:

                    if (NetWorkUtil.isNetworkAvailable(context)) {

                        if (dTypeList.size() > 0) {
                            startActivityForResult(new Intent(context, MyDailyWriteActivity.class), 0);
                        } else {
                            // With no types yet, only a type fetch starts, and reGetDailyType
                            // stays 0, so a later tap finds the list filled and opens the writer.
                            new Thread(dTypeRunnable).start();
                        }

                    } else {
                        showToast("网络无连接");
                    }
                    break;
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        Intent NewIntent = new Intent(context, MyDailyWebActivity.class);
        Bundle bundle = new Bundle();
        // Same one-step offset as in onItemLongClick.
        bundle.putSerializable("myDaily", myDailyAdapter.getItem(position - 1));
        NewIntent.putExtras(bundle);
        startActivityForResult(NewIntent, 0);
    }

    @Override
    public boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh) {
        if (isRefresh) {
            new Thread(downRefreshRunnable).start();
        } else {
            new Thread(loadMoreRunnable).start();
        }
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every child screen starts with request code 0, so only resultCode matters; 1 triggers a
        // pull-down refresh.
        switch (resultCode) {
            case 1:
                onRefreshOrMore(dailyListView, true);
                break;
        }
    }

    @Override
    protected void onPause() {
        // Records this class in the shared Constant before the activity pauses.
        Constant.ACTIVITYNAME = ACTIVITY_TAG;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Threads that are already running keep going, and the messages they send later are
        // dropped by the check at the top of handleMessage.
        dailyDestroyed = true;
        dailyHandler.removeCallbacks(dailyRunnable);
        dailyHandler.removeCallbacks(downRefreshRunnable);
        dailyHandler.removeCallbacks(loadMoreRunnable);
        dailyHandler.removeCallbacks(delItemRunnable);
        unregisterReceiver(dialogItemClickReceiver);
    }
}
