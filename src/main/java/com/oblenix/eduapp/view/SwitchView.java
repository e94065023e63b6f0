/*
 * Toggle view that draws a rounded track, green when on and light gray when off, with a white knob
 * at the matching end. A click flips the state in performClick and reports it to the listener;
 * setSwitchStatus sets it quietly. Both redraw. It prefers 50x28dp and draws the track
 * right-aligned, no larger than that.
 */
package com.oblenix.eduapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关控件：点击切换开/关并通知监听器
 */
public class SwitchView extends View {
	private static final int WIDTH_DP = 50;
	private static final int HEIGHT_DP = 28;
	private boolean mOpen;
	private OnSwitchChangeListener mListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();
	private float mDensity;

	public SwitchView(Context context) {
		super(context);
		init(context);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SwitchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mDensity = context.getResources().getDisplayMetrics().density;
		// Clickable, so taps reach performClick through View's standard click handling.
		setClickable(true);
	}

	/** 点击切换状态并通知监听器 */
	@Override
	public boolean performClick() {
		// The state flips before notifying, so the listener receives the new value.
		// super.performClick then runs any OnClickListener and plays the click sound.
		mOpen = !mOpen;
		invalidate();
		if (mListener != null) {
			mListener.onSwitchChanged(mOpen);
		}
		return super.performClick();
	}

	public void setOnSwitchChangeListener(OnSwitchChangeListener listener) {
		mListener = listener;
	}

	/** 设置开关状态(不通知监听器) */
	public void setSwitchStatus(boolean open) {
		mOpen = open;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// At density 2 the preferred size is 100x56 px, kept unless the parent requires otherwise.
		setMeasuredDimension(resolveSize((int) (WIDTH_DP * mDensity), widthMeasureSpec),
				resolveSize((int) (HEIGHT_DP * mDensity), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 轨道固定大小，靠右绘制
		float h = Math.min(getHeight(), HEIGHT_DP * mDensity);
		// The track shrinks only when the view is smaller than it. For example, a 200x56 px view
		// at density 2 draws a 100 px track starting at left 100.
		float w = Math.min(getWidth(), WIDTH_DP * mDensity);
		float left = getWidth() - w;
		float top = (getHeight() - h) / 2;
		// A radius of half the track height makes the ends full semicircles. The knob is 2dp
		// smaller in radius, leaving a 2dp border, and is centred one radius in from the chosen
		// end.
		float r = h / 2;
		mRect.set(left, top, left + w, top + h);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mOpen ? Color.rgb(0x4C, 0xD9, 0x64) : Color.LTGRAY);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		// 滑块：开在右，关在左
		float cx = mOpen ? left + w - r : left + r;
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(cx, top + r, r - 2 * mDensity, mPaint);
	}

	/** 开关状态变化监听 */
	public interface OnSwitchChangeListener {
		void onSwitchChanged(boolean open);
	}
}
