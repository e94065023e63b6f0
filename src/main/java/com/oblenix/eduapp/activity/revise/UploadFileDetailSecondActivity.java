/*
 * Shows the shared upload queue Constant.uploadFileList and lets the user cancel an entry.
 * Progress arrives through sticky EventBus UpdateFileProgress events, and the
 * "update_uploaddetail" broadcast triggers list refreshes. onCreate registers both sources before
 * the views and adapter exist, and onDestroy unregisters them. A tap or long tap on a row records
 * that entry's mUid and opens BottomDialogActivity. onActivityResult then uses operaFlag 0 to find
 * the entry again by that mUid and remove it from the queue and from FileInfoDB.
 */
package com.oblenix.eduapp.activity.revise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.oblenix.eduapp.activity.BaseActivity;
import com.oblenix.eduapp.activity.BottomDialogActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.adapter.revise.ReviseUploadFileDetailAdapter;
import com.oblenix.eduapp.db.FileInfoDB;
import com.oblenix.eduapp.entity.revise.UpdateFileProgress;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.StatusBarTranslucentUtil;

import de.greenrobot.event.EventBus;

/**
 * 上传文件列表Activity
 */
public class UploadFileDetailSecondActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "UploadFileDetailSecondActivity";
    private Button                         mLeft;              //左上角按钮
    private TextView                       mTitle;             //标题Title
    private Button                         mRight;             //右上角按钮
    private ListView                mListView;
    private int                     clickPosition,clickSize,clickUid;

    private ReviseUploadFileDetailAdapter myAdapter;

    @Bind(R.id.titleBar)
    RelativeLayout titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.revise_activity_upload_file_detail);
        ButterKnife.bind(this);
        // Sticky registration runs before initData, so an already posted sticky progress event can
        // reach onEventMainThread while myAdapter is still null; the null check there covers that
        // case.
        EventBus.getDefault().registerSticky(this);
        registbroadcast();
        initView();
        initData();
        // Runs after ButterKnife.bind because titleBar is only set by the binder.
        StatusBarTranslucentUtil.setTitleBarToStatusBar(context, titleBar);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void initData() {
        myAdapter = new ReviseUploadFileDetailAdapter(context,Constant.uploadFileList);
        mListView.setAdapter(myAdapter);
    }

    public void onEventMainThread(UpdateFileProgress event) {
        // Progress is copied only into the first queue entry, and only when state is 1; any other
        // event just refreshes the list.
        if (Constant.uploadFileList.size() > 0 && event.state == 1) {
            Constant.uploadFileList.get(0).rate = event.rate;
            Constant.uploadFileList.get(0).curCount = event.curCount;
            Constant.uploadFileList.get(0).url = event.url;
            Constant.uploadFileList.get(0).totalCount = event.totalCount;
        }
        if (myAdapter != null){
            myAdapter.notifyDataSetChanged();
        }
    }

    protected void initView() {
        mLeft = (Button) findViewById(R.id.left);
        mRight = (Button) findViewById(R.id.right);
        mTitle = (TextView) findViewById(R.id.title);
        mListView = (ListView) findViewById(R.id.listView);

        mLeft.setText("<" + "返回");
        mTitle.setText("上传详情");
        mRight.setText("right");
        mRight.setVisibility(View.GONE);

        mLeft.setOnClickListener(this);
        mRight.setOnClickListener(this);
        // Returning true consumes the long press, so the plain item click does not also open the
        // dialog.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, BottomDialogActivity.class);
                intent.putExtra("TAG", TAG);
                intent.putExtra("OPERAFLAG","NOUPLOAD");
                // The mUid is kept because the queue can shrink while the dialog is open;
                // onActivityResult finds the entry by mUid, not by position.
                clickPosition = position;
                clickSize = Constant.uploadFileList.size();
                clickUid = Constant.uploadFileList.get(position).mUid;
                startActivityForResult(intent,1);
                return true;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, BottomDialogActivity.class);
                intent.putExtra("TAG", TAG);
                intent.putExtra("OPERAFLAG","NOUPLOAD");
                // These fields are set after the launch call, but the result is delivered only
                // after this handler returns, so they are filled in by the time onActivityResult
                // runs.
                startActivityForResult(intent,1);
                clickPosition = position;
                clickSize = Constant.uploadFileList.size();
                clickUid = Constant.uploadFileList.get(position).mUid;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                this.onBackPressed();
                break;
            default:
                break;
        }
    }

    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("update_uploaddetail")){
                myAdapter.notifyDataSetChanged();
                // Once the queue is empty, for example after the last upload finishes, the screen
                // closes itself.
                if (Constant.uploadFileList.size() == 0){
                    onBackPressed();
                }
            }
        }
    };

    public void registbroadcast(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_uploaddetail");
        registerReceiver(broadcastReceiver,intentFilter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result Intent skips all handling, as happens when the dialog finishes without
        // setting one.
        if (data !=null){
            // -1 is the fallback when the dialog sent no flag; only flag 0 (cancel) is acted on.
            int flag = data.getIntExtra("operaFlag",-1);
            switch (flag){
                case 0:
                    boolean isDelete = false;
                    for(int i =0;i<Constant.uploadFileList.size();i++){
                        if (clickUid == Constant.uploadFileList.get(i).mUid){
                            // Entries whose mediaType is not 0 cannot be cancelled; the loop stops
                            // with a toast and removes nothing.
                            if (Constant.uploadFileList.get(i).mediaType != 0){
                                showToast("该任务无法取消");
                                break;
                            }
                            // For type 11 the plain string "delete" is posted on EventBus before
                            // the entry is removed.
                            if (Constant.uploadFileList.get(i).type == 11){
                                EventBus.getDefault().post("delete");
                            }

                            // The entry is removed from the in-memory queue first, and then its
                            // row is deleted from FileInfoDB by the same uid.
                            Constant.uploadFileList.remove(i);
                            new FileInfoDB(context).deleteBy(clickUid);
                            showToast("上传已取消..");
                            break;
                        }else if (!isDelete){
                            if (i == Constant.uploadFileList.size() -1){
                                showToast("上传已完成,删除失败");
                            }
                        }
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy; the EventBus subscription is
        // dropped afterwards.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
