/*
 * Lets the user photograph a book cover with the system camera and upload it as a problem report
 * for the book code passed in by the caller. Tapping confirm sends the camera to write into one
 * fixed cache file. A successful capture fills the shared param map and starts UploadProblemImage.
 * That task shrinks and rotates the photo into a new cache file off the main thread, then submits
 * it with the map. Back on the main thread it opens the feedback screen when the server answers
 * with code 201, and otherwise shows a message.
 */
package com.veltanix.reader.activity.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.constants.Common;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShootBookCover extends Activity {
	private static final int REQUEST_CODE_CAMERA = 0;
	/**
	 * Request code for the camera launch; onActivityResult only reacts when this code comes back.
	 */
	private static final int CHANGETEL_CODE = 1;
	private ImageView cancel;
	private Button button;
	Intent intent;
	private Uri uri;
	private Bitmap bitmap;
	private String TAG = "ShootBookCover";
	/**
	 * The camera writes here and the upload reads from here, so each new shot overwrites the
	 * previous one.
	 */
	public File tempFile;
	public String codeString;
	/**
	 * Reused for every upload and cleared first, so it holds only the keys of the current request.
	 */
	HashMap<String, String> param = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoot_book_cover);
		Bundle extras = getIntent().getExtras();
		// Needs the launching intent to carry extras, or getExtras returns null and this line
		// throws.
		codeString = extras.getString("codeRes");
		tempFile = new File(getExternalCacheDir(), "logo.jpg");
		findView();
	}

	private void findView() {
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		cancel = (ImageView) findViewById(R.id.title_left_button);
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(R.string.shoot_book_cover);
		button = (Button) findViewById(R.id.shoot_confirm_button);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before the storage check, so it is true even when the camera never opens.
				Common.shootStart = true;
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
					// With EXTRA_OUTPUT the full image goes to tempFile, which is why the result
					// handler reads that file and ignores the returned data.
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(tempFile));
					startActivityForResult(intent, CHANGETEL_CODE);
				} else {
					ToastUtils.show(ShootBookCover.this, "外部存储不可用");
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture or any other request code does nothing.
		if (requestCode == CHANGETEL_CODE && resultCode == RESULT_OK) {
			param.clear();
			param.put("Problem", "3");//问题类型为3
			param.put("BookCode", codeString);
			new UploadProblemImage(tempFile.getAbsolutePath(), param).execute(
					"https://api.bookapp.example/InLibraryExtra/HelpInLibrary");
		}
	}

	/**
	 * Runs the upload: the dialog is shown in onPreExecute, the work happens in doInBackground,
	 * and onPostExecute dismisses the dialog and handles the reply.
	 */
	class UploadProblemImage extends AsyncTask<String, Void, String> {

		String filePath;
		HashMap<String, String> map;
		DialogUtils dialog;

		public UploadProblemImage(String filePath, HashMap<String, String> map) {
			super();
			this.filePath = filePath;
			this.map = map;

		}

		@Override
		protected void onPreExecute() {
			dialog = new DialogUtils(ShootBookCover.this);
			dialog.setResId(R.string.isuploading);
			dialog.show();
			dialog.cancleDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			// A timestamped name keeps the processed copy apart from the camera file that is still
			// being read.
			String fileName = System.currentTimeMillis() + ".jpg";
			String imagePath = getExternalCacheDir() + "/" + fileName;
			// The decoded image is kept in the activity's bitmap field rather than a local.
			bitmap = WorkbenchUtiles.revitionImageSize(filePath, 50000);
			// The rotation is read from the original camera file, not from the re-saved copy, and
			// then applied.
			int degree = WorkbenchUtiles.readPictureDegree(filePath);
			bitmap = WorkbenchUtiles.rotateBitmap(bitmap, degree);
			WorkbenchUtiles.saveBitmap(bitmap, imagePath);
			List<String> fileurl = new ArrayList<String>();
			fileurl.add(imagePath);
			// params[0] is the URL given to execute; an empty or null reply is treated as failure
			// in onPostExecute.
			String str = WorkbenchUtiles.submitImageText(params[0], fileurl, map);
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(ShootBookCover.this,
						getResources().getString(R.string.workbench_failrequest));
			} else {
				JSONObject json = JSON.parseObject(result);
				// Only 201 counts as success; any other code, for example 500, shows the server's
				// sResultMsgCN text.
				if (json.getIntValue("iResultCode") == 201) {
					Intent intent = new Intent(ShootBookCover.this,
							ProblemFeedBackActivity.class);
					intent.putExtra("type", false);
					startActivity(intent);
					finish();
				} else {
					ToastUtils.show(ShootBookCover.this, json.getString("sResultMsgCN"));
				}
			}
		}

	}

}
