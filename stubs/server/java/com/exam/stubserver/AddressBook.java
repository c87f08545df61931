/*
 * Replacement for the school's servers (test and local use only): the AddressBook web methods.
 */
package com.exam.stubserver;

final class AddressBook {
	private AddressBook() {
	}

	static void register(SchoolServer s) {
	}
}
