/*
 * Shows the contact list with two tabs, teachers and parents, whose fragments share one container.
 * Switching between them only hides one fragment and shows the other. Tabdepartment takes the
 * clicked tab view, updates the fragments, moves the selected state between the two buttons and
 * records the current tab.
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
import com.exam.fragment.addresslist.PartendsFragment;
import com.exam.fragment.addresslist.TeacherFragment;

/***
 * 通讯录联系人
 */
public class AddressListActivity extends FragmentActivity {

	/**
	 * Both start at 0, which matches the teacher fragment being shown and Tabs[0] being selected
	 * at startup.
	 */
	private int index, currentTabIndex;
	private Button[] Tabs;
	private Fragment[] fragment;
	private TeacherFragment teacherfragment;
	private PartendsFragment partendsfragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addresslist);
		initView();
		// 引用fragment到Fragments中
		teacherfragment = new TeacherFragment();
		partendsfragment = new PartendsFragment();
		fragment = new Fragment[] { teacherfragment, partendsfragment };

		// 添加fragment到容器中
		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.fragment_container, teacherfragment)
				.add(R.id.fragment_container, partendsfragment)
				.hide(partendsfragment).show(teacherfragment).commit();

	}

	public void Tabdepartment(View v) {
		// Any other view id leaves index equal to currentTabIndex, so nothing changes.
		switch (v.getId()) {
		case R.id.addressteacher:
			index = 0;
			break;
		case R.id.addresspartends:
			index = 1;
			break;
		}
		// Clicking the tab that is already current skips the transaction. The isAdded check adds a
		// fragment only if it is not in the container yet.
		if (currentTabIndex != index) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.hide(fragment[currentTabIndex]);
			if (!fragment[index].isAdded()) {
				ft.add(R.id.fragment_container, fragment[index]);
			}
			ft.show(fragment[index]).commit();
		}
		Tabs[currentTabIndex].setSelected(false);
		Tabs[index].setSelected(true);
		currentTabIndex = index;
	}

	public void initView() {
		Tabs = new Button[2];
		Tabs[0] = (Button) findViewById(R.id.addressteacher);
		Tabs[1] = (Button) findViewById(R.id.addresspartends);
		Tabs[0].setSelected(true);

		registerForContextMenu(Tabs[1]);
	}

}
