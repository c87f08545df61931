/*
 * Exercises the home-school screens from the teacher's side: choosing classes, students or groups
 * in a three-page picker, sending text, voice or pictures under a chosen message type, reading and
 * paging the inbox with replies, and the sent box, where each message type opens a screen of its
 * own. Static helpers from MessageScreens give a list's rows, a stored message row, the played
 * voice and view texts. Picker pages are found by the tags the view pager gives its fragments, and
 * each result flows forward through the intent the previous screen started. Tests that replace
 * server methods or take the server down restore them in finally.
 */
package com.exam.fragment.smsinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.exam.stubserver.MessageScreens.played;
import static com.exam.stubserver.MessageScreens.rows;
import static com.exam.stubserver.MessageScreens.stored;
import static com.exam.stubserver.MessageScreens.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.exam.cloudeducation.R;
import com.exam.internet.MessageSN;
import com.exam.stubserver.School;
import com.exam.teacher.activity.ChosesMessageObject;
import com.exam.teacher.activity.InBoxListViewItemActivity;
import com.exam.teacher.activity.IndexListViewItemActivity;
import com.exam.teacher.activity.MessageRlepy;
import com.exam.teacher.activity.SmsInFoActivity;
import com.exam.teacher.activity.StudentListActivity;
import com.imooc.recorder.view.AudioManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 家校互动 (teachers): send to classes, students or groups; inbox with reply; sent box by type. */
@RunWith(RobolectricTestRunner.class)
public class HomeSchoolTest {
	/**
	 * The toast that send waits for.
	 */
	private static final String OK = "信息发送成功!";

	@Test
	public void textToSearchedClassReachesParentAndSentBox() throws Exception {
		School.login("zhang", "123456");
		ChosesMessageObject picker = pick(School.open(SmsInFoActivity.class, null));
		// Page 0 lists classes; the load must finish before the search narrows it.
		View classes = page(picker, 0);
		loaded(classes, R.id.department_listview);
		// all picked while a search shows none: clearing the search shows every class again
		search(classes, R.id.department_listview, "二年", 0);
		classes.findViewById(R.id.id_all).performClick();
		search(classes, R.id.department_listview, "", 2);
		// The confirm below yields a single class, so the select-all and the tick on row 0
		// together leave just one class picked.
		tick(loaded(classes, R.id.department_listview), 0);
		search(classes, R.id.department_listview, "(2)", 1); // hides the class picked, which stays picked
		search(classes, R.id.department_listview, "一年", 2); // a wider text shows both again
		classes.findViewById(R.id.tv_enter).performClick();
		// tv_enter starts the message screen, which shows the chosen class names in
		// MSN_classmessage.
		SmsInFoActivity sms = next(picker, SmsInFoActivity.class);
		assertEquals("一年级(1)班;", text(sms, R.id.MSN_classmessage));
		// Type 1 is homework, which is why the text is later looked for in the homework list of
		// the sent box.
		pickType(sms, 1);
		((TextView) sms.findViewById(R.id.edittext_contentmessage)).setText("明天带好美术用品");
		send(sms, R.id.enter_send);

		// Under the recipient's account, the text with the note added comes first in the inbox.
		School.login("liu", "123456");
		assertEquals("明天带好美术用品(来源：阳光实验小学)", rows(inbox(School.open(SmsInFoActivity.class, null))).get(0));
		School.login("zhang", "123456");
		assertTrue(rows(sentBox(School.open(SmsInFoActivity.class, null), R.id.homework, R.id.homework_listview))
				.contains("明天带好美术用品(来源：阳光实验小学)"));
	}

