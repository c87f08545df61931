// 外部录音控件库(com.imooc.recorder.view)的小型替代, 为本应用编写: 用 MediaPlayer 播放录音。
package com.imooc.recorder.view;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

public class MediaManager {
	private static MediaPlayer mMediaPlayer;
	private static boolean isPause;

	/** 播放 filePath, 结束时回调 listener; 文件无法播放时只打印错误 */
	public static void playSound(String filePath, OnCompletionListener listener) {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		} else {
			mMediaPlayer.reset();
		}
		isPause = false;
		try {
			mMediaPlayer.setOnCompletionListener(listener);
			mMediaPlayer.setDataSource(filePath);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			mMediaPlayer.reset();
		}
	}

	public static void pause() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			isPause = true;
		}
	}

	public static void resume() {
		if (mMediaPlayer != null && isPause) {
			mMediaPlayer.start();
			isPause = false;
		}
	}

	public static void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		isPause = false;
	}
}
