/*
 * An Android screen for picking images from one photo album in a grid, up to a limit, with the
 * chosen images shown as a strip of small thumbnails and a count button. initData reads the intent
 * extras and starts a background thread that creates ImgUtil and, if no album was passed in, looks
 * for one named "Camera". That thread then posts message 0 to mHandler, which builds the per-file
 * selection flags, calls initView and restores earlier picks through markSelectedFiles. Grid taps,
 * thumbnail taps and album switches keep selectedFlags, currentFileList, selectedImgsMap and
 * select_layout in step, and Confirm either returns the list as a result or opens the upload
 * screen, depending on the "flag" extra.
 */
package com.oblenix.eduapp.activity.revise;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oblenix.eduapp.activity.BaseActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.adapter.revise.ReviseSelectedImgsAdapter;
import com.oblenix.eduapp.entity.FileTraversal;
import com.oblenix.eduapp.util.ImgCallBack;
import com.oblenix.eduapp.util.ImgUtil;
import com.oblenix.eduapp.util.revise.DensityUtil;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectImgsActivityRevise extends BaseActivity implements View.OnClickListener {

	private Button mLeft, mRight, mConfirm, mSelectImgNum;
	private GridView imgGridView;
	private ArrayList<String> lastFileList;
	private ArrayList<String> currentFileList = new ArrayList<String>();
	private ReviseSelectedImgsAdapter imgsAdapter;
	private FileTraversal fileTraversal;
	private List<Boolean> selectedFlags;
	private HashMap<String,ImageView> selectedImgsMap;
	private ImgUtil util;
	private String albumType;
	private String classGuid;
	private String flag;
	private Bundle bundle;
    private LinearLayout select_layout;
    private RelativeLayout relativeLayout2;
    private String FLAG;
    //每次相册图片的最大上传量限制
    private int limitCount = 99;
    /**
     * Request code for the album list screen, matched in onActivityResult.
     */
    public static final int SELECT_ALBUMS=112414;
	/**
	 * Created on the main thread as a field, so work posted here from the loader thread in
	 * initData runs on the UI thread where views may be touched.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDismiss();
				// The null check comes first so local albums are read only when no album was passed
				// in. If no album is named "Camera", the first local album is used instead.
				if (fileTraversal==null&&util.LocalImgFileList()!=null&&util.LocalImgFileList().size()>0) {
					fileTraversal=util.LocalImgFileList().get(0);	
				}
				// Holds one flag per file of the shown album, in the same order as
				// fileTraversal.filecontent; the same list object goes to the adapter, so set()
				// calls show up after notifyDataSetChanged.
				selectedFlags=new ArrayList<Boolean>();
				if (fileTraversal!=null)
				{
					for (int i = 0; i < fileTraversal.filecontent.size(); i++) {
						selectedFlags.add(false);
					}
				}
												
				if (lastFileList==null)
				{
					Log.i(TAG,"===lastFileList=null");
					lastFileList=new ArrayList<String>();
				}	
    			// The picks start as a copy of lastFileList, so onBackPressed can later restore
    			// the list the screen was opened with.
    			currentFileList=new ArrayList<String>();
				// initView must run before markSelectedFiles because it creates selectedImgsMap,
				// select_layout and the adapter that the marking uses.
				initView();
				currentFileList.addAll(lastFileList);
				if (fileTraversal!=null) {
					markSelectedFiles();
				}
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.revise_activity_select_imgs);
		initData();
	}


	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG,"====onResume");
		markSelectedFiles();
	}

	private void markSelectedFiles() {
		// This runs once loading ends, and from onResume after onActivityResult when returning
		// from the album list. It re-marks files
		// already chosen in whatever album is now shown. On the first resume the list is still
		// empty, because loading has not finished.
		if (currentFileList!=null&&currentFileList.size()>0)
		{
			for (int j=0;j<currentFileList.size();j++)
			{
				// Stops at the first match; a chosen file from another album sets no flag here but
				// still gets a thumbnail below.
				for (int i=0;i<fileTraversal.filecontent.size();i++)
				{
					if (currentFileList.get(j).equals(fileTraversal.filecontent.get(i)))
					{
						selectedFlags.set(i, true);					
						break;
					}
				}
				try {
					// Skipping paths already in the map keeps repeated runs from onResume from
					// adding duplicate thumbnails; with 3 files chosen, returning from the album
					// list adds no views and only sets flags for the new album.
					if (!selectedImgsMap.containsKey(currentFileList.get(j))) {
						ImageView imageView = iconImage(currentFileList.get(j));
						selectedImgsMap.put(currentFileList.get(j), imageView);
						select_layout.addView(imageView);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			imgsAdapter.notifyDataSetChanged();
			if (currentFileList.size()!=0) {
				mSelectImgNum.setVisibility(View.VISIBLE);
				mSelectImgNum.setText(currentFileList.size()+"");
			}else{
				mSelectImgNum.setVisibility(View.GONE);
			}
		}
	}
	
	protected void initData() {
		albumType = getIntent().getStringExtra("albumType");
		classGuid = getIntent().getStringExtra("classGuid");
		FLAG=getIntent().getStringExtra("flag");
		bundle = getIntent().getExtras();
		if (bundle != null) {
			flag = bundle.getString("flag");
			if ("selectImg".equals(flag)) {
				// The earlier picks and the album to show are read only when the caller says
				// "selectImg"; otherwise both stay null and loading picks an album.
				lastFileList = (ArrayList<String>) bundle.getSerializable("files");
				fileTraversal = bundle.getParcelable("data");
			}
			limitCount=bundle.getInt("limitCount",100);
			Log.i(TAG,"====limitCount="+limitCount);
		}
		progressShow("正在加载图片..");
		progressCanBackDismiss(false);
		Runnable runnable = new Runnable() {
			public void run() {
				util = new ImgUtil(context);
				if (fileTraversal==null)
				{
					String getAlbum="Camera";
					if (util.LocalImgFileList()!=null)
					{	
					   // There is no break, so if several albums are named "Camera" the last one
					   // in the list wins.
					   for (FileTraversal temp:util.LocalImgFileList())
					    {
						  if (getAlbum.equals(temp.filename))
						  fileTraversal=temp;
					    }
					}
				}
				mHandler.sendEmptyMessage(0);
			}

		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	protected void initView() {
		mLeft = (Button) findViewById(R.id.left);
		mRight = (Button) findViewById(R.id.right);
		mConfirm = (Button) findViewById(R.id.confirm);
		mSelectImgNum = (Button) findViewById(R.id.selectImgNum);
		mSelectImgNum.setVisibility(View.GONE);
		imgGridView = (GridView) findViewById(R.id.gridView1);
		select_layout=(LinearLayout) findViewById(R.id.selected_image_layout);
		relativeLayout2=(RelativeLayout) findViewById(R.id.relativeLayout2);
		// Maps each chosen path to its thumbnail view; it is rebuilt empty every time initView
		// runs.
		selectedImgsMap=new HashMap<String, ImageView>();
		
		mLeft.setText("<相册");
		mLeft.setOnClickListener(this);
		mRight.setOnClickListener(this);
		mConfirm.setOnClickListener(this);
		// Without an album no adapter is set, and the grid stays empty.
		if (fileTraversal!=null)
		{
			imgsAdapter = new ReviseSelectedImgsAdapter(this, fileTraversal.filecontent,
					selectedFlags);
			imgGridView.setAdapter(imgsAdapter);
		}
		// 图片点击监听
		imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The limit is checked against the number shown on the count button, which is
				// empty before the first pick; with limitCount 9 and "9" shown, tapping an
				// unselected cell only shows the toast, while tapping a selected cell still
				// deselects it.
				String numText = mSelectImgNum.getText().toString().trim();
				if (!TextUtils.isEmpty(numText)&&Integer.parseInt(numText)==limitCount&&!selectedFlags.get(position)) {
					showToast("最多能选择"+limitCount+"张照片");
				}else{
					String filapath = fileTraversal.filecontent.get(position);
					// Deselecting clears the flag, drops the thumbnail and the path, then updates
					// the count.
					if (selectedFlags.get(position)) {
							selectedFlags.set(position, false);
							select_layout.removeView(selectedImgsMap.get(filapath));
							currentFileList.remove(filapath);
							mSelectImgNum.setText(currentFileList.size()+"");
							if (currentFileList.size() != 0) {
								mSelectImgNum.setVisibility(View.VISIBLE);
							}else{
								mSelectImgNum.setVisibility(View.GONE);
							}
					} else {
						try {
							// The flag is set first and turned back to false on each rejection
							// below, so the grid shows a tick only for accepted files.
							selectedFlags.set(position, true);
							ImageView imageView = iconImage(filapath);
							if(imageView!=null) {
								selectedImgsMap.put(filapath, imageView);
								// A second limit check, this time on the list size itself.
								if (currentFileList.size()<limitCount) {
									// Extensions are matched as substrings anywhere in the path
									// and only in the listed cases, so "photo.Jpg" is rejected
									// while "a.jpg.txt" is accepted.
									if (!filapath.contains(".jpg")
											&&!filapath.contains(".JPG")
											&&!filapath.contains(".gif")
											&&!filapath.contains(".GIF")
											&&!filapath.contains(".png")
											&&!filapath.contains(".PNG")
											&&!filapath.contains(".bmp")
											&&!filapath.contains(".BMP")
											&&!filapath.contains(".jpeg")
											&&!filapath.contains(".JPEG")) {
										selectedFlags.set(position, false);
										showToast("该图片格式暂不支持上传");
									}else{
										currentFileList.add(filapath);
										select_layout.addView(imageView);
										if (currentFileList.size()!=0) {
											mSelectImgNum.setVisibility(View.VISIBLE);
											mSelectImgNum.setText(currentFileList.size()+"");
										}else{
											mSelectImgNum.setVisibility(View.GONE);
										}
									}
								}else{
									selectedFlags.set(position, false);
									showToast("每次最多上传"+limitCount+"张照片");
								}
							}
						
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
					imgsAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 动态添加Image View
	 */
	@SuppressLint("NewApi") public ImageView iconImage(String filepath) throws FileNotFoundException {
		// Builds a 48dp square with 4dp margins on all sides but the right, shows the placeholder
		// background until util.imgExcute reports a bitmap through imgCallBack, and removes the
		// selection when tapped.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 48),
				DensityUtil.dip2px(context, 48));
		ImageView imageView = new ImageView(this);
		params.setMargins(DensityUtil.dip2px(context, 4), DensityUtil.dip2px(context, 4), 0, DensityUtil.dip2px(context, 4));
		imageView.setLayoutParams(params);
		imageView.setBackgroundResource(R.drawable.img_default);
		util.imgExcute(imageView,imgCallBack,filepath);
		imageView.setOnClickListener(new ImgOnclick(filepath));
		return imageView;
	}
	
	/**
	 * There are three outcomes: "selectImg" returns the list as the result, "ReviseMyActivity"
	 * just closes, and any other flag opens the upload screen with the list, album type, class id
	 * and, if present, albumGuid. Each outcome that gets past the intent setup ends in finish().
	 */
	private void sendfiles() {
		try {
			if ("selectImg".equals(flag)) {
				Intent intent = new Intent();
				intent.putExtra("files", currentFileList);
				this.setResult(RESULT_OK, intent);
			}
			else if (!"ReviseMyActivity".equals(flag))
			{
				Intent intent = new Intent(SelectImgsActivityRevise.this, UpLoadImageActivityReviseNew.class);
				intent.putExtra("files", currentFileList);
				intent.putExtra("albumType", albumType);
				intent.putExtra("classGuid", classGuid);
				if (bundle!=null&&bundle.getString("albumGuid")!=null)
				{
					Log.i(TAG,"======bundle.getString.albumGuid="+bundle.getString("albumGuid"));
					intent.putExtra("albumGuid",bundle.getString("albumGuid"));	
				}
				startActivity(intent);
			}
			finish();
		} catch (Exception e) {
			Log.i(TAG, e.getMessage());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			// Sends the current picks to the album list; the chosen album comes back in
			// onActivityResult under SELECT_ALBUMS.
			Intent intent = new Intent(context,
					ImgFileListActivityRevise.class);
			intent.putExtra("files", currentFileList);
			intent.putExtra("flag", "selectImg");
			startActivityForResult(intent,SELECT_ALBUMS);
			break;
		case R.id.right:
			onBackPressed();
			break;
		case R.id.confirm:
			sendfiles();
			break;
		default:
			break;
		}

	}
	
	 @Override
	 protected void onActivityResult( int requestCode, int resultCode, Intent data)  { 
         super.onActivityResult(requestCode, resultCode, data); 
         
         if (resultCode == RESULT_OK) { 
                 switch (requestCode) {             
                 case SELECT_ALBUMS:              
                         // The new album replaces the old one, and its flags are rebuilt all
                         // false; onResume, which runs after this callback, then re-marks the
                         // picks that belong to the new album.
                         fileTraversal = data.getParcelableExtra("data");
                         selectedFlags.clear();
                 		 for (int i = 0; i < fileTraversal.filecontent.size(); i++) {
                 			selectedFlags.add(false);
                 		 }
                 	     Log.i(TAG,"===selectedFlags.size()="+selectedFlags.size());
             		     // A new adapter is needed because the file list it was built with belongs
             		     // to the previous album.
             		     imgsAdapter = new ReviseSelectedImgsAdapter(this, fileTraversal.filecontent,
         					selectedFlags);
         		         imgGridView.setAdapter(imgsAdapter);
                         imgsAdapter.notifyDataSetChanged();                          
                 default:             
                         break; 
                 } 
         } 
	 }
	 
	@Override
	public void onBackPressed() {
		// FLAG and flag both hold the "flag" extra. From the album list or an album the screen
		// closes with no result.
		if (!TextUtils.isEmpty(FLAG)&&("ReviseClassAlbumDetailActivity".equals(FLAG)||"ReviseClassAlbumsActivity".equals(FLAG))) {
			finish();
		}else{
			// Back throws away picks made during this visit by restoring lastFileList before
			// sending it; opened with 2 files and 3 more picked, the caller gets the original 2.
			currentFileList.clear();
			currentFileList.addAll(lastFileList);
			sendfiles();
			super.onBackPressed();
		}
	}

	/**
	 * 点击已选图片缩略图时取消选择
	 */
	class ImgOnclick implements View.OnClickListener {

		String filepath;

		public ImgOnclick(String filepath) {
		this.filepath = filepath;
		}

		@Override
		public void onClick(View v) {
		int i;
			// Finds the path in the shown album to clear its grid tick; a path from another album
			// only loses its thumbnail and list entry.
			for (i = 0; i < fileTraversal.filecontent.size(); i++) {
			if (filepath.equals(fileTraversal.filecontent.get(i))) {
				selectedFlags.set(i, false);
				break;
				}
			}
			imgsAdapter.notifyDataSetChanged();
			select_layout.removeView(v);
			currentFileList.remove(filepath);
			if (currentFileList.size()!=0) {
				mSelectImgNum.setVisibility(View.VISIBLE);
				mSelectImgNum.setText(currentFileList.size() + "");
			}else{
				mSelectImgNum.setVisibility(View.GONE);
			}
		}
		
	}
	/**
	 * Receives each loaded bitmap from ImgUtil and puts it into the thumbnail it was requested
	 * for.
	 */
	ImgCallBack imgCallBack=new ImgCallBack() {
		
		@Override
		public void resultImgCall(ImageView imageView, Bitmap bitmap) {
			imageView.setImageBitmap(bitmap);
			
		}
	};
}
