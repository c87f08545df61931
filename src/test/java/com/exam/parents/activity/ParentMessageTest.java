/*
 * Drives the parent messaging screens against the in-process school server replacement and checks
 * toasts, view text and the rows the replacement stores. Each test logs in through School, opens
 * SmsPandSListActivity, and acts on it with clicks, text and touch events. It follows any screen a
 * tap starts by taking that screen's intent from the started-activity queue and building it with
 * School.open. Tests that point the app at a closed or silent address call School.server() in
 * finally, so later tests reach the replacement again.
 */
package com.exam.parents.activity;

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
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.exam.cloudeducation.R;
import com.exam.internet.AndroidSoap;
import com.exam.other.ClipActivity;
import com.exam.stubserver.School;
import com.exam.stubserver.SchoolServer;
import com.exam.teacher.activity.IndexListViewItemActivity;
import com.exam.teacher.activity.MessageRlepy;
import com.exam.teacher.activity.SmsInFoActivity;
import com.imooc.recorder.view.AudioManager;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 家校互动 for parents: send to teachers, inbox by type with reading and reply, sent box, refusals. */
@RunWith(RobolectricTestRunner.class)
public class ParentMessageTest {
	/**
	 * Row text expected in both teachers' inboxes and in the sent box: the typed content plus the
	 * sender suffix the app appends.
	 */
	private static final String TEXT = "老师好，小明明天请假(来源：刘爸爸)";

	@Test
	public void textAndVoiceReachTeachersAndSentBox() throws Exception {
		School.login("liu", "123456");
		SmsPandSListActivity sms = open("all");
		pickTeachers(sms);
		assertEquals("张老师;李老师;", text(sms, R.id.MSN_classmessage));
		send(sms, "老师好，小明明天请假");
		View button = sms.findViewById(R.id.vodie);
		// The press starts a recording at AudioManager.mCurrentFilePath; the bytes written there
		// are what the final playback check reads back.
		button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		Files.write(Paths.get(AudioManager.mCurrentFilePath), "#!AMR\nparent".getBytes(StandardCharsets.UTF_8));
		// Release comes two seconds of simulated time after the press, so the recording is held
		// rather than tapped.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		// Empty content sends here because the recording is attached; the refusals test shows that
		// an empty send without one is refused.
		send(sms, "");
		// Newest row whose content starts with the voice-message text; column 0 is its id and
		// column 6 its content.
		String[] voice = stored("此信息为语音短信(来源：刘爸爸)");
		// the recording went with that message only
		send(sms, "谢谢老师");
		assertEquals("0", stored("谢谢老师")[9]);

		// The wait covers both the list view appearing and its adapter being set once the inbox
		// load finishes.
		for (String teacher : new String[] { "zhang", "li" }) {
			School.login(teacher, "123456");
			SmsInFoActivity inbox = School.open(SmsInFoActivity.class, null);
			inbox.findViewById(R.id.inbox).performClick();
			School.waitFor(() -> inbox.findViewById(R.id.oo_listview) != null
					&& ((ListView) inbox.findViewById(R.id.oo_listview)).getAdapter() != null);
			assertTrue(rows((ListView) inbox.findViewById(R.id.oo_listview)).contains(TEXT));
		}
		School.login("liu", "123456");
		sms = open("all");
		ListView sent = list(sms, R.id.sendinbox, 2);
		assertTrue(rows(sent).contains(TEXT));
		// row() maps the id to its position; next() then opens the reading screen that the click
		// started.
		sent.performItemClick(null, row(sent, voice[0]), 0);
		IndexListViewItemActivity read = next(sms, IndexListViewItemActivity.class);
		// The voice file is named by the id plus "P01" and must hold the bytes written while
		// recording.
		assertEquals(voice[6] + " #!AMR\nparent", text(read, R.id.request_content) + " " + played(read, voice[0] + "P01"));
	}

