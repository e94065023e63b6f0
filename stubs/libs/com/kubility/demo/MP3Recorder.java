// Stand-in for the MP3 voice recorder (no microphone: start writes one frame of silence to the target file).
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

	/** 一帧静音（MPEG 2.5 Layer III, 8 kHz, 8 kbit/s, 单声道, 72 字节） */
	private static final byte[] SILENCE = new byte[72];
	static {
		SILENCE[0] = (byte) 0xFF;
		SILENCE[1] = (byte) 0xE3;
		SILENCE[2] = (byte) 0x18;
		SILENCE[3] = (byte) 0xC4;
	}

	/** 新建录音文件，写入一帧静音 */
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
			FileOutputStream out = new FileOutputStream(file);
			out.write(SILENCE);
			out.close();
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
