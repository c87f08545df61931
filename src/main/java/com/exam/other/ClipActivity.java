/*
 * Holds the shared storage locations for the avatar, the upload photo, and received images and
 * voice, all built from the external storage root when the class loads. It also has helpers that
 * launch the system crop, save JPEGs and cut circles. cropPhoto's result comes back with request
 * code 300, and the saving helpers write fixed file names into those directories.
 */
package com.exam.other;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像、上传照片、收到的图片和语音的保存位置,以及裁剪、保存图片的方法
 */
public class ClipActivity {
	private static final String SDPATH = Environment.getExternalStorageDirectory().getPath();
	// 头像目录, head.jpg
	public static String saveDir = SDPATH + "/myhead";
	// 要上传的照片目录, yunshi.jpg (FTP上传的就是这个文件)
	public static String savedir = SDPATH + "/myphoto";
	// 收到的图片
	public static String sendPath = SDPATH + "/myphoto/";
	// 收到的语音
	public static String voicPath = SDPATH + "/myhand/";
	// 拍照头像的文件,拍完后从saveDir/head.jpg裁剪
	public static File mPhotoFilehead = new File(saveDir, "head.jpg");
	// 拍照上传的照片文件
	public static File mPhotoFile = new File(savedir, "photo.jpg");

	/**
	 * 调用系统的裁剪功能,结果由onActivityResult的300返回("data")
	 */
	public static void cropPhoto(Uri uri, Activity activity) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, 300);
	}

	/**
	 * 保存头像到 saveDir/head.jpg
	 */
	public static void setPicToView(Bitmap mBitmap) {
		saveBitmap(mBitmap, saveDir, "head.jpg");
	}

	/**
	 * 保存要上传的照片到 savedir/yunshi.jpg
	 */
	public static void setsendPhotoPicToView(Bitmap mBitmap) {
		saveBitmap(mBitmap, savedir, "yunshi.jpg");
	}

	private static void saveBitmap(Bitmap mBitmap, String dir, String name) {
		File file = new File(dir);
		file.mkdirs();// 创建文件夹
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, name));
			// Quality 100 keeps the highest JPEG quality, and an existing file with the same name
			// is overwritten. Failures are only printed, so callers get no signal.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);// 把数据写入文件
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 把图片裁成圆形
	 */
	public static Bitmap getCircleBitmap(Bitmap bitmap) {
		// Uses the centred square of the source. Example: a 200x100 bitmap gives size 100, left 50
		// and top 0, so the middle 100x100 region is drawn.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// The opaque circle is drawn first, and SRC_IN then keeps bitmap pixels only inside it,
		// leaving the corners transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
				new Rect(0, 0, size, size), paint);
		return output;
	}
}
