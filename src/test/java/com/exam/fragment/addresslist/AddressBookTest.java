/*
 * Drives the teachers' address book against the stub school server through Robolectric. It covers
 * listing and filtering teachers by name, calling a row's number, messaging a teacher and then
 * reading that teacher's inbox over SOAP, browsing parents by class and by group, and the toasts
 * that refuse bad calls and messages. Each test first logs in through openBook or School.login,
 * opens screens with School.open, and waits with School.waitFor for lists that are filled after
 * the server answers. The helpers rows, people, call and pickType build and tap row views from the
 * adapters, so they depend on the row layout ids such as tv_addresname and tv_call.
 */
package com.exam.fragment.addresslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.exam.adapter.TeacherAddreasAdapter;
import com.exam.cloudeducation.R;
import com.exam.fragment.smsinfo.SmsSendMesActivity;
import com.exam.internet.AndroidSoap;
import com.exam.stubserver.School;
import com.exam.teacher.activity.AddressListActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

	@Test
	public void teachersWithNumbersAndSearchByName() {
		AddressListActivity book = openBook();
		ListView list = teachers(book);
		// rows renders each row as name, space, number and comma, so this is the full list of
		// three teachers with their mobiles.
		String all = "张老师 13800138001,李老师 13800138002,王老师 13800138003,";
		assertEquals(all, rows(list));
		search(list, "李", 1);
		assertEquals("李老师 13800138002,", rows(list));
		// a wider text finds again the teachers the narrower one hid
		search(list, "老", 3);
		// a class's parents listed meanwhile are not what clearing the teachers' search shows
		book.findViewById(R.id.addresspartends).performClick();
		((ListView) book.findViewById(R.id.parends_listview)).performItemClick(null, 0, 0);
		// The intent queued by the class tap is opened as a separate activity, so the class's
		// parents load while the address book keeps its own list and search box.
		people(School.open(ClassMetaActivity.class, shadowOf(book).getNextStartedActivity()), R.id.classmate_listview, 0);
		// Clearing the text must bring back all three teachers, not the two parents just listed.
		search(list, "", 3);
		assertEquals(all, rows(list));
	}

	/**
	 * Sets the search box found through the list's root view, then waits until the adapter holds
	 * exactly count rows; the filtered count is the only signal that the filter has run.
	 */
	private static void search(ListView list, String text, int count) {
		((EditText) list.getRootView().findViewById(R.id.ed_sercon)).setText(text);
		School.waitFor(() -> list.getAdapter().getCount() == count);
	}

	@Test
	public void callingAValidMobileDials() {
		AddressListActivity book = openBook();
		// Row 1 is the second teacher; call taps the phone icon and confirms the dialog.
		call(book, teachers(book), 1);
		Intent dial = shadowOf(book).getNextStartedActivity();
		// The confirmed call is a direct ACTION_CALL, with tel: followed by the row's number as
		// its data.
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13800138002", dial.getDataString());
	}

	@Test
	public void messageReachesTheTeachersInbox() throws Exception {
		AddressListActivity book = openBook();
		// The row view is built fresh from the adapter, and its message icon starts the send
		// screen for that teacher.
		teachers(book).getAdapter().getView(1, null, null).findViewById(R.id.iv_msnimageview).performClick();
		SmsSendMesActivity send = School.open(SmsSendMesActivity.class, shadowOf(book).getNextStartedActivity());
		// The recipient field is prefilled from the tapped row's name.
		assertEquals("李老师", ((TextView) send.findViewById(R.id.input_edittext)).getText().toString());
		pickType(send);
		((EditText) send.findViewById(R.id.tv_inputcontent)).setText("明天下午开会");
		send.findViewById(R.id.enter_release).performClick();
		assertEquals("信息发送成功!", ShadowToast.getTextOfLatestToast());

		// Reads the inbox directly through AndroidSoap, with the recipient's code T02 as
		// studentCode, so the test checks what the server stored rather than what a screen showed.
		// In each String[], index 1 holds the sender and index 2 the content.
		ArrayList<String[]> inbox = new AndroidSoap().RpcSoapList("GetSMSInBox_D", new String[] { "studentCode", "obj" },
				new Object[] { String.class, String.class }, new String[] { "T02", "0" }, send);
		assertEquals("张老师", inbox.get(0)[1]);
		// The stored content carries the school source in parentheses, the same suffix that counts
		// towards the cap tested in refusals.
		assertEquals("明天下午开会(来源：阳光实验小学)", inbox.get(0)[2]);
	}

	@Test
	public void parentsByClassAndByGroup() {
		AddressListActivity book = openBook();
		book.findViewById(R.id.addresspartends).performClick();
		ListView tabs = (ListView) book.findViewById(R.id.parends_listview);

		// Tab position 0 opens the class view and position 1 the group view.
		tabs.performItemClick(null, 0, 0);
		ClassMetaActivity byClass = School.open(ClassMetaActivity.class, shadowOf(book).getNextStartedActivity());
		assertEquals("刘爸爸 13900139001,陈妈妈 13900139002,", people(byClass, R.id.classmate_listview, 0));

		tabs.performItemClick(null, 1, 1);
		GrounpingActivity byGroup = School.open(GrounpingActivity.class, shadowOf(book).getNextStartedActivity());
		// The group list mixes a mobile, a short number and a landline.
		assertEquals("刘爸爸 13900139001,孙爸爸 661234,孙妈妈 05718800123,",
				people(byGroup, R.id.grounping_listview, 0));
	}

	@Test
	public void refusals() {
		// class C02: parents reachable only by a short number and by a landline
		School.login("zhang", "123456");
		// Opens the class view directly with the regdit extra "bj". people then taps row 1, the
		// second class.
		ClassMetaActivity byClass = School.open(ClassMetaActivity.class, new Intent().putExtra("regdit", "bj"));
		people(byClass, R.id.classmate_listview, 1);
		ListView list = (ListView) byClass.findViewById(R.id.classmate_listview);
		// call always presses the positive button, so each refusal toast appears after the confirm
		// dialog.
		call(byClass, list, 0);
		assertEquals("您拨打的手机号码不规范!", ShadowToast.getTextOfLatestToast());
		call(byClass, list, 1);
		assertEquals("您拨打的不是手机号码,请核对后再拨打!", ShadowToast.getTextOfLatestToast());
		// Neither refused call queued an activity.
		assertNull(shadowOf(byClass).getNextStartedActivity());

		// Opens the send screen with the same Name and UserCode extras that the message icon
		// supplies.
		SmsSendMesActivity send = School.open(SmsSendMesActivity.class,
				new Intent().putExtra("Name", "李老师").putExtra("UserCode", "T02"));
		EditText content = (EditText) send.findViewById(R.id.tv_inputcontent);
		content.setText("明天下午开会");
		send.findViewById(R.id.enter_release).performClick();
		// The type is checked before the content, so a missing type is refused even when content
		// is present.
		assertEquals("请选择发送类型!", ShadowToast.getTextOfLatestToast());
		pickType(send);
		// Whitespace-only content is refused as empty.
		content.setText("  ");
		send.findViewById(R.id.enter_release).performClick();
		assertEquals("请输入您发送的内容!", ShadowToast.getTextOfLatestToast());
		// the source the screen appends counts towards the 240 characters
		content.setText(new String(new char[230]).replace('\0', '字'));
		send.findViewById(R.id.enter_release).performClick();
		assertEquals("您输入的字数和字符已经达到了240个,请分开输入发送!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leaveTheBookBeforeItLoads() throws Exception {
		School.login("zhang", "123456");
		// a closed port, as with no connection: only the 10 s timer answers
		School.serverDown();
		try {
			// The activity is created and torn down at once, before the teachers can load;
			// letTheTimersFire then runs the pending timer against a destroyed screen, and the
			// test passes as long as nothing throws.
			Robolectric.buildActivity(AddressListActivity.class, new Intent()).setup().pause().stop().destroy();
			School.letTheTimersFire();
		} finally {
			// The server is restored in finally, so later tests find it even if this one fails.
			School.server();
		}
	}

	@Test
	public void theCapKeepsTheCursorInTheText() {
		School.login("zhang", "123456");
		SmsSendMesActivity send = School.open(SmsSendMesActivity.class,
				new Intent().putExtra("Name", "李老师").putExtra("UserCode", "T02"));
		EditText content = (EditText) send.findViewById(R.id.tv_inputcontent);
		// Fills exactly 240 characters. One typed character (241) or a six-character paste (246)
		// must both be cut back to 240, with the cursor left at 240.
		content.setText(new String(new char[240]).replace('\0', '字'));
		for (String typed : new String[] { "多", "粘贴的五个字" }) { // typed at the end, then pasted there
			content.setSelection(240);
			content.getText().append(typed);
			assertEquals(typed + " 240 240", typed + " " + content.length() + " " + content.getSelectionStart());
		}
	}

	/**
	 * Logs in as zhang and opens the address book with an empty intent.
	 */
	private static AddressListActivity openBook() {
		School.login("zhang", "123456");
		return School.open(AddressListActivity.class, new Intent());
	}

	private static ListView teachers(Activity book) {
		ListView list = (ListView) book.findViewById(R.id.addres_listview);
		// The adapter is set only once the teachers have arrived, so a null adapter means the list
		// is still loading.
		School.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** Taps a row of the class or group list and returns the people it then lists. */
	private static String people(Activity screen, int listId, int position) {
		ListView list = (ListView) screen.findViewById(listId);
		School.waitFor(() -> list.getAdapter() != null);
		list.performItemClick(null, position, position);
		// The list first shows class or group rows; switching to a TeacherAddreasAdapter means the
		// tapped row's people are in.
		School.waitFor(() -> list.getAdapter() instanceof TeacherAddreasAdapter);
		return rows(list);
	}

	/**
	 * Builds each row view from the adapter rather than reading on-screen children, so rows
	 * outside the visible area are read too.
	 */
	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			sb.append(((TextView) row.findViewById(R.id.tv_addresname)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.tv_call)).getText()).append(',');
		}
		return sb.toString();
	}

	private static void call(Activity screen, ListView list, int position) {
		list.getAdapter().getView(position, null, list).findViewById(R.id.iv_phoneimageview).performClick();
		// Confirms the newest dialog, then idles the main looper so the toast or activity start it
		// posts is done before the asserts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks 家庭作业 in the type drop-down. */
	private static void pickType(SmsSendMesActivity send) {
		send.findViewById(R.id.choses_object).performClick();
		// The type drop-down is a PopupWindow whose content is a ListView; tapping tv_list of
		// entry 1 selects the second type.
		ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		types.getAdapter().getView(1, null, types).findViewById(R.id.tv_list).performClick();
	}
}
