/*
 * Picasso transformation that crops each bitmap to a circle with ClipActivity.getCircleBitmap.
 */
package com.exam.other;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso加载头像时裁成圆形
 */
public class CircleTransform implements Transformation {

	@Override
	public Bitmap transform(Bitmap source) {
		Bitmap result = ClipActivity.getCircleBitmap(source);
		// Picasso requires the source to be recycled whenever a new bitmap is returned.
		if (result != source) {
			source.recycle();
		}
		return result;
	}

	@Override
	public String key() {
		// A fixed key lets Picasso cache circle results separately from plain ones.
		return "circle";
	}
}
