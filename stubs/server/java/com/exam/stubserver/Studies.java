/*
 * Replacement for the school's servers (test and local use only): the Studies web methods.
 */
package com.exam.stubserver;

final class Studies {
	private Studies() {
	}

	static void register(SchoolServer s) {
	}
}
