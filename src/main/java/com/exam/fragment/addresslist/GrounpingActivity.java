/*
 * Group variant of ClassMetaActivity. It keeps the same flow but uses its own layout and list, and
 * it loads the first level from the GetGroupList call instead of from the login info.
 */
package com.exam.fragment.addresslist;

import android.app.ProgressDialog;
import android.os.Message;

import com.exam.cloudeducation.R;
import com.exam.internet.AndroidSoap;

import java.util.ArrayList;

/**
 * 通讯录-分组：列出登录老师的家长分组（GroupType "S"），点击分组后在同一个列表里显示组内的家长。
 */
public class GrounpingActivity extends ClassMetaActivity {

	@Override
	protected int layoutId() {
		return R.layout.activity_grounping;
	}

	@Override
	protected int listId() {
		return R.id.grounping_listview;
	}

	/** 获取分组列表 */
	@Override
	protected void loadRows() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("数据处理中，请稍候...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String[] parmKey = { "SchoolCode", "UserCode", "GroupType" };
					String[] parmValue = { lm.get_schoolCode(), lm.get_userCode(), "S" };
					Object[] parmClass = { String.class, String.class, String.class };
					ArrayList<String[]> xml = new AndroidSoap().RpcSoapList(
							"GetGroupList", parmKey, parmClass, parmValue,
							GrounpingActivity.this);
					Message msg = syncOperateDataHandler.obtainMessage();
					msg.obj = xml;
					// A non-empty list is posted as ROWS, which stores it as classList and shows
					// it; tapping a group then sends its element 0 as the ClassCode. An empty or
					// failed load leaves the list without an adapter.
					msg.what = (xml == null || xml.size() == 0) ? TIME_OUT : ROWS;
					syncOperateDataHandler.sendMessage(msg);
				} catch (Exception e) {
					syncOperateDataHandler.sendEmptyMessage(TIME_OUT);
				}
			}
		}).start();
	}
}
