// Stand-in for the MP3 voice recorder (no microphone: start creates the target file empty, nothing is recorded).
package com.kubility.demo;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {
	private final String filePath;
	private volatile boolean recording;

	public MP3Recorder(String filePath, int sampleRate) {
		this.filePath = filePath;
	}

	/** 没有麦克风，不会出错，也就不向 handler 发消息 */
	public void setHandle(Handler handler) {
	}

	/** 新建（清空）录音文件，不写入声音 */
	public void start() {
		if (recording) {
			return;
		}
		File file = new File(filePath);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		try {
			new FileOutputStream(file).close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		recording = true;
	}

	public void stop() {
		recording = false;
	}

	public boolean isRecording() {
		return recording;
	}
}
