/*
 * Shows a swipeable gallery of images whose URLs come from the launching intent's extras, with a
 * row of dots, a page counter and, when times are supplied, a date and time header for each
 * picture. onCreate calls initData to read the extras and then initView. initView decides which
 * action buttons appear from the album type, the viewer's stored role and guid, the view type and
 * ownerGuid, then builds the pager and wires the listeners. The page fragments find their URLs
 * through static lists on ImageDetailFragmentRevise, which are set before the adapter is attached.
 * extraCurrentItem holds the selected page and is shared by the page listener and the click
 * handler, which uses it to save the current picture or set it as the album cover.
 */
package com.oblenix.eduapp.activity.revise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.revise.DownloadFile;
import com.oblenix.eduapp.fragment.ImageDetailFragmentRevise;
import com.oblenix.eduapp.service.DownloadFileServiceRevise;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.ToastUtil;
import com.oblenix.eduapp.util.net.revise.DataCallBack;
import com.oblenix.eduapp.util.net.revise.NetAPIManager;
import com.oblenix.eduapp.util.revise.SDCardUtil;

import java.util.ArrayList;

public class ReviseViewPictureActivity extends FragmentActivity implements View.OnClickListener {
    private String TAG = "ReviseViewPictureActivity";
    private Context mContext = this;

    private Button mLeft, mFacePhoto;
    private FrameLayout mLayout;
    private ViewPager mPager;
    private ImagePagerAdapter myAdapter;
    /**
     * Parallel lists indexed by page position; Urls sets the page count and is read at the current
     * index when saving.
     */
    private ArrayList<String> Urls, ThumbUrls, Titles, Contents, PicGuids;
    /**
     * Indexed by extraCurrentItem to build the cover key, which has the form albumGuid + "/" +
     * photo guid.
     */
    ArrayList<String> photoGuidList;
    private String type, ownerGuid, AlbumTitle, albumType, albumGuid, userGuid;
    private Bundle bundle;
    private TextView mCollect, mSave, mLike, mComment;
    private TextView mPagerNum;
    private ViewGroup mDotGroup;
    /**
     * One dot per image, rebuilt by setDot and recoloured in onPageSelected.
     */
    private ImageView[] tips;
    /**
     * Page currently shown; starts from the EXTRA_IMAGE extra and is updated on every page
     * selection.
     */
    private int extraCurrentItem = 0;
    private SharePreferenceUtil sp;
    private LinearLayout mOperateLayout;
    /**
     * Edge flags for the first and last page; a toast appears only when the pager rests on an edge
     * page while the matching flag is already set.
     */
    boolean isShowFirst;
    boolean isShowLast;
    private boolean isAlbum;

    LinearLayout mDateLayout;
    TextView mRightPagerNum;
    TextView mDate;
    TextView mTime;
    ArrayList<String> timeList;
    String date;

