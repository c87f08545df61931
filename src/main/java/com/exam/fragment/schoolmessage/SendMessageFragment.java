/*
 * Composes and sends an in-app school message from three inputs: recipients picked in
 * SmsChosesObjectActivity, text capped at 240 characters, and either a voice recording or a
 * cropped photo. onActivityResult fills the recipient codes (UserCode) and the photo (bm), and the
 * recorder button's callback fills recorder. The release button goes to sendmessageMSN, which
 * calls the SOAP method SendMsgMore_D or SendMsgMore_DV. The send-picture button goes to
 * sendPhoto, which calls SendMsgMore_DP. Each send method shows the shared ProgressDialog, runs
 * the call on a worker thread and posts the reply string to a main-looper handler, which dismisses
 * the dialog and shows a toast.
 */
package com.exam.fragment.schoolmessage;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.MessageSN;
import com.exam.internet.UploadImageThread;
import com.exam.other.ClipActivity;
import com.exam.other.DensityUtil;
import com.exam.other.Recorder;
import com.exam.teacher.activity.PhotoActivity;
import com.exam.teacher.activity.SmsChosesObjectActivity;
import com.imooc.recorder.view.AudioManager;
import com.imooc.recorder.view.AudioRecorderButton;
import com.imooc.recorder.view.MediaManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @func 发送站内信
 */
