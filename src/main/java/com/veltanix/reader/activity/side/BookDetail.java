/*
 * Shows one book's details fetched by its id, lets the user collect or uncollect the book, opens
 * its Douban page by ISBN, and pages through server recommendations two at a time. onCreate reads
 * bookId from the launching intent and starts the detail task, and also a collection check when
 * isLogin is 2. The detail task stores the class, name and ISBN, then starts the recommendation
 * task, which needs the class. Collection state lives in the collection field (2 collected, 1 not)
 * and is shared by the check task, the toggle task and onActivityResult, which retries a toggle
 * after a login returns result code 1. Full recommendation lists are kept in bookData, libData or
 * activityData, and getRecommendData copies the current pair into the m-prefixed list that the
 * item click handler indexes.
 */
package com.veltanix.reader.activity.side;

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
import com.veltanix.company.employee.activity.QiyeFavoriteBook;
import com.veltanix.constants.Common;
import com.veltanix.entity.ActivityInfo;
import com.veltanix.entity.BookInfo;
import com.veltanix.entity.RecInLibInfo;
import com.veltanix.http.HttpConnect;
import com.veltanix.http.HttpUtils;
import com.veltanix.reader.activity.AllWebView;
import com.veltanix.reader.activity.my.LoginActivity;
import com.veltanix.reader.adapter.ActivityAdapter;
import com.veltanix.reader.adapter.RecInLibAdapter;
import com.veltanix.reader.adapter.RecommendBookAdapter;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 图书详情
 * 
 */
public class BookDetail extends Activity implements View.OnClickListener {

	public final String TAG = "BookDetail";

	private TextView title;
	// 控件
	private ImageView cancel, book_detail_img, book_detail_all_img, look_img;
	private TextView book_detail_name, book_detail_author, book_detail_type, book_detail_purview, like_checkbox,
			book_publishing_text;
	private TextView book_introduce_text, book_detail_all_text, book_catalog, book_detail_change, douban_text, no_have_recommend;
	private Button goto_borrow;
	private RelativeLayout look_rl, introduce_rl;

	private DialogUtils mDialogUtils;
	private Intent intent;
	private String bookId, bookName, bookClass, bookIsbn;
	// 控制目录、全部简介的显示及收藏状态
	private int showCatalog = 1, showBookDetail = 1, collection = 1;
	/**
	 * Login state from Common.isLogin: 0 makes the like button start a login, 1 shows the
	 * inactive-user tip, and 2 allows collection requests.
	 */
	private int isLogin;
	// 登录返回后，确认收藏状态再添加收藏
	private boolean addAfterCheck;

	private ListView book_introduce_listview;
	private RecommendBookAdapter adapter;
	private RecInLibAdapter inLibAdapter;
	private ActivityAdapter acAdapter;
	/**
	 * Pair currently shown in the list; item click positions index into these lists, not into the
	 * full ones.
	 */
	private List<BookInfo> mBookData;
	private List<RecInLibInfo> mLibData;
	private List<ActivityInfo> mActivityData;
	/**
	 * Full recommendation lists from the server, trimmed to an even size so they split evenly into
	 * pairs.
	 */
	private List<BookInfo> bookData;
	private List<RecInLibInfo> libData;
	private List<ActivityInfo> activityData;
	/**
	 * recommendType picks the active list (0 books, 1 venues, 2 activities); dataCount is the
	 * number of pairs, and indexCount is the 1-based number of the pair shown.
	 */
	private int recommendType, indexCount, dataCount;

