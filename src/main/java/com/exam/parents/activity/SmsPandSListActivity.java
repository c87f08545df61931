/*
 * Hosts three fragments in one container and switches between them with hide and show, so a
 * fragment keeps its state once it has been shown. onCreate builds the fragment array and adds the
 * first two fragments. Tabdepartment then uses currentTabIndex as the one cursor into both the
 * fragment array and the Tabs array. The static MediaManager calls keep playback in step with the
 * screen's lifecycle: paused in onPause, resumed in onResume, released in onDestroy.
 */
package com.exam.parents.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.exam.cloudeducation.R;
import com.imooc.recorder.view.MediaManager;

/**
 * 家长的家校互动：发消息、收件箱、发件箱三个标签共用一个容器。fragment和Tabs数组顺序相同：
 * 0 发消息, 1 收件箱, 2 发件箱。
 */
public class SmsPandSListActivity extends FragmentActivity {

	/**
	 * Filled by initView. Tabdepartment indexes it with the same numbers as fragment, so the two
	 * arrays must stay in the same order.
	 */
	private Button[] Tabs;
	private ParentsInBoxFragment inboxfragment;
	private ParentsSendInBoxFragment sendinboxfragment;
	private ParentsSendMessageFragment sendmessagefragment;
	private Fragment[] fragment;

	/**
	 * Target tab of the latest click. An id outside the switch leaves the old value, which equals
	 * currentTabIndex after every call, so such a click changes nothing.
	 */
	private int index;
	// 当前fragment的index
	private int currentTabIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_parentschoolnotice);
		initView();
		inboxfragment = new ParentsInBoxFragment();
		sendmessagefragment = new ParentsSendMessageFragment();
		sendinboxfragment = new ParentsSendInBoxFragment();
		// Only the send-message fragment is shown at first, matching Tabs[0] being selected in
		// initView. The inbox is added hidden, so switching to it only has to show it.
		fragment = new Fragment[] { sendmessagefragment, inboxfragment,
				sendinboxfragment };
		// 发件箱在第一次点击它的标签时才添加
		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.fragment_container, sendmessagefragment)
				.add(R.id.fragment_container, inboxfragment)
				.hide(inboxfragment).show(sendmessagefragment).commit();
	}

	/**
	 * Maps the clicked button's id to a fragment index; for example the inbox button gives 1. When
	 * that differs from currentTabIndex, one transaction hides the current fragment, adds the
	 * target if it is not yet added, and shows it. The selected flag on the buttons is updated
	 * either way.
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
			// In practice only the send-inbox fragment reaches this add, the first time its tab is
			// chosen. The check keeps a fragment from being added twice.
			if (!fragment[index].isAdded()) {
				trx.add(R.id.fragment_container, fragment[index]);
			}
			trx.show(fragment[index]).commit();
		}
		// Also runs when the tab did not change: clicking the current tab clears and then sets the
		// same button, so it stays selected.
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
