package com.oblenix.eduapp.util.revise;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    private String SDPATH = "";

    public String getSDPATH() {
        return SDPATH;
    }

    public void FileUtils() {
    }

    //在SDPATH下创建文件
    public File createFile(String fileName) throws IOException {
        File file = new File(SDPATH + fileName);
        file.createNewFile();
        return file;
    }

    //在SDPATH下创建目录
    public File createDir(String fileName) throws IOException {
        File dir = new File(SDPATH + fileName);
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

    //判断文件是否存在
    public boolean isExist(String fileName) {
        File file = new File(SDPATH + fileName);
        return file.exists();
    }

    /**
     * Creates the directory path if needed and copies in into path/fileName. Both streams are
     * always closed. A non-null result means the copy completed. Write errors are logged, the
     * partial file is deleted and null is returned.
     */
    public File writeToSDPATHFromInput(String path, String fileName, InputStream in) {
        File file = null; //创建文件
        OutputStream out = null; //创建文件输出流(用于将数据写入文件)
        try {
            file = new File(createDir(path).getAbsolutePath() + "/" + fileName);
            Log.i("FileUtils", "=====file=" + file.getAbsolutePath());

            out = new FileOutputStream(file);

            byte[] buffer = new byte[1024];
            while (true) {
                // read returns -1 at end of stream and may fill fewer than 1024 bytes, so only
                // count bytes are written.
                int count = in.read(buffer);
                if (count == -1) break;
                out.write(buffer, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (file != null)
                file.delete();
            file = null;
        } finally {
            try {
                if (out != null)
                    out.close();
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }
}
