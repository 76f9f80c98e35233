/*
 * Shows the reader's personal page as a fragment and switches its layout among three login states
 * taken from the card id and user key held by BaseApp. On every resume, loadData picks the state
 * and fills the borrow-cart count. For a fully logged-in reader it starts GetBriefUserInfoTask,
 * which on success chains UserDepositTask and GetBookListTask and may start SaveLongResidenceTask,
 * whose own success reruns the profile fetch. onClick routes taps to other screens, and most of
 * them require the logged-in state. onActivityResult handles returns from city selection and
 * login. State is shared through the static fields of Common, the BaseApp instance and the "login"
 * SharedPreferences.
 */
package com.veltanix.reader.activity.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.BaseApp;
import com.veltanix.constants.Common;
import com.veltanix.database.BorrowCartDBManager;
import com.veltanix.entity.MyRenewInfo;
import com.veltanix.http.HttpConnect;
import com.veltanix.http.HttpUtils;
import com.veltanix.reader.activity.scan.BorrowCartActivity;
import com.veltanix.reader.activity.side.SelectCityLocationActivity;
import com.veltanix.reader.popwindow.MyAcountPopupWindow;
import com.veltanix.reader.service.MessageService;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.List;

import org.taptwo.android.widget.CircularImage;

@SuppressLint("NewApi")
public class MyActivity extends Fragment implements View.OnClickListener {
	/**
	 * Labels bound in findViews; the *_count views are filled by loadData and by the background
	 * tasks, and the section labels turn black only in the logged-in state.
	 */
	private TextView register_text, name_textview, card_number_textview,
			address_name_edittext, read_state_textview, my_order, my_renew,
			like_book, my_account, my_return_book, book_number_textview,
			login_textview, location_text, borrow_cart_count, my_account_count,
			my_return_count, my_renew_count, like_book_count;
	/**
	 * Public and static, so code outside this fragment can reach the icon while the view exists;
	 * onDestroyView sets it back to null.
	 */
	public static ImageView email_img;
	private LinearLayout lin_content;
	private RelativeLayout my_borrow_list, rel_text, right_login_rl, location_rl;
	private TableRow my_borrow_cart, table_my_renew, table_like_book,
			table_my_account, table_my_return_book;
	private Button arrow_right_buttons, acount_icon, arrow_right_button;
	private CircularImage flow_time_bulb_img;
	/**
	 * In this class it is assigned only in the unactivated branch of loadData, from the hosting
	 * activity's "UserName" extra, and is later sent with the verification email request and to
	 * the login screen.
	 */
	public String userName;

