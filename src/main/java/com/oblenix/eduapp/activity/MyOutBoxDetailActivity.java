/*
 * Shows one sent mail passed in the "outBox" extra. Receiver and send time are filled in at once,
 * then a background thread fetches the full record from GetEmailModel. The fetched sendContent,
 * backContent and BackTime are copied into the same MyOutbox object, and myHandler writes them
 * into the views on the main thread. The back button sets RESULT_OK so the list screen refreshes;
 * leaving by other means returns Android's default RESULT_CANCELED.
 */
package com.oblenix.eduapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblenix.eduapp.entity.MyOutbox;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.DateFormatUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
* 文件名:MyOutboxDetailActivity
* 功能：已发邮件的详细信息
*/
public class MyOutBoxDetailActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_back;//返回按钮
	private TextView receiverName,sendTime,sendContent,backTime,backContent,receiver;
	private MyOutbox outBox;
	private SharePreferenceUtil sp;
	
	private static final int OUTBOXDETAIL_OK = 101;
	private static final int OUTBOXDETAIL_ERR = 102;
	private LinearLayout backLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymessagecenter_outbox_detail);
		initView();
		initData();
	}

	/**
	 * 控件初始化
	 */
	public void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		receiver = (TextView) findViewById(R.id.receiver);
		sendTime = (TextView) findViewById(R.id.sendTime);
		sendContent = (TextView) findViewById(R.id.sendContent);
		receiverName = (TextView) findViewById(R.id.receiverName);
		backTime = (TextView) findViewById(R.id.backTime);
		backContent = (TextView)findViewById(R.id.backContent);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		btn_back.setOnClickListener(this);
	}

	/**
	 * 数据初始化
	 */
	public void initData() {
		sp = getSharePreferenceUtil();
		outBox = (MyOutbox) getIntent().getSerializableExtra("outBox");
		receiver.setText(outBox.getReciveName());
		sendTime.setText(outBox.getSendTime());
		receiverName.setText(outBox.getReciveName());
		// Equal send and reply times hide the reply section; the check uses the values from the
		// list, before the fetch updates BackTime.
		if(outBox.getSendTime().equals(outBox.getBackTime())){
			backLayout.setVisibility(View.GONE);
		}
		new Thread(getDetailRunnable).start();
	}

	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OUTBOXDETAIL_OK:
				// Reads the fields that parseJsonData just set on outBox, so these views change
				// only after a successful parse.
				sendContent.setText(outBox.getSendContent());
				backContent.setText(outBox.getBackContent());
				backTime.setText(outBox.getBackTime());
				break;
			case OUTBOXDETAIL_ERR:
				showToast("数据加载异常");
				break;
			}
		}
	};
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			setResult(RESULT_OK);
			finish();
			break;

		}
	}
	Runnable getDetailRunnable = new Runnable() {
		@Override
		public void run() {
			String getDetailUrl = DataConstant.HttpUrl+"EmailInfo/GetEmailModel/"
					+ outBox.getGuid() + "/1";
			// Any reply containing "NetWorkErr" counts as a failure and shows the load-error
			// toast.
			String resultStr = NetworkTool.getJsonData(getDetailUrl);
			System.out.println("resultStr========"+resultStr);
			if (!resultStr.contains("NetWorkErr")) {
				parseJsonData(resultStr);
			} else {
				myHandler.sendEmptyMessage(OUTBOXDETAIL_ERR);
			}
		}

	};
	/**
	 * Fields are set in order, so a missing key raises JSONException after earlier fields were
	 * already copied into outBox; the error toast is then shown instead of updating the views.
	 */
	public void parseJsonData(String jsonData) {
		try {
			JSONObject obj = new JSONObject(jsonData);
			outBox.setSendContent(obj.getString("sendContent"));
			outBox.setBackContent(obj.getString("backContent"));
			outBox.setBackTime(DateFormatUtil.parseDate(obj.getString("BackTime")));
			myHandler.sendEmptyMessage(OUTBOXDETAIL_OK);
		} catch (JSONException e) {
			e.printStackTrace();
			myHandler.sendEmptyMessage(OUTBOXDETAIL_ERR);
		}
	}
}
