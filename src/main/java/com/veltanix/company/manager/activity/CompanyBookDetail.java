/*
 * Shows one book's details, fetched by the book id in the launching intent, and lets the user mark
 * it as a favourite, open its Douban page by ISBN, and page through server recommendations two at
 * a time. onCreate starts the detail request and, when a card id and user key exist, the
 * favourite-status request. The detail task stores the book's class, name and ISBN, then starts
 * the recommendation request, which needs that class. Favourite state lives in the collection
 * field (2 favourited, 1 not); the status task sets it, and the add/remove task reads it to pick
 * its request and flips it on success.
 */
package com.veltanix.company.manager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.veltanix.reader.activity.side.InLibDetail;
import com.veltanix.reader.activity.side.LibrariesHaveThisBook;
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

/**
 * 图书详情Activity
 */
public class CompanyBookDetail extends Activity implements View.OnClickListener {
	private ImageView cancel;
	private TextView title;
	private DialogUtils mDialogUtils;
	private ImageView book_detail_img;
	private TextView book_detail_name;
	private TextView book_publishing_text;
	private TextView book_detail_author;
	private TextView book_detail_type;
	private TextView book_detail_purview;
	private Button goto_borrow;
	private TextView like_checkbox;
	private TextView douban_text;
	private TextView book_introduce_text;
	private TextView book_detail_all_text;
	private ImageView book_detail_all_img;
	private RelativeLayout look_rl;
	private ImageView look_img;
	private TextView book_catalog;
	private TextView book_detail_change;
	private ListView book_introduce_listview;
	private RelativeLayout introduce_rl;
	private String bookId;
	private String bookName;
	private String bookIsbn;
	private Intent intent;
	/**
	 * Catalog visibility toggle: 1 means the catalog is hidden, 2 means it is shown.
	 */
	private int showCatalog = 1;
	/**
	 * Description toggle: 1 means collapsed to four lines, 2 means expanded to fifty lines.
	 */
	private int showBookDetail = 1;
	/**
	 * 2 when the server reports the book as favourited, otherwise 1; DelOrAddCollectionTask reads
	 * it to choose between removing and adding.
	 */
	private int collection = 1;
	/**
	 * Set only after a login returns, and consumed by the next status check, which then adds the
	 * favourite if the book is not yet favourited.
	 */
	private boolean addAfterCheck;
	/**
	 * The book class with every "/" turned into "@" and spaces removed, used as a path segment of
	 * the recommendation request; null until details load.
	 */
	private String bookClass;
	// 0：图书，1：馆点，2：活动
	private int recommendType;
	/**
	 * bookData holds the full recommendation list trimmed to even length; mBookData holds only the
	 * pair on display. The library and activity lists below follow the same scheme.
	 */
	private List<BookInfo> bookData, mBookData;
	private List<RecInLibInfo> libData, mLibData;
	private List<ActivityInfo> activityData, mActivityData;
	private RecommendBookAdapter adapter;
	private RecInLibAdapter inLibAdapter;
	private ActivityAdapter acAdapter;
	/**
	 * dataCount is the number of pairs in the current list; indexCount is the 1-based pair shown,
	 * so pair n covers items 2n-2 and 2n-1.
	 */
	private int dataCount, indexCount;

