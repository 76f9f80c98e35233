/*
 * Shows a library's basic info (logo, name, address, phone, intro), fetched from the server each
 * time the fragment starts, and lets the user edit each field. Tapping a text row opens a separate
 * edit activity and passes it the current trimmed value. Tapping the logo offers a camera or
 * gallery choice. The camera result (request 1) goes to a crop step (request 3) that writes back
 * into the same file; the gallery choice (request 2) asks for a cropped image directly. Either way
 * the file is re-encoded into the cache and uploaded by loadAsync. Views are bound in
 * onActivityCreated, before onStart launches the detail task that fills them.
 */
package com.veltanix.workbench.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.http.HttpUtils;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.Utiles;
import com.veltanix.workbench.activity.ChangeLibraryIntro;
import com.veltanix.workbench.activity.ChangeLibraryLocation;
import com.veltanix.workbench.activity.ChangeLibraryName;
import com.veltanix.workbench.activity.ChangeTelActivity;
import com.veltanix.workbench.main.HomeActivity;
import com.veltanix.workbench.main.TomatoApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LibraryBriefFragment extends Fragment implements View.OnClickListener {

	private static final int CHANGETEL_CODE = 1;

	private HomeActivity mContext;

	private TomatoApplication mApp;
	
	private ImageView mLogo;

	private TextView mStoreName;

	private TextView mStoreLocation;

	private TextView mStoreTel;

	private TextView mStoreBrief;

	private DialogUtils mDialogUtils;
	private int photoRequestType = 0;
	/**
	 * The launch code and onActivityResult share this fixed path: the picker or camera writes
	 * here, and the upload reads from here.
	 */
	public File tempFile;
	Intent intent;
	private double x;
	private double y;
	private Bitmap bitmap;
	private Uri uri;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.library_brief_fragment, container, false);

		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init calls getView(), which exists only after onCreateView has returned, so binding
		// happens here rather than in onCreate.
		init();

	}

	@Override
	public void onStart() {
		super.onStart();

		// The task runs on every start, so the values are fetched again whenever the fragment
		// becomes visible, for example after an edit activity closes.
		new GetInLibraryDetailTask().execute();
	}

	private void init() {

		View view = getView();

		mContext = (HomeActivity) getActivity();

		view.findViewById(R.id.title_right_image).setVisibility(View.GONE);
		view.findViewById(R.id.title_left_button).setOnClickListener(this);
		((TextView) view.findViewById(R.id.title_text)).setText(R.string.in_library_basic_info);

		mLogo = (ImageView) view.findViewById(R.id.logo);
		view.findViewById(R.id.layout_logo).setOnClickListener(this);

		mStoreName = (TextView) view.findViewById(R.id.store_name);
		view.findViewById(R.id.layout_store_name).setOnClickListener(this);

		mStoreLocation = (TextView) view.findViewById(R.id.store_location);
		view.findViewById(R.id.layout_store_location).setOnClickListener(this);

		mStoreTel = (TextView) view.findViewById(R.id.store_tel);
		view.findViewById(R.id.layout_store_tel).setOnClickListener(this);

		mStoreBrief = (TextView) view.findViewById(R.id.store_brief);
		view.findViewById(R.id.layout_store_brief).setOnClickListener(this);

		mDialogUtils = new DialogUtils(mContext);
		mApp = (TomatoApplication) mContext.getApplication();

	}

	@Override
	public void onClick(View v) {

		Intent intent = null;

		switch (v.getId()) {
			case R.id.layout_logo:
				// The item index arrives as which: 0 starts the camera, 1 opens the gallery, and 2
				// reaches default and does nothing.
				final String[] items = new String[] { "拍照", "从相册选择", "取消" };
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("修改LOGO图片");
				builder.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (which) {
							case 0:
								if (Utiles.checkSDcard()) {
									File file = new File(Environment.getExternalStorageDirectory() + "/Pictures");
									// The directory is created first so the camera app has
									// somewhere to write logo.jpg.
									file.mkdirs();
									tempFile = new File(Environment.getExternalStorageDirectory() + "/Pictures/logo.jpg");
									LibraryBriefFragment.this.intent = new Intent("android.media.action.IMAGE_CAPTURE");
									LibraryBriefFragment.this.intent.putExtra("orientation", 0);
									// The "output" extra asks the capture app to save the full
									// image at tempFile; the result returns as request 1.
									LibraryBriefFragment.this.intent.putExtra("output", Uri.fromFile(tempFile));
									startActivityForResult(LibraryBriefFragment.this.intent, 1);
									photoRequestType = 1;
								} else
									ToastUtils.show(getActivity(), "外部存储不可用");

								break;
							case 1:
								photoRequestType = 2;
								tempFile = new File(Environment.getExternalStorageDirectory() + "/Pictures/logo.jpg");
								LibraryBriefFragment.this.intent = new Intent(Intent.ACTION_GET_CONTENT);
								LibraryBriefFragment.this.intent.setType("image/*");
								// These extras ask the picker for a 1:1 crop written to tempFile,
								// so this path skips the separate crop step.
								LibraryBriefFragment.this.intent.putExtra("crop", "true");
								LibraryBriefFragment.this.intent.putExtra("aspectX", 1);
								LibraryBriefFragment.this.intent.putExtra("aspectY", 1);
								LibraryBriefFragment.this.intent.putExtra("output", Uri.fromFile(tempFile));
								LibraryBriefFragment.this.intent.putExtra("outputFormat", "jpg");
								startActivityForResult(LibraryBriefFragment.this.intent, 2);
								break;

							default:
								break;
						}

					}
				});
				builder.show();

				break;

			case R.id.layout_store_name:
				intent = new Intent(getActivity(), ChangeLibraryName.class);
				// The displayed value is trimmed and sent to the edit screen; the new value
				// appears here only after onStart reloads it from the server.
				String name = mStoreName.getText().toString().trim();
				intent.putExtra("name", name);
				startActivity(intent);
				break;

			case R.id.layout_store_location:
				intent = new Intent(getActivity(), ChangeLibraryLocation.class);
				String location = mStoreLocation.getText().toString().trim();
				intent.putExtra("location", location);
				startActivity(intent);

				break;

			case R.id.layout_store_tel:
				intent = new Intent(getActivity(), ChangeTelActivity.class);
				String tel = mStoreTel.getText().toString().trim();
				intent.putExtra("tel", tel);
				startActivity(intent);
				break;

			case R.id.layout_store_brief:
				intent = new Intent(getActivity(), ChangeLibraryIntro.class);
				String intro = mStoreBrief.getText().toString().trim();
				intent.putExtra("intro", intro);
				startActivity(intent);
				break;

			case R.id.title_left_button:
				mContext.onBackPressed();
				break;

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// tempFile can be null if the fragment was recreated while the picker was open. It falls
		// back to the same fixed path both launch paths use.
		if (tempFile == null) {
			tempFile = new File(Environment.getExternalStorageDirectory() + "/Pictures/logo.jpg");
		}
		// Request 1 (camera) leads to cropping, while requests 2 (gallery) and 3 (crop) lead
		// straight to upload. Request 2 also requires a non-null result intent.
		if (requestCode == 1) {
			if (resultCode == getActivity().RESULT_OK) {
				startPhotoZoom(Uri.fromFile(tempFile));
			}
		} else if (requestCode == 2) {
			if (resultCode == getActivity().RESULT_OK) {
				if (data != null) {
					// The upload URL carries the manager id, manager key and library id as path
					// segments, taken from the application object.
					new loadAsync(tempFile.getAbsolutePath()).execute("https://api.bookshelf.example/InLibraryConsole/InLibraryInfo/SetInLibraryLogo/"
							+ mApp.getManagerId() + "/" + mApp.getManagerKey() + "/" + mApp.getInLibraryId());
				}
			}
		} else if (requestCode == 3) {
			if (resultCode == getActivity().RESULT_OK) {
				new loadAsync(tempFile.getAbsolutePath()).execute("https://api.bookshelf.example/InLibraryConsole/InLibraryInfo/SetInLibraryLogo/"
						+ mApp.getManagerId() + "/" + mApp.getManagerKey() + "/" + mApp.getInLibraryId());
			}
		}
	}

	/**
	 * Crops the given image in place: the source uri and the "output" target are both tempFile.
	 * The result comes back as request 3.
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

		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(Void... params) {

			String url = "https://api.bookshelf.example/InLibraryConsole/InLibraryInfo/GetInLibraryDetail/" + mApp.getManagerId()
					+ "/" + mApp.getManagerKey() + "/" + mApp.getInLibraryId();
			// Sends an empty parameter map. An empty result is treated as a failed request in
			// onPostExecute.
			return HttpUtils.request(url, new HashMap<String, String>());
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(mContext, R.string.request_failed);
			} else {

				JSONObject json = JSON.parseObject(result);

				// The codes are inspected further only when checkReturnCode returns false, and
				// only 200 counts as success and fills the views.
				if (!Utiles.checkReturnCode(getActivity(), json.getIntValue("iResultCode"), json.getString("sResultMsgCN"))) {

					if (json.getIntValue("iResultCode") != 200) {
						ToastUtils.show(mContext, R.string.request_failed);
					} else {

						// oResultContent is itself a JSON string, so it is parsed a second time to
						// reach the fields.
						JSONObject entity = JSON.parseObject(json.getString("oResultContent"));

						// InLibraryLogo holds a path that is appended to the site host to form the
						// image URL.
						ImageLoader.getInstance().displayImage("http://www.bookshelf.example" + entity.getString("InLibraryLogo"), mLogo);
						mStoreName.setText(entity.getString("InLibraryName"));
						mStoreLocation.setText(entity.getString("Address"));
						mStoreTel.setText(entity.getString("StoresTel"));
						mStoreBrief.setText(entity.getString("InLibraryIntro"));

					}

				}

			}
		}
	}

	class loadAsync extends AsyncTask<String, Void, String> {

		ProgressDialog dialog;
		String filePath;

		public loadAsync(String filePath) {
			this.filePath = filePath;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {

			// A timestamp name gives each upload its own cache file rather than reusing logo.jpg.
			String fileName = (System.currentTimeMillis()) + ".jpeg";
			String imagePath = mContext.getExternalCacheDir() + "/" + fileName;
			Bitmap map = Utiles.revitionImageSize(filePath, 40000);
			// The helper's bitmap is saved to the cache path, and that cache file, not tempFile,
			// is what gets uploaded.
			Utiles.saveBitmap(map, imagePath);
			List<String> fileurl = new ArrayList<String>();
			fileurl.add(imagePath);

			// params[0] is the upload URL passed to execute.
			return Utiles.submitImageText(params[0], fileurl, null, null);

		}

		@Override
		protected void onPostExecute(String result) {

			JSONObject json = JSON.parseObject(result);

			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(getActivity(), Utiles.FAILREQUEST);
			} else {

				// This upload endpoint reports success as 202, while the detail request expects
				// 200; any other code shows the failure toast.
				if (json.getIntValue("iResultCode") == 202) {
					ToastUtils.show(getActivity(), "上传成功");
				} else {
					ToastUtils.show(getActivity(), "上传失败");
				}
			}

		}
	}
}
