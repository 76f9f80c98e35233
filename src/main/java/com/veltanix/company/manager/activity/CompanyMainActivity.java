/*
 * Hosts the company manager's main screen: on creation it either consumes a pending relogin flag
 * and hands off to CompanyLoginActivity, or loads the saved login values into the application
 * object and shows the home fragment. Two bottom tabs swap the home and more fragments into the
 * home_content container through switchTab, which restyles both tabs, while the borrow and return
 * buttons open other screens. The static haveUnreadMail flag picks the unread variant of the home
 * tab icon each time the tabs are restyled. A second back press within about a second returns to
 * WelcomeActivity with clostAllActivity set.
 */
package com.veltanix.company.manager.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.TomatoApplication;
import com.veltanix.WelcomeActivity;
import com.veltanix.company.manager.fragment.CompanyHomePageFragment;
import com.veltanix.company.manager.fragment.CompanyMoreFragment;
import com.veltanix.logic.WorkBenchLogic;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.scan.CirculateScan;

/**
 * 主页面activity
 */
public class CompanyMainActivity extends FragmentActivity implements View.OnClickListener {
	private CompanyHomePageFragment companyHomePageFragment;
	private CompanyMoreFragment companyMoreFragment;
	private TextView mBorrowBook;//借书按钮
	private TextView mReturnBook;//还书按钮
	private FragmentTransaction transaction;
	/**
	 * Static, so it outlives this instance; switchTab reads it whenever it restyles the tabs.
	 */
	public static boolean haveUnreadMail = false;//是否有未读消息
	public static TextView mWorkpaceHome;//控件主页按钮
	private TextView mMore;//控件更多按钮
	private TomatoApplication mApp;
	private SharedPreferences loginSp;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// The flag is cleared before redirecting so the next creation of this activity builds the
		// workbench normally; on this path init is skipped and no views are bound.
		if(WorkbenchUtiles.RELOGIN){
			WorkbenchUtiles.RELOGIN = false;
			startActivity(new Intent(this, CompanyLoginActivity.class));
			finish();
		}else{
			setContentView(R.layout.workbenchcompany_main);
			// Marks company login mode; NewHelpCatalog checks for the value 2 to apply the company
			// title style.
			BaseApp.LOGINFLAG = 2;
			init();
		}
	}
	private void init(){
		mApp = (TomatoApplication) getApplication();
		loginSp = getSharedPreferences("login", MODE_PRIVATE);
		// Copies the values stored under the login preferences into the application object; absent
		// keys fall back to an empty name, 0 for both ids and "0" for the key.
		mApp.setManagerName(loginSp.getString("companyManagerName", ""));
		mApp.setManagerId(loginSp.getInt("managerId", 0));
		mApp.setInLibraryId(loginSp.getInt("inLibraryId", 0));
		mApp.setManagerKey(loginSp.getString("managerKey", "0"));
		mApp.setInLibraryName(loginSp.getString("InLibraryName", ""));
		WorkBenchLogic.instance(this);
		mBorrowBook = (TextView)findViewById(R.id.borrow_book);
		mBorrowBook.setOnClickListener(this);
		mReturnBook = (TextView)findViewById(R.id.return_book);
		mReturnBook.setOnClickListener(this);
		mWorkpaceHome = (TextView)findViewById(R.id.workbenchcompany_home);
		mWorkpaceHome.setOnClickListener(this);
		mMore = (TextView)findViewById(R.id.workbenchcompany_more);
		mMore.setOnClickListener(this);
		// Both fragments must exist before selectWorkbench, which commits the home fragment and
		// then restyles the tabs through the views bound above.
		companyMoreFragment  =  new CompanyMoreFragment();
		companyHomePageFragment = new CompanyHomePageFragment();
		selectWorkbench();	
	}
	@Override
	protected void onResume() {
		super.onResume();
		WorkbenchUtiles.youMentTimeBegin(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentTimeEnd(this);
	}
	@Override
	public void onClick(View v) {
		// Recreates the fragments if either reference is missing, so the replace calls below never
		// receive null.
		if(companyHomePageFragment==null||companyMoreFragment==null){
			companyMoreFragment  =  new CompanyMoreFragment();
			companyHomePageFragment = new CompanyHomePageFragment();
		}
		// A transaction is begun and committed on every click; for the borrow and return buttons
		// it carries no operation and only the activity launch takes effect.
		transaction = getSupportFragmentManager().beginTransaction();
		switch(v.getId()){
		case R.id.borrow_book:
			startActivity(new Intent(this, BorrowBookInputId.class));
			break;
		case R.id.return_book:
			startActivity(new Intent(this, CirculateScan.class).putExtra("flag", 3));
			break;
		case R.id.workbenchcompany_home:
			switchTab(mWorkpaceHome, R.drawable.workbenchcompany_home_select);
			transaction.replace(R.id.home_content, companyHomePageFragment);
			break;
		case R.id.workbenchcompany_more:
			switchTab(mMore,R.drawable.workbenchcompany_more_select);
			transaction.replace(R.id.home_content, companyMoreFragment);
			break;
		default:
			break;
		}
		transaction.commit();
	}
	/**
	 * Resets both tabs to their normal icon and gray text, then gives the chosen tab its selected
	 * icon and title color and disables it, so tapping the active tab again does nothing; every
	 * other button is re-enabled. A missing SD card only shows a toast and does not stop the
	 * switch.
	 */
	private void switchTab(TextView textView,int resId){
		if(!WorkbenchUtiles.checkSDcard()){
			ToastUtils.show(this, R.string.workbench_string64);
		}
		if(haveUnreadMail){
			mWorkpaceHome.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.workbenchcompany_home_nromal_unread), null, null);
		}else{
			mWorkpaceHome.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.workbenchcompany_home_nromal), null, null);
		}
 		mWorkpaceHome.setTextColor(getResources().getColor(R.color.gray_text));
		mMore.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.workbenchcompany_more_normal), null, null);
		mMore.setTextColor(getResources().getColor(R.color.gray_text));
		// The selected-unread icon applies only to the home tab; e.g. with haveUnreadMail true and
		// the more tab chosen, home gets the normal-unread icon and more gets resId.
		if(haveUnreadMail&&resId==R.drawable.workbenchcompany_home_select){
			textView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.workbenchcompany_home_select_unread), null, null);
		}else{
			textView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(resId), null, null);
		}
		textView.setTextColor(getResources().getColor(R.color.qiye_title_bg));
		mBorrowBook.setEnabled(true);
		mReturnBook.setEnabled(true);
		mWorkpaceHome.setEnabled(true);
		mMore.setEnabled(true);
		textView.setEnabled(false);
	}
	public void selectWorkbench(){
		transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.home_content, companyHomePageFragment);
		transaction.commit();
		switchTab(mWorkpaceHome,R.drawable.workbenchcompany_home_select);
	}
	@Override
	public void onBackPressed() {
		// closeTime starts at 0, so the first press always shows the hint. Times are whole
		// seconds: a press at 100 stores 100; a press at 101 gives a difference of 1, which is not
		// greater than 1, so the app closes; a press at 102 instead shows the hint again.
		if(System.currentTimeMillis()/1000 - closeTime>1){
			closeTime = System.currentTimeMillis()/1000;
			ToastUtils.show(getApplicationContext(), R.string.workbench_string87);
		}else{
			WelcomeActivity.clostAllActivity = true;
			startActivity(new Intent(this,WelcomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
	}
	private long closeTime;
}
