/*
 * Runs a points lottery screen. A background thread loads the activity and its prize list, and a
 * twelve-cell grid shows ten prizes around two centre cells (positions 5 and 6) that act as the
 * start button. Worker threads report by posting message codes to myHandler, which updates text,
 * visibility and the adapter on the main thread. A draw starts from a tap on a centre cell or,
 * once prizes have loaded, from a shake picked up by the accelerometer. draw sends the request on
 * one thread while ChangeView moves a highlight around the ring every 200 ms, stopping at the won
 * prize's ring index (temId) or on the next tick after a failure; isStart, isOK, isSpinning, id
 * and temId are shared by the request, the spin loop and both handlers.
 */
package com.oblenix.eduapp.activity;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Calculation;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.ToastUtil;
import com.oblenix.eduapp.view.LuckDrawGridView;
import com.oblenix.eduapp.view.ViewHeight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分乐园-抽奖
 *
 */
public class IntegralParadiseLuckDrawActivity extends BaseActivity  implements View.OnClickListener,SensorEventListener{
	
	private Button btn_back;
	private TextView points,noDrawData;
	private Button WinlistBtn,ruleBtn;
	/**
	 * Activity details from GetLottery, keyed by JSON field name and read back with toString() and
	 * Integer.parseInt, so isOnline, state, num, points, begTime and endTime must be present
	 * before any draw or handler reads them.
	 */
	private Map<String, Object> luckDrawData=new HashMap<>();
	/**
	 * Grid cells in grid order: cells 0-4 and 7-11 take the first ten server prizes, and cells 5
	 * and 6 are blank placeholders under the start button. It stays empty until parsing, so the
	 * adapter shows nothing before data arrives.
	 */
	private List<Map<String, Object>> prizes= new ArrayList<>();
	/** 摇中的物品***/
	private Map<String, Object> prizeData=new HashMap<>();
	/** 震动器**/
	private SensorManager mSensorManager;
	private Vibrator vibrator;
	private  LuckDrawGridView gridView;
	private Adpter adpter; 
	/**
	 * Highlight background for each grid position, indexed by the value taken from ids, so it
	 * needs twelve entries.
	 */
	private int[] views2 = {R.drawable.bg,R.drawable.bg,R.drawable.bg,R.drawable.bg,R.drawable.bg,R.drawable.bg,R.drawable.bg,R.drawable.bg,R.drawable.bg,R.drawable.bg,R.drawable.bg,R.drawable.bg};  
	/** 转动的顺序**/
	private int[] ids = {0,1,2,3,7,11,10,9,8,4};
	/**
	 * Index into ids, not a grid position; handler advances it and wraps it back to 0 at 10.
	 */
	private int id; // 当前转动的是第几个       
	private ChangeView changeView; // 转动View的线程       
	/**
	 * True from draw until the draw reply is handled; while it is true, ChangeView keeps spinning
	 * whatever id is.
	 */
	private boolean isStart; 
	/**
	 * Set by the draw reply: true means temId is valid and the spin should stop there, false means
	 * stop on the next tick.
	 */
	private boolean isOK;
	/**
	 * True from draw until ChangeView returns, so neither a tap nor a shake can begin a second
	 * draw while the highlight is still moving after the reply.
	 */
	private boolean isSpinning;
	/** 得到的最终结果的位置**/
	private int temId = 0;
	private  ScrollView scrollView;
	/** 图片边框大小***/
	private int cellPadding = 0;
	/**
	 * Draws left today as shown to the user: 3 minus the server's num, lowered locally by draw
	 * when the request is sent.
	 */
	private int tempNum = 0;
	private SharePreferenceUtil sp;
	/**
	 * Raw reply of the last draw request, kept so GET_GOIN_LUCKDRAW_ERR can choose a toast from
	 * its code.
	 */
	private String result;
	/**
	 * Message codes for myHandler: 100-103 and 107 come from loading the activity, 104-106 from a
	 * draw.
	 */
	private static final int GET_LUCKDRAW_OK = 100;
	private static final int GET_LUCKDRAW_ERR = 101;
	private static final int GET_LUCKDRAW_prize_OK = 102;
	private static final int GET_LUCKDRAW_prize_EMPTY = 103;
	private static final int GET_GOIN_LUCKDRAW_OK = 104;
	private static final int GET_GOIN_LUCKDRAW_ERR = 105;
	private static final int GET_GOIN_LUCKDRAW_OK_STOP = 106;
	private static final int GET_LUCKDRAW_EMPTY = 107;  
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integralparadise_luckdraw);
		// initView must run first: once the load finishes, the handlers use gridView, adpter and
		// points.
		initView();
		initData();
	}

	public void initView(){
		btn_back = (Button) findViewById(R.id.btn_back);
		points = (TextView) findViewById(R.id.points);
		noDrawData = (TextView) findViewById(R.id.noDrawData);
		WinlistBtn = (Button) findViewById(R.id.WinlistBtn);
		ruleBtn = (Button) findViewById(R.id.ruleBtn);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		btn_back.setOnClickListener(this);
		WinlistBtn.setOnClickListener(this);
		ruleBtn.setOnClickListener(this);
		// initGridView scrolls scrollView, so it must be found above. cellPadding is only read in
		// getView, which runs after data arrives, so setting it afterwards still takes effect.
		initGridView();
		//适配尺寸 小屏幕边框较小
		if (ViewHeight.getScreenWith(context) > 480) 
		{
			cellPadding = 8;	
		} else {					
			cellPadding = 5;
		}	
	}
	public void initData(){
		// Both runnables build their URLs from sp, so it must be set before the thread starts.
		sp=getSharePreferenceUtil();
		progressShow("数据加载中");
		new Thread(getLuckDrawRunnable).start();
		
	}
	/**
	 * Called only after prizes load, so luckDrawData is filled before any shake reaches
	 * onSensorChanged. It also sets mSensorManager, which onResume checks before registering
	 * again.
	 */
	public void initShake(){
		//服务  震动
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.WinlistBtn:
			Intent intent = new Intent(context, IntegralParadiseWinRecordActivity.class);
			intent.putExtra("flag", "luckDraw");
			startActivity(intent);
			break;
		case R.id.ruleBtn:
			ToastUtil.showDialog(context,"抽奖规则", R.string.luckdrawRule, "知道了");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs on the main thread and applies each worker result to the views, reading the shared
	 * fields the worker filled before it sent the code.
	 */
	Handler myHandler = new Handler() {

	    public void handleMessage(Message msg) {
	    	switch (msg.what) {
	    	
	    	case  GET_LUCKDRAW_OK:
				//只有小于3 并在活动时间内 才能抽奖 才有剩余次数
				if(Integer.parseInt(luckDrawData.get("isOnline").toString()) == 1 && Integer.parseInt(luckDrawData.get("state").toString())== 0){
					// Example: isOnline 1, state 0 and num 1 give tempNum 2. Any other isOnline or
					// state leaves no chances.
					tempNum=3-Integer.parseInt(luckDrawData.get("num").toString());
				}
				else {
					tempNum=0;
				}
				// Each time string is cut to characters 5 through 9, so it must be at least ten
				// characters long.
				points.setText("注：单次参与抽奖需扣除"+luckDrawData.get("points").toString()+
						"积分; 活动时间："+luckDrawData.get("begTime").toString().substring(5, 10)
						+" ~ "+luckDrawData.get("endTime").toString().substring(5, 10)+"; 今天还有 "+tempNum+" 次机会;");
            	
            	// The progress dialog stays up here; the prize or error message that parseJsonData
            	// sends next dismisses it.
            	break;
            	
	    	// Also reached after GET_LUCKDRAW_OK when the prize list fails to parse, replacing the
	    	// grid with the failure text.
	    	case GET_LUCKDRAW_ERR:
	    		progressDismiss();
            	if(NetWorkUtil.isNetworkAvailable(context)==false){
            		showToast("网络无连接");	            		
            	}
            	noDrawData.setVisibility(View.VISIBLE);
            	noDrawData.setText("活动数据加载失败");
            	gridView.setVisibility(View.GONE);
            	break;
            	
	    	case GET_LUCKDRAW_prize_OK:
	    		progressDismiss();
            	adpter.notifyDataSetChanged();
            	noDrawData.setVisibility(View.GONE);
            	gridView.setVisibility(View.VISIBLE);
            	// Shake detection starts only once prizes are showing.
            	initShake();
            	break;
            	
	    	case GET_LUCKDRAW_prize_EMPTY:
	    		progressDismiss();
            	adpter.notifyDataSetChanged();
            	noDrawData.setVisibility(View.VISIBLE);
            	gridView.setVisibility(View.GONE);
            	break;
            	
	    	// Maps the won prize to its ring slot. Example: a prize matching grid cell 7 gives
	    	// temId 4, because ids[4] is 7. If no cell matches, temId keeps its previous value.
	    	case GET_GOIN_LUCKDRAW_OK:
	    		isOK=true;
	    		for (int i = 0; i < prizes.size(); i++) {
	    			if(prizeData.get("PrizeGuid").toString().equals(prizes.get(i).get("prizeGuid").toString())){
	    				for (int j = 0; j < ids.length; j++) {
	    					if(i==ids[j]){
	    						temId=j;
	    					}
						}
	    			}
				}
	    		// isOK is set first; clearing isStart then lets ChangeView stop the next time id
	    		// reaches temId.
	    		isStart=false;
	    		break;
	    	
	    	// ChangeView sends this once the highlight has stopped, so the result toast appears
	    	// only after the spin ends.
	    	case GET_GOIN_LUCKDRAW_OK_STOP:
	    		if(prizeData.get("PrizeName").toString().equals("谢谢参与")){
                   showToastLong("谢谢参与，继续努力哦");
	    		}
	    		else {
	    			 showToastLong("太棒啦！你中了"+prizeData.get("PrizeName").toString()+"哦");
				}
	    		
            	System.out.println("temId=========="+ temId);
	    		break;
	    		
	    	// With both flags false, ChangeView stops on its next tick wherever the highlight is.
	    	// tempNum, already lowered by draw, is left as it is.
	    	case GET_GOIN_LUCKDRAW_ERR:
	    		isOK=false;
	    		isStart=false;
            	 // Replies of Err, 1, 3 and 4 each get a message; any other failed reply shows no
            	 // toast.
            	 if("Err".equals(result)){
            		 showToast("抽奖失败喽，重新试试吧");
            	 }
            	 if("1".equals(result)){
            		 showToast("今天已抽奖满3次了，明天再来吧");
            	 }
            	 if("3".equals(result)){
            		 showToast("你的积分不足哦");
            	 }
            	 if("4".equals(result)){
            		 showToast("你的权限不足哦");
            	 }
	    		break;
	    	
	    	case GET_LUCKDRAW_EMPTY:
	    		progressDismiss();
            	noDrawData.setVisibility(View.VISIBLE);
            	noDrawData.setText("当前没有活动");
            	gridView.setVisibility(View.GONE);
            	break;
            	
	    	default:
	    		break;
	    	}
	    }
	};
	
	 Runnable getLuckDrawRunnable = new Runnable() {
			@Override
			public void run() {
				String url=DataConstant.HttpUrl+"PersonInfo/GetLottery/"+sp.getSchGuid()+"/"+sp.getGuid()+"/"+sp.getRole();
				// This local result hides the field of the same name, so loading never overwrites
				// the draw reply.
				String result = NetworkTool.getContent(url);
				if (result == null || result.contains("NetWorkErr")) {
					myHandler.sendEmptyMessage(GET_LUCKDRAW_ERR);
				} else {
					if (result.length() > 0) {
						parseJsonData(result);
					} else {
						// An empty reply body means there is no current activity.
						myHandler.sendEmptyMessage(GET_LUCKDRAW_EMPTY);
					}
				}
			}
		};
		
		Runnable goInLuckDrawRunnable = new Runnable() {
			@Override
			public void run() {
				Calculation.calculate(2);
				// Draws against the activity's guid, so luckDrawData must already be loaded.
				String url=DataConstant.HttpUrl+"PersonInfo/GoinLottery/"+sp.getAccount()+"/"+luckDrawData.get("guid").toString();
				result = NetworkTool.getContent(url);
				// Any reply without OK in it counts as a failed draw.
				if (result == null || !result.contains("OK")) {
					myHandler.sendEmptyMessage(GET_GOIN_LUCKDRAW_ERR);
				} else {
					parseData(result);
				}
			}
		};
		
		/**
		 * Runs on the loader thread. It posts GET_LUCKDRAW_OK before reading prizes, so the points
		 * line can appear even when the prize list then fails.
		 */
		public void parseJsonData(String json){
			try {
				JSONObject job=new JSONObject(json);
				luckDrawData.put("guid", job.getString("guid"));
				luckDrawData.put("no", job.getString("no"));
				luckDrawData.put("name", job.getString("name"));
				//0-不在 1-在线
				luckDrawData.put("isOnline", job.getInt("isOnline"));
				luckDrawData.put("begTime", job.getString("begTime"));
				luckDrawData.put("endTime", job.getString("endTime"));
				//表示当天参与的次数（只有小于3 并在活动时间内 才能抽奖）
				luckDrawData.put("num", job.getInt("num"));
				luckDrawData.put("points", job.getInt("points"));
				//0-可以抽奖 3-积分不足 4-身份错误
				luckDrawData.put("state", job.getInt("state"));
				myHandler.sendEmptyMessage(GET_LUCKDRAW_OK);
				//奖品列表
				if(job.getString("prizes")!=null && !job.getString("prizes").equals("null")){
					JSONArray array=new JSONArray(job.getString("prizes"));
					if(array.length()>0){
						// Builds twelve cells. Example: i=4 reads array[4], i=7 reads array[5] and
						// i=11 reads array[9], while i=5 and i=6 add blanks. A list with fewer
						// than ten entries makes getString throw, which ends in GET_LUCKDRAW_ERR;
						// entries past the tenth are ignored.
						for (int i = 0; i < 12; i++) {
							if(i < 5){
								JSONObject jb=new JSONObject(array.getString(i));
								Map<String, Object> map=new HashMap<>();
								map.put("guid", jb.getString("guid"));
								map.put("prizeGuid", jb.getString("prizeGuid"));
								map.put("name", jb.getString("name"));
								map.put("imgUrl", jb.getString("imgUrl"));
								map.put("isHead", jb.getInt("isHead"));
								map.put("number", jb.getInt("number"));
								map.put("numberExchange", jb.getInt("numberExchange"));
								map.put("seralNumber", jb.getInt("seralNumber"));
								prizes.add(map);
							}else if(i > 6){
								JSONObject jb=new JSONObject(array.getString(i-2));
								Map<String, Object> map=new HashMap<>();
								map.put("guid", jb.getString("guid"));
								map.put("prizeGuid", jb.getString("prizeGuid"));
								map.put("name", jb.getString("name"));
								map.put("imgUrl", jb.getString("imgUrl"));
								map.put("isHead", jb.getInt("isHead"));
								map.put("number", jb.getInt("number"));
								map.put("numberExchange", jb.getInt("numberExchange"));
								map.put("seralNumber", jb.getInt("seralNumber"));
								prizes.add(map);
							}else {
								// The blanks keep grid positions equal to prizes indices; the
								// adapter draws the start button in these cells instead.
								if(i == 5){
									Map<String, Object> map1=new HashMap<>();
									map1.put("guid","");
									map1.put("prizeGuid","");
									map1.put("name","");
									map1.put("imgUrl","");
									map1.put("isHead","");
									map1.put("number",0);
									map1.put("numberExchange",0);
									map1.put("seralNumber",0);
									prizes.add(map1);
								}
								if(i == 6){
									Map<String, Object> map2=new HashMap<>();
									map2.put("guid","");
									map2.put("prizeGuid","");
									map2.put("name","");
									map2.put("imgUrl","");
									map2.put("isHead","");
									map2.put("number",0);
									map2.put("numberExchange",0);
									map2.put("seralNumber",0);
									prizes.add(map2);
								}
							  }
						}
						
						myHandler.sendEmptyMessage(GET_LUCKDRAW_prize_OK);
					}else {
						myHandler.sendEmptyMessage(GET_LUCKDRAW_prize_EMPTY);
					}
				}else {
					myHandler.sendEmptyMessage(GET_LUCKDRAW_prize_EMPTY);
				}
				
			} catch (JSONException e) {
				myHandler.sendEmptyMessage(GET_LUCKDRAW_ERR);
				e.printStackTrace();
			}
			
		}
		
		
		/**
		 * Reads the nested Prize object, reparsed from its text form, into prizeData.
		 * GET_GOIN_LUCKDRAW_OK then matches its PrizeGuid against each cell's prizeGuid.
		 */
		public void parseData(String data){
			try {
				JSONObject job=new JSONObject(data);
				//Prize
				job=new JSONObject(job.getString("Prize"));
				
				prizeData.put("IsHead", job.getInt("IsHead"));
				prizeData.put("Points", job.getInt("Points"));
				prizeData.put("PrizeGuid", job.getString("PrizeGuid"));
				prizeData.put("PrizeImg", job.getString("PrizeImg"));
				prizeData.put("PrizeName", job.getString("PrizeName"));
				prizeData.put("TurnPrizeGuid", job.getString("TurnPrizeGuid"));
				prizeData.put("Type", job.getInt("Type"));
				myHandler.sendEmptyMessage(GET_GOIN_LUCKDRAW_OK);
				
				
				
			} catch (JSONException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(GET_GOIN_LUCKDRAW_ERR);
			}
			
		}
		
		
		public void initGridView(){
			// 实例化线程 
			changeView = new ChangeView(); 
			// 实例化Adapter 
			gridView=(LuckDrawGridView) findViewById(R.id.gv);
			scrollView.smoothScrollTo(0, 20);
			gridView.setHorizontalSpacing(0); 
			gridView.setVerticalSpacing(0); 
	       	adpter = new Adpter(); 
			gridView.setAdapter(adpter); 
			gridView.setFocusable(false);
			// Only cells 5 and 6 start a draw when tapped, and only while no draw or spin is
			// running.
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
				public void onItemClick(AdapterView<?> parent,View view,
						int pos, long id) { 
							//之前没有开始转动 点击转动
							if ((isStart == false) && !isSpinning && ((pos == 5) || (pos == 6))) { 
								draw(0);
							}
				}
			}); 
		}
		
		/**
		 * flag 1 marks a shake and adds an 800 ms vibration; 0 is a tap. The checks run in order:
		 * activity open with state 0, then network, then tempNum.
		 */
		public void draw(int flag){
			//判断是否在线(在 1)  以及是否可以抽奖(今天可以抽奖 0)
			if(Integer.parseInt(luckDrawData.get("isOnline").toString()) == 1 && Integer.parseInt(luckDrawData.get("state").toString())== 0){
				//从工具类网络去检测网络
			if (NetWorkUtil.isNetworkAvailable(context)) {
				//与总的数量少于(3)
				if (tempNum > 0) {
					// Both flags are set before the threads start, so a tap or shake that arrives
					// in between is refused.
					isStart = true;
					isSpinning = true;
					if(flag==1){
						vibrator.vibrate(800);
					}
					System.out.println("进来减一次==================");
					tempNum = tempNum - 1;
					points.setText("注：单次参与抽奖需扣除"+luckDrawData.get("points").toString()+
							"积分; 活动时间："+luckDrawData.get("begTime").toString().substring(5, 10)
							+" ~ "+luckDrawData.get("endTime").toString().substring(5, 10)+"; 今天还有 "+tempNum+" 次机会;");
					
					// The request and the spin run on separate threads; the spin keeps going until
					// the reply's handler clears isStart.
					new Thread(goInLuckDrawRunnable).start();
					// 转动 
					new Thread(changeView).start();
				} else {
					showToast("别太贪心哦，明天再来吧");
				}
			} else {
				showToast("网络不稳定，稍后再试吧");
			  }
			}else if(Integer.parseInt(luckDrawData.get("isOnline").toString()) == 0){
				showToast("活动结束了，下期再来吧");
			}else {
				// State decides the message here: 1, 3 and 4 each have one, and other values show
				// nothing.
				if(Integer.parseInt(luckDrawData.get("state").toString()) == 1){
					showToast("别太贪心哦，明天再来吧");
				}
				if(Integer.parseInt(luckDrawData.get("state").toString()) == 3){
					showToast("亲，积分不足哦，快去赚积分吧");
				}
				if(Integer.parseInt(luckDrawData.get("state").toString()) == 4){
					showToast("亲，你的权限不足哦");
				}
			}
		}
		

		/**
		 * 动画
		 * 
		 */
		private void startAnim(){
			// Slides the current highlight cell, ids[id], toward cell 5 over 3 s, and only when
			// isOK is true. The target offset is the on-screen distance between the two cells, and
			// the slide starts 10 px right and 40 px down.
			int[] oldP = new int[2];
			int[] newP = new int[2];
			gridView.getChildAt(5).getLocationOnScreen(newP);
			gridView.getChildAt(ids[id]).getLocationOnScreen(oldP);
			if(isOK){ 
					TranslateAnimation am = new TranslateAnimation(10.0f, newP[0] - oldP[0], 40.0f,  newP[1] - oldP[1]); 
					am.setDuration(3000);    
					gridView.getChildAt(ids[id]).startAnimation(am);
			} 	
		}
		
		/**
		 *  改变背景图片
		 * @param id
		 */
		private void ChangeBG(int id) {
			// id here is a grid position. That cell gets its highlight background and every other
			// cell is reset to the plain prize background, except cells 5 and 6, whose start
			// images have no background.
			for (int i = 0; i < gridView.getChildCount(); i++) {
				if (i == id) {
					((ImageView) gridView.getChildAt(id).findViewById(R.id.image)).setBackgroundResource(views2[id]);
				} else if (i != 5 && i != 6) {
					((ImageView) gridView.getChildAt(i).findViewById(R.id.image)).setBackgroundResource(R.drawable.choujiang_prize_bg);
				}
			}
		}
		/**
		 * One tick of the spin. The first tick runs on the thread started in draw; later ticks are
		 * posted to handler and so run on the main thread. Each tick queues one highlight step,
		 * then either stops or schedules itself again 200 ms later.
		 */
		class ChangeView implements Runnable {
			 
			@Override
			public void run() {
				// On the main thread the queued step runs after this method returns, so the check
				// below sees id before it advances and the last cell lit is ids[temId].
				handler.sendEmptyMessage(0);
				if (isStart == false) {
					if(isOK==true && id==temId){
							handler.removeCallbacks(changeView);
							isSpinning = false;
							myHandler.sendEmptyMessage(GET_GOIN_LUCKDRAW_OK_STOP);
							return;
					}
						else if(isOK==false){
							// A failed draw stops wherever the highlight is.
							handler.removeCallbacks(changeView);
							isSpinning = false;
							return;
						}
				}
				// Reached while the reply is still pending or id has not yet reached temId.
				handler.postDelayed(changeView, 200);
				
			}
						
		}
		
		/**
		 * Lights ids[id], then advances id; wrapping at 10 keeps it inside ids.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {

				ChangeBG(ids[id]);
				id++;
				if (id >= 10) {
					id = 0;
				}
			}
		};
		
		/**
		 * The count follows prizes, so no cells appear until parseJsonData has filled it.
		 */
		class Adpter extends BaseAdapter {
			
			@Override
			public int getCount() {
				return prizes.size();
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public Object getItem(int position) {
				return prizes.get(position);
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A fresh view is inflated for every position; convertView is not reused.
				View view = getLayoutInflater().inflate(R.layout.view_item, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.image);
				TextView textView = (TextView) view.findViewById(R.id.tv);
				// Cells 5 and 6 are the two halves of the start button. Padding is dropped on
				// their shared edge so the halves meet, and the over images are used when isOnline
				// is not 1.
				if(position >= 5 && position <= 6){
					if(position == 5){
						if(Integer.parseInt(luckDrawData.get("isOnline").toString()) == 1){
							imageView.setImageResource(R.drawable.choujiang_begin1);
						}else {
							imageView.setImageResource(R.drawable.choujiang_over1);
						}
						imageView.setBackgroundResource(0);
						imageView.setPadding(cellPadding, cellPadding, 0, cellPadding);
					}
					if(position == 6){
						if(Integer.parseInt(luckDrawData.get("isOnline").toString()) == 1){
							imageView.setImageResource(R.drawable.choujiang_begin2);
						}else {
							imageView.setImageResource(R.drawable.choujiang_over2);
						}
						imageView.setBackgroundResource(0);
						imageView.setPadding(0, cellPadding, cellPadding, cellPadding);
					}
					
				}else {
					BaseApplication.displayPictureImage(imageView, prizes.get(position).get("imgUrl").toString());
					textView.setText(prizes.get(position).get("name").toString());
					imageView.setPadding(cellPadding, cellPadding, cellPadding, cellPadding);
					imageView.setBackgroundResource(R.drawable.choujiang_prize_bg);
				}
				return view;
			}
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			// mSensorManager stays null until initShake, so shake detection stays off before
			// prizes load.
			if (mSensorManager != null) {
				mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
			}
		}
		@Override
		protected void onStop() {
			if (mSensorManager != null) {
				mSensorManager.unregisterListener(this);
		    }
		    super.onStop();
		}
		@Override
		protected void onPause() {
			// Unregistering here and in onStop stops shake detection while the screen is not in
			// front; onResume registers again.
			if (mSensorManager != null) {
				mSensorManager.unregisterListener(this);// 取消监听器
		    }
		    super.onPause();
		}
		
		/**
		 * Required by SensorEventListener; accuracy changes play no part in shake detection.
		 */
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
		}
		
		@Override
		public void onSensorChanged(SensorEvent event) {
			//传感器信息改变时执行该方法
	        float[] values = event.values;  
	        int sensorType = event.sensor.getType();  
	       
	        //values[0]:X轴，values[1]：Y轴，values[2]：Z轴
	        float x=values[0]; //X轴方向的重力加速度，向右为正
	        float y=values[1]; //Y轴方向的重力加速度，向前为正
	        float z=values[2]; //Z轴方向的重力加速度，向上为正
	        // A reading above 14 on any axis counts as a shake. Gravity alone gives about 9.8 m/s²
	        // on one axis when the phone is held still, so a phone at rest never triggers a draw.
	        int shakeThreshold = 14;//可以根据摇动的查来进行判断
	               
	        if (sensorType == Sensor.TYPE_ACCELEROMETER) {  
	            if (Math.abs(x) > shakeThreshold || Math.abs(y) > shakeThreshold || Math.abs(z) > shakeThreshold) {  
                  // Besides the activity checks that draw also makes, the isStart and isSpinning
                  // guards ensure a burst of readings from one shake starts only one draw: the
                  // first call sets both flags.
                  if(isStart==false && !isSpinning && tempNum > 0){
                	  if(Integer.parseInt(luckDrawData.get("isOnline").toString()) == 1 && Integer.parseInt(luckDrawData.get("state").toString())== 0){
               		    draw(1);
                	  }
                  }
	            }  
	        }  
		}
	

}
