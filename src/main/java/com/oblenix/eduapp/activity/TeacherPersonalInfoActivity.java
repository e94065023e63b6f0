/*
 * Shows and edits the signed-in teacher's profile, using SharePreferenceUtil as the local copy of
 * every field. onCreate binds the views, then initData fills them from preferences, loads the
 * avatar on a worker thread and, when a network is available, fetches the profile on another
 * thread. parseJsonData writes that reply into preferences, and the handler re-renders it through
 * setPersonInfo on the main thread. Saving builds JSON in personInfoData on a background thread,
 * uploading a newly picked photo first, and the handler then reports success or failure. Child
 * activities return the picked photo path and education level through onActivityResult.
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.activity.revise.ReviseSelectClassActivity;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.Dateutil;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.UploadImageUtil;
import com.oblenix.eduapp.util.VerifyStringUtil;
import com.oblenix.eduapp.view.CircularImage;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener: onClick dispatches on the clicked view's id, and worker
 * threads reach the UI only through handler messages.
 */
public class TeacherPersonalInfoActivity extends BaseActivity implements View.OnClickListener{
	private String TAG = TeacherPersonalInfoActivity.class.getSimpleName(); 
	
	//上传图片相关
	public static final int INIT_HEADPIC_OK = 0;
	/**
	 * Request code for the photo picker, matched again in onActivityResult.
	 */
	public static final int TO_SELECT_PHOTO = 1;
	protected static final int TO_UPLOAD_FILE_SUCCESS = 2;// 上传文件请求成功
	protected static final int TO_UPLOAD_FILE_FAILURE = 3;// 上传文件请求失败
	/**
	 * Holds the stored avatar value after initData, or a local file path after the picker returns;
	 * personInfoData branches on which one it holds.
	 */
	private String picPath = null; // 所选择的文件的绝对路径
	/**
	 * Written by headImgRunnable on a worker thread and shown by the handler on INIT_HEADPIC_OK.
	 */
	private Bitmap bitmap = null;

	/**
	 * Set only after a successful avatar upload; the handler copies it into preferences when the
	 * save succeeds.
	 */
	private String imgUrl;			//选择照片之后从网络返回的头像路径
	private String tel;				//联系方式
	private String birthday;		//出生日期
	private int sex;				//性别
	private String entryDay;
	private String role;
	private String graduateSchool;
	private String title;
	private String email;
	private String currentAddress;
	private String houseHoldAddress;			//经常居住地址
	private String department;
	/**
	 * Codes 1, 2 and 0 are the only ones setPersonInfo turns into a label.
	 */
	private int post;			//岗位
	/**
	 * Index into educationals, so valid values are 0 to 9.
	 */
	private int educationalBackground;				//文化程度

	private ArrayList<String> educationals;
	private EditText telTV;
	private EditText graduateSchoolTV;
	private EditText titleTV;
	private EditText emailTV;
	private EditText currentAddressTV;
	private EditText houseHoldAddressTV;
	private EditText signature;
	private TextView departmentTV;
	private TextView jobTV;
	private TextView roleTV;
	private TextView entryDayTV;
	private TextView birthdayTV;
	private TextView educationalSpinner;
	private RadioButton sexMan;
	private RadioButton sexWoman;
	private TextView name;
	private RelativeLayout headImgLayout;
	private RelativeLayout cardInfoLayout;
	private LinearLayout educationBackgroundLayout;
	private Button btn_back;
	private Button btn_update;
	private CircularImage headpic;
	private SharePreferenceUtil sp;
	
	/**
	 * Message codes 4 and 5 are kept apart from the upload codes 0 to 3 in the same switch.
	 */
	private static final int GETPERSONINFO_OK = 4;
	private static final int GETPERSONINFO_ERR = 5;
	/**
	 * Request code for the education picker, matched in onActivityResult.
	 */
	private static final int EDUCATIONAL_BACKGROUND = 11;   //选择文化程度的编码
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there;
	 * that makes it the only place where the runnables' results touch views.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_HEADPIC_OK:
				headpic.setImageBitmap(bitmap);
				// 初始化头像成功
				handler.removeCallbacks(headImgRunnable);
				break;
			case TO_UPLOAD_FILE_SUCCESS:
				
