/*
 * Lists images whose upload failed, followed by images still waiting, copied from
 * Constant.upFailureImgList and then Constant.imgList into listfile, which the adapter displays. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, updates upload
 * progress, rebuilds the list after a failure, closes the screen once an upload succeeds with no
 * failures left, and marks every row on an error. Tapping a row opens BottomDialogActivity. Its
 * result either deletes the entry everywhere and broadcasts the new waiting count, or hands that
 * single image to UploadImgServiceSecond.
 */
package com.oblenix.eduapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.adapter.UploadImgDetailAdapter;
import com.oblenix.eduapp.service.UploadImgServiceSecond;
import com.oblenix.eduapp.util.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 上传的异常图片的处理界面
 *
 */
public class UploadImgDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener{
	/**
	 * Also sent to BottomDialogActivity as the "TAG" extra.
	 */
	private String TAG = UploadImgDetailActivity.class.getSimpleName();
	private ListView listView;
	private Button btn_back;//返回
	private UploadImgDetailAdapter adapter;
	/**
	 * Failed entries come first, at indices 0 to failures-1, and waiting entries follow; the
	 * progress handler depends on this order.
	 */
	private List<Map<String, Object>> listfile = new ArrayList<Map<String, Object>>();
	/**
	 * Set in onItemClick and read in onActivityResult, so the dialog result applies to the row
	 * tapped last.
	 */
	private Map<String, Object> clickMap;//响应点击事件的实体
	private int clickPosition;//响应点击事件的某项
	private int count;//上传进度
	private int flag = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uploadimgdetail);
		registerBroadcast();
		initView();
		initData();
	}
	
	public void initView(){
		listView = (ListView)findViewById(R.id.listView);
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		listView.setOnItemClickListener(this);
	}
	
	public void initData(){
		if(Constant.upFailureImgList != null && Constant.upFailureImgList.size()>0)
			listfile.addAll(Constant.upFailureImgList);
		listfile.addAll(Constant.imgList);
		// The third argument is the number of failed entries at the head of listfile.
		adapter = new UploadImgDetailAdapter(context, listfile,Constant.upFailureImgList.size());
		listView.setAdapter(adapter);
	}

	/**
	 * 注册广播
	 */
	public void registerBroadcast(){
		IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.REFRESH_UPLOADIMGPROGRESS);
        filter.addAction("action_uploadImgOk");
        filter.addAction(Constant.REFRESH_UPLOADIMGFAILURE);
        filter.addAction("action_uploadImgErr");
        registerReceiver(broadcastReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
	
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        	try {
				 String action = intent.getAction();
	             // The image being uploaded is taken to be the first waiting entry, at the index
	             // equal to the failure count. For example, with 2 failed entries, progress goes
	             // to row 2.
	             if(action.equals(Constant.REFRESH_UPLOADIMGPROGRESS)){
	            	 count = intent.getIntExtra("count", 0);
	            	 if(listfile != null && listfile.size() >0){
	            		 int position = 0;
	            		if(Constant.upFailureImgList != null && Constant.upFailureImgList.size()>0){
	            			position = Constant.upFailureImgList.size();
	            		}
	            		// With no waiting entries, position equals size, and nothing is updated.
	            		if(position < listfile.size() && listfile.get(position) != null){
		            		Map<String, Object > map = listfile.get(position);
		            		map.put("count", count);
		            		adapter.setProgress(position, map);
		            		//上传成功，清楚数据
		            		if(count == 100){
		            			adapter.delete(position);
		            			listfile.remove(position);
		            		}
		            		
	            		}	 
	            	 }
	             }
	             if(action.equals(Constant.REFRESH_UPLOADIMGFAILURE)){
	            	 //上传失败，更新上传文件
					System.out.println("上传失败更新");
					// Rebuilt from the shared lists so that the failed-first order is recomputed.
					listfile.clear();
	            	  listfile.addAll(Constant.upFailureImgList);
	            	  listfile.addAll(Constant.imgList);
	            	  adapter.setListFile(listfile);
	             }
	            if(action.equals("action_uploadImgOk")){
	            	 // The screen closes only if no failures remain.
	            	 if(Constant.upFailureImgList.size() == 0){
	            		 finish();
	            	 }
	             }
	            if(action.equals("action_uploadImgErr")){
	            	// Every row's count becomes text other than "0", so onItemClick then allows
	            	// deletion.
	            	for (Map<String, Object> map : listfile) {
						map.put("count", "上传失败 点击删除或重新上传");
					}
	            	 adapter.setListFile(listfile);
	             }
			} catch (Exception e) {
				// Any exception in the handler is logged and swallowed.
				Log.e("Upload ERR----------", "onReceive failed", e);
			}
        }
    };

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		clickPosition = position;
		clickMap = adapter.getItem(position);
		System.out.println("点击事件！");
		// There are three cases. A failed entry gets a dialog offering re-upload or delete. A
		// count other than "0" gets a delete-only dialog (OPERAFLAG NOUPLOAD). A count of "0" is
		// treated as uploading, and only a toast is shown.
		if(Constant.upFailureImgList != null && Constant.upFailureImgList.contains(clickMap)){
			System.out.println("可重新上传、可删除");
			Intent intent = new Intent(context, BottomDialogActivity.class);	
			intent.putExtra("TAG", TAG);
			startActivityForResult(intent, 1);
		}else if(!adapter.getItem(position).get("count").toString().equals("0")){
			System.out.println("可删除");
			Intent intent = new Intent(context, BottomDialogActivity.class);	
			intent.putExtra("TAG", TAG);
			intent.putExtra("OPERAFLAG", "NOUPLOAD");
			startActivityForResult(intent, 1);
		}else{
			showToast("当前照片正在上传，不能删除");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without data does nothing. A result whose Intent lacks operaFlag reads as 0,
		// which means delete.
		if(data != null){
			flag = data.getIntExtra("operaFlag", 0);
			switch (flag) {
			case 0:
				// Removes the entry from the adapter, listfile and both shared lists, then
				// broadcasts the remaining total. For example, deleting the only failed entry with
				// 3 waiting sends waitUploadNum 3.
				adapter.delete(clickPosition);
				if(listfile != null && listfile.contains(clickMap)){
					listfile.remove(clickMap);
				}
				if(Constant.imgList != null && Constant.imgList.contains(clickMap)){
					Constant.imgList.remove(clickMap);//移除待上传文件
				}
				if(Constant.upFailureImgList != null && Constant.upFailureImgList.contains(clickMap)){
					Constant.upFailureImgList.remove(clickMap);//移除上传异常文件
				}
				
				//发广播
				Intent myIntent = new Intent(Constant.REFRESH_UPLOADIMG_NUM);
				myIntent.putExtra("waitUploadNum", Constant.imgList.size()+Constant.upFailureImgList.size());
				sendBroadcast(myIntent);
				break;
			case 1:
				//重新上传
				ArrayList<String> myListFile = new ArrayList<String>();
				// The service receives a one-element list holding this entry's url, plus its
				// albumGuid.
				myListFile.add(clickMap.get("url").toString());
				Intent uploadImgIntent = new Intent(context, UploadImgServiceSecond.class);
				uploadImgIntent.putExtra("listfile", myListFile);
				uploadImgIntent.putExtra("albumGuid", clickMap.get("albumGuid").toString());
				startService(uploadImgIntent);

				// Removed from the failure list before the rebuild, so the entry no longer appears
				// as failed.
				if(Constant.upFailureImgList != null && Constant.upFailureImgList.contains(clickMap)){
					Constant.upFailureImgList.remove(clickMap);
				}
				if(listfile != null && listfile.contains(clickMap)){
					listfile.remove(clickMap);
				}
				listfile.clear();
				listfile.addAll(Constant.upFailureImgList);
				listfile.addAll(Constant.imgList);
				adapter.setListFile(listfile);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
