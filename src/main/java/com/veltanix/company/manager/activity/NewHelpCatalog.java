/*
 * Lists help topics for the company workbench or the company reader, chosen by the flag extra, and
 * opens each topic in AboutInLib. The flag sets the title and which section is shown: 1 reveals
 * the workbench section, 2 the reader section, and any other value leaves both as the layout
 * defines them. Every help row builds an intent with flag 4, a page address and a title resource
 * id.
 */
package com.veltanix.company.manager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.more.AboutInLib;

/**
 * 帮助catalog
 */
public class NewHelpCatalog extends Activity implements View.OnClickListener{

	private TextView titleText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workbench_newhelpcatalog);
		init();
		// CompanyMainActivity sets LOGINFLAG to 2 when it builds its layout; only in that mode is
		// the company title style applied.
		if(BaseApp.LOGINFLAG==2){
			WorkbenchUtiles.changeToCompanyTitle(this, null);
		}
	}
	
	private void init(){
		findViewById(R.id.title_left_button).setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.title_text);
		// All seven rows get this listener whichever section the flag reveals.
		findViewById(R.id.workbench_newhelp_1).setOnClickListener(this);
		findViewById(R.id.workbench_newhelp_2).setOnClickListener(this);
		findViewById(R.id.workbench_newhelp_3).setOnClickListener(this);
		findViewById(R.id.workbench_newhelp_4).setOnClickListener(this);
		findViewById(R.id.workbench_newhelp_11).setOnClickListener(this);
		findViewById(R.id.workbench_newhelp_12).setOnClickListener(this);
		findViewById(R.id.workbench_newhelp_13).setOnClickListener(this);
		switch(getIntent().getIntExtra("flag", 0)){
		case 1:
			titleText.setText(R.string.workbench_string17);
			findViewById(R.id.workbench_newhelp_companyworkbench).setVisibility(View.VISIBLE);
			break;
		case 2:
			titleText.setText(R.string.workbench_biaoshi2);
			findViewById(R.id.workbench_newhelp_companyreader).setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The intent is built on every click, including the back button, where it is never
		// started.
		Intent help = new Intent(this,AboutInLib.class);
		help.putExtra("flag", 4);
		switch(v.getId()){
		case R.id.title_left_button:
			onBackPressed();
			break;
		case R.id.workbench_newhelp_1:
			help.putExtra("adress", "http://www.library-app.example/App_Wap/qiye/borrowBook_Admin.htm");
			// The title goes in as a resource id int rather than text, so a receiver reads it as
			// an integer extra.
			help.putExtra("title", R.string.workbench_biaoshi3);
			startActivity(help);
			break;
		case R.id.workbench_newhelp_2:
			help.putExtra("adress", "http://www.library-app.example/App_Wap/qiye/returnBook_admin.htm");
			help.putExtra("title", R.string.workbench_biaoshi4);
			startActivity(help);
			break;
		case R.id.workbench_newhelp_3:
			help.putExtra("adress", "http://www.library-app.example/App_Wap/qiye/changeBook.htm");
			help.putExtra("title", R.string.workbench_biaoshi5);
			startActivity(help);
			break;
		case R.id.workbench_newhelp_4:
			help.putExtra("adress", "http://www.library-app.example/App_Wap/qiye/activity_admin.htm");
			help.putExtra("title", R.string.workbench_biaoshi6);
			startActivity(help);
			break;
		case R.id.workbench_newhelp_13:
			help.putExtra("adress", "http://www.library-app.example/App_Wap/qiye/borrowMore.htm");
			help.putExtra("title", R.string.workbench_biaoshi7);
			startActivity(help);
			break;
		case R.id.workbench_newhelp_12:
			help.putExtra("adress", "http://www.library-app.example/App_Wap/qiye/returnBook.htm");
			help.putExtra("title", R.string.workbench_biaoshi8);
			startActivity(help);
			break;
		case R.id.workbench_newhelp_11:
			help.putExtra("adress", "http://www.library-app.example/App_Wap/qiye/borrowBook.htm");
			help.putExtra("title", R.string.workbench_biaoshi9);
			startActivity(help);
			break;
		}
	}
}
