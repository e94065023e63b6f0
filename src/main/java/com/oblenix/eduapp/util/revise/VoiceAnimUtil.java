/*
 * Animates a speaker icon while a MediaPlayer plays. A Timer ticks every 500 ms on a background
 * thread, reads the player state and posts frame numbers to a Handler, which swaps the ImageView
 * drawable on its own thread. Each call replaces the previous timer and handler and resets the old
 * icon, and the task stops the player once playback ends.
 */
package com.oblenix.eduapp.util.revise;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.oblenix.eduapp.activity.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 主要用于语音播放时手机发声和接收方发声的动画播放
 * 
 */
public class VoiceAnimUtil {
	
	
	MediaPlayer mMediaPlayer;

	public VoiceAnimUtil(MediaPlayer mMediaPlayer) {
		this.mMediaPlayer = mMediaPlayer;
	}
	
	Timer mTimer = null;
	TimerTask mTimerTask = null;
	/**
	 * Frame counter shared across plays and never reset, so a new animation continues the 0, 1, 2
	 * cycle from where the last one left off.
	 */
	int index = 1;
	AudioAnimationHandler audioAnimationHandler = null;

	public void playAudioAnimation(ImageView imageView) {
		
		stopTimer();
		final Timer timer = new Timer();
		mTimer = timer;
		if (audioAnimationHandler != null) {
			Message m = new Message();
			m.what = 3;
			audioAnimationHandler.sendMessage(m);
		}

		// The Handler binds to the calling thread's Looper, so this method must run on a thread
		// that has one, such as the main thread.
		final AudioAnimationHandler handler = new AudioAnimationHandler(imageView);
		audioAnimationHandler = handler;

		mTimerTask = new TimerTask() {
			public boolean hasPlayed = false;

			@Override
			public void run() {
				try {
					if (mMediaPlayer.isPlaying()) {
						hasPlayed = true;

						index = (index + 1) % 3;// 说话时候的3个图片循环显示
						Message m = new Message();
						m.what = index;
						handler.sendMessage(m);
					} else {

						Message m = new Message();
						m.what = 3;
						handler.sendMessage(m);

						// Until playback has been seen at least once, the task keeps ticking and
						// showing the rest frame, so a player that has not started yet does not
						// end the animation.
						if (hasPlayed) {
							mMediaPlayer.stop();// 关闭音频文件播放器
							cancel();
							timer.cancel();
						}
					}
				} catch (Exception e) {
					cancel();
					timer.cancel();
				}
			}
		};
		timer.schedule(mTimerTask, 0, 500);
	}

	/**
	 * 停止播放动画
	 */
	public void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	class AudioAnimationHandler extends Handler {

		ImageView imageView = null;
		boolean isleft = true;

		public AudioAnimationHandler(ImageView iv) {
			imageView = iv;
			isleft = imageView.getScaleType() == ImageView.ScaleType.FIT_START;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				imageView.setImageResource(isleft ? R.drawable.y1 : R.drawable.y1_right);
				break;
			case 1:
				imageView.setImageResource(isleft ? R.drawable.y2 : R.drawable.y2_right);
				break;
			case 2:
				imageView.setImageResource(isleft ? R.drawable.y3 : R.drawable.y3_right);
				break;
			default:
				imageView.setImageResource(isleft ? R.drawable.y3 : R.drawable.y3_right);
			}

		}
	}
}
