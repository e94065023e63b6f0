/*
 * Lets the user pick up to 50 images from one folder's file list passed in the intent, and shows
 * each pick as a thumbnail in a bottom strip. Grid taps go through onItemClickClass, which toggles
 * the cell's checkbox and adds or removes the path in filelist. hashImage maps grid positions to
 * thumbnail views so that unpicking a cell removes the matching thumbnail. With flag "selectImg",
 * earlier picks are restored and confirming returns the list as a result. Otherwise confirming
 * opens UpLoadImageActivity with the list and any album extras.
 */
package com.oblenix.eduapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oblenix.eduapp.adapter.SelectImgsAdapter;
import com.oblenix.eduapp.entity.FileTraversal;
import com.oblenix.eduapp.util.ImgCallBack;
import com.oblenix.eduapp.util.ImgUtil;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

public class SelectImgsActivity extends BaseActivity {
	GridView imgGridView;
	Bundle bundle;
	FileTraversal fileTraversal;
	SelectImgsAdapter imgsAdapter;
	
	RelativeLayout relativeLayout2;
	LinearLayout select_layout;
	/**
	 * Keyed by the image's index in fileTraversal.filecontent, not by its order of selection.
	 */
	HashMap<Integer, ImageView> hashImage;
	Button choise_button;
	/**
	 * Holds the selected paths in pick order; its size is what the button label reports.
	 */
	ArrayList<String> filelist;
	
	private String flag;//为selectImg时把已选图片返回给上一页面
	private ArrayList<String> temFileList;
	ImgUtil util;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	

