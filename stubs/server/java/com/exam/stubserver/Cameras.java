/*
 * Replacement for the school's servers (test and local use only): the Cameras web methods.
 */
package com.exam.stubserver;

import java.util.ArrayList;
import java.util.List;

final class Cameras {
	private Cameras() {
	}

	static void register(SchoolServer s) {
		Store st = s.store;
		st.load("cameras.txt");
		// Getsxt(usercode) → camera name | stream address: a teacher the school's cameras, anyone else
		// those of the child's class; the stream is served by this replacement.
		s.list("Getsxt", p -> {
			String[] u = Directory.user(st, p.get("usercode"));
			List<String> rows = new ArrayList<>();
			if (u == null) {
				return rows;
			}
			boolean teacher = "1".equals(u[Directory.ROLE]) || "2".equals(u[Directory.ROLE]);
			String[] child = st.find("student", 0, u[Directory.STUDENT]);
			for (String[] c : st.rows("camera", r -> teacher || child != null && child[2].equals(r[2]))) {
				rows.add(c[1] + "|" + s.fileUrl(c[3]));
			}
			return rows;
		});
	}
}
