/*
 * Login screen. It sends the account and password to HandlerThreads.UserInfoThread and handles the
 * result codes in userHandler. On success it saves the account to AccountDB, opens MainActivity
 * and finishes. Saved accounts fill a dropdown popup: choosing one fills both fields, and each
 * row's delete button removes it through the adapter. A version check also starts on create, and
 * the password-visibility choice is kept in SharePreferenceUtil so it survives restarts.
 */
package com.oblenix.eduapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.adapter.AbstractSpinerAdapter;
import com.oblenix.eduapp.adapter.CustemSpinerAdapter;
import com.oblenix.eduapp.db.AccountDB;
import com.oblenix.eduapp.entity.LoginAccount;
import com.oblenix.eduapp.manager.UpdateManager;
import com.oblenix.eduapp.service.HandlerThreads;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.VersionConfig;
import com.oblenix.eduapp.view.AccountSpinerPopWindow;

import java.util.Date;

public class LoginActivity extends BaseActivity implements View.OnKeyListener, AbstractSpinerAdapter.IOnItemSelectListener {
	private EditText loginAccount, loginPwd;
	private Button btn_login, btn_help, btn_autoFind;
	private TextView versonTV;
	private SharePreferenceUtil sp;
	private AccountDB accountDB; 
	private String TAG = LoginActivity.class.getSimpleName();
	private ImageView pwdShow, accountArrow;
	private LinearLayout accountLayout;
	private AbstractSpinerAdapter mAdapter;
	private com.oblenix.eduapp.view.AccountSpinerPopWindow mSpinerPopWindow;
	private View.OnClickListener myListener;
	private UpdateManager updateManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// sp and accountDB must exist before initView, which reads both to set up the dropdown and
		// the password mode.
		sp = getSharePreferenceUtil();
		accountDB = new AccountDB(context);
		initView();
		// 检查版本
		checkVerson();
		// 退出系统，将登陆信息带出
		String flag = getIntent().getStringExtra("flag");
		// When the user arrives after leaving the current account, the stored account and password
		// are filled back in.
		if (flag != null && flag.equals("exitCurAccount")) {
			loginAccount.setText(sp.getAccount());
			loginPwd.setText(sp.getInputPassword());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public void initView() {
		loginAccount = (EditText) findViewById(R.id.login_account);
		loginPwd = (EditText) findViewById(R.id.login_pwd);
		btn_login = (Button) findViewById(R.id.btnlogin);
		btn_help = (Button) findViewById(R.id.loginHelp);
		btn_autoFind = (Button) findViewById(R.id.autoFind);
		versonTV = (TextView) findViewById(R.id.versonTV);
		pwdShow = (ImageView) findViewById(R.id.pwdShow);
		accountArrow = (ImageView) findViewById(R.id.accountArrow);
		accountLayout = (LinearLayout) findViewById(R.id.accountLayout);

		loginAccount.setOnKeyListener(this);
		loginPwd.setOnKeyListener(this);
		btn_login.setOnClickListener(new ClickListener());
		btn_help.setOnClickListener(new ClickListener());
		btn_autoFind.setOnClickListener(new ClickListener());
		btn_help.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		btn_autoFind.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		versonTV.setText("Android V" + VersionConfig.getVerName(context));
		pwdShow.setOnClickListener(new ClickListener());
		accountArrow.setOnClickListener(new ClickListener());

		mAdapter = new CustemSpinerAdapter(this);
		// The dropdown is filled once, at creation, from every stored account.
		mAdapter.refreshData(accountDB.getAllAccount(), 0);
		mSpinerPopWindow = new AccountSpinerPopWindow(this);
		mSpinerPopWindow.setAdatper(mAdapter);
		mSpinerPopWindow.setItemListener(this);

		// Relies on each delete view carrying its row position as an Integer tag.
		myListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				switch (v.getId()) {
				case R.id.delBtn:
					mAdapter.delItem(position, accountDB);
					break;

				default:
					break;
				}
			}
		};
		mAdapter.setOnClickListener(myListener);

