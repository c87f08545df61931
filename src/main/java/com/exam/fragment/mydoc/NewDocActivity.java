/*
 * Screen for submitting a new document to the flow given by the intent extra "ID", with the extra
 * "lclx" shown as its title. onCreate loads the flow rows with "GetDocLC" for a SortAdapter in
 * mode 10, and a TextWatcher caps the content at 240 characters. The fabudoc button checks its
 * inputs, calls "AddDoc" synchronously, and then opens DocMyListActivity. It also finishes this
 * screen and the screens returned by NewMyDocFragment.getInstance and
 * DocMyListActivity.getInstance.
 */
package com.exam.fragment.mydoc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.exam.adapter.SortAdapter;
import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.MessageSN;
import com.exam.teacher.activity.DocMyListActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class NewDocActivity extends Activity implements View.OnClickListener
{
	@ViewInject(R.id.id_ease_common_bg)
	private LinearLayout id_ease_common_bg;
	@ViewInject(R.id.id_ll_ease_common_bg)
	private LinearLayout id_ll_ease_common_bg;
	@ViewInject(R.id.fabudoc)
	private TextView fabudoc;
	@ViewInject(R.id.fabutitlle)
	private TextView fabutitlle;
	@ViewInject(R.id.gg_time)
	private TextView gg_time;
	@ViewInject(R.id.editcontent)
	private EditText editcontent;
	@ViewInject(R.id.newdoc_listview)
	private ListView newdoc_listview;
	/**
	 * getData puts a new list here, so the adapter has to be created after getData.
	 */
	private ArrayList<String[]> classlist = new ArrayList<String[]>();
	private SortAdapter adapter;
	private InputMethodManager manager;
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	private String _DocID;
	private String _DocName;
	private Intent _intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_newdoc);
		ViewUtils.inject(this);
		manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
		_intent =  getIntent();
		_DocID = _intent.getStringExtra("ID");
		_DocName = _intent.getStringExtra("lclx");
		fabutitlle.setText(_DocName);
		getData();
		adapter = new SortAdapter(this, classlist,10,this);
		newdoc_listview.setAdapter(adapter);
		setLisener();
		editcontent.addTextChangedListener(new TextWatcher() 
		{
			private CharSequence temp;
		    @Override
			public void onTextChanged(CharSequence s, int start, int before, int count){} 
				@Override 
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { 
				temp = s;
				} 
				@Override 
				public void afterTextChanged(Editable s) {  
					editStart = editcontent.getSelectionStart();  
					editEnd = editcontent.getSelectionEnd();  
					// Past 240 characters, removes what is over the limit before the selection start
					// up to the selection end. With no selection this is the character just typed,
					// or the end of a paste.
					if (temp.length() > 240)
				    { 
				        Toast.makeText(NewDocActivity.this, "您输入的字数和字符已经达到了240个,请分开输入发送!", Toast.LENGTH_LONG).show(); 
				        // Example: 243 characters with the caret at 243 gives 243 − (243 − 240) =
				        // 240, so positions 240 to 243 are removed, 240 characters remain, and the
				        // caret sits at 240.
				        int tempSelection = editStart-(temp.length()-240); 
				        s.delete(tempSelection, editEnd); 
				        editcontent.setText(s); 
				        editcontent.setSelection(tempSelection);
				    } 
				    } 
	   });
	}
	/**
	 * A touch outside an input hides the soft keyboard.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if ((getCurrentFocus() != null) && (getCurrentFocus().getWindowToken() != null)) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}


	public void setLisener() 
	{
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		fabudoc.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) 
	{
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
		case R.id.fabudoc:
			String titlle = fabutitlle.getText().toString();
			String content =editcontent.getText().toString().trim();
			String userId = lm.get_userCode();
			// A flow ID of "3" means there is no flow to pick, and submission is blocked.
			if("3".equals(_DocID))
			{
				Toast.makeText(NewDocActivity.this, "目前没有可选择的流程!",Toast.LENGTH_LONG).show();
			}
			else if(titlle.length() == 0)
			{
				Toast.makeText(NewDocActivity.this, "没有标题!", Toast.LENGTH_LONG).show();
			}
			else if(TextUtils.isEmpty(content))
			{
				Toast.makeText(NewDocActivity.this, "请输入您要发布公文的内容!",Toast.LENGTH_LONG).show();
			}
			else
			{
				String[] parmKey = new String[] {"schoolID","teacherID","teacherName","title","content","docCode"};
 	 			// Values line up with parmKey by position; _DocID is sent as "docCode".
 	 			String[] parmValue = new String[] {lm.get_schoolCode(),userId,lm.get_userName(),titlle,content,_DocID};
 	 			Object[] parmClass = new Object[] {String.class, String.class, String.class, String.class, String.class, String.class};
 	 			// An empty or missing (no connection) result counts as failure. Either way the
 	 			// screen moves on below.
 	 			ArrayList<String[]> xml =  new AndroidSoap().RpcSoapStringList("AddDoc", parmKey, parmClass, parmValue,this);
 	 			if(xml == null || xml.isEmpty())
 	 			{
 	 				Toast.makeText(this, "流程增加失败!", Toast.LENGTH_SHORT).show();
 	 			}
 	 			else
 	 			{
 	 				Toast.makeText(this, "流程增加成功!", Toast.LENGTH_SHORT).show();
 	 			}
 	 			// Runs whatever the AddDoc result was, after its toast.
 	 			Intent _intent = new Intent(NewDocActivity.this, DocMyListActivity.class);
			    startActivity(_intent);
			    finish();
			    NewMyDocFragment.getInstance().finish();
			    DocMyListActivity.getInstance().finish();
			}
			break;
		}
	}
	private void getData() 
	{
		try 
		{
			String[] parmKey = new String[] {"dtCode"};
 			String[] parmValue = new String[] {_DocID};
 			Object[] parmClass = new Object[] {String.class };
 			// On an exception classlist keeps its initial empty list, and the adapter shows no
 			// rows.
 			this.classlist = new AndroidSoap().RpcSoapStringList("GetDocLC", parmKey, parmClass, parmValue,this);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Selection bounds read in afterTextChanged, used to work out which characters to remove.
	 */
	private int editStart ; 
    private int editEnd ; 
}
