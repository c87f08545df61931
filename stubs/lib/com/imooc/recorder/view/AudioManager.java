// 外部录音控件库(com.imooc.recorder.view)的小型替代, 为本应用编写: 用 MediaRecorder 录 AMR 文件。
package com.imooc.recorder.view;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import android.media.MediaRecorder;

public class AudioManager {
	/** 最近一次录音的文件路径, 录音开始时设置, 取消录音后为 null */
	public static String mCurrentFilePath;

	private static AudioManager mInstance;

	private final String mDir;
	private MediaRecorder mMediaRecorder;

	private AudioManager(String dir) {
		mDir = dir;
	}

	public static synchronized AudioManager getInstance(String dir) {
		if (mInstance == null) {
			mInstance = new AudioManager(dir);
		}
		return mInstance;
	}

	/** 在录音目录中新建一个 .amr 文件并开始录音 */
	public void prepareAudio() throws IOException {
		File dir = new File(mDir);
		dir.mkdirs();
		File file = new File(dir, UUID.randomUUID().toString() + ".amr");
		MediaRecorder recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (RuntimeException e) {
			recorder.release();
			throw new IOException("cannot start recording", e);
		}
		mMediaRecorder = recorder;
		mCurrentFilePath = file.getAbsolutePath();
	}

	/** 音量等级 1..maxLevel */
	public int getVoiceLevel(int maxLevel) {
		if (mMediaRecorder == null) {
			return 1;
		}
		return maxLevel * mMediaRecorder.getMaxAmplitude() / 32768 + 1;
	}

	/** 停止录音, 保留文件 */
	public void release() {
		if (mMediaRecorder == null) {
			return;
		}
		try {
			mMediaRecorder.stop();
		} catch (RuntimeException e) {
			// 录音过短时 stop 会失败, 文件不可用
		}
		mMediaRecorder.release();
		mMediaRecorder = null;
	}

	/** 停止录音并删除文件 */
	public void cancel() {
		release();
		if (mCurrentFilePath != null) {
			new File(mCurrentFilePath).delete();
			mCurrentFilePath = null;
		}
	}
}
