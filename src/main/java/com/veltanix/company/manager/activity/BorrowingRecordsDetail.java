/*
 * Shows the paged borrowing records of one card and opens WorkbenchBookDetails with the book id of
 * a tapped row. The card's CardId and titleName arrive as intent extras from the records list.
 * onRefresh and onLoadMore set pageIndex and start getRecordsTask, which fetches that card's page
 * in the background and merges it into datas, the list shared with the adapter. It reuses the
 * records list layout with the search header hidden, so requests carry only the card id and the
 * page.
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
import com.veltanix.company.manager.adapter.CompanyBorrowRecordsDeatilAdapter;
import com.veltanix.company.manager.entity.CompanyRecordEntity;
import com.veltanix.logic.WorkBenchLogic;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.activity.WorkbenchBookDetails;

import java.util.ArrayList;
import java.util.List;

public class BorrowingRecordsDetail extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,CustomListView.ICustomListViewListener{


	
	private CustomListView mListView;

	/** 学生列表数据源 */
	private List<CompanyRecordEntity> datas;
	
	private CompanyBorrowRecordsDeatilAdapter adapter;
	
	private EditText mSearch;
	
	/** PageIndex */
	private int pageIndex=1;	
	
	private DialogUtils mDialogUtils;

	/**
	 * Read from the intent in onCreate and passed unchanged to every request. It is null if the
	 * extra was not supplied.
	 */
	private String CardId;
	
	private String titleName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.workbenchcompany_librarybooks);
		findViewById(R.id.workbenchcompany_searchheader).setVisibility(View.GONE);
		// Extras are read before init because init puts titleName into the title text.
		CardId = getIntent().getStringExtra("CardId");
		titleName = getIntent().getStringExtra("titleName");
		init();
		WorkbenchUtiles.changeToCompanyTitle(BorrowingRecordsDetail.this,null);
	}

	@SuppressWarnings("deprecation")
	private void init() {
		mDialogUtils = new DialogUtils(this);
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		findViewById(R.id.title_left_button).setOnClickListener(this);   
		((TextView)findViewById(R.id.title_text)).setText("("+titleName+")\u501f\u9605\u8bb0\u5f55\u8be6\u60c5");

		findViewById(R.id.mainscreen).setOnClickListener(this);
		findViewById(R.id.searchbook).setOnClickListener(this);
		mSearch = (EditText) findViewById(R.id.search);
		mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
            	WorkbenchUtiles.closeSoftKeyboard(BorrowingRecordsDetail.this, findViewById(R.id.mainscreen));
            	onRefresh();
            	return false;
            }  
        });
		WorkbenchUtiles.autoCloseEditTextHint(mSearch, R.string.workbench_searchlibraryhint);
	
		mListView = (CustomListView) findViewById(R.id.listView);
		mListView.setCustomListViewListener(this,12);
		datas = new ArrayList<CompanyRecordEntity>();
		adapter = new CompanyBorrowRecordsDeatilAdapter(this, datas);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);

		mListView.setSelector(android.R.color.transparent );
		
		// The first load runs only once the list view, datas and adapter are set up, since the
		// task's callback uses them.
		onRefresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this,WorkbenchBookDetails.class);
		// Positions run one ahead of datas indexes, so position 1 opens datas index 0. The book id
		// is boxed as an Integer extra under the key bookId.
		intent.putExtra("bookId", Integer.valueOf(datas.get(position-1).getBookId()));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		WorkbenchUtiles.closeSoftKeyboard(BorrowingRecordsDetail.this, findViewById(R.id.mainscreen));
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
		// Restarts at page 1 and re-enables load more. No keyword is passed, because the task
		// builds its request from CardId and pageIndex alone.
		pageIndex = 1;
		mListView.setPullLoadEnable(true);
		new getRecordsTask().execute();
	}
	
	@Override
	public void onLoadMore() {
		// Advanced before the task starts, since doInBackground reads the field when it runs. An
		// empty result rolls it back, so the same page is requested again next time.
		pageIndex++;
		
		new getRecordsTask().execute();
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
			return WorkBenchLogic.getBookRecordsDetail(CardId,pageIndex);
		}
		
		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			mListView.stopLoadMore();
			mListView.stopRefresh();
			
			if(TextUtils.isEmpty(result)) {
				ToastUtils.show(getApplicationContext(), getResources().getString(R.string.workbench_failrequest));
				if(pageIndex>1)
					pageIndex--;
			}else {
				JSONObject json = JSON.parseObject(result);
				// A 404 on page 1 shows a single no-content placeholder and detaches item clicks
				// so it cannot be opened. On later pages this block leaves datas untouched.
				if(json.getIntValue("iResultCode") == 404 && pageIndex==1) {
					CompanyRecordEntity entity = new CompanyRecordEntity();
					entity.setIfNoContent(true);
					datas.clear();
					datas.add(entity);
					adapter.notifyDataSetChanged();
					mListView.setOnItemClickListener(null);
				}
				
				// If checkReturnCode returns true, load more is turned off and the page is not
				// merged.
				if(WorkbenchUtiles.checkReturnCode(BorrowingRecordsDetail.this,result)) {
					mListView.setPullLoadEnable(false);
					return;
				}else if(json.getIntValue("iResultCode") == 200){
					List<CompanyRecordEntity> list = JSON.parseArray(json.getString("oResultContent"), CompanyRecordEntity.class);
					if(pageIndex==1)
						datas.clear();
					datas.addAll(list);
					adapter.notifyDataSetChanged();
					// Fewer than 20 rows marks the last page. For example, page 2 with 5 rows
					// turns load more off, while a full page of 20 keeps it on.
					if(list.size()<20) {
						mListView.setPullLoadEnable(false);
					}
					// Restores item clicks that a 404 placeholder may have removed.
					mListView.setOnItemClickListener(BorrowingRecordsDetail.this);
				}
				
			}
			
		}
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the end calls in onPause, which use the same string resource.
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng19));
		WorkbenchUtiles.youMentTimeBegin(BorrowingRecordsDetail.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng19));
		WorkbenchUtiles.youMentTimeEnd(BorrowingRecordsDetail.this);
	}

}
