/*
 * Collects photos for the library showcase, lets the user rename them, and uploads them. The
 * selected image paths live in the static list Bimp.drr, which outlives this fragment.
 * onActivityCreated clears that list and opens the camera-or-album dialog at once. A camera result
 * appends its file path in onActivityResult, and onStart rebuilds mNames from the file base names
 * in Bimp.drr each time the fragment starts. A rename renames the file under FileUtils.SDPATH and
 * keeps mNames and Bimp.drr aligned by index. The save button uploads SDPATH files built from
 * mNames, and a 201 reply clears the shared state, flags the list screen to refresh and goes back.
 */
package com.veltanix.workbench.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.http.HttpUtils;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.Utiles;
import com.veltanix.workbench.adapter.ShowWindowGridAdapter;
import com.veltanix.workbench.album.Bimp;
import com.veltanix.workbench.album.FileUtils;
import com.veltanix.workbench.album.PhotoActivity;
import com.veltanix.workbench.album.PicActivity;
import com.veltanix.workbench.main.TomatoApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowWindowFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Activity mContext;
	private GridView mGridView;
	private DialogUtils mDialogUtils;
	private View mLayoutEdit;
	private EditText mEdit;
	private ImageView mConfirm;
	private ImageView mCloseConfirm;
	/**
	 * Base file names, without folder or extension, index-aligned with Bimp.drr; onStart rebuilds
	 * them and the adapter displays them.
	 */
	private List<String> mNames;
	/**
	 * Position of the image being renamed; the item dialog sets it and the confirm button reads
	 * it.
	 */
	private int mIndex;
	private ShowWindowGridAdapter mAdapter;
	private TomatoApplication mApp;

	/**
	 * Request code that ties the camera launch in openCamera to the branch in onActivityResult.
	 */
	public static final int TAKE_PICTURE_SHOWWIN = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.show_window_fragment, container, false);
		view.findViewById(R.id.title_right_image).setVisibility(View.GONE);
		Button titleRightBtn = (Button) view.findViewById(R.id.title_right_button);
		titleRightBtn.setVisibility(View.VISIBLE);
		titleRightBtn.setText(R.string.save);
		titleRightBtn.setOnClickListener(this);
		view.findViewById(R.id.title_left_button).setOnClickListener(this);
		mGridView = (GridView) view.findViewById(R.id.gridView);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 内容背景
		mLayoutEdit = view.findViewById(R.id.layout_edit);
		mEdit = (EditText) view.findViewById(R.id.edit);
		TextView title = (TextView) view.findViewById(R.id.title_text);
		title.setText(R.string.in_library_show_window);
		mConfirm = (ImageView) view.findViewById(R.id.confirm);
		mConfirm.setOnClickListener(this);
		mCloseConfirm = (ImageView) view.findViewById(R.id.closeconfirm);
		mCloseConfirm.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mContext = getActivity();
		mDialogUtils = new DialogUtils(mContext);
		mApp = (TomatoApplication) mContext.getApplication();
		mNames = new ArrayList<String>();
		mAdapter = new ShowWindowGridAdapter(mContext, mNames);
		mGridView.setAdapter(mAdapter);
		// Resets the shared selection so each visit starts with no images, including the Bimp.max
		// counter.
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.max = 0;

		mGridView.setOnItemClickListener(this);
		// The picker opens as soon as the screen appears. Choosing the third item leaves the
		// screen, and that case falls through into an empty default.
		final String[] items = { "拍照", "从相册选择", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("上传In Library图片");
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// The camera writes its photo to external storage, so without a usable card
					// only a toast is shown.
					if (Utiles.checkSDcard()) {
						openCamera();
						break;
					} else {

						ToastUtils.show(getActivity(), "外部存储不可用");
					}

					break;
				case 1:
					startActivity(new Intent(getActivity(), PicActivity.class));
					break;
				case 2:
					mContext.onBackPressed();
				default:
					break;
				}
			}
		});
		builder.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

		// A position equal to the bitmap count is the cell after the last image, so it opens the
		// picker instead of the view-or-rename menu.
		if (position == Bimp.bmp.size()) {
			chooseImage();

		} else {
			final String[] items = { "查看图片", "修改图片名称", "取消" };
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						Intent intent = new Intent(mContext, PhotoActivity.class);
						// PhotoActivity receives the tapped index under the "ID" extra.
						intent.putExtra("ID", position);
						startActivity(intent);
						break;
					case 1:
						// Remembers which entry the confirm button should rename, then shows the
						// edit row pre-filled with the current name.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			mContext.onBackPressed();
			break;
		case R.id.confirm:
			if (TextUtils.isEmpty(mEdit.getText())) {
				ToastUtils.show(mContext, R.string.input_content_tips);
			} else {
				Utiles.closeSoftKeyboard(getActivity(), null);
				mLayoutEdit.setVisibility(View.INVISIBLE);
				// Takes the text between the last slash and the last dot of the stored path, so
				// ".../Pictures/123.jpg" gives "123".
				String old = Bimp.drr.get(mIndex).substring(Bimp.drr.get(mIndex).lastIndexOf("/") + 1, Bimp.drr.get(mIndex).lastIndexOf("."));
				String news = mEdit.getText().toString().trim();
				// Both names are resolved inside FileUtils.SDPATH with a .jpg suffix. If the
				// rename fails, the lists stay unchanged and the edit row is already hidden.
				File oldFile = new File(FileUtils.SDPATH + old + ".jpg");
				File newFile = new File(FileUtils.SDPATH + news + ".jpg");
				if (!oldFile.renameTo(newFile)) {
					ToastUtils.show(mContext, R.string.request_failed);
					break;
				}
				// Updates both lists at the same index so names and paths stay aligned for display
				// and upload.
				mNames.set(mIndex, news);
				Bimp.drr.set(mIndex, newFile.getAbsolutePath());
				mAdapter.notifyDataSetChanged();
			}

			break;
		case R.id.closeconfirm:
			Utiles.closeSoftKeyboard(getActivity(), null);
			mLayoutEdit.setVisibility(View.INVISIBLE);
			break;
		case R.id.title_right_button:
			List<String> list = new ArrayList<String>();
			// At least one selected path is required before uploading.
			if (Bimp.drr.size() < 1) {
				ToastUtils.show(mContext, R.string.add_image_tips);
				break;
			}
			for (int i = 0; i < mNames.size(); i++) {
				// Upload paths are rebuilt from the current names, so renamed files are sent under
				// their new names.
				list.add(FileUtils.SDPATH + mNames.get(i) + ".jpg");
			}
			new UploadShowWindowImage(list).execute();
			break;
		default:
			break;
		}
	}

	/**
	 * Opened from the trailing grid cell. Unlike the first dialog, it skips the storage check, and
	 * cancel only closes the dialog.
	 */
	public void chooseImage() {
		final String[] items = { "拍照", "从相册选择", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("上传In Library图片");
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					openCamera();
					break;
				case 1:

					startActivity(new Intent(getActivity(), PicActivity.class));
					break;

				default:
					break;
				}
			}
		});
		builder.show();
	}

	/**
	 * Output path of the pending camera capture, kept between openCamera and onActivityResult.
	 */
	private String path = "";

	public void openCamera() {

		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Creates the Pictures folder if it is missing, then names the photo by the current
		// millisecond, such as 123.jpg.
		File tempFileDir = new File(Environment.getExternalStorageDirectory() + "/Pictures");
		tempFileDir.mkdirs();
		File file = new File(Environment.getExternalStorageDirectory() + "/Pictures/" + System.currentTimeMillis() + ".jpg");
		path = file.getPath();
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		openCameraIntent.putExtra("orientation", 0);

		// Calling the fragment's startActivityForResult delivers the result to this fragment's
		// onActivityResult.
		startActivityForResult(openCameraIntent, TAKE_PICTURE_SHOWWIN);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs again after returning from the camera, the album or the viewer, so the grid
		// reflects whatever Bimp.drr now holds.
		mNames.clear();
		if (Bimp.drr.size() > 0) {
			for (int i = 0; i < Bimp.drr.size(); i++) {
				String old = Bimp.drr.get(i).substring(Bimp.drr.get(i).lastIndexOf("/") + 1, Bimp.drr.get(i).lastIndexOf("."));
				mNames.add(old);
			}
		}
		mAdapter.update();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAKE_PICTURE_SHOWWIN:

			// -1 is Activity.RESULT_OK, so a cancelled capture adds nothing. A photo is added only
			// while fewer than nine paths are stored, so a tenth is dropped.
			if (Bimp.drr.size() < 9 && resultCode == -1) {
				Bimp.drr.add(path);
			}
			break;
		}
	}

	/*
	 * 上传陈列区照片
	 */
	class UploadShowWindowImage extends AsyncTask<Integer, Void, String> {
		private List<String> paths;

		public UploadShowWindowImage(List<String> paths) {
			this.paths = paths;
		}

		@Override
		protected void onPreExecute() {
			// Swaps the dialog's text to the uploading message before showing it.
			mDialogUtils.setResId(R.string.isuploading);
			mDialogUtils.show();

			mDialogUtils.cancleDialog();// 进行网络操作不允许取消
		}

		@Override
		protected String doInBackground(Integer... arg0) {
			// Path is manager id, key and library id with no trailing code segment; the files go
			// as the image list with two empty text arguments.
			StringBuilder url = new StringBuilder(50);
			url.append("https://api.reading-room.example/InLibraryConsole/Showcase/UploadShowcaseImage/");
			url.append(mApp.getManagerId() + "/");
			url.append(mApp.getManagerKey() + "/");
			url.append(mApp.getInLibraryId());
			return HttpUtils.submitImageText(url.toString(), paths, "", "");
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(getActivity(), R.string.request_failed);
			} else {
				JSONObject json;
				try {
					// Malformed JSON is caught here and reported as a request failure instead of
					// escaping.
					json = JSON.parseObject(result);
				} catch (RuntimeException e) {
					ToastUtils.show(getActivity(), R.string.request_failed);
					return;
				}
				// When Utiles.checkReturnCode returns true it has already handled the code, so
				// nothing more happens here.
				if (Utiles.checkReturnCode(getActivity(), json.getIntValue("iResultCode"), json.getString("sResultMsgCN"))) {
					return;
				}
				int code = json.getIntValue("iResultCode");
				// 201表示添加成功
				if (code == 201) {
					// On success, deletes the local image folder and resets the shared Bimp state
					// so the next visit starts empty.
					FileUtils.deleteDir();
					Bimp.drr.clear();
					Bimp.bmp.clear();
					Bimp.max = 0;
					// 通知刷新数据
					ShowWindowListFragment.ifNeedToFresh = true;

					mContext.onBackPressed();

				} else {
					ToastUtils.show(getActivity(), R.string.request_failed);

				}
			}
		}

	}
}
