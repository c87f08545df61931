/*
 * Backs an expandable list from two parallel lists: group name i sits at examName index i and that
 * group's child strings at exam index i, so exam needs an entry for each group or getChildrenCount
 * fails. Group and child views are plain TextViews built in code on every call, ignoring
 * convertView; groups are taller, less indented and larger than children. Ids are the positions
 * themselves.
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

import java.util.ArrayList;
import java.util.List;

public class SubjectExpandableAdapter extends BaseExpandableListAdapter{
	private Context context;
	/**
	 * Group labels; their count sets the number of groups.
	 */
	private ArrayList<String> examName;
	/**
	 * List i holds the child labels of group i.
	 */
	private ArrayList<List<String>> exam;
	
	public SubjectExpandableAdapter(Context mcontext,ArrayList<String> examName,ArrayList<List<String>> exam){
		this.context = mcontext;
		this.examName = examName;
		this.exam = exam;
	}
	@Override
	public int getGroupCount() {
		return examName.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return exam.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return examName.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return exam.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Only the child position is returned, so child ids repeat across groups.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they stay stable only while the lists keep their order.
		return true;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		String child = exam.get(groupPosition).get(childPosition);
		// Delegates to the String overload, which builds a new TextView each time.
		return getChildView(child) ;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String groupName = examName.get(groupPosition);
		
		return getGenericView(groupName);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public View getGenericView(String name) {
		TextView text = new TextView(context);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT, 128);
		text.setLayoutParams(layoutParams);

		text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		// Left padding is in pixels, 100 for groups against 150 for children.
		text.setPadding(100, 0, 0, 0);
		text.setTextColor(context.getResources().getColor(R.color.tv_text));
		// setTextSize with one argument uses scaled pixels.
		text.setTextSize(17);
		text.setText(name);
		return text;
	}
	public View getChildView(String name) {
		TextView textview = new TextView(context);
		AbsListView.LayoutParams layoutparams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
				64);
		textview.setLayoutParams(layoutparams);

		textview.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		textview.setPadding(150, 0, 0, 0);
		textview.setTextColor(context.getResources().getColor(R.color.tv_next));
		textview.setTextSize(15);
		textview.setText(name);
		return textview;
	}

}
