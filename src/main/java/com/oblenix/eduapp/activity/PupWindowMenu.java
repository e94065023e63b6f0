/*
 * Builds a full-width bottom popup search form and, on confirm, broadcasts a "search_action"
 * intent carrying whichever filters were filled in. The constructor finds the form views and picks
 * which sections show from the type argument. It then wires the OK listener and a menu-key toggle,
 * and creates the popup last. Confirming needs a network connection. With one, it dismisses the
 * popup, sends the broadcast and resets the form for next time; without one, it only shows a
 * toast.
 */
package com.oblenix.eduapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.ToastUtil;

public class PupWindowMenu {

    private EditText contentText,dayText;   //条件
    private RadioButton immediateBtn,orderBtn;  //发送方式
    private LinearLayout isReserveLayout,contentLayout; //是否预约布局、内容布局
    private Button okBtn;   //确定按钮
    private PopupWindow popupWindow;
    private Activity context;

    /**
     * type 0 shows both the reserve choice and the content section, 1 shows content only, and 2
     * hides both; any other value leaves the layout's own visibility untouched.
     */
    public PupWindowMenu(Activity context, int type){

        this.context = context;

        View pupview = LayoutInflater.from(context).inflate(R.layout.pupwindow_menu, null);
        // Lets the root view take focus so its key listener gets the menu key while the popup is
        // open.
        pupview.setFocusableInTouchMode(true);

        contentText = (EditText)pupview.findViewById(R.id.content);
        dayText = (EditText)pupview.findViewById(R.id.days);

        contentLayout = (LinearLayout)pupview.findViewById(R.id.contentLayout);
        isReserveLayout = (LinearLayout)pupview.findViewById(R.id.isReserveLayout);

        immediateBtn = (RadioButton)pupview.findViewById(R.id.immediateBtn);
        orderBtn = (RadioButton)pupview.findViewById(R.id.orderBtn);

        okBtn = (Button)pupview.findViewById(R.id.OK);

        if(type==0){
            isReserveLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
        }else if (type==1){
            isReserveLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }else if (type==2){
            contentLayout.setVisibility(View.GONE);
            isReserveLayout.setVisibility(View.GONE);
        }

        okBtn.setOnClickListener(new ClickListener());

        //菜单键切换显示/隐藏
        pupview.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Menu key down shows the popup at the bottom of the activity's id_menu view, or
                // dismisses it if it is already showing. This reads popupWindow, which is only
                // assigned further down in this constructor, so it relies on key events arriving
                // after construction. Returning true consumes the key; other keys pass on.
                if (event.getAction()==KeyEvent.ACTION_DOWN && keyCode==KeyEvent.KEYCODE_MENU) {
                    if (!popupWindow.isShowing()) {
                        popupWindow.showAtLocation((View) PupWindowMenu.this.context.findViewById(R.id.id_menu), Gravity.BOTTOM, 0, -2);
                    } else {
                        popupWindow.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });

        // The final true makes the popup focusable; the background drawable set next lets the
        // outside-touch setting below dismiss it.
        popupWindow = new PopupWindow(pupview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.AnimationPreview);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);

        // 设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);

    }

    public PopupWindow getPopupWindow(){
        return popupWindow;
    }

    public class ClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.OK:
                    // Without a network the popup stays open and the typed text is kept, so the
                    // user can just retry.
                    if(NetWorkUtil.isNetworkAvailable(context)){
                        popupWindow.dismiss();
                        Intent intent = new Intent("search_action");
                        // Empty fields are left out of the intent, not sent as empty values, so a
                        // receiver must read a missing extra as no filter; e.g. only days "7"
                        // entered gives day=7 plus isReserve.
                        if(contentText.getText().toString().length()!=0)
                            intent.putExtra("content",contentText.getText().toString());
                        if(dayText.getText().toString().length()!=0)
                            intent.putExtra("day",Integer.parseInt(dayText.getText().toString()));
                        // isReserve is 0 for immediate and 1 for ordered. The ordered check runs
                        // second, so it wins if both are checked, and the extra is absent if
                        // neither is.
                        if(immediateBtn.isChecked())
                            intent.putExtra("isReserve",0);
                        if(orderBtn.isChecked())
                            intent.putExtra("isReserve",1);
                        context.sendBroadcast(intent);
                        // Resets the form so the next opening starts empty with immediate sending
                        // preselected.
                        contentText.setText("");
                        dayText.setText("");
                        immediateBtn.setChecked(true);
                        orderBtn.setChecked(false);
                    }else{
                        ToastUtil.showToast(context,"网络无连接");
                    }
                    break;
            }
        }
    }

}
