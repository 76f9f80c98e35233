/*
 * Runs the library manager's circulation and content jobs end to end under Robolectric. Every test
 * starts the app through WelcomeActivity with a manager already saved in the login preferences, so
 * the start lands on HomeActivity. Reader-side records such as borrow orders and return
 * applications are created by posting straight to the reader API through HttpConnect. Results are
 * then checked both on the screens and in TestServer's store. setUp resets the server data, the
 * app's static flags and Bimp's picture lists before each test, and tearDown fails any test that
 * sent an API request in clear. Helpers click views, answer dialogs, replay the return to an
 * activity, feed the scanner a typed code or a generated QR image, and register a media provider
 * backed by generated picture files.
 */
package com.veltanix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.WelcomeActivity;
import com.veltanix.http.HttpConnect;
import com.veltanix.stubserver.Store;
import com.veltanix.support.Host;
import com.veltanix.support.TestServer;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.activity.ImagePagerActivity;
import com.veltanix.workbench.activity.ThemeDetailsImage;
import com.veltanix.workbench.activity.VocalismImagePager;
import com.veltanix.workbench.activity.WorkbenchSingleActivityDetails;
import com.veltanix.workbench.activity.WorkbenchThemeDetails;
import com.veltanix.workbench.album.Bimp;
import com.veltanix.workbench.album.PhotoActivity;
import com.veltanix.workbench.album.PicActivity;
import com.veltanix.workbench.entity.ShowWindowEntity;
import com.veltanix.workbench.fragment.ExchangeBookActivity;
import com.veltanix.workbench.fragment.InLibraryActivitiesActivity;
import com.veltanix.workbench.fragment.ShowWindowActivity;
import com.veltanix.workbench.fragment.ShowWindowListActivity;
import com.veltanix.workbench.fragment.VocalismActivity;
import com.veltanix.workbench.fragment.VocalismListFragment;
import com.veltanix.workbench.main.EditVocalismActivity;
import com.veltanix.workbench.main.HomeActivity;
import com.veltanix.workbench.main.VocalismDetailActivity;
import com.veltanix.workbench.scan.BorrowBook;
import com.veltanix.workbench.scan.ReturnBookOrder;

