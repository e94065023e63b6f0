/*
 * Downloads one image per intent and reports the outcome. onHandleIntent runs on the IntentService
 * worker thread, stores the path extra and calls DownloadFileUtil.downLoadImage. The service is
 * registered with EventBus for its lifetime, and onEvent maps each DownloadFile state to a toast
 * posted on the main looper. States 2 and 3 also add the saved file to the media store and request
 * a media scan.
 */
package com.oblenix.eduapp.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Toast;

import com.oblenix.eduapp.entity.revise.DownloadFile;
import com.oblenix.eduapp.util.revise.DownloadFileUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;

public class DownloadFileServiceRevise extends IntentService {
  private String TAG = DownloadFileServiceRevise.class.getSimpleName();
    private String path;
    private Handler handler;

    public DownloadFileServiceRevise() {
        super("DownloadFileServiceRevise");
        handler = new Handler(Looper.getMainLooper());
    }
   @Override
   public void onCreate() {
       super.onCreate();
       EventBus.getDefault().register(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Kept in a field because onEvent needs it to rebuild the saved file's name; it holds the
        // most recent intent's path.
        path=intent.getStringExtra("path");
        DownloadFileUtil.downLoadImage(path);
    }
    /**
     * EventBus 2 calls onEvent methods on the posting thread, so UI work is wrapped in
     * handler.post to reach the main thread.
     */
    public void onEvent(DownloadFile event) {
    	switch (event.state)
    	{
    		// 下载完成：提示并加入系统相册
    		case 2:
            case 3:
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                    	 Toast.makeText(DownloadFileServiceRevise.this, "下载成功,图片保存在目录:" + DownloadFileUtil.ALBUM_PATH,Toast.LENGTH_SHORT).show();
                        try {
                            String mFileName="";
                            // The name is the text after the last slash, so a path ending in
                            // img/a.jpg gives a.jpg, matching the file under ALBUM_PATH.
                            if(path!=null&&path.length()!=0)
                                mFileName= path.substring(path.lastIndexOf("/") + 1);
                            File file=new File(new File(DownloadFileUtil.ALBUM_PATH),mFileName);
                            // insertImage throws FileNotFoundException when the file is absent,
                            // and the scan broadcast after it is then skipped as well.
                            MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), mFileName, null);
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://"+file.getPath())));
                           } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                    }
                });
				break;
			// 下载失败
			case 4:
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DownloadFileServiceRevise.this, "下载失败",Toast.LENGTH_SHORT).show();
                        }
                });

				break;
            // 文件已存在
            case 5:
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DownloadFileServiceRevise.this, "该文件已存在此目录 下:" + DownloadFileUtil.ALBUM_PATH,Toast.LENGTH_SHORT).show();
                    }
                });
             break;
			default:
				break;
		}
	}
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);//反注册EventBus
        super.onDestroy();
    }
}
