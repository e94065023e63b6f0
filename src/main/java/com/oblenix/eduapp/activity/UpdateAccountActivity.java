/*
 * Lets the signed-in user change their personal account name and, on success, forces a fresh
 * login. A tap on save checks the text, disables the button and starts a worker thread. That
 * thread posts the name as JSON and turns the reply into one of three message codes sent to
 * myHandler. The handler runs on the main thread: it dismisses the progress dialog, re-enables the
 * button, and then either shows the failure text or stores the new name, stops the service, closes
 * the XMPP connection and returns to the login screen. accountStr is written in onClick and read
 * later by both the worker and the handler.
 */
package com.oblenix.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.oblenix.eduapp.application.ExitApplication;
import com.oblenix.eduapp.manager.XmppConnectionManager;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.VerifyStringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Title: UpdateAccountActivity</p>
 * <p>Description: 修改账号</p>
 */
public class UpdateAccountActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = UpdateAccountActivity.class.getSimpleName();

    private EditText account;
    private Button btn_back, btn_upaccount;

    private SharePreferenceUtil sp;

    private String accountStr;

    /**
     * Filled from the server reply by parseJsonData on the worker thread and read by myHandler;
     * ChangeMsg is the text shown when the change fails.
     */
    private String ChangeResult, ChangeMsg;

    /**
     * Message codes used only by myHandler; they only need to differ from one another.
     */
    private static final int NETWORK_ERR = 0X67;
    private static final int UPDATE_ACCOUNT_SUCCESS = 0X65;
    private static final int UPDATE_ACCOUNT_FAILURE = 0X66;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingcenter_updateaccountpwd);
        initView();
        initData();
    }

    /**
     * Set in onDestroy so that replies arriving after the screen is gone skip all view work.
     */
    private boolean destroyed;

    /**
     * Created while the activity is built on the main thread, so the no-argument Handler binds to
     * the main Looper and handleMessage may touch views.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // removeCallbacksAndMessages in onDestroy drops only messages already queued, and a
            // worker that is still running can post later, so the flag is checked as well. Even
            // then, a successful change still saves the new login name so that preferences match
            // the server.
            if (destroyed) {
                if (msg.what == UPDATE_ACCOUNT_SUCCESS) {
                    sp.setLoginName(accountStr);
                }
                return;
            }
            switch (msg.what) {
                case UPDATE_ACCOUNT_SUCCESS://更改成功，重新登录
                    progressDismiss();
                    // Stored before the connection is closed and all activities exit, so the new
                    // name is already in preferences when LoginActivity starts.
                    sp.setLoginName(accountStr);
                    btn_upaccount.setClickable(true);
                    showToast("账号更改成功，请重新登录");
                    stopService();//停止服务、断开连接
                    // getConnection(0) is checked first so that closeConnection is called only
                    // when a connection exists.
                    if (XmppConnectionManager.getInstance().getConnection(0) != null) {
                        XmppConnectionManager.getInstance().closeConnection();
                    }
                    ExitApplication.getInstance().exit();//清楚所有Activity
                    Intent intent = new Intent(context, LoginActivity.class);//跳转到登录页面
                    startActivity(intent);
                    break;
                case UPDATE_ACCOUNT_FAILURE://更改失败
                    progressDismiss();
                    btn_upaccount.setClickable(true);
                    showToast(ChangeMsg);
                    break;
                case NETWORK_ERR:
                    progressDismiss();
                    btn_upaccount.setClickable(true);
                    showToast("网络无连接");
                    break;
                default:
                    break;
            }
        }

    };

    public void initView() {
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_upaccount = (Button) findViewById(R.id.btn_upaccount);
        account = (EditText) findViewById(R.id.account);

        btn_back.setOnClickListener(this);
        btn_upaccount.setOnClickListener(this);
    }

    public void initData() {
        sp = getSharePreferenceUtil();

        // Pre-fills the field with the stored login name so the user edits the current account.
        account.setText(sp.getLoginName());// 设置登录账号
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_upaccount:
                accountStr = account.getText().toString();

                // 判断网络
                if (NetWorkUtil.isNetworkAvailable(context)) {
                    if (accountStr.length() > 0 && VerifyStringUtil.isPersonalAccount(accountStr)) {
                        // Stays unclickable until myHandler handles a reply, which blocks a second
                        // request while one is in flight; every handler branch restores it.
                        btn_upaccount.setClickable(false);
                        progressShow("正在保存...");
                        new Thread(runnable).start();
                    } else {
                        // Example: an empty field shows the "required" toast, while "a" fails
                        // isPersonalAccount and shows the format rule instead.
                        if (accountStr.length() == 0) {
                            showToast("个性账号必填");
                        } else if (!VerifyStringUtil.isPersonalAccount(accountStr)) {
                            showToast("个性账号为数字或字母组成的2-16位字符，但不能为10位字符");
                        }
                    }
                } else {
                    showToast("网络无连接");
                }
                break;

            default:
                break;
        }
    }

    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Runs on its own thread because the network call blocks. A null reply or one with no
            // "{" is treated as a network failure, and anything else goes to parseJsonData.
            String url = DataConstant.HttpUrl + DataConstant.UPDATE_ACCOUNTPWD;
            String result = NetworkTool.postDataClient(url, jsonData());
            Log.i(TAG, "result：" + result);
            System.out.println("result：" + result);
            if (result != null && result.contains("{")) {
                parseJsonData(result);
            } else {
                myHandler.sendEmptyMessage(NETWORK_ERR);
            }
        }
    };

    /**
     * 构造提交的请求数据
     *
     * @return
     */
    public String jsonData() {
        // Account changes use the same endpoint as password changes: both password fields are sent
        // empty and only username carries the new value.
        JSONObject job = new JSONObject();
        try {
            job.put("guid", sp.getGuid());
            job.put("username", accountStr);
            job.put("oldpwd", "");
            job.put("newpwd", "");
            job.put("roleType", sp.getRole());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return String.valueOf(job);
    }

    /**
     * 解析
     *
     * @param jsonData
     */
    public void parseJsonData(String jsonData) {
        int i = 0;
        try {
            JSONObject job = new JSONObject(jsonData);
            ChangeMsg = job.getString("ChangeMsg");
            ChangeResult = job.getString("ChangeResult");

            // Substring test: "true" succeeds and "false" fails. Malformed JSON or a missing key
            // throws and is reported as a failure.
            if (ChangeResult.contains("true")) {
                i = UPDATE_ACCOUNT_SUCCESS;// 修改成功
            } else {
                i = UPDATE_ACCOUNT_FAILURE;// 修改失败
            }

            myHandler.sendEmptyMessage(i);

        } catch (JSONException e) {
            myHandler.sendEmptyMessage(UPDATE_ACCOUNT_FAILURE);
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
