/*
 * Shows a student's profile and lets the user edit and save it. initView first fills the screen
 * from values cached in SharePreferenceUtil, then starts worker threads that download the head
 * image and fetch the profile. The save button starts another thread that builds a JSON body with
 * personInfoData, which uploads a newly chosen picture first, and posts it. Every worker reports
 * back only through handler message codes, and handleMessage touches the views on the main thread.
 * The shared preferences act as the cache between runs: parseJsonData writes them and
 * setPersonInfo reads them.
 */
package com.oblenix.eduapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.Dateutil;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.UploadImageUtil;
import com.oblenix.eduapp.util.VerifyStringUtil;
import com.oblenix.eduapp.view.CircularImage;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentPersonalInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private String TAG = StudentPersonalInfoActivity.class.getSimpleName();
	private Button btn_back, btn_update;

	private RelativeLayout headImgLayout; // 头像布局
	/**
	 * Two separate code spaces: INIT_HEADPIC_OK and the other message codes are matched in
	 * handleMessage, while TO_SELECT_PHOTO is only a request code for startActivityForResult.
	 */
	public static final int INIT_HEADPIC_OK = 0, TO_SELECT_PHOTO = 1; // 设置头像成功，进入相册
	protected static final int TO_UPLOAD_FILE_SUCCESS = 2,
			TO_UPLOAD_FILE_FAILURE = 3, GETPERSONINFO_OK = 4,
			GETPERSONINFO_ERR = 5;
	private CircularImage headpic; // 头像
	private TextView name, classNameTV, birthdayTV, startSchoolTV;
	private EditText signature, parentTelTV, fatherNameTV, matherNameTV,
			currentAddressTV, houseHoldAddressTV;

	private RadioButton sexMan, sexWoman;

	private RelativeLayout cardInfoLayout;

	private SharePreferenceUtil sp;
	/**
	 * picPath holds either the stored head image address or, after onActivityResult, a local file
	 * path; personInfoData tells the two apart to decide whether to upload.
	 */
	private String picPath = null, birthday, startSchool, className,
			parentTel, fatherName, matherName, currentAddress,
			houseHoldAddress, imgUrl;
	private int sex;

	/**
	 * Written by headImgRunnable on a worker thread and read in handleMessage once INIT_HEADPIC_OK
	 * arrives.
	 */
	private Bitmap bitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingcenter_personalinfo_student);
		sp = getSharePreferenceUtil();
		initView();
	}

	public void initView() {
		headImgLayout = (RelativeLayout) findViewById(R.id.headImgLayout); // 头像布局
		headpic = (CircularImage) findViewById(R.id.headpic); // 头像
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_update = (Button) findViewById(R.id.btn_update);
		name = (TextView) findViewById(R.id.name);
		signature = (EditText) findViewById(R.id.signature);
		classNameTV = (TextView) findViewById(R.id.Class);
		parentTelTV = (EditText) findViewById(R.id.Tel);
		birthdayTV = (TextView) findViewById(R.id.Birthday);
		startSchoolTV = (TextView) findViewById(R.id.StartSchoolDay);
		fatherNameTV = (EditText) findViewById(R.id.FacherName);
		matherNameTV = (EditText) findViewById(R.id.MatherName);
		currentAddressTV = (EditText) findViewById(R.id.CurrentAddress);
		houseHoldAddressTV = (EditText) findViewById(R.id.HouseHoldAddress);
		sexMan = (RadioButton) findViewById(R.id.SexMan);
		sexWoman = (RadioButton) findViewById(R.id.SexWoman);
		cardInfoLayout = (RelativeLayout) findViewById(R.id.cardInfoLayout);

		btn_back.setOnClickListener(this);
		headImgLayout.setOnClickListener(this);
		btn_update.setOnClickListener(this);
		birthdayTV.setOnClickListener(this);
		cardInfoLayout.setOnClickListener(this);

		name.setText(sp.getName());
		signature.setText(sp.getSignature());
		editWordsLimit(signature, 50);

		/**
		 * 加载头像，有头像地址则加载图片，没有则用默认头像
		 */
		if (sp.getImg() != null && sp.getImg().length() > 0) {
			picPath = sp.getImg();
			new Thread(headImgRunnable).start();
		} else {
			bitmap = NetworkTool.drawableToBitmap(context.getResources()
					.getDrawable(R.drawable.default_head));
			headpic.setImageBitmap(bitmap);
		}
		/**
		 * 获取个人资料，有网络则从网络获取
		 */
		if (NetWorkUtil.isNetworkAvailable(context)) {
			// Cached values are shown at once in both branches, and the network result redraws
			// them later through GETPERSONINFO_OK.
			setPersonInfo();
			new Thread(getInfoRunnable).start();
		} else {
			setPersonInfo();
		}

	}

	Runnable getInfoRunnable = new Runnable() {

		@Override
		public void run() {
			// Runs off the main thread; a response containing the "NetWorkErr" marker is treated
			// as a failed request instead of being parsed.
			String urlStr = DataConstant.HttpUrl
					+ DataConstant.GetStudentInfo + sp.getGuid();
			String resultStr = NetworkTool.getJsonData(urlStr);
			Log.i(TAG, "学生个人资料============" + resultStr);
			if (!resultStr.contains("NetWorkErr")) { // 网络通畅
				parseJsonData(resultStr);
			} else {
				handler.sendEmptyMessage(GETPERSONINFO_ERR);
			}
		}
	};

	/**
	 * 读取个人信息
	 * 
	 * @param jsonData
	 */
	public void parseJsonData(String jsonData) {
		try {
			JSONObject job = new JSONObject(jsonData);
			// Dates are cut to their first 10 characters, so a 19-character value keeps only its
			// leading 10.
			birthday = job.getString("birthday");
			if (birthday.length() > 10) {
				birthday = birthday.substring(0, 10);
			}
			// When comeIn is empty, startSchool keeps its previous value (null on first load), and
			// that value is what gets stored.
			if (job.getString("comeIn").length() > 0) {
				startSchool = job.getString("comeIn").substring(0, 10);
			}
			sex = job.getInt("sex");
			className = job.getString("prtName");
			parentTel = job.getString("parentTel");
			fatherName = job.getString("parentName");
			matherName = job.getString("parentName2");
			currentAddress = job.getString("nowaddress");
			houseHoldAddress = job.getString("cardAddress");
			// Preferences are written on the worker thread; only the GETPERSONINFO_OK message
			// moves the redraw onto the main thread.
			sp.setBirthday(birthday);
			sp.setStartSchool(startSchool);
			sp.setSex(sex);
			sp.setClassName(className);
			sp.setParentTel(parentTel);
			sp.setFatherName(fatherName);
			sp.setMatherName(matherName);
			sp.setCurrentAddress(currentAddress);
			sp.setHouseHoldAddress(houseHoldAddress);
			handler.sendEmptyMessage(GETPERSONINFO_OK);
		} catch (JSONException e) {
			handler.sendEmptyMessage(GETPERSONINFO_ERR);
			e.printStackTrace();
		}
	}

	public void setPersonInfo() {

		classNameTV.setText(sp.getClassName());
		parentTelTV.setText(sp.getParentTel());
		birthdayTV.setText(sp.getBirthday());
		startSchoolTV.setText(sp.getStartSchool());
		// The text "null", which a JSON null turns into when read as a string, is shown as an
		// empty field, like null or empty values.
		if (sp.getFatherName() != null && !"null".equals(sp.getFatherName())
				&& sp.getFatherName().length() > 0) {
			fatherNameTV.setText(sp.getFatherName());
		} else {
			fatherNameTV.setText("");

		}
		if (sp.getMatherName() != null && !"null".equals(sp.getMatherName())
				&& sp.getMatherName().length() > 0) {
			matherNameTV.setText(sp.getMatherName());
		} else {
			matherNameTV.setText("");

		}
		if (sp.getCurrentAddress() != null && !"null".equals(sp.getCurrentAddress())
				&& sp.getCurrentAddress().length() > 0) {
			currentAddressTV.setText(sp.getCurrentAddress());
		} else {
			currentAddressTV.setText("");
		}
		if (sp.getHouseHoldAddress() != null
				&& !"null".equals(sp.getHouseHoldAddress())
				&& sp.getHouseHoldAddress().length() > 0) {
			houseHoldAddressTV.setText(sp.getHouseHoldAddress());
		} else {
			houseHoldAddressTV.setText("");
		}
		// Only 1 selects the male button; any other stored value selects female.
		if (sp.getSex() == 1) {
			sexMan.setChecked(true);
			sexWoman.setChecked(false);
		} else {
			sexMan.setChecked(false);
			sexWoman.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		Intent cardInfoIntent = null;
		switch (v.getId()) {
		// 返回
		case R.id.btn_back:
			setResult(RESULT_OK);
			finish();
			break;
		// 学生证信息
		case R.id.cardInfoLayout:
			cardInfoIntent = new Intent(StudentPersonalInfoActivity.this,
					StudentCardInfoActivity.class);
			startActivity(cardInfoIntent);
			break;
		// 保存
		case R.id.btn_update:
			// An empty phone number may be saved, but a non-empty one must pass isPhoneNum;
			// otherwise the field is cleared and nothing is sent.
			if (!TextUtils.isEmpty(parentTelTV.getText().toString().trim())
					&& !VerifyStringUtil.isPhoneNum(parentTelTV.getText()
							.toString())) {
				showToast("家长手机号码不合法，请重新输入");
				parentTelTV.setText("");
				break;
			}
			progressShow("保存中...");
			// The button stays disabled until handleMessage receives either the success or the
			// failure code.
			btn_update.setClickable(false);
			// 更新数据runnable
			new Thread(postPersonInfoRunnable).start();
			break;
		// 设置头像
		case R.id.headImgLayout:
			Intent intent = new Intent(context, SelectPicActivity.class);
			startActivityForResult(intent, TO_SELECT_PHOTO);
			break;
		// 设置出生年月
		case R.id.Birthday:
			Dateutil datePicker = new Dateutil(context, birthdayTV);
			datePicker.GetDate();
			break;

		default:
			break;
		}
	}

	// 上传个人资料信息等
	Runnable postPersonInfoRunnable = new Runnable() {
		@Override
		public void run() {

			String url = DataConstant.HttpUrl
					+ DataConstant.UpdateStudentInfo;

			String jsonData = personInfoData();
			// A null body means the picture upload failed, so the profile is not posted.
			if (jsonData == null) {
				handler.sendEmptyMessage(TO_UPLOAD_FILE_FAILURE);
				return;
			}
			System.out.println("上传个人资料：" + jsonData);
			String result = NetworkTool.uploadData(url, jsonData);
			// Any response containing "OK" counts as saved.
			if (result.contains("OK")) {
				handler.sendEmptyMessage(TO_UPLOAD_FILE_SUCCESS);
			} else {
				handler.sendEmptyMessage(TO_UPLOAD_FILE_FAILURE);
			}

		}
	};

	/**
	 * 封装个人资料信息
	 */
	public String personInfoData() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("guid", sp.getGuid());
			obj.put("userSignature", signature.getText().toString());
			obj.put("birthday", birthdayTV.getText()
					.toString());
			obj.put("cardAddress", houseHoldAddressTV.getText().toString());
			obj.put("name", name.getText().toString());
			obj.put("nowaddress", currentAddressTV.getText().toString());
			obj.put("parentName", fatherNameTV.getText().toString());
			obj.put("parentName2", matherNameTV.getText().toString());
			obj.put("parentTel", parentTelTV.getText().toString());
			// sex is recomputed from the radio buttons at save time: male gives 1, anything else
			// 0.
			if (sexMan.isChecked()) {
				sex = 1;
			} else {
				sex = 0;
			}
			obj.put("sex", sex);
			if (picPath != null && picPath.length() > 0) {
				// When picPath is not the stored head image reference, it is treated as a new
				// local file and uploaded before the profile is built.
				if (picPath != sp.getImg()) {
					File imageFile = new File(picPath);
					String url = "https://www.uploads.example/ashx/FileClientUpload.ashx?filetype=teaHead";
					String result = UploadImageUtil.uploadFile(imageFile, url,
							handler, 0);
					// imgUrl is set only after a new image has been uploaded. The success handler
					// then uses it to replace the stored head image address. A failed upload
					// (null, "" or "ERR") makes this method return null.
					if (result != null && result.length() > 0 && !result.equals("ERR")) {
						imgUrl = "http://www.school.example/" + result;
						obj.put("userHeadImgUrl", result);
					} else {
						return null;
					}
				} else {
					int splitCount = 0, index = 0;
					char[] chars = picPath.toCharArray();
					for (int i = 0; i < chars.length; i++) {
						if (chars[i] == '/') {
							splitCount++;
							if (splitCount == 3) {
								index = i;
							}
						}
					}
					obj.put("userHeadImgUrl", picPath.substring(index)); // 裁剪地址
				}

			} else {
				// Without any picture path, an empty head image address is sent.
				obj.put("userHeadImgUrl", "");
			}

		} catch (JSONException e) {
			// On a JSONException the fields added so far are still returned and posted.
			e.printStackTrace();
		}
		return String.valueOf(obj);
	}

	/**
	 * Runnable 获取头像图片
	 */
	Runnable headImgRunnable = new Runnable() {
		@Override
		public void run() {
			bitmap = NetworkTool.downLoadImg(context, sp.getImg());
			handler.sendEmptyMessage(INIT_HEADPIC_OK);
		}
	};

	/**
	 * 显示选择的图片
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == TO_SELECT_PHOTO) {
				// Only the path and preview change here; the upload waits until the user saves.
				picPath = data.getStringExtra("photo_path");
				Log.i(TAG, "最终选择的图片=" + picPath);
				Bitmap bm = BitmapFactory.decodeFile(picPath);
				headpic.setImageBitmap(bm);
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 删除缓存目录中的文件
	 */
	public void delImgCache() {
		// Deletes only the files directly inside the app cache directory.
		File files[] = context.getCacheDir().listFiles();
		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}
	}

	/**
	 * handler
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETPERSONINFO_OK:
				setPersonInfo();
				break;
			// 保存成功
			case TO_UPLOAD_FILE_SUCCESS:
				btn_update.setClickable(true);
				progressDismiss();
				showToast("保存成功");
				// imgUrl is non-empty only when personInfoData uploaded a new picture, so the
				// cached image files are cleared and the new address stored only in that case.
				if (imgUrl != null && imgUrl.length() > 0) {
					System.out.println("修改成功后=========imageUrl:" + imgUrl);
					delImgCache(); // 删除本地缓存图片
					sp.setImg(imgUrl); // 更换更新头像地址
				}
				sp.setSignature(signature.getText().toString());
				setResult(RESULT_OK);
				finish();
				break;
			// 保存失败
			case TO_UPLOAD_FILE_FAILURE:
				btn_update.setClickable(true);
				progressDismiss();
				showToast("保存失败，稍后重试");
				break;
			// 显示头像
			case INIT_HEADPIC_OK:
				// Shows the bitmap the worker downloaded into the shared field.
				headpic.setImageBitmap(bitmap);
				handler.removeCallbacks(headImgRunnable);
				break;
			case GETPERSONINFO_ERR:
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Removes any pending callbacks for the three runnables from the handler before the
		// activity is torn down.
		handler.removeCallbacks(getInfoRunnable);
		handler.removeCallbacks(headImgRunnable);
		handler.removeCallbacks(postPersonInfoRunnable);

		super.onDestroy();
	}

}
