/*
 * Shows one message from the inbox or outbox and lets the user step to the previous or next one,
 * reply to it, or play its voice clip. onCreate reads the box type and message id from the intent.
 * It then calls blocking SOAP fetchers. Getdate, GetInPhoto and GetdateVoice each overwrite
 * AutoID, replyName, outCode and comto from the first result row, and GetNextAndLast sets only
 * voice. A message whose text is "[图片]" is shown as an image cached as a jpg under
 * ClipActivity.sendPath; other messages look for a voice clip cached as .amr under
 * ClipActivity.voicPath, and both file names are built from AutoID plus ucode. The previous and
 * next buttons repeat this flow after moving AutoID, and MediaManager playback follows the
 * activity lifecycle.
 */
package com.exam.parents.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.exam.other.Recorder;
import com.exam.teacher.activity.MessageRlepy;
import com.imooc.recorder.view.MediaManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;

public class ParentsInBoxShowActivity extends FragmentActivity implements View.OnClickListener{
	@ViewInject(R.id.object_name) private  TextView object_name;
	@ViewInject(R.id.request_content) private  TextView request_content;
	@ViewInject(R.id.time) private  TextView time;
	@ViewInject(R.id.iv_inboxlistphoto) private  ImageView iv_inboxlistphoto;
	@ViewInject(R.id.voice_result) private View voice_result;
	@ViewInject(R.id.imageview_reply) private  ImageView imageview_reply;//回复
	@ViewInject(R.id.name) private  TextView name;
	@ViewInject(R.id.goto_next) private TextView goto_next;//下一条
	@ViewInject(R.id.goto_up) private TextView goto_up;//上一条
	@ViewInject(R.id.id_ease_common_bg) private LinearLayout id_ease_common_bg;//返回
	@ViewInject(R.id.id_ll_ease_common_bg) private LinearLayout id_ll_ease_common_bg;//返回主界面
	/**
	 * The fetch methods compare this with "ins" and "out". Any other value sends no request, so
	 * the result is treated as empty.
	 */
	private String type;//判断是收件还是发件
	/**
	 * Id of the message on screen. It is static, so it keeps its value across instances of this
	 * activity in the same process. Each successful Getdate, GetInPhoto or GetdateVoice call
	 * replaces it with the id the server returned, and that is how previous and next move relative
	 * to it.
	 */
	public static String AutoID;
	/**
	 * Sent with every fetch and used in every cache file name. It starts as the login user code.
	 * When type is "ins" and the user role is 3, the fetch methods replace it with the student
	 * code.
	 */
	public static String ucode;
	private String outCode;
	private String comto;//必要参数	//ComTo	学生代码或者班级代码
	/**
	 * Login info read once when the activity is constructed. It is used for the title name and for
	 * the role check on the home button.
	 */
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	private String replyName;
	private Intent _intent;
	/**
	 * Holds the base64 image or audio payload from column 6 of the last "P" or "V" fetch, or from
	 * GetNextAndLast. Null or "0" means there is no attachment. Getdate does not touch it, so it
	 * can still hold the previous message's payload.
	 */
	private String voice;
	String unusedText;
	/**
	 * The bitmap shown now. The previous and next handlers recycle it before they decode a
	 * replacement.
	 */
	private Bitmap bitmap;
	/**
	 * Created only once an .amr file exists on disk. While it is null, the play button does
	 * nothing.
	 */
	private Recorder recorder;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_inboxfragment_listviewitem_clicek);
		// Relaxing the thread policy lets the blocking SOAP requests in this method and in the
		// click handlers run on the main thread.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// This must run before any @ViewInject field is used, or the setText and listener calls
		// below would act on null views.
		ViewUtils.inject(this);
		_intent= getIntent();
		type = _intent.getStringExtra("bys");
		AutoID = _intent.getStringExtra("bid");
		ucode = lm.get_userCode();
		name.setText(lm.get_userName());
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		goto_up.setOnClickListener(this);
		goto_next.setOnClickListener(this);
		imageview_reply.setOnClickListener(this);
		voice_result.setOnClickListener(this);
		
		/**
		 * 判断收件箱信息条目是否是语音,是语音就根据autoID,发件人,type取语音内容,并且在txt文件语音内容显示"[语音]"
		 * 语音下载下来的文件保存名　autoID+当前登录人类号+".amr"
		 */
		Getdate("now");
		// Getdate("now") has already filled request_content and may have replaced AutoID and
		// ucode, so the cache file names below use the values the server returned.
		String picnowPhoto = request_content.getText().toString();
		if ("[图片]".equals(picnowPhoto)) {
			File filephoto = new File(ClipActivity.sendPath+AutoID+""+ucode+"yunshi.jpg");//获得文件
			// On a cache hit the image is decoded straight from disk with no request.
			if (filephoto.exists()) {
				bitmap = BitmapFactory.decodeFile(ClipActivity.sendPath+AutoID+""+ucode+"yunshi.jpg");
				iv_inboxlistphoto.setImageBitmap(bitmap);
				iv_inboxlistphoto.setVisibility(View.VISIBLE);
				request_content.setVisibility(View.GONE);
				voice_result.setVisibility(View.GONE);
			}else {
				// On a cache miss, GetInPhoto fetches the same message again with its base64 image
				// in voice. The decode writes the jpg, so a later view of this message finds it on
				// disk.
				GetInPhoto("now");
				// Null or "0" means no image, and then the "[图片]" text stays visible.
				if (voice != null && !voice.equals("0")) {
					try {
						UploadImageThread.decoderBase64File(voice, ClipActivity.sendPath+AutoID+""+ucode+"yunshi.jpg");
						bitmap = BitmapFactory.decodeFile(ClipActivity.sendPath+AutoID+""+ucode+"yunshi.jpg");
						iv_inboxlistphoto.setImageBitmap(bitmap);
						iv_inboxlistphoto.setVisibility(View.VISIBLE);
						voice_result.setVisibility(View.GONE);
						request_content.setVisibility(View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}else {
			/**
			 * 判断收件箱信息条目是否是语音,是语音就根据autoID,发件人,type取语音内容,并且在txt文件语音内容显示"[语音]",语音下载下来的文件保存名　autoID+当前登录人类号+".amr"
			 * 如果获取了语音空值返回第二条信息语音空值的返回
			 */
			File file = new File(ClipActivity.voicPath+AutoID+""+ucode+".amr");//获得文件
			// A cached .amr file only needs a Recorder around it; the text and the play button are
			// both shown.
			if (file.exists()) {
				recorder = new Recorder(10,ClipActivity.voicPath+AutoID+""+ucode+".amr");
				Getdate("now");
				iv_inboxlistphoto.setVisibility(View.GONE);
				request_content.setVisibility(View.VISIBLE);
				voice_result.setVisibility(View.VISIBLE);
			}else {
				// GetdateVoice reloads the message with its audio payload. If there is none, the
				// play button is hidden. Otherwise the payload is written to the .amr path and
				// wrapped in a Recorder.
				GetdateVoice("now");
				if (voice == null || voice.equals("0")) {
					voice_result.setVisibility(View.GONE);
				}else {
					try {
						UploadImageThread.decoderBase64File(voice, ClipActivity.voicPath+AutoID+""+ucode+".amr");
						recorder = new Recorder(10,ClipActivity.voicPath+AutoID+""+ucode+".amr");
						voice_result.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		File file = new File(ClipActivity.voicPath+AutoID+""+ucode+".amr");//获得文件
		File filephoto = new File(ClipActivity.voicPath+AutoID+""+ucode+"yunshi.jpg");//获得文件
		
		switch (v.getId()) {
		case R.id.id_ease_common_bg:
			finish();
			break;
		case R.id.id_ll_ease_common_bg:
			// Roles 1 and 2 go to the teacher home and every other role goes to the parent home.
			// Both paths finish this activity.
			if(lm.get_userRole()==2||lm.get_userRole()==1){
				Intent in = new Intent(this,TeacherActivity.class);
				startActivity(in);
				this.finish();
			}else{
				Intent in = new Intent(this,ParentsActivity.class);
				startActivity(in);
				this.finish();
			}
			break;
		case R.id.goto_next:
			goto_next.setTextColor(getResources().getColor(R.color.tv_next));
			goto_up.setTextColor(getResources().getColor(R.color.white));
			// Getdate("next") moves AutoID to the following message when the server returns one.
			// On an empty result it shows a toast and AutoID stays the same, so the branches below
			// re-render the current message.
			Getdate("next");
			String picnextPhoto = request_content.getText().toString();
			if ("[图片]".equals(picnextPhoto)) {
				File filePhoto = new File(ClipActivity.sendPath+AutoID+""+ucode+"yunshi.jpg");//获得文件
				if (filePhoto.exists()) {
					// Frees the old image's memory before the new file is decoded.
					if(bitmap != null && !bitmap.isRecycled()){
                		bitmap.recycle();
                	}
					bitmap = BitmapFactory.decodeFile(ClipActivity.sendPath+AutoID+""+ucode+"yunshi.jpg");
					iv_inboxlistphoto.setImageBitmap(bitmap);
					iv_inboxlistphoto.setVisibility(View.VISIBLE);
					request_content.setVisibility(View.GONE);
					voice_result.setVisibility(View.GONE);
				}else {
					// Using "now" is correct here because AutoID already points at the message
					// Getdate just moved to.
					GetInPhoto("now");
					if (voice != null && !voice.equals("0")) {
						try {
							UploadImageThread.decoderBase64File(voice, ClipActivity.sendPath+AutoID+""+ucode+"yunshi.jpg");
							if(bitmap != null && !bitmap.isRecycled()){
		                		bitmap.recycle();
		                	}
							bitmap = BitmapFactory.decodeFile(ClipActivity.sendPath+AutoID+""+ucode+"yunshi.jpg");
							iv_inboxlistphoto.setImageBitmap(bitmap);
							iv_inboxlistphoto.setVisibility(View.VISIBLE);
							voice_result.setVisibility(View.GONE);
							request_content.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}else {
				/**
				 * 判断收件箱信息条目是否是语音,是语音就根据autoID,发件人,type取语音内容,并且在txt文件语音内容显示"[语音]",语音下载下来的文件保存名　autoID+当前登录人类号+".amr"
				 * 如果获取了语音空值返回第二条信息语音空值的返回
				 */
				file = new File(ClipActivity.voicPath+AutoID+""+ucode+".amr");//获得文件
				if (file.exists()) {
					recorder = new Recorder(10,ClipActivity.voicPath+AutoID+""+ucode+".amr");
					voice_result.setVisibility(View.VISIBLE);
					request_content.setVisibility(View.VISIBLE);
					iv_inboxlistphoto.setVisibility(View.GONE);
				}else {
					// The play button is hidden first. GetNextAndLast shows it again only if audio
					// for the new AutoID arrives and is decoded.
					voice_result.setVisibility(View.GONE);
					iv_inboxlistphoto.setVisibility(View.GONE);
					request_content.setVisibility(View.VISIBLE);
					GetNextAndLast();
				}
			}
			break;
		case R.id.goto_up:
			goto_up.setTextColor(getResources().getColor(R.color.tv_next));
			goto_next.setTextColor(getResources().getColor(R.color.white));
			// Mirrors the next handler but steps backward with "last". The highlight colours of
			// the two buttons are swapped.
			Getdate("last");
			
			String piclastPhoto = request_content.getText().toString();
			if ("[图片]".equals(piclastPhoto)) {
				File filePhoto = new File(ClipActivity.sendPath+AutoID+""+ucode+"yunshi.jpg");//获得文件
				if (filePhoto.exists()) {
					if(bitmap != null && !bitmap.isRecycled()){
                		bitmap.recycle();
                	}
					bitmap = BitmapFactory.decodeFile(ClipActivity.sendPath+AutoID+""+ucode+"yunshi.jpg");
					iv_inboxlistphoto.setImageBitmap(bitmap);
					iv_inboxlistphoto.setVisibility(View.VISIBLE);
					request_content.setVisibility(View.GONE);
					voice_result.setVisibility(View.GONE);
				}else {
					// "now" refers to the message Getdate("last") just moved to.
					GetInPhoto("now");
					if (voice != null && !voice.equals("0")) {
						try {
							UploadImageThread.decoderBase64File(voice, ClipActivity.sendPath+AutoID+""+ucode+"yunshi.jpg");
							if(bitmap != null && !bitmap.isRecycled()){
		                		bitmap.recycle();
		                	}
							bitmap = BitmapFactory.decodeFile(ClipActivity.sendPath+AutoID+""+ucode+"yunshi.jpg");
							iv_inboxlistphoto.setImageBitmap(bitmap);
							iv_inboxlistphoto.setVisibility(View.VISIBLE);
							voice_result.setVisibility(View.GONE);
							request_content.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}else {
				/**
				 * 判断收件箱信息条目是否是语音,是语音就根据autoID,发件人,type取语音内容,并且在txt文件语音内容显示"[语音]",语音下载下来的文件保存名　autoID+当前登录人类号+".amr"
				 * 如果获取了语音空值返回第二条信息语音空值的返回
				 */
				file = new File(ClipActivity.voicPath+AutoID+""+ucode+".amr");//获得文件
				if (file.exists()) {
					recorder = new Recorder(10,ClipActivity.voicPath+AutoID+""+ucode+".amr");
					iv_inboxlistphoto.setVisibility(View.GONE);
					request_content.setVisibility(View.VISIBLE);
					voice_result.setVisibility(View.VISIBLE);
				}else {
					voice_result.setVisibility(View.GONE);
					iv_inboxlistphoto.setVisibility(View.GONE);
					request_content.setVisibility(View.VISIBLE);
					GetNextAndLast();
				}
			}
			break;
		case R.id.voice_result:
			// Plays the file of the last Recorder that was created. The completion listener is
			// empty, so nothing changes when playback ends.
			if (recorder != null) {
				MediaManager.playSound(recorder.getFilePathString(),
						new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(
							MediaPlayer mp) {
						
					}
				});
			}
			break;
		case R.id.imageview_reply:
			Intent intent = new Intent(this,MessageRlepy.class);//回复信息界面
			// All three extras come from the most recent successful fetch, from columns 1, 4 and
			// 5.
			intent.putExtra("Name", replyName);
			intent.putExtra("UserCode", outCode);
			intent.putExtra("ComTo", comto);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Playback is paused while the activity is hidden and resumed when it returns.
		MediaManager.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MediaManager.resume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the player when the activity is destroyed.
		MediaManager.release();
	}
	/**
	 * 获取下一条或者上一条的语音,进行解码,下载下来的音频文件名以要回复的AutoID跟当前登录人的类号命名
	 */
	
	public void GetNextAndLast() {
		// Unlike the other fetchers, this one sends only the message id and direction to GetVoice
		// and reads the payload from column 0 of the first row. Any exception is swallowed and
		// nothing changes. This includes an empty result, or a type other than "ins" or "out",
		// where xml stays empty and get(0) throws.
		try {
			ArrayList<String[]> xml = new ArrayList<String[]>();
			if("ins".equals(type)){
				LoginInfoModelEntity lm = MessageSN.getLoginInfo();
				switch (lm.get_userRole()) {
				case 3:
					// When the box is "ins" and the role is 3, the student code replaces ucode for
					// this request and all later file names. Role 2 and any other role keep the
					// current value.
					ucode = lm.get_studentCode();//记得修改
					break;
				case 2:
					break;
				}
				String[] parmKey = { "autoID","type" };
				String[] parmValue = { AutoID, "in" };
				Object[] parmClass = { String.class, String.class };
				xml = new AndroidSoap().RpcSoapList("GetVoice",parmKey, parmClass, parmValue, this);
			} else if("out".equals(type)){
				// Viewing an outbox message hides the reply button. All four fetch methods do this
				// on every call.
				imageview_reply.setVisibility(View.GONE);
				String[] parmKey = { "autoID","type" };
				String[] parmValue = {AutoID, "out" };
				Object[] parmClass = { String.class, String.class };
				xml = new AndroidSoap().RpcSoapList("GetVoice",parmKey, parmClass, parmValue, this);
			}
			voice = xml.get(0)[0];
			// Only payloads longer than 20 characters are decoded, so a marker such as "0" (length
			// 1) writes no file.
			if (voice.length()>20) {
				UploadImageThread.decoderBase64File(xml.get(0)[0], ClipActivity.voicPath+AutoID+""+ucode+".amr");
				recorder = new Recorder(10,ClipActivity.voicPath+AutoID+""+ucode+".amr");
				voice_result.setVisibility(View.VISIBLE);
			}
			} catch (Exception e) {
		}	
	}
	public void GetdateVoice(String Opt) {
		// Sends the same request as Getdate but through the "V" services. The seventh column of
		// their result carries the audio payload, which is stored in voice.
		try {
			ArrayList<String[]> xml = new ArrayList<String[]>();
			if("ins".equals(type)){
				LoginInfoModelEntity lm = MessageSN.getLoginInfo();
				switch (lm.get_userRole()) {
				case 3:
					ucode = lm.get_studentCode();//记得修改
					break;
				case 2:
					break;
				}
				String[] parmKey = { "userCode","autoID","opt" };
				String[] parmValue = { ucode, AutoID, Opt };
				Object[] parmClass = { String.class, String.class, String.class };
				xml = new AndroidSoap().RpcSoapList("GetSMSInInfoV",parmKey, parmClass, parmValue, this);
			} else if("out".equals(type)){
				imageview_reply.setVisibility(View.GONE);
				String[] parmKey = { "userCode","autoID","opt" };
				String[] parmValue = {ucode, AutoID, Opt };
				Object[] parmClass = { String.class, String.class, String.class };
				xml = new AndroidSoap().RpcSoapList("GetSMSOutInfoV",parmKey, parmClass, parmValue, this);
			}
			// The fetchers share one row layout: 0 message id, 1 name (also used as the reply
			// name), 2 text, 3 time, 4 the reply UserCode, 5 ComTo, and in the "V" and "P"
			// variants, 6 the payload.
			if (xml != null && xml.size() > 0) {
				AutoID = xml.get(0)[0];
				object_name.setText(xml.get(0)[1]);
				request_content.setText(xml.get(0)[2]);
				time.setText(xml.get(0)[3]);
				replyName = xml.get(0)[1];
				outCode = xml.get(0)[4];
				comto = xml.get(0)[5];
				voice = xml.get(0)[6];
			} else {
				// An empty result means there is no message in that direction, and every field
				// keeps the current message.
				if("last".equals(Opt)){
					Toast.makeText(this, "已经是最前一页了!", Toast.LENGTH_SHORT).show();
				}else if("next".equals(Opt)){
					Toast.makeText(this, "已经是最后一页了!", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	public void Getdate(String Opt) {
		// Plain text fetch. It leaves voice untouched, so callers that need an attachment must
		// call GetInPhoto, GetdateVoice or GetNextAndLast afterwards.
		try {
			ArrayList<String[]> xml = new ArrayList<String[]>();
			if("ins".equals(type)){
				LoginInfoModelEntity lm = MessageSN.getLoginInfo();
				switch (lm.get_userRole()) {
				case 3:
					ucode = lm.get_studentCode();//记得修改
					break;
				case 2:
					break;
				}
				String[] parmKey = { "userCode","autoID","opt" };
				String[] parmValue = { ucode, AutoID, Opt };
				Object[] parmClass = { String.class, String.class, String.class };
				xml = new AndroidSoap().RpcSoapList("GetSMSInInfo",parmKey, parmClass, parmValue, this);
			} else if("out".equals(type)){
				imageview_reply.setVisibility(View.GONE);
				String[] parmKey = { "userCode","autoID","opt" };
				String[] parmValue = {ucode, AutoID, Opt };
				Object[] parmClass = { String.class, String.class, String.class };
				xml = new AndroidSoap().RpcSoapList("GetSMSOutInfo",parmKey, parmClass, parmValue, this);
			}
			if (xml != null && xml.size() > 0) {
				AutoID = xml.get(0)[0];
				object_name.setText(xml.get(0)[1]);
				request_content.setText(xml.get(0)[2]);
				time.setText(xml.get(0)[3]);
				replyName = xml.get(0)[1];
				outCode = xml.get(0)[4];
				comto = xml.get(0)[5];
			} else {
				// The toast appears only for "last" and "next". An empty "now" result leaves the
				// screen unchanged without any message.
				if("last".equals(Opt)){
					Toast.makeText(this, "已经是最前一页了!", Toast.LENGTH_SHORT).show();
				}else if("next".equals(Opt)){
					Toast.makeText(this, "已经是最后一页了!", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	/**
	 * 图片下载空值跟语音一样
	 */
	public void GetInPhoto(String Opt) {
		// Goes through the "P" services, whose column 6 holds the base64 image. It is stored in
		// voice, and the callers decode it to the jpg path.
		try {
			ArrayList<String[]> xml = new ArrayList<String[]>();
			if("ins".equals(type)){
				LoginInfoModelEntity lm = MessageSN.getLoginInfo();
				switch (lm.get_userRole()) {
				case 3:
					ucode = lm.get_studentCode();//记得修改
					break;
				case 2:
					break;
				}
				String[] parmKey = { "userCode","autoID","opt" };
				String[] parmValue = { ucode, AutoID, Opt };
				Object[] parmClass = { String.class, String.class, String.class };
				xml = new AndroidSoap().RpcSoapList("GetSMSInInfoP",parmKey, parmClass, parmValue, this);
			} else if("out".equals(type)){
				imageview_reply.setVisibility(View.GONE);
				String[] parmKey = { "userCode","autoID","opt" };
				String[] parmValue = {ucode, AutoID, Opt };
				Object[] parmClass = { String.class, String.class, String.class };
				xml = new AndroidSoap().RpcSoapList("GetSMSOutInfoP",parmKey, parmClass, parmValue, this);
			}
			if (xml != null && xml.size() > 0) {
				AutoID = xml.get(0)[0];
				object_name.setText(xml.get(0)[1]);
				request_content.setText(xml.get(0)[2]);
				time.setText(xml.get(0)[3]);
				replyName = xml.get(0)[1];
				outCode = xml.get(0)[4];
				comto = xml.get(0)[5];
				voice = xml.get(0)[6];
			} else {
				if("last".equals(Opt)){
					Toast.makeText(this, "已经是最前一页了!", Toast.LENGTH_SHORT).show();
				}else if("next".equals(Opt)){
					Toast.makeText(this, "已经是最后一页了!", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			// A failed request is only logged. The fields keep their previous values, so the
			// caller's null and "0" checks on voice decide what is shown.
			e.printStackTrace();
		}
	
	}
}
