/*
 * Drives the notice screens through Robolectric against the server behind School: loading and
 * paging the notice list, choosing recipients in the picker activities, publishing, and the toast
 * each refusal ends with. Every test starts from the login in the @Before method. A picker is
 * never launched for real: its intent is taken from the notice screen's shadow and opened with
 * School.open, and its result intent is handed back with receiveResult, so both screens exchange
 * data as on a device. Loads finish asynchronously, so the helpers wait for an adapter and for the
 * progress dialog to close before anything is tapped.
 */
package com.exam.fragment.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.exam.cloudeducation.R;
import com.exam.stubserver.School;
import com.exam.teacher.activity.ChosesObject;
import com.exam.teacher.activity.DepartmentDetailsActivity;
import com.exam.teacher.activity.SmsChosesObjectActivity;

import java.util.ArrayList;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 通知公告: read the school's notices, publish one to chosen recipients. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
	/**
	 * Runs before every test, so each screen opens under the same account; a test that needs a
	 * different account logs in again itself.
	 */
	@Before
	public void login() {
		School.login("zhang", "123456");
	}

	@Test
	public void readNotices() {
		// The list opens with a null intent, and its first load must hold exactly 10 rows before
		// the scroll below asks for more.
		ReleaseFragment screen = School.open(ReleaseFragment.class, null);
		ListView list = loaded(screen, R.id.aa_listview);
		assertEquals(10, list.getCount());
		// onScroll with first visible 0, 10 visible and 10 in total tells the listener that the
		// last row is on screen. The idle state that follows asks for the next page, and the wait
		// holds until the count grows past 10.
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		scroll.onScroll(list, 0, 10, 10);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		School.waitFor(() -> list.getCount() > 10);

		// After the second page, the last row is the oldest notice. Going next from it has nowhere
		// to go and only toasts, while going up steps back one notice.
		DepartmentDetailsActivity oldest = open(screen, list, list.getCount() - 1);
		assertEquals("开学典礼通知", text(oldest.findViewById(R.id.tv_titlle)));
		assertEquals("张老师", text(oldest.findViewById(R.id.name)));
		oldest.findViewById(R.id.goto_next).performClick();
		assertEquals("已经是最后一页了!", ShadowToast.getTextOfLatestToast());
		oldest.findViewById(R.id.goto_up).performClick();
		assertEquals("教师例会", text(oldest.findViewById(R.id.tv_titlle)));
		// Row 0 is the newest notice, so going up from it is refused with a toast instead.
		open(screen, list, 0).findViewById(R.id.goto_up).performClick();
		assertEquals("已经是最前一页了!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void publishToTwoDepartments() {
		ReleaseFragment screen = School.open(ReleaseFragment.class, null);
		// Every test here that publishes taps this view first, before it reaches the add button or
		// the input fields.
		screen.findViewById(R.id.personal).performClick();
		screen.findViewById(R.id.iv_added).performClick();
		// The picker's intent is taken from the shadow and kept, because receiveResult needs that
		// same intent to route the answer back.
		Intent pick = shadowOf(screen).getNextStartedActivity();
		ChosesObject picker = School.open(ChosesObject.class, pick);
		ListView departments = loaded(picker, R.id.department_listview);
		// a look at the teachers' tab loads the groups' page too before going back
		picker.findViewById(R.id.personal).performClick();
		loaded(picker, R.id.personal_listview);
		picker.findViewById(R.id.department).performClick();
		// Rows 0 and 1 are both ticked, so the joined text checked below holds two names, each
		// followed by a semicolon.
		tick(departments, 0, R.id.ll_listview_item);
		tick(departments, 1, R.id.ll_listview_item);
		confirm(departments, R.id.choses_enter);
		// Result code 1 is the code every test here uses when a picker's result intent is handed
		// back to the screen that started it.
		shadowOf(screen).receiveResult(pick, 1, shadowOf(picker).getResultIntent());
		assertEquals("教务处;后勤处;", text(screen.findViewById(R.id.input_edittext)));

		// write fills the title and the content, then taps release; the toast is read straight
		// after, with no wait.
		write(screen, "体检通知", "下周二全校学生体检。");
		assertEquals("发布公告成功!", ShadowToast.getTextOfLatestToast());
		// A freshly opened screen reloads the list, and the new notice showing in row 0 proves
		// that new notices come first.
		ReleaseFragment again = School.open(ReleaseFragment.class, null);
		ListView list = loaded(again, R.id.aa_listview);
		assertEquals("体检通知", text(list.getAdapter().getView(0, null, list).findViewById(R.id.tv)));
	}

	@Test
	public void refusals() {
		ReleaseFragment screen = School.open(ReleaseFragment.class, null);
		screen.findViewById(R.id.personal).performClick();
		// Title, content and recipients are all empty, yet the recipient toast is the one that
		// shows, so recipients are checked first.
		write(screen, "", "");
		assertEquals("请选择您要发送信息的对象!", ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.iv_added).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		ChosesObject picker = School.open(ChosesObject.class, pick);
		picker.findViewById(R.id.personal).performClick();
		ListView teachers = loaded(picker, R.id.personal_listview);
		// Confirming before any teacher is ticked is refused, and the picker stays open, so the
		// same list is ticked next.
		confirm(teachers, R.id.personal_choses_enter);
		assertEquals("请选择您要发送的教师!", ShadowToast.getTextOfLatestToast());
		// Teacher rows take their tap on ll_grounp_listitem, while department rows use
		// ll_listview_item.
		tick(teachers, 1, R.id.ll_grounp_listitem);
		confirm(teachers, R.id.personal_choses_enter);
		shadowOf(screen).receiveResult(pick, 1, shadowOf(picker).getResultIntent());
		assertEquals("李老师;", text(screen.findViewById(R.id.input_edittext)));
		// a result coming back to the picker from a screen it started is taken quietly
		picker.startActivityForResult(new Intent(), 5);
		shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, 1, new Intent());
		// With a recipient now set, an empty title is refused, then a title with no content; the
		// checks run recipient, title, content.
		write(screen, "", "");
		assertEquals("请输入您要发送信息的主题!", ShadowToast.getTextOfLatestToast());
		write(screen, "标题", "");
		assertEquals("请输入您要发送信息的内容!", ShadowToast.getTextOfLatestToast());

		// the school-affairs picker reuses the same pages
		SmsChosesObjectActivity sms = School.open(SmsChosesObjectActivity.class,
				new Intent().putExtra("GroupType", "T"));
		// This picker is opened on its own with GroupType "T". Confirming the department page with
		// nothing ticked gives its own toast, and the grouping page gives another.
		ListView departments = loaded(sms, R.id.department_listview);
		confirm(departments, R.id.choses_enter);
		assertEquals("请选择您要发送的部门!", ShadowToast.getTextOfLatestToast());
		sms.findViewById(R.id.grouping).performClick();
		confirm(loaded(sms, R.id.personalfragment_listview), R.id.choses_enter);
		assertEquals("请选择您要发送的分组信息!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contentCapAndRecipientsWhoseCodesOverlap() {
		ReleaseFragment screen = School.open(ReleaseFragment.class, null);
		screen.findViewById(R.id.personal).performClick();
		EditText content = (EditText) screen.findViewById(R.id.tv_inputcontent);
		// A char array starts as NUL characters; replacing them gives 240 copies of one character,
		// which fills the field to the cap.
		content.setText(new String(new char[240]).replace('\0', '字'));
		// A single typed character and a multi-character paste are each cut back, leaving length
		// 240 with the cursor at 240 both times.
		for (String typed : new String[] { "多", "粘贴的五个字" }) { // typed at the end, then pasted there
			content.setSelection(240);
			content.getText().append(typed);
			assertEquals(typed + " 240 240", typed + " " + content.length() + " " + content.getSelectionStart());
		}
		screen.findViewById(R.id.iv_added).performClick();
		// The picker is skipped: the result carries strName and strCode directly. The code "2;" is
		// contained in "12;", and the test checks that both names still show.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), 1,
				new Intent().putExtra("strName", "李老师;王老师;").putExtra("strCode", "12;2;"));
		assertEquals("李老师;王老师;", text(screen.findViewById(R.id.input_edittext)));
	}

	@Test
	public void emptyPickerListsShowNoTimeout() {
		School.login("li", "123456"); // li has no groups
		// The teacher-list method is replaced so that it answers an empty list.
		School.server().list("GetTeacherInfoListYXT", p -> new ArrayList<String>());
		try {
			SmsChosesObjectActivity sms = School.open(SmsChosesObjectActivity.class, new Intent().putExtra("GroupType", "T"));
			sms.findViewById(R.id.grouping).performClick();
			// The test first waits until no dialog is showing, then asserts that the timeout toast
			// never appeared, so an empty answer is not treated as no answer.
			School.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
			assertFalse(ShadowToast.showedToast("提示：网络超时，请稍后再试！"));
		} finally {
			// Restores the teacher-list method. It takes the "user" rows whose column 4 is "1" or
			// "2" and joins columns 0, 3 and 5 of each with "|".
			School.server().list("GetTeacherInfoListYXT", p -> School.server().store.rows("user",
					u -> "1".equals(u[4]) || "2".equals(u[4])).stream().map(u -> u[0] + "|" + u[3] + "|" + u[5])
					.collect(Collectors.toList()));
		}
	}

	@Test
	public void pickersWithoutListsAndLeavingBeforeTheirTimersFire() throws Exception {
		School.serverDown(); // nothing answers
		try {
			ActivityController<SmsChosesObjectActivity> sms = Robolectric.buildActivity(SmsChosesObjectActivity.class,
					new Intent().putExtra("GroupType", "T")).setup();
			// Each picker page gets its buttons tapped and its search typed into while nothing has
			// loaded.
			taps(sms.get(), R.id.department_listview);
			taps(sms.get(), R.id.personal_listview);
			sms.get().findViewById(R.id.grouping).performClick();
			taps(sms.get(), R.id.personalfragment_listview);
			// The activity is destroyed before the timers fire; the test passes if nothing throws
			// after the screen is gone.
			sms.pause().stop().destroy();
			School.letTheTimersFire();
		} finally {
			// Every test here that takes the server down ends with this call in its finally block.
			School.server();
		}
	}

	/** Taps select-all, invert and clear on a picker page and searches it. */
	private static void taps(Activity screen, int list) {
		// Waits for the list itself. The select and search controls sit in one of its ancestors,
		// so the loop climbs parents until it finds a view that holds id_all.
		School.waitFor(() -> screen.findViewById(list) != null);
		View page = screen.findViewById(list);
		while (page.findViewById(R.id.id_all) == null) {
			page = (View) page.getParent();
		}
		for (int id : new int[] { R.id.id_all, R.id.id_noall, R.id.id_bt_canel }) {
			page.findViewById(id).performClick();
		}
		((TextView) page.findViewById(R.id.ed_sercon)).setText("李");
	}

	/** Waits for a list and for the last page opened to have its answer (its progress dialog gone). */
	private static ListView loaded(Activity screen, int id) {
		// Three conditions must hold together: the view exists, its adapter is set, and the most
		// recently shown dialog is closed.
		School.waitFor(() -> screen.findViewById(id) != null && ((ListView) screen.findViewById(id)).getAdapter() != null
				&& !ShadowDialog.getLatestDialog().isShowing());
		return (ListView) screen.findViewById(id);
	}

	private static DepartmentDetailsActivity open(Activity screen, ListView list, int row) {
		// Clicks with a null view, passing row as both the position and the id, then opens the
		// detail screen from the intent this click started.
		list.performItemClick(null, row, row);
		return School.open(DepartmentDetailsActivity.class, shadowOf(screen).getNextStartedActivity());
	}

	/** Taps a row of a picker list. */
	private static void tick(ListView list, int row, int rowId) {
		// A fresh row view is built from the adapter and its tap target clicked, so the row need
		// not be on screen.
		list.getAdapter().getView(row, null, list).findViewById(rowId).performClick();
	}

	/**
	 * The confirm button is looked up in the list's parent, because it is not a child of the list.
	 */
	private static void confirm(ListView list, int enterId) {
		((View) list.getParent()).findViewById(enterId).performClick();
	}

	private static void write(Activity screen, String title, String content) {
		((TextView) screen.findViewById(R.id.inputstyle)).setText(title);
		((TextView) screen.findViewById(R.id.tv_inputcontent)).setText(content);
		// The title goes into inputstyle and the content into tv_inputcontent before release is
		// tapped.
		screen.findViewById(R.id.enter_release).performClick();
	}

	/**
	 * Casts the view to TextView and returns its text as a String.
	 */
	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
