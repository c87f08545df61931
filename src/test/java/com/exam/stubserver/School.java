/*
 * Holds one SchoolServer for the whole run, started on first use, and gives the tests the steps
 * every screen test needs. server() repoints the SOAP, FTP and update addresses at it on every
 * call, so it also undoes serverDown or a test's own address. waitFor pumps the main looper
 * between short real sleeps, because the app's workers run on real threads and post their results
 * back; login and the tests build on it.
 */
package com.exam.stubserver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.exam.cloudeducation.MainActivity;
import com.exam.cloudeducation.R;
import com.exam.internet.AndroidSoap;
import com.exam.internet.UpdateManager;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The in-process school server replacement that every screen test talks to. */
public final class School {
	private static SchoolServer server;

	private School() {
	}

	/** Starts the replacement once (127.0.0.1, free ports) and points the app at it. */
	public static synchronized SchoolServer server() {
		if (server == null) {
			try {
				// A temporary folder holds the served files; port 0 lets the system pick a free
				// port.
				server = new SchoolServer(Files.createTempDirectory("school").toFile()).start(0);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			// the picture hosts that the app names reach the replacement through the proxy
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		// Runs on every call, not only the first, which is what restores the addresses.
		AndroidSoap.setSoapServer(server.serviceUrl(), SchoolServer.NAMESPACE);
		com.exam.serveric.ftp.FTPUtils.setFtpServer("127.0.0.1", server.ftpPort());
		UpdateManager.setUpdateServer("http://127.0.0.1:" + server.port());
		return server;
	}

	/** Points the app at a closed port, as with no connection; server() points it back. */
	public static void serverDown() {
		// Calls to port 1 are expected to be refused at connect, unlike the hanging socket of a
		// silent server.
		AndroidSoap.setSoapServer("http://127.0.0.1:1/AndroidService.asmx", SchoolServer.NAMESPACE);
	}

	/** Waits out the screens' 10 s timeout timers, then runs what they posted to the main looper. */
	public static void letTheTimersFire() throws InterruptedException {
		// A real sleep, since the timers count wall time; the extra 500 ms is margin past their 10
		// s.
		Thread.sleep(10500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (workers post to it), for at most 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try {
				// Short real pauses let worker threads finish before the looper is pumped again.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Logs in through MainActivity; returns the intent of the home screen it starts. */
	public static Intent login(String user, String password) {
		server();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		// the started-activity queue is the app's: drop what earlier screens left in it
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		((EditText) main.findViewById(R.id.ll_usernameEdittext)).setText(user);
		((EditText) main.findViewById(R.id.ll_passwardEdittext)).setText(password);
		((Button) main.findViewById(R.id.loging)).performClick();
		// The login counts as done once the home screen's intent is queued; a refused login ends
		// in the timeout failure.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity();
	}

	/** Starts a screen with the given intent (or none) through its whole life to resumed. */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** A file under the replacement's served folder. */
	public static File file(String path) {
		return new File(server().files, path);
	}
}
