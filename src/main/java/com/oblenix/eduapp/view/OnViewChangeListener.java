package com.oblenix.eduapp.view;

/**
 * Single-method callback notified when the current screen changes.
 */
public interface OnViewChangeListener {

	/**
	 * 当前屏幕切换时调用该方法
	 * 
	 * @param whichScreen
	 *            切换到哪个屏
	 */
	void onViewChange(int whichScreen);
}
