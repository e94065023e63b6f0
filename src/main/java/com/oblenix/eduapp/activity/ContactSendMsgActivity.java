/*
 * Builds a compose screen whose mode comes from the "flag" intent extra: a reply, a leave request,
 * or a plain app message, each with its own title, tip and hint. On submit, the text is wrapped in
 * JSON built from the stored user profile and posted on a background thread. Results come back as
 * message codes to a main-thread Handler, which re-enables the button, dismisses the progress
 * display and shows a toast. In leave mode the leave post runs first, and its success starts the
 * app-message post, so the flow ends only through a POST_* code. The destroyed flag, set in
 * onDestroy, makes the handler drop every result except LEAVE_SUCCESS.
 */
package com.oblenix.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向联系人发送APP消息或请假
 */
public class ContactSendMsgActivity extends BaseActivity {
	/**
	 * Leave mode sends two requests: the leave post, then the same text as an app message. Only
	 * the second request's result or a failed leave post re-enables the button.
	 */
	private SharePreferenceUtil sp;
	/**
	 * Set only in onDestroy; worker threads can still deliver results after that, so the handler
	 * checks this flag before touching views.
	 */
	private boolean destroyed = false;
	private Button btn_back, btn_submit;
	private EditText content;
	private TextView leaveTipTV;
	private TextView titleName, tipTV;
	private String title;
	/**
	 * Recipient type sent as reciveObj; it stays 0 when the intent has no such extra.
	 */
	private int reciveObj = 0;
	// 接收人id
	private String receiveGuid;
	/**
	 * Mode selector read from the intent: "backReceiveMsg", "leave", or any other value (including
	 * null) for a plain message.
	 */
	private String flag;
	/**
	 * Codes sent from the worker runnables to handler; POST_* codes end a message post and LEAVE_*
	 * codes end a leave post.
	 */
	private static final int POST_SUCCESS = 1;
	private static final int POST_FAILURE = 2;
	private static final int LEAVE_SUCCESS = 3;
	private static final int LEAVE_FAILURE = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_sendmsg);
		sp = getSharePreferenceUtil();
		// Contact display name, which initData puts into the title text for every mode.
		title = getIntent().getStringExtra(Constant.CONTACT_SENDMSG);
		initView();
		initData();
	}

	public void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		content = (EditText) findViewById(R.id.content);
		titleName = (TextView) findViewById(R.id.title);
		tipTV = (TextView) findViewById(R.id.tipTV);
		leaveTipTV = (TextView) findViewById(R.id.leaveTipTV);
		// The base-class helper gets 500 for the text box; leave mode also applies its own
		// 50-character check when submitting.
		editWordsLimit(content, 500);
		btn_back.setOnClickListener(new ClickListener());
		btn_submit.setOnClickListener(new ClickListener());
	}

	public void initData() {
		reciveObj = getIntent().getIntExtra("reciveObj", 0);
		receiveGuid = getIntent().getStringExtra("personGuid");
		flag = getIntent().getStringExtra("flag");
		// 回复消息
		if (flag != null && flag.equals("backReceiveMsg")) {
			titleName.setText("APP回复至" + title);
			tipTV.setText("发送/接收方式：APP(非短信)");
			content.setHint("请输入消息内容...");
			leaveTipTV.setVisibility(View.GONE);
		}
		// 请假
		else if (flag != null && flag.equals("leave")) {
			titleName.setText("向" + title + "请假");
			tipTV.setText("发送/接收方式：APP(非短信) 字数限50字以内");
			content.setHint("请输入请假内容...");
			leaveTipTV.setVisibility(View.VISIBLE);
		}
		// 普通发信
		else {
			titleName.setText("APP发信至" + title);
			tipTV.setText("发送/接收方式：APP(非短信)");
			content.setHint("请输入消息内容...");
			leaveTipTV.setVisibility(View.GONE);
		}

	}

	/**
	 * 请假jsonData
	 */
	public String leaveJsonData() {
		JSONObject job = new JSONObject();
		try {
			// The date is the device's current date, formatted as year-month-day. The reason is
			// the raw text, which the submit handler checked to be 1 to 50 characters before
			// starting the leave thread.
			job.put("date",
					new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			job.put("reason", content.getText().toString());
			job.put("schGuid", sp.getSchGuid());
			job.put("userGuid", sp.getGuid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return job.toString();
	}

	/**
	 * 发送APP消息的jsonData
	 */
	public String feedBackData() {
		JSONObject job = new JSONObject();
		try {
			job.put("guid", sp.getGuid());
			job.put("name", sp.getName());
			job.put("schGuid", sp.getSchGuid());
			job.put("content", content.getText().toString());
			job.put("roleType", sp.getRole());
			job.put("reciveObj", reciveObj);
			job.put("reciveGuid", receiveGuid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return String.valueOf(job);
	}

	/**
	 * 请假
	 */
	Runnable leaveRunnable = new Runnable() {

		@Override
		public void run() {
			String url = DataConstant.HttpUrl + "MjkInfo/StuQingJia";
			// Runs on a worker thread; any response containing "OK" counts as success, and a null
			// response counts as failure.
			String result = NetworkTool.postDataClient(url, leaveJsonData());
			// 提交成功 OK
			if (result != null && result.contains("OK")) {
				handler.sendEmptyMessage(LEAVE_SUCCESS);
			} else {
				handler.sendEmptyMessage(LEAVE_FAILURE);
			}
		}
	};

	/**
	 * 发送APP消息
	 */
	Runnable myRunnable = new Runnable() {

		@Override
		public void run() {
			String url = DataConstant.HttpUrl + "EmailInfo/SendAppMsg";
			String jsonData = feedBackData();
			System.out.println("发App消息====jsonData:" + jsonData);
			String result = NetworkTool.postDataClient(url, jsonData);
			System.out.println("发App消息====result:" + result);
			// 发送成功
			if (result != null && result.contains("true")) {
				handler.sendEmptyMessage(POST_SUCCESS);
			} else {// 发送失败
				handler.sendEmptyMessage(POST_FAILURE);
			}
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and can update views, which the worker runnables must not do.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// After destroy only a granted leave goes on, to send its message to the head teacher.
			if (destroyed && msg.what != LEAVE_SUCCESS) {
				return;
			}
			switch (msg.what) {
			case POST_SUCCESS:
				// Clicks were disabled when the send started; they are re-enabled, and the text
				// cleared, only after the final post succeeds.
				btn_submit.setClickable(true);
				content.setText("");
				progressDismiss();
				// In leave mode this message post is the last step of the two-step flow, so
				// success is reported as a granted leave.
				if (flag != null && flag.equals("leave")) {
					showToast("请假成功");
				} else {
					showToast("发送成功");
				}
				break;
			case POST_FAILURE:
				btn_submit.setClickable(true);
				progressDismiss();
				showToast("发送失败，稍后重试");
				break;
			case LEAVE_SUCCESS:
				// Content must not be cleared before this point, because myRunnable rebuilds its
				// JSON from the text box and reuses the leave reason as the message body. The
				// button stays disabled and the progress stays shown until the message post
				// reports back.
				new Thread(myRunnable).start();
				break;
			case LEAVE_FAILURE:
				btn_submit.setClickable(true);
				progressDismiss();
				showToast("很遗憾，请假失败");
				break;
			}
		};
	};

	public class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_back:
				// Non-empty text goes to ToastUtil.showBackDialog instead of finishing;
				// onBackPressed repeats the same logic.
				if (content.getText().toString().length() > 0) {
					ToastUtil.showBackDialog(context,
							ContactSendMsgActivity.this);
				} else {
					// 回复消息时返回发广播
					if (flag != null && flag.equals("backReceiveMsg")) {
						// Only a reply screen that is left with empty text sends the
						// MSGREBACK_ACTION broadcast.
						Intent intent = new Intent(Constant.MSGREBACK_ACTION);
						sendBroadcast(intent);
					}
					finish();
				}
				break;
			case R.id.btn_submit:
				if (content.getText().toString().length() > 0) {
					// 请假
					if (flag != null && flag.equals("leave")) {
						// The length counts Java chars; text longer than 50 only shows a toast,
						// and nothing is sent.
						if (content.getText().toString().length() <= 50) {
							// Clicks are disabled before the thread starts, so a second tap cannot
							// launch a duplicate post while one is running.
							btn_submit.setClickable(false);
							progressShow("正在提交...");
							new Thread(leaveRunnable).start();
						} else {
							showToast("字数限50字以内");
						}
					} else {
						btn_submit.setClickable(false);
						progressShow("正在提交...");
						new Thread(myRunnable).start();
					}
				} else {
					showToast("内容不能为空");
				}
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (content.getText().toString().length() > 0) {
			ToastUtil.showBackDialog(context, ContactSendMsgActivity.this);
		} else {
			if (flag != null && flag.equals("backReceiveMsg")) {
				Intent intent = new Intent(Constant.MSGREBACK_ACTION);
				sendBroadcast(intent);
			}
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// The flag is set first, so results that arrive during or after teardown are filtered by
		// handler.
		destroyed = true;
		handler.removeCallbacks(myRunnable);
		super.onDestroy();
	}
}
