/*
 * Shows a popup over the photo pager with two actions: one closes the hosting activity, the other
 * asks for confirmation and then deletes the current photo on the server through the SOAP call
 * Deletephoto. The delete runs on a worker thread and reports to mHandler on the main looper. On
 * success, mHandler removes the entry at PhotoShowViewPagerActivity.position from both
 * PhotoShowViewPagerActivity.mImagePath and ClassPhotoActivity.xmlPhoto and refreshes both
 * adapters. Those static lists and that static index are shared state, so they must still describe
 * the same photos when the reply arrives. AlertDialog is a small wrapper that shows a dialog with
 * a custom layout.
 */
package com.exam.classnewwork;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.exam.cloudeducation.R;
import com.exam.internet.AndroidSoap;
import com.exam.other.AnimtionFragment;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class PhotoDialogManager {
	/**
	 * Null until the first PhostoShowPager call, and reset to null only by the touch handler on
	 * the popup's view. The other dismiss calls keep the instance for reuse.
	 */
	public PopupWindow nPopupWindow;
	private Activity mActivity;
	private LayoutInflater layoutInflater;
	private TextView back;
	private TextView backspace;
	public static final int TIME_OUT = 0;
	public static final int SUCCESS = 1;
	public static final int TIME_LIMIT = 10 * 1000;
	private Dialog dialog; 
	private Timer timer;
	public PhotoDialogManager(Activity activity) {
		mActivity = activity;
	}


	/**
	 * When the popup already exists, it is dismissed and shown again with the same view.
	 * setPhotoShow then does not run again, so the listeners keep the postion they captured when
	 * the popup was first built.
	 */
	public void PhostoShowPager(View parent, Activity mActivity,int postion) {
		if (nPopupWindow == null) {
			layoutInflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View view = layoutInflater.inflate(R.layout.dialog_bottom,
					null);
			nPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			setPhotoShow(view,mActivity,postion);
			// 触摸dialog外的区域，会退出dialog
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A touch down anywhere on the popup's root view dismisses it and drops the
					// instance, so the next call inflates a fresh view. The event is consumed only
					// in that case.
					boolean isOut = false;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						nPopupWindow.dismiss();
						nPopupWindow = null;
						isOut = true;
					}
					return isOut;
				}
			});
		} else {
			nPopupWindow.dismiss();
		}
		nPopupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		nPopupWindow.setFocusable(true);
		nPopupWindow.setTouchable(true);
		nPopupWindow.setOutsideTouchable(true);
		nPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		nPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Centred on parent with zero offsets; because both dimensions are MATCH_PARENT, the popup
		// fills the available area.
		nPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

	}

	public void setPhotoShow(View view,final Activity activity, final int postion) {
		back = (TextView) view.findViewById(R.id.id_back);
		backspace = (TextView) view.findViewById(R.id.id_backspace);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses without clearing nPopupWindow, so the next PhostoShowPager call reuses
				// the existing window.
				if (nPopupWindow != null) {
					nPopupWindow.dismiss();
					activity.finish();
				}
			}
		});

		backspace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (nPopupWindow != null) {
					nPopupWindow.dismiss();
					setdelete(activity,postion);

				}

			}
		});

	}

	/**
	 * The dialog appears as soon as it is constructed; the setters below fill in its text and
	 * buttons afterwards.
	 */
	public void setdelete(final Activity activity, final int postion) {
		final AlertDialog ad = new AlertDialog(activity);
		ad.setTitle("温馨提示!");
		ad.setMessage("您确定要删除此照片吗？");
		ad.setPositiveButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ad.dismiss();
				// Column 3 of the row at postion supplies the name appended to the server address.
				File file = new File("http://www.photoserver.example/" +ClassPhotoActivity.xmlPhoto.get(postion)[3]);
				deletePhoto(activity,postion);
				file.delete();
			}
		});
		ad.setNegativeButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});

	}
	//删除已有照片
		public void deletePhoto(final Activity activity,final int postion) {
			// Each call replaces the dialog field, so mHandler cancels only the dialog of the
			// latest delete.
			dialog =AnimtionFragment.createLoadingDialog(activity, "正在删除照片,请稍后...");
			dialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.getMainLooper();
					try {
						Thread.sleep(2000);
						// The id is column 0 of the row at the pager's current static position.
						// This can differ from the postion argument if the user has paged since
						// the popup was built.
						String photoId =ClassPhotoActivity.xmlPhoto.get(PhotoShowViewPagerActivity.position)[0];
						String[] parmKey = { "id"}; 
						String[] parmValue = { photoId};
						Object[] parmClass = { String.class};
						final String xml = new AndroidSoap().RpcSoapString("Deletephoto",
								parmKey, parmClass, parmValue,activity);
						// Two exact error texts are posted after TIME_LIMIT (10 seconds) from a
						// new Timer; every other reply is posted at once.
						if("网络连接异常".equals(xml)){
							timer = new Timer();
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									//如果超时,发送超时信息
									Message timeOutMsg = new Message();
									timeOutMsg.obj = xml;
									timeOutMsg.what = TIME_OUT;
									mHandler.sendMessage(timeOutMsg);
								}
							}, TIME_LIMIT);// 延时发送
						}else if("服务器连接超时,请稍后再试!".equals(xml)){
							timer = new Timer();
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									//如果超时,发送超时信息
									Message timeOutMsg = new Message();
									timeOutMsg.obj = xml;
									timeOutMsg.what = TIME_OUT;
									mHandler.sendMessage(timeOutMsg);
								}
							}, TIME_LIMIT);// 延时发送
						}else{
						Message msg =mHandler.obtainMessage();
						msg.obj =xml;
						mHandler.sendMessage(msg);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}

		/**
		 * Runs on the main looper, and its toasts use the activity given to the constructor, not
		 * the one passed to deletePhoto. On a reply starting with 100, the same index is removed
		 * from both lists before the adapters are notified. Because the pager adapter returns
		 * POSITION_NONE, the pager then rebuilds its pages.
		 */
		private Handler mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				String message = (String) msg.obj;
				if (message.startsWith("100")) {
					dialog.cancel();
					Toast.makeText(mActivity, "删除成功!", Toast.LENGTH_LONG).show();
					PhotoShowViewPagerActivity.mImagePath.remove(PhotoShowViewPagerActivity.position);
					ClassPhotoActivity.xmlPhoto.remove(PhotoShowViewPagerActivity.position);
					PhotoShowViewPagerActivity.imageAdapter.notifyDataSetChanged();
					ClassPhotoActivity.adapter.notifyDataSetChanged();	
				} else if (message.startsWith("101")) {
					dialog.cancel();
					Toast.makeText(mActivity, "删除失败,请检查您的网络!", Toast.LENGTH_LONG)
					.show();
				}else if ("网络链接异常,请稍后再试!".equals(message)) {
					dialog.cancel();
					Toast.makeText(mActivity, "服务器连接超时,请稍后再试!", Toast.LENGTH_LONG)
					.show();
				}else if ("网络链接异常!".equals(message)) {
					dialog.cancel();
					Toast.makeText(mActivity, "网络链接异常!", Toast.LENGTH_LONG)
					.show();
				} else {
					// Replies not matched above leave the loading dialog open.
					super.handleMessage(msg);
				}
			}
		};
	/**
	 * Wraps a platform AlertDialog whose window content is replaced by R.layout.alertdialog. It is
	 * shown from the constructor, so callers only adjust text and listeners.
	 */
	public static class AlertDialog {
		private android.app.AlertDialog ad;
		private Context mContext;
		private TextView titlle;
		private TextView message;
		private TextView enter;
		private TextView iv_canle;

		public AlertDialog(Context context) {
			mContext = context;

			ad = new android.app.AlertDialog.Builder(mContext).create();
			// show() comes before setContentView because the dialog installs its own content on
			// first show. Replacing the window content afterwards keeps the custom layout, and the
			// views looked up below exist only after that.
			ad.show();
			Window window = ad.getWindow();
			window.setContentView(R.layout.alertdialog);
            titlle = (TextView) window.findViewById(R.id.id_titlle);
            message = (TextView) window.findViewById(R.id.id_message);
            enter = (TextView) window.findViewById(R.id.enter_delete);
            iv_canle = (TextView) window.findViewById(R.id.canle_delete);
		}

		public void setTitle(int resId) {
			titlle.setText(resId);
		}

		public void setTitle(String title) {
			titlle.setText(title);

		}

		public void setMessage(int resId) {
			message.setText(resId);

		}

		public void setMessage(String mesage) {
		   message.setText(mesage);

		}

		public void dismiss() {
			ad.dismiss();

		}

		public void setPositiveButton(String string,
				View.OnClickListener onClickListener) {
          // The click listener does not close the dialog by itself; callers call dismiss() in
          // their listener, as setdelete does.
          enter.setText(string);
          enter.setGravity(Gravity.CENTER);
          enter.setTextColor(Color.WHITE);
          enter.setOnClickListener(onClickListener);
		}

		public void setNegativeButton(String string,
				View.OnClickListener onClickListener) {

          iv_canle.setText(string);
          iv_canle.setGravity(Gravity.CENTER);
          iv_canle.setTextColor(Color.WHITE);
          iv_canle.setOnClickListener(onClickListener);

		}

	}


}
