/*
 * Shows the books of one company library as a paged, pull-to-refresh list, filtered by a row of
 * category tabs and an optional search term. At startup the library is read from the launching
 * intent and the categories are fetched. When that request returns, the first book page is
 * requested and one tab is built per category. Refresh, load-more, search and tab taps all go
 * through getBooksTask, which shares pageIndex, count, bookTypeChoose and bookList with the
 * activity. Tapping a book opens one of two detail screens, chosen by the tag extra.
 */
package com.veltanix.company.manager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.component.CustomListView;
import com.green.tomato.R;
import com.veltanix.company.employee.activity.QiyeBookDetail;
import com.veltanix.company.manager.adapter.CompanyBooksAdapter;
import com.veltanix.company.manager.entity.CompanyBookEntity;
import com.veltanix.company.manager.entity.CompanyBookTypeEntity;
import com.veltanix.logic.WorkBenchLogic;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.activity.WorkbenchBookDetails;

import java.util.ArrayList;
import java.util.List;

public class CompanyLibraryBooksActivity extends Activity implements CustomListView.ICustomListViewListener,AdapterView.OnItemClickListener,View.OnClickListener {

	private LayoutInflater inflater;
	private DialogUtils mDialogUtils;
	private String libraryName;
	/**
	 * Falls back to 0 when the intent carries no libraryId, and every category and book request is
	 * sent with this value.
	 */
	private int libraryId;
	/**
	 * Value 1 opens WorkbenchBookDetails on an item tap; any other value, including the default 0,
	 * opens QiyeBookDetail.
	 */
	private int tag;
	private TextView allType;
	private EditText mSearch;
	private CustomListView mListView;

	private CompanyBooksAdapter adapter;
	private LinearLayout scrollView;

	private List<CompanyBookTypeEntity> typeList ;
	private List<CompanyBookEntity> bookList;
	private List<TextView> textViewList;