    ImageView rotate;//旋转

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.revise_view_picture_activity);
        // initData must run first, because initView reads albumType, type, Urls and the other
        // extras it fills.
        initData();
        initView();
    }

    private void initData() {

        // The "saveUser" preferences supply the viewer's role and guid, which decide button
        // visibility below.
        sp = new SharePreferenceUtil(this, "saveUser");

        bundle = getIntent().getExtras();
        // Urls must be present, since initView calls size() on it to build the adapter and the
        // dots.
        Urls = bundle.getStringArrayList("Urls");
        ThumbUrls = bundle.getStringArrayList("ThumbUrls");
        type = bundle.getString("type");
        ownerGuid = bundle.getString("ownerGuid");
        Titles = bundle.getStringArrayList("Titles");
        Contents = bundle.getStringArrayList("Contents");
        AlbumTitle = bundle.getString("AlbumTitle");
        PicGuids = bundle.getStringArrayList("ImageGuids");
        albumGuid = bundle.getString("albumGuid");
        isAlbum = bundle.getBoolean("isAlbum");
        photoGuidList = bundle.getStringArrayList("photoGuidList");
        albumType = bundle.getString("albumType");
        userGuid = bundle.getString("userGuid");

        date = bundle.getString("date");
        timeList = bundle.getStringArrayList("timeList");
    }

    private void initView() {
        mLeft = (Button) findViewById(R.id.left);
        mLike = (TextView) findViewById(R.id.like);
        mCollect = (TextView) findViewById(R.id.collect);
        mSave = (TextView) findViewById(R.id.save);
        mLayout = (FrameLayout) findViewById(R.id.layout);
        mComment = (TextView) findViewById(R.id.comment);
        mPager = (ViewPager) findViewById(R.id.pager);
        mFacePhoto = (Button) findViewById(R.id.facePhoto);
        mPagerNum = (TextView) findViewById(R.id.pagerNum);
        mDotGroup = (ViewGroup) findViewById(R.id.dot_group);
        mOperateLayout = (LinearLayout) findViewById(R.id.operateLayout);

        mDateLayout = (LinearLayout) findViewById(R.id.dateLayout);
        mDate = (TextView) findViewById(R.id.date);
        mTime = (TextView) findViewById(R.id.time);
        mRightPagerNum = (TextView) findViewById(R.id.rightPagerNum);
        rotate = (ImageView) findViewById(R.id.rotate);//旋转
        rotate.setVisibility(View.GONE);

        mLeft.setText("<返回");
        mLeft.setOnClickListener(this);
        mLike.setOnClickListener(this);
        mCollect.setOnClickListener(this);
        mSave.setOnClickListener(this);
        mComment.setOnClickListener(this);
        mFacePhoto.setOnClickListener(this);
        rotate.setOnClickListener(this);//旋转


        if ("class".equals(albumType) || "school".equals(albumType)) {

            // Since && binds tighter than ||, this reads as (role 4 and class album) or (role 3
            // and school album); any other case hides the cover button.
            if (sp.getRole() == 4 && "class".equals(albumType) || sp.getRole() == 3 && "school".equals(albumType)) {
                mFacePhoto.setVisibility(View.VISIBLE);
            } else {
                mFacePhoto.setVisibility(View.GONE);
            }

            //本人上传的图片不显示爱心按钮
            if (!sp.getGuid().equals(userGuid)) {
                mCollect.setText("爱心");
                mCollect.setVisibility(View.VISIBLE);
            } else {

                mCollect.setVisibility(View.GONE);
            }
        } else {
            // Albums that are neither class nor school show the cover button only when the caller
            // passed isAlbum true.
            mCollect.setText("打赏");
            if (isAlbum) {
                mFacePhoto.setVisibility(View.VISIBLE);
            } else {
                mFacePhoto.setVisibility(View.GONE);
            }
        }

        // These checks run after the album rules, so they override them: "view" hides the whole
        // operation bar, and "viewNet" hides like, collect and comment.
        if ("view".equals(type)) {
            mOperateLayout.setVisibility(View.GONE);
        }
        if ("viewNet".equals(type)) {
            mLike.setVisibility(View.GONE);
            mCollect.setVisibility(View.GONE);
            mComment.setVisibility(View.GONE);
        }
        // With no ownerGuid, only class and school albums keep like and collect; the next check
        // repeats the same condition for collect.
        if (ownerGuid == null && !"class".equals(albumType) && !"school".equals(albumType)) {//混合相册不显示
            mLike.setVisibility(View.GONE);
        }
        if (ownerGuid == null && !"class".equals(albumType) && !"school".equals(albumType)) {//混合相册不显示
            mCollect.setVisibility(View.GONE);
        }

        // A non-empty timeList switches to header mode: the top date row and right-hand counter
        // appear, and the bottom counter and cover button are hidden whatever was decided above.
        if(timeList!=null&& timeList.size()!=0){
            mDateLayout.setVisibility(View.VISIBLE);
            mRightPagerNum.setVisibility(View.VISIBLE);
            mPagerNum.setVisibility(View.GONE);
            mFacePhoto.setVisibility(View.GONE);
        }else{
            mDateLayout.setVisibility(View.GONE);
            mRightPagerNum.setVisibility(View.GONE);
        }

        // The extra defaults to 0 when it is absent, so the pager starts on page 0.
        extraCurrentItem = getIntent().getIntExtra(EXTRA_IMAGE, 0);


        // The page count is fixed here from Urls.size(); a later change to Urls does not change
        // it.
        myAdapter = new ImagePagerAdapter(getSupportFragmentManager(), Urls.size());
        // Set before setAdapter so that fragments created by getItem can look up their image by
        // position.
        ImageDetailFragmentRevise.Urls = Urls;
        ImageDetailFragmentRevise.ThumbUrls = ThumbUrls;

        mPager.setAdapter(myAdapter);

        setDot(Urls.size());
        // The counter is 1-based: a start index of 2 with 5 images shows "3/5".
        mPagerNum.setText((extraCurrentItem + 1) + "/" + Urls.size());

        if(timeList!=null && timeList.size()!=0){
            mRightPagerNum.setText((extraCurrentItem + 1) + "/" + Urls.size());
            mDate.setText(date);
            // timeList is indexed by the same position as Urls.
            mTime.setText(timeList.get(extraCurrentItem));
        }

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Edge toasts apply only when there is more than one image.
                if (Urls.size() > 1) {

                    // An offset of 0 means the pager is at rest exactly on that page. The first
                    // time it rests on the last page, only the flag is set; a later call while it
                    // still rests there, for example when the user drags past the end, shows the
                    // toast.
                    if (position == Urls.size() - 1 && positionOffset == 0) {
                        if (isShowLast) {
                            ToastUtil.showToast(mContext, "当前已是最后一张图片");
                        }
                        isShowLast = true;
                    }

                    if (position == 0 && positionOffset == 0) {
                        if (isShowFirst) {
                            ToastUtil.showToast(mContext, "当前已是第一张图片");
                        }
                        isShowFirst = true;
                    }
                }

            }


            @Override
            public void onPageSelected(int position) {
                Log.i("Icache", "onPageSelected = " + position);
                if (Urls.size() > 1) {


                    // Leaving an edge page clears its flag, so the next arrival there is silent
                    // again.
                    if (position != Urls.size() - 1) {
                        isShowLast = false;
                    }

                    if (position != 0) {
                        isShowFirst = false;
                    }


                }

                //设置圆点
                for (int i = 0; i < tips.length; i++) {
                    // There is one dot per page, so the modulo leaves the position unchanged; for
                    // example, position 3 of 5 highlights dot 3 and dims the rest.
                    if (i == position % tips.length) {
                        tips[i].setBackgroundResource(R.drawable.news_diang);
                    } else {
                        tips[i].setBackgroundResource(R.drawable.news_diang_hover);
                    }

                }
                mPagerNum.setText((position + 1) + "/" + Urls.size());
                extraCurrentItem = position;

                //设置上边的
                if (mDateLayout.isShown()) {
                    mRightPagerNum.setText((position + 1) + "/" + Urls.size());
                    mDate.setText(date);
                    mTime.setText(timeList.get(position));
                }

            }
        });

        // The extra defaults to 0; only an explicit -1 from the caller leaves the pager on its
        // default first page.
        if (extraCurrentItem != -1) {
            mPager.setCurrentItem(extraCurrentItem);
        }
        myAdapter.notifyDataSetChanged();


    }

    //设置滑动圆点
    public void setDot(int size) {
        // Clears the old dots and creates size new ones, highlighting dot 0 to match the pager's
        // initial page; layout sizes and margins are in pixels.
        mDotGroup.removeAllViews();
        tips = new ImageView[size];
        for (int i = 0; i < tips.length; i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(5, 5));
            tips[i] = imageView;
            if (i == 0) {
                tips[i].setBackgroundResource(R.drawable.news_diang);
            } else {
                tips[i].setBackgroundResource(R.drawable.news_diang_hover);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            mDotGroup.addView(imageView, layoutParams);

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.facePhoto:
                // Setting a cover needs a network; only class albums send a request, so other
                // album types do nothing here.
                if (NetWorkUtil.isNetworkAvailable(this)) {
                    if ("class".equals(albumType)) {
                        setBookFace(albumGuid + "/" + photoGuidList.get(extraCurrentItem), DataConstant.SetClassAlbumBookFace);
                    }
                } else {
                    ToastUtil.showToast(ReviseViewPictureActivity.this, "网络无连接");
                }
                break;
            case R.id.save:
                // Rejects a negative index, a null URL, or a URL without an http or https scheme,
                // such as a local path, before any storage or network check.
                if (extraCurrentItem < 0 || Urls.get(extraCurrentItem) == null || !(Urls.get(extraCurrentItem).contains("http://") || Urls.get(extraCurrentItem).contains("https://"))) {
                    ToastUtil.showToast(ReviseViewPictureActivity.this, "该图片无法保存!");
                    break;
                }
                // A download starts only when both the storage check and the network check pass;
                // the service receives the image URL under the key "path".
                if (SDCardUtil.isSDCardCanUse(mContext)) {
                    if (NetWorkUtil.isNetworkAvailable(this)) {
                        //保存相应图片
                        if (extraCurrentItem >= 0) {
                            Intent it = new Intent(ReviseViewPictureActivity.this, DownloadFileServiceRevise.class);
                            it.putExtra("path", Urls.get(extraCurrentItem));
                            ReviseViewPictureActivity.this.startService(it);
                            ToastUtil.showToast(ReviseViewPictureActivity.this, "正在下载..");
                        }
                    } else {
                        ToastUtil.showToast(ReviseViewPictureActivity.this, "网络无连接");
                    }
                }
                break;
            case R.id.comment:
                // The comment screen receives only the album guid, not the current picture.
                Intent intent = new Intent(this, ReviseClassAlbumCommentActivity.class);
                intent.putExtra("albumGuid", albumGuid);
                startActivity(intent);
                break;
        }
    }

    /**
     * FragmentStatePagerAdapter drops fragments that go off screen and keeps only their saved
     * state, with a count fixed at construction.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        private final int mSize;

        public ImagePagerAdapter(FragmentManager fm, int size) {
            super(fm);
            mSize = size;
        }

        @Override
        public int getCount() {
            return mSize;
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment gets only its index and resolves its URL from the static lists set in
            // initView.
            return ImageDetailFragmentRevise.newInstance(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast holds because getItem only creates ImageDetailFragmentRevise; cancelWork
            // runs before the base class removes the fragment.
            ImageDetailFragmentRevise fragment = (ImageDetailFragmentRevise) object;
            fragment.cancelWork();
            super.destroyItem(container, position, object);
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }

    /**
     * Intent extra key that holds the index of the first page to show.
     */
    public static final String EXTRA_IMAGE = "extra_image";


    public void onEventMainThread(DownloadFile downloadFile) {
    }

    private void setBookFace(String photoKey, String ApiGetMethodName) {
        // Sends a GET for the given API method with the photo key. Success requires code 1, a
        // non-null result, and response text containing "true"; every other outcome shows the same
        // failure toast.
        NetAPIManager.requestReturnStrGet(mContext, ApiGetMethodName, photoKey, new DataCallBack() {
            @Override
            public void processData(int code, String tag, Object result) {
                if (code == 1 && result != null) {//请求成功
                    if (((String) result).contains("true")) {
                        ToastUtil.showToast(mContext, "设置封面成功");
                    } else {
                        ToastUtil.showToast(mContext, "设置封面失败，待会儿再试试吧");
                    }
                } else {
                    ToastUtil.showToast(mContext, "设置封面失败，待会儿再试试吧");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
