/*
 * Shows a grid of card photos for one person: first for the single date passed in the Intent,
 * then, after the three-day button is pressed, for the last three days. initData reads guid and
 * date and starts runnable on a new thread. runnable builds the URL from days, fetches the JSON
 * and either calls parseJson or sends ERR. parseJson posts OK with a photo list, EMPTY or ERR to
 * handler, which runs on the main thread and fills cardPhotoList for the adapter. days is written
 * by the click handler on the main thread and read by the worker thread.
 */
package com.oblenix.eduapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.oblenix.eduapp.R;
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

public class TransfeRecordActivity_OneDayCardPhoto extends BaseActivity implements View.OnClickListener {
    private Class ACTIVITY_TAG = getClass();

    /**
     * Message codes shared by runnable, parseJson and handler.
     */
    private static final int OK = 0X01;
    private static final int EMPTY = 0X02;
    private static final int ERR = 0X03;

    private String guid;
    private String date;
    /**
     * A value of 1 selects the one-date endpoint; any other value asks for that many days.
     */
    private int days = 1;

    private List<CardPhoto> cardPhotoList = new ArrayList<CardPhoto>();
    private Button btn_back, btn_threeDay;
    private GridView gridView;

    private CardPhotoAdapter adapter;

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

    public void initData() {
        // Both extras go straight into the URL; date is used only while days is 1.
        guid = getIntent().getStringExtra("guid");
        date = getIntent().getStringExtra("date");
        progressShow("加载中...");
        new Thread(runnable).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cardPhoto_back:
                finish();
                break;
            case R.id.cardPhoto_ThreeDay:
                // Each click starts another load, which replaces the photos shown.
                days = 3;
                progressShow("加载中...");
                new Thread(runnable).start();
                break;
        }
    }

    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OK:
                    progressDismiss();
                    // cardPhotoList is refilled in place and never reassigned, so it stays the
                    // same list object that was passed to the adapter constructor.
                    cardPhotoList.clear();
                    cardPhotoList.addAll((List<CardPhoto>) msg.obj);
                    if (adapter == null) {
                        adapter = new CardPhotoAdapter(getApplicationContext(), cardPhotoList);
                        gridView.setAdapter(adapter);
                        handler.removeCallbacks(runnable);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    break;
                // On EMPTY or ERR the grid keeps the photos it already showed, so a three-day load
                // that fails leaves the earlier photos on screen.
                case EMPTY:
                    progressDismiss();
                    showToast("暂无数据");
                    break;
                case ERR:
                    progressDismiss();
                    showToast("数据加载失败");
            }
        }
    };

    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // The three-day button asks for the last days, as the card photo screen does.
            String url = days == 1 ? DataConstant.HttpUrl + DataConstant.getOneDayCardPhoto + guid + "/" + date
                    : DataConstant.HttpUrl + DataConstant.getCardPhoto + guid + "/" + days;
            System.out.println("url:" + url);
            String result = NetworkTool.getJsonData(url);
            // The reply is checked for the NetWorkErr marker before parsing; a reply without that
            // marker that is not a JSON array still ends as ERR in parseJson.
            if (!result.contains("NetWorkErr")) {
                parseJson(result);
            } else {
                handler.sendEmptyMessage(ERR);
            }
        }
    };

    /**
     * An empty array sends EMPTY and a JSONException sends ERR. The parsed photos go to the
     * handler, which puts them into cardPhotoList on the main thread.
     */
    public void parseJson(String jsonData) {
        try {
            JSONArray array = new JSONArray(jsonData);
            if (array.length() > 0) {
                List<CardPhoto> photos = new ArrayList<CardPhoto>();
                for (int i = 0; i < array.length(); i++) {
                    // If any item lacks avatar or datetime, getString throws, the whole load is
                    // reported as ERR and no photos are sent.
                    JSONObject obj = new JSONObject(array.getString(i));
                    CardPhoto cardPhoto = new CardPhoto();
                    cardPhoto.setImgUrl(obj.getString("avatar"));
                    cardPhoto.setTime(obj.getString("datetime"));
                    photos.add(cardPhoto);
                }
                // The list goes out as msg.obj, so only the handler on the main thread changes
                // cardPhotoList.
                handler.obtainMessage(OK, photos).sendToTarget();
            } else {
                handler.sendEmptyMessage(EMPTY);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(ERR);
        }
    }

    @Override
    protected void onPause() {
        // Records this class as the activity that was last paused before the base class handles
        // the pause.
        Constant.ACTIVITYNAME = ACTIVITY_TAG;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
