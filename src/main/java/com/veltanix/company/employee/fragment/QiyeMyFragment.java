/*
 * Shows the employee's profile page inside its host activity. The layout views are bound once, and
 * on every resume the page is shown in one of two states depending on whether the app holds a user
 * key. With a key, a background task fetches the brief user info and fills in the name, card,
 * library, reading level and three counters. Without a key, the page shows an unverified account
 * whose resend button is locked by a 60-second countdown. Most clicks only show a toast until a
 * key exists. Expired keys and newly verified accounts both lead to the login screen, and a
 * returned result code of 1 rebinds the views.
 */
package com.veltanix.company.employee.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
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
import com.veltanix.company.employee.activity.EmployeeInformation;
import com.veltanix.company.employee.activity.EmployeeLogin;
import com.veltanix.company.employee.activity.QiyeFavoriteBook;
import com.veltanix.company.employee.activity.QiyeMainActivity;
import com.veltanix.company.employee.activity.QiyeRenew;
import com.veltanix.constants.Common;
import com.veltanix.http.HttpConnect;
import com.veltanix.http.HttpUtils;
import com.veltanix.reader.activity.my.BorrowingRecord;
import com.veltanix.reader.activity.my.EmailBox;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;

import org.taptwo.android.widget.CircularImage;

public class QiyeMyFragment extends Fragment implements View.OnClickListener {

	private TextView register_text;
	/**
	 * Public and static, so it is shared across every instance of this fragment. onDestroyView
	 * sets it to null, so any code outside the view's lifetime must check for null before using
	 * it.
	 */
	public static ImageView email_img;
	private TextView login_textview;
	private CircularImage flow_time_bulb_img;
	private RelativeLayout rel_text;
	private TextView name_textview;
	private TextView card_number_textview;
	private TextView address_name_edittext;
	private TextView habitual_residence_textview;
	private TextView read_state_textview;
	private Button arrow_right_button;
	private RelativeLayout right_login_rl;
	private RelativeLayout location_rl;
	private BaseApp mApp;
	private DialogUtils mDialogUtils;
	private LinearLayout lin_content;
	private TextView book_number_textview;
	private RelativeLayout my_borrow_list;
	private TableRow my_borrow_cart;
	private TableRow table_my_renew;
	private TableRow table_like_book;
	private TableRow table_my_account;
	private TextView my_renew_count;
	private TextView like_book_count;
	private Button acount_icon;
	private RelativeLayout rl_title_bar;
	private TextView title;
	private TextView my_renew;
	private TextView like_book;
	private RelativeLayout information_rel_bg;
	private ImageView flow_time_img;
	private Button arrow_right_buttons;
	private TableRow table_my_return_book;

	public final String TAG = "QiyeMyFragment";
	private SharedPreferences loginSp;

	private TextView line_divider_3;

	/**
	 * Created only in the unverified branch of loadData. That branch is also the only one that
	 * shows acount_icon, the sole caller of start().
	 */
	private TimeCount time;

