/*
 * Builds and sends a group message from a compose screen: plain text goes to the server as an SMS,
 * while pictures, a recorded video or a voice clip are handed to an upload service together with
 * the message. Receivers come from shortcut rows chosen by the user's role, or from a picker
 * screen that reports back through a broadcast. Media come from a picture picker, the camera, a
 * recorder screen, or a hold-to-talk recorder whose timer thread posts to the main-thread handler.
 * photoList is the shared record of attached media: picture paths, or the single voice path when
 * voiceFlag is 1, while an attached video is tracked by whether its thumbnail is shown. Sending
 * runs handleSendMessage, then showTipDialog, then either sendMsg and sendTextMsg for text or
 * addPhotosOrVideoSession for media, and upload progress comes back as EventBus events. Unsent
 * text and media are saved to preferences by setCache and restored by initData on the next visit.
 */
package com.oblenix.eduapp.activity.revise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.oblenix.eduapp.activity.BaseActivity;
import com.oblenix.eduapp.activity.DateTimePickDialogUtil;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.adapter.revise.ReviseGridViewAddApeakAdapter;
import com.oblenix.eduapp.entity.Child;
import com.oblenix.eduapp.entity.Group;
import com.oblenix.eduapp.entity.Permission;
import com.oblenix.eduapp.entity.revise.SendMessage;
import com.oblenix.eduapp.entity.revise.UpdateProgress;
import com.oblenix.eduapp.imagecache.Images;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.service.UploadFileServieRevise;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.DialogUtil;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.ScreenUtils;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.StatusBarTranslucentUtil;
import com.oblenix.eduapp.util.net.revise.DataCallBack;
import com.oblenix.eduapp.util.net.revise.NetAPIManager;
import com.oblenix.eduapp.util.revise.DensityUtil;
import com.oblenix.eduapp.util.revise.ImeUtil;
import com.oblenix.eduapp.util.revise.PhotoUtilNew;
import com.oblenix.eduapp.util.revise.SDCardUtil;
import com.oblenix.eduapp.util.revise.ToastUtil;
import com.oblenix.eduapp.util.revise.VideoUtil;
import com.oblenix.eduapp.util.revise.VoiceAnimUtil;
import com.oblenix.eduapp.view.CircleProgressView;
import com.kubility.demo.MP3Recorder;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送消息页面
 */
public class ReviseSendMessageAdminActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextWatcher, View.OnTouchListener {
    /**
     * Class object that onPause stores into Constant.ACTIVITYNAME.
     */
    private  Class  ACTIVITY_TAG=getClass();
    private String TAG = ReviseSendMessageAdminActivity.class.getSimpleName();
    /**
     * Message codes for handler. The handler reacts to -3, SENDMSG_OK, SENDMSG_ERR, SAVEDRAFT_OK,
     * SAVEDRAFT_ERR, VOICE_TIME_REFSH, VOICE_TO_MAX_TIME and VOICE_PLAY_REFSH. Any other code,
     * such as SCHOOL_BUSINESS_OK sent by parseBusinessJsonData, falls to the default branch and
     * changes nothing.
     */
    private final static int SELECT_DRAFT = 1;// 选择草稿
    private final static int SELECT_PERSON = 2;// 选择联系人
    private final static int SENDMSG_OK = 3;// 发送消息成功
    private final static int SENDMSG_ERR = 4;// 发送消息失败
    private final static int SAVEDRAFT_OK = 5;// 保存为草稿成功
    private final static int SAVEDRAFT_ERR = 6;// 保存为草稿失败
    private final static int SCHOOL_BUSINESS_OK = 7;// 获取业务开通情况成功
    private final static int DEL_OK = 104;// 删除成功
    private final static int DEL_ERR = 105;// 删除失败
    private final static int REGETDAILYTYPE_OK = 106;
    private final static int VOICE_TIME_REFSH = 107;//录音时间刷新
    private final static int VOICE_TO_MAX_TIME = 108;//录音时间超过最大时间
    private final static int VOICE_PLAY_REFSH = 109;//播放语音时间刷新
    private final static int VOICE_PLAY_STOP = 110;//播放语音停止
    /**
     * Writes the hold-to-talk clip to Constant.VOICE_PATH_SMS, the same path held in mRecordPath,
     * so the recorded file is the one that is played back and uploaded. onCreate gives it the
     * activity handler, and the handler's -3 case stops it and marks recording as not permitted.
     */
    private MP3Recorder recorder;
    private Vibrator vibrator;
    private final static int NETWORK_ERR = 103;
    private SharePreferenceUtil sp = null;
    private RelativeLayout msgReceiverLayout, titleBarLayout;
    private TextView msgReceiver;
    private EditText msgContent, orderTime;
    private CheckBox ck_msgOrder, urgentCK;
    private TextView mTitle;
    private TextView msgLastText, lastInputText;
    private TextView AllTeacher, AllStudent, MorePerson,emergencyMaxNum;
    private ImageView arrowBtn;
    private Button mLeft, mRight;
    private LinearLayout SelectPersonLayout,wordsNumLayout,yuyueLayout,urgentLayout,emergencyLayout;
    private LinearLayout bottomLayout,mediaLayout,pointsMsgLayout;
    private FrameLayout voiceLayout;
    private PopupWindow popupWindow;
    private String initStartDateTime = null,
            titleFlag;
    private String SendMsg;
    /**
     * isEmergency is 1 while the urgent box is checked and 0 otherwise. It is copied into
     * sendMessage, and a value of 1 forces the text path in handleSendMessage even when media are
     * attached.
     */
    private int receiveObj = -1,isEmergency=0;// 接收短信群体
    /**
     * Lets the over-limit toast in afterTextChanged show only once. handleSendMessage sets it back
     * to 0 on the text path, so the next edit that goes over the limit warns again.
     */
    private int isToast=0;

    /**
     * addPersonReceiver builds tempGuids and tempGroupGuids as comma-joined guid lists from the
     * picker's result, and handleSendMessage sends them as objGuids and objTypeGuids. tempNames
     * and tempGroupNames are the matching name lists, cut short after the third name.
     */
    private String draftGuid = "", userGuids = "", groupGuids = "",  tempGuids = "", tempGroupGuids = "",
            tempNames = "", tempGroupNames = "";
    /**
     * Stays -1 until a receiver is chosen. The AllTeacher click sets 0; AllStudent sets 1 for
     * roles 3 and 5, or 2 for role 4; the picker broadcast sets 3. handleSendMessage sends
     * whatever value is current.
     */
    private int objType = -1;// 0只发老师 1只发送在读幼儿家长 2指定班级内在读幼儿家长 3指定个人 4指定班级人员

    /**
     * addPersonReceiver rebuilds this count: one for each picked person (commas in tempNames plus
     * one), plus getGroupNum() of each picked group. The total is then shown in msgReceiver.
     */
    private int receiverNum = 0;// 接收人数
    /**
     * 定义视频相关控件
     */
    private ArrayList<String> photoList;// 存放展示图片的地址
    private FrameLayout mVideoLayout,mDeleteVoiceLayout,mPlayVoiceLayout,yuyinPlayLayout,mTimelayout;
    private ImageView mVideoThumbnail,mPlayVoice,mDeleteVoice,mTimeDot,voiceImg,deleteVoiceImage,mDeleteImage,mPlayImage;
    private ImageButton btn_img, btn_photo, btn_video, btn_yuyin,yuyinRecord,btnYuyinStop;
    private LinearLayout mWaitUploadLayout,mVoiceLayout,mVoiceOperateLayout,yuyinLayout ;
    private TextView mWaitUploadNum,voiceTimeTV,mDotView,mPlayCircleLine,mPlayCircleView,mDeleteCircleLine,mDeleteCircleView,mVoiceTitle;
    private CircleProgressView circleProgressbar;
    private View mVoiceBg;
    private float mRecord_Time;// 录音的时间
    private double mRecord_Volume;// 麦克风获取的音量值
    /**
     * GridView 展示说说图片
     */
    private GridView mGridView;

