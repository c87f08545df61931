/*
 * Checks each role's home tile grid. For each tile it compares the title and the activity the tile
 * starts, and it checks the tile count. It also covers role-dependent timetable routing, the
 * smaller student grid, and the head-photo capture flow. Clicks go through performItemClick, and
 * each started intent is read back once through Robolectric's shadow.
 */
package com.exam.cloudeducation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.exam.classnewwork.ClassMetaTeacher;
import com.exam.classnewwork.ClassNetWork;
import com.exam.fragment.notice.ReleaseFragment;
import com.exam.other.ClipActivity;
import com.exam.parents.activity.ExamListActivity;
import com.exam.parents.activity.ParentClassAcitivity;
import com.exam.parents.activity.SmsPandSListActivity;
import com.exam.parents.activity.TimActivity;
import com.exam.stubserver.School;
import com.exam.teacher.activity.AddressListActivity;
import com.exam.teacher.activity.ClassListActivity;
import com.exam.teacher.activity.ClassroomReviewsActivity;
import com.exam.teacher.activity.DocMyListActivity;
import com.exam.teacher.activity.EmalListActivity;
import com.exam.teacher.activity.MySubjectActivity;
import com.exam.teacher.activity.ReultsExamTeacherListActivity;
import com.exam.teacher.activity.SmsInFoActivity;
import com.exam.teacher.activity.SmsXWListActivity;
import com.exam.teacher.activity.VideoListActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void teacherTilesStartTheirScreens() {
		// For this teacher, tiles 3 and 6 both start ClassListActivity; the regdit extra checked
		// below tells the timetable use apart.
		TeacherActivity home = School.open(TeacherActivity.class, School.login("zhang", "123456"));
		Class<?>[] screens = { ReleaseFragment.class, SmsInFoActivity.class, SmsXWListActivity.class,
				ClassListActivity.class, EmalListActivity.class, DocMyListActivity.class, ClassListActivity.class,
				ClassroomReviewsActivity.class, ReultsExamTeacherListActivity.class, AddressListActivity.class,
				ClassMetaTeacher.class, VideoListActivity.class };
		String[] titles = { "通知公告", "家校互动", "校务短信", "考勤管理", "校内邮件", "公文交流", "课表查询", "课堂点评", "成绩查询",
				"通讯录", "班级网", "视频监控" };
		assertTiles(home, screens, titles);
		((GridView) home.findViewById(R.id.teacher_gridview)).performItemClick(null, 6, 6);
		// Tile 6 is clicked again, because assertTiles already took its intent off the queue.
		assertEquals("subject", shadowOf(home).getNextStartedActivity().getStringExtra("regdit"));

		// a teacher (not head teacher) opens the own timetable
		TeacherActivity teacher = School.open(TeacherActivity.class, School.login("li", "123456"));
		((GridView) teacher.findViewById(R.id.teacher_gridview)).performItemClick(null, 6, 6);
		// For a teacher who is not the head teacher, the same tile starts MySubjectActivity
		// instead.
		assertEquals(MySubjectActivity.class.getName(),
				shadowOf(teacher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void parentHasSevenTilesAndStudentSix() {
		ParentsActivity home = School.open(ParentsActivity.class, School.login("liu", "123456"));
		Class<?>[] screens = { SmsPandSListActivity.class, TimActivity.class, MySubjectActivity.class,
				ExamListActivity.class, ParentClassAcitivity.class, ClassNetWork.class, VideoListActivity.class };
		// The trailing space in the second title is part of the expected text.
		String[] titles = { "家校互动", "考勤报安 ", "课表查询", "成绩查询", "课堂点评", "班级网", "视频监控" };
		assertTiles(home, screens, titles);

		ParentsActivity student = School.open(ParentsActivity.class, School.login("xiaoming", "123456"));
		// The student gets six tiles, one fewer than a parent; which tile is missing is not
		// checked.
		assertEquals(6, ((GridView) student.findViewById(R.id.teacher_gridview)).getAdapter().getCount());
	}

	/**
	 * Both arrays must be in grid order and as long as the grid. Each tile's view comes from the
	 * adapter, and each click's intent is taken before the next click.
	 */
	private static void assertTiles(Activity home, Class<?>[] screens, String[] titles) {
		GridView grid = (GridView) home.findViewById(R.id.teacher_gridview);
		assertEquals(screens.length, grid.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			TextView title = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.title);
			assertEquals(titles[i], title.getText().toString());
			grid.performItemClick(null, i, i);
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}

	/**
	 * The camera result leads to a crop request. The crop result, carrying a Bitmap in data, is
	 * saved as head.jpg in ClipActivity.saveDir. A new home screen must then show it.
	 */
	@Test
	public void headPhotoFromTheCameraIsCroppedSavedAndShownAgain() throws Exception {
		Intent login = School.login("zhang", "123456");
		TeacherActivity home = School.open(TeacherActivity.class, login);
		home.findViewById(R.id.headerview).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		popup.findViewById(R.id.tv_camera).performClick();
		Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
		// the camera writes its picture where it was asked to
		Bitmap shot = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		// The 40×40 JPEG must be on disk before the camera result is delivered.
		try (FileOutputStream out = new FileOutputStream(ClipActivity.mPhotoFilehead)) {
			shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(home).getNextStartedActivityForResult().intent;
		// The crop goes to the standard camera crop action, so the test answers it with a data
		// extra holding the bitmap.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		assertTrue(new File(ClipActivity.saveDir, "head.jpg").exists());

		// A new home screen from the same login intent must load the saved head photo into
		// headerview.
		TeacherActivity again = School.open(TeacherActivity.class, login);
		assertNotNull(((BitmapDrawable) ((ImageView) again.findViewById(R.id.headerview)).getDrawable()).getBitmap());
	}
}
