/*
 * Shows a points quiz where the user puts six pictures in order and submits that order to a
 * server. On creation the two rows of image buttons are built in code. A worker thread then loads
 * the current round, parses it into guessData and guessMaterialsList, and posts a message code to
 * handler, which fills the views on the main thread. Tapping a question picture copies it into the
 * first free answer slot, and filling the last slot opens a confirm dialog whose submit starts
 * postGuessRunnable. The slot maps in list, guessAnswer and the clickable state of the question
 * buttons are shared selection state that resetGuessData clears.
 */
package com.oblenix.eduapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.DialogUtil;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.ToastUtil;
import com.oblenix.eduapp.view.ViewHeight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegralParadiseQuizActivity extends BaseActivity {
    /**
     * Message codes that the worker runnables send to handler; each one selects one branch of its
     * switch.
     */
    private static final int GETGUESS_OK = 100;
    private static final int GETGUESS_ERR = 101;
    private static final int JOIN_OK = 102;
    private static final int JOIN_ERR = 103;
    private static final int GETGUESS_EMPTY = 104;

    private Button btn_back;
    /**
     * Index i in questionBtns matches index i of guessMaterialsList, so a tapped button's tag
     * finds its picture and guid.
     */
    final ImageView[] questionBtns = new ImageView[6];//存放题目的按钮
    final ImageView[] answerBtns = new ImageView[6];//存放答案的按钮
    /**
     * One map per answer slot, parallel to answerBtns: flag becomes 1 once a picture fills the
     * slot, and set holds the question index placed there, or -1.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Each entry is the material guid placed in that slot, "" after the slot is tapped clear, or
     * null after a reset; the entries are sent as m1 to m6.
     */
    private String[] guessAnswer = new String[6];//保存竞猜答案

    private List<Map<String, Object>> guessMaterialsList;
    private SharePreferenceUtil sp;
    /**
     * Stays null until parseGuessData succeeds, and the prize button checks for that.
     */
    private Map<String, Object> guessData;

    /**
     * Remaining attempts shown to the user; it is computed on load and lowered after some submit
     * results.
     */
    private int tempNum = 0;
    /**
     * Written by postGuessRunnable on its worker thread and read by the JOIN_OK branch after the
     * message arrives.
     */
    private String result;
    private TextView points;//本期竞猜花费提醒
    private TextView no;//本期竞猜编号、开奖时间
    private TextView noGuessData;//无活动提示
    private RelativeLayout answerLayout;//答案布局
    private RelativeLayout questionLayout;//题目布局
    private Button showPrizeBtn;
    private Button ruleBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integralparadise_quiz);
        // initView has to run first because it creates the answer slots, their maps in list, and
        // the views that the handler later fills.
        initView();
        initData();
    }

    public void initView() {
        points = (TextView) findViewById(R.id.points);
        no = (TextView) findViewById(R.id.no);
        noGuessData = (TextView) findViewById(R.id.noGuessData);
        answerLayout = (RelativeLayout) findViewById(R.id.answerLayout);
        questionLayout = (RelativeLayout) findViewById(R.id.questionLayout);

        btn_back = (Button) findViewById(R.id.btn_back);
        showPrizeBtn = (Button) findViewById(R.id.showPrizeBtn);
        ruleBtn = (Button) findViewById(R.id.ruleBtn);
        //返回
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //查看奖品
        showPrizeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (guessData != null) {
                    Intent intent = new Intent(context, ShowPrizeActivity.class);
                    intent.putExtra("guessGuid", guessData.get("guid").toString());
                    intent.putExtra("no", guessData.get("no").toString());
                    startActivity(intent);
                } else {
                    showToast("网络异常，稍后重试");
                }
            }
        });
        //规则
        ruleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showDialog(context, "竞猜规则", R.string.quizRuleInfo, "知道了");
            }
        });
        createAnswerButton();
        createQuestionButton();
    }

    public void initData() {
        // sp is set before the thread starts because getGuessRunnable reads it to build its URL.
        sp = getSharePreferenceUtil();
        progressShow("数据加载中...");
        new Thread(getGuessRunnable).start();
    }

    /**************************************获取竞猜内容******************************************************/
    Handler handler = new Handler() {
        // The handler is created with the no-argument constructor while the activity is built on
        // the main thread, so handleMessage runs there and can touch views.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GETGUESS_OK:
                    progressDismiss();
                    // Attempts are available only when the round has isOnline 1 and state 0. Each
                    // round allows three, so a num of 1 already used leaves 3 - 1 = 2.
                    if (Integer.parseInt(guessData.get("isOnline").toString()) == 1 && Integer.parseInt(guessData.get("state").toString()) == 0) {
                        tempNum = 3 - Integer.parseInt(guessData.get("num").toString());
                    } else {
                        tempNum = 0;
                    }
                    points.setText("注：单次竟猜扣除" + guessData.get("points").toString() + "积分,您还有" + tempNum + "次机会");
                    // Keeps the characters at index 5 to 9 of endTime and appends a fixed draw
                    // time of 20:00.
                    no.setText("期号：" + guessData.get("no").toString() + "  开奖日期：" + guessData.get("endTime").toString().substring(5, 10) + " 20:00");
                    if (guessMaterialsList == null || guessMaterialsList.size() <= 0) {
                        noGuessData.setVisibility(View.VISIBLE);
                        answerLayout.setVisibility(View.GONE);
                        questionLayout.setVisibility(View.GONE);
                    } else {
                        noGuessData.setVisibility(View.GONE);
                        answerLayout.setVisibility(View.VISIBLE);
                        questionLayout.setVisibility(View.VISIBLE);
                        // Loads the first six materials into the six question buttons by index.
                        for (int i = 0; i <= 5; i++) {
                            BaseApplication.displayPictureImage(questionBtns[i], guessMaterialsList.get(i).get("imgUrl").toString());
                            questionBtns[i].invalidate();
                        }
                    }
                    break;
                case GETGUESS_ERR:
                    progressDismiss();
                    // The failure text is shown whatever the cause, and the toast is added only
                    // when no network is available.
                    if (!NetWorkUtil.isNetworkAvailable(context)) {
                        showToast("网络无连接");
                    }
                    noGuessData.setVisibility(View.VISIBLE);
                    noGuessData.setText("活动数据加载失败");
                    answerLayout.setVisibility(View.GONE);
                    questionLayout.setVisibility(View.GONE);
                    break;
                case GETGUESS_EMPTY:
                    progressDismiss();
                    noGuessData.setVisibility(View.VISIBLE);
                    noGuessData.setText("当前没有活动");
                    answerLayout.setVisibility(View.GONE);
                    questionLayout.setVisibility(View.GONE);
                    break;
                case JOIN_OK:
                    // The server reply is compared with its double quotes removed, so a quoted "0"
                    // matches 0. Codes 0 and 3 both lower the attempt count shown; the other codes
                    // only show a message.
                    if (result.replace("\"", "").equals("0")) {
                        showToast("竞猜成功，等待开奖");
                        tempNum--;
                    }
                    if (result.replace("\"", "").equals("1")) {
                        showToast("您已竞猜3次，请耐心等待开奖吧");
                    }
                    if (result.replace("\"", "").equals("2")) {
                        showToast("活动已结束，期待下期吧");
                    }
                    if (result.replace("\"", "").equals("3")) {
                        tempNum--;
                        showToastLong("很遗憾，您的积分不足，快去赚积分吧");
                    }
                    if (result.replace("\"", "").equals("4")) {
                        showToast("很遗憾，您没有竞猜权限哦");
                    }
                    points.setText("注：单次竟猜扣除" + guessData.get("points").toString() + "积分,您还有" + tempNum + "次机会");
                    // Every reply code clears the current ordering, so the user starts a new one.
                    resetGuessData();//重置竞猜数据
                    break;
                case JOIN_ERR:
                    // On failure the selection is left in place, so the same order can be
                    // submitted again.
                    showToast("竞猜失败，请稍后重试");
                    break;
            }
        }
    };

    Runnable getGuessRunnable = new Runnable() {
        @Override
        public void run() {
            // The path segments are the school guid, the user guid and the role from the stored
            // preferences.
            String url = DataConstant.HttpUrl + "PersonInfo/GetGuess/" + sp.getSchGuid() + "/" + sp.getGuid() + "/" + sp.getRole();
            String result = NetworkTool.getContent(url);
            System.out.println("result=========" + result);
            // A null reply, or one containing NetWorkErr, counts as a network error. An empty
            // string means there is no active round. Anything else goes to parseGuessData, which
            // posts its own message.
            if (result == null || result.contains("NetWorkErr")) {//网络异常
                handler.sendEmptyMessage(GETGUESS_ERR);
            } else {
                if (result.length() > 0) {//请求成功，有数据
                    parseGuessData(result);
                } else {
                    handler.sendEmptyMessage(GETGUESS_EMPTY);
                }
            }
        }
    };

    //解析竞猜数据
    public void parseGuessData(String json) {
        // Runs on the worker thread. A missing key or malformed JSON throws JSONException and
        // posts GETGUESS_ERR instead of GETGUESS_OK. Materials are read only when the field is
        // present and is neither the text "null" nor empty. An empty array leaves
        // guessMaterialsList as it was.
        try {
            JSONObject job = new JSONObject(json);
            guessData = new HashMap<String, Object>();
            guessData.put("guid", job.getString("guid"));
            guessData.put("isOnline", job.getInt("isOnline"));
            guessData.put("no", job.getString("no"));
            guessData.put("num", job.getInt("num"));
            guessData.put("points", job.getInt("points"));
            guessData.put("state", job.getInt("state"));
            guessData.put("endTime", job.getString("endTime"));
            if (job.getString("materials") != null && !job.getString("materials").equals("null") && job.getString("materials").length() > 0) {
                JSONArray array = new JSONArray(job.getString("materials"));
                if (array.length() > 0) {
                    guessMaterialsList = new ArrayList<Map<String, Object>>();
                    for (int i = 0; i < array.length(); i++) {
                        // Each element is turned back into a string and then parsed again into its
                        // own object.
                        JSONObject object = new JSONObject(array.getString(i));
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("guid", object.getString("guid"));
                        map.put("name", object.getString("name"));
                        map.put("imgUrl", object.getString("imgUrl"));
                        map.put("rmk", object.getString("rmk"));
                        guessMaterialsList.add(map);
                    }
                }
            }
            // Sent only after guessData and the materials list are complete, so the handler sees
            // the finished values.
            handler.sendEmptyMessage(GETGUESS_OK);
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(GETGUESS_ERR);
        }
    }

    //获取答案栏按钮的方法
    public void createAnswerButton() {
        // Builds six square slots in one row across answerLayout, and adds a matching state map to
        // list for each one.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        for (int i = 0; i <= 5; i++) {
            answerBtns[i] = new ImageView(this);
            answerBtns[i].setId(i + 2000);
            answerBtns[i].setBackgroundResource(R.drawable.guess_yellow);
            // The side is (width - 50) / 6, which is 171 on a 1080-pixel screen.
            RelativeLayout.LayoutParams btParams = new RelativeLayout.LayoutParams((width - 50) / 6, (width - 50) / 6);
            // Slot 0 keeps a zero left margin. Slot i sits at (side + 5) * i + 5, so slot 2 on
            // that screen is at 176 * 2 + 5 = 357.
            if (i == 1 || i == 2 || i == 3 || i == 4 || i == 5)
                btParams.leftMargin = ((width - 50) / 6 + 5) * (i % 6) + 5;
            btParams.topMargin = 20;
            answerLayout.addView(answerBtns[i], btParams);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("flag", 0);
            map.put("set", -1);
            list.add(map);
        }
        for (int k = 0; k <= answerBtns.length - 1; k++) {
            // The tag stores the slot index so the listener knows which slot was tapped.
            answerBtns[k].setTag(k);
            answerBtns[k].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a slot empties it. If it held a question picture, that question
                    // button gets its picture back, becomes tappable again, and the slot is marked
                    // free.
                    int i = (Integer) v.getTag();
                    BaseApplication.displayDynamicImage(answerBtns[i], "");
                    guessAnswer[i] = "";
                    Map<String, Object> map = list.get(i);
                    if (Integer.parseInt(map.get("set").toString()) != -1) {
                        questionBtns[Integer.parseInt(map.get("set").toString())].setClickable(true);
                        BaseApplication.displayPictureImage(questionBtns[Integer.parseInt(map.get("set").toString())], guessMaterialsList.get(Integer.parseInt(map.get("set").toString())).get("imgUrl").toString());
                        map.put("flag", 0);
                        map.put("set", -1);
                    }
                }
            });
        }
    }

    //获得题目按钮的方法
    public void createQuestionButton() {
        // Lays out six square question buttons in two rows of three inside questionLayout, and
        // wires each one to place its picture in the next free answer slot.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int j = -1;
        int tempWidth;
        for (int i = 0; i <= 5; i++) {
            questionBtns[i] = new ImageView(this);
            questionBtns[i].setId(i + 2000);
            questionBtns[i].setBackgroundResource(R.drawable.guess_red);
            // When ViewHeight.getScreenWith reports more than 480, the side on a 1080-pixel screen
            // is (1080 - 200) / 3 = 293.
            if (ViewHeight.getScreenWith(context) > 480) {
                tempWidth = (width - 200) / 3;
            } else {
                tempWidth = (width - 100) / 3;
            }
            RelativeLayout.LayoutParams btParams = new RelativeLayout.LayoutParams(tempWidth, tempWidth);
            // j counts rows, but it is read only for the first row, where it is 0, so that row's
            // top margin is 10.
            if (i % 3 == 0) {
                j++;
            }
            // Columns 1 and 2 of each row are shifted right, and column 0 stays at the left edge.
            // On that screen column 1 starts at (293 + 10) * 1 + 25 = 328.
            if (i == 1 || i == 2 || i == 4 || i == 5) {
                if (ViewHeight.getScreenWith(context) > 480) {
                    btParams.leftMargin = (tempWidth + 10) * (i % 3) + 25;
                } else {
                    btParams.leftMargin = (tempWidth + 10) * (i % 3) + 15;
                }
            }
            if (i < 3) {
                btParams.topMargin = 10 + j * 55;
            } else {
                if (ViewHeight.getScreenWith(context) > 480) {
                    // The second row starts one button side plus a gap below the top, so at 50 +
                    // 293 = 343 on that screen.
                    btParams.topMargin = 50 + tempWidth;
                } else {
                    btParams.topMargin = 20 + tempWidth;
                }
            }
            questionLayout.addView(questionBtns[i], btParams);
        }
        for (int k = 0; k <= questionBtns.length - 1; k++) {
            questionBtns[k].setTag(k);
            questionBtns[k].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picture is swapped before a free slot is searched for. The button is
                    // disabled only once a slot takes it, so one material cannot fill two slots.
                    int i = (Integer) v.getTag();
                    BaseApplication.displayGuessQuestionImage(questionBtns[i], null);
                    //将该题目添加到没有设置过的答案按钮上面去
                    for (int a = 0; a < list.size(); a++) {
                        // Fills only the first slot whose flag is 0 and then stops at the break.
                        // When every slot is filled, the tap changes no slot.
                        if (Integer.parseInt(list.get(a).get("flag").toString()) == 0) {
                            questionBtns[i].setClickable(false);
                            guessAnswer[a] = guessMaterialsList.get(i).get("guid").toString();//保存竞猜答案
                            BaseApplication.displayPictureImage(answerBtns[a], guessMaterialsList.get(i).get("imgUrl").toString());
                            Map<String, Object> map = list.get(a);
                            map.put("flag", 1);//标记已经设置过图片的答案按钮
                            map.put("set", i);//记录设置的是第几个题目图片
                            // The confirm dialog opens only when the slot just filled is the last
                            // one. Refilling an earlier slot that was cleared does not open it.
                            if (a == 5) {
                                System.out.println(guessAnswer[0]);
                                System.out.println(guessAnswer[1]);
                                System.out.println(guessAnswer[2]);
                                System.out.println(guessAnswer[3]);
                                System.out.println(guessAnswer[4]);
                                System.out.println(guessAnswer[5]);
                                DialogUtil.Builder builder = new DialogUtil.Builder(context);
                                builder.setTitle("提示");
                                builder.setMessage("您已排好竞猜顺序，是否马上参与竞猜？");
                                builder.setPositiveButton("竞猜", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The submit runs on a new thread, and the handler reports
                                        // the outcome.
                                        new Thread(postGuessRunnable).start();
                                        dialog.cancel();
                                    }
                                });
                                builder.setNegativeButton("重置", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Choosing reset throws away the whole ordering rather
                                        // than leaving it to edit.
                                        resetGuessData();
                                        dialog.cancel();
                                    }
                                });
                                // The key listener keeps the Back key from closing the dialog, so
                                // the user has to choose submit or reset.
                                builder.setOnKeyListener(keylistener);
                                builder.create().show();
                            }
                            break;
                        }
                    }
                }
            });
        }
    }

    // 监听函数，加载对话框屏蔽back键
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning true consumes the first Back press; repeats and other keys fall through to
            // default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
                return true;
            else
                return false;
        }
    };

    /**************************************发起竞猜******************************************************/
    Runnable postGuessRunnable = new Runnable() {
        @Override
        public void run() {
            String url = DataConstant.HttpUrl + "PersonInfo/GoinGuess";
            result = NetworkTool.postDataClient(url, guessData());
            // A null reply or the text -1 counts as failure. Any other reply goes to JOIN_OK,
            // which reads result.
            if (result == null || result.equals("-1")) {//网络异常
                handler.sendEmptyMessage(JOIN_ERR);
            } else {
                handler.sendEmptyMessage(JOIN_OK);
            }
        }
    };

    //构造发送的数据
    public String guessData() {
        // Builds the submit body from the login name, the round guid, and the six chosen material
        // guids in slot order as m1 to m6. A JSONException is only printed, and whatever was added
        // before it is still sent.
        JSONObject job = new JSONObject();
        try {
            job.put("loginName", sp.getLoginName());
            job.put("guid", guessData.get("guid").toString());
            job.put("m1", guessAnswer[0]);
            job.put("m2", guessAnswer[1]);
            job.put("m3", guessAnswer[2]);
            job.put("m4", guessAnswer[3]);
            job.put("m5", guessAnswer[4]);
            job.put("m6", guessAnswer[5]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return job.toString();
    }

    /**
     * Returns both rows to their starting state: answer images are cleared, question pictures are
     * reloaded and made tappable again, guessAnswer is emptied, and every slot map is marked free.
     * Question buttons are restored only when materials have been loaded.
     */
    public void resetGuessData() {
        for (int i = 0; i <= 5; i++) {
            BaseApplication.displayDynamicImage(answerBtns[i], null);
            answerBtns[i].invalidate();
        }
        if (guessMaterialsList != null && guessMaterialsList.size() > 0) {
            for (int i = 0; i <= 5; i++) {
                BaseApplication.displayPictureImage(questionBtns[i], guessMaterialsList.get(i).get("imgUrl").toString());
                questionBtns[i].invalidate();
                questionBtns[i].setClickable(true);
            }
        }
        for (int j = 0; j < guessAnswer.length; j++) {
            guessAnswer[j] = null;
        }
        for (int i = 0; i < list.size(); i++) {
            list.get(i).put("flag", 0);
            list.get(i).put("set", -1);
        }
    }
}
