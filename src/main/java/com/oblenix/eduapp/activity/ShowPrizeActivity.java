/*
 * Shows the prizes of one guess in a grid. onCreate reads guessGuid and no from the launching
 * intent and starts a thread that fetches the prize list for guessGuid. parseJsonData turns each
 * JSON object into a map with guid, level, prizeImg and prizeName, then posts GETPRIZE_OK, and the
 * handler builds a ShowPrizeAdapter over that list. The back button finishes the screen, and the
 * record button opens IntegralParadiseQuizRecordActivity with the same no.
 */
package com.oblenix.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.oblenix.eduapp.adapter.ShowPrizeAdapter;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.DataConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowPrizeActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_back, guessRecord;
	private String guessGuid, no;
	private GridView prizeGridView;
	/**
	 * Written on the worker thread before GETPRIZE_OK is sent, and only read by the handler after
	 * that.
	 */
	private List<Map<String, Object>> prizeList;
	private ShowPrizeAdapter adapter;
	private static final int GETPRIZE_OK = 100;
	private static final int GETPRIZE_ERR = 101;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integralparadise_quiz_showprize);
		initView();
		initData();
	}

	public void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		guessRecord = (Button) findViewById(R.id.guessRecord);
		btn_back.setOnClickListener(this);
		guessRecord.setOnClickListener(this);

		prizeGridView = (GridView) findViewById(R.id.prizeGridView);
	
	}
	
	public void initData() {
		guessGuid = getIntent().getStringExtra("guessGuid");
		no = getIntent().getStringExtra("no");
		// The request runs off the creating thread, and its result returns through handler.
		new Thread(getGuessPrizeRunnable).start();
	}
	
	/**
	 * GETPRIZE_OK fills the grid. GETPRIZE_ERR tells the user that the prizes could not be
	 * loaded.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETPRIZE_OK:
				adapter = new ShowPrizeAdapter(context, prizeList);
				prizeGridView.setAdapter(adapter);
				break;
			case GETPRIZE_ERR:
				showToast("数据加载失败");
				break;

			default:
				break;
			}
		};
	};

	Runnable getGuessPrizeRunnable = new Runnable() {

		@Override
		public void run() {
			String urlString = DataConstant.HttpUrl + "PersonInfo/GetGuessPrize/"
					+ guessGuid;
			String strResult = NetworkTool.getContent(urlString);
			// A null reply or one containing "NetWorkErr" posts nothing, so the grid stays empty
			// and no toast is shown.
			if (strResult != null && !strResult.contains("NetWorkErr")) {
				parseJsonData(strResult);
			}
		}
	};
	
	public void parseJsonData(String strResult) {
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(strResult);
			// An empty array also posts nothing, which leaves the grid empty without any message
			// to the user.
			if (jsonArray.length() > 0) {
				prizeList = new ArrayList<Map<String,Object>>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject job = new JSONObject(jsonArray.getString(i));
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("guid", job.getString("guid"));
					// level is read with getInt, so a missing or non-numeric level throws and
					// GETPRIZE_ERR is shown instead of the grid.
					map.put("level", job.getInt("level"));
					map.put("prizeImg", job.getString("prizeImg"));
					map.put("prizeName", job.getString("prizeName"));
					prizeList.add(map);
				}
				handler.sendEmptyMessage(GETPRIZE_OK);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(GETPRIZE_ERR);
		}	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.guessRecord:
			Intent intent = new Intent(context, IntegralParadiseQuizRecordActivity.class);
			// Passes on the "no" extra this activity was launched with, unchanged.
			intent.putExtra("no", no);
			startActivity(intent);
			break;
		}
	}

}
