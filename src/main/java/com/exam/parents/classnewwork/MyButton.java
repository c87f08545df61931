/*
 * A button that starts a photo upload when it is touched down, using the title typed in
 * UpPhotoParentActivity and that activity's static photoname, ftpUtils and ClipActivity.savedir.
 * If either text is empty, it posts a message that shows a toast and refuses the touch. Otherwise
 * it uploads one file for the first class in the login info, stores the outcome in the static
 * pressed flag and posts a success or failure toast. The context, state and flag are static, so
 * every instance shares them.
 */
package com.exam.parents.classnewwork;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.MessageSN;
import com.exam.other.ClipActivity;

public class MyButton extends Button {
	/**
	 * 按钮的初始状态
	 */
	public static final int STATE_NOMAL = 1;
	private static final int MSG_FIELDS_MISSING = 0x110;
	private static final int MSG_UPLOAD_DONE = 0x111;
	private static final int MSG_DIALOG_DIMISS = 0x112;
	private static final int MSG_UPLOAD_FAILED = 0x113;

	/***
	 * 当前的状态
	 */
	private static int mCurState;

	/**
	 * 是否已按下并上传照片
	 */
	private static boolean pressed = false;
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	private static Context mContext;
	private String picname;
	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyButton(Context context) {
		this(context, null);
		mContext = context;
	}

	/**
	 * Static handler that turns message codes into toasts using the shared mContext;
	 * MSG_DIALOG_DIMISS and unknown codes show nothing.
	 */
	private static Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
			case MSG_FIELDS_MISSING:
				Toast.makeText(mContext, "请将相册栏目和照片名填写完整!", Toast.LENGTH_SHORT).show();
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

	public static boolean checkPress(int state){

		// Both branches yield pressed, so the result never depends on state or mCurState.
		return state != mCurState ? pressed :pressed; 
	}


	@SuppressLint("SimpleDateFormat")
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		// Read on every touch event, before the action check, so the DOWN branch sees the current
		// text.
		picname = UpPhotoParentActivity.tv_titllecontent.getText().toString().trim();
		int action = event.getAction();
		switch (action) {


		case MotionEvent.ACTION_DOWN:
			
			checkPress(STATE_NOMAL);
			if(TextUtils.isEmpty(UpPhotoParentActivity.photoname)||TextUtils.isEmpty(picname)){
				Message msg = new Message();
				msg.what = MSG_FIELDS_MISSING;
				mHandler.sendMessage(msg);
				// Returning false on ACTION_DOWN leaves the gesture unconsumed, so the rest of the
				// sequence is not delivered and super is skipped.
				return false;
			}else{
				// 只上传到第一个班级
				pressed = false;
				for(String[] classCode : lm.get_ClassList()){
					// Uploads savedir/yunshi.jpg under the fixed name yunshi.jpg, with the class
					// code in column 0; the returned boolean becomes pressed.
					pressed = UpPhotoParentActivity.ftpUtils.uploadFile(ClipActivity.savedir+"/"+"yunshi.jpg", "yunshi.jpg",classCode[0],UpPhotoParentActivity.photoname,picname);
					Message msg = new Message();
					msg.what = pressed ? MSG_UPLOAD_DONE : MSG_UPLOAD_FAILED;
					mHandler.sendMessage(msg);
					break;
				}
			}
			break;

		}

		return super.dispatchTouchEvent(event);
	}
}
