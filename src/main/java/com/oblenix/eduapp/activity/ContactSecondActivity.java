/*
 * Shows the user's address book as an expandable list of contact groups, with a category title
 * (objType) that picks which kind of contacts are loaded. What is loaded depends on the role from
 * SharePreferenceUtil. Role 6 gets one fixed group whose members are fetched on a worker thread
 * when it is tapped. Other roles get all groups and all their people from one GetSmsRecivePerson
 * request, and the flattened people list is handed to the search screen through
 * Constant.childList. Worker threads and callbacks report back through myHandler, which dismisses
 * the progress dialog and rebuilds or updates the adapter. groupList, childList, objType, guid and
 * clickPosition are shared between the UI thread and these workers.
 */
package com.oblenix.eduapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.oblenix.eduapp.R;
import com.oblenix.eduapp.activity.revise.MessageTeacherContactSearchActivity;
import com.oblenix.eduapp.adapter.ContactExpendableListAdapter;
import com.oblenix.eduapp.adapter.MyContactSpinnerAdapter;
import com.oblenix.eduapp.entity.Child;
import com.oblenix.eduapp.entity.Group;
import com.oblenix.eduapp.entity.revise.ChildNew;
import com.oblenix.eduapp.entity.revise.GroupNew;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.net.revise.DataCallBack;
import com.oblenix.eduapp.util.net.revise.NetAPIManager;
import com.oblenix.eduapp.util.revise.DensityUtil;
import com.oblenix.eduapp.view.PinnedHeaderExpandableListView;
import com.oblenix.eduapp.view.SpinnerPopupWindow;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录联系人界面
 */
@SuppressLint("HandlerLeak")
public class ContactSecondActivity extends BaseActivity implements OnClickListener, ExpandableListView.OnGroupClickListener, OnChildClickListener {
    /**
     * Obtained in onCreate before initView runs; nearly every branch below reads the role, yxt and
     * yxtIsSmsS flags from it.
     */
    private SharePreferenceUtil sp = null;
    //返回按钮
    private Button left;
    //地点分组
    private TextView departTV;
    //添加按钮
    private Button btn_add;
    //扩展列表
    private PinnedHeaderExpandableListView exListView;
    //扩展适配器
    private ContactExpendableListAdapter adapter;

    //加载群组List成功时
    private static final int GET_GROUP_OK = 101;
    //加载群组List失败时
    private static final int GET_GROUP_ERR = 102;
    //加载群组详情List成功时
    private static final int GET_CHILD_OK = 103;
    //加载群组详情List失败时
    private static final int GET_CHILD_ERR = 104;
    //获取门类成功
    private static final int GROUP_TITLE_OK = 105;
    //存储群组数留
    private List<Group> groupList;
    /**
     * Set only in getData: the school guid for role 3, and for roles 4 and 5 when objType is 1;
     * groupTitleGuid for roles 4 and 5 when objType is 4 or 5; the user's own guid otherwise and
     * for role 6. It is put into the URLs of loadGroupRunnable, getTeaByStuRunnable and
     * getStuByStuRunnable.
     */
    private String guid;    //本人或学校

    /**
     * Read by jsonData as the "guids" value, so it must be set before loadChildRunnable starts.
     */
    private String groupGuid;    //群组的id
    /**
     * Copied from the selected title map; getData uses it as guid only when objType is 4 or 5.
     */
    private String groupTitleGuid;    //门类的guid
    /**
     * Every Group built here is given this same list instance, so a size test on one group's
     * children sees the list that is shared. onGroupClick swaps in a new instance before each
     * per-group fetch.
     */
    private List<Child> childList = new ArrayList<Child>();        //存储群组详情数据
    /**
     * Filled by loadRecivePersons with the people of every group, and handed to the search screen
     * as Constant.childList.
     */
    private List<ChildNew> searchchildList = new ArrayList<ChildNew>();        //存储群组详情数据

    /**
     * The shared image loader singleton; initView initialises it before any adapter uses it.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Chosen from the "type" entry of the selected title and sent to the server as obj or as the
     * last path segment. Values 4 and 5 also change how getData picks guid.
     */
    private int objType = 0;    //0 学生   1 老师
    private RelativeLayout departSpinnerLayout;    //地点分组的下拉框的布局
    /**
     * Group index whose children are being fetched. It is only set in the non-role-6 branch of
     * onGroupClick, so for role 6 it stays 0, which matches the single group those users see.
     */
    private int clickPosition;

