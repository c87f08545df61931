/*
 * Replacement for the school's FTP server (test and local use only): Apache FtpServer on
 * 127.0.0.1 (passive data connections too), its root the folder that SchoolServer serves over
 * HTTP, writable by the user FtpUser (the app's two upload screens send different passwords).
 */
package com.exam.stubserver;

import java.util.Arrays;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authentication;
import org.apache.ftpserver.ftplet.AuthenticationFailedException;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.UsernamePasswordAuthentication;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

final class FtpSide {
	static final String USER = "FtpUser";
	private static FtpServer server;

	private FtpSide() {
	}

	/** Starts FTP into s.files on 127.0.0.1; returns its port, or -1 when not started. */
	static int start(SchoolServer s) {
		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setHomeDirectory(s.files.getAbsolutePath());
		user.setAuthorities(Arrays.<Authority>asList(new WritePermission(), new ConcurrentLoginPermission(0, 0)));

		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		data.setPassiveAddress("127.0.0.1");
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());

		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", listener.createListener());
		factory.setUserManager(new OneUser(user));
		server = factory.createServer();
		try {
			server.start();
		} catch (FtpException e) {
			e.printStackTrace();
			server = null;
			return -1;
		}
		return factory.getListener("default").getPort();
	}

	static void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Knows FtpUser alone, whatever the password. */
	private static final class OneUser implements UserManager {
		private final User user;

		OneUser(User user) {
			this.user = user;
		}

		@Override
		public User authenticate(Authentication auth) throws AuthenticationFailedException {
			if (auth instanceof UsernamePasswordAuthentication
					&& USER.equals(((UsernamePasswordAuthentication) auth).getUsername())) {
				return user;
			}
			throw new AuthenticationFailedException("unknown user");
		}

		@Override
		public User getUserByName(String name) {
			return USER.equals(name) ? user : null;
		}

		@Override
		public String[] getAllUserNames() {
			return new String[] { USER };
		}

		@Override
		public boolean doesExist(String name) {
			return USER.equals(name);
		}

		@Override
		public void delete(String name) {
		}

		@Override
		public void save(User u) {
		}

		@Override
		public String getAdminName() {
			return "admin";
		}

		@Override
		public boolean isAdmin(String name) {
			return false;
		}
	}
}
