/*
 * Shows one message from a message list as text with an optional voice recording, or as a picture,
 * and lets the user step to the previous or next message. Getdate, GetdateVoice and GetPhoto each
 * call a SOAP operation chosen by the type extra. When a row comes back, they write its columns
 * into the header views and the static AutoID, so the next call starts from that row; the voice
 * and picture variants also set outCode. After a fetch the caller reads request_content: the
 * picture marker selects the image path and anything else the voice path. Either path uses a
 * cached file named from AutoID and ucode if one exists, otherwise it decodes the downloaded
 * Base64 payload through localPath. MediaManager playback follows the activity lifecycle.
 */
package com.exam.teacher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.exam.cloudeducation.R;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.MessageSN;
import com.exam.internet.UploadImageThread;
import com.exam.other.ClipActivity;
import com.exam.other.Recorder;
import com.imooc.recorder.view.MediaManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The activity is its own click listener, so all six clickable views reach onClick, which switches
 * on the view id.
 */
public class IndexListViewItemActivity extends Activity implements
		View.OnClickListener {
	@ViewInject(R.id.name)
	private TextView name;
	@ViewInject(R.id.object_name)
	private TextView object_name;
	@ViewInject(R.id.time)
	private TextView time;
	@ViewInject(R.id.request_content)
	private TextView request_content;
	@ViewInject(R.id.goto_up)
	private TextView goto_up;
	@ViewInject(R.id.goto_next)
	private TextView goto_next;
	@ViewInject(R.id.id_ease_common_bg)
	private LinearLayout id_ease_common_bg;
	@ViewInject(R.id.id_ll_ease_common_bg)
	private LinearLayout id_ll_ease_common_bg;
	@ViewInject(R.id.imageview_reply)
	private ImageView imageview_reply;
	@ViewInject(R.id.voice_result)
	private ImageView voice_result;
	@ViewInject(R.id.iv_photo)
	private ImageView iv_photo;
	/**
	 * Created only once a local .amr file exists for the current message; the voice button plays
	 * its file path and does nothing while it is null.
	 */
	private Recorder recorder;
	/**
	 * Static, so the current message id is shared by every instance; it starts from the bid extra
	 * and is overwritten by column 0 of each non-empty fetch result.
	 */
	public static String AutoID;
	/**
	 * Static code used both as a SOAP parameter and in cache file names; for role 3 on "ins"
	 * messages the fetch methods replace it with the student code, and later file names use that
	 * value.
	 */
	public static String ucode;
	private Intent _intent;
	/**
	 * Taken from the bys extra; "ins" and "out" pick the inbound or outbound SOAP operations, and
	 * with any other value no request is sent.
	 */
	private String type;
	/**
	 * Read once when the instance is constructed; the fetch methods read their own local copy
	 * instead.
	 */
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	private String replyName;
	private String comto;
	/**
	 * Holds the last downloaded payload: column 4 from GetdateVoice or GetPhoto, or column 0 from
	 * GetNextAndLast; Getdate leaves it unchanged.
	 */
	private String outCode;
	/**读取的本地图片**/
	private Bitmap draBitmap;

	@SuppressLint("SdCardPath")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		this.setContentView(R.layout.activity_indexlistview);
		// Lifting the thread policy lets the synchronous SOAP calls in this class run on the main
		// thread without StrictMode stopping them.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// Binds the @ViewInject fields; every view access below depends on this running first.
		ViewUtils.inject(this);
		_intent = getIntent();
		type = _intent.getStringExtra("bys");
		AutoID = _intent.getStringExtra("bid");
		// Default code for requests and file names; the fetch methods may swap it for the student
		// code.
		ucode = lm.get_userCode();
		name.setText(lm.get_userName());
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		goto_up.setOnClickListener(this);
		goto_next.setOnClickListener(this);
		imageview_reply.setOnClickListener(this);
		voice_result.setOnClickListener(this);
		// This must run before picPhoto is read. It fills request_content, which decides between the
		// picture and voice branches.
		Getdate("now");
		
		String picPhoto = request_content.getText().toString();
		
		// The placeholder text marks a picture message; any other content takes the voice path.
		if (!"[图片]".equals(picPhoto)) {
			// Cache name example: AutoID "15" and ucode "T01" give voicPath + "15T01.amr".
			File file = new File(ClipActivity.voicPath + AutoID + ucode + ".amr");
			if (file.exists()) {
				recorder = new Recorder(10
						, ClipActivity.voicPath + AutoID
								+ ucode + ".amr");
				// Re-reads the current message with "now", refilling the same header views the
				// first call filled.
				Getdate("now");
				voice_result.setVisibility(View.VISIBLE);
			} else {
				// Fetches the voice variant of the current message, so column 4 carries the
				// recording payload.
				GetdateVoice("now");
				// outCode comes from column 4 of GetdateVoice's result. "0" means the message has no
				// recording to download.
				if (outCode == null || outCode.equals("0"))
					voice_result.setVisibility(View.GONE);
				else {
					try {
						// localPath throws for a name that resolves outside voicPath; that
						// failure, or a decoding failure, goes to the catch, and no recorder is
						// created.
						UploadImageThread.decoderBase64File(
								outCode,
								localPath(ClipActivity.voicPath, AutoID
										+ ucode + ".amr"));
						recorder = new Recorder(10
								, ClipActivity.voicPath + AutoID
										+ ucode + ".amr");
						voice_result.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else{
			// Here pictures are cached under /sdcard/myphoto/ with a "yunshi" suffix; AutoID "15"
			// and ucode "T01" give 15T01yunshi.jpg.
			File filePhoto=new File("/sdcard/myphoto/"+ AutoID + ucode + "yunshi"+".jpg");
			if(filePhoto.exists()){//读取本地图片
				draBitmap=BitmapFactory.decodeFile("/sdcard/myphoto/"+ AutoID + ucode + "yunshi"+".jpg");
				iv_photo.setImageBitmap(draBitmap);
				iv_photo.setVisibility(View.VISIBLE);
				// The image replaces both the placeholder text and the voice button.
				request_content.setVisibility(View.GONE);
				voice_result.setVisibility(View.GONE);
			}else{
			// Re-reads the current message through the picture operation so that outCode receives
			// the Base64 image.
			GetPhoto("now");
			// With null or "0" nothing is decoded and the placeholder text stays visible.
			if (outCode != null && !outCode.equals("0")) {
				try {
					UploadImageThread.decoderBase64File(
							outCode,
							localPath("/sdcard/myphoto/", AutoID + ucode + "yunshi"+".jpg"));
					
					draBitmap=BitmapFactory.decodeFile("/sdcard/myphoto/"+ AutoID + ucode + "yunshi"+".jpg");
					iv_photo.setImageBitmap(draBitmap);
					iv_photo.setVisibility(View.VISIBLE);
					voice_result.setVisibility(View.GONE);
					request_content.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			}
		}

	}

	public void onClick(View v) {
		/**录音文件**/
		new File(ClipActivity.voicPath+AutoID+ucode+".amr");
		/**图片文件**/
		new File(ClipActivity.sendPath+AutoID + ucode+"yunshi"+".jpg");
		switch (v.getId()) {
		case R.id.id_ease_common_bg:
			finish();
			break;
		case R.id.id_ll_ease_common_bg:
			// Roles 1 and 2 return to the teacher home and every other role to the parent home;
			// this screen finishes either way.
			if (lm.get_userRole() == 2 || lm.get_userRole() == 1) {
				Intent intent = new Intent(IndexListViewItemActivity.this,
						com.exam.cloudeducation.TeacherActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(IndexListViewItemActivity.this,
						com.exam.cloudeducation.ParentsActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.goto_up:
			// Highlights the pressed arrow and resets the other one to white.
			goto_up.setTextColor(getResources().getColor(R.color.tv_next));
			goto_next.setTextColor(getResources().getColor(R.color.white));
			// Moves AutoID to the previous message. If no row comes back, a toast appears and
			// AutoID and the text keep their values, so the branch below re-renders the current
			// message.
			Getdate("last");
			
			String piclastPhoto = request_content.getText().toString();
			if (!"[图片]".equals(piclastPhoto)){
				File file = new File(ClipActivity.voicPath + AutoID
						+ ucode + ".amr");
				if (file.exists()) {
					recorder = new Recorder(10
							, ClipActivity.voicPath + AutoID
									+ ucode + ".amr");
					// The views are reused across navigation, so any image left from an earlier
					// picture message is hidden.
					iv_photo.setVisibility(View.GONE);
					request_content.setVisibility(View.VISIBLE);
					voice_result.setVisibility(View.VISIBLE);
				} else {
					// No cached recording exists, so this fetches it from the server and writes it
					// under the same file name; GetNextAndLast shows the voice button when there is
					// one.
					voice_result.setVisibility(View.GONE);
					iv_photo.setVisibility(View.GONE);
					request_content.setVisibility(View.VISIBLE);
					GetNextAndLast();
				}
			} else {
				// The navigation branches cache pictures under ClipActivity.sendPath with the same
				// AutoID + ucode + "yunshi" name.
				File filePhoto1=new File(ClipActivity.sendPath+AutoID + ucode+"yunshi"+".jpg");
				
				if(filePhoto1.exists()){//读取本地图片
					// Frees the previous message's pixels before the next image is loaded; the
					// isRecycled check keeps a bitmap from being recycled twice.
					if(draBitmap!=null && !draBitmap.isRecycled()){
						draBitmap.recycle();
						}
					draBitmap=BitmapFactory.decodeFile(ClipActivity.sendPath+AutoID + ucode+"yunshi"+".jpg");
					iv_photo.setImageBitmap(draBitmap);
					iv_photo.setVisibility(View.VISIBLE);
					request_content.setVisibility(View.GONE);
					voice_result.setVisibility(View.GONE);
				}else{
				// "now" targets the message Getdate has just moved AutoID to, so this fetch
				// returns that message's image in column 4.
				GetPhoto("now");
				if (outCode != null && !outCode.equals("0")) {
					try {
						UploadImageThread.decoderBase64File(
								outCode,
								localPath(ClipActivity.sendPath, AutoID + ucode+"yunshi"+".jpg"));
						draBitmap=BitmapFactory.decodeFile(ClipActivity.sendPath+AutoID + ucode+"yunshi"+".jpg");
						iv_photo.setImageBitmap(draBitmap);
						iv_photo.setVisibility(View.VISIBLE);
						voice_result.setVisibility(View.GONE);
						request_content.setVisibility(View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				}
			}
			
			break;
		case R.id.goto_next: {
			goto_next.setTextColor(getResources().getColor(R.color.tv_next));
			goto_up.setTextColor(getResources().getColor(R.color.white));
			// Same flow as the goto_up branch but stepping forward, including the end-of-list
			// toast and the cache checks.
			Getdate("next");
			String pic = request_content.getText().toString();
			if (!"[图片]".equals(pic)){
				File file = new File(ClipActivity.voicPath + AutoID
						+ ucode + ".amr");
				if (file.exists()) {
					recorder = new Recorder(10
							, ClipActivity.voicPath + AutoID
									+ ucode + ".amr");
					voice_result.setVisibility(View.VISIBLE);
					request_content.setVisibility(View.VISIBLE);
					iv_photo.setVisibility(View.GONE);
				} else {
					voice_result.setVisibility(View.GONE);
					iv_photo.setVisibility(View.GONE);
					request_content.setVisibility(View.VISIBLE);
					GetNextAndLast();
				}
			}
			else {
				File filePhoto2=new File(ClipActivity.sendPath+AutoID + ucode+"yunshi"+".jpg");
				if(filePhoto2.exists()){//读取本地图片
					if(draBitmap!=null && !draBitmap.isRecycled()){
						draBitmap.recycle();
					}
					draBitmap=BitmapFactory.decodeFile(ClipActivity.sendPath+AutoID + ucode+"yunshi"+".jpg");
					iv_photo.setImageBitmap(draBitmap);
					iv_photo.setVisibility(View.VISIBLE);
					request_content.setVisibility(View.GONE);
					voice_result.setVisibility(View.GONE);
				}else{
				GetPhoto("now");
				if (outCode != null && !outCode.equals("0")) {
					try {
						UploadImageThread.decoderBase64File(
								outCode,
								localPath(ClipActivity.sendPath, AutoID + ucode+"yunshi"+".jpg"));
						
						draBitmap=BitmapFactory.decodeFile(ClipActivity.sendPath+AutoID + ucode+"yunshi"+".jpg");
						iv_photo.setImageBitmap(draBitmap);
						iv_photo.setVisibility(View.VISIBLE);
						voice_result.setVisibility(View.GONE);
						request_content.setVisibility(View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				}
			}
			break;
		}
		case R.id.voice_result:

			if (recorder != null) {
				// Plays the cached .amr through the shared MediaManager; the completion callback
				// is empty, so nothing on screen changes when playback ends.
				MediaManager.playSound(recorder.getFilePathString(),
						new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {

							}
						});
			}
			break;
		case R.id.imageview_reply:
			// outCode holds the payload of whichever fetch ran last and is sent as UserCode; a
			// null outCode also passes this check.
			if (!"".equals(outCode)) {
				Intent intent = new Intent(IndexListViewItemActivity.this,
						MessageRlepy.class);
				intent.putExtra("Name", replyName);
				intent.putExtra("UserCode", outCode);
				intent.putExtra("ComTo", comto);
				startActivity(intent);
			}
			break;

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing here and resuming in onResume tie playback to the screen being visible;
		// onDestroy releases the player.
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
		MediaManager.release();
	}

	/**
	 * Joins base and name and throws IOException unless the canonical result lies inside the
	 * canonical base. Example: base "/sdcard/myphoto/" with "15T01yunshi.jpg" passes, while
	 * "../x.jpg" resolves to /sdcard/x.jpg and is rejected.
	 */
	private static String localPath(String base, String name) throws IOException {
		String dir = new File(base).getCanonicalPath();
		// Without the trailing separator, a sibling such as /sdcard/myphotox would pass the prefix
		// test.
		if (!dir.endsWith(File.separator)) {
			dir = dir + File.separator;
		}
		// base is concatenated directly, so it must already end with a separator:
		// "/sdcard/myphoto" plus "15T01yunshi.jpg" resolves to /sdcard/myphoto15T01yunshi.jpg and
		// is rejected.
		String target = new File(base + name).getCanonicalPath();
		if (!target.startsWith(dir)) {
			throw new IOException("Invalid file name: " + name);
		}
		// Returns the joined path, not the canonical one; the decoder writes to this path.
		return base + name;
	}

	/**
	 * 查看语音
	 */
	public void GetNextAndLast() {
		// Fetches only the recording for AutoID through GetVoice and changes neither the header
		// views nor AutoID. If type is neither "ins" nor "out", the list stays empty, get(0)
		// throws, and the empty catch leaves voice_result hidden as the caller set it.
		try {
			ArrayList<String[]> xml = new ArrayList<String[]>();
			if ("ins".equals(type)) {
				LoginInfoModelEntity lm = MessageSN.getLoginInfo();
				// For role 3, ucode becomes the student code; it is not sent in this request but
				// is used in the cache file name below.
				switch (lm.get_userRole()) {
				case 3: {
					ucode = lm.get_studentCode();
					break;
				}
				}
				String[] parmKey = { "autoID", "type" };
				String[] parmValue = { AutoID, "in" };
				Object[] parmClass = { String.class, String.class };
				xml = new AndroidSoap().RpcSoapList("GetVoice", parmKey,
						parmClass, parmValue, IndexListViewItemActivity.this);

			} else if ("out".equals(type)) {
				imageview_reply.setVisibility(View.GONE);
				String[] parmKey = { "autoID", "type" };
				String[] parmValue = { AutoID, "out" };
				Object[] parmClass = { String.class, String.class };
				xml = new AndroidSoap().RpcSoapList("GetVoice", parmKey,
						parmClass, parmValue, IndexListViewItemActivity.this);

			}
			outCode = xml.get(0)[0];
			// Results of 20 characters or fewer, such as "0", are not decoded, so no file or
			// recorder is created.
			if (xml.get(0)[0].length() > 20) {
				UploadImageThread.decoderBase64File(
						xml.get(0)[0],
						localPath(ClipActivity.voicPath, AutoID
								+ ucode + ".amr"));
				recorder = new Recorder(10, ClipActivity.voicPath + AutoID + ucode + ".amr");
				voice_result.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Same request shape as Getdate, but against the V operations, whose row also carries column
	 * 4, copied into outCode; Opt is sent unchanged.
	 */
	public void GetdateVoice(String Opt) {
		try {
			ArrayList<String[]> xml = new ArrayList<String[]>();
			if ("ins".equals(type)) {
				LoginInfoModelEntity lm = MessageSN.getLoginInfo();
				switch (lm.get_userRole()) {
				case 3: {
					ucode = lm.get_studentCode();
					break;
				}

				}
				String[] parmKey = { "userCode", "autoID", "opt" };
				String[] parmValue = { ucode, AutoID, Opt };
				Object[] parmClass = { String.class, String.class, String.class };
				xml = new AndroidSoap().RpcSoapList("GetSMSInInfoV", parmKey,
						parmClass, parmValue, IndexListViewItemActivity.this);

			} else if ("out".equals(type)) {
				// Outbound messages get no reply button.
				imageview_reply.setVisibility(View.GONE);
				String[] parmKey = { "userCode", "autoID", "opt" };
				String[] parmValue = { ucode, AutoID, Opt };
				Object[] parmClass = { String.class, String.class, String.class };
				xml = new AndroidSoap().RpcSoapList("GetSMSOutInfoV", parmKey,
						parmClass, parmValue, IndexListViewItemActivity.this);
			}
			// Only the first row is used: column 0 is the message id, 1 the name shown in
			// object_name and used for replies, 2 the content, 3 the time, 4 the payload.
			if (xml != null && xml.size() > 0) {
				AutoID = xml.get(0)[0];
				object_name.setText(xml.get(0)[1]);
				request_content.setText(xml.get(0)[2]);
				time.setText(xml.get(0)[3]);
				replyName = xml.get(0)[1];
				outCode = xml.get(0)[4];
			} else {
				// An empty result on "last" or "next" shows an end-of-list toast, while "now"
				// shows nothing; AutoID keeps its value in both cases.
				if ("last".equals(Opt)) {
					Toast.makeText(IndexListViewItemActivity.this, "已经是最前一页了!",
							Toast.LENGTH_SHORT).show();
				} else if ("next".equals(Opt)) {
					Toast.makeText(IndexListViewItemActivity.this, "已经是最后一页了!",
							Toast.LENGTH_SHORT).show();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Text-only variant that reads columns 0 to 3 and leaves outCode untouched; callers run it
	 * first to learn from request_content whether the message is a picture.
	 */
	public void Getdate(String Opt) {
		try {
			ArrayList<String[]> xml = new ArrayList<String[]>();
			if ("ins".equals(type)) {
				LoginInfoModelEntity lm = MessageSN.getLoginInfo();
				switch (lm.get_userRole()) {
				case 3: {
					ucode = lm.get_studentCode();
					break;
				}

				}
				String[] parmKey = { "userCode", "autoID", "opt" };
				String[] parmValue = { ucode, AutoID, Opt };
				Object[] parmClass = { String.class, String.class, String.class };
				xml = new AndroidSoap().RpcSoapList("GetSMSInInfo", parmKey,
						parmClass, parmValue, IndexListViewItemActivity.this);

			} else if ("out".equals(type)) {
				imageview_reply.setVisibility(View.GONE);
				String[] parmKey = { "userCode", "autoID", "opt" };
				String[] parmValue = { ucode, AutoID, Opt };
				Object[] parmClass = { String.class, String.class, String.class };
				xml = new AndroidSoap().RpcSoapList("GetSMSOutInfo", parmKey,
						parmClass, parmValue, IndexListViewItemActivity.this);
			}
			if (xml != null && xml.size() > 0) {
				AutoID = xml.get(0)[0];
				object_name.setText(xml.get(0)[1]);
				request_content.setText(xml.get(0)[2]);
				time.setText(xml.get(0)[3]);
				replyName = xml.get(0)[1];
			} else {
				if ("last".equals(Opt)) {
					Toast.makeText(IndexListViewItemActivity.this, "已经是最前一页了!",
							Toast.LENGTH_SHORT).show();
				} else if ("next".equals(Opt)) {
					Toast.makeText(IndexListViewItemActivity.this, "已经是最后一页了!",
							Toast.LENGTH_SHORT).show();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查看图片
	 */
	public void GetPhoto(String Opt) {
		// Picture variant that sends the same parameters to the P operations and copies the image
		// payload into outCode.
		try {
			ArrayList<String[]> xml = new ArrayList<String[]>();
			if ("ins".equals(type)) {
				LoginInfoModelEntity lm = MessageSN.getLoginInfo();
				switch (lm.get_userRole()) {
				case 3: {
					ucode = lm.get_studentCode();
					break;
				}
				}
				String[] parmKey = { "userCode", "autoID", "opt" };
				String[] parmValue = { ucode, AutoID, Opt };
				Object[] parmClass = { String.class, String.class, String.class };
				// 查看图片
				xml = new AndroidSoap().RpcSoapList("GetSMSInInfoP", parmKey,
						parmClass, parmValue, IndexListViewItemActivity.this);

			} else if ("out".equals(type)) {
				imageview_reply.setVisibility(View.GONE);
				String[] parmKey = { "userCode", "autoID", "opt" };
				String[] parmValue = { ucode, AutoID, Opt };
				Object[] parmClass = { String.class, String.class, String.class };
				xml = new AndroidSoap().RpcSoapList("GetSMSOutInfoP", parmKey,
						parmClass, parmValue, IndexListViewItemActivity.this);
			}
			
			// This uses the same five-column layout as GetdateVoice. Column 4 holds the Base64 image,
			// which is decoded to a file by the caller.
			if (xml != null && xml.size() > 0) {
				AutoID = xml.get(0)[0];
				object_name.setText(xml.get(0)[1]);
				request_content.setText(xml.get(0)[2]);
				time.setText(xml.get(0)[3]);
				replyName = xml.get(0)[1];
				outCode = xml.get(0)[4];
			} else {
				if ("last".equals(Opt)) {
					Toast.makeText(IndexListViewItemActivity.this, "已经是最前一页了!",
							Toast.LENGTH_SHORT).show();
				} else if ("next".equals(Opt)) {
					Toast.makeText(IndexListViewItemActivity.this, "已经是最后一页了!",
							Toast.LENGTH_SHORT).show();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
