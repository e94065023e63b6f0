package com.oblenix.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblenix.eduapp.adapter.SelectedImgsAdapter;
import com.oblenix.eduapp.imagecache.Images;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.service.UploadImgServiceSecond;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadImageActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView selectButton;
	private ImageButton delButton;
	private Button UpLoadPic, backBtn, newAlbumBtn;
	private GridView UpLoadGridView;
	private SelectedImgsAdapter gvAdapter;
	/**
	 * The two arrays are parallel: one index names and identifies one album, and the spinner
	 * position indexes both.
	 */
	private String[] TitleLists, ImageGuids;
	private Spinner AlbumNameSpinner;
	private SharePreferenceUtil sp;
	private static final int GET_ELBUM_OK = 100;
	private static final int GET_ELBUM_ERR = 101;
	private Class ACTIVITY_TAG = this.getClass();
	/**
	 * listfile is replaced wholesale by intent extras and results, and each new list is handed to
	 * gvAdapter through setImgs.
	 */
	private ArrayList<String> listfile = new ArrayList<String>();
	private int isUploadOver = 0;
	private String albumGuid;
	private String albumName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uploadimage);
		initView();
		initData();
	}

	private void initView() {
		AlbumNameSpinner = (Spinner) findViewById(R.id.UploadAblum_spinner);
		selectButton = (TextView) findViewById(R.id.UploadIamge_SelectPic);
		delButton = (ImageButton) findViewById(R.id.UploadIamge_delPic);
		UpLoadPic = (Button) findViewById(R.id.UploadPic_UpLoad);
		backBtn = (Button) findViewById(R.id.UpLoadPic_Cancle);
		newAlbumBtn = (Button) findViewById(R.id.newAlbumBtn);
		UpLoadGridView = (GridView) findViewById(R.id.UpLoadGridView);
		backBtn.setOnClickListener(this);
		UpLoadPic.setOnClickListener(this);
		selectButton.setOnClickListener(this);
		delButton.setOnClickListener(this);
		newAlbumBtn.setOnClickListener(this);
	}

	public void initData() {
		sp = getSharePreferenceUtil();
		// The album fetch only touches the album arrays and sp, so it can start before listfile is
		// read.
		new Thread(getMyAlbumRunnable).start();
		listfile = (ArrayList<String>) getIntent().getSerializableExtra(
				"files");
		gvAdapter = new SelectedImgsAdapter(getApplicationContext(), listfile,
				onItemClickClass);
		UpLoadGridView.setAdapter(gvAdapter);
		Images.imageUrls = new String[] {};
		for (int i = 0; i < listfile.size(); i++) {
			Images.imageUrls = insert(Images.imageUrls,
					"file://" + listfile.get(i));
			System.out.println("你好================" + Images.imageUrls[i]);
		}
	}

	private void initViewData() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				R.layout.simple_spinner_item, android.R.id.text1, TitleLists);
		AlbumNameSpinner.setAdapter(adapter);
		AlbumNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Copies the guid and title at the same position. Until an item is selected, both
				// stay null and are sent to the service as null.
				albumGuid = ImageGuids[position];
				albumName = TitleLists[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.UpLoadPic_Cancle:
			if (isUploadOver == 2) {
				ToastUtil.backDialog(context, this);
			} else {
				finish();
			}
			break;
		case R.id.UploadPic_UpLoad:
			// The pending count is broadcast before the service starts. finish() follows both
			// branches, so an empty selection shows the toast and still closes the screen.
			if (listfile.size() > 0) {
				Intent myIntent = new Intent(Constant.REFRESH_UPLOADIMG_NUM);
				myIntent.putExtra("waitUploadNum", listfile.size());
				sendBroadcast(myIntent);
				Intent UploadImgIntent = new Intent(context,
						UploadImgServiceSecond.class);
				UploadImgIntent.putExtra("listfile", listfile);
				UploadImgIntent.putExtra("albumGuid", albumGuid);
				UploadImgIntent.putExtra("albumName", albumName);
				startService(UploadImgIntent);
				sendBroadcast(new Intent("close_ImgFileListActivity"));
			} else {
				showToast("请选择照片");
			}
			finish();
			break;
		case R.id.newAlbumBtn:
			Intent mIntent = new Intent(getApplicationContext(),
					MyPictureNewAlbum.class);
			mIntent.putExtra("FLAG", "NEWALBUM");
			mIntent.putExtra("AlbumFlag", "MyUploadAlbum");
			startActivityForResult(mIntent, 1);
			break;
		case R.id.UploadIamge_SelectPic:
			Intent intent = new Intent(this, ImgFileListActivity.class);
			System.out.println("你好：" + listfile.size());
			intent.putExtra("files", listfile);
			intent.putExtra("flag", "selectImg");
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared album position whenever this screen is destroyed.
		Constant.albumPosition = 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 carries the picker's new "files" list. If that list is absent, listfile is
		// kept, but imageUrls is still rebuilt from it.
		if (resultCode == 1) {
			Bundle bundle = data.getExtras();
			if (bundle != null && bundle.getStringArrayList("files") != null) {
				listfile = bundle.getStringArrayList("files");
				gvAdapter.setImgs(listfile);
			}
			Images.imageUrls = new String[] {};
			for (int i = 0; i < listfile.size(); i++) {
				Images.imageUrls = insert(Images.imageUrls,
						"file://" + listfile.get(i));
			}
		}
		// Result code 2 fetches the albums again, so the spinner is rebuilt once the fetch
		// completes, for example after an album is created.
		if (resultCode == 2) {
			new Thread(getMyAlbumRunnable).start();
		}
		// 删除图片
		if (resultCode == 3) {
			if (data != null) {
				Bundle b = data.getBundleExtra("data");
				String s = b.getString("delImgUrl");
				// split drops trailing empty pieces and the length check drops inner ones, so
				// "a,,b," gives [a, b].
				String[] array = s.split(",");
				listfile = new ArrayList<String>();
				for (int i = 0; i < array.length; i++) {
					if (array[i].length() > 0) {
						listfile.add(array[i]);
					}
				}
				gvAdapter.setImgs(listfile);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		// Stores this class in the shared Constant field each time the screen pauses.
		Constant.ACTIVITYNAME = ACTIVITY_TAG;
		super.onPause();
	}

	private Handler MyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_ELBUM_OK:
				initViewData();
				break;
			case GET_ELBUM_ERR:

				break;
			default:
				break;
			}
		}
	};
	Runnable getMyAlbumRunnable = new Runnable() {

		@Override
		public void run() {
			String url = DataConstant.HttpUrl + DataConstant.GetMyAllAlbum
					+ sp.getGuid() + "/0";
			String result = NetworkTool.getJsonData(url);
			// A null result or a body containing "NetWorkErr" posts no message, so the spinner
			// keeps whatever it already had.
			if (result == null || result.contains("NetWorkErr")) {
			} else {
				parseJsonData(result);
			}
		}
	};

	/**
	 * When the intent names an album the server returns, that album goes to slot 0 and the others follow in order.
	 * For example, with albums [A,B,C] and B named, the result is [B,A,C]; with C named, it is
	 * [C,A,B].
	 */
	public void parseJsonData(String jsonData) {
		try {
			JSONArray array = new JSONArray(jsonData);
			// An empty array posts no message at all, so the spinner is never filled.
			if (array.length() > 0) {
				TitleLists = new String[array.length()];
				ImageGuids = new String[array.length()];
				// Albums are reordered only when the intent's album is among those returned;
				// otherwise the server's order is used as is.
				if (getIntent().getStringExtra("albumGuid") != null
						&& containsGuid(array, getIntent().getStringExtra("albumGuid"))) {
					// The first slot's title comes from the intent's albumName, not from the
					// server's title for that guid.
					TitleLists[0] = getIntent().getStringExtra("albumName");
					ImageGuids[0] = getIntent().getStringExtra("albumGuid");
					int j = 0;
					for (int i = 0; i < array.length(); i++) {
						JSONObject job = new JSONObject(array.get(i).toString());
						// Entries before the match shift right by one. At the match, the following
						// entry is copied into slot i+1 unless the match is last; later entries
						// keep their own index. Naming A in [A,B,C]: at i=0, B goes to slot 1; at
						// i=1, B is written there again; at i=2, C goes to slot 2, so the order is
						// unchanged.
						if (j == 0
								&& !(job.getString("guid").equals(getIntent()
										.getStringExtra("albumGuid")))) {
							TitleLists[i + 1] = job.getString("title");
							ImageGuids[i + 1] = job.getString("guid");
						} else {
							j++;
							if (j == 1) {
								System.out.println("aaaaa====" + ImageGuids[0]);
								System.out
										.println("bbbbb====" + new JSONObject(
												array.getString(array.length() - 1))
												.getString("guid"));
								if (!ImageGuids[0].equals(new JSONObject(array
										.getString(array.length() - 1))
										.getString("guid"))) {
									TitleLists[i + 1] = new JSONObject(array
											.getString(i + 1)).getString("title");
									ImageGuids[i + 1] = new JSONObject(array
											.getString(i + 1)).getString("guid");
								}
							} else {
								TitleLists[i] = job.getString("title");
								ImageGuids[i] = job.getString("guid");
							}

						}
					}
				} else {
					for (int i = 0; i < array.length(); i++) {
						JSONObject job = new JSONObject(array.get(i).toString());
						TitleLists[i] = job.getString("title");
						ImageGuids[i] = job.getString("guid");
					}
				}
				// Posted from the worker thread; the handler was built with the activity on the
				// main thread, so initViewData runs there.
				MyHandler.sendEmptyMessage(GET_ELBUM_OK);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			MyHandler.sendEmptyMessage(GET_ELBUM_ERR);
		}
	}

	/**
	 * 选择图片按钮回调接口
	 */
	SelectedImgsAdapter.OnItemClickClass onItemClickClass = new SelectedImgsAdapter.OnItemClickClass() {
		@Override
		public void OnItemClick(View v, int Position, CheckBox checkBox) {
			// Passes the tapped grid position as "extra_image" with request code 2; the result is
			// handled by result code in onActivityResult.
			Intent i = new Intent(context, UploadImageDeleteActivity.class);
			i.putExtra("extra_image", Position);
			startActivityForResult(i, 2);
		}
	};

	/**
	 * Returns a copy one element longer with str appended and leaves arr unchanged, so ["x"] plus
	 * "y" gives ["x","y"]. Building n entries this way copies n(n-1)/2 elements in total.
	 */
	private static String[] insert(String[] arr, String str) {
		int size = arr.length;
		String[] tmp = new String[size + 1];
		System.arraycopy(arr, 0, tmp, 0, size);
		tmp[size] = str;
		return tmp;
	}

	/**
	 * A linear scan over the array. An element without "guid" throws, which sends parseJsonData to
	 * its catch and the GET_ELBUM_ERR branch, which does nothing.
	 */
	private static boolean containsGuid(JSONArray array, String guid)
			throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			if (guid.equals(new JSONObject(array.get(i).toString())
					.getString("guid"))) {
				return true;
			}
		}
		return false;
	}
}
