/*
 * Shows one document: it calls "GetDocInfo" on the main thread with the intent's "doid" and
 * "doty", writes columns 0 to 3 of the reply into the title, progress, time and content views, and
 * then loads the check rows with "GetDocCheckInfo" into chList for a SortAdapter in mode 9. The
 * header views close the screen or open the home activity for the user's role.
 */
package com.exam.fragment.mydoc;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.exam.adapter.SortAdapter;
import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.MessageSN;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class MyDocShowActivity extends Activity implements View.OnClickListener
{
	/**
	 * These fields stay null until ViewUtils.inject binds them to views of the inflated layout, so
	 * inject has to follow setContentView.
	 */
	@ViewInject(R.id.id_ease_common_bg)
	private LinearLayout id_ease_common_bg;
	@ViewInject(R.id.id_ll_ease_common_bg)
	private LinearLayout id_ll_ease_common_bg;
	@ViewInject(R.id.detael_titlle)
	private TextView detael_titlle;
	@ViewInject(R.id.jindu)
	private TextView jindu;
	@ViewInject(R.id.gg_time)
	private TextView gg_time;
	@ViewInject(R.id.textcontent)
	private TextView textcontent;
	@ViewInject(R.id.showlistview)
	private ListView mListView;
	private SortAdapter adapter;
	private ArrayList<String[]> chList = new ArrayList<String[]>();
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	private Intent _intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mydocshow);
		// Lets the synchronous SOAP calls below run on the main thread without StrictMode raising.
		if (Build.VERSION.SDK_INT > 9) 
        {
	        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy);
        }
		ViewUtils.inject(this);
		try
        {
			_intent = getIntent();
		    String[] parmKey = new String[] {"code","type"};
 			String[] parmValue = new String[] {_intent.getStringExtra("doid"),_intent.getStringExtra("doty")};
 			Object[] parmClass = new Object[] {String.class, String.class};
 			ArrayList<String[]> xml = new AndroidSoap().RpcSoapList("GetDocInfo", parmKey, parmClass, parmValue,this);
 			// When the reply has several rows, the last one sets the views; with no rows they keep
 			// their layout text.
 			for(String[] row : xml)
 			{
 				detael_titlle.setText(row[0]);
 				jindu.setText(row[1]);
 				gg_time.setText(row[2]);
 				textcontent.setText(row[3]);
 			}
 			// Has to run before the adapter is built, because it puts a new list in chList, and an
 			// adapter built earlier would keep the old empty one.
 			GetCheckInfo();
 			adapter = new SortAdapter(this, chList,9,this);
 			mListView.setAdapter(adapter);
 			
        }
        catch (Exception e) 
        {
	 		e.printStackTrace();
        }
        // Runs after the try block, so the header buttons still work when loading fails.
        setListener();
	}
	public void setListener() 
	{
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) 
		{
			case R.id.id_ease_common_bg:
				finish();
				break;
			case R.id.id_ll_ease_common_bg:
				if(lm.get_userRole() == 2 || lm.get_userRole() == 1)
				{
					Intent intent = new Intent(this, TeacherActivity.class);
					startActivity(intent);
					finish();
				}
				else
				{
					Intent intent = new Intent(this, ParentsActivity.class);
				    startActivity(intent);
				    finish();
				}
				break;
		}
	
	}
	private void GetCheckInfo() 
	{
		try 
		{
			 String[] parmKey = new String[] {"code"};
			 String[] parmValue = new String[] {_intent.getStringExtra("doid").toString()};
			 Object[] parmClass = new Object[] {String.class };
			 // If "doid" is absent the line above throws, and the catch leaves chList as its
			 // initial empty list.
			 this.chList = new AndroidSoap().RpcSoapList("GetDocCheckInfo", parmKey, parmClass, parmValue,this);

		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

}
