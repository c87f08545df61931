/*
 * Replacement for the school's servers (test and local use only): the Reviews web methods.
 */
package com.exam.stubserver;

final class Reviews {
	private Reviews() {
	}

	static void register(SchoolServer s) {
	}
}
