/*
 * Shows the user's profile page: avatar, name and school come from sp, and the contacts label
 * depends on the role. The ButterKnife binder wires eight rows to click, which opens the matching
 * screen. The profile row goes through myInfo, which picks a student or teacher screen by role and
 * waits for its result to reload the avatar and broadcast PERSONINFO_ACTION. onKeyDown times back
 * presses so the app exits only on a second press within two seconds. ButterKnife.bind in onCreate
 * must come before initView, which uses the bound views, and onDestroy unbinds them.
 */
package com.oblenix.eduapp.activity.revise;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.oblenix.eduapp.activity.AccountActivity;
import com.oblenix.eduapp.activity.BaseActivity;
import com.oblenix.eduapp.activity.BaseApplication;
import com.oblenix.eduapp.activity.CallCenterActivity;
import com.oblenix.eduapp.activity.ContactSecondActivity;
import com.oblenix.eduapp.activity.HelpActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.SettingCenterActivity;
import com.oblenix.eduapp.activity.StudentPersonalInfoActivity;
import com.oblenix.eduapp.activity.TeacherPersonalInfoActivity;
import com.oblenix.eduapp.application.ExitApplication;
import com.oblenix.eduapp.entity.revise.PayItem;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.StatusBarTranslucentUtil;
import com.oblenix.eduapp.util.net.revise.DataCallBack;
import com.oblenix.eduapp.util.net.revise.NetAPIManager;
import com.oblenix.eduapp.view.CircularImage;

public class ReviseMeActivity extends BaseActivity {
    
    @Bind(R.id.left) Button left;
    @Bind(R.id.right) Button right;
    @Bind(R.id.title) TextView title;
    
    
    //headpic
    @Bind(R.id.headpic) CircularImage headpic;
    @Bind(R.id.name) TextView name;
    @Bind(R.id.schoolName) TextView schoolName;
    @Bind(R.id.contacts) TextView contacts;
    
    //点击
    @Bind(R.id.personInfoLayout) LinearLayout personInfoLayout;//个人信息
    @Bind(R.id.accountLayout) LinearLayout accountLayout;//账号管理
    @Bind(R.id.cardLayout) LinearLayout cardLayout;//考勤卡
    @Bind(R.id.contactLayout) LinearLayout contactLayout;//通讯录
    @Bind(R.id.rechargeLayout) LinearLayout rechargeLayout;//缴费中心
    @Bind(R.id.kefuLayout) LinearLayout kefuLayout;//客服中心
    @Bind(R.id.helpLayout) LinearLayout helpLayout;//帮助反馈
    @Bind(R.id.settingLayout) LinearLayout settingLayout;//设置中心
    
