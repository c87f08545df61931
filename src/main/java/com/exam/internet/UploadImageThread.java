/*
 * Converts between files and Base64 text. encodeBase64File reads a whole file into memory and
 * encodes it; decoderBase64File decodes the text and writes the bytes to a path.
 */
package com.exam.internet;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 文件与Base64字符串互转(语音、图片随短信一起收发)
 */
public class UploadImageThread {

	/**
	 * 把文件编码成Base64字符串
	 */
	public static String encodeBase64File(String path) throws Exception {
		File file = new File(path);
		FileInputStream inputFile = new FileInputStream(file);
		byte[] buffer = new byte[(int) file.length()];
		try {
			int off = 0;
			// read may return fewer bytes than asked for, so this loops until the buffer is full
			// or the stream ends.
			while (off < buffer.length) {
				int n = inputFile.read(buffer, off, buffer.length - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
		} finally {
			inputFile.close();
		}
		return Base64.encodeToString(buffer, Base64.DEFAULT);
	}

	/**
	 * 把Base64字符串解码后保存成文件,目录不存在时先创建
	 */
	public static void decoderBase64File(String base64Code, String savePath) throws Exception {
		byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
		File file = new File(savePath);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// An existing file at savePath is overwritten.
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(buffer);
		} finally {
			out.close();
		}
	}
}
