/*
 * Shows a grid of card photos for the user whose guid arrives in the "UserGuid" intent extra. Each
 * load starts a new thread running runnable, which builds the URL from userGuid and days, fetches
 * JSON and parses it into CardPhoto objects. The result reaches the main thread as an OK, EMPTY or
 * ERR message to handler. The handler dismisses the progress dialog and then fills the grid or
 * shows a toast. The first load uses one day, and the three-day button sets days to 3 and loads
 * again.
 */
package com.oblenix.eduapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.oblenix.eduapp.adapter.CardPhotoAdapter;
import com.oblenix.eduapp.entity.CardPhoto;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通行卡照片
 */
public class TransfeRecordActivity_CardPhoto extends BaseActivity implements View.OnClickListener{

	/**
	 * Written to Constant.ACTIVITYNAME in onPause.
	 */
	private Class ACTIVITY_TAG = this.getClass();
	
	/**
	 * Message codes that runnable sends to handler; msg.obj is only set for OK.
	 */
	private static final int OK = 1;
	private static final int EMPTY = 2;
	private static final int ERR = 3;
	private List<CardPhoto> cardPhotoList = new ArrayList<CardPhoto>();

	private GridView gridView;
	private Button btn_back,btn_threeDay;

	private CardPhotoAdapter adapter;

	private String userGuid;
	/**
	 * Used as the last URL segment. It starts at 1, and once the three-day button sets it to 3 it
	 * stays at 3 for this activity.
	 */
	private int days = 1;
	
	/**
	 * Created during activity construction with that thread's looper, so handleMessage runs on the
	 * main thread and can touch the views.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OK:
				progressDismiss();
				// The adapter is created on the first OK only. Later results refill cardPhotoList,
				// the same list the adapter holds, here on the main thread, and just notify it.
				cardPhotoList.clear();
				cardPhotoList.addAll((List<CardPhoto>) msg.obj);
				if (adapter == null) {
					adapter = new CardPhotoAdapter(getApplicationContext(), cardPhotoList);
					gridView.setAdapter(adapter);
					handler.removeCallbacks(runnable);
				}else{
					adapter.notifyDataSetChanged();
				}
				break;
			case EMPTY:
				progressDismiss();
				showToast("暂无数据");
				break;
			case ERR:
				progressDismiss();
				showToast("数据加载失败");
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cardphoto);
		initView();
		initData();
	}
	
	public void initView() {
		btn_back = (Button) findViewById(R.id.cardPhoto_back);
		btn_threeDay = (Button) findViewById(R.id.cardPhoto_ThreeDay);
		btn_back.setOnClickListener(this);
		btn_threeDay.setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.cardPhotoGridview);	
	}
	
	public void initData(){
		
		userGuid = getIntent().getStringExtra("UserGuid");

		progressShow("加载中...");
		// Network work runs off the main thread; results only reach the UI through handler
		// messages.
		new Thread(runnable).start();

	}
	
	/**
	 * Each tap on the three-day button starts another thread with the same runnable.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cardPhoto_back:
			this.finish();
			break;
		case R.id.cardPhoto_ThreeDay:
			days = 3;
			progressShow("加载中...");
			new Thread(runnable).start();
			break;

		default:
			break;
		}
	}
	
	Runnable runnable = new Runnable() {
		public void run() {
			// For example, userGuid "abc" with days 3 gives HttpUrl + getCardPhoto + "abc/3".
			String url = DataConstant.HttpUrl+DataConstant.getCardPhoto+userGuid+"/"+days;
			System.out.println("url:" +url);
			String jsonData =  NetworkTool.getJsonData(url);
			// A reply containing "NetWorkErr" is treated as a failed request and reported as ERR
			// without parsing.
			if (!jsonData.contains("NetWorkErr")) {		
				parseJson(jsonData);
			}else{
				handler.sendEmptyMessage(ERR);
			}
		}
	};
	
	public void parseJson(String jsonData){
		try {
			JSONArray array = new JSONArray(jsonData);
			if (array.length() > 0) {
				// a new result replaces the previously loaded photos once the handler takes it
				List<CardPhoto> photos = new ArrayList<CardPhoto>();
				for (int i = 0; i < array.length(); i++) {
					// Each array element is read as a string and then parsed again as an object.
					JSONObject obj = new JSONObject(array.getString(i));
					CardPhoto cardPhoto = new CardPhoto();
					// A missing "avatar" or "datetime" throws here. The catch below then sends ERR.
					cardPhoto.setImgUrl(obj.getString("avatar"));
					cardPhoto.setTime(obj.getString("datetime"));
					photos.add(cardPhoto);
				}
				handler.obtainMessage(OK, photos).sendToTarget();
			}else{
				// A valid but empty array gives EMPTY, which shows a toast and keeps the photos
				// already shown.
				handler.sendEmptyMessage(EMPTY);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(ERR);
		}
	}
	
	@Override
	protected void onPause() {
		// Set before super.onPause, each time the activity leaves the foreground.
		Constant.ACTIVITYNAME = ACTIVITY_TAG;
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
