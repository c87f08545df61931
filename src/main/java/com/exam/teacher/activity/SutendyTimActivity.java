/*
 * Shows attendance for one date, which is today until the user picks another. Roles 1 and 2 see
 * class-wide counts and every student's records. Other roles see counts and records for the
 * student codes passed in the launching intent. Changing the date runs mDateSetListener, then
 * updateDateDisplay, which writes the date text and then calls getTongJiData and getBlogList. Both
 * read the date back from that text and make blocking SOAP calls on the main thread. getBlogList
 * refills the static _Name/_det lists before building a new ExpandableAdapter.
 */
package com.exam.teacher.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.exam.adapter.ExpandableAdapter;
import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.MessageSN;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SutendyTimActivity extends Activity implements View.OnClickListener {
	/**
	 * Date currently shown. mMonth is zero-based, as Calendar and DatePickerDialog use it, so
	 * display code adds 1.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	// 显示日期
	@ViewInject(R.id.year_mounth_day)
	private TextView year_mounth_day;
	/***
	 * 班级姓名
	 */
	@ViewInject(R.id.timname)
	private TextView timname;
	/**
	 * Value of Message.what that dateandtimeHandler turns into opening the date picker.
	 */
	private final static int SHOW_DATAPICK = 0;
	/**
	 * Id passed to showDialog; onCreateDialog and onPrepareDialog both switch on it.
	 */
	private final static int DATE_DIALOG_ID = 1;
	@ViewInject(R.id.expandablelistview)
	private ExpandableListView expandablelistview;// 学生的考勤列表
	/**
	 * Static lists shared through the class, paired by index: entry i of _det holds the detail
	 * lines shown under the group title _Name[i]. getBlogList clears and refills both on every
	 * load.
	 */
	public static ArrayList<String> _Name = new ArrayList<String>();// 学生名字结果
	public static ArrayList<List<String>> _det = new ArrayList<List<String>>();// 学生考勤记录结果
	/**
	 * Detail lines gathered for the student currently being grouped in getBlogList; replaced by a
	 * fresh list whenever a new student starts.
	 */
	private ArrayList list_score = new ArrayList();
	private ExpandableAdapter adapter;
	@ViewInject(R.id.classmath)
	private TextView classmath;
	@ViewInject(R.id.yingshuaka)
	private TextView yingshuaka;// 应刷卡人数
	@ViewInject(R.id.weishuaka)
	private TextView weishuaka;// 未刷卡人数
	@ViewInject(R.id.zhengchang)
	private TextView zhengchang;// 正常人数
	@ViewInject(R.id.chidao)
	private TextView chidao;// 迟到人数
	@ViewInject(R.id.id_ease_common_bg)
	private LinearLayout id_ease_common_bg;// 返回上一页
	@ViewInject(R.id.id_ll_ease_common_bg)
	private LinearLayout id_ll_ease_common_bg;// 返回首页
	private Intent _intent;
	/**
	 * Sent as the "ty" parameter of the role 1/2 record query; every summary-view click sets it to
	 * "brs".
	 */
	private String kqtype = "brs";// 考勤时候查询类型
	/**
	 * Read once when the activity object is built; role values 1 and 2 take the class-wide branch
	 * everywhere in this class.
	 */
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	@ViewInject(R.id.timingregister)
	private TextView timingregister;// 定时点名
	@ViewInject(R.id.chosesdata)
	private TextView chosesdata;/* 选择日期 */

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_timing);
		// permitAll lets the synchronous SOAP calls in getTongJiData and getBlogList run on the
		// main thread without StrictMode rejecting network access.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// Must run before any injected view is used; the setSelector call just below would
		// otherwise hit a null field.
		ViewUtils.inject(this);
		_intent = getIntent();
		expandablelistview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		setlisener();
		// Only roles 1 and 2 get clickable summary views; for other roles a tap on them does
		// nothing.
		if (lm.get_userRole() == 2 || lm.get_userRole() == 1) {
			classmath.setOnClickListener(this);
			zhengchang.setOnClickListener(this);
			chidao.setOnClickListener(this);
			yingshuaka.setOnClickListener(this);
			weishuaka.setOnClickListener(this);
		}
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		// updateDateDisplay, reached from here, does the first data load, so intent extras must
		// already be in _intent at this point.
		setDateTime();
		timname.setText(_intent.getStringExtra("objectName"));
	}

	public void setlisener() {
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		chosesdata.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回上一个界面
		case R.id.id_ease_common_bg:
			SutendyTimActivity.this.finish();
			break;
		case R.id.id_ll_ease_common_bg:// 回到首页
			if (lm.get_userRole() == 2 || lm.get_userRole() == 1) {
				Intent intent = new Intent(SutendyTimActivity.this, TeacherActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(SutendyTimActivity.this, ParentsActivity.class);
				startActivity(intent);
				finish();
			}
			// Besides this activity, also finishes the instance returned by
			// ClassListActivity.getInstance(), so the home screen is not left under the class
			// list.
			ClassListActivity.getInstance().finish();
			break;
		// 选择日期
		case R.id.chosesdata:
			// The picker is opened through dateandtimeHandler, so showDialog runs in a later
			// message after this click returns.
			Message msg = new Message();
			if (chosesdata.equals(v))
				msg.what = SHOW_DATAPICK;
			dateandtimeHandler.sendMessage(msg);
			break;
		// 总共统计的人数
		case R.id.classmath:
			// All five summary views reload the record list with the same "brs" type.
			kqtype = "brs";
			getBlogList();// 刷新表格
			break;
		// 正常的人数
		case R.id.zhengchang:
			kqtype = "brs";
			getBlogList();// 刷新表格
			break;
		// 迟到的人数
		case R.id.chidao:
			kqtype = "brs";
			getBlogList();// 刷新表格
			break;
		// 应刷卡人数
		case R.id.yingshuaka:
			kqtype = "brs";
			getBlogList();// 刷新表格
			break;
		// 未刷卡人数
		case R.id.weishuaka:
			kqtype = "brs";
			getBlogList();// 刷新表格
			break;
		// Clickable only while updateDateDisplay has attached the listener, that is for role 1/2
		// with today's date shown.
		case R.id.timingregister:
			String date = year_mounth_day.getText().toString();
			String classCode = _intent.getStringExtra("classcode");
			String objectName = _intent.getStringExtra("objectName");
			String students = _intent.getStringExtra("students");
			// _intent is replaced here, and later loads read classcode and students from this new
			// intent. It carries the same values, so reloads keep working.
			_intent = new Intent(SutendyTimActivity.this, TimingRegisterActivity.class);
			_intent.putExtra("classcode", classCode);
			_intent.putExtra("objectName", objectName);
			_intent.putExtra("students", students);
			_intent.putExtra("kqDate", date);
			startActivity(_intent);
			break;
		default:
			break;
		}
	}

	/*****
	 * 获取统计人数的
	 */
	public void getTongJiData() {
		// Exceptions, including SOAP failures and short rows, are only printed, and the count
		// views keep their previous text.
		try {
			String classCode = _intent.getStringExtra("classcode");// 班级编码
			// Role 1/2 rows use five columns: class size, expected swipes, normal, late/early,
			// missing. Other roles use columns 1 to 3 and blank the two unused views.
			if (lm.get_userRole() == 2 || lm.get_userRole() == 1) {
				String date = year_mounth_day.getText().toString();
				String[] parmKey = { "classCode", "time" };
				String[] parmValue = { classCode, date };
				Object[] parmClass = { String.class, String.class };
				AndroidSoap soap = new AndroidSoap();
				ArrayList<String[]> xml = soap.RpcSoapList("GetKaoqinTongji_D", parmKey, parmClass, // 获取统计数据
						parmValue, SutendyTimActivity.this);
				// Each row overwrites the same five views, so with several rows the last one is
				// what stays on screen.
				if (xml != null && xml.size() > 0) {
					for (String[] strings : xml) {
						classmath.setText("班级人数：" + strings[0] + "人"); // 班级人数
						yingshuaka.setText("应刷卡:" + strings[1] + "人");// 应刷卡
						zhengchang.setText("正常刷卡：" + strings[2] + "人");// 正常刷卡
						chidao.setText("迟到/早退：" + strings[3] + "人");// 迟到人数
						weishuaka.setText("未刷卡：" + strings[4] + "人");// 未刷卡人数
					}
				} else {
					classmath.setText("班级人数：0人"); // 班级人数
					yingshuaka.setText("应刷卡：0人");// 应刷卡
					zhengchang.setText("正常刷卡：0人");// 正常刷卡
					chidao.setText("迟到/早退：0人");// 迟到人数
					weishuaka.setText("未刷卡：0人");// 未刷卡人数
				}
			} else {
				String date = year_mounth_day.getText().toString();
				String[] parmKey = { "schoolCode", "classCode", "studentCode", "kqDate" };
				String[] parmValue = { lm.get_schoolCode(), classCode, _intent.getStringExtra("students"), date };
				Object[] parmClass = { String.class, String.class, String.class, String.class };
				AndroidSoap soap = new AndroidSoap();
				ArrayList<String[]> xml = soap.RpcSoapList("GetKaoqinTongji", parmKey, parmClass, // 获取统计数据
						parmValue, SutendyTimActivity.this);
				if (xml != null && xml.size() > 0) {
					for (String[] strings : xml) {
						classmath.setText("考勤次数：" + strings[1] + "次"); // 考勤次数
						yingshuaka.setText("正常考勤：" + strings[2] + "次");// 正常考勤
						weishuaka.setText("异常考勤：" + strings[3] + "次");// 异常考勤
						zhengchang.setText("");
						chidao.setText("");
					}
				} else {
					classmath.setText("考勤次数：0次"); // 考勤次数
					yingshuaka.setText("正常考勤：0次");// 正常考勤
					weishuaka.setText("异常考勤：0次");// 异常考勤
					zhengchang.setText("");
					chidao.setText("");
				}

			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/******
	 * 获取学生的考勤记录
	 */
	public void getBlogList() {
		try {
			// 访问Web Service方法
			_Name.clear();
			_det.clear();
			list_score = new ArrayList();
			String date = year_mounth_day.getText().toString();
			String classCode = _intent.getStringExtra("classcode");
			if (lm.get_userRole() == 1 || lm.get_userRole() == 2) {
				String[] parmKey = { "classCode", "ty", "kqDate" };
				String[] parmValue = {
						_intent.getStringExtra("classcode"), kqtype, date, };
				Object[] parmClass = {
						String.class, String.class, String.class, };
				AndroidSoap soap = new AndroidSoap();
				ArrayList<String[]> xml = soap.RpcSoapList("GetKaoqinToDay_D", parmKey, parmClass, parmValue, this);
				if (xml != null && xml.size() > 0) {
					String name = "";
					int rowIndex = 0;
					for (String[] strings : xml) {
						// Consecutive rows with the same name (column 0) form one group. Rows A,
						// A, B give titles [A, B] and details [[2 lines], [1 line]]. A name that
						// reappears after another one starts a second group.
						if (rowIndex == 0 || !name.equals(strings[0])) {
							if (rowIndex != 0) {
								_det.add(list_score);
								list_score = new ArrayList();
							}
							// The group title carries card number and result from the group's
							// first row only.
							_Name.add(strings[0] + "   考勤卡号：" + strings[1] + "   [" + strings[3] + "]"); // 考勤结果

						}

						// A "无考勤" row still creates the title but adds no detail line, so that
						// student's group can be empty.
						if (!"无考勤".equals((strings[3]))) {
							list_score.add(strings[2] + "   " + strings[3]); // 刷卡时间
						}
						name = strings[0];
						rowIndex++;
					}
					// Closes the last group, which the loop never adds itself.
					_det.add(list_score);
					// Pads _det with one-blank-line lists until it matches _Name in size, keeping
					// the index pairing.
					if (_Name.size() != _det.size()) {
						int ros = _Name.size() - _det.size();
						for (int j = 0; j < ros; j++) {
							ArrayList<String> onLids = new ArrayList<String>();
							onLids.add("");
							_det.add(onLids);
						}
					}
				}

				else {
					// With no rows, a single placeholder title is shown over an empty detail list.
					_Name.add("没有相关学生记录!");
					_det.add(list_score);
				}
			}

			else {
				// For other roles the students extra is sent as "ty". Rows are [name, time,
				// status], and every row becomes a detail line.
				String[] parmKey = { "schoolCode", "classCode", "ty", "kqDate" };
				String[] parmValue = {
						lm.get_schoolCode(), _intent.getStringExtra("classcode"), _intent.getStringExtra("students"),
						date };
				Object[] parmClass = {
						String.class, String.class, String.class, String.class, };
				AndroidSoap soap = new AndroidSoap();
				ArrayList<String[]> xml = soap.RpcSoapList("GetKaoqinToDay", parmKey, parmClass, parmValue, this);
				if (xml != null && xml.size() > 0) {
					String name = "";
					int rowIndex = 0;
					for (String[] strings : xml) {
						if (rowIndex == 0 || !name.equals(strings[0])) {
							if (rowIndex != 0) {
								_det.add(list_score);
								list_score = new ArrayList();
							}
							_Name.add(strings[0]);// 学生名字

						}
						list_score.add(strings[1] + "   " + strings[2]);// 打卡时间
						name = strings[0];
						rowIndex++;
					}
					_det.add(list_score);

					if (_Name.size() != _det.size()) {
						int ros = _Name.size() - _det.size();
						for (int j = 0; j < ros; j++) {
							ArrayList<String> onLids = new ArrayList<String>();
							onLids.add("");
							_det.add(onLids);
						}
					}
				}

				else {
					_Name.add("没有相关学生记录!");
					_det.add(list_score);
				}

			}
			// A new adapter is built after the static lists are filled, so the list redraws from
			// the new data.
			adapter = new ExpandableAdapter(this);
			expandablelistview.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the picked date and reloads everything for it through updateDateDisplay.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};
	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and can
	 * show the dialog.
	 */
	Handler dateandtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;

			}
		}
	};

	/**
	 * 赋予默认值
	 */
	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay();
	}

	/**
	 * 更新日期显示
	 */
	private void updateDateDisplay() {
		// Zero-pads month and day. With mMonth 2 and mDay 5 the text ends "-03-05". It is written
		// before the loads because both queries and the timing check below read this text.
		year_mounth_day.setText(new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
				.append((mDay < 10) ? "0" + mDay : mDay));
		getTongJiData();
		getBlogList();
		String date = year_mounth_day.getText().toString();
		// Uses the same yyyy-MM-dd pattern as the display, so equal strings mean the shown date is
		// today.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String nowdate = formatter.format(curDate);
		int n = lm.get_userRole();
		// 老师只能在当天进行定时点名
		if ((lm.get_userRole() == 2 || lm.get_userRole() == 1) && date.equals(nowdate)) {
			timingregister = (TextView) findViewById(R.id.timingregister);
			timingregister.setOnClickListener(this);
		} else {
			timingregister.setOnClickListener(null);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			// showDialog builds this dialog only once for the id, starting at the date current
			// then.
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

}
