/*
 * Lets the user write a titled piece of text, attach images taken with the camera or picked from
 * an album into the shared static `Bimp` lists, and upload it one image at a time. `onClick`
 * checks the form, turns every selected path into a file path in the external cache, and starts
 * the first `CreateVocalismTask`. Each task that succeeds starts the next one for the following
 * file. The first response supplies the `VoiceId` kept in `uploadID`, which every later upload
 * reuses. A failure or a user interruption runs `DeleteHaveUploadVocalism` with that id. The
 * handler moves the progress bar and, once all files are up, resets the form and shows the list
 * page of the host `VocalismActivity`.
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
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.component.CustomGridView;
import com.green.tomato.R;
import com.veltanix.TomatoApplication;
import com.veltanix.logic.WorkBenchLogic;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.adapter.GridImageAdapter;
import com.veltanix.workbench.album.Bimp;
import com.veltanix.workbench.album.FileUtils;
import com.veltanix.workbench.album.PhotoActivity;
import com.veltanix.workbench.album.PicActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreateVocalismFragment extends Fragment implements View.OnClickListener {
	private Activity mContext;
	private TomatoApplication mApp;
	public EditText mTitle, mContent;
	private CustomGridView mGridView;
	public GridImageAdapter mAdapter;
	/**
	 * Request code for the camera activity; `onActivityResult` reacts only to results carrying
	 * this code.
	 */
	public static final int TAKE_PICTURE = 0x05;
	/**
	 * Absolute path of the file the camera is asked to write to, kept in the saved state so it
	 * survives the activity being recreated while the camera is in front.
	 */
	private String path;
	private ProgressDialog dialog;
	private DialogUtils mDialogUtils;
	/**
	 * Position in `list` of the file being uploaded; after each success it is incremented and sent
	 * as the progress value.
	 */
	private int uploadingIndex = 0;
	/**
	 * Stays null until the first upload succeeds; after that it is passed to each following upload
	 * and to the delete task.
	 */
	private String uploadID;
	/**
	 * Set only by the dialog button, and read only when the running upload returns, so the request
	 * already in progress still completes.
	 */
	private boolean stopUploading = false;//中断上传的flag

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.create_vocalism_fragment, container, false);
		view.findViewById(R.id.mainscreen).setOnClickListener(this);
		view.findViewById(R.id.mainscreen1).setOnClickListener(this);
		mTitle = (EditText) view.findViewById(R.id.vocalism_title);
		mContent = (EditText) view.findViewById(R.id.vocalism_content);
		mGridView = (CustomGridView) view.findViewById(R.id.gridView);
		mGridView.setHaveScrollbar(false);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		view.findViewById(R.id.publish).setOnClickListener(this);
		WorkbenchUtiles.autoCloseEditTextHint(mTitle, R.string.create_vocalism_title_tips);
		WorkbenchUtiles.autoCloseEditTextHint(mContent, R.string.create_vocalism_content_tips);

		// 上传进度条初始化
		dialog = new ProgressDialog(getActivity());
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The dialog cannot be cancelled with the back key, so its button is the only way to stop
		// the chain.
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
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the grid when returning from the album, photo or camera screens, which change
		// the `Bimp` lists; `mAdapter` must already exist from `onActivityCreated`.
		mAdapter.update();
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng31));
	}

	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng31));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		/*
		 * 清空图片集合以及图片最大序数。
		 */
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.max = 0;

		if (savedInstanceState != null) {
			path = savedInstanceState.getString("camera_path");
		}
		mContext = getActivity();
		mDialogUtils = new DialogUtils(mContext);
		mDialogUtils.setResId(R.string.workbench_string92);
		mApp = (TomatoApplication) mContext.getApplication();
		mAdapter = new GridImageAdapter(mContext);
		mGridView.setAdapter(mAdapter);

		// GridView的单击事件
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// A position equal to the number of bitmaps is the cell after the last image,
				// which opens the source chooser; any other position opens that image by index.
				if (position == Bimp.bmp.size()) {
					chooseImage();
				} else {
					Intent intent = new Intent(mContext, PhotoActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("camera_path", path);
	}

	@Override
	public void onClick(View view) {
		WorkbenchUtiles.closeSoftKeyboard(getActivity(), getView());
		switch (view.getId()) {
		case R.id.publish:// 点击发表优美词句
			// Checks run in order: empty title, empty content, trimmed title longer than 15
			// characters, then no image; the first that fails shows its toast and stops.
			if (TextUtils.isEmpty(mTitle.getText())) {
				ToastUtils.show(mContext, R.string.vocalism_title_null_tips);
				return;
			}
			if (TextUtils.isEmpty(mContent.getText())) {
				ToastUtils.show(mContext, R.string.vocalism_content_null_tips);
				return;
			}
			if (mTitle.getText().toString().trim().length() > 15) {
				ToastUtils.show(mContext, R.string.vocalism_title_limit_tips);
				return;
			}
			if (Bimp.bmp.size() < 1) {
				ToastUtils.show(mContext, R.string.workbench_string85);
				return;
			}
			list.clear();
			for (int i = 0; i < Bimp.drr.size(); i++) {
				String Str = null;
				// Keeps the name between the last '/' and the last '.', so "/x/Pictures/abc.jpg"
				// gives "abc" and maps to "<external cache>" + `FORMATPATH` + "abc.jpg".
				Str = Bimp.drr.get(i).substring(Bimp.drr.get(i).lastIndexOf("/") + 1, Bimp.drr.get(i).lastIndexOf("."));
				list.add(getActivity().getExternalCacheDir() + FileUtils.FORMATPATH + Str + ".jpg");
			}

			// Counters are reset before each publish so that a new chain starts at file 0 with no
			// id.
			uploadingIndex = 0;
			uploadID = null;
			dialog.setMax(list.size());
			dialog.show();
			dialog.setProgress(0);
			// Only the first request carries the title and content; its id argument is null.
			new CreateVocalismTask().execute(new String[] { list.get(uploadingIndex), mTitle.getText().toString().trim(), mContent.getText().toString().trim(), uploadID });
			break;
		default:
			break;
		}
	}

	private List<String> list = new ArrayList<String>();

	/**
	 * 选择图片来源：拍照或相册
	 */
	public void chooseImage() {
		String[] items = new String[] { "拍照", "从相册选择", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("上传IN LIBRARY图片");
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// Photos are taken only when `checkSDcard` passes; otherwise a toast is shown.
					if (WorkbenchUtiles.checkSDcard()) {
						openCamera();
					} else {
						ToastUtils.show(getActivity(), R.string.workbench_string64);// 没有SD卡！
					}

					break;
				case 1:
					startActivity(new Intent(getActivity(), PicActivity.class));
					break;
				}
			}
		});
		builder.show();
	}

	/**
	 * 打开相机
	 */
	public void openCamera() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File f = new File(Environment.getExternalStorageDirectory() + "/Pictures");
		f.mkdirs();
		// The file name is the current time in milliseconds, inside "Pictures" on external
		// storage, which the line above creates if needed.
		File filePath = new File(Environment.getExternalStorageDirectory() + "/Pictures/" + System.currentTimeMillis() + ".jpg");
		openCameraIntent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
		path = filePath.getAbsolutePath();
		Uri uri = Uri.fromFile(filePath);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	/**
	 * 拍照回调结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAKE_PICTURE:
			if (resultCode == Activity.RESULT_OK) {
				// A camera result is added only while fewer than nine paths are held and a target
				// path is known.
				if (Bimp.drr.size() < 9 && path != null) {
					Bimp.drr.add(path);
				}
			}
			break;
		}
	}

	/**
	 * 上传任务
	 */
	class CreateVocalismTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			// The arguments are, in order: file path, title, content and upload id.
			return WorkBenchLogic.uploadCreateVocalism(arg0[0], arg0[1], arg0[2], arg0[3]);
		}

		@Override
		protected void onPostExecute(String result) {
			// A true result from `checkReturnCode` means the upload failed; the delete task then
			// runs with whatever id is known, which is null if the first upload failed.
			if (WorkbenchUtiles.checkReturnCode(getActivity(), result)) {
				// 失败
				stopUploading = false;
				new DeleteHaveUploadVocalism().execute(new String[] { uploadID });
			} else {
				// 上传成功，第一次的记录VoiceId
				JSONObject json = JSON.parseObject(result);
				// Only the first response is parsed for `VoiceId`.
				if (uploadingIndex == 0) {
					uploadID = JSON.parseObject(json.getString("oResultContent")).getString("VoiceId");
				}

				if (stopUploading) { // 用户中断上传
					stopUploading = false;
					new DeleteHaveUploadVocalism().execute(new String[] { uploadID });
				} else if (uploadingIndex >= list.size() - 1) {// 上传成功，所有优美词句已经上传完毕
					handler.sendEmptyMessage(++uploadingIndex);
					handler.sendEmptyMessageDelayed(-1, 1000); // 延迟执行，展示最后一次上传的进度
				} else {// 上传成功，还有优美词句上传，其余为 null
					handler.sendEmptyMessage(++uploadingIndex);
					// Later requests send null title and content, tying each image to the same
					// entry through `uploadID`.
					new CreateVocalismTask().execute(new String[] { list.get(uploadingIndex), null, null, uploadID });
				}
			}
		}
	}

	/**
	 * Removes an entry that was partly uploaded. It hides the progress dialog and shows the
	 * waiting dialog before the request.
	 */
	class DeleteHaveUploadVocalism extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			dialog.dismiss();
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		};

		@Override
		protected String doInBackground(String... params) {
			// A null id means nothing was created on the server, so no request is made.
			if (params[0] == null)
				return null;
			else
				return WorkBenchLogic.deleteHaveUploadVocalism(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// The waiting dialog is closed whatever the deletion returns.
			mDialogUtils.dismiss();
		}
	}

	/**
	 * The handler is bound to the looper of the thread that creates the fragment. A positive
	 * `what` is the number of files uploaded, and -1 means finished.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1) {// 代表所有的优美词句都已经上传完毕
				// After success the cached files are deleted, the fields and the `Bimp` selection
				// are cleared, and the grid is refreshed.
				FileUtils.deleteDir(getActivity());
				ToastUtils.show(getActivity(),  R.string.publish_success_tips);
				mTitle.setText("");
				mContent.setText("");
				Bimp.drr.clear();
				Bimp.bmp.clear();
				Bimp.max = 0;
				mAdapter.update();
				dialog.dismiss();
				// `mViewPager` is a static field of `VocalismActivity`; this block, including the
				// cast below, expects the fragment to be hosted by that activity.
				VocalismActivity.mViewPager.setCurrentItem(1);
				((VocalismActivity) getActivity()).mVocalismListFragment.onRefresh();
			} else { // 代表某条优美词句已经上传成功
				dialog.setProgress(msg.what);
			}
		}
	};

}
