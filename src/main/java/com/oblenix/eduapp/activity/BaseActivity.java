/*
 * Common base for the app's screens. On creation the activity adds itself to ExitApplication's
 * list, builds a preference helper over the "saveUser" store and prepares one reusable loading
 * dialog; on destroy it leaves the list, cancels OkHttp requests tagged with itself and resets
 * Constant.SpinnerItemPosition. onResume and onStop keep a background flag in the preferences:
 * resume clears it, the notification with id 0 and the application's new-message count, while stop
 * broadcasts "Notification_Action" and sets the flag once isAppOnForeground reports the process is
 * no longer foreground. Subclasses also get helpers to start and stop the messaging services, show
 * toasts, AppMsg banners, list dialogs and an exit prompt, and to cap EditText length.
 */
package com.oblenix.eduapp.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.oblenix.eduapp.application.ExitApplication;
import com.oblenix.eduapp.manager.XmppConnectionManager;
import com.oblenix.eduapp.service.ConnListenerService;
import com.oblenix.eduapp.service.MessageService;
import com.oblenix.eduapp.service.PingService;
import com.oblenix.eduapp.service.ReConnectService;
import com.oblenix.eduapp.service.UploadImgServiceSecond;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DialogListUtil;
import com.oblenix.eduapp.util.DialogListUtil_UnClick;
import com.oblenix.eduapp.util.DialogUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.devspark.appmsg.AppMsg;
import com.lzy.okhttputils.OkHttpUtils;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.XMPPConnection;

public class BaseActivity extends Activity{

	/**
	 * Taken from the runtime class, so each subclass logs under its own simple name.
	 */
	protected String TAG = getClass().getSimpleName();
	/**
	 * Used as the Context for dialogs, toasts and service intents; onCreate sets it to this again.
	 */
	protected Context context = this;

	// 数据的状态
	public static final int DIET_OK = 0; // 正常
	public static final int DIET_EMPTY = 1; // 为空
	public static final int DIET_ERR = 2; // 得到的数据为空
	public static final int DIET_REFRESH = 3; // 刷新数据

	public static final int DIET_EMPTY_REFRESH = 4; // 数据为空的刷新
	public static final int DIET_LOADING = 5; // 数据加载中

	// 显示Dialog
	private Dialog mDialog;

	// 在Activity间传递数据的sp
	public SharePreferenceUtil sp = null;

	// 控制Toast情况
	private long lastShowToastTime = System.currentTimeMillis();
	/**
	 * Set in onCreate and dereferenced in onResume, so it relies on onCreate running first.
	 */
	private BaseApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// 把所有activity放到队列中，用来做退出操作
		ExitApplication.getInstance().addActivity(this);
		context = this;
		sp = new SharePreferenceUtil(this, "saveUser");

