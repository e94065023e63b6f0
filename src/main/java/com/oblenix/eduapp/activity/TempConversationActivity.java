/*
 * Shows an incoming app message in a small window that can appear over the lock screen and wake
 * the display, and lets some recipients reply to it. initData takes the sender, content, count and
 * ids from intent extras. It runs again when a NEWSTIPS_ACTION broadcast arrives while
 * Constant.isMsgDialogClosed is 1, so a newer message replaces the shown one in place. Sending
 * builds a JSON reply in feedBackData, posts it on a worker thread with
 * NetworkTool.postDataClient, and reports back to handler with POST_SUCCESS or POST_FAILURE. The
 * receiver registered in onCreate is unregistered in onDestroy, which also resets the shared flag
 * to 0.
 */
package com.oblenix.eduapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 临时会话窗口
 */
public class TempConversationActivity extends BaseActivity implements View.OnClickListener {

    private TextView content;

    private TextView num;

    private EditText replyContent;
    private LinearLayout replyLayout;
    private ImageView closeBtn;
    private Button sendBtn;

    /**
     * Details of the message being shown: sendGuid becomes the reply's recipient and smsGuid the
     * id of the message being answered.
     */
    private String sendGuid;
    private String sendName;
    /**
     * Sender category code from the intent. It decides whether replying is allowed and, once
     * remapped in feedBackData, becomes the reply's reciveObj.
     */
    private int sendObj;
    private String smsGuid;
    private String contentStr;
    private String replyContentStr;
    private int number;

    private SharePreferenceUtil sp;

    private static final int POST_SUCCESS = 1;
    private static final int POST_FAILURE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the window show above the keyguard and switch the screen on when it
        // opens.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_temp_conversation);
        sp = getSharePreferenceUtil();
        initView();
        initData(getIntent());
        registbroadcast();
    }

    public void initView() {
        content = (TextView) findViewById(R.id.content);
        num = (TextView) findViewById(R.id.num);
        replyContent = (EditText) findViewById(R.id.replyContent);
        sendBtn = (Button) findViewById(R.id.sendBtn);
        closeBtn = (ImageView) findViewById(R.id.closeBtn);
        replyLayout = (LinearLayout) findViewById(R.id.replyLayout);

        sendBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
    }

    public void initData(Intent intent) {
        sendGuid = intent.getStringExtra("sendGuid");
        sendName = intent.getStringExtra("sendName");
        contentStr = intent.getStringExtra("content");
        number = intent.getIntExtra("num", 0);
        sendObj = intent.getIntExtra("sendObj", 0);
        smsGuid = intent.getStringExtra("smsGuid");
        // A missing or empty sender name leaves all views as they were, though the fields above
        // are still overwritten with the new extras.
        if (sendName != null && sendName.length() > 0) {
            if (contentStr != null && contentStr.length() > 0) {
                content.setText(sendName + "：" + contentStr);
            }
            // A count of 0, the default when the extra is absent, leaves num untouched.
            if (number > 0) {
                num.setText(" " + number);
            }
            // Since && binds tighter than ||, this reads (role 6 and sendObj 3 to 6) or sendObj 6.
            // For example, role 2 with sendObj 6 shows the reply box, role 2 with sendObj 3 hides
            // it, and role 6 with sendObj 4 shows it.
            if (sp.getRole() == 6
                    && (sendObj == 3 || sendObj == 4 || sendObj == 5 || sendObj == 6)
                    || (sendObj == 6)) {
                replyLayout.setVisibility(View.VISIBLE);
            } else {
                replyLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.closeBtn:
            finish();
            break;
        case R.id.sendBtn:
            replyContentStr = replyContent.getText().toString();
            if (replyContentStr.length() > 0) {
                // The button stays disabled until handler gets a result, so a second tap cannot
                // start a duplicate send; both outcomes turn it back on.
                sendBtn.setClickable(false);
                new Thread(myRunnable).start();
            } else {
                showToast("回复内容不为空");
            }
            break;
        }
    }

    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // 获取web服务数据成功标志
            case POST_SUCCESS:
                sendBtn.setClickable(true);
                content.setText("");
                showToast("已发送");
                // After a successful reply the window closes; on failure it stays open with the
                // reply text kept for a retry.
                finish();
                break;
            // 获取web服务数据失败标志
            case POST_FAILURE:
                sendBtn.setClickable(true);
                showToast("发送失败，请重试");
                break;
            }
        }
    };

    /**
     * 开启网络线程获取webservice数据
     */
    Runnable myRunnable = new Runnable() {
        public void run() {

            String http = DataConstant.HttpUrl + "EmailInfo/SendAppMsg";
            System.out.println("发App消息" + "====" + "url:" + http);
            String jsonFeedBacks = feedBackData();
            System.out.println("发App消息" + "====" + "jsonData:" + jsonFeedBacks);
            // 执行请求得到返回值
            String result = NetworkTool.postDataClient(http, jsonFeedBacks);
            System.out.println("发App消息" + "====" + "result:" + result);

            // Success is any response containing "true" as a substring.
            if (result.contains("true")) {
                handler.sendEmptyMessage(POST_SUCCESS);
            } else {
                handler.sendEmptyMessage(POST_FAILURE);
            }

        }
    };

    public String feedBackData() {
        JSONObject job = new JSONObject();
        try {
            job.put("guid", sp.getGuid());
            job.put("name", sp.getName());
            job.put("schGuid", sp.getSchGuid());
            job.put("content", replyContentStr);
            job.put("roleType", sp.getRole());
            // Maps the sender category to the reply's recipient category: 3 and 5 become 3, 4
            // becomes 2, 6 becomes 4, and any other value passes through. The 6 check must follow
            // the 4 check; in the opposite order 6 would become 4 and then 2.
            int reciveObj = sendObj;
            if (reciveObj == 3 || reciveObj == 5) {
                reciveObj = 3;
            }
            if (reciveObj == 4) {
                reciveObj = 2;
            }
            if (reciveObj == 6) {
                reciveObj = 4;
            }
            job.put("reciveObj", reciveObj);
            // The reply is addressed to the original sender and carries the original message id.
            job.put("reciveGuid", sendGuid);
            job.put("replyGuid", smsGuid);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // String.valueOf on the JSONObject yields its JSON text; if a put throws, the keys added
        // before it are still returned.
        return String.valueOf(job);
    }

    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The update only happens while Constant.isMsgDialogClosed equals 1; this class only
            // ever sets it to 0, in onDestroy.
            if (action.equals(Constant.NEWSTIPS_ACTION) && Constant.isMsgDialogClosed == 1) {
                initData(intent);
            }
        }
    };

    /**
     * 注册广播
     */
    public void registbroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.NEWSTIPS_ACTION);
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Resets the shared flag before unregistering. The receiver registered in onCreate is
        // unregistered here, so it does not outlive the activity.
        Constant.isMsgDialogClosed = 0;
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

}
