/*
 * Sends one file as a single multipart/form-data POST, streaming it in 4 KB chunks, and reports
 * percent progress to an optional Handler. It returns the trimmed UTF-8 response body. The call
 * blocks the calling thread for the whole upload and read, and any exception or non-200 status
 * returns "ERR".
 */
package com.oblenix.eduapp.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * 上传文件（multipart，表单字段名为文件名）
 */
public class UploadImageUtil {

	private static final int TIME_OUT = 30 * 1000;

	/**
	 * @param handler 进度消息（what），Bundle里 "count" 为百分比，"tempIndex" 为 what；可为null
	 * @return 服务器返回的文件路径，失败返回"ERR"
	 */
	public static String uploadFile(File file, String uploadUrl, Handler handler, int what) {
		// A random UUID serves as the boundary, so it is unlikely to occur inside the file bytes.
		String boundary = UUID.randomUUID().toString();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(uploadUrl).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getName()
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
			byte[] end = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
			long total = file.length();
			// Fixed-length streaming needs the exact body size up front, which is the header, the
			// file bytes and the closing boundary together.
			conn.setFixedLengthStreamingMode((int) (head.length + total + end.length));

			OutputStream out = conn.getOutputStream();
			out.write(head);
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			long sent = 0;
			int len, lastCount = -1;
			try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				sent += len;
				// For a 10000-byte file the chunks give 40, 81 and 100. A message goes out only
				// when the percent changes, and an empty file sends none because the loop never
				// runs.
				int count = (int) (sent * 100 / total);
				if (handler != null && count != lastCount) {
					lastCount = count;
					Message msg = handler.obtainMessage(what);
					Bundle bundle = new Bundle();
					bundle.putInt("count", count);
					bundle.putInt("tempIndex", what);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
			} finally {
				in.close();
			}
			out.write(end);
			out.flush();
			out.close();

			// The response body is read only for HTTP 200.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "ERR";
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			conn.disconnect();
			return bos.toString("UTF-8").trim();
		} catch (Exception e) {
			e.printStackTrace();
			return "ERR";
		}
	}
}
