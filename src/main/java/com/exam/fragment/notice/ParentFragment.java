/*
 * Composes a mail to chosen recipients and sends it through the EmailAdd SOAP method. The add
 * button opens ChosesObject for a result. onActivityResult turns the returned ';'-joined names and
 * codes into the shown names (UserName) and a "name(code);" address string (UserCode). It also
 * keeps the returned row list, which the add button passes back on the next pick. The send button
 * checks network, recipients, title and content in that order and only calls EmailAdd, with
 * UserCode as the address list, when all four pass. Touching the screen hides the keyboard, and
 * the content box is capped at 240 characters.
 */
package com.exam.fragment.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.exam.internet.CommonUtils;
import com.exam.internet.MessageSN;
import com.exam.teacher.activity.ChosesObject;

import java.util.ArrayList;

// 邮件发送界面
public class ParentFragment extends Fragment {
	private EditText tv_inputcontent, inputstyle;// 邮件内容
	private TextView input_edittext;
	private LinearLayout id_ease_common_bg, id_ll_ease_common_bg;
	private RelativeLayout screen;
	private ImageView iv_added, enter_return;
	private ImageView enter_release;
	private String UserName, UserCode;
	private Intent _intent;
	private ArrayList<String[]> list;
	private String _sendType;
	/**
	 * Read once at construction; its role picks the home screen, and its codes and name go into
	 * EmailAdd.
	 */
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo(); // 调用本地用户信息

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_parentfragment,
				container, false);
		_intent = getActivity().getIntent();
		_sendType = _intent.getStringExtra("sendType");

		id_ease_common_bg = (LinearLayout) view
				.findViewById(R.id.id_ease_common_bg);
		id_ll_ease_common_bg = (LinearLayout) view
				.findViewById(R.id.id_ll_ease_common_bg);
		iv_added = (ImageView) view.findViewById(R.id.iv_added);
		enter_release = (ImageView) view.findViewById(R.id.enter_release);
		enter_return = (ImageView) view.findViewById(R.id.enter_return);
		input_edittext = (TextView) view.findViewById(R.id.input_edittext);
		inputstyle = (EditText) view.findViewById(R.id.inputstyle);
		tv_inputcontent = (EditText) view.findViewById(R.id.tv_inputcontent);
		screen = (RelativeLayout) view.findViewById(R.id.screen);
		id_ease_common_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		id_ll_ease_common_bg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Roles 1 and 2 go to TeacherActivity and any other role to ParentsActivity; both
				// paths close this screen.
				if (lm.get_userRole() == 2 || lm.get_userRole() == 1) {
					Intent intent = new Intent(getActivity(),
							TeacherActivity.class);
					startActivity(intent);
					getActivity().finish();
				} else {
					Intent intent = new Intent(getActivity(),
							ParentsActivity.class);
					startActivity(intent);
					getActivity().finish();
				}
			}
		});

		iv_added.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ChosesObject.class);
				intent.putExtra("GroupType", "T");
				// The list from the previous pick is null until a pick has returned, and it goes
				// out under both keys.
				intent.putExtra("arrayList", list);
				intent.putExtra("arrayListTemp", list);
				startActivityForResult(intent, 0);
			}
		});
		enter_release.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enter_release.setImageResource(R.drawable.bt_enterfabumsn);
				// Recipients are checked on the shown names, but the value sent is UserCode built
				// in onActivityResult.
				String recipients = input_edittext.getText().toString().trim();
				String titlle = inputstyle.getText().toString().trim();
				String content = tv_inputcontent.getText().toString().trim();
				if (!CommonUtils.isNetWorkConnected(getActivity())) {
					MessageSN.messageSN(getActivity(),
							"当前网络不可用,请检查您的网络!");
				} else if (TextUtils.isEmpty(recipients)) {
					Toast.makeText(getActivity(), "请选择您要发送信息的对象!",
							Toast.LENGTH_LONG).show();
				} else if (TextUtils.isEmpty(titlle)) {
					Toast.makeText(getActivity(), "请输入您要发送信息的主题!",
							Toast.LENGTH_LONG).show();
				} else if (TextUtils.isEmpty(content)) {
					Toast.makeText(getActivity(), "请输入您要发送信息的内容!",
							Toast.LENGTH_LONG).show();
				} else {

					String[] parmKey = { "schoolID", "teacherID",
							"teacherName", "title", "alladdress", "content",
							"gnType" };
					String[] parmValue = { lm.get_schoolCode(),
							lm.get_userCode(), lm.get_userName(), titlle,
							UserCode, content, "2" };
					Object[] parmClass = { String.class, String.class,
							String.class, String.class, String.class,
							String.class, String.class };
					// Called directly in the click handler, and its String reply is used at once:
					// a reply starting with "100" counts as success and anything else as failure.
					String xml = new AndroidSoap().RpcSoapString("EmailAdd",
							parmKey, parmClass, parmValue, getActivity());
					if (xml.startsWith("100")) {
						Toast.makeText(getActivity(), "发布公告成功!",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), "发布公告失败!",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		enter_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enter_return.setImageResource(R.drawable.bt_entermsnreture);
				// Clears the shown text only; UserCode and list keep the last pick, and with the
				// recipient text empty the send check stops at recipients.
				input_edittext.setText(null);
				inputstyle.setText(null);
				tv_inputcontent.setText(null);
			}
		});
		screen.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					InputMethodManager mInputMethodManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// With no focused view this throws, and the catch swallows it.
					mInputMethodManager.hideSoftInputFromWindow(getActivity()
							.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
				}
				// Returning false leaves the touch unconsumed, so it still reaches other handling.
				return false;
			}
		});
		tv_inputcontent.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int editStart;
			private int editEnd;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			public void afterTextChanged(Editable s) {
				editStart = tv_inputcontent.getSelectionStart();
				editEnd = tv_inputcontent.getSelectionEnd();
				// Over 240 removes what went past 240 just before the cursor, e.g. 241 typed at the
				// end becomes 240 and a paste is cut back to 240. The cursor goes where the cut
				// began. setText then re-fires this watcher at 240, which does nothing.
				if (temp.length() > 240) {
					Toast.makeText(getActivity(), "您输入的字数和字符已经达到了240个,请分开输入发送!",
							Toast.LENGTH_LONG).show();
					int tempSelection = editStart - (temp.length() - 240);
					s.delete(tempSelection, editEnd);
					tv_inputcontent.setText(s);
					tv_inputcontent.setSelection(tempSelection);
				}
			}
		});
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {

			// With null result data this throws, and the catch leaves every field as it was.
			Bundle b = data.getExtras();
			String strName = b.getString("strName");
			String strCode = b.getString("strCode");
			list = (ArrayList<String[]>) b.getSerializable("arrayList");// 获取展示的list，为点击复选框提供做准备。
			// String.split drops trailing empty strings, so strCode "c1;c2;" and strName
			// "Ann;Bob;" each give two elements, matched by index.
			String[] codes = strCode.split(";");
			String[] names = strName.split(";");
			switch (resultCode) {
			case 1:// 教师选择具体用户返回
				// An empty name string leaves the previous recipients untouched.
				if (!"".equals(strName)) {
					// Reset on each pick, so a new selection replaces the earlier recipients
					// rather than adding to them.
					UserCode = "";
					UserName = "";
					for (int i = 0; i < codes.length; i++) {
						// Skips "null" codes and any code already listed as "(code);" in UserCode.
						if (!"null".equals(codes[i]) && !UserCode.contains("(" + codes[i] + ");")) {
							// For the example above, UserCode becomes "Ann(c1);Bob(c2);" and
							// UserName becomes "Ann;Bob;".
							UserCode += names[i].toString() + "("
									+ codes[i].toString() + ");";
							UserName += names[i].toString() + ";";
						}
					}
					input_edittext.setText(UserName);
					// Visibility is only ever turned on here; an empty result leaves it as it was.
					if (!"".equals(UserName)) {
						input_edittext.setVisibility(View.VISIBLE);
					}

				}
				break;
			default:
				break;
			}
		} catch (Exception e) {

		}
	}
}
