/*
 * A form for creating a class article: the user picks a class and a column from DragListUtil
 * drop-down lists, types a title and content, and ticks at least one permission box. On submit,
 * creteaArticles shows a loading dialog and sends "createwz" over SOAP on a worker thread. The
 * reply comes back to mHandler, which runs on the main looper, closes the dialog and shows a
 * toast. The class code and column id sent are the static classcodenewStr and columinidcodeStr as
 * they stand at submit time; this class only reads them.
 */
package com.exam.classnewwork;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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

public class NewFileActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	/**
	 * what value for the delayed network-error message; the handler branches on msg.obj, not on
	 * what.
	 */
	public static final int TIME_OUT = 0;
	public static final int SUCCESS = 1;
	/**
	 * Delay in milliseconds (10 seconds) before a network-error reply is delivered.
	 */
	public static final int TIME_LIMIT = 10000;
	/**
	 * Static, so it is read when the class is first loaded, not per activity.
	 */
	public static LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	public static List<String[]> classList;
	public static String classcodenewStr;
	/**
	 * Source of the column drop-down; onCreate does not fill it, so it stays null until something
	 * assigns it.
	 */
	public static List<String[]> classlanmuList;
	public static String columinidcodeStr;
	@ViewInject(R.id.tv_belongclassname)
	private TextView tv_belongclassname;
	@ViewInject(R.id.iv_xialaanniu)
	private ImageView iv_xialaanniu;
	@ViewInject(R.id.tv_open)
	private CheckBox tv_open;
	@ViewInject(R.id.tv_seltelset)
	private CheckBox tv_seltelset;
	@ViewInject(R.id.id_tv_new)
	private TextView id_tv_new;
	@ViewInject(R.id.tv_titllecontent)
	private EditText tv_titllecontent;
	@ViewInject(R.id.id_tv_Pleaseinputthetext)
	private EditText id_tv_Pleaseinputthetext;
	@ViewInject(R.id.id_ease_common_bg)
	private LinearLayout id_ease_common_bg;
	@ViewInject(R.id.id_ll_ease_common_bg)
	private LinearLayout id_ll_ease_common_bg;
	@ViewInject(R.id.iv_lanmuxialaanniu)
	public static ImageView iv_lanmuxialaanniu;
	@ViewInject(R.id.tv_belonglanmu)
	private TextView tv_belonglanmu;
	@ViewInject(R.id.newcretascrooll)
	private ScrollView newcretascrooll;
	@ViewInject(R.id.re_creta)
	private RelativeLayout re_creta;
	private String belonglanmu;
	private String belongclass;
	private String filetitlle;
	private String filecontent;
	private Timer timer;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_newfile);
		ViewUtils.inject(this);
		classList = lm.get_ClassList();
		setlistener();
	}

	public void setlistener() {
		this.iv_xialaanniu.setOnClickListener(this);
		this.tv_open.setOnClickListener(this);
		this.tv_seltelset.setOnClickListener(this);
		this.id_tv_new.setOnClickListener(this);
		this.iv_lanmuxialaanniu.setOnClickListener(this);
		this.id_ease_common_bg.setOnClickListener(this);
		this.id_ll_ease_common_bg.setOnClickListener(this);
		re_creta.setOnTouchListener(this);
		newcretascrooll.setOnTouchListener(this);
	}

	@Override
	public void onClick(View v) {
		// Snapshotted on every click; the worker thread later reads filetitlle and filecontent
		// from these fields.
		belongclass = tv_belongclassname.getText().toString();
		belonglanmu = tv_belonglanmu.getText().toString();
		filetitlle = tv_titllecontent.getText().toString().trim();
		filecontent = id_tv_Pleaseinputthetext.getText().toString().trim();
		switch (v.getId()) {
		case R.id.id_ease_common_bg:
			finish();
			break;
		case R.id.id_ll_ease_common_bg:
			// 返回主界面
			if (lm.get_userRole() == 2 || lm.get_userRole() == 1) {
				Intent intent = new Intent(NewFileActivity.this, TeacherActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(NewFileActivity.this, ParentsActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.id_tv_new:
			/**
			 * 新建文章
			 */
			if (TextUtils.isEmpty(belongclass) || TextUtils.isEmpty(filetitlle) || TextUtils.isEmpty(filecontent)) {
				Toast.makeText(this, "请将所属班级、文章标题和内容,选择或填写完整!", Toast.LENGTH_LONG).show();
				break;
			} else if (TextUtils.isEmpty(belonglanmu)) {
				Toast.makeText(this, "请选择所属栏目!", Toast.LENGTH_LONG).show();
				break;
			} else if (!tv_open.isChecked() && !tv_seltelset.isChecked()) {
				Toast.makeText(this, "请选择您的权限设置!", Toast.LENGTH_LONG).show();
				break;
			}
			creteaArticles(mHandler);
			break;
		case R.id.iv_xialaanniu:
			// The same TextView is passed twice, once for each of the two TextView parameters.
			DragListUtil.dragList3(this, tv_belongclassname, tv_belongclassname, getclasslist());
			break;
		case R.id.iv_lanmuxialaanniu:
			DragListUtil.draglanmuList(this, tv_belonglanmu, tv_belonglanmu, getclasslanmulist());
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			// "100..." means success and "101..." failure, and the two network-error strings are
			// matched exactly. Any other reply goes to the empty base handler, so the dialog stays
			// shown.
			String xmlcreta = (String) msg.obj;
			if (xmlcreta.startsWith("100")) {
				dialog.cancel();
				Toast.makeText(NewFileActivity.this, "新建文章成功!", Toast.LENGTH_LONG).show();
			} else if (xmlcreta.startsWith("101")) {
				dialog.cancel();
				Toast.makeText(NewFileActivity.this, "新建文章失败,请检查您的网络!", Toast.LENGTH_LONG).show();
			} else if ("网络链接异常,请稍后再试!".equals(xmlcreta)) {
				dialog.cancel();
				Toast.makeText(NewFileActivity.this, "网络链接异常,请稍后再试!", Toast.LENGTH_LONG).show();
			} else if ("网络链接异常!".equals(xmlcreta)) {
				dialog.cancel();
				Toast.makeText(NewFileActivity.this, "网络链接异常!", Toast.LENGTH_LONG).show();
			} else {
				super.handleMessage(msg);
			}
		};
	};

	// 点击提交后，创建文章
	public void creteaArticles(final Handler handler) {
		// The dialog is closed only by one of mHandler's matching branches.
		dialog = AnimtionFragment.createLoadingDialog(NewFileActivity.this, "正在新建文章,请稍后...");
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				Looper.getMainLooper();
				try {
					// With a 2000 ms pause before the request, the loading dialog shows for at
					// least two seconds.
					Thread.sleep(2000);
					String userRoleStr = null;
					int userRole = lm.get_userRole();
					// Roles 1 to 4 become "1" to "4"; any other role leaves userRoleStr null in
					// the request.
					switch (userRole) {
					case 1:
						userRoleStr = "1";
						break;
					case 2:
						userRoleStr = "2";
						break;
					case 3:
						userRoleStr = "3";
						break;
					case 4:
						userRoleStr = "4";
						break;
					default:
						break;
					}
					String[] parmKey = { "schoolcode", "usercode", "userrole", "classcode", "columinid", "title", "content" };
					// Values must stay in the same order as parmKey. The trailing comma is legal
					// Java and still gives seven elements.
					String[] parmValue = { lm.get_schoolCode(), lm.get_userCode(), userRoleStr, classcodenewStr, columinidcodeStr, filetitlle, filecontent, };
					Object[] parmClass = { String.class, String.class, String.class, String.class, String.class, String.class, String.class };
					final String xml = new AndroidSoap().RpcSoapString("createwz", parmKey, parmClass, parmValue, NewFileActivity.this);
					// AndroidSoap reports connection failure with these strings rather than
					// throwing. The reply is held back TIME_LIMIT ms on a new Timer, so the dialog
					// stays about ten more seconds before the error toast.
					if ("网络链接异常!".equals(xml)) {
						timer = new Timer();
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								// 如果时间到了服务器仍未取得数据立即取消加载数据
								Message timeout = new Message();
								timeout.obj = xml;
								timeout.what = TIME_OUT;
								mHandler.sendMessage(timeout);

							}
						}, TIME_LIMIT);

					} else if ("网络链接异常,请稍后再试!".equals(xml)) {
						timer = new Timer();
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								// 如果时间到了服务器仍未取得数据立即取消加载数据
								Message timeout = new Message();
								timeout.obj = xml;
								timeout.what = TIME_OUT;
								mHandler.sendMessage(timeout);

							}
						}, TIME_LIMIT);
					} else {
						// Any other reply is delivered at once, with what left at 0.
						Message msg = mHandler.obtainMessage();
						msg.obj = xml;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}

	/**
	 * Returns the shared static list as it stands, possibly null.
	 */
	private List<String[]> getclasslist() {

		return classList;
	}

	private List<String[]> getclasslanmulist() {

		return classlanmuList;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)

	{
		// Hides the keyboard on any touch of the layout or scroll view. With no focused view,
		// getCurrentFocus() is null, and the resulting exception is swallowed.
		try {// 隐藏键盘
			InputMethodManager manager = ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE));
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
		// Returning false lets the scroll view go on handling the touch and scrolling.
		return false;
	}
}
