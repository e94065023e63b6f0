/*
 * Shows one day's card attendance records for a group picked from a drop-down list, and opens a
 * per-person record screen when a row is tapped. After the views are bound, initData sets today's
 * date, creates empty lists with their adapters, and then loads classes (role other than 3) or
 * departments (role 3). Either loader fills departlist with display names and keeps classInfoList
 * or redordDepartList aligned with it by index. It then shows the first entry and calls
 * getTeacherCardRecord, which refills mjkDutySourceList in place for myAdapter. The drop-down
 * overlay departFl is opened through departSpinnerLayout, and that layout can only be clicked once
 * a list has loaded.
 */
package com.oblenix.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.oblenix.eduapp.activity.revise.ReviseTransfeRecordActivityParents;
import com.oblenix.eduapp.adapter.revise.RecordDepartAdapter;
import com.oblenix.eduapp.adapter.revise.ReviseTeacherCardRecordAdapter;
import com.oblenix.eduapp.entity.revise.ClassInfo;
import com.oblenix.eduapp.entity.revise.MjkDutySource;
import com.oblenix.eduapp.entity.revise.RecordDepartModel;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.net.revise.DataCallBack;
import com.oblenix.eduapp.util.net.revise.NetAPIManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//负责人的考勤查看
public class TransfeRecordActivity_Admin extends BaseActivity {

