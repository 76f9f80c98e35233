/*
 * Shows and edits the signed-in user's profile: avatar, user name, real name, sex, phone, e-mail
 * and usual residence. GetUserInfoTask fetches the profile, fills and masks the text views, and
 * sets canGoOn, which every handled tap except back waits for. Edits go to child activities
 * started for a result. onActivityResult switches on their result code and reloads the profile, or
 * first saves a chosen residence. The avatar flow runs camera or gallery, then crop, into the
 * shared tempFile; UploadImgTask uploads a resized copy, and changeHeadImage stores the returned
 * server path before another reload.
 */
package com.veltanix.reader.activity.my;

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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.BaseApp;
import com.veltanix.handler.CrashHandler;
import com.veltanix.http.HttpConnect;
import com.veltanix.http.HttpUtils;
import com.veltanix.reader.activity.side.SelectCityLocationActivity;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.taptwo.android.widget.CircularImage;

public class PersonInformation extends Activity implements View.OnClickListener {

	public static final String TAG = "PersonInformation";
	private CircularImage head_img;
	private ImageView cancel;
	private RelativeLayout head_img_rl, name_rl, sex_rl, phone_rl, location_rl,
			email_rl, user_name_rl;
	private TextView email_text, user_name_text;
	private TextView name_text, sex_text, phone_text,
			location_text;
	/**
	 * Passed to PhoneUpdate as the "tag" extra; the request code used for that screen is 5, not
	 * this value.
	 */
	private static final int CHANGETEL_CODE = 1;
	/**
	 * Shared between chooseImage and onActivityResult: camera, gallery and crop all write this
	 * cache file, and the upload reads it.
	 */
	public File tempFile;
	private String headUrl = null;
	private TextView title;
	/**
	 * False until a profile load succeeds, and set back to false when the server answers with a
	 * non-200 code, so edit screens open only with loaded values such as userRealName and sex.
	 */
	private boolean canGoOn = false;
	Intent intent;
	Bundle bundle;
	HashMap<String, String> param = new HashMap<String, String>();
	BaseApp mApp;
	private DialogUtils dialog;
	/**
	 * mobilePhone, userRealName and sex hold the last loaded values and are handed to the edit
	 * screens as extras.
	 */
	private String mobilePhone;
	String userRealName = "";
	String sex = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_information);
		// mApp supplies the card id and user key that every request URL in this class is built
		// from.
		mApp = (BaseApp) getApplication();
		findView();
	}

	/**
	 * find view and init view 初始化view控件
	 */
	private void findView() {
		dialog = new DialogUtils(this);
		cancel = (ImageView) findViewById(R.id.title_left_button);
		title = (TextView) findViewById(R.id.title_text);
		title.setText("个人信息");
		findViewById(R.id.title_right_image).setVisibility(View.GONE);

		head_img = (CircularImage) findViewById(R.id.head_img); // 头像
		head_img_rl = (RelativeLayout) findViewById(R.id.head_img_rl);
		name_rl = (RelativeLayout) findViewById(R.id.name_rl); // 姓名
		sex_rl = (RelativeLayout) findViewById(R.id.sex_rl);
		phone_rl = (RelativeLayout) findViewById(R.id.phone_rl);
		location_rl = (RelativeLayout) findViewById(R.id.location_rl);
		email_rl = (RelativeLayout) findViewById(R.id.email_rl);
		user_name_rl = (RelativeLayout) findViewById(R.id.user_name_rl);

		user_name_text = (TextView) findViewById(R.id.user_name_text);
		card_id_text = (TextView) findViewById(R.id.card_id_text);
		name_text = (TextView) findViewById(R.id.name_text);
		sex_text = (TextView) findViewById(R.id.sex_text);
		phone_text = (TextView) findViewById(R.id.phone_text);
		location_text = (TextView) findViewById(R.id.location_text);
		email_text = (TextView) findViewById(R.id.email_text);

		// The load starts before the listeners are set, but its onPostExecute runs later on the UI
		// thread. Its setClickable(false) on user_name_rl therefore comes after
		// setOnClickListener, which makes the view clickable.
		new GetUserInfoTask().execute();
		head_img_rl.setOnClickListener(this);
		name_rl.setOnClickListener(this);
		sex_rl.setOnClickListener(this);
		phone_rl.setOnClickListener(this);
		location_rl.setOnClickListener(this);
		email_rl.setOnClickListener(this);
		cancel.setOnClickListener(this);
		user_name_rl.setOnClickListener(this);
	}

	private TextView card_id_text;

	@Override
	public void onClick(View v) {
		// Request codes: 8 for user name, 4 for both real name and sex (told apart by flag "1" or
		// "2"), 5 for phone, 6 for residence. onActivityResult dispatches on the result code the
		// child returns, not on these.
		switch (v.getId()) {
		case R.id.title_left_button:
			finish();
			break;
		case R.id.head_img_rl:
			if (canGoOn) {
				chooseImage();
			}
			break;
		case R.id.user_name_rl:
			if (canGoOn) {
				intent = new Intent(this, SetUserName.class);
				intent.putExtra("type", 1);
				startActivityForResult(intent, 8);
			}
			break;
		case R.id.name_rl:
			if (canGoOn) {
				intent = new Intent(this, RealName.class);
				intent.putExtra("flag", "1");
				intent.putExtra("name", userRealName);
				startActivityForResult(intent, 4);
			}
			break;
		case R.id.sex_rl:
			if (canGoOn) {
				intent = new Intent(this, RealName.class);
				intent.putExtra("flag", "2");
				intent.putExtra("sex", sex);
				startActivityForResult(intent, 4);
			}
			break;
		case R.id.phone_rl:
			if (canGoOn) {
				intent = new Intent(this, PhoneUpdate.class);
				intent.putExtra("tag", CHANGETEL_CODE);
				// With no phone on record, flag "2" is sent without a number; otherwise flag "1"
				// carries the current number.
				if (TextUtils.isEmpty(mobilePhone)) {
					intent.putExtra("flag", "2");
				} else {
					intent.putExtra("mobilePhone", mobilePhone);
					intent.putExtra("flag", "1");
				}
				startActivityForResult(intent, 5);
			}
			break;
		case R.id.location_rl:
			if (canGoOn) {
				intent = new Intent(this, SelectCityLocationActivity.class);
				intent.putExtra("type", "6");
				startActivityForResult(intent, 6);
			}
			break;
		}
	}

	/*
	 * 选择图片
	 */
	public void chooseImage() {
		// Any earlier logo.jpg is removed so onActivityResult can tell from its absence that a
		// gallery app did not write to EXTRA_OUTPUT.
		tempFile = new File(getExternalCacheDir() + "/logo.jpg");
		if (tempFile.exists()) {
			tempFile.delete();
		}
		String items[] = { "拍照", "从相册选择", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.update_person_head);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				// 相机(1)
				case 0:
					// Capture needs mounted external storage because tempFile lives in the
					// external cache; otherwise only a toast is shown.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra("orientation", 0);
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(tempFile));
						startActivityForResult(intent, 1);
					} else {
						ToastUtils.show(PersonInformation.this,
								R.string.workbench_string64);
					}
					break;
				// 图库(2)
				case 1:
					// The pick asks for a square crop written straight into tempFile; if the
					// picker writes it, onActivityResult uploads it without a separate crop step.
					intent = new Intent(
							Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(tempFile));
					intent.putExtra("outputFormat", "jpg");
					startActivityForResult(intent, 2);
					break;
				// 取消(3)
				case 2:
					break;
				}
			}
		});
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The cache entry keyed by this brief-info URL is cleared on every return, before the
		// result code is examined.
		String clearUrl = "https://api.reader-service.example/Member/Info/GetBriefUserInfo/"
				+ mApp.getCardId() + "/" + mApp.getUserKey();

		HttpUtils.clearCacheByKey(this, clearUrl);
		// Codes 4 to 9 are custom results from the edit screens; RESULT_OK (-1) and
		// RESULT_CANCELED (0) from camera, gallery and crop fall through to default.
		switch (resultCode) {
		case 4:
			ToastUtils.show(this, R.string.update_sex_success);
			new GetUserInfoTask().execute();
			break;
		case 5:
			ToastUtils.show(this, R.string.update_phone_success);
			new GetUserInfoTask().execute();
			break;
		case 6:
			Log.i(TAG, "in onActivity");
			// The residence screen returns areaId and cityName in its extras; they become path
			// segments of the save URL, and the profile reloads only after the save succeeds.
			Bundle b = data.getExtras();
			String taskUrl = "https://api.reader-service.example/Area/SaveLongResidence/"
					+ mApp.getCardId() + "/" + mApp.getUserKey() + "/"
					+ b.getString("areaId") + "/" + b.getString("cityName");

			new SaveLongResidenceTask(taskUrl).execute();
			break;
		case 7:
			ToastUtils.show(this, R.string.update_name_success);
			new GetUserInfoTask().execute();
			break;
		case 8:
			new GetUserInfoTask().execute();
			break;
		case 9:
			ToastUtils.show(this, R.string.bind_phone_success);
			new GetUserInfoTask().execute();
			break;

		default:
			// tempFile is null if chooseImage has not run in this instance, so it is rebuilt with
			// the same path.
			if (tempFile == null) tempFile = new File(getExternalCacheDir() + "/logo.jpg");
			String url = "https://api.reader-service.example/Upload/UploadPicture/"
					+ mApp.getCardId() + "/" + mApp.getUserKey();
			// 1: camera, 2: gallery, 3: crop
			// A gallery that ignores EXTRA_OUTPUT returns its image as data; it is cropped into tempFile.
			if ((requestCode == 1 || requestCode == 2 && !tempFile.exists()
					&& data != null && data.getData() != null)
					&& resultCode == Activity.RESULT_OK) {
				// Reached with RESULT_OK for a camera shot, or for a gallery pick that left
				// tempFile absent but returned a content URI. A camera result crops tempFile onto
				// itself, while such a gallery pick crops data.getData() into tempFile, both under
				// request code 3.
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(requestCode == 1 ? Uri.fromFile(tempFile) : data.getData(), "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(tempFile));
				intent.putExtra("outputFormat", "jpg");
				startActivityForResult(intent, 3);
			} else if ((requestCode == 2 || requestCode == 3)
					&& resultCode == Activity.RESULT_OK) {

				// A gallery pick that wrote tempFile itself, or a finished crop, is uploaded. A
				// cancelled result (0) matches neither branch, so nothing is sent.
				CrashHandler.UploadImagePath = tempFile.getAbsolutePath();
				new UploadImgTask(tempFile.getAbsolutePath(), null)
						.execute(url);
			}
			break;
		}
	}

	/**
	 * This method loads the user information should include,the image and
	 * username,nickname,sex and so on 获取用户信息，包括用户头像 昵称,sex
	 */

	class GetUserInfoTask extends AsyncTask<Void, Void, String> {

		/**
		 * Every reload goes through this task, including those after edits, residence saves and
		 * avatar changes; the loading dialog shown here is dismissed in onPostExecute.
		 */
		@Override
		protected void onPreExecute() {
			dialog.setResId(R.string.workbench_isloading);
			dialog.show();
			dialog.cancleDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			String taskUrl = "https://api.reader-service.example/Member/Info/GetUserInfo/"
					+ mApp.getCardId() + "/" + mApp.getUserKey();
			return HttpConnect.doGet(taskUrl);
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			Log.e(TAG, "load information " + result);
			// An empty response leaves canGoOn unchanged and only shows a toast.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(PersonInformation.this, R.string.check_intent);
			} else {
				JSONObject json = JSON.parseObject(result);
				if (json.getIntValue("iResultCode") == 200) {
					canGoOn = true;
					JSONObject obj = json.getJSONObject("oResultContent");
					headUrl = obj.getString("Face");
					String faceURL = "http://www.reader-service.example/" + headUrl;
					String userName = obj.getString("UserName");
					String cardId = obj.getString("CardId");
					userRealName = obj.getString("UserRealName");
					sex = obj.getString("Sex");
					String longResidence = obj.getString("LongResidence");
					mobilePhone = obj.getString("MobilePhone");
					// A profile with a user name locks that row. Without one, the phone number is
					// shown in its place and the row stays tappable.
					if (!TextUtils.isEmpty(obj.getString("UserName"))
							&& obj.getString("UserName").length() != 0) {
						user_name_text.setText(userName);
						user_name_rl.setClickable(false);
					} else {
						user_name_text.setText(mobilePhone);
						user_name_rl.setClickable(true);
					}

					if (TextUtils.isEmpty(obj.getString("Mailbox"))) {
						email_rl.setVisibility(View.GONE);
					} else {
						String mailBox = obj.getString("Mailbox");
						if (!TextUtils.isEmpty(mailBox)
								&& mailBox.length() != 0) {
							email_text.setVisibility(View.VISIBLE);
							int index = mailBox.indexOf("@");
							int length = Math.min(3, index);
							String rs = mailBox.substring(0, length) + "*****"
									+ mailBox.substring(index);
							email_text.setText(rs);
						} else {
							email_text.setVisibility(View.GONE);
						}
					}

					if (!TextUtils.isEmpty(headUrl)) {
						ImageLoader.getInstance().displayImage(faceURL,
								head_img);
					}
					if (!TextUtils.isEmpty(userRealName)) {
						// length always works out to 1, so only the first character stays: "Anna"
						// shows as "A**".
						int length = userRealName.length()
								- userRealName.substring(1).length();
						String rs = userRealName.substring(0, length) + "**";
						name_text.setText(rs);
					} else {
						name_text.setText(userRealName);
					}
					card_id_text.setText(cardId);
					sex_text.setText(sex);
					if (TextUtils.isEmpty(mobilePhone)) {
						phone_text.setText("待绑定");
					} else {
						String phone = mobilePhone;
						// length is 3, so the first three characters and everything from position
						// 7 survive: "13812345678" shows as "138****5678", and "12345" shows as
						// "123****".
						int length = phone.length() - phone.substring(3).length();
						String rs = phone.substring(0, length) + "****"
								+ phone.substring(Math.min(7, phone.length()));
						phone_text.setText(rs);
					}
					location_text.setText(longResidence);
				} else {
					canGoOn = false;
					ToastUtils
							.show(PersonInformation.this,
									json.getString("sResultMsgCN"));
				}
			}
		}
	}

	/**
	 * Takes the local file path in the constructor and the upload URL as the execute argument; the
	 * map goes to submitImageText with the file list, and this activity passes null.
	 */
	class UploadImgTask extends AsyncTask<String, Void, String> {

		String filePath;
		HashMap<String, String> hashMap;

		public UploadImgTask(String filePath, HashMap<String, String> map) {
			this.filePath = filePath;
			this.hashMap = map;
		}

		@Override
		protected void onPreExecute() {
			dialog.setResId(R.string.isuploading);
			dialog.show();
			dialog.cancleDialog();
		}

		@Override
		protected String doInBackground(String... params) {

			String imagePath = getExternalCacheDir() + "/"
					+ System.currentTimeMillis() + ".jpg";
			// The picture is shrunk by revitionImageSize and saved under a fresh
			// millisecond-stamped name; only that copy goes into the upload list, not tempFile
			// itself.
			Bitmap map = WorkbenchUtiles.revitionImageSize(filePath, 70000);

			WorkbenchUtiles.saveBitmap(map, imagePath);
			List<String> fileurl = new ArrayList<String>();
			fileurl.add(imagePath);
			return WorkbenchUtiles.submitImageText(params[0], fileurl, hashMap);
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// When checkReturnCode returns true, the result is not parsed any further.
			if (WorkbenchUtiles.checkReturnCode(PersonInformation.this, result))
				return;

			JSONObject json = JSON.parseObject(result);

			if (json.getIntValue("iResultCode") == 200) {
				// oResultContent is read as a string and parsed again to get the server-side
				// filePath, which the next task sends as the new picture path.
				JSONObject entity = JSON.parseObject(json
						.getString("oResultContent"));

				new changeHeadImage().execute(entity.getString("filePath"));
			}
		}

	}

	/**
	 * Second step of the avatar change. It sends the uploaded file's server path as PicturePath
	 * with no files. On a 200 code it clears the brief-info cache entry and reloads the profile so
	 * the new face is displayed.
	 */
	class changeHeadImage extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			dialog.show();
			dialog.cancleDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			String url = "https://api.reader-service.example/Member/Midify/ModifyPicture/"
					+ mApp.getCardId() + "/" + mApp.getUserKey();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("PicturePath", params[0]);

			return WorkbenchUtiles.submitImageText(url, null, map);
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (WorkbenchUtiles.checkReturnCode(PersonInformation.this, result))
				return;

			JSONObject json = JSON.parseObject(result);

			if (json.getIntValue("iResultCode") == 200) {
				ToastUtils.show(PersonInformation.this, R.string.upload_success);
				String clearUrl = "https://api.reader-service.example/Member/Info/GetBriefUserInfo/"
						+ mApp.getCardId() + "/" + mApp.getUserKey();

				HttpUtils.clearCacheByKey(PersonInformation.this, clearUrl);
				new GetUserInfoTask().execute();
			}
		}
	}

	/**
	 * Saves the residence through a GET on the URL built in onActivityResult. An empty or non-200
	 * reply shows the same failure toast, and success triggers a profile reload.
	 */
	class SaveLongResidenceTask extends AsyncTask<Void, Void, String> {

		private String url;

		public SaveLongResidenceTask(String url) {
			this.url = url;
		}

		@Override
		protected String doInBackground(Void... params) {
			return HttpConnect.doGet(url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(PersonInformation.this,
						R.string.save_habitual_residence_fail);
			} else {
				JSONObject obj = JSON.parseObject(result);
				if (obj.getIntValue("iResultCode") == 200) {
					new GetUserInfoTask().execute();
				} else {
					ToastUtils.show(PersonInformation.this,
							R.string.save_habitual_residence_fail);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the youMent…End calls in onPause using the same string resource, so each
		// begin here has a matching end when the screen pauses.
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(
				R.string.youmeng51));
		WorkbenchUtiles.youMentTimeBegin(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(
				R.string.youmeng51));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
}
