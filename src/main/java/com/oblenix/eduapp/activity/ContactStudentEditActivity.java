/*
 * Screen for viewing and editing one child's contact record. It starts with the student guid, name
 * and class guid from the launching intent. Background threads fetch the student's details and,
 * for role 3, the class list. They parse the JSON into fields (infoMap, classList, classArray)
 * before posting a message code, so the handler on the main thread reads only finished data when
 * it updates the views. The save button validates the name and phone and then posts the edited
 * record. Tapping the leave option sends a quit request, and the card layout opens
 * StudentCardInfoActivity.
 */
package com.oblenix.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

/**
 * 幼儿通讯录-编辑幼儿个人资料
 */
public class ContactStudentEditActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_back,btn_save;
	private RelativeLayout cardInfoLayout;  //学生学籍卡信息布局
	private LinearLayout classLayout;  //班级布局
	private EditText Name,Tel;
	private RadioButton StateOn,StateLeave;  //是否在读，是，否
	private TextView Title;  //标题
	private Spinner classSpinner;  //班级选择
	
	private SharePreferenceUtil sp;
	private String personGuid;  //学生guid
	private String personName;  //学生姓名
	private String classGuid;  //当前所在班级guid
	/**
	 * Rebuilt by parseJsonData on a worker thread before GET_STUINFO_OK is sent; the handler reads
	 * only "tel" and "isName" from it.
	 */
	private Map<String, Object> infoMap;  //学生信息：电话号码、班级guid、班级名称、是否可修改姓名
	/**
	 * Filled in the same loop as classArray, so index i of both describes one class, and a spinner
	 * position can be looked up here to get its guid.
	 */
	private List<Map<String, Object>> classList = new ArrayList<Map<String,Object>>(); //班级列表
	private String[] classArray;  //班级名称列表

	/**
	 * Message codes come in OK/ERR pairs, one pair per network request; the worker runnables send
	 * them and the handler below acts on them.
	 */
	private static final int GET_STUINFO_OK=101;
	private static final int GET_STUINFO_ERR=102;
	private static final int GET_CLASS_OK=103;
	private static final int GET_CLASS_ERR=104;
	private static final int UPDATE_STUSTATE_OK=105;
	private static final int UPDATE_STUSTATE_ERR=106;
	private static final int UPDATE_STUINFO_OK=107;
	private static final int UPDATE_STUINFO_ERR=108;

	/**
	 * Created during construction on the main thread, so handleMessage runs there, and it is the
	 * only place the worker results touch views.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GET_STUINFO_OK:  //获取学生信息成功
					Name.setText(personName);
					Tel.setText(infoMap.get("tel").toString());
					Title.setText(personName+"资料");
					// The server sends isName as an int; 1 makes the name field editable, and any
					// other value (for example 0) locks it while still showing the name.
					if (Integer.parseInt(infoMap.get("isName").toString())==1) {
						Name.setEnabled(true);
						Name.setClickable(true);
					} else {
						Name.setEnabled(false);
						Name.setClickable(false);
					}
					break;
				case GET_STUINFO_ERR:  //获取学生信息失败
					showToast("资料加载失败，请稍后重试");
					break;
				case GET_CLASS_OK:  //获取班级列表成功
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
							R.layout.simple_spinner_item, android.R.id.text1, classArray);
					classSpinner.setAdapter(adapter);
					// Selects the spinner entry whose guid equals the class guid from the intent;
					// if none matches, the spinner keeps its default first entry.
					for (int i = 0; i < classList.size(); i++) {
						if (classGuid.equals(classList.get(i).get("guid").toString())) {
							classSpinner.setSelection(i);  //设置班级选项选择
						}
					}
					// 班级选择监听
					classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view,
								int position, long id) {
							classGuid=classList.get(position).get("guid").toString();
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
					break;
				case GET_CLASS_ERR:  //加载班级列表失败
					showToast("班级加载失败");
					break;
				case UPDATE_STUSTATE_OK:   //设置学生退学成功
					showToast("设置退学成功");
					// A successful quit closes the screen, because the record no longer applies to
					// a child in school.
					finish();
					break;
				case UPDATE_STUSTATE_ERR:  //设置学生退学失败
					showToast("设置失败，请稍后重试");
					// Clicking the leave option has already checked it, so a failed request checks
					// the in-school option again to show the unchanged state.
					StateOn.setChecked(true);
					break;
				case UPDATE_STUINFO_OK:   //编辑学生资料成功
					showToast("保存成功");
					break;
				case UPDATE_STUINFO_ERR:   //编辑学生资料失败
					showToast("保存失败");
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_student_edit);
		sp=this.getSharePreferenceUtil();
		initView();
		initData();
	}
	
	/**
	 * 初始化view
	 */
	public void initView(){
		btn_back=(Button) findViewById(R.id.Back);
		btn_save=(Button) findViewById(R.id.Save);
		Title=(TextView) findViewById(R.id.Title);
		Name=(EditText) findViewById(R.id.name);
		Tel=(EditText) findViewById(R.id.Tel);
		StateOn=(RadioButton) findViewById(R.id.StateOn);
		StateLeave=(RadioButton) findViewById(R.id.StateLeave);
		cardInfoLayout=(RelativeLayout) findViewById(R.id.cardInfoLayout);
		classSpinner = (Spinner) findViewById(R.id.classSp); //班级
		classLayout=(LinearLayout) findViewById(R.id.classLayout);
		
		btn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		StateLeave.setOnClickListener(this);
		cardInfoLayout.setOnClickListener(this);
		
		// Only role 3 sees the class chooser; initData fetches classes under the same condition,
		// so other roles never get a filled spinner.
		if (sp.getRole()==3) { //园长
			classLayout.setVisibility(View.VISIBLE);
		} else { //老师
			classLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 初始化data
	 */
	public void initData(){
		// classGuid from the intent seeds the spinner selection, and it is sent unchanged on save
		// if no other class is picked.
		personGuid=getIntent().getStringExtra("personGuid");
		personName=getIntent().getStringExtra("personName");
		classGuid=getIntent().getStringExtra("classGuid");
		
		if (NetWorkUtil.isNetworkAvailable(context)) {
			new Thread(getStuInfoRunnable).start();
			if (sp.getRole()==3) { //园长
				new Thread(getClassRunnable).start();
			}
		} else {
			showToast("网络无连接");
		}
	}

	/**
	 * 解析json数据
	 * @param jsonData
	 */
	public void parseJsonData(String jsonData) {
		// A missing key, or an isName that is not an int, throws JSONException and sends
		// GET_STUINFO_ERR, so views are only filled from a complete record.
		try {
			JSONObject job=new JSONObject(jsonData);
			infoMap=new HashMap<String, Object>();
			infoMap.put("tel", job.getString("tel"));
			infoMap.put("clsGuid", job.getString("clsGuid"));
			infoMap.put("clsName", job.getString("clsName"));
			infoMap.put("isName", job.getInt("isName"));
			handler.sendEmptyMessage(GET_STUINFO_OK);
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(GET_STUINFO_ERR);
		}
	}

	/**
	 * 解析班级列表数据
	 * @param result
	 */
	public void parseData(String result) {
		try {
			JSONArray array = new JSONArray(result);
			// An empty array sends no message, so the spinner stays empty and no toast appears.
			if (array.length() > 0) {
				classArray=new String[array.length()];
				for (int i = 0; i < array.length(); i++) {
					// Each element is read as a string and parsed again as an object before its
					// guid and name are taken.
					JSONObject job = new JSONObject(array.getString(i));

					Map<String, Object> map=new HashMap<String, Object>();
					map.put("guid", job.getString("guid") );
					map.put("name", job.getString("name") );
					classList.add(map);
					classArray[i]=job.getString("name");
				}
				handler.sendEmptyMessage(GET_CLASS_OK);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(GET_CLASS_ERR);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.Back:
				finish();
				break;
			case R.id.Save:  //提交设置
				// The network check comes before any input validation, so offline taps only show
				// the connection toast.
				if (NetWorkUtil.isNetworkAvailable(context)) {
					String name=Name.getText().toString();
					String tel=Tel.getText().toString();
					// Name is required. Tel may be empty, but if filled it must pass isPhoneNum.
					if (name==null || name.length()<=0) {
						showToast("姓名不为空");
					} else {
						if (tel==null || tel.length()<=0) {
							new Thread(saveStuInfoRunnable).start();
						}else{
							if (VerifyStringUtil.isPhoneNum(tel)) {  //手机号码合法
								new Thread(saveStuInfoRunnable).start();
							} else {
								showToast("手机号码不合法");
							}
						}
					}
				} else {
					showToast("网络无连接");
				}
				break;
			case R.id.StateLeave:  //设置退学
				// The request runs at once, and its result returns as UPDATE_STUSTATE_OK or
				// UPDATE_STUSTATE_ERR.
				new Thread(updateStuState).start();
				break;
			case R.id.cardInfoLayout: //学籍卡
				// The target screen receives the guid and name under the keys studentGuid and
				// studentName.
				Intent intent=new Intent(context, StudentCardInfoActivity.class);
				intent.putExtra("studentGuid", personGuid);
				intent.putExtra("studentName", personName);
				startActivity(intent);
				break;
		}
	}
	
	/**
	 * 获取学生资料信息的线程
	 */
	Runnable getStuInfoRunnable=new Runnable() {
		@Override
		public void run() {
			String url=DataConstant.HttpUrl+"HomeInfo/GetStuInfo/"+personGuid;
			String result=NetworkTool.getContent(url);
			System.out.println("幼儿个人资料==="+result);
			// A null result or any text containing "NetWorkErr" counts as a failed load.
			if (result!=null && !result.contains("NetWorkErr")) {
				parseJsonData(result);
			} else {
				handler.sendEmptyMessage(GET_STUINFO_ERR);
			}
		}
	};
	
	/**
	 * 获取班级列表
	 */
	Runnable getClassRunnable = new Runnable() {
		@Override
		public void run() {
			// Roles 3 and 4 each build a different endpoint from the user's guid and role; for any
			// other role url stays null.
			String url = null;
			if (sp.getRole() == 3) {  //园长
				url = DataConstant.HttpUrl + DataConstant.ClassInfo + sp.getGuid()+ "/" + sp.getRole();
			}
			if (sp.getRole() == 4) { //老师
				url = DataConstant.HttpUrl + DataConstant.GetList + sp.getGuid()+ "/" + sp.getRole();
			}
			String result = NetworkTool.getContent(url);
			System.out.println("url：" + url);
			System.out.println("学校所有班级：" + result);
			// A failed request sends no message, so the user sees no class error toast in that
			// case.
			if (result != null && !result.contains("NetWorkErr")) {
				parseData(result);
			}
		}
	};
	
	/**
	 * 设置学生在读状态
	 */
	Runnable updateStuState=new Runnable() {
		@Override
		public void run() {
			String url = DataConstant.HttpUrl+"HomeInfo/SetStuQuit/"+personGuid;
			String result = NetworkTool.getContent(url);
			// Success is judged only by the substring "true" appearing anywhere in the response.
			if (result != null && result.contains("true")) {
				handler.sendEmptyMessage(UPDATE_STUSTATE_OK);
			} else {
				handler.sendEmptyMessage(UPDATE_STUSTATE_ERR);
			}
		}
	};
	
	/**
	 * 编辑学生资料信息的线程
	 */
	Runnable saveStuInfoRunnable=new Runnable() {
		@Override
		public void run() {
			String url = DataConstant.HttpUrl + "HomeInfo/SaveStuInfo";
			// The body is built here on the worker thread, so it holds the name, phone and class
			// as they are when the thread runs.
			String result=NetworkTool.postDataClient(url, stuInfoData());
			System.out.println("保存result:"+result);
			if (result != null && result.contains("true")) {
				handler.sendEmptyMessage(UPDATE_STUINFO_OK);
			} else {
				handler.sendEmptyMessage(UPDATE_STUINFO_ERR);
			}
		}
	};
	
	/**
	 * 编辑学生资料,增加学生的上传给服务器的json数据
	 * @return
	 */
	public String stuInfoData() {
		// Combines the edited fields with the signed-in user's guid, name and school from
		// preferences; on JSONException it returns whatever keys were already put, and org.json's
		// put drops a key whose value is null, such as a null classGuid.
		JSONObject job = new JSONObject();
		try {
			job.put("guid", personGuid);  //学生guid
			job.put("name", Name.getText().toString());
			job.put("tel", Tel.getText().toString());
			job.put("clsGuid", classGuid);
			
			job.put("userGuid", sp.getGuid());
			job.put("userName", sp.getName());
			job.put("schGuid", sp.getSchGuid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return String.valueOf(job);
	}
}
