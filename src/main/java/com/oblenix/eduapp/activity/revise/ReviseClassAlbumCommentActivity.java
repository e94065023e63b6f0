/*
 * Shows one class album's comments in a paged list and posts new comments or replies to them.
 * onCreate binds the views, and initData builds one shared SendReview plus two reply listeners
 * that point it at a chosen comment. List refresh and load-more callbacks go to onRefreshOrMore,
 * which moves PAGEINDEX and calls getAlbumReview to fetch that page into myAlbumReviews. The send
 * button trims the text and passes it through addTextReview to addAlbumReview, which posts
 * mySendReview. On success, addReviewCacheToListView inserts a local copy so the list updates
 * without a reload. Reply target, reviewPosition and isSecondReview are set by the listeners and
 * reset after a successful post.
 */
package com.oblenix.eduapp.activity.revise;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblenix.eduapp.activity.BaseActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.adapter.revise.ReviseCommentAdapter;
import com.oblenix.eduapp.entity.revise.AlbumReview;
import com.oblenix.eduapp.entity.revise.MySecondReview;
import com.oblenix.eduapp.entity.revise.SendReview;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.DateFormatUtil;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.StatusBarTranslucentUtil;
import com.oblenix.eduapp.util.net.revise.DataCallBack;
import com.oblenix.eduapp.util.net.revise.NetAPIManager;
import com.oblenix.eduapp.util.revise.AndroidBug5497Workaround;
import com.oblenix.eduapp.util.revise.ToastUtil;
import com.oblenix.eduapp.view.DynamicListViewNew;

import java.util.ArrayList;

