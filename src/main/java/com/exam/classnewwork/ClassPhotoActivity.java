/*
 * Shows the photos of one album in a grid, titled with the album name. onCreate reads the id, name
 * and user code extras, starts a background GetPhoto SOAP call with the id and arms a 10 s timer.
 * Both report to a main-thread handler that fills the grid or shows a timeout toast. Tapping a
 * photo opens PhotoShowViewPagerActivity with every photo's path, the tapped position and the user
 * code.
 */
package com.exam.classnewwork;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.exam.adapter.ClassPhotoDetailsAdapter;
import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.MessageSN;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ClassPhotoActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.tv_titlle)
	private TextView tv_titlle;

	@ViewInject(R.id.id_ease_common_bg)
	private LinearLayout id_ease_common_bg;

	@ViewInject(R.id.id_ll_ease_common_bg)
	private LinearLayout id_ll_ease_common_bg;

	@ViewInject(R.id.photo_gridview)
	private GridView photo_gridview;

	/**
	 * Static list behind the grid; onCreate clears it so photos from an earlier album are not
	 * shown alongside the new one.
	 */
	public static List<String[]> xmlPhoto = new ArrayList<String[]>();
	/**
	 * Holds the raw reply of the last GetPhoto call; the handler copies it into xmlPhoto on
	 * success.
	 */
	public static List<String[]> deatlisPhoto = new ArrayList<String[]>();
	public static ClassPhotoDetailsAdapter adapter;

	private String id;
	private String photoname;
	private String usercode;
	private Intent _intent;
	private Timer timer;
	public static final int TIME_OUT = 0;
	public static final int SUCCESS = 1;
	public static final int TIME_LIMIT = 10000;
	private LoginInfoModelEntity lm=MessageSN.getLoginInfo();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_classphotoactivity);
		xmlPhoto.clear();
		ViewUtils.inject(this);
		photo_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		_intent = getIntent();
		id = _intent.getStringExtra("id");
		photoname = _intent.getStringExtra("photoname");
		usercode = _intent.getStringExtra("usercode");
		setlistener();
		// The request uses the id extra read above, so the extras must be loaded before this call.
		getPhotoDetails(mHandler);
		setTimeOut();
		tv_titlle.setText(photoname);
	}

	public void setlistener() {
		id_ease_common_bg.setOnClickListener(this);
		photo_gridview.setOnItemClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
	}

	public void getPhotoDetails(Handler handler) {// 获取班级图片
		new Thread(new Runnable() {
			public void run() {
				Looper.getMainLooper();
				try {
					
						String [] parmKeys = { "id" }; //设置键
						String [] objs = { id };	//设置值
						 Object[] parmClasss = {String.class};//设置类型
						 deatlisPhoto=new AndroidSoap().RpcSoapList("GetPhoto", parmKeys, parmClasss,objs,ClassPhotoActivity.this);

					// An empty reply is posted as TIME_OUT, so it shows the same toast as a real
					// timeout and the grid gets no adapter.
					if (deatlisPhoto.size() == 0) {
						Message message = new Message();
						message.obj = deatlisPhoto;
						message.what = TIME_OUT;
						mHandler.sendMessage(message);
					} else {

						Message message = new Message();
						message.obj = deatlisPhoto;
						message.what = SUCCESS;
						mHandler.sendMessage(message);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@SuppressWarnings("unchecked")
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIME_OUT:
				Thread.interrupted();
				Toast.makeText(ClassPhotoActivity.this, "提示：网络超时，请稍后再试！", Toast.LENGTH_LONG)
						.show();
				break;
			case SUCCESS:
				Thread.interrupted();
				// Stops the pending timeout so the toast does not follow a successful load.
				timer.cancel();
				xmlPhoto.addAll((ArrayList<String[]>) msg.obj);
				adapter = new ClassPhotoDetailsAdapter(
						ClassPhotoActivity.this, xmlPhoto);
				photo_gridview.setAdapter(adapter);
				break;
			default:
				Thread.interrupted();
				timer.cancel();
				break;
			}
		}
	};

	private void setTimeOut() {
		timer = new Timer();
		// Runs once after TIME_LIMIT (10000 ms) unless the handler cancels it first.
		timer.schedule(new TimerTask() {
			public void run() {
				Message timeOutMsg = new Message();
				timeOutMsg.what = TIME_OUT;
				mHandler.sendMessage(timeOutMsg);
			}
		}, TIME_LIMIT);
	}

	// 点击事件监听

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.id_ease_common_bg:

			finish();
			break;
		case R.id.id_ll_ease_common_bg:

			// Roles 1 and 2 return to the teacher home and other roles to the parents home; this
			// screen closes either way.
			if (lm.get_userRole()==2||lm.get_userRole()==1) {	
				 Intent intent = new Intent(this, TeacherActivity.class);
					startActivity(intent);
					finish();
				break;
			} else {

				Intent intent1 = new Intent(this, ParentsActivity.class);
				startActivity(intent1);
				finish();
				break;
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// 1.将Image数据传过去,这里图片源很多需要传递一一定的格式
		ArrayList<String> mListString = new ArrayList<String>();
		Intent intent = new Intent(this, PhotoShowViewPagerActivity.class);
		// Element 3 of each row is collected as the image path, in grid order, so the viewer's
		// position index matches the tapped cell.
		for (int i = 0; i < xmlPhoto.size(); i++) {
			mListString.add(xmlPhoto.get(i)[3]);
		}
		intent.putExtra("position", position);
		intent.putExtra("usercode", usercode);
		// Element 0 of the tapped row is sent as the photo id. For example, tapping the third cell
		// sends position 2 and xmlPhoto.get(2)[0].
		intent.putExtra("Photoid", xmlPhoto.get(position)[0]);
		intent.putStringArrayListExtra("imagePath", mListString);
		// 2.启动Activity
		startActivity(intent);
	}

}
