/*
 * Replacement for the school's servers (test and local use only): the SchoolAffairs web methods.
 */
package com.exam.stubserver;

final class SchoolAffairs {
	private SchoolAffairs() {
	}

	static void register(SchoolServer s) {
	}
}
