package com.oblenix.eduapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.oblenix.eduapp.view.MyPhotoView;

import java.util.ArrayList;

/**
 * 大图浏览的一页：可缩放，先显示缩略图（ThumbUrls可为null，如本地图片）
 */
public class ImageDetailFragmentRevise extends Fragment {

	public static ArrayList<String> Urls, ThumbUrls;
	private static final String IMAGE_DATA_EXTRA = "resId";
	private int mImageNum;
	private MyPhotoView mImageView;

	public static ImageDetailFragmentRevise newInstance(int imageNum) {
		ImageDetailFragmentRevise f = new ImageDetailFragmentRevise();
		Bundle args = new Bundle();
		args.putInt(IMAGE_DATA_EXTRA, imageNum);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageNum = getArguments().getInt(IMAGE_DATA_EXTRA);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mImageView = new MyPhotoView(getActivity());
		return mImageView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DrawableRequestBuilder<String> request = Glide.with(this).load(Urls.get(mImageNum)).dontAnimate();
		if (ThumbUrls != null && mImageNum < ThumbUrls.size()) {
			request.thumbnail(Glide.with(this).load(ThumbUrls.get(mImageNum)).dontAnimate());
		}
		request.into(mImageView);
	}

	/** 页面移出时取消加载 */
	public void cancelWork() {
		if (mImageView != null) {
			Glide.clear(mImageView);
			mImageView.setImageDrawable(null);
		}
	}
}
