/*
 * Loads the current user's drafts from the server on a background thread, lists them, and lets the
 * user either pick one to hand back to the caller or long-press one to delete it. Worker threads
 * never touch views. They post one of five message codes to the handler, which builds the adapter,
 * shows toasts or removes a row on the UI thread. A long press stores the row's view, position and
 * draft guid in fields. A broadcast from the dialog then starts the delete thread that reads those
 * fields. The receiver is registered in onCreate before the list loads and unregistered in
 * onDestroy.
 */
package com.oblenix.eduapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.oblenix.eduapp.adapter.DraftboxListAdapter;
import com.oblenix.eduapp.entity.Draftbox;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DraftBoxActivity extends BaseActivity implements OnClickListener,OnItemLongClickListener{
	private ListView draftListView;
	private Button selectDraftOK;
	private DraftboxListAdapter draftboxListAdapter;
	/**
	 * parseDraftJsonData fills this list on the loader thread, and onItemLongClick reads it. The
	 * DRAFTBOX_OK branch hands this same list reference to the adapter.
	 */
	private List<Draftbox> draftboxs=new ArrayList<Draftbox>();
	private SharePreferenceUtil sp;
	private Draftbox draftbox;
	private static final int DRAFTBOX_OK=0x1;
	private static final int DRAFTBOX_ERR=0x2;
	private static final int DRAFTBOX_EMPTY=0x3;
	private static final int DELDRAFT_OK=0x4;
	private static final int DELDRAFT_ERR=0x5;
	/**
	 * Guid of the draft last long-pressed. It stays null until a long press, and the receiver
	 * starts no delete while it is null.
	 */
	private String guid;
	private View view;
	private int clickPosition;
	private Button btn_back;
	/**
	 * Handles messages on the thread that created the activity, so adapter and view changes happen
	 * on the UI thread.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case DRAFTBOX_OK:
				draftboxListAdapter=new DraftboxListAdapter(context, draftboxs);
				draftListView.setAdapter(draftboxListAdapter);
				break;
			case DRAFTBOX_ERR:
				showToast("网络异常");
				break;
			case DRAFTBOX_EMPTY:
				showToast("暂无草稿");
				break;
			case DELDRAFT_OK:
				// Uses the position saved by the last long press. view is the row that was tinted
				// gray then, and color 0 makes it transparent again.
				draftboxListAdapter.deleteItem(clickPosition);
				view.setBackgroundColor(0);
				break;
			case DELDRAFT_ERR:
				showToast("网络异常,删除失败");
				view.setBackgroundColor(0);
				break;
			default:
				break;
			}
		};
	};
	
	Runnable getDraftboxDataRunnable=new Runnable() {
		
		@Override
		public void run() {
			// The path ends with the logged-in user's guid, taken from sp, which initData assigns
			// before starting this thread.
			String draftboxDataUrl=DataConstant.HttpUrl+"EmailInfo/GetAllDraft/"+sp.getGuid();
			String draftboxJsonData=NetworkTool.getJsonData(draftboxDataUrl);
			System.out.println("draftboxJsonData"+draftboxJsonData);
			// A reply containing NetWorkErr counts as a failed request. Any other reply is parsed
			// as JSON.
			if(!draftboxJsonData.contains("NetWorkErr")){
				parseDraftJsonData(draftboxJsonData);
			}else{
				handler.sendEmptyMessage(DRAFTBOX_ERR);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagecenter_draftbox);
		registerBroadcast();
		initView();
		initData();
	}
	
	public void initView(){
		btn_back=(Button)findViewById(R.id.btn_back);
		selectDraftOK=(Button)findViewById(R.id.selectDraftOK);
		btn_back.setOnClickListener(this);
		selectDraftOK.setOnClickListener(this);
		draftListView=(ListView)findViewById(R.id.draftboxList);
		draftListView.setOnItemLongClickListener(this);
	}
	
	public void initData() {
		sp=getSharePreferenceUtil();
		// Loading runs off the UI thread, and its outcome arrives later as a handler message.
		new Thread(getDraftboxDataRunnable).start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Result code 0 tells the caller nothing was chosen. Code 1 below carries the chosen
			// Draftbox under the key draftbox.
			setResult(0);
			finish();
			break;
		case R.id.selectDraftOK:
			// the adapter only exists once drafts have been loaded
			draftbox=draftboxListAdapter!=null?draftboxListAdapter.getSelectedDraft():null;
			if(draftbox!=null){
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putSerializable("draftbox", draftbox);
				intent.putExtras(bundle);
				setResult(1, intent);
				finish();
			}else{
				showToast("尚未选择草稿");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 解析草稿箱JSON数据
	 * @param jsonData
	 */
	public void parseDraftJsonData(String jsonData){
		try {
			// Expects a top-level array of objects, each with content and guid. A non-array reply
			// or a missing key ends in the catch and shows the network-error toast.
			JSONArray jsonArray=new JSONArray(jsonData);
			if(jsonArray.length()>0){
				for(int i=0;i<jsonArray.length();i++){
					JSONObject obj=new JSONObject(jsonArray.get(i).toString());
					Draftbox draftbox=new Draftbox();
					draftbox.setContent(obj.getString("content"));
					draftbox.setGuid(obj.getString("guid"));
					draftboxs.add(draftbox);		
				}
				// Sends one OK message after the whole loop, so the adapter is built once with
				// every parsed draft. An empty array sends DRAFTBOX_EMPTY instead, and no adapter
				// is created.
				handler.sendEmptyMessage(DRAFTBOX_OK);
			}else{
				handler.sendEmptyMessage(DRAFTBOX_EMPTY);
			}
		} catch (JSONException e) {
			handler.sendEmptyMessage(DRAFTBOX_ERR);
			e.printStackTrace();
		}
		
	}

	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v,
			int position, long id) {
		view=v;
		clickPosition=position;
		// The position indexes draftboxs directly, the list the adapter was built from.
		guid=draftboxs.get(position).getGuid();
		v.setBackgroundColor(getResources().getColor(R.color.cgray));
		List<Map<String, String>> items=new ArrayList<Map<String,String>>();
		Map<String, String> map=new HashMap<String, String>();
		map.put("item", "删除");
		items.add(map);		
		// Shows a one-item delete menu. The choice comes back as a DRAFTBOX_ITEM_CLICK_ACTION
		// broadcast carrying itemPosition, which dialogItemClickReceiver handles.
		dialogList(items, Constant.Draftbox_Flag,v,context);	
		return false;
	}
	
	public void registerBroadcast(){
		IntentFilter filter=new IntentFilter();
		filter.addAction(Constant.DRAFTBOX_ITEM_CLICK_ACTION);
		// From API 33, a runtime-registered receiver must state whether it is exported.
		// NOT_EXPORTED limits it to broadcasts from this app.
		if(Build.VERSION.SDK_INT>=33){
			registerReceiver(dialogItemClickReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}else{
			registerReceiver(dialogItemClickReceiver, filter);
		}
	}
	public BroadcastReceiver dialogItemClickReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if(action.equals(Constant.DRAFTBOX_ITEM_CLICK_ACTION)){
				int itemPosition=intent.getIntExtra("itemPosition", -1);
				// Index 0 is the single menu entry, delete. The value -1 is the default when the
				// extra is absent.
				if(itemPosition>-1&&guid!=null&&view!=null){
					switch (itemPosition) {
					case 0:
						new Thread(delItemRunnable).start();
						break;
					default:
						break;
					}
				}
			}
		}
	};
	
	Runnable delItemRunnable=new Runnable() {
		
		@Override
		public void run() {
			// Deletes by the owner's guid and the draft guid captured at the last long press.
			String url=DataConstant.HttpUrl+"EmailInfo/DeleteDraft/"+sp.getGuid()+"/"+guid;
			String result=NetworkTool.getContent(url);
			System.out.println("result============"+result);
			if(result!=null&&result.length()>0){
				// A reply containing either OK or true anywhere counts as a successful delete.
				if(result.contains("OK")||result.contains("true")){
					handler.sendEmptyMessage(DELDRAFT_OK);
				}else{
					handler.sendEmptyMessage(DELDRAFT_ERR);
				}
			}else{
				// An empty or null reply shows the delete-failure toast and clears the highlight.
				handler.sendEmptyMessage(DELDRAFT_ERR);
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(getDraftboxDataRunnable);
		unregisterReceiver(dialogItemClickReceiver);
	}
}
