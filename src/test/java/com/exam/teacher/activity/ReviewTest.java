/*
 * End-to-end Robolectric tests of classroom reviews. A teacher goes from the home grid to a class,
 * writes a review for a student chosen in the picker, and finds it first in the list and in the
 * paged detail screen. A parent sees only the reviews that name their child. The other tests drive
 * the picker and the writer with hand-built intents to reach the empty, unreachable-server and
 * refused-input branches. The private helpers tap list items, wait for adapters to be set, and
 * read TextView text.
 */
package com.exam.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.parents.activity.ParentClassAcitivity;
import com.exam.parents.activity.ReviewPraentActivity;
import com.exam.stubserver.School;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 10: classroom reviews, written by teachers, read by teachers and parents (seed: reviews.txt). */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

	/** Taps an item of a list or grid and returns the intent it starts. */
	private static Intent tap(Activity screen, int id, int position) {
		// The click passes no view and uses the position as the id; getNextStartedActivity gives
		// null when the tap started nothing, which the last test relies on.
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(id);
		list.performItemClick(null, position, position);
		return shadowOf(screen).getNextStartedActivity();
	}

	private static ListView loaded(Activity screen, int id) {
		ListView list = (ListView) screen.findViewById(id);
		// A set adapter is how the tests tell that the asynchronous load ended.
		School.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** The text of a view in a row of a list, or of the screen when row is null. */
	private static String text(Activity screen, int list, Integer row, int id) {
		ListView l = (ListView) screen.findViewById(list);
		// When row is null the list lookup is never dereferenced, which is why callers pass 0 as
		// the list id in that case.
		return ((TextView) (row == null ? screen.findViewById(id) : l.getAdapter().getView(row, null, l).findViewById(id)))
				.getText().toString();
	}

	@Test
	public void teacherWritesAReviewThatShowsInTheClassListAndPages() {
		// login returns the home intent; position 7 of the teacher grid leads to the classes whose
		// reviews are listed.
		Intent home = School.login("li", "123456");
		ClassroomReviewsActivity classes = School.open(ClassroomReviewsActivity.class,
				tap(School.open(TeacherActivity.class, home), R.id.teacher_gridview, 7));
		// This intent is kept so that the same review list can be reopened after the new review is
		// sent.
		Intent reviews = tap(classes, R.id.classroomreviews_listview, 0);
		ReviewActivity list = School.open(ReviewActivity.class, reviews);
		loaded(list, R.id.reviews_listview);
		list.findViewById(R.id.review).performClick();
		WriteReviewActivity write = School.open(WriteReviewActivity.class, shadowOf(list).getNextStartedActivity());
		assertEquals("李老师", text(write, 0, null, R.id.teachername));

		write.findViewById(R.id.iv_added).performClick();
		// The writer starts the picker for a result; Robolectric links neither screen to the
		// other, so the test opens the picker itself and hands its result back with receiveResult.
		ShadowActivity.IntentForResult pick = shadowOf(write).getNextStartedActivityForResult();
		AddStudenysActivity students = School.open(AddStudenysActivity.class, pick.intent);
		ListView rows = loaded(students, R.id.reviews_listview);
		// Clicking the row view selects that student; tv_enter then sets the result code and
		// intent that the writer receives.
		rows.getAdapter().getView(1, null, rows).performClick(); // 陈小红
		students.findViewById(R.id.tv_enter).performClick();
		shadowOf(write).receiveResult(pick.intent, shadowOf(students).getResultCode(),
				shadowOf(students).getResultIntent());
		// The chosen names come back with a semicolon after each one, so a single pick reads 陈小红;.
		assertEquals("陈小红;", text(write, 0, null, R.id.inputstudentyname));
		((EditText) write.findViewById(R.id.tv_inputcontent)).setText("今天的朗读很有进步。");
		write.findViewById(R.id.sendemail_textview).performClick();
		// The send completes asynchronously, so the test waits for the success toast before it
		// reopens the list.
		School.waitFor(() -> "点评成功!".equals(ShadowToast.getTextOfLatestToast()));

		ReviewActivity again = School.open(ReviewActivity.class, reviews);
		loaded(again, R.id.reviews_listview);
		// Row 0 is expected to hold the review just written, ahead of the seeded ones.
		assertEquals("李老师", text(again, R.id.reviews_listview, 0, R.id.tv_teachername));
		assertEquals("陈小红", text(again, R.id.reviews_listview, 0, R.id.tv_studentyname));
		ReviewdeatilActivity detail = School.open(ReviewdeatilActivity.class, tap(again, R.id.reviews_listview, 0));
		assertEquals("今天的朗读很有进步。", text(detail, 0, null, R.id.tv_studentyscontent));
		detail.findViewById(R.id.goto_up).performClick();
		// On the first review, goto_up refuses with a toast, while goto_next moves on to the next
		// review, by 张老师.
		assertEquals("提示：已是最前一页了", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.goto_next).performClick();
		assertEquals("作业书写工整，继续保持。", text(detail, 0, null, R.id.tv_studentyscontent));
		assertEquals("张老师", text(detail, 0, null, R.id.teachername));
	}

	@Test
	public void studentPickerTakesTapsAndSearchWithNoList() throws Exception {
		School.login("li", "123456");
		// a class with no students closes the dialog with no timeout toast
		School.open(AddStudenysActivity.class, new Intent().putExtra("classcode", "C99").putExtra("type", "ktdp"));
		School.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowToast.showedToast("提示：网络超时，请稍后再试！"));
		School.serverDown(); // unreachable
		try {
			AddStudenysActivity students = School.open(AddStudenysActivity.class,
					new Intent().putExtra("classcode", "C01").putExtra("type", "ktdp"));
			// Select-all, select-none and cancel are clicked while no student list has loaded; the
			// test passes only if none of them throws.
			for (int id : new int[] { R.id.id_all, R.id.id_noall, R.id.id_bt_canel }) {
				students.findViewById(id).performClick();
			}
			((EditText) students.findViewById(R.id.ed_sercon)).setText("刘");
			// With the server down, the search started by typing must end in the timeout toast
			// once the pending timers have run.
			School.letTheTimersFire();
			assertEquals("提示：网络超时，请稍后再试！", ShadowToast.getTextOfLatestToast());
		} finally {
			// Runs even when an assertion fails, pairing with the School.serverDown call above.
			School.server();
		}
	}

	@Test
	public void parentSeesOnlyTheReviewsNamingTheChild() {
		Intent home = School.login("liu", "123456");
		ParentClassAcitivity classes = School.open(ParentClassAcitivity.class,
				tap(School.open(ParentsActivity.class, home), R.id.teacher_gridview, 4));
		assertEquals("一年级(1)班", text(classes, R.id.classroomreviews_listview, 0, R.id.tv));
		ReviewPraentActivity list = School.open(ReviewPraentActivity.class,
				tap(classes, R.id.classroomreviews_listview, 0));
		ListView rows = loaded(list, R.id.reviews_listview);
		// Only one review names 刘小明; the seeded review for 陈小红 in the same class must be filtered
		// out.
		assertEquals(1, rows.getAdapter().getCount()); // not 陈小红's
		assertEquals("刘小明", text(list, R.id.reviews_listview, 0, R.id.tv_studentyname));
		ReviewdeatilActivity detail = School.open(ReviewdeatilActivity.class, tap(list, R.id.reviews_listview, 0));
		assertEquals("上课认真听讲，积极举手发言。", text(detail, 0, null, R.id.tv_studentyscontent));
		detail.findViewById(R.id.goto_next).performClick();
		// With a single review, goto_next shows the last-page toast and leaves the same content on
		// screen.
		assertEquals("提示：已是最后一页了", ShadowToast.getTextOfLatestToast());
		assertEquals("上课认真听讲，积极举手发言。", text(detail, 0, null, R.id.tv_studentyscontent));
	}

	@Test
	public void writingRefusesNoStudentEmptyContentAndOver240Characters() {
		School.login("li", "123456");
		// a class list opened without regdit "ktdp" starts nothing
		ParentClassAcitivity classes = School.open(ParentClassAcitivity.class, new Intent());
		// tap gives null because nothing was started.
		assertNull(tap(classes, R.id.classroomreviews_listview, 0));

		// The writer is opened with only a class code, so no student is chosen yet and the first
		// send must be refused.
		WriteReviewActivity write = School.open(WriteReviewActivity.class, new Intent().putExtra("classcode", "C01"));
		write.findViewById(R.id.sendemail_textview).performClick();
		assertEquals("请选择学生!", ShadowToast.getTextOfLatestToast());

		write.findViewById(R.id.iv_added).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(write).getNextStartedActivityForResult();
		// The writer gets result code 2 with a student name and a code, each ending in a
		// semicolon, without the picker ever opening.
		shadowOf(write).receiveResult(pick.intent, 2,
				new Intent().putExtra("strName", "刘小明;").putExtra("strCode", "S001;"));
		write.findViewById(R.id.sendemail_textview).performClick();
		assertEquals("请输入您要发送的内容!", ShadowToast.getTextOfLatestToast());

		EditText content = (EditText) write.findViewById(R.id.tv_inputcontent);
		// Replacing the 240 NUL chars of new char[240] with 好 gives text exactly at the
		// 240-character limit.
		content.setText(new String(new char[240]).replace('\0', '好'));
		content.setSelection(240);
		// Inserting a 241st character must raise the over-limit toast, and the text is cut back to
		// 240.
		content.getText().insert(240, "!");
		assertEquals("您输入的字数和字符超过了240个,请分开输入发送!", ShadowToast.getTextOfLatestToast());
		assertEquals(240, content.length());
		// a paste past 240 is cut back with the cursor where the cut began
		content.getText().append("很好");
		// Length and cursor are checked in one string: after appending two more characters both
		// must be 240.
		assertEquals("240 240", content.length() + " " + content.getSelectionStart());
	}
}
