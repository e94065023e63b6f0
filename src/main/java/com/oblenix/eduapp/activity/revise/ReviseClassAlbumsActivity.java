/*
 * Shows one class's photo albums and lets the user switch class, open, create, edit or delete
 * albums, and follow pending uploads. On creation it asks the server for the user's classes; the
 * reply is turned into parallel guid and name lists in the handler, which picks the current class
 * and triggers a list refresh. Each refresh fetches that class's albums into a list shared with
 * the adapter. The stored role decides which buttons, long-click actions and class picker are
 * offered, and EventBus events update the upload bar and reload the list.
 */
package com.oblenix.eduapp.activity.revise;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.oblenix.eduapp.activity.BaseActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.adapter.revise.ReviseClassAlbumAdapter;
import com.oblenix.eduapp.adapter.revise.ReviseClassNameAdapter;
import com.oblenix.eduapp.application.ExitApplication;
import com.oblenix.eduapp.entity.revise.AlbumData;
import com.oblenix.eduapp.entity.revise.ClassInfo;
import com.oblenix.eduapp.entity.revise.UpdateFileProgress;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.StatusBarTranslucentUtil;
import com.oblenix.eduapp.util.net.revise.DataCallBack;
import com.oblenix.eduapp.util.net.revise.NetAPIManager;
import com.oblenix.eduapp.util.revise.AlertDialogUtil;
import com.oblenix.eduapp.util.revise.ToastUtil;
import com.oblenix.eduapp.view.DynamicListViewNew;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implementing the list's listener lets onRefreshOrMore receive both pull-to-refresh and load-more
 * requests, once initView registers this activity.
 */
public class ReviseClassAlbumsActivity extends BaseActivity implements DynamicListViewNew.DynamicListViewListener {

