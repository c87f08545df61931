/*
 * Replacement for the school's servers (test and local use only): the ClassSite web methods.
 * The class site (班级网) of each class: article columns and articles, album columns, albums and
 * their photos (classsite.txt). A photo's file arrives by FTP into its album's folder under the
 * served folder; Creatphoto registers it only once the file is there.
 */
package com.exam.stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class ClassSite {
	// wzlm / xclm|id|class code|name
	static final int L_ID = 0, L_CLASS = 1, L_NAME = 2;
	// wz|id|class code|column id|author code|title|content|date|views|image URLs (;) or 0
	static final int W_ID = 0, W_CLASS = 1, W_COLUMN = 2, W_AUTHOR = 3, W_TITLE = 4, W_CONTENT = 5, W_DATE = 6,
			W_VIEWS = 7, W_IMAGES = 8;
	// xc|id|class code|column id|creator code|name|FTP folder|date|views
	static final int X_ID = 0, X_CLASS = 1, X_COLUMN = 2, X_CREATOR = 3, X_NAME = 4, X_FOLDER = 5, X_DATE = 6,
			X_VIEWS = 7;
	// xcphoto|id|album id|caption|path under the served folder
	static final int P_ID = 0, P_ALBUM = 1, P_CAPTION = 2, P_PATH = 3;

	private ClassSite() {
	}

	static void register(SchoolServer s) {
		Store st = s.store;
		st.load("classsite.txt");
		// the pictures the seed names: every user's avatar and the seeded photos
		for (String[] u : st.table("user")) {
			picture(new File(s.files, avatar(u[Directory.CODE])));
		}
		for (String[] p : st.table("xcphoto")) {
			picture(new File(s.files, p[P_PATH]));
		}

		s.list("Getwzlm", p -> columns(st, "wzlm", p.get("classcode")));
		s.list("Getxclm", p -> columns(st, "xclm", p.get("classcode")));
		s.list("GetwzList", p -> {
			List<String> rows = new ArrayList<>();
			for (String[] w : newestFirst(st.rows("wz", w -> w[W_CLASS].equals(p.get("classcode"))))) {
				rows.add(w[W_ID] + "|" + w[W_AUTHOR] + "|" + name(st, w[W_AUTHOR]) + "|" + avatar(w[W_AUTHOR]) + "|"
						+ columnName(st, "wzlm", w[W_COLUMN]) + "|" + w[W_TITLE] + "|" + w[W_CONTENT] + "|"
						+ w[W_DATE] + "|" + w[W_VIEWS]);
			}
			return rows;
		});
		s.string("Getwenzhang", p -> {
			String[] w = st.find("wz", W_ID, p.get("id"));
			if (w == null) {
				return "";
			}
			synchronized (st) {
				w[W_VIEWS] = String.valueOf(Integer.parseInt(w[W_VIEWS]) + 1);
				return w[W_ID] + "|" + columnName(st, "wzlm", w[W_COLUMN]) + "|" + w[W_TITLE] + "|" + w[W_CONTENT]
						+ "|" + w[W_DATE] + "|" + w[W_VIEWS] + ("0".equals(w[W_IMAGES]) ? "" : "|" + w[W_IMAGES]);
			}
		});
		s.string("createwz", p -> {
			String[] column = st.find("wzlm", L_ID, v(p, "columinid"));
			if (column == null || !column[L_CLASS].equals(v(p, "classcode")) || blank(p, "title")
					|| blank(p, "content") || Directory.user(st, v(p, "usercode")) == null) {
				return "101";
			}
			st.add("wz", st.nextId(), column[L_CLASS], column[L_ID], p.get("usercode"), clean(p.get("title")),
					clean(p.get("content")), today(), "0", "0");
			return "100";
		});
		s.string("updatewz", p -> {
			String[] w = st.find("wz", W_ID, v(p, "id"));
			if (w == null || blank(p, "title") || blank(p, "content")) {
				return "101";
			}
			synchronized (st) {
				w[W_TITLE] = clean(p.get("title"));
				w[W_CONTENT] = clean(p.get("content"));
			}
			return "100";
		});
		s.string("deletewz", p -> remove(st, "wz", st.find("wz", W_ID, v(p, "id"))) ? "100" : "101");

		s.list("GetxcList", p -> {
			List<String> rows = new ArrayList<>();
			for (String[] x : newestFirst(st.rows("xc", x -> x[X_CLASS].equals(p.get("classcode"))))) {
				List<String[]> photos = st.rows("xcphoto", f -> f[P_ALBUM].equals(x[X_ID]));
				String cover = photos.isEmpty() ? "0" : photos.get(photos.size() - 1)[P_PATH];
				rows.add(x[X_ID] + "|" + x[X_CREATOR] + "|" + name(st, x[X_CREATOR]) + "|" + avatar(x[X_CREATOR])
						+ "|" + x[X_NAME] + "|" + cover + "|" + x[X_DATE] + "|" + x[X_VIEWS]);
			}
			return rows;
		});
		s.list("Getxclb", p -> {
			List<String> rows = new ArrayList<>();
			for (String[] x : newestFirst(st.rows("xc", x -> x[X_CLASS].equals(p.get("classcode"))))) {
				rows.add(x[X_ID] + "|" + x[X_NAME] + "|" + x[X_FOLDER]);
			}
			return rows;
		});
		s.string("creatxc", p -> {
			String[] column = st.find("xclm", L_ID, v(p, "lmid"));
			if (column == null || !column[L_CLASS].equals(v(p, "classcode")) || blank(p, "xcname")
					|| Directory.user(st, v(p, "usercode")) == null) {
				return "101";
			}
			String id = st.nextId();
			st.add("xc", id, column[L_CLASS], column[L_ID], p.get("usercode"), clean(p.get("xcname")),
					"/photo/" + column[L_CLASS] + "/" + id, today(), "0");
			return "100";
		});
		s.list("GetPhoto", p -> {
			String[] x = st.find("xc", X_ID, v(p, "id"));
			List<String> rows = new ArrayList<>();
			if (x == null) {
				return rows;
			}
			synchronized (st) {
				x[X_VIEWS] = String.valueOf(Integer.parseInt(x[X_VIEWS]) + 1);
			}
			for (String[] f : st.rows("xcphoto", f -> f[P_ALBUM].equals(x[X_ID]))) {
				rows.add(f[P_ID] + "|0|" + f[P_CAPTION] + "|" + f[P_PATH]);
			}
			return rows;
		});
		s.string("Creatphoto", p -> {
			String[] x = st.find("xc", X_ID, v(p, "columinid"));
			String file = x == null ? null : x[X_FOLDER].substring(1) + "/" + v(p, "photourl");
			if (file == null || blank(p, "photoname") || blank(p, "photourl") || !new File(s.files, file).isFile()) {
				return "101";
			}
			st.add("xcphoto", st.nextId(), x[X_ID], clean(p.get("photoname")), file);
			return "100";
		});
		s.string("Deletephoto", p -> {
			String[] f = st.find("xcphoto", P_ID, v(p, "id"));
			if (!remove(st, "xcphoto", f)) {
				return "101";
			}
			new File(s.files, f[P_PATH]).delete();
			return "100";
		});
	}

	private static List<String> columns(Store st, String table, String classCode) {
		List<String> rows = new ArrayList<>();
		for (String[] c : st.rows(table, c -> c[L_CLASS].equals(classCode))) {
			rows.add(c[L_ID] + "|" + c[L_NAME]);
		}
		return rows;
	}

	private static String columnName(Store st, String table, String id) {
		String[] c = st.find(table, L_ID, id);
		return c == null ? id : c[L_NAME];
	}

	private static String name(Store st, String code) {
		String[] u = Directory.user(st, code);
		return u == null ? code : u[Directory.NAME];
	}

	/** A user's avatar, under the served folder. */
	static String avatar(String code) {
		return "/head/" + code + ".jpg";
	}

	private static List<String[]> newestFirst(List<String[]> rows) {
		Collections.reverse(rows);
		return rows;
	}

	private static boolean remove(Store st, String table, String[] row) {
		synchronized (st) {
			return row != null && st.table(table).remove(row);
		}
	}

	private static String v(Map<String, String> p, String key) {
		return p.get(key) == null ? "" : p.get(key);
	}

	private static boolean blank(Map<String, String> p, String key) {
		return v(p, key).trim().isEmpty();
	}

	/** A value stored in a row: '|' would split it. */
	private static String clean(String value) {
		return value.replace('|', '｜');
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** Writes a small JPEG picture (400x300) where the seed names one. */
	private static void picture(File f) {
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(f.getName().hashCode() | 0x404040));
		g.fillRect(0, 0, 400, 300);
		g.dispose();
		f.getParentFile().mkdirs();
		try {
			ImageIO.write(image, "jpg", f);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
