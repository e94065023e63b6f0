/*
 * Lets the user take a photo or pick one from the gallery, optionally crops it, and returns the
 * image path to the caller. A dialog offers camera, gallery or cancel, unless the "photoUtilNew"
 * extra starts the camera at once. The camera flow goes through MaskCameraActivity to a
 * timestamped file, the gallery flow resolves the picked Uri to a path, and both meet in
 * onActivityResult. There, unless the flag is "releaseForum", the image goes to the system crop
 * screen and the returned bitmap is saved as PNG. The result path comes back in the launching
 * intent under KEY_PHOTO_PATH with result -1. The fields picPath, photoUri and takeImageFile carry
 * state from one request to the next.
 */
package com.oblenix.eduapp.activity.revise;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.oblenix.eduapp.activity.BaseActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.revise.PhotoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Describe 弹出选择框
 */
public class SelectPicNewActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SelectPicNewActivity";
    //拍照
    public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
    //选择相片
    public static final int SELECT_PIC_BY_PICK_PHOTO = 2;

    //裁剪结果
    public static final int PHOTORESULT = 100;

    private Button takePhotoBtn, pickPhotoBtn, cancelBtn;

    /**
     * Path of the current image: set by takePhoto or getPic, replaced by the cropped PNG path
     * after cropping, and set to null if writing that PNG fails.
     */
    private String picPath;

    /**
     * Extra key under which the final image path is put into the result intent.
     */
    public static final String KEY_PHOTO_PATH = "photo_path";

    private LinearLayout dialogLayout;
    private PhotoUtil photoUtil;
    private ArrayList<String> photoList;
    /**
     * The intent that started this activity, reused as the result intent so the caller's own
     * extras come back with the path.
     */
    private Intent lastIntent;
    /**
     * When "releaseForum", cropping is skipped and the uncropped path is returned.
     */
    private String flag;
    /**
     * When "stuParentHead", the cropped path is also stored in Constant.stuParentHeadPath.
     */
    private String headFlag;

    /**
     * When this extra equals the string "photoUtilNew", the dialog is hidden, the camera opens at
     * once and the value is passed on to MaskCameraActivity.
     */
    private String	photoUtilNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.select_pic_layout);
        photoUtil = new PhotoUtil(this);
        photoList = new ArrayList<String>();
        initView();
    }

    protected void initView() {
        lastIntent = getIntent();
        headFlag = lastIntent.getStringExtra("headFlag");
        flag = lastIntent.getStringExtra("flag");

        photoUtilNew=lastIntent.getStringExtra("photoUtilNew");

        dialogLayout = findViewById(R.id.dialog_layout);

        // Both steps run inside onCreate, so in this mode the dialog never appears on screen.
        if("photoUtilNew".equals(photoUtilNew)){
            takePhoto();
            dialogLayout.setVisibility(View.GONE);
        }else{
            dialogLayout.setVisibility(View.VISIBLE);
        }


        // Listeners are attached even when the dialog is hidden; tapping the backdrop closes the
        // activity without a result.
        dialogLayout.setOnClickListener(this);
        takePhotoBtn = (Button) findViewById(R.id.btn_take_photo);
        takePhotoBtn.setOnClickListener(this);
        pickPhotoBtn = (Button) findViewById(R.id.btn_pick_photo);
        pickPhotoBtn.setOnClickListener(this);
        cancelBtn = (Button) findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(this);
    }

    /**
     * The cancel button has no case of its own and reaches the default branch, which finishes
     * without a result.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_layout:
                finish();
                break;
            case R.id.btn_take_photo:
                takePhoto();
                break;
            case R.id.btn_pick_photo:
                pickPhoto();
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Uri handed to the crop screen: the picked content Uri or a file Uri of the camera output.
     */
    private Uri photoUri;
    /**
     * First the pic folder, then the target photo file; non-null in onActivityResult means a
     * camera capture was started.
     */
    File takeImageFile;

    // 启动相机拍照
    private void takePhoto() {

        // Without mounted external storage only a toast is shown and the activity stays open.
        if (this.hasSdcard()) {
            try {
                takeImageFile = new File(
                        Constant.BASE_MEDIA_PATH,
                        "/pic/");
                if (!takeImageFile.exists()) {
                    takeImageFile.mkdirs();// 创建文件夹

                }
                //将文件名改为时间戳
                SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                        "yyyyMMdd_HHmmss", Locale.CHINA);

                // Name is "IMG_" plus yyyyMMdd_HHmmss plus ".jpg", so two shots within the same
                // second get the same file name.
                String filename = "IMG_"
                        + timeStampFormat.format(new Date(System
                        .currentTimeMillis())) + ".jpg";

                takeImageFile = new File(takeImageFile, filename);

                picPath = takeImageFile.getPath();//得到相机所拍照片的地址
                if("photoUtilNew".equals(photoUtilNew)){
                    // MaskCameraActivity is told to write to picPath and reports back under
                    // request code 1; the two calls differ only in forwarding photoUtilNew.
                    MaskCameraActivity.startIt(SelectPicNewActivity.this,picPath,photoUtilNew,"","",SELECT_PIC_BY_TACK_PHOTO);//拍照界面
                }else{
                    MaskCameraActivity.startIt(SelectPicNewActivity.this,picPath,"","","",SELECT_PIC_BY_TACK_PHOTO);//拍照界面
                }

            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
                // Any failure while preparing the file closes the activity with no result set.
                finish();
            }
        } else {
            showToast("内存卡不存在");
        }
    }

    // 从相册选取照片
    private void pickPhoto() {
        try {
            // API 21 and below use ACTION_GET_CONTENT limited to openable content; newer versions
            // use ACTION_PICK. Both answer under request code 2.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
            } else {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
            }
        } catch (Exception e) {
            // If no picker can be started, the activity just closes.
            finish();
        }
    }

    /**
     * Any touch not consumed by a view closes the activity, which dismisses the dialog.
     */
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return super.onTouchEvent(event);
    }

    @SuppressLint("DefaultLocale")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is only logged; the branches below decide from data, the Uri and the file's
        // contents.
        Log.i(TAG, "我的resultCode===========" + resultCode);
        // Gallery result: resolve the Uri to picPath, then crop unless the flag is "releaseForum".
        if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {//从相册选取照片
            if (data == null) {
                super.onActivityResult(requestCode, resultCode, data);
                finish();
            } else {
                photoUri = data.getData();
                System.out.println("从相册取图片:photoUri========="+photoUri);
            }

            if (photoUri == null) {
                super.onActivityResult(requestCode, resultCode, data);
                finish();
            } else {
                getPic();
                if (flag == null || !flag.equals("releaseForum")) {
                    startPhotoZoom(photoUri);
                }
            }

        }

        // Camera result: crop only when the file at picPath has data, meaning the camera actually
        // wrote it; a missing file also reads as length 0 and closes the activity.
        if (requestCode == SELECT_PIC_BY_TACK_PHOTO) {//拍照
            if (takeImageFile == null) {
                super.onActivityResult(requestCode, resultCode, data);
                finish();
            } else {
                if ((flag == null || !flag.equals("releaseForum")) && (picPath != null && new File(picPath).length() != 0)) {
                    photoUri = Uri.fromFile(takeImageFile);
                    startPhotoZoom(photoUri);
                } else {
                    if (picPath == null || new File(picPath).length() == 0) {
                        super.onActivityResult(requestCode, resultCode, data);
                        finish();
                    }
                }
            }
        }
        Log.i(TAG, "picPath = " + picPath);
        // This runs for every request code while the flag is "releaseForum", and returns picPath
        // uncropped with RESULT_OK (-1) only when that file holds data.
        if (flag != null && flag.equals("releaseForum")) {
            if (picPath != null && new File(picPath).length() != 0) {
                lastIntent.putExtra(KEY_PHOTO_PATH, picPath);
                setResult(-1, lastIntent);
            }
            finish();
        } else if (requestCode == PHOTORESULT) {
            if (picPath != null && picPath.length() > 0) {
                // The whole path is lowercased, directory parts included.
                picPath = picPath.toLowerCase();
                // A path without a known image extension gets ".png", so the check on the next
                // line always passes once this has run; for example "/a/b/photo" becomes
                // "/a/b/photo.png".
                if (!picPath.endsWith(".png") && !picPath.endsWith(".jpg") && !picPath.endsWith(".jpeg") && !picPath.endsWith(".gif") && !picPath.endsWith(".bmp")) {
                    picPath += ".png";
                }
                if (picPath.endsWith(".png") || picPath.endsWith(".jpg") || picPath.endsWith(".jpeg") || picPath.endsWith(".bmp") || picPath.endsWith(".gif")) {
                    String filename;
                    if (requestCode == PHOTORESULT) {
                        if (data != null) {
                            Bundle extras = data.getExtras();
                            if (extras != null) {
                                // The crop screen returns the bitmap itself in the "data" extra
                                // because startPhotoZoom asked for return-data.
                                Bitmap photo = extras.getParcelable("data");
                                if (photo != null) {
                                    // The base name gets "_0.png": "/a/b/img_1.jpg" yields
                                    // "img_1_0.png".
                                    filename = picPath.substring(picPath.lastIndexOf("/") + 1, picPath.lastIndexOf(".")) + "_0.png";

                                    try {
                                        // The cropped PNG is always written under BASE_MEDIA_PATH
                                        // + "/pic/", whatever folder the source came from.
                                        picPath = Constant.BASE_MEDIA_PATH + "/pic/" + filename;
                                        if (!new File(Constant.BASE_MEDIA_PATH + "/pic/").exists()) {
                                            new File(Constant.BASE_MEDIA_PATH + "/pic/").mkdirs();
                                        }

                                        // The empty file is created first, then filled by the
                                        // stream below.
                                        if (!new File(picPath).exists()) {
                                            new File(picPath).createNewFile();
                                        }

                                        FileOutputStream os = new FileOutputStream(picPath);
                                        // 图片输出为PNG格式
                                        boolean written = photo.compress(Bitmap.CompressFormat.PNG, 100, os);
                                        os.close();
                                        // A failed compress is turned into an IOException so the
                                        // catch clears picPath and no result is set.
                                        if (!written) {
                                            throw new IOException("compress failed: " + picPath);
                                        }
                                        System.out.println("被剪切好的图片的路径："+picPath);
                                        lastIntent.putExtra(KEY_PHOTO_PATH, picPath);
                                        setResult(-1, lastIntent);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        // A null picPath also skips the parent-head branch below.
                                        picPath = null;
                                    }
                                }
                            }
                        }
                    }
                    // For the parent head the plain result replaces the one set above, so the
                    // caller gets the path only through Constant.stuParentHeadPath.
                    if(picPath != null && headFlag != null && headFlag.equals("stuParentHead")){
                        Constant.stuParentHeadPath = picPath;
                        System.out.println("选择好的家长头像==========="+Constant.stuParentHeadPath);
                        setResult(-1);
                    }
                    finish();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
        // Runs for every request code, after any result has been set.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees; other tags, such as mirrored
     * ones, and unreadable files give 0.
     */
    private int parseImageDegree(String path) {
        int degree = 0;

        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转角度，有些系统把拍照的图片旋转了，有的没有旋转
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: // 顺时针旋转90度
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180: // 顺时针旋转180度
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270: // 顺时针旋转270度
                    degree = 270;
                    break;
                default:
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace(); // 路径不正确，那就不处理
        }

        return degree;
    }

    // 图片路径查询
    private void getPic() {
        // Projection holding only the file-path column of the media store.
        String[] pojo = {MediaStore.Images.Media.DATA};
        // Without a Uri picPath keeps its earlier value.
        if (photoUri == null)
            return;
        // A file: Uri is read as a plain file path. Others are resolved through the MediaStore DATA
        // column; without one, the crop flow still names its file after the Uri's path.
        if ("file".equals(photoUri.getScheme())) {
            picPath = photoUri.getPath();
            Log.e(TAG, "拍照开始===== photoUri" + picPath);
        } else {
            Cursor cursor = getContentResolver().query(photoUri, pojo, null, null, null);
            Log.e(TAG, "拍照开始===== cursor=" + (cursor == null));
            if (cursor != null) {
                Log.i(TAG, "====getColumnCount=" + cursor.getColumnCount());
            }
            if (cursor != null && cursor.getColumnCount() > 0) {
                // Throws if the provider lacks the DATA column, although the column count was
                // checked above.
                int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
                if (cursor.moveToFirst()) {
                    picPath = cursor.getString(columnIndex);
                }
                Log.i(TAG, "====获取图片的路径picPath=" + picPath);
                try {
                    // Very old SDKs close the cursor here; the check below closes it on all
                    // others.
                    if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                        cursor.close();
                    }

                } catch (Exception e) {
                    Log.e(TAG, "error:" + e);
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // With the "releaseForum" flag no fallback is taken, so an unresolved path leaves that
            // flow with nothing to return.
            if (picPath == null && !"releaseForum".equals(flag)) {
                picPath = photoUri.getPath();
            }
        }
    }

    // 裁剪图片
    Uri cropUri;

    /**
     * Sends the image to the system crop action and expects the bitmap back under PHOTORESULT. The
     * default frame is 260:343 with a 260x343 output; when this activity's "type" extra is "class"
     * it is 2:1 with a 400x200 output.
     */
    public void startPhotoZoom(Uri uri) {
        System.out.println("剪切图片");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        // aspectX aspectY 是宽高的比例
        if (!"class".equals(getIntent().getStringExtra("type"))) {
            intent.putExtra("aspectX", 260);
            intent.putExtra("aspectY", 343);
            // outputX outputY 是裁剪图片宽高
            intent.putExtra("outputX", 260);
            intent.putExtra("outputY", 343);
        } else {
            intent.putExtra("aspectX", 2);
            intent.putExtra("aspectY", 1);
            // outputX outputY 是裁剪图片宽高
            intent.putExtra("outputX", 400);
            intent.putExtra("outputY", 200);
        }
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESULT);
    }

    /**
     * True only when external storage is mounted with read and write access.
     */
    private boolean hasSdcard() {
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Only logs; state is not saved, so a restarted activity loses picPath and the other fields.
     */
    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy: ======");
        super.onDestroy();
    }
}
