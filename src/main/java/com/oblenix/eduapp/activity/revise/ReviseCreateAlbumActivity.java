/*
 * Shows a form for creating or editing an album. The FLAG extra picks the mode (NEWALBUM or
 * UPDATEALBUM), and after a create the AlbumFlag extra picks the next screen. onCreate reads both
 * extras before initView, which needs flag; initData then fills the fields from the extras that
 * initView read. Tapping the right button checks the name, shows progress and calls
 * saveClassAlbum, which posts the form to the server. Its callback only sends message 0 or 99 to
 * handler, which dismisses progress, toasts, and then returns a result, posts a CreateAlbumEvent
 * or opens the next screen. onBackPressed asks for confirmation when the form differs from its
 * starting state.
 */
package com.oblenix.eduapp.activity.revise;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.oblenix.eduapp.activity.BaseActivity;
import com.oblenix.eduapp.activity.ImgFileListActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.StatusBarTranslucentUtil;
import com.oblenix.eduapp.util.net.revise.DataCallBack;
import com.oblenix.eduapp.util.net.revise.NetAPIManager;
import com.oblenix.eduapp.util.revise.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 类描述：新建相册功能
 */
public class ReviseCreateAlbumActivity extends BaseActivity {
	@Bind(R.id.titleBar)
	RelativeLayout titleBar;
    private Button mLeft;
	private TextView mTitle;
    private Button mRight;
	private EditText AlbumName;
	private EditText AlbumDesc;
	private String[] permissionItems;
	
	    private String classGuid;	
	  
		private SharePreferenceUtil sp;
		private JSONObject NewPlanInfo = new JSONObject(); 
		private String albumFlag;
	    /**
	     * Taken from the "message" field of the save response, then handed to the next screen or
	     * back to the caller after a create.
	     */
	    private String newAlbumGuid;
	    private String albumGuid;
	    String Content;
	    String ItemGuid;
	    String UserGuid;
	    String Title;
	    /**
	     * Starts at 4; in update mode it is replaced by the Limit extra, or by -99 when that extra
	     * is missing.
	     */
	    int Limit=4;
	    private String flag;
	    private String albumType;
	    
