/*
 * Lets a signed-in user write a message and send it to recipients chosen on another screen.
 * onCreate inflates the layout, injects the annotated views through xUtils and wires the click
 * listeners, and a text watcher caps the body at 240 characters. Tapping iv_added opens
 * EmailChosesObject for a result, and onActivityResult turns the returned names and codes into the
 * recipient string kept in UserCode and shown in input_edittext. The send button checks the
 * network, recipients, subject and body, then calls the EmailAdd SOAP method with the login data
 * from MessageSN and the collected fields.
 */
package com.exam.teacher.activity;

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
import com.exam.fragment.email.EmailChosesObject;
import com.exam.internet.AndroidSoap;
import com.exam.internet.CommonUtils;
import com.exam.internet.MessageSN;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class WirteEmailActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.id_ease_common_bg)
	private LinearLayout id_ease_common_bg;
	@ViewInject(R.id.id_ll_ease_common_bg)
	private LinearLayout id_ll_ease_common_bg;
	@ViewInject(R.id.iv_added)
	private ImageView iv_added;
	@ViewInject(R.id.input_edittext)
	private TextView input_edittext;
	@ViewInject(R.id.sendemail_textview)
	private TextView sendemail_textview;
	@ViewInject(R.id.inputstyle)
	private EditText inputstyle;
	@ViewInject(R.id.tv_inputcontent)
	private EditText tv_inputcontent;
	/**
	 * Recipients as "name(code);" pairs, built in onActivityResult and sent as the alladdress
	 * parameter; it stays null until a selection returns.
	 */
	private String UserCode;
	/**
	 * Recipient names joined with ";" for display in input_edittext.
	 */
	private String UserName;
	private ArrayList<String[]> list;
	/**
	 * Login data read once when the activity object is constructed; it supplies the school code,
	 * user code, user name and role.
	 */
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	private InputMethodManager manager;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wirteemail);
		// Injection must run after setContentView so the @ViewInject fields find their views;
		// setListener and the watcher below depend on those fields being set.
		ViewUtils.inject(this);
		manager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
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
							WirteEmailActivity.this,
							"您输入的字数和字符已经达到了"
									+ charMaxNum
									+ "个,请分开输入发送!", Toast.LENGTH_LONG)
							.show();
					// Past 240 characters, this removes the characters over the limit just before
					// the cursor (one typed, or the end of a paste) and any selected range. It then
					// reapplies the text and puts the cursor where the removed text began.
					int tempSelection = editStart - (temp.length() - charMaxNum);
					// Example: 242 characters with the cursor at the end give tempSelection = 242
					// - (242 - 240) = 240, so s.delete(240, 242) trims the text back to exactly
					// 240.
					s.delete(tempSelection, editEnd);
					tv_inputcontent.setText(s);
					tv_inputcontent.setSelection(tempSelection);
				}
			}
		});
	}
	// 点击空白区域关闭键盘
		public boolean onTouchEvent(MotionEvent event) {
			// Activity.onTouchEvent only receives touches that no view consumed, so this runs for
			// taps on empty areas, and only the initial press is acted on.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				//点击空白位置 隐藏软键盘
				if(this.getCurrentFocus()!=null && this.getCurrentFocus().getWindowToken()!=null){
					manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), manager.HIDE_NOT_ALWAYS);
				}
			}
			return super.onTouchEvent(event);
		}
	/**
	 * Registers this activity as the click handler for the back bar, the home bar, the
	 * add-recipient icon and the send button; onClick dispatches on the view id.
	 */
	public void setListener() {
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		iv_added.setOnClickListener(this);
		sendemail_textview.setOnClickListener(this);
	}

	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.id_ease_common_bg:
			finish();
			break;
		case R.id.id_ll_ease_common_bg:
			// Roles 1 and 2 go to TeacherActivity and any other role goes to ParentsActivity;
			// either way this screen is finished.
			if (lm.get_userRole() == 2 || lm.get_userRole() == 1) {
				intent = new Intent(WirteEmailActivity.this,
						TeacherActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(WirteEmailActivity.this,
						ParentsActivity.class);
				startActivity(intent);
			}
			finish();
			break;
		case R.id.sendemail_textview:
			// The checks run in order and stop at the first failure, each with its own toast:
			// network, then recipients, then subject, then body.
			String object = input_edittext.getText().toString().trim();
			String style = inputstyle.getText().toString().trim();
			String content = tv_inputcontent.getText().toString().trim();
			if (!CommonUtils.isNetWorkConnected(this)) {
				Toast.makeText(WirteEmailActivity.this, "当前网络不可用,请检查您的网络!", Toast.LENGTH_LONG).show();
			}else if (TextUtils.isEmpty(object)) {
				Toast.makeText(WirteEmailActivity.this, "请选择您要发送的对象!", Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(style)) {
				Toast.makeText(WirteEmailActivity.this, "请输入您要发送的主题!", Toast.LENGTH_LONG)
				.show();
			} else if (TextUtils.isEmpty(content)) {
				Toast.makeText(WirteEmailActivity.this, "请输入您要发送的内容!", Toast.LENGTH_LONG)
				.show();
			} else {
				String methodName = "EmailAdd";
				String[] parmKey = { "schoolID", "teacherID", "teacherName",
						"title", "alladdress", "content", "gnType" };
				String[] parmValue = { lm.get_schoolCode(),
						lm.get_userCode(), lm.get_userName(), style, UserCode,
						content, "1" };
				Object[] parmClass = { String.class, String.class,
						String.class, String.class, String.class, String.class,
						String.class };
				// RpcSoapString runs inside the click handler, so the handler waits for the reply.
				// A reply starting with "100" counts as success and leaves the screen through
				// onBackPressed; any other reply only shows the failure toast.
				AndroidSoap restXml = new AndroidSoap();
				String xml = restXml.RpcSoapString(methodName, parmKey,
						parmClass, parmValue, WirteEmailActivity.this);
				if (xml.startsWith("100")) {
					Toast.makeText(WirteEmailActivity.this, "发布邮件成功!", Toast.LENGTH_SHORT).show();
					onBackPressed();
				} else {
					Toast.makeText(WirteEmailActivity.this, "发布邮件失败!", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.iv_added:
			// The result comes back through onActivityResult with request code 0, and only
			// resultCode 1 is handled there.
			intent = new Intent(this, EmailChosesObject.class);
			intent.putExtra("sendType", "gr");
			intent.putExtra("GroupType", "S");
			startActivityForResult(intent, 0);
			break;
		}
	}

	/**
	 * strName and strCode are parallel ";"-separated lists, and the recipient fields are rebuilt
	 * from scratch. Example: strName "A;B" with strCode "c1;c2" yields UserCode "A(c1);B(c2);" and
	 * UserName "A;B;". An entry is skipped when its code is the literal "null" or when its code
	 * already appears in UserCode. A null data intent or a missing extra throws inside the try,
	 * and the previous selection is left as it was.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle b = null;
		try {
			b = data.getExtras(); // data为B中回传的Intent
			String strName = b.getString("strName");
			String strCode = b.getString("strCode");
			list = (ArrayList<String[]>) b.getSerializable("arrayList");
			String codes[] = strCode.split(";");
			String names[] = strName.split(";");
			switch (resultCode) {
			case 1:
				if (!"".equals(strCode)) {
					UserCode = "";
					UserName = "";
					for (int i = 0; i < codes.length; i++) {
						if (!"null".equals(codes[i])
								&& !UserCode.contains(codes[i])) {
							UserCode += names[i].toString() + "("
									+ codes[i].toString() + ");";
							UserName += names[i].toString() + ";";
						}
					}
					input_edittext.setText(UserName);
					if (!"".equals(UserName)) {
						input_edittext.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
		} catch (Exception e) {
		}
	}
}
