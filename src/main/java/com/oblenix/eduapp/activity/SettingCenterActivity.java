/*
 * Shows the settings screen, where rows open other screens, two checkboxes and a switch store
 * notification and image preferences, one row starts an update check, and two rows confirm log out
 * or exit through dialogs. The notification mode is one int from 0 to 3 built from the checkboxes,
 * vibrate adding 1 and sound adding 2; the image switch stores 1 or 0. Log out clears the local
 * database, this account, the chat connection and all preferences except the image and tone
 * settings, then calls the application exit helper and opens the login screen.
 */
package com.oblenix.eduapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenix.eduapp.application.ExitApplication;
import com.oblenix.eduapp.db.AccountDB;
import com.oblenix.eduapp.manager.UpdateManager;
import com.oblenix.eduapp.manager.XmppConnectionManager;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DBUtil;
import com.oblenix.eduapp.util.DialogUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.VersionConfig;
import com.oblenix.eduapp.view.SwitchView;

import java.io.File;

/**
 * 设置中心
 * 
 * @ClassName: SettingCenterActivity
 */
public class SettingCenterActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private Button btn_back;
	private RelativeLayout updateAccount, updatePwd, uploadVersion,
			feedbackLayout, help, about, logout, changeAccount;
	private LinearLayout voiceTypeLayout, msg_voice;// 消息设置
	private Button exit;// 退出应用
	/**
	 * Made visible and handed to UpdateManager when an update check starts.
	 */
	private ProgressBar uploadProgress;
	private UpdateManager updateManager;
	private TextView currentVersion;
	private SharePreferenceUtil sp;
	private CheckBox vibrateCK, musicCK;
	private DBUtil dbUtil;
	private AccountDB accountDB;
	private SwitchView isShowImageView;
	private ImageView voiceImgArrow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingcenter);
		// Must come before initView, which reads stored settings to set the controls.
		sp = getSharePreferenceUtil();
		initView();
		initData();
	}

	/** 初始化控件视图 */
	public void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		updateAccount = (RelativeLayout) findViewById(R.id.updateAccount);
		updatePwd = (RelativeLayout) findViewById(R.id.updatePwd);
		uploadVersion = (RelativeLayout) findViewById(R.id.uploadVersion);
		uploadProgress = (ProgressBar) findViewById(R.id.uploadProgress);
		currentVersion = (TextView) findViewById(R.id.currentVersion);
		feedbackLayout = (RelativeLayout) findViewById(R.id.feedbackLayout);
		about = (RelativeLayout) findViewById(R.id.about);
		help = (RelativeLayout) findViewById(R.id.help);
		msg_voice = (LinearLayout)findViewById(R.id.msg_voice);
		voiceTypeLayout = (LinearLayout) findViewById(R.id.voiceTypeLayout);
		isShowImageView = (SwitchView) findViewById(R.id.imgShowSwitchview);
		voiceImgArrow = (ImageView) findViewById(R.id.voiceImgArrow);
		vibrateCK = (CheckBox) findViewById(R.id.vibrateCK);
		musicCK = (CheckBox) findViewById(R.id.musicCK);
		logout = (RelativeLayout) findViewById(R.id.logout);
		changeAccount = (RelativeLayout) findViewById(R.id.changeAccount);
		exit = (Button) findViewById(R.id.exit);
		feedbackLayout.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		updateAccount.setOnClickListener(this);
		updatePwd.setOnClickListener(this);
		uploadVersion.setOnClickListener(this);
		logout.setOnClickListener(this);
		changeAccount.setOnClickListener(this);
		exit.setOnClickListener(this);
		about.setOnClickListener(this);
		help.setOnClickListener(this);
		msg_voice.setOnClickListener(this);
		vibrateCK.setOnCheckedChangeListener(this);
		musicCK.setOnCheckedChangeListener(this);
		// Stores 1 when opened and 0 when closed; initView later sets the switch from the same
		// value.
		isShowImageView.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(boolean open) {
				if (open) {
					sp.setIsShowPic(1);
				} else {
					sp.setIsShowPic(0);
				}
			}
		});
		// 设置消息提示方式
		if (sp.getMsgTone() == 0) {
			vibrateCK.setChecked(false);
			musicCK.setChecked(false);
		}
		if (sp.getMsgTone() == 1) {
			vibrateCK.setChecked(true);
			musicCK.setChecked(false);
		}
		if (sp.getMsgTone() == 2) {
			vibrateCK.setChecked(false);
			musicCK.setChecked(true);
		}
		if (sp.getMsgTone() == 3) {
			vibrateCK.setChecked(true);
			musicCK.setChecked(true);
		}
		isShowImageView.setSwitchStatus(sp.getIsShowPic() == 1 ? true : false);
		currentVersion.setText("当前版本 V " + VersionConfig.getVerName(context));

	}

	/** 初始化数据 */
	public void initData() {
		// Used only by logOut to clear the database and remove the account.
		dbUtil = new DBUtil(context);
		accountDB = new AccountDB(context);
	}

	/** 按钮响应事件 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// -1 is the value of Activity.RESULT_OK.
			setResult(-1);
			finish();
			break;
		case R.id.updateAccount:
			startActivity(new Intent(context, UpdateAccountActivity.class));
			break;
		
		case R.id.updatePwd:
			startActivity(new Intent(context, UpdatePwdActivity.class));
			break;
		case R.id.msg_voice:
			// Toggles the tone options panel and swaps the arrow icon to match.
			if (voiceTypeLayout.getVisibility() == View.GONE) {
				voiceTypeLayout.setVisibility(View.VISIBLE);
				voiceImgArrow.setImageResource(R.drawable.arrowdown);
			} else {
				voiceTypeLayout.setVisibility(View.GONE);
				voiceImgArrow.setImageResource(R.drawable.arrowright);
			}

			break;
		case R.id.feedbackLayout:
			context.startActivity(new Intent(context,
					ProductForumActivity.class));
			break;
		case R.id.uploadVersion:
			// Static flag shared across screens: only 0 starts a check, while 1 and 2 show a
			// toast. This class only ever sets it to 1.
			if (Constant.downloadVersionFlag == 0) {
				Constant.downloadVersionFlag = 1;
				uploadProgress.setVisibility(View.VISIBLE);
				uploadProgress.setProgress(0);
				updateManager = new UpdateManager(context, uploadProgress, 1);
				try {
					updateManager.getServerVerCode();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else if (Constant.downloadVersionFlag == 1) {
				showToast("正在检测新版本,暂时不能重复操作");
			} else if (Constant.downloadVersionFlag == 2) {
				showToast("正在下载新版本,暂时不能重复操作");
			}

			break;
		case R.id.about:
			Intent aboutIntent = new Intent();
			aboutIntent.setClass(context, AboutActivity.class);
			startActivity(aboutIntent);
			break;
		case R.id.help:
			Intent helpIntent = new Intent();
			helpIntent.setClass(context, HelpActivity.class);
			startActivity(helpIntent);
			break;
		case R.id.changeAccount:
			startActivity(new Intent(context, ChangeAccountActivity.class));
			break;
		case R.id.logout:
			isLogOut(R.string.logoutinfo);
			break;
		case R.id.exit:
			isExit(R.string.menu_exit);
			break;

		}

	}

	/**
	 * 注销时执行的方法
	 */
	public void logOut() {
		// 清除未读消息的值
		Constant.receivedMsg = 0;
		// 清空本地数据库
		dbUtil.delTable();
		// 删除当前账号
		accountDB.deleteBy(sp.getGuid());
		// 停止服务
		stopService();
		// 关闭连接
		if (XmppConnectionManager.getInstance().getConnection(0) != null) {
			XmppConnectionManager.getInstance().closeConnection();
		}
		// Both settings are read before clear so they can be written back into the fresh
		// preferences.
		int isShowPic = sp.getIsShowPic();
		int msgTone = sp.getMsgTone();
		sp.clear();
		// Also deletes the saveUser.xml preference file from the app's shared_prefs folder, if
		// present.
		File mySharedPreferencesFile = new File("/data/data/"
				+ getPackageName().toString() + "/shared_prefs",
				"saveUser.xml"); // 定义文件名和绝对路径
		if (mySharedPreferencesFile.exists()) {
			mySharedPreferencesFile.delete(); // 删除指定文件
		}
		// Fetched again after clear and the file deletion, then first-run and start flags are set
		// false and the two kept settings restored.
		sp = getSharePreferenceUtil();
		sp.setIsFirst(false);
		sp.setIsStart(false);
		sp.setIsShowPic(isShowPic);
		sp.setMsgTone(msgTone);
		// Set before the exit helper runs, and the login screen is started after it.
		Constant.isLogOut = 1;
		ExitApplication.getInstance().exit();
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	/** 设置消息提示方式的监听方法 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The four checks are exclusive, so each change writes one value: vibrate on and sound off
		// gives 1, both on give 3.
		if (vibrateCK.isChecked() == false && musicCK.isChecked() == false) {
			sp.setMsgTone(0);
		}
		if (vibrateCK.isChecked() == true && musicCK.isChecked() == false) {
			sp.setMsgTone(1);
		}
		if (vibrateCK.isChecked() == false && musicCK.isChecked() == true) {
			sp.setMsgTone(2);
		}
		if (vibrateCK.isChecked() == true && musicCK.isChecked() == true) {
			sp.setMsgTone(3);
		}

	}

	/** 屏幕触控监听 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/** 注销提示框 */
	public void isLogOut(int msg) {
		// Confirming runs logOut and then dismisses; cancelling only dismisses.
		DialogUtil.Builder builder = new DialogUtil.Builder(context);
		builder.setTitle("提示");
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				logOut();
				dialog.cancel();
			}
		});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	/** 退出提示框 */
	@Override
	public void isExit(int msg) {
		DialogUtil.Builder builder = new DialogUtil.Builder(context);
		builder.setTitle("提示");
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Clears receiveMsgFlag and sets isExit before calling the application exit
				// helper.
				Constant.receiveMsgFlag = 0;
				Constant.isExit = 1;
				ExitApplication.getInstance().exit();
				dialog.cancel();
			}
		});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
