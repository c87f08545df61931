/*
 * Drives the class-site screens end to end under Robolectric, against the server that School
 * provides. Each test logs in with School.login, then opens each activity from the intent the
 * previous screen started. Because workers deliver the results, the tests wait for toasts or
 * adapters instead of reading them at once. The private helpers at the bottom turn these steps
 * into short calls: site reaches a user's class site, list and pages wait for loaded data, tap and
 * next pass started intents on, and choose picks a drop-down row. Tests that point AndroidSoap at
 * a silent socket restore it with School.server() afterwards.
 */
package com.exam.classnewwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.other.ClipActivity;
import com.exam.parents.classnewwork.NewPhotoParentActivity;
import com.exam.parents.classnewwork.UpPhotoParentActivity;
import com.exam.internet.AndroidSoap;
import com.exam.stubserver.School;
import com.exam.stubserver.SchoolServer;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 12, 班级网: articles and albums of a class (seed: classsite.txt), photos by FTP. */
@RunWith(RobolectricTestRunner.class)
public class ClassSiteTest {

	/**
	 * Creates an article from a teacher's class site, then reopens the site with the same intent
	 * and finds it as the newest row. Opening the article twice shows the view counter going from
	 * 1 to 2, so each opening counts as one view.
	 */
	@Test
	public void teacherWritesAnArticleTheClassListShowsAndOpens() {
		ClassNetWork site = site("zhang", 1); // 一年级(2)班
		click(site, R.id.id_newfile);
		// next(site) is the intent the new-file click started, so the form gets whatever extras
		// the site put in it.
		NewFileActivity form = School.open(NewFileActivity.class, next(site));
		choose(form, R.id.iv_xialaanniu, "一年级(2)班");
		choose(form, R.id.iv_lanmuxialaanniu, "班级新闻");
		type(form, R.id.tv_titllecontent, "家长会");
		type(form, R.id.id_tv_Pleaseinputthetext, "周六上午九点开家长会。");
		((CheckBox) form.findViewById(R.id.tv_open)).setChecked(true);
		// Saves with tv_open ticked; refusesWhatIsMissing shows that saving is refused while the
		// permission is unset.
		click(form, R.id.id_tv_new);
		// The save answers on a worker, so toast(String) waits for the message instead of reading
		// the latest toast at once.
		toast("新建文章成功!");

		// A fresh activity from the site's own intent loads the list again, so the article is
		// checked as it was stored.
		ClassNetWork again = School.open(ClassNetWork.class, site.getIntent());
		View row = row(list(again, R.id.id_classarticleslistview), 0);
		assertEquals("张老师", text(row, R.id.id_teachername_text));
		assertEquals("家长会", text(row, R.id.id_teacherstyle));
		EditClassArticles article = School.open(EditClassArticles.class, tap(again, R.id.id_classarticleslistview, 0));
		assertEquals("家长会", text(article, R.id.tv_titlle));
		assertEquals("周六上午九点开家长会。", text(article, R.id.tv_id_content));
		// Only the yyyy-MM-dd shape is checked, because the date is the day the test runs.
		assertTrue(text(article, R.id.tv_date_idtime).matches("\\d{4}-\\d\\d-\\d\\d"));
		assertEquals("浏览1次", text(article, R.id.tv_look_idlooking));
		assertEquals("浏览2次", text(School.open(EditClassArticles.class, article.getIntent()), R.id.tv_look_idlooking));
	}

