/*
 * Shows the detail page for one library, identified by the libId extra. findView binds the views,
 * starts a single-thread timer and runs GetLibDetailTask, which fills the name, phone, address,
 * book count, introduction, showcase pictures and preferential list on the UI thread. With two or
 * more showcase pictures, a ViewPager reports an endless page count. Every 3 seconds ScrollTask
 * sends the next page index through handler, and onPageSelected resets that index after any page
 * change; both lock on viewPager. onClick opens related screens with the loaded values, and the
 * static flag asks onResume to reload.
 */
package com.veltanix.reader.activity.side;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.BaseApp;
import com.veltanix.constants.Common;
import com.veltanix.entity.ShowCaseInfo;
import com.veltanix.http.HttpUtils;
import com.veltanix.reader.adapter.LibPreferentialAdapter;
import com.veltanix.reader.popwindow.SharePopWindow;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.entity.VocalismEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.taptwo.android.widget.NoScrollListView;

//图书馆--图书馆子页面
public class InLibDetail extends Activity implements OnClickListener, OnPageChangeListener {
	public final String TAG="InLibDetail";
	private Button lib_detail_back_btn, lib_detail_share, lib_detail_activity_btn,
	lib_detail_collect_btn;
	private TextView lib_detail_name, lib_detail_phone, lib_detail_pic_num, lib_detail_all_text,
	lib_detail_distance, lib_detail_book_introduce, lib_detail_book_15, have_no_preferential;
	private ViewPager viewPager;
	private ImageView lib_detail_bg_img, library_detail_img, lib_detail_all_img;
	private ImageView[] mImageViews;
	private RelativeLayout lib_detail_bg;
	private LinearLayout lib_detail_distance_rl, lib_detail_all_ll;
	private NoScrollListView lib_detail_listview;
	/**
	 * 1 means the introduction is collapsed to 6 lines and 2 means it is expanded to 20; the
	 * all-text click flips between them.
	 */
	private int showDetail = 1;
	private String imageUrl;
	private String libId;
	private String libName;
	private String position;
	private String libraryLogo;
	private String type;
	private String areaTag;// 标签
	private String totalNumberOfBooks;// 图书数
	private String phone;
	private Intent intent;
	List<VocalismEntity> vlInfo = new ArrayList<VocalismEntity>();
	private DialogUtils mDialogUtils;
	private LibPreferentialAdapter adapter;
	/**
	 * Static, so it is shared by every instance; when true, the next onResume fetches the details
	 * again and clears it.
	 */
	public static boolean flag = false;
	private SharePopWindow pop;
	BaseApp mApp;

