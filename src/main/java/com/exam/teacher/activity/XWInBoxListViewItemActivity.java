/*
 * Shows one inbox or outbox message in full, with previous/next navigation, a reply button and
 * playback of a voice recording attached to the message. onCreate reads the message id ("bid") and
 * box type ("bys") from the intent. If the recording is already cached on disk, it loads the text
 * with Getdate. Otherwise it uses GetdateVoice, which also returns the recording as Base64 text
 * that is decoded into the cache file. The fields AutoID, ucode, outCode, comto, replyName and
 * voice are shared state: each successful load overwrites them, and later navigation, playback and
 * reply clicks read them.
 */
package com.exam.teacher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.exam.cloudeducation.R;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.MessageSN;
import com.exam.internet.UploadImageThread;
import com.exam.other.Recorder;
import com.imooc.recorder.view.MediaManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("SdCardPath")
public class XWInBoxListViewItemActivity extends Activity implements OnClickListener{
	private Intent _intent;
	/**
	 * type is "ins" or "out" and picks which pair of services is called; AutoID starts as the
	 * opened message's id and is replaced on each successful load, so navigation moves relative to
	 * the message on screen.
	 */
	private String type,AutoID,ucode,replyName;
	@ViewInject(R.id.homepage)
	private ImageView homepage;
	@ViewInject(R.id.object_name)
	private TextView object_name;
	@ViewInject(R.id.request_content)
	private TextView request_content;
	/**
	 * Login snapshot taken when the instance is built; the load methods re-read the login info
	 * locally to get the student code.
	 */
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	@ViewInject(R.id.name)
	private TextView name;
	@ViewInject(R.id.goto_up)
	private TextView goto_up;
	@ViewInject(R.id.goto_next)
	private TextView goto_next;
	@ViewInject(R.id.time)
	private TextView time;
	@ViewInject(R.id.imageview_reply)
	private ImageView imageview_reply;
	@ViewInject(R.id.btn_back)
	private ImageView btn_back;
	@ViewInject(R.id.voice_result)
	private ImageView voice_result;
	private MediaManager mMediaManager;
	private Recorder recorder;
	/**
	 * outCode and comto come from columns 4 and 5 of the loaded row and are passed to MessageRlepy
	 * as the reply target.
	 */
	private String outCode,comto;
	/**
	 * Holds column 6 from GetdateVoice or column 0 from GetNextAndLast; null or "0" is treated as
	 * no recording.
	 */
	private String voice;
	@SuppressLint("SdCardPath")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xwinboxlistviewitem);
		// The SOAP requests below run on the main thread
		if (Build.VERSION.SDK_INT > 9) {  
		      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()  
		              .permitAll().build();  
		      StrictMode.setThreadPolicy(policy);  
		  }  
		// Fills the @ViewInject fields, so it must run before any of them is used below.
		ViewUtils.inject(this);
		_intent = getIntent();
		type = _intent.getStringExtra("bys");
		AutoID = _intent.getStringExtra("bid");
		// For the "ins" box with user role 3, the load methods replace this with the student code,
		// which also changes the cache file name.
		ucode = lm.get_userCode();
		name.setText(lm.get_userName());
		homepage.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		goto_up.setOnClickListener(this);
		goto_next.setOnClickListener(this);
		imageview_reply.setOnClickListener(this);
		voice_result.setOnClickListener(this);
		// Voice recording of this message, cached per message and user
		File file = new File("/sdcard/myhand/" + AutoID+ucode + ".amr");
		if (file.exists()) {
			recorder = new Recorder(10, "/sdcard/myhand/" + AutoID+ucode + ".amr");
			// The audio is already cached, so only the text fields are fetched.
			Getdate("now");
			voice_result.setVisibility(View.VISIBLE);
		}else {
			// Fills voice as a side effect, which the next check reads.
			GetdateVoice("now");
			if (voice == null || voice.equals("0")) {
				voice_result.setVisibility(View.GONE);
			}else {
				try {
					// Writing the decoded audio to the cache path makes later opens take the
					// file.exists branch; if decoding fails, recorder stays null and the play
					// button does nothing.
					UploadImageThread.decoderBase64File(voice,"/sdcard/myhand/" + AutoID+ucode + ".amr");
					recorder = new Recorder(10, "/sdcard/myhand/" + AutoID+ucode + ".amr");
					voice_result.setVisibility(View.VISIBLE);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		File file = new File("/sdcard/myhand/" + AutoID+ucode + ".amr");
		switch (v.getId()) {
		case R.id.homepage:
			finish();
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.goto_up:
			goto_up.setTextColor(getResources().getColor(R.color.tv_next));
			goto_next.setTextColor(getResources().getColor(R.color.white));
			// Getdate moves AutoID to the neighbouring message, so the cache file path must be
			// rebuilt after this call, not before.
			Getdate("last");
			file = new File("/sdcard/myhand/" + AutoID+ucode + ".amr");
			if (file.exists()) {
				recorder = new Recorder(10, "/sdcard/myhand/" + AutoID+ucode + ".amr");
				voice_result.setVisibility(View.VISIBLE);
			}else {
				// Fetches only the recording for the new AutoID; it shows the play button itself
				// when a payload is decoded.
				GetNextAndLast();
				if (voice == null || voice.equals("0")) {
					voice_result.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.goto_next:
			goto_next.setTextColor(getResources().getColor(R.color.tv_next));
			goto_up.setTextColor(getResources().getColor(R.color.white));
			Getdate("next");
			file = new File("/sdcard/myhand/" + AutoID+ucode + ".amr");
			if (file.exists()) {
				recorder = new Recorder(10, "/sdcard/myhand/" + AutoID+ucode + ".amr");
				voice_result.setVisibility(View.VISIBLE);
			}else {
				voice_result.setVisibility(View.GONE);
				GetNextAndLast();
			}
			break;
		case R.id.voice_result:
			if (recorder != null) {
				// The completion listener is empty, so nothing changes when playback ends.
				MediaManager.playSound(recorder.getFilePathString(),
						new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
							}
						});
			}
			break;
		case R.id.imageview_reply:
			// Reply opens only when the loaded row gave a non-empty sender code.
			if (!"".equals(outCode)) {
				Intent intent=new Intent(this,MessageRlepy.class);
				intent.putExtra("Name", replyName);
				intent.putExtra("UserCode", outCode);
				intent.putExtra("ComTo", comto);
				startActivity(intent);
			}
			break;
		}
	}
	/**
	 * Fetches just the recording of the message named by AutoID through GetVoice, then decodes it
	 * into the cache file and sets up the recorder.
	 */
	public void GetNextAndLast(){
		try {
			ArrayList<String[]> xml = new ArrayList<String[]>();
			if ("ins".equals(type)) {
				LoginInfoModelEntity lm = MessageSN.getLoginInfo();
				// Role 3 swaps ucode for the student code; roles 1 and 2, and any other role, keep
				// the login user code.
				switch (lm.get_userRole()) {
				case 1:
					break;
				case 2:
					break;
				case 3:
					ucode = lm.get_studentCode();
					break;
				}
				String[] parmKey = {"autoID","type"};
				String[] parmValue = { AutoID,"in" };
				Object[] parmClass = { String.class,String.class };
				xml = new AndroidSoap().RpcSoapList("GetVoice",
						parmKey, parmClass, parmValue, this);
			}else if ("out".equals(type)) {
				// Outbox messages cannot be replied to, so the reply button is hidden.
				imageview_reply.setVisibility(View.GONE);
				String[] parmKey = {"autoID","type"};
				String[] parmValue = {AutoID,"out"};
				Object[] parmClass = { String.class,String.class };
				xml = new AndroidSoap().RpcSoapList("GetVoice",
						parmKey, parmClass, parmValue, this);
			}
			// If the service returns no rows, get(0) throws and the empty catch ends the method,
			// leaving the button as it was.
			voice = xml.get(0)[0];
			// Only payloads longer than 20 characters are decoded; a short value such as "0"
			// leaves the play button unchanged.
			if (voice.length()>20) {
				UploadImageThread.decoderBase64File(xml.get(0)[0],"/sdcard/myhand/" + AutoID+ucode + ".amr");
				recorder = new Recorder(10, "/sdcard/myhand/" + AutoID+ucode + ".amr");
				voice_result.setVisibility(View.VISIBLE);
			}
		}catch (Exception e) {
		}
	}
	/**
	 * Loads one message and its recording; Opt is "now" for the message AutoID names, or
	 * "last"/"next" for its neighbour, and is passed to the service unchanged.
	 */
	public void GetdateVoice(String Opt) {
		try {
			ArrayList<String[]> xml = new ArrayList<String[]>();
			if ("ins".equals(type)) {
				LoginInfoModelEntity lm = MessageSN.getLoginInfo();
				switch (lm.get_userRole()) {
				case 1:
					break;
				case 2:
					break;
				case 3:
					ucode = lm.get_studentCode();
					break;
				}
				String[] parmKey = {"userCode","autoID","opt"};
				String[] parmValue = { ucode, AutoID,Opt };
				Object[] parmClass = { String.class,String.class,String.class };
				xml = new AndroidSoap().RpcSoapList("GetSMSInInfoV",
						parmKey, parmClass, parmValue, this);
			}else if ("out".equals(type)) {
				imageview_reply.setVisibility(View.GONE);
				String[] parmKey = {"userCode","autoID","opt"};
				String[] parmValue = {ucode, AutoID,Opt};
				Object[] parmClass = { String.class,String.class,String.class };
				xml = new AndroidSoap().RpcSoapList("GetSMSOutInfoV",
						parmKey, parmClass, parmValue, this);
			}
			// The row's columns are, in order: id, counterpart name, content, time, sender code,
			// comto and voice; for example, a row with voice "0" fills the text and marks it as
			// having no recording.
			if (xml != null && xml.size() > 0) {
				AutoID = xml.get(0)[0];
				object_name.setText(xml.get(0)[1]);
				request_content.setText(xml.get(0)[2]);
				time.setText(xml.get(0)[3]);
				replyName = xml.get(0)[1];
				outCode = xml.get(0)[4];
				comto = xml.get(0)[5];
				voice = xml.get(0)[6];
			}else if ("last".equals(Opt)) {
				Toast.makeText(this, "\ufffd\u047e\ufffd\ufffd\ufffd\ufffd\ufffd\u01f0\u04bb\u04b3\ufffd\ufffd!", Toast.LENGTH_SHORT).show();
			}else if ("next".equals(Opt)) {
				Toast.makeText(this, "\ufffd\u047e\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04bb\u04b3\ufffd\ufffd!", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same as GetdateVoice but calls the services that return no recording field.
	 */
	public void Getdate(String Opt) {
		try {
			ArrayList<String[]> xml = new ArrayList<String[]>();
			if ("ins".equals(type)) {
				LoginInfoModelEntity lm = MessageSN.getLoginInfo();
				switch (lm.get_userRole()) {
				case 1:
					break;
				case 2:
					break;
				case 3:
					ucode = lm.get_studentCode();
					break;
				}
				String[] parmKey = {"userCode","autoID","opt"};
				String[] parmValue = { ucode, AutoID,Opt };
				Object[] parmClass = { String.class,String.class,String.class };
				xml = new AndroidSoap().RpcSoapList("GetSMSXWInInfo",
						parmKey, parmClass, parmValue, this);
			}else if ("out".equals(type)) {
				imageview_reply.setVisibility(View.GONE);
				String[] parmKey = {"userCode","autoID","opt"};
				String[] parmValue = {ucode, AutoID,Opt};
				Object[] parmClass = { String.class,String.class,String.class };
				xml = new AndroidSoap().RpcSoapList("GetSMSXWOutInfo",
						parmKey, parmClass, parmValue, this);
			}
			// Same columns as in GetdateVoice except voice, which keeps its previous value after
			// this call.
			if (xml != null && xml.size() > 0) {
				AutoID = xml.get(0)[0];
				object_name.setText(xml.get(0)[1]);
				request_content.setText(xml.get(0)[2]);
				time.setText(xml.get(0)[3]);
				replyName = xml.get(0)[1];
				outCode = xml.get(0)[4];
				comto = xml.get(0)[5];
			}else if ("last".equals(Opt)) {
				Toast.makeText(this, "\ufffd\u047e\ufffd\ufffd\ufffd\ufffd\ufffd\u01f0\u04bb\u04b3\ufffd\ufffd!", Toast.LENGTH_SHORT).show();
			}else if ("next".equals(Opt)) {
				Toast.makeText(this, "\ufffd\u047e\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04bb\u04b3\ufffd\ufffd!", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
