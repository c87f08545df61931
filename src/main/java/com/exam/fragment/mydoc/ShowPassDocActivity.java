/*
 * Shows one document with its approval history and lets the user agree or disagree with it.
 * onCreate reads "doid" and "doty" from the intent and calls "GetDocInfo" for the header.
 * GetCheckInfo then calls "GetDocCheckInfo" for the history rows, which SortAdapter shows in the
 * list. All of these SOAP calls run directly on the UI thread inside onCreate. Both buttons open a
 * dialog with a prefilled remark and send "CheckDoc", using checkState "0" to agree and "1" to
 * disagree. A reply starting with "100" counts as success and closes the screen.
 */
package com.exam.fragment.mydoc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.exam.adapter.SortAdapter;
import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.MessageSN;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class ShowPassDocActivity extends Activity implements View.OnClickListener {
	/**
	 * The annotated fields are filled by ViewUtils.inject in onCreate and stay null until that
	 * call.
	 */
	@ViewInject(R.id.id_ease_common_bg)
	private LinearLayout id_ease_common_bg; // 返回按钮
	@ViewInject(R.id.id_ll_ease_common_bg)
	private LinearLayout id_ll_ease_common_bg; // 右键头像
	@ViewInject(R.id.detael_titlle)
	private TextView detael_titlle; // 文件标题
	@ViewInject(R.id.jindu)
	private TextView jindu;
	@ViewInject(R.id.gg_time)
	private TextView gg_time;
	@ViewInject(R.id.textcontent)
	private TextView textcontent; // 文件内容
	@ViewInject(R.id.goto_up)
	private TextView goto_up; // 同意按钮
	@ViewInject(R.id.goto_next)
	private TextView goto_next; // 不同意按钮
	@ViewInject(R.id.showlistview)
	private ListView mListView;

	private ArrayList<String[]> chList = new ArrayList<String[]>();
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	private Intent _intent;
	private SortAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_showpassdoc);
		// Must run after setContentView, because the injected views are looked up in that layout.
		ViewUtils.inject(this);
		try {
			// 获取文件头部信息
			_intent = getIntent();
			String[] parmKey = { "code", "type" };
			String[] parmValue = { _intent.getStringExtra("doid"),
					_intent.getStringExtra("doty") };
			Object[] parmClass = { String.class, String.class };
			ArrayList<String[]> xml = new AndroidSoap().RpcSoapList(
					"GetDocInfo", parmKey, parmClass, parmValue, this);
			// Every row overwrites the same four views with fields [0] to [3], so the last row is
			// the one shown. An empty result leaves the views unchanged.
			for (String[] strings : xml) {
				detael_titlle.setText(strings[0]);
				jindu.setText(strings[1]);
				gg_time.setText(strings[2]);
				textcontent.setText(strings[3]);
			}
			// 获取文件审批历史信息
			GetCheckInfo();
			adapter = new SortAdapter(this, chList, 9, this);
			mListView.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setListener();
	}

	public void setListener() {
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		goto_up.setOnClickListener(this);
		goto_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ease_common_bg:
			this.finish();
			break;
		case R.id.id_ll_ease_common_bg:
			if (lm.get_userRole() == 2 || lm.get_userRole() == 1) { // 老师登录
				Intent intent = new Intent(this, TeacherActivity.class);
				startActivity(intent);
				this.finish();
			} else { // 学生登录
				Intent intent = new Intent(this, ParentsActivity.class);
				startActivity(intent);
				this.finish();
			}
			break;
		case R.id.goto_up: // 同意
			final EditText inputServer = new EditText(this);
			inputServer.setText("同意");
			inputServer.setBackground(null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请输入审批意见").setView(inputServer)
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// The remark is trimmed, so input made only of spaces is rejected with the
					// prompt.
					String input = inputServer.getText().toString().trim();
					if (!"".equals(input)) {
						String id = _intent.getStringExtra("doid");
						String[] parmKey = { "docID", "userCode", "userName",
								"checkState", "remark" };
						// checkState "0" marks agreement; the trimmed remark goes in "remark".
						String[] parmValue = { id, lm.get_userCode(),
								lm.get_userName(), "0", input };
						Object[] parmClass = { String.class, String.class,
								String.class, String.class, String.class };
						String v = new AndroidSoap().RpcSoapString("CheckDoc",
								parmKey, parmClass, parmValue,
								ShowPassDocActivity.this);
						// Any reply starting with "100" counts as success and finishes the
						// activity; any other reply keeps the dialog result on screen with a
						// failure toast.
						if (v.startsWith("100")) {
							Toast.makeText(ShowPassDocActivity.this, "操作成功!",
									Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(ShowPassDocActivity.this, "操作失败!",
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(ShowPassDocActivity.this, "请输入审批意见!",
								Toast.LENGTH_LONG).show();
					}
				}
			});
			builder.show();
			break;
		case R.id.goto_next: // 不同意
			final EditText inputServer1 = new EditText(this);
			inputServer1.setText("不同意");
			inputServer1.setBackground(null);
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle("请输入审批意见").setIcon(android.R.drawable.ic_dialog_info)
					.setView(inputServer1)
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
			builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// This remark is not trimmed, so input made only of spaces is sent as it is.
					String input = inputServer1.getText().toString();
					if (!"".equals(input)) {
						String id = _intent.getStringExtra("doid");
						String[] parmKey = { "docID", "userCode", "userName",
								"checkState", "remark" };
						String[] parmValue = { id, lm.get_userCode(),
								lm.get_userName(), "1", input };
						Object[] parmClass = { String.class, String.class,
								String.class, String.class, String.class };
						String v = new AndroidSoap().RpcSoapString("CheckDoc",
								parmKey, parmClass, parmValue,
								ShowPassDocActivity.this);
						if (v.startsWith("100")) {
							Toast.makeText(ShowPassDocActivity.this, "操作成功!",
									Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(ShowPassDocActivity.this, "操作失败!",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(ShowPassDocActivity.this, "请输入审批意见",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			builder1.show();
			break;
		}

	}

	// 获取审批情况
	private void GetCheckInfo() {
		try {
			String[] parmKey = { "code" };
			// If "doid" is missing, calling toString on null throws. The catch prints the error,
			// and chList stays the empty list it started as.
			String[] parmValue = { _intent.getStringExtra("doid").toString() };
			Object[] parmClass = { String.class };
			// The reply replaces chList rather than being added to it.
			chList = new AndroidSoap().RpcSoapList(
					"GetDocCheckInfo", parmKey, parmClass, parmValue, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
