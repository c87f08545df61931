/*
 * Uses the same tab-and-fragment pattern with the schoolmessage fragments, in the tab order 0
 * inbox, 1 send message, 2 sent box. The intent extra "id" picks the starting tab. A value of 1
 * opens on send message. Any other value, or no extra, opens on the inbox, with send message added
 * but hidden. Tabdepartment hides the current fragment, adds the target on first use and shows it,
 * while MediaManager follows the activity's lifecycle.
 */
package com.exam.teacher.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.exam.cloudeducation.R;
import com.exam.fragment.schoolmessage.InBoxFragment;
import com.exam.fragment.schoolmessage.SendInBoxFragment;
import com.exam.fragment.schoolmessage.SendMessageFragment;
import com.imooc.recorder.view.MediaManager;

public class SmsXWListActivity extends FragmentActivity {

	private Button[] Tabs;
	private InBoxFragment inboxfragment;
	private SendInBoxFragment sendinboxfragment;
	private SendMessageFragment sendmessagefragment;
	private Fragment[] fragment;

	private int index;
	// 当前fragment的index
	private int currentTabIndex;
	private static SmsXWListActivity instance;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_smsxwlist);
		// getIntExtra returns 0 when the extra is absent, so the else branch and the inbox are the
		// default.
		int id = getIntent().getIntExtra("id", 0);
		if (id == 1) {
			// initView1 fills Tabs and selects the send-message button; it must run before
			// Tabs[index] is used below.
			initView1();
			inboxfragment = new InBoxFragment();
			sendmessagefragment = new SendMessageFragment();
			sendinboxfragment = new SendInBoxFragment();
			fragment = new Fragment[] { inboxfragment, sendmessagefragment,
					sendinboxfragment };
			// Send message is shown first, and the sent box is added hidden. index and
			// currentTabIndex are both set to 1, the send tab, so the block below is skipped,
			// Tabs[1] is selected and a tap on the inbox tab shows the inbox.
			index = currentTabIndex = 1;
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.fragment_container, sendmessagefragment)
					.add(R.id.fragment_container, sendinboxfragment)
					.hide(sendinboxfragment).show(sendmessagefragment)
					.commit();
			if (currentTabIndex != index) {
				FragmentTransaction trx = getSupportFragmentManager()
						.beginTransaction();
				trx.hide(fragment[currentTabIndex]);
				if (!fragment[index].isAdded()) {
					trx.add(R.id.fragment_container, fragment[index]);
				}
				trx.show(fragment[index]).commit();
			}
			Tabs[index].setSelected(true);
			currentTabIndex = index;
		} else {
			// On this path index and currentTabIndex keep their default 0, which matches the inbox
			// shown and the Tabs[0] that initView selects.
			initView();
			inboxfragment = new InBoxFragment();
			sendmessagefragment = new SendMessageFragment();
			sendinboxfragment = new SendInBoxFragment();
			fragment = new Fragment[] { inboxfragment, sendmessagefragment,
					sendinboxfragment };
			// Send message is added hidden here, and the sent box waits for the first tap on its
			// tab.
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.fragment_container, inboxfragment)
					.add(R.id.fragment_container, sendmessagefragment)
					.hide(sendmessagefragment).show(inboxfragment).commit();
		}
		instance = this;
	}

	public static SmsXWListActivity getInstance() {
		return instance;
	}

	/**
	 * Indices follow this class's fragment array, so inbox is 0 and send message is 1. Tapping the
	 * tab that is already current makes no fragment transaction.
	 */
	public void Tabdepartment(View view) {
		switch (view.getId()) {
		case R.id.inbox:
			index = 0;
			break;
		case R.id.sendmessage:
			index = 1;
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
		// Deselecting the old tab and then selecting the new one keeps exactly one tab selected.
		// On the id 1 path this holds because initView1 selected Tabs[1] and currentTabIndex
		// starts at 1.
		Tabs[currentTabIndex].setSelected(false);
		// 把当前tab设为选中状态
		Tabs[index].setSelected(true);
		currentTabIndex = index;
	}

	public void initView() {
		Tabs = new Button[3];
		Tabs[0] = (Button) findViewById(R.id.inbox);
		Tabs[1] = (Button) findViewById(R.id.sendmessage);
		Tabs[2] = (Button) findViewById(R.id.sendinbox);
		Tabs[0].setSelected(true);
		registerForContextMenu(Tabs[1]);
	}

	public void initView1() {
		Tabs = new Button[3];
		Tabs[0] = (Button) findViewById(R.id.inbox);
		Tabs[1] = (Button) findViewById(R.id.sendmessage);
		Tabs[2] = (Button) findViewById(R.id.sendinbox);
		Tabs[1].setSelected(true);
		registerForContextMenu(Tabs[1]);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback through the static MediaManager is paused and resumed with this screen and
		// released when the screen is destroyed.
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
