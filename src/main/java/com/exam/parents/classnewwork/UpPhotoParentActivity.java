/*
 * Lets a user pick a photo (camera result code 100 or gallery result code 200), shrink it for
 * preview, choose an album column from a drop-down, enter a photo name, and submit it through the
 * SOAP method "Creatphoto". onCreate loads the column list and sets up FTP before it wires the
 * click listeners. The submit call runs on a worker thread, and its reply string goes to mHandler
 * on the main thread, which closes the loading dialog and shows a toast. Static fields hold the
 * shared state: the decoded bitmap, the form text and the column list.
 */
package com.exam.parents.classnewwork;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.exam.activityCollector.MyPopupWindow;
import com.exam.classnewwork.ServersDate;
import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.MessageSN;
import com.exam.other.AnimtionFragment;
import com.exam.other.ClipActivity;
import com.exam.other.DragListUtil;
import com.exam.other.ImageTools;
import com.exam.serveric.ftp.FTPUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 家长端相册界面
 */
public class UpPhotoParentActivity extends Activity implements OnClickListener {
	/**
	 * Last decoded full-size photo. onClick reads a non-null value as proof that a photo was
	 * picked. The reference stays set after the bitmap is recycled, so the check only shows that a
	 * picture was chosen. destoryImage clears it.
	 */
	private static Bitmap btimap;
	private MyPopupWindow myPopupWindow;
	private InputMethodManager manager;
	public static FTPUtils ftpUtils;
	// 进度条
	private Dialog dialog;
	/**
	 * Divisor for both sides of the preview. Example: a 4000x3000 camera file decoded at
	 * inSampleSize 8 is 500x375, and dividing by 5 gives 100x75.
	 */
	public static final int SCALE = 5;
	@ViewInject(R.id.id_ease_common_bg)
	private LinearLayout id_ease_common_bg;
	@ViewInject(R.id.id_ll_ease_common_bg)
	private LinearLayout id_ll_ease_common_bg;
	@ViewInject(R.id.id_tv_end)
	private TextView id_tv_end;
	@ViewInject(R.id.id_iv_addimageview)
	private ImageView id_iv_addimageview;
	@ViewInject(R.id.re_uppic)
	private RelativeLayout re_uppic;
	@ViewInject(R.id.re_upphotoname)
	private RelativeLayout re_upphotoname;
	@ViewInject(R.id.iv_pic)
	private ImageView iv_pic;
	@ViewInject(R.id.iv_columinidxialaanniu)
	public static ImageView iv_columinidxialaanniu;
	@ViewInject(R.id.tv_columinid)
	private TextView tv_columinid;
	@ViewInject(R.id.tv_titllecontent)
	public static EditText tv_titllecontent;
	/**
	 * These static fields are shared with other classes, for example the drop-down helper, and
	 * they outlive any one instance of this activity.
	 */
	public static String classListPhotolanmuID;
	public static String PicName;
	public static String photoname;
	public static String classcode;
	public static String belongclass; // 班级号
	public static String clounmID;
	public static List<String[]> photolanmuList;
	/**
	 * Login info is read once, when the class is initialized, and it decides the role-based
	 * navigation and which classes are queried.
	 */
	public static LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	/**
	 * Delay before a network-error reply is posted to mHandler. The loading dialog stays up for
	 * that time.
	 */
	public static final int TIME_LIMIT = 10000; // 10秒
	private MyButton ib_up;
	public static final int SUCCESS = 1;
	public static final int TIME_OUT = 0; // 消息表示超时
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_upphotoparent);
		// Relaxes StrictMode for the main thread, which blocks in getPhotoLanMu while it waits on
		// its worker threads.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// Must run before getPhotoLanMu and setlistener use any view field, or the @ViewInject
		// fields are still null.
		ViewUtils.inject(this);
		manager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 获取相册栏目
		getPhotoLanMu();
		// 初始化FTP
		InitFTPServerSetting();
		// 弹出框
		myPopupWindow = new MyPopupWindow(this);
		// 按钮点击处理
		ib_up = new MyButton(this);

		setlistener();
	}

	// 点击空白 收起键盘
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On touch-down that reaches the activity, hides the keyboard only when a focused view
		// with a window token exists, so the call never gets a null token.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			if (UpPhotoParentActivity.this.getCurrentFocus() != null)
				if (UpPhotoParentActivity.this.getCurrentFocus()
						.getWindowToken() != null) {
					manager.hideSoftInputFromWindow(UpPhotoParentActivity.this
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
		return super.onTouchEvent(event);
	}

	// 初始化FTP
	public void InitFTPServerSetting() {
		// Uses the shared FTPUtils instance, set up with its own host and port and a fixed
		// account.
		ftpUtils = FTPUtils.getInstance();
		// 服务器
		ftpUtils.initFTPSetting(FTPUtils.host, FTPUtils.port, "FtpUser", "YOUR_FTP_PASSWORD");
	}

	// 设置监听事件
	public void setlistener() {
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		id_tv_end.setOnClickListener(this);
		id_iv_addimageview.setOnClickListener(this);
		iv_columinidxialaanniu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both fields are read before the switch so every branch sees the current text: the chosen
		// column label and the trimmed photo name.
		photoname = tv_columinid.getText().toString();
		PicName = tv_titllecontent.getText().toString().trim();
		switch (v.getId()) {
		case R.id.id_ease_common_bg:
			finish();
			break;
		case R.id.id_ll_ease_common_bg:
			// Roles 1 and 2 go to TeacherActivity and every other role goes to ParentsActivity.
			// Both paths finish this screen.
			if (lm.get_userRole() == 2 || lm.get_userRole() == 1) {
				Intent i = new Intent(UpPhotoParentActivity.this,
						TeacherActivity.class);
				startActivity(i);
				finish();
			} else {
				Intent intent = new Intent(UpPhotoParentActivity.this,
						ParentsActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.id_tv_end:
			// Checks run in order: both texts non-empty, then a photo present, then
			// MyButton.checkPress(SUCCESS). The first check that fails shows its toast and stops
			// the submit.
			if (!TextUtils.isEmpty(photoname) && !TextUtils.isEmpty(PicName)) {
				if (btimap == null) {
					Toast.makeText(UpPhotoParentActivity.this, "请添加您要上传的照片!",
							Toast.LENGTH_SHORT).show();
					break;
				}
				if (!MyButton.checkPress(SUCCESS)) {
					Toast.makeText(UpPhotoParentActivity.this, "请先点击上传!",
							Toast.LENGTH_SHORT).show();
					break;
				}
				sendUpPhoto(mHandler);
			} else {
				Toast.makeText(UpPhotoParentActivity.this, "请将相册栏目和照片名填写完整!",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_columinidxialaanniu:
			// 下拉框
			DragListUtil.dragClassPhotolanmuParent(this, tv_columinid,
					tv_columinid, getlanmuListPhoto());
			break;
		case R.id.id_iv_addimageview:
			// 添加照片
			myPopupWindow.showPopupWindow();
			break;
		}
	}

	// 提交照片信息
	private void sendUpPhoto(final Handler handler) {
		// The dialog stays open until mHandler cancels it on a recognized reply.
		dialog = AnimtionFragment.createLoadingDialog(this, "正在上传照片,请稍后...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.getMainLooper();
				try {
					// Waits two seconds before the SOAP call. Being interrupted skips the call,
					// and no message reaches the handler.
					Thread.sleep(2000);
					String[] parmKey = { "columinid", "photoname", "photourl" };
					// Values line up by index with parmKey and parmClass. photourl is
					// FTPUtils.time with ".jpg" appended.
					String[] parmValue = { clounmID, PicName,
							FTPUtils.time + ".jpg" };
					Object[] parmClass = { String.class, String.class,
							String.class };
					String mUp = new AndroidSoap().RpcSoapString("Creatphoto",
							parmKey, parmClass, parmValue,
							UpPhotoParentActivity.this);
					// The two listed error strings are delivered only after TIME_LIMIT through a
					// Timer. Any other reply is sent at once.
					if ("网络连接异常".equals(mUp)) {// 如果网络连接异常
						timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								Message timeOutMsg = new Message();
								timeOutMsg.obj = mUp;
								timeOutMsg.what = TIME_OUT;
								mHandler.sendMessage(timeOutMsg);
							}
						}, TIME_LIMIT);
					} else if ("网络链接异常,请稍后再试!".equals(mUp)) {
						timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								Message timeOutMsg = new Message();
								timeOutMsg.obj = mUp;
								timeOutMsg.what = TIME_OUT;
								mHandler.sendMessage(timeOutMsg);
							}
						}, TIME_LIMIT);
					} else {
						// obtainMessage leaves what at 0, the same value as TIME_OUT. The handler
						// decides only by the text in obj.
						Message msg = mHandler.obtainMessage();
						msg.obj = mUp;
						mHandler.sendMessage(msg);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 100 (camera) and 200 (gallery) must match those used when the picker is started.
		if (requestCode == 100 && resultCode == RESULT_OK) {// 相机
			// The camera path reads the file ClipActivity stored. It decodes at 1/8 per side and
			// then divides by SCALE, so each side ends near 1/40 of the original.
			if (ClipActivity.mPhotoFile != null
					&& ClipActivity.mPhotoFile.exists()) {
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				bitmapOptions.inSampleSize = 8;
				btimap = BitmapFactory.decodeFile(
						ClipActivity.mPhotoFile.getPath(), bitmapOptions);
				if (btimap != null) {
					Bitmap newBitmap = ImageTools.zoomBitmap(btimap, btimap
							.getWidth() / SCALE, btimap.getHeight() / SCALE); // 缩放比例
					// The full-size decode is recycled once the scaled copy exists. Only the copy
					// is shown and handed to ClipActivity.
					btimap.recycle(); // 防止内存泄漏
					ClipActivity.setsendPhotoPicToView(newBitmap);
					iv_pic.setImageBitmap(newBitmap);
					re_uppic.setVisibility(View.VISIBLE);
					re_upphotoname.setVisibility(View.VISIBLE);
				}
			}
		}
		// The gallery path decodes at full resolution, so only the SCALE divisor applies: a
		// 1000x800 image becomes 200x160. Read errors are only printed, and the preview stays
		// hidden.
		if (requestCode == 200 && resultCode == RESULT_OK && data != null) {// 相册
			ContentResolver resolver = getContentResolver();
			Uri selectedImage = data.getData();
			try {
				btimap = MediaStore.Images.Media.getBitmap(resolver,
						selectedImage);
				if (btimap != null) {
					Bitmap bitmap = ImageTools.zoomBitmap(btimap, btimap
							.getWidth() / SCALE, btimap.getHeight() / SCALE); // 缩放比例
					btimap.recycle(); // 防止内存泄漏
					ClipActivity.setsendPhotoPicToView(bitmap);
					iv_pic.setImageBitmap(bitmap);
					re_uppic.setVisibility(View.VISIBLE);
					re_upphotoname.setVisibility(View.VISIBLE);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the static bitmap before the activity is torn down.
		destoryImage();
		super.onDestroy();
	}

	// 消毁图片
	public static void destoryImage() {
		// The null check and reset make repeat calls do nothing.
		if (btimap != null) {
			btimap.recycle(); // 防止内存泄漏
			btimap = null;
		}
	}

	// 获取栏目信息
	private List<String[]> getlanmuListPhoto() {
		return UpPhotoParentActivity.photolanmuList;
	}

	// 获取相册栏目信息
	public void getPhotoLanMu() {
		// For each class, the first element of its array is sent as classcode to "Getxclb", and
		// join blocks until the result arrives. Every pass overwrites photolanmuList, so it ends
		// as the list for the last class. An empty class list leaves the list unchanged.
		for (String[] classInfo : lm.get_ClassList()) {
			String[] parmKey = { "classcode" };
			String[] classParm = { classInfo[0] };
			Object[] parmClass = { String.class };
			ServersDate serdata = new ServersDate("Getxclb", this, parmKey,
					classParm, parmClass);
			serdata.start();
			try {
				serdata.join();
				photolanmuList = ServersDate.getPhotoName();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Bound to the main looper so dialog and toast calls run on the UI thread. A reply starting
	 * with "100" counts as success and one starting with "101" as failure. Unmatched text goes to
	 * super and leaves the dialog open.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			String message = (String) msg.obj;
			if (message.startsWith("100")) {
				dialog.cancel();
				Toast.makeText(UpPhotoParentActivity.this, "照片上传成功!",
						Toast.LENGTH_SHORT).show();
			} else if (message.startsWith("101")) {
				dialog.cancel();
				Toast.makeText(UpPhotoParentActivity.this, "上传失败,请检查您的网络!",
						Toast.LENGTH_LONG).show();
			} else if ("网络链接异常,请稍后再试!".equals(message)) {
				dialog.cancel();
				Toast.makeText(UpPhotoParentActivity.this, "网络链接异常,请稍后再试!",
						Toast.LENGTH_LONG).show();
			} else if ("网络链接异常!".equals(message)) {
				dialog.cancel();
				Toast.makeText(UpPhotoParentActivity.this, "网络链接异常!",
						Toast.LENGTH_LONG).show();
			} else {
				super.handleMessage(msg);
			}
		};
	};
}
