/*
 * Shows a student's cards in a list and lets the user rename a card, switch its state, change its
 * photo, save it and bind a new card. Server calls run on new plain Threads, and each result comes
 * back as a message code to myHandler, which shows a toast or refreshes the adapter on the main
 * thread. Loading starts in initData, which takes the student guid from the launching Intent or
 * from shared preferences. A successful save or bind starts the same load again. Row buttons reach
 * myListener through the adapter, and a picked photo travels through the shared
 * Constant.stuParentHeadPath until a save succeeds.
 */
package com.oblenix.eduapp.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.adapter.StudentCardInfoAdapter;
import com.oblenix.eduapp.entity.CardInfo;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.DialogEditUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.UploadImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentCardInfoActivity extends BaseActivity implements OnClickListener {
    /**
     * Holds the runtime class, which onPause records in Constant.ACTIVITYNAME.
     */
    private Class<?> ACTIVITY_TAG = getClass();

    private StudentCardInfoAdapter stuCardInfoAdapter;

    private TextView stuCardInfoTitle;

    private Button btn_back, btn_addCard;

    private ListView myCardListView;

    private SharePreferenceUtil sp;

    /**
     * Replaced with a new list on each non-empty load; an empty result leaves the previous list in
     * place.
     */
    private List<CardInfo> cardInfoList;

    /**
     * studentGuid selects whose cards are loaded and bound; studentName only feeds the title.
     */
    private String studentGuid, studentName;

    private OnClickListener myListener;

    /**
     * guid, imgUrl, position, akState and fname hold the card last clicked in a row;
     * onActivityResult and the no-argument parseJsonData read them later.
     */
    private String guid, imgUrl;

    private int position, akState;

    private String fname;

    /**
     * 1 when a student guid came in the Intent, 0 when the user's own guid is used.
     */
    private int flag = 0;

    /**
     * Message codes for myHandler, 0x65 to 0x70; each what value maps to one case below.
     */
    private final static int GETSTUCARDINFO_OK = 0x0065;

    private final static int GETSTUCARDINFO_ERR = 0x0066;

    private final static int GETSTUCARDINFO_EMPTY = 0x0067;

    private final static int NETWORK_ERR = 0x0068;

    private final static int UPDATESTATE_OK = 0x0069;

    private final static int UPDATESTATE_ERR = 0x006A;

    private final static int SAVESTUCARDIFNO_OK = 0x006B;

    private final static int SAVESTUCARDIFNO_ERR = 0x006C;

    private final static int ADDCARD_CHECKCARD_ERR = 0x006D;

    private final static int ADDCARD_BINDCARD_OK = 0x006E;

    private final static int ADDCARD_BINDCARD_ERR = 0x006F;

    private final static int UPLOAD_HEAD_ERR = 0x0070;

    /**
     * Card number typed in the add dialog, read by checkCardRunnable and again by postCardData.
     */
    private String cardNum;

    /**
     * Server msg from the bind check: shown as the toast when the check fails, and spliced into
     * the bind URL when it passes.
     */
    private String checkCardMsg;

    /**
     * Created with the activity on the main thread, so every case runs there and may touch views
     * and the adapter.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case GETSTUCARDINFO_OK:
                    // The first successful load creates the adapter and hands it myListener; later
                    // loads only swap its list.
                    if (stuCardInfoAdapter == null) {
                        stuCardInfoAdapter = new StudentCardInfoAdapter(context, cardInfoList);
                        myCardListView.setAdapter(stuCardInfoAdapter);
                        stuCardInfoAdapter.setOnClickListener(myListener);
                    } else {
                        stuCardInfoAdapter.setCardInfoList(cardInfoList);
                    }
                    break;

                case GETSTUCARDINFO_ERR:
                    showToast("卡片信息加载失败");
                    break;

                case GETSTUCARDINFO_EMPTY:
                    showToast("暂无卡片信息");
                    break;

                case NETWORK_ERR:
                    showToast("网络异常数据加载失败");
                    break;

                case UPDATESTATE_OK:
                    // arg1 is the row position and arg2 the new state, as set by updateStateTask,
                    // so the row shows the change without a reload.
                    stuCardInfoAdapter.getItem(msg.arg1).setAkState(msg.arg2);
                    showToast("更改成功");
                    break;

                case UPDATESTATE_ERR:
                    showToast("更改失败");
                    break;

                case SAVESTUCARDIFNO_OK:
                    showToast("保存成功");
                    // the picked photo went with this card; a later save of another card keeps its own
                    Constant.stuParentHeadPath = null;
                    new Thread(getStuCardInfoRunnable).start();
                    break;

                case SAVESTUCARDIFNO_ERR:
                    showToast("保存失败");
                    break;

                case ADDCARD_CHECKCARD_ERR:
                    // checkCardMsg was set by parseResultData before this message was sent.
                    showToast(checkCardMsg);
                    break;

                case ADDCARD_BINDCARD_OK:
                    showToast("新增卡成功");
                    new Thread(getStuCardInfoRunnable).start();
                    break;

                case ADDCARD_BINDCARD_ERR:
                    showToast("新增卡失败，请稍后重试");
                    break;

                case UPLOAD_HEAD_ERR:
                    showToast("头像上传失败,请稍后重试");
                    break;
            }
        }
    };

    Runnable getStuCardInfoRunnable = new Runnable() {
        @Override
        public void run() {
            // studentGuid must already be set by initData; the URL ends with it.
            String urlStr = DataConstant.HttpUrl + DataConstant.GetCardInfoList + studentGuid;
            String resultStr = NetworkTool.getJsonData(urlStr);
            System.out.println("卡信息======resultStr===" + resultStr);

            // NetworkTool signals failure through the text NetWorkErr in the result; anything else
            // is treated as a JSON array.
            if (!(resultStr.contains("NetWorkErr"))) {
                parseJsonData(resultStr);
            } else {
                myHandler.sendEmptyMessage(NETWORK_ERR);
            }
        }
    };

    // 修改卡状态
    Runnable updateStateRunnable = new Runnable() {

        @Override
        public void run() {
            // Reads the guid field when the thread runs, so it sends whichever card was clicked
            // last.
            String url = DataConstant.HttpUrl + DataConstant.saveCardState + guid;
            String result = NetworkTool.getContent(url);
            if (result.contains("OK")) {
                myHandler.sendEmptyMessage(UPDATESTATE_OK);
            } else {
                myHandler.sendEmptyMessage(UPDATESTATE_ERR);
            }
        }
    };

    // 保存卡信息
    Runnable saveCardInfoRunnable = new Runnable() {

        @Override
        public void run() {
            String url = DataConstant.HttpUrl + DataConstant.saveStuCardInfo;
            // The no-argument parseJsonData reads the shared card fields at run time and may
            // upload the picked photo first.
            String result = NetworkTool.postDataClient(url, parseJsonData());
            if (result.contains("OK")) {
                myHandler.sendEmptyMessage(SAVESTUCARDIFNO_OK);
            } else {
                myHandler.sendEmptyMessage(SAVESTUCARDIFNO_ERR);
            }
        }
    };

    // 检查卡信息是否可以绑定
    Runnable checkCardRunnable = new Runnable() {

        @Override
        public void run() {
            // The card number and the school guid from preferences are path segments of the check
            // URL.
            String url = DataConstant.HttpUrl + "PersonInfo/CheckBackUpCard/" + cardNum + "/" + sp.getSchGuid();
            String result = NetworkTool.getContent(url);
            System.out.println("检查卡信息是否可以绑定==result:" + result);
            // On success the reply is parsed on this same worker thread, so the bind request in
            // postCardData also runs off the main thread.
            if (result != null && !result.contains("NetWorkErr")) {
                parseResultData(result);
            } else {
                myHandler.sendEmptyMessage(NETWORK_ERR);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingcenter_personalinfo_student_cardinfo);
        initView();
        initData();
    }

    public void initView() {
        this.btn_back = (Button) findViewById(R.id.btn_back);
        this.btn_addCard = (Button) findViewById(R.id.addCard);
        this.stuCardInfoTitle = (TextView) findViewById(R.id.stuCardInfoTitle);
        this.myCardListView = (ListView) findViewById(R.id.myCardListView);
        this.btn_back.setOnClickListener(this);
        this.btn_addCard.setOnClickListener(this);

        // Shared by the row buttons through the adapter, which receives it when myHandler first
        // creates the adapter.
        myListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag on the row view holds its list index. Each request is given its own copy
                // of the card fields taken here, so a later click does not change what an earlier
                // request sends or reports.
                position = (Integer) v.getTag();
                System.out.println("点击的是第几张卡===" + position);
                fname = stuCardInfoAdapter.getItem(position).getFname();
                guid = stuCardInfoAdapter.getItem(position).getCardGuid();
                imgUrl = stuCardInfoAdapter.getItem(position).getHeadImgUrl();
                akState = stuCardInfoAdapter.getItem(position).getAkState();
                switch (v.getId()) {
                    case R.id.cardImg:
                        // The picker's result comes back in onActivityResult under request code 1,
                        // which then updates the row at the stored position.
                        Intent intent = new Intent(context, SelectPicActivity.class);
                        intent.putExtra("headFlag", "stuParentHead");
                        startActivityForResult(intent, 1);
                        break;

                    // UpdateCardState switches the card, so it is called only for the other state.
                    case R.id.akStateOn:
                        if (akState == 0) {
                            akState = 1;
                            new Thread(updateStateTask(guid, position, akState)).start();
                        }
                        break;

                    case R.id.akStateOff:
                        if (akState != 0) {
                            akState = 0;
                            new Thread(updateStateTask(guid, position, akState)).start();
                        }
                        break;

                    case R.id.saveCardInfo:
                        // Saves the row's current name, state and photo URL; a picked photo is
                        // uploaded first inside parseJsonData.
                        new Thread(saveCardTask(fname, guid, akState, imgUrl)).start();
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.addCard:
                // Only roles 3 and 4 may open the add-card dialog; other roles get no response.
                if (sp.getRole() == 3 || sp.getRole() == 4) {
                    showAddCardDialog();
                }
                break;
        }
    }

    public void initData() {
        sp = getSharePreferenceUtil();

        // A student guid in the Intent means another student's cards are shown, with the add
        // button; without it the user's own guid from preferences is used and adding is hidden.
        if (getIntent().getStringExtra("studentGuid") != null) {
            studentGuid = getIntent().getStringExtra("studentGuid");
            studentName = getIntent().getStringExtra("studentName");
            flag = 1;
            btn_addCard.setVisibility(View.VISIBLE);
            stuCardInfoTitle.setText(studentName + "的卡片");
        } else {
            studentGuid = sp.getGuid();
            flag = 0;
            btn_addCard.setVisibility(View.GONE);
            stuCardInfoTitle.setText("我的卡片");
        }
        // Loading starts only after studentGuid is set above.
        new Thread(getStuCardInfoRunnable).start();
    }

    /**
     * 解析从服务器获取的json信息
     */
    public void parseJsonData(String jsonData) {
        JSONArray array;
        try {
            array = new JSONArray(jsonData);
            // An empty array sends GETSTUCARDINFO_EMPTY without touching cardInfoList, so the list
            // on screen stays as it was.
            if (array.length() > 0) {
                cardInfoList = new ArrayList<CardInfo>();
                for (int i = 0; i < array.length(); i++) {
                    // Each element is reparsed from its string form; a missing key or a
                    // non-integer akState throws JSONException and ends in GETSTUCARDINFO_ERR.
                    JSONObject job = new JSONObject(array.get(i).toString());
                    CardInfo cardInfo = new CardInfo();
                    cardInfo.setNumber(job.getString("No"));
                    cardInfo.setCardNo(job.getString("CardNo"));
                    cardInfo.setFname(job.getString("fname"));
                    cardInfo.setPrtGuid(job.getString("prtGuid"));
                    cardInfo.setAkState(job.getInt("akState"));
                    cardInfo.setCardGuid(job.getString("guid"));
                    cardInfo.setHeadImgUrl(job.getString("url"));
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
     * 保存信息
     */
    public String parseJsonData() {
        // Uses the fields from the last row click, not copies, so a click made before the thread
        // runs changes what is sent.
        return parseJsonData(fname, guid, akState, imgUrl);
    }

    /**
     * Builds the save body with fname, guid, akState and url; url comes from a new upload or from
     * the stored URL, and is left out when the upload fails.
     */
    private String parseJsonData(String fname, String guid, int akState, String imgUrl) {
        JSONObject job = new JSONObject();
        try {
            job.put("fname", fname);
            job.put("guid", guid);
            job.put("akState", akState);

            // The upload runs when a photo path is set and is a different String object from
            // imgUrl, since the comparison below is by reference.
            if (Constant.stuParentHeadPath != null) {
                if (Constant.stuParentHeadPath != imgUrl) {
                    File imageFile = new File(Constant.stuParentHeadPath);
                    String url = "https://www.uploads.example/ashx/FileClientUpload.ashx?filetype=teaHead";
                    // The upload blocks this worker thread; a null, empty or ERR result sends
                    // UPLOAD_HEAD_ERR and the body goes out without a url key.
                    String result = UploadImageUtil.uploadFile(imageFile, url, myHandler, 0);
                    System.out.println("头像result===" + result);
                    if (result != null && !result.equals("") && !result.equals("ERR")) {
                        job.put("url", result);
                    } else {
                        myHandler.sendEmptyMessage(UPLOAD_HEAD_ERR);
                    }
                } else if (imgUrl.length() > 0) {
                    System.out.println("StudentCardInfoAdapter==========" + imgUrl);
                    // Example: a stored URL made of the site prefix followed by img/a.jpg is sent
                    // as img/a.jpg; a URL with another prefix is sent unchanged.
                    job.put("url", imgUrl.replace("http://www.school-portal.example/", ""));
                } else {
                    job.put("url", imgUrl);
                }
            } else {
                // With no photo path set, the stored URL is sent the same way, prefix stripped
                // when it is non-empty.
                if (imgUrl.length() > 0) {
                    job.put("url", imgUrl.replace("http://www.school-portal.example/", ""));
                } else {
                    job.put("url", imgUrl);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A failed put is only logged, and the keys added before it are still returned.
        return String.valueOf(job);
    }

    @Override
    protected void onPause() {
        // Records this class as the last paused screen in the shared Constant.ACTIVITYNAME.
        Constant.ACTIVITYNAME = ACTIVITY_TAG;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                System.out.println("选择图片后========进来了吗？");
                System.out.println("position===============" + position);
                // The picked photo is shown at once from the local file, at the row clicked before
                // the picker opened; the upload waits for a save of a row.
                stuCardInfoAdapter.setCardImg(position, "file://" + Constant.stuParentHeadPath);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Back while the keyboard is active drops focus from the name field of each row
            // currently laid out, then the key is handled as usual.
            if (imm.isActive()) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    for (int i = 0; i < myCardListView.getChildCount(); i++) {
                        EditText fnameText = (EditText) myCardListView.getChildAt(i).findViewById(R.id.fname);
                        fnameText.clearFocus();
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 弹出新增卡的dialog
     */
    public void showAddCardDialog() {
        DialogEditUtil.Builder builder = new DialogEditUtil.Builder(context, 1);
        builder.setTitle("新增卡");
        builder.setDirection("卡号限 10位数字");
        builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The typed text is taken as is; the ten-digit limit in the hint is not checked
                // here.
                cardNum = builder.getMessage();
                new Thread(checkCardRunnable).start();
                dialog.cancel();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Runs on the checkCardRunnable thread; the reply must hold a boolean result and a string msg.
     */
    public void parseResultData(String result) {
        try {
            JSONObject job = new JSONObject(result);
            boolean flag = job.getBoolean("result");
            System.out.println("flag============" + flag);
            checkCardMsg = job.getString("msg");
            if (flag) {
                postCardData();
            } else {
                myHandler.sendEmptyMessage(ADDCARD_CHECKCARD_ERR);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed reply is reported as a failed bind, not as a failed check.
            myHandler.sendEmptyMessage(ADDCARD_BINDCARD_ERR);
        }
    }

    public void postCardData() {
        // Every comma in checkCardMsg gets the card number inserted after it: with msg a,b and
        // card 123 the last segment is a,123,b; a msg with no comma is used unchanged.
        String url = DataConstant.HttpUrl + "PersonInfo/BindCard/" + studentGuid + "/" + sp.getSchGuid() + "/" + checkCardMsg.replace(",", "," + cardNum + ",");
        String result = NetworkTool.getContent(url);
        // Success is any reply containing the text true.
        if (result != null && result.contains("true")) {
            myHandler.sendEmptyMessage(ADDCARD_BINDCARD_OK);
        } else {
            myHandler.sendEmptyMessage(ADDCARD_BINDCARD_ERR);
        }
    }

    /**
     * Captures the card guid, row and new state when the click happens, so later clicks cannot
     * change this request.
     */
    private Runnable updateStateTask(final String cardGuid, final int pos, final int state) {
        return new Runnable() {
            @Override
            public void run() {
                String url = DataConstant.HttpUrl + DataConstant.saveCardState + cardGuid;
                String result = NetworkTool.getContent(url);
                if (result.contains("OK")) {
                    // The row and state go in arg1 and arg2 so myHandler can update that same row.
                    myHandler.obtainMessage(UPDATESTATE_OK, pos, state).sendToTarget();
                } else {
                    myHandler.sendEmptyMessage(UPDATESTATE_ERR);
                }
            }
        };
    }

    /**
     * Captures the row's values at click time, though parseJsonData still reads the shared photo
     * path when the thread runs.
     */
    private Runnable saveCardTask(final String cardFname, final String cardGuid, final int state, final String cardImgUrl) {
        return new Runnable() {
            @Override
            public void run() {
                String url = DataConstant.HttpUrl + DataConstant.saveStuCardInfo;
                String result = NetworkTool.postDataClient(url, parseJsonData(cardFname, cardGuid, state, cardImgUrl));
                if (result.contains("OK")) {
                    myHandler.sendEmptyMessage(SAVESTUCARDIFNO_OK);
                } else {
                    myHandler.sendEmptyMessage(SAVESTUCARDIFNO_ERR);
                }
            }
        };
    }
}
