/*
 * Turns rows of string arrays into list item views, with the layout and the mapping from array
 * columns to views chosen by the integer type given at construction. getView branches on that
 * type, inflates a new view on every call and fills its text views from fixed column indexes of
 * the row at that position; any other type returns the convertView argument as given. In the
 * contact layout, the phone and message icons get a per-row click listener that either opens a
 * call confirmation dialog or starts the SMS activity through the stored activity. A checkbox
 * listener keeps a list of checked rows.
 */
package com.exam.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.exam.cloudeducation.R;
import com.exam.fragment.smsinfo.SmsSendMesActivity;
import com.exam.internet.Numeber;

import java.util.ArrayList;

public class SortAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String[]> mItemList;
	/**
	 * Selects the branch in getView; the handled values are 4, 5 and 7 through 16.
	 */
	private int Type = 0;
	/**
	 * Used to start the call intent and the SMS activity, while mContext is used for inflating,
	 * resources and toasts.
	 */
	private Activity nowctivity;
	/**
	 * Filled and emptied only by lvckbListener; it holds the same array objects that are in
	 * mItemList.
	 */
	private ArrayList<String[]> checkeddata = new ArrayList<String[]>();
	private imageviewHolder holder;

	public SortAdapter(Context context, ArrayList<String[]> itemList, int type, Activity activity) {
		this.mContext = context;
		this.mItemList = itemList;
		this.Type = type;
		this.nowctivity = activity;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return mItemList != null ? mItemList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns only column 0 of the row, not the whole array.
		return mItemList != null ? mItemList.get(position)[0] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Title comes from column 1 and the date from column 2, split on "-": for "A-B-C" the year
		// view gets "A" and the month-day view gets "B-C".
		if (Type == 4) {
			convertView = View.inflate(mContext, R.layout.fragment_inbox_listviewitem, null);
			TextView titlle = (TextView) convertView.findViewById(R.id.tv);
			TextView tv_year = (TextView) convertView.findViewById(R.id.tv_year);
			TextView tv_mounthday = (TextView) convertView.findViewById(R.id.tv_mounthday);
			titlle.setText(mItemList.get(position)[1]);
			String date = mItemList.get(position)[2];
			String[] strAfterSpilt = date.split("-");
			date.split("-");
			tv_year.setText(strAfterSpilt[0]);
			// With fewer than two "-" separators the index is out of bounds, the exception is
			// swallowed and the month-day view keeps its layout text while the year is still
			// shown.
			try {
				tv_mounthday.setText(strAfterSpilt[1] + "-" + strAfterSpilt[2]);
			} catch (Exception e) {
			}

		} else if (Type == 13) {
			convertView = View.inflate(mContext, R.layout.fragment_inbox_listviewitem, null);
			TextView titlle = (TextView) convertView.findViewById(R.id.tv);
			TextView info = (TextView) convertView.findViewById(R.id.info);
			TextView date = (TextView) convertView.findViewById(R.id.date);
			TextView tv_year = (TextView) convertView.findViewById(R.id.tv_year);
			TextView tv_mounthday = (TextView) convertView.findViewById(R.id.tv_mounthday);
			titlle.setText(mItemList.get(position)[1]);
			info.setText(mItemList.get(position)[2]);
			// Same split as type 4, but the text comes from columns 1 and 2 and the date from
			// column 4.
			String date_ = mItemList.get(position)[4];
			String[] strAfterSpilt = date_.split("-");
			date_.split("-");
			tv_year.setText(strAfterSpilt[0]);
			try {
				tv_mounthday.setText(strAfterSpilt[1] + "-" + strAfterSpilt[2]);
			} catch (Exception e) {
			}

		} else if (Type == 14) {
			convertView = View.inflate(mContext, R.layout.fragment_inbox_listviewitem, null);
			TextView titlle = (TextView) convertView.findViewById(R.id.tv);
			TextView info = (TextView) convertView.findViewById(R.id.info);
			TextView date = (TextView) convertView.findViewById(R.id.date);
			TextView tv_year = (TextView) convertView.findViewById(R.id.tv_year);
			TextView tv_mounthday = (TextView) convertView.findViewById(R.id.tv_mounthday);
			titlle.setText(mItemList.get(position)[1]);
			info.setText(mItemList.get(position)[2]);
			// The date is taken from column 3.
			String date_ = mItemList.get(position)[3];
			String[] strAfterSpilt = date_.split("-");
			date_.split("-");
			tv_year.setText(strAfterSpilt[0]);
			try {
				// The third part is cut two characters before its first ":": for "cc hh:mm" the
				// ":" is at index 5, so substring(0, 3) gives "cc ". Without a ":" the end index
				// is -3, the exception is swallowed and month-day stays unset.
				tv_mounthday.setText(strAfterSpilt[1] + "-"
				+ strAfterSpilt[2].substring(0,strAfterSpilt[2].indexOf(":")-2));
			} catch (Exception e) {
			}

		} else if (Type == 5) {
			// Same columns and date handling as type 13, with the school notice layout.
			convertView = View.inflate(mContext, R.layout.fragment_schoolnotice_listview, null);
			TextView titlle = (TextView) convertView.findViewById(R.id.tv);
			TextView info = (TextView) convertView.findViewById(R.id.info);
			TextView date = (TextView) convertView.findViewById(R.id.date);
			TextView tv_year = (TextView) convertView.findViewById(R.id.tv_year);
			TextView tv_mounthday = (TextView) convertView.findViewById(R.id.tv_mounthday);
			titlle.setText(mItemList.get(position)[1]);
			info.setText(mItemList.get(position)[2]);
			String date_ = mItemList.get(position)[4];
			String[] strAfterSpilt = date_.split("-");
			date_.split("-");
			tv_year.setText(strAfterSpilt[0]);
			try {

				tv_mounthday.setText(strAfterSpilt[1] + "-" + strAfterSpilt[2]);
			} catch (Exception e) {
			}

		} else if (Type == 7) {
			// Shows only column 1.
			convertView = View.inflate(mContext, R.layout.peranol_listviewitem, null);
			TextView textTitle = (TextView) convertView.findViewById(R.id.tv);
			textTitle.setText(mItemList.get(position)[1]);

		}

		else if (Type == 8) {
			convertView = View.inflate(mContext, R.layout.fragment_listview_mydocitem, null);
			TextView tv_end = (TextView) convertView.findViewById(R.id.tv_end);
			TextView doctittle = (TextView) convertView.findViewById(R.id.doctittle);
			TextView docdate = (TextView) convertView.findViewById(R.id.docdate);
			TextView doccontent = (TextView) convertView.findViewById(R.id.doccontent);
			// A title shaped "[status]rest" is split at the first "]": for "[abc]Doc" num is 4,
			// the badge gets "abc" and the title "Doc". The first character is dropped whatever it
			// is.
			String title = mItemList.get(position)[1];
			if (title != null && title != "") {
				int num = title.indexOf("]");
				if (num < 0) {
					// Without "]", the badge shows column 0 and the title shows column 1 whole.
					tv_end.setText(mItemList.get(position)[0]);
					doctittle.setText(mItemList.get(position)[1]);
				} else {
					tv_end.setText(title.substring(1, num));
					doctittle.setText(title.substring(num + 1));
				}

				// The status badge background is chosen from the status shown.
				if ("完成".equals(tv_end.getText().toString())) {
					tv_end.setBackground(mContext.getResources().getDrawable(R.drawable.end));
				} else if ("等待".equals(tv_end.getText().toString())) {
					tv_end.setBackground(mContext.getResources().getDrawable(R.drawable.shenhe));
				}

			}
			// Content and date are set even when the title is null or skipped.
			doccontent.setText(mItemList.get(position)[2]);
			docdate.setText(mItemList.get(position)[3]);
		}

		else if (Type == 9) {
			convertView = View.inflate(mContext, R.layout.fragment_listview_docdeatelitem, null);
			LinearLayout lr = (LinearLayout) convertView.findViewById(R.id.linearlayoudoc);
			TextView teachername = (TextView) lr.findViewById(R.id.teachername);
			TextView school = (TextView) lr.findViewById(R.id.school);
			TextView tv_rigth = (TextView) lr.findViewById(R.id.tv_rigth);
			TextView docdate = (TextView) lr.findViewById(R.id.docdate);
			// Column 1 is split the same way as the type 8 title, into teacher name and school;
			// without "]" column 0 and column 1 are shown instead.
			String left = mItemList.get(position)[1];
			int num;
			if (left != null && left != "") {
				num = left.indexOf("]");
				if (num < 0) {
					teachername.setText(mItemList.get(position)[0]);
					school.setText(mItemList.get(position)[1]);
				} else {
					teachername.setText(left.substring(1, num));
					school.setText(left.substring(num + 1));
				}

			}
			String rigth = mItemList.get(position)[2];
			if (rigth != null && rigth != "") {
				num = rigth.indexOf("]");
				if (num < 0) {
					tv_rigth.setText(mItemList.get(position)[2]);
				} else {
					// Starts at index 2, so two leading characters are dropped: for "xyOK]rest"
					// the view shows "OK".
					tv_rigth.setText(rigth.substring(2, num));
				}

			}
			docdate.setText(mItemList.get(position)[3]);
		}

		else if (Type == 10) {
			convertView = View.inflate(mContext, R.layout.activity_newdoclistviewitem, null);
			LinearLayout lr = (LinearLayout) convertView.findViewById(R.id.linearlayoudoc);
			TextView teachername = (TextView) lr.findViewById(R.id.teachername);
			TextView school = (TextView) lr.findViewById(R.id.school);
			String str = mItemList.get(position)[0];
			// Column 0 holds "name(school)" segments joined by "=>". Each pass overwrites the same
			// two fields, so only the last segment stays visible. A segment without "(" and a later
			// ")" is shown whole as the name.
			String[] ss = str.split("=>");
			for (int a = 0; a < ss.length; a++) {
				String left = ss[a];
				int indexs = left.indexOf("(");
				int indexe = left.lastIndexOf(")");
				if (indexs < 0 || indexe < indexs) {
					teachername.setText(left);
					school.setText("");
					continue;
				}
				System.out.println(left.substring(0, indexs) + "============" + left.substring(indexs + 1, indexe));
				// For "Bob(South)" indexs is 3 and indexe is 9, giving name "Bob" and school
				// "South".
				teachername.setText(left.substring(0, indexs));
				school.setText(left.substring(indexs + 1, indexe));
			}

		}

		else if (Type == 11) {
			// Column 1 goes to the date view, column 2 to the teacher and column 3 to the student.
			convertView = View.inflate(mContext, R.layout.activity_reviewlistiew_item, null);
			TextView teachername = (TextView) convertView.findViewById(R.id.tv_teachername);
			TextView tv_data = (TextView) convertView.findViewById(R.id.tv_data);
			TextView tv_studentyname = (TextView) convertView.findViewById(R.id.tv_studentyname);

			tv_data.setText(mItemList.get(position)[1]);
			teachername.setText(mItemList.get(position)[2]);
			tv_studentyname.setText(mItemList.get(position)[3]);

		}

		else if (Type == 12) {
			// The shared holder is replaced for every row built. Click handling compares only the
			// resource ids, which are the same in every row of this layout.
			holder = new imageviewHolder();
			convertView = View.inflate(mContext, R.layout.addres_listview_item, null);
			TextView tv_addresname = (TextView) convertView.findViewById(R.id.tv_addresname);
			TextView tv_call = (TextView) convertView.findViewById(R.id.tv_call);

			// Column 2 is the phone number later passed to dialog_Exit.
			tv_call.setText(mItemList.get(position)[2]);
			tv_addresname.setText(mItemList.get(position)[1]);
			// Rows whose column 0 is "0" keep the icons from the layout but get no click
			// listeners.
			if (!"0".equals(mItemList.get(position)[0])) {
				holder.imageviewphone = (ImageView) convertView.findViewById(R.id.iv_phoneimageview);
				holder.imageviewMSN = (ImageView) convertView.findViewById(R.id.iv_msnimageview);
				// Each listener captures this row's position, so a click reads the row from
				// mItemList at click time.
				holder.imageviewphone.setOnClickListener(new lvButtonListener(position));
				holder.imageviewMSN.setOnClickListener(new lvButtonListener(position));
			}

		}

		else if (Type == 15) {
			convertView = View.inflate(mContext, R.layout.fragment_schoolnotice_listview, null);
			TextView titlle = (TextView) convertView.findViewById(R.id.tv);
			TextView info = (TextView) convertView.findViewById(R.id.info);
			TextView date = (TextView) convertView.findViewById(R.id.date);
			TextView tv_year = (TextView) convertView.findViewById(R.id.tv_year);
			TextView tv_mounthday = (TextView) convertView.findViewById(R.id.tv_mounthday);
			titlle.setText(mItemList.get(position)[1]);
			info.setText(mItemList.get(position)[2]);
			String date_ = mItemList.get(position)[4];
			String[] strAfterSpilt = date_.split("-");
			date_.split("-");
			tv_year.setText(strAfterSpilt[0]);
			try {

				tv_mounthday.setText(strAfterSpilt[1] + "-" + strAfterSpilt[2]);
			} catch (Exception e) {
			}

		}
		else if (Type == 16) {
			convertView = View.inflate(mContext, R.layout.peranol_listviewitem, null);
			TextView textTitle = (TextView) convertView.findViewById(R.id.tv);
			textTitle.setText(mItemList.get(position)[1]);
		}

		return convertView;
	}

	/**
	 * 拨打电话确认框
	 */
	private void dialog_Exit(Context context, final String Phone) {
		// On confirm, the number is checked in order: empty, shorter than 11 characters, then
		// Numeber.isPhoneNumberValid; the first failing check shows its toast and only a number
		// passing all three starts the call.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("确定要拨打" + Phone + "?");
		builder.setTitle("提示");
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is closed before the checks, so a failed check leaves only the toast
				// on screen.
				dialog.dismiss();
				if (TextUtils.isEmpty(Phone)) {
					Toast.makeText(mContext, "没有您的手机号!", Toast.LENGTH_LONG).show();
				} else if (Phone.length() < 11) {
					Toast.makeText(mContext, "您拨打的手机号码不规范!", Toast.LENGTH_LONG).show();

				} else if (!(Numeber.isPhoneNumberValid(Phone))) {
					Toast.makeText(mContext, "您拨打的不是手机号码,请核对后再拨打!", Toast.LENGTH_LONG).show();

				} else {
					// ACTION_CALL places the call directly, which on Android needs the CALL_PHONE
					// permission.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Phone));
					nowctivity.startActivity(intent);
				}

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * ListView里面的按钮点击事件监听
	 */
	class lvButtonListener implements View.OnClickListener {

		/**
		 * Row index fixed when the listener was created in getView.
		 */
		private int position;

		lvButtonListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {

			int vid = v.getId();
			// Branches on the clicked view's resource id, so one listener class serves both icons
			// of a row.
			if (vid == R.id.iv_phoneimageview) {
				if (!"".equals(mItemList.get(position)[0])) {
					// Column 2 is the number offered in the confirmation dialog.
					dialog_Exit(mContext, mItemList.get(position)[2].toString());
				}

			} else if (vid == R.id.iv_msnimageview) {
				if (!"".equals(mItemList.get(position)[0])) {
					// Passes column 1 as Name, column 0 as UserCode and column 4 as ComTo, so
					// contact rows need at least five columns.
					Intent _intent = new Intent(nowctivity, SmsSendMesActivity.class);
					_intent.putExtra("Name", mItemList.get(position)[1].toString());
					_intent.putExtra("UserCode", mItemList.get(position)[0].toString());
					_intent.putExtra("ComTo", mItemList.get(position)[4].toString());
					nowctivity.startActivity(_intent);
				}

			}
		}
	}

	/**
	 * Written only by type 12 rows; a new one replaces the field for each such row.
	 */
	public class imageviewHolder {
		ImageView imageviewphone;
		ImageView imageviewMSN;

	}

	/**
	 * ListView里面的CheckBox点击事件监听
	 */
	class lvckbListener implements CompoundButton.OnCheckedChangeListener {

		/**
		 * Row index in mItemList whose checkbox this listener watches.
		 */
		private int position;

		lvckbListener(int pos) {
			position = pos;
		}

		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// datas is the same list object as checkeddata, so the changes below are made on the
			// field.
			ArrayList<String[]> datas = checkeddata;
			if (isChecked) { // 选中
				// 实现set集合功能，不添加重复元素
				if (datas != null && datas.size() > 0) {
					String[] people = mItemList.get(position);

					// indexOf compares arrays with equals, which for arrays is identity, so only
					// the very same row object counts as already present.
					int indexNum = datas.indexOf(people);
					if (indexNum < 0) {
						datas.add(people);
					}
				} else {
					// An empty list takes the row without the duplicate check.
					datas.add(mItemList.get(position));
				}
			} else { // 删除
				if (datas != null && datas.size() > 0) {
					String[] people = mItemList.get(position);
					for (int i = 0; i < datas.size(); i++) {
						// Removal matches by column 0 value rather than by object identity.
						if (people[0].equals(datas.get(i)[0])) {
							datas.remove(i);
						}
					}
				}
			}
		}
	}

}
