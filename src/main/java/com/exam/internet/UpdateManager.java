/*
 * Checks for a newer build and, if the user agrees, downloads and installs it. checkUpdate fetches
 * version.xml through parseXml on the calling thread and compares its version with the installed
 * versionCode. Confirming opens a progress dialog and starts downloadApkThread, which streams the
 * file into the app's external files directory and posts DOWNLOAD and DOWNLOAD_FINISH to mHandler
 * on the main looper. These steps share state: isUpdate fills mHashMap for the thread and
 * installApk, the thread writes progress for the handler, and the cancel button sets cancelUpdate,
 * which the download loop polls.
 */
package com.exam.internet;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.exam.cloudeducation.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 软件更新: 从学校服务器取版本文件 <base>/update/version.xml
 * <update><version>2</version><name>app.apk</name><url>http://.../app.apk</url></update>
 * 服务器上的version大于本地versionCode时提示更新
 */
public class UpdateManager {
	/* 下载中 */
	private static final int DOWNLOAD = 1;
	/* 下载结束 */
	private static final int DOWNLOAD_FINISH = 2;
	/* 连接、读取超时 */
	private static final int TIMEOUT = 5000;

	// 更新服务器地址,与AndroidSoap是同一台服务器
	private static String UPDATE_SERVER = "http://203.0.113.16:82";

	/* 版本文件中的信息: version, name, url */
	private HashMap<String, String> mHashMap;
	/* 下载保存路径 */
	private String mSavePath;
	/* 下载进度 */
	private int progress;
	/* 是否取消下载 */
	private boolean cancelUpdate = false;

	private Context mContext;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	/**
	 * The field is static, so the new base address applies to every later instance.
	 */
	public static void setUpdateServer(String url) {
		UPDATE_SERVER = url;
	}

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				// 设置进度条位置
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				// 安装文件
				installApk();
				break;
			default:
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 检测软件更新
	 */
	public void checkUpdate() {
		if (isUpdate(mContext)) {
			// 显示提示对话框
			showNoticeDialog();
		} else {
			Toast.makeText(mContext, R.string.soft_update_no, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 检查软件是否有更新版本,取不到版本文件就当作没有更新
	 */
	public boolean isUpdate(Context context) {
		int versionCode = getVersionCode(context);
		try {
			mHashMap = parseXml(UPDATE_SERVER + "/update/version.xml");
		} catch (Exception e) {
			e.printStackTrace();
			mHashMap = null;
		}
		// Example: server version "3" with installed versionCode 2 returns true, and "2" returns
		// false. A non-numeric value or a failed fetch also returns false, which checkUpdate
		// reports as no update.
		if (mHashMap != null && mHashMap.get("version") != null) {
			try {
				int serviceCode = Integer.parseInt(mHashMap.get("version").trim());
				return serviceCode > versionCode;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 获取软件版本号
	 */
	private int getVersionCode(Context context) {
		// Stays 0 when the package lookup fails, so any server version of 1 or more then counts as
		// newer.
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 下载并解析版本文件
	 */
	private HashMap<String, String> parseXml(String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		HashMap<String, String> hashMap = new HashMap<String, String>();
		InputStream is = conn.getInputStream();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String name = parser.getName();
					// Only these three tags are kept, and nextText reads each element's text. A
					// repeated tag overwrites the earlier value, and a tag absent from the file
					// leaves its key unmapped, so get returns null.
					if ("version".equals(name) || "name".equals(name) || "url".equals(name)) {
						hashMap.put(name, parser.nextText());
					}
				}
				eventType = parser.next();
			}
		} finally {
			is.close();
			conn.disconnect();
		}
		return hashMap;
	}

	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog() {
		AlertDialog.Builder builder = new Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		// 立即更新
		builder.setPositiveButton(R.string.soft_update_updatebtn, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 显示下载对话框
				showDownloadDialog();
			}
		});
		// 稍后更新
		builder.setNegativeButton(R.string.soft_update_later, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * 显示软件下载对话框
	 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new Builder(mContext);
		builder.setTitle(R.string.soft_updating);
		// 给下载对话框增加进度条
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		// 取消更新
		builder.setNegativeButton(R.string.soft_update_cancel, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Only raises the flag; the download thread notices it before its next read.
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		// 下载文件
		new downloadApkThread().start();
	}

	/**
	 * 下载文件线程,保存到应用的外部文件目录
	 */
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				File dir = mContext.getExternalFilesDir(null);
				mSavePath = dir.getPath();
				HttpURLConnection conn = (HttpURLConnection) new URL(mHashMap.get("url")).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				if (!dir.exists()) {
					dir.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(new File(mSavePath, mHashMap.get("name")));
				int count = 0;
				byte[] buf = new byte[1024];
				try {
					// 写入到文件中,点击取消就停止下载
					while (!cancelUpdate) {
						int numread = is.read(buf);
						// read returns -1 at the end of the stream, and only reaching the end
						// posts DOWNLOAD_FINISH. A cancelled download is therefore never installed
						// and leaves a partial file behind.
						if (numread <= 0) {
							// 下载完成
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						fos.write(buf, 0, numread);
						count += numread;
						// 计算进度条位置
						if (length > 0) {
							// Example: 512000 of 1024000 bytes gives 50. When the server sends no
							// length, getContentLength returns -1 and the bar keeps its last
							// value.
							progress = (int) (((float) count / length) * 100);
						}
						// 更新进度
						mHandler.sendEmptyMessage(DOWNLOAD);
					}
				} finally {
					fos.close();
					is.close();
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 安装下载好的文件
	 */
	private void installApk() {
		File apkfile = new File(mSavePath, mHashMap.get("name"));
		// If the downloaded file is not there, nothing is launched.
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		// Needed because mContext may not be an Activity, and starting an activity from a
		// non-activity context requires a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
