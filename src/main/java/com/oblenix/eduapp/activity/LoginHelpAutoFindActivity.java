/*
 * Runs a two-step password reset. First it requests a verification code for a name and phone
 * number, then it submits that code to reset the password. Each network call runs a Runnable on a
 * new Thread and reports back to myHandler on the main thread with a message code. A successful
 * code request starts MyTask, which ticks once a second to drive the countdown on the code button
 * until the inputs unlock again. SendMsg, SendResult, elapsedTime, isTask and task are shared
 * between the worker threads and the handler.
 */
package com.oblenix.eduapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.DataConstant;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHelpAutoFindActivity extends BaseActivity implements View.OnClickListener{

    private Button btn_back,btn_getVerifiyCode,btn_submit;
    private EditText userName,userTel,verifiyCode;
    private TextView verifiyCodeInfo;
    /**
     * Milliseconds since the countdown started. MyTask increases it, and the handler resets it to
     * 0 once the limit is passed.
     */
    private int elapsedTime=0;
    /**
     * Loop flag for MyTask. The handler sets it true when a code is sent; it is set false when the
     * countdown ends and in onDestroy.
     */
    private boolean isTask = false;
    private MyTask task;
    /**
     * Filled by parseJsonData from the code-request reply. SendMsg is also set directly when the
     * request fails, and it is shown as the error toast.
     */
    private String SendMsg,SendResult;

    /**
     * Codes 100–102 cover the code request and the countdown ticks; codes 103–105 are the three
     * reset outcomes.
     */
    private static final int GETVERIFIYCODE_OK=100,GETVERIFIYCODE_ERR=101,UPDATE_BUTTON_TEXT=102,
    RESETPWD_OK=103,RESETPWD_FALSE=104,RESETPWD_ERR=105;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_help_autofind);
        initView();
    }

    public void initView(){

        userName=(EditText)this.findViewById(R.id.userName);
        userTel=(EditText)this.findViewById(R.id.userTel);
        verifiyCode=(EditText)this.findViewById(R.id.verifiyCode);
        verifiyCodeInfo=(TextView)this.findViewById(R.id.verifiyCodeInfo);
        btn_back=(Button)this.findViewById(R.id.btn_back);
        btn_getVerifiyCode=(Button)this.findViewById(R.id.btn_getVerifiyCode);
        btn_submit=(Button)this.findViewById(R.id.btn_submit);

        verifiyCodeInfo.setVisibility(View.GONE);

        btn_back.setOnClickListener(this);
        btn_getVerifiyCode.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                this.finish();
                break;

            case R.id.btn_submit:
                if(userName.getText().toString().length()>0&&userTel.getText().toString().length()>0&&
                        verifiyCode.getText().toString().length()>0){
                    // The code field and submit button stay locked until the handler receives one
                    // of the three reset results.
                    verifiyCode.setEnabled(false);
                    btn_submit.setClickable(false);
                    progressShow("数据验证中...");
                    new Thread(resetPwdRunnable).start();
                }else{
                    this.showToast("姓名、手机号、验证码必填");
                }
                break;

            case R.id.btn_getVerifiyCode:
                if(userName.getText().toString().length()>0&&
                        userTel.getText().toString().length()>0){
                    // Name and phone stay locked from here on. They are unlocked only in the
                    // GETVERIFIYCODE_ERR branch or when the countdown ends.
                    userName.setEnabled(false);
                    userTel.setEnabled(false);
                    btn_getVerifiyCode.setClickable(false);
                    new Thread(getVerifiyCodeRunnable).start();
                }else{
                    this.showToast("姓名、手机号必填");
                }

                break;
        }
    }

    /**
     * Builds the code-request body: the value returned by TelephonyManager.getDeviceId is sent as
     * markCode, along with the name and phone text.
     */
    public String jsonData(){
        TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        String szImei=TelephonyMgr.getDeviceId();

        JSONObject job=new JSONObject();
        try{
            job.put("markCode",szImei);
            job.put("name",userName.getText().toString());
            job.put("tel",userTel.getText().toString());

        }catch (JSONException e){
            e.printStackTrace();
        }
        return String.valueOf(job);
    }

    Runnable getVerifiyCodeRunnable=new Runnable() {
        @Override
        public void run() {
            // Code-request endpoint path, added to the shared base URL.
            String url = DataConstant.HttpUrl + "EmailInfo/SendVerifyCode";
            String jsonData=jsonData();
            String httpPostData=NetworkTool.postDataClient(url,jsonData);
            // A null response, or one without "{", counts as a failed request and unlocks the inputs.
            if(httpPostData!=null&&httpPostData.contains("{")){
                parseJsonData(httpPostData);
                // Matched by substring, so any SendResult containing "true" counts as sent. If
                // parsing failed, SendResult keeps its earlier value, or null, which leads to the
                // error branch.
                if(SendResult!=null&&SendResult.contains("true")){
                    myHandler.sendEmptyMessage(GETVERIFIYCODE_OK);
                }else{
                    myHandler.sendEmptyMessage(GETVERIFIYCODE_ERR);
                }
            }else{
                SendMsg="数据请求失败，稍后重试";
                myHandler.sendEmptyMessage(GETVERIFIYCODE_ERR);
            }
        }
    };

    Runnable resetPwdRunnable=new Runnable() {
        @Override
        public void run() {
            // Password-reset endpoint path, added to the shared base URL.
            String url=DataConstant.HttpUrl+"PersonInfo/ResetPassword";
            String postJsonData=postJsonData();
            String httpPostData=NetworkTool.postDataClient(url,postJsonData);

            // These three checks are tried in order. Only the first matching word sends a message.
            if(httpPostData!=null){
                if(httpPostData.contains("true")){
                    myHandler.sendEmptyMessage(RESETPWD_OK);
                }else if(httpPostData.contains("false")){
                    myHandler.sendEmptyMessage(RESETPWD_FALSE);
                }else if(httpPostData.contains("err")){
                    myHandler.sendEmptyMessage(RESETPWD_ERR);
                }
            }else{
                myHandler.sendEmptyMessage(RESETPWD_FALSE);
            }
        }
    };

    /**
     * Reads two string fields from the reply. If a key is missing, getString throws, and that
     * field and any after it keep their old values.
     */
    public void parseJsonData(String sourceJsonData){
        try{
            JSONObject job=new JSONObject(sourceJsonData);
            SendMsg = job.getString("SendMsg");
            SendResult = job.getString("SendResult");

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Reset body: the typed code plus the name and phone, which are read again from the fields.
     */
    public String postJsonData(){
        JSONObject job=new JSONObject();
        try{
            job.put("verifyCode",verifiyCode.getText().toString());
            job.put("name",userName.getText().toString());
            job.put("tel",userTel.getText().toString());

        }catch (JSONException e){
            e.printStackTrace();
        }
        return String.valueOf(job);
    }

    @Override
    protected void onDestroy() {
        // Removes any posts of either Runnable still queued on myHandler before the screen is torn
        // down.
        myHandler.removeCallbacks(getVerifiyCodeRunnable);
        myHandler.removeCallbacks(resetPwdRunnable);
        // Clearing isTask ends the MyTask loop. The interrupt wakes it from sleep so it exits
        // promptly, and removeMessages drops any queued ticks so none updates views after
        // destruction.
        isTask = false;
        if (task != null) {
            task.interrupt();
        }
        myHandler.removeMessages(UPDATE_BUTTON_TEXT);
        super.onDestroy();
    }

    /**
     * Each pass adds 1000 ms, posts one UPDATE_BUTTON_TEXT, then sleeps one second. An interrupt
     * during sleep is caught, and the loop then checks isTask again.
     */
    public class MyTask extends Thread {
        public void run() {
            while (isTask) {
                elapsedTime += 1000;
                myHandler.sendEmptyMessage(UPDATE_BUTTON_TEXT);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    Handler myHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case GETVERIFIYCODE_OK:
                    // No countdown thread is started if the screen is already closing.
                    if (isFinishing()) {
                        break;
                    }
                    verifiyCodeInfo.setVisibility(View.VISIBLE);
                    // isTask is set before start so the new thread's loop condition holds on its
                    // first check.
                    isTask=true;
                    task = new MyTask();
                    task.start();
                    break;

                case GETVERIFIYCODE_ERR:
                    showToast(SendMsg);
                    // Puts the form back to how it was before the request: inputs unlocked, info
                    // hidden, button text reset.
                    verifiyCodeInfo.setVisibility(View.GONE);
                    userName.setEnabled(true);
                    userTel.setEnabled(true);
                    btn_getVerifiyCode.setClickable(true);
                    btn_getVerifiyCode.setText("获取验证码");
                    break;

                case UPDATE_BUTTON_TEXT:
                    // 180-second countdown before a new code can be requested
                    if (elapsedTime > 180000) {
                        // Clearing isTask stops MyTask after its current sleep. elapsedTime goes
                        // back to 0 so the next countdown starts fresh.
                        isTask = false;
                        myHandler.removeCallbacks(task);
                        elapsedTime = 0;
                        userName.setEnabled(true);
                        userTel.setEnabled(true);
                        btn_getVerifiyCode.setClickable(true);
                        btn_getVerifiyCode.setText("重新获取验证码");
                        verifiyCodeInfo.setVisibility(View.GONE);
                    } else {
                        // Worked example: the first tick arrives with 1000 ms, giving 180 - 1 + 1
                        // = 180. At 180000 ms it shows 1. The next tick, at 181000 ms, passes the
                        // limit and takes the branch above.
                        btn_getVerifiyCode.setText((180 - elapsedTime / 1000 + 1) + "秒后可重新获取验证码");
                    }
                    break;

                case RESETPWD_OK:
                    // On success the form is cleared and the screen closes.
                    progressDismiss();
                    userName.setText("");
                    userTel.setText("");
                    verifiyCode.setText("");
                    verifiyCode.setEnabled(true);
                    btn_submit.setClickable(true);
                    showToast("系统已将你的密码重置为6个8，请及时登录修改");
                    finish();
                    break;

                case RESETPWD_FALSE:
                    // Reached when the reply contains "false" but not "true", or when the reply is
                    // null.
                    progressDismiss();
                    verifiyCode.setEnabled(true);
                    btn_submit.setClickable(true);
                    showToast("密码重置失败，请重试");
                    break;

                case RESETPWD_ERR:
                    // Reached only when the reply contains "err" but neither "true" nor "false".
                    progressDismiss();
                    verifiyCode.setEnabled(true);
                    btn_submit.setClickable(true);
                    showToast("验证码错误");
                    break;
            }
        }
    };
}
