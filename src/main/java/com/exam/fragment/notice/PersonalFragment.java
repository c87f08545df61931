/*
 * Loads the school's teacher list through a SOAP call on a background thread and shows it in a
 * list. Lets the user select teachers and returns the selection to the host activity. onCreateView
 * starts both the request and a 10-second one-shot timer, and both report to one handler on the
 * main looper: SUCCESS fills the adapter, TIME_OUT shows a toast, and any other code only closes
 * the dialog. Selection state lives in GrounpAdapter's static map and static checkNum. The
 * select-all, invert and clear buttons edit that state, and the confirm button reads it back
 * through getChecked. Typing in the search box filters the adapter.
 */
package com.exam.fragment.notice;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.exam.adapter.GrounpAdapter;
import com.exam.cloudeducation.R;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.MessageSN;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 选择学校教师
 * */
public class PersonalFragment extends Fragment implements OnClickListener,
		TextWatcher{
	private ListView mListView;
	private TextView personal_choses_enter;
	private GrounpAdapter adapter;
	
	private RelativeLayout choses_all,serson;
	private Button cb_all, cb_canle,id_bt_canel;
	private ImageView iv_sercon;
	private EditText ed_sercon;
	private TextView tv_canel;
	private ImageButton iv_backspace;
	/** 软键盘 **/
	private InputMethodManager inputMethodManager;
	/**正在加载提示框**/
	private ProgressDialog dialog;
	
	/**
	 * Rows from the server; it starts empty, so the selection buttons loop zero times until the
	 * first SUCCESS replaces it.
	 */
	private ArrayList<String[]> blogList= new ArrayList<String[]>();
	
	/**
	 * Read once when the fragment object is built; only its school code is used, as the request
	 * parameter.
	 */
	private LoginInfoModelEntity lm=MessageSN.getLoginInfo();
	
	public int MaxDateNum=0;
	public int lastVisibleIndex;
	public Thread thread;
	
	// 判断网络访问超时条件(10秒)
	public static final int TIME_LIMIT= 10*1000;
	/**
	 * Message codes for the handler; the worker also sends 2 for an empty result, which falls to
	 * the default branch.
	 */
	public static final int SUCCESS=1;
	public static final int TIME_OUT =0;
	public Timer timer;
	
	/**
	 * The request is started before the views are looked up. Its result is posted to the main
	 * looper, and this method also runs there, so mListView is assigned before the handler can
	 * process the message.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_personal, container,false);
		inputMethodManager=(InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
		/**加载网络数据*/
		personal(syncOperateDataHandler);
		/**请求超时*/
		setTimeOut();
		mListView=(ListView) view.findViewById(R.id.personal_listview);
		personal_choses_enter=(TextView) view.findViewById(R.id.personal_choses_enter);
		
		// 包含选择所有按钮和发送按钮
		choses_all = (RelativeLayout) view.findViewById(R.id.id_choses);
		// 关键字搜索
		serson = (RelativeLayout) view.findViewById(R.id.id_serconch);
		
		// The search widgets are looked up inside serson and the selection buttons inside
		// choses_all; onClick shows one of these two bars at a time.
		tv_canel = (TextView) serson.findViewById(R.id.tv_canel);
		iv_backspace = (ImageButton) serson.findViewById(R.id.iv_backspace);
		ed_sercon = (EditText) serson.findViewById(R.id.ed_sercon);

		iv_sercon = (ImageView) choses_all.findViewById(R.id.iv_sercon);
		cb_all = (Button) choses_all.findViewById(R.id.id_all);
		cb_canle = (Button) choses_all.findViewById(R.id.id_noall);
		id_bt_canel = (Button) choses_all.findViewById(R.id.id_bt_canel);
		setLisenter();
		return view;
    }
	//点击事件
	public void setLisenter() {
		personal_choses_enter.setOnClickListener(this);
		
		tv_canel.setOnClickListener(this);
		iv_sercon.setOnClickListener(this);
		cb_all.setOnClickListener(this);
		cb_canle.setOnClickListener(this);
		id_bt_canel.setOnClickListener(this);
		iv_backspace.setOnClickListener(this);
		ed_sercon.addTextChangedListener(this);
	}
	/**
	 * 加载网络请求数据
	 * @param handler
	 */
	public void personal(final Handler handler){
		// A new dialog is created on each call, and the field keeps only the latest one for the
		// handler to dismiss.
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("\u6570\u636e\u5904\u7406\u4e2d\uff0c\u8bf7\u7a0d\u5019...");
		dialog.show();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Gives the worker thread its own Looper; loop() is never called on it.
				Looper.prepare();
					try {
						// The key, class and value arrays are parallel: index 0 of each describes
						// the same single parameter.
						String[] parmKey={"SchoolCode"};
						String[] parmValue={lm.get_schoolCode()};
						Object[] parmClass={String.class};
						ArrayList<String[]>xml=
								new AndroidSoap().RpcSoapList("GetTeacherInfoListYXT", parmKey, parmClass, parmValue,getActivity());
						// An empty list is sent as 2, which the default case takes: the timer is
						// cancelled and the dialog closed without a toast. Exceptions are dropped
						// here, so after a failure only the timer reports.
						if (xml.size() == 0) {
							Message msg=syncOperateDataHandler.obtainMessage();
							msg.obj=xml;
							msg.what=2;
							syncOperateDataHandler.sendMessage(msg);
						} else {
							Message msg=syncOperateDataHandler.obtainMessage();
							msg.obj=xml;
							msg.what=SUCCESS;
							syncOperateDataHandler.sendMessage(msg);
						}
						
					} catch (Exception e) {
					    
					}
			}
		}).start();
	}
	/**
	 * Bound to the main looper, so list and dialog updates run on the UI thread even though the
	 * worker thread and the timer thread post to it.
	 */
	private final Handler syncOperateDataHandler=new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
				case SUCCESS:
						/**停止请求*/
						timer.cancel();
						/**停止等待*/
						dialog.dismiss();
						/**处理返回数据*/
						blogList=(ArrayList<String[]>)msg.obj;
						
						adapter = new GrounpAdapter(getActivity(),blogList,2,getActivity());
						mListView.setAdapter(adapter);
						super.handleMessage(msg);
					
					break;
				// The timer is not cancelled here because a one-shot Timer task has already run
				// when this message arrives.
				case TIME_OUT:
						dialog.dismiss();
						Toast.makeText(getActivity(), "\u63d0\u793a\uff1a\u7f51\u7edc\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01",
								Toast.LENGTH_SHORT).show();
						break;
				default:
						/**停止请求*/
						timer.cancel();
						/**停止等待*/
						dialog.dismiss();
						break;
				}
			}
		};
	
		/** 创建请求超时处理 **/
		private void setTimeOut() {
			// The scheduled task runs once, on the Timer's own thread, after TIME_LIMIT
			// milliseconds. It is cancelled by a SUCCESS or empty result and in onDestroyView.
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message timeOutMsg = new Message();
					timeOutMsg.what = TIME_OUT;
					syncOperateDataHandler.sendMessage(timeOutMsg);
				}
			}, TIME_LIMIT);
		}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (timer != null)
			timer.cancel();
	}

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only swaps the bars back; the search text is left as it is, so any active filter stays
		// applied.
		case R.id.tv_canel:
			
			serson.setVisibility(View.GONE);
			choses_all.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_backspace:
			// Clearing the text fires onTextChanged with an empty string, which resets the filter
			// and hides this button.
			ed_sercon.getText().clear();
			hideSoftKeyboard();// 隐藏键盘
			break;
		case R.id.iv_sercon:
			
			choses_all.setVisibility(View.GONE);
			serson.setVisibility(View.VISIBLE);
			break;
		// Example: with 5 rows, keys 0 to 4 are set to true and checkNum becomes 5, whatever it
		// was before.
		case R.id.id_all:
									/**全选*/
									
									for (int i = 0; i < blogList.size(); i++) {
										GrounpAdapter.getIsSelected().put(i,true);
									}
									GrounpAdapter.checkNum = blogList.size();
									/**刷新适配器*/
									dataChanged();
									break;
		// Example: with states true, false, false and checkNum 1, the loop gives false, true,
		// true, and checkNum becomes 2.
		case R.id.id_noall:											
									/**反选*/
									for (int i = 0; i < blogList.size(); i++) {
										// 如果原来是选中的
										if (GrounpAdapter.getIsSelected().get(i)){
											GrounpAdapter.getIsSelected().put(i,false);
											GrounpAdapter.checkNum--;
										}else{
											GrounpAdapter.getIsSelected().put(i,true);
											GrounpAdapter.checkNum++;
										}
									}
									dataChanged();
									break;
		case R.id.id_bt_canel:										
									/**点击取消按钮,取消所有选择*/
									for (int i = 0; i < blogList.size(); i++) {
									// Only selected rows are changed, so each decrement of
									// checkNum matches one row that was true.
									if (GrounpAdapter.getIsSelected().get(i)) {
										
										GrounpAdapter.getIsSelected().put(i, false);
										GrounpAdapter.checkNum--;
									}
									}
									dataChanged();
									break;
		// Rows come from getChecked as arrays of code at index 0 and name at index 1. Example:
		// rows {"c1","a"} and {"c2","b"} give strName "a;b;" and strCode "c1;c2;", with a trailing
		// semicolon after each entry.
		case R.id.personal_choses_enter:  
										String strName = "";
										String strCode = "";
										ArrayList<String[]> st=GrounpAdapter.getChecked();
										if(st.size()==0){
											//判断如果选中的数量为0则提示客户重新选择发送数据！
											 Toast.makeText(getActivity(), "\u8bf7\u9009\u62e9\u60a8\u8981\u53d1\u9001\u7684\u6559\u5e08!", Toast.LENGTH_SHORT).show();
										}else{
											for (int i = 0; i <st.size() ; i++) {
												strName += st.get(i)[1].toString()+ ";";
												strCode += st.get(i)[0].toString()+ ";";
										}
										
										Intent i = new Intent();
										Bundle b = new Bundle();
										b.putString("strName", strName);// 老师名称
										b.putString("strCode", strCode);// 老师id号
										b.putSerializable("arrayList",st);
										i.putExtras(b);
										// The result code 1 and the extras reach the activity that
										// started this one once finish completes.
										getActivity().setResult(1, i);
										getActivity().finish();
										}
										break;
	 	}
	}
    
    /**
	 * 全选刷新数据
	 */
	public void dataChanged() {
		// 通知listView刷新
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
	/** 隐藏软键盘 **/
	public void hideSoftKeyboard() {
		// Hides the keyboard only when the window's soft input mode is not STATE_HIDDEN and some
		// view holds focus, because the focused view supplies the window token.
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getActivity().getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getActivity()
						.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏键盘
		}
	}
	/**
	 * 按输入的关键字过滤列表内容
	 * 
	 * @param str
	 */
	public void filter(CharSequence str) {
		// Does nothing before the first SUCCESS creates the adapter.
		if (adapter != null)
			adapter.getFilter().filter(str);
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on every change of the search text, so the list is refiltered per keystroke.
		filter(s);
		if (s.length() > 0) {
			iv_backspace.setVisibility(View.VISIBLE);
		} else {
			iv_backspace.setVisibility(View.GONE);
		}
	}

	
}
