/*
 * Lets a school-side account pick recipients, write a text message, optionally schedule it, choose
 * a delivery mode and send it through a background thread that posts a JSON payload to the server.
 * The worker threads pass their results to the handler as message codes, and the handler updates
 * the views on the main thread. Chosen recipients arrive by broadcast or by activity result. They
 * are kept in static lists on Constant and flattened into comma-joined guid strings, which msgData
 * copies into the request. The visible options and the send mode come from business settings in
 * SharePreferenceUtil. After an emergency send, those settings are reloaded from the server and
 * applied again through schoolBusiness.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.entity.Child;
import com.oblenix.eduapp.entity.Draftbox;
import com.oblenix.eduapp.entity.Group;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学校管理者版短信发送界面
 * 
 */
public class SendMessageAdminActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener , TextWatcher{
	/**
	 * Recorded into Constant.ACTIVITYNAME each time the screen pauses.
	 */
	private Class ACTIVITY_TAG = getClass();
	private String TAG = SendMessageAdminActivity.class.getSimpleName();
	private SharePreferenceUtil sp = null;
	private RelativeLayout msgReceiverLayout;
	private EditText msgContent;
	private EditText orderTime;
	private TextView msgReceiver;
	private RadioButton appMode , appMsgMode , emergencyMode;
	private ImageView arrowBtn;
	private LinearLayout sendDetailLayout , SelectPersonLayout;
	private LinearLayout arrowLayout;
	private RelativeLayout titleBarLayout;
	private CheckBox ck_msgOrder;
	private PopupWindow popupWindow;
	private Button btn_cancel , btn_shortCut,btn_send;
	private TextView msgLimitText , msgInputText;
	private TextView myQM , schQM;
	private TextView myQMText , schQMText;
	private TextView AllStudent , AllTeacher ,MorePerson;
	private LinearLayout sendModeLayout;
	private String SendMsg;
	private String SendResult;
	/**
	 * Holds the current time in sdf's labelled format. Callers replace 年/月/日 to get the dashed
	 * form that sdf1 parses back.
	 */
	private String initStartDateTime = null; // 初始化开始时间
	/**
	 * Output of msgTotalCount: content length plus signatures and per-segment overhead. The send
	 * button compares it against the stored word limit.
	 */
	private int msgLastCount; // 短信计算字数
	/**
	 * Values set in this class: 1 when the first mode is labelled APP or the account type is 0; 2
	 * for app-plus-SMS or emergency; 3 when the first mode is labelled pure SMS; 5 when the
	 * account type is 2.
	 */
	private int sendType = 5; // 发送类型
	private int editStart; // 编辑框起始位置
	private int editEnd; // 编辑框结束位置
	private int receiveObj = -1;//接收对象 0：全体学生，1：全体教工
	/**
	 * Makes the over-length toast appear once while typing; pressing send resets it to 0 so the
	 * warning can show again.
	 */
	private int isToast = 0;// 是否弹给弹框
	/**
	 * Set in onTextChanged and read in afterTextChanged, which the TextWatcher contract calls
	 * afterwards, so it holds the whole current text.
	 */
	private CharSequence temp;// 初始字符值
	/**
	 * Filled when a draft is picked in onActivityResult and sent with every message.
	 */
	private String draftGuid = "";  //草稿箱Guid
	/**
	 * The NO_TITLE intent extra. When it is null a progress dialog wraps each send; when it equals
	 * NO_TITLE the title bar is hidden and the date picker uses the parent activity.
	 */
	private String mFlag; //标示符
	private String userGuids = ""; //用户列表
	private String groupGuids = ""; //班级列表
	/**
	 * Comma-joined guids built from the latest selection; msgData copies this and tempGroupGuids
	 * into userGuids and groupGuids just before posting.
	 */
	private String tempGuids = ""; //临时用户列表
	private String tempGroupGuids = ""; //临时班级列表
	private String tempNames = ""; //临时人名列表
	private String tempGroupNames = ""; //临时班级列表
	/**
	 * Sum of individually chosen people and the children of every chosen group, shown as the
	 * receiver label by addPersonReceiver.
	 */
	private int receiverNum = 0; //接收人的个数总数
	private int modelType = 2;  //模板类型（1：应急、2：正常）
	/**
	 * Set in onDestroy so that late worker replies skip all view updates.
	 */
	private boolean destroyed = false; //界面是否已销毁
	/**
	 * 更新UI
	 */
	private static final int SENDMSG_OK= 101;
	/**
	 * Codes posted by the worker runnables and switched on in handler.
	 */
	private static final int SENDMSG_ERR = 102;
	private static final int SAVEDRAFT_OK= 103;
	private static final int SAVEDRAFT_ERR = 104;
	private static final int SCHOOL_BUSINESS_OK = 105;
	//传入选择标识符
	private static final int SELECT_DRAFT = 1;
	/**
	 * Used as the request code for the person picker. onActivityResult switches on resultCode, so
	 * the picker and draft screens must return these same values as their result codes.
	 */
	private static final int SELECT_PERSON = 2;

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	/**
	 * Parses orderTime's dashed text, the form produced by replacing the labels that sdf writes.
	 */
	SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	/**
	 * Built during activity construction with no Looper argument, so it is bound to the main
	 * thread's looper and its handleMessage may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (destroyed) {
				// An urgent message sent still refreshes the business settings that the next
				// composer reads.
				if (msg.what == SENDMSG_OK && modelType == 1) {
					new Thread(getMsgBusinessRunnable).start();
				}
				return;
			}
			switch (msg.what) {
			case SENDMSG_OK: //发送成功
				// After an emergency send, reloads the business settings that decide whether the
				// emergency option stays available, and drops back to the normal template.
				if(modelType==1){
					new Thread(getMsgBusinessRunnable).start();
					modelType=2;
				}
				btn_send.setClickable(true);
				// The progress dialog is only shown when mFlag is null, so it is dismissed under
				// the same condition.
				if (mFlag == null) {
					progressDismiss();
				}
				if(SendMsg!=null&&SendMsg.length()>0){
					showToast("发送成功【"+SendMsg+"】");
				}else{
					showToast("发送成功");
				}
				msgReceiver.setText("");
				msgContent.setText("");
				ck_msgOrder.setChecked(false);
				// Resets the schedule field to the dashed form that sdf1 expects.
				orderTime.setText(initStartDateTime.replace("年", "-")
						.replace("月", "-").replace("日", ""));
				orderTime.setEnabled(false);
				orderTime.setClickable(false);
				// Clears the static selection so the next pick starts empty. Checking appMsgMode
				// fires onCheckedChanged, which puts sendType back to 2 and modelType to 2.
				Constant.msgReceivers.clear();
				appMsgMode.setChecked(true);
				break;
			case SENDMSG_ERR: //发送失败
				btn_send.setClickable(true);
				if (mFlag == null) {
					progressDismiss();
				}
				showToast("发送失败,稍后重试");
				break;
			case SAVEDRAFT_OK://存储为草稿
				showToast("已存为草稿");
				// Closes the shortcut popup opened from btn_shortCut before the form is cleared.
				popupWindow.dismiss();
				msgReceiver.setText("");
				msgContent.setText("");
				ck_msgOrder.setChecked(false);
				orderTime.setText(initStartDateTime.replace("年", "-")
						.replace("月", "-").replace("日", ""));
				orderTime.setEnabled(false);
				orderTime.setClickable(false);
				break;
			case SAVEDRAFT_ERR://存储失败
				showToast("存储失败,稍后重试");
				popupWindow.dismiss();
				break;
			case SCHOOL_BUSINESS_OK://学校业务
				// Posted by parseBusinessJsonData after it stores fresh settings, so the views are
				// refreshed on the main thread.
				schoolBusiness();
				break;
			}
		}
	};

	/**
	 * Turns the stored account type (getYxtType) into visible options and a sendType. Types 1 and
	 * 3 show the mode choice, and the checked radio decides sendType; emergency is checked last,
	 * so it overrides with modelType 1. Type 0 gives sendType 1 and type 2 gives 5; any other type
	 * leaves sendType unchanged.
	 */
	public void schoolBusiness(){
		if(sp.getYxtType()==1||sp.getYxtType()==3){
			sendModeLayout.setVisibility(View.VISIBLE);
			if(sp.getYxtType()==1){
				appMode.setText("APP");
			}else if(sp.getYxtType()==3){
				appMode.setText("纯短信");
			}
			
			//发送类型
			if(appMode.isChecked()){
				if(appMode.getText().equals("APP")){
					sendType = 1;
				}else{
					sendType = 3;
				}
				modelType=2;
			}
			if(appMsgMode.isChecked()){
				sendType = 2;
				modelType=2;
			}
			// Emergency is offered only for type 1 with emergency enabled and a positive emergency
			// count. Within that, role 3 always sees it, roles 4 and 5 see it only if the teacher
			// flag is 1 and today's teacher emergency count is below 1, and other roles never see
			// it.
			if(sp.getYxtType()==1&&sp.getYxtJinji()==1&&sp.getYxtJinjiCount()>0){
				if(sp.getRole()!=4&&sp.getRole()!=5){
					if(sp.getRole()==3){
						emergencyMode.setVisibility(View.VISIBLE);
					}else{
						emergencyMode.setVisibility(View.GONE);
					}
				}else{//老师
					if(sp.getYxtJinjiTea()==1&&sp.getTeaSmsJinjiNumToday()<1){
						emergencyMode.setVisibility(View.VISIBLE);
					}else{
						emergencyMode.setVisibility(View.GONE);
					}
				}
			}else{
				emergencyMode.setVisibility(View.GONE);
			}
			if(emergencyMode.isChecked()){
				modelType=1;
				sendType = 2;
			}
		}else{
			sendModeLayout.setVisibility(View.GONE);
			if(sp.getYxtType()==0){
				sendType = 1;
			}
			if(sp.getYxtType()==2){
				sendType = 5;
			}
		}
	}
	
