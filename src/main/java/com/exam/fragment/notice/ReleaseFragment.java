/*
 * Hosts the department and parent fragments in one container and switches between them with two
 * tab buttons. onCreate adds both fragments at once, with the parent fragment hidden.
 * Tabdepartment then hides the current fragment, shows the chosen one and moves the selected state
 * between the buttons.
 */
package com.exam.fragment.notice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.exam.cloudeducation.R;
import com.lidroid.xutils.ViewUtils;

public class ReleaseFragment extends FragmentActivity {
	private int index;
	private int currentTabIndex;
	private Button[] Tabs;
	private Fragment[] fragment;
	
	private DepartmentFragment departmentfragment;
	private ParentFragment parentfragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.releasefragment_notiy);
		
		initView();
		
		departmentfragment=new DepartmentFragment();
		parentfragment=new ParentFragment();
		
		fragment=new Fragment[]{departmentfragment,parentfragment};
		
		// Both fragments are added up front, so later tab switches only hide and show them and
		// their views are kept.
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,departmentfragment)
													  .add(R.id.fragment_container, parentfragment)
													  .hide(parentfragment).show(departmentfragment).commit();
		ViewUtils.inject(this);
	}
	
	/**
	 * Tabs改变事件
	 * 
	 * @param view
	 */
	public void Tabdepartment(View view) {
		// Maps department to 0 and personal to 1; any other id leaves index unchanged. Example:
		// with tab 0 current, personal hides fragment[0], shows fragment[1] and sets
		// currentTabIndex to 1. Tapping the current tab skips the transaction.
		switch (view.getId()) {
		case R.id.department:
			index = 0;
			break;
		case R.id.personal:
			index = 1;
			break;
		}
		if (currentTabIndex != index) {
			FragmentTransaction trx =getSupportFragmentManager()
			.beginTransaction();
			trx.hide(fragment[currentTabIndex]);
			if (!fragment[index].isAdded()) {
				trx.add(R.id.fragment_container, fragment[index]);
			}
			trx.show(fragment[index]).commit();
		}
		Tabs[currentTabIndex].setSelected(false);
		// 把当前tab设为选中状态
		Tabs[index].setSelected(true);
		currentTabIndex = index;
	}
	
    /**
     * 初始化控件
     */
	public void initView() {

		// The array has three slots, but only 0 and 1 are filled; Tabdepartment only produces
		// index 0 or 1.
		Tabs = new Button[3];
		Tabs[0] = (Button) findViewById(R.id.department);
		Tabs[1] = (Button) findViewById(R.id.personal);
		Tabs[0].setSelected(true);
		registerForContextMenu(Tabs[1]);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
}
