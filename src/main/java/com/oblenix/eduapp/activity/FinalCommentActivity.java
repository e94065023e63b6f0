/*
 * Shows one student's end-of-term comment and flower count, and lets users whose role is 4 edit
 * and submit that comment. Every resume fetches the comment for Constant.stuGuid on a background
 * thread. An "action_stu_week_ok" broadcast switches to another student's guid and fetches again.
 * Worker threads write the shared fields (stuGuid, fComment, fCount, FCGuid, FCTime) and send a
 * message code to handler, which updates the views on the main thread. Submitting posts the edited
 * text together with the guid from the last parsed fetch, or a fixed placeholder guid when none is
 * held.
 */
package com.oblenix.eduapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.DateFormatUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 期末点评
 */
public class FinalCommentActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Message codes sent by the worker threads; each one is handled in handleMessage.
	 */
	private static final int GET_COMMENT_OK = 0X001;
	private static final int GET_COMMENT_ERR = 0X002;
	private static final int POST_COMMENT_OK = 0X003;
	private static final int POST_COMMENT_ERR = 0X004;
	private static final int GET_COMMENT_EMPTY = 0X005;
	private static final int NETWORK_ERR = 0X006;
	
	private EditText content;
	private TextView flower;
	private TextView time;
	private Button submit;
	
	private String stuGuid = "";
	private String fComment = "";
	private int fCount = 0;
	/**
	 * Set by parseJsonData and cleared on an empty result or a student switch; jsonData sends it
	 * back when posting.
	 */
	private String FCGuid = "";		//点评的Guid
	private String FCTime = "";		//点评的时间

	private SharePreferenceUtil sp;	//Sp存储管理类

	// 创建Handler对象
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_COMMENT_OK:
				// getString turns a JSON null into the text "null", so both that and "" mean there
				// is no comment to show.
				if (!fComment.equals("") && !fComment.equals("null")){
					content.setText(fComment);
					time.setText(FCTime);
				}else{
					content.setText("");
					time.setText("");
				}
				// For example, fCount 3 shows a sentence with 3 flowers, while 0 shows the
				// still-accumulating text.
				if(fCount != 0){
					flower.setText("亲爱的小朋友你本学期共得到 " + fCount + " 朵小红花，继续加油哦！");
				}else{
					flower.setText("小红花还在累计中...");
				}
				break;
			case GET_COMMENT_ERR:
				break;
			case POST_COMMENT_OK:
				// Re-enables the button that onClick disabled before starting the post.
				submit.setClickable(true);
				showToast("点评成功");
				break;
			case POST_COMMENT_ERR:
				submit.setClickable(true);
				showToast("点评失败");
				break;
			case GET_COMMENT_EMPTY:
				fComment = "";
				fCount = 0;
				FCGuid = "";
				FCTime = "";
				content.setText("");
				time.setText("");
				flower.setText("小红花还在累计中...");
				break;
			// Both the fetch and the post can send this code, so it also re-enables submit.
			case NETWORK_ERR:
				submit.setClickable(true);
				showToast("网络异常,数据加载失败");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finalcomment);
		sp = getSharePreferenceUtil();
		registerBroadcast();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching on every resume rather than in onCreate refreshes the data each time the screen
		// returns.
		initData();
	}

	/**
     * 初始化View
     */
    private void initView(){
    	content = (EditText) findViewById(R.id.content);
    	
    	time = (TextView) findViewById(R.id.time);
    	flower = (TextView) findViewById(R.id.flower); 
    	submit = (Button) findViewById(R.id.submit);
    	submit.setOnClickListener(this);
    	//角色不为4时 content不可获取焦点, 提交按钮不可见
    	if(sp.getRole() != 4){
    		content.setFocusable(false);
    		submit.setVisibility(View.GONE);
    	}else{
    		content.setFocusable(true);
    		submit.setVisibility(View.VISIBLE);
    	}
    	
    }
    
    @Override
	public void onClick(View v) {
		// Empty text is rejected before any thread starts. Disabling submit blocks a second post
		// until a result message re-enables it.
		if(content.getText().toString().length() > 0 ){
    		System.out.println("提交期末点评");
    		submit.setClickable(false);
        	new Thread(postCommentRunnable).start();
    	}else{
    		showToast("内容不能为空");
    	}
	}

	/**
     * 初始化数据
     */
    private void initData(){
    	// When stuGuid is null or empty, no fetch runs and the views keep whatever they showed
    	// before.
    	stuGuid = Constant.stuGuid;

    	if(stuGuid != null  && stuGuid.length() > 0){
    		new Thread(getCommentRunnable).start();
    	}

    }

    /**
	 * 注册广播
	 */
	public void registerBroadcast(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_stu_week_ok");

		registerReceiver(broadcastReceiver, intentFilter);
	}
	/**
	 * 取消广播
	 */
	public void unRegBroadcast(){
		unregisterReceiver(broadcastReceiver);
	}

	/**
	 * 广播接收者
	 */
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			System.out.println("action===" + action);

			// The extra replaces stuGuid. Clearing FCGuid means a post made before the new fetch
			// finishes carries the placeholder guid, not the previous student's guid.
			if(action.equals("action_stu_week_ok")){
				handler.removeCallbacks(getCommentRunnable); 		//移除其他runnable, 防止加载错误
		    	//接收学生通知
		    	stuGuid = intent.getStringExtra("stuGuid");
		    	FCGuid = "";
				System.out.println("FinalComment" + "==========" + "stuGuid" + "===========" + stuGuid);
				if(stuGuid != null && stuGuid.length() > 0){
					new Thread(getCommentRunnable).start();
				}
			}
		}
	};
	/**
	 * 获取期末点评的线程
	 */
	Runnable getCommentRunnable = new Runnable(){

		@Override
		public void run() {
			// stuGuid is appended as the last part of the request URL.
			String url = DataConstant.HttpUrl + DataConstant.GetFinalComment + stuGuid;
			System.out.println("url" + "======" + "getCommentRunnable" + "==========" + url);
			String commentJsonData = NetworkTool.getJsonData(url);
			System.out.println("commentJsonData==========" + commentJsonData);
			// NetworkTool reports failure with text containing "NetWorkErr". An empty body means
			// no stored comment, and GET_COMMENT_EMPTY then resets the fields and views.
			if(!commentJsonData.contains("NetWorkErr")){
				if(commentJsonData.length() > 0){
					parseJsonData(commentJsonData);
				}else{
					handler.sendEmptyMessage(GET_COMMENT_EMPTY);
				}
			}
			else{
				handler.sendEmptyMessage(NETWORK_ERR);
			}
			
		}
	};

	/**
	 * 提交期末点评 Runnable
	 */
	Runnable postCommentRunnable = new Runnable(){

		@Override
		public void run() {
			// The edit text is read on the worker thread at post time and kept in fComment for
			// jsonData.
			fComment = content.getText().toString();		//取出editText内容
			String url = DataConstant.HttpUrl + DataConstant.PostFinalComment;
			System.out.println("postComment" + "=============" + jsonData());
			String result = NetworkTool.postDataClient(url, jsonData());
			System.out.println("result" + "=========" + result);
			// A null result maps to NETWORK_ERR. Any response containing "true" counts as success,
			// and anything else maps to POST_COMMENT_ERR.
			if(result != null){
				if(result.contains("true")){
					handler.sendEmptyMessage(POST_COMMENT_OK);
				}else{
					handler.sendEmptyMessage(POST_COMMENT_ERR);
				} 
			}else{
				handler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};

	/**
	 * 解析 json
	 * @param response   json数据
	 */
	public void parseJsonData(String response){

		try {
			JSONObject job = new JSONObject(response);

			// A missing key or wrong type throws JSONException and leads to GET_COMMENT_ERR, which
			// the handler ignores, so the views stay unchanged. Fields assigned before the throw
			// keep their new values.
			fComment = job.getString("content");
			fCount = job.getInt("flower");
			FCGuid = job.getString("guid");

			// The text "null" becomes an empty time; any other value is formatted by
			// DateFormatUtil.
			if(!job.getString("time").equals("null")){
				FCTime = DateFormatUtil.parseDate(job.getString("time"));
			}else{
				FCTime = "";
			}

			handler.sendEmptyMessage(GET_COMMENT_OK);
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(GET_COMMENT_ERR);
		}
	}
	/**
	 * 传数据时 -- 得到的json
	 */
	public String jsonData(){
		JSONObject job = new JSONObject();
		try {
			job.put("content", fComment);
			// With no guid from a fetch, a fixed constant guid is sent instead.
			if(FCGuid == null || FCGuid.length() == 0){
				job.put("guid", "00000000-0000-0000-0000-000000000000");
			}else{
				job.put("guid", FCGuid);
			}
			job.put("stuGuid", stuGuid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns the object's JSON text. If a put throws, the partly filled object is still
		// returned.
		return String.valueOf(job);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBroadcast in onCreate, so the receiver is registered for exactly the
        // activity's lifetime.
        unRegBroadcast();
        handler.removeCallbacks(getCommentRunnable); 		//移除其他runnable, 防止报错
        handler.removeCallbacks(postCommentRunnable);
    }
}