		private ImageView[] whoImageView;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_mypic_newalbum_new);
			// Binding must run before StatusBarTranslucentUtil, which receives the titleBar that
			// the binder fills in.
			ButterKnife.bind(this);
			flag=getIntent().getStringExtra("FLAG");
			albumFlag = this.getIntent().getStringExtra("AlbumFlag");
			
			initView();
			initData();
			
			//将TitleBar嵌入到手机信号条
			StatusBarTranslucentUtil.setTitleBarToStatusBar(context,titleBar);
		}

		/**
		* 初始化控件
		*/
		protected void initView() {
			mLeft = (Button) findViewById(R.id.left);
			mTitle = (TextView) findViewById(R.id.title);
			mRight = (Button) findViewById(R.id.right);
			AlbumName= (EditText) findViewById(R.id.AlbumName_txt);
			AlbumDesc= (EditText) findViewById(R.id.AlbumDesc_txt);
			if(flag.equals("NEWALBUM")){
				mTitle.setText(R.string.NewAlbum);
				mRight.setText(R.string.Create);
			}
			if(flag.equals("UPDATEALBUM")){
				mTitle.setText(R.string.UpdateAlbum);
				mRight.setText(R.string.Save);
				// In update mode the original title and content are kept so that onBackPressed can
				// tell whether the user changed anything.
				ItemGuid=getIntent().getStringExtra("ItemGuid");
				Title=getIntent().getStringExtra("Title");
				Content=getIntent().getStringExtra("Content");		
				Limit=getIntent().getIntExtra("Limit", -99);		
			}

	        mLeft.setText("<返回");
			editWordsLimit(AlbumName, 20);
			MyOnClick myOnClick = new MyOnClick();
			mLeft.setOnClickListener(myOnClick);
			mRight.setOnClickListener(myOnClick);
			
			// albumGuid comes from the same ItemGuid extra, so an update request targets the album
			// being edited; when the extra is absent, saveClassAlbum substitutes a fixed GUID.
			albumGuid = getIntent().getStringExtra("ItemGuid");//相册Guid
			albumType = getIntent().getStringExtra("albumType");
		}
		

		/**
		* 初始化数据
		*/
		
	protected void initData() {
		sp = getSharePreferenceUtil();
		UserGuid=sp.getGuid();
		classGuid = this.getIntent().getStringExtra("classGuid");
			
		if (ItemGuid == ""){
			ItemGuid = "00000000-0000-0000-0000-000000000000";
		}
		 
		if(Title!="")
		{
			// Pre-fills the form with the title and content that initView read from the extras in
			// update mode.
			AlbumName.setText(Title);
		}
		if(Content!="")
		{
			AlbumDesc.setText(Content);
		}
    	}		



		//保存班级相册
			private void saveClassAlbum() {
				HashMap<String,String> map = new HashMap<String, String>();
				
				// TextUtils.isEmpty is true for both null and "", so the request always carries an
				// albumGuid value.
				if (TextUtils.isEmpty(albumGuid))
				{
				albumGuid = "00000000-0000-0000-0000-000000000000";
				}
				
				map.put("albumGuid", albumGuid);
				map.put("userGuid", sp.getGuid());
				map.put("classGuid", classGuid);
				map.put("title", AlbumName.getText().toString());
				map.put("content", AlbumDesc.getText().toString());
			
				// The callback only records newAlbumGuid and sends a message, and handler does all
				// the UI work. A response such as {"code":1,"message":"X"} sends 0 and sets
				// newAlbumGuid to X; any other code, a missing code (read as 0) or a null result
				// sends 99.
				NetAPIManager.requestReturnStrPost(context, "MyInfo/SaveClassAlbumNew", map, new  DataCallBack() {					
					@Override
					public void processData(int retcode, String resultNote, Object resultData) {
					
						if (resultData != null) {
							com.alibaba.fastjson.JSONObject jsStr = JSON.parseObject((String)resultData);
							int code = jsStr.getIntValue("code");
							newAlbumGuid = jsStr.getString("message");
							if (code == 1) {
								handler.sendEmptyMessage(0);
							} else {									
								handler.sendEmptyMessage(99);
							}
							
						} else {									
							handler.sendEmptyMessage(99);
						}
						
					}
				});
		      }
			
			@Override
			public void onBackPressed() {
			    // In create mode the screen closes at once only when both fields are empty. In
			    // update mode it closes at once only when the trimmed name and description equal
			    // the original Title and Content. Any other state shows the back confirmation
			    // dialog instead of finishing.
			    if(!flag.equals("UPDATEALBUM"))
			    {
		      if (TextUtils.isEmpty(
				      AlbumName.getText().toString()) &&TextUtils.isEmpty(
					      AlbumDesc.getText().toString())
				      )
		      {
		    	  finish();
		      }
		      else{			
			  	ToastUtil.showBackDialog(context,this);
		      }
			  }
			    else{
			    	if(AlbumName.getText().toString().trim().equals(Title)&&AlbumDesc.getText().toString().trim().equals(Content))
			    	{
			    		finish();
			    	}
			    	else{
			    	ToastUtil.showBackDialog(context,this);
			    	}
			    }
			} 

		  /**
		   * The Handler is built during activity construction, so it uses that thread's looper,
		   * and messages sent from the network callback are handled there. Message 0 means saved
		   * and 99 means failed; both first dismiss the progress that MyOnClick showed.
		   */
		  Handler handler = new Handler() {
			  @Override
			 public void handleMessage(Message msg) {
				  super.handleMessage(msg);
				  if (msg.what == 0) {
				   progressDismiss();
				   // Update mode is checked before albumFlag and returns result code 1 with the
				   // edited title and content. For a create, ClassAlbum opens the new album's
				   // detail screen, MyAlbum opens the image folder list, and any other albumFlag
				   // returns result code 2 with the new GUID and name.
				   if(flag.equals("UPDATEALBUM"))
				   {
					   showToast("保存成功");
					   Constant.refreshClassAlbum=1;
					   Intent intent=new Intent();
					   intent.putExtra("title", AlbumName.getText().toString());
					   intent.putExtra("content", AlbumDesc.getText().toString());
					   // The event carries the trimmed name, while the result intent carries the
					   // untrimmed text.
					   EventBus.getDefault().post(new CreateAlbumEvent(AlbumName.getText().toString().trim(),AlbumDesc.getText().toString()));
                       setResult(1,intent);
					   finish();   
				   }
				   else  if(albumFlag.equals("ClassAlbum"))
				   {
					   EventBus.getDefault().post(new CreateAlbumEvent(AlbumName.getText().toString().trim(),AlbumDesc.getText().toString()));
					   Intent intent = new Intent(ReviseCreateAlbumActivity.this, ReviseClassAlbumDetailActivity.class);
				       intent.putExtra("albumGuid", newAlbumGuid);
				       intent.putExtra("classGuid", classGuid);
				       context.startActivity(intent);
					   finish();
					}
				   else if (albumFlag.equals("MyAlbum")) {
					   showToast("创建成功");
					   Constant.refreshClassAlbum=1;
					   Intent intent = new Intent(ReviseCreateAlbumActivity.this, ImgFileListActivity.class);
				       startActivity(intent); 
					   finish();
				   }
				   else{
					   showToast("创建成功");
					   Intent intent=new Intent();
					   intent.putExtra("newAlbumGuid", newAlbumGuid);
					   intent.putExtra("albumName", AlbumName.getText().toString());
                       setResult(2,intent);
                       finish(); 
				   }
				  } else if (msg.what == 99) {
				   progressDismiss();
				   if(flag.equals("UPDATEALBUM"))
				   {
					   showToast("保存失败");
				   }
				   else{
				   showToast("创建失败,稍后重试");
				   }
				  }
				  
				 }
				};
		    
		    
		    
		    @Override
			protected void onDestroy() {
				super.onDestroy();
			}
		
		    public class MyOnClick implements View.OnClickListener {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.left:
						onBackPressed();
						break;
					case R.id.right:
		      
						// A name made only of spaces trims to length 0 and is rejected before any
						// progress dialog appears.
						if (AlbumName.getText().toString().trim().length() == 0) {
							showToast("相册名称不能空或空格");
							return;
						}
						
						// Progress is shown before the network check, so the offline branch has to
						// dismiss it itself.
						progressShow("数据提交中...");
						if (NetWorkUtil.isNetworkAvailable(context)) {
  							saveClassAlbum();
						}
						else{
							progressDismiss();
							ToastUtil.showToast(context,"网络无连接");
								}
						
					    break;
					default:
						break;
					}
		      
				}

				
			    }
			
		    /**
		     * Payload posted on the default EventBus after an update or a class-album create,
		     * carrying the name and description. Its fields are set once in the constructor and
		     * only read afterwards.
		     */
		    public static class CreateAlbumEvent{
				private String title;
				private String content;
				public CreateAlbumEvent(String title,String content)
				{
					this.title=title;
					this.content=content;
				}

				public String getTitle() {
					return title;
				}

				public String getContent() {
					return content;
				}

			}

		  
}
