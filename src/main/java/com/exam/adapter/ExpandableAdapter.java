/*
 * Feeds an expandable list from two static collections on SutendyTimActivity: _Name holds one
 * title per group and _det holds one list of child strings per group, indexed the same way. Every
 * row is a new TextView built in code, titles larger and less indented than children, with colors
 * taken from resources through the stored context. Ids are plain positions, so the collections
 * must be filled before the list is shown and the list refreshed after they change.
 */
package com.exam.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.exam.cloudeducation.R;
import com.exam.teacher.activity.SutendyTimActivity;

/**
 * 专门用来适配可折叠列表
 */
public class ExpandableAdapter extends BaseExpandableListAdapter {

	private Context context;

	// 途径Constructor传进来的Context

	public ExpandableAdapter(Context mcontext) {

		this.context = mcontext;

	}

	// 返回多少组数据

	public int getGroupCount() {

		return SutendyTimActivity._Name.size();

	}

	// 返回某组的子项数量
	public int getChildrenCount(int groupPosition) {

		// Needs a _det entry for each group index below _Name.size(), or this throws.
		return SutendyTimActivity._det.get(groupPosition).size();

	}

	// 返回第几组集合
	public Object getGroup(int groupPosition) {

		return SutendyTimActivity._Name.get(groupPosition);

	}

	// 返回第几组第几条数据

	public Object getChild(int groupPosition, int childPosition) {

		return SutendyTimActivity._det.get(groupPosition).get(childPosition);

	}

	// 返回组id

	public long getGroupId(int groupPosition) {

		return groupPosition;

	}

	// 返回第几组数据第几条数据的id

	public long getChildId(int groupPosition, int childPosition) {

		// Child ids restart at zero in every group.
		return childPosition;

	}

	public boolean hasStableIds() {

		return true;

	}

	// 孩子数据内容

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		String str = SutendyTimActivity._det.get(groupPosition).get(childPosition);

		// Calls the one-argument overload that builds the row, not this method again.
		return getChildView(str);
	}

	// 组标题内容

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		String name = SutendyTimActivity._Name.get(groupPosition);

		return getGenericView(name);
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;

	}

	// 每一项第一个TextView

	public View getGenericView(String name) {

		// Layout parameters for the ExpandableListView

		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, 128);

		// A fresh view is built on each call and convertView is ignored; the row is 128 pixels
		// tall and its text starts 100 pixels in, at 14 sp.
		TextView textView = new TextView(context);

		textView.setLayoutParams(layoutParams);

		// Center the text vertically   

		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

		// Set the text starting position 

		textView.setPadding(100, 0, 0, 0);

		// 文本颜色

		textView.setTextColor(context.getResources().getColor(R.color.tv_text));
		
		// 文本大小
		textView.setTextSize(14);
		
		textView.setText(name);

		return textView;
	}

	public View getChildView(String name) {

		// Layout parameters for the ExpandableListView
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, 64);
		// Child rows are half as tall as group rows at 64 pixels and indented 150 pixels, so they
		// sit further in than their title.
		TextView textView = new TextView(context);

		textView.setLayoutParams(layoutParams);

		// Center the text vertically 
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

		// Set the text starting position 

		textView.setPadding(150, 0, 0, 0);

		// 文本颜色
		textView.setTextColor(context.getResources().getColor(R.color.tv_next));

		// 文本大小
		textView.setTextSize(13);
		textView.setText(name);

		return textView;
	}
}
