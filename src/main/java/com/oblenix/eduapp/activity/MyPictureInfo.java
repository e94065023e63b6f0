/*
 * Shows the photos of one album in a pull-to-refresh grid, first from the local PhotoDB cache and
 * then from the server in pages of 10. Worker threads do every network call and post message codes
 * to myHandler, which updates views on the main thread. A long press offers a download prompt
 * (CLASS_ALBUM) or an edit/delete/cover menu (MY_PICTURE_INFO), and the menu choice comes back as
 * a broadcast to dialogItemClickReceiver. In selection mode (operaFlag 1), taps collect guids in
 * selPicGuids for batch delete or move. photoList, selPicGuids, flag and the static ImageGuid,
 * Name, Desc and URL are shared between the UI thread and the workers.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblenix.eduapp.adapter.ClassAlbumDetailsAdapter;
import com.oblenix.eduapp.db.PhotoDB;
import com.oblenix.eduapp.entity.AlbumPhoto;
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
 * 相册照片
 * */
public class MyPictureInfo extends BaseActivity implements AdapterView.OnItemLongClickListener,
		View.OnClickListener, PullToRefreshBase.OnRefreshListener {
	/**
	 * Intent key that carries the tapped grid position to ImageDetailActivity.
	 */
	public static final String EXTRA_IMAGE = "extra_image";
	private Button btn_back, operaPic;
	private String Flag;
	/**
	 * Message codes posted from worker threads to myHandler. They must stay distinct, because the
	 * handler switches on the raw value.
	 */
	private static final int LOAD_PHOTO_OK = 101;
	private static final int LOAD_PHOTO_EMPTY = 102;// 进入相册照片列表，无图片
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView MyPictureInfoGridView;
	private ClassAlbumDetailsAdapter adapter;
	/**
	 * This class never posts the download codes. myHandler is handed to NetworkTool.downLoadImage,
	 * and these cases show the outcome.
	 */
	private static final int DOWNLOAD_PHOTO_OK = 4;
	private static final int DOWNLOAD_PHOTO_ERR = 5;
	private static final int PHOTO_ISEXITS = 6;
	/**
	 * Backs the adapter. Workers in parsePhotoData fill it and the handler pushes it to the
	 * adapter.
	 */
	private List<AlbumPhoto> photoList;
	private static final int DEL_PHOTO_OK = 104;
	private static final int DEL_PHOTO_ERR = 105;
	private static final int SET_BOOKFACE_OK = 106;
	private static final int SET_BOOKFACE_ERR = 107;
	private static final int DEL_IMGS_OK = 7;
	private static final int DEL_IMGS_ERR = 8;
	private static final int GET_ELBUM_OK = 9;
	private static final int GET_ELBUM_ERR = 10;
	private static final int MOVE_IMGS_OK = 11;
	private static final int MOVE_IMGS_ERR = 12;
	private static final int PHOTO_REFRESH = 13;
	private static final int PHOTO_LOADING = 14;
	private static final int NETWORK_ERR = 15;
	private ProgressBar progressBar;

	private TextView MovePic, DelPic;

	/**
	 * Parallel lists rebuilt on each browse tap, so index i describes the same photo in all four.
	 */
	private ArrayList<String> photoUrlList = new ArrayList<String>();
	private ArrayList<String> photoGuidList = new ArrayList<String>();
	private ArrayList<String> photoDesList = new ArrayList<String>();
	private ArrayList<String> photoTitleList = new ArrayList<String>();
	/**
	 * Static fields set by a long press and read later by the receiver and the runnables. They are
	 * shared by every instance of this activity.
	 */
	private static String ImageGuid;
	private static String Name;
	private static String Desc;
	private static String URL;
	private String ImageLink;
	private String ItemGuid;
	private String AlbumTitle;
	/**
	 * Page offset for load-more: the request asks for page PAGEINDEX + flag. Pull refresh resets
	 * it to 1, and a load-more with a successful parse increments it.
	 */
	int flag = 1;
	private SharePreferenceUtil sp;

	/**
	 * When this extra is 1, the server fetch runs even if the cache already has rows.
	 */
	private int isUploadImg = 0;

	private TextView myPictureTitle;

	private String mFlag = "";

	private PhotoDB photoDB;
	/**
	 * Each selected guid is followed by a comma, e.g. "a1,b2,". The trailing comma is stripped
	 * before sending.
	 */
	private String selPicGuids = "";

	private String[] tempImgsArr;
	/**
	 * -1 means browse mode. onActivityResult sets 1 for selection mode or 0 for upload.
	 */
	private int operaFlag = -1;

	/**
	 * Other albums offered as move targets. Each map holds "item" (the title) and "guid".
	 */
	private List<Map<String, String>> albumList;
	private String selAlbumGuid;

	private LinearLayout operaBottomLayout;

	/**
	 * Position of the last long-pressed item. The DEL_PHOTO_OK case removes this index from
	 * photoList.
	 */
	int clickPosition;

	/**
	 * Set in onDestroy. Once it is set, the handler only applies cache deletions and touches no
	 * views.
	 */
	private volatile boolean destroyed = false;
	/**
	 * Written by parsePhotoData so that loadMoreRunnable can decide whether to advance flag.
	 */
	private volatile boolean parseFailed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypicture_info);
		// The receiver is registered before any view work. initView must run before initData,
		// because initData fills the views it looks up.
		registerBroadcast();
		initView();
		initData();
	}

	/**
	 * The back, manage, move and delete views share this activity's onClick. The grid's long press
	 * and pull refresh are also routed back here.
	 */
	public void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		operaPic = (Button) findViewById(R.id.operaPic);

		operaBottomLayout = (LinearLayout) findViewById(R.id.operaBottomLayout);
		MovePic = (TextView) findViewById(R.id.MovePic);
		DelPic = (TextView) findViewById(R.id.DelPic);

		btn_back.setOnClickListener(this);
		operaPic.setOnClickListener(this);
		MovePic.setOnClickListener(this);
		DelPic.setOnClickListener(this);

		myPictureTitle = (TextView) findViewById(R.id.myPictureTitle);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.MyPictureInfoView);
		MyPictureInfoGridView = mPullRefreshGridView.getRefreshableView();
		MyPictureInfoGridView.setOnItemLongClickListener(this);

		mPullRefreshGridView.setOnRefreshListener(this);
	}

	/**
	 * The Flag extra must be present, since Flag.equals below throws NullPointerException when it
	 * is absent.
	 */
	public void initData() {
		sp = getSharePreferenceUtil();

		AlbumTitle = getIntent().getStringExtra("Title");
		ItemGuid = getIntent().getStringExtra("ItemGuid");
		Flag = getIntent().getStringExtra("Flag");
		isUploadImg = getIntent().getIntExtra("isUploadImg", 0);

		myPictureTitle.setText(AlbumTitle);

		photoDB = new PhotoDB(context);
		
		// If the user did not just upload and the cache holds rows, only the cached rows are
		// shown. Otherwise any cached rows are shown under a progress dialog and page one is
		// fetched. For example, isUploadImg 1 with 5 cached rows shows those 5, then replaces them
		// with the server's page.
		if (isUploadImg!=1&&photoDB.getAll(ItemGuid).size() != 0) {
			photoList = photoDB.getAll(ItemGuid);
			if (photoList != null && photoList.size() > 0) {
				adapter = new ClassAlbumDetailsAdapter(context, photoList,
						itemClickClass);
				MyPictureInfoGridView.setAdapter(adapter);
			}
		} else {
			progressShow("加载中...");
			photoList = photoDB.getAll(ItemGuid);
			if (photoList != null && photoList.size() > 0) {
				adapter = new ClassAlbumDetailsAdapter(context, photoList,
						itemClickClass);
				MyPictureInfoGridView.setAdapter(adapter);
			}
			// The result arrives as LOAD_PHOTO_OK or LOAD_PHOTO_EMPTY, plus NETWORK_ERR on
			// failure.
			new Thread(getListViewContent).start();
		}

		// Only the user's own album gets the manage button.
		if (Flag.equals("MY_PICTURE_INFO")) {
			operaPic.setVisibility(View.VISIBLE);
		} else {
			operaPic.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			setResult(1);
			finish();
			break;
		case R.id.uploadPic:
			Intent intent = new Intent(this, ImgFileListActivity.class);
			intent.putExtra("albumGuid", ItemGuid);
			intent.putExtra("albumName", AlbumTitle);
			startActivity(intent);
			break;
		case R.id.operaPic:
			// The button text doubles as mode state. "管理" opens the manage screen, whose choice
			// returns through onActivityResult. Any other text ("取消") leaves selection mode and
			// discards the selection.
			if (operaPic.getText().toString().equals("管理")) {
				// 我的图片相册管理页面
				Intent uploadIntent = new Intent(context,
						MyPictureOperaActivity.class);
				startActivityForResult(uploadIntent, 1);
			} else {
				operaPic.setText("管理");
				operaBottomLayout.setVisibility(View.GONE);
				// With nothing selected, "".split(",") returns a one-element array holding an
				// empty string.
				tempImgsArr = selPicGuids.split(",");
				adapter.setImgs(tempImgsArr);
				selPicGuids = "";
				operaFlag = -1;
				tempImgsArr = null;
			}
			break;
		case R.id.MovePic:// 移动图片到...
			// Moving starts by fetching the user's albums. The chooser appears on GET_ELBUM_OK.
			if (selPicGuids != null && selPicGuids.length() > 0) {
				new Thread(getMyAlbumRunnable).start();
			} else {
				showToast("请先选择照片");
			}
			break;
		case R.id.DelPic:// 删除照片
			if (selPicGuids != null && selPicGuids.length() > 0) {
				ToastUtil.showDialog(context, "确定删除吗？", delImgsRunnable, null);
			} else {
				showToast("请先选择照片");
			}
			break;
		}
	}

	/**
	 * Created on the main thread without a Looper argument, so handleMessage runs on the main
	 * thread's looper.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (destroyed) {
				// Photos that the server has deleted or moved still leave the local cache.
				if (msg.what == DEL_PHOTO_OK) {
					photoDB.deleteBy(ImageGuid);
				} else if ((msg.what == DEL_IMGS_OK || msg.what == MOVE_IMGS_OK) && selPicGuids.length() > 0) {
					for (String g : selPicGuids.split(",")) {
						photoDB.deleteBy(g);
					}
				}
				return;
			}
			switch (msg.what) {
			case 2:
				adapter.notifyDataSetChanged();
				mPullRefreshGridView.onRefreshComplete();
				break;
			// parsePhotoData has already refilled photoList on the worker. This case pushes the
			// list to the adapter, creating the adapter on the first load, and stops the refresh
			// indicator.
			case PHOTO_REFRESH:
				if (photoList != null) {
					if (adapter != null) {
						adapter.setAlbumList(photoList);
					} else {
						adapter = new ClassAlbumDetailsAdapter(context, photoList,
								itemClickClass);
						MyPictureInfoGridView.setAdapter(adapter);
					}
				}
				mPullRefreshGridView.onRefreshComplete();
				break;
			case PHOTO_LOADING:
				if (adapter != null) {
					// Constant.Num holds the Total from the last parse. If the adapter already
					// shows that many items, the user is told there is no more data. For example,
					// Total 23 with 23 shown gives the toast.
					if (adapter.getCount() >= Constant.Num) {
						showToast("没有更多数据");
					} else {
						adapter.setAlbumList(photoList);
					}
				} else {
					if (photoList != null) {
						adapter = new ClassAlbumDetailsAdapter(context, photoList,
								itemClickClass);
						MyPictureInfoGridView.setAdapter(adapter);
					}
				}
				mPullRefreshGridView.onRefreshComplete();
				break;
			// Posted by the initial fetch when its page had rows.
			case LOAD_PHOTO_OK:// 有数据
				progressDismiss();
				if (adapter != null) {
					adapter.setAlbumList(photoList);
				} else {
					adapter = new ClassAlbumDetailsAdapter(context, photoList,
							itemClickClass);
					MyPictureInfoGridView.setAdapter(adapter);
				}
				break;
			case LOAD_PHOTO_EMPTY:// 无数据
				progressDismiss();
				break;
			case DOWNLOAD_PHOTO_OK:
				showToast("下载完成，图片已保存在SD卡中");
				break;
			case DOWNLOAD_PHOTO_ERR:
				showToast("下载失败，请稍后重试");
				break;
			case PHOTO_ISEXITS:
				showToast("SD卡中已有该图片");
				break;
			// Removes by the position saved at long press, so this relies on photoList keeping its
			// order until the server replies. The cached row for ImageGuid is dropped too.
			case DEL_PHOTO_OK:
				photoList.remove(clickPosition);
				adapter.notifyDataSetChanged();
				mPullRefreshGridView.onRefreshComplete();
				showToast("删除成功");
				photoDB.deleteBy(ImageGuid);
				break;
			case DEL_PHOTO_ERR:
				showToast("删除失败，请稍后重试");
				break;
			// Returns the same result code as the back button, then closes.
			case SET_BOOKFACE_OK:
				showToast("设置成功");
				setResult(1);
				finish();
				break;
			case SET_BOOKFACE_ERR:
				showToast("网络异常,设置失败");
				break;
			// Drops each selected photo from the cache, leaves selection mode, then reloads page
			// one from the server through a pull refresh.
			case DEL_IMGS_OK:// 删除图片
				operaPic.setText("管理");
				operaBottomLayout.setVisibility(View.GONE);

				tempImgsArr = selPicGuids.split(",");
				for (int i = 0; i < tempImgsArr.length; i++) {
					photoDB.deleteBy(tempImgsArr[i]);
				}
				adapter.setImgs(tempImgsArr);

				selPicGuids = "";
				operaFlag = -1;
				tempImgsArr = null;

				onRefresh("PULL_TO_REFRESH");
				break;
			case DEL_IMGS_ERR:
				showToast("操作失败");
				break;
			// Shows the album chooser. The picked row returns as a
			// MYPICTUREALLALBUM_ITEM_CLICK_ACTION broadcast.
			case GET_ELBUM_OK:
				System.out.println("albumList==========" + albumList);
				dialogList(albumList, Constant.MyPictureAllAlbum_Flag, null,
						context);
				break;
			// Same steps as a batch delete, since moved photos are no longer in this album.
			case MOVE_IMGS_OK:// 移动图片
				progressDismiss();
				operaPic.setText("管理");
				operaBottomLayout.setVisibility(View.GONE);

				tempImgsArr = selPicGuids.split(",");
				for (int i = 0; i < tempImgsArr.length; i++) {
					photoDB.deleteBy(tempImgsArr[i]);
				}
				adapter.setImgs(tempImgsArr);

				selPicGuids = "";
				operaFlag = -1;
				tempImgsArr = null;

				onRefresh("PULL_TO_REFRESH");

				break;
			case MOVE_IMGS_ERR:
				progressDismiss();
				showToast("操作失败");
				break;
			// Tells "no connection" apart from a failed request, and stops the refresh indicator
			// either way.
			case NETWORK_ERR:
				if (NetWorkUtil.isNetworkAvailable(context)) {
					showToast("数据请求失败，稍后重试");
				} else {
					showToast("网络无连接");
				}
				mPullRefreshGridView.onRefreshComplete();
				break;
			}
		}
	};

	/* 进入相册照片列表，一开始请求网络回来的数据 */
	Runnable getListViewContent = new Runnable() {
		// Requests page Constant.PAGEINDEX, 10 per page. On success, parsePhotoData with h_flag 0
		// posts the outcome itself. A null result or the "NetWorkErr" marker posts both
		// LOAD_PHOTO_EMPTY, which dismisses the progress dialog, and NETWORK_ERR.
		@Override
		public void run() {
			// 获取相册照片
			String Url = DataConstant.HttpUrl + DataConstant.GetImages
					+ ItemGuid + "/" + Constant.PAGEINDEX + "/" + 10;
			System.out.println("获取相册照片============" + Url);
			String result = NetworkTool.getContent(Url);
			if (result != null) {
				if (!result.contains("NetWorkErr")) {
					parsePhotoData(result, 0, 1);
					return;
				}
			}
			myHandler.sendEmptyMessage(LOAD_PHOTO_EMPTY);
			myHandler.sendEmptyMessage(NETWORK_ERR);
		}
	};

	/* 解析照片数据：h_flag=0 时通知界面显示结果；i_flag=1 时先清空列表 */
	public void parsePhotoData(String result, int h_flag, int i_flag) {
		// Runs on worker threads. parseFailed is cleared first, so callers read the result of this
		// call only. i_flag 1 replaces the list and 0 appends, which is how load-more grows it.
		parseFailed = false;
		if (i_flag == 1) {
			if (photoList == null) {
				photoList = new ArrayList<AlbumPhoto>();
			} else {
				photoList.clear();
			}
		}

		try {
			JSONArray array = new JSONArray(new JSONObject(result)
					.getString("Rows"));

			// Total is written to the shared static Constant.Num, which the handler compares with
			// the adapter count.
			int num = Integer.parseInt(new JSONObject(result)
					.getString("Total"));

			Constant.Num = num;

			if (array.length() > 0) {// 如果数据不为空
				for (int i = 0; i < array.length(); i++) {
					AlbumPhoto photo = new AlbumPhoto();

					JSONObject job = new JSONObject(array.getString(i));

					photo.setGuid(job.getString("guid"));
					photo.setAlbumGuid(job.getString("albumGuid"));
					photo.setThumbImg(job.getString("ThumbImg"));
					photo.setTitle(job.getString("title"));
					photo.setImg(job.getString("img"));
					photo.setContent(job.getString("content"));

					photoList.add(photo);

					// Each parsed photo is also written to the local cache, so the next visit can
					// show it before any fetch.
					photoDB.insertPhoto(photo);
				}

				// Pull refresh and load-more pass h_flag 1 and post their own message afterwards.
				if (h_flag == 0) {// 是否显示无数据
					myHandler.sendEmptyMessage(LOAD_PHOTO_OK);
				}
			} else {
				if (h_flag == 0) {// 是否显示无数据
					myHandler.sendEmptyMessage(LOAD_PHOTO_EMPTY);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A missing key raises JSONException partway through. Rows parsed before that stay in
			// photoList and in the cache.
			parseFailed = true;
			if (h_flag == 0) {
				myHandler.sendEmptyMessage(LOAD_PHOTO_EMPTY);
			}
		}
	}

	/* 图片下载到SD卡 */
	Runnable downImgRunnable = new Runnable() {
		@Override
		public void run() {
			// ImageLink is set by the long press before the confirmation dialog.
			NetworkTool.downLoadImage(ImageLink, myHandler);
		}
	};

	/* 图片长按的监听 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The photo's fields are saved in shared fields now, because the menu choice arrives later
		// as a broadcast.
		clickPosition = position;
		ImageGuid = adapter.getItem(position).getGuid();
		Name = adapter.getItem(position).getTitle();
		Desc = adapter.getItem(position).getContent();
		if (Flag.equals("CLASS_ALBUM")) {
			ImageLink = adapter.getItem(position).getImg();
			ToastUtil.showDialog(context, "确定要将图片下载到本地吗？", downImgRunnable,
					null);
		} else if (Flag.equals("MY_PICTURE_INFO")) {
			// The receiver switches on the tapped index: 0 edit, 1 delete, 2 set as cover.
			List<Map<String, String>> items = new ArrayList<Map<String, String>>();

			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("item", "编辑照片");
			Map<String, String> map2 = new HashMap<String, String>();
			map2.put("item", "删除照片");
			Map<String, String> map3 = new HashMap<String, String>();
			map3.put("item", "设为封面");

			if (sp.getIsUpload() == 0) {
				items.add(map2);
			} else {
				items.add(map1);
				items.add(map2);
				items.add(map3);
			}
			dialogList(items, Constant.MYPICTUREINFO_Flag, view, context);
		}

		// Returning true consumes the long press, so no click fires with it.
		return true;
	}

	/* 作品长按Item后对话项的点击事件 */
	public BroadcastReceiver dialogItemClickReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Constant.MYPICTUREINFO_DIALOG_ITEM_CLICK_ACTION)) {
				// A missing extra yields -1 and is ignored.
				int itemPosition = intent.getIntExtra("itemPosition", -1);
				if (itemPosition > -1) {
					switch (itemPosition) {
					case 0:
						Intent mIntent = new Intent(MyPictureInfo.this,
								MyImageEditorActivity.class);
						mIntent.putExtra("ImageGuid", ImageGuid);
						mIntent.putExtra("Name", Name);
						mIntent.putExtra("Desc", Desc);
						startActivityForResult(mIntent, 1);
						break;
					case 1:
						// Stored in a static field because DelImage reads it on a worker thread.
						URL = DataConstant.HttpUrl + DataConstant.DeleteImg
								+ ImageGuid;
						ToastUtil.showDialog(context, "确定删除吗？", DelImage,
								null);
						break;
					case 2:
						new Thread(setBookFaceRunnable).start();
						break;
					}
				}
			}

			// A broadcast marks an upload in progress. "action_uploadImgOk" hides the indicator
			// and reloads page one.
			if (action.equals("close_ImgFileListActivity")) {
				progressBar.setVisibility(View.VISIBLE);
			}

			if (action.equals("action_uploadImgOk")) {
				progressBar.setVisibility(View.GONE);
				onRefresh("PULL_TO_REFRESH");
			}

			if (action.equals(Constant.MYPICTUREALLALBUM_ITEM_CLICK_ACTION)) {
				int itemPosition = intent.getIntExtra("itemPosition", -1);
				// itemPosition indexes albumList, which parseJsonData built without the current
				// album, in the same order as the chooser rows.
				selAlbumGuid = albumList.get(itemPosition).get("guid");
				progressShow("照片操作中...");
				new Thread(movePicRunnable).start();
			}
		}
	};

	/* 设为封面 */
	Runnable setBookFaceRunnable = new Runnable() {
		@Override
		public void run() {
			// Any response containing "true" counts as success. A null response counts as failure.
			String urlStr = DataConstant.HttpUrl + DataConstant.SetBookFace
					+ ItemGuid + "/" + ImageGuid;
			String resultStr = NetworkTool.getContent(urlStr);
			if (resultStr != null && resultStr.contains("true")) {
				myHandler.sendEmptyMessage(SET_BOOKFACE_OK);
			} else {
				myHandler.sendEmptyMessage(SET_BOOKFACE_ERR);
			}
		}
	};

	/* 删除 */
	Runnable DelImage = new Runnable() {
		@Override
		public void run() {
			// Reads the URL that the receiver built for the long-pressed photo.
			String Result = NetworkTool.executeGet(URL);
			if (Result != null && Result.contains("true")) {
				myHandler.sendEmptyMessage(DEL_PHOTO_OK);
			} else {
				myHandler.sendEmptyMessage(DEL_PHOTO_ERR);
			}
		}
	};

	/* 下拉刷新照片 */
	Runnable pullToRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			// Reloads page Constant.PAGEINDEX, replacing the list. flag returns to 1, so the next
			// load-more asks for PAGEINDEX + 1. PHOTO_REFRESH is posted even if the parse failed.
			Calculation.calculate(2);
			String url = DataConstant.HttpUrl + DataConstant.GetImages
					+ ItemGuid + "/" + Constant.PAGEINDEX + "/" + 10;
			String jsonData = NetworkTool.getContent(url);
			if (jsonData != null) {
				if (!jsonData.contains("NetWorkErr")) {
					parsePhotoData(jsonData, 1, 1);
					flag = 1;
					myHandler.sendEmptyMessage(PHOTO_REFRESH);
				} else {
					myHandler.sendEmptyMessage(NETWORK_ERR);
				}
			} else {
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};

	/* 照片加载更多 */
	Runnable loadMoreRunnable = new Runnable() {
		@Override
		public void run() {
			// With PAGEINDEX p and flag 1, this requests page p+1 and appends it. A good parse
			// sets flag to 2. A failed parse leaves flag alone, so a retry asks for the same page.
			Calculation.calculate(2);
			String url = DataConstant.HttpUrl + DataConstant.GetImages
					+ ItemGuid + "/" + (Constant.PAGEINDEX + flag) + "/" + 10;
			String jsonData = NetworkTool.getContent(url);
			if (jsonData != null) {
				if (!jsonData.contains("NetWorkErr")) {
					parsePhotoData(jsonData, 1, 0);
					if (!parseFailed) flag++;
					myHandler.sendEmptyMessage(PHOTO_LOADING);
				} else {
					myHandler.sendEmptyMessage(NETWORK_ERR);
				}
			} else {
				myHandler.sendEmptyMessage(NETWORK_ERR);
			}
		}
	};

	/* 照片操作-长按监听 */
	ClassAlbumDetailsAdapter.OnItemLongClickClass itemLongClickClass = new ClassAlbumDetailsAdapter.OnItemLongClickClass() {

		// Mirrors onItemLongClick for the adapter's own long-click callback, using the item view
		// from the adapter as the dialog anchor.
		@Override
		public void OnItemLongClick(View v, int position) {
			clickPosition = position;
			ImageGuid = adapter.getItem(position).getGuid();
			Name = adapter.getItem(position).getTitle();
			Desc = adapter.getItem(position).getContent();
			if (Flag.equals("CLASS_ALBUM")) {
				ImageLink = adapter.getItem(position).getImg();
				ToastUtil.showDialog(context, "确定要将图片下载到本地吗？",
						downImgRunnable, null);
			} else if (Flag.equals("MY_PICTURE_INFO")) {// 我的相册

				List<Map<String, String>> items = new ArrayList<Map<String, String>>();

				Map<String, String> map1 = new HashMap<String, String>();
				map1.put("item", "编辑照片");
				Map<String, String> map2 = new HashMap<String, String>();
				map2.put("item", "删除照片");
				Map<String, String> map3 = new HashMap<String, String>();
				map3.put("item", "设为封面");

				if (sp.getIsUpload() == 0) {
					items.add(map2);
				} else {
					items.add(map1);
					items.add(map2);
					items.add(map3);
				}
				dialogList(items, Constant.MYPICTUREINFO_Flag, v, context);
			}
		}
	};

	/**
	 * The receiver registered here is unregistered in onDestroy.
	 */
	public void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.MYPICTUREINFO_DIALOG_ITEM_CLICK_ACTION);
		filter.addAction("close_ImgFileListActivity");
		filter.addAction("action_uploadImgOk");

		filter.addAction(Constant.MYPICTUREALLALBUM_ITEM_CLICK_ACTION);
		registerReceiver(dialogItemClickReceiver, filter);
	}

	@Override
	public void onRefresh(String mFlag) {
		// Any flag other than "PULL_TO_REFRESH" loads the next page. The handler and receiver also
		// call this directly after batch operations and uploads.
		this.mFlag = mFlag;
		if (mFlag.equals("PULL_TO_REFRESH")) {
			System.out.println("我来下拉刷新");
			new Thread(pullToRefreshRunnable).start();
		} else {
			System.out.println("你来加载更多");
			new Thread(loadMoreRunnable).start();
		}
	}

	/*
	 * 管理
	 */
	@SuppressWarnings("static-access")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both activities started with request code 1 report here. Only the operaFlag extra is
		// read, and it defaults to 0 (upload) when absent.
		if (data != null) {
			operaFlag = data.getIntExtra("operaFlag", 0);

			switch (operaFlag) {
			case 0:
				// Uploading needs external storage that is present and writable.
				if (LogUtil.isSDExits() && LogUtil.isSDCanWrite()) {
					Intent intent = new Intent(this, ImgFileListActivity.class);
					intent.putExtra("albumGuid", ItemGuid);
					intent.putExtra("albumName", AlbumTitle);
					startActivity(intent);
				} else {
					showToastLong("SD卡不可用，传照片等功能不能正常使用");
				}
				break;
			case 1:
				// Entering selection mode changes the button to "取消", so the next tap on it exits.
				operaPic.setText("取消");
				operaBottomLayout.setVisibility(View.VISIBLE);
				break;
			}
		} else {
			System.out.println("你好，没取到操作数据");
		}
	}

	Runnable getMyAlbumRunnable = new Runnable() {

		@Override
		public void run() {
			// Fetches all albums of the signed-in user. On failure nothing is posted, so no
			// chooser and no toast appear.
			String url = DataConstant.HttpUrl + DataConstant.GetMyAllAlbum
					+ sp.getGuid() + "/" + 0;
			String result = NetworkTool.getJsonData(url);
			if (result != null && !result.contains("NetWorkErr")) {
				parseJsonData(result);
			}
		}
	};

	Runnable delImgsRunnable = new Runnable() {

		@Override
		public void run() {
			String url = DataConstant.HttpUrl + DataConstant.DeleteImgs;
			JSONObject job = new JSONObject();

			try {
				// Strips the trailing comma: "a1,b2," becomes "a1,b2". onClick ensures selPicGuids
				// is non-empty before starting this.
				job.put("guids",
						selPicGuids.substring(0, selPicGuids.length() - 1));
				job.put("albumGuid", ItemGuid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result = NetworkTool.postDataClient(url, job.toString());
			System.out.println("删除============" + result);
			// Success is judged by the response containing "OK".
			if (result != null && result.contains("OK")) {
				myHandler.sendEmptyMessage(DEL_IMGS_OK);
			} else {
				myHandler.sendEmptyMessage(DEL_IMGS_ERR);
			}
		}
	};

	Runnable movePicRunnable = new Runnable() {

		@Override
		public void run() {
			String url = DataConstant.HttpUrl + DataConstant.MoveImgs;
			JSONObject job = new JSONObject();

			try {
				job.put("guids",
						selPicGuids.substring(0, selPicGuids.length() - 1));
				job.put("albumGuid", ItemGuid);
				// selAlbumGuid is set by the receiver just before this thread starts.
				job.put("newAlbumGuid", selAlbumGuid);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String result = NetworkTool.postDataClient(url, job.toString());
			System.out.println("移动============" + result);
			if (result != null && result.contains("OK")) {
				myHandler.sendEmptyMessage(MOVE_IMGS_OK);
			} else {
				myHandler.sendEmptyMessage(MOVE_IMGS_ERR);
			}
		}
	};

	/* 照片操作事件监听 */
	ClassAlbumDetailsAdapter.OnItemClickClass itemClickClass = new ClassAlbumDetailsAdapter.OnItemClickClass() {

		@Override
		public void OnItemClick(View v, int Position, CheckBox checkBox) {

			System.out.println("Item的点击事件:" + operaFlag);

			// In selection mode a tap toggles the checkbox and the guid. contains and replace work
			// on substrings: with "a1,b2,", untapping b2 leaves "a1,".
			if (operaFlag == 1) {
				adapter.flag = 1;
				String phoGuid = adapter.getItem(Position).getGuid();
				if (checkBox.isChecked()) {
					checkBox.setChecked(false);
					if (selPicGuids.contains(phoGuid)) {
						phoGuid = phoGuid + ",";
						selPicGuids = selPicGuids.replace(phoGuid, "");
						System.out.println("取消选中");
					}
				} else {
					checkBox.setChecked(true);
					if (!selPicGuids.contains(phoGuid)) {
						selPicGuids += phoGuid + ",";
						System.out.println("选中");
					}

				}
			} else {
				System.out.println("浏览照片");

				photoUrlList.clear();
				photoGuidList.clear();
				photoTitleList.clear();
				photoDesList.clear();

				// Browse mode passes the adapter's whole album list plus the tapped position, so
				// the detail screen can page through every photo.
				for (AlbumPhoto album : adapter.getAllAlbum()) {
					photoUrlList.add(album.getImg());
					photoTitleList.add(album.getTitle());
					photoDesList.add(album.getContent());
					photoGuidList.add(album.getGuid());
				}

				Intent i = new Intent(context, ImageDetailActivity.class);
				i.putExtra(EXTRA_IMAGE, Position);
				i.putStringArrayListExtra("Urls", photoUrlList);
				i.putStringArrayListExtra("Titles", photoTitleList);
				i.putStringArrayListExtra("Contents", photoDesList);
				i.putStringArrayListExtra("ImageGuids", photoGuidList);
				i.putExtra("AlbumTitle", AlbumTitle);
				startActivity(i);
			}
		}
	};

	/**
	 * Returns a new array one slot longer with str appended. For ["a"] and "b" it gives ["a","b"],
	 * and arr is left unchanged.
	 */
	private static String[] insert(String[] arr, String str) {
		int size = arr.length;
		String[] tmp = new String[size + 1];
		System.arraycopy(arr, 0, tmp, 0, size);
		tmp[size] = str;
		return tmp;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// destroyed is set first, so replies arriving later skip view updates. The shared
		// Constant.Num and flag are reset, so they do not carry over into the next album opened.
		destroyed = true;
		myHandler.removeCallbacks(getListViewContent);
		myHandler.removeCallbacks(setBookFaceRunnable);
		Constant.Num = 0;
		flag = 1;
		unregisterReceiver(dialogItemClickReceiver);
		super.onDestroy();
	}

	/**
	 * Expects a top-level JSON array. Every album except the current one becomes a chooser row. An
	 * empty array or a parse error posts nothing, so no chooser appears.
	 */
	public void parseJsonData(String jsonData) {
		try {
			JSONArray array = new JSONArray(jsonData);

			if (array.length() > 0) {
				albumList = new ArrayList<Map<String, String>>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject job = new JSONObject(array.getString(i));
					if (job.getString("guid").equals(ItemGuid)) {// 如果是本相册的就过滤掉不显示
						continue;
					} else {
						Map<String, String> map = new HashMap<String, String>();
						map.put("item", job.getString("title"));
						map.put("guid", job.getString("guid"));

						albumList.add(map);
					}
				}

				myHandler.sendEmptyMessage(GET_ELBUM_OK);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
