/*
 * Lists, refreshes, pages through and posts weekly comments for the guid held in
 * Constant.homeManualGuid. Each network call runs on a new worker thread. The response comes back
 * to the main thread through handler.post or a handler message, so parsing, changes to commentList
 * and view updates all happen there. A first load starts from onResume and again whenever the
 * "action_homeManual_guid_ok" broadcast arrives. Pull-to-refresh and load-more share the same URL
 * pattern, with the field flag as the page offset. A successful post adds a locally built row
 * rather than fetching the list again.
 */
package com.oblenix.eduapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.adapter.WeekCommentAdapter;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.DateFormatUtil;
import com.oblenix.eduapp.util.DynamicListView;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the submit button's click listener and as the list's refresh/more listener, so
 * DynamicListView calls onRefreshOrMore for both gestures.
 */
public class WeekCommentActivity extends BaseActivity implements View.OnClickListener, DynamicListView.DynamicListViewListener {

    /**
     * Message codes for handler: worker runnables or parseJsonData send them, and handleMessage
     * switches on them.
     */
    private static final int GET_COMMENT_OK = 1;
    private static final int GET_COMMENT_ERR = 2;
    private static final int GET_COMMENT_EMPTY = 3;
    private static final int POST_COMMENT_OK = 4;
    private static final int POST_COMMENT_ERR = 5;
    private static final int DEL_COMMENT_OK = 6;
    private static final int DEL_COMMENT_ERR = 7;
    private static final int NETWORK_ERR = 8;
    private static final int COMMENT_REFRESH = 9;
    private static final int COMMENT_LOADING = 10;

    private EditText content;
    private Button submit;
    private TextView noWeekComment;
    private DynamicListView weekCommentListView;
    private WeekCommentAdapter weekCommentAdapter;
    /**
     * Filled by parseJsonData and handed to WeekCommentAdapter when the adapter is built; the
     * refresh and paging paths refill this same list object before notifying the adapter.
     */
    private List<HashMap<String, Object>> commentList = new ArrayList<HashMap<String, Object>>();

    /**
     * Set from the post response body just before POST_COMMENT_OK is sent, then read when the
     * handler builds the new row.
     */
    private String commentGuid;
    private String delCommentGuid;
    private int delCommentPosition;
    private SharePreferenceUtil sp;
    /**
     * Captured by commentJsonData at the moment the request body is built.
     */
    private String postedContent;
    /**
     * True only while loadMoreRunnable's parse runs, which tells parseJsonData to append rows
     * instead of clearing first.
     */
    private boolean appendPage;
    /**
     * Reset at the start of every parseJsonData call and checked by each caller straight after it
     * returns.
     */
    private boolean parseErr;

