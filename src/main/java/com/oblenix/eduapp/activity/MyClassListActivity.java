/*
 * Shows the user's classes in a list. init wires the back button and row clicks, shows a progress
 * dialog and starts a worker thread that fetches class data using the guid and role from shared
 * preferences. The thread parses the JSON into maps keyed "guid" and "name", then signals
 * myhandler, which dismisses the dialog and either attaches the adapter or shows a no-data toast.
 * Tapping a row opens MyClassCenterActivity for that class.
 */
package com.oblenix.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.adapter.MyClassListAdapter;
import com.oblenix.eduapp.dao.Impl.MyClassListInfoDaoImpl;
import com.oblenix.eduapp.entity.MyClassListInfo;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的班级列表
 */
public class MyClassListActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Runtime class of this instance, written to Constant.ACTIVITYNAME in onPause.
     */
    private Class ACTIVITY_TAG = getClass();

    private Button btn_back;

    private ListView MyClass;

    private List<MyClassListInfo> ClassList;

    private MyClassListInfoDaoImpl myClassListInfoDaoImpl;

    /**
     * Filled on the worker thread and read by the handler only after message 1 is sent, so the
     * adapter gets the complete list.
     */
    private List<HashMap<String, Object>> myArraylist;
    private HashMap<String, Object> myHash;
    private MyClassListAdapter myClassListAdapter;
    private SharePreferenceUtil sp = null;
    private Intent intent;
    private HashMap<String, Object> ItemContent;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myclass_classlist);
        init();

    }

    public void init() {
        btn_back = (Button) findViewById(R.id.myClass_back);
        MyClass = (ListView) findViewById(R.id.MyClassList);
        sp = getSharePreferenceUtil();
        btn_back.setOnClickListener(this);
        MyClass.setOnItemClickListener(new ArticleListsItemOnclick());
        progressShow("加载中...");
        // The network call runs off the main thread; its outcome returns through myhandler as
        // message 0 or 1.
        new Thread(GetClassList).start();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myClass_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Created in a field initializer on the thread that constructs the activity, so handleMessage
     * runs there and may touch views.
     */
    Handler myhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    progressDismiss();
                    showToast("暂无数据!");
                    break;
                case 1:
                    progressDismiss();
                    myClassListAdapter = new MyClassListAdapter(
                            MyClassListActivity.this, myArraylist);
                    MyClass.setAdapter(myClassListAdapter);
                    break;
            }
        }
    };

    Runnable GetClassList = new Runnable() {

        @Override
        public void run() {
            myClassListInfoDaoImpl = new MyClassListInfoDaoImpl();
            String Url;
            String Result;

            // Built as base URL + ClassInfo path + guid + "/" + role.
            Url = DataConstant.HttpUrl + DataConstant.ClassInfo
                    + sp.getGuid() + "/" + sp.getRole();
            System.out.println("获得班级列表信息URL---------" + Url);
            Result = NetworkTool.getJsonData(Url);
            // A null result or one containing "NetWorkErr" counts as failure. A successful but
            // empty parse still sends 1, so the list shows empty with no toast.
            if (Result != null && !Result.contains("NetWorkErr")) {
                ClassList = myClassListInfoDaoImpl.parseJSON(Result);
                myArraylist = new ArrayList<HashMap<String, Object>>();
                for (MyClassListInfo info : ClassList) {
                    myHash = new HashMap<String, Object>();
                    myHash.put("guid", info.getMyClassListInfo_Guid());
                    myHash.put("name", info.getMyClassListInfo_Name());
                    myArraylist.add(myHash);
                }
                myhandler.sendEmptyMessage(1);
            } else {
                myhandler.sendEmptyMessage(0);
            }
        }
    };

    private class ArticleListsItemOnclick implements

            android.widget.AdapterView.OnItemClickListener {

        @SuppressWarnings("unchecked")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The unchecked cast expects each item to be one of the maps built in GetClassList.
            ItemContent = (HashMap<String, Object>) MyClass
                    .getItemAtPosition(position);

            intent = new Intent(getApplicationContext(),
                    MyClassCenterActivity.class);
            // The class guid goes to the next screen as the "guid" extra.
            intent.putExtra("guid", ItemContent.get("guid").toString());
            // The display name travels through a static global, not the intent.
            Constant.GlobalTitleName = ItemContent.get("name").toString();
            startActivity(intent);
        }
    }

    protected void onPause() {
        // Runs each time this screen leaves the foreground, recording it as the last active
        // activity.
        Constant.ACTIVITYNAME = ACTIVITY_TAG;
        super.onPause();

    }

    protected void onDestroy() {// activity注销的时候
        super.onDestroy();
    }
}
