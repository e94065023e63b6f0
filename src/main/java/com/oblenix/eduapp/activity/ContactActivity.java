/*
 * Shows a contact directory in four tabs as an expandable list, whose group rows and member rows
 * are fetched from the server on background threads. A tab tap sets objType, locks the tabs and
 * calls getData. For roles other than 6, getData runs loadGroupRunnable, and the parsed groups
 * reach the list through myHandler on the UI thread, which also unlocks the tabs. Members of a
 * group are fetched only the first time an empty group is tapped; they are gathered in childList
 * and handed to the adapter at clickPosition. For role 6, getData builds one local group instead,
 * and its members come from the GetTeaByStu or GetStuByStu endpoints. Role, guids and bindings all
 * come from the preference wrapper sp, which onCreate sets before initView runs.
 */
package com.oblenix.eduapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.adapter.ContactExpendableListAdapter;
import com.oblenix.eduapp.entity.Child;
import com.oblenix.eduapp.entity.Group;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.view.PinnedHeaderExpandableListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactActivity extends BaseActivity implements View.OnClickListener,
		ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {
	private Button btn_add;// 添加
	private LinearLayout tabLayout, contactTeaLayout, contactStuLayout, contactTeaGroupLayout, contactStuGroupLayout;
	private ImageView teaImage, stuImage, teaGroupImage, stuGroupImage;
	private TextView teaText, stuText, teaGroupText, stuGroupText;
	/**
	 * objType picks the tab and is sent to the server: 1 teachers (the default, matching the
	 * highlighted icons set in initView), 0 students, 2 teacher groups, 3 student groups.
	 * clickPosition is the index of the group whose members are being loaded.
	 */
	private int objType = 1, clickPosition;
	/**
	 * groupGuid identifies the group whose members loadChildRunnable requests. guid is the id
	 * placed in the group and role 6 URLs, and getData picks it by role.
	 */
	private String groupGuid, guid;
	private List<Group> groupList;
	/**
	 * Receives the members parsed by parseChildJsonData. Parsed groups all start out holding this
	 * same instance, so onGroupClick swaps in a fresh list before each member load.
	 */
	private List<Child> childList = new ArrayList<Child>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ContactExpendableListAdapter adapter;
	private SharePreferenceUtil sp;

	private PinnedHeaderExpandableListView exListView;
	/**
	 * Message codes posted from the worker threads to myHandler, so that adapter and view changes
	 * happen on the UI thread.
	 */
	private static final int GET_GROUP_OK = 101;
	private static final int GET_GROUP_ERR = 102;
	private static final int GET_CHILD_OK = 103;
	private static final int GET_CHILD_ERR = 104;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		sp = getSharePreferenceUtil();
		initView();
		// initView runs first because initData reaches the views, listeners and image options that
		// initView sets up.
		initData();
	}

	/**
	 * 加载用户界面组件
	 */
	public void initView() {
		btn_add = (Button) findViewById(R.id.btn_add);
		tabLayout = (LinearLayout) findViewById(R.id.tabLayout);
		contactTeaLayout = (LinearLayout) findViewById(R.id.contactTeaLayout);
		contactStuLayout = (LinearLayout) findViewById(R.id.contactStuLayout);
		contactTeaGroupLayout = (LinearLayout) findViewById(R.id.contactTeaGroupLayout);
		contactStuGroupLayout = (LinearLayout) findViewById(R.id.contactStuGroupLayout);

		teaImage = (ImageView) findViewById(R.id.teaImage);
		stuImage = (ImageView) findViewById(R.id.stuImage);
		teaGroupImage = (ImageView) findViewById(R.id.teaGroupImage);
		stuGroupImage = (ImageView) findViewById(R.id.stuGroupImage);

		teaText = (TextView) findViewById(R.id.teaText);
		stuText = (TextView) findViewById(R.id.stuText);
		teaGroupText = (TextView) findViewById(R.id.teaGroupText);
		stuGroupText = (TextView) findViewById(R.id.stuGroupText);

		btn_add.setOnClickListener(this);
		contactTeaLayout.setOnClickListener(this);
		contactStuLayout.setOnClickListener(this);
		contactTeaGroupLayout.setOnClickListener(this);
		contactStuGroupLayout.setOnClickListener(this);

		exListView = (PinnedHeaderExpandableListView) findViewById(R.id.persionEx);

		exListView.setOnGroupClickListener(this);
		exListView.setOnChildClickListener(this);

		// Starts the shared ImageLoader with default settings before any adapter uses it for
		// avatars.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));

		// Avatars show the default drawable while loading, for empty URLs and on failure. They are
		// cached in memory and on disk and drawn with rounded corners of radius 8, in RGB_565,
		// which takes 2 bytes per pixel instead of 4 for ARGB_8888.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.avatar_default)
				.showImageForEmptyUri(R.drawable.avatar_default).showImageOnFail(R.drawable.avatar_default)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(8)).bitmapConfig(Bitmap.Config.RGB_565).build();

		// 判断“+”按钮的显示
		if (sp.getRole() != 6) { // 非圆信通
			// Net effect for roles other than 6: when getYxt is 1, only role 3 sees the add
			// button; otherwise every role but 5 sees it. For example, role 4 with getYxt 0 gets
			// VISIBLE.
			if (sp.getYxt() == 1) {// 教师、家长与学校绑定之后
				if ((sp.getRole() == 3 || sp.getRole() == 4 || sp.getRole() == 5)) {
					if (sp.getRole() == 5 || sp.getRole() == 4) {
						btn_add.setVisibility(View.GONE);
					} else {
						btn_add.setVisibility(View.VISIBLE);
					}
				} else {
					btn_add.setVisibility(View.GONE);
				}
			} else { // 教师与学校没有绑定之前
				if (sp.getRole() != 5) {
					btn_add.setVisibility(View.VISIBLE);
				} else {
					btn_add.setVisibility(View.GONE);
				}
			}
		} else { // 圆信通家长端
			btn_add.setVisibility(View.GONE);
		}

		// 家长
		if (sp.getRole() == 6) {// 圆信通家长
			// Role 6 without the feature flag gets no tab bar at all; with it, only the teacher
			// and student tabs remain.
			if (sp.getYxtIsSmsS() == 0) {// 未开通校讯通功能
				tabLayout.setVisibility(View.GONE);
			} else {// 开通了校讯通功能
				contactStuLayout.setVisibility(View.VISIBLE);
				contactTeaGroupLayout.setVisibility(View.GONE);
				contactStuGroupLayout.setVisibility(View.GONE);
			}
		}

		// The starting look matches objType 1: the teacher icon is pressed and its text light
		// blue, and the rest are dark blue.
		teaImage.setImageResource(R.drawable.contact_teacher_icon_press);
		stuImage.setImageResource(R.drawable.contact_student_icon);
		teaGroupImage.setImageResource(R.drawable.contact_teacher_group_icon);
		stuGroupImage.setImageResource(R.drawable.contact_student_group_icon);

		teaText.setTextColor(getResources().getColor(R.color.font_color_lightblue));
		stuText.setTextColor(getResources().getColor(R.color.DarkBlue));
		teaGroupText.setTextColor(getResources().getColor(R.color.DarkBlue));
		stuGroupText.setTextColor(getResources().getColor(R.color.DarkBlue));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:// 添加老师或者学生
			// Role 3 adds by the current tab: a teacher on tab 1, a student on tab 0, and nothing
			// on the group tabs. Role 4 always opens the student form. Both forms are started from
			// the activity returned by getParent.
			if (sp.getRole() == 3) {
				if (objType == 1) {// 老师
					Intent tea_add_intent = new Intent(getParent(), ContactTeacherAddActivity.class);
					getParent().startActivity(tea_add_intent);
				}
				if (objType == 0) {// 学生
					Intent stuAddIntent = new Intent(getParent(), ContactStudentAddActivity.class);
					getParent().startActivity(stuAddIntent);
				}
			}
			if (sp.getRole() == 4) {
				Intent stuAddIntent = new Intent(getParent(), ContactStudentAddActivity.class);
				getParent().startActivity(stuAddIntent);
			}
			break;
		case R.id.contactTeaLayout:
			// The tabs stay unclickable until myHandler gets GET_GROUP_OK or GET_GROUP_ERR, so a
			// second tap cannot start an overlapping group load. On the role 6 path, getData
			// unlocks them at once.
			isClickableFalse();
			teaImage.setImageResource(R.drawable.contact_teacher_icon_press);
			stuImage.setImageResource(R.drawable.contact_student_icon);
			teaGroupImage.setImageResource(R.drawable.contact_teacher_group_icon);
			stuGroupImage.setImageResource(R.drawable.contact_student_group_icon);

			teaText.setTextColor(getResources().getColor(R.color.font_color_lightblue));
			stuText.setTextColor(getResources().getColor(R.color.DarkBlue));
			teaGroupText.setTextColor(getResources().getColor(R.color.DarkBlue));
			stuGroupText.setTextColor(getResources().getColor(R.color.DarkBlue));
			
			// Each tab sets the add button on its own terms: teachers for role 3 only, students
			// for roles 3 and 4, and never on the two group tabs.
			if (sp.getRole() == 3) {
				btn_add.setVisibility(View.VISIBLE);
			} else {
				btn_add.setVisibility(View.GONE);
			}

			// objType must be set before getData, because the worker thread reads it when building
			// the URL.
			objType = 1;
			getData();
			break;
		case R.id.contactStuLayout:
			isClickableFalse();
			teaImage.setImageResource(R.drawable.contact_teacher_icon);
			stuImage.setImageResource(R.drawable.contact_student_icon_press);
			teaGroupImage.setImageResource(R.drawable.contact_teacher_group_icon);
			stuGroupImage.setImageResource(R.drawable.contact_student_group_icon);

			teaText.setTextColor(getResources().getColor(R.color.DarkBlue));
			stuText.setTextColor(getResources().getColor(R.color.font_color_lightblue));
			teaGroupText.setTextColor(getResources().getColor(R.color.DarkBlue));
			stuGroupText.setTextColor(getResources().getColor(R.color.DarkBlue));
			
			if (sp.getRole() == 3 || sp.getRole() == 4) {
				btn_add.setVisibility(View.VISIBLE);
			} else {
				btn_add.setVisibility(View.GONE);
			}

			objType = 0;
			getData();
			break;
		case R.id.contactTeaGroupLayout:
			isClickableFalse();
			teaImage.setImageResource(R.drawable.contact_teacher_icon);
			stuImage.setImageResource(R.drawable.contact_student_icon);
			teaGroupImage.setImageResource(R.drawable.contact_teacher_group_icon_press);
			stuGroupImage.setImageResource(R.drawable.contact_student_group_icon);

			teaText.setTextColor(getResources().getColor(R.color.DarkBlue));
			stuText.setTextColor(getResources().getColor(R.color.DarkBlue));
			teaGroupText.setTextColor(getResources().getColor(R.color.font_color_lightblue));
			stuGroupText.setTextColor(getResources().getColor(R.color.DarkBlue));
			
			btn_add.setVisibility(View.GONE);

			objType = 2;
			getData();
			break;
		case R.id.contactStuGroupLayout:
			isClickableFalse();
			teaImage.setImageResource(R.drawable.contact_teacher_icon);
			stuImage.setImageResource(R.drawable.contact_student_icon);
			teaGroupImage.setImageResource(R.drawable.contact_teacher_group_icon);
			stuGroupImage.setImageResource(R.drawable.contact_student_group_icon_press);

			teaText.setTextColor(getResources().getColor(R.color.DarkBlue));
			stuText.setTextColor(getResources().getColor(R.color.DarkBlue));
			teaGroupText.setTextColor(getResources().getColor(R.color.DarkBlue));
			stuGroupText.setTextColor(getResources().getColor(R.color.font_color_lightblue));
			
			btn_add.setVisibility(View.GONE);

			objType = 3;
			getData();
			break;

		default:
			break;
		}
	}

	public void initData() {
		getData();
	}

	/**
	 * 获取后台数据
	 */
	public void getData() {
		// Empties each existing group's members, then the groups, and refreshes the adapter, so
		// the old tab's rows vanish while the new load runs. A non-null groupList means an earlier
		// list is on screen.
		if (groupList != null) {
			for (Group group : groupList) {
				if (group.getGroupChild() != null) {
					group.getGroupChild().clear();
				}
			}
			groupList.clear();
			adapter.notifyDataSetChanged();
		}

		if (sp.getRole() != 6) {// 非圆信通
			// Role 3 queries by school guid and roles 4 and 5 by their own guid; any other role
			// keeps whatever guid already holds.
			if (sp.getRole() == 3) {
				guid = sp.getSchGuid();// 学校guid
			}
			if (sp.getRole() == 4 || sp.getRole() == 5) {
				guid = sp.getGuid();
			}
			// The network call runs off the UI thread, and its result comes back through
			// myHandler.
			new Thread(loadGroupRunnable).start();
		} else {// 圆信通
			// Nothing is fetched here, so the tabs are unlocked right away; objType 2 and 3 build
			// no list on this path.
			isClickableTrue();
			guid = sp.getGuid();
			if (objType == 1) {
				setStuTeaGroup();
			}
			if (objType == 0) {
				setStuStuGroup();
			}
		}
	}

	/**
	 * 设置本班教师数据 家长
	 */
	public void setStuTeaGroup() {
		// Builds a single group with an empty guid and type 0 that shares childList; its members
		// are fetched when the group is first tapped. A new adapter replaces the old one because
		// objType is passed to its constructor.
		groupList = new ArrayList<Group>();
		Group group = new Group();

		group.setGroupName("本班教师");
		group.setGroupGuid("");
		group.setGroupType(0);
		group.setGroupChild(childList);
		group.setChecked(false);
		groupList.add(group);

		adapter = new ContactExpendableListAdapter(getParent(), groupList, imageLoader, options, objType, sp, exListView);

		exListView.setAdapter(adapter);
	}

	/**
	 * 设置本班幼儿数据 家长
	 */
	public void setStuStuGroup() {
		// Same as setStuTeaGroup, except for the group label.
		groupList = new ArrayList<Group>();
		Group group = new Group();

		group.setGroupName("本班幼儿");
		group.setGroupGuid("");
		group.setGroupType(0);
		group.setGroupChild(childList);
		group.setChecked(false);
		groupList.add(group);

		adapter = new ContactExpendableListAdapter(getParent(), groupList, imageLoader, options, objType, sp, exListView);

		exListView.setAdapter(adapter);
	}

	/**
	 * ExpandableListView的组点击事件
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		if (sp.getRole() == 6) {// 家长
			if (objType == 1) {
				// Only an empty group triggers a fetch, so reopening a loaded group reuses its
				// members. Role 6 loads use guid rather than a group guid, and they set neither
				// clickPosition nor a new childList.
				if (groupList.get(groupPosition).getGroupChild().size() == 0) {
					progressShow("加载中...");
					new Thread(getTeaByStuRunnable).start();
				}
			}
			if (objType == 0) {
				if (groupList.get(groupPosition).getGroupChild().size() == 0) {
					progressShow("加载中...");
					new Thread(getStuByStuRunnable).start();
				}
			}
		} else {
			// 如果展开组的显示孩子数据为空，则表示没有请求过网络，就去请求网络，获取数据
			// 否则，直接显示.
			if (groupList.get(groupPosition).getGroupChild().size() == 0) {
				// clickPosition, a fresh childList and groupGuid must be set before the thread
				// starts, because loadChildRunnable, jsonData and parseChildJsonData read these
				// fields instead of taking arguments.
				clickPosition = groupPosition;
				childList = new ArrayList<Child>();
				groupGuid = adapter.getGroup(groupPosition).getGroupGuid();
				progressShow("加载中...");
				new Thread(loadChildRunnable).start();
			}
		}
		return false;// 返回false，由列表默认处理展开和关闭
	}

	/**
	 * ExpandableListView的孩子点击事件
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

		// Returning false leaves member taps to the list's default handling.
		return false;
	}

	/**
	 * 解析组的数据
	 * 
	 * @param jsonData
	 *            数据的字符串
	 */
	public void parseGroupJsonData(String jsonData) {
		// A reply of two characters or fewer, such as "[]", is skipped and groupList is left
		// unchanged. GET_GROUP_ERR then makes the tabs clickable again.
		try {
			if (jsonData.length() > 2) {
				groupList = new ArrayList<Group>();
				JSONArray jsonArr = new JSONArray(jsonData);
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject jsonObj = new JSONObject(jsonArr.getString(i));
					Group group = new Group();
					group.setGroupName(jsonObj.getString("name"));
					group.setGroupGuid(jsonObj.getString("guid"));
					group.setGroupType(jsonObj.getInt("type"));
					// Every group receives the same childList object here; each group gets its own
					// members later through setChildListAtGroupPosition.
					group.setGroupChild(childList);// 组里面的数据
					group.setChecked(false);
					groupList.add(group);// 添加每个组的数据(包含孩子里面的数据)
				}
				// Sent from the worker thread; the handler then reads groupList on the UI thread.
				myHandler.sendEmptyMessage(GET_GROUP_OK);
			} else {
				myHandler.sendEmptyMessage(GET_GROUP_ERR);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			myHandler.sendEmptyMessage(GET_GROUP_ERR);
		}
	}

	/**
	 * 提交的json数据
	 * 
	 * @return
	 */
	public String jsonData() {
		// The body for the member endpoint holds guids = groupGuid, modelType = 1, obj = objType
		// and schGuid from sp. For a group on the teacher tab, obj is 1.
		JSONObject rootObject = new JSONObject();
		try {
			rootObject.put("guids", groupGuid);
			rootObject.put("modelType", 1);
			rootObject.put("obj", objType);
			rootObject.put("schGuid", sp.getSchGuid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// String.valueOf yields the object's JSON text.
		return String.valueOf(rootObject);
	}

	/**
	 * 解析孩子的数据
	 * 
	 * @param jsonData
	 *            数据的字符串
	 */
	public void parseChildJsonData(String jsonData) {
		try {
			// Each element is read as a string and parsed again as an object. A missing key or a
			// wrong type throws JSONException and sends GET_CHILD_ERR, and rows added so far stay
			// in childList.
			JSONArray jsonArr = new JSONArray(jsonData);
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonObj = new JSONObject(jsonArr.getString(i));
				Child child = new Child();
				// Each member copies the name of the group at clickPosition, so clickPosition must
				// still point at the tapped group when this runs.
				child.setGroupName(groupList.get(clickPosition).getGroupName());
				child.setHeadUrl(jsonObj.getString("headUrl"));
				child.setTel(jsonObj.getString("tel"));
				child.setName(jsonObj.getString("name"));
				child.setGuid(jsonObj.getString("guid"));
				child.setChildTellength(jsonObj.getInt("tellength"));
				child.setChildSms(jsonObj.getInt("sms"));
				child.setIsInstall(jsonObj.getInt("isInstall"));// 是否安装了本软件
				child.setIsOnline(jsonObj.getInt("isOnline"));// 是否在线
				child.setChecked(false);
				// The member and the adapter's group at clickPosition are registered as observers
				// of each other.
				child.addObserver(adapter.getGroup(clickPosition));
				adapter.getGroup(clickPosition).addObserver(child);
				childList.add(child);
			}
			myHandler.sendEmptyMessage(GET_CHILD_OK);
		} catch (JSONException e) {
			e.printStackTrace();
			myHandler.sendEmptyMessage(GET_CHILD_ERR);
		}
	}

	/**
	 * Created on the thread that builds the activity, so its messages are handled on the UI thread
	 * and may touch views and the adapter.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_GROUP_OK:
				// 按钮恢复原始状态
				isClickableTrue();

				// A fresh adapter is built for each group load because objType, fixed at
				// construction, may have changed with the tab.
				adapter = new ContactExpendableListAdapter(getParent(), groupList, imageLoader, options, objType, sp,
						exListView);
				exListView.setAdapter(adapter);
				break;
			case GET_GROUP_ERR:
				// 按钮恢复原始状态
				isClickableTrue();

				break;
			case GET_CHILD_OK:
				progressDismiss();
				// The group's count becomes the number of members parsed (12 rows gives
				// setGroupNum(12)), and the list is then attached at the same position.
				adapter.getGroup(clickPosition).setGroupNum(childList.size());
				adapter.setChildListAtGroupPosition(clickPosition, childList);
				break;
			case GET_CHILD_ERR:
				progressDismiss();
				break;

			default:
				break;
			}
		}
	};

	Runnable loadGroupRunnable = new Runnable() {
		@Override
		public void run() {
			String url;
			// Roles 4 and 5 on the teacher tab query by school guid with 3 in the role slot; every
			// other case uses guid and the real role. For example, role 5 on tab 0 requests
			// GetSmsDepartClass/guid/5/0, while role 4 on tab 1 requests GetSmsDepartClass/school
			// guid/3/1.
			if (sp.getRole() == 4 || sp.getRole() == 5) {
				if (objType == 1) {
					url = DataConstant.HttpUrl + "EmailInfo/GetSmsDepartClass/" + sp.getSchGuid() + "/3/" + objType;
				} else {
					url = DataConstant.HttpUrl + "EmailInfo/GetSmsDepartClass/" + guid + "/" + sp.getRole() + "/"
							+ objType;
				}
			} else {
				url = DataConstant.HttpUrl + "EmailInfo/GetSmsDepartClass/" + guid + "/" + sp.getRole() + "/" + objType;
			}
			String result = NetworkTool.getContent(url);
			// A reply containing "NetWorkErr" counts as a failure: the tabs are unlocked and the
			// list is left as it is.
			if (!result.contains("NetWorkErr")) {
				parseGroupJsonData(result);
			} else {
				myHandler.sendEmptyMessage(GET_GROUP_ERR);
			}
		}
	};

	Runnable loadChildRunnable = new Runnable() {

		@Override
		public void run() {
			String url = DataConstant.HttpUrl + "EmailInfo/GetSmsDepartClassPerson";
			// Posts the body from jsonData, and the reply goes straight to parseChildJsonData, so
			// a bad reply surfaces there as a JSONException.
			String result = NetworkTool.postDataClient(url, jsonData());
			parseChildJsonData(result);
		}
	};

	/**
	 * 老师的班级学生数据（家长）
	 */
	Runnable getTeaByStuRunnable = new Runnable() {

		@Override
		public void run() {
			// Role 6 lookups put guid, set from sp.getGuid in getData, into the path. A null or
			// error reply closes the progress dialog through GET_CHILD_ERR.
			String url = DataConstant.HttpUrl + "EmailInfo/GetTeaByStu/" + guid;
			String result = NetworkTool.getContent(url);
			if (result != null && !result.contains("NetWorkErr")) {
				parseChildJsonData(result);
			} else {
				myHandler.sendEmptyMessage(GET_CHILD_ERR);
			}
		}
	};

	/**
	 * GetStuByStu/{GetStuGuid} 幼儿的同班同学数据(家长)
	 */
	Runnable getStuByStuRunnable = new Runnable() {

		@Override
		public void run() {
			String url = DataConstant.HttpUrl + "EmailInfo/GetStuByStu/" + guid;
			String result = NetworkTool.getContent(url);
			if (result != null && !result.contains("NetWorkErr")) {
				parseChildJsonData(result);
			} else {
				myHandler.sendEmptyMessage(GET_CHILD_ERR);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myHandler.removeCallbacks(loadGroupRunnable);
		myHandler.removeCallbacks(loadChildRunnable);
	}

	// 设置listview的高度(适应ScrollView和listview共存的状态)--针对ExpandableListView
	public void setListViewHeightBasedOnChildren1(ExpandableListView listView) {
		// Adds up the measured heights of the group rows only, not member rows, and sets that plus
		// the dividers as the list height. For example, 3 groups of 60 px with 2 px dividers give
		// 180 + 2 × 2 = 184.
		ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		System.out.println("几个组呀===========" + listAdapter.getGroupCount());

		for (int i = 0; i < listAdapter.getGroupCount(); i++) // listAdapter.getGroupCount()返回组的数目
		{

			View groupItem = listAdapter.getGroupView(i, true, null, listView);

			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural size.
			groupItem.measure(0, 0); // 计算子项View 的宽高

			totalHeight += groupItem.getMeasuredHeight(); // 统计所有子项的总高度

		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();

		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度 // params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * 设置点击事件可用
	 */
	public void isClickableTrue() {
		// Undoes isClickableFalse once a group load ends, or right away on the role 6 path.
		contactTeaLayout.setClickable(true);
		contactStuLayout.setClickable(true);
		contactTeaGroupLayout.setClickable(true);
		contactStuGroupLayout.setClickable(true);
	}

	/**
	 * 设置点击事件不可用
	 */
	public void isClickableFalse() {
		contactTeaLayout.setClickable(false);
		contactStuLayout.setClickable(false);
		contactTeaGroupLayout.setClickable(false);
		contactStuGroupLayout.setClickable(false);
	}

	// 相应单击的父项, 打开对应的子项
	private int expandFlag = -1;// 控制列表的展开

	/**
	 * Keeps at most one group expanded: expandFlag holds the open group's index, or -1 when none
	 * is open. Tapping the open group collapses it; tapping another collapses the open one first.
	 * For example, with group 2 open, a tap on 5 collapses 2, expands 5, scrolls it to the top and
	 * sets expandFlag to 5. Returning true stops the list's own toggling.
	 */
	class GroupClickListener implements ExpandableListView.OnGroupClickListener {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			if (expandFlag == -1) {
				// 展开被选的group
				exListView.expandGroup(groupPosition);
				// 设置被选中的group置于顶端
				exListView.setSelectedGroup(groupPosition);
				expandFlag = groupPosition;
			} else if (expandFlag == groupPosition) {
				exListView.collapseGroup(expandFlag);
				expandFlag = -1;
			} else {
				exListView.collapseGroup(expandFlag);
				// 展开被选的group
				exListView.expandGroup(groupPosition);
				// 设置被选中的group置于顶端
				exListView.setSelectedGroup(groupPosition);
				expandFlag = groupPosition;
			}
			return true;
		}
	}
}
