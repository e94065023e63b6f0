// Stand-in for the camera screen: the camera is a device, so it takes no real photo. It writes a small placeholder JPEG
// (a grey 640x480 frame) to the picPath it is handed and answers RESULT_OK, as a camera that saved its shot there.
package com.oblenix.eduapp.activity.revise;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.oblenix.eduapp.activity.BaseActivity;

import java.io.FileOutputStream;
import java.io.IOException;

public class MaskCameraActivity extends BaseActivity {

    /** 打开拍照界面（照片写到picPath） */
    public static void startIt(Activity activity, String picPath, String photoUtilNew, String arg1, String arg2, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MaskCameraActivity.class).putExtra("picPath", picPath)
                .putExtra("photoUtilNew", photoUtilNew), requestCode);
    }

    /** 拍一张灰色的照片存到picPath；存不下时当作取消 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.GRAY);
        try {
            FileOutputStream out = new FileOutputStream(getIntent().getStringExtra("picPath"));
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            setResult(RESULT_OK);
        } catch (IOException e) {
            showToast("相机不可用");
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
