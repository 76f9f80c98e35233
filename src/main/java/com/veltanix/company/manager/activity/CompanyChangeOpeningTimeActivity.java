/*
 * Lets a store edit its opening hours: two labels show the start and end, each opens a 24-hour
 * time picker seeded from its own text, and the submit button sends "start-end" on a background
 * task. The old range arrives as a "time" extra; without it both labels show a lone colon, which
 * the click handler treats as no time set.
 */
package com.veltanix.company.manager.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.green.tomato.R;
import com.veltanix.logic.WorkBenchLogic;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

/**
 * @description :  用于门店营业时间修改
 */

public class CompanyChangeOpeningTimeActivity extends Activity implements View.OnClickListener{
   
	private TextView startTime;
	private TextView endTime;
	private String[] oldTime;
	private DialogUtils mDialogUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workbenchcompany_changeopentime);
       findView();
      //显示后台传过来的时间
       if(getIntent().getStringExtra("time")!=null)
       {
    	   // Splits on the hyphen, e.g. "08:00-20:30" gives "08:00" and "20:30"; it needs at least
    	   // one hyphen, or reading the second part fails.
    	   oldTime= getIntent().getStringExtra("time").trim().split("-");
    	   startTime.setText(oldTime[0]);
    	   endTime.setText(oldTime[1]);
       }else{
     	  // Splitting ":" on the colon leaves fewer than two parts, so a picker opened from this
     	  // label starts at 00:00.
     	  startTime.setText(":");
    	  endTime.setText(":");
       }
	}
		
	private void findView(){
		mDialogUtils=new DialogUtils(this);
      startTime=(TextView) findViewById(R.id.workbenchcompany_starttime);
      endTime=(TextView) findViewById(R.id.workbenchcompany_endtime);
      ((TextView) this.findViewById(R.id.title_text)).setText("开放时间");
  	  ((ImageView) this.findViewById(R.id.title_right_image)).setVisibility(View.GONE);
  	  ((ImageView) this.findViewById(R.id.title_left_button)).setOnClickListener(this);
  	  ((Button) this.findViewById(R.id.button_workbench_changephone)).setOnClickListener(this);
  	  // The company styling is applied here unconditionally.
  	  WorkbenchUtiles.changeToCompanyTitle(this,null);
	  WorkbenchUtiles.changeToCompanyBlueButton(findViewById(R.id.button_workbench_changephone));
	 
      startTime.setOnClickListener(this);
      endTime.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			finish();
			break;
		case R.id.button_workbench_changephone:
			change();
			break;
		case R.id.workbenchcompany_starttime:
			// The label's "HH:mm" text seeds the picker, e.g. "08:05" gives hour 8 and minute 5.
			String[] temp1= startTime.getText().toString().trim().split(":");
			// 没有已设时间时从00:00开始
			int hour1 = temp1.length > 1 ? Integer.parseInt(temp1[0]) : 0;
			int minute1 = temp1.length > 1 ? Integer.parseInt(temp1[1]) : 0;
			//选择开始时间
			 TimePickerDialog timeDialog = new TimePickerDialog(CompanyChangeOpeningTimeActivity.this,new TimePickerDialog.OnTimeSetListener() {
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					// Written back zero-padded, e.g. 9 and 5 become "09:05", so the label can be
					// parsed again on the next click.
					startTime.setText(new StringBuilder().append(formatTime(hourOfDay)).append(":").append(formatTime(minute)));
				}
			}, hour1, minute1, true);
		       timeDialog.show();
			break;
		case R.id.workbenchcompany_endtime:
			// Same parsing and picker as the start time, writing to the end label.
			String[] temp2= endTime.getText().toString().trim().split(":");
			int hour2 = temp2.length > 1 ? Integer.parseInt(temp2[0]) : 0;
			int minute2 = temp2.length > 1 ? Integer.parseInt(temp2[1]) : 0;
			//选择结束时间
			 TimePickerDialog timeDialog2 = new TimePickerDialog(CompanyChangeOpeningTimeActivity.this,new TimePickerDialog.OnTimeSetListener() {
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					endTime.setText(new StringBuilder().append(formatTime(hourOfDay)).append(":").append(formatTime(minute)));
				}
			}, hour2, minute2, true);
		       timeDialog2.show();
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Sends the labels as shown, e.g. "08:00-20:30", or ":-:" when neither was set. The catch only
	 * covers exceptions thrown while starting the task, not failures inside it.
	 */
	public void change(){		
		try {
			new MyAsync().execute(startTime.getText().toString().trim()+"-"+endTime.getText().toString().trim());
		} catch (Exception e) {
		     ToastUtils.show(getApplication(), R.string.workbench_failrequest);
		}
		
	}
	//不足两位时补零
    public String formatTime(int digital){
    	return digital<10?"0"+String.valueOf(digital):String.valueOf(digital);
    }
    //执行更改请求，传入开始的时间和结束的时间，如果修改成功返回默认页面
  
	   class MyAsync extends AsyncTask<String, Void, String> {
			@Override
			protected void onPreExecute() {
				mDialogUtils.show();
				mDialogUtils.cancleDialog();
			}

			@Override
			protected String doInBackground(String... arg0) {
				// Only one argument, the joined range, is passed to the request.
				return WorkBenchLogic.changeOpenintTimeRequest(arg0[0]);
			}

			@Override
			protected void onPostExecute(String str) {
				mDialogUtils.dismiss();
				// Success needs the generic check to pass (a false return) and result code 202;
				// any other response just closes the dialog and leaves the screen open.
				if (!WorkbenchUtiles.checkReturnCode(CompanyChangeOpeningTimeActivity.this, str)
						&& JSON.parseObject(str).getIntValue("iResultCode") == 202) {
					ToastUtils.show(getApplication(), R.string.workbench_changeok);
					finish();
				}
			}
		}
	   @Override
		public void onResume() {
			super.onResume();
			// Pairs with the end calls in onPause under the same string resource.
			WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng27));
			WorkbenchUtiles.youMentTimeBegin(this);
		}
		@Override
		public void onPause() {
			super.onPause();
			WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng27));
			WorkbenchUtiles.youMentTimeEnd(this);
		}
	   
	}
