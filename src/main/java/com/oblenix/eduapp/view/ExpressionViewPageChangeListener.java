/*
 * Drives an expression panel pager. On each page change it redraws six indicator dots, and for
 * pages 1 to 5 it fills that page's grid from Expressions the first time the page is shown. Page p
 * holds entries p*24 through p*24+23 of Expressions.expressionImgs; this class has no grid for
 * page 0. Tapping a cell appends the matching expression's text to the EditText, rendered as its
 * image.
 */
package com.oblenix.eduapp.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.util.Expressions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表情面板翻页监听：第2~6页在首次翻到时填充表情(每页24个)，点击表情插入输入框，并移动页码点
 */
public class ExpressionViewPageChangeListener implements ViewPager.OnPageChangeListener {
	private static final int PAGE_SIZE = 24;
	private Context context;
	private EditText editText;
	private ImageView[] dots;
	/** 第2~6页的表格 */
	private GridView[] grids;

	public ExpressionViewPageChangeListener(Context context, EditText editText,
			ImageView page0, ImageView page1, ImageView page2, ImageView page3, ImageView page4, ImageView page5,
			GridView gView2, GridView gView3, GridView gView4, GridView gView5, GridView gView6) {
		this.context = context;
		this.editText = editText;
		// Dot i marks page i. A page index beyond 5 leaves all six dots light.
		this.dots = new ImageView[] { page0, page1, page2, page3, page4, page5 };
		// grids[k] belongs to page k+1, which is why fillPage reads grids[page - 1].
		this.grids = new GridView[] { gView2, gView3, gView4, gView5, gView6 };
		showDots(0);
	}

	@Override
	public void onPageSelected(int position) {
		showDots(position);
		// Only pages 1..5 are filled; page 0 and any later page are skipped.
		if (position >= 1 && position <= grids.length) {
			fillPage(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/** 当前页的点深色，其余浅色 */
	private void showDots(int current) {
		// Each call builds fresh 8dp oval drawables for all six dots.
		int size = (int) (8 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < dots.length; i++) {
			ShapeDrawable dot = new ShapeDrawable(new OvalShape());
			dot.setIntrinsicWidth(size);
			dot.setIntrinsicHeight(size);
			dot.getPaint().setColor(i == current ? Color.DKGRAY : Color.LTGRAY);
			dots[i].setImageDrawable(dot);
		}
	}

	/** 填充第 page 页(从0起)的表情，已填过的不再填 */
	private void fillPage(int page) {
		GridView grid = grids[page - 1];
		// An adapter already set means the page was filled, so revisiting a page does no work.
		if (grid.getAdapter() != null) {
			return;
		}
		final int start = page * PAGE_SIZE;
		// Clamped to the image array length. The last page may hold fewer than 24 cells, or none
		// if start is already past the end.
		int end = Math.min(start + PAGE_SIZE, Expressions.expressionImgs.length);
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = start; i < end; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", Expressions.expressionImgs[i]);
			listItems.add(listItem);
		}
		grid.setAdapter(new SimpleAdapter(context, listItems, R.layout.singleexpression,
				new String[] { "image" }, new int[] { R.id.image }));
		grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// start + position maps the cell back to the global expression index; for example,
				// page 2, cell 5 gives 53.
				insertExpression(start + position);
			}
		});
	}

	/** 在输入框末尾插入表情标记，并以图片显示 */
	private void insertExpression(int index) {
		String name = Expressions.expressionImgNames[index];
		// Drops the first and last characters of the name, so each name needs at least two
		// characters. The span covers all the remaining text, so it renders as one image.
		SpannableString spannableString = new SpannableString(name.substring(1, name.length() - 1));
		spannableString.setSpan(new ImageSpan(context, Expressions.expressionImgs[index]), 0,
				spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Added at the end of the text, not at the cursor.
		editText.append(spannableString);
	}
}
