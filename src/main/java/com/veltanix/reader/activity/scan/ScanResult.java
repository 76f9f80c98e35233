/*
 * Shows the string passed under the "result" extra in a text view, with a button that closes the
 * screen.
 */
package com.veltanix.reader.activity.scan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.green.tomato.R;

/**
 * 类说明: 简单显示扫描结果
 *
 */
public class ScanResult extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_result);
		// getExtras() is used without a check, so the starting Intent must carry an extras Bundle.
		Bundle bundle = getIntent().getExtras();
		Button scan_result_cancle = (Button) findViewById(R.id.scan_result_cancle);
		TextView scan_result = (TextView) findViewById(R.id.scan_result);
		scan_result_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		scan_result.setText(bundle.getString("result"));
	}

}
