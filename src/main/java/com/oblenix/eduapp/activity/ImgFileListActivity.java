/*
 * Lists the image folders returned by ImgUtil.LocalImgFileList, each with its image count, and
 * opens SelectImgsActivity for the tapped folder. Results with code 1 are relayed to this page's
 * own caller. The page also closes on the "close_ImgFileListActivity" broadcast, whose receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.oblenix.eduapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.oblenix.eduapp.entity.FileTraversal;
import com.oblenix.eduapp.util.ImgUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机相册文件夹列表，选中后进入SelectImgsActivity选图
 */
public class ImgFileListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private List<FileTraversal> folders;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imgfilelist);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		folders = new ImgUtil(context).LocalImgFileList();
		List<String> names = new ArrayList<String>();
		for (FileTraversal ft : folders) {
			// The label is the folder name plus its file count; a folder with 12 entries reads
			// "name (12)".
			names.add(ft.filename + " (" + ft.filecontent.size() + ")");
		}
		ListView listView = (ListView) findViewById(R.id.imgFileList);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(this);
		// 上传页面开始上传后关闭本页
		registerReceiver(closeReceiver, new IntentFilter("close_ImgFileListActivity"));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		onFolder(folders.get(position));
	}

	/** 打开文件夹，原样带上files/flag/albumGuid/albumName */
	protected void onFolder(FileTraversal folder) {
		// Protected so subclasses can replace the folder action. The extras are copied before
		// "data" is added, so an incoming "data" extra is overwritten by the folder.
		Intent intent = new Intent(context, SelectImgsActivity.class);
		if (getIntent().getExtras() != null)
			intent.putExtras(getIntent().getExtras());
		intent.putExtra("data", folder);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// selectImg模式下，选好的图片（resultCode 1）交回上一页
		if (resultCode == 1) {
			// Other result codes, including a plain back from the picker, leave this list open.
			setResult(1, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; skipping it would leak the receiver.
		unregisterReceiver(closeReceiver);
		super.onDestroy();
	}
}
