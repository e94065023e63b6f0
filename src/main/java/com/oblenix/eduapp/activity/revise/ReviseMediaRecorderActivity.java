/*
 * Records a short portrait video from the camera to a fixed output path, then sets a result code
 * and finishes. The surface callbacks open the camera and configure its preview. The record button
 * calls start and stop. While recording, a runnable posted on the handler every 20 ms sends
 * elapsed-time messages; these fill the progress bar and stop recording at the 10000 ms limit. The
 * camera, recorder, recording flag and elapsed time are fields shared by these callbacks, and
 * start needs surfaceCreated to have stored the holder and opened the camera first.
 */
package com.oblenix.eduapp.activity.revise;

import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblenix.eduapp.activity.BaseActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.Permission;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.ScreenUtils;
import com.oblenix.eduapp.util.revise.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ReviseMediaRecorderActivity extends BaseActivity implements SurfaceHolder.Callback,
                                                                         View.OnClickListener {
  private SurfaceView surfaceview;
  private SurfaceHolder surfaceHolder;
  private Button mRecord;
  private MediaRecorder mediarecorder;// 录制视频的类
  /**
   * Set at the very start of start() and cleared again if prepare or start fails; the handler,
   * surfaceDestroyed, onBackPressed and the record button all branch on it.
   */
  private volatile boolean isRecorder;
  private TextView mLeft;
  ProgressBar mProgress;
  private Camera camera;
  /**
   * Result codes for stop(): 102 when the recorder was running, 103 when it was not.
   */
  public static int MEDIA_RESULTCODE = 102;
  public static int MEDIA_NO_RESULTCODE = 103;
  /**
   * Seeded with the creation time, so a back press within 3000 ms of creation while recording
   * stops at once instead of showing the toast.
   */
  private long lastBackPressedTime = System.currentTimeMillis();
  /**
   * Starts at 1 because Camera.open() with no argument opens a back-facing camera.
   */
  private int cameraPosition = 1;//0代表前置摄像头，1代表后置摄像头
  private ImageView mSwitchImage;
  /**
   * Limit in ms, kept as a float so curTime / videoTime divides in floating point.
   */
  private final float videoTime = 10000;
  private Handler handler;
  Runnable runnable;
  private final int timeInterval = 20;//每次绘制的时间间隔,单位：毫秒
  /**
   * Updated by each handler message; onClick reads it to ignore presses late in the recording and
   * to block stopping too early.
   */
  private int curVideoTime = 0;//当前录制时长
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    getWindow().setFormat(PixelFormat.TRANSLUCENT);//translucent半透明
    setContentView(R.layout.revise_activity_media_recorder);
    sp.setCameraPermission(true);
    initView();
  }
  protected void initView() {
    mLeft = (TextView) findViewById(R.id.left);
    mProgress = (ProgressBar) findViewById(R.id.progress);
    mRecord = (Button) findViewById(R.id.record);
    mSwitchImage = (ImageView) findViewById(R.id.switchImage);
    surfaceview = (SurfaceView) findViewById(R.id.surfaceview);
    SurfaceHolder holder = surfaceview.getHolder();
    holder.addCallback(this);
    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    mLeft.setText("<返回");
    mRecord.setOnClickListener(this);
    mLeft.setOnClickListener(this);
    mSwitchImage.setOnClickListener(this);
    // Each what 0 message carries elapsed ms; progress is curTime / 10000 * 100, so 5000 gives 50,
    // and reaching 10000 stops recording.
    handler = new Handler() {

      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 0:
            int curTime = (int) msg.obj;
            curVideoTime = curTime;
            Log.i(TAG,"=====curTime="+curTime);
            float rate = curTime/videoTime;
            mProgress.setProgress((int)(rate*100));
            if (curTime >= videoTime) {
              if (isRecorder) {
                stop();
              }
            }
            break;

          default:
            break;
        }

        super.handleMessage(msg);
      }

    };
    // Its counter belongs to this one runnable instance, so it starts from 0 only once for the
    // activity.
    runnable = new Runnable() {

      int curTime = 0;
      public void run() {
        // With a 20 ms step, the last run starts at 9980, sends 10000 (which triggers stop) and
        // reposts, and the next run fails this test and stops rescheduling.
        if(curTime <= videoTime-timeInterval) {
          Message message = new Message();
          curTime+=timeInterval;
          message.obj = curTime;
          message.what = 0;
          handler.sendMessage(message);
          handler.postDelayed(this, timeInterval);
        }
      }
    };
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.left:
        onBackPressed();
        break;
      case R.id.switchImage:
        // Scans camera indices for one facing the other way; when found, it releases the current
        // camera, opens that index, rotates the preview by 90 and restarts the preview on the
        // saved holder.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int  cameraCount = Camera.getNumberOfCameras();
        for (int i = 0; i < cameraCount; i++) {
          Camera.getCameraInfo(i, cameraInfo);
          //后置摄像头
          if (cameraPosition == 1) {
            //现在是后置，变更为前置
            if (null == camera) {
              // This break leaves only the for loop, so nothing switches when no camera is open.
              break;
            }
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
              camera.setPreviewCallback(null);
              camera.stopPreview();
              camera.release();
              camera = null;
              camera = Camera.open(i);
              camera.setDisplayOrientation(90);
              try {
                camera.setPreviewDisplay(surfaceHolder);
              } catch (IOException e) {
                e.printStackTrace();
              }
              camera.startPreview();
              //更新标记，设置为前置
              cameraPosition = 0;
              // Breaking here is needed: cameraPosition has just changed, so a later back-facing
              // index would trigger the other branch and switch straight back.
              break;
            }
          } else {//前置摄像头
            if (null == camera) {
              break;
            }
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
              camera.setPreviewCallback(null);
              camera.stopPreview();
              camera.release();
              camera = null;
              camera = Camera.open(i);
              camera.setDisplayOrientation(90);
              try {
                camera.setPreviewDisplay(surfaceHolder);
              } catch (IOException e) {
                e.printStackTrace();
              }
              camera.startPreview();
              //切换结束，更新标记
              cameraPosition = 1;
              break;
            }
          }
        }
        break;
      case R.id.record:
        // Presses are ignored from 9500 ms on, and a stop needs more than 500 ms recorded; a press
        // at 300 ms does nothing.
        if (curVideoTime<9500){
          if (isRecorder) {
            if (curVideoTime > 500){
              stop();
            }
          } else {
            start();
            // Checked again because start clears isRecorder on failure, so the UI changes only
            // when recording really began.
            if (isRecorder) {
              mSwitchImage.setVisibility(View.GONE);
              mRecord.setText("停止");
            }
          }
        }
        break;
    }
  }

  private void start() {
    isRecorder = true;
    mediarecorder = new MediaRecorder();// 创建mediarecorder对象
    mediarecorder.reset();
    if (null != camera) {
      // MediaRecorder.setCamera needs the camera unlocked first; releaseFailedRecorder locks it
      // again.
      camera.unlock();
      mediarecorder.setCamera(camera);
    }
    // Orientation hint 270 for the front camera and 90 for the back, matching the 90 degree
    // display rotation.
    if (0 == cameraPosition) {
      mediarecorder.setOrientationHint(270);
    } else if (1 == cameraPosition) {
      mediarecorder.setOrientationHint(90);
    }
    // Needs surfaceHolder to have been stored by surfaceCreated or surfaceChanged.
    mediarecorder.setPreviewDisplay(surfaceHolder.getSurface());
    // 设置录制视频源为Camera(相机)
    mediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
    mediarecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    // MediaRecorder needs the sources set before the output format, and the format before size,
    // bitrate and encoder settings.
    mediarecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
    // The 480p profile supplies only the bitrate cap and frame rate; the size is fixed at 640x480.
    CamcorderProfile mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
    mediarecorder.setVideoSize(640, 480);
    mediarecorder.setAudioEncodingBitRate(44100);
    // Caps video bitrate at 1048576 bps: a profile rate of 2000000 becomes 1048576, while 800000
    // is kept.
    if (mProfile.videoBitRate > 1 * 1024 * 1024) {
      mediarecorder.setVideoEncodingBitRate(1 * 1024 * 1024);
    } else {
      mediarecorder.setVideoEncodingBitRate(mProfile.videoBitRate);
    }
    mediarecorder.setVideoFrameRate(mProfile.videoFrameRate);
    // 设置视频录制的编码格式
    mediarecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
    mediarecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
    // The directory must exist before prepare can create the output file.
    if (!new File(Constant.BASE_MEDIA_PATH).exists()) {
      new File(Constant.BASE_MEDIA_PATH).mkdirs();
    }
    if ("sms".equals(getIntent().getStringExtra("type"))) {
      mediarecorder.setOutputFile(Constant.VIDEO_PATH_SMS);
    } else {
      mediarecorder.setOutputFile(Constant.VIDEO_PATH);
    }
    // A failed prepare or start is logged, the recorder is released and the timer is not posted.
    try {
      // 准备、开始
      mediarecorder.prepare();
      mediarecorder.start();
    } catch (IOException e) {
      e.printStackTrace();
      Log.i(TAG, "=====start=IOException=fial");
      releaseFailedRecorder();
      return;
    } catch (IllegalStateException e) {
      e.printStackTrace();
      Log.i(TAG, "=====start=IllegalStateException=fial");
      releaseFailedRecorder();
      return;
    }
    // The progress timer starts only after a successful start, because the failure paths return
    // earlier.
    handler.postDelayed(runnable,timeInterval);
  }


  /**
   * Locks the camera again so the activity regains it for preview after the unlock in start.
   */
  private void releaseFailedRecorder() {
    mediarecorder.release();
    mediarecorder = null;
    isRecorder = false;
    if (camera != null) {
      camera.lock();
    }
  }

  private void stop() {
    // Removed first so no further timer message can call stop again.
    handler.removeCallbacks(runnable);
    try {
      if (mediarecorder != null) {
        Log.i(TAG, "=====start=stop");
        // 停止
        mediarecorder.stop();
        Log.i(TAG, "=====end=stop");
        mediarecorder.release();
        Log.i(TAG, "=====start=release");
        mediarecorder = null;
        if (isRecorder) {
          setResult(MEDIA_RESULTCODE);
        } else {
          setResult(MEDIA_NO_RESULTCODE);
        }
      }
      isRecorder = false;
      finish();
    } catch (Exception e){
      e.printStackTrace();
      finish();
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int imageFormat, int imageWidth, int imageHeight) {
    surfaceHolder = holder;
    if (camera != null) {
      camera.autoFocus(new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
          if (success) {
            initCamera();//实现相机的参数初始化
            camera.cancelAutoFocus();
          }
        }
      });
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    surfaceHolder = holder;
    if (null == camera) {
      try {
        camera = Camera.open();
      } catch (RuntimeException e) {
        EventBus.getDefault().post(new Permission(0));
        onBackPressed();
        return;
      }
      // With one camera or none there is nothing to switch to, so the switch icon is hidden.
      if (Camera.getNumberOfCameras() <= 1) {
        mSwitchImage.setVisibility(View.GONE);
      }
      if (camera != null) {
        try {
          camera.startPreview();
          camera.setDisplayOrientation(90);
          camera.setPreviewDisplay(holder);
          initCamera();
          camera.startPreview();
        } catch (IOException e) {
          e.printStackTrace();
          EventBus.getDefault().post(new Permission(0));
          onBackPressed();
        }
      }
    }
  }
  //相机参数的初始化设置
  private void initCamera()
  {
    Camera.Parameters parameters;
    parameters = null;
    try {
      parameters = camera.getParameters();
    } catch (Exception e) {
      e.printStackTrace();
    }
    //获得所有支持的对焦方式
    List<String> allFocus = parameters.getSupportedFocusModes();
    for (String ff : allFocus) {
      Log.i(TAG, "====" + ff);
    }
    List<Camera.Size> list = parameters.getSupportedPreviewSizes();
    for (Camera.Size size : list) {
      Log.i(TAG, "====size.width=" + size.width);
      Log.i(TAG, "====size.height=" + size.height);
    }
    // Screen height goes in as w and width as h, so a portrait screen gives a target ratio above
    // 1, matching the width-by-height form of preview sizes.
    Camera.Size size = getOptimalPreviewSize(list, ScreenUtils.getScreenHeight(context), ScreenUtils.getScreenWidth(context));
    parameters.setPreviewSize(size.width, size.height);
    //设置对焦
    if (allFocus.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
      parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
    } else if (allFocus.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
      parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    // Parameters are applied only while not recording, with the preview stopped around
    // setParameters.
    if (camera != null && !isRecorder) {
      camera.stopPreview();
      camera.setParameters(parameters);
      camera.startPreview();
      camera.cancelAutoFocus();
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    if (isRecorder) {
      stop();
    }
    if (camera != null) {
      camera.setPreviewCallback(null);
      camera.stopPreview();
      camera.release();
      camera = null;
    }
    surfaceview = null;
    surfaceHolder = null;
    if (mediarecorder != null) {
      mediarecorder.release();
      mediarecorder = null;
    }
  }

  @Override
  protected void onDestroy() {
    if (mediarecorder != null) {
      mediarecorder.release();
      mediarecorder = null;
    }
    handler.removeCallbacks(runnable);
    super.onDestroy();
  }

  /**
   * Works in two passes. First, among sizes whose ratio is within 0.1 of w/h, it picks the height
   * closest to h; if none qualify, it picks the closest height overall. Because the test is
   * strict, ties keep the size seen first. For a target of 1920/1080 ≈ 1.78, 640x480 (1.33) is
   * skipped and 1280x720 wins. A null or empty list returns null.
   */
  private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
    final double ASPECT_TOLERANCE = 0.1;
    double targetRatio = (double) w / h;
    if (sizes == null) {
      return null;
    }

    Camera.Size optimalSize = null;
    double minDiff = Double.MAX_VALUE;

    int targetHeight = h;

    // Try to find an size match aspect ratio and size
    for (Camera.Size size : sizes) {
      double ratio = (double) size.width / size.height;
      if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
        continue;
      }
      if (Math.abs(size.height - targetHeight) < minDiff) {
        optimalSize = size;
        minDiff = Math.abs(size.height - targetHeight);
      }
    }

    // Cannot find the one match the aspect ratio, ignore the requirement
    if (optimalSize == null) {
      minDiff = Double.MAX_VALUE;
      for (Camera.Size size : sizes) {
        if (Math.abs(size.height - targetHeight) < minDiff) {
          optimalSize = size;
          minDiff = Math.abs(size.height - targetHeight);
        }
      }
    }
    return optimalSize;
  }

  @Override
  public void onBackPressed() {
    long backPressedTime = System.currentTimeMillis();
    if (isRecorder) {
      if (backPressedTime - lastBackPressedTime > 3000) {
        ToastUtil.showToast(context, "再按一次停止录像");
        lastBackPressedTime = backPressedTime;
      } else {
        stop();
      }
    } else {
      finish();
    }
  }
}
