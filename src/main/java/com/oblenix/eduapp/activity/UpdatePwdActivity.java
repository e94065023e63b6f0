/*
 * Lets the signed-in user change their password and then forces a fresh login. A tap on save reads
 * the three fields and checks them locally. If they pass, it disables the button and starts a
 * worker thread that posts the old and new passwords, with the stored account details, as JSON.
 * The reply becomes one of three message codes sent to myHandler, which runs on the main thread.
 * It clears the progress dialog, re-enables the button, and then either shows the failure text or
 * saves the new password, stops the service, closes the XMPP connection and returns to the login
 * screen.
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
 * <p>Title: UpdatePwdActivity</p>
 * <p>Description: 修改密码</p>
 */
public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = UpdatePwdActivity.class.getSimpleName();

    private EditText originalPwd, newPwd, confirmatNewPwd;
    private Button btn_back, btn_uppwd;

    private SharePreferenceUtil sp;

    /**
     * Captured from the fields on each save tap. jsonData reads originalPwdStr and newPwdStr on
     * the worker thread, and the handler later reads newPwdStr to store it.
     */
    private String originalPwdStr;
    private String newPwdStr;
    private String confirmatNewPwdStr;
    private String ChangeResult, ChangeMsg;

    /**
     * Message codes used only by myHandler; they only need to be distinct from one another.
     */
    private static final int NETWORK_ERR = 0X66;
    private static final int UPDATE_PWD_SUCCESS = 0X64;
    private static final int UPDATE_PWD_FAILURE = 0X65;

    /**
     * Set in onDestroy so that replies arriving after the screen is gone skip all view work.
     */
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingcenter_updatepwd);
        sp = getSharePreferenceUtil();
        initView();
    }

    /**
     * Created on the main thread while the activity is built, so handleMessage runs on the main
     * Looper and may touch views.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // removeCallbacksAndMessages in onDestroy drops only queued messages, and a worker
            // that is still running can post later. In that case a successful change still stores
            // the new password so the saved value matches the server.
            if (destroyed) {
                if (msg.what == UPDATE_PWD_SUCCESS) {
                    sp.setInputPassword(newPwdStr);// 保存新密码
                }
                return;
            }
            switch (msg.what) {
                case UPDATE_PWD_SUCCESS://更改成功，重新登录
                    progressDismiss();
                    btn_uppwd.setClickable(true);
                    // Saved before the connection is closed and all activities exit, so the new
                    // password is in preferences before LoginActivity starts.
                    sp.setInputPassword(newPwdStr);// 保存新密码
                    showToast("密码更改成功，请重新登录");
                    stopService();//停止服务、断开连接
                    // Closes the XMPP connection only when getConnection(0) reports one.
                    if (XmppConnectionManager.getInstance().getConnection(0) != null) {
                        XmppConnectionManager.getInstance().closeConnection();
                    }
                    ExitApplication.getInstance().exit();//清楚所有Activity
                    Intent intent = new Intent(context, LoginActivity.class);//跳转到登录页面
                    startActivity(intent);
                    break;
                case UPDATE_PWD_FAILURE://更改失败
                    progressDismiss();
                    btn_uppwd.setClickable(true);
                    showToast(ChangeMsg);
                    break;
                case NETWORK_ERR:
                    progressDismiss();
                    btn_uppwd.setClickable(true);
                    showToast("网络无连接");
                    break;
                default:
                    break;
            }
        }

    };

    public void initView() {
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_uppwd = (Button) findViewById(R.id.btn_uppwd);
        originalPwd = (EditText) findViewById(R.id.originalPwd);
        newPwd = (EditText) findViewById(R.id.newPwd);
        confirmatNewPwd = (EditText) findViewById(R.id.confirmatNewPwd);

        btn_back.setOnClickListener(this);
        btn_uppwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_uppwd:
                originalPwdStr = originalPwd.getText().toString();
                newPwdStr = newPwd.getText().toString();
                confirmatNewPwdStr = confirmatNewPwd.getText().toString();
                //判断网络
                if (NetWorkUtil.isNetworkAvailable(context)) {
                    // All four must hold to submit: the original password has at least 6
                    // characters, isPwd accepts both new entries, and the two entries are
                    // identical.
                    if (originalPwdStr.length() >= 6
                            && VerifyStringUtil.isPwd(newPwdStr)
                            && VerifyStringUtil.isPwd(confirmatNewPwdStr)
                            && newPwdStr.equals(confirmatNewPwdStr)) {
                        // Stays unclickable until myHandler handles the reply, which blocks a
                        // second request; each handler branch restores it.
                        btn_uppwd.setClickable(false);
                        progressShow("正在保存...");
                        new Thread(runnable).start();
                    } else {
                        // Works out which rule failed, checking the original password first. For
                        // example, an original of "abc" gives "原始密码不合法" and an empty original
                        // gives "请输入原始密码". With a valid original, an empty new field prompts for
                        // both, an entry that isPwd rejects reports them invalid, and two valid
                        // but different entries report the mismatch.
                        if (originalPwdStr.length() >= 6) {
                            if (newPwdStr.length() != 0
                                    && confirmatNewPwdStr.length() != 0) {
                                if (VerifyStringUtil.isPwd(newPwdStr)
                                        && VerifyStringUtil
                                        .isPwd(confirmatNewPwdStr)) {
                                    if (!newPwdStr.equals(confirmatNewPwdStr)) {
                                        showToast("新密码与确认密码须一致");
                                    }
                                } else {
                                    showToast("新密码或确认新密码不合法");
                                }
                            } else {
                                showToast("请输入新密码与确认新密码");
                            }
                        } else {
                            if (originalPwdStr.length() > 0) {
                                showToast("原始密码不合法");
                            } else {
                                showToast("请输入原始密码");
                            }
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

    /**
     * 提交修改请求，并根据返回结果通知 Handler
     **/
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Uses the same endpoint as the account change and runs on its own thread because the
            // call blocks. A null reply or one without "{" is shown as a network error.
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
        JSONObject job = new JSONObject();
        try {
            job.put("guid", sp.getGuid());
            // The account name comes from preferences, not from a field on this screen.
            job.put("username", sp.getLoginName());
            job.put("oldpwd", originalPwdStr);
            job.put("newpwd", newPwdStr);
            job.put("roleType", sp.getRole());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return String.valueOf(job);
    }

    /**
     * 解析返回结果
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
                i = UPDATE_PWD_SUCCESS;// 修改成功
            } else {
                i = UPDATE_PWD_FAILURE;// 修改失败
            }

            myHandler.sendEmptyMessage(i);

        } catch (JSONException e) {
            myHandler.sendEmptyMessage(UPDATE_PWD_FAILURE);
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
