/*
 * Replacement for the school's servers (test and local use only): the in-memory store
 * behind SchoolServer. Tables of rows, seeded from the data files under stubs/server/data
 * (one row a line: table|field|field…, '#' starts a comment).
 */
package com.exam.stubserver;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {
	private final Map<String, List<String[]>> tables = new HashMap<>();
	private int lastId = 1000;

	/** Reads one seed file from the class path (stubs/server/data). */
	public synchronized void load(String resource) {
		InputStream in = Store.class.getResourceAsStream("/" + resource);
		if (in == null) {
			throw new IllegalStateException("no seed file " + resource);
		}
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\|", -1);
				String[] row = new String[f.length - 1];
				System.arraycopy(f, 1, row, 0, row.length);
				table(f[0]).add(row);
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized List<String[]> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** The rows of a table that match, in insertion order (a copy). */
	public synchronized List<String[]> rows(String name, Predicate<String[]> match) {
		List<String[]> out = new ArrayList<>();
		for (String[] row : table(name)) {
			if (match.test(row)) {
				out.add(row);
			}
		}
		return out;
	}

	/** The first row whose field i equals value, or null. */
	public synchronized String[] find(String name, int i, String value) {
		for (String[] row : table(name)) {
			if (row.length > i && row[i].equals(value)) {
				return row;
			}
		}
		return null;
	}

	public synchronized String[] add(String name, String... row) {
		table(name).add(row);
		return row;
	}

	public synchronized String nextId() {
		return String.valueOf(++lastId);
	}
}
