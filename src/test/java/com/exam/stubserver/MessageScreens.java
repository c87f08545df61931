/*
 * Static helpers the message-screen tests share. rows renders each list row to read its info text,
 * and stored queries the replacement's msg table by content. played taps a screen's voice button,
 * captures the player that tap creates and returns the bytes of the file it was given.
 */
package com.exam.stubserver;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.exam.cloudeducation.R;
import com.exam.other.ClipActivity;
import com.imooc.recorder.view.MediaManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** What the message screens' tests read off a screen or the replacement's message store. */
public final class MessageScreens {
	private MessageScreens() {
	}

	/** The info column of every row of a message list. */
	public static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// getView with no view to reuse builds a fresh row, so this reads the text the adapter
			// binds, not what is on screen.
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.info)).getText().toString());
		}
		return out;
	}

	/** The newest stored message whose content starts so. */
	public static String[] stored(String content) {
		// Matching rows come in table order, so the last is taken as newest; no match throws
		// IndexOutOfBoundsException.
		List<String[]> found = School.server().store.rows("msg", m -> m[6].startsWith(content));
		return found.get(found.size() - 1);
	}

	/** Taps the voice button of a message screen; returns what the player was given to play. */
	public static String played(Activity screen, String file) throws Exception {
		String path = ClipActivity.voicPath + file + ".amr";
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		// The shadow player needs info registered for a source before it can load it: 1000 ms
		// long, with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
		MediaManager.release();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.voice_result).getVisibility());
		screen.findViewById(R.id.voice_result).performClick();
		assertEquals(DataSource.toDataSource(path), player[0].getDataSource());
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