/** Jobs I1–I6: the library manager's circulation and content, from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the scanner decodes real pixels; album pictures are real files
public class ManagerCirculationJobsTest {

	/**
	 * Taken from TestServer in each setUp after the reset, so every test and the lent helper read
	 * the collections of the current run.
	 */
	private Store store;

	@Before
	public void setUp() {
		// Reset comes first and the store is read after it, so the field refers to the data this
		// test starts from.
		TestServer.reset();
		store = TestServer.store();
		// a fresh process: the app's statics as they start
		WorkbenchUtiles.RELOGIN = false;
		WorkbenchUtiles.NEEDTOREFRESH = false;
		HomeActivity.haveUnreadMail = false;
		VocalismListFragment.ifNeedToFresh = false;
		BaseApp.LOGINFLAG = 0;
		// Bimp's lists and max are statics that outlive a test, so they are emptied here; the i6
		// counts of Bimp.bmp rely on starting from zero.
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.max = 0;
		// Reports external storage as mounted for the app's storage checks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every media source gets a 200 ms duration and no preparation delay, so the scanner's
		// sound has media info to play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0)); // the scanner's beep
		// FIRST_INTO and gotoForum 2 are set together with the saved manager below; home() asserts
		// that this combination takes the start to the dashboard.
		BaseApp.sp.edit().putString("FIRST_INTO", "1").putBoolean("isLoca", false).putInt("gotoForum", 2).commit();
		// the manager as LoginActivity saved them
		login().edit().putString("managerName", "guanli01").putInt("managerId", 201).putInt("inLibraryId", 101)
				.putString("managerKey", "mk-201").putString("InLibraryName", "三里屯邻里书屋").putInt("loginflag", 1).commit();
	}

	@After
	public void tearDown() {
		// camera sets this JVM-wide property, so it is cleared here to keep one test's image path
		// out of the next test.
		System.clearProperty("scan.image");
		// Runs after the test body: any request TestServer recorded as cleartext fails the test
		// even when every screen assertion passed.
		assertEquals("API requests in clear", List.of(), TestServer.cleartext());
	}

	// --- I1 ---

	@Test
	public void i1_scannedOrderIsConfirmedAndItsBooksLent() throws Exception {
		// The reader orders two copies first; the returned OrderId is the text the camera later
		// sees as a QR code.
		String order = readerOrder("101000004", "101000005");
		Activity scan = open(home(), R.id.borrow_book);
		assertEquals("扫码借书", text(scan, R.id.title_text));
		// camera waits up to 20 s for the decoded code to start the order screen.
		Activity borrow = camera(scan, order, BarcodeFormat.QR_CODE);
		assertTrue(String.valueOf(borrow), borrow instanceof BorrowBook);
		// The expected due date is today plus the 30-day period shown on screen, in ISO form. For
		// an order confirmed on day D, both the screen text and each borrow's ExpireDay must read
		// D+30.
		String due = LocalDate.now().plusDays(30).toString();
		// containsAll ignores order and extra texts; the full text list is the failure message, so
		// a missing entry can be spotted.
		assertTrue(Host.texts(borrow).toString(), Host.texts(borrow).containsAll(List.of("10001", "李**男", "待取书", "三里屯邻里书屋", "30天",
				order, "（2）", "明朝那些事儿", "小王子", "到期时间：" + due)));

		// Confirming must toast success, finish the screen, set the order's State to 1, and give
		// each copy a borrow for card 10001 with the due date.
		click(borrow, R.id.borrow_confirm_btn);
		assertEquals("借书成功", ShadowToast.getTextOfLatestToast());
		assertTrue(borrow.isFinishing());
		assertEquals(1, store.find("orders", "OrderId", order).getIntValue("State"));
		for (String code : new String[] {"101000004", "101000005"}) {
			JSONObject b = lent(code);
			assertEquals("10001", b.getString("CardId"));
			assertEquals(due, b.getString("ExpireDay"));
		}
	}

	@Test
	public void i1_wrongUnknownOrOtherLibrarysCodeShowsTheMessage() {
		// The order is for a copy the test treats as another library's; its State is checked again
		// at the end.
		String other = readerOrder("102000001");
		Activity scan = open(home(), R.id.borrow_book);
		// The code is typed instead of scanned. type returns null when no screen opens. Each
		// refusal has its own toast: a bare card id, an order code the server doesn't know, and
		// the other library's order.
		assertNull(type(scan, "10001"));
		assertEquals("借书二维码无效", ShadowToast.getTextOfLatestToast());
		assertNull(type(scan, "2025010112000000000000000001"));
		assertEquals("该借阅单不存在", ShadowToast.getTextOfLatestToast());
		assertNull(type(scan, other));
		assertEquals("该借阅单不是本馆的借阅单", ShadowToast.getTextOfLatestToast());
		// The refused order is left untouched at State 0.
		assertEquals(0, store.find("orders", "OrderId", other).getIntValue("State"));
	}

	// --- I2 ---

	@Test
	public void i2_returnIsAcceptedItsScannedBookCheckedAndShelved() {
		// Days left on the copy's current borrow, from today to its ExpireDay. A negative value
		// means overdue, and the expected label is chosen from it. For example, 3 expects the
		// not-overdue label, while -2 expects the overdue label followed by 2 and the day unit.
		long remain = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(lent("101000003").getString("ExpireDay")));
		// The application covers two copies. The screen must show only one of them, and the
		// other's borrow must stay open.
		String id = readerReturn("101000003", "102000002");
		Activity scan = open(home(), R.id.return_book);
		ReturnBookOrder order = (ReturnBookOrder) type(scan, id);
		// only this library's book of the application
		assertTrue(Host.texts(order).toString(), Host.texts(order).containsAll(List.of("10001", "李明", "还书中", id, "（1）", "三体",
				remain >= 0 ? "未超期" : "超期" + -remain + "天")));
		// The copy from the other library is not listed on this screen.
		assertFalse(Host.texts(order).contains("时间简史"));
		// Confirm stays unclickable until the scan check has marked the listed copy.
		assertFalse(order.findViewById(R.id.borrow_confirm_btn).isClickable());

		Activity check = open(order, R.id.workbench_goscancode);
		assertEquals("扫描图书", text(check, R.id.title_text));
		assertNull(type(check, "101000003"));
		// Scanning the listed copy marks it and asks whether to keep scanning; the positive button
		// closes the check screen.
		AlertDialog marked = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("已标记这本书，是否继续扫描？", shadowOf(marked).getMessage());
		button(marked, DialogInterface.BUTTON_POSITIVE);
		assertTrue(check.isFinishing());
		// Replaying stop, restart and resume on the order screen makes it show the marked state,
		// which turns confirm clickable.
		back(order);
		assertTrue(order.findViewById(R.id.borrow_confirm_btn).isClickable());

		// Both borrows are fetched before confirming, because afterwards lent would skip the
		// returned one (State 2). The State values below are read from these same objects.
		JSONObject borrow = lent("101000003"), other = lent("102000002");
		click(order, R.id.borrow_confirm_btn);
		assertEquals("还书成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// After the return, the borrow is at State 2, the copy is back at State 0, the other
		// library's borrow stays at 1, and the application is at 1.
		assertEquals(2, borrow.getIntValue("State"));
		assertEquals(0, store.find("copies", "BookCode", "101000003").getIntValue("State"));
		// the other library's book is still out: the application stays open
		assertEquals(1, other.getIntValue("State"));
		assertEquals(1, store.find("returns", "BookReturnApplyId", id).getIntValue("State"));
	}

	// --- I3 ---

	@Test
	public void i3_appliesForAThemeProposesASingleAndSeesThemApproved() {
		HomeActivity home = home();
		Activity acts = open(home, R.id.layout_activity);
		assertTrue(acts instanceof InLibraryActivitiesActivity);

		// a theme activity the library hasn't joined: its details, poster, apply
		WorkbenchThemeDetails theme = (WorkbenchThemeDetails) open(acts, row((ViewGroup) acts.findViewById(R.id.workbench_applyactivity_layout), "世界读书日·换书大集"));
		assertEquals("申请主题活动", text(theme, R.id.workbench_theme_details_go));
		// The poster screen must hold an ImageView as the first child of its content root, with a
		// drawable already set.
		Activity poster = open(theme, R.id.workbench_theme_details_cover);
		assertTrue(poster instanceof ThemeDetailsImage);
		assertTrue(((ImageView) ((ViewGroup) poster.findViewById(android.R.id.content)).getChildAt(0)).getDrawable() != null);
		click(theme, R.id.workbench_theme_details_go);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(theme.isFinishing());

		// a single activity: the empty title is refused, then the proposal goes through
		click(acts, R.id.workbench_applyactivity_submit);
		// The empty title is refused before anything is sent, so activityApplies still holds only
		// the theme application.
		assertEquals("请输入活动标题", ShadowToast.getTextOfLatestToast());
		assertEquals(1, store.list("activityApplies").size());
		((EditText) acts.findViewById(R.id.title)).setText("我的年度之书分享会");
		// Item 1 of the category dialog is the type that the details screen and the all-activities
		// list show later.
		click(acts, R.id.workbench_applyactivity_category);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		((EditText) acts.findViewById(R.id.workbench_applyactivity_contact)).setText("张馆长");
		((EditText) acts.findViewById(R.id.workbench_applyactivity_telephone)).setText("13900000001");
		((EditText) acts.findViewById(R.id.workbench_applyactivity_content)).setText("每人带一本今年最喜欢的书来分享。");
		click(acts, R.id.workbench_applyactivity_submit);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// A successful submit clears the title field for the next proposal.
		assertEquals("", text(acts, R.id.title));

		// both wait for review, newest first
		ListView pending = list(acts, 1);
		// Page 1 is the first ListView found under the view pager; the newest proposal comes
		// first.
		assertEquals(List.of("我的年度之书分享会", "世界读书日·换书大集"), names(pending, R.id.workbench_verifyactivity_title));
		assertEquals(List.of("审核中", "审核中"), names(pending, R.id.workbench_verifyactivity_state));
		// Item clicks count the list's header row, so position 1 is the first data row, the single
		// activity.
		pending.performItemClick(null, 1, 0);
		Host.settle();
		Activity single = Host.next(acts);
		assertTrue(single instanceof WorkbenchSingleActivityDetails);
		assertTrue(Host.texts(single).containsAll(List.of("我的年度之书分享会", "分享会", "张馆长", "13900000001", "审核中")));

		// the back office approves both: the library's list and the readers' page show them
		for (Object o : store.list("activities")) {
			JSONObject a = (JSONObject) o;
			if (List.of("我的年度之书分享会", "世界读书日·换书大集").contains(a.getString("ActivityTitle"))) a.getJSONArray("InLibraryIds").add(101);
		}
		// The screen is opened again from home so that page 2 loads the approved activities.
		Activity again = open(home, R.id.layout_activity);
		assertTrue(names(list(again, 2), R.id.workbench_verifyactivity_title).containsAll(List.of("我的年度之书分享会", "世界读书日·换书大集")));
		assertTrue(names(list(again, 2), R.id.workbench_verifyactivity_type).contains("类型：分享会"));
		// The reader-side activity list for library 101 must now include both titles.
		String readers = HttpConnect.doGet("https://api.reader.example/LibraryActivity/LibraryActivityList/101/1/1/20");
		assertTrue(readers, readers.contains("我的年度之书分享会") && readers.contains("世界读书日·换书大集"));
	}

	// --- I4 ---

	@Test
	public void i4_exchangeCountIsCheckedAppliedAndRecorded() {
		Activity exchange = open(home(), R.id.layout_exchange_book);
		assertTrue(exchange instanceof ExchangeBookActivity);
		ListView records = (ListView) exchange.findViewById(R.id.listView);
		// Id 0 collects every text of each row; with no records, the list shows a single
		// placeholder row.
		assertEquals(List.of("暂无记录"), names(records, 0));
		// The counts are submitted in turn. 50 is below the 80-book minimum, 12000 is out of
		// range, and only 120 passes and reaches the store.
		for (String[] c : new String[][] {{"50", "换书数量不能少于80本"}, {"12000", "换书数量超出范围"}, {"120", "提交成功"}}) {
			((EditText) exchange.findViewById(R.id.edit)).setText(c[0]);
			click(exchange, R.id.submit);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(1, store.list("exchanges").size());
		assertEquals(120, store.find("exchanges", "InLibraryId", 101).getIntValue("ExchangeCount"));
		// The new record shows up in the same ListView without reopening the screen.
		assertTrue(names(records, 0).toString(), names(records, 0).containsAll(List.of("申请换书：120本", "待处理")));
	}

	// --- I5 ---

	@Test
	public void i5_albumPicturesUploadEachWithItsTitleAndAnAbortCleansUp() throws Exception {
		// Two album pictures, named after the labels the upload screen shows for them.
		gallery("新书上架", "阅读角落");
		ShowWindowListActivity list = (ShowWindowListActivity) open(home(), R.id.cover);
		// The library already has two showcase pictures before the upload.
		assertTrue(Host.texts(list).containsAll(List.of("阅读角", "绘本区")));
		Activity upload = open(list, R.id.title_right_image);
		assertTrue(upload instanceof ShowWindowActivity);
		// Item 1 of the add-picture menu is the album; pick selects every picture and returns to
		// this screen.
		pick(upload, 1);
		assertTrue(Host.texts(upload).containsAll(List.of("新书上架", "阅读角落")));

		// aborted at the first picture: what went up is taken down again
		upload.findViewById(R.id.title_right_button).performClick();
		// Confirming this dialog aborts the upload at its first picture. The store then holds only
		// the two earlier showcases, and the screen stays open.
		button(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Host.settle();
		assertEquals(2, store.where("showcases", "InLibraryId", 101).size());
		assertFalse(upload.isFinishing());

		click(upload, R.id.title_right_button);
		// The main looper is idled for a second so posts delayed after the upload run before the
		// finish is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Host.settle();
		assertTrue(upload.isFinishing());
		List<String> labels = new ArrayList<String>();
		// The store's order for library 101 shows the new pictures after the earlier ones, each
		// with its own label.
		for (JSONObject c : store.where("showcases", "InLibraryId", 101)) labels.add(c.getString("Label"));
		assertEquals(List.of("阅读角", "绘本区", "新书上架", "阅读角落"), labels);
		// Returning to the list must make it show the new labels.
		back(list);
		assertTrue(Host.texts(list).containsAll(List.of("新书上架", "阅读角落")));
	}

	@Test
	public void i5_showcaseImagesAreDeletedFromTheListAndWhileBrowsing() {
		ShowWindowListActivity list = (ShowWindowListActivity) open(home(), R.id.cover);
		GridView grid = (GridView) list.findViewById(R.id.gridView);
		// a long press shows each picture's close button: the list's delete (a POST)
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.close).performClick();
		// In this dialog the negative button is the one that deletes.
		button(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertNull(store.find("showcases", "ShowcaseId", 1));
		// Only one picture is left in the grid's adapter.
		assertEquals(1, grid.getAdapter().getCount());
		// Tapped before browsing, so the grid's item click opens the pager.
		click(list, R.id.mainscreen);

		// browsing: the pager's delete (a GET)
		grid.performItemClick(null, 0, 0);
		Host.settle();
		ImagePagerActivity pager = (ImagePagerActivity) Host.next(list);
		// The pager shows the remaining picture's label, its upload time and its position, 1 of 1.
		assertTrue(Host.texts(pager).containsAll(List.of("绘本区", "上传于：2025-05-01 10:05", "1/1")));
		click(pager, R.id.indicator_del);
		// The negative button again confirms; the pager toasts, finishes, and showcase 2 is
		// removed from the store.
		button(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(pager.isFinishing());
		assertNull(store.find("showcases", "ShowcaseId", 2));
		back(list); // the last picture gone: the list shows none
		// With no pictures left, the adapter's item 0 is the no-content placeholder entry.
		assertTrue(((ShowWindowEntity) grid.getAdapter().getItem(0)).isIfNoContent());
		// the readers' showcase of the library is empty now
		assertEquals(404, JSON.parseObject(HttpConnect.doGet("https://api.reader.example/Library/LibraryWindowList/101/0/1/20")).getIntValue("iResultCode"));
	}

	// --- I6 ---

	@Test
	public void i6_voiceIsCreatedWithItsPicturesAndPushedToReaders() throws Exception {
		// Three album pictures; all three are picked below.
		gallery("书签", "书屋", "门口");
		VocalismActivity voices = (VocalismActivity) open(home(), R.id.vocalism);
		click(voices, R.id.publish);
		// The missing title is refused first, then the missing picture, each with its own toast
		// and before anything is stored.
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) voices.findViewById(R.id.vocalism_title)).setText("周末读书打卡");
		((EditText) voices.findViewById(R.id.vocalism_content)).setText("连续四个周末来书屋读书，送定制书签。");
		click(voices, R.id.publish);
		assertEquals("请至少添加一张语录图片", ShadowToast.getTextOfLatestToast());

		((AbsListView) voices.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
		Host.settle();
		// The grid's first cell opened the add-picture menu; picking the album fills Bimp.bmp with
		// all three pictures.
		pick(voices, 1);
		assertEquals(3, Bimp.bmp.size());
		// the first picked picture is viewed and removed
		((AbsListView) voices.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
		// Clicking the first grid cell now opens PhotoActivity for the first picked picture.
		Host.settle();
		Activity photo = Host.next(voices);
		assertTrue(photo instanceof PhotoActivity);
		// Deleting it in the viewer and exiting leaves two pictures in Bimp.bmp once the screen
		// resumes.
		click(photo, R.id.photo_bt_del);
		click(photo, R.id.photo_bt_exit);
		back(voices);
		assertEquals(2, Bimp.bmp.size());
		click(voices, R.id.publish);
		// Publishing posts its result after a delay, so the looper is idled for a second before
		// the toast is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Host.settle();
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		JSONObject v = store.find("voices", "VoiceTitle", "周末读书打卡");
		assertEquals("连续四个周末来书屋读书，送定制书签。", v.getString("VoiceContent"));
		// Only the two remaining pictures are sent with the voice.
		assertEquals(2, v.getJSONArray("Images").size());

		ListView list = (ListView) voices.findViewById(R.id.listView);
		// The new voice heads the list, ahead of the two existing ones.
		assertEquals(List.of("周末读书打卡", "新书上架：科幻专区", "借满五本送书签"), names(list, R.id.layout_title));
		// The check box on adapter position 1, the new voice, is ticked, and the function button
		// pushes it. The store must then mark it pushed and voice 1 not pushed.
		list.getAdapter().getView(1, null, list).findViewById(R.id.check).performClick();
		click(voices, R.id.function_button);
		assertEquals("true", store.find("voices", "VoiceId", v.get("VoiceId")).getString("IsInLibraryPushedVoice"));
		assertEquals("false", store.find("voices", "VoiceId", 1).getString("IsInLibraryPushedVoice"));
		// The reader-side library info lists the pushed voice first under Preferential.
		JSONObject info = JSON.parseObject(HttpConnect.doGet("https://api.reader.example/Search/GetLibrarayInfoByLibraryId/101"));
		assertEquals("周末读书打卡", info.getJSONObject("oResultContent").getJSONArray("Preferential").getJSONObject(0).getString("VoiceTitle"));
	}

	@Test
	public void i6_voiceIsViewedEditedAndDeleted() {
		VocalismActivity voices = (VocalismActivity) open(home(), R.id.vocalism);
		// Shows the list of voices before the rows are used.
		click(voices, R.id.vocalism_list);
		ListView list = (ListView) voices.findViewById(R.id.listView);

		// Opens the menu of the row at position 1 and chooses item 0, view.
		menu(list, 1, 0);
		Activity detail = Host.next(voices);
		assertTrue(detail instanceof VocalismDetailActivity);
		assertTrue(Host.texts(detail).containsAll(List.of("新书上架：科幻专区", "《三体》等科幻新书已上架，欢迎借阅。")));
		((ListView) detail.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		// Tapping the detail's first image opens the image pager.
		assertTrue(Host.next(detail) instanceof VocalismImagePager);

		menu(list, 1, 1);
		EditVocalismActivity edit = (EditVocalismActivity) Host.next(voices);
		assertEquals("新书上架：科幻专区", text(edit, R.id.vocalism_title));
		// The edit screen preloads the voice's single picture into Bimp.bmp.
		assertEquals(1, Bimp.bmp.size());
		((EditText) edit.findViewById(R.id.vocalism_title)).setText("新书上架：科幻与推理");
		click(edit, R.id.publish);
		// the old voice is deleted on a thread of its own, which posts "done" half a second later
		for (long end = System.currentTimeMillis() + 10000; store.find("voices", "VoiceId", 2) != null
				&& System.currentTimeMillis() < end;) {
			// Settles until voice 2 is gone from the store or 10 s pass, since the delete finishes
			// on another thread.
			Host.settle();
		}
		// A further second of looper time lets the delayed done message show its toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Host.settle();
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		// Editing leaves a voice under the new title with the old content, and voice 2 is deleted.
		assertNull(store.find("voices", "VoiceId", 2));
		JSONObject v = store.find("voices", "VoiceTitle", "新书上架：科幻与推理");
		assertEquals("《三体》等科幻新书已上架，欢迎借阅。", v.getString("VoiceContent"));
		back(voices);
		assertEquals(List.of("新书上架：科幻与推理", "借满五本送书签"), names(list, R.id.layout_title));

		// Item 2 of the menu deletes the row at position 1, the edited voice, and the list keeps
		// only the other one.
		menu(list, 1, 2);
		assertEquals("语录已删除", ShadowToast.getTextOfLatestToast());
		assertNull(store.find("voices", "VoiceId", v.get("VoiceId")));
		assertEquals(List.of("借满五本送书签"), names(list, R.id.layout_title));
	}

	// --- the dashboard the start opens, and the other side's records ---

	/** A manager saved by an earlier login: the start goes straight to the dashboard. */
	private static HomeActivity home() {
		// Follows the screens from WelcomeActivity; if the result isn't the dashboard, the failure
		// message names the screen reached.
		Activity screen = Host.follow(Host.start(WelcomeActivity.class, null));
		assertTrue(String.valueOf(screen), screen instanceof HomeActivity);
		return (HomeActivity) screen;
	}

	private static SharedPreferences login() {
		// The login preferences file that setUp fills with the manager; mode 0 is private to the
		// app.
		return RuntimeEnvironment.getApplication().getSharedPreferences("login", 0);
	}

	/** Reader 10001 orders these copies on their phone (BorrowCartActivity's call); the order code its QR shows. */
	private static String readerOrder(String... codes) {
		// The order code is the OrderId inside the reply's oResultContent.
		return asReader("/Borrow/CreateOrder", "BorrowCart", codes).getString("OrderId");
	}

	/** Reader 10001 applies to return these lent copies (ReturnBook's call); the application's id. */
	private static String readerReturn(String... codes) {
		// The id sits under ApplyInfo in the reply's oResultContent.
		return asReader("/BookReturn/Submit/CreateBookReturnApply", "BookInfo", codes).getJSONObject("ApplyInfo").getString("BookReturnApplyId");
	}

	private static JSONObject asReader(String path, String field, String... codes) {
		// The codes become a JSON array string of objects with one BookCode each, posted under the
		// given field name.
		List<Map<String, String>> books = new ArrayList<Map<String, String>>();
		for (String code : codes) books.add(Map.of("BookCode", code));
		JSONObject json = JSON.parseObject(HttpConnect.doPost("https://api.reader.example" + path,
				Map.of("CardId", "10001", "UserKey", "uk-10001", field, JSON.toJSONString(books))));
		// Any iResultCode other than 200 fails the test with the whole reply as the message.
		assertEquals(json.toJSONString(), 200, json.getIntValue("iResultCode"));
		return json.getJSONObject("oResultContent");
	}

	/** The copy's current borrow (not yet returned). */
	private JSONObject lent(String code) {
		// Returns the first borrow of the code that isn't in State 2, returned; it fails if there
		// is none.
		for (JSONObject b : store.where("borrows", "BookCode", code)) {
			if (b.getIntValue("State") != 2) return b;
		}
		throw new AssertionError(code + " is not lent");
	}

	// --- driving the screens ---

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Settles after each click so the screen's requests and posts are done before the test
		// reads it.
		Host.settle();
	}

	private static Activity open(Activity a, int id) {
		click(a, id);
		// Returns what Host.next gives for the activity clicked on.
		return Host.next(a);
	}

	private static Activity open(Activity a, View v) {
		v.performClick();
		Host.settle();
		return Host.next(a);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void button(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		Host.settle();
	}

	/** The user is back on this activity (the one above it finished): it stops, restarts and resumes as the system does. */
	private static void back(Activity activity) {
		// Pause, stop, restart, start and resume in the system's order, so anything the screen
		// reloads in those callbacks runs before the test reads it.
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		instrumentation.callActivityOnPause(activity);
		instrumentation.callActivityOnStop(activity);
		instrumentation.callActivityOnRestart(activity);
		instrumentation.callActivityOnStart(activity);
		instrumentation.callActivityOnResume(activity);
		Host.settle();
	}

	/** A code typed into the scanner's field and sent; the screen that opened, or null. */
	private static Activity type(Activity scan, String code) {
		EditText edit = (EditText) scan.findViewById(R.id.circulate_hand_edit);
		edit.setText(code);
		// Sending is the done action of the manual-entry field. The result is null when nothing
		// opened, as the refusal checks expect.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Host.settle();
		return Host.next(scan);
	}

	/** The camera sees a printed code: its surface comes up and frames arrive; the screen that opens. */
	private static Activity camera(Activity scan, String text, BarcodeFormat format) throws Exception {
		// Encodes the text into a 300 by 300 matrix, then draws set modules black and all others
		// white into an ARGB bitmap.
		BitMatrix m = new MultiFormatWriter().encode(text, format, 300, 300);
		Bitmap image = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
		for (int x = 0; x < m.getWidth(); x++) {
			for (int y = 0; y < m.getHeight(); y++) image.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
		}
		// Saved as a lossless PNG in the cache directory. Its path is published in the scan.image
		// property, which tearDown clears.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.setProperty("scan.image", file.getPath());
		SurfaceView preview = (SurfaceView) scan.findViewById(R.id.circulate_preview_view);
		// Calls surfaceCreated on every callback registered on the preview's fake holder, as when
		// a camera surface comes up.
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(preview.getHolder());
		// Settles repeatedly until the scan screen has started another activity or 20 s pass.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && shadowOf(scan).peekNextStartedActivity() == null;) Host.settle();
		return Host.next(scan);
	}

	/** The child of the container that shows this text. */
	private static View row(ViewGroup container, String title) {
		// Each direct child is searched, with its whole subtree of texts, for an exact match of
		// the title.
		for (int i = 0; i < container.getChildCount(); i++) {
			List<String> texts = new ArrayList<String>();
			collect(container.getChildAt(i), texts);
			if (texts.contains(title)) return container.getChildAt(i);
		}
		throw new AssertionError(title + " not in " + container);
	}

	/** The list of the activities screen's page (0 apply, 1 pending, 2 all). */
	private static ListView list(Activity acts, int page) {
		// Returns lists.get(page - 1) from the ListViews found depth-first under the pager. Page 1
		// gives the first ListView found and page 2 the second.
		View pages = acts.findViewById(R.id.workbench_activity_viewpager);
		List<ListView> lists = new ArrayList<ListView>();
		lists(pages, lists);
		return lists.get(page - 1);
	}

	private static void lists(View view, List<ListView> out) {
		if (view instanceof ListView) out.add((ListView) view);
		// Recurses into every child of a ViewGroup, so nested lists are found in layout order.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) lists(((ViewGroup) view).getChildAt(i), out);
	}

	/** The text of one view (0: all texts) of each data row as the adapter makes it (the list's header and footer left out). */
	private static List<String> names(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		// Header rows at the start and footer rows at the end are skipped by index. Each row is
		// built fresh with getView(i, null, list), so rows that aren't on screen count too.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (id == 0) collect(row, out);
			else out.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return out;
	}

	private static void collect(View view, List<String> out) {
		// Empty TextViews are skipped, and children are visited depth-first, so texts come in
		// layout order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
	}

	/** A voice row's menu (查看, 编辑, 删除, 取消): the item chosen. */
	private static void menu(ListView list, int position, int item) {
		// The item click opens the row's dialog; clickOnItem then picks the chosen entry.
		list.performItemClick(null, position, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Host.settle();
	}

	// --- the phone's album ---

	/** Pictures on the phone, as its media store lists them (newest first). */
	private static void gallery(String... names) throws IOException {
		// Each name becomes a 64 by 48 PNG in files/DCIM, filled with a colour stepped by its
		// index so the pictures differ.
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM");
		dir.mkdirs();
		MatrixCursor rows = new MatrixCursor(new String[] {"_id", "_data"});
		for (int i = 0; i < names.length; i++) {
			Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			picture.eraseColor(0xff3366cc + i * 0x2000);
			File file = new File(dir, names[i] + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			// Row ids start at 1, and _data holds the file's path.
			rows.addRow(new Object[] {i + 1, file.getPath()});
		}
		// Registered under the media authority, so the album's query reaches this cursor.
		ShadowContentResolver.registerProviderInternal("media", new MediaStoreProvider(rows));
	}

	/** From the "add a picture" menu shown now, the album: every picture picked; back on the screen with them loaded. */
	private static void pick(Activity screen, int albumItem) {
		// Chooses the album item of the latest dialog; the album must open as PicActivity.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(albumItem);
		Host.settle();
		Activity album = Host.next(screen);
		assertTrue(album instanceof PicActivity);
		AbsListView grid = (AbsListView) album.findViewById(R.id.gridview);
		// Clicks every cell, passing i as both position and id, then the bt button must finish the
		// album before the screen's return is replayed.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) grid.performItemClick(null, i, i);
		click(album, R.id.bt);
		assertTrue(album.isFinishing());
		back(screen);
	}

	/** The device's media store, answering the images query. */
	private static final class MediaStoreProvider extends ContentProvider {
		private final Cursor rows;

		MediaStoreProvider(Cursor rows) {
			this.rows = rows;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores the uri, projection, selection and order: every query gets the same cursor.
			return rows;
		}

		// nothing else is asked of it
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
