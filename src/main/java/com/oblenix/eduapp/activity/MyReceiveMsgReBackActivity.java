/*
 * Screen for replying to a received message passed as the receivedMsg extra. If the message
 * already has a reply, initData hides the input and send button and fetches that reply on a worker
 * thread; otherwise the user types up to 280 characters and sends. Both network runnables run on
 * their own threads and report only message codes to myHandler, which updates the views on the UI
 * thread. The reply text and time travel between them through the backContent and backTime fields.
 * After a successful send, flag becomes 1, so leaving the screen broadcasts
 * Constant.MSGREBACK_ACTION.
 */
package com.oblenix.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.entity.MyReceivedMsg;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.DateFormatUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiveMsgReBackActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_back;
	private Button btn_send;
	private TextView senderNameTV;
	private EditText backContentET;
	private TextView wordsNum;
	private LinearLayout replyLayout;
	private LinearLayout backLayout;
	private LinearLayout wordsLimitLayout;
	private TextView replyContent;
	private TextView replyTime;
	private SharePreferenceUtil sp;
	private MyReceivedMsg receivedMsg;
	/**
	 * Latest text and cursor range from the watcher, used by afterTextChanged to enforce the
	 * length limit.
	 */
	private CharSequence temp; 
	private int editStart; 
	private int editEnd;
	/**
	 * Set to 1 once a reply was sent from this screen; decides whether leaving broadcasts
	 * MSGREBACK_ACTION.
	 */
	private int flag = 0;
	private String backContent;
	private String backTime;
	
	/**
	 * Message codes sent from the worker threads to myHandler.
	 */
	private static final int GET_REBACK_OK=103;
	private static final int GET_REBACK_ERR=105;
	private static final int GET_REBACK_EMPTY=104;
	private static final int REBACK_OK=101;
	private static final int REBACK_ERR=102;
	private static final int NETWORK_ERR=106;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymessagecenter_receivedmsg_reback);
		initView();
		initData();
	}
	public void initView() {
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_send = (Button)findViewById(R.id.btn_send);
		senderNameTV = (TextView)findViewById(R.id.senderName);
		backContentET = (EditText)findViewById(R.id.backET);
		wordsNum = (TextView)findViewById(R.id.wordsNum);
		replyContent = (TextView)findViewById(R.id.replyContent);
		replyTime = (TextView)findViewById(R.id.replyTime);
		replyLayout = (LinearLayout)findViewById(R.id.replyLayout);
		backLayout = (LinearLayout)findViewById(R.id.backLayout);
		wordsLimitLayout = (LinearLayout)findViewById(R.id.wordsLimitLayout);
		
		
		btn_back.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		
		backContentET.addTextChangedListener(new TextWatcher() {  
            public void onTextChanged(CharSequence s, int start, int before, int count) {  
                temp = s;  
            }  
            public void beforeTextChanged(CharSequence s, int start, 
            int count, int after) {  
            }  
            public void afterTextChanged(Editable s) { 
            	editStart = backContentET.getSelectionStart();  
				editEnd = backContentET.getSelectionEnd();  
				wordsNum.setText("" + temp.length());

				// Over 280 characters, the character just before the cursor is removed. For
				// example, typing a 281st character at the end gives editStart 281, so the range
				// 280 to 281 is deleted.
				if (temp.length() > 280) {
					showToast("已经超过了字数限制");
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					backContentET.setText(s);
					backContentET.setSelection(tempSelection);
				}

			}  
        }); 
	}
	
	public void initData() {
		sp = getSharePreferenceUtil();
		receivedMsg = (MyReceivedMsg)getIntent().getSerializableExtra("receivedMsg");
		senderNameTV.setText(receivedMsg.getSendUserName());
		// A reply GUID other than this fixed value means a reply exists: the screen turns
		// read-only and loads it. Otherwise the input area is shown.
		if (!receivedMsg.getReplyGuid().equals("00000000-0000-0000-0000-000000000000")) {//判断是否有回复
			btn_send.setVisibility(View.GONE);
			replyLayout.setVisibility(View.VISIBLE);
			backLayout.setVisibility(View.GONE);
			wordsLimitLayout.setVisibility(View.GONE);	
			new Thread(getReplyContentRunnable).start();
		} else {
			btn_send.setVisibility(View.VISIBLE);
			replyLayout.setVisibility(View.GONE);
			backLayout.setVisibility(View.VISIBLE);
			wordsLimitLayout.setVisibility(View.VISIBLE);
		}
	}
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_REBACK_OK:
					replyContent.setText(backContent);
					replyTime.setText(backTime);
				break;
			case GET_REBACK_EMPTY:
				showToast("暂无数据");
				break;
			case GET_REBACK_ERR:
				showToast("网络异常，回复内容加载失败，稍后重试");
				break;
			case NETWORK_ERR:
				showToast("访问服务端异常，稍后重试");
				break;
				
			// Switches to the same read-only layout used for an existing reply, showing the text
			// and time captured at send time. Clearing the input lets back leave without the
			// discard dialog.
			case REBACK_OK:
				showToast("回复成功");
				flag = 1;
				btn_send.setVisibility(View.GONE);
				replyLayout.setVisibility(View.VISIBLE);
				backLayout.setVisibility(View.GONE);
				wordsLimitLayout.setVisibility(View.GONE);
					replyContent.setText(backContent);
					replyTime.setText(backTime);
					backContentET.setText("");
				break;
			case REBACK_ERR:
				showToast("回复失败，稍后重试");
				// Send was disabled on click; re-enabling it allows a retry.
				btn_send.setEnabled(true);
				break;
			default:
				break;
			}
		};
	};
	Runnable getReplyContentRunnable = new Runnable() {
		@Override
		public void run() {
			String url = DataConstant.HttpUrl+"EmailInfo/GetMyReplySms/"+receivedMsg.getReplyGuid();
			String result = NetworkTool.getJsonData(url);
			// A null result, or one containing NetWorkErr, is reported as a server error. An empty
			// string means no data. Anything else is parsed.
			if(result==null||(result!=null&&result.contains("NetWorkErr"))){
				myHandler.sendEmptyMessage(NETWORK_ERR);
			} else if (result != null && result.length() > 0) {
					parseJsonData(result);
			} else {
				myHandler.sendEmptyMessage(GET_REBACK_EMPTY);
			}
		}
	};
	
	Runnable reBackRunnable = new Runnable() {
		@Override
		public void run() {
			String url = DataConstant.HttpUrl+"EmailInfo/SmsReply";
			System.out.println(jsonData());
			String result = NetworkTool.postDataClient(url, jsonData());
			System.out.println(url);
			System.out.println(result);
			// Success is any response containing OK.
			if (result != null && result.contains("OK")) {
				myHandler.sendEmptyMessage(REBACK_OK);
			} else {
				myHandler.sendEmptyMessage(REBACK_ERR);
			}
		}
	};
  @Override
  public void onClick(View v) {
	  switch(v.getId()){
	  case R.id.btn_back:
		  // -1 is Activity.RESULT_OK. It is set before the discard check, so it is already in
		  // place even if the dialog keeps the screen open.
		  setResult(-1);
		  if (backContentET.getText().toString().length() > 0) {
			ToastUtil.showBackDialog(context, this);
		} else {
			// The broadcast tells receivers of MSGREBACK_ACTION that a reply was sent, before this
			// screen closes.
			if (flag == 1) {
				Intent intent = new Intent(Constant.MSGREBACK_ACTION);
				sendBroadcast(intent);
			} 
			finish();
			}
		break;
	 case R.id.btn_send://发送回复
		 backContent = backContentET.getText().toString();//回复内容
		 // The time is taken on the client at click time and only shown after success; the payload
		 // from jsonData does not include it.
		 String replyTime = DateFormatUtil.dateFormat();//回复时间
		 backTime = DateFormatUtil.parseDate(replyTime);
		 // Empty input sends nothing.
		 if(backContent.length()>0){ 
			 btn_send.setEnabled(false);
			 new Thread(reBackRunnable).start();	
		 }
	 break;
	 default:
		 break;
	  }
  }
  /**
   * Reads content and replyTime into the shared fields before sending GET_REBACK_OK, so the
   * handler finds them set. A missing key or malformed JSON ends in GET_REBACK_ERR instead.
   */
  public void parseJsonData(String jsonData) {
	try {
		JSONObject job = new JSONObject(jsonData);
		backContent = job.getString("content");
		backTime = DateFormatUtil.parseDate(job.getString("replyTime"));
		myHandler.sendEmptyMessage(GET_REBACK_OK);
	} catch (JSONException e) {
		e.printStackTrace();
		myHandler.sendEmptyMessage(GET_REBACK_ERR);
	}
 }
  
  /**
   * Addresses the reply to the original sender (reciveName and reciveUser come from the received
   * message) and links it to that message through reBackGuid. Sender, school and role come from
   * shared preferences. On a JSONException the trace is printed and the partly filled object is
   * still returned.
   */
  public String jsonData(){
	   JSONObject job = new JSONObject();
	   try{
		job.put("content", backContent);
		job.put("reciveName", receivedMsg.getSendUserName());
		job.put("reciveUser", receivedMsg.getSendUserGuid());
		job.put("schGuid", sp.getSchGuid());
		job.put("schName", sp.getSchName());
		job.put("sendUserGuid", sp.getGuid());
		job.put("sendUserName", sp.getName());
		job.put("reBackGuid", receivedMsg.getGuid());
		job.put("roleType", sp.getRole());
	   }catch(JSONException e){
		e.printStackTrace();
	   }
	   return String.valueOf(job);
	}
  
  @Override
  protected void onDestroy() {
  	super.onDestroy();
  	flag = 0;
  	myHandler.removeCallbacks(reBackRunnable);
  }

  /**
   * Same exit rule as the back button, but without setting a result.
   */
  public void onBackPressed() {
		if (backContentET.getText().toString().length() > 0) {
			ToastUtil.showBackDialog(context, this);
		} else {
			if (flag == 1) {
				Intent intent = new Intent(Constant.MSGREBACK_ACTION);
				sendBroadcast(intent);
				  
			} 
			finish();
			
		}
	}
  
}
