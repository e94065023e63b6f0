/*
 * Shows one class album's photos as a paged, grouped list under a header holding the cover,
 * description and comment count, and offers an edit mode for moving or deleting the photos the
 * user selects. onCreate binds views, registers for EventBus events and two broadcasts, resets the
 * shared Constant.PAGEINDEX to 1, and starts two requests: getAlbumPhotos fills the list page by
 * page and getFaceBookInfo fills the header. Loaded photos accumulate in mTempImageList and are
 * regrouped into albumDetails, which the adapter shares. A successful move or delete prunes
 * albumDetails locally and then reloads from page one, while upload and edit events only adjust
 * the header and upload banner.
 */
package com.oblenix.eduapp.activity.revise;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblenix.eduapp.activity.BaseActivity;
import com.oblenix.eduapp.activity.BaseApplication;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.adapter.revise.ReviseClassAlbumDetailAdapter;
import com.oblenix.eduapp.entity.revise.AlbumCoverInfo;
import com.oblenix.eduapp.entity.revise.AlbumData;
import com.oblenix.eduapp.entity.revise.AlbumDetail;
import com.oblenix.eduapp.entity.revise.AlbumModel;
import com.oblenix.eduapp.entity.revise.UpdateFileProgress;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.StatusBarTranslucentUtil;
import com.oblenix.eduapp.util.net.revise.DataCallBack;
import com.oblenix.eduapp.util.net.revise.NetAPIManager;
import com.oblenix.eduapp.util.revise.AlertDialogUtil;
import com.oblenix.eduapp.util.revise.DataImageGroupUtil;
import com.oblenix.eduapp.util.revise.PopupWindowScreenUtils;
import com.oblenix.eduapp.util.revise.ToastUtil;
import com.oblenix.eduapp.view.DynamicListViewNew;
import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 班级相册详情
 *
 * */
