/*
 * Shows a bottom popup of message-recipient groups and reports the user's pick as a broadcast. The
 * constructor decides which group entries appear from the stored role and a stored flag. Each tap
 * sends an intent whose action is the chosen group's name, then closes the popup. As in the search
 * menu, the menu key toggles the popup, here anchored at msgReceiverLayout.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblenix.eduapp.util.SharePreferenceUtil;

public class PupWindowSelectPerson {

    private TextView AllStudent,AllTeacher,MorePerson;
    private PopupWindow popupWindow;
    private Activity context;

    /**
     * Role 3 shows both teacher and student entries and labels the latter as all children. Role 4
     * hides teachers and labels it as the whole class. Role 5 hides teachers and shows the student
     * entry only when getYxtSmsT() returns 1. Other roles keep the layout defaults, and MorePerson
     * is never changed here.
     */
    public PupWindowSelectPerson(Activity context, SharePreferenceUtil shareP){

        this.context = context;

        View pupview = LayoutInflater.from(context).inflate(R.layout.pupwindow_selectperson, null);
        pupview.setFocusableInTouchMode(true);

        AllTeacher = (TextView)pupview.findViewById(R.id.AllTeacher);
        AllStudent = (TextView)pupview.findViewById(R.id.AllStudent);
        MorePerson = (TextView)pupview.findViewById(R.id.MorePerson);

        // Each view gets its own listener instance; they hold no state and dispatch on the clicked
        // view's id.
        AllTeacher.setOnClickListener(new ClickListener());
        AllStudent.setOnClickListener(new ClickListener());
        MorePerson.setOnClickListener(new ClickListener());

        if(shareP.getRole() == 3) {

            AllTeacher.setVisibility(View.VISIBLE);
            AllStudent.setVisibility(View.VISIBLE);
            AllStudent.setText("全体幼儿");
        }

        if(shareP.getRole() == 4) {

            AllTeacher.setVisibility(View.GONE);
            AllStudent.setVisibility(View.VISIBLE);
            AllStudent.setText("全班幼儿");
        }

        if(shareP.getRole() == 5) {

            AllTeacher.setVisibility(View.GONE);
            if(shareP.getYxtSmsT() == 1){
                AllStudent.setVisibility(View.VISIBLE);
            }else {
                AllStudent.setVisibility(View.GONE);
            }
        }

        //菜单键切换显示/隐藏
        pupview.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Menu key down opens or closes the popup; popupWindow is assigned below, so this
                // works only for key events after construction.
                if (event.getAction()==KeyEvent.ACTION_DOWN && keyCode==KeyEvent.KEYCODE_MENU) {
                    if (!popupWindow.isShowing()) {
                        popupWindow.showAtLocation((View) PupWindowSelectPerson.this.context.findViewById(R.id.msgReceiverLayout), Gravity.BOTTOM, 0, -2);
                    } else {
                        popupWindow.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });

        // The final true makes the popup focusable; the background drawable lets outside touches
        // dismiss it.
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
            // The broadcasts carry no extras, so receivers tell the groups apart only by the
            // action strings "AllTeacher", "AllStudent" and "MorePerson".
            switch (v.getId()){
                case R.id.AllTeacher:
                    context.sendBroadcast(new Intent("AllTeacher"));
                    popupWindow.dismiss();
                    break;
                case R.id.AllStudent:
                    context.sendBroadcast(new Intent("AllStudent"));
                    popupWindow.dismiss();
                    break;
                case R.id.MorePerson:
                    context.sendBroadcast(new Intent("MorePerson"));
                    popupWindow.dismiss();
                    break;
            }
        }
    }

}
