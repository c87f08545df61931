/*
 * Lists contacts held as String arrays (user code in [0], name in [1], phone number in [2], a
 * value sent as ComTo in [4]) and lets the user call or text each one. getView builds each row and
 * attaches a lvButtonListener to its phone and message icons. The phone icon opens a confirmation
 * dialog from dialog_Exit that dials directly; the message icon starts SmsSendMesActivity. Search
 * goes through ConversationFilter, which matches against copyConversationList and writes its
 * results back into mItemList, while the overridden notifyDataSetChanged keeps that snapshot in
 * step with unfiltered changes.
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
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.exam.cloudeducation.R;
import com.exam.fragment.smsinfo.SmsSendMesActivity;
import com.exam.internet.Numeber;

import java.util.ArrayList;

public class TeacherAddreasAdapter extends BaseAdapter {
	/**
	 * This adapter's own snapshot, so another screen's adapter leaves it alone. An empty filter
	 * constraint restores the list from it.
	 */
	public ArrayList<String[]> copyConversationList;
	private imageviewHolder holder;
	private Context mContext;
	/**
	 * The list the adapter shows. The caller's list object is kept, not copied, and
	 * ConversationFilter clears and refills this same object.
	 */
	private ArrayList<String[]> mItemList;
	private Activity nowctivity;
	/**
	 * Only the value 1 makes getView build a row.
	 */
	private int Type;
	/**
	 * True while the last published filter had non-empty text; notifyDataSetChanged reads it to
	 * decide whether to refresh the snapshot.
	 */
	private boolean notiyfyByFilter;
	private ConversationFilter conversationFilter;

	public TeacherAddreasAdapter(Context context, ArrayList<String[]> itemList, int type,
			Activity activity) {
		mContext = context;
		mItemList = itemList;
		Type = type;
		nowctivity = activity;
		copyConversationList = new ArrayList<String[]>();
		copyConversationList.addAll(itemList);
	}

	@Override
	public int getCount() {
		return mItemList != null ? mItemList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns only the row's first field, not the whole array.
		return mItemList != null ? mItemList.get(position)[0] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Only type 1 builds a row; any other type returns the view argument unchanged. A fresh
		// row is inflated on every call, so recycled views are not reused.
		if(Type==1){
			holder = new imageviewHolder();
			view = View.inflate(mContext, R.layout.addres_listview_item, null);
			TextView tv_addresname = (TextView) view
					.findViewById(R.id.tv_addresname);
			TextView tv_call = (TextView) view.findViewById(R.id.tv_call);
			tv_call.setText(mItemList.get(position)[2]);// 电话号码
			tv_addresname.setText(mItemList.get(position)[1]);
			// Rows whose first field is "0" get no click listeners on the phone and message icons,
			// so tapping them does nothing.
			if(!"0".equals(mItemList.get(position)[0])){
			holder.imageviewphone=(ImageView)view.findViewById(R.id.iv_phoneimageview);//手机
			holder.imageviewMSN=(ImageView)view.findViewById(R.id.iv_msnimageview);//短信
			// Each icon gets its own listener bound to this position; onClick tells the two apart
			// by view id.
			holder.imageviewphone.setOnClickListener(new lvButtonListener(
					position));
			holder.imageviewMSN.setOnClickListener(new lvButtonListener(
					position));
			}
		}
		
		return view;
	}
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// The snapshot is refreshed only while no search text filters the list. Otherwise a
		// filtered subset would overwrite the full list.
		if (!notiyfyByFilter) {
			copyConversationList.clear();
			copyConversationList.addAll(mItemList);
			notiyfyByFilter = false;
		}
	}

	public class imageviewHolder {
		ImageView imageviewphone;
		ImageView imageviewMSN;
	}

	class lvButtonListener implements View.OnClickListener {
		private int position;

		lvButtonListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			int vid = v.getId();
			if (vid == R.id.iv_phoneimageview) {
				if (!"".equals(mItemList.get(position)[0])) {
					dialog_Exit(mContext, mItemList.get(position)[2].toString());
				}
			} else if (vid == R.id.iv_msnimageview) {
				// Both actions run only when the row's first field is non-empty. The SMS screen
				// receives the name, the user code and field 4 as ComTo; field 3 is not read here.
				if (!"".equals(mItemList.get(position)[0])) {
					Intent _intent = new Intent(nowctivity,
							SmsSendMesActivity.class);
					_intent.putExtra("Name", mItemList.get(position)[1]
							.toString());
					_intent.putExtra("UserCode", mItemList.get(position)[0]
							.toString());
					_intent.putExtra("ComTo", mItemList.get(position)[4]
							.toString());
					nowctivity.startActivity(_intent);
				}

			}
		}

	}
	
	/**
	 * Created once, on first use, and bound to mItemList, so every search refills the adapter's
	 * own list.
	 */
	public Filter getFilter()
	  {
	    if(conversationFilter==null){
	    	conversationFilter=new ConversationFilter(mItemList);
	    }
	    return conversationFilter;
	  }

	  public class ConversationFilter extends Filter
	  {
	    ArrayList<String[]> listdata=null;

	    public ConversationFilter(ArrayList<String[]> mList) {
	      // This is the same object as mItemList, so publishResults changes what getCount and
	      // getView read.
	      listdata = mList;
	    }

	    /**
	     * Filter calls this on its worker thread. It only reads the snapshot and builds a new
	     * list, leaving changes to mItemList to publishResults on the UI thread.
	     */
	    @Override
	    protected synchronized FilterResults performFiltering(CharSequence constraint) {

	      FilterResults results = new FilterResults();

	      if (listdata == null)
	        listdata = new ArrayList<String[]>();

	      if (constraint != null && constraint.length() != 0)
	      {
	        // Keep only the items whose text contains the entered sequence, searching the whole
	        // snapshot, not the rows an earlier search left
	        String constraintString = constraint.toString();
	        int count = copyConversationList.size();
	        ArrayList<String[]> newValues = new ArrayList<String[]>();

	        for (int i = 0; i < count; i++)
	        {
	          String[] values = copyConversationList.get(i);

	          // All fields of the item joined together
	         StringBuffer sbr=new StringBuffer();
	          for (int j = 0; j < values.length; j++)
	          {
	              sbr.append(values[j]);
	          }
	          // Fields are joined with no separator: {"t01", "Teacher A", "12345678901"} gives
	          // "t01Teacher A12345678901", so "Teacher", "t01" or "1234" all match. A match may
	          // also span two fields, such as "01Te".
	          String name = sbr.toString();

	          if (name.contains(constraintString)) newValues.add(values);
	          else
	          {
	            // Split the text on spaces and check each word
	            String[] words = name.split(" ");
	            int wordCount = words.length;

	            for (int j = 0; j < wordCount; j++)
	            {
	              // If any of its word present then select
	              if (words[j].contains(constraintString))
	              {
	                newValues.add(values);
	                break;
	              }
	            }
	          }
	        }

	        // The count lets publishResults choose between a refresh and an invalidation.
	        results.values = newValues;
	        results.count = newValues.size();

	        return results;
	      }
	      else {
	        // constraint is empty, return all values
	        results.values = copyConversationList;
	        results.count = copyConversationList.size();

	        return results;
	      }
	    }

	    @SuppressWarnings("unchecked")
	    @Override
	    protected synchronized void publishResults(CharSequence constraint, FilterResults results)
	    {
	      // Clearing and refilling the existing list keeps the adapter's reference valid; with no
	      // matches listdata stays empty.
	      listdata.clear();

	      if (results.values != null) listdata.addAll((ArrayList<String[]>) results.values);

	      // The flag must be set before notifying so notifyDataSetChanged keeps the snapshot while
	      // search text filters the list. Zero matches invalidate the list instead.
	      notiyfyByFilter = constraint != null && constraint.length() != 0;
	      if(results.count>0){
	        notifyDataSetChanged();
	      }
	      else notifyDataSetInvalidated();
	    }
	  }


	  
	/**
	 * Asks for confirmation before calling Phone. The number is checked only after the user
	 * presses the positive button.
	 */
	private void dialog_Exit(Context context, final String Phone) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("确定要拨打" + Phone + "?");
		builder.setTitle("提示");
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Checks run in order and the first failure shows its toast: empty, then
						// shorter than 11 characters (an 8-digit short number stops here), then
						// rejected by Numeber.isPhoneNumberValid.
						dialog.dismiss();
						if (TextUtils.isEmpty(Phone))// 判断电话是否空
						{
							Toast.makeText(mContext, "没有您的手机号!",
									Toast.LENGTH_LONG).show();
						} else if (Phone.length() < 11)// 短号位数
						{
							Toast.makeText(mContext, "您拨打的手机号码不规范!",
									Toast.LENGTH_LONG).show();
						} else if (!Numeber.isPhoneNumberValid(Phone))// 判断是否是手机格式
						{
							Toast.makeText(mContext,
									"您拨打的不是手机号码,请核对后再拨打!", Toast.LENGTH_LONG)
									.show();
						} else {
							// ACTION_CALL dials without showing the dialer and needs the
							// CALL_PHONE permission.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri
									.parse("tel:" + Phone));
							nowctivity.startActivity(intent);
						}
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

}
