/*
 * Backs a checkable list of String[] rows and adds text search over the rows. When the type is 2,
 * each row shows fields 1 and 2 and a checkbox. All of this state is static: list holds the live
 * rows, copyConversationList a snapshot of the unfiltered rows, isSelected the check per list
 * index, and hiddenChecked the checked rows that a search hides. A search runs performFiltering
 * over the snapshot. publishResults then rewrites list in place and moves each check to its row's
 * new index, so getChecked returns the same rows whatever the search shows.
 */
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

public class GrounpAdapter extends BaseAdapter{
	private Context context;
	public static ArrayList<String[]> list;
	/**
	 * Net count of checks made by clicks: a click that leaves a box checked adds one, and a click
	 * that leaves it unchecked subtracts one.
	 */
	public static int checkNum;
	private ConversationFilter conversationFilter;
	public static ArrayList<String[]> copyConversationList;
	/**
	 * True while the rows shown come from a non-empty search; it keeps notifyDataSetChanged from
	 * copying filtered rows into the snapshot.
	 */
	private boolean notiyfyByFilter;
	private Activity nowctivity;
	private int Type;
	/**
	 * Maps each list index to its checkbox state. init and publishResults put a key for every
	 * index, so getChecked unboxes each value with no null check.
	 */
	public static HashMap<Integer, Boolean> isSelected;
	/**
	 * Result list that every getChecked call reuses.
	 */
	private static ArrayList<String[]> checkeddata;
	/** Checked rows that the search text currently hides. */
	private static ArrayList<String[]> hiddenChecked;

	@SuppressLint("UseSparseArrays")
	public GrounpAdapter(Context context,ArrayList<String[]> list,int type,Activity activity) {
		this.context = context;
		GrounpAdapter.list = list;
		this.Type = type;
		this.nowctivity = activity;
		copyConversationList = new ArrayList<String[]>();
		copyConversationList.addAll(list);
		isSelected = new HashMap<Integer, Boolean>();
		init();
		checkeddata = new ArrayList<String[]>();
		hiddenChecked = new ArrayList<String[]>();
	}

	// 初始化isSelected的数据
	private void init() {
		for (int i = 0; i < GrounpAdapter.list.size(); i++) {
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
		// Only type 2 builds a row; for any other type the view passed in is returned as it is.
		if(Type==2){
		final int pos=position;
		final ViewHolder holder = new ViewHolder();
		// A new row is inflated on every call instead of reusing the recycled view, so each holder
		// and its listeners belong to this position alone.
		view = View.inflate(context, R.layout.fragment_personal_listview_item,null);
		holder.tv = (TextView) view.findViewById(R.id.tv_name);
		holder.tv_itme = (TextView) view.findViewById(R.id.tv_info);
		holder.cb = (CheckBox) view.findViewById(R.id.personal_checkbox);
		holder.ll_grounp_listitem = (LinearLayout)view.findViewById(R.id.ll_grounp_listitem);
		
			holder.tv_itme.setText(list.get(position)[2]);
			holder.tv.setText(list.get(position)[1]);
			view.setTag(holder);
			
			// 根据isSelected来设置checkbox的选中状况
			holder.cb.setChecked((getIsSelected().get(position)));
			holder.ll_grounp_listitem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A tap on the row flips the box in code, then records the new state.
					holder.cb.toggle();  
					//将CheckBox的选中状况记录下来    
	                getIsSelected().put(pos, holder.cb.isChecked());
	               //调整选定条目
	                if (holder.cb.isChecked() == true) {
	                	checkNum++;
					} else {
						checkNum--;
					}
				}
			});
			holder.cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	                // By the time this runs the checkbox has already flipped itself, so isChecked
	                // gives the new state.
	                getIsSelected().put(pos, holder.cb.isChecked());
	                //调整选定条目
	                if (holder.cb.isChecked() == true) {
	                	checkNum++;
					} else {
						checkNum--;
					}
				}
			});
		}
		return view;
	}
	/**
	 * 得到选中CheckBox的集合
	 */
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}
	/**
	 * 设置CheckBox的选中状况
	 */
	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		GrounpAdapter.isSelected = isSelected;
	}
	public static ArrayList<String[]> getChecked(){
		checkeddata.clear();
		// Keys 0 to size-1 map to list rows by the same index, then come the checked rows the
		// search hides. The returned list is shared and is cleared on every call.
		for (int i = 0; i < isSelected.size(); i++) {
				if (isSelected.get(i) == true) {
					checkeddata.add(list.get(i));
				}
		}
		checkeddata.addAll(hiddenChecked);
		 return checkeddata;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// The snapshot is refreshed only while no search text filters the list; publishResults sets
		// the flag first so that filtered rows do not overwrite it.
		if (!notiyfyByFilter) {
			copyConversationList.clear();
			copyConversationList.addAll(list);
			notiyfyByFilter = false;
		}
	}
	


	public Filter getFilter() {
		if (conversationFilter == null) {
			conversationFilter = new ConversationFilter(list);
		}
		return conversationFilter;
	}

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

			if (constraint == null || constraint.length() == 0) {
				results.values = copyConversationList;
				results.count = copyConversationList.size();
			} else {
				String constraintString = constraint.toString();
				// The whole snapshot is searched, not the rows an earlier search left.
				int count = copyConversationList.size();
				ArrayList<String[]> newValues = new ArrayList<String[]>();
				for (int i = 0; i < count; i++) {
					String[] values = copyConversationList.get(i);
					StringBuffer sbr = new StringBuffer();
					for (int j = 0; j < values.length; j++) {
						sbr = sbr.append(values[j]);
					}
					String name = sbr.toString();
					if (name.contains(constraintString)) {
						newValues.add(values);
					} else {
						String[] words = name.split(" ");
						int wordCount = words.length;
						for (int k = 0; k < wordCount; k++) {
							if (words[k].contains(constraintString)) {
								newValues.add(values);
								break;
							}
						}
					}
				}

				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		@Override
		protected synchronized void publishResults(CharSequence constraint,
				FilterResults results) {
			// The snapshot is a separate list, so clearing listdata here does not lose the rows
			// restored on an empty constraint. The checks move with their rows to the new positions.
			ArrayList<String[]> checked = new ArrayList<String[]>(getChecked());
			// The copy of getChecked above has to come before this clear, because getChecked reads
			// rows from list by index and reuses its result list.
			listdata.clear();

			if (results.values != null) {
				listdata.addAll((ArrayList<String[]>) results.values);
			}
			isSelected.clear();
			for (int i = 0; i < listdata.size(); i++) {
				// remove returns true and drops the row when it was checked, matching by array
				// identity. For example, rows [A,B,C] with B checked, searched down to [A,C], give
				// isSelected {0:false,1:false}, and B is left in checked to become hiddenChecked.
				isSelected.put(i, checked.remove(listdata.get(i)));
			}
			hiddenChecked = checked;
			notiyfyByFilter = constraint != null && constraint.length() != 0;
			// When no rows are found the snapshot is not refreshed, because notifyDataSetChanged
			// is not called.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

	}
}
