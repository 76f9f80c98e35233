/*
 * Drives the reader's borrowing screens end to end under Robolectric against a stub server that is
 * reset before each test, then reads the stub's Store to check what the screens sent. Each test
 * starts from startMain, which saves the prefs and follows the welcome screen to MainActivity,
 * then moves from screen to screen through helpers. typeCode and camera feed the scanner, open and
 * started wait for the next activity, shows and toast wait for text, and confirm presses a
 * dialog's positive button. Each waiting helper repeats Host.settle only a bounded number of
 * times, so a slow screen fails an assertion instead of hanging. After every test no API request
 * may have gone out in clear.
 */
package com.veltanix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.WelcomeActivity;
import com.veltanix.database.BorrowCartDBManager;
import com.veltanix.http.HttpConnect;
import com.veltanix.reader.activity.AllWebView;
import com.veltanix.reader.activity.MainActivity;
import com.veltanix.reader.activity.my.MyBorrowDetails;
import com.veltanix.reader.activity.my.MyReturnDetail;
import com.veltanix.reader.activity.my.MyReturnOrder;
import com.veltanix.reader.activity.scan.BorrowCartActivity;
import com.veltanix.reader.activity.scan.BorrowRemmindActicity;
import com.veltanix.reader.activity.scan.ProblemFeedBackActivity;
import com.veltanix.reader.activity.scan.ScanActivity;
import com.veltanix.reader.activity.scan.ShootBookCover;
import com.veltanix.reader.activity.side.ActivityMap;
import com.veltanix.reader.activity.side.ScanISBN;
import com.veltanix.stubserver.Store;
import com.veltanix.support.Host;
import com.veltanix.support.TestServer;