	@Test
	public void inboxByTypeStepsThroughPictureAndVoicesAndReplies() throws Exception {
		School.login("liu", "123456");
		List<Object> notices = ids(list(open("xxtz"), R.id.inbox, 1));
		// Type "xxtz" keeps 62 and 21 and drops 61; the id list serves as the failure message, so
		// a mismatch shows what loaded.
		assertTrue(notices.toString(), notices.contains("62") && notices.contains("21") && !notices.contains("61"));
		SmsPandSListActivity sms = open("all");
		ListView inbox = list(sms, R.id.inbox, 1);
		inbox.performItemClick(null, row(inbox, "62"), 0);
		ParentsInBoxShowActivity read = next(sms, ParentsInBoxShowActivity.class);
		assertEquals(View.VISIBLE, read.findViewById(R.id.iv_inboxlistphoto).getVisibility());
		assertNotNull(((ImageView) read.findViewById(R.id.iv_inboxlistphoto)).getDrawable());
		// Next from 62 lands on 61, which has a voice but no picture.
		read.findViewById(R.id.goto_next).performClick();
		assertEquals(View.GONE, read.findViewById(R.id.iv_inboxlistphoto).getVisibility());
		assertEquals("#!AMR\nparent voice 61", played(read, "61S001"));
		// Two steps up from 61 pass 62 and end on 63, so the order runs 63, 62, 61.
		read.findViewById(R.id.goto_up).performClick();
		read.findViewById(R.id.goto_up).performClick();
		assertEquals("李老师 #!AMR\nparent voice 63", text(read, R.id.object_name) + " " + played(read, "63S001"));

		read.findViewById(R.id.imageview_reply).performClick();
		MessageRlepy reply = next(read, MessageRlepy.class);
		((TextView) reply.findViewById(R.id.messageclass)).setText("其它");
		((TextView) reply.findViewById(R.id.edittext_sendmessage)).setText("收到，谢谢李老师");
		reply.findViewById(R.id.message_send).performClick();
		// Column 4 of the stored reply is T02, the recipient taken from message 63.
		assertEquals("T02", stored("收到，谢谢李老师")[4]);
		// stepping onto a picture not in the cache shows that picture
		new File(ClipActivity.sendPath + "62S001yunshi.jpg").delete();
		// Next from 63 returns to 62; AutoID names the message shown, and its picture shows even
		// though the cached file is gone.
		read.findViewById(R.id.goto_next).performClick();
		assertEquals("62 " + View.VISIBLE, ParentsInBoxShowActivity.AutoID + " " + read.findViewById(R.id.iv_inboxlistphoto).getVisibility());
	}

	/**
	 * An empty sent box is not reported as a timeout, and a screen left while its first request
	 * hangs must survive its timers firing after destroy.
	 */
	@Test
	public void boxesEmptyOrLeftBeforeTheirReply() throws Exception {
		School.login("zhao", "123456"); // her boxes are empty
		SmsPandSListActivity sms = open("all");
		sms.findViewById(R.id.sendinbox).performClick();
		// Waits until no dialog shown so far is still showing, which marks the empty reply as
		// handled.
		School.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		assertFalse(ShadowToast.showedToast("提示：网络超时，请稍后再试！"));
		scrollStops(sms);
		// a server that never answers: a drag before the first reply, then the screen is left
		try (ServerSocket silent = new ServerSocket(0)) {
			// The bound socket queues connections but never answers, so the request hangs rather
			// than failing at once.
			AndroidSoap.setSoapServer("http://127.0.0.1:" + silent.getLocalPort() + "/", SchoolServer.NAMESPACE);
			ActivityController<SmsPandSListActivity> left = Robolectric.buildActivity(SmsPandSListActivity.class, sms.getIntent()).setup();
			left.get().findViewById(R.id.sendinbox).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			scrollStops(left.get());
			left.pause().stop().destroy();
			// Whatever the 10 s timers post runs against the destroyed screen; an exception there
			// fails the test.
			School.letTheTimersFire();
		} finally {
			School.server();
		}
	}

	/**
	 * With the SOAP address closed, the reading screen keeps its voice button hidden and the
	 * picker's buttons are pressed with no list loaded. The search then ends in the timeout toast
	 * with its dialog closed.
	 */
	@Test
	public void serverOutOfReach() throws Exception {
		School.login("liu", "123456");
		School.serverDown();
		try {
			ParentsInBoxShowActivity read = School.open(ParentsInBoxShowActivity.class, new Intent().putExtra("bid", "21").putExtra("bys", "ins"));
			assertEquals(View.GONE, read.findViewById(R.id.voice_result).getVisibility());
			ParentsChosesObjectActivity picker = School.open(ParentsChosesObjectActivity.class, new Intent());
			for (int button : new int[] { R.id.id_all, R.id.id_noall, R.id.id_bt_canel }) {
				picker.findViewById(button).performClick();
			}
			((TextView) picker.findViewById(R.id.ed_sercon)).setText("张");
			School.waitFor(() -> ShadowToast.showedToast("提示：网络超时，请稍后再试！"));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			School.server();
		}
	}

	/**
	 * "T01" is a prefix of "T011"; both names must stay, in the order given.
	 */
	@Test
	public void recipientsWhoseCodesOverlapAreAllKept() {
		School.login("liu", "123456");
		SmsPandSListActivity sms = open("all");
		sms.findViewById(R.id.add_object).performClick();
		Bundle chosen = new Bundle();
		chosen.putString("strName", "王老师;张老师;");
		chosen.putString("strCode", "T011;T01;");
		// Hands the bundle back with result code 1 against the intent the add tap started, without
		// opening the picker.
		shadowOf(sms).receiveResult(shadowOf(sms).getNextStartedActivity(), 1, new Intent().putExtras(chosen));
		assertEquals("王老师;张老师;", text(sms, R.id.MSN_classmessage));
	}

