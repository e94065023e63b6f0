/*
 * Plays the video given by the "videoURI" extra on a SurfaceView through VideoPlayer, with a
 * play/pause button, a seek bar, time labels and a preview image shown before playback. On API 13
 * and lower, initData loads the player. On later versions, onResume loads it and starts playback
 * whenever the player or its MediaPlayer is null. The flag isPrepare is set by the prepared
 * listener or by seek-bar changes, and it decides which branch play() takes. The playback position
 * is saved in onSaveInstanceState and sought back in loadData.
 */
package com.oblenix.eduapp.activity.revise;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oblenix.eduapp.activity.BaseApplication;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.util.revise.MilliSecondToTimeUtil;
import com.oblenix.eduapp.util.revise.ToastUtil;
import com.oblenix.eduapp.util.revise.VideoPlayer;

import java.io.IOException;

/**
 * 视频播放
 *
 *
 */
public class ReviseVideoPlayActivity extends Activity implements View.OnClickListener{
    String TAG="ReviseVideoPlayActivity";

    private SurfaceView surfaceView;// 画面显示

    /**
     * Position in milliseconds, stored under the "currentPosition" key.
     */
    private int currentPosition = 0;//当前播放位置
    /**
     * Stays false until onPrepared or a seek-bar change sets it. play() then calls prepare() and
     * start() instead of prepareAsync().
     */
    private boolean isPrepare;

    LinearLayout operateLayout;// 控制面板
    private LinearLayout mCircleProgress;// 圆形进度条
    private LinearLayout mBackLayout;// 回退面板
    private ImageView firstImage;// 视频第一帧
    private Button mPlay;// 播放、暂停按钮
    private TextView mCurTime;// 视频当前时间
    private TextView mTotalTime;// 视频总时长
    private SeekBar skbProgress;// 播放进度
    private TextView mBack;//返回
    /**
     * Kept so that loadData, which may run later from onResume, can still read the saved position.
     */
    Bundle savedInstanceState;

