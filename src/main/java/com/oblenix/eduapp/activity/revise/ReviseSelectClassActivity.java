/*
 * Lets the user pick an entry from a list and hands the choice back to the calling screen. The
 * mode depends on the caller's extras. Education-background mode is chosen when the
 * "educationalBackground" extra equals that same string, and only that mode gets an adapter, built
 * from the "list" extra. initView sets the title for each mode and adds the refresh and more
 * listeners outside that mode. Tapping a row checks it and remembers its position. The right
 * button then returns that position in the original intent with RESULT_OK.
 */
package com.oblenix.eduapp.activity.revise;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.oblenix.eduapp.activity.BaseActivity;
import com.oblenix.eduapp.activity.BaseApplication;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.adapter.revise.ReviseSelectEducationBgAdapter;
import com.oblenix.eduapp.db.ClassDB;
import com.oblenix.eduapp.entity.MyClass;
import com.oblenix.eduapp.view.DynamicListViewNew;

import java.util.ArrayList;

/**
 * describe: 选择班级或学历界面
 */
public class ReviseSelectClassActivity extends BaseActivity implements
        DynamicListViewNew.DynamicListViewListener,AdapterView.OnItemClickListener{
    @Bind(R.id.left)
    Button mLeft;//标题条左按钮
    @Bind(R.id.title)
    TextView mTitle;//标题
    @Bind(R.id.right)
    Button mRight;//标题条右按钮
    @Bind(R.id.listView)
    DynamicListViewNew mListView;//动态listview
    ReviseSelectEducationBgAdapter bgAdapter;

    private Intent lastIntent;
    private String userGuid, educationalBg, clsGuid;
    private boolean isChange = false,isReg = false;
    private ArrayList<MyClass> classList;
    private ArrayList<String> eduBgList;

    /**
     * Raw list position of the last tapped row. It stays 0 if no row has been tapped.
     */
    private int bgPosition;
    private ClassDB classDB;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.revise_select_class_activity);
        ButterKnife.bind(this);
        // initData runs before initView because initView reads isChange and educationalBg, which
        // initData fills from the intent.
        initData();
        initView();
    }

    /**
     * 初始化数据
     */
    protected void initData() {
        lastIntent = getIntent();
        userGuid = lastIntent.getStringExtra("userGuid");
        isChange = lastIntent.getBooleanExtra("isChange", false);
        isReg = lastIntent.getBooleanExtra("isReg", false);
        educationalBg = lastIntent.getStringExtra("educationalBackground");
        eduBgList = lastIntent.getStringArrayListExtra("list");

        classDB = new ClassDB(BaseApplication.getContext());
        classList = new ArrayList<MyClass>();
        // Only this mode builds an adapter, and only when the "list" extra has at least one entry.
        if("educationalBackground".equals(educationalBg)){
            if (eduBgList != null && eduBgList.size() > 0) {
                bgAdapter = new ReviseSelectEducationBgAdapter(context,eduBgList);
            }
            mListView.setAdapter(bgAdapter);
        }

    }

    /**
     * 初始化控件
     */
    protected void initView() {
        mLeft.setText("<返回");

        // 根据页面跳转的不同，加载显示不同的标题
        if (isChange) {
            mTitle.setText("选择调入班级");
            mRight.setVisibility(View.GONE);
        } else {
            if ("educationalBackground".equals(educationalBg)) {
                mTitle.setText("选择您的学历");
                mRight.setText("确定");
            } else {
                mTitle.setText("选择班级");
                mRight.setText("确定");
            }
        }

        // The refresh and more listeners are attached only outside education-background mode, and
        // loading more at the bottom is turned off.
        if (!"educationalBackground".equals(educationalBg)) {
            mListView.setDoMoreWhenBottom(false);
            mListView.setOnRefreshListener(this);
            mListView.setOnMoreListener(this);
        }
        mListView.setOnItemClickListener(this);
    }

    @OnClick({R.id.left, R.id.right})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.left:
                this.onBackPressed();
                break;
            case R.id.right:
                if ("educationalBackground".equals(educationalBg)) {
                    // The caller gets back the same intent it sent, with "position" added, so its
                    // own extras return too. If no row was tapped, position is 0.
                    lastIntent.putExtra("position", bgPosition);
                    setResult(Activity.RESULT_OK, lastIntent);
                    finish();
                }
                break;
        }
    }

    /**
     * 添加设置listener配合，实现下拉刷新或者 上拉加载更多
     *
     * @param dynamicListView
     * @param isRefresh
     * @return
     */
    @Override
    public boolean onRefreshOrMore(DynamicListViewNew dynamicListView, boolean isRefresh) {
        // Both branches only end the indicator; no data is loaded. The return value is simply
        // isRefresh.
        if (isRefresh) {  //下拉加载
            mListView.doneRefresh();
        } else {
            mListView.doneMore();
        }
        return isRefresh;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is ignored, and the adapter index is one less than the list position. For
        // example, tapping position 3 checks adapter item 2, while bgPosition keeps 3.
        if (position > 0) {
            if ("educationalBackground".equals(educationalBg)) {
                bgPosition = position;
                bgAdapter.setChecked(position - 1);
            }
        }
    }
}
