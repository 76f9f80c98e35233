/*
 * Shows one borrow order's details and lets the manager confirm it. Once the activity exists, init
 * wires the title bar, the labelled fields and a list backed by mDatas, then starts
 * GetOrderInfoTask. That task sends an HTTP request built from the manager id, key and library id
 * held by the application object, fills the fields and appends the order's books to the list. The
 * function button starts ConfirmBorrowOrderTask with the same path scheme, and a 200 result code
 * makes it show a success tip and go back. Both tasks show the progress dialog before their
 * request and dismiss it when it completes.
 */
package com.veltanix.workbench.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.component.NestListView;
import com.green.tomato.R;
import com.veltanix.http.HttpUtils;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.adapter.BorrowOrderAdapter;
import com.veltanix.workbench.entity.BorrowOrderEntity;
import com.veltanix.workbench.main.HomeActivity;
import com.veltanix.workbench.main.TomatoApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 借书订单详情页面
 *
 */
public class BorrowBookDetailFragment extends Fragment implements View.OnClickListener {
	/**
	 * Host activity, cast in init; its onBackPressed is how this screen closes, both from the
	 * title button and after a confirmed borrow.
	 */
	private HomeActivity mContext;
	private BorrowOrderAdapter mAdapter;
	
	private TomatoApplication mApp;
	private NestListView mListView;
	/**
	 * Backing list shared with mAdapter and filled only by GetOrderInfoTask, so every change must
	 * be followed by notifyDataSetChanged.
	 */
	private List<BorrowOrderEntity> mDatas;
	
	private DialogUtils mDialogUtils;
	private TextView mBorrowCardNumber;
	private TextView mUserName;
	private TextView mBorrowOrderStatus;
	private TextView mInLibraryName;
	private TextView mBorrowCycle;
	private TextView mBorrowConfirmCode;
	private TextView mBorrowCount;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.borrow_detail_fragment, container, false);
		return view;  
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		init();
	}
	
	private void init() {
		View view = getView();
		view.findViewById(R.id.title_left_button).setOnClickListener(this);
		view.findViewById(R.id.title_right_image).setVisibility(View.GONE);
		TextView title = (TextView) view.findViewById(R.id.title_text);
		title.setText(R.string.borrow_order);
		
		mBorrowCardNumber = (TextView) view.findViewById(R.id.borrow_card_number);
		mUserName = (TextView) view.findViewById(R.id.user_name);
		mBorrowOrderStatus = (TextView) view.findViewById(R.id.borrow_order_status);
		mInLibraryName = (TextView) view.findViewById(R.id.in_library_name);
		mBorrowCycle = (TextView) view.findViewById(R.id.borrow_cycle);
		mBorrowConfirmCode = (TextView) view.findViewById(R.id.borrow_comfirm_code);
		Button functionButton = (Button) view.findViewById(R.id.function_button);
		functionButton.setBackgroundResource(R.drawable.confirm_borrow_return);
		functionButton.setText(R.string.confirm_borrow_book);
		functionButton.setOnClickListener(this);
		mBorrowCount = (TextView) view.findViewById(R.id.borrow_count);
		mListView = (NestListView) view.findViewById(R.id.listView);
		mDatas = new ArrayList<BorrowOrderEntity>();
		// Must be set before the adapter and DialogUtils below are built, since both take it; the
		// cast fails if the host is not a HomeActivity.
		mContext = (HomeActivity) getActivity();
		mAdapter = new BorrowOrderAdapter(mContext, mDatas);
		mListView.setAdapter(mAdapter);
		
		mApp = (TomatoApplication) mContext.getApplication();
		mDialogUtils = new DialogUtils(mContext);
		
		// Started last because its callbacks use mDialogUtils, mApp and the text fields assigned
		// above.
		new GetOrderInfoTask().execute("oderid");
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.title_left_button:
			mContext.onBackPressed();
			break;
		case R.id.function_button:
			new ConfirmBorrowOrderTask().execute("orderid");
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取订单的基本信息
	 *
	 */
	class GetOrderInfoTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Path segments are manager id, manager key, library id and then the id passed to
			// execute, joined as they are with no encoding.
			String url = "https://api.library-console.example/InLibraryConsole/Order/GetOrderInfo/" + mApp.getManagerId() + "/" + mApp.getManagerKey() + "/" + mApp.getInLibraryId() + "/" + params[0];
			// No extra parameters are sent; a null or empty reply is treated as a failed request
			// in onPostExecute.
			String result = HttpUtils.request(url, new HashMap<String, String>());
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed before any branch so the dialog closes on every outcome.
			mDialogUtils.dismiss();
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(getActivity(), R.string.request_failed);
			} else {
				JSONObject json = JSON.parseObject(result);
				// getIntValue yields 0 when iResultCode is absent, so a reply without it counts as
				// a failure.
				if (json.getIntValue("iResultCode") != 200) {
					ToastUtils.show(getActivity(), R.string.request_failed);
				} else {
					JSONObject jObject = json.getJSONObject("oResultContent");
					mBorrowCardNumber.setText(jObject.getString("CardId"));
					try {
						// Masks the name: a Name of three characters becomes its first character,
						// then "**", then the Gender text; a null or empty Name throws, is caught,
						// and leaves the label unchanged.
						String userName = jObject.getString("Name").substring(0, 1) + "**" + jObject.getString("Gender");
						mUserName.setText(userName);
					} catch (Exception e) {
						e.printStackTrace();
					}
					mBorrowOrderStatus.setText(jObject.getString("OrderState"));
					mInLibraryName.setText(jObject.getString("InLibraryName"));
					mBorrowCycle.setText(jObject.getString("BorrowPeroId"));
					mBorrowConfirmCode.setText(jObject.getString("OrderId"));
					// Books arrives as a JSON array string; its parsed size becomes the count
					// label.
					List<BorrowOrderEntity> datas = JSON.parseArray(jObject.getString("Books"), BorrowOrderEntity.class);
					mBorrowCount.setText(datas.size() + "");
					// Appends rather than replaces; this is safe only because one load runs per
					// init.
					mDatas.addAll(datas);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * 确认借书
	 *
	 */
	class ConfirmBorrowOrderTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String url = "https://api.library-console.example/InLibraryConsole/Order/ConfirmOrder/" + mApp.getManagerId() + "/" + mApp.getManagerKey() 
					+ "/" + mApp.getInLibraryId() + "/" + params[0];
			String result = HttpUtils.request(url, new HashMap<String, String>());
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(getActivity(), R.string.request_failed);
			} else {
				JSONObject json = JSON.parseObject(result);
				// Any code other than 200 shows the borrow-failure tip, whereas an empty reply
				// shows the generic request-failed message.
				if (json.getIntValue("iResultCode") != 200) {
					ToastUtils.show(getActivity(), R.string.borrow_fail_tips);
				} else {
					ToastUtils.show(getActivity(), R.string.borrow_success_tips);
					// On success the screen closes itself through the host's back handling.
					mContext.onBackPressed();
				}
			}
		}
	}
	
}
