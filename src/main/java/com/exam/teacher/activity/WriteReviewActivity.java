/*
 * Lets a teacher write a review for one or more students of a class and send it through the
 * SendKTDP SOAP method. onCreate injects the views, shows the signed-in user's name and reads the
 * class code from the launching intent, and a 240-character watcher guards tv_inputcontent. The
 * add icon opens AddStudenysActivity with that class code, and onActivityResult merges the
 * returned students into UserCode and UserName. Sending checks the form; writereview then shows a
 * progress dialog, calls the service on a worker thread and hands the reply to
 * syncOperateDataHandler, which closes the dialog and reports the result on the main thread.
 */
package com.exam.teacher.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.MessageSN;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Timer;
import java.util.TimerTask;

public class WriteReviewActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.id_ease_common_bg)
	private LinearLayout id_ease_common_bg;
	@ViewInject(R.id.id_ll_ease_common_bg)
	private LinearLayout id_ll_ease_common_bg;
	@ViewInject(R.id.iv_added)
	private ImageView iv_added;
	@ViewInject(R.id.sendemail_textview)
	private TextView sendemail_textview;
	@ViewInject(R.id.inputstudentyname)
	private TextView inputstudentyname;
	@ViewInject(R.id.teachername)
	private TextView teachername;
	@ViewInject(R.id.tv_inputcontent)
	private EditText tv_inputcontent;
	/**
	 * Selected student codes joined with ";" and sent as the acceptor parameter; it stays null
	 * until the first selection returns.
	 */
	private String UserCode;
	private String UserName;
	private String TeacherName;
	/**
	 * Class code from the "classcode" extra, forwarded to the student picker; getStringExtra makes
	 * it null when the launching intent lacks that extra.
	 */
	private String _classCode = "";
	private InputMethodManager manager;
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	private Intent _intent;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_writereview);
		ViewUtils.inject(this);
		manager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		TeacherName = lm.get_userName();
		teachername.setText(TeacherName);
		_intent = getIntent();
		_classCode = _intent.getStringExtra("classcode");

		setListener();
		tv_inputcontent.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;// 监听前的文本
			private int editStart;// 光标开始位置
			private int editEnd;// 光标结束位置
			private final int charMaxNum = 240;// 需要的字数

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = tv_inputcontent.getSelectionStart();
				editEnd = tv_inputcontent.getSelectionEnd();
				if (temp.length() > charMaxNum) {
					Toast.makeText(
							WriteReviewActivity.this,
							"您输入的字数和字符超过了"
									+ charMaxNum
									+ "个,请分开输入发送!", Toast.LENGTH_LONG)
							.show();
					// Past 240 characters, this drops the characters over the limit before the
					// cursor (one typed, or the end of a paste) plus any selection, then puts the
					// cursor where the dropped text began.
					int tempSelection = editStart - (temp.length() - charMaxNum);
					// Example: with 241 characters and the cursor at 100 right after typing one
					// character, tempSelection is 100 - 1 = 99, so only the character just typed
					// at index 99 is removed.
					s.delete(tempSelection, editEnd);
					tv_inputcontent.setText(s);
					tv_inputcontent.setSelection(tempSelection);
				}
			}
		});
	}

	// 点击空白区域关闭键盘
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no view consumed reach here, so a press on an empty area hides the
		// keyboard of whichever view has focus.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 点击空白位置 隐藏软键盘
			if (this.getCurrentFocus() != null
					&& this.getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(), manager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	public void setListener() {
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		iv_added.setOnClickListener(this);
		sendemail_textview.setOnClickListener(this);
	}

	/**
	 * The previous UserName and UserCode are appended to the new lists before splitting, so
	 * earlier picks are kept. Example: a first return of "s1;s2" becomes "s1;s2;null", the "null"
	 * entry is skipped, and UserCode becomes "s1;s2;". A later return of "s3" becomes "s3;s1;s2;",
	 * which splits into s3, s1 and s2, so UserCode becomes "s3;s1;s2;". A null intent or a missing
	 * extra throws and is caught, leaving the fields unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle b = null;
		try {
			b = data.getExtras(); // data为B中回传的Intent
			String strName = b.getString("strName");
			String strCode = b.getString("strCode");
			strName += ";" + UserName;
			strCode += ";" + UserCode;
			String codes[] = strCode.split(";");
			String names[] = strName.split(";");
			switch (resultCode) {
			case 1:
				if (!"".equals(strCode)) {
					UserCode = "";
					UserName = "";
					// A code already contained in UserCode is dropped, which removes repeats
					// across the merged lists, while names stay paired with codes by index.
					for (int i = 0; i < codes.length; i++) {
						if (!"null".equals(codes[i])
								&& !UserCode.contains(codes[i])) {
							UserCode += codes[i].toString() + ";";
							UserName += names[i].toString() + ";";
						}
					}
					inputstudentyname.setText(UserName);
					if (!"".equals(UserName)) {
						inputstudentyname.setVisibility(View.VISIBLE);
					}
				}
				break;
			// resultCode 2 is handled exactly like 1; any other result code leaves the selection
			// unchanged.
			case 2:
				if (!"".equals(strCode)) {
					UserCode = "";
					UserName = "";
					for (int i = 0; i < codes.length; i++) {
						if (!"null".equals(codes[i])
								&& !UserCode.contains(codes[i])) {
							UserCode += codes[i].toString() + ";";
							UserName += names[i].toString() + ";";
						}
					}
					inputstudentyname.setText(UserName);
					if (!"".equals(UserName)) {
						inputstudentyname.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
		} catch (Exception e) {
		}
	}

	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.id_ease_common_bg:
			finish();
			break;
		case R.id.id_ll_ease_common_bg:
			if (lm.get_userRole() == 2 || lm.get_userRole() == 1) {
				intent = new Intent(this, TeacherActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(this, ParentsActivity.class);
				startActivity(intent);
			}
			finish();
			break;
		case R.id.sendemail_textview:
			// stname is not trimmed, unlike content. Content over 240 characters is refused here
			// as well as by the watcher, before writereview starts.
			String stname = inputstudentyname.getText().toString();
			String content = tv_inputcontent.getText().toString().trim();

			if ("".equals(stname)) {
				Toast.makeText(WriteReviewActivity.this, "请选择学生!", Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(content)) {
				Toast.makeText(WriteReviewActivity.this, "请输入您要发送的内容!", Toast.LENGTH_LONG)
						.show();
			} else if (content.length() > 240) {
				Toast.makeText(WriteReviewActivity.this, "您输入的字数和字符已经达到了240个,请分开输入发送!",
						Toast.LENGTH_LONG).show();
			} else {
				writereview(content, syncOperateDataHandler);
			}
			break;
		case R.id.iv_added:
			// Request code 10; onActivityResult acts on the picker's resultCode 1 or 2.
			intent = new Intent(this, AddStudenysActivity.class);
			intent.putExtra("classcode", _classCode);
			intent.putExtra("type", "ktdp");
			startActivityForResult(intent, 10);
			break;
		}
	}

	// 网络异常时延迟发送失败消息的时间（毫秒）
	public static final int TIME_LIMIT = 10000;
	// 发送成功
	public static final int SUCCESS = 1;
	// 发送超时
	public static final int TIME_OUT = 0;
	/**
	 * A new Timer is created for each network or timeout failure to post the delayed failure
	 * message.
	 */
	private Timer timer;
	/**
	 * Created and shown in writereview; both branches of syncOperateDataHandler dismiss it before
	 * their toast.
	 */
	private ProgressDialog dialog;
	/**
	 * 在主线程处理点评请求的结果
	 */
	private final Handler syncOperateDataHandler = new Handler(Looper
			.getMainLooper()) {

		// msg.what is not checked, so delayed TIME_OUT messages and immediate replies take the
		// same path. The two error strings from writereview do not start with "100", so they end
		// in the failure toast.
		@Override
		public void handleMessage(Message msg) {
			final String xml = (String) msg.obj;
			if (xml.startsWith("100")) {// 请求正常的接口处理
				dialog.dismiss();
				Toast.makeText(WriteReviewActivity.this, "点评成功!", Toast.LENGTH_SHORT).show();
				WriteReviewActivity.this.onBackPressed();
			} else {
				dialog.dismiss();
				Toast.makeText(WriteReviewActivity.this, "点评失败!", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 发送点评
	 * 
	 * @param con
	 * @param handler
	 */
	public void writereview(final String con, final Handler handler) {
		// Creates and shows the dialog on the calling thread, so this is called from the click
		// handler on the main thread. The request itself runs on a new thread.
		dialog = new ProgressDialog(this);
		dialog.setMessage("数据处理中，请稍候...");
		dialog.show();// 手动显示出来
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Gives the worker thread its own looper. Replies still reach the main thread
				// because they go through syncOperateDataHandler, which is bound to the main
				// looper.
				Looper.prepare();
				try {
					String[] parmKey = {"schoolCode", "userCode", "acceptor",
							"con"};
					String[] parmValue = {lm.get_schoolCode(),
							lm.get_userCode(), UserCode,con};
					Object[] parmClass = {String.class, String.class,
							String.class, String.class};
					String methodName = "SendKTDP";
					AndroidSoap restXml = new AndroidSoap();
					final String xml = restXml.RpcSoapString(methodName,
							parmKey, parmClass, parmValue,
							WriteReviewActivity.this);
					// These two error replies are sent TIME_LIMIT (10000 ms) later with what set
					// to TIME_OUT, so the progress dialog stays up for ten seconds before the
					// failure toast. Any other reply is posted at once.
					if ("网络链接异常!".equals(xml)) {// 网络异常时延迟发送失败消息
						timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								Message timeOutMsg = new Message();
								timeOutMsg.obj = xml;
								timeOutMsg.what = TIME_OUT;
								syncOperateDataHandler.sendMessage(timeOutMsg);
							}
						}, TIME_LIMIT);
					} else if ("服务器连接超时,请稍后再试!".equals(xml)) {
						timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								Message timeOutMsg = new Message();
								timeOutMsg.obj = xml;
								timeOutMsg.what = TIME_OUT;
								syncOperateDataHandler.sendMessage(timeOutMsg);
							}
						}, TIME_LIMIT);
					} else {// 请求正常的接口处理
						// obtainMessage takes a Message from the pool that is already targeted at
						// syncOperateDataHandler.
						Message msg = syncOperateDataHandler.obtainMessage();
						msg.obj = xml;
						syncOperateDataHandler.sendMessage(msg);
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}
}
