/*
 * A FragmentActivity with two tabs: FlowFragment at index 0 (button gonggong) and
 * PersonalFlowFragment at index 1 (button geren). Both are added to fragment_container in
 * onCreate, with the first shown. Tabdepartment takes the clicked tab button, hides the current
 * fragment, shows the chosen one and moves the buttons' selected state. onCreate stores the
 * activity in a static field, so other screens can reach it through getInstance.
 */
package com.exam.fragment.mydoc;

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

public class NewMyDocFragment extends FragmentActivity
{
	private Button[] Tabs;
	/**
	 * The most recently created instance; null until onCreate has run.
	 */
	private static NewMyDocFragment instance;
	private Fragment[] fragment;
	private FlowFragment flowfragment;
	private PersonalFlowFragment personalflowfragment;
	/**
	 * Both tab indexes start at 0, matching initView marking Tabs[0] as selected.
	 */
	private int currentTabIndex;
	private int index;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_newmydoc);
		if (Build.VERSION.SDK_INT > 9) 
        {
	        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy);
        }
		ExitApplication.getInstance().addActivity(this);
		initView();
		flowfragment = new FlowFragment();
		personalflowfragment = new PersonalFlowFragment();
		fragment = new Fragment[] { flowfragment, personalflowfragment};
		// Both fragments are added in a single transaction with the second hidden, so switching
		// tabs afterwards only hides and shows them.
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, flowfragment).add(R.id.fragment_container, personalflowfragment)
				.hide(personalflowfragment).show(flowfragment).commit();
		instance = this;
	}
	public static NewMyDocFragment getInstance() {
		return instance;
	}
	public void Tabdepartment(View view) {
		// Any other view id leaves index at its previous value.
		switch (view.getId()) {
			case R.id.gonggong:
				index = 0;
				break;
			case R.id.geren:
				index = 1;
				break;
		}
		// Clicking the tab already shown makes no transaction, and only the selected flags are set
		// again.
		if (index != currentTabIndex) {
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
			trx.hide(fragment[currentTabIndex]);
			if (!fragment[index].isAdded()) {
				trx.add(R.id.fragment_container, fragment[index]);
			}
			trx.show(fragment[index]).commit();
		}
		Tabs[currentTabIndex].setSelected(false);
		Tabs[index].setSelected(true);
		currentTabIndex = index;
	}
	public void initView() {
		// Button order matches the fragment array, so one index serves both.
		Tabs = new Button[2];
		Tabs[0] = (Button) findViewById(R.id.gonggong);
		Tabs[1] = (Button) findViewById(R.id.geren);
		Tabs[0].setSelected(true);
		registerForContextMenu(Tabs[0]);
	}

	
}
