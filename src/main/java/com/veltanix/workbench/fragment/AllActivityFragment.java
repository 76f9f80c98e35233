/*
 * Shows the library's activities in a pull-to-refresh list, fetched page by page, and opens a
 * detail screen when a row is tapped. onCreateView runs init, which builds the adapter over the
 * shared list, and then onRefresh. onRefresh and onLoadMore each set pageIndex and isRefresh
 * before starting a GetAllActivity task. That task's onPostExecute then replaces or extends the
 * shared list, switches load-more on or off and redraws. A 404 reply on refresh swaps the rows for
 * a single placeholder item, which the adapter draws with its own layout.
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
import com.veltanix.reader.activity.side.SingleActivity;
import com.veltanix.reader.activity.side.ThemeActivity;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.entity.SingleAndThemeActivity;

import java.util.ArrayList;
import java.util.List;

public class AllActivityFragment extends Fragment implements CustomListView.ICustomListViewListener,AdapterView.OnItemClickListener{
	private CustomListView mListView;
	/**
	 * 1-based page number placed in the request path. onRefresh resets it to 1 and onLoadMore
	 * increments it before the request is sent.
	 */
	private int pageIndex=1;
	/**
	 * The adapter keeps this same reference, so results are written into this list in place and
	 * shown with notifyDataSetChanged rather than by giving the adapter a new list.
	 */
	private List<SingleAndThemeActivity> list;
	/**
	 * Sent as the page size. A reply with fewer items than this is taken as the last page, so 7
	 * items on page 3 turns pull-to-load off.
	 */
	private final static int PAGE_SIZE=10;
	private MyAdapter adapter;
	private TomatoApplication mApp;
	private DialogUtils mDialogUtils;
	/**
	 * Read in onPostExecute to choose between replacing and appending, to decide whether a 404
	 * shows the placeholder, and to decide whether a failed request rolls pageIndex back.
	 */
	private boolean isRefresh=true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.list_view, container,false);
		mListView=(CustomListView)view.findViewById(R.id.listView);
		// init must run before onRefresh because the request and its result handler use mApp,
		// mDialogUtils, list and adapter, which init creates.
		init();
		onRefresh();
		return view;
	}
	private void init() {
		mDialogUtils = new DialogUtils(getActivity());
		mApp = (TomatoApplication)getActivity().getApplication();
		mListView.setPullRefreshEnable(true);
		mListView.setCustomListViewListener(this,51);
		list=new ArrayList<SingleAndThemeActivity>();
		adapter=new MyAdapter(getActivity(),list);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
	}
	@Override
	public void onRefresh() {
		pageIndex=1;
		isRefresh=true;
		// Turned back on at every refresh, since a short last page or a true checkReturnCode may
		// have turned it off.
		mListView.setPullLoadEnable(true);
		new GetAllActivity().execute("https://api.app.example/InLibraryConsole/Activity/GetActivityList/"+mApp.getManagerId()+"/"+mApp.getManagerKey()+"/"+mApp.getInLibraryId()+"/"+pageIndex+"/"+PAGE_SIZE);
	}
	@Override
	public void onLoadMore() {
		isRefresh=false;
		pageIndex++;
		new GetAllActivity().execute("https://api.app.example/InLibraryConsole/Activity/GetActivityList/"+mApp.getManagerId()+"/"+mApp.getManagerKey()+"/"+mApp.getInLibraryId()+"/"+pageIndex+"/"+PAGE_SIZE);
	}
	/**
	 * Rows whose IsSingleActivity is "true" open SingleActivity, and any other value opens
	 * ThemeActivity. Both screens get the activity id and type 1.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is offset by the list header
		if(list.get(position-1).getIsSingleActivity().equals("true")){
			Intent intent=new Intent(getActivity(),SingleActivity.class);
			intent.putExtra("activityId", list.get(position-1).getActivityId());
			intent.putExtra("type", 1);
			startActivity(intent);
		}else{
			Intent intent=new Intent(getActivity(),ThemeActivity.class);
			intent.putExtra("activityId", list.get(position-1).getActivityId());
			intent.putExtra("type", 1);
			startActivity(intent);
		}
		
	}
	class GetAllActivity extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			return HttpConnect.doGet(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog and both list indicators are stopped first, so they end whether the
			// request failed or succeeded.
			mDialogUtils.dismiss();
			mListView.stopLoadMore();
			mListView.stopRefresh();
			// An empty result counts as a failed request. On load-more, pageIndex is stepped back
			// so the next pull asks for the same page again; for example, it goes from 4 back to
			// 3.
			if(TextUtils.isEmpty(result)){
				ToastUtils.show(getActivity(), R.string.workbench_failrequest);
				if(!isRefresh){
					pageIndex--;
				}
			}else{
				JSONObject json=JSON.parseObject(result);
				// The placeholder is created with only setIfNoContent(true). The checkReturnCode
				// branch below still runs on the same result afterwards.
				if(json.getIntValue("iResultCode")==404 && isRefresh){
					list.clear();
					SingleAndThemeActivity item = new SingleAndThemeActivity();
					item.setIfNoContent(true);
					list.add(item);
					// Clicks are switched off while the placeholder is shown. The next 200 reply
					// switches them back on.
					mListView.setOnItemClickListener(null);
					adapter.notifyDataSetChanged();
				}
				// When checkReturnCode returns true, pull-to-load is turned off and the rows are
				// left unchanged. Otherwise, only code 200 loads data.
				if(WorkbenchUtiles.checkReturnCode(getActivity(), result)){
					mListView.setPullLoadEnable(false);
				}else if(json.getIntValue("iResultCode")==200){
					List<SingleAndThemeActivity> data=JSON.parseArray(json.getString("oResultContent"), SingleAndThemeActivity.class);
					// Refresh replaces the current rows, while load-more appends to them.
					if (isRefresh) {
						list.clear();
					}
					if(data.size()<PAGE_SIZE){
						mListView.setPullLoadEnable(false);
					}
					list.addAll(data);
					mListView.setOnItemClickListener(AllActivityFragment.this);
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}
		
	}


	/**
	 * Builds each row from the shared list. Placeholder items get a newly inflated no-content view
	 * every time, and real items reuse a tagged view through its ViewHolder.
	 */
	class MyAdapter extends BaseAdapter {
		private List<SingleAndThemeActivity> list;
		private LayoutInflater inflater;

		public void setData(List<SingleAndThemeActivity> list) {
			this.list = list;
		}

		public MyAdapter(Context context, List<SingleAndThemeActivity> list) {
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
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
			if (item.isIfNoContent()) {
				// This view is inflated without a tag, so when it is later passed back as
				// convertView for a real row, the null-tag check below inflates an item layout
				// instead of casting the tag.
				convertView = inflater.inflate(R.layout.workbench_item_novocalism, null);
				TextView content = (TextView) convertView.findViewById(R.id.workbench_item_novocalism_content);
				content.setText("暂无活动");
			} else {
				ViewHolder holder=null;
				if((convertView==null)||(convertView.getTag()==null)){
					convertView = inflater.inflate(R.layout.workbench_verifyactivity_item, null);
					holder=new ViewHolder();
					holder.cover=(ImageView)convertView.findViewById(R.id.workbench_verifyactivity_cover);
					holder.title=(TextView)convertView.findViewById(R.id.workbench_verifyactivity_title);
					holder.type=(TextView)convertView.findViewById(R.id.workbench_verifyactivity_type);
					holder.time=(TextView)convertView.findViewById(R.id.workbench_verifyactivity_time);
					holder.state=(TextView)convertView.findViewById(R.id.workbench_verifyactivity_state);
					holder.layout=(RelativeLayout)convertView.findViewById(R.id.workbench_verifyactivity_relativelayout);
					holder.go=(ImageView)convertView.findViewById(R.id.workbench_verifyactivity_go);
					convertView.setTag(holder);
				}else{
					holder=(ViewHolder)convertView.getTag();
				}
				
				holder.title.setText(item.getActivityTitle());
				holder.state.setText(item.getActivityState());
				holder.type.setText("类型："+item.getActivityType());
				// The poster path from the item is joined to a fixed host prefix before the image
				// is loaded.
				ImageLoader.getInstance().displayImage(
						"http://www.app.example"+item.getActivityPoster(),
						holder.cover);
				
				// The arrow icon is hidden on every row of this list.
				holder.go.setVisibility(View.GONE);
				
			}

			return convertView;
		}

		class ViewHolder {
			ImageView cover;
			TextView title;
			TextView type;
			TextView time;
			TextView state;
			RelativeLayout layout;
			ImageView go;
		}
	}
	 /**
	  * The begin call here and the end call in onPause use the same string resource, so together
	  * they bracket the time this fragment is visible.
	  */
	 @Override
	    public void onResume() {
	    	super.onResume();
	    	WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng45));
	    }
	    @Override
	    public void onPause() {
	    	super.onPause();
	    	WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng45));
	    }
}
