/*
 * Form for adding a teacher to the school's contact list. Two threads fetch the department and
 * role lists in parallel. parseData fills the matching list and name array and then signals the
 * handler, which binds each spinner and records the guid of the chosen entry. Save validates the
 * name and phone, then posts the record. The reply is read as success, or as a failure with an
 * optional server message. A destroyed flag, set in onDestroy, makes the handler drop messages
 * from threads that finish after the screen is gone.
 */
package com.oblenix.eduapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.VerifyStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增老师通讯录
 */
public class ContactTeacherAddActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_back,btn_save;
	private EditText Name,Tel;
	private Spinner departSpinner,roleSpinner;  //部门选择，角色选择
	
	private SharePreferenceUtil sp;
	private List<Map<String, Object>> departList=new ArrayList<Map<String,Object>>();  //部门列表
	private List<Map<String, Object>> roleList=new ArrayList<Map<String,Object>>();  //角色列表
	/**
	 * Each name array has one slot per fetched entry and lines up by index with its list, so
	 * spinner position i maps to list entry i.
	 */
	private String[] departArray,roleArray;  //部门列表、角色列表
	/**
	 * Stay null until the spinners report a selection; teaInfoData sends whatever value they hold.
	 */
	private String departGuid,roleGuid;  //部门guid，角色guid
	/**
	 * Written by the save thread before it sends SAVE_TEASTATE_ERR, read and reset by the handler.
	 */
	private String addErrMsg;  //新增教师失败信息
	private boolean destroyed;  //界面已销毁

	private static final int GET_DEPART_OK=101;
	private static final int GET_DEPART_ERR=102;
	private static final int GET_ROLE_OK=103;
	private static final int GET_ROLE_ERR=104;
	private static final int SAVE_TEASTATE_OK=105;
	private static final int SAVE_TEASTATE_ERR=106;

	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Threads may still finish after onDestroy, so any message that arrives then is
			// ignored instead of touching released views.
			if (destroyed) {
				return;
			}
			switch (msg.what) {
				case GET_DEPART_OK:  //部门列表加载成功
					ArrayAdapter<String> departAdapter =new ArrayAdapter<String>(context,
							R.layout.simple_spinner_item, android.R.id.text1, departArray);
					departSpinner.setAdapter(departAdapter);
					// The listener fires for the spinner's initial selection too, so departGuid is
					// set to the first department without the user touching it.
					departSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view,
									int position, long id) {
								departGuid=departList.get(position).get("guid").toString();
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
					break;
				case GET_DEPART_ERR:  //部门列表加载失败
					showToast("部门加载失败");
					break;
				case GET_ROLE_OK:  //角色列表加载成功
					ArrayAdapter<String> roleAdapter =new ArrayAdapter<String>(context,
							R.layout.simple_spinner_item, android.R.id.text1, roleArray);
					roleSpinner.setAdapter(roleAdapter);
					roleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view,
									int position, long id) {
								roleGuid=roleList.get(position).get("guid").toString();
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
					break;
				case GET_ROLE_ERR:   //角色列表加载失败
					showToast("角色加载失败");
					break;
				case SAVE_TEASTATE_OK: //新增教师成功
					// Only the text fields are cleared after success; the spinner choices stay, so
					// another teacher can be entered in the same department and role.
					Name.setText("");
					Tel.setText("");
					showToast("新增成功");
					break;
				case SAVE_TEASTATE_ERR: //新增教师失败
					// A server message, if one was parsed, is shown after the generic prefix; it
					// is then reset so a later failure without a message falls back to the generic
					// text.
					if (addErrMsg != null && addErrMsg.length()>0) {
						showToast("新增失败，"+addErrMsg);
					}else {
						showToast("新增失败，请稍后重试");
					}
					addErrMsg="";
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_teacher_add);
		initView();
		initData();
	}
	
	/**
	 * 初始化view
	 */
	public void initView(){
		btn_back=(Button) findViewById(R.id.Back);
		btn_save=(Button) findViewById(R.id.Save);
		Name=(EditText) findViewById(R.id.name);
		Tel=(EditText) findViewById(R.id.Tel);
		departSpinner=(Spinner) findViewById(R.id.departSp);
		roleSpinner=(Spinner) findViewById(R.id.roleSp);
		
		btn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
	}
	
	
	/**
	 * 初始化data
	 */
	public void initData(){
		// sp must be set before the threads start, because their URLs read the school guid from
		// it.
		sp=this.getSharePreferenceUtil();
		if (NetWorkUtil.isNetworkAvailable(context)) {
			new Thread(getSchDepartRunnable).start();  
			new Thread(getSchRoleRunnable).start();  
		} else {
			showToast("网络无连接");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.Back:
				finish();
				break;
			case R.id.Save:  //保存
				if (NetWorkUtil.isNetworkAvailable(context)) {
					String name=Name.getText().toString();
					String tel=Tel.getText().toString();
					if (name==null || name.length()<=0) {
						showToast("姓名不为空");
					} else {
						if (tel==null || tel.length()<=0) {
							new Thread(saveTeaInfoRunnable).start();
						}else{
							if (VerifyStringUtil.isPhoneNum(tel)) {  //手机号码合法
								new Thread(saveTeaInfoRunnable).start();
							} else {
								showToast("手机号码不合法");
							}
						}
					}
				} else {
					showToast("网络无连接");
				}
				break;
		}
	}

	/**
	 * 解析部门列表、角色列表
	 * @param result
	 * @param flag 0部门列表，1角色列表
	 */
	public void parseData(String result,int flag) {
		// flag 0 fills the department list and array; any other flag fills the role list. For
		// example, flag 1 with three elements sizes roleArray to 3, appends three maps to roleList
		// and sends GET_ROLE_OK, while an empty array sends nothing.
		try {
			JSONArray array = new JSONArray(result);
			if (array.length() > 0) {
				if (flag==0) {
					departArray=new String[array.length()];
				}else {
					roleArray=new String[array.length()];
				}
				for (int i = 0; i < array.length(); i++) {
					JSONObject job = new JSONObject(array.getString(i));

					Map<String, Object> map=new HashMap<String, Object>();
					map.put("guid", job.getString("guid") );
					map.put("name", job.getString("name") );
					if (flag==0) {
						departList.add(map);
						departArray[i]=job.getString("name");
					}else {
						roleList.add(map);
						roleArray[i]=job.getString("name");
					}
				}
				if (flag==0) {
					handler.sendEmptyMessage(GET_DEPART_OK);
				}else {
					handler.sendEmptyMessage(GET_ROLE_OK);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (flag==0) {
				handler.sendEmptyMessage(GET_DEPART_ERR);
			}else {
				handler.sendEmptyMessage(GET_ROLE_ERR);
			}
		}
	}
	
	/**
	 * 获取学校部门列表
	 */
	Runnable getSchDepartRunnable = new Runnable() {
		@Override
		public void run() {
			// 地址：/ClassInfo/GetDepartList/{schGuid}
			String url = DataConstant.HttpUrl + "ClassInfo/GetDepartList/" + sp.getSchGuid();
			String result = NetworkTool.getContent(url);
			System.out.println("url：" + url);
			System.out.println("学校教职工部门：" + result);
			// A null result or "NetWorkErr" sends the ERR code, so a toast is shown.
			if (result != null && !result.contains("NetWorkErr")) {
				parseData(result,0);
			} else {
				handler.sendEmptyMessage(GET_DEPART_ERR);
			}
		}
	};
	
	/**
	 * 获取学校角色列表
	 */
	Runnable getSchRoleRunnable = new Runnable() {
		@Override
		public void run() {
			// 地址：/ClassInfo/GetRoleList/{schGuid}
			String url = DataConstant.HttpUrl + "ClassInfo/GetRoleList/" + sp.getSchGuid();
			String result = NetworkTool.getContent(url);
			System.out.println("url：" + url);
			System.out.println("学校教职工角色：" + result);
			// The role request follows the department request's rules, using flag 1 and the role
			// message codes.
			if (result != null && !result.contains("NetWorkErr")) {
				parseData(result,1);
			} else {
				handler.sendEmptyMessage(GET_ROLE_ERR);
			}
		}
	};
	
	/**
	 * 新增老师通讯录的线程
	 */
	Runnable saveTeaInfoRunnable=new Runnable() {
		@Override
		public void run() {
			String url = DataConstant.HttpUrl + "HomeInfo/SaveTeaInfo";
			String result=NetworkTool.postDataClient(url, teaInfoData());
			System.out.println("保存result:"+result);
			// A null or empty response is a failure with no server message.
			if (result != null && result.length()>0) {
				if (result.contains("true")) {
					handler.sendEmptyMessage(SAVE_TEASTATE_OK);
				} else {
					// A reply containing "{" is parsed for its "msg" field; if parsing fails,
					// addErrMsg keeps its previous value, so the handler shows the generic text.
					// Both branches send SAVE_TEASTATE_ERR.
					if (result.contains("{")) {  //带文字描述
						try {
							JSONObject job=new JSONObject(result);
							addErrMsg=job.getString("msg");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessage(SAVE_TEASTATE_ERR);
					}else {
						handler.sendEmptyMessage(SAVE_TEASTATE_ERR);
					}
				}
			} else {
				handler.sendEmptyMessage(SAVE_TEASTATE_ERR);
			}
		}
	};

	/**
	 * 新增老师通讯录，增加老师的上传给服务器的json数据
	 * @return
	 */
	public String teaInfoData() {
		JSONObject job = new JSONObject();
		try {
			job.put("guid", "00000000-0000-0000-0000-000000000000");
			job.put("name", Name.getText().toString());
			job.put("tel", Tel.getText().toString());
			// If a spinner never reported a selection, the guid is null and org.json's put drops
			// that key from the body.
			job.put("depGuid", departGuid);
			job.put("roleGuid", roleGuid);
			
			job.put("userGuid", sp.getGuid());
			job.put("userName", sp.getName());
			job.put("schGuid", sp.getSchGuid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return String.valueOf(job);
	}
	
	@Override
	protected void onDestroy() {
		// The flag is set first, so messages sent by still-running threads after the queue is
		// cleared are also dropped by the handler.
		destroyed=true;
		handler.removeCallbacksAndMessages(null);
		handler.removeCallbacks(getSchDepartRunnable);
		handler.removeCallbacks(getSchRoleRunnable);
		handler.removeCallbacks(saveTeaInfoRunnable);
		super.onDestroy();
	}
}
