/*
 * Replacement for the school's servers (test and local use only): login and the school's
 * people (users, classes, students, departments, groups) as the app's pickers ask for them.
 */
package com.exam.stubserver;

import java.util.ArrayList;
import java.util.List;

final class Directory {
	// user|code|login|password|name|role|mobile|classes|student
	static final int CODE = 0, LOGIN = 1, PWD = 2, NAME = 3, ROLE = 4, MOBILE = 5, CLASSES = 6, STUDENT = 7;

	private Directory() {
	}

	static void register(SchoolServer s) {
		Store st = s.store;
		s.string("HelloRen", p -> {
			String[] u = st.find("user", LOGIN, p.get("userName"));
			if (u == null || !u[PWD].equals(p.get("userPwd"))) {
				return "100^用户名或密码错误";
			}
			StringBuilder classes = new StringBuilder();
			for (String c : u[CLASSES].split(",")) {
				classes.append(classes.length() > 0 ? "," : "").append(c).append('|').append(className(st, c));
			}
			String[] school = st.table("school").get(0);
			String answer = "000^" + u[NAME] + "^" + u[CODE] + "^" + u[ROLE] + "^" + classes + "^" + school[0] + "^" + school[1];
			if ("3".equals(u[ROLE])) {
				answer += "^" + u[STUDENT] + "^" + st.find("student", 0, u[STUDENT])[1];
			}
			return answer;
		});
		s.list("GetStudentList", p -> {
			List<String> rows = new ArrayList<>();
			for (String[] r : st.rows("student", r -> r[2].equals(p.get("classCode")))) {
				rows.add(r[0] + "|" + r[1]);
			}
			return rows;
		});
		s.list("GetClassStudentList", p -> {
			List<String> rows = new ArrayList<>();
			for (String[] r : st.rows("student", r -> r[2].equals(p.get("ClassCode")))) {
				rows.add(r[0] + "|" + r[1] + "|" + className(st, r[2]));
			}
			return rows;
		});
		s.list("GetDepartmentList", p -> {
			List<String> rows = new ArrayList<>();
			for (String[] r : st.table("department")) {
				rows.add(r[0] + "|" + r[1] + "|" + r[1]);
			}
			return rows;
		});
		s.list("GetTeacherInfoListYXT", p -> {
			List<String> rows = new ArrayList<>();
			for (String[] u : teachers(st)) {
				rows.add(u[CODE] + "|" + u[NAME] + "|" + u[MOBILE]);
			}
			return rows;
		});
		s.list("GetGroupList", p -> {
			List<String> rows = new ArrayList<>();
			for (String[] r : st.rows("group", r -> r[2].equals(p.get("GroupType")) && r[3].equals(p.get("UserCode")))) {
				rows.add(r[0] + "|" + r[1] + "|" + r[1]);
			}
			return rows;
		});
	}

	static String className(Store st, String code) {
		String[] c = st.find("class", 0, code);
		return c == null ? code : c[1];
	}

	static List<String[]> teachers(Store st) {
		return st.rows("user", u -> "1".equals(u[ROLE]) || "2".equals(u[ROLE]));
	}

	static String[] user(Store st, String code) {
		return st.find("user", CODE, code);
	}

	/** The user codes a recipient code stands for: a class, student, department, group or user. */
	static List<String> resolve(Store st, String code) {
		List<String> out = new ArrayList<>();
		if (st.find("class", 0, code) != null) {
			for (String[] s : st.rows("student", r -> r[2].equals(code))) {
				out.addAll(resolve(st, s[0]));
			}
		} else if (st.find("department", 0, code) != null) {
			for (String m : st.find("department", 0, code)[2].split(";")) {
				out.add(m);
			}
		} else if (st.find("group", 0, code) != null) {
			for (String m : st.find("group", 0, code)[4].split(";")) {
				out.addAll(resolve(st, m));
			}
		} else if (st.find("student", 0, code) != null) {
			// a student's messages reach the parents (and the student's own login)
			for (String[] u : st.rows("user", u -> code.equals(u[STUDENT]))) {
				out.add(u[CODE]);
			}
		} else if (!code.isEmpty()) {
			out.add(code);
		}
		return out;
	}
}