public class ReviseClassAlbumCommentActivity extends BaseActivity implements DynamicListViewNew.DynamicListViewListener {
    private String albumGuid;
    private ReviseCommentAdapter myAdapter;
    private ArrayList<AlbumReview> myAlbumReviews;
    private AdapterView.OnItemClickListener mItemClickListener;
    private View.OnClickListener mListener;
    /**
     * Read from the intent with a default of 1, so sending is blocked only when the caller passes
     * 0 explicitly.
     */
    private int photos;//相片数量
    /**
     * One instance is reused for every post and mutated between posts. Its content field also lets
     * the text be restored when posting fails.
     */
    private SendReview mySendReview;
    /**
     * One-based page number sent to the server. It is reset to 1 on refresh, increased for
     * load-more and decreased again when a later page fails.
     */
    private int PAGEINDEX = 1;
    private int PAGESIZE = 10;
    /**
     * Total comment count from the last successful page response. It is compared with
     * myAlbumReviews.size() to decide whether more pages remain.
     */
    private int Num = 0;
    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.left)
    Button left;
    @Bind(R.id.right)
    Button right;
    @Bind(R.id.titleBar)
    RelativeLayout titleBar;
    @Bind(R.id.backTop)
    Button backTop;
    @Bind(R.id.gridView)
    GridView gridView;
    @Bind(R.id.contentET)
    EditText contentET;
    @Bind(R.id.contentNumTV)
    TextView contentNumTV;
    @Bind(R.id.btn_send)
    Button btnSend;
    @Bind(R.id.listView)
    DynamicListViewNew listView;
    private LinearLayout commentLayout;
    private View mSendReviewLayout;
    InputMethodManager imm;
    /**
     * Index into myAlbumReviews of the comment being replied to. It starts at -1 and is set only
     * by the two reply listeners.
     */
    int reviewPosition = -1;
    private boolean isSecondReview = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revise_class_album_comment);
        AndroidBug5497Workaround.assistActivity(this);
        ButterKnife.bind(this);
        initView();
        initData();
        // Called after initData so that the adapter, the listeners and the shared SendReview
        // already exist when the list starts refreshing.
        listView.doRefresh();
        StatusBarTranslucentUtil.setTitleBarToStatusBar(context, titleBar);
    }

    private void initView() {
        title.setText("相册评论");
        right.setVisibility(View.GONE);
        commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
        mSendReviewLayout = findViewById(R.id.sendReviewLayout);
        listView.setOnRefreshListener(this);
        listView.setOnMoreListener(this);
        listView.setDoMoreWhenBottom(false);
        listView.removeHeadView();

        //文本设置监听
        contentET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs on every text change, including the setText calls in this class. It
                // hides the counter and replaces any reply hint, so callers that want a different
                // hint or a visible counter must set them after setText.
                contentNumTV.setVisibility(View.GONE);
                contentET.setHint("请输入评论内容...");
            }
        });
    }

    private void initData() {
        albumGuid = getIntent().getStringExtra("albumGuid");
        photos = getIntent().getIntExtra("photos", 1);
        myAlbumReviews = new ArrayList<>();
        mySendReview = new SendReview();
        mySendReview.articleGuid = albumGuid;
        mySendReview.userGuid = sp.getGuid();
        mItemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item view's parent carries the index of the top-level review in its tag.
                // position indexes that review's SecondReview list.
                reviewPosition = (Integer) ((View) view.getParent()).getTag();
                mSendReviewLayout.setVisibility(View.VISIBLE);
                isSecondReview = true;
                contentET.requestFocus();
                // imm is assigned only at the end of initData. That is safe here because these
                // listeners read it only when clicked, after initData has finished.
                imm.showSoftInput(contentET, InputMethodManager.SHOW_FORCED);
                AlbumReview albumReview = myAlbumReviews.get((Integer) ((View) view.getParent()).getTag());
                MySecondReview mySecondReview = albumReview.SecondReview.get(position);
                Log.i(TAG, "====mySecondReview.content = " + mySecondReview.content);
                mySendReview.targetUserGuid = mySecondReview.userGuid;
                mySendReview.targetUserName = mySecondReview.userName;
                // A reply to a second-level entry is still attached to the top-level review's
                // guid. Only the target user comes from the second-level entry.
                mySendReview.pGuid = albumReview.guid;
                contentET.setHint("回复" + mySecondReview.userName);
            }

        };
        mListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "====点击回复");
                // The reply button's own tag holds the index into myAlbumReviews, so the target
                // user and the parent guid both come from that top-level review.
                reviewPosition = (Integer) (v.getTag());
                mSendReviewLayout.setVisibility(View.VISIBLE);
                isSecondReview = true;
                contentET.requestFocus();
                imm.showSoftInput(contentET, InputMethodManager.SHOW_FORCED);
                AlbumReview albumReview = myAlbumReviews.get((Integer) v.getTag());
                mySendReview.targetUserGuid = albumReview.userGuid;
                mySendReview.targetUserName = albumReview.userName;
                mySendReview.pGuid = albumReview.guid;
                contentET.setHint("回复" + albumReview.userName);
            }
        };
        myAdapter = new ReviseCommentAdapter(this,myAlbumReviews, mListener, mItemClickListener);
        listView.setAdapter(myAdapter);
        listView.setOnRefreshListener(this);

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    @OnClick({R.id.left, R.id.btn_send, R.id.backTop})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.left:
                onBackPressed();
                break;
            case R.id.btn_send:
                if (NetWorkUtil.isNetworkAvailable(this)) {
                    if (photos == 0) {
                        showToast("空相册不能评论");
                        break;
                    }
                    // For example, "nice a.png" becomes "nice a.gif". Every ".png" occurrence is
                    // replaced after trimming.
                    String content = contentET.getText().toString().trim().replace(".png", ".gif");
                    mySendReview.content = content;
                    // The field is cleared before the request. If posting does not succeed,
                    // the text is restored from mySendReview.content.
                    contentET.setText("");
                    addTextReview(content);

                    //隐藏键盘
                    imm.hideSoftInputFromWindow(contentET.getWindowToken(), 0);
                } else {
                    ToastUtil.showToast(this, "网络无连接");
                }
                break;
        }
    }

    @Override
    public boolean onRefreshOrMore(DynamicListViewNew dynamicListView, boolean isRefresh) {
        Log.e(TAG, "gyq======size=" + myAlbumReviews.size() + "====num= " + Num);
        if (isRefresh) {
            if (NetWorkUtil.isNetworkAvailable(context)) {
                PAGEINDEX = 1;
                getAlbumReview();
            } else {
                stopRefreshAndLoad();
                showNetworkUnavaliableToast();
            }
        } else {
            if (NetWorkUtil.isNetworkAvailable(context)) {
                // Example with Num 25 and PAGESIZE 10: after pages 1 and 2 the list holds 20,
                // which is less than 25, so page 3 is fetched. After page 3 it holds 25, so the
                // bottom view is shown and load-more is disabled.
                if (myAlbumReviews.size() < Num) {
                    PAGEINDEX++;
                    getAlbumReview();
                } else {
                    stopRefreshAndLoad();
                    listView.showHideBottomView();
                    listView.setIsCanDoMore(false);
                }
            } else {
                stopRefreshAndLoad();
                showNetworkUnavaliableToast();
            }
        }
        return false;
    }

    private void getAlbumReview() {
        // Builds a path such as albumGuid/userGuid/3/10 for page 3 with 10 items per page.
        String parms = albumGuid + "/" + sp.getGuid() + "/" + PAGEINDEX + "/" + PAGESIZE;
        NetAPIManager.requestReturnStrGet(context, DataConstant.GetClassAlbumReview, parms, new DataCallBack() {
            @Override
            public void processData(int code, String tag, Object obj) {
                if (code == 1 && obj != null) {
                    JSONObject jsonObject = JSON.parseObject(((String) obj));
                    Num = jsonObject.getIntValue("Total");
                    String Rows = jsonObject.getString("Rows");
                    ArrayList<AlbumReview> albumReviews = (ArrayList<AlbumReview>) JSON.parseArray(Rows, AlbumReview.class);
                    // Page 1 replaces the whole list and later pages append to it. A null row list
                    // leaves the current list unchanged, although Num is still updated.
                    if (PAGEINDEX == 1) {
                        if (albumReviews != null) {
                            if (myAlbumReviews.size() > 0) {
                                myAlbumReviews.clear();
                                myAlbumReviews.addAll(albumReviews);
                            } else {
                                myAlbumReviews.addAll(albumReviews);
                            }
                        }
                    } else if (albumReviews != null) {
                        myAlbumReviews.addAll(albumReviews);
                    }
                    myAdapter.notifyDataSetChanged();
                    stopRefreshAndLoad();
                } else {
                    // Rolling PAGEINDEX back means the next load-more asks for the same page
                    // again. A failed refresh keeps PAGEINDEX at 1.
                    if (PAGEINDEX > 1) {
                        PAGEINDEX--;
                    }
                    stopRefreshAndLoad();
                }

            }
        });
    }

    private void addTextReview(String content) {
        if (!TextUtils.isEmpty(content)) {
            mySendReview.imgs = "";
            addAlbumReview(DataConstant.AddClassAlbumReview);
        } else {
            ToastUtil.showToast(this, "请输入评论内容");
        }
    }

    /**
     * 添加相册评论
     *
     * @param type 接口名
     */
    private void addAlbumReview(String type) {
        // The button is disabled while the request is in flight and re-enabled first thing in the
        // callback, whatever the result. This prevents a second post of the same SendReview.
        btnSend.setEnabled(false);
        Log.i(TAG, "====mySendReview = " + JSON.toJSONString(mySendReview));
        NetAPIManager.requestReturnStrPost(context, type, mySendReview, new DataCallBack() {

            @Override
            public void processData(int code, String tag, Object obj) {
                btnSend.setEnabled(true);
                if (obj != null) {
                    int codes = JSON.parseObject(((String) obj)).getIntValue("code");
                    int points = JSON.parseObject(((String) obj)).getIntValue("points");
                    String guid = JSON.parseObject(((String) obj)).getString("guid");
                    // Codes other than 0 and 1 are handled like 0 and keep the reply state.
                    switch (codes) {
                        default:
                        case 0:
                            ToastUtil.showToast(context, "评论失败,待会儿再试试吧");
                            contentET.setText(mySendReview.content);
                            break;
                        case 1:
                            if (points != 0) {
                                ToastUtil.showToast(context, "评论成功,奖励" + points + "积分");
                            } else {
                                ToastUtil.showToast(context, "评论成功");
                            }
                            // The server's guid is stored so the locally inserted top-level review
                            // carries the real id.
                            mySendReview.guid = guid;
                            addReviewCacheToListView(mySendReview);

                            isSecondReview = false;
                            // These two resets send the next post to the top-level branch of
                            // addReviewCacheToListView, unless a reply listener sets pGuid and the
                            // target again.
                            mySendReview.pGuid = "00000000-0000-0000-0000-000000000000";
                            mySendReview.targetUserGuid = sp.getGuid();
                            // setText triggers the watcher, which hides the counter and sets its
                            // own hint. So setHint and the counter's VISIBLE must come after it to
                            // take effect.
                            contentET.setText("");
                            contentET.setHint("我也要说！");

                            //清空EditText获得的焦点
                            contentET.clearFocus();

                            mSendReviewLayout.setVisibility(View.VISIBLE);
                            contentNumTV.setVisibility(View.VISIBLE);
                            break;
                    }
                } else {
                    ToastUtil.showToast(context, "评论失败,待会儿再试试吧");
                    contentET.setText(mySendReview.content);
                }
            }
        });
    }

    /**
     * 添加本地评论,只添加文字
     *
     * @param mySendReview 已发送的评论
     */
    private void addReviewCacheToListView(SendReview mySendReview) {
        // pGuid is compared with the same constant that addAlbumReview writes after a successful
        // post. A reply listener replaces it with a comment's guid.
        if ("00000000-0000-0000-0000-000000000000".equals(mySendReview.pGuid)) {//添加一级评论
            AlbumReview albumReview = new AlbumReview();
            albumReview.active = 0;
            albumReview.attractive = 0;
            albumReview.content = mySendReview.content;
            albumReview.guid = mySendReview.guid;
            albumReview.headurl = sp.getImg();
            albumReview.imgs = mySendReview.imgs;
            albumReview.praisetimes = 0;
            albumReview.rePraisetimes = 0;
            albumReview.SecondReview = new ArrayList<>();
            albumReview.thumbImgs = mySendReview.imgs;
            albumReview.updateTimeStr = DateFormatUtil.dateFormat();
            albumReview.userGuid = sp.getGuid();
            albumReview.userName = sp.getName();
            albumReview.wisdom = 0;
            Log.i(TAG, "======imgs=" + albumReview.imgs);
            // The list is copied, cleared and refilled so the new review lands at index 0. The
            // list object itself is kept, because the adapter was built with it.
            ArrayList<AlbumReview> tempList = new ArrayList<>(myAlbumReviews);
            myAlbumReviews.clear();
            myAlbumReviews.add(albumReview);
            myAlbumReviews.addAll(tempList);
            myAdapter.notifyDataSetChanged();
        } else {//添加二级评论
            MySecondReview secondReview = new MySecondReview();
            secondReview.content = mySendReview.content;
            // Local replies get "-1" as their guid rather than a server value. The server guid
            // returned by the post is used only for top-level reviews.
            secondReview.guid = "-1";
            secondReview.targetUserGuid = mySendReview.targetUserGuid;
            secondReview.targetUserName = mySendReview.targetUserName;
            secondReview.userGuid = sp.getGuid();
            secondReview.userName = sp.getName();
            // If no reply listener has run yet, reviewPosition is still -1 and the reply is not
            // added to the list locally.
            if (reviewPosition != -1) {
                myAlbumReviews.get(reviewPosition).SecondReview.add(secondReview);
                myAdapter.notifyDataSetChanged();
            }
        }
    }

    private void stopRefreshAndLoad() {
        // This is guarded against a null listView, because it is reached from network callbacks as
        // well as from onRefreshOrMore.
        if (listView != null) {
            listView.doneRefresh();
            listView.doneMore();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
