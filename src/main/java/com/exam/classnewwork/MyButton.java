/*
 * A Button that, on touch down, uploads the cropped image "yunshi.jpg" from ClipActivity.savedir
 * through UpPhotoActivity.ftpUtils. The class, album and picture name come from UpPhotoActivity's
 * static fields and title view. If any is empty, it posts a fields-missing message and refuses the
 * gesture. Otherwise it stores the upload result in the static pressed flag and posts a success or
 * failure message. A static Handler turns each message into a toast using the static mContext.
 */
package com.exam.classnewwork;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import com.exam.other.ClipActivity;

public class MyButton extends Button
{
	/**
	 * Message codes read by mHandler.
	 */
	private static final int MSG_FIELDS_MISSING = 272;

	private static final int MSG_UPLOAD_DONE = 273;

	private static final int MSG_DIALOG_DIMISS = 274;

	private static final int MSG_UPLOAD_FAILED = 275;

	/**
	 * Static, so it is shared by all instances; it holds the most recent upload result returned by
	 * checkPress.
	 */
	private static boolean pressed = false;

	private String picname;

	/**
	 * Holds the context of the last instance built with the one- or two-argument constructor; the
	 * three-argument constructor leaves it unchanged.
	 */
	private static Context mContext;

	public static final int STATE_NOMAL = 1;

	private static int mCurState;
	public MyButton(Context context)
	{
		this(context, null);
		mContext = context;
	}

	public MyButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
	}

	public MyButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Read on every touch event, not only on down, so UpPhotoActivity.tv_titllecontent must
		// already exist.
		picname = UpPhotoActivity.tv_titllecontent.getText().toString().trim();
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			checkPress(STATE_NOMAL);
			if (TextUtils.isEmpty(UpPhotoActivity.belongclass) || TextUtils.isEmpty(UpPhotoActivity.photoname) || TextUtils.isEmpty(picname))
			{
				Message message = new Message();
				message.what = MSG_FIELDS_MISSING;
				mHandler.sendMessage(message);
				// Returning false refuses the gesture, so the later move and up events of this
				// touch are not delivered here.
				return false;
			}
			// Runs on the UI thread during touch dispatch. The success or failure message is queued
			// once uploadFile returns.
			pressed = UpPhotoActivity.ftpUtils.uploadFile(ClipActivity.savedir + "/" + "yunshi.jpg", "yunshi.jpg", UpPhotoActivity.belongclass, UpPhotoActivity.photoname, picname);
			Message message = new Message();
			message.what = pressed ? MSG_UPLOAD_DONE : MSG_UPLOAD_FAILED;
			mHandler.sendMessage(message);
			break;
		}
		// Every action, including a down after a finished upload, still reaches Button for normal
		// press and click handling.
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Both branches return pressed, so for any state the result is the last upload outcome.
	 */
	public static boolean checkPress(int state)
	{
		if (mCurState == state)
		{
			return pressed;
		} else
			return pressed;
	}

	/**
	 * Toasts use the static mContext, which the one- and two-argument constructors assign.
	 */
	private static Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			// Codes without a case produce no toast.
			switch (msg.what)
			{
			case MSG_FIELDS_MISSING:
				Toast.makeText(mContext, "请将所属班级、相册栏目和照片名填写完整!", Toast.LENGTH_SHORT).show();
				break;
			case MSG_UPLOAD_DONE:
				Toast.makeText(mContext, "照片上传成功!", Toast.LENGTH_SHORT).show();
				break;
			case MSG_UPLOAD_FAILED:
				Toast.makeText(mContext, "上传失败,请检查您的网络!", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

}
