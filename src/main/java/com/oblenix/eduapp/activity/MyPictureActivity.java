/*
 * Shows the user's photo albums in a pull-to-refresh grid, fetching pages of ten from the server
 * on background threads or falling back to the local album table when offline. Worker runnables
 * fetch JSON, and parseAlbumData fills the shared albums list and the local table and posts
 * message codes to myHandler, which builds or updates the adapter on the UI thread. A long press
 * opens a list dialog whose choice returns as a broadcast, and the receiver then confirms a delete
 * or opens the edit screen. A separate fetch fills parallel title and guid arrays that are handed
 * to the upload screen. The receiver is registered once in onResume and unregistered in onDestroy.
 */
package com.oblenix.eduapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.adapter.MyPictureAdapter;
import com.oblenix.eduapp.db.ClassAlbumDB;
import com.oblenix.eduapp.db.PhotoAlbumDB;
import com.oblenix.eduapp.entity.ClassAlbum;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Calculation;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.LogUtil;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.PullToRefreshBase;
import com.oblenix.eduapp.util.PullToRefreshGridView;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的相册
 * 
 */
public class MyPictureActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {
	/**
	 * Class of this activity, written to Constant.ACTIVITYNAME in onPause.
	 */
	private Class ACTIVITY_TAG = getClass();
	private PullToRefreshGridView mPullRefreshGridView;
	private AbsListView GirdView;
	private Button btn_back;
	private SharePreferenceUtil sp;
	private MyPictureAdapter adapter;
	/**
	 * Shared between worker threads, which rebuild it in parseAlbumData, and the handler, which
	 * hands it to the adapter.
	 */
	private List<ClassAlbum> albums;
	private TextView NewAlbum, UpLoadPic,waitUploadNum;
	private LinearLayout MyPicBottomLayout,waitUploadLayout;
	/**
	 * Filled by the last long press and read later by the broadcast receiver when the dialog
	 * choice arrives.
	 */
	private String ItemGuid, Title,Url,Content;
	private String prtGuid;
	/**
	 * Index i of TitleList and of ImageGuid comes from the same JSON element, so the two arrays
	 * stay parallel.
	 */
	private String[] TitleList;
	private String[] ImageGuid;
	private PhotoAlbumDB photoAlbumDB;
	private ClassAlbumDB classAlbumDB;
	/**
	 * Page offset for load-more, added to Constant.PAGEINDEX. It is reset to 1 on pull-to-refresh
	 * and in onDestroy.
	 */
	private int flag = 1;
	/**
	 * Written by parseAlbumData so that loadMoreRunnable advances flag only after a page parsed
	 * without error.
	 */
	private volatile boolean parseFailed;
	private int Limit;
	private String Flag = "MY_PICTURE_INFO";
	private int clickPosition;
	private static final int LOAD_ALBUM_OK = 101;
	private static final int LOAD_ALBUM_EMPTY = 102;
	private static final int ALBUM_REFRESH = 103;
	private static final int ALBUM_LOADING = 104;
	private static final int DEL_ALBUM_OK = 106;
	private static final int DEL_ALBUM_ERR = 107;
	private static final int LOAD_ALBUM_ERR = 108;
	private static final int REGETALBUM_OK=109;
	private static final int REGETALBUM_EMPTY=110;
	private static final int NETWORK_ERR=111;
	/**
	 * A value of 0 marks the first load, which toasts on an empty result. A value of 1 marks a
	 * reload after an upload or edit, which stays silent.
	 */
	private int refreshFlag=0;
	/**
	 * Passed to the album detail screen and reset to 0 after each item click.
	 */
	private int isUploadImg=0;
	private int reGetAlbum=0;
	private String mFlag="";
	/**
	 * Makes onResume register the receiver only once, which matches the single unregister in
	 * onDestroy.
	 */
	private boolean receiverRegistered = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypicture);
		sp = getSharePreferenceUtil();
		// initView must run first because initData sets the adapter on GirdView.
		initView();
		initData();
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		mPullRefreshGridView = (PullToRefreshGridView) this
				.findViewById(R.id.MyPicView);
		// Listeners and the adapter attach to this inner grid, not to the pull-to-refresh wrapper.
		GirdView = mPullRefreshGridView.getRefreshableView();
		NewAlbum = (TextView) findViewById(R.id.NewAlbum);
		UpLoadPic = (TextView) findViewById(R.id.UpLoadPic);
		waitUploadNum=(TextView) findViewById(R.id.waitUploadNum);
		MyPicBottomLayout = (LinearLayout) findViewById(R.id.MyPicBottom);
		waitUploadLayout=(LinearLayout) findViewById(R.id.waitUploadLayout);

		UpLoadPic.setOnClickListener(this);

		NewAlbum.setOnClickListener(this);
		GirdView.setOnItemLongClickListener(this);
		GirdView.setOnItemClickListener(this);
		mPullRefreshGridView.setOnRefreshListener(this);
		waitUploadLayout.setOnClickListener(this);
		
		//判断有没有需要上传的图片，有的话就显示等待上传文字说明
		if (Constant.imgList != null&&Constant.imgList.size()>0) {
			waitUploadLayout.setVisibility(View.VISIBLE);
			waitUploadNum.setText("  "+Constant.imgList.size()+"  ");
		}

		if (sp.getIsUpload() == 0) {
			MyPicBottomLayout.setVisibility(View.GONE);
		} else {
			MyPicBottomLayout.setVisibility(View.VISIBLE);
		}
		
		// This check runs after the getIsUpload() check, so a missing or read-only SD card also
		// hides the bottom bar.
		if(LogUtil.isSDExits()&&LogUtil.isSDCanWrite()){
			MyPicBottomLayout.setVisibility(sp.getIsUpload() == 0 ? View.GONE : View.VISIBLE);
		}else{
			showToastLong("SD卡不可用，传照片等功能不能正常使用");
			MyPicBottomLayout.setVisibility(View.GONE);
		}
	}

	/** 初始化数据 */
	private void initData() {
		photoAlbumDB = new PhotoAlbumDB(context);
		classAlbumDB = new ClassAlbumDB(context);

		// On Wi-Fi it always fetches. On mobile data it fetches if Constant.refreshMyAlbum is 1,
		// otherwise it shows the cached table and fetches only when the cache is empty. Offline it
		// shows the cache only.
		if (NetWorkUtil.isNetworkAvailable(context)) {
			if(NetWorkUtil.isWifi(context)){
				refreshFlag=0;
				new Thread(getListViewContent).start();
			}else{
				if (Constant.refreshMyAlbum == 1) {
					refreshFlag=0;
					new Thread(getListViewContent).start();
				} else {
					albums = photoAlbumDB.getAll();
					if (albums != null && albums.size() > 0) {
						adapter = new MyPictureAdapter(context, albums);
						GirdView.setAdapter(adapter);
					}else{
						refreshFlag=0;
						new Thread(getListViewContent).start();
					}
				}
			}
		}else{
			showToast("网络无连接");
			albums = photoAlbumDB.getAll();
			if (albums != null && albums.size() > 0) {
				adapter = new MyPictureAdapter(context, albums);
				GirdView.setAdapter(adapter);
			}
		} 
		// Runs on every start. A failed response is ignored, which leaves TitleList and ImageGuid
		// null.
		new Thread(getMyAlbumRunnable).start();
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and all adapter
	 * changes happen on the UI thread.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_ALBUM_OK:
				progressDismiss();
				if (albums != null) {
					// The adapter is created on the first successful load; later loads only swap
					// its list through setMList.
					if (adapter == null) {
						adapter = new MyPictureAdapter(context,
								albums);
						GirdView.setAdapter(adapter);
					} else {
						adapter.setMList(albums);
					}
				}
				break;
			case LOAD_ALBUM_ERR:
				progressDismiss();
				showToast("数据请求失败，请稍后重试");
				break;
			case LOAD_ALBUM_EMPTY:
				// Only the first load reports an empty result.
				if(refreshFlag==0){
					showToast("暂无数据");	
				}
				break;
			case ALBUM_REFRESH:
				if (albums != null) {
					if (adapter != null) {
						adapter.setMList(albums);
					} else {
						adapter = new MyPictureAdapter(context,
								albums);
						GirdView.setAdapter(adapter);
					}
				}
				mPullRefreshGridView.onRefreshComplete();
				break;
			case ALBUM_LOADING:
				if (adapter != null) {
					// Constant.Num holds the server's Total from the last parse. For example, with
					// a Total of 25 and 25 items already shown, this toasts instead of updating.
					if (adapter.getCount() >= Constant.Num) {
						showToast("没有更多数据");	
					}  else {
						adapter.setMList(albums);
					}
				} else if (albums != null) {
					adapter = new MyPictureAdapter(context,
							albums);
					GirdView.setAdapter(adapter);
				}
				mPullRefreshGridView.onRefreshComplete();
				break;
			case DEL_ALBUM_OK:
				// The local row and list entry are removed only after the server confirms, using
				// the position and guid saved at the long press.
				photoAlbumDB.deleteBy(ItemGuid);
				albums.remove(clickPosition);
				adapter.notifyDataSetChanged();
				showToast("删除成功");
				// Marks the class album view as needing a reload.
				Constant.refreshClassAlbum = 1;
				break;
			case DEL_ALBUM_ERR:
				showToast("删除失败，请稍后重试");
				break;
			case REGETALBUM_OK: 
				reGetAlbum=0;
				Intent uploadIntent = new Intent(getApplicationContext(),
						UpLoadImageActivity.class);
				uploadIntent.putExtra("TitleList", TitleList);					
				uploadIntent.putExtra("ImageGuid", ImageGuid);
				// Request code 1; a result code of 1 from this screen triggers a reload in
				// onActivityResult.
				startActivityForResult(uploadIntent, 1);
				break;
			case REGETALBUM_EMPTY: 
				showToast("暂无相册，请新建相册");			
				break;
			case NETWORK_ERR: 
				// Connectivity is checked again to pick the message. onRefreshComplete also runs
				// on failure so the pull indicator stops.
				if(NetWorkUtil.isNetworkAvailable(context)){
					showToast("数据请求失败，稍后重试");
				}else{
					showToast("网络无连接");
				}
				mPullRefreshGridView.onRefreshComplete();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.waitUploadLayout://查看等待上传的图片
			Intent uploadDetailIntent=new Intent(Constant.UPLOADIMGDETAIL);
			sendBroadcast(uploadDetailIntent);
			break;
		case R.id.NewAlbum:
			Intent intent = new Intent(getApplicationContext(),
					MyPictureNewAlbum.class);
			intent.putExtra("FLAG", "NEWALBUM");
			intent.putExtra("AlbumFlag", "MyAlbum");
			startActivityForResult(intent, 1);
			break;
		case R.id.UpLoadPic:
			// Started without a result, so finishing an upload reaches this screen through the
			// action_uploadImgOk broadcast instead.
			if (NetWorkUtil.isNetworkAvailable(context)) {
				Intent intentImg = new Intent(this, ImgFileListActivity.class);
				startActivity(intentImg);
			}else{
				showToast("网络无连接");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opened for result so that a result code of 1 reloads the grid.
		Intent intent = new Intent(this, MyPictureInfo.class);
		intent.putExtra("ItemGuid", adapter.getItem(position).getAlbumGuid());
		intent.putExtra("Title", adapter.getItem(position).getTitle());
		intent.putExtra("Flag", Flag);
		intent.putExtra("isUploadImg", isUploadImg);
		startActivityForResult(intent, 1);
		isUploadImg = 0;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// These values are saved because the dialog choice arrives later as a broadcast, not as a
		// return value.
		clickPosition = position;
		ItemGuid = adapter.getItem(position).getAlbumGuid();		
		Title = adapter.getItem(position).getTitle();	
		Limit = adapter.getItem(position).getLimit();	
		Content = adapter.getItem(position).getContent();	
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();				
		Map<String, String> map = new HashMap<String, String>();
		map.put("item", "删除相册");		
		// Without upload rights only delete is listed, at position 0. Otherwise delete and edit
		// sit at positions 0 and 1, matching the receiver's switch.
		if (sp.getIsUpload() == 0) {
			items.add(map);
		} else {
			Map<String, String> map2 = new HashMap<String, String>();
			map2.put("item", "编辑相册");
			items.add(map);
			items.add(map2);
		}
		dialogList(items, Constant.MYPICTURE_Flag, view, context);
		// Returning true consumes the press so onItemClick does not also fire.
		return true;
	}

	Runnable getListViewContent = new Runnable() {
		@Override
		public void run() {
			// Requests page Constant.PAGEINDEX with a page size of 10 for the user's guid.
			String url = DataConstant.HttpUrl + DataConstant.GetMyAlbumList
							+ sp.getGuid() + "/" + Constant.PAGEINDEX + "/"
							+ 10;
			String result = NetworkTool.getContent(url);
			// A network failure is dropped silently here. With h_flag 0, parseAlbumData posts the
			// result message itself, and with i_flag 1 it replaces the list.
			if (result != null && !result.contains("NetWorkErr")) {
				parseAlbumData(result, 0, 1);
			}
		}
	};

	Runnable Del = new Runnable() {
		@Override
		public void run() {
			String result = NetworkTool.executeGet(Url);
			// Success is judged by the body containing "true" anywhere.
			if (result.contains("true")) {
				myHandler.sendEmptyMessage(DEL_ALBUM_OK);
			} else {
				myHandler.sendEmptyMessage(DEL_ALBUM_ERR);
			}
		}
	};

	/** 解析Json数据 **/
	public void parseAlbumData(String result, int h_flag, int i_flag) {
		// Cleared at the start so an earlier failure does not block the next page.
		parseFailed = false;
		if (albums == null) {
			albums = new ArrayList<ClassAlbum>();
		}
		List<ClassAlbum> parsed = new ArrayList<ClassAlbum>();
		JSONObject job;
		try {
			job = new JSONObject(result);
			JSONArray array = new JSONArray(job.getString("Rows"));
			int num = Integer.parseInt(job.getString("Total"));
			// Stored before the rows are read; the ALBUM_LOADING case compares the adapter count
			// against it.
			Constant.Num = num;
			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					ClassAlbum album = new ClassAlbum();
					JSONObject mJob = new JSONObject(array.getString(i));
					album.setBookFace(mJob.getString("bookface"));
					album.setContent(mJob.getString("content"));
					album.setAlbumGuid(mJob.getString("guid"));
					album.setTitle(mJob.getString("title"));
					album.setLimit(mJob.getInt("limit"));
					album.setName(mJob.getString("name"));
					album.setIsVisible(mJob.getInt("isvisible"));
					album.setPrtGuid(mJob.getString("prtGuid"));
					parsed.add(album);
					photoAlbumDB.insertAlbum(album);
				}
				if (i_flag == 1) {
					albums.clear();
				}
				albums.addAll(parsed);
				if (h_flag == 0) {
					myHandler.sendEmptyMessage(LOAD_ALBUM_OK);
				}
			} else {
				// With i_flag 1, an empty page empties the grid, so deleting the last album shows
				// nothing.
				if (i_flag == 1) {
					albums.clear();
				}
				if (h_flag == 0) {
					myHandler.sendEmptyMessage(LOAD_ALBUM_EMPTY);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			parseFailed = true;
			// Sent whatever h_flag is, so after a refresh the handler can get both this and the
			// caller's own message.
			myHandler.sendEmptyMessage(LOAD_ALBUM_ERR);
		}
	}

	/** 刷新加载数据 **/
	Runnable pullToRefreshRunnable = new Runnable() {
		public void run() {
			Calculation.calculate(2);
			String url = DataConstant.HttpUrl + DataConstant.GetMyAlbumList
					+ sp.getGuid() + "/" + Constant.PAGEINDEX + "/"
					+ 10;
			String jsonData = NetworkTool.getContent(url);
			if (jsonData == null || jsonData.contains("NetWorkErr")) {
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}else{			
				// Replaces the list, then flag goes back to 1 so the next load-more asks for the
				// page after PAGEINDEX.
				parseAlbumData(jsonData, 1, 1);
				flag = 1;
				myHandler.sendEmptyMessage(ALBUM_REFRESH);
			}	
		}
	};

	/** 上拉加载更多数据 **/
	Runnable loadMoreRunnable = new Runnable() {
		@Override
		public void run() {
			Calculation.calculate(2);
			String url = DataConstant.HttpUrl + DataConstant.GetMyAlbumList
					+ sp.getGuid() + "/"
					+ (Constant.PAGEINDEX + flag) + "/" + 10;
			String jsonData = NetworkTool.getContent(url);
			if (jsonData == null || jsonData.contains("NetWorkErr")) {
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}else{
				// i_flag 0 appends the new page to the albums already shown.
				parseAlbumData(jsonData, 1, 0);
				if (!parseFailed) flag++;
				myHandler.sendEmptyMessage(ALBUM_LOADING);
			}		
		}
	};

	/**
	 * Registered without a Handler, so onReceive runs on the main thread. The three actions are
	 * checked one after another.
	 */
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			
			if(action.equals("action_uploadImgOk")){
				refreshFlag=1;
				// The table is cleared before the refetch because parsing only inserts, so removed
				// albums would otherwise linger.
				photoAlbumDB.delete();
				new Thread(getListViewContent).start();
			}
			
			if(action.equals(Constant.REFRESH_UPLOADIMG_NUM)){//接收上传图片广播，刷新上传图片数字
				int num=intent.getIntExtra("waitUploadNum", 0);
				if(num>0){
					waitUploadLayout.setVisibility(View.VISIBLE);
					waitUploadNum.setText("  "+num+"  ");
				}else{
					waitUploadLayout.setVisibility(View.GONE);
				}
			}
			
			if (action.equals(Constant.MYPICTURE_DIALOG_ITEM_CLICK_ACTION)) {
				// A missing extra gives -1 and is ignored.
				int itemPosition = intent.getIntExtra("itemPosition", -1);
				if (itemPosition > -1) {
					switch (itemPosition) {
					case 0:// 删除相册
						Url = DataConstant.HttpUrl
								+ DataConstant.DeleteAlbum + ItemGuid;
						// Del runs only if the user confirms the dialog.
						ToastUtil.showDialog(context, "确定删除吗？", Del,null);
						break;
					case 1:// 更新相册
						Intent mIntent = new Intent(MyPictureActivity.this,
								MyPictureNewAlbum.class);
						mIntent.putExtra("FLAG", "UPDATEALBUM");
						mIntent.putExtra("ItemGuid", ItemGuid);
						mIntent.putExtra("Title", Title);
						mIntent.putExtra("Limit", Limit);
						mIntent.putExtra("Content", Content);
						startActivityForResult(mIntent, 1);
						break;
					}
				}
			}
		}
	};

	@Override
	public void onRefresh(String mFlag) {
		this.mFlag=mFlag;
		// Any flag other than "PULL_TO_REFRESH" is treated as load-more.
		if (mFlag.equals("PULL_TO_REFRESH")) {
			System.out.println("我来下拉刷新");
			new Thread(pullToRefreshRunnable).start();
		} else {
			System.out.println("你来加载更多");
			new Thread(loadMoreRunnable).start();
		}
	}

	/** 注册广播 **/
	public void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.MYPICTURE_DIALOG_ITEM_CLICK_ACTION);
		filter.addAction("action_uploadImgOk");
		filter.addAction(Constant.REFRESH_UPLOADIMG_NUM);
		registerReceiver(broadcastReceiver, filter);
	}

	@Override
	protected void onResume() {
		/** 注册广播 **/
		if (!receiverRegistered) {
			registerBroadcast();
			receiverRegistered = true;
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		Constant.ACTIVITYNAME = ACTIVITY_TAG;
		super.onPause();
	}

	Runnable getMyAlbumRunnable = new Runnable() {
		@Override
		public void run() {
			// Uses getJsonData, not getContent, and expects a top-level JSON array.
			String url = DataConstant.HttpUrl + DataConstant.GetMyAllAlbum + sp.getGuid()+"/0";
			System.out.println("获取相册："+url);
			String result = NetworkTool.getJsonData(url);
			if (result != null && !result.contains("NetWorkErr")) {
				parseJsonData(result);
			}
		}
	};

	public void parseJsonData(String jsonData) {
		JSONObject job;
		try {
			JSONArray array = new JSONArray(jsonData);
			if (array.length() > 0) {
				// Both arrays restart empty on each non-empty response so old albums drop out; an
				// empty response keeps the previous arrays.
				TitleList = new String[0];
				ImageGuid = new String[0];
				for (int i = 0; i < array.length(); i++) {
					job = new JSONObject(array.get(i).toString());
					TitleList = insert(TitleList,
							job.getString("title"));
					ImageGuid = insert(ImageGuid,
							job.getString("guid"));
				}
				if(reGetAlbum==1){
					myHandler.sendEmptyMessage(REGETALBUM_OK);
				}
			} else {
				// Sent whatever reGetAlbum is, so having no albums also toasts on the first load.
				myHandler.sendEmptyMessage(REGETALBUM_EMPTY);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 给数组添加元素
	private static String[] insert(String[] arr, String str) {
		// Copies into an array one slot longer. Building n entries this way copies about n²/2
		// elements.
		int size = arr.length;
		String[] tmp = new String[size + 1];
		System.arraycopy(arr, 0, tmp, 0, size);
		tmp[size] = str;
		return tmp;
	}

	/** 上传照片返回结果刷新 **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 reloads; requestCode is not checked, so every screen opened with code
		// 1 can trigger it.
		switch (resultCode) {
		case 1:
			refreshFlag=1;
			photoAlbumDB.delete();
			new Thread(getListViewContent).start();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Resets shared static state so the next visit starts from the first page.
		Constant.albumPosition = 0;
		Constant.Num = 0;
		flag = 1;
		isUploadImg = 0;
		// Pairs with the one-time registration in onResume.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

}
