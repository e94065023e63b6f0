/*
 * Collects a problem description and a contact entry, posts them as JSON feedback on a background
 * thread, and reports the outcome through a main-thread Handler. onClick starts myRunnable only
 * when both fields have text. The runnable builds the body with feedBackData, posts it, and sends
 * POST_SUCCESS or POST_FAILURE to handler. The handler then dismisses the progress dialog and
 * shows a toast. The back button and system back follow one rule: if any text has been entered a
 * confirmation dialog is shown, otherwise the screen closes.
 */
package com.oblenix.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHelpActivity extends BaseActivity implements View.OnClickListener{

    private Button btn_back,btn_ok;
    private TextView autoFind,FAQuestion;
    private EditText questionET,callET;

    /**
     * Message codes passed from myRunnable to handler.
     */
    private static final int POST_SUCCESS=1,POST_FAILURE=2;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_RESIZE shrinks the layout when the soft keyboard opens, and STATE_HIDDEN keeps
        // the keyboard closed when the screen first appears.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.setContentView(R.layout.login_help);

        this.initView();
    }

    /**
     * Must run after setContentView, because findViewById looks views up in the inflated layout.
     * All four clickable views are routed to onClick.
     */
    public void initView(){

        btn_back=(Button)this.findViewById(R.id.btn_back);
        btn_ok=(Button)this.findViewById(R.id.btn_ok);
        questionET=(EditText)this.findViewById(R.id.question);
        callET=(EditText)this.findViewById(R.id.call);
        autoFind=(TextView)this.findViewById(R.id.autoFind);
        FAQuestion=(TextView)this.findViewById(R.id.FAQuestion);

        btn_back.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        autoFind.setOnClickListener(this);
        FAQuestion.setOnClickListener(this);

    }

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                // Text in either field is enough to ask for confirmation, so a half-filled form is
                // not dropped without asking.
                if(questionET.getText().toString().length()>0||callET.getText().toString().length()>0){
                    ToastUtil.showBackDialog(context,this);
                }else{
                    this.finish();
                }
                break;

            case R.id.autoFind:
                startActivity(new Intent(context,LoginHelpAutoFindActivity.class));
                break;

            case R.id.FAQuestion:
                Intent helpIntent = new Intent();
                helpIntent.setClass(context, LoginHelpFAQuestionActivity.class);
                this.startActivity(helpIntent);
                break;

            case R.id.btn_ok:
                // Both fields are required. For example, a filled description with an empty
                // contact shows a toast and sends nothing.
                if(questionET.getText().toString().length()>0&&callET.getText().toString().length()>0){
                    progressShow("正在提交...");
                    // The network call runs off the main thread, and its result comes back only as
                    // a message to handler.
                    new Thread(myRunnable).start();
                }else{
                    this.showToast("请将问题描述、手机号/QQ号填写完整");
                }
                break;
        }
    }

    /**
     * Builds the request body: content is the description behind a fixed prefix, and prtName
     * carries the contact text. If a JSONException occurs, the stack trace is printed and the
     * object built so far is still returned.
     */
    public String feedBackData(){
        JSONObject job=new JSONObject();
        try{
            job.put("content","【手机APP-Android-帮助中心】"+questionET.getText().toString());

            job.put("prtGuid", "00000000-0000-0000-0000-000000000000");
            job.put("prtName",callET.getText().toString());

        }catch (JSONException e){
            e.printStackTrace();
        }

        // String.valueOf calls toString on the object, which gives compact JSON text.
        return String.valueOf(job);
    }

    @Override
    public void onBackPressed() {
        // Same confirmation rule as the on-screen back button.
        if(questionET.getText().toString().length()>0||callET.getText().toString().length()>0){
            ToastUtil.showBackDialog(context,this);
        }else{
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops any queued result message, so a post that finishes after destruction does not
        // touch views.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Created during activity construction, so it handles messages on the main thread and may
     * update views there.
     */
    public Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what){
                case POST_SUCCESS:
                    btn_ok.setClickable(true);
                    // Clearing both fields on success means a later back press closes the screen
                    // without the dialog.
                    questionET.setText("");
                    callET.setText("");
                    progressDismiss();
                    showToast("问题已提交，我们会尽快为您处理");
                    break;

                case POST_FAILURE:
                    btn_ok.setClickable(true);
                    progressDismiss();
                    showToast("提交失败，稍后重试");
                    break;
            }
        }
    };

    Runnable myRunnable=new Runnable() {
        @Override
        public void run() {
            String url = DataConstant.HttpUrl + DataConstant.SaveFeedBack;
            String jsonData=feedBackData();
            String httpPostData=NetworkTool.postDataClient(url,jsonData);
            // Success is any reply that contains "true" anywhere. A null reply, or any other text,
            // is treated as failure.
            if(httpPostData!=null&&httpPostData.contains("true")){
                handler.sendEmptyMessage(POST_SUCCESS);
            }else{
                handler.sendEmptyMessage(POST_FAILURE);
            }
        }
    };
}