	/**
	 * Reused by every onClick branch; each branch overwrites it before starting a screen.
	 */
	Intent intent;
	private DialogUtils mDialogUtils;
	private MessageService service;
	/**
	 * Created only in the unactivated branch of loadData and started by the resend-email button.
	 */
	private TimeCount time;
	public final String TAG = "MyActivity";
	private MyAcountPopupWindow myAcountPopupWindow;
	private BorrowCartDBManager manager;
	private BaseApp mApp;
	/**
	 * Written by GetBriefUserInfoTask: "head" after a successful profile load, and cardId and
	 * userKey cleared when the key is rejected.
	 */
	private SharedPreferences loginSp;// 账户的sp

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment returns the view and the container attaches
		// it itself.
		View contentView = inflater.inflate(R.layout.my_layout, container,
				false);
		// mApp must be set before findViews, which logs values read from it.
		mApp = (BaseApp) getActivity().getApplication();
		findViews(contentView);
		return contentView;
	}

	/**
	 * Binds every view, creates the dialog helper and preferences, and registers this fragment as
	 * the click listener; onActivityResult calls it again after login, rebinding to the current
	 * view tree.
	 */
	private void findViews(View v) {
		mDialogUtils = new DialogUtils(getActivity());
		loginSp = BaseApp.getInstance()
				.getSharedPreferences("login", getActivity().MODE_PRIVATE);
		register_text = (TextView) v.findViewById(R.id.register_text);
		email_img = (ImageView) v.findViewById(R.id.email_img);
		login_textview = (TextView) v.findViewById(R.id.login_textview);
		flow_time_bulb_img = (CircularImage) v
				.findViewById(R.id.flow_time_bulb_img);
		rel_text = (RelativeLayout) v.findViewById(R.id.rel_text);
		name_textview = (TextView) v.findViewById(R.id.name_textview);
		card_number_textview = (TextView) v
				.findViewById(R.id.card_number_textview);
		address_name_edittext = (TextView) v
				.findViewById(R.id.address_name_edittext);
		read_state_textview = (TextView) v
				.findViewById(R.id.read_state_textview);
		arrow_right_button = (Button) v.findViewById(R.id.arrow_right_button);
		arrow_right_buttons = (Button) v
				.findViewById(R.id.arrow_right_buttons);
		right_login_rl = (RelativeLayout) v.findViewById(R.id.right_login_rl);
		location_rl = (RelativeLayout) v.findViewById(R.id.location_rl);
		location_text = (TextView) v.findViewById(R.id.location_text);
		lin_content = (LinearLayout) v.findViewById(R.id.lin_content);
		book_number_textview = (TextView) v
				.findViewById(R.id.book_number_textview);
		my_borrow_list = (RelativeLayout) v.findViewById(R.id.my_borrow_list);
		my_borrow_cart = (TableRow) v.findViewById(R.id.my_borrow_cart);
		table_my_renew = (TableRow) v.findViewById(R.id.table_my_renew);
		table_like_book = (TableRow) v.findViewById(R.id.table_like_book);
		table_my_account = (TableRow) v.findViewById(R.id.table_my_account);
		table_my_return_book = (TableRow) v
				.findViewById(R.id.table_my_return_book);
		borrow_cart_count = (TextView) v.findViewById(R.id.borrow_cart_count);
		my_renew_count = (TextView) v.findViewById(R.id.my_renew_count);
		like_book_count = (TextView) v.findViewById(R.id.like_book_count);
		my_account_count = (TextView) v.findViewById(R.id.my_account_count);
		acount_icon = (Button) v.findViewById(R.id.acount_icon);

		my_order = (TextView) v.findViewById(R.id.my_order);
		my_renew = (TextView) v.findViewById(R.id.my_renew);
		like_book = (TextView) v.findViewById(R.id.like_book);
		my_account = (TextView) v.findViewById(R.id.my_account);
		my_return_book = (TextView) v.findViewById(R.id.my_return_book);
		my_return_count = (TextView) v.findViewById(R.id.my_return_count);

		Log.i(TAG, "mApp.getUserKey() set = " + !TextUtils.isEmpty(mApp.getUserKey()));
		Log.i(TAG, "mApp.getUserKey() = " + mApp.getCardId());
		
		// All of these views go through the single onClick switch, keyed by view id.
		login_textview.setOnClickListener(this);
		register_text.setOnClickListener(this);
		acount_icon.setOnClickListener(this);
		my_borrow_list.setOnClickListener(this);
		table_my_renew.setOnClickListener(this);
		address_name_edittext.setOnClickListener(this);
		rel_text.setOnClickListener(this);
		lin_content.setOnClickListener(this);
		table_like_book.setOnClickListener(this);
		email_img.setOnClickListener(this);
		table_my_account.setOnClickListener(this);
		my_borrow_cart.setOnClickListener(this);
		location_text.setOnClickListener(this);
		arrow_right_buttons.setOnClickListener(this);
		flow_time_bulb_img.setOnClickListener(this);
		table_my_return_book.setOnClickListener(this);
	}

	/**
	 * Runs on each onResume, so visibility always reflects the current credentials; isLogin is
	 * called again in each branch test and reads mApp every time.
	 */
	private void loadData() {
		// Logged in: hides login, register and the city picker, shows avatar, profile row and
		// arrows, and requests fresh profile data.
		if (isLogin() == 2) {
			register_text.setVisibility(View.GONE);
			login_textview.setVisibility(View.GONE);
			right_login_rl.setVisibility(View.GONE);
			location_rl.setVisibility(View.GONE);
			email_img.setVisibility(View.VISIBLE);
			flow_time_bulb_img.setVisibility(View.VISIBLE);
			rel_text.setVisibility(View.VISIBLE);
			acount_icon.setVisibility(View.GONE);
			read_state_textview.setVisibility(View.VISIBLE);
			arrow_right_button.setVisibility(View.VISIBLE);
			arrow_right_buttons.setVisibility(View.VISIBLE);

			my_order.setTextColor(getResources().getColor(R.color.black_text));
			my_renew.setTextColor(getResources().getColor(R.color.black_text));
			like_book.setTextColor(getResources().getColor(R.color.black_text));
			my_account
					.setTextColor(getResources().getColor(R.color.black_text));
			my_return_book.setTextColor(getResources().getColor(
					R.color.black_text));

			// Runs off the UI thread; its onPostExecute fills the name, card, city and counts
			// later.
			new GetBriefUserInfoTask().execute();
			// Only switches to the new-message icon when the shared unread count is nonzero; this
			// method never switches it back.
			if (Common.unReadCount != 0) {
				email_img.setImageResource(R.drawable.new_message_email);
			}
		} else if (isLogin() == 0) {
			// Logged out: shows login and register plus a city picker filled from the shared
			// Common.cityName.
			register_text.setVisibility(View.VISIBLE);
			login_textview.setVisibility(View.VISIBLE);
			right_login_rl.setVisibility(View.VISIBLE);
			location_rl.setVisibility(View.VISIBLE);
			email_img.setVisibility(View.GONE);
			flow_time_bulb_img.setVisibility(View.GONE);
			rel_text.setVisibility(View.GONE);
			location_text.setText(Common.cityName);

		} else if (isLogin() == 1) {
			// Unactivated: a 60000 ms countdown ticking every 1000 ms, used to throttle the
			// resend-email button.
			time = new TimeCount(60000, 1000);
			Bundle bundle = getActivity().getIntent().getExtras();
			// With no extras an empty Bundle is used, so getString returns null and the name label
			// is left empty.
			if (bundle == null) bundle = new Bundle();
			userName = bundle.getString("UserName");
			String mailbox = bundle.getString("Mailbox");

			acount_icon.setVisibility(View.VISIBLE);

			read_state_textview.setVisibility(View.GONE);
			register_text.setVisibility(View.GONE);
			login_textview.setVisibility(View.GONE);
			right_login_rl.setVisibility(View.GONE);
			location_rl.setVisibility(View.GONE);
			email_img.setVisibility(View.VISIBLE);
			flow_time_bulb_img.setVisibility(View.GONE);

			arrow_right_buttons.setVisibility(View.VISIBLE);

			name_textview.setText(userName);
			card_number_textview.setText(mApp.getCardId());
			address_name_edittext.setText(Common.cityName);
		}

		/***
		 * 此处为计算数据库里的书籍数量
		 */

		manager = new BorrowCartDBManager(getActivity());
		// Done in every state; a new manager is created on each resume and the cart count is read
		// from the local database.
		borrow_cart_count.setText(String.valueOf(manager.getCount()));

	}

	/**
	 * 用户登录状态检查 返回0 代表没有登录 返回1 代表未激活 返回2 代表已登录
	 */
	public int isLogin() {
		Log.e(TAG, "card = " + mApp.getCardId() + " , userkey set = " + !TextUtils.isEmpty(mApp.getUserKey()));
		// Card empty gives 0 whatever the key; card "123" with empty key gives 1; both set gives
		// 2.
		return TextUtils.isEmpty(mApp.getCardId()) ? 0
				: (TextUtils.isEmpty(mApp.getUserKey()) ? 1 : 2);
	}

	/**
	 * 未登录提示
	 */
	public void loginState() {
		// Shows a toast for states 0 and 1 and does nothing in state 2.
		if (isLogin() == 0) {
			ToastUtils.show(getActivity(), R.string.please_login);
		} else if (isLogin() == 1) {
			ToastUtils.show(getActivity(), R.string.verify_email);
		}
	}

	@Override
	public void onClick(View v) {
		// Most branches repeat the same gate: state 0 asks for login, state 1 asks for email
		// verification, and only state 2 opens the screen.
		switch (v.getId()) {
		case R.id.register_text:// 注册
			intent = new Intent(getActivity(), RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.email_img:// 邮件
			if (isLogin() == 0) {
				ToastUtils.show(getActivity(), R.string.please_login);
			} else if (isLogin() == 1) {
				ToastUtils.show(getActivity(), R.string.verify_email);
			} else {
				intent = new Intent(getActivity(), EmailBox.class);
				intent.putExtra("tag", 1);
				startActivity(intent);
			}
			break;
		case R.id.login_textview:// 登录
			intent = new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("type", "1");
			// Request code 1; onActivityResult switches on the result code, not on this request
			// code.
			startActivityForResult(intent, 1);
			break;
		case R.id.flow_time_bulb_img:// 读者
			if (isLogin() == 0) {
				ToastUtils.show(getActivity(), R.string.please_login);
			} else if (isLogin() == 1) {
				ToastUtils.show(getActivity(), R.string.verify_email);
			} else {
				intent = new Intent(getActivity(), PersonInformation.class);
				// Request code 0 has no matching result-code case, so a return from this screen
				// changes nothing here.
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.rel_text:// 读者
			if (isLogin() == 0) {
				ToastUtils.show(getActivity(), R.string.please_login);
			} else if (isLogin() == 1) {
				ToastUtils.show(getActivity(), R.string.verify_email);
			} else {
				intent = new Intent(getActivity(), PersonInformation.class);
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.address_name_edittext:// 惯居地址
			// Same URL string that GetBriefUserInfoTask passes to HttpUtils.getHttp; it goes to
			// HttpUtils.clearCacheByKey before the city picker opens.
			String url = "https://api.bookapp.example/Member/Info/GetBriefUserInfo/"
					+ mApp.getCardId() + "/"
					+ mApp.getUserKey();
			HttpUtils.clearCacheByKey(getActivity(), url);
			intent = new Intent(getActivity(), SelectCityLocationActivity.class);
			// Type "3" with request 3, while the logged-out picker uses type "4"; both are told
			// apart only by the result code they return.
			intent.putExtra("type", "3");
			startActivityForResult(intent, 3);
			break;
		case R.id.acount_icon:// 再次发送邮件
			// Starts the countdown, which disables the button on each tick, then reruns the
			// profile task; with no user key that task asks the server and may resend the
			// verification email.
			time.start();
			new GetBriefUserInfoTask().execute();
			break;
		case R.id.arrow_right_buttons:
			if (isLogin() == 0) {
				ToastUtils.show(getActivity(), R.string.please_login);
			} else if (isLogin() == 1) {
				ToastUtils.show(getActivity(), R.string.verify_email);
			} else {
				intent = new Intent(getActivity(), PersonInformation.class);
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.location_text:// 惯居地址
			intent = new Intent(getActivity(), SelectCityLocationActivity.class);
			intent.putExtra("type", "4");
			startActivityForResult(intent, 4);
			break;
		case R.id.lin_content:// 已借阅
			if (isLogin() == 0) {
				ToastUtils.show(getActivity(), R.string.please_login);
			} else if (isLogin() == 1) {
				ToastUtils.show(getActivity(), R.string.verify_email);
			} else {
				intent = new Intent(getActivity(), BorrowingRecord.class);
				// BorrowingRecord receives an int "type" extra of 1.
				intent.putExtra("type", 1);
				startActivity(intent);
			}
			break;
		case R.id.my_borrow_list:// 借阅记录
			if (isLogin() == 0) {
				ToastUtils.show(getActivity(), R.string.please_login);
			} else if (isLogin() == 1) {
				ToastUtils.show(getActivity(), R.string.verify_email);
			} else {
				intent = new Intent(getActivity(), MyOrder.class);
				startActivity(intent);
			}
			break;
		case R.id.my_borrow_cart:// 借书车
			// Not gated on login; the cart is local, and "codeRes" is passed as the string "0".
			intent = new Intent(getActivity(), BorrowCartActivity.class);
			intent.putExtra("codeRes", "0");
			startActivity(intent);
			break;
		case R.id.table_my_renew:// 我的续借
			if (isLogin() == 0) {
				ToastUtils.show(getActivity(), R.string.please_login);
			} else if (isLogin() == 1) {
				ToastUtils.show(getActivity(), R.string.verify_email);
			} else {
				intent = new Intent(getActivity(), MyRenew.class);
				startActivity(intent);
			}
			break;
		case R.id.table_my_return_book:// 我的还书
			if (isLogin() == 0) {
				ToastUtils.show(getActivity(), R.string.please_login);
			} else if (isLogin() == 1) {
				ToastUtils.show(getActivity(), R.string.verify_email);
			} else {
				intent = new Intent(getActivity(), ReturnBook.class);
				startActivity(intent);
			}
			break;
		case R.id.table_like_book:// 我的书单
			if (isLogin() == 0) {
				ToastUtils.show(getActivity(), R.string.please_login);
			} else if (isLogin() == 1) {
				ToastUtils.show(getActivity(), R.string.verify_email);
			} else {
				intent = new Intent(getActivity(), FavoriteBook.class);
				startActivity(intent);
			}
			break;

		case R.id.table_my_account:// 我的账户
			if (isLogin() == 0) {
				ToastUtils.show(getActivity(), R.string.please_login);
			} else if (isLogin() == 1) {
				ToastUtils.show(getActivity(), R.string.verify_email);
			} else {
				// A new popup is built on each tap and centred in the window of the tapped view.
				myAcountPopupWindow = new MyAcountPopupWindow(getActivity());
				myAcountPopupWindow.showAtLocation(v, Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL, 0, 0);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 5 carries areaId and cityName extras, 1 comes from login or activation, and
		// 4 means the picker already stored its choice in Common.cityName; case 4 falls into
		// default, which only breaks.
		switch (resultCode) {
		case 5:
			Bundle b = data.getExtras(); // data为B中回传的Intent
			String areaId = b.getString("areaId");
			location_text.setText(b.getString("cityName"));
			// Path segments are card id, user key, area id and city name, in that order, appended
			// without encoding.
			String taskUrl = "https://api.bookapp.example/Area/SaveLongResidence/"
					+ mApp.getCardId() + "/"
					+ mApp.getUserKey() + "/" + b.getString("areaId") + "/"
					+ b.getString("cityName");

			// On a 200 reply this task reruns GetBriefUserInfoTask, so the page shows the saved
			// city.
			new SaveLongResidenceTask(taskUrl).execute();
			break;
		case 1: // 注册邮件激活，或登录回调
			// Rebinds the views; the fragment's onResume, which follows result delivery, then runs
			// loadData for the new login state.
			findViews(getView());
			break;
		case 4:// 选择地点界面返回
			location_text.setText(Common.cityName);
		default:
			break;
		}
	}

	/**
	 * 选择城市回调，设置居住地
	 * 
	 */
	class SaveLongResidenceTask extends AsyncTask<Void, Void, String> {

		/**
		 * Full request URL, built by the caller.
		 */
		private String url;

		public SaveLongResidenceTask(String url) {
			this.url = url;
		}

		@Override
		protected String doInBackground(Void... params) {
			// A blocking GET on the background thread; the raw response text goes to
			// onPostExecute.
			return HttpConnect.doGet(url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(TAG, "load information " + result);
			// No response gives the failure toast; otherwise code 200 refreshes the profile and
			// any other code shows the server's sResultMsgCN text.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(getActivity(),
						R.string.save_habitual_residence_fail);
			} else {
				JSONObject json = JSON.parseObject(result);
				if (json.getIntValue("iResultCode") == 200) {
					new GetBriefUserInfoTask().execute();
				} else {
					ToastUtils.show(getActivity(),
							json.getString("sResultMsgCN"));
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "myActivity onResume ---");
		// Runs loadData on every return, so login or city changes made on other screens are shown.
		loadData();
		// Paired with the matching End call in onPause, using the same string resource.
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(
				R.string.youmeng50));
	}

	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(
				R.string.youmeng50));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the static reference so it does not keep the destroyed view reachable.
		email_img = null;
	}

	/**
	 * 获取用户头像、名字、借阅卡号、居住地
	 * 
	 */
	class GetBriefUserInfoTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// Without a user key the card is queried with "0" in the key slot, and the outcome
			// maps to sentinel strings: "0" for no response, "2" after requesting the email again
			// on 3007, "1" on 200; any other code falls through to the request below.
			if (TextUtils.isEmpty(mApp.getUserKey())) { // 没有信息，说明没有激活
				String info = HttpConnect.doGet("https://api.bookapp.example/"
						+ "Member/Info/GetBriefUserInfo/" + mApp.getCardId()
						+ "/0");
				Log.i(TAG, "BriefUserInfo = " + info);
				if (TextUtils.isEmpty(info)) {
					return "0";
				}
				JSONObject json = JSON.parseObject(info);
				if (json.getIntValue("iResultCode") == 3007) { // 邮箱未激活，需要重新发送邮件
					// Uses the card id and the userName field, which is set only in the
					// unactivated branch of loadData.
					HttpConnect.doGet("https://api.bookapp.example/"
							+ "Register/Mail/SendVerifyEmail/"
							+ mApp.getCardId()
							+ "/" + userName);

					return "2";
				} else if (json.getIntValue("iResultCode") == 200) {
					return "1";
				}
			}
			String url = "https://api.bookapp.example/Member/Info/GetBriefUserInfo/"
					+ mApp.getCardId() + "/"
					+ mApp.getUserKey();

			// Returns raw JSON, possibly from HttpUtils' cache under the 600L argument;
			// onPostExecute tells it apart from the sentinels by exact string match.
			return HttpUtils.getHttp(getActivity(), url, 600L);

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(TAG, "BriefUserInfo == " + result);
			// Empty result gives the connection toast; "1", "0" and "2" are the sentinels from
			// doInBackground, and anything else is parsed as the server reply.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(getActivity(), R.string.check_intent);
			} else {
				// Sends the reader to login with the stored name as phoneNumber and sets
				// Common.isRegister, using request code 1.
				if (result.equals("1")) { // 用户注册成功，但邮箱没有激活
					ToastUtils.show(getActivity(),
							R.string.email_verified_please_login);
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("phoneNumber", userName);
					intent.putExtra("type", "1");
					Common.isRegister = true; // 未激活，跳转到邮箱，发现状态为0，则表明是用户注册帐号
					startActivityForResult(intent, 1);
				} else if (result.equals("0")) {
					ToastUtils.show(getActivity(), R.string.check_intent);
				} else if (result.equals("2")) { // 未激活，邮箱已发送，请激活
					ToastUtils.show(getActivity(), "邮件已发送到你的邮箱，请点击链接激活账号");
				} else {
					// Code 3007 returns silently, 200 fills the page, 3011 clears the credentials
					// and opens login, and any other code shows sResultMsgCN.
					JSONObject json = JSON.parseObject(result);
					if (json.getIntValue("iResultCode") == 3007) {
						return;
					} else if (json.getIntValue("iResultCode") == 200) {
						// Both follow-up requests start before the views are filled and run
						// independently of this method.
						new UserDepositTask().execute();
						new GetBookListTask().execute();
						JSONObject obj = json.getJSONObject("oResultContent");
						// The Face value is a relative path appended to the image host.
						String faceURL = "http://www.bookapp.example/"
								+ obj.getString("Face");
						// This local userName shadows the field inside this block; the field keeps
						// its value.
						String userName = obj.getString("UserName");
						String cardId = obj.getString("CardId");
						String mobilephone = obj.getString("Mobilephone");
						String longResidence = obj.getString("LongResidence");
						String level = obj.getString("Level");
						int borrowCount = obj.getIntValue("BorrowCount");
						int RenewBooks = obj.getIntValue("RenewBooks");
						int TotalNumberOfBooks = obj
								.getIntValue("TotalNumberOfBooks");
						// Stored in shared Common state for other screens to read.
						Common.borrowDay = obj.getIntValue("BorrowDays");

						// Saved under "head" even when empty; the avatar is loaded only when Face
						// is non-empty.
						loginSp.edit().putString("head", obj.getString("Face"))
								.commit();
						if (!TextUtils.isEmpty(obj.getString("Face"))) {
							ImageLoader.getInstance().displayImage(faceURL,
									flow_time_bulb_img);
						}
						// Falls back to the mobile number when the server has no name.
						if (TextUtils.isEmpty(userName)) {
							name_textview.setText(mobilephone);
						} else {
							name_textview.setText(userName);
						}
						card_number_textview.setText(cardId);
						// If a local city is set and differs from the server's LongResidence, the
						// local one is shown and saved back; the save task reruns this task on
						// success.
						if (!TextUtils.isEmpty(Common.cityName)) {
							if (Common.cityName.equals(longResidence)) {
								address_name_edittext.setText(longResidence);
							} else {
								address_name_edittext.setText(Common.cityName);
								String taskUrl = "https://api.bookapp.example/"
										+ "Area/SaveLongResidence/"
										+ mApp.getCardId()
										+ "/"
										+ mApp.getUserKey()
										+ "/"
										+ Common.areaId
										+ "/" + Common.cityName;
								new SaveLongResidenceTask(taskUrl).execute();
							}
						} else {
							address_name_edittext.setText(longResidence);
						}
						read_state_textview.setText(level);
						book_number_textview
								.setText(String.valueOf(borrowCount));
						my_renew_count.setText(String.valueOf(RenewBooks));
						like_book_count.setText(String
								.valueOf(TotalNumberOfBooks));
					} else if (json.getIntValue("iResultCode") == 3011) {
						ToastUtils.show(getActivity(), R.string.key_overdue);
						// Clears the credentials both in memory and in preferences, so isLogin
						// gives 0 afterwards.
						mApp.setCardId(null);
						mApp.setUserKey(null);
						loginSp.edit().putString("cardId", null)
								.putString("userKey", null).commit();
						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						intent.putExtra("phoneNumber", userName);
						intent.putExtra("type", "1");
						Common.isRegister = true;
						startActivityForResult(intent, 1);
					} else {
						ToastUtils.show(getActivity(),
								json.getString("sResultMsgCN"));
					}
				}
			}
		}
	}

	/**
	 * 获取已借阅数量
	 * 
	 */
	class GetBookListTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// Same card/key path pattern as the profile request, also fetched through the
			// HttpUtils cache.
			String url = "https://api.bookapp.example/"
					+ "BookReturn/List/BookReturnList/"
					+ mApp.getCardId() + "/"
					+ mApp.getUserKey();
			return HttpUtils.getHttp(getActivity(), url, 600L);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(TAG, "return book list result =" + result);
			mDialogUtils.dismiss();
			// An empty result or an unhandled code leaves the count unchanged; 200 shows the list
			// size and 404 shows "0".
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = JSONObject.parseObject(result);
				int iResultCode = json.getIntValue("iResultCode");
				if (iResultCode == 200) {
					List<MyRenewInfo> data = JSON.parseArray(
							json.getString("oResultContent"), MyRenewInfo.class);
					// A null or empty list shows "0"; three items shows "3".
					if (data == null || data.size() == 0) {
						my_return_count.setText("0");
					} else {
						my_return_count.setText(new StringBuilder().append(
								data.size()).toString());
					}
				} else if (iResultCode == 404) {
					my_return_count.setText("0");
				}
			}
		}
	}

	/**
	 * 获取账户余额
	 * 
	 */
	class UserDepositTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Fetched straight through HttpConnect, without the HttpUtils cache.
			return HttpConnect.doGet("https://api.bookapp.example/"
					+ "UserDeposit/AllDeposit/" + mApp.getCardId()
					+ "/" + mApp.getUserKey());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = JSON.parseObject(result);
				// Only a 200 reply updates the label; oResultContent is inserted as text between
				// the prefix and the currency suffix.
				if (json.getIntValue("iResultCode") == 200) {
					my_account_count.setText("账户余额："
							+ json.getString("oResultContent") + "元");
				}
			}
		}
	}

	/**
	 * With the 60000/1000 values from loadData, onTick fires about once a second, for example
	 * 45300 ms remaining shows "45秒"; onFinish restores the button text and makes it clickable
	 * again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			acount_icon.setText("再发验证邮件");
			acount_icon.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Set on every tick, so the button stays disabled for the whole countdown.
			acount_icon.setClickable(false);
			acount_icon.setText(millisUntilFinished / 1000 + "秒");

		}
	}

}
