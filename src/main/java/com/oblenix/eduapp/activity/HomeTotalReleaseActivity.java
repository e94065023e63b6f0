/*
 * Collects a title and content for a new home-school post and submits them as JSON from a worker
 * thread. A reply containing "true" sends 0 to the handler, which closes the screen with result
 * code 1; a null or other reply sends 1 and keeps the form open. The back button and the system
 * back both ask for confirmation through a dialog when either field has text.
 */
package com.oblenix.eduapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.ToastUtil;

import org.json.JSONObject;

public class HomeTotalReleaseActivity extends BaseActivity implements View.OnClickListener {

	private Class ACTIVITY_TAG = this.getClass();
	private Button back,Release;
	private EditText Title,Content;
	
	private SharePreferenceUtil sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hometotalrelease);
		initView();
		initData();
	}

	private void initView() {
		back = (Button)findViewById(R.id.HomeTotalRelease_back);
		Release = (Button) findViewById(R.id.HomeTotalRelease_Sumbit);
		
		Title = (EditText)findViewById(R.id.HomeTotalRelease_Title);
		Content =  (EditText) findViewById(R.id.HomeTotalRelease_Content);
		//限制输入字数
		editWordsLimit(Title, 20);
	}

	private void initData() {
		sp = getSharePreferenceUtil();
		back.setOnClickListener(this);
		Release.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.HomeTotalRelease_back:  //返回取消发表
			if(Title.getText().toString().length()>0||
					Content.getText().toString().length()>0){
				ToastUtil.showBackDialog(context, this);
			}else{
				finish();
			}
			break;
		case R.id.HomeTotalRelease_Sumbit:
			// Both fields must be non-empty before the progress dialog opens and the post starts.
			if (Content.getText().toString() != ""
					&& !Content.getText().toString().equals("")
					&& Title.getText().toString() != ""
					&& !Title.getText().toString().equals("")) {
				progressShow("数据提交中...");
				new Thread(PostReleaseData).start();
			} else {
				showToast("标题或内容不能为空");
			}
			break;
		}
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				progressDismiss();
				showToast("发表成功");
				setResult(1);
				finish();
				break;
			case 1:
				progressDismiss();
				showToast("发表失败，稍后重试");
				break;
			}
		}
	};
	
	Runnable PostReleaseData = new Runnable() {

		@Override
		public void run() {
			String url = DataConstant.HttpUrl + DataConstant.SaveJygy;
			System.out.println("发表家园共育===url:" + url);
			String result = NetworkTool.postDataClient(url, jsonData());
			System.out.println("发表家园共育===result:" + result);
			if (result!= null) {
				// Success is judged only by the reply containing the text "true".
				int i=result.contains("true")?0:1;
				handler.sendEmptyMessage(i);
			} else {
				handler.sendEmptyMessage(1);
			}
		}
	};
	
	/**
	 * Builds the request body with the content, the poster's guid and name from preferences, and
	 * the title. If a put fails, the exception is printed and the partly filled object is still
	 * sent.
	 */
	public String jsonData(){
		JSONObject job = new JSONObject();
		try {
			job.put("content", Content.getText().toString()); //《string》家园内容
			job.put("prtGuid", sp.getGuid());  //《string》 发表人GUID
			job.put("prtName", sp.getName());  //《string》 发表人姓名
			job.put("title", Title.getText().toString());  //《string》 家园标题
		} catch (Exception e) {
			e.printStackTrace();
		}
		return String.valueOf(job);
	}

	@Override
	protected void onPause() {
		Constant.ACTIVITYNAME = ACTIVITY_TAG;
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		if(Title.getText().toString().length()>0||
				Content.getText().toString().length()>0){
			ToastUtil.showBackDialog(context, this);
		}else{
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Drops a pending result so the toast, setResult and finish do not run after the activity
		// is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
