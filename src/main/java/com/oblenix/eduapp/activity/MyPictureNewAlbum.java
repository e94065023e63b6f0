/*
 * Screen for creating a new album or editing an existing one, chosen by the FLAG extra (NEWALBUM
 * or UPDATEALBUM). onCreate reads the extras, initView wires the views and in update mode loads
 * the album's guid, title, description and limit, then initData fills the fields and maps the
 * limit to a spinner position. Saving posts buildRequestRunnable to the handler, which builds the
 * JSON body from the form and Constant.albumPosition and starts postRequestRunnable on a worker
 * thread; that thread sends 0 or 99 back to the handler, which shows the outcome and closes the
 * screen. Constant.albumPosition is shared static state, reset to 0 in onDestroy.
 */
package com.oblenix.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.ToastUtil;
import com.oblenix.eduapp.view.CustomSpinner;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPictureNewAlbum extends  BaseActivity {
	private Button btn_back;
	private TextView titleName;
	private Button btn_save;
	
	private EditText AlbumName;
	private EditText AlbumDesc;
	private CustomSpinner AlbumPermission;
	
	private String[] permissionItems;
	private SharePreferenceUtil sp;
	private String flag;
	private String albumFlag; //区分创建相册的来源页面
	
	
	
	private JSONObject requestJson=new JSONObject();
	
	String UserGuid;
	
	String ItemGuid;
	String Title;
	String Content;
	int Limit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypic_newalbum);
		
		flag=getIntent().getStringExtra("FLAG");
		albumFlag = getIntent().getStringExtra("AlbumFlag");
		
		initView();
		initData();
	}
	
	private void initView() {
		btn_back = (Button) findViewById(R.id.newalbum_back);
		titleName = (TextView) findViewById(R.id.titleName);
		btn_save = (Button) findViewById(R.id.btnName);
		AlbumName = (EditText) findViewById(R.id.AlbumName_txt);
		AlbumDesc = (EditText) findViewById(R.id.AlbumDesc_txt);
		AlbumPermission = (CustomSpinner) findViewById(R.id.NewAblum_spinner);

		if(flag.equals("NEWALBUM")){
			titleName.setText(R.string.NewAlbum);
			btn_save.setText(R.string.Create);
		}
		
		if(flag.equals("UPDATEALBUM")){
			titleName.setText(R.string.UpdateAlbum);
			btn_save.setText(R.string.Save);
			ItemGuid= getIntent().getStringExtra("ItemGuid");
			Title= getIntent().getStringExtra("Title");
			Content= getIntent().getStringExtra("Content");
			// -99 is returned when the Limit extra is missing; it matches none of the 1 to 4 cases
			// in initData, so no setDefault call is made.
			Limit= getIntent().getIntExtra("Limit", -99);
			
		}
		
		editWordsLimit(AlbumName,20);
		editWordsLimit(AlbumDesc,20);
		
		 
		btn_save.setOnClickListener(new MyOnClick());
		btn_back.setOnClickListener(new MyOnClick());
	}
	
	private void initData(){
		sp = getSharePreferenceUtil();
		UserGuid=sp.getGuid();
		
		// Create mode never sets ItemGuid, so the request falls back to the fixed GUID below.
		if(ItemGuid == null || "".equals(ItemGuid)){
			ItemGuid="00000000-0000-0000-0000-000000000000";
		}	
		if(Title!=""){
			AlbumName.setText(Title);
		}	
		if(Content!=""){
			AlbumDesc.setText(Content);
		}	
		permissionItems=getResources().getStringArray(R.array.dailyPermissionSpinner);
		AlbumPermission.setList(permissionItems, "相册权限", 0, this, 0);
		
		// Limit and spinner position run in opposite order: limit 1 selects position 3 and limit 4
		// selects position 0. The position is also stored in Constant.albumPosition, which
		// buildRequestRunnable reads back.
		if(flag.equals("UPDATEALBUM")){
			if(Limit==1){Constant.albumPosition=3;AlbumPermission.setDefault(3);}
			if(Limit==2){Constant.albumPosition=2;AlbumPermission.setDefault(2);}
			if(Limit==3){Constant.albumPosition=1;AlbumPermission.setDefault(1);}
			if(Limit==4){Constant.albumPosition=0;AlbumPermission.setDefault(0);}
		}
		
	}

	@Override
	public void onBackPressed() {
		// Leaves at once only when both fields are empty; otherwise the back dialog asks before
		// discarding input.
		if (AlbumName.getText().toString().length() <= 0 && AlbumDesc.getText().toString().length() <= 0) {
			finish();
		} else {
			ToastUtil.showBackDialog(context, this);
		}
	}


	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 0) {
				progressDismiss();
				if (flag.equals("UPDATEALBUM")) {
					showToast("保存成功");
					Constant.refreshClassAlbum=1;
					setResult(1);
					finish();
				}else {
					// In create mode the opening screen decides the exit. From ClassAlbum the
					// result code is 1 and the toast depends on Limit, which buildRequestRunnable
					// set from the chosen permission (1 is the private one). From MyAlbum it opens
					// ImgFileListActivity instead. Otherwise the result code is 2.
					if(albumFlag.equals("ClassAlbum")){
	        			Constant.refreshMyAlbum =1;
	        			if (Limit == 1){
	        				showToast("创建成功，该相册为私密相册，只能在[我的相册]中上传照片");
	        			}else {
	        				showToast("创建成功，该相册会同步到[我的相册]中");
	        			}
						setResult(1);
						finish();
	        		} else if(albumFlag.equals("MyAlbum")){
	        			showToast("创建成功");
	        			Constant.refreshClassAlbum=1;
	        			Intent intent = new Intent(MyPictureNewAlbum.this, ImgFileListActivity.class);
	        			startActivity(intent);
						finish();
	        		} else {
						showToast("创建成功");
						setResult(2);
						finish();
	        		}
				}
			} else if (msg.what == 99) {
				progressDismiss();
				if (flag.equals("UPDATEALBUM")) {
					showToast("保存失败");
				}else {
					showToast("创建失败,稍后重试");
				}
			}
		}
	};
	/**
	 * Posted to the handler, so it runs on the UI thread where it can read the EditTexts; the
	 * network call is moved to a new thread.
	 */
	Runnable buildRequestRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				
				requestJson.put("guid",ItemGuid);
				
				// The label at the selected position is matched by its text to turn it back into a
				// limit of 1 to 4; a label matching none leaves Limit unchanged.
				if(permissionItems[Constant.albumPosition].equals("不公开")){Limit=1;};
				if(permissionItems[Constant.albumPosition].equals("对班公开")){Limit=2;};
				if(permissionItems[Constant.albumPosition].equals("对园公开")){Limit=3;};
				if(permissionItems[Constant.albumPosition].equals("完全公开")){Limit=4;};
				
				requestJson.put("limit",Limit);
				requestJson.put("content",AlbumDesc.getText().toString());
				requestJson.put("prtGuid",UserGuid);
				requestJson.put("title",AlbumName.getText().toString());

				
				new Thread(postRequestRunnable).start();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	Runnable postRequestRunnable = new Runnable() {
		@Override
		public void run() {
			int flag = 99;
			String Url = DataConstant.HttpUrl + DataConstant.SaveAlbum;
			String Result = NetworkTool.postDataClient(Url,requestJson.toString());
			if (Result != null) {
				// Any response containing "true" counts as success (what 0); a response without
				// it, or a null response, sends 99.
				if (Result.contains("true")) {
					flag = 0;
				}
				
				Log.i("Flag------", String.valueOf(flag));
				handler.sendEmptyMessage(flag);
			} else {
				handler.sendEmptyMessage(99);
			}
		}
	};


	public class MyOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.newalbum_back:
				if (AlbumName.getText().toString().length() <= 0&& AlbumDesc.getText().toString().length() <= 0) {
					finish();
				} else {
					ToastUtil.showBackDialog(context, MyPictureNewAlbum.this);
				}
				break;
			case R.id.btnName:
				// Only the album name is required; the description may be empty.
				if(AlbumName.getText().toString().length()== 0){
					showToast("相册名称不能空");
				}else{
					progressShow("数据提交中...");
					handler.post(buildRequestRunnable);
				}

				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		Constant.albumPosition=0;
		super.onDestroy();
	}

}
