/*
 * Shows one image from Images.imageUrls on a page with a checkbox that adds or removes that URL in
 * the shared static string UploadImageDeleteActivity.keptImgUrls. newInstance stores the index in
 * the fragment arguments and onCreate reads it back. onCreateView wires the click handler, and
 * onActivityCreated loads the image and sets the checkbox from the list. Every page edits the same
 * string, so the kept set is whatever the latest clicks across all pages left behind.
 */
package com.oblenix.eduapp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.oblenix.eduapp.imagecache.ImageWorker;
import com.oblenix.eduapp.imagecache.Images;

/**
 * One page per entry in Images.imageUrls. The checkbox tracks whether that URL is listed in
 * UploadImageDeleteActivity.keptImgUrls.
 */
public class UploadImageDeleteFragment extends Fragment {

    /**
     * Index into Images.imageUrls; it is -1 when the fragment has no arguments.
     */
    private int mImageNum;
    private FrameLayout ckFrameLayout;
    private CheckBox imgCK;
    private ImageView mImageView;
    private ProgressBar mProgressBar;

    private static final String IMAGE_DATA_EXTRA = "resId";

    public static UploadImageDeleteFragment newInstance(int imageNum) {
        final UploadImageDeleteFragment f = new UploadImageDeleteFragment();

        final Bundle args = new Bundle();
        // Kept in the arguments Bundle, which the framework restores when it recreates the
        // fragment, so the index survives configuration changes.
        args.putInt(IMAGE_DATA_EXTRA, imageNum);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageNum = getArguments() != null ? getArguments().getInt(
                IMAGE_DATA_EXTRA) : -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.activity_uploadimgdelete_fragment,
                container, false);
        mImageView = (ImageView) v.findViewById(R.id.imageView);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        imgCK = (CheckBox) v.findViewById(R.id.imgCK);
        ckFrameLayout = (FrameLayout) v.findViewById(R.id.ckFrameLayout);
        // 切换选中状态，并同步选中图片列表
        ckFrameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clicks go to the surrounding frame rather than to the checkbox, and this code
                // flips the box itself so that its state and the list change together.
                if (imgCK.isChecked()) {
                    imgCK.setChecked(false);
                    // keptImgUrls is a comma-terminated list. From "a.jpg,b.jpg,", removing "a.jpg,"
                    // leaves "b.jpg,".
                    if (UploadImageDeleteActivity.keptImgUrls.contains(Images.imageUrls[mImageNum])) {
                        String str = Images.imageUrls[mImageNum] + ",";
                        System.out.println(UploadImageDeleteActivity.keptImgUrls);
                        UploadImageDeleteActivity.keptImgUrls = UploadImageDeleteActivity.keptImgUrls.replace(str, "");
                        System.out.println("移除========" + mImageNum + "   " + Images.imageUrls[mImageNum]);
                        System.out.println("移除后========" + UploadImageDeleteActivity.keptImgUrls);
                    }
                } else {
                    imgCK.setChecked(true);
                    // The contains check keeps a URL from being appended a second time. Example:
                    // with "a.jpg," listed, checking b.jpg makes the list "a.jpg,b.jpg,".
                    if (!UploadImageDeleteActivity.keptImgUrls.contains(Images.imageUrls[mImageNum])) {
                        UploadImageDeleteActivity.keptImgUrls += Images.imageUrls[mImageNum] + ",";
                        System.out.println("添加========" + mImageNum + "   " + Images.imageUrls[mImageNum]);
                        System.out.println("添加后========" + UploadImageDeleteActivity.keptImgUrls);
                    }
                }
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads only when the host is UploadImageDeleteActivity, since the state read below
        // belongs to that class.
        if (UploadImageDeleteActivity.class.isInstance(getActivity())) {
            BaseApplication.displayPictureImage(mImageView, Images.imageUrls[mImageNum]);
            // The checkbox mirrors keptImgUrls, which is not changed here; only clicks on
            // ckFrameLayout edit it.
            imgCK.setChecked(UploadImageDeleteActivity.keptImgUrls.contains(Images.imageUrls[mImageNum]));
        }
    }

    /**
     * Cancels any pending load for the view, drops its drawable and clears the reference.
     * mImageView is null afterwards, so this must run only once and only after onCreateView.
     */
    public void cancelWork() {
        ImageWorker.cancelWork(mImageView);
        mImageView.setImageDrawable(null);
        mImageView = null;
    }

}
