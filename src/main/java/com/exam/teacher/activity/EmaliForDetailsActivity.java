/*
 * Shows one email fetched by the GetEmailInfo SOAP call, steps to the previous or next one, and
 * downloads its attachments. The SOAP calls and downloads run directly on the UI thread, which
 * onCreate allows by relaxing StrictMode before the first fetch. Getdate fills the views from the
 * first returned row and replaces ID with that row's ID, so each step is relative to the email on
 * screen. The attachment names and addresses it stores are later split and paired by
 * DownLoadListener.
 */
package com.exam.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.exam.internet.CommonUtils;
import com.exam.internet.MessageSN;
import com.exam.other.HttpDownloader;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.net.URLEncoder;
import java.util.ArrayList;

public class EmaliForDetailsActivity extends Activity implements
		OnClickListener {
	@ViewInject(R.id.tv_titlle)
	private TextView tv_titlle;
	@ViewInject(R.id.name)
	private TextView name;
	@ViewInject(R.id.object_name)
	private TextView object_name;
	@ViewInject(R.id.time)
	private TextView time;
	@ViewInject(R.id.down_detail)
	private TextView down_detail;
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
	private String ID;
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	@ViewInject(R.id.downimage)
	private ImageView downimage;
	/**
	 * Attachment names separated by 、, set by Getdate; the literal text "null" means the email has
	 * no attachment.
	 */
	private String loadname;
	/**
	 * Attachment addresses separated by ;, in the same order as the names.
	 */
	private String loadaddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fordetails);
		// Without this policy, the synchronous network calls in Getdate and DownLoadListener would
		// throw NetworkOnMainThreadException on the main thread.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);

		}
		ViewUtils.inject(this);
		ID = getIntent().getStringExtra("ID");
		setListener();
		// "now" loads the email named by the intent's ID; goto_up sends "last" and goto_next sends
		// "next".
		Getdate("now");
	}

	public void setListener() {
		tv_titlle.setOnClickListener(this);
		name.setOnClickListener(this);
		time.setOnClickListener(this);
		object_name.setOnClickListener(this);
		down_detail.setOnClickListener(this);
		request_content.setOnClickListener(this);
		goto_up.setOnClickListener(this);
		goto_next.setOnClickListener(this);
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		downimage.setOnClickListener(new DownLoadListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ease_common_bg:
			finish();
			break;
		case R.id.id_ll_ease_common_bg:
			if (lm.get_userRole() == 2 || lm.get_userRole() == 1) {
				Intent intent = new Intent(EmaliForDetailsActivity.this,
						TeacherActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(EmaliForDetailsActivity.this,
						ParentsActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.goto_up:
			// The pressed arrow takes the tv_next color and the other is reset to white, marking
			// the direction last used.
			goto_up.setTextColor(getResources().getColor(R.color.tv_next));
			goto_next.setTextColor(getResources().getColor(R.color.white));
			Getdate("last");
			break;

		case R.id.goto_next:
			goto_next.setTextColor(getResources().getColor(R.color.tv_next));
			goto_up.setTextColor(getResources().getColor(R.color.white));
			Getdate("next");
			break;
		default:
			break;
		}
	}

	public void Getdate(String Opt) {
		try {
			String[] parmKey = new String[] { "ID", "UserCode", "SchoolCode",
					"opt" };
			String[] parmValue = new String[] { ID, lm.get_userCode(),
					lm.get_schoolCode(), Opt };
			Object[] parmClass = new Object[] { String.class, String.class,
					String.class, String.class };
			AndroidSoap web = new AndroidSoap();
			ArrayList<String[]> xml = web.RpcSoapList("GetEmailInfo", parmKey,
					parmClass, parmValue, this);
			// Only the first row is used. An empty or null reply leaves the current email on
			// screen, and for "now" no message is shown.
			if (xml != null && xml.size() > 0) {
				// Replacing ID makes the following last/next request start from this email.
				ID = xml.get(0)[0];
				name.setText(xml.get(0)[1]);
				object_name.setText(xml.get(0)[2]);
				time.setText(xml.get(0)[3]);
				tv_titlle.setText(xml.get(0)[4]);
				request_content.setText(xml.get(0)[5]);
				loadname = xml.get(0)[6];
				loadaddress = xml.get(0)[7];
				// A value of "null" hides the download icon and shows 暂无; any other value is shown
				// as the attachment names.
				if(!loadname.equals("null")){
					down_detail.setText(loadname);
					downimage.setVisibility(View.VISIBLE);
				}else{
					down_detail.setText("暂无");
					downimage.setVisibility(View.GONE);
				}
			} else if ("last".equals(Opt)) {
				Toast.makeText(this, "已经是最前一页了!", Toast.LENGTH_SHORT).show();
			} else if ("next".equals(Opt)) {
				Toast.makeText(this, "已经是最后一页了!", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			// A failed call only prints the stack trace and leaves the views unchanged.
			e.printStackTrace();
		}
	}

	/**
	 * Downloads every attachment of the shown email one after another on the UI thread, with one
	 * toast per file.
	 */
	public class DownLoadListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (!CommonUtils.isNetWorkConnected(EmaliForDetailsActivity.this)) {
				Toast.makeText(EmaliForDetailsActivity.this,
						"当前网络不可用,请检查您的网络!", Toast.LENGTH_LONG).show();
			} else {
				HttpDownloader httpDownloader = new HttpDownloader();
				// Names and addresses are paired by index, e.g. "a.doc、b.xls" with "u1;u2" saves
				// u1 as a.doc and u2 as b.xls. The loop follows the address count, so the name
				// list needs at least as many entries.
				String[] fj_name = loadname.split("\\、");
				String[] fj_address = loadaddress.split("\\;");
				for (int i = 0; i < fj_address.length; i++) {
					// Each file goes into the yxtEducation_OA/ folder. Result -1 shows the error
					// toast, 0 the success toast and 1 the already-exists toast.
					int result = httpDownloader.downFile(
							urlFormat(fj_address[i]),
							"yxtEducation_OA/", localFileName(fj_name[i]));
					if (result == -1) {
						Toast.makeText(EmaliForDetailsActivity.this,
								fj_name[i] + "下载文件出错", Toast.LENGTH_SHORT).show();
					} else if (result == 0) {
						Toast.makeText(EmaliForDetailsActivity.this,
								fj_name[i] + "下载文件成功", Toast.LENGTH_SHORT).show();
					} else if (result == 1) {
						Toast.makeText(EmaliForDetailsActivity.this,
								fj_name[i] + "下载文件已存在", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	// 附件保存到本地时只取文件名本身，不带任何目录部分
	private String localFileName(String name) {
		// Cuts after the last / or \, so "docs/a.txt" gives "a.txt", and "a.txt" stays whole
		// because max(-1, -1) + 1 is 0. "." and ".." become "_" and "__", so the name cannot be
		// the current or parent directory.
		String base = name.substring(Math.max(name.lastIndexOf('/'),
				name.lastIndexOf('\\')) + 1);
		if (".".equals(base) || "..".equals(base)) {
			base = base.replace('.', '_');
		}
		return base;
	}

	// 防止下载文件地址里面有中文识别不了，解决办法
	private String urlFormat(String url) {
		return URLEncoder.encode(url).replaceAll("\\%3A", ":")
				.replaceAll("\\%2F", "/").replaceAll("\\+", "%20");
	}
}
