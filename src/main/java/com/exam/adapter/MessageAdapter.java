/*
 * Shows the second field of each String[] row as one line of text when the type is 1, and filters
 * the rows by search text. list holds the rows shown and copyConversationList a snapshot of the
 * unfiltered rows. A search runs performFiltering against the snapshot, and publishResults writes
 * the matches back into list in place, so the list object itself stays the same. Clearing the
 * search copies the snapshot back.
 */
package com.exam.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.exam.cloudeducation.R;
import com.exam.entity.ViewHolder;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Static and shared by every instance; each constructor call replaces it with the list passed
	 * in.
	 */
	public static ArrayList<String[]> list;
	private int Type;
	private ConversationFilter conversationFilter;
	/**
	 * Filled from list at construction and after each notifyDataSetChanged made outside a search.
	 */
	public static ArrayList<String[]> copyConversationList;
	private boolean notiyfyByFilter;
	private Activity nowctivity;

	public MessageAdapter(Context context,ArrayList<String[]> list,int type,Activity activity) {
		this.context = context;
		MessageAdapter.list = list;
		Type = type;
		this.nowctivity = activity;
		copyConversationList = new ArrayList<String[]>();
		copyConversationList.addAll(list);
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder ;
		// Only type 1 builds a row, inflating a new one on each call; any other type returns the
		// view passed in.
		if(Type==1){
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.peranol_listviewitem,null);
			TextView textTitle = (TextView) view.findViewById(R.id.tv);
			textTitle.setText(list.get(position)[1]);
			view.setTag(holder);
			holder = (ViewHolder) view.getTag();
		}
		return view;
	}
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// The snapshot is refreshed only while no search text filters the list; publishResults
		// sets the flag before calling here.
		if (!notiyfyByFilter) {
			copyConversationList.clear();
			copyConversationList.addAll(list);
			notiyfyByFilter = false;
		}
	}

	/**
	 * The filter is created once and keeps the list object given at that time, writing its results
	 * into that object.
	 */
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
					// The fields are joined with no separator, so a match can span two fields: for
					// the row {"7","Li Ming","x"} the text is "7Li Mingx", and the search "gx"
					// matches it.
					StringBuffer sbr = new StringBuffer();
					for (int j = 0; j < values.length; j++) {
						sbr = sbr.append(values[j]);
					}
					String name = sbr.toString();
					// String.contains makes the match case-sensitive.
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
			// Clearing here does not lose the rows an empty search restores, because the snapshot
			// is a separate list.
			listdata.clear();

			if (results.values != null) {
				listdata.addAll((ArrayList<String[]>) results.values);
			}
			notiyfyByFilter = constraint != null && constraint.length() != 0;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

	}
}
