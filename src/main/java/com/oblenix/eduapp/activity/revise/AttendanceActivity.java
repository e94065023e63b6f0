/*
 * Shows an attendance menu with two entries whose labels, icon and targets depend on the user's
 * role from sp. onCreate inflates the layout and binds the views, and only then calls initView,
 * which reads the bound fields. onViewClicked serves the back button and both entries. It builds
 * an Intent for each case and starts it only when one was built.
 */
package com.oblenix.eduapp.activity.revise;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.oblenix.eduapp.activity.BaseActivity;
import com.oblenix.eduapp.activity.ContactSendMsgActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.TransfeRecordActivity_Admin;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.view.CircularImage;

public class AttendanceActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        ButterKnife.bind(this);
        initView();
    }
    private void initView() {
        title.setText("考勤");
        right.setVisibility(View.GONE);
        // Role 6 relabels both entries and swaps the second entry's icon. Roles 4 and 5 relabel
        // only the second entry. Every other role keeps the texts and icon set in the layout.
        if (sp.getRole()== 6) {
            myRecordTv.setText("刷卡记录");
            allRecordTv.setText("请假");
            allRecordIv.setImageResource(R.drawable.ask_leave);
        }else if(sp.getRole() == 4||sp.getRole() == 5){
            allRecordTv.setText("学生出勤");
        }
    }
    @OnClick({R.id.left, R.id.myRecordLayout, R.id.allRecordLayout})
    public void onViewClicked(View view) {
        Intent intent=null;
        switch (view.getId()) {
            case R.id.left:
                // Back leaves intent null, so the null check below starts nothing.
                onBackPressed();
                break;
            case R.id.myRecordLayout:
                intent= new Intent(AttendanceActivity.this,ReviseTransfeRecordActivityParents.class);
                break;
            case R.id.allRecordLayout:
                // For role 6 the second entry opens the message composer preset with the leave
                // flag and recipient type 6. Other roles, for example role 4, open the record list
                // in TransfeRecordActivity_Admin instead.
                if (sp.getRole() == 6) {
                    //跳转到发送消息的界面
                    intent = new Intent(context, ContactSendMsgActivity.class);
                    intent.putExtra("flag","leave");
                    intent.putExtra("reciveObj",6);
                    intent.putExtra("personGuid", "00000000-0000-0000-0000-000000000000");
                    intent.putExtra(Constant.CONTACT_SENDMSG, "班主任");
                }else {
                    intent=new Intent(AttendanceActivity.this,TransfeRecordActivity_Admin.class);
                }
                break;
        }
        if (null!=intent) {
            startActivity(intent);
        }
    }
    /**
     * These bound fields stay non-private because the binder class assigns them directly from the
     * same package.
     */
    @Bind(R.id.myRecordLayout)
    LinearLayout myRecordLayout;
    @Bind(R.id.allRecordIv)
    CircularImage allRecordIv;
    @Bind(R.id.allRecordTv)
    TextView allRecordTv;
    @Bind(R.id.allRecordLayout)
    LinearLayout allRecordLayout;
    @Bind(R.id.left)
    Button left;
    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.right)
    Button right;
    @Bind(R.id.myRecordTv)
    TextView myRecordTv;
}
