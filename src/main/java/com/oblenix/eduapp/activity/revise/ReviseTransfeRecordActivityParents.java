/*
 * Shows one week of card records for a user in a ListView, fetched from the server as JSON and
 * displayed through ReviseCardRecordAdapter. onCreate binds the views, sets the title and click
 * handlers, builds the empty list and its adapter, then loads week 0. The field weekIndex is state
 * shared by the previous, this-week and next-week buttons, which change it before each reload.
 * getCardRecord turns the offset into week start and end dates and refills the one list the
 * adapter holds. The user's guid comes from the "guid" extra when it is present, otherwise from
 * stored preferences.
 */
package com.oblenix.eduapp.activity.revise;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.oblenix.eduapp.activity.BaseActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.adapter.revise.ReviseCardRecordAdapter;
import com.oblenix.eduapp.entity.revise.MjkDutySource;
import com.oblenix.eduapp.util.DateFormatUtil;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.net.revise.DataCallBack;
import com.oblenix.eduapp.util.net.revise.NetAPIManager;

import java.util.ArrayList;

public class ReviseTransfeRecordActivityParents extends BaseActivity {
    @Bind(R.id.ShuttleHead_Back)
    Button ShuttleHeadBack;
    @Bind(R.id.ShuttleHead_Title)
    TextView ShuttleHeadTitle;
    @Bind(R.id.ShuttleHead_CardRecord)
    Button ShuttleHeadCardRecord;
    @Bind(R.id.ShuttleParentsListview)
    ListView ShuttleParentsListview;
    @Bind(R.id.Lastweek)
    ImageButton Lastweek;
    @Bind(R.id.Thisweek)
    Button Thisweek;
    @Bind(R.id.Nextweek)
    ImageButton Nextweek;
    /**
     * This is the single list instance the adapter holds. It is cleared and refilled in place,
     * never replaced, so notifyDataSetChanged is enough to show new contents.
     */
    private ArrayList<MjkDutySource> mjkDutySourceList;

    private ReviseCardRecordAdapter myAdapter;
    SharePreferenceUtil sp;
    /**
     * Week offset passed to DateFormatUtil. Lastweek subtracts one, Nextweek adds one and Thisweek
     * resets it to 0, with no bound either way.
     */
    private int weekIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuttleparents);
        // Binding must come after setContentView and before initView, because initView uses the
        // bound fields.
        ButterKnife.bind(this);
        // sp must be set before initView, which reads the role from it.
        sp = getSharePreferenceUtil();
        initView();
        // initData runs after initView so its title can override the role-based one. getCardRecord
        // needs the list and adapter that initData creates.
        initData();
        getCardRecord(weekIndex);
    }

    private void initView() {
        ShuttleHeadBack.setVisibility(View.VISIBLE);
        // Role 6 gets one title and every other role gets the other; initData may replace either.
        if (sp.getRole() == 6) {
            ShuttleHeadTitle.setText("刷卡记录");
        } else {
            ShuttleHeadTitle.setText("我的记录");
        }
        ShuttleHeadBack.setOnClickListener(MyOnClick);
        Lastweek.setOnClickListener(MyOnClick);
        Thisweek.setOnClickListener(MyOnClick);
        Nextweek.setOnClickListener(MyOnClick);
    }

    private void initData() {
        mjkDutySourceList = new ArrayList<MjkDutySource>();
        String userGuid = getIntent().getStringExtra("guid");
        String userName = getIntent().getStringExtra("name");
        // A non-empty "name" extra takes priority for the title. A "guid" extra alone only
        // switches the title to the card-record text.
        if (!TextUtils.isEmpty(userName)) {
            ShuttleHeadTitle.setText(userName);
        } else {
            if (!TextUtils.isEmpty(userGuid)) {
                ShuttleHeadTitle.setText("刷卡记录");
            }
        }
        myAdapter = new ReviseCardRecordAdapter(context, mjkDutySourceList, sp);
        ShuttleParentsListview.setAdapter(myAdapter);
    }


    /**
     * One listener serves all four buttons and dispatches on the view id.
     */
    View.OnClickListener MyOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.Lastweek:
                    // For example, two presses of Lastweek give -2, and Thisweek then brings the
                    // offset back to 0.
                    weekIndex--;
                    getCardRecord(weekIndex);
                    break;
                case R.id.Thisweek:
                    weekIndex = 0;
                    getCardRecord(weekIndex);
                    break;
                case R.id.Nextweek:
                    weekIndex++;
                    getCardRecord(weekIndex);
                    break;
                case R.id.ShuttleHead_Back:
                    onBackPressed();
                    break;
            }
        }
    };

    /**
     * 刷卡记录
     * Get: MyInfo/GetMjkDutySource/{userguid}/{周开始日期}/{周结束日期}
     */
    private void getCardRecord(int weekIdx) {
        // With no network the list is still emptied, so the previous week's records don't remain
        // on screen.
        if (!NetWorkUtil.isNetworkAvailable(context)) {
            mjkDutySourceList.clear();
            myAdapter.notifyDataSetChanged();
            showToast("网络无连接");
        } else {
            String guid;
            // A null extra falls back to the logged-in user's guid from preferences.
            if(getIntent().getStringExtra("guid")==null){
                guid = sp.getGuid();
            }else{
                guid = getIntent().getStringExtra("guid");
            }
            // The request path is the guid, the week start and the week end joined with slashes,
            // matching the endpoint template in the comment above.
            String param = guid+"/"+ DateFormatUtil.dayStartOfWeek(weekIdx)+"/"+ DateFormatUtil.dayEndOfWeek(weekIdx);;
            Log.e(TAG, "xyz======param="+param);
            // The progress dialog shown here is dismissed first thing in the callback, whatever
            // the outcome.
            progressShow("正在加载数据..");
            NetAPIManager.requestReturnStrGet(context, "MyInfo/GetMjkDutySource/", param, new DataCallBack() {
                @Override
                public void processData(int backCode, String interfaceName, Object resultObj) {
                    progressDismiss();
                    // "[]" counts as no data. On empty or failed results the list stays empty, so
                    // no earlier week stays on screen.
                    mjkDutySourceList.clear();
                    myAdapter.notifyDataSetChanged();
                    // A backCode of 1 is treated as success. Any other code, a null result or "[]"
                    // shows the no-data toast.
                    if (backCode == 1 && resultObj != null && !"[]".equals(resultObj.toString())) {
                        // The result is parsed by fastjson as a list of MjkDutySource, then cast
                        // to ArrayList.
                        ArrayList<MjkDutySource> mjkDutySourceLists = (ArrayList<MjkDutySource>) JSON.parseArray((String) resultObj, MjkDutySource.class);
                        if (mjkDutySourceLists != null && mjkDutySourceLists.size() > 0) {
                            mjkDutySourceList.clear();
                            mjkDutySourceList.addAll(mjkDutySourceLists);
                            myAdapter.notifyDataSetChanged();
                        } else {
                            showToast("暂无数据");
                        }
                    } else {
                        showToast("暂无数据");
                    }
                }
            });
        }
    }

    /**
     * Adds nothing beyond the base class teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