	@Test
	public void voiceToStudentAndPictureToGroupReachParent() throws Exception {
		School.login("zhang", "123456");
		ChosesMessageObject picker = pick(School.open(SmsInFoActivity.class, null));
		// Page 1 lists classes too, and a tap on a class opens its students.
		View classes = page(picker, 1);
		search(classes, R.id.class_listview, "(2)", 1);
		search(classes, R.id.class_listview, "一年", 2);
		loaded(classes, R.id.class_listview).performItemClick(null, 0, 0);
		StudentListActivity students = next(picker, StudentListActivity.class);
		// The student list lives in the activity's own layout, so it is looked up from the decor
		// view.
		tick(loaded(root(students), R.id.studentys_listview), 0);
		students.findViewById(R.id.choses_enter).performClick();
		SmsInFoActivity sms = next(students, SmsInFoActivity.class);
		pickType(sms, 3);
		View button = sms.findViewById(R.id.vodie);
		// The event times come from SystemClock, and the shadow clock is moved 2 s between down
		// and up, so the release is 2 s after the press.
		button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		Files.write(Paths.get(AudioManager.mCurrentFilePath), "#!AMR\nrecorded".getBytes(StandardCharsets.UTF_8));
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		send(sms, R.id.enter_send);
		// the recording went with that message only
		((TextView) sms.findViewById(R.id.edittext_contentmessage)).setText("记得复习");
		// A text sent next is stored with "0" in column 9, so the recording left with the previous
		// message only.
		send(sms, R.id.enter_send);
		assertEquals("0", stored("记得复习")[9]);
		// Column 0 of the stored row is the message id, used later to find the row and the cached
		// voice file.
		String voiceId = stored("此信息为语音短信")[0];

		picker = pick(sms);
		picker.findViewById(R.id.grouping).performClick();
		View groups = page(picker, 2);
		tick(loaded(groups, R.id.department_listview), 0);
		groups.findViewById(R.id.tv_enter).performClick();
		sms = next(picker, SmsInFoActivity.class);
		pickType(sms, 0);
		sms.findViewById(R.id.iv_add_photo).performClick();
		// The gallery answers with a content URI, which starts a crop activity; the crop answers
		// with a 30×30 bitmap under "data".
		popup().findViewById(R.id.tv_photo).performClick();
		Intent gallery = shadowOf(sms).getNextStartedActivity();
		shadowOf(sms).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(sms).getNextStartedActivity();
		shadowOf(sms).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
		send(sms, R.id.ll_sendtable);
		String picId = stored("[图片]")[0];

		School.login("liu", "123456");
		sms = School.open(SmsInFoActivity.class, null);
		// The voice's cache name is its id followed by the student code, and its content must be
		// the recorded bytes.
		assertEquals("#!AMR\nrecorded", played(read(sms, inbox(sms), voiceId), voiceId + "S001"));
		InBoxListViewItemActivity picture = read(sms, inbox(sms), picId);
		assertEquals(View.VISIBLE, picture.findViewById(R.id.iv_inboxlistphoto).getVisibility());
		assertNotNull(((ImageView) picture.findViewById(R.id.iv_inboxlistphoto)).getDrawable());
	}

	@Test
	public void inboxPagesStepsThroughVoicesAndReplies() throws Exception {
		School.login("zhang", "123456");
		SmsInFoActivity sms = School.open(SmsInFoActivity.class, null);
		ListView list = inbox(sms);
		int first = list.getCount();
		// The scroll listener is read from the list's mOnScrollListener field by reflection.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		// Scrolling to the end of the first page, then settling, asks for the next page; the wait
		// ends once the count has grown.
		scroll.onScroll(list, 0, first, first);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		School.waitFor(() -> list.getCount() > first);
		InBoxListViewItemActivity read = read(sms, list, "11");
		assertEquals("陈妈妈 #!AMR\nseed voice 11", text(read, R.id.object_name) + " " + played(read, "11T01"));
		// goto_next moves to the lower id (11 to 10), and goto_up twice from 10 lands on 12.
		read.findViewById(R.id.goto_next).performClick();
		assertEquals("刘爸爸 #!AMR\nseed voice 10", text(read, R.id.object_name) + " " + played(read, "10T01"));
		read.findViewById(R.id.goto_up).performClick();
		read.findViewById(R.id.goto_up).performClick();
		assertEquals("刘爸爸 #!AMR\nseed voice 12", text(read, R.id.object_name) + " " + played(read, "12T01"));

		read.findViewById(R.id.imageview_reply).performClick();
		MessageRlepy reply = next(read, MessageRlepy.class);
		pickType(reply, 0);
		((TextView) reply.findViewById(R.id.edittext_sendmessage)).setText("语音收到了");
		reply.findViewById(R.id.message_send).performClick();
		assertEquals(OK, ShadowToast.getTextOfLatestToast());
		// The reply goes to P01, the sender of message 12.
		assertEquals("P01", stored("语音收到了")[4]);
	}

