/*
 * Shows one message from the inbox or outbox (chosen by the "bys" extra, "ins" or "out") and lets
 * the user step to the previous or next message through blocking SOAP calls. The static AutoID
 * acts as the cursor: Getdate moves it and fills the text views, then GetPhoto or GetdateVoice
 * fetch the same id with "now" to get Base64 media in outCode. The shown content text decides the
 * path: "[图片]" means an image, and anything else is treated as a possible voice message. Media is
 * cached under /sdcard, named by AutoID plus ucode, so a cached file is decoded directly and a
 * missing one is downloaded and then decoded.
 */
package com.exam.teacher.activity;

import android.annotation.SuppressLint;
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
import java.io.IOException;
import java.util.ArrayList;

/**
 * 发件箱，发件详情页面
 * 包括图片显示功能；语音播放功能
 *
 */
public class XWOutBoxListViewItemActivity extends Activity implements View.OnClickListener {
	// 消息的内码
	public static String AutoID;
	private Intent _intent;
	// 消息接收人
	@ViewInject(R.id.object_name)
	private TextView object_name;
	// 消息内容
	@ViewInject(R.id.request_content)
	private TextView request_content;
	@ViewInject(R.id.voice_result)
	// 语音预览
	private ImageView voice_result;
	@ViewInject(R.id.homepage)
	// 首页按钮
	private ImageView homepage;
	@ViewInject(R.id.btn_back)
	// 后退信息图标
	private ImageView btn_back;
	@ViewInject(R.id.goto_next)
	// 下一条消息
	private TextView goto_next;
	@ViewInject(R.id.goto_up)
	// 上一条消息
	private TextView goto_up;
	@ViewInject(R.id.time)
	// 时间
	private TextView time;
	// 消息类型
	private String type;
	// 用户内码
	public static String ucode;
	// 返回数据值
	private String outCode;
	// 图片详情
	@ViewInject(R.id.iv_photo)
	private ImageView iv_photo;
	/**
	 * Bitmap currently set on iv_photo; it is replaced each time a cached or downloaded image is
	 * shown.
	 */
	private Bitmap draBitmap;
	// 消息对应的发件人或者收件姓名
	@ViewInject(R.id.name)
	private TextView name;
	/**
	 * Copied from column 1 of every successful fetch, the same value shown in object_name, and
	 * passed as the "Name" extra when opening the reply screen.
	 */
	private String replyName;
	private String comto;
	@ViewInject(R.id.imageview_reply)
	private ImageView imageview_reply;
	/**
	 * Login info read once when the activity is built; it supplies ucode and the displayed name,
	 * while each fetch method reads its own fresh copy to check the role.
	 */
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	private MediaManager mMediaManager;
	/**
	 * Points at the cached .amr file of the current voice message; it stays null until a voice
	 * file is found or downloaded, and the voice click plays only when it is set.
	 */
	private Recorder recorder;

