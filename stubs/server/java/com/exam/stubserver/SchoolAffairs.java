/*
 * Replacement for the school's servers (test and local use only): the SchoolAffairs web methods,
 * the school-affairs (校务短信) lists and details over the shared message table's box xw; sending
 * them is SendMsgMore_D/DV/DP with smsObject tTot (Messages).
 */
package com.exam.stubserver;

final class SchoolAffairs {
	private SchoolAffairs() {
	}

	static void register(SchoolServer s) {
		Store st = s.store;
		st.load("schoolaffairs.txt");
		s.list("GetSMSXWInBox_D", p -> Messages.page(Messages.inbox(st, p.get("UserCode"), "xw"), p.get("obj"), true));
		s.list("GetSMSXWOutBox_D", p -> Messages.page(Messages.outbox(st, p.get("UserCode"), "xw", null), p.get("num"),
				false));
		s.list("GetSMSXWInInfo", p -> Messages.detail(st, p, true, -1));
		s.list("GetSMSXWOutInfo", p -> Messages.detail(st, p, false, -1));
	}
}
