/*
 * Replacement for the school's FTP server (test and local use only).
 */
package com.exam.stubserver;

final class FtpSide {
	private FtpSide() {
	}

	/** Starts FTP into s.files on 127.0.0.1; returns its port, or -1 when not started. */
	static int start(SchoolServer s) {
		return -1;
	}

	static void stop() {
	}
}
