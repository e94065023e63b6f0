/*
 * Shows three message screens (received, send, sent) as tabs of a TabHost, switched by a
 * RadioGroup: checking a radio button selects the tab with the matching tag and recolours the
 * buttons. onCreate registers a broadcast receiver, builds the tab intents and adds the tabs. It
 * then uses stored user settings to decide whether the send button is shown and which tab opens
 * first. The shared static fields Constant.unReadMsgNum and Constant.flag also steer that first
 * choice. Later broadcasts can reveal the send button or jump back to the inbox, and the receiver
 * is unregistered in onDestroy.
 */
package com.oblenix.eduapp.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.application.ExitApplication;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.StatusBarTranslucentUtil;

public class MessageBoxActivity extends TabActivity implements
		OnClickListener, OnCheckedChangeListener {

	private TabHost mTabHost;
	/**
	 * These tags link each tab added in setupIntent to its case in onCheckedChanged, so a renamed
	 * tag must change in both places.
	 */
	private static final String TAB_TAG_RECEIVEMSG = "tab_tag_receivemsg";
	private static final String TAB_TAG_SENDMSG = "tab_tag_sendmsg";
	private static final String TAB_TAG_SENTMSG = "tab_tag_sentmsg";

	private Intent mReceiveMsgIntent;
	private Intent mSendMsgIntent;
	private Intent mSentMsgIntent;

	private RadioGroup mainTab;
	private RelativeLayout titleBar;
	private SharePreferenceUtil sp;

	private RadioButton recMsgRadioBtn;
	private RadioButton sendMsgRadioBtn;
	private RadioButton sentMsgRadioBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_messagebox);
		// The "saveUser" preferences supply the getRole and getYxt values that isSendMsgVisible
		// tests.
		sp = new SharePreferenceUtil(this, "saveUser");
		// The receiver uses radio buttons that are only looked up further down. This is fine
		// because receivers registered this way get broadcasts on the main thread, so none can
		// arrive before onCreate returns.
		registbroadcast();
		
		mainTab = (RadioGroup) findViewById(R.id.main_tab);
		// The listener is set before any setChecked call below, so every check made in code also
		// switches the tab.
		mainTab.setOnCheckedChangeListener(this);

		prepareIntent();
		// The tabs must exist before isSendMsgVisible checks a button, because onCheckedChanged
		// selects tabs by tag.
		setupIntent();

		titleBar = (RelativeLayout) findViewById(R.id.titlebarLayout);
		recMsgRadioBtn = (RadioButton) findViewById(R.id.recMsgRadioBtn);
		sendMsgRadioBtn = (RadioButton) findViewById(R.id.sendMsgRadioBtn);
		sentMsgRadioBtn = (RadioButton) findViewById(R.id.sentMsgRadioBtn);

		isSendMsgVisible();

		// This overrides the choice made by isSendMsgVisible. For example, with role 3, getYxt 1,
		// no unread messages and flag 1, the send tab is checked first and then the inbox.
		// Resetting flag to 0 makes it apply to one opening only.
		if (Constant.unReadMsgNum > 0 || Constant.flag == 1) {
			recMsgRadioBtn.setChecked(true);
			Constant.flag = 0;
		}

		StatusBarTranslucentUtil.setTitleBarToStatusBar(this, titleBar);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	/**
	 * The send button is shown only when the role is not 6, getYxt returns 1 and the role is 3, 4
	 * or 5. In that case the inbox is checked if there are unread messages, and the send tab
	 * otherwise. Every other case hides the send button, checks the inbox and restyles the two
	 * buttons that remain.
	 */
	public void isSendMsgVisible() {
		if (sp.getRole() != 6) {
			if (sp.getYxt() == 1) {// 是云校通用户
				if (sp.getRole() == 3 || sp.getRole() == 4 || sp.getRole() == 5) {// 若有未读信息，默认选中收件箱
					sendMsgRadioBtn.setVisibility(View.VISIBLE);
					if (Constant.unReadMsgNum > 0) {
						recMsgRadioBtn.setChecked(true);
						recMsgRadioBtn.setTextColor(getResources().getColor(
								R.color.DarkBlue));
						sendMsgRadioBtn.setTextColor(Color.WHITE);
					} else {
						sendMsgRadioBtn.setChecked(true);
						recMsgRadioBtn.setTextColor(Color.WHITE);
						sendMsgRadioBtn.setTextColor(getResources().getColor(
								R.color.DarkBlue));
					}
				} else {// 发件箱不可见
					sendMsgRadioBtn.setVisibility(View.GONE);
					recMsgRadioBtn.setChecked(true);
					recMsgRadioBtn.setTextColor(getResources().getColor(
							R.color.DarkBlue));
					sendMsgRadioBtn.setTextColor(Color.WHITE);
					// With the middle button hidden, the inbox text is pushed right and the sent
					// text left, both at size 20.
					recMsgRadioBtn.setGravity(Gravity.RIGHT);
					sentMsgRadioBtn.setGravity(Gravity.LEFT);
					recMsgRadioBtn.setTextSize(20);
					sentMsgRadioBtn.setTextSize(20);
				}
			} else {// 不是云校通用户
				sendMsgRadioBtn.setVisibility(View.GONE);
				recMsgRadioBtn.setChecked(true);
				recMsgRadioBtn.setTextColor(getResources().getColor(
						R.color.DarkBlue));
				sendMsgRadioBtn.setTextColor(Color.WHITE);
				recMsgRadioBtn.setGravity(Gravity.RIGHT);
				sentMsgRadioBtn.setGravity(Gravity.LEFT);
				recMsgRadioBtn.setTextSize(20);
				sentMsgRadioBtn.setTextSize(20);
			}
		} else {// 只显示收件箱、已发送，发件箱不可见
			sendMsgRadioBtn.setVisibility(View.GONE);
			recMsgRadioBtn.setChecked(true);
			recMsgRadioBtn.setTextColor(getResources().getColor(
					R.color.DarkBlue));
			sendMsgRadioBtn.setTextColor(Color.WHITE);
			recMsgRadioBtn.setGravity(Gravity.RIGHT);
			sentMsgRadioBtn.setGravity(Gravity.LEFT);
			recMsgRadioBtn.setTextSize(20);
			sentMsgRadioBtn.setTextSize(20);
		}
		// The sent button stays white here because no branch checks it.
		sentMsgRadioBtn.setTextColor(Color.WHITE);
	}

	private void prepareIntent() {
		// Each tab's content activity is started from one of these intents, and each intent
		// carries the same NO_TITLE extra.
		mReceiveMsgIntent = new Intent(this, MyReceiveMsgActivity.class);
		mReceiveMsgIntent.putExtra("NO_TITLE", "NO_TITLE");

		mSendMsgIntent = new Intent(this, SendMessageAdminActivity.class);
		mSendMsgIntent.putExtra("NO_TITLE", "NO_TITLE");
		
		mSentMsgIntent = new Intent(this, MySentMsgActivity.class);
		mSentMsgIntent.putExtra("NO_TITLE", "NO_TITLE");
	}

	private void setupIntent() {
		this.mTabHost = getTabHost();
		final TabHost tabHost = this.mTabHost;
		// The send tab is added even when its button is hidden, so a later YXT_OK broadcast can
		// still switch to it.
		tabHost.addTab(buildTabSpec(TAB_TAG_RECEIVEMSG,
				R.string.tab_contact, R.drawable.contact_icon,
				mReceiveMsgIntent));
		tabHost.addTab(buildTabSpec(TAB_TAG_SENDMSG, R.string.tab_contact,
				R.drawable.contact_icon, mSendMsgIntent));
		tabHost.addTab(buildTabSpec(TAB_TAG_SENTMSG,
				R.string.tab_dynamic, R.drawable.dynamic_icon, mSentMsgIntent));
	}

	private TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		// The tab gets a text-and-icon indicator, and the given intent supplies its content
		// activity.
		return this.mTabHost.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The checked button turns DarkBlue and the other two white; any other id is ignored.
		switch (checkedId) {
		case R.id.recMsgRadioBtn:// 收件箱界面
			mTabHost.setCurrentTabByTag(TAB_TAG_RECEIVEMSG);
			recMsgRadioBtn.setTextColor(getResources().getColor(
					R.color.DarkBlue));
			sendMsgRadioBtn.setTextColor(Color.WHITE);
			sentMsgRadioBtn.setTextColor(Color.WHITE);
			break;
		case R.id.sendMsgRadioBtn:// 发件箱界面
			mTabHost.setCurrentTabByTag(TAB_TAG_SENDMSG);
			recMsgRadioBtn.setTextColor(Color.WHITE);
			sendMsgRadioBtn.setTextColor(getResources().getColor(
					R.color.DarkBlue));
			sentMsgRadioBtn.setTextColor(Color.WHITE);
			break;
		case R.id.sentMsgRadioBtn:// 已发送界面
			mTabHost.setCurrentTabByTag(TAB_TAG_SENTMSG);
			recMsgRadioBtn.setTextColor(Color.WHITE);
			sendMsgRadioBtn.setTextColor(Color.WHITE);
			sentMsgRadioBtn.setTextColor(getResources().getColor(
					R.color.DarkBlue));
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Only btn_back is handled, and it closes this activity.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}
	
	/**
	 * The same receiver instance must be passed to unregisterReceiver in onDestroy.
	 */
	public void registbroadcast(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constant.YXT_OK);
		intentFilter.addAction(Constant.INBOX_ACTION);
		registerReceiver(broadcastReceiver, intentFilter);
	}

	// 广播接收器
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// This follows the visible-send branch of isSendMsgVisible: the send button appears,
			// and the inbox is chosen only when there are unread messages.
			if (action.equals(Constant.YXT_OK)) {
				sendMsgRadioBtn.setVisibility(View.VISIBLE);
				if (Constant.unReadMsgNum > 0) {
					recMsgRadioBtn.setChecked(true);
					recMsgRadioBtn.setTextColor(getResources().getColor(R.color.DarkBlue));
					sendMsgRadioBtn.setTextColor(Color.WHITE);
				} else {
					sendMsgRadioBtn.setChecked(true);
					recMsgRadioBtn.setTextColor(Color.WHITE);
					sendMsgRadioBtn.setTextColor(getResources().getColor(R.color.DarkBlue));
				}
			}
			
			// This is tested separately from YXT_OK, so any INBOX_ACTION broadcast checks the
			// inbox, whatever was selected before.
			if (action.equals(Constant.INBOX_ACTION)) {
				recMsgRadioBtn.setChecked(true);
			}
		}
	};
}
