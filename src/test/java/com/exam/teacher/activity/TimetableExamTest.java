/*
 * Robolectric tests of timetables, exam scores and score messages. tile signs a user in, opens the
 * parent or teacher home screen and returns the intent started by one grid tile. Each test then
 * opens the screens that intent leads to. groups and loaded wait for an adapter to be set and
 * flatten it into strings or rows for comparison. The last test covers empty data, an unreachable
 * server and a send with no student selected.
 */
package com.exam.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.parents.activity.ExamListActivity;
import com.exam.stubserver.School;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 9: timetables, exam scores and score messages (seed: studies.txt). */
@RunWith(RobolectricTestRunner.class)
public class TimetableExamTest {

	/** Taps an item of a list or grid and returns the intent it starts. */
	private static Intent tap(Activity screen, int id, int position) {
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(id);
		// The click passes no view and uses the position as the id; the result is null when
		// nothing was started.
		list.performItemClick(null, position, position);
		return shadowOf(screen).getNextStartedActivity();
	}

	private static Intent tile(String user, int position) {
		Intent home = School.login(user, "123456");
		// Only liu and zhao open ParentsActivity; every other user gets TeacherActivity, so
		// position means a tile on that screen's grid.
		Class<? extends Activity> screen = "liu".equals(user) || "zhao".equals(user) ? ParentsActivity.class
				: TeacherActivity.class;
		return tap(School.open(screen, home), R.id.teacher_gridview, position);
	}

	/** The groups of an expandable list, each as "group: child, child". */
	private static List<String> groups(Activity screen, int id) {
		ExpandableListView view = (ExpandableListView) screen.findViewById(id);
		// Waits for the adapter, then renders each group as its title and a colon followed by its
		// children; a group with no children ends at the colon, as in [暂时无课表安排!:].
		School.waitFor(() -> view.getExpandableListAdapter() != null);
		ExpandableListAdapter a = view.getExpandableListAdapter();
		List<String> out = new ArrayList<>();
		for (int g = 0; g < a.getGroupCount(); g++) {
			StringBuilder b = new StringBuilder(a.getGroup(g) + ":");
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				// The first child gets one leading space and later ones a comma and space, so two
				// children read "星期一: 1   语文, 2   数学".
				b.append(c > 0 ? ", " : " ").append(a.getChild(g, c));
			}
			out.add(b.toString());
		}
		return out;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static MySubjectActivity classTimetable(int position) {
		// zhang's tile 6 opens the class list; the row at position then opens that class's
		// timetable, and position 1 is expected to have none.
		ClassListActivity classes = School.open(ClassListActivity.class, tile("zhang", 6));
		return School.open(MySubjectActivity.class, tap(classes, R.id.kaoqin_listview, position));
	}

