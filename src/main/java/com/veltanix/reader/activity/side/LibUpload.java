/*
 * Lets the user collect photos for the library in libId, rename them, and upload them one after
 * another. Bimp.drr holds the chosen file paths and is filled by the camera result and by the
 * album activities; onStart rebuilds mNames, the base file names parallel to it by index, each
 * time the screen returns. Save starts UploadShowWindowImage for the first name, and each
 * successful result records the returned ImageId in uploadID, moves the progress dialog through
 * handler and chains the next upload; after the last it reports the count and closes. On an
 * interrupt or a failed response, DeleteHaveUploadPicture sends the collected ids for deletion,
 * and finish clears the cache directory and the shared Bimp state.
 */
package com.veltanix.reader.activity.side;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.TomatoApplication;
import com.veltanix.http.HttpUtils;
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

public class LibUpload extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Request code passed to the camera and matched again in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0x000003;
	private GridView mGridView;
	/**
	 * Path the camera was asked to write; set in openCamera and added to Bimp.drr only when the
	 * capture returns RESULT_OK.
	 */
	private String path = "";
	private ShowWindowGridAdapter mAdapter;
	private TomatoApplication mApp;
	private String libId;
	private ImageView mCloseConfirm;
	private ImageView mConfirm;
	private EditText mEdit;
	private View mLayoutEdit;
	/**
	 * Base names without directory or extension, kept aligned by index with Bimp.drr; they are the
	 * upload names and also build the cache file paths.
	 */
	private List<String> mNames = new ArrayList<String>();
	private DialogUtils mDialogUtils;
	private ProgressDialog dialog;
	/**
	 * ImageIds returned by the server during the current save; cleared at each save and sent for
	 * deletion on interrupt or failure.
	 */
	private List<String> uploadID = new ArrayList<String>();
	//记录上传图片的进度
    private int uploadingIndex = 0;
    //记录是否按下中断上传
    private boolean stopUploading = false;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_window_fragment);
		mApp = (TomatoApplication) getApplication();
		Bundle bundle = getIntent().getExtras();
		libId = bundle.getString("libId");
		findView();
	}

	/**
	 * Index of the image being renamed; set from the item dialog and read when the edit is
	 * confirmed.
	 */
	private int mIndex;

	private void findView() {
		findViewById(R.id.title_left_button).setOnClickListener(this);
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		Button titleRightBtn = (Button) findViewById(R.id.title_right_button);
		titleRightBtn.setVisibility(View.VISIBLE);
		titleRightBtn.setText(R.string.save);
		titleRightBtn.setOnClickListener(this);

		mGridView = (GridView) findViewById(R.id.gridView);
		mGridView.setSelector(new ColorDrawable(0x000));
		mLayoutEdit = findViewById(R.id.layout_edit);
		mEdit = (EditText) findViewById(R.id.edit);
		((TextView) findViewById(R.id.title_text))
				.setText(R.string.in_library_show_window);
		mConfirm = (ImageView) findViewById(R.id.confirm);
		mConfirm.setOnClickListener(this);
		mCloseConfirm = (ImageView) findViewById(R.id.closeconfirm);
		mCloseConfirm.setOnClickListener(this);
		mDialogUtils = new DialogUtils(this);
		mDialogUtils.setResId(R.string.workbench_string92);
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(false);
		dialog.setTitle(R.string.workbench_isuploading);
		// The button only sets a flag: the upload in flight still completes, and its result
		// handler then deletes the collected uploads instead of starting the next one.
		dialog.setButton("中断上传", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				stopUploading = true;
				mDialogUtils.show();
				mDialogUtils.cancleDialog();
				
			}
		});
		
		mAdapter = new ShowWindowGridAdapter(this, mNames);
		mGridView.setAdapter(mAdapter);
		// Clears the shared Bimp selections so images from an earlier visit do not reappear.
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.max = 0;
		mGridView.setOnItemClickListener(this);
		// The source chooser opens on entry; its third item leaves the screen through
		// onBackPressed, unlike chooseImage, where it just closes the dialog.
		final String[] items = { "拍照", "从相册选择", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("上传IN LIBRARY图片");
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					openCamera();
					break;
				case 1:
					startActivity(new Intent(LibUpload.this, PicActivity.class));
					break;
				case 2:
					onBackPressed();
					break;
				default:
					break;
				}
			}
		});
		builder.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// A tap on the position just past the last bitmap in Bimp.bmp opens the source chooser;
		// lower positions act on an existing image.
		if (position == Bimp.bmp.size()) {
			chooseImage();
		} else {
			final String[] items = { "查看图片", "修改图片名称", "取消" };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						Intent intent = new Intent(getApplication(),
								PhotoActivity.class);
						intent.putExtra("ID", position);
						startActivity(intent);
						break;
					case 1:
						mIndex = position;
						if (mLayoutEdit.getVisibility() == View.INVISIBLE) {
							mLayoutEdit.setVisibility(View.VISIBLE);
						}
						mEdit.setText(mNames.get(position));
						break;
					default:
						break;
					}

				}
			});
			builder.show();
		}
	}

	public void chooseImage() {
		final String[] items = { "拍照", "从相册选择", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("上传IN LIBRARY图片");
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					openCamera();
					break;
				case 1:
					startActivity(new Intent(LibUpload.this, PicActivity.class));
					break;
				default:
					break;
				}

			}
		});
		builder.show();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.title_left_button:
			onBackPressed();
			break;
		case R.id.title_right_button:
			// Saving with no images only shows a hint.
			if (mNames.size()<1) {
				ToastUtils.show(this, R.string.add_image_tips);
				return;
			}
			uploadID.clear();
			uploadingIndex = 0;
			dialog.setMax(mNames.size());
			dialog.show();
			dialog.setProgress(0);
			// Each file is read from the external cache directory under FileUtils.FORMATPATH as
			// name plus ".jpg"; later uploads are chained from onPostExecute rather than started
			// here.
			new UploadShowWindowImage().execute(getExternalCacheDir() + FileUtils.FORMATPATH
					+ mNames.get(uploadingIndex) + ".jpg", mNames.get(uploadingIndex));
			break;
		case R.id.closeconfirm:
			WorkbenchUtiles.closeSoftKeyboard(this, null);
			mLayoutEdit.setVisibility(View.INVISIBLE);
			break;
		case R.id.confirm:
			if (TextUtils.isEmpty(mEdit.getText())) {
				ToastUtils.show(getApplication(), R.string.input_content_tips);
				return;
			}
			WorkbenchUtiles.closeSoftKeyboard(this, null);
			mLayoutEdit.setVisibility(View.INVISIBLE);
			// The current base name is the text between the last "/" and the last ".", e.g.
			// ".../img01.jpg" gives "img01".
			String name = Bimp.drr.get(mIndex).substring(
					Bimp.drr.get(mIndex).lastIndexOf("/") + 1,
					Bimp.drr.get(mIndex).lastIndexOf("."));
			String newName = mEdit.getText().toString().trim();
			File file = new File(getExternalCacheDir() + FileUtils.FORMATPATH
					+ name + ".jpg");
			File newFile = new File(getExternalCacheDir() + FileUtils.FORMATPATH
					+ newName + ".jpg");
			// If the rename fails, mNames and Bimp.drr stay unchanged.
			if (!file.renameTo(newFile)) {
				ToastUtils.show(this, "图片重命名失败");
				return;
			}
			// Both lists are updated at the same index so they stay aligned.
			mNames.set(mIndex, newName);
			Bimp.drr.set(mIndex, newFile.getAbsolutePath());
			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	public void openCamera() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The Pictures directory is created first; the capture file is named by the current time
		// in milliseconds.
		File file2 = new File(
				Environment.getExternalStorageDirectory() + "/Pictures");
		file2.mkdirs();
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/Pictures/" + System.currentTimeMillis() + ".jpg");
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Rebuilt on every start so images added by the camera or the album screens appear, using
		// the same substring rule as the rename.
		mNames.clear();
		if (Bimp.drr.size() > 0) {
			for (int i = 0; i < Bimp.drr.size(); i++) {
				String str = Bimp.drr.get(i).substring(
						Bimp.drr.get(i).lastIndexOf("/") + 1,
						Bimp.drr.get(i).lastIndexOf("."));
				mNames.add(str);
			}
		}
		mAdapter.update();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case TAKE_PICTURE:
			if (resultCode == Activity.RESULT_OK) {
				// A capture is kept only while fewer than nine paths are held; otherwise it is
				// dropped without notice.
				if (Bimp.drr.size() < 9) {
					Bimp.drr.add(path);
				}
			}
			break;
		}
	}

	/**
	 * Any route that calls finish deletes the cached files and empties Bimp, discarding the
	 * current selections.
	 */
	public void finish() {
		FileUtils.deleteDir(getApplicationContext());
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.max = 0;
		super.finish();
	}
	
	/**
	 * A message value of -1 means the upload is done: the dialog closes, LibraryWindow.refresh is
	 * set and the screen finishes; any other value is the count uploaded so far.
	 */
	private Handler handler = new Handler(){
	
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				dialog.dismiss();
				LibraryWindow.refresh = true;
				finish();
			}else {
				dialog.setProgress(msg.what);
			}
		}
	};
	
	/**
     * 上传IN LIBRARY 图片
     *
     */
    class UploadShowWindowImage extends AsyncTask<String, Void, String>{


    	@Override
    	protected String doInBackground(String... param) {
    		return WorkBenchLogic.uploadReaderWindowPicture(mApp.getCardId(), 
    				mApp.getUserKey(), libId, param[0], param[1]);
    	}
    	@Override
    	protected void onPostExecute(String result) {
    		// A true result from checkReturnCode takes the failure path and deletes the images
    		// already uploaded in this save.
    		if (WorkbenchUtiles.checkReturnCode(LibUpload.this, result)) {
				stopUploading = false;
				new DeleteHaveUploadPicture().execute(uploadID);
			}else {
				InLibDetail.flag = true;
				//移除数据缓存
				String key = "https://api.library.example/Search/GetLibrarayInfoByLibraryId/" + libId;
				HttpUtils.clearCacheByKey(LibUpload.this, key);
				JSONObject object = JSON.parseObject(result);
				JSONObject desc = JSON.parseObject(object.getString("oResultContent"));
				// The id is recorded before the interrupt check, so an interrupt also deletes the
				// image just uploaded.
				uploadID.add(desc.getString("ImageId"));
				if (stopUploading) {
					stopUploading = false;
					new DeleteHaveUploadPicture().execute(uploadID);
				}else {
					// With 3 names, index 2 is the last upload: progress moves to 3, then -1
					// follows a second later to finish.
					if (uploadingIndex >= mNames.size() - 1) {
						new Thread(){
							@Override
							public void run() {
								// Reports the total count on a separate thread, and the screen
								// closes without waiting for it.
								WorkBenchLogic.sendUploadReaderWindowPictureOK(mApp.getCardId(), 
										mApp.getUserKey(), libId, String.valueOf(mNames.size()));
							}
						}.start();
						handler.sendEmptyMessage(++uploadingIndex);
						handler.sendEmptyMessageDelayed(-1, 1000);
					}else {
						// Progress advances first, then the next name at the new index is
						// uploaded.
						handler.sendEmptyMessage(++uploadingIndex);
						new UploadShowWindowImage().execute(getExternalCacheDir() + FileUtils.FORMATPATH
								+ mNames.get(uploadingIndex) + ".jpg", mNames.get(uploadingIndex));
					}
				}
			}
    	}
    }
    
    /**
     *在中断上传或者上传出错的情况下删除已上传的图片
     *
     */
    class DeleteHaveUploadPicture extends AsyncTask<List<String>, Void, String>{
    	@Override
    	protected void onPreExecute() {
    		// Swaps the progress dialog for the busy dialog while the deletion runs.
    		dialog.dismiss();
    		mDialogUtils.show();
			mDialogUtils.cancleDialog();
    	}
    	
		@Override
		protected String doInBackground(List<String>... params) {
			// Ids are joined with underscores, e.g. [a, b, c] becomes "a_b_c"; an empty list sends
			// no request and yields null.
			if(params[0].size() != 0){
				StringBuffer buffer = new StringBuffer();
				buffer.append(params[0].get(0));
				for(int i = 1; i < params[0].size();i++){
					buffer.append("_");
					buffer.append(params[0].get(i));
				}				
				return WorkBenchLogic.deleteHaveUploadReaderWindowPicture(mApp.getCardId(),
								   mApp.getUserKey(), libId, buffer.toString());
			}else {
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Only the busy dialog is closed; the screen stays open with its selections.
			mDialogUtils.dismiss();
		}
    }
    
    @Override
	public void onResume() {
		super.onResume();
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng74));
		WorkbenchUtiles.youMentTimeBegin(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng74));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
}
