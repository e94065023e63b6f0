/*
 * Plays a URL through a MediaPlayer onto a SurfaceView and rewrites a SeekBar once a second from
 * the playback position. The constructor sets the data source, binds the display now or later in
 * surfaceCreated, and starts the progress loop; the caller must prepare and start mediaPlayer
 * itself. stop ends the loop and releases the player, after which mediaPlayer is null and the null
 * checks make the other methods do nothing.
 */
package com.oblenix.eduapp.util.revise;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

/**
 * 视频播放器：在SurfaceView上播放url，并每秒刷新进度条。由调用者prepare/start
 */
public class VideoPlayer implements SurfaceHolder.Callback {

	public MediaPlayer mediaPlayer;
	private SeekBar skbProgress;
	private Handler handler = new Handler();

	/**
	 * Reposts itself every 1000 ms until stop removes it. Progress is scaled to the bar's max:
	 * with max 100 and position 30000 ms of 120000 ms it gives 25. The long cast keeps max times
	 * position from overflowing int.
	 */
	private Runnable updateProgress = new Runnable() {
		@Override
		public void run() {
			// The duration check avoids dividing by a zero or negative duration before the media
			// is ready.
			if (mediaPlayer != null && mediaPlayer.isPlaying() && mediaPlayer.getDuration() > 0) {
				skbProgress.setProgress((int) ((long) skbProgress.getMax() * mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration()));
			}
			handler.postDelayed(this, 1000);
		}
	};

	public VideoPlayer(SurfaceView surfaceView, SeekBar skbProgress, String url) {
		this.skbProgress = skbProgress;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			mediaPlayer.setDataSource(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SurfaceHolder holder = surfaceView.getHolder();
		holder.addCallback(this);
		// Surface已创建时直接绑定
		if (holder.getSurface() != null && holder.getSurface().isValid()) {
			mediaPlayer.setDisplay(holder);
		}
		// Handler() was bound to the constructing thread's looper, so the loop runs on that
		// thread.
		handler.post(updateProgress);
	}

	public void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public void stop() {
		handler.removeCallbacks(updateProgress);
		if (mediaPlayer != null) {
			// release在任何状态下都可调用（未准备好时stop会抛异常）
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(null);
		}
	}
}
