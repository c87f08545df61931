/*
 * Replacement for the school's servers (test and local use only): the Reviews web methods
 * (课堂点评). One table of reviews, dp|id|class|teacher code|teacher name|student codes (;)|
 * student names (,)|content|time yyyy-MM-dd HH:mm; SendKTDP adds one review per class of the
 * students it names. A teacher (obj t) sees a class's reviews, a parent (p, the child's code) or
 * a student (s, the user code) those that name the child; newest first.
 */
package com.exam.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Reviews {
	static final int ID = 0, CLASS = 1, TEACHER = 2, TEACHER_NAME = 3, STUDENTS = 4, NAMES = 5, CONTENT = 6, TIME = 7;
	static final int PAGE = 10;

	private Reviews() {
	}

	static void register(SchoolServer s) {
		Store st = s.store;
		st.load("reviews.txt");
		// id | date | teacher | students, from num on
		s.list("GetdpList_D", p -> {
			List<String[]> view = view(st, p.get("SchoolCode"), p.get("UserCode"), p.get("obj"));
			List<String> rows = new ArrayList<>();
			for (int i = Integer.parseInt(p.get("num")); i < view.size() && rows.size() < PAGE; i++) {
				String[] r = view.get(i);
				rows.add(r[ID] + "|" + r[TIME].substring(0, 10) + "|" + r[TEACHER_NAME] + "|" + r[NAMES]);
			}
			return rows;
		});
		// id | content | time | teacher | students: the review sent (now) or its neighbour in the same view
		s.list("GetdpInfo", p -> {
			List<String[]> view = view(st, p.get("ClassCode"), p.get("UserCode"), p.get("obj"));
			List<String> rows = new ArrayList<>();
			int i = -1;
			for (int k = 0; k < view.size(); k++) {
				if (view.get(k)[ID].equals(p.get("AutoID"))) {
					i = k;
				}
			}
			if (i >= 0) {
				i += "next".equals(p.get("opt")) ? 1 : "last".equals(p.get("opt")) ? -1 : 0;
			}
			if (i >= 0 && i < view.size()) {
				String[] r = view.get(i);
				rows.add(r[ID] + "|" + r[CONTENT] + "|" + r[TIME] + "|" + r[TEACHER_NAME] + "|" + r[NAMES]);
			}
			return rows;
		});
		s.string("SendKTDP", p -> {
			Map<String, List<String[]>> byClass = new LinkedHashMap<>();
			for (String c : p.get("acceptor").split(";")) {
				String[] stu = st.find("student", 0, c);
				if (stu != null) {
					byClass.computeIfAbsent(stu[2], k -> new ArrayList<>()).add(stu);
				}
			}
			String[] u = Directory.user(st, p.get("userCode"));
			String con = p.get("con").trim();
			if (byClass.isEmpty() || u == null || con.isEmpty() || con.length() > 240) {
				return "101";
			}
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			for (Map.Entry<String, List<String[]>> e : byClass.entrySet()) {
				List<String> codes = new ArrayList<>(), names = new ArrayList<>();
				for (String[] stu : e.getValue()) {
					codes.add(stu[0]);
					names.add(stu[1]);
				}
				st.add("dp", st.nextId(), e.getKey(), u[Directory.CODE], u[Directory.NAME], String.join(";", codes),
						String.join(",", names), con.replace('|', '｜'), time);
			}
			return "100";
		});
	}

	/** The reviews of a class one user sees, newest first. */
	private static List<String[]> view(Store st, String classCode, String userCode, String obj) {
		String child = userCode;
		if ("s".equals(obj)) {
			String[] u = Directory.user(st, userCode);
			child = u == null ? userCode : u[Directory.STUDENT];
		}
		String named = child;
		List<String[]> view = st.rows("dp", r -> r[CLASS].equals(classCode)
				&& ("t".equals(obj) || (";" + r[STUDENTS] + ";").contains(";" + named + ";")));
		Collections.reverse(view);
		return view;
	}
}