    private DisplayImageOptions options;
    private ImageButton findBtn;    //搜索按钮
    private ImageButton clean;    //清空输入框按钮
    private TextView findET;    //搜索输入框
    private MyContactSpinnerAdapter sAdapter;
    private SpinnerPopupWindow spinnerPopupWindow;
    private ListView listView;
    private LinearLayout layout;
    private LinearLayout searchLayout;
    private LinearLayout buttonLayout;    //放置门类按钮的布局
    private RelativeLayout title_layout;

    /**
     * Set just before the search screen opens, so that onPause hides the search bar while that
     * screen is showing.
     */
    private boolean isToSearch = false;    //是否是通过搜索跳转

    private TextView titleTV;

    /**
     * initView has to run before initData: it fills groupTitleList and may set objType to 1, and
     * getData reads both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactsecond);
        sp = getSharePreferenceUtil();

        initView();
        initData();
    }

    /**
     * Clears the search flag and shows the search bar again, which onPause left invisible, except
     * for role 6.
     */
    @Override
    public void onResume() {
        super.onResume();
        isToSearch = false;
        if (sp.getRole() != 6) {
            searchLayout.setVisibility(View.VISIBLE);
        } else {
            searchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the views, sets up image loading, decides which buttons and bars are visible from the
     * role flags, and builds the category titles. groupTitleList is a field initialiser, so it
     * already exists here even though it is declared lower in the class.
     */
    public void initView(){

        searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
        findBtn = (ImageButton) findViewById(R.id.findBtn);
        clean = (ImageButton) findViewById(R.id.clean);
        findET = (TextView) findViewById(R.id.findET);
        //返回按钮
        left = (Button) findViewById(R.id.btn_back);
        //标题
        titleTV = (TextView) findViewById(R.id.titleTV);
        //分组下拉框
        departSpinnerLayout = (RelativeLayout) findViewById(R.id.departSpinnerLayout);
        departSpinnerLayout.setOnClickListener(this);
        departTV = (TextView) findViewById(R.id.depart);

        title_layout = (RelativeLayout) findViewById(R.id.titleBar);

        btn_add = (Button) findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);

        exListView = (PinnedHeaderExpandableListView) findViewById(R.id.persionEx);
        exListView.setOnGroupClickListener(this);//确定分组的点击事件监听器
        exListView.setOnChildClickListener(this);//设置子列表的点击事件

        findET.setOnClickListener(this);

        left.setOnClickListener(this);

        // The loader has to be initialised before any adapter asks it to display an avatar.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        // Rounded corners of 8 and RGB_565 decoding; the default avatar stands in while an image
        // loads, when the URL is empty and when loading fails.
        options = new DisplayImageOptions.Builder()    //先用默认图片加载着
                .showImageOnLoading(R.drawable.avatar_default)
                .showImageForEmptyUri(R.drawable.avatar_default)
                .showImageOnFail(R.drawable.avatar_default)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(8))    //圆角图片
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The add button shows for role 3, or, when yxt is not 1, for any role but 5. For example,
        // role 4 with yxt 1 hides it, and role 4 with yxt 0 shows it.
        if (sp.getRole() != 6) {//收件人如果不是家长
            searchLayout.setVisibility(View.VISIBLE);
            if (sp.getYxt() == 1) {//如果有校园通
                if (sp.getRole() == 3 || sp.getRole() == 4 || sp.getRole() == 5) {//是老师即：班主任，副班主任，授课教师
                    if (sp.getRole() == 5 || sp.getRole() == 4) {
                        btn_add.setVisibility(View.GONE);
                    } else {
                        btn_add.setVisibility(View.VISIBLE);
                    }
                } else {
                    btn_add.setVisibility(View.GONE);
                }
            } else {//如果没有校园通
                if (sp.getRole() != 5) {
                    btn_add.setVisibility(View.VISIBLE);
                } else {
                    btn_add.setVisibility(View.GONE);
                }
            }
        } else {
            btn_add.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            // With yxtIsSmsS of 1, role 6 gets the category dropdown instead of the plain title.
            if (sp.getYxtIsSmsS() != 1) {
                titleTV.setVisibility(View.VISIBLE);
                departSpinnerLayout.setVisibility(View.GONE);
            } else {
                titleTV.setVisibility(View.GONE);
                departSpinnerLayout.setVisibility(View.VISIBLE);
            }
        }

        buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout);


