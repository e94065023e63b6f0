/*
 * Lists the saved login accounts from AccountDB and lets the user switch to one, delete one, or
 * leave the current account. If the table is empty, the current account from sp is inserted first,
 * so the list always has at least one row. Tapping a row starts a UserInfoThread with that row's
 * credentials, and its result code comes back through userHandler. Code 100 records the login
 * time, tears down the service, the XMPP connection and the tables, then opens MainActivity. A
 * GestureDetector fed from dispatchTouchEvent sets flingState on horizontal flings, and
 * onItemClick reads it to decide whether a tap logs in, reveals a delete button, or only resets.
 */
package com.oblenix.eduapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.adapter.AccountListAdapter;
import com.oblenix.eduapp.application.ExitApplication;
import com.oblenix.eduapp.db.AccountDB;
import com.oblenix.eduapp.entity.LoginAccount;
import com.oblenix.eduapp.manager.XmppConnectionManager;
import com.oblenix.eduapp.service.HandlerThreads;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DBUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.revise.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 切换账号界面
 */
public class ChangeAccountActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, GestureDetector.OnGestureListener {

	private AccountListAdapter adapter;

	private DBUtil dbUtil;
	private SharePreferenceUtil sp;
	private AccountDB accountDB;
	private ListView accountListView;
	private Button btn_back, btn_exitCurAccount;
	/**
	 * initData replaces this with the list from accountDB and hands it to the adapter, so removing
	 * from it and calling notifyDataSetChanged updates the rows.
	 */
	private List<LoginAccount> accountList = new ArrayList<LoginAccount>();
	private GestureDetector gd;
	/**
	 * Set on every row tap and read later by userHandler on code 100 to find whose login time to
	 * update.
	 */
	private int clickPosition;
	
	/**
	 * Written by onFling and read by onItemClick; a tap resets it to FLING_CLICK only in the
	 * FLING_RIGHT case or once a delete button is shown.
	 */
	private final char FLING_CLICK = 0;
	private final char FLING_LEFT = 1;
	private final char FLING_RIGHT = 2;
	private char flingState = FLING_CLICK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingcenter_changeaccount);
		initView();
		initData();

	}

	public void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_exitCurAccount = (Button) findViewById(R.id.exitCurAccount);
		accountListView = (ListView) findViewById(R.id.accountList);
		// The activity is its own gesture listener and gets its events through dispatchTouchEvent
		// below.
		gd = new GestureDetector(this);
		btn_back.setOnClickListener(this);
		btn_exitCurAccount.setOnClickListener(this);
		accountListView.setOnItemClickListener(this);
	}

	public void initData() {
		sp = getSharePreferenceUtil();
		dbUtil = new DBUtil(context);
		accountDB = new AccountDB(context);
	
		accountList = accountDB.getAllAccount();
		// For example, on first use the table is empty, so the account in sp is saved with the
		// current time and the list is reloaded with that one row.
		if (accountList.size() == 0) {
			accountDB.insert(new LoginAccount(sp.getGuid(), sp.getAccount(), sp
					.getInputPassword(), sp.getImg(), new Date().getTime()));
			accountList = accountDB.getAllAccount();
		}
		adapter = new AccountListAdapter(context, accountList, sp);
		accountListView.setAdapter(adapter);
	}

	@SuppressLint("NewApi")
	Handler userHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				adapter.notifyDataSetChanged();
				progressDismiss();

				// 更新账户登录时间
				accountDB.update(new Date().getTime(),
						adapter.getItem(clickPosition).getGuid());

				if (Constant.tempLoginPoint > 0) {
					showToastLong("登录成功，奖励" + Constant.tempLoginPoint + "积分");
					// Cleared after it is shown, so a later login does not repeat the bonus
					// message.
					Constant.tempLoginPoint = 0;
				}
				// Teardown runs in the same order as the exit path in onClick: stop the service,
				// close the connection if one exists, clear the tables, call changeAccount, then
				// open the next screen.
				stopService();
				if (XmppConnectionManager.getInstance().getConnection(0) != null) {
					XmppConnectionManager.getInstance().closeConnection();
				}
				dbUtil.delTable();
				ExitApplication.getInstance().changeAccount();
				Intent itt = new Intent(context, MainActivity.class);
				startActivity(itt);
				finish();
				break;
			// Negative codes and 0 (the server's refusal, its message as "LoginError") are login
			// failures; each one only hides the progress and shows its message.
			case -1:
				progressDismiss();
				showToast("账号密码错误");
				break;
			case -2:
				progressDismiss();
				showToast("网络异常");
				break;
			case -3:
				progressDismiss();
				showToast("服务端异常");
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
				showToast("未知异常");
				break;
			case 0:
				progressDismiss();
				showToast(msg.getData().getString("LoginError"));
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.exitCurAccount:
			stopService();
			if (XmppConnectionManager.getInstance().getConnection(0) != null) {
				XmppConnectionManager.getInstance().closeConnection();
			}
			dbUtil.delTable();
			ExitApplication.getInstance().changeAccount();
			Intent itt = new Intent(context, LoginActivity.class);
			itt.putExtra("flag", "exitCurAccount");
			startActivity(itt);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
		Log.v("MY_TAG", "onItemClick: state=" + flingState + ", pos=" + pos);
		clickPosition = pos;
		switch (flingState) {
		case FLING_CLICK:
			ToastUtil.showToast(context, "正在切换账号...");
			new HandlerThreads.UserInfoThread(context, userHandler,
					adapter.getItem(pos).getAccount(),
					adapter.getItem(pos).getPwd()).start();
			break;
		case FLING_LEFT:
			// The account matching sp.getAccount() never gets a delete button, and flingState
			// stays FLING_LEFT, so the next tap is handled as a left fling too.
			if (!adapter.getItem(pos).getAccount().equals(sp.getAccount())) {
				// child views are indexed from the first visible row
				Button delBtn = (Button)accountListView.getChildAt(pos - accountListView.getFirstVisiblePosition()).findViewById(R.id.delBtn);
				delBtn.setVisibility(View.VISIBLE);
				flingState = FLING_CLICK;
				// The listener captures pos from this tap, removes the DB row by guid, then
				// removes the list entry at that index.
				delBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						accountDB.deleteBy(adapter.getItem(pos).getGuid());
						accountList.remove(pos);
						adapter.notifyDataSetChanged();
					}
				});
			}
			break;
		case FLING_RIGHT:
			flingState = FLING_CLICK;
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the detector before normal dispatch, so flings over the list are
		// seen; its return value is ignored, so list taps and scrolling still work.
		gd.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.v("MY_TAG", "onTouchEvent");
		return gd.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
		int x1 = (int) e1.getX();
		int x2 = (int) e2.getX();
		int y1 = (int) e1.getY();
		int y2 = (int) e2.getY();
		// Example: x moving from 300 to 150 (150 > 120), y changing by 10 (< 20) and vX at 400
		// sets FLING_LEFT, because x1 > x2. The same swipe with a y change of 25 leaves flingState
		// unchanged.
		if (Math.abs(x1 - x2) > 120 && Math.abs(y1 - y2) < 20
				&& Math.abs(vX) > 150) {
			if (x1 > x2) {
				Log.v("MY_TAG", "Fling Left");
				flingState = FLING_LEFT;
			} else {
				Log.v("MY_TAG", "Fling Right");
				flingState = FLING_RIGHT;
			}
		}
		// Returns false so the fling is not reported as consumed.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
