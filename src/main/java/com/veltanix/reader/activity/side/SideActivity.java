/*
 * Fragment for a local home screen: a looping, auto-scrolling ad banner above short grids of
 * books, libraries and activities for the current area. One JSON payload feeds everything. It
 * comes from the host intent's "sideData" extra, the "sideDatas" preference cache or
 * GetAllDataTask, and setDatas parses it into the lists and rebuilds the banner through getImage.
 * Location results arrive as "SideActvity" broadcasts; the receiver starts GetAreaIdTask, which
 * stores the area id and chains into GetAllDataTask. A single-thread scheduled executor runs
 * ScrollTask, which posts page indexes through handler to the UI thread; onPageSelected and
 * ScrollTask share the select counter under a lock on viewPager.
 */
package com.veltanix.reader.activity.side;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.BaseApp;
import com.veltanix.constants.Common;
import com.veltanix.entity.BookInfo;
import com.veltanix.entity.InLibInfo;
import com.veltanix.entity.SideADInfo;
import com.veltanix.entity.SideActivityInfo;
import com.veltanix.http.HttpConnect;
import com.veltanix.http.HttpUtils;
import com.veltanix.reader.activity.AllWebView;
import com.veltanix.reader.activity.my.LoginActivity;
import com.veltanix.reader.adapter.SideActivityAdapter;
import com.veltanix.reader.adapter.SideBookAdapter;
import com.veltanix.reader.adapter.SideLibAdapter;
import com.veltanix.utils.BaiDuLocationUtils;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 侧边首页界面
 */
