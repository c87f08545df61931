/*
 * Replacement for the school's servers (test and local use only): the ParentMessages web methods,
 * the 家校互动 of parents and students over the shared message table (Messages): what they send to
 * teachers goes to box ps, which the teachers read in GetSMSInBox_D; their inbox is what teachers
 * sent to the child (directly, through the class or a group), by type.
 */
package com.exam.stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class ParentMessages {
	private ParentMessages() {
	}

	static void register(SchoolServer s) {
		Store st = s.store;
		st.load("parentmessages.txt");
		// the teachers of the classes of the parent (p) or student (s) asking
		s.list("GetTeacherInfoListPandS", p -> {
			String[] u = Directory.user(st, p.get("UserCode"));
			List<String> rows = new ArrayList<>();
			if (u != null) {
				List<String> classes = Arrays.asList(u[Directory.CLASSES].split(","));
				for (String[] t : Directory.teachers(st)) {
					if (!Collections.disjoint(classes, Arrays.asList(t[Directory.CLASSES].split(",")))) {
						rows.add(t[Directory.CODE] + "|" + t[Directory.NAME] + "|" + t[Directory.MOBILE]);
					}
				}
			}
			return rows;
		});
		s.string("SendMsgPandS", p -> send(st, p, null));
		s.string("SendMsgPandSV", p -> send(st, p, p.get("voice")));
		// obj all, or the sms type 1 notice, 4 homework, 2 comments, 6 prompt
		s.list("GetSMSPandSInBox_D", p -> {
			String type = p.get("obj");
			List<String[]> in = Messages.inbox(st, p.get("studentCode"), Messages.family("ps"));
			in.removeIf(m -> !"all".equals(type) && !m[Messages.TYPE].equals(type));
			return Messages.page(in, p.get("num"), true);
		});
		s.list("GetSMSPandSOutBox_D", p -> Messages.page(Messages.outbox(st, p.get("UserCode"), "ps", null),
				p.get("num"), false));
	}

	/** Stores a message to teachers in box ps; refusals as Messages.refusal (the screen reads only 100). */
	private static String send(Store st, Map<String, String> p, String voice) {
		String refused = Messages.refusal(st, p.get("acceptor"), p.get("con"), voice != null && !voice.isEmpty(), false);
		if (refused != null) {
			return refused;
		}
		Messages.add(st, "ps", p.get("userCode"), p.get("acceptor"), p.get("con"), p.get("smsType"), voice, null);
		return "100";
	}
}