@SuppressLint("SdCardPath")
public class SendMessageFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Read from the hosting activity's intent in onCreateView, together with its sendType extra.
	 */
	private Intent _intent;
	private String _sendType;
	private LinearLayout id_ease_common_bg,id_ll_ease_common_bg;
	/**
	 * onActivityResult routes results by these codes. Camera and gallery results are passed to
	 * cropPhoto, and the cropped bitmap comes back under CODE_RESULT_REQUEST.
	 */
	public final static int CODE_CAMERA_REQUEST = 0xa0;// 请求码，用相机程序获得相机拍下的照片
	public final static int CODE_GALLERY_REQUEST = 0xa1;// 请求码，用图库程序选择图片
	public final static int CODE_RESULT_REQUEST = 0xa2;// 截图完毕后返回码
	private LayoutInflater mLayoutInflater;
	/**
	 * Built lazily by showPopupWindow. A down touch on its content view dismisses it and sets this
	 * to null, so the next show inflates it again.
	 */
	private PopupWindow mPopupWindow;
	public static final int TAKE_PICTURE = 0;// 照相
	/**
	 * Filled from the picker's "arrayList" extra in onActivityResult.
	 */
	private ArrayList<String[]> list;
	/**
	 * Login data read once when the fragment object is built. It supplies the school code, user
	 * code, role and the names used in the signature suffix of every send.
	 */
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	public static String path = "";
	public static String smstypeID = "";
	private ImageView iv_add_photo, sendtable;
	/**
	 * mPath plus TEMP_PHOTO_FILE_NAME is the file that deletDir removes. PhotoPath is the camera
	 * output file at the external storage root, the same file that the camera intent writes and
	 * PathdeletDir removes.
	 */
	public static String mPath = "/sdcard/myphoto/";
	public static String TEMP_PHOTO_FILE_NAME = "yunshi.jpg";// 临时文件名
	public static String PhotoPath = Environment.getExternalStorageDirectory() + "/yunshi.jpg";// 获取照片路径
	/**
	 * Used as msg.what. Both handlers branch only on msg.obj, so this value does not change how a
	 * reply is handled.
	 */
	public static final int SUCCESS = 1;// 上传成功
	public static final int TIME_OUT = 0;//超时
	/**
	 * Delay in milliseconds before the two client-side failure strings are delivered to a handler.
	 */
	public static final int TIME_LIMIT = 10000;//超时时间，10S
	public Thread thread;
	private RelativeLayout re_screen;
	private ImageView iv_added;
	private TextView input_edittext;// 发送对象
	private ScrollView iv_scrollview;
	private EditText tv_inputcontent;// 发送内容
	private ImageView iv_vodie,enter_release,enter_return;// 声音
	/**
	 * Written in onActivityResult and again in sendPhoto, which encodes bm just before sending.
	 */
	String picBase64;//图片转化成字符啊
	/**
	 * Semicolon-terminated list of recipient codes, such as "A;B;", sent as the "acceptor"
	 * parameter. It stays null until the picker returns a selection.
	 */
	private String UserCode;// 收信人编号集合
	private String UserName;// 收信人姓名集合
	// 语音按钮
	private AudioRecorderButton mAudiButton;
	/**
	 * Base64 of the file at AudioManager.mCurrentFilePath, filled by sendmessageMSN just before a
	 * voice send.
	 */
	private String voiceBase64;
	/**
	 * The cropped photo. When it is non-null, onClick refuses to combine it with text or voice.
	 */
	private Bitmap bm;//图片
	/**
	 * Set by the record-finish callback and cleared after a successful text or voice send. Whether
	 * it is null decides which SOAP method sendmessageMSN calls.
	 */
	private Recorder recorder;// 录音实体
	/**
	 * Replaced each time a delayed failure message is scheduled.
	 */
	public Timer timer;//计时器
	/**
	 * Created by each send method before its worker starts. Every branch of both handlers
	 * dismisses it.
	 */
	private ProgressDialog dialog;
	/**
	 * Runs on the main thread, so it can touch the dialog and the views. It receives sendPhoto's
	 * raw SendMsgMore_DP reply, or one of the two failure strings after the 10 s delay.
	 */
	private Handler sendPic = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			String xml = (String) msg.obj;
			// Only a "100" prefix counts as success. It removes both temporary photo paths and
			// closes the activity. Here 103 means send timeout and 105, like any other reply,
			// failure, unlike in syncOperateDataHandler.
			if (xml.startsWith("100")) {
				dialog.dismiss();
				Toast.makeText(getActivity(), "信息发送成功!", Toast.LENGTH_LONG).show();
				// Each delete method resets the photo button to its placeholder and hides the
				// send-picture button, but only if its file existed.
				PathdeletDir();
				deletDir();
				getActivity().finish();
			} else if ("服务器连接超时,请稍后再试!".equals(xml)) {
				dialog.dismiss();
				Toast.makeText(getActivity(), "服务器连接超时,请稍后再试!", Toast.LENGTH_LONG).show();
			} else if ("网络链接异常!".equals(xml)) {
				dialog.dismiss();
				Toast.makeText(getActivity(), "网络链接异常!", Toast.LENGTH_LONG).show();
			} else {
				if (xml.startsWith("103")) {
					dialog.dismiss();
					Toast.makeText(getActivity(), "发送超时,请稍后再试!", Toast.LENGTH_LONG).show();
				} else {// 105 及其他回复
					dialog.dismiss();
					Toast.makeText(getActivity(), "信息发送失败,请检查网络是否异常!", Toast.LENGTH_LONG).show();
				}
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * Receives real server replies as well as codes that sendmessageMSN makes itself: "103" for no
	 * recipient, "105" for nothing to send, "102" when the signed text is over 240 characters, and
	 * "104" for any exception in the worker. A server reply with the same prefix gets the same
	 * toast.
	 */
	private final Handler syncOperateDataHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			String xml = (String) msg.obj;
			if (xml.startsWith("100")) {// 发送成功
				dialog.dismiss();
				// With recorder cleared, the next send without a new recording takes the text-only
				// path, and the play button asks for a recording first.
				recorder = null;
				Toast.makeText(getActivity(), "信息发送成功!", Toast.LENGTH_SHORT).show();
			} else if ("服务器连接超时,请稍后再试!".equals(xml)) {
				dialog.dismiss();
				Toast.makeText(getActivity(), "服务器连接超时,请稍后再试!", Toast.LENGTH_LONG).show();
				return;
			} else if ("网络链接异常!".equals(xml)) {
				dialog.dismiss();
				Toast.makeText(getActivity(), "网络链接异常!", Toast.LENGTH_LONG).show();
				return;
			} else if (xml.startsWith("102")) {
				dialog.dismiss();
				Toast.makeText(getActivity(), "您输入的字数和字符已经达到了240个,请分开输入发送!", Toast.LENGTH_SHORT).show();
			} else if (xml.startsWith("103")) {
				dialog.dismiss();
				Toast.makeText(getActivity(), "请选择发送对象!", Toast.LENGTH_SHORT).show();
			} else if (xml.startsWith("104")) {
				dialog.dismiss();
				Toast.makeText(getActivity(), "发送超时,请稍后再试!", Toast.LENGTH_LONG).show();
			} else if (xml.startsWith("105")) {
				dialog.dismiss();
				Toast.makeText(getActivity(), "语音和内容不能同时为空!", Toast.LENGTH_LONG).show();
			} else {
				dialog.dismiss();
				Toast.makeText(getActivity(), "信息发送失败,请检查网络是否异常!", Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		View view = inflater.inflate(R.layout.fragment_school_sendmessage, container, false);
		_intent = getActivity().getIntent();
		_sendType = _intent.getStringExtra("sendType");
		id_ease_common_bg = (LinearLayout) view.findViewById(R.id.id_ease_common_bg);
		id_ll_ease_common_bg = (LinearLayout) view.findViewById(R.id.id_ll_ease_common_bg);
		iv_added = (ImageView) view.findViewById(R.id.iv_added);//添加收件人
		enter_release = (ImageView) view.findViewById(R.id.enter_release);//发布
		enter_return = (ImageView) view.findViewById(R.id.enter_return);//重写
		input_edittext = (TextView) view.findViewById(R.id.input_edittext);//发送对象
		tv_inputcontent = (EditText) view.findViewById(R.id.tv_inputcontent);// 发送内容
		iv_vodie = (ImageView) view.findViewById(R.id.iv_vodie1);// 播放录音
		iv_add_photo = (ImageView) view.findViewById(R.id.iv_add_photo);//照相
		sendtable = (ImageView) view.findViewById(R.id.ll_sendtable);//发送信息
		re_screen = (RelativeLayout) view.findViewById(R.id.re_screen);
		iv_scrollview = (ScrollView) view.findViewById(R.id.iv_scrollview);
		// Kept so that showPopupWindow can inflate the photo-source menu later.
		mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 给监听函数负值
		setlisters();
		// 语音监听
		mAudiButton = (AudioRecorderButton) view.findViewById(R.id.vodie);// 语音按钮
		mAudiButton.setAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener() {
			@Override
			public void onFinish(float seconds, String filePath) {
				// Each finished recording replaces the previous one. The play button uses this
				// file path.
				recorder = new Recorder(seconds, filePath);
			}
		});
		// 限制最多只能输入240个字或字符
		tv_inputcontent.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int editStart;
			private int editEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Keeps a reference to the sequence passed in, and afterTextChanged checks its
				// length against 240.
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = tv_inputcontent.getSelectionStart();
				editEnd = tv_inputcontent.getSelectionEnd();
				// Past 240 characters, what is over the limit before the cursor is removed (one
				// typed, or the end of a paste). With the cursor at 241, the range [240, 241) goes.
				// setText fires this watcher again, and at 240 the check no longer trips.
				if (temp.length() > 240) {
					Toast.makeText(getActivity(), "您输入的字数和字符已经达到了240个,请分开输入发送!", Toast.LENGTH_LONG).show();
					// For a paste that takes the length to 245 with the cursor at 245, this gives
					// 245 - 5 = 240, and [240, 245) is removed. With a length of 243 and the
					// cursor at 100, it gives 97, so the three characters just before the cursor
					// go.
					int tempSelection = editStart - (temp.length() - 240);
					s.delete(tempSelection, editEnd);
					tv_inputcontent.setText(s);
					// Puts the cursor back at the cut point, since setText would otherwise move
					// it.
					tv_inputcontent.setSelection(tempSelection);
				}
			}
		});
		return view;
	}

	// 给监听函数进行赋值
	public void setlisters() {
		// Clicks go to onClick. Touches on the background and the scroll view go to onTouch, which
		// hides the keyboard.
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		iv_added.setOnClickListener(this);
		enter_release.setOnClickListener(this);
		enter_return.setOnClickListener(this);
		input_edittext.setOnClickListener(this);
		iv_vodie.setOnClickListener(this);
		iv_add_photo.setOnClickListener(this);
		sendtable.setOnClickListener(this);
		re_screen.setOnTouchListener(this);
		iv_scrollview.setOnTouchListener(this);
	}

	@Override
	public void onClick(View v) {
		//发送内容
		String ed_content = tv_inputcontent.getText().toString().trim();
		switch (v.getId()) {
		// 用户体信息
		case R.id.id_ease_common_bg:
			getActivity().finish();
			break;
		case R.id.id_ll_ease_common_bg:
			// Roles 1 and 2 return to TeacherActivity and every other role to ParentsActivity.
			// Finishing keeps this screen out of the back stack.
			if (lm.get_userRole() == 2 || lm.get_userRole() == 1) {
				Intent intent = new Intent(getActivity(), TeacherActivity.class);
				startActivity(intent);
				getActivity().finish();
			} else {
				Intent intent = new Intent(getActivity(), ParentsActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
			break;
		case R.id.enter_release:// 发送	
			enter_release.setImageResource(R.drawable.bt_enterfabumsn);
			// A photo with text, voice or both is refused. Every other combination, a photo alone
			// included, goes to sendmessageMSN, which chooses its path from the text and recorder
			// only.
			if (bm != null && !TextUtils.isEmpty(ed_content) && recorder == null) {
				Toast.makeText(getActivity(), "内容和图片不能一起发送!", Toast.LENGTH_LONG).show();
			} else if (bm != null && recorder != null && TextUtils.isEmpty(ed_content)) {
				Toast.makeText(getActivity(), "语音和图片不能一起发送!", Toast.LENGTH_LONG).show();
			} else if (bm != null && recorder != null && !TextUtils.isEmpty(ed_content)) {
				Toast.makeText(getActivity(), "内容、语音和图片不能一起发送!", Toast.LENGTH_LONG).show();
			} else if (bm == null && recorder != null && !TextUtils.isEmpty(ed_content)) {
				sendmessageMSN(syncOperateDataHandler);	
			} else {
				sendmessageMSN(syncOperateDataHandler);
			}
			break;
		case R.id.enter_return:// 重写
			enter_return.setImageResource(R.drawable.bt_entermsnreture);
			// Clears only the two visible fields. UserCode, bm and recorder keep their values.
			input_edittext.setText(null);
			tv_inputcontent.setText(null);
			break;
		case R.id.iv_added:// 添加收件人
			Intent intent = new Intent(getActivity(), SmsChosesObjectActivity.class);
			// The picker's result returns under request code 0 and is read by the resultCode 1
			// branch of onActivityResult.
			intent.putExtra("GroupType", "T");
			startActivityForResult(intent, 0);
			break;
		case R.id.tv_camera:// 从相机获取
			mPopupWindow.dismiss();
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full image to the external storage root, and the
			// CODE_CAMERA_REQUEST branch rebuilds the same path to crop it.
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/yunshi.jpg")));
			startActivityForResult(cameraIntent, CODE_CAMERA_REQUEST);
			break;
		case R.id.tv_photo:// 从图库获取
			mPopupWindow.dismiss();
			// The picked image's Uri comes back in the result's data and goes to cropPhoto.
			Intent galleryIntent = new Intent(Intent.ACTION_PICK, null);
			galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(galleryIntent, CODE_GALLERY_REQUEST);
			break;
		case R.id.tv_canle:// 取消
			mPopupWindow.dismiss();
			break;
		case R.id.iv_vodie1:// 播放音频
			if (recorder == null) {
				Toast.makeText(getActivity(), "请按住语音按钮说话后再播放音频!", Toast.LENGTH_SHORT).show();
			} else {
				// Plays the most recent recording through MediaManager. The completion listener
				// does nothing.
				MediaManager.playSound(recorder.getFilePathString(), new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
					}
				});
			}
			break;
		case R.id.iv_add_photo:// 添加图片
			// When a photo is already attached, a tap opens it in PhotoActivity with the Bitmap as
			// an extra instead of offering a new pick.
			if (bm != null) {
				Intent in = new Intent(getActivity(), PhotoActivity.class);
				in.putExtra("ID", bm);
				startActivity(in);
			} else {
				showPopupWindow(iv_add_photo);
			}
			break;
		case R.id.ll_sendtable:// 发送信息
			// The recipient check reads the visible names field, not UserCode.
			String sendpicObj=input_edittext.getText().toString();
			if(TextUtils.isEmpty(sendpicObj)){
				Toast.makeText(getActivity(), "请选择您要发送的对象!", Toast.LENGTH_LONG).show();
			}else{
				// Same refusals as the release button, but every allowed case here calls
				// sendPhoto, which sends only bm's base64 and no text or voice.
				if (bm != null && !TextUtils.isEmpty(ed_content) && recorder == null) {
					Toast.makeText(getActivity(), "内容和图片不能一起发送!", Toast.LENGTH_LONG).show();
				} else if (bm != null && recorder != null && TextUtils.isEmpty(ed_content)) {
					Toast.makeText(getActivity(), "语音和图片不能一起发送!", Toast.LENGTH_LONG).show();
				} else if (bm != null && recorder != null && !TextUtils.isEmpty(ed_content)) {
					Toast.makeText(getActivity(), "内容、语音和图片不能一起发送!", Toast.LENGTH_LONG).show();
				} else {
					sendPhoto(sendPic);
				}
			}
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Playback pauses, resumes and is released in step with the fragment's lifecycle.
		MediaManager.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		MediaManager.resume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MediaManager.release();
	}

	/**
	 * When PhotoPath is a directory, its children are deleted first because File.delete does not
	 * remove a non-empty directory. For a plain file, only the final delete runs.
	 */
	public void PathdeletDir() {// 删除
		File dir = new File(PhotoPath);
		if (dir.exists()) {
			if (dir.isDirectory()) {
				String[] children = dir.list();
				// 删除目录中的文件
				for (int i = 0; i < children.length; i++) {
					new File(dir, children[i]).delete();
				}
			}
			dir.delete();
			iv_add_photo.setVisibility(View.VISIBLE);
			iv_add_photo.setImageResource(R.drawable.imageadd);
			sendtable.setVisibility(View.GONE);
		}
	}

	/**
	 * Same steps as PathdeletDir, applied to mPath plus TEMP_PHOTO_FILE_NAME.
	 */
	public void deletDir() {// 删除
		File dir = new File(mPath + TEMP_PHOTO_FILE_NAME);
		if (dir.exists()) {
			if (dir.isDirectory()) {
				String[] children = dir.list();
				// 删除目录中的文件
				for (int i = 0; i < children.length; i++) {
					new File(dir, children[i]).delete();
				}
			}
			dir.delete();
			iv_add_photo.setVisibility(View.VISIBLE);
			iv_add_photo.setImageResource(R.drawable.imageadd);
			sendtable.setVisibility(View.GONE);
		}
	}

	// 发送图片
	public void sendPhoto(final Handler handler) {
		// Created and shown on the calling main thread before the worker starts. sendPic dismisses
		// it when the reply arrives.
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("数据处理中,请稍后.....");
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				try {
					// Encodes bm at send time as JPEG at quality 100. The result is "" if bm is
					// null.
					picBase64=imgToBase64(bm);
					// The three arrays line up by index: parameter i is named parmKey[i], typed
					// parmClass[i] and valued parmValue[i]. "smsType" is fixed at "1" and
					// "smsObject" at "tTot".
					String[] parmKey = { "schoolCode", "userCode", "acceptor","smsType", "pic", "smsObject" };
					String[] parmValue = { lm.get_schoolCode(),lm.get_userCode(), UserCode, "1",picBase64, "tTot" };
					Object[] parmClass = { String.class, String.class,String.class, String.class, String.class, String.class };
					String xml = new AndroidSoap().RpcSoapString("SendMsgMore_DP", parmKey, parmClass, parmValue,getActivity());
					// RpcSoapString's two failure strings reach sendPic only after TIME_LIMIT,
					// through a one-shot Timer. Any other reply is posted at once.
					if ("网络链接异常!".equals(xml)) {
						timer = new Timer();
						timer.schedule(new TimerTask() {
							public void run() {
								Message timeOutMsg = new Message();
								timeOutMsg.obj = xml;
								timeOutMsg.what = TIME_OUT;
								sendPic.sendMessage(timeOutMsg);
							}
						}, TIME_LIMIT);
					} else if ("服务器连接超时,请稍后再试!".equals(xml)) {
						timer = new Timer();
						timer.schedule(new TimerTask() {
							public void run() {
								Message timeOutMsg = new Message();
								timeOutMsg.obj = xml;
								timeOutMsg.what = TIME_OUT;
								sendPic.sendMessage(timeOutMsg);
							}
						}, TIME_LIMIT);
					} else {
						Message msg = sendPic.obtainMessage();
						msg.obj = xml;
						sendPic.sendMessage(msg);
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}

	// 发送文字信息、语音和文字的自信喜
	public void sendmessageMSN(final Handler handler) {
		// Same dialog handling as sendPhoto. syncOperateDataHandler dismisses it on every branch.
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("数据处理中，请稍候...");
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				try {
					// Both fields are trimmed, so a recipient or text of spaces only counts as
					// empty.
					String object = input_edittext.getText().toString().trim();//对象
					String con = tv_inputcontent.getText().toString().trim();//内容
					// Fixed message body, used when a recording is sent with no text.
					String voiceCon ="此信息为语音短信";
					// The branches run in this order: no recipient gives "103", no text and no
					// recording gives "105", text with a recording goes to SendMsgMore_DV, text
					// alone goes to SendMsgMore_D, and a recording alone goes to SendMsgMore_DV
					// with voiceCon.
					if ("".equals(object)) {
						Message msg = syncOperateDataHandler.obtainMessage();
						msg.obj = "103";
						syncOperateDataHandler.sendMessage(msg);
					} else if("".equals(con)&&recorder==null){
						Message msg = syncOperateDataHandler.obtainMessage();
						msg.obj = "105";
						syncOperateDataHandler.sendMessage(msg);
					}else if (!"".equals(con)&&recorder!=null){
						// The signature suffix depends on the role: 1 adds the school name, 2 adds
						// the user name marked as teacher, and any other role adds the user name.
						if (lm.get_userRole() == 1) {
							con = con + "(来源："+lm.get_schoolName()+")";
						} else if (lm.get_userRole() == 2) {
							con = con + "(来源："+lm.get_userName() + " 老师)";
						} else {
							con = con+ "(来源："+lm.get_userName() + ")";
						}
						// The limit counts the suffix too. For example, 235 typed characters plus
						// a 10-character suffix make 245, which is refused with "102" even though
						// the editor accepted the text.
						if (con.length() > 240) {
							Message msg = syncOperateDataHandler.obtainMessage();
							msg.obj = "102";
							syncOperateDataHandler.sendMessage(msg);
						} else {
							try {
								// If encoding throws, voiceBase64 keeps its previous value and the
								// call still goes out.
								voiceBase64 = UploadImageThread.encodeBase64File(AudioManager.mCurrentFilePath);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Seven aligned parameters, with "voice" carrying the recording and
							// "con" the signed text.
							String[] parmKey = { "schoolCode", "userCode","acceptor","con", "smsType", "voice", "smsObject" };
							String[] parmValue = {lm.get_schoolCode(),lm.get_userCode(), UserCode,con,"1", voiceBase64,"tTot" };
							Object[] parmClass = { String.class, String.class,String.class, String.class, String.class,String.class,String.class };
							String xml = new AndroidSoap().RpcSoapString("SendMsgMore_DV", parmKey, parmClass, parmValue,getActivity());
							if ("网络链接异常!".equals(xml)) {
								timer = new Timer();
								timer.schedule(new TimerTask() {
									public void run() {
										Message timeOutMsg = new Message();
										timeOutMsg.obj = xml;
										timeOutMsg.what = TIME_OUT;
										syncOperateDataHandler.sendMessage(timeOutMsg);
									}
								}, TIME_LIMIT);
							} else if ("服务器连接超时,请稍后再试!".equals(xml)) {
								timer = new Timer();
								timer.schedule(new TimerTask() {
									public void run() {
										Message timeOutMsg = new Message();
										timeOutMsg.obj = xml;
										timeOutMsg.what = TIME_OUT;
										syncOperateDataHandler.sendMessage(timeOutMsg);
									}
								}, TIME_LIMIT);
							} else {
								Message msg = syncOperateDataHandler.obtainMessage();
								msg.obj = xml;
								syncOperateDataHandler.sendMessage(msg);
							}
						}
					} else if (!"".equals(con)&&recorder==null) {
						if (lm.get_userRole() == 1) {
							con = con + "(来源："+lm.get_schoolName()+")";
						} else if (lm.get_userRole() == 2) {
							con = con + "(来源："+lm.get_userName() + " 老师)";
						} else {
							con = con + "(来源："+lm.get_userName() + ")";
						}
						if (con.length() > 240) {
							Message msg = syncOperateDataHandler.obtainMessage();
							msg.obj = "102";
							syncOperateDataHandler.sendMessage(msg);
						} else {
							// Six aligned parameters. This text-only call has no voice field.
							String[] parmKey = { "schoolCode","userCode","acceptor", "con","smsType", "smsObject" };
							String[] parmValue = {lm.get_schoolCode(),
									lm.get_userCode(), UserCode,con,"1", "tTot" };
							Object[] parmClass = { String.class,
									String.class, String.class, String.class,
									String.class,String.class };
							String xml = new AndroidSoap().RpcSoapString(
									"SendMsgMore_D", parmKey, parmClass,
									parmValue, getActivity());
							if ("网络链接异常!".equals(xml)) {
								timer = new Timer();
								timer.schedule(new TimerTask() {
									public void run() {
										Message timeOutMsg = new Message();
										timeOutMsg.obj = xml;
										timeOutMsg.what = TIME_OUT;
										syncOperateDataHandler
												.sendMessage(timeOutMsg);
									}
								}, TIME_LIMIT);
							} else if ("服务器连接超时,请稍后再试!".equals(xml)) {
								timer = new Timer();
								timer.schedule(new TimerTask() {
									public void run() {
										Message timeOutMsg = new Message();
										timeOutMsg.obj = xml;
										timeOutMsg.what = TIME_OUT;
										syncOperateDataHandler
												.sendMessage(timeOutMsg);
									}
								}, TIME_LIMIT);
							} else {
								Message msg = syncOperateDataHandler
										.obtainMessage();
								msg.obj = xml;
								syncOperateDataHandler.sendMessage(msg);
							}
						}
					} else{
						// 仅语音：内容为空，使用固定提示文字
						if (lm.get_userRole() == 1) {
							voiceCon = voiceCon + "(来源："+lm.get_schoolName()+")";
						} else if (lm.get_userRole() == 2) {
							voiceCon = voiceCon + "(来源："+lm.get_userName() + " 老师)";
						} else {
							voiceCon = voiceCon + "(来源："+lm.get_userName() + ")";
						}
						try {
							voiceBase64 = UploadImageThread.encodeBase64File(AudioManager.mCurrentFilePath);
						} catch (Exception e) {
							e.printStackTrace();
						}
						String[] parmKey = { "schoolCode", "userCode",
								"acceptor", "con", "smsType", "voice","smsObject" };
						String[] parmValue = {lm.get_schoolCode(),
								lm.get_userCode(), UserCode,voiceCon, "1", voiceBase64,"tTot" };
						Object[] parmClass = { String.class,
								String.class, String.class, String.class,
								String.class, String.class,String.class };
						String xml = new AndroidSoap().RpcSoapString(
								"SendMsgMore_DV", parmKey, parmClass,
								parmValue, getActivity());
						if ("网络链接异常!".equals(xml)) {
							timer = new Timer();
							timer.schedule(new TimerTask() {
								public void run() {
									Message timeOutMsg = new Message();
									timeOutMsg.obj = xml;
									timeOutMsg.what = TIME_OUT;
									syncOperateDataHandler
											.sendMessage(timeOutMsg);
								}
							}, TIME_LIMIT);
						} else if ("服务器连接超时,请稍后再试!".equals(xml)) {
							timer = new Timer();
							timer.schedule(new TimerTask() {
								public void run() {
									Message timeOutMsg = new Message();
									timeOutMsg.obj = xml;
									timeOutMsg.what = TIME_OUT;
									syncOperateDataHandler
											.sendMessage(timeOutMsg);
								}
							}, TIME_LIMIT);
						} else {
							Message msg = syncOperateDataHandler
									.obtainMessage();
							msg.obj = xml;
							syncOperateDataHandler.sendMessage(msg);
						}
					
					}
				} catch (Exception ex) {
					// Any exception in the worker is reported as "104", which the handler shows as
					// a send timeout.
					ex.printStackTrace();
					Message msg = syncOperateDataHandler.obtainMessage();
					msg.obj = "104";
					syncOperateDataHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	// 对转过来的单元格界面进行处理
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for every result, not only the picker's. When camera or crop results carry no such
		// extras, or data is null, the exception is swallowed so that the RESULT_OK routing below
		// still runs.
		try {
			Bundle bundle = data.getExtras();
			String strName = bundle.getString("strName");
			String strCode = bundle.getString("strCode");
			list = (ArrayList<String[]>) bundle.getSerializable("arrayList");
			// Codes and names are split on ";" from the picker's two parallel strings.
			String[] codes = strCode.split(";");
			String[] names = strName.split(";");
			switch (resultCode) {
			case 1:
				// resultCode 1 is the picker's success code. A non-empty strCode replaces the
				// earlier selection, because both lists are reset first.
				if (!"".equals(strCode)) {
					UserCode = "";
					UserName = "";
					// Codes and names are split in parallel, so names[i] must line up with
					// codes[i]. "null" entries are skipped, and a code already in UserCode is not
					// added again.
					for (int i = 0; i < codes.length; i++) {
						if ("null".equals(codes[i])) {

						} else {
							// For example, strCode "A;null;B;A" with names "x;y;z;x" gives
							// UserCode "A;B;" and UserName "x;z;".
							if (!UserCode.contains(codes[i])) {
								UserCode += codes[i].toString() + ";";
								UserName += names[i].toString() + ";";
							}
						}
					}
					// Shows the chosen names. The field is made visible only when at least one
					// name remains.
					input_edittext.setText(UserName);
					if (!"".equals(UserName)) {
						input_edittext.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
		} catch (Exception e) {
		}
		// Activity.RESULT_OK is read here through the instance. Cancelled or failed results skip
		// the photo steps.
		if (resultCode == getActivity().RESULT_OK) {
			switch (requestCode) {
			case CODE_GALLERY_REQUEST:
				cropPhoto(data.getData());// 裁剪图片
				break;
			case CODE_CAMERA_REQUEST:
				// Because the camera wrote to the file named in its intent, the path is rebuilt
				// here instead of being read from data.
				File temp = new File(Environment
						.getExternalStorageDirectory() + "/yunshi.jpg");
				cropPhoto(Uri.fromFile(temp));// 裁剪图片
				break;
			case CODE_RESULT_REQUEST:
				if (data != null) {
					// With "return-data" set, the crop activity returns the bitmap inline under
					// the "data" extra. bm is replaced even when that bitmap is null.
					Bitmap bmp = data.getExtras().getParcelable("data");
					bm=bmp;
					if (bmp !=null) {
						ClipActivity.setsendPhotoPicToView(bmp);
						// picBase64 is filled here, but sendPhoto encodes bm again before sending.
						picBase64 = imgToBase64(bmp);
						iv_add_photo.setImageBitmap(bmp);
						sendtable.setVisibility(View.VISIBLE);
					} else {
						// When no bitmap came back, the placeholder stays and the send-picture
						// button is hidden.
						iv_add_photo.setBackgroundResource(R.drawable.imageadd);
						sendtable.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	// 监听事件，点击其他地方关闭软件盘
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Hides the soft keyboard when the background or scroll view is touched. getCurrentFocus
		// can return null, and any exception is swallowed. Returning false lets the touch
		// continue, so scrolling still works.
		try {
			InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// 强制隐藏
			manager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Builds the photo-source menu once and reuses it until a touch on its content view drops it.
	 * The settings below run on every show.
	 */
	public void showPopupWindow(View parent) {
		if (mPopupWindow == null) {
			View view = mLayoutInflater.inflate(R.layout.dialog_list, null);
			mPopupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
			changed(view);
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only a down touch on the menu's own content view closes it. Touches on the
					// three items are handled as clicks in onClick.
					boolean b = false;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mPopupWindow.dismiss();
						mPopupWindow = null;
						b = true;
					}
					return b;
				}
			});
		}
		mPopupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// A background drawable is set so that the outside-touch setting can dismiss the popup.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Placed from the top of the window at 3 dp across and 520 dp down, converted to pixels
		// for this screen.
		mPopupWindow.showAtLocation(parent, Gravity.TOP, DensityUtil.dip2px(getActivity(), 3),
				DensityUtil.dip2px(getActivity(), 520));
	}

	/**
	 * Sends the three menu items to this fragment's onClick, where the camera, gallery and cancel
	 * cases each dismiss the popup first.
	 */
	public void changed(View view) {
		TextView camera = (TextView) view.findViewById(R.id.tv_camera);
		TextView photo = (TextView) view.findViewById(R.id.tv_photo);
		TextView canle = (TextView) view.findViewById(R.id.tv_canle);
		camera.setOnClickListener(this);
		photo.setOnClickListener(this);
		canle.setOnClickListener(this);
	}

	/**
	 * 裁剪图片
	 */
	public void cropPhoto(Uri uri) {
		// An implicit crop intent. Aspect 2:2 gives a square, the output is 300 by 300 pixels, and
		// "return-data" asks for the bitmap inside the result, which comes back under
		// CODE_RESULT_REQUEST.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("aspectX", 2);// 获取到的宽度
		intent.putExtra("aspectY", 2);// 获取的高度
		intent.putExtra("outputX", 300);// 输出的图片的宽度
		intent.putExtra("outputY", 300);// 输出的图片的高度
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("clrcleCrop", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CODE_RESULT_REQUEST);
	}
	
	/**
	 * 图片转成base64字符串
	 * 
	 * @param bitmap
	 */
	public String imgToBase64(Bitmap bitmap) {
		// A null bitmap gives "", and any exception during encoding gives null.
		if (bitmap == null) {//bitmap 为空
			return "";
		}
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			// JPEG at quality 100. Base64.DEFAULT inserts line breaks into the encoded text.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			byte[] imgBytes = out.toByteArray();
			return Base64.encodeToString(imgBytes,Base64.DEFAULT);
		} catch (Exception e) {
			return null;
		} finally {
			// Closes the stream a second time. ByteArrayOutputStream's close does nothing, so
			// repeating it is harmless.
			try {
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
