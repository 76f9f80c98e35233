/*
 * Lists borrowing records page by page, optionally filtered by a search keyword, and opens
 * BorrowingRecordsDetail for the tapped row with its CardId and real name. onRefresh and
 * onLoadMore set pageIndex and start getRecordsTask. Its background call reads that field, and its
 * onPostExecute merges the page into datas, the list the adapter displays. The list view's refresh
 * and load-more callbacks, the search button and the keyboard action all lead to those two
 * methods, and init triggers the first load.
 */
package com.veltanix.company.manager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.component.CustomListView;
import com.green.tomato.R;
import com.veltanix.company.manager.adapter.CompanyBorrowRecordsAdapter;
import com.veltanix.company.manager.entity.CompanyRecordEntity;
import com.veltanix.logic.WorkBenchLogic;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.ArrayList;
import java.util.List;

public class BorrowingRecords extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,CustomListView.ICustomListViewListener{

	/** 学生列表*/
	private CustomListView mListView;

	/** 学生列表数据源 */
	private List<CompanyRecordEntity> datas;
	
	private CompanyBorrowRecordsAdapter adapter;
	
	private EditText mSearch;
	
	/** PageIndex */
	private int pageIndex=1;	
	
	private DialogUtils mDialogUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.workbenchcompany_librarybooks);
		init();
		WorkbenchUtiles.changeToCompanyTitle(BorrowingRecords.this,null);
	}

	private void init() {
		mDialogUtils = new DialogUtils(this);
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		findViewById(R.id.title_left_button).setOnClickListener(this);  
		((TextView)findViewById(R.id.title_text)).setText(R.string.workbench_string47);

		findViewById(R.id.mainscreen).setOnClickListener(this);
		findViewById(R.id.searchbook).setOnClickListener(this);
		mSearch = (EditText) findViewById(R.id.search);
		mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
            	WorkbenchUtiles.closeSoftKeyboard(BorrowingRecords.this, findViewById(R.id.mainscreen));
            	onRefresh();
            	return false;
            }  
        });
		WorkbenchUtiles.autoCloseEditTextHint(mSearch, R.string.workbench_searchlibraryhint);
	
		mListView = (CustomListView) findViewById(R.id.listView);
		mListView.setCustomListViewListener(this,12);
		datas = new ArrayList<CompanyRecordEntity>();
		adapter = new CompanyBorrowRecordsAdapter(this, datas);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);

		mListView.setSelector(android.R.color.transparent );
		
		// The first load runs only after the list view, datas and adapter exist, because the
		// task's callback uses all three.
		onRefresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, BorrowingRecordsDetail.class);
		// List positions are one ahead of datas indexes, so position 1 opens datas index 0. CardId
		// and titleName are the extra keys the detail screen reads.
		intent.putExtra("CardId", datas.get(position-1).getCardId());
		intent.putExtra("titleName", datas.get(position-1).getRealName());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		WorkbenchUtiles.closeSoftKeyboard(BorrowingRecords.this, findViewById(R.id.mainscreen));
		switch(v.getId()) {
		case R.id.title_left_button:
			this.onBackPressed();
			break;
		case R.id.searchbook:
			onRefresh();
			break;
		}
	}


	
	@Override
	public void onRefresh() {
		// A refresh restarts at page 1 and re-enables load more, which an earlier short or failed
		// page may have turned off. An empty search box is sent as the keyword "0".
		pageIndex = 1;
		mListView.setPullLoadEnable(true);
		if(TextUtils.isEmpty(mSearch.getText().toString().trim())) {
			new getRecordsTask().execute("0");
		}else {
			new getRecordsTask().execute(mSearch.getText().toString().trim());
		}
	}
	
	@Override
	public void onLoadMore() {
		// The page is advanced before the task starts because doInBackground reads pageIndex when
		// it runs; an empty result rolls it back.
		pageIndex++;
		if(TextUtils.isEmpty(mSearch.getText().toString().trim())) {
			new getRecordsTask().execute("0");
		}else {
			new getRecordsTask().execute(mSearch.getText().toString().trim());
		}
	}

	
	/**
	 * 获取学生借阅记录列表
	 */
	class getRecordsTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			return WorkBenchLogic.getBookRecords(pageIndex,params[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			// Both indicators are stopped, whichever action started this task.
			mListView.stopLoadMore();
			mListView.stopRefresh();
			
			if(TextUtils.isEmpty(result)) {
				// The page advanced by load more is taken back so the next attempt requests it again.
				if(pageIndex>1)
					pageIndex--;
				ToastUtils.show(getApplicationContext(), getResources().getString(R.string.workbench_failrequest));
			}else {
				JSONObject json = JSON.parseObject(result);
				// A 404 on the first page replaces the list with a single placeholder entity
				// marked as having no content. Item clicks are detached so the placeholder cannot
				// be opened.
				if(json.getIntValue("iResultCode") == 404 && pageIndex==1) {
					CompanyRecordEntity entity = new CompanyRecordEntity();
					entity.setIfNoContent(true);
					datas.clear();
					datas.add(entity);
					adapter.notifyDataSetChanged();
					mListView.setOnItemClickListener(null);
				}
				
				// When checkReturnCode returns true, load more is turned off and nothing is
				// merged.
				if(WorkbenchUtiles.checkReturnCode(BorrowingRecords.this,result)) {
					mListView.setPullLoadEnable(false);
					return;
				}else if(json.getIntValue("iResultCode") == 200){
					List<CompanyRecordEntity> list = JSON.parseArray(json.getString("oResultContent"), CompanyRecordEntity.class);
					// Page 1 replaces the list; later pages append to it.
					if(pageIndex==1)
						datas.clear();
					datas.addAll(list);
					adapter.notifyDataSetChanged();
					// A page with fewer than 20 rows is treated as the last one; for example, page
					// 3 returning 7 rows turns load more off.
					if(list.size()<20) {
						mListView.setPullLoadEnable(false);
					}
					// Re-attaches item clicks, which a 404 placeholder may have removed.
					mListView.setOnItemClickListener(BorrowingRecords.this);
				}
				
			}
			
		}
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the end calls in onPause, which use the same string resource.
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng18));
		WorkbenchUtiles.youMentTimeBegin(BorrowingRecords.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng18));
		WorkbenchUtiles.youMentTimeEnd(BorrowingRecords.this);
	}

}
