/*
 * Composes a school message to chosen recipients as text, voice or a cropped picture, and submits
 * it with synchronous AndroidSoap calls on worker threads. onCreateView binds the views and copies
 * the recipient name and code from the activity's intent into static fields. The pending voice
 * clip lives in recorder and the pending picture in bm; onClick refuses a picture combined with
 * text or voice, sends the rest through sendMSN (SendMsgMore_D or SendMsgMore_DV) and sends
 * pictures through sendPhoto (SendMsgMore_DP). Each worker posts the reply string to a main-looper
 * handler, which matches its prefix, dismisses the shared progress dialog and shows a toast.
 * Pictures arrive by popup, then camera or gallery, then cropPhoto, and finally onActivityResult.
 */
package com.exam.fragment.smsinfo;

import android.app.Activity;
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
import com.exam.other.DragListUtil;
import com.exam.other.Recorder;
import com.exam.teacher.activity.ChosesMessageObject;
import com.exam.teacher.activity.PhotoActivity;
import com.exam.teacher.activity.SmsInFoActivity;
import com.imooc.recorder.view.AudioManager;
import com.imooc.recorder.view.AudioRecorderButton;
import com.imooc.recorder.view.MediaManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SendMessageFragment extends Fragment implements View.OnClickListener,View.OnTouchListener{
	
	private LayoutInflater mLayoutInflater;
	private PopupWindow mPopupWindow;
	
	private TextView MSN_classmessage;
	private TextView messageclass;
	private RelativeLayout choses_object;
	private LinearLayout id_ease_common_bg,id_ll_ease_common_bg;
	private ImageView add_object;
	private ImageView enter_send;
	private ImageView retun_write;
	private EditText edittext_contentmessage;
	private ImageView iv_vodie;
	private ImageView iv_add_photo;
	private ImageView sendtable;
	private ScrollView iv_scrollview;
	private RelativeLayout re_screen;
	private AudioRecorderButton mAudiButton;
	private Recorder recorder;
	private Bitmap bm;
	private Intent _intent;
	private String strName="";
	private String strCode="";
	/**
	 * Recipient list from the launching intent, handed back unchanged to ChosesMessageObject when
	 * more recipients are picked.
	 */
	private ArrayList<String[]> list;
	
	/**
	 * Static, so the last recipient code and name are shared by every instance of this fragment in
	 * the process; both send paths read UserCode as the acceptor parameter.
	 */
	private static String UserCode="";
	private static String UserName="";
	/**
	 * Sent unchanged as the smsType parameter by every request in this class.
	 */
	public static String smstypeID="";
	public static String mPath=Environment.getExternalStorageDirectory()+"/myphoto/";
	public static String TEMP_PHOTO_FILE_NAME = "yunshi.jpg";//拍摄的照片名字
	/**
	 * Same file that the camera intent writes to and that onActivityResult crops; PathdeletDir
	 * removes it after a picture is sent.
	 */
	public static String PhotoPath=Environment.getExternalStorageDirectory()+"/yunshi.jpg";//全局路径
	
	public static final int SUCCESS=1;//发送成功
	public static final int CODE_CAMERA_REQUEST=160;//启动相机标识
	public static final int CODE_GALLERY_REQUEST=161;//启动相册标识
	public static final int CODE_RESULT_REQUEST=162;//裁剪头像标识
	public static final int TIME_OUT=0;//执行超时
	/**
	 * Milliseconds a worker waits before forwarding a network-error reply to its handler; TIME_OUT
	 * is set as msg.what, but neither handler reads what.
	 */
	public static final int TIME_LIMIT=10000;//限制时间为10秒
	private String _sendType;
	
	private String voiceBase64;
	
	public Thread thread;
	/**
	 * Holds only the most recently scheduled Timer, because each network error creates a new one;
	 * onDestroy cancels that one alone.
	 */
	public Timer timer;
	/**
	 * Login data read once when the fragment is constructed; its role decides the smsObject value,
	 * the source suffix and the home screen.
	 */
	private LoginInfoModelEntity lm=MessageSN.getLoginInfo();
	/**
	 * Shared by sendMSN and sendPhoto: each creates and shows it on the UI thread, and the
	 * matching handler dismisses it.
	 */
	private ProgressDialog dialog;
	
	String picBase64;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_sendmessage, container,false);
		
		id_ease_common_bg=(LinearLayout) view.findViewById(R.id.id_ease_common_bg);
		id_ll_ease_common_bg=(LinearLayout) view.findViewById(R.id.id_ll_ease_common_bg);
		
		messageclass=(TextView) view.findViewById(R.id.messageclass);
		add_object=(ImageView) view.findViewById(R.id.add_object);
		enter_send=(ImageView) view.findViewById(R.id.enter_send);
		retun_write=(ImageView) view.findViewById(R.id.retun_write);
		edittext_contentmessage=(EditText) view.findViewById(R.id.edittext_contentmessage);
		MSN_classmessage=(TextView) view.findViewById(R.id.MSN_classmessage);
		choses_object=(RelativeLayout) view.findViewById(R.id.choses_object);
		iv_vodie=(ImageView) view.findViewById(R.id.iv_vodie1);
		re_screen=(RelativeLayout) view.findViewById(R.id.re_screen);
		
		iv_scrollview=(ScrollView) view.findViewById(R.id.iv_scrollview);
		// Kept for showPopupWindow, which inflates the camera and gallery chooser with it.
		mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		iv_add_photo=(ImageView) view.findViewById(R.id.iv_add_photo);
		sendtable=(ImageView) view.findViewById(R.id.ll_sendtable);
		
		// Must run after every findViewById above, since it registers listeners on each of those
		// views.
		setlisters();
		
		_intent = getActivity().getIntent();
		_sendType = _intent.getStringExtra("sendType");
		
		strName = _intent.getStringExtra("strName");
		strCode = _intent.getStringExtra("strCode");
		// The statics are overwritten and the label shown only when both extras are present;
		// otherwise UserCode and UserName keep earlier values.
		if(strName!=null&&strCode!=null){
			UserName=strName;
			UserCode=strCode;
			
			list=(ArrayList<String[]>) _intent.getSerializableExtra("arrayList");
			
			MSN_classmessage.setText(UserName);
			MSN_classmessage.setVisibility(View.VISIBLE);
		}
		
		mAudiButton = (AudioRecorderButton) view.findViewById(R.id.vodie);
		mAudiButton.setAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener() {
			@Override
			public void onFinish(float seconds, String filePath) {
				// A non-null recorder is what marks a message as having voice. A successful send
				// clears it.
				recorder = new Recorder(seconds, filePath);
			}
		});
		
		edittext_contentmessage.addTextChangedListener(new TextWatcher(){
			
			private CharSequence temp;//编辑内容
		    private int editStart;//光标开始位置
		    private int editEnd;//光标结束位置
		    
		    @Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		    
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			 // Captured so afterTextChanged can measure the text and cut it back to 240
			 // characters.
			 temp = s;
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			    editStart = edittext_contentmessage.getSelectionStart();
			    editEnd = edittext_contentmessage.getSelectionEnd();
			    
         // Example: with 240 characters and the cursor at the end, typing one more gives length
         // 241 and cursor 241, so tempSelection is 241 - 1 = 240 and only the new character at
         // 240..241 is removed.
         if (temp.length() > 240)//240个字
	         {
			     Toast.makeText(getActivity(), "您输入的字数和字符已经达到了240个,请分开输入发送!", Toast.LENGTH_LONG).show();
			     // What went past 240 just before the cursor is cut, so a paste ends at 240 too.
			     int tempSelection = editStart - (temp.length() - 240);
			     s.delete(tempSelection, editEnd);
			     // setText runs this watcher again, but the text is then 240 long, so the check
			     // fails and the recursion stops.
			     edittext_contentmessage.setText(s);
			     edittext_contentmessage.setSelection(tempSelection);
	          }
				
			}
			
		});
		return view;
	}
	
	 /**
	  * Routes every control to onClick; the screen and scroll view get onTouch, which hides the
	  * soft keyboard.
	  */
	 public void setlisters(){
		   id_ease_common_bg.setOnClickListener(this);
		   id_ll_ease_common_bg.setOnClickListener(this);
		   
		   add_object.setOnClickListener(this);
		   enter_send.setOnClickListener(this);
		   retun_write.setOnClickListener(this);
		   MSN_classmessage.setOnClickListener(this);
		   //选择类型
		   choses_object.setOnClickListener(this);
		   messageclass.setOnClickListener(this);
		   
		   iv_vodie.setOnClickListener(this);
		   
		   //相册
		   iv_add_photo.setOnClickListener(this);
		   
		   sendtable.setOnClickListener(this);
		   //监听屏幕
		   re_screen.setOnTouchListener(this);
		   iv_scrollview.setOnTouchListener(this);
	   }
	@Override
	public void onClick(View v) {
		// Read once for all cases and trimmed, so text made only of spaces counts as empty in the
		// send checks.
		String ed_content= edittext_contentmessage.getText()
				.toString().trim();
		
		switch (v.getId()) {
		case R.id.id_ease_common_bg:
			SmsInFoActivity.getInstance().finish();
			break;
			
		case R.id.id_ll_ease_common_bg:
			// Roles 1 and 2 return to TeacherActivity; every other role returns to
			// ParentsActivity.
			if(lm.get_userRole()==2||lm.get_userRole()==1){
				Intent intent = new Intent(getActivity(), TeacherActivity.class);
				startActivity(intent);
				getActivity().finish();
			}else{
				Intent intent = new Intent(getActivity(), ParentsActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
			break;
			
		case R.id.add_object://选择对象
			Intent intent=new Intent(getActivity(), ChosesMessageObject.class);
			intent.putExtra("regdit", "smsStudentInfo");
			intent.putExtra("GroupType", "S");
			intent.putExtra("arrayList", list);
			// Request code 0 has no case in onActivityResult, so this result falls to its default
			// branch.
			startActivityForResult(intent, 0);
			break;
		case R.id.enter_send://进入发送
			enter_send.setImageResource(R.drawable.bt_enterfabumsn);
			// Only a picture combined with text or voice is refused. Every other mix goes to
			// sendMSN, so a picture alone here gets reply 102, because sendMSN sees no text and no
			// recorder.
			if(bm!= null&&!TextUtils.isEmpty(ed_content)&&recorder==null){
				Toast.makeText(getActivity(), "内容和图片不能一起发送!", Toast.LENGTH_LONG).show();
			}else if(bm!=null&&recorder!=null&&TextUtils.isEmpty(ed_content)){
				Toast.makeText(getActivity(), "语音和图片不能一起发送!", Toast.LENGTH_LONG).show();
			}else if(bm!=null&&recorder!=null&&!TextUtils.isEmpty(ed_content)){
				Toast.makeText(getActivity(), "内容、语音和图片不能一起发送!", Toast.LENGTH_LONG).show();
			}else if(bm==null&&recorder!=null&&!TextUtils.isEmpty(ed_content)){
				sendMSN(syncOperateDataHandler);
			}else{
				sendMSN(syncOperateDataHandler);
			}
			break;
		case R.id.retun_write://清空信息
			// Clears only the recipient label and the typed text; recorder, bm and the static
			// UserCode keep their values.
			retun_write.setImageResource(R.drawable.bt_entermsnreture);
			MSN_classmessage.setText(null);
			edittext_contentmessage.setText(null);
			break;
			//选择类型
		case R.id.choses_object:
			// The type label in messageclass must be non-empty before sendMSN or the picture
			// button will send anything.
			DragListUtil.dragList(getActivity() , messageclass, choses_object, getDragListData());
			break;
			
			//启动相机拍照
		case R.id.tv_camera:
			mPopupWindow.dismiss();
			Intent cameraIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The full photo goes to yunshi.jpg on external storage. onActivityResult reads the
			// same path for CODE_CAMERA_REQUEST, and PhotoPath points to it too, so all three must
			// stay in step.
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File (Environment.getExternalStorageDirectory(), "/yunshi.jpg")));//拍摄的照片保存到该文件
			startActivityForResult(cameraIntent, CODE_CAMERA_REQUEST);
			break;
			
			//打开相册
		case R.id.tv_photo:
			mPopupWindow.dismiss();
			Intent galleryIntent=new Intent(Intent.ACTION_PICK, null);
			galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(galleryIntent, CODE_GALLERY_REQUEST);
			break;
			
			//取消关闭操作
		case R.id.tv_canle:
			mPopupWindow.dismiss();
			break;
			
			//播放语音
		case R.id.iv_vodie1:
			// Playback needs a finished recording; recorder is set only by the recorder button's
			// finish callback.
			if(recorder==null){
				Toast.makeText(getActivity(), "请按住语音按钮说话后再播放音频!", Toast.LENGTH_SHORT).show();
			}else{
				MediaManager.playSound(recorder.getFilePathString(),
						new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
							}
						});
			}
			break;
			
			//点击相册
		case R.id.iv_add_photo:
			// Once a crop exists, tapping the picture opens it full-screen, passing the Bitmap as
			// an extra; otherwise it offers camera or gallery.
			if(bm!=null){
				Intent photoIntent=new Intent(getActivity(), PhotoActivity.class);
				photoIntent.putExtra("ID", bm);
				startActivity(photoIntent);
				
			}else{
				showPopupWindow(iv_add_photo);
			}
			break;
			
			//发送图片
		case R.id.ll_sendtable:
			String sendpicObj=MSN_classmessage.getText().toString();
			String sendpicClass=messageclass.getText().toString();
			// Both the recipient label and the type label must be filled before the same
			// picture-mixing checks as the send button apply.
			if(!TextUtils.isEmpty(sendpicObj)&&!TextUtils.isEmpty(sendpicClass)){
				if(bm!=null&&!TextUtils.isEmpty(ed_content)&&recorder==null){
					Toast.makeText(getActivity(), "内容和图片不能一起发送!", Toast.LENGTH_LONG).show();
				}else if(bm!=null&&recorder!=null&&TextUtils.isEmpty(ed_content)){
					Toast.makeText(getActivity(), "语音和图片不能一起发送!", Toast.LENGTH_LONG).show();
				}else if(bm!=null&&recorder!=null&&!TextUtils.isEmpty(ed_content)){
					Toast.makeText(getActivity(), "内容、语音和图片不能一起发送!", Toast.LENGTH_LONG).show();
				}else{
					sendPhoto(sendPic);
				}
			}else{
				Toast.makeText(getActivity(), "请选择您要发送的对象和类型!", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	
	 /**
	  * 暂停语音播放
	  */
	 public void onPause() {
	  super.onPause();
	 // Keeps a clip from playing on after the screen is left.
	 MediaManager.pause();
	 }
	 
	 /**
	  * 恢复语音播放
	  */
	 public void onResume() {
	  super.onResume();
	  MediaManager.resume();
	 }
	 
	 /**
	  * 释放语音播放资源
	  */
	 public void onDestroy() {
	  super.onDestroy();
	  // Frees the shared player and stops a pending delayed error report from firing after the
	  // fragment is gone.
	  MediaManager.release();
	  if (timer != null)
	   timer.cancel();
	 }
	 
	 
	/**
	  * 图片发送完成之后删除图片
	  */
	public void PathdeletDir() {
	// PhotoPath names a file, so normally only the final delete runs; the directory branch empties
	// the path first because File.delete fails on a non-empty directory.
	File dir = new File(PhotoPath);
	if (dir.exists()) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				new File(dir, children[i]).delete();
				}
			}
		dir.delete();
		// Puts the picture slot back to its add icon and hides the picture send button, as if
		// nothing were chosen.
		iv_add_photo.setImageResource(R.drawable.imageadd);
		iv_add_photo.setVisibility(View.VISIBLE);
		sendtable.setVisibility(View.GONE);
		}
	}

	/**
	* 删除 mPath 下的临时照片
	*/
	public void deletDir() {
		// Same removal as PathdeletDir, but for yunshi.jpg under mPath.
		File dir = new File(mPath+TEMP_PHOTO_FILE_NAME);
		if (dir.exists()) {
			if (dir.isDirectory()) {
				String[] children = dir.list();
				for (int i = 0; i < children.length; i++) {
					new File(dir, children[i]).delete();
				}
			}
			dir.delete();
			iv_add_photo.setImageResource(R.drawable.imageadd);
			iv_add_photo.setVisibility(View.VISIBLE);
			sendtable.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Bound to the main looper, so the toasts and dialog dismissal run on the UI thread even
	 * though sendPhoto's worker posts to it.
	 */
	private Handler sendPic=new Handler(Looper.getMainLooper()){

		public void handleMessage(android.os.Message msg) {
			if (getActivity() == null) return; // the screen was left before the reply came
			String xml= (String) msg.obj;
			// A reply that starts with 100 means success: the photo files are deleted and the
			// hosting activity is closed.
			if(xml.startsWith("100")){
				dialog.dismiss();
				Toast.makeText(getActivity(), "信息发送成功!", Toast.LENGTH_LONG).show();
				PathdeletDir();//删除图片
				deletDir();
				getActivity().finish();
				
			}else if ("网络链接异常,请稍后再试!".equals(xml)) {
				dialog.dismiss();
				Toast.makeText(getActivity(),"服务器连接超时,请稍后再试!", Toast.LENGTH_LONG).show();
				
			} else if ("网络链接异常!".equals(xml)) {
				dialog.dismiss();
				Toast.makeText(getActivity(),"网络链接异常!", Toast.LENGTH_LONG).show();
				
			}else if (xml.startsWith("103")) {
				dialog.dismiss();
				Toast.makeText(getActivity(),"发送超时,请稍后再试!", Toast.LENGTH_LONG).show();
				
			}else if (xml.startsWith("105")) {
				dialog.dismiss();
				Toast.makeText(getActivity(),"信息发送失败,请检查网络是否异常!", Toast.LENGTH_LONG).show();
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * 
	 * 发送图片消息
	 * 
	 */
	public void sendPhoto(final Handler handler){
			// The dialog is built on the UI thread before the worker starts; replies go to
			// sendPic, not to the handler argument.
			dialog=new ProgressDialog(getActivity());
			dialog.setMessage("数据处理中,请稍后.....");
			dialog.show();
			new Thread(new Runnable() {
			@Override
			public void run() {
				// Attaches a message queue to this new worker thread; each send starts a fresh
				// thread, so prepare runs only once per thread.
				Looper.prepare();
				try{
					String smsobject = "";// 信息发送对象，学校：aTop，其他：tTop
						
						// Role 1 sends as aTop; every other role, including 2, sends as tTop.
						switch (lm.get_userRole()) {
						case 1:// 学校
							smsobject = "aTop";
							break;
						case 2:// 教学
							smsobject = "tTop";
							break;
						default:
							smsobject = "tTop";
							break;
						}
						// Re-encoded from bm at send time, so the value computed in
						// onActivityResult is replaced.
						picBase64 = imgToBase64(bm);
						String[] parmKey = new String[] {"schoolCode" , 
								"userCode" , "acceptor" , "smsType" , "smsObject" , "pic"};
						String[] parmvalue = new String[] {lm.get_schoolCode() , lm.get_userCode()
								, UserCode,smstypeID,smsobject,picBase64};
						Object[] parmClass = new Object[] {String.class , String.class ,
								String.class , String.class ,String.class ,String.class};
						
						// Blocks this worker until the server replies or the call fails; the
						// returned string is what sendPic matches on.
						String xml = new AndroidSoap().RpcSoapString("SendMsgMore_DP", parmKey , parmClass , parmvalue, getActivity());
						
						// Both network-error strings are forwarded only after TIME_LIMIT, 10
						// seconds; any other reply is posted at once.
						if ("网络链接异常!".equals(xml)) {
							  timer = new Timer();
							  timer.schedule(new TimerTask() {
							   
							   @Override
							   public void run() {
							    Message msg = new Message();
							    msg.obj = xml;
							    msg.what = TIME_OUT;
							    
							    sendPic.sendMessage(msg);
							   }
							  }, TIME_LIMIT);
						}else if("服务器连接超时,请稍后再试!".equals(xml)){
							timer = new Timer();
							  timer.schedule(new TimerTask() {
							   
							   @Override
							   public void run() {
							    Message msg = new Message();
							    msg.obj = xml;
							    msg.what = TIME_OUT;
							    
							    sendPic.sendMessage(msg);
							   }
							  }, TIME_LIMIT);
						}else{
							Message msg = sendPic.obtainMessage();
							msg.obj = xml;
							sendPic.sendMessage(msg);
						}
				}catch(Exception e){
					
				}
			}
			}).start();
	}
	
	private final Handler syncOperateDataHandler = new Handler(
			Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Codes 101, 102 and 104 come from sendMSN's own checks and 103 from its catch block;
			// the other strings come from the server call.
			if (getActivity() == null) return; // the screen was left before the reply came
			String xml = (String) msg.obj;
			if (xml.startsWith("100")) {
				dialog.dismiss();
				// Clearing recorder stops the next send from being treated as voice; the typed
				// text stays in the box.
				recorder = null;
				Toast.makeText(getActivity(), "信息发送成功!", Toast.LENGTH_LONG).show();
			}else if ("网络链接异常,请稍后再试!".equals(xml)) {
				dialog.dismiss();
				Toast.makeText(getActivity(),"服务器连接超时,请稍后再试!", Toast.LENGTH_LONG).show();
				
			} else if ("网络链接异常!".equals(xml)) {
				dialog.dismiss();
				Toast.makeText(getActivity(),"网络链接异常!", Toast.LENGTH_LONG).show();
				
			}else if (xml.startsWith("101")) {
				dialog.dismiss();
				Toast.makeText(getActivity(),"请选择发送的对象!", Toast.LENGTH_LONG).show();
				
			}else if (xml.startsWith("102")) {
				dialog.dismiss();
				Toast.makeText(getActivity(),"语音和内容不能同时为空!", Toast.LENGTH_LONG).show();
				
			}else if (xml.startsWith("103")) {
				dialog.dismiss();
				Toast.makeText(getActivity(),"发送超时,请稍后再试!", Toast.LENGTH_LONG).show();
				
			}else if (xml.startsWith("104")) {
				dialog.dismiss();
				Toast.makeText(getActivity(),"您输入的字数和字符已经达到了240个,请分开输入发送!", Toast.LENGTH_LONG).show();
			}else if (xml.startsWith("105")) {
				dialog.dismiss();
				Toast.makeText(getActivity(),"信息发送失败,请检查网络是否异常!", Toast.LENGTH_LONG).show();
			}
			super.handleMessage(msg);
			
		}
	};
	
	/**
	 * 
	 * 发送文字或语音消息
	 * 
	 */
	public void sendMSN(Handler handler){
		final String tv_messageclass=messageclass.getText().toString();
		// Without a type label nothing starts: no dialog and no thread.
		if(TextUtils.isEmpty(tv_messageclass)){
			Toast.makeText(getActivity(), "请选择您要发送的对象和类型!", Toast.LENGTH_LONG).show();
		}else{
			dialog=new ProgressDialog(getActivity());
			dialog.setMessage("数据处理中,请稍后.....");
			dialog.show();
			new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try{
					// Waits 2.5 seconds before reading the fields; an interrupted sleep lands in
					// the catch and is reported as 103.
					Thread.sleep(2500);
					String objcet=MSN_classmessage.getText().toString();
					String content=edittext_contentmessage.getText()
							.toString().trim();
					String voiceContent = "此信息为语音短信";
					// Order of checks: no recipient gives 101; no text and no recording gives 102;
					// voice only goes to SendMsgMore_DV with a fixed voice notice as con; text
					// only goes to SendMsgMore_D; text with voice goes to SendMsgMore_DV carrying
					// the text.
					if("".equals(objcet)){
						Message msg = new Message();
						msg.obj = "101";
						syncOperateDataHandler.sendMessage(msg);
					}else if("".equals(content)&&recorder==null){
						Message msg = new Message();
						msg.obj = "102";
						syncOperateDataHandler.sendMessage(msg);
					}else if("".equals(content)){
						// The source suffix names the school for role 1, the user plus a teacher
						// title for role 2, and the plain user name otherwise.
						if (lm.get_userRole() == 1) {
							voiceContent = voiceContent + "(来源：" + lm.get_schoolName() + ")";
						} else if(lm.get_userRole() == 2){
							voiceContent = voiceContent + "(来源：" + lm.get_userName() + " 老师" + ")";
						}else{
							voiceContent = voiceContent + "(来源：" + lm.get_userName() + ")";
						}
						String smsobject = "";// 信息发送对象，学校：aTop，其他：tTop
						switch (lm.get_userRole()) {
						case 1:// 学校
							smsobject = "aTop";
							break;
						case 2:// 教学
							smsobject = "tTop";
							break;
						default:
							smsobject = "tTop";
							break;
						}
						
						try {
							// The clip is read from AudioManager.mCurrentFilePath, not from
							// recorder; if encoding throws, voiceBase64 keeps its earlier value,
							// which is null on the first send.
							voiceBase64 = UploadImageThread.encodeBase64File(AudioManager.mCurrentFilePath);

						} catch (Exception e) {
							e.printStackTrace();
						}
						
						String schoolCode = lm.get_schoolCode();
							String userCode = lm.get_userCode();
							String acceptor=UserCode;//接收者用户编号列表串
							String smstype=smstypeID;//信息类型标识

							String[] parmKey = new String[] {"schoolCode" , 
									"userCode" , "acceptor" , "con" , "smsType" , "smsObject","voice"};
							String[] parmvalue = new String[] {schoolCode , userCode , acceptor,voiceContent,smstype,smsobject,voiceBase64};
							Object[] parmClass = new Object[] {String.class , String.class ,
									String.class , String.class, String.class, String.class,String.class};
							
							String xml = new AndroidSoap().RpcSoapString("SendMsgMore_DV" , parmKey , parmClass , parmvalue , getActivity());
							
							if ("网络链接异常!".equals(xml)) {
								  timer = new Timer();
								  timer.schedule(new TimerTask() {
								   
								   @Override
								   public void run() {
								    Message msg = new Message();
								    msg.obj = xml;
								    msg.what = TIME_OUT;
								    
								    syncOperateDataHandler.sendMessage(msg);
								   }
								  }, TIME_LIMIT);
							}else if("服务器连接超时,请稍后再试!".equals(xml)){
								timer = new Timer();
								  timer.schedule(new TimerTask() {
								   
								   @Override
								   public void run() {
								    Message msg = new Message();
								    msg.obj = xml;
								    msg.what = TIME_OUT;
								    
								    syncOperateDataHandler.sendMessage(msg);
								   }
								  }, TIME_LIMIT);
							}else{
								Message msg = syncOperateDataHandler.obtainMessage();
								msg.obj = xml;
								syncOperateDataHandler.sendMessage(msg);
							}
					}else if(!"".equals(content)&&recorder==null){
							if (lm.get_userRole() == 1) {
								content = content + "(来源：" + lm.get_schoolName() + ")";
							} else if(lm.get_userRole() == 2){
								content = content + "(来源：" + lm.get_userName() + " 老师" + ")";
							}else{
								content = content + "(来源：" + lm.get_userName() + ")";
							}			
							String smsobject = "";// 信息发送对象，学校：aTop，其他：tTop
							switch (lm.get_userRole()) {
							case 1:// 学校
								smsobject = "aTop";
								break;
							case 2:// 教学
								smsobject = "tTop";
								break;
							default:
								smsobject = "tTop";
								break;
							}
							
							// Checked after the suffix is added, so text under the watcher's 240
							// limit can still fail: 230 characters plus a 12-character suffix make
							// 242, and 104 is reported.
							if(content.length()>240){
								Message msg = syncOperateDataHandler.obtainMessage();
								msg.obj = "104";
								syncOperateDataHandler.sendMessage(msg);
							}else{
								String schoolCode = lm.get_schoolCode();
									String userCode = lm.get_userCode();
									String acceptor=UserCode;//接收者用户编号列表串
									String smstype=smstypeID;//信息类型标识

									String[] parmKey = new String[] {"schoolCode" , 
											"userCode" , "acceptor" , "con" , "smsType" , "smsObject"};
									String[] parmvalue = new String[] {schoolCode , userCode , acceptor,content,smstype,smsobject};
									Object[] parmClass = new Object[] {String.class , String.class ,
											String.class , String.class, String.class, String.class};
									
									// The text-only call takes six parameters; the two voice calls
									// add a seventh, voice.
									String xml = new AndroidSoap().RpcSoapString("SendMsgMore_D" , parmKey , parmClass , parmvalue , getActivity());
									 if ("网络链接异常!".equals(xml)) {
										  timer = new Timer();
										  timer.schedule(new TimerTask() {
										   
										   @Override
										   public void run() {
										    Message msg = new Message();
										    msg.obj = xml;
										    msg.what = TIME_OUT;
										    
										    syncOperateDataHandler.sendMessage(msg);
										   }
										  }, TIME_LIMIT);
									}else if("服务器连接超时,请稍后再试!".equals(xml)){
										timer = new Timer();
										  timer.schedule(new TimerTask() {
										   
										   @Override
										   public void run() {
										    Message msg = new Message();
										    msg.obj = xml;
										    msg.what = TIME_OUT;
										    
										    syncOperateDataHandler.sendMessage(msg);
										   }
										  }, TIME_LIMIT);
									}else{
										Message msg = syncOperateDataHandler.obtainMessage();
										msg.obj = xml;
										syncOperateDataHandler.sendMessage(msg);
									}
							}
					}else{
						if (lm.get_userRole() == 1) {
							content = content + "(来源：" + lm.get_schoolName() + ")";
						} else if(lm.get_userRole() == 2){
							content = content + "(来源：" + lm.get_userName() + " 老师" + ")";
						}else{
							content = content + "(来源：" + lm.get_userName() + ")";
						}
						
						// Text with voice also gets the 240 check after the suffix, before the
						// clip is encoded.
						if(content.length()>240){
							Message msg = syncOperateDataHandler.obtainMessage();
							msg.obj = "104";
							syncOperateDataHandler.sendMessage(msg);
						}else{
						String smsobject = "";// 信息发送对象，学校：aTop，其他：tTop
						switch (lm.get_userRole()) {
						case 1:// 学校
							smsobject = "aTop";
							break;
						case 2:// 教学
							smsobject = "tTop";
							break;
						default:
							smsobject = "tTop";
							break;
						}
						
						try {
							voiceBase64 = UploadImageThread.encodeBase64File(AudioManager.mCurrentFilePath);

						} catch (Exception e) {
							e.printStackTrace();
						}
						
						String schoolCode = lm.get_schoolCode();
							String userCode = lm.get_userCode();
							String acceptor=UserCode;//接收者用户编号列表串
							String smstype=smstypeID;//信息类型标识

							String[] parmKey = new String[] {"schoolCode" , 
									"userCode" , "acceptor" , "con" , "smsType" , "smsObject","voice"};
							String[] parmvalue = new String[] {schoolCode , userCode , acceptor,content,smstype,smsobject,voiceBase64};
							Object[] parmClass = new Object[] {String.class , String.class ,
									String.class , String.class, String.class, String.class,String.class};
							
							String xml = new AndroidSoap().RpcSoapString("SendMsgMore_DV" , parmKey , parmClass , parmvalue , getActivity());
							
							if ("网络链接异常!".equals(xml)) {
								  timer = new Timer();
								  timer.schedule(new TimerTask() {
								   
								   @Override
								   public void run() {
								    Message msg = new Message();
								    msg.obj = xml;
								    msg.what = TIME_OUT;
								    
								    syncOperateDataHandler.sendMessage(msg);
								   }
								  }, TIME_LIMIT);
							}else if("服务器连接超时,请稍后再试!".equals(xml)){
								timer = new Timer();
								  timer.schedule(new TimerTask() {
								   
								   @Override
								   public void run() {
								    Message msg = new Message();
								    msg.obj = xml;
								    msg.what = TIME_OUT;
								    
								    syncOperateDataHandler.sendMessage(msg);
								   }
								  }, TIME_LIMIT);
							}else{
								Message msg = syncOperateDataHandler.obtainMessage();
								msg.obj = xml;
								syncOperateDataHandler.sendMessage(msg);
							}
						}
					}
				}catch(Exception e){
					// Any exception on this thread, including from the sleep or the SOAP call,
					// becomes reply 103.
					dialog.dismiss();
					Message msg = syncOperateDataHandler.obtainMessage();
					msg.obj = "103";
					syncOperateDataHandler.sendMessage(msg);
				}
			}
			}).start();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera and gallery results are both passed to cropPhoto; only the crop result sets bm.
		switch (requestCode) {
		case CODE_CAMERA_REQUEST:
			if(resultCode==Activity.RESULT_OK){
				// Reads the path the camera intent was told to write to, since with EXTRA_OUTPUT
				// the photo is saved there rather than returned in data.
				File temp=new File(Environment.getExternalStorageDirectory()
				+"/yunshi.jpg");
				cropPhoto(Uri.fromFile(temp));
			}
			break;
		case CODE_GALLERY_REQUEST:
			if (resultCode == Activity.RESULT_OK) {
				cropPhoto(data.getData());
			}
			break;
		case CODE_RESULT_REQUEST:
			// A cancelled crop returns no data, so bm and the preview keep whatever they held
			// before.
			if (data != null) {
				Bundle extras = data.getExtras();
				bm = extras.getParcelable("data");
				if (bm != null) {
					// Also hands the crop to ClipActivity through its static setter.
					ClipActivity.setsendPhotoPicToView(bm);
					//发送图片
					picBase64 = imgToBase64(bm);
					iv_add_photo.setImageBitmap(bm);
					sendtable.setVisibility(View.VISIBLE);
				}else{
					iv_add_photo.setImageResource(R.drawable.imageadd);
					sendtable.setVisibility(View.GONE);
				}
				
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Asks the system crop screen for a square crop (2:2) scaled to 300×300. The result arrives as
	 * CODE_RESULT_REQUEST.
	 */
	public void cropPhoto(Uri uri){
		Intent intent=new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);//去除黑边
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 2);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 图片格式
        intent.putExtra("noFaceDetection", true);// 去除人脸检测功能
        intent.putExtra("clrcleCrop", true);
		// Makes the crop screen return the Bitmap in the data extra, which the CODE_RESULT_REQUEST
		// case reads; no file is written for the crop.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CODE_RESULT_REQUEST);
	}
	
	/**
	 * Returns "" for a null bitmap, null if compressing fails, and otherwise the JPEG at quality
	 * 100 in Base64.DEFAULT form, which breaks lines every 76 characters.
	 */
	public String imgToBase64(Bitmap bitmap){
		String s;
		if (bitmap==null) {
			s="";
		}else {
			ByteArrayOutputStream out = null;
			try {
				out=new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
				byte[] imgBytes=out.toByteArray();
				return Base64.encodeToString(imgBytes, Base64.DEFAULT);
			} catch (Exception e) {
				return null;
			}finally{
				try {
					// Closing a ByteArrayOutputStream has no effect, so the second flush and close
					// here are harmless.
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return s;
	}
	  /**
	   * Builds a new list of the five fixed message types on each call, for the type picker.
	   */
	  public List<String>getDragListData(){
		  List<String>mlist=new ArrayList<String>();
	  	  mlist.add("学校通知");
	  	  mlist.add("家庭作业");
	  	  mlist.add("学生评语");
	  	  mlist.add("温馨提示");
	  	  mlist.add("其它");
	      return mlist;
		  }
	/**
	 * Any touch on the screen or the scroll view hides the keyboard; returning false lets the
	 * touch go on, so scrolling still works.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		try {
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
			// getCurrentFocus returns null when no view has focus, and the empty catch absorbs the
			// resulting exception.
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch(Exception e){
			
		}
		return false;
	}
	
	/**
	 * The popup is built lazily; a touch on its own background dismisses it and nulls the field so
	 * the next call rebuilds it, while the option clicks in onClick only dismiss it, so that same
	 * window is shown again.
	 */
	public void showPopupWindow(View parent) {
	    if(mPopupWindow == null){
	       View view = mLayoutInflater.inflate(R.layout.dialog_list, null);
	        mPopupWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
	        changed(view);
	        /**按下时关闭弹出框**/
	        view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						mPopupWindow.dismiss();
						mPopupWindow=null;
						return true;
					}
					return false;
				}
			});
	    }
	    mPopupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
	    mPopupWindow.setFocusable(true);
	    mPopupWindow.setTouchable(true);
	    mPopupWindow.setOutsideTouchable(true);
        // A background drawable is what lets a touch outside the popup dismiss it when outside
        // touches are enabled.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	    // Placed at the top gravity with offsets of 3 dp across and 520 dp down, converted to
	    // pixels by DensityUtil.dip2px.
	    mPopupWindow.showAtLocation(parent, Gravity.TOP,DensityUtil.dip2px(getActivity(), Float.valueOf("3")), DensityUtil.dip2px(getActivity(), Float.valueOf("520")));
	}
	
	/**
	 * Makes the popup's camera, gallery and cancel entries call this fragment's onClick.
	 */
	public void changed(View view) {
	     TextView camera = (TextView) view.findViewById(R.id.tv_camera);//打开相机
	     TextView photo = (TextView) view.findViewById(R.id.tv_photo);//打开相册
	     TextView canle = (TextView) view.findViewById(R.id.tv_canle);//取消弹出框
	     //进行监听
	     camera.setOnClickListener(this);
	     photo.setOnClickListener(this);
	     canle.setOnClickListener(this);
	}
}
