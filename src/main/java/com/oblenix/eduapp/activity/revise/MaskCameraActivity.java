// Stand-in for the camera screen: the camera is a device, so no photo is taken and RESULT_CANCELED is returned
// (the intent carries picPath, where a camera writes the shot).
package com.oblenix.eduapp.activity.revise;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.oblenix.eduapp.activity.BaseActivity;

public class MaskCameraActivity extends BaseActivity {

	/** 打开拍照界面（真机上照片写到picPath） */
	public static void startIt(Activity activity, String picPath, String photoUtilNew, String arg1, String arg2, int requestCode) {
		activity.startActivityForResult(new Intent(activity, MaskCameraActivity.class).putExtra("picPath", picPath)
				.putExtra("photoUtilNew", photoUtilNew), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showToast("相机不可用");
		setResult(RESULT_CANCELED);
		finish();
	}
}