	/**
	 * Checks author rights. Another teacher sees no delete or edit control on the article. The
	 * author edits it and deletes it from its row. A delete sent to a server that never answers
	 * ends in the timeout toast, with the loading dialog closed.
	 */
	@Test
	public void authorEditsAndDeletesAnArticleOthersCannot() throws Exception {
		ClassNetWork other = site("li", 0); // 一年级(1)班: 运动会报名 by 张老师 is the newest
		// row() builds the view through the adapter, so this visibility is exactly what the
		// adapter sets for a user who is not the author.
		assertEquals(View.GONE, row(list(other, R.id.id_classarticleslistview), 0).findViewById(R.id.id_tv_backspace).getVisibility());
		EditClassArticles seen = School.open(EditClassArticles.class, tap(other, R.id.id_classarticleslistview, 0));
		assertEquals(View.GONE, seen.findViewById(R.id.tv_id_edittext).getVisibility());

		ClassNetWork site = site("zhang", 0);
		// Row views taken from this list later are built by this first activity's adapter, so its
		// delete handler is the one that runs.
		ListView list = list(site, R.id.id_classarticleslistview);
		EditClassArticles article = School.open(EditClassArticles.class, tap(site, R.id.id_classarticleslistview, 0));
		click(article, R.id.tv_id_edittext);
		ArticlesEditText edit = School.open(ArticlesEditText.class, next(article));
		type(edit, R.id.tv_titllecontent, "运动会报名截止");
		type(edit, R.id.tv_id_content, "周四前报名。");
		click(edit, R.id.id_tv_end);
		toast("文章编辑成功!");
		EditClassArticles edited = School.open(EditClassArticles.class, article.getIntent());
		assertEquals("运动会报名截止", text(edited, R.id.tv_titlle));

		// the row tapped is deleted, not the one after it
		row(list, 0).findViewById(R.id.id_tv_backspace).performClick();
		// Delete first asks for confirmation in a dialog; enter_delete confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.enter_delete).performClick();
		toast("删除成功!");
		ListView after = list(School.open(ClassNetWork.class, site.getIntent()), R.id.id_classarticleslistview);
		// The class had three articles, since the newest was at row 0 and two remain. Deleting one
		// leaves 2, and 读书心得 moves to the top.
		assertEquals(2, after.getCount());
		assertEquals("读书心得", text(row(after, 0), R.id.id_teacherstyle));

		// a server that never answers: the timeout is told and the loading dialog closes
		try (ServerSocket silent = new ServerSocket(0)) {
			// ServerSocket(0) binds a free port and never reads, so the SOAP call connects but
			// gets no answer until it times out.
			AndroidSoap.setSoapServer("http://127.0.0.1:" + silent.getLocalPort() + "/", SchoolServer.NAMESPACE);
			row(after, 0).findViewById(R.id.id_tv_backspace).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.enter_delete).performClick();
			// The sleep has to outlast the call's timeout before the failure toast is awaited.
			Thread.sleep(16000);
			toast("删除失败,服务器连接超时,请稍后再试!");
		} finally {
			// Runs even if the timeout part fails, so AndroidSoap points at the School server
			// again for later tests.
			School.server();
		}
		// ClassArticles.dialog is static, so the loading dialog of the failed delete can still be
		// checked after the screen is gone.
		assertFalse(ClassArticles.dialog.isShowing());
	}

	/**
	 * Creates an album for the first class and uploads one named photo into it. It then checks the
	 * grid entry, the stored file under photo/C01/, and that the pager shows an image.
	 */
	@Test
	public void teacherCreatesAnAlbumAndUploadsAPhotoIntoIt() throws Exception {
		ClassNetWork site = photoTab(site("zhang", 0));
		click(site, R.id.newfile);
		NewPhotoActivity album = School.open(NewPhotoActivity.class, next(site));
		choose(album, R.id.iv_xialaanniu, "一年级(1)班");
		choose(album, R.id.iv_columinidxialaanniu, "活动照片");
		type(album, R.id.tv_titllecontent, "春游");
		click(album, R.id.id_tv_new);
		toast("相册创建成功!");

		click(site, R.id.upphoto);
		// Built with a controller instead of School.open, so the test can pause, stop and destroy
		// the upload screen before the site is reopened.
		ActivityController<UpPhotoActivity> up = Robolectric.buildActivity(UpPhotoActivity.class, next(site)).setup();
		choose(up.get(), R.id.iv_xialaanniu, "一年级(1)班");
		choose(up.get(), R.id.iv_columinidxialaanniu, "春游");
		upload(up.get(), "出发");
		up.pause().stop().destroy();

		ClassPhotoActivity photos = album(site, "春游");
		GridView grid = (GridView) photos.findViewById(R.id.photo_gridview);
		assertEquals("出发", text(row(grid, 0), R.id.tv_tvnameyear));
		// Index 3 of the first xmlPhoto row holds the photo's path. The path is checked by its
		// prefix and, through School.file, on disk.
		String path = ClassPhotoActivity.xmlPhoto.get(0)[3];
		assertTrue(path.startsWith("photo/C01/") && School.file(path).isFile());
		PhotoShowViewPagerActivity show = School.open(PhotoShowViewPagerActivity.class, tap(photos, R.id.photo_gridview, 0));
		// pages() waits for the first page; a non-null drawable means the picture reached the
		// view.
		assertNotNull(((ImageView) pages(show).getChildAt(0)).getDrawable());
	}

	/**
	 * Same flow for a parent, whose site comes from the home tile. The parent screens offer no
	 * class drop-down, so only the column and the names are chosen.
	 */
	@Test
	public void parentCreatesAnAlbumAndUploadsAPhotoIntoIt() throws Exception {
		ClassNetWork site = photoTab(site("liu", -1));
		click(site, R.id.newfile);
		NewPhotoParentActivity album = School.open(NewPhotoParentActivity.class, next(site));
		choose(album, R.id.iv_columinidxialaanniu, "活动照片");
		type(album, R.id.tv_titllecontent, "亲子活动");
		click(album, R.id.id_tv_new);
		toast("相册创建成功!");

		click(site, R.id.upphoto);
		ActivityController<UpPhotoParentActivity> up = Robolectric.buildActivity(UpPhotoParentActivity.class, next(site)).setup();
		choose(up.get(), R.id.iv_columinidxialaanniu, "亲子活动");
		upload(up.get(), "做手工");
		up.pause().stop().destroy();

		GridView grid = (GridView) album(site, "亲子活动").findViewById(R.id.photo_gridview);
		assertEquals("做手工", text(row(grid, 0), R.id.tv_tvnameyear));
		assertTrue(School.file(ClassPhotoActivity.xmlPhoto.get(0)[3]).isFile());
	}

	/**
	 * Opens the first photo of 运动会, swipes to the third, and deletes it from the page's popup. The
	 * file f03.jpg must be gone, and the grid still open, not a reloaded one, must drop to F01 and
	 * F02.
	 */
	@Test
	public void ownerDeletesThePhotoShownAfterSwiping() {
		ClassPhotoActivity photos = album(site("zhang", 0), "运动会");
		PhotoShowViewPagerActivity show = School.open(PhotoShowViewPagerActivity.class, tap(photos, R.id.photo_gridview, 0));
		ViewPager pager = pages(show);
		pager.setCurrentItem(2); // 颁奖, the album's last photo
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		// popup() is the latest PopupWindow, the one the page click opened.
		popup().findViewById(R.id.id_backspace).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.enter_delete).performClick();
		toast("删除成功!");
		assertFalse(School.file("photo/C01/X01/f03.jpg").exists());
		GridView grid = (GridView) photos.findViewById(R.id.photo_gridview);
		// Three photos minus the deleted one leaves 2. The adapter items are the remaining photo
		// codes, in order.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("F01", grid.getAdapter().getItem(0));
		assertEquals("F02", grid.getAdapter().getItem(1));
	}

	/**
	 * Clicks save while fields are missing and reads the toast at once, since these checks answer
	 * on the main thread. Each step fills one more field to reach the next message.
	 */
	@Test
	public void refusesWhatIsMissing() {
		ClassNetWork site = site("zhang", 0);
		click(site, R.id.id_newfile);
		NewFileActivity form = School.open(NewFileActivity.class, next(site));
		assertEquals("请将所属班级、文章标题和内容,选择或填写完整!", toast(form, R.id.id_tv_new));
		choose(form, R.id.iv_xialaanniu, "一年级(1)班");
		type(form, R.id.tv_titllecontent, "标题");
		type(form, R.id.id_tv_Pleaseinputthetext, "内容");
		assertEquals("请选择所属栏目!", toast(form, R.id.id_tv_new));
		choose(form, R.id.iv_lanmuxialaanniu, "学习园地");
		assertEquals("请选择您的权限设置!", toast(form, R.id.id_tv_new));

		// A null intent means the form is checked with no extras from a site.
		NewPhotoActivity album = School.open(NewPhotoActivity.class, null);
		choose(album, R.id.iv_xialaanniu, "一年级(1)班");
		type(album, R.id.tv_titllecontent, "春游");
		assertEquals("请将所属班级、所属栏目和相册名称填写完整!", toast(album, R.id.id_tv_new));

		UpPhotoActivity up = School.open(UpPhotoActivity.class, null);
		choose(up, R.id.iv_xialaanniu, "一年级(1)班");
		type(up, R.id.tv_titllecontent, "出发");
		assertEquals("请将所属班级、相册栏目和照片名填写完整!", toast(up, R.id.id_tv_end));
		choose(up, R.id.iv_columinidxialaanniu, "运动会");
		assertEquals("请添加您要上传的照片!", toast(up, R.id.id_tv_end));
	}

	/**
	 * Opens the site for a class with no articles and no albums twice; the first instance is torn
	 * down at once. The test then lets the main looper run past the 10 s timers. Neither instance
	 * may show the network-timeout toast, and the loading dialog must be closed.
	 */
	@Test
	public void emptyListsAndLeavingBeforeTheTimerBringNoTimeout() throws Exception {
		School.login("zhang", "123456");
		Intent none = new Intent().putExtra("classcode", "C99"); // no articles, no albums
		Robolectric.buildActivity(ClassNetWork.class, none).setup().pause().stop().destroy();
		School.open(ClassNetWork.class, none);
		Dialog loading = ShadowDialog.getLatestDialog();
		// the main looper runs as on a device until the 10 s timers are past
		for (long end = System.currentTimeMillis() + 10500; System.currentTimeMillis() < end; Thread.sleep(50)) {
			// The extra 500 ms beyond 10 s gives any timer still pending room to fire before the
			// checks.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(ShadowToast.showedToast("提示：网络超时，请稍后再试！"));
		assertFalse(loading.isShowing());
	}

	/**
	 * The article's author opens an article id the server does not have; clicking edit must start
	 * nothing.
	 */
	@Test
	public void anArticleDeletedMeanwhileOffersItsAuthorNothingToEdit() {
		School.login("zhang", "123456");
		EditClassArticles gone = School.open(EditClassArticles.class, new Intent().putExtra("id", "W99").putExtra("usercode", "T01"));
		click(gone, R.id.tv_id_edittext);
		assertEquals(null, next(gone));
	}

	/** Logs in and opens 班级网: a teacher's for the class at classRow, a parent's (classRow -1) from the home tile. */
	private static ClassNetWork site(String user, int classRow) {
		Intent home = School.login(user, "123456");
		Intent site;
		// A parent reaches the site through home tile 5. A teacher goes through tile 10, the class
		// list, and then the row for the class.
		if (classRow < 0) {
			site = tap(School.open(ParentsActivity.class, home), R.id.teacher_gridview, 5);
		} else {
			ClassMetaTeacher classes = School.open(ClassMetaTeacher.class, tap(School.open(TeacherActivity.class, home), R.id.teacher_gridview, 10));
			site = tap(classes, R.id.kaoqin_listview, classRow);
		}
		return School.open(ClassNetWork.class, site);
	}

	/**
	 * Switches to the photo tab and confirms the photo panel is visible before the test goes on.
	 */
	private static ClassNetWork photoTab(ClassNetWork site) {
		click(site, R.id.id_bt_classphoto);
		assertEquals(View.VISIBLE, site.findViewById(R.id.id_ll_linearphoto).getVisibility());
		return site;
	}

	/** Opens the site again and the album of that name from its list. */
	private static ClassPhotoActivity album(ClassNetWork site, String name) {
		// A fresh activity is opened so that albums created earlier in the test are listed.
		ClassNetWork again = School.open(ClassNetWork.class, site.getIntent());
		ListView albums = list(again, R.id.id_photolistview);
		for (int i = 0; i < albums.getCount(); i++) {
			if (name.equals(text(row(albums, i), R.id.id_teacherstyle))) {
				ClassPhotoActivity photos = School.open(ClassPhotoActivity.class, tap(again, R.id.id_photolistview, i));
				// Called only to wait until the grid has an adapter, so callers see loaded photos.
				list(photos, R.id.photo_gridview);
				return photos;
			}
		}
		// Thrown when no row carries the name, for example when creating the album did not store
		// it.
		throw new AssertionError("no album " + name);
	}

	/** Names the photo, takes it (the test places the camera's picture), uploads it by FTP, registers it. */
	private static void upload(Activity screen, String name) throws Exception {
		type(screen, R.id.tv_titllecontent, name);
		click(screen, R.id.id_iv_addimageview);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		// Copied before receiveResult, so the file already exists when the camera result is
		// handled.
		Files.copy(School.file("photo/C01/X01/f01.jpg").toPath(), ClipActivity.mPhotoFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);

		// A bare ACTION_DOWN on ib_up starts the upload. idle() then runs the main-looper work, so
		// the first success toast can be read.
		screen.findViewById(R.id.ib_up).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("照片上传成功!", ShadowToast.getTextOfLatestToast());
		// Saving registers the photo. The test waits for the sending dialog to close, then expects
		// the same success text again.
		click(screen, R.id.id_tv_end);
		Dialog sending = ShadowDialog.getLatestDialog();
		School.waitFor(() -> !sending.isShowing());
		assertEquals("照片上传成功!", ShadowToast.getTextOfLatestToast());
	}

	/** Opens a drop-down and picks the row of that text. */
	private static void choose(Activity screen, int arrow, String text) {
		screen.findViewById(arrow).performClick();
		ListView rows = (ListView) popup();
		for (int i = 0; i < rows.getCount(); i++) {
			// Rows are built through the adapter, so the click reaches the tv_list view the
			// adapter wired up.
			TextView row = (TextView) row(rows, i).findViewById(R.id.tv_list);
			if (text.equals(row.getText().toString())) {
				row.performClick();
				return;
			}
		}
		fail("no " + text);
	}

	private static View popup() {
		// Reads the newest PopupWindow in the application; both the drop-downs and the photo page
		// menu are shown this way.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static ViewPager pages(Activity show) {
		ViewPager pager = (ViewPager) show.findViewById(R.id.id_photoviewpager);
		// Waits until the pager has created at least one page.
		School.waitFor(() -> pager.getChildCount() > 0);
		return pager;
	}

	private static <T extends AdapterView<?>> T list(Activity screen, int id) {
		@SuppressWarnings("unchecked")
		T list = (T) screen.findViewById(id);
		// list() returns only once an adapter is set, which the tests take as the sign that the
		// screen has loaded its data.
		School.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private static View row(AdapterView<?> list, int position) {
		// Builds a new row with no recycled view. The row is not attached to the list, so it shows
		// the adapter's data at this moment.
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * performItemClick with a null view and an id equal to the position runs the item listener;
	 * the intent it started is returned.
	 */
	private static Intent tap(Activity screen, int id, int position) {
		((AdapterView<?>) screen.findViewById(id)).performItemClick(null, position, position);
		return next(screen);
	}

	private static Intent next(Activity screen) {
		// getNextStartedActivity removes the intent from the queue, so each started activity is
		// read once; null means nothing was started.
		return shadowOf(screen).getNextStartedActivity();
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	private static String toast(Activity screen, int id) {
		// Reads the latest toast straight after the click, so it fits only checks that answer on
		// the main thread.
		click(screen, id);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the toast the answer of a worker brings. */
	private static void toast(String text) {
		// showedToast looks at every toast shown so far, so an identical earlier toast also ends
		// this wait.
		School.waitFor(() -> ShadowToast.showedToast(text));
	}

	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
