/*
 * Pages through full-size photos whose relative paths arrive in the imagePath intent extra,
 * downloading each one as its page is created. The current page index, the path list and the
 * adapter are static so that PhotoDialogManager can read the index and update the list after a
 * delete. Tapping a photo opens the PhotoDialogManager popup, but only when the logged-in user's
 * code equals the uploader code passed in the usercode extra.
 */
package com.exam.classnewwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.exam.cloudeducation.R;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.MessageSN;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

public class PhotoShowViewPagerActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener {
	private ViewPager mViewPager;
	public static ArrayList<String> mImagePath;
	private Intent mIntent; // 用于从接收传递过来的数据
	/**
	 * Starts at the position extra (0 if absent) and then follows onPageSelected; deletes use it
	 * as the index into both photo lists.
	 */
	public static int position;
	public static String photoid;
	public static ImageBrowseAdapter imageAdapter;
	private String usercode;
	private String Xmusercode;
	private PhotoDialogManager mPhotoDialogManager;
	private String mUrl = "http://www.photoserver.example/";
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photoshow);
		// 初始化PhotoDialogManager
		mPhotoDialogManager = new PhotoDialogManager(this);
		mIntent = getIntent();
		position = mIntent.getIntExtra("position", 0);
		// 获取照片的唯一标识
		photoid =mIntent.getStringExtra("Photoid");
		//上传此照片的用户编码
		Xmusercode = mIntent.getStringExtra("usercode");
		mViewPager = (ViewPager) findViewById(R.id.id_photoviewpager); 
		mImagePath = mIntent.getStringArrayListExtra("imagePath");
		imageAdapter = new ImageBrowseAdapter(this, mImagePath);
		mViewPager.setAdapter(imageAdapter);
		mViewPager.setOnPageChangeListener(this);
		// 设置默认开始位置
		mViewPager.setCurrentItem(position);

	}

	class ImageBrowseAdapter extends PagerAdapter {
		private Context mContext;
		private ArrayList<String> mImagePath;

		public ImageBrowseAdapter(Context context, ArrayList<String> urls) {
			mContext = context;
			mImagePath = urls;
			// The urls argument is overwritten by a fresh read of the intent extra, so the adapter
			// always pages over the extra's list.
			mImagePath = mIntent.getStringArrayListExtra("imagePath");
			Xmusercode = mIntent.getStringExtra("usercode");
		}

		@Override
		public int getCount() {
			return mImagePath.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager discard and recreate every page on
			// notifyDataSetChanged, which is how a deleted photo disappears.
			return POSITION_NONE; // 当有一个界面数据改变是，需要使用这个方法，这个方法的返回值告诉Android App的界面已经变了，应该刷新。
		}
		public Bitmap bm;

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			ImageView imageview = new ImageView(mContext);
			// The download runs synchronously before the view is added; if it fails, bm is null
			// and the page stays blank.
			bm = getBitmap(mUrl + mImagePath.get(position));
			imageview.setImageBitmap(bm);
			container.addView(imageview);
			usercode = lm.get_userCode();
			//点击相册内容显示小弹框进行操作
			imageview.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					//判断登录的用户编码和上传本照片用户编码是否相同
					if (usercode.equals(Xmusercode)) {
					mPhotoDialogManager.PhostoShowPager(container,(Activity)mContext,position);
					} else {
						return;
					}
				}
			});
			return imageview;
		}

	}

	/**
	 * Reads the whole response into memory in 2 KB chunks and then decodes it. Returns null when
	 * the download throws IOException or the bytes are not a decodable image.
	 */
	public Bitmap getBitmap(String url) {
		final int IO_BUFFER_SIZE = 2 * 1024;
		Bitmap bm = null;
		try {
			// 建立连接
			URL myFileUrl = new URL(url);
			InputStream in = new BufferedInputStream(myFileUrl.openStream(),
					IO_BUFFER_SIZE);

			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			final BufferedOutputStream out = new BufferedOutputStream(
					dataStream, IO_BUFFER_SIZE);
			copy(in, out);
			out.flush();

			final byte[] data = dataStream.toByteArray();
			bm = BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bm;
	}

	private static void copy(InputStream in, OutputStream out)
			throws IOException {
		byte[] b = new byte[2 * 1024];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mPhotoDialogManager.nPopupWindow !=null){
		mPhotoDialogManager.nPopupWindow.dismiss();	
		}	
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the static index in step with the visible page, so a later delete targets that
		// page.
		PhotoShowViewPagerActivity.position = position;
	}

}
