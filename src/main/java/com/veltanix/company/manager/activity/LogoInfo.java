/*
 * Shows and edits the company library's basic details: each onStart runs GetInLibraryDetailTask to
 * fetch the logo, phone, address and opening hours, and a response code of 200 sets canGoOn, which
 * unlocks the edit rows. Phone, address and hours are edited in other activities that receive the
 * current text, and the refetch on the next onStart shows the result. A new logo comes from the
 * camera (request 1) or the gallery (request 2), is cropped into tempFile (request 3) when needed,
 * and loadAsync shrinks, saves and uploads it. tempFile's path is kept in the instance state so
 * the result handlers can still find it after the activity is recreated.
 */
package com.veltanix.company.manager.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.logic.WorkBenchLogic;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.activity.ChangeTelActivity;

import java.io.File;
import java.text.SimpleDateFormat;

public class LogoInfo extends Activity implements View.OnClickListener {
	private DialogUtils mDialogUtils;
	private ImageView mLogo;
	private Bitmap bitmap;
	private Uri uri;;
	/**
	 * Shared target file for the camera, gallery and crop steps; onActivityResult reads it, so it
	 * must be set before any of requests 1 to 3 starts.
	 */
	private File tempFile;
	private TextView deliversAddress;
	private TextView openingTime,tel;
	/**
	 * Set true only by a details fetch that returns code 200 and false when checkReturnCode flags
	 * the result; until a successful fetch the edit rows ignore clicks.
	 */
	private boolean canGoOn = false;
	/**
	 * Formats the opening and closing times as hour:minute in the device's default time zone.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workbenchcompany_logoinfo);
		init();
		WorkbenchUtiles.changeToCompanyTitle(this, null);
		// Restores the path saved in onSaveInstanceState; without it a recreated activity would
		// reach onActivityResult with tempFile null.
		if (savedInstanceState != null && savedInstanceState.getString("tempFile") != null) {
			tempFile = new File(savedInstanceState.getString("tempFile"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (tempFile != null) {
			outState.putString("tempFile", tempFile.getAbsolutePath());
		}
	}

	private void init() {
		mDialogUtils = new DialogUtils(this);
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		findViewById(R.id.title_left_button).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText("企业馆基本信息");
		mLogo = (ImageView) findViewById(R.id.logo);
		deliversAddress = (TextView) findViewById(R.id.adress);
		openingTime = (TextView) findViewById(R.id.time);
		tel = (TextView) findViewById(R.id.store_tel);
		findViewById(R.id.layout_logo).setOnClickListener(this);
		findViewById(R.id.layout_adress).setOnClickListener(this);
		findViewById(R.id.layout_time).setOnClickListener(this);
		findViewById(R.id.layout_store_tel).setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning from the phone, address or hours screens reloads the
		// shown values.
		new GetInLibraryDetailTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			onBackPressed();
			break;
		case R.id.layout_logo:
			if (canGoOn) {
				String[] items = { "拍照", "从相册选择", "取消" };
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("修改企业LOGO图");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Creates the pictures folder before either choice so the logo.jpg target
						// has a parent directory.
						new File(Environment.getExternalStorageDirectory() + "/"
								+ Environment.DIRECTORY_PICTURES).mkdirs();
						switch (which) {
						case 0:
							// The camera path proceeds only when checkSDcard passes; otherwise it
							// shows a toast and no capture starts.
							if (WorkbenchUtiles.checkSDcard()) {
								tempFile = new File(
										Environment.getExternalStorageDirectory()
												+ "/"
												+ Environment.DIRECTORY_PICTURES
												+ "/logo.jpg");
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra("orientation", 0);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(tempFile));
								startActivityForResult(intent, 1);
							} else {
								ToastUtils
										.show(getApplicationContext(),
												R.string.workbench_string64);
							}
							break;
						case 1:
							tempFile = new File(
									Environment.getExternalStorageDirectory()
											+ "/"
											+ Environment.DIRECTORY_PICTURES
											+ "/logo.jpg");
							Intent intent = new Intent(
									Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");
							intent.putExtra("crop", "true");
							intent.putExtra("aspectX", 1);
							intent.putExtra("aspectY", 1);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(tempFile));
							intent.putExtra("outputFormat", "jpg");
							// Request 2 is the gallery with crop extras. The result is expected in
							// tempFile, so it is uploaded without another crop unless the gallery
							// returns a different image URI, which is then cropped into tempFile.
							startActivityForResult(intent, 2);
							break;
						}
					}
				});
				builder.show();
			}
			break;
		case R.id.layout_store_tel:
			if(canGoOn){
				Intent intent_tel = new Intent(this,ChangeTelActivity.class);	
				String phone = tel.getText().toString().trim();
				intent_tel.putExtra("tel", phone);
				startActivity(intent_tel);
			}
			break;
		case R.id.layout_adress:
			if (canGoOn) {
				Intent intent_adress = new Intent(this,
						CompanyChangeAdressActivity.class);
				intent_adress.putExtra("deliversAddress", deliversAddress
						.getText().toString().trim());
				startActivity(intent_adress);
			}
			break;
		case R.id.layout_time:
			if (canGoOn) {
				Intent intent_time = new Intent(this,
						CompanyChangeOpeningTimeActivity.class);
				intent_time.putExtra("time", openingTime.getText().toString()
						.trim());
				startActivity(intent_time);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// The camera wrote the full photo into tempFile; it is now cropped square back into
			// the same file.
			startPhotoZoom(Uri.fromFile(tempFile));
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			if (data != null && data.getData() != null
					&& !data.getData().equals(Uri.fromFile(tempFile))) {
				startPhotoZoom(data.getData());
			} else {
				new loadAsync().execute(tempFile.getAbsolutePath());
			}
		} else if (requestCode == 3 && resultCode == RESULT_OK) {
			// The crop result is already in tempFile, so it goes straight to upload.
			new loadAsync().execute(tempFile.getAbsolutePath());
		}
	}

	/**
	 * Launches the square crop action on the given image with its output set to tempFile; the
	 * result returns as request 3.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("output", Uri.fromFile(tempFile));
		intent.putExtra("outputFormat", "jpg");
		startActivityForResult(intent, 3);
	}

	class GetInLibraryDetailTask extends AsyncTask<Void, Void, String> {
		protected void onPreExecute() {
			// Shows the loading dialog before the fetch; onPostExecute dismisses it whatever the
			// outcome.
			mDialogUtils.setResId(R.string.workbench_isloading);
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			return WorkBenchLogic.getCompanyMainPageInfo();
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			// When checkReturnCode returns true the body is not parsed and editing is locked;
			// otherwise only iResultCode 200 fills the views, with oResultContent parsed as a
			// second JSON string.
			if (WorkbenchUtiles.checkReturnCode(LogoInfo.this, result)) {
				canGoOn = false;
			} else {
				JSONObject json = JSON.parseObject(result);
				if (json.getIntValue("iResultCode") == 200) {
					canGoOn = true;
					JSONObject entity = JSON.parseObject(json.getString("oResultContent"));
					// The Logo field holds a path that is appended to a fixed host to form the
					// image address.
					ImageLoader.getInstance().displayImage("http://www.library-app.example"+entity.getString("Logo"),
							mLogo);
					tel.setText(entity.getString("Phone"));
					deliversAddress.setText(entity.getString("Address"));
					// OpenTime and CloseTime are in seconds and are scaled to milliseconds; e.g.
					// 3600 becomes 3600000 ms, one hour after the epoch, shown as HH:mm in the
					// default time zone.
					openingTime.setText(dateFormat.format(entity
							.getLongValue("OpenTime") * 1000)
							+ " - "
							+ dateFormat.format(entity
									.getLongValue("CloseTime") * 1000));
				}
			}
		}
	}

	class loadAsync extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			mDialogUtils.setResId(R.string.workbench_isloading);
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			// A timestamped name in the app's external cache gives each upload its own file.
			String imagePath = getExternalCacheDir()
					+ "/" + System.currentTimeMillis() + ".jpeg";
			// The picked image is reduced by revitionImageSize with argument 60000 and written to
			// imagePath, and that copy, not tempFile, is what gets uploaded.
			Bitmap map = WorkbenchUtiles
					.revitionImageSize(params[0], 60000);
			WorkbenchUtiles.saveBitmap(map, imagePath);
			return WorkBenchLogic.uploadLogo(imagePath);
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			if (!WorkbenchUtiles.checkReturnCode(LogoInfo.this, result)) {
				// Only iResultCode 202 counts as a successful upload and shows the toast; other
				// codes pass without a message.
				if (JSON.parseObject(result).getIntValue(
						"iResultCode") == 202) {
					ToastUtils.show(getApplicationContext(),
							R.string.workbench_uploadok);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same youmeng24 string opens the tracking here and closes it in onPause, so the two
		// calls must stay paired.
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng24)); 
		WorkbenchUtiles.youMentTimeBegin(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng24));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
}
