/*
 * Shows a book-problem feedback screen in one of two modes, chosen by the boolean extra "type".
 * When it is true, the screen shows a prompt and a button that sets the shared Common.problemFlag
 * and reopens ScanActivity to report a problem. When it is false, the screen shows a confirmation
 * text picked by HelpInLibPopWindow.moreOrBorrowCart and a button that only closes the screen.
 * onResume and onPause bracket each visible period with begin and end calls on WorkbenchUtiles.
 */
package com.veltanix.reader.activity.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.tomato.R;
import com.veltanix.constants.Common;
import com.veltanix.reader.popwindow.HelpInLibPopWindow;
import com.veltanix.workbench.WorkbenchUtiles;

/**
 * ClassDescription:问题反馈
 */
public class ProblemFeedBackActivity extends Activity implements View.OnClickListener {
	private ImageView cancel;// 取消按钮
	private Button confirm, confirm2;// 立即反馈,我知道了
	private TextView problem_text1, problem_text2;// 反馈文字说明
	/**
	 * Set once in onCreate before findView runs, because findView reads it to decide which pair of
	 * button and text is shown.
	 */
	boolean flag;// 跳转方式

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.problem_feedback_layout);
		// getExtras() is dereferenced directly, so the starting Intent must carry an extras
		// Bundle; a Bundle without the "type" key reads as false.
		flag = getIntent().getExtras().getBoolean("type");// 标记：有书本通过书本条形码反馈；无书-通过箭头条形码反馈
		findView();
	}

	private void findView() {
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		cancel = (ImageView) findViewById(R.id.title_left_button);
		((TextView) findViewById(R.id.title_text)).setText(R.string.problem_book_feedback);
		confirm = (Button) findViewById(R.id.confirm_button);
		confirm2 = (Button) findViewById(R.id.confirm_button2);
		problem_text1 = (TextView) findViewById(R.id.problem_text1);
		problem_text2 = (TextView) findViewById(R.id.problem_text2);
		//flag true:有图书
		if (flag) {
			confirm.setVisibility(View.VISIBLE);
			problem_text1.setVisibility(View.VISIBLE);
			confirm2.setVisibility(View.GONE);
			problem_text2.setVisibility(View.GONE);
		} else {
			confirm.setVisibility(View.GONE);
			problem_text1.setVisibility(View.GONE);
			// Only the values 0 and 1 replace the text; any other value leaves problem_text2 with
			// whatever text the layout gives it.
			if (HelpInLibPopWindow.moreOrBorrowCart == 0) {
				problem_text2.setText("图书问题已提交，你可以借阅此书（不会影响今后的借还），也可以在借阅车中将此书删除。");
			} else if (HelpInLibPopWindow.moreOrBorrowCart == 1) {
				problem_text2.setText("图书问题已提交，你可以选择继续借阅这本书，不会影响你今后的借还。");
			}
			confirm2.setVisibility(View.VISIBLE);
			problem_text2.setVisibility(View.VISIBLE);
		}
		confirm.setOnClickListener(this);
		confirm2.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			finish();
			break;
		case R.id.confirm_button:
			// With the shared flag set, ScanActivity hides its code-type selectors and sends codes
			// to ShootBookCover; ScanActivity clears the flag again in its onDestroy.
			Common.problemFlag = true;
			Intent intent = new Intent(this, ScanActivity.class);
			startActivity(intent);
			// Finishing here means leaving the scan screen does not return to this feedback
			// screen.
			finish();
			break;
		case R.id.confirm_button2:
			finish();
			break;
		}
	}

	//友盟统计
    @Override
    public void onResume() {
          super.onResume();
          WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng48));
          WorkbenchUtiles.youMentTimeBegin(this);
    }

    @Override
    public void onPause() {
          super.onPause();
          // Uses the same string resource as onResume so every begin call is matched by an end
          // call with the same id.
          WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng48));
          WorkbenchUtiles.youMentTimeEnd(this);
    }
}