	private static ListView loaded(Activity screen, int id) {
		ListView list = (ListView) screen.findViewById(id);
		School.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void ownClassAndChildTimetablesAreGroupedByDay() {
		MySubjectActivity own = School.open(MySubjectActivity.class, tile("li", 6));
		// li's own timetable holds only li's 数学 periods, grouped by weekday, unlike the full class
		// timetable below.
		assertEquals("[星期一: 2   数学, 星期二: 1   数学]", groups(own, R.id.subjectlistview).toString());
		assertEquals("我的课表", text(own, R.id.mysubject));

		MySubjectActivity cls = classTimetable(0);
		assertEquals("[星期一: 1   语文, 2   数学, 星期二: 1   数学, 2   语文]", groups(cls, R.id.subjectlistview).toString());
		assertEquals("一年级(1)班的课表", text(cls, R.id.mysubject));

		MySubjectActivity child = School.open(MySubjectActivity.class, tile("liu", 2));
		assertEquals("[星期一: 1   语文, 2   数学, 星期二: 1   数学, 2   语文]", groups(child, R.id.subjectlistview).toString());
		assertEquals("孩子课表", text(child, R.id.mysubject));
	}

	@Test
	public void pickedStudentsScoresReachTheirParents() {
		ReultsExamTeacherListActivity exams = School.open(ReultsExamTeacherListActivity.class, tile("zhang", 8));
		assertEquals(2, loaded(exams, R.id.chosesexam_listview).getCount());
		ExamClassChosesActivity classes = School.open(ExamClassChosesActivity.class,
				tap(exams, R.id.chosesexam_listview, 0));
		assertEquals(2, loaded(classes, R.id.chosesexam_listview).getCount());
		ExamStudendyActivity scores = School.open(ExamStudendyActivity.class,
				tap(classes, R.id.chosesexam_listview, 0));
		assertEquals("一年级(1)班", text(scores, R.id.classname));
		ListView students = loaded(scores, R.id.studentyexam_listview);
		TextView second = (TextView) students.getAdapter().getView(1, null, students).findViewById(R.id.tv_info);
		// Row 1's tv_info shows each subject and its score as subject:score pairs separated by a
		// space.
		assertEquals("语文:90 数学:79", second.getText().toString());

		// Clicking row 0 selects that student; without a selection the send is refused, as the
		// last test shows.
		students.getAdapter().getView(0, null, students).performClick(); // 刘小明
		scores.findViewById(R.id.sendreults).performClick();
		assertEquals("信息发送成功!", ShadowToast.getTextOfLatestToast());
		// The message is found by the exam name inside column 6; exactly one is expected, its
		// column 4 must contain P01 and its column 7 must be "5".
		List<String[]> sent = School.server().store.rows("msg", m -> m[6].contains(" 期中考试 "));
		assertEquals(1, sent.size());
		assertTrue(sent.get(0)[4].contains("P01"));
		assertEquals("5", sent.get(0)[7]);
		assertEquals("刘小明 期中考试 语文:95 数学:88(来源：阳光实验小学)", sent.get(0)[6]);
	}

	@Test
	public void parentSeesEachExamsScores() {
		ExamListActivity screen = School.open(ExamListActivity.class, tile("liu", 3));
		assertEquals("[期中考试(2024-04-20): 语文   95, 数学   88, 期末考试(2024-06-28): 语文   92, 数学   97]",
				groups(screen, R.id.expandablelistview).toString());
	}

	@Test
	public void emptyAndRefusedBranches() throws Exception {
		assertEquals("[暂时无课表安排!:]", groups(classTimetable(1), R.id.subjectlistview).toString());
		assertEquals("[此学生没有考试!:]", groups(School.open(ExamListActivity.class, tile("zhao", 3)),
				R.id.expandablelistview).toString());
		// the server out of reach: no claim that the child has no exams
		Intent exams = tile("liu", 3);
		// The exam intent is taken before the outage, so only the exam list load meets it.
		School.serverDown();
		try {
			// An outage yields no groups at all, unlike the 此学生没有考试! group shown for a child with
			// no exams.
			assertEquals("[]", groups(School.open(ExamListActivity.class, exams), R.id.expandablelistview).toString());
			assertEquals("提示：网络超时，请稍后再试！", ShadowToast.getTextOfLatestToast());
		} finally {
			School.server();
		}

		// The score screen is opened directly from extras, so no student is selected when
		// sendreults is clicked.
		Intent intent = new Intent().putExtra("examCode", "E01").putExtra("classCode", "C01").putExtra("scoreLX", "all");
		ExamStudendyActivity scores = School.open(ExamStudendyActivity.class, intent);
		loaded(scores, R.id.studentyexam_listview);
		// Comparing the msg row count before and after the click shows that a refused send stores
		// nothing.
		int stored = School.server().store.table("msg").size();
		scores.findViewById(R.id.sendreults).performClick();
		assertEquals("请选择您要发送的成绩!", ShadowToast.getTextOfLatestToast());
		assertEquals(stored, School.server().store.table("msg").size());
	}
}
