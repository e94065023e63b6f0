/*
 * Lets the user pick message receivers from an expandable list of groups whose members are fetched
 * from the server only when a group is opened. For most receive types a background thread GETs the
 * group list, parses it and posts GET_GROUP_OK to myHandler, which builds the adapter on the main
 * thread; for type 4 a single local group is built at once. Clicking an empty group while nothing
 * is loading starts a POST for that group's members, whose parse fills childList and links each
 * child and group as observers before the handler gives the list to the adapter. Picks collect in
 * the static Constant.tempMsgReceivers, which a broadcast receiver counts on the add button.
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
import android.widget.Button;
import android.widget.ExpandableListView;

import com.oblenix.eduapp.adapter.SelectPersonExpendableListAdapter;
import com.oblenix.eduapp.entity.Child;
import com.oblenix.eduapp.entity.Group;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMsgAddPersonActivity extends BaseActivity implements View.OnClickListener,
		ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {
	private Button btn_cancel, btn_add;
	private SelectPersonExpendableListAdapter adapter;
	private List<Group> groupList;
	/**
	 * Groups built by initData or parseGroupJsonData start out holding the list this field refers
	 * to at that time; each group click replaces the field with a new list before the member load
	 * appends to it.
	 */
	private List<Child> childList = new ArrayList<Child>();
	private String guid, groupGuid;
	/**
	 * Never reassigned here, so the member request always sends modelType 0.
	 */
	private int modelType = 0;
	private ExpandableListView exListView;
	private int objType;// 4：新生
	private SharePreferenceUtil sp;
	private static final int GET_GROUP_OK = 101;
	private static final int GET_GROUP_ERR = 102;
	private static final int GET_CHILD_OK = 103;
	private static final int GET_CHILD_ERR = 104;
	/**
	 * Set only when a member load starts; parseChildJsonData and the handler use it to know which
	 * group the reply belongs to.
	 */
	private int clickPosition;// 当前的点击项
	/**
	 * Only one member load may run at a time; it is cleared on both GET_CHILD_OK and
	 * GET_CHILD_ERR.
	 */
	private boolean childLoading;// 是否正在加载孩子

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendmsg_addperson);
		registerBroadcast();
		initView();
		initData();
	}

	public void initView() {
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_add = (Button) findViewById(R.id.btn_add);
		exListView = (ExpandableListView) findViewById(R.id.persionEx);
		btn_cancel.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		exListView.setOnGroupClickListener(this);
		exListView.setOnChildClickListener(this);
		// Starts every visit with an empty static receiver list, discarding picks left from
		// earlier.
		Constant.tempMsgReceivers = new ArrayList<Child>();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_add:
			// Confirming needs at least one pick; it broadcasts MSGPERSONOK_ACTION, sets result
			// code 2 and closes, otherwise shows a toast.
			if (Constant.tempMsgReceivers != null
					&& Constant.tempMsgReceivers.size() > 0) {
				Intent intent = new Intent(Constant.MSGPERSONOK_ACTION);
				sendBroadcast(intent);
				setResult(2);
				finish();
			} else {
				showToast("您尚未选择接收人");
			}

			break;
		}

	}

	public void initData() {
		sp = getSharePreferenceUtil();
		// A missing extra gives 0, which takes the server path; only 4 builds the local group.
		objType = getIntent().getIntExtra("receiveObj", 0);
		if (objType != 4) {
			// Role 3 queries by school guid and roles 4 or 5 by the user's guid; any other role
			// leaves guid null, and string concatenation puts "null" in the URL.
			if (sp.getRole() == 3) {
				guid = sp.getSchGuid();
			}
			if (sp.getRole() == 4 || sp.getRole() == 5) {
				guid = sp.getGuid();
			}
			new Thread(loadGroupRunnable).start();

		} else {
			// The single local group has an empty guid, so opening it posts "guids" as an empty
			// string.
			groupList = new ArrayList<Group>();
			Group group = new Group();
			group.setGroupName("新生");
			group.setGroupGuid("");
			group.setGroupType(4);
			group.setGroupChild(childList);
			group.setChecked(false);
			groupList.add(group);
			adapter = new SelectPersonExpendableListAdapter(this.context,
					groupList);
			exListView.setAdapter(adapter);
		}
	}

	/**
	 * 点击父类的事件
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Loads only when no load is running and the clicked group has no members; returning false
		// still lets the list expand or collapse. Clicking group 2 while group 0 loads just
		// expands group 2.
		if (!childLoading && groupList.get(groupPosition).getGroupChild().size() == 0) {
			childLoading = true;
			clickPosition = groupPosition;
			// A new list keeps the new members out of the list the groups already hold.
			childList = new ArrayList<Child>();
			groupGuid = adapter.getGroup(groupPosition).getGroupGuid();
			new Thread(loadChildRunnable).start();
		}
		return false;
	}

	/**
	 * 异步线程加载每个组别的信息
	 */
	Runnable loadGroupRunnable = new Runnable() {

		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			// Path segments are guid, role and receive type, e.g. role 3 and type 1 give
			// .../GetSmsDepartClass/<schGuid>/3/1.
			String url = DataConstant.HttpUrl + "EmailInfo/GetSmsDepartClass/"
					+ guid + "/" + sp.getRole() + "/" + objType;
			System.out.println("url: " + url);
			String result = NetworkTool.getJsonData(url);
			System.out.println("result: " + result);
			// A reply containing "NetWorkErr" counts as failure; anything else is parsed on this
			// background thread.
			if (result.contains("NetWorkErr")) {
				myHandler.sendEmptyMessage(GET_GROUP_ERR);
			} else {

				parseGroupJsonData(result);
			}
		}
	};

	/**
	 * 异步线程加载每个组别下的每个孩子信息
	 */
	Runnable loadChildRunnable = new Runnable() {
		@Override
		public void run() {
			String url = DataConstant.HttpUrl + "EmailInfo/GetSmsDepartClassPerson";
			System.out.println("url========" + url);
			System.out.println("jsonData======="+jsonData());
			// No error-string check here: a reply that is not a JSON array makes the parse throw
			// and post GET_CHILD_ERR.
			String result = NetworkTool.postDataClient(url, jsonData());
			System.out.println("child======"+result);
			parseChildJsonData(result);
		}
	};

	/**
	 * 处理语句
	 */
	Handler myHandler = new Handler() {
		// This handler is created with the activity on the main thread, so adapter and list
		// changes happen there. The success messages change the lists, and the error messages
		// show a toast.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_GROUP_OK:
				adapter = new SelectPersonExpendableListAdapter(
						SendMsgAddPersonActivity.this.context, groupList);
				exListView.setAdapter(adapter);
				break;
			case GET_CHILD_OK:
				// Clearing the flag here and in GET_CHILD_ERR is what lets the next group click
				// load.
				adapter.setChildListAtGroupPosition(clickPosition, childList);
				childLoading = false;
				break;
			case GET_GROUP_ERR:
				showToast("加载失败");
				break;
			case GET_CHILD_ERR:
				childLoading = false;
				showToast("加载失败");
				break;
			}
		};
	};

	@SuppressWarnings("unchecked")
	public void parseGroupJsonData(String jsonData) {
		try {
			groupList = new ArrayList<Group>();
			Group group;
			JSONArray array = new JSONArray(jsonData);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = new JSONObject(array.getString(i));
				group = new Group();
				group.setGroupName(obj.getString("name"));
				group.setGroupGuid(obj.getString("guid"));
				group.setGroupType(obj.getInt("type"));
				group.setGroupChild(childList);
				group.setChecked(false);
				groupList.add(group);
			}
			myHandler.sendEmptyMessage(GET_GROUP_OK);
		} catch (JSONException e) {
			e.printStackTrace();
			myHandler.sendEmptyMessage(GET_GROUP_ERR);
		}
	}

	/**
	 * Body is {guids, modelType, obj, schGuid}; a put failure is only logged and the partial
	 * object is still sent.
	 */
	public String jsonData() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("guids", groupGuid);
			obj.put("modelType", modelType);
			obj.put("obj", objType);
			obj.put("schGuid", sp.getSchGuid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return String.valueOf(obj);
	}

	@SuppressWarnings("unchecked")
	public void parseChildJsonData(String jsonData) {
		Child child;
		try {
			JSONArray array = new JSONArray(jsonData);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = new JSONObject(array.getString(i));
				if (obj.getInt("sms") == 0 || obj.getInt("sms") == 2) {

				} else {
					child = new Child();
					child.setGroupName(groupList.get(clickPosition)
							.getGroupName());
					child.setName(obj.getString("name"));
					child.setGuid(obj.getString("guid"));
					child.setChildTellength(obj.getInt("tellength"));
					child.setChildSms(obj.getInt("sms"));
					child.setIsInstall(obj.getInt("isInstall"));
					child.setIsOnline(obj.getInt("isOnline"));
					child.setChecked(false);
					child.addObserver(adapter.getGroup(clickPosition));
					adapter.getGroup(clickPosition).addObserver(child);
					childList.add(child);
				}

			}
			// Success is posted even when every row was skipped, giving the group an empty list.
			myHandler.sendEmptyMessage(GET_CHILD_OK);
		} catch (JSONException e) {
			e.printStackTrace();
			myHandler.sendEmptyMessage(GET_CHILD_ERR);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myHandler.removeCallbacks(loadGroupRunnable);
		myHandler.removeCallbacks(loadChildRunnable);
		// Pairs with the registerReceiver call made in onCreate.
		unregisterReceiver(selectPersonChangeReceiver);

	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		// Does nothing and returns false, leaving child clicks to default handling.
		return false;
	}

	public void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_selectChange");
		registerReceiver(selectPersonChangeReceiver, filter);
	}

	public BroadcastReceiver selectPersonChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action_selectChange")) {

				// Reads the shared static list; a positive count is shown on the button, zero
				// shows the not-selected label.
				int num = Constant.tempMsgReceivers.size();
				if (num > 0) {
					btn_add.setText("确定(" + Constant.tempMsgReceivers.size()
							+ ")");
				} else {
					btn_add.setText("未选择");
				}

			}

		}
	};
}
