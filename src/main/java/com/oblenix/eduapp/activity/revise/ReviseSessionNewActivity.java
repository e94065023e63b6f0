/*
 * Runs one chat conversation. It pages messages from the "MsgInfo/GetSessionPageV2" endpoint into
 * SessionDB and always displays them by reloading from that database. It composes text, emoji,
 * photo, video and hold-to-record voice messages. Plain text (and points messages) goes straight
 * to sendMediaMsg, while attachments are handed to UploadFileServieRevise, whose progress returns
 * as EventBus UpdateProgress events matched by a per-send UUID. photoList (pending attachments),
 * sessionList (the adapter's data) and the paging fields PAGEINDEX, isFirst, loadingOver and
 * sessionEndTime are shared by the click, touch, network-callback, event and broadcast paths.
 * onCreate registers receivers and EventBus first, then must call initView before initData,
 * because initData configures views that initView looks up.
 */
package com.oblenix.eduapp.activity.revise;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblenix.eduapp.activity.BaseActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.adapter.revise.ChatMsgViewAdapter;
import com.oblenix.eduapp.adapter.revise.ReviseGridViewAddApeakAdapter;
import com.oblenix.eduapp.db.DBHelper;
import com.oblenix.eduapp.db.ReviseUnreadMsgDB;
import com.oblenix.eduapp.db.SessionDB;
import com.oblenix.eduapp.db.SessionEndTimeDB;
import com.oblenix.eduapp.db.TempPublishDB;
import com.oblenix.eduapp.entity.Permission;
import com.oblenix.eduapp.entity.revise.Session;
import com.oblenix.eduapp.entity.revise.SessionEndTime;
import com.oblenix.eduapp.entity.revise.SessionSend;
import com.oblenix.eduapp.entity.revise.TempPublish;
import com.oblenix.eduapp.entity.revise.UpdateProgress;
import com.oblenix.eduapp.imagecache.Images;
import com.oblenix.eduapp.service.DownloadMediaService;
import com.oblenix.eduapp.service.UploadFileServieRevise;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DateFormatUtil;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.ScreenUtils;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.StatusBarTranslucentUtil;
import com.oblenix.eduapp.util.net.revise.DataCallBack;
import com.oblenix.eduapp.util.net.revise.NetAPIManager;
import com.oblenix.eduapp.util.revise.AndroidBug5497Workaround;
import com.oblenix.eduapp.util.revise.DensityUtil;
import com.oblenix.eduapp.util.revise.PhotoUtilNew;
import com.oblenix.eduapp.util.revise.SDCardUtil;
import com.oblenix.eduapp.util.revise.SoftKeyboardUtil;
import com.oblenix.eduapp.util.revise.ToastUtil;
import com.oblenix.eduapp.util.revise.VideoUtil;
import com.oblenix.eduapp.view.CircleProgressView;
import com.oblenix.eduapp.view.DynamicListViewNew;
import com.oblenix.eduapp.view.DynamicListViewNew.DynamicListViewListener;
import com.kubility.demo.MP3Recorder;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;

/**
 * The activity is its own click listener for most buttons, the pull-to-refresh listener of the
 * message list, and the touch listener of the hold-to-record button.
 */
