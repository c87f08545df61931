/*
 * Replacement for the school's servers (test and local use only): the ParentMessages web methods.
 */
package com.exam.stubserver;

final class ParentMessages {
	private ParentMessages() {
	}

	static void register(SchoolServer s) {
	}
}
