/*
 * Helpers around the input method service. Two overloads attach a touch listener that forces the
 * soft keyboard up for the touched view and then hides other views. The rest show or hide the
 * keyboard directly, or set an activity window to open with the keyboard visible and resize for
 * it. Every touch listener returns false, so each touch still reaches the view's own handling.
 */
package com.oblenix.eduapp.util.revise;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 软键盘操作
 * 
 */
public class SoftKeyboardUtil {

	/**
	 * 点击标题弹出软键盘,弹出成功后隐藏指定View
	 * @param context
	 * @param mTitle
	 * @param hideView
	 */
	public static void showSoftKeyboard(final Context context,TextView mTitle, final View hideView){
		mTitle.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// showSoftInput reports whether the request was accepted, and hideView is hidden
				// only then, so it stays visible if the keyboard did not appear.
				boolean shown=((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(v, InputMethodManager.SHOW_FORCED);
				if (shown){
					hideView.setVisibility(View.GONE);
				}
				return false;
			}
		});
	}

	/**
	 * 点击输入框时弹出软键盘，并隐藏两个View
	 * @param context
	 * @param editText
	 * @param view1
	 * @param view2
	 */
	public static void showSoftKeyboard(final Context context, EditText editText, final View view1, final View view2)
	{
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean shown=((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(v, InputMethodManager.SHOW_FORCED);
				System.out.println("bool==============="+shown);
				// Unlike the title overload, both views are hidden on every touch, whatever
				// showSoftInput returned.
				view1.setVisibility(View.GONE);
				view2.setVisibility(View.GONE);
				return false;
			}
		});
	}
	
	/**
	 * 隐藏软件盘
	 */
	public static void hideSoftKeyboard(View v){
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The hide request is sent only while the service reports it is active; flag 0 puts no
		// implicit-only or not-always condition on the hide.
		if (imm.isActive())
		{  
			imm.hideSoftInputFromWindow( v.getApplicationWindowToken() , 0);   
		}
	}
	
	/**
	 * 显示软键盘
	 * @param v
	 */
	public static void showSoftKeyboard(View v)
	{
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}
	
	/**
	 * 初始化软键盘状态为显示,并调整窗口大小以适应软键盘
	 * @param activity
	 */
	public static void showSoftKeyBoardDefault(Activity activity){
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
	
}
