/*
 * Lists the fees a parent can pay and reloads them when the list is refreshed. onCreate binds the
 * views, wires the adapter to the shared list and starts a refresh when a network is present.
 * Refresh callbacks from the list arrive in onRefreshOrMore, whose refresh branch calls
 * getPayItem. getPayItem fetches every payable fee in one request, replaces the shared list in
 * place and then shows either the list or the no-data text. The right header button opens the
 * payment record screen.
 */
package com.oblenix.eduapp.activity.revise;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.oblenix.eduapp.activity.BaseActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.adapter.revise.ReviseParentPayAdapter;
import com.oblenix.eduapp.entity.revise.PayItem;
import com.oblenix.eduapp.util.DynamicListView;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.net.revise.DataCallBack;
import com.oblenix.eduapp.util.net.revise.NetAPIManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 家长交费活动
 */
public class ReviseParentPayActivity extends BaseActivity implements DynamicListView.DynamicListViewListener {

    @Bind(R.id.listView)
    DynamicListView listView;
    @Bind(R.id.left)
    Button left;
    @Bind(R.id.right)
    Button right;
    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.noData)
    TextView noData;

    ReviseParentPayAdapter myAdpter;
    private int PAGEINDEX = 1;
    private int PAGESIZE = 10;
    /**
     * This list is handed to the adapter by reference; getPayItem edits it in place and then
     * notifies the adapter, so the field must not be reassigned.
     */
    ArrayList<PayItem> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.revise_activity_parent_pay);
        // Binding has to come before initView, because initView uses the bound fields.
        ButterKnife.bind(this);
        initView();
        initData();
        // Without a network no request is made, so the list stays empty.
        if (NetWorkUtil.isNetworkAvailable(context)) {
            listView.doRefresh();
        } else {
            showToast("网络无连接");
        }
    }

    void initView() {
        left.setText("返回");
        right.setText("记录");
        title.setText("家长交费");
        listView.setDoMoreWhenBottom(false);
        listView.setOnRefreshListener(this);
        myAdpter = new ReviseParentPayAdapter(context, list);
        listView.setAdapter(myAdpter);
        myAdpter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    void initData() {

    }

    @OnClick({R.id.left, R.id.right})
    void click(View view) {
        switch (view.getId()) {
            case R.id.left:
                onBackPressed();
                break;
            case R.id.right:
                startActivity(new Intent(this, RevisePayRecordActivity.class));
                break;
        }
    }

    private void getPayItem() {
        // The path parameter is the school guid and the user guid joined by a slash.
        String param = sp.getSchGuid() + "/" + sp.getGuid();
        NetAPIManager.requestReturnStrGet(context, "MallInfo/GetCanPayForFees/", param, new DataCallBack() {
            @Override
            public void processData(int code, String tag, Object obj) {
                // The views can already be null here, because onDestroy unbinds them and a
                // response can arrive after that.
                if (listView != null) {
                    listView.doneRefresh();
                    listView.doneMore();
                }
                // Only a successful response with a body replaces the items. On failure the
                // earlier items stay and the check below still runs, so a first load that fails
                // shows the no-data text.
                if (code == 1 && obj != null) {
                    List<PayItem> tempList = JSON.parseArray((String) obj, PayItem.class);
                    list.clear();
                    list.addAll(tempList);
                    myAdpter.notifyDataSetChanged();
                }
                // Exactly one of the list and the no-data text is visible, chosen by the current
                // item count.
                if (list.size() == 0) {
                    if (noData != null) {
                        noData.setVisibility(View.VISIBLE);
                    }
                    if (listView != null) {
                        listView.setVisibility(View.GONE);
                    }
                } else {
                    if (noData != null) {
                        noData.setVisibility(View.GONE);
                    }
                    if (listView != null) {
                        listView.setVisibility(View.VISIBLE);
                    }
                }
            }

        });

    }


    @Override
    public boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh) {
        // A refresh resets the page index and reloads everything. Load-more ends at once, because
        // the request sends no page or size and returns the full list.
        if (isRefresh) {
            PAGEINDEX = 1;
            getPayItem();
        } else {
            listView.doneMore();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