	/**
	 * Created only in getImage, so it stays null until at least two showcase pictures have loaded;
	 * ScrollTask skips its tick while it is null.
	 */
	private Handler handler;
	private Message ms;
	// ViewPager滚动
	private ScheduledExecutorService sechExecutorService;
	/**
	 * Next page index the timer will show; it starts at 800, grows by one per tick and becomes
	 * selected+1 whenever a page is selected.
	 */
	private int select = 800;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_detail_layout);
	
		mApp = (BaseApp) getApplication();
		Bundle bundle = getIntent().getExtras();
		// libId goes into the detail request URL and is passed on to the child screens.
		libId = bundle.getString("libId");
		Log.i(TAG,"libId = "+libId);
		findView();
	}

	private void findView() {
		lib_detail_back_btn = (Button) findViewById(R.id.lib_detail_back_btn);
		lib_detail_share = (Button) findViewById(R.id.lib_detail_share);// 分享
		lib_detail_collect_btn = (Button) findViewById(R.id.lib_detail_collect_btn);
		lib_detail_activity_btn = (Button) findViewById(R.id.lib_detail_activity_btn);
		lib_detail_name = (TextView) findViewById(R.id.lib_detail_name);
		lib_detail_phone = (TextView) findViewById(R.id.lib_detail_phone);
		lib_detail_pic_num = (TextView) findViewById(R.id.lib_detail_pic_num);
		lib_detail_distance = (TextView) findViewById(R.id.lib_detail_distance);
		lib_detail_book_introduce = (TextView) findViewById(R.id.lib_detail_book_introduce);
		lib_detail_all_text = (TextView) findViewById(R.id.lib_detail_all_text);
		lib_detail_bg_img = (ImageView) findViewById(R.id.lib_detail_bg_img);
		viewPager = (ViewPager) findViewById(R.id.lib_detail_viewPager);
		lib_detail_bg = (RelativeLayout) findViewById(R.id.lib_detail_bg);
		library_detail_img = (ImageView) findViewById(R.id.library_detail_img);
		lib_detail_all_img = (ImageView) findViewById(R.id.lib_detail_all_img);
		lib_detail_listview = (NoScrollListView) findViewById(R.id.lib_detail_listview);
		lib_detail_distance_rl = (LinearLayout) findViewById(R.id.lib_detail_distance_rl);
		lib_detail_all_ll = (LinearLayout) findViewById(R.id.lib_detail_all_ll);
		have_no_preferential = (TextView) findViewById(R.id.have_no_preferential);
		lib_detail_book_15 = (TextView) findViewById(R.id.lib_detail_book_15);
		
		// The timer's first tick comes after 2 seconds and then one every 3; onPause shuts it down
		// and onResume builds a new one.
		sechExecutorService = Executors.newSingleThreadScheduledExecutor();
		sechExecutorService.scheduleAtFixedRate(new ScrollTask(), 2, 3,
				TimeUnit.SECONDS);
		
		
		
		// 获取图书馆信息并存入全局变量
		new GetLibDetailTask().execute();

		lib_detail_back_btn.setOnClickListener(this);
		lib_detail_share.setOnClickListener(this);
		lib_detail_bg_img.setOnClickListener(this);
		lib_detail_phone.setOnClickListener(this);
		lib_detail_distance_rl.setOnClickListener(this);
		lib_detail_collect_btn.setOnClickListener(this);
		lib_detail_activity_btn.setOnClickListener(this);
		lib_detail_all_text.setOnClickListener(this);
		lib_detail_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes vlInfo, which holds the same entries as the adapter, so
						// the tapped row's voiceId is sent as the vocalismId string.
						intent = new Intent(InLibDetail.this,
								PreferentialDetail.class);
						intent.putExtra("vocalismId",
								String.valueOf(vlInfo.get(position).getVoiceId()));
						startActivity(intent);
					}
				});
	}

	// 分享监听事件
	private OnClickListener onClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// pop is assigned in the share branch of onClick before this listener can be
			// triggered.
			pop.dismiss();
		}
	};

	@Override
	public void onClick(View v) {
		Pattern p = null;
		Matcher m = null;
		switch (v.getId()) {
		case R.id.lib_detail_back_btn:
			finish();
			break;
		case R.id.lib_detail_share:
			// libName and imageUrl are set by GetLibDetailTask, so the shared text and picture
			// come from the last successful load.
			String shareContent = libName+"，这是我在书友汇发现的一家有趣的图书馆，在里面还可以免费借书、参加活动，分享给你，下载书友汇手机客户端，和我一起去那玩吧！"+"http://www.reader.example"+"/appdownload/";
			pop = new SharePopWindow(this, onClick, shareContent,imageUrl,2,1);
			pop.showAtLocation((View) findViewById(R.id.lib_detail_share), Gravity.CENTER, 0,0);
			break;
		case R.id.lib_detail_bg_img:
			intent = new Intent(InLibDetail.this, LibraryWindow.class);
			intent.putExtra("libId", libId);
			startActivity(intent);
			break;
		case R.id.lib_detail_phone:
			// phone is null until a load has set it; the click then does nothing.
			if (phone == null) {
				break;
			}
			// Every non-digit is stripped, e.g. "010-1234 5678" becomes "01012345678", before it
			// is used in the tel: URI.
			String regEx = "[^0-9]";  
	        p = Pattern.compile(regEx);    
	        m = p.matcher(phone);
	        Log.i(TAG, "phone = "+m.replaceAll("").trim());
			// ACTION_CALL dials at once instead of opening the dialer, which on Android needs the
			// CALL_PHONE permission.
			intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ m.replaceAll("").trim()));
			startActivity(intent);
			break;
		case R.id.lib_detail_distance_rl:
			intent = new Intent(InLibDetail.this, LibraryMapActivity.class);
			intent.putExtra("libraryId", libId);
			intent.putExtra("libraryName", libName);
			intent.putExtra("libraryPosition", position);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.lib_detail_collect_btn:
			intent = new Intent(InLibDetail.this, LibraryCollect.class);
			intent.putExtra("libName", libName);
			intent.putExtra("libId", libId);
			startActivity(intent);
			break;
		case R.id.lib_detail_activity_btn:
			intent = new Intent(InLibDetail.this, LibActivity.class);
			intent.putExtra("libName", libName);
			intent.putExtra("libId", libId);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.lib_detail_all_text:
			// Each tap flips the state, e.g. from 1 (6 lines, "全部", down arrow) to 2 (20 lines,
			// "收起", up arrow).
			if (showDetail == 2) {
				showDetail = 1;
				lib_detail_book_introduce.setMaxLines(6);
				lib_detail_all_text.setText("全部");
				lib_detail_all_img.setImageResource(R.drawable.btn_arrow_down);
			} else {
				showDetail = 2;
				lib_detail_book_introduce.setMaxLines(20);
				lib_detail_all_text.setText("收起");
				lib_detail_all_img.setImageResource(R.drawable.btn_arrow_up);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 填充ViewPager页面的适配器
	 */
	@SuppressWarnings("deprecation")
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {// 返回要滑动的VIew的个数

			// With this count, and instantiateItem taking the position modulo the image count, the
			// pager has no reachable edge in normal use.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so an identity check is
			// enough.
			return arg0 == arg1;
		}

		/**
		 * 这个方法相当于BaseAdapter中getView方法，即将要显示的View
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).removeView(mImageViews[position % mImageViews.length]);
			((ViewPager) container).addView(mImageViews[position % mImageViews.length], 0);
			// One ImageView backs every position with the same remainder, e.g. positions 2, 5 and
			// 8 with three images. A view can have only one parent, so the earlier line detaches
			// it before it is added again.
			return mImageViews[position % mImageViews.length];
		}

		/**
		 * Pages are never removed here; a view stays attached until instantiateItem moves it.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {

		}
	}

	/**
	 * ViewPager滑动监听
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// The lock matches ScrollTask, so a swipe cannot interleave with the timer's
		// read-send-increment of select.
		synchronized (viewPager) {
			select = arg0 + 1;
		}
	}

	/**
	 * 对设置的指定的滑动图片集合采用预缓存
	 * 
	 * @param advertisementList
	 */
	private void getImage(List<ShowCaseInfo> advertisementList) {
		// At most 5 pictures become pages; with 2 to 5 every entry is used.
		if (advertisementList.size() > 5) {
			mImageViews = new ImageView[5];
		} else {
			mImageViews = new ImageView[advertisementList.size()];
		}
		for (int i = 0; i < mImageViews.length; i++) {
			String str = advertisementList.get(i).getShowcasePicture();
			String url = "http://www.reader.example" + str;
			ImageView imageView = new ImageView(InLibDetail.this);
			mImageViews[i] = imageView;
			// The plain tag holds the URL, and the keyed tag set next holds the index, so the two
			// do not overwrite each other.
			mImageViews[i].setTag(url);
			ImageLoader.getInstance().displayImage(url, mImageViews[i]);
			mImageViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
			// 将Tag设置为一个int类型的值，用于得到当前的元素在List中的位置，从而可以根据该位置回调
			mImageViews[i].setTag(R.string.tag1, i);
			// 添加一个点击侦听器，监听每一个广告点击时的处理方法
			mImageViews[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Every showcase picture opens the same LibraryWindow screen for this library,
					// whatever its index.
					intent = new Intent(InLibDetail.this,
							LibraryWindow.class);
					intent.putExtra("libId", libId);
					startActivity(intent);
				}
			});
		}
		// 设置适配器
		viewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
		// 设置一个监听器，当ViewPager中的页面改变时调用
		viewPager.setOnPageChangeListener(this);
		// 设置ViewPage开始页
		viewPager.setCurrentItem(mImageViews.length * 100);// 默认在中间，使用户看不到边界
		// 工作线程处理消息
		handler = new Handler() {

			// The handler is built in getImage, which runs from onPostExecute, so it handles
			// messages on the main thread and only that thread moves the pager.
			public void handleMessage(Message msg) {

				viewPager.setCurrentItem(msg.arg1);

			}
		};
	}

	@Override
	public void onDestroy() {
		// Shutting down an executor that onPause already stopped has no further effect.
		sechExecutorService.shutdown();
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		// Stops the ticks while the screen is hidden; a shut-down executor takes no new tasks, so
		// onResume must create a new one.
		sechExecutorService.shutdown();
		super.onPause();
		// These end calls pair with the begin calls in onResume, using the same string resource.
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng68));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng68));
		WorkbenchUtiles.youMentTimeBegin(this);
		// On the first resume after onCreate the timer is still running, so no second schedule is
		// added.
		if (sechExecutorService.isShutdown()) {
			sechExecutorService = Executors.newSingleThreadScheduledExecutor();
			sechExecutorService.scheduleAtFixedRate(new ScrollTask(), 2, 3,
					TimeUnit.SECONDS);
		}
		if(flag){
			new GetLibDetailTask().execute();
			flag = false;
		}
	}

	/**
	 * 执行图片切换任务
	 */
	private class ScrollTask implements Runnable {

		public void run() {
			synchronized (viewPager) {
				// 图片尚未加载时跳过本次滚动
				if (handler == null) {
					return;
				}
				// The index is read and sent, then advanced, inside one lock, e.g. it sends 800
				// and leaves select at 801 for the next tick.
				ms = handler.obtainMessage();
				ms.arg1 = select;
				handler.sendMessage(ms);
				select++;
			}
		}
	}

	class GetLibDetailTask extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new dialog is created for each run and dismissed at the start of onPostExecute,
			// whatever the result.
			mDialogUtils =new DialogUtils(InLibDetail.this);
			mDialogUtils.setResId(R.string.get_data);
			mDialogUtils.show();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String url = "https://api.reader.example/Search/GetLibrarayInfoByLibraryId/"+libId;
			return HttpUtils.getHttp(InLibDetail.this, url, 600L);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialogUtils.dismiss();
			Log.e(TAG, "inLibDetail result = " + result);
			// Covers both a null and an empty response.
			if(TextUtils.isEmpty(result)){
				ToastUtils.show(InLibDetail.this, "获取图书馆详情失败");
			}else{
				JSONObject json = JSONObject.parseObject(result);
				// Only an iResultCode of 200 is read as success; any other code shows the server's
				// sResultMsgCN text instead.
				if (json.getIntValue("iResultCode")==200) {
					JSONObject obj =json.getJSONObject("oResultContent");
					// Kept in a field because the share branch of onClick passes it on as the
					// picture.
					imageUrl = "http://www.reader.example"+obj.getString("LibraryLogo");
					ImageLoader.getInstance().displayImage(imageUrl, library_detail_img);
					libName = obj.getString("LibrarayName");
					lib_detail_name.setText(libName);
					// 图书馆—联系电话
					phone = obj.getString("StoresTel");
					// An empty phone makes the text non-clickable, so the call branch cannot be
					// reached from it.
					if (TextUtils.isEmpty(phone)) {
						lib_detail_phone.setClickable(false);
						lib_detail_phone.setText("暂无电话");
					} else {
						lib_detail_phone.setText(phone);
					}
					// 图书馆—地址
					lib_detail_distance.setText(obj.getString("Address"));
					lib_detail_collect_btn.setText(obj.getString("TotalNumberOfBooks") + "册藏书");
					lib_detail_book_introduce.setText(obj.getString("Introduction"));
					// The threshold matches the 6-line collapsed limit: the toggle appears only
					// when the text could be longer than that.
					if (lib_detail_book_introduce.getLineCount() <= 6) {
						lib_detail_all_ll.setVisibility(View.GONE);
						lib_detail_book_15.setVisibility(View.VISIBLE);
					} else {
						lib_detail_all_ll.setVisibility(View.VISIBLE);
						lib_detail_book_15.setVisibility(View.GONE);
					}
					// 用于地图的标注
					position = obj.getString("Position");
					
					libraryLogo = obj.getString("LibraryLogo");
					type = obj.getString("Type");
					areaTag = obj.getString("AreaTag");
					totalNumberOfBooks = obj.getString("TotalNumberOfBooks");
						
					// 取出图书馆运营图片集合
					List<ShowCaseInfo> nsList = new ArrayList<ShowCaseInfo>();
					List<ShowCaseInfo> sc = JSON.parseArray(obj.getString("Windows"), ShowCaseInfo.class);
					// Two entries are extended to four by parsing again, e.g. [A, B] becomes [A,
					// B, A', B'], so getImage builds four ImageViews and neighbouring pages never
					// need the same view.
					if (sc.size()==2) {
						sc.add(JSON.parseArray(obj.getString("Windows"), ShowCaseInfo.class).get(0));
						sc.add(JSON.parseArray(obj.getString("Windows"), ShowCaseInfo.class).get(1));
					}
						
					lib_detail_pic_num.setText(obj.getString("TotalNumberOfWindow")
							+ "张");

					// No entries shows a default picture, one shows it as a still image, and two
					// or more go to the looping pager.
					int nsSize=sc.size();
					if (nsSize==0) {
						lib_detail_bg_img.setVisibility(View.VISIBLE);
						lib_detail_bg.setVisibility(View.GONE);
						ImageLoader.getInstance().displayImage(
								"http://www.reader.example/images/app/LibraryShowcase.jpg",
								lib_detail_bg_img);
					}else if(nsSize==1){
						lib_detail_bg_img.setVisibility(View.VISIBLE);
						lib_detail_bg.setVisibility(View.GONE);
						ImageLoader
								.getInstance()
								.displayImage("http://www.reader.example"+ sc.get(0).getShowcasePicture(),
										lib_detail_bg_img);
					}else{
						getImage(sc);
					}
						
					List<VocalismEntity> data = JSON.parseArray(obj.getString("Preferential"), VocalismEntity.class);
					Log.i(TAG, "Preferential = "+obj.getString("Preferential"));
						// Empty or missing preferential data hides the list and shows the
						// no-preferential notice instead.
						if (data!=null&&data.size()>0) {
							have_no_preferential.setVisibility(View.GONE);
							// vlInfo backs the position lookup in the list's item click listener.
							// It is refilled on each load.
							vlInfo.clear();
							vlInfo.addAll(data);
							adapter = new LibPreferentialAdapter(
									InLibDetail.this, data);
							lib_detail_listview.setAdapter(adapter);
							// The list's height is set from its children, so all rows show within
							// the page.
							Common.setListViewHeightBasedOnChildren(lib_detail_listview);
						}else{
							have_no_preferential.setVisibility(View.VISIBLE);
							lib_detail_listview.setVisibility(View.GONE);
						}
				}else {
					ToastUtils.show(InLibDetail.this, json.getString("sResultMsgCN"));
				}
			}
		}
	}
	
}