	/**
	 * Index into typeList; 0 is the built-in all-categories entry added in init, so the first load
	 * is unfiltered.
	 */
	private int bookTypeChoose = 0;
	/**
	 * 1-based page number: onRefresh resets it to 1 and onLoadMore advances it before each
	 * request.
	 */
	private int pageIndex=1;
	/**
	 * Total taken from the server's Count field and compared with bookList's size to stop paging;
	 * onRefresh sets it back to 0 before requesting the first page.
	 */
	private int count = 0;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workbenchcompany_librarybooks);
		libraryName = getIntent().getStringExtra("libraryName");
		libraryId = getIntent().getIntExtra("libraryId", 0);
		tag = getIntent().getIntExtra("tag", 0);
		
		init();
	}

	private void init() {

		inflater = LayoutInflater.from(this);
		typeList = new ArrayList<CompanyBookTypeEntity>();
		bookList = new ArrayList<CompanyBookEntity>();
		textViewList = new ArrayList<TextView>();
		mDialogUtils = new DialogUtils(this);

		// The first category is added locally, so index 0 exists before the server's categories
		// are appended after it.
		typeList.add(new CompanyBookTypeEntity("0","全部"));

		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		findViewById(R.id.title_left_button).setOnClickListener(this);

		if(!TextUtils.isEmpty(libraryName)){
			((TextView)findViewById(R.id.title_text)).setText(libraryName+"企业馆藏书");
		}		

		//工作台公共页面标题
		WorkbenchUtiles.changeToCompanyTitle(this, null);
		findViewById(R.id.mainscreen).setOnClickListener(this);

		findViewById(R.id.searchbook).setOnClickListener(this);
		mSearch = (EditText) findViewById(R.id.search);
		scrollView = (LinearLayout) findViewById(R.id.workbenchcompany_booktypescrollview);

		mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				WorkbenchUtiles.closeSoftKeyboard(CompanyLibraryBooksActivity.this, findViewById(R.id.mainscreen));
				// Any editor action, not only search, closes the keyboard and restarts from page 1
				// with the current text.
				onRefresh();
				return false;
			}
		});

		WorkbenchUtiles.autoCloseEditTextHint(mSearch,R.string.workbench_searchlibraryhint);

		mListView = (CustomListView) findViewById(R.id.listView);
		mListView.setCustomListViewListener(this,12);

		adapter = new CompanyBooksAdapter( CompanyLibraryBooksActivity.this, bookList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		mListView.setSelector(android.R.color.transparent);

		// Books are not requested here; the type task's onPostExecute triggers the first
		// onRefresh.
		new getBookTypeTask().execute();
	}

	@Override
	public void onClick(View v) {

		WorkbenchUtiles.closeSoftKeyboard(this, findViewById(R.id.mainscreen));
		switch (v.getId()) {
			// 返回
			case R.id.title_left_button:
				onBackPressed();
				break;
			case R.id.searchbook:
				onRefresh();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if(tag == 1){
			Intent i = new Intent(CompanyLibraryBooksActivity.this, WorkbenchBookDetails.class);
			// The list position is one ahead of the bookList index, so position 1 maps to the
			// first book.
			i.putExtra("bookId", bookList.get(position-1).getBookId());
			startActivity(i);
		}else{
			Intent i = new Intent(CompanyLibraryBooksActivity.this, QiyeBookDetail.class);
			// This screen receives the id as a String, while WorkbenchBookDetails receives
			// getBookId's own type.
			i.putExtra("bookId", bookList.get(position-1).getBookId()+"");
			startActivity(i);
		}
					
	}

	@Override
	public void onRefresh() {
		count = 0;
		pageIndex = 1;
		// A previous search or category may have switched load-more off, so it is re-enabled for
		// the new first page.
		mListView.setPullLoadEnable(true);
		if(TextUtils.isEmpty(mSearch.getText().toString().trim())){
			// An empty search box is sent as the literal "0" in place of a search term; the
			// category comes from the selected tab's bookClass.
			new getBooksTask().execute(typeList.get(bookTypeChoose).getBookClass(),"0");
		}else{
			new getBooksTask().execute(typeList.get(bookTypeChoose).getBookClass(),mSearch.getText().toString().trim());
		}
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request, and getBooksTask moves it back if the response
		// is empty.
		pageIndex++;
		if(TextUtils.isEmpty(mSearch.getText().toString().trim())){
			new getBooksTask().execute(typeList.get(bookTypeChoose).getBookClass(),"0");
		}else{
			new getBooksTask().execute(typeList.get(bookTypeChoose).getBookClass(),mSearch.getText().toString().trim());
		}
	}
	/**
	 * Resets every tab to gray and clickable, then highlights the chosen one and makes it
	 * unclickable, so tapping the current tab again does not reload.
	 */
	private void selectType(TextView text){
		for(int i=0;i<textViewList.size();i++){
			textViewList.get(i).setTextColor(getResources().getColor(R.color.deep_gray));
			textViewList.get(i).setClickable(true);
		}

		text.setTextColor(getResources().getColor(R.color.qiye_title_bg));
		text.setClickable(false);
	}

	class getBookTypeTask extends AsyncTask<Void,Void,String>{

		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			//获取企业馆藏书类型
			return WorkBenchLogic.getCompanyBooksType(libraryId);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			// Refresh runs before the type result is checked, so the book list loads even when the
			// category request fails.
			onRefresh();
			if(!(WorkbenchUtiles.checkReturnCode(CompanyLibraryBooksActivity.this, result))){

				JSONObject  json = JSON.parseObject(result);

				if(json.getIntValue("iResultCode") == 200){

					// The server's categories go after the local all-categories entry, so tab i
					// always matches the typeList index i that its click handler stores.
					typeList.addAll(JSON.parseArray(json.getString("oResultContent"), CompanyBookTypeEntity.class));
					
					for(int i=0;i<typeList.size();i++){

						final int index = i;
						final TextView text = new TextView(CompanyLibraryBooksActivity.this);
						text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						text.setTextColor(getResources().getColor(R.color.deep_gray));
						text.setTextSize(17);
						text.setGravity(Gravity.CENTER);
						text.setPadding(15, 10, 15, 10);
						text.setText(typeList.get(i).getBookClassText());
						text.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								bookTypeChoose = index;
								selectType(text);
								onRefresh();
							}
						});
						textViewList.add(text);
						
						// Dividers go only between tabs; for example, three tabs get two dividers.
						if(i>0){
							scrollView.addView(inflater.inflate(R.layout.dividing_line, null));
						}
						scrollView.addView(text);
					}
					// Highlights the first tab, the all-categories entry, which matches the
					// initial bookTypeChoose of 0.
					selectType(textViewList.get(0));
				}
			}
		}
	}

	class getBooksTask extends AsyncTask<String, Void,String>{
		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}
		@Override
		protected String doInBackground(String... params) {
			return WorkBenchLogic.getCompanyBooks(libraryId, count, params[0], params[1], pageIndex);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			mListView.stopLoadMore();
			mListView.stopRefresh();

			if(TextUtils.isEmpty(result)){
				ToastUtils.show(getApplicationContext(), R.string.workbench_failrequest);
				// Undoes onLoadMore's increment so the next pull retries the failed page; page 1
				// is left unchanged.
				if(pageIndex > 1){
					pageIndex--;
				}
			}else{
				JSONObject  json = JSON.parseObject(result);
				if(json.getIntValue("iResultCode") == 404){
					// A 404 on the first page replaces the list with a single entry flagged as no
					// content, and item clicks are detached so that entry cannot open a detail
					// screen.
					if(pageIndex == 1){
						CompanyBookEntity entity = new CompanyBookEntity();
						entity.setIfNoContent(true);
						bookList.clear();
						bookList.add(entity);
						adapter.notifyDataSetChanged();
						mListView.setOnItemClickListener(null);
					}
				}
				// Whenever checkReturnCode returns true, load-more is turned off, so a failed page
				// ends paging until the next refresh.
				if(WorkbenchUtiles.checkReturnCode(CompanyLibraryBooksActivity.this, result)){
					mListView.setPullLoadEnable(false);
				}else {
					if(json.getIntValue("iResultCode") == 200){

						JSONObject result_f =  JSON.parseObject(json.getString("oResultContent"));  
						count = result_f.getIntValue("Count");
						List<CompanyBookEntity> data = JSON.parseArray(result_f.getString("Info"), CompanyBookEntity.class);

						// Page 1 replaces the list; later pages append to it.
						if(pageIndex == 1){
							bookList.clear();
						}

						bookList.addAll(data);
						adapter.notifyDataSetChanged();
						
						// Paging stops once the counted total has arrived; for example, with Count
						// 25 and pages of 12, 12 and 1 books, load-more turns off after the third
						// page.
						if(bookList.size()>=count){
							mListView.setPullLoadEnable(false);
						}
						// Re-attaches the click listener that a 404 placeholder may have removed.
						mListView.setOnItemClickListener(CompanyLibraryBooksActivity.this);
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The begin and end calls use the same string resource and are paired across onResume and
		// onPause.
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng12));
		WorkbenchUtiles.youMentTimeBegin(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng12));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
}
