/*
 * Public fields for one row's text views, checkboxes and layouts. The class has no logic of its
 * own.
 */
package com.exam.entity;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewHolder {
	public TextView tv;
	public CheckBox cb;
	public TextView tv_itme;
	public LinearLayout linearLayout;
	public LinearLayout ll_grounp_listitem;
	public CheckBox cb_item;
}