	@Test
	public void refusals() {
		School.login("liu", "123456");
		int before = School.server().store.table("msg").size();
		SmsPandSListActivity sms = open("all");
		refused(sms, "", "请选择您要发送的对象和内容!");
		pickTeachers(sms);
		refused(sms, "", "语音和内容不能同时为空!");
		StringBuilder longText = new StringBuilder();
		// Appending two characters per step from empty stops at 236, the first even length not
		// below 235.
		while (longText.length() < 235) {
			longText.append("请假");
		}
		refused(sms, longText.toString(), "您输入的字数和字符已经达到了240个,请分开输入发送!");
		// a paste past 240 at the end is cut back to 240, the cursor stays at the end
		EditText field = (EditText) sms.findViewById(R.id.edittext_contentmessage);
		field.setText(longText);
		field.setSelection(longText.length());
		// 236 plus six appended characters is 242, so the last two are cut, leaving the first
		// four, and the cursor sits at 240.
		field.getText().append("谢谢李老师好");
		assertEquals(longText + "谢谢李老 240", field.getText() + " " + field.getSelectionStart());
		// No refusal stored a row in the replacement's msg table.
		assertEquals(before, School.server().store.table("msg").size());
	}

	private static SmsPandSListActivity open(String smsType) {
		return School.open(SmsPandSListActivity.class, new Intent().putExtra("Type", "S").putExtra("SmsType", smsType));
	}

	/** Picks every teacher the picker lists and hands the choice back to the sending tab. */
	private static void pickTeachers(SmsPandSListActivity sms) {
		sms.findViewById(R.id.add_object).performClick();
		Intent pick = shadowOf(sms).getNextStartedActivity();
		ParentsChosesObjectActivity picker = School.open(ParentsChosesObjectActivity.class, pick);
		// The list must be loaded so that selecting all has rows to select.
		School.waitFor(() -> ((ListView) picker.findViewById(R.id.department_listview)).getAdapter() != null);
		picker.findViewById(R.id.id_all).performClick();
		picker.findViewById(R.id.choses_enter).performClick();
		// The picker was built apart from the sending screen, so its result is delivered by hand
		// against the intent that started it.
		shadowOf(sms).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static void send(SmsPandSListActivity sms, String content) {
		// Clears earlier toasts so the check sees only this send's toast.
		ShadowToast.reset();
		((TextView) sms.findViewById(R.id.edittext_contentmessage)).setText(content);
		sms.findViewById(R.id.enter_send).performClick();
		assertEquals("信息发送成功!", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Keeps earlier toasts; the expected texts differ from call to call, so a stale toast cannot
	 * pass.
	 */
	private static void refused(SmsPandSListActivity sms, String content, String toast) {
		((TextView) sms.findViewById(R.id.edittext_contentmessage)).setText(content);
		sms.findViewById(R.id.enter_send).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** The list of a tab once loaded; child is the tab's place among the fragments added so far. */
	private static ListView list(SmsPandSListActivity sms, int tab, int child) {
		sms.findViewById(tab).performClick();
		ViewGroup tabs = (ViewGroup) sms.findViewById(R.id.fragment_container);
		// Child 1 is the inbox and child 2 the sent box, as used here; the fragment must be added
		// and its list given an adapter.
		School.waitFor(() -> tabs.getChildCount() > child
				&& ((ListView) tabs.getChildAt(child).findViewById(R.id.oo_listview)).getAdapter() != null);
		return (ListView) tabs.getChildAt(child).findViewById(R.id.oo_listview);
	}

	/** A drag on both boxes' lists comes to rest. */
	private static void scrollStops(SmsPandSListActivity sms) {
		ViewGroup tabs = (ViewGroup) sms.findViewById(R.id.fragment_container);
		for (int child = 1; child <= 2; child++) {
			ListView list = (ListView) tabs.getChildAt(child).findViewById(R.id.oo_listview);
			// ListView has no getter for its scroll listener, so the private field is read and the
			// idle state is sent to it directly, as at the end of a drag.
			AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
			listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		return School.open(screen, shadowOf(from).getNextStartedActivity());
	}

	private static List<Object> ids(ListView list) {
		List<Object> out = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			out.add(list.getAdapter().getItem(i));
		}
		return out;
	}

	private static int row(ListView list, String id) {
		// Position of the row whose adapter item equals the id, or -1 when none does.
		return ids(list).indexOf(id);
	}
}
