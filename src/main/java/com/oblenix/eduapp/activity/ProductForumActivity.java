/*
 * Shows a forum list filtered by product, with a row of product buttons built from the server. On
 * start a worker thread fetches the user's products, and the handler then builds the buttons and
 * starts the first page fetch. Each later fetch (a button tap, a pull-down refresh or a load-more)
 * runs a Runnable on a new thread, which posts parsing of the response back to myHandler. Parsing
 * fills forumList, stores the total row count in Constant.Num and sends a message code; the
 * handler case for that code updates the adapter and ends the list view's refresh or load-more
 * state. productGuid, tempUrl, flag and myFlag are shared between the button handlers and these
 * Runnables, and they decide which URL is requested and which message is sent.
 */
package com.oblenix.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.adapter.ProductForumAdapter;
import com.oblenix.eduapp.entity.ProductForum;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.DateFormatUtil;
import com.oblenix.eduapp.util.DynamicListView;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, refresh/more and item-click listener, all wired up in initView.
 */
public class ProductForumActivity extends BaseActivity implements View.OnClickListener,DynamicListView.DynamicListViewListener,AdapterView.OnItemClickListener{

	private Button btn_back;//返回
	private Button btn_release;//发布
	private DynamicListView forumListView;//产品论坛列表
	private ProductForumAdapter forumAdapter;
	private List<ProductForum> forumList;
	private LinearLayout buttonLayout;
	
	/**
	 * Product filter placed in every forum URL; a tap on a product button replaces it with that
	 * product's guid.
	 */
	private String productGuid="00000000-0000-0000-0000-000000000000";
	private SharePreferenceUtil sp;
	/**
	 * Next page offset past Constant.PAGEINDEX for load-more. It is reset to 1 by a pull-down
	 * refresh or a product button and raised only after a successful load-more, so a failed request retries the same
	 * page.
	 */
	int flag=1;
	/**
	 * Stays 0 until a pull-down refresh succeeds, then 1 until a product button resets it; while
	 * it is 1, parseAllForumData sends FORUM_REFRESH instead of FORUM_OK, even after a load-more.
	 */
	int myFlag=0;
	
	private final static int USER_PRODUCT_OK=100;
	private final static int TOP_FORUM_OK=101;
	private final static int TOP_FORUM_EMPTY=102;
	private final static int FORUM_OK=103;
	private final static int FORUM_EMPTY=104;
	private final static int FORUM_ERR=105;
	private final static int FORUM_REFRESH=106;
	private final static int FORUM_LOADING=107;
	private final static int TOP_FORUM_ERR=108;
	private final static int NETWORK_ERR=109;
	private final static int USER_PRODUCT_ERR=110;
	private final static int USER_PRODUCT_EMPTY=111;
	
	/**
	 * Button entries in display order: the fixed 全部 and 我的 entries first, then one per server
	 * product; each button's tag is its index here.
	 */
	private List<Map<String,Object>> userProductList=new ArrayList<Map<String,Object>>();
	int topForumNum;
	/**
	 * Endpoint path for the forum list: the top-topic list by default, or the user's own list
	 * after the 我的 button.
	 */
	private String tempUrl;
	
