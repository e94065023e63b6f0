/*
 * GridView that passes touches landing outside any item to a listener, and measures the height of
 * all its rows so it can sit inside a scrolling parent.
 */
package com.oblenix.eduapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * 可监听空白区域触摸的GridView
 * 
 */
public class BlankGridView extends GridView {
    private OnTouchInvalidPositionListener mTouchInvalidPosListener;

    public BlankGridView(Context context){
        super(context);
    }

    public BlankGridView(Context context,AttributeSet attrs){
        super(context,attrs);
    }

    public BlankGridView(Context context,AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
    }

    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener){
        mTouchInvalidPosListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        boolean handled = false;
        if(mTouchInvalidPosListener == null){
            handled = super.onTouchEvent(event);
        }else{
            // A disabled grid still consumes the touch when clickable, as a plain View does, but
            // never calls the listener.
            if(!isEnabled()){
                return isClickable()||isLongClickable();
            }
            final int motionPosition = pointToPosition((int)event.getX(),(int)event.getY());
            // 如果点在有效的item上，直接交由父类处理
            if( motionPosition!= INVALID_POSITION){
                handled=super.onTouchEvent(event);
            }else{
                // 无效点击，先由父类做处理，再由监听器决定返回值
                super.onTouchEvent(event);
                // The super call above still runs so the grid's own touch state follows the
                // gesture, but only the listener's return value decides whether the event counts
                // as handled.
                handled= mTouchInvalidPosListener.onTouchInvalidPosition(event.getActionMasked());
            }
        }

        return handled;
    }

    public interface OnTouchInvalidPositionListener {
        /**
         * 无效项被触摸时回调
         * @param action 触摸动作
         * @return true，如果你处理了点击事件；否则false
         */
        boolean onTouchInvalidPosition(int action);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE shifted right by 2 is the largest size a MeasureSpec can hold, because its top
        // two bits store the mode, so AT_MOST with it lets every row be measured.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
