/*
 * Replacement for the school's servers (test and local use only): the Documents web methods.
 * A document follows the chain of approvers of its flow (documents.txt): it waits for the
 * first one, each approval moves it on to the next, the last approval ends it, a rejection
 * stops it.
 */
package com.exam.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class Documents {
	// flow|id|type gg/gr|owner (school or teacher code)|name|approvers (;)
	static final int F_ID = 0, F_TYPE = 1, F_OWNER = 2, F_NAME = 3, F_CHAIN = 4;
	// doc|id|school|author code|author name|title|content|flow id|time|state 等待/完成/终止|step (index of the approver it waits for)
	static final int ID = 0, SCHOOL = 1, AUTHOR = 2, AUTHOR_NAME = 3, TITLE = 4, CONTENT = 5, FLOW = 6, TIME = 7,
			STATE = 8, STEP = 9;
	// check|doc id|approver code|approver name|checkState 0 approve / 1 reject|remark|time
	static final int C_DOC = 0, C_USER = 1, C_NAME = 2, C_STATE = 3, C_REMARK = 4, C_TIME = 5;
	static final String WAITING = "等待", DONE = "完成", STOPPED = "终止";
	private static final int PAGE = 10;

	private Documents() {
	}

	/** Stores a new document waiting for the first approver of its flow; returns its id, or null without such a flow. */
	public static synchronized String add(Store st, String school, String author, String authorName, String title,
			String content, String flow) {
		if (st.find("flow", F_ID, flow) == null) {
			return null;
		}
		return st.add("doc", st.nextId(), school, author, authorName, title, content, flow, now(), WAITING, "0")[ID];
	}

	static void register(SchoolServer s) {
		Store st = s.store;
		st.load("documents.txt");
		s.list("GetDocProcess_D", p -> {
			List<String[]> flows = st.rows("flow", f -> f[F_TYPE].equals(p.get("Type"))
					&& f[F_OWNER].equals("gg".equals(f[F_TYPE]) ? p.get("schoolCode") : p.get("userCode")));
			List<String> rows = new ArrayList<>();
			if (flows.isEmpty() && "0".equals(p.get("obj"))) {
				rows.add("3|暂无可选流程");
			}
			for (String[] f : page(flows, p.get("obj"))) {
				rows.add(f[F_ID] + "|" + f[F_NAME]);
			}
			return rows;
		});
		s.stringList("GetDocLC", p -> {
			List<String> rows = new ArrayList<>();
			String[] f = st.find("flow", F_ID, p.get("dtCode"));
			for (String code : f == null ? new String[0] : f[F_CHAIN].split(";")) {
				rows.add(name(st, code) + "(" + schoolName(st) + ")");
			}
			return rows;
		});
		s.stringList("AddDoc", p -> {
			List<String> rows = new ArrayList<>();
			String id = add(st, p.get("schoolID"), p.get("teacherID"), p.get("teacherName"), p.get("title"),
					p.get("content"), p.get("docCode"));
			if (id != null) {
				rows.add(id);
			}
			return rows;
		});
		s.list("GetMyDocList_D", p -> list(st.rows("doc", d -> d[AUTHOR].equals(p.get("userCode"))), p.get("obj")));
		s.list("GetDocCheckList_D", p -> list(st.rows("doc", d -> WAITING.equals(d[STATE])
				&& p.get("userCode").equals(chain(st, d)[Integer.parseInt(d[STEP])])), p.get("obj")));
		s.list("GetDocInfo", p -> {
			List<String> rows = new ArrayList<>();
			String[] d = st.find("doc", ID, p.get("code"));
			if (d != null) {
				String progress = WAITING.equals(d[STATE])
						? WAITING + name(st, chain(st, d)[Integer.parseInt(d[STEP])]) + "审批" : d[STATE];
				rows.add(d[TITLE] + "|" + progress + "|" + d[TIME] + "|" + d[CONTENT]);
			}
			return rows;
		});
		s.list("GetDocCheckInfo", p -> {
			List<String> rows = new ArrayList<>();
			String[] d = st.find("doc", ID, p.get("code"));
			if (d == null) {
				return rows;
			}
			List<String[]> checks = st.rows("check", c -> c[C_DOC].equals(d[ID]));
			String[] chain = chain(st, d);
			for (int i = 0; i < chain.length; i++) {
				String[] c = i < checks.size() ? checks.get(i) : null;
				String who = c != null ? c[C_NAME] : name(st, chain[i]);
				String state = c != null ? ("0".equals(c[C_STATE]) ? "同意" : "不同意") + "：" + c[C_REMARK]
						: WAITING.equals(d[STATE]) && i == Integer.parseInt(d[STEP]) ? "审批中" : "未审批";
				rows.add(who + "|[" + who + "]" + schoolName(st) + "|" + state + "|" + (c != null ? c[C_TIME] : "0"));
			}
			return rows;
		});
		s.string("CheckDoc", p -> {
			synchronized (Documents.class) {
				String[] d = st.find("doc", ID, p.get("docID"));
				if (d == null || !WAITING.equals(d[STATE])
						|| !p.get("userCode").equals(chain(st, d)[Integer.parseInt(d[STEP])])) {
					return "101";
				}
				boolean approve = "0".equals(p.get("checkState"));
				st.add("check", d[ID], p.get("userCode"), p.get("userName"), approve ? "0" : "1", p.get("remark"), now());
				int next = Integer.parseInt(d[STEP]) + 1;
				d[STEP] = String.valueOf(next);
				d[STATE] = !approve ? STOPPED : next == chain(st, d).length ? DONE : WAITING;
				return "100";
			}
		});
	}

	/** Rows of a document list, newest first: id | [state]title | content | date. */
	private static List<String> list(List<String[]> docs, String obj) {
		List<String> rows = new ArrayList<>();
		List<String[]> newest = new ArrayList<>(docs);
		Collections.reverse(newest);
		for (String[] d : page(newest, obj)) {
			rows.add(d[ID] + "|[" + d[STATE] + "]" + d[TITLE] + "|" + d[CONTENT] + "|" + d[TIME].substring(0, 10));
		}
		return rows;
	}

	private static List<String[]> page(List<String[]> all, String obj) {
		int from = Math.min(all.size(), Integer.parseInt(obj));
		return all.subList(from, Math.min(all.size(), from + PAGE));
	}

	private static String[] chain(Store st, String[] doc) {
		return st.find("flow", F_ID, doc[FLOW])[F_CHAIN].split(";");
	}

	private static String name(Store st, String code) {
		String[] u = Directory.user(st, code);
		return u == null ? code : u[Directory.NAME];
	}

	private static String schoolName(Store st) {
		return st.table("school").get(0)[1];
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
