package com.oblenix.eduapp.activity.revise;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.oblenix.eduapp.activity.BaseActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.UploadImageDeleteActivity;
import com.oblenix.eduapp.adapter.SelectedImgsAdapter;
import com.oblenix.eduapp.adapter.revise.ReviseGridViewAddApeakAdapter;
import com.oblenix.eduapp.db.FileInfoDB;
import com.oblenix.eduapp.db.FileUploadTaskDB;
import com.oblenix.eduapp.entity.revise.FileInfo;
import com.oblenix.eduapp.entity.revise.FileUploadTask;
import com.oblenix.eduapp.entity.revise.UpdateFileProgress;
import com.oblenix.eduapp.imagecache.Images;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.service.FileUploadServiceNew;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.StatusBarTranslucentUtil;
import com.oblenix.eduapp.util.revise.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择相册界面和上传界面
 */
public class UpLoadImageActivityReviseNew extends BaseActivity implements View.OnClickListener {

    /**
     * These are the message codes for handler: GET_ELBUM_OK rebuilds the spinner from the album
     * arrays, and GET_ELBUM_ERR is received but does nothing.
     */
    private final static int GET_ELBUM_OK = 100;
    private final static int GET_ELBUM_ERR = 101;
    /**
     * onPause stores this value in Constant.ACTIVITYNAME.
     */
    private Class ACTIVITY_TAG = this.getClass();
    private GridView UpLoadGridView;
    private Button newAlbumBtn;
    private TextView selectButton;
    private ImageButton delButton;
    private Button UpLoadPic;
    private Button backBtn;
    private ReviseGridViewAddApeakAdapter myAdapter;
    private TextView mTitle;
    private Spinner AlbumNameSpinner;
    /**
     * Album titles, index-aligned with ImageGuids. A spinner position indexes both arrays, so they
     * must be resized together. They start empty so that appending a new album works even before
     * any album list arrives.
     */
    private String[] TitleLists = new String[0];
    private String[] ImageGuids = new String[0];
    private String albumGuid;
    /**
     * Holds the GUID of an album made on the new-album screen; it is preselected once newAlbum is
     * true.
     */
    private String newAlbumGuid;
    private String albumName;
    private String classGuid;
    /**
     * Holds the local paths to upload. initData replaces the list with the "files" extra; after
     * that it is edited in place, followed by notifyDataSetChanged.
     */
    private ArrayList<String> listfile = new ArrayList<String>();

    /**
     * Back shows ToastUtil.backDialog only when this is 2; otherwise the screen finishes directly.
     */
    private int isUploadOver = 0;

    int count = 0;
    int num = 0;

    /**
     * Set when a reply arrives with resultCode 2. It makes initViewData preselect newAlbumGuid
     * instead of the intent's albumGuid.
     */
    private boolean newAlbum;

    @Bind(R.id.titleBar)
    RelativeLayout titleBar;

