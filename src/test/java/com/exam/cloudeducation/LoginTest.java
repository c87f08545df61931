/*
 * Covers login against the School server. It tests role routing and the name shown, refused input,
 * an update check that blocks login, the remember-password setting across restarts, and the
 * AndroidSoap helpers. MainActivity is started with Robolectric and driven by typing and clicking.
 * Answers come from workers, so the tests wait with School.waitFor or idle the main looper.
 * School.server() is called first wherever a test needs the app pointed at that server.
 */
package com.exam.cloudeducation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.exam.internet.AndroidSoap;
import com.exam.internet.MessageSN;
import com.exam.stubserver.School;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;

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
		// School.login returns the intent the login started, so its component shows which home the
		// role reaches.
		Intent teacher = School.login("zhang", "123456");
		assertEquals(TeacherActivity.class.getName(), teacher.getComponent().getClassName());
		TeacherActivity home = School.open(TeacherActivity.class, teacher);
		assertEquals("张老师", ((TextView) home.findViewById(R.id.teacher_name)).getText().toString());
		// MessageSN holds the latest login's info; this teacher has two classes.
		assertEquals(2, MessageSN.getLoginInfo().get_ClassList().size());

		Intent parent = School.login("liu", "123456");
		assertEquals(ParentsActivity.class.getName(), parent.getComponent().getClassName());
		// After the parent logs in, the same holder gives the student code.
		assertEquals("S001", MessageSN.getLoginInfo().get_studentCode());
		ParentsActivity parentHome = School.open(ParentsActivity.class, parent);
		assertEquals("刘爸爸", ((TextView) parentHome.findViewById(R.id.teacher_name)).getText().toString());

		// A student account lands on the same ParentsActivity as a parent; the grid size is what
		// tells them apart in HomeTest.
		Intent student = School.login("xiaoming", "123456");
		assertEquals(ParentsActivity.class.getName(), student.getComponent().getClassName());
	}

	@Test
	public void wrongPasswordAndEmptyFieldAreRefused() {
		// Points the app at the School server before MainActivity is built.
		School.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) main.findViewById(R.id.ll_usernameEdittext)).setText("zhang");
		// Only the user name is filled, so the empty-field toast appears at once, with no request.
		main.findViewById(R.id.loging).performClick();
		assertEquals("请将用户名和密码填写完整!", ShadowToast.getTextOfLatestToast());

		((EditText) main.findViewById(R.id.ll_passwardEdittext)).setText("wrong");
		main.findViewById(R.id.loging).performClick();
		// The server rejects the wrong password on a worker, so the toast is awaited; no activity
		// may have started.
		School.waitFor(() -> "用户名和密码出错,请重新输入!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aNewerPublishedVersionShowsTheUpdateDialogInsteadOfLoggingIn() throws Exception {
		// Publishes version 2 with an apk URL from the School server's file service. Login must
		// show the update dialog and start nothing.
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
			// The wait plus idle() lets anything posted after the dialog run before the check that
			// nothing started.
			Thread.sleep(2000);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shadowOf(main).getNextStartedActivity());
		} finally {
			// Deleted in finally so later tests see no pending update.
			version.delete();
		}
	}

	@Test
	public void rememberedPasswordFillsTheFieldsAtTheNextStart() {
		School.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Turns remember on before logging in.
		main.findViewById(R.id.ll_rememberbutton).performClick();
		((EditText) main.findViewById(R.id.ll_usernameEdittext)).setText("li");
		((EditText) main.findViewById(R.id.ll_passwardEdittext)).setText("123456");
		main.findViewById(R.id.loging).performClick();
		// peek leaves the intent queued; the wait only needs to know that login started something.
		School.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

		// A new MainActivity must fill both fields from what was saved.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("li", ((EditText) again.findViewById(R.id.ll_usernameEdittext)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.ll_passwardEdittext)).getText().toString());
	}

	@Test
	public void turningRememberOffForgetsThePasswordAtTheNextStart() {
		// Reuses the previous test to leave remembered credentials behind.
		rememberedPasswordFillsTheFieldsAtTheNextStart();
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Empties the started-activity queue, which can still hold intents from earlier logins, so
		// the wait below is for this login.
		while (shadowOf(again).getNextStartedActivity() != null) {
		}
		// The click turns remember off. The fields still hold the remembered values, so this login
		// goes through.
		again.findViewById(R.id.ll_rememberbutton).performClick();
		again.findViewById(R.id.loging).performClick();
		School.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);

		MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Only the password is checked, and it must be empty.
		assertEquals("", ((EditText) third.findViewById(R.id.ll_passwardEdittext)).getText().toString());
	}

	/**
	 * Runs three SOAP helpers on a background thread, as the app does, and none may throw. A known
	 * method returns its list, an unknown one gives an empty string, and a reply of the wrong type
	 * ends in the timeout toast.
	 */
	@Test
	public void soapHelpersOnAWorkerAnswerWithoutThrowing() throws Exception {
		School.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AndroidSoap soap = new AndroidSoap();
		Object[] answers = new Object[3];
		Thread worker = new Thread(() -> {
			try {
				answers[0] = soap.RpcSoapStringList1("GetDocLC", new String[] { "dtCode" }, new Object[] { String.class }, new String[] { "LC02" }, main);
				answers[1] = soap.RpcSoapStringList1("NoSuchMethod", new String[0], new Object[0], new String[0], main);
				// the login reply is a string, not the object asked for: a parsing failure
				soap.RpcSoapObject("HelloRen", new String[] { "userName", "userPwd" }, new Object[] { String.class, String.class },
						new String[] { "zhang", "123456" }, "list", ArrayList.class, main);
			} catch (Throwable t) {
				// Any Throwable is kept and checked on the test thread, because a failure on the
				// worker would not fail the test by itself.
				answers[2] = t;
			}
		});
		worker.start();
		// join() also makes the worker's writes to answers visible to this thread.
		worker.join();
		assertNull(answers[2]);
		assertTrue(String.valueOf(answers[0]), String.valueOf(answers[0]).startsWith("[[王老师("));
		assertEquals("", answers[1]);
		// idle() runs what the worker posted to the main looper, where the toast is shown.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("服务器连接超时,请稍后再试!", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A JDK HttpServer records the SOAPAction header and answers 500. The action must be the
	 * namespace, a slash and the method name, in quotes.
	 */
	@Test
	public void anotherNamespaceIsTheSoapActionToo() throws Exception {
		String[] action = new String[1];
		// Port 0 takes a free port; getAddress().getPort() gives the one chosen.
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", ex -> {
			action[0] = ex.getRequestHeaders().getFirst("SOAPAction");
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		other.start();
		try {
			AndroidSoap.setSoapServer("http://127.0.0.1:" + other.getAddress().getPort() + "/", "http://other.example/ws");
			// The 500 reply makes the call fail; only the header it sent is checked, and no
			// context is passed.
			new AndroidSoap().RpcSoapString("HelloRen", new String[0], new Object[0], new String[0], null);
			assertEquals("\"http://other.example/ws/HelloRen\"", action[0]);
		} finally {
			// stop(0) shuts the server down without waiting for open exchanges.
			other.stop(0);
			School.server(); // points the app at the replacement again
		}
	}
}
