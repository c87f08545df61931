/*
 * Replacement for the school's servers (test and local use only): the ClassSite web methods.
 */
package com.exam.stubserver;

final class ClassSite {
	private ClassSite() {
	}

	static void register(SchoolServer s) {
	}
}
