/*
 * Shows and edits one staff member's record. The person's guid and name come from the launching
 * intent, the record is fetched on a background thread, and the result reaches the handler as a
 * message code. Only after the record parses does the handler start the department and role list
 * requests, so infoMap is already filled when those lists arrive and pick each spinner's starting
 * item. Saving posts the edited fields as JSON. Tapping the leave button sends a separate quit
 * request that closes the screen on success. Each network call runs on its own thread and reports
 * back through the handler.
 */
package com.oblenix.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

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

//教师信息或者离职设置
public class ContactTeacherEditActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Result codes sent from the worker threads to the handler, one OK/ERR pair per request:
	 * teacher record, department list, role list, leave setting and save.
	 */
	private static final int GET_TEAINFO_OK = 101;
	private static final int GET_TEAINFO_ERR = 102;
	private static final int GET_DEPART_OK = 103;
	private static final int GET_DEPART_ERR = 104;
	private static final int GET_ROLE_OK = 105;
	private static final int GET_ROLE_ERR= 106;
	private static final int UPDATE_TEASTATE_OK = 107;
	private static final int UPDATE_TEASTATE_ERR = 108;
	private static final int UPDATE_TEAINFO_OK = 109;
	private static final int UPDATE_TEAINFO_ERR = 110;
	
	private Button btn_back;
	private Button btn_save;
	private TextView Title;
	private EditText Name;
	private EditText Tel;
	private Spinner departSpinner;
	private Spinner roleSpinner;
	private RadioButton StateOn;
	private RadioButton StateLeave;
	private RelativeLayout cardInfoLayout;
	
	/**
	 * Filled by parseJsonData from the fetched record, and read on the main thread for the phone
	 * field and for matching each spinner's starting item.
	 */
	private Map<String, String> infoMap;
	/**
	 * departList and roleList hold guid/name maps in server order, parallel to departArray and
	 * roleArray, so a spinner position indexes both the shown name and its guid.
	 */
	private List<Map<String, Object>> departList = new ArrayList<Map<String,Object>>();
	private List<Map<String, Object>> roleList = new ArrayList<Map<String,Object>>();
	private String[] departArray;
	private String[] roleArray;
	private String personGuid,personName;
	/**
	 * Set only by the spinner listeners, and sent by teaInfoData as the chosen department and
	 * role.
	 */
	private String departGuid,roleGuid;

	private SharePreferenceUtil sp;
	/**
	 * Set in onDestroy; while it is true the handler drops every message, since worker threads may
	 * still report after the views are gone.
	 */
	private boolean destroyed;
	
	Handler handler = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			
			if(destroyed){
				return;
			}
			switch (msg.what) {
			case UPDATE_TEAINFO_OK :
				showToast("保存成功");
				
				break;
			case UPDATE_TEAINFO_ERR :
				showToast("保存失败");
				
				break;
			case UPDATE_TEASTATE_OK :
				showToast("设置离职成功");
				finish();
				
				break;
			// A failed leave request re-checks StateOn, undoing the StateLeave tap that started
			// it.
			case UPDATE_TEASTATE_ERR :
				showToast("设置失败，请稍后重试");
				StateOn.setChecked(true);
				
				break;
			case GET_ROLE_OK :
				ArrayAdapter<String> roleAdapter = new ArrayAdapter<String>(context, R.layout.simple_spinner_item, android.R.id.text1, roleArray);
				roleSpinner.setAdapter(roleAdapter);
				// Selects the role whose guid equals the record's roleGuid. With duplicate guids
				// the last match wins; with no match the spinner stays on its first item.
				for(int i =0;i<roleList.size();i++){
					if(infoMap.get("roleGuid").toString().equals(roleList.get(i).get("guid").toString())){
						roleSpinner.setSelection(i);
					}
				}
				roleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						
						// roleGuid is filled only through this listener, with the guid at the same
						// position as the shown name.
						roleGuid = roleList.get(position).get("guid").toString();
						
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {}
				});
				
				break;
			case GET_ROLE_ERR :
				showToast("资料加载失败，请稍后重试");
				
				break;
			case GET_DEPART_OK :
				ArrayAdapter<String> departAdapter = new ArrayAdapter<String>(context, R.layout.simple_spinner_item, android.R.id.text1, departArray);
				departSpinner.setAdapter(departAdapter);
				// Same matching as for roles, but against the record's depGuid.
				for(int i =0;i<departList.size();i++){
					if(infoMap.get("depGuid").toString().equals(departList.get(i).get("guid").toString())){
						departSpinner.setSelection(i);
					}
				}
				departSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						
						departGuid = departList.get(position).get("guid").toString();
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {}
				});
				
				break;
			case GET_DEPART_ERR :
				showToast("资料加载失败，请稍后重试");
				
				break;
			case GET_TEAINFO_OK :
				Title.setText(personName +"资料");
				Name.setText(personName);
				Tel.setText(infoMap.get("tel"));
				// The two list requests start only here, after infoMap exists, because
				// GET_DEPART_OK and GET_ROLE_OK read it. They run in parallel and may finish in
				// either order.
				if(NetWorkUtil.isNetworkAvailable(context)){
					new Thread(getSchDepartRunnable).start();
					new Thread(getSchRoleRunnable).start(); 
				}else{
					showToast("网络无连接");
				}
				
				break;
			case GET_TEAINFO_ERR :
				showToast("资料加载失败，请稍后重试");
				
				break;
				
			default:
				break;
			}
		};
		
	};
	Runnable getTeaInfoRunnable = new Runnable() {
		
		@Override
		public void run() {
			
			String url = DataConstant.HttpUrl + "HomeInfo/GetTeaInfo/" + personGuid;
			String result = NetworkTool.getContent(url);
			System.out.println("教师个人资料===" +result);
			// A null result or one containing NetWorkErr counts as failure; otherwise
			// parseJsonData sends the OK or ERR code itself.
			if(result != null && !result.contains("NetWorkErr")){
				parseJsonData(result);
			}else{
				handler.sendEmptyMessage(GET_TEAINFO_ERR);
			}
		}
	};
	Runnable getSchDepartRunnable = new Runnable() {
		
		@Override
		public void run() {
			
			String url = DataConstant.HttpUrl + "ClassInfo/GetDepartList/" + sp.getSchGuid();
			String result = NetworkTool.getContent(url);
			System.out.println("url："+url);
			System.out.println("学校教职工部门："+result);
			// A failed request sends the ERR code, so a toast is shown.
			if(result != null && !result.contains("NetWorkErr")){
				parseData(result, 0);
			}else{
				handler.sendEmptyMessage(GET_DEPART_ERR);
			}
		}
	};
	Runnable getSchRoleRunnable = new Runnable() {
		
		@Override
		public void run() {
			
			String url = DataConstant.HttpUrl + "ClassInfo/GetRoleList/" + sp.getSchGuid();
			String result = NetworkTool.getContent(url);
			System.out.println("url："+url);
			System.out.println("学校教职工角色："+result);
			if(result != null && !result.contains("NetWorkErr")){
				parseData(result, 1);
			}else{
				handler.sendEmptyMessage(GET_ROLE_ERR);
			}
		}
	};
	Runnable updateTeacherState  = new Runnable() {
		
		@Override
		public void run() {
			
			String url = DataConstant.HttpUrl + "HomeInfo/SetTeaQuit/" + personGuid;
			String result = NetworkTool.getContent(url);
			// Success is judged only by the response text containing "true" somewhere; a null
			// result counts as failure.
			if(result != null && result.contains("true")){
				handler.sendEmptyMessage(UPDATE_TEASTATE_OK);
			}else{
				handler.sendEmptyMessage(UPDATE_TEASTATE_ERR);
			}
		}
	};
	Runnable saveTeaInfoRunnable  = new Runnable() {
		
		@Override
		public void run() {
			
			String url = DataConstant.HttpUrl + "HomeInfo/SaveTeaInfo";
			// teaInfoData reads the EditTexts from this worker thread, so the values sent are
			// whatever the fields hold when the thread runs.
			String result = NetworkTool.postDataClient(url, teaInfoData());
			System.out.println("保存result:"+result);
			if(result != null && result.contains("true")){
				handler.sendEmptyMessage(UPDATE_TEAINFO_OK);
			}else{
				handler.sendEmptyMessage(UPDATE_TEAINFO_ERR);
			}
		}
	};
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_teacher_edit);
		
		sp = getSharePreferenceUtil();
		
		initView();
		initData();
	}
	
	public void initView(){
		
		btn_back = (Button) findViewById(R.id.Back);
		btn_save = (Button) findViewById(R.id.Save);
		Title = (TextView) findViewById(R.id.Title);
		Name = (EditText) findViewById(R.id.name);
		Tel = (EditText) findViewById(R.id.Tel);
		StateOn = (RadioButton) findViewById(R.id.StateOn);
		StateLeave = (RadioButton) findViewById(R.id.StateLeave);
		cardInfoLayout = (RelativeLayout) findViewById(R.id.cardInfoLayout);
		departSpinner = (Spinner) findViewById(R.id.departSp);
		roleSpinner = (Spinner) findViewById(R.id.roleSp);
		
		btn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		StateLeave.setOnClickListener(this);
		cardInfoLayout.setOnClickListener(this);
		
	}
	
	public void initData(){
		
		// Both extras are read without checks. personGuid goes into every request URL, and
		// personName into the title and the name field.
		personGuid = getIntent().getStringExtra("personGuid");
		personName = getIntent().getStringExtra("personName");
		
		if(NetWorkUtil.isNetworkAvailable(context)){
			new Thread(getTeaInfoRunnable).start();
		}else{
			showToast("网络无连接");
		}
	}
	
	public void parseJsonData(String jsonData){
		
		try {
			JSONObject job = new JSONObject(jsonData);
			// A new map is built on each call. Any missing key makes getString throw, so the
			// handler gets GET_TEAINFO_ERR instead of a partial record.
			infoMap = new HashMap<String, String>();
			infoMap.put("tel", job.getString("tel"));
			infoMap.put("depGuid", job.getString("depGuid"));
			infoMap.put("depName", job.getString("depName"));
			infoMap.put("roleGuid", job.getString("roleGuid"));
			infoMap.put("roleName", job.getString("roleName"));
			
			handler.sendEmptyMessage(GET_TEAINFO_OK);
			
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(GET_TEAINFO_ERR);
		}
	}
	
	public void parseData(String result,int flag){
		
		try {
			// flag 0 fills the department list and array; any other value fills the roles. For a
			// two-element array such as [{guid:a,name:X},{guid:b,name:Y}] it builds a length-2
			// name array and two maps, then sends the OK code. An empty array sends no message at
			// all, so that spinner gets no adapter.
			JSONArray array = new JSONArray(result);
			if(array.length() >0){
				if(flag == 0){
					departArray= new String[array.length()];
				}else {
					roleArray= new String[array.length()];
				}
				for(int i=0;i<array.length();i++){
					// Each element is read as a string and parsed again into a JSONObject. A
					// malformed element throws and sends the ERR code for that list.
					JSONObject job = new JSONObject(array.getString(i));
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("guid", job.getString("guid"));
					map.put("name", job.getString("name"));
					
					if(flag == 0){
						departList.add(map);
						departArray[i] = job.getString("name");
					}else{
						roleList.add(map);
						roleArray[i] = job.getString("name");
					}
				}
				if(flag == 0){
					handler.sendEmptyMessage(GET_DEPART_OK);
				}else {
					handler.sendEmptyMessage(GET_ROLE_OK);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if(flag == 0){
				handler.sendEmptyMessage(GET_DEPART_ERR);
			}else {
				handler.sendEmptyMessage(GET_ROLE_ERR);
			}
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.Back :
			finish();
			
			break;
		case R.id.Save :
			// The network is checked before the fields are validated, so offline only the
			// no-connection toast appears.
			if(NetWorkUtil.isNetworkAvailable(context)){
				String name = Name.getText().toString();
				String tel = Tel.getText().toString();
				// Name is required. The phone is optional: an empty tel is saved without checking,
				// and a non-empty one must pass isPhoneNum.
				if(name !=null && name.length()>0){
					if(tel != null && tel.length()>0){
						if(VerifyStringUtil.isPhoneNum(tel)){
							new Thread(saveTeaInfoRunnable).start();
						}else{
							showToast("手机号码不合法");
						}
					}else{
						new Thread(saveTeaInfoRunnable).start();
					}
				}else{
					showToast("姓名不为空");
				}
			}else{
				showToast("网络无连接");
			}
			break;
		case R.id.StateLeave :
			// Starts the quit request with no network check and no confirmation; the outcome
			// arrives as UPDATE_TEASTATE_OK or UPDATE_TEASTATE_ERR.
			new Thread(updateTeacherState).start();
			
			break;
		case R.id.cardInfoLayout :
			// Passes the same guid and name, under the keys teacherGuid and teacherName.
			Intent intent = new Intent(context, TeacherCardInfoActivity.class);
			intent.putExtra("teacherGuid", personGuid);
			intent.putExtra("teacherName", personName);
			startActivity(intent);
			
			break;
			
		default:
			break;
		}
	}
	
	
	//拼接老师信息
	public String teaInfoData(){
		
		// Builds the save body from the current fields plus the logged-in user's guid, name and
		// school guid from preferences. A JSONException from put is only printed, so the body may
		// lack the keys after it. String.valueOf returns the object's JSON text.
		JSONObject job = new JSONObject();
		try {
			job.put("guid", personGuid);
			job.put("name", Name.getText().toString());
			job.put("tel", Tel.getText().toString());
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
		
		handler.removeCallbacks(getSchDepartRunnable);
		handler.removeCallbacks(getSchRoleRunnable);
		handler.removeCallbacks(getTeaInfoRunnable);
		handler.removeCallbacks(saveTeaInfoRunnable);
		// handleMessage checks this flag, so once it is set, messages that threads post after the
		// queue is cleared are ignored.
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
		
		super.onDestroy();
	}

}
