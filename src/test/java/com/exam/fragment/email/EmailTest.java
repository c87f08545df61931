/*
 * Exercises the internal mail screens against the stub server. It covers the recipient picker with
 * its department, teacher and group tabs, mail arriving under other logins, paging through a mail
 * with previous and next, downloading an attachment to external storage, the refusal toasts, and
 * leaving screens while loads are pending. Tests switch users with School.login and reopen
 * EmalListActivity to see what arrived. loaded waits for both a list adapter and the newest
 * progress dialog to be closed. The picker's result goes back to the writer by hand through
 * receiveResult, because Robolectric does not deliver it between activities on its own. FileUtils
 * is also called directly to show that a broken download leaves no file behind.
 */
package com.exam.fragment.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.exam.cloudeducation.R;
import com.exam.other.FileUtils;
import com.exam.stubserver.School;
import com.exam.teacher.activity.EmaliForDetailsActivity;
import com.exam.teacher.activity.EmalListActivity;
import com.exam.teacher.activity.WirteEmailActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 校内邮件: write to chosen recipients, read with previous/next, download an attachment. */
@RunWith(RobolectricTestRunner.class)
public class EmailTest {
	@Test
	public void writeToDepartmentsTeachersAndGroup() {
		School.login("zhang", "123456");
		EmalListActivity list = School.open(EmalListActivity.class, null);
		loaded(list, R.id.Email_listview);
		// departments, picked after a look at the teachers' tab (which loads the groups' page)
		send(list, "教研通知", R.id.personal, R.id.department, R.id.department_listview, R.id.choses_enter, 0, 1);
		// Teacher rows 1 and 2, confirmed with the teachers' tab's own button,
		// personal_choses_enter.
		send(list, "听课安排", R.id.personal, R.id.personal, R.id.personal_listview, R.id.personal_choses_enter, 1, 2);
		// Group row 0; visit and tab are the same here, so the group tab is simply clicked twice.
		send(list, "兴趣小组活动", R.id.grouping, R.id.grouping, R.id.grounpfragment_listview, R.id.choses_enter, 0);

		School.login("wang", "123456");
		// Only presence is checked, not order, because both mails reach this login.
		List<String> wang = titles(loaded(School.open(EmalListActivity.class, null), R.id.Email_listview));
		assertTrue(wang.toString(), wang.contains("教研通知") && wang.contains("听课安排"));
		School.login("liu", "123456");
		// Row 0 of liu's list must be the group mail.
		assertEquals("兴趣小组活动", titles(loaded(School.open(EmalListActivity.class, null), R.id.Email_listview)).get(0));
	}

	@Test
	public void aWiderSearchShowsAgainTheTeachersANarrowerOneHid() {
		School.login("zhang", "123456");
		WirteEmailActivity write = School.open(WirteEmailActivity.class, null);
		write.findViewById(R.id.iv_added).performClick();
		EmailChosesObject picker = School.open(EmailChosesObject.class, shadowOf(write).getNextStartedActivity());
		picker.findViewById(R.id.personal).performClick();
		ListView people = loaded(picker, R.id.personal_listview);
		// Row 2 is ticked before any search.
		tick(people, 2);
		search(people, "李老", 1);
		search(people, "老", 3);
		confirm(people, R.id.personal_choses_enter);
		// The tick survives being hidden by the narrower search and shown again by the wider one.
		// The result holds only that teacher, followed by ";".
		assertEquals("王老师;", shadowOf(picker).getResultIntent().getStringExtra("strName"));
	}

