/*
 * Login screen. It collects a user name and password, checks connectivity and app updates, then
 * calls the remote HelloRen method on a worker thread and passes the reply to mHandler on the main
 * looper. The handler parses a caret-delimited reply, fills a LoginInfoModelEntity, publishes it
 * through MessageSN, stores the user and school codes, and opens the teacher or parent home screen
 * by role. A text view holding "1" or "0" serves as the remember-password flag. When it is set,
 * credentials are saved to this activity's preferences and restored by clickRemember on the next
 * start.
 */
package com.exam.cloudeducation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.CommonUtils;
import com.exam.internet.MessageSN;
import com.exam.internet.UpdateManager;
import com.exam.other.AnimtionFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements View.OnClickListener {

	// 关闭连接超时时间
	public static final int TIME_LIMIT = 10000;
	// 连接超时
	public static final int TIME_OUT = 0;
	/**
	 * Time of the last back press that showed the exit toast. A second press within 1000 ms of it
	 * ends the process.
	 */
	private long exitTime = 0;
	private Timer timer;
	// 用户名
	public static String userName;
	// 密码
	public static String userPwd;
	/**
	 * Loading dialog shared by mainlog, its worker thread and mHandler; whichever path finishes a
	 * login attempt cancels it.
	 */
	private Dialog dialog;
	// 登陆按钮
	@ViewInject(R.id.loging)
	private Button user_loging;
	@ViewInject(R.id.ll_usernameEdittext)
	// 用户名
	private EditText username_editText;
	@ViewInject(R.id.ll_passwardEdittext)
	// 密码
	private EditText passward_editText;
	@ViewInject(R.id.ll_rememberbutton)
	// 记住密码按钮
	private Button rememberbutton;
	@ViewInject(R.id.tv_IsCheck)
	// 控制记住密码按钮
	private TextView mTextView;
	// 键盘
	private InputMethodManager manager;
	/**
	 * Filled only on a successful reply, then handed to MessageSN so the next screen can read it.
	 */
	private LoginInfoModelEntity lim = new LoginInfoModelEntity();
	public static final int SUCCESS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// Lifts every StrictMode thread restriction on API levels above 9, so disk and network
		// calls made on the main thread are not flagged.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// 将布局文件加载到容器中
		ViewUtils.inject(this);
		// 初始化键盘
		manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		// 注册监听器
		rememberbutton.setOnClickListener(this);
		user_loging.setOnClickListener(this);
		// 初始化程序记住密码
		clickRemember();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isTrue = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// The first back press shows a toast and records the time; only a press within one
			// second of it finishes the activity and exits the process.
			if (System.currentTimeMillis() - exitTime > 1000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序!", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			isTrue = true;
		} else {
			isTrue = super.onKeyDown(keyCode, event);
		}
		return isTrue;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A touch that reaches the activity hides the soft keyboard of whichever view has
			// focus, if that view is attached to a window.
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_rememberbutton:// 切换记住密码
			// The text of mTextView is the remember state. Switching it off also clears every
			// saved credential from this activity's preferences.
			if (mTextView.getText().toString() == "0") {
				rememberbutton.setBackgroundResource(R.drawable.yes1);
				mTextView.setText("1");
			} else {
				rememberbutton.setBackgroundResource(R.drawable.no);
				mTextView.setText("0");
				getPreferences(Activity.MODE_PRIVATE).edit().clear().commit();
			}
			break;
		case R.id.loging:// 登陆
			// 判断当前网络是否可用
			if (!CommonUtils.isNetWorkConnected(this)) {
				MessageSN.messageSN(MainActivity.this, "当前网络不可用!");
				break;
			}
			// 判断是否已登陆外网
			if (!CommonUtils.isNetWorkOutInternet(MainActivity.this)) {
				MessageSN.messageSN(MainActivity.this, "请检查你的网络是否开启!");
				break;
			}
			// Stored in static fields because mHandler reads them later, on success, to save the
			// credentials.
			userName = username_editText.getText().toString().trim();
			userPwd = passward_editText.getText().toString().trim();
			if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userPwd)) {
				MessageSN.messageSN(MainActivity.this, "请将用户名和密码填写完整!");
				break;
			} else {
				// 检查更新
				UpdateManager update = new UpdateManager(MainActivity.this);
				// If an update is available, only the update flow starts. The user must tap login
				// again after it.
				boolean isUpdate = update.isUpdate(MainActivity.this);
				if (isUpdate == true) {
					update.checkUpdate();
				} else {
					user_loging.setBackgroundResource(R.drawable.star);
					mainlog(userName, userPwd, mHandler);
				}
			}
			break;
		}
	}

	/**
	 * 主方法,验证用户名和密码
	 */
	public void mainlog(final String userName, final String userPwd, final Handler handler) {
		// 显示进度条
		dialog = AnimtionFragment.createLoadingDialog(MainActivity.this, "登录中,请稍后...");
		dialog.show();
		// The SOAP call runs off the main thread. Results reach the UI only through mHandler or
		// runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					// Waits a fixed 1500 ms before the call, so every attempt takes at least that
					// long.
					Thread.sleep(1500);
					AndroidSoap soap = new AndroidSoap();
					// 为属性赋值
					String[] parmKey = { "userName", "userPwd" };
					String[] parmValue = { userName, userPwd };
					Object[] parmClass = { String.class, String.class };
					String methodName = "HelloRen";
					String xml = soap.RpcSoapString(methodName, parmKey, parmClass, parmValue, MainActivity.this);
					if ("登陆失败!".equals(xml.length() == 0)) {
						timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								Message timeOutMsg = new Message();
								timeOutMsg.obj = xml;
								timeOutMsg.what = TIME_OUT;
								mHandler.sendMessage(timeOutMsg);// 向Handler发送消息
							}
						}, TIME_LIMIT);
					} else if ("网络链接异常!".equals(xml)) {
						timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								Message timeOutMsg = new Message();
								timeOutMsg.obj = xml;
								timeOutMsg.what = TIME_OUT;
								mHandler.sendMessage(timeOutMsg);// 向Handler发送消息
							}
						}, TIME_LIMIT);
					} else if ("网络链接异常,请稍后再试!".equals(xml)) {
						timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								Message timeOutMsg = new Message();
								timeOutMsg.obj = xml;
								timeOutMsg.what = TIME_OUT;
								mHandler.sendMessage(timeOutMsg);// 向Handler发送消息
							}
						}, TIME_LIMIT);
					} else {
						// Any other reply, including a successful one, is posted at once.
						Message msg = mHandler.obtainMessage();
						msg.obj = xml;
						mHandler.sendMessage(msg);
					}
				} catch (final Exception e) {
					// Errors thrown by the call are shown on the UI thread, because the dialog and
					// the button may only be touched there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.cancel();
							Toast.makeText(MainActivity.this, getString(R.string.logingfaild_try) + e.getMessage(), Toast.LENGTH_LONG)
									.show();
							user_loging.setBackgroundResource(R.drawable.star);
						}
					});
				}
			}

		}).start();
	}

	/**
	 * 接收并处理消息
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		// Bound to the main looper, so every branch runs on the UI thread and may touch views. It
		// branches on the reply text only and never reads msg.what.
		@Override
		public void handleMessage(Message msg) {
			// 解析传递过来的xml值
			String xml = (String) msg.obj;
			if ("网络链接异常,请稍后再试!".equals(xml)) {
				dialog.cancel();
				Toast.makeText(MainActivity.this, "网络连接超时,请稍后再试!", Toast.LENGTH_LONG).show();
			} else if ("网络链接异常!".equals(xml)) {
				dialog.cancel();
				Toast.makeText(MainActivity.this, "网络链接异常!", Toast.LENGTH_LONG).show();
			} else if ("登陆失败!".equals(xml)) {
				dialog.cancel();
				Toast.makeText(MainActivity.this, "登陆失败!", Toast.LENGTH_LONG).show();
			} else if ("没有网络".equals(xml)) {
				dialog.cancel();
				MessageSN.messageSN(MainActivity.this, "请检查网络是否正常");
			} else {
				try {
					// The first four characters are a status such as "000^" or "100^". A reply
					// shorter than four characters throws here and ends in the catch below as a
					// failure toast.
					String stflag = xml.substring(0, 4);
					xml = xml.substring(4);
					if (stflag.length() <= 0) {
						dialog.cancel();
						MessageSN.messageSN(MainActivity.this, "返回的值有正常!");
					} else if (stflag.startsWith("100^")) {
						dialog.cancel();
						MessageSN.messageSN(MainActivity.this, "用户名和密码出错,请重新输入!");
					} else {

						if (stflag.equals("000^")) {
							if (mTextView.getText().toString() == "1") {
								RememberPassward(userName, userPwd);
							}
							// Example: "A^U1^3^C1|One,C2|Two^S1^Sch^ST1^Kid" gives user A, code
							// U1, role 3, the classes [C1,One] and [C2,Two], school S1/Sch, and
							// student ST1/Kid.
							String[] parm = xml.split("\\^");
							String classList = parm[3];
							ArrayList<String[]> list = new ArrayList<String[]>();
							String[] temp = classList.split("\\,");
							for (int i = 0; i < temp.length; i++) {
								list.add(temp[i].split("\\|"));
							}
							// 存贮登陆信息
							lim.set_userName(parm[0]);
							lim.set_userCode(parm[1]);
							// A non-numeric role, or too few fields, throws and is reported by the
							// catch below.
							lim.set_userRole(Integer.parseInt(parm[2]));
							lim.set_ClassList(list);
							lim.set_schoolCode(parm[4]);
							lim.set_schoolName(parm[5]);
							// Only role 3 replies carry the student code and name, at indexes 6
							// and 7.
							if (Integer.parseInt(parm[2]) == 3) {
								lim.set_studentCode(parm[6]);
								lim.set_studentName(parm[7]);
							}
							MessageSN.setLoginInfo(lim);

							// 盛放用户id
							SharedPreferences shared = getSharedPreferences("UserInfo",
									Activity.MODE_PRIVATE);
							SharedPreferences.Editor editor = shared.edit();// 获取编辑器
							editor.putString("uid", lim.get_userCode());
							editor.putString("sid", lim.get_schoolCode());
							editor.commit();

							Intent intent;
							// Roles 1 and 2 open the teacher screen. Every other role opens the
							// parent screen.
							if (lim.get_userRole() == 2 || lim.get_userRole() == 1)// 表示老师或者班主任登陆
							{
								intent = new Intent(MainActivity.this, TeacherActivity.class);
							} else {
								intent = new Intent(MainActivity.this, ParentsActivity.class);
							}
							startActivity(intent);
							dialog.cancel();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					dialog.cancel();
					Toast.makeText(MainActivity.this, getString(R.string.logingfaild_try) + e.getMessage(), Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	};

	/**
	 * 保存用户名和密码
	 */
	public void RememberPassward(String uid, String pwd) {
		// Writes to the same activity-private preferences that clickRemember reads and the
		// remember toggle clears.
		SharedPreferences shared = getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();// 获取编辑器
		editor.putString("uid", uid);
		editor.putString("pwd", pwd);
		editor.commit();
	}

	/**
	 * 初始化程序后点击记住密码
	 */
	public void clickRemember() {
		// Restores the fields and the flag only when both keys are present. Otherwise the fields
		// are blanked and remembering is off.
		SharedPreferences sf = getPreferences(Activity.MODE_PRIVATE);
		String uid = sf.getString("uid", null);
		String pwd = sf.getString("pwd", null);
		if (uid == null || pwd == null) {
			rememberbutton.setBackgroundResource(R.drawable.no);
			mTextView.setText("0");
			username_editText.setText(null);
			passward_editText.setText(null);
		} else {
			username_editText.setText(uid);
			passward_editText.setText(pwd);
			rememberbutton.setBackgroundResource(R.drawable.yes1);
			mTextView.setText("1");
		}
	}
}
