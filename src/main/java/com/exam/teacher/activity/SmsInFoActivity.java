/*
 * Hosts three message fragments in one container and switches between them with three tab buttons,
 * hiding fragments instead of replacing them so they keep their state. onCreate adds the
 * send-message and inbox fragments and shows send-message; the sent box is added the first time
 * its tab is picked. A static instance reference lets other screens finish this activity.
 * MediaManager is paused, resumed and released along with the activity's lifecycle.
 */
package com.exam.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.exam.cloudeducation.R;
import com.exam.fragment.smsinfo.InBoxFragment;
import com.exam.fragment.smsinfo.SendInBoxFragment;
import com.exam.fragment.smsinfo.SendMessageFragment;
import com.imooc.recorder.view.MediaManager;

public class SmsInFoActivity extends FragmentActivity {

	private Button[] Tabs;
	private InBoxFragment inboxfragment;
	private SendInBoxFragment sendinboxfragment;
	private SendMessageFragment sendmessagefragment;
	private Fragment[] fragment;

	private int index;
	// 当前fragment的index
	private int currentTabIndex;
	private Intent intent;
	/**
	 * Holds the most recently created instance; it is set at the end of onCreate and is never
	 * cleared in this class.
	 */
	private static SmsInFoActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_smsinfo);
		intent = getIntent();
		initView();
		inboxfragment = new InBoxFragment();
		sendmessagefragment = new SendMessageFragment();
		sendinboxfragment = new SendInBoxFragment();
		// The array order fixes the tab indices: 0 is send message, 1 is inbox and 2 is sent box,
		// matching Tabs in initView and the cases in Tabdepartment.
		fragment = new Fragment[] { sendmessagefragment, inboxfragment,
				sendinboxfragment };
		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.fragment_container, sendmessagefragment)
				.add(R.id.fragment_container, inboxfragment)
				.hide(inboxfragment).show(sendmessagefragment).commit();
		instance = this;
	}

	public static SmsInFoActivity getInstance() {
		return instance;
	}

	/**
	 * Takes the tapped tab view. An id that matches no case leaves index at its last value. The
	 * old fragment is hidden, and the new one is added only if it is not yet added, so each
	 * fragment is attached at most once.
	 */
	public void Tabdepartment(View view) {
		switch (view.getId()) {

		case R.id.inbox:
			index = 1;
			break;
		case R.id.sendmessage:
			index = 0;
			break;
		case R.id.sendinbox:
			index = 2;
			break;
		}
		if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager()
					.beginTransaction();
			trx.hide(fragment[currentTabIndex]);
			if (!fragment[index].isAdded()) {
				trx.add(R.id.fragment_container, fragment[index]);
			}
			trx.show(fragment[index]).commit();
		}
		// Selection moves even when the same tab is tapped again; with equal indices this clears
		// the button and then selects it again.
		Tabs[currentTabIndex].setSelected(false);
		// 把当前tab设为选中状态
		Tabs[index].setSelected(true);
		currentTabIndex = index;
	}

	public void initView() {
		Tabs = new Button[3];
		Tabs[0] = (Button) findViewById(R.id.sendmessage);
		Tabs[1] = (Button) findViewById(R.id.inbox);
		Tabs[2] = (Button) findViewById(R.id.sendinbox);
		Tabs[0].setSelected(true);
		registerForContextMenu(Tabs[1]);
	}

	@Override
	protected void onPause() {
		super.onPause();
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
}
