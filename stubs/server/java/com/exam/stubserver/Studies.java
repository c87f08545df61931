/*
 * Replacement for the school's servers (test and local use only): the Studies web methods, the
 * timetable (课表查询) and exam results (成绩查询). Lessons, exams and scores are seeded
 * (studies.txt); an exam's classes are those of the students with a score in it. A head teacher
 * (UserRole 1) sees every subject of a class; a teacher sees the subjects the timetable gives them
 * there (the score type ScoreLX: "all" or subjects joined by ',').
 */
package com.exam.stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class Studies {
	// lesson|class|day|period|subject|teacher; exam|code|school|name|date; score|exam|student|subject|score
	static final int CLASS = 0, DAY = 1, PERIOD = 2, SUBJECT = 3, TEACHER = 4;
	static final List<String> DAYS = Arrays.asList("星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日");
	static final int PAGE = 10;

	private Studies() {
	}

	static void register(SchoolServer s) {
		Store st = s.store;
		st.load("studies.txt");
		// day | period | subject, each day's lessons together
		s.list("GetMySubject", p -> lessons(st.rows("lesson", r -> r[TEACHER].equals(p.get("teacherCode")))));
		s.list("GetSubByClass", p -> lessons(st.rows("lesson", r -> r[CLASS].equals(p.get("classid")))));
		// exam code | exam name, of the exams the user's classes took
		s.list("GetExamList_D", p -> {
			List<String> classes = classes(st, p.get("UserCode"));
			List<String> rows = new ArrayList<>();
			for (String[] e : st.rows("exam", e -> e[1].equals(p.get("SchoolCode")))) {
				if (examClasses(st, e[0]).stream().anyMatch(classes::contains)) {
					rows.add(e[0] + "|" + e[2]);
				}
			}
			int from = Math.min(rows.size(), Integer.parseInt(p.get("obj")));
			return rows.subList(from, Math.min(rows.size(), from + PAGE));
		});
		// exam code | class name | class code | score type
		s.list("GetExamClassList", p -> {
			List<String> classes = classes(st, p.get("TeacherCode"));
			List<String> rows = new ArrayList<>();
			for (String c : examClasses(st, p.get("ExamCode"))) {
				String lx = "1".equals(p.get("UserRole")) ? "all" : subjects(st, c, p.get("TeacherCode"));
				if (classes.contains(c) && !lx.isEmpty()) {
					rows.add(p.get("ExamCode") + "|" + Directory.className(st, c) + "|" + c + "|" + lx);
				}
			}
			return rows;
		});
		// student code | name | scores of the score type
		s.list("GetExamScoreList", p -> {
			List<String> rows = new ArrayList<>();
			for (String[] stu : st.rows("student", r -> r[2].equals(p.get("ClassCode")))) {
				String scores = scores(st, p.get("ExamCode"), stu[0], p.get("ScoreLX"));
				if (!scores.isEmpty()) {
					rows.add(stu[0] + "|" + stu[1] + "|" + scores);
				}
			}
			return rows;
		});
		// each picked student's scores go to the student's parents as a 成绩 (sms type 5) message
		s.string("SendScoreMsg", p -> {
			String[] exam = st.find("exam", 0, p.get("ExamCode"));
			List<String[]> picked = new ArrayList<>();
			for (String c : p.get("StudentCode").split(";")) {
				String[] stu = st.find("student", 0, c);
				if (stu != null && exam != null && !scores(st, exam[0], c, p.get("ScoreLX")).isEmpty()) {
					picked.add(stu);
				}
			}
			if (picked.isEmpty()) {
				return "101";
			}
			for (String[] stu : picked) {
				Messages.add(st, "jx", p.get("SendCode"), stu[0] + ";", stu[1] + " " + exam[2] + " "
						+ scores(st, exam[0], stu[0], p.get("ScoreLX")) + "(来源：" + p.get("UserName") + ")", "5", null, null);
			}
			return "100";
		});
		// exam name | subject | score | exam date, each exam's scores together
		s.list("GetStudentExamList", p -> {
			List<String> rows = new ArrayList<>();
			for (String[] e : st.table("exam")) {
				for (String[] r : st.rows("score", r -> r[0].equals(e[0]) && r[1].equals(p.get("studentCode")))) {
					rows.add(e[2] + "|" + r[2] + "|" + r[3] + "|" + e[3]);
				}
			}
			return rows;
		});
	}

	private static List<String> lessons(List<String[]> lessons) {
		lessons.sort((a, b) -> DAYS.indexOf(a[DAY]) != DAYS.indexOf(b[DAY]) ? DAYS.indexOf(a[DAY]) - DAYS.indexOf(b[DAY])
				: Integer.parseInt(a[PERIOD]) - Integer.parseInt(b[PERIOD]));
		List<String> rows = new ArrayList<>();
		for (String[] l : lessons) {
			rows.add(l[DAY] + "|" + l[PERIOD] + "|" + l[SUBJECT]);
		}
		return rows;
	}

	private static List<String> classes(Store st, String user) {
		String[] u = Directory.user(st, user);
		return u == null ? new ArrayList<>() : Arrays.asList(u[Directory.CLASSES].split(","));
	}

	/** The classes of the students with a score in the exam. */
	private static Set<String> examClasses(Store st, String exam) {
		Set<String> classes = new LinkedHashSet<>();
		for (String[] r : st.rows("score", r -> r[0].equals(exam))) {
			classes.add(st.find("student", 0, r[1])[2]);
		}
		return classes;
	}

	/** The subjects the timetable gives a teacher in a class, joined by ','. */
	private static String subjects(Store st, String classCode, String teacher) {
		Set<String> subjects = new LinkedHashSet<>();
		for (String[] l : st.rows("lesson", r -> r[CLASS].equals(classCode) && r[TEACHER].equals(teacher))) {
			subjects.add(l[SUBJECT]);
		}
		return String.join(",", subjects);
	}

	/** A student's scores in an exam, of the score type: "语文:95 数学:88". */
	private static String scores(Store st, String exam, String student, String lx) {
		List<String> out = new ArrayList<>();
		for (String[] r : st.rows("score", r -> r[0].equals(exam) && r[1].equals(student))) {
			if ("all".equals(lx) || Arrays.asList(lx.split(",")).contains(r[2])) {
				out.add(r[2] + ":" + r[3]);
			}
		}
		return String.join(" ", out);
	}
}