	@Test
	public void sentBoxListsEachTypeAndStepsThroughVoices() throws Exception {
		School.login("zhang", "123456");
		SmsInFoActivity sms = School.open(SmsInFoActivity.class, null);
		int[] menu = { R.id.schoolnotice, R.id.homework, R.id.studentcomments, R.id.prompt, R.id.sutendyreulst };
		int[] lists = { R.id.schoolnotice_listview, R.id.homework_listview, R.id.studentcomments_listview,
				R.id.prompt_listview, R.id.sutendyreulst_listview };
		String[] seeds = { "周一早上", "今天的家庭作业", "小明本周", "天气转凉", "陈小红 语文" };
		ListView prompts = null;
		// Each menu entry opens its own screen. Its list must hold its own seed text and none of
		// the others; the message shows the rows when it fails.
		for (int i = 0; i < menu.length; i++) {
			ListView list = sentBox(sms, menu[i], lists[i]);
			String all = rows(list).toString();
			for (int j = 0; j < seeds.length; j++) {
				assertEquals(all, i == j, all.contains(seeds[j]));
			}
			// Entry 3, the prompts list, is kept for the paging steps below.
			prompts = i == 3 ? list : prompts;
		}
		// The position is found by matching the adapter items against id "27"; the list's context
		// is the screen that started the detail.
		prompts.performItemClick(null, row(prompts, "27"), 0);
		IndexListViewItemActivity sent = next((Activity) prompts.getContext(), IndexListViewItemActivity.class);
		assertEquals("一年级(1)班 #!AMR\nsent voice 27", text(sent, R.id.object_name) + " " + played(sent, "27T01"));
		sent.findViewById(R.id.goto_next).performClick();
		assertEquals("#!AMR\nsent voice 26", played(sent, "26T01"));
		sent.findViewById(R.id.goto_up).performClick();
		sent.findViewById(R.id.goto_up).performClick();
		assertEquals("#!AMR\nsent voice 28", played(sent, "28T01"));
	}

	@Test
	public void detailsOpenWithoutVoiceOrPictureRowAndPageOntoPictures() throws Exception {
		School.login("zhang", "123456");
		Map<String, Object> methods = ReflectionHelpers.getField(School.server(), "methods");
		Map<String, Object> kept = new HashMap<>(methods);
		// a picture between 12 and 11 in the inbox, and between 28 and 27 in the prompts sent
		String[] in = picture("ps", "P01", "刘爸爸", "T01", "张老师", "1", "2024-09-07 15:00:00");
		String[] out = picture("jx", "T01", "张老师", "P01;S001;P02", "一年级(1)班", "6", "2024-09-01 18:25:00");
		try {
			// With the voice and picture lookups answering empty lists, each detail opens with its
			// voice button or picture hidden.
			for (String name : new String[] { "GetSMSInInfoV", "GetSMSInInfoP", "GetSMSOutInfoV", "GetSMSOutInfoP" }) {
				School.server().list(name, p -> new ArrayList<String>());
			}
			assertEquals(View.GONE, detail(InBoxListViewItemActivity.class, "ins", "9", 0).findViewById(R.id.voice_result).getVisibility());
			assertEquals(View.GONE, detail(InBoxListViewItemActivity.class, "ins", in[0], 0).findViewById(R.id.iv_inboxlistphoto).getVisibility());
			assertEquals(View.GONE, detail(IndexListViewItemActivity.class, "out", "24", 0).findViewById(R.id.voice_result).getVisibility());
			assertEquals(View.GONE, detail(IndexListViewItemActivity.class, "out", out[0], 0).findViewById(R.id.iv_photo).getVisibility());
			// The methods are restored before paging, so the inserted pictures load; going up from
			// 11 or next from 12 must reach the inbox picture, shown by its time in column 8.
			methods.putAll(kept);
			assertEquals(in[8], text(detail(InBoxListViewItemActivity.class, "ins", "11", R.id.goto_up), R.id.time));
			assertEquals(in[8], text(detail(InBoxListViewItemActivity.class, "ins", "12", R.id.goto_next), R.id.time));
			assertEquals(out[8], text(detail(IndexListViewItemActivity.class, "out", "27", R.id.goto_up), R.id.time));
			assertEquals(out[8], text(detail(IndexListViewItemActivity.class, "out", "28", R.id.goto_next), R.id.time));
		} finally {
			methods.putAll(kept);
			// Removes both inserted rows again, so the message table goes back to its seeded
			// contents.
			School.server().store.table("msg").removeAll(Arrays.asList(in, out));
		}
	}

