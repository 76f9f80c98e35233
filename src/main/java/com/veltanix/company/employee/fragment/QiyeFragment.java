/*
 * Shows an enterprise library's home page. During view setup it sends one background request for
 * the app's employee library id, and the reply fills in the name, showcase count, opening hours,
 * phone and book count, and decides how the showcase pictures appear. With no pictures a built-in
 * image stays, one picture goes into the header image, and two or more become ImageViews in a
 * ViewPager whose adapter reports Integer.MAX_VALUE pages and maps each position to a view by
 * modulo. A timer that runs between onResume and onPause posts the index held in select to a
 * main-thread Handler, while onPageSelected moves select to follow swipes; both lock on the pager.
 */
package com.veltanix.company.employee.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.BaseApp;
import com.veltanix.company.employee.activity.QiyeLibraryWindow;
import com.veltanix.company.employee.activity.QiyeRecBook;
import com.veltanix.company.manager.activity.CompanyLibraryBooksActivity;
import com.veltanix.entity.ShowCaseInfo;
import com.veltanix.http.HttpUtils;
import com.veltanix.logic.ReaderAndEmployeeLogic;
import com.veltanix.reader.activity.side.LibActivity;
import com.veltanix.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 企业图书馆首页
public class QiyeFragment extends Fragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	/**
	 * Log tag used by the request result, the phone dialog and the single-picture branch.
	 */
	String TAG = "QiyeFragment";

	/** 企业名称 */
	private TextView qiye_title;
	/** 橱窗张数 */
	private TextView qiye_pic_num;
	/** 开放时间 */
	private TextView open_time;
	/** 电话 */
	private TextView consulting_tel;
	/** 企业图书馆馆藏图书 */
	private TextView qiye_collect_book;
	/** 企业logo */
	private ImageView qiye_logo;
	/** 首图 */
	private ImageView qiye_bg_img;
	/** 开放时间框 */
	private RelativeLayout open_time_rl;
	/** 电话框 */
	private RelativeLayout consulting_tel_rl;
	/** 馆藏图书框 */
	private RelativeLayout qiye_collect_book_rl;
	/** 企业活动框 */
	private RelativeLayout qiye_activity_rl;
	/** 书籍推荐框 */
	private RelativeLayout qiye_recommend_rl;
	/** 轮播图 */
	private ViewPager viewPager;

	/**
	 * Application object, cast in onActivityCreated; it supplies the employee library id for the
	 * request, the row taps and the carousel taps.
	 */
	private BaseApp mApp;

	/** 电话 */
	private String phone;
	/** 企业名称 */
	private String inLibraryName;
	/** 图书数 */
	private String bookAmount;
	/** 企业logo */
	private String logo;
	/** 橱窗图数 */
	private int showCaseCount;
	/** 开放时间 */
	private String openTime;
	/** 闭馆时间 */
	private String closeTime;

	// 广告图片数组
	private ImageView[] mImageViews;
	/**
	 * Stays null until getImage builds the carousel, and ScrollTask skips every tick while it is
	 * null, so with fewer than two pictures nothing scrolls.
	 */
	private Handler handler;
	/**
	 * Reused slot for the latest scroll message; it is written only inside ScrollTask's lock on
	 * the pager.
	 */
	private Message ms; // 消息对象

	/**
	 * A new executor is created on each onResume and shut down in onPause, so no timer runs while
	 * the fragment is paused.
	 */
	private ScheduledExecutorService sechExecutorService;
	/**
	 * This is the page the next timer tick will show. onPageSelected overwrites it with the page
	 * after the pager's current item, so auto-scroll carries on from wherever the user swiped.
	 */
	private int select = 800; // 轮播的图片坐标

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.qiye_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mApp = (BaseApp) getActivity().getApplicationContext();
		// findViews reads getView(), so it can only run after onCreateView has returned the
		// inflated layout.
		findViews();
	}

	private void findViews() {
		View view = getView();
		qiye_title = (TextView) view.findViewById(R.id.qiye_title);
		qiye_pic_num = (TextView) view.findViewById(R.id.qiye_pic_num);
		open_time = (TextView) view.findViewById(R.id.open_time);
		consulting_tel = (TextView) view.findViewById(R.id.consulting_tel);
		qiye_collect_book = (TextView) view.findViewById(R.id.qiye_collect_book);

		qiye_logo = (ImageView) view.findViewById(R.id.qiye_logo);
		qiye_bg_img = (ImageView) view.findViewById(R.id.qiye_bg_img);

		open_time_rl = (RelativeLayout) view.findViewById(R.id.open_time_rl);
		consulting_tel_rl = (RelativeLayout) view
				.findViewById(R.id.consulting_tel_rl);
		qiye_collect_book_rl = (RelativeLayout) view
				.findViewById(R.id.qiye_collect_book_rl);
		qiye_collect_book_rl = (RelativeLayout) view
				.findViewById(R.id.qiye_collect_book_rl);
		qiye_activity_rl = (RelativeLayout) view
				.findViewById(R.id.qiye_activity_rl);
		qiye_recommend_rl = (RelativeLayout) view
				.findViewById(R.id.qiye_recommend_rl);

		viewPager = (ViewPager) view.findViewById(R.id.qiye_viewPager);

		// The built-in showcase picture stays visible and the pager stays hidden until the reply
		// says there are at least two pictures.
		qiye_bg_img.setVisibility(View.VISIBLE);
		viewPager.setVisibility(View.INVISIBLE);
		qiye_bg_img.setImageResource(R.drawable.workbenchcompany_librarywindow);

		open_time_rl.setOnClickListener(this);
		consulting_tel_rl.setOnClickListener(this);
		qiye_collect_book_rl.setOnClickListener(this);
		qiye_activity_rl.setOnClickListener(this);
		qiye_recommend_rl.setOnClickListener(this);
		qiye_bg_img.setOnClickListener(this);

		// The request runs in the background; any reply, empty or not, is handled in onPostExecute
		// on the main thread.
		new GetDatasTask("https://api.library-app.example/QiYe/QiYeInLibrary/IndexPage/")
				.execute(ReaderAndEmployeeLogic.getQiyeMainDatas(mApp
						.getEmployeeLibId()));

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// This row is registered as clickable in findViews, but a tap on it does nothing.
		case R.id.open_time_rl:
			break;
		case R.id.consulting_tel_rl:
			// phone is still null if the reply has not arrived yet or failed; the dialog's call
			// button then does nothing.
			showPhoneDialog(phone);
			break;
		case R.id.qiye_collect_book_rl:
			intent = new Intent(getActivity(), CompanyLibraryBooksActivity.class);
			intent.putExtra("tag", 2);
			intent.putExtra("libraryName", inLibraryName);
			// The library id is boxed into an Integer extra here, while the activity and showcase
			// screens receive it in the type getEmployeeLibId returns.
			intent.putExtra("libraryId", Integer.valueOf(mApp.getEmployeeLibId()));
			startActivity(intent);
			break;
		case R.id.qiye_activity_rl:
			intent = new Intent(getActivity(), LibActivity.class);
			intent.putExtra("libName", inLibraryName);
			intent.putExtra("libId", mApp.getEmployeeLibId());
			intent.putExtra("flag", 2);
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		case R.id.qiye_recommend_rl:
			intent = new Intent(getActivity(), QiyeRecBook.class);
			startActivity(intent);
			break;
		case R.id.qiye_bg_img:
			intent = new Intent(getActivity(), QiyeLibraryWindow.class);
			intent.putExtra("libId", mApp.getEmployeeLibId()); 
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void showPhoneDialog(final String phone) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle("提示");
		alert.setMessage("拨打电话：" + phone);

		alert.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (phone == null) {
					return;
				}
				// Every non-digit is removed before dialing, so "010-1234 5678" becomes
				// "01012345678".
				String regEx = "[^0-9]"; // 只保留数字，去除所有非数字字符

				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(phone);

				Log.i(TAG, "phone = " + m.replaceAll("").trim());
				// ACTION_CALL places the call directly instead of opening the dialer, which needs
				// the CALL_PHONE permission.
				Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ m.replaceAll("").trim()));
				startActivity(it);
			}
		});
		alert.setNegativeButton("取消", null);
		alert.show();
	}

	/**
	 * 获取数据
	 */
	class GetDatasTask extends AsyncTask<HashMap<String, String>, Void, String> {

		private String url;

		public GetDatasTask(String url) {
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			// Only the first parameter map is sent; the method returns the response body as a
			// string, and an empty result is reported in onPostExecute as a network failure.
			return HttpUtils.request(url, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "GetDatasTask = " + result);
			super.onPostExecute(result);
			// The reply can come after the fragment has been detached; without this check the
			// toast and view updates would run with no activity.
			if (getActivity() == null) {
				return;
			}
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(getActivity(), "获取数据失败，请检查网络");
			} else {
				JSONObject json = JSON.parseObject(result);
				// Only code 200 fills the page; any other code shows the server's Chinese message
				// and leaves the views as they were.
				int State = json.getIntValue("iResultCode");
				if (State == 200) {
					JSONObject obj = json.getJSONObject("oResultContent");
					inLibraryName = obj.getString("InLibraryName");
					phone = obj.getString("Phone");
					bookAmount = obj.getString("BookAmount");
					logo = obj.getString("Logo");
					showCaseCount = obj.getIntValue("ShowCaseCount");
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
					// OpenTime and CloseTime must be numeric strings of seconds; they are turned
					// into milliseconds and formatted in the device time zone, so "3600" gives
					// 3,600,000 ms, which is "01:00:00" in UTC.
					openTime = sdf.format(new Date(Long.valueOf(obj
							.getString("OpenTime")) * 1000));
					closeTime = sdf.format(new Date(Long.valueOf(obj
							.getString("CloseTime")) * 1000));

					qiye_title.setText(inLibraryName);
					qiye_pic_num.setText(showCaseCount + "张");
					open_time.setText("借阅开放时间：\n" + openTime + "—" + closeTime);
					consulting_tel.setText("咨询电话\n" + phone);
					qiye_collect_book.setText(bookAmount + "册馆藏书");

					// The empty list is replaced at once by the parsed ShowCaseUrl array; its size
					// selects the built-in image (0), the header image (1) or the carousel (2 or
					// more).
					List<ShowCaseInfo> url = new ArrayList<ShowCaseInfo>();
					url = JSON.parseArray(obj.getString("ShowCaseUrl"),
							ShowCaseInfo.class);
					if (url.size() == 0) {
						qiye_bg_img.setVisibility(View.VISIBLE);
						viewPager.setVisibility(View.INVISIBLE);
						qiye_bg_img
								.setImageResource(R.drawable.workbenchcompany_librarywindow);
					} else {
						if (url.size() == 1) {
							qiye_bg_img.setVisibility(View.VISIBLE);
							viewPager.setVisibility(View.INVISIBLE);
							Log.i(TAG, "hehe = " + "http://www.library-app.example"
									+ url.get(0).getUrl());
							ImageLoader.getInstance().displayImage(
									"http://www.library-app.example" + url.get(0).getUrl(),
									qiye_bg_img);
						} else {
							getImage(url);
						}
					}

					// The logo path is relative, so it is joined to the same host prefix as the
					// showcase pictures.
					ImageLoader.getInstance().displayImage(
							"http://www.library-app.example" + logo, qiye_logo);
				} else {
					ToastUtils.show(getActivity(), json.getString("sResultMsgCN"));
				}
			}
		}

	}

	/**
	 * Builds one ImageView per picture, installs the pager and adapter, and creates the Handler
	 * last; ScrollTask only starts moving pages after that assignment.
	 */
	private void getImage(List<ShowCaseInfo> advertisementList) {
		// 待滚动图片集合
		if (advertisementList.size() == 2) {
			// Two images are repeated once so the pages on either side of a page are separate views.
			advertisementList.addAll(new ArrayList<ShowCaseInfo>(advertisementList));
		}
		// The array length is the modulo base for the adapter and the scale of the start page.
		mImageViews = new ImageView[advertisementList.size()];

		for (int i = 0; i < mImageViews.length; i++) {
			String path = advertisementList.get(i).getUrl();
			final String url = "http://www.library-app.example" + path;

			ImageView imageView = new ImageView(getActivity());
			mImageViews[i] = imageView;
			// 代表唯一的一个url地址，方便替换
			imageView.setTag(url);
			ImageLoader.getInstance().displayImage(url, imageView);

			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// 方便计算，将index存储到view里面
			imageView.setTag(R.string.tag1, i);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							QiyeLibraryWindow.class);
					intent.putExtra("libId", mApp.getEmployeeLibId());
					startActivity(intent);
				}
			});
		}

		qiye_bg_img.setVisibility(View.INVISIBLE);
		viewPager.setVisibility(View.VISIBLE);
		viewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
		// 设置一个监听器，当ViewPager中的页面改变时调用
		viewPager.setOnPageChangeListener(this);

		// With 3 pictures the pager starts at page 300, which is view 0, so there are hundreds of
		// pages to swipe through in either direction.
		viewPager.setCurrentItem(mImageViews.length * 100);// 初始定位到靠中间的页，便于左右循环滑动

		// Created on the main thread, so handleMessage changes the page there even though the
		// message comes from the timer thread.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				viewPager.setCurrentItem(msg.arg1);// 切换到消息中指定的页

			};
		};

	}

	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Integer.MAX_VALUE pages make the carousel look endless; the real number of views is
			// mImageViews.length.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself, so a page's key object and its view
			// are the same.
			return view == object;
		}

		/**
		 * Views are never removed here; instantiateItem detaches a view before adding it again, so
		 * each ImageView has at most one parent.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		/**
		 * 初始化当前条目 position指这里的索引，是当前条目的索引
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).removeView(mImageViews[position % mImageViews.length]);
			((ViewPager) container).addView(
					mImageViews[position % mImageViews.length], 0);

			// Position 301 with 3 views gives index 1; the same few ImageViews are reused for
			// every page.
			return mImageViews[position % mImageViews.length];
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		synchronized (viewPager) {
			// Sets the next tick's target to the page after the one now shown; for example, a
			// swipe to page 305 makes the next tick go to 306.
			select = viewPager.getCurrentItem() + 1;
		}
	}

	/**
	 * 当Activity不可见的时候停止切换
	 */
	@Override
	public void onDestroy() {
		// 实现ViewPager自动滚动时，一旦ViewPager销毁，就将定时器对象关闭
		sechExecutorService.shutdown();
		// shutdown on an executor already stopped in onPause has no further effect.
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 启动定时器对象，通过 Executors 的 newSingleThreadScheduledExecutor 方法创建
		sechExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 调用定时器对象的 scheduleAtFixedRate 方法来定义任务
		sechExecutorService.scheduleAtFixedRate(new ScrollTask(), 2, 3,
				TimeUnit.SECONDS);
	}

	/**
	 * 当Activity不可见的时候停止切换
	 */
	@Override
	public void onPause() {
		// 实现ViewPager自动滚动时，一旦ViewPager销毁，就将定时器对象关闭
		sechExecutorService.shutdown();
		// Stopping here halts the scroll ticks while the fragment is not in the foreground;
		// onResume creates a new executor.
		super.onPause();
	}

	/**
	 * Runs on the executor thread, first 2 seconds after onResume and then every 3 seconds; it
	 * only sends a message, because the pager must be changed on the main thread.
	 */
	private class ScrollTask implements Runnable {
		public void run() {
			// Locks on the same pager as onPageSelected, so reading, sending and incrementing
			// select cannot interleave with a swipe overwriting it.
			synchronized (viewPager) {
				// 轮播图尚未加载时跳过本次切换
				if (handler == null) {
					return;
				}
				ms = handler.obtainMessage();
				ms.arg1 = select;
				handler.sendMessage(ms); // 通过Handler切换图片
				// The next tick moves one page further; select starts at 800 until a page
				// selection resets it.
				select++;
			}
		}
	}
}
