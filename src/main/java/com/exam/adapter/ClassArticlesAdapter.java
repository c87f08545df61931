/*
 * Shows one article per row and lets the logged-in user delete articles whose author code matches
 * their own. Confirming a delete shows a loading dialog stored in ClassArticles.dialog, starts a
 * background SOAP call, and at once removes the row from ClassArticles.dataclassarticles and
 * refreshes ClassArticles.adapter. The server's reply string comes back through a Handler on the
 * main looper, which closes that dialog and shows a toast. The adapter, ClassArticles and the
 * worker thread share that dialog and the timer field in ClassArticles.
 */
package com.exam.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.exam.classnewwork.ClassArticles;
import com.exam.classnewwork.PhotoDialogManager;
import com.exam.cloudeducation.R;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.MessageSN;
import com.exam.other.AnimtionFragment;
import com.exam.other.CircleTransform;
import com.exam.text.mxgsataghandler.MxgsaTagHandler;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 文章Adapter
 * 
 */
public class ClassArticlesAdapter extends BaseAdapter {
	/**
	 * Each array is one article: index 0 is the id sent to the server, 1 the author's user code, 2
	 * the name, 3 the avatar path, 5 the style text, 6 the HTML content, 7 the date and 8 the view
	 * count.
	 */
	private List<String[]> mDate;
	/**
	 * Read once when the adapter is built; its user code decides which rows show the delete
	 * button.
	 */
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	private Activity activity;
	private String usercode;

	public ClassArticlesAdapter(Activity activity, List<String[]> data) {
		this.activity = activity;
		mDate = data;
	}

	public int getCount() {
		return mDate.size();
	}

