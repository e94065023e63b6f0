/*
 * Confirms one fee item passed in the Intent and turns it into an order. initView reads the item
 * and reveals the card-type choices its bit mask allows, and marks whether a head photo is
 * required. Tapping the photo opens a picker. onActivityResult shows a scaled preview and starts
 * an upload thread, which stores the server's answer in uploadedUrl and reports back through the
 * main-thread handler. Submit checks the photo rule, then createOrder fills addOrder, posts it,
 * and on success opens the pay-way screen with the returned order id.
 */
package com.oblenix.eduapp.activity.revise;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblenix.eduapp.activity.BaseActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.SelectPicActivity;
import com.oblenix.eduapp.entity.revise.AddOrder;
import com.oblenix.eduapp.entity.revise.PayItem;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.UploadImageUtil;
import com.oblenix.eduapp.util.net.revise.DataCallBack;
import com.oblenix.eduapp.util.net.revise.NetAPIManager;
import com.oblenix.eduapp.util.revise.ProgressUtil;

import java.io.File;

/**
 * @Description 交费确认界面，选择交费类型，上传头像，填写备注
 */
public class RevisePayConfirmActivity extends BaseActivity {

    @Bind(R.id.left)
    Button left;
    @Bind(R.id.right)
    Button right;
    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.item)
    TextView item;
    @Bind(R.id.money)
    TextView money;
    @Bind(R.id.typeLayout)
    LinearLayout typeLayout;
    @Bind(R.id.type)
    TextView type;
    @Bind(R.id.group)
    RadioGroup group;
    @Bind(R.id.parentTransfer)
    RadioButton parentTransfer;
    @Bind(R.id.move)
    RadioButton move;
    @Bind(R.id.lunch)
    RadioButton lunch;
    @Bind(R.id.sleepOnSchool)
    RadioButton sleepOnSchool;
    @Bind(R.id.schoolBus)
    RadioButton schoolBus;
    @Bind(R.id.headpic)
    ImageView headpic;
    @Bind(R.id.isNeedHead)
    TextView isNeedHead;
    @Bind(R.id.note)
    TextView note;
    @Bind(R.id.submit)
    Button submit;

    /**
     * Set once in initView from the starting Intent and read again by createOrder and its
     * callback.
     */
    PayItem payItem;
    public static final int TO_SELECT_PHOTO = 1;
    /**
     * Both strings are written by the upload thread and read on the main thread, hence volatile.
     */
    private volatile String picPath = "";
    private volatile String uploadedUrl = "";
    ProgressUtil progressUtil;
    /**
     * One instance is reused across submits; each submit overwrites the fields it sends.
     */
    AddOrder addOrder = new AddOrder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.revise_activity_pay_confirm);
        ButterKnife.bind(this);
        initView();
        initData();
    }

    void initView() {
        // The starting Intent must carry a PayItem under "payItem", because the next lines read
        // its fields directly.
        payItem = (PayItem) getIntent().getSerializableExtra("payItem");
        left.setText("返回");
        title.setText("支付确认");
        right.setVisibility(View.GONE);
        item.setText(payItem.feeName);
        money.setText(payItem.feePrice + "元");
        // Only fee types of 4 and above offer a card type and a head photo; lower types hide the
        // photo views.
        if (payItem.feeType >= 4) {
            if (payItem.cardTypes > 0) {
                type.setVisibility(View.VISIBLE);
                group.setVisibility(View.VISIBLE);
                // The weights line up with the radio buttons below, in the same order.
                int[] type = new int[]{1, 2, 4, 8, 16};// 每项的权值
                RadioButton[] radioButton = new RadioButton[]{parentTransfer, move, lunch, sleepOnSchool, schoolBus};
                for (int i = type.length - 1; i >= 0; i--) {
                    // Dividing by the weight and taking the result mod 2 tests one bit of
                    // cardTypes. For example, with 13 (8+4+1): 13/16=0, so schoolBus stays hidden;
                    // 13/8=1 shows sleepOnSchool; 13/4=3 shows lunch; 13/2=6 is even, so move
                    // stays hidden; 13/1=13 shows parentTransfer.
                    if ((payItem.cardTypes / type[i]) % 2 == 1) {
                        radioButton[i].setVisibility(View.VISIBLE);
                    }
                }
            }
            // This text also serves as the flag that the submit branch of click reads to decide
            // whether a photo is mandatory.
            if (payItem.isNeedHead == 1) {
                isNeedHead.setText("必传");
            } else {
                isNeedHead.setText("选填");
            }
        } else {
            headpic.setVisibility(View.GONE);
            isNeedHead.setVisibility(View.GONE);
        }
    }

    void initData() {

    }

    @OnClick({R.id.left, R.id.submit, R.id.headpic})
    void click(View view) {
        switch (view.getId()) {
            case R.id.left:
                onBackPressed();
                break;
            case R.id.submit:
                // A photo is demanded only when the hint reads 必传; until an upload succeeds
                // uploadedUrl stays empty, so submit is blocked.
                if ("必传".equals(isNeedHead.getText().toString()) && TextUtils.isEmpty(uploadedUrl)) {
                    showToast("请先上传头像");
                    return;
                }
                if (NetWorkUtil.isNetworkAvailable(context)) {
                    createOrder();
                } else {
                    showToast("网络无连接");
                }
                break;
            case R.id.headpic:
                Intent intent = new Intent(context, SelectPicActivity.class);
                // The request code is matched in onActivityResult to pick up the chosen path.
                startActivityForResult(intent, TO_SELECT_PHOTO);
                break;
        }
    }

    /**
     * @Description 创建添加交费
     */
    private void createOrder() {
        // The checked button maps to the same weight initView used to reveal it, so the value sent
        // is a single bit of cardTypes, or 0 when nothing is checked.
        if (parentTransfer.isChecked()) {
            addOrder.cardType = 1;
        } else if (move.isChecked()) {
            addOrder.cardType = 2;
        } else if (lunch.isChecked()) {
            addOrder.cardType = 4;
        } else if (sleepOnSchool.isChecked()) {
            addOrder.cardType = 8;
        } else if (schoolBus.isChecked()) {
            addOrder.cardType = 16;
        } else {
            addOrder.cardType = 0;
        }
        // A type is demanded under the same condition that made the choice visible in initView.
        if (payItem.feeType >= 4 && payItem.cardTypes > 0 && addOrder.cardType == 0) {
            showToast("请选择类型");
            return;
        }
        addOrder.feeGuid = payItem.guid;
        // After a successful upload uploadedUrl holds the value returned by the server.
        addOrder.headUrl = uploadedUrl;
        addOrder.rmk = note.getText().toString().trim();
        addOrder.schGuid = sp.getSchGuid();
        addOrder.userGuid = sp.getGuid();
        progressUtil = new ProgressUtil(context);
        progressUtil.progressShow("正在生成订单 ..");
        // The progress dialog shown above stays until this callback runs.
        NetAPIManager.requestReturnStrPost(context, "/MallInfo/AddPayFee", addOrder, new DataCallBack() {
            @Override
            public void processData(int resultCode, String tag, Object obj) {
                // The dialog is closed first whatever the outcome. A transport failure, meaning a
                // code other than 1 or no body, shows nothing further.
                progressUtil.progressDismiss();
                if (resultCode == 1 && obj != null) {
                    // The body is JSON with code and msg. On code 1, msg carries the order id that
                    // is passed on as "orderid".
                    JSONObject jsonObject = JSON.parseObject((String) obj);
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 1) {
                        showToast("生成订单成功");
                        Intent intent = new Intent(context, RevisePayWayActivity.class);
                        intent.putExtra("orderid", msg);
                        intent.putExtra("money", payItem.feePrice);
                        startActivity(intent);
                    } else {
                        showToast(msg);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == TO_SELECT_PHOTO) {
            // Clearing the old value first means submit is blocked again until this new upload
            // succeeds, so an earlier photo's result cannot be sent with the new one.
            uploadedUrl = "";
            picPath = data.getStringExtra("photo_path");
            Log.i(TAG,  "最终选择的图片="+picPath);
            // Before layout the view reports a size of 0, so the screen size is used as the target
            // instead.
            int reqW = headpic.getWidth() > 0 ? headpic.getWidth() : getResources().getDisplayMetrics().widthPixels;
            int reqH = headpic.getHeight() > 0 ? headpic.getHeight() : getResources().getDisplayMetrics().heightPixels;
            Bitmap bm = decodeSampled(picPath, reqW, reqH);
            headpic.setImageBitmap(bm);
            if (NetWorkUtil.isNetworkAvailable(context)) {
                progressShow("正在保存头像...");
                // The upload runs off the main thread; its outcome comes back through handler
                // messages.
                new Thread(upHeadImgRunnable).start();
            } else {
                showToast("网络无连接");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Makes a bounds-only pass to read the image size, then doubles the sample size while both
     * halved dimensions still meet the request. For example, a 4000x3000 image with a 500x500
     * request gives s=2, then s=4 (1000x750), and stops because 3000/8=375 is below 500, so the
     * bitmap decodes at 1000x750. A non-positive request keeps s at 1.
     */
    private Bitmap decodeSampled(String path, int reqW, int reqH) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int s = 1;
        while (reqW > 0 && reqH > 0 && o.outWidth / (s * 2) >= reqW && o.outHeight / (s * 2) >= reqH) {
            s *= 2;
        }
        o.inJustDecodeBounds = false;
        o.inSampleSize = s;
        return BitmapFactory.decodeFile(path, o);
    }

    public final int UPLOAD_HEAD_SUCCESS = 100;
    public final int UPLOAD_HEAD_FAILURE = 101;
    /**
     * The handler is created with the activity, so its messages are handled on the main thread,
     * where the dialog and toasts can be touched.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_HEAD_SUCCESS:
                    progressDismiss();
                    showToast("上传头像成功");
                    break;
                case UPLOAD_HEAD_FAILURE:
                    progressDismiss();
                    showToast("上传头像失败");
                    break;
            }
        }
    };
    /**
     * 上传头像
     */
    Runnable upHeadImgRunnable = new Runnable() {
        @Override
        public void run() {
            // Nothing is uploaded when no path is set.
            if (!TextUtils.isEmpty(picPath)) {
                File imageFile = new File(picPath);
                String url = "https://www.uploads.example/ashx/FileClientUpload.ashx?filetype=teaHead";
                String result = UploadImageUtil.uploadFile(imageFile, url, handler, 0);
                Log.i(TAG, "====result=" + result);
                // An empty result or the literal "ERR" counts as failure, which clears the chosen
                // path; any other string is treated as the uploaded file's reference.
                if (TextUtils.isEmpty(result) || "ERR".equals(result)) {
                    picPath = "";
                    handler.sendEmptyMessage(UPLOAD_HEAD_FAILURE);
                } else {
                    // The returned value is kept in uploadedUrl and is later sent as headUrl.
                    uploadedUrl = result;
                    handler.sendEmptyMessage(UPLOAD_HEAD_SUCCESS);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After unbinding, the view fields are null.
        ButterKnife.unbind(this);
    }
}
