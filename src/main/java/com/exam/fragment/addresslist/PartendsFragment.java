/*
 * Shows a fixed two-row menu and sends taps on it to other screens. onCreateView reads the host
 * intent's "regdit" extra and finds the views. It wires the listeners through setLisener, then
 * fills the list with a SimpleAdapter built from matching title and icon arrays. onClick handles
 * the two header areas: one closes the host activity, the other opens the home screen for the
 * user's role. onItemClick opens the activity that matches the tapped row.
 */
package com.exam.fragment.addresslist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.MessageSN;

import java.util.ArrayList;
import java.util.HashMap;

public class PartendsFragment extends Fragment implements OnClickListener,
		OnItemClickListener {
	private ListView mListView;
	private String address = "";
	private Intent _intent;
	private LinearLayout id_ease_common_bg;
	private LinearLayout id_ll_ease_common_bg;
	/**
	 * Login info is fetched once, when the fragment object is built, so the role check in onClick
	 * uses that snapshot.
	 */
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_partends, container,
				false);
		_intent = getActivity().getIntent();
		address = _intent.getStringExtra("regdit");
		id_ease_common_bg = (LinearLayout) view
				.findViewById(R.id.id_ease_common_bg);
		id_ll_ease_common_bg = (LinearLayout) view
				.findViewById(R.id.id_ll_ease_common_bg);
		mListView = (ListView) view.findViewById(R.id.parends_listview);
		// Must come after the findViewById calls, because setLisener dereferences all three view
		// fields.
		setLisener();
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		// Both arrays are read by the same index, so they must keep the same length. The row order
		// here fixes the positions that onItemClick switches on.
		String[] titlle = { "班级", "分组" };
		int[] pictures = { R.drawable.enter, R.drawable.enter };

		for (int i = 0; i < titlle.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("titlle", titlle[i]);
			map.put("pictures", pictures[i]);
			data.add(map);
		}
		// The "titlle" and "pictures" keys map, in order, onto tv_classname and image_enter in
		// each row layout.
		SimpleAdapter smp = new SimpleAdapter(getActivity(), data,
				R.layout.parendylistview_item, new String[] { "titlle",
						"pictures" },
				new int[] { R.id.tv_classname, R.id.image_enter });
		mListView.setAdapter(smp);
		return view;
	}

	public void setLisener() {
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ease_common_bg:
			getActivity().finish();
			break;
		case R.id.id_ll_ease_common_bg:
			// Roles 1 and 2 go to TeacherActivity and any other role goes to ParentsActivity. Both
			// branches finish the host activity after starting the new one.
			if (lm.get_userRole() == 2 || lm.get_userRole() == 1) {
				Intent intent = new Intent(getActivity(), TeacherActivity.class);
				startActivity(intent);
				getActivity().finish();
			} else {
				Intent intent = new Intent(getActivity(), ParentsActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions follow the order of the title array, so a change to that order must be matched
		// here.
		switch (position) {
		case 0:
			Intent intent = new Intent(getActivity(), ClassMetaActivity.class);
			intent.putExtra("regdit", "bj");
			startActivity(intent);
			break;
		case 1:
			Intent intent1 = new Intent(getActivity(), GrounpingActivity.class);
			intent1.putExtra("regdit", "sfz");
			startActivity(intent1);
			break;
		default:
			break;
		}
	}

}
