/*
 * Checks the attendance screens against the replacement's records: the teacher's class screen for
 * a chosen date, the roll-call screen with its return to the class screen, and the parent's own
 * screen. classScreen and the parent test reach their screens as a user would, tapping a home grid
 * item and following each started intent with School.open. pickDate sets and confirms a date, then
 * idles the looper so the reload it triggers is shown. Counts are then read from the views, and
 * group rows (one per student) and child rows (one per swipe) from the expandable list adapter.
 */
package com.exam.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.parents.activity.TimActivity;
import com.exam.stubserver.School;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: class attendance by date, roll-call, and the parent's 考勤报安 (seed: attendance.txt). */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

	/** Taps an item of a list or grid and returns the intent it starts. */
	private static Intent tap(Activity screen, int id, int position) {
		((AdapterView<?>) screen.findViewById(id)).performItemClick(null, position, position);
		// Taking the intent removes it from the queue, so the next tap's intent is the one
		// returned the next time.
		return shadowOf(screen).getNextStartedActivity();
	}

	private static SutendyTimActivity classScreen() {
		// Teacher login, then grid item 3 to the class list, then the first class to its
		// attendance screen.
		Intent home = School.login("zhang", "123456");
		Intent list = tap(School.open(TeacherActivity.class, home), R.id.teacher_gridview, 3);
		ClassListActivity classes = School.open(ClassListActivity.class, list);
		return School.open(SutendyTimActivity.class, tap(classes, R.id.kaoqin_listview, 0));
	}

	private static void pickDate(Activity screen, int year, int month, int day) {
		screen.findViewById(R.id.chosesdata).performClick();
		School.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months count from 0, so callers pass the calendar month and 1 is taken
		// off.
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ExpandableListAdapter records(Activity a) {
		return ((ExpandableListView) a.findViewById(R.id.expandablelistview)).getExpandableListAdapter();
	}

	@Test
	public void teacherSeesTheCountsAndSwipesOfTheDatePicked() {
		SutendyTimActivity screen = classScreen();
		assertEquals("一年级(1)班", text(screen, R.id.timname));
		pickDate(screen, 2024, 3, 4);
		assertEquals("班级人数：2人", text(screen, R.id.classmath));
		assertEquals("正常刷卡：1人", text(screen, R.id.zhengchang));
		assertEquals("迟到/早退：1人", text(screen, R.id.chidao));
		assertEquals("未刷卡：0人", text(screen, R.id.weishuaka));
		assertEquals("刘小明   考勤卡号：80001   [正常]", records(screen).getGroup(0));
		assertEquals("16:30:05   出校", records(screen).getChild(0, 1));
		assertEquals("陈小红   考勤卡号：80002   [迟到]", records(screen).getGroup(1));

		pickDate(screen, 2024, 3, 5);
		assertEquals("正常刷卡：0人", text(screen, R.id.zhengchang));
		assertEquals("未刷卡：1人", text(screen, R.id.weishuaka));
		assertEquals("陈小红   考勤卡号：80002   [无考勤]", records(screen).getGroup(1));
		assertEquals(0, records(screen).getChildrenCount(1));
	}

	@Test
	public void rollCallCountsInTodaysFiguresAndKeepsTheTitle() {
		SutendyTimActivity screen = classScreen();
		screen.findViewById(R.id.timingregister).performClick();
		TimingRegisterActivity register = School.open(TimingRegisterActivity.class,
				shadowOf(screen).getNextStartedActivity());
		ListView students = (ListView) register.findViewById(R.id.timingregister_listview_item);
		School.waitFor(() -> students.getAdapter() != null);

		// nothing picked: refused, no type asked
		register.findViewById(R.id.timing).performClick();
		assertEquals("提示:请选择您要操作的学生!", ShadowToast.getTextOfLatestToast());
		// No dialog is left showing, so the type question never opened.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		students.getAdapter().getView(0, null, students).performClick(); // 刘小明
		register.findViewById(R.id.timing).performClick();
		// Item 1 of the type list, then the positive button; idling runs the save and shows its
		// toast.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 迟到
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("考勤登记成功!", ShadowToast.getTextOfLatestToast());

		// The register screen starts the class screen again, and its counts now include the
		// roll-call.
		SutendyTimActivity back = School.open(SutendyTimActivity.class, shadowOf(register).getNextStartedActivity());
		assertEquals("一年级(1)班", text(back, R.id.timname));
		assertEquals("迟到/早退：1人", text(back, R.id.chidao));
		assertEquals("未刷卡：1人", text(back, R.id.weishuaka));
		assertEquals("刘小明   考勤卡号：80001   [迟到]", records(back).getGroup(0));
	}

	@Test
	public void rollCallNeedsTodayAndTheLoadedList() throws Exception {
		SutendyTimActivity screen = classScreen();
		pickDate(screen, 2024, 3, 4);
		screen.findViewById(R.id.timingregister).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());

		// the students cannot be fetched: taps and search find no list, then the timeout is told
		School.serverDown();
		try {
			TimingRegisterActivity register = School.open(TimingRegisterActivity.class,
					new Intent().putExtra("classcode", "C01").putExtra("kqDate", "2024-03-04"));
			for (int id : new int[] { R.id.id_all, R.id.id_noall, R.id.id_bt_canel, R.id.timing }) {
				register.findViewById(id).performClick();
			}
			((TextView) register.findViewById(R.id.ed_sercon)).setText("刘");
			// Searching with no list loaded leaves the refusal from the last tap as the latest
			// toast.
			assertEquals("提示:请选择您要操作的学生!", ShadowToast.getTextOfLatestToast());
			School.letTheTimersFire();
			assertEquals("提示：网络超时，请稍后再试！", ShadowToast.getTextOfLatestToast());
		} finally {
			School.server();
		}
	}

	@Test
	public void parentSeesTheChildsAttendanceOfADate() {
		Intent home = School.login("liu", "123456");
		Intent tim = tap(School.open(ParentsActivity.class, home), R.id.teacher_gridview, 1);
		TimActivity screen = School.open(TimActivity.class, tim);
		pickDate(screen, 2024, 3, 5);
		assertEquals("考勤次数：2次", text(screen, R.id.classmath));
		assertEquals("正常考勤：1次", text(screen, R.id.yingshuaka));
		assertEquals("异常考勤：1次", text(screen, R.id.weishuaka));
		assertEquals("刘小明", records(screen).getGroup(0));
		assertEquals("07:50:20   正常", records(screen).getChild(0, 0));
		assertEquals("15:10:00   早退", records(screen).getChild(0, 1));
	}
}
