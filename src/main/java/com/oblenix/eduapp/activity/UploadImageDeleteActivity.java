/*
 * Pages through Images.imageUrls with one UploadImageDeleteFragment per image and returns the
 * images still kept. The public static keptImgUrls starts as every URL, each followed by a comma,
 * and onBackPressed returns it. Whatever edits it while the pager is open therefore decides the
 * result.
 */
package com.oblenix.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.oblenix.eduapp.imagecache.Images;

/**
 * 待上传图片翻页浏览，取消勾选的图片不再上传。resultCode 3 返回仍勾选的路径（逗号分隔）
 */
public class UploadImageDeleteActivity extends FragmentActivity {

	/** 仍勾选的图片地址，每个后面带逗号 */
	public static String keptImgUrls = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uploadimage_delete);
		// 初始全部勾选
		keptImgUrls = "";
		for (String url : Images.imageUrls) {
			keptImgUrls += url + ",";
		}
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return Images.imageUrls.length;
			}

			@Override
			public Fragment getItem(int position) {
				return UploadImageDeleteFragment.newInstance(position);
			}
		});
		// Opens at the "extra_image" position, defaulting to the first image.
		pager.setCurrentItem(getIntent().getIntExtra("extra_image", 0));
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		Bundle bundle = new Bundle();
		bundle.putString("delImgUrl", keptImgUrls.replace("file://", ""));
		// The string travels inside a Bundle under "data", not as a direct extra. The toolbar
		// button routes here too, so both exits return code 3.
		setResult(3, new Intent().putExtra("data", bundle));
		finish();
	}
}