	BaseApp mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_detail_layout);
		mApp = (BaseApp) getApplication();
		// The launching intent must carry a bookId extra, as the item click below supplies when it
		// opens another book.
		bookId = getIntent().getExtras().getString("bookId");
		Log.e(TAG, "bookId = " + bookId);
		
		isLogin = Common.isLogin(BookDetail.this);
		findView();

		// The detail request runs for every user; the collection check runs only when isLogin is
		// 2, since its URL is built from the card id and user key.
		new GetBookDetailTask().execute();
		if(isLogin == 2) {
			new GetBookIsCollectionTask().execute();
		}
		
	}

	private void findView() {
		cancel = (ImageView) findViewById(R.id.title_left_button);
		title = (TextView) findViewById(R.id.title_text);
		title.setText("图书详情");
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		// The helper is created again in GetBookDetailTask.onPreExecute; DoubanISBNTask uses
		// whichever instance is current.
		mDialogUtils = new DialogUtils(BookDetail.this);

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
		book_introduce_listview = (ListView)findViewById(R.id.book_introduce_listview);
		introduce_rl = (RelativeLayout)findViewById(R.id.introduce_rl);
		no_have_recommend = (TextView)findViewById(R.id.no_have_recommend);

		cancel.setOnClickListener(this);
		goto_borrow.setOnClickListener(this);
		like_checkbox.setOnClickListener(this);
		book_detail_all_text.setOnClickListener(this);
		look_rl.setOnClickListener(this);
		book_detail_change.setOnClickListener(this);
		douban_text.setOnClickListener(this);

		// Position is 0 or 1 within the current pair; recommendType at click time chooses which
		// pair list is read and which screen opens.
		book_introduce_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(recommendType == 0){						// 图书
					Intent intent = new Intent(BookDetail.this, BookDetail.class);
					intent.putExtra("bookId", mBookData.get(position).getBookId());
					startActivity(intent);
				} else if(recommendType == 1){				// 场馆推荐
					Intent intent = new Intent(BookDetail.this, InLibDetail.class);
					intent.putExtra("libId", String.valueOf(mLibData.get(position).getLibraryId()));
					startActivity(intent);
				} else if(recommendType == 2){				// 活动
					Intent intent = new Intent();
					intent.putExtra("activityId", String.valueOf(mActivityData.get(position).getActivityId()));
					intent.putExtra("type", 1);
					// Single activities and themed ones open different screens; both receive the
					// activityId and type 1.
					if(mActivityData.get(position).isIsSingleActivity()){
						intent.setClass(BookDetail.this, SingleActivity.class);
					}else {
						intent.setClass(BookDetail.this, ThemeActivity.class);
					}
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 添加收藏
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 retries the collection action; both login launches in this class use
		// request code 1.
		switch (resultCode) {
		case 1:
			// Login state is read again because the login may have changed it; an inactive user
			// still gets only the tip.
			isLogin = Common.isLogin(BookDetail.this);
			if (isLogin == 1) {
				ToastUtils.show(BookDetail.this, R.string.inactive_user_tip);
				break;
			}
			// Already known to be collected, so the toggle runs directly and deletes.
			if (collection == 2) {
				new DelOrAddCollectionTask().execute();
				break;
			}
			// Otherwise the state is unknown or not collected, so it is checked first; the check
			// task adds only when the server reports not collected, which avoids a double add.
			addAfterCheck = true;
			new GetBookIsCollectionTask().execute();
			break;

		default:
			break;
		}
	}

	/**
	 * 控件点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goto_borrow:
			// bookName stays null until the detail task succeeds.
			intent = new Intent(BookDetail.this, LibrariesHaveThisBook.class);
			intent.putExtra("bookId", bookId);
			intent.putExtra("bookName", bookName);
			startActivity(intent);
			break;
		case R.id.like_checkbox: // 收藏
			// Not logged in: login is started for a result, and onActivityResult then resumes the
			// toggle.
			if (isLogin == 0) {
				ToastUtils.show(BookDetail.this, "请登录");
				intent = new Intent(BookDetail.this, LoginActivity.class);
				intent.putExtra("type", "2");
				startActivityForResult(intent, 1);
				return;
			} else if (isLogin == 1) {
				ToastUtils.show(BookDetail.this, R.string.inactive_user_tip);
				return;
			}
			// The direction follows the collection field: 2 deletes, any other value adds.
			new DelOrAddCollectionTask().execute();
			break;
		// 跳转到豆瓣详情网页
		case R.id.douban_text:
			new DoubanISBNTask(bookIsbn).execute();
			break;
		case R.id.book_detail_all_text: // 图书简介全部
			// State 2 means expanded to 20 lines; tapping again returns to the 6-line preview.
			if (showBookDetail == 2) {
				showBookDetail = 1;
				book_introduce_text.setMaxLines(6);
				book_detail_all_text.setText("全部");
				book_detail_all_img.setImageResource(R.drawable.btn_arrow_down);
			} else {
				showBookDetail = 2;
				book_introduce_text.setMaxLines(20);
				book_detail_all_text.setText("收起");
				book_detail_all_img.setImageResource(R.drawable.btn_arrow_up);
			}
			break;
		case R.id.look_rl: // 查看目录
			// Each tap flips the catalog's visibility and the arrow icon, with state 2 meaning
			// shown.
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
			// Moves to the next pair; getRecommendData wraps past dataCount back to 1. With 3
			// pairs, moving from 3 to 4 ends on pair 1.
			++indexCount;
			getRecommendData();
			break;
		case R.id.title_left_button:
			finish();
			break;
		}
	}

	/**
	 * 获取图书详情
	 * 
	 */
	class GetBookDetailTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Replaces the shared dialog helper, so later tasks dismiss this instance.
			mDialogUtils = new DialogUtils(BookDetail.this);
			mDialogUtils.setResId(R.string.get_data);
			mDialogUtils.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = "https://api.booknook.example/Search/GetBookInfoByBookId/" + bookId;
			String result = HttpUtils.getHttp(BookDetail.this, url, 600L);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialogUtils.dismiss();
			// An empty or null result counts as a failure: no views are filled and no
			// recommendation is fetched.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(BookDetail.this, "获取图书详情失败");
				return;
			} else {
				JSONObject json = JSONObject.parseObject(result);
				int resultCode = json.getIntValue("iResultCode");
				// Only code 200 fills the views; other codes show the server's Chinese message.
				if (resultCode == 200) {
					JSONObject obj = json.getJSONObject("oResultContent");
					// BookCover is a path that is appended to the site host to form the full image
					// URL.
					ImageLoader.getInstance().displayImage(("http://www.booknook.example" + obj.getString("BookCover")),
							book_detail_img);
					book_detail_name.setText(obj.getString("BookName"));
					book_publishing_text.setText(obj.getString("BookPublishers"));
					book_detail_author.setText(obj.getString("BookAuthor"));
					book_detail_type.setText(obj.getString("BookClass"));
					book_detail_purview.setText(obj.getString("BookPurview"));
					// 如果有简介，则设置，否则隐藏
					if (TextUtils.isEmpty(obj.getString("BookDescription"))) {
						book_introduce_text.setText("暂无简介");
						// With no description, the all_ll container is hidden along with the
						// placeholder text.
						findViewById(R.id.all_ll).setVisibility(View.INVISIBLE);
					} else {
						book_introduce_text.setText(obj.getString("BookDescription"));
					}
					// 如果没有目录，则设置，否则设置目录内容
					if (TextUtils.isEmpty(obj.getString("BookCatalog"))) {
						book_catalog.setText("暂无目录");
					} else {
						book_catalog.setText(obj.getString("BookCatalog"));
					}
					// 获取BookClass类型
					bookClass = obj.getString("BookClass");
					// The class goes into a URL path segment in GetRecommendTask, so slashes
					// become @ and spaces are dropped: "Fiction / Poetry" turns into "Fiction @
					// Poetry" and then "Fiction@Poetry".
					bookClass = bookClass.replaceAll("/", "@");
					bookClass = bookClass.replace(" ", "");
					// 获取书名
					bookName = obj.getString("BookName");
					// bookIsbn feeds the Douban lookup. The recommendation task started next needs
					// the bookClass set above, so it starts only after a successful detail load.
					bookIsbn = obj.getString("BookIsbn");
					// 获取推荐
					new GetRecommendTask().execute();

				} else {
					ToastUtils.show(BookDetail.this, json.getString("sResultMsgCN"));
				}
			}

		}

	}

	/**
	 * 查看图书是否被收藏
	 * 
	 */
	class GetBookIsCollectionTask extends AsyncTask<Void, Void, String>{
		
		@Override
		protected String doInBackground(Void... params) {
			// The card id, user key and book id form the path segments of the check request.
			String url = "https://api.booknook.example/BookCollect/BookIsCollection/" + mApp.getCardId() + "/" + mApp.getUserKey() + "/" + bookId;
			String result = HttpConnect.doGet(url);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(TAG, "BookCollect result = " + result);
			// The add-after-check flag is read and cleared before any early return, so one login
			// retry causes at most one add.
			boolean add = addAfterCheck;
			addAfterCheck = false;
			if (TextUtils.isEmpty(result)) {
				return;
			} else {
				JSONObject json = JSONObject.parseObject(result);
				int resultCode = json.getIntValue("iResultCode");
				if (resultCode == 200){
					JSONObject jsonResult = json.getJSONObject("oResultContent");
					boolean state = jsonResult.getBooleanValue("State");
					// State true means collected (collection 2); false means not collected
					// (collection 1), and only then does a pending add run.
					if (state){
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
	 * 取消或添加收藏
	 * 
	 */
	class DelOrAddCollectionTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String url = null;
			// The current collection value picks the endpoint: 2 deletes, anything else adds.
			if (collection == 2) {
				url = "https://api.booknook.example/BookCollect/DeleteBookByBookId/" + mApp.getCardId() + "/"
						+ mApp.getUserKey() + "/" + bookId;
				return HttpConnect.doGet(url);
			}
			url = "https://api.booknook.example/BookCollect/CollectBookByBookId/" + mApp.getCardId() + "/"
					+ mApp.getUserKey() + "/" + bookId;
			return HttpConnect.doGet(url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = JSONObject.parseObject(result);
				int resultCode = json.getIntValue("iResultCode");
				if (resultCode == 200) {
					// This URL is the cache key of the member's brief info; clearing it drops the
					// copy cached before the collection changed.
					String url = "https://api.booknook.example/Member/Info/GetBriefUserInfo/" + mApp.getCardId() + "/"
							+ mApp.getUserKey();
					HttpUtils.clearCacheByKey(BookDetail.this, url);
					// 收藏或取消成功
					if (collection == 2) {
						// Removal also raises the static QiyeFavoriteBook.flag; adding does not.
						collection = 1;
						like_checkbox.setBackgroundResource(R.drawable.btn_like_on);
						ToastUtils.show(BookDetail.this, "取消收藏成功");
						QiyeFavoriteBook.flag = true;
					} else {
						collection = 2;
						like_checkbox.setBackgroundResource(R.drawable.btn_like_off);
						ToastUtils.show(BookDetail.this, "收藏成功");
					}
				} else if (resultCode == 3011) {
					// 密钥过期，重新登陆
					ToastUtils.show(BookDetail.this, "密钥超期，请重新登录");
					// Code 3011 means the key expired: login restarts with request 1, and
					// onActivityResult then retries the toggle with collection unchanged.
					intent = new Intent(BookDetail.this, LoginActivity.class);
					intent.putExtra("type", "2");
					startActivityForResult(intent, 1);
				} else {
					ToastUtils.show(BookDetail.this, json.getString("sResultMsgCN"));
				}
			}
		}

	}

	/**
	 * 获取服务器推荐
	 * 
	 */
	class GetRecommendTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// The path carries the book id, the cleaned class, Common.areaId and two fixed zeros.
			String url = "https://api.booknook.example/Recommend/Info/RecommendInfo/" + bookId + "/" + bookClass + "/" + Common.areaId + "/0/0";
			return HttpConnect.doGet(url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(TAG, "recommend Book = " + result);
			if (TextUtils.isEmpty(result)) {
				introduce_rl.setVisibility(View.INVISIBLE);
				ToastUtils.show(BookDetail.this, "获取番茄荐失败");
				return;
			} else {
				JSONObject json = JSONObject.parseObject(result);
				int resultCode = json.getIntValue("iResultCode");
				if (resultCode == 200) {
					JSONObject jsonResult = json.getJSONObject("oResultContent");
					// RecommendType decides which list and adapter are used here and in later
					// clicks; any other value leaves the lists and dataCount as they were.
					recommendType = jsonResult.getIntValue("RecommendType");
					
					if(recommendType == 0){			// 图书

						bookData = JSON.parseArray(jsonResult.getString("RecommendInfo"), BookInfo.class);
						// 如果是奇数个，移除最后一个
						if (bookData.size() %2 ==0){
							dataCount = bookData.size() / 2;
						} else {
							bookData.remove(bookData.size()-1);
							dataCount = bookData.size() / 2;
						}
						
					} else if(recommendType == 1){	// 场馆推荐

						libData = JSON.parseArray(jsonResult.getString("RecommendInfo"), RecInLibInfo.class);
						// 如果是奇数个，移除最后一个
						if (libData.size() %2 ==0){
							dataCount = libData.size() / 2;
						} else {
							libData.remove(libData.size()-1);
							dataCount = libData.size() / 2;
						}

					} else if(recommendType == 2){	// 活动

						activityData = JSON.parseArray(jsonResult.getString("RecommendInfo"), ActivityInfo.class);
						// 如果是奇数个，移除最后一个
						if (activityData.size() %2 ==0){
							dataCount = activityData.size() / 2;
						} else {
							activityData.remove(activityData.size()-1);
							dataCount = activityData.size() / 2;
						}
					}
					// 随机显示
					if(dataCount > 0){
						// Starts on a random pair in 1..dataCount: with dataCount 3, nextInt(3)
						// gives 0..2, so indexCount is 1..3. With no pairs it is 1, and
						// getRecommendData shows the empty message.
						indexCount = new Random().nextInt(dataCount) + 1;
					} else {
						indexCount = 1;
					}
					Log.e(TAG, "random index = " + indexCount);
					getRecommendData();
				} else if (resultCode == 404) {		// 未找到内容
					// Code 404 means there is nothing to recommend, so the placeholder text
					// replaces the list.
					introduce_rl.setVisibility(View.INVISIBLE);
					no_have_recommend.setVisibility(View.VISIBLE);
					return;
				} else {
					// Other codes hide the section and show the server message.
					introduce_rl.setVisibility(View.INVISIBLE);
					ToastUtils.show(BookDetail.this, json.getString("sResultMsgCN"));
				}
			}
		}
	}

	/**
	 * 从本地获取番茄荐数据
	 */
	private void getRecommendData(){
		// Wraps to the first pair; this also covers the change button moving past the last pair.
		if(indexCount > dataCount){
			indexCount = 1;
		}
		if(recommendType==0){
			if(bookData == null || bookData.size() <= 0){
				no_have_recommend.setVisibility(View.VISIBLE);
				introduce_rl.setVisibility(View.INVISIBLE);
				return;
			}
			mBookData =	new ArrayList<BookInfo>();
			// Pair n uses items 2n-2 and 2n-1: indexCount 2 shows items 2 and 3 of the full list.
			mBookData.add(bookData.get(indexCount * 2 - 2));
			mBookData.add(bookData.get(indexCount * 2 - 1));
			adapter = new RecommendBookAdapter(BookDetail.this, mBookData);
			book_introduce_listview.setAdapter(adapter);
		}else if(recommendType==1){
			if(libData == null || libData.size() <= 0){
				no_have_recommend.setVisibility(View.VISIBLE);
				introduce_rl.setVisibility(View.INVISIBLE);
				return;
			}
			mLibData = new ArrayList<RecInLibInfo>();
			mLibData.add(libData.get(indexCount * 2 - 2));
			mLibData.add(libData.get(indexCount * 2 - 1));
			inLibAdapter = new RecInLibAdapter(BookDetail.this, mLibData, false);
			book_introduce_listview.setAdapter(inLibAdapter);
		}else if(recommendType==2){
			if(activityData == null || activityData.size() <= 0){
				no_have_recommend.setVisibility(View.VISIBLE);
				introduce_rl.setVisibility(View.INVISIBLE);
				return;
			}
			mActivityData = new ArrayList<ActivityInfo>();
			mActivityData.add(activityData.get(indexCount * 2 - 2));
			mActivityData.add(activityData.get(indexCount * 2 - 1));
			acAdapter = new ActivityAdapter(BookDetail.this, mActivityData);
			book_introduce_listview.setAdapter(acAdapter);
		}
		// Runs after a branch has set its new adapter, so it works from the new rows.
		Common.setListViewHeightBasedOnChildren(book_introduce_listview);
	}

	/**
	 * 豆瓣获取书籍详细信息
	 * 
	 */
	class DoubanISBNTask extends AsyncTask<Void, Void, String> {

		private String code;

		public DoubanISBNTask(String code) {
			// The ISBN is captured when the button is pressed.
			this.code = code;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Looks the book up by ISBN on Douban's public book API.
			String url = "https://api.douban.com/v2/book/isbn/" + code;
			String result = HttpConnect.doGet(url);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismisses the dialog shown in onPreExecute before the result is handled.
			mDialogUtils.dismiss();
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(BookDetail.this, "豆瓣没有找到该本书的数据");
			} else {
				JSONObject object = JSON.parseObject(result);
				try {
					// The alt field holds the book's Douban web page, which opens in AllWebView;
					// any exception here shows the same not-found toast.
					String url = object.getString("alt");
					Intent intent = new Intent(BookDetail.this, AllWebView.class);
					intent.putExtra("url", url);
					startActivity(intent);
				} catch (Exception e) {
					ToastUtils.show(BookDetail.this, "豆瓣没有找到该本书的数据");
				}
			}
		}
	}

	@Override
	public void onResume() {
		// The analytics begin calls are paired with the end calls in onPause and use the same id
		// string.
		super.onResume();
		//友盟统计
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng65));
		//友盟统计models的时间
		WorkbenchUtiles.youMentTimeBegin(BookDetail.this);
	}

	@Override
	public void onPause() {
		// Ends the page id and timing begun in onResume; the two sets of calls must stay paired.
		super.onPause();
		//友盟统计
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng65));
		//友盟统计models的时间
		WorkbenchUtiles.youMentTimeEnd(BookDetail.this);
	}

}
