/*
 * Shows the return-success screen with the text from the "content" extra. When the "preferential"
 * extra holds a JSON response with iResultCode 200, it also shows an image, title and body taken
 * from oResultContent. Tapping the image opens PreferentialDetail with the VoiceId read from that
 * response. The title's back button and the system back key both go through onBackPressed, which
 * sets Common.loginBackMy and starts MainActivity.
 */
package com.veltanix.reader.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.BaseApp;
import com.veltanix.constants.Common;
import com.veltanix.reader.activity.MainActivity;
import com.veltanix.reader.activity.side.PreferentialDetail;

public class ReturnBookSuccessPreferential extends Activity {

	public final String TAG = "ReturnBookSuccessPreferential";

	BaseApp mApp;

	private ImageView cancel;
	private TextView title;
	private TextView return_book_name;
	private ScrollView have_content;
	private String preferential;
	private String content;

	private ImageView preferential_image;
	private TextView preferential_title;
	private TextView preferential_content;
	private String vocalismId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.return_book_success_preferential);

		mApp = (BaseApp) getApplication();

		// getExtras() is used without a null check, so the starting intent must carry extras.
		// Either string may be absent, in which case it is null.
		preferential = getIntent().getExtras().getString("preferential");
		content = getIntent().getExtras().getString("content");
		findView();

	}

	private void findView() {

		cancel = (ImageView) findViewById(R.id.title_left_button);
		title = (TextView) findViewById(R.id.title_text);
		title.setText("还书成功");
		findViewById(R.id.title_right_image).setVisibility(View.GONE);

		preferential_title = (TextView) findViewById(R.id.preferential_title);
		preferential_content = (TextView) findViewById(R.id.preferential_content);
		preferential_image = (ImageView) findViewById(R.id.preferential_image);

		have_content = (ScrollView) findViewById(R.id.have_content);
		return_book_name = (TextView) findViewById(R.id.return_book_name);

		return_book_name.setText(content);

		// An empty or missing preferential string hides the offer area. After parsing, any code
		// other than 200 hides it as well.
		if (TextUtils.isEmpty(preferential)) {
			have_content.setVisibility(View.GONE);
		} else {
			have_content.setVisibility(View.VISIBLE);
			JSONObject json = JSONObject.parseObject(preferential);
			if (json.getIntValue("iResultCode") == 200) {
				JSONObject obj = json.getJSONObject("oResultContent");
				// VoiceImage is appended to a fixed host as a path and loaded by the shared
				// ImageLoader instance.
				ImageLoader.getInstance().displayImage(
						"http://www.reader-service.example"
								+ obj.getString("VoiceImage"),
						preferential_image);
				preferential_title.setText(obj.getString("VoiceTitle"));
				preferential_content
						.setText(obj.getString("VoiceContent"));
				vocalismId = obj.getString("VoiceId");
			} else {
				have_content.setVisibility(View.GONE);
			}

		}

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// When no offer was parsed, vocalismId is still null and is passed as it is.
		preferential_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReturnBookSuccessPreferential.this,
						PreferentialDetail.class);
				intent.putExtra("vocalismId", vocalismId);
				startActivity(intent);

			}
		});

	}

	@Override
	public void onBackPressed() {
		Common.loginBackMy = true;
		Intent intent = new Intent(ReturnBookSuccessPreferential.this,
				MainActivity.class);
		startActivity(intent);
		finish();

	}

}
