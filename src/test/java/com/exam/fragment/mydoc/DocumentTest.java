/*
 * Runs the document-exchange flow across several logins against the stub server. A teacher opens
 * 公文交流 from the home grid, picks a public or personal flow, and fills and publishes a document.
 * Approvers then pass or reject it from their pending list, and the author reads its state and
 * trail. The tab lists are children of fragment_container, so list waits for the tab's child and
 * its adapter, and open checks which activity a row tap started before opening it from that
 * intent. Other tests cover refusals, the 240-character paste cap, publishing with the server
 * down, empty pages, and leaving screens before their timers fire.
 */
package com.exam.fragment.mydoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.stubserver.Documents;
import com.exam.stubserver.School;
import com.exam.teacher.activity.DocMyListActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 公文交流: start a document in a flow, approve or reject it, the author sees its state. */
@RunWith(RobolectricTestRunner.class)
public class DocumentTest {

	@Test
	public void startDocumentsInPublicAndPersonalFlows() {
		// Row 0 of the first tab, the public flows, for the login li.
		NewDocActivity form = form(flows(docs("li")), 0, 0);
		assertEquals("教学事务审批", text(form, R.id.fabutitlle));
		ListView chain = (ListView) form.findViewById(R.id.newdoc_listview);
		// This flow has two steps, and row 1 is the second approver.
		assertEquals(2, chain.getCount());
		assertEquals("王老师", row(chain, 1, R.id.teachername));
		// A null title keeps the title the form prefilled with the flow's name.
		publish(form, null, "下周三教研活动安排。");
		assertEquals("流程增加成功!", ShadowToast.getTextOfLatestToast());

		// the form returns to a new 公文交流 screen
		NewMyDocFragment flows = flows(School.open(DocMyListActivity.class, shadowOf(form).getNextStartedActivity()));
		// geren switches to the personal flows, which are tab 1.
		flows.findViewById(R.id.geren).performClick();
		form = form(flows, 1, 0);
		publish(form, "事假一天", "家中有事请假一天。");
		assertEquals("流程增加成功!", ShadowToast.getTextOfLatestToast());

		DocMyListActivity docs = School.open(DocMyListActivity.class, shadowOf(form).getNextStartedActivity());
		// Tab 0 lists the author's own documents, and row 0 is the one just published.
		ListView mine = list(docs, 0, R.id.gg_listview);
		assertEquals("事假一天", row(mine, 0, R.id.doctittle));
		assertEquals("等待", row(mine, 0, R.id.tv_end));
		// Row 1 is the earlier public document.
		MyDocShowActivity shown = open(docs, mine, 1, MyDocShowActivity.class);
		assertEquals("教学事务审批", text(shown, R.id.detael_titlle));
		// Trail row 0 is the step under way and row 1 a step not yet reached.
		assertEquals("等待张老师审批", text(shown, R.id.jindu));
		ListView trail = (ListView) shown.findViewById(R.id.showlistview);
		assertEquals("审批中", row(trail, 0, R.id.tv_rigth));
		assertEquals("王老师", row(trail, 1, R.id.teachername));
		assertEquals("未审批", row(trail, 1, R.id.tv_rigth));
	}

	@Test
	public void aFlowStepWithoutItsSchoolShowsTheName() {
		// Replaces the server's GetDocLC handler in its private methods map, and restores it in
		// finally so other tests see the original chain.
		Map<String, Object> methods = ReflectionHelpers.getField(School.server(), "methods");
		Object chain = methods.get("GetDocLC");
		// The first step carries a school in parentheses and the second carries none; the bare
		// name must still show.
		School.server().stringList("GetDocLC", p -> Arrays.asList("李老师(阳光实验小学)", "王老师"));
		try {
			ListView steps = (ListView) form(flows(docs("li")), 0, 0).findViewById(R.id.newdoc_listview);
			assertEquals("王老师", row(steps, 1, R.id.teachername));
		} finally {
			methods.put("GetDocLC", chain);
		}
	}

	@Test
	public void turningTheScreenKeepsOneFragmentPerTab() {
		School.login("zhang", "123456");
		ActivityController<DocMyListActivity> docs = Robolectric.buildActivity(DocMyListActivity.class, new Intent()).setup();
		list(docs.get(), 0, R.id.gg_listview);
		// Recreating the activity must not add the tab fragments again, so the container keeps
		// exactly two children.
		docs.recreate();
		list(docs.get(), 0, R.id.gg_listview);
		assertEquals(2, ((ViewGroup) docs.get().findViewById(R.id.fragment_container)).getChildCount());
	}

