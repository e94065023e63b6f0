/*
 * Lets the user pick message recipients from groups of people loaded from the server, then
 * broadcasts the choice. initView fills the dropdown of receiver categories according to the
 * stored role, and for roles 5 and 4 a background request adds server groups, which the handler
 * appends. Each getData call clears the previous groups and selection, bumps loadSeq and starts a
 * worker that fetches and parses the group and person tree; only the newest load reaches
 * myHandler, which binds it to the expandable list. Each check rebuilds the shared Constant
 * receiver lists and the count label, and confirming broadcasts both lists before finishing.
 */
package com.oblenix.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.adapter.MyContactSpinnerAdapter;
import com.oblenix.eduapp.adapter.SendMessageSelectPersonAdapter;
import com.oblenix.eduapp.entity.Child;
import com.oblenix.eduapp.entity.Group;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.view.SpinnerPopupWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageSelectPersonActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout title_layout, departSpinnerLayout;
	private LinearLayout layout, buttonLayout;
	private ListView listView;
	private TextView departTV, selectedNumText;
	private SharePreferenceUtil sp;
	private MyContactSpinnerAdapter sAdapter;
	private SpinnerPopupWindow spinnerPopupWindow;
	private SendMessageSelectPersonAdapter adapter;
	private ExpandableListView exListView;
	private List<Group> groupList;
	/**
	 * Stays null until the user picks an entry from the dropdown or from a created button;
	 * GROUP_TITLE_OK resets the label only while it is still null.
	 */
	private String groupTitleGuid;
	/**
	 * First path segment of the recipient request; starts as the school guid and is replaced when
	 * an entry with its own guid is picked.
	 */
	private String guid;
	/**
	 * Each map holds guid, name and type; the fixed entries store type as an Integer and the
	 * server entries store it as a String, so readers go through toString.
	 */
	private List<Map<String, Object>> groupTitleList = new ArrayList<Map<String, Object>>();
	private Button btn_back, btn_add;
	/**
	 * Generation number bumped by each getData; a worker whose captured value no longer matches
	 * drops its result, so a slow earlier request cannot overwrite the groups of a newer pick.
	 */
	private volatile int loadSeq;
	/**
	 * Set in onDestroy so the handler ignores messages that worker threads post after the activity
	 * is gone.
	 */
	private boolean destroyed;

	private static final int GET_GROUPCHILD_ERR = 103;
	private static final int GET_GROUPCHILD_OK = 101;
	private static final int GET_GROUPCHILD_EMPTY = 102;
	private static final int GROUP_TITLE_OK = 104;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendmsg_adminseleperson);

		sp = getSharePreferenceUtil();
		guid = sp.getSchGuid();
		initView();
		// Runs after initView because the request URL reads the tempReceiveObj that initView sets
		// for the role.
		getData();
	}

	public void initView() {
		departSpinnerLayout = (RelativeLayout) findViewById(R.id.departSpinnerLayout);
		departSpinnerLayout.setOnClickListener(this);
		departTV = (TextView) findViewById(R.id.depart);
		title_layout = (RelativeLayout) findViewById(R.id.titleBar);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_add = (Button) findViewById(R.id.btn_add);
		selectedNumText = (TextView) findViewById(R.id.selectedNumText);
		btn_back.setOnClickListener(this);
		btn_add.setOnClickListener(this);

		initViewSub();

		buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout);

		// Role 3 has only fixed entries and starts no server request, so the label is set here and
		// not in GROUP_TITLE_OK.
		if (sp.getRole() == 3) {
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("guid", "00000000-0000-0000-0000-000000000000");
			map1.put("name", "教工");
			map1.put("type", 1);

			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("guid", "00000000-0000-0000-0000-000000000000");
			map2.put("name", "学生");
			map2.put("type", 0);

			Map<String, Object> map3 = new HashMap<String, Object>();
			map3.put("guid", "00000000-0000-0000-0000-000000000000");
			map3.put("name", "教工组");
			map3.put("type", 2);

			Map<String, Object> map4 = new HashMap<String, Object>();
			map4.put("guid", "00000000-0000-0000-0000-000000000000");
			map4.put("name", "学生组");
			map4.put("type", 3);

			groupTitleList.add(map1);
			groupTitleList.add(map2);
			groupTitleList.add(map3);
			groupTitleList.add(map4);
			Constant.tempReceiveObj = 1;// 初始值

			departTV.setText(groupTitleList.get(0).get("name").toString());
			Constant.selectItemContent = groupTitleList.get(0).get("name").toString();
		}

		// With getYxtSmsT equal to 1 the list starts with the type 0 entry and tempReceiveObj is
		// 0; otherwise it starts with the type 2 entry and tempReceiveObj is 2, so the first load
		// matches the first entry either way.
		if (sp.getRole() == 5) {
			if (sp.getYxtSmsT() == 1) {
				Map<String, Object> map1 = new HashMap<String, Object>();
				map1.put("guid", "00000000-0000-0000-0000-000000000000");
				map1.put("name", "学生");
				map1.put("type", 0);
				groupTitleList.add(map1);
				Constant.tempReceiveObj = 0;
			} else {
				Constant.tempReceiveObj = 2;
			}

			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("guid", "00000000-0000-0000-0000-000000000000");
			map2.put("name", "教工组");
			map2.put("type", 2);

			Map<String, Object> map3 = new HashMap<String, Object>();
			map3.put("guid", "00000000-0000-0000-0000-000000000000");
			map3.put("name", "学生组");
			map3.put("type", 3);

			groupTitleList.add(map2);
			groupTitleList.add(map3);

			// Fetched off the UI thread; the result is appended after these fixed entries.
			new Thread(getGroupTitleRunnable).start();
		}

		if (sp.getRole() == 4) {
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("guid", "00000000-0000-0000-0000-000000000000");
			map1.put("name", "学生");
			map1.put("type", 0);

			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("guid", "00000000-0000-0000-0000-000000000000");
			map2.put("name", "教工组");
			map2.put("type", 2);

			Map<String, Object> map3 = new HashMap<String, Object>();
			map3.put("guid", "00000000-0000-0000-0000-000000000000");
			map3.put("name", "学生组");
			map3.put("type", 3);

			groupTitleList.add(map1);
			groupTitleList.add(map2);
			groupTitleList.add(map3);

			new Thread(getGroupTitleRunnable).start();
			Constant.tempReceiveObj = 0;// 初始值

		}

	}

	/**
	 * Installs fresh empty receiver lists in Constant, so selections held there from earlier do
	 * not count toward this screen's confirm or total.
	 */
	public void initViewSub() {
		exListView = (ExpandableListView) findViewById(R.id.persionEx);
		setUpListeners();
		Constant.tempMsgReceivers = new ArrayList<Child>();
		Constant.tempMsgReceiversG = new ArrayList<Group>();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_add:// 确定
			// Needs at least one whole group or one single person; both lists go out as
			// Serializable extras of the MSGPERSONOK_ACTION broadcast.
			if (Constant.tempMsgReceivers.size() + Constant.tempMsgReceiversG.size() > 0) {
				Intent intent = new Intent(Constant.MSGPERSONOK_ACTION);
				intent.putExtra("tempMsgReceivers", (Serializable) Constant.tempMsgReceivers);
				intent.putExtra("tempMsgReceiversG", (Serializable) Constant.tempMsgReceiversG);
				sendBroadcast(intent);
				finish();
			} else {
				showToast("您尚未选择接收人");
			}
			break;
		case R.id.departSpinnerLayout:// 部门 下拉选择
			// The dropdown view is rebuilt on every tap; assigning listView here is what lets
			// GROUP_TITLE_OK refresh it later.
			layout = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.mypinner_dropdown,
					null);
			listView = (ListView) layout.findViewById(R.id.spinnerListView);
			sAdapter = new MyContactSpinnerAdapter(this, groupTitleList);
			listView.setAdapter(sAdapter);
			spinnerPopupWindow = new SpinnerPopupWindow(layout, this);
			spinnerPopupWindow.showWindow(departSpinnerLayout, null, title_layout);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					String depart = groupTitleList.get(position).get("name").toString();
					Constant.selectItemContent = depart;
					departTV.setText(depart);
					spinnerPopupWindow.popupWindowDismiss();

					// Parsing the toString form accepts both type forms, e.g. Integer 2 and String
					// "2" both give 2.
					Constant.tempReceiveObj = Integer.parseInt(groupTitleList.get(position).get("type").toString());

					groupTitleGuid = groupTitleList.get(position).get("guid").toString();
					// 全零guid时使用学校guid
					if (!"00000000-0000-0000-0000-000000000000".equals(groupTitleGuid)) {
						guid = groupTitleGuid;
					} else {
						guid = sp.getSchGuid();
					}

					// Reloading also discards whatever was selected under the previous entry.
					getData();
				}
			});
			break;

		default:
			break;
		}
	}

	/**
	 * Touches views and the progress dialog, so it must be called on the UI thread.
	 */
	public void getData() {
		progressShow("数据加载中...");
		synchronized (this) {
			loadSeq++;
		}

		// Empties the old groups in place; if the next response is an empty array, groupList stays
		// this emptied list and the EMPTY branch hands it to the adapter so the old rows
		// disappear.
		if (groupList != null) {
			for (Group g : groupList) {
				if (g.getGroupChild()!=null) {
					g.getGroupChild().clear();
				}
			}
			groupList.clear();
		}

		// Selected receivers belong to the old data, so they are reset along with it.
		if (Constant.tempMsgReceivers != null) {
			Constant.tempMsgReceivers.clear();
		}
		if (Constant.tempMsgReceiversG != null) {
			Constant.tempMsgReceiversG.clear();
		}

		selectedNumText.setText("");

		new Thread(loadGroupChildRunnable).start();

	}

	Runnable loadGroupChildRunnable = new Runnable() {

		@Override
		public void run() {
			// Captured before the slow network call and compared after it.
			final int seq = loadSeq;
			// Segments are guid, user guid, role, tempReceiveObj and a trailing 0, read when the
			// worker runs.
			String url = DataConstant.HttpUrl + "EmailInfo/GetSmsRecivePerson/" + guid + "/" + sp.getGuid() + "/"
					+ sp.getRole() + "/" + Constant.tempReceiveObj + "/" + 0;

			String result = NetworkTool.getJsonData(url);
			System.out.println("result================" + result);
			// Example: worker A captures 1, the user picks another entry and loadSeq becomes 2, so
			// A's late response is dropped and only the newer worker parses.
			synchronized (SendMessageSelectPersonActivity.this) {
				if (seq != loadSeq) {
					return;
				}
				// A body containing "NetWorkErr" is treated as a failure, the same as null.
				if (result != null && !result.contains("NetWorkErr")) {
					paseData(result);
				} else {
					myHandler.sendEmptyMessage(GET_GROUPCHILD_ERR);
				}
			}
		}
	};

	Runnable getGroupTitleRunnable = new Runnable() {

		@Override
		public void run() {
			String url = DataConstant.HttpUrl + "HomeInfo/GetGroupInfo/" + sp.getGuid();
			String result = NetworkTool.getContent(url);
			System.out.println("获取班主任/配班教师的部门群组和班级群组：" + result);

			// Failures here send no message, so the dropdown keeps only its fixed entries.
			if (result != null && !result.contains("NetWorkErr")) {
				parseJsonData(result);
			}
		}
	};

	/**
	 * Runs on the worker thread. A new groupList is built only for a non-empty array; each person
	 * is linked to its group by registering each as an observer of the other, and any missing
	 * field or malformed JSON ends the load as GET_GROUPCHILD_ERR.
	 */
	public void paseData(String result) {
		try {

			JSONArray array = new JSONArray(result);
			if (array.length() > 0) {
				groupList = new ArrayList<Group>();
				for (int i = 0; i < array.length(); i++) {
					// Each element is turned back into text and parsed again as an object.
					JSONObject job = new JSONObject(array.get(i) + "");
					Group group = new Group();
					group.setGroupName(job.getString("grpName"));
					group.setGroupGuid(job.getString("grpGuid"));
					group.setChecked(false);

					List<Child> childList = new ArrayList<Child>();
					// smsPerson is read as a string and parsed as a nested array.
					JSONArray arr = new JSONArray(job.getString("smsPerson"));
					for (int j = 0; j < arr.length(); j++) {
						JSONObject jObject = new JSONObject(arr.get(j) + "");

						Child child = new Child();
						child.setGroupName(group.getGroupName());
						child.setName(jObject.getString("name"));
						child.setGuid(jObject.getString("guid"));
						child.setChildTellength(jObject.getInt("tellength"));
						child.setChildSms(jObject.getInt("sms"));
						child.setIsInstall(jObject.getInt("isInstall"));
						child.setIsOnline(jObject.getInt("isOnline"));
						child.setChecked(false);

						childList.add(child);
						child.addObserver(group);
						group.addObserver(child);
					}
					group.setGroupChild(childList);
					groupList.add(group);
				}
				myHandler.sendEmptyMessage(GET_GROUPCHILD_OK);
			} else {
				myHandler.sendEmptyMessage(GET_GROUPCHILD_EMPTY);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			myHandler.sendEmptyMessage(GET_GROUPCHILD_ERR);
		}
	}

	private void setUpListeners() {
		// 绑定子项点击事件
		exListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				// The clicked person is found by the two positions; the selection is then
				// recomputed from all check flags, not from this click alone.
				Child child = groupList.get(groupPosition).getGroupChild().get(childPosition);// 获取对应的二级项对象
				child.changeChecked();
				adapter.notifyDataSetChanged();
				reFlashGridView();
				return false;
			}
		});

		// 绑定列表项点击事件
		exListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = groupList.get(position);
				if (obj instanceof Group) {
					((Group) obj).changeChecked();
				} else if (obj instanceof Child) {
					((Child) obj).changeChecked();
				}
				adapter.notifyDataSetChanged();
				reFlashGridView();
			}
		});

	}

	/**
	 * Rebuilds both receiver lists from the check flags. A checked group goes into the group list
	 * and counts all its people, and its people are not added one by one. Example: group A checked
	 * with 5 people, group B unchecked with 2 of 3 checked gives one group, two people and a count
	 * of 7.
	 */
	public void reFlashGridView() {
		Constant.tempMsgReceiversG.clear();
		Constant.tempMsgReceivers.clear();
		int receiverNum = 0;
		for (Group g : groupList) {
			if (g.isChecked()) {
				System.out.println(g.getGroupName());
				Constant.tempMsgReceiversG.add(g);
				receiverNum += g.getGroupChild().size();
			} else {
				for (Child c : g.getGroupChild()) {
					if (c.isChecked()) {
						System.out.println(c.getName());
						Constant.tempMsgReceivers.add(c);
						receiverNum++;
					}
				}
			}
		}
		if (receiverNum > 0) {
			selectedNumText.setText("已选(" + receiverNum + ")人");
		} else {
			selectedNumText.setText("");
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		// Drops queued messages; destroyed covers any that workers post afterwards.
		myHandler.removeCallbacksAndMessages(null);
	}

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			// Runs for every message, including GROUP_TITLE_OK.
			progressDismiss();
			switch (msg.what) {
			case GET_GROUPCHILD_OK:
				// The adapter is created on the first successful load; later loads pass the new
				// list because paseData replaced groupList.
				if (adapter == null) {
					adapter = new SendMessageSelectPersonAdapter(context, groupList);
					exListView.setAdapter(adapter);
				} else {
					adapter.setGroupList(groupList);
				}
				break;
			case GET_GROUPCHILD_EMPTY:
				// groupList is null only if no load has built one yet.
				if (groupList != null) {
					if (adapter == null) {
						adapter = new SendMessageSelectPersonAdapter(context, groupList);
						exListView.setAdapter(adapter);
					} else {
						adapter.setGroupList(groupList);
					}
				}
				showToast("暂无数据");
				break;
			case GET_GROUPCHILD_ERR:
				// The same message covers a failed response and a parse error; the toast depends
				// on connectivity at the time it is handled.
				if (NetWorkUtil.isNetworkAvailable(context)) {
					showToast("请求超时，请稍后重试");
				} else {
					showToast("网络无连接");
				}
				break;
			case GROUP_TITLE_OK:
				// Appends the server groups here on the UI thread. Resets the label to the first
				// entry only while the user has not picked one; that entry for roles 5 and 4 matches
				// the tempReceiveObj set in initView. This is sent even when the server returns no
				// groups.
				groupTitleList.addAll((List<Map<String, Object>>) msg.obj);
				// listView is non-null only after the dropdown has been opened once.
				if (listView != null) {
					listView.setAdapter(sAdapter);
				}
				if (groupTitleGuid == null) {
					departTV.setText(groupTitleList.get(0).get("name").toString());
					Constant.selectItemContent = groupTitleList.get(0).get("name").toString();
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Runs on the worker thread; the handler appends the parsed entries to groupTitleList. A parse
	 * error skips GROUP_TITLE_OK,
	 * so the label keeps its layout text.
	 */
	public void parseJsonData(String str) {
		try {

			JSONArray array = new JSONArray(str);
			List<Map<String, Object>> titles = new ArrayList<Map<String, Object>>();
			if (array.length() > 0) {

				for (int i = 0; i < array.length(); i++) {
					JSONObject job = new JSONObject(array.getString(i));
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("guid", job.getString("guid"));
					map.put("name", job.getString("name"));
					// Kept as a String here, unlike the fixed entries.
					map.put("type", job.getString("type"));
					titles.add(map);
				}
			}

			// Sent even when titles is empty; the handler's cast expects this list type.
			myHandler.obtainMessage(GROUP_TITLE_OK, titles).sendToTarget();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds one button per dropdown entry to buttonLayout; clicking one acts like picking that
	 * entry from the dropdown.
	 */
	public void createButton() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthPixels = dm.widthPixels;
		int heightPixels = dm.heightPixels;

		int num = groupTitleList.size();
		final Button[] Btn = new Button[num];
		for (int i = 0; i < num; i++) {
			Btn[i] = new Button(this);
			// Ids count up from 2000 and the tag holds the entry index.
			Btn[i].setId(i + 2000);
			Btn[i].setText(groupTitleList.get(i).get("name").toString());

			Btn[i].setTextColor(getResources().getColor(R.color.white));
			Btn[i].setBackgroundResource(R.drawable.blue);
			// The 100 by 80 size is replaced by wrap-content width and match-parent height before
			// the view is added.
			RelativeLayout.LayoutParams btParams = new RelativeLayout.LayoutParams(100, 80);
			btParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			btParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			buttonLayout.addView(Btn[i], btParams);
		}

		for (int k = 0; k <= Btn.length - 1; k++) {
			Btn[k].setTag(k);
			Btn[k].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Index into groupTitleList as it was when the buttons were made.
					int i = (Integer) v.getTag();
					Constant.tempReceiveObj = Integer.parseInt(groupTitleList.get(i).get("type").toString());
					groupTitleGuid = groupTitleList.get(i).get("guid").toString();
					// 全零guid时使用学校guid
					if (!"00000000-0000-0000-0000-000000000000".equals(groupTitleGuid)) {
						guid = groupTitleGuid;
					} else {
						guid = sp.getSchGuid();
					}

					getData();
				}
			});
		}
	}

}
