/*
 * Builds, but does not show, a loading dialog in the loading_dialog style: a rotating image driven
 * by the diglogloading animation, above the given message. The caller shows and dismisses the
 * dialog.
 */
package com.exam.other;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.exam.cloudeducation.R;

/**
 * 加载中对话框: 旋转的图片加一行提示文字
 */
public class AnimtionFragment {

	public static Dialog createLoadingDialog(Context context, String msg) {
		View v = LayoutInflater.from(context).inflate(R.layout.diglog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView loadingImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		// 加载旋转动画
		Animation loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.diglogloading);
		loadingImage.startAnimation(loadingAnimation);
		tipTextView.setText(msg);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		// The dialog_view layout becomes the content and is stretched to fill the dialog window.
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return loadingDialog;
	}
}