		setContentView(R.layout.photogrally);
		imgGridView=(GridView)findViewById(R.id.gridView1);		
		bundle=getIntent().getExtras();		
		fileTraversal=bundle.getParcelable("data");
		flag = bundle.getString("flag");
		temFileList = (ArrayList<String>)bundle.getSerializable("files");
		imgsAdapter=new SelectImgsAdapter(this, fileTraversal.filecontent,onItemClickClass);
		imgGridView.setAdapter(imgsAdapter);			
		select_layout= (LinearLayout)findViewById(R.id.selected_image_layout);
		relativeLayout2= (RelativeLayout)findViewById(R.id.relativeLayout2);
		choise_button=(Button)findViewById(R.id.button3);
		hashImage=new HashMap<Integer, ImageView>();
		filelist=new ArrayList<String>();//传递到下一个页面中
		util=new ImgUtil(this);
		// All earlier picks go into filelist, but thumbnails are rebuilt only for paths in this
		// folder. Picks from other folders stay counted without a thumbnail, and the button label
		// is only set inside the loop.
		if (flag != null && flag.equals("selectImg") && temFileList != null && temFileList.size() > 0) 
		{
			filelist.addAll(temFileList);
			System.out.println("之前已选"+filelist.size());
			imgsAdapter.setSelectedFiles(temFileList);
			for (int i = 0; i < temFileList.size(); i++) 
			{
				if (fileTraversal.filecontent.contains(temFileList.get(i))) 
				{
					try {
						// Built with no checkbox, so tapping a restored thumbnail removes it
						// without unchecking a grid cell. The grid's checked state comes from
						// setSelectedFiles instead.
						ImageView image=iconImage(temFileList.get(i),i,null);					
						hashImage.put(fileTraversal.filecontent.indexOf(temFileList.get(i)), image);	
						select_layout.addView(image);		
						choise_button.setText("已选 "+filelist.size()+" 张");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
		}
	}		
	/**
	 * 创建新的imageView，并初始化
	 * @param path 图片的绝对路径
	 * @return  当前的imageView
	 * @throws FileNotFoundException
	 */
	@SuppressLint("NewApi")
	public ImageView iconImage(String path,int location,CheckBox checkBox) throws FileNotFoundException
	{
		// Thumbnails are square and sized to the bottom bar's height minus 10 pixels. The height
		// comes from the layout, as the bar is not yet measured when onCreate restores a pick.
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(relativeLayout2.getLayoutParams().height-10, relativeLayout2.getLayoutParams().height-10);
		ImageView image=new ImageView(this);
		image.setLayoutParams(layoutParams);		
		image.setBackgroundResource(R.drawable.img_default);
		// The bitmap reaches imgCallBack, which sets it on this view; img_default shows until
		// then.
		util.imgExcute(image, imgCallBack, path);			
		// Tapping a thumbnail in the strip unselects that image.
		image.setOnClickListener(new ImgOnclick(path,checkBox));
		return image;
	}
	ImgCallBack imgCallBack=new ImgCallBack() {
		@Override
		public void resultImgCall(ImageView iv, Bitmap bitmap) {
			iv.setImageBitmap(bitmap);
		}
	};
	class BottomImgIcon implements AdapterView.OnItemClickListener
	{
		int index;
		public BottomImgIcon(int index) {
			this.index=index;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
		}	
		
	}
	/**
	 * 底部ImageView的点击事件的onclick实现
	 *
	 */
	class ImgOnclick implements View.OnClickListener
	{
		String filepath;
		CheckBox checkBox;
		
		public ImgOnclick(String filepath,CheckBox checkBox) {
			this.filepath=filepath;		
			this.checkBox=checkBox;
		}
		@Override
		public void onClick(View v) {
			// Only thumbnails made from a grid tap carry a checkbox to clear.
			if (checkBox != null)
				checkBox.setChecked(false);
			select_layout.removeView(v);	
			filelist.remove(filepath);
			choise_button.setText("已选 "+filelist.size()+" 张");
		}
		
	}
	public void tobreak(View view)
	{
		// Leaves without a selection, reporting RESULT_CANCELED to the caller.
		setResult(RESULT_CANCELED);
		this.finish();	
		
	}
	
	//跳转页面
			public void sendfiles(View view)
			{
				// In selectImg mode, the list goes back to the caller under "files" with result
				// code 1.
				if (flag != null && flag.equals("selectImg")) 
				{
					imgsAdapter.flag = 0;
					Intent intent=new Intent();					
					Bundle bundle=new Bundle();	
					bundle.putStringArrayList("files", filelist);
					intent.putExtras(bundle);
					setResult(1, intent);
					finish();
				}
				else
				{
					Intent intent=new Intent(this,UpLoadImageActivity.class);
					intent.putExtra("files", filelist);
					// Album guid and name are forwarded only when the incoming extras had a guid.
					if (bundle.getString("albumGuid")!=null)
					{
						intent.putExtra("albumGuid", bundle.getString("albumGuid"));
						intent.putExtra("albumName", bundle.getString("albumName"));
					}
					startActivity(intent);	
					ImgFileListActivity imgFileListActivity = new ImgFileListActivity();
					imgFileListActivity.finish();
					finish();
				}
							
			}
	//点击监听事件
    SelectImgsAdapter.OnItemClickClass onItemClickClass=new SelectImgsAdapter.OnItemClickClass() {
		@Override
		public void OnItemClick(View v,int Position,CheckBox checkBox) {
			imgsAdapter.flag = 0;
			// The grid position indexes straight into the folder's file list.
			String filapath = fileTraversal.filecontent.get(Position);
			if (checkBox.isChecked()) 
			{//选择——未选择		
				checkBox.setChecked(false);
				select_layout.removeView(hashImage.get(Position));
				filelist.remove(filapath);
				choise_button.setText("已选 "+filelist.size()+" 张");
			} 
			else 
			{//未选择——选择			
				try {
					checkBox.setChecked(true);
					// The thumbnail is built and stored in hashImage before the limit and format
					// checks. A rejected pick therefore leaves an entry that is never added to the
					// strip.
					ImageView iconimg=iconImage(filapath, Position,checkBox);
					if (iconimg != null)
					{
						hashImage.put(Position, iconimg);
						// Caps the selection at 50: with 50 paths already chosen, the 51st is
						// refused and its box unchecked.
						if (filelist.size() < 50)
						{
							// Matching is by case-sensitive substring, so "a.JPG" is refused while
							// "a.jpg" is accepted.
							if (filapath.contains(".jpg") || filapath.contains(".gif") || filapath.contains(".png") || filapath.contains(".bmp") || filapath.contains(".jpeg")) 
							{
								filelist.add(filapath);								
								select_layout.addView(iconimg);		
								choise_button.setText("已选 "+filelist.size()+" 张");
							} 
							else
							{
								checkBox.setChecked(false);
								showToast("该图片格式暂不支持上传");
							}
							
						} else {
							checkBox.setChecked(false);
							showToast("每次最多上传50张");
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}		
		}
	};
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
