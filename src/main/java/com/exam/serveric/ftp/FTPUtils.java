/*
 * Uploads a local file to an FTP server through a single shared FTPClient, held by a singleton
 * that is created on first use. initFTPSetting connects and logs in, and it also stores the
 * credentials so that uploadFile can reconnect with them when the client is not connected. Because
 * of this, initFTPSetting must have been called once before uploadFile can connect on its own.
 * uploadFile then uses getcreat to create and enter the folder path taken from a photo screen,
 * chosen by the login role. It stores the file, renames it to a timestamp and closes the session.
 */
package com.exam.serveric.ftp;

import android.annotation.SuppressLint;

import com.exam.classnewwork.UpPhotoActivity;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.MessageSN;
import com.exam.parents.classnewwork.UpPhotoParentActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FTPUtils {
	public static String FileName;
	/**
	 * Set by uploadFile to the yyyyMMddHHmmss stamp used for the stored name. Being static, it
	 * holds the name of the latest upload for the whole process.
	 */
	public static String time;
	/** ftp服务器地址和端口, 上传照片的界面用它们初始化 */
	public static String host = "203.0.113.16";
	public static int port = 22;

	/**
	 * Only changes this static pair; instances keep the FTPUrl and FTPPort last passed to
	 * initFTPSetting.
	 */
	public static void setFtpServer(String host, int port) {
		FTPUtils.host = host;
		FTPUtils.port = port;
	}

	private FTPUtils() {
		ftpClient = new FTPClient();
	}

	private static FTPUtils ftpUtilsInstance = null;
	/**
	 * FTP客户端
	 */
	private FTPClient ftpClient = null;
	/**
	 * ftp服务器地址
	 */
	private String FTPUrl;
	/**
	 * ftp连接端口号
	 */
	private int FTPPort;
	/**
	 * 用户名
	 */
	private String UserName;
	/**
	 * 密码
	 */
	private String PassWard;

	/**
	 * Creates the instance on the first call, and every later call returns that same object, so
	 * all callers share one FTPClient and its connection state.
	 */
	public static FTPUtils getInstance() {
		if (ftpUtilsInstance == null) {
			ftpUtilsInstance = new FTPUtils();
		}
		return ftpUtilsInstance;
	}

	/**
	 * uploadFile reads the login again, so getcreat uses the role of the user who uploads.
	 */
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();

	/***
	 * 初始化ftp服务器
	 * 
	 * @param url
	 * @param port
	 * @param userName
	 * @param passWard
	 * @return true 登陆成功 false 登陆失败
	 */
	public boolean initFTPSetting(String url, int port, String userName,
			String passWard) {
		boolean success = false;
		// The credentials are stored before connecting, so even a failed attempt leaves them for
		// uploadFile's reconnect.
		this.FTPUrl = url;
		this.FTPPort = port;
		this.UserName = userName;
		this.PassWard = passWard;
		try {
			int reply;
			// Set before connect so that path and file names on the control channel are sent as
			// UTF-8.
			ftpClient.setControlEncoding("UTF-8");
			ftpClient.connect(url, port);
			// 登录
			ftpClient.login(userName, passWard);

			// The boolean from login is ignored; success is judged by the last reply code. Any 2xx
			// code such as 230 passes, while a code such as 530 disconnects and returns false.
			reply = ftpClient.getReplyCode();
			if (!FTPReply.isPositiveCompletion(reply)) {
				ftpClient.disconnect();
				return success;
			}

			success = true;
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return success;
	}

	/***
	 * 上传文件
	 * 
	 * @param filePath
	 *            上传文件路径
	 * @param fileName
	 *            上传到服务器名称
	 * @return 上传并改名成功返回 true
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean uploadFile(String filePath, String fileName,
			String belongclass, String colunmid, String picname) {
		boolean success = false;
		lm = MessageSN.getLoginInfo();
		// An open connection is reused; otherwise it reconnects with the fields from the last
		// initFTPSetting call. Since the end of this method disconnects, each later upload
		// reconnects.
		if (ftpClient.isConnected()
				|| initFTPSetting(FTPUrl, FTPPort, UserName, PassWard)) {
			try {
				// Roles 1 and 2 take the folder path from UpPhotoActivity, and every other role
				// takes it from UpPhotoParentActivity.
				if (lm.get_userRole() == 2 || lm.get_userRole() == 1) {
					teacherFolders = UpPhotoActivity.classListPhotolanmuID.split("\\/");
				} else {
					parentFolders = UpPhotoParentActivity.classListPhotolanmuID
							.split("\\/");
				}
				// Must run before storeFile, because it leaves the working directory at the
				// deepest folder, which is where the file is stored.
				getcreat(ftpClient);
				ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
				ftpClient.setBufferSize(1024);
				// Binary mode keeps image bytes unchanged, and passive mode is set before the data
				// transfer that storeFile opens.
				ftpClient.enterLocalPassiveMode();
				FileInputStream fileInputStream = new FileInputStream(filePath);
				success = ftpClient.storeFile(fileName, fileInputStream);
				SimpleDateFormat dateformat = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				Date date = new Date(System.currentTimeMillis()); // 获取当前时间
				time = dateformat.format(date);
				// The && skips the rename when the store failed. The stamp has second resolution,
				// so two uploads in the same second get the same target name.
				success = success && ftpClient.rename(fileName, time + ".jpg");
				fileInputStream.close();
				ftpClient.logout();
				ftpClient.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return success;
	}

	private String[] teacherFolders;
	private String[] parentFolders;

	/**
	 * Builds absolute paths one level at a time, starting at index 1 because a path such as "/a/b"
	 * splits into "", "a", "b". It creates and enters "/a/" and then "/a/b/". The result of
	 * makeDirectory is ignored, so a folder that already exists does not stop the walk.
	 */
	public void getcreat(FTPClient ftpClient) {
		String temp = "/";
		if (lm.get_userRole() == 2 || lm.get_userRole() == 1) {
			teacherFolders = UpPhotoActivity.classListPhotolanmuID.split("\\/");
			for (int i = 1; i < teacherFolders.length; i++) {
				temp += teacherFolders[i] + "/";
				try {
					ftpClient.makeDirectory(temp);
					ftpClient.changeWorkingDirectory(temp);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			parentFolders = UpPhotoParentActivity.classListPhotolanmuID.split("\\/");
			for (int i = 1; i < parentFolders.length; i++) {
				temp += parentFolders[i] + "/";
				try {
					ftpClient.makeDirectory(temp);
					ftpClient.changeWorkingDirectory(temp);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

	}
}
