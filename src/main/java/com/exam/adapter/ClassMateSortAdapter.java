package com.exam.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.exam.cloudeducation.R;
import com.exam.entity.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 根据班级学生姓名排序界面的Adapter
 * 
 */
public class ClassMateSortAdapter extends BaseAdapter {
	private Context context;
	/**
	 * These fields are static and shared by every instance. A new adapter replaces list,
	 * isSelected and the snapshot, but checkNum is not reset.
	 */
	public static ArrayList<String[]> list;
	public static int checkNum;
	private int Type;
	private Activity nowctivity;
	public static HashMap<Integer, Boolean> isSelected;
	private static ArrayList<String[]> checkeddata;
	/** Checked rows that the search text currently hides. */
	private static ArrayList<String[]> hiddenChecked;
	private ConversationFilter conversationFilter;
	private boolean notiyfyByFilter;
	public static ArrayList<String[]> copyConversationList;

	@SuppressLint("UseSparseArrays")
	public ClassMateSortAdapter(Context context, ArrayList<String[]> list,
			int type, Activity activity) {
		this.context = context;
		ClassMateSortAdapter.list = list;
		this.Type = type;
		this.nowctivity = activity;
		// This snapshot of the full list is returned when the search text is cleared.
		copyConversationList = new ArrayList<String[]>();
		copyConversationList.addAll(list);
		// 初始化数据
		isSelected = new HashMap<Integer, Boolean>();
		this.init();
		checkeddata = new ArrayList<String[]>();
		hiddenChecked = new ArrayList<String[]>();
	}

	// 初始化isSelected的数据
	private void init() {
		// Keys are positions 0 to size-1, all unchecked, and getView unboxes get(position). Every
		// shown position therefore needs an entry here.
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position)[0] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Only Type 1 builds a row, and it inflates a new view on every call. Any other type
		// returns the view as passed, which may be null.
		if (Type == 1) {
			final ViewHolder holder = new ViewHolder();
			view = View.inflate(context, R.layout.fragment_listview_item, null);
			holder.tv = (TextView) view.findViewById(R.id.personal_name);
			holder.cb = (CheckBox) view.findViewById(R.id.radioname);
			holder.linearLayout = (LinearLayout) view
					.findViewById(R.id.ll_listview_item);

			holder.tv.setText(list.get(position)[1]);
			view.setTag(holder);
			holder.tv.setText(list.get(position)[1]);
			// 根据isSelected来设置checkbox的选中状况
			holder.cb.setChecked(getIsSelected().get(position));
			holder.linearLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A row click toggles the box in code, while a box click has already toggled
					// it. Both listeners then record the new state and move checkNum by one.
					holder.cb.toggle();
					getIsSelected().put(position, holder.cb.isChecked());
					// 根据按钮的状态，每次都要更新数目
					if (holder.cb.isChecked()) {
						checkNum++;
					} else {
						checkNum--;
					}
				}
			});

			holder.cb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 将CheckBox的选中状况记录下来
					getIsSelected().put(position, holder.cb.isChecked());
					// 根据按钮的状态，每次都要更新数目
					if (holder.cb.isChecked()) {
						checkNum++;
					} else {
						checkNum--;
					}
				}
			});

		}

		return view;
	}

	// 识别选中按钮有关代码

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		ClassMateSortAdapter.isSelected = isSelected;
	}

	/**
	 * Indices are positions in the current list, so after filtering they refer to the filtered
	 * rows; checked rows the search hides follow them. The same static list is cleared and
	 * refilled on each call.
	 */
	public static ArrayList<String[]> getChecked() {
		checkeddata.clear();
		for (int i = 0; i < isSelected.size(); i++) {
			if (ClassMateSortAdapter.isSelected.get(i)) {
				checkeddata.add(list.get(i));
			}
		}
		checkeddata.addAll(hiddenChecked);
		return checkeddata;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();

		// Changes made while no search text filters the list refresh the snapshot, so clearing the
		// search shows current data.
		if (!notiyfyByFilter) {
			copyConversationList.clear();
			copyConversationList.addAll(list);
			notiyfyByFilter = false;
		}

	}

	/**
	 * 根据输入搜索信息
	 */
	public Filter getFilter() {
		if (conversationFilter == null) {
			// Created once over the same list object the adapter displays. Publishing results
			// rewrites that list in place.
			conversationFilter = new ConversationFilter(list);
		}
		return conversationFilter;
	}

	/**
	 * 根据输入过滤列表中的数据
	 * 
	 */
	public class ConversationFilter extends Filter {
		ArrayList<String[]> listdata = null;

		public ConversationFilter(ArrayList<String[]> mList) {
			listdata = mList;
		}

		@Override
		protected synchronized FilterResults performFiltering(
				CharSequence constraint) {
			FilterResults results = new FilterResults();
			if (listdata == null) {
				listdata = new ArrayList<String[]>();
			}
			// All columns are joined without a separator and matched case-sensitively. For
			// example, {"7", "Li Lei"} becomes "7Li Lei", which matches "7L". The whole snapshot is
			// searched, not the rows an earlier search left.
			if (constraint != null && constraint.length() != 0) {
				String constraintString = constraint.toString();
				int count = copyConversationList.size();
				ArrayList<String[]> newValues = new ArrayList<String[]>();
				for (int i = 0; i < count; i++) {
					String[] value = copyConversationList.get(i);
					StringBuffer sbr = new StringBuffer();
					for (int j = 0; j < value.length; j++) {
						sbr.append(value[j]);
					}
					String name = sbr.toString();
					if (name.contains(constraintString)) {
						newValues.add(value);
					} else {
						String[] words = name.split(" ");
						int wordCount = words.length;

						for (int k = 0; k < wordCount; k++) {
							if (words[k].contains(constraintString)) {
								newValues.add(value);
								break;
							}
						}
					}
				}
				results.values = newValues;
				results.count = newValues.size();
			} else {
				results.values = copyConversationList;
				results.count = copyConversationList.size();
			}
			return results;
		}

		@Override
		protected synchronized void publishResults(CharSequence constraint,
				FilterResults results) {
			// copyConversationList is a separate list, so clearing listdata does not empty the
			// values about to be added back. The checks move with their rows to the new positions.
			ArrayList<String[]> checked = new ArrayList<String[]>(getChecked());
			listdata.clear();
			if (results.values != null) {
				listdata.addAll((ArrayList<String[]>) results.values);
			}
			isSelected.clear();
			for (int i = 0; i < listdata.size(); i++) {
				isSelected.put(i, checked.remove(listdata.get(i)));
			}
			hiddenChecked = checked;
			// While search text filters the list, notifyDataSetChanged keeps the snapshot. An empty
			// result invalidates the list instead of just reporting a change.
			notiyfyByFilter = constraint != null && constraint.length() != 0;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

}
