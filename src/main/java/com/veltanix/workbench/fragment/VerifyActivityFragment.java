/*
 * Lists the activity applications that are still under review, fetched in one request each time
 * the list is pulled down to refresh. GetActivity downloads the JSON and, on success, swaps a
 * newly parsed list into both the list field and the adapter. A 404 shows a single "no
 * applications" placeholder row and turns off item taps. Tapping a row opens either the
 * single-item activity details or the themed activity details, depending on the row's
 * isSingleActivity string. Load-more is turned off and onLoadMore does nothing, so the data is
 * never paged.
 */
package com.veltanix.workbench.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.component.CustomListView;
import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.TomatoApplication;
import com.veltanix.http.HttpConnect;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.activity.WorkbenchSingleActivityDetails;
import com.veltanix.workbench.activity.WorkbenchThemeDetails;
import com.veltanix.workbench.entity.SingleAndThemeActivity;

import java.util.ArrayList;
import java.util.List;

public class VerifyActivityFragment extends Fragment implements
		CustomListView.ICustomListViewListener, AdapterView.OnItemClickListener {
	private TomatoApplication mApp;
	private CustomListView mListView;
	private List<SingleAndThemeActivity> list;
	private MyAdapter adapter;
	private DialogUtils mDialogUtils;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_view, container, false);
		mListView = (CustomListView) view.findViewById(R.id.listView);
		init();
		// The first load starts as soon as the view is built, using the same path as a
		// pull-to-refresh.
		onRefresh();
		return view;
	}
	private void init() {
		mDialogUtils = new DialogUtils(getActivity());
		mApp = (TomatoApplication) getActivity().getApplication();
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setCustomListViewListener(this, 50);
		list = new ArrayList<SingleAndThemeActivity>();
		adapter = new MyAdapter(getActivity(), list);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onRefresh() {// 增加刷新事件的处理
		// The URL carries only the manager id, key and library id; no page index is sent, so each
		// refresh returns the full set.
		new GetActivity()
				.execute("https://api.service.example/InLibraryConsole/Activity/GetApplyingActivityList/"
						+ mApp.getManagerId() + "/" + mApp.getManagerKey()
						+ "/" + mApp.getInLibraryId());
	}

	@Override
	public void onLoadMore() {

	}

	class MyAdapter extends BaseAdapter {

		private List<SingleAndThemeActivity> list;
		private LayoutInflater inflater;

		/**
		 * Only replaces the reference; the caller must still call notifyDataSetChanged for the
		 * rows to redraw.
		 */
		public void setData(List<SingleAndThemeActivity> list) {
			this.list = list;
		}

		public MyAdapter(Context context, List<SingleAndThemeActivity> list) {
			this.list = list;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list shows as zero rows, but getItem and getView still index it directly.
			return list == null ? 0 : list.size();
		}

		@Override
		public SingleAndThemeActivity getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SingleAndThemeActivity item = list.get(position);
			// Placeholder rows are inflated fresh each time and never tagged, so they are not
			// reused as holder-backed rows; a recycled row without a tag falls into the inflate
			// branch below.
			if (item.isIfNoContent()) {
				convertView = inflater.inflate(R.layout.workbench_item_novocalism, null);
				TextView content = (TextView) convertView
						.findViewById(R.id.workbench_item_novocalism_content);
				content.setText("暂无申请");
			} else {
				ViewHolder holder;
				if (convertView != null && convertView.getTag() != null) {// 以前缓存过数据
					holder = (ViewHolder) convertView.getTag();
				} else {// 还没缓存过数据
					convertView = inflater.inflate(
							R.layout.workbench_verifyactivity_item, null);
					holder = new ViewHolder();
					holder.go = (ImageView) convertView.findViewById(R.id.workbench_verifyactivity_go);
					holder.cover = (ImageView) convertView.findViewById(R.id.workbench_verifyactivity_cover);
					holder.title = (TextView) convertView.findViewById(R.id.workbench_verifyactivity_title);
					holder.type = (TextView) convertView.findViewById(R.id.workbench_verifyactivity_type);
					holder.time = (TextView) convertView.findViewById(R.id.workbench_verifyactivity_time);
					holder.state = (TextView) convertView
							.findViewById(R.id.workbench_verifyactivity_state);
					holder.layout = (RelativeLayout) convertView
							.findViewById(R.id.workbench_verifyactivity_relativelayout);
					convertView.setTag(holder);// 缓存控件
				}
				// Every field is set again on each bind, because a recycled row may still hold
				// another item's text and visibility.
				holder.go.setVisibility(View.VISIBLE);
				holder.time.setText("申请时间："+item.getApplyTime());
				holder.title.setText(item.getActivityTitle());
				holder.state.setText(item.getAuditState());
				// 根据是否是单品活动显示不同状态
				if (item.getIsSingleActivity().equals("true")) {
					holder.type.setVisibility(View.VISIBLE);
					holder.type.setText("类型：" + item.getActivityType());
					holder.layout.setVisibility(View.GONE);
				} else {
					holder.type.setVisibility(View.GONE);
					holder.layout.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(
							"http://www.service.example"
									+ item.getActivityPoster(), holder.cover);
				}
			}

			return convertView;

		}

		class ViewHolder {
			ImageView go;
			ImageView cover;
			RelativeLayout layout;
			TextView title;
			TextView type;
			TextView time;
			TextView state;
		}

	}

	// 查询申请中的活动
	class GetActivity extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = HttpConnect.doGet(params[0]);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			mListView.stopRefresh();
			// An empty response only shows a failure toast and keeps the rows already on screen.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(getActivity(), R.string.workbench_failrequest);
			} else {
				JSONObject json = JSON.parseObject(result);
				if(json.getIntValue("iResultCode") == 404){
					// The placeholder goes into the list the adapter currently holds, because the
					// list field and the adapter share that list after each successful load.
					list.clear();
					SingleAndThemeActivity entity = new SingleAndThemeActivity();
					entity.setIfNoContent(true);
					list.add(entity);
					mListView.setOnItemClickListener(null);
					adapter.notifyDataSetChanged();
				}else if(!WorkbenchUtiles.checkReturnCode(getActivity(), result)
						&& json.getIntValue("iResultCode") == 200){
					// The field now points to a newly parsed list, and setData hands the same list
					// to the adapter, keeping the two in step for onItemClick.
					list = JSON.parseArray(json.getString("oResultContent"),
							SingleAndThemeActivity.class);
					// Clicks are turned back on here after the 404 branch may have removed them.
					mListView.setOnItemClickListener(VerifyActivityFragment.this);
					adapter.setData(list);
					adapter.notifyDataSetChanged();
				}
			}

		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// One is subtracted from the list view position to get the list index, so a row at
		// position 1 maps to list entry 0.
		if(list.get(position-1).getIsSingleActivity().equals("true")){
			//点击的是单品活动
			Intent intent = new Intent(getActivity(),WorkbenchSingleActivityDetails.class);
			intent.putExtra("item", list.get(position-1));
			startActivity(intent);
		}else{
			//点击的是主题活动
			Intent intent = new Intent(getActivity(),WorkbenchThemeDetails.class);
			intent.putExtra("item", list.get(position-1));
			startActivity(intent);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng43));
	}
	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng43));
	}
}
