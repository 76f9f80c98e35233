/*
 * Shows the details of a book being returned and lets the operator confirm the return. init runs
 * after the activity is created: it binds the views, sets up the title bar and the function
 * button, and at once starts GetBookInfoTask, whose result fills the labels and the cover image.
 * Pressing the function button starts ConfirmReturnBookTask; on result code 200 it shows a success
 * toast and leaves through the host activity's back press. Both tasks build the request path from
 * the application's manager id, manager key and library id, and both keep a non-cancellable
 * progress dialog up until the response arrives.
 */
package com.veltanix.workbench.fragment;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.http.HttpUtils;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.main.HomeActivity;
import com.veltanix.workbench.main.TomatoApplication;

import java.util.HashMap;

public class ReturnBookDetailFragment extends Fragment implements View.OnClickListener {
	/**
	 * Set in init by casting the host activity, so the fragment has to be hosted by HomeActivity;
	 * it drives back navigation and owns the progress dialog.
	 */
	private HomeActivity mContext;
	private TextView mBookName;
	private TextView mBookAuthor;
	private TextView mBookCategory;
	private TextView mBookPublisher;
	private TextView mBorrowCardNumber;
	private TextView mUserName;
	private TextView mBorrowDeadLine;
	private ImageView mBookCover;
	private DialogUtils mDialogUtils;
	private TomatoApplication mApp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.return_book_fragment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	/**
	 * Runs from onActivityCreated, so getView() already returns the layout inflated in
	 * onCreateView and getActivity() is attached.
	 */
	private void init() {
		View view = getView();
		view.findViewById(R.id.title_left_button).setOnClickListener(this);
		view.findViewById(R.id.title_right_image).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.title_text)).setText(R.string.return_book_detail);
		mBookCover = (ImageView) view.findViewById(R.id.book_cover);
		mBookName = (TextView) view.findViewById(R.id.book_name);
		mBookAuthor = (TextView) view.findViewById(R.id.book_author);
		mBookCategory = (TextView) view.findViewById(R.id.book_category);
		mBookPublisher = (TextView) view.findViewById(R.id.book_publisher);
		mBorrowCardNumber = (TextView) view.findViewById(R.id.borrow_card_number);
		mUserName = (TextView) view.findViewById(R.id.user_name);
		mBorrowDeadLine = (TextView) view.findViewById(R.id.borrow_deadline);
		Button functionButton = (Button) view.findViewById(R.id.function_button);
		functionButton.setBackgroundResource(R.drawable.confirm_borrow_return);
		functionButton.setText(R.string.confirm_return_book);
		functionButton.setOnClickListener(this);
		mContext = (HomeActivity) getActivity();
		// mApp and mDialogUtils must be assigned before either task runs, because onPreExecute and
		// doInBackground read them.
		mApp = (TomatoApplication) mContext.getApplication();
		mDialogUtils = new DialogUtils(mContext);
		// The book lookup starts as soon as the screen is built, with no user action needed.
		new GetBookInfoTask().execute("bookScanCode");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			mContext.onBackPressed();
			break;
		case R.id.function_button:
			new ConfirmReturnBookTask().execute("bookScanCode");
			break;
		default:
			break;
		}
	}

	/*
	 * 获取图书的信息
	 */
	class GetBookInfoTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();// 进行网络操作不允许取消
		}

		@Override
		protected String doInBackground(String... params) {
			// Path segments go in a fixed order, each separated by a slash: manager id, manager
			// key, library id, then the code. For example, ids 7 and 3 with key k give
			// GetBookInfo/7/k/3/ followed by the code.
			StringBuffer url = new StringBuffer();
			url.append("https://api.reading-room.example/InLibraryConsole/Order/GetBookInfo/");
			url.append(mApp.getManagerId() + "/");
			url.append(mApp.getManagerKey() + "/");
			url.append(mApp.getInLibraryId() + "/");
			url.append(params[0]);
			// The empty map means no extra request parameters are sent.
			return HttpUtils.request(url.toString(), new HashMap<String, String>());
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			// An empty or null response counts as a network failure, and the labels keep their
			// layout defaults.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(getActivity(), R.string.request_failed);
				return;
			}
			JSONObject json = JSON.parseObject(result);
			// getIntValue yields 0 when the key is absent, so a response without a code is treated
			// as a failure too.
			if (json.getIntValue("iResultCode") != 200) {
				ToastUtils.show(getActivity(), R.string.request_failed);
				return;
			}
			JSONObject book = json.getJSONObject("oResultContent");
			// The cover field is a relative path, and it is appended to the site host before
			// loading.
			ImageLoader.getInstance().displayImage("http://www.reading-room.example" + book.getString("BookCover"), mBookCover);
			mBookName.setText(book.getString("BookName"));
			mBookAuthor.setText(book.getString("BookAuthor"));
			mBookCategory.setText(book.getString("BookClass"));
			mBookPublisher.setText(book.getString("Publisher"));
			mBorrowCardNumber.setText(book.getString("BookId"));
			try {
				// Masks the borrower: only the first character of the name is kept, then "**",
				// then the gender, so "Alice" with "F" shows "A**F". A null or empty name throws
				// inside the try, and the label is then left unchanged.
				mUserName.setText(new StringBuilder(book.getString("Name").substring(0, 1)).append("**").append(book.getString("Gender")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A positive value reads as days remaining. Zero or a negative value reads as days
			// overdue, using the absolute value, so -3 shows the expire text, then 3, then the day
			// text.
			int deadLine = book.getIntValue("BorrowExpires");
			Resources res = getResources();
			mBorrowDeadLine.setText(deadLine > 0 ? new StringBuilder(res.getString(R.string.remain)).append(deadLine).append(res.getString(R.string.day)) : new StringBuilder(res.getString(R.string.expire)).append(Math.abs(deadLine)).append(
					res.getString(R.string.day)));
		}
	}

	/*
	 *归还图书
	 */
	class ConfirmReturnBookTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();// 进行网络操作不允许取消
		}

		@Override
		protected String doInBackground(String... params) {
			StringBuffer url = new StringBuffer();
			url.append("https://api.reading-room.example/InLibraryConsole/Order/ConfirmBookReturn/");
			url.append(mApp.getManagerId() + "/");
			url.append(mApp.getManagerKey() + "/");
			url.append(mApp.getInLibraryId() + "/");
			url.append(params[0]);
			return HttpUtils.request(url.toString(), new HashMap<String, String>());
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			// An empty response gets the generic failure text, while a non-200 code below gets the
			// return-specific failure text.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(getActivity(), R.string.request_failed);
				return;
			}
			JSONObject json = JSON.parseObject(result);
			if (json.getIntValue("iResultCode") != 200) {
				ToastUtils.show(getActivity(), R.string.return_fail_tips);
				return;
			}
			ToastUtils.show(getActivity(), R.string.return_success_tips);
			// After a successful return, leaves this screen through the activity, so the details
			// are not shown again.
			mContext.onBackPressed();
		}
	}
}
