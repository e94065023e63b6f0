/*
 * Shows one "play together" points lottery and lets the user join it. onCreate binds the views,
 * then initData starts GetPlayRunnable on a new thread. That thread fetches the lottery using the
 * school guid, user guid and role from preferences. parseJsonData fills playData and posts
 * GETPLAY_OK or GETPLAY_ERR to the handler, which updates the views on the main thread. Clicking
 * join starts joinRunnable only once playData is set; it keeps the raw reply in joinRelult and
 * posts JOIN_OK or JOIN_ERR. The handler then picks its text by searching that reply for quoted
 * status codes.
 */
package com.oblenix.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一起玩的抽奖界面
 */
public class IntegralParadisePlayTogetherActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Free places, set in GETPLAY_OK as personNumber minus personCount and reused by JOIN_OK to
	 * show one place fewer.
	 */
	private int seatsLeft;
	private Button btn_back;
	private TextView personNum,prizeName, points;
	private ImageView prizeImg;
	private Button joinBtn,WinlistBtn,ruleBtn;
	private SharePreferenceUtil sp;
	/**
	 * Assigned only by parseJsonData after every key has parsed; while it is null, join clicks do
	 * nothing.
	 */
	private Map<String, Object> playData;
	/**
	 * Raw reply of the last join request, written by the worker thread before it posts a message
	 * and read by the handler afterwards.
	 */
	private String joinRelult;
	/**
	 * Message codes sent from the worker threads to the handler below.
	 */
	private static final int GETPLAY_OK = 100;
	private static final int GETPLAY_ERR = 101;
	private static final int JOIN_OK = 102;
	private static final int JOIN_ERR = 103;
	private static final int GETPLAY_EMPTY =104;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integralparadise_playtogether);
		initView();
		// initView must run first, because the fetch thread can post a message whose handler case
		// writes to these views.
		initData();
	}

	/**
	 * 
	 * 初始化控件
	 */
	public void initView() {
		prizeImg = (ImageView) findViewById(R.id.prizeImg);
		points = (TextView) findViewById(R.id.points);
		prizeName = (TextView) findViewById(R.id.prizeName);
		personNum=(TextView) findViewById(R.id.personNum);
		btn_back = (Button) findViewById(R.id.btn_back);
		joinBtn=(Button) findViewById(R.id.joinBtn);
		WinlistBtn=(Button) findViewById(R.id.WinlistBtn);
		ruleBtn=(Button) findViewById(R.id.ruleBtn);
		
		btn_back.setOnClickListener(this);
		joinBtn.setOnClickListener(this);
		WinlistBtn.setOnClickListener(this);
		ruleBtn.setOnClickListener(this);
	}

	/**
	 * 
	 * 获取数据，这里传 SchGuid、Guid与Role
	 */
	public void initData() {
		sp=getSharePreferenceUtil();
		// The request runs off the main thread, and its outcome reaches the UI only through
		// handler messages.
		new Thread(GetPlayRunnable).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.WinlistBtn:
			Intent intent = new Intent(context, IntegralParadiseWinRecordActivity.class);
			intent.putExtra("flag", "playTogether");
			startActivity(intent);
			break;
		case R.id.ruleBtn:
			ToastUtil.showDialog(context, "抽奖规则",
					R.string.playTogetherRule, "知道了");
			break;
		case R.id.joinBtn:
			// Guards joinRunnable, which reads the guid from playData.
			if (playData != null) {
				new Thread(joinRunnable).start();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Created along with the activity, so handleMessage runs on the main thread and may touch
	 * views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETPLAY_ERR:
				// Null, empty, failed or unparsable lottery data leaves the join button disabled.
				joinBtn.setClickable(false);
				joinBtn.setBackgroundResource(R.drawable.receive_over_btn);
				joinBtn.setText("暂无活动");
				break;
			case GETPLAY_OK:
				points.setText("只需 " +playData.get("points").toString()+" 积分，就有机会赢取价值 "+playData.get("needPoints").toString() + " 积分的奖品哦");
				BaseApplication.displayPictureImage(prizeImg, playData.get("imgUrl").toString());
				prizeName.setText(playData.get("name").toString());
				// For example, personNumber 10 and personCount 7 give seatsLeft 3 and show "3人";
				// at 0 or below, the text stays as the layout set it.
				seatsLeft = Integer.parseInt(playData.get("personNumber").toString()) - Integer.parseInt(playData.get("personCount").toString());
				if(seatsLeft>0){
					personNum.setText(seatsLeft+"人");
				}
				// isOnline 2 marks the lottery as ended; the break skips the state checks, so the
				// ended label wins over any state.
				if(Integer.parseInt(playData.get("isOnline").toString())==2){
					joinBtn.setClickable(false);
					joinBtn.setBackgroundResource(R.drawable.receive_over_btn);
					joinBtn.setText("已结束");
					break;
				}
				// State 0 enables joining, and 1, 2 and 3 disable it with their own label; any
				// other value leaves the button as the layout set it.
				if (Integer.parseInt(playData.get("state").toString()) == 0) {
					joinBtn.setClickable(true);
					joinBtn.setText("马上参与");
				} else if (Integer.parseInt(playData.get("state").toString()) == 1) {
					joinBtn.setClickable(false);
					joinBtn.setText("已参与,待开奖");
					joinBtn.setBackgroundResource(R.drawable.receive_over_btn);
				} else if (Integer.parseInt(playData.get("state").toString()) == 2) {
					joinBtn.setClickable(false);
					joinBtn.setBackgroundResource(R.drawable.receive_over_btn);
					joinBtn.setText("积分不足");
				} else if (Integer.parseInt(playData.get("state").toString()) == 3) {
					joinBtn.setClickable(false);
					joinBtn.setBackgroundResource(R.drawable.receive_over_btn);
					joinBtn.setText("权限不足");
				}
				break;
			case JOIN_ERR:
				// Codes are matched as quoted substrings of the raw reply, and the first matching
				// branch wins; null comes from a failed request.
				if (joinRelult == null || joinRelult.contains("\"-2\"")) {
					showToast("参与失败啦");
				} else if (joinRelult.contains("\"1\"")) {
					showToast("已参与，待开奖");
					joinBtn.setClickable(false);
					joinBtn.setText("已参与，待开奖");
					joinBtn.setBackgroundResource(R.drawable.receive_over_btn);
				} else if (joinRelult.contains("\"2\"")) {
					showToast("亲，你积分不足哦");
					joinBtn.setClickable(false);
					joinBtn.setText("积分不足");
					joinBtn.setBackgroundResource(R.drawable.receive_over_btn);
				} else if (joinRelult.contains("\"3\"")) {
					showToast("亲，你的权限不足哦");
					joinBtn.setClickable(false);
					joinBtn.setText("权限不足");
					joinBtn.setBackgroundResource(R.drawable.receive_over_btn);
				} else{
					showToast("参与失败啦");
				}
				break;
			case JOIN_OK:
				// The two checks are independent, so a reply holding both "-1" and "0" ends with
				// the "0" text.
				if (joinRelult.contains("\"-1\"")) {
					showToast("开奖啦，去查看中奖记录吧");
					joinBtn.setClickable(false);
					joinBtn.setText("已开奖");
				}
				if (joinRelult.contains("\"0\"")) {
					showToast("参与成功，等待开奖吧");
					joinBtn.setClickable(false);
					joinBtn.setText("已参与，待开奖");
				}
				// Runs for every JOIN_OK, since the worker sends JOIN_OK only for "0" or "-1"
				// replies.
				joinBtn.setBackgroundResource(R.drawable.receive_over_btn);
				// Shows one seat fewer than the last loaded count without reloading; for example seatsLeft
				// = 3 shows "2人".
				personNum.setText(seatsLeft-1+"人");
				break;
			case GETPLAY_EMPTY:
				joinBtn.setClickable(false);
				joinBtn.setBackgroundResource(R.drawable.receive_over_btn);
				joinBtn.setText("暂无活动");
			default:
				break;
			}
		};
	};
	/**
	 * 获取数据
	 */
	Runnable GetPlayRunnable=new Runnable() {
		
		@Override
		public void run() {
			String url=DataConstant.HttpUrl+"PersonInfo/GetPlay/"+sp.getSchGuid()+"/"+sp.getGuid()+"/"+sp.getRole();
			String result=	NetworkTool.getContent(url);
			// A null reply, the NetWorkErr marker or an empty string all report GETPLAY_ERR; any
			// other reply goes to parseJsonData.
			if(result==null || result.contains("NetWorkErr") || !(result.length()>0)){
				handler.sendEmptyMessage(GETPLAY_ERR);
			}else if((result.length()>0)){
				parseJsonData(result);
			}else{
				handler.sendEmptyMessage(GETPLAY_EMPTY);
			}
		}
	};
 
	/**
	 * 参与
	 */
	Runnable joinRunnable=new Runnable() {
		
		@Override
		public void run() {
			// Uses the login name rather than the guid, plus the guid of the lottery loaded into
			// playData.
			String url=DataConstant.HttpUrl + "PersonInfo/GoinPlay/"+sp.getLoginName()+"/"+playData.get("guid").toString();
			joinRelult=NetworkTool.getContent(url);
			if(joinRelult==null || joinRelult.contains("NetWorkErr")){
				handler.sendEmptyMessage(JOIN_ERR);
			}else{
				System.out.println("joinRelult:"+joinRelult);
				// Only a quoted "0" or "-1" counts as success; every other reply goes to JOIN_ERR,
				// whose case tells the other codes apart.
				if (joinRelult.contains("\"0\"") || joinRelult.contains("\"-1\"") ) {
					handler.sendEmptyMessage(JOIN_OK);
				}else{
					handler.sendEmptyMessage(JOIN_ERR);
				}
			} 
		}
	};
	/**
	 * Runs on the worker thread. If any key is missing, the JSONException is caught and
	 * GETPLAY_ERR is sent, so the join button is disabled.
	 */
	public void parseJsonData(String str){
		try {
			JSONObject job = new JSONObject(str);
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("guid", job.getString("guid"));
			data.put("imgUrl", job.getString("imgUrl"));
			data.put("isOnline", job.getInt("isOnline"));
			data.put("name", job.getString("name"));
			data.put("personCount", job.getInt("personCount"));
			data.put("personNumber", job	.getInt("personNumber"));
			data.put("points", job.getInt("points"));
			// Read as a string while the other counts are ints; the handler turns every value back
			// into a string with toString.
			data.put("needPoints", job.getString("needPoints"));
			data.put("state", job.getInt("state"));
			// The map is published only after all puts succeed, so the handler never sees a partly
			// filled playData.
			playData = data;
			handler.sendEmptyMessage(GETPLAY_OK);
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(GETPLAY_ERR);
		}
	}
}
