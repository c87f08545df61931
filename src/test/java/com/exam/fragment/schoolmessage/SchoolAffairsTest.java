/*
 * Covers the school-affairs message screens: sending to a department, a teacher or a group, with
 * text, a recorded voice or a camera picture; reading and paging the inbox and the sent box;
 * replying; and the refusals and failures. Each send goes through the picker opened from the add
 * button, and its result intent is handed back with receiveResult. Voice and picture detail
 * screens cache files under /sdcard, and a media-info provider records every source the player is
 * given, so the tests can check which file played. Some tests replace server methods or take the
 * server down, and they always restore it in finally.
 */
package com.exam.fragment.schoolmessage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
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
import com.exam.stubserver.School;
import com.exam.stubserver.SchoolServer;
import com.exam.teacher.activity.MessageRlepy;
import com.exam.teacher.activity.SmsChosesObjectActivity;
import com.exam.teacher.activity.SmsXWListActivity;
import com.exam.teacher.activity.XWInBoxListViewItemActivity;
import com.exam.teacher.activity.XWOutBoxListViewItemActivity;
import com.imooc.recorder.view.AudioManager;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** 校务短信: send to departments, teachers and groups; read, page, play, show and reply; the refusals. */
@RunWith(RobolectricTestRunner.class)
public class SchoolAffairsTest {
	/**
	 * The toast every successful send ends with.
	 */
	private static final String OK = "信息发送成功!";
	/**
	 * Filled by the media-info provider set in setUp; its last entry is the source the player was
	 * most recently handed.
	 */
	private final List<DataSource> played = new ArrayList<>();

	@Before
	public void setUp() {
		// the detail screens cache voices and pictures under /sdcard by message id, and ids restart with the server
		for (String dir : new String[] { "/sdcard/myhand", "/sdcard/myphoto" }) {
			// listFiles returns null when the folder does not exist yet, so an empty array takes
			// its place.
			File[] cached = new File(dir).listFiles();
			for (File f : cached == null ? new File[0] : cached) {
				f.delete();
			}
		}
		// Every source gets a MediaInfo with a duration of 1000 ms and no preparation delay, and
		// is recorded before the answer is returned.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
	}

	@Test
	public void sendToDepartmentTeacherAndGroup() throws Exception {
		School.login("zhang", "123456");
		SmsXWListActivity screen = School.open(SmsXWListActivity.class, null);
		screen.findViewById(R.id.sendmessage).performClick();
		// Tab, list, row 1, tap target and confirm button for the department page of the picker.
		choose(screen, R.id.department, R.id.department_listview, 1, R.id.ll_listview_item, R.id.choses_enter);
		assertEquals(OK, send(screen, "周五下午大扫除。", R.id.enter_release));

		choose(screen, R.id.personal, R.id.personal_listview, 1, R.id.ll_grounp_listitem, R.id.personal_choses_enter);
		// Known bytes that stand in the recorder's file; the receiver's downloaded copy is later
		// compared with them byte for byte.
		byte[] voice = "#!AMR\n0123456789".getBytes("UTF-8");
		View button = screen.findViewById(R.id.vodie);
		// ACTION_DOWN starts the recording. The file at AudioManager.mCurrentFilePath is then
		// overwritten, the main looper is idled two seconds, and ACTION_UP ends the press.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Files.write(Paths.get(AudioManager.mCurrentFilePath), voice); // the microphone's file
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		// An empty text with a voice is accepted; an empty text without one is refused in the
		// refusals test.
		assertEquals(OK, send(screen, "", R.id.enter_release));

		// the sent voice is gone, so a picture alone may follow
		choose(screen, R.id.grouping, R.id.personalfragment_listview, 0, R.id.ll_listview_item, R.id.choses_enter);
		// The camera entry starts two activities in turn. The first answers RESULT_OK with no
		// data, the second with a 30×30 bitmap under "data".
		screen.findViewById(R.id.iv_add_photo).performClick();
		popup().findViewById(R.id.tv_camera).performClick();
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, null);
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
		// The picture is sent with ll_sendtable, and the screen then finishes.
		assertEquals(OK, send(screen, "", R.id.ll_sendtable));
		assertTrue(screen.isFinishing());

