/*
 * Lets the user write a new class notice or edit an existing one, then saves it to a server. The
 * intent extras Title, Content and ItemGuid fill the form in initData and set flag to edit or new
 * mode. Commit checks both fields, then runs Realse on a background thread, which posts the JSON
 * from postJsonData to the SaveArticle URL. The outcome comes back through myHandler on the UI
 * thread, which shows a toast and, on success, sets result 1 and finishes. The back button and
 * onBackPressed share one unsaved-changes check.
 */
package com.oblenix.eduapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oblenix.eduapp.db.ArticleDB;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.ToastUtil;

import org.json.JSONObject;

public class ClassNoticeRealseModifyAcitivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG=ClassNoticeRealseModifyAcitivity.class.getSimpleName();
	private static final int POSTNOTICE_OK = 101;
	private static final int POSTNOTICE_ERR = 102;
	
	private TextView MainTitle;
	private Button back;
	private Button Commit;
	private EditText Title;
	private EditText Content;
	private String TitleText;
	private String ContentText;
	private String ItemGuidText;
	/**
	 * Set once in initData to 1 for edit mode or 0 for a new notice; the handler and the worker
	 * thread read it to pick toast texts and to decide whether to delete the local copy.
	 */
	private int flag=0;
	
	private SharePreferenceUtil sp;
	private ArticleDB articleDB;
	private boolean destroyed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classnoticerealse);
		initView();
		initData();
	}
	
	
	private void initView()
	{
		MainTitle=(TextView)findViewById(R.id.ClassNoticeRealse_Title);
		Title=(EditText)findViewById(R.id.ClassNoticeRealse_Commit_Title);
		Content=(EditText)findViewById(R.id.ClassNoticeRealse_Commit_Content);
		back=(Button)findViewById(R.id.ClassNoticeRealse_back);
		Commit=(Button)findViewById(R.id.ClassNoticeRealse_Commit);
		back.setOnClickListener(this);
		Commit.setOnClickListener(this);
		editWordsLimit(Title, 20);
	}
	
	private void initData()
	{
		sp=getSharePreferenceUtil();
		articleDB=new ArticleDB(context);
		// Any extra may be missing; below, a null, empty or literal "null" value is treated as
		// absent.
		TitleText=getIntent().getStringExtra("Title");
		ContentText = getIntent().getStringExtra("Content");
		ItemGuidText=getIntent().getStringExtra("ItemGuid");
		
		// an existing title means an existing notice is being edited
		if (TitleText!=null&&!"null".equals(TitleText)&&TitleText.length()>0) 
		{
			Title.setText(TitleText);
			MainTitle.setText("修改公告");
			Commit.setText("保存");
			flag = 1;
		} else 
		{
			MainTitle.setText("发布公告");
			flag = 0;
		}
		
		if (ContentText!=null&&!"null".equals(ContentText)&&ContentText.length()>0) 
		{
			Content.setText(ContentText);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ClassNoticeRealse_back:
			// Edit mode is recognised by the heading text set in initData. The activity closes
			// only if both fields still equal the original extras; any change opens the back
			// dialog. In new mode, any typed text opens the dialog.
			if ("修改公告".equals(MainTitle.getText().toString())) {
				if (Title.getText().toString().equals(TitleText)&&Content.getText().toString().equals(ContentText)) {
					finish();
				}
				else {
					ToastUtil.showBackDialog(context, this);
				}
			}
			else {
				if (Title.getText().toString().length()>0||Content.getText().toString().length()>0) {
					ToastUtil.showBackDialog(context, this);
				}
				else {
					finish();
				}
			}
			
			break;
		
		case R.id.ClassNoticeRealse_Commit:
			// Both fields must be non-empty before posting; whitespace-only text still passes.
			if (Title.getText().toString()!=""&&!Title.getText().toString().equals("")) {
				if (Content.getText().toString()!=""&&!Content.getText().toString().equals("")) {
					progressShow("数据提交中...");
					// The network call runs off the main thread, and myHandler dismisses the
					// progress dialog whichever way the call ends.
					new Thread(Realse).start();
				}
				else {
					showToast("请输入内容");
				}
				
			}
			else {
				showToast("请输入标题");
			}
			break;
		default:
			break;
		}
		
	}
	
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages handled after onDestroy are dropped, so no toast or finish runs on a
			// destroyed activity.
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			case POSTNOTICE_OK:
				progressDismiss();
				if (flag==1) {
					showToast("保存成功");
				}
				else {
					showToast("发布成功");
				}
				
				// Result code 1 tells the caller that a notice was saved.
				setResult(1);
				finish();
				break;
			case POSTNOTICE_ERR:
				progressDismiss();
				if (flag==1) {
					showToast("保存失败，稍后重试");
				}
				else {
					showToast("发布失败，稍后重试");
				}
				break;
			default:
				break;
			}
		}
	};
	Runnable Realse = new Runnable() {
		public void run() {
			String url = DataConstant.HttpUrl + DataConstant.SaveArticle;
			Log.i(TAG, url);
			Log.i(TAG, postJsonData());
			String result = NetworkTool.postDataClient(url, postJsonData());
			// Success means only that the response text contains "true" somewhere; a null
			// response, for example when nothing was received, counts as failure.
			if (result != null && result.contains("true")) {
				if (flag==1) {
					// In edit mode, once the server accepts the save, the local ArticleDB row for
					// this guid is removed.
					articleDB.deleteBy(ItemGuidText);
				}
				myHandler.sendEmptyMessage(POSTNOTICE_OK);
			} else {
				myHandler.sendEmptyMessage(POSTNOTICE_ERR);
			}
		}
	};
	
	public String postJsonData()
	{
		JSONObject job=new JSONObject();
		try {
			// an empty guid tells the server to create a new notice
			if (ItemGuidText!=null&&!ItemGuidText.equals("")) 
			{
				job.put("guid", ItemGuidText);
			}
			else 
			{
				// When the ItemGuid extra is missing or empty, this fixed guid constant is sent.
				job.put("guid", "00000000-0000-0000-0000-000000000000");
			}
			job.put("userGuid",sp.getGuid());
			job.put("title", Title.getText().toString());
			job.put("content", Content.getText().toString());
			job.put("userName", sp.getName());
			job.put("menuId", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Gives the JSON text of the object, such as {"guid":"…","title":"…"}.
		return String.valueOf(job);
	}
	
	@Override
	public void onBackPressed() 
	{
		// Same check as the back button in onClick, so the hardware back key behaves the same way.
		if ("修改公告".equals(MainTitle.getText().toString())) {
			if (Title.getText().toString().equals(TitleText)&&Content.getText().toString().equals(ContentText)) {
				finish();
			}
			else {
				ToastUtil.showBackDialog(context, this);
			}
		}
		else {
			if (Title.getText().toString().length()>0||Content.getText().toString().length()>0) {
				ToastUtil.showBackDialog(context, this);
			}
			else {
				finish();
			}
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		destroyed = true;
		// Clears messages the worker thread has already queued; the destroyed flag covers any sent
		// after this.
		myHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
