/*
 * Shows the cards that belong to one teacher: the teacher named in the launching intent, or else
 * the signed-in user from preferences. Each network call runs on a new thread. Its outcome goes
 * back to myHandler as one of the message codes, and the handler updates the list and shows toasts
 * on the main thread. Row taps switch a card's state on the server. Adding a card takes two
 * requests: the dialog's number is first checked, and the message from that check is then spliced
 * into the bind request. The worker threads and the handler pass data through shared fields:
 * cardInfoList, cardNum, checkCardMsg, guid and position.
 */
package com.oblenix.eduapp.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.oblenix.eduapp.adapter.TeacherCardInfoAdapter;
import com.oblenix.eduapp.entity.CardInfo;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.DialogEditUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherCardInfoActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = TeacherCardInfoActivity.class.getSimpleName();
	/**
	 * Runtime class of this screen, published to Constant.ACTIVITYNAME in onPause.
	 */
	private Class ACTIVITY_TAG = this.getClass();
	
	private Button btn_back;
	private Button btn_addCard;
	private TextView teaCardInfoTitle;

	
	private ListView myCardListView;
	private TeacherCardInfoAdapter teaCardInfoAdapter;
	/**
	 * parseJsonData replaces this list on a worker thread, and the handler gives it to the adapter
	 * only after GETSTUCARDINFO_OK arrives.
	 */
	private List<CardInfo> cardInfoList = new ArrayList<CardInfo>();
	
	/**
	 * Guid of the card owner. It goes into the list URL and the bind URL.
	 */
	private String teacherGuid;
	private String teacherName;
	/**
	 * Set to 1 when another teacher's cards are shown and to 0 for the user's own cards.
	 */
	private int flag = 0;
	
	/**
	 * Holds the "msg" string from the card check. It is used as the toast on check failure and is
	 * also spliced into the bind URL.
	 */
	private String checkCardMsg;
	private String cardNum ; //输入的卡号
	private String guid;//被管理的卡guid
	private SharePreferenceUtil sp;
	
	/**
	 * Codes the worker threads send to myHandler, and each one is handled in handleMessage.
	 */
	private static final int GETSTUCARDINFO_OK = 101;
	private static final int GETSTUCARDINFO_ERR= 102;
	private static final int GETSTUCARDINFO_EMPTY = 103;
	private static final int NETWORK_ERR = 104;
	private static final int UPDATESTATE_OK = 105;
	private static final int UPDATESTATE_ERR = 106;
	private static final int ADDCARD_CHECKCARD_ERR = 107;
	private static final int ADDCARD_BINDCARD_OK = 108;
	private static final int ADDCARD_BINDCARD_ERR  = 109;

	/**
	 * Index of the row most recently tapped, read from the button's tag.
	 */
	private int position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingcenter_personalinfo_teacher_cardinfo);
		// Must run before initData, which sets the visibility and text of views found here.
		initView();
		initData();
	}
	
	public void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_addCard = (Button) findViewById(R.id.addCard);
		teaCardInfoTitle = (TextView) findViewById(R.id.teaCardInfoTitle);
		
		myCardListView = (ListView) findViewById(R.id.myCardListView);
		
		btn_back.setOnClickListener(this);
		btn_addCard.setOnClickListener(this);
		
		
		// Built here but attached to rows only when the handler creates the adapter after a
		// successful load.
		myListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag must be an Integer, or the cast throws. Position and guid are copied into
				// each request's runnable when the tap happens.
				position = (Integer) v.getTag();
				guid = teaCardInfoAdapter.getItem(position).getCardGuid();
				switch (v.getId()) {
				// Both state buttons start the same request, which switches the card, so it is sent
				// only when the tapped state differs from the card's.
				case R.id.akStateOn://当前卡状态为可用时点击，更改卡状态
					if (teaCardInfoAdapter.getItem(position).getAkState() == 0) {
						new Thread(createUpdateStateRunnable(position, guid)).start();
					}
					break;
					
				case R.id.akStateOff://当前卡状态为不可用时点击，更改卡状态
					if (teaCardInfoAdapter.getItem(position).getAkState() != 0) {
						new Thread(createUpdateStateRunnable(position, guid)).start();
					}
					break;
	
				default:
					break;
				}
			}
		};
	}

	private View.OnClickListener myListener;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
			
		case R.id.addCard:	
			// Only users whose role is 3 get the dialog. The button itself is visible only when a
			// teacherGuid came in the intent.
			if (sp.getRole() == 3) {
				showAddCardDialog();
			}
		
			break;

		default:
			break;
		}
	}
	public void initData() {
		sp=this.getSharePreferenceUtil();
		// For example, an intent carrying teacherGuid and teacherName shows the title "<name>的卡片"
		// and the add button. Without that extra, the user's own guid is used and the button is
		// hidden.
		if (getIntent().getStringExtra("teacherGuid") != null) {
			teacherGuid = getIntent().getStringExtra("teacherGuid");
			teacherName = getIntent().getStringExtra("teacherName");
			flag=1;
			btn_addCard.setVisibility(View.VISIBLE);
			teaCardInfoTitle.setText(teacherName+"的卡片");
		} else {
			teacherGuid = sp.getGuid();
			flag=0;
			btn_addCard.setVisibility(View.GONE);
			teaCardInfoTitle.setText("我的卡片");
		} 
		
		// Loads the list off the main thread, and the result comes back through myHandler.
		new Thread(getStuCardInfoRunnable).start();
	}
	
	
	
	 /**
	  * Created during activity construction on the main thread, so handleMessage runs on the UI
	  * thread, where touching views is allowed.
	  */
	 Handler myHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETSTUCARDINFO_OK://请求 数据 成功
				//为界面赋值
				teaCardInfoAdapter = new TeacherCardInfoAdapter(context, cardInfoList);
				// A new adapter is set on every successful load, so the reload after binding a
				// card replaces the whole list.
				myCardListView.setAdapter(teaCardInfoAdapter);
				
				//监听按钮点击事件
				teaCardInfoAdapter.setOnClickListener(myListener);
				break;
				
			case GETSTUCARDINFO_ERR:
				showToast("卡片信息加载失败");
				break;
				
			case GETSTUCARDINFO_EMPTY:
				showToast("暂无卡片信息");
				break;
				
			case UPDATESTATE_OK:
				showToast("更改成功");
				// the server switched the card: the row's state follows, for the next tap's check
				teaCardInfoAdapter.getItem(msg.arg1).setAkState(teaCardInfoAdapter.getItem(msg.arg1).getAkState() == 0 ? 1 : 0);
				break;
				
			case UPDATESTATE_ERR:
				showToast("更改失败");
				
				break;
			case ADDCARD_CHECKCARD_ERR:		
				showToast(checkCardMsg);
				break;
				
			case ADDCARD_BINDCARD_OK:		
				showToast("新增卡成功");
				// Reloads the list so the newly bound card appears.
				new Thread(getStuCardInfoRunnable).start();
				break;
			case ADDCARD_BINDCARD_ERR:		
				showToast("新增卡失败，请稍后重试");
				
				break;
				
			case NETWORK_ERR:
				showToast("网络异常数据加载失败");
				break;

			default:
				break;
			}
		}
		 
	 };
	
	Runnable getStuCardInfoRunnable = new Runnable() {
		
		@Override
		public void run() {
			// The list URL is the base URL, then the list path, then teacherGuid.
			String urlStr = DataConstant.HttpUrl+DataConstant.GetCardInfoList+teacherGuid;
			String resultStr = NetworkTool.getJsonData(urlStr);
			Log.i(TAG, "教师卡信息==="+"resultStr==="+resultStr);
			
			// A result that contains "NetWorkErr" counts as a failed connection, and anything else
			// is parsed as a JSON array.
			if (!resultStr.contains("NetWorkErr")) {//服务器连接未出现异常
				parseJsonData(resultStr);
			}else {
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};
	
	Runnable updateStateRunnable = new Runnable() {
		
		@Override
		public void run() {
			String url = DataConstant.HttpUrl+DataConstant.saveCardState+guid;
			String result = NetworkTool.getContent(url);
			
			if (result.contains("OK")) {
				myHandler.sendEmptyMessage(UPDATESTATE_OK);
			}else {
				myHandler.sendEmptyMessage(UPDATESTATE_ERR);
			}
		}
	};

	/**
	 * Captures the row index and card guid at tap time. On success the index travels as arg1 so
	 * the handler flips that same row. A failure carries no index.
	 */
	private Runnable createUpdateStateRunnable(final int pos, final String cardGuid) {
		return new Runnable() {
			@Override
			public void run() {
				String url = DataConstant.HttpUrl+DataConstant.saveCardState+cardGuid;
				String result = NetworkTool.getContent(url);
				if (result.contains("OK")) {
					myHandler.obtainMessage(UPDATESTATE_OK, pos, 0).sendToTarget();
				}else {
					myHandler.sendEmptyMessage(UPDATESTATE_ERR);
				}
			}
		};
	}

	Runnable checkCardRunnable = new Runnable() {
		
		@Override
		public void run() {
			// With a cardNum of "0123456789", the URL ends in
			// "PersonInfo/CheckBackUpCard/0123456789/" followed by the school guid.
			String url = DataConstant.HttpUrl+ "PersonInfo/CheckBackUpCard/"+cardNum+"/"+sp.getSchGuid();
			String result = NetworkTool.getContent(url);
			System.out.println("检查卡信息是否可以绑定==result:"+result);
			// On a null or NetWorkErr result the network error message is sent.
			if (result!=null&&!result.contains("NetWorkErr")) {
				// Parsing runs on this worker thread, and so does the bind request it may start.
				parseResultData(result);
			} else {
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};

	/**
	 * 解析json数据
	 */
	public void parseJsonData(String jsonData) {
		try {
			JSONArray array = new JSONArray(jsonData);
			// An empty array "[]" sends the EMPTY message and leaves the current list and adapter
			// untouched. Text that is not an array throws and sends the ERR message.
			if (array.length() > 0) {
				cardInfoList = new ArrayList<CardInfo>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject job = new JSONObject(array.get(i).toString());
					CardInfo cardInfo = new CardInfo();
					cardInfo.setNumber(job.getString("No"));
					cardInfo.setCardNo(job.getString("CardNo"));
					cardInfo.setFname(job.getString("fname"));
					cardInfo.setPrtGuid(job.getString("prtGuid"));
					cardInfo.setAkState(job.getInt("akState"));
					cardInfo.setCardGuid(job.getString("guid"));
					cardInfo.setHeadImgUrl(job.getString("url"));
					
					// Each load fills a new list (the screen reloads after an add). If a later item
					// lacks a key, the items parsed before it stay in the list and the ERR message is
					// sent instead of OK.
					cardInfoList.add(cardInfo);
				}
				myHandler.sendEmptyMessage(GETSTUCARDINFO_OK);
				
			} else {
				myHandler.sendEmptyMessage(GETSTUCARDINFO_EMPTY);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			myHandler.sendEmptyMessage(GETSTUCARDINFO_ERR);
		}
	}
	/**
	 * Opens the edit dialog (mode 1) to collect the new card number.
	 */
	public void showAddCardDialog() {

		DialogEditUtil.Builder builder = new DialogEditUtil.Builder(context,1);
		builder.setTitle("新增卡");
		builder.setDirection("卡号限 10位数字");

		// Save stores the typed text in cardNum before starting the check thread, which reads it
		// from that field.
		builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				 //补卡卡号
				cardNum = builder.getMessage();
				//请求数据
				new Thread(checkCardRunnable).start();
				
				dialog.cancel();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}
	/**
	 * Expects a JSON object with a boolean "result" and a string "msg".
	 */
	public void parseResultData(String result) {
		JSONObject job;
		try {
			job = new JSONObject(result);
			boolean  flag =  job.getBoolean("result");
			System.out.println("flag============"+flag);
			
			// The message is stored before the result is checked. It is shown as the error toast
			// and also becomes part of the bind URL. If "msg" or "result" is missing, the
			// exception is caught and the add-card failure message is sent.
			checkCardMsg = job.getString("msg");
			// When the check passes, the bind request runs right away on the same worker thread.
			if(flag){
				postCardData();
				}else{
					myHandler.sendEmptyMessage(ADDCARD_CHECKCARD_ERR);
				}
			
		} catch (JSONException e) {
			e.printStackTrace();
			myHandler.sendEmptyMessage(ADDCARD_BINDCARD_ERR);
		}
		
		
	}
	public void postCardData() {
		// 在msg的逗号处插入新卡号
		String url = DataConstant.HttpUrl+"PersonInfo/BindCard/"+teacherGuid+"/"+sp.getSchGuid()+ "/" +checkCardMsg.replace(",", ","+cardNum+",");
		String result = NetworkTool.getContent(url);
		// The bind counts as done only if the response contains "true", and a null response is a
		// failure.
		if (result!=null&&result.contains("true")) {
			myHandler.sendEmptyMessage(ADDCARD_BINDCARD_OK);
		} else {
			myHandler.sendEmptyMessage(ADDCARD_BINDCARD_ERR);
		}
	}
	@Override
	protected void onPause() {// 保存当前activity
		// Records this screen's class in shared static state before pausing.
		Constant.ACTIVITYNAME = ACTIVITY_TAG;
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Clears any queued post of the list runnable from myHandler before the activity goes
		// away.
		myHandler.removeCallbacks(getStuCardInfoRunnable);
		super.onDestroy();
	}

}
