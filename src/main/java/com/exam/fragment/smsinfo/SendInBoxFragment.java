/*
 * Builds a menu fragment in which each entry starts a message-list screen with Type "F" and a
 * SmsType code: 1 for notices, 2 for comments, 4 for homework, 5 for results and 6 for prompts.
 * The two header views close the host activity or go to the role's home screen. All seven
 * clickable layouts share the one onClick.
 */
package com.exam.fragment.smsinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.MessageSN;

public class SendInBoxFragment extends Fragment implements View.OnClickListener {
	/**
	 * Holds the host activity's intent at first, then each intent built in onClick.
	 */
	public Intent intent_;
	private String Type;

	private String SmsType;
	private LinearLayout id_ease_common_bg;
	private LinearLayout id_ll_ease_common_bg;
	private LinearLayout scnotice;
	private LinearLayout hwork;
	private LinearLayout comments;
	private LinearLayout prompt;
	private LinearLayout sutendyreulst;
    private LoginInfoModelEntity lm = MessageSN.getLoginInfo();

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sendinbox, container,
				false);
		id_ease_common_bg = (LinearLayout) view
				.findViewById(R.id.id_ease_common_bg);
		id_ll_ease_common_bg = (LinearLayout) view
				.findViewById(R.id.id_ll_ease_common_bg);
		scnotice = (LinearLayout) view.findViewById(R.id.schoolnotice);
		hwork = (LinearLayout) view.findViewById(R.id.homework);
		comments = (LinearLayout) view.findViewById(R.id.studentcomments);
		prompt = (LinearLayout) view.findViewById(R.id.prompt);
		sutendyreulst = (LinearLayout) view.findViewById(R.id.sutendyreulst);
		setviewListener();
		intent_ = getActivity().getIntent();
		// Read from the host's intent once the view exists; onClick sends fixed values instead of
		// these.
		Type = intent_.getStringExtra("Type");
		SmsType = intent_.getStringExtra("SmsType");
		return view;
	}

	public void setviewListener() {
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		scnotice.setOnClickListener(this);
		hwork.setOnClickListener(this);
		comments.setOnClickListener(this);
		prompt.setOnClickListener(this);
		sutendyreulst.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ease_common_bg:
			getActivity().finish();
			break;
		case R.id.id_ll_ease_common_bg:
			// Roles 1 and 2 go to TeacherActivity and every other role to ParentsActivity, closing
			// the host activity.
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
		case R.id.schoolnotice:
			// SchoolNoticeFragment is an Activity, so it is started by intent; SmsType "1" becomes
			// its SmsType request parameter.
			intent_ = new Intent(getActivity(), SchoolNoticeFragment.class);
			intent_.putExtra("Type", "F");
			intent_.putExtra("SmsType", "1");
			startActivity(intent_);
			break;
		case R.id.homework:
			intent_ = new Intent(getActivity(), HomeWorkFragment.class);
			intent_.putExtra("Type", "F");
			intent_.putExtra("SmsType", "4");
			startActivity(intent_);
			break;
		case R.id.studentcomments:
			intent_ = new Intent(getActivity(), StudentCommentsFragment.class);
			intent_.putExtra("Type", "F");
			intent_.putExtra("SmsType", "2");
			startActivity(intent_);
			break;
		case R.id.prompt:
			intent_ = new Intent(getActivity(), PromptActivity.class);
			intent_.putExtra("Type", "F");
			intent_.putExtra("SmsType", "6");
			startActivity(intent_);
			break;
		case R.id.sutendyreulst:
			intent_ = new Intent(getActivity(), StudentRusltActivity.class);
			intent_.putExtra("Type", "F");
			intent_.putExtra("SmsType", "5");
			startActivity(intent_);
			break;
		default:
			break;
		}
	}
}
