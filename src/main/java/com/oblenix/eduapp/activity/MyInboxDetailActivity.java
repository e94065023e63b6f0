/*
 * Shows one received message passed in the launching Intent, loads its full text and reply from
 * the server on a background thread, and lets the user post a reply. The worker runnables never
 * touch views; they send message codes to myHandler, which updates the views on the main thread.
 * After a successful reply, the handler hides the reply input and runs the detail fetch again so
 * the new reply appears. The inbox field is shared between threads: parseJsonData fills it on the
 * worker thread before sending the OK code, and the handler then reads it.
 */
package com.oblenix.eduapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblenix.eduapp.entity.MyInbox;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.DateFormatUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收件箱邮件详情
 */
public class MyInboxDetailActivity extends BaseActivity implements View.OnClickListener{
	private TextView sendName;
	private TextView sendTime;
	private TextView sendContent;
	private TextView senderName;
	private TextView backTime;
	private TextView backContent;
	private Button btn_back;
	private Button btn_send;
	private EditText backET;
	private SharePreferenceUtil sp;
	private TextView backEmail;
	private LinearLayout backLayout1;
	private LinearLayout backLayout2;
	private LinearLayout backLayout3;
	/**
	 * Message codes the two runnables send to myHandler, each handled by one case there.
	 */
	private static final int INBOXDETAIL_OK = 101;
	private static final int INBOXDETAIL_ERR = 102;
	private static final int BACKEMAIL_OK = 103;
	private static final int BACKEMAIL_ERR = 104;
	/**
	 * Taken from the Intent extra "inbox"; initData reads it at once, so the extra must be
	 * present.
	 */
	private MyInbox inbox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymessagecenter_inbox_detail);
		initView();
		// initView must run first because initData writes into the views it looks up.
		initData();
	}
	
	public void initView(){
		btn_back=(Button)findViewById(R.id.btn_back);
		btn_send=(Button)findViewById(R.id.btn_send);
		backEmail=(TextView)findViewById(R.id.backEmailBtn);
		sendName=(TextView)findViewById(R.id.sendName);
		sendTime=(TextView)findViewById(R.id.sendTime);
		sendContent=(TextView)findViewById(R.id.sendContent);
		backLayout1=(LinearLayout)findViewById(R.id.backLayout1);
		backLayout2=(LinearLayout)findViewById(R.id.backLayout2);
		backLayout3=(LinearLayout)findViewById(R.id.backLayout3);
		senderName=(TextView)findViewById(R.id.senderName);
		backTime=(TextView)findViewById(R.id.backTime);
		backContent=(TextView)findViewById(R.id.backContent);
		backET=(EditText)findViewById(R.id.backET);
		
		btn_back.setOnClickListener(this);
		backEmail.setOnClickListener(this);
		btn_send.setOnClickListener(this);
	}
	public void initData(){
		sp=getSharePreferenceUtil();
		inbox=(MyInbox)getIntent().getSerializableExtra("inbox");
		sendName.setText(inbox.getSendName());
		sendTime.setText(inbox.getSendTime());		
		senderName.setText(inbox.getSendName());
		// When the send time equals the reply time, backLayout2 is hidden; otherwise backLayout1
		// is hidden, so only one of the two is shown.
		if(inbox.getSendTime().equals(inbox.getBackTime())){
			backLayout2.setVisibility(View.GONE);
		}else{
			backLayout1.setVisibility(View.GONE);
		}
		// The fetch runs off the main thread; its result comes back only through myHandler.
		new Thread(getDetailRunnable).start();
	}
	
	/**
	 * 解析获取收件箱邮件详情信息
	 */
	public void parseJsonData(String jsonData) {
		JSONObject obj;
		try {
			obj = new JSONObject(jsonData);
			// A missing key among "sendContent", "backContent" or the exactly cased "BackTime"
			// throws JSONException, which sends INBOXDETAIL_ERR and skips the success message.
			inbox.setSendContent(obj.getString("sendContent"));
			inbox.setBackContent(obj.getString("backContent"));
			inbox.setBackTime(DateFormatUtil.parseDate(obj.getString("BackTime")));
			// The fields are set before sending, so the handler reads the complete values.
			myHandler.sendEmptyMessage(INBOXDETAIL_OK);
		} catch (JSONException e) {
			e.printStackTrace();
			myHandler.sendEmptyMessage(INBOXDETAIL_ERR);
		}

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		//返回
		case R.id.btn_back:
			setResult(RESULT_OK);
			finish();
			break;
		//点击发送回复邮件
		case R.id.btn_send:
			String str=backET.getText().toString();
			// Lengths count chars: an empty string gives a toast, 1 to 400 chars starts the send,
			// and 401 or more shows the limit toast.
			if(str.length()<=0){
				showToast("回复内容不为空");
			}else if(str.length()>0 && str.length()<=400){
				//向服务器端发送回复内容
				new Thread(sendBackRunnable).start();
			}else{
				showToast("发送内容限于200字以内");
			}
			
			break;
		//点击显示输入回复内容框
		case R.id.backEmailBtn:
			// This only reveals the input row and the send button; sending takes a separate tap on
			// btn_send.
			backLayout3.setVisibility(View.VISIBLE);
		    btn_send.setVisibility(View.VISIBLE);
		    backLayout3.invalidate();
		    btn_send.invalidate();
			break;
		}
	}
	/**
	 * 封装需要向服务器端 post的json数据
	 */
	public String postJsonData(){
		JSONObject obj=new JSONObject();
		try {
			// The sender's identity comes from shared preferences, and mailGuid ties the reply to
			// this message.
			obj.put("backGuid", sp.getGuid());
			obj.put("backName", sp.getName());
			obj.put("content", backET.getText().toString());
			obj.put("mailGuid", inbox.getGuid());
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		// If a put throws, the partly filled object is still returned.
		return String.valueOf(obj);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The no-argument Handler binds to the Looper of the thread that created it, here the
			// main thread during activity construction, so view updates are allowed.
			switch (msg.what) 
			{
			case INBOXDETAIL_OK:
				sendContent.setText(inbox.getSendContent());
				backContent.setText(inbox.getBackContent());
				backTime.setText(inbox.getBackTime());
				backContent.invalidate();
				backTime.invalidate();
				myHandler.removeCallbacks(getDetailRunnable);
				break;
			case INBOXDETAIL_ERR:
				showToast("数据加载异常");
				break;
			case BACKEMAIL_OK:
				showToast("回复成功");
				backLayout1.setVisibility(View.GONE);
				backLayout1.invalidate();
				backLayout2.setVisibility(View.VISIBLE);
				backLayout2.invalidate();
				backLayout3.setVisibility(View.GONE);
				backLayout3.invalidate();
				backEmail.setVisibility(View.GONE);
				backEmail.invalidate();
				btn_send.setVisibility(View.GONE);
				btn_send.invalidate();
				// Fetches again so the views show the reply as the server now stores it.
				new Thread(getDetailRunnable).start();
				break;
			case BACKEMAIL_ERR:
				showToast("回复失败，稍后重试");
				break;
			default:
				break;
			}
		}
	};
	
	Runnable getDetailRunnable = new Runnable() {

		@Override
		public void run() {
			// The URL is built from the base address, the message guid and the fixed suffix "/2".
			String getDetailUrl = DataConstant.HttpUrl + "EmailInfo/GetEmailModel/" + inbox.getGuid() + "/2";
			String resultStr = NetworkTool.getJsonData(getDetailUrl);
			System.out.println("resultStr========" + resultStr);
			// A null result, or one containing "NetWorkErr", counts as a failed load.
			if(resultStr==null || resultStr.contains("NetWorkErr")){
				myHandler.sendEmptyMessage(INBOXDETAIL_ERR);
			}else{
				parseJsonData(resultStr);
			}
			
		}
	};
	
	Runnable sendBackRunnable=new Runnable() {
		
		@Override
		public void run() {
			String urlStr=DataConstant.HttpUrl + "EmailInfo/ReplyEmail";
			
			String resultStr=NetworkTool.postDataClient(urlStr, postJsonData());
			// Success is judged only by the substring "true" appearing anywhere in the response.
			if(resultStr.contains("true")){
				myHandler.sendEmptyMessage(BACKEMAIL_OK);
			}else{
				myHandler.sendEmptyMessage(BACKEMAIL_ERR);
			}
		}
	};
}