	@Test
	public void approveThenRejectAndTheAuthorSeesTheTrail() {
		// Seeds a document for T01 in flow LC04 straight into the server store, so the approvers
		// find it without going through the form.
		Documents.add(School.server().store, "SC01", "T01", "张老师", "外出学习", "周五外出学习一天。", "LC04");
		// As the trail below shows, goto_up passes the document and goto_next rejects it.
		check("li", R.id.goto_up);
		check("wang", R.id.goto_next);

		DocMyListActivity docs = docs("zhang");
		ListView mine = list(docs, 0, R.id.gg_listview);
		// After a rejection the state reads 终止 in both the list and the detail view.
		assertEquals("终止", row(mine, 0, R.id.tv_end));
		MyDocShowActivity shown = open(docs, mine, 0, MyDocShowActivity.class);
		assertEquals("终止", text(shown, R.id.jindu));
		ListView trail = (ListView) shown.findViewById(R.id.showlistview);
		assertEquals("李老师", row(trail, 0, R.id.teachername));
		assertEquals("同意：同意", row(trail, 0, R.id.tv_rigth));
		assertEquals("王老师", row(trail, 1, R.id.teachername));
		assertEquals("不同意：不同意", row(trail, 1, R.id.tv_rigth));
	}

	@Test
	public void refusals() {
		NewMyDocFragment flows = flows(docs("wang"));
		// The personal tab offers this login no flow, so the form opened from its row 0 refuses to
		// publish.
		flows.findViewById(R.id.geren).performClick();
		publish(form(flows, 1, 0), "请假", "请假一天。");
		assertEquals("目前没有可选择的流程!", ShadowToast.getTextOfLatestToast());

		NewDocActivity form = form(flows, 0, 0);
		// An empty title is refused before the content is looked at, and whitespace-only content
		// is refused.
		publish(form, "", "请假一天。");
		assertEquals("没有标题!", ShadowToast.getTextOfLatestToast());
		publish(form, "请假", "  ");
		assertEquals("请输入您要发布公文的内容!", ShadowToast.getTextOfLatestToast());
		// No stored document has T03 in its third column, so none of the refused attempts reached
		// the server.
		assertTrue(School.server().store.rows("doc", d -> "T03".equals(d[2])).isEmpty());
	}

	@Test
	public void emptyPagesAreNoTimeout() throws Exception {
		// wang has written no document and has none to check
		DocMyListActivity docs = docs("wang");
		// The two newest dialogs are the progress dialogs of the two list tabs, and both must be
		// closed.
		School.waitFor(() -> {
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			return !shown.get(shown.size() - 1).isShowing() && !shown.get(shown.size() - 2).isShowing();
		});
		// the public and personal flows end after their first page
		NewMyDocFragment flows = flows(docs);
		for (int tab = 0; tab < 2; tab++) {
			// Each flow tab is scrolled to its end once it has loaded, and the test waits for its
			// dialog to close.
			scrollToEnd(list(flows, tab, R.id.newlistview));
			School.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		}
		assertFalse(ShadowToast.showedToast("提示：网络超时，请稍后再试！"));
	}

	@Test
	public void publishWithoutConnection() {
		NewDocActivity form = form(flows(docs("li")), 0, 0);
		// a paste past 240 is cut back to 240 with the cursor where the cut began
		EditText content = (EditText) form.findViewById(R.id.editcontent);
		// 239 characters plus a three-character paste make 242, which is cut to 240 with the
		// cursor at 240.
		content.setText(new String(new char[239]).replace('\0', '安'));
		content.setSelection(239);
		content.getText().append("排好了");
		assertEquals("240 240", content.length() + " " + content.getSelectionStart());
		content.setText("下周三教研活动安排。");
		// With the server down, publishing reports failure rather than success.
		School.serverDown();
		try {
			form.findViewById(R.id.fabudoc).performClick();
			assertEquals("流程增加失败!", ShadowToast.getTextOfLatestToast());
		} finally {
			School.server();
		}
	}

