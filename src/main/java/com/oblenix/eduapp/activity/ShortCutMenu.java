/*
 * Builds a popup menu that slides in at the bottom of the screen and fetches either the user's
 * albums or their diary categories from the server, then opens the matching screen. The
 * constructor inflates the popup and wires it so the menu key shows or hides it, and so tapping
 * fadeBack opens a contact-message screen. Each Runnable does a blocking GET keyed by the user's
 * guid from SharePreferenceUtil, parses the JSON array into fields, and only then posts a code to
 * handler. The handler reads those fields to start UpLoadImageActivity or MyDailyWriteActivity, or
 * to show a toast.
 */
package com.oblenix.eduapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortCutMenu {
	private Activity context;
	private PopupWindow popupWindow;
	private TextView fadeBack;
	private SharePreferenceUtil sp;
	/**
	 * Parallel arrays: index i of TitleList and of ImageGuid both come from the i-th album object
	 * in the response.
	 */
	private String[] TitleList, ImageGuid;
	private List<Map<String, Object>> dTypeList = new ArrayList<Map<String, Object>>();

	public ShortCutMenu(Activity context, int id, SharePreferenceUtil sp) {
		this.context = context;
		this.sp = sp;
		View pupview = LayoutInflater.from(this.context).inflate(
				R.layout.shortcut_menu, null);
		// Lets the content view take focus, which its key listener needs in order to receive the
		// menu key.
		pupview.setFocusableInTouchMode(true);

		fadeBack = (TextView) pupview.findViewById(R.id.fadeBack);
		
		fadeBack.setOnClickListener(new ClickListener());
		// The menu key toggles the popup
		pupview.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN is matched, so a single press toggles the popup once instead of
				// again on key-up.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_MENU)) {
					if (!popupWindow.isShowing()) {
						// Anchored to the activity's id_menu view, at the bottom of the screen
						// with a y offset of -2.
						popupWindow.showAtLocation((View) ShortCutMenu.this.context
								.findViewById(R.id.id_menu), Gravity.BOTTOM, 0, -2);
					} else {
						popupWindow.dismiss();
					}
					// Returning true consumes the menu key so the activity does not handle it as
					// well.
					return true;
				}
				return false;
			}
		});

		// The final true makes the popup focusable, which routes key events to pupview's listener.
		popupWindow = new PopupWindow(pupview, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.AnimationPreview);
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);

	}

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	/**
	 * Codes 0 to 2 report the album request and 3 to 5 the diary-category request. Success and
	 * empty results dismiss the popup, but the parse-failure codes 2 and 5 leave it open.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = null;
			switch (msg.what) {
			case 0:
				intent = new Intent(context, UpLoadImageActivity.class);
				intent.putExtra("TitleList", TitleList);
				intent.putExtra("ImageGuid", ImageGuid);
				context.startActivity(intent);
				popupWindow.dismiss();
				break;
			case 1:
				ToastUtil.showToast(context, "暂无相册，请新建相册");
				popupWindow.dismiss();
				break;

			case 2:
				ToastUtil.showToast(context, "相册获取失败，请稍后重试");
				break;
			case 3:
				intent = new Intent(context, MyDailyWriteActivity.class);
				// Started for a result with request code 0, so the host activity's
				// onActivityResult is called when the diary screen returns.
				context.startActivityForResult(intent, 0);
				popupWindow.dismiss();
				break;
			case 4:
				ToastUtil.showToast(context, "日志无类别");
				popupWindow.dismiss();
				break;
			case 5:
				ToastUtil.showToast(context, "日志类别获取失败，请稍后重试");
				break;

			}
		}

	};

	/* ======================================== “相册”网络请求 START ====================================== */
	/* 获取所有的相册 */
	Runnable getMyAlbumRunnable = new Runnable() {

		@Override
		public void run() {
			// The URL is the base URL, the album path, the user's guid, and then a trailing "/0".
			String urlString = DataConstant.HttpUrl + DataConstant.GetMyAllAlbum
					+ sp.getGuid() + "/0";
			String strResult = NetworkTool.getJsonData(urlString);
			// On a null reply or one containing "NetWorkErr" nothing is posted, so no toast
			// appears and the popup stays as it was.
			if (strResult != null && !strResult.contains("NetWorkErr")) {
				parseJsonData(strResult);
			}
		}
	};

	public void parseJsonData(String strResult) {
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(strResult);
			if (jsonArray.length() > 0) {
				// Both arrays are reset so that a repeat fetch does not append to the previous
				// albums.
				TitleList = new String[] {};
				ImageGuid = new String[] {};

				for (int i = 0; i < jsonArray.length(); i++) {
					// A missing "title" or "guid" throws JSONException and posts code 2, which
					// leaves the arrays partly filled.
					JSONObject job = new JSONObject(jsonArray.get(i).toString());

					TitleList = insert(TitleList, job.getString("title"));
					ImageGuid = insert(ImageGuid, job.getString("guid"));
				}
				// Both arrays are complete before the message is sent, so the handler never reads
				// a half-built list.
				handler.sendEmptyMessage(0);
			} else {
				handler.sendEmptyMessage(1);
			}
		} catch (JSONException e) {
			handler.sendEmptyMessage(2);
			e.printStackTrace();
		}
	}

	/**
	 * Returns a new array one longer than arr, with str last. For example, ["a"] with "b" gives
	 * ["a","b"]. Because the whole array is copied on every call, building n titles costs O(n²)
	 * copies.
	 */
	private static String[] insert(String[] arr, String str) {
		int size = arr.length;

		String[] tmp = new String[size + 1];

		System.arraycopy(arr, 0, tmp, 0, size);

		tmp[size] = str;

		return tmp;
	}

	/* ======================================== “相册”网络请求 END ===================================== */

	/* ======================================== “日志分类”网络请求 START ===================================== */

	// 得到所有的日志分类
	Runnable dTypeRunnable = new Runnable() {

		@Override
		public void run() {
			// Unlike the album URL, this one ends with the user's role after the guid.
			String sDTypeUrl = DataConstant.HttpUrl + DataConstant.MyDailyTypes
					+ sp.getGuid() + "/" + sp.getRole();
			String jsonDTypedata = NetworkTool.getJsonData(sDTypeUrl);
			if (jsonDTypedata != null && !jsonDTypedata.contains("NetWorkErr")) {

				parseDTypeJson(jsonDTypedata);
			}
		}
	};

	public void parseDTypeJson(String jsonDTypedata) {
		System.out.println(jsonDTypedata);
		JSONArray dTypeJArray;
		try {
			dTypeJArray = new JSONArray(jsonDTypedata);
			if (dTypeJArray.length() > 0) {
				dTypeList = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < dTypeJArray.length(); i++) {
					JSONObject job = new JSONObject(dTypeJArray.get(i)
							.toString());
					Map<String, Object> typeMap = new HashMap<String, Object>();
					typeMap.put("typeGuid", job.getString("guid"));
					typeMap.put("typeName", job.getString("name"));
					// dTypeList is a fresh list on each run, so it holds only this run's entries.
					dTypeList.add(typeMap);
				}
				// Shares the same list object as dTypeList for this run.
				Constant.myList = dTypeList;
				// Constant.myList already refers to the fresh list when code 3 opens the diary
				// screen.
				handler.sendEmptyMessage(3);
			} else {
				handler.sendEmptyMessage(4);
			}

		} catch (JSONException e) {
			handler.sendEmptyMessage(5);
			e.printStackTrace();
		}
	}

	/* ======================================== “日志分类”网络请求 END ===================================== */

	public class ClickListener implements View.OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fadeBack:
				// Sends a fixed title under Constant.CONTACT_SENDMSG and the int 5 under
				// "reciveObj".
				Intent contactIntent = new Intent(context, ContactSendMsgActivity.class);
				contactIntent.putExtra(Constant.CONTACT_SENDMSG, "客服中心");
				contactIntent.putExtra("reciveObj",5);
				context.startActivity(contactIntent);
				popupWindow.dismiss();
				break;
			}
		}
	}
}