@SuppressLint("NewApi")
public class SideActivity extends Fragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	/**
	 * Root inflated in onCreateView; findViews binds every widget field against it.
	 */
	private View view;

	private Button search_btn;

	/**
	 * Shared by the click handlers; each handler builds a fresh Intent here before starting an
	 * activity, so nothing carries over between clicks.
	 */
	Intent intent;

	private ViewPager viewPager; // android-support-v4中的滑动组件

	/**
	 * One banner view per ad, rebuilt by getImage; MyAdapter maps its endless page positions onto
	 * this array by modulo.
	 */
	private ImageView[] mImageViews;

	/**
	 * Dot indicators, one per ad; dot i is highlighted when the selected page position modulo the
	 * ad count equals i.
	 */
	private ImageView[] tips;

	private ViewGroup group;

	/**
	 * Created at the end of getImage, so it stays null until the first payload is shown;
	 * ScrollTask skips its tick while it is null.
	 */
	private Handler handler;

	/**
	 * A shut-down executor cannot be restarted, so onResume and result code 1 in onActivityResult
	 * each create a new one.
	 */
	private ScheduledExecutorService sechExecutorService;

	private GridView bookList, libList, activityList;

	private TextView side_pop_book_more, side_pop_lib_more,
			side_ongoing_activity_more;

	private TextView position_text, not_connected;

	private TextView side_location_text;

	private SideBookAdapter bookAdapter;

	private SideLibAdapter libAdapter;

	private SideActivityAdapter activityAdapter;

	private BookInfo sbInfo;

	private InLibInfo slInfo;

	private SideActivityInfo saInfo;

	private RelativeLayout positon_flush_rl;

	/**
	 * Request code used when starting both login and city selection from this fragment.
	 */
	public static final int RESULT = 1;

	/**
	 * Message last obtained by ScrollTask; written only on the executor thread.
	 */
	private Message ms;

	public static final String TAG = "SideActivity";

	/**
	 * These four lists are the same instances handed to the adapters, so a grid click position
	 * indexes directly into them.
	 */
	List<SideADInfo> sideADInfo = new ArrayList<SideADInfo>();

	List<BookInfo> sideBookInfo = new ArrayList<BookInfo>();

	List<InLibInfo> sideLibInfo = new ArrayList<InLibInfo>();

	List<SideActivityInfo> sideActivityInfo = new ArrayList<SideActivityInfo>();

	public LocationClient mLocationClient = null;

	private SideBroadcastReceiver broadcase;

	private BaiDuLocationUtils location;

	private DialogUtils mDialogUtils;

	/**
	 * Rebuilt before each GetAllDataTask; "UserPosition" is added only when BaseApp.isLocation is
	 * set.
	 */
	HashMap<String, String> params;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		view = inflater.inflate(R.layout.side_layout, container, false);

		findViews(view);

		return view;
	}

	/**
	 * @Description: 获取控件
	 * @param view
	 */

	private void findViews(View view) {
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		group = (ViewGroup) view.findViewById(R.id.viewGroup);

		bookList = (GridView) view.findViewById(R.id.book_list);
		libList = (GridView) view.findViewById(R.id.lib_list);
		activityList = (GridView) view.findViewById(R.id.activity_list);

		// A transparent selector hides the default highlight on pressed grid cells.
		bookList.setSelector(new ColorDrawable(0));
		libList.setSelector(new ColorDrawable(0));
		activityList.setSelector(new ColorDrawable(0));

		search_btn = (Button) view.findViewById(R.id.search_btn);
		position_text = (TextView) view.findViewById(R.id.position_text);
		positon_flush_rl = (RelativeLayout) view
				.findViewById(R.id.positon_flush_rl);

		side_pop_book_more = (TextView) view
				.findViewById(R.id.side_pop_book_more);
		side_pop_lib_more = (TextView) view.findViewById(R.id.side_pop_lib_more);
		side_ongoing_activity_more = (TextView) view
				.findViewById(R.id.side_ongoing_activity_more);

		side_location_text = (TextView) view
				.findViewById(R.id.side_location_text);

		not_connected = (TextView) view.findViewById(R.id.not_connected);

		// Shows the city and address already held in Common before any location or network result
		// arrives.
		side_location_text.setText(Common.cityName);
		position_text.setText(Common.adressName);

		search_btn.setOnClickListener(this);

		side_ongoing_activity_more.setOnClickListener(this);
		side_pop_book_more.setOnClickListener(this);
		side_pop_lib_more.setOnClickListener(this);
		side_location_text.setOnClickListener(this);

		positon_flush_rl.setOnClickListener(this);

		bookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the clicked position in the same list the adapter displays.
				sbInfo = sideBookInfo.get(arg2);
				intent = new Intent(getActivity(), BookDetail.class);
				intent.putExtra("bookId", sbInfo.getBookId());
				startActivity(intent);
			}
		});

		libList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				slInfo = sideLibInfo.get(arg2);
				intent = new Intent(getActivity(), InLibDetail.class);
				intent.putExtra("libId", slInfo.getLibraryId());
				startActivity(intent);
			}
		});

		activityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				intent = new Intent();
				saInfo = sideActivityInfo.get(arg2);
				intent.putExtra("activityId", saInfo.getActivityID());
				intent.putExtra("type", 1);

				// Only the exact string "true" opens the single-activity page; any other value
				// opens the theme page.
				if (saInfo.getIsSingleActivity().equals("true"))
					intent.setClass(getActivity(), SingleActivity.class);// 单活动
				else
					intent.setClass(getActivity(), ThemeActivity.class);// 主题活动

				startActivity(intent);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.e(TAG, "sideActivity onActivityCreated");

		// 广播接收
		broadcase = new SideBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		// Matches the tag passed to location.startLocation, so this receiver gets the location
		// results this fragment asks for.
		filter.addAction("SideActvity");
		getActivity().registerReceiver(broadcase, filter);

		// 百度定位工具初始化
		location = new BaiDuLocationUtils(getActivity());

		location.setmCoorType("bd09ll");

		/*
		 * 判断是否已有城市信息
		 */
		if (TextUtils.isEmpty(Common.cityName)
				|| Common.areaId.equals("0")) {
			// Reached when there is no city or the area id is "0"; location is tried only if the
			// saved isLoca flag is set, otherwise nothing loads until a city arrives.
			boolean isLoca = BaseApp.sp.getBoolean("isLoca", false);
			Log.i(TAG, "side isLoca = " + isLoca);
			if (isLoca)
				location.startLocation("SideActvity");
		} else {
			side_location_text.setText(Common.cityName);
			Bundle bundle = getActivity().getIntent().getExtras();
			if (bundle != null) {
				// A cached payload passed by the host activity lets the first screen fill without
				// a network call.
				String args = bundle.getString("sideData");
				if (TextUtils.isEmpty(args)) {// 如果传过来的是null，说明本地没有缓存
					String url = "https://api.reader-service.example/SideHomePage/SideIndex/";
					params = new HashMap<String, String>();
					params.put("AreaId", Common.areaId);
					if (BaseApp.isLocation)
						params.put("UserPosition", Common.userPosition);
					new GetAllDataTask(url).execute(params);
				} else {
					setDatas(bundle.getString("sideData"));
				}
			} else {
				String url = "https://api.reader-service.example/SideHomePage/SideIndex/";
				params = new HashMap<String, String>();
				params.put("AreaId", Common.areaId);
				if (BaseApp.isLocation)
					params.put("UserPosition", Common.userPosition);
				new GetAllDataTask(url).execute(params);
			}
		}
		// First scroll 2 seconds after start, then one page every 3 seconds.
		sechExecutorService = Executors.newSingleThreadScheduledExecutor(); // ViewPager图片滚动
		// 2秒后开始滚动
		// 每隔3秒执行一次滚动
		sechExecutorService.scheduleAtFixedRate(new ScrollTask(), 2, 3,
				TimeUnit.SECONDS);// 滚动任务
		// The flag is cleared right after opening login, so the prompt appears once per flag set.
		if (Common.checkLoginStatus) {
			ToastUtils.show(getActivity(),
					"登录超期或在其他设备登录，请重新登录");
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("type", "1");
			startActivityForResult(intent, RESULT);
			Common.checkLoginStatus = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(
				R.string.youmeng62));
		// Offline: show the cached payload; with no cache setDatas only toggles the refresh
		// button.
		if (!Common.isConnect(getActivity())) {// 如果当前网络没有连接，那么就获取本地缓存数据
			not_connected.setVisibility(View.VISIBLE);
			String datas = BaseApp.sp.getString("sideDatas", null);
			setDatas(datas);
		} else {
			not_connected.setVisibility(View.GONE);
			// A pending refresh reloads with the current area and shuts the scroller, which the
			// check below recreates so its 2-second delay restarts.
			if (Common.isRefreshSide) {
				Log.i("", "----side resume ");
				side_location_text.setText(Common.cityName);
				String url = "https://api.reader-service.example/SideHomePage/SideIndex/";
				params = new HashMap<String, String>();
				params.put("AreaId", Common.areaId);
				if (BaseApp.isLocation)
					params.put("UserPosition", Common.userPosition);
				new GetAllDataTask(url).execute(params);

				if (sechExecutorService != null)
					sechExecutorService.shutdown();

				Common.isRefreshSide = false;
			}
		}
		// A refresh or onPause has shut the scroller down; it starts again here.
		if (sechExecutorService == null || sechExecutorService.isShutdown()) {
			sechExecutorService = Executors.newSingleThreadScheduledExecutor(); // ViewPager图片滚动
			// 2秒后开始滚动
			// 每隔3秒执行一次滚动
			sechExecutorService.scheduleAtFixedRate(new ScrollTask(), 2, 3,
					TimeUnit.SECONDS);// 滚动任务
		}
	}

	/**
	 * Rebuilds the dot row and banner pages from scratch on each call, so a new payload replaces
	 * the old banner entirely.
	 */
	private void getImage(final List<SideADInfo> advertisementList) {
		group.removeAllViews();
		tips = new ImageView[advertisementList.size()]; // 创建一个装轮播图片的小圆点的ImageView数组
		for (int i = 0; i < tips.length; i++) {
			ImageView imageView = new ImageView(getActivity());
			LinearLayout.LayoutParams ff = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			if (i != 0) {
				// Every dot but the first gets a 15-pixel left margin.
				ff.setMargins(15, 0, 0, 0);
			}
			imageView.setLayoutParams(ff);
			tips[i] = imageView;
			// The "off" drawable marks the selected dot; setImageBackground uses the same mapping,
			// so dot 0 starts selected.
			if (i == 0) {
				tips[i].setBackgroundResource(R.drawable.raidobutton_cicrle_off);
			} else {
				tips[i].setBackgroundResource(R.drawable.radiobutton_cicrle_on);
			}
			group.addView(imageView);
		}

		mImageViews = new ImageView[advertisementList.size()];
		for (int i = 0; i < advertisementList.size(); i++) {
			final SideADInfo info = advertisementList.get(i);
			String path = advertisementList.get(i).getAdImage();
			// The ad image value is a path appended to a fixed host prefix.
			String url = "http://www.reader-service.example" + path;
			ImageView imageView = new ImageView(getActivity());
			mImageViews[i] = imageView;
			imageView.setTag(url);
			ImageLoader.getInstance().displayImage(url, imageView);

			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			imageView.setTag(R.string.tag1, i); // 记录图片位置

			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// AdType 1 opens a web page URL, 2 a library id, 3 a single activity, 4 a
					// theme activity, 5 a book id; other numbers do nothing, and a non-numeric
					// value throws NumberFormatException.
					int type = Integer.valueOf(info.getAdType());
					if (type == 1) {
						Intent intent = new Intent(getActivity(),
								AllWebView.class);
						intent.putExtra("url", info.getAdContent());
						startActivity(intent);
					} else if (type == 2) {
						Intent intent = new Intent(getActivity(),
								InLibDetail.class);
						intent.putExtra("libId", info.getAdContent());
						startActivity(intent);
					} else if (type == 3) {
						Intent intent = new Intent(getActivity(),
								SingleActivity.class);
						intent.putExtra("activityId", info.getAdContent());
						intent.putExtra("type", 1);
						startActivity(intent);
					} else if (type == 4) {
						Intent intent = new Intent(getActivity(),
								ThemeActivity.class);
						intent.putExtra("activityId", info.getAdContent());
						intent.putExtra("type", 1);
						startActivity(intent);
					} else if (type == 5) {
						Intent intent = new Intent(getActivity(),
								BookDetail.class);
						intent.putExtra("bookId", info.getAdContent());
						startActivity(intent);
					}
				}
			});
		}
		viewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
		// 设置一个监听器，当ViewPager中的页面改变时调用
		viewPager.setOnPageChangeListener(this);
		// Starting at 100 cycles in lets the user swipe backwards; with 4 ads the start is 400,
		// and 400 % 4 = 0 shows the first image.
		viewPager.setCurrentItem(mImageViews.length * 100);

		// getImage runs on the UI thread, so this handler does too, letting ScrollTask change
		// pages from the executor thread.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				viewPager.setCurrentItem(msg.arg1);
			}
		};
	}

	@Override
	public void onClick(View v) {
		// The three "more" links differ only in Common.bookOrLibOrActivity: 1 libraries, 2 books,
		// 3 activities, read by SideMoreList with distance "0".
		switch (v.getId()) {
		case R.id.search_btn:
			intent = new Intent();
			intent.setClass(getActivity(), SearchActivity.class);
			startActivity(intent);

			break;

		case R.id.side_location_text:

			intent = new Intent();
			intent.setClass(getActivity(), SelectCityLocationActivity.class);
			intent.putExtra("type", "1");
			// Type "1" marks the city picker as opened from here; it returns result code 1 to
			// trigger a reload.
			startActivityForResult(intent, RESULT);
			break;

		case R.id.positon_flush_rl:
			// The result comes back as a "SideActvity" broadcast; the label shows progress until
			// then.
			location.startLocation("SideActvity");
			position_text.setText("定位中...");
			break;

		case R.id.side_pop_book_more:
			SideMoreList.userPosition = Common.areaId;
			SideMoreList.distance = "0";
			Common.bookOrLibOrActivity = 2;
			intent = new Intent();
			intent.setClass(getActivity(), SideMoreList.class);
			startActivity(intent);
			break;

		case R.id.side_pop_lib_more:
			SideMoreList.userPosition = Common.areaId;
			SideMoreList.distance = "0";
			Common.bookOrLibOrActivity = 1;
			intent = new Intent();
			intent.setClass(getActivity(), SideMoreList.class);
			startActivity(intent);
			break;

		case R.id.side_ongoing_activity_more:
			SideMoreList.userPosition = Common.areaId;
			SideMoreList.distance = "0";
			Common.bookOrLibOrActivity = 3;
			intent = new Intent();
			intent.setClass(getActivity(), SideMoreList.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode, so a code of 1 reloads whether it comes from
		// login, the picker with request 1 or the picker with request 0.
		switch (resultCode) {
		case 1:
			side_location_text.setText(Common.cityName);
			String url = "https://api.reader-service.example/SideHomePage/SideIndex/";
			params = new HashMap<String, String>();
			params.put("AreaId", Common.areaId);
			if (BaseApp.isLocation)
				params.put("UserPosition", Common.userPosition);
			new GetAllDataTask(url).execute(params);
			// A new scroller is started because this path also rebuilds the banner.
			sechExecutorService = Executors.newSingleThreadScheduledExecutor(); // ViewPager图片滚动
			// 2秒后开始滚动
			// 每隔3秒执行一次滚动
			sechExecutorService.scheduleAtFixedRate(new ScrollTask(), 2, 3,
					TimeUnit.SECONDS);// 滚动任务
			break;
		default:
			break;
		}
	}

	/**
	 * @Description: 设置数据
	 * @param result
	 */

	private void setDatas(String result) {
		/*
		 * 判断当前是否有定位权限
		 */
		if (BaseApp.isLocation)
			positon_flush_rl.setVisibility(View.VISIBLE);
		else
			positon_flush_rl.setVisibility(View.GONE);
		/*
		 * 解析数据
		 */
		if (!TextUtils.isEmpty(result)) {
			// Expects oResultContent to hold AD, Book, Library and Activity arrays; each is parsed
			// into its entity type.
			JSONObject obj = JSON.parseObject(result).getJSONObject(
					"oResultContent");
			sideADInfo.clear();
			List<SideADInfo> ADData = JSON.parseArray(obj.getString("AD"),
					SideADInfo.class);
			sideADInfo.addAll(ADData);

			getImage(sideADInfo);

			sideBookInfo.clear();
			List<BookInfo> BookDatas = JSON.parseArray(obj.getString("Book"),
					BookInfo.class);

			// Keeps at most three books: 5 returned gives 3 shown, 2 returned gives 2.
			if (BookDatas.size() < 3) {
				for (int i = 0; i < BookDatas.size(); i++) {
					sideBookInfo.add(BookDatas.get(i));
				}
			} else {
				for (int i = 0; i < 3; i++) {
					sideBookInfo.add(BookDatas.get(i));
				}
			}

			// A new adapter each time makes the grid redraw from the refilled list.
			bookAdapter = new SideBookAdapter(getActivity(), sideBookInfo);
			bookList.setAdapter(bookAdapter);

			sideLibInfo.clear();
			List<InLibInfo> LibDatas = JSON.parseArray(obj.getString("Library"),
					InLibInfo.class);

			if (LibDatas.size() < 3) {
				for (int i = 0; i < LibDatas.size(); i++) {
					sideLibInfo.add(LibDatas.get(i));
				}
			} else {
				for (int i = 0; i < 3; i++) {
					sideLibInfo.add(LibDatas.get(i));
				}
			}

			libAdapter = new SideLibAdapter(getActivity(), sideLibInfo);
			libList.setAdapter(libAdapter);

			sideActivityInfo.clear();
			List<SideActivityInfo> ActivityDatas = JSON.parseArray(
					obj.getString("Activity"), SideActivityInfo.class);

			// Activities are capped at two, not three.
			if (ActivityDatas.size() < 2) {
				for (int i = 0; i < ActivityDatas.size(); i++) {
					sideActivityInfo.add(ActivityDatas.get(i));
				}
			} else {
				for (int i = 0; i < 2; i++) {
					sideActivityInfo.add(ActivityDatas.get(i));
				}
			}

			activityAdapter = new SideActivityAdapter(getActivity(),
					sideActivityInfo);
			activityList.setAdapter(activityAdapter);
		}
	}

	/**
	 * 装填图片数据
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Integer.MAX_VALUE pages give an endless loop; zero ads return 0, so the modulo in
			// instantiateItem never divides by zero.
			return mImageViews.length == 0 ? 0 : Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Pages stay attached; instantiateItem moves the shared view instead of creating one.
		 */
		public void destroyItem(View container, int position, Object object) {
		}

		/**
		 * A View can have only one parent, so it is detached before being added; position 401 with
		 * 4 ads yields image 1.
		 */
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).removeView(mImageViews[position
					% mImageViews.length]);
			((ViewPager) container).addView(mImageViews[position
					% mImageViews.length], 0);

			return mImageViews[position % mImageViews.length];
		}
	}

	private class ScrollTask implements Runnable {

		public void run() {
			// Locked on viewPager, as onPageSelected is, so posting select and incrementing it
			// cannot interleave with a reset from a swipe.
			synchronized (viewPager) {
				if (handler == null)
					return;
				ms = handler.obtainMessage();
				ms.arg1 = select;
				handler.sendMessage(ms);
				select++;
			}
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver registered in onActivityCreated.
		sechExecutorService.shutdown();
		getActivity().unregisterReceiver(broadcase);
		super.onDestroy();
	}

	// 暂停时停止定时任务
	@Override
	public void onPause() {
		sechExecutorService.shutdown();
		super.onPause();
		// Ends the tracking span started with the same string resource in onResume.
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(
				R.string.youmeng62));
	}

	public void onPageScrollStateChanged(int arg0) {

	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Next page index ScrollTask posts; starts at 800 and is reset by onPageSelected.
	 */
	private int select = 800;

	public void onPageSelected(int arg0) {
		synchronized (viewPager) {
			// Resyncs the auto-scroll with manual swipes: a swipe to 402 makes the next tick post
			// 403.
			select = viewPager.getCurrentItem() + 1;
		}
		// Page position modulo the ad count picks the dot to highlight.
		setImageBackground(arg0 % mImageViews.length);
	}

	private void setImageBackground(int selectItems) {
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.raidobutton_cicrle_off);
			} else {
				tips[i].setBackgroundResource(R.drawable.radiobutton_cicrle_on);
			}
		}
	}

	/**
	 * 从网络获取数据
	 * 
	 */
	class GetAllDataTask extends AsyncTask<HashMap<String, String>, Void, String> {

		private String url;

		public GetAllDataTask(String url) {
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			// Only the first parameter map is sent.
			String result = HttpUtils.request(url, params[0]);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "SideList result === " + result);
			// getActivity is null once the fragment is detached, so a late result is dropped
			// before any UI work.
			if (getActivity() == null) {
				return;
			}
			// Empty response: toast, then fall back to the cached payload.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(getActivity(), R.string.check_intent);
				String datas = BaseApp.sp.getString("sideDatas", null);
				setDatas(datas);
			} else {
				JSONObject json = JSON.parseObject(result);
				// Any result code other than 200 shows the server's message and falls back to the
				// cache.
				if (json.getIntValue("iResultCode") != 200) {
					ToastUtils.show(getActivity(),
							json.getString("sResultMsgCN"));
					String datas = BaseApp.sp.getString("sideDatas", null);
					setDatas(datas);
				} else {
					setDatas(result);
					// Only successful responses are written, so the cache holds the last good
					// payload.
					BaseApp.sp.edit().putString("sideDatas", result).commit();
				}
			}
		}
	}

	/**
	 * 广播接收
	 * 
	 */
	class SideBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("-----注册成功");
			if (intent.getAction().equals("SideActvity")) {
				Log.e(TAG, "-----in SideBroadcastReceiver");
				// The "result" extra equal to "succeed" means location worked and Common already
				// holds the new city and address.
				if (intent.getStringExtra("result").equals("succeed")) {
					Log.e(TAG, "-----------------定位返回成功");
					side_location_text.setText(Common.cityName);
					position_text.setVisibility(View.VISIBLE);
					position_text.setText(Common.adressName);
					new GetAreaIdTask(Common.cityName).execute();
				} else {
					// A failure is acted on only when no city is known; otherwise the current city
					// stays.
					if (TextUtils.isEmpty(Common.cityName)) {
						Log.e(TAG, "-----------------定位返回失败");
						Intent intent_select_citya = new Intent(getActivity(),
								SelectCityLocationActivity.class);
						intent_select_citya.putExtra("type", "0");
						// Request code 0 still leads to a reload, because onActivityResult checks
						// only the result code.
						startActivityForResult(intent_select_citya, 0);

						position_text.setVisibility(View.GONE);
						position_text.setText("定位失败");
						ToastUtils.show(getActivity(), "定位失败,请选择城市");
					}

				}

			}
		}
	}

	class GetAreaIdTask extends AsyncTask<Void, Void, String> {

		private String cityName;

		public GetAreaIdTask(String cityName) {
			this.cityName = cityName;
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = "https://api.reader-service.example/Area/GetAreaIdByCityName/"
					+ cityName;
			// The city name is appended to the lookup path as is.
			String areaid = HttpConnect.doGet(url);
			return areaid;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (TextUtils.isEmpty(result)) {
				System.out.print("--获取地区ID失败--");
			} else {
				Log.i(TAG, "地区ID = " + result);
				JSONObject json = JSON.parseObject(result);
				// Code 200: the integer AreaId is stored as a string in Common and preferences,
				// then the home data is reloaded for it.
				if (json.getIntValue("iResultCode") == 200) {
					Common.areaId = String.valueOf(json.getJSONObject(
							"oResultContent").getIntValue("AreaId"));
					BaseApp.sp.edit().putString("areaId", Common.areaId)
							.commit();
					String url = "https://api.reader-service.example/SideHomePage/SideIndex/";
					params = new HashMap<String, String>();
					params.put("AreaId", Common.areaId);
					if (BaseApp.isLocation)
						params.put("UserPosition", Common.userPosition);
					new GetAllDataTask(url).execute(params);
				} else if (json.getIntValue("iResultCode") == 1021) {
					// Clearing isLocation also drops UserPosition from later requests and keeps
					// the refresh button hidden in setDatas.
					BaseApp.isLocation = false;
					positon_flush_rl.setVisibility(View.GONE);
					ToastUtils.show(getActivity(),
							"非中国大陆地区，暂时无法使用定位服务");
					Intent intent_select_cityb = new Intent(getActivity(),
							SelectCityLocationActivity.class);
					intent_select_cityb.putExtra("type", "0");
					startActivityForResult(intent_select_cityb, 0);
				} else {
					ToastUtils.show(getActivity(),
							json.getString("sResultMsgCN"));
				}
			}
		}
	}
}