	/**
	 * Returns the article id from column 0.
	 */
	public Object getItem(int position) {
		return mDate.get(position)[0];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(activity,
					R.layout.classarticles_listviewitem, null);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The holder's fields are looked up again on every bind, for recycled rows as well, so the
		// holder only serves as the row's tag.
		viewHolder.id_teachername_text = (TextView) convertView
				.findViewById(R.id.id_teachername_text);
		viewHolder.id_teacherstyle = (TextView) convertView
				.findViewById(R.id.id_teacherstyle);
		viewHolder.id_date = (TextView) convertView.findViewById(R.id.id_date);
		viewHolder.id_tv_content = (TextView) convertView
				.findViewById(R.id.id_tv_content);
		viewHolder.id_look_time = (TextView) convertView
				.findViewById(R.id.id_look_time);
		viewHolder.id_tv_backspace = (TextView) convertView
				.findViewById(R.id.id_tv_backspace);
		viewHolder.id_iv_head = (ImageView) convertView
				.findViewById(R.id.id_iv_head);
		viewHolder.id_teachername_text.setText(mDate.get(position)[2]);
		// The avatar URL is a fixed host followed by column 3. The header drawable shows while the
		// image loads and if it fails, and the image is cropped to 50 by 50 and made round.
		String imageUrl = "http://www.edu-portal.example" + mDate.get(position)[3];
		// 防止加载本地图片错误或找不到导致的异常。
		Picasso.with(activity).load(imageUrl).placeholder(R.drawable.header)
				.error(R.drawable.header).resize(50, 50).centerCrop()
				.transform(new CircleTransform()).into(viewHolder.id_iv_head);
		viewHolder.id_teacherstyle.setText(mDate.get(position)[5]);
		// The HTML is parsed with no image getter, and tags that Html does not handle are passed
		// to MxgsaTagHandler.
		viewHolder.id_tv_content.setText(Html.fromHtml(mDate.get(position)[6],
				null, new MxgsaTagHandler(activity)));
		viewHolder.id_date.setText(mDate.get(position)[7]);
		viewHolder.id_look_time.setText("浏览" + mDate.get(position)[8] + "次");
		// 自己发的文章才能删除。
		usercode = lm.get_userCode();
		// Visibility is set in both branches because a recycled row may still have the previous
		// row's setting.
		if (usercode.equals(mDate.get(position)[1])) {
			viewHolder.id_tv_backspace.setVisibility(View.VISIBLE);
		} else {
			viewHolder.id_tv_backspace.setVisibility(View.GONE);
		}
		// The listener is replaced on each bind so that it captures this row's position.
		viewHolder.id_tv_backspace.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showDeteleList(position);

			}
		});
		return convertView;
	}

	/**
	 * Builds a two-button confirm dialog. The confirm button removes the row and refreshes the
	 * list without waiting for the server's reply; the cancel button only closes the dialog.
	 */
	public void showDeteleList(final int position) {
		final PhotoDialogManager.AlertDialog ad = new PhotoDialogManager.AlertDialog(activity);
		ad.setTitle("温馨提示!");
		ad.setMessage("确定要删除此条文章信息吗？");
		ad.setPositiveButton("确定", new View.OnClickListener() {

			public void onClick(View v) {
				ad.dismiss();
				deleteArticles(mHandler, position);
				ClassArticles.dataclassarticles.remove(position);
				ClassArticles.adapter.notifyDataSetChanged();

			}
		});
		ad.setNegativeButton("取消", new View.OnClickListener() {

			public void onClick(View v) {
				ad.dismiss();

			}
		});
	}

	/**
	 * Shows the loading dialog and then, on a new thread, waits two seconds and calls the deletewz
	 * SOAP method with the article id. The reply string is sent to mHandler. Any exception on the
	 * thread is swallowed, and in that case no message is sent.
	 */
	public void deleteArticles(final Handler handler, final int position) {
		ClassArticles.dialog = AnimtionFragment.createLoadingDialog(activity,
				"正在删除,请稍后...");
		ClassArticles.dialog.show();
		// Read now: the row is removed from mDate before the request goes out.
		final String id = mDate.get(position)[0];
		new Thread(new Runnable() {

			public void run() {
				// Gives the worker thread its own Looper. Replies still reach the UI through
				// mHandler, which is bound to the main looper.
				Looper.prepare();
				try {
					Thread.sleep(2 * 1000);
					String[] parmKey = { "id" };
					String[] parmValue = { id };
					Object[] parmClass = { String.class };
					final String mStr = new AndroidSoap().RpcSoapString("deletewz",
							parmKey, parmClass, parmValue, activity);
					// 网络异常或超时时延迟10秒再通知界面
					if ("网络连接异常!".equals(mStr)) {
						// The timer is stored in ClassArticles.timer, replacing any timer held
						// there before. The delayed message carries the reply text, with what set
						// to 0.
						ClassArticles.timer = new Timer();
						ClassArticles.timer.schedule(new TimerTask() {

							public void run() {
								Message message = new Message();
								message.obj = mStr;
								message.what = 0;
								mHandler.sendMessage(message);
							}
						}, 10 * 1000);
					} else if ("服务器连接超时,请稍后再试!".equals(mStr)) {
						ClassArticles.timer = new Timer();
						ClassArticles.timer.schedule(new TimerTask() {

							public void run() {
								Message msgOutTime = new Message();
								msgOutTime.obj = mStr;
								msgOutTime.what = 0;
								mHandler.sendMessage(msgOutTime);
							}
						}, 10 * 1000);

					} else {
						// Any other reply, including the server's status strings, goes to the main
						// thread at once.
						Message msg1 = mHandler.obtainMessage();
						msg1.obj = mStr;
						mHandler.sendMessage(msg1);
					}
				} catch (Exception e) {
				}

			}
		}).start();
	}

	/**
	 * Replies starting with 100 close the dialog, show a success toast and finish the activity.
	 * Replies starting with 101 close it and show a failure toast. Two exact error texts close it
	 * with their own toasts. Any other text leaves the loading dialog open.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(Message msg) {
			String Strmsg = (String) msg.obj;
			if (Strmsg.startsWith("100")) {
				ClassArticles.dialog.cancel();
				Toast.makeText(activity, "删除成功!", Toast.LENGTH_LONG).show();
				activity.finish();
			} else if (Strmsg.startsWith("101")) {
				ClassArticles.dialog.cancel();
				Toast.makeText(activity, "删除失败,请检查您的网络!", Toast.LENGTH_LONG)
						.show();

			} else if ("网络链接异常,请稍后再试!".equals(Strmsg)) {
				ClassArticles.dialog.cancel();
				Toast.makeText(activity, "删除失败,服务器连接超时,请稍后再试!",
						Toast.LENGTH_LONG).show();
			}else if ("网络链接异常!".equals(Strmsg)) {
				ClassArticles.dialog.cancel();
				Toast.makeText(activity, "删除失败,网络链接异常!",
						Toast.LENGTH_LONG).show();
			}else {
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * Child views of one row, stored as the row view's tag.
	 */
	class ViewHolder {
		TextView id_teachername_text;
		TextView id_teacherstyle;
		TextView id_look_time;
		TextView id_date;
		TextView id_tv_content;
		TextView id_tv_backspace;
		ImageView id_iv_head;
	}

}