    private VideoPlayer player;//播放器
    String url;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.revise_activity_video_play);
        this.savedInstanceState = savedInstanceState;
        initView();
        initData();

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Only a missing player triggers a load. Returning from the background with an existing
        // player neither recreates it nor restarts it, since onPause left it paused.
        if(player == null || player.mediaPlayer == null ){
            loadData();
            play();
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mBackLayout = (LinearLayout) findViewById(R.id.backLayout);
        mBack = (TextView) findViewById(R.id.back);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView1);
        operateLayout = (LinearLayout) findViewById(R.id.operateLayout);
        firstImage = (ImageView) findViewById(R.id.firstImage);
        mPlay = (Button) findViewById(R.id.play);
        mCurTime = (TextView) findViewById(R.id.curTime);
        mTotalTime = (TextView) findViewById(R.id.totalTime);
        skbProgress = (SeekBar) findViewById(R.id.skbProgress);
        mCircleProgress = (LinearLayout) findViewById(R.id.circleProgress);

		mBack.setText("<返回");

    /* 播放、暂停 */
        mPlay.setOnClickListener(this);
        mBack.setOnClickListener(this);

    /* 用户单击视频画面 */
        surfaceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on the video shows or hides the control panel and the back panel together,
                // based on whether the control panel is shown.
                if (!operateLayout.isShown() ) {
                    operateLayout.setVisibility(View.VISIBLE);
                    mBackLayout.setVisibility(View.VISIBLE);
                } else {
                    operateLayout.setVisibility(View.GONE);
                    mBackLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        url = getIntent().getStringExtra("videoURI");
        // A missing or empty URL shows a toast and finishes the activity before the seek listener
        // or the player is set up.
        if(TextUtils.isEmpty(url)){
            ToastUtil.showToast("视频播放路径无效");
            ReviseVideoPlayActivity.this.finish();
        } else {
            skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
        /* API 13 及以下版本在此处加载视频 */
            if (Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
                loadData();
            }
        }
    }

    /**
     * 加载视频
     */
    private void loadData() {
        // The player's mediaPlayer field is used directly for every listener and control call that
        // follows.
        player = new VideoPlayer(surfaceView, skbProgress, url);

        player.mediaPlayer.setScreenOnWhilePlaying(true);
		/* 播放完成时响应 */
        player.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // After completion the next play() finds isPrepare true and takes the
                // prepare-and-start branch.
                ReviseVideoPlayActivity.this.mPlay.setText("重播");
                skbProgress.setProgress(skbProgress.getMax());
            }

        });
		/* 准备完成后开始播放 */
        player.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Setting the flag here routes later play() calls away from prepareAsync.
                isPrepare = true;
                mPlay.setEnabled(true);
                Log.i(TAG,"====加载完成");
                mp.start();
                mCircleProgress.setVisibility(View.GONE);
                mCurTime.setText(MilliSecondToTimeUtil.milliSecondToTime(player.mediaPlayer
                        .getCurrentPosition()));
                mTotalTime.setText(MilliSecondToTimeUtil.milliSecondToTime(player.mediaPlayer.getDuration()));
            }
        });

        if(url != null ){
            if(url.contains("http:") || url.contains("https:") || url.contains("file:")){
                firstImage.setVisibility(View.VISIBLE);
                // The preview address swaps the last extension for ".jpg", so ".../clip.mp4"
                // becomes ".../clip.jpg". String.replace changes every occurrence of that
                // extension text in the URL.
                String chirldKey = url.subSequence(url.lastIndexOf("."), url.length()).toString();
                String imageUrl = url.replace(chirldKey, ".jpg");
                if(url.contains("http:") || url.contains("https:")){
                    BaseApplication.displayPictureImage(firstImage, imageUrl);
                }else{
                    // For file: URLs the video URL itself goes to the image loader.
                    BaseApplication.displayPictureImage(firstImage,url);
                }
            }else{
                // Anything else is treated as a local path. The frame is taken at 1 microsecond,
                // the unit getFrameAtTime uses.
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(url);
                Bitmap bitmap = mmr.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST);//获得视频第一帧的Bitmap对象
                try {
                    // A failure while releasing is only printed, so the frame already grabbed is
                    // still shown.
                    mmr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With no frame, the preview stays hidden.
                if(bitmap != null ){
                    firstImage.setVisibility(View.VISIBLE);
                    firstImage.setImageBitmap(bitmap);
                }
            }
        }

        if (savedInstanceState != null) {// 判断被销毁前是否保存了播放位置
            // Defaults to 0 when the key is absent.
            currentPosition = savedInstanceState.getInt("currentPosition", 0);
            player.mediaPlayer.seekTo(currentPosition);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.play:
                play();
                break;

        }
    }

    /**
     * 播放暂停
     */
    private void play() {
        // The button toggles. When not playing (never started, paused or completed) it starts
        // playback; otherwise it pauses.
        if (player != null && player.mediaPlayer.isPlaying() == false) {
            if(isPrepare == true ){
                try {
                    player.mediaPlayer.prepare();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                player.mediaPlayer.start();
            }else{
                // The button stays disabled and the spinner visible until onPrepared or a seek-bar
                // change re-enables it.
                mPlay.setEnabled(false);
                mCircleProgress.setVisibility(View.VISIBLE);
                try {
                    player.mediaPlayer.prepareAsync();
                    } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            // The label changes right away, even while asynchronous preparation is still running.
            mPlay.setText("暂停");
        } else {
            player.pause();
            mPlay.setText("播放");
        }
    }

    /**
     * 暂停后销毁，保存当前播放位置
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The position is read in milliseconds and restored by loadData on recreation.
        if (player.mediaPlayer != null) {
            currentPosition = player.mediaPlayer.getCurrentPosition();
            outState.putInt("currentPosition", currentPosition);
        }
    }
    /**
     * 页面不可见
     */
    @Override
    protected void onPause() {
        // Leaving the screen pauses playback, and the label is reset so the button matches.
        player.pause();
        mPlay.setText("播放");
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        // The null check covers the empty-URL path, which finishes before any player exists.
        if (player != null) {
            player.stop();
        }
        super.onDestroy();
    }


    /**
     *
     * 进度条监听
     *
     *
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {

        /**
         * Target position in milliseconds, computed while the thumb moves and applied when the
         * touch ends.
         */
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // A seek-bar change while the spinner shows is taken as a sign that playback has
            // begun. It marks the player prepared and hides the spinner and the preview.
            if(mCircleProgress.isShown() ){
                isPrepare = true;
                mPlay.setEnabled(true);
                firstImage.setVisibility(View.GONE);
                mCircleProgress.setVisibility(View.GONE);
            }
            if (player != null && player.mediaPlayer != null) {
                // For example, progress 50 on a max of 100 with a 200000 ms video gives 50 *
                // 200000 / 100 = 100000 ms. This runs for player-driven updates as well as user
                // drags.
                this.progress = progress * player.mediaPlayer.getDuration()
                        / seekBar.getMax();
                mCurTime.setText(MilliSecondToTimeUtil.milliSecondToTime(player.mediaPlayer
                        .getCurrentPosition()));
                mTotalTime.setText(MilliSecondToTimeUtil.milliSecondToTime(player.mediaPlayer
                        .getDuration()));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeking only on release avoids a seek for every step of a drag.
            player.mediaPlayer.seekTo(progress);
        }

    }

}
