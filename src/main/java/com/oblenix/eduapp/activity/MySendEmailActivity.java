/*
 * Lets the user write a message to one receiver chosen from a spinner and posts it to the
 * AddInteractivemailbox service. Receivers load on a worker thread at start, and the RECEIVER_OK
 * message then runs initData on the main thread to fill the spinner. Constant.albumPosition is
 * read as the selected index into receiverList, the list whose order the spinner labels follow.
 * The destroyed flag and the handler cleanup in onDestroy keep late worker results from changing
 * views after the activity is gone.
 */
package com.oblenix.eduapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.ToastUtil;
import com.oblenix.eduapp.view.CustomSpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 类描述：发送邮箱（每条邮件只有一个收件人）
 */
public class MySendEmailActivity extends BaseActivity implements View.OnClickListener{

	private static final int SENDEMAIL_OK = 101;
	private static final int SENDEMAIL_ERR = 102;
	private static final int RECEIVER_OK = 103;
	private static final int RECEIVER_ERR = 104;
	/**
	 * Set in onDestroy; from then on myHandler drops every message.
	 */
	private boolean destroyed = false;
	private Class ACTIVITY_TAG = this.getClass();
	private RelativeLayout titleBarLayout;
	private Button btn_cancel, btn_send;
	private EditText emailContent;
	private CustomSpinner receiverSpinner;
	private SharePreferenceUtil sp = null;
	private String content, receiverGuid,receiverName,type;
	private String[] receiverNames;
	private List<Map<String, Object>> receiverList = new ArrayList<Map<String, Object>>(); // 保存收件人信息
	private String mFlag; // 为"NO_TITLE"时隐藏标题栏且不显示进度框
	private String tabFlag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymessagecenter_sendemail);
		initView();
		sp = getSharePreferenceUtil();
		new Thread(getReceiverRunnable).start();
	}

	public void initView() {
		mFlag = getIntent().getStringExtra("NO_TITLE");
		tabFlag = getIntent().getStringExtra("TAB_FLAG");
		titleBarLayout = (RelativeLayout) findViewById(R.id.titleBarLayout);
		// Only the exact value "NO_TITLE" hides the title bar. Any non-null extra, however, stops
		// the progress dialog in onClick and myHandler.
		if (mFlag != null&&mFlag.equals("NO_TITLE")) {
			titleBarLayout.setVisibility(View.GONE);
		}
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_send = (Button) findViewById(R.id.btn_send);
		emailContent = (EditText) findViewById(R.id.etEmailContent);
		receiverSpinner = (CustomSpinner) findViewById(R.id.receiver_spinner);
		// Hidden until the receivers arrive: the spinner cannot draw before setList.
		receiverSpinner.setVisibility(View.GONE);
		
		btn_cancel.setOnClickListener(this);
		btn_send.setOnClickListener(this);
	}

	public void initData() {
		// Runs once getReceiverRunnable has filled receiverList. receiverNames keeps the same
		// indexes, so a spinner position maps to the same entry here.
		if (receiverList != null && receiverList.size() > 0) {
			receiverSpinner.setVisibility(View.VISIBLE);
			receiverNames=new String[receiverList.size()];
			for (int i = 0; i < receiverList.size(); i++) {
				// The label is "Name  [TypeName]", or "Name  " when TypeName is missing or empty.
				// For example, Name A and TypeName T give "A  [T]".
				if (receiverList.get(i).get("TypeName") != null&&receiverList.get(i).get("TypeName").toString().length()>0) {
					receiverNames[i]=receiverList.get(i).get("Name").toString()+"  "+"["+receiverList.get(i).get("TypeName").toString()+"]";
				}else{
					receiverNames[i]=receiverList.get(i).get("Name").toString()+"  ";
				}
			}
			
			// The last setList argument is 1 when the TAB_FLAG extra equals "TAB_FLAG", and 0
			// otherwise.
			if (tabFlag != null && tabFlag.equals("TAB_FLAG")) {
				receiverSpinner.setList(receiverNames, "收件人",0, this,1);
			} else {
				receiverSpinner.setList(receiverNames, "收件人", 0, this,0);
			}
		}
	}

	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel: // 返回
			// When text has been typed, control goes to ToastUtil.showBackDialog instead of
			// finish, so the draft is not dropped at once. onBackPressed does the same.
			if (emailContent.getText().toString().length()>0) {
				ToastUtil.showBackDialog(context, this);
			}else{
				finish();
			}			
			break;
		case R.id.btn_send: // 发送
			if (NetWorkUtil.isNetworkAvailable(context)) {
				content = emailContent.getText().toString();
				if (content.length() <= 0) {
					showToast("请先编辑内容");
				} else if (receiverList == null || receiverList.size() <= Constant.albumPosition) {
					showToast("收件人未加载，稍后重试");
				} else {
					// Content of 1 to 400 characters is sent; anything longer only shows a toast.
					if (content.length() > 0 && content.length() <= 400) {
						// Stays disabled until SENDEMAIL_OK or SENDEMAIL_ERR, so a second tap
						// cannot start another send.
						btn_send.setClickable(false);
						if (mFlag==null) {
							progressShow("正在发送...");
						}						
						new Thread(sendEmailRunnable).start();
					} else {
						showToast("内容限200字以内");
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

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Worker threads may finish after onDestroy. Returning here keeps their results from
			// touching the views of a destroyed activity.
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			case SENDEMAIL_OK: // 邮件发送成功
				btn_send.setClickable(true);
				if (mFlag==null) {
					progressDismiss();
				}				
				showToast("发送成功");
				// The draft is cleared only after success; after a failure the text stays for a
				// retry.
				emailContent.setText("");
				break;
			case SENDEMAIL_ERR: // 邮件发送失败
				btn_send.setClickable(true);
				if (mFlag==null) {
					progressDismiss();
				}
				showToast("发送失败，稍后重试");
				break;
			case RECEIVER_OK: // 收件人获取完成
				initData();
				break;
			case RECEIVER_ERR: // 收件人获取失败
				showToast("获取收件人失败，稍后重试");
				break;
			default:
				break;
			}
		}
	};

	/** 网络请求收件人 */
	Runnable getReceiverRunnable = new Runnable() {
		@Override
		public void run() {
			String urlStr = DataConstant.HttpUrl + DataConstant.GETRECPERSON + sp.getGuid() + "/" + sp.getRole();
			String resultStr = NetworkTool.getJsonData(urlStr);
			// A result containing "NetWorkErr" counts as failure. Otherwise fastjson parses it as
			// an array of objects, which are later read as maps by the keys "Name", "TypeName",
			// "guid" and "Type".
			if (!resultStr.contains("NetWorkErr")) {
				receiverList = (List) JSON.parseArray(resultStr);
				myHandler.sendEmptyMessage(RECEIVER_OK);
			} else {
				myHandler.sendEmptyMessage(RECEIVER_ERR);
			}
		}
	};

	/** 网络请求发送邮件 */
	Runnable sendEmailRunnable = new Runnable() {
		@Override
		public void run() {
			String urlStr = DataConstant.HttpUrl
					+ "EmailInfo/AddInteractivemailbox";
			String resultStr = NetworkTool.postDataClient(urlStr, postJsonData());
			// Any response that contains "true" counts as success.
			if (resultStr.contains("true")) {
				myHandler.sendEmptyMessage(SENDEMAIL_OK);
			} else {
				myHandler.sendEmptyMessage(SENDEMAIL_ERR);

			}
		}
	};

	/** 拼装Json */
	private String postJsonData() {
		JSONObject object = null;
		try {

			object = new JSONObject();
			// All three values come from the receiver at Constant.albumPosition, which onClick
			// already checked is within receiverList.
			receiverGuid = receiverList.get(Constant.albumPosition).get("guid").toString();
			receiverName = receiverList.get(Constant.albumPosition).get("Name").toString();
			type = receiverList.get(Constant.albumPosition).get("Type").toString();
			object.put("reciveGuid", receiverGuid); // 收件人账号
			object.put("reciveName", receiverName); // 收件人姓名
			object.put("sendContent", content); // 发送内容
			object.put("sendGuid", sp.getGuid()); // 发件人账号
			object.put("sendName", sp.getName()); // 发件人姓名
			object.put("type", type); // 收件人类型
		} catch (Exception e) {
			e.printStackTrace();
		}
		return String.valueOf(object);
	}

	/** onPause */
	@Override
	protected void onPause() {
		Constant.ACTIVITYNAME = ACTIVITY_TAG;
		super.onPause();
	}

	/** onDestroy */
	@Override
	protected void onDestroy() {
		destroyed = true;
		myHandler.removeCallbacksAndMessages(null);
		// Resets the shared selection so the next opening of this screen starts at the first
		// receiver.
		Constant.albumPosition=0;
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		if (emailContent.getText().toString().length()>0) {
			ToastUtil.showBackDialog(context, this);
		}else{
			finish();
		}
	}

}
