/*
 * Shows a support-contact screen whose details come from the server. After the views are bound, a
 * background thread fetches contact data for the school guid held in sp. It parses the JSON into
 * string fields and posts message 0 to handler, which copies each non-empty value into its
 * TextView with a label on the main thread. dataLoaded is set only by that message, and it gates
 * long-press copying of the three QQ values to the clipboard. Tapping sendMsgTV opens
 * ContactSendMsgActivity.
 */
package com.oblenix.eduapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服中心
 */
public class CallCenterActivity extends BaseActivity implements View.OnClickListener,View.OnLongClickListener{
	
	/**
	 * All but sendMsgTV are filled by handler once data arrives; sendMsgTV only takes clicks.
	 */
	private TextView servicePhoneTV, managerTV, managerPhoneTV, managerQQTV,
			kefuNameTV, kefuPhoneTV, kefuQQTV, yunweiNameTV, yunweiPhoneTV,
			yunweiQQTV, serviceTimeTV,sendMsgTV;
	private Button btn_back;
	

	private SharePreferenceUtil sp;

	/**
	 * Written by parseJsonData on the fetch thread and read on the main thread by handler and
	 * onLongClick; each stays null until its key is parsed.
	 */
	private String servicePhone, serviceTime, manager, managerPhone, managerQQ,
			kefuName, kefuPhone, kefuQQ, yunweiName, yunweiPhone, yunweiQQ;

	/**
	 * Becomes true only when handler runs message 0, which parseJsonData sends after all eleven
	 * keys are read.
	 */
	private boolean dataLoaded;
	
	/**
	 * Created during activity construction with no Looper argument, so it binds to the main thread
	 * and its setText calls run there.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dataLoaded = true;
				// Each check skips null or empty values, so a field the server sends as "" keeps
				// whatever text the layout gave its view.
				if (servicePhone != null&&servicePhone.length()>0) {
					servicePhoneTV.setText("服务热线："+servicePhone);
				}
				if (serviceTime != null&&serviceTime.length()>0) {
					serviceTimeTV.setText("服务时间："+serviceTime);
				}
				if (manager != null&&manager.length()>0) {
					managerTV.setText("客户经理："+manager);
				}
				if (managerPhone != null&&managerPhone.length()>0) {
					managerPhoneTV.setText("电话："+managerPhone);
				}
				if (managerQQ != null&&managerQQ.length()>0) {
					managerQQTV.setText("QQ："+managerQQ);
				}
				if (kefuName != null&&kefuName.length()>0) {
					kefuNameTV.setText("客服："+kefuName);
				}
				if (kefuPhone != null&&kefuPhone.length()>0) {
					kefuPhoneTV.setText("电话："+kefuPhone);
				}
				if (kefuQQ != null&&kefuQQ.length()>0) {
					kefuQQTV.setText("QQ："+kefuQQ);
				}
				if (yunweiName != null&&yunweiName.length()>0) {
					yunweiNameTV.setText("运维："+yunweiName);
				}
				if (yunweiPhone != null&&yunweiPhone.length()>0) {
					yunweiPhoneTV.setText("电话："+yunweiPhone);
				}
				if (yunweiQQ != null&&yunweiQQ.length()>0) {
					yunweiQQTV.setText("QQ："+yunweiQQ);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_callcenter);
		initView();
		// initView must run first, because the fetch started here ends in handler writing to the
		// views it binds.
		initData();
	}
	
	public void initView() {
		btn_back = (Button)findViewById(R.id.btn_back);
		sendMsgTV = (TextView)findViewById(R.id.sendMsgTV);
		servicePhoneTV = (TextView) findViewById(R.id.servicePhone);
		managerTV = (TextView) findViewById(R.id.manager);
		managerPhoneTV = (TextView) findViewById(R.id.managerPhone);
		managerQQTV = (TextView) findViewById(R.id.managerQQ);
		kefuNameTV = (TextView) findViewById(R.id.kefuName);
		kefuPhoneTV = (TextView) findViewById(R.id.kefuPhone);
		kefuQQTV = (TextView) findViewById(R.id.kefuQQ);
		yunweiNameTV = (TextView) findViewById(R.id.yunweiName);
		yunweiPhoneTV = (TextView) findViewById(R.id.yunweiPhone);
		yunweiQQTV = (TextView) findViewById(R.id.yunweiQQ);
		serviceTimeTV = (TextView) findViewById(R.id.serviceTime);

		btn_back.setOnClickListener(this);
		sendMsgTV.setOnClickListener(this);
		managerQQTV.setOnLongClickListener(this);
		kefuQQTV.setOnLongClickListener(this);
		yunweiQQTV.setOnLongClickListener(this);
		
	}

	public void initData() {
		// sp must be set before the thread starts, since the runnable reads sp.getSchGuid().
		sp = getSharePreferenceUtil();
		new Thread(getKeFuRunnable).start();
	}

	Runnable getKeFuRunnable=new Runnable() {
		
		@Override
		public void run() {
			String url=DataConstant.HttpUrl+"HomeInfo/GetKeFu/"+sp.getSchGuid();
			String result=NetworkTool.getContent(url);
			System.out.println("客服信息："+result);
			// On a null result or one containing "NetWorkErr", nothing is parsed and no message is
			// sent, so the views keep their layout text and dataLoaded stays false.
			if (result!=null&&! result.contains("NetWorkErr")) {
				parseJsonData(result);
			}
		}
	};
	
	public void parseJsonData(String json) {
		try {
			// getString throws JSONException on a missing key; fields read before that key keep
			// their values, but message 0 is never sent.
			JSONObject job = new JSONObject(json);
			servicePhone = job.getString("servicePhone");
			serviceTime = job.getString("serviceTime");
			manager = job.getString("manager");
			managerPhone = job.getString("managerPhone");
			managerQQ = job.getString("managerQQ");
			kefuName = job.getString("kefuName");
			kefuPhone = job.getString("kefuPhone");
			kefuQQ = job.getString("kefuQQ");
			yunweiName = job.getString("yunweiName");
			yunweiPhone = job.getString("yunweiPhone");
			yunweiQQ = job.getString("yunweiQQ");
			handler.sendEmptyMessage(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
			case R.id.btn_back:
				finish();
				break;
				
			case R.id.sendMsgTV:
				Intent intent = new Intent(context, ContactSendMsgActivity.class);
				intent.putExtra(Constant.CONTACT_SENDMSG, "客服中心");
				intent.putExtra("reciveObj", 5);
				context.startActivity(intent);
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * 复制QQ号码到剪贴板
	 */
	@Override
	public boolean onLongClick(View v) {
		ClipboardManager clip = (ClipboardManager) getSystemService( Context.CLIPBOARD_SERVICE);
		String qq = null;
		// Any view other than the three QQ views leaves qq null, so the check below copies
		// nothing.
		switch (v.getId()) {
		case R.id.managerQQ:
			qq = managerQQ;
			break;

		case R.id.kefuQQ:
			qq = kefuQQ;
			break;

		case R.id.yunweiQQ:
			qq = yunweiQQ;
			break;
		default:
			break;
		}
		// Before the data has loaded, even a non-null value is not copied.
		if (!dataLoaded || qq == null || qq.length() == 0) {
			return false;
		}
		clip.setText(qq);
		showToast("QQ号已复制");

		// Returns false on every path, so the long click is reported as not consumed.
		return false;
	}
	
}
