/*
 * Shows a class's photo albums in a pull-to-refresh grid, filled either from the local album table
 * or from a paged server query run on a worker thread. Worker code maps each album to a field map,
 * keeps only visible ones, stores them in the table and posts a message code to myHandler, which
 * merges the staged LoadViewData into listViewContent and rebuilds or notifies the adapter on the
 * main thread. Load-more requests page Constant.PAGEINDEX+flag, where flag is reset by pull-down
 * and after a new album is created. Role 4 users can long-press to hide an album over HTTP, and a
 * broadcast receiver tracks pending and finished uploads.
 */
package com.oblenix.eduapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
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
import com.oblenix.eduapp.adapter.ClassAlbumAdapter;
import com.oblenix.eduapp.dao.Impl.ReceiveJsonDataImp;
import com.oblenix.eduapp.db.ClassAlbumDB;
import com.oblenix.eduapp.entity.ClassAlbum;
import com.oblenix.eduapp.network.NetworkTool;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级成员相册
 * 
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class ClassAlbumActivity extends BaseActivity implements View.OnClickListener ,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener ,PullToRefreshBase.OnRefreshListener{
	// Written to the shared Constant.ACTIVITYNAME each time this activity pauses.
	private Class ACTIVITY_TAG = getClass();
	// Bundle keys read in onRestoreInstanceState for pauseOnScroll and pauseOnFling.
	private static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	private static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
	// Message codes handled by myHandler; they differ from the literal 2 that the handler also
	// accepts.
	private static final int LOAD_ALBUM_OK=0X65;  //加载班级相册成功 
	private static final int LOAD_ALBUM_EMPTY=0X66;  //加载班级相册为空
	private static final int LOAD_MORE_ALBUM_OK=0X67;// 加载更多班级相册成功
	private static final int DEL_ALBUM_OK=0X68;  //隐藏相册成功
	private static final int DEL_ALBUM_ERR=0X69;  //隐藏相册失败
	
	private Button btn_back;
	private String Url, ClassGuid, UserGuid,Title;
	private TextView NewAlbum,uploadPic;
	// Parallel arrays filled by parseJsonData: index i of each comes from the same JSON entry.
	private String[] TitleList,ImageGuid;
	private int RoleType;
	private HashMap<String, Object> hm;
	// Set by a long press and read later by Del and by the DEL_ALBUM_OK branch, so only one hide
	// can be pending at a time.
	private int ItemPosition;
	private String ItemGuid;
	private List<ClassAlbum> albums;
	// Staging list filled by GetData off the main thread and emptied once the handler merges it
	// into listViewContent.
	private List<HashMap<String, Object>> LoadViewData;
	// Backing list handed to every ClassAlbumAdapter built here, so changes to it show after
	// notify or setAdapter.
	private List<HashMap<String, Object>> listViewContent = new ArrayList<HashMap<String, Object>>();
	private AbsListView GirdView;
	private PullToRefreshGridView pullRefGridView;
	private ClassAlbumAdapter adapter;
	private SharePreferenceUtil sp=null;
	private ClassAlbumDB classAlbumDB;
	private ReceiveJsonDataImp rjdi;
	// Page offset for GetDataTask: the first load uses PAGEINDEX, so starting at 1 makes the first
	// load-more fetch PAGEINDEX+1, after which flag becomes 2; pull-down sets it to 0, fetches
	// PAGEINDEX again and leaves it at 1.
	private int flag=1;
	private LinearLayout MyPicBottom,waitUploadLayout;
	private TextView waitUploadNum;
	private String Flag="CLASS_ALBUM";
	// Becomes 1 after an upload-finished broadcast and is passed to the detail page.
	private int isUploadImg=0;
	// Last refresh mode from onRefresh; the LOAD_ALBUM_OK branch clears the list first only when
	// it is PULL_TO_REFRESH.
	private String mFlag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classalbum);
		sp=getSharePreferenceUtil();
		// Registered here and unregistered in onDestroy, so both happen once per activity
		// instance.
		registerBroadcast();
		// initView must run before initData, which may set an adapter on GirdView right away.
		this.initView();
		this.initData();
		
	}

	public void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		MyPicBottom = (LinearLayout) findViewById(R.id.MyPicBottom);
		waitUploadLayout = (LinearLayout) findViewById(R.id.waitUploadLayout);
		waitUploadNum = (TextView) findViewById(R.id.waitUploadNum);
		NewAlbum = (TextView) findViewById(R.id.NewAlbum);
		uploadPic = (TextView) findViewById(R.id.uploadPic);
		btn_back.setOnClickListener(this);
		uploadPic.setOnClickListener(this);
		NewAlbum.setOnClickListener(this);
		waitUploadLayout.setOnClickListener(this);
		
		pullRefGridView = (PullToRefreshGridView) findViewById(R.id.ClassAlbumGridview);
		// Item listeners go on the grid inside the pull-to-refresh wrapper, not on the wrapper.
		GirdView = pullRefGridView.getRefreshableView();
		GirdView.setOnItemClickListener(this);
		//只有角色为4的用户才能使用长按隐藏功能
		if(sp.getRole()==4){
			GirdView.setOnItemLongClickListener(this);
		}
		// The bottom bar shows only for roles 4 or 6, with both space and upload flags nonzero and
		// a writable SD card.
		if(!(sp.getRole()==4 || sp.getRole()==6)){
			MyPicBottom.setVisibility(View.GONE);
		}else{
			if(sp.getIsSpace() != 0 && sp.getIsUpload() != 0){
				MyPicBottom.setVisibility(View.VISIBLE);
				if(LogUtil.isSDExits()&&LogUtil.isSDCanWrite()){
					MyPicBottom.setVisibility(View.VISIBLE);
				}else{
					showToastLong("SD卡不可用，传照片等功能不能正常使用");
					MyPicBottom.setVisibility(View.GONE);
				}
				// The user's own album list is fetched whenever space and upload are enabled, even
				// if the SD card check hid the bar.
				new Thread(getMyAlbumRunnable).start();
			}else{
				MyPicBottom.setVisibility(View.GONE);
			}
		}
		pullRefGridView.setOnRefreshListener(this);
		// Constant.imgList holds pending uploads; its size is shown padded with two spaces on each
		// side.
		if(Constant.imgList != null && Constant.imgList.size()>0){
			waitUploadLayout.setVisibility(View.VISIBLE);
			waitUploadNum.setText("  " + Constant.imgList.size() + "  ");
		}
	}
	
	private void initData() {
		classAlbumDB = new ClassAlbumDB(context);
		// Without a ClassGuid extra the query uses the fixed guid below.
		if(this.getIntent().getStringExtra("ClassGuid")!=null&&!this.getIntent().getStringExtra("ClassGuid").equals(null)){
			ClassGuid = this.getIntent().getStringExtra("ClassGuid");
		}
		else {
			ClassGuid="00000000-0000-0000-0000-000000000000";
		}
		UserGuid=sp.getGuid();
		RoleType=sp.getRole();
		LoadViewData = new ArrayList<HashMap<String, Object>>();
		// A set refresh flag wipes the cached table and refetches; the handler resets the flag to
		// 0 after a successful load, so the next visit can use the cache.
		if(Constant.refreshClassAlbum==1){
			//先删除表中数据
			classAlbumDB.delete();
			progressShow("加载中...");
			new Thread(getListViewContent).start();
		}else{
		// Cached path: builds the same map shape as GetData, keeps only rows with isvisible 1 and
		// sets the adapter directly, with no network call.
		if (classAlbumDB.getAll(ClassGuid).size() > 0) {
			for (ClassAlbum classablums : classAlbumDB.getAll(ClassGuid)) {
				hm = new HashMap<String, Object>();
				hm.put("bookface", classablums.getBookFace());
				hm.put("content", classablums.getContent());
				hm.put("guid", classablums.getAlbumGuid());
				hm.put("isvisible", classablums.getIsVisible());
				hm.put("name", classablums.getName());
				hm.put("prtGuid", classablums.getPrtGuid());
				hm.put("title", classablums.getTitle());
				if(classablums.getIsVisible()==1){
					LoadViewData.add(hm);
				}
			}
			listViewContent.addAll(LoadViewData);
			adapter = new ClassAlbumAdapter(getApplicationContext(),listViewContent);
			GirdView.setAdapter(adapter);
			// Emptied so a later handler merge does not add these rows a second time.
			LoadViewData.clear();
		} else {
			progressShow("加载中...");
			new Thread(getListViewContent).start();
		  }
		}
	}
	
    // Loads the first page of 12 albums; started on a plain Thread from initData and
    // onActivityResult.
    Runnable getListViewContent = new Runnable() {
		@Override
		public void run() {
			GetData(ClassGuid,UserGuid,RoleType,Constant.PAGEINDEX,12);
		}
	};

	// Blocking network call, run from a Thread or from GetDataTask.doInBackground; a non-empty
	// server list always yields LOAD_ALBUM_OK, even if no album in it is visible.
	private void GetData(String ClassGuid,String UserGuid,int RoleType,int index,int pagesize) {
		rjdi = new ReceiveJsonDataImp();
		albums = rjdi.praseJOSN(ClassGuid,UserGuid,RoleType,index,pagesize);
		// A fresh staging list each call replaces whatever the field held.
		LoadViewData = new ArrayList<HashMap<String, Object>>();
		if (albums.size() > 0) {
				for (ClassAlbum classablums : albums) {
					hm = new HashMap<String, Object>();
					hm.put("bookface", classablums.getBookFace().toString());
					hm.put("content", classablums.getContent().toString());
					hm.put("guid", classablums.getAlbumGuid().toString());
					hm.put("isvisible", classablums.getIsVisible());
					hm.put("name", classablums.getName().toString());
					hm.put("prtGuid", classablums.getPrtGuid().toString());
					hm.put("title", classablums.getTitle().toString());
					if(classablums.getIsVisible()==1){
						LoadViewData.add(hm);
					//将数据存入班级相册表
							classAlbumDB.insertAlbum(classablums);
						}
					}
			// Both the first load and load-more report through this message, so the handler
			// appends every fetched page here.
			myHandler.sendEmptyMessage(LOAD_ALBUM_OK);
		}else {
			myHandler.sendEmptyMessage(LOAD_ALBUM_EMPTY);
			}
	}

	// Created on the main thread, so every branch runs there and may touch the views and the
	// adapter.
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_ALBUM_OK:
				progressDismiss();
				System.out.println("flag============="+flag);
				if(mFlag.equals("PULL_TO_REFRESH")){
					listViewContent.clear();
				}
				listViewContent.addAll(LoadViewData);
				adapter = new ClassAlbumAdapter(getApplicationContext(),listViewContent);
				GirdView.setAdapter(adapter);
				LoadViewData.clear();
				// Restores the cached-load path for the next initData.
				myHandler.removeCallbacks(getListViewContent);
				Constant.refreshClassAlbum=0;
				break;
			case LOAD_ALBUM_EMPTY:
				progressDismiss();
				showToast("暂无数据");
				break;
				case 2:
					adapter.notifyDataSetChanged();
					pullRefGridView.onRefreshComplete();
					break;
			case LOAD_MORE_ALBUM_OK:
				// Adapter is null only if nothing was ever loaded, so one is built around the
				// current list.
				if(adapter == null){
					adapter = new ClassAlbumAdapter(getApplicationContext(),listViewContent);
					GirdView.setAdapter(adapter);
					LoadViewData.clear();
					myHandler.removeCallbacks(getListViewContent);
					Constant.refreshClassAlbum=0;
				}else{
					adapter.notifyDataSetChanged();
					// Constant.Num is the total count: with Num 30 and 30 items shown, the toast
					// appears; Num 0 suppresses it.
					if(adapter.getCount() >= Constant.Num && Constant.Num != 0){
						showToast("没有更多数据");
					}
				}
				pullRefGridView.onRefreshComplete();
				break;
			case DEL_ALBUM_OK:
				// Removes the hidden album from the table and from the list at the stored
				// position, then re-attaches the adapter to redraw.
				classAlbumDB.deleteBy(ItemGuid);
				showToast("隐藏成功");
				listViewContent.remove(ItemPosition);
				GirdView.setAdapter(adapter);
				break;
			case DEL_ALBUM_ERR:
				showToast("隐藏失败，请稍后重试");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v,int position, long id) {
		ItemPosition = position;
		ItemGuid = listViewContent.get(position).get("guid").toString();
		// The hide request in Del is passed to the dialog helper rather than run here.
		ToastUtil.showDialog(this, "确定隐藏该相册吗?", Del, v);
		return true;
	}
	
	Runnable Del =new Runnable() {
		public void run() {
			// Success is judged only by the response text containing "true"; a null response
			// counts as failure.
			Url = DataConstant.HttpUrl + DataConstant.HideAlbum + ItemGuid;
			String Result=NetworkTool.executeGet(Url);
			if (Result!=null) {
				myHandler.sendEmptyMessage(Result.contains("true")?DEL_ALBUM_OK:DEL_ALBUM_ERR);
			} else {
				myHandler.sendEmptyMessage(DEL_ALBUM_ERR);
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ItemGuid = listViewContent.get(position).get("guid").toString();
		Title = listViewContent.get(position).get("title").toString();
		// 跳转到详情列表
		startImagePagerActivity(ItemGuid,Title);
	}

	@Override
	public void onRefresh(String mFlag) {
		this.mFlag = mFlag;
		if(mFlag.equals("PULL_TO_REFRESH")){
			flag = 0;
		}
		new GetDataTask().execute();
	}

	// The task returns an empty list; the fetched page reaches the grid through GetData's handler
	// message, which is queued on the main looper before onPostExecute runs.
	private class GetDataTask extends AsyncTask<Void, Void, List<HashMap<String, Object>>> {

		@Override
		protected List<HashMap<String, Object>> doInBackground(Void... params) {
			// The loaded page is appended to the list by the handler on the main thread.
			GetData(ClassGuid,UserGuid,RoleType,Constant.PAGEINDEX+flag,12);
			return new ArrayList<HashMap<String, Object>>();
		}

		@Override
		protected void onPostExecute(List<HashMap<String, Object>> result) {
			listViewContent.addAll(result);
			// Advances the offset so the next load-more asks for the following page.
			flag++;
			myHandler.sendEmptyMessage(LOAD_MORE_ALBUM_OK);
		}
	}

	/**
	 * 跳转到详情页
	 * @param ItemGuid
	 * @param Title
	 */
	private void startImagePagerActivity(String ItemGuid,String Title) {
		Intent intent = new Intent(ClassAlbumActivity.this, MyPictureInfo.class);
		intent.putExtra("ItemGuid", ItemGuid);
		intent.putExtra("Title", Title);
		intent.putExtra("Flag", Flag);
		intent.putExtra("isUploadImg", isUploadImg);
		startActivity(intent);
	}

    @Override 
    public void onRestoreInstanceState(Bundle savedInstanceState) { 
        // Defaults match the field initializers below, for a bundle that lacks the keys.
        pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL, false); 
        pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING, true); 
    } 
	
	private boolean pauseOnScroll = false;
	private boolean pauseOnFling = true;
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Paging keeps its offset, since the loaded pages stay in the list.
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.btn_back:
			finish();
			break;
		case R.id.waitUploadLayout:
			sendBroadcast(new Intent(Constant.UPLOADIMGDETAIL));
			break;
		case R.id.uploadPic:		
			// The picture picker opens only with a network connection; otherwise a toast is shown.
			if(NetWorkUtil.isNetworkAvailable(context)){
				Intent intent = new Intent(this,ImgFileListActivity.class);
				startActivity(intent);
			}else{
				this.showToast("网络无连接");
			}
			break;
		case R.id.NewAlbum:
			Intent intent = new Intent(getApplicationContext(),MyPictureNewAlbum.class);
			intent.putExtra("FLAG", "NEWALBUM");
			intent.putExtra("AlbumFlag", "ClassAlbum");
			// onActivityResult switches on the result code, and result 1 triggers a full reload.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		Constant.ACTIVITYNAME=ACTIVITY_TAG;
		super.onPause();
	}
	
	Runnable getMyAlbumRunnable = new Runnable() {
		@Override
		public void run() {
			String url = DataConstant.HttpUrl+DataConstant.GetMyAllAlbum+sp.getGuid()+"/1";
			String result = NetworkTool.getJsonData(url);
			System.out.println("我的相册==============="+result);
			// A null result or one containing NetWorkErr is skipped, leaving the previous arrays
			// in place.
			if(result!=null&&!result.contains("NetWorkErr")){
				parseJsonData(result);
			}
		}
	};
	
	// An empty JSON array leaves the previous arrays untouched; otherwise they are rebuilt, 3
	// entries giving arrays of length 3. A JSONException mid-loop keeps the entries added so far.
	public void parseJsonData(String jsonData){
		try {
			JSONArray array = new JSONArray(jsonData);
			if(array.length()>0){
				TitleList = new String[0];
				ImageGuid = new String[0];
				for(int i = 0;i<array.length();i++){
					JSONObject job = new JSONObject(array.get(i).toString());
					TitleList = insert(TitleList,job.getString("title"));
					ImageGuid = insert(ImageGuid,job.getString("guid"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// Returns a copy one longer with str at the end: ["a"] plus "b" gives ["a","b"]; each call
	// copies the whole array.
	private static String[] insert(String[] arr, String str){ 
		int size = arr.length;
		String[] tmp = new String[size + 1];
		System.arraycopy(arr, 0, tmp, 0, size);
		tmp[size] = str;
		return tmp;
	}	
	
	/*
	 * 发表图片成功后回调
	 */
	public BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both actions checked here are the ones added to the filter in registerBroadcast.
			if(action.equals("action_uploadImgOk")){
				isUploadImg=1;
				Constant.albumPosition=0;
			}
			if(action.equals(Constant.REFRESH_UPLOADIMG_NUM)){
				// A missing extra reads as 0, which hides the pending-upload bar.
				int num = intent.getIntExtra("waitUploadNum",0);
				if(num >0){
					waitUploadLayout.setVisibility(View.VISIBLE);
					waitUploadNum.setText("  " + num + "  ");
				}else{
					waitUploadLayout.setVisibility(View.GONE);
				}
				
			}
		}
	};
	
	public void registerBroadcast(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_uploadImgOk");
		filter.addAction(Constant.REFRESH_UPLOADIMG_NUM);
		registerReceiver(uploadReceiver, filter);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("resultCode==="+resultCode);
		// Only result code 1 is handled: list and table are cleared, the offset is reset to 1, and
		// the first page and the user's albums are refetched.
		switch(resultCode){
		case 1:
			System.out.println("进来刷新相册了吗？");
			listViewContent.clear();
			classAlbumDB.delete();
			// Paging restarts at offset 1 after the list is reloaded.
			flag=1;
			new Thread(getListViewContent).start();
			new Thread(getMyAlbumRunnable).start();
			break;
		}
	};
	

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(uploadReceiver);
		super.onDestroy();
	}
}
