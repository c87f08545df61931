/*
 * Robolectric tests of the camera list and video screens, with the School helper signing a user in
 * and opening each activity from an intent. The first test shows that the list depends on who is
 * signed in, and follows one row into VideoActivity and its full-screen toggle. The other two
 * cover the list screen ending before a reply, and an empty reply.
 */
package com.exam.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.exam.cloudeducation.R;
import com.exam.listvideoview.MovieContentFragment;
import com.exam.stubserver.School;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

	@Test
	public void camerasOfSchoolAndClassOpenInTheVideoView() {
		School.login("liu", "123456");
		// liu gets one row here, while zhang below gets four; row text is compared as a single
		// comma-joined string.
		assertEquals("一年级(1)班教室,", names(cameras(School.open(VideoListActivity.class, new Intent()))));

		School.login("zhang", "123456");
		VideoListActivity teacher = School.open(VideoListActivity.class, new Intent());
		ListView list = cameras(teacher);
		assertEquals("校门口,一年级(1)班教室,一年级(2)班教室,二年级(1)班教室,", names(list));
		// Position 2 is the third row, 一年级(2)班教室; the click is given no view and uses 2 as the id
		// as well.
		list.performItemClick(null, 2, 2);
		// Under Robolectric the click only records the intent it starts, so the test passes that
		// recorded intent to School.open itself.
		VideoActivity video = School.open(VideoActivity.class, shadowOf(teacher).getNextStartedActivity());
		assertEquals(School.server().fileUrl("cameras/K03.mp4"),
				shadowOf((VideoView) video.findViewById(R.id.video_view)).getVideoURIString());

		video.findViewById(R.id.full_btn).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, video.getRequestedOrientation());
		// Back while in full screen is expected to restore portrait and leave
		// MovieContentFragment.stretch_flag set, not to close the screen.
		video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, video.getRequestedOrientation());
		assertTrue(MovieContentFragment.stretch_flag);
	}

	@Test
	public void leavingBeforeTheListLoadsClosesTheDialogAndNothingFollows() throws Exception {
		School.login("zhang", "123456");
		// setup() runs the whole create-to-resume sequence, so the loading dialog fetched next is
		// already shown before any reply.
		ActivityController<VideoListActivity> left = Robolectric.buildActivity(VideoListActivity.class, new Intent()).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		left.get().finish();
		left.pause().stop().destroy();
		assertFalse(loading.isShowing());
		// Timers fire only after destroy, so any late reply arrives after the screen is gone, and
		// the adapter must still be unset.
		School.letTheTimersFire();
		assertNull(((ListView) left.get().findViewById(R.id.tv_listview)).getAdapter());
	}

	@Test
	public void noCamerasIsNoTimeout() {
		School.login("zhang", "123456");
		// The private methods map is read by reflection so that the original Getsxt handler can be
		// put back in finally, even if an assertion fails.
		Map<String, Object> methods = ReflectionHelpers.getField(School.server(), "methods");
		Object cameras = methods.get("Getsxt");
		School.server().list("Getsxt", p -> new ArrayList<String>());
		try {
			School.open(VideoListActivity.class, new Intent());
			// An empty camera list must close the loading dialog and must not be reported as a
			// timeout.
			School.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertFalse(ShadowToast.showedToast("提示：网络超时，请稍后再试！"));
		} finally {
			methods.put("Getsxt", cameras);
		}
	}

	private static ListView cameras(VideoListActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.tv_listview);
		// A set adapter is the test's only sign that loading finished.
		School.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView(i, null, list) builds a fresh row for each position instead of reading
			// laid-out children; four rows give four names, each followed by a comma, including
			// the last.
			sb.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText()).append(',');
		}
		return sb.toString();
	}
}
