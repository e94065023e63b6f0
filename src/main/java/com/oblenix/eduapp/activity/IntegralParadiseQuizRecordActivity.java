/*
 * Loads one quiz issue's drawn result and the user's own guesses for it, and shows each as a row
 * of six images. onCreate binds the views, reads the issue number from the intent, starts
 * getGuessRecordRunnable on a new thread and builds four rows of six ImageViews. The runnable
 * fetches JSON, and parseJsonData fills materials, myRecordList and tempNo before posting a
 * message to handler. handler then switches section visibility and loads the images on the UI
 * thread. The previous, current and next buttons set type and start the runnable again, so every
 * reload takes the same path.
 */
package com.oblenix.eduapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegralParadiseQuizRecordActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_back, Thisweek;
    private ImageButton Lastweek, Nextweek;
    private TextView NoResult, noOpenPrize, noGuessRecord;
    private LinearLayout myRecordLayout;
    private RelativeLayout answerLayout, myRecordLayout1, myRecordLayout2, myRecordLayout3;

    private SharePreferenceUtil sp;
    private String no;

    /**
     * Issue number taken from the latest parsed response. It stays null until the first successful
     * parse, and it is the base that previous and next step from.
     */
    private String tempNo;

    /**
     * Offset sent as the last URL segment: 0 is the current issue, -1 the previous and 1 the next.
     * onClick sets it before it starts a new load thread.
     */
    private int type = 0;
    /**
     * Message codes that the worker thread posts to handler; handleMessage switches on them to
     * choose what to show.
     */
    private final static int GETRECORD_OK = 100;
    private final static int GETRECORD_ERR = 101;
    private final static int GETRECORD_EMPTY = 102;

    /**
     * Image rows of six slots each: Btn1 for the drawn result, and Btn2 to Btn4 for the first
     * three guess records. The create* methods fill them during initData.
     */
    final ImageView[] Btn1 = new ImageView[6];
    final ImageView[] Btn2 = new ImageView[6];
    final ImageView[] Btn3 = new ImageView[6];
    final ImageView[] Btn4 = new ImageView[6];

    /**
     * Holds the "guid" and "no" of the latest response and is rebuilt on each parse.
     */
    private Map<String, Object> recordData;
    /**
     * One map per drawn item, with keys "name" and "imgUrl". myRecordList holds one map per guess,
     * with keys "rm1" to "rm6" for its six image URLs.
     */
    private List<Map<String, Object>> materials;
    private List<Map<String, Object>> myRecordList;

    /**
     * Built during activity construction on the main thread, so handleMessage runs on the UI
     * thread. Every view update after a load happens here rather than on the worker thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case GETRECORD_OK:
                    // Locks the same monitor as the synchronized parseJsonData, so a later load
                    // cannot clear or refill the lists while they are being drawn.
                    synchronized (IntegralParadiseQuizRecordActivity.this) {
                    //1.设置期号
                    NoResult.setText("第" + tempNo + "期开奖结果：");

                    //2.判断开奖结果是否为空加载开奖结果
                    if (materials != null && materials.size() > 0) {
                        noOpenPrize.setVisibility(View.GONE);
                        answerLayout.setVisibility(View.VISIBLE);
                        // Reads at most entries 0 through 5, so only the first six are shown.
                        for (int i = 0; i <= 5 && i < materials.size(); i++) {
                            // displayPictureImage loads the URL into the slot, and invalidate asks
                            // for a redraw. If there are fewer than six items, the trailing slots
                            // keep their earlier image.
                            BaseApplication.displayPictureImage(Btn1[i], materials.get(i).get("imgUrl").toString());
                            Btn1[i].invalidate();
                        }
                    } else {
                        noOpenPrize.setVisibility(View.VISIBLE);
                        answerLayout.setVisibility(View.GONE);
                    }

                    //3.判断我的竞猜记录是否为空加载竞猜记录
                    if (myRecordList != null && myRecordList.size() > 0) {
                        noGuessRecord.setVisibility(View.GONE);
                        myRecordLayout.setVisibility(View.VISIBLE);

                        //4.判断我的竞猜记录的个数(1-3条)
                        if (myRecordList.size() == 1) {
                            myRecordLayout1.setVisibility(View.VISIBLE);
                            for (int i = 0; i <= 5; i++) {
                                BaseApplication.displayPictureImage(Btn2[i], myRecordList.get(0).get("rm" + (i + 1)).toString());
                            }
                            myRecordLayout2.setVisibility(View.GONE);
                            myRecordLayout3.setVisibility(View.GONE);
                        }

                        if (myRecordList.size() == 2) {
                            myRecordLayout1.setVisibility(View.VISIBLE);
                            myRecordLayout2.setVisibility(View.VISIBLE);
                            for (int i = 0; i <= 5; i++) {
                                BaseApplication.displayPictureImage(Btn2[i], myRecordList.get(0).get("rm" + (i + 1)).toString());
                            }
                            for (int i = 0; i <= 5; i++) {
                                BaseApplication.displayPictureImage(Btn3[i], myRecordList.get(1).get("rm" + (i + 1)).toString());
                            }
                            myRecordLayout3.setVisibility(View.GONE);
                        }

                        if (myRecordList.size() == 3) {
                            myRecordLayout1.setVisibility(View.VISIBLE);
                            myRecordLayout2.setVisibility(View.VISIBLE);
                            myRecordLayout3.setVisibility(View.VISIBLE);
                            for (int i = 0; i <= 5; i++) {
                                BaseApplication.displayPictureImage(Btn2[i], myRecordList.get(0).get("rm" + (i + 1)).toString());
                            }
                            for (int i = 0; i <= 5; i++) {
                                BaseApplication.displayPictureImage(Btn3[i], myRecordList.get(1).get("rm" + (i + 1)).toString());
                            }
                            for (int i = 0; i <= 5; i++) {
                                BaseApplication.displayPictureImage(Btn4[i], myRecordList.get(2).get("rm" + (i + 1)).toString());
                            }
                        }
                    } else {
                        noGuessRecord.setVisibility(View.VISIBLE);
                        myRecordLayout.setVisibility(View.GONE);
                    }
                    }
                    break;

                // Error and empty results hide both sections and show both placeholder texts. Only
                // the toast text differs.
                case GETRECORD_ERR:
                    showToast("加载失败");
                    noOpenPrize.setVisibility(View.VISIBLE);
                    answerLayout.setVisibility(View.GONE);
                    noGuessRecord.setVisibility(View.VISIBLE);
                    myRecordLayout.setVisibility(View.GONE);
                    break;
                case GETRECORD_EMPTY:
                    showToast("暂无更多记录");
                    noOpenPrize.setVisibility(View.VISIBLE);
                    answerLayout.setVisibility(View.GONE);
                    noGuessRecord.setVisibility(View.VISIBLE);
                    myRecordLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    Runnable getGuessRecordRunnable = new Runnable() {

        @Override
        public void run() {
            // The URL has the form HttpUrl +
            // "PersonInfo/GetGuessRecord/{guid}/{schGuid}/{issue}/{type}". For example, if tempNo
            // is "12" and Lastweek was pressed, it ends in "/12/-1".
            String url = "";
            // Type 0 asks for the issue passed in the intent. For -1 and 1 the server gets the
            // last issue it returned (tempNo) and the offset, so stepping is relative to what is
            // on screen. Before any successful load tempNo is null, so the issue from the intent
            // is used instead.
            if (type == 0) {
                url = DataConstant.HttpUrl + "PersonInfo/GetGuessRecord/" + sp.getGuid() + "/" + sp.getSchGuid() + "/" + no + "/" + type;
            } else {
                url = DataConstant.HttpUrl + "PersonInfo/GetGuessRecord/" + sp.getGuid() + "/" + sp.getSchGuid() + "/" + (tempNo != null ? tempNo : no) + "/" + type;
            }

            String result = NetworkTool.getContent(url);

            // A null result or one containing "NetWorkErr" counts as a failure, and an empty
            // string counts as having no record. Anything else goes to parseJsonData, which posts
            // its own message.
            if (result == null || result.contains("NetWorkErr")) {
                handler.sendEmptyMessage(GETRECORD_ERR);
            } else {
                if (result.length() > 0) {
                    parseJsonData(result);
                } else {
                    handler.sendEmptyMessage(GETRECORD_EMPTY);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initView, because findViewById searches it.
        setContentView(R.layout.activity_integralparadise_quiz_record);
        initView();
        initData();
    }

    /**
     * Binds the views and routes the four buttons to onClick. It must run before initData, which
     * writes to NoResult and adds children to the layouts.
     */
    public void initView() {

        NoResult = (TextView) findViewById(R.id.NoResult);
        noOpenPrize = (TextView) findViewById(R.id.noOpenPrize);
        noGuessRecord = (TextView) findViewById(R.id.noGuessRecord);
        myRecordLayout = (LinearLayout) findViewById(R.id.myRecordLayout);

        answerLayout = (RelativeLayout) findViewById(R.id.answerLayout);
        myRecordLayout1 = (RelativeLayout) findViewById(R.id.myRecordLayout1);
        myRecordLayout2 = (RelativeLayout) findViewById(R.id.myRecordLayout2);
        myRecordLayout3 = (RelativeLayout) findViewById(R.id.myRecordLayout3);

        btn_back = (Button) findViewById(R.id.btn_back);
        Lastweek = (ImageButton) findViewById(R.id.Lastweek);
        Thisweek = (Button) findViewById(R.id.Thisweek);
        Nextweek = (ImageButton) findViewById(R.id.Nextweek);

        Thisweek.setText("本期");

        btn_back.setOnClickListener(this);
        Lastweek.setOnClickListener(this);
        Thisweek.setOnClickListener(this);
        Nextweek.setOnClickListener(this);

    }

    /**
     * no is read before the thread starts because the runnable uses it. The rows are built after
     * the thread starts, but handler runs on this same main thread, so its OK message is handled
     * only after onCreate returns, when Btn1 to Btn4 already exist.
     */
    public void initData() {
        sp = getSharePreferenceUtil();
        no = getIntent().getStringExtra("no");
        // Shows the issue from the intent until a successful load replaces it with tempNo.
        NoResult.setText("第" + no + "期开奖结果：");

        new Thread(getGuessRecordRunnable).start();
        createAnswerButton();
        createMyRecordButton1();
        createMyRecordButton2();
        createMyRecordButton3();
    }

    /**
     * Runs on the worker thread. It rebuilds materials and myRecordList from the JSON and always
     * ends by posting either OK or ERR.
     */
    public synchronized void parseJsonData(String str) {

        try {
            JSONObject job = new JSONObject(str);

            recordData = new HashMap<>();
            recordData.put("guid", job.getString("guid"));
            recordData.put("no", job.getString("no"));

            // Saved before the lists are parsed, so later previous and next clicks step from the
            // issue the server actually returned.
            tempNo = job.getString("no");

            // The field is read as a string. A missing value, the literal "null" or an empty
            // string means no drawn result and empties the list, so an older issue's images are
            // not shown.
            if (job.getString("materials") != null && !job.getString("materials").equals("null") && job.getString("materials").length() > 0) {
                JSONArray arr = new JSONArray(job.getString("materials"));
                // An empty array, like a missing or null field, clears materials.
                if (arr.length() > 0) {
                    if (materials != null) {
                        materials.clear();
                    } else {
                        materials = new ArrayList<>();
                    }
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject mJob = new JSONObject(arr.getString(i));
                        Map<String, Object> map = new HashMap<>();
                        map.put("name", mJob.getString("name"));
                        map.put("imgUrl", mJob.getString("imgUrl"));
                        materials.add(map);
                    }
                } else if (materials != null) {
                    materials.clear();
                }
            } else {
                if (materials != null) {
                    materials.clear();
                }
            }

            // Requiring a length over 2 treats the literal "[]" the same as absent. For example,
            // "[]" has length 2, so the list is cleared and the no-record text is shown.
            if (job.getString("myRecords") != null && !job.getString("myRecords").equals("null") && job.getString("myRecords").length() > 2) {
                JSONArray myArray = new JSONArray(job.getString("myRecords"));
                if (myArray.length() > 0) {
                    if (myRecordList != null) {
                        myRecordList.clear();
                    } else {
                        myRecordList = new ArrayList<>();
                    }
                    // Every entry must have all six keys rm1 to rm6. A missing key throws
                    // JSONException, and the load ends as an error.
                    for (int i = 0; i < myArray.length(); i++) {
                        JSONObject mJob = new JSONObject(myArray.getString(i));
                        Map<String, Object> map = new HashMap<>();
                        map.put("rm1", mJob.getString("rm1"));
                        map.put("rm2", mJob.getString("rm2"));
                        map.put("rm3", mJob.getString("rm3"));
                        map.put("rm4", mJob.getString("rm4"));
                        map.put("rm5", mJob.getString("rm5"));
                        map.put("rm6", mJob.getString("rm6"));
                        myRecordList.add(map);
                    }
                }
            } else {
                if (myRecordList != null) {
                    myRecordList.clear();
                }
            }

            // Posted only after both lists are settled, so the handler never reads half-built
            // data.
            handler.sendEmptyMessage(GETRECORD_OK);
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(GETRECORD_ERR);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // Each button press starts its own thread and nothing cancels the earlier ones, so
            // whichever response is parsed last decides what is shown.
            case R.id.Lastweek:
                type = -1;
                new Thread(getGuessRecordRunnable).start();
                break;
            case R.id.Thisweek:
                type = 0;
                new Thread(getGuessRecordRunnable).start();
                break;
            case R.id.Nextweek:
                type = 1;
                new Thread(getGuessRecordRunnable).start();
                break;
            default:
                break;
        }
    }

    /**
     * Builds six square slots across answerLayout with side (width - 50) / 6 and 5px gaps. With
     * width 1080, the side is 171 and slot i's left margin is (171 + 5) * i + 5: slot 1 starts at
     * 181 and slot 5 at 885, so its right edge is at 1056. Slot 0 keeps the default left margin of
     * 0, and i % 6 equals i because i stays at 5 or below.
     */
    public void createAnswerButton() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int heightPixels = dm.heightPixels;

        for (int i = 0; i <= 5; i++) {
            Btn1[i] = new ImageView(this);
            // IDs run from 2000 to 2005, and the same values are used again in the other three
            // rows.
            Btn1[i].setId(i + 2000);
            Btn1[i].setBackgroundResource(R.drawable.guess_yellow);

            RelativeLayout.LayoutParams btParams = new RelativeLayout.LayoutParams((width - 50) / 6, (width - 50) / 6);

            if (i == 1 || i == 2 || i == 3 || i == 4 || i == 5) {
                btParams.leftMargin = ((width - 50) / 6 + 5) * (i % 6) + 5;
            }
            btParams.topMargin = 5;

            answerLayout.addView(Btn1[i], btParams);
        }

    }

    /**
     * Same geometry as the answer row, but with the red background, placed in myRecordLayout1 to
     * show the first guess record.
     */
    public void createMyRecordButton1() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int heightPixels = dm.heightPixels;

        for (int i = 0; i <= 5; i++) {
            Btn2[i] = new ImageView(this);
            Btn2[i].setId(i + 2000);
            Btn2[i].setBackgroundResource(R.drawable.guess_red);

            RelativeLayout.LayoutParams btParams = new RelativeLayout.LayoutParams((width - 50) / 6, (width - 50) / 6);

            if (i == 1 || i == 2 || i == 3 || i == 4 || i == 5) {
                btParams.leftMargin = ((width - 50) / 6 + 5) * (i % 6) + 5;
            }
            btParams.topMargin = 5;

            myRecordLayout1.addView(Btn2[i], btParams);
        }
    }

    /**
     * Row for the second guess record. It uses a top margin of 15 instead of 5, which spaces it
     * below the first row.
     */
    public void createMyRecordButton2() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int heightPixels = dm.heightPixels;

        for (int i = 0; i <= 5; i++) {
            Btn3[i] = new ImageView(this);
            Btn3[i].setId(i + 2000);
            Btn3[i].setBackgroundResource(R.drawable.guess_red);

            RelativeLayout.LayoutParams btParams = new RelativeLayout.LayoutParams((width - 50) / 6, (width - 50) / 6);

            if (i == 1 || i == 2 || i == 3 || i == 4 || i == 5) {
                btParams.leftMargin = ((width - 50) / 6 + 5) * (i % 6) + 5;
            }
            btParams.topMargin = 15;

            myRecordLayout2.addView(Btn3[i], btParams);
        }
    }

    /**
     * Row for the third guess record, built the same way as the second one but added to
     * myRecordLayout3.
     */
    public void createMyRecordButton3() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int heightPixels = dm.heightPixels;

        for (int i = 0; i <= 5; i++) {
            Btn4[i] = new ImageView(this);
            Btn4[i].setId(i + 2000);
            Btn4[i].setBackgroundResource(R.drawable.guess_red);

            RelativeLayout.LayoutParams btParams = new RelativeLayout.LayoutParams((width - 50) / 6, (width - 50) / 6);

            if (i == 1 || i == 2 || i == 3 || i == 4 || i == 5) {
                btParams.leftMargin = ((width - 50) / 6 + 5) * (i % 6) + 5;
            }
            btParams.topMargin = 15;

            myRecordLayout3.addView(Btn4[i], btParams);
        }
    }

}
