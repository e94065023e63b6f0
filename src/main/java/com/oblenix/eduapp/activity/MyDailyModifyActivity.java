/*
 * Lets the user edit one of their own dailies, which arrives in the intent as a MyDaily, and lists
 * its comments below with pull-to-refresh and load-more paging. Worker threads fetch the body
 * HTML, fetch comment pages and post the edited daily. Each worker reports back to myHandler with
 * one of the message codes, so the views are updated on the main thread. The spinner choices pass
 * through the shared statics Constant.albumPosition and Constant.SpinnerItemPosition: initData
 * seeds them, myDailyJson reads them to build the save payload, and onDestroy resets
 * albumPosition. Back and submit compare the current fields with the loaded ones to decide whether
 * anything changed.
 */
package com.oblenix.eduapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblenix.eduapp.adapter.MyDailyCommentAdapter;
import com.oblenix.eduapp.dao.Impl.ArticlesDaoImpl;
import com.oblenix.eduapp.db.ArticleDB;
import com.oblenix.eduapp.entity.MyDaily;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.DateFormatUtil;
import com.oblenix.eduapp.util.DynamicListView;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.ToastUtil;
import com.oblenix.eduapp.view.CustomSpinner;
import com.oblenix.eduapp.view.CustomSpinnerSecond;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDailyModifyActivity extends BaseActivity implements DynamicListView.DynamicListViewListener {
    /**
     * Message codes for myHandler.what. COMMENT_OK is 3, so the values are not in declaration
     * order, and 8 is unused.
     */
    private static final int DAILY_CONTENT=0;
    private static final int POST_OK=1;
    private static final int POST_ERR=2;
    private static final int COMMENT_EMPTY=4;
    private static final int COMMENT_ERR=5;
    private static final int COMMENT_OK=3;
    private static final int COMMENT_REFRESH=6;
    private static final int COMMENT_LOADING=7;
    private static final int NETWORK_ERR = 9;
    private Button Back, Submmit;
    private ArticleDB articleDB;
    private EditText title, content;
    private TextView time, noComment;
    private CustomSpinner permissionSp;
    private CustomSpinnerSecond typeSp;
    private LinearLayout permissionLayout;
    /**
     * originalContent first holds the raw HTML from the server, then the plain text shown in the
     * editor once DAILY_CONTENT is handled. dType and dTypeGuid are filled by myDailyJson.
     */
    private String originalContent, dType,dTypeGuid;
    private String[] dTypeArray;
    private String[] permissionItems;
    private MyDaily myDaily;
    private SharePreferenceUtil sp;
    private DynamicListView CommentLV;
    private List<Map<String, Object>> dTypeList = new ArrayList<Map<String, Object>>();
    private List<HashMap<String, Object>> commentList = new ArrayList<HashMap<String, Object>>();
    private MyDailyCommentAdapter commentAdapter;
    /**
     * Limit value sent with the save, set by myDailyJson. It keeps its previous value, 0 at first,
     * when no permission label matches.
     */
    private int permission;
    /**
     * Page offset for load-more, added to Constant.PAGEINDEX. A refresh resets it to 1 and each
     * successful load-more increments it.
     */
    int flag = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mydailymodify);
        // The receiver is registered before the views exist, and onDestroy unregisters it.
        registerBroadcast();
        initView();
        initData();
    }

    private void initView() {
        Back = (Button) findViewById(R.id.HeadTeacherModify_back);
        Submmit = (Button) findViewById(R.id.HeadTeacherModify_Commit);
        time = (TextView) findViewById(R.id.dailyTime);
        title = (EditText) findViewById(R.id.dailyTitle);
        content = (EditText) findViewById(R.id.dailyContent);
        permissionSp = (CustomSpinner) findViewById(R.id.DailyPermissionSp);
        typeSp = (CustomSpinnerSecond) findViewById(R.id.DailyTypeSp);
        noComment=(TextView)findViewById(R.id.noComment);
        permissionLayout = (LinearLayout) findViewById(R.id.DailyPermissionLayout);
        editWordsLimit(title,20);
        Back.setOnClickListener(new onClickEvent());
        Submmit.setOnClickListener(new onClickEvent());
        CommentLV=(DynamicListView)findViewById(R.id.myDailyCommentLV);
        // The comment list reports refresh and load-more back to this activity through
        // onRefreshOrMore.
        CommentLV.setDoMoreWhenBottom(false);
        CommentLV.setOnRefreshListener(this);
        CommentLV.setOnMoreListener(this);
    }

    public void initData() {
        myDaily = (MyDaily) getIntent().getSerializableExtra("myDaily");
        sp = getSharePreferenceUtil();
        articleDB = new ArticleDB(context);
        time.setText(myDaily.getTime());
        title.setText(myDaily.getTitle());
        // originalContent stays null until this thread finishes and DAILY_CONTENT is handled, so the back and
        // submit checks compare against null until then.
        new Thread(getDailyContent).start();
        permissionItems = getResources().getStringArray(R.array.dailyPermissionSpinner);
        permissionSp.setList(permissionItems, "日志权限", 0, MyDailyModifyActivity.this, 0);
        // Maps the stored limit to a spinner index in reverse order: limit 1 gives position 3 and
        // limit 4 gives position 0. Constant.albumPosition gets the same index, which myDailyJson
        // later uses to read the chosen label.
        if (myDaily.getLimit() == 1) {
            Constant.albumPosition = 3;
            permissionSp.setDefault(3);
        }
        if (myDaily.getLimit() == 2) {
            Constant.albumPosition = 2;
            permissionSp.setDefault(2);
        }
        if (myDaily.getLimit() == 3) {
            Constant.albumPosition = 1;
            permissionSp.setDefault(1);
        }
        if (myDaily.getLimit() == 4) {
            Constant.albumPosition = 0;
            permissionSp.setDefault(0);
        }
        // The permission row is hidden for the "家园共育" type because myDailyJson fixes its
        // permission at 4 whatever the spinner shows.
        if (myDaily.getType().equals("家园共育")) {
            permissionLayout.setVisibility(View.GONE);
        } else {
            permissionLayout.setVisibility(View.VISIBLE);
        }
        // Type names come from the shared Constant.myList. When that list is empty, dTypeArray
        // stays null and myDailyJson falls back to the daily's own type and type guid.
        dTypeList = Constant.myList;
        if(dTypeList.size()>0){
            dTypeArray=new String[dTypeList.size()];
            for (int i = 0; i < dTypeList.size(); i++) {
                dTypeArray[i] = dTypeList.get(i).get("typeName").toString();
            }
            typeSp.setList(dTypeArray, "日志类别");
            // Selects the daily's current type and records its index in
            // Constant.SpinnerItemPosition, which myDailyJson and permissionReceiver read. If no
            // name matches, the static keeps whatever value it already had.
            for(int i=0;i<dTypeArray.length;i++){
                if(myDaily.getType().equals(dTypeArray[i])){
                    typeSp.setDefault(i);
                    Constant.SpinnerItemPosition=i;
                }
            }
        }
        new Thread(getCommentData).start();
    }



    public class onClickEvent implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.HeadTeacherModify_back:
                    // Leaves without asking only when the title and body equal what was loaded;
                    // otherwise a confirmation dialog is shown.
                    if (title.getText().toString().equals(myDaily.getTitle()) && content.getText().toString().equals(originalContent)) {
                        finish();
                    } else {
                        ToastUtil.showBackDialog(context, MyDailyModifyActivity.this);
                    }
                    break;
                case R.id.HeadTeacherModify_Commit:
                    if(title.getText().toString()!=""&&!title.getText().toString().equals("")&&!content.getText().toString().equals("")&&content.getText().toString()!=""){
                        // Called here for its side effects: it sets dType, dTypeGuid and
                        // permission, which the unchanged check on the next line reads.
                        myDailyJson();
                        // A daily is unchanged when the title, body, permission and type all
                        // match. Because myDailyJson sends the "家园共育" type as "2", the second type
                        // alternative accepts that pair.
                        if (title.getText().toString().equals(myDaily.getTitle()) && content.getText().toString().equals(originalContent) && permission == (myDaily.getLimit()) && (dType.equals(myDaily.getType()) || dType.equals("2") && myDaily.getType().equals("家园共育"))) {
                            showToast("亲，日志没有修改不用提交哦！");
                        } else {
                            if (NetWorkUtil.isNetworkAvailable(context)) {
                                progressShow("正在保存...");
                                new Thread(postDailyRunnable).start();
                            } else {
                                showToast("网络无连接");
                            }
                        }
                    }else{
                        showToast("标题或内容不能空");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DAILY_CONTENT:
                    // Converting the HTML through Html.fromHtml and then storing the editor text
                    // back into originalContent means later equality checks compare plain text
                    // with plain text.
                    content.setText(Html.fromHtml(originalContent));
                    originalContent = content.getText().toString();
                    break;
                case POST_OK:
                    // After a successful save, the locally stored copy for this guid is deleted
                    // and result code 1 is returned to the caller.
                    articleDB.deleteBy(myDaily.getGuid());
                    progressDismiss();
                    showToast("保存成功");
                    setResult(1);
                    finish();
                    break;
                case POST_ERR:
                    progressDismiss();
                    showToast("保存失败，稍后重试");
                    break;
                case COMMENT_OK:
                    // The first page is parsed on the worker thread into commentList, so the
                    // adapter is only created here.
                    commentAdapter=new MyDailyCommentAdapter(MyDailyModifyActivity.this,commentList);
                    CommentLV.setAdapter(commentAdapter);
                    break;
                case COMMENT_EMPTY:
                    noComment.setText("暂无评论");
                    CommentLV.setVisibility(View.GONE);
                    noComment.setVisibility(View.VISIBLE);
                    break;
                case COMMENT_ERR:
                    noComment.setText("评论加载失败");
                    CommentLV.setVisibility(View.GONE);
                    noComment.setVisibility(View.VISIBLE);
                    break;
                case COMMENT_REFRESH:
                    // The refresh path has already cleared commentList, so this parse refills it
                    // with the first page. If the initial load found no comments, the adapter is
                    // created here.
                    commentJsonData((String) msg.obj);
                    if (commentAdapter == null) {
                        commentAdapter=new MyDailyCommentAdapter(MyDailyModifyActivity.this,commentList);
                        CommentLV.setAdapter(commentAdapter);
                    }
                    commentAdapter.notifyDataSetChanged();
                    CommentLV.doneRefresh();
                    showToast("刷新完毕");
                    break;
                case COMMENT_LOADING:
                    commentJsonData((String) msg.obj);
                    commentAdapter.notifyDataSetChanged();
                    CommentLV.doneMore();
                    // Constant.Num holds the server's "Total". For example, with Total 23 and
                    // pages of 10, the second load-more brings the count to 23, and the completion
                    // toast appears.
                    if(commentAdapter.getCount()>=Constant.Num){
                        showToast("数据已加载完毕");
                    }
                    break;
                case NETWORK_ERR:
                    showToast("网络异常");
                    // Either kind of request may have failed, so both the refresh and load-more
                    // indicators are ended.
                    CommentLV.doneRefresh();
                    CommentLV.doneMore();
                    break;

                default:
                    break;
            }
        }


    };
    Runnable postDailyRunnable = new Runnable() {

        @Override
        public void run() {
            String url = DataConstant.HttpUrl + DataConstant.MyDailySave;
            // Rebuilds the payload on this thread from the current fields. The save counts as
            // successful whenever the response text contains "true".
            String str = NetworkTool.postDataClient(url, myDailyJson());

            if (str.contains("true")) {
                myHandler.sendEmptyMessage(POST_OK);
            } else {
                myHandler.sendEmptyMessage(POST_ERR);
            }
        }
    };
    Runnable getDailyContent = new Runnable() {

        @Override
        public void run() {
            // Blocks this worker thread until the body HTML for the daily's guid is fetched.
            originalContent = ArticlesDaoImpl.getHtmlCode(DataConstant.HttpUrl
                    + "SpaceArticleInfo/GetArticleContent/" + myDaily.getGuid());
            myHandler.sendEmptyMessage(DAILY_CONTENT);

        }
    };
    Runnable getCommentData = new Runnable() {

        @Override
        public void run() {
            String url = DataConstant.HttpUrl + DataConstant.MyDailyComment + myDaily.getGuid()
                    + "/" + Constant.PAGEINDEX + "/10";
            String commentJson = NetworkTool.getJsonData(url);
            // A response containing "NetWorkErr" is treated as a failed request. Otherwise the
            // rows are parsed here, and the list size decides between showing the list and showing
            // the empty notice.
            if(!commentJson.contains("NetWorkErr")){
                commentJsonData(commentJson);
                if(commentList.size()>0){
                    myHandler.sendEmptyMessage(COMMENT_OK);
                }else{
                    myHandler.sendEmptyMessage(COMMENT_EMPTY);
                }
            }else{
                myHandler.sendEmptyMessage(NETWORK_ERR);
            }


        }
    };
    Runnable downRefreshRunnable=new Runnable() {

        @Override
        public void run() {
            String url = DataConstant.HttpUrl + DataConstant.MyDailyComment + myDaily.getGuid()
                    + "/" + Constant.PAGEINDEX + "/10";
            String commentJson = NetworkTool.getJsonData(url);
            if(!commentJson.contains("NetWorkErr")){
                // flag is set back to 1 so the next load-more requests the page after the first
                // one.
                flag = 1;
                myHandler.obtainMessage(COMMENT_REFRESH, commentJson).sendToTarget();
            }else{
                myHandler.sendEmptyMessage(NETWORK_ERR);
            }

        }
    };
    Runnable loadMoreRunnable=new Runnable() {

        @Override
        public void run() {
            String url = DataConstant.HttpUrl + DataConstant.MyDailyComment + myDaily.getGuid()
                    + "/" +(Constant.PAGEINDEX + flag) + "/10";
            String commentJson = NetworkTool.getJsonData(url);
            if(!commentJson.contains("NetWorkErr")){
                flag++;
                myHandler.obtainMessage(COMMENT_LOADING, commentJson).sendToTarget();
            }else{
                myHandler.sendEmptyMessage(NETWORK_ERR);
            }

        }
    };
    /**
     * Builds the save payload from the editor and spinners and records dType, dTypeGuid and
     * permission in fields as it goes. On a JSONException it returns whatever keys were added
     * before the failure.
     */
    public String myDailyJson() {
        JSONObject myDailyJOB = new JSONObject();
        try {
            myDailyJOB.put("content", content.getText().toString());
            myDailyJOB.put("guid", myDaily.getGuid());
            myDailyJOB.put("isHTML", 0);
            myDailyJOB.put("prtGuid", sp.getGuid());
            myDailyJOB.put("reviewtimes", 0);
            myDailyJOB.put("time", myDaily.getFullTime());
            myDailyJOB.put("title", title.getText().toString());
            // The selected type comes from the shared spinner index when the type list is loaded;
            // otherwise the daily keeps its own type.
            dType = dTypeArray != null ? dTypeArray[Constant.SpinnerItemPosition] : myDaily.getType();
            if (dTypeArray == null) dTypeGuid = myDaily.getTypeGuid();
            for (int i = 0; i < dTypeList.size(); i++) {
                if (dTypeList.get(i).get("typeName").toString() == dType) {
                    dTypeGuid = dTypeList.get(i).get("typeGuid").toString();
                }
            }
            // The "家园共育" type always gets permission 4 and is sent as type "2". Other types take
            // their permission from the text of the selected permission label: "不公开" gives 1 and
            // "完全公开" gives 4.
            if (dType.equals("家园共育")) {
                permission = 4;
                dType = "2";
            } else {
                if (permissionItems[Constant.albumPosition].equals("不公开")) {
                    permission = 1;
                }
                if (permissionItems[Constant.albumPosition].equals("对班公开")) {
                    permission = 2;
                }
                if (permissionItems[Constant.albumPosition].equals("对园公开")) {
                    permission = 3;
                }
                if (permissionItems[Constant.albumPosition].equals("完全公开")) {
                    permission = 4;
                }
            }
            myDailyJOB.put("limit", permission);
            myDailyJOB.put("type", dType);
            myDailyJOB.put("typeGuid", dTypeGuid);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return String.valueOf(myDailyJOB);
    }
    /**
     * Expects an object with a "Rows" array and a numeric "Total". Each row becomes a map with
     * content, a formatted time and name, appended to commentList, so callers that want a fresh
     * list must clear it first.
     */
    public void commentJsonData(String myDailyData){
        int num;
        try {
            JSONObject jsonObject=new JSONObject(myDailyData);
            JSONArray jsonArray=new JSONArray(jsonObject.get("Rows").toString());
            // Total is stored globally so the load-more handler can tell when every comment has
            // been fetched.
            num=Integer.parseInt(jsonObject.get("Total").toString());
            Constant.Num=num;
            if (jsonArray.length()>0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jObject=new JSONObject(jsonArray.get(i).toString());
                    HashMap<String, Object> map=new HashMap<String, Object>();
                    map.put("content", jObject.getString("content"));
                    map.put("time", DateFormatUtil.parseDate(jObject.getString("time")));
                    map.put("name",jObject.getString("name"));
                    commentList.add(map);
                }
            }
        } catch (JSONException e) {
            // Any parse failure switches the view to the load-failed notice.
            myHandler.sendEmptyMessage(COMMENT_ERR);
            e.printStackTrace();
        }
    }
    @Override
    public boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh) {
        if (isRefresh) {
            // The list is emptied and redrawn before the fetch, so the refresh shows an empty list
            // until the first page arrives.
            commentList.clear();
            if (commentAdapter != null) commentAdapter.notifyDataSetChanged();
            new Thread(downRefreshRunnable).start();
        }else {
            new Thread(loadMoreRunnable).start();
        }

        return false;
    }
    @Override
    protected void onDestroy() {
        myHandler.removeCallbacks(getCommentData);
        myHandler.removeCallbacks(getDailyContent);
        myHandler.removeCallbacks(postDailyRunnable);
        myHandler.removeCallbacks(downRefreshRunnable);
        myHandler.removeCallbacks(loadMoreRunnable);
        unregisterReceiver(permissionReceiver);
        // Resets the shared permission index that initData set from this daily's limit, so later
        // readers of Constant.albumPosition start from 0.
        Constant.albumPosition=0;
        super.onDestroy();
    }
    public void onBackPressed() {
        // Same unchanged check as the back button, so the system back key and the header button
        // behave alike.
        if (title.getText().toString().equals(myDaily.getTitle()) && content.getText().toString().equals(originalContent)) {
            finish();
        } else {
            ToastUtil.showBackDialog(context, MyDailyModifyActivity.this);
        }
    }

    /**
     * 注册广播
     */
    public void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_permission");
        registerReceiver(permissionReceiver, filter);

    }

    /**
     * 广播
     */
    public BroadcastReceiver permissionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_permission")) {
                // Applies the same rule as initData: the permission row is hidden while the
                // selected type is "家园共育" and shown otherwise.
                if (dTypeArray[Constant.SpinnerItemPosition].equals("家园共育")) {
                    permissionLayout.setVisibility(View.GONE);
                } else {
                    permissionLayout.setVisibility(View.VISIBLE);
                }

            }
        }
    };
}
