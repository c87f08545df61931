/*
 * Replacement for the school's servers (test and local use only): the teachers' notices
 * (通知公告) and school mail (校内邮件) web methods. Both lists are newest first and paged by
 * offset; details step within the same list ("last" = the newer one, "next" = the older one).
 */
package com.exam.stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Notices {
	// notice|id|school|title|time|publisher code|publisher name|content|recipients as shown
	static final int N_ID = 0, N_SCHOOL = 1, N_TITLE = 2, N_TIME = 3, N_NAME = 5, N_CONTENT = 6;
	// mail|id|school|sender|sender name|recipient codes|recipients as shown|time|title|content|names|paths
	static final int M_ID = 0, M_SCHOOL = 1, M_NAME = 3, M_TO = 4, M_TO_NAMES = 5, M_TIME = 6, M_TITLE = 7,
			M_CONTENT = 8, M_FILES = 9, M_PATHS = 10;
	static final int PAGE = 10;

	private Notices() {
	}

	static void register(SchoolServer s) {
		Store st = s.store;
		st.load("notices.txt");
		for (String[] f : st.table("mailfile")) {
			File file = new File(s.files, f[0]);
			file.getParentFile().mkdirs();
			try {
				Files.write(file.toPath(), f[1].getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		s.list("GetGGList_D", p -> {
			List<String> rows = new ArrayList<>();
			for (String[] n : page(notices(st, p.get("SchoolCode")), p.get("obj"))) {
				rows.add(n[N_ID] + "|" + n[N_TITLE] + "|" + n[N_TIME].substring(0, 10));
			}
			return rows;
		});
		s.list("GetGGDetails", p -> {
			List<String> rows = new ArrayList<>();
			String[] n = step(notices(st, p.get("SchoolCode")), p.get("AutoID"), p.get("opt"));
			if (n != null) {
				rows.add(n[N_ID] + "|" + n[N_TITLE] + "|" + n[N_TIME] + "|" + n[N_NAME] + "|" + n[N_CONTENT]);
			}
			return rows;
		});
		s.string("EmailAdd", p -> add(st, p));
		s.list("GetEmailList_D", p -> {
			List<String> rows = new ArrayList<>();
			for (String[] m : page(mails(st, p.get("UserCode"), p.get("SchoolCode")), p.get("obj"))) {
				rows.add(m[M_ID] + "|" + m[M_TITLE] + "|" + m[M_NAME] + "|" + m[M_TIME]);
			}
			return rows;
		});
		s.list("GetEmailInfo", p -> {
			List<String> rows = new ArrayList<>();
			String[] m = step(mails(st, p.get("UserCode"), p.get("SchoolCode")), p.get("ID"), p.get("opt"));
			if (m != null) {
				List<String> urls = new ArrayList<>();
				for (String path : m[M_PATHS].split(";")) {
					urls.add("0".equals(path) ? path : s.fileUrl(path));
				}
				rows.add(m[M_ID] + "|" + m[M_NAME] + "|" + m[M_TO_NAMES] + "|" + m[M_TIME] + "|" + m[M_TITLE] + "|"
						+ m[M_CONTENT] + "|" + m[M_FILES] + "|" + String.join(";", urls));
			}
			return rows;
		});
	}

	/** EmailAdd: gnType 2 publishes a notice to the school, gnType 1 mails the recipients. */
	private static String add(Store st, Map<String, String> p) {
		// alladdress: Name(code);Name(code);…
		List<String> codes = new ArrayList<>();
		List<String> names = new ArrayList<>();
		for (String item : p.get("alladdress").split(";")) {
			int open = item.lastIndexOf('(');
			if (open > 0 && item.endsWith(")")) {
				names.add(item.substring(0, open));
				codes.add(item.substring(open + 1, item.length() - 1));
			}
		}
		if (codes.isEmpty() || p.get("title").isEmpty() || p.get("content").isEmpty()) {
			return "200";
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		if ("2".equals(p.get("gnType"))) {
			st.add("notice", st.nextId(), p.get("schoolID"), p.get("title"), time, p.get("teacherID"),
					p.get("teacherName"), p.get("content"), String.join(";", names));
			return "100";
		}
		Set<String> users = new LinkedHashSet<>();
		for (String code : codes) {
			users.addAll(Directory.resolve(st, code));
		}
		st.add("mail", st.nextId(), p.get("schoolID"), p.get("teacherID"), p.get("teacherName"),
				String.join(";", users), String.join(",", names), time, p.get("title"), p.get("content"), "null", "0");
		return "100";
	}

	/** The school's notices, newest first. */
	private static List<String[]> notices(Store st, String school) {
		List<String[]> out = st.rows("notice", n -> n[N_SCHOOL].equals(school));
		Collections.reverse(out);
		return out;
	}

	/** The mails a user received, newest first. */
	private static List<String[]> mails(Store st, String user, String school) {
		List<String[]> out = st.rows("mail",
				m -> m[M_SCHOOL].equals(school) && (";" + m[M_TO] + ";").contains(";" + user + ";"));
		Collections.reverse(out);
		return out;
	}

	/** The page after the rows the screen already holds (obj/num = offset). */
	private static List<String[]> page(List<String[]> all, String offset) {
		int from = Math.min(Integer.parseInt(offset), all.size());
		return all.subList(from, Math.min(from + PAGE, all.size()));
	}

	/** The row with that id (now), the one before it (last) or after it (next); null past either end. */
	private static String[] step(List<String[]> all, String id, String opt) {
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i)[0].equals(id)) {
				int j = "last".equals(opt) ? i - 1 : "next".equals(opt) ? i + 1 : i;
				return j >= 0 && j < all.size() ? all.get(j) : null;
			}
		}
		return null;
	}
}
