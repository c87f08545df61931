/*
 * Collects a class, a column and an album name from the screen and asks the server to create a
 * photo album through the SOAP call creatxc. Tapping the create button first checks that all three
 * fields are filled. It then shows a loading dialog and starts a worker thread, whose reply
 * travels to mHandler on the main looper; mHandler closes the dialog and shows a toast. The class
 * and column pickers are opened through DragListUtil with the static lists. The values actually
 * sent for class and column are the static classcodephoto and classListPhotolanmuID, not the texts
 * shown on screen.
 */
package com.exam.classnewwork;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.MessageSN;
import com.exam.other.AnimtionFragment;
import com.exam.other.DragListUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NewPhotoActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	private Dialog dialog;
	private Timer timer;
	@ViewInject(R.id.tv_belongclassname)
	private TextView tv_belongclassname;// 所属班级输入框
	@ViewInject(R.id.tv_columinid)
	private TextView tv_columinid;// 所属栏目输入框
	@ViewInject(R.id.tv_titllecontent)
	private EditText tv_titllecontent;// 相册名称输入框
	@ViewInject(R.id.cr_photo)
	private RelativeLayout mLayout;
	private String belongclass;// 所属的班级
	/**
	 * Class code sent to the server as classcode. This class only reads it, so whatever it holds
	 * when creation runs is what gets sent.
	 */
	public static String classcodephoto;
	public static String classListPhotolanmuID;// 相册对应的栏目
	private String clounmid;// 栏目ID
	private String photoname;// 相册名称
	public static List<String[]> classList;// 班级列表
	public static List<String[]> photolanmuList;// 栏目列表
	/**
	 * Login data read once when the class is initialised; the role, school code and user code all
	 * come from it.
	 */
	public static LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	@ViewInject(R.id.iv_xialaanniu)
	private ImageView iv_xialaanniu;// 下拉按钮
	@ViewInject(R.id.iv_columinidxialaanniu)
	public static ImageView iv_columinidxialaanniu;// 下拉按钮
	@ViewInject(R.id.id_tv_new)
	private TextView id_tv_new;// 创建相册
	@ViewInject(R.id.id_ease_common_bg)
	private LinearLayout id_ease_common_bg;// 关闭按钮
	@ViewInject(R.id.id_ll_ease_common_bg)
	private LinearLayout id_ll_ease_common_bg;// 班级按钮
	/**
	 * Value put in Message.what for the delayed error messages; mHandler looks only at the message
	 * text, never at what.
	 */
	public static final int TIME_OUT = 0;
	public static final int SUCCESS = 1;
	/**
	 * Delay in milliseconds (10 * 1000 = 10 seconds) before a network-error reply is passed on to
	 * mHandler.
	 */
	public static final int TIME_LIMIT = 10 * 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_newphoto);
		ViewUtils.inject(this);
		// classList is replaced from the login data on every creation. photolanmuList is not set
		// here, so the column picker gets whatever the static field already holds.
		classList = lm.get_ClassList();
		setlistener();
	}

	public void setlistener() {
		iv_xialaanniu.setOnClickListener(this);
		id_tv_new.setOnClickListener(this);
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		mLayout.setOnTouchListener(this);
		iv_columinidxialaanniu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The fields are read on every click, whichever view was tapped, so the create branch sees
		// the current texts. Only the album name is trimmed, so a name made only of spaces counts
		// as empty.
		belongclass = tv_belongclassname.getText().toString();
		clounmid = tv_columinid.getText().toString();
		photoname = tv_titllecontent.getText().toString().trim();
		switch (v.getId()) {
		// 右上角的关闭按钮
		case R.id.id_ease_common_bg:
			finish();
			break;
		// 老师显示判断
		case R.id.id_ll_ease_common_bg:
			// Roles 1 and 2 go to the teacher home screen and every other value goes to the
			// parents screen; this activity finishes in both cases.
			if (lm.get_userRole() == 2 || lm.get_userRole() == 1) {
				Intent intent = new Intent(NewPhotoActivity.this,
						TeacherActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(NewPhotoActivity.this,
						ParentsActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		// 创建新相册
		case R.id.id_tv_new:
			// Any empty field stops here with a toast and no server call.
			if (TextUtils.isEmpty(belongclass) || TextUtils.isEmpty(photoname)
					|| TextUtils.isEmpty(clounmid)) {
				Toast.makeText(NewPhotoActivity.this, "请将所属班级、所属栏目和相册名称填写完整!",
						Toast.LENGTH_LONG).show();
			} else {
				// 执行相册的创建
				newPhoto(mHandler);

			}
			break;
		// 选择所属班级
		case R.id.iv_xialaanniu:
			DragListUtil.dragNewClassUpClassList(NewPhotoActivity.this,
					tv_belongclassname, tv_belongclassname, getclasslist());
			break;
		// 选择所属栏目
		case R.id.iv_columinidxialaanniu:
			DragListUtil.dragClassNewPhotolanmu(NewPhotoActivity.this,
					tv_columinid, tv_columinid, getlanmuListPhoto());
			break;
		}

	}

	// 获取相册对应的栏目
	private List<String[]> getlanmuListPhoto() {
		return photolanmuList;
	}

	// 获取班级列表
	private List<String[]> getclasslist() {
		return classList;
	}

	/**
	 * Each call creates a new loading dialog and overwrites the dialog field, so mHandler cancels
	 * only the most recent one.
	 */
	private void newPhoto(final Handler handler) {
		dialog = AnimtionFragment.createLoadingDialog(NewPhotoActivity.this, "正在创建相册,请稍后...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {

				Looper.getMainLooper();
				try {
					// The fixed 2000 ms pause runs before the request, so every creation takes at
					// least two seconds.
					Thread.sleep(2000);
					String[] parmKey = { "schoolcode", "xcname", "classcode",
							"usercode", "lmid" };
					// Values are paired by index with parmKey and parmClass; for example,
					// classcodephoto goes out under the key classcode.
					String[] parmValue = { lm.get_schoolCode(), photoname,
							classcodephoto, lm.get_userCode(),
							classListPhotolanmuID };
					Object[] parmClass = { String.class, String.class,
							String.class, String.class, String.class };
					final String xmlPhoto = new AndroidSoap()
							.RpcSoapString("creatxc", parmKey, parmClass,
									parmValue, NewPhotoActivity.this);
					// Two exact network-error texts are held back for TIME_LIMIT on a new Timer
					// before being posted. Any other reply, success or not, is posted at once.
					if ("网络连接异常".equals(xmlPhoto)) {
						timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								// 如果超时,发送超时信息
								Message timeOutMsg = new Message();
								timeOutMsg.obj = xmlPhoto;
								timeOutMsg.what = TIME_OUT;
								mHandler.sendMessage(timeOutMsg);
							}
						}, TIME_LIMIT);// 延时发送
					} else if ("网络链接异常,请稍后再试!".equals(xmlPhoto)) {
						timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								// 如果超时,发送超时信息
								Message timeOutMsg = new Message();
								timeOutMsg.obj = xmlPhoto;
								timeOutMsg.what = TIME_OUT;
								mHandler.sendMessage(timeOutMsg);
							}
						}, TIME_LIMIT);// 延时发送
					} else {
						// obtainMessage leaves what at 0; mHandler reads only obj.
						Message msg = mHandler.obtainMessage();
						msg.obj = xmlPhoto;
						mHandler.sendMessage(msg);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Built on the main looper, so toasts and dialog calls run on the UI thread even though
	 * messages come from the worker and timer threads. Replies are sorted by text: a leading 100
	 * means created, a leading 101 means failed, and two exact error texts get their own toasts.
	 * Anything else falls through to the default handler with the loading dialog still showing.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			String message = (String) msg.obj;
			if (message.startsWith("100")) {
				dialog.cancel();
				Toast.makeText(NewPhotoActivity.this, "相册创建成功!", Toast.LENGTH_LONG)
						.show();
			} else if (message.startsWith("101")) {
				dialog.cancel();
				Toast.makeText(NewPhotoActivity.this, "创建相册失败,请检查您的网络!",
						Toast.LENGTH_LONG).show();
			} else if ("网络链接异常,请稍后再试!".equals(message)) {
				dialog.cancel();
				Toast.makeText(NewPhotoActivity.this, "网络链接异常,请稍后再试!",
						Toast.LENGTH_LONG).show();
			} else if ("网络链接异常!".equals(message)) {
				dialog.cancel();
				Toast.makeText(NewPhotoActivity.this, "网络链接异常!",
						Toast.LENGTH_LONG).show();
			} else {
				super.handleMessage(msg);
			}
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			// When nothing has focus, getCurrentFocus returns null and the call throws; the empty
			// catch swallows that and every other failure.
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
		// Returning false leaves the touch unconsumed, so the layout's own touch handling still
		// runs.
		return false;
	}
}
