/*
 * Lets the user collect images by camera or gallery picker, rename them and upload them one at a
 * time behind a progress dialog. Selected paths live in the static Bimp.drr list, which the picker
 * screens also use. onStart rebuilds mNames, the file names without extension shown by the grid
 * adapter, from that list each time the screen becomes visible. Saving uploads the first name, and
 * each finished upload records its image id and starts the next, so uploads run strictly in
 * sequence. Cancelling, or a response flagged by checkReturnCode, sends the ids collected so far
 * to DeleteHaveUploadPicture; after the last upload the handler closes the screen, and finish
 * clears the shared Bimp state and deletes cached files.
 */
package com.veltanix.workbench.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.TomatoApplication;
import com.veltanix.logic.WorkBenchLogic;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.adapter.ShowWindowGridAdapter;
import com.veltanix.workbench.album.Bimp;
import com.veltanix.workbench.album.FileUtils;
import com.veltanix.workbench.album.PhotoActivity;
import com.veltanix.workbench.album.PicActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowWindowActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private GridView mGridView;

	private View mLayoutEdit;

	private EditText mEdit;

	private ImageView mConfirm, mCloseConfirm;

	/**
	 * Request code for the camera intent, matched in onActivityResult.
	 */
	public static final int TAKE_PICTURE_SHOWWIN = 0x000002;

	private ShowWindowGridAdapter mAdapter;

	/**
	 * Path the camera was asked to write; it is added to Bimp.drr only when the capture returns
	 * RESULT_OK, since the result intent is not read.
	 */
	private String path = "";

	private DialogUtils mDialogUtils;

	private TomatoApplication mApp;

	/**
	 * Grid position of the image being renamed; set when rename is chosen and read by the confirm
	 * branch.
	 */
	private int mIndex;

	/**
	 * Display names matching Bimp.drr index by index; rebuilt in onStart.
	 */
	private List<String> mNames = new ArrayList<String>();

	/**
	 * Server ids of images uploaded during the current save, in upload order; cleared at each save
	 * and sent for deletion when a save is abandoned.
	 */
	private List<String> uploadID = new ArrayList<String>();

	private ProgressDialog dialog;

	/**
	 * Index into mNames of the image now uploading.
	 */
	private int uploadingIndex = 0;

	/**
	 * Checked only after the current upload finishes, so that image still completes and its id is
	 * included in the deletion.
	 */
	private boolean stopUploading = false;

	// -1 closes the screen after all uploads, any other value is the progress
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				dialog.dismiss();
				WorkbenchUtiles.NEEDTOREFRESH = true;
				finish();
			} else {
				dialog.setProgress(msg.what);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_window_fragment);
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		Button right_btn = (Button) findViewById(R.id.title_right_button);
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setText(R.string.save);
		right_btn.setOnClickListener(this);
		findViewById(R.id.title_left_button).setOnClickListener(this);
		mGridView = (GridView) findViewById(R.id.gridView);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mLayoutEdit = findViewById(R.id.layout_edit);
		mEdit = (EditText) findViewById(R.id.edit);
		mConfirm = (ImageView) findViewById(R.id.confirm);
		mConfirm.setOnClickListener(this);
		mCloseConfirm = (ImageView) findViewById(R.id.closeconfirm);
		mCloseConfirm.setOnClickListener(this);
		mDialogUtils = new DialogUtils(this);
		mDialogUtils.setResId(R.string.workbench_string92);
		mApp = (TomatoApplication) getApplication();
		mAdapter = new ShowWindowGridAdapter(this, mNames);
		mGridView.setAdapter(mAdapter);
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(false);
		dialog.setTitle(R.string.workbench_isuploading);
		// The button only raises stopUploading and shows a waiting dialog; the running upload is
		// not cancelled.
		dialog.setButton("中断上传", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				stopUploading = true;
				mDialogUtils.show();
				mDialogUtils.cancleDialog();
			}
		});
		// Resets the shared static selection state so images from an earlier visit do not appear.
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.max = 0;
		mGridView.setOnItemClickListener(this);
		String[] items = new String[] { "拍照", "从相册选择", "取消" };
		AlertDialog.Builder imageDialog = new AlertDialog.Builder(this);
		imageDialog.setTitle("上传IN LIBRARY图片");
		imageDialog.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					if (WorkbenchUtiles.checkSDcard()) {
						openCamera();
					} else {
						ToastUtils.show(ShowWindowActivity.this, R.string.workbench_string64);
					}
					break;
				case 1:
					startActivity(new Intent(ShowWindowActivity.this, PicActivity.class));
					break;
				case 2:
					onBackPressed();
					break;
				}
			}
		});
		// The source chooser opens as soon as the screen does; its third option leaves the screen.
		imageDialog.show();
		if (BaseApp.LOGINFLAG == 1) {
			((TextView) findViewById(R.id.title_text)).setText(R.string.in_library_show_window);
		} else if (BaseApp.LOGINFLAG == 2) {
			((TextView) findViewById(R.id.title_text)).setText(R.string.workbench_string24);
			WorkbenchUtiles.changeToCompanyTitle(this, null);
			right_btn.setBackgroundResource(R.color.transparent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// A tap at position Bimp.bmp.size(), one past the last image, opens the source chooser
		// instead of the image menu.
		if (position == Bimp.bmp.size()) {
			chooseImage();
		} else {
			String[] items = new String[] { "查看图片", "修改图片名称", "取消" };
			AlertDialog.Builder builer = new AlertDialog.Builder(this);
			builer.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int item) {
					switch (item) {
					case 0:
						Intent intent = new Intent(ShowWindowActivity.this, PhotoActivity.class);
						// The grid position tells PhotoActivity which image to open.
						intent.putExtra("ID", position);
						startActivity(intent);
						break;
					case 1:
						mIndex = position;
						if (mLayoutEdit.getVisibility() == View.INVISIBLE)
							mLayoutEdit.setVisibility(View.VISIBLE);
						mEdit.setText(mNames.get(position));
						break;
					case 2:
						break;
					}
				}
			});
			builer.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			onBackPressed();
			break;
		case R.id.title_right_button:
			if (mNames.size() < 1) {
				ToastUtils.show(ShowWindowActivity.this, R.string.add_image_tips);
				return;
			}
			uploadID.clear();
			uploadingIndex = 0;
			dialog.setMax(mNames.size());
			dialog.show();
			dialog.setProgress(0);
			// Only the first image is started here; later ones are chained from onPostExecute. The
			// path is the cache directory plus FORMATPATH, the name and ".jpg", so names must
			// match the cached file names.
			new UploadShowWindowImage().execute(getExternalCacheDir() + FileUtils.FORMATPATH + mNames.get(uploadingIndex) + ".jpg",
					mNames.get(uploadingIndex));
			break;
		case R.id.closeconfirm:
			WorkbenchUtiles.closeSoftKeyboard(this, null);
			mLayoutEdit.setVisibility(View.INVISIBLE);
			break;
		case R.id.confirm:
			if (TextUtils.isEmpty(mEdit.getText())) {
				ToastUtils.show(this, R.string.input_content_tips);
				return;
			}
			WorkbenchUtiles.closeSoftKeyboard(this, null);
			mLayoutEdit.setVisibility(View.INVISIBLE);
			// Takes the text between the last "/" and the last "." of the stored path:
			// ".../x/123.jpg" gives "123", so the cached 123.jpg is renamed to the new name plus
			// ".jpg".
			String index = Bimp.drr.get(mIndex).substring(Bimp.drr.get(mIndex).lastIndexOf("/") + 1, Bimp.drr.get(mIndex).lastIndexOf("."));
			String newName = mEdit.getText().toString().trim();
			File file = new File(getExternalCacheDir() + FileUtils.FORMATPATH + index + ".jpg");
			File newFile = new File(getExternalCacheDir() + FileUtils.FORMATPATH + newName + ".jpg");
			// If the rename fails, names, paths and grid stay unchanged; the edit panel is already
			// hidden.
			if (!file.renameTo(newFile)) {
				break;
			}
			// Both lists change at the same index, so the next rebuild from Bimp.drr in onStart
			// yields the new name.
			mNames.set(mIndex, newName);
			Bimp.drr.set(mIndex, newFile.getAbsolutePath());
			mAdapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * The same chooser as in onCreate, but the camera choice skips the SD card check and the third
	 * choice only closes the dialog.
	 */
	public void chooseImage() {
		String[] items = new String[] { "拍照", "从相册选择", "取消" };
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("上传IN LIBRARY图片");
		builer.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int item) {
				switch (item) {
				case 0:
					openCamera();
					break;
				case 1:
					startActivity(new Intent(ShowWindowActivity.this, PicActivity.class));
					break;
				case 2:
					break;
				}
			}
		});
		builer.show();
	}

	public void openCamera() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes a JPEG named by the current time in milliseconds under Pictures on
		// external storage.
		File dir = new File(Environment.getExternalStorageDirectory() + "/Pictures");
		dir.mkdirs();
		File file = new File(Environment.getExternalStorageDirectory() + "/Pictures" + "/" + System.currentTimeMillis() + ".jpg");
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		openCameraIntent.putExtra("orientation", 0);
		startActivityForResult(openCameraIntent, TAKE_PICTURE_SHOWWIN);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Rebuilt on every start, so the names include images added by PicActivity or the camera
		// while this screen was hidden.
		mNames.clear();
		if (Bimp.drr.size() > 0) {
			for (int i = 0; i < Bimp.drr.size(); i++) {
				String str = Bimp.drr.get(i).substring(Bimp.drr.get(i).lastIndexOf("/") + 1, Bimp.drr.get(i).lastIndexOf("."));
				mNames.add(str);
			}
		}
		mAdapter.update();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case TAKE_PICTURE_SHOWWIN:
			if (resultCode == Activity.RESULT_OK) {
				// A captured image is appended only while fewer than nine paths are held;
				// otherwise it is dropped without a message.
				if (Bimp.drr.size() < 9) {
					Bimp.drr.add(path);
				}
			}
			break;
		}
	}

	@Override
	public void finish() {
		// Clearing here covers every exit, including the handler's -1 message after a finished
		// upload.
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.max = 0;
		FileUtils.deleteDir(ShowWindowActivity.this.getApplicationContext());
		super.finish();
	}

	class DeleteHaveUploadPicture extends AsyncTask<List<String>, Void, String> {
		@Override
		protected void onPreExecute() {
			// The progress dialog gives way to the waiting dialog while deletion runs;
			// onPostExecute dismisses it whatever the result.
			dialog.dismiss();
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(List<String>... params) {
			// Ids are joined with "_", so ["12","15","20"] becomes "12_15_20"; an empty list sends
			// no request and returns null.
			if (params[0].size() != 0) {
				StringBuffer deleteString = new StringBuffer();
				deleteString.append(params[0].get(0));
				for (int i = 1; i < params[0].size(); i++) {
					deleteString.append("_");
					deleteString.append(params[0].get(i));
				}
				return WorkBenchLogic.deleteHaveUploadWindowPicture(deleteString.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
		}
	}

	class UploadShowWindowImage extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return WorkBenchLogic.uploadWindowPicture(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			// A flagged result ends the chain and deletes the images already uploaded; the
			// progress dialog is dismissed in DeleteHaveUploadPicture.onPreExecute.
			if (WorkbenchUtiles.checkReturnCode(ShowWindowActivity.this, result)) {
				stopUploading = false;
				new DeleteHaveUploadPicture().execute(uploadID);
				return;
			}
			JSONObject obj = JSON.parseObject(result);
			// The response's oResultContent is itself a JSON string whose ImageId names the
			// uploaded image.
			JSONObject content = JSON.parseObject(obj.getString("oResultContent"));
			String id = content.getString("ImageId");
			uploadID.add(id);
			if (stopUploading) {
				stopUploading = false;
				new DeleteHaveUploadPicture().execute(uploadID);
			} else {
				// With three names: after index 0 finishes, progress shows 1 and index 1 starts;
				// after index 2 finishes, progress shows 3 and a -1 message one second later
				// closes the screen.
				if (uploadingIndex < mNames.size() - 1) {
					handler.sendEmptyMessage(++uploadingIndex);
					new UploadShowWindowImage().execute(getExternalCacheDir() + FileUtils.FORMATPATH + mNames.get(uploadingIndex) + ".jpg",
							mNames.get(uploadingIndex));
				} else {
					handler.sendEmptyMessage(++uploadingIndex);
					handler.sendEmptyMessageDelayed(-1, 1000);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng23));
		WorkbenchUtiles.youMentTimeBegin(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng23));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
}