@SuppressLint({ "ResourceAsColor", "NewApi" })
public class ReviseSessionNewActivity extends BaseActivity implements
		OnClickListener, DynamicListViewListener, OnTouchListener {
	// Count of 10-row pages currently shown. getSessionDataFromDb loads the newest PAGEINDEX * 10
	// rows, so 3 pages means 30 rows. It goes back to 1 after a successful send, an upload
	// finishing, a "search more" click or a refresh broadcast.
	private int PAGEINDEX = 1;
	private int PAGESIZE = 10;
	private int Num = 0;
	private LinearLayout sessionBottomLayout;
	private SessionDB sessionDB;
	private DynamicListViewNew sessionLV;
	private EditText contentET;
	private Button btn_send;
	private ChatMsgViewAdapter adapter;
	// Backs the chat adapter. getSessionDataFromDb replaces this reference with a fresh database
	// list and hands it over through setSessionList, so items appended here after a send last only
	// until the next reload.
	private List<Session> sessionList = new ArrayList<Session>();
	private String contentStr;
	private LinearLayout chat_face_container;
	private ImageButton btn_biaoqing;
	private ImageButton btn_yuyin;
	private ImageButton btn_img;
	private ImageButton btn_photo;
	private ImageButton btn_video;
	private ImageButton btn_msg;
	private ImageButton btn_back;
	private TextView searchMoreTV;
	private TextView searchMoreTip;
	private LinearLayout mediaLayout;
	private LinearLayout pointsMsgLayout;

	// One outgoing payload reused for every send. Sender and target are set once in initData. The
	// content is set before each send and cleared after a success, so on failure it still holds
	// the text to restore into the input.
	private SessionSend sessionSend;
	private String targetUserGuid;
	private String targetUserName;
	private String targetUserHead;
	private String date;
	private int typeFlag = 0;
	// dayShow and day are day offsets that step back by 7 on each "search more" click. day starts
	// at 0, dayShow at -7.
	private int dayShow = -7;
	private int day = 0;
	private SharePreferenceUtil sp;
	private String userGuid;
	private String phoneNumber;
	private int position;
	private int tempReviewNum;

	private View sessionOperate;
	private ReviseUnreadMsgDB unReadMsgDB;
	private PhotoUtilNew photoUtil;

	private Button mLeft;
	private Button mRight;
	private TextView mTitle;
	private int pageIndexFlag = 0;
	InputMethodManager imm;
	private LinearLayout mWaitUploadLayout;
	private TextView mWaitUploadNum;
	private ViewPager mViewPager;
	private LinearLayout mDotsLayout;
	private ImageButton btnYuyin;
	private GridView mGridView;
	private FrameLayout mVideoLayout;
	private ImageView mVideoThumbnail;
	private ImageView mPlayImage;
	private ImageView mDeleteImage;
	// Pending attachments: up to 6 image paths or, when voiceFlag is 1, the single recorded voice
	// path. The same list object is given to the grid adapter and to the upload intent.
	private ArrayList<String> photoList;
	// Snapshot of photoList taken when an upload starts. It is restored into photoList when the
	// upload reports state -2.
	private ArrayList<String> tempPhotoList;
	private ReviseGridViewAddApeakAdapter myAdapter;
	// Kind of the last started upload: 0 image, 1 voice, 2 video, -1 none. After the upload
	// finishes it selects the bracketed tag written in front of the conversation summary, then it
	// is reset to -1.
	private int isMedia = -1;
	// Guards the camera button. It is cleared when a photo is requested or a Permission event of
	// type 0 arrives. It is set again in onResume and in the non-picker branch of
	// onActivityResult.
	private boolean isCameraPermission = true;
	// 1 when the pending attachment is a recorded voice clip. The send paths then set voices
	// instead of images, and when an upload finishes the typed text is kept instead of cleared.
	private int voiceFlag = 0;

	/******************************** 录音 ********************************************/
	private FrameLayout searchMoreLayout;
	private LinearLayout mVoiceLayout;
	private LinearLayout yuyinLayout;
	private ImageView mTimeDot;
	private FrameLayout mTimelayout;
	private TextView voiceTimeTV;
	private TextView mVoiceTitle;
	private ImageButton yuyinRecord;
	private LinearLayout mVoiceOperateLayout;
	private TextView vCancleBtn;
	private TextView vOKBtn;
	private TextView vSendBtn;
	private FrameLayout mPlayVoiceLayout;
	private TextView mDotView;
	private FrameLayout mDeleteVoiceLayout;
	private TextView mPlayCircleLine;
	private TextView mPlayCircleView;
	private TextView mDeleteCircleLine;
	private TextView mDeleteCircleView;
	private ImageView mPlayVoice;
	private ImageView mDeleteVoice;
	private FrameLayout yuyinPlayLayout;
	private CircleProgressView circleProgressbar;
	private ImageButton btnYuyinStop;

	@Bind(R.id.titleBar)
	RelativeLayout titleBar;

	// Request code for ReviseMediaRecorderActivity. Its result is compared with that activity's
	// own result constants, not with MEDIA_RESULTCODE below.
	public final int MEDIA_RECORDER = 101;
	public final int MEDIA_RESULTCODE = 102;

	private static final int RECORD_NO = 0; // 不在录音
	private static final int RECORD_ING = 1; // 正在录音
	private static final int RECORD_ED = 2; // 完成录音
	private int mMINVolume;
	private int mMAXVolume;
	private double mRecord_Volume;
	private float mRecord_Time;
	private float voiceTime;
	Intent downloadFileService;
	private int longClickTimes = 0;
	// True while a hold-to-record gesture is active. VoiceTask loops only while it is set, so
	// clearing it (release, cancalVoice, max time) stops the seconds counter within one sleep.
	private boolean isLongClick;
	private Vibrator vibrator;

	// The recorder and mRecordPath are both given Constant.VOICE_PATH. Playback, the empty-file
	// permission check and the voice attachment all read the file at that path.
	private MP3Recorder recorder = new MP3Recorder(Constant.VOICE_PATH, 8000);
	private String mRecordPath = Constant.VOICE_PATH;
	// Limits in whole seconds of recordTime. A clip whose recordTime is 1 or less is rejected as
	// too short, and VoiceTask caps recordTime at 20.
	private static final int MIN_TIME = 1;
	private static final int MAX_TIME = 20;

	// Of these codes, the handler acts on VOICE_TIME_REFSH (a recording tick), VOICE_TO_MAX_TIME
	// and VOICE_PLAY_REFSH (a playback tick). VoiceTask and PlayVoiceTask post them from
	// background threads.
	private static final int VOICE_TIME_REFSH = 107;
	private static final int VOICE_TO_MAX_TIME = 108;
	private static final int VOICE_PLAY_REFSH = 109;
	private static final int VOICE_PLAY_STOP = 110;
	private static final int DEL_OK = 104;
	private static final int DEL_ERR = 105;
	private static final int NETWORK_ERR = 103;

	private static final int REGETDAILYTYPE_OK = 106;

	// Seconds counted by VoiceTask while recording. It is also the total for the playback
	// countdown and the progress ring, and several paths reset it to 0 when a clip is discarded or
	// sent.
	private float recordTime = 0;
	private float playTime = 0;
	// Loop flag of PlayVoiceTask. It is cleared when playback is stopped by a button or when
	// playTime reaches recordTime.
	private boolean playVoice = true;
	private PlayVoiceTask playVoiceTask;
	private int contentType = 0;
	// 1 while the points-message panel opened by btn_msg is active. Send then posts the text
	// directly with no emoji limit and no attachments. btn_back sets it to 0.
	private int mFlag = 0;
	private int mPlayCurrentPosition;
	private boolean mPlayState;
	private String flag;
	private int pointMsgFlag = 0;
	private String birthFlag;
	private String reciveUserGuid;
	private String reciveUserName;
	private String reciveUserHead;
	private ImageView rightImage;

	// Millisecond times of the long press that starts recording and of the finger release. A hold
	// of 800 ms or less counts as no recording.
	private long downTime = 0;
	private long upTime = 0;
	private long last_toast_of_Record_time = System.currentTimeMillis();
	/**** 时间筛选 *****/
	private SessionEndTimeDB timeDB;
	private SessionEndTime sessionEndTime = null;
	List<SessionEndTime> sessionEndTimeList;
	// Request body for the page fetch. userGuid carries the receiving user's guid from the intent,
	// along with targetUserGuid, a fixed isMarkRead of 1, and the flagBeginTime/flagEndTime window
	// chosen in getReviseSessionData.
	private Map<String, Object> paramMap = null;
	private int isMarKRead = 1;

	// Registration comes before view setup so broadcasts and events are wired from the start.
	// onDestroy undoes both registrations.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_revise_session);
		// Binding fills titleBar, which the status-bar call at the end of onCreate needs.
		ButterKnife.bind(this);
		AndroidBug5497Workaround.assistActivity(this);
		imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		registbroadcast();
		EventBus.getDefault().register(this);
		// Gives the recorder the activity's handler. Of the cases the handler acts on, -3 is the
		// only one never posted by this class.
		recorder.setHandle(handler);

		// initData uses views found here (grid, list, title, buttons), so this order must stay.
		initView();
		initData();
		StatusBarTranslucentUtil.setTitleBarToStatusBar(context, titleBar);
	}

	// Hides the upload badge and re-enables the camera button each time the screen returns, for
	// example after the camera app closes.
	@Override
	protected void onResume() {
		mWaitUploadLayout.setVisibility(View.GONE);
		isCameraPermission = true;
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	// Looks up views and wires listeners, then leaves the voice panel idle through cancalVoice.
	@SuppressLint("ClickableViewAccessibility")
	protected void initView() {
		mLeft = (Button) findViewById(R.id.left);
		mRight = (Button) findViewById(R.id.right);
		mTitle = (TextView) findViewById(R.id.title);
		mLeft.setText("<返回");
		mRight.setVisibility(View.GONE);
		mLeft.setOnClickListener(this);
		searchMoreTV = (TextView) findViewById(R.id.searchMoreTV);
		mWaitUploadLayout = (LinearLayout) findViewById(R.id.waitUploadLayout);
		mWaitUploadNum = (TextView) findViewById(R.id.waitUploadNum);
		sessionLV = (DynamicListViewNew) findViewById(R.id.sessionLV);
		// The bottom "more" trigger is off. Only the pull at the top fires, and onRefreshOrMore
		// treats it as a request for an older page.
		sessionLV.setDoMoreWhenBottom(false);
		sessionLV.setOnRefreshListener(this);
		sessionLV.setIsCanDoMore(false);
		sessionLV.setOnMoreListener(this);
		contentET = (EditText) findViewById(R.id.contentET);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		contentET.setOnLongClickListener(new LongClickListener());

		btn_biaoqing = (ImageButton) findViewById(R.id.btn_biaoqing);
		btn_yuyin = (ImageButton) findViewById(R.id.btn_yuyin);
		btn_img = (ImageButton) findViewById(R.id.btn_img);
		btn_photo = (ImageButton) findViewById(R.id.btn_photo);
		btn_video = (ImageButton) findViewById(R.id.btn_video);
		btn_msg = (ImageButton) findViewById(R.id.btn_msg);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		sessionOperate = findViewById(R.id.sessionOperate);
		sessionBottomLayout = (LinearLayout) findViewById(R.id.sessionBottomLayout);
		mediaLayout = (LinearLayout) findViewById(R.id.mediaLayout);
		pointsMsgLayout = (LinearLayout) findViewById(R.id.pointsMsgLayout);
		searchMoreTV.setOnClickListener(this);

		mWaitUploadLayout.setOnClickListener(this);
		btn_biaoqing.setOnClickListener(this);
		btn_yuyin.setOnClickListener(this);
		btn_img.setOnClickListener(this);
		btn_photo.setOnClickListener(this);
		btn_video.setOnClickListener(this);
		btn_msg.setOnClickListener(this);
		btn_back.setOnClickListener(this);

		chat_face_container = (LinearLayout) findViewById(R.id.chat_face_container);
		mGridView = (GridView) findViewById(R.id.gridView);
		mGridView.setVisibility(View.GONE);
		mVideoLayout = (FrameLayout) findViewById(R.id.videoLayout);
		mVideoThumbnail = (ImageView) findViewById(R.id.videoThumbnail);
		mVideoThumbnail.setVisibility(View.GONE);
		mPlayImage = (ImageView) findViewById(R.id.playImage);
		mPlayImage.setVisibility(View.GONE);
		mDeleteImage = (ImageView) findViewById(R.id.deleteImage);
		mVoiceLayout = (LinearLayout) findViewById(R.id.voiceLayout);
		mVoiceBg = findViewById(R.id.voiceBg);
		yuyinLayout = (LinearLayout) findViewById(R.id.yuyinLayout);

		mTimelayout = (FrameLayout) findViewById(R.id.timelayout);
		mTimeDot = (ImageView) findViewById(R.id.timeDot);
		voiceTimeTV = (TextView) findViewById(R.id.voiceTimeTV);
		mVoiceTitle = (TextView) findViewById(R.id.voiceTitle);
		yuyinRecord = (ImageButton) findViewById(R.id.yuyinRecord);
		mVoiceOperateLayout = (LinearLayout) findViewById(R.id.voiceOperateLayout);
		vCancleBtn = (TextView) findViewById(R.id.vCancleBtn);
		vOKBtn = (TextView) findViewById(R.id.vOKBtn);

		mPlayVoiceLayout = (FrameLayout) findViewById(R.id.playVoiceLayout);
		mDotView = (TextView) findViewById(R.id.dotView);
		mDeleteVoiceLayout = (FrameLayout) findViewById(R.id.deleteVoiceLayout);
		mPlayCircleLine = (TextView) findViewById(R.id.playCircleLine);
		mPlayCircleView = (TextView) findViewById(R.id.playCircleView);
		mDeleteCircleLine = (TextView) findViewById(R.id.deleteCircleLine);
		mDeleteCircleView = (TextView) findViewById(R.id.deleteCircleView);
		mPlayVoice = (ImageView) findViewById(R.id.playVoice);
		mDeleteVoice = (ImageView) findViewById(R.id.deleteVoice);

		yuyinPlayLayout = (FrameLayout) findViewById(R.id.yuyinPlayLayout);
		circleProgressbar = (CircleProgressView) findViewById(R.id.circleProgressbar);
		btnYuyinStop = (ImageButton) findViewById(R.id.btnYuyinStop);

		// The record button has both listeners. The long click starts recording, and onTouch
		// handles dragging and release. onTouch returns false so the long click is still detected.
		yuyinRecord.setOnTouchListener(this);

		// Starts a recording: vibrates 100 ms, starts the recorder, shows the play and delete drop
		// targets and the timer, stores downTime and starts a new VoiceTask.
		yuyinRecord.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Log.i("onLongClick", "====onLongClick");
				Log.i("onLongClick",
						"====recorder.isRecording=" + recorder.isRecording());
				if (recorder.isRecording()) {

				} else {
					recorder.stop();
				}

				vibrator = (Vibrator) ReviseSessionNewActivity.this
						.getSystemService(ReviseSessionNewActivity.this.VIBRATOR_SERVICE);
				vibrator.vibrate(100);

				Log.i("onLongClick", "====震动了");
				recorder.start();
				isLongClick = true;
				mVoiceTitle.setVisibility(View.GONE);
				mTimelayout.setVisibility(View.VISIBLE);
				mDeleteVoiceLayout.setVisibility(View.VISIBLE);
				mPlayVoiceLayout.setVisibility(View.VISIBLE);
				mVoiceBg.setVisibility(View.VISIBLE);
				mDotView.setVisibility(View.VISIBLE);
				// 获取系统当前时间毫秒数
				downTime = System.currentTimeMillis();
				Log.i(TAG, "=====downTime=" + downTime);

				// Replacing voiceTask makes any older VoiceTask fail its loop check voiceTask ==
				// this, so only one thread advances recordTime.
				voiceTask = null;
				voiceTask = new VoiceTask();
				voiceTask.start();

				// 动画
				AnimationSet animationSet = new AnimationSet(true);
				// Scales the button from half size to full on both axes about its centre over 500
				// ms. The red-dot animation below scales only horizontally, over 1000 ms.
				ScaleAnimation animationScale = new ScaleAnimation(0.5f, 1f,
						0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				animationScale.setDuration(500);
				animationSet.addAnimation(animationScale);
				yuyinRecord.startAnimation(animationSet);

				Log.i("onLongClick", "====动画");

				// 红点动画
				AnimationSet animationSet2 = new AnimationSet(true);
				ScaleAnimation animationScale2 = new ScaleAnimation(0.5f, 1f,
						1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				animationScale2.setDuration(1000);
				animationSet2.addAnimation(animationScale2);
				mDotView.startAnimation(animationSet2);
				return false;
			}
		});
		circleProgressbar.setOnClickListener(this);
		vCancleBtn.setOnClickListener(this);
		vOKBtn.setOnClickListener(this);

		yuyinPlayLayout.setOnClickListener(this);
		btnYuyinStop.setOnClickListener(this);
		// Shows "0s" at start, since recordTime is 0 here.
		voiceTimeTV.setText((int) recordTime + "s");

		// Starts the voice panel in its idle state: only the hold button and title are visible.
		cancalVoice();

		SoftKeyboardUtil.showSoftKeyboard(context, contentET,
				chat_face_container, mVoiceLayout);

		mDeleteImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				mVideoThumbnail.setVisibility(View.GONE);
				mDeleteImage.setVisibility(View.GONE);
				mPlayImage.setVisibility(View.GONE);
			}
		});
		// While the recording overlay is visible it consumes every touch, so views behind it
		// cannot react during a hold.
		mVoiceBg.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				return true;
			}
		});

		// A finger lifted on the list outside the bottom bar and the operation bar closes the
		// emoji and voice panels. The listener returns false so scrolling still works.
		sessionLV.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {

				case MotionEvent.ACTION_UP:

					if (isBlank(event, sessionBottomLayout, sessionOperate)) {

						chat_face_container.setVisibility(View.GONE);
						mVoiceLayout.setVisibility(View.GONE);

					}

					break;

				}
				return false;
			}
		});

		// A change in the list's height (for example the keyboard opening) scrolls to the last
		// row. It is posted so the selection applies after the new layout.
		sessionLV.addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				// 判断是否键盘弹起
				if (oldBottom - oldTop != bottom - top) {
					// 列表高度变化时滚到最后一条
					sessionLV.post(new Runnable() {
						@Override
						public void run() {
							sessionLV.setSelection(sessionLV.getCount() - 1);
						}
					});
				}
			}
		});
	}

	private View mVoiceBg;
	private VoiceTask voiceTask;

	// Returns false when the event point lies strictly inside either view's rectangle from
	// getLocationInWindow. Returns true otherwise, on the edges, or when either view is null.
	private boolean isBlank(MotionEvent event, View view1, View view2) {
		if (view1 != null && view2 != null) {
			int[] location = { 0, 0 };
			view1.getLocationInWindow(location);
			int left = location[0];
			int top = location[1];
			int bottom = top + view1.getHeight();
			int right = left + view1.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 触摸点在view1之上
				return false;
			} else {
				view2.getLocationInWindow(location);
				left = location[0];
				top = location[1];
				bottom = top + view2.getHeight();
				right = left + view2.getWidth();
				if (event.getX() > left && event.getX() < right
						&& event.getY() > top && event.getY() < bottom) {
					// 触摸点在view2之上
					return false;
				} else {
					return true;
				}
			}
		} else {
			return true;
		}
	}

	/**
	 * 数据初始化
	 */
	@SuppressLint("SimpleDateFormat")
	protected void initData() {
		// Reads the intent extras, builds the attachment grid and the chat adapter, then loads
		// messages. It is called only after initView.
		sessionDB = new SessionDB(context);
		timeDB = new SessionEndTimeDB(context);
		paramMap = new HashMap<String, Object>();
		date = DateFormatUtil.dateFormat4(new Date());
		// One intent reused for DownloadMediaService. downloadMedia overwrites its pathList extra
		// before each start.
		downloadFileService = new Intent(context, DownloadMediaService.class);
		sp = getSharePreferenceUtil();
		userGuid = sp.getGuid();
		unReadMsgDB = new ReviseUnreadMsgDB(context);
		flag = getIntent().getStringExtra("flag");
		pointMsgFlag = getIntent().getIntExtra("pointMsgFlag", 0);
		birthFlag = getIntent().getStringExtra("birthFlag");
		reciveUserGuid = getIntent().getStringExtra("reciveUserGuid");
		reciveUserName = getIntent().getStringExtra("reciveUserName");
		reciveUserHead = getIntent().getStringExtra("reciveUserHead");
		isMarKRead = getIntent().getIntExtra("isMarKRead", 1);
		photoUtil = new PhotoUtilNew(this);
		photoList = new ArrayList<String>();
		tempPhotoList = new ArrayList<String>();
		// The adapter holds photoList itself, so changes to the list show after
		// notifyDataSetChanged.
		myAdapter = new ReviseGridViewAddApeakAdapter(context, photoList,
				mGridView, btn_video, mRight, contentET);
		mGridView.setAdapter(myAdapter);
		// photoList was just created empty, so the grid stays hidden here.
		if (photoList.size() > 0) {
			mGridView.setVisibility(View.VISIBLE);
		}
		myAdapter.notifyDataSetChanged();

		sessionList = new ArrayList<Session>();
		// The player is shared with the chat adapter and used by playMusic for the local voice
		// preview. onDestroy releases it.
		mMediaPlayer = new MediaPlayer();
		targetUserGuid = getIntent().getStringExtra("targetUserGuid");
		targetUserName = getIntent().getStringExtra("targetUserName");
		targetUserHead = getIntent().getStringExtra("targetUserHead");
		paramMap.put("userGuid", reciveUserGuid);
		paramMap.put("targetUserGuid", targetUserGuid);
		paramMap.put("isMarkRead", 1);

		sessionSend = new SessionSend();
		sessionSend.setUserGuid(sp.getGuid());
		sessionSend.setTargetUserGuids(targetUserGuid);

		// The title shows the target's name. The points-message button appears only when a name is
		// present and pointMsgFlag is non-zero.
		if (targetUserName != null) {
			mTitle.setText(targetUserName);
			if (pointMsgFlag == 0) {
				btn_msg.setVisibility(View.GONE);
			} else {
				btn_msg.setVisibility(View.VISIBLE);
			}

		} else {
			mTitle.setText("");
			btn_msg.setVisibility(View.GONE);
		}
		// Offline, getSessionDataFromDb runs before the adapter below exists, builds one over its
		// database list, and is then replaced by the adapter created here over the same
		// sessionList. Online, the server callback arrives later and reuses that adapter.
		if (NetWorkUtil.isNetworkAvailable(ReviseSessionNewActivity.this)) {
			getReviseSessionData();
		} else {
			getSessionDataFromDb();
		}
		// The longer constructor also passes the receiving user's avatar when the intent supplied
		// one.
		if (TextUtils.isEmpty(reciveUserHead)) {
			adapter = new ChatMsgViewAdapter(context, sessionList, sp,
					targetUserHead, targetUserName, mMediaPlayer, flag,
					reciveUserName, reciveUserGuid, targetUserGuid);
		} else {
			adapter = new ChatMsgViewAdapter(context, sessionList, sp,
					targetUserHead, targetUserName, mMediaPlayer, flag,
					reciveUserName, reciveUserGuid, reciveUserHead,
					targetUserGuid);
		}
		sessionLV.setAdapter(adapter);
		// Hides the input bar for the SAMETEL and System_msg flags or when the target is the
		// current user. A "manager" flag hides it too.
		if ((flag != null
				&& (flag.equals("SAMETEL") || flag.equals("System_msg")) || (sp
				.getGuid().equals(targetUserGuid)))) {
			sessionBottomLayout.setVisibility(View.GONE);
		} else {
			sessionBottomLayout.setVisibility(View.VISIBLE);
		}

		if ("manager".equals(flag)) {
			sessionBottomLayout.setVisibility(View.GONE);
		}

		// A non-empty birthFlag prefills the input with a fixed greeting.
		if (!TextUtils.isEmpty(birthFlag)) {
			contentET.setText("生日快乐！");
		}
	}

	// Advances playTime once a second and stops once playTime reaches recordTime, also when
	// recordTime was reset meanwhile.
	public class PlayVoiceTask extends Thread {

		/**
		 * With recordTime 5 the loop posts five refreshes (playTime 1 to 5), clears playVoice on
		 * the fifth, and sleeps once more before it exits.
		 */
		@Override
		public void run() {
			while (playVoice) {
				System.out.println("进来播放了吗=====" + playTime);
				playTime++;
				if (playTime >= recordTime) {
					playVoice = false;
				}
				handler.sendEmptyMessage(VOICE_PLAY_REFSH);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}

	}

	// Acts only while both drop targets are shown, that is, during a hold started by the long
	// click. It returns false so the long click keeps working.
	@SuppressLint("ResourceAsColor")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// The release branch stops the recorder. Which highlight view is shown (set by the
			// last changeCircleSize call) decides whether the clip is previewed, discarded or sent
			// at once.
			if (mPlayVoiceLayout.isShown() && mDeleteVoiceLayout.isShown()) {
				if (recorder.isRecording()) {
					recorder.stop();
					isLongClick = false;
					upTime = System.currentTimeMillis();

					// Released over the play target: the OK/cancel panel appears and the clip is
					// attached for preview. VoiceTask counts a second as soon as it starts, so a
					// release at 0.9 s sees recordTime 1 and is rejected, while one at 1.5 s sees
					// 2 and is accepted.
					if (mPlayCircleView.isShown()) {
						mVoiceOperateLayout.setVisibility(View.VISIBLE);
						mVoiceTitle.setVisibility(View.GONE);
						mTimelayout.setVisibility(View.VISIBLE);
						mDeleteVoiceLayout.setVisibility(View.GONE);
						mPlayVoiceLayout.setVisibility(View.GONE);
						if (upTime - downTime > 800) {
							System.out.println("停止录音");

							photoList.clear();
							photoList.add(mRecordPath);

							if (recordTime <= MIN_TIME) {
								ToastUtil.showToast(context, "录音时间过短");
								photoList.clear();
								cancalVoice();
								recordTime = 0;
							} else {

								voiceFlag = 1;
								yuyinPlayLayout.setVisibility(View.VISIBLE);
								btnYuyinStop
										.setImageResource(R.drawable.yuyin_stop);
								circleProgressbar.setProgress(0);
								yuyinRecord.setVisibility(View.GONE);
							}

						} else {
							Log.i(TAG, "=====upTime - downTime<800");
							cancalVoice();
							voiceTimeTV.setText("0s");
							downTime = 0;
						}

					} else if (mDeleteCircleView.isShown()) {
						cancalVoice();
						recordTime = 0;
					} else {
						if (upTime - downTime > 800) {
							System.out.println("停止录音");
							voiceFlag = 1;
							photoList.clear();
							Log.i(TAG, "====length="
									+ new File(mRecordPath).length());
							// A zero-length file at the record path adds nothing to photoList, so
							// nothing is sent.
							if (new File(mRecordPath).length() > 0) {
								photoList.add(mRecordPath);
								if (recordTime <= MIN_TIME) {
									ToastUtil.showToast(context, "录音时间过短");
									photoList.clear();
									voiceFlag = 0;
									recordTime = 0;
								} else {

									recordTime = 0;
									cancalVoice();
									// addPhotosOrVideoSession finds the voice path in photoList
									// with voiceFlag 1, so it marks the upload as voice (isMedia
									// 1).
									if (NetWorkUtil
											.isNetworkAvailable(context)) {
										Session session = new Session();
										session.setContent("");
										session.setSendUserGuid(sp.getGuid());
										session.setSendTimeStr(DateFormatUtil
												.dateFormat());
										session.setVideos("");
										session.setVoices(Constant.VOICE_PATH);
										session.setImgs("");
										session.thumbImgs = "";
										sessionList.add(session);
										adapter.notifyDataSetChanged();
										sessionSend.setContent("");
										addPhotosOrVideoSession(session);

									} else {
										showToast("网络无连接");
									}
								}
							}

						} else {
							Log.i(TAG, "=====upTime - downTime<800");
							voiceTimeTV.setText("0s");
							downTime = 0;
						}

					}

					// Returns both target rings to the 40 dp base size that changeCircleSize may
					// have enlarged, and hides the highlight views for the next hold.
					int defaultSize = DensityUtil.dip2px(context, 40);
					FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
							defaultSize, defaultSize);
					param.gravity = Gravity.CENTER;
					mDeleteCircleLine.setLayoutParams(param);
					mPlayCircleLine.setLayoutParams(param);
					mPlayCircleView.setVisibility(View.GONE);
					mDeleteCircleView.setVisibility(View.GONE);
					mDotView.setVisibility(View.GONE);
					// If the preview panel did not appear (discarded or sent at once), the voice
					// panel goes back to idle.
					if (!mVoiceOperateLayout.isShown()) {
						cancalVoice();
					}
				}

			}
			break;
		// While dragging, the hint text follows the highlight chosen on the previous move, then
		// changeCircleSize recomputes it for the current finger position.
		case MotionEvent.ACTION_MOVE:
			if (mPlayVoiceLayout.isShown() && mDeleteVoiceLayout.isShown()) {

				if (mPlayCircleView.isShown()) {
					Log.i(TAG, "====试听咯");
					mPlayImage.setBackgroundResource(R.color.black);
					mVoiceTitle.setVisibility(View.VISIBLE);
					mVoiceTitle.setText("松手试听");
					mTimelayout.setVisibility(View.GONE);
					changeCircleSize(yuyinRecord, event);
				} else if (mDeleteCircleView.isShown()) {
					Log.i(TAG, "====试取消");
					mDeleteImage.setBackgroundResource(R.color.black);
					mVoiceTitle.setVisibility(View.VISIBLE);
					mVoiceTitle.setText("松手取消发送");
					mTimelayout.setVisibility(View.GONE);
					changeCircleSize(yuyinRecord, event);
				} else {

					mVoiceTitle.setVisibility(View.GONE);
					mVoiceTitle.setText("按住说话");
					mTimelayout.setVisibility(View.VISIBLE);
					changeCircleSize(yuyinRecord, event);

				}
			}
			break;
		}

		return false;
	}

	// True when the event's raw screen point lies strictly inside the view's rectangle from
	// getLocationOnScreen.
	private boolean isInView(View view, MotionEvent event) {
		float eventX = event.getRawX();
		float eventY = event.getRawY();
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int left = location[0];
		int top = location[1];
		int width = view.getWidth();
		int hight = view.getHeight();
		int right = left + width;
		int bottom = top + hight;
		if (left < eventX && eventX < right && top < eventY && eventY < bottom) {
			return true;
		}
		return false;
	}

	// Grows the ring on the finger's half of the screen (left is play, right is delete) linearly
	// from 40 dp toward 48 dp as the finger nears the ring's centre, and switches to the highlight
	// view once the finger is within 48 dp.
	private void changeCircleSize(View viewStart, MotionEvent event) {
		float eventX = event.getRawX();
		float eventY = event.getRawY();
		View viewChange;
		if (eventX < ScreenUtils.getScreenWidth(context) / 2) {
			viewChange = mPlayCircleLine;
		} else {
			viewChange = mDeleteCircleLine;
		}
		int[] locationStart = new int[2];
		viewStart.getLocationOnScreen(locationStart);
		int viewStartX = locationStart[0];
		int viewStartY = locationStart[1];
		int[] locationChange = new int[2];
		viewChange.getLocationOnScreen(locationChange);
		int viewChangeX = locationChange[0];
		int viewChangeY = locationChange[1];
		int widthStart = viewStart.getWidth();
		int hightStart = viewStart.getHeight();
		int widthChange = viewChange.getWidth();
		int hightChange = viewChange.getHeight();
		int maxSize = DensityUtil.dip2px(context, 48);
		int minSize = DensityUtil.dip2px(context, 40);
		Log.i(TAG, "=====minSize=" + minSize);

		float centerStartX = viewStartX + widthStart / 2f;
		float centerStartY = viewStartY + widthStart / 2f;
		float centerChangeX = viewChangeX + widthChange / 2f;
		float centerChangeY = viewChangeY + widthChange / 2f;
		Log.i(TAG, "=====centerStartX=" + centerStartX);
		Log.i(TAG, "=====centerChangeX=" + centerChangeX);

		// lenth is the fixed distance between the record button's centre and the target's centre,
		// and curlenth is the finger's distance to the target's centre.
		int lenth = ((int) Math.sqrt((centerStartX - centerChangeX)
				* (centerStartX - centerChangeX)
				+ (centerStartY - centerChangeY)
				* (centerStartY - centerChangeY)));
		Log.i(TAG, "=====lenth=" + lenth);
		int curlenth = ((int) Math.sqrt((eventX - centerChangeX)
				* (eventX - centerChangeX)
				+ (eventY - centerChangeY)
				* (eventY - centerChangeY)));
		Log.i(TAG, "=====curlenth=" + curlenth);
		// A zero distance would divide by zero, so nothing changes in that case.
		if (lenth != 0) {
			// Example at density 2 (min 80 px, max 96 px) with lenth 200: a finger 50 px away
			// gives (150/200)*16+80 = 92 px. At 300 px away the factor is negative and the ring
			// shrinks to 72 px.
			int size = (int) ((float) (lenth - curlenth) / lenth
					* (maxSize - minSize) + minSize);
			Log.i(TAG, "=====size=" + size);

			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(size,
					size);
			param.gravity = Gravity.CENTER;
			viewChange.setLayoutParams(param);
			// Within maxSize pixels of the target's centre, the filled highlight replaces that
			// ring and the opposite side shows its plain ring.
			if (curlenth <= maxSize) {
				Log.i(TAG, "=====curlenth <= maxSize");
				if (eventX < ScreenUtils.getScreenWidth(context) / 2) {
					mDeleteCircleView.setVisibility(View.GONE);
					mPlayCircleView.setVisibility(View.VISIBLE);
					mPlayCircleLine.setVisibility(View.GONE);
					mDeleteCircleLine.setVisibility(View.VISIBLE);
				} else {
					mDeleteCircleView.setVisibility(View.VISIBLE);
					mPlayCircleView.setVisibility(View.GONE);
					mPlayCircleLine.setVisibility(View.VISIBLE);
					mDeleteCircleLine.setVisibility(View.GONE);
				}
			} else {
				mDeleteCircleView.setVisibility(View.GONE);
				mPlayCircleView.setVisibility(View.GONE);
				mPlayCircleLine.setVisibility(View.VISIBLE);
				mDeleteCircleLine.setVisibility(View.VISIBLE);
			}

		}
	}

	// Resets the recording UI to idle and clears isLongClick and recordTime. Clearing isLongClick
	// also ends a running VoiceTask at its next loop check.
	private void cancalVoice() {
		isLongClick = false;
		recordTime = 0;
		mDotView.setVisibility(View.GONE);
		mVoiceTitle.setText("按住说话");
		mVoiceTitle.setVisibility(View.VISIBLE);
		mTimelayout.setVisibility(View.GONE);
		mVoiceBg.setVisibility(View.GONE);
		mPlayVoiceLayout.setVisibility(View.GONE);
		mDeleteVoiceLayout.setVisibility(View.GONE);
		mVoiceOperateLayout.setVisibility(View.INVISIBLE);
		yuyinPlayLayout.setVisibility(View.GONE);
		yuyinRecord.setVisibility(View.VISIBLE);
	}

	// Dispatches clicks for the title bar, the input toolbar, the voice panel and the upload badge
	// by view id.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			// Hides the keyboard first, then goes through onBackPressed, which may ask for
			// confirmation.
			imm.hideSoftInputFromWindow(contentET.getWindowToken(), 0);
			this.onBackPressed();
			break;
		case R.id.btn_back:
			mFlag = 0;
			mediaLayout.setVisibility(View.VISIBLE);
			pointsMsgLayout.setVisibility(View.GONE);
			break;
		case R.id.waitUploadLayout:
			startActivity(new Intent(this, UploadFileDetailActivity.class));
			break;
		// Each send path needs the network. Every early exit sets the send button clickable again,
		// and sendMediaMsg and upload events re-enable it later.
		case R.id.btn_send:
			if (NetWorkUtil.isNetworkAvailable(context)) {
				contentStr = contentET.getText().toString().trim();
				// Points-message mode sends trimmed text only, skipping the emoji limit and any
				// attachments.
				if (mFlag == 1) {
					// 发送信息
					if (contentStr == null || contentStr.length() <= 0) {
						showToast("内容不能为空");
						btn_send.setClickable(true);
						break;
					}
					Session session = new Session();
					session.setContent(contentStr);
					session.setSendUserGuid(sp.getGuid());
					session.setSendTimeStr(DateFormatUtil.dateFormat());
					sessionList.add(session);
					adapter.notifyDataSetChanged();
					sessionSend.setContent(contentStr);
					contentET.setText("");
					sendMediaMsg();
				} else {

					// Each token "=i" plus 1 to 3 digits plus ".png=" becomes "^^" in contentTemp1
					// and "~" in contentTemp2, one character shorter per emoji. Eleven emoji give
					// a difference of 11, which is over 10 and rejected. A literal "^^" in the
					// text is counted the same way.
					String contentTemp1 = contentStr.replaceAll(
							"=i[0-9]{1,3}.png=", "^^");
					String contentTemp2 = contentTemp1.replace("^^", "~");
					if (contentTemp1.contains("^^")
							&& (contentTemp1.length() - contentTemp2.length()) > 10) {
						ToastUtil.showToast(context, "最多只能包含10个表情");
						btn_send.setClickable(true);
						break;
					}

					// With attachments, a visible video thumbnail wins, then a voice clip
					// (voiceFlag 1), then images joined with a trailing comma, so a.jpg and b.jpg
					// become "a.jpg,b.jpg,".
					if (photoList.size() != 0 || mVideoThumbnail.isShown()) {
						// 有附件

						Session session = new Session();
						session.setContent(contentStr);
						session.setSendUserGuid(sp.getGuid());
						session.setSendTimeStr(DateFormatUtil.dateFormat());
						if (mVideoThumbnail.isShown()) {
							session.setVideos(Constant.VIDEO_PATH);
						} else {
							if (voiceFlag == 1) {
								session.setVoices(Constant.VOICE_PATH);
							} else {
								String imgs = "";
								for (String img : photoList) {
									imgs += img + ",";
								}
								session.setImgs(imgs);// 图片，视频，语音路径用","分隔
								session.thumbImgs = imgs;
							}
						}
						sessionList.add(session);
						adapter.notifyDataSetChanged();
						sessionLV.post(new Runnable() {
							@Override
							public void run() {
								sessionLV.setSelection(sessionList.size() - 1);
							}
						});
						sessionSend.setContent(contentStr);

						addPhotosOrVideoSession(session);

						contentET.setText("");

					} else {
						// Without attachments, empty text is refused before anything is added to
						// the list.
						if (contentStr == null || contentStr.length() <= 0) {
							showToast("不能发送空消息");
							btn_send.setClickable(true);
							break;
						}
						Session session = new Session();
						session.setContent(contentStr);
						session.setSendUserGuid(sp.getGuid());
						session.setSendTimeStr(DateFormatUtil.dateFormat());
						sessionList.add(session);
						adapter.notifyDataSetChanged();
						sessionLV.post(new Runnable() {
							@Override
							public void run() {
								sessionLV.setSelection(sessionList.size() - 1);
							}
						});
						sessionSend.setContent(contentStr);
						contentET.setText("");
						sendMediaMsg();
					}
				}

			} else {
				showToast("网络不可用");
			}
			break;
		case R.id.btn_biaoqing:
			// Opening the emoji panel discards pending photos and hides the video preview. Closing
			// it only hides the panel.
			if (!chat_face_container.isShown()) {
				chat_face_container.setVisibility(View.VISIBLE);
				imm.hideSoftInputFromWindow(contentET.getWindowToken(), 0);
				mVoiceLayout.setVisibility(View.GONE);
				photoList.clear();
				mGridView.setVisibility(View.GONE);
				mVideoLayout.setVisibility(View.GONE);
			} else {
				chat_face_container.setVisibility(View.GONE);
			}
			btn_send.setClickable(true);
			break;
		// Entering points-message mode clears the text, pending photos and open panels, then sets
		// mFlag so the next send takes the text-only path.
		case R.id.btn_msg:
			contentET.setText("");
			contentStr = "";
			mediaLayout.setVisibility(View.GONE);
			pointsMsgLayout.setVisibility(View.VISIBLE);
			chat_face_container.setVisibility(View.GONE);
			mVoiceLayout.setVisibility(View.GONE);
			photoList.clear();
			mGridView.setVisibility(View.GONE);
			mVideoLayout.setVisibility(View.GONE);
			contentType = 0;
			mFlag = 1;
			btn_send.setClickable(true);
			break;
		// The voice panel toggle always drops pending photos and the video preview, even when
		// closing.
		case R.id.btn_yuyin:
			chat_face_container.setVisibility(View.GONE);
			photoList.clear();
			mGridView.setVisibility(View.GONE);
			mVideoLayout.setVisibility(View.GONE);
			if (mVoiceLayout.isShown()) {
				mVoiceLayout.setVisibility(View.GONE);
			} else {
				mVoiceLayout.setVisibility(View.VISIBLE);
				imm.hideSoftInputFromWindow(contentET.getWindowToken(), 0);
			}
			break;
		// The recorder activity's result comes back in onActivityResult under MEDIA_RECORDER.
		case R.id.btn_video:
			// 录制视频
			if (SDCardUtil.isSDCardCanUse(context)) {
				imm.hideSoftInputFromWindow(contentET.getWindowToken(), 0);
				chat_face_container.setVisibility(View.GONE);
				mVoiceLayout.setVisibility(View.GONE);
				photoList.clear();
				mGridView.setVisibility(View.GONE);
				startActivityForResult(new Intent(this,
						ReviseMediaRecorderActivity.class), MEDIA_RECORDER);
			}
			break;
		case R.id.btn_photo:
			// 拍摄照片
			if (isCameraPermission) {
				imm.hideSoftInputFromWindow(contentET.getWindowToken(), 0);
				isCameraPermission = false;
				if (SDCardUtil.isSDCardCanUse(context)) {
					// At most 6 photos, counting those already pending.
					if (photoList.size() < 6) {
						photoUtil.takePhoto();
						chat_face_container.setVisibility(View.GONE);
						mVoiceLayout.setVisibility(View.GONE);
						mVideoThumbnail.setVisibility(View.GONE);
					} else {
						showToast("一次最多上传6张图片");
					}
				}
			} else {
				ToastUtil.showDialogReviseNoNegative(context,
						"未授权３Ａ教育通使用相机权限!", "知道了");
			}

			break;

		case R.id.btn_img:
			// 相册选择图片
			if (SDCardUtil.isSDCardCanUse(context)) {
				// The picker gets the current list and the cap of 6. Its result replaces photoList
				// entirely in onActivityResult.
				photoUtil.pickMultiPhotos(photoList, 6);
				chat_face_container.setVisibility(View.GONE);
				mVoiceLayout.setVisibility(View.GONE);
				mVideoLayout.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(contentET.getWindowToken(), 0);
			}
			break;
		case R.id.searchMoreTV:
			// Steps the window back 7 days while day/7 > -25. Starting from day 0, 25 clicks reach
			// day -175, where -175/7 = -25 stops further clicks and the label reports dayShow,
			// then -182, without its sign.
			if (day / 7 > -25) {
				pageIndexFlag = 1;
				searchMoreTV.setVisibility(View.GONE);
				dayShow = dayShow - 7;
				day = day - 7;
				date = DateFormatUtil.getDateAfterDay(day);
				PAGEINDEX = 1;
				getReviseSessionData();
			} else {
				searchMoreTV.setText("亲，最多查看"
						+ (dayShow + "").replace("-", "") + "天内的消息哦!");
			}

			break;
		// Cancel stops any preview playback and returns the panel to idle.
		case R.id.vCancleBtn:
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
				playVoice = false;
			}
			voiceTimeTV.setText((int) recordTime + "s");
			cancalVoice();
			break;
		// OK stops the preview and sends the clip at once, using contentStr as the text, through
		// the same upload path as a direct voice send.
		case R.id.vOKBtn:
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
				playVoice = false;
			}
			voiceTimeTV.setText((int) recordTime + "s");
			cancalVoice();
			if (NetWorkUtil.isNetworkAvailable(context)) {
				Session session = new Session();
				session.setContent(contentStr);
				session.setSendUserGuid(sp.getGuid());
				session.setSendTimeStr(DateFormatUtil.dateFormat());
				session.setVideos("");
				session.setVoices(Constant.VOICE_PATH);
				session.setImgs("");
				session.thumbImgs = "";
				sessionList.add(session);
				adapter.notifyDataSetChanged();
				sessionSend.setContent(contentStr);

				addPhotosOrVideoSession(session);
			} else {
				showToast("网络无连接");
			}
			break;
		// Resets the progress ring and starts a new counting thread, then playMusic either starts
		// the clip or stops it if it is already playing.
		case R.id.btnYuyinStop:
			Log.i(TAG, "======点击播放录音");
			circleProgressbar.setProgress(0);
			playVoice = true;
			playTime = 0;
			playVoiceTask = new PlayVoiceTask();
			playVoiceTask.start();
			playMusic(mRecordPath, btnYuyinStop);
			break;
		default:
			break;
		}
	}

	// Leaving the screen stops the recorder and resets the panel so a hold cannot keep recording
	// in the background.
	@Override
	protected void onPause() {
		cancalVoice();
		recorder.stop();
		super.onPause();
	}

	// The vibrator exists only after the first long click, hence the null check.
	@Override
	protected void onStop() {
		cancalVoice();
		if (vibrator != null) {
			vibrator.cancel();
		}
		super.onStop();
	}

	// The receiver is unregistered from both the global and the local manager, because
	// registbroadcast registered it with each.
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		unregisterReceiver(broadcastReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
		recorder.stop();
		// Paging and date state are cleared along with the list.
		Num = 0;
		PAGEINDEX = 0;
		PAGESIZE = 0;
		dayShow = 0;
		day = 0;
		pageIndexFlag = 0;
		date = null;
		try {
			// Releases the shared player. Any exception during stop or release is caught, and the
			// field is left null.
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
				mMediaPlayer.release();
			}
			mMediaPlayer = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (sessionList != null) {
			sessionList.clear();
		}
		super.onDestroy();
	}

	/********************************************************************************************************************************/

	public void onEventMainThread(UpdateProgress updateProgress) {
		// Receives upload progress on the main thread. The matching UpdateProgress in
		// Constant.uploadList is found by uid, and the last match wins. Only type 11 entries
		// belong to this screen.
		UpdateProgress temp = null;
		for (int i = 0; i < Constant.uploadList.size(); i++) {
			if (updateProgress.uid.equals(Constant.uploadList.get(i).uid)) {
				Log.i(TAG, "=====i = " + i);
				temp = Constant.uploadList.get(i);
			}
		}
		// State 0 shows the badge with the whole queue size. State 2 re-enables send and hides the
		// badge. Any state other than 0, 1 or 2 hides the badge and names the failed file by
		// curCount.
		if (temp != null && temp.type == 11) {
			if (updateProgress.state == 0) {
				mWaitUploadLayout.setVisibility(View.VISIBLE);
				mWaitUploadNum.setText(" " + Constant.uploadList.size() + " ");
				Log.i(TAG, "=====onEvent=== 开始上传");
			} else if (updateProgress.state == 1) {
				// State 1 shows the files still to go: totalCount 3 with curCount 2 shows " 2 ".
				mWaitUploadLayout.setVisibility(View.VISIBLE);
				mWaitUploadNum
						.setText(" "
								+ (updateProgress.totalCount
										- updateProgress.curCount + 1) + " ");
			} else if (updateProgress.state == 2) {
				btn_send.setClickable(true);
				mWaitUploadLayout.setVisibility(View.GONE);
				Log.i(TAG, "=====onEvent=== 上传完成");

			} else {
				mWaitUploadLayout.setVisibility(View.GONE);
				showToast("第" + updateProgress.curCount + "个文件上传失败");
			}
		}
		// State -1 is tested on the event itself, not on the queued entry. It clears the
		// attachments once curCount equals totalCount, and when online it resets the voice UI,
		// paging and the summary row.
		if (updateProgress.state == -1
				&& updateProgress.type == 11) {
			if (updateProgress.curCount == updateProgress.totalCount) {
				btn_send.setClickable(true);
				photoList.clear();
				mGridView.setVisibility(View.GONE);
				myAdapter.notifyDataSetChanged();
			}
			Log.i(TAG, "=====onEvent=== 刷新界面");
			if (NetWorkUtil
					.isNetworkAvailable(ReviseSessionNewActivity.this)) {

				voiceTimeTV.setText((int) recordTime + "s");
				yuyinPlayLayout.setVisibility(View.GONE);
				yuyinRecord.setVisibility(View.VISIBLE);
				recordTime = 0;
				voiceTimeTV.setText((int) recordTime + "s");
				chat_face_container.setVisibility(View.GONE);
				if (voiceFlag != 1) {
					System.out.println("不是语音发送成功，清除内容");
					contentET.setText("");
				} else {
					System.out.println("语音发送成功，不清除内容");
					voiceFlag = 0;
				}
				contentStr = "";
				Num = 0;
				PAGEINDEX = 1;
				pageIndexFlag = 0;
				day = 0;
				dayShow = -7;
				date = DateFormatUtil.dateFormat4(new Date());
				System.out.println("我来刷新数据啦");
				// A null content becomes "" so the media tag can be prefixed, so an image upload
				// with text "hi" stores the image tag followed by "hi".
				if (sessionSend.getContent() == null) {
					sessionSend.setContent("");
				}
				if (isMedia == 0) {
					sessionSend.setContent("[图片]" + sessionSend.getContent());
				} else if (isMedia == 1) {
					sessionSend.setContent("[语音]" + sessionSend.getContent());
				} else if (isMedia == 2) {
					sessionSend.setContent("[视频]" + sessionSend.getContent());
				}
				int unreadNum = 0;
				// This is a delete followed by an insert, so the conversation keeps a single
				// summary row. When a row already exists, its unread count is read before the
				// delete and written into the new row. Otherwise the count is 0.
				if (unReadMsgDB.getUnReadMsg(targetUserGuid) != null) {
					unreadNum = unReadMsgDB.getUnReadMsg(targetUserGuid)
							.getUnreadNum();
					unReadMsgDB.deleteBySendUserGuidAndRecUserGuid(
							targetUserGuid, sp.getGuid());

					unReadMsgDB
							.insertUnReadMsg(new com.oblenix.eduapp.entity.revise.Message(
									"00000000-0000-0000-0000-000000000000",
									sessionSend.getContent(), sessionSend
											.getVoices(), sessionSend.getImgs(),
									sessionSend.getVideos(),
									new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
											.format(new Date()),
									targetUserHead, "-1", targetUserGuid,
									targetUserName, "0", "0", sp.getGuid(), sp
											.getName(), unreadNum, sp.getGuid()));
				} else {
					List<com.oblenix.eduapp.entity.revise.Message> allUnReadM = unReadMsgDB
							.getAll(sp.getGuid());
					for (com.oblenix.eduapp.entity.revise.Message m : allUnReadM) {
						System.out.println("现有的消息====发送人=="
								+ targetUserName + " 接收人==" + sp.getName());
					}
					unReadMsgDB.deleteBySendUserGuidAndRecUserGuid(
							targetUserGuid, sp.getGuid());

					unReadMsgDB
							.insertUnReadMsg(new com.oblenix.eduapp.entity.revise.Message(
									"00000000-0000-0000-0000-000000000000",
									sessionSend.getContent(), sessionSend
											.getVoices(), sessionSend.getImgs(),
									sessionSend.getVideos(),
									new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
											.format(new Date()),
									targetUserHead, "-1", targetUserGuid,
									targetUserName, "0", "0", sp.getGuid(), sp
											.getName(), 0, sp.getGuid()));
				}
				// Clears the media kind and the content so the next send starts from a clean
				// payload.
				isMedia = -1;
				sessionSend.setContent("");
			} else {
				showToast("网络无连接");
			}

		} else if (updateProgress.state == -2
				&& updateProgress.type == 11) {
			// State -2 puts the sent text and the snapshot in tempPhotoList back into the input
			// and the grid so the user can retry.
			btn_send.setClickable(true);
			contentET.setText(sessionSend.getContent());
			photoList.addAll(tempPhotoList);
			myAdapter.notifyDataSetChanged();

			mGridView.setVisibility(View.VISIBLE);
		}

	}

	// A type 0 Permission event blocks the camera button until the next onResume or camera result.
	public void onEventMainThread(Permission permission) {
		if (permission.type == 0) {
			ToastUtil.showDialogReviseNoNegative(context,
					"未授权３Ａ教育通使用相机权限!", "知道了");
			isCameraPermission = false;
		}
	}

	// A "delete" string event empties the pending text and payload and re-enables send.
	public void onEventMainThread(String delete) {
		if ("delete".equals(delete)) {
			contentStr = "";
			sessionSend.setContent("");
			btn_send.setClickable(true);
		}
	}

	/********************************************************************************************************************************/

	public void getReviseSessionData() {
		// Fetches a window of messages, stores them and the updated time windows in one
		// transaction, then reloads the list from the database. Without both guids it only stops
		// the list's spinners.
		if (TextUtils.isEmpty(userGuid) || TextUtils.isEmpty(targetUserGuid)) {
			if (sessionLV != null) {
				sessionLV.doneMore();
				sessionLV.doneRefresh();
			}
			return;
		}
		// The stored windows for this conversation decide what to fetch. The first load uses entry
		// 0. Later loads use entry 1 if there are at least two, and otherwise fall back to the
		// database only.
		sessionEndTimeList = timeDB.getEndTime(userGuid, reciveUserGuid,
				targetUserGuid);
		if (sessionEndTimeList != null && sessionEndTimeList.size() > 0) {
			if (sessionEndTimeList.size() > 1 && !isFirst) {
				sessionEndTime = sessionEndTimeList.get(1);
			} else {
				if (!isFirst) {
					getSessionDataFromDb();
					sessionEndTime = null;
					return;
				} else {
					sessionEndTime = sessionEndTimeList.get(0);
				}
			}
			if (sessionEndTime != null) {
				paramMap.put("flagBeginTime",
						sessionEndTime.getFlagBeginTime());
				paramMap.put("flagEndTime", sessionEndTime.getFlagEndTime());
			}
		} else {
			// With no stored windows, empty bounds are sent.
			paramMap.put("flagBeginTime", "");
			paramMap.put("flagEndTime", "");
		}
		// The response holds Rows (messages), Total, and the flagBeginTime/flagEndTime bounds of
		// what was returned.
		NetAPIManager.requestReturnStrPostNoCache(context,
				"MsgInfo/GetSessionPageV2", paramMap,
				new DataCallBack() {

					@Override
					public void processData(int code, String tag, Object obj) {
						if (code == 1 && obj != null) {
							JSONObject jsonObject = JSON.parseObject((String) obj);
							ArrayList<Session> tempList = (ArrayList<Session>) JSON
									.parseArray(
											jsonObject.getString("Rows"),
											Session.class);
							int size = tempList == null ? 0 : tempList.size();
							total = jsonObject.getIntValue("Total");
							String beginTimeStr = jsonObject
									.getString("flagBeginTime");
							String endTimeStr = jsonObject
									.getString("flagEndTime");

							// The inserts and window bookkeeping commit together. Only
							// setTransactionSuccessful marks the work to keep, and it is reached
							// only if nothing threw.
							DBHelper.getInstance(context).getWritableDatabase()
									.beginTransaction();
							try {
								// Rows are stored and windows rewritten only when rows arrived and
								// both bounds are present.
								if (tempList != null && size > 0
										&& beginTimeStr != null
										&& endTimeStr != null) {
									EventBus.getDefault().post(
											Constant.MESSAGE_READ_FINISH);
									for (Session session : tempList) {
										sessionDB.insertSession(session,
												reciveUserGuid,
												targetUserGuid, userGuid);
									}

									// With no window in use, two open-ended windows are stored:
									// ("", begin) for anything older and (end, "") for anything
									// newer.
									if (sessionEndTime == null) {
										SessionEndTime endTime = new SessionEndTime(
												userGuid, reciveUserGuid,
												targetUserGuid, "",
												beginTimeStr);
										SessionEndTime endTime2 = new SessionEndTime(
												userGuid, reciveUserGuid,
												targetUserGuid, endTimeStr, "");
										timeDB.insertSessionEndTime(endTime);
										timeDB.insertSessionEndTime(endTime2);
									} else {
										// With a window in use, the consumed window is narrowed to
										// (its begin, returned begin). A first load also adds
										// (returned end, "").
										if (total > 0 && isFirst) { // 没有分页
											SessionEndTime endTime = new SessionEndTime(
													userGuid,
													reciveUserGuid,
													targetUserGuid,
													sessionEndTime
															.getFlagBeginTime(),
													beginTimeStr);
											SessionEndTime endTime2 = new SessionEndTime(
													userGuid, reciveUserGuid,
													targetUserGuid, endTimeStr,
													"");
											timeDB.insertSessionEndTime(endTime);
											timeDB.insertSessionEndTime(endTime2);
										} else if (total > 0 && !isFirst) {
											// 分页情况
											SessionEndTime endTime = new SessionEndTime(
													userGuid,
													reciveUserGuid,
													targetUserGuid,
													sessionEndTime
															.getFlagBeginTime(),
													beginTimeStr);
											timeDB.insertSessionEndTime(endTime);
										}
									}

								}
								// A first load with a window always adds (returned end, ""), even
								// when no rows came back.
								if (isFirst && sessionEndTime != null) {
									SessionEndTime endTime2 = new SessionEndTime(
											userGuid, reciveUserGuid,
											targetUserGuid, endTimeStr, "");
									timeDB.insertSessionEndTime(endTime2);
								}
								// The consumed window is deleted, so the same window is not
								// requested again.
								if (sessionEndTime != null) {
									timeDB.delete(sessionEndTime);
								}
								// After the first response, later pulls take the paging branch.
								// The refresh broadcasts set isFirst back to true.
								isFirst = false;
								sessionEndTime = null;
								DBHelper.getInstance(context)
										.getWritableDatabase()
										.setTransactionSuccessful();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								DBHelper.getInstance(context)
										.getWritableDatabase().endTransaction();
							}
							// The list is always rebuilt from the database, never straight from
							// the response.
							getSessionDataFromDb();
						} else {
							// A failed or empty response only stops the spinners, leaving the list
							// and the windows unchanged.
							sessionLV.doneMore();
							sessionLV.doneRefresh();
						}

					}
				});

	}

	// True until the first successful page response. It chooses stored window 0 over window 1.
	private boolean isFirst = true;
	// Total from the last response. It is only compared with 0, so this starting value never
	// counts as a positive total.
	private int total = -9999999;

	// Loads the newest PAGEINDEX * 10 rows from offset 0, sorts them oldest first, and hands them
	// to the adapter, creating it if needed.
	private void getSessionDataFromDb() {
		sessionList = sessionDB.getPageNoUserGuid(reciveUserGuid,
				targetUserGuid, PAGEINDEX * 10, 0);
		ListSort(sessionList);
		if (adapter == null) {
			if (TextUtils.isEmpty(reciveUserHead)) {
				adapter = new ChatMsgViewAdapter(context, sessionList, sp,
						targetUserHead, targetUserName, mMediaPlayer, flag,
						reciveUserName, reciveUserGuid, targetUserGuid);
			} else {
				adapter = new ChatMsgViewAdapter(context, sessionList, sp,
						targetUserHead, targetUserName, mMediaPlayer, flag,
						reciveUserName, reciveUserGuid, reciveUserHead,
						targetUserGuid);
			}
			sessionLV.setAdapter(adapter);
		} else {
			adapter.setSessionList(sessionList);
		}
		// With a full page of 10 older rows added on top, row 10 is the row that was first before,
		// so the view stays near where the user was reading.
		if (PAGEINDEX > 1) {
			sessionLV.post(new Runnable() {
				@Override
				public void run() {
					sessionLV.setSelection(10);
				}
			});
		}
		// The first page scrolls to the newest message.
		if (PAGEINDEX == 1) {
			sessionLV.post(new Runnable() {
				@Override
				public void run() {
					sessionLV.setSelection(sessionLV.getCount() - 1);
				}
			});
		}
		// Fewer rows than requested means the database has no older rows. For example, page 2 asks
		// for 20 and gets 14. Page 1 always clears the flag so the first pull still asks the
		// server.
		if (sessionList.size() < PAGEINDEX * 10) {
			loadingOver = true;
		}
		if (PAGEINDEX == 1) {
			loadingOver = false;
		}
		// Each reload also queues missing voice files for download.
		downloadMedia();
		sessionLV.doneMore();
		sessionLV.doneRefresh();
	}

	private String mediaPath;

	/***
	 * 
	 * @Title: downloadMedia
	 * @Description: 只下载没有下好的音频
	 */
	private void downloadMedia() {
		// For each message, the part of getVoices after the last "/" names the local copy under
		// Constant.MEDIA_PATH. If that file is absent, the original value is queued.
		ArrayList<String> pathList = new ArrayList<String>();
		for (int i = 0; i < sessionList.size(); i++) {
			String voice = sessionList.get(i).getVoices();
			String url = voice;
			String[] arr = url.split("/");
			mediaPath = Constant.MEDIA_PATH + "/" + arr[arr.length - 1];
			if (!TextUtils.isEmpty(mediaPath)) {
				if (!new File(mediaPath).exists()) {
					pathList.add(voice);
				}
			}

		}
		// The service is started even when nothing is missing, with an empty list.
		downloadFileService.putExtra("pathList", pathList);
		startService(downloadFileService);
	}

	private boolean loadingOver = false;

	// Sorts in place by parsed send time, oldest first. If either time fails to parse, the pair
	// compares as equal.
	private static void ListSort(List<Session> list) {
		Collections.sort(list, new Comparator<Session>() {
			public int compare(Session o1, Session o2) {
				int i = 0;
				Date dt1;
				try {
					dt1 = DateFormatUtil.dateFormat(o1.getSendTimeStr());
					Date dt2 = DateFormatUtil.dateFormat(o2.getSendTimeStr());
					if (dt1.getTime() > dt2.getTime()) {
						i = 1;
					} else if (dt1.getTime() < dt2.getTime()) {
						i = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return i;
			}
		});
	}

	// Only the pull at the top is handled. Online, the next page comes from the server unless
	// loadingOver is set, in which case the list is rebuilt from the database after 100 ms.
	// Offline, the next page comes from the database or the spinners stop. Always returns false.
	@Override
	public boolean onRefreshOrMore(DynamicListViewNew dynamicListView,
			boolean isRefresh) {
		if (isRefresh) {
			if (NetWorkUtil.isNetworkAvailable(ReviseSessionNewActivity.this)) {
				if (!loadingOver) {
					PAGEINDEX++;
					getReviseSessionData();
				} else {
					sessionLV.postDelayed(new Runnable() {
						@Override
						public void run() {
							getSessionDataFromDb();
						}
					}, 100);
				}
			} else {
				showToast("网络无连接");
				if (!loadingOver) {
					PAGEINDEX++;
					getSessionDataFromDb();
				} else {
					sessionLV.doneMore();
					sessionLV.doneRefresh();
				}
			}
		}
		return false;
	}

	// Handles the video recorder result, the multi-photo picker result and the camera shot.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MEDIA_RECORDER) {
			if (resultCode == ReviseMediaRecorderActivity.MEDIA_RESULTCODE) {
				Log.i(TAG, "====MEDIA_RECORDER");
				int screenWidth = ScreenUtils.getScreenWidth(context);
				// The thumbnail is a square a quarter of the screen wide. The preview appears only
				// if a bitmap could be read from Constant.VIDEO_PATH.
				int thumbWidth = screenWidth / 4;
				Bitmap bitmap = VideoUtil.getVideoThumbnail(Constant.VIDEO_PATH,
						thumbWidth, thumbWidth,
						MediaStore.Images.Thumbnails.MICRO_KIND);
				if (bitmap != null) {
					mVideoThumbnail.setImageBitmap(bitmap);
					mVideoLayout.setVisibility(View.VISIBLE);
					mVideoThumbnail.setVisibility(View.VISIBLE);
					mPlayImage.setVisibility(View.VISIBLE);
					mDeleteImage.setVisibility(View.VISIBLE);
				}

			} else if (resultCode == ReviseMediaRecorderActivity.MEDIA_NO_RESULTCODE) {
			}
		}

		else {
			// The multi-picker's result replaces the whole list. Any other
			// code is taken as a camera shot, which is added only if the file is not empty.
			if (requestCode == PhotoUtilNew.SELECT_MULTI_PICS_BY_PICK_PHOTO) {
				List<String> list = photoUtil.MyOnActivityResultForMultiPhotos(
						requestCode, resultCode, data);
				if (list != null) {
					photoList.clear();
					photoList.addAll(list);
				}
			} else {
				isCameraPermission = true;
				Log.i(TAG, "=====回调onActivityResult");
				String picPath = photoUtil.MyOnActivityResult(requestCode,
						resultCode, data, "releaseForum");
				if (picPath != null && new File(picPath).length() != 0) {
					Log.i(TAG, "====picPath=" + picPath);
					photoList.add(picPath);
				}
			}
			if (photoList.size() > 0) {
				mGridView.setVisibility(View.VISIBLE);
			}
			myAdapter.notifyDataSetChanged();
			// Rebuilds Images.imageUrls from photoList in order, one element longer per insert
			// call.
			Images.imageUrls = new String[] {};
			for (int i = 0; i < photoList.size(); i++) {
				Images.imageUrls = insert(Images.imageUrls, photoList.get(i));
				System.out.println("你好================" + Images.imageUrls[i]);
			}
			// The superclass is called only for the photo results, not for the video recorder
			// request.
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	// Posts sessionSend as a text message. The reply carries code, points and SendMsg. Code 1
	// updates the summary row and resets paging, 0 restores the text and shows the server message,
	// and -1 restores the text and removes the message added by the click.
	public void sendMediaMsg() {
		NetAPIManager.requestReturnStrPostNoCache(this,
				"MsgInfo/SendMediaSms", sessionSend, new DataCallBack() {
					@Override
					public void processData(int code, String tag, Object obj) {
						if (code == 1 && obj != null) {
							String result = obj.toString();
							System.out.println("result:" + result);
							try {
								// All three keys are read before any branch, so a reply missing
								// one of them throws JSONException and none of the branches runs,
								// not even the one re-enabling send.
								int mCode = new org.json.JSONObject(result)
										.getInt("code");
								int points = new org.json.JSONObject(result)
										.getInt("points");
								String SendMsg = new org.json.JSONObject(result)
										.getString("SendMsg");
								btn_send.setClickable(true);
								if (mCode == 1) {
									recordTime = 0;
									// The summary row is rewritten by delete and insert. An
									// existing row's unread count carries over, and otherwise the
									// count is 0.
									if (unReadMsgDB
											.getUnReadMsg(targetUserGuid) != null) {
										List<com.oblenix.eduapp.entity.revise.Message> allUnReadM = unReadMsgDB
												.getAll(sp.getGuid());
										for (com.oblenix.eduapp.entity.revise.Message m : allUnReadM) {
											System.out
													.println("现有的消息====发送人=="
															+ targetUserName
															+ " 接收人=="
															+ sp.getName());
										}
										int unreadNum = 0;
										com.oblenix.eduapp.entity.revise.Message message = unReadMsgDB
												.getUnReadMsg(targetUserGuid);
										if (message != null) {
											unreadNum = message.getUnreadNum();
										}
										unReadMsgDB
												.deleteBySendUserGuidAndRecUserGuid(
														targetUserGuid,
														sp.getGuid());

										unReadMsgDB
												.insertUnReadMsg(new com.oblenix.eduapp.entity.revise.Message(
														"00000000-0000-0000-0000-000000000000",
														sessionSend
																.getContent(),
														sessionSend
																.getVoices(),
														sessionSend
																.getImgs(),
														sessionSend
																.getVideos(),
														new SimpleDateFormat(
																"yyyy-MM-dd HH:mm:ss")
																.format(new Date()),
														targetUserHead,
														"-1",
														targetUserGuid,
														targetUserName,
														"0", "0",
														sp.getGuid(),
														sp.getName(),
														unreadNum, sp
																.getGuid()));
									} else {
										List<com.oblenix.eduapp.entity.revise.Message> allUnReadM = unReadMsgDB
												.getAll(sp.getGuid());
										for (com.oblenix.eduapp.entity.revise.Message m : allUnReadM) {
											System.out
													.println("现有的消息====发送人=="
															+ targetUserName
															+ " 接收人=="
															+ sp.getName());
										}
										unReadMsgDB
												.deleteBySendUserGuidAndRecUserGuid(
														targetUserGuid,
														sp.getGuid());

										unReadMsgDB
												.insertUnReadMsg(new com.oblenix.eduapp.entity.revise.Message(
														"00000000-0000-0000-0000-000000000000",
														sessionSend
																.getContent(),
														sessionSend
																.getVoices(),
														sessionSend
																.getImgs(),
														sessionSend
																.getVideos(),
														new SimpleDateFormat(
																"yyyy-MM-dd HH:mm:ss")
																.format(new Date()),
														targetUserHead,
														"-1",
														targetUserGuid,
														targetUserName,
														"0", "0",
														sp.getGuid(),
														sp.getName(), 0, sp
																.getGuid()));
									}
									chat_face_container.setVisibility(View.GONE);
									contentStr = "";
									sessionSend.setContent("");
									Num = 0;
									PAGEINDEX = 1;
									pageIndexFlag = 0;
									day = 0;
									dayShow = -7;
									date = DateFormatUtil
											.dateFormat4(new Date());
									searchMoreTV.setVisibility(View.GONE);
								}
								// sessionSend still holds the sent text here, because only the
								// code 1 branch clears it.
								if (mCode == 0) {
									contentET.setText(sessionSend.getContent());
									showToast("发送失败" + SendMsg);
								}
								// Removes the last list item, which the send click appended before
								// posting.
								if (mCode == -1) {
									contentET.setText(sessionSend.getContent());
									showToast("积分不足,当前剩" + points + "积分");
									sessionList.remove(sessionList.size() - 1);
									adapter.notifyDataSetChanged();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				});
	}

	// Queues an upload under a new UUID. It adds a matching UpdateProgress to Constant.uploadList,
	// starts the upload service with the payload and attachments, moves photoList into
	// tempPhotoList, and stores a TempPublish draft (modelId 6) with the session as JSON under the
	// same uid.
	private void addPhotosOrVideoSession(Session session) {
		UUID uid = UUID.randomUUID();
		// Checked in order: a non-empty photoList (images, or the voice path when voiceFlag is 1),
		// then a visible video thumbnail, then voiceFlag alone.
		if (photoList.size() > 0) {
			// 图片
			if (voiceFlag == 1) {
				isMedia = 1;
			} else {
				isMedia = 0;
			}
			UpdateProgress updateProgress = new UpdateProgress(
					0, 0, photoList.size(), 0,
					photoList.get(0), 11, 0);
			updateProgress.uid = uid;
			Constant.uploadList.add(updateProgress);
		} else if (mVideoThumbnail.isShown()) {
			// 视频
			isMedia = 2;
			int screenWidth = ScreenUtils.getScreenWidth(context);
			int thumbWidth = screenWidth / 4;
			Bitmap bitmap = VideoUtil.getVideoThumbnail(Constant.VIDEO_PATH,
					thumbWidth, thumbWidth,
					MediaStore.Images.Thumbnails.MICRO_KIND);
			UpdateProgress updateProgress = new UpdateProgress(
					0, 0, 1, 0, bitmap, 11, 1);
			updateProgress.uid = uid;
			Constant.uploadList.add(updateProgress);
		} else if (voiceFlag == 1) {
			// 音频
			isMedia = 1;
			UpdateProgress updateProgress = new UpdateProgress(
					0, 0, 1, 0, 11, 2);
			updateProgress.uid = uid;
			Constant.uploadList.add(updateProgress);
		}
		Log.i(TAG, "===addPhotosOrVideoSpeak");
		Intent uploadImgIntent = new Intent(context,
				UploadFileServieRevise.class);
		uploadImgIntent.putExtra("type", "session");
		uploadImgIntent.putExtra("uid", uid);
		uploadImgIntent.putExtra("sessionSend", sessionSend);
		uploadImgIntent.putExtra("photoList", photoList);
		uploadImgIntent.putExtra("voiceFlag", voiceFlag);
		uploadImgIntent.putExtra("targetUserName", targetUserName);
		startService(uploadImgIntent);
		showToast("正在发送..");
		// The snapshot lets a state -2 event restore the attachments after the live list is
		// cleared below.
		tempPhotoList.clear();
		tempPhotoList.addAll(photoList);
		photoList.clear();
		mGridView.setVisibility(View.GONE);
		myAdapter.notifyDataSetChanged();
		mVideoLayout.setVisibility(View.GONE);

		// The session is given the uid before serialising, so the draft's JSON carries the same
		// key as the upload.
		TempPublish temp = new TempPublish();
		temp.uid = "" + uid;
		session.setUid("" + uid);
		temp.data = JSON.toJSONString(session);
		temp.modelId = 6;
		temp.remark = "";
		temp.time = System.currentTimeMillis();
		TempPublishDB tempPublishDB = new TempPublishDB(context);
		tempPublishDB.insert(temp);
	}

	// Shared with the chat adapter. Created in initData and released in onDestroy.
	private MediaPlayer mMediaPlayer;

	// Toggles the local preview. A playing clip is stopped and its icon reset. Otherwise the
	// player is reset, loaded and prepared synchronously, then started with a completion listener
	// that resets the icon, time and ring. Exceptions are caught and printed.
	private void playMusic(String name, ImageView v) {
		System.out.println("播放语音========" + name);
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
				playVoice = false;
				voiceTimeTV.setText((int) recordTime + "s");
				v.setImageResource(R.drawable.yuyin_stop);
			} else {
				// reset is required before setDataSource because the player may already hold a
				// finished or stopped source.
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(name);
				mMediaPlayer.prepare();
				mMediaPlayer.start(); // 开始播放
				btnYuyinStop.setImageResource(R.drawable.yuyin_go);
				mMediaPlayer
						.setOnCompletionListener(new OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								btnYuyinStop
										.setImageResource(R.drawable.yuyin_stop);
								voiceTimeTV.setText((int) recordTime + "s");
								playTime = 0;
								circleProgressbar.setProgress(0);

							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 监听录音的handler
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Created at field initialisation on the main thread, so background threads use it to
		// update views.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VOICE_PLAY_REFSH:
				// With recordTime 4 and playTime 1 this shows "3s" and sets the ring to 25.
				voiceTimeTV.setText((int) (recordTime - playTime) + "s");
				circleProgressbar.setProgress((int) ((playTime / recordTime) * 100));
				Log.i(TAG, "====(int) ((recordTime - playTime) / recordTime) * 100 ="
								+ (int) (((recordTime - playTime) / recordTime) * 100));
				break;
			case VOICE_TIME_REFSH:
				// After more than 2 seconds with a still-empty file, the recording is taken as
				// having no audio permission: the panel resets, a dialog shows and the recorder
				// stops.
				if (recordTime > 2 && new File(Constant.VOICE_PATH).length() == 0) {
					cancalVoice();
					ToastUtil.showDialogReviseNoNegative(context, "请授权３Ａ教育通使用录音权限!", "知道了");
					recorder.stop();
				} else {
					voiceTimeTV.setText((int) recordTime + "s");
					Log.i(TAG, "=====recordTime=" + recordTime);
					AnimationSet animationSet = new AnimationSet(true);
					ScaleAnimation animationScale = new ScaleAnimation(0.2f, 1f,
							1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					animationScale.setDuration(1000);
					animationSet.addAnimation(animationScale);
					mTimeDot.startAnimation(animationSet);
				}

				break;
			// Reaching the limit acts like a release over the play target: the clip is attached
			// and the preview panel opens.
			case VOICE_TO_MAX_TIME:
				showToast("录音时间不能超过" + MAX_TIME + "秒");
				mVoiceOperateLayout.setVisibility(View.VISIBLE);
				mVoiceTitle.setVisibility(View.GONE);
				mTimelayout.setVisibility(View.VISIBLE);
				mDeleteVoiceLayout.setVisibility(View.GONE);
				mPlayVoiceLayout.setVisibility(View.GONE);
				System.out.println("停止录音");
				voiceFlag = 1;
				photoList.clear();
				photoList.add(mRecordPath);
				mDotView.setVisibility(View.GONE);
				yuyinPlayLayout.setVisibility(View.VISIBLE);
				yuyinRecord.setVisibility(View.GONE);
				recorder.stop();
				break;
			// The same reset and permission dialog as the empty-file check, without the time
			// condition.
			case -3:
				recorder.stop();
				cancalVoice();
				ToastUtil.showDialogReviseNoNegative(context, "请授权３Ａ教育通使用录音权限!", "知道了");
				break;
			}
		}
	};

	// Adds one second per loop, first right after starting. At the limit, recordTime goes from 21
	// back to 20, VOICE_TO_MAX_TIME is posted and isLongClick is cleared, so the loop ends after
	// its sleep.
	public class VoiceTask extends Thread {
		@Override
		public void run() {
			// Checking voiceTask == this lets a newer task retire this one without interrupting
			// it.
			while (isLongClick && voiceTask == this) {

				recordTime = recordTime + 1;
				if (recordTime > MAX_TIME) {
					recordTime = MAX_TIME;
					handler.sendEmptyMessage(VOICE_TO_MAX_TIME);
					isLongClick = false;
				} else {
					handler.sendEmptyMessage(VOICE_TIME_REFSH);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * 删除会话列表
	 * 
	 * @param session
	 * @param position
	 */
	public void delSession(final Session session, final int position) {
		// Only messages with a server body id are deleted. Others are ignored with no feedback.
		if (!TextUtils.isEmpty(session.getBodyGuid())) {
			String url;
			// The endpoint depends on whether the message was received or sent. The body id is
			// passed as the request's argument.
			if (session.isMsgType()) {
				url = "MsgInfo/DeleteReciveSms/";
			} else {
				url = "MsgInfo/DeleteSendSms/";
			}
			NetAPIManager.requestReturnStrGetNoCache(context, url,
					session.getBodyGuid(), new DataCallBack() {

						@Override
						public void processData(int code, String tag, Object obj) {
							if (code == 1 && obj != null) {
								String result = obj.toString();
								// Only a literal "true" reply removes the message from the list,
								// the adapter and SessionDB.
								if ("true".equals(result)) {
									sessionList.remove(session);
									adapter.delSession(position);
									if (session.getBodyGuid() != null) {
										sessionDB.deleteBy(session
												.getBodyGuid());
									}
								} else {
									showToast("删除失败");
								}
							}
						}
					});
		}
	}

	// Handles refresh requests and message deletion. The refresh actions restart from page 1 with
	// isFirst set, so the next fetch takes the first-load window branch.
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action_message")) {
				PAGEINDEX = 1;
				day = 0;
				dayShow = -7;
				date = DateFormatUtil.dateFormat4(new Date());
				pageIndexFlag = 0;
				isFirst = true;
				getReviseSessionData();
			}
			// Deletion also removes the per-conversation cache file and the local media copy. This
			// runs right away, before the server confirms.
			if (action.equals("ACTION_DEL_SESSION")) {
				Session session = (Session) intent
						.getSerializableExtra("session");
				int position = intent.getIntExtra("position", 0);
				delSession(session, position);
				File cacheFile = new File(getFilesDir().getAbsoluteFile() + "/"
						+ sp.getGuid() + "/" + targetUserGuid
						+ "/GetSessionPage");
				if (cacheFile.exists()) {
					cacheFile.delete();
				}
				String voice = session.getVoices();
				String video = session.getVideos();
				// A video path replaces the voice path, so at most one local media file is
				// deleted.
				if (!TextUtils.isEmpty(video)) {
					voice = video;
				}
				if (!TextUtils.isEmpty(voice)) {
					String[] arr = voice.split("/");
					final String url = Constant.MEDIA_PATH + "/"
							+ arr[arr.length - 1];
					File file = new File(url);
					if (file.exists()) {
						file.delete();
					}
				}
			}
			if (action.equals(Constant.ONLINE_ACTION)) {
				PAGEINDEX = 1;
				day = 0;
				dayShow = -7;
				date = DateFormatUtil.dateFormat4(new Date());
				pageIndexFlag = 0;
				isFirst = true;
				getReviseSessionData();
			}
		}
	};

	// Returns a new array one longer with str at the end. The input array is left unchanged.
	private static String[] insert(String[] arr, String str) {
		int size = arr.length;
		String[] tmp = new String[size + 1];
		System.arraycopy(arr, 0, tmp, 0, size);
		tmp[size] = str;
		return tmp;
	}

	// The same receiver is registered twice: globally for PERSONINFO_ACTION, action_message and
	// ONLINE_ACTION, and locally for the delete action.
	public void registbroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constant.PERSONINFO_ACTION);
		intentFilter.addAction("action_message");
		intentFilter.addAction(Constant.ONLINE_ACTION);
		// From API 33, registering at runtime needs an export flag, and RECEIVER_NOT_EXPORTED
		// limits these actions to broadcasts from within the app.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(broadcastReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, intentFilter);
		}
		// The delete action comes only as a local broadcast, which no other app can send on any API level.
		LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("ACTION_DEL_SESSION"));
	}

	// With typed text or pending attachments, finishing waits for the user to confirm in a dialog.
	// Otherwise the screen closes at once.
	@Override
	public void onBackPressed() {
		if (!TextUtils.isEmpty(contentET.getText().toString())
				|| photoList.size() > 0) {
			ToastUtil.showDialogRevise(context, "已填写的内容将丢失,确定离开吗？",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
		} else {
			finish();
		}

	}

}