/** Jobs F1–F7: the logged-in reader scans, borrows, renews, returns and reports problems. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the scanner decodes real pixels
public class ReaderBorrowJobsTest {

	/**
	 * Fetched after the reset in setUp. The tests read orders, copies, borrows, returns and
	 * problems from it to check what the screens sent.
	 */
	private Store store;
	/**
	 * The app's cache directory, where camera writes the code image it hands to the scanner.
	 */
	private File dir;

	@Before
	public void setUp() throws IOException {
		// The reset comes first, so the store fetched on the next line is the one this test works
		// on.
		TestServer.reset();
		store = TestServer.store();
		dir = RuntimeEnvironment.getApplication().getCacheDir();
		// Storage is reported as mounted, so any check of the storage state finds it available; f6
		// writes the cover photo to the external cache dir.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every media source reports a 200 ms length with no preparation delay, so the shadow
		// player can prepare and play the beep.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0)); // the scanner's beep
	}

	@After
	public void tearDown() {
		// Cleared so that an image path set by camera in one test does not carry into the next.
		System.clearProperty("scan.image");
		// Runs after every test: the list of cleartext API requests recorded by the stub must be
		// empty.
		assertEquals("API requests in clear", List.of(), TestServer.cleartext());
	}

	@Test
	public void f1_scanTabBarcodeJoinsTheCart() throws Exception {
		Activity main = startMain();
		Activity scan = open(main, R.id.main_scan);
		assertTrue(scan instanceof ScanActivity);
		// A CODE_128 barcode seen by the camera; a known copy goes straight to the borrow cart.
		Activity cart = camera(scan, "101000001", BarcodeFormat.CODE_128);
		assertTrue(cart instanceof BorrowCartActivity);
		shows(cart, "三里屯邻里书屋", "活着", "共计1本", "可借2本");
		// The cart is also kept in the local database, so the scanned code is read back from
		// there.
		assertEquals("101000001", new BorrowCartDBManager(cart).query().get(0).getBook_code());
	}

	@Test
	public void f1_isbnQrAndTypedCodes() throws Exception {
		startMain();
		Activity scan = Host.start(ScanActivity.class, null);
		click(scan, R.id.isbn_radiobutton);
		// In ISBN mode, an ISBN that libraries hold opens ScanISBN, which lists the libraries that
		// hold it.
		Activity isbn = typeCode(scan, "9787506365437");
		assertTrue(isbn instanceof ScanISBN);
		shows(isbn, "活着", "三里屯邻里书屋", "金融街咖啡书馆");
		Activity map = open(isbn, R.id.have_book_map_button);
		assertTrue(map instanceof ActivityMap);
		assertEquals("3", map.getIntent().getStringExtra("type"));
		shows(map, "活着");

		scan = Host.start(ScanActivity.class, null);
		click(scan, R.id.isbn_radiobutton);
		type(scan, "9787544253994"); // no library holds it: Douban is asked, and shows its page
		// The dialog appears only after the lookup request returns, so the test waits for it
		// before checking its message.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		shows(scan, "青番茄暂无这本书，请去豆瓣看看");
		confirm();
		// Confirming opens AllWebView at the book page url that the lookup returned.
		Activity douban = started(scan);
		assertTrue(douban instanceof AllWebView);
		assertEquals("https://book.douban.com/subject/1000111/", douban.getIntent().getStringExtra("url"));

		scan = Host.start(ScanActivity.class, null);
		click(scan, R.id.isbn_radiobutton);
		type(scan, "9787000000001"); // nor does Douban know it
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// When the lookup has no page either, confirming ends in a toast instead of a page.
		confirm();
		toast("豆瓣暂无此书");

		scan = Host.start(ScanActivity.class, null);
		click(scan, R.id.two_dimmensioncode_radiobutton);
		// In QR mode a QR code is taken as a link and opened as it stands in AllWebView.
		Activity web = camera(scan, "http://www.reader.example/help/borrow.html", BarcodeFormat.QR_CODE);
		assertTrue(web instanceof AllWebView);
		assertEquals("http://www.reader.example/help/borrow.html", web.getIntent().getStringExtra("url"));

		scan = Host.start(ScanActivity.class, null);
		// An unknown copy code still lands on the cart, but with a toast and nothing stored.
		Activity cart = typeCode(scan, "999999999"); // no such copy
		toast(cart.getString(R.string.not_exist_book));
		assertTrue(new BorrowCartDBManager(cart).query().isEmpty());
	}

	@Test
	public void f2_cartOrderEmptiesTheCart() {
		startMain();
		Activity cart = typeCode(Host.start(ScanActivity.class, null), "101000001");
		// Opening continue_scan_btn yields a scanner, and typing into it comes back to the cart,
		// now holding two books.
		cart = typeCode(open(cart, R.id.continue_scan_btn), "101000004"); // "continue scanning" comes back to the cart
		shows(cart, "活着", "明朝那些事儿", "共计2本");
		click(cart, R.id.sel_checkbox); // the whole library
		// Ordering from the cart opens MyBorrowDetails once the stub has stored the order.
		Activity details = open(cart, R.id.free_read_btn);
		assertTrue(details instanceof MyBorrowDetails);
		JSONObject order = (JSONObject) store.list("orders").get(0);
		assertEquals(2, order.getJSONArray("Books").size());
		shows(details, order.getString("OrderId"), "待取书", "三里屯邻里书屋", "活着", "明朝那些事儿");
		// An ordered copy has State 1; once the order is deleted in f3 it is back to 0.
		assertEquals(1, store.find("copies", "BookCode", "101000004").getIntValue("State"));
		// A placed order empties the local cart.
		assertTrue(new BorrowCartDBManager(cart).query().isEmpty());
	}

	@Test
	public void f2_refusedBooksAndTheBorrowLimit() {
		startMain();
		Activity cart = typeCode(Host.start(ScanActivity.class, null), "101000003"); // lent to this reader already
		click(cart, R.id.sel_checkbox);
		Activity remind = open(cart, R.id.free_read_btn);
		assertTrue(remind instanceof BorrowRemmindActicity);
		shows(remind, "三体", "图书已被捷足先登");
		click(remind, R.id.return_btn); // 返回借阅车
		// return_btn only finishes the reminder, so the refused book stays in the cart for the
		// next step.
		assertTrue(remind.isFinishing());

		// The refused copy is still in the cart, so three more codes make four books, which is
		// over the reader's limit.
		for (String code : new String[] {"101000001", "101000004", "101000005"}) cart = typeCode(Host.start(ScanActivity.class, null), code);
		click(cart, R.id.sel_checkbox); // 4 books, 2 allowed
		click(cart, R.id.free_read_btn);
		toast("尊敬的用户你已超过最大的借阅量");
		// Over the limit the order is refused before any order is stored.
		assertTrue(store.list("orders").isEmpty());
	}

	@Test
	public void f2_loggedOutReaderLogsInAndTheOrderGoesOn() {
		// No card or key is saved, so ordering sends the reader to login first.
		startMain(false);
		Activity cart = typeCode(Host.start(ScanActivity.class, null), "101000001");
		click(cart, R.id.sel_checkbox);
		Activity login = open(cart, R.id.free_read_btn);
		assertEquals("登录后才能进行借阅", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.reader_username)).setText("dushu01");
		((EditText) login.findViewById(R.id.reader_login_pwd)).setText("123456");
		click(login, R.id.reader_login);
		// Login finishes only after its request returns; until waits for that.
		until(login::isFinishing);
		assertTrue(login.isFinishing());
		// Robolectric does not deliver activity results by itself, so the login's result code and
		// intent are handed to the cart as the system would.
		shadowOf(cart).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertTrue(started(cart) instanceof MyBorrowDetails);
		// The order that goes ahead after login carries the card id that login just saved.
		assertEquals("10001", ((JSONObject) store.list("orders").get(0)).getString("CardId"));
	}

	@Test
	public void f3_myOrdersDetailAndDelete() {
		Activity main = startMain();
		// The order is created by a direct POST to the stub, so the order list already has one
		// entry when the My tab opens; its id is read from oResultContent.
		Map<String, String> form = new HashMap<String, String>();
		form.put("CardId", "10001");
		form.put("UserKey", "uk-10001");
		form.put("BorrowCart", "[{\"BookCode\":\"102000003\"}]");
		String orderId = JSONObject.parseObject(HttpConnect.doPost("https://api.reader.example/Borrow/CreateOrder", form))
				.getJSONObject("oResultContent").getString("OrderId");
		click(main, R.id.main_my);
		Activity orders = open(main, R.id.my_borrow_list);
		shows(orders, "借阅单号：" + orderId, "中关村阅读空间");
		ListView list = (ListView) orders.findViewById(R.id.my_order_listview);
		// Clicking the first row opens that order's detail screen.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity details = Host.next(orders);
		shows(details, orderId, "待取书", "万历十五年");
		// The detail screen must have drawn its code image, not left it empty.
		assertNotNull(((android.widget.ImageView) details.findViewById(R.id.sure_code_img)).getDrawable());

		// Long-pressing the row asks whether to delete it; confirming removes the order and frees
		// its copy.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		confirm();
		// borrow_order_ll turns visible once the list is empty, so waiting for it covers the
		// delete request.
		until(() -> orders.findViewById(R.id.borrow_order_ll).getVisibility() == View.VISIBLE);
		assertTrue(store.list("orders").isEmpty());
		assertEquals(0, store.find("copies", "BookCode", "102000003").getIntValue("State"));
		assertEquals(View.VISIBLE, orders.findViewById(R.id.borrow_order_ll).getVisibility());
	}

	@Test
	public void f4_renewMovesTheDueDate() {
		Activity main = startMain();
		click(main, R.id.main_my);
		Activity renew = open(main, R.id.table_my_renew);
		click(renew, R.id.all_rb);
		shows(renew, "三体", "时间简史", "活着");
		ListView list = (ListView) renew.findViewById(R.id.my_renew_listview);
		assertEquals(3, list.getChildCount());
		((CheckBox) list.getChildAt(0).findViewById(R.id.select_checkbox)).setChecked(true); // 三体, due 2026-12-20
		((CheckBox) list.getChildAt(1).findViewById(R.id.select_checkbox)).setChecked(true); // another library
		// Two ticked books from different libraries are refused together.
		click(renew, R.id.renew_button);
		assertEquals(renew.getString(R.string.choose_renew_book_same_lib), ShadowToast.getTextOfLatestToast());
		((CheckBox) list.getChildAt(1).findViewById(R.id.select_checkbox)).setChecked(false);
		// With one book left ticked, the renewal goes through.
		click(renew, R.id.renew_button);
		toast(renew.getString(R.string.renew_success));
		assertEquals("2027-01-19", store.find("borrows", "BorrowId", 1).getString("ExpireDay")); // + the library's 30 days
		shows(renew, "2027-01-19");
		// After a renewal the row's checkbox is hidden, so the same book cannot be picked again.
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.select_checkbox).getVisibility()); // once only
	}

	@Test
	public void f5_returnApplyListAndCancel() {
		Activity main = startMain();
		click(main, R.id.main_my);
		Activity ret = open(main, R.id.table_my_return_book);
		shows(ret, "三体", "时间简史", "活着");
		ListView list = (ListView) ret.findViewById(R.id.my_renew_listview);
		assertEquals(3, list.getChildCount());
		// Ticking row 1 picks the borrow with BorrowId 2, which the checks below look at.
		list.getChildAt(1).findViewById(R.id.return_select_checkbox).performClick(); // 时间简史
		// On this screen renew_button submits the return apply and opens MyReturnDetail.
		Activity detail = open(ret, R.id.renew_button);
		assertTrue(detail instanceof MyReturnDetail);
		JSONObject apply = (JSONObject) store.list("returns").get(0);
		String id = apply.getString("BookReturnApplyId");
		shows(detail, id, "待还书", "时间简史");
		// An applied borrow has State 1; cancelling the apply sets it back to 0.
		assertEquals(1, store.find("borrows", "BorrowId", 2).getIntValue("State"));

		Activity mine = open(ret, R.id.title_right_button);
		assertTrue(mine instanceof MyReturnOrder);
		shows(mine, "还书单号：" + id);
		ListView applies = (ListView) mine.findViewById(R.id.my_order_listview);
		// A long-press followed by confirm cancels the apply.
		applies.getOnItemLongClickListener().onItemLongClick(applies, applies.getChildAt(0), 0, 0);
		confirm();
		until(() -> mine.findViewById(R.id.return_order_ll).getVisibility() == View.VISIBLE);
		assertTrue(store.list("returns").isEmpty());
		assertEquals(0, store.find("borrows", "BorrowId", 2).getIntValue("State"));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.return_order_ll).getVisibility());
	}

	@Test
	public void f5_returnApplyFromAListLongerThanTheScreen() {
		// The three borrows already open plus these eight make eleven, which is more rows than the
		// list lays out at once.
		for (int id = 21; id <= 28; id++) store.find("borrows", "BorrowId", id).put("State", 0); // 11 books to return
		Activity main = startMain();
		click(main, R.id.main_my);
		Activity ret = open(main, R.id.table_my_return_book);
		shows(ret, "时间简史");
		ListView list = (ListView) ret.findViewById(R.id.my_renew_listview);
		// Only the rows on screen have child views; the rest of the adapter's count has none.
		int shown = list.getChildCount();
		assertTrue(shown < list.getCount()); // the lower rows were never bound
		for (int i = 0; i < shown; i++) { // tick every row on the screen
			CheckBox box = (CheckBox) list.getChildAt(i).findViewById(R.id.return_select_checkbox);
			// Each box is checked right after its own click, so a tick that is lost when rows
			// rebind fails at once.
			box.performClick();
			Host.settle();
			assertTrue(box.isChecked());
		}
		assertTrue(open(ret, R.id.renew_button) instanceof MyReturnDetail);
		// Only the ticked rows become applied; rows that were never bound add none.
		assertEquals(shown, store.where("borrows", "State", 1).size());
	}

	@Test
	public void f6_bookProblemWithCoverPhoto() throws Exception {
		Activity main = startMain();
		click(main, R.id.main_more);
		click(main, R.id.more_help_in_lib);
		// The help menu is a popup window, found through the application's shadow; book_feed_back
		// picks a problem with a book.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.book_feed_back).performClick();
		Activity feedback = Host.next(main);
		assertTrue(feedback instanceof ProblemFeedBackActivity);
		// Confirming on the feedback screen opens the scanner in problem mode.
		Activity scan = open(feedback, R.id.confirm_button);
		assertEquals(View.GONE, scan.findViewById(R.id.readio_rl).getVisibility()); // problem mode
		// In problem mode a scanned copy opens ShootBookCover instead of the cart.
		Activity shoot = typeCode(scan, "103000002");
		assertTrue(shoot instanceof ShootBookCover);
		click(shoot, R.id.shoot_confirm_button);
		Intent camera = shadowOf(shoot).getNextStartedActivity(); // the camera app
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result below carries no data, so a 64 by 48 JPEG named logo.jpg is placed in
		// the external cache dir first.
		try (FileOutputStream out = new FileOutputStream(new File(shoot.getExternalCacheDir(), "logo.jpg"))) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(shoot).receiveResult(camera, Activity.RESULT_OK, null);
		Activity done = started(shoot);
		shows(done, "图书问题已提交，你可以选择继续借阅这本书，不会影响你今后的借还。");
		JSONObject report = (JSONObject) store.list("problems").get(0);
		// The stored report carries problem type 3, the copy's library 103 and a picture name
		// ending in .jpg.
		assertEquals("3", report.getString("Problem"));
		assertEquals(103, report.getIntValue("InLibraryId"));
		assertTrue(report.getString("Picture").endsWith(".jpg"));

		scan.finish();
		// Problem mode lasts only while that scanner lives: once it is finished and destroyed, a
		// new ScanActivity shows its radio row again.
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(scan); // the problem scanner is gone
		assertEquals(View.VISIBLE, Host.start(ScanActivity.class, null).findViewById(R.id.readio_rl).getVisibility());
	}

	@Test
	public void f7_libraryProblemFromMore() {
		Activity main = startMain();
		click(main, R.id.main_more);
		click(main, R.id.more_help_in_lib);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.not_operation).performClick();
		Activity fb = Host.next(main);
		((EditText) fb.findViewById(R.id.fb_lib_search_eidt)).setText("无此馆"); // nothing found hides the list
		click(fb, R.id.fb_lib_search_img);
		((EditText) fb.findViewById(R.id.fb_lib_search_eidt)).setText("中关村");
		click(fb, R.id.fb_lib_search_img);
		ListView list = (ListView) fb.findViewById(R.id.fb_lib_list);
		shows(fb, "中关村阅读空间");
		int row = list.getHeaderViewsCount();
		list.performItemClick(list.getChildAt(row), row, 0);
		confirm();
		toast(fb.getString(R.string.thanks_u_help));
		assertTrue(fb.isFinishing());
		JSONObject report = (JSONObject) store.list("problems").get(0);
		assertEquals("1", report.getString("Problem"));
		assertEquals(102, report.getIntValue("InLibraryId"));
	}

	private static Activity startMain() {
		return startMain(true);
	}

	/** The launcher with Beijing chosen, location off and the reader 10001 logged in (as the login saved it) or not. */
	private static Activity startMain(boolean loggedIn) {
		// gotoForum 1 makes the welcome screen go on to MainActivity, as the assertion below
		// checks; ReaderMoreJobsTest sets 2 to reach HomeActivity.
		BaseApp.sp.edit().putString("FIRST_INTO", "1").putInt("gotoForum", 1).putBoolean("isLoca", false).commit();
		SharedPreferences.Editor login = RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit();
		// Only a logged-in start saves the card and key; the city and area are saved either way.
		if (loggedIn) login.putString("cardId", "10001").putString("userKey", "uk-10001");
		login.putString("cityName", "北京市").putString("areaId", "2801").commit();
		Activity main = Host.follow(Host.start(WelcomeActivity.class, null));
		assertTrue(main instanceof MainActivity);
		return main;
	}

	/** A code typed into the scanner, as the keyboard's done key sends it; the screen that opens. */
	private static Activity typeCode(Activity scan, String code) {
		type(scan, code);
		return started(scan);
	}

	private static void type(Activity scan, String code) {
		EditText edit = (EditText) scan.findViewById(R.id.hand_edit);
		edit.setText(code);
		// The done action triggers the field's editor listener, as the soft keyboard would.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	/** The camera sees a printed code: its surface comes up and frames arrive; the screen that opens. */
	private Activity camera(Activity scan, String text, BarcodeFormat format) throws IOException, WriterException {
		// A QR matrix is 240 pixels square, and a linear code is 400 wide by 240 high.
		BitMatrix m = new MultiFormatWriter().encode(text, format, format == BarcodeFormat.QR_CODE ? 240 : 400, 240);
		Bitmap image = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
		for (int x = 0; x < m.getWidth(); x++) {
			// Each module becomes an opaque black or white pixel, which the NATIVE graphics mode
			// keeps as real pixels.
			for (int y = 0; y < m.getHeight(); y++) image.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
		}
		File file = new File(dir, "code.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The image path goes in the scan.image property, which tearDown clears.
		System.setProperty("scan.image", file.getPath());
		SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
		SurfaceHolder holder = preview.getHolder();
		// surfaceCreated is called on every registered callback of the fake holder, as the real
		// surface would do when it comes up.
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(holder);
		return started(scan);
	}

	/** Asserts the texts are shown, letting slow background work (a fetched cover) finish first. */
	private static void shows(Activity a, String... texts) {
		List<String> shown = Host.texts(a);
		// Up to 20 more settle passes while any text is still missing.
		for (int i = 0; i < 20 && !shown.containsAll(List.of(texts)); i++) {
			Host.settle();
			shown = Host.texts(a);
		}
		// Each text is asserted on its own, so the message names the missing one along with
		// everything shown.
		for (String t : texts) assertTrue(t + " not in " + shown, shown.contains(t));
	}

	/** Asserts the latest toast, once the request that shows it has come back. */
	private static void toast(String text) {
		// until gives up quietly after 20 passes; the assertion then reports the toast that was
		// actually shown.
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private static void until(BooleanSupplier done) {
		// At most 20 settle passes. It never fails by itself, so callers assert afterwards.
		for (int i = 0; i < 20 && !done.getAsBoolean(); i++) Host.settle();
	}

	private static void click(Activity a, int id) {
		// click settles after the tap but open does not, because open leaves the waiting to
		// started.
		view(a, id).performClick();
		Host.settle();
	}

	/** The view, once the screen's background work (a list from the server) has shown it. */
	private static View view(Activity a, int id) {
		// Can still return null after 20 passes, and the caller's performClick then fails.
		for (int i = 0; i < 20 && a.findViewById(id) == null; i++) Host.settle();
		return a.findViewById(id);
	}

	/** Clicks and returns the screen that the click opened. */
	private static Activity open(Activity a, int id) {
		view(a, id).performClick();
		return started(a);
	}

	/** The screen the activity opens, once its background work (a decode, a request) is done. */
	private static Activity started(Activity a) {
		// Waits up to 20 seconds of wall time; a start recorded on either the activity or the
		// application counts.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && shadowOf(a).peekNextStartedActivity() == null
				&& shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null;) Host.settle();
		Intent next = shadowOf(a).peekNextStartedActivity();
		if (next != null) { // as the system does, the intent is written to a parcel
			Parcel p = Parcel.obtain();
			// Writing the intent out fails the test on any extra that cannot go in a parcel; the
			// parcel is used only for this check and is then recycled.
			next.writeToParcel(p, 0);
			p.recycle();
		}
		return Host.next(a);
	}

	/**
	 * Presses the positive button of the latest dialog, then settles so that its action runs.
	 */
	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
	}
}
