/*
 * Builds the borrow cart screen by grouping books stored in a local database by library and
 * listing them. A scanned code from the host activity is first looked up on the server and saved
 * to the database, or skipped when it is "0". init rebuilds the static libInfoList from the
 * database on each call, from onCreateView, the lookup task, onResume, the handler and
 * onActivityResult. freeBorrow needs a card id; without one it opens login for a result. With one,
 * it posts the checked books as an order, and CreateOrderTask routes to the order details or a
 * per-book result screen.
 */
package com.veltanix.reader.activity.scan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.database.BorrowCartDBManager;
import com.veltanix.http.HttpConnect;
import com.veltanix.reader.activity.my.LoginActivity;
import com.veltanix.reader.activity.my.MyBorrowDetails;
import com.veltanix.reader.adapter.BorrowCartSelectAdapter;
import com.veltanix.entity.BorrowCartBookInfo;
import com.veltanix.entity.BorrowCartInfo;
import com.veltanix.service.ImageViewService;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BorrowCartFragment extends Fragment implements View.OnClickListener {
	public final String TAG = "BorrowCartFragment";
	
	private BorrowCartDBManager manager;
	private ListView lv = null;
	private ImageView cancel;
	private TextView title;
	private TextView countBook;
	private Button continueScan;
	private Button freeBorrow;
	private RelativeLayout problemBook;
	private BaseApp mApp;
	private DialogUtils mDialogUtils;
	private Intent intent;
	/**
	 * Read from the host activity's "codeRes" extra; when it equals "0" no server lookup is made.
	 */
	public String codeString ;
	/**
	 * Books parsed by GetBookInfoTask are appended here, and the whole list is handed to
	 * manager.add on each lookup.
	 */
	List<BorrowCartBookInfo> info = new ArrayList<BorrowCartBookInfo>();

	private int BookId;

	public static Handler handler;

	/**
	 * One entry per library, each holding that library's cart books; rebuilt by init and read by
	 * freeBorrow for the check flags.
	 */
	public static List<BorrowCartInfo> libInfoList;
	private List<BorrowCartBookInfo> data = null;
	/**
	 * Books picked for the order; filled by freeBorrow and read again by CreateOrderTask to delete
	 * them from the database once the order succeeds.
	 */
	private List<BorrowCartBookInfo> checkList = null;
	private BorrowCartSelectAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.borrow_cart_layout, container, false);
		manager = new BorrowCartDBManager(getActivity());

		mApp = (BaseApp) getActivity().getApplication();

		findView(view);
		codeString = getActivity().getIntent().getExtras().getString("codeRes");
		Log.i(TAG, "codeString = "+ codeString);
		// A code of "0" goes straight to init; any other code is looked up first, and the task
		// calls init when done. onResume also calls init, so the list is built again after this
		// method returns.
		if(codeString.equals("0")){
			init();
		}else{
			new GetBookInfoTask().execute();	
		}
		
	
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					init();
					break;

				default:
					break;
				}

			}
		};

		return view;
	}


	// 找到view中相应的控件
	private void findView(View v) {
		cancel = (ImageView)v.findViewById(R.id.title_left_button);
		title = (TextView)v.findViewById(R.id.title_text);
		title.setText("借阅车");	
		v.findViewById(R.id.title_right_image).setVisibility(View.GONE);
		countBook = (TextView)v.findViewById(R.id.borrow_total_num_text);
		continueScan = (Button)v.findViewById(R.id.continue_scan_btn);
		freeBorrow = (Button)v.findViewById(R.id.free_read_btn);
		problemBook = (RelativeLayout)v.findViewById(R.id.book_problem_rl);
		lv = (ListView)v.findViewById(R.id.borrow_cart_listview);

		cancel.setOnClickListener(this);
		continueScan.setOnClickListener(this);
		freeBorrow.setOnClickListener(this);
		problemBook.setOnClickListener(this);
	}

	/**
	 * Reads the cart from the database, shows the total, and groups books into libInfoList with
	 * every check flag cleared. Each outer pass gathers later books with the same library id and
	 * removes them from data, so each library appears once. Example: library ids [5, 7, 5] give a
	 * group for 5 holding books 0 and 2, then a group for 7 holding book 1.
	 */
	public void init() {
		manager = new BorrowCartDBManager(getActivity());
		data = manager.query();
		// Counted before grouping removes entries from data, so this is the number of books, not
		// libraries.
		countBook.setText("共计" + data.size() + "本");
		libInfoList = new ArrayList<BorrowCartInfo>();

		// group the cart books by library
		for (int i = 0; i < data.size(); i++) {
			List<BorrowCartBookInfo> bookInfoList = new ArrayList<BorrowCartBookInfo>();
			BorrowCartInfo borrowCartInfoObj = new BorrowCartInfo();
			BorrowCartBookInfo borrowCartBookInfoObj = new BorrowCartBookInfo();
			int libId = data.get(i).getInlibrary_id();
			borrowCartInfoObj.setLibID(String.valueOf(libId));
			borrowCartInfoObj.setLibName(data.get(i).getInlibrary_name());
			borrowCartInfoObj.setCheck(false);
			borrowCartBookInfoObj = data.get(i);
			borrowCartBookInfoObj.setCheck(false);
			bookInfoList.add(borrowCartBookInfoObj);
			for (int j = i + 1; j < data.size(); j++) {
				if (data.get(j).getInlibrary_id() == libId) {
					BorrowCartBookInfo borrowCartBookInfoObj2 = data.get(j);
					borrowCartBookInfoObj2.setCheck(false);
					bookInfoList.add(borrowCartBookInfoObj2);
					data.remove(j);
					// Stepping j back keeps the element that shifted into index j from being
					// skipped.
					j--;

				}
			}
			borrowCartInfoObj.setList(bookInfoList);
			libInfoList.add(borrowCartInfoObj);

		}

		mAdapter = new BorrowCartSelectAdapter(getActivity());
		lv.setAdapter(mAdapter);

	}

	/**
	 * Returns "0" when the code is already in the cart, "1" when the server answers with a code
	 * other than 200, and an empty string otherwise, including after a JSON parse error.
	 */
	class GetBookInfoTask extends AsyncTask <Void,Void,String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			 mDialogUtils = new DialogUtils(getActivity());
	    	 mDialogUtils.setResId(R.string.get_data);
	    	 mDialogUtils.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null ;
			
				// The cart is checked first so a stored code needs no network call; query runs
				// again on each test and step.
				for(int i = 0;i<manager.query().size();i++){
					
					if(manager.query().get(i).getBook_code().equals(codeString)){
						return "0";
					}								
				}		
	
			// Without a card id the path's last segment is 0; otherwise it is the encoded card id.
			if (mApp.getCardId() == null || mApp.getCardId().equals("")) {
				result = HttpConnect.doGet("https://api.booklender.example/Borrow/ScanTheBookCode/" + Uri.encode(codeString) + "/" + 0);
			} else {
				result = HttpConnect.doGet("https://api.booklender.example/Borrow/ScanTheBookCode/" + Uri.encode(codeString) + "/"+ Uri.encode(mApp.getCardId()));
			}
			Log.i(TAG,"codeString result" + result);

			JSONObject json;
			try {
				json = new JSONObject(result);
				if (json.getInt("iResultCode") == 200) {
					JSONObject object = json.getJSONObject("oResultContent");
					BookId = object.getInt("BookId");
					// An existing row with the same book id is deleted before adding, keeping one
					// row per book id.
					boolean flag = manager.ifExistByBookId(BookId);
					if (flag) {
						manager.deleteByBookId(BookId);
					}
					BorrowCartBookInfo bcDatas = new BorrowCartBookInfo(
							object.getInt("BookId"),
							object.getString("BookName"),
							object.getString("BookCover"),
							ImageViewService.imageToByte(object.getString("BookCover")),
							object.getString("BookPurview"),
							object.getString("BookCode"),
							object.getInt("InLibraryId"),
							object.getString("InLibraryName"),
							object.getInt("BorrowDays"));
					info.add(bcDatas);
					manager.add(info);
				}else{
					return "1";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return "";
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed even when the fragment has lost its activity; only the
			// toasts and init need it.
			mDialogUtils.dismiss(); 
			if (getActivity() == null) {
				return;
			}
			if(result.equals("0")){
    			ToastUtils.show(getActivity(), R.string.book_exist);
    		}else if(result.equals("1")){
    			ToastUtils.show(getActivity(), R.string.not_exist_book);
    		}
			// Runs for every result, so the list is rebuilt whether the book was added, already
			// present or not found.
			init();
		};
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.continue_scan_btn:
			intent = new Intent(getActivity(), ScanActivity.class);
			startActivity(intent);
			// Finishing the host keeps it off the back stack under the scan screen.
			getActivity().finish();
			break;
		case R.id.free_read_btn:
			freeBorrow();
			break;
		case R.id.book_problem_rl:
			intent = new Intent(getActivity(), ProblemFeedBackActivity.class);
			getActivity().startActivity(intent);
			break;

		case R.id.title_left_button:
			getActivity().finish();
			break;

		default:
			break;

		}
	}



	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds from the database each time the fragment resumes.
		init();	

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code; only 1 rebuilds the list.
		switch (resultCode) {
		case 1:
			init();
			break;
		default:
			break;
		}
	}

	/**
	 * Without a card id it opens login with request code 1 and returns. Otherwise it collects the
	 * checked books, turns each into a JSON object with the field names the lookup response uses,
	 * and posts them with the card id and user key.
	 */
	private void freeBorrow() {
		checkList = new ArrayList<BorrowCartBookInfo>();
		JSONArray arr = new JSONArray();
		if (mApp.getCardId() == null || mApp.getCardId().equals("")) {
			ToastUtils.show(getActivity(), "登陆后才能进行借阅");
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("type", "3");
			startActivityForResult(intent, 1);
			return;
		}

		// A checked library's whole book list becomes checkList and ends the scan; for unchecked
		// libraries before it, only individually checked books are added.
		for (int i = 0; i < libInfoList.size(); i++) {
			if (libInfoList.get(i).isCheck()) {
				checkList = libInfoList.get(i).getList();
				break;
			} else {
				for (int j = 0; j < libInfoList.get(i).getList().size(); j++) {
					if (libInfoList.get(i).getList().get(j).isCheck()) {
						checkList.add(libInfoList.get(i).getList().get(j));
					}

				}
			}

		}

		// A book that fails to serialize is skipped; the rest are still sent.
		for (int i = 0; i < checkList.size(); i++) {
			try {
				JSONObject json = new JSONObject();
				json.put("BookId", checkList.get(i).getBook_id());
				json.put("BookName", checkList.get(i).getBook_name());
				json.put("BookCover", checkList.get(i).getCover_url());
				json.put("BookPurview", checkList.get(i).getBook_purview());
				json.put("BookCode", checkList.get(i).getBook_code());
				json.put("InLibraryId", checkList.get(i).getInlibrary_id());
				json.put("InLibraryName", checkList.get(i).getInlibrary_name());
				json.put("BorrowDays", checkList.get(i).getBorrow_day());
				arr.put(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("CardId", mApp.getCardId());
		params.put("UserKey", mApp.getUserKey());
		// The whole cart goes as one parameter holding the JSON array text.
		params.put("BorrowCart", arr.toString());
		Log.i(TAG, "-------CardId = "+mApp.getCardId());
		Log.i(TAG, "-------objToString = "+arr.toString());
		
		new CreateOrderTask("https://api.booklender.example/Borrow/CreateOrder")
				.execute(params);

	}

	class CreateOrderTask extends AsyncTask<Map<String, String>, Void, String> {
		private String url;

		public CreateOrderTask(String url) {
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			mDialogUtils = new DialogUtils(getActivity());
			mDialogUtils.setResId(R.string.confirm_order);
			mDialogUtils.show();
		}

		@Override
		protected String doInBackground(Map<String, String>... params) {
			return HttpConnect.doPost(url, params[0]);
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "-------CreateOrderTask result = "+result);
			mDialogUtils.dismiss();
			// TextUtils.isEmpty treats both null and an empty response as failure.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(getActivity(), "借阅失败请重试");
			} else {
				List<BorrowCartBookInfo> list = new ArrayList<BorrowCartBookInfo>();		
				try {
					JSONObject json = new JSONObject(result);
					int iResultCode = json.getInt("iResultCode");
					// On 200 each ordered book is deleted from the cart database by book id, and
					// the order details screen opens with the returned OrderId.
					if (iResultCode == 200) {
						String orderId = json.getJSONObject("oResultContent").getString("OrderId");
						ToastUtils.show(getActivity(), "借阅成功");
						for(int index = 0; index < checkList.size(); index++){
							manager = new BorrowCartDBManager(getActivity());
							final BorrowCartBookInfo mData = checkList.get(index);
							manager.delete( mData.getBook_id());
						}
						Intent intent = new Intent(getActivity(), MyBorrowDetails.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("orderId", orderId);
						intent.putExtras(mBundle);
						startActivity(intent);
					} else if (iResultCode == 4008) {
						ToastUtils.show(getActivity(), "尊敬的用户您已超过最大的借阅量");
					} else {
						// Any other code expects oResultContent to be an array of per-book
						// results, each with a ResultCode; they are passed to
						// BorrowRemmindActicity as a Serializable ArrayList extra.
						JSONArray oResultContent = json.getJSONArray("oResultContent");
						for (int index = 0; index < oResultContent.length(); index++) {
							JSONObject jsonObject = oResultContent.getJSONObject(index);
							BorrowCartBookInfo info = new BorrowCartBookInfo(
									jsonObject.getInt("BookId"),
									jsonObject.getString("BookName"),
									jsonObject.getString("BookCover"),
									jsonObject.getInt("ResultCode"));
							list.add(info);
						}
						Intent intent = new Intent(getActivity(), BorrowRemmindActicity.class);
						intent.putExtra("list", (Serializable) list);
						startActivity(intent);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}
}
