/*
 * Adds no behaviour. The constructor passes the exam titles and the per-exam "subject   score"
 * lists straight to SubjectExpandableAdapter, whose rows it shows.
 */
package com.exam.adapter;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-level list of a student's exams: each group is an exam title, its children are
 * "subject   score" lines. The rows are those of SubjectExpandableAdapter.
 */
public class ExpandListView extends SubjectExpandableAdapter {

	public ExpandListView(Activity mcontext, ArrayList<String> examName, ArrayList<List<String>> exam) {
		super(mcontext, examName, exam);
	}
}