    private String albumType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploadimage);
        // Binding must come before the status-bar call, because only binding sets titleBar.
        ButterKnife.bind(this);
        // initView must run before initData, which attaches the adapter to UpLoadGridView.
        initView();
        initData();
        StatusBarTranslucentUtil.setTitleBarToStatusBar(context, titleBar);
    }


    protected void initView() {
        mTitle = (TextView) findViewById(R.id.title);
        AlbumNameSpinner = (Spinner) findViewById(R.id.UploadAblum_spinner);
        selectButton = (TextView) findViewById(R.id.UploadIamge_SelectPic);
        delButton = (ImageButton) findViewById(R.id.UploadIamge_delPic);
        UpLoadPic = (Button) findViewById(R.id.UploadPic_UpLoad);
        backBtn = (Button) findViewById(R.id.UpLoadPic_Cancle);
        newAlbumBtn = (Button) findViewById(R.id.newAlbumBtn);
        UpLoadGridView = (GridView) findViewById(R.id.UpLoadGridView);
        UpLoadGridView.setVisibility(View.VISIBLE);
        selectButton.setText("添加更多");
        mTitle.setText("选择照片");
        backBtn.setOnClickListener(this);
        UpLoadPic.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        delButton.setOnClickListener(this);
        newAlbumBtn.setOnClickListener(this);
    }

    public void initData() {
        albumType = getIntent().getStringExtra("albumType");
        classGuid = getIntent().getStringExtra("classGuid");
        // The albums load off the main thread and reach the spinner later through handler, so
        // albumGuid stays null until then.
        new Thread(getClassAlbumRunnable).start();
        // The caller must supply "files", because its size is read straight away.
        listfile = (ArrayList<String>) getIntent().getSerializableExtra("files");
        Log.i(TAG, "====listfile.size()=" + listfile.size());
        myAdapter = new ReviseGridViewAddApeakAdapter(context, listfile, UpLoadGridView);
        UpLoadGridView.setAdapter(myAdapter);

        Images.imageUrls = new String[0];
        for (int i = 0; i < listfile.size(); i++) {
            Images.imageUrls = insert(Images.imageUrls, "file://" + listfile.get(i));
        }
    }

    /**
     * Runs on the main thread through handler. It builds a fresh spinner adapter over TitleLists
     * and preselects an album. It runs again after a new album is appended.
     */
    private void initViewData() {

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                R.layout.simple_spinner_item, android.R.id.text1, TitleLists);

        AlbumNameSpinner.setAdapter(adapter);
        AlbumNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The only place albumGuid and albumName are set; the upload button needs
                // albumGuid.
                albumGuid = ImageGuids[position];
                albumName = TitleLists[position];
                Log.e(TAG, "======albumGuild=" + albumGuid + "======albumName=" + albumName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // After a new album, the entry matching newAlbumGuid is selected; otherwise the one
        // matching the intent's albumGuid. If nothing matches, the spinner keeps its default
        // selection.
        String album = getIntent().getStringExtra("albumGuid");
        if (album != null || newAlbumGuid != null) {
            for (int i = 0; i < ImageGuids.length; i++) {
                if (newAlbum == false) {
                    if (album.equals(ImageGuids[i])) {
                        AlbumNameSpinner.setSelection(i);
                        break;
                    }
                } else {
                    if (newAlbumGuid.equals(ImageGuids[i])) {
                        AlbumNameSpinner.setSelection(i);
                        break;
                    }
                }
            }
        }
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
                // Upload needs at least one image and a chosen album; each missing piece gets its
                // own toast.
                if (listfile.size() > 0) {
                    if (albumGuid != null) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("userGuid", sp.getGuid());
                        map.put("albumGuid", albumGuid);

                        // This JSON text is saved with the task as its parameters, with imgs left
                        // empty.
                        JSONObject job = new JSONObject();
                        try {
                            job.put("userGuid", sp.getGuid());
                            job.put("albumGuid", albumGuid);
                            job.put("imgs", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // insert returns the new task id. Each FileInfo row below stores it as a
                        // string, which ties the files to this task.
                        int taskId = new FileUploadTaskDB(context).insert(new FileUploadTask(0, 2, 0, job.toString(), sp.getGuid()));
                        FileInfoDB fileDB = new FileInfoDB(context);
                        int fileId;
                        UpdateFileProgress progress;
                        FileInfo file;
                        // Each path gets one file row and one progress entry; mUid holds the id of
                        // the file row.
                        for (String filePath : listfile) {
                            file = new FileInfo(0, taskId + "", filePath, null, 0, 0, 0);
                            fileId = fileDB.insert(file);
                            progress = new UpdateFileProgress(0, 0L, 0L, 0, filePath, 1, 0);
                            progress.mUid = fileId;
                            Constant.uploadFileList.add(progress);
                        }
                        //通知显示等待上传的布局
                        EventBus.getDefault().post("WaitUploadLayout_need_to_visible");
                        // The service is started only after the rows and progress entries exist,
                        // with type set to "album".
                        Intent uploadImgIntent = new Intent(context, FileUploadServiceNew.class);
                        uploadImgIntent.putExtra("type", "album");
                        startService(uploadImgIntent);
                        // Posted when the chosen album differs from the one the screen was opened
                        // with. This includes the case where no albumGuid extra was passed.
                        if (albumGuid != null && !albumGuid.equals(getIntent().getStringExtra("albumGuid"))) {
                            EventBus.getDefault().post("UPLOAD_TO_OTHER_ALBUM");
                        }
                        finish();
                    } else {
                        showToast("请选择相册");
                    }

                } else {
                    showToast("请选择照片");
                }

                break;
            case R.id.newAlbumBtn:
                // onActivityResult treats resultCode 2 as a created album and reads albumName and
                // newAlbumGuid from the returned data.
                Intent mIntent = new Intent(getApplicationContext(), ReviseCreateAlbumActivity.class);
                mIntent.putExtra("FLAG", "NEWALBUM");
                mIntent.putExtra("AlbumFlag", "MyUploadAlbum");
                mIntent.putExtra("albumType", albumType);
                mIntent.putExtra("classGuid", classGuid);
                startActivityForResult(mIntent, 1);
                break;
            case R.id.UploadIamge_SelectPic:
                // Sends the current selection. A RESULT_OK reply under request 112411 replaces
                // listfile with the returned "files".
                Intent intent = new Intent(this, SelectImgsActivityRevise.class);
                intent.putExtra("files", listfile);
                intent.putExtra("flag", "selectImg");
                startActivityForResult(intent, 112411);

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared album position when this screen is destroyed.
        Constant.albumPosition = 0;
    }

    //跳转过来要调用方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "===resultCode=" + resultCode);
        // Only the selection request replaces listfile. The resultCode 2 and 3 branches below run
        // whatever the requestCode is.
        if (requestCode == 112411 && resultCode == RESULT_OK) {
            if (data != null) {
                UpLoadGridView.setVisibility(View.VISIBLE);
                listfile.clear();
                listfile.addAll(data.getStringArrayListExtra("files"));
                myAdapter.notifyDataSetChanged();
            }
            // Rebuilt even when data is null, from whatever listfile currently holds.
            Images.imageUrls = new String[0];
            if (listfile != null && listfile.size() > 0) {
                for (int i = 0; i < listfile.size(); i++) {
                    Images.imageUrls = insert(Images.imageUrls, "file://" + listfile.get(i));
                }
            }

        }
        // Both arrays grow by one and take the new album at the end; for example, three albums
        // become four with the new one at index 3. GET_ELBUM_OK then rebuilds the spinner and
        // selects it.
        if (resultCode == 2) {
            newAlbum = true;
            if (TitleLists != null) {
                int newLength = TitleLists.length + 1;
                TitleLists = Arrays.copyOf(TitleLists, newLength);
                ImageGuids = Arrays.copyOf(ImageGuids, newLength);
                TitleLists[newLength - 1] = data.getStringExtra("albumName");
                ImageGuids[newLength - 1] = data.getStringExtra("newAlbumGuid");
                newAlbumGuid = data.getStringExtra("newAlbumGuid");
                handler.sendEmptyMessage(GET_ELBUM_OK);
            }
        }
        // listfile becomes exactly the comma-separated paths in "delImgUrl", e.g. "a.jpg,b.jpg"
        // gives [a.jpg, b.jpg]. Empty entries are skipped, so an empty string gives an empty list.
        if (resultCode == 3) {
            if (data != null) {
                Bundle bundle = data.getBundleExtra("data");
                String keptPaths = bundle.getString("delImgUrl");
                String[] keptImg = keptPaths.split(",");
                listfile.clear();
                for (int i = 0; i < keptImg.length; i++) {
                    if (keptImg[i].length() > 0) {
                        listfile.add(keptImg[i]);
                    }
                }
                myAdapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Created on the main thread, so messages sent from the album threads are handled here on the
     * UI thread, where the spinner can be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_ELBUM_OK:
                    initViewData();
                    break;
                case GET_ELBUM_ERR:
                    break;
            }
        }
    };


    /**
     * Fetches the current user's albums, using the user guid followed by "/0" as the address.
     * Results are handled the same way as in getClassAlbumRunnable.
     */
    Runnable getMyAlbumRunnable = new Runnable() {
        @Override
        public void run() {
            String url = DataConstant.HttpUrl + DataConstant.GetMyAllAlbum + sp.getGuid() + "/0";
            String result = NetworkTool.getJsonData(url);
            if (result != null && !result.contains("NetWorkErr")) {
                parseJsonData(result);
            } else {
                handler.sendEmptyMessage(GET_ELBUM_ERR);
            }
        }
    };

    Runnable getClassAlbumRunnable = new Runnable() {
        @Override
        public void run() {
            // Without a classGuid no request is made and only GET_ELBUM_ERR is sent, which leaves
            // the spinner without an adapter and albumGuid null.
            if (TextUtils.isEmpty(classGuid)) {
                handler.sendEmptyMessage(GET_ELBUM_ERR);
            } else {
                String url = DataConstant.HttpUrl + "MyInfo/GetClassAllAlbum//" + classGuid;
                String result = NetworkTool.getJsonData(url);
                // A null result, or one that contains "NetWorkErr", counts as a failure.
                if (result != null && !result.contains("NetWorkErr")) {
                    parseJsonData(result);
                } else {
                    handler.sendEmptyMessage(GET_ELBUM_ERR);
                }
            }
        }
    };

    @Override
    protected void onPause() {
        Constant.ACTIVITYNAME = ACTIVITY_TAG;
        super.onPause();
    }

    /**
     * Runs on the worker thread. It expects a JSON array of objects, each with "title" and "guid",
     * fills both arrays by index, then sends GET_ELBUM_OK. An empty array clears the arrays
     * without sending any message; bad JSON or a missing key sends GET_ELBUM_ERR.
     */
    public void parseJsonData(String jsonData) {
        JSONArray mArray;
        try {
            mArray = new JSONArray(jsonData);
            if (mArray.length() > 0) {
                TitleLists = new String[mArray.length()];
                ImageGuids = new String[mArray.length()];
                JSONObject job;
                for (int i = 0; i < mArray.length(); i++) {
                    // Each element is turned back into text and parsed again as an object.
                    job = new JSONObject(mArray.get(i).toString());
                    TitleLists[i] = job.getString("title");
                    ImageGuids[i] = job.getString("guid");
                }
                handler.sendEmptyMessage(GET_ELBUM_OK);
            } else {
                TitleLists = new String[0];
                ImageGuids = new String[0];
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(GET_ELBUM_ERR);
        }
    }

    /**
     * Opens the delete screen for the tapped position, with request code 2.
     */
    SelectedImgsAdapter.OnItemClickClass onItemClickClass = new SelectedImgsAdapter.OnItemClickClass() {
        @Override
        public void OnItemClick(View v, int Position, CheckBox checkBox) {
            Intent i = new Intent(context, UploadImageDeleteActivity.class);
            i.putExtra("extra_image", Position);
            startActivityForResult(i, 2);

        }
    };

    /**
     * Returns a new array one entry longer, with str appended; for example [a] plus b gives [a,
     * b]. arr is copied on each call, so building n entries copies the array n times.
     */
    private static String[] insert(final String[] arr, final String str) {
        int size = arr.length;
        String[] tmp = new String[size + 1];
        System.arraycopy(arr, 0, tmp, 0, size);
        tmp[size] = str;
        return tmp;
    }


}
