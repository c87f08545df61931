/*
 * A two-level contact screen that shares one ListView. Its rows first show classes through
 * SortAdapter; tapping a class fetches that class's parents on a background thread and swaps in
 * TeacherAddreasAdapter. The SOAP result travels to syncOperateDataHandler on the main looper,
 * which dismisses the progress dialog and picks the adapter from msg.what. The showStudents flag
 * records which level is shown and decides what the back button and row taps do. Subclasses
 * override layoutId, listId and loadRows, and a loadRows that loads asynchronously posts ROWS to
 * the same handler.
 */
package com.exam.fragment.addresslist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.exam.adapter.SortAdapter;
import com.exam.adapter.TeacherAddreasAdapter;
import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.MessageSN;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 通讯录-班级：先列出登录老师的班级，点击班级后在同一个列表里显示该班的家长（通讯录，可拨号、发短信）。
 * 通讯录-分组(GrounpingActivity)沿用本类，只换布局和第一层列表。
 */
public class ClassMetaActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	@ViewInject(R.id.id_ease_common_bg)
	private LinearLayout id_ease_common_bg;
	@ViewInject(R.id.id_ll_ease_common_bg)
	private LinearLayout id_ll_ease_common_bg;
	private ListView mListView;

	/** 加载成功 */
	public static final int SUCCESS = 1;
	/** 加载失败或没有数据 */
	public static final int TIME_OUT = 0;
	/** 第一层列表加载成功 */
	public static final int ROWS = 2;

	/**
	 * Read once, when the activity object is created. It supplies the role, the school and user
	 * codes, and the class list.
	 */
	protected LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	private ArrayList<String[]> classList;// 班级(分组)列表 [0]编号 [1]名称
	private ArrayList<String[]> studentList = new ArrayList<String[]>();// 家长列表 [0]编号 [1]姓名 [2]手机 [3]0 [4]ComTo
	/** true while the list shows a class's parents instead of the classes */
	private boolean showStudents = false;
	protected ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must be set before ViewUtils.inject and findViewById run. mListView must be
		// assigned before loadRows, because showClass sets its adapter.
		setContentView(layoutId());
		ViewUtils.inject(this);
		mListView = (ListView) findViewById(listId());
		loadRows();
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	protected int layoutId() {
		return R.layout.activity_classmeta;
	}

	protected int listId() {
		return R.id.classmate_listview;
	}

	/** 第一层列表：登录老师的班级 */
	protected void loadRows() {
		classList = lm.get_ClassList();
		showClass();
	}

	/** 显示班级列表 */
	public void showClass() {
		showStudents = false;
		mListView.setAdapter(new SortAdapter(this, classList, 7, this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ease_common_bg:
			// From a class's parents go back to the classes, otherwise leave the screen.
			if (showStudents) {
				showClass();
			} else {
				finish();
			}
			break;
		case R.id.id_ll_ease_common_bg:
			// Roles 1 and 2 go to the teacher home, and any other role goes to the parent home.
			// Both branches finish this screen.
			if (lm.get_userRole() == 2 || lm.get_userRole() == 1) {
				Intent intent = new Intent(this, TeacherActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(this, ParentsActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only a class row opens anything; a parent row does nothing.
		if (!showStudents) {
			studentlist(classList.get(position)[0]);
		}
	}

	/** 获取班级(分组)家长通讯录（Type 为 "regdit"，即 "bj" 或 "sfz"） */
	public void studentlist(final String classCode) {
		dialog = new ProgressDialog(this);
		dialog.setMessage("数据处理中，请稍候...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String[] parmKey = { "Type", "UserRole", "ClassCode", "obj" };
					// Type comes from the launching intent's "regdit" extra; if that extra is
					// absent, null is sent.
					String[] parmValue = { getIntent().getStringExtra("regdit"),
							lm.get_userRole().toString(), classCode, "0" };
					Object[] parmClass = { String.class, String.class,
							String.class, String.class };
					ArrayList<String[]> xml = new AndroidSoap().RpcSoapList(
							"GetAddressBookDetail_D", parmKey, parmClass, parmValue,
							ClassMetaActivity.this);
					Message msg = syncOperateDataHandler.obtainMessage();
					msg.obj = xml;
					// An empty list is reported as TIME_OUT as well, so a class with no parents
					// shows the network-timeout toast.
					msg.what = (xml == null || xml.size() == 0) ? TIME_OUT : SUCCESS;
					syncOperateDataHandler.sendMessage(msg);
				} catch (Exception e) {
					syncOperateDataHandler.sendEmptyMessage(TIME_OUT);
				}
			}
		}).start();
	}

	protected final Handler syncOperateDataHandler = new Handler(Looper.getMainLooper()) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Every path that posts here creates dialog before starting its thread, so it is
			// already set.
			dialog.dismiss();
			switch (msg.what) {
			case ROWS:
				classList = (ArrayList<String[]>) msg.obj;
				showClass();
				break;
			case SUCCESS:
				studentList = (ArrayList<String[]>) msg.obj;
				showStudents = true;
				mListView.setAdapter(new TeacherAddreasAdapter(ClassMetaActivity.this,
						studentList, 1, ClassMetaActivity.this));
				break;
			case TIME_OUT:
				Toast.makeText(ClassMetaActivity.this, "提示：网络超时，请稍后再试！",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
