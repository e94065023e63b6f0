/*
 * Fetches content over HTTP either as one string or as a file on storage. Both download methods
 * and getFromUrl overwrite the shared url field. The file variant checks for an existing file
 * through FileUtils, opens a stream with getFromUrl and hands it to
 * FileUtils.writeToSDPATHFromInput, which closes it.
 */
package com.oblenix.eduapp.util.revise;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载
 */
public class DownLoadFilesUtils {
    private URL url = null;//统一资源定位符

    /**
     * 将url中的内容写入字符串返回
     *
     * @param urlStr
     * @return
     */
    public String download(String urlStr) {
        StringBuffer stringbuffer = new StringBuffer();//字符串缓冲区

        String line = null;
        BufferedReader bufferReader = null;
        try {
            url = new URL(urlStr);
            HttpURLConnection httpUrlConnection = (HttpURLConnection) url
                    .openConnection();//打开连接
            //缓冲字符输入流
            bufferReader = new BufferedReader(
                    new InputStreamReader(httpUrlConnection.getInputStream()));
            //遍历 BufferedReader对象，将字符写入StringBuffer
            while ((line = bufferReader.readLine()) != null) {
                // readLine strips line breaks, so lines are joined with nothing between them; a
                // body of "a\nb" yields "ab".
                stringbuffer.append(line);
            }
        } catch (Exception e) {
            // Any failure is only printed, so the caller gets whatever was read so far, or an
            // empty string.
            e.printStackTrace();
        } finally {
            if (bufferReader != null) {
                try {
                    bufferReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return stringbuffer.toString();
    }

    public int download(String urlStr, String path, String fileName) {
        int state = -1;//已存在返回1，成功返回0，失败返回-1
        InputStream in = null;
        File file = null;
        FileUtils fileUtils = new FileUtils();
        if (fileUtils.isExist(path + fileName)) {  //文件已存在
            state = 1;
            return state;
        }
        try {
            in = getFromUrl(urlStr); //得到文件流
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A null stream, from an I/O error or a non-HTTP URL, leaves state at -1, as does a failed
        // write.
        if (in != null) {
            if ((file = fileUtils.writeToSDPATHFromInput(path, fileName, in)) != null) {
                state = 0;
            }
        }
        return state;
    }

    public InputStream getFromUrl(String urlStr) throws IOException {
        InputStream fis = null;
        url = new URL(urlStr); //构造URL
        // Non-HTTP URLs, such as file: ones, fall through and return null rather than throwing.
        if (url.openConnection() instanceof HttpURLConnection) {
            HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
            fis = httpUrlConnection.getInputStream(); //连接的文件流
        }
        return fis;
    }

}
