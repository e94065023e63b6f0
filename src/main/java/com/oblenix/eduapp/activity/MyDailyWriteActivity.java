/*
 * Lets a user write a diary entry with a title, text that can hold inline expression images, an
 * optional photo, a category and a visibility level, then posts it to the server. onCreate finds
 * the views first and then sets up the expression panel, the keyboard and the spinner data,
 * because those later steps use the views it looks up. Submitting starts postDailyRunnable on a
 * worker thread. It uploads the photo if one was picked, builds JSON in myDailyJson from fields
 * the UI thread filled in, and reports back through handler. The photo picker returns through
 * onActivityResult, which stores picPath and shows a scaled preview on the photo button.
 */
package com.oblenix.eduapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.ExpressionUtil;
import com.oblenix.eduapp.util.Expressions;
import com.oblenix.eduapp.util.LogUtil;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.ToastUtil;
import com.oblenix.eduapp.util.UploadImageUtil;
import com.oblenix.eduapp.view.ExpressionViewPageChangeListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的日志---写日志
 * 
 */
public class MyDailyWriteActivity extends BaseActivity implements View.OnClickListener{
	private Button back,commit,dailyImg;
	private TextView titleBar;
	private ScrollView scrollView;
	private EditText title,content;
	private LinearLayout CommentLayout;//评论布局
	private LinearLayout permissionLayout;//权限布局
	//图片评论
	private LinearLayout bottom;//表情utton父布局
	private EditText MyImageInfo_sendmessage;
	private Button MyImageInfo_Release;
	private LinearLayout MyImageInfo_bottom;
	private ImageButton biaoqingBtn, biaoqingfocuseBtn;
	private ImageView  page0,page1,page2,page3,page4,page5;
	private ArrayList<GridView> grids;
	private ViewPager viewPager;
	private LinearLayout page_select;
	private GridView gView1,gView2,gView3,gView4,gView5,gView6;
	private int permission;
	/**
	 * Produces the "time" value in myDailyJson, with a 24-hour clock (HH), so a submission at
	 * 1:05:09 pm carries 13:05:09 after the date.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final int COMMIT_SUCCESS = 1;//提交成功
	private static final int COMMIT_FAILURE = 2;//提交失败
	/**
	 * result is the raw server reply, written on the worker thread and parsed on the UI thread in
	 * handler; point is the "msg" value taken from it.
	 */
	private String result,point;
	/**
	 * tContent is first set from the text box when Commit is clicked, then rewritten on the worker
	 * thread into the HTML body that is sent.
	 */
	private String dType,tContent,dTypeGuid;
	private List<Map<String, Object>> dTypeList = new ArrayList<Map<String,Object>>();
	private Spinner typeSp,permissionSp;
	private String[] permissionItems,dTypeArray;
	/**
	 * Both stay 0 until their spinner reports a selection, so an untouched form submits the first
	 * permission item and the first category.
	 */
	private int permissionPosition,typePosition;
	private SharePreferenceUtil sp;
	private static final int DTYPE = 0;
	public static final int TO_SELECT_PHOTO = 1;//选着相册
	/**
	 * Stays null until the picker returns a path; the worker thread uploads an image only when
	 * this is non-empty.
	 */
	private String picPath = null;	
	/**
	 * Set in onDestroy so that a commit reply arriving after the screen is gone is ignored instead
	 * of touching released views.
	 */
	private boolean destroyed = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydaily_write);
		// Registered here and unregistered in onDestroy; the receiver must stay registered for the
		// whole life of the activity.
		registerBroadcast();
		sp = getSharePreferenceUtil();
		initView();
		imgComment();
		hideSoftInput();
		initData();
	}
	/**
	 * 初始化控件
	 */
	public void initView() {
		back = (Button) findViewById(R.id.writeDaily_back);
		commit = (Button) findViewById(R.id.writeDaily_Commit);
		titleBar = (TextView) findViewById(R.id.titleBar);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		title = (EditText) findViewById(R.id.writeDaily_Title);
		content = (EditText) findViewById(R.id.writeDaily_Content);
		permissionSp = (Spinner) findViewById(R.id.DailyPermissionSp);
		typeSp = (Spinner) findViewById(R.id.DailyTypeSp);
		permissionLayout = (LinearLayout) findViewById(R.id.DailyPermissionLayout);
		dailyImg = (Button) findViewById(R.id.dailyImg);
		titleBar.requestFocus();
		scrollView.smoothScrollTo(0, 10);
		editWordsLimit(title, 20);
		back.setOnClickListener(this);
		commit.setOnClickListener(this);
		dailyImg.setOnClickListener(this);
		// Touching the title hides the whole expression bar, because expressions can only be
		// inserted into content.
		title.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				  // Returning false lets the EditText still handle the touch itself (focus,
				  // cursor). rt is true only when the keyboard request was accepted, so the layout
				  // changes only when the keyboard actually opens.
				  boolean rt = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(v, InputMethodManager.SHOW_FORCED);
				 if(rt){
					CommentLayout.setVisibility(View.GONE);
				 }
				 return false;
		       }
		});
		content.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				  boolean rt = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(v, InputMethodManager.SHOW_FORCED);
				 if(rt){
				      // With the keyboard up, the bar shows only the expression button and
				      // collapses the grid pager, page dots and bottom panel, so the panel and the
				      // keyboard are never open together.
				      CommentLayout.setVisibility(View.VISIBLE);
				      biaoqingBtn.setVisibility(View.VISIBLE);
				      MyImageInfo_bottom.setVisibility(View.GONE);
				      biaoqingfocuseBtn.setVisibility(View.GONE);
				      viewPager.setVisibility(View.GONE);
				      page_select.setVisibility(View.GONE);
				      bottom.setVisibility(View.GONE);
				 }
				 return false;
		       }
		});
		if(LogUtil.isSDExits()&&LogUtil.isSDCanWrite()){//判断有没有sdcard，有没有写入的权限
			dailyImg.setVisibility(View.VISIBLE);
		}else{
			dailyImg.setVisibility(View.GONE);
		}
	}
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the expression panel: the keyboard is hidden first, then the pager, page dots and
		// bottom panel are shown and the button swaps to its focused twin.
		case R.id.MyImageInfo_biaoqing_btn:
			hideSoftInput();
			biaoqingBtn.setVisibility(View.GONE);
			MyImageInfo_bottom.setVisibility(View.VISIBLE);
			biaoqingfocuseBtn.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.VISIBLE);
			page_select.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.VISIBLE);
			break;
		// Reverse of the case above: collapses the panel and shows the keyboard again for content.
		case R.id.MyImageInfo_biaoqing_focuse_btn:
			biaoqingBtn.setVisibility(View.VISIBLE);
			MyImageInfo_bottom.setVisibility(View.GONE);
			biaoqingfocuseBtn.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			page_select.setVisibility(View.GONE);
			bottom.setVisibility(View.GONE);
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(content,0);
			break;
		case R.id.writeDaily_back:
			// Leaves at once only when both fields are empty; otherwise showBackDialog is shown.
			// onBackPressed follows the same rule.
			if(title.getText().toString().length()<=0&&content.getText().toString().length()<=0){
				finish();
			}else{
				ToastUtil.showBackDialog(context, this);		
			}
			break;
		case R.id.writeDaily_Commit:
			System.out.println("日志权限============="+permissionItems[Constant.albumPosition]);
						if(NetWorkUtil.isNetworkAvailable(context)){
							// Expression images are kept as .png names while editing and are sent
							// as .gif names; onActivityResult turns .gif back into .png before
							// rebuilding the spans.
							tContent=content.getText().toString().replace(".png", ".gif");
								if(title.getText().toString().length()!=0&&tContent.length()!=0){
									if(NetWorkUtil.isNetworkAvailable(context)){
										progressShow("数据提交中...");
										// Commit stays disabled until handler gets COMMIT_SUCCESS
										// or COMMIT_FAILURE, which blocks a second post while one
										// is still in flight.
										commit.setClickable(false);
										new Thread(postDailyRunnable).start();
									}else{
										showToast("网络无连接");
									}
								}else{
									showToast("标题或内容不能为空");
								}
							}else{
								showToast("网络无连接");
							}
				break;
			case R.id.dailyImg:
					// The result comes back through onActivityResult with request code
					// TO_SELECT_PHOTO.
					Intent intent = new Intent(context, SelectPicActivity.class);
					intent.putExtra("flag", "releaseForum");
					startActivityForResult(intent, TO_SELECT_PHOTO); 	
				break;
			default:
				break;
			}
	}
	/**
	 * 初始化数据
	 */
	public void initData(){
		//权限
		permissionItems = getResources().getStringArray(R.array.dailyPermissionSpinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.simple_spinner_item, android.R.id.text1, permissionItems);
		permissionSp.setAdapter(adapter);
		permissionSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				permissionPosition = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		//类别
		dTypeList = Constant.myList;
		// When Constant.myList is empty, typeSp gets no adapter and dTypeArray stays null, so
		// myDailyJson sends an empty type.
		if(dTypeList.size()>0){
			   dTypeArray = new String[dTypeList.size()];
			   for(int i = 0;i<dTypeList.size();i++){
				   dTypeArray[i] = dTypeList.get(i).get("typeName").toString();
			   }
			  ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(context, R.layout.simple_spinner_item, android.R.id.text1, dTypeArray);
			  typeSp.setAdapter(adapter2);
			  typeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
					typePosition=position;
					// The 家园共育 category has a fixed visibility (see myDailyJson), so its
					// permission spinner is hidden.
					if(dTypeArray[position].equals("家园共育")){
						permissionLayout.setVisibility(View.GONE);
					}else{
						permissionLayout.setVisibility(View.VISIBLE);
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}	
	}

	/**
	 * Runs on the main thread. The worker thread posts COMMIT_SUCCESS or COMMIT_FAILURE to it, so
	 * UI changes after a network call happen here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			case  DTYPE://加载日志类别数据
				// Rebuilds the category spinner from dTypeArray using the platform's default item
				// layout.
				ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(getApplicationContext(),android.R.layout.simple_spinner_item, dTypeArray);
				typeSp.setAdapter(typeAdapter);
				break;
			case COMMIT_SUCCESS:
				progressDismiss();
				commit.setClickable(true);
				try {
					// The "msg" field of a success reply holds the points awarded: a value of 5
					// gives the long toast with the reward, and 0 gives the plain success toast.
					JSONObject job = new JSONObject(result);
					point = job.getString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				if(Integer.parseInt(point)!=0){
				 showToastLong("发表成功  奖励"+point+"积分");
				}else{
					showToast("发表成功");
				}
				// The caller receives result code 1 (TO_SELECT_PHOTO) after a successful post.
				setResult(TO_SELECT_PHOTO);
				finish();
				break;
			case COMMIT_FAILURE:
				progressDismiss();
				commit.setClickable(true);
				showToast("发表失败");
				break;
			}
		}
	};
	/**
	 * Passed to UploadImageUtil.uploadFile. Each message's data carries an int "count", shown on
	 * the photo button as a percentage, so 42 shows "42%".
	 */
	Handler mHandler = new Handler(){  
		public void handleMessage(Message msg){  
			try{
				int count = msg.getData().getInt("count");
				dailyImg.setText(count+"%");
			} catch (Exception e) {
				 Log.i("MyDailyWriteActivity", "上传中更新失败");
			}
		}  
	};
	/**
	 * Runs off the main thread and reads tContent, picPath and the form fields that the UI thread
	 * set before starting it.
	 */
	Runnable postDailyRunnable = new Runnable() {
		@Override
		public void run() {
			if(picPath!=null&&picPath.length()>0){
				File ImageFile = new File(picPath);
				if(ImageFile!=null){
					String upString = UploadImageUtil.uploadFile(ImageFile,"http://www.school-portal.example/ashx/FlexUploadHandler.ashx?filetype=album",mHandler,DTYPE);
					// An upload counts as done only for a non-null reply that is neither empty nor
					// "ERR". The returned value becomes the img src after a <br>; any other reply
					// leaves the text wrapped in <p> with no image.
					if(upString!=null&&!upString.equals("")&&!upString.equals("ERR")){
						tContent =tContent+"<br><img src=\""+upString+"\"/>";
					}else{
						tContent = "<p>"+tContent+"</p>";
					}			
				}
			}else{
				tContent = "<p>"+tContent+"</p>";
			}
			String postUrl = DataConstant.HttpUrl+DataConstant.MyDailySavePoint;
			String jsonData =  myDailyJson();
			System.out.println(jsonData);
			result = NetworkTool.postMsgData(jsonData, postUrl);
			// Success is judged by the substring "true" anywhere in the reply; a null reply or one
			// without it counts as failure.
			if(result!=null&&result.contains("true")){
				handler.sendEmptyMessage(COMMIT_SUCCESS);
			}else{
				handler.sendEmptyMessage(COMMIT_FAILURE);
			}
		}
	};

	/**
	 * Gathers the title, HTML content, poster guid from preferences, time, category and visibility
	 * into one JSON string.
	 */
	public String myDailyJson(){
		JSONObject job = new JSONObject();
		try {	
			job.put("content", tContent);
			job.put("guid", "00000000-0000-0000-0000-000000000000");
			job.put("isHTML", 0);
			job.put("prtGuid", sp.getGuid());
			job.put("reviewtimes",0);
			job.put("time", sdf.format(new Date()));
			job.put("title", title.getText().toString());
			// Uses the name at typePosition; the loop below finds its typeGuid, and the last entry
			// with that name wins when names repeat.
			dType = dTypeArray != null ? dTypeArray[typePosition] : "";
			for(int i=0;i<dTypeList.size();i++){
				if(dTypeList.get(i).get("typeName").toString().equals(dType))
				  dTypeGuid = dTypeList.get(i).get("typeGuid").toString();
			}
			// The 家园共育 category overrides the permission spinner: limit becomes 4 and type becomes
			// "2".
			if(dType.equals("家园共育")){
				permission = 4;//家园共育默认为开放
				dType = "2";
			}else{
				// Maps the four permission labels to limit values 1 to 4. A label outside these
				// leaves permission at its previous value, which is 0 on the first post.
				if(permissionItems[permissionPosition].equals("不公开")){permission=1;}
				if(permissionItems[permissionPosition].equals("对班公开")){permission=2;}
				if(permissionItems[permissionPosition].equals("对园公开")){permission=3;}
				if(permissionItems[permissionPosition].equals("完全公开")){permission=4;}
			}
			job.put("limit",permission);
			job.put("type", dType);//日志分类
			job.put("typeGuid",dTypeGuid); //自定义日志分类guid
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return String.valueOf(job);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		// Drops any pending commit messages so that finish and the toasts do not run against a
		// destroyed activity.
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(permissionReceiver);
		// Resets the shared Constant.albumPosition, which onClick reads when Commit is pressed.
		Constant.albumPosition = 0;
	}
	@Override
	public void onBackPressed() {
		if(title.getText().toString().length()<=0&&content.getText().toString().length()<=0){
			finish();
		}else{
			ToastUtil.showBackDialog(context, this);		
		}
	}
	public void registerBroadcast() {
		IntentFilter permissionFilter = new IntentFilter();
		permissionFilter.addAction("action_permission");
		registerReceiver(permissionReceiver, permissionFilter);
	}

	/**
	 * On "action_permission", hides or shows the permission layout by checking the category that
	 * Constant.SpinnerItemPosition points to in dTypeArray.
	 */
	public BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action_permission")) {
				if(dTypeArray[Constant.SpinnerItemPosition].equals("家园共育")){
					permissionLayout.setVisibility(View.GONE);
				}else{
					permissionLayout.setVisibility(View.VISIBLE);
				}
			}	
			}
	};
	/**
	 * Builds the expression panel. It starts collapsed, and the comment send box and release
	 * button are hidden because this screen only inserts expressions into content.
	 */
	public void imgComment() {
		 CommentLayout = (LinearLayout) findViewById(R.id.CommentLayout);
		 bottom = (LinearLayout) findViewById(R.id.MyImageInfo_bottom);
		 MyImageInfo_sendmessage = (EditText) findViewById(R.id.MyImageInfo_sendmessage);
		 MyImageInfo_Release = (Button) findViewById(R.id.MyImageInfo_Release);
		 viewPager = (ViewPager) findViewById(R.id.Mycommentviewpager);
		 MyImageInfo_bottom = (LinearLayout) findViewById(R.id.MyImageInfo_bottom);
		 page0 = (ImageView) findViewById(R.id.MyImageInfopage0_select);
		 page1 = (ImageView) findViewById(R.id.MyImageInfopage1_select);
		 page2 = (ImageView) findViewById(R.id.MyImageInfopage2_select);
		 page3 = (ImageView) findViewById(R.id.MyImageInfopage3_select);
		 page4 = (ImageView) findViewById(R.id.MyImageInfopage4_select);
		 page5 = (ImageView) findViewById(R.id.MyImageInfopage5_select);
		 page_select = (LinearLayout) findViewById(R.id.MyImageInfopage_select);
		 biaoqingBtn = (ImageButton) findViewById(R.id.MyImageInfo_biaoqing_btn);
		 biaoqingBtn.setOnClickListener(this);
		 biaoqingfocuseBtn = (ImageButton) findViewById(R.id.MyImageInfo_biaoqing_focuse_btn);
		 biaoqingfocuseBtn.setOnClickListener(this);
		 CommentLayout.setVisibility(View.GONE);
		 MyImageInfo_Release.setVisibility(View.GONE);
		 MyImageInfo_sendmessage.setVisibility(View.GONE);
		 LayoutInflater inflater = LayoutInflater.from(this);//读取该xml文件
		 grids = new ArrayList<GridView>();
		 gView1 = (GridView)inflater.inflate(R.layout.grid1, null);//读取该grid1文件
		 List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		 // The first page lists the first 24 entries of Expressions.expressionImgs. gView2 to
		 // gView6 are only inflated here and are handed to ExpressionViewPageChangeListener with
		 // content and the page dots.
		 for (int i = 0; i < 24; i++) {
			 Map<String, Object> listItem = new HashMap<String, Object>();
			 listItem.put("image", Expressions.expressionImgs[i]);
			 listItems.add(listItem);
		 }
		 SimpleAdapter simpleAdapter = new SimpleAdapter(context, listItems, R.layout.singleexpression, new String[]{"image"}, new int[]{R.id.image});
		 gView1.setAdapter(simpleAdapter);
		 gView1.setSelector(new ColorDrawable(Color.TRANSPARENT)); 
		 gView1.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			     Bitmap bitmap = BitmapFactory.decodeResource(getResources(),Expressions.expressionImgs[position%Expressions.expressionImgs.length]);
				 ImageSpan imageSpan = new ImageSpan(context,bitmap);
			     // Drops the first and last characters of the expression name; the image span then
			     // covers the remaining length minus 2 characters. For a 9-character name, 7
			     // characters are appended and all 7 are drawn as the image.
			     SpannableString spannableString = new SpannableString(Expressions.expressionImgNames[position].substring(1,Expressions.expressionImgNames[position].length()-1));
		         spannableString.setSpan(imageSpan, 0, Expressions.expressionImgNames[position].length()-2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		         content.append(spannableString);
			}			 
		 });
		 grids.add(gView1);
		 gView2 = (GridView)inflater.inflate(R.layout.grid2, null);
		 grids.add(gView2);
		 gView3 = (GridView)inflater.inflate(R.layout.grid3, null);
		 grids.add(gView3);
		 gView4 = (GridView)inflater.inflate(R.layout.grid4, null);
		 grids.add(gView4);
		 gView5 = (GridView)inflater.inflate(R.layout.grid5, null);
		 grids.add(gView5);
		 gView6 = (GridView)inflater.inflate(R.layout.grid6, null);
		 grids.add(gView6);
		 // Serves the six prebuilt grids. Each page's key object is the grid itself, which is why
		 // isViewFromObject compares by identity.
		 PagerAdapter mPagerAdapter = new PagerAdapter() {
			   @Override   
	             public int getCount() {   
				  return grids.size();   
	             }   
				@Override   
	             public boolean isViewFromObject(View view, Object object) {   
				  return view == object;   
	             }   
				@Override   
	             public void destroyItem(View container, int position,Object object) {   
				  ((ViewPager) container).removeView(grids.get(position));   
	             } 
				@Override   
	             public Object instantiateItem(View container, int position) {                
				  ((ViewPager) container).addView(grids.get(position));   
				  return grids.get(position);   
	             }    
	        }; 
	    viewPager.setAdapter(mPagerAdapter);                            //数据适配器
	    viewPager.setOnPageChangeListener(new ExpressionViewPageChangeListener(context,content,page0,page1,page2,page3,page4,page5,gView2,gView3,gView4,gView5,gView6));  //页面滑动监听
	 }
	
	/**
	 * 隐藏软键盘
	 */
	public void hideSoftInput() {
		// Hides the keyboard for the windows of both the title and the content fields.
		InputMethodManager immT = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		immT.hideSoftInputFromWindow(title.getWindowToken(), 0);
		InputMethodManager immC = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		immC.hideSoftInputFromWindow(content.getWindowToken(), 0);
	}
	/**
	 * Doubles the sample size while the next halving still meets both requested sizes. For a
	 * 1600x1200 file and a 200x150 request, the sample goes 2, 4, 8 and stops at 8 (the next step
	 * gives 100 < 200), decoding a 200x150 bitmap.
	 */
	private Bitmap decodePreview(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// If either requested size is 0 (the button not laid out yet), the loop is skipped and the
		// full-size image is decoded.
		while (reqWidth > 0 && reqHeight > 0
				&& opts.outWidth / (sample * 2) >= reqWidth
				&& opts.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch(requestCode){
			case TO_SELECT_PHOTO:
				// Setting the text again drops the old spans, so the expression tokens (names
				// matching =i followed by 1 to 3 digits and .png=) are rebuilt as images from the
				// plain text.
				SpannableString spannableString = ExpressionUtil.getExpressionString(context, content.getText().toString().replace(".gif", ".png"),
						 "=i[0-9]{1,3}.png=");
				 content.setText(spannableString);
				if(data!=null){
					picPath = data.getStringExtra("photo_path");
					Log.i("ProducForumRelease", "最终选择的图片=" + picPath);
					//显示所选图片
					Bitmap bm = decodePreview(picPath, dailyImg.getWidth(), dailyImg.getHeight());
					dailyImg.setBackgroundDrawable(new BitmapDrawable(bm));
				}
			break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
