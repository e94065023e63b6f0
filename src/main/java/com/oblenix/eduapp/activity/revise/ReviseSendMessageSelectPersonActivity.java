/*
 * Lets the user pick message receivers from an expandable list of groups and their people, loaded
 * from the server or, offline, from local database caches. A worker thread fetches the groups
 * first, and clicking a group fetches its people. Each parse posts a result code to the UI-thread
 * handler, which fills the adapter and restores earlier picks. The selection lives in the shared
 * static lists Constant.tempMsgReceivers and tempMsgReceiversG, which are rebuilt after every
 * toggle, and the add button broadcasts both lists and finishes. groupList is shared by the worker
 * threads and the UI code, and groupGuid and groupType carry the clicked group to the child
 * request.
 */
package com.oblenix.eduapp.activity.revise;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.oblenix.eduapp.activity.BaseActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.adapter.revise.ReviseSendMessageSelectPersonAdapter;
import com.oblenix.eduapp.db.ReceiverChildDB;
import com.oblenix.eduapp.db.ReceiverGroupDB;
import com.oblenix.eduapp.entity.Child;
import com.oblenix.eduapp.entity.Group;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.StatusBarTranslucentUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择人
 *
 */
public class ReviseSendMessageSelectPersonActivity extends BaseActivity implements
        View.OnClickListener, ExpandableListView.OnGroupClickListener {
    /**
     * Filled by the generated binder when ButterKnife.bind runs in onCreate; the view is required,
     * so binding fails if the layout lacks it.
     */
    @Bind(R.id.titleBar)
    RelativeLayout titleBar;
    private SharePreferenceUtil sp;
    private ExpandableListView exListView;
    private ReviseSendMessageSelectPersonAdapter adapter;
    private Button btn_back, btn_add;
    private TextView selectedNumText;
    private ReceiverGroupDB groupDB;
    private ReceiverChildDB childDB;
    private List<Group> groupList;
    /**
     * Guid and type of the last clicked group; set in onGroupClick and read by childRunnable to
     * build its request.
     */
    private String groupGuid;
    private int groupType;
    /**
     * Set in onDestroy; the handler checks it so late results from the worker threads touch no
     * views.
     */
    private boolean destroyed;
    /**
     * Result codes that the worker threads post to myHandler.
     */
    private static final int GET_GROUPCHILD_ERR = 103;
    private static final int GET_GROUP_OK = 104;
    private static final int GET_GROUP_EMPTY = 105;
    private static final int GET_CHILD_OK = 106;
    private static final int GET_CHILD_EMPTY = 107;
    /**
     * Created on the main thread, so the worker threads' messages are handled on the UI thread.
     * Every message handled before destroy first hides the progress dialog.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed)
                return;
            progressDismiss();
            switch (msg.what) {
                case GET_GROUPCHILD_ERR:
                    // A failed request is reported as a timeout when the device has a network,
                    // otherwise as no connection.
                    if (NetWorkUtil.isNetworkAvailable(context))
                        showToast("请求超时，请稍后重试");
                    else
                        showToast("网络无连接");
                    break;
                case GET_GROUP_OK:
                    // The first group result creates and attaches the adapter; later results only
                    // hand it the new list.
                    if (adapter == null) {
                        adapter = new ReviseSendMessageSelectPersonAdapter(context, groupList);
                        exListView.setAdapter(adapter);
                    } else
                        adapter.setGroupList(groupList);
                    // Restores group checks from the shared selection and updates the counter.
                    initGroupData();
                    break;
                case GET_GROUP_EMPTY:
                    if ((groupList != null)) {
                        if(adapter == null){
                            adapter = new ReviseSendMessageSelectPersonAdapter(context, groupList);
                            exListView.setAdapter(adapter);
                        } else {
                            adapter.setGroupList(groupList);
                        }
                    }
                    showToast("暂无数据");
                    break;
                case GET_CHILD_OK:
                    // People are requested only by a click on a group in a populated list, so the
                    // adapter exists here; the redraw shows the people just set on their group.
                    adapter.notifyDataSetChanged();
                    initChildData();
                    break;

                // GET_CHILD_EMPTY lands here, so an empty person list only dismisses the progress
                // dialog.
                default:
                    break;
            }
        }
    };
    Runnable groupRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on a worker thread; the URL needs the school guid, user guid and role from
            // preferences, so sp must be set before this starts.
            String url = DataConstant.HttpUrl + "Msg/GetSmsPersonType/" + sp.getSchGuid() + "/"
                    + sp.getGuid() + "/" + sp.getRole();

            String result = NetworkTool.getJsonData(url);

            System.out.println("result================" + result);
            // A null result, or one containing the NetWorkErr marker, counts as a failed request.
            if (result != null && !result.contains("NetWorkErr")) {
                paseDataGroup(result);
            } else {

                myHandler.sendEmptyMessage(GET_GROUPCHILD_ERR);
            }

        }
    };

    Runnable childRunnable = new Runnable() {

        @Override
        public void run() {
            // Copied once, so the URL and the group that receives the parsed people stay the same
            // even if another group click changes the fields during the request.
            final String requestGuid = groupGuid;
            final int requestType = groupType;
            String url = DataConstant.HttpUrl + "Msg/GetSmsPerson/" + sp.getSchGuid() + "/"
                    + sp.getGuid() + "/" + sp.getRole() + "/" + requestGuid + "/" + requestType;
            String result = NetworkTool.getJsonData(url);

            System.out.println("result================" + result);

            if (result != null && !result.contains("NetWorkErr")) {

                paseDataChild(result, requestGuid);
            } else {

                myHandler.sendEmptyMessage(GET_GROUPCHILD_ERR);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revise_sendmsg_adminseleperson);
        ButterKnife.bind(this);
        // The request runnables need sp, and initView must assign selectedNumText before getData
        // writes to it, so these steps keep this order.
        sp = getSharePreferenceUtil();
        initView();
        getData();
        // Runs after ButterKnife.bind, which is what sets titleBar.
        StatusBarTranslucentUtil.setTitleBarToStatusBar(context, titleBar);
    }

    protected void initView() {
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_add = (Button) findViewById(R.id.btn_add);
        selectedNumText = (TextView) findViewById(R.id.selectedNumText);

        btn_back.setOnClickListener(this);
        btn_add.setOnClickListener(this);

        initViewSub();
    }

    public void initViewSub() {
        exListView = (ExpandableListView) findViewById(R.id.persionEx);
        exListView.setOnGroupClickListener(this);
        setUpListeners();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_add:
                System.out.println("已选接收人数为：" + Constant.tempMsgReceivers.size());
                System.out.println("已选组数为：" + Constant.tempMsgReceiversG.size());
                // Confirming needs at least one person or group; the broadcast carries both shared
                // lists and the screen closes, otherwise it stays open with a toast.
                if (Constant.tempMsgReceivers.size() + Constant.tempMsgReceiversG.size() > 0) {
                    Intent intent = new Intent(Constant.MSGPERSONOK_ACTION);
                    intent.putExtra("tempMsgReceivers", (Serializable) Constant.tempMsgReceivers);
                    intent.putExtra("tempMsgReceiversG", (Serializable) Constant.tempMsgReceiversG);
                    sendBroadcast(intent);
                    finish();
                } else {
                    showToast("您尚未选择接收人");
                }
                break;
            default:
                break;
        }
    }

    public void getData() {
        groupDB = new ReceiverGroupDB(context);
        childDB = new ReceiverChildDB(context);
        // A fresh empty list: online, paseDataGroup appends the server groups to it; offline, it
        // is replaced by the cached groups.
        groupList = new ArrayList<Group>();
        selectedNumText.setText("选择接收人");
        // 有网络时请求服务器，否则读取本地缓存
        if (NetWorkUtil.isNetworkAvailable(context)) {
            progressShow("数据加载中...");
            // The request runs off the UI thread and reports back through myHandler.
            new Thread(groupRunnable).start();
        } else {
            showToast("网络无连接");
            // Offline, the groups and their people come from the local caches that earlier
            // successful requests filled.
            groupList = groupDB.getAll();
            if (groupList.size() > 0) {
                for (Group group : groupList) {
                    // Cached groups start unchecked and each person copies its group's flag, so
                    // all cached checks start cleared; initGroupData then re-checks groups from
                    // the shared selection.
                    group.setChecked(false);
                    List<Child> childList = new ArrayList<Child>();
                    childList = childDB.getByGroupGuid(group.getGroupGuid());
                    for (Child child : childList) {
                        if (group.isChecked()) {
                            child.setChecked(true);
                        } else {
                            child.setChecked(false);
                        }
                        // Person and group are registered as observers of each other, the same
                        // link paseDataChild sets up for server data.
                        child.addObserver(group);
                        group.addObserver(child);
                    }
                    group.setGroupChild(childList);
                }
                // Only a non-empty cache reaches the handler; an empty one leaves the list blank,
                // with just the no-network toast.
                myHandler.sendEmptyMessage(GET_GROUP_OK);
            }
        }
    }

    private void setUpListeners() {
        exListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // Toggles the tapped person, redraws, and rebuilds the shared selection and
                // counter from the checked flags; returning false keeps the default click
                // handling.
                Child child = groupList.get(groupPosition).getGroupChild().get(childPosition);
                child.changeChecked();
                adapter.notifyDataSetChanged();
                reFlashGridView();
                return false;
            }
        });
        exListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int groupPosition, long id) {
                Object obj = groupList.get(groupPosition);
                if (obj instanceof Group) {
                    ((Group) obj).changeChecked();
                } else if (obj instanceof Child) {
                    ((Child) obj).changeChecked();
                }
                // Whatever was toggled, the list redraws and the selection is rebuilt, as for a
                // person click.
                adapter.notifyDataSetChanged();
                reFlashGridView();
            }
        });
    }

    public void initGroupData() {

        // Checks each loaded group whose guid is already in the shared group selection, so earlier
        // picks show as checked; a duplicate entry only sets the flag again.
        for (int i = 0; i < groupList.size(); i++) {
            for (Group group : Constant.tempMsgReceiversG) {
                if (group.getGroupGuid().equals(groupList.get(i).getGroupGuid())) {
                    groupList.get(i).setChecked(true);
                }
            }
        }
        // Only the group selection and the counter are rebuilt here; individual picks are left as
        // they are.
        onlyRefreshGroup();
    }

    // 初始化班级人员
    public void initChildData() {
        // Checks each loaded person whose guid is already in the shared person selection, then
        // rebuilds the selection so these checks count.
        for (int i = 0; i < groupList.size(); i++) {
            for (int j = 0; j < groupList.get(i).getGroupChild().size(); j++) {
                for (Child child2 : Constant.tempMsgReceivers) {
                    if (child2.getGuid().equals(groupList.get(i).getGroupChild().get(j).getGuid())) {
                        groupList.get(i).getGroupChild().get(j).setChecked(true);
                    }
                }
            }
        }
        reFlashGridView();
    }

    /**
     * Rebuilds both global selection lists from the checked flags, keeping individual picks that
     * are not loaded and whose group is not checked. A checked group counts its
     * total and its children are skipped, so nobody is counted twice. Example: a checked group of
     * 30 plus 2 checked people in another group shows "已选择(32)人".
     */
    public void reFlashGridView() {
        // Built before the clears below, because it reads tempMsgReceivers.
        List<Child> keptReceivers = new ArrayList<Child>();
        for (Child picked : Constant.tempMsgReceivers) {
            boolean loaded = false;
            for (Group loadedGroup : groupList) {
                // A pick whose group is now checked counts as loaded and is dropped, since the
                // group total already covers that person.
                if (loadedGroup.isChecked() && loadedGroup.getGroupGuid().equals(picked.getGroupGuid()))
                    loaded = true;
                // A pick that matches a loaded person is dropped here and re-added below only if
                // that person is still checked, so unchecking removes it.
                for (Child loadedChild : loadedGroup.getGroupChild()) {
                    if (loadedChild.getGuid().equals(picked.getGuid()))
                        loaded = true;
                }
            }
            if (!loaded)
                keptReceivers.add(picked);
        }
        Constant.tempMsgReceiversG.clear();
        Constant.tempMsgReceivers.clear();
        Constant.tempMsgReceivers.addAll(keptReceivers);
        int receiverNum = keptReceivers.size();// 已选接收人数量
        // A checked group is added whole and counted by its server total; people are added one by
        // one only for unchecked groups.
        for (Group group : groupList) {
            if (group.isChecked()) {
                System.out.println(group.getGroupName());
                Constant.tempMsgReceiversG.add(group);
                receiverNum += group.getGroupNum();
            } else {
                for (Child child : group.getGroupChild()) {
                    if (child.isChecked()) {
                        System.out.println(child.getName());
                        Constant.tempMsgReceivers.add(child);
                        receiverNum += 1;
                    }
                }
            }
        }
        // With nothing selected the label falls back to the default prompt.
        if (receiverNum > 0) {
            selectedNumText.setText("已选择(" + receiverNum + ")人");
        } else {
            selectedNumText.setText("选择接收人");
        }
    }

    public void onlyRefreshGroup() {
        int receiverNum = 0;// 已选接收人数量
        // Cleared first, so the group selection holds exactly the checked loaded groups; selected
        // groups that are not in groupList are dropped.
        Constant.tempMsgReceiversG.clear();
        for (Group group : groupList) {
            if (group.isChecked()) {
                System.out.println(group.getGroupName());
                Constant.tempMsgReceiversG.add(group);
                receiverNum += group.getGroupNum();
            }
        }
        // Individual picks are added by list size without being compared to the checked groups: a
        // checked group totalling 30 plus 2 held picks shows 32.
        receiverNum += Constant.tempMsgReceivers.size();
        if (receiverNum > 0) {
            selectedNumText.setText("已选择(" + receiverNum + ")人");
        } else {
            selectedNumText.setText("选择接收人");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag keeps the handler away from the views when the still-running worker threads
        // post later; removeCallbacksAndMessages(null) drops the messages already queued.
        destroyed = true;
        myHandler.removeCallbacks(groupRunnable);
        myHandler.removeCallbacks(childRunnable);
        myHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 解析出组数据
     *
     * @param result
     */
    public void paseDataGroup(String result) {
        try {
            Group group1 = null;
            JSONArray array = new JSONArray(result);
            // The cached groups are replaced only when the server returns at least one; an empty
            // array keeps the old cache and posts GET_GROUP_EMPTY.
            if (array.length() > 0) {
                groupDB.delete();// 删除群组
                for (int i = 0; i < array.length(); i++) {
                    JSONObject job = new JSONObject(array.get(i).toString());
                    group1 = new Group();
                    group1.setGroupName(job.getString("name"));
                    group1.setGroupGuid(job.getString("guid"));
                    // The type goes with the guid into the person request, and total is the count
                    // added when the whole group is selected.
                    group1.setGroupType(job.getInt("type"));
                    group1.setGroupNum(job.getInt("total"));
                    group1.setChecked(false);
                    // An empty person list makes the first click on this group fetch its people.
                    List<Child> childList = new ArrayList<Child>();
                    group1.setGroupChild(childList);
                    // Runs on the worker thread, so groupList is filled here and the handler reads
                    // it only after GET_GROUP_OK.
                    groupList.add(group1);
                    groupDB.insert(group1);
                }
                myHandler.sendEmptyMessage(GET_GROUP_OK);
            } else {
                myHandler.sendEmptyMessage(GET_GROUP_EMPTY);
            }

        } catch (JSONException e) {
            // Malformed JSON is reported like a failed request; groups parsed before the error
            // stay in groupList and in the cache.
            e.printStackTrace();
            myHandler.sendEmptyMessage(GET_GROUPCHILD_ERR);
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Saved for childRunnable before its thread starts.
        groupGuid = groupList.get(groupPosition).getGroupGuid();
        groupType = groupList.get(groupPosition).getGroupType();
        if (NetWorkUtil.isNetworkAvailable(context)) {
            // People are fetched once per group; a group that already has people, cached or
            // fetched, is only expanded.
            if (groupList.get(groupPosition).getGroupChild() != null
                    && groupList.get(groupPosition).getGroupChild().size() > 0) {
                System.out.println("组里面已经加载了人");
            } else {
                new Thread(childRunnable).start();
            }
        } else {
            showToast("网络无连接");
        }

        // Returning false lets the list expand or collapse the group as usual.
        return false;
    }

    /**
     * 解析出子数据
     *
     * @param result
     */
    public void paseDataChild(String result) {
        // Uses the last clicked group; the runnable instead passes its own copied guid.
        paseDataChild(result, groupGuid);
    }

    private void paseDataChild(String result, String requestGuid) {
        try {
            JSONObject jObject = null;
            JSONArray array = new JSONArray(result);
            // An empty array leaves the group's current people and cache untouched and posts
            // GET_CHILD_EMPTY.
            if (array.length() > 0) {
                for (Group group : groupList) {
                    // Only the group matching the requested guid receives the parsed children; its
                    // cached children are replaced.
                    if (group.getGroupGuid().equals(requestGuid)) {
                        List<Child> childList = new ArrayList<Child>();
                        // The group's cached people are deleted before the new ones are inserted,
                        // so the cache mirrors the latest response.
                        childDB.delete(group.getGroupGuid());
                        for (int i = 0; i < array.length(); i++) {
                            jObject = new JSONObject(array.get(i).toString());
                            Child child = new Child();
                            child.setGroupGuid(group.getGroupGuid());
                            child.setGroupName(group.getGroupName());
                            child.setName(jObject.getString("name"));
                            child.setGuid(jObject.getString("guid"));
                            child.setHeadUrl(jObject.getString("headurl"));
                            // New people inherit their group's check, so people of an already
                            // selected group show as selected.
                            if (group.isChecked()) {
                                child.setChecked(true);
                            } else {
                                child.setChecked(false);
                            }
                            childList.add(child);
                            child.addObserver(group);
                            group.addObserver(child);
                            childDB.insert(child);
                        }
                        group.setGroupChild(childList);
                    }
                }
                // Sent even when no loaded group matched the guid, in which case nothing in the
                // list changes.
                myHandler.sendEmptyMessage(GET_CHILD_OK);
            } else {
                myHandler.sendEmptyMessage(GET_CHILD_EMPTY);
            }

        } catch (JSONException e) {
            // Parse errors are reported like failed requests; people inserted into the cache
            // before the error stay there, while the group keeps its old list because the new one
            // is set only after the loop.
            e.printStackTrace();
            myHandler.sendEmptyMessage(GET_GROUPCHILD_ERR);
        }
    }
}