        // Roles other than 6 get four fixed titles, in the order students, staff, staff groups,
        // student groups, with types 0, 1, 2 and 3. Index 0 therefore shows students at first,
        // matching objType's initial 0.
        if (sp.getRole() != 6) {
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

            groupTitleList.add(map2);
            groupTitleList.add(map1);
            groupTitleList.add(map3);
            groupTitleList.add(map4);

            // For roles 4 and 5, the titles parsed from GetGroupInfo are appended after these
            // four, and GROUP_TITLE_OK then shows the label at index 0.
            if (sp.getRole() == 4 || sp.getRole() == 5) {//副班主任和授课教师，要查询自己所在部门
                new Thread(getGroupTitleRunnable).start();
            } else {
                // Constant.selectItemContent keeps the displayed category label, so it is updated
                // together with departTV.
                departTV.setText(groupTitleList.get(0).get("name").toString());
                Constant.selectItemContent = groupTitleList.get(0).get("name").toString();
            }

        } else {
            // A role 6 user starts on the teachers (type 1, the first title). With getYxtIsSmsS()
            // of 0 there are no titles at all and the class teachers load directly.
            objType = 1;
            if (sp.getYxtIsSmsS() != 0) {
                Map<String, Object> map1 = new HashMap<String, Object>();
                map1.put("guid", "00000000-0000-0000-0000-000000000000");
                map1.put("name", "教工");
                map1.put("type", 1);

                Map<String, Object> map2 = new HashMap<String, Object>();
                map2.put("guid", "00000000-0000-0000-0000-000000000000");
                map2.put("name", "学生");
                map2.put("type", 0);


                groupTitleList.add(map1);
                groupTitleList.add(map2);
                departTV.setText(groupTitleList.get(0).get("name").toString());
                Constant.selectItemContent = groupTitleList.get(0).get("name").toString();
            } else {
                getData();
            }
        }
    }

    /**
     * Handles the back button, the add button, the category dropdown and the search field.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.onBackPressed();
                break;
            case R.id.btn_add:
                // Role 3 opens the teacher form for objType 1 and the student form for objType 0;
                // any other objType opens nothing.
                if (sp.getRole() == 3) {
                    if (objType == 1) {
                        Intent teaAddIntent = new Intent(context, ContactTeacherAddActivity.class);
                        context.startActivity(teaAddIntent);
                    }
                    if (objType == 0) {
                        Intent stuAddIntent = new Intent(context, ContactStudentAddActivity.class);
                        context.startActivity(stuAddIntent);
                    }
                }
                // Role 4 always opens the student add form, whatever objType is.
                if (sp.getRole() == 4) {
                    Intent stuAddIntent = new Intent(context, ContactStudentAddActivity.class);
                    context.startActivity(stuAddIntent);
                }
                break;

            case R.id.departSpinnerLayout:    //点击地点分组，弹出下拉框
                // A new dropdown view, adapter and popup are created on each tap, all over the
                // current groupTitleList.
                layout = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.mypinner_dropdown, null);//下拉框的view
                listView = (ListView) layout.findViewById(R.id.spinnerListView);
                sAdapter = new MyContactSpinnerAdapter(this, groupTitleList);            //下拉框的adapter
                listView.setAdapter(sAdapter);
                // The popup is placed from departSpinnerLayout with title_layout as its reference
                // view; the listener is attached after showWindow.
                spinnerPopupWindow = new SpinnerPopupWindow(layout, this);
                spinnerPopupWindow.showWindow(departSpinnerLayout, null, title_layout);

                listView.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String depart = groupTitleList.get(position).get("name").toString();
                        Constant.selectItemContent = depart;            //把选择的地点分组存入常量类中
                        departTV.setText(depart);
                        spinnerPopupWindow.popupWindowDismiss();

                        // The "type" entry is an Integer for the built-in titles and a String for
                        // those parsed from the server, so toString followed by parseInt handles
                        // both: Integer 1 becomes "1" and then 1, and "4" becomes 4.
                        objType = Integer.parseInt(groupTitleList.get(position).get("type").toString());
                        groupTitleGuid = groupTitleList.get(position).get("guid").toString();

                        String groupTitleName = groupTitleList.get(position).get("name").toString();
                        if (groupTitleName.equals("教工")) {
                            if (sp.getRole() == 3) {
                                btn_add.setVisibility(View.VISIBLE);
                            } else {
                                btn_add.setVisibility(View.GONE);
                            }
                        } else if (groupTitleName.equals("学生")) {
                            if (sp.getRole() == 3 || sp.getRole() == 4) {
                                btn_add.setVisibility(View.VISIBLE);
                            } else {
                                btn_add.setVisibility(View.GONE);
                            }
                        } else {
                            btn_add.setVisibility(View.GONE);
                        }

                        // getData clears the old groups and reloads them for the new objType; for
                        // roles other than 6 it already calls loadRecivePersons.
                        getData();    //获取分组数据
                        if (sp.getRole() != 6) {    //如果不是家长，则获取联系人
                            if (NetWorkUtil.isNetworkAvailable(context)) {
                                loadRecivePersons();
                            } else {
                                showToast("网络无连接");
                            }
                        }
                    }
                });

                break;

            case R.id.findET:    //进入搜索界面
                // Set before leaving so onPause hides the search bar instead of leaving it visible
                // behind the fade transition.
                isToSearch = true;
                searchAnimator(searchLayout);
                try {
                    // The search screen reads the flattened person list through the static field
                    // rather than through the intent.
                    Constant.childList = searchchildList;
                    Intent intent = new Intent(context, MessageTeacherContactSearchActivity.class);
                    intent.putExtra("objType", objType);
                    startActivity(intent);    //跳转到搜索界面
                    ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);    //淡入动画
                } catch (Exception ex) {
                    Log.e(TAG, "dev======搜索出现异常=" + ex.getMessage());
                    ex.printStackTrace();
                }
                break;
        }
    }

    //搜索按钮向下开启动画
    private void searchAnimator(View view) {
        // Moves the view 50dp up and back down within 300 ms; dip2px converts the dp amount into
        // pixels for this screen.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "translationY", 0, DensityUtil.dip2px(context, -50), 0);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.playTogether(animator1);
        // The end listener only calls through to its parent and adds no behaviour.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        set.start();
    }

    /**
     * INVISIBLE rather than GONE keeps the bar's space in the layout, so nothing shifts when
     * onResume shows it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isToSearch) {
            searchLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * groupList has to exist before getData, because getData and the callbacks add groups to it.
     */
    public void initData() {
        groupList = new ArrayList<Group>();
        getData();
    }

    /**
     * Resets the current groups and then loads them for the current role and objType. Roles other
     * than 6 go through one network request; role 6 builds one local group for objType 1 or 0 and
     * no group for other types.
     */
    public void getData() {
        // Each group's child list is cleared before the groups are dropped. Groups share the
        // childList instance, so this can empty that shared list as well.
        if (groupList != null) {
            for (Group group : groupList) {
                if (group.getGroupChild() != null) {
                    group.getGroupChild().clear();
                }
            }
            // The adapter is notified at once, so the list does not keep drawing groups that were
            // removed.
            groupList.clear();    //重新获取群组时,先把数据源清空
            if (adapter != null) {
                adapter.notifyDataSetChanged();    //更新群组列表
            }
        }

        if (sp.getRole() != 6) {        //如果不是家长
            progressShow("加载中...");
            // Roles outside 3, 4, 5 and 6 leave guid unchanged here.
            if (sp.getRole() == 3) {                        //如果是班主任，取学校guid
                guid = sp.getSchGuid();
            }
            // Roles 4 and 5 use the school guid for staff (objType 1), the chosen title's guid for
            // types 4 and 5, and their own guid for anything else.
            if (sp.getRole() == 4 || sp.getRole() == 5) {                        //如果是副班主任或授课教师
                if (objType == 1) {
                    guid = sp.getSchGuid();
                } else if (objType == 4 || objType == 5) {
                    guid = groupTitleGuid;
                } else {
                    guid = sp.getGuid();
                }
            }

            loadRecivePersons();
        } else {
            // Both of the role 6 runnables append this guid to their URL.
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
     * objType 1 for a role 6 user shows one group, labelled as the class teachers, with an empty
     * guid. Its children are fetched by getTeaByStuRunnable when it is clicked.
     */
    public void setStuTeaGroup() {
        groupList = new ArrayList<Group>();
        Group group = new Group();
        group.setGroupName("本班教师");
        group.setGroupGuid("");
        group.setGroupType(0);
        group.setIsEdit(0);
        // The group starts with the shared childList, so onGroupClick sees it as empty until a
        // fetch has filled it.
        group.setGroupChild(childList);
        group.setChecked(false);
        groupList.add(group);
        adapter = new ContactExpendableListAdapter(context, groupList, imageLoader, options, objType, sp, exListView);
        exListView.setAdapter(adapter);    //确定数据源
    }

    /**
     * objType 0 for a role 6 user shows one group, labelled as the classmates. Its children come
     * from getStuByStuRunnable.
     */
    public void setStuStuGroup() {
        groupList = new ArrayList<Group>();
        Group group = new Group();
        group.setGroupName("本班学生");
        group.setGroupGuid("");
        group.setGroupType(0);
        group.setIsEdit(0);
        group.setGroupChild(childList);
        group.setChecked(false);
        groupList.add(group);
        // A new adapter is created with the current objType, because the adapter is given objType
        // only when it is constructed.
        adapter = new ContactExpendableListAdapter(context, groupList, imageLoader, options, objType, sp, exListView);
        exListView.setAdapter(adapter);    //确定数据源
    }

    /**
     * Starts a fetch only when the tapped group has no children yet, so tapping again after a load
     * does not request again. Returning false lets the list do its normal expand and collapse as
     * well.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if (sp.getRole() == 6) {
            if (objType == 1) {
                if (groupList != null) {
                    // For role 6 there is only one group, and parseChildJsonData writes into it
                    // through clickPosition, which stays 0.
                    if (groupList.get(groupPosition).getGroupChild().size() == 0) {
                        progressShow("加载中...");
                        new Thread(getTeaByStuRunnable).start();
                    }
                }
            }
            if (objType == 0) {
                if (groupList.get(groupPosition).getGroupChild().size() == 0) {
                    progressShow("加载中...");
                    new Thread(getStuByStuRunnable).start();
                }
            }
        } else {
            if (groupList != null) {
                if (groupList.get(groupPosition).getGroupChild().size() == 0) {
                    // clickPosition and childList have to be set before the thread starts, since
                    // parseChildJsonData reads both on the worker thread.
                    clickPosition = groupPosition;
                    // A new list keeps the fetched people out of the instance that the other
                    // groups still hold.
                    childList = new ArrayList<Child>();
                    groupGuid = adapter.getGroup(groupPosition).getGroupGuid();
                    progressShow("加载中...");
                    new Thread(loadChildRunnable).start();
                }
            }
        }
        return false;
    }

    //加载群组线程
    Runnable loadGroupRunnable = new Runnable() {
        // Builds GetSmsDepartClass/guid/role/objType. Roles 4 and 5 send role 3 when they ask for
        // staff, so for guid "g" role 4 with objType 1 gives .../g/3/1, while role 4 with objType
        // 0 gives .../g/4/0.
        public void run() {

            String Url;
            if (sp.getRole() == 4 || sp.getRole() == 5) {//副班主任或授课教师查询教工时按角色3查询
                if (objType == 1) {
                    Url = DataConstant.HttpUrl + "EmailInfo/GetSmsDepartClass/" + guid + "/3/" + objType;
                } else {
                    Url = DataConstant.HttpUrl + "EmailInfo/GetSmsDepartClass/" + guid + "/" + sp.getRole() + "/" + objType;
                }
            } else {
                Url = DataConstant.HttpUrl + "EmailInfo/GetSmsDepartClass/" + guid + "/" + sp.getRole() + "/" + objType;
            }

            String requestData = NetworkTool.getContent(Url);

            // A response containing "NetWorkErr" is the failure marker and posts GET_GROUP_ERR;
            // anything else is parsed as a group array.
            if (!requestData.contains("NetWorkErr")) {
                parseGroupJsonData(requestData);

            } else {
                myHandler.sendEmptyMessage(GET_GROUP_ERR);
            }
        }
    };

    //解析群组
    public void parseGroupJsonData(String requestStr) {
        // Appends one Group per element, each with the shared childList and unchecked, then posts
        // GET_GROUP_OK. A response of two characters or fewer, such as "[]", posts no message at
        // all. Malformed JSON posts GET_GROUP_ERR, but groups appended before the failure stay in
        // groupList.
        try {
            if (requestStr.length() > 2) {
                JSONArray jsonArray = new JSONArray(requestStr);
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject object = new JSONObject(jsonArray.getString(i));
                    Group group = new Group();
                    group.setGroupName(object.getString("name"));
                    group.setGroupGuid(object.getString("guid"));
                    group.setGroupType(object.getInt("type"));
                    group.setIsEdit(object.getInt("isEdit"));
                    group.setGroupChild(childList);
                    group.setChecked(false);
                    groupList.add(group);
                }
                myHandler.sendEmptyMessage(GET_GROUP_OK);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            myHandler.sendEmptyMessage(GET_GROUP_ERR);
        }
    }

    //加载群组详情线程
    Runnable loadChildRunnable = new Runnable() {
        public void run() {
            // POSTs the body from jsonData and parses whatever comes back; the response is not
            // checked for the "NetWorkErr" marker here.
            String Url = DataConstant.HttpUrl + "EmailInfo/GetSmsDepartClassPerson";
            String requestData = NetworkTool.postDataClient(Url, jsonData());
            parseChildJsonData(requestData);
        }
    };

    //获取群组详情列表的json数据
    public String jsonData() {
        // The body carries the clicked group's guid, a fixed modelType of 1, objType as obj, and
        // the school guid. A failed put is only logged, so the body can be sent with fewer fields.
        JSONObject object = new JSONObject();
        try {
            object.put("guids", groupGuid);
            object.put("modelType", 1);
            object.put("obj", objType);
            object.put("schGuid", sp.getSchGuid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // String.valueOf on the JSONObject gives its JSON text, for example
        // {"guids":"g","modelType":1,...}.
        return String.valueOf(object);
    }

    //解析群组详情列表数据
    public void parseChildJsonData(String requestStr) {
        // Runs on the worker thread. It turns each element into a Child, links it to the group at
        // clickPosition, appends it to childList, and stores the final count on that group before
        // posting GET_CHILD_OK. A JSON failure part way through posts GET_CHILD_ERR, with the
        // children added so far still in childList.
        try {
            JSONArray jsonArray = new JSONArray(requestStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = new JSONObject(jsonArray.getString(i));
                Child child = new Child();
                // The child keeps its group's name, read from groupList at clickPosition, so that
                // index has to be valid when the response arrives.
                child.setGroupName(groupList.get(clickPosition).getGroupName());
                child.setHeadUrl(object.getString("headUrl"));
                child.setTel(object.getString("tel"));
                child.setName(object.getString("name"));
                child.setGuid(object.getString("guid"));
                child.setChildTellength(object.getInt("tellength"));
                child.setChildSms(object.getInt("sms"));
                child.setIsInstall(object.getInt("isInstall"));
                child.setIsOnline(object.getInt("isOnline"));
                child.setChecked(false);
                //若要监听此对象，定义一个监听者。
                child.addObserver(adapter.getGroup(clickPosition));
                //把观察到的这个对象的变化内容用另一个参数来传递引用。用于修改对应的父列表的选中状态。
                adapter.getGroup(clickPosition).addObserver(child);
                // Each child observes its group and the group observes the child; this two-way
                // link is what lets a check on either side update the other.
                childList.add(child);
            }
            // The group count comes from childList's size after parsing; for role 6 this list is
            // the one the group was built with.
            adapter.getGroup(clickPosition).setGroupNum(childList.size());
            myHandler.sendEmptyMessage(GET_CHILD_OK);
        } catch (JSONException e) {
            e.printStackTrace();
            myHandler.sendEmptyMessage(GET_CHILD_ERR);
        }

    }

    /**
     * Runs on the thread that created the activity and is the one place where the worker results
     * reach the views. Every result case dismisses the progress dialog; GROUP_TITLE_OK does not.
     */
    Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_GROUP_OK:
                    progressDismiss();
                    // A new adapter is created instead of refreshing the old one, so the list
                    // picks up the current groupList and objType and the old expansion state is
                    // dropped.
                    adapter = new ContactExpendableListAdapter(context, groupList, imageLoader, options, objType, sp, exListView);
                    exListView.setAdapter(adapter);    //确定数据源
                    break;
                case GET_GROUP_ERR:
                    progressDismiss();
                    break;
                case GET_CHILD_OK:
                    progressDismiss();
                    // Puts the fetched list into the clicked group, replacing the shared instance
                    // that group held before.
                    adapter.setChildListAtGroupPosition(clickPosition, childList);
                    break;
                case GET_CHILD_ERR:
                    progressDismiss();
                    break;
                case GROUP_TITLE_OK:
                    // Index 0 is still the first built-in title, because the titles from the
                    // server are appended after it.
                    departTV.setText(groupTitleList.get(0).get("name").toString());
                    Constant.selectItemContent = groupTitleList.get(0).get("name").toString();
                    break;
            }
        }
    };

    /**
     * Removing the pending messages keeps handleMessage from touching views after the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        myHandler.removeCallbacksAndMessages(null);
    }

    //存储门类数量
    private List<Map<String, Object>> groupTitleList = new ArrayList<Map<String, Object>>();

    Runnable getTeaByStuRunnable = new Runnable() {
        public void run() {
            // Uses the user's own guid, set in getData. A null response or one containing
            // "NetWorkErr" posts GET_CHILD_ERR.
            String Url = DataConstant.HttpUrl + "EmailInfo/GetTeaByStu/" + guid;
            String requestData = NetworkTool.getContent(Url);
            if (requestData != null && !requestData.contains("NetWorkErr")) {
                parseChildJsonData(requestData);
            } else {
                myHandler.sendEmptyMessage(GET_CHILD_ERR);
            }
        }
    };

    /**
     * Same flow as getTeaByStuRunnable, but for GetStuByStu; both parse into the group at
     * clickPosition.
     */
    Runnable getStuByStuRunnable = new Runnable() {
        public void run() {
            String Url = DataConstant.HttpUrl + "EmailInfo/GetStuByStu/" + guid;
            String requestData = NetworkTool.getContent(Url);
            if (requestData != null && !requestData.contains("NetWorkErr")) {
                parseChildJsonData(requestData);
            } else {
                myHandler.sendEmptyMessage(GET_CHILD_ERR);
            }
        }
    };

    /**
     * Asks GetGroupInfo for the user's extra category titles. A null response or one marked
     * "NetWorkErr" posts nothing, so the label then stays as initView set it, which for roles 4
     * and 5 means empty.
     */
    Runnable getGroupTitleRunnable = new Runnable() {
        public void run() {
            String Url = DataConstant.HttpUrl + "HomeInfo/GetGroupInfo/" + sp.getGuid();
            String requestData = NetworkTool.getContent(Url);
            System.out.println("获取班主任/配班教师的部门群组和班级群组：" + requestData);
            if (requestData != null) {
                if (!requestData.contains("NetWorkErr")) {
                    parseJsonData(requestData);
                }
            }
        }
    };

    /**
     * Returns false, so child taps are not consumed and the list's default handling still runs.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        return false;
    }

    /**
     * Runs on the worker thread and appends one map per element to groupTitleList. "type" is
     * stored as a String here, unlike the Integer values built in initView. An empty array still
     * posts GROUP_TITLE_OK; a JSON failure posts nothing.
     */
    public void parseJsonData(String requestStr) {
        try {
            JSONArray jsonTitleList = new JSONArray(requestStr);
            if (jsonTitleList.length() > 0) {
                for (int i = 0; i < jsonTitleList.length(); i++) {
                    JSONObject job = new JSONObject(jsonTitleList.getString(i));
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("guid", job.getString("guid"));
                    map.put("name", job.getString("name"));
                    map.put("type", job.getString("type"));
                    groupTitleList.add(map);
                }
            }

            myHandler.sendEmptyMessage(GROUP_TITLE_OK);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //生成门类按钮
    public void createButton() {
        // Adds one button per category title to buttonLayout. A tap sets objType and
        // groupTitleGuid, updates the add button and reloads through getData, following the same
        // rules as the dropdown.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;

        int num = groupTitleList.size();
        Button[] Btn = new Button[num];
        for (int i = 0; i < num; i++) {
            Btn[i] = new Button(this);
            // Ids start at 2000, so the third title gets id 2002.
            Btn[i].setId(2000 + i);
            Btn[i].setText(groupTitleList.get(i).get("name").toString());
            Btn[i].setTextColor(getResources().getColor(R.color.DarkBlue));
            Btn[i].setBackgroundResource(R.drawable.btn_press);

            // The 150 by 100 size is replaced straight away by WRAP_CONTENT width and MATCH_PARENT
            // height.
            RelativeLayout.LayoutParams btParams = new RelativeLayout.LayoutParams(150, 100);
            btParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            btParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

            buttonLayout.addView(Btn[i], btParams);
        }

        for (int k = 0; k <= Btn.length - 1; k++) {
            // The tag holds the title's index; the listener reads it back, which keeps one
            // listener per button from needing the loop variable.
            Btn[k].setTag(k);
            Btn[k].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is boxed as an Integer, and the cast unboxes it to the index.
                    int i = (int) v.getTag();
                    objType = Integer.parseInt(groupTitleList.get(i).get("type").toString());
                    groupTitleGuid = groupTitleList.get(i).get("guid").toString();

                    String groupTitleName = groupTitleList.get(i).get("name").toString();
                    if (groupTitleName.equals("教工")) {
                        if (sp.getRole() == 3) {
                            btn_add.setVisibility(View.VISIBLE);
                        } else {
                            btn_add.setVisibility(View.GONE);
                        }
                    } else if (groupTitleName.equals("学生")) {
                        if (sp.getRole() == 3 || sp.getRole() == 4) {
                            btn_add.setVisibility(View.VISIBLE);
                        } else {
                            btn_add.setVisibility(View.GONE);
                        }
                    } else {
                        btn_add.setVisibility(View.GONE);
                    }

                    getData();    //获取分组数据
                }
            });
        }
    }

    //获取联系人
    private void loadRecivePersons() {

        // Builds schGuid/guid/role/objType/1, for example "S/U/3/0/1" for role 3 viewing students.
        // The request does not use the guid field chosen in getData.
        progressShow("正在获取联系人信息..");
        String param = sp.getSchGuid() + "/" + sp.getGuid()
                + "/" + sp.getRole() + "/" + objType + "/1";

        NetAPIManager.requestReturnStrGet(context, "EmailInfo/GetSmsRecivePerson/", param, new DataCallBack() {
            @Override
            public void processData(int type, String errMsg,
                                    Object result) {
                progressDismiss();
                // The dialog is dismissed before the result is checked. When type is not 1 or the
                // result is null, nothing changes and no message is posted.
                if (type == 1 && result != null) {
                    // fastjson maps each element onto GroupNew; grpName, grpGuid and smsPerson are
                    // read from it below.
                    List<GroupNew> list = JSON.parseArray((String) result, GroupNew.class);
                    // The search list and the groups are both rebuilt from this single response,
                    // so they are cleared first to avoid duplicates when the screen reloads.
                    if (searchchildList != null) {
                        if (searchchildList.size() > 0) {
                            searchchildList.clear();
                        }
                    }
                    if (groupList != null) {
                        if (groupList.size() > 0) {
                            groupList.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();    //更新群组列表
                            }
                        }
                    }
                    // Each group is given its person count right away, while its children stay the
                    // shared empty list until it is tapped.
                    for (int i = 0; i < list.size(); i++) {
                        GroupNew groupNew = list.get(i);
                        Group group = new Group();
                        group.setGroupName(groupNew.grpName);
                        group.setGroupGuid(groupNew.grpGuid);
                        group.setGroupNum(groupNew.smsPerson.size());
                        group.setGroupChild(childList);
                        groupList.add(group);
                        // The people of every group are flattened into one list, so a person who
                        // is in two groups appears twice.
                        searchchildList.addAll(groupNew.smsPerson);
                    }
                    // The new groups reach the view only when the handler creates a new adapter on
                    // GET_GROUP_OK.
                    myHandler.sendEmptyMessage(GET_GROUP_OK);
                }
            }
        });
    }

    /**
     * -1 means no group is open; otherwise it holds the index of the one expanded group.
     */
    private int expandFlag = -1;// 控制列表的展开

    /**
     * 群组点击监听器
     */
    class GroupClickListener implements OnGroupClickListener {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v,
                                    int groupPosition, long id) {

            // Keeps at most one group open. For example, with group 2 open, a tap on 5 collapses
            // 2, expands 5 and stores 5; a second tap on 5 collapses it and resets the flag to -1.
            if (expandFlag == -1) {                        // 展开被选的group
                exListView.expandGroup(groupPosition);
                exListView.setSelectedGroup(groupPosition);
                expandFlag = groupPosition;
            } else if (expandFlag == groupPosition) {    // 收缩被选的group
                exListView.collapseGroup(expandFlag);
                expandFlag = -1;
            } else {                                        // 收缩之前展开的group, 展开被选的group
                exListView.collapseGroup(expandFlag);
                exListView.expandGroup(groupPosition);
                exListView.setSelectedGroup(groupPosition);
                expandFlag = groupPosition;
            }
            // Returning true consumes the tap, so the list's default toggle does not undo the
            // expand or collapse done above.
            return true;
        }
    }
}