	@Test
	public void refusals() {
		School.login("zhang", "123456");
		int before = School.server().store.table("msg").size();
		SmsInFoActivity sms = School.open(SmsInFoActivity.class, null);
		// With no recipient and no type chosen, the first refusal names both.
		sms.findViewById(R.id.enter_send).performClick();
		assertEquals("请选择您要发送的对象和类型!", ShadowToast.getTextOfLatestToast());
		pickType(sms, 4);
		refused(sms, "请选择发送的对象!");
		// A recipient arrives through the strName and strCode extras, so only the content checks
		// are left.
		sms = School.open(SmsInFoActivity.class, new Intent().putExtra("strName", "一年级(1)班;").putExtra("strCode", "C01;"));
		pickType(sms, 4);
		refused(sms, "语音和内容不能同时为空!");
		StringBuilder longText = new StringBuilder();
		// "作业" is appended until the length reaches at least 235; it stops at 236.
		while (longText.length() < 235) {
			longText.append("作业");
		}
		((TextView) sms.findViewById(R.id.edittext_contentmessage)).setText(longText);
		refused(sms, "您输入的字数和字符已经达到了240个,请分开输入发送!");
		// No refused send added a row to the message table.
		assertEquals(before, School.server().store.table("msg").size());
	}

	@Test
	public void studentListSaysTheServerIsUnreachableAndTakesTapsAfter() {
		School.login("zhang", "123456");
		School.serverDown();
		try {
			// With the server down, the student list ends in the timeout toast with its dialog
			// closed. The taps and the search after it must not throw.
			StudentListActivity students = School.open(StudentListActivity.class, new Intent().putExtra("classcode", "C01"));
			School.waitFor(() -> "服务器连接超时,请稍后再试!".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			students.findViewById(R.id.id_all).performClick();
			students.findViewById(R.id.id_bt_canel).performClick();
			((TextView) students.findViewById(R.id.ed_sercon)).setText("刘");
		} finally {
			School.server();
		}
	}

	@Test
	public void emptyListsTakeTapsWithoutATimeout() {
		School.login("li", "123456");
		// The login's class list is emptied. The class and group pages then take taps with nothing
		// loaded.
		MessageSN.getLoginInfo().set_ClassList(new ArrayList<String[]>()); // a teacher without a class; li has no groups
		ChosesMessageObject picker = School.open(ChosesMessageObject.class, new Intent().putExtra("GroupType", "S"));
		taps(page(picker, 0));
		picker.findViewById(R.id.grouping).performClick();
		taps(page(picker, 2));
		// li's sent box holds one notice and one homework, and no comments or results: each list is
		// scrolled to its end, which asks for a page that comes back empty
		Class<?>[] boxes = { SchoolNoticeFragment.class, HomeWorkFragment.class, StudentCommentsFragment.class,
				StudentRusltActivity.class };
		for (int i = 0; i < boxes.length; i++) {
			// "1425" gives the four boxes their SmsType values 1, 4, 2 and 5, one character each.
			Activity box = School.open(boxes[i].asSubclass(Activity.class), new Intent().putExtra("SmsType", "1425".substring(i, i + 1)));
			School.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			// The box's MaxDateNum field is read by reflection and used as the row count, so the
			// scroll appears to reach the end.
			scrollToEnd(box, ReflectionHelpers.getField(box, "MaxDateNum"));
			School.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		}
		assertFalse(ShadowToast.showedToast("提示：网络超时，请稍后再试！"));
	}

	@Test
	public void leavingBeforeTheTimersFire() throws Exception {
		School.login("zhang", "123456");
		ActivityController<SmsInFoActivity> sms = Robolectric.buildActivity(SmsInFoActivity.class,
				new Intent().putExtra("strName", "一年级(1)班;").putExtra("strCode", "C01;")).setup();
		EditText content = (EditText) sms.get().findViewById(R.id.edittext_contentmessage);
		// The same cap on length and cursor is checked here as in NoticeTest.
		content.setText(new String(new char[240]).replace('\0', '字'));
		for (String typed : new String[] { "多", "粘贴的五个字" }) { // typed at the end, then pasted there
			content.setSelection(240);
			content.getText().append(typed);
			assertEquals(typed + " 240 240", typed + " " + content.length() + " " + content.getSelectionStart());
		}
		pickType(sms.get(), 4);
		content.setText("明天放假");
		ActivityController<ChosesMessageObject> picker = Robolectric.buildActivity(ChosesMessageObject.class,
				new Intent().putExtra("GroupType", "S")).setup();
		// The picker's own loads must finish while the server is still up, before it is taken
		// down.
		School.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		School.serverDown(); // nothing answers
		try {
			sms.get().findViewById(R.id.enter_send).performClick();
			picker.get().findViewById(R.id.grouping).performClick();
			ActivityController<HomeWorkFragment> homework = Robolectric.buildActivity(HomeWorkFragment.class,
					new Intent().putExtra("SmsType", "4")).setup();
			ActivityController<SchoolNoticeFragment> notices = Robolectric.buildActivity(SchoolNoticeFragment.class,
					new Intent().putExtra("SmsType", "1")).setup();
			scrollToEnd(notices.get(), 0);
			scrollToEnd(homework.get(), 0);
			// Real time passes, so the send's 2.5 s delay runs out and its call starts before the
			// screens close.
			Thread.sleep(3000); // the send waits 2.5 s before it calls
			// All four screens are destroyed before the timers fire. No dialog may still show, and
			// no timeout toast may appear afterwards.
			for (ActivityController<?> screen : Arrays.asList(sms, picker, notices, homework)) {
				screen.pause().stop().destroy();
			}
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			School.letTheTimersFire();
			assertFalse(ShadowToast.showedToast("提示：网络超时，请稍后再试！"));
		} finally {
			School.server();
		}
	}

	private static ChosesMessageObject pick(SmsInFoActivity sms) {
		sms.findViewById(R.id.add_object).performClick();
		return next(sms, ChosesMessageObject.class);
	}

	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		return School.open(screen, shadowOf(from).getNextStartedActivity());
	}

