/*
 * Replacement for the school's servers (test and local use only): the AddressBook web methods.
 */
package com.exam.stubserver;

import java.util.ArrayList;
import java.util.List;

final class AddressBook {
	private AddressBook() {
	}

	static void register(SchoolServer s) {
		Store st = s.store;
		st.load("addressbook.txt");
		/*
		 * GetAddressBookDetail_D(Type, UserRole, ClassCode, obj) → user code | name | mobile | 0 | ComTo,
		 * from offset obj: Type all every teacher; bj the parents of class ClassCode, sfz the parents
		 * (or teachers) of group ClassCode.
		 */
		s.list("GetAddressBookDetail_D", p -> {
			List<String[]> people = new ArrayList<>();
			if ("all".equals(p.get("Type"))) {
				people.addAll(Directory.teachers(st));
			} else if ("bj".equals(p.get("Type")) || "sfz".equals(p.get("Type"))) {
				for (String code : Directory.resolve(st, p.get("ClassCode"))) {
					String[] u = Directory.user(st, code);
					if (u != null && !"4".equals(u[Directory.ROLE])) {
						people.add(u);
					}
				}
			}
			List<String> rows = new ArrayList<>();
			String obj = p.get("obj");
			for (int i = obj == null || obj.isEmpty() ? 0 : Integer.parseInt(obj); i < people.size(); i++) {
				String[] u = people.get(i);
				rows.add(u[Directory.CODE] + "|" + u[Directory.NAME] + "|" + u[Directory.MOBILE] + "|0|"
						+ ("3".equals(u[Directory.ROLE]) ? "p" : "t"));
			}
			return rows;
		});
	}
}
