/*
 * Lets the user publish a new news article or edit one whose Title, Content and ItemGuid arrive as
 * intent extras. initData picks the mode from the Title extra and sets flag, the heading and the
 * button text to match. Commit checks that both fields are filled, shows a progress dialog and
 * runs RealseNewsRunnable on a new thread; that thread posts the JSON from postJsonData and
 * reports back through myHandler, which finishes the screen with result 1 on success. The back
 * button and the back key share one rule: an unchanged edit or an empty new draft closes at once,
 * and anything else shows ToastUtil.showBackDialog.
 */
package com.oblenix.eduapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.db.ArticleDB;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.ToastUtil;

import org.json.JSONObject;

//校园新闻发布/修改界面
public class SchoolNewsRealseModifyAcitivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = SchoolNewsRealseModifyAcitivity.class.getSimpleName();
	/**
	 * Message codes sent from the upload thread to myHandler.
	 */
	private static final int POSTNEWS_OK = 101;
	private static final int POSTNEWS_ERR = 102;

	
	private TextView MainTitle;
	private EditText Title;
	private EditText Content;
	private Button back;
	private Button Commit;
	/**
	 * 0 means publishing a new article and 1 means editing; set in initData, read for the toast
	 * wording and to decide whether the local ArticleDB row is deleted.
	 */
	private int flag =0;
	/**
	 * Set in onDestroy so a reply that arrives after teardown is ignored instead of touching
	 * dismissed views.
	 */
	private boolean destroyed = false;
	
	private ArticleDB articleDB;
	private String TitleText;
	private String ContentText;
	private String ItemGuidText;
	private SharePreferenceUtil sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schoolnewsrealse);	
		
		initView();
		initData();
		
	}

	private void initView()
	{
		MainTitle = (TextView)findViewById(R.id.SchoolNewsRealse_Title);
		back = (Button)findViewById(R.id.SchoolNewsRealse_back);
		Commit = (Button)findViewById(R.id.SchoolNewsRealse_Commit);
		Title = (EditText)findViewById(R.id.SchoolNewsRealse_Commit_Title);
		Content = (EditText)findViewById(R.id.SchoolNewsRealse_Commit_Content);
		editWordsLimit(Title, 20);
		back.setOnClickListener(this);
		Commit.setOnClickListener(this);
	}
	
	private void initData() {
		
		sp = getSharePreferenceUtil();
		articleDB = new ArticleDB(context);
		TitleText = getIntent().getStringExtra("Title");
		ContentText = getIntent().getStringExtra("Content");
		ItemGuidText = getIntent().getStringExtra("ItemGuid");
		// The literal text "null" counts as missing, like null and "". Only the Title extra
		// decides the mode, so an item passed with a blank title opens as a new article.
		if(TitleText != null && !TitleText.equals("") && !TitleText.equals("null"))
		{
			Title.setText(TitleText);
			MainTitle.setText("修改新闻");
			Commit.setText("保存");
			flag =1;
		}else {
			MainTitle.setText("发布新闻");
			flag =0;
		}
		if (ContentText != null && !ContentText.equals("") && !ContentText.equals("null")) {
			Content.setText(ContentText);
		} else {
			// A missing content is stored as "" so the unchanged-check in onClick and
			// onBackPressed compares two strings; an empty content box then counts as unchanged.
			ContentText = "";
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.SchoolNewsRealse_back://点击返回按钮
				// The mode is read from the heading text, which initData sets together with flag.
				if(MainTitle.getText().toString().equals("修改新闻"))
				{
					if(Title.getText().toString().equals(TitleText) && Content.getText().toString().equals(ContentText)){
						finish();
					}else {
						ToastUtil.showBackDialog(context, this);
					}
				}else
				{
					if(Title.getText().toString().length()<=0 && Content.getText().toString().length() <=0)
					{
						finish();
					}else {
						ToastUtil.showBackDialog(context, this);
					}
				}
			
			break;
		case R.id.SchoolNewsRealse_Commit://点击提交按钮
			if(Title.getText().toString()== ""||Title.getText().toString().equals("")){
				showToast("请输入标题");
			}else if(Content.getText().toString()== ""||Content.getText().toString().equals("")){
				showToast("请输入内容");
			}else {
				progressShow("数据提交中...");
				new Thread(RealseNewsRunnable).start();
			}
	
			break;
		default:
			break;
		}
	}
	
	Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			case POSTNEWS_OK://提交成功
			
				progressDismiss();
				if(flag == 0)
				{
					showToast("发布成功");
				}else {
					showToast("保存成功");
				}
				// Result code 1 is set only on a successful submit, so a caller can tell it apart
				// from a plain back.
				setResult(1);
				finish();
				
				break;
				
			case POSTNEWS_ERR://提交失败
				progressDismiss();
				if(flag == 0)
				{
					showToast("发布失败，稍后重试");
				}else {
					showToast("保存失败，稍后重试");
				}
				break;
				
			default:
				break;
			}
		};
	};
	
	
	Runnable RealseNewsRunnable = new Runnable() {
		
		@Override
		public void run() {
			String result;
			String url = DataConstant.HttpUrl + DataConstant.SaveArticle;
			
			result = NetworkTool.postDataClient(url,postJsonData());
		
			// Any reply containing "true" anywhere counts as success; null or other text goes to
			// POSTNEWS_ERR.
			if(result != null && result.contains("true")){
				if(flag == 1){
					// After the server accepts an edit, the cached ArticleDB row for this guid is
					// dropped.
					articleDB.deleteBy(ItemGuidText);
				}
				myHandler.sendEmptyMessage(POSTNEWS_OK);
			}else {
				myHandler.sendEmptyMessage(POSTNEWS_ERR);
			}
		}
	};
	
	public String postJsonData() {

		JSONObject job = new JSONObject();
		try {
			 // Without an ItemGuid, a fixed guid constant is sent in its place.
			 if(ItemGuidText != null && !ItemGuidText.equals(""))
			 {
				 job.put("guid", ItemGuidText);
			 }else {
				 job.put("guid", "00000000-0000-0000-0000-000000000000");
			 }
			
			job.put("userGuid", sp.getGuid());
			job.put("title", Title.getText().toString());
			job.put("content", Content.getText().toString());
			job.put("userName", sp.getName());
			job.put("isTable", 0);
			job.put("menuId", 101007001);
		
		} catch (Exception e) {
			// A failed put is only printed, and the partly built object is still sent.
			e.printStackTrace();
		}
		// String.valueOf gives job.toString(), the compact JSON text.
		return String.valueOf(job);

	}
	
	@Override
	public void onBackPressed() {
		if(MainTitle.getText().toString().equals("修改新闻"))
		{
			if(Title.getText().toString().equals(TitleText) && Content.getText().toString().equals(ContentText)){
				finish();
			}else {
				ToastUtil.showBackDialog(context, this);
			}
		}else
		{
			if(Title.getText().toString().length()<=0 && Content.getText().toString().length() <=0)
			{
				finish();
			}else {
				ToastUtil.showBackDialog(context, this);
			}
		}
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		// Drops any POSTNEWS message still queued after the activity has been destroyed.
		myHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}	
}
