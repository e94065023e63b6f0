/*
 * Filters the shared contact list by a search string and shows the matches in a list. initData
 * takes Constant.childList as the source and hands tempChildList, the match list, to the adapter.
 * searchData rebuilds tempChildList in place from each contact whose name or tel contains the
 * query, then refreshes the adapter and shows the list only when something matched. Searches start
 * on each non-empty text change, on the keyboard's search action and on the search button. The
 * clear button empties both the query and the results.
 */
package com.oblenix.eduapp.activity.revise;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.oblenix.eduapp.activity.BaseActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.adapter.revise.MessageTeacherContactSearchAdapter;
import com.oblenix.eduapp.entity.revise.ChildNew;
import com.oblenix.eduapp.util.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人搜索界面
 */

public class MessageTeacherContactSearchActivity extends BaseActivity{
    @Bind(R.id.findBtn)
    ImageButton findBtn;
    @Bind(R.id.clean)
    ImageButton clean;
    @Bind(R.id.findET)
    EditText findET;
    @Bind(R.id.listView)
    ListView listView;
    @Bind(R.id.cancle)
    TextView cancle;
    /**
     * childList is the source. tempChildList is the one list the adapter shows, so it is cleared
     * and refilled rather than replaced.
     */
    private List<ChildNew> childList=new ArrayList<>();
    private List<ChildNew> tempChildList=new ArrayList<>();
    private MessageTeacherContactSearchAdapter adapter;
    int objType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_teacher_contact_search_activity);
        ButterKnife.bind(this);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initData() {
        // This assigns the shared list object itself, so searches read that same list, including
        // later changes to its contents.
        childList= Constant.childList;
        // The objType extra defaults to 1 when the caller did not set it, and it is passed only to
        // the adapter.
        adapter=new MessageTeacherContactSearchAdapter(this,tempChildList,getIntent().getIntExtra("objType",1));
        listView.setAdapter(adapter);
    }

    public void initView() {
        findET.setOnEditorActionListener(onEditorActionListener);
        findET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field only hides the clear button; the list keeps its last matches.
                // Any non-empty edit searches with the untrimmed text, so typing "138" lists each
                // contact whose name or tel contains "138".
                if (TextUtils.isEmpty(s.toString())) {
                    clean.setVisibility(View.GONE);
                } else {
                    clean.setVisibility(View.VISIBLE);
                    //搜索数据
                    searchData(s.toString());
                }
            }
        });
    }

    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:
                    String searchTxt = findET.getText().toString().trim();
                    if (!TextUtils.isEmpty(searchTxt)) {//非空提交查询
                        searchData(searchTxt);
                    }
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(findET.getWindowToken(), 0);
                    break;
                default:
                    break;
            }
            // Returning true consumes every editor action, not just search, so the field's default
            // handling never runs for any of them.
            return true;
        }
    };

    @OnClick({R.id.clean,R.id.findBtn,R.id.cancle})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.clean:
                // setText fires the watcher, which hides the clear button. The matches are then
                // dropped and the list is hidden.
                findET.setText("");
                tempChildList.clear();
                listView.setVisibility(View.GONE);
                adapter.setList(tempChildList);
                break;
            case R.id.findBtn:
                String searchTxt = findET.getText().toString();
                if (!TextUtils.isEmpty(searchTxt)) {//非空提交查询
                    searchData(searchTxt);
                }
                break;
            case R.id.cancle:
                finish();
                // This is called right after finish so that the fade replaces the default exit
                // animation.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
    }
    public void searchData(String newText) {
        if (null != tempChildList && tempChildList.size() > 0) {
            tempChildList.clear();
        }
        for (ChildNew child : childList) {
            // The match is a case-sensitive substring test on both fields. An empty query would
            // match every contact, but every caller passes only non-empty text.
            if (child.name.contains(newText) || child.tel.contains(newText)) {
                tempChildList.add(child);
            }
        }
        adapter.setList(tempChildList);
        if (tempChildList.size() == 0) {
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected void onDestroy() {
        // Unbinding before the superclass call sets the view fields to null while the activity is
        // being torn down.
        ButterKnife.unbind(this);
        super.onDestroy();
    }

}
