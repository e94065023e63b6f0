/*
 * Builds a bottom popup menu with two actions for a message being composed: save the given text as
 * a server draft, or open DraftBoxActivity to choose a saved one. Saving posts a JSON body from a
 * worker thread and reports back only through the caller's handler, with SAVEDRAFT_OK or
 * SAVEDRAFT_ERR. Choosing starts the activity for result with request code 1, so the calling
 * activity receives the chosen draft, or result 0, in its own result callback.
 */
package com.oblenix.eduapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DraftBoxMenu {
	private Activity context;
	private SharePreferenceUtil sp;
	private String msgContent;
	private PopupWindow popupWindow;
	private TextView savedraft;
	private TextView selectdraft;
	private Handler handler;
	private static final int SAVEDRAFT_OK = 0x67;
	private static final int SAVEDRAFT_ERR = 0x68;

	public DraftBoxMenu(Activity activity, int resource,
			SharePreferenceUtil sp, String msgContent, Handler handler) {
		this.context = activity;
		this.sp = sp;
		// The text is captured once here, so later edits in the caller are not saved unless a new
		// menu is built.
		this.msgContent = msgContent;
		this.handler = handler;
		View pupview = LayoutInflater.from(context).inflate(
				R.layout.draftbox_menu, null);
		// Lets the popup view take key focus so that the key listener below receives the menu key.
		pupview.setFocusableInTouchMode(true);

		savedraft = (TextView) pupview.findViewById(R.id.savedraft);
		selectdraft = (TextView) pupview.findViewById(R.id.selectdraft);

		savedraft.setOnClickListener(new ClickListener());
		selectdraft.setOnClickListener(new ClickListener());
		
		pupview.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_MENU) {
						if (!getPopupWindow().isShowing()) {
							// The menu key toggles the popup. It shows the popup at the bottom,
							// anchored on the caller's id_menu view, or dismisses it if it is
							// already showing.
							getPopupWindow().showAtLocation((View) context.findViewById(R.id.id_menu), Gravity.BOTTOM, 0, -2);
						}else {
							popupWindow.dismiss();
						}
						return true;
					}
				}
				return false;
			}
		});
		popupWindow = new PopupWindow(pupview,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		// The popup is given a background drawable so that touches outside it can dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.AnimationPreview);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);

	}

	public PopupWindow getPopupWindow() {
		
		return popupWindow;
	}

	public class ClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.savedraft:
				// Empty text is refused before any network call. Only this branch dismisses the
				// popup, so a save leaves the popup open.
				if (msgContent.length() > 0) {
					new Thread(saveDraftRunnable).start();
				} else {
					ToastUtil.showToast(context, "信息内容为空");
					popupWindow.dismiss();
				}
				break;
			case R.id.selectdraft:
				Intent selectDraftIntent = new Intent(context,
						DraftBoxActivity.class);
				context.startActivityForResult(selectDraftIntent, 1);
				popupWindow.dismiss();
				break;
			default:
				break;
			}
		}

	}

	Runnable saveDraftRunnable = new Runnable() {

		@Override
		public void run() {
			String saveDraftUrl = DataConstant.HttpUrl + "EmailInfo/SaveDraft";
			String draftJosnData = draftJosnData();
			String result = NetworkTool.postMsgData(draftJosnData, saveDraftUrl);
			// Any reply containing OK counts as saved. The caller's handler receives 0x67 or 0x68
			// and decides what to show.
			if (result.contains("OK")) {
				handler.sendEmptyMessage(SAVEDRAFT_OK);
			} else {
				handler.sendEmptyMessage(SAVEDRAFT_ERR);
			}
		}
	};

	public String draftJosnData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("content", msgContent);
			jsonObject.put("sendGuid", sp.getGuid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The body has the fields content and sendGuid, where sendGuid is the user's guid from
		// preferences. If put throws, whatever fields were already set are still sent.
		return String.valueOf(jsonObject);
	}
}
