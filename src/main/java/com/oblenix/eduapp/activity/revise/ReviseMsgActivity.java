/*
 * Shows a message screen with received and sent tabs, swapping MessageFragment and
 * MessageSendFragment inside the content frame. A role read from the saveUser preferences decides
 * whether the sent tab exists: role 6 hides the send button and builds only the received fragment.
 * Tab clicks restyle both buttons, then hide one fragment and add or show the other, so each
 * fragment keeps its state.
 */
package com.oblenix.eduapp.activity.revise;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.fragment.MessageFragment;
import com.oblenix.eduapp.fragment.MessageSendFragment;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.StatusBarTranslucentUtil;

public class ReviseMsgActivity extends FragmentActivity {
  private SharePreferenceUtil sp=null;
    @Bind(R.id.left)
    Button left;
    @Bind(R.id.receiveMsgBtn)
    Button receiveMsgBtn;
    @Bind(R.id.sendMsgBtn)
    Button sendMsgBtn;
    @Bind(R.id.titleBar)
    RelativeLayout titleBar;
    @Bind(R.id.content)
    FrameLayout content;
    @Bind(R.id.titleLayout)
    LinearLayout titleLayout;
    private MessageFragment messageFragment;
    private MessageSendFragment messageSendFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_revise_msg);
      ButterKnife.bind(this);
      sp=new SharePreferenceUtil(this, "saveUser");
      sp.getisFirst();
      initView();
      initData();
      StatusBarTranslucentUtil.setTitleBarToStatusBar(this,titleBar);//使状态栏透明与titleBar融为一体
    }

  private void initView() {
      // For role 6 the tab strip is reduced to a plain, white, non-clickable receive label, so
      // only the received list can be reached.
      if (sp.getRole() == 6) {
        sendMsgBtn.setVisibility(View.GONE);
        titleLayout.setBackground(null);
        receiveMsgBtn.setTextColor(getResources().getColor(R.color.white));
        receiveMsgBtn.setClickable(false);
      }
  }

  private void initData() {
      messageFragment = new MessageFragment();
      if (sp.getRole() != 6) {
        messageSendFragment = new MessageSendFragment();
       }
      // replace adds messageFragment first, so later isAdded checks on it return true.
      getSupportFragmentManager().beginTransaction().replace(R.id.content,messageFragment).commit();

    }

  @OnClick({R.id.left, R.id.receiveMsgBtn, R.id.sendMsgBtn})
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.left:
        onBackPressed();
        break;
      case R.id.receiveMsgBtn:
        receiveMsgBtn.setTextColor(getResources().getColor(R.color.title_bar));
        receiveMsgBtn.setBackground(null);
        sendMsgBtn.setTextColor(getResources().getColor(R.color.white));
        sendMsgBtn.setBackground(getResources().getDrawable(R.drawable.msg_receive_send_right));
        if (null == messageFragment) {
          messageFragment = new MessageFragment();
        }
        // Because initData already added messageFragment, the usual path is the show branch; it
        // runs only once messageSendFragment exists, since that fragment is the one hidden.
        if (!messageFragment.isAdded()) {
          getSupportFragmentManager().beginTransaction().hide(messageSendFragment).add(R.id.content,messageFragment).commit();
        } else {
          if(null != messageSendFragment){
            getSupportFragmentManager().beginTransaction().hide(messageSendFragment).show(messageFragment).commit();
          }
        }
        break;
      case R.id.sendMsgBtn:
        receiveMsgBtn.setTextColor(getResources().getColor(R.color.white));
        receiveMsgBtn.setBackground(getResources().getDrawable(R.drawable.msg_receive_send_left));
        sendMsgBtn.setTextColor(getResources().getColor(R.color.title_bar));
        sendMsgBtn.setBackground(null);
        if (null == messageSendFragment) {
          messageSendFragment = new MessageSendFragment();
        }
        // The first send click adds the send fragment over the hidden received one; later clicks
        // only toggle visibility.
        if (!messageSendFragment.isAdded()) {
          getSupportFragmentManager().beginTransaction().hide(messageFragment).add(R.id.content,messageSendFragment).commit();
        } else {
          getSupportFragmentManager().beginTransaction().hide(messageFragment).show(messageSendFragment).commit();
        }
        break;
    }
  }
}