	 /**
	  * Worker threads only send message codes and list parsing here. All progress, toast, adapter and list-view
	  * changes run in this handler.
	  */
	 Handler myHandler = new Handler() {   
	        public void handleMessage(Message msg) {   
	             switch (msg.what) {  
		           case FORUM_OK://更新论坛
		        	   progressDismiss();                        	 
		        	   if(forumAdapter==null){
		            		   // The adapter is created on the first successful load; later loads
		            		   // hand the new list to the existing adapter.
		            		   forumAdapter=new ProductForumAdapter(context, forumList,topForumNum);
		            		   forumListView.setAdapter(forumAdapter);
		           	   }else{
		           		   forumAdapter.setForumList(forumList,topForumNum);
		           	   }
		               break; 
		         case FORUM_ERR://请求失败
		        	 progressDismiss();
	        		 if(NetWorkUtil.isNetworkAvailable(context)){
	        			 showToast("数据请求失败，稍后重试");
	        		 }else{
	        			 showToast("网络无连接");        		
	        		 }
	        		 break;
		         case FORUM_EMPTY://无返回数据
		        	 progressDismiss();
		        	  showToast("暂无数据");
		        	  // Empties the rows of the previous product so an empty product shows no
		        	  // stale entries.
		        	  if (forumAdapter != null && forumList != null) {
	 						forumList.clear();
	 						forumAdapter.setForumList(forumList,topForumNum);
	 					}
		        	  forumListView.doneRefresh();
		        	  break;
		         case FORUM_LOADING://加载更多
		        	  if(forumAdapter!=null){
		        		  // Constant.Num holds the server's total row count from the last parse,
		        		  // so once the adapter holds that many rows no further page exists; e.g.
		        		  // a total of 23 with 23 rows shown gives the no-more toast.
		        		  if(forumAdapter.getCount()>=Constant.Num){
			            		showToast("没有更多数据");  
			            	}else{
			            		forumAdapter.setForumList(forumList,topForumNum);
			            	}
		        	  }else{
	            		   if(forumList!=null){
	            			   forumAdapter=new ProductForumAdapter(context, forumList,topForumNum);
	            		       forumListView.setAdapter(forumAdapter);
	            		   }
	            	   }                          	 
	            	   // Ends the load-more state in every branch, including when no adapter could
	            	   // be made.
	            	   forumListView.doneMore();
	           
		              break; 
		         case FORUM_REFRESH://下拉刷新
		        	  
	         		  if(forumAdapter!=null){
	         			 forumAdapter.setForumList(forumList,topForumNum);
	         		  }else{
	         			  if(forumList!=null){
	         				 forumAdapter=new ProductForumAdapter(context, forumList,topForumNum);
	            		     forumListView.setAdapter(forumAdapter);  
	         			  }
	         		  }
	            	   forumListView.doneRefresh();
	                   break;
		         // Both refresh and load-more failures send this code, so both list view states
		         // are ended.
		         case NETWORK_ERR:
		        	  if(NetWorkUtil.isNetworkAvailable(context)){
	        			 	showToast("数据请求失败，稍后重试");
	        		  }else{
	        			        showToast("网络无连接");        		
	        		  }
		        	  forumListView.doneRefresh();
	            	  forumListView.doneMore();
		              break;    
		         case USER_PRODUCT_OK:
		        	  createButton();		        	 
		        	  // The first load after the buttons appear uses the top-topic list.
		        	  tempUrl="SystemInfo/GetTopicListWithTop/";
		        	  new Thread(allForumWithTopRunnable).start();
		        	  break; 
		         case USER_PRODUCT_ERR:
		        	  progressDismiss();
		        	  showToast("加载失败，请稍后重试");
		              break;
		         case USER_PRODUCT_EMPTY:
			           progressDismiss();
			           showToast("暂无数据");
			           break;         
		         default:
		              break;        
	            }
	        };   
	    };
	
	@Override   
    protected void onCreate(Bundle savedInstanceState) {   
         
        super.onCreate(savedInstanceState);   
        setContentView(R.layout.activity_productforum);   
        initView(); 
        initData();
        
	}
	
	public void initView(){
		btn_back=(Button) findViewById(R.id.btn_back);
		btn_release=(Button) findViewById(R.id.btn_release);
		buttonLayout=(LinearLayout) findViewById(R.id.buttonLayout);
		forumListView=(DynamicListView) findViewById(R.id.forumListView);	
		
		btn_back.setOnClickListener(this);//返回
		btn_release.setOnClickListener(this);//发布
		forumListView.setDoMoreWhenBottom(false);
		forumListView.setOnRefreshListener(this);
		forumListView.setOnMoreListener(this);
		forumListView.setOnItemClickListener(this);
	}
	
