/*
 * Shows the borrow cart: books saved in a local database, grouped by the library that holds them,
 * from which the user picks books and submits a borrow order. onCreate either loads the cart
 * straight away or first looks up a scanned book code on the server and stores the result, and
 * both paths end in init, which rebuilds the grouped list. Selection state lives in the static
 * libInfoList; message 1 to the static handler recomputes it to enable or disable the borrow
 * button, and freeBorrow recomputes it to build the order. Order submission, the remaining-quota
 * lookup and the code lookup run as AsyncTasks that update the screen in onPostExecute.
 */
package com.veltanix.reader.activity.scan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.constants.Common;
import com.veltanix.database.BorrowCartDBManager;
import com.veltanix.entity.BorrowCartBookInfo;
import com.veltanix.entity.BorrowCartInfo;
import com.veltanix.http.HttpConnect;
import com.veltanix.reader.activity.my.LoginActivity;
import com.veltanix.reader.activity.my.MyBorrowDetails;
import com.veltanix.reader.adapter.BorrowCartSelectAdapter;
import com.veltanix.reader.popwindow.HelpInLibPopWindow;
import com.veltanix.service.ImageViewService;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BorrowCartActivity extends Activity implements View.OnClickListener {

	private ImageView cancel;// 左边取消按钮
	private TextView title;// 标题
	private TextView countBook;// 总计书数量(多少本)
	private Button continueScan;// 扫描按钮
	private Button freeBorrow;// 免费试读按钮
	private TextView remaining_book_text;// 剩余可借阅本书(多少本)
	private RelativeLayout problemBook;// 图书问题
	private RelativeLayout borrow_cart_empty;// 没数据时显示
	private LinearLayout borrow_ll;
	private RelativeLayout borrow_rl;
	private DialogUtils mDialogUtils;
	private ListView lv;
	private BaseApp mApp;
	public final String TAG = "BorrowCartActivity";
	/**
	 * Public and static, so it can be reached without a reference to this instance; onDestroy
	 * clears it only while this instance still owns the static handler.
	 */
	public static BorrowCartSelectAdapter mAdapter;
	/**
	 * One entry per library, each holding its cart books; rebuilt on every init and read by
	 * handler message 1 and freeBorrow to find the selected books.
	 */
	public static List<BorrowCartInfo> libInfoList;

	private BorrowCartDBManager manager;
	/**
	 * Receives the book built by GetBookInfoTask; the whole list is handed to manager.add.
	 */
	List<BorrowCartBookInfo> info = new ArrayList<BorrowCartBookInfo>();
	/**
	 * Id of the book returned by the last scan lookup, used to replace an existing cart row with
	 * the same id before the new one is added.
	 */
	private int BookId;

	/**
	 * Public static so other code can post to it: message 0 reloads the cart, message 1 recomputes
	 * the selection and the borrow button state.
	 */
	public static Handler handler;
	/**
	 * Instance copy of the handler, kept so onDestroy can clear its own messages and check whether
	 * the static handler still points at it.
	 */
	private Handler ownHandler;

	private Intent intent;
	public String codeString;

	/**
	 * Raw cart rows from the last init; getBorrowCartBookInfoListByLibraryId filters this list.
	 */
	private List<BorrowCartBookInfo> data = null;
	/**
	 * Books chosen for borrowing; set by handler message 1 and by freeBorrow, and read by
	 * CreateOrderTask to delete ordered books from the database.
	 */
	private List<BorrowCartBookInfo> checkList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.borrow_cart_layout);
		// 初始化数据库
		manager = new BorrowCartDBManager(this);
		mApp =(BaseApp) getApplication();
		// 初始化控件
		findView();
        //codeString获取从扫描页面跳过来的数据
		codeString = getIntent().getExtras().getString("codeRes");
		Log.i(TAG, "codeString = " + codeString);
		//判断是从扫描页面跳转过来还是从首页跳转过来
		if (codeString.equals("0")) {
			//从首页跳转过来
			init();
		}else {
			//从扫描页面跳转过来
			GetBookInfoTask getBookInfoTask = new GetBookInfoTask();
			// The lookup runs off the main thread and calls init itself when it finishes, so the
			// list is filled only after the lookup.
			getBookInfoTask.execute();
		}
		
		// Assigned to both fields so the static reference can later be compared against this
		// instance's handler.
		handler = ownHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					init();
					break;
				case 1:

					// Selection rule, shared with freeBorrow: the first library whose own check is
					// set supplies its whole book list (the same list object) and the scan stops,
					// replacing single books picked in earlier libraries; otherwise each checked
					// book is added. E.g. library A with one checked book, then library B checked
					// with three books, gives B's three books only.
					checkList = new ArrayList<BorrowCartBookInfo>();
					for (int i = 0; i < libInfoList.size(); i++) {
						// 判断父节点是否被选中

						if (libInfoList.get(i).isCheck()) {
							// 将选中的一组数据放入集合中
							checkList = libInfoList.get(i).getList();
							break;
						} else {

							// 将选中的单个数据放入集合中
							for (int j = 0; j < libInfoList.get(i).getList()
									.size(); j++) {
								if (libInfoList.get(i).getList().get(j)
										.isCheck()) {
									checkList.add(libInfoList.get(i).getList()
											.get(j));
								}
							}

						}
					}

					// Nothing selected greys out and disables the borrow button; any selection
					// enables it with the selected background.
					if (checkList.size() == 0) {
						freeBorrow.setBackgroundResource(R.drawable.btn_free_read_default);
						freeBorrow.setEnabled(false);
					} else {
						freeBorrow
								.setBackgroundResource(R.drawable.checkbox_free_read_select);
						freeBorrow.setEnabled(true);
					}
					break;
				}
			}

		};
	}

	

	/**
	 * 初始化控件
	 */
	private void findView() {
		cancel = (ImageView) findViewById(R.id.title_left_button);
		title = (TextView) findViewById(R.id.title_text);
		title.setText("借阅车");
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		countBook = (TextView) findViewById(R.id.borrow_total_num_text);
		continueScan = (Button) findViewById(R.id.continue_scan_btn);
		freeBorrow = (Button) findViewById(R.id.free_read_btn);
		remaining_book_text = (TextView) findViewById(R.id.remaining_book_text);
		problemBook = (RelativeLayout) findViewById(R.id.book_problem_rl);
		borrow_cart_empty = (RelativeLayout) findViewById(R.id.borrow_empty_ll);
		borrow_ll = (LinearLayout) findViewById(R.id.borrow_ll);
		borrow_rl = (RelativeLayout) findViewById(R.id.borrow_rl);
		lv = (ListView) findViewById(R.id.borrow_cart_listview);

		cancel.setOnClickListener(this);
		continueScan.setOnClickListener(this);
		freeBorrow.setOnClickListener(this);
		problemBook.setOnClickListener(this);
	}

	
	/**
	 * 初始化数据
	 */
	public void init() {
		manager = new BorrowCartDBManager(this);
		data = manager.query();
		// The total counts every cart book across all libraries, not just the selected ones.
		countBook.setText("共计" + String.valueOf(data.size()) + "本");
		
		/**
		 * 解析数据库,按照馆方Id分类
		 */
		libInfoList = new ArrayList<BorrowCartInfo>();
		Log.i(TAG, "data.size() = " + data.size());
		if (data != null && data.size() != 0) {
			borrow_cart_empty.setVisibility(View.GONE);
			borrow_rl.setVisibility(View.VISIBLE);
			borrow_ll.setVisibility(View.VISIBLE);

			// One BorrowCartInfo per library from the database; each gets the matching books from
			// data attached as its list.
			List<BorrowCartInfo> list = manager.queryBorrowCartList();
			for (int i = 0; i < list.size(); i++) {
				// The library id comes back as text and is parsed here; a non-numeric value throws
				// NumberFormatException.
				int libId = Integer.valueOf(list.get(i).getLibID());
				List<BorrowCartBookInfo> bookInfoList = getBorrowCartBookInfoListByLibraryId(libId);
				
				BorrowCartInfo borrowCartInfoObj = list.get(i);
				borrowCartInfoObj.setList(bookInfoList);
				
				libInfoList.add(borrowCartInfoObj);
			}

			// A new adapter is set on each reload; it receives only the activity, while the
			// grouped rows stay in the static libInfoList.
			mAdapter = new BorrowCartSelectAdapter(this);
			lv.setAdapter(mAdapter);
		} else {
			// Empty cart: show the placeholder and hide both the list area and the bottom bar.
			borrow_cart_empty.setVisibility(View.VISIBLE);
			borrow_rl.setVisibility(View.GONE);
			borrow_ll.setVisibility(View.GONE);
			
		}
	}

	/**
	 * 通过图书馆Id遍历全部数据找出指定Id的数据放入list集合
	 * 
	 * @param iLibId
	 *            图书馆ID
	 * @return 该图书馆的图书列表
	 */
	public List<BorrowCartBookInfo> getBorrowCartBookInfoListByLibraryId(
			int iLibId) {
		// Linear scan over data, so init must fill data first; matching books keep their database
		// order.
		List<BorrowCartBookInfo> bookInfoList = new ArrayList<BorrowCartBookInfo>();
		for (int j = 0; j < data.size(); j++) {
			int id = data.get(j).getInlibrary_id();
			// 判断遍历数据Id是否和传进来的数据相同
			if (id == iLibId) {
				// 放入集合中
				BorrowCartBookInfo borrowCartBookInfoObj2 = data.get(j);
				// The same row object is reused with its check flag reset, so every rebuild starts
				// with nothing selected.
				borrowCartBookInfoObj2.setCheck(false);

				bookInfoList.add(borrowCartBookInfoObj2);
			}
		}
		return bookInfoList;
	}

	/**
	 * 按钮监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			finish();
			break;
		case R.id.book_problem_rl:
			HelpInLibPopWindow.moreOrBorrowCart = 0;
			intent = new Intent(BorrowCartActivity.this,
					ProblemFeedBackActivity.class);
			intent.putExtra("type", true);
			startActivity(intent);
			break;
		case R.id.continue_scan_btn:
			intent = new Intent(BorrowCartActivity.this, ScanActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.free_read_btn:
			freeBorrow();
			break;
		}
	}

	/**
	 * 友盟统计
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		//已经登录才能访问
		int loginState = Common.isLogin(BorrowCartActivity.this);
		// The remaining-borrow quota is fetched only for login state 2; in other states the text
		// keeps its layout visibility.
		if(loginState == 2){
			new NumberOfCanBorrowTask().execute();
		}

		// These begin calls are paired with the matching end calls in onPause.
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(
				R.string.youmeng58));
		WorkbenchUtiles.youMentTimeBegin(BorrowCartActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(
				R.string.youmeng58));
		WorkbenchUtiles.youMentTimeEnd(BorrowCartActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending messages so none reach the views of a destroyed activity.
		ownHandler.removeCallbacksAndMessages(null);
		// The statics are cleared only if a newer instance has not already replaced them; clearing
		// unconditionally would strip a newer screen of its handler and adapter.
		if (handler == ownHandler) {
			handler = null;
			mAdapter = null;
		}
	}

	// 界面返回数据处理
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked: 1, as returned after the login screen started from
		// freeBorrow, retries the borrow; other codes are ignored.
		switch (resultCode) {
		case 1:
			freeBorrow();
			break;
		}
	}

	/**
	 * 免费试读
	 */
	private void freeBorrow() {
		// Login state 0 sends the user to log in, 1 shows the inactive-user tip, and any other
		// state submits the order; default is written before case 1, but Java matches by value, so
		// state 1 still reaches case 1.
		int loginState = Common.isLogin(this);
		switch (loginState) {
		case 0:
			ToastUtils.show(this, "登录后才能进行借阅");
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("type", "3");
			startActivityForResult(intent, 1);
			break;
		default:

			// Same selection rule as handler message 1.
			checkList = new ArrayList<BorrowCartBookInfo>();
			JSONArray arr = new JSONArray();
			for (int i = 0; i < libInfoList.size(); i++) {
				// 判断父节点是否被选中

				if (libInfoList.get(i).isCheck()) {
					// 将选中的一组数据放入集合中
					checkList = libInfoList.get(i).getList();
					break;
				} else {
					// 将选中的单个数据放入集合中
					for (int j = 0; j < libInfoList.get(i).getList().size(); j++) {
						if (libInfoList.get(i).getList().get(j).isCheck()) {
							checkList.add(libInfoList.get(i).getList().get(j));
						}
					}
				}
			}

			if (checkList.size() == 0) {
				ToastUtils.show(this, "请选择你要借阅的图书");
			} else {
				for (int i = 0; i < checkList.size(); i++) {
					try {

						// Each selected book becomes one JSON object; a JSONException on one book
						// skips only that book.
						JSONObject json = new JSONObject();
						json.put("BookId", checkList.get(i).getBook_id());
						json.put("BookName", checkList.get(i).getBook_name());
						json.put("BookCover", checkList.get(i).getCover_url());
						json.put("BookPurview",
								checkList.get(i).getBook_purview());
						json.put("BookCode", checkList.get(i).getBook_code());
						json.put("InLibraryId", checkList.get(i)
								.getInlibrary_id());
						json.put("InLibraryName",
								checkList.get(i).getInlibrary_name());
						json.put("BorrowDays", checkList.get(i).getBorrow_day());

						arr.put(json);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Request body: card id, user key and the book array serialized as a string.
				Map<String, String> params = new HashMap<String, String>();
				params.put("CardId", mApp.getCardId());
				params.put("UserKey", mApp.getUserKey());
				params.put("BorrowCart", arr.toString());

				Log.i(TAG, "-------CardId = " + mApp.getCardId());
				Log.i(TAG, "-------objToString = " + arr.toString());

				CreateOrderTask createOrderTask = new CreateOrderTask(
						"https://api.reader.example/Borrow/CreateOrder");
				createOrderTask.execute(params);
			}
			break;

		case 1:
			ToastUtils.show(this, R.string.inactive_user_tip);
			break;
		}

	}

	/**
	 * 生成借阅单
	 * 
	 */
	class CreateOrderTask extends AsyncTask<Map<String, String>, Void, String> {

		private String url;

		public CreateOrderTask(String url) {
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog is kept in the shared mDialogUtils field, also used by
			// GetBookInfoTask, and dismissed in onPostExecute.
			mDialogUtils = new DialogUtils(BorrowCartActivity.this);
			mDialogUtils.setResId(R.string.confirm_order);
			mDialogUtils.show();
		}

		@Override
		protected String doInBackground(Map<String, String>... params) {
			// Only the first parameter map is sent.
			return HttpConnect.doPost(url, params[0]);
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "-------CreateOrderTask result = " + result);
			mDialogUtils.dismiss();
			// An empty response is treated as a network failure.
			if (TextUtils.isEmpty(result)) {
				ToastUtils
						.show(BorrowCartActivity.this, "借阅失败,请检测网络连接是否良好！");
			} else {
				List<BorrowCartBookInfo> list = new ArrayList<BorrowCartBookInfo>();
				try {
					JSONObject json = new JSONObject(result);
					int iResultCode = json.getInt("iResultCode");
					// 200 means the order was created: the ordered books are removed from the
					// local cart by book id and the order details open with the returned OrderId.
					if (iResultCode == 200) {
						String orderId = json
								.getJSONObject("oResultContent")
								.getString("OrderId");

						ToastUtils.show(BorrowCartActivity.this, "生成借阅单成功");
						for (int i = 0; i < checkList.size(); i++) {
							manager = new BorrowCartDBManager(
									BorrowCartActivity.this);
							BorrowCartBookInfo mData = checkList.get(i);
							manager.delete(mData.getBook_id());
						}
						Intent intent = new Intent(BorrowCartActivity.this,
								MyBorrowDetails.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("orderId", orderId);
						intent.putExtras(mBundle);
						startActivity(intent);
					} else if (iResultCode == 4008) {
						ToastUtils.show(BorrowCartActivity.this, "尊敬的用户你已超过最大的借阅量");
					} else {
						// Any other code shows the server's sResultMsgCN text and sends each
						// rejected book, with its own ResultCode, to the reminder screen.
						ToastUtils.show(BorrowCartActivity.this,
								json.getString("sResultMsgCN"));
						JSONArray oResultContent = json
								.getJSONArray("oResultContent");

						for (int i = 0; i < oResultContent.length(); i++) {
							JSONObject jsonObject = oResultContent
									.getJSONObject(i);

							BorrowCartBookInfo failBook = new BorrowCartBookInfo(
									jsonObject.getInt("BookId"),
									jsonObject.getString("BookName"),
									jsonObject.getString("BookCover"),
									jsonObject.getInt("ResultCode"));
							list.add(failBook);
						}

						Intent intent = new Intent(BorrowCartActivity.this,
								BorrowRemmindActicity.class);
						// Passed as a Serializable extra and read back under "list" by
						// BorrowRemmindActicity.
						intent.putExtra("list", (Serializable) list);
						startActivity(intent);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Fetches how many more books the card may borrow and shows the number on the cart screen.
	 */
	class NumberOfCanBorrowTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Card id and user key go into the URL path, followed by a trailing 0 segment.
			return HttpConnect.doGet("https://api.reader.example/Borrow/Order/NumberOfCanBorrow/"
					+ mApp.getCardId() + "/" + mApp.getUserKey()
					+ "/0");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// No response or a non-200 code hides the count but keeps its space (INVISIBLE, not
			// GONE).
			if (TextUtils.isEmpty(result)) {
				remaining_book_text.setVisibility(View.INVISIBLE);
			} else {
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("iResultCode") == 200) {
						JSONObject obj = json.getJSONObject("oResultContent");
						remaining_book_text.setVisibility(View.VISIBLE);
						remaining_book_text.setText("可借"
								+ obj.getString("NumberOfCanBorrow") + "本");
					}else{
						remaining_book_text.setVisibility(View.INVISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}
	

	/**
	 * Looks up the scanned code, adds the book to the local cart and reports the outcome as a
	 * status string: "0" already in cart, "1" server did not return 200, "2" empty response, ""
	 * added or failed to parse.
	 */
	class GetBookInfoTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialogUtils = new DialogUtils(BorrowCartActivity.this);
			mDialogUtils.setResId(R.string.get_data);
			mDialogUtils.show();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			
			//判断数据是否存在
			for(int i = 0; i < manager.query().size(); i++){
				if(manager.query().get(i).getBook_code().equals(codeString)){
					return"0";
				}
			}
			
			String result = null;
			// Without a card id the last path segment is 0; Uri.encode keeps a scanned code that
			// contains slashes or spaces inside a single path segment.
			if (mApp.getCardId() == null || mApp.getCardId().equals("")) {
				result = HttpConnect.doGet("https://api.reader.example/Borrow/ScanTheBookCode/"
						+ Uri.encode(codeString) + "/0");
			} else {
				result = HttpConnect.doGet("https://api.reader.example/Borrow/ScanTheBookCode/"
						+ Uri.encode(codeString) + "/"
						+ mApp.getCardId());
			}
			Log.i(TAG, "codeString result" + result);
			if (TextUtils.isEmpty(result)) {
				return "2";
			} else {
				try {
					JSONObject json = new JSONObject(result);
					int iResultCode = json.getInt("iResultCode");
					if (iResultCode == 200) {
						JSONObject oResultContent = json
								.getJSONObject("oResultContent");
						BookId = oResultContent.getInt("BookId");
						// Any existing row with the same BookId is removed first, so re-adding a
						// book leaves a single row.
						if(manager.ifExistByBookId(BookId)){
							manager.deleteByBookId(BookId);
						}
						
						// The cover is stored both as its URL string and as bytes from
						// ImageViewService.imageToByte.
						BorrowCartBookInfo bcDatas = new BorrowCartBookInfo(
								oResultContent.getInt("BookId"),
								oResultContent.getString("BookName"),
								oResultContent.getString("BookCover"),
								ImageViewService.imageToByte(oResultContent
										.getString("BookCover")),
								oResultContent.getString("BookPurview"),
								oResultContent.getString("BookCode"),
								oResultContent.getInt("InLibraryId"),
								oResultContent.getString("InLibraryName"),
								oResultContent.getInt("BorrowDays"));
						
						info.add(bcDatas);
						manager.add(info);
					} else {
						return "1";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return "";
		}
		
		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			if(result.equals("0")){
				ToastUtils.show(BorrowCartActivity.this, R.string.book_exist);
			}else if(result.equals("1")){
			ToastUtils.show(BorrowCartActivity.this, R.string.not_exist_book);
			}else if(result.equals("2")){
				ToastUtils.show(BorrowCartActivity.this, R.string.check_intent);
			}
			// init runs for every outcome, so after a scan the list always shows what the database
			// holds.
			init();
		}
		
	}
	
}