	/**
	 * Read from the host activity's intent extras while unverified. It goes into the resend-mail
	 * request path and is passed on to the login screen.
	 */
	public String  userName;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment manager attaches the view itself, so attachToRoot must be false.
		View v = inflater.inflate(R.layout.my_layout, container, false);
		mApp = (BaseApp) getActivity().getApplication();
		findViews(v);
		return v;
	}

	/**
	 * Besides binding views, this creates the dialog helper, opens the "login" preferences and
	 * applies the enterprise colours. It runs again from onActivityResult, which re-registers
	 * every listener on the same view.
	 */
	private void findViews(View v) {
		mDialogUtils = new DialogUtils(getActivity());
		loginSp = BaseApp.getInstance().getSharedPreferences("login",
				Context.MODE_PRIVATE);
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
		habitual_residence_textview = (TextView) v
				.findViewById(R.id.habitual_residence_textview);
		read_state_textview = (TextView) v
				.findViewById(R.id.read_state_textview);
		arrow_right_button = (Button) v.findViewById(R.id.arrow_right_button);
		arrow_right_buttons = (Button) v.findViewById(R.id.arrow_right_buttons);
		right_login_rl = (RelativeLayout) v.findViewById(R.id.right_login_rl);
		location_rl = (RelativeLayout) v.findViewById(R.id.location_rl);
		lin_content = (LinearLayout) v.findViewById(R.id.lin_content);
		book_number_textview = (TextView) v
				.findViewById(R.id.book_number_textview);
		my_borrow_list = (RelativeLayout) v.findViewById(R.id.my_borrow_list);
		my_borrow_cart = (TableRow) v.findViewById(R.id.my_borrow_cart);
		table_my_renew = (TableRow) v.findViewById(R.id.table_my_renew);
		table_like_book = (TableRow) v.findViewById(R.id.table_like_book);
		table_my_account = (TableRow) v.findViewById(R.id.table_my_account);
		my_renew_count = (TextView) v.findViewById(R.id.my_renew_count);
		like_book_count = (TextView) v.findViewById(R.id.like_book_count);
		acount_icon = (Button) v.findViewById(R.id.acount_icon);
		my_renew = (TextView) v.findViewById(R.id.my_renew);
		like_book = (TextView) v.findViewById(R.id.like_book);
		
		rl_title_bar = (RelativeLayout) v.findViewById(R.id.rl_title_bar);
		title = (TextView) v.findViewById(R.id.title);
		line_divider_3 = (TextView) v.findViewById(R.id.line_divider_3);
		information_rel_bg = (RelativeLayout) v.findViewById(R.id.information_rel_bg);
		flow_time_img = (ImageView) v.findViewById(R.id.flow_time_img);
		table_my_return_book = (TableRow) v.findViewById(R.id.table_my_return_book);
		
		// These backgrounds and colours override the shared layout's defaults, giving this screen
		// its own colour scheme.
		lin_content.setBackgroundResource(R.color.qiye_my_bg_1);
		information_rel_bg.setBackgroundResource(R.color.qiye_my_bg);
		rl_title_bar.setBackgroundResource(R.color.qiye_title_bg);
		email_img.setBackgroundResource(R.drawable.employee_mail_read);
		title.setTextColor(Color.WHITE);
		
		habitual_residence_textview.setText("所在馆："); 
		acount_icon.setBackgroundResource(R.drawable.employee_login_selsect);
		book_number_textview.setTextColor(Color.WHITE);
		

		acount_icon.setOnClickListener(this);
		table_my_renew.setOnClickListener(this);
		address_name_edittext.setOnClickListener(this);
		rel_text.setOnClickListener(this);
		lin_content.setOnClickListener(this);
		table_like_book.setOnClickListener(this);
		email_img.setOnClickListener(this);
		arrow_right_buttons.setOnClickListener(this);
		flow_time_bulb_img.setOnClickListener(this);

	}

	/**
	 * Runs on every onResume, so the page state is worked out again after returning from login or
	 * profile screens. Rows this screen never uses are hidden first, and then exactly one of the
	 * two branches below sets the remaining visibility.
	 */
	private void loadData() {
		table_my_account.setVisibility(View.GONE);
		my_borrow_cart.setVisibility(View.GONE);

		register_text.setVisibility(View.GONE);
		my_borrow_list.setVisibility(View.GONE);
		login_textview.setVisibility(View.GONE);
		right_login_rl.setVisibility(View.GONE);
		line_divider_3.setVisibility(View.GONE);
		table_my_return_book.setVisibility(View.GONE);
		if (isLogin() == 2) {
			location_rl.setVisibility(View.GONE);
			email_img.setVisibility(View.VISIBLE);
			flow_time_bulb_img.setVisibility(View.VISIBLE);
			rel_text.setVisibility(View.VISIBLE);
			acount_icon.setVisibility(View.GONE);
			read_state_textview.setVisibility(View.VISIBLE);
			my_renew.setTextColor(getResources().getColor(R.color.black_text));
			like_book.setTextColor(getResources().getColor(R.color.black_text));
			// Each resume while logged in triggers a fresh network fetch, so the counters reflect
			// the server after any child screen closes.
			new GetBriefUserInfoTask().execute();
			// A non-zero count swaps in the unread icon. A count of zero leaves whatever drawable
			// the icon already has, which is the read icon set in findViews.
			if (QiyeMainActivity.emailCount != 0) {
				email_img.setBackgroundResource(R.drawable.employee_mail_unread);
			}

		} else if (isLogin() == 1) {
			// Not yet verified: allow resending the verification mail once per minute
			time = new TimeCount(60000, 1000);
			Bundle bundle = getActivity().getIntent().getExtras();
			// Guards against an activity started without extras. The getString calls then return
			// null, and the text views show nothing.
			if (bundle == null) bundle = new Bundle();
			userName = bundle.getString("UserName");
			bundle.getString("Mailbox");
			acount_icon.setVisibility(View.VISIBLE);
			read_state_textview.setVisibility(View.GONE);
			location_rl.setVisibility(View.GONE);
			email_img.setVisibility(View.VISIBLE);
			flow_time_bulb_img.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the arrow's space, so the header layout does not
			// shift.
			arrow_right_buttons.setVisibility(View.INVISIBLE);
			name_textview.setText(userName);
			card_number_textview.setText(mApp.getCardId());
			address_name_edittext.setText(bundle.getString("libName"));
		}
	}

	/** Returns 2 when a user key is present (logged in), otherwise 1. */
	public int isLogin() {
		if (mApp.getUserKey() == null || mApp.getUserKey().equals("")) {
			return 1;
		} else {
			return 2;
		}
	}

	public void loginState() {
		if (isLogin() == 1) {
			ToastUtils.show(getActivity(), "请验证邮箱");
			return;
		}
	}

	/**
	 * A single field reused by every click case; each case overwrites it before starting an
	 * activity.
	 */
	Intent intent;

	@Override
	public void onClick(View v) {
		// Every case except acount_icon repeats the same key check and returns before navigating.
		// acount_icon skips the check because it is only visible in the unverified state.
		switch (v.getId()) {
		case R.id.email_img:
			if (isLogin() == 1) {

				ToastUtils.show(getActivity(), "请验证邮箱");

				return;
			}
			intent = new Intent(getActivity(), EmailBox.class);
			intent.putExtra("tag", 2);
			startActivity(intent);
			break;
		case R.id.flow_time_bulb_img:
			if (isLogin() == 1) {

				ToastUtils.show(getActivity(), "请验证邮箱");

				return;
			}
			intent = new Intent(getActivity(),
					EmployeeInformation.class);
			// Request code 0 has no special meaning here, because onActivityResult switches on the
			// result code only.
			startActivityForResult(intent, 0);
			break;
		case R.id.rel_text:
			if (isLogin() == 1) {

				ToastUtils.show(getActivity(), "请验证邮箱");

				return;
			}
			intent = new Intent(getActivity(),EmployeeInformation.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.address_name_edittext:
			if (isLogin() == 1) {

				ToastUtils.show(getActivity(), "请验证邮箱");

				return;
			}
			intent = new Intent(getActivity(),EmployeeInformation.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.acount_icon:
			// Starts the 60-second lock on the button, then runs the task. With no key present,
			// the task takes its verification branch.
			time.start();
		
			new GetBriefUserInfoTask().execute();
			break;
		case R.id.arrow_right_buttons:
			if (isLogin() == 1) {

				ToastUtils.show(getActivity(), "请验证邮箱");

				return;
			}
			intent = new Intent(getActivity(),EmployeeInformation.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.lin_content:
			if (isLogin() == 1) {

				ToastUtils.show(getActivity(), "请验证邮箱");

				return;
			}
			intent = new Intent(getActivity(),BorrowingRecord.class);
			// The extra "type" = 2 is passed to the borrowing record screen.
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		case R.id.table_my_renew:
			if (isLogin() == 1) {

				ToastUtils.show(getActivity(), "请验证邮箱");

				return;
			}
			intent = new Intent(getActivity(),QiyeRenew.class);
			startActivity(intent);
			break;
		case R.id.table_like_book:
			if (isLogin() == 1) {

				ToastUtils.show(getActivity(), "请验证邮箱");

				return;
			}
			intent = new Intent(getActivity(),QiyeFavoriteBook.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
		// When a started activity returns result code 1, the views are rebound. Android delivers
		// this callback before onResume, so loadData then redraws the page in its new state.
		switch (resultCode) {
		case 1:
			View v = getView();
			findViews(v);
			break;
		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		loadData();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the static reference so the destroyed view is not kept alive by the class.
		email_img = null;
	}

	/**
	 * doInBackground either returns one of the markers "0", "1" or "2", or returns the raw JSON
	 * response. onPostExecute handles the markers before it tries any JSON parsing.
	 */
	class GetBriefUserInfoTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Without a user key, checks the verification state: "0" on failure,
		 * "2" after resending the verification mail, "1" when already verified.
		 * Otherwise returns the raw user info response.
		 */
		@Override
		protected String doInBackground(Void... params) {

			// The key is read again here, at background time, rather than passed in from the
			// caller.
			if (mApp.getUserKey() == null || mApp.getUserKey().equals("")) {

				String url = "https://api.reader-service.example/Member/Info/GetBriefUserInfo/"
						+ mApp.getCardId() + "/" + 0;
				String s = HttpConnect.doGet(url);
				// An empty or missing response becomes "0", which onPostExecute shows as a failure
				// toast.
				if (TextUtils.isEmpty(s)) {
					return "0";
				}
				JSONObject jsonObject = JSON.parseObject(s);
				// Code 3007 triggers a resend of the verification mail built from the card id and
				// userName. The resend's response is ignored, and "2" is returned either way.
				if (jsonObject.getIntValue("iResultCode") == 3007) {
					String strUrl = "https://api.reader-service.example/Register/Mail/SendVerifyEmail/"
							+ mApp.getCardId() + "/" + userName;
					HttpConnect.doGet(strUrl);
					return "2";
				} else if (jsonObject.getIntValue("iResultCode") == 200) {
					// Any code other than 3007 or 200 falls through to the request below. That
					// request's path then carries the null or empty key.
					return "1";
				}
			}
			String url = "https://api.reader-service.example/Member/Info/GetBriefUserInfo/"
					+ mApp.getCardId() + "/" + mApp.getUserKey();
			// The raw response string is returned unchanged and parsed in onPostExecute.
			String result = HttpUtils.getHttp(getActivity(), url, 100);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(TAG, "person information = " + result);
			// The fragment may have been detached while the request ran. Without an activity,
			// toasts and intents have no context, so the result is dropped.
			if (getActivity() == null) {
				return;
			}

			// "1" means the mailbox is verified. Login is opened with type "2" and request code 1,
			// so returning with result 1 rebinds this page.
			if (result.equals("1")) {
				ToastUtils.show(getActivity(), "邮箱已通过验证，请登录");
				Intent intent = new Intent(getActivity(), EmployeeLogin.class);
				intent.putExtra("UserName", userName);
				intent.putExtra("type", "2");
				Common.isRegister = true;
				startActivityForResult(intent, 1);
				return;
			} else if (result.equals("0") || TextUtils.isEmpty(result)) {
				ToastUtils.show(getActivity(), "获取个人信息失败，请重试");
				return;
			} else if (result.equals("2")) {
				ToastUtils.show(getActivity(), "邮件已发送到你的邮箱，请点击链接激活账号");
				return;
			}
			// Parsing happens only after all three markers are ruled out, so only real server
			// responses reach this point.
			JSONObject jsonObject = JSON.parseObject(result);
			if (jsonObject.getIntValue("iResultCode") == 3007) {
				return;
			} else if (jsonObject.getIntValue("iResultCode") == 200) {
				JSONObject object = jsonObject.getJSONObject("oResultContent");
				// The server gives a relative path; the host prefix is added only for display. The
				// preference below stores the relative value.
				String Face = "http://www.reader-service.example/"
						+ object.getString("Face");
				String Usrname = object.getString("UserName");
				String mobilephone = object.getString("Mobilephone");
				String cardId = object.getString("CardId");
				String LibraryName = object.getString("LibraryName");
				String LevelStr = object.getString("Level");
				int BorrowCount = object.getIntValue("BorrowCount");
				int RenewBooks = object.getIntValue("RenewBooks");
				int TotalNumberOfBooks = object.getIntValue("TotalNumberOfBooks");
				int BorrowDays = object.getIntValue("BorrowDays");
				loginSp.edit().putString("employeeHead", object.getString("Face")).commit();

				// The image loader runs only when a face path exists, so an empty path keeps the
				// layout's default picture.
				if (!TextUtils.isEmpty(object.getString("Face"))) {
					ImageLoader.getInstance().displayImage(Face,
							flow_time_bulb_img);

				}
				// Falls back to the mobile number when the user name is empty. For example, a null
				// UserName with Mobilephone "13800000000" shows the number.
				if (TextUtils.isEmpty(Usrname)) {
					name_textview.setText(mobilephone);
				} else {
					name_textview.setText(Usrname);
				}
				card_number_textview.setText(cardId);
				address_name_edittext.setText(LibraryName);
				// For example, Level "A" with BorrowDays 30 produces "阅读尺码：A 30天".
				read_state_textview.setText("阅读尺码：" + LevelStr + " "
						+ BorrowDays + "天");
				// getIntValue gives 0 for a missing field, so absent counters show "0" rather than
				// failing.
				book_number_textview.setText(String.valueOf(BorrowCount));
				my_renew_count.setText(String.valueOf(RenewBooks));
				like_book_count.setText(String.valueOf(TotalNumberOfBooks));

			} else if (jsonObject.getIntValue("iResultCode") == 3011) {
				// User key expired: clear the stored login and ask to log in again
				ToastUtils.show(getActivity(), "用户密钥已过期，请重新登录");
				// The login is cleared both in memory and in preferences, where putString with
				// null removes the entry. After this, isLogin returns 1 until the user logs in
				// again.
				mApp.setCardId(null);
				mApp.setUserKey(null);
				mApp.setEmployeeLibId(null);
				loginSp.edit().putString("cardId", null).putString("userKey", null).putString("employeeLibId", null).commit();
				// Sets the global flag before launching login with type "1". That type separates
				// this case from the verified-mail path, which uses "2".
				Common.qiyeLoginFlag = true;
				Intent intent = new Intent(getActivity(), EmployeeLogin.class);
				intent.putExtra("type", "1");
				Common.isRegister = true;
				startActivityForResult(intent, 1);
			}
		}
	}

	
	/**
	 * Locks the resend button while it counts down and shows the remaining whole seconds. With
	 * 60000 ms and a 1000 ms interval, a tick at 59987 ms left shows "59秒", because integer
	 * division drops the remainder.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// At the end, the button gets its resend label back and becomes clickable. Only then
			// can the user send another verification mail.
			acount_icon.setText("再发验证邮件");
			acount_icon.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The button is disabled again on every tick. This is because start() is called from
			// the click, and the button stays locked until the countdown finishes.
			acount_icon.setClickable(false);
			acount_icon.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