		// Restores the saved visibility: 1 shows the password as plain text, any other value masks
		// it.
		if (sp.getIsPwdShow() == 1) {
			pwdShow.setImageResource(R.drawable.eyes_blue);
			loginPwd.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
		} else {
			pwdShow.setImageResource(R.drawable.eyes_gray);
			loginPwd.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		}
	}

	@SuppressLint("NewApi")
	public void login() {
		String accountValue = loginAccount.getText().toString();
		String pwd = loginPwd.getText().toString();
		// Both fields must be non-empty. The password is saved to sp before the request because
		// the success branch reads sp.getInputPassword() when it stores the account.
		if (!TextUtils.isEmpty(accountValue) && !TextUtils.isEmpty(pwd)) {
			sp.setInputPassword(pwd);
			progressShow("登录中...");
			new HandlerThreads.UserInfoThread(context, userHandler,
					accountValue, pwd).start();
		} else {
			showToast("账号密码不能为空");
		}
	}

	Handler userHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			// Progress is dismissed for every message, including codes not listed below.
			progressDismiss();
			switch (msg.what) {
			// 登录成功
			case 100:
				// tempLoginPoint is the login bonus. It is shown once and reset to 0 so a later
				// login does not repeat it.
				if (Constant.tempLoginPoint > 0) {
					showToastLong("登录成功，奖励" + Constant.tempLoginPoint
							+ "积分");
					Constant.tempLoginPoint = 0;
				}
				// With more than two saved accounts, deleteByLoginTime runs before the insert. For
				// example, with 3 stored it deletes and then adds one.
				if (accountDB.getAllAccount().size() > 2) {
					accountDB.deleteByLoginTime();
				}
				// Guid, account and image are read from sp after login, and the current time in
				// milliseconds is stored as the login time.
				accountDB.insert(new LoginAccount(sp.getGuid(), sp.getAccount(),
						sp.getInputPassword(), sp.getImg(),
						(new Date()).getTime()));
				Intent loginIntent = new Intent(context, MainActivity.class);
				startActivity(loginIntent);
				finish();
				break;
			case -1:
				progressDismiss();
				showToast("请检查账号密码是否正确");
				break;
			case -2:
				progressDismiss();
				showToast("请检查网络是否正常");
				break;
			case -3:
				progressDismiss();
				showToast("服务端异常,稍后退出重试");
				break;
			case -4:
				progressDismiss();
				showToast("未授权");
				break;
			case -5:
				progressDismiss();
				showToast("禁止访问");
				break;
			case -6:
				progressDismiss();
				showToast("未知异常,请重试");
				break;
			}

			// After any code, a "LoginError" string in the message's Bundle is also shown as a
			// toast.
			if (msg.getData() != null) {
				String LoginError = msg.getData().getString("LoginError");
				if (!TextUtils.isEmpty(LoginError)) {
					showToast(LoginError);
				}
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Back is routed to isExit with a warning message instead of closing at once.
		isExit(R.string.warn_msg_exit);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean flag = false;
		// Enter in either field submits. Only ACTION_DOWN counts, so one key press, which sends
		// both down and up events, starts a single login, and returning true consumes it.
		if (KeyEvent.KEYCODE_ENTER == keyCode
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			login();
			flag = true;
		}
		return flag;
	}

	/**
	 * Holds no state, so the separate instances set on each view all behave the same, choosing
	 * what to do by view id.
	 */
	public class ClickListener implements View.OnClickListener {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 点击登录按钮
			case R.id.btnlogin:
				login();
				break;
			// 点击登录帮助按钮
			case R.id.loginHelp:
				startActivity(new Intent(context, LoginHelpActivity.class));
				break;
			case R.id.autoFind:
				startActivity(new Intent(context,
						LoginHelpAutoFindActivity.class));
				break;
			case R.id.pwdShow:
				// Toggles the stored value between 0 and 1 and switches the masking and icon to
				// match.
				if (sp.getIsPwdShow() == 0) {
					loginPwd.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
					sp.setIsPwdShow(1);
					pwdShow.setImageResource(R.drawable.eyes_blue);
				} else {
					loginPwd.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					sp.setIsPwdShow(0);
					pwdShow.setImageResource(R.drawable.eyes_gray);
				}
				break;
			case R.id.accountArrow:
				showSpinWindow();
				break;
			default:
				break;
			}
		}
	}

	public void checkVerson() {
		// Sets downloadVersionFlag to 1 before the check. An InterruptedException from
		// getServerVerCode is only printed and does not stop the screen.
		Constant.downloadVersionFlag = 1;
		updateManager = new UpdateManager(context,
				null, 0);
		try {
			updateManager.getServerVerCode();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private void showSpinWindow() {
		Log.e("", "showSpinWindow");
		// Makes the popup as wide as the account row and drops it below that row.
		mSpinerPopWindow.setWidth(accountLayout.getWidth());
		mSpinerPopWindow.showAsDropDown(accountLayout);
	}

	@Override
	public void onItemClick(int pos) {
		// Fills both fields from the chosen saved account; the user still has to press login.
		loginAccount.setText(mAdapter.getItem(pos).getAccount());
		loginPwd.setText(mAdapter.getItem(pos).getPwd());
	}
}