    /**
     * Formats the time of a locally added comment, since the server's time for it is not fetched.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before initView looks up its views.
        this.setContentView(R.layout.activity_weekcomment);
        sp = this.getSharePreferenceUtil();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerBroadcast();
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running in onResume reloads the first page every time the activity comes back to the
        // foreground, not just on creation.
        initData();
    }

    public void initView() {

        content = (EditText) findViewById(R.id.content);
        noWeekComment = (TextView) this.findViewById(R.id.noWeekComment);
        submit = (Button) this.findViewById(R.id.submit);
        submit.setOnClickListener(this);

        weekCommentListView = (DynamicListView) this.findViewById(R.id.weekCommentList);
        weekCommentListView.setDoMoreWhenBottom(false);
        weekCommentListView.setOnRefreshListener(this);
        weekCommentListView.setOnMoreListener(this);

        // Checks every edit against Constant.isWeekComment. Clearing the text at the end calls
        // onTextChanged again with an empty string, which takes the else branch and makes submit
        // clickable. The outer call then sets it back to not clickable, so that ordering decides
        // the final state.
        content.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String contentStr = content.getText().toString();
                if (!Constant.isWeekComment && contentStr.length() > 0) {
                    // 每周表现未完成时拦截输入，并按角色给出提示
                    if (sp.getRole() == 4 || sp.getRole() == 6) {
                        if (sp.getRole() == 4) {
                            showToast("请先完成在校表现再进行周点评哦！");
                        }
                        if (sp.getRole() == 6) {
                            showToast("请先完成在家表现再进行周点评哦！");
                        }
                    } else {
                        showToast("每周表现未完成，不能进行周点评哦！");
                    }
                    content.setText("");
                    // Must stay after setText(""), so it overrides the true set by the nested
                    // onTextChanged call.
                    submit.setClickable(false);
                } else {
                    submit.setClickable(true);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.submit:
            if (content.getText().toString().length() > 0) {
                // Disabled until POST_COMMENT_OK or POST_COMMENT_ERR turns it back on, so repeated
                // taps cannot start parallel posts.
                submit.setClickable(false);
                new Thread(postCommentRunnable).start();
            } else {
                showToast("请填写评论");
            }
            break;
        }
    }

    Runnable postCommentRunnable = new Runnable() {
        @Override
        public void run() {
            String url = DataConstant.HttpUrl + DataConstant.PostWeekComment;
            // The body is built by commentJsonData on this worker thread, which also records
            // postedContent.
            String result = NetworkTool.postDataClient(url, commentJsonData());
            // A non-empty response body is taken as the guid of the new comment; an empty body, none,
            // or NetworkTool's "false" failure text (server unreachable or an HTTP error) is a failed post.
            if (result != null) {
                if (result.length() > 0 && !result.contains("false")) {
                    commentGuid = result;
                    handler.sendEmptyMessage(POST_COMMENT_OK);
                } else {
                    handler.sendEmptyMessage(POST_COMMENT_ERR);
                }
            } else {
                handler.sendEmptyMessage(POST_COMMENT_ERR);
            }
        }
    };

    /**
     * Builds the post body with content, homeGuid, userGuid and userName. If a put throws, the
     * object is still returned with whatever keys were added before it.
     */
    public String commentJsonData() {
        JSONObject obj = new JSONObject();
        try {
            postedContent = content.getText().toString();
            obj.put("content", postedContent);
            obj.put("homeGuid", Constant.homeManualGuid);
            obj.put("userGuid", sp.getGuid());
            obj.put("userName", sp.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return String.valueOf(obj);
    }

    public void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        // This action string must match the one the sender broadcasts once the home manual guid is
        // known.
        intentFilter.addAction("action_homeManual_guid_ok");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    public void unRegBroadcast() {
        unregisterReceiver(broadcastReceiver);
    }

    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("action_homeManual_guid_ok")) {
                // 获取家务指南guid成功，接受广播事件
                System.out.println("接收到周点评的广播吗？");
                // 广播后加入任务队列
                handler.removeCallbacks(weekCommentRunnable);
                if (!"".equals(Constant.homeManualGuid)) {
                    // Resets the page offset, so the next load-more asks for PAGEINDEX + 1.
                    flag = 1;
                    new Thread(weekCommentRunnable).start();
                } else {
                    // 没有家务指南guid，清空列表并显示暂无点评
                    if (weekCommentAdapter != null) {
                        if (commentList.size() > 0) {
                            commentList.clear();
                            weekCommentAdapter.delAllItem();
                        }
                    } else {
                        // Creates an adapter over the empty list, so later messages find an
                        // adapter to update.
                        weekCommentAdapter = new WeekCommentAdapter(WeekCommentActivity.this, commentList);
                        weekCommentListView.setAdapter(weekCommentAdapter);
                    }

                    noWeekComment.setText("暂无点评");
                    noWeekComment.setVisibility(View.VISIBLE);
                    weekCommentListView.setVisibility(View.GONE);

                }
            }
        }
    };

    public void initData() {
        if (Constant.homeManualGuid.length() > 0) {
            flag = 1;
            new Thread(weekCommentRunnable).start();
        } else {
            noWeekComment.setText("暂无点评");
            noWeekComment.setVisibility(View.VISIBLE);
            weekCommentListView.setVisibility(View.GONE);
        }
    }

    Runnable weekCommentRunnable = new Runnable() {
        @Override
        public void run() {
            if (!"".equals(Constant.homeManualGuid)) {
                // The page size is fixed at 10. For example, with PAGEINDEX 1 the URL ends in
                // "<guid>/1/10".
                String url = DataConstant.HttpUrl + DataConstant.GetWeekComment + Constant.homeManualGuid + "/" + Constant.PAGEINDEX + "/10";
                System.out.println("获取周点评的url: " + url);
                final String weekCommentData = NetworkTool.getJsonData(url);
                System.out.println("weekCommentData===============" + weekCommentData);
                // A body containing "NetWorkErr" counts as a network failure and is never parsed.
                if (!weekCommentData.contains("NetWorkErr")) {
                    // Parsing is posted to the main thread because it changes commentList, which
                    // the adapter reads there.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            parseJsonData(weekCommentData);
                            if (parseErr) {
                                // parseJsonData has already sent GET_COMMENT_ERR, so nothing more
                                // is sent here.
                                return;
                            }
                            if (commentList.size() > 0) {
                                handler.sendEmptyMessage(GET_COMMENT_OK);
                            } else {
                                handler.sendEmptyMessage(GET_COMMENT_EMPTY);
                            }
                        }
                    });
                } else {
                    handler.sendEmptyMessage(NETWORK_ERR);
                }
            } else {
                handler.sendEmptyMessage(GET_COMMENT_EMPTY);
            }

        }
    };

    /**
     * Expects an object with a "Rows" array and a "Total" count. Total goes into Constant.Num,
     * which COMMENT_LOADING compares with the adapter count to tell when every page is loaded.
     */
    public void parseJsonData(String jsonData) {
        parseErr = false;
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONArray jarry = new JSONArray(jsonObject.get("Rows").toString());
            int num = Integer.parseInt(jsonObject.get("Total").toString());
            Constant.Num = num;
            // Only a non-empty Rows array changes commentList: it replaces the entries, or is
            // appended to them while a further page loads. An empty one leaves the current
            // entries in place.
            if (jarry.length() > 0) {
                // 有新数据时先清空集合数据
                if (!appendPage) {
                    commentList.clear();
                }
                for (int i = 0; i < jarry.length(); i++) {
                    // Each row needs all six keys. A missing one throws, which ends the loop,
                    // keeps the rows already added and sends GET_COMMENT_ERR.
                    JSONObject job = new JSONObject(jarry.get(i).toString());
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("content", job.getString("content"));
                    map.put("guid", job.getString("guid"));
                    map.put("time", DateFormatUtil.parseDate(job.getString("time")));
                    map.put("userGuid", job.getString("userGuid"));
                    map.put("userHead", job.getString("userHead"));
                    map.put("userName", job.getString("userName"));
                    commentList.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The calling runnables check parseErr and send no message of their own after a
            // parse failure.
            parseErr = true;
            handler.sendEmptyMessage(GET_COMMENT_ERR);
        }
    }

    /**
     * This is built while the activity is constructed on the main thread, so handleMessage runs
     * there. Worker threads reach the views only through this handler.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Reuses an existing adapter through setCommentList and creates one only on the first
            // successful load.
            case GET_COMMENT_OK:
                noWeekComment.setVisibility(View.GONE);
                weekCommentListView.setVisibility(View.VISIBLE);
                if (weekCommentAdapter != null) {
                    weekCommentAdapter.setCommentList(commentList);
                } else {
                    weekCommentAdapter = new WeekCommentAdapter(WeekCommentActivity.this, commentList);
                    weekCommentListView.setAdapter(weekCommentAdapter);
                }
                break;
            case GET_COMMENT_ERR:
                noWeekComment.setText("数据加载失败");
                noWeekComment.setVisibility(View.VISIBLE);
                weekCommentListView.setVisibility(View.GONE);
                break;
            case GET_COMMENT_EMPTY:
                // An adapter is created even for an empty result, so a later POST_COMMENT_OK can
                // use addItem.
                if (weekCommentAdapter != null) {
                    if (commentList.size() > 0) {
                        commentList.clear();
                        weekCommentAdapter.delAllItem();
                    }
                } else {
                    weekCommentAdapter = new WeekCommentAdapter(WeekCommentActivity.this, commentList);
                    weekCommentListView.setAdapter(weekCommentAdapter);
                }

                noWeekComment.setText("暂无点评");
                noWeekComment.setVisibility(View.VISIBLE);
                weekCommentListView.setVisibility(View.GONE);

                break;
            case NETWORK_ERR:
                noWeekComment.setText("网络异常，数据加载失败");
                noWeekComment.setVisibility(View.VISIBLE);
                weekCommentListView.setVisibility(View.GONE);

                break;
            // Shows the new comment at once from local data. userHead is left empty because the
            // response carries only the guid.
            case POST_COMMENT_OK:
                submit.setClickable(true);
                noWeekComment.setVisibility(View.GONE);
                weekCommentListView.setVisibility(View.VISIBLE);
                // 添加单条数据
                HashMap<String, Object> map = new HashMap<String, Object>();
                // The new row shows the text that was sent with the post.
                map.put("content", postedContent);
                map.put("guid", commentGuid);
                map.put("time", sdf.format(new Date()));
                map.put("userGuid", sp.getGuid());
                map.put("userHead", "");
                map.put("userName", sp.getName());
                if (weekCommentAdapter != null) {
                    weekCommentAdapter.addItem(map);
                } else {
                    // Without an adapter the row goes into commentList first, so the new adapter
                    // starts with it.
                    commentList.add(map);
                    weekCommentAdapter = new WeekCommentAdapter(WeekCommentActivity.this, commentList);
                    weekCommentListView.setAdapter(weekCommentAdapter);
                    weekCommentAdapter.notifyDataSetChanged();
                }
                showToast("提交成功");
                // Clearing the field fires the TextWatcher with empty text, which leaves submit
                // clickable.
                content.setText("");
                break;
            case POST_COMMENT_ERR:
                submit.setClickable(true);
                showToast("点评失败");
                break;
            case DEL_COMMENT_OK:
                showToast("删除成功");
                // Removes the row at delCommentPosition through the adapter.
                weekCommentAdapter.delItem(delCommentPosition);
                break;
            case DEL_COMMENT_ERR:
                showToast("删除失败");
                break;
            case COMMENT_REFRESH:
                // The refresh parse refilled commentList in place, so notifying redraws the rows
                // before the pull indicator is closed.
                weekCommentAdapter.notifyDataSetChanged();
                weekCommentListView.doneRefresh();
                break;
            case COMMENT_LOADING:
                weekCommentAdapter.notifyDataSetChanged();
                weekCommentListView.doneMore();
                // Constant.Num holds the server's Total. For example, with Total 23, pages of 10,
                // 10 and 3 bring the count to 23, and the toast appears.
                if (weekCommentAdapter.getCount() >= Constant.Num) {
                    showToast("数据已加载完毕!");
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegBroadcast();

        handler.removeCallbacks(postCommentRunnable);
        handler.removeCallbacks(weekCommentRunnable);
        handler.removeCallbacks(downRefreshRunnable);
        handler.removeCallbacks(loadMoreRunnable);
    }

    // 定义刷新变量
    int flag = 1;

    /**
     * flag is the page offset from PAGEINDEX for the next load-more. A first load or refresh
     * resets it to 1, and each successful load-more adds 1. So the first load-more asks for
     * PAGEINDEX + 1, and the next one for PAGEINDEX + 2.
     */
    @Override
    public boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh) {
        // A refresh clears commentList here on the main thread before the first page is fetched
        // again.
        if (isRefresh) {
            // 下拉刷新数据;
            commentList.clear();
            new Thread(downRefreshRunnable).start();
        } else {
            new Thread(loadMoreRunnable).start();
        }

        return false;
    }

    Runnable downRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            String url = DataConstant.HttpUrl + DataConstant.GetWeekComment + Constant.homeManualGuid + "/" + Constant.PAGEINDEX + "/10";
            final String weekCommentData = NetworkTool.getJsonData(url);
            if (!weekCommentData.contains("NetWorkErr")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseJsonData(weekCommentData);
                        if (parseErr) {
                            // Ends the pull indicator, since COMMENT_REFRESH is never sent after a
                            // parse failure.
                            weekCommentListView.doneRefresh();
                            return;
                        }
                        // After a refresh only the first page is shown, so paging starts over.
                        flag = 1;
                        handler.sendEmptyMessage(COMMENT_REFRESH);
                    }
                });
            } else {
                handler.sendEmptyMessage(NETWORK_ERR);
            }
        }
    };

    Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            // Asks for the page just after those already loaded, using flag as the offset from
            // PAGEINDEX.
            String url = DataConstant.HttpUrl + DataConstant.GetWeekComment + Constant.homeManualGuid + "/" + (Constant.PAGEINDEX + flag) + "/10";
            final String weekCommentData = NetworkTool.getJsonData(url);
            System.out.println("上滑加载更多=============" + weekCommentData);
            if (!weekCommentData.contains("NetWorkErr")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // appendPage is set only around this one parse, so every other parse
                        // replaces the list.
                        appendPage = true;
                        parseJsonData(weekCommentData);
                        appendPage = false;
                        if (parseErr) {
                            // flag is not advanced on failure, so the next load-more asks for the
                            // same page again.
                            weekCommentListView.doneMore();
                            return;
                        }
                        flag++;
                        handler.sendEmptyMessage(COMMENT_LOADING);
                    }
                });
            } else {
                handler.sendEmptyMessage(NETWORK_ERR);
            }
        }
    };
}
