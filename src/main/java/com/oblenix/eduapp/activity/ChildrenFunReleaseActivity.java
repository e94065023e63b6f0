/*
 * Posts a new childrenFun item for the class given by the "ClassGuid" extra. postRunnable sends
 * the text on a worker thread and hands handler one integer: -1 on failure, otherwise the points
 * awarded. That integer decides the toast and whether the page closes with result 1.
 */
package com.oblenix.eduapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.NetWorkUtil;

import org.json.JSONObject;

/**
 * 发表童言趣事，成功后 setResult(1)
 */
public class ChildrenFunReleaseActivity extends BaseActivity implements View.OnClickListener {

	private EditText content;
	private String ClassGuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_childfun_release);
		ClassGuid = getIntent().getStringExtra("ClassGuid");
		content = (EditText) findViewById(R.id.ChildFunRelease_Content);
		findViewById(R.id.ChildFunRelease_back).setOnClickListener(this);
		findViewById(R.id.ChildFunRelease_Submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ChildFunRelease_back:
			finish();
			break;
		case R.id.ChildFunRelease_Submit:
			if (content.getText().toString().trim().length() == 0) {
				showToast("内容不能为空");
			} else if (!NetWorkUtil.isNetworkAvailable(context)) {
				showToast("网络无连接");
			} else {
				progressShow("数据提交中...");
				new Thread(postRunnable).start();
			}
			break;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDismiss();
			// Any negative value means failure; the page stays open with the text in place so the
			// user can retry.
			if (msg.what < 0) {
				showToast("发表失败，稍后重试");
				return;
			}
			// msg.what 为奖励积分
			showToast(msg.what > 0 ? "发表成功  奖励" + msg.what + "积分" : "发表成功");
			setResult(1);
			finish();
		}
	};

	Runnable postRunnable = new Runnable() {
		@Override
		public void run() {
			// Stays -1 unless the response contains "true" and its "msg" parses as an integer; a
			// parse exception also leaves -1.
			int point = -1;
			try {
				JSONObject job = new JSONObject();
				job.put("guid", DataConstant.DEFAULT_GUID);
				job.put("content", content.getText().toString());
				job.put("prtGuid", sp.getGuid());
				job.put("name", sp.getName());
				job.put("classGuid", ClassGuid);
				String result = NetworkTool.postDataClient(DataConstant.HttpUrl + DataConstant.SaveSpeakPoint, job.toString());
				// 返回 true 及积分 msg
				if (result != null && result.contains("true")) {
					point = Integer.parseInt(new JSONObject(result).getString("msg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent outside the try so the progress dialog is dismissed whatever happened above.
			// For example, a msg of "5" shows success with 5 points, and "0" shows plain success.
			handler.sendEmptyMessage(point);
		}
	};
}
