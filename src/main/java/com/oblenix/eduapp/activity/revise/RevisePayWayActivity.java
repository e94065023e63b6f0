/*
 * Lets the user pay an order by WeChat or Alipay, then moves to the payment record screen once a
 * payment succeeds. onCreate registers a WeChat API handle, shows the amount from the "money"
 * extra and registers a local receiver for the "pay_success" action. A WeChat tap passes the order
 * id to WeChatPayUtil, but only if the WeChat app is installed. An Alipay tap asks the server for
 * a signed order string, runs the Alipay SDK on a background thread and posts the result to
 * mHandler, which broadcasts "pay_success" on status 9000. The receiver then opens
 * RevisePayRecordActivity and finishes this screen.
 */
package com.oblenix.eduapp.activity.revise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.oblenix.eduapp.activity.BaseActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.wxapi.WeChatPayUtil;
import com.oblenix.eduapp.entity.revise.PayResult;
import com.oblenix.eduapp.util.ToastUtil;
import com.oblenix.eduapp.util.net.revise.DataCallBack;
import com.oblenix.eduapp.util.net.revise.NetAPIManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;

public class RevisePayWayActivity extends BaseActivity{

    @Bind(R.id.left)
    Button mLeft;
    @Bind(R.id.right)
    Button mRight;
    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.money)
    TextView money;
    @Bind(R.id.weChatPay)
    LinearLayout weChatPay;
    @Bind(R.id.aliPay)
    LinearLayout aliPay;

    /**
     * Created and registered in onCreate, then released with unregisterApp in onDestroy.
     */
    IWXAPI api;
    MyBroadcastReceiver myBroadcastReceiver;
    LocalBroadcastManager lbm;
    String orderid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.revise_activity_pay_way);
        ButterKnife.bind(this);
        api=WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        initView();
        initData();
    }
    protected void initData() {
        orderid=getIntent().getStringExtra("orderid");
        // lbm and the receiver are both used again in onDestroy, so this setup must have run
        // before the activity is destroyed; onCreate calls it every time.
        lbm=LocalBroadcastManager.getInstance(this);
        myBroadcastReceiver=new MyBroadcastReceiver();
        IntentFilter filter=new IntentFilter();
        filter.addAction("pay_success");
        lbm.registerReceiver(myBroadcastReceiver,filter);
    }
    protected void initView() {
        mLeft.setText("<返回");
        mTitle.setText("支付方式");
        mRight.setVisibility(View.GONE);
        // The amount is shown exactly as passed, with a ¥ prefix and no parsing. If the "money"
        // extra is missing, the string concatenation shows "¥null".
        money.setText("¥"+getIntent().getStringExtra("money"));
    }
    @OnClick({R.id.left, R.id.weChatPay, R.id.aliPay})
    public void OnClick(View view){
        switch (view.getId()){
            case R.id.left:
                onBackPressed();
                break;
            case R.id.weChatPay:
                // WeChatPayUtil is only reached when the WeChat package is installed; otherwise a
                // toast explains why nothing happens.
                if (isWeixinAvilible(context)) {
                    WeChatPayUtil.pay(api,context,weChatPay,getIntent().getStringExtra("orderid"));
                } else {
                    showToast("您未安装微信客户端");
                }
                break;
            case R.id.aliPay:
                Alipay(getIntent().getStringExtra("orderid"));
                break;

        }
    }
    /****************************************
     * 发起支付宝支付
     ****************************************/
    private void Alipay(String orderid) {
        // Asks the server at "MallInfo/AliPay/" with the order id. Only code 1 with a non-null
        // body is handled; any other response is dropped with no message.
        NetAPIManager.requestReturnStrGet(context, "MallInfo/AliPay/", orderid, new DataCallBack() {
            @Override
            public void processData(int code, String tag, Object obj) {
                if (code == 1&&obj!=null) {
                    JSONObject jsonObject =JSON.parseObject((String) obj);
                    String ReturnCode=jsonObject.getString("ReturnCode");
                    String ErrorMessage=jsonObject.getString("ErrorMessage");
                    final String sign=jsonObject.getString("sign");
                    // ReturnCode "0000" starts the payment, using the "sign" field as the order
                    // string. Every other code, including "0001", only shows the server's
                    // ErrorMessage.
                    if ("0000".equals(ReturnCode)){
                            // payV2 blocks until the Alipay flow finishes, so it runs on a new
                            // thread rather than the main thread.
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(RevisePayWayActivity.this);
                                    Map<String, String> result = alipay.payV2(sign, true);
                                    Log.i("msp", result.toString());

                                    Message msg = new Message();
                                    msg.what = 0;
                                    msg.obj = result;
                                    // The result map is handed to the main thread as message 0
                                    // through mHandler, because this thread must not touch the UI.
                                    mHandler.sendMessage(msg);
                                }
                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                    }else if ("0001".equals(ReturnCode)) {
                        ToastUtil.showToast(context,ErrorMessage);
                    }else {
                        ToastUtil.showToast(context,ErrorMessage);

                    }
                }
            }
        });
    }
    /**
     * 支付宝回调处理
     */
    private Handler mHandler = new Handler() {
        // mHandler is built in a field initializer, so it uses the looper of the thread that
        // constructs the activity. Only what 0, the Alipay result, is acted on.
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // PayResult wraps the SDK's result map, and only resultStatus decides the
                    // outcome.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //发送广播
                        Intent intent = new Intent();
                        // This local broadcast reaches MyBroadcastReceiver registered in initData.
                        // Any status other than 9000 leaves the user on this screen with no
                        // message.
                        intent.setAction("pay_success");
                        LocalBroadcastManager.getInstance(RevisePayWayActivity.this).sendBroadcast(intent);
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

    public void onEventMainThread(String payResult){
        if ("pay_success".equals(payResult)){
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before the activity goes away, so a late "pay_success" can
        // no longer start the record screen. The WeChat handle is released before super.onDestroy
        // runs.
        ButterKnife.unbind(this);
        lbm.unregisterReceiver(myBroadcastReceiver);
        api.unregisterApp();
        super.onDestroy();
    }
    /**
     * Returns true at the first installed package named "com.tencent.mm". A null package list, or
     * no match, gives false. Flag 0 asks getInstalledPackages for no extra package details.
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Reacts to any "pay_success" local broadcast sent within the app, whichever code sent it, for
     * as long as it is registered.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("pay_success".equals(intent.getAction())){
                // Opens the record screen with the outer activity's context and then finishes this
                // activity, so pressing back on the record screen skips the payment screen.
                Intent intent1=new Intent(RevisePayWayActivity.this.context,RevisePayRecordActivity.class);
                RevisePayWayActivity.this.context.startActivity(intent1);
                RevisePayWayActivity.this.finish();
            }
        }
    }
}
