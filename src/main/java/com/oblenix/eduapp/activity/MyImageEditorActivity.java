/*
 * Lets the user rename an image and edit its description, taking the image's guid, name and
 * description from Intent extras, and posting the edited values as JSON to the server. Save blocks
 * an empty name. It then posts buildRequestRunnable to handler, which fills requestJson and starts
 * a worker thread running postRequestRunnable. That thread sends 0 or 99 back to handler on the
 * main thread, and on 0 the screen closes with result 1. Cancel and Back compare the fields with
 * the values they were opened with, closing at once if nothing changed and otherwise showing
 * ToastUtil's back-confirmation dialog.
 */
package com.oblenix.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyImageEditorActivity extends BaseActivity {
	private EditText IamgeName_txt, ImageDesc_txt;
	private Button Save, Cancle;
	private String ImageGuid, Name, Desc;
	/**
	 * Filled on the main thread by buildRequestRunnable and then read by the worker thread in
	 * postRequestRunnable.
	 */
	private JSONObject requestJson = new JSONObject();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myimageeditor);
		initView();
		initData();
	}

	private void initView() {
		IamgeName_txt = (EditText) findViewById(R.id.MyIamgeName_txt);
		ImageDesc_txt = (EditText) findViewById(R.id.MyIamgeDesc_txt);
		Save = (Button) findViewById(R.id.MyIamge_Save);
		Cancle = (Button) findViewById(R.id.MyIamge_Cancle);

	}

	private void initData() {
		Intent intent = getIntent();
		ImageGuid = intent.getStringExtra("ImageGuid");
		Name = intent.getStringExtra("Name");
		Desc = intent.getStringExtra("Desc");
		System.out.println("ImageGuid==========" + ImageGuid);
		System.out.println("Name==========" + Name);
		System.out.println("Desc==========" + Desc);

		IamgeName_txt.setText(Name);
		// Desc is normalized to "" when the extra is missing or is the literal text "null", so an
		// untouched empty field still counts as unchanged in the Cancel and Back checks.
		if (Desc == null||Desc.equals("null")) {
			Desc = "";
			ImageDesc_txt.setText("");
		} else {
			ImageDesc_txt.setText(Desc);
		}

		editWordsLimit(IamgeName_txt, 20);
		editWordsLimit(ImageDesc_txt, 20);
		Save.setOnClickListener(new MyOnClick());
		Cancle.setOnClickListener(new MyOnClick());
	}

	public class MyOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.MyIamge_Save:
				// Only the name is required; an empty description is sent as "".
				if (IamgeName_txt.getText().toString().length() == 0) {
					showToast("相片名称不能空");
				} else {

					// Runs on this thread only to build the JSON; the network call is handed to
					// its own Thread inside buildRequestRunnable.
					handler.post(buildRequestRunnable);
				}
				break;
			case R.id.MyIamge_Cancle:
				if (IamgeName_txt.getText().toString().equals(Name)
						&& ImageDesc_txt.getText().toString().equals(Desc)) {
					// Result code 1 is used both here and after a successful save, so the caller
					// cannot tell the two apart.
					setResult(1);
					finish();
				} else {
					ToastUtil.showBackDialog(MyImageEditorActivity.this.context,
							MyImageEditorActivity.this);
				}

				break;
			}
		}

	}

	/**
	 * Created on the main thread, so results from postRequestRunnable are shown there: 0 means saved, 99
	 * means failed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showToast("保存成功");
				setResult(1);
				System.out
						.println("到这里来了吗？？？？？？？？？？？？？？？？？？？？？？");
				finish();
				break;
			case 99:
				showToast("保存失败，请稍后重试");
				break;
			}
		}
	};

	Runnable buildRequestRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// requestJson is reused across saves; put replaces the same three keys each time.
				requestJson.put("guid", ImageGuid);
				requestJson.put("title", IamgeName_txt.getText().toString());
				requestJson.put("content", ImageDesc_txt.getText().toString());
				new Thread(postRequestRunnable).start();

			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	};

	Runnable postRequestRunnable = new Runnable() {
		@Override
		public void run() {
			String Result = "";
			int flag = 99;
			// Any non-null reply containing the substring "true" counts as success, so a reply
			// such as {"success":true} gives flag 0; a null reply or one without "true" sends 99.
			Result = NetworkTool.postDataClient(DataConstant.HttpUrl
					+ DataConstant.UpdataImg, requestJson.toString());
			if (Result != null) {
				if (Result.contains("true")) {
					flag = 0;
				}
				Log.i("Flag------", flag + "");
				handler.sendEmptyMessage(flag);
			} else {
				handler.sendEmptyMessage(99);
			}
		}
	};

	@Override
	public void onBackPressed() {
		if (IamgeName_txt.getText().toString().equals(Name)
				&& ImageDesc_txt.getText().toString().equals(Desc)) {
			setResult(1);
			finish();
		} else {
			ToastUtil.showBackDialog(this.context, MyImageEditorActivity.this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