	@Test
	public void readWithPreviousAndNext() {
		School.login("zhang", "123456");
		EmalListActivity screen = School.open(EmalListActivity.class, null);
		ListView list = loaded(screen, R.id.Email_listview);
		// Opens the last row of the loaded list.
		EmaliForDetailsActivity mail = open(screen, list, list.getCount() - 1);
		// text joins the views' texts with single spaces, in the order of the ids given.
		assertEquals("本周课程安排 李老师 张老师 2024-09-02 08:30 张老师：附件是本周的课程安排，请查收。 schedule.txt",
				text(mail, R.id.tv_titlle, R.id.name, R.id.object_name, R.id.time, R.id.request_content, R.id.down_detail));
		// next on the last row is refused with a toast, and up moves to the previous mail, which
		// has no attachment.
		mail.findViewById(R.id.goto_next).performClick();
		assertEquals("已经是最后一页了!", ShadowToast.getTextOfLatestToast());
		mail.findViewById(R.id.goto_up).performClick();
		assertEquals("教研活动时间 暂无", text(mail, R.id.tv_titlle, R.id.down_detail));
		// up on row 0 is refused as well.
		open(screen, list, 0).findViewById(R.id.goto_up).performClick();
		assertEquals("已经是最前一页了!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadAttachment() throws Exception {
		School.login("zhang", "123456");
		EmalListActivity screen = School.open(EmalListActivity.class, null);
		ListView list = loaded(screen, R.id.Email_listview);
		EmaliForDetailsActivity mail = open(screen, list, list.getCount() - 1);
		mail.findViewById(R.id.downimage).performClick();
		assertEquals("schedule.txt下载文件成功", ShadowToast.getTextOfLatestToast());
		// The attachment is saved under yxtEducation_OA in external storage.
		File got = new File(Environment.getExternalStorageDirectory(), "yxtEducation_OA/schedule.txt");
		// The saved bytes must equal the stub server's copy at mail/M01/schedule.txt.
		assertEquals(new String(Files.readAllBytes(School.file("mail/M01/schedule.txt").toPath()), StandardCharsets.UTF_8),
				new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8));
		// A second tap finds the file already there and reports that instead of success.
		mail.findViewById(R.id.downimage).performClick();
		assertEquals("schedule.txt下载文件已存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusals() {
		School.login("zhang", "123456");
		WirteEmailActivity write = School.open(WirteEmailActivity.class, null);
		// With nothing filled in, the missing recipients are refused first.
		write.findViewById(R.id.sendemail_textview).performClick();
		assertEquals("请选择您要发送的对象!", ShadowToast.getTextOfLatestToast());
		write.findViewById(R.id.iv_added).performClick();
		Intent pick = shadowOf(write).getNextStartedActivity();
		EmailChosesObject picker = School.open(EmailChosesObject.class, pick);
		ListView departments = loaded(picker, R.id.department_listview);
		// Confirming the picker with no row ticked is refused.
		confirm(departments, R.id.choses_enter);
		assertEquals("请选择您要发送的!", ShadowToast.getTextOfLatestToast());
		tick(departments, 0);
		confirm(departments, R.id.choses_enter);
		// Hands the picker's result intent to the writer with result code 1.
		shadowOf(write).receiveResult(pick, 1, shadowOf(picker).getResultIntent());
		write.findViewById(R.id.sendemail_textview).performClick();
		// Checks run in order: recipients, then subject, then content.
		assertEquals("请输入您要发送的主题!", ShadowToast.getTextOfLatestToast());
		((TextView) write.findViewById(R.id.inputstyle)).setText("标题");
		write.findViewById(R.id.sendemail_textview).performClick();
		assertEquals("请输入您要发送的内容!", ShadowToast.getTextOfLatestToast());
		// a paste past 240 is cut back to 240 with the cursor where the cut began
		EditText body = (EditText) write.findViewById(R.id.tv_inputcontent);
		// 239 characters plus a three-character paste make 242, which is cut to 240 with the
		// cursor at 240.
		body.setText(new String(new char[239]).replace('\0', '好'));
		body.setSelection(239);
		body.getText().append("请查收");
		assertEquals("240 240", body.length() + " " + body.getSelectionStart());
	}

	@Test
	public void listsThatAreEmptyOrNotThere() {
		// li has no groups of his own: the empty list is no network timeout
		School.login("li", "123456");
		WirteEmailActivity write = School.open(WirteEmailActivity.class, null);
		write.findViewById(R.id.iv_added).performClick();
		Intent pick = shadowOf(write).getNextStartedActivity();
		EmailChosesObject picker = School.open(EmailChosesObject.class, pick);
		picker.findViewById(R.id.grouping).performClick();
		// The group page must exist and its progress dialog must be closed before the timeout
		// toast is looked for.
		School.waitFor(() -> picker.findViewById(R.id.grounpfragment_listview) != null
				&& !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowToast.showedToast("提示：网络超时，请稍后再试！"));

		// no connection: the teachers never come, and the buttons and the search box find no list
		School.serverDown();
		try {
			// setup runs with the server down, so the teachers' request cannot be answered.
			ActivityController<EmailChosesObject> c = Robolectric.buildActivity(EmailChosesObject.class, pick).setup();
			EmailChosesObject none = c.get();
			none.findViewById(R.id.personal).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			ListView teachers = (ListView) none.findViewById(R.id.personal_listview);
			View page = (View) teachers.getParent();
			// Select all, deselect all and cancel are pressed with no list behind them and must
			// not throw.
			for (int id : new int[] { R.id.id_all, R.id.id_noall, R.id.id_bt_canel }) {
				page.findViewById(id).performClick();
			}
			((EditText) page.findViewById(R.id.ed_sercon)).setText("李");
			// Typing in the search box builds no adapter when the list never loaded.
			assertNull(teachers.getAdapter());
			// Torn down inside the try, so the teardown also happens while the server is down.
			c.pause().stop().destroy();
		} finally {
			School.server();
		}
	}

	@Test
	public void leaveThePickerBeforeTheListsLoad() throws Exception {
		School.login("zhang", "123456");
		School.serverDown();
		try {
			// The picker is opened with the GroupType extra "S".
			ActivityController<EmailChosesObject> picker = Robolectric.buildActivity(EmailChosesObject.class,
					new Intent().putExtra("GroupType", "S")).setup();
			picker.get().findViewById(R.id.personal).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			picker.get().findViewById(R.id.grouping).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			picker.pause().stop().destroy();
			School.letTheTimersFire(); // the pages' 10 s timers
		} finally {
			School.server();
		}
	}

	@Test
	public void listAtItsEndOrLeftShowsNoTimeout() throws Exception {
		School.login("zhang", "123456");
		EmalListActivity screen = School.open(EmalListActivity.class, null);
		ListView list = loaded(screen, R.id.Email_listview);
		// Clears earlier toasts, so the final count covers only the scroll and the teardown.
		ShadowToast.reset();
		// The list is fully loaded, so this scroll asks for a page the stub does not have.
		scrolledToTheEnd(list);
		School.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		// the server unreachable: a scroll finds no page, then the screen is left
		School.serverDown();
		try {
			// A new list built with the server down; its scroll asks for a page that cannot come
			// before the screen is finished and destroyed.
			ActivityController<EmalListActivity> left = Robolectric.buildActivity(EmalListActivity.class).setup();
			scrolledToTheEnd((ListView) left.get().findViewById(R.id.Email_listview));
			left.get().finish();
			left.pause().stop().destroy();
			// Sleeps in real time past the 10 s timeout, then idles the looper to flush anything
			// that was posted; no toast may have appeared.
			Thread.sleep(10500);
		} finally {
			School.server();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());
	}

	/**
	 * Calls the listener Robolectric recorded with the first visible row 0 and the visible count
	 * equal to the total, so the last row is visible, then reports the idle state that makes the
	 * screen ask for the next page.
	 */
	private static void scrolledToTheEnd(ListView list) {
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		scroll.onScroll(list, 0, list.getCount(), list.getCount());
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Picks rows on one tab of the picker (after visiting another) and sends a mail to them. */
	private static void send(EmalListActivity list, String title, int visit, int tab, int listId, int enterId,
			int... rows) {
		// Starts the writer from the list screen's send button and opens it from the intent that
		// was queued.
		list.findViewById(R.id.sendemail).performClick();
		WirteEmailActivity write = School.open(WirteEmailActivity.class, shadowOf(list).getNextStartedActivity());
		write.findViewById(R.id.iv_added).performClick();
		Intent pick = shadowOf(write).getNextStartedActivity();
		EmailChosesObject picker = School.open(EmailChosesObject.class, pick);
		// visit is clicked before tab, so a tab can be reached after another one has loaded.
		picker.findViewById(visit).performClick();
		picker.findViewById(tab).performClick();
		ListView people = loaded(picker, listId);
		for (int row : rows) {
			tick(people, row);
		}
		confirm(people, enterId);
		// Passes the picker's choice back to the writer, as Robolectric does not deliver it
		// itself.
		shadowOf(write).receiveResult(pick, 1, shadowOf(picker).getResultIntent());
		((TextView) write.findViewById(R.id.inputstyle)).setText(title);
		((TextView) write.findViewById(R.id.tv_inputcontent)).setText(title + "，请查看。");
		write.findViewById(R.id.sendemail_textview).performClick();
		assertEquals("发布邮件成功!", ShadowToast.getTextOfLatestToast());
	}

	/** Waits for a list and for the last page opened to have its answer (its progress dialog gone). */
	private static ListView loaded(Activity screen, int id) {
		// findViewById can return null until the tab's view is inflated, so the id is looked up
		// again on each check.
		School.waitFor(() -> screen.findViewById(id) != null && ((ListView) screen.findViewById(id)).getAdapter() != null
				&& !ShadowDialog.getLatestDialog().isShowing());
		return (ListView) screen.findViewById(id);
	}

	private static EmaliForDetailsActivity open(Activity screen, ListView list, int row) {
		list.performItemClick(null, row, row);
		return School.open(EmaliForDetailsActivity.class, shadowOf(screen).getNextStartedActivity());
	}

	/** Taps a row of a picker list (each picker row is clickable as a whole). */
	private static void tick(ListView list, int row) {
		View view = list.getAdapter().getView(row, null, list);
		// Department and teacher rows have ll_listview_item; group rows lack it and use
		// ll_grounp_listitem.
		View whole = view.findViewById(R.id.ll_listview_item);
		(whole != null ? whole : view.findViewById(R.id.ll_grounp_listitem)).performClick();
	}

	/**
	 * The search box is a sibling of the list, reached through the list's parent; the filter is
	 * asynchronous, so the test waits for the expected row count.
	 */
	private static void search(ListView list, String text, int count) {
		((TextView) ((View) list.getParent()).findViewById(R.id.ed_sercon)).setText(text);
		School.waitFor(() -> list.getCount() == count);
	}

	/**
	 * The confirm button sits in the same parent as the list.
	 */
	private static void confirm(ListView list, int enterId) {
		((View) list.getParent()).findViewById(enterId).performClick();
	}

	private static List<String> titles(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// Reads the tv field of each row view built from the adapter.
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv)).getText().toString());
		}
		return out;
	}

	private static String text(Activity screen, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			sb.append(sb.length() > 0 ? " " : "").append(((TextView) screen.findViewById(id)).getText());
		}
		return sb.toString();
	}

	@Test
	public void anAttachmentCutOffPartwayIsNotKept() {
		// Yields ten 'a' bytes, then fails as a dropped connection would.
		InputStream cut = new InputStream() {
			private int sent;

			@Override
			public int read() throws IOException {
				if (sent++ < 10) {
					return 'a';
				}
				throw new IOException("connection reset");
			}
		};
		FileUtils files = new FileUtils();
		// write2SDFromInput returns null when the copy fails, and the partly written file must not
		// remain.
		assertNull(files.write2SDFromInput("yxtEducation_OA/", "cut.doc", cut));
		assertFalse(files.isFileExist("yxtEducation_OA/cut.doc"));
	}
}
