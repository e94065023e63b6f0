/*
 * Form screen for adding a contact: a name, an optional phone number, and a class chosen from a
 * spinner. On create, a worker thread fetches the class list for the stored user's role. parseData
 * fills classList and classArray in the same order, and the main-thread handler builds the spinner
 * from classArray. Selecting an item copies the matching guid from classList into classGuid, which
 * the save request sends. Saving runs on another worker thread; its result code, plus any server
 * message stored in addErrMsg, reaches the handler, which shows a toast and clears the fields on
 * success.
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
 * 新增联系人
 */
public class ContactStudentAddActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_back, btn_save;
	private EditText Name, Tel;
	private Spinner classSpinner;
	private SharePreferenceUtil sp;
	/**
	 * Parallel to classArray: index i holds the guid and name of the class shown at spinner
	 * position i.
	 */
	private List<Map<String, Object>> classList = new ArrayList<Map<String, Object>>();
	private String[] classArray;
	/**
	 * Null until the spinner reports a selection; only the item-selected listener sets it.
	 */
	private String classGuid;
	private static final int SAVE_STUSTATE_OK = 101;
	private static final int SAVE_STUSTATE_ERR = 102;
	private static final int GET_CLASS_OK = 103;
	private static final int GET_CLASS_ERR = 104;
	/**
	 * The save thread writes this before sending SAVE_STUSTATE_ERR; handler reads it and then
	 * resets it to empty.
	 */
	private String addErrMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_student_add);
		sp = getSharePreferenceUtil();
		initView();
		initData();
	}

	public void initView() {
		btn_back = (Button) findViewById(R.id.Back);
		btn_save = (Button) findViewById(R.id.Save);
		Name = (EditText) findViewById(R.id.name);
		Tel = (EditText) findViewById(R.id.Tel);
		classSpinner = (Spinner) findViewById(R.id.classSp);
		btn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
	}

	public void initData() {
		new Thread(getClassRunnable).start();
	}

	/**
	 * 按角色查询班级列表
	 */
	Runnable getClassRunnable = new Runnable() {
		@Override
		public void run() {
			String url = null;
			// Role 3 uses the ClassInfo path and role 4 uses the GetList path, and both end with
			// the user guid and role. For example, role 4 gives HttpUrl + GetList + guid + "/4".
			// Any other role leaves url null.
			if (sp.getRole() == 3) {
				url = DataConstant.HttpUrl + DataConstant.ClassInfo
						+ sp.getGuid() + "/" + sp.getRole();
			}
			if (sp.getRole() == 4) {
				url = DataConstant.HttpUrl + DataConstant.GetList + sp.getGuid()
						+ "/" + sp.getRole();
			}

			String result = NetworkTool.getContent(url);
			System.out.println("url：" + url);
			System.out.println("学校所有班级：" + result);
			// A null or "NetWorkErr" result sends GET_CLASS_ERR, so a toast is shown.
			if (result != null && !result.contains("NetWorkErr")) {
				parseData(result);
			} else {
				handler.sendEmptyMessage(GET_CLASS_ERR);
			}
		}
	};

	/**
	 * Expects a JSON array whose items each have string fields guid and name. An empty array sends
	 * no message, so the spinner gets no adapter and no toast appears. A parse error sends
	 * GET_CLASS_ERR, even if some entries were already added to classList.
	 */
	public void parseData(String result) {
		try {
			JSONArray array = new JSONArray(result);
			if (array.length() > 0) {
				classArray = new String[array.length()];
				for (int i = 0; i < array.length(); i++) {
					// Each element is read as a string and parsed again, so every item must be a
					// JSON object or an object-shaped string.
					JSONObject job = new JSONObject(array.getString(i));
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("guid", job.getString("guid"));
					map.put("name", job.getString("name"));
					classList.add(map);
					classArray[i] = job.getString("name");
				}
				handler.sendEmptyMessage(GET_CLASS_OK);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(GET_CLASS_ERR);
		}
	}

	Runnable saveStuInfoRunnable = new Runnable() {
		@Override
		public void run() {
			String url = DataConstant.HttpUrl + "HomeInfo/SaveStuInfo";
			String result = NetworkTool.postDataClient(url, stuInfoData());
			System.out.println("保存result:" + result);
			// A result containing "true" is success. Otherwise, a result containing "{" is parsed
			// for its msg field so the server's reason can be shown. If that parse fails, the
			// error is still reported, with the generic text.
			if (result != null && result.length() > 0) {
				if (result.contains("true")) {
					handler.sendEmptyMessage(SAVE_STUSTATE_OK);
				} else if (result.contains("{")) {
					try {
						JSONObject job = new JSONObject(result);
						addErrMsg = job.getString("msg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(SAVE_STUSTATE_ERR);
				} else {
					handler.sendEmptyMessage(SAVE_STUSTATE_ERR);
				}
			} else {
				handler.sendEmptyMessage(SAVE_STUSTATE_ERR);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Back:
			finish();
			break;
		case R.id.Save:
			// Only the name is required. An empty phone number skips validation and is saved as an
			// empty string, while a non-empty one must pass VerifyStringUtil.isPhoneNum.
			if (NetWorkUtil.isNetworkAvailable(context)) {
				String name = Name.getText().toString();
				String tel = Tel.getText().toString();
				if (name != null && name.length() > 0) {
					if (tel != null && tel.length() > 0) {
						if (VerifyStringUtil.isPhoneNum(tel)) {
							new Thread(saveStuInfoRunnable).start();
						} else {
							showToast("手机号码不合法");
						}
					} else {
						new Thread(saveStuInfoRunnable).start();
					}
				} else {
					showToast("姓名不为空");
				}
			} else {
				showToast("网络无连接");
			}

			break;
		}
	}

	/**
	 * 新增学生
	 */
	public String stuInfoData() {
		JSONObject job = new JSONObject();
		try {
			// 给学生添加联系人时，guid为空
			job.put("guid", "00000000-0000-0000-0000-000000000000");
			job.put("name", Name.getText().toString());
			job.put("tel", Tel.getText().toString());
			// Sends the class the spinner last selected; the value is null if the class list never
			// loaded.
			job.put("clsGuid", classGuid);
			job.put("userGuid", sp.getGuid());
			job.put("userName", sp.getName());
			job.put("schGuid", sp.getSchGuid());
			job.put("roleType", sp.getRole());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return String.valueOf(job);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CLASS_OK:// 获取班级ok
				// Runs on the main thread after parseData has finished, so classArray is complete
				// and lists names in the same order as classList.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						context, R.layout.simple_spinner_item,
						android.R.id.text1, classArray);
				classSpinner.setAdapter(adapter);
				classSpinner
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								// position indexes classList directly, which works because
								// parseData builds both lists in one pass.
								classGuid = classList.get(position).get("guid")
										.toString();
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
				break;
			case GET_CLASS_ERR:// 获取班级err
				showToast("班级加载失败");
				break;
			case SAVE_STUSTATE_OK:// 保存ok
				showToast("新增成功");
				// Clearing both fields lets the next contact be entered; the selected class stays
				// as it is.
				Name.setText("");
				Tel.setText("");
				break;
			case SAVE_STUSTATE_ERR:// 保存err
				if (addErrMsg != null && addErrMsg.length() > 0) {
					showToast("新增失败，" + addErrMsg);
				} else {
					showToast("新增失败，请稍后重试");
				}
				// Reset so that a later failure without a server message shows the generic text
				// instead of this one.
				addErrMsg = "";
				break;
			}
		};
	};
}