		// The sent box lists newest first: the picture, then the voice, then the text. The voice
		// and text rows carry the source note after the content.
		ListView sent = box(School.open(SmsXWListActivity.class, null), R.id.sendinbox);
		assertEquals("年级组 [图片]", row(sent, 0));
		assertEquals("李老师 此信息为语音短信(来源：阳光实验小学)", row(sent, 1));
		assertEquals("后勤处 周五下午大扫除。(来源：阳光实验小学)", row(sent, 2));
		// The same messages are read back under the recipients' own accounts.
		School.login("wang", "123456");
		ListView wang = box(School.open(SmsXWListActivity.class, null), R.id.inbox);
		assertEquals("张老师 [图片]", row(wang, 0));
		assertEquals("张老师 周五下午大扫除。(来源：阳光实验小学)", row(wang, 1));
		School.login("li", "123456");
		SmsXWListActivity li = School.open(SmsXWListActivity.class, null);
		ListView inbox = box(li, R.id.inbox);
		assertEquals("张老师 [图片]", row(inbox, 0));
		// Row 1 of this inbox is the voice. Tapping voice_result stores it under /sdcard/myhand in
		// a file ending "T02.amr"; its bytes must match what was recorded, and it must be the last
		// source played.
		open(li, inbox, 1, XWInBoxListViewItemActivity.class).findViewById(R.id.voice_result).performClick();
		File heard = new File("/sdcard/myhand").listFiles((dir, name) -> name.endsWith("T02.amr"))[0];
		assertArrayEquals(voice, Files.readAllBytes(heard.toPath()));
		assertEquals(DataSource.toDataSource(heard.getPath()), played.get(played.size() - 1));
	}

	@Test
	public void readPageAndReply() {
		School.login("zhang", "123456");
		SmsXWListActivity screen = School.open(SmsXWListActivity.class, null);
		ListView inbox = box(screen, R.id.inbox);
		assertEquals("李老师 [图片]", row(inbox, 0));
		// Row 2 is the oldest of the three. Each goto_up steps to a newer message: text, then
		// voice, then picture, and the voice button shows only for the voice.
		XWInBoxListViewItemActivity in = open(screen, inbox, 2, XWInBoxListViewItemActivity.class);
		assertEquals("下周一上午第三节课调到下午第一节。(来源：李老师 老师)", text(in, R.id.request_content));
		assertEquals(View.GONE, in.findViewById(R.id.voice_result).getVisibility());
		in.findViewById(R.id.goto_up).performClick();
		assertEquals("此信息为语音短信(来源：李老师 老师)", text(in, R.id.request_content));
		assertEquals(View.VISIBLE, in.findViewById(R.id.voice_result).getVisibility());
		in.findViewById(R.id.voice_result).performClick();
		// The cache file name joins the message id with an account code.
		assertEquals(DataSource.toDataSource("/sdcard/myhand/902T01.amr"), played.get(played.size() - 1));
		in.findViewById(R.id.goto_up).performClick();
		assertEquals("[图片]", text(in, R.id.request_content));
		assertEquals(View.GONE, in.findViewById(R.id.voice_result).getVisibility());

		in.findViewById(R.id.imageview_reply).performClick();
		MessageRlepy reply = School.open(MessageRlepy.class, shadowOf(in).getNextStartedActivity());
		assertEquals("李老师", text(reply, R.id.sendmessage_objectname));
		reply.findViewById(R.id.choses_object).performClick();
		ListView types = (ListView) popup();
		// Row 0 of the type drop-down is chosen before the reply is sent.
		types.getAdapter().getView(0, null, types).findViewById(R.id.tv_list).performClick();
		((EditText) reply.findViewById(R.id.edittext_sendmessage)).setText("收到，谢谢。");
		reply.findViewById(R.id.message_send).performClick();
		assertEquals(OK, ShadowToast.getTextOfLatestToast());
		// Exactly one stored row must have column 2 "T01", column 4 "T02" and the reply text with
		// the source note in column 6.
		assertEquals(1, School.server().store.rows("msg", m -> m[2].equals("T01") && m[4].equals("T02")
				&& m[6].equals("收到，谢谢。(来源：阳光实验小学)")).size());

		School.login("li", "123456");
		SmsXWListActivity li = School.open(SmsXWListActivity.class, null);
		ListView sent = box(li, R.id.sendinbox);
		XWOutBoxListViewItemActivity out = open(li, sent, 2, XWOutBoxListViewItemActivity.class);
		assertEquals("张老师", text(out, R.id.object_name));
		out.findViewById(R.id.goto_up).performClick();
		assertEquals(View.VISIBLE, out.findViewById(R.id.voice_result).getVisibility());
		out.findViewById(R.id.voice_result).performClick();
		assertEquals(DataSource.toDataSource("/sdcard/myhand/902T02.amr"), played.get(played.size() - 1));
		out.findViewById(R.id.goto_up).performClick();
		ImageView photo = (ImageView) out.findViewById(R.id.iv_photo);
		assertEquals(View.VISIBLE, photo.getVisibility());
		// The stored picture decodes to a bitmap 8 pixels wide, and the text view is hidden while
		// the picture shows.
		assertEquals(8, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
		assertEquals(View.GONE, out.findViewById(R.id.request_content).getVisibility());
	}

	@Test
	public void refusals() {
		School.login("zhang", "123456");
		SmsXWListActivity screen = School.open(SmsXWListActivity.class, null);
		screen.findViewById(R.id.sendmessage).performClick();
		// Text with no recipient is refused first.
		assertEquals("请选择发送对象!", send(screen, "开会", R.id.enter_release));
		choose(screen, R.id.department, R.id.department_listview, 1, R.id.ll_listview_item, R.id.choses_enter);
		assertEquals("语音和内容不能同时为空!", send(screen, "", R.id.enter_release));
		// 235 characters and the source note pass 240
		assertEquals("您输入的字数和字符已经达到了240个,请分开输入发送!",
				send(screen, new String(new char[235]).replace('\0', '字'), R.id.enter_release));
		EditText content = (EditText) screen.findViewById(R.id.tv_inputcontent);
		content.setSelection(content.length());
		// 235 plus 6 would be 241, and the field keeps 240.
		content.getText().append("多多多多多多");
		assertEquals(240, content.length());
		// a paste past 240 is cut back with the cursor where the cut began
		content.getText().append("多多");
		assertEquals("240 240", content.length() + " " + content.getSelectionStart());
		// Neither long text reached the message table.
		assertEquals(0, School.server().store.rows("msg", m -> m[6].startsWith("字字")).size());
	}

	@Test
	public void openedOnTheSendTabTheInboxTabStillOpensTheInbox() {
		School.login("zhang", "123456");
		// the sent box loads hidden behind the send tab (an empty one would end in a timeout toast)
		String[] sent = School.server().store.add("msg", School.server().store.nextId(), "xw", "T01", "张老师", "T02",
				"李老师", "收到。(来源：阳光实验小学)", "1", "2024-09-10 11:00:00", "0", "0");
		try {
			// The "id" extra of 1 opens the screen on the send tab, which the two selected-state
			// checks confirm.
			SmsXWListActivity screen = School.open(SmsXWListActivity.class, new Intent().putExtra("id", 1));
			assertTrue(screen.findViewById(R.id.sendmessage).isSelected());
			assertFalse(screen.findViewById(R.id.inbox).isSelected());
			// Tapping the inbox tab deselects the send tab, and each box still loads rows.
			assertTrue(box(screen, R.id.inbox).getCount() > 0);
			assertFalse(screen.findViewById(R.id.sendmessage).isSelected());
			assertTrue(box(screen, R.id.sendinbox).getCount() > 0);
		} finally {
			School.server().store.table("msg").remove(sent);
		}
	}

	@Test
	public void pictureSendTheServerDrops() throws Exception {
		School.login("zhang", "123456");
		SmsXWListActivity screen = School.open(SmsXWListActivity.class, null);
		box(screen, R.id.inbox);
		screen.findViewById(R.id.sendmessage).performClick();
		((TextView) screen.findViewById(R.id.input_edittext)).setText("后勤处");
		// Port 0 takes any free loopback port. The thread closes every connection it accepts, and
		// it ends when the socket closes at the end of try and accept throws.
		try (ServerSocket drops = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try {
					while (true) {
						drops.accept().close();
					}
				} catch (IOException e) {
				}
			}).start();
			// The SOAP endpoint is pointed at the dropping socket, so the picture send fails with
			// the network toast.
			AndroidSoap.setSoapServer("http://127.0.0.1:" + drops.getLocalPort() + "/AndroidService.asmx",
					SchoolServer.NAMESPACE);
			assertEquals("信息发送失败,请检查网络是否异常!", send(screen, "", R.id.ll_sendtable));
		} finally {
			School.server();
		}
	}

	@Test
	public void detailsOpenWithoutVoiceOrPictureRow() {
		// The server's method map is read by reflection and copied, so the four lookups replaced
		// with empty lists can be put back in finally.
		Map<String, Object> methods = ReflectionHelpers.getField(School.server(), "methods");
		Map<String, Object> kept = new HashMap<>(methods);
		try {
			for (String name : new String[] { "GetSMSInInfoV", "GetSMSOutInfoV", "GetSMSOutInfoP", "GetVoice" }) {
				School.server().list(name, p -> new ArrayList<String>());
			}
			School.login("zhang", "123456");
			XWInBoxListViewItemActivity in = School.open(XWInBoxListViewItemActivity.class,
					new Intent().putExtra("bys", "ins").putExtra("bid", "901"));
			// Going up from 901 reaches a voice message whose voice row is missing: its text shows
			// and the voice button stays hidden.
			in.findViewById(R.id.goto_up).performClick();
			assertEquals("此信息为语音短信(来源：李老师 老师)", text(in, R.id.request_content));
			assertEquals(View.GONE, in.findViewById(R.id.voice_result).getVisibility());
			School.login("li", "123456");
			// Outbox details 901 and 903 still open and show the recipient with no voice or
			// picture row.
			for (String id : new String[] { "901", "903" }) {
				assertEquals("张老师", text(School.open(XWOutBoxListViewItemActivity.class,
						new Intent().putExtra("bys", "out").putExtra("bid", id)), R.id.object_name));
			}
		} finally {
			methods.putAll(kept);
		}
	}

	@Test
	public void leaveTheBoxesBeforeTheyLoad() throws Exception {
		School.login("zhang", "123456");
		// a closed port, as with no connection: only the 10 s timers answer
		School.serverDown();
		try {
			ActivityController<SmsXWListActivity> boxes = Robolectric.buildActivity(SmsXWListActivity.class).setup();
			boxes.get().findViewById(R.id.sendinbox).performClick();
			// a scroll on a box that never loaded loads nothing
			ViewGroup pages = (ViewGroup) boxes.get().findViewById(R.id.fragment_container);
			// Each page of the container that holds a box list is told it is idle; a box that
			// never loaded must not start a load.
			for (int i = 0; i < pages.getChildCount(); i++) {
				ListView box = (ListView) pages.getChildAt(i).findViewById(R.id.oo_listview);
				if (box != null) {
					shadowOf(box).getOnScrollListener().onScrollStateChanged(box, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
				}
			}
			// The screen is destroyed, and then the timers are let fire with no screen left behind
			// them.
			boxes.pause().stop().destroy();
			School.letTheTimersFire();
		} finally {
			School.server();
		}
	}

	/** Opens the recipient picker, ticks one row of the page tab and brings the choice back. */
	private static void choose(Activity screen, int tab, int listId, int row, int rowId, int enterId) {
		// The picker's intent is kept, because the result is routed back with that same intent.
		screen.findViewById(R.id.iv_added).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		SmsChosesObjectActivity picker = School.open(SmsChosesObjectActivity.class, pick);
		picker.findViewById(tab).performClick();
		// Waits until the page's list exists and has its adapter.
		School.waitFor(() -> picker.findViewById(listId) != null
				&& ((ListView) picker.findViewById(listId)).getAdapter() != null);
		ListView list = (ListView) picker.findViewById(listId);
		// A row view built by the adapter is clicked at its tap target, and then the confirm
		// button in the list's parent is clicked.
		list.getAdapter().getView(row, null, list).findViewById(rowId).performClick();
		((View) list.getParent()).findViewById(enterId).performClick();
		shadowOf(screen).receiveResult(pick, 1, shadowOf(picker).getResultIntent());
	}

	/** Types the content, taps the button and returns the toast the send ends with. */
	private static String send(Activity screen, String content, int button) {
		((TextView) screen.findViewById(R.id.tv_inputcontent)).setText(content);
		// The toast count is taken before the tap, so the wait ends only on a toast raised by this
		// send.
		int toasts = ShadowToast.shownToastCount();
		screen.findViewById(button).performClick();
		School.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	private static View popup() {
		// The content view of the latest popup window, used for the photo menu and the type
		// drop-down.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Taps a tab and returns the list of the page shown, once loaded. */
	private static ListView box(Activity screen, int tab) {
		// After the tab is tapped, only one page in the container is visible, and the wait holds
		// until that page's list has an adapter.
		screen.findViewById(tab).performClick();
		ViewGroup pages = (ViewGroup) screen.findViewById(R.id.fragment_container);
		School.waitFor(() -> shown(pages).getAdapter() != null);
		return shown(pages);
	}

	private static ListView shown(ViewGroup pages) {
		// Walks the container's children to the first visible one and returns its oo_listview.
		int i = 0;
		while (pages.getChildAt(i).getVisibility() != View.VISIBLE) {
			i++;
		}
		return (ListView) pages.getChildAt(i).findViewById(R.id.oo_listview);
	}

	private static String row(ListView list, int i) {
		// The row's tv and info texts, joined by a single space.
		View v = list.getAdapter().getView(i, null, list);
		return text(v, R.id.tv) + " " + text(v, R.id.info);
	}

	private static <T extends Activity> T open(Activity screen, ListView list, int row, Class<T> detail) {
		list.performItemClick(null, row, row);
		Intent next = shadowOf(screen).getNextStartedActivity();
		// Checks that the item click started the expected detail screen before opening it.
		assertEquals(detail.getName(), next.getComponent().getClassName());
		return School.open(detail, next);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
