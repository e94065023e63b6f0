/*
 * Shows the shared Constant.uploadList and keeps the first entry's rate, curCount and url in step
 * with UpdateProgress events from EventBus. initData applies the latest sticky event.
 * registerSticky then routes events to onEventMainThread, which redraws the list and leaves the
 * screen once the list is empty. Tapping or long-pressing a row records its uid and opens
 * BottomDialogActivity. A reply with operaFlag 0 cancels that task if its mediaType allows it.
 */
package com.oblenix.eduapp.activity.revise;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.oblenix.eduapp.adapter.revise.ReviseUploadDetailAdapter;
import com.oblenix.eduapp.entity.revise.UpdateProgress;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.StatusBarTranslucentUtil;

import de.greenrobot.event.EventBus;

import java.util.UUID;

public class UploadFileDetailActivity extends BaseActivity implements View.OnClickListener {

    private Button mLeft, mRight;
    private TextView mTitle;
    private ListView mListView;
    private ReviseUploadDetailAdapter myAdapter;
    @Bind(R.id.titleBar)
    RelativeLayout titleBar;

    /**
     * Set when a row is tapped; onActivityResult uses clickUid to find that row again.
     */
    private int clickPosition;
    private UUID clickUid;
    private int clickSize;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.revise_activity_upload_file_detail);
        ButterKnife.bind(this);
        Log.i(TAG, "===---===register=");
        initView();
        initData();
        // Registered after initData, so myAdapter exists before any event, sticky ones included,
        // reaches onEventMainThread. onDestroy unregisters it.
        EventBus.getDefault().registerSticky(this);
        StatusBarTranslucentUtil.setTitleBarToStatusBar(context, titleBar);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws from the shared list each time the screen returns.
        myAdapter.notifyDataSetChanged();
    }

    protected void initData() {
        myAdapter = new ReviseUploadDetailAdapter(context, Constant.uploadList);

        mListView.setAdapter(myAdapter);
        // The head entry is only updated when a sticky UpdateProgress has been posted.
        UpdateProgress event = EventBus.getDefault().getStickyEvent(UpdateProgress.class);
        Log.e(TAG, "gyq======uploadList=" + Constant.uploadList.size());
        if (Constant.uploadList.size() > 0 && event != null) {
            Log.i(TAG, "===--getStickyEvent==event.rate = " + event.rate);
            Constant.uploadList.get(0).rate = event.rate;
            Constant.uploadList.get(0).curCount = event.curCount;
            Constant.uploadList.get(0).url = event.url;
            myAdapter.notifyDataSetChanged();
        }
    }

    //event事件
    public void onEventMainThread(UpdateProgress event) {
        Log.i(TAG, "===---===event.state=" + event.state);
        // Only state 1 or 2 copies progress into the first entry; any other state just redraws.
        if (event.state == 1 || event.state == 2) {
            if (Constant.uploadList.size() > 0) {
                Log.i(TAG, "=====event.rate = " + event.rate);
                Constant.uploadList.get(0).rate = event.rate;
                Constant.uploadList.get(0).curCount = event.curCount;
                Constant.uploadList.get(0).url = event.url;
            }
        }
        myAdapter.notifyDataSetChanged();
        // An empty list closes the screen, for example once the last task has left
        // Constant.uploadList.
        if (Constant.uploadList.size() == 0) {
            onBackPressed();
        }
    }


    protected void initView() {
        mLeft = (Button) findViewById(R.id.left);
        mRight = (Button) findViewById(R.id.right);
        mTitle = (TextView) findViewById(R.id.title);
        mListView = (ListView) findViewById(R.id.listView);

        mLeft.setText("<返回");
        mTitle.setText("上传详情");
        mRight.setText("right");
        mRight.setVisibility(View.GONE);

        mLeft.setOnClickListener(this);
        mRight.setOnClickListener(this);
        // Both listeners record the tapped row's position, the list size and the row's uid. They
        // open the bottom dialog with request code 1 and OPERAFLAG NOUPLOAD.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, BottomDialogActivity.class);
                intent.putExtra("TAG", TAG);
                intent.putExtra("OPERAFLAG", "NOUPLOAD");
                clickPosition = position;
                clickSize = Constant.uploadList.size();
                clickUid = Constant.uploadList.get(position).uid;
                startActivityForResult(intent, 1);
                return true;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, BottomDialogActivity.class);
                intent.putExtra("TAG", TAG);
                intent.putExtra("OPERAFLAG", "NOUPLOAD");
                // The fields are set after the launch call, but the reply is only handled later in
                // onActivityResult, so they are filled in time.
                startActivityForResult(intent, 1);
                clickPosition = position;
                clickSize = Constant.uploadList.size();
                clickUid = Constant.uploadList.get(position).uid;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only operaFlag 0 is acted on; any other flag, or null data, changes nothing.
        if (data != null) {
            int flag = data.getIntExtra("operaFlag", -1);
            switch (flag) {
                case 0:
                    boolean isDelete = false;
                    for (int i = 0; i < Constant.uploadList.size(); i++) {
                        // The row is matched by clickUid rather than clickPosition, so if the
                        // shared list shifted while the dialog was open, a different row is not
                        // hit.
                        if (clickUid.equals(Constant.uploadList.get(i).uid)) {
                            // 取消操作
                            if (Constant.uploadList.get(i).mediaType != 0) {
                                showToast("该任务无法取消");
                            } else {
                                if (Constant.uploadList.get(i).type == 11) {
                                    //推送该任务已取消
                                    EventBus.getDefault().post("delete");
                                }
                                Constant.uploadList.remove(i);
                                showToast("上传已取消..");
                            }
                            break;
                        } else {
                            // Reached when the last entry checked does not match clickUid; the
                            // toast reports the task as already finished.
                            if (!isDelete) {
                                if (i == Constant.uploadList.size() - 1) {
                                    showToast("上传已完成,删除失败");
                                }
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
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


}