	/** A page of the recipients picker: 0 classes, 1 classes leading to their students, 2 groups. */
	private static View page(ChosesMessageObject picker, int i) {
		// FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id and the
		// position; the wait also needs the fragment's view.
		String tag = "android:switcher:" + R.id.id_viewpager + ":" + i;
		School.waitFor(() -> picker.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& picker.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		return picker.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/** Waits for the loads to end, then taps select-all, invert and clear on a picker page and searches it. */
	private static void taps(View page) {
		// Waits until no dialog is showing, then taps select-all, invert and clear, and types a
		// search.
		School.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		for (int id : new int[] { R.id.id_all, R.id.id_noall, R.id.id_bt_canel }) {
			page.findViewById(id).performClick();
		}
		((TextView) page.findViewById(R.id.ed_sercon)).setText("一");
	}

	private static void scrollToEnd(Activity list, int rows) {
		((AbsListView.OnScrollListener) list).onScroll(null, 0, rows, rows);
		((AbsListView.OnScrollListener) list).onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static View root(Activity screen) {
		return screen.getWindow().getDecorView();
	}

	private static ListView loaded(View root, int id) {
		School.waitFor(() -> root.findViewById(id) != null && ((ListView) root.findViewById(id)).getAdapter() != null);
		return (ListView) root.findViewById(id);
	}

	private static ListView inbox(SmsInFoActivity sms) {
		sms.findViewById(R.id.inbox).performClick();
		return loaded(root(sms), R.id.oo_listview);
	}

	private static int row(ListView list, String id) {
		int row = 0;
		// Adapter items are message ids; the loop returns the position of the first item equal to
		// id.
		while (!id.equals(list.getAdapter().getItem(row))) {
			row++;
		}
		return row;
	}

	private static InBoxListViewItemActivity read(SmsInFoActivity sms, ListView list, String id) {
		list.performItemClick(null, row(list, id), 0);
		return next(sms, InBoxListViewItemActivity.class);
	}

	private static void tick(ListView list, int row) {
		View view = list.getAdapter().getView(row, null, list);
		// Class and group rows take their tap on ll_listview_item, and student rows fall back to
		// ll_grounp_listitem.
		View whole = view.findViewById(R.id.ll_listview_item);
		(whole != null ? whole : view.findViewById(R.id.ll_grounp_listitem)).performClick();
	}

	private static void search(View page, int list, String text, int count) {
		((TextView) page.findViewById(R.id.ed_sercon)).setText(text);
		// The wait ends when the filtered list shows exactly count rows.
		School.waitFor(() -> ((ListView) page.findViewById(list)).getCount() == count);
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Chooses a message type from the drop-down: 0 notice, 1 homework, 2 comments, 3 prompt, 4 other. */
	private static void pickType(Activity screen, int row) {
		screen.findViewById(R.id.choses_object).performClick();
		ListView types = (ListView) popup();
		types.getAdapter().getView(row, null, types).findViewById(R.id.tv_list).performClick();
	}

	private static void send(Activity screen, int button) {
		// The toasts are reset first, so a success toast left over from an earlier send cannot end
		// the wait.
		ShadowToast.reset();
		screen.findViewById(button).performClick();
		School.waitFor(() -> OK.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void refused(Activity screen, String toast) {
		screen.findViewById(R.id.enter_send).performClick();
		// Waits until the latest toast is the expected refusal text.
		School.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Opens one list of the sent box: its menu entry starts a screen of its own. */
	private static ListView sentBox(SmsInFoActivity sms, int entry, int list) throws Exception {
		// The sent-box tab shows the menu, and each entry starts an activity. Its class is loaded
		// by name from the started intent and opened with that intent.
		sms.findViewById(R.id.sendinbox).performClick();
		School.waitFor(() -> sms.findViewById(entry) != null);
		sms.findViewById(entry).performClick();
		Intent intent = shadowOf(sms).getNextStartedActivity();
		return loaded(root(School.open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent)), list);
	}

	private static String[] picture(String box, String from, String name, String to, String toNames, String type,
			String time) {
		// Adds a picture message with a new id, the given box, sender, recipients, type and time,
		// and "0" in column 9.
		return School.server().store.add("msg", School.server().store.nextId(), box, from, name, to, toNames, "[图片]",
				type, time, "0", "cGljdHVyZQ==");
	}

	/** Opens a message's detail screen and taps a button on it (0: none). */
	private static Activity detail(Class<? extends Activity> screen, String box, String id, int button) {
		// The screen is opened with the box ("ins" or "out") and the message id as extras; a
		// button of 0 means nothing is tapped.
		Activity read = School.open(screen, new Intent().putExtra("bys", box).putExtra("bid", id));
		if (button != 0) {
			read.findViewById(button).performClick();
		}
		return read;
	}
}
