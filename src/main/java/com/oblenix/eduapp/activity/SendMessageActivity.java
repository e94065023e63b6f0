/*
 * Runs the message-compose screen: preferences decide which controls and receiver options each
 * role sees, the user picks receivers, an optional reservation time or a draft, and the message or
 * a draft is posted to the server. An action_addPerson broadcast maps the label at
 * Constant.albumPosition to receiveObj and may open SendMsgAddPersonActivity, whose picks return
 * through Constant.tempMsgReceivers in onActivityResult or a MSGPERSONOK_ACTION broadcast. Sending
 * and draft saving run on new threads that build JSON from the fields and report to handler with
 * codes 101 to 104; handler re-enables the button that started the work and resets the form on
 * success.
 */
package com.oblenix.eduapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.entity.Child;
import com.oblenix.eduapp.entity.Draftbox;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.ToastUtil;
import com.oblenix.eduapp.view.CustomSpinner;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信撰写
 */
public class SendMessageActivity extends BaseActivity implements View.OnClickListener,
        CheckBox.OnCheckedChangeListener,TextWatcher{
    /**
     * Spinner labels. receiveObjectArray is built per role in initData and rebuilt when the
     * ordinary or urgent radio is clicked, and its label at Constant.albumPosition decides
     * receiveObj.
     */
    private String[] sendModeArray, receiveObjectArray;
    private Button btn_cancel, btn_send, btn_msgSaveDraft, btn_selectDraft;
    private CheckBox ck_msgOrder;
    private EditText msgContent, orderTime;
    private TextView msgReceiver, msgInputText, msgLimitText, myQM, schQM, myQMText, schQMText;
    private CustomSpinner sendModeSpinner, recObjectSpinner;
    private LinearLayout sendModeLayout, rGroup;
    private RadioButton ordinaryMsg, urgentMsg;
    private String tabFlag;  //判断界面是呈现tabHost形式还是一般形式
    /**
     * Recorded into Constant.ACTIVITYNAME on every onPause.
     */
    private Class ACTIVITY_TAG = getClass();
    private String TAG = SendMessageActivity.class.getSimpleName();
    private String mFlag;  //判断界面是呈现无标题栏的方式
    private RelativeLayout titleBarLayout;
    /**
     * Assigned in initData; every later read of role, quotas and signatures goes through it.
     */
    private SharePreferenceUtil sp = null;  //SharePreferences的引用
    /**
     * Time of initData in the pattern yyyy年MM月dd日 HH:mm. It is the default reservation time, the
     * value the form resets to after a send or draft save, and the starting value handed to the
     * date-time dialog.
     */
    private String initStartDateTime = null;
    private CharSequence temp;  //监听前的文本
    private int editStart, editEnd;  //editStart：要监听edit的起始位置;editEnd:要监听edit的停止位置
    /**
     * Written by the send thread from the server reply and read by handler when it gets 101.
     */
    private String SendMsg, SendResult;  //JSON数据中SendMsg，SendResult的参数
    private static final int SELECT_DRAFT = 1;  //请求码：“选择草稿”
    private static final int SELECT_RECOBJ = 2; //请求码：“选择幼儿或教工”
    /**
     * draftGuid comes from a draft chosen in DraftBoxActivity and is sent with the message.
     * tempGuids and tempNames are the comma-joined picks from the receiver picker, and msgData
     * copies tempGuids into stuGuids or teaGuids according to receiveObj.
     */
    private String draftGuid = "", stuGuids = "", teaGuids = "", tempGuids = "", tempNames = "";
    private int sendType = 5;  //发送方式(1:客户端;2:综合;3:短信;默认值为5)
    private int receiveObj = -1; //接收对象(未选择为-1，幼儿为0，教工为1，教工群组为2，幼儿群组为3，新生为4，全体/全班幼儿为5，全体教工为6)
    private int modelType = 0;  //模板类型(0：普通短信，1：紧急短信)

    /**
     * Created as a field while the activity is built on the main thread, so the worker runnables
     * use it to get results back onto the UI thread. Codes: 101 send succeeded, 102 send failed,
     * 103 draft saved, 104 draft save failed. Each code re-enables the button that onClick
     * disabled.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    btn_send.setClickable(true);
                    if (mFlag==null){
                        progressDismiss();
                    }
                    // SendMsg is the server's text from a JSON reply, or empty when the reply was
                    // a bare true.
                    if (SendMsg.length()>0){
                        showToast("发送成功【"+ SendMsg +"】");
                    }else{
                        showToast("发送成功");
                    }

                    // The form is reset for the next message: receiver label and content are
                    // emptied, reservation is switched off with the time back at
                    // initStartDateTime, and the shared receiver list is cleared.
                    msgReceiver.setText("");
                    msgContent.setText("");
                    ck_msgOrder.setChecked(false);
                    orderTime.setText(initStartDateTime);
                    orderTime.setEnabled(false);
                    orderTime.setClickable(false);
                    Constant.msgReceivers.clear();
                    break;
                case 102:
                    btn_send.setClickable(true);
                    if (mFlag==null){
                        progressDismiss();
                    }
                    showToast("发送失败,稍后重试");
                    break;
                case 103:
                    // A saved draft resets the same fields as a send but leaves
                    // Constant.msgReceivers untouched.
                    btn_msgSaveDraft.setClickable(true);
                    showToast("已存为草稿");
                    msgReceiver.setText("");
                    msgContent.setText("");
                    ck_msgOrder.setChecked(false);
                    orderTime.setText(initStartDateTime);
                    orderTime.setEnabled(false);
                    orderTime.setClickable(false);
                    break;
                case 104:
                    btn_msgSaveDraft.setClickable(true);
                    showToast("存储失败,稍后重试");
                    break;
            }
        }
    };

    /**
     * Runs on its own thread, started from sendMessage. A reply containing { is parsed as JSON and
     * counts as success when SendResult contains true. Any other reply succeeds only if it is
     * exactly true. A null payload from msgData or a JSON error is reported as 102.
     */
    Runnable sendMessageRunnable = new Runnable() {
        @Override
        public void run() {
            String sendUrl = DataConstant.HttpUrl + "EmailInfo/SendSms";
            String data = msgData();
            Log.i("SendMessageActivity", "提交短信数据："+data);
            if (data == null) {
                handler.sendEmptyMessage(102);
                return;
            }
            String result =  NetworkTool.postDataClient(sendUrl,data);
            Log.i("SendMessageActivity", "短信发送返回result："+result);
            if (result.contains("{")){
                try {
                    JSONObject job = new JSONObject(result);
                    SendMsg = job.getString("SendMsg");
                    SendResult = job.getString("SendResult");
                    if (SendResult.contains("true")) {
                        handler.sendEmptyMessage(101);
                    } else {
                        handler.sendEmptyMessage(102);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(102);
                }
            }else{
                if (result.equals("true")){
                    SendMsg = "";
                    handler.sendEmptyMessage(101);
                }else{
                    handler.sendEmptyMessage(102);
                }
            }
        }
    };
    /**
     * Runs on its own thread from the save-draft button. Any reply containing OK counts as saved
     * (103); anything else gives 104.
     */
    Runnable saveDraftRunnable = new Runnable() {
        @Override
        public void run() {
            String saveDraftUrl = DataConstant.HttpUrl + "EmailInfo/SaveDraft";
            String draftJosnData = draftJosnData();
            String responseStr = NetworkTool.postMsgData(draftJosnData, saveDraftUrl);
            Log.i(TAG, "save draft response:" + responseStr);
            if (responseStr.contains("OK")) {
                handler.sendEmptyMessage(103);
            } else {
                handler.sendEmptyMessage(104);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置软件盘自动调整
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.messagecenter_sendmessage);
        // The receiver must be registered before a broadcast can arrive; onDestroy unregisters it.
        registerBroadcast();
        initView();
        initData();

    }

    public void initView() {
        // An mFlag of NO_TITLE hides the title bar, and any non-null mFlag suppresses the progress
        // dialog while sending. A TAB_FLAG value changes the last argument given to the spinners'
        // setList.
        mFlag = this.getIntent().getStringExtra("NO_TITLE");
        tabFlag = this.getIntent().getStringExtra("TAB_FLAG");
        titleBarLayout = (RelativeLayout) this.findViewById(R.id.titleBarLayout);
        if (mFlag != null && mFlag.equals("NO_TITLE")) {
            titleBarLayout.setVisibility(View.GONE);
        }
        btn_cancel = (Button) this.findViewById(R.id.btn_cancel);
        btn_send = (Button) this.findViewById(R.id.btn_send);
        msgReceiver = (TextView) this.findViewById(R.id.etMsgReceiver);
        msgContent = (EditText) this.findViewById(R.id.etMsgContent);
        ck_msgOrder = (CheckBox) this.findViewById(R.id.ck_msgOrder);
        orderTime = (EditText) this.findViewById(R.id.inputDate);
        btn_msgSaveDraft = (Button) this.findViewById(R.id.btn_msgSaveDraft);
        btn_selectDraft = (Button) this.findViewById(R.id.btn_selectDraft);
        rGroup = (LinearLayout) this.findViewById(R.id.msgType);
        ordinaryMsg = (RadioButton) this.findViewById(R.id.ordinaryMsg);
        urgentMsg = (RadioButton) this.findViewById(R.id.urgentMsg);
        msgLimitText = (TextView) this.findViewById(R.id.msgLimitText);
        msgInputText = (TextView) this.findViewById(R.id.msgInputText);
        myQMText = (TextView) this.findViewById(R.id.myQMText);
        schQMText = (TextView) this.findViewById(R.id.schQMText);
        myQM = (TextView) this.findViewById(R.id.myQM);
        schQM = (TextView) this.findViewById(R.id.schQM);
        sendModeLayout = (LinearLayout) this.findViewById(R.id.sendModeLayout);
        sendModeSpinner = (CustomSpinner) this.findViewById(R.id.sendModeSpinner);
        recObjectSpinner = (CustomSpinner) this.findViewById(R.id.recObjectSpinner);
        // The reservation time field stays disabled until the checkbox is ticked; see
        // onCheckedChanged.
        orderTime.setEnabled(false);
        orderTime.setClickable(false);
        btn_cancel.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        msgContent.addTextChangedListener(this);
        orderTime.setOnClickListener(this);
        ck_msgOrder.setOnCheckedChangeListener(this);
        btn_msgSaveDraft.setOnClickListener(this);
        btn_selectDraft.setOnClickListener(this);
        ordinaryMsg.setOnClickListener(this);
        urgentMsg.setOnClickListener(this);
    }

    public void initData() {
        sp = getSharePreferenceUtil();
        // Role 3 with YxtJinji 1 is the only case that shows the ordinary/urgent choice.
        if (sp.getRole() == 3 && sp.getYxtJinji() == 1) {
            rGroup.setVisibility(View.VISIBLE);
        } else {
            rGroup.setVisibility(View.GONE);
        }
        // The send-mode spinner appears only for role 3 with YxtType 3, and msgData reads its
        // selection under the same condition. In every other case sendType keeps its field value.
        if (sp.getRole() == 3 && sp.getYxtType() == 3) {
            sendModeLayout.setVisibility(View.VISIBLE);
            sendModeArray = getResources().getStringArray(R.array.sendModeSpinner);
            if (tabFlag != null && tabFlag.equals("TAB_FLAG")) {
                sendModeSpinner.setList(sendModeArray, "发送方式", 0, this, 1);
            } else {
                sendModeSpinner.setList(sendModeArray, "发送方式", 0, this, 0);
            }
        } else {
            sendModeLayout.setVisibility(View.GONE);
        }
        // Receiver options depend on role. Role 3 gets school-wide and pick choices, and role 4
        // gets the whole class. Role 5 gets child picking only when YxtType is 0 or YxtSmsT is 1.
        // addPersonReceiver matches these labels by text, so a renamed label must also be renamed
        // there.
        if (sp.getRole() == 3) {
            receiveObjectArray = new String[]{"-请选择-", "全体幼儿", "全体教工", "选择幼儿",
                    "选择教工", "幼儿群组", "教工群组"};
        }
        if (sp.getRole() == 4) {
            receiveObjectArray = new String[]{"-请选择-", "全班幼儿", "选择幼儿", "幼儿群组", "教工群组"};
        }
        if (sp.getRole() == 5) {
            if (sp.getYxtType() == 0 || sp.getYxtSmsT() == 1) {
                receiveObjectArray = new String[]{"-请选择-", "选择幼儿", "幼儿群组", "教工群组"};
            }else{
                receiveObjectArray = new String[]{"-请选择-", "幼儿群组", "教工群组"};
            }

        }

        if (tabFlag != null && tabFlag.equals("TAB_FLAG")) {
            recObjectSpinner.setList(receiveObjectArray, "接收对象", 1, this, 1);
        } else {
            recObjectSpinner.setList(receiveObjectArray, "接收对象", 1, this, 0);
        }
        // The limit is shown next to the running count that afterTextChanged writes into
        // msgInputText.
        msgLimitText.setText(sp.getYxtMaxWordCount() + "");
        // The personal signature is shown only when YxtGxqm is 1 and the stored text is neither
        // empty nor the literal string null. msgData applies the same test before appending it.
        if(sp.getYxtGxqm() == 1 && !sp.getQingming().equals("null") && sp.getQingming().length() > 0){
            myQMText.setText(sp.getQingming());
        } else {
            myQM.setVisibility(View.GONE);
        }
        // The school sign is displayed in brackets. When counting, msgTotalCount adds its length
        // plus 2.
        if(sp.getYxtSign() != null && !sp.getYxtSign().equals("null") && sp.getYxtSign().length() > 0){
            schQMText.setText("["+sp.getYxtSign()+"]");
        } else {
            schQM.setVisibility(View.GONE);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        initStartDateTime = sdf.format(new Date());
        orderTime.setText(initStartDateTime);

    }

    //编辑框的内容发生改变之后的回调方法
    @Override
    public void afterTextChanged(Editable s) {
        // temp holds the text passed to the last onTextChanged, so its length is the current
        // content length. The billed count from msgTotalCount is what gets shown and compared with
        // the limit, not the raw length.
        editStart = msgContent.getSelectionStart();
        editEnd = msgContent.getSelectionEnd();
        int msgLastCount = msgTotalCount(temp.length());
        msgInputText.setText(msgLastCount + "");
        if (msgLastCount > sp.getYxtMaxWordCount()) {
            showToast("已经超过了字数限制");
            // Over the limit, the characters from just before the selection start up to the
            // selection end are removed. The text is then set again, which runs this watcher once
            // more on the shorter content, and the cursor is put back at the old start.
            s.delete(editStart - 1, editEnd);
            int tempSelection = editStart;
            msgContent.setText(s);
            msgContent.setSelection(tempSelection);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Saved for afterTextChanged, which runs after this and measures it.
        temp = s;
    }

    //添加按钮的点击事件
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // The shared receiver list is cleared before the branch, so it is emptied whether
                // or not the user then leaves through the dialog.
                Constant.msgReceivers.clear();
                if (msgReceiver.getText().toString().length() > 0
                        || msgContent.getText().toString().length() > 0) {
                    // When a receiver or content is present, the shared back dialog asks for
                    // confirmation instead of closing at once.
                    ToastUtil.showBackDialog(context, this);
                } else {
                    finish();
                }
                break;
            case R.id.btn_send:
                if (NetWorkUtil.isNetworkAvailable(context)) {
                    // Both checks use the visible text. The receiver label is filled only by the
                    // picker or by a whole-group choice.
                    if (msgReceiver.getText().toString().length() <= 0 || msgContent.getText().toString().length() <= 0) {
                        showToast("短信接收人及内容不能为空");
                        return;
                    }
                    // The send button stays unclickable until handler gets 101 or 102, or until
                    // sendMessage refuses for lack of quota. This prevents a second send while one
                    // is in flight.
                    btn_send.setClickable(false);
                    // The progress dialog is shown only when no NO_TITLE extra was given. Every
                    // place that dismisses it checks the same condition.
                    if (mFlag==null){
                        progressShow("正在发送");
                    }
                    sendMessage();
                } else {
                    showToast("网络无连接");
                }
                break;
            case R.id.inputDate:
                DateTimePickDialogUtil dateTimePicKDialog;
                if (mFlag != null && mFlag.equals("NO_TITLE")) {
                    // In NO_TITLE mode the dialog is built on the parent activity, which hosts
                    // this screen when it runs embedded. The picked time is written into
                    // orderTime.
                    dateTimePicKDialog = new DateTimePickDialogUtil(this.getParent(), initStartDateTime);
                } else {
                    dateTimePicKDialog = new DateTimePickDialogUtil(this, initStartDateTime);
                }
                dateTimePicKDialog.dateTimePicKDialog(orderTime, ck_msgOrder);
                break;
            case R.id.ordinaryMsg:
                // Switching the message type rebuilds the receiver labels, resets the spinner to
                // -请选择- and drops any picked receivers. The urgent list adds 新生, which maps to
                // receiveObj 4.
                receiveObjectArray = new String[]{"-请选择-", "全体幼儿", "全体教工", "选择幼儿",
                        "选择教工", "幼儿群组", "教工群组"};
                if (tabFlag != null && tabFlag.equals("TAB_FLAG")) {
                    recObjectSpinner.setList(receiveObjectArray, "接收对象", 1, this, 1);
                } else {
                    recObjectSpinner.setList(receiveObjectArray, "接收对象", 1, this, 0);
                }
                recObjectSpinner.setDefault(0);
                msgReceiver.setText("");
                stuGuids="";
                teaGuids="";
                tempGuids="";
                tempNames="";
                break;
            case R.id.urgentMsg:
                receiveObjectArray = new String[]{"-请选择-", "全体幼儿", "全体教工", "选择幼儿",
                        "选择教工", "幼儿群组", "教工群组","新生"};
                if (tabFlag != null && tabFlag.equals("TAB_FLAG")) {
                    recObjectSpinner.setList(receiveObjectArray, "接收对象", 1, this, 1);
                } else {
                    recObjectSpinner.setList(receiveObjectArray, "接收对象", 1, this, 0);
                }
                recObjectSpinner.setDefault(0);
                msgReceiver.setText("");
                stuGuids="";
                teaGuids="";
                tempGuids="";
                tempNames="";
                break;
            case R.id.btn_msgSaveDraft:
                // A draft needs only content. Receivers are not saved, because draftJosnData sends
                // just the text and the sender guid.
                if (msgContent.getText().toString().length() > 0) {
                    btn_msgSaveDraft.setClickable(false);
                    new Thread(saveDraftRunnable).start();
                } else {
                    showToast("内容为空，不用存储");
                }
                break;
            case R.id.btn_selectDraft:
                Intent selectDraftIntent = new Intent(this, DraftBoxActivity.class);
                // The chosen draft comes back in onActivityResult under result code SELECT_DRAFT.
                startActivityForResult(selectDraftIntent, SELECT_DRAFT);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a ticked checkbox lets the time be edited and makes msgData send it as a
        // reservation.
        if (isChecked) {
            orderTime.setEnabled(true);
            orderTime.setClickable(true);
        } else {
            orderTime.setEnabled(false);
            orderTime.setClickable(false);
        }
    }

    /**
     * 短信发送功能，将通过网络将短信内容传输至编辑框上的短信接收人
     */
    public void sendMessage() {
        // Roles 4 and 5 always take the ordinary path, and role 3 takes it when the ordinary radio
        // is checked. With YxtType 3 the stored message count must be greater than 1 before a
        // thread starts; other types skip this check.
        if (sp.getRole() == 4 || sp.getRole() == 5 || ordinaryMsg.isChecked()) {
            // Set before the thread starts, because msgData reads it on that thread.
            modelType = 0;
            if (sp.getYxtType() != 3) {
                new Thread(sendMessageRunnable).start();
            } else {
                if (sp.getYxtMsgCount() > 1) {
                    new Thread(sendMessageRunnable).start();
                } else {
                    // A refusal must undo what onClick did, re-enabling the send button and
                    // dismissing the progress dialog, because no handler message will arrive.
                    showToast("短信剩余不足1条，请充值后再发送");
                    btn_send.setClickable(true);
                    if (mFlag==null){
                        progressDismiss();
                    }

                }
            }

        }
        // Checked separately from the ordinary branch. An urgent send needs a stored urgent count
        // greater than 1.
        if (urgentMsg.isChecked()) {  //紧急短信
            modelType = 1;
            if (sp.getYxtJinjiCount() > 1) {
                new Thread(sendMessageRunnable).start();
            } else {
                showToast("紧急短信剩余不足1条，请充值后再发送");
                btn_send.setClickable(true);
                if (mFlag==null){
                    progressDismiss();
                }
            }
        }
    }

    /**
     * 组装发送短信接口需要的json数据
     *
     * @return String json数据
     */
    public String msgData() {
        JSONObject obj = new JSONObject();
        try {
            String msgStr = msgContent.getText().toString();
            // Only the personal signature is appended to the text; the school sign is sent
            // separately as qianming.
            if(sp.getYxtGxqm() == 1 && !sp.getQingming().equals("null") && sp.getQingming().length() > 0){
                msgStr += sp.getQingming();
            }
            obj.put("content", msgStr);
            obj.put("draftGuid", draftGuid);
            obj.put("guid", sp.getGuid());
            int isReservation = 0;  //  是否是预约短信(0：不是，其他是)
            if (ck_msgOrder.isChecked()) {
                isReservation = 1;
            }
            obj.put("isReservation", isReservation);
            obj.put("modelType", modelType); // 模板类型(0：普通短信，1：紧急短信)
            obj.put("qianming", sp.getYxtSign());
            // sendTime carries orderTime's text unchanged, in the display pattern set in initData.
            if (isReservation == 1) {  //预约短信
                obj.put("sendTime", orderTime.getText().toString());
            } else { //不是预约短信
                obj.put("sendTime", "");
            }
            obj.put("roleType", sp.getRole());
            // The spinner label is matched by text: 客户端 gives 1, 综合 2, 短信 3 and 默认 5. Any other
            // label leaves sendType as it was.
            if (sp.getRole() == 3 && sp.getYxtType() == 3) {
                if (sendModeArray[sendModeSpinner.getSelectedItemPosition()].equals("客户端"))
                    sendType = 1;
                if (sendModeArray[sendModeSpinner.getSelectedItemPosition()].equals("综合"))
                    sendType = 2;
                if (sendModeArray[sendModeSpinner.getSelectedItemPosition()].equals("短信"))
                    sendType = 3;
                if (sendModeArray[sendModeSpinner.getSelectedItemPosition()].equals("默认"))
                    sendType = 5;
            }
            obj.put("sendType", sendType);
            // tempGuids goes to one side only. Children, child groups and new students fill
            // stuGuids; staff and staff groups fill teaGuids. For codes 5 and 6, addPersonReceiver
            // has already cleared both, so the server gets empty lists along with the whole-group
            // receiveObj.
            if (receiveObj == 0 || receiveObj == 3 || receiveObj == 4) { //幼儿或幼儿群组或新生时
                stuGuids = tempGuids;
                teaGuids="";
            }
            if (receiveObj == 1 || receiveObj == 2) {  //教工或教工群组
                teaGuids = tempGuids;
                stuGuids="";
            }
            obj.put("stuGuids", stuGuids);
            obj.put("teaGuids", teaGuids);
            obj.put("receiveObj", receiveObj);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return obj.toString();
    }


    /**
     * 统计短信的字数
     * @param smslen 短信字数
     * @return smslen短信的字数
     */
    public int msgTotalCount(int smslen) {
        System.out.println("签名============="+sp.getQingming());
        // Up to 59 characters the raw length is returned unchanged; signatures are counted only
        // beyond that.
        if (smslen > 59) {
            if (sp.getYxtSign() != null) {
                // The school sign adds its length plus two characters. With YxtGxqm 1, the
                // personal signature also adds its length.
                smslen = smslen + sp.getYxtSign().length() + 2;
            }
            if(sp.getYxtGxqm() == 1){
                smslen = smslen + sp.getQingming().length();
            }
            // Over 70, each 67-character segment adds 3, with the segment count rounded up.
            // Example: 100 characters with a 4-character sign give 106, and 106 / 67 is 1
            // remainder 39, so 2 segments add 6 for a result of 112. With 60 characters and a
            // 5-character sign, the total of 67 is not over 70 and is returned as is.
            if (smslen > 70) {
                int multipleSms;  //每条分段额外计入3个字
                if (smslen % 67 == 0) {
                    multipleSms = smslen / 67 * 3;
                } else {
                    multipleSms = (smslen / 67 + 1) * 3;
                }
                smslen = smslen + multipleSms;
            }
        }
        return smslen;
    }

    /**
     * json数据，根据草稿接口需要，设置json数据
     * @return String json数据
     */

    public String draftJosnData() {
        // Only the content and the sender guid are sent. The personal signature that msgData
        // appends is not added here.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content", msgContent.getText().toString());
            jsonObject.put("sendGuid", sp.getGuid());

        } catch (JSONException e) {
            // On a JSON error the partly built object is still returned.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    protected void onPause() {
        Constant.ACTIVITYNAME = ACTIVITY_TAG;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(saveDraftRunnable);
        handler.removeCallbacks(sendMessageRunnable);
        // Pairs with registerBroadcast in onCreate.
        unregisterReceiver(addPersonReceiver);
        // Constant.albumPosition is shared static state, so it is reset to 0 here instead of
        // keeping this screen's last choice.
        Constant.albumPosition=0;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code, not the request code, picks the branch. A returning screen must set it
        // to SELECT_DRAFT or SELECT_RECOBJ; any other code, such as RESULT_OK or RESULT_CANCELED,
        // applies nothing here.
        switch (resultCode) {
            case SELECT_DRAFT:
                Draftbox draft = (Draftbox) data.getSerializableExtra("draftbox");
                msgContent.setText(draft.getContent());
                msgContent.invalidate();
                // Kept so that the next send passes draftGuid along with the message.
                draftGuid = draft.getGuid();
                break;
            case SELECT_RECOBJ:
                System.out.println("a=="+ Constant.tempMsgReceivers.size());
                // The picker's selection moves from Constant.tempMsgReceivers into
                // Constant.msgReceivers, and the temp list is emptied for the next pick.
                Constant.msgReceivers.clear();
                tempGuids="";
                tempNames="";
                System.out.println("b=="+Constant.msgReceivers.size());
                for (Child child:Constant.tempMsgReceivers){  //选择发送联系人界面中所有的幼儿或教工
                    Constant.msgReceivers.add(child);
                }
                System.out.println("c=="+Constant.msgReceivers.size());
                Constant.tempMsgReceivers.clear();

                for (Child child : Constant.msgReceivers) {
                    System.out.println(child.getGroupName());
                    // Each entry is prefixed with a comma, and substring(1) below strips the
                    // leading one.
                    tempGuids = tempGuids + "," + child.getGuid();
                    tempNames = tempNames + "," + child.getName();
                }

                tempGuids = tempGuids.substring(1);
                tempNames = tempNames.substring(1);
                // Once there are at least four names, the label shows the first three and a total.
                // Example: A,B,C,D,E has 4 commas with the third at index 5, so the label is
                // A,B,C... 共5人. Three names have only 2 commas and are shown in full. The total
                // assumes that names contain no commas.
                int count = 0;  //统计“，”的个数
                int len = 0;   //第3个“，”在tempNames中的位置
                char[] names = tempNames.toCharArray();
                for (int i = 0; i < names.length; i++) {
                    if (names[i] == ',') {
                        count++;
                        if (count == 3) {
                            len = i;
                        }
                    }
                }
                if (count >= 3) {
                    msgReceiver.setText(tempNames.substring(0, len) + "... " + "共" + (count + 1) + "人");
                } else {
                    msgReceiver.setText(tempNames);
                }
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Same check as the cancel button, but here the shared receiver list is not cleared.
        if (msgReceiver.getText().toString().length() > 0
                || msgContent.getText().toString().length() > 0) {
            ToastUtil.showBackDialog(context, this);
        } else {
            finish();
        }
    }

    /**
     * Listens for action_addPerson, which starts receiver selection, and for MSGPERSONOK_ACTION,
     * which delivers picked receivers in NO_TITLE mode.
     */
    public void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_addPerson");
        filter.addAction(Constant.MSGPERSONOK_ACTION);
        registerReceiver(addPersonReceiver, filter);
    }

    /**
     * Registered for the activity's whole life and run on the main thread. It only updates fields
     * and starts the picker.
     */
    public BroadcastReceiver addPersonReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action_addPerson")) {
                System.out.println("进来这里了吗？？？？？？？？？？？？？？");

                // Constant.albumPosition indexes the current receiveObjectArray, and the label
                // there sets receiveObj using the codes listed at its field. Every label in the
                // arrays built here has a match, and both 全体幼儿 and 全班幼儿 map to 5.
                if (receiveObjectArray[Constant.albumPosition].equals("-请选择-")) {
                    receiveObj = -1;
                    msgReceiver.setText("");
                    tempGuids="";
                    tempNames="";
                }
                if (receiveObjectArray[Constant.albumPosition].equals("选择幼儿")) {
                    receiveObj = 0;
                }
                if (receiveObjectArray[Constant.albumPosition].equals("选择教工")) {
                    receiveObj = 1;
                }
                if (receiveObjectArray[Constant.albumPosition].equals("教工群组")) {
                    receiveObj = 2;
                }
                if (receiveObjectArray[Constant.albumPosition].equals("幼儿群组")) {
                    receiveObj = 3;
                }
                if (receiveObjectArray[Constant.albumPosition].equals("新生")) {
                    receiveObj = 4;
                }
                // Whole-group choices need no picker: the label itself becomes the receiver text
                // and all guid strings are cleared.
                if (receiveObjectArray[Constant.albumPosition].equals("全体幼儿")) {
                    receiveObj = 5;
                    msgReceiver.setText("全体幼儿");
                    tempGuids="";
                    tempNames="";
                    stuGuids="";
                    teaGuids="";
                }
                if (receiveObjectArray[Constant.albumPosition].equals("全班幼儿")) {
                    receiveObj = 5;
                    msgReceiver.setText("全班幼儿");
                    tempGuids="";
                    tempNames="";
                    stuGuids="";
                    teaGuids="";
                }
                if (receiveObjectArray[Constant.albumPosition].equals("全体教工")) {
                    receiveObj = 6;
                    msgReceiver.setText("全体教工");
                    tempGuids="";
                    tempNames="";
                    stuGuids="";
                    teaGuids="";
                }
                // Codes 0 to 4 open the picker with receiveObj passed as an extra, and the reply
                // comes back under SELECT_RECOBJ.
                if (receiveObj == 0 || receiveObj == 1 || receiveObj == 2 || receiveObj == 3 || receiveObj == 4) {
                    Intent addPersonIntent = new Intent(SendMessageActivity.this, SendMsgAddPersonActivity.class);
                    addPersonIntent.putExtra("receiveObj", receiveObj);
                    startActivityForResult(addPersonIntent, SELECT_RECOBJ);
                }
            }
            if (action.equals(Constant.MSGPERSONOK_ACTION)) {
                // The picked list is taken from this broadcast only in NO_TITLE mode. The steps
                // match the SELECT_RECOBJ branch of onActivityResult, including the three-name
                // label.
                if (mFlag != null && mFlag.equals("NO_TITLE")) {
                    System.out.println("a=="+Constant.tempMsgReceivers.size());
                    Constant.msgReceivers.clear();
                    tempGuids="";
                    tempNames="";
                    System.out.println("b=="+Constant.msgReceivers.size());
                    for (Child child:Constant.tempMsgReceivers){  //选择发送联系人界面中所有的幼儿或教工
                        Constant.msgReceivers.add(child);
                    }
                    System.out.println("c=="+Constant.msgReceivers.size());
                    Constant.tempMsgReceivers.clear();

                    for (Child child : Constant.msgReceivers) {
                        System.out.println(child.getGroupName());
                        tempGuids = tempGuids + "," + child.getGuid();
                        tempNames = tempNames + "," + child.getName();
                    }

                    tempGuids = tempGuids.substring(1);
                    tempNames = tempNames.substring(1);
                    int count = 0;  //统计“，”的个数
                    int len = 0;   //第3个“，”在tempNames中的位置
                    char[] names = tempNames.toCharArray();
                    for (int i = 0; i < names.length; i++) {
                        if (names[i] == ',') {
                            count++;
                            if (count == 3) {
                                len = i;
                            }
                        }
                    }
                    if (count >= 3) {
                        msgReceiver.setText(tempNames.substring(0, len) + "... " + "共" + (count + 1) + "人");
                    } else {
                        msgReceiver.setText(tempNames);
                    }
                }
            }
        }
    };
}