	public void onClick(View v) {
		switch(v.getId()){
	      case R.id.btn_back://返回   
		          finish();
	              break; 
	      case R.id.btn_release://发布
		          Intent releaseIntent=new Intent(context,ProductForumReleaseActivity.class);		         	             
	              startActivity(releaseIntent);
	              break;
	     default:
	            	 break;
	      }
	}
	
	public void initData(){
		sp=getSharePreferenceUtil();	
		
		// Without a connection nothing is requested and no buttons are built.
		if(NetWorkUtil.isNetworkAvailable(context)){//网络请求
			progressShow("加载中...");
			 new Thread(getUserProductRunnable).start(); //获取成功后加载第一页数据
		}else{
			showToast("网络无连接");
		}			
	}
	/**
	 *用户拥有产品请求线程
	 */
	Runnable getUserProductRunnable=new Runnable(){
		public void run(){
			String url=DataConstant.HttpUrl+"SystemInfo/GetBBSUserProducts";			
			String result=NetworkTool.getContent(url);
			System.out.println("非超管权限产品："+result);
			// A null result, or one containing NetWorkErr, counts as a failed request; a
			// zero-length body counts as no products.
			if(result!=null && !result.contains("NetWorkErr")){
				if(result.length()>0){
					// Parses on this worker thread; parseJsonData then sends USER_PRODUCT_OK so
					// the buttons are built on the handler's thread.
					parseJsonData(result);
				}else{
					myHandler.sendEmptyMessage(USER_PRODUCT_EMPTY);
				}
			}else{
				myHandler.sendEmptyMessage(USER_PRODUCT_ERR);
			}
		}
	};
	/**
	 * 下载论坛(包括置顶帖)请求线程
	 */
	Runnable allForumWithTopRunnable=new Runnable(){
		public void run(){			
			// The URL is HttpUrl + endpoint + user guid / product guid / null / page / 10, so it
			// asks for page Constant.PAGEINDEX with 10 rows.
			String url=DataConstant.HttpUrl+tempUrl+sp.getGuid()+"/"+productGuid+"/null/"+
					Constant.PAGEINDEX+"/10";
			String jsonData=NetworkTool.getContent(url);
			System.out.println("jsonData============="+jsonData);
			
			if(jsonData!=null && !jsonData.contains("NetWorkErr")){				
				final String data=jsonData;
				// Parsing is posted to myHandler so forumList is replaced only on the handler's
				// thread, where the adapter reads it.
				myHandler.post(new Runnable(){
					public void run(){
						parseAllForumData(data,0,0);
					}
				});
				
			}else{//请求数据失败
				myHandler.sendEmptyMessage(FORUM_ERR);
			}
		}
	};
	
