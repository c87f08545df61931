package com.exam.cloudeducation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.exam.internet.MessageSN;
import com.exam.stubserver.School;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void eachRoleLandsOnItsHomeWithItsName() {
		Intent teacher = School.login("zhang", "123456");
		assertEquals(TeacherActivity.class.getName(), teacher.getComponent().getClassName());
		TeacherActivity home = School.open(TeacherActivity.class, teacher);
		assertEquals("张老师", ((TextView) home.findViewById(R.id.teacher_name)).getText().toString());
		assertEquals(2, MessageSN.getLoginInfo().get_ClassList().size());

		Intent parent = School.login("liu", "123456");
		assertEquals(ParentsActivity.class.getName(), parent.getComponent().getClassName());
		assertEquals("S001", MessageSN.getLoginInfo().get_studentCode());
		ParentsActivity parentHome = School.open(ParentsActivity.class, parent);
		assertEquals("刘爸爸", ((TextView) parentHome.findViewById(R.id.teacher_name)).getText().toString());

		Intent student = School.login("xiaoming", "123456");
		assertEquals(ParentsActivity.class.getName(), student.getComponent().getClassName());
	}

	@Test
	public void wrongPasswordAndEmptyFieldAreRefused() {
		School.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) main.findViewById(R.id.ll_usernameEdittext)).setText("zhang");
		main.findViewById(R.id.loging).performClick();
		assertEquals("请将用户名和密码填写完整!", ShadowToast.getTextOfLatestToast());

		((EditText) main.findViewById(R.id.ll_passwardEdittext)).setText("wrong");
		main.findViewById(R.id.loging).performClick();
		School.waitFor(() -> "用户名和密码出错,请重新输入!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aNewerPublishedVersionShowsTheUpdateDialogInsteadOfLoggingIn() throws Exception {
		File version = School.file("update/version.xml");
		version.getParentFile().mkdirs();
		Files.write(version.toPath(), ("<update><version>2</version><name>app.apk</name><url>"
				+ School.server().fileUrl("update/app.apk") + "</url></update>").getBytes("UTF-8"));
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			((EditText) main.findViewById(R.id.ll_usernameEdittext)).setText("zhang");
			((EditText) main.findViewById(R.id.ll_passwardEdittext)).setText("123456");
			main.findViewById(R.id.loging).performClick();
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			Thread.sleep(2000);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shadowOf(main).getNextStartedActivity());
		} finally {
			version.delete();
		}
	}

	@Test
	public void rememberedPasswordFillsTheFieldsAtTheNextStart() {
		School.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_rememberbutton).performClick();
		((EditText) main.findViewById(R.id.ll_usernameEdittext)).setText("li");
		((EditText) main.findViewById(R.id.ll_passwardEdittext)).setText("123456");
		main.findViewById(R.id.loging).performClick();
		School.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("li", ((EditText) again.findViewById(R.id.ll_usernameEdittext)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.ll_passwardEdittext)).getText().toString());
	}
}
