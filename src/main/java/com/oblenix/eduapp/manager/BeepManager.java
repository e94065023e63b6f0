package com.oblenix.eduapp.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;

/**
 * 新消息提示：声音（系统默认通知音）和振动
 */
public class BeepManager {
	private static final long VIBRATE_DURATION = 200L;

	private final Context context;
	private boolean playBeep;

	public BeepManager(Context context) {
		this.context = context;
	}

	/** 静音或振动模式下不放声音 */
	public void updatePrefs() {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		playBeep = audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
	}

	/**
	 * @param msgTone 0 无，1 振动，2 声音，3 声音和振动
	 */
	public void playBeepSoundAndVibrate(int msgTone) {
		if ((msgTone == 2 || msgTone == 3) && playBeep) {
			MediaPlayer player = MediaPlayer.create(context,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			// 无法打开默认通知音时 create 返回 null
			if (player != null) {
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				player.start();
			}
		}
		if (msgTone == 1 || msgTone == 3) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}
}
