/*
 * Composes and sends one message to the recipient passed in by intent. The user picks a type from
 * a five-entry drop-down and types the text, which a watcher keeps within 240 characters. On send,
 * the code checks the network, the chosen type and the content in turn, appends a source note
 * chosen by role, checks the length again, then calls the SOAP method SendMsg. It reports success
 * when the reply starts with "100".
 */
package com.exam.fragment.smsinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.exam.internet.CommonUtils;
import com.exam.internet.MessageSN;
import com.exam.other.DragListUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class SmsSendMesActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.id_ease_common_bg)
	private LinearLayout id_ease_common_bg;
	@ViewInject(R.id.id_ll_ease_common_bg)
	private LinearLayout id_ll_ease_common_bg;
	@ViewInject(R.id.choses_object)
	private LinearLayout choses_object;
	@ViewInject(R.id.enter_release)
	private ImageView enter_release;
	@ViewInject(R.id.enter_return)
	private ImageView enter_return;
	@ViewInject(R.id.input_edittext)
	private TextView input_edittext;
	@ViewInject(R.id.messageclass)
	private TextView messageclass;
	@ViewInject(R.id.tv_inputcontent)
	private EditText tv_inputcontent;
	private InputMethodManager manager;
	/**
	 * Static, so shared by every instance and starting as ""; this class only reads it, as the
	 * smsType parameter of SendMsg.
	 */
	public static String smstypeID = "";
	private Intent _intent;

	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_smssendmessage);
		ViewUtils.inject(this);
		manager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		_intent = getIntent();
		// Shows the recipient's name; the matching code is read from the "UserCode" extra at send
		// time.
		input_edittext.setText(_intent.getStringExtra("Name")); // 获得选择的时候传递的值.
		setviewListener();
		tv_inputcontent.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;// 监听前的文本
			private int editStart;// 光标开始位置
			private int editEnd;// 光标结束位置

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				temp = s;
			}

			public void afterTextChanged(Editable s) {
				editStart = tv_inputcontent.getSelectionStart(); // 获取光标初始位置
				editEnd = tv_inputcontent.getSelectionEnd();// 获取光标结束位置
				// Over 240 characters, what went past 240 just before the cursor is dropped and the
				// cursor goes there. For example, typing the 241st character at the end deletes
				// range 240..241, and a paste is cut back to 240.
				if (temp.length() > 240) {
					Toast.makeText(SmsSendMesActivity.this,
							"您输入的字数和字符已经达到了240个,请分开输入发送!",
							Toast.LENGTH_LONG).show();
					int tempSelection = editStart - (temp.length() - 240);
					s.delete(tempSelection, editEnd);
					// setText runs the watcher again, but the text is now 240 long, so it is not
					// trimmed a second time.
					tv_inputcontent.setText(s);
					tv_inputcontent.setSelection(tempSelection);
				}
			}
		});
	}

	public void setviewListener() {
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		enter_release.setOnClickListener(this);
		enter_return.setOnClickListener(this);
		choses_object.setOnClickListener(this);
	}

	// 点击空白地方隐藏输入法键盘
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// onTouchEvent gets only touches that no child view consumed, so this hides the keyboard
		// on a press in blank space.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.getCurrentFocus() != null) {
				if (this.getCurrentFocus().getWindowToken() != null) {
					manager.hideSoftInputFromWindow(this.getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ease_common_bg:
			finish();
			break;
		case R.id.id_ll_ease_common_bg:
			if (lm.get_userRole() == 2 || lm.get_userRole() == 1) {
				Intent intent = new Intent(SmsSendMesActivity.this,
						TeacherActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(SmsSendMesActivity.this,
						ParentsActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.choses_object:
			// Passes the type label view, its anchor layout and the five labels from
			// getDragListData to DragListUtil.dragList2.
			DragListUtil.dragList2(SmsSendMesActivity.this, messageclass,choses_object,getDragListData());
			break;
		case R.id.enter_release:
			String acceptor = _intent.getStringExtra("UserCode");
			String content = tv_inputcontent.getText().toString().trim();
			String tv_messageclass = messageclass.getText().toString();

			// The checks run in order (network, type, content), and the first one that fails shows
			// its toast and stops the send.
			if (!CommonUtils.isNetWorkConnected(SmsSendMesActivity.this)) {
				Toast.makeText(SmsSendMesActivity.this, "当前网络不可用,请检查您的网络!",
						Toast.LENGTH_LONG).show();
			} else {
				if (TextUtils.isEmpty(tv_messageclass)) {
					Toast.makeText(SmsSendMesActivity.this, "请选择发送类型!",
							Toast.LENGTH_LONG).show();
				} else {
					if (TextUtils.isEmpty(content)) {
						Toast.makeText(SmsSendMesActivity.this, "请输入您发送的内容!",
								Toast.LENGTH_LONG).show();
					} else {
						// The 240 limit is checked after the source note is added. Example: for
						// role 2 with a three-character name the note adds 11 characters, so a
						// 230-character text gives 241 and is refused.
						if (lm.get_userRole() == 1) {
							content = content + "(来源："
									+ lm.get_schoolName() + ")";
						} else if (lm.get_userRole() == 2) {
							content = content + "(来源：" + lm.get_userName()
									+ " 老师)";
						} else {
							content = content + "(来源：" + lm.get_userName() + ")";
						}
						if (content.length() > 240) {
							Toast.makeText(SmsSendMesActivity.this,
									"您输入的字数和字符已经达到了240个,请分开输入发送!",
									Toast.LENGTH_SHORT).show();
						} else {
							// The key, class and value arrays are parallel, so entry i of each
							// makes one parameter; SendType is always "1".
							String[] parmKey = { "schoolCode", "userCode",
									"acceptor", "con", "role", "smsType",
									"SendType" };
							String[] parmValue = { lm.get_schoolCode(),
									lm.get_userCode(), acceptor, content,
									lm.get_userRole().toString(), smstypeID,"1" };
							Object[] parmClass = { String.class, String.class,
									String.class, String.class, String.class,
									String.class,String.class };
							AndroidSoap soap = new AndroidSoap();
							String s = null;
							s = soap.RpcSoapString("SendMsg", parmKey,
									parmClass, parmValue,
									SmsSendMesActivity.this);
							// Any reply not starting with "100" is reported as a failure.
							if (s.startsWith("100")) {
								Toast.makeText(SmsSendMesActivity.this,
										"信息发送成功!", Toast.LENGTH_SHORT).show();
							} else
								Toast.makeText(SmsSendMesActivity.this,
										"信息发送失败!", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
			break;
		case R.id.enter_return:
			// Clears the text and the chosen type but keeps the recipient.
			tv_inputcontent.setText(null);
			messageclass.setText(null);
			break;
		default:
			break;
		}
	}
	/**
	 * Builds the five labels for the type drop-down in display order.
	 */
	public List<String> getDragListData() {
		List<String> mlist = new ArrayList<String>();
		mlist.add("学校通知");
		mlist.add("家庭作业");
		mlist.add("学生评语");
		mlist.add("温馨提示");
		mlist.add("其它");
		return mlist;
	}
}