    @Bind(R.id.left)
    Button left;
    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.noData)
    ImageView noData;
    @Bind(R.id.addAlbumText)
    TextView addAlbumText;
    @Bind(R.id.addAlbum)
    Button addAlbum;
    @Bind(R.id.addAlbumLayout)
    LinearLayout addAlbumLayout;
    @Bind(R.id.listView)
    DynamicListViewNew listView;
    @Bind(R.id.createAlbum)
    Button createAlbum;
    @Bind(R.id.titleImage)
    ImageView titleImage;
    @Bind(R.id.titleLayout)
    LinearLayout titleLayout;
    @Bind(R.id.gridView)
    GridView gridView;
    @Bind(R.id.gridLayout)
    LinearLayout gridLayout;
    @Bind(R.id.right)
    Button right;
    @Bind(R.id.waitUploadNum)
    TextView waitUploadNum;
    @Bind(R.id.waitUploadLayout)
    LinearLayout waitUploadLayout;
    @Bind(R.id.titleBar)
    RelativeLayout titleBar;
    /**
     * One instance for the screen's lifetime; it is cleared and refilled rather than replaced, so
     * the adapter and the item-position lookups always read the current albums.
     */
    private ArrayList<AlbumData> classAlbumList;
    private ReviseClassAlbumAdapter classAlbumAdapter;
    private String classGuid;
    private ArrayList<ClassInfo> classInfoList;
    /**
     * Kept index-aligned with classGuidList: entry i of both describes the same class, which the
     * title and grid selection rely on.
     */
    private ArrayList<String> classNameList;
    private ArrayList<String> classGuidList;
    private ReviseClassNameAdapter classNameAdapter;

    private boolean isSchoolPicture = false;
    private String userGuid;
    private int roleType;
    private static final int GET_CLASSINFO_SUCCESS = 99;
    // 按两次 退出程序
    private long mExitTime;

    /**
     * The class-list callback posts GET_CLASSINFO_SUCCESS here, so rebuilding the lists, setting
     * the title and starting the refresh all run in handleMessage on the thread that created the
     * activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_CLASSINFO_SUCCESS:
                    // Both lists are cleared in place because the class-name grid adapter holds
                    // classNameList itself.
                    classGuidList.clear();
                    classNameList.clear();
                    if (classInfoList != null && classInfoList.size() > 0) {
                        for (int i = 0; i < classInfoList.size(); i++) {
                            classGuidList.add(classInfoList.get(i).getGuid());
                            classNameList.add(classInfoList.get(i).getName());
                        }
                    }
                    // Role 6 keeps its stored class guid: with none stored the refresh is ended
                    // and no album request is made; otherwise the title becomes the name at the
                    // matching index.
                    if (sp.getRole() == 6) {
                        classGuid = sp.getClassGuid();
                        if (TextUtils.isEmpty(classGuid)) {
                            stopRefreshAndLoad();
                            break;
                        }
                        for (int i = 0; i < classGuidList.size(); i++) {
                            if (classGuid.equals(classGuidList.get(i))) {
                                title.setText(classNameList.get(i));
                            }
                        }
                    } else {
                        // Every role but 6 starts on the first class returned by the server.
                        classGuid = classGuidList.get(0);
                        title.setText(classNameList.get(0));
                    }
                    // Starts a list refresh; since this activity is the refresh listener, albums
                    // for the chosen classGuid are then loaded through onRefreshOrMore.
                    listView.doRefresh();
                    break;
            }
        }
    };
    /**
     * 广播接收者
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobNetInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if ((mobNetInfo == null || !mobNetInfo.isConnected()) && wifiNetInfo != null && wifiNetInfo.isConnected()) {
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revise_class_albums);
        // Views are bound before initView and initData, which use them straight away; initData
        // ends by requesting the class list.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        registbroadcast();
        initView();
        initData();
        if (titleBar != null) {
            StatusBarTranslucentUtil.setTitleBarToStatusBar(this, titleBar);
        }
    }

    private void initView() {
        left.setVisibility(View.GONE);
        title.setText("");
        right.setText("上传");
        // Roles 3 and 6 lose the upload and create-album buttons.
        if (sp.getRole() == 3 || sp.getRole() == 6) {
            right.setVisibility(View.GONE);
            createAlbum.setVisibility(View.GONE);
        }

        // Loading more at the bottom is off and the footer hidden, since getClassAlbums returns
        // all albums in one request.
        listView.setDoMoreWhenBottom(false);
        listView.setOnRefreshListener(this);
        listView.setOnMoreListener(this);
        listView.hideBottomView();
        listView.setContext(context);
    }

    private void initData() {
        // Lists are created before the adapters that wrap them and before the first network
        // request can fill them.
        classAlbumList = new ArrayList<>();
        classInfoList = new ArrayList<>();
        classNameList = new ArrayList<String>();
        classGuidList = new ArrayList<>();
        if (sp != null) {
            userGuid = sp.getGuid();
            roleType = sp.getRole();
            classGuid = sp.getClassGuid();
        }

        classAlbumAdapter = new ReviseClassAlbumAdapter(context, classAlbumList);
        listView.setAdapter(classAlbumAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ReviseClassAlbumDetailActivity.class);
                // Position 0 of the list holds no album, so list position p maps to album index p
                // - 1; the whole album list and current class go along to the detail screen.
                intent.putExtra("albumGuid", classAlbumList.get(position - 1).getGuid());
                intent.putExtra("myAlbums", classAlbumList);
                intent.putExtra("classGuid", classGuid);
                startActivity(intent);
            }
        });
        // Only roles 4 and 5 get the long-press menu for editing or deleting an album.
        if (sp.getRole() == 4 || sp.getRole() == 5) {
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int itemPosition, long id) {
                    Dialog alertdialog = AlertDialogUtil.getAlertDialog(context);
                    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Rechecks that the long-pressed position still maps to an album,
                            // since the list may have changed while the menu was open.
                            if (itemPosition > 0 && classAlbumList.size() >= itemPosition) {
                                final AlbumData album = classAlbumList.get(itemPosition - 1);
                                alertdialog.dismiss();
                                // Menu positions follow the option list built below: 0 is edit, 1
                                // is delete, and delete is only listed for albums with no images.
                                if (position == 1) {
                                    String s1 = "确定删除该相册？";
                                    String s2 = "删除最后一个相册后系统会自动创建一个名为<<我的相册>>的默认相册,确定删除？";
                                    // A different confirmation text is shown when the album is the
                                    // last one left (list size 1).
                                    String s = classAlbumList.size() > 1 ? s1 : s2;
                                    ToastUtil.showDialogRevise(context, s, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            progressShow("正在删除..");
                                            // Index itemPosition - 1 is passed so the album can be
                                            // removed locally once the server confirms.
                                            deleteAlbum(itemPosition - 1, album.getGuid(), "MyInfo/DeleteClassAlbum/");
                                        }
                                    });
                                } else if (position == 0) {

                                    Intent mIntent = new Intent(context, ReviseCreateAlbumActivity.class);
                                    mIntent.putExtra("FLAG", "UPDATEALBUM");
                                    mIntent.putExtra("ItemGuid", album.getGuid());
                                    mIntent.putExtra("Title", album.getTitle());
                                    mIntent.putExtra("Content", album.getContent());
                                    startActivity(mIntent);
                                }
                            }
                        }
                    };

                    if (itemPosition > 0 && classAlbumList.size() >= itemPosition) {
                        final AlbumData album = classAlbumList.get(itemPosition - 1);
                        // An album with zero images gets both edit and delete; any other gets only
                        // edit, so position 1 never arises for it.
                        if (album.getImgCount() == 0) {
                            new AlertDialogUtil(context, alertdialog, "提示", Arrays.asList(new String[]{"编辑相册", "删除相册"}), onItemClickListener);
                        } else {
                            new AlertDialogUtil(context, alertdialog, "提示", Arrays.asList(new String[]{"编辑相册"}), onItemClickListener);
                        }
                    }
                    return true;
                }
            });
        }

        classNameAdapter = new ReviseClassNameAdapter(context, classNameList);
        gridView.setAdapter(classNameAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid's selection, the title and classGuid are set from the same index, then
                // the grid closes and albums reload for the new class.
                classNameAdapter.setSelectPosition(position);
                gridLayout.setVisibility(View.GONE);
                title.setText(classNameList.get(position));
                classGuid = classGuidList.get(position);
                titleImage.setImageResource(R.drawable.more_arrow_down);
                listView.doRefresh();
            }
        });
        // Role 6 sees no arrow, matching onViewClicked, where role 6 cannot open the class picker.
        if (sp.getRole() == 6) {
            titleImage.setVisibility(View.GONE);
        } else {
            titleImage.setVisibility(View.VISIBLE);
        }
        getClassInfoList(userGuid, roleType);
    }

    @OnClick({R.id.right, R.id.waitUploadLayout, R.id.createAlbum, R.id.gridLayout, R.id.titleLayout, R.id.addAlbum})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Opens image selection for the current class, passing TAG so that screen can tell
            // which screen started it.
            case R.id.right:
                Intent intent = new Intent(this, SelectImgsActivityRevise.class);
                intent.putExtra("classGuid", classGuid);
                intent.putExtra("flag", TAG);
                startActivity(intent);
                break;
            case R.id.waitUploadLayout:
                startActivity(new Intent(this, UploadFileDetailSecondActivity.class));
                break;
            // Both add buttons open the creation screen in new-album mode for a class album of the
            // current class, with request code 1.
            case R.id.addAlbum:
            case R.id.createAlbum:
                Intent cIntent = new Intent(getApplicationContext(), ReviseCreateAlbumActivity.class);
                cIntent.putExtra("FLAG", "NEWALBUM");
                cIntent.putExtra("AlbumFlag", "ClassAlbum");
                cIntent.putExtra("classGuid", classGuid);
                startActivityForResult(cIntent, 1);
                break;
            // Tapping the grid's surrounding layout closes the open class picker and resets the
            // arrow.
            case R.id.gridLayout:
                if (gridLayout.getVisibility() == View.VISIBLE) {
                    gridLayout.setVisibility(View.GONE);
                    titleImage.setImageResource(R.drawable.more_arrow_down);
                }
                break;
            // Title tap toggles the class picker for roles other than 6; it opens only when at
            // least one class name is loaded.
            case R.id.titleLayout:
                if (sp.getRole() != 6) {
                    if (gridLayout.getVisibility() == View.VISIBLE) {
                        gridLayout.setVisibility(View.GONE);
                        titleImage.setImageResource(R.drawable.more_arrow_down);
                    } else {
                        if (classNameList.size() > 0) {
                            gridLayout.setVisibility(View.VISIBLE);
                            titleImage.setImageResource(R.drawable.more_arrow_up);
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 修改上传文件状态
     */
    public void onEventMainThread(UpdateFileProgress updateProgress) {

        isSchoolPicture = true;
        UpdateFileProgress temp = null;
        // Scans the shared upload list for an entry with the event's uid; with duplicate uids the
        // last match wins.
        for (int i = 0; i < Constant.uploadFileList.size(); i++) {
            if (updateProgress.mUid == Constant.uploadFileList.get(i).mUid) {
                Log.i(TAG, "=====i = " + i);
                temp = Constant.uploadFileList.get(i);
            }
        }
        // Events for unknown uploads, uploads whose type is not 1, or state 0 change nothing.
        if (temp == null || temp.type != 1 || updateProgress.state == 0)
            return;
        // State 1 shows the bar with the queue size, so three queued files show "3". State 2 hides
        // the bar once the queue is empty and otherwise refreshes the count.
        if (updateProgress.state == 1) {
            waitUploadLayout.setVisibility(View.VISIBLE);
            waitUploadNum.setText("" + Constant.uploadFileList.size());
        } else if (updateProgress.state == 2) {
            if (Constant.uploadFileList.size() == 0) {
                waitUploadLayout.setVisibility(View.GONE);
            } else {
                waitUploadLayout.setVisibility(View.VISIBLE);
                waitUploadNum.setText("" + Constant.uploadFileList.size());
            }
        } else {
            // Any other state shows the bar but leaves the count text as it was.
            waitUploadLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * EventBus 消息类CreateAlbumEvent接收到后的，调用方法
     */
    public void onEventMainThread(ReviseCreateAlbumActivity.CreateAlbumEvent event) {
        // 创建完相册后到相册列表刷新数据
        if (listView != null) {
            listView.doRefresh();
        }
        // 是否完成上传
        if ("action_upload_finished".equals(event.getContent())) {
            // An upload-finished event hides the bar regardless of what the queue count last
            // showed.
            waitUploadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 获取班级信息
     */
    private void getClassInfoList(String userGuid, final int roleType) {
        if (TextUtils.isEmpty(userGuid)) {
            stopRefreshAndLoad();
            return;
        } else {
            // The request path parameter is guid and role joined by a slash, so guid "u1" with
            // role 4 gives "u1/4".
            String param = userGuid + "/" + roleType;
            NetAPIManager.requestReturnStrGet(context, "ClassInfo/GetClassList/", param, new DataCallBack() {
                @Override
                public void processData(int type, String flag, Object obj) {
                    // A failed request, null reply or literal "[]" counts as no classes and only
                    // ends the refresh.
                    if (1 == type && obj != null && !obj.toString().equals("[]")) {
                        if (classInfoList != null && classInfoList.size() > 0) {
                            classInfoList.clear();
                        }
                        // The list field is replaced by the parsed list, which the handler then
                        // reads when it rebuilds the guid and name lists.
                        classInfoList = (ArrayList<ClassInfo>) JSON.parseArray(obj.toString(), ClassInfo.class);
                        mHandler.sendEmptyMessage(GET_CLASSINFO_SUCCESS);
                    } else {
                        stopRefreshAndLoad();
                    }
                }
            });
        }
    }

    /**
     * 获取班级相册列表
     */
    private void getClassAlbums(String classGuid) {
        // With no class chosen yet, the class list is requested again (which picks a class and
        // refreshes) and the current refresh is ended.
        if (TextUtils.isEmpty(classGuid)) {
            getClassInfoList(userGuid, roleType);
            stopRefreshAndLoad();
        } else {
            NetAPIManager.requestReturnStrGet(this, "MyInfo/GetClassAllAlbum/", classGuid, new DataCallBack() {
                @Override
                public void processData(int type, String flag, Object obj) {
                    // A non-empty reply is parsed; a parse that yields nothing falls to the branch
                    // below, which clears the list and shows the no-data toast.
                    if (1 == type && obj != null && !obj.toString().equals("[]")) {
                        ArrayList<AlbumData> albums = (ArrayList<AlbumData>) JSON.parseArray(obj.toString(), AlbumData.class);
                        if (albums != null && albums.size() > 0 && classAlbumAdapter != null) {
                            // Contents are replaced in place so the adapter and item-position
                            // lookups keep using this same list.
                            classAlbumList.clear();
                            classAlbumList.addAll(albums);
                            classAlbumAdapter.setList(classAlbumList);
                            // Albums again after the empty layout (left by deleting the last one,
                            // which only roles 4 and 5 can): the list and both buttons come back.
                            if (addAlbumLayout.getVisibility() == View.VISIBLE) {
                                addAlbumLayout.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                                right.setVisibility(View.VISIBLE);
                                createAlbum.setVisibility(View.VISIBLE);
                            }
                        } else {
                            //数据无效
                            classAlbumList.clear();
                            classAlbumAdapter.notifyDataSetChanged();
                            showToast("暂无数据");
                        }
                        // The refresh indicator is ended on every path through this callback.
                        stopRefreshAndLoad();
                    } else {
                        //无数据
                        stopRefreshAndLoad();
                        classAlbumList.clear();
                        classAlbumAdapter.notifyDataSetChanged();
                        showToast("暂无数据");
                    }
                }
            });
        }
    }

    /**
     * 删除相册
     */
    private void deleteAlbum(final int itemPosition, String albumGuid, String interfaceName) {
        // The album guid is the request parameter; any reply text containing "true" counts as
        // success.
        NetAPIManager.requestReturnStrGet(context, interfaceName, albumGuid, new DataCallBack() {
            @Override
            public void processData(int type, String flag, Object obj) {
                progressDismiss();
                if (1 == type && obj != null) {
                    String temp = (String) obj;
                    if (temp.contains("true")) {
                        // Removes by the index captured when the menu opened, only after the
                        // server reports success, so the list and server stay in step.
                        classAlbumList.remove(itemPosition);
                        classAlbumAdapter.notifyDataSetChanged();
                        // Deleting the last album swaps the list for the empty add-album layout
                        // and hides both upload and create buttons until getClassAlbums finds
                        // albums again.
                        if (classAlbumList.size() == 0) {
                            addAlbumLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            right.setVisibility(View.GONE);
                            createAlbum.setVisibility(View.GONE);
                        }
                    } else {
                        showToast("删除失败,过会儿再试试吧");
                    }
                } else {
                    showToast("删除失败,过会儿再试试吧");
                }
            }
        });
    }

    /**
     * Ends both the refresh and load-more indicators; the null check covers calls made when the
     * list view is not bound.
     */
    private void stopRefreshAndLoad() {
        if (listView != null) {
            listView.doneRefresh();
            listView.doneMore();
        }
    }

    private void registbroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(broadcastReceiver, intentFilter);
    }

    private void showNoData(boolean isShow) {
        if (listView != null && noData != null) {
            if (isShow) {
                if (listView.getVisibility() != View.GONE)
                    listView.setVisibility(View.GONE);
                if (noData.getVisibility() != View.VISIBLE) {
                    noData.setVisibility(View.VISIBLE);
                }
            } else {
                if (listView.getVisibility() != View.VISIBLE)
                    listView.setVisibility(View.VISIBLE);
                if (noData.getVisibility() != View.GONE) {
                    noData.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // mExitTime starts at 0, so the first back press always shows the hint. A second press
            // 1500 ms after it exits, while one 2500 ms after shows the hint again and restarts
            // the window.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();

            } else {
                // Shared flags and the stored start setting are updated before the
                // application-wide exit closes the activities.
                Constant.receiveMsgFlag = 0;
                Constant.isExit = 1;
                sp.setIsStart(true);
                ExitApplication.getInstance().exit();
            }
            // The back key is always consumed here, so the default back behaviour never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the EventBus and receiver registrations made in onCreate so neither keeps
        // delivering to a destroyed activity.
        EventBus.getDefault().unregister(this);
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public boolean onRefreshOrMore(DynamicListViewNew dynamicListView, boolean isRefresh) {
        // A refresh loads albums for the current classGuid only when a network is available;
        // otherwise it is ended at once.
        if (isRefresh) {
            if (NetWorkUtil.isNetworkAvailable(context)) {
                getClassAlbums(classGuid);
            } else {
                showToast("网络无连接");
                stopRefreshAndLoad();
            }
        } else {
            // Load-more ends immediately, removes the footer, shows the bottom view and stops
            // further load-more, since all albums come with each refresh.
            listView.doneMore();
            listView.removeFooterView();
            listView.showBottomView();
            listView.setIsCanDoMore(false);
        }
        return false;
    }
}
