/*
 * Shows the library's basic profile (logo, name, address, phone and introduction), loads it from
 * the server and lets each field be edited. GetInLibraryDetailTask fills the views and sets
 * canGoOn, which gates every edit click, so nothing can be edited until a load succeeds. Text
 * fields open separate editing screens and pass them the current value. The logo goes through the
 * camera or the gallery, an optional crop step and then loadAsync, which uploads the image and
 * reloads the details. tempFile is the shared path that camera, gallery and crop results are
 * written to, and onActivityResult routes between these steps by request code.
 */
package com.veltanix.workbench.fragment;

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
import com.veltanix.TomatoApplication;
import com.veltanix.company.manager.activity.CompanyChangeAdressActivity;
import com.veltanix.logic.WorkBenchLogic;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.activity.ChangeLibraryIntro;
import com.veltanix.workbench.activity.ChangeLibraryName;
import com.veltanix.workbench.activity.ChangeTelActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LibraryInfoActivity extends Activity implements View.OnClickListener {
	private ImageView mLogo;
	private TextView mStoreName;
	private TextView mStoreLocation;
	private TextView mStoreTel;
	private TextView mStoreBrief;
	private DialogUtils mDialogUtils;
	/**
	 * Set only by a load with result code 200 and cleared when the return-code check fails; any
	 * other code leaves it unchanged.
	 */
	private boolean canGoOn = false;
	public File tempFile;
	private TomatoApplication mApp;
	/**
	 * Static so other screens can request a reload; onResume clears it and starts a new load
	 * whenever it is set.
	 */
	public static boolean needToRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_brief_fragment);
		init();
		new GetInLibraryDetailTask().execute();
	}

	private void init() {
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		findViewById(R.id.title_left_button).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText(R.string.in_library_basic_info);

		mLogo = (ImageView) findViewById(R.id.logo);
		findViewById(R.id.layout_logo).setOnClickListener(this);

		mStoreName = (TextView) findViewById(R.id.store_name);
		findViewById(R.id.layout_store_name).setOnClickListener(this);

		mStoreLocation = (TextView) findViewById(R.id.store_location);
		findViewById(R.id.layout_store_location).setOnClickListener(this);

		mStoreTel = (TextView) findViewById(R.id.store_tel);
		findViewById(R.id.layout_store_tel).setOnClickListener(this);

		mStoreBrief = (TextView) findViewById(R.id.store_brief);
		findViewById(R.id.layout_store_brief).setOnClickListener(this);

		mDialogUtils = new DialogUtils(this);
		mApp = (TomatoApplication) getApplication();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			onBackPressed();
			break;
		case R.id.layout_logo:
			if (canGoOn) {
				String[] sex = { "拍照", "从相册选择", "取消" };
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("修改LOGO图片");
				builder.setItems(sex, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Creates the Pictures folder first so the camera and the crop screen can
						// write logo.jpg into it.
						new File(Environment.getExternalStorageDirectory() + "/Pictures").mkdirs();
						switch (which) {
						case 0: {
							if (WorkbenchUtiles.checkSDcard()) {
								tempFile = new File(
										Environment.getExternalStorageDirectory() + "/Pictures/logo.jpg");
								intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra("orientation", 0);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
								// onActivityResult handles request 1 by sending the captured file
								// on to the crop step.
								startActivityForResult(intent, 1);
							} else {
								ToastUtils.show(LibraryInfoActivity.this, R.string.workbench_string64);
							}
						}
							break;
						case 1: {
							tempFile = new File(
									Environment.getExternalStorageDirectory() + "/Pictures/logo.jpg");
							// Deleted before picking so that its length shows afterwards whether
							// the gallery wrote the cropped image itself: a length of zero means
							// it did not.
							tempFile.delete();
							intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");
							intent.putExtra("crop", "true");
							intent.putExtra("aspectX", 1);
							intent.putExtra("aspectY", 1);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
							intent.putExtra("outputFormat", "jpg");
							// Request 2 ends either in a crop of the returned uri or directly in
							// an upload, depending on the length of tempFile.
							startActivityForResult(intent, 2);
						}
							break;
						}

					}
				});
				builder.show();
			}
			break;
		case R.id.layout_store_name:
			if (canGoOn) {
				Intent intent = new Intent(this, ChangeLibraryName.class);
				String name = mStoreName.getText().toString().trim();
				intent.putExtra("name", name);
				startActivity(intent);
			}
			break;
		case R.id.layout_store_location:
			if (canGoOn) {
				Intent intent = new Intent(this, CompanyChangeAdressActivity.class); 
				intent.putExtra("deliversAddress", mStoreLocation.getText().toString().trim());
				startActivity(intent);
			}
			break;
		case R.id.layout_store_tel:
			if (canGoOn) {
				Intent intent = new Intent(this, ChangeTelActivity.class);
				String tel = mStoreTel.getText().toString().trim();
				intent.putExtra("tel", tel);
				startActivity(intent);
			}
			break;
		case R.id.layout_store_brief:
			if (canGoOn) {
				Intent intent = new Intent(this, ChangeLibraryIntro.class);
				String intro = mStoreBrief.getText().toString().trim();
				intent.putExtra("intro", intro);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * A package-level field, assigned by the dialog's anonymous listener for the camera and
	 * gallery intents.
	 */
	Intent intent;
	private Bitmap bitmap;
	private Uri uri;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// tempFile can be null here if the activity was recreated while the camera or gallery was
		// open, so it is rebuilt with the same fixed path.
		if (tempFile == null) {
			tempFile = new File(Environment.getExternalStorageDirectory() + "/Pictures/logo.jpg");
		}
		// Example: the camera returns OK for request 1, so the file is cropped as request 3. The
		// gallery returns OK with tempFile still empty and a data uri, so that uri is cropped. A
		// gallery result that has written tempFile, or any crop result, goes straight to the
		// upload.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			startPhotoZoom(Uri.fromFile(tempFile));
		} else if (requestCode == 2 && resultCode == Activity.RESULT_OK && tempFile.length() == 0 && data != null
				&& data.getData() != null) {
			startPhotoZoom(data.getData());
		} else if ((requestCode == 2 || requestCode == 3) && resultCode == Activity.RESULT_OK) {
			new loadAsync().execute(tempFile.getAbsolutePath());
		}
	}

	/**
	 * Opens the crop screen for the given uri with a square aspect and output to tempFile,
	 * replying with request 3, which onActivityResult sends to the upload.
	 */
	public void startPhotoZoom(Uri uri) {
		// 调用系统中自带的图片剪裁
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		intent.putExtra("outputFormat", "jpg");// 图片格式
		startActivityForResult(intent, 3);
	}

	/**
	 * Shrinks the image at the given path, saves it as a timestamped JPEG in the external cache
	 * directory and posts that file to the logo endpoint, whose path carries the manager id,
	 * manager key and library id from the application.
	 */
	class loadAsync extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			String savePath = LibraryInfoActivity.this.getExternalCacheDir() + "/" + System.currentTimeMillis()
					+ ".jpeg";
			Bitmap bitmap = WorkbenchUtiles.revitionImageSize(params[0], 60000);
			WorkbenchUtiles.saveBitmap(bitmap, savePath);
			List<String> fileurl = new ArrayList<String>();
			fileurl.add(savePath);
			String result = WorkbenchUtiles.submitImageText(
					"https://api.library-books.example/InLibraryConsole/InLibraryInfo/SetInLibraryLogo/"
							+ mApp.getManagerId() + "/" + mApp.getManagerKey() + "/" + mApp.getInLibraryId(),
					fileurl, null, null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			// The JSON is parsed only when checkReturnCode returns false; code 202 means the
			// upload was accepted, and the details are then reloaded to show the new logo.
			if (!WorkbenchUtiles.checkReturnCode(LibraryInfoActivity.this, result)) {
				com.alibaba.fastjson.JSONObject json = JSON.parseObject(result);
				int code = json.getIntValue("iResultCode");
				if (code == 202) {
					ToastUtils.show(LibraryInfoActivity.this, R.string.workbench_uploadok);
					new GetInLibraryDetailTask().execute();
				}
			}
		}
	}

	@Override
	public void onResume() {
		// The flag is cleared before the load starts, so one request triggers one reload; on first
		// start onCreate has already begun a load as well.
		if (needToRefresh) {
			needToRefresh = false;
			new GetInLibraryDetailTask().execute();
		}
		super.onResume();
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng36));
		WorkbenchUtiles.youMentTimeBegin(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng36));
		WorkbenchUtiles.youMentTimeEnd(this);
	}


	class GetInLibraryDetailTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Runs off the main thread; the returned string is parsed only in onPostExecute.
			String result = WorkBenchLogic.updatePubliWorkbenchInfo();
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			if (!WorkbenchUtiles.checkReturnCode(LibraryInfoActivity.this, result)) {
				JSONObject json = JSON.parseObject(result);
				int code = json.getIntValue("iResultCode");
				if (code == 200) {
					canGoOn = true;
					// The profile fields sit in a nested JSON string under oResultContent, so that
					// string is parsed a second time.
					json = JSON.parseObject(json.getString("oResultContent"));
					// InLibraryLogo is appended to a fixed host, so it is treated as a path
					// relative to that host.
					ImageLoader.getInstance().displayImage("http://www.library-books.example" + json.getString("InLibraryLogo"),
							mLogo);
					mStoreName.setText(json.getString("InLibraryName"));
					mStoreLocation.setText(json.getString("Address"));
					mStoreTel.setText(json.getString("StoresTel"));
					mStoreBrief.setText(json.getString("InLibraryIntro"));
				}
			} else {
				canGoOn = false;
			}
		}
	}

}