    /**
     * These eight fields are filled by the generated ViewBinder during ButterKnife.bind in
     * onCreate, so they must not be private.
     */
    @Bind(R.id.ShuttleHeadAdmin_Back)
    Button ShuttleHeadAdminBack;
    @Bind(R.id.depart)
    TextView depart;
    @Bind(R.id.departSpinnerButton)
    ImageButton departSpinnerButton;
    @Bind(R.id.departSpinnerLayout)
    RelativeLayout departSpinnerLayout;
    @Bind(R.id.title_layout)
    RelativeLayout titleLayout;
    @Bind(R.id.ShuttleAdminList)
    ListView ShuttleAdminList;
    @Bind(R.id.departLv)
    ListView departLv;
    @Bind(R.id.departFl)
    FrameLayout departFl;
    /**
     * Both adapters keep references to the lists created in initData, so those lists are only ever
     * cleared and refilled, followed by notifyDataSetChanged.
     */
    private ReviseTeacherCardRecordAdapter myAdapter;
    private RecordDepartAdapter departAdapter;
    private ArrayList<MjkDutySource> mjkDutySourceList;
    /**
     * The names shown in departLv; index i matches classInfoList or redordDepartList at index i,
     * depending on the role.
     */
    private ArrayList<String> departlist;//岗位列表
    private ArrayList<ClassInfo> classInfoList;
    private List<RecordDepartModel> redordDepartList;//获取的岗位列表
    /**
     * Formatted as yyyy-MM-dd and used as the last path segment of every record query.
     */
    private String currentDay;//当前日期
    private View header;
    private TextView currentDayTv;//当前日期

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuttleadmin);
        // Must run before initView, which registers listeners on the bound fields.
        ButterKnife.bind(this);
        // sp is read by initData and by the list click handlers, so it is set before either of
        // them runs.
        sp = getSharePreferenceUtil();
        // initView creates currentDayTv inside the list header, and initData writes the date into
        // it, so this order is required.
        initView();
        initData();
    }

    private void initView() {

        departFl.setOnClickListener(MyOnClick);
        ShuttleHeadAdminBack.setOnClickListener(MyOnClick);
        departSpinnerLayout.setOnClickListener(MyOnClick);
        // Stays unclickable until a loader has a usable response; the click listener is already
        // registered, so enabling it later is enough.
        departSpinnerLayout.setClickable(false);

        // Inflated with the list as parent but not attached to it; addHeaderView adds it, and this
        // happens before initData sets the adapter.
        header = LayoutInflater.from(this).inflate(R.layout.record_list_header,ShuttleAdminList,false);
        currentDayTv = (TextView) header.findViewById(R.id.currentDay);
        ShuttleAdminList.addHeaderView(header);
        ShuttleAdminList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the date header row
                if (position > 0 && mjkDutySourceList != null && mjkDutySourceList.size()>=position){
                    // The header takes position 0, so list position p maps to record p-1. For
                    // example, tapping position 3 opens the person at index 2.
                    Intent toParents = new Intent(context, ReviseTransfeRecordActivityParents.class);
                    toParents.putExtra("guid",mjkDutySourceList.get(position-1).userGuid);
                    toParents.putExtra("name",mjkDutySourceList.get(position-1).username);
                    startActivity(toParents);
                }
            }
        });
        departLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The role chooses which aligned list gives the guid. With role 3, tapping row 2
                // queries redordDepartList.get(2); with any other role it queries
                // classInfoList.get(2).
                if (sp.getRole() != 3 && classInfoList != null && classInfoList.size()>position){
                    getTeacherCardRecord(classInfoList.get(position).getGuid());
                }
                if (sp.getRole() ==3  && redordDepartList != null && redordDepartList.size() > position){
                    getTeacherCardRecord(redordDepartList.get(position).getGuid());
                }
                // Uses the same position as departlist, because the name list and the guid lists
                // are filled in the same order.
                depart.setText(departlist.get(position));
                departFl.setVisibility(View.GONE);
            }
        });

    }

    private void initData() {
        // Uses the device's default time zone and locale, so "today" is the local date.
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
        currentDay = sdf2.format(new Date());
        currentDayTv.setText(currentDay);
        redordDepartList = new ArrayList<>();
        classInfoList = new ArrayList<>();
        departlist = new ArrayList<>();
        departAdapter = new RecordDepartAdapter(context,departlist);
        departLv.setAdapter(departAdapter);
        mjkDutySourceList = new ArrayList<>();
        myAdapter = new ReviseTeacherCardRecordAdapter(context,mjkDutySourceList,sp);
        ShuttleAdminList.setAdapter(myAdapter);

        // Without a network neither list is requested, so the drop-down stays disabled and the
        // record list stays empty.
        if (NetWorkUtil.isNetworkAvailable(context)){
            if (sp.getRole() != 3){
                getClassInfoList(sp.getGuid(),sp.getRole());
            }else {
                getDepartList();
            }
        }else {
            showToast("网络无连接");
        }
    }

    //获取数据
    private void getTeacherCardRecord(String RecordGuid) {
        if (!NetWorkUtil.isNetworkAvailable(context)){
            showToast("网络无连接");
        } else {
            progressShow("正在加载数据..");
            // The path is school guid / group guid / date, with the group guid taken from
            // whichever list the role selects.
            String queryValue = sp.getSchGuid()+ "/" + RecordGuid + "/" + currentDay;
            NetAPIManager.requestReturnStrGet(context, "MyInfo/GetMjkMutiDutySource/", queryValue, new DataCallBack() {
                @Override
                public void processData(int retcode, String resultNote, Object resultData) {
                    // Old rows are removed before the result is checked, so a failed or empty
                    // reply leaves an empty list instead of the previous group's rows.
                    progressDismiss();
                    mjkDutySourceList.clear();
                    myAdapter.notifyDataSetChanged();
                    // A failed call or a "[]" body empties the current rows and shows a toast.
                    if (1 == retcode && resultData != null && !"[]".equals(resultData.toString())) {

                        String str = (String) resultData;
                        ArrayList<MjkDutySource> mjkDutySourceList2 = (ArrayList<MjkDutySource>) JSON.parseArray(str, MjkDutySource.class);
                        if (mjkDutySourceList2 != null && mjkDutySourceList2.size() > 0) {
                            //设置到UI中
                            mjkDutySourceList.clear();
                            mjkDutySourceList.addAll(mjkDutySourceList2);
                            myAdapter.notifyDataSetChanged();
                        }else {
                            showToast("暂无数据");
                        }
                    }else {
                        showToast("暂无数据");
                    }
                }
            });

        }
    }

    //获取岗位列表
    private void getDepartList() {
        // Sends the user guid and role as two path segments, the same form getClassInfoList uses.
        String queryValue = sp.getGuid() + "/" + sp.getRole();
        NetAPIManager.requestReturnStrGet(
                this.context, DataConstant.GetList, queryValue, new DataCallBack() {
                    @Override
                    public void processData(int retcode, String resultNote, Object resultData) {
                        Log.e(TAG,"dbg======getDepartList==obj="+resultData+"===guid=="+sp.getGuid());
                        if (1 == retcode && resultData != null && !"[]".equals(resultData.toString())) {
                            List<RecordDepartModel>  tempList = JSON.parseArray(resultData.toString(), RecordDepartModel.class);
                            if (tempList != null && tempList.size() > 0){
                                for (int i = 0; i < tempList.size(); i++) {
                                    RecordDepartModel record = tempList.get(i);
                                    // Only type 1 entries are kept, and each is added to both
                                    // lists at once. For example, entries of types 1, 2 and 1 give
                                    // two names, and the fixed entry below makes three.
                                    if (record.getType() == 1){//岗位
                                        departlist.add(record.getName());
                                        redordDepartList.add(record);
                                    }
                                }
                                // Appended after the loop, so the lists hold at least one item
                                // from here on and the get(0) calls below cannot go out of range.
                                departlist.add("教工");
                                redordDepartList.add(new RecordDepartModel("00000000-0000-0000-0000-000000000000","教工"));

                                departAdapter.notifyDataSetChanged();
                                depart.setText(departlist.get(0));
                                getTeacherCardRecord(redordDepartList.get(0).getGuid());

                            }else {
                                showToast("数据为空，请重试！");
                            }
                            // Enabled whenever the reply passed the retcode check, even when
                            // parsing gave no rows.
                            departSpinnerLayout.setClickable(true);
                        }else {
                            showToast("数据获取失败，请重试！");
                        }

                    }
                });
    }

    /**
     * 获取班级列表
     * @param guid
     * @param role
     */
    private void getClassInfoList(String guid, int role) {
        // An empty guid sends no request and shows no message, so the screen stays empty.
        if (!TextUtils.isEmpty(guid)) {
            String queryValue = guid + "/" + role;
            NetAPIManager.requestReturnStrGet(
                    this.context, "ClassInfo/GetClassList/", queryValue, new DataCallBack() {
                        @Override
                        public void processData(int retcode, String resultNote, Object resultData) {
                            if ((1 == retcode) && (resultData != null) && (!resultData.toString().equals("[]"))) {
                                List<ClassInfo> tempList = JSON.parseArray(resultData.toString(), ClassInfo.class);
                                if (tempList != null && tempList.size() > 0){
                                    for (int i = 0; i < tempList.size(); i++) {
                                        ClassInfo classInfo = tempList.get(i);
                                        departlist.add(classInfo.getName());
                                    }
                                    // With a single class there is nothing to choose, so the arrow
                                    // is hidden and the drop-down stays closed.
                                    if (tempList.size() ==1){
                                        departSpinnerButton.setVisibility(View.GONE);
                                        departSpinnerLayout.setClickable(false);
                                    }

                                    // Added after the names so that classInfoList index i matches
                                    // departlist index i.
                                    classInfoList.addAll(tempList);

                                    departAdapter.notifyDataSetChanged();
                                    depart.setText(departlist.get(0));
                                    getTeacherCardRecord(classInfoList.get(0).getGuid());
                                }else {
                                    showToast("数据为空，请重试！");
                                }
                                // Final clickability: 1 class gives false, 3 classes give true,
                                // and a null parse gives true.
                                departSpinnerLayout.setClickable(tempList == null || tempList.size() != 1);
                            }else {
                                showToast("数据获取失败，请重试！");
                            }
                        }

                    });
        }
    }

    /**
     * One listener shared by the back button, the drop-down header and the overlay, told apart by
     * view id.
     */
    View.OnClickListener MyOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case  R.id.ShuttleHeadAdmin_Back://返回
                    TransfeRecordActivity_Admin.this. onBackPressed();
                    break;
                case  R.id.departSpinnerLayout://选择岗位下拉
                    // The header toggles the overlay open or closed.
                    departFl.setVisibility(departFl.getVisibility() == View.VISIBLE?View.GONE:View.VISIBLE);
                    break;
                case  R.id.departFl:
                    // Tapping the overlay itself, outside the departLv rows, toggles it in the
                    // same way, which closes an open list.
                    departFl.setVisibility(departFl.getVisibility() == View.VISIBLE?View.GONE:View.VISIBLE);
                    break;

            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
