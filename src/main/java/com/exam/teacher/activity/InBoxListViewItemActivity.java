/*
 * Shows one inbox or outbox message in detail and lets the user step to the previous or next one.
 * Each fetch method calls a remote method through AndroidSoap with the user code, the message ID
 * and a direction, then copies the first returned row into the views and into shared fields such
 * as AutoID, outCode and voice. After a fetch, the text of request_content decides whether the
 * message is handled as a picture or as text with optional audio. The audio or image is first
 * looked up in a cache file named from AutoID and ucode, and is fetched and written there only
 * when that file is missing. Taps go through onClick, and MediaManager playback follows the
 * activity lifecycle.
 */
package com.exam.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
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
import com.imooc.recorder.view.MediaManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;

public class InBoxListViewItemActivity extends Activity implements
		View.OnClickListener {

	@ViewInject(R.id.id_ease_common_bg)
	private LinearLayout id_ease_common_bg;

	@ViewInject(R.id.id_ll_ease_common_bg)
	private LinearLayout id_ll_ease_common_bg;

	@ViewInject(R.id.object_name)
	private TextView object_name;

	@ViewInject(R.id.request_content)
	private TextView request_content;

	@ViewInject(R.id.time)
	private TextView time;

	@ViewInject(R.id.goto_up)
	private TextView goto_up;

	@ViewInject(R.id.goto_next)
	private TextView goto_next;

	@ViewInject(R.id.imageview_reply)
	private ImageView imageview_reply;

	@ViewInject(R.id.voice_result)
	private View voice_result;

	@ViewInject(R.id.iv_inboxlistphoto)
	private ImageView iv_inboxlistphoto;

	/**
	 * Mailbox kind from the "bys" extra: "ins" selects the inbox remote methods and "out" the
	 * outbox ones. Any other value leaves every fetch with an empty result.
	 */
	private String type;

	private Intent _intent;
	private Recorder recorder;
	private Bitmap bitmap;

	/**
	 * Static, so it is shared by every instance of this activity. Each successful fetch overwrites
	 * it with column 0 of the row it loaded, so it always names the message currently shown.
	 */
	public static String AutoID;

	@ViewInject(R.id.name)
	private TextView name;
	/**
	 * Starts as the logged-in user's code. On the inbox path with role 3, each fetch replaces it
	 * with the student code, which then also names the cache files.
	 */
	public static String ucode;
	/**
	 * Filled from columns 1, 4 and 5 of the fetched row and handed to MessageRlepy when the reply
	 * image is tapped.
	 */
	private String replyName;
	private String outCode;
	private String comto;
	/**
	 * Column 6 of a row from GetdateVoice, GetInPhoto or GetVoice. Null or "0" means there is
	 * nothing to write to a cache file. Getdate leaves it unchanged, so it can still hold the
	 * previous message's payload.
	 */
	private String voice;
	/**
	 * Login snapshot taken when the instance is built. The fetch methods read a fresh one into a
	 * local variable of the same name instead.
	 */
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏title
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_inboxfragment_listviewitem_clicek);

		// Lifts every StrictMode restriction on the main thread, where this activity makes its
		// AndroidSoap calls and reads and writes its cache files.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		ViewUtils.inject(this);
		_intent = getIntent();

		// The "bid" extra is the starting message ID that the first "now" fetch is keyed on.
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

		// Fills the text views first, so the content check below has something to compare.
		Getdate("now");

		String picnowPhoto = request_content.getText().toString();

		// A message whose content equals this marker is handled as a picture. Any other content is
		// handled as text with possible audio.
		if (!"[图片]".equals(picnowPhoto)) {
			// The cache name joins the directory, message ID and user code; for example, AutoID
			// "15" and ucode "T01" give voicPath + "15T01.amr".
			File file = new File(ClipActivity.voicPath + AutoID + ucode
					+ ".amr");
			if (file.exists()) {
				recorder = new Recorder(10, ClipActivity.voicPath + AutoID
						+ ucode + ".amr");
				Getdate("now");
				iv_inboxlistphoto.setVisibility(View.GONE);
				request_content.setVisibility(View.VISIBLE);
				voice_result.setVisibility(View.VISIBLE);
			} else {
				// Refetches the same row through the method that also returns column 6, the audio
				// payload.
				GetdateVoice("now");
				// voice is null when no row came back and "0" when the message has no audio; in
				// both cases the play button is hidden.
				if (voice == null || voice.equals("0")) {
					voice_result.setVisibility(View.GONE);
				} else
					try {
						// Writes the payload to the cache path, then builds a Recorder on it. If
						// writing throws, recorder keeps its earlier value and the button stays as
						// it was.
						UploadImageThread.decoderBase64File(voice,
								ClipActivity.voicPath + AutoID + ucode
										+ ".amr");
						recorder = new Recorder(10, ClipActivity.voicPath
								+ AutoID + ucode + ".amr");
						voice_result.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
			}

		} else {
			File filephoto = new File(ClipActivity.sendPath + AutoID + ucode
					+ "yunshi.jpg");
			if (filephoto.exists()) {
				bitmap = BitmapFactory.decodeFile(ClipActivity.sendPath
						+ AutoID + ucode + "yunshi.jpg");
				iv_inboxlistphoto.setImageBitmap(bitmap);
				iv_inboxlistphoto.setVisibility(View.VISIBLE);
				request_content.setVisibility(View.GONE);
				voice_result.setVisibility(View.GONE);
			} else {
				// Fetches the current row again, this time with the image payload in column 6.
				GetInPhoto("now");

				if (voice != null && !voice.equals("0")) {
					try {
						UploadImageThread.decoderBase64File(voice,
								ClipActivity.sendPath + AutoID + ucode
										+ "yunshi.jpg");
						bitmap = BitmapFactory.decodeFile(ClipActivity.sendPath
								+ AutoID + ucode + "yunshi.jpg");
						iv_inboxlistphoto.setImageBitmap(bitmap);
						iv_inboxlistphoto.setVisibility(View.VISIBLE);
						voice_result.setVisibility(View.GONE);
						request_content.setVisibility(View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}

	}

	@Override
	public void onClick(View v) {

		File filePath = new File(ClipActivity.voicPath + AutoID + ucode + ".amr");
		File filePath1 = new File(ClipActivity.sendPath + AutoID + ucode
				+ "yunshi.jpg");

		switch (v.getId()) {
		case R.id.id_ll_ease_common_bg:
		
			// Roles 1 and 2 return to TeacherActivity, and every other role returns to
			// ParentsActivity. Either way this screen is closed.
			if (lm.get_userRole() == 2||lm.get_userRole() == 1) {
				Intent intent = new Intent(this, TeacherActivity.class);
				startActivity(intent);
				finish();

			} else {
				Intent intent = new Intent(this, ParentsActivity.class);
				startActivity(intent);
				finish();

			}
			break;
		case R.id.id_ease_common_bg:
			
			finish();
			break;

		case R.id.imageview_reply:
			// Opens the reply screen only when outCode is not the empty string.
			if (!"".equals(outCode)) {
				Intent intent = new Intent(this, MessageRlepy.class);
				intent.putExtra("Name", replyName);
				intent.putExtra("UserCode", outCode);
				intent.putExtra("ComTo", comto);
				startActivity(intent);
			}
			break;
		case R.id.voice_result:
			// recorder stays null until an audio file has been found or written. Playback uses the
			// file path it holds.
			if (recorder != null) {
				MediaManager.playSound(recorder.getFilePathString(),
						new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								// 可以去改该按钮的显示状态
							}
						});
			}

			break;
		case R.id.goto_up:

			// Highlights the pressed button with tv_next and resets the other one to white.
			goto_up.setTextColor(this.getResources().getColor(R.color.tv_next));
			goto_next.setTextColor(this.getResources().getColor(R.color.white));
			// On success, AutoID moves to the previous message. When no row comes back, a toast is
			// shown and AutoID stays the same, so the branches below reload the same message.
			Getdate("last");
			String piclastPhoto = request_content.getText().toString();
			if (!"[图片]".equals(piclastPhoto)) {

				File file = new File(ClipActivity.voicPath + AutoID + ucode
						+ ".amr");
				if (file.exists()) {
					recorder = new Recorder(10, ClipActivity.voicPath + AutoID
							+ ucode + ".amr");

					iv_inboxlistphoto.setVisibility(View.GONE);

					request_content.setVisibility(View.VISIBLE);
					voice_result.setVisibility(View.VISIBLE);
				} else {

					// Fetches only the audio for the current AutoID, because Getdate does not
					// return it; GetNextAndLast shows the voice button when there is one.
					voice_result.setVisibility(View.GONE);
					iv_inboxlistphoto.setVisibility(View.GONE);
					request_content.setVisibility(View.VISIBLE);
					GetNextAndLast();
				}
			} else {

				File filePhoto = new File(ClipActivity.sendPath + AutoID
						+ ucode + "yunshi.jpg");
				if (filePhoto.exists()) {
					bitmap = BitmapFactory.decodeFile(ClipActivity.sendPath
							+ AutoID + ucode + "yunshi.jpg");
					iv_inboxlistphoto.setImageBitmap(bitmap);
					iv_inboxlistphoto.setVisibility(View.VISIBLE);
					request_content.setVisibility(View.GONE);
					voice_result.setVisibility(View.GONE);
				} else {

					// "now" is used because AutoID already points at the message Getdate moved to.
					GetInPhoto("now");
					if (voice != null && !voice.equals("0")) {
						try {
							UploadImageThread.decoderBase64File(voice,
									ClipActivity.sendPath + AutoID + ucode
											+ "yunshi.jpg");
							bitmap = BitmapFactory
									.decodeFile(ClipActivity.sendPath + AutoID
											+ ucode + "yunshi.jpg");

							iv_inboxlistphoto.setImageBitmap(bitmap);
							iv_inboxlistphoto.setVisibility(View.VISIBLE);
							voice_result.setVisibility(View.GONE);
							request_content.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			}

			break;

		case R.id.goto_next:

			goto_next.setTextColor(this.getResources().getColor(R.color.tv_next));
			goto_up.setTextColor(this.getResources().getColor(R.color.white));
			// Mirrors goto_up: on success AutoID moves to the next message, and the same
			// cache-first branches follow.
			Getdate("next");
			String picnextPhoto = request_content.getText().toString();
			if (!"[图片]".equals(picnextPhoto)) {

				File file = new File(ClipActivity.voicPath + AutoID + ucode
						+ ".amr");
				if (file.exists()) {
					recorder = new Recorder(10, ClipActivity.voicPath + AutoID
							+ ucode + ".amr");

					voice_result.setVisibility(View.VISIBLE);
					request_content.setVisibility(View.VISIBLE);
					iv_inboxlistphoto.setVisibility(View.GONE);
				} else {
					voice_result.setVisibility(View.GONE);
					iv_inboxlistphoto.setVisibility(View.GONE);
					request_content.setVisibility(View.VISIBLE);
					GetNextAndLast();
				}

			} else {

				File filePhoto = new File(ClipActivity.sendPath + AutoID
						+ ucode + "yunshi.jpg");
				if (filePhoto.exists()) {
					bitmap = BitmapFactory.decodeFile(ClipActivity.sendPath
							+ AutoID + ucode + "yunshi.jpg");
					iv_inboxlistphoto.setImageBitmap(bitmap);
					iv_inboxlistphoto.setVisibility(View.VISIBLE);
					request_content.setVisibility(View.GONE);
					voice_result.setVisibility(View.GONE);
				} else {

					// Same reasoning as the goto_up case: AutoID already names the message to
					// load.
					GetInPhoto("now");
					if (voice != null && !voice.equals("0")) {

						try {
							UploadImageThread.decoderBase64File(voice,
									ClipActivity.sendPath + AutoID + ucode
											+ "yunshi.jpg");
							bitmap = BitmapFactory
									.decodeFile(ClipActivity.sendPath + AutoID
											+ ucode + "yunshi.jpg");
							iv_inboxlistphoto.setImageBitmap(bitmap);
							iv_inboxlistphoto.setVisibility(View.VISIBLE);
							voice_result.setVisibility(View.GONE);
							request_content.setVisibility(View.GONE);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 页面切换到后台时执行
	 * 
	 * @see android.app.Activity#onPause()
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Pauses any audio started from the play button while the screen is hidden.
		MediaManager.pause();
	};

	/*
	 * 继续播放
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the playback paused in onPause.
		MediaManager.resume();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the player, so playback cannot outlive the activity.
		MediaManager.release();
	}

	/**
	 * Fetches only the audio of the message in AutoID through GetVoice, passing "in" or "out"
	 * according to type. Any exception, including get(0) on an empty result, ends the method
	 * silently and leaves the views unchanged.
	 */
	public void GetNextAndLast() {
		try {

			ArrayList<String[]> xml = new ArrayList<String[]>();

			if ("ins".equals(type)) {

				LoginInfoModelEntity lm = MessageSN.getLoginInfo();
				// Case 2 falls through to case 1, so both keep ucode. Only role 3 swaps in the
				// student code, which also changes the cache file name used below.
				switch (lm.get_userRole()) {
				case 2:
				// 老师

				case 1:

					break;
				case 3:
					// 家长
					ucode = lm.get_studentCode();
					break;

				}
				String[] parmKey = { "autoID", "type" };
				String[] parmValue = { AutoID, "in" };
				Object[] parmClass = { String.class, String.class };
				xml = new AndroidSoap().RpcSoapList("GetVoice", parmKey,
						parmClass, parmValue, this);

			} else if ("out".equals(type)) {
				// Sent messages cannot be replied to, so the outbox path hides the reply image.
				imageview_reply.setVisibility(View.GONE);

				String[] parmKey = { "autoID", "type" };
				String[] parmValue = { AutoID, "out" };
				Object[] parmClass = { String.class, String.class };
				xml = new AndroidSoap().RpcSoapList("GetVoice", parmKey,
						parmClass, parmValue, this);

			}
			voice = xml.get(0)[0];
			// Only a value longer than 20 characters is written to the cache. Shorter values, such
			// as "0", leave the button hidden.
			if (voice.length() > 20) {
				UploadImageThread.decoderBase64File(xml.get(0)[0],
						ClipActivity.voicPath + AutoID + ucode + ".amr");
				recorder = new Recorder(10, ClipActivity.voicPath + AutoID + ucode + ".amr");
				voice_result.setVisibility(View.VISIBLE);

			}
		} catch (Exception e) {

		}
	}

	/**
	 * Same flow as Getdate, but calls the methods ending in V and also copies column 6 into voice.
	 */
	public void GetdateVoice(String Opt) {
		try {

			ArrayList<String[]> xml = new ArrayList<String[]>();

			if ("ins".equals(type)) {

				LoginInfoModelEntity lm = MessageSN.getLoginInfo();
				switch (lm.get_userRole()) {
				case 2:
				// 老师

				case 1:

					break;
				case 3:
					// 家长
					ucode = lm.get_studentCode();
					break;

				}
				String[] parmKey = { "userCode", "autoID", "opt" };
				String[] parmValue = { ucode, AutoID, Opt };
				Object[] parmClass = { String.class, String.class, String.class };
				xml = new AndroidSoap().RpcSoapList("GetSMSInInfoV", parmKey,
						parmClass, parmValue, this);

			} else if ("out".equals(type)) {
				imageview_reply.setVisibility(View.GONE);

				String[] parmKey = { "userCode", "autoID", "opt" };
				String[] parmValue = { ucode, AutoID, Opt };
				Object[] parmClass = { String.class, String.class, String.class };
				xml = new AndroidSoap().RpcSoapList("GetSMSOutInfoV", parmKey,
						parmClass, parmValue, this);
			}
			// Only the first row is read. With no row, "last" and "next" each show a toast and
			// leave every field as it was, while "now" shows nothing.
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
				if ("last".equals(Opt)) {
					Toast.makeText(InBoxListViewItemActivity.this, "已经是最前一页了!",
							Toast.LENGTH_SHORT).show();
				} else if ("next".equals(Opt)) {
					Toast.makeText(InBoxListViewItemActivity.this, "已经是最后一页了!",
							Toast.LENGTH_SHORT).show();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads text columns 0 to 5 of the message before, at or after AutoID, chosen by Opt, into the
	 * views and reply fields. It is the only fetch that leaves voice untouched.
	 */
	public void Getdate(String Opt) {
		try {

			ArrayList<String[]> xml = new ArrayList<String[]>();

			if ("ins".equals(type)) {

				LoginInfoModelEntity lm = MessageSN.getLoginInfo();
				switch (lm.get_userRole()) {
				case 2:
				// 老师

				case 1:

					break;
				case 3:
					// 家长
					ucode = lm.get_studentCode();
					break;

				}
				String[] parmKey = { "userCode", "autoID", "opt" };
				String[] parmValue = { ucode, AutoID, Opt };
				Object[] parmClass = { String.class, String.class, String.class };
				xml = new AndroidSoap().RpcSoapList("GetSMSInInfo", parmKey,
						parmClass, parmValue, this);

			} else if ("out".equals(type)) {
				imageview_reply.setVisibility(View.GONE);

				String[] parmKey = { "userCode", "autoID", "opt" };
				String[] parmValue = { ucode, AutoID, Opt };
				Object[] parmClass = { String.class, String.class, String.class };
				xml = new AndroidSoap().RpcSoapList("GetSMSOutInfo", parmKey,
						parmClass, parmValue, this);
			}
			// Column 1 serves both as the displayed name and as the name passed to the reply
			// screen.
			if (xml != null && xml.size() > 0) {
				AutoID = xml.get(0)[0];
				object_name.setText(xml.get(0)[1]);
				request_content.setText(xml.get(0)[2]);
				time.setText(xml.get(0)[3]);
				replyName = xml.get(0)[1];
				outCode = xml.get(0)[4];
				comto = xml.get(0)[5];

			} else {
				if ("last".equals(Opt)) {
					Toast.makeText(InBoxListViewItemActivity.this, "已经是最前一页了!",
							Toast.LENGTH_SHORT).show();
				} else if ("next".equals(Opt)) {
					Toast.makeText(InBoxListViewItemActivity.this, "已经是最后一页了!",
							Toast.LENGTH_SHORT).show();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as Getdate, but calls the methods ending in P. Column 6 then carries the image
	 * payload that the picture branches write to the yunshi.jpg cache file.
	 */
	public void GetInPhoto(String Opt) {
		try {

			ArrayList<String[]> xml = new ArrayList<String[]>();

			if ("ins".equals(type)) {

				LoginInfoModelEntity lm = MessageSN.getLoginInfo();
				switch (lm.get_userRole()) {
				case 2:
				// 老师

				case 1:

					break;
				case 3:
					// 家长
					ucode = lm.get_studentCode();

					break;

				}
				String[] parmKey = { "userCode", "autoID", "opt" };
				String[] parmValue = { ucode, AutoID, Opt };
				Object[] parmClass = { String.class, String.class, String.class };
				xml = new AndroidSoap().RpcSoapList("GetSMSInInfoP", parmKey,
						parmClass, parmValue, this);

			} else if ("out".equals(type)) {
				imageview_reply.setVisibility(View.GONE);
				String[] parmKey = { "userCode", "autoID", "opt" };
				String[] parmValue = { ucode, AutoID, Opt };
				Object[] parmClass = { String.class, String.class, String.class };
				xml = new AndroidSoap().RpcSoapList("GetSMSOutInfoP", parmKey,
						parmClass, parmValue, this);
			}
			// The image payload goes into voice, so the picture branches read it from that field.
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
				if ("last".equals(Opt)) {
					Toast.makeText(InBoxListViewItemActivity.this, "已经是最前一页了!",
							Toast.LENGTH_SHORT).show();
				} else if ("next".equals(Opt)) {
					Toast.makeText(InBoxListViewItemActivity.this, "已经是最后一页了!",
							Toast.LENGTH_SHORT).show();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
