/*
 * Plays the user's saved message tone and vibrates when it receives NEWSTIPS_ACTION, which
 * MessageService broadcasts for each new chat message. Preferences and the beep manager are
 * rebuilt on every broadcast, and other actions are ignored.
 */
package com.oblenix.eduapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oblenix.eduapp.manager.BeepManager;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.SharePreferenceUtil;

public class NewsTipsReceiver extends BroadcastReceiver{

	private SharePreferenceUtil sp;
	private BeepManager beepManager;

	@Override
	public void onReceive(Context context, Intent intent) {

		sp = new SharePreferenceUtil(context, "saveUser");
		
		beepManager = new BeepManager(context);
		beepManager.updatePrefs();
		
		String action = intent.getAction();
		if (action.equals(Constant.NEWSTIPS_ACTION)) {
			//新消息提示音
			beepManager.playBeepSoundAndVibrate(sp.getMsgTone());
		}
	}
}
