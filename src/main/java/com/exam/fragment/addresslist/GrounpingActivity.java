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
 * 通讯录-分组：列出登录老师的家长分组（GroupType "S"），点击分组后在同一个列表里显示组内的家长。
 */
public class GrounpingActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	@ViewInject(R.id.id_ease_common_bg)
	private LinearLayout id_ease_common_bg;
	@ViewInject(R.id.id_ll_ease_common_bg)
	private LinearLayout id_ll_ease_common_bg;
	@ViewInject(R.id.grounping_listview)
	private ListView mListView;

	/** 加载成功 */
	public static final int SUCCESS = 1;
	/** 加载失败或没有数据 */
	public static final int TIME_OUT = 0;
	/** 组内家长加载成功 */
	public static final int PEOPLE = 2;

	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	private ArrayList<String[]> grounpList = new ArrayList<String[]>();// [0]编号 [1]名称 [2]名称
	/** true while the list shows a group's parents instead of the groups */
	private boolean showPeople = false;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_grounping);
		ViewUtils.inject(this);
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		grounplist();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ease_common_bg:
			// From a group's parents go back to the groups, otherwise leave the screen.
			if (showPeople) {
				showGrounp();
			} else {
				finish();
			}
			break;
		case R.id.id_ll_ease_common_bg:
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

	/** 显示分组列表 */
	public void showGrounp() {
		showPeople = false;
		mListView.setAdapter(new SortAdapter(this, grounpList, 7, this));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only a group row opens anything; a parent row does nothing.
		if (!showPeople) {
			peoplelist(grounpList.get(position)[0]);
		}
	}

	/** 获取分组家长通讯录（Type 为 "regdit"，即 "sfz"） */
	public void peoplelist(final String grounpCode) {
		dialog = new ProgressDialog(this);
		dialog.setMessage("数据处理中，请稍候...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String[] parmKey = { "Type", "UserRole", "ClassCode", "obj" };
					String[] parmValue = { getIntent().getStringExtra("regdit"),
							lm.get_userRole().toString(), grounpCode, "0" };
					Object[] parmClass = { String.class, String.class,
							String.class, String.class };
					ArrayList<String[]> xml = new AndroidSoap().RpcSoapList(
							"GetAddressBookDetail_D", parmKey, parmClass, parmValue,
							GrounpingActivity.this);
					Message msg = syncOperateDataHandler.obtainMessage();
					msg.obj = xml;
					msg.what = (xml == null || xml.size() == 0) ? TIME_OUT : PEOPLE;
					syncOperateDataHandler.sendMessage(msg);
				} catch (Exception e) {
					syncOperateDataHandler.sendEmptyMessage(TIME_OUT);
				}
			}
		}).start();
	}

	/** 获取分组列表 */
	public void grounplist() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("数据处理中，请稍候...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String[] parmKey = { "SchoolCode", "UserCode", "GroupType" };
					String[] parmValue = { lm.get_schoolCode(), lm.get_userCode(), "S" };
					Object[] parmClass = { String.class, String.class, String.class };
					ArrayList<String[]> xml = new AndroidSoap().RpcSoapList(
							"GetGroupList", parmKey, parmClass, parmValue,
							GrounpingActivity.this);
					Message msg = syncOperateDataHandler.obtainMessage();
					msg.obj = xml;
					msg.what = (xml == null || xml.size() == 0) ? TIME_OUT : SUCCESS;
					syncOperateDataHandler.sendMessage(msg);
				} catch (Exception e) {
					syncOperateDataHandler.sendEmptyMessage(TIME_OUT);
				}
			}
		}).start();
	}

	private final Handler syncOperateDataHandler = new Handler(Looper.getMainLooper()) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			switch (msg.what) {
			case SUCCESS:
				grounpList = (ArrayList<String[]>) msg.obj;
				showGrounp();
				break;
			case PEOPLE:
				showPeople = true;
				mListView.setAdapter(new TeacherAddreasAdapter(GrounpingActivity.this,
						(ArrayList<String[]>) msg.obj, 1, GrounpingActivity.this));
				break;
			case TIME_OUT:
				Toast.makeText(GrounpingActivity.this, "提示：网络超时，请稍后再试！",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
