/*
 * Lets a user write a new teaching plan and submit it to the server. Pressing commit checks that
 * the title and content are non-empty, shows a progress dialog and starts PackageAddPlanInfo on a
 * worker thread. That runnable fills NewPlanInfo and starts Httpclient on another thread, which
 * POSTs it as JSON. The outcome comes back to the main thread as message 0 or 1 on myHandler,
 * which reports it and, on success, finishes with result code 1. Leaving with text in either field
 * asks for confirmation through ToastUtil.showBackDialog instead of closing.
 */
package com.oblenix.eduapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.ToastUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TeachingPlanAddActivity extends BaseActivity {

	private Button AddPlan_Back, AddPlan_Commit;
	private EditText AddPlan_Title, AddPlan_Content;
	/**
	 * Title and Content are captured on the main thread at commit time and read later by the
	 * worker; Result is written by Httpclient and parsed by myHandler.
	 */
	private String UserGuid, Title, Content, Result,point;
	/**
	 * Reused across submits; each put overwrites the same four keys, so a retry sends the latest
	 * title and content.
	 */
	private JSONObject NewPlanInfo = new JSONObject();
	private SharePreferenceUtil sp;
	HashMap<String, Object> hm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_headteacher_addplan);
		sp = getSharePreferenceUtil();
		UserGuid = sp.getGuid();
		init();

	}

	private void init() {
		AddPlan_Back = (Button) findViewById(R.id.HeadTeacherAdd_back);
		AddPlan_Commit = (Button) findViewById(R.id.HeadTeacherAdd_Commit);
		AddPlan_Title = (EditText) findViewById(R.id.HeadTeacher_AddPlan_Title);
		AddPlan_Content = (EditText) findViewById(R.id.HeadTeacher_AddPlan_Content);
		AddPlan_Back.setOnClickListener(new OnClickEvent());
		AddPlan_Commit.setOnClickListener(new OnClickEvent());
		// Passes 20 as the title limit to the base class helper editWordsLimit.
		editWordsLimit(AddPlan_Title, 20);
	}

	@Override
	public void onBackPressed() {
		// Same check as the back button in OnClickEvent: any text in either field opens the
		// confirm dialog, so the system back key and the on-screen button behave alike.
		if (AddPlan_Title.getText().toString().length() > 0
				|| AddPlan_Content.getText().toString().length()>0) {
			ToastUtil.showBackDialog(context, TeachingPlanAddActivity.this);
		}else {
			finish();
		}
	}

	public class OnClickEvent implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.HeadTeacherAdd_back:
				if (AddPlan_Title.getText().toString().length() > 0
						|| AddPlan_Content.getText().toString().length() > 0) {
					ToastUtil.showBackDialog(context, TeachingPlanAddActivity.this);
				}else {
					finish();
				}
				break;
			case R.id.HeadTeacherAdd_Commit:
				Content = AddPlan_Content.getText().toString();
				Title = AddPlan_Title.getText().toString();
				// Both fields must be non-empty; nothing is trimmed, so text made only of spaces
				// still passes.
				if (Content != "" && !Content.equals("") && Title != "" && !Title.equals("")) {
					progressShow("数据提交中...");
					new Thread(PackageAddPlanInfo).start();
				}else{
					showToast("标题或内容不能空");
				}
				break;

			}
		}

	}

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			myHandler.removeCallbacks(PackageAddPlanInfo);

			switch (msg.what) {
			// 返回成功
			case 0:
				progressDismiss();
				try {
					// Case 0 means the body contained "true"; its msg field holds the points
					// awarded, e.g. msg "5" shows the reward toast with 5, while "0" shows the
					// plain success toast.
					JSONObject re=new JSONObject(Result);
					point=re.getString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (Integer.parseInt(point)==0) {
					showToast("发表成功");
				}else {
					showToastLong("发表成功  奖励"+point+"积分");
				}
			
				// Returns result code 1 to the launching screen before closing.
				TeachingPlanAddActivity.this.setResult(1);
				finish();
				break;
			// 返回失败
			case 1:
				progressDismiss();
				showToast("发表失败");
				break;
			}
			super.handleMessage(msg);
		}
	};
	Runnable PackageAddPlanInfo = new Runnable() {

		@Override
		public void run() {
			try {

				// The guid is a fixed constant here, unlike the modify screen, which sends the
				// plan's Link as guid.
				NewPlanInfo.put("guid", "00000000-0000-0000-0000-000000000000");
				NewPlanInfo.put("userGuid", UserGuid);
				NewPlanInfo.put("title", Title);
				NewPlanInfo.put("content", Content);
				// The POST runs only after all four fields are put, so Httpclient serializes a
				// fully built NewPlanInfo.
				new Thread(Httpclient).start();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	};
	Runnable Httpclient = new Runnable() { // 获取网络端数据

		@Override
		public void run() {
			HttpClient client = new DefaultHttpClient();
			try {
				int Flag;
				HttpPost request = new HttpPost(DataConstant.HttpUrl
						+ DataConstant.SaveClassPlanPoint);
				StringEntity se = new StringEntity(NewPlanInfo.toString(),
						"UTF-8");
				se.setContentType("application/json");
				request.setEntity(se);
				Log.i("AddJson----------", NewPlanInfo.toString());
				HttpResponse httpResponse = client.execute(request);
				// Any status other than 200 is folded into the string "false", so the contains
				// check below yields failure message 1 without a separate path.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					Result = EntityUtils.toString(httpResponse.getEntity(),
							"utf-8");
				} else

					Result = "false";
				Log.i(TeachingPlanAddActivity.class.getSimpleName(),
						"save draft response:" + Result);
				// Success is a substring match: any body containing "true" anywhere counts, and
				// the JSON is only parsed later on the main thread.
				if (Result.contains("true"))
					Flag = 0;
				else
					Flag = 1;
				Log.i("Flag------", String.valueOf(Flag));
				myHandler.sendEmptyMessage(Flag);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				// Network errors also send failure, so the handler dismisses the progress dialog.
				myHandler.sendEmptyMessage(1);
			} catch (IOException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(1);
			} finally {
				client.getConnectionManager().shutdown();
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
