/*
 * Downloads an image by URL into a fixed folder on external storage and reports the outcome
 * through EventBus as a DownloadFile event carrying the URL and a status number. downLoadImage
 * decodes the response into a Bitmap and hands it to saveFile, which re-encodes it as JPEG under
 * the URL's last path segment.
 */
package com.oblenix.eduapp.util.revise;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.oblenix.eduapp.entity.revise.DownloadFile;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadFileUtil {

    public static final String ALBUM_PATH = Environment
            .getExternalStorageDirectory() + "/AnkeApp/";  //存储本地路径

    /**
     * 下载图片
     */
    public static void downLoadImage(final String imgUrl) {
        // A null URL returns silently and posts no event.
        if (imgUrl != null) {
            String mFileName = "";
            if (imgUrl != null && imgUrl.length() != 0) {
                mFileName = imgUrl
                        .substring(imgUrl.lastIndexOf("/") + 1);
            }

            // The local name is everything after the last "/", so a URL ending in "/p/a.png" saves
            // as ALBUM_PATH + "a.png". An empty URL gives an empty name, so file points at the
            // folder itself: if that exists it is a directory and status 5 is posted, otherwise
            // new URL("") fails and 4 is posted.
            File file = new File(new File(ALBUM_PATH), mFileName);  //图片路径
            if (!file.exists() && !file.isDirectory()) {
                try {
                    URL url = new URL(imgUrl);  //图片链接
                    HttpURLConnection con = (HttpURLConnection) url
                            .openConnection();
                    con.setDoInput(true);
                    con.connect();
                    InputStream inputStream = con.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    if (bitmap != null)
                        saveFile(bitmap, mFileName);  //保存本地
                    else
                        ToastUtil.showToast("获取图片失败");
                    // Status 3 is posted whenever the request completed, even when decoding failed
                    // and only the toast was shown; errors from saveFile reach the IOException
                    // catch and post 4 instead.
                    EventBus.getDefault().post(new DownloadFile(imgUrl, 3));
                } catch (MalformedURLException e) {
                    //下载失败、异常
                    EventBus.getDefault().post(new DownloadFile(imgUrl, 4));
                    e.printStackTrace();
                } catch (IOException e) {
                    EventBus.getDefault().post(new DownloadFile(imgUrl, 4));
                    e.printStackTrace();
                }
            } else {
                EventBus.getDefault().post(new DownloadFile(imgUrl, 5));
            }
        }
    }

    /**
     * 保存文件到本地
     *
     * @param bm
     * @param fileName
     * @throws IOException
     */
    public static String saveFile(Bitmap bm, String fileName) throws IOException {
        if (bm != null) {
            File dirFile = new File(ALBUM_PATH);
            if (!dirFile.exists()) {
                // mkdir creates only the last level, so the parent storage directory must already
                // exist.
                dirFile.mkdir();
            }
            File myCaptureFile = new File(ALBUM_PATH + fileName);
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(myCaptureFile));
            try {
                bm.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                bos.flush();
            } catch (IOException e) {
                // A partial file would later count as already downloaded.
                myCaptureFile.delete();
                throw e;
            } finally {
                bos.close();
            }
            // On success the full path is returned; with a null bitmap nothing is written and the
            // name comes back unchanged.
            fileName = (myCaptureFile.getPath());
        }
        return fileName;
    }
}