	@Override
	@SuppressLint("SdCardPath")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置标题栏的隐藏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xwoutbox);
		// Clears the thread policy so the SOAP requests below, which run synchronously on the main
		// thread, are allowed.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// Must run before any @ViewInject field is used; until then those view fields are null.
		ViewUtils.inject(this);
		_intent = getIntent();
		// 从上一页传递过来的消息类型，ins或out
		type = _intent.getStringExtra("bys");
		// 从上一页传递过来的消息内码
		AutoID = _intent.getStringExtra("bid");
		// Initial user code for requests and cache names; in "ins" mode each fetch replaces it
		// with the student code when the role is 3, which also changes the cache file names.
		ucode = lm.get_userCode();
		name.setText(lm.get_userName());
		homepage.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		goto_up.setOnClickListener(this);
		goto_next.setOnClickListener(this);
		imageview_reply.setOnClickListener(this);
		voice_result.setOnClickListener(this);
		// 语音和图片均缓存为文件，使用时直接调用文件路径
		Getdate("now");
		// 获取消息内容
		String picPhoto = request_content.getText().toString();
		// 图片格式的消息，只需要显示该图片即可
		if ("[图片]".equals(picPhoto)) {
			// 定义本地缓存的图片，根据内码+用户+后缀进行命名，下次使用时直接调用文件路径
			File filePhoto = new File("/sdcard/myphoto/" + AutoID + ucode + "yunshi.jpg");
			// 如果本地已经加载过图片，直接显示并隐藏其他控件
			if (filePhoto.exists()) {
				draBitmap = BitmapFactory.decodeFile("/sdcard/myphoto/" + AutoID + ucode + "yunshi.jpg");
				iv_photo.setImageBitmap(draBitmap);
				iv_photo.setVisibility(View.VISIBLE);
				request_content.setVisibility(View.GONE);
				voice_result.setVisibility(View.GONE);
			} else {
				// 没有加载过图片则从服务器获取
				GetPhoto("now");
				// 判断获取到得数据不为"0"，则加载到本地保存，并显示图片
				if (outCode != null && !outCode.equals("0")) {
					// 防止因为加载图片过程中出现错误，使用异常捕获停止程序崩溃
					try {
						// cachePath checks that the name stays inside the directory before the
						// Base64 data is written there; if the check or decoding throws, the catch
						// below leaves the image hidden.
						UploadImageThread.decoderBase64File(outCode, cachePath("/sdcard/myphoto/", AutoID + ucode + "yunshi.jpg"));
						draBitmap = BitmapFactory.decodeFile("/sdcard/myphoto/" + AutoID + ucode + "yunshi.jpg");
						iv_photo.setImageBitmap(draBitmap);
						iv_photo.setVisibility(View.VISIBLE);
						voice_result.setVisibility(View.GONE);
						request_content.setVisibility(View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// 非图片消息格式的时候
		} else {
			// 判断语音消息已经下载到文件目录中，则直接设置语音条可见
			File file = new File("/sdcard/myhand/" + AutoID + ucode + ".amr");
			if (file.exists()) {
				recorder = new Recorder(10.0F, "/sdcard/myhand/" + AutoID + ucode + ".amr");
				// Runs a second "now" fetch for the same AutoID, which rewrites the same text
				// fields.
				Getdate("now");
				voice_result.setVisibility(View.VISIBLE);
				// 本地缓存目录中没有音频文件，则从服务器获取，并下载到本地
			} else {
				// GetdateVoice refetches the same message through the V service to obtain column 4 as
				// outCode.
				GetdateVoice("now");
				// A null outCode or the value "0" means the server returned no voice data, so the
				// voice bar stays hidden.
				if (outCode == null || outCode.equals("0")) {
					voice_result.setVisibility(View.GONE);
				} else {
					// 异常捕获
					try {
						UploadImageThread.decoderBase64File(outCode, cachePath("/sdcard/myhand/", AutoID + ucode + ".amr"));
						recorder = new Recorder(10.0F, "/sdcard/myhand/" + AutoID + ucode + ".amr");
						voice_result.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@SuppressLint("SdCardPath")
	@Override
	public void onClick(View v) {
		// Both paths use the AutoID from before the click; the navigation cases rebuild them after
		// the fetch has moved AutoID.
		File file = new File("/sdcard/myhand/" + AutoID + ucode + ".amr");
		File filePhoto = new File("/sdcard/myphoto/" + AutoID + ucode + "yunshi.jpg");
		switch (v.getId()) {
		// 首页按钮
			case R.id.homepage:
				finish();
				break;
			// 返回按钮
			case R.id.btn_back:
				finish();
				break;
			// 上一页
			case R.id.goto_up:
				// Highlights the pressed direction and resets the other one to white.
				goto_up.setTextColor(getResources().getColor(R.color.tv_next));
				goto_next.setTextColor(getResources().getColor(R.color.white));
				// Moves AutoID to the previous message. If there is none, AutoID stays the same, a
				// toast is shown, and the code below shows the current message's media again.
				Getdate("last");
				// 获取消息内容
				String piclastPhoto = request_content.getText().toString();
				// 该消息为图片格式
				if ("[图片]".equals(piclastPhoto)) {
					// Rebuilt because Getdate may have changed AutoID, and the cache name depends
					// on it.
					filePhoto = new File("/sdcard/myphoto/" + AutoID + ucode + "yunshi.jpg");
					// 本地已经下载过该文件
					if (filePhoto.exists()) {
						draBitmap = BitmapFactory.decodeFile("/sdcard/myphoto/" + AutoID + ucode + "yunshi.jpg");
						iv_photo.setImageBitmap(draBitmap);
						iv_photo.setVisibility(View.VISIBLE);
						request_content.setVisibility(View.GONE);
						voice_result.setVisibility(View.GONE);
					} else {
						// AutoID already points at the new message, so "now" fetches that same
						// message again with its image data in column 4.
						GetPhoto("now");
						// 判断获取到得数据不为"0"，则加载到本地保存，并显示图片
						if (outCode != null && !outCode.equals("0")) {
							try {
								UploadImageThread.decoderBase64File(outCode,
										cachePath("/sdcard/myphoto/", AutoID + ucode + "yunshi.jpg"));
								draBitmap = BitmapFactory.decodeFile("/sdcard/myphoto/" + AutoID + ucode + "yunshi.jpg");
								iv_photo.setImageBitmap(draBitmap);
								iv_photo.setVisibility(View.VISIBLE);
								voice_result.setVisibility(View.GONE);
								request_content.setVisibility(View.GONE);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// 非图片格式
				} else {
					file = new File("/sdcard/myhand/" + AutoID + ucode + ".amr");
					// 本地文件缓存存在语音文件，直接显示语音条
					if (file.exists()) {
						recorder = new Recorder(10.0F, "/sdcard/myhand/" + AutoID + ucode + ".amr");
						iv_photo.setVisibility(View.GONE);
						request_content.setVisibility(View.VISIBLE);
						voice_result.setVisibility(View.VISIBLE);
					} else {
						voice_result.setVisibility(View.GONE);
						iv_photo.setVisibility(View.GONE);
						request_content.setVisibility(View.VISIBLE);
						// No cached voice file, so the audio is requested by id from the GetVoice
						// service, which shows the voice bar only if real data comes back.
						GetNextAndLast();
					}
				}
				break;
			// 下一页
			case R.id.goto_next:
				goto_next.setTextColor(getResources().getColor(R.color.tv_next));
				goto_up.setTextColor(getResources().getColor(R.color.white));
				// Same flow as the previous-message case, but the server is asked for the
				// following message.
				Getdate("next");
				String pic = request_content.getText().toString();
				// 该消息为图片格式
				if ("[图片]".equals(pic)) {
					filePhoto = new File("/sdcard/myphoto/" + AutoID + ucode + "yunshi.jpg");
					// 本地缓存存在，直接显示图片
					if (filePhoto.exists()) {
						draBitmap = BitmapFactory.decodeFile("/sdcard/myphoto/" + AutoID + ucode + "yunshi.jpg");
						iv_photo.setImageBitmap(draBitmap);
						iv_photo.setVisibility(View.VISIBLE);
						request_content.setVisibility(View.GONE);
						voice_result.setVisibility(View.GONE);
					} else {
						// 本地缓存不存在，则从服务器查询并下载
						GetPhoto("now");
						// 判断获取到得数据不为"0"，则加载到本地保存，并显示图片
						if (outCode != null && !outCode.equals("0")) {
							try {
								UploadImageThread.decoderBase64File(outCode,
										cachePath("/sdcard/myphoto/", AutoID + ucode + "yunshi.jpg"));
								draBitmap = BitmapFactory.decodeFile("/sdcard/myphoto/" + AutoID + ucode + "yunshi.jpg");
								iv_photo.setImageBitmap(draBitmap);
								iv_photo.setVisibility(View.VISIBLE);
								voice_result.setVisibility(View.GONE);
								request_content.setVisibility(View.GONE);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// 本地缓存存在语音文件，则直接显示
				} else {
					file = new File("/sdcard/myhand/" + AutoID + ucode + ".amr");
					if (file.exists()) {
						recorder = new Recorder(10.0F, "/sdcard/myhand/" + AutoID + ucode + ".amr");
						voice_result.setVisibility(View.VISIBLE);
						request_content.setVisibility(View.VISIBLE);
						iv_photo.setVisibility(View.GONE);
					} else {
						voice_result.setVisibility(View.GONE);
						iv_photo.setVisibility(View.GONE);
						request_content.setVisibility(View.VISIBLE);
						// Same fallback as the previous-message branch: fetch audio for the new
						// AutoID and show the bar only on success.
						GetNextAndLast();
					}
				}
				break;
			// 点击播放语音消息
			case R.id.voice_result:
				if (recorder != null) {
					// Plays the cached file; the completion callback is empty, so nothing changes
					// on the screen when playback ends.
					MediaManager.playSound(recorder.getFilePathString(), new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
						}
					});
				}
				break;
			case R.id.imageview_reply:
				// outCode holds whatever the latest fetch stored (column 4 from GetPhoto or
				// GetdateVoice, column 0 from GetNextAndLast) and is forwarded as the UserCode
				// extra; only the empty string blocks opening the reply screen.
				if (!"".equals(outCode)) {
					Intent intent = new Intent(this, MessageRlepy.class);
					intent.putExtra("Name", replyName);
					intent.putExtra("UserCode", outCode);
					intent.putExtra("ComTo", comto);
					startActivity(intent);
				}
				break;
		}
	}

	/**
	 * Resolves fileName under dir and rejects it if its canonical path leaves dir. For example,
	 * "/sdcard/myhand/" with "12u.amr" returns "/sdcard/myhand/12u.amr", but "../x" resolves to
	 * "/sdcard/x" and throws IOException. Adding the separator to the prefix also rejects sibling
	 * folders such as "/sdcard/myhandX". The returned path is the plain, not canonical, one.
	 */
	private static String cachePath(String dir, String fileName) throws IOException {
		File base = new File(dir);
		File target = new File(base, fileName);
		if (!target.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
			throw new IOException("Invalid file name: " + fileName);
		}
		return target.getPath();
	}

	@SuppressLint("SdCardPath")
	public void GetNextAndLast() {
		try {
			ArrayList<String[]> xml = new ArrayList<String[]>();
			if ("ins".equals(type)) {
				LoginInfoModelEntity lm = MessageSN.getLoginInfo();
				// 当前登录用户
				switch (lm.get_userRole()) {
					// Role 3 switches the shared ucode to the logged-in student's code for inbox
					// requests, and the cache file names follow that change.
					case 3:
						ucode = lm.get_studentCode();
						break;
				}
				String[] parmKey = { "autoID", "type" };
				String[] parmValue = { AutoID, "in" };
				Object[] parmClass = { String.class, String.class };
				xml = new AndroidSoap().RpcSoapList("GetVoice", parmKey, parmClass, parmValue, this);
			} else if ("out".equals(type)) {
				// In outbox mode the reply button is hidden; each fetch method does this again on
				// every call.
				imageview_reply.setVisibility(View.GONE);
				String[] parmKey = { "autoID", "type" };
				String[] parmValue = { AutoID, "out" };
				Object[] parmClass = { String.class, String.class };
				xml = new AndroidSoap().RpcSoapList("GetVoice", parmKey, parmClass, parmValue, this);
			}
			outCode = xml.get(0)[0];
			if (outCode.length() > 20) {
				// The file name again passes through cachePath; if it is rejected, the exception
				// is swallowed and recorder stays as it was.
				UploadImageThread.decoderBase64File(xml.get(0)[0], cachePath("/sdcard/myhand/", AutoID + ucode + ".amr"));
				recorder = new Recorder(10.0F, "/sdcard/myhand/" + AutoID + ucode + ".amr");
				voice_result.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}
	}

	// 上一条与下一条
	public void GetdateVoice(String Opt) {
		// Same request shape as Getdate but through the V services. Columns 0 to 3 update AutoID
		// and the views, and column 4 becomes outCode. On an empty result AutoID and outCode keep
		// their earlier values.
		try {
			ArrayList<String[]> xml = new ArrayList<String[]>();
			if ("ins".equals(type)) {
				LoginInfoModelEntity lm = MessageSN.getLoginInfo();
				// 当前登录用户
				switch (lm.get_userRole()) {
					case 3:
						ucode = lm.get_studentCode();
						break;
				}
				String[] parmKey = { "userCode", "autoID", "opt" };
				String[] parmValue = { ucode, AutoID, Opt };
				Object[] parmClass = { String.class, String.class, String.class };
				xml = new AndroidSoap().RpcSoapList("GetSMSInInfoV", parmKey, parmClass, parmValue, this);
			} else if ("out".equals(type)) {
				imageview_reply.setVisibility(View.GONE);
				String[] parmKey = { "userCode", "autoID", "opt" };
				String[] parmValue = { ucode, AutoID, Opt };
				Object[] parmClass = { String.class, String.class, String.class };
				xml = new AndroidSoap().RpcSoapList("GetSMSOutInfoV", parmKey, parmClass, parmValue, this);
			}
			// Rows are read from the first entry only; each row is expected to have at least five
			// columns, or the indexing throws and the catch below only logs it.
			if (xml != null && xml.size() > 0) {
				AutoID = xml.get(0)[0];
				object_name.setText(xml.get(0)[1]);
				request_content.setText(xml.get(0)[2]);
				time.setText(xml.get(0)[3]);
				replyName = xml.get(0)[1];
				outCode = xml.get(0)[4];
			} else {
				// Only direction requests show a toast when nothing is returned; a "now" request
				// fails silently.
				if ("last".equals(Opt))
					Toast.makeText(this, "\ufffd\u047e\ufffd\ufffd\ufffd\ufffd\ufffd\u01f0\u04bb\u04b3\ufffd\ufffd!", Toast.LENGTH_SHORT).show();
				else if ("next".equals(Opt))
					Toast.makeText(this, "\ufffd\u047e\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04bb\u04b3\ufffd\ufffd!", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves or refreshes the cursor: with opt "last", "next" or "now" it sets AutoID, the
	 * recipient, content, time and replyName from the first row, but unlike the other fetch
	 * methods it never touches outCode. Callers read request_content afterwards to choose between
	 * image and voice.
	 */
	public void Getdate(String Opt) {
		try {
			ArrayList<String[]> xml = new ArrayList<String[]>();
			if ("ins".equals(type)) {
				LoginInfoModelEntity lm = MessageSN.getLoginInfo();
				// 当前登录用户
				switch (lm.get_userRole()) {
					case 3:
						ucode = lm.get_studentCode();
						break;
				}
				String[] parmKey = { "userCode", "autoID", "opt" };
				String[] parmValue = { ucode, AutoID, Opt };
				Object[] parmClass = { String.class, String.class, String.class };
				xml = new AndroidSoap().RpcSoapList("GetSMSXWInInfo", parmKey, parmClass, parmValue, this);
			} else if ("out".equals(type)) {
				imageview_reply.setVisibility(View.GONE);
				String[] parmKey = { "userCode", "autoID", "opt" };
				String[] parmValue = { ucode, AutoID, Opt };
				Object[] parmClass = { String.class, String.class, String.class };
				xml = new AndroidSoap().RpcSoapList("GetSMSXWOutInfo", parmKey, parmClass, parmValue, this);
			}
			// If the service returns no row, the views keep the message already shown.
			if (xml != null && xml.size() > 0) {
				AutoID = xml.get(0)[0];
				object_name.setText(xml.get(0)[1]);
				request_content.setText(xml.get(0)[2]);
				time.setText(xml.get(0)[3]);
				replyName = xml.get(0)[1];
			} else {
				if ("last".equals(Opt))
					Toast.makeText(this, "\ufffd\u047e\ufffd\ufffd\ufffd\ufffd\ufffd\u01f0\u04bb\u04b3\ufffd\ufffd!", Toast.LENGTH_SHORT).show();
				else if ("next".equals(Opt))
					Toast.makeText(this, "\ufffd\u047e\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04bb\u04b3\ufffd\ufffd!", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like GetdateVoice, but through the P service. Column 4 is Base64 image data, and callers decode
	 * it unless it equals "0".
	 */
	public void GetPhoto(String Opt) {
		try {
			ArrayList<String[]> xml = new ArrayList<String[]>();
			if ("ins".equals(type)) {
				LoginInfoModelEntity lm = MessageSN.getLoginInfo();
				// 当前登录用户
				switch (lm.get_userRole()) {
					case 3:
						ucode = lm.get_studentCode();
						break;
				}
				String[] parmKey = { "userCode", "autoID", "opt" };
				String[] parmValue = { ucode, AutoID, Opt };
				Object[] parmClass = { String.class, String.class, String.class };
				xml = new AndroidSoap().RpcSoapList("GetSMSInInfoP", parmKey, parmClass, parmValue, this);
			} else if ("out".equals(type)) {
				imageview_reply.setVisibility(View.GONE);
				String[] parmKey = { "userCode", "autoID", "opt" };
				String[] parmValue = { ucode, AutoID, Opt };
				Object[] parmClass = { String.class, String.class, String.class };
				xml = new AndroidSoap().RpcSoapList("GetSMSOutInfoP", parmKey, parmClass, parmValue, this);
			}
			// Same handling as GetdateVoice; when no row comes back, outCode keeps whatever the
			// previous fetch stored.
			if (xml != null && xml.size() > 0) {
				AutoID = xml.get(0)[0];
				object_name.setText(xml.get(0)[1]);
				request_content.setText(xml.get(0)[2]);
				time.setText(xml.get(0)[3]);
				replyName = xml.get(0)[1];
				outCode = xml.get(0)[4];
			} else {
				if ("last".equals(Opt))
					Toast.makeText(this, "\ufffd\u047e\ufffd\ufffd\ufffd\ufffd\ufffd\u01f0\u04bb\u04b3\ufffd\ufffd!", Toast.LENGTH_SHORT).show();
				else if ("next".equals(Opt))
					Toast.makeText(this, "\ufffd\u047e\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04bb\u04b3\ufffd\ufffd!", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
