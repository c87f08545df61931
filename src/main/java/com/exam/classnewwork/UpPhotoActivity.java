/*
 * Screen where a user picks a class and an album column, names a photo, chooses an image, and
 * records the upload through the SOAP method "Creatphoto". onCreate binds the views, sets up the
 * FTP singleton and loads the class list from the login info. onClick copies the three text fields
 * into static strings on every click. The finish button checks them and then calls sendUpPhoto,
 * whose worker thread reports the reply to mHandler on the main looper. onActivityResult turns a
 * cropped file (request 100) or a gallery pick (request 200) into a scaled preview and keeps the
 * bitmap in a static field that the upload check reads.
 */
package com.exam.classnewwork;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.exam.activityCollector.MyPopupWindow;
import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.MessageSN;
import com.exam.other.AnimtionFragment;
import com.exam.other.ClipActivity;
import com.exam.other.DragListUtil;
import com.exam.other.ImageTools;
import com.exam.serveric.ftp.FTPUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UpPhotoActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.id_ease_common_bg) private LinearLayout id_ease_common_bg;
	@ViewInject(R.id.id_ll_ease_common_bg) private LinearLayout id_ll_ease_common_bg;
	@ViewInject(R.id.iv_xialaanniu) private ImageView iv_xialaanniu;
	@ViewInject(R.id.iv_columinidxialaanniu) public static ImageView iv_columinidxialaanniu;
	@ViewInject(R.id.re_upphotoname) private RelativeLayout re_upphotoname;
	@ViewInject(R.id.re_uppic) private RelativeLayout re_uppic;
	@ViewInject(R.id.tv_belongclassname) private TextView tv_belongclassname;
	@ViewInject(R.id.tv_columinid) private TextView tv_columinid;
	@ViewInject(R.id.tv_titllecontent) public static EditText tv_titllecontent;
	@ViewInject(R.id.id_tv_end) private TextView id_tv_end;
	@ViewInject(R.id.id_iv_addimageview) private ImageView id_iv_addimageview;
	@ViewInject(R.id.iv_pic) private ImageView iv_pic;
	
	private MyButton ib_up;
	private Dialog dialog;
	private Timer timer;
	/**
	 * Delay in milliseconds before a network-error reply is passed to the handler.
	 */
	public static final int TIME_LIMIT = 10000;
	public static final int TIME_OUT = 0;
	public static final int SUCCESS = 1;
	
	/**
	 * Read once, when the class is first loaded, and shared by every instance of this screen.
	 */
	public static LoginInfoModelEntity lm=MessageSN.getLoginInfo();;
	public static FTPUtils ftpUtils;
	/**存放班级列表**/
	public static List<String[]> classList;
	public static List<String[]> photolanmuList;
	public static String belongclass;
	public static String photoname;
	public static String PicName;
	public static String clounmID;
	public static String classListPhotolanmuID;
	public static String classcode;
	
	/**
	 * Static, so it outlives a single activity instance. The upload button refuses to send while
	 * it is null.
	 */
	private static Bitmap btimap;
	/**
	 * Divisor applied to both width and height when a preview is made.
	 */
	public static final int SCALE = 5;
	private InputMethodManager manager;
	
	private MyPopupWindow myPopupWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//去掉标题栏
		setContentView(R.layout.activity_upphoto);
		// permitAll lifts every thread-policy check, so disk or network work done on the main
		// thread is not flagged.
		if(Build.VERSION.SDK_INT>9){
		      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		      StrictMode.setThreadPolicy(policy);
		    }
		// Must run after setContentView, because the @ViewInject fields, the two static ones
		// included, must be filled before setlistener uses them.
		ViewUtils.inject(this); 
		manager=((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)); 
		InitFTPServerSetting();
		myPopupWindow=new MyPopupWindow(this);
		// Rows from the login info that feed the class drop-down.
		classList = lm.get_ClassList();
		ib_up=new MyButton(this);
		setlistener();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch on a part of the screen that no child view handles hides the soft keyboard, but
		// only when a focused view still has a window token.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {  
		  if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) { 
		   manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
		  } 
		 } 
		 return super.onTouchEvent(event);
	}

	/**
	 * 初始化FTP服务器参数
	 */
	public void InitFTPServerSetting(){
		ftpUtils=FTPUtils.getInstance();
		// Configures the shared FTPUtils instance with the host and port it holds itself.
		ftpUtils.initFTPSetting(FTPUtils.host, FTPUtils.port, "FtpUser", "FTP_PASSWORD");
	}
	public void setlistener(){
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		iv_xialaanniu.setOnClickListener(this);
		id_tv_end.setOnClickListener(this);
		id_iv_addimageview.setOnClickListener(this);
		iv_columinidxialaanniu.setOnClickListener(this);
	}
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {
		// These are read before the switch on every click, so the static strings always hold the
		// latest text when an upload starts.
		belongclass=tv_belongclassname.getText().toString();
		photoname=tv_columinid.getText().toString();
		PicName=tv_titllecontent.getText().toString().trim();
		switch (v.getId()) {
		case R.id.id_ease_common_bg:
			finish();
			break;
		case R.id.id_ll_ease_common_bg:				
			// Roles 1 and 2 return to the teacher home and every other role to the parents home;
			// both paths close this screen.
			if(lm.get_userRole()==2||lm.get_userRole()==1){
				Intent intent=new Intent(this, TeacherActivity.class);
				startActivity(intent);
			    finish();
			}else{
				Intent intent=new Intent(this, ParentsActivity.class);
				startActivity(intent);
			    finish();
			}
			break;
		case R.id.id_tv_end:
			// Checks run in order: all three text fields, then a chosen image, then the MyButton
			// state. Only when all three pass does the upload begin.
			if(TextUtils.isEmpty(belongclass)||TextUtils.isEmpty(photoname)||TextUtils.isEmpty(PicName)){
				Toast.makeText(this, "请将所属班级、相册栏目和照片名填写完整!", Toast.LENGTH_LONG).show();
				return ;
			}
			if(btimap==null){
				Toast.makeText(this, "请添加您要上传的照片!", Toast.LENGTH_LONG).show();
				return ;
			}
					if(MyButton.checkPress(MyButton.STATE_NOMAL)){
				      sendUpPhoto(mHandler);
					}else{
						Toast.makeText(this, "请先点击上传!", Toast.LENGTH_LONG).show();
					}
			break;
		case R.id.iv_xialaanniu:
			DragListUtil.dragClassUpClassList(this,tv_belongclassname,tv_belongclassname,getclasslist());
			break;
		case R.id.iv_columinidxialaanniu:
			// Passes the static photolanmuList as it stands, which is null until something assigns
			// it.
			DragListUtil.dragClassPhotolanmu(this,tv_columinid,tv_columinid,getlanmuListPhoto());
			break;
		case R.id.id_iv_addimageview:			
			myPopupWindow.showPopupWindow(); 
			break;
		}
		
	}
	/**
	 * 向子线程中发送请求
	 * @param handler
	 */
	private void sendUpPhoto(final Handler handler){	
		// Shown before the worker starts; only mHandler cancels it, and only for the reply texts
		// it recognises.
		dialog=AnimtionFragment.createLoadingDialog(this, "正在上传照片,请稍后...");
		dialog.show();
		new Thread(new Runnable() {		
			@Override
			public void run() {
		    	Looper.getMainLooper();
				try {
					// The worker pauses 2 s before calling the service. An interrupt during this
					// pause skips the call entirely, so no message is sent.
					Thread.sleep(2000);
					AndroidSoap androidSoap=new AndroidSoap();
		           	String[] parmKey=new String[]{"columinid","photoname","photourl"};
				    // For example, if FTPUtils.time were 1234, photourl would be "1234.jpg";
				    // clounmID and PicName come from the static fields.
				    String[] parmValue=new String[]{clounmID,PicName,FTPUtils.time+".jpg"};
				    Object[] parmClass=new Object[]{String.class,String.class,String.class};
				    final String mUp = androidSoap.RpcSoapString("Creatphoto",parmKey,parmClass,parmValue,UpPhotoActivity.this);
				    // For these two error replies a Timer posts the text after TIME_LIMIT (10 000
				    // ms) with what set to TIME_OUT. Any other reply goes straight to the handler.
				    if("网络连接异常".equals(mUp)){
				    	timer=new Timer();
				    	timer.schedule(new TimerTask() {					
							@Override
							public void run() {						 
								Message timeOutMsg = new Message();
								timeOutMsg.obj=mUp;
								timeOutMsg.what = TIME_OUT;
								mHandler.sendMessage(timeOutMsg);								
							}
						}, TIME_LIMIT);
				    }else if("网络链接异常,请稍后再试!".equals(mUp)){
				    	timer=new Timer();
				    	timer.schedule(new TimerTask() {					
							@Override
							public void run() {						 
								Message timeOutMsg = new Message();
								timeOutMsg.obj=mUp;
								timeOutMsg.what = TIME_OUT;
								mHandler.sendMessage(timeOutMsg);								
							}
						}, TIME_LIMIT);
				    }else{
				    	// obtainMessage takes a message from the pool. Its what value stays 0, and
				    	// the handler ignores what anyway, branching only on the text.
				    	Message msg = mHandler.obtainMessage();
				    	msg.obj=mUp;
					    mHandler.sendMessage(msg);
				    }
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	  /**
	   * Bound to the main looper, so the dialog and Toast calls run on the UI thread. A reply
	   * starting with "100" counts as success and one starting with "101" as failure. Two exact
	   * error texts are also matched. Any other text leaves the loading dialog showing.
	   */
	  private Handler mHandler = new Handler(Looper.getMainLooper() ) {
	        @Override
	        public void handleMessage(Message msg) {
	            String message = (String) msg.obj;
	            if (message.startsWith("100")) {
	            	dialog.cancel();
	            	Toast.makeText(UpPhotoActivity.this, "照片上传成功!",Toast.LENGTH_LONG).show();
	            }else if(message.startsWith("101")){
	    	        dialog.cancel();
	    	        Toast.makeText(UpPhotoActivity.this, "上传失败,请检查您的网络!",Toast.LENGTH_LONG).show();
	    		}else if("网络链接异常,请稍后再试!".equals(message)){
	    			dialog.cancel();
	    	         Toast.makeText(UpPhotoActivity.this, "网络链接异常,请稍后再试!",Toast.LENGTH_LONG).show();		    		
				}else if("网络链接异常!".equals(message)){
				dialog.cancel();
				   Toast.makeText(UpPhotoActivity.this, "网络链接异常!",Toast.LENGTH_LONG).show();
			   }else{
	                super.handleMessage(msg);
	            }
	        }
	    };
	
	/**
	 * 获取班级列表集合
	 * @return
	 */
	private List<String[]> getclasslist(){
		return classList;		
	}
	/**
	 * 获取栏目列表集合
	 * @return
	 */
	private List<String[]> getlanmuListPhoto(){
		return photolanmuList;		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//当请求码什么的和开启时候验证是一直的，那么就可以拿到返回的数据
		if(requestCode==100 && resultCode==Activity.RESULT_OK&& ClipActivity.mPhotoFile!=null && ClipActivity.mPhotoFile.exists()){
			//--------------------------显示图片-----------
			BitmapFactory.Options bitmapOptions=new BitmapFactory.Options();
			// Decodes at 1/8 of each dimension; for example, 4000×3000 becomes 500×375, and
			// zoomBitmap is then asked for 500/5 × 375/5 = 100×75.
			bitmapOptions.inSampleSize=8;
		    btimap=BitmapFactory.decodeFile(ClipActivity.mPhotoFile.getPath(), bitmapOptions);
		    Bitmap newBitmap=ImageTools.zoomBitmap(btimap, btimap.getWidth()/SCALE, btimap.getHeight()/SCALE);
		    // The decoded bitmap is recycled once the scaled copy exists. Only the copy goes to
		    // ClipActivity and the preview.
		    btimap.recycle();
		    ClipActivity.setsendPhotoPicToView(newBitmap);
		    iv_pic.setImageBitmap(newBitmap);
		    // The image and name rows are revealed only after a preview is set.
		    re_uppic.setVisibility(View.VISIBLE);
		    re_upphotoname.setVisibility(View.VISIBLE);
		}
		
		// Request 200 is the gallery pick; a null data intent is skipped.
		if(requestCode==200 && resultCode==Activity.RESULT_OK && data!=null){
			ContentResolver resolver = getContentResolver();
			//照片的原始资源地址
			Uri originalUri = data.getData(); 
			try {
				// Loads the image at full size. A missing or unreadable image is caught and
				// printed, and nothing is shown.
				btimap = MediaStore.Images.Media.getBitmap(resolver, originalUri);
			if(btimap!=null){
				//为防止原始图片过大导致内存溢出，这里先缩小原图显示，然后释放原始Bitmap占用的内存
				Bitmap newBitmap=ImageTools.zoomBitmap(btimap, btimap.getWidth()/SCALE, btimap.getHeight()/SCALE);
				//释放原始图片占用的内存
				btimap.recycle();
				ClipActivity.setsendPhotoPicToView(newBitmap);
		        iv_pic.setImageBitmap(newBitmap);
		        re_uppic.setVisibility(View.VISIBLE);
		        re_upphotoname.setVisibility(View.VISIBLE);
			}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	// 销毁Bitmap图像
	@Override
	protected void onDestroy() {
		// Frees the static bitmap so it does not outlive this screen.
		this.destoryImage();
		super.onDestroy();
	}
	
	/**
	 * Static, so it can be called without an instance. The null check and the reset make repeated
	 * calls harmless.
	 */
	public static void destoryImage() {
		if (btimap != null) {
			btimap.recycle();
			btimap = null;
		}
	}

}
