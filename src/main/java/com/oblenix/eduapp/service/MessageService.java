/*
 * Runs as a sticky background service that takes push messages from two sources, an XMPP packet
 * listener on connection 0 and a "message" extra on a start intent, and turns them into
 * notifications, broadcasts or activity launches. Both sources feed handleSingleMessage, which
 * drops repeats within a five-minute window before handleMessage parses the JSON and branches on
 * its "type" field. Type 4 starts a version lookup on a worker thread that posts back to mHandler
 * to open an update dialog, and type 3 broadcasts a profile refresh. Other types either update the
 * status bar through handlerMsg or broadcast to the chat list, and then broadcast the message
 * fields. onCreate must run first, because it sets the connection, the notification manager and
 * the static PowerManager that isScreenOn reads, and it also starts the ping and reconnect
 * services.
 */
package com.oblenix.eduapp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.oblenix.eduapp.activity.BaseApplication;
import com.oblenix.eduapp.activity.DialogActivity;
import com.oblenix.eduapp.activity.MainActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.TempConversationActivity;
import com.oblenix.eduapp.activity.WelcomeActivity;
import com.oblenix.eduapp.manager.XmppConnectionManager;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;

public class MessageService extends Service {
    private String TAG = MessageService.class.getSimpleName();
    /**
     * Shared notification object: handlerMsg reconfigures it for new messages and
     * setMsgNotification replaces it with a new background-running one, and both post it under ID,
     * so each replaces the other in the status bar.
     */
    private Notification mNotification;
    private PacketListener myListener;
    private XMPPConnection conn;
    /**
     * The one notification id used for both the new-message and the background-running
     * notification, and the one cancelled in onDestroy.
     */
    private static final int ID = 0;
    private NotificationManager mNotificationManager;
    private BaseApplication application;
    private SharePreferenceUtil sp;
    private Context context;
    private PacketFilter filter;
    /**
     * Static so that the static isScreenOn can read it; it stays null until onCreate has run at
     * least once.
     */
    private static PowerManager pm;
    /**
     * Created in a field initializer while the service is constructed on the main thread, so the
     * delayed wake-lock release in controlScreen runs on the main thread.
     */
    private Handler mTimeHandler = new Handler();
    private static final int CHECK_VERSION = 1001;
    /**
     * Written by the version-check runnable on its worker thread before it signals mHandler; only
     * newVersionUrl is passed on to the dialog.
     */
    private String newVerCode;
    private String newVersionUrl;
    private String twoDimensionCodeUrl;
    private String newVersionDescription;
    /**
     * Start time of the current five-minute dedup window in handleSingleMessage; it is reset
     * together with messageList.
     */
    long curTime = System.currentTimeMillis();
    /**
     * Bodies already handled in the current window, compared by exact string equality.
     */
    List<String> messageList = new ArrayList<String>();

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound, so no binder is returned.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = MessageService.this;
        sp = new SharePreferenceUtil(MessageService.this, "saveUser");
        // Connection 0 is read once, at creation; if it is null here, getMsg attaches no listener
        // and onDestroy has nothing to remove.
        conn = XmppConnectionManager.getInstance().getConnection(0);
        mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        mNotification = new Notification();
        application = (BaseApplication) getApplicationContext();
        application.setmNotificationManager(mNotificationManager);
        // Registers for Notification_Action, which brings up the background-running notification;
        // unregistered in onDestroy.
        registerBackKeyReceiver();
        // 获取电源管理器对象
        pm = (PowerManager) context.getSystemService(POWER_SERVICE);
        // Starts MessageService itself, PingService and ReConnectService; the request for this
        // service arrives in onStartCommand without a message extra, so it only makes the service
        // started.
        startService();
        // Must come after conn is assigned above, since the listener is attached to that
        // reference.
        getMsg();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it recreates this START_STICKY service after
        // killing it, so the check is required.
        if (intent != null) {
            Log.i(TAG, "====onStartCommand==message=" + intent.getStringExtra("message"));
            String message = intent.getStringExtra("message");
            if (message != null) {
                // Intent-delivered messages go through the same dedup path as packets from the
                // listener.
                handleSingleMessage(message);
            }
        }
        return Service.START_STICKY;
    }

    /**
     * Builds a listener that accepts only Message packets and hands their bodies to
     * handleSingleMessage.
     */
    public void getMsg() {
        filter = new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class);
        myListener = new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                if (packet instanceof org.jivesoftware.smack.packet.Message) {
                    org.jivesoftware.smack.packet.Message msg = (org.jivesoftware.smack.packet.Message) packet;
                    Log.i(TAG,
                            "MessageService--接收消息-->" + msg.getFrom() + " 发送给：" + msg.getTo() + "  内容： "
                                    + msg.getBody());
                    // Null bodies and the logged-in-on-another-device notice are ignored; every
                    // other body is treated as a JSON payload.
                    if (msg.getBody() != null && !msg.getBody().contains("在其他设备登录")) {// 被其他终端踢出
                        handleSingleMessage(msg.getBody());
                    }
                }
            }
        };
        if (conn != null) {
            // The same conn and myListener pair is used by removePacketListener in onDestroy.
            conn.addPacketListener(myListener, filter);
        }
    }

    // 处理单条消息
    private synchronized void handleSingleMessage(String msg) {
        // 间隔5分钟的所有相同消息，都重新通知处理
        if ((System.currentTimeMillis() - curTime) > 5 * 60 * 1000) {
            // Synchronized because both onStartCommand and the packet listener reach it. The
            // window resets once more than 300000 ms have passed since curTime: a message arriving
            // six minutes after the window began clears the list, so a repeat of an earlier body
            // is handled again.
            messageList.clear();
            curTime = System.currentTimeMillis();
        }
        if (!messageList.contains(msg)) {// 判断一条消息是否已经被通知过，如果已经通知过就不再通知，如果没有接到过就将该条消息放到list中
            // Only the first arrival of a given body in the window reaches handleMessage; the same
            // body arriving one minute later is dropped without any log.
            messageList.add(msg);
            handleMessage(msg);
        }
    }

    /**
     * Parses msg as JSON and branches on the integer type. Any exception, such as a bad payload or
     * a missing key, ends up in the catch at the bottom, which only logs it, and steps already
     * done before the failure, such as the status-bar update, are not undone.
     */
    private void handleMessage(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            // A missing or non-integer "type" throws here, so nothing below runs.
            int type = jsonObject.getInt("type");// 消息类别：单聊：0 更新个人基本资料：3 强制更新：4
            Log.i(TAG, "接收到的消息类别：" + type);
            // Type 4 starts the lookup on a new thread because it does network I/O; the result
            // comes back through mHandler.
            if (type == 4) {
                // 新开线程进行网络访问，获取新的版本号
                new Thread(runnable).start();
            } else if (type == 3) {
                Log.i(TAG, "推送消息：更新个人资料");
                // Type 3 only broadcasts UPDATEPERSONINFO_ACTION; it shows no notification and is
                // not passed to NEWSTIPS_ACTION.
                Intent updateIntent = new Intent(Constant.UPDATEPERSONINFO_ACTION);
                sendBroadcast(updateIntent);
            } else {
                // If getIsStart is true the message goes to the status bar through handlerMsg;
                // otherwise the chat list is told by a broadcast instead.
                if (sp.getIsStart()) {
                    Constant.receivedMsg = 1;// 是否接收消息
                    // noticeInfo stays null for any type other than 0, so the notification then
                    // has no ticker or body text.
                    String noticeInfo = null;
                    Bundle bundle = new Bundle();
                    if (type == 0) {
                        noticeInfo = "3A提醒：收到新短信，请及时查看";
                    }
                    bundle.putString("noticeInfo", noticeInfo);
                    Message msg1 = new Message();
                    msg1.setData(bundle);
                    // handlerMsg was bound to the main looper when the service was constructed, so
                    // the notification code runs there whichever thread calls this.
                    handlerMsg.sendMessage(msg1);
                } else {
                    // 写单聊列表广播事件
                    Intent writeList = new Intent();
                    // Only type 0 sets an action; for other types the broadcast goes out with no
                    // action.
                    if (type == 0) {// 单聊
                        writeList.setAction("action_message");
                    }
                    sendBroadcast(writeList);
                }

                // Sent on both branches above; NewsTipsReceiver plays the message tone when it
                // sees this action.
                Intent resultIntent = new Intent(Constant.NEWSTIPS_ACTION);
                // 屏幕未点亮时，弹出会话框或点亮屏幕
                if (!isScreenOn()) {
                    System.out.println("应用是否退出=============" + Constant.isExit);
                    System.out.println("会话框是否关闭===========" + Constant.isMsgDialogClosed);
                    // 利用两个标志位，来控制弹出消息弹框功能（先看应用是否退出，若未退出，再看弹出框是否已关闭，两者同时满足的情况下，进行跳转操作）
                    if (Constant.isExit == 0 && Constant.isMsgDialogClosed == 0) {
                        System.out.println("应用未退出、会话框熄灭的");
                        // Set before the activity starts, so a second message that arrives
                        // meanwhile only wakes the screen; no new popup opens until this flag is
                        // back at 0.
                        Constant.isMsgDialogClosed = 1;
                        Intent myIntent = new Intent(MessageService.this, TempConversationActivity.class);
                        myIntent.putExtra("sendGuid", jsonObject.getString("sendGuid"));
                        myIntent.putExtra("sendName", jsonObject.getString("sendName"));
                        myIntent.putExtra("content", jsonObject.getString("content"));
                        myIntent.putExtra("num", jsonObject.getInt("num"));
                        myIntent.putExtra("sendObj", jsonObject.getInt("sendObj"));
                        myIntent.putExtra("smsGuid", jsonObject.getString("smsGuid"));
                        // NEW_TASK is required to start an activity from a service context.
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(myIntent);
                    } else {
                        System.out.println("让屏幕亮3秒后熄灭======================");
                        controlScreen();
                    }
                }
                // The same six fields as the popup intent; a missing key throws here, after the
                // notification and popup work above has already run.
                resultIntent.putExtra("sendGuid", jsonObject.getString("sendGuid"));
                resultIntent.putExtra("sendName", jsonObject.getString("sendName"));
                resultIntent.putExtra("content", jsonObject.getString("content"));
                resultIntent.putExtra("num", jsonObject.getInt("num"));
                resultIntent.putExtra("sendObj", jsonObject.getInt("sendObj"));
                resultIntent.putExtra("smsGuid", jsonObject.getString("smsGuid"));
                sendBroadcast(resultIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("MessageService", "error:" + e.getMessage());
        }
    }

    /**
     * onCreate calls this once, and it is paired with unregisterReceiver in onDestroy.
     */
    public void registerBackKeyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Notification_Action");
        registerReceiver(backKeyReceiver, intentFilter);
    }

    // 启动线程，进行网络操作
    Runnable runnable = new Runnable() {
        // Fetches the latest-version JSON and stores its four fields, then signals mHandler. If
        // the response cannot be parsed or any of the four keys is missing, newVerCode becomes
        // empty and no message is posted, so no dialog appears.
        @Override
        public void run() {
            // 1.通过网络访问获取最新的版本号
            String verjson = NetworkTool.getContent(DataConstant.HttpUrl + "SystemInfo/GetLatestVersionInfo/0");
            // 2.解析版本信息
            try {
                JSONObject obj = new JSONObject(verjson);
                newVerCode = obj.getString("version");
                newVersionUrl = obj.getString("fileUrl");
                twoDimensionCodeUrl = obj.getString("dimensionsCode");
                newVersionDescription = obj.getString("description");
                Log.i("UpdateManager", "版本号：" + newVerCode);
                Log.i("UpdateManager", "版本路径：" + newVersionUrl);
                Log.i("UpdateManager", "版本二维码路径：" + twoDimensionCodeUrl);
                Log.i("UpdateManager", "版本描述：" + newVersionDescription);

                // Sent only after all four fields are set; nothing here compares the version with
                // the installed one, so every successful lookup leads to the dialog.
                mHandler.sendEmptyMessage(CHECK_VERSION);
            } catch (Exception e) {
                newVerCode = "";
                e.printStackTrace();
            }
        }
    };
    // 定义处理逻辑
    public Handler mHandler = new Handler() {
        // Runs on the main thread and opens DialogActivity in update mode with the download URL
        // read from the shared field.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case CHECK_VERSION:// 检查版本
                    Intent dialogIntent = new Intent(MessageService.this, DialogActivity.class);
                    dialogIntent.putExtra("flag", "updateVersion");
                    dialogIntent.putExtra("newVersionUrl", newVersionUrl);
                    dialogIntent.putExtra("dialogContent", "3A幼教助手提醒：检测出有新版本");
                    // EXCLUDE_FROM_RECENTS keeps the dialog out of the recent-tasks list, and
                    // NEW_TASK is required when starting from a service.
                    dialogIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(dialogIntent);

                    mHandler.removeCallbacks(runnable);
                    break;
            }
        };
    };

    /**
     * Receives Notification_Action and replaces the status-bar entry with the background-running
     * notification.
     */
    private BroadcastReceiver backKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("Notification_Action")) {

                setMsgNotification();

            }
        }
    };

    /**
     * Increments the application-wide unread count and reposts mNotification with that count in
     * its title; for example a stored count of 2 becomes 3 and the title reads "3条新消息".
     */
    private Handler handlerMsg = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 自增消息条数
            // 状态栏设置
            int i = application.getNewMsgNum();
            Log.i("MessageService", i + "");
            i++;
            application.setNewMsgNum(i);
            int icon = R.drawable.anke_logo_notif;
            long when = System.currentTimeMillis();
            String noticeInfo = msg.getData().getString("noticeInfo");
            mNotification.icon = icon;
            mNotification.tickerText = noticeInfo;
            mNotification.when = when;
            mNotification.flags = Notification.FLAG_AUTO_CANCEL;
            // 设置振动
            mNotification.defaults |= Notification.DEFAULT_VIBRATE;
            // 设置指示灯
            mNotification.ledARGB |= 0xff0000ff;
            // The |= assignments combine with whatever is already on the reused mNotification;
            // after setMsgNotification replaces the object they start again from the new
            // notification's values.
            mNotification.ledOnMS |= 5000;
            // Drops the custom layout that setMsgNotification may have left on the object, so the
            // standard layout from setLatestEventInfo is shown.
            mNotification.contentView = null;

            Intent myIntent;
            // A tap opens MainActivity while the app is running and WelcomeActivity after it has
            // exited.
            if (Constant.isExit == 0) {
                myIntent = new Intent(MessageService.this, MainActivity.class);
            } else {
                myIntent = new Intent(MessageService.this, WelcomeActivity.class);
            }
            PendingIntent contentIntent = PendingIntent.getActivity(MessageService.this, 0, myIntent, 0);
            mNotification.setLatestEventInfo(MessageService.this, i + "条新消息", noticeInfo, contentIntent);
            Log.i(TAG, "通知栏更新");
            // Posting under ID replaces any earlier notification from this service, including the
            // background-running one.
            mNotificationManager.notify(ID, mNotification);
        }
    };

    /**
     * Builds a new notification with a custom layout that shows the app name, a
     * running-in-background text and the current HH:mm time, and posts it under ID.
     */
    private void setMsgNotification() {
        // 状态栏设置
        CharSequence tickerText = "";
        long when = System.currentTimeMillis();
        // Icon 0 and an empty ticker; the visible content comes only from the RemoteViews set
        // below.
        mNotification = new Notification(0, tickerText, when);
        mNotification.flags = Notification.FLAG_ONGOING_EVENT; // 将此通知放到通知栏的”Ongoing”
        // OR keeps FLAG_ONGOING_EVENT, so both bits are set.
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        String date = formatter.format(new Date());
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_view);
        contentView.setTextViewText(R.id.notify_name, "3A教育在线");
        contentView.setTextViewText(R.id.notify_msg, "程序正在后台运行");
        contentView.setTextViewText(R.id.notify_time, date);
        contentView.setTextColor(R.id.notify_name, getResources().getColor(R.color.white));
        contentView.setTextColor(R.id.notify_msg, getResources().getColor(R.color.white));
        contentView.setTextColor(R.id.notify_time, getResources().getColor(R.color.white));
        mNotification.contentView = contentView;
        // When no target activity has been recorded, MainActivity becomes the default and is
        // stored in the global field.
        if (Constant.ACTIVITYNAME == null) {
            Constant.ACTIVITYNAME = MainActivity.class;
        }
        Log.i(TAG, "跳转的Activity---" + Constant.ACTIVITYNAME);
        Intent intent = new Intent(this, Constant.ACTIVITYNAME);
        // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent with request code 0 for the same
        // target instead of keeping the old one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Log.i(TAG, "通知栏原型");
        mNotification.contentIntent = contentIntent;
        mNotificationManager.notify(ID, mNotification);
    }

    @Override
    public void onDestroy() {
        // Undoes onCreate: it unregisters the receiver, removes the notification and detaches the
        // listener from the conn captured at creation.
        super.onDestroy();
        System.out.println("销毁监听消息服务");
        // 应用取消息后台运行，进行取消广播操作。

        unregisterReceiver(backKeyReceiver);
        mNotificationManager.cancel(ID);
        Constant.BACK_KEY = false;
        if (conn != null) {
            conn.removePacketListener(myListener);
        }
    }

    // 判断屏幕是否点亮
    public static final boolean isScreenOn() {
        // Throws if no instance has run onCreate, because pm is assigned only there.
        return pm.isScreenOn();
    }

    // 屏幕亮2秒后灭屏
    public void controlScreen() {
        // 从PowerManager对象中获取WakeLock对象
        final PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        // 点亮屏幕
        wakeLock.acquire();
        // 2秒后由主线程释放wakelock对象,关闭屏幕
        mTimeHandler.postDelayed(new Runnable() {
            // The wake lock taken with ACQUIRE_CAUSES_WAKEUP turns the screen on dimmed; this
            // runnable releases it 2000 ms later on mTimeHandler's thread so the screen can go
            // dark again.
            @Override
            public void run() {
                // 释放wakelock, 关闭屏幕
                wakeLock.release();
            }
        }, 2000);

    }

    // 所有Socket相关的服务器全部开启
    public void startService() {
        // Starting a service that is already running only delivers another onStartCommand to it,
        // so repeated calls do not create duplicate instances.
        startService(new Intent(this, MessageService.class));
        startService(new Intent(this, PingService.class));
        startService(new Intent(this, ReConnectService.class));
    }

    // 所有Socket相关的服务器全部关闭（type参数区分，在断网情况下，关闭无需关闭重连服务）
    public void stopService(int type) {
        stopService(new Intent(this, MessageService.class));
        stopService(new Intent(this, PingService.class));
        // type 1 also stops ReConnectService; any other value leaves it running so it can
        // reconnect once the network returns.
        if (type == 1) {
            stopService(new Intent(this, ReConnectService.class));
        }
    }
}
