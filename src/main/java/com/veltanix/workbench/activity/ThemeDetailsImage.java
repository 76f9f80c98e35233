/*
 * Opens a zoomable full-screen view of one image whose URL comes from the coverPath extra.
 * onCreate shows a progress dialog and starts DownAsync, which downloads the bitmap off the main
 * thread, puts it in the view and dismisses the dialog. Tapping the view closes the activity.
 */
package com.veltanix.workbench.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.veltanix.utils.DialogUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.zoomimageview.GestureImageView;

public class ThemeDetailsImage extends Activity {

	GestureImageView view;
	DialogUtils mDialogUtils;
	Bitmap map;
	String path;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view=new GestureImageView(this);
		mDialogUtils=new DialogUtils(this);
		setContentView(view);
		mDialogUtils.show();
		mDialogUtils.cancleDialog();
		path=getIntent().getStringExtra("coverPath");
		new DownAsync().execute(path);
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	class DownAsync extends AsyncTask<String, Void, Bitmap>{

		@Override
		protected Bitmap doInBackground(String... params) {
			return WorkbenchUtiles.downloadBitmap(params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// The dialog is dismissed after the image is set, whatever downloadBitmap returned.
			view.setImageBitmap(result);
			mDialogUtils.dismiss();
		}
		
	}
	
}
