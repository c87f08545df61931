/*
 * Scales a bitmap to exactly the given size by drawing the whole source into a new ARGB_8888
 * bitmap with filtering. The aspect ratio is not kept, and the source bitmap is left untouched.
 */
package com.exam.other;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class ImageTools {

	/**
	 * 缩放图片到指定宽高,总是返回一张新的图片(调用者随后回收原图)
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		Bitmap newbmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newbmp);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), paint);
		return newbmp;
	}
}