    // 展示图片的适配器
    private ReviseGridViewAddApeakAdapter myAdapter;
    /**
     * Display form of the reservation time. Callers replace 年 and 月 with "-" and drop 日, so
     * "yyyy年MM月dd日 HH:mm" becomes "yyyy-MM-dd HH:mm", the sdf1 pattern that handleSendMessage
     * parses back.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    @Bind(R.id.titleBar) RelativeLayout titleBar;
    /**
     * msgLastCount holds the SMS length that msgTotalCount gives for the current text, with
     * signatures and segment headers included. handleSendMessage compares it with
     * getYxtMaxWordCount() without counting again.
     */
    private int editStart,editEnd,msgLastCount;
    /**
     * Text passed to onTextChanged. That callback fires before afterTextChanged, so
     * afterTextChanged can take this length.
     */
    private CharSequence temp;
    private MediaPlayer mMediaPlayer;
    private PhotoUtilNew photoUtil;
    private SendMessage sendMessage;
    private String contentStr;
    /**
     * isCameraPermission is cleared when the camera is launched and when a Permission event of
     * type 0 arrives; onResume and the camera result in onActivityResult set it again. While it is
     * false, the camera button shows a dialog instead of opening the camera. isLongClick keeps
     * VoiceTask counting, and clearing it stops the count.
     */
    private  boolean isCameraPermission=true,isLongClick;
    /**
     * 1 when photoList holds the voice clip path instead of pictures. It is passed to the upload
     * service and reset to 0 after each hand-off.
     */
    private int voiceFlag=0;//内容是否是语音标志
    /**
     * Request code for ReviseMediaRecorderActivity. onActivityResult checks this code first and
     * sends every other request code to the picture branches.
     */
    public final int MEDIA_RECORDER = 101;
    public final int MEDIA_RESULTCODE = 102;
    /**
     * Counts long presses and stops at 4. VOICE_TIME_REFSH skips its empty-file permission check
     * while this is 1, which covers the first press after the activity is created.
     */
    private int longClickTimes=0;// 长按次数
    private boolean isVoicePermission=true;
    private ArrayList<String>  tempPhotoList;
    /**
     * Same file that recorder writes. If this path is in photoList, the attachment is a voice
     * clip; onCheckedChanged and the -2 upload event both check for it.
     */
    private String mRecordPath= Constant.VOICE_PATH_SMS;
    /**
     * Whole seconds, counted by VoiceTask on its own thread and read by the handler on the main
     * thread. It is capped at 20, and cancalVoice and each send set it back to 0.
     */
    private float recordTime=0;//录音时间
    /**
     * Seconds played so far, counted by PlayVoiceTask. VOICE_PLAY_REFSH shows recordTime minus
     * this value.
     */
    private float playTime=0;//播放时间
    private PlayVoiceTask  playVoiceTask;
    private VoiceTask voiceTask;
    /**
     * playVoice keeps PlayVoiceTask running. The stop paths in onClick and playMusic clear it.
     */
    private boolean mPlayState, playVoice=true;
    private int contentType = 0,mPlayCurrentPosition,mFlag=0;
    /**
     * Press and release times of the hold-to-talk button. onTouch treats a hold of 800 ms or less
     * as no recording.
     */
    private long downTime=0,upTime=0,last_toast_of_Record_time=System.currentTimeMillis();
    private VoiceAnimUtil voiceAnimUtil;
    /**
     * Remembers that a video thumbnail was on screen when the urgent box was checked. Checking the
     * box hides the thumbnail, so isShown() can no longer tell. Unchecking the box uses this flag
     * to bring the thumbnail back, and deleting the video clears it.
     */
    private boolean videoHiddenByEmergency;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden, and the window is resized rather than covered when the
        // keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_revise_sendmessage);
        ButterKnife.bind(this);
        // The recorder is created before setHandle, and before initView attaches the long-press
        // listener that starts it. The second argument is the value 8000.
        recorder = new MP3Recorder(Constant.VOICE_PATH_SMS,8000);
        // onDestroy undoes the receiver and EventBus registrations made here. Picker results and
        // upload events arrive only while these registrations hold.
        registerBroadcast();
        EventBus.getDefault().register(this);
        recorder.setHandle(handler);
        // initView must run before initData, because initData writes into the views found here and
        // builds the adapter over them.
        initView();
        initData();
        StatusBarTranslucentUtil.setTitleBarToStatusBar(context,titleBar);
    }

    protected void onResume() {
        // Each time the screen resumes, both permission flags go back to true, so a denial blocks
        // the camera or recorder only until then.
        isCameraPermission=true;
        isVoicePermission=true;
        super.onResume();
    }

    @Override
    protected void onStart() {
        isVoicePermission=true;
        Log.i(TAG,"======isVoicePermission = " + isVoicePermission);
        super.onStart();
    }

    protected void initView() {
        // The "NO_TITLE" extra hides the title bar. The same titleFlag also suppresses the
        // progress dialog in sendMsg and the handler, and makes the date picker use getParent(),
        // the activity this one is embedded in.
        titleFlag = getIntent().getStringExtra("NO_TITLE");
        titleBarLayout = (RelativeLayout) findViewById(R.id.titleBarLayout);
        urgentLayout=(LinearLayout) findViewById(R.id.urgentLayout);
        msgReceiverLayout = (RelativeLayout) findViewById(R.id.msgReceiverLayout);
        SelectPersonLayout = (LinearLayout) findViewById(R.id.SelectPersonLayout);
        bottomLayout=(LinearLayout)findViewById(R.id.bottomLayout);
        if (titleFlag != null && titleFlag.equals("NO_TITLE")) {
            titleBarLayout.setVisibility(View.GONE);
        }
        urgentCK = (CheckBox) findViewById(R.id.urgentCK);
        msgReceiver = (TextView) findViewById(R.id.etMsgReceiver);
        msgContent = (EditText) findViewById(R.id.etMsgContent);
        ck_msgOrder = (CheckBox) findViewById(R.id.ck_msgOrder);
        orderTime = (EditText) findViewById(R.id.inputDate);
        wordsNumLayout=(LinearLayout) findViewById(R.id.wordsNumLayout);
        yuyueLayout=(LinearLayout) findViewById(R.id.yuyueLayout);
        lastInputText = (TextView) findViewById(R.id.lastInputText);
        msgLastText = (TextView) findViewById(R.id.msgLastText);
        AllTeacher = (TextView) findViewById(R.id.AllTeacher);
        AllStudent = (TextView) findViewById(R.id.AllStudent);
        MorePerson = (TextView) findViewById(R.id.MorePerson);
        arrowBtn = (ImageView) findViewById(R.id.arrowBtn);
        // The reservation time can't be typed. The DateTimePickDialogUtil opened from the
        // ck_msgOrder box fills it in.
        orderTime.setEnabled(false);
        orderTime.setClickable(false);

        msgContent.addTextChangedListener(this);
        msgContent.setOnLongClickListener(new LongClickListener());
        orderTime.setOnClickListener(this);
        ck_msgOrder.setOnCheckedChangeListener(this);
        urgentCK.setOnCheckedChangeListener(this);
        AllTeacher.setOnClickListener(this);
        AllStudent.setOnClickListener(this);
        MorePerson.setOnClickListener(this);
        msgReceiverLayout.setOnClickListener(this);
        arrowBtn.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);

        mLeft = (Button) findViewById(R.id.left);
        mRight = (Button) findViewById(R.id.right);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("群发消息");
        mLeft.setText("<返回");
        mRight.setText("发送");
        mRight.setVisibility(View.VISIBLE);
        mLeft.setOnClickListener(this);
        mRight.setOnClickListener(this);
        /**等待上传文件小图标*/
        mWaitUploadLayout= (LinearLayout) findViewById(R.id.waitUploadLayout);
        mWaitUploadNum= (TextView) findViewById(R.id.waitUploadNum);
        btn_yuyin = (ImageButton) findViewById(R.id.btn_yuyin);
        btn_img = (ImageButton) findViewById(R.id.btn_img);// 选择照片
        btn_photo = (ImageButton) findViewById(R.id.btn_photo);// 拍照
        btn_video = (ImageButton) findViewById(R.id.btn_video);// 视频
        mediaLayout = (LinearLayout) findViewById(R.id.mediaLayout);
        pointsMsgLayout=(LinearLayout) findViewById(R.id.pointsMsgLayout);
        mWaitUploadLayout.setOnClickListener(this);
        btn_yuyin.setOnClickListener(this);
        btn_img.setOnClickListener(this);
        btn_photo.setOnClickListener(this);
        btn_video.setOnClickListener(this);

        mGridView = (GridView) findViewById(R.id.gridView);
        mGridView.setVisibility(View.GONE);
        /**视频部分*/
        mVideoLayout = (FrameLayout) findViewById(R.id.videoLayout);
        mVideoThumbnail = (ImageView) findViewById(R.id.videoThumbnail);
        mVideoThumbnail.setVisibility(View.GONE);
        mPlayImage=(ImageView) findViewById(R.id.playImage);
        mPlayImage.setVisibility(View.GONE);
        mDeleteImage=(ImageView) findViewById(R.id.deleteImage);
        voiceLayout=(FrameLayout) findViewById(R.id.mVoiceLayout);
        deleteVoiceImage= (ImageView) findViewById(R.id.deleteVoiceImage);
        voiceImg=(ImageView) findViewById(R.id.voiceImg);
        mVoiceLayout= (LinearLayout) findViewById(R.id.voiceLayout);
        mVoiceBg=findViewById(R.id.voiceBg);
        yuyinLayout= (LinearLayout) findViewById(R.id.yuyinLayout);
        mTimelayout= (FrameLayout) findViewById(R.id.timelayout);
        mTimeDot= (ImageView) findViewById(R.id.timeDot);
        voiceTimeTV= (TextView) findViewById(R.id.voiceTimeTV);
        mVoiceTitle= (TextView) findViewById(R.id.voiceTitle);
        yuyinRecord=(ImageButton)findViewById(R.id.yuyinRecord);
        mVoiceOperateLayout=(LinearLayout) findViewById(R.id.voiceOperateLayout);
        mPlayVoiceLayout= (FrameLayout) findViewById(R.id.playVoiceLayout);
        mDotView= (TextView) findViewById(R.id.dotView);
        mDeleteVoiceLayout= (FrameLayout) findViewById(R.id.deleteVoiceLayout);
        mPlayCircleLine= (TextView) findViewById(R.id.playCircleLine);
        mPlayCircleView= (TextView) findViewById(R.id.playCircleView);
        mDeleteCircleLine= (TextView) findViewById(R.id.deleteCircleLine);
        mDeleteCircleView= (TextView) findViewById(R.id.deleteCircleView);
        mPlayVoice= (ImageView) findViewById(R.id.playVoice);
        mDeleteVoice= (ImageView) findViewById(R.id.deleteVoice);
        circleProgressbar= (CircleProgressView) findViewById(R.id.circleProgressbar);
        btnYuyinStop=(ImageButton)findViewById(R.id.btnYuyinStop);
        emergencyMaxNum=(TextView)findViewById(R.id.emergencyMaxNum);
        emergencyLayout=(LinearLayout)findViewById(R.id.emergencyLayout);
        yuyinPlayLayout=(FrameLayout)findViewById(R.id.yuyinPlayLayout);
        mPlayVoiceLayout.setVisibility(View.GONE);
        mPlayCircleLine.setVisibility(View.GONE);
        mPlayCircleView.setVisibility(View.GONE);
        mPlayVoice.setVisibility(View.GONE);
        mDeleteVoiceLayout.setVisibility(View.GONE);
        mDeleteCircleLine.setVisibility(View.GONE);
        mDeleteCircleView.setVisibility(View.GONE);
        mDeleteVoice.setVisibility(View.GONE);
        mDotView.setVisibility(View.GONE);
        yuyinRecord.setOnTouchListener(this);
        yuyinRecord.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // longClickTimes stops at 4, and the code only checks whether it equals 1.
                if (longClickTimes < 4) {
                    longClickTimes++;
                }
                /**长按时判断权限**/
                if (!isVoicePermission) {
                    ToastUtil.showDialogReviseNoNegative(context,"未授权３Ａ教育通使用相机权限!","知道了");
                } else if(!recorder.isRecording()) {
                    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    //震动100ms
                    vibrator.vibrate(100);
                    recorder.start();
                    isLongClick=true;
                    mVoiceTitle.setVisibility(View.GONE);
                    mTimelayout.setVisibility(View.VISIBLE);
                    // Start time for the 800 ms check in onTouch. The recording itself ends on
                    // ACTION_UP there, not here.
                    downTime= System.currentTimeMillis();
                    Log.i(TAG,"=====downTime="+downTime);
                    // Each recording gets a new timer thread. The previous one ends by itself once
                    // isLongClick is false or it is no longer voiceTask.
                    voiceTask=null;
                    voiceTask = new VoiceTask();
                    voiceTask.start();
                    // Grows the record button from half size to full size around its centre over
                    // 500 ms.
                    AnimationSet animationSet = new AnimationSet(true);
                    ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation .setDuration(500);
                    animationSet.addAnimation(scaleAnimation );
                    yuyinRecord.startAnimation(animationSet);
                    AnimationSet animationSet2 = new AnimationSet(true);
                    ScaleAnimation scaleAnimation2 = new ScaleAnimation(0.5f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation2.setDuration(1000);
                    animationSet2.addAnimation(scaleAnimation2);
                }

                // Returning false leaves the long press unconsumed, so the view's normal handling
                // after a long press continues.
                return false;
            }
        });
        yuyinPlayLayout.setOnClickListener(this);// 录音完成，点击播放录音
        circleProgressbar.setOnClickListener(this);// 录音播放完成，点击重新播放
        btnYuyinStop.setOnClickListener(this);// 录音结束点击播放录音
        //------------------------------------------------录音相关-----------------------------------------------------------//
        voiceTimeTV.setText((int)recordTime+"s");
        // Puts the recording panel in its idle state: the title is shown, and the timer and play
        // controls are hidden.
        cancalVoice();
        /**点击视频缩略图*/
        mVideoThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the player on the fixed path Constant.VIDEO_PATH_SMS, where the single
                // attached video is kept.
                Intent i = new Intent(ReviseSendMessageAdminActivity.this, ReviseVideoPlayActivity.class);
                i.putExtra("videoURI", Constant.VIDEO_PATH_SMS);
                startActivity(i);
            }
        });
        /**视频预览图删除*/
        mDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag stops onCheckedChanged from bringing the deleted video back
                // when the urgent box is unchecked.
                videoHiddenByEmergency=false;
                // Hiding the thumbnail is what removes the video from the message, because
                // handleSendMessage, addPhotosOrVideoSession and setCache look only at whether
                // mVideoThumbnail is shown or visible. No file is deleted here.
                mVideoThumbnail.setVisibility(View.GONE);
                mDeleteImage.setVisibility(View.GONE);
                mPlayImage.setVisibility(View.GONE);
                /**恢复ＵＩ界面显示*/
                btn_img.setClickable(true);
                btn_photo.setClickable(true);
                btn_yuyin.setClickable(true);
                btn_img.setImageResource(R.drawable.icon_tupian_1);
                btn_photo.setImageResource(R.drawable.icon_paizhao_1);
                btn_yuyin.setImageResource(R.drawable.icon_yuyin_1);
                arrowBtn.setVisibility(View.VISIBLE);
                arrowBtn.setImageResource(R.drawable.icon_yuyue);
            }
        });
        deleteVoiceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // photoList held only the voice path, so clearing it along with voiceFlag drops
                // the clip from the message. The file itself is not deleted here.
                photoList.clear();
                voiceFlag=0;
                voiceLayout.setVisibility(View.GONE);
                /**恢复ＵＩ界面显示*/
                btn_img.setClickable(true);
                btn_photo.setClickable(true);
                btn_yuyin.setClickable(true);
                btn_video.setClickable(true);
                btn_img.setImageResource(R.drawable.icon_tupian_1);
                btn_photo.setImageResource(R.drawable.icon_paizhao_1);
                btn_yuyin.setImageResource(R.drawable.icon_yuyin_1);
                btn_video.setImageResource(R.drawable.icon_shipin_1);
                arrowBtn.setVisibility(View.VISIBLE);
                arrowBtn.setImageResource(R.drawable.icon_yuyue);
            }
        });
        voiceImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the clip from the beginning on every tap, with the speaker animation on
                // voiceImg.
                playVoice(mRecordPath,voiceImg);
            }
        });
        // Consumes every touch on the background shown while recording, so taps don't reach the
        // views underneath.
        mVoiceBg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //触摸录音，空响应
                return true;
            }
        });
        // The keyboard's send action runs the same path as the 发送 button and then hides the
        // keyboard. Returning true consumes every editor action, not only send.
        msgContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEND: {
                        //发送短信并隐藏键盘
                        handleSendMessage();
                        ImeUtil.hideSoftKeyboard(msgContent);
                    }
                    break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    protected void initData() {
        sp = getSharePreferenceUtil();
        // Role 3 gets both shortcuts with whole-school wording, and role 4 gets only the
        // whole-class one. Role 5 gets the whole-school one only when getYxtSmsT() is 1; without
        // it, tapping msgReceiverLayout opens the picker directly.
        if (sp.getRole() == 3) {
            AllTeacher.setVisibility(View.VISIBLE);
            AllStudent.setVisibility(View.VISIBLE);
            AllStudent.setText("全体幼儿");

        }
        if (sp.getRole() == 4) {
            AllTeacher.setVisibility(View.GONE);
            AllStudent.setVisibility(View.VISIBLE);
            AllStudent.setText("全班幼儿");
        }
        if (sp.getRole() == 5) {
            AllTeacher.setVisibility(View.GONE);
            if (sp.getYxtSmsT() == 1) {
                AllStudent.setVisibility(View.VISIBLE);
                AllStudent.setText("全体幼儿");
            } else {
                AllStudent.setVisibility(View.GONE);
            }
        }
        /**是否有紧急通知功能*/
        if(sp.getRole() == 3){
            if(sp.getYxtJinji()==1){
                urgentLayout.setVisibility(View.VISIBLE);
            }else{
                urgentLayout.setVisibility(View.GONE);
            }

        }
        if(sp.getRole() == 4 || sp.getRole() == 5){
            if(sp.getYxtJinji()==1&&sp.getYxtJinjiTea()==1){
                urgentLayout.setVisibility(View.VISIBLE);
            }else{
                urgentLayout.setVisibility(View.GONE);
            }
        }

        // Both counters start at the full limit until the first text change recounts.
        msgLastText.setText(sp.getYxtMaxWordCount() + "");
        emergencyMaxNum.setText(sp.getYxtMaxWordCount()+"");
        initStartDateTime = sdf.format(new Date());
        // The default reservation time is now, written in the sdf1 form.
        orderTime.setText(initStartDateTime.replace("年", "-").replace("月", "-").replace("日", ""));
        // sendMessage is built once and reused for every send. Between sends only its content,
        // receiver and time fields change.
        sendMessage = new SendMessage();
        sendMessage.setRoleType(sp.getRole());
        sendMessage.setSchGuid(sp.getSchGuid());
        sendMessage.setUserGuid(sp.getGuid());
        photoUtil = new PhotoUtilNew(this);
        /** 初始化GridView所用 */
        photoList = new ArrayList<String>();
        tempPhotoList=new ArrayList<>();
        myAdapter = new ReviseGridViewAddApeakAdapter(context,photoList,mGridView,btn_video,mRight,msgContent);
        mGridView.setAdapter(myAdapter);
        // One player serves both playMusic and playVoice, and onDestroy releases it.
        mMediaPlayer=new MediaPlayer();
        // Restores the draft that setCache left when the screen was last closed.
        if(sp.getTempSessionContent()!=null && sp.getTempSessionContent().length()>0){
            msgContent.setText(sp.getTempSessionContent());
        }
        if(sp.getTempSessionMedia()!=null && sp.getTempSessionMedia().length()>0){
            // The saved media string is sorted by its content: ".mp4" means the video at
            // VIDEO_PATH_SMS, ".mp3" means the voice clip, and anything else is a picture list.
            // The thumbnail is rebuilt from VIDEO_PATH_SMS, not from the saved text, and nothing
            // is restored if no bitmap comes back.
            if(sp.getTempSessionMedia().contains(".mp4")){
                // The thumbnail is a square a quarter of the screen wide; a 1080-pixel-wide screen
                // gives 270 by 270.
                int screenWidth = ScreenUtils.getScreenWidth(context);// 屏幕宽度（像素）
                int width = screenWidth / 4;
                Bitmap bitmap = VideoUtil.getVideoThumbnail(Constant.VIDEO_PATH_SMS, width, width, MediaStore.Images.Thumbnails.MICRO_KIND);
                if (bitmap != null) {
                    mVideoThumbnail.setImageBitmap(bitmap);
                    mVideoLayout.setVisibility(View.VISIBLE);
                    mVideoThumbnail.setVisibility(View.VISIBLE);
                    mPlayImage.setVisibility(View.VISIBLE);
                    mDeleteImage.setVisibility(View.VISIBLE);
                    wordsNumLayout.setVisibility(View.GONE);
                    arrowBtn.setImageResource(R.drawable.icon_yuyue);
                    yuyueLayout.setVisibility(View.GONE);
                    btn_img.setClickable(false);
                    btn_yuyin.setClickable(false);
                    btn_photo.setClickable(false);
                    btn_video.setClickable(false);
                    btn_img.setImageResource(R.drawable.icon_tupian);
                    btn_yuyin.setImageResource(R.drawable.icon_yuyinkwr);
                    btn_photo.setImageResource(R.drawable.icon_paizhao);
                    btn_video.setImageResource(R.drawable.icon_shipin);
                }
            }else if(sp.getTempSessionMedia().contains(".mp3")){
                // Restores the voice state the same way showVoice does, with photoList holding the
                // one clip path.
                voiceFlag=1;
                photoList.clear();
                photoList.add(mRecordPath);
                voiceLayout.setVisibility(View.VISIBLE);
                mVoiceLayout.setVisibility(View.GONE);
                wordsNumLayout.setVisibility(View.GONE);
                arrowBtn.setImageResource(R.drawable.icon_yuyue);
                yuyueLayout.setVisibility(View.GONE);
                btn_img.setClickable(false);
                btn_photo.setClickable(false);
                btn_video.setClickable(false);
                btn_yuyin.setClickable(false);
                btn_img.setImageResource(R.drawable.icon_tupian);
                btn_photo.setImageResource(R.drawable.icon_paizhao);
                btn_video.setImageResource(R.drawable.icon_shipin);
                btn_yuyin.setImageResource(R.drawable.icon_yuyinkwr);
            }else{
                // setCache ends every picture list with a comma, so even a single picture passes
                // this check. For example, "a.jpg," splits into just "a.jpg", because split drops
                // trailing empty strings. A string with none of the three markers restores
                // nothing.
                if(sp.getTempSessionMedia().contains(",")){
                    for (int i = 0; i <sp.getTempSessionMedia().split(",").length; i++) {
                        photoList.add(sp.getTempSessionMedia().split(",")[i]);
                    }
                    if (photoList != null && photoList.size() > 0) {
                        mGridView.setVisibility(View.VISIBLE);
                    }
                    myAdapter.notifyDataSetChanged();
                    wordsNumLayout.setVisibility(View.GONE);
                    arrowBtn.setImageResource(R.drawable.icon_yuyue);
                    yuyueLayout.setVisibility(View.GONE);
                    btn_video.setClickable(false);
                    btn_yuyin.setClickable(false);
                    btn_video.setImageResource(R.drawable.icon_shipin);
                    btn_yuyin.setImageResource(R.drawable.icon_yuyinkwr);
                }
            }

        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Typing enables 发送 again after ReviseGridViewAddApeakAdapter disabled it for an empty box.
        mRight.setEnabled(true);
        mRight.setTextColor(mLeft.getTextColors());
        editStart = msgContent.getSelectionStart();
        editEnd = msgContent.getSelectionEnd();
        // Counts the text as it will be sent, signatures and segment headers included. For
        // example, 60 typed characters plus a 6-character signature and 2 give 68, which is under
        // 70 and so stays 68; with a limit of 300 the counter shows 232 left.
        msgLastCount = msgTotalCount(temp.length());
        if (msgLastCount > sp.getYxtMaxWordCount()) {
            // The warning toast shows once per send attempt, and only when no picture, video or
            // voice clip is attached.
            if (isToast == 0 && photoList.size()==0 && !mVideoThumbnail.isShown()&&voiceLayout.getVisibility()==View.GONE) {
                ToastUtil.showToast(context, "字数限" + sp.getYxtMaxWordCount() + "字，已超出" + (msgLastCount - sp.getYxtMaxWordCount()) + "字,请适当删减");
                isToast = 1;
            }
            // Over the limit, the counter shows the excess instead: a count of 310 against a limit
            // of 300 shows 10 under the over-limit label.
            lastInputText.setText("已超出");
            msgLastText.setText((msgLastCount - sp.getYxtMaxWordCount()) + "");

        } else {
            lastInputText.setText("还可以输入");
            msgLastText.setText((sp.getYxtMaxWordCount() - msgLastCount) + "");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Keeps the new text for afterTextChanged.
        temp = s;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                // Only a press that actually started the recorder is handled here. Clearing
                // isLongClick ends VoiceTask at its next check.
                if(recorder.isRecording()){
                    recorder.stop();
                    isLongClick=false;
                    upTime= System.currentTimeMillis();
                    // A hold of 800 ms or less discards the attempt without touching photoList. A
                    // longer hold attaches mRecordPath, then rejects it if recordTime is still 1
                    // or less. VoiceTask adds 1 as soon as it starts and 1 per second after that,
                    // so from 0 a 0.9 s hold leaves 1 and is too short, while a 1.5 s hold reaches
                    // 2 and is kept.
                    if((upTime-downTime)>800){//按住超过800毫秒才算有效录音
                        System.out.println("停止录音");
                        voiceFlag=1;
                        photoList.clear();
                        photoList.add(mRecordPath);
                        if(recordTime<=1){
                            Toast.makeText(context, "录音时间过短", Toast.LENGTH_SHORT).show();
                            photoList.clear();
                            voiceFlag=0;
                            recordTime=0;
                        }else{
                            recordTime=0;
                            cancalVoice();
                            showVoice();
                        }
                    }else{
                        Log.i(TAG,"=====upTime - downTime<800");
                        voiceTimeTV.setText("0s");
                        downTime=0;
                    }
                }
                int width=DensityUtil.dip2px(context,32);
                FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(width,width);
                params.gravity= Gravity.CENTER;
                // cancalVoice leaves the operate layout INVISIBLE, so isShown() is false and each
                // release returns the panel to its idle state.
                if(!mVoiceOperateLayout.isShown()){
                    cancalVoice();
                }
            break;
            default:
                break;
        }
        // Not consuming the touch lets the long-press listener on the same button keep working.
        return false;

    }
    /**
     * 判断是否在指定控件区域
     * */
    private boolean isInView(View view,MotionEvent event){
        float curX=event.getRawX();
        float curY=event.getRawY();
        int location[]=new int[2];
        view.getLocationOnScreen(location);
        int originX=location[0];
        int originY=location[1];
        int mRight=view.getWidth();
        int mBottom=view.getHeight();
        // Compares raw screen coordinates with the view's on-screen box, with the edges excluded.
        // For a view at x 100 that is 50 wide, curX counts as inside only strictly between 100 and
        // 150.
        if(originX<curX && curX<originX+mRight && originY<curY && curY<originY+mBottom){
            return true;
        }
        return false;
    }
    /**
     * 取消录音
     * */
    private void cancalVoice(){
        // Clearing isLongClick stops a running VoiceTask after its current sleep, and recordTime
        // goes back to 0 for the next recording.
        isLongClick=false;
        recordTime=0;
        mVoiceTitle.setText("按住说话");
        mVoiceTitle.setVisibility(View.VISIBLE);
        mTimelayout.setVisibility(View.GONE);
        mVoiceBg.setVisibility(View.GONE);
        mVoiceOperateLayout.setVisibility(View.INVISIBLE);
        yuyinPlayLayout.setVisibility(View.GONE);
        yuyinRecord.setVisibility(View.VISIBLE);
    }
    /**
     * Switches the screen to the voice-attached state: the other media buttons are disabled and
     * greyed out, and the word counter and reservation panel are hidden. deleteVoiceImage,
     * action_imgdel and sendSeccuss turn the buttons back on.
     */
    private void showVoice(){
        voiceLayout.setVisibility(View.VISIBLE);
        mVoiceLayout.setVisibility(View.GONE);
        wordsNumLayout.setVisibility(View.GONE);
        arrowBtn.setImageResource(R.drawable.icon_yuyue);
        yuyueLayout.setVisibility(View.GONE);
        btn_img.setClickable(false);
        btn_photo.setClickable(false);
        btn_video.setClickable(false);
        btn_yuyin.setClickable(false);
        btn_img.setImageResource(R.drawable.icon_tupian);
        btn_photo.setImageResource(R.drawable.icon_paizhao);
        btn_video.setImageResource(R.drawable.icon_shipin);
        btn_yuyin.setImageResource(R.drawable.icon_yuyinkwr);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:// 返回按钮
                // Leaving clears the chosen receivers and saves any unsent text or media through
                // setCache. onBackPressed does the same.
                Constant.msgReceivers.clear();
                setCache();
                finish();
                break;
            case R.id.right:// 发送消息
                handleSendMessage();
                break;
            case R.id.waitUploadLayout://点击待上传图片的小图标时,跳转到图片上传详情列表页面
                startActivity(new Intent(this,UploadFileDetailActivity.class));
                break;
            case R.id.msgReceiverLayout:// 选择接收人
                /**幼教助手*/
                if (sp.getRole() == 5 && sp.getYxtSmsT() != 1) {
                    Intent intent = new Intent(this, ReviseSendMessageSelectPersonActivity.class);
                    startActivity(intent);
                } else {
                    if (SelectPersonLayout.getVisibility() == View.GONE) {
                        SelectPersonLayout.setVisibility(View.VISIBLE);
                    } else {
                        SelectPersonLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.AllTeacher:// 全体教工

                // A shortcut replaces any people and groups picked earlier, so the temp lists are
                // cleared.
                Constant.tempMsgReceivers.clear();
                Constant.tempMsgReceiversG.clear();

                msgReceiver.setText("全体教工");
                userGuids = "";
                groupGuids = "";
                // tempReceiveObj is 1 for all staff and 0 for all children.
                Constant.tempReceiveObj = 1;
                objType = 0;
                SelectPersonLayout.setVisibility(View.GONE);
                break;
            case R.id.AllStudent:// 全园幼儿
                Constant.tempMsgReceivers.clear();
                Constant.tempMsgReceiversG.clear();
                if (sp.getRole() == 3 || sp.getRole() == 5) {
                    msgReceiver.setText("全体幼儿");
                    objType = 1;
                } else if (sp.getRole() == 4) {
                    msgReceiver.setText("全班幼儿");
                    objType = 2;
                }
                userGuids = "";
                groupGuids = "";
                Constant.tempReceiveObj = 0;
                SelectPersonLayout.setVisibility(View.GONE);
                break;
            case R.id.MorePerson:// 更多联系人选择
                // The picker's choice comes back through the MSGPERSONOK_ACTION broadcast handled
                // by addPersonReceiver, not through onActivityResult.
                Intent mIntent = new Intent(this, ReviseSendMessageSelectPersonActivity.class);
                startActivity(mIntent);
                SelectPersonLayout.setVisibility(View.GONE);
                break;
            case R.id.bottomLayout:// 点击空白调出软键盘
                // Tapping the empty space below the editor focuses the editor and forces the
                // keyboard open.
                msgContent.setFocusable(true);
                msgContent.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(msgContent, InputMethodManager.SHOW_FORCED);
                break;
            case R.id.btn_img:// 选择照片
                // Allows at most 6 pictures. The picker gets the current photoList, and
                // onActivityResult replaces the list with the picker's result.
                if (SDCardUtil.isSDCardCanUse(context)) {
                    photoUtil.pickMultiPhotos(photoList, 6);
                }
                break;
            case R.id.btn_photo:// 照一张照片
                if (isCameraPermission) {
                    // The flag is cleared before the camera opens, so a second tap while the
                    // camera is open shows the denial dialog instead of launching it again.
                    // onActivityResult and onResume set the flag back.
                    isCameraPermission = false;
                    if (SDCardUtil.isSDCardCanUse(context)) {
                        // With 6 pictures already attached, no photo is taken.
                        if (photoList.size() >= 6) {
                            showToast("一次最多上传6张图片");
                        } else {
                            photoUtil.takePhoto();
                        }
                    }
                } else {
                    ToastUtil.showDialogReviseNoNegative(context,"未授权３Ａ教育通使用相机权限!","知道了");
                }

                break;
            case R.id.btn_yuyin:// 录音
                // Opening the recorder drops any attached pictures and hides the video layout.
                // isShown() is false for a child of a hidden layout, so the video also stops
                // counting as attached. Tapping the same button again closes the panel.
                photoList.clear();
                mGridView.setVisibility(View.GONE);
                mVideoLayout.setVisibility(View.GONE);
                if (mVoiceLayout.isShown()) {
                    mVoiceLayout.setVisibility(View.GONE);
                } else {
                    mVoiceLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_video:// 录像
                if (SDCardUtil.isSDCardCanUse(context)) {
                    // Recording a video replaces any attached pictures and closes the voice panel.
                    // The result arrives in onActivityResult under MEDIA_RECORDER.
                    mVoiceLayout.setVisibility(View.GONE);
                    photoList.clear();
                    mGridView.setVisibility(View.GONE);
                    Intent intent = new Intent(this, ReviseMediaRecorderActivity.class);
                    intent.putExtra("type", "sms");
                    startActivityForResult(intent, MEDIA_RECORDER);
                }
                break;
            case R.id.arrowBtn:// 预约发送
                // Shows or hides the reservation panel and swaps its arrow icon. Whether the
                // message is reserved depends only on ck_msgOrder.
                if (yuyueLayout.getVisibility() == View.VISIBLE) {
                    yuyueLayout.setVisibility(View.GONE);
                    arrowBtn.setImageResource(R.drawable.icon_yuyue);
                } else {
                    yuyueLayout.setVisibility(View.VISIBLE);
                    arrowBtn.setImageResource(R.drawable.icon_yuyue_active);
                }
                break;
            case R.id.btnYuyinStop:// 播放录音
                Log.i(TAG,"======点击播放录音");
                // Each tap resets the progress ring and starts a new PlayVoiceTask. playMusic then
                // either starts playback or, if audio is already playing, stops it and clears
                // playVoice.
                circleProgressbar.setProgress(0);
                playVoice=true;
                playTime=0;
                playVoiceTask = new PlayVoiceTask();
                playVoiceTask.start();
                playMusic(mRecordPath,btnYuyinStop);
                break;
            case R.id.vCancleBtn://取消
                // Clearing playVoice ends PlayVoiceTask's loop, and the timer label goes back to
                // the recorded length.
                if(mMediaPlayer.isPlaying()){
                    mMediaPlayer.stop();
                    playVoice=false;
                }
                voiceTimeTV.setText((int)recordTime+"s");
                cancalVoice();
                break;
            case R.id.vOKBtn://确定,发送
                // Sends the clip through the upload path with contentStr, which is the text taken
                // by the last handleSendMessage call.
                if(mMediaPlayer.isPlaying()){
                    mMediaPlayer.stop();
                    playVoice=false;
                }
                voiceTimeTV.setText((int)recordTime+"s");
                cancalVoice();
                if (NetWorkUtil.isNetworkAvailable(context)) {
                    sendMessage.setContent(contentStr);
                    addPhotosOrVideoSession();
                } else {
                    showToast("网络无连接");
                }
                break;
            default:
                break;
        }
    }

    // 群发短信
    private void handleSendMessage() {
        // The receiver check reads the label text, so any receiver choice that filled msgReceiver
        // counts.
        String receiver = msgReceiver.getText().toString();
        String sendTime = orderTime.getText().toString();
        if (!TextUtils.isEmpty(receiver)) {
            contentStr = msgContent.getText().toString().trim();
            sendMessage.setObjType(objType);
            sendMessage.setObjGuids(tempGuids);
            sendMessage.setObjTypeGuids(tempGroupGuids);
            sendMessage.setIsEmergency(isEmergency);
            //无图片、视频、语音或紧急通知时按文字短信发送
            if (photoList.size() == 0 && !mVideoThumbnail.isShown() && voiceLayout.getVisibility()!=View.VISIBLE||isEmergency!=0) {
                isToast=0;
                int maxWords=sp.getYxtMaxWordCount();
                // Uses msgLastCount from the last text change, so signatures and segment headers
                // count toward the limit.
                if(msgLastCount>maxWords){
                    ToastUtil.showToast(context, "字数限" + maxWords + "字，已超出" + (msgLastCount - maxWords) + "字,请适当删减");
                }else {
                    // A reserved time must still be in the future at the moment of sending. If
                    // sdf1 can't parse the text, the exception is caught and nothing is sent, with
                    // no message shown.
                    if (ck_msgOrder.isChecked()) {
                        Date orderDate;
                        try {
                            orderDate = sdf1.parse(sendTime);
                            if (orderDate.getTime() - new Date().getTime() > 0) {
                                showTipDialog(receiver, sendTime, false);
                            } else {
                                showToast("您预约的时间已过期，请重新预约");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        showTipDialog(receiver, sendTime, false);
                    }
                }
            } else {
                // Media messages can't be reserved: the reservation flag and send time are
                // cleared, although the dialog still shows the time field's text.
                sendMessage.setContent(contentStr);
                sendMessage.setIsReservation(0);
                sendMessage.setSendTime("");
                showTipDialog(receiver, sendTime, true);
            }

        } else {
            showToast("请选择接收人");
        }
    }

    private void showTipDialog(String receiver, String sendTime, final boolean mediaMessage) {
        // The media version of the message adds a note that multimedia can only be received in the
        // app.
        String message ;
        if(mediaMessage){
            message = "发送对象：" + receiver + "\n" + "发送时间：" + sendTime + "\n"+"*多媒体信息只能在 app 中接收.";
        }else{
            message = "发送对象：" + receiver + "\n" + "发送时间：" + sendTime;
        }
        new DialogUtil.Builder(context).setTitle("消息提示").setMessage(message)
          .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(mediaMessage){
                            // Picks the flag from what is on screen: a visible voice layout means
                            // photoList holds the clip; anything else means pictures or a video.
                            if(voiceLayout.getVisibility()==View.VISIBLE){
                                System.out.println("发语音");
                                voiceFlag=1;
                            }else{
                                System.out.println("发图片");
                                voiceFlag=0;
                            }
                            addPhotosOrVideoSession();
                        }else{
                            sendMsg();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * @param updateProgress 根据上传状态刷新界面的等待上传小图标，若失败，显示失败提示信息
     */
    public void onEventMainThread(UpdateProgress updateProgress) {
        Log.i(TAG, "=====onEvent");
        // EventBus calls this on the main thread because of the method name. The loop keeps the
        // last entry in Constant.uploadList whose uid matches. Type 14 is the value
        // addPhotosOrVideoSession gives this screen's uploads.
        UpdateProgress temp = null;
        for (int i = 0; i < Constant.uploadList.size(); i++) {
            if (updateProgress.uid.equals(Constant.uploadList.get(i).uid)) {
                Log.i(TAG, "=====i = " + i);
                temp = Constant.uploadList.get(i);
            }
        }
        if (temp != null && temp.type == 14) {
            //开始上传
            if (updateProgress.state == 0) {
                mWaitUploadLayout.setVisibility(View.VISIBLE);
                mWaitUploadNum.setText(" " + Constant.uploadList.size() + " ");
                Log.i(TAG, "=====onEvent===" + " 开始上传");
            } else if (updateProgress.state == 1) {//上传中
                mWaitUploadLayout.setVisibility(View.VISIBLE);
                mWaitUploadNum.setText(" " + Constant.uploadList.size() + " ");
            } else if (updateProgress.state == 2) {//上传完成
                mWaitUploadLayout.setVisibility(View.GONE);
                Log.i(TAG, "=====onEvent===" + " 上传完成");
            } else {//上传失败
                mWaitUploadLayout.setVisibility(View.GONE);
                showToast("第" + updateProgress.curCount + "张图片上传失败");
                Log.i(TAG, "=====onEvent===" + " 上传失败");
            }

        }
        // This check reads the incoming event, not the list entry, and treats state -1 as the end
        // of the send. When curCount equals totalCount, the text and picture list are cleared.
        // With a network, the recorder display is reset and sendSeccuss clears the rest of the
        // form.
        if (updateProgress.state == -1 && updateProgress.type == 14) {
            if (updateProgress.curCount == updateProgress.totalCount) {
                mWaitUploadLayout.setVisibility(View.GONE);
                mRight.setClickable(true);
                msgContent.setText("");
                photoList.clear();
                mGridView.setVisibility(View.GONE);
                myAdapter.notifyDataSetChanged();
            }
            Log.i(TAG, "=====onEvent===" + " 刷新界面");
            if (NetWorkUtil.isNetworkAvailable(context)) {
                voiceTimeTV.setText((int)recordTime+"s");
                yuyinPlayLayout.setVisibility(View.GONE);
                yuyinRecord.setVisibility(View.VISIBLE);
                recordTime=0;
                voiceTimeTV.setText((int)recordTime+"s");
                sendSeccuss();
            } else {
                showToast("网络无连接");
            }
        } else if (updateProgress.state == -2 && updateProgress.type == 14) {
            mWaitUploadLayout.setVisibility(View.GONE);
            mRight.setClickable(true);
            Log.i(TAG, "=====onEvent===" + " 上传文本内容失败");
            msgContent.setText(sendMessage.getContent());
            photoList.addAll(tempPhotoList);
            myAdapter.notifyDataSetChanged();
            if (photoList.contains(mRecordPath)) {
                voiceFlag=1;
                showVoice();
            } else {
                mGridView.setVisibility(View.VISIBLE);
            }
        }

    }
    public void onEventMainThread(Permission permission) {
        //若发现无使用相机权限,提示给其开通权限
        if (permission.type==0) {
            ToastUtil.showDialogReviseNoNegative(context,"未授权３Ａ幼教助手使用相机权限!","知道了");
            isCameraPermission = false;
        }
    }


    // 发送文字信息
    public void sendMsg() {
        if (NetWorkUtil.isNetworkAvailable(context)) {
            // Both the receiver label and the raw text must be non-empty. 发送 stays unclickable
            // until a server reply, the credit check or sendTextMsg makes it clickable again.
            if (msgReceiver.getText().toString().length() > 0 && msgContent.getText().toString().length() > 0) {
                mRight.setClickable(false);
                if (titleFlag == null) {
                    progressShow("正在发送");
                }
                sendMessage();
            } else {
                showToast("短信接收人及内容不能为空");
            }
        } else {
            showToast("网络无连接");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        boolean isVideoShow;
        switch (buttonView.getId()) {
            case R.id.urgentCK://紧急通知
                // isVideoShow is worked out before anything is hidden. Trace: with a video shown,
                // checking the box gives isVideoShow true, which is stored in
                // videoHiddenByEmergency before the thumbnail is hidden. On unchecking, isShown()
                // is false, but !isChecked together with the stored flag gives true, so the
                // thumbnail comes back.
                if(mVideoThumbnail.isShown()||(!isChecked&&videoHiddenByEmergency)){
                    isVideoShow=true;
                }else {
                    isVideoShow=false;
                }
                if(urgentCK.isChecked()){
                    videoHiddenByEmergency=isVideoShow;
                    isEmergency=1;
                    // Urgent messages are text only, so the media buttons and previews are hidden.
                    // photoList is kept, so unchecking the box can show the pictures or clip
                    // again.
                    btn_img.setVisibility(View.GONE);
                    btn_photo.setVisibility(View.GONE);
                    btn_yuyin.setVisibility(View.GONE);
                    btn_video.setVisibility(View.GONE);
                    voiceLayout.setVisibility(View.GONE);
                    mVoiceBg.setVisibility(View.GONE);
                    mGridView.setVisibility(View.GONE);
                    mVideoThumbnail.setVisibility(View.GONE);
                    voiceLayout.setVisibility(View.GONE);
                    msgContent.setHint("请输入内容...");
                    arrowBtn.setVisibility(View.VISIBLE);
                    emergencyLayout.setVisibility(View.VISIBLE);
                }else{
                    isEmergency=0;
                    btn_img.setVisibility(View.VISIBLE);
                    btn_photo.setVisibility(View.VISIBLE);
                    btn_yuyin.setVisibility(View.VISIBLE);
                    btn_video.setVisibility(View.VISIBLE);
                    msgContent.setHint("请输入内容...(插入图片、语音、视频只能以APP方式接收)");
                    // A list containing mRecordPath is a voice clip and brings back the voice
                    // layout; any other non-empty list brings back the grid.
                    if(photoList!=null && photoList.size()>0 && !photoList.contains(mRecordPath)) {
                        mGridView.setVisibility(View.VISIBLE);
                    }
                    if(isVideoShow){
                        mVideoThumbnail.setVisibility(View.VISIBLE);
                    }
                    if(photoList!=null && photoList.size()>0 && photoList.contains(mRecordPath)){
                        voiceLayout.setVisibility(View.VISIBLE);
                    }
                    // The reservation arrow stays hidden while media are attached.
                    if( (photoList != null && photoList.size() != 0) || isVideoShow){
                        arrowBtn.setVisibility(View.GONE);
                    }else {
                        arrowBtn.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.ck_msgOrder:
                // Each toggle resets the time field to now. The picker opens only when the box is
                // checked, and it also receives ck_msgOrder.
                initStartDateTime = sdf.format(new Date());
                orderTime.setText(initStartDateTime.replace("年", "-").replace("月", "-").replace("日", ""));
                if (ck_msgOrder.isChecked()) {
                    DateTimePickDialogUtil dateTimePicKDialog;
                    if (titleFlag != null && titleFlag.equals("NO_TITLE")) {
                        dateTimePicKDialog = new DateTimePickDialogUtil(getParent(), initStartDateTime);
                    } else {
                        dateTimePicKDialog = new DateTimePickDialogUtil(this, initStartDateTime);
                    }
                    dateTimePicKDialog.dateTimePicKDialog(orderTime, ck_msgOrder);
                }
                break;
            default:
                break;
        }
    }

    // 发送短信
    public void sendMessage() {
        // 计费类型为3时需检查剩余短信条数
        if (sp.getYxtType() != 3) {
            sendTextMsg();
        } else {
            // Only billing type 3 is limited by the remaining count. For that type the send goes
            // ahead only when getYxtMsgCount() is above 1, so a count of exactly 1 is refused. On
            // refusal, 发送 becomes clickable again and the progress dialog, if shown, is closed.
            if (sp.getYxtMsgCount() > 1) {
                sendTextMsg();
            } else {
                showToast("短信剩余不足1条，请充值后再发送");
                mRight.setClickable(true);
                if (titleFlag == null) {
                    progressDismiss();
                }
            }
        }
    }
    // 计算短信字数，加上签名后超过70字时按67字一条分段累加
    public int msgTotalCount(int smslen) {
        // Counts the text, plus the getYxtSign() text, plus 2 more characters, plus the
        // getQingming() text when getYxtGxqm() is 1.
        int smslen1 = smslen + sp.getYxtSign().length() + 2;// 签名信息
        if (sp.getYxtGxqm() == 1) {
            smslen1 = smslen1 + sp.getQingming().length();
        }
        if (smslen1 > 70) {
            // Over 70 characters, each started 67-character segment adds 3. For example, 71 gives
            // 71/67 = 1 with remainder 4, so 2 segments and a total of 77; 134 is exactly 2
            // segments and gives 140. A length of 70 or less is returned unchanged.
            int split1 = smslen1 / 67;
            smslen1 = smslen1 + (smslen1 % 67 == 0 ? split1 : split1 + 1) * 3;
        }
        return smslen1;
    }

    /**
     * 接收摄像返回code值，并对对应的内容进行UI设置
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == MEDIA_RECORDER) {
            // A recorded video gets a square thumbnail a quarter of the screen wide; if no bitmap
            // can be made, nothing is attached. The picture, photo and voice buttons are locked
            // while the thumbnail is shown. A cancelled recording changes nothing.
            if (resultCode ==  ReviseMediaRecorderActivity.MEDIA_RESULTCODE) {
                Log.i(TAG, "====MEDIA_RECORDER");
                int screenWidth = ScreenUtils.getScreenWidth(context);// 屏幕宽度（像素）
                int width = screenWidth / 4;
                Bitmap bitmap = VideoUtil.getVideoThumbnail(Constant.VIDEO_PATH_SMS, width, width, MediaStore.Images.Thumbnails.MICRO_KIND);
                if (bitmap != null) {
                    mVideoThumbnail.setImageBitmap(bitmap);
                    mVideoLayout.setVisibility(View.VISIBLE);
                    mVideoThumbnail.setVisibility(View.VISIBLE);
                    mPlayImage.setVisibility(View.VISIBLE);
                    mDeleteImage.setVisibility(View.VISIBLE);
                    wordsNumLayout.setVisibility(View.GONE);
                    arrowBtn.setImageResource(R.drawable.icon_yuyue);
                    yuyueLayout.setVisibility(View.GONE);
                    btn_img.setClickable(false);
                    btn_yuyin.setClickable(false);
                    btn_photo.setClickable(false);
                    btn_img.setImageResource(R.drawable.icon_tupian);
                    btn_yuyin.setImageResource(R.drawable.icon_yuyinkwr);
                    btn_photo.setImageResource(R.drawable.icon_paizhao);
                }
            } else if (resultCode == ReviseMediaRecorderActivity.MEDIA_NO_RESULTCODE) {

            }
        } else {
            // The multi-photo pick replaces photoList. Any other code is
            // treated as the camera, which appends one picture.
            if (requestCode == PhotoUtilNew.SELECT_MULTI_PICS_BY_PICK_PHOTO) {// 选择照片
                List<String> list = photoUtil.MyOnActivityResultForMultiPhotos(requestCode, resultCode, data);
                // An empty or null result unlocks video and voice again and leaves photoList as it
                // was.
                if (list != null && list.size() > 0) {
                    photoList.clear();
                    photoList.addAll(list);
                    btn_video.setClickable(false);
                    btn_yuyin.setClickable(false);
                    btn_video.setImageResource(R.drawable.icon_shipin);
                    btn_yuyin.setImageResource(R.drawable.icon_yuyinkwr);
                } else {
                    btn_video.setClickable(true);
                    btn_yuyin.setClickable(true);
                    btn_video.setImageResource(R.drawable.icon_shipin_1);
                    btn_yuyin.setImageResource(R.drawable.icon_yuyin_1);
                }
            } else {// 选择照相
                // The camera has returned, so the button may be used again.
                isCameraPermission = true;
                Log.i(TAG, "=====回调onActivityResult");
                String picPath = photoUtil.MyOnActivityResult(requestCode, resultCode, data, "releaseForum");
                // An empty file is ignored. A new photo is appended to the list, whereas the
                // picker replaces the whole list.
                if (picPath != null && new File(picPath).length() != 0) {
                    Log.i(TAG, "====picPath=" + picPath);
                    photoList.add(picPath);
                }
                if (photoList != null && photoList.size() > 0) {
                    btn_video.setClickable(false);
                    btn_yuyin.setClickable(false);
                    btn_video.setImageResource(R.drawable.icon_shipin);
                    btn_yuyin.setImageResource(R.drawable.icon_yuyinkwr);
                }
            }
            // Any attached picture hides the word counter and closes the reservation panel.
            if (photoList.size() > 0) {
                mGridView.setVisibility(View.VISIBLE);
                wordsNumLayout.setVisibility(View.GONE);
                arrowBtn.setImageResource(R.drawable.icon_yuyue);
                yuyueLayout.setVisibility(View.GONE);
            }

            myAdapter.notifyDataSetChanged();
            // Images.imageUrls is rebuilt from scratch to list photoList in the same order.
            Images.imageUrls = new String[] {};
            for (int i = 0; i < photoList.size(); i++) {
                Images.imageUrls = insert(Images.imageUrls, photoList.get(i));
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Same exit path as the back button in the title bar.
        Constant.msgReceivers.clear();
        setCache();
        finish();
    }
    /**
     * 短信添加联系人返回的广播
     */
    public  void  registerBroadcast(){
        // 注册广播
        IntentFilter filter = new IntentFilter();
        // Listens for the picker's result and for the notice that every picture was deleted.
        // onDestroy unregisters it.
        filter.addAction(Constant.MSGPERSONOK_ACTION);
        filter.addAction("action_imgdel");
        registerReceiver(addPersonReceiver, filter);
    }
    public BroadcastReceiver addPersonReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Constant.MSGPERSONOK_ACTION)) {
                // Any picker result sets objType to 3, whether it holds people, groups or both.
                objType = 3;
                // These lists are cast from Serializable extras and replace
                // Constant.tempMsgReceivers and tempMsgReceiversG.
                Constant.tempMsgReceivers = (List<Child>) intent.getSerializableExtra("tempMsgReceivers");
                Constant.tempMsgReceiversG = (List<Group>) intent.getSerializableExtra("tempMsgReceiversG");
                System.out.println("单独人数：" + Constant.tempMsgReceivers.size());
                System.out.println("单独组数：" + Constant.tempMsgReceiversG.size());

                receiverNum = 0;
                System.out.println("哈哈，进来了吗？");
                System.out.println("a==" + Constant.tempMsgReceivers.size() + "人");
                // msgReceivers is rebuilt from the temp list, then joined into comma lists that
                // start with a comma, which substring(1) removes.
                Constant.msgReceivers.clear();
                tempGuids = "";
                tempNames = "";
                for (Child child : Constant.tempMsgReceivers) {
                    System.out.println(child.getGroupName()+"  "+child.getName());
                    Constant.msgReceivers.add(child);
                }
                for (Child child : Constant.msgReceivers) {
                    tempGuids = tempGuids + "," + child.getGuid();
                    tempNames = tempNames + "," + child.getName();
                }
                if (tempGuids.length() > 0) {
                    tempGuids = tempGuids.substring(1);
                    tempNames = tempNames.substring(1);
                    // Counts the commas in the joined names. receiverNum ends at commas plus one,
                    // and the position of the third comma is where the shown names are cut. For
                    // example, "A,B,C,D,E" gives 5 people and "A,B,C... ".
                    int splitCount = 0;
                    int index = 0;
                    char[] nameChars = tempNames.toCharArray();
                    for (int i = 0; i < nameChars.length; i++) {
                        if (nameChars[i] == ',') {
                            if (++splitCount == 3) {
                                index = i;
                            }
                        }
                        receiverNum = splitCount + 1;
                    }
                    if (splitCount >= 3) {
                        tempNames = tempNames.substring(0, index) + "... ";
                    }
                }

                Constant.msgReceiversG.clear();
                tempGroupGuids = "";
                tempGroupNames = "";
                System.out.println("组==" + Constant.tempMsgReceiversG.size() + "个组");
                for (Group group : Constant.tempMsgReceiversG) {
                    System.out.println("组============" + group.getGroupName());
                    Constant.msgReceiversG.add(group);
                }
                for (Group group : Constant.msgReceiversG) {
                    tempGroupGuids = tempGroupGuids + "," + group.getGroupGuid();
                    tempGroupNames = tempGroupNames + "," + group.getGroupName();
                    // Each group adds its member count, so 2 people plus a group of 30 gives 32.
                    receiverNum += group.getGroupNum();
                }
                if (tempGroupGuids.length() > 0) {
                    tempGroupGuids = tempGroupGuids.substring(1);
                    tempGroupNames = tempGroupNames.substring(1);
                    int splitCount = 0;
                    int index = 0;
                    char[] groupNameChars = tempGroupNames.toCharArray();
                    for (int i = 0; i < groupNameChars.length; i++) {
                        if (groupNameChars[i] == ',') {
                            ++splitCount;
                        }
                    }
                    if (splitCount >= 3) {
                        tempNames = tempNames + " " + tempGroupNames.substring(0, index) + "... ";
                    } else {
                        tempNames = tempNames + " " + tempGroupNames;
                    }
                }
                // The receiver label shows only the count, not the names.
                msgReceiver.setText(" 已选择" + receiverNum + "人");
            }
            // When every picture has been deleted, the list and the saved draft media are cleared,
            // all media buttons are unlocked, and the reservation arrow comes back.
            if(action.equals("action_imgdel")){//图片删除完毕时
                System.out.println("图片删完了");
                photoList.clear();
                sp.setTempSessionMedia("");
                mGridView.setVisibility(View.GONE);
                btn_img.setClickable(true);
                btn_photo.setClickable(true);
                btn_yuyin.setClickable(true);
                btn_video.setClickable(true);
                btn_img.setImageResource(R.drawable.icon_tupian_1);
                btn_photo.setImageResource(R.drawable.icon_paizhao_1);
                btn_yuyin.setImageResource(R.drawable.icon_yuyin_1);
                btn_video.setImageResource(R.drawable.icon_shipin_1);
                wordsNumLayout.setVisibility(View.GONE);
                arrowBtn.setVisibility(View.VISIBLE);
                arrowBtn.setImageResource(R.drawable.icon_yuyue);
            }
        }
    };
    Runnable getMsgBusinessRunnable = new Runnable() {
        @Override
        public void run() {
            // Without a guid nothing is fetched. Otherwise it fetches the school's business
            // settings with a GET to DataConstant.HttpUrl plus the user guid, and ignores a null
            // reply or one containing "NetWorkErr".
            if (!TextUtils.isEmpty(sp.getGuid())) {
                String url = DataConstant.HttpUrl + "EmailInfo/GetSchBusinessModel/" + sp.getGuid();
                String result = NetworkTool.getJsonData(url);
                if (result != null && !result.contains("NetWorkErr")) {
                    parseBusinessJsonData(result);
                }
            }
        }
    };

    /**
     * 解析学校业务开通情况
     **/
    public void parseBusinessJsonData(String jsonData) {
        JSONObject job;
        try {
            // Every setting is read with getInt or getString, which throw on a missing key. The
            // catch then leaves in place the settings stored before that key, and
            // SCHOOL_BUSINESS_OK is not sent.
            job = new JSONObject(jsonData);
            sp.setYxt(job.getInt("yxt"));
            sp.setYxtType(job.getInt("yxt_type"));
            sp.setYxtMsgCount(job.getInt("yxt_smsCount"));
            sp.setYxtGxqm(job.getInt("yxt_gxqm"));
            sp.setYxtJinji(job.getInt("yxt_jingJi"));
            sp.setYxtJinjiCount(job.getInt("yxt_jingJi_smscount"));
            sp.setYxtMaxWordCount(job.getInt("yxt_smsMW"));
            sp.setYxtSign(job.getString("yxt_sign"));
            sp.setQingming(job.getString("qianming"));
            sp.setYxtSmsT(job.getInt("yxt_sms_t"));
            sp.setYxtiSSmsT(job.getInt("yxt_issms_t"));
            sp.setYxtiSSmsS(job.getInt("yxt_issms_s"));
            sp.setYxtJinjiTea(job.getInt("yxt_jingJi_tea"));
            sp.setTeaSmsJinjiNumToday(job.getInt("teaSmsJinjiNumToday"));
            handler.sendEmptyMessage(SCHOOL_BUSINESS_OK);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 发送文字短信
    public void sendTextMsg() {
        // With empty text, 发送 is unlocked and the progress dialog closed without sending anything.
        if (TextUtils.isEmpty(contentStr)) {
            showToast("请输入短信内容");
            mRight.setClickable(true);
            progressDismiss();
        } else {
            // The text "null" is checked too, because getString in parseBusinessJsonData gives
            // "null" for a JSON null. The signature is appended only here, after the length check,
            // which is why msgTotalCount counts it in advance; contentStr keeps the typed text.
            sendMessage.setContent(contentStr);
            if (sp.getYxtGxqm() == 1 && !sp.getQingming().equals("null") && sp.getQingming().length() > 0) {
                sendMessage.setContent(contentStr + sp.getQingming());
            }
            // With ck_msgOrder checked, the send time is the field's text in sdf1 form; otherwise
            // it is empty.
            int isReservation = 0;
            if (ck_msgOrder.isChecked()) {
                sendMessage.setIsReservation(1);
                isReservation = 1;
            } else {
                sendMessage.setIsReservation(0);
            }
            if (isReservation == 1) {
                sendMessage.setSendTime(orderTime.getText().toString());
            } else {
                sendMessage.setSendTime("");
            }
            // The text path sends no media, so all three media fields of the shared sendMessage
            // are emptied.
            sendMessage.setImgs("");
            sendMessage.setVideos("");
            sendMessage.setVoices("");
            // Posts sendMessage to Msg/SendTeacherSms. The callback receives the reply, and
            // nothing happens if the reply object is null.
            NetAPIManager.requestReturnStrPost(this, "Msg/SendTeacherSms", sendMessage, new DataCallBack() {
                @Override
                public void processData(int code, String tag, Object obj) {
                    if (obj != null) {
                        String result = obj.toString();
                        System.out.println("result:" + result);
                        mRight.setClickable(true);
                        try {
                            // The reply is JSON with SendResult and SendMsg, and any SendResult
                            // containing "true" counts as success. A reply that can't be parsed
                            // goes to SENDMSG_ERR.
                            String sendResult = JSON.parseObject(result).getString("SendResult");
                            String resultMsg = JSON.parseObject(result).getString("SendMsg");
                            progressDismiss();
                            if (sendResult.contains("true")) {
                                recordTime = 0;
                                voiceTimeTV.setText((int) recordTime + "s");
                                // The text "null" counts as no server message.
                                if (resultMsg != null && !resultMsg.equals("null") && resultMsg.length() > 0) {
                                    showToast("发送成功，" + resultMsg);
                                } else {
                                    showToast("发送成功");
                                }
                                sendSeccuss();
                            } else {
                                if (resultMsg != null && !resultMsg.equals("null") && resultMsg.length() > 0) {
                                    showToast("发送失败，" + resultMsg);
                                } else {
                                    showToast("发送失败");
                                }
                                // On a refused send, the typed content (without the signature) is
                                // put back into the box so it can be sent again.
                                msgContent.setText(contentStr);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(SENDMSG_ERR);
                        }
                    }
                }
            });
        }
    }

    /**
     * Created in a field initializer of the activity, which runs on the main thread, so the
     * handler runs on the main looper. VoiceTask and PlayVoiceTask post here so that views are
     * changed from the main thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // -3 marks recording as not permitted: the recorder is stopped, the panel reset
                // and a dialog shown.
                case -3:// 无录音权限
                    isVoicePermission=false;
                    recorder.stop();
                    cancalVoice();
                    ToastUtil.showDialogReviseNoNegative(context,"未授权３Ａ教育通使用录音权限!","知道了");
                    break;
                // Resets the form after a send confirmed through a message; SendMsg holds the
                // server's note.
                case SENDMSG_OK:// 短信发送成功
                    mRight.setClickable(true);
                    if (titleFlag == null) {
                        progressDismiss();
                    }
                    if(SendMsg.length()>0){
                        showToast("发送成功，" + SendMsg);
                    }else{
                        showToast("发送成功");
                    }

                    msgReceiver.setText("");
                    msgContent.setText("");
                    ck_msgOrder.setChecked(false);
                    orderTime.setText(initStartDateTime.replace("年", "-").replace("月", "-").replace("日", ""));
                    orderTime.setEnabled(false);
                    orderTime.setClickable(false);
                    Constant.msgReceivers.clear();
                    break;
                case SENDMSG_ERR:// 短信发送失败
                    mRight.setClickable(true);
                    if (titleFlag == null) {
                        progressDismiss();
                    }
                    if(SendMsg!=null && SendMsg.length()>0){
                        showToast("发送失败，" + SendMsg);
                    }else{
                        showToast("发送失败");
                    }
                    break;
                // Draft save results close popupWindow, and a successful save also clears the
                // form.
                case SAVEDRAFT_OK:// 保存草稿成功
                    showToast("已存为草稿");
                    popupWindow.dismiss();
                    msgReceiver.setText("");
                    msgContent.setText("");
                    ck_msgOrder.setChecked(false);
                    orderTime.setText(initStartDateTime.replace("年", "-").replace("月", "-").replace("日", ""));
                    orderTime.setEnabled(false);
                    orderTime.setClickable(false);
                    break;
                case SAVEDRAFT_ERR:// 保存草稿失败
                    showToast("存储失败,稍后重试");
                    popupWindow.dismiss();
                    break;
                case VOICE_TIME_REFSH:// 录音时间刷新
                    // If the voice file is still empty after 3 seconds, recording is treated as
                    // not permitted, except on the first long press since the activity was
                    // created.
                    if(recordTime==3&&new File(Constant.VOICE_PATH_SMS).length()==0&&longClickTimes!=1){
                        cancalVoice();
                        isVoicePermission=false;
                        ToastUtil.showDialogReviseNoNegative(context,"未授权３Ａ教育通使用录音权限!","知道了");
                        recorder.stop();
                    }
                    voiceTimeTV.setText((int)recordTime+"s");
                    Log.i(TAG,"=====recordTime="+recordTime);
                    //录音时红点动画
                    AnimationSet animationSet2 = new AnimationSet(true);
                    // Pulses the red dot once per second.
                    ScaleAnimation scaleAnimation2 = new ScaleAnimation(0.2f, 1f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation2.setDuration(1000);
                    animationSet2.addAnimation(scaleAnimation2);
                    mTimeDot.startAnimation(animationSet2);
                    break;

                case VOICE_TO_MAX_TIME:// 录音时间最大值
                    // At the 20-second cap, the clip counts as finished and is attached the same
                    // way as a normal release in onTouch.
                    showToast("录音时间不能超过20秒");
                    recorder.stop();
                    isLongClick=false;
                    voiceFlag=1;
                    photoList.clear();
                    photoList.add(mRecordPath);
                    cancalVoice();
                    showVoice();
                    break;
                case VOICE_PLAY_REFSH:// 播放语音时间刷新
                    // Shows the seconds left and the percent played; for example, recordTime 5 and
                    // playTime 2 give "3s" and 40.
                    voiceTimeTV.setText((int)(recordTime-playTime)+"s");
                    circleProgressbar.setProgress((int)((playTime/recordTime)*100));
                    Log.i(TAG,"====(int) ((recordTime - playTime) / recordTime) * 100 ="+ (int) (((recordTime - playTime) / recordTime) * 100));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 添加上传任务并启动上传服务发送多媒体消息
     */
    private void addPhotosOrVideoSession() {
        // One uid ties together the upload queue entry, the service request and the UpdateProgress
        // events that come back.
        UUID uid = UUID.randomUUID();
        // Only one kind of entry is made per message, by priority: pictures, then a shown video,
        // then a voice clip. All three are tagged 14 and told apart by the last argument, 0, 1 or
        // 2.
        if (photoList.size() > 0) {
            UpdateProgress updateProgress = new UpdateProgress(0, 0, photoList.size(), 0, photoList.get(0), 14, 0);
            updateProgress.uid = uid;
            Constant.uploadList.add(updateProgress);
        } else if (mVideoThumbnail.isShown()) {
            int screenWidth = ScreenUtils.getScreenWidth(context);// 屏幕宽度（像素）
            int width = screenWidth / 4;
            // The video entry carries a freshly built quarter-screen thumbnail.
            Bitmap bitmap = VideoUtil.getVideoThumbnail(Constant.VIDEO_PATH_SMS, width, width, MediaStore.Images.Thumbnails.MICRO_KIND);
            UpdateProgress updateProgress = new UpdateProgress(0, 0, 1, 0, bitmap, 14, 1);
            updateProgress.uid = uid;
            Constant.uploadList.add(updateProgress);
        }else if(voiceFlag==1){
            UpdateProgress updateProgress = new UpdateProgress(0, 0, 1, 0, 14, 2);
            updateProgress.uid = uid;
            Constant.uploadList.add(updateProgress);

        }
        Log.i(TAG, "===addPhotosOrVideoSpeak");
        // The service receives the uid, sendMessage, photoList and voiceFlag, and sends the
        // message from them.
        Intent uploadImgIntent = new Intent(context, UploadFileServieRevise.class);
        uploadImgIntent.putExtra("type", "sendMessage");
        uploadImgIntent.putExtra("uid", uid);
        uploadImgIntent.putExtra("sendMessage", sendMessage);
        uploadImgIntent.putExtra("photoList", photoList);
        uploadImgIntent.putExtra("voiceFlag", voiceFlag);
        startService(uploadImgIntent);

        showToast("正在上传..");
        // Takes a copy for the -2 event, which puts the media back if the text part fails. The
        // screen is then cleared of media right away.
        tempPhotoList.clear();
        tempPhotoList.addAll(photoList);
        photoList.clear();
        voiceFlag=0;
        mGridView.setVisibility(View.GONE);
        myAdapter.notifyDataSetChanged();
        mVideoLayout.setVisibility(View.GONE);
        voiceLayout.setVisibility(View.GONE);
    }

    /**
     * 录音计时线程，每秒刷新录音时间，超过20秒自动停止
     */
    public class VoiceTask extends Thread {
        @Override
        public void run() {
            // The thread stops once isLongClick is cleared or a newer VoiceTask takes its place.
            // The count goes up before the first sleep, so it reads 1 at once.
            while (isLongClick && voiceTask == this) {
                recordTime++;
                // The 21st tick is cut back to 20, and the loop stops.
                if (recordTime > 20) {
                    recordTime = 20;
                    handler.sendEmptyMessage(VOICE_TO_MAX_TIME);
                    isLongClick = false;
                } else {
                    handler.sendEmptyMessage(VOICE_TIME_REFSH);
                }
                // 延迟一秒
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 播放计时线程，每秒刷新播放进度
     */
    public class PlayVoiceTask extends Thread {
        @Override
        public void run() {
            while (playVoice) {
                playTime++;
                // The loop ends when the counted seconds reach recordTime, or when something else
                // clears playVoice.
                if(playTime==recordTime){
                    playVoice=false;
                }
                handler.sendEmptyMessage(VOICE_PLAY_REFSH);
                // 延迟一秒
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    private void playMusic(String name ,ImageView v) {
        try {
            // A tap during playback stops it along with PlayVoiceTask; otherwise the player is
            // reset, loaded and started fresh. Exceptions, such as a missing file, are printed and
            // otherwise ignored.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                playVoice=false;
                voiceTimeTV.setText((int)recordTime+"s");
                v.setImageResource(R.drawable.yuyin_stop);
            } else {
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(name);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
                btnYuyinStop.setImageResource(R.drawable.yuyin_go);
                // When playback ends, the icon, label and ring go back to their starting state.
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        btnYuyinStop.setImageResource(R.drawable.yuyin_stop);
                        voiceTimeTV.setText((int)recordTime+"s");
                        playTime=0;
                        circleProgressbar.setProgress(0);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 数组里添加一个元素
    private static String[] insert(String[] arr, String str) {
        // Returns a new array one longer than the old one; for example, ["a"] plus "b" gives ["a",
        // "b"] and leaves the old array unchanged.
        int size = arr.length;
        String[] tmp = new String[size + 1];
        System.arraycopy(arr, 0, tmp, 0, size);
        tmp[size] = str;
        return tmp;
    }

    @Override
    protected void onStop() {
        // Stops any vibration still running when the screen is no longer visible.
        if (vibrator != null) {
            vibrator.cancel();
        }
        super.onStop();
    }
    @Override
    protected void onPause() {
        // Records this class in Constant.ACTIVITYNAME whenever the screen pauses.
        Constant.ACTIVITYNAME=ACTIVITY_TAG;
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        // Undoes onCreate's EventBus and receiver registrations and frees the recorder and player.
        // unregisterReceiver must stay paired with registerBroadcast.
        EventBus.getDefault().unregister(this);
        recorder.stop();
        if(mMediaPlayer != null){
            if(mMediaPlayer.isPlaying()){
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
        }
        unregisterReceiver(addPersonReceiver);
        // Sets Constant.albumPosition back to 0 as the screen is destroyed.
        Constant.albumPosition = 0;
        super.onDestroy();
    }

    /**
     * 播放录音文件
     */
    private void playVoice(String name, ImageView view) {
        try {
            // Stops any current playback, then always starts from the beginning. VoiceAnimUtil is
            // built once over the shared player.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(name);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            if (voiceAnimUtil == null) {
                voiceAnimUtil = new VoiceAnimUtil(mMediaPlayer);
            }
            voiceAnimUtil.playAudioAnimation(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * @Description:退出页面前,若消息内容不为空,则暂时存起来,以便下次进来可以复用,从而可以在上次的基础上进行编辑
     */
    public void setCache() {
        // Saves a draft if there is text or any media. Pictures are saved only while the grid is
        // visible, as paths each followed by a comma, such as "a.jpg,b.jpg,". A shown video or
        // voice clip saves its fixed path instead. With nothing to save, both saved values are
        // emptied.
        if (msgContent.getText().toString().length() > 0 || photoList.size() > 0 || mVideoThumbnail.getVisibility()==View.VISIBLE||voiceLayout.getVisibility()==View.VISIBLE) {
            showToast("消息内容已临时保存");
            sp.setTempSessionContent(msgContent.getText().toString());
            if (mGridView.getVisibility()==View.VISIBLE && photoList.size()>0) {//保存图片地址
                String tempUrls = "";
                for (String url : photoList) {
                    tempUrls = tempUrls + url + ",";
                }
                sp.setTempSessionMedia(tempUrls);
            }else if(mVideoThumbnail.isShown()){
                sp.setTempSessionMedia(Constant.VIDEO_PATH_SMS);
            }else if(voiceLayout.getVisibility()==View.VISIBLE){
                sp.setTempSessionMedia(Constant.VOICE_PATH_SMS);
            }
        }else{//消息内容为空,则清空缓存
            sp.setTempSessionMedia("");
            sp.setTempSessionContent("");
        }
    }

    /**
     * @Description:发送成功后界面初始化样式
     */
    public void sendSeccuss() {

        // Resets the form after a successful send and clears the saved draft.
        msgContent.setText("");
        contentStr="";
        sendMessage.setContent(contentStr);
        msgReceiver.setText("");
        // Unchecking fires onCheckedChanged, which sets initStartDateTime to now before the next
        // line reads it. Unchecking urgentCK below fires it too and shows the media buttons again.
        ck_msgOrder.setChecked(false);
        orderTime.setText(initStartDateTime.replace("年", "-").replace("月", "-").replace("日", ""));
        orderTime.setEnabled(false);
        orderTime.setClickable(false);
        Constant.msgReceivers.clear();
        wordsNumLayout.setVisibility(View.GONE);
        arrowBtn.setVisibility(View.VISIBLE);
        arrowBtn.setImageResource(R.drawable.icon_yuyue);
        btn_img.setClickable(true);
        btn_yuyin.setClickable(true);
        btn_photo.setClickable(true);
        btn_video.setClickable(true);
        btn_img.setImageResource(R.drawable.icon_tupian_1);
        btn_yuyin.setImageResource(R.drawable.icon_yuyin_1);
        btn_photo.setImageResource(R.drawable.icon_paizhao_1);
        btn_video.setImageResource(R.drawable.icon_shipin_1);
        sp.setTempSessionContent("");
        sp.setTempSessionMedia("");
        Constant.tempMsgReceiversG.clear();
        Constant.tempMsgReceivers.clear();
        if(photoList!=null){
            photoList.clear();
        }
        urgentCK.setChecked(false);
    }

}
