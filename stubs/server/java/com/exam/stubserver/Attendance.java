/*
 * Replacement for the school's servers (test and local use only): the Attendance web methods.
 * One table of attendance records (kq|student|date|time|status|card or sender), seeded with card
 * swipes; a teacher's roll-call (KaoQinRecord) adds records to it that count like swipes.
 */
package com.exam.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

final class Attendance {
	static final int STUDENT = 0, DATE = 1, TIME = 2, STATUS = 3, SOURCE = 4;
	static final List<String> TYPES = Arrays.asList("正常", "迟到", "早退", "未刷卡", "进校", "出校", "请假");

	private Attendance() {
	}

	static void register(SchoolServer s) {
		Store st = s.store;
		st.load("attendance.txt");
		// class size | should swipe | normal | late or early | not swiped
		s.list("GetKaoqinTongji_D", p -> {
			int size = 0, leave = 0, normal = 0, late = 0, none = 0;
			for (String[] stu : students(st, p.get("classCode"))) {
				size++;
				String state = state(records(st, stu[0], p.get("time")));
				if ("请假".equals(state)) {
					leave++;
				} else if ("迟到".equals(state)) {
					late++;
				} else if ("正常".equals(state)) {
					normal++;
				} else {
					none++;
				}
			}
			return rows(size + "|" + (size - leave) + "|" + normal + "|" + late + "|" + none);
		});
		// name | card | time | status, each student's records together; 无考勤 for none
		s.list("GetKaoqinToDay_D", p -> {
			List<String> rows = new ArrayList<>();
			for (String[] stu : students(st, p.get("classCode"))) {
				List<String[]> recs = records(st, stu[0], p.get("kqDate"));
				if (recs.isEmpty()) {
					rows.add(stu[1] + "|" + stu[3] + "|0|无考勤");
				}
				for (String[] r : recs) {
					rows.add(stu[1] + "|" + stu[3] + "|" + r[TIME] + "|" + r[STATUS]);
				}
			}
			return rows;
		});
		// 0 | records | normal | abnormal, for one student on one day
		s.list("GetKaoqinTongji", p -> {
			List<String[]> recs = records(st, p.get("studentCode"), p.get("kqDate"));
			int normal = 0;
			for (String[] r : recs) {
				if (normal(r[STATUS])) {
					normal++;
				}
			}
			return rows("0|" + recs.size() + "|" + normal + "|" + (recs.size() - normal));
		});
		// name | time | status, for the student sent as ty
		s.list("GetKaoqinToDay", p -> {
			List<String> rows = new ArrayList<>();
			String[] stu = st.find("student", 0, p.get("ty"));
			if (stu != null) {
				for (String[] r : records(st, stu[0], p.get("kqDate"))) {
					rows.add(stu[1] + "|" + r[TIME] + "|" + r[STATUS]);
				}
			}
			return rows;
		});
		s.string("KaoQinRecord", p -> {
			List<String> codes = new ArrayList<>();
			for (String c : p.get("StudentCodeList").split(";")) {
				if (st.find("student", 0, c) != null) {
					codes.add(c);
				}
			}
			if (codes.isEmpty() || !TYPES.contains(p.get("Type")) || !p.get("kqDate").matches("\\d{4}-\\d{2}-\\d{2}")) {
				return "101";
			}
			String time = new SimpleDateFormat("HH:mm:ss").format(new Date());
			for (String c : codes) {
				st.add("kq", c, p.get("kqDate"), time, p.get("Type"), p.get("Sender"));
			}
			return "100";
		});
	}

	private static List<String> rows(String row) {
		List<String> rows = new ArrayList<>();
		rows.add(row);
		return rows;
	}

	private static List<String[]> students(Store st, String classCode) {
		return st.rows("student", r -> r[2].equals(classCode));
	}

	/** One student's records of one day, by time. */
	private static List<String[]> records(Store st, String student, String date) {
		List<String[]> recs = st.rows("kq", r -> r[STUDENT].equals(student) && r[DATE].equals(date));
		recs.sort((a, b) -> a[TIME].compareTo(b[TIME]));
		return recs;
	}

	private static boolean normal(String status) {
		return "正常".equals(status) || "进校".equals(status) || "出校".equals(status);
	}

	/** A student's day: 请假, 迟到 (late or early), 正常, or 未刷卡 (no swipe). */
	private static String state(List<String[]> recs) {
		String state = "未刷卡";
		for (String[] r : recs) {
			if ("请假".equals(r[STATUS])) {
				return "请假";
			} else if ("迟到".equals(r[STATUS]) || "早退".equals(r[STATUS])) {
				state = "迟到";
			} else if (normal(r[STATUS]) && !"迟到".equals(state)) {
				state = "正常";
			}
		}
		return state;
	}
}
