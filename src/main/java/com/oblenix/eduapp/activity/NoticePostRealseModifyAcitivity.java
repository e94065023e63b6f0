/*
 * Form for releasing a new notice or editing an existing one, chosen by the Title, Content and
 * ItemGuid extras. Commit checks that both fields are filled, posts a JSON body on a background
 * thread and reports through myHandler. On success it sets result code 1 and finishes, and in
 * modify mode it removes the cached article for that guid. The back button and the system back key
 * follow the same rule: leave at once when nothing changed, otherwise show a confirm dialog.
 */
package com.oblenix.eduapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class NoticePostRealseModifyAcitivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = NoticePostRealseModifyAcitivity.class
			.getSimpleName();
	/**
	 * Outcome codes sent from RealseNoticeRunnable to myHandler.
	 */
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
	private SharePreferenceUtil sp;
	/**
	 * 0 for release, 1 for modify; set in initData and used to choose the toast text and whether
	 * the cached article is deleted.
	 */
	private int flag = 0;
	private ArticleDB articleDB;
	/**
	 * Set in onDestroy so that a post result arriving later is ignored.
	 */
	private volatile boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classnoticerealse);
		initView();
		initData();
	}

	/*********************************************************
	 * 初始化组件
	 * 
	 */
	private void initView() {
		MainTitle = (TextView) findViewById(R.id.ClassNoticeRealse_Title);
		back = (Button) findViewById(R.id.ClassNoticeRealse_back);
		Commit = (Button) findViewById(R.id.ClassNoticeRealse_Commit);

		Title = (EditText) findViewById(R.id.ClassNoticeRealse_Commit_Title);
		Content = (EditText) findViewById(R.id.ClassNoticeRealse_Commit_Content);

		// The title field is passed a limit of 20.
		editWordsLimit(Title, 20);

		back.setOnClickListener(this);
		Commit.setOnClickListener(this);
	}

	/*********************************************************
	 * 初始化数据
	 * 
	 */
	private void initData() {
		sp = getSharePreferenceUtil();
		articleDB = new ArticleDB(context);
		TitleText = getIntent().getStringExtra("Title");
		ContentText = getIntent().getStringExtra("Content");
		ItemGuidText = getIntent().getStringExtra("ItemGuid");
		// Modify mode only when the Title extra is present, non-empty and not the literal text
		// "null".
		if (TitleText != null && !"".equals(TitleText) && !"null".equals(TitleText)) {
			Title.setText(TitleText);
			MainTitle.setText("修改公告");
			Commit.setText("保存");
			flag = 1;
		} else {
			MainTitle.setText("发布公告");
			flag = 0;
		}
		if (ContentText != null && !"".equals(ContentText) && !"null".equals(ContentText)) {
			Content.setText(ContentText);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ClassNoticeRealse_back:
			// The mode is read back from the heading text set in initData, so those heading
			// strings must stay identical.
			if ("修改公告".equals(MainTitle.getText().toString())) {
				if (Title.getText().toString().equals(TitleText)
						&& Content.getText().toString().equals(ContentText)) {
					finish();
				} else {
					ToastUtil.showBackDialog(context, this);
				}
			} else {
				// In release mode the screen closes without asking only when both fields are
				// empty.
				if (Title.getText().toString().length() <= 0
						&& Content.getText().toString().length() <= 0) {
					finish();
				} else {
					ToastUtil.showBackDialog(context, this);
				}
			}
			break;
		case R.id.ClassNoticeRealse_Commit:
			if (Title.getText().toString() == ""
					|| Title.getText().toString().equals("")) {
				showToast("请输入标题");
			} else if (Content.getText().toString() == ""
					|| Content.getText().toString().equals("")) {
				showToast("请输入内容");
			} else {
				// The progress dialog stays until myHandler handles the result.
				progressShow("数据提交中...");
				new Thread(RealseNoticeRunnable).start();
			}
			break;
		default:
			break;
		}
	}

	/*************************************************************************
	 * 发布公告
	 * 
	 */
	Runnable RealseNoticeRunnable = new Runnable() {

		@Override
		public void run() {
			// One endpoint serves both release and modify; the guid in the body tells them apart.
			String url = DataConstant.HttpUrl + DataConstant.SaveArticle;
			String resultStr = NetworkTool.postDataClient(url, postJsonData());
			if (resultStr != null && resultStr.contains("true")) {
				if (flag == 1) {
					// In modify mode the cached article for this guid is removed from ArticleDB.
					articleDB.deleteBy(ItemGuidText);
				}
				myHandler.sendEmptyMessage(POSTNOTICE_OK);
			} else {
				myHandler.sendEmptyMessage(POSTNOTICE_ERR);
			}
		}
	};

	/*************************************************************************
	 * 组织提交公告的json格式数据
	 * 
	 * @return
	 */
	public String postJsonData() {
		JSONObject job = new JSONObject();
		try {
			// Uses the guid from the intent when one came with it; otherwise a fixed constant guid
			// is sent.
			if (ItemGuidText != null && ItemGuidText != "") {
				job.put("guid", ItemGuidText);
			} else {
				job.put("guid", "00000000-0000-0000-0000-000000000000");
			}
			job.put("userGuid", sp.getGuid());
			// Title and content are trimmed before sending.
			job.put("title", Title.getText().toString().trim());
			job.put("content", Content.getText().toString().trim());
			job.put("userName", sp.getName());
			job.put("isTable", 0);
			job.put("menuId", 101007002);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If a put throws, the partly filled object is still sent.
		return String.valueOf(job);
	}

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			case POSTNOTICE_OK:
				progressDismiss();
				if (flag == 0) {
					showToast("发布成功");
				} else {
					showToast("保存成功");
				}
				// Result code 1 makes NoticePostActivity refresh its list.
				setResult(1);
				finish();
				break;
			case POSTNOTICE_ERR:
				progressDismiss();
				if (flag == 0) {
					showToast("发布失败，稍后重试");
				} else {
					showToast("保存失败，稍后重试");
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Same leave-or-confirm rule as the back button in onClick.
		if ("修改公告".equals(MainTitle.getText().toString())) {
			if (Title.getText().toString().equals(TitleText)
					&& Content.getText().toString().equals(ContentText)) {
				finish();
			} else {
				ToastUtil.showBackDialog(context, this);
			}
		} else {
			if (Title.getText().toString().length() <= 0
					&& Content.getText().toString().length() <= 0) {
				finish();
			} else {
				ToastUtil.showBackDialog(context, this);
			}
		}
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		// Queued result messages are dropped once the screen is destroyed.
		myHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
