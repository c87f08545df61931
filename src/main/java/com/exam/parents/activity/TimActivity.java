/*
 * Shows attendance statistics and per-student attendance detail for one date, fetched with
 * synchronous SOAP calls. onCreate sets the date to today. updateDateDisplay writes it as
 * yyyy-MM-dd into year_mounth_day and then calls getTongJiData and getBlogList, which both read
 * that text as the query date, so the text must be set before they run. Users with role 1 or 2 get
 * class-wide figures from the _D service methods and can tap each figure to reload the list. Other
 * roles query by the student code passed in the intent. Picking a new date in the date dialog
 * repeats the same refresh.
 */
package com.exam.parents.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.exam.adapter.ExpandableAdapter;
import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.MessageSN;
import com.exam.teacher.activity.SutendyTimActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimActivity extends Activity implements View.OnClickListener {
	   
	    @ViewInject(R.id.expandablelistview)
		   private ExpandableListView expandablelistview;//考勤明细
	    @ViewInject(R.id.id_ease_common_bg)
	   private LinearLayout id_ease_common_bg;//返回
	    @ViewInject(R.id.id_ll_ease_common_bg)
	   private LinearLayout id_ll_ease_common_bg;//返回
	    @ViewInject(R.id.year_mounth_day)
	   private TextView year_mounth_day;//时间日期显示
	    @ViewInject(R.id.chosesdata)
	   private TextView chosesdata;  //时间选择
	    @ViewInject(R.id.classmath)
	   private TextView  classmath;//班级人数/考勤次数
	    @ViewInject(R.id.zhengchang)
	   private TextView  zhengchang;//正常刷卡人数
	    @ViewInject(R.id.chidao)
	   private TextView chidao;//迟到/早退人数
	    @ViewInject(R.id.yingshuaka)
	   private TextView  yingshuaka;//应刷卡人数/正常考勤
	    @ViewInject(R.id.weishuaka)
	   private TextView  weishuaka;//未刷卡人数/异常考勤
	    @ViewInject(R.id.timname)
	   private TextView  timname;//标题名称
	 	private Intent _intent;
	 	/**
	 	 * Sent as the ty parameter of the class-wide list request. Every statistic tap sets it to
	 	 * brs before reloading.
	 	 */
	 	private String kqtype="brs";
	 	  /**
	 	   * _Name and _det are parallel and static, so they are shared by every instance. Entry i
	 	   * of _det holds the detail rows for group title i. They are SutendyTimActivity's lists,
	 	   * which ExpandableAdapter reads.
	 	   */
	 	  public static ArrayList<String> _Name= SutendyTimActivity._Name;
		  public static ArrayList<List<String> > _det=SutendyTimActivity._det;//每个分组的明细
		  /**
		   * Holds the detail lines of the group currently being built in getBlogList. It is
		   * replaced with a new list when a group is closed, because the old one stays inside
		   * _det.
		   */
		  private ArrayList list_score= new ArrayList();
		  private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
		  private ExpandableAdapter adapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);  
    setContentView(R.layout.activity_mychildtiming);
    	 // Relaxes the thread policy so that the SOAP calls made directly on the main thread in
    	 // getTongJiData and getBlogList are allowed on API levels above 9.
    	 if(Build.VERSION.SDK_INT>9){
              StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();
              StrictMode.setThreadPolicy(policy);
          }
    	 // Views must be injected before setlisener and the role check, because both use the
    	 // injected fields.
    	 ViewUtils.inject(this);
    	 setlisener();
    	 _intent = getIntent();
    	 // Only roles 1 and 2 can tap the five statistic labels to reload the detail list.
    	 if(lm.get_userRole() == 2||lm.get_userRole() == 1){
	    	 classmath.setOnClickListener(this);
	    	 zhengchang.setOnClickListener(this);
	    	 chidao.setOnClickListener(this);
	    	 yingshuaka.setOnClickListener(this);
	    	 weishuaka.setOnClickListener(this);
    	 }
    	 final Calendar c = Calendar.getInstance();
	     mYear = c.get(Calendar.YEAR); 
	     mMonth = c.get(Calendar.MONTH);
	     mDay = c.get(Calendar.DAY_OF_MONTH);
	 	setDateTime();
	 	timname.setText(_intent.getStringExtra("objectName"));
     
  }
  public void setlisener(){
	  id_ease_common_bg.setOnClickListener(this);
	  id_ll_ease_common_bg.setOnClickListener(this);
	  chosesdata.setOnClickListener(this);
  }
  @Override
	public void onClick(View v) {
switch (v.getId()) {
		case R.id.id_ease_common_bg:
			this.finish();
			break;
		case R.id.id_ll_ease_common_bg:
			if(lm.get_userRole() == 2||lm.get_userRole() == 1){
				Intent intent =new Intent(this,TeacherActivity.class);
				startActivity(intent);
				this.finish();
			}else{
						Intent intent =new Intent(this,ParentsActivity.class);
						startActivity(intent);
						this.finish();
			}
			break;
		// Posts SHOW_DATAPICK to dateandtimeHandler, which opens the date dialog through
		// showDialog.
		case R.id.chosesdata: {
			Message msg = new Message();  
			   if (chosesdata.equals(v)){  
                   msg.what = SHOW_DATAPICK;  
               }  
            dateandtimeHandler.sendMessage(msg);
			break;
		}
		// All five labels do the same thing: they reset kqtype to brs and rebuild the detail list
		// for the shown date.
		case R.id.classmath:
			kqtype="brs";
			getBlogList();
				break;
		case R.id.zhengchang:
				kqtype="brs";
				getBlogList();
		break;
		case R.id.chidao:
			kqtype="brs";
			getBlogList();
break;
		case R.id.yingshuaka:
				kqtype="brs";
				getBlogList();
	break;
		case R.id.weishuaka:
				kqtype="brs";
				getBlogList();
	break;
		default:
			break;
		} 
	}
  /**
   * Fills the five statistic labels for the displayed date. Roles other than 1 and 2 call
   * GetKaoqinTongji and read fields 1 to 3 as count, normal and abnormal, then clear the two
   * per-person labels. Roles 1 and 2 call GetKaoqinTongji_D and read fields 0 to 4 as class size,
   * due, normal, late or early, and absent. Exceptions are only printed.
   */
  private void getTongJiData(){
	  try{
		 String classCode= _intent.getStringExtra("classcode");
		 if(lm.get_userRole() != 2&&lm.get_userRole() != 1){
		 String date=year_mounth_day.getText().toString();
		String[] parmKey = { "schoolCode","classCode","studentCode","kqDate" };
	 	String[] parmValue = { lm.get_schoolCode(),classCode,_intent.getStringExtra("students"),date};
		Object[] parmClass = { String.class, String.class,String.class,String.class};
    	ArrayList<String[]> xml = new AndroidSoap().RpcSoapList("GetKaoqinTongji", parmKey,parmClass, parmValue,this);
    	if(xml!=null&&xml.size()>0){
    		// Each row overwrites the labels, so with several rows the last one is shown. A null
    		// or empty result shows zeros instead.
    		for( String[] strings:xml){
    			classmath.setText("考勤次数："+strings[1]+"次");
    			yingshuaka.setText("正常考勤："+strings[2]+"次");
    			weishuaka.setText("异常考勤："+strings[3]+"次");
    			zhengchang.setText("");
    			chidao.setText("");
    		}
    	}else{
    		classmath.setText("考勤次数：0次");
			yingshuaka.setText("正常考勤："+"0"+"次");
			weishuaka.setText("异常考勤："+"0"+"次");
			zhengchang.setText("");
			chidao.setText("");
    	}
		 }
    	else{
       		  String date=year_mounth_day.getText().toString();
       		 String[] parmKey = { "classCode","time"};
       		  String[] parmValue = {classCode,date};
       		  Object[] parmClass = { String.class, String.class};
       		  	    ArrayList<String[]> xml = new AndroidSoap().RpcSoapList("GetKaoqinTongji_D", parmKey,parmClass, parmValue, this);
       		 		   if(xml!=null&&xml.size()>0){
       		 			   for( String[] strings:xml){
       		 		   classmath.setText("班级人数："+strings[0]+"人");
       		 		   yingshuaka.setText("应刷卡:"+strings[1]+"人");
       		 	       zhengchang.setText("正常刷卡："+strings[2]+"人");
       		 	       chidao.setText("迟到/早退："+strings[3]+"人");
       		 	       weishuaka.setText("未刷卡："+strings[4]+"人");
       		   		}
       		 	     
       		 		   }else{
       		 			  classmath.setText("班级人数：0人");
       		 		      yingshuaka.setText("应刷卡：0人");
       		 		      zhengchang.setText("正常刷卡：0人");
       		 		      chidao.setText("迟到/早退：0人");
       		 		      weishuaka.setText("未刷卡：0人");
       		 		   }
       	}
	  }catch(Exception e){
		  e.printStackTrace();
	  }
	 
  }

  /**
   * Rebuilds the shared _Name and _det lists from the day's attendance rows and attaches a new
   * ExpandableAdapter. Rows are grouped by their first field, and a new group starts only when
   * that field differs from the previous row's. Rows for the same student must therefore arrive
   * next to each other to form one group.
   */
  public void getBlogList(){
	  try{
		     // Both lists are cleared first because they are static and would otherwise still hold
		     // the groups of an earlier date or screen.
		     _Name.clear();
		  	 _det.clear();
		  	 list_score = new ArrayList();
		  	String date=year_mounth_day.getText().toString();
		  	_intent.getStringExtra("classcode");

		  // Roles other than 1 and 2 send the students extra as ty. Roles 1 and 2 use the
		  // class-wide call with kqtype.
		  if(lm.get_userRole() != 1&&lm.get_userRole() != 2){
			  String[] parmKey = { "schoolCode","classCode","ty","kqDate" };
		 	  String[] parmValue = { lm.get_schoolCode(),_intent.getStringExtra("classcode"),_intent.getStringExtra("students"),date} ;
			  Object[] parmClass = { String.class, String.class,String.class,String.class};
		      ArrayList<String[]> xml = new AndroidSoap().RpcSoapList("GetKaoqinToDay", parmKey,parmClass, parmValue, TimActivity.this);
		      if(xml!=null&&xml.size()>0){
		    	  String name = "";
					int count = 0;
					for (String[] strings : xml) {
						// Example: rows (A,x1,y1), (A,x2,y2), (B,x3,y3) give the titles [A, B] and
						// the details [["x1   y1","x2   y2"], ["x3   y3"]]. The list for A is
						// stored when B starts.
						if (count == 0 || !name.equals(strings[0])) {// 遇到新学生时开始新的分组
		
							if (count != 0) {// 保存上一个学生的明细
							
								_det.add(list_score);
								list_score = new ArrayList();
							}
							_Name.add(strings[0]);// 标题
						}
						// 记录此条考勤明细
					
					list_score.add(strings[1]+"   "+strings[2] );	
					
					
					  name = strings[0];
					count++;
					}
		
			// Closes the last group, which the loop never stores itself.
			_det.add(list_score);
					// Pads _det with single blank entries until it is as long as _Name, so every
					// title index has a detail list.
					if (_Name.size() != _det.size()) {
						int ros = _Name.size() - _det.size();
						for (int j = 0; j < ros; j++) {
				
							ArrayList onLids=new  ArrayList();
							onLids.add("");
							_det.add(onLids);
						}
					}
		
				} else {
					// With no rows, a single placeholder title is shown with the current
					// list_score, which is the empty list created above.
					_Name.add("没有相关学生记录!");
				
					_det.add(list_score);
				}
		      
	    }else{
	    	//根据班级获取
	    	String[] parmKey = { "classCode","ty","kqDate" };
		 	  String[] parmValue = { _intent.getStringExtra("classcode"),kqtype,date};
			  Object[] parmClass = { String.class,String.class, String.class};
		      ArrayList<String[]> xml = new AndroidSoap().RpcSoapList("GetKaoqinToDay_D", parmKey,parmClass, parmValue, TimActivity.this);
		      if(xml!=null&&xml.size()>0){
		    	  String name = "";
					int count = 0;
					for (String[] strings : xml) {
						if (count == 0 || !name.equals(strings[0])) {// 遇到新学生时开始新的分组
		
							if (count != 0) {// 保存上一个学生的明细
							
								_det.add(list_score);
								list_score = new ArrayList();
							}
							// The class-wide title joins the name, card number and status taken
							// from fields 0, 1 and 3.
							_Name.add(strings[0]+"   考勤卡号："+strings[1]+"   ["+strings[3]+"]");// 标题
						}
						// 记录此条考勤明细
					if(!"无考勤".equals(strings[3])){
						list_score.add(strings[2]+"   "+strings[3]);	
					}
					
					
					  name = strings[0];
					count++;
					}
		
			_det.add(list_score);
					if (_Name.size() != _det.size()) {
						int ros = _Name.size() - _det.size();
						for (int j = 0; j < ros; j++) {
				
							ArrayList onLids=new  ArrayList();
							onLids.add("");
							_det.add(onLids);
						}
					}
		
				} else {
					_Name.add("没有相关学生记录!");
				
					_det.add(list_score);
				}
	    }
			
			// A new adapter is built on every reload, so the list reflects the freshly filled
			// static lists.
			adapter = new ExpandableAdapter(this);
			expandablelistview.setAdapter(adapter);
    }catch(Exception e){
	  e.printStackTrace();
  }
}


	 /**
	  * SHOW_DATAPICK is the message code for dateandtimeHandler. DATE_DIALOG_ID identifies the
	  * managed date dialog in showDialog, onCreateDialog and onPrepareDialog.
	  */
	 private final static int SHOW_DATAPICK = 0;  
	 private final static int DATE_DIALOG_ID = 1;  
	  
	 /**
	  * mMonth is zero-based, as in Calendar and DatePicker, and updateDateDisplay adds one when
	  * formatting.
	  */
	 private int mYear;  
	 private int mMonth;  
	 private int mDay;  
	  
	
	 /**
	  * Stores the chosen date and refreshes the display, which also reloads both the statistics
	  * and the list for the new date.
	  */
	 private DatePickerDialog.OnDateSetListener mDateSetListener =  
	            new DatePickerDialog.OnDateSetListener() {  
	            public void onDateSet(DatePicker view, int year,  
	                                  int monthOfYear, int dayOfMonth) {  
	                mYear = year;  
	                mMonth = monthOfYear;  
	                mDay = dayOfMonth;  
	                updateDateDisplay();  
	            }  
	        };  
	  
	      /**
	       * Created on the main thread, so it is bound to that thread's looper and opens the
	       * dialog there.
	       */
	      Handler dateandtimeHandler = new Handler() {  
	  
	         @Override  
	         public void handleMessage(Message msg) {  
	             switch (msg.what) {  
	             case SHOW_DATAPICK:  
	                  showDialog(DATE_DIALOG_ID);  
	                  break;  
	             }  
	         }  
	     };  
	  
	 	 //*显示时间 */  
	     private void setDateTime() {  
	         final Calendar c = Calendar.getInstance();  
	         mYear = c.get(Calendar.YEAR);  
	         mMonth = c.get(Calendar.MONTH);  
	         mDay = c.get(Calendar.DAY_OF_MONTH);  
	         updateDateDisplay();  
	       
	     }  
	     @SuppressLint("SimpleDateFormat")
		private void updateDateDisplay() {  
	         // Pads month and day to two digits: mMonth 2 and mDay 5 produce -03-05 after the
	         // year. This gives the yyyy-MM-dd text that both loaders send to the service.
	         year_mounth_day.setText(  
	                 new StringBuilder().append(mYear).append("-").//年月日 
	                 append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-").//月
	                 append((mDay < 10) ? "0" + mDay : mDay));//日 
	        // Both loaders run synchronously here, so each date change blocks the UI until the
	        // SOAP calls return.
	        getTongJiData();
	        getBlogList();
	        year_mounth_day.getText().toString();
			 	SimpleDateFormat as = new SimpleDateFormat("yyyy-MM-dd");
				as.format(new Date());
	   	   lm.get_userRole().intValue();
	     }  
	       //创建日期选择对话框
	    @Override  	
	    protected Dialog onCreateDialog(int id) {  
	        // The dialog is built only for DATE_DIALOG_ID, starting at the stored date. Any other
	        // id returns null.
	        switch (id) {  
	        case DATE_DIALOG_ID:  
	        	return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
	        }  
	        return null;  
	    }  
	      
	     @Override  
	     protected void onPrepareDialog(int id, Dialog dialog) {  
	         // Runs before every showing of the managed dialog and resets the picker to the stored
	         // date, so it matches the date last displayed.
	         switch (id) {  
	         case DATE_DIALOG_ID:  
	             ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);  
	             break;  
	         }  
	     }  
}
