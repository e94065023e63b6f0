/*
 * Follows the same pick, crop and save flow as PhotoUtil, except that capture runs through
 * SelectPicNewActivity, which returns a file path under KEY_PHOTO_PATH. takePhoto passes flag
 * "releaseForum" to that activity. MyOnActivityResult rebuilds photoUri from the returned path
 * with Uri.fromFile, so getPicPath and the crop work from a file Uri. An empty capture is removed
 * by deleting the file, not a MediaStore row. The crop callback checks for a non-null data Intent
 * and bitmap instead of checking resultCode.
 */
package com.oblenix.eduapp.util.revise;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.oblenix.eduapp.activity.revise.SelectImgsActivityRevise;
import com.oblenix.eduapp.activity.revise.SelectPicNewActivity;
import com.oblenix.eduapp.util.Constant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoUtilNew {
	private Activity mContext;
	/** 拍照 */ 
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	/** 从相册中多选 */
	public static final int SELECT_MULTI_PICS_BY_PICK_PHOTO = 3;
	/** 从相册中选择 */
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	/** 图片的路径 */
	private String picPath;
	/**
	 * Same tag as PhotoUtil, so logs from both classes appear under one name.
	 */
	private String TAG = "PhotoUtil";
	private Intent lastIntent = new Intent();
	public static final String KEY_PHOTO_PATH = "photo_path";
	public static final int PHOTORESULT = 100;
	/**
	 * Set from a gallery Uri or from the returned capture path; takePhoto never sets it here.
	 */
	private Uri photoUri;
	private String headFlag;

	public PhotoUtilNew(Activity context){
		this.mContext = context;
	}
	
	/** 拍照上传图片 */
	public void takePhoto() {
		// 执行拍照前，应该先判断SD卡是否存在
		if (this.hasSdcard()) {
			try {
    			// The marker extras "photoUtilNew" and flag "releaseForum" are read by
    			// SelectPicNewActivity. It returns a path instead of writing into a MediaStore
    			// Uri.
    			Intent intent = new Intent(mContext,SelectPicNewActivity.class);
    			intent.putExtra("photoUtilNew", "photoUtilNew");
    			intent.putExtra("flag", "releaseForum");
    			mContext.startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);  
			} catch (Exception e) {
				// A launch failure closes the host Activity.
				mContext.finish();
			}
		} else {
			ToastUtil.showToast(mContext, "SD卡不存在");
		}
	}

	
	/** 多结果选择照片*/
	public void pickMultiPhotos(ArrayList<String> SelectedPhotos,int limitCount) {
		// Same selector launch as PhotoUtil; the list returns through
		// MyOnActivityResultForMultiPhotos.
		Intent intent = new Intent(mContext, SelectImgsActivityRevise.class);
		intent.putExtra("limitCount", limitCount);
		intent.putExtra("flag", "selectImg");
		intent.putExtra("files",SelectedPhotos);
		mContext.startActivityForResult(intent, SELECT_MULTI_PICS_BY_PICK_PHOTO);
	}
	 
	
	/** 检查设备是否存在SDCard的工具方法 */
	private boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// 有存储的SDCard
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Empty list unless the result is OK and comes from the multi-select request.
	 */
	public List<String> MyOnActivityResultForMultiPhotos(int requestCode, int resultCode,
			Intent data){
		List<String> photoList = new ArrayList<String>();
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SELECT_MULTI_PICS_BY_PICK_PHOTO) {
				photoList =data.getStringArrayListExtra("files");
				Log.i(TAG, "===photoList.size()="+photoList.size());
			}
		}
		return photoList;
	}
	
	/** 处理相册和拍照回传过来的照片数据 */
	@SuppressLint("DefaultLocale")
	public String MyOnActivityResult(int requestCode, int resultCode, Intent data,String flag) {
		if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
			if (data == null) {
				Log.i(TAG, "===data == null");
				return null;
			}
			photoUri = data.getData();
			Log.i(TAG, "从相册取图片:photoUri=========" + photoUri);
			if (photoUri == null) {
				return null;
			}
			if (flag==null||!flag.equals("releaseForum")) {
				startPhotoZoom(photoUri);
			}
			//当存在图片剪切功能时，此get时可以不写
			getPicPath();
		}
		if (requestCode == SELECT_PIC_BY_TACK_PHOTO) {
			// Unlike PhotoUtil, a capture result needs the data Intent, because the path arrives
			// in its KEY_PHOTO_PATH extra.
			if (data == null) {
				Log.i(TAG, "===data == null");
				return null;
			}
			Log.i(TAG, "拍照获取图片:photoUri=========" + photoUri);
			picPath = data.getStringExtra( KEY_PHOTO_PATH);
			Log.e(TAG,"MyOnActivityResult: ====flag="+flag+"=====path="+ picPath);
			// A file-scheme Uri lets getPicPath and startPhotoZoom use the path without a
			// MediaStore lookup.
			photoUri=Uri.fromFile(new File(picPath));
			if (photoUri == null) {
				return null;
			}
			if ((flag!=null&&flag.equals("releaseForum"))&&(picPath != null&& new File(picPath).length() > 0)) {
			} else {
				//当不存在图片剪切功能时，取photoUri是空，此时要判断
				if (picPath ==null|| new File(picPath).length() == 0) {
					// No MediaStore row exists for this capture, so the empty file itself is
					// deleted.
					if (picPath != null) new File(picPath).delete();
					return null;
				}else{
					startPhotoZoom(photoUri);
				}
			}
		}
		Log.i(TAG, "imagePath = " + picPath);
		if (flag != null && flag.equals("releaseForum")) {
		} else {
			if (picPath != null) {
				// The returned path keeps its case; the extension check lowercases its own copy.
				if (picPath.toLowerCase().endsWith(".png")
						|| picPath.toLowerCase().endsWith(".jpg")
						|| picPath.toLowerCase().endsWith(".jpeg")) {
					// 请求剪切大图，返回小图，不能解决例如返回的是合图的情况
					if (requestCode == PHOTORESULT && data != null) {
						Bundle extras = data.getExtras();
						if (extras != null && extras.getParcelable("data") != null) {
							Bitmap photo = extras.getParcelable("data");
							Log.i(TAG, "被剪切好的图片===高：" + photo.getHeight() + "  宽："
									+ photo.getWidth());
							// 获取sdcard图片名称
							String tempName = picPath.substring(
									picPath.lastIndexOf("/") + 1,
									picPath.lastIndexOf("."))
									+ "_0"
									+ picPath.substring(picPath.lastIndexOf("."));

							// 获取sdcard图片路径
							try {

								// Example: "/sdcard/a/img1.jpg" becomes "img1_0.jpg" under
								// BASE_MEDIA_PATH, scaled to at most 980 by 980, and is returned
								// to the caller under KEY_PHOTO_PATH.
								picPath = Constant.BASE_MEDIA_PATH
										+ tempName;

								// 将bitmap写到sd卡
								new ImageFactory().ratioAndGenThumb(photo, picPath, 980f, 980f);

								System.out.println("被剪切好的图片的路径：" + picPath);

								lastIntent.putExtra(KEY_PHOTO_PATH, picPath);
								// Passes the saved path back to whatever started the host
								// Activity.
								mContext.setResult(Activity.RESULT_OK, lastIntent);
							} catch (IOException e) {
								e.printStackTrace();
								return null;
							}
						}
					}
				}
				if (headFlag != null && headFlag.equals("stuParentHead")) {
					Constant.stuParentHeadPath = picPath;
					Log.i(TAG, "选择好的家长头像==========="
							+ Constant.stuParentHeadPath);
					mContext.setResult(Activity.RESULT_OK);
				}
			}
		}
		// For unhandled request codes this is the path left by an earlier call.
		return picPath;
	}

	/** 获取图片的路径 */
	private void getPicPath() {
		Log.i(TAG, "====获取图片的路径");
		String[] projection = { MediaStore.Images.Media.DATA };
		if (photoUri != null) {
			// File-scheme Uris give the path directly; others are resolved through the
			// MediaStore DATA column.
			if (!"file".equals(photoUri.getScheme())) {// 表示不是从拍照里获得
				@SuppressWarnings("deprecation")
				Cursor cursor = mContext.managedQuery(photoUri, projection, null, null,
						null);
				// With no matching row, picPath keeps its earlier value.
				if (cursor != null && cursor.getCount() > 0
						&& cursor.getColumnCount() > 0) {
					int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
					cursor.moveToFirst();
					picPath = cursor.getString(columnIndex);
					try {
						// From API 14 the cursor stays open under the Activity's managed-cursor
						// handling.
						if (Integer.parseInt(Build.VERSION.SDK) < 14) {
							cursor.close();
						}
					} catch (Exception e) {
						Log.e(TAG, "error:" + e);
					}
				}
			} else { // 是从拍照里获取图片
				picPath = photoUri.getPath();
			}
		}
	}

	/** 剪切一个图片 */
	private void startPhotoZoom(Uri uri) {
		Log.i(TAG, "===剪切图片");
		// Crops to a 260:343 box and returns the bitmap inline under PHOTORESULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");// 可裁剪
		intent.putExtra("aspectX", 260);// 裁剪框的比例
		intent.putExtra("aspectY", 343);
		intent.putExtra("outputX", 260);// 输出的图片的大小
		intent.putExtra("outputY", 343);
		intent.putExtra("return-data", true);
		mContext.startActivityForResult(intent, PHOTORESULT);
	}
}