	/**
	 * 下拉刷新线程
	 */
	Runnable downRefreshRunnable=new Runnable(){
		public void run(){			
			String url=DataConstant.HttpUrl+tempUrl+sp.getGuid()+"/"+productGuid+"/null/"+
					Constant.PAGEINDEX+"/10";			
			String result=NetworkTool.getContent(url);
			
			if(result!=null && !result.contains("NetWorkErr")){
				// These are set only after a successful response, so a failed refresh keeps the
				// current paging.
				flag=1;
				myFlag=1;
				final String data=result;
				myHandler.post(new Runnable(){
					public void run(){
						// pageFlag 0 replaces forumList with the first page.
						parseAllForumData(data,0,1);
					}
				});
			}else{//网络错误
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};
	
	/**
	 * 上拉加载更多线程
	 */
	Runnable loadMoreRunnable=new Runnable(){
		public void run(){			
			String url=DataConstant.HttpUrl+tempUrl+sp.getGuid()+"/"+productGuid+"/null/"+
					(Constant.PAGEINDEX+flag)+"/10";
			String jsonData=NetworkTool.getContent(url);
			
			if(jsonData!=null && !jsonData.contains("NetWorkErr")){				
				final String data=jsonData;
				myHandler.post(new Runnable(){
					public void run(){
						parseAllForumData(data,1,0);
					}
				});
				// The posted parse is queued ahead of FORUM_LOADING, so the handler appends the
				// new page before it checks the count.
				flag++;
				myHandler.sendEmptyMessage(FORUM_LOADING);
			}else{//请求数据失败
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};
	/**
	 * 解析普通论坛数据
	 */
	public void parseAllForumData(String data,int pageFlag,int initFlag){
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(data);
			// Rows holds this page; Total, the count over all pages, is kept in Constant.Num for
			// the load-more check.
			JSONArray array=new JSONArray(jsonObject.get("Rows").toString());			
			Constant.Num=Integer.parseInt(jsonObject.get("Total").toString());//数据总条数
			if(array.length()>0){
				
				// pageFlag 0 (first load, refresh or button) starts a new list; pageFlag 1 appends
				// to the current one.
				if(pageFlag==0){
					forumList=new ArrayList<ProductForum>();
				}
				for(int i=0;i<array.length();i++){
					JSONObject job=new JSONObject(array.getString(i));
					String productName=job.getString("productName");//产品版本名称
					String catagoryName=job.getString("catagoryName");//所属模块
					String guid=job.getString("guid");//帖子guid
					String title=job.getString("title");//标题
					String content=job.getString("content");//摘要					
					String head=job.getString("head");//头像
					int isAnonymous=job.getInt("isAnonymous");//是否匿名
					int isFine=job.getInt("isFine");//是否精华
					int isTop=job.getInt("isTop");//是否置顶
					String userName=job.getString("userName");//发帖人姓名
					String time=DateFormatUtil.parseDate(job.getString("time")); //发帖时间
					int replyTimes=job.getInt("replyTimes");//回复数
					int viewTimes=job.getInt("viewTimes");//浏览数
					int state=job.getInt("state");//状态
					int praiseTimes=job.getInt("praiseTimes");//点赞次数
					int points=job.getInt("points");//积分
					String reward=job.getString("reward");//悬赏值
					String money=job.getString("money");//红包数量
					String firstImg=job.getString("firstImg");//第一张图片
					int type=1;//普通帖
					
					ProductForum pForum=new ProductForum(guid,productName,catagoryName,title,content,head,isAnonymous,
							           isFine,isTop,userName,time,replyTimes,viewTimes,state,praiseTimes,points,
							           reward,money,type,firstImg);					
					
					forumList.add(pForum);//普通帖
				}			
				
				// Load-more pages send nothing here unless myFlag is 1, because loadMoreRunnable
				// sends FORUM_LOADING itself.
				if(myFlag==0){
					if(pageFlag==0){
						myHandler.sendEmptyMessage(FORUM_OK);
					}
				}else{
					myHandler.sendEmptyMessage(FORUM_REFRESH);
				}
			}else{
				// An empty page during load-more sends nothing here, and FORUM_LOADING still
				// follows from loadMoreRunnable.
				if(pageFlag==0){
					myHandler.sendEmptyMessage(FORUM_EMPTY);
				}
			}			
		} catch (JSONException e) {			
		    e.printStackTrace();
		}		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		switch(parent.getId()){
		  case R.id.forumListView:
			    Intent intent=new Intent(context,ProductForumDetailActivity.class);					
		    	// The adapter index is the list position minus one; e.g. tapping position 3 opens
		    	// adapter item 2.
		    	intent.putExtra("forumGuid",forumAdapter.getItem(position-1).getGuid());	    		
		    	startActivity(intent);
			  break;
			default:
				  break;
		}
	}

	/**
	 * 刷新或者加载更多
	 */
	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView, boolean b) {
		// b is true for a pull-down refresh and false for a load-more; each starts its own thread.
		if (b) {
			new Thread(downRefreshRunnable).start();
		} else {
			new Thread(loadMoreRunnable).start();
		}
		return false;
	}
	
	public void parseJsonData(String data){
		JSONArray array;		
		try {
			array = new JSONArray(data);
			// Two fixed entries lead the list. Both carry the same guid, so the 我的 entry is told
			// apart by its name when clicked.
			Map<String,Object> map=new HashMap<String,Object>();
			map.put("guid","00000000-0000-0000-0000-000000000000");
			map.put("name","全部");
			
			Map<String,Object> myMap=new HashMap<String,Object>();
			myMap.put("guid","00000000-0000-0000-0000-000000000000");
			myMap.put("name","我的");
			
			userProductList.add(map);
			userProductList.add(myMap);
			
			if(array.length()>0){							
				for(int i=0;i<array.length();i++){
				   JSONObject job=new JSONObject(array.getString(i));
				   Map<String,Object> map1=new HashMap<String,Object>();
				       map1.put("guid", job.getString("guid"));
					   map1.put("name", job.getString("name")); 
					   userProductList.add(map1);
				}			
			}		
			// Sent even when the array is empty, so the two fixed buttons still appear and the
			// first forum fetch starts.
			myHandler.sendEmptyMessage(USER_PRODUCT_OK);
		} catch (JSONException e) {			
			e.printStackTrace();
		}		
	}
	
	public void  createButton(){
		
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		int width = dm.widthPixels; 
		int heightPixels = dm.heightPixels;
		
		
		int num=userProductList.size();
		Button Btn[]=new Button[num];
		// j is the row index; it becomes 0 at the first button and rises at every fourth, which
		// gives four buttons per row.
		int i,j=-1;
		for(i=0;i<num;i++){			
			Btn[i]=new Button(ProductForumActivity.this);
			Btn[i].setId(2000+i);
			Btn[i].setText(userProductList.get(i).get("name").toString());
			Btn[i].setTextColor(getResources().getColor(R.color.white));
			Btn[i].setBackgroundResource(R.drawable.blue);  			
			
			android.widget.RelativeLayout.LayoutParams btParams=new android.widget.RelativeLayout.LayoutParams((width-50)/2,50);						
			if (i%4==0)  {j++;} 
		    //位置布局
			btParams.leftMargin=20+((width-50)/4+10)*(i%4);
			btParams.topMargin=40+55*j;
			btParams.width=RelativeLayout.LayoutParams.WRAP_CONTENT;
			btParams.height=RelativeLayout.LayoutParams.WRAP_CONTENT;
			buttonLayout.addView(Btn[i],btParams);				
		}
		
	    for(int k=0;k<=Btn.length-1;k++){
	    	// The tag lets the shared click code find this button's entry in userProductList.
	    	Btn[k].setTag(k);
		    Btn[k].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					// Clears the shown rows at once so the old product's posts don't stay visible
					// while the new request runs.
					if(forumList!=null){//清空列表数据
						forumList.clear();
						forumAdapter.notifyDataSetChanged();		 						
					}
					int index=(Integer) v.getTag();					
					productGuid=userProductList.get(index).get("guid").toString();
					// The 我的 entry switches to the user's own topic list; every other button uses
					// the top-topic list.
					if((userProductList.get(index).get("name")).equals("我的")){
						tempUrl="SystemInfo/GetMyTopicList/";
					}else{
						tempUrl="SystemInfo/GetTopicListWithTop/";
					}	
					// A product switch starts fresh paging and makes the next parse send FORUM_OK
					// rather than FORUM_REFRESH.
					myFlag=0;					
					flag=1;
					progressShow("加载中...");
					new Thread(allForumWithTopRunnable).start();			
				}
			}); 	   	
	    }	
	}
}
