/*
 * Hosts two fragments in one container and switches between them with two tab buttons, hiding the
 * current fragment and showing the chosen one rather than replacing it. The layout routes button
 * clicks to Tabdepartment; the third button starts another screen without changing tabs. The
 * activity registers itself with ExitApplication and keeps a static reference to itself for
 * getInstance.
 */
package com.exam.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.exam.cloudeducation.R;
import com.exam.communication.ExitApplication;
import com.exam.fragment.mydoc.MyDocFragment;
import com.exam.fragment.mydoc.NewMyDocFragment;
import com.exam.fragment.mydoc.PassDocFragment;

/**
 * 我的单据列表(公告或作业)
 * **/
public class DocMyListActivity extends FragmentActivity {
	private Intent _intent;
	private static DocMyListActivity instance;
	private int index;
	/**
	 * Indexed like Tabs, 0 for mydoc and 1 for passdoc; currentTabIndex and index point into both
	 * arrays.
	 */
	private Fragment[] fragment;
	private int currentTabIndex;
	private Button newdoc;
	private Button[] Tabs;
	private MyDocFragment mydocfragment;
	private PassDocFragment passdocfragment;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both fragments are made and added anew below, so none is restored from a saved state,
		// where it would lie under the new ones after a rotation.
		super.onCreate(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_docmylist);

		// Relaxes StrictMode to permit all operations on the main thread for API levels above 9.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		_intent = this.getIntent();
		ExitApplication.getInstance().addActivity(this);
		newdoc = (Button) findViewById(R.id.newdoc);
		
		initView();

		mydocfragment = new MyDocFragment();
		passdocfragment = new PassDocFragment();

		fragment = new Fragment[]{mydocfragment,passdocfragment};
		// Both fragments are added once with the second hidden, so later tab switches only toggle
		// visibility and each keeps its state.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_container, mydocfragment)
				.add(R.id.fragment_container, passdocfragment)
				.hide(passdocfragment).show(mydocfragment).commit();
		instance = this;
		
	}

	public static DocMyListActivity getInstance() {
		return instance;
	}

	/****************************************
	 * ForWard：点击事件
	 *****************************************/
	public void Tabdepartment(View view) {
		switch (view.getId()) {
		case R.id.mydoc:
			index = 0;
			break;
		case R.id.passdoc:
			index = 1;
			break;
		// Starts a screen with DocType "gg" and DocTypes "gr"; index keeps its previous value, so
		// the tab selection below does not change.
		case R.id.newdoc:
			Intent intent = new Intent(DocMyListActivity.this,
					NewMyDocFragment.class);
			intent.putExtra("DocType", "gg");
			intent.putExtra("DocTypes", "gr");
			startActivity(intent);
			break;
		}
		// Skips the transaction when the chosen tab is already current; the isAdded check adds a
		// fragment only if it is not yet in the manager.
		if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
			trx.hide(fragment[currentTabIndex]);
			if (!fragment[index].isAdded()) {
				trx.add(R.id.fragment_container, fragment[index]);
			}
			trx.show(fragment[index]).commit();
		}
		// Runs even when the tab did not change, which simply leaves the same button selected.
		Tabs[currentTabIndex].setSelected(false);
		Tabs[index].setSelected(true);
		currentTabIndex = index;

	}

	public void initView() {
		Tabs = new Button[2];
		Tabs[0] = (Button) findViewById(R.id.mydoc);
		Tabs[1] = (Button) findViewById(R.id.passdoc);
		// The first tab starts selected, matching currentTabIndex 0 and the fragment shown in
		// onCreate.
		Tabs[0].setSelected(true);
		registerForContextMenu(Tabs[1]);
	}

	
	
}
