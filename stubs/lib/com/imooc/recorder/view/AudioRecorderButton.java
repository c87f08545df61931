// 外部录音控件库(com.imooc.recorder.view)的小型替代, 为本应用编写: 按住录音、松开结束的按钮。
package com.imooc.recorder.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.exam.cloudeducation.R;

/**
 * 按下开始录音, 上滑出按钮 50 像素后松开取消, 不足 0.6 秒提示过短并丢弃,
 * 否则松开时回调 onFinish(秒数, 文件路径)
 */
public class AudioRecorderButton extends Button {

	public interface AudioFinishRecorderListener {
		void onFinish(float seconds, String filePath);
	}

	private static final int DISTANCE_Y_CANCEL = 50;
	private static final float MIN_SECONDS = 0.6f;
	private static final int[] VOICE_LEVELS = { R.drawable.v1, R.drawable.v2, R.drawable.v3, R.drawable.v4,
			R.drawable.v5, R.drawable.v6, R.drawable.v7 };

	private final AudioManager mAudioManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AudioFinishRecorderListener mListener;
	private Dialog mDialog;
	private ImageView mIcon;
	private ImageView mVoice;
	private TextView mLabel;
	private boolean mRecording;
	private boolean mWantCancel;
	private long mStartTime;

	// 录音期间每 100 毫秒刷新音量图
	private final Runnable mUpdateVoice = new Runnable() {
		@Override
		public void run() {
			if (mRecording) {
				if (!mWantCancel) {
					mVoice.setImageResource(VOICE_LEVELS[Math.min(mAudioManager.getVoiceLevel(7), 7) - 1]);
				}
				mHandler.postDelayed(this, 100);
			}
		}
	};

	private final Runnable mDismiss = new Runnable() {
		@Override
		public void run() {
			dismissDialog();
		}
	};

	public AudioRecorderButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAudioManager = AudioManager.getInstance(Environment.getExternalStorageDirectory() + "/recorder_audios");
		setText("按住 说话");
	}

	public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			start();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mRecording) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				boolean wantCancel = x < 0 || x > getWidth() || y < -DISTANCE_Y_CANCEL
						|| y > getHeight() + DISTANCE_Y_CANCEL;
				if (wantCancel != mWantCancel) {
					setWantCancel(wantCancel);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			finish(false);
			break;
		case MotionEvent.ACTION_CANCEL:
			finish(true);
			break;
		}
		return true;
	}

	private void start() {
		try {
			mAudioManager.prepareAudio();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		mRecording = true;
		mStartTime = SystemClock.uptimeMillis();
		showDialog();
		setWantCancel(false);
		mHandler.post(mUpdateVoice);
	}

	private void finish(boolean cancel) {
		if (!mRecording) {
			return;
		}
		mRecording = false;
		mHandler.removeCallbacks(mUpdateVoice);
		float seconds = (SystemClock.uptimeMillis() - mStartTime) / 1000f;
		setText("按住 说话");
		if (cancel || mWantCancel) {
			mAudioManager.cancel();
			dismissDialog();
		} else if (seconds < MIN_SECONDS) {
			mAudioManager.cancel();
			mIcon.setImageResource(R.drawable.vodie_wannring);
			mVoice.setVisibility(View.GONE);
			mLabel.setText("录音时间过短");
			mHandler.postDelayed(mDismiss, 1300);
		} else {
			mAudioManager.release();
			dismissDialog();
			if (mListener != null) {
				mListener.onFinish(seconds, AudioManager.mCurrentFilePath);
			}
		}
	}

	private void setWantCancel(boolean wantCancel) {
		mWantCancel = wantCancel;
		if (wantCancel) {
			setText("松开手指，取消发送");
			mIcon.setImageResource(R.drawable.vodie_back);
			mVoice.setVisibility(View.GONE);
			mLabel.setText("松开手指，取消发送");
		} else {
			setText("松开 结束");
			mIcon.setImageResource(R.drawable.vodie);
			mVoice.setVisibility(View.VISIBLE);
			mLabel.setText("手指上滑，取消发送");
		}
	}

	private void showDialog() {
		mHandler.removeCallbacks(mDismiss);
		if (mDialog == null) {
			mDialog = new Dialog(getContext(), R.style.Theme_AudioDialog);
			mDialog.setContentView(R.layout.dialog_recorder);
			mIcon = (ImageView) mDialog.findViewById(R.id.id_recorder_dialog_icon);
			mVoice = (ImageView) mDialog.findViewById(R.id.id_recorder_dialog_vioce);
			mLabel = (TextView) mDialog.findViewById(R.id.id_recorder_dialog_label);
		}
		mDialog.show();
	}

	private void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
