/*
 * Shows one class article fetched by its id through the SOAP call "Getwenzhang", whose reply is a
 * '|'-separated string: field 2 is the title, field 3 HTML content, field 4 the date, field 5 the
 * view count, and an optional field 6 lists image URLs separated by ';' for the ViewPager.
 * getNetWork stores the id and the raw reply in static fields, and both MyPageAdapter and the edit
 * click later read them, so getNetWork must run before the adapter is built. The edit button
 * appears only when the logged-in user code equals the "usercode" extra. For example,
 * "a|b|T|<p>x</p>|d|12|u1;u2" splits into 7 fields, shows the pager and gives it 2 pages.
 */
package com.exam.classnewwork;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cy.Mytextview.AbsMyTextView;
import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.MessageSN;
import com.exam.text.mxgsataghandler.MxgsaTagHandler;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.picasso.Picasso;

public class EditClassArticles extends FragmentActivity implements View.OnClickListener, View.OnTouchListener, ViewPager.OnPageChangeListener {
	/**
	 * Read once when the activity object is created; onCreate needs it non-null because it calls
	 * get_userCode on it.
	 */
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	private AbsMyTextView tv_id_content;
	private Intent mIntent;
	static float density;
	static Point size; 
	@ViewInject(R.id.id_iv_yesimageview)
	private ViewPager viewpager;
	@ViewInject(R.id.tv_titlle)
	private TextView tv_titlle;
	@ViewInject(R.id.id_ease_common_bg)
	private LinearLayout id_ease_common_bg;
	@ViewInject(R.id.id_ll_ease_common_bg)
	private LinearLayout id_ll_ease_common_bg;
	@ViewInject(R.id.tv_id_edittext)
	private TextView tv_id_edittext;// 编辑
	/**
	 * Set from the "id" extra in getNetWork and passed on to ArticlesEditText.
	 */
	public static String id;
	/**
	 * Raw server reply, shared through a static field with MyPageAdapter and the edit click.
	 */
	public static String xml;
	private String usercode;
	private String putusercode;
	@ViewInject(R.id.tv_date_idtime)
	private TextView tv_date_idtime;
	@ViewInject(R.id.id_pager_layout)
	public LinearLayout id_pager_layout;
	@ViewInject(R.id.tv_look_idlooking)
	private TextView tv_look_idlooking;// 浏览多少次
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_editclassarticles);
		// tv_id_content has no @ViewInject annotation, so it is looked up by hand.
		tv_id_content = (AbsMyTextView) this.findViewById(R.id.tv_id_content);
		ViewUtils.inject(this);
		mIntent = getIntent();
		putusercode = mIntent.getStringExtra("usercode");
		usercode = lm.get_userCode();
		// A missing "usercode" extra gives null, and equals(null) is false, so the edit button
		// stays hidden.
		if (usercode.equals(putusercode)) {
			tv_id_edittext.setVisibility(View.VISIBLE);
		} else {
			tv_id_edittext.setVisibility(View.GONE);
		}
		getNetWork();
		this.viewpager.setPageMargin(10);
		this.viewpager.setAdapter(new MyPageAdapter(EditClassArticles.this));
		setlistener();
	}

	public void setlistener() {
		this.id_ease_common_bg.setOnClickListener(this);
		this.id_ll_ease_common_bg.setOnClickListener(this);
		this.tv_id_edittext.setOnClickListener(this);
		// Touches anywhere on the pager's wrapper are forwarded to the pager by onTouch.
		this.id_pager_layout.setOnTouchListener(this);
		this.viewpager.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ease_common_bg:
			finish();
			break;
		case R.id.id_ll_ease_common_bg:
			// 返回主界面
			if (lm.get_userRole() == 2 || lm.get_userRole() == 1) {
				Intent intent = new Intent(EditClassArticles.this, TeacherActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(EditClassArticles.this, ParentsActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.tv_id_edittext:
			// 编辑文章
			String Strxml[] = xml.split("\\|");
			// An article not loaded (deleted meanwhile, or a network error) has no title to edit.
			if (Strxml.length < 4) break;
			Intent intent = new Intent(EditClassArticles.this, ArticlesEditText.class);
			intent.putExtra("id", id);
			intent.putExtra("titlle", Strxml[2].toString());
			// The editor gets field 3 as raw HTML, not the parsed text shown on this screen.
			intent.putExtra("tv_content", Strxml[3].toString());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// 得到文章的信息
	public void getNetWork() {
		id = mIntent.getStringExtra("id");
		String[] parmKey = { "id" };
		String[] parmValue = { id };
		Object[] parmClass = { String.class };
		try {
			xml = new AndroidSoap().RpcSoapString("Getwenzhang", parmKey, parmClass, parmValue, EditClassArticles.this);
			// A null or empty reply leaves the views with their layout defaults.
			if (xml != null && xml.length() > 0) {
				String[] fields = xml.split("\\|");
				for (int i = 0; i < fields.length; i++) {
					// Six fields (indices 0 to 5) mean no image field, so the pager is hidden;
					// seven or more show it. With fewer than six, fields[5] throws and the catch
					// below takes over. Each pass of the loop writes the same values.
					if (6 >= fields.length) {
						tv_titlle.setText(fields[2].toString());
						// The HTML is parsed with MxgsaTagHandler for tags Html does not know,
						// then toString drops the spans, so only plain text reaches the view.
						tv_id_content.SetText(Html.fromHtml((fields[3].toString()), null, new MxgsaTagHandler(EditClassArticles.this)).toString());
						tv_date_idtime.setText(fields[4].toString());
						tv_look_idlooking.setText("浏览" + fields[5].toString() + "次");
						id_pager_layout.setVisibility(View.GONE);
					} else {
						tv_titlle.setText(fields[2].toString());
						tv_id_content.SetText(Html.fromHtml((fields[3].toString()), null, new MxgsaTagHandler(EditClassArticles.this)).toString());
						tv_date_idtime.setText(fields[4].toString());
						tv_look_idlooking.setText("浏览" + fields[5].toString() + "次");
						id_pager_layout.setVisibility(View.VISIBLE);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pages one ImageView per URL from field 6 of the static reply, and toggles the outer
	 * id_pager_layout.
	 */
	class MyPageAdapter extends PagerAdapter {
		private Activity mActivity;
		String[] fields;
		String imageField;
		String[] imageUrls;

		public MyPageAdapter(Activity activity) {
			this.mActivity = activity;
			// Needs xml to be non-null, so it depends on getNetWork having stored a reply.
			this.fields = xml.split("\\|");
			if (6 >= fields.length) {
				id_pager_layout.setVisibility(View.GONE);
			} else {
				imageField = fields[6].toString();
				// "u1;u2" gives two URLs; split drops trailing empty strings, so "u1;" gives one.
				imageUrls = imageField.split("\\;");
				id_pager_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public int getCount() {
			// An empty field 6 still splits into one empty string, so the imageField length check
			// is what makes the count 0.
			return null != imageUrls && imageField.length() != 0 ? imageUrls.length : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageview = new ImageView(mActivity);
			// An empty entry such as the middle of "u1;;u2" adds no view and hides the whole pager
			// layout, but an ImageView is still returned.
			if (imageUrls[position].length() != 0) {
				// Picasso loads the image asynchronously and fills the view when it arrives.
				Picasso.with(mActivity).load(imageUrls[position]).into(imageview);
				container.addView(imageview);
				id_pager_layout.setVisibility(View.VISIBLE);
			} else {
				id_pager_layout.setVisibility(View.GONE);
			}
			return imageview;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((ImageView) object);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The pager's own result is returned, so the wrapper consumes exactly what the pager
		// consumes.
		return viewpager.dispatchTouchEvent(event);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// Redraws the wrapper layout on every scroll callback.
		if (id_pager_layout != null) {
			id_pager_layout.invalidate();
		}
	}

	@Override
	public void onPageSelected(int arg0) {
	}
}