				// Re-enables the button that onClick disabled before starting the save thread.
				btn_update.setClickable(true);
				progressDismiss();
				showToast("保存成功");
				// imgUrl is non-empty only when a new photo was uploaded in this save.
				if (imgUrl!=null&&imgUrl.length()>0) {
					//删除缓存，用于保存原先头像
					delImgCache();
					sp.setImg(imgUrl);
				}
				//保存签名
				sp.setSignature(signature.getText().toString());
				// RESULT_OK tells the caller that the profile may have changed.
				setResult(RESULT_OK);
				finish();
				break;
			case TO_UPLOAD_FILE_FAILURE:
				btn_update.setClickable(true);
				progressDismiss();
				showToast("保存失败，稍后重试");
				break;
			case GETPERSONINFO_OK:
				setPersonInfo();
				break;
			case GETPERSONINFO_ERR:
				// On a fetch failure, the values from preferences that initData already showed
				// stay on screen.
				break;
			}
		}

	 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingcenter_personalinfo_teacher);
		// sp must be set before initView and initData, because initData reads every field from it.
		sp=getSharePreferenceUtil();
		initView();
    	initData();
	}
	
	public void initView(){
		headImgLayout = (RelativeLayout) findViewById(R.id.headImgLayout);
		headpic = (CircularImage) findViewById(R.id.headpic);
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_update = (Button)findViewById(R.id.btn_update);
		name=(TextView)findViewById(R.id.name);
		telTV=(EditText)findViewById(R.id.Tel);
		graduateSchoolTV=(EditText)findViewById(R.id.GraduateSchool);
		titleTV=(EditText)findViewById(R.id.title);
		emailTV=(EditText)findViewById(R.id.email);
		currentAddressTV=(EditText)findViewById(R.id.CurrentAddress);
		houseHoldAddressTV=(EditText)findViewById(R.id.HouseHoldAddress);
		signature=(EditText)findViewById(R.id.signature);
		departmentTV=(TextView)findViewById(R.id.department);
		jobTV=(TextView)findViewById(R.id.job);
		roleTV=(TextView)findViewById(R.id.role);
		entryDayTV=(TextView)findViewById(R.id.EntryDay);
		birthdayTV=(TextView)findViewById(R.id.Birthday);
		sexMan=(RadioButton)findViewById(R.id.SexMan);
		sexWoman=(RadioButton)findViewById(R.id.SexWoman);
		cardInfoLayout = (RelativeLayout) findViewById(R.id.cardInfoLayout);
		educationalSpinner=(TextView)findViewById(R.id.EducationalBackground);
		educationBackgroundLayout = (LinearLayout) findViewById(R.id.educationalBackgroundClassLayout);
		

		btn_back.setOnClickListener(this);
		headImgLayout.setOnClickListener(this);
    	btn_update.setOnClickListener(this);
		birthdayTV.setOnClickListener(this);
		cardInfoLayout.setOnClickListener(this);
		educationBackgroundLayout.setOnClickListener(this);
	}
	public void initData(){
		name.setText(sp.getName());
		signature.setText(sp.getSignature());
		editWordsLimit(signature, 50);
		//用户头像
		if (sp.getImg()!=null&& sp.getImg().length() > 0) {
			// 初始化头像
			picPath = sp.getImg();
			// headImgRunnable downloads sp.getImg() and hands the bitmap back through
			// INIT_HEADPIC_OK.
			new Thread(headImgRunnable).start();
		}else{
			bitmap = NetworkTool.drawableToBitmap(context.getResources().getDrawable(R.drawable.default_head));
			headpic.setImageBitmap(bitmap);
		}
		// Must run before either setPersonInfo call below, since setPersonInfo indexes
		// educationals.
		initEducationBackground();
		//检测网络连接状态，有网络时先显示本地信息再从网络获取
		if (NetWorkUtil.isNetworkAvailable(context)) {
			// Shows the cached values at once; a successful fetch later sends GETPERSONINFO_OK,
			// which calls setPersonInfo a second time with fresh values.
			setPersonInfo();
			new Thread(getInfoRunnable).start();
		}else {
			setPersonInfo();
		}
	}
	private void initEducationBackground() {
		educationals =new ArrayList<String>();
		educationals.add("小学");
		educationals.add("初中");
		educationals.add("中专");
		educationals.add("高中");
		educationals.add("高职");
		educationals.add("专科");
		educationals.add("本科");
		educationals.add("硕士");
		educationals.add("博士");
		educationals.add("其他");

	}
	public void setPersonInfo(){
		telTV.setText(sp.getTel());
		graduateSchoolTV.setText(sp.getGraduateSchool());
		titleTV.setText(sp.getTitle());
		emailTV.setText(sp.getEmail());
		// Preferences can hold the text "null", because a JSON null read with getString becomes
		// that string; both address fields show it as empty.
		if (sp.getCurrentAddress()!=null&&!"null".equals(sp.getCurrentAddress())&&sp.getCurrentAddress().length() > 0) {
			currentAddressTV.setText(sp.getCurrentAddress());
		}else{
			currentAddressTV.setText("");
		}
		if (sp.getHouseHoldAddress()!=null&&!"null".equals(sp.getHouseHoldAddress())&&sp.getHouseHoldAddress().length() > 0) {
			houseHoldAddressTV.setText(sp.getHouseHoldAddress());
			
		}else{
			houseHoldAddressTV.setText("");
		}
		entryDayTV.setText(sp.getEntryDay());
		departmentTV.setText(sp.getDepartment());
		roleTV.setText(sp.getProle());
		birthdayTV.setText(sp.getBirthday());
		
		// Any value other than 1, including 0 and an unset value, checks the woman button.
		if (sp.getSex()==1) {
			sexMan.setChecked(true);
			sexWoman.setChecked(false);
			
		}else{
			sexMan.setChecked(false);;
			sexWoman.setChecked(true);
			
		}
		//岗位，即职位
		if (sp.getPost()==1) {
			jobTV.setText("园长");
		}
		if (sp.getPost()==2) {
			jobTV.setText("园医");
		}
		if (sp.getPost()==0) {
			jobTV.setText("其他");
		}
		// The stored level is shown and kept until the network load or the user changes it.
		// initEducationBackground must run before this, as initData orders it.
		educationalBackground = sp.getEducationalBackground();
		educationalSpinner.setText(educationals.get(educationalBackground));
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.cardInfoLayout:
			Intent cardInfoIntent =new Intent(this,TeacherCardInfoActivity.class);
			startActivity(cardInfoIntent);
			break;
		case R.id.btn_update:
			// An empty phone number is allowed; only non-empty input must pass isPhoneNum.
			if (!TextUtils.isEmpty(telTV.getText().toString().trim())) {
				if(!VerifyStringUtil.isPhoneNum(telTV.getText().toString())){
					showToast("手机号码不合法");
					return;
				}
			}
    		// Blocks a second save until the handler gets a success or failure message.
    		btn_update.setClickable(false);
			progressShow("保存中...");
			new Thread(postPersonInfoRunnable).start();
			break;
    	case R.id.headImgLayout:
    		Intent intent=new Intent(context, com.oblenix.eduapp.activity.SelectPicActivity.class);
			startActivityForResult(intent, TO_SELECT_PHOTO);
    		break;
		case  R.id.Birthday:
			// Dateutil writes the picked date into birthdayTV, which personInfoData reads when
			// saving.
			Dateutil datePicker=new Dateutil(context,birthdayTV);
			datePicker.GetDate();
			break;
		case R.id.educationalBackgroundClassLayout:
			Intent intent1 = new Intent (TeacherPersonalInfoActivity.this,ReviseSelectClassActivity.class);
			// The flag extra and the level list let the picker show the education choices; the
			// answer comes back under EDUCATIONAL_BACKGROUND.
			intent1.putExtra("educationalBackground", "educationalBackground");
			intent1.putStringArrayListExtra("list", educationals);
			startActivityForResult(intent1 , EDUCATIONAL_BACKGROUND);
			break;
		}
	}
	
	
	/*****获取保存的头像******/
    Runnable headImgRunnable = new Runnable() {
			
		@Override
		public void run() {
			// Runs off the main thread, so the bitmap is only stored here and shown by the
			// handler.
			bitmap=NetworkTool.downLoadImg(context, sp.getImg());
			handler.sendEmptyMessage(INIT_HEADPIC_OK);
		}
	};
	
	
	
	/****获取个人信息，若出错则用手机本地保存的信息******/ 
	Runnable getInfoRunnable = new Runnable() {
		@Override
		public void run() {
			// The teacher's guid is appended directly to the request path.
			String urlStr = DataConstant.HttpUrl + DataConstant.GetTeacherInfo + sp.getGuid();
			String resultStr = NetworkTool.getJsonData(urlStr);
			Log.i(TAG, "教工个人资料============"+resultStr);
			
			// NetworkTool reports failure as text containing "NetWorkErr"; any other reply is
			// parsed.
			if(!resultStr.contains("NetWorkErr")) {
				parseJsonData(resultStr);
			}else{
				handler.sendEmptyMessage(GETPERSONINFO_ERR);
			}
		}
	};
	
	//修改用户信息
	
	Runnable postPersonInfoRunnable= new Runnable() {
		
		@Override
		public void run() {
			 String url =  DataConstant.HttpUrl + DataConstant.UpdateTeacherInfo;
			 String jsonData = personInfoData();
			 // A null result means the avatar upload failed, so the profile is not sent.
			 if (jsonData == null) {
				 handler.sendEmptyMessage(TO_UPLOAD_FILE_FAILURE);
				 return;
			 }
			 System.out.println("上传个人资料："+jsonData);
			 String resultStr = NetworkTool.uploadData(url, jsonData); 
			 // Success is judged by the reply containing "OK" anywhere in its text.
			 if (resultStr.contains("OK")) 
	        {
				 handler.sendEmptyMessage(TO_UPLOAD_FILE_SUCCESS);
	        } 
			 else 
	        {
				handler.sendEmptyMessage(TO_UPLOAD_FILE_FAILURE);
	        }
      }
	};
	//****解析JSONData****/
	public void parseJsonData(String jsonData) {
		try {
			JSONObject job = new JSONObject(jsonData);
			// Keeps only the first ten characters, which is the date part of a longer timestamp
			// value.
			if (job.getString("birthday").length()>0) {
				birthday = job.getString("birthday").substring(0, 10);
			}else{
				birthday = "";
			}
			entryDay = job.getString("cominin");
			// Any missing key throws JSONException before a single preference is written, so a bad
			// reply leaves the stored profile untouched.
			sex = job.getInt("sex");
			educationalBackground = job.getInt("education");
			email = job.getString("email");
			graduateSchool = job.getString("graduated");
			role = job.getString("grpName");
			currentAddress = job.getString("nowAddress");
			post = job.getInt("post");
			houseHoldAddress = job.getString("cardAddress");
			department = job.getString("prtName");
			title = job.getString("scale");
			tel = job.getString("tel");
			
			// Runs on the fetch thread, and only after every field has parsed.
			sp.setBirthday(birthday);
			sp.setEntryDay(entryDay);
			sp.setSex(sex);
			sp.setEducationalBackground(educationalBackground);
			sp.setEmail(email);
			sp.setGraduateSchool(graduateSchool);
			sp.setProle(role);
			sp.setCurrentAddress(currentAddress);
			sp.setPost(post);
			sp.setHouseHoldAddress(houseHoldAddress);
			sp.setDepartment(department);
			sp.setTitle(title);
			sp.setTel(tel);
			
			// setPersonInfo re-reads preferences rather than these fields, so the values must be
			// stored first.
			handler.sendEmptyMessage(GETPERSONINFO_OK);
		} catch (JSONException e) {
			handler.sendEmptyMessage(GETPERSONINFO_ERR);
			e.printStackTrace();
		}
	}
	
	/**
	 * 上传保存时，个人信息部分
	 */
	public String personInfoData(){
		// Uses the same keys that parseJsonData reads, plus guid, name, userSignature and
		// userHeadImgUrl.
		JSONObject obj = new JSONObject();
		try {
			//出生日期
            obj.put("birthday",birthdayTV.getText().toString());   
			//常住地址
			obj.put("cardAddress",houseHoldAddressTV.getText().toString());
             //文化程度
            obj.put("education",educationalBackground);
			//邮箱
            obj.put("email",emailTV.getText().toString());
    		//毕业院校
            obj.put("graduated",graduateSchoolTV.getText().toString());
			//guid
			obj.put("guid",sp.getGuid());
			//姓名
            obj.put("name",name.getText().toString());
			//现居地址
            obj.put("nowAddress",currentAddressTV.getText().toString());
			//职称、教师级别
            obj.put("scale",titleTV.getText().toString());
			//性别
            if (sexMan.isChecked()) {   			
    			// Recomputed from the radio buttons, so the sex value from the fetch is not what
    			// gets sent.
    			sex=1;
    		}else{
    			sex=0;
    		}
			obj.put("sex",sex);
			//电话号码
			obj.put("tel",telTV.getText().toString());
			//个性签名
			obj.put("userSignature",signature.getText().toString());
			System.out.println("上传时=========picPath  "+picPath);
			System.out.println("上传时=========sp.getImg  "+sp.getImg());
			//判断是否有头像
			if (picPath!=null) {
				//当picPath不是sp.getImg()的时候，上传新选择的图片
				if (picPath!=sp.getImg())
				{
					System.out.println("进来了吗================================================1");
					// Uploads the newly chosen photo on this background thread before the JSON is
					// returned. A failed upload (null, "" or "ERR") makes this method return null.
					File imageFile = new File(picPath);
					String url ="https://www.uploads.example/ashx/FileClientUpload.ashx?filetype=teaHead";
					//上传并返回路径
					String result = UploadImageUtil.uploadFile(imageFile, url, handler, 0);
					System.out.println("头像result============="+result);
					// The server returns a path; the JSON carries it bare, while imgUrl keeps the
					// full address for preferences.
					if (result != null && result.length() > 0 && !result.equals("ERR")) {
						imgUrl = "http://www.school-portal.example/"+result;
						obj.put("userHeadImgUrl",""+result);
					} else {
						return null;
					}
				}else{
					System.out.println("进来了吗================================================2");
					//截取从第三个"/"开始的相对路径
					int splitCount = 0;
					int index = 0;
					char[] chars = picPath.toCharArray();
					for (int i = 0; i < chars.length; i++) {
						if (chars[i] == '/' && ++splitCount == 3) {
							index = i;
						}
					}
					String relativePath = picPath.substring(index);
					System.out.println("截取后的picPath======"+relativePath);
					obj.put("userHeadImgUrl",relativePath);
				}
			}else {
				// With no avatar at all, an empty path is sent.
				obj.put("userHeadImgUrl","");
			}
		} catch (JSONException e) {
			// On a JSON error the fields added so far are still returned and sent.
			e.printStackTrace();
		}
		return String.valueOf(obj);
	}
	// 选择图片、文化程度返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == TO_SELECT_PHOTO) {
			// picPath now holds a local file, so the next save takes the upload branch in
			// personInfoData.
			picPath = data.getStringExtra("photo_path");
			Log.i(TAG, "最终选择的图片=" + picPath);
			// Decodes the local file for preview only; nothing is uploaded until the user saves.
			Bitmap bm = BitmapFactory.decodeFile(picPath);
			headpic.setImageBitmap(bm);
		}
		if(resultCode==RESULT_OK&&requestCode==EDUCATIONAL_BACKGROUND){
			// The picker's position is one past the list index, e.g. 7 gives index 6, "本科". 确定
			// without a tap sends 0 and a missing extra reads -1: both keep the value and label.
			int position = data.getIntExtra("position", -1) - 1;
			if(position >= 0 && position < educationals.size()) {
				educationalBackground = position;
				educationalSpinner.setText(educationals.get(educationalBackground));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Deletes every entry in the app cache directory so a cached copy of the old avatar is not
	 * shown again.
	 */
	public void delImgCache() {
		File[] files = context.getCacheDir().listFiles();
		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}
	}

	@Override
	protected void onDestroy() {
		// Drops any pending posts of the three runnables from the handler's queue as the activity
		// closes.
		handler.removeCallbacks(getInfoRunnable);
		handler.removeCallbacks(headImgRunnable);
		handler.removeCallbacks(postPersonInfoRunnable);
		// Resets the shared album position held in Constant for the next photo selection.
		Constant.albumPosition = 0;
		super.onDestroy();
	}
}
