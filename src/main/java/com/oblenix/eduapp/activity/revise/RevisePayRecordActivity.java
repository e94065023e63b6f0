/*
 * Shows the signed-in user's fee orders in a pull-to-refresh list. onCreate binds the views and
 * attaches an adapter over the shared list. It then starts a refresh only when a network is
 * available. The refresh callback calls getOrders, which fetches the orders for the user's guid
 * and replaces the list contents when the response succeeds. Loading more at the bottom is
 * switched off, and any "more" request is ended at once, so only refreshes fetch data.
 */
package com.oblenix.eduapp.activity.revise;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.oblenix.eduapp.activity.BaseActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.adapter.revise.RevisePayRecordAdapter;
import com.oblenix.eduapp.entity.revise.Order;
import com.oblenix.eduapp.util.DynamicListView;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.net.revise.DataCallBack;
import com.oblenix.eduapp.util.net.revise.NetAPIManager;

import java.util.ArrayList;
import java.util.List;

public class RevisePayRecordActivity extends BaseActivity implements DynamicListView.DynamicListViewListener{

    private int PAGEINDEX = 1;
    private int PAGESIZE = 10;
    @Bind(R.id.left)
    Button left;
    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.right)
    Button right;
    @Bind(R.id.listView)
    DynamicListView listView;
    /**
     * The adapter is given this same list instance, so getOrders changes it in place with clear
     * and addAll; assigning a new list here would leave the adapter showing the old rows.
     */
    ArrayList<Order> list=new ArrayList<>();
    RevisePayRecordAdapter myAdpter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.revise_activity_pay_record);
        ButterKnife.bind(this);
        initView();
        initData();
        // With no network the list is never refreshed and stays empty, and the user only sees a
        // toast.
        if (NetWorkUtil.isNetworkAvailable(context)) {
            listView.doRefresh();
        } else {
            showToast("网络无连接");
        }
    }
    void initView(){
        left.setText("返回");
        title.setText("记录");
        right.setVisibility(View.GONE);
        listView.setDoMoreWhenBottom(false);
        listView.setOnRefreshListener(this);
        myAdpter=new RevisePayRecordAdapter(context,list);
        listView.setAdapter(myAdpter);
        myAdpter.notifyDataSetChanged();
    }
    void initData(){

    }
    @OnClick({R.id.left, R.id.right})
    void click(View v){
        switch (v.getId()){
            case R.id.left:
                onBackPressed();
                break;
            case R.id.right:
                startActivity(new Intent(RevisePayRecordActivity.this,RevisePayRecordActivity.class));
                break;
        }
    }
    /**
     * Asks the server at "MallInfo/GetFeeOrders/" with the user's guid from sp as the parameter;
     * the result arrives later in processData.
     */
    private void getOrders(){
        String param=sp.getGuid();
        NetAPIManager.requestReturnStrGet(context, "MallInfo/GetFeeOrders/", param, new DataCallBack() {
            @Override
            public void processData(int code, String tag, Object obj) {
                // Both indicators are ended on every response, whether or not it succeeds. The
                // null check covers a callback that arrives after unbind has cleared listView.
                if (listView != null) {
                    listView.doneRefresh();
                    listView.doneMore();
                }
                // Only code 1 with a non-null body changes the list. The body is parsed as a JSON
                // array of Order, and the old rows are discarded first, so a refresh replaces the
                // list rather than adding to it.
                if (code == 1&&obj!=null) {
                    List<Order> tempList=JSON.parseArray((String) obj,Order.class);
                    list.clear();
                    list.addAll(tempList);
                    myAdpter.notifyDataSetChanged();
                }
            }
        });
    }
    @Override
    public boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh) {
        // A refresh fetches the full order list again. A "more" request only ends its indicator,
        // because this screen does no paging.
        if (isRefresh) {
            PAGEINDEX = 1;
            getOrders();
        } else {
            listView.doneMore();
        }
        return false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding nulls the view fields, which is what the listView null check in getOrders
        // relies on for late responses.
        ButterKnife.unbind(this);
    }
}
