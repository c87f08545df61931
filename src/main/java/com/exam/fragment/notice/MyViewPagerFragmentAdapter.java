/*
 * Supplies pages to a ViewPager from the list it was given. The list is held by reference, so its
 * size fixes the page count and every position must fall inside it.
 */
package com.exam.fragment.notice;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager adapter over a fixed list of fragments: page i is fragmentList.get(i).
 */
public class MyViewPagerFragmentAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragmentList;

	public MyViewPagerFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
