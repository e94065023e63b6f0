/*
 * Shows a small popup of copy and delete actions next to a list row and routes the tapped action
 * to the rest of the app. Each constructor stores one record object plus the row view and its list
 * position, then calls init(), so at most one record field is non-null per instance and every
 * if-else chain below picks its branch by that field. init() inflates and shows the popup, decides
 * which buttons appear for the record kind, and wires both buttons. Delete on sessions, messages,
 * accounts and teachers goes out as a local broadcast carrying the position, while growth records,
 * guide reviews, activities, tips, notices and homework are posted as EventBus events.
 */
package com.oblenix.eduapp.util.revise;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.LoginAccount;
import com.oblenix.eduapp.entity.revise.ActiviesQuwei;
import com.oblenix.eduapp.entity.revise.GrowRecord;
import com.oblenix.eduapp.entity.revise.HomeGuideReview;
import com.oblenix.eduapp.entity.revise.HomeWork;
import com.oblenix.eduapp.entity.revise.Message;
import com.oblenix.eduapp.entity.revise.Msg;
import com.oblenix.eduapp.entity.revise.Notice;
import com.oblenix.eduapp.entity.revise.Session;
import com.oblenix.eduapp.entity.revise.Teacher;
import com.oblenix.eduapp.entity.revise.Tip;
import com.oblenix.eduapp.util.ScreenUtils;

import de.greenrobot.event.EventBus;

public class PopupWindowMsgUtils {

    private Context context;
    /**
     * view is the inflated popup layout, downview its mLayout container holding the buttons, and
     * convertView the row the popup is anchored to.
     */
    private View view, downview, convertView;
    /**
     * Public so callers can dismiss the popup themselves; init() replaces it each time it runs.
     */
    public PopupWindow popupWindow = null;
    /**
     * Only the record passed to the constructor is set; the rest stay null and act as the type tag
     * that init() and the click handlers test in a fixed order.
     */
    private Session entity;
    private Message msg;
    private Msg.RowsBean rowsBean;
    private LoginAccount account;
    private Teacher teacher;
    GrowRecord growRecord;
    ActiviesQuwei activiesQuwei;
    private Tip tip;
    private Notice notice;
    HomeWork homeWork;
    HomeGuideReview homeGuideReview;
    /**
     * Attached as the "position" extra to the delete broadcasts.
     */
    private int position;

    /**
     * The constructors differ only in which record field they fill; each ends in init(), so
     * building an instance already puts the popup on screen.
     */
    public PopupWindowMsgUtils(Context context, View convertView, Session entity, int position) {
        this.context = context;
        this.convertView = convertView;
        this.entity = entity;
        this.position = position;
        init();
    }
    public PopupWindowMsgUtils(Context context, View convertView, Msg.RowsBean rowsBean, int position) {
        this.context = context;
        this.convertView = convertView;
        this.rowsBean = rowsBean;
        this.position = position;
        init();
    }
    public PopupWindowMsgUtils(Context context, View convertView, Message msg, int position) {
        this.context = context;
        this.convertView = convertView;
        this.msg = msg;
        this.position = position;
        init();
    }
    public PopupWindowMsgUtils(Context context, View convertView, LoginAccount account, int position) {
        this.context = context;
        this.convertView = convertView;
        this.account = account;
        this.position = position;
        init();
    }
    public PopupWindowMsgUtils(Context context, View convertView, Teacher teacher, int position) {
        this.context = context;
        this.convertView = convertView;
        this.teacher = teacher;
        this.position = position;
        init();
    }
    public PopupWindowMsgUtils(Context context, View convertView, GrowRecord growRecord, int position) {
        this.context = context;
        this.convertView = convertView;
        this.growRecord = growRecord;
        this.position = position;
        init();
    }
    public PopupWindowMsgUtils(Context context, View convertView, Tip tip, int position) {
        this.context = context;
        this.convertView = convertView;
        this.tip = tip;
        this.position = position;
        init();
    }
    public PopupWindowMsgUtils(Context context, View convertView, Notice notice, int position) {
        this.context = context;
        this.convertView = convertView;
        this.notice = notice;
        this.position = position;
        init();
    }
    public PopupWindowMsgUtils(Context context, View convertView, HomeWork homeWork, int position) {
        this.context = context;
        this.convertView = convertView;
        this.homeWork = homeWork;
        this.position = position;
        init();
    }
    public PopupWindowMsgUtils(Context context, View convertView, HomeGuideReview homeGuideReview, int position) {
        this.context = context;
        this.convertView = convertView;
        this.homeGuideReview = homeGuideReview;
        this.position = position;
        init();
    }

    public PopupWindowMsgUtils(Context context, View convertView, ActiviesQuwei activiesQuwei, int position) {
        this.context = context;
        this.convertView = convertView;
        this.activiesQuwei = activiesQuwei;
        this.position = position;
        init();
    }