    @Bind(R.id.titleBar)
	RelativeLayout titleBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.revise_activity_me);
		ButterKnife.bind(this);
		initView();
		initData();
		//将TitleBar嵌入到手机信号条
		StatusBarTranslucentUtil.setTitleBarToStatusBar(this,titleBar);
	}
    
    /**
     * 初始化View
     */
	public void initView() {
	  title.setText("我");
	  left.setVisibility(View.GONE);
	  right.setVisibility(View.GONE);
	  
      //加载头像
	  BaseApplication.displayPictureImage(headpic,sp.getImg());
	  name.setText(sp.getName());
	  schoolName.setText(sp.getSchName());
	  // Role 6 gets the teacher-contact label and every other role gets the general one; myInfo
	  // uses the same role value to choose its screen.
	  if(sp.getRole()==6){
		  contacts.setText("联系老师");
	  }else {
		  contacts.setText("联系人");
	  }
	}

	/**
	 * 初始化Data
	 */
    void initData() {
		
    }

	/**
	 * One method handles all eight rows; an ID outside the switch reaches default and does
	 * nothing.
	 */
	@OnClick({R.id.personInfoLayout, R.id.accountLayout, R.id.cardLayout, R.id.contactLayout,
		       R.id.rechargeLayout,R.id.kefuLayout,R.id.helpLayout,R.id.settingLayout})
	void click(View view) {
		switch (view.getId()) {
		case R.id.personInfoLayout://个人信息
			myInfo();
			break;
		case R.id.accountLayout://账号管理
			startActivity(new Intent(this,AccountActivity.class));
			break;
		case R.id.cardLayout://考勤卡
			Intent mMoreIntent = new Intent(context, AttendanceActivity.class);
			startActivity(mMoreIntent);
			break;
		case R.id.contactLayout://联系人(老师)
			startActivity(new Intent(this,ContactSecondActivity.class));
			break;
		case R.id.rechargeLayout://缴费中心
			startActivity(new Intent(this,ReviseParentPayActivity.class));
			break;
		case R.id.kefuLayout://客服中心
			startActivity(new Intent(this,CallCenterActivity.class));
			break;
		case R.id.helpLayout://帮助反馈
			startActivity(new Intent(this,HelpActivity.class));
			break;
		case R.id.settingLayout://设置中心 
			startActivity(new Intent(this,SettingCenterActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 个人信息
	 */
	public void myInfo() {
		// The two checks are separate ifs, but their roles do not overlap. Role 6 opens the
		// student screen, 3, 4 or 5 opens the teacher screen, and any other role opens nothing.
		// Both use request code 1, which onActivityResult checks.
		if (sp.getRole() == 6) {
			Intent stuIntent = new Intent(this,
					StudentPersonalInfoActivity.class);
			startActivityForResult(stuIntent, 1);
		}
		if (sp.getRole() == 3
				|| sp.getRole() == 4
				|| sp.getRole() == 5) {
			Intent teaIntent = new Intent(context,
					TeacherPersonalInfoActivity.class);
			startActivityForResult(teaIntent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request code 1 reloads the avatar from sp and sends the
		// PERSONINFO_ACTION broadcast; other results just go to super.
		if (resultCode == RESULT_OK && requestCode == 1) {
			BaseApplication.displayPictureImage(headpic, sp.getImg());
			Intent intent = new Intent(Constant.PERSONINFO_ACTION);
			sendBroadcast(intent);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//家长获取缴费项目
	private void getPayItem() {
		// The school and user GUIDs are joined with a slash and passed as param; for example, S
		// and U give "S/U" after "MallInfo/GetCanPayForFees/".
		String param = sp.getSchGuid() + "/" + sp.getGuid();
		NetAPIManager.requestReturnStrGet(context,"MallInfo/GetCanPayForFees/",param,
	        		new DataCallBack() {
				@Override
				public void processData(int paramInt, String paramT, Object param) {
					// Only a result code of 1 with non-null data is parsed into PayItem objects.
					if (1 == paramInt && null != param) {
						JSON.parseArray((String) param, PayItem.class);
					}
					
				}
			});

		    }
    
    	private long mExitTime;     
    	  
	    @Override  
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        /** 处理返回按钮 */  
	    	boolean press = true;  
	        if (keyCode == KeyEvent.KEYCODE_BACK)   
	        {         
	        	// mExitTime starts at 0, so the first press shows the hint. Example: a press at
	        	// 10000 ms records 10000. A press at 11500 is 1500 ms later, not over 2000, so the
	        	// app exits. A press at 12500 instead would be 2500 ms later and would only show
	        	// the hint again.
	        	if ((System.currentTimeMillis() - mExitTime) > 2000) {  
	                 Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();      
	                 mExitTime = System.currentTimeMillis();     
	                 } else   
	                 {        
	                	 // Before exiting, shared static flags are set, sp.setIsStart(true) is
	                	 // stored, and then ExitApplication ends the app.
	                	 Constant.receiveMsgFlag = 0;
						 Constant.isExit = 1;
						 sp.setIsStart(true);
						 // 系统退出
						 ExitApplication.getInstance().exit();
	          }    
	        }  
	        else {  
	            press = super.onKeyDown(keyCode, event);  
	          }  
	          // Back presses return true in both branches, so the key never reaches the default
	          // handling that finishes the activity; other keys return super's result.
	          return press;   
	    	}  
	    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinding after super.onDestroy nulls the view fields that bind filled in.
		ButterKnife.unbind(this);
	}
	
 
}
