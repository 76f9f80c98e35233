/*
 * Lets a user edit an existing post: it loads the post's title, text and images, re-uploads
 * everything as a new post, then deletes the old one. The image list lives in the shared static
 * Bimp lists, which this activity clears on open and on back, and which the grid adapter and
 * picker screens read. Publishing chains one CreateVocalismTask per image: the first call sends
 * title and text and returns the new VoiceId, and later calls attach images to that id. The
 * handler moves the progress bar and, on the final message, finishes the screen.
 */
package com.veltanix.workbench.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.component.CustomGridView;
import com.green.tomato.R;
import com.veltanix.TomatoApplication;
import com.veltanix.http.HttpUtils;
import com.veltanix.logic.WorkBenchLogic;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.adapter.GridImageAdapter;
import com.veltanix.workbench.album.Bimp;
import com.veltanix.workbench.album.FileUtils;
import com.veltanix.workbench.album.PhotoActivity;
import com.veltanix.workbench.album.PicActivity;
import com.veltanix.workbench.fragment.VocalismListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditVocalismActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code for the camera intent, matched in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0x000000;
	private String path = "";
	private EditText mContent;
	private GridImageAdapter mAdapter;
	private CustomGridView mGridView;
	private ProgressDialog dialog;
	private int uploadingIndex = 0; // 当前正在上传的文件在上传列表中的顺序
	/**
	 * Set by the progress dialog's button and read only after the current upload returns, so the
	 * file in flight still finishes before cleanup.
	 */
	private boolean stopUploading = false;
	/**
	 * Id of the post being created, taken from the first upload's response and passed to every
	 * later upload and to the cleanup task.
	 */
	private String uploadID;
	private DialogUtils mDialogUtils;
	private TomatoApplication mApp;
	private String tempDir;
	private EditText mTitle;
	/**
	 * Id of the post being edited; 0 when the intent carries no extra. It is both loaded at start
	 * and deleted after a successful republish.
	 */
	private int mVocalismId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_vocalism);
		findViewById(R.id.layout_title).setOnClickListener(this);
		findViewById(R.id.mainscreen2).setOnClickListener(this);
		init();
	}

	private void init() {
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		findViewById(R.id.publish).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText(R.string.edit);
		findViewById(R.id.title_left_button).setOnClickListener(this);
		mTitle = (EditText) findViewById(R.id.vocalism_title);
		mContent = (EditText) findViewById(R.id.vocalism_content);

		WorkbenchUtiles.autoCloseEditTextHint(mTitle,
				R.string.create_vocalism_title_tips);
		WorkbenchUtiles.autoCloseEditTextHint(mContent,
				R.string.create_vocalism_content_tips);

		mGridView = (CustomGridView) findViewById(R.id.gridView);
		mGridView.setHaveScrollbar(false);
		mGridView.setSelector(new ColorDrawable(0));
		mDialogUtils = new DialogUtils(this);
		mApp = (TomatoApplication) getApplication();

		// Folder where the existing images are downloaded; VocalismDetailTask adds paths built
		// from this prefix, and onBackPressed empties it.
		tempDir = Environment.getExternalStorageDirectory() + "/downtemp/";
		new File(tempDir).mkdirs();

		// The Bimp lists are static and shared with other screens, so leftovers from an earlier
		// screen are cleared before the adapter reads them.
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.max = 0;
		mAdapter = new GridImageAdapter(this);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid shows one extra cell after the last bitmap; its position equals
				// Bimp.bmp.size() and opens the picker, while other cells open a preview with that
				// index.
				if (position == Bimp.bmp.size()) {
					chooseImage();
				} else {
					Intent intent = new Intent(EditVocalismActivity.this,
							PhotoActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
		mVocalismId = getIntent().getIntExtra("vocalism_id", 0);
		// Loading starts before the progress dialog is built, but the task's callbacks use
		// mDialogUtils, not this dialog.
		new VocalismDetailTask().execute(mVocalismId);

		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Non-cancelable, so the only way out during an upload is the button below, which just
		// raises the stop flag and shows a waiting dialog.
		dialog.setCancelable(false);
		dialog.setTitle(R.string.workbench_isuploading);
		dialog.setButton("中断上传", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				stopUploading = true;
				mDialogUtils.show();
				mDialogUtils.cancleDialog();
			}
		});
	}

	/**
	 * Local upload paths, rebuilt on each publish; uploadingIndex indexes into it.
	 */
	private List<String> list = new ArrayList<String>();

	@Override
	public void onClick(View v) {
		WorkbenchUtiles.closeSoftKeyboard(this,
				findViewById(R.id.layout_title));
		switch (v.getId()) {
		case R.id.publish:
			// Validation order: empty title, empty text, trimmed title over 15 characters, then no
			// images; only when all pass does the upload start.
			if (TextUtils.isEmpty(mTitle.getText())) {
				ToastUtils.show(this, R.string.vocalism_title_null_tips);
			} else if (TextUtils.isEmpty(mContent.getText())) {
				ToastUtils.show(this, R.string.vocalism_content_null_tips);
			} else if (mTitle.getText().toString().trim().length() > 15) {
				ToastUtils.show(this, R.string.vocalism_title_limit_tips);
			} else if (Bimp.bmp.size() < 1) {
				ToastUtils.show(getApplicationContext(),
						R.string.workbench_string85);
			} else {
				list.clear();
				for (int i = 0; i < Bimp.drr.size(); i++) {
					// Keeps the file name without folder or extension, e.g.
					// "/sdcard/downtemp/123.jpg" gives "123", then points to a same-named .jpg
					// under the external cache dir plus FileUtils.FORMATPATH.
					String Str = Bimp.drr.get(i).substring(
							Bimp.drr.get(i).lastIndexOf("/") + 1,
							Bimp.drr.get(i).lastIndexOf("."));
					list.add(getExternalCacheDir() + FileUtils.FORMATPATH + Str
							+ ".jpg");
				}
				// Reset for each publish so a second attempt starts at the first file and does not
				// reuse an old post id.
				uploadingIndex = 0;
				uploadID = null;
				dialog.setMax(list.size());
				dialog.show();
				dialog.setProgress(0);
				// The first call carries title and text with a null id; the server response
				// supplies the id for the rest.
				new CreateVocalismTask().execute(list.get(uploadingIndex),
						mTitle.getText().toString().trim(), mContent.getText()
								.toString().trim(), uploadID);
			}
			break;
		case R.id.title_left_button:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// 点击返回时清空所有照片
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.max = 0;
		// Deletes the files inside the download folder on a background thread so going back is not
		// delayed.
		new deleteFile().execute(Environment.getExternalStorageDirectory()
				+ "/downtemp");
		super.onBackPressed();
	}

	public void chooseImage() {
		String[] items = new String[] { "拍照", "从相册选择", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("上传IN LIBRARY图片");
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					if (WorkbenchUtiles.checkSDcard()) {
						openCamera();
					} else {
						ToastUtils.show(EditVocalismActivity.this,
								R.string.workbench_string64);
					}
					break;
				case 1:
					startActivity(new Intent(EditVocalismActivity.this,
							PicActivity.class));
					break;
				}
			}
		});
		builder.show();
	}

	public void openCamera() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 存储照片文件
		String path = Environment.getExternalStorageDirectory()
				+ "/Pictures";
		new File(path).mkdirs();
		File file = new File(path + "/" + System.currentTimeMillis() + ".jpg");
		// Kept in the field because the camera returns no path; onActivityResult adds this value.
		this.path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode -1 is Activity.RESULT_OK; a cancelled capture adds nothing.
		if (requestCode == TAKE_PICTURE && resultCode == -1) {
			// At most nine paths are kept; a tenth photo is taken but not added.
			if (Bimp.drr.size() >= 9) {

			} else {
				Bimp.drr.add(path);
			}
		}

	}

	protected void onStart() {
		super.onStart();
		// Refreshes the grid on each return, e.g. after PicActivity or the camera changed Bimp.
		mAdapter.update();
	}

	// 创建话说TASK
	class CreateVocalismTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return WorkBenchLogic.uploadCreateVocalism(params[0], params[1],
					params[2], params[3]);
		}

		@Override
		protected void onPostExecute(String result) {
			// A true result is handled as a failed upload: the flag is reset and whatever part of
			// the new post exists is deleted.
			if (WorkbenchUtiles.checkReturnCode(EditVocalismActivity.this,
					result)) {
				stopUploading = false;
				new DeleteHaveUploadVocalism().execute(uploadID);
			} else {
				JSONObject json = JSON.parseObject(result);
				// Only the first response carries the new post's VoiceId; later responses are not
				// read for it.
				if (uploadingIndex == 0) {
					uploadID = JSON.parseObject(json.getString("oResultContent"))
							.getString("VoiceId");
				}
				if (stopUploading) {
					stopUploading = false;
					new DeleteHaveUploadVocalism().execute(uploadID);
				} else if (uploadingIndex < list.size() - 1) {
					handler.sendEmptyMessage(++uploadingIndex);
					new CreateVocalismTask().execute(list.get(uploadingIndex),
							null, null, uploadID);
				} else {
					handler.sendEmptyMessage(++uploadingIndex);
					// Deleting the old post is a network call, so it runs off the main thread and
					// then posts -1 to the handler half a second later.
					new Thread() {
						@Override
						public void run() {
							WorkBenchLogic.deleteVocalism(mVocalismId + "");
							handler.sendEmptyMessageDelayed(-1, 500);
						}
					}.start();
				}
			}

		}

	}

	/**
	 * Created on the main thread, so messages sent from the worker thread are handled on the UI
	 * thread. A what of -1 means done; any other value is a progress count.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				dialog.dismiss();
				FileUtils.deleteDir(getApplicationContext());
				ToastUtils.show(EditVocalismActivity.this,
						R.string.publish_success_tips);
				VocalismListFragment.ifNeedToFresh = true;
				// Calls the back handler so Bimp and the download folder are cleared just as on a
				// manual back.
				onBackPressed();
			} else {
				dialog.setProgress(msg.what);
			}
		}
	};

	/**
	 * 清理上传过的数据
	 */
	class DeleteHaveUploadVocalism extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			dialog.dismiss();
			mDialogUtils.setResId(R.string.workbench_string92);
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			// If the first upload never returned an id, there is nothing on the server to remove,
			// so no request is sent.
			return params[0] == null ? null : WorkBenchLogic
					.deleteHaveUploadVocalism(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
		}
	}

	// 获取往日话说详情
	public class VocalismDetailTask extends AsyncTask<Integer, Void, String> {
		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(Integer... params) {
			// The request path carries the manager id, key and library id held by the application
			// object, then the post id.
			String result = HttpUtils
					.request("https://api.library-console.example/InLibraryConsole/Voice/GetVoiceByVoiceId/"
							+ mApp.getManagerId()
							+ "/"
							+ mApp.getManagerKey()
							+ "/"
							+ mApp.getInLibraryId()
							+ "/"
							+ params[0],
							new HashMap<String, String>());
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = JSON.parseObject(result);
				JSONObject content = json.getJSONObject("oResultContent");
				if (json.getIntValue("iResultCode") == 200) {
					JSONArray array = content.getJSONArray("Images");
					for (int i = 0; i < array.size(); i++) {
						JSONObject temp = array.getJSONObject(i);
						// Each image gets a millisecond-timestamp name; the file is downloaded
						// before its path is added to Bimp.drr.
						String name = System.currentTimeMillis() + ".jpg";
						WorkbenchUtiles.downloadPicture("http://www.library-console.example" + temp
								.getString("VoiceImage"), Environment
								.getExternalStorageDirectory()
								+ "/downtemp/" + name);
						Bimp.drr.add(tempDir + name);
					}
					// The raw JSON goes back to onPostExecute, which parses it again to fill the
					// text fields.
					return result;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			// The adapter is refreshed only on a 200 code, after the background pass has already
			// added the image paths.
			if (!WorkbenchUtiles.checkReturnCode(EditVocalismActivity.this,
					result)) {
				JSONObject json = JSON.parseObject(result);
				if (json.getIntValue("iResultCode") == 200) {
					JSONObject content = json.getJSONObject("oResultContent");
					mTitle.setText(content.getString("VoiceTitle"));
					mContent.setText(content.getString("VoiceContent"));
					mAdapter.update();
				}
			}
		}
	}

	class deleteFile extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			File file = new File(params[0]);
			if (file.isDirectory()) {
				File[] fs = file.listFiles();
				// Deletes each entry directly inside the folder; it does not descend into
				// subfolders.
				for (int i = 0; i < fs.length; i++) {
					fs[i].delete();
				}
			}
			return null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts tracking on resume, and onPause ends it with the same string key.
		WorkbenchUtiles.youMentUploadIdBegin(this.getResources().getString(
				R.string.youmeng35));
		WorkbenchUtiles.youMentTimeBegin(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(this.getResources().getString(
				R.string.youmeng35));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
}
