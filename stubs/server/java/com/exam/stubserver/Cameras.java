/*
 * Replacement for the school's servers (test and local use only): the Cameras web methods.
 */
package com.exam.stubserver;

final class Cameras {
	private Cameras() {
	}

	static void register(SchoolServer s) {
	}
}
