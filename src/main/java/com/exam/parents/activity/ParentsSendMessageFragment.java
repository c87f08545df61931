/*
 * Lets a user write a text message, record a voice clip, choose recipients and send the result
 * with a SOAP call. onCreateView binds the views, registers the click and touch handlers, stores
 * each finished recording in recorder and caps the text field at 240 characters. Tapping
 * add_object opens ParentsChosesObjectActivity; onActivityResult turns the returned codes and
 * names into the static UserCode and UserName strings. Tapping enter_send checks the input, adds a
 * source suffix and calls SendMsgPandS for text only or SendMsgPandSV when a voice clip is
 * attached. The recorder field being null or set decides which send path runs.
 */
package com.exam.parents.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.CommonUtils;
import com.exam.internet.MessageSN;
import com.exam.internet.UploadImageThread;
import com.exam.other.DensityUtil;
import com.exam.other.Recorder;
import com.imooc.recorder.view.AudioManager;
import com.imooc.recorder.view.AudioRecorderButton;
import com.imooc.recorder.view.MediaManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ParentsSendMessageFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

	private LinearLayout id_ease_common_bg;
	private LinearLayout id_ll_ease_common_bg;
	private ImageView add_object,retun_write,iv_vodie;
	private ImageView enter_send;
	private EditText edittext_contentmessage;
	/**
	 * Recipient codes, each followed by ";", rebuilt in onActivityResult and sent as the acceptor
	 * value; being static, it keeps its value across instances of this fragment.
	 */
	private static String UserCode ="";
	private static String UserName ="";
	public static String smstypeID ="";
	/**
	 * Read once when the fragment is constructed; its role value picks the navigation target and
	 * the source suffix added to every message.
	 */
	private LoginInfoModelEntity lm= MessageSN.getLoginInfo();
	private TextView MSN_classmessage;
	private RelativeLayout re_layout;
	private AudioRecorderButton mAudiButton;
	/**
	 * Null until a recording finishes and set back to null after a voice send succeeds; this null
	 * check gates playback and picks the send path.
	 */
	private Recorder recorder;
	private Intent _intent;
	/**
	 * Recipient selection passed to the chooser and replaced by the one it returns; null before
	 * the first result arrives.
	 */
	private ArrayList<String[]> list;
	/**
	 * If encoding throws, this keeps its earlier value, which is null the first time.
	 */
	private String voiceBase64;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_parenthomework, container, false);
		_intent = getActivity().getIntent();	
		id_ease_common_bg = (LinearLayout) view.findViewById(R.id.id_ease_common_bg);
		id_ll_ease_common_bg = (LinearLayout) view.findViewById(R.id.id_ll_ease_common_bg);
		add_object = (ImageView) view.findViewById(R.id.add_object);
		enter_send = (ImageView) view.findViewById(R.id.enter_send);
		 retun_write = (ImageView) view.findViewById(R.id.retun_write);
		edittext_contentmessage = (EditText) view.findViewById(R.id.edittext_contentmessage);
		MSN_classmessage = (TextView) view.findViewById(R.id.MSN_classmessage);
		iv_vodie = (ImageView) view.findViewById(R.id.iv_vodie);
		re_layout = (RelativeLayout) view.findViewById(R.id.re_layout);
		// Used only by showPopuWindow to inflate the popup layout.
		mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setlisters();
		mAudiButton = (AudioRecorderButton) view.findViewById(R.id.vodie);
		mAudiButton.setAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener() {
			@Override
			public void onFinish(float seconds, String filePath) {
				// Each finished recording replaces the previous one. Sending reads
				// AudioManager.mCurrentFilePath, so only whether recorder is null matters when
				// sending.
				recorder = new Recorder(seconds, filePath);
			}
		});
		edittext_contentmessage.addTextChangedListener(new TextWatcher(){
			private CharSequence temp;//监听前的文本
			private int editStart ;
			private int editEnd ;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				 temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = edittext_contentmessage.getSelectionStart();
				editEnd = edittext_contentmessage.getSelectionEnd();
				if (temp.length() > 240) {
					Toast.makeText(getActivity(), "您输入的字数和字符已经达到了240个,请分开输入发送!",Toast.LENGTH_LONG).show();
					// This removes the characters past 240 just before the cursor. Typing a 241st
					// character at the end gives editStart 241, deletes the range 240 to 241 and
					// puts the cursor at 240; a paste is cut back to 240 the same way.
					// setText fires this watcher again, but the shorter text passes the check.
					int tempSelection = editStart-(temp.length()-240);
					s.delete(tempSelection, editEnd);
					edittext_contentmessage.setText(s);
					edittext_contentmessage.setSelection(tempSelection);
				}
			}
		});
		return view;
		
	}
	/**
	 * Compresses the bitmap as JPEG at quality 100 and returns Base64 with Base64.DEFAULT, which
	 * adds line breaks. Returns "" for a null bitmap and null if compression throws. Closing a
	 * ByteArrayOutputStream twice does no harm.
	 */
	public String imgToBase64(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

			out.flush();
			out.close();

			byte[] imgBytes = out.toByteArray();
			return Base64.encodeToString(imgBytes, Base64.DEFAULT);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	// 注册按钮的监听
	public void setlisters() {
		// Called from onCreateView once the views are found. re_layout gets a touch listener so
		// that touching the background hides the keyboard.
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		add_object.setOnClickListener(this);
		enter_send.setOnClickListener(this);
		retun_write.setOnClickListener(this);
		MSN_classmessage.setOnClickListener(this);
		iv_vodie.setOnClickListener(this);
		re_layout.setOnTouchListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ease_common_bg:
			getActivity().finish();
			break;
		case R.id.id_ll_ease_common_bg:
			// Roles 1 and 2 open TeacherActivity and every other role opens ParentsActivity; in
			// both cases the current activity is finished.
			if(lm.get_userRole()==2 || lm.get_userRole()==1){
				Intent intent=new Intent(this.getActivity(),TeacherActivity.class);
				startActivity(intent);
				getActivity().finish();
			}else{
				Intent intent=new Intent(this.getActivity(),ParentsActivity.class);
				startActivity(intent);
				getActivity().finish();
			}	
			break;
		case R.id.add_object:
			// 传递arrayList在intent中
			Intent intent = new Intent(getActivity(),ParentsChosesObjectActivity.class);
			// Passes the same list under two keys, and it is null on the first open.
			// onActivityResult ignores the request code 10 and switches only on the result code.
			intent.putExtra("arrayList", list);
			intent.putExtra("arrayListTemp", list);
			startActivityForResult(intent, 10);
			break;
		case R.id.iv_vodie:
			if(recorder==null){
				Toast.makeText(getActivity(), "请按住语音按钮说话后再播放音频!",Toast.LENGTH_SHORT).show();
			}else{
				// Plays the path saved by the last finished recording; the completion callback
				// does nothing.
				MediaManager.playSound(recorder.getFilePathString(),new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
					}
				});
			}		
			break;
		case R.id.enter_send:
			// Checks run in this order: network, recipients, both text and voice empty, voice
			// only, text only, then text with voice. For example, text "hi" with no recording
			// calls SendMsgPandS with seven parameters, and the same text with a recording calls
			// SendMsgPandSV with eight.
			String objectName = MSN_classmessage.getText().toString();
			String con = edittext_contentmessage.getText().toString().trim();
			String  voiceCon ="此信息为语音短信";
			if (!CommonUtils.isNetWorkConnected(getActivity())) {
				Toast.makeText(getActivity(), "当前网络不可用,请检查您的网络!", Toast.LENGTH_LONG).show();
			}else if("".equals(objectName)){
				Toast.makeText(getActivity(), "请选择您要发送的对象和内容!",Toast.LENGTH_SHORT).show();
			}
			else if(("").equals(con)&&recorder==null){
				Toast.makeText(getActivity(), "语音和内容不能同时为空!",Toast.LENGTH_LONG).show();
			}
			else if(("").equals(con)){
				// For a voice-only send, the fixed placeholder text plus the source suffix goes in
				// as con. This path has no length check.
				if(lm.get_userRole()==1){//返回学校的名称
					voiceCon +="(来源："+lm.get_schoolName()+")";
				}else if(lm.get_userRole()==2){//返回老师的名称
					voiceCon +="(来源："+lm.get_userName()+" 老师)";
				}else{//返回家长名称
					voiceCon +="(来源："+lm.get_userName()+")";
				}
				try {
					voiceBase64 = UploadImageThread.encodeBase64File(AudioManager.mCurrentFilePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String[] parmKey = { "schoolCode", "userCode", "acceptor", "con", "smsType", "isSms", "role" ,"voice"};
				String[] parmValue = { lm.get_schoolCode(), lm.get_userCode(), UserCode, voiceCon, "1", "0", lm.get_userRole().toString(),voiceBase64};
				Object[] parmClass = { String.class, String.class, String.class, String.class, String.class, String.class ,String.class, String.class};
				String str = new AndroidSoap().RpcSoapString("SendMsgPandSV", parmKey, parmClass, parmValue, getActivity());
				// A reply that starts with "100" counts as success; anything else shows the
				// failure toast.
				if (str.startsWith("100")) {
					// The recorder is cleared only on success, so after a failed voice send the
					// same clip can be sent again.
					recorder = null;
					Toast.makeText(getActivity(), "信息发送成功!",Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), "信息发送失败!",Toast.LENGTH_SHORT).show();
				}
			}else if(!("").equals(con)&&recorder==null){
				// The suffix is appended before the length check, so a field at its 240 limit is
				// still rejected. For example, 235 typed characters plus a suffix of five or more
				// characters goes over 240.
				if(lm.get_userRole()==1){//返回学校的名称
					con +="(来源："+lm.get_schoolName()+")";
				}else if(lm.get_userRole()==2){//返回老师的名称
					con +="(来源："+lm.get_userName()+" 老师)";
				}else{//返回家长名称
					con +="(来源："+lm.get_userName()+")";
				}
				if(con.length()>240){
					Toast.makeText(getActivity(), "您输入的字数和字符已经达到了240个,请分开输入发送!",Toast.LENGTH_SHORT).show();
				}else {
					String[] parmKey = { "schoolCode", "userCode", "acceptor", "con", "smsType", "isSms", "role" };
					String[] parmValue = { lm.get_schoolCode(), lm.get_userCode(), UserCode, con, "1", "0", lm.get_userRole().toString() };
					Object[] parmClass = { String.class, String.class, String.class, String.class, String.class, String.class ,String.class};
					String str = new AndroidSoap().RpcSoapString("SendMsgPandS", parmKey, parmClass, parmValue, getActivity());
					if (str.startsWith("100")) {
						Toast.makeText(getActivity(), "信息发送成功!",Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), "信息发送失败!",Toast.LENGTH_SHORT).show();
					}	
				}					
			}else{
				if(lm.get_userRole()==1){//返回学校的名称
					con +="(来源："+lm.get_schoolName()+")";
				}else if(lm.get_userRole()==2){//返回老师的名称
					con +="(来源："+lm.get_userName()+" 老师)";
				}else{//返回家长名称
					con +="(来源："+lm.get_userName()+")";
				}
				// Same check as the text-only path; the voice file is encoded only after the
				// combined text fits.
				if(con.length()>240){
					Toast.makeText(getActivity(), "您输入的字数和字符已经达到了240个,请分开输入发送!",Toast.LENGTH_SHORT).show();
				}else {
					//获取录音文件路径AudioManager.mCurrentFilePath
					try {
						voiceBase64 = UploadImageThread.encodeBase64File(AudioManager.mCurrentFilePath);
					} catch (Exception e) {
						e.printStackTrace();
					}
					String[] parmKey = { "schoolCode", "userCode", "acceptor", "con", "smsType", "isSms", "role" ,"voice"};
					String[] parmValue = { lm.get_schoolCode(), lm.get_userCode(), UserCode, con, "1", "0", lm.get_userRole().toString(), voiceBase64};
					Object[] parmClass = { String.class, String.class, String.class, String.class, String.class, String.class ,String.class, String.class};
					String str = new AndroidSoap().RpcSoapString("SendMsgPandSV", parmKey, parmClass, parmValue, getActivity());
					if (str.startsWith("100")) {
						recorder = null;
						Toast.makeText(getActivity(), "信息发送成功!",Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), "信息发送失败!",Toast.LENGTH_SHORT).show();
					}	
				}					
			}
			break;
		case R.id.retun_write:
			// Clears only the displayed recipients and the text. The static UserCode and the
			// recorder keep their values.
			MSN_classmessage.setText(null);
			edittext_contentmessage.setText(null);
			break;
		}		
	}
	@Override
	public void onPause() {
		super.onPause();
		// MediaManager playback follows the fragment lifecycle: paused here, resumed in onResume
		// and released in onDestroy.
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
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any exception is swallowed, for example when data is null because the chooser returned
		// without an intent; in that case nothing changes.
		try {
			Bundle bundle = data.getExtras();
			String strName = bundle.getString("strName");
			String strCode = bundle.getString("strCode");
			// The list is replaced before the result code is checked, so every result code that
			// gets this far updates it.
			list = (ArrayList<String[]>) bundle.getSerializable("arrayList");
			// Codes and names are split in parallel, so names must have at least as many pieces as
			// codes.
			String[] codes =strCode.split(";");
			String[] names =strName.split(";");
			// Cases 1 and 2 do the same rebuild; other result codes leave UserCode and UserName
			// unchanged.
			switch (resultCode) {
			case 1:				
				if(!"".equals(strCode)){
					UserCode ="";
					UserName ="";
					// Codes and names are paired by index after splitting on ";". Entries equal to
					// "null" are skipped, and so is any code that UserCode already holds as a whole
					// "code;" piece. For "a;b;a" the result is "a;b;".
					for (int i = 0; i < codes.length; i++) {
						if(!"null".equals(codes[i])){
							if (!(";"+UserCode).contains(";"+codes[i]+";")) {
								UserCode+=codes[i].toString()+";";
								UserName+=names[i].toString()+";";
							}
						}
					}
					MSN_classmessage.setText(UserName);
					// Shows the recipient view when names are present; this method never hides it
					// again.
					if(!"".equals(UserName)){
						MSN_classmessage.setVisibility(View.VISIBLE);
					}
					
				}				
				break;
			case 2:			
				if(!"".equals(strCode)){
					UserCode ="";
					UserName ="";
					for (int i = 0; i < codes.length; i++) {
						if(!"null".equals(codes[i])){
							if (!(";"+UserCode).contains(";"+codes[i]+";")) {
								UserCode+=codes[i].toString()+";";
								UserName+=names[i].toString()+";";
							}
						}
					}		
					MSN_classmessage.setText(UserName);	
					if(!"".equals(UserName)){
						MSN_classmessage.setVisibility(View.VISIBLE);
					}
				}	
				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns a new list with the five category labels in the same fixed order on every call.
	 */
	public List<String> getDragListData() {
		List<String> mlist = new ArrayList<String>();
		mlist.add("学校通知");
		mlist.add("家庭作业");
		mlist.add("学生评语");
		mlist.add("温馨提示");
		mlist.add("其它");	
		return mlist;
	}	

	@Override
	public boolean onTouch(View v, MotionEvent event) {	
		try {
			// Hides the soft keyboard on any touch. An exception, such as a null current focus, is
			// swallowed. Returning false lets the touch go on to other handlers.
			InputMethodManager manager = ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
			manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
		return false;
	}
	// 声明一个弹出框的对象
	private PopupWindow mPopupWindow;
	private LayoutInflater mLayoutInflater;

	public void showPopuWindow(View parent) {
		// Builds the popup lazily. A touch-down inside its content dismisses it and sets it back
		// to null, so the next call inflates a fresh one.
		if (mPopupWindow == null) {
			View view = mLayoutInflater.inflate(R.layout.dialog_list, null);
			// 设置当前布局的宽和高,并设置成true .点击屏幕其它地方 都会进入dismiss的状态
			mPopupWindow = new PopupWindow(view,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);

			// 找到弹出框的控件，给它添加事件
			change(view);
			view.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mPopupWindow.dismiss();
						mPopupWindow = null;
						return true;
					}
					return false;
				}
			});
		}
		// These settings are applied again on every show, for both new and reused popups. The
		// background drawable is set together with outside touch.
		mPopupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Places the popup at the top gravity with offsets of 3dp and 520dp, which DensityUtil
		// converts to pixels for the current screen.
		mPopupWindow.showAtLocation(parent, Gravity.TOP, DensityUtil.dip2px(getActivity(), Float.valueOf("3")), DensityUtil.dip2px(getActivity(), Float.valueOf("520")));// 设置showAtLocation的坐标,x,y
	}

	public void change(View view) {
		// Sends clicks on the popup's three text views to this fragment's onClick.
		TextView camera = (TextView) view.findViewById(R.id.tv_camera);
		TextView photo = (TextView) view.findViewById(R.id.tv_photo);
		TextView canle = (TextView) view.findViewById(R.id.tv_canle);
		camera.setOnClickListener(this);
		photo.setOnClickListener(this);
		canle.setOnClickListener(this);
	}

}