	@Test
	public void leaveTheListsBeforeTheyLoad() throws Exception {
		School.login("li", "123456");
		// Opened directly as an activity with the DocType "gg" and DocTypes "gr" extras.
		ActivityController<NewMyDocFragment> flows = Robolectric.buildActivity(NewMyDocFragment.class,
				new Intent().putExtra("DocType", "gg").putExtra("DocTypes", "gr")).setup();
		ListView list = list(flows.get(), 0, R.id.newlistview);
		list(flows.get(), 1, R.id.newlistview);
		School.serverDown();
		try {
			// A loaded list scrolled to its end while the server is down asks for a page that
			// never comes.
			scrollToEnd(list);
			// a scroll on a list that never loaded loads nothing
			ActivityController<DocMyListActivity> docs = Robolectric.buildActivity(DocMyListActivity.class).setup();
			// These lists were built with the server down and never received an adapter.
			scrollToEnd((ListView) docs.get().findViewById(R.id.gg_listview));
			scrollToEnd((ListView) docs.get().findViewById(R.id.shenhe_listview));
			docs.pause().stop().destroy();
			ActivityController<NewMyDocFragment> none = Robolectric.buildActivity(NewMyDocFragment.class,
					new Intent().putExtra("DocType", "gg").putExtra("DocTypes", "gr")).setup();
			scrollToEnd((ListView) none.get().findViewById(R.id.newlistview));
			none.pause().stop().destroy();
			flows.pause().stop().destroy();
			School.letTheTimersFire(); // the lists' 10 s timers
		} finally {
			School.server();
		}
	}

	/** Scrolls a loaded list to its end and lets it rest there, so the screen asks for the next page. */
	private static void scrollToEnd(ListView list) throws Exception {
		// Reads AbsListView's private mOnScrollListener field to reach the listener the screen
		// installed.
		Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
		field.setAccessible(true);
		AbsListView.OnScrollListener screen = (AbsListView.OnScrollListener) field.get(list);
		screen.onScroll(list, 0, list.getCount(), list.getCount());
		screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Logs in and opens 公文交流 from the home screen's tile. */
	private static DocMyListActivity docs(String user) {
		// School.login returns the intent that opens the home screen for that user.
		TeacherActivity home = School.open(TeacherActivity.class, School.login(user, "123456"));
		GridView tiles = (GridView) home.findViewById(R.id.teacher_gridview);
		// Tile position 5 opens 公文交流.
		tiles.performItemClick(null, 5, 5);
		return School.open(DocMyListActivity.class, shadowOf(home).getNextStartedActivity());
	}

	/** 新建公文 */
	private static NewMyDocFragment flows(DocMyListActivity docs) {
		docs.findViewById(R.id.newdoc).performClick();
		return School.open(NewMyDocFragment.class, shadowOf(docs).getNextStartedActivity());
	}

	/** The approver opens the newest document in 待审公文 and confirms the dialog of the given button. */
	private static void check(String user, int button) {
		DocMyListActivity docs = docs(user);
		// passdoc shows tab 1, the pending list, shenhe_listview.
		docs.findViewById(R.id.passdoc).performClick();
		ShowPassDocActivity doc = open(docs, list(docs, 1, R.id.shenhe_listview), 0, ShowPassDocActivity.class);
		assertEquals("外出学习", text(doc, R.id.detael_titlle));
		doc.findViewById(button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the screen closes once the server took the decision
		School.waitFor(doc::isFinishing);
	}

	/** The flow list of the given tab, once loaded; its row opens the new-document form. */
	private static NewDocActivity form(NewMyDocFragment flows, int tab, int row) {
		return open(flows, list(flows, tab, R.id.newlistview), row, NewDocActivity.class);
	}

	private static void publish(NewDocActivity form, String title, String content) {
		if (title != null) {
			((EditText) form.findViewById(R.id.fabutitlle)).setText(title);
		}
		((EditText) form.findViewById(R.id.editcontent)).setText(content);
		form.findViewById(R.id.fabudoc).performClick();
	}

	private static ListView list(Activity screen, int tab, int id) {
		ViewGroup box = (ViewGroup) screen.findViewById(R.id.fragment_container);
		// Waits until the container holds more than tab children and that child's list has an
		// adapter.
		School.waitFor(() -> box.getChildCount() > tab && ((ListView) box.getChildAt(tab).findViewById(id)).getAdapter() != null);
		return (ListView) box.getChildAt(tab).findViewById(id);
	}

	private static <T extends Activity> T open(Activity screen, ListView list, int row, Class<T> next) {
		list.performItemClick(null, row, row);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		// Checks the started component first, so a wrong row or screen fails with the class names
		// rather than later on a missing view.
		assertEquals(next.getName(), intent.getComponent().getClassName());
		return School.open(next, intent);
	}

	private static String row(ListView list, int row, int id) {
		// Builds the row view fresh from the adapter, so rows outside the visible area can be read
		// too.
		View v = list.getAdapter().getView(row, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