	/**
	 * 获取学校短信业务设置
	 */
	Runnable getMsgBusinessRunnable = new Runnable() {
		@Override
		public void run() {
			String url = DataConstant.HttpUrl + "EmailInfo/GetSchBusinessModel/" +sp.getGuid();
			String result = NetworkTool.getJsonData(url);
			// A null reply or one containing NetWorkErr is dropped without posting anything, so
			// the screen keeps its current settings.
			if(result!=null&&!result.contains("NetWorkErr")){
				parseBusinessJsonData(result);
			}
		}
	};
	
	Runnable sendMessageRunnable = new Runnable() {
		@Override
		public void run() {
			String sendUrl = DataConstant.HttpUrl + "/EmailInfo/SendMessage";
			// msgData reads the views and copies the temp guid strings each time it is called,
			// here on the worker thread; the posted payload comes from the second call.
			System.out.println("提交短信数据："+ msgData());
			String result = NetworkTool.postDataClient(sendUrl, msgData());
			System.out.println("短信发送返回result：" + result);
			// For a JSON reply, SendResult must contain "true"; a missing SendMsg or SendResult
			// key throws and counts as failure. A plain-text reply counts as success if it
			// contains "true", and null counts as failure.
			if (result != null && result.contains("{")) {
				try {
					JSONObject job = new JSONObject(result);
					SendMsg = job.getString("SendMsg");
					SendResult = job.getString("SendResult");
					if (SendResult.contains("true")) {
						handler.sendEmptyMessage(SENDMSG_OK);
					} else {
						handler.sendEmptyMessage(SENDMSG_ERR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(SENDMSG_ERR);
				}
			} else {
				if (result != null && result.contains("true")) {
					handler.sendEmptyMessage(SENDMSG_OK);
				} else {
					handler.sendEmptyMessage(SENDMSG_ERR);
				}
			}
		}
	};

	Runnable saveDraftRunnable = new Runnable() {
		@Override
		public void run() {
			// 存草稿箱
			String saveDraftUrl = DataConstant.HttpUrl + "EmailInfo/SaveDraft";
			String draftJosnData = draftJosnData();
			// The draft request carries only the content and the sender guid; recipients and
			// schedule are not saved.
			String result = NetworkTool.postMsgData(draftJosnData,saveDraftUrl);
			if (result.contains("OK")) {
				handler.sendEmptyMessage(SAVEDRAFT_OK);
			} else {
				handler.sendEmptyMessage(SAVEDRAFT_ERR);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 键盘弹出时调整窗口大小,初始隐藏键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_sendmessage);
		// Registered here and unregistered in onDestroy, so each receiver registration lasts one
		// activity lifetime.
		registerBroadcast();
		initView();
		// initData must run after initView because it writes to the views, and it loads sp, which
		// the click and text listeners read.
		initData();
	}

	public void initView() {
		// Read before the views are bound because it decides whether the title bar is hidden.
		mFlag = getIntent().getStringExtra("NO_TITLE");
		titleBarLayout = (RelativeLayout) findViewById(R.id.titleBarLayout);
		msgReceiverLayout = (RelativeLayout) findViewById(R.id.msgReceiverLayout);
		SelectPersonLayout = (LinearLayout) findViewById(R.id.SelectPersonLayout);
		if (mFlag != null && mFlag.equals("NO_TITLE")) {
			titleBarLayout.setVisibility(View.GONE);
		}
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_shortCut = (Button) findViewById(R.id.btn_shortCut);
		btn_send = (Button) findViewById(R.id.btn_send);
		msgReceiver = (TextView) findViewById(R.id.etMsgReceiver);
		msgContent = (EditText) findViewById(R.id.etMsgContent);
		ck_msgOrder = (CheckBox) findViewById(R.id.ck_msgOrder);
		orderTime = (EditText) findViewById(R.id.inputDate);
		appMode = (RadioButton) findViewById(R.id.AppMode);
		appMsgMode = (RadioButton) findViewById(R.id.AppMsgMode);
		emergencyMode = (RadioButton) findViewById(R.id.emergencyMode);
		msgLimitText = (TextView) findViewById(R.id.msgLimitText);
		AllTeacher = (TextView) findViewById(R.id.AllTeacher);
		AllStudent = (TextView) findViewById(R.id.AllStudent);
		MorePerson = (TextView) findViewById(R.id.MorePerson);
		msgInputText = (TextView) findViewById(R.id.msgInputText);
		myQMText = (TextView) findViewById(R.id.myQMText);
		schQMText = (TextView) findViewById(R.id.schQMText);
		myQM = (TextView) findViewById(R.id.myQM);
		schQM = (TextView) findViewById(R.id.schQM);
		sendDetailLayout = (LinearLayout) findViewById(R.id.sendDetailLayout);
		sendModeLayout = (LinearLayout) findViewById(R.id.sendModeLayout);
		arrowLayout = (LinearLayout) findViewById(R.id.arrowLayout);
		arrowBtn = (ImageView) findViewById(R.id.arrowBtn);
		// The schedule field stays disabled; a time is entered through the date picker that the
		// schedule checkbox opens.
		orderTime.setEnabled(false);
		orderTime.setClickable(false);
		btn_cancel.setOnClickListener(this);
		btn_shortCut.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		msgContent.addTextChangedListener(this);
		msgContent.setOnLongClickListener(new LongClickListener());
		orderTime.setOnClickListener(this);
		ck_msgOrder.setOnCheckedChangeListener(this);
		AllTeacher.setOnClickListener(this);
		AllStudent.setOnClickListener(this);
		MorePerson.setOnClickListener(this);
		appMode.setOnCheckedChangeListener(this);
		appMsgMode.setOnCheckedChangeListener(this);
		emergencyMode.setOnCheckedChangeListener(this);
		arrowLayout.setOnClickListener(this);
		msgReceiverLayout.setOnClickListener(this);
	}

	public void initData() {
		sp = getSharePreferenceUtil();
		
		//界面学校是否显示全体学生，老师，班级
		if(sp.getRole()==3){
			AllTeacher.setVisibility(View.VISIBLE);
			AllStudent.setVisibility(View.VISIBLE);
			AllStudent.setText("全体学生");
		} 
		
		if(sp.getRole()==4){
			AllTeacher.setVisibility(View.GONE);
			AllStudent.setVisibility(View.VISIBLE);
			AllStudent.setText("全班学生");
		}
		
		if(sp.getRole()==5){
			AllTeacher.setVisibility(View.GONE);
			if(sp.getYxtSmsT()==1){
				AllStudent.setVisibility(View.VISIBLE );
			}else{
				AllStudent.setVisibility(View.GONE);
			}
		}
		
		schoolBusiness();
		msgLimitText.setText(""+sp.getYxtMaxWordCount());// 默认的短信限制个数 
		//个人签名
		if(sp.getYxtGxqm()==1&&!sp.getQingming().equals("null")&&sp.getQingming().length()>0){
			myQMText.setText(sp.getQingming());
		}else{
			myQM.setVisibility(View.GONE);
		}
		//学校签名
		if(sp.getYxtSign()!=null&&!sp.getYxtSign().equals("null")&&sp.getYxtSign().length()>0){
			schQMText.setText("[" +sp.getYxtSign()+ "]");
		}else{
			schQM.setVisibility(View.GONE);
		}
		
		initStartDateTime = sdf.format(new Date());
		orderTime.setText(initStartDateTime.replace("年", "-").replace("月", "-").replace("日", ""));
	}


	/**
	 * 短信字数的显示
	 */
	@Override
	public void afterTextChanged(Editable s) {
		editStart = msgContent.getSelectionStart();
		editEnd = msgContent.getSelectionEnd();
		//短信计算字数
		msgLastCount = msgTotalCount(temp.length());
		msgInputText.setText(""+msgLastCount);
		if (msgLastCount > sp.getYxtMaxWordCount() && isToast == 0) {
			ToastUtil.showToast(context,"字数限"+sp.getYxtMaxWordCount()+"字，已超出" + (msgLastCount - sp.getYxtMaxWordCount()) + "字,请适当删减");
			isToast = 1;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Receives the whole current text, not just the changed span.
		temp = s;
	}


	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_cancel://返回
			//清空已选的收件人
			Constant.msgReceivers.clear();
			if(msgReceiver.getText().toString().length()>0||msgContent.getText().toString().length()>0){
				ToastUtil.showBackDialog(context, this);
			}else{
				finish();
			}
			break;
		case R.id.btn_shortCut://快捷键
			// A new menu is built on each click with the current content and the handler.
			popupWindow = new DraftBoxMenu(this,SELECT_DRAFT, sp,msgContent.getText().toString(),handler).getPopupWindow();
			if (!popupWindow.isShowing()) {
				popupWindow.showAsDropDown(findViewById(R.id.titleBarLayout));
			} else {
				popupWindow.dismiss();
			}
			break;
		case R.id.btn_send://发送短信
			// Resets the once-only warning so that typing past the limit again shows a new toast.
			isToast = 0;
			if (msgLastCount > sp.getYxtMaxWordCount()) {
				ToastUtil.showToast(context,"字数限"+sp.getYxtMaxWordCount()+"字，已超出" + (msgLastCount - sp.getYxtMaxWordCount()) + "字,请适当删减");
			}else{
				//判断定时器
				if(ck_msgOrder.isChecked()){
					try {
						//时间判断
						Date prevTime = sdf1.parse(orderTime.getText().toString());
						Date nextTime = new Date();
						long diff = prevTime.getTime() - nextTime.getTime();
						if(diff>0){
							sendMsg();
						}else{
							showToast("您预约的时间已过期，请重新预约");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					sendMsg();
				}
			}
			break;
		case R.id.msgReceiverLayout:
			 // Role 5 without student SMS has no shortcut panel to show, so it opens the full
			 // picker directly; other roles toggle the quick-pick panel.
			 if(sp.getRole()==5&&sp.getYxtSmsT()!=1){
				intent = new Intent(this, SendMessageSelectPersonActivity.class);
				startActivityForResult(intent,SELECT_PERSON);
			 }else{
				 if(SelectPersonLayout.getVisibility()==View.GONE){
					 SelectPersonLayout.setVisibility(View.VISIBLE);
				 }else{
					 SelectPersonLayout.setVisibility(View.GONE);
				 }
			 }
			break;
		case R.id.AllTeacher://全体教工
			msgReceiver.setText("全体教工");
			// Clearing the explicit guid lists makes the whole-staff target (tempReceiveObj 1) the
			// only recipient sent; tempNames is left as it was.
			userGuids = "";
			groupGuids = "";
			tempGuids = "";
			tempGroupGuids = "";
			Constant.tempReceiveObj = 1;
			SelectPersonLayout.setVisibility(View.GONE);
			break;
		case R.id.AllStudent://全体学生
			if(sp.getRole()==3){
				msgReceiver.setText("全体学生");
			}else if(sp.getRole()==4){
				msgReceiver.setText("全班学生");
			}
			userGuids = "";
			groupGuids = "";
			tempGuids = "";
			tempGroupGuids = "";
			// Constant.tempReceiveObj is static and is read by msgData as the receiveObj field.
			Constant.tempReceiveObj = 0;
			SelectPersonLayout.setVisibility(View.GONE);
			break;
		case R.id.MorePerson://更多人员
			 Intent mIntent = new Intent(this, SendMessageSelectPersonActivity.class);
			 startActivityForResult(mIntent,SELECT_PERSON);
			 SelectPersonLayout.setVisibility(View.GONE);
			 break;
		case R.id.arrowLayout:
			if(sendDetailLayout.getVisibility()==View.GONE){
				arrowBtn.setImageResource(R.drawable.arrowup);
				sendDetailLayout.setVisibility(View.VISIBLE);
			}else{
				arrowBtn.setImageResource(R.drawable.arrowdown);
				sendDetailLayout.setVisibility(View.GONE);
			}
			break;		
		default:
			break;
		}
	}
	
	//确认发送
	public void sendMsg(){
		if(NetWorkUtil.isNetworkAvailable(context)){
			if(msgReceiver.getText().toString().length()>0&&msgContent.getText().toString().length()>0){
				btn_send.setClickable(false);
				if (mFlag == null) {
					progressShow("正在发送");
				}
				sendMessage();
				}
			else{
				showToast("短信接收人及内容不能为空");
			}
		}else{
			showToast("网络无连接");
		}
	}

	/**
	 * 单选监听
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each radio also fires when it is unchecked, so every case acts only when its button is
		// now checked.
		switch (buttonView.getId()) {
		case R.id.ck_msgOrder:// 定时短信
			// 每次勾选时重新获取当前时间,保证时间的准确性
			initStartDateTime = sdf.format(new Date());
			orderTime.setText(initStartDateTime.replace("年", "-").replace("月","-").replace("日", ""));
			if (ck_msgOrder.isChecked()) {
				DateTimePickDialogUtil dateTimePicKDialog;
				if(mFlag!=null&&mFlag.equals("NO_TITLE")){
					 dateTimePicKDialog = new DateTimePickDialogUtil(this.getParent(),initStartDateTime);
				}else{
					 dateTimePicKDialog = new DateTimePickDialogUtil(this,initStartDateTime);
				}
				dateTimePicKDialog.dateTimePicKDialog(orderTime,ck_msgOrder);
			}
			break;
		case R.id.AppMsgMode:
			if(appMsgMode.isChecked()){
				sendType = 2;
				modelType=2;
			}
			break;
		case R.id.AppMode:
			if(appMode.isChecked()){
				if(appMode.getText().equals("APP")){
					sendType = 1;
				}else{
					sendType = 3;
				}
				modelType=2;
			}
			break;
		case R.id.emergencyMode:
			//模板类型（1：应急、2：正常）
			if(emergencyMode.isChecked()){
				modelType=1;
				sendType = 2;
			}
			break;
		default:
			break;
		}
	}


	/**
	 * 检查短信余量后发送
	 */
	public void sendMessage() {
		if(sp.getYxtType()!=3){
			new Thread(sendMessageRunnable).start();
		}else{
			if(sp.getYxtMsgCount()>1){
				new Thread(sendMessageRunnable).start();
			}else{
				showToast("短信剩余不足1条，请充值后再发送");
				btn_send.setClickable(true);
				if (mFlag == null) {
					progressDismiss();
				}
			}
		}
	}



	//短信发送数据
	public String msgData() {
		JSONObject obj = new JSONObject();
		try {
			String msgStr=msgContent.getText().toString();
			if(sp.getYxtGxqm()==1&&!sp.getQingming().equals("null")&&sp.getQingming().length()>0){
				msgStr+=sp.getQingming();
			}
			obj.put("content", msgStr);
			obj.put("draftGuid", draftGuid);
			obj.put("guid", sp.getGuid());
			int isReservation=0;
			if(ck_msgOrder.isChecked()){
				isReservation = 1;
			}
			obj.put("isReservation", isReservation);
			obj.put("modelType", modelType); // 模板类型（1：应急、2：正常）
			obj.put("qianming", sp.getYxtSign());
			if(isReservation==1){
				obj.put("sendTime", orderTime.getText().toString());
			}
			else{
				obj.put("sendTime", "");
			}
			obj.put("roleType", sp.getRole());
			obj.put("sendType", sendType);
			userGuids = tempGuids;
			groupGuids = tempGroupGuids;
			obj.put("userGuids", userGuids);
			obj.put("groupGuids", groupGuids);
			obj.put("receiveObj", Constant.tempReceiveObj+"");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return String.valueOf(obj);
	}
	
	
	/**
	 * Adds the school signature plus 2 and, when enabled, the personal signature. Above 70,
	 * segments are ceil(len/67) and each adds 3. Example: length 138 gives 138/67 = 2 remainder 4,
	 * so 3 segments, and the result is 138+9 = 147.
	 */
	public int msgTotalCount(int smslen) {
		int smslen1=smslen+ sp.getYxtSign().length()+2;
		//个人签名长度
		if(sp.getYxtGxqm()==1){
			smslen1=smslen1+sp.getQingming().length();
		}
		//长度超过70时按每条67字拆分，每条另加3字
		if(smslen1>70){
			int split = smslen1%67==0?smslen1/67:smslen1/67+1;
			smslen1=smslen1+split*3;
		}
		return smslen1;
	}

	// 草稿箱数据
	public String draftJosnData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("content", msgContent.getText().toString());
			jsonObject.put("sendGuid", sp.getGuid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return String.valueOf(jsonObject);
	}

	@Override
	protected void onPause() { 
		// Stores this activity's class in Constant.ACTIVITYNAME before the superclass pause runs.
		Constant.ACTIVITYNAME = ACTIVITY_TAG;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// From here on, late handler messages skip view updates.
		destroyed = true;
		handler.removeCallbacks(saveDraftRunnable);
		handler.removeCallbacks(sendMessageRunnable);
		unregisterReceiver(addPersonReceiver);
		// Resets a static value shared through Constant.
		Constant.albumPosition = 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The draft case expects a Draftbox extra, and its guid is kept so the next send refers to
		// that draft.
		switch (resultCode) {
		case SELECT_DRAFT:// 选择草稿箱
			Draftbox draft = (Draftbox) data.getSerializableExtra("draftbox");
			msgContent.setText(draft.getContent());
			msgContent.invalidate();
			draftGuid = draft.getGuid();
			break;
		case SELECT_PERSON:// 添加发送人
			Constant.msgReceivers.clear();
			tempGuids = ""; 
			tempNames = "";
			System.out.println("b=="+Constant.msgReceivers.size());
			// Moves the picker's static temp list into msgReceivers, then empties the temp list so
			// a later result does not add it twice.
			for (Child child : Constant.tempMsgReceivers) {
				Constant.msgReceivers.add(child);
			}
			System.out.println("c=="+Constant.msgReceivers.size());
			Constant.tempMsgReceivers.clear();
			for (Child child : Constant.msgReceivers) {
				System.out.println(child.getGroupName());
				tempGuids += "," + child.getGuid();
				tempNames += "," + child.getName();
			}
			if(tempGuids.length()>0){
				tempGuids = tempGuids.substring(1);
				tempNames = tempNames.substring(1);
				int k=0,j=0,i=0;
		        char[] a=tempNames.toCharArray();
		        // k counts commas, so there are k+1 names, and j marks the third comma. Example:
		        // "A,B,C,D" gives k=3, so the label reads "A,B,C... 共4人"; three names give k=2 and
		        // are shown in full.
		        for(i=0;i<a.length;i++)
		          if(a[i]==',')
		          {
		           k++;
		           if(k==3) j=i;
		          }
		        if(k>=3){
		        	msgReceiver.setText(tempNames.substring(0, j) + "... 共"+(k+1)+"人");
		        }else{
		        	msgReceiver.setText(tempNames);
		        }
			}
			/**
			 * 班级添加
			 */
			//清空已选班级列表
			System.out.println("进来没啊啊啊啊啊=="+Constant.msgReceiversG.size());
			Constant.msgReceiversG.clear();
			tempGroupGuids = ""; 
			tempGroupNames = "";
			for (Group group : Constant.tempMsgReceiversG) {
				Constant.msgReceiversG.add(group);
			}
			Constant.tempMsgReceiversG.clear();
			for (Group group : Constant.msgReceiversG) {
				tempGroupGuids += "," + group.getGroupGuid();
				tempGroupNames += "," + group.getGroupName();
			}
			if(tempGroupGuids.length()>0){
				tempGroupGuids = tempGroupGuids.substring(1);
				tempGroupNames = tempGroupNames.substring(1);
				int k=0,j=0,i=0;
				char[] b=tempGroupNames.toCharArray();
				for(i=0;i<b.length;i++)
					if(b[i]==',')
					{
						k++;
						if(k==3) j=i;
					}
				if(k>=3){
					// The group part is appended after the full name list, using the same
					// three-item cut.
					msgReceiver.setText(tempNames + " " + tempGroupNames.substring(0,j) + "... 共"+(k+1)+"组");
				}else{
					msgReceiver.setText(tempNames + " " + tempGroupNames);
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	//重写返回事件
	@Override
    public void onBackPressed() {
		// Unlike btn_cancel, this leaves Constant.msgReceivers unchanged.
		if(msgReceiver.getText().toString().length()>0||msgContent.getText().toString().length()>0){
			ToastUtil.showBackDialog(context, this);
		}else{
			finish();
		}
    }

	/* 广播接受者 */
	public void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.MSGPERSONOK_ACTION);
		registerReceiver(addPersonReceiver, filter);
	}

	public BroadcastReceiver addPersonReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Constant.MSGPERSONOK_ACTION)) {
				Constant.tempMsgReceivers =(List<Child>) intent.getSerializableExtra("tempMsgReceivers");
				Constant.tempMsgReceiversG =(List<Group>) intent.getSerializableExtra("tempMsgReceiversG");

				System.out.println("单独人数："+Constant.tempMsgReceivers.size());
				System.out.println("单独组数："+Constant.tempMsgReceiversG.size());
				int k=0,j=0;
				receiverNum =0;
				System.out.println("哈哈，进来了吗？");
				//清空已选列表
				System.out.println("a=="+Constant.tempMsgReceivers.size()+"人");
				Constant.msgReceivers.clear();
				tempGuids = ""; 
				tempNames = "";
				for (Child child : Constant.tempMsgReceivers) {
					System.out.println(child.getGroupName() + "  " +child.getName());
					Constant.msgReceivers.add(child);
				}
				
				//清空已选的人员列表
				Constant.tempMsgReceivers.clear();
				for (Child child : Constant.msgReceivers) {
					tempGuids += "," + child.getGuid();
					tempNames += "," + child.getName();
				}
				if(tempGuids.length()>0){
					tempGuids = tempGuids.substring(1);
					tempNames = tempNames.substring(1);
					int i=0;
			        char[] a=tempNames.toCharArray();
			        // receiverNum is reassigned on every character, so it ends as the comma count
			        // plus one. With no individual picks it stays 0.
			        for(i=0;i<a.length;i++){
			        	if(a[i]==',')
				        {
				           k++;
				           if(k==3) j=i;
				        }
			        	receiverNum = k+1;
			        }
			          
			        if(k>=3){
			        	tempNames = tempNames.substring(0, j) + "... ";
			        }
				}
				
				/**
				 * 班级添加
				 */
				Constant.msgReceiversG.clear();
				tempGroupGuids = ""; 
				tempGroupNames = "";
				System.out.println("组=="+Constant.tempMsgReceiversG.size()+"个组");
				for (Group group : Constant.tempMsgReceiversG) {
					System.out.println("组============" + group.getGroupName());
					Constant.msgReceiversG.add(group);
				}
				Constant.tempMsgReceiversG.clear();
				for (Group group : Constant.msgReceiversG) {
					tempGroupGuids += "," + group.getGroupGuid();
					tempGroupNames += "," + group.getGroupName();
					// Example: two people plus one group of 30 children gives receiverNum 2+30 =
					// 32, shown as "已选择32人".
					receiverNum += group.getGroupChild().size();
				}
				if(tempGroupGuids.length()>0){
					tempGroupGuids = tempGroupGuids.substring(1);
					tempGroupNames = tempGroupNames.substring(1);
					int groupSplit=0,groupIndex=0;
					int i=0;
					char[] b=tempGroupNames.toCharArray();
					for(i=0;i<b.length;i++)
						if(b[i]==',')
						{
							groupSplit++;
							if(groupSplit==3) groupIndex=i;
						}
					if(groupSplit>=3){
						// tempNames is extended here but not displayed by this receiver.
						tempNames += " " + tempGroupNames.substring(0,groupIndex) + "... ";
					}else{
						tempNames += " " + tempGroupNames;
					}
				}
				msgReceiver.setText(" 已选择"+ receiverNum + "人");
			}
		}
	};

	// 业务解析
	public void parseBusinessJsonData(String jsonData){
		// Runs on a worker thread. A missing key throws before SCHOOL_BUSINESS_OK is posted, so
		// the settings stored before that key stay saved but the views are not refreshed.
		try {
			JSONObject job = new JSONObject(jsonData);
			sp.setYxt(job.getInt("yxt"));
			sp.setYxtType(job.getInt("yxt_type"));
			sp.setYxtMsgCount(job.getInt("yxt_smsCount"));
			sp.setYxtGxqm(job.getInt("yxt_gxqm"));
			sp.setYxtJinji(job.getInt("yxt_jingJi"));
			sp.setYxtJinjiCount(job.getInt("yxt_jingJi_smscount"));
			sp.setYxtMaxWordCount(job.getInt("yxt_smsMW"));
			sp.setYxtSign(job.getString("yxt_sign"));
			sp.setQingming(job.getString("qianming"));
			sp.setYxtSmsT(job.getInt("yxt_sms_t"));
			sp.setYxtiSSmsT(job.getInt("yxt_issms_t"));
			sp.setYxtiSSmsS(job.getInt("yxt_issms_s"));
			sp.setYxtJinjiTea(job.getInt("yxt_jingJi_tea"));
			sp.setTeaSmsJinjiNumToday(job.getInt("teaSmsJinjiNumToday"));
			handler.sendEmptyMessage(SCHOOL_BUSINESS_OK);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
