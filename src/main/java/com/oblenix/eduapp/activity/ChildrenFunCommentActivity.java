/*
 * Displays one childrenFun entry with its comments and lets the user post a new comment. Loading
 * and posting run on plain threads and report back to handler with GET_OK, POST_OK or POST_ERR.
 * The handler then updates the list and the progress dialog on the main thread. A successful post
 * clears the input and starts a fresh load, so the new comment appears without reopening the page.
 */
package com.oblenix.eduapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.oblenix.eduapp.entity.ChildrenFun;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.DateFormatUtil;
import com.oblenix.eduapp.util.ExpressionUtil;
import com.oblenix.eduapp.util.NetWorkUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 童言趣事评论：显示该条内容和评论，发表评论
 */
public class ChildrenFunCommentActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes the worker runnables send to handler; each one is handled by a single case in
	 * handleMessage.
	 */
	private static final int GET_OK = 1, POST_OK = 2, POST_ERR = 3;
	private ChildrenFun childrenFun;
	private ListView commentList;
	private EditText commentET;
	/**
	 * Rows for the SimpleAdapter. Each map holds a "title" (name plus formatted time) and a
	 * "content"; getCommentsRunnable replaces the whole list rather than appending to it.
	 */
	private List<Map<String, String>> comments = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_childfun_comment);
		// The caller must pass "childrenFun"; the lines below read its fields without a null
		// check.
		childrenFun = (ChildrenFun) getIntent().getSerializableExtra("childrenFun");
		((TextView) findViewById(R.id.ChildFunComment_Name)).setText(childrenFun.getName() + "  " + childrenFun.getTime());
		((TextView) findViewById(R.id.ChildFunComment_Content)).setText(ExpressionUtil.getExpressionString(context,
				childrenFun.getContent().replace(".gif", ".png"), "=i[0-9]{1,3}.png="));
		commentList = (ListView) findViewById(R.id.ChildFunComment_List);
		commentET = (EditText) findViewById(R.id.ChildFunComment_Text);
		findViewById(R.id.ChildFunComment_back).setOnClickListener(this);
		findViewById(R.id.ChildFunComment_Send).setOnClickListener(this);
		// Without a connection no load is started and the comment list stays empty.
		if (NetWorkUtil.isNetworkAvailable(context)) {
			new Thread(getCommentsRunnable).start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ChildFunComment_back:
			finish();
			break;
		case R.id.ChildFunComment_Send:
			// Whitespace-only input counts as empty, but postCommentRunnable sends the text
			// untrimmed.
			if (commentET.getText().toString().trim().length() == 0) {
				showToast("评论内容不能为空");
			} else if (!NetWorkUtil.isNetworkAvailable(context)) {
				showToast("网络无连接");
			} else {
				progressShow("数据提交中...");
				new Thread(postCommentRunnable).start();
			}
			break;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_OK:
				// A new SimpleAdapter is built on each load so that it binds to the list comments
				// now refers to.
				commentList.setAdapter(new SimpleAdapter(context, comments, android.R.layout.simple_list_item_2,
						new String[] { "title", "content" }, new int[] { android.R.id.text1, android.R.id.text2 }));
				break;
			case POST_OK:
				progressDismiss();
				showToast("评论成功");
				commentET.setText("");
				new Thread(getCommentsRunnable).start();
				break;
			case POST_ERR:
				progressDismiss();
				showToast("评论失败，稍后重试");
				break;
			}
		}
	};

	/** 评论列表 {Total, Rows:[{name,time,content}]} */
	Runnable getCommentsRunnable = new Runnable() {
		@Override
		public void run() {
			String result = NetworkTool.getJsonData(DataConstant.HttpUrl + DataConstant.GetReviews
					+ childrenFun.getGuid() + "/1/100");
			// Any parse failure, including one caused by an error response, is caught below, so no
			// GET_OK is sent and the shown list is left as it was.
			try {
				JSONArray rows = new JSONObject(result).getJSONArray("Rows");
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (int i = 0; i < rows.length(); i++) {
					JSONObject job = rows.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("title", job.getString("name") + "  " + DateFormatUtil.parseDate(job.getString("time")));
					map.put("content", job.getString("content"));
					list.add(map);
				}
				// The list is built locally and swapped in only at the end, so a failure partway
				// through keeps the previous comments.
				comments = list;
				handler.sendEmptyMessage(GET_OK);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	Runnable postCommentRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				JSONObject job = new JSONObject();
				job.put("guid", DataConstant.DEFAULT_GUID);
				job.put("prtGuid", childrenFun.getGuid());
				job.put("content", commentET.getText().toString());
				job.put("userGuid", sp.getGuid());
				job.put("name", sp.getName());
				String result = NetworkTool.postDataClient(DataConstant.HttpUrl + DataConstant.SaveReview, job.toString());
				// Success is judged only by the response containing the text "true". A null
				// response or any exception leads to POST_ERR, which dismisses the progress dialog
				// and keeps the typed text.
				handler.sendEmptyMessage(result != null && result.contains("true") ? POST_OK : POST_ERR);
			} catch (Exception e) {
				handler.sendEmptyMessage(POST_ERR);
			}
		}
	};
}