	/**
	 * Supplies the card id and user key that every favourite request puts in its path.
	 */
	BaseApp mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_detail_layout);
		mApp = (BaseApp) getApplication();
		// 取得bookId
		bookId = getIntent().getExtras().getString("bookId");
		findView();
		// 获取图书详情
		new GetBookDetailTask().execute();
		// 获取图书是否收藏
		if (mApp.getCardId() != null && mApp.getUserKey() != null) {
			new GetBookIsCollectionTask().execute();
		}
	}

	private void findView() {
		cancel = (ImageView) findViewById(R.id.title_left_button);
		title = (TextView) findViewById(R.id.title_text);
		title.setText("图书详情");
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

		cancel.setOnClickListener(this);
		goto_borrow.setOnClickListener(this);
		like_checkbox.setOnClickListener(this);
		book_detail_all_text.setOnClickListener(this);
		look_rl.setOnClickListener(this);
		book_detail_change.setOnClickListener(this);
		douban_text.setOnClickListener(this);

		book_introduce_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The position indexes the two-item display list built by getRecommendData
						// for the current recommendType, so each branch reads the list that
						// matches that type.
						if (recommendType == 0) {
							// 跳转到图书详情
							Intent intent = new Intent(CompanyBookDetail.this,
									CompanyBookDetail.class);
							intent.putExtra("bookId", mBookData.get(position)
									.getBookId());
							startActivity(intent);
						} else if (recommendType == 1) {
							// 跳转到馆点详情
							Intent intent = new Intent(CompanyBookDetail.this,
									InLibDetail.class);
							intent.putExtra("libId", String.valueOf(mLibData
									.get(position).getLibraryId()));
							startActivity(intent);
						} else if (recommendType == 2) {
							// 跳转到活动详情
							Intent intent = new Intent();
							intent.putExtra("activityId", String
									.valueOf(mActivityData.get(position)
											.getActivityId()));
							// The activity's single flag chooses the target screen; both receive
							// the same activityId extra as a string.
							if (mActivityData.get(position)
									.isIsSingleActivity()) {
								// 跳转到单本活动
								intent.setClass(CompanyBookDetail.this,
										SingleActivity.class);
							} else {
								// 跳转到主题活动
								intent.setClass(CompanyBookDetail.this,
										ThemeActivity.class);
							}
							startActivity(intent);
						}
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 is handled and is treated as a finished login; any other result code
		// does nothing here.
		switch (resultCode) {
		case 1:
			// A login state of 1 means the email is not yet activated, so the favourite action is
			// not run.
			if (Common.isLogin(this) == 1) {
				ToastUtils.show(CompanyBookDetail.this, "请激活邮箱");
				break;
			}
			// 收藏或者取消收藏
			if (collection == 2) {
				new DelOrAddCollectionTask().execute();
				break;
			}
			addAfterCheck = true;
			new GetBookIsCollectionTask().execute();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goto_borrow:
			// 跳转到本书所在图书馆列表
			intent = new Intent(this, LibrariesHaveThisBook.class);
			intent.putExtra("bookId", bookId);
			intent.putExtra("bookName", bookName);
			startActivity(intent);
			break;
		case R.id.like_checkbox:
			// Three-way check: 0 opens the login screen for a result with request code 1 and type
			// "2", 1 asks for email activation, and any other value runs the toggle.
			int isLogin = Common.isLogin(this);
			if (isLogin == 0) {
				ToastUtils.show(CompanyBookDetail.this, "请登录");
				intent = new Intent(this, LoginActivity.class);
				intent.putExtra("type", "2");
				startActivityForResult(intent, 1);
			} else if (isLogin == 1) {
				ToastUtils.show(CompanyBookDetail.this, "请激活邮箱");
			} else {// 收藏或者取消收藏
				new DelOrAddCollectionTask().execute();
			}
			break;
		case R.id.douban_text:
			// 查询豆瓣
			new DoubanISBNTask(bookIsbn).execute();
			break;
		case R.id.book_detail_all_text:
			// 查看全部或收起简介
			if (showBookDetail == 2) {
				showBookDetail = 1;
				book_introduce_text.setMaxLines(4);
				book_detail_all_text.setText("全部");
				book_detail_all_img.setImageResource(R.drawable.btn_arrow_down);
			} else {
				showBookDetail = 2;
				book_introduce_text.setMaxLines(50);
				book_detail_all_text.setText("收起");
				book_detail_all_img.setImageResource(R.drawable.btn_arrow_up);
			}
			break;
		case R.id.look_rl:
			// Same toggle pattern for the catalog, which is shown or hidden instead of being
			// resized.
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
			// Moves to the next pair; getRecommendData wraps past the last pair, so with dataCount
			// 3, indexCount goes from 3 to 4 and is reset to 1.
			indexCount++;
			getRecommendData();
			break;
		case R.id.title_left_button:
			// 返回
			finish();
			break;
		}
	}

	/**
	 * 获取图书详情
	 */
	class GetBookDetailTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Replaces the dialog created in findView, so from here mDialogUtils is this loading
			// dialog, which DoubanISBNTask later shows and dismisses again.
			mDialogUtils = new DialogUtils(CompanyBookDetail.this);
			mDialogUtils.setResId(R.string.get_data);
			mDialogUtils.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			return HttpConnect.doGet("https://api.bookapp.example/Search/GetBookInfoByBookId/"
					+ bookId);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialogUtils.dismiss();
			// An empty response is treated as a failed request; the book fields stay blank and no
			// recommendations are requested.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(CompanyBookDetail.this,
						R.string.workbench_failrequest);
			} else {
				JSONObject json = JSONObject.parseObject(result);
				int iResultCode = json.getIntValue("iResultCode");
				if (iResultCode != 200) {
					ToastUtils.show(CompanyBookDetail.this, "获取图书详情失败");
				} else {
					JSONObject obj = json.getJSONObject("oResultContent");
					// The server returns a relative cover path, which is appended to the site
					// host.
					ImageLoader.getInstance().displayImage(
							"http://www.bookapp.example"
									+ obj.getString("BookCover"),
							book_detail_img);
					book_detail_name.setText(obj.getString("BookName"));
					book_publishing_text.setText(obj
							.getString("BookPublishers"));
					book_detail_author.setText(obj.getString("BookAuthor"));
					book_detail_type.setText(obj.getString("BookClass"));
					book_detail_purview.setText(obj.getString("BookPurview"));
					// With no description, the expand row all_ll is hidden, so the toggle cannot
					// be reached.
					if (TextUtils.isEmpty(obj.getString("BookDescription"))) {
						book_introduce_text.setText("暂无简介");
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
					// Normalises the class for use in a path: "Fiction / Classics" becomes
					// "Fiction @ Classics" and then "Fiction@Classics".
					bookClass = obj.getString("BookClass");
					bookClass = bookClass.replaceAll("/", "@");
					bookClass = bookClass.replace(" ", "");
					bookName = obj.getString("BookName");
					bookIsbn = obj.getString("BookIsbn");

					// 获取番茄荐书
					new GetRecommendTask().execute();
				}
			}
		}
	}

	/**
	 * 获取图书是否收藏
	 */
	class GetBookIsCollectionTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return HttpConnect.doGet("https://api.bookapp.example/BookCollect/BookIsCollection/"
					+ mApp.getCardId() + "/"
					+ mApp.getUserKey() + "/" + bookId);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The flag is copied and cleared before the response is parsed, so any result, even a
			// failure, consumes it and at most one add follows a login.
			boolean add = addAfterCheck;
			addAfterCheck = false;
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = JSONObject.parseObject(result);
				int iResultCode = json.getIntValue("iResultCode");
				if (iResultCode == 200) {
					JSONObject obj = json.getJSONObject("oResultContent");
					boolean state = obj.getBooleanValue("State");
					// A true State shows btn_like_off and sets collection to 2; false shows
					// btn_like_on and sets it to 1.
					if (state) {
						like_checkbox.setBackgroundResource(R.drawable.btn_like_off);
						collection = 2;
					} else {
						like_checkbox.setBackgroundResource(R.drawable.btn_like_on);
						collection = 1;
						if (add) {
							new DelOrAddCollectionTask().execute();
						}
					}
				}
			}
		}
	}

	/**
	 * 收藏或者取消收藏
	 */
	class DelOrAddCollectionTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// The endpoint is chosen from collection at run time: 2 selects the delete request,
			// any other value selects the collect request.
			return collection == 2 ? HttpConnect.doGet("https://api.bookapp.example/BookCollect/DeleteBookByBookId/"
					+ mApp.getCardId() + "/"
					+ mApp.getUserKey() + "/" + bookId) : HttpConnect.doGet("https://api.bookapp.example/BookCollect/CollectBookByBookId/"
					+ mApp.getCardId() + "/"
					+ mApp.getUserKey() + "/" + bookId);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = JSONObject.parseObject(result);
				int iResultCode = json.getIntValue("iResultCode");
				if (iResultCode == 200) {
					// On success collection and the drawable flip together; on any failure
					// collection keeps its old value.
					if (collection == 2) {
						collection = 1;
						like_checkbox.setBackgroundResource(R.drawable.btn_like_on);
						ToastUtils.show(CompanyBookDetail.this, "取消收藏成功");
					} else {
						collection = 2;
						like_checkbox.setBackgroundResource(R.drawable.btn_like_off);
						ToastUtils.show(CompanyBookDetail.this, "收藏成功");
					}
				} else if (iResultCode == 3011) {
					ToastUtils.show(CompanyBookDetail.this,
							"密钥超期，请重新登录");
					intent = new Intent(CompanyBookDetail.this, LoginActivity.class);
					intent.putExtra("type", "2");
					startActivityForResult(intent, 1);
				} else {
					if (collection == 2) {
						ToastUtils.show(CompanyBookDetail.this, "取消收藏失败");
					} else {
						ToastUtils.show(CompanyBookDetail.this, "收藏失败");
					}
				}
			}
		}
	}

	/**
	 * 图书详情页面，获取番茄荐书
	 */
	class GetRecommendTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// The path is built from bookId, the normalised bookClass, Common.areaId and two fixed
			// zero segments.
			return HttpConnect.doGet("https://api.bookapp.example/Recommend/Info/RecommendInfo/"
					+ bookId + "/" + bookClass
					+ "/" + Common.areaId + "/0/0");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (TextUtils.isEmpty(result)) {
				introduce_rl.setVisibility(View.INVISIBLE);
				ToastUtils.show(CompanyBookDetail.this, "获取番茄荐失败");
			} else {
				JSONObject json = JSONObject.parseObject(result);
				int iResultCode = json.getIntValue("iResultCode");
				if (iResultCode == 200) {
					JSONObject oResultContent = json
							.getJSONObject("oResultContent");
					// RecommendType chooses which of the three lists is filled; types other than
					// 0, 1 and 2 fill none and leave dataCount unchanged.
					recommendType = oResultContent.getIntValue("RecommendType");
					if (recommendType == 0) {
						bookData = JSON.parseArray(
								oResultContent.getString("RecommendInfo"),
								BookInfo.class);
						// Lists are trimmed to even length so that every pair has two items: 5
						// items lose the last one and give dataCount 2, 4 items give dataCount 2,
						// and 1 item leaves an empty list.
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
					// Chooses a random starting pair from 1 to dataCount, because
					// nextInt(dataCount) returns 0 to dataCount-1; nextInt needs a positive bound,
					// so a count of 0 falls back to 1.
					if (dataCount > 0) {
						indexCount = new Random().nextInt(dataCount) + 1;
					} else {
						indexCount = 1;
					}
					getRecommendData();
				} else if (iResultCode == 404) {
					introduce_rl.setVisibility(View.INVISIBLE);
					ToastUtils.show(CompanyBookDetail.this, "番茄荐数据为空");
				} else {
					introduce_rl.setVisibility(View.INVISIBLE);
					ToastUtils.show(CompanyBookDetail.this, "获取番茄荐数据失败");
				}
			}
		}
	}

	/**
	 * 随机获取推荐数据
	 */
	private void getRecommendData() {
		// Wraps the pair index back to the first pair; with dataCount 0 it also becomes 1, and the
		// empty check below then hides the section.
		if (indexCount > dataCount) {
			indexCount = 1;
		}
		if (recommendType == 0) {
			// An empty list, for example one that held a single item before trimming, hides the
			// recommendation section instead of indexing into it.
			if (bookData == null || bookData.size() <= 0) {
				ToastUtils.show(CompanyBookDetail.this, "番茄荐数据为空");
				introduce_rl.setVisibility(View.INVISIBLE);
				return;
			}
			mBookData = new ArrayList<BookInfo>();
			// For indexCount 2 this takes items 2 and 3; a fresh two-item list and a new adapter
			// are built on every call.
			mBookData.add(bookData.get(indexCount * 2 - 2));
			mBookData.add(bookData.get(indexCount * 2 - 1));
			adapter = new RecommendBookAdapter(this, mBookData);
			book_introduce_listview.setAdapter(adapter);
		} else if (recommendType == 1) {
			if (libData == null || libData.size() <= 0) {
				ToastUtils.show(CompanyBookDetail.this, "番茄荐数据为空");
				introduce_rl.setVisibility(View.INVISIBLE);
				return;
			}
			mLibData = new ArrayList<RecInLibInfo>();
			mLibData.add(libData.get(indexCount * 2 - 2));
			mLibData.add(libData.get(indexCount * 2 - 1));
			// The click handler in findView reads mLibData, so it must be rebuilt here along with
			// the adapter.
			inLibAdapter = new RecInLibAdapter(this, mLibData, false);
			book_introduce_listview.setAdapter(inLibAdapter);
		} else if (recommendType == 2) {
			if (activityData == null || activityData.size() <= 0) {
				ToastUtils.show(CompanyBookDetail.this, "番茄荐数据为空");
				introduce_rl.setVisibility(View.INVISIBLE);
				return;
			}
			// Same pairing for activities; mActivityData also feeds the single-or-theme choice
			// when an item is tapped.
			mActivityData = new ArrayList<ActivityInfo>();
			mActivityData.add(activityData.get(indexCount * 2 - 2));
			mActivityData.add(activityData.get(indexCount * 2 - 1));
			acAdapter = new ActivityAdapter(this, mActivityData);
			book_introduce_listview.setAdapter(acAdapter);
		}

		// Runs after whichever adapter was set, so the list's height is worked out again for the
		// new pair.
		Common.setListViewHeightBasedOnChildren(book_introduce_listview);
	}

	/**
	 * 获取豆瓣图书
	 */
	class DoubanISBNTask extends AsyncTask<Void, Void, String> {
		/**
		 * The ISBN that is appended to the Douban lookup path.
		 */
		private String code;

		public DoubanISBNTask(String code) {
			this.code = code;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Works on the dialog currently held in mDialogUtils, which after details load is the
			// loading dialog created in GetBookDetailTask.
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Douban book lookup by ISBN; an empty return is treated as not found.
			return HttpConnect.doGet("https://api.douban.com/v2/book/isbn/" + code);
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(CompanyBookDetail.this, "豆瓣没有找到该本书的数据");
			} else {
				// The response's "alt" value is the page opened in AllWebView with tag 2; an
				// exception while reading it or starting the screen shows the same not-found
				// message.
				JSONObject object = JSON.parseObject(result);
				try {
					String url = object.getString("alt");
					Intent intent = new Intent(CompanyBookDetail.this,
							AllWebView.class);
					intent.putExtra("tag", 2);
					intent.putExtra("url", url);
					startActivity(intent);
				} catch (Exception e) {
					ToastUtils.show(CompanyBookDetail.this, "豆瓣没有找到该本书的数据");
				}
			}
		}
	}
}
