/*
 * Shows a dropdown list of string options under an anchor view and reports the chosen index.
 * init(), run by each constructor, sizes the popup to a third of the screen width, or half when
 * isWidth is set, and fills a ListView with the strings. A tap stores the index in the shared
 * static Constant.selItem, refreshes the highlight, sends the "action_selPopupItem" broadcast and
 * closes the popup; isSelect makes the list open with the last stored choice already highlighted.
 */
package com.oblenix.eduapp.util.revise;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.adapter.revise.PopupWindowAdapter;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.ScreenUtils;

public class PopupWindowScreenUtils {

    private Context context;
    /**
     * view is the popup content holding mLayout and the list; myView is the anchor the popup drops
     * down from.
     */
    private View view, myView;
    private PopupWindow popupWindow;
    private String[] list;
    /**
     * isWidth widens the popup and highlights taps; isSelect restores and highlights the selection
     * through the two-argument adapter call. Both stay false in the shorter constructors.
     */
    private boolean isWidth, isSelect;

    public PopupWindowScreenUtils(Context context, View view, View myView, String[] list) {
        this.context = context;
        this.view = view;
        this.myView = myView;
        this.list = list;
        init();
    }
    public PopupWindowScreenUtils(Context context, View view, View myView, String[] list, boolean isWidth) {
        this.context = context;
        this.view = view;
        this.myView = myView;
        this.list = list;
        this.isWidth = isWidth;
        init();
    }
    public PopupWindowScreenUtils(Context context, View view, View myView, String[] list, boolean isWidth, boolean isSelect) {
        this.context = context;
        this.view = view;
        this.myView = myView;
        this.list = list;
        this.isWidth = isWidth;
        this.isSelect = isSelect;
        init();
    }

    public void init() {
        // 下拉提示窗口
        if (!isWidth) {
            // On a 1080 px wide screen this gives 360 px; the isWidth branch gives 540 px.
            popupWindow = new PopupWindow(view, ScreenUtils.getScreenWidth(context) / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            popupWindow = new PopupWindow(view, ScreenUtils.getScreenWidth(context) / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        ColorDrawable colorDrawable = new ColorDrawable(0);

        popupWindow.setBackgroundDrawable(colorDrawable);
        popupWindow.showAsDropDown(myView);
        // 获取popupwindow焦点
        popupWindow.setFocusable(true);
        // 设置popupwindow是否能响应外部点击事件
        popupWindow.setOutsideTouchable(true);

        // 为这个listView设置了ItemClick事件，响应listView中Item被点击时要做的事情
        LinearLayout downView = (LinearLayout) view.findViewById(R.id.mLayout);
        final ListView listView = (ListView) downView.findViewById(R.id.listView);
        final PopupWindowAdapter adapter = new PopupWindowAdapter(context, list);
        // Constant.selItem outlives this popup, so reopening with isSelect highlights the item
        // picked last time.
        if (isSelect) {
            adapter.setSelectedPosition(Constant.selItem, true);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Written before the broadcast because the intent carries no extras; this static
                // field is the only place the chosen index is kept.
                Constant.selItem = position;
                if (isWidth) {
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetChanged();
                }
                if (isSelect) {
                    adapter.setSelectedPosition(position, true);
                    adapter.notifyDataSetChanged();
                }
                // Sent with context.sendBroadcast, a global broadcast rather than one through
                // LocalBroadcastManager.
                context.sendBroadcast(new Intent("action_selPopupItem"));
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(downView, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
        popupWindow.update();
        // 点击窗口外部时关闭
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Outside touches close the popup and are consumed; all other events fall through.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();

                    return true;
                }
                return false;
            }
        });
    }
}