public class ReviseClassAlbumDetailActivity extends BaseActivity implements
		DynamicListViewNew.DynamicListViewListener, View.OnClickListener {

	@Bind(R.id.left)
	Button left;
	@Bind(R.id.title)
	TextView title;
	@Bind(R.id.waitUploadNum)
	TextView waitUploadNum;
	@Bind(R.id.waitUploadLayout)
	LinearLayout waitUploadLayout;
	@Bind(R.id.right)
	Button right;
	@Bind(R.id.titleBar)
	RelativeLayout titleBar;
	@Bind(R.id.listView)
	DynamicListViewNew listView;
	@Bind(R.id.move)
	TextView move;
	@Bind(R.id.delete)
	TextView delete;
	@Bind(R.id.operateLayout)
	LinearLayout operateLayout;
	private View header;// listview的头部
	private Button upload;
	private ImageView facebook;
	private TextView commentNum;
	private LinearLayout commentLayout;
	private TextView contentTv;// 描述内容
	private String albumGuid;// 相册guid
	private String classGuid;// 班级guid
	/**
	 * Holds every photo shown after the latest response: on page 1 just that page, on later pages
	 * all earlier pages followed by the new one; it is the input to grouping.
	 */
	private List<AlbumModel> imageList;// 从网络获取到的dataList
	/**
	 * Running list of all photos loaded so far; its size is compared with Num to decide whether
	 * another page exists, and it is sent as the photo count to the comment screen.
	 */
	private List<AlbumModel> mTempImageList;// 已加载的全部数据
	private ArrayList<AlbumModel> albumModels;
	private ArrayList<AlbumData> myAlbums;
	/**
	 * Filled inside move() in the same order as the titles shown in the album picker, so the
	 * clicked position indexes straight into it.
	 */
	private ArrayList<AlbumData> myMoveAlbums;//除当前相册外所有权限范围内的相册
	/**
	 * Same list instance handed to the adapter in initData; it is cleared and refilled in place,
	 * so the adapter sees changes without being given a new list.
	 */
	private ArrayList<AlbumDetail> albumDetails;// 组装后的数据
	private ReviseClassAlbumDetailAdapter reviseClassAlbumDetailAdapter;
	/**
	 * Total photo count from the response's Total field; example: Total 50 with PAGESIZE 24 needs
	 * pages 1, 2 and 3, after which mTempImageList holds 50 and loading stops.
	 */
	private int Num = 0;// 数据的总条数
	private AlbumCoverInfo albumCover;
	/**
	 * Popup items; the picked index comes back as Constant.selItem, 0 for manage and 1 for edit,
	 * and is handled in broadcastReceiver.
	 */
	private String[] typeTexts = { "管理相册", "编辑相册" };
	/**
	 * Photos per page, sent as the last path segment of the photo request.
	 */
	private int PAGESIZE = 24;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_revise_class_album_detail);
		// Must run before initView, which writes to bound fields such as title and listView.
		ButterKnife.bind(this);
		// Lets the onEventMainThread overloads below receive events; undone in onDestroy.
		EventBus.getDefault().register(this);
		Glide.get(context).setMemoryCategory(MemoryCategory.HIGH);
		registbroadcast();
		// The page index is static shared state, so it is reset here before initData issues the
		// first page request; otherwise a value left from earlier use would be requested.
		Constant.PAGEINDEX = 1;
		initView();
		initData();
		StatusBarTranslucentUtil.setTitleBarToStatusBar(context, titleBar);
	}

	/***
	 * init title bar, list header and header views
	 */
	private void initView() {
		title.setText("相册详情");
		right.setText("管理");
		listView.setOnRefreshListener(this); // 设置刷新监听器
		listView.setOnMoreListener(this);
		listView.setDoMoreWhenBottom(false);
		// The list's own header is replaced by the album header; refreshUI later removes and
		// re-adds this same header view when entering and leaving edit mode.
		listView.removeHeadView();
		header = getLayoutInflater().inflate(
				R.layout.revise_listview_header_class_album_detail, listView,
				false);
		listView.addHeaderView(header);

		facebook = (ImageView) header.findViewById(R.id.facebook);
		commentNum = (TextView) header.findViewById(R.id.commentNum);
		upload = (Button) header.findViewById(R.id.upload);
		commentLayout = (LinearLayout) header.findViewById(R.id.commentLayout);
		// Stays disabled until the first successful photo response enables it, so the comment
		// screen cannot be opened before any photos are loaded.
		commentLayout.setEnabled(false);//默认评论按钮不能点击
		contentTv = (TextView) header.findViewById(R.id.contentTv);
		upload.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
		// For role values 6 and 3 the manage button and the header's upload button are hidden.
		if (sp.getRole() == 6 || sp.getRole() == 3) {
			right.setVisibility(View.GONE);
			upload.setVisibility(View.GONE);
		}
	}

	/**
	 *
	 * 初始化adapter以及listview,得到数据
	 *
	 * @return void
	 * */
	private void initData() {
		albumGuid = getIntent().getStringExtra("albumGuid");
		classGuid = getIntent().getStringExtra("classGuid");
		myAlbums = (ArrayList<AlbumData>) getIntent().getSerializableExtra(
				"myAlbums");
		myMoveAlbums = new ArrayList<>();
		albumModels = new ArrayList<>();
		albumDetails = new ArrayList<>();
		imageList = new ArrayList<>();
		mTempImageList = new ArrayList<>();
		reviseClassAlbumDetailAdapter = new ReviseClassAlbumDetailAdapter(
				context, albumDetails, "",albumGuid);
		listView.setAdapter(reviseClassAlbumDetailAdapter);
		//滚动的时候暂停Glide图片加载
		listView.setScrollStateChangedCallBack(new DynamicListViewNew.ScrollStateChangedCallBack() {
			@Override
			public void idle() {
				reviseClassAlbumDetailAdapter.setScrollState(false);
				Glide.with(context).resumeRequests();
				reviseClassAlbumDetailAdapter.notifyDataSetChanged();
			}

			@Override
			public void touchScroll() {
				reviseClassAlbumDetailAdapter.setScrollState(true);
				Glide.with(context).pauseRequests();
			}

			@Override
			public void fling() {
				reviseClassAlbumDetailAdapter.setScrollState(true);
				Glide.with(context).pauseRequests();
			}
		});
		// The two requests are independent: one fills the list, the other the header.
		getAlbumPhotos();
		getFaceBookInfo();
	}

	@OnClick({ R.id.left, R.id.waitUploadLayout, R.id.right, R.id.move,
			R.id.delete })
	public void onViewClicked(View view) {
		switch (view.getId()) {
		case R.id.left:
			// 返回键事件
			onBackPressed();
			break;
		case R.id.right:
			// The right button's text doubles as the mode flag: 管理 means normal mode and opens the
			// popup menu, while any other text (取消 in edit mode) leaves edit mode.
			if ("管理".equals(right.getText().toString().trim())) {
				LayoutInflater inflater = LayoutInflater.from(context);
				View popupView = inflater.inflate(R.layout.popupwindow, null);
				// The popup is created only for its effect; the choice made in it comes back
				// through the action_selPopupItem broadcast.
				PopupWindowScreenUtils popupWindowUtils = new PopupWindowScreenUtils(
						context, popupView, right, typeTexts);
			} else {
				refreshUI(false);
			}
			break;
		case R.id.waitUploadLayout:
			startActivity(new Intent(this, UploadFileDetailSecondActivity.class));
			break;
		case R.id.move://移动
			move();
			break;
		case R.id.delete://删除
			// Collects the guid of every checked photo across all groups as a comma-terminated
			// list, for example two checked photos give a,b, ; an empty buffer means nothing is
			// selected.
			final StringBuffer guids = new StringBuffer();
			for (int i = 0; albumDetails != null && i < albumDetails.size(); i++) {
				for (int j = 0; j < albumDetails.get(i).listImgs.size(); j++) {
					if (albumDetails.get(i).listImgs.get(j).isChecked) {
						guids.append(
								albumDetails.get(i).listImgs.get(j).getGuid())
								.append(",");
					}
				}
			}
			if (guids.toString().length() > 0) {

				// Deletion runs only after confirmation; the final guid string is captured by the
				// listener.
				ToastUtil.showDialogRevise(context, "确定删除已选中的照片？",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								delete(guids.toString());
								dialog.dismiss();
							}
						});

			} else {
				showToast("请先选择照片..");
			}
			break;

		default:
			break;
		}
	}

	/**
	 *
	 * 点击评论或者上传照片按钮
	 *
	 * @return void
	 * */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.commentLayout:
			Intent intent1 = new Intent(this,
					ReviseClassAlbumCommentActivity.class);
			intent1.putExtra("albumGuid", albumGuid);
			// Sends the number of photos loaded so far, which can be less than the album total if
			// not all pages were fetched.
			if (mTempImageList != null) {
				intent1.putExtra("photos", mTempImageList.size());
			}
			startActivity(intent1);
			break;

		case R.id.upload:
			Intent intent = new Intent(this, SelectImgsActivityRevise.class);
			intent.putExtra("albumGuid", albumGuid);
			intent.putExtra("classGuid", classGuid);
			intent.putExtra("flag",TAG);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	/**
	 * 根据相册id获取相册所有相片 <br>
	 *
	 * @return void
	 */
	private void getAlbumPhotos() {
		// With no album guid there is nothing to request, so only the pending refresh or load-more
		// indicator is finished.
		if (TextUtils.isEmpty(albumGuid)) {
			stopRefresh();
		} else {
			// Path parameter is albumGuid/page/size; for example, page 2 gives guid/2/24.
			String param = albumGuid + "/" + Constant.PAGEINDEX + "/" + PAGESIZE;
			NetAPIManager.requestReturnStrGetNoCache(context,
					"MyInfo/GetClassAlbumImagePage/", param, new DataCallBack() {

						@Override
						public void processData(int code, String tag, Object obj) {
							// A failed code, a null result or an empty JSON array string is
							// treated as no data.
							if (code == 1 && obj != null
									&& !"[]".equals(obj)) {
								JSONObject jsonObject = JSON.parseObject((String) obj);
								Num = jsonObject.getIntValue("Total");
								String Rows = jsonObject.getString("Rows");
								List<AlbumModel> tempImageList = JSON.parseArray(Rows,AlbumModel.class);

								// The adapter is invalidated before albumDetails is cleared,
								// because the adapter shares that list.
								reviseClassAlbumDetailAdapter
										.notifyDataSetInvalidated();
								albumDetails.clear();
								if (tempImageList != null && tempImageList.size() > 0) {
									if (commentLayout.getVisibility() != View.VISIBLE) {
										commentLayout.setVisibility(View.VISIBLE);
									}
								}
								// Page 1 replaces everything; a later page appends to
								// mTempImageList and rebuilds imageList as the earlier pages plus
								// the new rows, so grouping always sees the whole loaded set.
								// Example: after a 24-row page 1 and a 24-row page 2, both lists
								// hold 48.
								if (Constant.PAGEINDEX == 1) {
									imageList.clear();
									mTempImageList.clear();
									imageList.addAll(tempImageList);
									mTempImageList.addAll(imageList);
								} else {
									imageList.clear();
									imageList.addAll(mTempImageList);
									imageList.addAll(tempImageList);
									mTempImageList.addAll(tempImageList);
								}
								// Grouping turns the flat photo list into the AlbumDetail rows the
								// adapter draws.
								albumDetails.addAll(DataImageGroupUtil
										.group(imageList));
								reviseClassAlbumDetailAdapter
										.setList(albumDetails);
								if (!commentLayout.isEnabled()){
									commentLayout.setEnabled(true);
								}
								// 停止刷新
								stopRefresh();
							} else {
								// When a load-more request fails, the page index is rolled back so
								// the same page is asked for next time; page 1 is never
								// decremented.
								if (Constant.PAGEINDEX > 1) {
									Constant.PAGEINDEX--;
								}
								stopRefresh();
							}
						}
					});

		}

	}

	/**
	 * Ends refresh and load-more at once, unlike stopRefresh, which waits 2000 ms and also redraws
	 * the adapter.
	 */
	private void stopRefreshAndLoad() {
		if (listView != null) {
			listView.doneRefresh();
			listView.doneMore();
		}
	}

	/**
	 *
	 * 获取相册封面信息
	 *
	 * @return void
	 * */
	private void getFaceBookInfo() {
		if (TextUtils.isEmpty(albumGuid)) {
			stopRefreshAndLoad();
		} else {
			NetAPIManager.requestReturnStrGet(context,
					"MyInfo/GetClassAlbumModelV2/", albumGuid,
					new DataCallBack() {

						@Override
						public void processData(int code, String tag, Object obj) {

							if (code == 1 && obj != null
									&& !"[]".equals(obj.toString())) {
								// The response is parsed into the cover info, whose image, review
								// count, description and title fill the header and title bar; this
								// title replaces the initial 相册详情.
								albumCover = JSON
										.parseObject((String) obj,
												AlbumCoverInfo.class);
								if (albumCover != null) {
									BaseApplication.displayPictureImage(
											facebook,
											albumCover.getBookface());
									commentNum.setText(albumCover
											.getReviewtimes() + "");
									contentTv.setText(albumCover.getContent());
									title.setText(albumCover.getTitle());
								}
							}
						}
					});
		}
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action_selPopupItem")) {
				// Only popup indexes 0 and 1 are acted on; other values are ignored.
				if (Constant.selItem <= 1) {
					if (Constant.selItem == 1) {// 编辑相册
						Intent mIntent = new Intent(context,
								ReviseCreateAlbumActivity.class);
						mIntent.putExtra("FLAG",
								"UPDATEALBUM");
						mIntent.putExtra("ItemGuid", albumGuid);
						mIntent.putExtra("Title", title.getText()
								.toString().trim());
						mIntent.putExtra("Content", contentTv.getText().toString()
								.trim());
						// Opens the album editor with the title and description currently on
						// screen, using request code 1.
						startActivityForResult(mIntent, 1);
					} else if (Constant.selItem == 0) {//管理相册
						refreshUI(true);
					}
				}
			} else if (action.equals("action_upload_finished")) {
				waitUploadLayout.setVisibility(View.GONE);
				// After an upload finishes, the header and page 1 are fetched again 2000 ms later;
				// the page index is reset inside the runnable, just before the request.
				if (NetWorkUtil.isNetworkAvailable(context)) {
					// 刷新数据
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							getFaceBookInfo();
							Constant.PAGEINDEX = 1;
							getAlbumPhotos();
						}
					}, 2000);

				} else {
					showToast("网络无连接");
				}

			}

		}
	};


	private void registbroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_selPopupItem");// 相册详情中的popuwindow点击事件
		intentFilter.addAction("action_upload_finished");//相册的图片上传完成
		registerReceiver(broadcastReceiver, intentFilter);
	}

	/**
	 * 删除<br>
	 *
	 * @Title: delete
	 *
	 * @param guids
	 * @Return void *
	 */
	private void delete(String guids) {
		if (NetWorkUtil.isNetworkAvailable(context)) {
			progressShow("正在删除照片..");
			// Drops the trailing comma added while collecting guids, so a,b, is sent as a,b; the
			// only caller here passes a non-empty string.
			deletePhotos(guids.substring(0, guids.length() - 1),
					DataConstant.DelClassAlbumImg);

		} else {
			showToast("网络无连接");
		}

	}

	/**
	 * 删除相片 <br>
	 *
	 * @Title: deletePhotos
	 *
	 * @param guids
	 *            相片guid
	 * @param interfaceName
	 *            接口名字
	 * @Return void *
	 */
	private void deletePhotos(final String guids, String interfaceName) {
		HashMap<String, String> map = new HashMap();
		map.put("guids", guids);
		map.put("albumGuid", albumGuid);
		NetAPIManager.requestReturnStrPost(context, interfaceName, map,
				new DataCallBack() {
					@Override
					public void processData(int code, String tag, Object obj) {
						progressDismiss();
						// Success is judged only by the response text containing OK or true.
						if (obj != null
								&& (((String) obj).contains("OK") || ((String) obj)
								.contains("true"))) {
							showToast("删除成功");
							int total = 0;
							// Each group's images are walked over a copy so removing from listImgs
							// does not disturb the loop; an image is removed when its guid occurs
							// in the joined guid string.
							for (AlbumDetail albumDetail : albumDetails) {
								List<AlbumModel> temListImgs = new ArrayList<AlbumModel>();
								temListImgs.addAll(albumDetail.listImgs);
								for (AlbumModel img : temListImgs){
									if (guids.contains(img.getGuid())){
										albumDetail.listImgs.remove(img);
									}
								}
							}
							// The sum stops at the first non-empty group, so total is zero only
							// when every group is empty; it is used only to hide or show the
							// comment entry.
							for (int i=0; i<albumDetails.size(); i++){
								total = total + albumDetails.get(i).listImgs.size();
								if (albumDetails.get(i).listImgs.size() > 0){
									break;
								}
							}
							if (total == 0){
								commentLayout.setVisibility(View.GONE);
							}else {
								commentLayout.setVisibility(View.VISIBLE);
							}
							reviseClassAlbumDetailAdapter.notifyDataSetChanged();
							// After the local pruning, the list is reloaded from page 1, since the
							// pages already fetched would still contain the removed photos.
							reloadPhotos();
						} else {
							showToast("删除失败");

						}
					}
				});

	}

	/**
	 *
	 * 移动图片
	 *
	 * @return void
	 * */
	private void move() {
		if (NetWorkUtil.isNetworkAvailable(context)) {

			final StringBuffer guids = new StringBuffer();
			for (int i = 0; albumDetails != null && i < albumDetails.size(); i++) {
				for (int j = 0; j < albumDetails.get(i).listImgs.size(); j++) {
					if (albumDetails.get(i).listImgs.get(j).isChecked) {
						guids.append(
								albumDetails.get(i).listImgs.get(j).getGuid())
								.append(",");
					}
				}
			}
			// The picker lists every album in myAlbums except the current one; titles go to list
			// and albums to myMoveAlbums in the same order.
			if (guids.toString().length() > 0) {
				ArrayList<String> list = new ArrayList<String>();
				if (myAlbums != null) {
					for (int i = 0; i < myAlbums.size(); i++) {
						if (!albumGuid.equals(myAlbums.get(i).getGuid())) {
							myMoveAlbums.add(myAlbums.get(i));
							list.add(myAlbums.get(i).getTitle());//标题
						}
					}
				}

				final Dialog dialog = AlertDialogUtil
						.getAlertDialog(context);
				// A tap on one album starts the move to that album and closes the dialog; the
				// trailing comma is stripped from the guid list as in delete.
				AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						//点击相册列表中的一个相册就移动一个，
						progressShow("正在移动照片..");
						if (myAlbums != null) {
							movePhotos(guids.toString().substring(
									0,
									guids.toString().length() - 1),
									myMoveAlbums.get(position).getGuid(),
									DataConstant.MoveClassImg);

						}
						dialog.dismiss();
					}
				};
				new AlertDialogUtil(context, dialog, "请选择相册", list, listener);
			}else {
				showToast("请先选择照片..");
			}
		} else {
			showToast("网络无连接");
		}

	}

	/**
	 * 移动相片 <br>
	 * 
	 * @Title: movePhotos
	 * @param guids
	 *            相片guid
	 * @param newAlbumGuid
	 *            新相册Guid
	 * @param interfaceName
	 *            接口名字
	 * @Return void *
	 */
	private void movePhotos(final String guids, String newAlbumGuid,
			String interfaceName) {
		HashMap<String, String> map = new HashMap();
		map.put("guids", guids);
		map.put("albumGuid", albumGuid);
		map.put("newAlbumGuid", newAlbumGuid);
		// Sends the selected guids with both the source and target album guids; the response is
		// handled like a delete, since moved photos also leave this album.
		NetAPIManager.requestReturnStrPost(context, interfaceName, map,
				new DataCallBack() {
					@Override
					public void processData(int code, String tag, Object obj) {
						progressDismiss();
						if (obj != null
								&& (((String) obj).contains("OK") || ((String) obj)
										.contains("true"))) {
							showToast("移动成功");
							int total = 0;
							for (AlbumDetail albumDetail : albumDetails) {
								List<AlbumModel> temListImgs = new ArrayList<AlbumModel>();
								temListImgs.addAll(albumDetail.listImgs);
								for (AlbumModel img : temListImgs){
									if (guids.contains(img.getGuid())){
										albumDetail.listImgs.remove(img);
									}
								}
							}
							for (int i=0; i<albumDetails.size(); i++){
								total = total + albumDetails.get(i).listImgs.size();
								if (albumDetails.get(i).listImgs.size() > 0){
									break;
								}
							}
							if (total == 0){
								commentLayout.setVisibility(View.GONE);
							}else {
								commentLayout.setVisibility(View.VISIBLE);
							}

							reviseClassAlbumDetailAdapter.notifyDataSetChanged();
							reloadPhotos();
						} else {
							showToast("移动失败");
						}
					}
				});

	}

	/**
	 * Applies edits from the album editor: title and description change only when a non-empty
	 * title arrives, and a content of action_upload_finished hides the upload banner.
	 */
	public void onEventMainThread(ReviseCreateAlbumActivity.CreateAlbumEvent event) {
		String albumTitle = event.getTitle();
		String content = event.getContent();
		if (!TextUtils.isEmpty(albumTitle)) {
			contentTv.setText(content);
			title.setText(albumTitle);
		}
		if ("action_upload_finished".equals(event.getContent())) {
			waitUploadLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * Each known flag is checked on its own: UPLOAD_TO_OTHER_ALBUM closes this screen,
	 * album_facebook_setting_ok refetches the header, and album_photo_deleted reloads from page 1.
	 */
	public void onEventMainThread(String flag){
		if ("UPLOAD_TO_OTHER_ALBUM".equals(flag)){
			finish();
		}
		if("WaitUploadLayout_need_to_visible".equals(flag)){//面板切换
			waitUploadLayout.setVisibility(View.VISIBLE);
		}
		if ("action_upload_finished".equals(flag)) {//上传完成
			waitUploadLayout.setVisibility(View.GONE);
		}
		if ("album_facebook_setting_ok".equals(flag)) {//相册封面设置成功.
			getFaceBookInfo();
		}
		if ("album_photo_deleted".equals(flag)) {//单张照片删除成功
			reloadPhotos();
		}
	}

	/** 照片删除或移动后从第一页重新加载，已加载的页不再含有它们 */
	private void reloadPhotos() {
		// Resets the load-more footer and re-enables load-more, which onRefreshOrMore switches off
		// once every photo is loaded.
		listView.hideBottomView();
		listView.setIsCanDoMore(true);
		Constant.PAGEINDEX = 1;
		getAlbumPhotos();
	}
	/**
	 * Finds the entry in Constant.uploadFileList with the same mUid, keeping the last match; only
	 * entries of type 1 update the banner. States 0 and 1 show it with the queue size, state 2
	 * hides it once the queue is empty, and any other state just shows it.
	 */
	public void onEventMainThread(UpdateFileProgress updateProgress) {
		UpdateFileProgress temp = null;
		for (int i = 0; i < Constant.uploadFileList.size(); i++) {
			if (updateProgress.mUid == Constant.uploadFileList.get(i).mUid) {
				temp = Constant.uploadFileList.get(i);
			}
		}
		if (temp != null) {
			if (temp.type == 1) {
				if (updateProgress.state == 0) {
					waitUploadLayout.setVisibility(View.VISIBLE);
					waitUploadNum.setText(Constant.uploadFileList.size() + "");
				} else if (updateProgress.state == 1) {
					waitUploadLayout.setVisibility(View.VISIBLE);
					waitUploadNum.setText(Constant.uploadFileList.size() + "");
				} else if (updateProgress.state == 2) {
					if (Constant.uploadFileList.size() == 0) {
						waitUploadLayout.setVisibility(View.GONE);
					} else {
						waitUploadLayout.setVisibility(View.VISIBLE);
						waitUploadNum.setText(Constant.uploadFileList.size()
								+ "");
					}

				} else {
					waitUploadLayout.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/***
	 * isEdit : switch between edit mode (header hidden, operate bar shown) and normal mode
	 * */
	private void refreshUI(boolean isEdit){
		// Leaving edit mode re-adds the header and hides the move and delete bar, and entering it
		// does the reverse; in both cases the adapter's isEdit flag is switched and the list
		// redrawn.
		if (!isEdit){
			listView.addHeaderView(header);
			operateLayout.setVisibility(View.GONE);
			right.setText("管理");
			reviseClassAlbumDetailAdapter.isEdit = false;
			reviseClassAlbumDetailAdapter.notifyDataSetChanged();
		}else {
			listView.removeHeaderView(header);
			operateLayout.setVisibility(View.VISIBLE);
			right.setText("取消");
			reviseClassAlbumDetailAdapter.isEdit = true;
			reviseClassAlbumDetailAdapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes both registrations made in onCreate, then clears Glide's memory cache.
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
		EventBus.getDefault().unregister(this);
		Glide.get(this).clearMemory();
	}

	private void stopRefresh() {
		if (listView != null) {
			// 延时2000毫秒取消刷新
			listView.postDelayed(new Runnable() {

				@Override
				public void run() {
					// 停止刷新
					listView.doneRefresh();
					listView.doneMore();
				}
			}, 2000);
		}

		if (reviseClassAlbumDetailAdapter != null) {
			reviseClassAlbumDetailAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onRefreshOrMore(DynamicListViewNew dynamicListView,
			boolean isRefresh) {
		// A pull-to-refresh finishes at once without reloading anything; only load-more requests
		// data.
		if (isRefresh) {// 下拉刷新
			listView.doneRefresh();
			return false;
		} else {// 底部加载更多
			// Every page is loaded when the loaded count equals the server total; then load-more
			// is shown as ended and disabled until reloadPhotos turns it back on. Otherwise the
			// shared page index is advanced and the next page requested.
			if (Num == mTempImageList.size()) {
				// 没有下一页了
				listView.doneMore();
				listView.showBottomView();
				listView.setIsCanDoMore(false);
			} else {// 获取下一页数据
				Constant.PAGEINDEX++;
				getAlbumPhotos();
			}
			return false;
		}

	}

	/**
	 * 当内存需要收缩时调用 <br>
	 * 
	 * @Title: onTrimMemory
	 * @param level
	 * @Return void *
	 */
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Frees Glide's in-memory image cache whenever the system asks for memory to be trimmed,
		// at any level.
		if (context != null) {
			Glide.get(context).clearMemory();
		}
	}
}
