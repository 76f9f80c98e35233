/*
 * Shows one book's details on an Android screen, with a pair of recommendations, a
 * collect/uncollect toggle and a Douban link by ISBN. onCreate reads bookId and starts
 * GetBookDetailTask. When that succeeds, it fills the views, stores bookClass, bookName and
 * bookIsbn, and then starts GetRecommendTask, whose URL needs bookClass. The collect state lives
 * in the field collection: 1 means not collected and 2 means collected. GetBookIsCollectionTask
 * sets it, DelOrAddCollectionTask flips it, and it decides which URL the toggle calls. When a
 * login screen returns, onActivityResult can chain a state check into an add through
 * addAfterCheck.
 */
package com.veltanix.company.employee.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.BaseApp;
import com.veltanix.constants.Common;
import com.veltanix.entity.ActivityInfo;
import com.veltanix.entity.BookInfo;
import com.veltanix.entity.RecInLibInfo;
import com.veltanix.http.HttpConnect;
import com.veltanix.reader.activity.AllWebView;
import com.veltanix.reader.activity.my.LoginActivity;
import com.veltanix.reader.activity.side.BookDetail;
import com.veltanix.reader.activity.side.InLibDetail;
import com.veltanix.reader.activity.side.SingleActivity;
import com.veltanix.reader.activity.side.ThemeActivity;
import com.veltanix.reader.adapter.ActivityAdapter;
import com.veltanix.reader.adapter.RecInLibAdapter;
import com.veltanix.reader.adapter.RecommendBookAdapter;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class QiyeBookDetail extends Activity implements View.OnClickListener {

	public final String TAG = "QiyeBookDetail";

	private ImageView cancel, book_detail_img, book_detail_all_img, look_img;
	private Button goto_borrow;
	private TextView title, book_detail_name, book_publishing_text,
			book_detail_author, book_detail_type, book_detail_purview,
			like_checkbox, book_introduce_text, book_catalog,
			book_detail_all_text, douban_text, book_detail_change,
			no_have_recommend, introduce_text;
	private ListView book_introduce_listview;
	private RelativeLayout look_rl, introduce_rl, layout_title_rl;
	private DialogUtils mDialogUtils;
	private TextView line, line_1;

	private Intent intent;
	/**
	 * Both toggles use 1 for collapsed and 2 for expanded; onClick flips them between the two
	 * values.
	 */
	private int showCatalog = 1;
	private int showBookDetail = 1;
	/**
	 * Stays 1 until the server reports otherwise, so a user with no card id or user key starts in
	 * the not-collected state.
	 */
	private int collection = 1;
	/**
	 * Set only in onActivityResult just before a collection check; GetBookIsCollectionTask reads
	 * it and clears it so that one check can trigger at most one add.
	 */
	private boolean addAfterCheck;

	private String bookId, bookIsbn, bookClass, bookName;
	/**
	 * recommendType picks which list and adapter are used (0 books, 1 library entries, 2
	 * activities); dataCount is the number of full pairs and indexCount is the 1-based pair now
	 * shown.
	 */
	private int recommendType, indexCount, dataCount;

	/**
	 * libData, bookData and activityData hold the whole parsed list; the m-prefixed lists hold
	 * only the two items currently in the ListView, and item clicks read from those.
	 */
	private List<RecInLibInfo> libData;
	private List<BookInfo> bookData;
	private List<ActivityInfo> activityData;
	private List<RecInLibInfo> mLibData;
	private List<BookInfo> mBookData;
	private List<ActivityInfo> mActivityData;

	private RecommendBookAdapter adapter;
	private RecInLibAdapter inLibAdapter;
	private ActivityAdapter acAdapter;

	BaseApp mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_detail_layout);

		mApp = (BaseApp) getApplication();

		Bundle bd = getIntent().getExtras();
		// bookId goes into every request URL this screen makes.
		bookId = bd.getString("bookId");
		Log.e(TAG, "bookId = " + bookId);

		findView();
		// The detail request always runs. The collection check runs only when both the card id and
		// the user key are set; otherwise the heart keeps its layout default.
		new GetBookDetailTask().execute();
		if (mApp.getCardId() != null && mApp.getUserKey() != null) {
			new GetBookIsCollectionTask().execute();
		}
	}

	private void findView() {
		cancel = (ImageView) findViewById(R.id.title_left_button);
		title = (TextView) findViewById(R.id.title_text);
		title.setText("企业图书详情");
		findViewById(R.id.title_right_image).setVisibility(View.GONE);

		mDialogUtils = new DialogUtils(this);

		book_detail_img = (ImageView) findViewById(R.id.book_detail_img);
		book_detail_name = (TextView) findViewById(R.id.book_detail_name);
		book_publishing_text = (TextView) findViewById(R.id.book_publishing_text);
		book_detail_author = (TextView) findViewById(R.id.book_detail_author);
		book_detail_type = (TextView) findViewById(R.id.book_detail_type);
		book_detail_purview = (TextView) findViewById(R.id.book_detail_purview);
		goto_borrow = (Button) findViewById(R.id.goto_borrow);
		like_checkbox = (TextView) findViewById(R.id.like_checkbox);
		douban_text = (TextView) findViewById(R.id.douban_text);
		book_introduce_text = (TextView) findViewById(R.id.book_introduce_text);

		book_detail_all_text = (TextView) findViewById(R.id.book_detail_all_text);
		book_detail_all_img = (ImageView) findViewById(R.id.book_detail_all_img);
		look_rl = (RelativeLayout) findViewById(R.id.look_rl);
		look_img = (ImageView) findViewById(R.id.look_img);
		book_catalog = (TextView) findViewById(R.id.book_catalog);

		book_detail_change = (TextView) findViewById(R.id.book_detail_change);
		book_introduce_listview = (ListView) findViewById(R.id.book_introduce_listview);
		introduce_rl = (RelativeLayout) findViewById(R.id.introduce_rl);
		layout_title_rl = (RelativeLayout) findViewById(R.id.layout_title_rl);
		introduce_text = (TextView) findViewById(R.id.introduce_text);
		line = (TextView) findViewById(R.id.line);
		line_1 = (TextView) findViewById(R.id.line_1);
		no_have_recommend = (TextView) findViewById(R.id.no_have_recommend);

		title.setTextColor(getResources().getColor(R.color.white));
		layout_title_rl.setBackgroundResource(R.color.qiye_title_bg);
		line.setBackgroundResource(R.drawable.line_blue_divider);
		line_1.setBackgroundResource(R.drawable.line_blue_divider);
		cancel.setBackgroundResource(R.drawable.employee_left_btn);

		book_detail_all_text.setTextColor(getResources().getColor(
				R.color.qiye_my_bg));
		book_detail_change.setTextColor(getResources().getColor(
				R.color.qiye_my_bg));
		douban_text.setTextColor(getResources().getColorStateList(
				R.drawable.qiye_font_book_introduce_style));
		introduce_text.setTextColor(getResources().getColor(R.color.qiye_my_bg));

		// Borrowing is not offered on this screen, so the button is hidden rather than wired to a
		// listener.
		goto_borrow.setVisibility(View.GONE);

		cancel.setOnClickListener(this);
		like_checkbox.setOnClickListener(this);
		book_detail_all_text.setOnClickListener(this);
		look_rl.setOnClickListener(this);
		book_detail_change.setOnClickListener(this);
		douban_text.setOnClickListener(this);

		book_introduce_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the two-item slice of the current type. recommendType decides
				// both the target screen and which id is passed, and the id must come from the
				// list that matches that type.
				if (recommendType == 0) {
					Intent intent = new Intent(QiyeBookDetail.this,
							BookDetail.class);
					intent.putExtra("bookId", mBookData.get(position)
							.getBookId());
					startActivity(intent);
				} else if (recommendType == 1) {
					Intent intent = new Intent(QiyeBookDetail.this,
							InLibDetail.class);
					intent.putExtra("libId",
							String.valueOf(mLibData.get(position).getLibraryId()));
					startActivity(intent);
				} else if (recommendType == 2) {
					Intent intent = new Intent();
					intent.putExtra("activityId", String.valueOf(mActivityData
							.get(position).getActivityId()));
					intent.putExtra("type", 1);

					// An activity opens SingleActivity or ThemeActivity depending on its own flag;
					// both get the id as a String and the extra type 1.
					if (mActivityData.get(position).isIsSingleActivity()) {
						intent.setClass(QiyeBookDetail.this,
								SingleActivity.class);
					} else {
						intent.setClass(QiyeBookDetail.this,
								ThemeActivity.class);
					}
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Fetches the book by id while a progress dialog shows, then fills the header views. Only a
	 * successful fetch starts the recommendation request.
	 */
	class GetBookDetailTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This replaces the dialog made in findView, so later show/dismiss calls, including
			// DoubanISBNTask's, use this newer instance.
			mDialogUtils = new DialogUtils(QiyeBookDetail.this);
			mDialogUtils.setResId(R.string.get_data);
			mDialogUtils.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			return HttpConnect
					.doGet("https://api.bookshelf.example/Search/GetBookInfoByBookId/"
							+ bookId);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			mDialogUtils.dismiss();

			// An empty or non-200 result only shows a toast; bookClass and bookIsbn stay null and
			// no recommendations are requested.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(QiyeBookDetail.this, "获取图书详情失败");
			} else {
				JSONObject json = JSONObject.parseObject(result);
				int iResultCode = json.getIntValue("iResultCode");
				if (iResultCode == 200) {
					JSONObject obj = json.getJSONObject("oResultContent");
					ImageLoader.getInstance().displayImage(
							"http://www.bookshelf.example"
									+ obj.getString("BookCover"),
							book_detail_img);
					book_detail_name.setText(obj.getString("BookName"));
					book_publishing_text.setText(obj
							.getString("BookPublishers"));
					book_detail_author.setText(obj.getString("BookAuthor"));
					book_detail_type.setText(obj.getString("BookClass"));
					book_detail_purview.setText(obj.getString("BookPurview"));
					if (TextUtils.isEmpty(obj.getString("BookDescription"))) {
						book_introduce_text.setText("暂无简介");

						// With no description there is nothing to expand, so the all_ll section is
						// hidden but still keeps its space.
						findViewById(R.id.all_ll).setVisibility(View.INVISIBLE);
					} else {
						book_introduce_text.setText(obj
								.getString("BookDescription"));
					}
					if (TextUtils.isEmpty(obj.getString("BookCatalog"))) {
						book_catalog.setText("暂无目录");
					} else {
						book_catalog.setText(obj.getString("BookCatalog"));
					}
					bookClass = obj.getString("BookClass");
					// Makes the class safe as a single URL path segment. For example, "Fiction/
					// Novel" becomes "Fiction@ Novel" and then "Fiction@Novel".
					bookClass = bookClass.replaceAll("/", "@");
					bookClass = bookClass.replace(" ", "");
					bookName = obj.getString("BookName");
					bookIsbn = obj.getString("BookIsbn");

					// This must run after bookClass is set, because GetRecommendTask builds its
					// URL from it.
					new GetRecommendTask().execute();

				} else {
					ToastUtils.show(QiyeBookDetail.this, "获取图书详情失败");
				}
			}

		}

	}

	/**
	 * Asks the server whether this card/user pair has collected the book and updates collection
	 * and the heart to match.
	 */
	class GetBookIsCollectionTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return HttpConnect
					.doGet("https://api.bookshelf.example/BookCollect/BookIsCollection/"
							+ mApp.getCardId()
							+ "/" + mApp.getUserKey() + "/" + bookId);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Log.i(TAG, "BookCollect result = " + result);
			// The flag is copied and cleared before any check, so even an empty or failed response
			// consumes it.
			boolean add = addAfterCheck;
			addAfterCheck = false;
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = JSONObject.parseObject(result);
				int iResultCode = json.getIntValue("iResultCode");
				if (iResultCode == 200) {
					JSONObject oResultContent = json
							.getJSONObject("oResultContent");
					boolean state = oResultContent.getBooleanValue("State");
					// State true means already collected: the heart shows its "off" drawable and
					// collection becomes 2.
					if (state) {
						like_checkbox
								.setBackgroundResource(R.drawable.btn_like_off);
						collection = 2;
					} else {
						like_checkbox
								.setBackgroundResource(R.drawable.btn_like_on);
						collection = 1;
						// The add runs only when this check came from a login return and the
						// server says the book is not collected yet, so an existing collection is
						// never added twice.
						if (add) {
							new DelOrAddCollectionTask().execute();
						}
					}

				}
			}
		}

	}

	/**
	 * Requests recommendations for this book, its sanitized class and Common.areaId. The reply's
	 * RecommendType decides which entity list is parsed.
	 */
	class GetRecommendTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return HttpConnect
					.doGet("https://api.bookshelf.example/Recommend/Info/RecommendInfo/"
							+ bookId
							+ "/"
							+ bookClass
							+ "/"
							+ Common.areaId + "/0/0");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Log.i(TAG, "recommend Book = " + result);
			if (TextUtils.isEmpty(result)) {
				introduce_rl.setVisibility(View.INVISIBLE);
				ToastUtils.show(QiyeBookDetail.this, "获取番茄荐失败");
			} else {
				JSONObject json = JSONObject.parseObject(result);
				int iResultCode = json.getIntValue("iResultCode");
				if (iResultCode == 200) {
					JSONObject oResultContent = json
							.getJSONObject("oResultContent");
					recommendType = oResultContent.getIntValue("RecommendType");
					// An odd trailing item is dropped so the data can be shown in pairs
					if (recommendType == 0) {
						bookData = JSON.parseArray(
								oResultContent.getString("RecommendInfo"),
								BookInfo.class);
						// Example: 5 books lose the last one, leaving 4, so dataCount is 2. A
						// single item becomes an empty list with dataCount 0.
						if (bookData.size() % 2 == 0) {
							dataCount = bookData.size() / 2;
						} else {
							bookData.remove(bookData.size() - 1);
							dataCount = bookData.size() / 2;
						}
					} else if (recommendType == 1) {
						libData = JSON.parseArray(
								oResultContent.getString("RecommendInfo"),
								RecInLibInfo.class);
						if (libData.size() % 2 == 0) {
							dataCount = libData.size() / 2;
						} else {
							libData.remove(libData.size() - 1);
							dataCount = libData.size() / 2;
						}
					} else if (recommendType == 2) {
						activityData = JSON.parseArray(
								oResultContent.getString("RecommendInfo"),
								ActivityInfo.class);
						if (activityData.size() % 2 == 0) {
							dataCount = activityData.size() / 2;
						} else {
							activityData.remove(activityData.size() - 1);
							dataCount = activityData.size() / 2;
						}
					}
					// nextInt(dataCount) yields 0 to dataCount-1, so the first pair shown is a
					// random one from 1 to dataCount; with dataCount 3 it is 1, 2 or 3.
					if (dataCount > 0) {
						indexCount = new Random().nextInt(dataCount) + 1;
					} else {
						// With no pairs, getRecommendData finds an empty list and shows the
						// no-recommendation message instead of indexing.
						indexCount = 1;
					}
					Log.e(TAG, "random index = " + indexCount);
					getRecommendData();
				} else if (iResultCode == 404) {
					introduce_rl.setVisibility(View.INVISIBLE);
					no_have_recommend.setVisibility(View.VISIBLE);
				} else {
					introduce_rl.setVisibility(View.INVISIBLE);
					ToastUtils.show(QiyeBookDetail.this, "获取番茄荐数据失败");
				}
			}
		}
	}

	// Shows the pair of recommendations at the 1-based pair index indexCount
	private void getRecommendData() {
		// Pressing "change" past the last pair wraps back to the first. For example, with
		// dataCount 3, indexCount 4 becomes 1.
		if (indexCount > dataCount) {
			indexCount = 1;
		}

		if (recommendType == 0) {
			if (bookData != null && bookData.size() > 0) {
				mBookData = new ArrayList<BookInfo>();
				// Pair n covers items 2n-2 and 2n-1 (0-based): pair 2 shows items 2 and 3.
				// Dropping the odd trailing item keeps 2n-1 inside the list.
				mBookData.add(bookData.get(indexCount * 2 - 2));
				mBookData.add(bookData.get(indexCount * 2 - 1));

				adapter = new RecommendBookAdapter(QiyeBookDetail.this,
						mBookData);
				book_introduce_listview.setAdapter(adapter);

			} else {
				no_have_recommend.setVisibility(View.VISIBLE);
				introduce_rl.setVisibility(View.INVISIBLE);
				return;
			}
		} else if (recommendType == 1) {
			if (libData != null && libData.size() > 0) {
				mLibData = new ArrayList<RecInLibInfo>();
				mLibData.add(libData.get(indexCount * 2 - 2));
				mLibData.add(libData.get(indexCount * 2 - 1));
				inLibAdapter = new RecInLibAdapter(QiyeBookDetail.this,
						mLibData, false);
				book_introduce_listview.setAdapter(inLibAdapter);
			} else {
				no_have_recommend.setVisibility(View.VISIBLE);
				introduce_rl.setVisibility(View.INVISIBLE);
				return;
			}

		} else if (recommendType == 2) {
			if (activityData != null && activityData.size() > 0) {
				mActivityData = new ArrayList<ActivityInfo>();
				mActivityData.add(activityData.get(indexCount * 2 - 2));
				mActivityData.add(activityData.get(indexCount * 2 - 1));
				acAdapter = new ActivityAdapter(QiyeBookDetail.this,
						mActivityData);
				book_introduce_listview.setAdapter(acAdapter);
			} else {
				no_have_recommend.setVisibility(View.VISIBLE);
				introduce_rl.setVisibility(View.INVISIBLE);
				return;
			}

		}
		// Sizes the list to fit its rows. This is skipped on the early returns, where the list
		// area is hidden.
		Common.setListViewHeightBasedOnChildren(book_introduce_listview);
	}

	/**
	 * Switches on resultCode, not requestCode. Result 1 from the login screen resumes the collect
	 * attempt that sent the user there.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 1:
			if (Common.isLogin(QiyeBookDetail.this) == 1) {
				ToastUtils.show(QiyeBookDetail.this, "请激活邮箱");
				break;
			}
			// When the local state already says collected, the toggle runs at once and takes the
			// delete branch.
			if (collection == 2) {
				new DelOrAddCollectionTask().execute();
				break;
			}
			// Otherwise the server state is checked first, and GetBookIsCollectionTask adds the
			// book only if it is still uncollected.
			addAfterCheck = true;
			new GetBookIsCollectionTask().execute();
			break;
		}
	}

	/**
	 * Sends the collect or delete request chosen by collection. collection is read on the
	 * background thread, and on success it is flipped along with the heart.
	 */
	class DelOrAddCollectionTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			if (collection == 2) {
				return HttpConnect
						.doGet("https://api.bookshelf.example/BookCollect/DeleteBookByBookId/"
								+ mApp.getCardId()
								+ "/"
								+ mApp.getUserKey()
								+ "/"
								+ bookId);
			} else {
				return HttpConnect
						.doGet("https://api.bookshelf.example/BookCollect/CollectBookByBookId/"
								+ mApp.getCardId()
								+ "/"
								+ mApp.getUserKey()
								+ "/"
								+ bookId);
			}
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (!TextUtils.isEmpty(result)) {
				JSONObject json = JSONObject.parseObject(result);
				int iResultCode = json.getIntValue("iResultCode");
				if (iResultCode == 200) {
					if(collection == 2){
						collection = 1;
						like_checkbox.setBackgroundResource(R.drawable.btn_like_on);
						ToastUtils.show(QiyeBookDetail.this, "取消收藏成功");
						// A removal also sets QiyeFavoriteBook.flag.
						QiyeFavoriteBook.flag = true;
					}else{
						collection = 2;
						like_checkbox.setBackgroundResource(R.drawable.btn_like_off);
						ToastUtils.show(QiyeBookDetail.this, "收藏成功");
					}
				} else if (iResultCode == 3011) {
					ToastUtils.show(QiyeBookDetail.this, "密钥超期，请重新登录");
					intent = new Intent(QiyeBookDetail.this,
							LoginActivity.class);
					intent.putExtra("type", "2");
					startActivityForResult(intent, 1);
				} else {
					// collection is unchanged on failure, so it still tells which action failed.
					if (collection == 2) {
						ToastUtils.show(QiyeBookDetail.this, "取消收藏失败");
					} else {
						ToastUtils.show(QiyeBookDetail.this, "收藏失败");
					}
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			this.finish();
			break;
		case R.id.like_checkbox:
			// Common.isLogin returns 0 when a login is needed and 1 when the mailbox still has to
			// be activated; any other value sends the toggle request directly.
			int isLogin = Common.isLogin(QiyeBookDetail.this);
			if (isLogin == 0) {
				ToastUtils.show(QiyeBookDetail.this, "请登录");
				intent = new Intent(QiyeBookDetail.this, LoginActivity.class);
				intent.putExtra("type", "2");
				startActivityForResult(intent, 1);
			} else if (isLogin == 1) {
				ToastUtils.show(QiyeBookDetail.this, "请激活邮箱");
				return;
			} else {
				new DelOrAddCollectionTask().execute();
			}
			break;
		case R.id.douban_text:
			// Uses the ISBN stored by GetBookDetailTask, so it is null until the details have
			// loaded.
			new DoubanISBNTask(bookIsbn).execute();
			break;
		case R.id.book_detail_all_text:
			// Expanded shows up to 20 description lines and collapsed shows 6; the label and arrow
			// change with it.
			if (showBookDetail == 2) {
				showBookDetail = 1;
				book_introduce_text.setMaxLines(6);

				book_detail_all_text.setText("全部");
				book_detail_all_img
						.setImageResource(R.drawable.btn_arrow_down);
			} else {
				showBookDetail = 2;
				book_introduce_text.setMaxLines(20);

				book_detail_all_text.setText("收起");
				book_detail_all_img.setImageResource(R.drawable.btn_arrow_up);
			}
			break;
		case R.id.look_rl:
			if (showCatalog == 2) {
				showCatalog = 1;
				book_catalog.setVisibility(View.GONE);
				look_img.setImageResource(R.drawable.btn_arrow_down);
			} else {
				showCatalog = 2;
				book_catalog.setVisibility(View.VISIBLE);
				look_img.setImageResource(R.drawable.btn_arrow_up);
			}

			break;
		case R.id.book_detail_change:
			// Moves to the next pair; getRecommendData wraps past the end.
			indexCount++;
			getRecommendData();
			break;
		}
	}

	/**
	 * Looks the book up on Douban by ISBN and opens the returned page in AllWebView.
	 */
	class DoubanISBNTask extends AsyncTask<Void, Void, String> {

		private String code = "";

		public DoubanISBNTask(String s) {
			this.code = s;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			return HttpConnect.doGet("https://api.douban.com/v2/book/isbn/"
					+ code);
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(QiyeBookDetail.this, "豆瓣没有找到该本书的数据");
			} else {
				// The "alt" field of the reply is the page opened with tag 2. Any exception while
				// reading it or starting the screen shows the same not-found toast as an empty
				// reply.
				JSONObject object = JSON.parseObject(result);
				try {
					String url = object.getString("alt");
					Intent intent = new Intent(QiyeBookDetail.this,
							AllWebView.class);
					intent.putExtra("tag", 2);
					intent.putExtra("url", url);
					startActivity(intent);
				} catch (Exception e) {
					ToastUtils.show(QiyeBookDetail.this, "豆瓣没有找到该本书的数据");
				}
			}
		}
	}
}
