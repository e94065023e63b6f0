/*
 * Runs a five-page intro carousel in a ViewPager, with a row of dots underneath where the one
 * disabled dot marks the current page. onCreate builds the pages first and then the dots, because
 * initDot sizes its dot array from listViews. MyOnPageChangeListener passes each newly selected
 * page to setCurPoint, which moves the disabled dot. The button on the last page clears and
 * recycles the background bitmaps of the first four pages, then opens LoginActivity and finishes
 * this screen.
 */
package com.oblenix.eduapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.oblenix.eduapp.R;

import java.util.ArrayList;
import java.util.List;

public class IndexSecondActivity extends BaseActivity {
	private ViewPager mPager;
	private List<View> listViews;

	private ImageView indexA, indexB, indexC, indexD;
	private LinearLayout indexE;
	
	/**
	 * Holds the dots. mImageView[i] is the i-th child of this layout, and mCurSel is the index of
	 * the one dot that is currently disabled.
	 */
	LinearLayout linearLayout;
	ImageView[] mImageView;
	int mViewCount;
	int mCurSel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index_second);
		// Must run before initDot, because initDot reads listViews.size() to know how many dots to
		// collect.
		InitViewPager();
		initDot();
		
	}
	

	/**
	 * 初始化下面的导航小圆点
	 */
	public void initDot() {
		
		linearLayout = (LinearLayout) findViewById(R.id.linerLayoutID);
		// There is one dot per page, so five in all. The layout needs at least that many children,
		// and any exception while collecting them is printed and stops the loop, so the slots
		// after that point stay null.
		mViewCount = listViews.size();
		mImageView = new ImageView[mViewCount];
        try {
        	//将所有小圆点设为可用状态
        	 for (int i = 0; i < mViewCount; i++) {
             	mImageView[i] = (ImageView) linearLayout.getChildAt(i);
                  mImageView[i].setEnabled(true);
             }
		} catch (Exception e) {
			e.printStackTrace();
		}
       
		// Page 0 is shown first, so its dot starts disabled to mark it as current while the other
		// dots stay enabled.
		mCurSel = 0;
		mImageView[mCurSel].setEnabled(false);
	}

	/**
	 * 设置当前的小圆点
	 * @param position 当前页的位置
	 */
	private void setCurPoint(int position) {
		// Out-of-range positions and reselecting the current page are ignored, which keeps exactly
		// one dot disabled. For example, moving from page 0 to page 2 disables dot 2, re-enables
		// dot 0 and sets mCurSel to 2.
		if (position < 0 || position > mViewCount - 1 || mCurSel == position) {
			return;
		}
		mImageView[position].setEnabled(false);
		mImageView[mCurSel].setEnabled(true);
		mCurSel = position;
	}

	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		
		
		//找到布局文件
		View lay_a=mInflater.inflate(R.layout.activity_index_a, null);
		View lay_b=mInflater.inflate(R.layout.activity_index_b, null);
		View lay_c=mInflater.inflate(R.layout.activity_index_c, null);
		View lay_d=mInflater.inflate(R.layout.activity_index_d, null);
		View lay_e=mInflater.inflate(R.layout.activity_index_e, null);
		
		//找到对应的控件
		indexA=(ImageView) lay_a.findViewById(R.id.index_a);
		indexB=(ImageView) lay_b.findViewById(R.id.index_b);
		indexC=(ImageView) lay_c.findViewById(R.id.index_c);
		indexD=(ImageView) lay_d.findViewById(R.id.index_d);
		
		indexE=(LinearLayout) lay_e.findViewById(R.id.index_e);
		
		
	
		//设置控件背景 图片
		indexA.setBackgroundResource(R.drawable.aa);
		indexB.setBackgroundResource(R.drawable.bb);
		indexC.setBackgroundResource(R.drawable.cc);
		indexD.setBackgroundResource(R.drawable.dd);
		indexE.setBackgroundResource(R.drawable.ee);
		
		//把控件添加到view
		listViews.add(lay_a);
		listViews.add(lay_b);
		listViews.add(lay_c);
		listViews.add(lay_d);
		listViews.add(lay_e);
		//初始化适配器
		mPager.setAdapter(new MyPagerAdapter(listViews));
		// Starting at page 0 matches the initial mCurSel of 0 set in initDot.
		mPager.setCurrentItem(0);
		//设置监听
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int i, float v, int j) {
		}

		@Override
		public void onPageSelected(int position) {
			setCurPoint(position);
		}

	}

	/**
	 * Overrides the View-based PagerAdapter callbacks and pages through the fixed list of inflated
	 * layouts.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;// 屏的list

		//适配器
		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		/**
		 * Detaches the page view from the pager. The view stays in mListViews, so it can be added
		 * again when the pager scrolls back to it.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View viewPager, int id) {
			// For positions 0 to 4, the page is inserted at child index 0 of the pager, and id % 5
			// maps the position to one of the five layouts.
			if(id<5)
			{
				((ViewPager) viewPager).addView(mListViews.get(id%5), 0);
			}
			
			if(id==4)
			{
				// findViewById on the pager searches its attached children, so it finds goBtn
				// inside the fifth layout that was just added.
				Button go=(Button) viewPager.findViewById(R.id.goBtn);
				go.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//清空控件背景并回收图片
						BitmapDrawable bitmapDrawableA = (BitmapDrawable) indexA.getBackground();
						BitmapDrawable bitmapDrawableB = (BitmapDrawable) indexB.getBackground();
						BitmapDrawable bitmapDrawableC = (BitmapDrawable) indexC.getBackground();
						BitmapDrawable bitmapDrawableD = (BitmapDrawable) indexD.getBackground();
						
						indexA.setBackgroundResource(0);
						bitmapDrawableA.setCallback(null);
						Bitmap bitmapA = bitmapDrawableA.getBitmap();
						if(bitmapA!=null&& !bitmapA.isRecycled()){
							bitmapA.recycle();
						}
						indexB.setBackgroundResource(0);
						bitmapDrawableB.setCallback(null);
						Bitmap bitmapB = bitmapDrawableB.getBitmap();
						if(bitmapB!=null&& !bitmapB.isRecycled()){
							bitmapB.recycle();
						}
						indexC.setBackgroundResource(0);
						bitmapDrawableC.setCallback(null);
						Bitmap bitmapC = bitmapDrawableC.getBitmap();
						if(bitmapC!=null&& !bitmapC.isRecycled()){
							bitmapC.recycle();
						}
						indexD.setBackgroundResource(0);
						bitmapDrawableD.setCallback(null);
						Bitmap bitmapD = bitmapDrawableD.getBitmap();
						if(bitmapD!=null&& !bitmapD.isRecycled()){
							bitmapD.recycle();
						}
						// Asks the runtime to collect garbage right after the four bitmaps are
						// released.
						System.gc();
						//点击按钮之后进入登录界面
						Intent intent=new Intent(IndexSecondActivity.this,LoginActivity.class);
						startActivity(intent);
						// Finishing removes this screen from the back stack, so pressing back on
						// the login screen does not return here.
						finish();
					}
				});
			}
			
			// The page view itself is returned as the key object, which is why isViewFromObject
			// can compare by identity.
			return mListViews.get(id % 5);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores whatever it receives.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