		// The cast holds only if the manifest names BaseApplication as the application class;
		// otherwise it throws ClassCastException.
		application = (BaseApplication) getApplicationContext();
		// =========加载对话框模块
		mDialog = new AlertDialog.Builder(context).create();
		// This one dialog is shared by progressShow, progressDismiss and progressCanBackDismiss
		// for the activity's whole life.
		mDialog.setCanceledOnTouchOutside(false);// 设置Dialog点击外侧不消失
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 回到前台，标记不在后台
		getSharePreferenceUtil().setIsStart(false);
		// The manager is only present after something calls setmNotificationManager on the
		// application; while it is null neither the notification nor the message count is reset.
		NotificationManager manager = application.getmNotificationManager();
		if (manager != null) {
			//清除notification通知栏上的消息
			manager.cancel(0);
			//用来标识当前有无离线消息
			application.setNewMsgNum(0);
		}
	}

	public Context getContext() {
		return context;
	}

	public SharePreferenceUtil getSharePreferenceUtil() {
		return sp;
	}
	/**
	 * 启动所有服务
	 */
	public void startService() {
		// 消息服务
		this.startService(new Intent(context, MessageService.class));
		// 发送心跳包
		this.startService(new Intent(context, PingService.class));
		// 重新连接
		this.startService(new Intent(context, ReConnectService.class));
		// 监听连接状态
		this.startService(new Intent(context, ConnListenerService.class));
	}

	/**
	 * 停止所有服务
	 */
	public void stopService() {
		// 消息服务
		this.stopService(new Intent(context, MessageService.class));
		// 发送心跳包
		this.stopService(new Intent(context, PingService.class));
		// 重新连接
		this.stopService(new Intent(context, ReConnectService.class));
		// 监听连接状态
		this.stopService(new Intent(context, ConnListenerService.class));
		// 上传图片服务
		this.stopService(new Intent(context, UploadImgServiceSecond.class));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onStop also runs when moving between this app's own activities, so the background flag
		// is set only when this app's process is no longer in the foreground.
		if (!isAppOnForeground(this)) {
			// app 进入后台
			sendBroadcast(new Intent("Notification_Action"));
			// When Constant.isLogOut is 1 the background flag is left as it was, so a logout does
			// not mark the app as backgrounded.
			if (Constant.isLogOut == 1) {
				//是否从后台切到前台
			} else {
				sp.setIsStart(true);//true表示在后台
			}

		}
	}

	@Override
	protected void onDestroy() {
		//清除所有请求
		if (ExitApplication.getInstance().getActivityList().contains(this))
			ExitApplication.getInstance().removeActivity(this);
		// Requests issued with this activity as tag are cancelled so their callbacks do not reach
		// a destroyed screen.
		OkHttpUtils.getInstance().cancelTag(this);
		//spinner默认选第一个
		Constant.SpinnerItemPosition = 0;
		super.onDestroy();
	}


	/**
	 * 判断当前应用程序处于前台还是后台
	 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

		if (appProcesses == null) {
			return false;
		} else {
			// The app counts as foreground when its process is listed with foreground
			// importance. A null list returns false.
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				// Matching is by exact process name, so only the process named after the package
				// counts; a secondary process such as "pkg:remote" never makes this return true.
				if (packageName.equals(appProcess.processName)
						&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
			return false;
		}
	}

	// 退出确认提示框
	public void isExit(int msg) {
		DialogUtil.Builder builder = new DialogUtil.Builder(context);
		builder.setTitle("提示");
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Confirming marks the exit in the preferences, closes the XMPP connection only if
				// getConnection(0) returns one, then finishes every activity that ExitApplication
				// tracks.
				sp.setIsExit(true);
				XMPPConnection conn = XmppConnectionManager.getInstance()
						.getConnection(0);
				if (conn != null) {
					System.out.println("与服务器的连接不为空");

					XmppConnectionManager.getInstance().closeConnection();
				}
				ExitApplication.getInstance().exit();
				dialog.cancel();

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	public void showNetworkUnavaliableToast() {
		Toast toast = Toast.makeText(context, "网络无连接", 5000);
		// Centered like the other toast helpers; the text is fixed to the no-network message.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public void showToast(String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	public void showToastLong(String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	/**
	 * The layout is set after show(), since an AlertDialog installs its own content when it is
	 * first shown and would override an earlier setContentView; a null or empty msg keeps the
	 * layout's own text.
	 */
	public void progressShow(String msg) {
		// Dialog中添加进度的动画
		mDialog.show();
		mDialog.setContentView(R.layout.loading_process_dialog_anim);
		TextView tv = (TextView) mDialog.findViewById(R.id.loading_process_dialog_text);
		if (msg != null && msg.length() > 0) {
			tv.setText(msg);
			tv.invalidate();
		}
	}

	public void progressDismiss() {
		// 关闭进度对话框
		mDialog.dismiss();
	}

	/**
	 * AppMsg显示内容
	 * @param num  0,提示内容； 1：确定内容：；2：信息内容
	 * @param msg
	 */
	public void showAppMsg(int num, String msg) {
		// Values 0, 1 and 2 choose alert, confirm and info, and num is also used as the priority;
		// e.g. showAppMsg(1, "ok") shows a confirm banner with priority 1. Any other num leaves
		// style null when passed to makeText.
		AppMsg appMsg = null;

		AppMsg.Style style = null;
		switch (num) {
			case 0:
				style = AppMsg.STYLE_ALERT;
				break;
			case 1:
				style = AppMsg.STYLE_CONFIRM;
				break;
			case 2:
				style = AppMsg.STYLE_INFO;
				break;
		}
		appMsg = AppMsg.makeText(this, msg, style);
		appMsg.setPriority(num);
		appMsg.show();
	}

	/**
	 * 设置可点选的对话框 ，数据源提供 ，设置取消事件
	 * @param goDatas   数据源
	 * @param flagStr   提示标志
	 * @param flagView  点选对象
	 */
	public void dialogList(List<Map<String, String>> goDatas, String flagStr, final View flagView,Context context) {
		// Cancelling closes the dialog and sets flagView's background to color 0, which is
		// transparent. The builder gets the dialog and the flag only after show().
		DialogListUtil.Builder builder = new DialogListUtil.Builder(context);
		builder.setTitle("提示");
		builder.setMessage(goDatas);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				if (flagView!=null){
					flagView.setBackgroundColor(0);
				}
			}
		});
		builder.create().show();
		builder.setDialog(builder);
		builder.setFlag(flagStr, flagView);


	}
	/**
	 * 设置不可点选的对话框 ，数据源提供 ，设置取消事件
	 * @param goDatas   数据源
	 * @param titileStr   标题
	 */
	public void dialogListUnClick(List<Map<String, String>> goDatas, String titileStr,Context context) {
		// Same list dialog as dialogList but without a flag view, so cancelling only closes it.
		DialogListUtil_UnClick.Builder builder = new DialogListUtil_UnClick.Builder(context);
		builder.setTitle(titileStr);
		builder.setMessage(goDatas);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * 输入字数控制(文字和表情)
	 * @param titleView
	 * @param count
	 */
	public void editWordsLimit(final EditText titleView, final int count) {
		// The watcher counts each "=i<1–3 digits>.png=" emoji token as two characters; when the
		// counted length exceeds count it trims text at the cursor and shows a throttled toast.
		titleView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				titleTemp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = titleView.getSelectionStart();
				editEnd = titleView.getSelectionEnd();
				// 表情按两个字计算
				String titleStr = titleView.getText().toString().replaceAll("=i[0-9]{1,3}.png=", "..");
				if (titleStr.length() > count) {
					//此处判断1秒内只弹出一次toast
					long curShowToastTime = System.currentTimeMillis();
					// At most one toast per 1000 ms; because lastShowToastTime starts at
					// construction time, a limit hit within the first second after the activity is
					// built shows no toast.
					if(curShowToastTime-lastShowToastTime>1000){
						showToast("限制"+count+"字以内");
						lastShowToastTime = curShowToastTime;
					}
					Log.e(TAG,"dev======start="+(editStart)+"======end="+(editEnd));
					// Removes the character before the cursor together with any selected text;
					// editing s and then calling setText both run text-change callbacks again on
					// this watcher.
					s.delete(editStart-1, editEnd);
					int tempSelection = editStart;
					titleView.setText(s);
					titleView.setSelection(tempSelection);
				}


			}
		});

	}

	/**
	 * 失去焦点时，关闭软键盘
	 *
	 * @param editText
	 */
	public void disappearKeyBoard(final EditText editText) {
		// Once the field loses focus the keyboard attached to its window is hidden.
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					editText.clearFocus();
					InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				}
			}
		});
	}

	/**
	 * progressDialog设置返回键能否关闭提示框
	 */
	public void progressCanBackDismiss(boolean isCan){
		// Only acts while the dialog is showing; when the dialog is hidden the call does nothing.
		if(mDialog!=null && mDialog.isShowing()){
			mDialog.setCancelable(isCan);
		}
	};

	/**
	 * Shared by every watcher that editWordsLimit installs in this activity; each afterTextChanged
	 * overwrites them before reading.
	 */
	private int editStart;
	private int editEnd;
	private CharSequence titleTemp;

	// 长按消息
	public class LongClickListener implements android.view.View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			// Every branch returns false, so the long click is never consumed and other long-press
			// handling on the view still runs.
			switch (v.getId()) {
			case R.id.message:
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clip.getText();
				break;

			default:

				break;
			}

			return false;
		}

	}

}