    public void init() {

        // Inflated without a parent, so the layout root's own params are not applied; the popup
        // gives itself a wrap-content size below.
        view = LayoutInflater.from(context).inflate(R.layout.popup_msg, null);
        downview = (LinearLayout) view.findViewById(R.id.mLayout);

        // Only non-null when init() runs again on the same instance; the earlier popup is closed
        // first so it does not stay on screen after being replaced.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // The last argument makes the popup focusable from creation, so it takes input while
        // shown.
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // Transparent background (color 0). The popup then drops below convertView, shifted right
        // by a third of the screen width and up 100 px: on a 1080 px wide screen it starts 360 px
        // right of the row's left edge.
        ColorDrawable colorDrawable = new ColorDrawable(0);

        // 设置PopupWindow弹出窗体的背景
        popupWindow.setBackgroundDrawable(colorDrawable);
        // 设置popuwindow显示位置
        popupWindow.showAsDropDown(convertView, ScreenUtils.getScreenWidth(context) / 3, -100);
        // 获取popupwindow焦点
        popupWindow.setFocusable(true);
        // 设置popupwindow是否能响应外部点击事件
        popupWindow.setOutsideTouchable(true);

        // Both buttons start with the visibility the layout declares, which is what growth records
        // and guide reviews get, since the chain below has no branch for them.
        TextView copyTV = (TextView) downview.findViewById(R.id.copyTV);
        TextView delTV = (TextView) downview.findViewById(R.id.delTV);
        // First non-null field wins. Sessions offer copy only when their content is non-empty;
        // messages, accounts, teachers and rows hide copy; activities hide delete; tips, notices
        // and homework relabel copy to "编辑" (edit) and show it.
        if (entity != null) {
            if (entity.getContent() != null && entity.getContent().length() > 0) {
                copyTV.setVisibility(View.VISIBLE);
            } else {
                copyTV.setVisibility(View.GONE);
            }
        } else if (msg != null) {
            copyTV.setVisibility(View.GONE);
        } else if (account != null) {
            copyTV.setVisibility(View.GONE);
        } else if (teacher != null) {
            copyTV.setVisibility(View.GONE);
        } else if (activiesQuwei != null) {
            delTV.setVisibility(View.GONE);
        }else if(tip != null){
            copyTV.setText("编辑");
            copyTV.setVisibility(View.VISIBLE);
        }else if(notice != null){
            copyTV.setText("编辑");
            copyTV.setVisibility(View.VISIBLE);
        }else if(homeWork != null){
            copyTV.setText("编辑");
            copyTV.setVisibility(View.VISIBLE);
        }  else if (rowsBean != null) {
            copyTV.setVisibility(View.GONE);
        }
        // 点击窗口外部时关闭
        popupWindow.setTouchInterceptor(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // ACTION_OUTSIDE is consumed after dismissing; every other event returns false so
                // the popup handles it normally.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        // Copy button: puts the content of sessions, growth records, activities and guide reviews
        // on the clipboard; for tips, notices and homework the same button means edit.
        copyTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the text-only android.text ClipboardManager; setText replaces whatever
                // was on the clipboard.
                ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (entity != null) {
                    clip.setText(entity.getContent());
                } else if (growRecord != null) {
                    clip.setText(growRecord.content);
                } else if (activiesQuwei != null) {
                    clip.setText(activiesQuwei.getContent());
                }
                else if(homeGuideReview!=null)
                    clip.setText(homeGuideReview.content);
                else if(tip != null){
                    // type 100 marks the posted object as an edit request; delete posts the same
                    // object with 200, so subscribers must tell the two apart by this field.
                    tip.type=100;
                    EventBus.getDefault().post(tip);
                    popupWindow.dismiss();
                } else if(notice!=null){
                    notice.type=100;
                    EventBus.getDefault().post(notice);
                    popupWindow.dismiss();
                }
                else if(homeWork!=null){
                    homeWork.type=100;
                    EventBus.getDefault().post(homeWork);
                    popupWindow.dismiss();
                }
                // Runs after every branch, including kinds with no copy action, so a click always
                // closes the popup.
                popupWindow.dismiss();
            }
        });
        // Delete button: sessions, messages, accounts and teachers become named local broadcast
        // intents; the other kinds are posted on EventBus instead.
        delTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                if (entity != null) {
                    intent = new Intent("ACTION_DEL_SESSION");
                    intent.putExtra("session", entity);
                } else if (msg != null) {
                    intent = new Intent("ACTION_DEL_MSG");
                    intent.putExtra("message", msg);
                } else if (account != null) {
                    intent = new Intent("ACTION_DEL_ACCOUNT");
                    intent.putExtra("account", account);
                } else if (teacher != null) {
                    intent = new Intent("ACTION_DEL_TEACHER");
                    intent.putExtra("teacher", teacher);
                } else if (activiesQuwei != null) {
                    // No return here, so control reaches the null-intent check below, which
                    // dismisses again and returns without broadcasting.
                    EventBus.getDefault().post(activiesQuwei);
                    popupWindow.dismiss();
                } else if (growRecord != null) {
                    EventBus.getDefault().post(growRecord);
                    popupWindow.dismiss();
                    return;
                }
                else if(homeGuideReview!=null)
                {
                    EventBus.getDefault().post(homeGuideReview);
                    popupWindow.dismiss();
                    return;
                } else if(tip != null){
                    // 200 flags delete, as opposed to the 100 set by the edit path.
                    tip.type=200;
                    EventBus.getDefault().post(tip);
                    popupWindow.dismiss();
                    return;
                }else if(notice!=null){
                    notice.type=200;
                    EventBus.getDefault().post(notice);
                    popupWindow.dismiss();
                    return;
                }
                else if(homeWork!=null){
                    homeWork.type=200;
                    EventBus.getDefault().post(homeWork);
                    popupWindow.dismiss();
                    return;
                }
                // Reached when no branch built an intent, for example for a Msg.RowsBean or after
                // the activity post; nothing is broadcast.
                if (intent == null) {
                    popupWindow.dismiss();
                    return;
                }
                // Sent through LocalBroadcastManager, so only receivers registered with it in this
                // process get the intent; the position tells them which row was acted on.
                intent.putExtra("position", position);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                popupWindow.dismiss();
            }
        });
    }
}
