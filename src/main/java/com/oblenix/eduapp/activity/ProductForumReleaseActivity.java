/*
 * Builds a forum-post form with a title, content, product and category spinners filled from the
 * server, an optional photo, and a swipeable emoji panel that inserts image spans into the
 * content. On create, views and the emoji panel are bound, then a background thread loads
 * products. Picking a product loads its categories, and each result reaches `handler`, which
 * rebuilds the spinner adapter. Release starts a worker thread that uploads any chosen photo,
 * wraps the content as HTML, posts a JSON body and reports through `myHandler`, which resets the
 * form on success. Upload progress comes back through `mHandler`.
 */
package com.oblenix.eduapp.activity;

import android.content.Context;
import android.content.Intent;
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
import android.text.SpannableString;
import android.text.Spanned;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductForumReleaseActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Message codes that the release worker sends to myHandler for the two outcomes.
	 */
	private static final int FORUM_RELEASE_OK = 106;
	private static final int FORUM_RELEASE_ERR = 107;
	private TextView titleBar;
	private Button btn_back;
	private Button btn_release;
	private Button forumImg;
	private ScrollView scrollView;
	private EditText title;
	private EditText content;
	/**
	 * Filled from the "msg" field of the release response and shown as the reward points.
	 */
	private String point;
	/**
	 * Raw release response, written by the worker thread and read later in myHandler.
	 */
	private String result;
	/**
	 * Null until a photo is picked in onActivityResult; cleared again after a successful release.
	 */
	private String picPath = null;
	/**
	 * Set in onDestroy; myHandler checks it so late release results do not touch a finished
	 * screen.
	 */
	private volatile boolean destroyed = false;
	
	private Spinner productSpinner;
	private Spinner typeSpinner;
	/**
	 * Product maps with "guid" and "name" keys in server order; spinner position n maps to index
	 * n-1 because item 0 is the prompt.
	 */
	private List<Map<String,Object>> pList = new ArrayList<Map<String,Object>>();
	/**
	 * Category maps for the current product; the worker thread refills it while the spinner
	 * listener reads it, so both sides lock on the list itself.
	 */
	private List<Map<String,Object>> tList = new ArrayList<Map<String,Object>>();
	public static final int TO_SELECT_PHOTO = 1;
	/**
	 * Guid of the chosen product, used in the category URL and in the release JSON.
	 */
	private String pGuid;
	/**
	 * Labels for the product spinner; slot 0 holds the prompt text.
	 */
	private String[] pArray;			
	private String tGuid;
	private String[] tArray;
	/**
	 * Content as it is posted: the text with ".png" swapped for ".gif", later wrapped in HTML by
	 * the worker.
	 */
	private String pContent;
	private SharePreferenceUtil sp;
	
	private ImageButton biaoqingfocuseBtn;
	private ImageButton biaoqingBtn;
	private EditText MyImageInfo_sendmessage;
	private Button MyImageInfo_Release;
	private LinearLayout MyImageInfo_bottom;
	private LinearLayout page_select;
	private ImageView page0;
	private ImageView page1;
	private ImageView page2;
	private ImageView page3;
	private ImageView page4;
	private ImageView page5;
	private ViewPager viewPager;
	
	private LinearLayout CommentLayout;
	
	private GridView gView1;
	private GridView gView2;
	private GridView gView3;
	private GridView gView4;
	private GridView gView5;
	private GridView gView6;
	
	/**
	 * The six emoji pages that the ViewPager shows, in swipe order.
	 */
	private ArrayList<GridView> grids; 
	private LinearLayout bottom; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productforum_release);
		initView();
		imgComment();
		hideSoftInput();//隐藏输入法
		initData();
		initMyData();
	}

	public void initData() {
		sp = getSharePreferenceUtil();
	}

	public void initView() {
		
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_release = (Button) findViewById(R.id.btn_release);
		titleBar = (TextView) findViewById(R.id.titleBar);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		title = (EditText) findViewById(R.id.title);
		content = (EditText) findViewById(R.id.content);
		forumImg = (Button) findViewById(R.id.forumImg);
		
		btn_back.setOnClickListener(this);
		btn_release.setOnClickListener(this);
		forumImg.setOnClickListener(this);
		
		scrollView.smoothScrollTo(0, 10);
		titleBar.requestFocus();

		title.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				//输入框打开类  
				InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				// showSoftInput returns true when the request is accepted; touching the title
				// hides the whole emoji area.
				boolean isOpen=imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
				if(isOpen){
					//隐藏表情表
					CommentLayout.setVisibility(View.GONE);
				}
				// Returning false lets the EditText still handle the touch itself, such as placing
				// the cursor.
				return false;
			}
		});
		
		content.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				//输入框打开类  
				InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				boolean isOpen=imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
				// Touching the content shows the emoji area but collapsed to its open button, so
				// the keyboard and the emoji pages are not shown together.
				if(isOpen){
					//隐藏表情表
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
		// The photo button is offered only when the SD card exists and is writable.
		if(LogUtil.isSDExits()&&LogUtil.isSDCanWrite()){//sd卡存在且可以写
			forumImg.setVisibility(View.VISIBLE);
		}else{
			forumImg.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.MyImageInfo_biaoqing_btn:
			// Opens the emoji panel after hiding the keyboard, so only one of the two takes the
			// screen.
			hideSoftInput();//隐藏输入法
			biaoqingBtn.setVisibility(View.GONE);//隐藏表情添加按钮
			MyImageInfo_bottom.setVisibility(View.VISIBLE);//显示所有表情控件
			biaoqingfocuseBtn.setVisibility(View.VISIBLE);//显示表情取消按钮
			viewPager.setVisibility(View.VISIBLE);//显示可滑动表情view
			page_select.setVisibility(View.VISIBLE);//显示选中页索引控件
			bottom.setVisibility(View.VISIBLE);//显示所有表情控件
			break;
		case R.id.MyImageInfo_biaoqing_focuse_btn:
			// Closes the emoji panel and brings the keyboard back for the content field.
			biaoqingBtn.setVisibility(View.VISIBLE);
			MyImageInfo_bottom.setVisibility(View.GONE);
			biaoqingfocuseBtn.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			page_select.setVisibility(View.GONE);
			bottom.setVisibility(View.GONE);
			InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        m.showSoftInput(content, 0);
			break;
		case R.id.btn_back:
			//如果有输入内容就弹框提示，否则直接退出
			if(title.getText().toString().length()>0||content.getText().toString().length()>0){
				 ToastUtil.showBackDialog(context,this);
			}else{
				finish();
			}
			break;
		case R.id.btn_release:
			if(NetWorkUtil.isNetworkAvailable(context)){
				// Emoji text in the field uses ".png" names; onActivityResult swaps them back from
				// ".gif" before rendering.
				pContent = content.getText().toString().replace(".png", ".gif");		
				// Both title and content must be non-empty; the content check runs on the swapped
				// text.
				if(title.getText().toString().length()>0&&pContent.length()>0){	
					// The button stays disabled until myHandler re-enables it on either outcome,
					// which blocks a second submit.
					btn_release.setClickable(false);
					progressShow("数据提交中...");
					new Thread(releaseForumRunnable).start();
				}else{
					showToast("标题和内容不能为空");
				}
			}else{
				showToast("网络无连接");
			}
			break;
		case R.id.forumImg://上传图片
			Intent intent = new Intent(context,SelectPicActivity.class);
			intent.putExtra("flag", "releaseForum");
			startActivityForResult(intent, TO_SELECT_PHOTO);
			break;
		default:
			break;
		}
		
	}
	
	 Runnable releaseForumRunnable = new Runnable() {
		
		@Override
		public void run() {
			// With a photo, a successful upload appends an img tag without a paragraph wrap; a
			// failed upload or no photo wraps the text in p tags. For content "hi" and no photo
			// the result is "<p>hi</p>"; with an upload result U it is "hi<br><img src=\"U\"/>".
			if(picPath!=null&&picPath.length()>0){
				File imageFile = new File(picPath);
				if(imageFile!=null){
					String  requestURL="http://upload.example/ashx/FlexUploadHandler.ashx?filetype=album";
					// Upload progress is reported through mHandler while this call runs on the
					// worker thread.
					String result=UploadImageUtil.uploadFile(imageFile,requestURL,mHandler,0);
					if(result!=null&&result.length()>0&&!"ERR".equals(result)){
						pContent=pContent+"<br><img src=\""+result+"\"/>";
					}else{
						pContent="<p>"+pContent+"</p>";
					}
				}
			}else{
				pContent="<p>"+pContent+"</p>";
			}
			
			String url = DataConstant.HttpUrl+"SystemInfo/AddBBSTopicPoint";
			result = NetworkTool.postDataClient(url, jsonData());
			// Success is judged only by the substring "true" appearing anywhere in the response.
			if(result!=null&&result.contains("true")){
				myHandler.sendEmptyMessage(FORUM_RELEASE_OK);
			}else{
				myHandler.sendEmptyMessage(FORUM_RELEASE_ERR);
			}
		}
	};

	 Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			case FORUM_RELEASE_OK:
				progressDismiss();
				try {
					// The "msg" field carries the points; if parsing fails, point keeps its
					// previous value.
					JSONObject jobj = new JSONObject(result);
					point = jobj.getString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A non-zero point count gets the longer toast that names the reward.
				if (Integer.parseInt(point)!=0) {
					showToastLong("发表成功  奖励" + point + "积分");
				}else{
					showToast("发表成功");
				}
				
				// Clears the fields, the photo preview, the progress text and picPath so the next
				// post starts empty.
				title.setText("");
				content.setText("");
				btn_release.setClickable(true);
				
				forumImg.setBackgroundResource(R.drawable.photo_btn_add_click);
				forumImg.setText("");
				picPath=null;
				break;
			case FORUM_RELEASE_ERR:
				progressDismiss();
				btn_release.setClickable(true);
				showToast("发表失败，请稍后重试");
				break;
			default:
				break;
			}
		}
		
	};
	
	 /**
	  * Builds the release body from the selected guids, the title, the wrapped content and user
	  * fields from preferences; on Android, putting a null guid drops that key. If a put fails,
	  * the partly filled object is still returned.
	  */
	 public String jsonData(){
		JSONObject job = new JSONObject();
		try {
			job.put("productGuid", pGuid);
			job.put("catagoryGuid", tGuid);
			job.put("title", title.getText().toString());
			job.put("content", pContent);
			job.put("userGuid", sp.getGuid());
			job.put("userName", sp.getName());
			job.put("userSchool", sp.getSchGuid());
			job.put("isAnonymous", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return String.valueOf(job);
	}
	
	@Override
	public void onBackPressed() {
		//返回
		//如果有输入内容就弹框提示，否则直接退出
		if(title.getText().toString().length()>0||content.getText().toString().length()>0){
			 ToastUtil.showBackDialog(context,this);
		}else{
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		// 移除未处理完的子线程
		myHandler.removeCallbacks(releaseForumRunnable);
		// A worker thread still running will post to myHandler later; the flag makes those
		// messages return early, and pending ones are cleared.
		destroyed = true;
		myHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	public void initMyData()
	{
		productSpinner = (Spinner) findViewById(R.id.productSpinner);
		typeSpinner = (Spinner) findViewById(R.id.typeSpinner);
		
		// Runs on a background thread; the product list reaches the UI through handler message 0.
		new Thread(getAllProductRunnable).start();
	}
	
	Runnable getAllProductRunnable = new Runnable() {
		
		@Override
		public void run() {
			String url = DataConstant.HttpUrl+"SystemInfo/GetBBSAllProducts";	
			System.out.println("所有产品："+url);
			String result = NetworkTool.getContent(url);
			System.out.println("所有产品："+result);
			// A null response or one containing "NetWorkErr" does nothing, which leaves the
			// spinner without an adapter; an empty response shows only the prompt item.
			if(result!=null&&!result.contains("NetWorkErr")){
				if(result.length()>0){
					parseJsonData(result,1);
				}else{
					pArray = new String[1];
					pArray[0] = "-请选择产品-";
					handler.sendEmptyMessage(0);
				}
			}
		}
	};
	
	Runnable getAllForumTypeRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Reads pGuid when the thread runs, so it uses the product chosen just before the
			// thread started.
			String url = DataConstant.HttpUrl+"SystemInfo/GetBBSProductType/"+pGuid;
			System.out.println("主题类别："+url);
			String result = NetworkTool.getContent(url);
			System.out.println("主题类别："+result);
			
			if(result!=null&&!result.contains("NetWorkErr")){
				if(result.length()>0){
					parseJsonData(result,2);
				}else{
					tArray = new String[1];
					tArray[0] = "-请选择类别-";
					handler.sendEmptyMessage(1);
				}
			}
		}
	};
	
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0://获取产品信息
				// Rebuilt from pArray as it stands when the message is handled.
				ArrayAdapter<String> adapter=new ArrayAdapter<String>(context, R.layout.simple_spinner_item,android.R.id.text1,pArray);
				productSpinner.setAdapter(adapter);
				productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// 第0项为提示文字
						if(position!=0){
							pGuid = pList.get(position-1).get("guid").toString();
							tGuid = null;
							new Thread(getAllForumTypeRunnable).start();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
					
				});
				break;															
			case 1://获取类别信息
				ArrayAdapter<String> adapter2=new ArrayAdapter<String>(context, R.layout.simple_spinner_item,android.R.id.text1,tArray);
				typeSpinner.setAdapter(adapter2);
				typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// 第0项为提示文字
						if(position!=0){
							synchronized (tList) {
								// The bounds check covers a tList that a later fetch has refilled
								// with fewer entries.
								if (position-1 < tList.size()) {
									tGuid = tList.get(position-1).get("guid").toString();
								}
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				break;									
			default:
				break;			
			}
		}
		
	};
	
	/**
	 * A flag of 1 fills the product arrays; any other value fills the category arrays. Each array
	 * is sized one larger than the JSON array so that slot 0 holds the prompt. An empty JSON array
	 * changes nothing and sends no message.
	 */
	public void parseJsonData(String str,int flag)
	{
		try {
			JSONArray jArray = new JSONArray(str);
			if(jArray.length()>0){
				if(flag==1){
					pArray = new String[jArray.length()+1];
				}else{
					tArray = new String[jArray.length()+1];
					synchronized (tList) {
						// Only the category list is cleared before refilling; products are
						// appended to pList.
						tList.clear();
					}
				}
				for(int i=0;i<jArray.length();i++){
					JSONObject job = new JSONObject(jArray.getString(i));
					Map<String,Object> map = new HashMap<String,Object>();
					map.put("guid", job.getString("guid"));		
					map.put("name", job.getString("name"));
					if(flag==1){
						pList.add(map);
						pArray[0] = "-请选择产品-";
						pArray[i+1] = job.getString("name");
						// A message is sent for each element, so three items give three adapter
						// rebuilds; slots not yet filled are null when a message is handled early.
						handler.sendEmptyMessage(0);
					}else{
						synchronized (tList) {
							tList.add(map);
						}
						tArray[0] = "-请选择类别-";
						tArray[i+1] = job.getString("name");
						handler.sendEmptyMessage(1);
					}
				}
			}
		} catch (JSONException e) {
			// A bad element stops the loop, and entries parsed before it remain.
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			if(resultCode == RESULT_OK && requestCode == TO_SELECT_PHOTO) {
			// Turns ".gif" back to ".png", then ExpressionUtil renders text matching the pattern,
			// such as "=i12.png=", as emoji spans. This runs on any OK result for this request,
			// even without data.
			SpannableString ss = ExpressionUtil.getExpressionString(context , content.getText().toString().toString().replace(".gif", ".png"), "=i[0-9]{1,3}.png=");
		    content.setText(ss);
				if(data!=null){
					// The chosen path comes from the "photo_path" extra and is decoded into the
					// button background as a preview.
					picPath=data.getStringExtra("photo_path");
					Log.i("ProducForumRelease", "最终选择的图片="+picPath);
					Bitmap bitmap = BitmapFactory.decodeFile(picPath);
					forumImg.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try{
			    // 获取要上传的进度
			    int count = msg.getData().getInt("count");// 从数据包中取出要上传的数据
			    // 设置进度条
			    forumImg.setText(count+"%");
			}catch(Exception e){
				Log.i("MyDailyWriteActivity", "上传中更新失败");
			}
		};
	};
	

	
	public void imgComment(){
		CommentLayout = (LinearLayout)findViewById(R.id.CommentLayout);
		bottom = (LinearLayout)findViewById(R.id.MyImageInfo_bottom);
		MyImageInfo_sendmessage = (EditText)findViewById(R.id.MyImageInfo_sendmessage);
		MyImageInfo_Release = (Button)findViewById(R.id.MyImageInfo_Release);
		viewPager = (ViewPager) findViewById(R.id.Mycommentviewpager);  
		MyImageInfo_bottom = (LinearLayout)findViewById(R.id.MyImageInfo_bottom);
		page0 = (ImageView)findViewById(R.id.MyImageInfopage0_select);
		page1 = (ImageView)findViewById(R.id.MyImageInfopage1_select);
		page2 = (ImageView)findViewById(R.id.MyImageInfopage2_select);
		page3 = (ImageView)findViewById(R.id.MyImageInfopage3_select);
		page4 = (ImageView)findViewById(R.id.MyImageInfopage4_select);
		page5 = (ImageView)findViewById(R.id.MyImageInfopage5_select);
		page_select = (LinearLayout)findViewById(R.id.MyImageInfopage_select);
		biaoqingBtn =(ImageButton) findViewById(R.id.MyImageInfo_biaoqing_btn);
		biaoqingBtn.setOnClickListener(this);
		biaoqingfocuseBtn = (ImageButton) findViewById(R.id.MyImageInfo_biaoqing_focuse_btn);
		biaoqingfocuseBtn.setOnClickListener(this);
		// The emoji area starts hidden, and the shared layout's send field and button are not used
		// on this screen.
		CommentLayout.setVisibility(View.GONE);
		MyImageInfo_Release.setVisibility(View.GONE);
		MyImageInfo_sendmessage.setVisibility(View.GONE);
		
		LayoutInflater inflater = LayoutInflater.from(this);  
		grids = new ArrayList<GridView>();  
		gView1 = (GridView) inflater.inflate(R.layout.grid1, null);  
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();  
		
	// The first page shows images 0 to 23 of Expressions.expressionImgs.
	for (int i = 0; i < 24; i++)   
          {     
              Map<String, Object> listItem = new HashMap<String, Object>();    
             listItem.put("image", Expressions.expressionImgs[i]);// 添加图像资源的ID    
               listItems.add(listItem);     
            } 
		
		
		SimpleAdapter simpleAdapter = new SimpleAdapter(context, listItems,R.layout.singleexpression,  new String[] { "image" }, new int[] { R.id.image });    
		gView1.setAdapter(simpleAdapter);   
		gView1.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// 绑定一个点击事件 点击后控制输入框
        gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                //根据位置判断并将表情插入到输入框中
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                        Expressions.expressionImgs[position
                                % Expressions.expressionImgs.length]);
                ImageSpan imageSpan = new ImageSpan(context, bitmap);
                // Drops the name's first and last characters and covers the rest with the image. A
                // 10-character name gives substring(1, 9), 8 characters, with the span over 0 to
                // 8.
                SpannableString spannableString = new SpannableString(Expressions.expressionImgNames[position].substring(1, Expressions.expressionImgNames[position].length() - 1));
                spannableString.setSpan(imageSpan, 0,Expressions.expressionImgNames[position].length() - 2,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                content.append(spannableString);
            }
        });
		grids.add(gView1);  
		// Pages two to six are inflated without adapters here and passed, with the content field
		// and page indicators, to ExpressionViewPageChangeListener.
		gView2 = (GridView) inflater.inflate(R.layout.grid2, null);  
		grids.add(gView2);  
		gView3 = (GridView) inflater.inflate(R.layout.grid3, null);  
		grids.add(gView3);  
		gView4 = (GridView) inflater.inflate(R.layout.grid4, null);  
		grids.add(gView4);  
		gView5 = (GridView) inflater.inflate(R.layout.grid5, null);  
		grids.add(gView5);  
		gView6 = (GridView) inflater.inflate(R.layout.grid6, null);  
		grids.add(gView6);  
		PagerAdapter mPagerAdapter  = new PagerAdapter()   
		{  
     
			@Override  
		    public boolean isViewFromObject(View view, Object object) {  
		        // Each grid is its own page key, so pages match their views by identity.
		        return view == object;  
			}  
		     
			@Override  
			public int getCount() {  
				return grids.size();  
			}  
		     
			@Override  
		    public void destroyItem(View container, int position, Object object) {  
		        ((ViewPager) container).removeView(grids.get(position));  
		    }  
		     
			@Override  
			public Object instantiateItem(View container, int position) {  
				((ViewPager) container).addView(grids.get(position));  
				return grids.get(position);  
			}  
		    
		};  
		         
		viewPager.setAdapter(mPagerAdapter);  
		viewPager.setOnPageChangeListener(new ExpressionViewPageChangeListener(context, content, page0, page1, page2, page3, page4, page5, gView2, gView3, gView4, gView5, gView6));

	}
	/**
	 * Hides the keyboard for both edit fields; it needs the views that initView binds.
	 */
	public void hideSoftInput(){//这里隐藏输入法
		InputMethodManager immT = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        immT.hideSoftInputFromWindow(title.getWindowToken(), 0); //隐藏键盘

        InputMethodManager immC = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        immC.hideSoftInputFromWindow(content.getWindowToken(), 0); //隐藏键盘
	}
}
