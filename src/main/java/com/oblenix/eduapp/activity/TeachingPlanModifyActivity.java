/*
 * Edits an existing teaching plan. The title and time arrive as intent extras, and the body is
 * downloaded as HTML from ServiceURL plus Link and shown as rendered text. Code holds the loaded
 * content and, with Title, is the baseline for detecting edits: leaving with changes opens a
 * confirm dialog, and submitting unchanged text is refused. Saving goes through PackageAddPlanInfo
 * and Httpclient on worker threads, posting JSON to SaveClassPlan. myHandler receives 0 when the
 * body has loaded, 1 on a successful save and 2 on failure.
 */
package com.oblenix.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oblenix.eduapp.dao.Impl.ArticlesDaoImpl;
import com.oblenix.eduapp.db.ArticleDB;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.ToastUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TeachingPlanModifyActivity extends BaseActivity {
	/**
	 * Link serves twice: it is appended to ServiceURL to fetch the body and sent as guid when
	 * saving.
	 */
	private String UserGuid, Title, Time,Link,ServiceURL, Code,Result;
	private Button Back,Submmit;
	private TextView TimeView;
	private EditText TitleText,ContentText;
	Intent intent;
	private SharePreferenceUtil sp;
	private ArticleDB articleDB;
	private JSONObject NewPlanInfo = new JSONObject();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teachingplanmodify);
		intent=getIntent();
		init();
	}

	private void init() {
		sp = getSharePreferenceUtil();
		articleDB = new ArticleDB(context);
		UserGuid = sp.getGuid();
		Title=intent.getStringExtra("Title");
		Time=intent.getStringExtra("Time");
		Link=intent.getStringExtra("Link");
		ServiceURL=intent.getStringExtra("ServiceURL");
		Back=(Button) findViewById(R.id.HeadTeacherModify_back);
		Back.setOnClickListener(new onClickEvent());
		Submmit=(Button) findViewById(R.id.HeadTeacherModify_Commit);
		Submmit.setOnClickListener(new onClickEvent());
		TimeView=(TextView) findViewById(R.id.TeachingPlanTime);
		TimeView.setText(Time);
		TitleText=(EditText) findViewById(R.id.TeachingPlanTitle);
		TitleText.setText(Title);
		editWordsLimit(TitleText, 20);
		ContentText=(EditText) findViewById(R.id.TeachingPlanContent);
		// Loading runs off the main thread; until message 0 arrives the content field is empty and
		// Code is null.
		new Thread(loadHtmlRunnable).start();
	}


	public class onClickEvent implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.HeadTeacherModify_back:
				// Until the body loads, Code is null and equals(null) is false, so the dialog is
				// shown even without edits.
				if (TitleText.getText().toString().equals(Title)
						&& ContentText.getText().toString().equals(Code)) {
					finish();
				} else {
					ToastUtil.showBackDialog(context, TeachingPlanModifyActivity.this);
				}

				break;
			case R.id.HeadTeacherModify_Commit:
				// Nothing is trimmed, so text made only of spaces counts as non-empty.
				if (TitleText.getText().toString() != ""
						&& !TitleText.getText().toString().equals("")
						&& !ContentText.getText().toString().equals("")
						&& ContentText.getText().toString() != "") {
					// Compares against the original title and the rendered body kept in Code, so
					// only edited text is uploaded.
					if (TitleText.getText().toString().equals(Title)
							&& ContentText.getText().toString().equals(Code)) {
						showToast("标题或内容没有修改过，不能上传!");
					} else {
						progressShow("保存中...");
						new Thread(PackageAddPlanInfo).start();
					}

				} else {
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
			case 0:
				// The HTML is rendered for display, then Code is replaced by the rendered plain
				// text so later equality checks compare like with like; keeping the raw HTML would
				// make every unedited body look changed.
				ContentText.setText(Html.fromHtml(Code));
				Code = ContentText.getText().toString();
				break;
			case 1:
				progressDismiss();
				showToast("保存成功");
				// After a successful save, calls articleDB.deleteBy with this plan's Link.
				articleDB.deleteBy(Link);
				// Returns result code 1 to the caller before closing.
				TeachingPlanModifyActivity.this.setResult(1);
				finish();
				break;
			case 2:
				progressDismiss();
				showToast("保存失败");
				break;
			}
		}
	};
	Runnable PackageAddPlanInfo = new Runnable() {
		
		@Override
		public void run() {
			try {

				// Unlike the add screen's constant guid, the guid here is the plan's Link.
				NewPlanInfo.put("guid", Link);
				NewPlanInfo.put("userGuid", UserGuid);
				// The field text is read on this worker thread at the moment of saving, not
				// captured at click time.
				NewPlanInfo.put("title", TitleText.getText().toString());
				NewPlanInfo.put("content", ContentText.getText().toString());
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
						+ DataConstant.SaveClassPlan);
				StringEntity se = new StringEntity(NewPlanInfo.toString(),
						"UTF-8");
				se.setContentType("application/json");
				request.setEntity(se);
				HttpResponse httpResponse = client.execute(request);
				// A status other than 200 becomes "false", so it falls through to failure message
				// 2.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					Result = EntityUtils.toString(httpResponse.getEntity(),
							"utf-8");

				} else
					Result = "false";
				Log.i(TeachingPlanAddActivity.class.getSimpleName(),
						"save draft response:" + Result);
				// Message numbers differ from the add screen: here 1 is success and 2 is failure,
				// because 0 is taken by the load message.
				if (Result.contains("true")) {
					Flag = 1;
				} else {
					Flag = 2;
				}
				myHandler.sendEmptyMessage(Flag);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(2);
			} catch (IOException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(2);
			} finally {
				client.getConnectionManager().shutdown();
			}
		}

	};
	@Override
	public void onBackPressed() {
		// Uses the same baseline comparison as the back button, so both ways out behave alike.
		if (TitleText.getText().toString().equals(Title)
				&& ContentText.getText().toString().equals(Code)) {
			finish();
		} else {
			ToastUtil.showBackDialog(context, TeachingPlanModifyActivity.this);
		}
	}
	Runnable loadHtmlRunnable=new Runnable() {
		
		@Override
		public void run() {
			// getHtmlCode is given ServiceURL followed directly by Link, and its string result
			// becomes the initial Code.
			Code=ArticlesDaoImpl.getHtmlCode(ServiceURL+Link);
			myHandler.sendEmptyMessage(0);
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
