/*
 * Replacement for the school's servers (test and local use only): the message store that
 * every kind of message shares, and the home–school (家校互动) web methods.
 */
package com.exam.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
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

	/** Rows a paged list answers at once. */
	static final int PAGE = 10;

	static void register(SchoolServer s) {
		Store st = s.store;
		st.load("messages.txt");
		s.string("SendMsgMore_D", p -> sendMore(st, p, p.get("con"), null, null));
		s.string("SendMsgMore_DV", p -> sendMore(st, p, p.get("con"), p.get("voice"), null));
		s.string("SendMsgMore_DP", p -> sendMore(st, p, "[图片]", null, p.get("pic")));
		s.string("SendMsg", p -> {
			String role = p.get("role");
			String refused = refusal(st, p.get("acceptor"), p.get("con"), false, false);
			if (refused != null) {
				return refused;
			}
			add(st, "1".equals(role) || "2".equals(role) ? "jx" : "ps", p.get("userCode"), p.get("acceptor"), p.get("con"),
					p.get("smsType"), null, null);
			return "100";
		});
		s.list("GetSMSInBox_D", p -> page(inbox(st, p.get("studentCode"), "jx", "ps"), p.get("obj"), true));
		s.list("GetSMSOutBox_D", p -> page(outbox(st, p.get("studentCode"), "jx", p.get("SmsType")), p.get("num"), false));
		s.list("GetSMSInInfo", p -> detail(st, p, true, -1));
		s.list("GetSMSInInfoV", p -> detail(st, p, true, VOICE));
		s.list("GetSMSInInfoP", p -> detail(st, p, true, PIC));
		s.list("GetSMSOutInfo", p -> detail(st, p, false, -1));
		s.list("GetSMSOutInfoV", p -> detail(st, p, false, VOICE));
		s.list("GetSMSOutInfoP", p -> detail(st, p, false, PIC));
		s.list("GetVoice", p -> {
			String[] m = st.find("msg", ID, p.get("autoID"));
			return Collections.singletonList(m == null ? "0" : m[VOICE]);
		});
	}

	/**
	 * SendMsgMore_D/DV/DP: smsObject aTop/tTop is home–school (box jx), tTot school affairs (box xw).
	 * Refusal codes are those the sending screen reads: fragment/smsinfo (jx) 101 no recipient,
	 * 102 nothing to send, 104 over 240 characters; fragment/schoolmessage (xw) 103, 105, 102; a
	 * picture send only knows 105 (failed).
	 */
	static String sendMore(Store st, Map<String, String> p, String content, String voice, String pic) {
		boolean xw = "tTot".equals(p.get("smsObject"));
		String refused = refusal(st, p.get("acceptor"), content, voice != null && !voice.isEmpty(), xw);
		if (pic != null && (refused != null || pic.isEmpty())) {
			return "105";
		}
		if (refused != null) {
			return refused;
		}
		add(st, xw ? "xw" : "jx", p.get("userCode"), p.get("acceptor"), content, p.get("smsType"), voice, pic);
		return "100";
	}

	/** The refusal code of a send, or null when it may be stored. */
	static String refusal(Store st, String acceptor, String content, boolean voice, boolean xw) {
		Set<String> users = new LinkedHashSet<>();
		for (String code : acceptor == null ? new String[0] : acceptor.split(";")) {
			users.addAll(Directory.resolve(st, code));
		}
		if (users.isEmpty()) {
			return xw ? "103" : "101";
		}
		if ((content == null || content.isEmpty()) && !voice) {
			return xw ? "105" : "102";
		}
		if (content != null && content.length() > 240) {
			return xw ? "102" : "104";
		}
		return null;
	}

	/** The user codes whose messages code reads: itself and, for a student code, the student's family logins. */
	static Set<String> readers(Store st, String code) {
		Set<String> out = new LinkedHashSet<>();
		out.add(code);
		for (String[] u : st.rows("user", u -> code.equals(u[Directory.STUDENT]))) {
			out.add(u[Directory.CODE]);
		}
		return out;
	}

	/** The messages in the given boxes addressed to code (see readers), newest first. */
	static List<String[]> inbox(Store st, String code, String... boxes) {
		Set<String> readers = readers(st, code);
		return newestFirst(st.rows("msg", m -> in(m[BOX], boxes)
				&& !Collections.disjoint(readers, Arrays.asList(m[TO].split(";")))));
	}

	/** The messages code sent in box, of type (any when null), newest first. */
	static List<String[]> outbox(Store st, String code, String box, String type) {
		return newestFirst(st.rows("msg", m -> m[BOX].equals(box) && m[SENDER].equals(code)
				&& (type == null || m[TYPE].equals(type))));
	}

	/** A list answer from offset (the rows the screen holds): id | title | info | 0 | time; the title is the sender (in) or the recipients (out). */
	static List<String> page(List<String[]> msgs, String offset, boolean in) {
		List<String> rows = new ArrayList<>();
		int from = offset == null || offset.isEmpty() ? 0 : Integer.parseInt(offset);
		for (int i = from; i < msgs.size() && i < from + PAGE; i++) {
			String[] m = msgs.get(i);
			rows.add(m[ID] + "|" + clean(in ? m[SENDER_NAME] : m[TO_NAMES]) + "|" + clean(m[CONTENT]) + "|0|"
					+ m[TIME].substring(0, 16));
		}
		return rows;
	}

	/** opt now | next | last: the message autoID, or the one after or before it in msgs; null at either end. */
	static String[] step(List<String[]> msgs, String autoID, String opt) {
		for (int i = 0; i < msgs.size(); i++) {
			if (msgs.get(i)[ID].equals(autoID)) {
				int j = "next".equals(opt) ? i + 1 : "last".equals(opt) ? i - 1 : i;
				return j >= 0 && j < msgs.size() ? msgs.get(j) : null;
			}
		}
		return null;
	}

	/**
	 * GetSMS(In|Out)Info[V|P](userCode, autoID, opt), paging within the list the message belongs to:
	 * in: id | sender name | content | time | sender code | ComTo (sender t teacher, p parent, s student);
	 * out: id | recipients | content | time; V and P add the voice or picture (or 0).
	 */
	static List<String> detail(Store st, Map<String, String> p, boolean in, int extra) {
		String user = p.get("userCode");
		String[] cur = st.find("msg", ID, p.get("autoID"));
		List<String> rows = new ArrayList<>();
		if (cur == null) {
			return rows;
		}
		String[] m = step(in ? inbox(st, user, family(cur[BOX])) : outbox(st, user, cur[BOX], "jx".equals(cur[BOX])
				? cur[TYPE] : null), cur[ID], p.get("opt"));
		if (m != null) {
			String row = m[ID] + "|" + clean(in ? m[SENDER_NAME] : m[TO_NAMES]) + "|" + clean(m[CONTENT]) + "|" + m[TIME];
			if (in) {
				String[] u = Directory.user(st, m[SENDER]);
				String role = u == null ? "" : u[Directory.ROLE];
				row += "|" + m[SENDER] + "|" + ("3".equals(role) ? "p" : "4".equals(role) ? "s" : "t");
			}
			rows.add(extra < 0 ? row : row + "|" + m[extra]);
		}
		return rows;
	}

	/** The boxes read together with box: school affairs alone, home–school with the parents' messages. */
	static String[] family(String box) {
		return "xw".equals(box) ? new String[] { "xw" } : new String[] { "jx", "ps" };
	}

	private static boolean in(String box, String[] boxes) {
		for (String b : boxes) {
			if (b.equals(box)) {
				return true;
			}
		}
		return false;
	}

	/** Latest time first; among equal times the later stored first. */
	private static List<String[]> newestFirst(List<String[]> msgs) {
		Collections.reverse(msgs);
		msgs.sort(Comparator.comparing((String[] m) -> m[TIME]).reversed());
		return msgs;
	}

	private static String clean(String s) {
		return s.replace('|', '｜');
	}
}
