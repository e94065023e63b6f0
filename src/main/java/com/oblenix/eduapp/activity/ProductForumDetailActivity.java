/*
 * Shows one forum post with its comment thread, and lets the user like the post, reply to it or to
 * a comment, and insert emoji into the reply. Network work runs on plain threads started from
 * Runnable fields. Each thread calls NetworkTool, parses the JSON into shared fields (forum,
 * forumCommentList, userGuid, Constant.Num) and posts a message code to myHandler. The handler
 * then updates the views on the main thread. A reply is built from pContent, reviewGuid and
 * isReplyHost, which the reply button inside a comment row and the send button set. After
 * onDestroy, the destroyed flag makes the handler drop late results.
 */
package com.oblenix.eduapp.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.oblenix.eduapp.adapter.ProductForumCommentAdapter;
import com.oblenix.eduapp.entity.ProductForum;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Calculation;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.DateFormatUtil;
import com.oblenix.eduapp.util.DynamicListView;
import com.oblenix.eduapp.util.DynamicListView.DynamicListViewListener;
import com.oblenix.eduapp.util.Expressions;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.view.CircularImage;
import com.oblenix.eduapp.view.ExpressionViewPageChangeListener;
import com.oblenix.eduapp.view.ViewHeight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductForumDetailActivity extends BaseActivity implements OnClickListener,DynamicListViewListener{
	/**
	 * Message codes that the worker threads send to myHandler: 101 means the post header is ready,
	 * 102 to 105 are results of loading the comment list, 106 and 107 are results of posting a
	 * comment, and 108 to 110 are results of a like.
	 */
	private static final int FORUM_DETAIL_OK = 101;
	private static final int FORUM_COMMENT_ERR = 102;
	private static final int FORUM_COMMENT_OK = 103;
	private static final int FORUM_COMMENT_REFRESH = 104;
	private static final int FORUM_COMMENT_LOADING = 105;
	
	private static final int FORUM_RELEASE_COMMENT_OK = 106;
	private static final int FORUM_RELEASE_COMMENT_ERR = 107;
	private static final int FORUM_PRAISE_OK = 108;
	private static final int FORUM_PRAISE_ERR = 109;
	private static final int FORUM_PRAISE_HAS = 110;
	
	/**
	 * Page offset for load-more, added to Constant.PAGEINDEX. It starts at 1, each successful
	 * load-more raises it by one, and pull-to-refresh sets it back to 1.
	 */
	private int flag = 1;
	/**
	 * Set in onDestroy and checked first in handleMessage, so results that reach a finished
	 * activity from worker threads are ignored.
	 */
	private boolean destroyed;
	private SharePreferenceUtil sp;
	private Button btn_back;
	private CircularImage headImg;
	private TextView  nameText,stateText,timeText,titleText,typeText,productText,titleTV;
	private TextView praiseText;
	private WebView contentWebView;
	private DynamicListView forumCommentListView;
	private ProductForumCommentAdapter forumCommentAdapter;
	private List<Map<String,Object>> forumCommentList;
	private ProductForum forum;
	private RelativeLayout titleBarLayout;
	private LinearLayout bottomBarLayout;
	private OnClickListener myListener;
	/**
	 * Read from the intent in initData and used in every request URL, so it must be set before any
	 * worker thread starts.
	 */
	private String forumGuid;//帖子guid
	private Button commentBtn;  //发布 按钮
	private EditText commentContent;
	//-------表情---------
	private ImageButton biaoqingBtn;//表情  
	private ImageButton biaoqingfocuseBtn;//表情 按钮
	private ViewPager viewPager;//表情
	private LinearLayout bottom;//表情
	private LinearLayout MyImageInfo_bottom;//表情
	private ArrayList<GridView> grids; //表情
	private ImageView page0, page1, page2, page3, page4, page5;//表情
	private GridView gView1, gView2, gView3, gView4, gView5, gView6;//表情
	private LinearLayout page_select;
	/**
	 * Guid of the post's author, written by parseTopForumData on the detail thread. It stays null
	 * until the post detail has been parsed.
	 */
	private String userGuid;
	/**
	 * Text captured on the main thread when the send button is pressed, and read later by jsonData
	 * on the comment thread.
	 */
	private String pContent;
	
	
	/**
	 * Comment being replied to. It starts at this default, is replaced by the reply button inside
	 * a row, and is set back to the same default after a comment is posted.
	 */
	private String reviewGuid="00000000-0000-0000-0000-000000000000";
	/**
	 * Sent as isReplyHost in jsonData, where 1 means the reply targets the post's author. The
	 * reply listener recomputes it, and a successful post sets it back to 1.
	 */
	private int isReplyHost=1;//默认是回复题主的，如果是回复评论的不是题主就置为0
	
	/**
	 * Adapter position of the comment row whose reply button was tapped last.
	 */
	private int clickPisition;  //标记第几条评论被点击
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden on entry, and resizes the layout when the keyboard opens so
		// the comment bar stays visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_productforum_detail);
		// Must come before initView, because initView reads the show-pictures preference from sp.
		sp = getSharePreferenceUtil();
		initView();
		// imgComment must run before initData, because initData styles commentBtn, which is looked
		// up only in imgComment.
		imgComment();
		initData();
	}

	public void initView(){
		titleBarLayout = (RelativeLayout) findViewById(R.id.titleBarLayout);
		btn_back = (Button) findViewById(R.id.btn_back);
		headImg = (CircularImage) findViewById(R.id.headImg);
		titleTV = (TextView) findViewById(R.id.titleTV);
		nameText = (TextView) findViewById(R.id.name);
		timeText = (TextView) findViewById(R.id.time);
		stateText = (TextView) findViewById(R.id.state);
		titleText = (TextView) findViewById(R.id.title);
		praiseText = (TextView) findViewById(R.id.praise);
		productText = (TextView) findViewById(R.id.product);
		typeText = (TextView) findViewById(R.id.type);
		forumCommentListView = (DynamicListView) findViewById(R.id.forumCommentListView);
		bottomBarLayout = (LinearLayout) findViewById(R.id.CommentLayout);
		
		contentWebView = (WebView) findViewById(R.id.contentWebView);
		// The post body is shown as static HTML with JavaScript and file access turned off. Images
		// load automatically unless the user's picture preference is 0.
		contentWebView.getSettings().setJavaScriptEnabled(false);
		contentWebView.getSettings().setAllowFileAccess(false);
		contentWebView.getSettings().setBuiltInZoomControls(true);
		contentWebView.getSettings().setLightTouchEnabled(false);
		contentWebView.getSettings().setSupportZoom(true);
		contentWebView.setHapticFeedbackEnabled(false);
		contentWebView.requestFocus(View.FOCUS_DOWN);
		if(sp.getIsShowPic()==0){
			contentWebView.getSettings().setLoadsImagesAutomatically(false);
		}else{
			contentWebView.getSettings().setLoadsImagesAutomatically(true);
		}
		
		btn_back.setOnClickListener(this);
		praiseText.setOnClickListener(this);
		
		//listview子item中的按钮
				myListener = new OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.reply:
							clickPisition=(Integer) v.getTag();
							String userName=forumCommentAdapter.getItem(clickPisition).get("userName").toString();
							String content=forumCommentAdapter.getItem(clickPisition).get("content").toString();
							if(content.length()>10){
								String strContent=content.substring(0,9)+"...";
							}
							commentContent.setText("回复 "+userName+"："); 
							reviewGuid=forumCommentAdapter.getItem(clickPisition).get("guid").toString(); //带上评论主键回复给它
							
							String replyGuid=forumCommentAdapter.getItem(clickPisition).get("userGuid").toString();
						
							// Compares the commenter with the post's author. If the detail has not
							// loaded yet, userGuid is null, equals returns false, and the reply is
							// marked as not to the author (0).
							if(replyGuid.equals(userGuid)){  //说明回复的是题主
								isReplyHost=1;
							}else{
								isReplyHost=0;            //回复的不是题主，是评论的
							}
							break;
						}
					}
				};

	}
	
	public void initData(){
		// The intent extra "prizeReview" selects the award-speech title and a red title bar and
		// send button. Any other value, or none, gives the plain topic title.
		if(getIntent().getStringExtra("flag")!=null&&getIntent().getStringExtra("flag").equals("prizeReview")){
			titleTV.setText("获奖感言详情");
			titleBarLayout.setBackgroundColor(getResources().getColor(R.color.title_bar_red));
			commentBtn.setBackgroundResource(R.drawable.btn_red);
					
		}else{
			titleTV.setText("主题详情");
		}
		forumGuid = getIntent().getStringExtra("forumGuid");
		// The detail and comment requests run in parallel, so their results can reach the handler
		// in either order.
		new Thread(getForumDetailRunnable).start();
		new Thread(getForumCommentRunnable).start();
		
	}
	
	/**
	 * Created on the main thread when the activity is built, so handleMessage runs on the UI
	 * thread. That makes it the only place where the worker results are applied to views.
	 */
	Handler myHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(destroyed){
				return;
			}
			switch (msg.what) {
			case FORUM_DETAIL_OK:
				// An isAnonymous value of 1 hides the author: the default avatar and the label
				// "匿名" are shown instead of the real head image and name.
				if(forum.getIsAnonymous() != 1){
					BaseApplication.displayPictureImage(headImg, forum.getHead());
					nameText.setText(forum.getUserName());
				}else{
					headImg.setImageResource(R.drawable.avatar_default);
					nameText.setText("匿名");
				}
				timeText.setText(forum.getTime());
				// The state value maps to a label: 0 shows none, 1 shows "in progress", and any
				// other value shows "handled".
				if(forum.getState() == 0){
					stateText.setText("");
				}else if(forum.getState() == 1){
					stateText.setText("处理中");
				}else{
					stateText.setText("已处理");
				}
				titleText.setText(forum.getTitle());
				praiseText.setText("赞("+forum.getPraiseTimes()+")");
				productText.setText("["+forum.getProductName()+"]");
				typeText.setText("["+forum.getCatagoryName()+"]");
				
				StringBuffer str = new StringBuffer();
				// Wraps the post HTML in a UTF-8 page with word-breaking and padding. Each img tag
				// gets max-width 100% so that wide images shrink to the view width instead of
				// scrolling sideways.
				str.append("<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><body><div style=\"word-break:break-all; padding:12px;\">").append(forum.getContent()).append("</div></body></html>");
				str.toString();
				String data = str.toString().replace("<img",	"<img style=\"max-width:100%;height:auto;\"");
				// A null base URL with "about:blank" as the history URL loads the string directly,
				// without fetching a page.
				contentWebView.loadDataWithBaseURL(null, data, "text/html", "utf-8", "about:blank");

				break;
			case FORUM_COMMENT_OK:
				// The first comment result creates the adapter, sizes the list to its rows minus
				// the bottom bar's height, and attaches the reply listener. Later results only
				// swap the adapter's list.
				if(forumCommentAdapter == null){
					forumCommentAdapter = new ProductForumCommentAdapter(
							context, forumCommentList);
					forumCommentListView.setAdapter(forumCommentAdapter);
					ViewHeight.setListViewHeightBasedOnChildren(forumCommentListView,bottomBarLayout.getHeight());
					//发表评论中的按钮点击事件
					forumCommentAdapter.setOnClickListener(myListener);
					
				}else{
					System.out.println("进来刷新吧。。。。。。。。。。。。。");
					forumCommentAdapter.setForumCommentList(forumCommentList);
				}
				break;
			case FORUM_COMMENT_ERR:
				showToast("数据加载失败，稍后重试");
				break;
			// Pull-to-refresh always ends the list's refresh indicator here, even when the parse
			// sent no rows. The list swap itself also arrives through FORUM_COMMENT_OK.
			case FORUM_COMMENT_REFRESH:
				if(forumCommentAdapter != null){
					forumCommentAdapter.setForumCommentList(forumCommentList);
				}else if(forumCommentList != null){
					forumCommentAdapter = new ProductForumCommentAdapter(
							context, forumCommentList);
					forumCommentListView.setAdapter(forumCommentAdapter);
					ViewHeight.setListViewHeightBasedOnChildren(forumCommentListView,bottomBarLayout.getHeight());
				}
				forumCommentListView.doneRefresh();
				break;
			case FORUM_COMMENT_LOADING:
				if(forumCommentAdapter != null){
					// Constant.Num holds the server's Total from the last parse. For example, with
					// Total 25 and 20 rows shown, 20 < 25 rebinds the list, while 25 rows would
					// show the "already latest" toast.
					if(forumCommentAdapter.getCount() >= Constant.Num){
						showToast("已是最新数据");
					}else{
						forumCommentAdapter.setForumCommentList(forumCommentList);
					}
				}else if(forumCommentList != null){
					forumCommentAdapter = new ProductForumCommentAdapter(
							context, forumCommentList);
					forumCommentListView.setAdapter(forumCommentAdapter);
					ViewHeight.setListViewHeightBasedOnChildren(forumCommentListView,bottomBarLayout.getHeight());
				}
				forumCommentListView.doneMore();
			
				break;
			case FORUM_RELEASE_COMMENT_OK:
				progressDismiss();
				// After a successful post, the box is cleared, the reply target goes back to the
				// post author, the button is enabled again and the full list is fetched again.
				commentContent.setText("");
				reviewGuid="00000000-0000-0000-0000-000000000000";
				isReplyHost=1;
				commentBtn.setClickable(true);
				new Thread(getForumCommentRunnable).start();
				break;
			case FORUM_RELEASE_COMMENT_ERR:
				progressDismiss();
				showToast("评论失败，请稍后重试");
				commentBtn.setClickable(true);
				break;
			case FORUM_PRAISE_OK:
				// Shows the count loaded with the post plus one. forum itself is not changed, so a
				// second OK would show the same number.
				praiseText.setText("赞("+(forum.getPraiseTimes()+1)+")");
				break;
			case FORUM_PRAISE_ERR:
				showToast("操作失败，稍后重试");
				break;
			case FORUM_PRAISE_HAS:
				showToast("已点过赞");
				break;
			}
		}
	};
	
	//获取帖子详情
	Runnable getForumDetailRunnable = new Runnable() {
		
		@Override
		public void run() {
			// If the request fails or the reply holds "NetWorkErr", nothing is sent, and the
			// header keeps its layout defaults.
			String url = DataConstant.HttpUrl+"SystemInfo/GetTopicModel/"+forumGuid;
			String result = NetworkTool.getContent(url);
			System.out.println("帖子result========"+result);
			if(result!=null&&!result.contains("NetWorkErr")){
				parseTopForumData(result);
			}

		}
	};
	
	/**
	 * 解析帖子一条数据
	 * 
	 * @param str
	 */
	public void parseTopForumData(String str) {
		
		// Defaults for every field. Any missing key makes getString or getInt throw JSONException,
		// and then neither forum nor the message is produced.
		String productName = "", catagoryName = "", guid = "", title = "", content = "", head = "", userName = "", time = "";
		String reward = "", money = "";
		int isAnonymous = 0, isFine = 0, replyTimes = 0, viewTimes = 0, praiseTimes = 0, isTop = 0, state = 0, points = 0;
		try {
			JSONObject item = new JSONObject(str);
			productName = item.getString("productName");
			catagoryName = item.getString("catagoryName");
			guid = item.getString("guid");
			title = item.getString("title");
			content = item.getString("content");
			head = item.getString("head");
			isAnonymous = item.getInt("isAnonymous");
			isFine = item.getInt("isFine");
			isTop = item.getInt("isTop");
			userName = item.getString("userName");
			time = DateFormatUtil
					.parseDate(item.getString("time"));
			replyTimes = item.getInt("replyTimes");
			viewTimes = item.getInt("viewTimes");
			state = item.getInt("state");
			praiseTimes = item.getInt("praiseTimes");
			points = item.getInt("points");
			reward = item.getString("reward");
			money = item.getString("money");
			// Keeps the author's guid so the reply listener can tell replies to the author from
			// replies to other commenters.
			userGuid=item.getString("userGuid");  //获得发帖ID
			forum = new ProductForum(guid, productName, catagoryName, title, content, head, isAnonymous, isFine, isTop, userName, time, replyTimes, viewTimes, state, praiseTimes,points, reward, money,0);
			myHandler.sendEmptyMessage(FORUM_DETAIL_OK);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//获取帖子评论
	Runnable getForumCommentRunnable = new Runnable() {
			
		@Override
		public void run() {
			// The first load asks for page Constant.PAGEINDEX with room for 500 rows and replaces
			// the list (p_flag 1). A network failure reports FORUM_COMMENT_ERR.
			String url = DataConstant.HttpUrl+"SystemInfo/GetTopicReviewList/"+forumGuid+"/"+Constant.PAGEINDEX+"/500";
			System.out.println("url=========="+url);
			String jsonData = NetworkTool.getContent(url);
			System.out.println("jsonData========="+jsonData);
			if(jsonData!=null&&!jsonData.contains("NetWorkErr")){
				parseForumCommentData(jsonData,1,0);
			}else{
				myHandler.sendEmptyMessage(FORUM_COMMENT_ERR);
			}
		}
	};
		
	/**
	 * 下拉刷新thread
	 */
	Runnable downRefreshRunnable = new Runnable() {
			
		@Override
		public void run() {
			Calculation.calculate(2);
			// Refresh fetches the first page with 10 rows, replaces the list, and sets the
			// load-more offset back to 1.
			String url =DataConstant.HttpUrl+"SystemInfo/GetTopicReviewList/"+forumGuid+"/"+Constant.PAGEINDEX+"/10";
			String jsonData = NetworkTool.getJsonData(url);
			if(!jsonData.contains("NetWorkErr")){
				parseForumCommentData(jsonData, 1, 1);
				flag = 1;
				myHandler.sendEmptyMessage(FORUM_COMMENT_REFRESH);
			}
		}
	};
		
	/**
	 * 上拉加载thread
	 */
	Runnable loadMoreRunnable = new Runnable() {
			
		@Override
		public void run() {
			Calculation.calculate(2);
			// Load-more asks for the page after the last one loaded. With flag at 1, it requests
			// page PAGEINDEX+1 with 10 rows and then moves flag to 2. The rows are appended
			// (p_flag 0).
			String url =DataConstant.HttpUrl+"SystemInfo/GetTopicReviewList/"+forumGuid+"/"+(Constant.PAGEINDEX+flag)+"/10";
			String jsonData = NetworkTool.getContent(url);
			if(jsonData!=null&&!jsonData.contains("NetWorkErr")){
				parseForumCommentData(jsonData, 0, 0);
				flag = flag + 1;
				myHandler.sendEmptyMessage(FORUM_COMMENT_LOADING);
			}
		}
	};
		
	/**
	 * 解析绑定帖子评论列表数据
	 * 
	 * @param str
	 */
	public void parseForumCommentData(String str,int p_flag,int i_flag) {
		// p_flag 0 appends the new rows to a copy of the current list, and any other value
		// replaces it. The new list is assigned whole to forumCommentList and then announced with
		// FORUM_COMMENT_OK. A page with no rows changes nothing and sends no message, but
		// Constant.Num is still updated to Total.
		try {
			JSONObject jsonObject = new JSONObject(str);
			JSONArray array = new JSONArray(jsonObject.get("Rows").toString());
			int num = Integer.parseInt(jsonObject.get("Total").toString());
			Constant.Num = num;
			if (array.length() > 0) {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				// Builds a new list rather than changing forumCommentList in place, so the adapter
				// keeps its old list until the handler swaps it in.
				if(p_flag == 0 && forumCommentList != null){
					list.addAll(forumCommentList);
				}
				
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = new JSONObject(array.getString(i));

					// Each row is a map keyed by the names the adapter and the reply listener
					// read: guid, userName, userGuid, content, plus the fields of the quoted
					// reply.
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("guid", item.getString("guid"));
					map.put("content", item.getString("content"));
					map.put("head", item.getString("head"));
					map.put("userName", item.getString("userName"));
					map.put("userGuid",item.getString("userGuid"));
					map.put("time", DateFormatUtil.parseDate(item.getString("time")));
					
					map.put("replyName", item.getString("replyName"));
					map.put("replyTime", item.getString("replyTime"));
					map.put("replyContent", item.getString("replyContent"));
					
					list.add(map);
				}
				forumCommentList = list;
				myHandler.sendEmptyMessage(FORUM_COMMENT_OK);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.MyImageInfo_biaoqing_btn:
			hideSoftInput();
			biaoqingBtn.setVisibility(View.GONE);
			MyImageInfo_bottom.setVisibility(View.VISIBLE);
			biaoqingfocuseBtn.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.VISIBLE);
			page_select.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.VISIBLE);
			break;

		case R.id.MyImageInfo_biaoqing_focuse_btn:
			biaoqingBtn.setVisibility(View.VISIBLE);
			MyImageInfo_bottom.setVisibility(View.GONE);
			biaoqingfocuseBtn.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			page_select.setVisibility(View.GONE);
			bottom.setVisibility(View.GONE);
			InputMethodManager systemService = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			systemService.showSoftInput(commentContent, 0);
			break;
		case R.id.MyImageInfo_Release:
			if (NetWorkUtil.isNetworkAvailable(context)) {
				// ".png" in the typed text is replaced by ".gif" before sending.
				pContent = commentContent.getText().toString().replace(".png", ".gif");
				
				if (pContent.length() > 0) {
					// The button stays unclickable until the commenting thread reports success or
					// failure, which stops duplicate posts while the request is in flight.
					commentBtn.setClickable(false);
					progressShow("数据提交中...");
					new Thread(commentForumRunnable).start();
				} else {
					showToast("评论内容不能为空");
				}
			} else {
				showToast("网络无连接");
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.praise: //赞的功能
			new Thread(praiseRunnable).start();
			break;

		}

	}
	
	//发布帖子评论
	Runnable commentForumRunnable = new Runnable() {
			
		@Override
		public void run() {
			String url =DataConstant.HttpUrl+"SystemInfo/AddReplyQuote";
			String result = NetworkTool.postDataClient(url, jsonData());
			System.out.println("发表评论："+result);
			// Success is judged only by the response containing "true". A null or any other
			// response counts as failure.
			if(result!=null&&result.contains("true")){
				myHandler.sendEmptyMessage(FORUM_RELEASE_COMMENT_OK);
			}else{
				myHandler.sendEmptyMessage(FORUM_RELEASE_COMMENT_ERR);
			}
		}
	};
	
	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView,
			boolean isRefresh) {
		if(isRefresh){
			new Thread(downRefreshRunnable).start();
		}else{
			new Thread(loadMoreRunnable).start();
		}
		return false;
	}
	
	/**
	 * Builds the POST body from the current user's preferences and the reply state. isAy is always
	 * 0. If a put fails, the exception is printed and the partly filled object is still returned
	 * as JSON text.
	 */
	public String jsonData(){
		JSONObject object = new JSONObject();
		try {
			object.put("guid",forumGuid );
			object.put("content", pContent);
			object.put("isAy", 0);
			object.put("userGuid",sp.getGuid());
			object.put("userName", sp.getName());
			object.put("userSchool", sp.getSchGuid());
			object.put("reviewGuid",reviewGuid);
			
			object.put("isReplyHost", isReplyHost);//1,回复的是题主,而不是评论,0 不是题主
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return String.valueOf(object);
	}
	
	/**
	 * 点赞
	 */
	Runnable praiseRunnable = new Runnable() {
		
		@Override
		public void run() {
			String url = DataConstant.HttpUrl+"SystemInfo/PraiseTopic/"+forumGuid+"/"+sp.getGuid();
			String result = NetworkTool.getContent(url);
			if(result != null){
				// The checks run in order OK, ERR, HAS. A response that contains none of them, or
				// a null response, sends no message, so the user sees nothing.
				if(result.contains("OK")){
					myHandler.sendEmptyMessage(FORUM_PRAISE_OK);
				}else if(result.contains("ERR")){
					myHandler.sendEmptyMessage(FORUM_PRAISE_ERR);
				}else if(result.contains("HAS")){
					myHandler.sendEmptyMessage(FORUM_PRAISE_HAS);
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// removeCallbacksAndMessages(null) drops any queued result messages. The destroyed flag
		// covers messages that threads still running post later.
		destroyed = true;
		myHandler.removeCallbacksAndMessages(null);
		myHandler.removeCallbacks(commentForumRunnable);
		myHandler.removeCallbacks(downRefreshRunnable);
		myHandler.removeCallbacks(getForumCommentRunnable);
		myHandler.removeCallbacks(getForumDetailRunnable);
		myHandler.removeCallbacks(loadMoreRunnable);
		myHandler.removeCallbacks(praiseRunnable);
		super.onDestroy();
	}
	
	public void imgComment() {	
		// ===================表情===================
    	bottom = (LinearLayout) findViewById(R.id.MyImageInfo_bottom);
    	commentContent =  (EditText) findViewById(R.id.MyImageInfo_sendmessage);
    	commentBtn = (Button) findViewById(R.id.MyImageInfo_Release);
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
    	commentBtn.setOnClickListener(this);
    	// Touching the text box forces the keyboard open and, if it opens, hides the emoji panel.
    	// Returning false lets the EditText still handle the touch, for example to place the
    	// cursor.
    	commentContent.setOnTouchListener(new OnTouchListener() {

    		@Override
    		public boolean onTouch(View view, MotionEvent event) {
    			InputMethodManager systemService = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
    			boolean showSoftInput = systemService.showSoftInput(view,
    					InputMethodManager.SHOW_FORCED);
    			
    			if (showSoftInput) {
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

    	// 全部表情显示
    	LayoutInflater inflater = LayoutInflater.from(this);
    	grids = new ArrayList<GridView>();
    	gView1 = (GridView) inflater.inflate(R.layout.grid1, null);

    	List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
    	// The first page shows the first 24 emoji. Its adapter and click handler are set here, and
    	// pages two to six are passed to ExpressionViewPageChangeListener.
    	for (int i = 0; i < 24; i++) {
    		Map<String, Object> listItem = new HashMap<String, Object>();
    		listItem.put("image", Expressions.expressionImgs[i]);
    		listItems.add(listItem);
    	}

    	SimpleAdapter simpleAdapter = new SimpleAdapter(context, listItems,
    			R.layout.singleexpression, new String[] { "image" },
    			new int[] { R.id.image });
    	gView1.setAdapter(simpleAdapter);
    	gView1.setSelector(new ColorDrawable(Color.TRANSPARENT));

    	gView1.setOnItemClickListener(new OnItemClickListener() {

    		@Override
    		public void onItemClick(AdapterView<?> parent, // The AdapterView where
    													// the click happened
    					View view, // The view within the AdapterView that was
    								// clicked
    					int position, // The position of the view in the adapter
    					long id// The row id of the item that was clicked
    			) {

    			Bitmap bitmap;

    			// Picks the emoji image for the tapped cell and inserts it as an ImageSpan over
    			// its name with the first and last characters removed. For a name of length 6, the
    			// 4 remaining characters are inserted and the span covers 0 to 4, so the whole
    			// insert shows as the picture.
    			bitmap = BitmapFactory.decodeResource(getResources(),
    					Expressions.expressionImgs[position
    							% Expressions.expressionImgs.length]);
    			ImageSpan imageSpan = new ImageSpan(context, bitmap);
    			SpannableString spannableString = new SpannableString(
    					Expressions.expressionImgNames[position].substring(1,
    							Expressions.expressionImgNames[position].length() - 1));
    			spannableString.setSpan(imageSpan, 0, Expressions.expressionImgNames[position]
    					.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    			commentContent.append(spannableString);
    		}
    	});
    	// 分页显示 共6页
    	grids.add(gView1);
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
    	// The grids themselves are the page keys: instantiateItem adds the grid and returns it,
    	// which is why isViewFromObject can compare by identity.
    	PagerAdapter mPagerAdapter = new PagerAdapter() {

    		@Override
    		public boolean isViewFromObject(View view, Object object) {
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
    	viewPager.setOnPageChangeListener(new ExpressionViewPageChangeListener(
    			context, commentContent, page0, page1, page2, page3, page4, page5,
    			gView2, gView3, gView4, gView5, gView6));
    	// ===================表情===================
    }

	public void hideSoftInput() {
		// Uses the text box's window token, so it can only hide the keyboard while that view is
		// attached to a window.
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commentContent.getWindowToken(), 0);
	}

}
