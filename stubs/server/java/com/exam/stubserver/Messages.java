/*
 * Replacement for the school's servers (test and local use only): the message store that
 * every kind of message shares, and the home–school (家校互动) web methods.
 */
package com.exam.stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

final class Messages {
	/*
	 * msg|id|box|sender code|sender name|recipient user codes (;)|recipients as shown|content|
	 * sms type|time yyyy-MM-dd HH:mm:ss|voice Base64 or 0|picture Base64 or 0
	 * box: jx home–school from a teacher, xw school affairs between staff, ps from a parent or
	 * student to teachers.
	 */
	static final int ID = 0, BOX = 1, SENDER = 2, SENDER_NAME = 3, TO = 4, TO_NAMES = 5, CONTENT = 6, TYPE = 7,
			TIME = 8, VOICE = 9, PIC = 10;

	private Messages() {
	}

	/** Stores a message; recipients are the codes the app sends (c;c;), resolved to users. */
	static String[] add(Store st, String box, String sender, String recipients, String content, String type,
			String voice, String pic) {
		Set<String> users = new LinkedHashSet<>();
		StringBuilder names = new StringBuilder();
		for (String code : recipients.split(";")) {
			if (code.isEmpty()) {
				continue;
			}
			users.addAll(Directory.resolve(st, code));
			names.append(names.length() > 0 ? "," : "").append(label(st, code));
		}
		String[] u = Directory.user(st, sender);
		return st.add("msg", st.nextId(), box, sender, u == null ? sender : u[Directory.NAME], String.join(";", users),
				names.toString(), content, type, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
				voice == null || voice.isEmpty() ? "0" : voice, pic == null || pic.isEmpty() ? "0" : pic);
	}

	/** The name a recipient code is shown by. */
	static String label(Store st, String code) {
		for (String table : new String[] { "class", "student", "department", "group" }) {
			String[] r = st.find(table, 0, code);
			if (r != null) {
				return r[1];
			}
		}
		String[] u = Directory.user(st, code);
		return u == null ? code : u[Directory.NAME];
	}

	static void register(SchoolServer s) {
	}
}
