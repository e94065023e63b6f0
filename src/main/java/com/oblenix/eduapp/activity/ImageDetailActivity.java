/*
 * Pages through full-size album images with a ViewPager and keeps a caption line in step with the
 * visible page. The Urls, Titles and Contents extras are read by the same position, so Titles and
 * Contents must be at least as long as Urls.
 */
package com.oblenix.eduapp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.oblenix.eduapp.fragment.ImageDetailFragmentRevise;

import java.util.ArrayList;

/**
 * 我的相册-大图浏览，显示当前照片的标题和描述
 */
public class ImageDetailActivity extends FragmentActivity {

	private ArrayList<String> Urls, Titles, Contents;
	private TextView imgInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_detail);
		Urls = getIntent().getStringArrayListExtra("Urls");
		Titles = getIntent().getStringArrayListExtra("Titles");
		Contents = getIntent().getStringArrayListExtra("Contents");
		((TextView) findViewById(R.id.albumTitle)).setText(getIntent().getStringExtra("AlbumTitle"));
		imgInfo = (TextView) findViewById(R.id.imgInfo);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// newInstance receives only a position, so the lists are set on static fields of
		// ImageDetailFragmentRevise before the adapter can create any page.
		ImageDetailFragmentRevise.Urls = Urls;
		ImageDetailFragmentRevise.ThumbUrls = null;
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return Urls.size();
			}

			@Override
			public Fragment getItem(int position) {
				return ImageDetailFragmentRevise.newInstance(position);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showInfo(position);
			}
		});
		int position = getIntent().getIntExtra("extra_image", 0);
		// Selecting the page the pager already shows, such as 0, fires no onPageSelected, so the
		// caption is also set directly.
		pager.setCurrentItem(position);
		showInfo(position);
	}

	/** 第n/N张 标题 描述 */
	private void showInfo(int position) {
		// The position is zero-based, so the counter adds one: the third of five images shows
		// "3/5".
		imgInfo.setText((position + 1) + "/" + Urls.size() + "  " + Titles.get(position) + "\n" + Contents.get(position));
	}
}
