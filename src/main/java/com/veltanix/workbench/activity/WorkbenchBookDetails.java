/*
 * Shows one book's details, loaded by the "bookId" intent extra. onCreate picks a layout from
 * BaseApp.LOGINFLAG, binds views and starts GetBookDetailTask, which fills the views from
 * "oResultContent" and keeps bookClass, bookName and bookIsbn for later requests. Clicks expand or
 * collapse the description and catalog, or look up the stored ISBN on the Douban API and open the
 * returned "alt" URL in AllWebView. Collection tasks read and flip the shared collection flag.
 * GetRecommendTask splits its list into pairs, and indexCount picks which pair getRecommendData
 * shows.
 */
package com.veltanix.workbench.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.veltanix.logic.WorkBenchLogic;
import com.veltanix.reader.activity.AllWebView;
import com.veltanix.reader.activity.side.LibrariesHaveThisBook;
import com.veltanix.reader.adapter.ActivityAdapter;
import com.veltanix.reader.adapter.RecInLibAdapter;
import com.veltanix.reader.adapter.RecommendBookAdapter;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WorkbenchBookDetails extends Activity implements View.OnClickListener {

	private ImageView cancel, book_detail_img, book_detail_all_img, look_img;
	private TextView title, book_detail_name, book_publishing_text,
			book_detail_author, book_detail_type, book_detail_purview,
			douban_text, book_introduce_text, book_detail_all_text,
			book_catalog,book_detail_change;
	private Button goto_borrow;
	private String bookClass, bookName, bookIsbn;

	private RelativeLayout look_rl, introduce_rl;

	private ListView book_introduce_listview;
	/**
	 * collection is 1 for not collected and 2 for collected, as the collection tasks set it;
	 * recommendType 0, 1 and 2 select books, libraries or activities.
	 */
	private int bookId, collection = 1, recommendType;
	/**
	 * Both toggles use 1 for collapsed and 2 for expanded.
	 */
	private int showCatalog = 1;
	private int showBookDetail = 1;
	/**
	 * dataCount is the number of item pairs; indexCount is a 1-based pair number within that
	 * range.
	 */
	private int dataCount, indexCount;

	/**
	 * The m-prefixed lists hold only the pair on screen; the others hold the full parsed
	 * recommendation list.
	 */
	private List<BookInfo> mBookData, bookData;
	private List<RecInLibInfo> mLibData, libData;
	private List<ActivityInfo> mActivityData, activityData;
	private RecommendBookAdapter adapter;
	private RecInLibAdapter inLibAdapter;
	private ActivityAdapter acAdapter;
	private TextView like_checkbox;
	private BaseApp mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only flag values 1 and 2 choose a layout, and every later view lookup depends on the one
		// chosen here.
		if ((BaseApp.LOGINFLAG == 1)) {
			setContentView(R.layout.workbench_book_detail_layout);
		} else if (BaseApp.LOGINFLAG == 2) {
			setContentView(R.layout.workbench_book_detail_layout_company);
		}
		mApp = (BaseApp) getApplication();
		// A missing extra gives bookId 0, which is still sent to the detail request.
		bookId = getIntent().getIntExtra("bookId", 0);
		// findView must run before the company styling below, because that styling uses title and
		// book_detail_all_text.
		findView();
		if ((BaseApp.LOGINFLAG == 2)) {
			WorkbenchUtiles.changeToCompanyTitle(this, null);
			book_detail_all_text.setTextColor(getResources().getColor(
					R.color.qiye_title_bg));
			((TextView) findViewById(R.id.workbench_introduce_text))
					.setTextColor(getResources().getColor(
							R.color.qiye_title_bg));
			findViewById(R.id.line).setBackgroundResource(
					R.drawable.line_blue_divider);
			// Replaces the default title that findView set.
			title.setText("企业馆图书详情");
		}
		// bookName, bookIsbn and bookClass stay null until this task's onPostExecute runs.
		new GetBookDetailTask().execute();
	}

	private void findView() {
		// The dialog helper is created here, before any task's onPreExecute calls it.
		mDialogUtils = new DialogUtils(WorkbenchBookDetails.this);
		cancel = (ImageView) findViewById(R.id.title_left_button);
		title = (TextView) findViewById(R.id.title_text);
		title.setText("图书详情");
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		book_detail_img = (ImageView) findViewById(R.id.workbench_book_detail_img);
		book_detail_name = (TextView) findViewById(R.id.workbench_book_detail_name);
		book_publishing_text = (TextView) findViewById(R.id.workbench_book_publishing_text);
		book_detail_author = (TextView) findViewById(R.id.workbench_book_detail_author);
		book_detail_type = (TextView) findViewById(R.id.workbench_book_detail_type);
		book_detail_purview = (TextView) findViewById(R.id.workbench_book_detail_purview);
		douban_text = (TextView) findViewById(R.id.workbench_douban_text);
		book_introduce_text = (TextView) findViewById(R.id.workbench_book_introduce_text);
		book_detail_all_text = (TextView) findViewById(R.id.workbench_book_detail_all_text);
		book_detail_all_img = (ImageView) findViewById(R.id.workbench_book_detail_all_img);
		look_rl = (RelativeLayout) findViewById(R.id.workbench_look_rl);
		look_img = (ImageView) findViewById(R.id.workbench_look_img);
		book_catalog = (TextView) findViewById(R.id.workbench_book_catalog);

		cancel.setOnClickListener(this);
		book_detail_all_text.setOnClickListener(this);
		look_rl.setOnClickListener(this);
		douban_text.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			finish();
			break;

		case R.id.goto_borrow:
			Intent intent = new Intent(getApplication(),
					LibrariesHaveThisBook.class);
			// The book id goes out as a String, while this activity reads it as an int extra.
			intent.putExtra("bookId", String.valueOf(bookId));
			intent.putExtra("bookName", bookName);

			startActivity(intent);
			break;

		case R.id.workbench_douban_text:
			// Uses the ISBN stored by GetBookDetailTask, so it is null until the details have
			// loaded.
			new DoubanISBNTask(bookIsbn).execute();
			break;

		case R.id.workbench_book_detail_all_text:
			// Collapsed shows 3 lines and expanded allows up to 100.
			if (showBookDetail == 2) {
				showBookDetail = 1;
				book_introduce_text.setMaxLines(3);
				book_detail_all_text.setText("全部");
				book_detail_all_img.setImageResource(R.drawable.btn_arrow_down);
			} else {
				showBookDetail = 2;
				book_introduce_text.setMaxLines(100);
				book_detail_all_text.setText("收起");
				book_detail_all_img.setImageResource(R.drawable.btn_arrow_up);
			}
			break;

		case R.id.workbench_look_rl:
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
			// Moves to the next pair; getRecommendData wraps it. With dataCount 3, indexCount 3
			// becomes 4, which resets to 1.
			indexCount++;
			getRecommendData();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取图书详情
	 */
	class GetBookDetailTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			return WorkBenchLogic.getBookDetail(bookId);
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			// The response is parsed and shown only when checkReturnCode returns false.
			if (!WorkbenchUtiles.checkReturnCode(WorkbenchBookDetails.this,
					result)) {
				JSONObject content = JSONObject.parseObject(result)
						.getJSONObject("oResultContent");
				// The server returns a cover path, which is appended to a fixed host.
				ImageLoader
						.getInstance()
						.displayImage(
								"http://www.readerapp.example"
										+ content.getString("BookCover"),
								book_detail_img);
				book_detail_name.setText(content.getString("BookName"));
				book_publishing_text.setText(content
						.getString("BookPublishers"));
				book_detail_author.setText(content.getString("BookAuthor"));
				book_detail_type.setText(content.getString("BookClass"));
				book_detail_purview.setText("阅读尺码:"
						+ content.getString("BookPurview"));
				// TextUtils.isEmpty treats null and "" alike, so a missing description falls back
				// to the placeholder. The catalog below does the same.
				if (TextUtils.isEmpty(content.getString("BookDescription"))) {
					book_introduce_text.setText("暂无简介");
				} else {
					book_introduce_text.setText(content
							.getString("BookDescription"));
				}
				if (TextUtils.isEmpty(content.getString("BookCatalog"))) {
					book_catalog.setText("暂无目录");
				} else {
					book_catalog.setText(content.getString("BookCatalog"));
				}

				// bookClass goes into the recommendation URL, bookName into the borrow intent, and
				// bookIsbn into the Douban lookup.
				bookClass = content.getString("BookClass");
				bookName = content.getString("BookName");
				bookIsbn = content.getString("BookIsbn");// isbn码 传给豆瓣
			}

		}

	}

	/**
	 * 豆瓣页面
	 * 
	 */
	class DoubanISBNTask extends AsyncTask<Void, Void, String> {

		private String code;

		public DoubanISBNTask(String code) {
			super();
			this.code = code;
		}

		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(Void... params) {

			// The ISBN is appended unencoded, so a null ISBN becomes the literal text "null" in
			// the path.
			return HttpConnect.doGet("https://api.douban.com/v2/book/isbn/"
					+ code);
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			// Any failure here, such as a null result or a missing field, lands in the catch and
			// shows the have_not_book toast.
			try {
				JSONObject json = JSON.parseObject(result);
				String doubanUrl = json.getString("alt");
				Intent intent = new Intent(WorkbenchBookDetails.this,
						AllWebView.class);
				intent.putExtra("url", doubanUrl);
				// The "tag" extra mirrors LOGINFLAG, so AllWebView gets the same 1 or 2 variant.
				if (BaseApp.LOGINFLAG == 1) {
					intent.putExtra("tag", 1);
				} else if (BaseApp.LOGINFLAG == 2) {
					intent.putExtra("tag", 2);
				}
				startActivity(intent);
			} catch (Exception e) {
				ToastUtils.show(getApplication(), R.string.have_not_book);
			}

		}
	}

	private DialogUtils mDialogUtils;

	/**
	 * 取消/点击收藏---任务类
	 * 
	 */
	class DelOrAddCollectionTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// The current flag picks the request: 2 sends a delete and anything else sends a
			// collect. Both URLs end in card id, user key and bookId.
			if (collection == 2) {
				return HttpConnect
						.doGet("https://api.readerapp.example/BookCollect/DeleteBookByBookId/"
								+ mApp.getCardId()
								+ "/"
								+ mApp.getUserKey()
								+ "/" + bookId);
			} else {
				return HttpConnect
						.doGet("https://api.readerapp.example/BookCollect/CollectBookByBookId/"
								+ mApp.getCardId()
								+ "/"
								+ mApp.getUserKey()
								+ "/" + bookId);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			JSONObject json = JSONObject.parseObject(result);
			int state = json.getIntValue("iResultCode");
			// Only result code 200 flips the flag and icon. Any other code shows a failure toast
			// and leaves the state as it was.
			if (state == 200) {
				if (collection == 2) {
					collection = 1;
					// Not collected pairs with btn_like_on and collected pairs with btn_like_off,
					// the same as in GetBookIsCollectionTask.
					like_checkbox.setBackgroundResource(R.drawable.btn_like_on);
					ToastUtils.show(getApplication(), "取消收藏成功");
				} else {
					collection = 2;
					like_checkbox
							.setBackgroundResource(R.drawable.btn_like_off);
					ToastUtils.show(getApplication(), "收藏成功");
				}

			} else {
				if (collection == 2) {
					ToastUtils.show(getApplication(), "取消收藏失败");
				} else {
					ToastUtils.show(getApplication(), "收藏失败");
				}
			}

		}
	}

	/**
	 * 获取该书是否收藏---任务类
	 * 
	 */
	class GetBookIsCollectionTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return HttpConnect
					.doGet("https://api.readerapp.example/BookCollect/BookIsCollection/"
							+ mApp.getCardId()
							+ "/"
							+ mApp.getUserKey()
							+ "/"
							+ bookId);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty response leaves collection at its current value and only shows a toast.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(getApplicationContext(), "获取收藏书信息失败");
			} else {
				JSONObject json = JSONObject.parseObject(result);
				int iResultCode = json.getIntValue("iResultCode");
				if (iResultCode == 200) {// 成功获取是否收藏
					JSONObject oResultContent = json
							.getJSONObject("oResultContent");
					boolean isCollection = oResultContent
							.getBooleanValue("State");
					// State true gives collection 2 with btn_like_off, and false gives 1 with
					// btn_like_on.
					if (isCollection) {// 收藏了显示关心的图标
						like_checkbox
								.setBackgroundResource(R.drawable.btn_like_off);
						collection = 2;
					} else {
						like_checkbox
								.setBackgroundResource(R.drawable.btn_like_on);
						collection = 1;
					}
				} else {
					ToastUtils.show(getApplication(), "获取是否收藏该本书失败");
				}

			}
		}

	}

	/**
	 * 获取推荐书籍信息
	 * 
	 */
	class GetRecommendTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// The request needs bookClass from the detail load and Common.areaId. The zero path
			// segments are fixed.
			return HttpConnect
					.doGet("https://api.readerapp.example/Recommend/RecommendInfo/0/"
							+ bookClass
							+ "/" + Common.areaId + "/0/0/0/0");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(getApplication(), "获取番茄荐失败");
				introduce_rl.setVisibility(View.INVISIBLE);
			} else {
				JSONObject json = JSONObject.parseObject(result);
				int iResultCode = json.getIntValue("iResultCode");
				if (iResultCode == 200) {// 成功获取推荐信息
					JSONObject oResultContent = json
							.getJSONObject("oResultContent");
					recommendType = oResultContent.getIntValue("RecommendType");
					if (recommendType == 0) {
						bookData = JSON.parseArray(
								oResultContent.getString("RecommendInfo"),
								BookInfo.class);

						// Lists are shown in pairs, so dataCount is size / 2. For example, 5 items
						// drop to 4, which gives dataCount 2.
						if (bookData.size() % 2 == 0) {
							dataCount = bookData.size() / 2;
						} else {
							// 奇数条时去掉最后一条，保证成对显示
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

					// Picks a random starting pair from 1 to dataCount. With dataCount 2,
					// nextInt(2) gives 0 or 1, so indexCount is 1 or 2.
					indexCount = new Random().nextInt(dataCount) + 1;
					getRecommendData();

				} else {
					ToastUtils.show(getApplication(), "获取番茄荐失败");
					introduce_rl.setVisibility(View.INVISIBLE);
				}
			}
		}

	}

	/**
	 * 获取推荐数据中的当前一组数据
	 */
	private void getRecommendData() {
		// Wraps back to the first pair once the click handler moves past the last one.
		if (indexCount > dataCount) {
			indexCount = 1;
		}
		if (recommendType == 0) {
			mBookData = new ArrayList<BookInfo>();
			// Pair n uses 0-based items 2n-2 and 2n-1, so indexCount 2 shows items 2 and 3.
			mBookData.add(bookData.get(indexCount * 2 - 2));
			mBookData.add(bookData.get(indexCount * 2 - 1));
			// A new adapter is built for each pair rather than updating the old one.
			adapter = new RecommendBookAdapter(getApplication(), mBookData);
			book_introduce_listview.setAdapter(adapter);
		} else if (recommendType == 1) {
			mLibData = new ArrayList<RecInLibInfo>();
			mLibData.add(libData.get(indexCount * 2 - 2));
			mLibData.add(libData.get(indexCount * 2 - 1));
			inLibAdapter = new RecInLibAdapter(getApplication(), mLibData, false);
			book_introduce_listview.setAdapter(inLibAdapter);
		} else if (recommendType == 2) {
			mActivityData = new ArrayList<ActivityInfo>();
			mActivityData.add(activityData.get(indexCount * 2 - 2));
			mActivityData.add(activityData.get(indexCount * 2 - 1));
			acAdapter = new ActivityAdapter(getApplication(), mActivityData);
			book_introduce_listview.setAdapter(acAdapter);
		}
		// Runs after setAdapter, so the height is measured from the rows just set.
		Common.setListViewHeightBasedOnChildren(book_introduce_listview);// 重新计算listview高度
	}

	@Override
	public void onResume() {
		super.onResume();
		// The Begin calls here pair with the End calls in onPause and use the same youmeng13
		// string.
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(
				R.string.youmeng13));
		WorkbenchUtiles
				.youMentTimeBegin(WorkbenchBookDetails.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(
				R.string.youmeng13));
		WorkbenchUtiles
				.youMentTimeEnd(WorkbenchBookDetails.this);
	}
}
